/*
 * Rebuilds a lobby panel's list of rows and its summary line from JsonValue trees that were
 * fetched earlier. The constructor records the panel, the category and tab the data was fetched
 * for, the host screen and the node array. run first drops the result if the panel has since moved
 * to another category or tab. Otherwise it clears the panel's rows and summary, branches on
 * category - 1 and then on the tab, and walks child/next-linked bundle lists. Each
 * entry becomes a TaggedAction holding a label, a detail, a button tag and an optional Runnable,
 * and most of those Runnables receive the same panel and host.
 */
package com.valvavo.game;

import com.badlogic.gdx.utils.JsonValue;
import app.support.AppUtils;
import java.util.HashSet;

public final class PanelListLoader implements Runnable {
    /**
     * Target panel whose rows, summary and cached bundles run overwrites; the same instance is
     * passed into every action task created here.
     */
    public final LobbyPanel panel;

    /**
     * Category this load was started for; run compares it with panel.modeId to detect a stale
     * result.
     */
    public final int category;

    /**
     * Tab this load was started for; it is checked against panel.tabIndex and also selects which branch
     * builds rows.
     */
    public final int tab;

    /**
     * Screen passed to the action tasks; the shop tab of kind 3 casts it to BattleScreen, so there
     * it must be one.
     */
    public final Palette host;

    /**
     * Fetched bundles in an order fixed per kind: kind 0 reads indices 0 to 3, the shop and sect
     * tabs also read index 1, and the rest read only index 0. The array must be long enough for
     * the branch taken, even when an element is null.
     */
    public final JsonValue[] nodes;

    /**
     * Only stores the arguments; no work happens until run is called.
     */
    public PanelListLoader(LobbyPanel panel, int category, int tab, Palette host, JsonValue[] nodes) {
        this.panel = panel;
        this.category = category;
        this.tab = tab;
        this.host = host;
        this.nodes = nodes;
    }

    @Override
    public final void run() {
        Palette host = this.host;
        LobbyPanel panel = this.panel;
        int category = this.category;
        int tab = this.tab;

        // Skip if the panel switched category or tab while loading
        if (panel.modeId != category || panel.tabIndex != tab) {
            // Leaving here before the clear below keeps whatever rows the panel already shows for
            // its new category or tab; clearing first would blank them with data meant for another
            // view.
            return;
        }

        // Every branch appends to an empty list and may set summary from scratch. A kind or tab
        // with no branch (including the default case) therefore leaves the panel empty rather than
        // showing stale rows.
        panel.entries.clear();
        panel.statusMessage = "";

        JsonValue[] nodes = this.nodes;
        // Several branches return right after filling rows instead of breaking; nothing follows
        // the switch, so both end run the same way.
        switch (category - 1) {
            // Ranked: overview, leaderboard and rules
            case 0: {
                // These three are assigned even when null, so a missing bundle replaces any
                // earlier value on the panel.
                panel.modesNode = nodes[0];
                panel.rankNode = nodes[1];
                panel.leaderboard = nodes[2];
                // milestonesNode is only replaced when present, so a previous value survives a load
                // that lacks it.
                if (nodes[3] != null) {
                    panel.milestonesNode = nodes[3];
                }
                // loadRankInfo runs for every tab of this kind before the tab-specific rows, using
                // the bundles just stored.
                panel.loadRankInfo(host);
                // Leaderboard rows are built only for tab 1, and only when the panel now holds a
                // leaderboard; the branch returns even when "entries" is absent, leaving the list
                // empty.
                if (tab == 1 && panel.leaderboard != null) {
                    JsonValue loaded = panel.leaderboard.get("entries");
                    if (loaded != null) {
                        JsonValue item = loaded.child;
                        while (item != null) {
                            JsonValue entry = item;
                            // next is read before the entry is used, the pattern every child/next
                            // walk in this method follows.
                            item = item.next;
                            JsonValue rankNode = entry.get("rank");
                            // The tier name is empty when "rank" is missing or is a null node, so
                            // the detail then starts with the separator.
                            String rankTag = rankNode != null && !rankNode.isNull() ? rankNode.getString("tierName", "") : "";
                            String label = "\u7b2c " + entry.getInt("pos", 0) + " \u540d  \u00b7  "
                                    + entry.getString("name", "\u9053\u53cb");
                            String detail = rankTag + "   \u00b7   " + entry.getInt("games", 0) + " \u573a   \u00b7   \u80dc "
                                    + entry.getInt("wins", 0) + " \u573a";
                            // Leaderboard rows carry an empty tag and no action, so they are
                            // display-only.
                            panel.entries.add(new TaggedAction(label, detail, "", null));
                        }
                    }
                    return;
                }
                if (tab == 2) {
                    // Tab 2 shows four fixed rule rows that do not depend on the fetched bundles;
                    // tab 0 adds nothing beyond what loadRankInfo does.
                    panel.entries.add(new TaggedAction("\u5341\u5883\u6bb5\u4f4d\u4f53\u7cfb",
                            "\u70bc\u6c14 \u2192 \u7b51\u57fa \u2192 \u91d1\u4e39 \u2192 \u5143\u5a74 \u2192 \u5316\u795e \u2192 \u70bc\u865a \u2192 \u5408\u4f53 \u2192 \u5927\u4e58 \u2192 \u6e21\u52ab \u2192 \u51cc\u9704\u4ed9\u5c0a",
                            "", null));
                    panel.entries.add(new TaggedAction("\u51c6\u5165\u95e8\u69db\uff08R03\uff09",
                            "\u8d26\u53f7\u7b49\u7ea7\u8fbe\u5230 15 \u7ea7\u89e3\u9501 5v5 / 3v3 / 1v1 \u95ee\u9053\u6392\u4f4d\uff0c15 \u7ea7\u524d\u53ef\u6d4f\u89c8\u89c4\u5219\u3001\u699c\u5355\u4e0e\u8d5b\u5b63\u5956\u52b1",
                            "", null));
                    panel.entries.add(new TaggedAction("\u8d5b\u5b63\u91cc\u7a0b\u7891",
                            "\u672c\u8d5b\u5b63\u7d2f\u8ba1\u6392\u4f4d 5 / 15 / 30 \u573a\u5206\u522b\u9886\u53d6 100 / 200 / 400 \u7075\u7389\uff08\u8de8\u7aef\u7edf\u4e00\u53e3\u5f84\uff09",
                            "", null));
                    panel.entries.add(new TaggedAction("\u7ec4\u961f\u9650\u5236",
                            "\u961f\u4f0d\u4e2d\u6240\u6709\u6210\u5458\u5747\u987b\u6ee1 15 \u7ea7\u4e14\u6bb5\u4f4d\u5dee\u8ddd\u7b26\u5408\u540c\u6bb5\u5339\u914d\u89c4\u5219\uff1b10v10 \u6392\u4f4d\u6682\u4e0d\u5f00\u653e",
                            "", null));
                }
                break;
            }
            // Rune pages and inscription inventory
            case 2: {
                if (tab == 0 && nodes[0] != null) {
                    JsonValue pages = nodes[0].get("pages");
                    // activeIndex is read unconditionally, but it is only consulted below when the
                    // key exists.
                    int activeIndex = nodes[0].getInt("activeIndex", 0);
                    if (pages != null) {
                        JsonValue item = pages.child;
                        int index = 0;
                        while (item != null) {
                            JsonValue page = item;
                            item = item.next;
                            String name = page.getString("name", "\u547d\u7b26\u9875");
                            boolean active = false;
                            // When the page list carries an "activeIndex" key, the page at that
                            // position is active; otherwise each page's own "isActive" flag
                            // decides. With activeIndex 1 and three pages, only the second page is
                            // active and the other two get a switch action.
                            if (nodes[0].has("activeIndex")) {
                                if (index == activeIndex) {
                                    active = true;
                                }
                            } else {
                                active = page.getBoolean("isActive", false);
                            }
                            String keystone = page.getString("keystone", "");
                            String label = AppUtils.concatPair(name, active ? "   \u00b7   \u5f53\u524d\u542f\u7528" : "");
                            String detail = AppUtils.concatTriple("\u6838\u5fc3\u7075\u7eb9 ", keystone,
                                    "   \u00b7   \u70b9\u53f3\u4fa7\u6309\u94ae\u5207\u6362\u542f\u7528");
                            String tag = active ? "\u5df2\u542f\u7528" : "\u542f\u7528\u6b64\u9875";
                            // The active page has no action; every other page gets an ActionTask3 (kind 2)
                            // holding the whole pages list and its own zero-based position.
                            Runnable action = active ? null : new ActionTask3(panel, host, pages, index, 2);
                            panel.entries.add(new TaggedAction(label, detail, tag, action));
                            // index counts every page, including the active one, so it stays
                            // aligned with the position in pages.
                            index++;
                        }
                    }
                    return;
                }
                if (tab == 1 && nodes[0] != null) {
                    JsonValue inventory = nodes[0].get("inventory");
                    JsonValue shards;
                    // "dust" is preferred when the key exists, even if its value is null; "shards"
                    // is read only when "dust" is absent.
                    if (nodes[0].has("dust")) {
                        shards = nodes[0].get("dust");
                    } else {
                        shards = nodes[0].get("shards");
                    }
                    panel.statusMessage = AppUtils.joinWithInt("\u94ed\u6587\u788e\u7247\uff1a",
                            shards != null && !shards.isNull() ? shards.asInt() : 0, "");
                    if (inventory != null) {
                        // Each child of inventory is one group, keyed by its own name; its value
                        // may be an array of copy levels, an object with a "level" field, or a
                        // bare number.
                        for (JsonValue pool = inventory.child; pool != null; pool = pool.next) {
                            String group = pool.name;
                            int highest;
                            int lowest;
                            if (pool.isArray()) {
                                // The array scan starts highest at 1 and lowest at 5, so lowest
                                // can never exceed 5. For [2, 5, 3] it ends at highest 5 and
                                // lowest 2, so the group is not maxed; [5, 5] or [6] leaves lowest
                                // at 5, so it is maxed.
                                highest = 1;
                                lowest = 5;
                                int count = 0;
                                JsonValue copy = pool.child;
                                while (copy != null) {
                                    JsonValue level = copy;
                                    copy = copy.next;
                                    int value = level.asInt();
                                    if (value > highest) {
                                        highest = value;
                                    }
                                    if (value < lowest) {
                                        lowest = value;
                                    }
                                    count++;
                                }
                                if (count == 0) {
                                    // An empty array would otherwise keep lowest at 5 and count as
                                    // maxed; resetting it to 1 makes an empty group upgradable
                                    // while showing Lv.1.
                                    lowest = 1;
                                }
                            } else {
                                if (pool.isObject()) {
                                    highest = pool.getInt("level", 1);
                                } else {
                                    highest = pool.asInt();
                                }
                                // A single level serves as both bounds, so a non-array group is
                                // maxed exactly when that level is at least 5.
                                lowest = highest;
                            }
                            boolean maxed = lowest >= 5;
                            String label = "\u94ed\u6587  " + group + "   \u00b7   \u6700\u9ad8 Lv." + highest;
                            String detail = maxed ? "\u5168\u90e8\u526f\u672c\u5df2\u6ee1\u7ea7"
                                    : "\u6d88\u8017\u94ed\u6587\u788e\u7247\u5347\u9636\u5f3a\u5316\u5c5e\u6027";
                            String tag = maxed ? "" : "\u5347\u7ea7";
                            // Upgrade action kind 6, keyed by the group name, is only offered
                            // while some copy is below 5.
                            Runnable confirm = maxed ? null : new LobbyActionTask(panel, host, group, 6);
                            panel.entries.add(new TaggedAction(label, detail, tag, confirm));
                        }
                    }
                    // Rows were cleared at the start, so this placeholder appears only when the
                    // inventory produced no groups.
                    if (panel.entries.isEmpty()) {
                        panel.entries.add(new TaggedAction("\u9ed8\u8ba4\u7075\u7eb9\u65b9\u6848\u5df2\u5c31\u7eea",
                                "\u5728\u547d\u7b26\u9875\u4e2d\u5373\u53ef\u76f4\u63a5\u5207\u6362\u542f\u7528\u5bf9\u5c40\u7075\u7eb9\u7ec4\u5408",
                                "", null));
                    }
                }
                break;
            }
            // Shop, check-in and events, tasks, bag
            case 3: {
                if (tab == 0 && nodes[0] != null) {
                    // Owned hero and skin ids from nodes[1] decide, further down, whether a
                    // catalog entry shows a buy or an equip/owned state; with nodes[1] null
                    // everything shows as unowned.
                    HashSet<String> heroIds = new HashSet<>();
                    HashSet<String> skinIds = new HashSet<>();
                    if (nodes[1] != null) {
                        JsonValue owned = nodes[1].get("ownedHeroes");
                        if (owned != null) {
                            JsonValue item = owned.child;
                            while (item != null) {
                                JsonValue entry = item;
                                item = item.next;
                                heroIds.add(entry.asString());
                            }
                        }
                        JsonValue ownedSkins = nodes[1].get("ownedSkins");
                        if (ownedSkins != null) {
                            JsonValue item = ownedSkins.child;
                            while (item != null) {
                                JsonValue entry = item;
                                item = item.next;
                                skinIds.add(entry.asString());
                            }
                        }
                        JsonValue balances = nodes[1].get("balances");
                        if (balances != null) {
                            // Summary is set only when balances exist; otherwise it stays empty
                            // from the reset above.
                            panel.statusMessage = WelfareInfo.describeBalances(balances);
                        }
                    }
                    JsonValue weekly = nodes[0].get("weeklyFree");
                    JsonValue freeHeroes = weekly != null ? weekly.get("heroIds") : null;
                    // Weekly-free rows come first, then the hero catalog, then skins. A hero
                    // present in both the weekly list and the catalog gets two rows.
                    if (freeHeroes != null && freeHeroes.size > 0) {
                        JsonValue results = freeHeroes.child;
                        while (results != null) {
                            JsonValue item = results;
                            results = results.next;
                            String hero = item.asString();
                            // The cast requires host to be a BattleScreen for this tab; any other
                            // Palette throws ClassCastException here.
                            BattleScreen currentSession = (BattleScreen) host;
                            String name = AppUtils.concatPair("\u672c\u5468\u9650\u514d  \u00b7  ", currentSession.localizeKey(hero));
                            HeroSwitchTask task = new HeroSwitchTask(1, currentSession, hero);
                            panel.entries.add(new TaggedAction(name,
                                    "\u70b9\u51fb\u76f4\u63a5\u5207\u6362\u4e3a\u51fa\u6218\u82f1\u96c4",
                                    "\u51fa\u6218", task));
                        }
                    }

                    JsonValue heroCatalog = nodes[0].get("heroes");
                    if (heroCatalog != null) {
                        JsonValue pick = heroCatalog.child;
                        while (pick != null) {
                            JsonValue item = pick;
                            pick = pick.next;
                            String hero = item.getString("id", "");
                            JsonValue offers = item.get("offers");
                            // Catalog heroes without an id or with no offers are skipped entirely
                            // and do not count toward the empty-list fallback.
                            if (hero.isEmpty() || offers == null || offers.size == 0) continue;
                            boolean owned = heroIds.contains(hero);
                            // When findCurrencyItem returns null, the currency stays
                            // "spirit_stone" and the price shown is 0.
                            JsonValue offer = LobbyPanel.findCurrencyItem(offers);
                            String cty = "spirit_stone";
                            if (offer != null) {
                                cty = offer.getString("currency", "spirit_stone");
                            }
                            int price = offer != null ? offer.getInt("amount", 0) : 0;
                            String currency = LobbyPanel.messageFor(cty);
                            BattleScreen currentSession = (BattleScreen) host;
                            String heroName = currentSession.localizeKey(hero);
                            String ownedTag = owned ? "\uff08\u5df2\u62e5\u6709\uff09" : "";
                            String label = AppUtils.concatTriple("\u4ed9\u5c06  \u00b7  ", heroName, ownedTag);
                            String stats = owned ? "\u5df2\u89e3\u9501\u6c38\u4e45\u51fa\u6218\u8d44\u683c"
                                    : "\u552e\u4ef7 " + price + " " + currency;
                            String tag = owned ? "\u51fa\u6218" : "\u8d2d\u4e70";
                            // Owned heroes get a HeroSwitchTask with mode 2 (the weekly-free rows
                            // use mode 1); unowned ones get a MatchStartTask of kind 1 with the
                            // chosen currency.
                            Runnable action = owned ? new HeroSwitchTask(2, currentSession, hero)
                                    : new MatchStartTask(panel, currentSession, hero, cty, 1);
                            panel.entries.add(new TaggedAction(label, stats, tag, action));
                        }
                    }

                    JsonValue skinCat = nodes[0].get("skins");
                    if (skinCat != null) {
                        JsonValue skinItem = skinCat.child;
                        while (skinItem != null) {
                            JsonValue item = skinItem;
                            skinItem = skinItem.next;
                            String skinId = item.getString("id", "");
                            String hero = item.getString("heroId", "");
                            JsonValue offers = item.get("offers");
                            // Skins need a non-empty id and at least one offer; "heroId" may be
                            // empty and is still passed to localizeKey.
                            if (skinId.isEmpty() || offers == null || offers.size == 0) continue;
                            boolean owned = skinIds.contains(skinId);
                            JsonValue offer = LobbyPanel.findCurrencyItem(offers);
                            // Skins fall back to "jade" where heroes fall back to "spirit_stone".
                            String cty = "jade";
                            if (offer != null) {
                                cty = offer.getString("currency", "jade");
                            }
                            int price = offer != null ? offer.getInt("amount", 0) : 0;
                            String currency = LobbyPanel.messageFor(cty);
                            BattleScreen currentSession = (BattleScreen) host;
                            String label = "\u4ed9\u88c5  \u00b7  " + currentSession.localizeKey(hero) + " \u00b7 " + skinId;
                            String stats = owned ? "\u5df2\u6536\u85cf\u81f3\u4ed9\u88c5\u5e93"
                                    : "\u552e\u4ef7 " + price + " " + currency;
                            String tag = owned ? "\u5df2\u62e5\u6709" : "\u8d2d\u4e70";
                            // Owned skins get no action; unowned skins use MatchStartTask with
                            // kind 2, carrying the skin id rather than the hero id.
                            Runnable action = owned ? null : new MatchStartTask(panel, currentSession, skinId, cty, 2);
                            panel.entries.add(new TaggedAction(label, stats, tag, action));
                        }
                    }
                    // The fallback row appears only when all three sources produced nothing, and
                    // reports the size of BattleScreen.heroIds.
                    if (panel.entries.isEmpty()) {
                        String detail = AppUtils.joinWithInt("\u5f53\u524d ", ((BattleScreen) host).heroIds.size(),
                                " \u4f4d\u4ed9\u5c06\u652f\u6301 5v5 / 3v3 / 1v1 / ARAM / URF");
                        panel.entries.add(new TaggedAction("\u5168\u5458\u514d\u8d39\u7545\u73a9", detail, "", null));
                    }
                    return;
                }
                if (tab == 1 && nodes[0] != null) {
                    JsonValue services = nodes[0].get("dailyCheckIn");
                    boolean done;
                    // Check-in state comes from the nested "dailyCheckIn" object when it is
                    // present and not null; otherwise the same fields are read from the top level.
                    if (services != null && !services.isNull()) {
                        done = services.getBoolean("checkedInToday", false);
                    } else {
                        done = nodes[0].getBoolean("checkedInToday", false);
                    }
                    panel.statusMessage = "\u8fde\u7eed\u7b7e\u5230 " + (services != null && !services.isNull()
                            ? services.getInt("streak", services.getInt("streakDays", 0)) : nodes[0].getInt("streakDays", 0))
                            + " \u5929" + (done ? "  \u00b7  \u4eca\u65e5\u5df2\u7b7e"
                            : "  \u00b7  \u4eca\u65e5\u5f85\u7b7e");
                    String msg = done
                            ? "\u4eca\u65e5\u7b7e\u5230\u5956\u52b1\u5df2\u53d1\u653e\u81f3\u7075\u77f3 / \u7075\u7389\u8d26\u6237"
                            : "\u70b9\u51fb\u9886\u53d6\u4eca\u65e5\u7075\u77f3\u4e0e\u7075\u7389\u7b7e\u5230\u5956\u52b1";
                    String tag = done ? "\u5df2\u7b7e\u5230" : "\u7acb\u5373\u7b7e\u5230";
                    // The check-in row always comes first; it has action 11 until today's check-in
                    // is done.
                    Runnable action = done ? null : new ActionTask(11, panel, host);
                    panel.entries.add(new TaggedAction("\u6bcf\u65e5\u4ed9\u9014\u7b7e\u5230", msg, tag, action));
                    JsonValue events = nodes[0].get("events");
                    if (events != null) {
                        JsonValue eventItem = events.child;
                        while (eventItem != null) {
                            JsonValue item = eventItem;
                            eventItem = eventItem.next;
                            // Description falls back from "subtitle" to "summary" to "description"
                            // and finally to an empty string.
                            String desc = item.getString("subtitle", item.getString("summary", item.getString("description", "")));
                            int balance = item.getInt("tokenBalance", 0);
                            String title = AppUtils.concatPair(item.getString("title", "\u4ed9\u9014\u6d3b\u52a8"),
                                    balance > 0 ? AppUtils.joinWithInt("  \u00b7  \u6d3e\u5bf9\u5e01 ", balance, "") : "");
                            panel.entries.add(new TaggedAction(title, desc, "", null));
                            JsonValue missions = item.get("missions");
                            if (missions != null) {
                                JsonValue box = missions.child;
                                while (box != null) {
                                    JsonValue mission = box;
                                    box = box.next;
                                    String id = mission.getString("id", "");
                                    boolean claimed = mission.getBoolean("claimed", false);
                                    boolean claimable = mission.getBoolean("claimable", false);
                                    int progress = mission.getInt("progress", 0);
                                    // Math.max keeps the shown target at least 1, so a missing or
                                    // zero target with progress 3 displays as (3/1).
                                    int target = Math.max(1, mission.getInt("target", 1));
                                    int tokens = mission.getInt("tokens", 0);
                                    String label = mission.getString("title", id) + " (" + progress + "/" + target + ")";
                                    String detail = claimed
                                            ? AppUtils.joinWithInt("\u5df2\u9886\u53d6\u6d3e\u5bf9\u5e01 +", tokens, "")
                                            : mission.getString("desc",
                                            "\u5b8c\u6210\u6d3b\u52a8\u4efb\u52a1\u9886\u53d6\u6d3e\u5bf9\u5e01 +" + tokens);
                                    // Here claimability is taken from the mission's own flag
                                    // rather than computed, and it outranks "claimed" when both
                                    // are set.
                                    String state = claimable ? "\u9886\u5956" : claimed ? "\u5df2\u9886" : "";
                                    // Only claimable missions get a MatchRewardTask, which carries
                                    // the mission id and its token count.
                                    Runnable reward = claimable ? new MatchRewardTask(panel, host, id, tokens) : null;
                                    panel.entries.add(new TaggedAction(label, detail, state, reward));
                                }
                            }
                        }
                    }
                    return;
                }
                if (tab == 2 && nodes[0] != null) {
                    JsonValue tasks = nodes[0].get("tasks");
                    if (tasks != null) {
                        JsonValue box = tasks.child;
                        while (box != null) {
                            JsonValue item = box;
                            box = box.next;
                            // The id prefers "taskId" and falls back to "id"; the title falls back
                            // to that id.
                            String id = item.getString("taskId", item.getString("id", ""));
                            String title = item.getString("title", id);
                            int progress = item.getInt("progress", 0);
                            int target = Math.max(1, item.getInt("target", 1));
                            boolean claimed = item.getBoolean("claimed", false);
                            // Unlike event missions, claimability is computed: not yet claimed and
                            // progress at or above the clamped target. Progress 5 with target 5 is
                            // claimable, and so is progress 0 when target is missing, because the
                            // target becomes 1.
                            boolean claimable = !claimed && progress >= target;
                            String label = title + "   (" + progress + "/" + target + ")";
                            String desc = claimed ? "\u5df2\u9886\u53d6\u5956\u52b1"
                                    : claimable
                                    ? "\u5df2\u8fbe\u6210\uff0c\u70b9\u51fb\u9886\u53d6\u7075\u77f3/\u7075\u7389"
                                    : "\u8fdb\u884c\u4e2d";
                            String tag = claimable ? "\u9886\u5956" : "";
                            // Claim action kind 7 is keyed by the task id.
                            Runnable action = claimable ? new LobbyActionTask(panel, host, id, 7) : null;
                            panel.entries.add(new TaggedAction(label, desc, tag, action));
                        }
                    }
                    return;
                }
                if (tab == 3 && nodes[0] != null) {
                    JsonValue balances = nodes[0].get("balances");
                    if (balances != null) {
                        panel.statusMessage = WelfareInfo.describeBalances(balances);
                    }
                    JsonValue items = nodes[0].get("items");
                    if (items != null) {
                        JsonValue box = items.child;
                        while (box != null) {
                            JsonValue item = box;
                            box = box.next;
                            int quantity = item.getInt("quantity", 0);
                            // Items with zero or negative quantity are not listed; each listed
                            // item gets use action kind 8.
                            if (quantity > 0) {
                                String itemId = item.getString("itemId", "");
                                String label = itemId + "  \u00d7 " + quantity;
                                Runnable action = new LobbyActionTask(panel, host, itemId, 8);
                                panel.entries.add(new TaggedAction(label, "\u4e7e\u5764\u888b\u6d88\u8017\u54c1 / \u9053\u5177",
                                        "\u4f7f\u7528", action));
                            }
                        }
                    }
                    if (panel.entries.isEmpty()) {
                        // The fallback row reuses the balance summary as its detail when one was
                        // set.
                        String detail = panel.statusMessage.isEmpty()
                                ? "\u5f53\u524d\u6682\u65e0\u53ef\u6d88\u8017\u9053\u5177" : panel.statusMessage;
                        panel.entries.add(new TaggedAction("\u80cc\u5305\u8d44\u4ea7", detail, "", null));
                    }
                }
                break;
            }
            // Friends, sects, mail and chat
            case 4: {
                if (tab == 0 && nodes[0] != null) {
                    JsonValue requests = nodes[0].get("requests");
                    if (requests != null) {
                        // Pending requests are listed before friends, and each one gets accept
                        // action kind 3.
                        JsonValue item = requests.child;
                        while (item != null) {
                            JsonValue entry = item;
                            item = item.next;
                            // The requester id prefers "fromRoleId" and falls back to "roleId"; an
                            // empty id is still passed to the action.
                            String id = entry.getString("fromRoleId", entry.getString("roleId", ""));
                            String label = AppUtils.concatPair("\u597d\u53cb\u7533\u8bf7  \u00b7  ",
                                    entry.getString("name", "\u9053\u53cb"));
                            String desc = entry.getString("message",
                                    "\u8bf7\u6c42\u6dfb\u52a0\u4f60\u4e3a\u4ed9\u53cb");
                            Runnable action = new LobbyActionTask(panel, host, id, 3);
                            panel.entries.add(new TaggedAction(label, desc, "\u540c\u610f", action));
                        }
                    }
                    JsonValue friends = nodes[0].get("friends");
                    if (friends != null) {
                        JsonValue item = friends.child;
                        while (item != null) {
                            JsonValue entry = item;
                            item = item.next;
                            String status = entry.getString("status", "offline");
                            String label = entry.getString("remark", entry.getString("name", "\u4ed9\u53cb"));
                            // Any status other than exactly "offline", including unknown values,
                            // is shown as online.
                            String detail = ("offline".equals(status) ? "\u79bb\u7ebf" : "\u5728\u7ebf")
                                    + "  \u00b7  \u7b49\u7ea7 " + entry.getInt("level", 1);
                            panel.entries.add(new TaggedAction(label, detail, "", null));
                        }
                    }
                    return;
                }
                // This tab has no nodes[0] guard in its condition; each lookup below checks its
                // own element, so either bundle may be null.
                if (tab == 1) {
                    JsonValue mySect = nodes[0] != null ? nodes[0].get("mySect") : null;
                    boolean hasSect = mySect != null && !mySect.isNull();
                    // sectMember is written before the sect list is built, because canJoin below
                    // reads it from the panel.
                    panel.sectMember = hasSect;
                    if (hasSect) {
                        boolean checkedIn = nodes[0].getBoolean("checkedInToday", false);
                        String headerText = AppUtils.concatPair("\u6211\u7684\u5b97\u95e8  \u00b7  ",
                                mySect.getString("nameZh", "\u4ed9\u5b97"));
                        String detailText = "\u4e2a\u4eba\u8d21\u732e " + nodes[0].getInt("myContribution", 0)
                                + "  \u00b7  " + mySect.getString("announcement", "");
                        String buttonText = checkedIn ? "\u5df2\u7b7e\u5230" : "\u5b97\u95e8\u7b7e\u5230";
                        // Sect check-in uses ActionTask 10 and is offered only when not yet
                        // checked in today.
                        Runnable checkAction = checkedIn ? null : new ActionTask(10, panel, host);
                        panel.entries.add(new TaggedAction(headerText, detailText, buttonText, checkAction));
                    }
                    JsonValue sects = nodes[1] != null ? nodes[1].get("sects") : null;
                    if (sects != null) {
                        JsonValue item = sects.child;
                        while (item != null) {
                            JsonValue sectItem = item;
                            item = item.next;
                            String id = sectItem.getString("sectId", "");
                            String name = sectItem.getString("nameZh", "\u4ed9\u5b97");
                            // A join action needs both that the player has no sect and that the
                            // listed sect has an id.
                            boolean canJoin = !panel.sectMember && !id.isEmpty();
                            String desc = "\u5b97\u4e3b " + sectItem.getString("leaderName", "")
                                    + "  \u00b7  \u6210\u5458 " + sectItem.getInt("memberCount", 0) + "/"
                                    + sectItem.getInt("maxMembers", 30);
                            String label = canJoin ? "\u52a0\u5165\u5b97\u95e8" : "";
                            Runnable action = canJoin ? new MatchStartTask(panel, host, id, name, 0) : null;
                            panel.entries.add(new TaggedAction(name, desc, label, action));
                        }
                    }
                    return;
                }
                if (tab == 2 && nodes[0] != null) {
                    JsonValue mails = nodes[0].get("mails");
                    if (mails != null) {
                        JsonValue mailItem = mails.child;
                        while (mailItem != null) {
                            JsonValue item = mailItem;
                            mailItem = mailItem.next;
                            String mail = item.getString("mailId", "");
                            // "claimed" is read with true as the second argument where the other
                            // flags here use false, and hasAttachment needs claimed to be false.
                            boolean claimed = item.getBoolean("claimed", true);
                            boolean read = item.getBoolean("read", false);
                            JsonValue attachments = item.get("attachments");
                            boolean hasAttachment = attachments != null && attachments.size > 0 && !claimed;
                            String label = AppUtils.concatPair(read ? "" : "\u25cf ",
                                    item.getString("title", "\u4ed9\u9e3d\u4f20\u4e66"));
                            String detail = item.getString("body", "");
                            String tag = hasAttachment ? "\u9886\u9644\u4ef6" : read ? "" : "\u5df2\u8bfb";
                            // Claiming attachments (kind 4) takes priority; otherwise unread mail
                            // gets mark-read kind 5, and read mail without pending attachments
                            // gets no action.
                            Runnable action = hasAttachment ? new LobbyActionTask(panel, host, mail, 4)
                                    : !read ? new LobbyActionTask(panel, host, mail, 5) : null;
                            panel.entries.add(new TaggedAction(label, detail, tag, action));
                        }
                    }
                    return;
                }
                if (tab == 3 && nodes[0] != null) {
                    JsonValue messages = nodes[0].get("messages");
                    if (messages != null) {
                        // Messages are walked by index from the last to the first, so the rows
                        // appear in reverse of their stored order.
                        for (int idx = messages.size - 1; idx >= 0; --idx) {
                            JsonValue entry = messages.get(idx);
                            String sender = entry.getString("fromName", "\u7cfb\u7edf");
                            String text = entry.getString("text", "");
                            panel.entries.add(new TaggedAction(sender, text, "", null));
                        }
                    }
                }
                break;
            }
            // Spectating, replays and tribunal records
            case 5: {
                if (tab == 0 && nodes[0] != null) {
                    JsonValue matches = nodes[0].get("matches");
                    if (matches != null) {
                        JsonValue item = matches.child;
                        while (item != null) {
                            JsonValue entry = item;
                            item = item.next;
                            // Matches are listed unless "allowed" is explicitly false; each row
                            // gets a HeroSwitchTask built from the host and the match id.
                            if (entry.getBoolean("allowed", true)) {
                                String matchId = entry.getString("matchId", "");
                                // "showcaseTitle" wins; otherwise the title joins the blue and red
                                // team names, each with its own fallback.
                                String title = entry.getString("showcaseTitle",
                                        entry.getString("blueTeamName", "\u9752\u9704") + " \u5bf9\u9635 "
                                        + entry.getString("redTeamName", "\u8d64\u708e"));
                                int elapsed = entry.getInt("elapsedSec", 0);
                                // Seconds are split into minutes and remainder, so 125 shows as 2
                                // and 5.
                                String detail = elapsed / 60 + "\u5206" + elapsed % 60
                                        + "\u79d2  \u00b7  \u89c2\u6218 "
                                        + entry.getInt("spectatorCount", 0) + " \u4eba";
                                Runnable action = new HeroSwitchTask(host, matchId);
                                panel.entries.add(new TaggedAction(title, detail, "\u8fdb\u5165\u89c2\u6218", action));
                            }
                        }
                    }
                    return;
                }
                if (tab == 1 && nodes[0] != null) {
                    JsonValue replays = nodes[0].get("replays");
                    if (replays != null) {
                        JsonValue item = replays.child;
                        while (item != null) {
                            JsonValue entry = item;
                            item = item.next;
                            int duration = entry.getInt("durationSec", 0);
                            // Only the first ten characters of "createdAt" are kept, with Math.min
                            // covering shorter strings; a missing value gives an empty prefix.
                            String label = entry.getString("createdAt", "")
                                    .substring(0, Math.min(10, entry.getString("createdAt", "").length()))
                                    + "  \u00b7  " + duration / 60 + "\u5206" + duration % 60 + "\u79d2";
                            String desc = "\u5f55\u50cf\u7f16\u53f7 " + entry.getString("matchId", "")
                                    + "  \u00b7  \u5e27\u6570 " + entry.getInt("frames", 0);
                            panel.entries.add(new TaggedAction(label, desc, "", null));
                        }
                    }
                    return;
                }
                if (tab == 2 && nodes[0] != null) {
                    // The summary combines the system name, a credit score read with 100 as its
                    // first argument, and the valid report count.
                    panel.statusMessage = nodes[0].getString("systemName", "\u5929\u8861\u88c1\u51b3\u5ead")
                            + "  \u00b7  \u4fe1\u8a89\u5206 " + nodes[0].getInt("creditScore", 100)
                            + "  \u00b7  \u6709\u6548\u4e3e\u62a5 "
                            + nodes[0].getInt("validReportCount", 0) + " \u6b21";
                    JsonValue cases = nodes[0].get("cases");
                    if (cases != null) {
                        JsonValue item = cases.child;
                        while (item != null) {
                            JsonValue entry = item;
                            item = item.next;
                            String label = entry.getString("categoryLabel", "\u88c1\u51b3\u8bb0\u5f55");
                            String desc = entry.getString("verdictSummary", "\u7b49\u5f85\u88c1\u5b9a");
                            // Case rows are display-only, with no tag and no action.
                            panel.entries.add(new TaggedAction(label, desc, "", null));
                        }
                    }
                }
                break;
            }
            default: {
                // Kinds not handled above, including kind 1, leave the panel with the empty rows
                // and summary set before the switch.
                break;
            }
        }
    }
}
