/*
 * Holds the item shop's view state: which catalog tab and stat sub-filter are active, plus lookup
 * tables built from a JSON item database. indexItems must run first, because collectRecommended
 * and the cost helpers read only from itemsById, and it skips rebuilding while the same root node
 * is passed in again. collectRecommended then fills selectedItems from the hero's recommended
 * build, or from the whole item list, filtered by buildType and statFilter. effectiveCost and
 * sumComponentCost discount a finished item by the parts already in an inventory list. The static
 * helpers format stat text, match tags and handle the buy button through BattleScreen.
 */
package com.valvavo.game;

import com.badlogic.gdx.utils.JsonValue;
import com.badlogic.gdx.graphics.g2d.GlyphLayout;
import java.util.ArrayList;
import java.util.HashMap;

/**
 * Item shop state and recommended-build extraction.
 */
public final class CounterState {
    /** 装备目录标签，下标即 buildType。 */
    public static final String[] BUILD_LABELS = {"推荐出装", "全部装备", "攻击输出", "法术灵力", "防御坦度",
            "移速附魔", "辅助打野", "消耗视野"};
    /** 属性细分标签，下标即 statFilter。 */
    public static final String[] STAT_LABELS = {"全部属性", "攻击", "法强", "防御", "攻速暴击", "移速冷却"};
    /** BUILD_LABELS 下标：0=推荐出装，1=全部装备，其余按类别过滤。 */
    public int buildType = 0;
    /** 0=未激活（不过滤），1~5=STAT_LABELS[i] 主属性目录。 */
    public int statFilter = 0;

    public int gold;

    public float scroll;

    public boolean flagged;

    public float fade;

    public final com.badlogic.gdx.math.Rectangle layout = new com.badlogic.gdx.math.Rectangle();

    public int slot = -1;
    public String label = "";
    public String note = "";

    /** 物件 id → 定义。 */
    public final HashMap itemsById = new HashMap();
    /** 底装 id → 直接由它合成的成品（即 item.from 含此 id 的项）。 */
    public final HashMap itemsByIngredient = new HashMap();
    /** 当前目录下收集到的物件。 */
    public final ArrayList selectedItems = new ArrayList();

    /** 上次建表用的根节点；引用未变则不重建。 */
    public JsonValue currentRoot;

    // ====== JSON / display helpers ======

    /** 数值属性可能是小数或整数：倍率 >1 且 |值| <=2.5 时乘倍率，统一取整显示。 */
    public static void appendStat(StringBuilder b, JsonValue it, String key, String name, String suffix, float pct) {
        if (!it.has(key)) {
            return;
        }
        float v = it.getFloat(key, 0);
        if (Math.abs(v) < 0.001f) {
            return;
        }
        if (pct > 1 && Math.abs(v) <= 2.5f) {
            v *= pct;
        }
        if (b.length() > 0) {
            b.append("  ");
        }
        b.append("+").append(Math.round(v)).append(suffix).append(" ").append(name);
    }

    /** 点「购买」：not-flagged 只给提示；金币不够只报差额，够了就上报购买。 */
    public static void tryBuy(BattleScreen screen, int                  itemId, int price, int       gold, boolean flagged) {
        if (!flagged) {
            screen.showMessage("请在泉台商店区域购买装备");
            return;
        }
        if (price > gold) {
            screen.showMessage("金币不足，还差 " + (price - gold) + " 金");
            return;
        }
        if (itemId > 0) {
            screen.reportAction(itemId, "buy");
        }
    }

    /** 属性键 → 中文标签的展示串。 */
    public static String describeStats(JsonValue it) {
        // Stats are appended in the fixed order below, and each key is checked on its own. Keys
        // with pct 100 hold fractions that are shown as whole percents.
        if (it == null || it.isEmpty()) {
            return "";
        }
        StringBuilder b = new StringBuilder();
        appendStat(b, it, "ad", "攻击", "", 1);
        appendStat(b, it, "ap", "法强", "", 1);
        appendStat(b, it, "hp", "生命", "", 1);
        appendStat(b, it, "maxHp", "生命", "", 1);
        appendStat(b, it, "armor", "护甲", "", 1);
        appendStat(b, it, "mr", "魔抗", "", 1);
        appendStat(b, it, "ms", "移速", "", 1);
        appendStat(b, it, "moveSpeed", "移速", "", 1);
        appendStat(b, it, "msPct", "移速", "%", 100);
        appendStat(b, it, "as", "攻速", "%", 100);
        appendStat(b, it, "attackSpeedPct", "攻速", "%", 1);
        appendStat(b, it, "crit", "暴击", "%", 100);
        appendStat(b, it, "critPct", "暴击", "%", 1);
        appendStat(b, it, "cdr", "技能急速", "", 1);
        appendStat(b, it, "cdrPct", "冷却", "%", 1);
        appendStat(b, it, "ls", "生命偷取", "%", 100);
        appendStat(b, it, "omnivamp", "全能吸血", "%", 100);
        appendStat(b, it, "armorPenFlat", "穿甲", "", 1);
        appendStat(b, it, "armorPenPct", "穿甲", "%", 100);
        appendStat(b, it, "magicPenFlat", "法穿", "", 1);
        appendStat(b, it, "magicPenPct", "法穿", "%", 100);
        appendStat(b, it, "tenacity", "韧性", "%", 100);
        appendStat(b, it, "mp", "法力", "", 1);
        appendStat(b, it, "maxMp", "法力", "", 1);
        return b.toString().trim();
    }

    // ====== tags-driven grouping ======

    /** tags 含任一给定标签即匹配。 */
    public static boolean hasAnyTag(JsonValue tags, String... ids) {
        if (tags == null) {
            return false;
        }
        for (JsonValue t = tags.child; t != null; t = t.next) {
            String s = t.asString();
            for (String id : ids) {
                if (id.equals(s)) {
                    return true;
                }
            }
        }
        return false;
    }

    /** 物件是否属于某属性组（按 tags）。0=全部(全匹配)。 */
    public static boolean matchesTagGroup(int group, JsonValue it) {
        if (group == 0) {
            return true;
        }
        JsonValue tg = it.get("tags");
        switch (group) {
            case 1:
                return hasAnyTag(tg, "ad", "armor_pen", "lifesteal", "onhit");
            case 2:
                return hasAnyTag(tg, "ap", "magic_pen", "mana");
            case 3:
                return hasAnyTag(tg, "hp", "armor", "mr", "tenacity");
            case 4:
                return hasAnyTag(tg, "as", "crit");
            case 5:
                return hasAnyTag(tg, "ms", "cdr");
            default:
                return true;
        }
    }

    // ====== 购买目录 ======

    /** 物件的实际花费：有 from 且背包非空时，扣掉背包里已有底装的价值。 */
    public final int effectiveCost(JsonValue it, ArrayList inv) {
        int full = it.getInt("cost", 0);
        JsonValue from = it.get("from");
        if (from == null || from.size == 0 || inv.isEmpty()) {
            return full;
        }
        return Math.max(0, full - sumComponentCost(it, new ArrayList(inv)));
    }

    // ====== item DB + build extraction ======

    /** 按 id 建物件表，并建底装 → 成品反查表；根节点未变时跳过。 */
    public final void indexItems(JsonValue root) {
        // The skip is an identity check, so a parsed tree with the same contents but a new object
        // still forces a rebuild.
        if (root == null || root == currentRoot) {
            return;
        }
        currentRoot = root;
        // Both tables are cleared even when the new root turns out to have no items list. The
        // tables then stay empty until a different root arrives.
        itemsById.clear();
        itemsByIngredient.clear();
        JsonValue list = root.get("items");
        if (list == null) {
            return;
        }
        // Items without an id are stored under the empty key, and a later item with a duplicate id
        // replaces the earlier one. This first pass is kept separate from the second, which does
        // not read itemsById.
        for (JsonValue it = list.child; it != null; it = it.next) {
            itemsById.put(it.getString("id", ""), it);
        }
        for (JsonValue it = list.child; it != null; it = it.next) {
            // notDirect 的物件不进反查表。
            if (it.getBoolean("notDirect", false)) {
                continue;
            }
            JsonValue from = it.get("from");
            if (from == null) {
                continue;
            }
            for (JsonValue f = from.child; f != null; f = f.next) {
                // The contains check keeps an item from being listed twice when its from list
                // names the same part more than once.
                ArrayList lst = (ArrayList) itemsByIngredient.computeIfAbsent(f.asString(), si -> new ArrayList());
                if (!lst.contains(it)) {
                    lst.add(it);
                }
            }
        }
    }

    // ====== 物件目录过滤 ======

    /**
     * 按当前目录 (buildType) 与属性细分 (statFilter) 把物件收进 selectedItems。
     * 0=推荐出装：先取 builds[heroId]，再补可购的 boots/consumable/legendary（上限 16），为空时回落全集。
     */
    public final void collectRecommended(JsonValue root, String heroId) {
        selectedItems.clear();
        if (root == null) {
            return;
        }
        // Only tab 0 tries the hero build first. Tab 1 and the category tabs go straight to the
        // full scan below.
        boolean custom = buildType == 0;

        // 1) builds[heroId] 里的物件：可购且落在当前属性组内就入目录。
        if (custom) {
            JsonValue builds = root.get("builds");
            JsonValue recommend = builds != null ? builds.get(heroId) : null;
            if (recommend != null) {
                for (JsonValue r = recommend.child; r != null; r = r.next) {
                    // Build entries whose ids are missing from itemsById are skipped, so
                    // indexItems must have run on this root first.
                    JsonValue it = (JsonValue) itemsById.get(r.asString());
                    if (it == null || it.getBoolean("notDirect", false)) {
                        continue;
                    }
                    if (matchesTagGroup(statFilter, it)) {
                        selectedItems.add(it);
                    }
                }
            }
            // 2) 通用可购：boots / consumable / legendary 且归当前组的也纳入。
            JsonValue allItems = root.get("items");
            if (allItems != null) {
                for (JsonValue it = allItems.child; it != null; it = it.next) {
                    // The cap of 16 counts the build items added in step 1. If the build alone
                    // reaches 16, no generic items are added at all.
                    if (selectedItems.size() >= 16) {
                        break;
                    }
                    if (it.getBoolean("notDirect", false) || selectedItems.contains(it)) {
                        continue;
                    }
                    String cat = it.getString("category", "");
                    boolean reusable = cat.equals("boots") || cat.equals("consumable") || cat.equals("legendary");
                    if (reusable && matchesTagGroup(statFilter, it)) {
                        selectedItems.add(it);
                    }
                }
            }
            // Falling through here with buildType 0 makes the scan below include every directly
            // buyable item that passes the stat filter.
            if (!selectedItems.isEmpty()) {
                return;
            }
        }
        // 3) 全集：buildType >= 2 时按类别/tags 过滤。
        JsonValue full = root.get("items");
        if (full == null) {
            return;
        }
        for (JsonValue it = full.child; it != null; it = it.next) {
            if (it.getBoolean("notDirect", false)) {
                continue;
            }
            // Types 0 and 1 skip the category test, so for them only statFilter limits the list.
            // Items keep their order from the items array.
            if (buildType > 1) {
                String cat = it.getString("category", "");
                JsonValue tags = it.get("tags");
                boolean ok;
                switch (buildType) {
                    case 2 -> ok = hasAnyTag(tags, "ad", "as", "crit", "lifesteal", "armor_pen", "onhit");
                    case 3 -> ok = hasAnyTag(tags, "ap", "mana", "magic_pen", "cdr");
                    case 4 -> ok = hasAnyTag(tags, "hp", "armor", "mr", "tenacity");
                    case 5 -> ok = cat.equals("boots")
                            || cat.equals("enchant")
                            || hasAnyTag(tags, "ms");
                    case 6 -> ok = cat.equals("support")
                            || cat.equals("jungle")
                            || hasAnyTag(tags, "support", "jungle", "heal_shield");
                    case 7 -> ok = cat.equals("consumable")
                            || cat.equals("trinket")
                            || hasAnyTag(tags, "vision");
                    default -> ok = true;
                }
                if (!ok) {
                    continue;
                }
            }
            if (matchesTagGroup(statFilter, it)) {
                selectedItems.add(it);
            }
        }
    }

    /**
     * 累加 inv 里已有底装的 cost；底装不在 inv 里时递归展开它的 from。
     * 命中的底装会从 inv 移除，避免重复抵扣。
     */
    public final int sumComponentCost(JsonValue it, ArrayList inv) {
        // The inv list is mutated. Each owned part removes one entry, so a second copy of the same
        // part is only credited if inv holds two. For example, X built from B and C with inv [B]
        // credits B's cost, then looks into C's own parts.
        JsonValue from = it.get("from");
        if (from == null || from.size == 0) {
            return 0;
        }
        int total = 0;
        for (JsonValue f = from.child; f != null; f = f.next) {
            String baseId = f.asString();
            int already = inv.indexOf(baseId);
            JsonValue def = (JsonValue) itemsById.get(baseId);
            if (already >= 0 && def != null) {
                // 已拥有：消耗这一份，计入可抵扣的价值。
                inv.remove(already);
                total += def.getInt("cost", 0);
                continue;
            }
            // Ids with no definition add nothing, whether or not they are in inv.
            if (def == null) {
                continue;
            }
            // A part that is not owned may still be partly owned through its own recipe, so its
            // sub-parts are counted against the same shrinking inv.
            total += sumComponentCost(def, inv);
        }
        return total;
    }
}
