/*
 * Draws the multiplayer lobby flow on a BattleScreen: a connecting box, the party room with its
 * social side column, the matchmaking bar, the ready-check modal and the hero draft. render is the
 * per-frame entry point. It picks one view from whichever LobbyClient state is non-null, checking
 * draftState before party. Each draw method paints and also registers click areas; their handler
 * objects receive this instance, the client or the screen. The instance fields hold UI-only state
 * (open overlays, filters, chosen spells, throttled social request results) that lasts across
 * frames, while the static helpers keep no state.
 */
package com.valvavo.game;

import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.graphics.Color;
import app.support.AppUtils;

import java.util.ArrayList;
import java.util.HashSet;

public final class LobbyUi {
    /**
     * Each row is {id, title, subtitle}. modeTitle and modeSubtitle look rows up by id. The mode
     * menu in drawPartyRoom loops over exactly four rows and sizes its height for four, so adding
     * a mode means changing that loop and that height too.
     */
    public static final String[][] MODES = {{"match_5v5", "仙谷匹配 5V5", "经典峡谷 · 同段位极速匹配"}, {"ranked_5v5", "问道排位 5V5", "禁选 BP · 巅峰段位冲星"}, {"ranked_3v3", "问道排位 3V3", "灵山快节奏 · 三人成阵"}, {"ranked_1v1", "问道排位 1V1", "单挑决斗 · 剑指凌霄"}};
    /**
     * Rows are {laneId, label}. laneLabel searches them, and the lane picker draws exactly five
     * options at a fixed 87.2-unit pitch inside a 456-wide panel, so the row count and the picker
     * geometry must agree.
     */
    public static final String[][] LANES = {{"top", "对抗路"}, {"jungle", "打野"}, {"mid", "中路"}, {"bot", "发育路"}, {"support", "游走"}};
    /**
     * Index 0 is the no-filter entry: render skips role matching when roleFilter is 0. Any other
     * index is matched as a substring of a hero's "role" attribute. The role tabs loop over
     * exactly seven entries.
     */
    public static final String[] ROLES = {"全部", "战士", "刺客", "法师", "射手", "坦克", "辅助"};
    /**
     * Rows are {spellId, label}. The spell picker loops over exactly nine rows, laid out five per
     * row. spellLabel returns a fixed label for an id it does not find.
     */
    public static final String[][] SPELLS = {{"s_flash", "闪现"}, {"s_ignite", "引燃"}, {"s_heal", "治疗"}, {"s_smite", "惩击"}, {"s_tp", "传送"}, {"s_barrier", "屏障"}, {"s_exhaust", "虚弱"}, {"s_cleanse", "净化"}, {"s_ghost", "疾跑"}};
    /**
     * The quick chat panel shows exactly six of these and sizes its height as 6 × 36 + 62 units. A
     * clicked phrase is handed to a PartyModeTask handler together with the client.
     */
    public static final String[] SHARE_PHRASES = {"请先预选想玩的英雄", "我补位都行，大家选拿手的", "注意阵容补充控制与前排", "稳住发育别浪，能赢！", "帮我抢一下，谢谢！", "大家冲鸭，拿下这局！"};
    /**
     * libGDX Color.valueOf reads these as RRGGBBAA hex, so the last pair is alpha: 4c is 76/255,
     * about 30% opacity. A six-digit value such as HIGHLIGHT is fully opaque.
     */
    public static final Color SHADE_LIGHT = Color.valueOf("07222c4c");
    public static final Color SHADE_DARK = Color.valueOf("061e2758");
    public static final Color PANEL_BG = Color.valueOf("082e35ec");
    public static final Color BORDER = Color.valueOf("38c6ba55");
    public static final Color SLOT_FILL = Color.valueOf("134d55c8");
    public static final Color SLOT_STROKE = Color.valueOf("66d9cf66");
    public static final Color BUTTON_BG = Color.valueOf("103e46d8");
    public static final Color BUTTON_STROKE = Color.valueOf("4bd8ce78");
    public static final Color CARD_LEFT_BG = Color.valueOf("0b3c46e8");
    public static final Color CARD_BLUE_STROKE = Color.valueOf("4de6e299");
    public static final Color CARD_RIGHT_BG = Color.valueOf("4f1524e8");
    public static final Color CARD_RED_STROKE = Color.valueOf("ef6b7c99");
    public static final Color SCRIM = Color.valueOf("04131ad6");
    public static final Color SHADOW = Color.valueOf("061920aa");
    public static final Color TEAM_BLUE_BG = Color.valueOf("0c3a45dc");
    public static final Color TEAM_RED_BG = Color.valueOf("165963eb");
    public static final Color TEAM_BLUE_IDLE = Color.valueOf("431922dc");
    public static final Color TEAM_RED_IDLE = Color.valueOf("632230eb");
    public static final Color HIGHLIGHT = Color.valueOf("7cf7ff");
    public static final Color GOLD_LINE = Color.valueOf("e5c2685a");
    public static final Color TAB_BG = Color.valueOf("7a5818d8");
    public static final Color SECONDARY_BG = Color.valueOf("124c50e0");
    public static final Color DEEP_BG = Color.valueOf("061a20e6");
    /**
     * Hero the local player has highlighted in the draft grid. render calls isEmpty on it, so it
     * must hold a non-null string before a draft frame is drawn. While it is empty, it takes the
     * hero the server reports for the player's own seat.
     */
    public String selectedHeroId = "";

    /**
     * Social column tab. 0 lists friends. 1 lists guild members and also enables the 45-second
     * guild refresh in refreshSocialData. Any other value lists public squads.
     */
    public int tabIndex;

    /**
     * While set, drawPartyRoom keeps the mode button highlighted and draws the four-entry mode
     * menu after everything else in the party room.
     */
    public boolean modeMenuOpen;

    /**
     * While set, the lane button stays highlighted and the five-lane picker overlay is drawn at
     * the very end of drawPartyRoom.
     */
    public boolean lanePickerOpen;

    /**
     * Index into ROLES for the draft grid filter; 0 shows every role.
     */
    public int roleFilter;

    /**
     * When set, the draft grid drops banned heroes, ally picks and, outside blind pick, enemy
     * picks. When clear, those heroes stay in the grid but are shaded and get no click area.
     */
    public boolean showAvailableOnly;

    /**
     * Shows the skill info overlay for the selected hero. It only appears while the spell picker
     * and quick chat are both closed, because those overlays return first. render clears it
     * whenever it draws the party room.
     */
    public boolean spellPanelOpen;

    /**
     * Shows the quick chat overlay in the draft, but only while spellSlot is negative. render
     * clears it whenever the party room is drawn.
     */
    public boolean quickChatOpen;

    /**
     * -1 means the spell picker is closed. 0 or 1 chooses which of spell1 and spell2 the picker
     * edits and which footer slot is drawn as selected. render resets it to -1 whenever the party
     * room is shown.
     */
    public int spellSlot = -1;

    /**
     * Spell id for the first slot. render overwrites it every draft frame from entry 0 of the
     * seat's "spells" list, but only when that list has at least two entries and the entry is
     * non-empty, so a local edit lasts only until the server reports a value.
     */
    public String spell1;

    /**
     * Spell id for the second slot, synced the same way from entry 1 of the seat's "spells" list.
     */
    public String spell2;

    /**
     * Start offset into clubs for the squad recommendation. The lookup takes it modulo the list
     * size, so any non-negative value wraps around the list.
     */
    public int rotationIndex;

    /**
     * Public squad list from the latest clubs request. The social column reads entries with get(i)
     * below the bound size. Null makes refreshSocialData request it again on the next frame.
     */
    public com.badlogic.gdx.utils.JsonValue clubs;

    /**
     * Guild result. drawSocialPanel reads its "sect" and "members" children. Null forces a refetch
     * as soon as tab 1 is showing.
     */
    public com.badlogic.gdx.utils.JsonValue guildInfo;

    /**
     * Millisecond timestamp of the last clubs request. A new one may start once more than 30000 ms
     * have passed.
     */
    public long lastRequestTime;

    /**
     * Millisecond timestamp of the last guild request. A new one may start once more than 45000 ms
     * have passed.
     */
    public long lastGuildRequestTime;

    /**
     * Mode id the clubs list was requested for. A different current mode triggers a new request
     * even inside the 30-second window.
     */
    public String lastRequestMode;

    /**
     * Set when a clubs request is scheduled; nothing in this class clears it. While it is set,
     * refreshSocialData starts no further clubs request and the squads tab shows its searching
     * message.
     */
    public boolean requestInFlight;

    /**
     * Guild counterpart of requestInFlight. It blocks new guild requests and switches the guild
     * tab's empty message to the loading text.
     */
    public boolean guildRequestInFlight;

    /**
     * Gathers ban ids from either of two shapes. When seats.isArray() holds, its child/next chain carries the
     * ids directly. When seats.isObject() holds, each element of that chain is walked one level further
     * down, so nested per-team lists flatten into one set. Only entries with isNull() false and isString()
     * true are added, through asString(). A null input, or one for which isNull() holds, adds nothing, and the
     * HashSet drops duplicate ids.
     */
    public static void collectBans(com.badlogic.gdx.utils.JsonValue seats, java.util.HashSet<String> out) {
        if (seats == null || seats.isNull()) return;
        if (seats.isArray()) {
            com.badlogic.gdx.utils.JsonValue seat = seats.child;
            while (seat != null) {
                if (!seat.isNull() && seat.isString()) {
                    String heroId = seat.asString();
                    out.add(heroId);
                }
                seat = seat.next;
            }
        }
        else if (seats.isObject()) {
            com.badlogic.gdx.utils.JsonValue seat = seats.child;
            while (seat != null) {
                if (seat.isArray()) {
                    com.badlogic.gdx.utils.JsonValue bans = seat.child;
                    while (bans != null) {
                        if (!bans.isNull() && bans.isString()) {
                            String banId = bans.asString();
                            out.add(banId);
                        }
                        bans = bans.next;
                    }
                }
                seat = seat.next;
            }
        }
    }

    /**
     * Draws one draft seat card: background and stroke from side and state, a side bar, the hero
     * avatar, an optional lane badge and two text lines. Callers pass rightAnchored as true for
     * blue cards, which puts the avatar on the left and the text to its right, and false for red
     * cards, which mirrors the layout. The `left` argument receives whether this is the local
     * player's seat. Rank and profile avatar come from client.seatsState at the same index, and
     * are skipped when the index is outside that list's bound size.
     */
    public static void drawSeatCard(BattleScreen battle, LobbyClient client, com.badlogic.gdx.utils.JsonValue seat, int index, boolean left, boolean rightAnchored, float x, float y, float w, float h, com.badlogic.gdx.graphics.Texture avatar) {
        String name = seat.getString("name", "玩家");
        String heroId = seat.getString("heroId", "");
        String intentId = seat.getString("intent", "");
        String lane = seat.getString("lane", "");
        boolean locked = seat.getBoolean("locked", false);
        boolean acting = seat.getBoolean("acting", false);
        com.badlogic.gdx.utils.JsonValue clientSeat = client.seatsState;
        if (clientSeat != null && index >= 0 && index < clientSeat.size) clientSeat = clientSeat.get(index);
        else clientSeat = null;
        String avatarHero = clientSeat != null ? clientSeat.getString("avatarHeroId", "") : "";
        String rank = clientSeat != null ? formatRank(clientSeat.get("rank")) : "";
        // Example: a blue card that is neither the local seat nor acting gets TEAM_BLUE_BG, while
        // the local seat or an acting seat gets TEAM_RED_BG. Red cards pick between the two IDLE
        // colours by the same test.
        Color cardColor = rightAnchored ? (!left && !acting ? TEAM_BLUE_BG : TEAM_RED_BG) : (!left && !acting ? TEAM_BLUE_IDLE : TEAM_RED_IDLE);
        // Stroke priority: the local seat gets TEXT_LIGHT. An acting seat gets its side's accent,
        // CYAN on blue and CORAL on red. Any other seat gets the side's card stroke.
        Color stroke = left ? ShopStyle.TEXT_LIGHT : acting ? rightAnchored ? ShopStyle.CYAN : ShopStyle.CORAL : rightAnchored ? CARD_BLUE_STROKE : CARD_RED_STROKE;
        battle.drawSmallButton(x, y, w, h, cardColor);
        if (stroke != null) battle.drawMediumButton(x, y, w, h, stroke);
        // 3-unit accent bar on the outer edge: at x + 1 for blue cards, at x + w - 4 for red.
        battle.drawRegion(rightAnchored ? x + 1f : x + w - 4f, y + 8f, 3f, h - 16f, rightAnchored ? ShopStyle.CYAN : ShopStyle.CORAL);
        // The avatar is square, capped at 64, and leaves 9 units above and below. A 100-high card
        // gives min(82, 64) = 64.
        float avatarSize = Math.min(h - 18f, 64f);
        float avatarX = rightAnchored ? x + 10f : x + w - 10f - avatarSize;
        float avatarY = AppUtils.scaleAndOffsetDiff(h, avatarSize, 0.5f, y);
        // A picked hero wins over the pre-selection, which wins over the profile avatar.
        String showHero = avatarHero;
        if (!heroId.isEmpty()) showHero = heroId;
        else if (!intentId.isEmpty()) showHero = intentId;
        // Heroes missing from battle.heroIds get the "?" placeholder, so an id the client does not
        // know never reaches loadCardTexture.
        if (!showHero.isEmpty() && battle.heroIds.contains(showHero)) {
            com.badlogic.gdx.graphics.Texture cardTex = battle.loadCardTexture(showHero);
            if (cardTex != null) battle.drawRegionFit(cardTex, avatarX + 2f, avatarY + 2f, avatarSize - 4f, avatarSize - 4f, 0.08f);
            else battle.drawHeroIcon(showHero, avatarX + 2f, avatarY + 2f, avatarSize - 4f);
            // The shade marks art that comes from an intent or the profile avatar rather than an
            // actual pick.
            if (heroId.isEmpty()) battle.drawRegion(avatarX + 2f, avatarY + 2f, avatarSize - 4f, avatarSize - 4f, SHADOW);
        }
        else {
            battle.drawSmallButton(avatarX + 2f, avatarY + 2f, avatarSize - 4f, avatarSize - 4f, ShopStyle.DEEP_TEAL);
            battle.drawCenteredText("?", avatarX + avatarSize * 0.5f, avatarY + avatarSize * 0.5f + 10f, 0.52f, avatarSize * 0.6f, Palette.MINT);
        }
        // A frame texture replaces the outline. Without one, a locked seat is outlined in
        // TEXT_LIGHT and any other seat in the card's stroke.
        if (avatar != null) {
            battle.drawRegion(avatar, avatarX - 2f, avatarY - 2f, avatarSize + 4f, avatarSize + 4f);
        }
        else {
            battle.drawMediumButton(avatarX, avatarY, avatarSize, avatarSize, locked ? ShopStyle.TEXT_LIGHT : stroke);
        }
        if (!lane.isEmpty()) {
            // The lane badge sits near the avatar's bottom corner on the side facing the card's
            // text, 10 units in from that edge.
            float laneX = rightAnchored ? avatarX + avatarSize - 10f : avatarX + 10f;
            float laneY = avatarY + 8f;
            // Three concentric rings (10.5, 9.2, 8.2) make a bordered disc under the 13-unit lane
            // icon.
            battle.drawRing(laneX, laneY, 10.5f, DEEP_BG);
            battle.drawRing(laneX, laneY, 9.2f, ShopStyle.DIVIDER);
            battle.drawRing(laneX, laneY, 8.2f, ShopStyle.DEEP_TEAL);
            com.badlogic.gdx.graphics.Texture laneTex = battle.loadLaneIcon(lane);
            if (laneTex != null) battle.drawRegion(laneTex, laneX - 6.5f, laneY - 6.5f, 13f, 13f);
        }
        String text;
        Color textColor;
        // Status line priority: a picked hero (with a check mark once locked), then the intent,
        // then an acting notice, then the rank, then the lane label or a waiting text.
        if (!heroId.isEmpty()) {
            text = AppUtils.concatPair(battle.localizeKey(heroId), locked ? " ✓" : "");
            textColor = locked ? ShopStyle.LIME : ShopStyle.TEXT_LIGHT;
        }
        else if (!intentId.isEmpty()) {
            text = AppUtils.concatPair("预选 · ", battle.localizeKey(intentId));
            textColor = ShopStyle.CYAN;
        }
        else if (acting) {
            text = "正在选择…";
            textColor = ShopStyle.CYAN;
        }
        else if (!rank.isEmpty()) {
            text = rank;
            textColor = ShopStyle.GOLD;
        }
        else {
            text = lane.isEmpty() ? "等待中…" : laneLabel(lane);
            textColor = Palette.MINT;
        }
        // Text gets the card width less the avatar and 44 units of margin; a 200-wide card with a
        // 64 avatar leaves 92.
        float textWidth = w - avatarSize - 44f;
        // Blue cards draw the text 10 units after the avatar and add a turn indicator at the right
        // edge, gold until the seat locks. Red cards draw it through drawFittedText anchored 10
        // units before the avatar, and have no indicator.
        if (rightAnchored) {
            float textX = avatarX + avatarSize + 10f;
            battle.drawScaledText(name, textX, y + h - 18f, 0.36f, textWidth, left ? ShopStyle.TEXT_LIGHT : Color.WHITE);
            battle.drawScaledText(text, textX, y + 32f, 0.32f, textWidth, textColor);
            float indicatorX = x + w - 18f;
            float indicatorY = h * 0.5f + y;
            battle.drawRing(indicatorX, indicatorY, 10.5f, ShopStyle.RING_DARK);
            battle.drawRing(indicatorX, indicatorY, 8.5f, DEEP_BG);
            battle.drawDisc(indicatorX, indicatorY, 4.2f, locked ? ShopStyle.TEXT_LIGHT : ShopStyle.GOLD);
        }
        else {
            float textX = avatarX - 10f;
            battle.drawFittedText(name, textX, y + h - 18f, 0.36f, textWidth, left ? ShopStyle.TEXT_LIGHT : Color.WHITE);
            battle.drawFittedText(text, textX, y + 32f, 0.32f, textWidth, textColor);
        }
    }

    /**
     * Draws one 48×48 spell button at a fixed footer height (top edge 29, centre 53). The outer
     * ring lightens when the slot is selected or hovered. When drawMapIcon returns false, the
     * spell's label is drawn instead of an icon. The whole square is registered with the given
     * handler.
     */
    public static void drawSpellSlot(BattleScreen battle, float x, String spellId, boolean selected, ToggleStateTask onClick) {
        float centerX = x + 24f;
        boolean hovered = battle.isHovered(x, 29f, 48f, 48f);
        battle.drawRing(centerX, 53f, 25.5f, !selected && !hovered ? ShopStyle.DIVIDER : ShopStyle.TEXT_LIGHT);
        battle.drawRing(centerX, 53f, 23f, ShopStyle.DEEP_TEAL);
        if (!battle.drawMapIcon(spellId, x + 4f, 33f, 40f, true)) {
            battle.drawCenteredText(spellLabel(spellId), centerX, 60f, 0.3f, 40f, ShopStyle.TEXT_LIGHT);
        }
        spellLabel(spellId);
        battle.addClickArea(x, 29f, 48f, 48f, onClick);
    }

    /**
     * Draws one ready-check avatar at a fixed height (bottom edge 376). A null seat is drawn as an
     * unaccepted placeholder with a fixed name, which is how drawReadyCheck fills a short team.
     * Accepted seats get a side-coloured glow, a check badge and a white name; the rest get a
     * shade over the art and a dimmed name.
     */
    public static void drawReadyAvatar(BattleScreen battle, com.badlogic.gdx.utils.JsonValue seat, float x, float size, boolean blueSide, com.badlogic.gdx.graphics.Texture frame) {
        boolean accepted = seat != null && seat.getBoolean("accepted", false);
        String name = seat != null ? seat.getString("name", "\u4ed9\u5c06") : "\u4ed9\u5c06";
        String heroId;
        if (seat != null) heroId = seat.getString("avatarHeroId", "pk_jianxian");
        else heroId = "pk_jianxian";
        // Ids missing from battle.heroIds are replaced by the first known hero, or by pk_jianxian
        // when the list is empty, so the art lookup uses a listed id whenever one exists.
        if (!battle.heroIds.contains(heroId)) {
            ArrayList<String> heroIds = battle.heroIds;
            heroId = !heroIds.isEmpty() ? heroIds.get(0) : "pk_jianxian";
        }
        if (accepted) {
            float half = size * 0.5f;
            float glow = size * 0.68f;
            // The glow is centred on the avatar and 0.68 × size across; a 60-unit avatar gets a
            // 40.8-unit glow.
            battle.drawShadow(x + half, 376f + half, glow, glow, blueSide ? CARD_BLUE_STROKE : CARD_RED_STROKE);
        }
        com.badlogic.gdx.graphics.Texture cardTex = battle.loadCardTexture(heroId);
        if (cardTex != null) {
            float inner = size - 6f;
            battle.drawRegionFit(cardTex, 3f + x, 379f, inner, inner, 0.08f);
        }
        else battle.drawHeroIcon(heroId, x + 3f, 379f, size - 6f);
        if (!accepted) {
            float inner = size - 4f;
            battle.drawRegion(x + 2f, 378f, inner, inner, SHADOW);
        }
        if (frame != null) {
            float outer = size + 4f;
            battle.drawRegion(frame, x - 2f, 374f, outer, outer);
        }
        else {
            // Without a frame texture, the outline shows state: the side accent when accepted,
            // DISABLED otherwise.
            battle.drawMediumButton(x, 376f, size, size, accepted ? blueSide ? ShopStyle.CYAN : ShopStyle.CORAL : ShopStyle.DISABLED);
        }
        if (accepted) {
            float badgeX = x + size - 8f;
            battle.drawRing(badgeX, 384f, 10f, ShopStyle.LIME);
            battle.drawRing(badgeX, 384f, 8.5f, ShopStyle.SUCCESS_FILL);
            battle.drawCenteredText("\u2713", badgeX, 390.5f, 0.32f, 16f, Color.WHITE);
        }
        battle.drawCenteredText(name, size * 0.5f + x, 366f, 0.31f, size + 16f, accepted ? Color.WHITE : Palette.MINT);
    }

    /**
     * Fills the whole view, including the bleed above and below the 720-unit design height, with a
     * hall image, a tint and a top shade. With draft true it loads the draft stage image (PC or
     * mobile variant) and falls back to the lobby hall image when that returns null. With draft
     * false, PC uses its own lobby image. When no texture is available at all, a flat DEEP_TEAL
     * fill is drawn instead.
     */
    public static void drawBackground(BattleScreen battle, boolean draft) {
        float width = battle.screenWidth;
        float bleed = battle.scrollY;
        // Height is 720 + 2 × bleed, starting at -bleed; with a bleed of 40 the region spans -40
        // to 760.
        float height = 2f * bleed + 720f;
        boolean pc = battle.compactLayout;
        com.badlogic.gdx.graphics.Texture texture;
        if (draft) {
            if (pc) texture = battle.loadTexture2("bg_pc_draft_hall");
            else texture = battle.loadMobileTexture("stage_bp_xianxia.jpg");
            if (texture == null) texture = battle.loadMobileTexture("lobby_hall_xianxia.jpg");
        }
        else if (pc) texture = battle.loadTexture2("bg_pc_lobby_kunlun");
        else texture = battle.loadMobileTexture("lobby_hall_xianxia.jpg");
        if (texture != null) battle.drawRegionFit(texture, 0f, -bleed, width, height, draft ? 0.45f : 0.32f);
        else battle.drawRegion(0f, -bleed, width, height, ShopStyle.DEEP_TEAL);
        // The translucent shade is drawn in every case, including over the flat fallback. The
        // draft uses the darker SHADE_DARK.
        battle.drawRegion(0f, -bleed, width, height, draft ? SHADE_DARK : SHADE_LIGHT);
        ShopStyle.drawTopShade(battle, 96f, 0.56f);
        battle.drawIcon(0f, -battle.scrollY, battle.screenWidth, 118f, 0.9f, true);
    }

    /**
     * Builds a rank label. Placement ranks show the "placementLeft" count (5 when absent) in
     * parentheses. Other ranks show the tier name, followed by the division label when that is
     * non-empty. A null rank, or one for which isNull() holds, gives a fixed placement label containing
     * 5.
     */
    public static String formatRank(com.badlogic.gdx.utils.JsonValue rank) {
        if (rank != null && !rank.isNull()) {
            if (rank.getBoolean("placement", false)) {
                return AppUtils.joinWithInt("\u5b9a\u7ea7(", rank.getInt("placementLeft", 5), ")");
            }
            String tier = rank.getString("tierName", "\u70bc\u6c14");
            String division = rank.getString("divisionLabel", "");
            return !division.isEmpty() ? AppUtils.concatTriple(tier, " ", division) : tier;
        }
        return "\u5b9a\u7ea7(5)";
    }

    /**
     * Picks the rune label for the draft footer by substring tests on the hero's "role" attribute,
     * so a multi-role string is settled by test order. Either of the first two role labels returns
     * one rune. Otherwise the third, then the fourth, each return their own. Any other role, and a
     * null or empty hero id, returns the same default label.
     */
    public static String recommendedRune(BattleScreen battle, String heroId) {
        if (heroId != null && !heroId.isEmpty()) {
            String role = battle.getConfigOrDefault(heroId, "role", "");
            if (!role.contains("\u6cd5\u5e08") && !role.contains("\u8f85\u52a9")) {
                if (role.contains("\u5766\u514b")) return "\u5766\u514b\u5bbf\u547d";
                if (role.contains("\u5c04\u624b")) return "\u65e0\u53cc\u72e9\u730e";
                return "\u7269\u7406\u767e\u7a7f";
            }
            return "\u6cd5\u672f\u7075\u7a7f";
        }
        return "\u7269\u7406\u767e\u7a7f";
    }

    /**
     * Linear search over LANES. An unknown or null id gets a fixed label, since equals on the
     * table entry tolerates null.
     */
    public static String laneLabel(String laneId) {
        for (String[] lane : LANES) {
            if (lane[0].equals(laneId)) return lane[1];
        }
        return "\u4e2d\u8def";
    }

    /**
     * Same linear lookup over MODES, returning column 2, with a fixed subtitle for unknown ids.
     */
    public static String modeSubtitle(String modeId) {
        for (String[] mode : MODES) {
            if (mode[0].equals(modeId)) return mode[2];
        }
        return "\u7ecf\u5178\u5ce1\u8c37 \u00b7 \u540c\u6bb5\u4f4d\u6781\u901f\u5339\u914d";
    }

    /**
     * Returns column 1 of the matching MODES row; unknown ids give a fixed title.
     */
    public static String modeTitle(String modeId) {
        for (String[] mode : MODES) {
            if (mode[0].equals(modeId)) return mode[1];
        }
        return "\u4ed9\u8c37\u5339\u914d 5V5";
    }

    /**
     * Draws the queue bar at the top of the party room: mode name, an mm:ss timer, and a cancel
     * pill whose click goes to a ReadySignalRunnable handler built with code 0. client.queueState must be
     * non-null, and render only calls this when it is.
     */
    public static void drawMatchingBar(BattleScreen battle, LobbyClient client) {
        // Time is measured on the server clock, local time plus serverTimeOffset. Without a
        // "since" value the start defaults to now, so the timer reads 00:00.
        long since = client.queueState.getLong("since", System.currentTimeMillis() + client.serverTimeOffset);
        // Clamped at zero so a start time slightly ahead of the adjusted clock never shows as
        // negative. The division truncates to whole seconds.
        long elapsed = Math.max(0L, (System.currentTimeMillis() + client.serverTimeOffset - since) / 1000L);
        // Example: 125 elapsed seconds gives 125 / 60 = 2 and 125 % 60 = 5, shown as 02:05. Past
        // 99 minutes the minute field simply grows beyond two digits.
        String timeText = String.format("%02d:%02d", elapsed / 60L, elapsed % 60L);
        String modeName = modeTitle(client.queueState.getString("modeId", client.getMode()));
        // The bar is 408 wide and centred on the view; its shadow pill is 2 units larger on each
        // side.
        float x = (battle.screenWidth - 408f) * 0.5f;
        battle.drawLargeButton(x - 2f, 660f, 412f, 50f, ShopStyle.SHADOW);
        Color fill = ShopStyle.PANEL_FILL;
        Color accent = ShopStyle.TEXT_LIGHT;
        battle.drawLargeButton(x, 662f, 408f, 46f, fill);
        if (accent != null) battle.drawFrame(x, 662f, 408f, 46f, accent);
        float dotX = 24f + x;
        Color cyan = ShopStyle.CYAN;
        battle.drawDisc(dotX, 685f, 7.5f, cyan);
        Color white = Color.WHITE;
        battle.drawDisc(dotX, 685f, 3.8f, white);
        battle.drawScaledText(AppUtils.concatPair("\u6b63\u5728\u5339\u914d \u00b7 ", modeName), x + 42f, 694f, 0.38f, 206f, accent);
        battle.drawCenteredText(timeText, x + 278f, 694f, 0.42f, 64f, cyan);
        // The cancel pill sits 82 units in from the bar's right end: it spans x + 326 to x + 398,
        // leaving 10 units of padding.
        float cancelX = x + 408f - 82f;
        Color cancelFill = battle.isHovered(cancelX, 670f, 72f, 30f) ? ShopStyle.DANGER_HOVER : ShopStyle.DANGER_FILL;
        Color cancelStroke = ShopStyle.CORAL;
        battle.drawLargeButton(cancelX, 670f, 72f, 30f, cancelFill);
        if (cancelStroke != null) battle.drawFrame(cancelX, 670f, 72f, 30f, cancelStroke);
        battle.drawCenteredText("\u2715 \u53d6\u6d88", cancelX + 36f, 691f, 0.32f, 62f, white);
        battle.addClickArea(cancelX, 670f, 72f, 30f, new ReadySignalRunnable(client, 0));
    }

    /**
     * Draws the full-screen match-found modal after clearPending: mode name, countdown, both teams'
     * avatars, an accepted counter, and the confirm and decline controls. client.readyState must
     * be non-null. Confirm and decline register ReadySignalRunnable handlers with codes 1 and 2, and both appear
     * only until the local player has accepted.
     */
    public static void drawReadyCheck(BattleScreen battle, LobbyClient client) {
        battle.clearPending();
        com.badlogic.gdx.utils.JsonValue check = client.readyState;
        float width = battle.screenWidth;
        float bleed = battle.scrollY;
        float centerX = width * 0.5f;
        float usable = width - battle.getLeftInset() - battle.getRightInsetScale();
        battle.drawRegion(0f, -bleed, width, 720f + bleed * 2f, SCRIM);
        int seconds = client.remainingSeconds(check);
        int acceptedCount = check.getInt("accepted", 0);
        // total defaults to 10 and is raised to at least 2, so total / 2 below is at least 1.
        int total = Math.max(2, check.getInt("total", 10));
        boolean meAccepted = check.getBoolean("meAccepted", false);
        String modeName = modeTitle(check.getString("modeId", client.getMode()));
        Color gold = ShopStyle.TEXT_LIGHT;
        battle.drawCenteredText(modeName, centerX, 594f, 0.4f, 300f, gold);
        float bannerX = centerX - 138f;
        Color deep = DEEP_BG;
        battle.drawLargeButton(bannerX, 516f, 276f, 54f, deep);
        if (gold != null) battle.drawFrame(bannerX, 516f, 276f, 54f, gold);
        battle.drawCenteredText("\u5339\u914d\u6210\u529f", bannerX + 106f, 554f, 0.64f, 170f, gold);
        float timerX = bannerX + 276f - 44f;
        battle.drawShadow(timerX, 543f, 40f, 40f, ShopStyle.DIVIDER);
        battle.drawDisc(timerX, 543f, 27f, gold);
        battle.drawDisc(timerX, 543f, 23.5f, deep);
        battle.drawCenteredText(Integer.toString(seconds), timerX, 555f, 0.56f, 40f, gold);
        ArrayList<com.badlogic.gdx.utils.JsonValue> blue = new ArrayList<>();
        ArrayList<com.badlogic.gdx.utils.JsonValue> red = new ArrayList<>();
        com.badlogic.gdx.utils.JsonValue seats = check.get("seats");
        if (seats != null) {
            com.badlogic.gdx.utils.JsonValue seat = seats.child;
            while (seat != null) {
                // Side comes from "side", then "team", then blue; only the exact value "red" goes
                // to the right team.
                if ("red".equals(seat.getString("side", seat.getString("team", "blue")))) red.add(seat);
                else blue.add(seat);
                seat = seat.next;
            }
        }
        // Each side draws as many slots as the larger of its received seats and half the total.
        // With total 10 and only 3 blue seats received, blue still shows 5 avatars, 2 of them
        // placeholders.
        int perSide = Math.max(1, Math.max(blue.size(), Math.max(red.size(), total / 2)));
        // Half of the usable width less 32, capped so that the two team cards together never
        // exceed 1240 units.
        float halfWidth = Math.min(usable - 32f, 1240f) * 0.5f;
        float leftX = centerX - halfWidth;
        Color blueFill = CARD_LEFT_BG;
        // Each team card is 8 units wider than half. The blue card therefore ends at centerX + 8
        // and the red one starts at centerX - 8, so they overlap under the central VS disc.
        float cardWidth = halfWidth + 8f;
        battle.drawSmallButton(leftX, 334f, cardWidth, 128f, blueFill);
        battle.drawMediumButton(leftX, 334f, cardWidth, 128f, CARD_BLUE_STROKE);
        Color redFill = CARD_RIGHT_BG;
        float rightX = centerX - 8f;
        battle.drawSmallButton(rightX, 334f, cardWidth, 128f, redFill);
        battle.drawMediumButton(rightX, 334f, cardWidth, 128f, CARD_RED_STROKE);
        com.badlogic.gdx.graphics.Texture frame = battle.findRegion("avatar_frame_gold", ".png");
        // The avatar row leaves 78 units beside the central disc plus 18 of margin; halfWidth 600
        // gives rowWidth 504.
        float rowWidth = halfWidth - 78f - 18f;
        float gaps = perSide - 1;
        float count = perSide;
        // The raw size is what fits with 12-unit gaps: perSide 5 and rowWidth 504 give (504 - 48)
        // / 5 = 91.2, which is then passed to MathUtils.clamp with 48 and 70.
        float avatarSize = MathUtils.clamp((rowWidth - 12f * gaps) / count, 48f, 70f);
        // Leftover width is spread over the gaps, never below 6 per gap. A single avatar per side
        // needs no gap.
        float gap = perSide > 1 ? Math.max(6f, (rowWidth - count * avatarSize) / gaps) : 0f;
        for (int i = 0; i < perSide; i++) {
            drawReadyAvatar(battle, i < blue.size() ? blue.get(i) : null, AppUtils.scaleAndOffset(avatarSize, gap, i, leftX + 16f), avatarSize, true, frame);
        }
        // Red avatars start 80 units right of centre, mirroring the blue row that starts 16 units
        // inside the left card.
        float redStartX = centerX + 78f + 2f;
        for (int i = 0; i < perSide; i++) {
            drawReadyAvatar(battle, i < red.size() ? red.get(i) : null, AppUtils.scaleAndOffset(avatarSize, gap, i, redStartX), avatarSize, false, frame);
        }
        Color divider = ShopStyle.DIVIDER;
        battle.drawShadow(centerX, 398f, 90f, 90f, divider);
        battle.drawDisc(centerX, 398f, 72f, gold);
        battle.drawDisc(centerX, 398f, 68f, deep);
        // Minimap art is optional. When present it is dimmed with a translucent overlay, and the
        // VS text sits on top of it.
        com.badlogic.gdx.graphics.Texture map = battle.compactLayout ? battle.loadTexture2("minimap_rift") : battle.loadMobileTexture("rift_lane_map.jpg");
        if (map != null) {
            float mapX = centerX - 42.48f;
            battle.drawRegionFit(map, mapX, 355.52f, 84.96f, 84.96f, 0.5f);
            battle.drawRegion(mapX, 355.52f, 84.96f, 84.96f, Color.valueOf("051c2266"));
        }
        battle.drawCenteredText("VS", centerX, 424f, 0.62f, 68f, gold);
        float badgeX = centerX - 28f;
        battle.drawLargeButton(badgeX, 372f, 56f, 22f, deep);
        if (divider != null) battle.drawFrame(badgeX, 372f, 56f, 22f, divider);
        String progress = acceptedCount + "/" + total;
        Color white = Color.WHITE;
        battle.drawCenteredText(progress, centerX, 388f, 0.31f, 50f, white);
        // The status line repeats the counter and switches its wording once the local player has
        // accepted.
        String status = meAccepted
                ? acceptedCount + "/" + total
                + " \u5df2\u5c31\u7eea \u00b7 \u60a8\u5df2\u786e\u8ba4\uff0c\u7b49\u5f85\u5176\u4f59\u4ed9\u5c06\u2026"
                : acceptedCount + "/" + total
                + " \u5df2\u5c31\u7eea \u00b7 \u8bf7\u5c3d\u5feb\u70b9\u51fb\u786e\u8ba4\u8fdb\u5165\u9009\u5c06";
        float statusX = centerX - 184f;
        battle.drawLargeButton(statusX, 268f, 368f, 34f, deep);
        if (divider != null) battle.drawFrame(statusX, 268f, 368f, 34f, divider);
        battle.drawCenteredText(status, centerX, 291f, 0.35f, 348f, meAccepted ? ShopStyle.CYAN : white);
        // The button is at most 540 wide and otherwise leaves 60 units on each side of the usable
        // width.
        float buttonWidth = Math.min(540f, usable - 120f);
        float buttonX = centerX - 0.5f * buttonWidth;
        boolean hovered = !meAccepted && battle.isHovered(buttonX, 172f, buttonWidth, 72f);
        if (meAccepted) {
            Color fill = ShopStyle.SUCCESS_FILL;
            Color stroke = ShopStyle.LIME;
            battle.drawSmallButton(buttonX, 172f, buttonWidth, 72f, fill);
            if (stroke != null) battle.drawMediumButton(buttonX, 172f, buttonWidth, 72f, stroke);
            battle.drawCenteredText("\u2713 \u5df2\u786e\u8ba4\u5e94\u6218", centerX, 220f, 0.62f, buttonWidth - 36f, white);
        }
        else {
            Color ring = ShopStyle.RING_DARK;
            battle.drawDisc(buttonX + 4f, 208f, 33.84f, ring);
            battle.drawDisc(buttonX + buttonWidth - 4f, 208f, 33.84f, ring);
            ShopStyle.drawPrimaryButton(battle, buttonX, 172f, buttonWidth, 72f, hovered);
            battle.drawCenteredText("\u2726 \u786e\u8ba4", centerX, 221f, 0.64f, buttonWidth - 40f, ShopStyle.BUTTON_TEXT);
            // The click area reaches 18 units past each end of the button, covering part of the
            // decorative end dots.
            battle.addClickArea(buttonX - 18f, 172f, buttonWidth + 36f, 72f, new ReadySignalRunnable(client, 1));
        }
        if (!meAccepted) {
            float declineX = centerX - 100f;
            battle.drawCenteredText("\u6682\u4e0d\u8fdb\u5165\uff08\u62d2\u7edd\uff09", centerX, 139f, 0.38f, 200f,
                    battle.isHovered(declineX, 114f, 200f, 36f) ? ShopStyle.CORAL : ShopStyle.MUTED_TEXT);
            battle.addClickArea(declineX, 114f, 200f, 36f, new ReadySignalRunnable(client, 2));
        }
    }

    /**
     * Linear search over SPELLS; an unknown id, including null, gets a fixed label.
     */
    public static String spellLabel(String spellId) {
        for (String[] spell : SPELLS) {
            if (spell[0].equals(spellId)) return spell[1];
        }
        return "\u95ea\u73b0";
    }

    /**
     * Reads element `index` of `array` through get and asString(). It returns `fallback` when the array is
     * null, when the index is outside [0, array.size), when the element is null or isNull() holds, or when
     * the value is null or empty. Example: stringAt(lanes, 1, "") on a one-element list returns
     * "".
     */
    public static String stringAt(com.badlogic.gdx.utils.JsonValue array, int index, String fallback) {
        if (array != null && index >= 0 && index < array.size) {
            com.badlogic.gdx.utils.JsonValue item = array.get(index);
            if (item != null && !item.isNull()) {
                String value = item.asString();
                if (value != null && !value.isEmpty()) fallback = value;
            }
        }
        return fallback;
    }

    /**
     * Starts background requests for the public squad list and, while the guild tab is showing,
     * for guild data. render calls it on every party-room frame, so it is throttled by time, mode
     * and in-flight flags. Each request gets a one-element array shared by the task passed to
     * battle.sendSeatCommand and the PartyStateRunnable completion object built with this instance; the result travels
     * through that array. Nothing happens while the player is not logged in.
     */
    public final void refreshSocialData(BattleScreen battle, LobbyClient client) {
        if (!battle.loggedIn) return;
        long now = System.currentTimeMillis();
        String modeId = client.getMode();
        // A clubs request starts when no list exists yet, the mode has changed, or more than 30
        // seconds have passed, but not while one is already in flight. The fields are updated
        // before scheduling, so the next frame does not start a duplicate.
        if (!requestInFlight && (clubs == null || !modeId.equals(lastRequestMode) || now - lastRequestTime > 30000L)) {
            requestInFlight = true;
            lastRequestMode = modeId;
            lastRequestTime = now;
            com.badlogic.gdx.utils.JsonValue[] result = new com.badlogic.gdx.utils.JsonValue[1];
            battle.sendSeatCommand(new ServerRequest(result, battle, modeId, 2), new PartyStateRunnable(this, result, 0));
        }
        // Guild data is fetched only while tab 1 is showing, when none is loaded yet or more than
        // 45 seconds have passed, and not while a guild request is in flight.
        if (tabIndex == 1 && !guildRequestInFlight && (guildInfo == null || now - lastGuildRequestTime > 45000L)) {
            guildRequestInFlight = true;
            lastGuildRequestTime = now;
            com.badlogic.gdx.utils.JsonValue[] result = new com.badlogic.gdx.utils.JsonValue[1];
            battle.sendSeatCommand(new PresenceTask(result, battle), new PartyStateRunnable(this, result, 1));
        }
    }

    /**
     * Per-frame entry point. For a BattleScreen whose client holds a draft, it draws the draft
     * screen and returns. With only a party, it resets the draft overlays, refreshes social data,
     * draws the party room, then puts the ready check or else the matching bar on top. With
     * neither, it draws a connecting box whose cancel button gets a MenuAction2 handler with code 24.
     */
    public final void render(Palette screen, LobbyClient client) {
        if (screen instanceof BattleScreen) {
            BattleScreen battle = (BattleScreen) screen;
            float width = battle.screenWidth;
            float bleed = battle.scrollY;
            if (client != null && (client.partyState != null || client.draftState != null)) {
                if (client.draftState != null) {
                    drawBackground(battle, true);
                    com.badlogic.gdx.utils.JsonValue draft = client.draftState;
                    float insetLeft = battle.getLeftInset();
                    float insetRight = battle.getRightInsetScale();
                    float usable = width - insetLeft - insetRight;
                    // A draft without "kind" counts as blind pick, and one without "phase" as the
                    // pick phase. "swap" shares the final phase's header text and ready button.
                    String kind = draft.getString("kind", "blind");
                    String phase = draft.getString("phase", "pick");
                    boolean banPhase = "ban".equals(phase);
                    boolean intentPhase = "intent".equals(phase);
                    boolean finalPhase = "final".equals(phase) || "swap".equals(phase);
                    boolean blindPick = "blind".equals(kind);
                    // mySeat defaults to 0; an index outside the seats bound leaves me null.
                    int mySeat = draft.getInt("mySeat", 0);
                    int seconds = client.remainingSeconds(draft);
                    com.badlogic.gdx.utils.JsonValue seats = draft.get("seats");
                    com.badlogic.gdx.utils.JsonValue me;
                    if (seats != null && mySeat >= 0 && mySeat < seats.size) me = seats.get(mySeat);
                    else me = null;
                    // Without a seat of our own, the side defaults to blue, nothing counts as
                    // locked or ready, and myTurn is true.
                    String mySide = me != null ? me.getString("side", me.getString("team", "blue")) : "blue";
                    boolean myLocked = me != null && me.getBoolean("locked", false);
                    boolean myReady = me != null && me.getBoolean("ready", false);
                    // The seat's "acting" flag decides the turn; when it is absent, an unlocked
                    // seat counts as acting.
                    boolean myTurn = me == null || me.getBoolean("acting", !myLocked);
                    if (me != null) {
                        com.badlogic.gdx.utils.JsonValue spells = me.get("spells");
                        // Spells are taken from the server only when the list has at least two
                        // entries, and each slot only when its entry is non-empty, so a partial
                        // list keeps the local choice.
                        if (spells != null && spells.size >= 2) {
                            String first = stringAt(spells, 0, "");
                            String second = stringAt(spells, 1, "");
                            if (!first.isEmpty()) spell1 = first;
                            if (!second.isEmpty()) spell2 = second;
                        }
                        String myHero = me.getString("heroId", "");
                        // A local selection is kept once made; the server's pick only fills an
                        // empty selection.
                        if (this.selectedHeroId.isEmpty() && !myHero.isEmpty()) this.selectedHeroId = myHero;
                    }
                    HashSet<String> banned = new HashSet<>();
                    collectBans(draft.get("bans"), banned);
                    HashSet<String> allyPicks = new HashSet<>();
                    HashSet<String> enemyPicks = new HashSet<>();
                    ArrayList<com.badlogic.gdx.utils.JsonValue> blueSeats = new ArrayList<>();
                    ArrayList<com.badlogic.gdx.utils.JsonValue> redSeats = new ArrayList<>();
                    ArrayList<Integer> blueIndices = new ArrayList<>();
                    ArrayList<Integer> redIndices = new ArrayList<>();
                    if (seats != null) {
                        for (int i = 0; i < seats.size; i++) {
                            com.badlogic.gdx.utils.JsonValue seat = seats.get(i);
                            // Side comes from "side", then "team", then blue. Seat order is kept
                            // in both lists, and each seat's original index is stored alongside it
                            // for drawSeatCard and the mySeat comparison.
                            String side = seat.getString("side", seat.getString("team", "blue"));
                            if ("red".equals(side)) {
                                redSeats.add(seat);
                                redIndices.add(i);
                            }
                            else {
                                blueSeats.add(seat);
                                blueIndices.add(i);
                            }
                            String hero = seat.getString("heroId", "");
                            if (!hero.isEmpty()) {
                                if (side.equals(mySide)) {
                                    // The local seat's own hero is left out of allyPicks, so it
                                    // stays selectable and is drawn as selected rather than marked
                                    // as an ally pick.
                                    if (i != mySeat) allyPicks.add(hero);
                                }
                                else enemyPicks.add(hero);
                            }
                        }
                    }
                    // The header band starts at y 666 and runs up through the top bleed.
                    float headerHeight = bleed + 54f;
                    battle.drawRegion(0f, 666f, width, headerHeight, DEEP_BG);
                    battle.drawRegion(0f, 666f, width, 1.5f, ShopStyle.DIVIDER);
                    String phaseName;
                    if (banPhase) phaseName = "\u7981\u7528\u9636\u6bb5";
                    else if (intentPhase) phaseName = "\u9884\u9009\u610f\u5411";
                    else if (finalPhase) phaseName = "\u9635\u5bb9\u786e\u8ba4";
                    else if ("lanes".equals(phase)) phaseName = "\u5206\u8def\u5206\u914d";
                    else if (blindPick) phaseName = "\u81ea\u7531\u9009\u5c06";
                    else phaseName = "\u6392\u4f4d\u9009\u5c06";
                    // The hint follows the same phase order as the name. In the plain pick phases
                    // it changes once the local seat is locked.
                    String phaseHint = banPhase ? "\u8bf7\u9009\u62e9\u9700\u8981\u7981\u7528\u7684\u82f1\u96c4"
                            : intentPhase ? "\u9884\u9009\u610f\u5411\u82f1\u96c4\uff08\u961f\u53cb\u53ef\u89c1\uff09"
                            : finalPhase ? "\u8c03\u6574\u4ed9\u672f\u5e76\u786e\u8ba4\u5c31\u7eea"
                            : myLocked ? "\u5df2\u9501\u5b9a\u82f1\u96c4 \u00b7 \u7b49\u5f85\u5f00\u5c40"
                            : "\u8bf7\u9009\u62e9\u82f1\u96c4";
                    float tagX = insetLeft + 14f;
                    Color tagFill = SECONDARY_BG;
                    Color cyan = ShopStyle.CYAN;
                    battle.drawSmallButton(tagX, 677f, 92f, 32f, tagFill);
                    if (cyan != null) battle.drawMediumButton(tagX, 677f, 92f, 32f, cyan);
                    battle.drawCenteredText(phaseName, insetLeft + 60f, 699f, 0.35f, 84f, cyan);
                    String title = AppUtils.concatTriple(phaseName, "  \u00b7  ", phaseHint);
                    float titleWidth = battle.measureText(title, 0.48f);
                    float halfScreen = width * 0.5f;
                    battle.drawCenteredText(title, halfScreen - 24f, 702f, 0.48f, Math.min(540f, usable - 360f), ShopStyle.TEXT_LIGHT);
                    // The countdown is placed at halfScreen + titleWidth / 2 + 16, just past the
                    // title's measured width, and turns CORAL at 5 seconds or fewer.
                    battle.drawCenteredText(Integer.toString(seconds), titleWidth * 0.5f + halfScreen + 16f, 705f, 0.64f, 64f, seconds <= 5 ? ShopStyle.CORAL : cyan);
                    if (!banned.isEmpty()) {
                        float banLabelX = insetLeft + 116f;
                        battle.drawScaledText("\u7981:", banLabelX, 699f, 0.31f, 24f, ShopStyle.CORAL);
                        float banX = banLabelX + 24f;
                        int shown = 0;
                        // At most six banned heroes fit into the header.
                        for (String banId : banned) {
                            if (shown >= 6) break;
                            com.badlogic.gdx.graphics.Texture banTex = battle.loadCardTexture(banId);
                            if (banTex != null) battle.drawRegionFit(banTex, banX, 677f, 30f, 30f, 0.08f);
                            // The red tint and border are drawn even when no card texture loaded,
                            // so a ban without art still shows as a marked square.
                            battle.drawRegion(banX, 677f, 30f, 30f, Color.valueOf("7c181878"));
                            battle.drawMediumButton(banX, 677f, 30f, 30f, ShopStyle.CORAL);
                            // Each ban takes 30 units plus a 4-unit gap, so six bans span 6 × 34 -
                            // 4 = 200 units.
                            banX += 34f;
                            shown++;
                        }
                    }
                    float rightEdge = width - insetRight;
                    float closeX = rightEdge - 50f;
                    boolean closeHovered = battle.isHovered(closeX, 676f, 38f, 34f);
                    Color buttonFill = BUTTON_BG;
                    Color closeFill = closeHovered ? ShopStyle.DANGER_FILL : buttonFill;
                    Color buttonStroke = BUTTON_STROKE;
                    Color closeStroke = closeHovered ? ShopStyle.CORAL : buttonStroke;
                    battle.drawSmallButton(closeX, 676f, 38f, 34f, closeFill);
                    if (closeStroke != null) battle.drawMediumButton(closeX, 676f, 38f, 34f, closeStroke);
                    Color white = Color.WHITE;
                    battle.drawCenteredText("\u2715", closeX + 19f, 699f, 0.42f, 30f, white);
                    // The close button's handler is a MenuAction2 built with code 26 and the screen.
                    battle.addClickArea(closeX, 676f, 38f, 34f, new MenuAction2(26, battle));
                    // The skill info toggle sits 84 units left of the close button, and its click
                    // goes to a ToggleStateTask handler with code 4.
                    float skillX = closeX - 84f;
                    boolean skillHovered = battle.isHovered(skillX, 676f, 76f, 34f);
                    Color skillFill = this.spellPanelOpen ? ShopStyle.SELECTED_FILL
                            : skillHovered ? ShopStyle.HOVER : buttonFill;
                    Color skillStroke = this.spellPanelOpen ? ShopStyle.TEXT_LIGHT : buttonStroke;
                    battle.drawSmallButton(skillX, 676f, 76f, 34f, skillFill);
                    if (skillStroke != null) battle.drawMediumButton(skillX, 676f, 76f, 34f, skillStroke);
                    battle.drawCenteredText("\u6280\u80fd", skillX + 38f, 699f, 0.36f, 66f, this.spellPanelOpen ? ShopStyle.TEXT_LIGHT : white);
                    battle.addClickArea(skillX, 676f, 76f, 34f, new ToggleStateTask(this, 4));
                    // Seat cards take 17.8% of the usable width, passed to MathUtils.clamp with 174 and 242;
                    // a usable width of 1200 gives 213.6 before that call.
                    float cardWidth = MathUtils.clamp(0.178f * usable, 174f, 242f);
                    float blueX = insetLeft + 10f;
                    float redX = rightEdge - 10f - cardWidth;
                    // Rows never drop below 5. With at most five seats per side, cardHeight is
                    // min(104, (630 - 40) / 5) = min(104, 118) = 104. More seats on a side shrink
                    // every card.
                    int rows = Math.max(1, Math.max(blueSeats.size(), Math.max(redSeats.size(), 5)));
                    float cardHeight = Math.min(104f, (630f - (rows - 1) * 10f) / rows);
                    com.badlogic.gdx.graphics.Texture frame = battle.findRegion("avatar_frame_gold", ".png");
                    // At most five cards per side are drawn. Seats beyond the fifth still count
                    // toward rows, and so toward card height, but are not shown.
                    for (int i = 0; i < blueSeats.size() && i < 5; i++) {
                        // For each card, `left` receives whether this seat is the local one, and
                        // rightAnchored is true for blue. Cards stack downward from y 648 with
                        // 10-unit gaps.
                        drawSeatCard(battle, client, blueSeats.get(i), blueIndices.get(i),
                                blueIndices.get(i) == mySeat, true, blueX,
                                648f - cardHeight - (cardHeight + 10f) * i, cardWidth, cardHeight, frame);
                    }
                    for (int i = 0; i < redSeats.size() && i < 5; i++) {
                        drawSeatCard(battle, client, redSeats.get(i), redIndices.get(i),
                                redIndices.get(i) == mySeat, false, redX,
                                648f - cardHeight - (cardHeight + 10f) * i, cardWidth, cardHeight, frame);
                    }
                    // The hero grid fills the space between the two card columns with 14-unit
                    // margins, and is at least 360 wide even when that reaches into a card column.
                    float gridX = blueX + cardWidth + 14f;
                    float gridWidth = Math.max(360f, redX - 14f - gridX);
                    // Seven role tabs share the grid width less 104 units, capped at 62 each; a
                    // 600-wide grid gives min(62, 496 / 7) = 62.
                    float tabWidth = Math.min(62f, (gridWidth - 104f) / 7);
                    for (int i = 0; i < 7; i++) {
                        float tabX = AppUtils.scaleAndOffset(tabWidth, 2f, i, gridX);
                        boolean active = this.roleFilter == i;
                        boolean tabHovered = battle.isHovered(tabX, 618f, tabWidth, 32f);
                        String role = ROLES[i];
                        battle.drawCenteredText(role, tabWidth * 0.5f + tabX, 641f, 0.36f, tabWidth - 4f, active ? ShopStyle.TEXT_LIGHT : tabHovered ? Color.WHITE : Palette.MINT);
                        if (active) battle.drawRegion(tabX + 6f, 620f, tabWidth - 12f, 2.5f, ShopStyle.TEXT_LIGHT);
                        // Each tab registers a FieldSetTask handler with its own index and code 1.
                        battle.addClickArea(tabX, 618f, tabWidth, 32f, new FieldSetTask(this, i, 1));
                    }
                    float gridRight = gridX + gridWidth;
                    float filterX = gridRight - 86f;
                    boolean filterHovered = battle.isHovered(filterX, 621f, 86f, 26f);
                    Color filterFill = this.showAvailableOnly ? ShopStyle.SELECTED_FILL
                            : filterHovered ? ShopStyle.HOVER : buttonFill;
                    Color filterStroke = this.showAvailableOnly ? ShopStyle.CYAN : buttonStroke;
                    battle.drawSmallButton(filterX, 621f, 86f, 26f, filterFill);
                    if (filterStroke != null) battle.drawMediumButton(filterX, 621f, 86f, 26f, filterStroke);
                    battle.drawCenteredText("\u4ec5\u770b\u53ef\u7528", filterX + 43f, 639f, 0.3f, 78f, this.showAvailableOnly ? ShopStyle.TEXT_LIGHT : Color.WHITE);
                    battle.addClickArea(filterX, 621f, 86f, 26f, new ToggleStateTask(this, 5));
                    battle.drawRegion(gridX, 618f, gridWidth, 1f, BORDER);
                    ArrayList<String> visible = new ArrayList<>();
                    ArrayList<String> allHeroes = battle.heroIds;
                    for (String hero : allHeroes) {
                        // Role filtering is a substring test on the hero's "role" attribute, so a
                        // hero whose role text names several roles appears under each of them.
                        if (this.roleFilter != 0 && !battle.getConfigOrDefault(hero, "role", "").contains(ROLES[this.roleFilter])) {
                            continue;
                        }
                        // Enemy picks count as taken only when the draft kind is not blind.
                        boolean taken = banned.contains(hero) || allyPicks.contains(hero) || (!blindPick && enemyPicks.contains(hero));
                        if (!this.showAvailableOnly || !taken) visible.add(hero);
                    }
                    // When the role filter leaves nothing and the available-only toggle is off,
                    // the whole roster is shown instead of an empty grid. With the toggle on, an
                    // empty grid stays empty.
                    if (visible.isEmpty() && !this.showAvailableOnly) visible.addAll(allHeroes);
                    // Grids at least 580 wide get seven columns, narrower ones five. A 600-wide
                    // grid gives 7 columns and tiles of min(116, (600 - 48) / 7) ≈ 78.9.
                    int columns = gridWidth >= 580f ? 7 : 5;
                    float tileSize = Math.min(116f, (gridWidth - (columns - 1) * 8f) / columns);
                    for (int i = 0; i < visible.size(); i++) {
                        String hero = visible.get(i);
                        int column = i % columns;
                        int row = i / columns;
                        float step = tileSize + 8f;
                        float tileX = column * step + gridX;
                        float tileY = 606f - tileSize - row * step;
                        // Tiles stop once a row would start below y 104, above the footer. With
                        // 78.9-unit tiles (step 86.9), rows start at about 527, 440, 353, 267 and
                        // 180; the sixth, at 93, ends the loop, so at most 35 heroes show.
                        if (tileY < 104f) break;
                        boolean selected = hero.equals(this.selectedHeroId);
                        boolean isBanned = banned.contains(hero);
                        boolean isAllyPick = allyPicks.contains(hero);
                        boolean isEnemyPick = !blindPick && enemyPicks.contains(hero);
                        // During bans only banned heroes are blocked; otherwise picked heroes are too.
                        boolean unavailable = isBanned || (!banPhase && (isAllyPick || isEnemyPick));
                        // Unavailable tiles ignore hover and get no click area, so they cannot be
                        // selected from the grid.
                        boolean tileHovered = !unavailable && battle.isHovered(tileX, tileY, tileSize, tileSize);
                        com.badlogic.gdx.graphics.Texture cardTex = battle.loadCardTexture(hero);
                        if (cardTex != null) {
                            float inner = tileSize - 2f;
                            battle.drawRegionFit(cardTex, tileX + 1f, tileY + 1f, inner, inner, 0.08f);
                        }
                        else battle.drawHeroIcon(hero, tileX + 1f, tileY + 1f, tileSize - 2f);
                        float innerX = tileX + 1f;
                        float innerY = tileY + 1f;
                        float innerSize = tileSize - 2f;
                        battle.drawIcon(innerX, innerY, innerSize, tileSize * 0.48f, 0.9f, true);
                        if (unavailable) {
                            battle.drawRegion(innerX, innerY, innerSize, innerSize, SHADOW);
                            // Badge text priority: banned, then ally pick, then enemy pick.
                            String badge = isBanned ? "\u5df2\u7981" : isAllyPick ? "\u53cb\u9009" : "\u654c\u9009";
                            float half = tileSize * 0.5f;
                            float badgeCenterX = tileX + half;
                            float badgeX = badgeCenterX - 24f;
                            float badgeCenterY = tileY + half;
                            float badgeY = badgeCenterY - 8f;
                            Color badgeFill = isBanned ? ShopStyle.DANGER_FILL : DEEP_BG;
                            Color badgeStroke = isBanned ? ShopStyle.CORAL : ShopStyle.DISABLED;
                            battle.drawSmallButton(badgeX, badgeY, 48f, 22f, badgeFill);
                            if (badgeStroke != null) battle.drawMediumButton(badgeX, badgeY, 48f, 22f, badgeStroke);
                            battle.drawCenteredText(badge, badgeCenterX, badgeCenterY + 9f, 0.29f, 42f, Color.WHITE);
                        }
                        if (selected) {
                            float outline = tileSize + 3f;
                            battle.drawBorder(tileX - 1.5f, tileY - 1.5f, outline, outline, 2.5f, HIGHLIGHT);
                            battle.drawRegion(tileX + 4f, tileY + tileSize - 2.5f, tileSize - 8f, 2.5f, Color.WHITE);
                        }
                        else {
                            battle.drawMediumButton(tileX, tileY, tileSize, tileSize, tileHovered ? ShopStyle.TEXT_LIGHT : ShopStyle.DIVIDER);
                        }
                        battle.drawCenteredText(battle.localizeKey(hero), tileSize * 0.5f + tileX, tileY + 20f, 0.33f, tileSize - 8f,
                                unavailable ? ShopStyle.DISABLED : selected ? ShopStyle.TEXT_LIGHT : Color.WHITE);
                        if (!unavailable) {
                            battle.localizeKey(hero);
                            // The PartyDraftTask handler captures the hero id, the client, and the phase and
                            // lock flags as they are in this frame.
                            battle.addClickArea(tileX, tileY, tileSize, tileSize, new PartyDraftTask(this, hero, intentPhase, blindPick, myLocked, banPhase, client));
                        }
                    }
                    // The draft notice line sits just above the footer panel, at y 108.
                    if (!client.draftChat.isEmpty()) {
                        battle.drawScaledText(AppUtils.concatPair("\u3010\u9009\u5c06\u3011", client.draftChat), gridX + 6f, 108f, 0.31f, gridWidth - 12f, ShopStyle.CYAN);
                    }
                    Color panelFill = DEEP_BG;
                    Color divider = ShopStyle.DIVIDER;
                    battle.drawSmallButton(gridX, 16f, gridWidth, 74f, panelFill);
                    if (divider != null) battle.drawMediumButton(gridX, 16f, gridWidth, 74f, divider);
                    // The rune box is at most 138 wide, or 21% of the grid when that is narrower.
                    float runeWidth = Math.min(138f, 0.21f * gridWidth);
                    float runeX = gridX + 10f;
                    Color deepTeal = ShopStyle.DEEP_TEAL;
                    battle.drawSmallButton(runeX, 29f, runeWidth, 48f, deepTeal);
                    if (divider != null) battle.drawMediumButton(runeX, 29f, runeWidth, 48f, divider);
                    float runeIconX = runeX + 22f;
                    battle.drawRing(runeIconX, 53f, 16f, ShopStyle.RING_DARK);
                    battle.drawRing(runeIconX, 53f, 14f, panelFill);
                    Color gold = ShopStyle.TEXT_LIGHT;
                    // "150" is a fixed label inside the rune ring; it is not read from hero data.
                    battle.drawCenteredText("150", runeIconX, 59f, 0.29f, 26f, gold);
                    // recommendedRune receives selectedHeroId directly, so an empty selection
                    // shows its default label.
                    String rune = recommendedRune(battle, this.selectedHeroId);
                    battle.drawScaledText(rune, runeX + 44f, 61f, 0.33f, runeWidth - 50f, white);
                    float spellX = runeX + runeWidth + 10f;
                    // The two slots sit 56 units apart. ToggleStateTask codes 6 and 7 belong to slot 0 and slot
                    // 1, and each slot is drawn as selected while spellSlot matches it.
                    drawSpellSlot(battle, spellX, spell1, this.spellSlot == 0, new ToggleStateTask(this, 6));
                    drawSpellSlot(battle, spellX + 56f, spell2, this.spellSlot == 1, new ToggleStateTask(this, 7));
                    float chatWidth = Math.min(106f, 0.16f * gridWidth);
                    float chatX = gridRight - chatWidth - 10f;
                    boolean chatHovered = battle.isHovered(chatX, 32f, chatWidth, 42f);
                    Color chatFill = this.quickChatOpen ? ShopStyle.SELECTED_FILL
                            : chatHovered ? ShopStyle.HOVER : buttonFill;
                    Color chatStroke = this.quickChatOpen ? gold : buttonStroke;
                    battle.drawSmallButton(chatX, 32f, chatWidth, 42f, chatFill);
                    if (chatStroke != null) battle.drawMediumButton(chatX, 32f, chatWidth, 42f, chatStroke);
                    battle.drawCenteredText("\u5feb\u6377\u4ea4\u6d41", chatWidth * 0.5f + chatX, 59f, 0.33f, chatWidth - 10f, white);
                    battle.addClickArea(chatX, 32f, chatWidth, 42f, new ToggleStateTask(this, 8));
                    // The lock button area starts 116 units after the first spell slot, past both
                    // 48-wide slots, and ends 12 units before the chat button.
                    float lockAreaX = spellX + 116f;
                    float lockAreaWidth = chatX - 12f - lockAreaX;
                    // The width stays between 120 and 220, then AppUtils.scaleAndOffsetDiff places the button within
                    // the area with factor 0.5.
                    float lockWidth = Math.min(220f, Math.max(120f, lockAreaWidth));
                    float lockX = AppUtils.scaleAndOffsetDiff(lockAreaWidth, lockWidth, 0.5f, lockAreaX);
                    // In the final or swap phase the button stays enabled until the player is
                    // ready. In every other phase it needs a selected hero, the player's turn and
                    // an unlocked seat.
                    boolean lockEnabled = finalPhase ? !myReady : !this.selectedHeroId.isEmpty() && myTurn && !myLocked;
                    String heroSuffix = this.selectedHeroId.isEmpty() ? "" : AppUtils.concatPair(" ", battle.localizeKey(this.selectedHeroId));
                    String lockLabel;
                    // Label priority: the final phase first, then a locked seat outside bans, then
                    // the ban phase, the intent phase, and finally a lock label with or without
                    // the hero name.
                    if (finalPhase) lockLabel = myReady ? "\u5df2\u5c31\u7eea" : "\u51c6\u5907\u5c31\u7eea";
                    else if (myLocked && !banPhase) lockLabel = AppUtils.concatPair("\u5df2\u9501\u5b9a", heroSuffix);
                    else if (banPhase) lockLabel = this.selectedHeroId.isEmpty() ? "\u9009\u62e9\u7981\u7528" : AppUtils.concatPair("\u7981\u7528", heroSuffix);
                    else if (intentPhase) lockLabel = "\u786e\u8ba4\u610f\u5411";
                    else if (this.selectedHeroId.isEmpty()) lockLabel = "\u9501\u5b9a\u51fa\u6218";
                    else lockLabel = AppUtils.concatPair("\u9501\u5b9a", heroSuffix);
                    boolean lockHovered = lockEnabled && battle.isHovered(lockX, 27f, lockWidth, 52f);
                    if (lockEnabled) {
                        ShopStyle.drawPrimaryButton(battle, lockX, 27f, lockWidth, 52f, lockHovered);
                        battle.drawCenteredText(lockLabel, lockWidth * 0.5f + lockX, 62f, 0.44f, lockWidth - 16f, ShopStyle.BUTTON_TEXT);
                    }
                    else {
                        Color disabled = ShopStyle.DISABLED;
                        battle.drawSmallButton(lockX, 27f, lockWidth, 52f, deepTeal);
                        if (disabled != null) battle.drawMediumButton(lockX, 27f, lockWidth, 52f, disabled);
                        battle.drawCenteredText(lockLabel, lockWidth * 0.5f + lockX, 62f, 0.42f, lockWidth - 16f, Palette.MINT);
                    }
                    // The click area is registered even when the button is drawn disabled. The DraftPickTask
                    // handler receives finalPhase, myReady, myTurn, banPhase, intentPhase and
                    // myLocked along with the client and screen.
                    battle.addClickArea(lockX, 27f, lockWidth, 52f, new DraftPickTask(this, finalPhase, myReady, client, battle, myTurn, banPhase, intentPhase, myLocked));
                    // Only one overlay shows per frame. An open spell picker returns first, then
                    // quick chat, then the skill panel, so a later overlay stays hidden while an
                    // earlier one is open.
                    if (this.spellSlot >= 0) {
                        float panelWidth = Math.min(460f, gridWidth);
                        float panelX = MathUtils.clamp(spellX, gridX, gridRight - panelWidth);
                        battle.drawSmallButton(panelX, 98f, panelWidth, 152f, ShopStyle.PANEL_FILL);
                        if (gold != null) battle.drawMediumButton(panelX, 98f, panelWidth, 152f, gold);
                        battle.drawScaledText(AppUtils.concatTriple("\u66f4\u6362\u4ed9\u672f\u6280\u80fd\uff08",
                                this.spellSlot == 0 ? "\u6280\u80fd\u4f4d 1" : "\u6280\u80fd\u4f4d 2", "\uff09"), panelX + 14f,
                                236f, 0.34f, panelWidth - 56f, gold);
                        ShopStyle.drawCloseButton(battle, panelX + panelWidth - 20f, 230f, 12f, new ToggleStateTask(this, 9));
                        // Five columns with 6-unit gaps and 12 units of padding on each side; a
                        // 460-wide panel gives (460 - 24 - 24) / 5 = 82.4.
                        float optionWidth = (panelWidth - 24f - 4 * 6f) / 5;
                        for (int i = 0; i < 9; i++) {
                            String[] spell = SPELLS[i];
                            String spellId = spell[0];
                            String spellName = spell[1];
                            float optionX = AppUtils.scaleAndOffset(optionWidth, 6f, i % 5, panelX + 12f);
                            // i / 5 is integer division, so spells 0–4 sit in the row at y 166 and
                            // spells 5–8 in the row at 114.
                            float optionY = 166f - i / 5 * 52f;
                            // The highlighted option is the spell stored in whichever slot the
                            // picker is editing.
                            boolean current = spellId.equals(this.spellSlot == 0 ? spell1 : spell2);
                            Color optionFill = current ? ShopStyle.SELECTED_FILL : ShopStyle.DEEP_TEAL;
                            Color optionStroke = current ? ShopStyle.TEXT_LIGHT : ShopStyle.DIVIDER;
                            battle.drawSmallButton(optionX, optionY, optionWidth, 46f, optionFill);
                            if (optionStroke != null) battle.drawMediumButton(optionX, optionY, optionWidth, 46f, optionStroke);
                            battle.drawMapIcon(spellId, optionX + 6f, optionY + 9f, 28f, true);
                            battle.drawScaledText(spellName, optionX + 38f, optionY + 29f, 0.31f, optionWidth - 42f, current ? ShopStyle.TEXT_LIGHT : Color.WHITE);
                            // Each option registers a DeferredTask handler with its spell id, the client
                            // and the screen.
                            battle.addClickArea(optionX, optionY, optionWidth, 46f, new DeferredTask(this, spellId, client, battle));
                        }
                        return;
                    }
                    if (this.quickChatOpen) {
                        float panelWidth = Math.min(340f, gridWidth);
                        // Six phrase rows of 36 units plus 62 for the title and the custom-input
                        // button give 278; the panel starts at y 98, so its top is at 376.
                        float panelHeight = 6 * 36f + 62f;
                        float panelX = gridRight - panelWidth;
                        Color fill = ShopStyle.PANEL_FILL;
                        Color stroke = ShopStyle.CYAN;
                        battle.drawSmallButton(panelX, 98f, panelWidth, panelHeight, fill);
                        if (stroke != null) battle.drawMediumButton(panelX, 98f, panelWidth, panelHeight, stroke);
                        float panelTop = 98f + panelHeight;
                        battle.drawScaledText("\u5feb\u6377\u6218\u672f\u4ea4\u6d41", panelX + 14f, panelTop - 14f, 0.35f, panelWidth - 56f, gold);
                        ShopStyle.drawCloseButton(battle, panelX + panelWidth - 20f, panelTop - 20f, 12f, new ToggleStateTask(this, 2));
                        for (int i = 0; i < 6; i++) {
                            String phrase = SHARE_PHRASES[i];
                            // Rows run downward from 72 below the panel top: with a top of 376,
                            // the first row is at 304 and each later row is 36 lower.
                            float rowY = panelTop - 72f - i * 36f;
                            float rowX = panelX + 10f;
                            float rowWidth = panelWidth - 20f;
                            ShopStyle.drawPanel(battle, rowX, rowY, rowWidth, 32f, battle.isHovered(rowX, rowY, rowWidth, 32f) ? ShopStyle.HOVER : ShopStyle.DEEP_TEAL, BORDER);
                            battle.drawScaledText(phrase, panelX + 18f, rowY + 22f, 0.32f, panelWidth - 36f, Color.WHITE);
                            // Each phrase goes to a PartyModeTask handler with code 1; the party room's mode
                            // menu uses PartyModeTask with code 0.
                            battle.addClickArea(rowX, rowY, rowWidth, 32f, new PartyModeTask(this, client, phrase, 1));
                        }
                        // The custom input button gets a TeamSwitchTask handler with code 1.
                        ShopStyle.drawTextButton(battle, panelX + 10f, 108f, panelWidth - 20f, 30f,
                                "\u81ea\u5b9a\u4e49\u8f93\u5165\u53d1\u8a00\u2026", true, new TeamSwitchTask(1, battle, this, client));
                        return;
                    }
                    if (this.spellPanelOpen) {
                        // Without a selection, the panel describes battle.heroId.
                        String heroId = this.selectedHeroId.isEmpty() ? battle.heroId : this.selectedHeroId;
                        com.badlogic.gdx.utils.JsonValue heroData = battle.bodyFont;
                        com.badlogic.gdx.utils.JsonValue hero = heroData != null ? heroData.get(heroId) : null;
                        float panelWidth = Math.min(580f, gridWidth);
                        float panelX = AppUtils.scaleAndOffsetDiff(gridWidth, panelWidth, 0.5f, gridX);
                        ShopStyle.drawPanel(battle, panelX, 100f, panelWidth, 248f, ShopStyle.PANEL_FILL, gold);
                        battle.drawScaledText(AppUtils.concatTriple(battle.localizeKey(heroId), " \u00b7 ", battle.getConfigString(heroId, "title", "\u6280\u80fd\u60c5\u62a5")), panelX + 16f,
                                334f, 0.42f, panelWidth - 60f, gold);
                        ShopStyle.drawCloseButton(battle, panelX + panelWidth - 20f, 328f, 12f, new ToggleStateTask(this, 3));
                        // When heroData has no entry for the hero, only the title row and the
                        // close button are drawn.
                        if (hero != null) {
                            // Skill icon ids are built from the hero id: heroId + "_P" for the
                            // passive, heroId + "_" + slot for active skills.
                            String passiveIcon = AppUtils.concatPair(heroId, "_P");
                            float iconX = panelX + 14f;
                            battle.drawMapIcon(passiveIcon, iconX, 282f, 32f, true);
                            String passiveTitle = AppUtils.concatPair("\u88ab\u52a8 \u00b7 ", hero.getString("passiveName", "\u5929\u751f\u88ab\u52a8"));
                            float textX = panelX + 54f;
                            float textWidth = panelWidth - 70f;
                            battle.drawScaledText(passiveTitle, textX, 312f, 0.33f, textWidth, ShopStyle.CYAN);
                            battle.drawScaledText(hero.getString("passiveDesc", ""), textX, 295f, 0.27f, textWidth, ShopStyle.BODY_TEXT);
                            com.badlogic.gdx.utils.JsonValue skills = hero.get("skills");
                            if (skills != null) {
                                int i = 0;
                                // At most four skills. i is incremented before rowY is computed,
                                // so the first skill sits at 282 - 40 = 242 and the fourth at 122.
                                while (i < Math.min(4, skills.size)) {
                                    com.badlogic.gdx.utils.JsonValue skill = skills.get(i);
                                    i++;
                                    float rowY = 282f - i * 40f;
                                    String slot = skill.getString("slot", "Q");
                                    battle.drawMapIcon(AppUtils.concatTriple(heroId, "_", slot), iconX, rowY, 32f, true);
                                    battle.drawScaledText(AppUtils.concatTriple(slot, " \u00b7 ", skill.getString("name", slot)), textX, rowY + 30f, 0.33f, textWidth,
                                            ShopStyle.TEXT_LIGHT);
                                    battle.drawScaledText(skill.getString("desc", ""), textX, rowY + 13f, 0.27f, textWidth, ShopStyle.BODY_TEXT);
                                }
                            }
                            return;
                        }
                    }
                    return;
                }
                // Leaving the draft closes its overlays, and spellSlot -1 closes the spell picker,
                // so the next draft starts without them open.
                this.spellPanelOpen = false;
                this.quickChatOpen = false;
                this.spellSlot = -1;
                refreshSocialData(battle, client);
                drawPartyRoom(battle, client);
                // The ready check takes precedence; the matching bar shows only when there is a
                // queue and no ready check.
                if (client.readyState != null) drawReadyCheck(battle, client);
                else if (client.queueState != null) drawMatchingBar(battle, client);
            }
            else {
                // Connecting view, shown when the client is null or has neither a party nor a
                // draft.
                drawBackground(battle, false);
                battle.drawRegion(0f, -bleed, width, bleed * 2f + 720f, SCRIM);
                float centerX = width * 0.5f;
                float boxX = centerX - 220f;
                Color fill = ShopStyle.PANEL_FILL;
                Color stroke = ShopStyle.FRAME;
                battle.drawSmallButton(boxX, 270f, 440f, 180f, fill);
                if (stroke != null) battle.drawMediumButton(boxX, 270f, 440f, 180f, stroke);
                battle.drawTitle("\u6b63\u5728\u8fde\u63a5\u8de8\u7aef\u7ec4\u961f\u5339\u914d\u5927\u5385\u2026", centerX, 398f,
                        0.66f, ShopStyle.TEXT_LIGHT);
                battle.drawCenteredText("\u5b9e\u65f6\u540c\u6b65\u5927\u533a\u961f\u5217\u4e0e\u597d\u53cb\u72b6\u6001", centerX, 352f,
                        0.38f, 380f, Palette.MINT);
                battle.drawLabeledButton("\u53d6\u6d88\u8fd4\u56de", centerX - 105f, 294f, 210f, 44f, false, new MenuAction2(24, battle));
            }
            return;
        }
        BattleScreen battle = (BattleScreen) screen;
        float panelWidth = Math.min(960f, battle.screenWidth - 40f);
        float panelX = (battle.screenWidth - panelWidth) / 2f;
        battle.drawPanel(panelX, 35f, panelWidth, 650f);
        if (client != null && (client.partyState != null || client.draftState != null)) {
            battle.drawLabeledButton("\u9000\u51fa\u961f\u4f0d", panelX + 22f, 631f, 120f, 40f, false, new MenuActionRunnable(21, screen));
        }
        else {
            battle.drawTitle("\u6b63\u5728\u8fde\u63a5\u8de8\u7aef\u7ec4\u961f\u5339\u914d\u5927\u5385\u2026", battle.screenWidth / 2f,
                    415f, 0.82f, ShopStyle.FRAME);
            battle.drawLabeledButton("\u53d6\u6d88\u8fd4\u56de", battle.screenWidth / 2f - 120f, 185f, 240f, 52f, false, new MenuActionRunnable(20, screen));
        }
    }

    /**
     * Draws the right-hand social column over the full height including bleed: three tabs, an
     * online count, the list for tabIndex, a squad recommendation row and two footer buttons.
     * roomCode is the current party's code. It suppresses joining one's own squad and feeds the
     * copy and invite buttons.
     */
    public final void drawSocialPanel(BattleScreen battle, LobbyClient client, float x, float width, String roomCode) {
        float bleed = battle.scrollY;
        Color panelColor = PANEL_BG;
        float top = -bleed;
        float fullHeight = bleed * 2f + 720f;
        battle.drawRegion(x, top, width, fullHeight, panelColor);
        battle.drawRegion(x, top, 1.5f, fullHeight, BORDER);
        float contentWidth = width - 28f;
        String[] tabs = {"\u597d\u53cb", "\u5b97\u95e8", "\u9644\u8fd1"};
        // The tabs split the width into thirds; each registers an ActionTask3 handler with its index and
        // code 4.
        float tabWidth = width / 3f;
        for (int i = 0; i < 3; i++) {
            float tabX = i * tabWidth + x;
            boolean active = this.tabIndex == i;
            boolean hovered = battle.isHovered(tabX, 662f, tabWidth, 48f);
            battle.drawCenteredText(tabs[i], 0.5f * tabWidth + tabX, 694f, 0.44f, tabWidth - 8f, active ? Color.WHITE : hovered ? ShopStyle.TEXT_LIGHT : Palette.MINT);
            if (active) battle.drawRegion(tabX + 18f, 664f, tabWidth - 36f, 3f, ShopStyle.CYAN);
            String tabLabel = tabs[i];
            battle.addClickArea(tabX, 662f, tabWidth, 48f, new ActionTask3(this, i, battle, client, 4));
        }
        battle.drawRegion(x, 662f, width, 1f, BORDER);
        com.badlogic.gdx.utils.JsonValue social = battle.fallbackLayer;
        com.badlogic.gdx.utils.JsonValue friends = social != null ? social.get("friends") : null;
        int online = 0;
        if (friends != null) {
            com.badlogic.gdx.utils.JsonValue friend = friends.child;
            while (friend != null) {
                // Presence is read from "presence", then "status". A friend with neither counts as
                // offline in this header count.
                if (!"offline".equals(friend.getString("presence", friend.getString("status", "offline")))) online++;
                friend = friend.next;
            }
        }
        float textX = x + 14f;
        float hintWidth = contentWidth - 82f;
        Color mint = Palette.MINT;
        battle.drawScaledText("\u548c\u9053\u53cb\u5206\u4eab\u6b64\u523b\u72b6\u6001\u5427~", textX, 648f, 0.3f, hintWidth, mint);
        String onlineText = AppUtils.joinWithInt("\u771f\u4eba\u5728\u7ebf ", online, "");
        float rightX = x + width - 14f;
        battle.drawFittedText(onlineText, rightX, 648f, 0.3f, 82f, ShopStyle.GOLD);
        Color border = BORDER;
        battle.drawRegion(x, 626f, width, 1f, border);
        int tab = this.tabIndex;
        Color buttonStroke = BUTTON_STROKE;
        if (tab == 0) {
            ArrayList<com.badlogic.gdx.utils.JsonValue> list = new ArrayList<>();
            if (friends != null) {
                com.badlogic.gdx.utils.JsonValue friend = friends.child;
                while (friend != null) {
                    list.add(friend);
                    friend = friend.next;
                }
            }
            if (!list.isEmpty()) {
                // Up to seven friends. i is incremented before rowY, so rows sit at 554, 492 and
                // so on down to 182, all above the 178 cut-off.
                int count = Math.min(7, list.size());
                int i = 0;
                while (i < count) {
                    com.badlogic.gdx.utils.JsonValue friend = list.get(i);
                    i++;
                    float rowY = 616f - i * 62f;
                    if (rowY < 178f) break;
                    String roleId = friend.getString("roleId", "");
                    String name = friend.getString("name", "\u9053\u53cb");
                    // Here, unlike in the header count, a friend with neither field is treated as
                    // online.
                    boolean isOnline = !"offline".equals(friend.getString("presence", friend.getString("status", "online")));
                    battle.drawSmallButton(textX, rowY, contentWidth, 56f, ShopStyle.DEEP_TEAL);
                    if (border != null) battle.drawMediumButton(textX, rowY, contentWidth, 56f, border);
                    battle.drawRing(textX + 14f, rowY + 28f, 4.5f, isOnline ? ShopStyle.LIME : ShopStyle.DISABLED);
                    float nameX = textX + 26f;
                    float nameWidth = contentWidth - 96f;
                    battle.drawScaledText(name, nameX, rowY + 56f - 12f, 0.36f, nameWidth, Color.WHITE);
                    battle.drawScaledText(isOnline ? AppUtils.joinWithInt("\u5728\u7ebf \u00b7 Lv.", friend.getInt("level", 1), "") : "\u79bb\u7ebf", nameX, rowY + 19f,
                            0.28f, nameWidth, Palette.MINT);
                    // Invites need an online friend with a non-empty roleId. The InviteNotifier handler gets
                    // code 0 here and code 1 in the guild list.
                    if (isOnline && !roleId.isEmpty()) {
                        float inviteX = rightX - 60f;
                        float inviteY = rowY + 13f;
                        ShopStyle.drawPrimaryButton(battle, inviteX, inviteY, 54f, 30f, battle.isHovered(inviteX, inviteY, 54f, 30f));
                        battle.drawCenteredText("\u9080\u8bf7", rightX - 33f, rowY + 34f, 0.32f, 46f, ShopStyle.BUTTON_TEXT);
                        battle.addClickArea(inviteX, inviteY, 54f, 30f, new InviteNotifier(client, roleId, battle, name, 0));
                    }
                }
            }
            else {
                // Empty state: two decorative rings, a message, and a button whose RoomCommandTask handler
                // (code 6) receives the room code.
                float centerX = width * 0.5f + x;
                battle.drawRing(centerX - 8f, 475f, 8f, mint);
                battle.drawRing(centerX + 10f, 473f, 6.5f, ShopStyle.ACCENT);
                battle.drawCenteredText("\u6682\u65e0\u5728\u7ebf\u597d\u53cb", centerX, 445f, 0.38f, contentWidth, mint);
                float buttonWidth = Math.min(204f, contentWidth - 12f);
                float buttonX = AppUtils.scaleAndOffsetDiff(width, buttonWidth, 0.5f, x);
                battle.drawSmallButton(buttonX, 381f, buttonWidth, 42f, battle.isHovered(buttonX, 381f, buttonWidth, 42f) ? ShopStyle.SELECTED_FILL : SECONDARY_BG);
                if (buttonStroke != null) battle.drawMediumButton(buttonX, 381f, buttonWidth, 42f, buttonStroke);
                battle.drawCenteredText(AppUtils.concatTriple("\u590d\u5236\u623f\u53f7 ", roomCode, " \u9080\u8bf7"), buttonWidth * 0.5f + buttonX, 409f, 0.35f,
                        buttonWidth - 12f, Color.WHITE);
                battle.addClickArea(buttonX, 381f, buttonWidth, 42f, new RoomCommandTask(6, battle, roomCode));
            }
        }
        else if (tab == 1) {
            com.badlogic.gdx.utils.JsonValue sectInfo = guildInfo;
            com.badlogic.gdx.utils.JsonValue sect = sectInfo != null ? sectInfo.get("sect") : null;
            com.badlogic.gdx.utils.JsonValue memberInfo = guildInfo;
            com.badlogic.gdx.utils.JsonValue members = memberInfo != null ? memberInfo.get("members") : null;
            int memberCount;
            // The member list is shown only when a "sect" exists with isNull() false and the members
            // list is non-empty. memberCount is assigned inside this condition.
            if (sect != null && !sect.isNull() && members != null && (memberCount = members.size) != 0) {
                int count = Math.min(7, memberCount);
                int i = 0;
                while (i < count) {
                    com.badlogic.gdx.utils.JsonValue member = members.get(i);
                    i++;
                    // Seven members at 60-unit steps end at 196, so the 178 floor is not reached.
                    float rowY = 616f - i * 60f;
                    if (rowY < 178f) break;
                    String roleId = member.getString("roleId", "");
                    String name = member.getString("name", "\u540c\u95e8");
                    // The local player's own row gets no invite button; the comparison is made
                    // only while logged in.
                    boolean isSelf = battle.loggedIn && roleId.equals(battle.account.roleId);
                    battle.drawSmallButton(textX, rowY, contentWidth, 54f, ShopStyle.DEEP_TEAL);
                    if (border != null) battle.drawMediumButton(textX, rowY, contentWidth, 54f, border);
                    float nameX = textX + 12f;
                    float nameY = rowY + 54f - 11f;
                    float nameWidth = contentWidth - 84f;
                    battle.drawScaledText(name, nameX, nameY, 0.36f, nameWidth, Color.WHITE);
                    battle.drawScaledText(member.getString("role", "\u5f1f\u5b50"), nameX, rowY + 18f, 0.28f, nameWidth, Palette.MINT);
                    if (!isSelf && !roleId.isEmpty()) {
                        ShopStyle.drawTextButton(battle, rightX - 58f, rowY + 12f, 52f, 30f, "\u9080\u8bf7", false,
                                new InviteNotifier(client, roleId, battle, name, 1));
                    }
                }
            }
            else {
                // The empty message tells a pending guild request apart from having no guild.
                String status = this.guildRequestInFlight ? "\u6b63\u5728\u67e5\u8be2\u5b97\u95e8\u6210\u5458\u2026"
                        : "\u6682\u672a\u52a0\u5165\u4ed9\u95e8\u5b97\u6d3e";
                float centerX = width * 0.5f + x;
                battle.drawCenteredText(status, centerX, 433f, 0.38f, contentWidth, mint);
                battle.drawCenteredText("\u5728\u5927\u5385\u300c\u5b97\u95e8\u300d\u52a0\u5165\u5b97\u95e8\u540e\u53ef\u4e00\u952e\u62c9\u4eba",
                        centerX, 401f, 0.29f, contentWidth, ShopStyle.HINT_TEXT);
            }
        }
        else {
            com.badlogic.gdx.utils.JsonValue squads = this.clubs;
            int squadCount = squads != null ? squads.size : 0;
            if (squadCount != 0) {
                // Up to six squads at 70-unit steps; the sixth row is at 196.
                int count = Math.min(6, squadCount);
                int i = 0;
                while (i < count) {
                    com.badlogic.gdx.utils.JsonValue squad = this.clubs.get(i);
                    i++;
                    float rowY = 616f - i * 70f;
                    if (rowY < 178f) break;
                    String code = squad.getString("code", "");
                    String title = squad.getString("title", "");
                    // Untitled squads are named from "leaderName" plus a fixed suffix.
                    if (title.isEmpty()) title = AppUtils.concatPair(squad.getString("leaderName", "\u9053\u53cb"), " \u7684\u8f66\u961f");
                    // Counts default to 1 member out of 5 when absent.
                    int memberCount = squad.getInt("memberCount", 1);
                    int maxSize = squad.getInt("maxSize", 5);
                    battle.drawSmallButton(textX, rowY, contentWidth, 64f, ShopStyle.DEEP_TEAL);
                    if (border != null) battle.drawMediumButton(textX, rowY, contentWidth, 64f, border);
                    float titleX = textX + 10f;
                    float titleY = rowY + 64f - 10f;
                    float titleWidth = contentWidth - 80f;
                    battle.drawScaledText(title, titleX, titleY, 0.35f, titleWidth, Color.WHITE);
                    battle.drawScaledText(memberCount + "/" + maxSize + "\u4eba \u00b7 \u623f\u53f7 #" + code, titleX, rowY + 20f, 0.28f, titleWidth, Palette.MINT);
                    // No join button for a squad without a code, or for the party's own room.
                    if (!code.isEmpty() && !code.equals(roomCode)) {
                        float joinX = rightX - 60f;
                        float joinY = rowY + 16f;
                        ShopStyle.drawPrimaryButton(battle, joinX, joinY, 54f, 32f, battle.isHovered(joinX, joinY, 54f, 32f));
                        battle.drawCenteredText("\u52a0\u5165", rightX - 33f, rowY + 38f, 0.33f, 46f, ShopStyle.BUTTON_TEXT);
                        "\u52a0\u5165".concat(code);
                        battle.addClickArea(joinX, joinY, 54f, 32f, new MultiActionRunnable(client, 8, code));
                    }
                }
            }
            else {
                // The empty message depends on requestInFlight. The recruit button's PartyActionTask handler
                // gets code 5.
                battle.drawCenteredText(requestInFlight ? "\u6b63\u5728\u641c\u5bfb\u516c\u5f00\u4ed9\u9635\u8f66\u961f\u2026"
                        : "\u5f53\u524d\u6682\u65e0\u5176\u4ed6\u516c\u5f00\u8f66\u961f", width * 0.5f + x, 435f, 0.37f,
                        contentWidth, mint);
                float buttonWidth = Math.min(186f, contentWidth - 12f);
                ShopStyle.drawTextButton(battle, AppUtils.scaleAndOffsetDiff(width, buttonWidth, 0.5f, x), 379f, buttonWidth, 38f, "\u53d1\u5e03\u5168\u670d\u62db\u52df", true,
                        new PartyActionTask(client, battle, 5));
            }
        }
        battle.drawRegion(x, 172f, width, 1f, BORDER);
        battle.drawScaledText("\u961f\u4f0d\u63a8\u8350", textX, 162f, 0.36f, 96f, Color.WHITE);
        battle.drawFittedText("\u21bb \u6362\u4e00\u6279", rightX, 161f, 0.31f, 76f,
                battle.isHovered(rightX - 72f, 142f, 72f, 24f) ? ShopStyle.TEXT_LIGHT : Palette.MINT);
        // The refresh link registers a TeamSwitchTask handler with code 2 and this instance.
        battle.addClickArea(rightX - 74f, 142f, 74f, 24f, new TeamSwitchTask(2, battle, this, client));
        // First public squad, starting at the rotation offset, that isn't the current room.
        com.badlogic.gdx.utils.JsonValue recommended = null;
        com.badlogic.gdx.utils.JsonValue squadList = this.clubs;
        // Walks at most one full cycle starting at rotationIndex, wrapping with %. Example: 4
        // squads and rotationIndex 6 try indices 2, 3, 0 and 1 in turn. If every squad has the
        // current room code, recommended stays null.
        if (squadList != null && squadList.size > 0) {
            int i = 0;
            while (true) {
                com.badlogic.gdx.utils.JsonValue current = this.clubs;
                int size = current.size;
                if (i >= size) break;
                com.badlogic.gdx.utils.JsonValue candidate = current.get((rotationIndex + i) % size);
                if (!roomCode.equals(candidate.getString("code", ""))) {
                    recommended = candidate;
                    break;
                }
                i++;
            }
        }
        // With no recommendation, a generic pitch is shown and the join button's GameActionTask2 handler
        // receives an empty code.
        String pitch = recommended != null
                ? recommended.getString("title", "").isEmpty()
                ? AppUtils.concatPair(recommended.getString("leaderName", "\u9053\u53cb"), " \u76845v5\u5f00\u9ed1\u8f66\u961f\u2026")
                : recommended.getString("title")
                : "5v5 \u5ce1\u8c37\u8f7b\u677e\u5f00\u9ed1 \u00b7 \u79d2\u5f00\u4e0d\u7b49\u4eba\u2026";
        String recommendedCode = recommended != null ? recommended.getString("code", "") : "";
        float pitchWidth = contentWidth - 68f;
        battle.drawScaledText(pitch, textX, 126f, 0.34f, pitchWidth, Color.WHITE);
        float joinX = rightX - 56f;
        ShopStyle.drawPrimaryButton(battle, joinX, 102f, 56f, 30f, battle.isHovered(joinX, 102f, 56f, 30f));
        battle.drawCenteredText("\u52a0\u5165", joinX + 28f, 123f, 0.33f, 48f, ShopStyle.BUTTON_TEXT);
        battle.addClickArea(joinX, 102f, 56f, 30f, new GameActionTask2(recommendedCode, client, battle));
        // Three fixed lane icons and two tags make a static decoration that does not depend on the
        // recommended squad.
        String[] laneIcons = {"top", "mid", "support"};
        for (int i = 0; i < 3; i++) {
            com.badlogic.gdx.graphics.Texture icon = battle.loadLaneIcon(laneIcons[i]);
            float iconX = i * 24f + textX;
            battle.drawSmallButton(iconX, 74f, 20f, 20f, ShopStyle.DEEP_TEAL);
            if (border != null) battle.drawMediumButton(iconX, 74f, 20f, 20f, border);
            if (icon != null) battle.drawRegion(icon, iconX + 2f, 76f, 16f, 16f);
        }
        float tagX = rightX - 134f;
        Color tagFill = TAB_BG;
        Color divider = ShopStyle.DIVIDER;
        battle.drawSmallButton(tagX, 73f, 64f, 22f, tagFill);
        if (divider != null) battle.drawMediumButton(tagX, 73f, 64f, 22f, divider);
        float tagCenterX = rightX - 102f;
        Color gold = ShopStyle.TEXT_LIGHT;
        battle.drawCenteredText("\u7a33\u6b65\u4e0a\u5206", tagCenterX, 89f, 0.27f, 58f, gold);
        float fastTagX = rightX - 64f;
        battle.drawSmallButton(fastTagX, 73f, 64f, 22f, SECONDARY_BG);
        if (buttonStroke != null) battle.drawMediumButton(fastTagX, 73f, 64f, 22f, buttonStroke);
        battle.drawCenteredText("\u6781\u901f\u5f00\u9ed1", rightX - 32f, 89f, 0.27f, 58f, ShopStyle.CYAN);
        Color footerLine = BORDER;
        battle.drawRegion(x, 56f, width, 1f, footerLine);
        // The footer is split into two halves: the left gets a TeamSwitchTask handler with code 3, the right a
        // RoomCommandTask handler with code 7 and the room code.
        float halfWidth = width * 0.5f;
        if (battle.isHovered(x, 0f, halfWidth, 56f)) {
            battle.drawRegion(x, 0f, halfWidth, 56f, ShopStyle.HOVER);
        }
        float labelWidth = halfWidth - 12f;
        battle.drawCenteredText("\u5f00\u9ed1\u8f66\u961f", halfWidth * 0.5f + x, 36f, 0.36f, labelWidth, Color.WHITE);
        battle.addClickArea(x, 0f, halfWidth, 56f, new TeamSwitchTask(3, battle, this, client));
        float secondX = x + halfWidth;
        battle.drawRegion(secondX, 10f, 1f, 36f, footerLine);
        if (battle.isHovered(secondX, 0f, halfWidth, 56f)) {
            battle.drawRegion(secondX, 0f, halfWidth, 56f, ShopStyle.HOVER);
        }
        battle.drawCenteredText("\u9080\u8bf7\u597d\u53cb", halfWidth * 1.5f + x, 36f, 0.36f, labelWidth, gold);
        battle.addClickArea(secondX, 0f, halfWidth, 56f, new RoomCommandTask(7, battle, roomCode));
    }

    /**
     * Draws the party room, top to bottom. The header has back, mode, room code, enter and privacy
     * buttons. Below it come member slots along a gold arc, the lane button, notices, the chat box
     * and action buttons, and the leader's start button or a member's ready button. The social
     * column follows, then the mode menu and lane picker overlays, drawn last so they cover the
     * rest. client.partyState must be non-null, which render ensures before calling.
     */
    public final void drawPartyRoom(BattleScreen battle, LobbyClient client) {
        drawBackground(battle, false);
        com.badlogic.gdx.utils.JsonValue party = client.partyState;
        String modeId = party.getString("modeId", "match_5v5");
        String roomCode = party.getString("code", "");
        boolean leader = client.isLeader();
        boolean openRecruit = party.getBoolean("openRecruit", true);
        // maxSize comes from "maxSize" (5 when absent), passed through MathUtils.clamp with 1 and 5.
        int maxSize = MathUtils.clamp(party.getInt("maxSize", 5), 1, 5);
        com.badlogic.gdx.utils.JsonValue members = party.get("members");
        // Without a members list, the header still reports one member.
        int memberCount = members != null ? members.size : 1;
        float screenWidth = battle.screenWidth;
        float insetLeft = battle.getLeftInset();
        float insetRight = battle.getRightInsetScale();
        // The side column takes 27.2% of the usable width through MathUtils.clamp with 250 and 368, and is
        // anchored to the right inset. The main area gets what is left, at least 460.
        float sideWidth = MathUtils.clamp((screenWidth - insetLeft - insetRight) * 0.272f, 250f, 368f);
        float sideX = screenWidth - insetRight - sideWidth;
        float mainWidth = Math.max(460f, sideX - insetLeft);
        float backX = insetLeft + 14f;
        boolean backHovered = battle.isHovered(backX, 666f, 38f, 36f);
        if (backHovered) {
            battle.drawSmallButton(backX, 666f, 38f, 36f, BUTTON_BG);
        }
        battle.drawCenteredText("\u2190", insetLeft + 33f, 693f, 0.58f, 32f, backHovered ? ShopStyle.TEXT_LIGHT : Color.WHITE);
        // The back arrow's MenuAction2 handler uses code 25; its button background is drawn only on
        // hover.
        battle.addClickArea(backX, 666f, 38f, 36f, new MenuAction2(25, battle));
        String modeName = modeTitle(modeId);
        float modeX = insetLeft + 58f;
        // The mode button width follows the measured title plus arrow, kept between 150 and 204.
        float modeWidth = Math.min(204f, Math.max(150f, battle.measureText(modeName + " \u2304", 0.54f) + 20f));
        if (battle.isHovered(modeX, 666f, modeWidth, 36f) || this.modeMenuOpen) {
            float hoverX = modeX - 6f;
            float hoverWidth = modeWidth + 6f;
            Color fill = BUTTON_BG;
            Color stroke = ShopStyle.DIVIDER;
            battle.drawSmallButton(hoverX, 666f, hoverWidth, 36f, fill);
            if (stroke != null) battle.drawMediumButton(hoverX, 666f, hoverWidth, 36f, stroke);
        }
        // The dropdown arrow is appended only for the leader, but the ActionTask4 handler is registered for
        // everyone and receives the leader flag.
        String modeLabel = AppUtils.concatPair(modeName, leader ? " \u2304" : "");
        Color white = Color.WHITE;
        battle.drawScaledText(modeLabel, modeX, 692f, 0.54f, modeWidth, white);
        float menuX = modeX - 6f;
        battle.addClickArea(menuX, 666f, modeWidth + 6f, 36f, new ActionTask4(this, leader, battle, 1));
        float codeX = modeX + modeWidth + 8f;
        Color buttonFill = BUTTON_BG;
        battle.drawSmallButton(codeX, 668f, 114f, 32f, buttonFill);
        Color buttonStroke = BUTTON_STROKE;
        if (buttonStroke != null) battle.drawMediumButton(codeX, 668f, 114f, 32f, buttonStroke);
        float hashX = codeX + 10f;
        Color gold = ShopStyle.TEXT_LIGHT;
        battle.drawScaledText("#", hashX, 690f, 0.4f, 16f, gold);
        battle.drawScaledText(roomCode, codeX + 26f, 690f, 0.38f, 80f, white);
        // Clicking the room code hands it to a RoomCommandTask handler with code 4.
        battle.addClickArea(codeX, 668f, 114f, 32f, new RoomCommandTask(4, battle, roomCode));
        float enterX = codeX + 114f + 8f;
        battle.drawSmallButton(enterX, 668f, 62f, 32f, battle.isHovered(enterX, 668f, 62f, 32f) ? ShopStyle.HOVER : buttonFill);
        if (buttonStroke != null) battle.drawMediumButton(enterX, 668f, 62f, 32f, buttonStroke);
        battle.drawCenteredText("\u8fdb\u623f", enterX + 31f, 690f, 0.36f, 54f, white);
        battle.addClickArea(enterX, 668f, 62f, 32f, new PartyActionTask(battle, client, 1));
        float privacyX = enterX + 62f + 8f;
        boolean privacyHovered = battle.isHovered(privacyX, 668f, 74f, 32f);
        Color secondary = SECONDARY_BG;
        Color privacyFill = privacyHovered ? ShopStyle.HOVER : openRecruit ? secondary : ShopStyle.DEEP_TEAL;
        Color privacyStroke = openRecruit ? ShopStyle.CYAN : ShopStyle.DISABLED;
        battle.drawSmallButton(privacyX, 668f, 74f, 32f, privacyFill);
        if (privacyStroke != null) battle.drawMediumButton(privacyX, 668f, 74f, 32f, privacyStroke);
        String privacyLabel = openRecruit ? "\u25ce \u516c\u5f00" : "\ud83d\udd12 \u79c1\u5bc6";
        battle.drawCenteredText(privacyLabel, privacyX + 37f, 690f, 0.34f, 66f, !openRecruit ? Palette.MINT : white);
        // The privacy toggle's RecruitToggleTask handler receives the leader flag and the current openRecruit
        // value, which counts as open when absent.
        battle.addClickArea(privacyX, 668f, 74f, 32f, new RecruitToggleTask(leader, battle, client, openRecruit));
        // The decorative badge is drawn only when more than 108 units remain between the privacy
        // button and the side column.
        if (sideX - (privacyX + 74f) > 108f) {
            float badgeX = sideX - 94f - 16f;
            Color fill = ShopStyle.DEEP_TEAL;
            Color stroke = ShopStyle.DIVIDER;
            battle.drawSmallButton(badgeX, 670f, 94f, 28f, fill);
            if (stroke != null) battle.drawMediumButton(badgeX, 670f, 94f, 28f, stroke);
            battle.drawCenteredText("\u51cc\u9704\u4ed9\u9635", badgeX + 47f, 689f, 0.34f, 84f, gold);
        }
        String leaderName;
        // The leader name starts as the local account's name, or a fixed default when logged out.
        // The first member flagged isLeader then replaces it.
        if (battle.loggedIn) leaderName = battle.account.roleName;
        else leaderName = "\u9053\u53cb";
        if (members != null) {
            com.badlogic.gdx.utils.JsonValue member = members.child;
            while (member != null) {
                if (member.getBoolean("isLeader", false)) {
                    leaderName = member.getString("name", leaderName);
                    break;
                }
                member = member.next;
            }
        }
        battle.drawScaledText(leaderName + " \u7684\u4ed9\u9635\u8f66\u961f  \u00b7  " + modeSubtitle(modeId) + "  \u00b7  \u5f53\u524d " + memberCount + "/" + maxSize
                + " \u4eba", modeX, 650f, 0.33f, mainWidth - 84f, Palette.MINT);
        float arcCenterX = mainWidth * 0.5f + insetLeft;
        float arcRadius = mainWidth * 0.49f;
        // A shallow gold arc behind the member slots, drawn as 28 short segments.
        int segment = 0;
        while (segment < 28) {
            float segments = 28;
            // from and to run from -1 to 1 across the arc. Each segment's y is the mean of 266 -
            // x² × 144 at its two ends, so the arc peaks at 266 in the middle and falls to 122 at
            // the edges.
            float from = segment / segments * 2f - 1f;
            segment++;
            float to = segment / segments * 2f - 1f;
            float startX = from * arcRadius + arcCenterX;
            // Each segment is as wide as its span plus 1, which closes seams between segments, and
            // at least 2.
            battle.drawRegion(startX, (266f - to * to * 144f + (266f - from * from * 144f)) * 0.5f,
                    Math.max(2f, to * arcRadius + arcCenterX - startX + 1f), 1.4f, GOLD_LINE);
        }
        float slots = maxSize;
        // Slot size divides the width less 110 by at least 5.35 slots. An 800-wide area with 5
        // slots gives 690 / 5.8 ≈ 119 before MathUtils.clamp with 78 and 102.
        float slotSize = MathUtils.clamp((mainWidth - 110f) / Math.max(5.35f, 0.8f + slots), 78f, 102f);
        float slotGap;
        // Gaps share the width left after 96 units and the slots, capped at 68; a single slot has
        // no gap.
        if (maxSize > 1) slotGap = Math.min(68f, (mainWidth - 96f - slots * slotSize) / (maxSize - 1));
        else slotGap = 0f;
        // The combined row of slots and gaps is centred in the main area.
        float rowX = (mainWidth - ((maxSize - 1) * slotGap + slots * slotSize)) * 0.5f + insetLeft;
        com.badlogic.gdx.graphics.Texture frame = battle.findRegion("avatar_frame_gold", ".png");
        for (int i = 0; i < maxSize; i++) {
            float slotX = AppUtils.scaleAndOffset(slotSize, slotGap, i, rowX);
            com.badlogic.gdx.utils.JsonValue member;
            if (members != null && i < members.size) member = members.get(i);
            else member = null;
            if (member == null) {
                boolean hovered = battle.isHovered(slotX, 368f, slotSize, slotSize);
                battle.drawSmallButton(slotX, 368f, slotSize, slotSize, hovered ? ShopStyle.HOVER : SLOT_FILL);
                battle.drawMediumButton(slotX, 368f, slotSize, slotSize, hovered ? ShopStyle.CYAN : SLOT_STROKE);
                float half = slotSize * 0.5f;
                battle.drawCenteredText("?", slotX + half, 368f + half + 16f, 0.86f, slotSize * 0.6f, Color.WHITE);
                // An empty slot is a button whose RoomCommandTask handler (code 5) gets the room code.
                battle.addClickArea(slotX, 368f, slotSize, slotSize, new RoomCommandTask(5, battle, roomCode));
            }
            else {
                boolean isLeader = member.getBoolean("isLeader", false);
                boolean ready = member.getBoolean("ready", false);
                String name = member.getString("name", "\u9053\u53cb");
                String avatarHero = "pk_jianxian";
                String wantedHero = member.getString("avatarHeroId", "pk_jianxian");
                ArrayList<String> heroIds = battle.heroIds;
                // The avatar hero falls back to the first known hero, or stays pk_jianxian when
                // the list is empty.
                if (!heroIds.contains(wantedHero)) {
                    if (!heroIds.isEmpty()) avatarHero = heroIds.get(0);
                }
                else avatarHero = wantedHero;
                com.badlogic.gdx.utils.JsonValue lanes = member.get("lanes");
                // At most two lane icons per member.
                int laneCount = lanes != null ? Math.min(2, lanes.size) : 0;
                // The icon row is centred above the slot. A leader with two lanes needs 3 × 22 =
                // 66 units, starting (slotSize - 66) / 2 from the slot edge, with the leader dot
                // first.
                float iconX = (slotSize - (laneCount * 22f + (isLeader ? 22f : 0f))) * 0.5f + slotX;
                float iconY = 368f + slotSize + 8f;
                if (isLeader) {
                    float dotX = iconX + 9f;
                    float dotY = iconY + 9f;
                    battle.drawDisc(dotX, dotY, 6.5f, ShopStyle.TEXT_LIGHT);
                    battle.drawDisc(dotX, dotY, 3.2f, ShopStyle.BUTTON_TEXT);
                    iconX += 22f;
                }
                for (int j = 0; j < laneCount; j++) {
                    String laneId = stringAt(lanes, j, "");
                    Color fill = ShopStyle.DEEP_TEAL;
                    Color stroke = ShopStyle.DIVIDER;
                    battle.drawSmallButton(iconX, iconY, 18f, 18f, fill);
                    if (stroke != null) battle.drawMediumButton(iconX, iconY, 18f, 18f, stroke);
                    com.badlogic.gdx.graphics.Texture laneTex = battle.loadLaneIcon(laneId);
                    if (laneTex != null) battle.drawRegion(laneTex, iconX + 2f, iconY + 2f, 14f, 14f);
                    iconX += 22f;
                }
                if (isLeader || ready) {
                    float half = slotSize * 0.5f;
                    float glow = slotSize * 0.66f;
                    // Leaders and ready members get a glow; when both apply, the leader's colour
                    // wins.
                    battle.drawShadow(slotX + half, 368f + half, glow, glow, isLeader ? ShopStyle.DIVIDER : buttonStroke);
                }
                com.badlogic.gdx.graphics.Texture cardTex = battle.loadCardTexture(avatarHero);
                if (cardTex != null) {
                    float inner = slotSize - 8f;
                    battle.drawRegionFit(cardTex, slotX + 4f, 372f, inner, inner, 0.08f);
                }
                else battle.drawHeroIcon(avatarHero, slotX + 4f, 372f, slotSize - 8f);
                if (frame != null) {
                    float outer = slotSize + 6f;
                    battle.drawRegion(frame, slotX - 3f, 365f, outer, outer);
                }
                else battle.drawMediumButton(slotX, 368f, slotSize, slotSize, isLeader ? ShopStyle.TEXT_LIGHT : ShopStyle.CYAN);
                float centerX = slotSize * 0.5f + slotX;
                float labelWidth = slotSize + 44f;
                Color nameColor = Color.WHITE;
                battle.drawCenteredText(name, centerX, 356f, 0.42f, labelWidth, nameColor);
                String rankText = formatRank(member.get("rank"));
                int level = member.getInt("level", 1);
                // Ranked modes need level 15; show the level instead of the rank when below it.
                boolean underLevel = level < 15 && client.getMode().startsWith("ranked_");
                if (underLevel) rankText = AppUtils.joinWithInt("Lv.", level, " (\u970015\u7ea7)");
                // The dot sits 9 units left of the rank text using its measured width; both switch
                // to the warning colour when underLevel.
                battle.drawDisc(centerX - battle.measureText(rankText, 0.32f) * 0.5f - 9f, 329f, 4.5f, underLevel ? ShopStyle.WARNING : ShopStyle.GOLD);
                battle.drawCenteredText(rankText, centerX + 4f, 335f, 0.32f, labelWidth, underLevel ? ShopStyle.WARNING : ShopStyle.GOLD);
                // Only non-leaders get the ready pill; a leader's ready flag adds the glow but no
                // pill.
                if (!isLeader && ready) {
                    float readyX = centerX - 28f;
                    Color fill = ShopStyle.SUCCESS_FILL;
                    Color stroke = ShopStyle.LIME;
                    battle.drawLargeButton(readyX, 304f, 56f, 20f, fill);
                    if (stroke != null) battle.drawFrame(readyX, 304f, 56f, 20f, stroke);
                    battle.drawCenteredText("\u5df2\u51c6\u5907", centerX, 318f, 0.27f, 48f, nameColor);
                }
            }
        }
        com.badlogic.gdx.utils.JsonValue me = client.findSelfMember();
        String secondLane = "top";
        com.badlogic.gdx.utils.JsonValue myLanes;
        String firstLane;
        // The lane button shows the member's first two lanes. With one stored lane, the second is
        // "mid", or "top" when the first is mid. With two, entry 1 is used, falling back to that
        // same choice when it is empty. With none, it shows mid / top. Example: ["jungle"] shows
        // jungle / mid; ["mid"] shows mid / top.
        if (me != null && (myLanes = me.get("lanes")) != null && myLanes.size > 0) {
            firstLane = stringAt(myLanes, 0, "mid");
            if (myLanes.size > 1) {
                if (!"mid".equals(firstLane)) secondLane = "mid";
                secondLane = stringAt(myLanes, 1, secondLane);
            }
            else if (!"mid".equals(firstLane)) secondLane = "mid";
        }
        else {
            secondLane = "top";
            firstLane = "mid";
        }
        // The 248-wide lane button is placed in the main area by AppUtils.scaleAndOffsetDiff with factor 0.5; its
        // click goes to a ToggleStateTask handler with code 1.
        float laneX = AppUtils.scaleAndOffsetDiff(mainWidth, 248f, 0.5f, insetLeft);
        boolean laneHovered = battle.isHovered(laneX, 204f, 248f, 40f);
        Color laneFill = !laneHovered && !this.lanePickerOpen ? BUTTON_BG : ShopStyle.HOVER;
        Color laneStroke = !laneHovered && !this.lanePickerOpen ? buttonStroke : ShopStyle.CYAN;
        battle.drawLargeButton(laneX, 204f, 248f, 40f, laneFill);
        if (laneStroke != null) battle.drawFrame(laneX, 204f, 248f, 40f, laneStroke);
        com.badlogic.gdx.graphics.Texture firstIcon = battle.loadLaneIcon(firstLane);
        com.badlogic.gdx.graphics.Texture secondIcon = battle.loadLaneIcon(secondLane);
        if (firstIcon != null) battle.drawRegion(firstIcon, laneX + 20f, 214f, 20f, 20f);
        String firstLabel = laneLabel(firstLane);
        battle.drawScaledText(firstLabel, laneX + 46f, 231f, 0.38f, 64f, white);
        Color mint = Palette.MINT;
        battle.drawCenteredText("/", laneX + 114f, 231f, 0.38f, 14f, mint);
        if (secondIcon != null) battle.drawRegion(secondIcon, laneX + 126f, 214f, 20f, 20f);
        battle.drawScaledText(laneLabel(secondLane), laneX + 152f, 231f, 0.38f, 64f, white);
        Color cyan = ShopStyle.CYAN;
        battle.drawCenteredText("\u2699", laneX + 248f - 22f, 231f, 0.38f, 22f, cyan);
        battle.addClickArea(laneX, 204f, 248f, 40f, new ToggleStateTask(this, 1));
        String underLevelNames = client.describeLowLevelPlayers();
        // The level warning takes priority over the party notice, and its text lists the names
        // returned by describeLowLevelPlayers.
        if (!underLevelNames.isEmpty()) {
            float warnX = arcCenterX - 220f;
            Color fill = ShopStyle.DANGER_FILL;
            Color stroke = ShopStyle.CORAL;
            battle.drawLargeButton(warnX, 90f, 440f, 28f, fill);
            if (stroke != null) battle.drawFrame(warnX, 90f, 440f, 28f, stroke);
            battle.drawCenteredText("\u6392\u4f4d\u9700 15 \u7ea7\u89e3\u9501 \u00b7 \u672a\u8fbe\u6807\uff1a".concat(underLevelNames), arcCenterX, 110f,
                    0.33f, 416f, white);
        }
        else if (!client.partyChat.isEmpty()) {
            battle.drawScaledText(AppUtils.concatPair("\u3010\u961f\u4f0d\u3011", client.partyChat), insetLeft + 20f, 102f, 0.33f, mainWidth - 40f, mint);
        }
        // Bottom row widths scale with the main area through MathUtils.clamp: start 21% (168, 214), partner
        // 13.5% (108, 142), chat 23% (152, 226). Start and partner are right-aligned against the
        // side column.
        float startWidth = MathUtils.clamp(0.21f * mainWidth, 168f, 214f);
        float partnerWidth = MathUtils.clamp(0.135f * mainWidth, 108f, 142f);
        float startX = sideX - 16f - startWidth;
        float partnerX = startX - 10f - partnerWidth;
        float chatWidth = MathUtils.clamp(0.23f * mainWidth, 152f, 226f);
        battle.drawSmallButton(backX, 22f, chatWidth, 44f, battle.isHovered(backX, 22f, chatWidth, 44f) ? ShopStyle.HOVER : ShopStyle.DEEP_TEAL);
        if (buttonStroke != null) battle.drawMediumButton(backX, 22f, chatWidth, 44f, buttonStroke);
        float chatTagX = backX + 8f;
        battle.drawSmallButton(chatTagX, 32f, 42f, 24f, SECONDARY_BG);
        if (buttonStroke != null) battle.drawMediumButton(chatTagX, 32f, 42f, 24f, buttonStroke);
        battle.drawCenteredText("\u961f\u4f0d", backX + 29f, 50f, 0.3f, 36f, cyan);
        battle.drawScaledText("\u70b9\u51fb\u8f93\u5165\u2026", backX + 58f, 51f, 0.34f, chatWidth - 66f, mint);
        battle.addClickArea(backX, 22f, chatWidth, 44f, new PartyActionTask(battle, client, 2));
        float actionsX = backX + chatWidth + 10f;
        // The three action buttons share the space between the chat box and the partner button,
        // and are left out when it is under 132 units.
        float actionsWidth = Math.max(0f, partnerX - 10f - actionsX);
        String[] actions = {"\u53ec\u96c6", "\u62db\u52df", "\u9891\u9053"};
        // Handlers in label order are PartyActionTask with codes 3, 4 and 0; the third takes the screen and
        // client in the other argument order.
        Runnable[] handlers = {new PartyActionTask(client, battle, 3), new PartyActionTask(client, battle, 4), new PartyActionTask(battle, client, 0)};
        if (actionsWidth >= 132f) {
            float actionWidth = Math.min(78f, (actionsWidth - 12f) / 3f);
            for (int i = 0; i < 3; i++) {
                float actionX = AppUtils.scaleAndOffset(actionWidth, 6f, i, actionsX);
                battle.drawSmallButton(actionX, 26f, actionWidth, 38f, battle.isHovered(actionX, 26f, actionWidth, 38f) ? ShopStyle.HOVER : BUTTON_BG);
                if (buttonStroke != null) battle.drawMediumButton(actionX, 26f, actionWidth, 38f, buttonStroke);
                battle.drawCenteredText(actions[i], actionWidth * 0.5f + actionX, 51f, 0.34f, actionWidth - 8f, Color.WHITE);
                String actionLabel = actions[i];
                battle.addClickArea(actionX, 26f, actionWidth, 38f, handlers[i]);
            }
        }
        boolean partnerHovered = battle.isHovered(partnerX, 20f, partnerWidth, 52f);
        Color partnerFill = partnerHovered ? ShopStyle.SELECTED_FILL : secondary;
        Color partnerStroke = partnerHovered ? ShopStyle.TEXT_LIGHT : buttonStroke;
        battle.drawSmallButton(partnerX, 20f, partnerWidth, 52f, partnerFill);
        if (partnerStroke != null) battle.drawMediumButton(partnerX, 20f, partnerWidth, 52f, partnerStroke);
        battle.drawCenteredText("\u2726 \u627e\u642d\u5b50", partnerWidth * 0.5f + partnerX, 54f, 0.42f, partnerWidth - 12f, Color.WHITE);
        // The partner search button registers a TeamSwitchTask handler with code 0.
        battle.addClickArea(partnerX, 20f, partnerWidth, 52f, new TeamSwitchTask(0, battle, this, client));
        boolean matching = client.queueState != null;
        if (leader) {
            // The start button is drawn disabled while matching or while any member is under
            // level. The QueueAction handler is still registered and receives matching, locked and the
            // names.
            boolean locked = !underLevelNames.isEmpty();
            String startLabel;
            if (matching) startLabel = "\u5339\u914d\u4e2d\u2026";
            else if (locked) startLabel = "\u970015\u7ea7\u89e3\u9501";
            else startLabel = "\u5f00\u59cb\u5339\u914d";
            boolean startHovered = !matching && !locked && battle.isHovered(startX, 18f, startWidth, 54f);
            if (!matching && !locked) {
                ShopStyle.drawPrimaryButton(battle, startX, 18f, startWidth, 54f, startHovered);
                battle.drawCenteredText(startLabel, startWidth * 0.5f + startX, 55f, 0.5f, startWidth - 14f, ShopStyle.BUTTON_TEXT);
            }
            else {
                Color fill = ShopStyle.DEEP_TEAL;
                Color stroke = ShopStyle.DISABLED;
                battle.drawSmallButton(startX, 18f, startWidth, 54f, fill);
                if (stroke != null) battle.drawMediumButton(startX, 18f, startWidth, 54f, stroke);
                battle.drawCenteredText(startLabel, startWidth * 0.5f + startX, 55f, 0.48f, startWidth - 14f, Palette.MINT);
            }
            battle.addClickArea(startX, 18f, startWidth, 54f, new QueueAction(matching, client, locked, battle, underLevelNames));
        }
        else {
            // Non-leaders toggle readiness; DelayedAction receives the current ready state.
            boolean ready = me != null && me.getBoolean("ready", false);
            String readyLabel = ready ? "\u53d6\u6d88\u51c6\u5907" : "\u51c6\u5907\u5c31\u7eea";
            boolean readyHovered = battle.isHovered(startX, 18f, startWidth, 54f);
            if (ready) {
                Color fill = ShopStyle.SELECTED_FILL;
                Color stroke = ShopStyle.CYAN;
                battle.drawSmallButton(startX, 18f, startWidth, 54f, fill);
                if (stroke != null) battle.drawMediumButton(startX, 18f, startWidth, 54f, stroke);
                battle.drawCenteredText(readyLabel, startWidth * 0.5f + startX, 55f, 0.48f, startWidth - 14f, ShopStyle.TEXT_LIGHT);
            }
            else {
                ShopStyle.drawPrimaryButton(battle, startX, 18f, startWidth, 54f, readyHovered);
                battle.drawCenteredText(readyLabel, startWidth * 0.5f + startX, 55f, 0.5f, startWidth - 14f, ShopStyle.BUTTON_TEXT);
            }
            battle.addClickArea(startX, 18f, startWidth, 54f, new DelayedAction(client, ready, 1));
        }
        // The social column gets sideWidth plus the right inset, so it reaches the screen edge.
        drawSocialPanel(battle, client, sideX, sideWidth + insetRight, roomCode);
        if (this.modeMenuOpen) {
            // Four options of 52 plus 16 of padding make 224 units, placed just below the header
            // from y 436 to 660.
            float menuHeight = 4 * 52f + 16f;
            float menuY = 666f - menuHeight - 6f;
            battle.drawSmallButton(menuX - 2f, menuY - 2f, 260f, menuHeight + 4f, ShopStyle.SHADOW);
            Color fill = ShopStyle.PANEL_FILL;
            Color stroke = ShopStyle.TEXT_LIGHT;
            battle.drawSmallButton(menuX, menuY, 256f, menuHeight, fill);
            if (stroke != null) battle.drawMediumButton(menuX, menuY, 256f, menuHeight, stroke);
            for (int i = 0; i < 4; i++) {
                String[][] modes = MODES;
                String optionId = modes[i][0];
                boolean current = optionId.equals(modeId);
                // Options run top to bottom in MODES order. The current mode is highlighted, and
                // each click goes to a PartyModeTask handler with code 0 and the mode id.
                float optionY = menuY + menuHeight - 58f - i * 52f;
                float optionX = menuX + 8f;
                boolean optionHovered = battle.isHovered(optionX, optionY, 240f, 46f);
                Color optionFill = current ? ShopStyle.SELECTED_FILL : optionHovered ? ShopStyle.HOVER : ShopStyle.DEEP_TEAL;
                Color optionStroke = current ? ShopStyle.TEXT_LIGHT : ShopStyle.DIVIDER;
                battle.drawSmallButton(optionX, optionY, 240f, 46f, optionFill);
                if (optionStroke != null) battle.drawMediumButton(optionX, optionY, 240f, 46f, optionStroke);
                String optionTitle = modes[i][1];
                float labelX = menuX + 18f;
                float titleY = optionY + 34f;
                battle.drawScaledText(optionTitle, labelX, titleY, 0.4f, 220f, current ? ShopStyle.TEXT_LIGHT : Color.WHITE);
                battle.drawScaledText(modes[i][2], labelX, optionY + 15f, 0.28f, 220f, Palette.MINT);
                String optionLabel = modes[i][1];
                battle.addClickArea(optionX, optionY, 240f, 46f, new PartyModeTask(this, client, optionId, 0));
            }
        }
        if (this.lanePickerOpen) {
            // The 456-wide picker is positioned from laneX - 104 through MathUtils.clamp with the left inset
            // plus 12 and sideX - 468.
            float pickerX = MathUtils.clamp(laneX + -104f, insetLeft + 12f, sideX - 456f - 12f);
            battle.drawSmallButton(pickerX - 2f, 250f, 460f, 132f, ShopStyle.SHADOW);
            Color fill = ShopStyle.PANEL_FILL;
            Color stroke = ShopStyle.CYAN;
            battle.drawSmallButton(pickerX, 252f, 456f, 128f, fill);
            if (stroke != null) battle.drawMediumButton(pickerX, 252f, 456f, 128f, stroke);
            float optionsX = pickerX + 14f;
            battle.drawScaledText("\u9009\u62e9\u9996\u9009\u5206\u8def\uff08\u6b21\u9009\u5c06\u81ea\u52a8\u4e92\u8865\uff09", optionsX,
                    366f, 0.34f, 390f, ShopStyle.TEXT_LIGHT);
            // The picker's close button gets a ToggleStateTask handler with code 0.
            ShopStyle.drawCloseButton(battle, pickerX + 456f - 20f, 360f, 12f, new ToggleStateTask(this, 0));
            for (int i = 0; i < 5; i++) {
                String[] lane = LANES[i];
                String laneId = lane[0];
                String laneName = lane[1];
                boolean current = laneId.equals(firstLane);
                // Five options at an 87.2 pitch, each 79.2 wide with 8-unit gaps: 4 × 87.2 + 79.2
                // = 428, filling the picker less 14 on each side.
                float optionX = i * 87.2f + optionsX;
                boolean optionHovered = battle.isHovered(optionX, 268f, 79.2f, 72f);
                Color optionFill = current ? ShopStyle.SELECTED_FILL : optionHovered ? ShopStyle.HOVER : ShopStyle.DEEP_TEAL;
                Color optionStroke = current ? ShopStyle.TEXT_LIGHT : ShopStyle.DIVIDER;
                battle.drawSmallButton(optionX, 268f, 79.2f, 72f, optionFill);
                if (optionStroke != null) battle.drawMediumButton(optionX, 268f, 79.2f, 72f, optionStroke);
                com.badlogic.gdx.graphics.Texture laneTex = battle.loadLaneIcon(laneId);
                if (laneTex != null) battle.drawRegion(laneTex, optionX + 25.599998f, 302f, 28f, 28f);
                battle.drawCenteredText(laneName, optionX + 39.6f, 291f, 0.33f, 71.2f, current ? ShopStyle.TEXT_LIGHT : Color.WHITE);
                // The LaneUpdateTask handler receives the chosen lane, the current first and second lanes, the
                // client, the screen and the lane label.
                battle.addClickArea(optionX, 268f, 79.2f, 72f, new LaneUpdateTask(this, laneId, firstLane, secondLane, client, battle, laneName));
            }
        }
    }
}
