/*
 * Draws the lobby's secondary screens (ranked queue, play-mode selection, shop, settings and
 * tabbed list pages) and holds the state they share. setMode and requestData reset paging, clear
 * the entry list and, when logged in, send a FetchTask paired with a PanelListLoader through
 * sendSeatCommand. render runs every frame: it lays out a frame, picks a title and a content
 * routine from modeId - 1, and those routines draw widgets and register click
 * areas whose action objects are built with this panel and an index or id. drawEntryList pages
 * through entries using scrollOffset. loadRankInfo recomputes ranked eligibility from modesNode
 * each time the ranked tab is drawn.
 */
package com.valvavo.game;

import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.utils.JsonValue;
import com.badlogic.gdx.math.MathUtils;
import app.support.AppUtils;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Color;

import java.util.ArrayList;
import java.util.NoSuchElementException;

/**
 * Every field is public and mutable, and the action objects created during drawing are handed this
 * instance, so the fields act as shared state between frames rather than per-call values.
 */
public final class LobbyPanel {
    /**
     * Rows are {mode key, title, description}. The compact mode grid and the fallback grid both
     * loop over exactly six rows and index parallel six-element arrays, so adding a row also means
     * changing those loop bounds and arrays.
     */
    public static final String[][] MODE_INFO = {
        {"classic_5v5", "5V5 仙谷经典", "三路峡谷 · 完整对抗"},
        {"classic_3v3", "3V3 灵境小队", "紧凑团战 · 极速节奏"},
        {"classic_1v1", "1V1 单挑论剑", "单路对决 · 一决高下"},
        {"aram", "极地乱斗 ARAM", "单路团战 · 随机交锋"},
        {"urf", "无限火力 URF", "极速冷却 · 畅快施法"},
        {"training", "英雄训练营", "自由试招 · 练技测伤"},
    };
    /**
     * Rows are {mode key, card title, description, texture key, tag label}. Several rows share a
     * mode key, so a row is identified by its index, which selectedIndex stores. The card loop
     * stops at eight, and the enter button clamps selectedIndex to 0..7.
     */
    public static final String[][] MODE_ENTRIES = {
        {"classic_5v5", "5v5 凌霄仙谷", "三路峡谷 · 经典对抗", "mode_5v5", "经典推荐"},
        {"classic_5v5", "10v10 神祈战场", "二十仙将 · 史诗团战", "mode_10v10", "热门"},
        {"classic_3v3", "3v3 仙盟三路战", "紧凑三界 · 极速团战", "mode_3v3", "快节奏"},
        {"classic_1v1", "1v1 凌霄问道台", "单挑论剑 · 一决高下", "mode_1v1", "单挑"},
        {"classic_5v5", "5v5 极速团战", "高额经济 · 畅爽节奏", "mode_quick5v5", "极速"},
        {"aram", "极地乱斗 ARAM", "单路团战 · 随机交锋", "mode_aram", "乱斗"},
        {"urf", "无限火力 URF", "极速冷却 · 畅快施法", "mode_urf", "减CD"},
        {"training", "英雄训练营", "自由试招 · 练技测伤", "mode_training", "练习"},
    };
    /**
     * Indexed directly by primaryLane and secondaryLane when the ranked panel builds its lane
     * label, so both must stay within 0..4. The lane toggle loop also assumes five entries.
     */
    public static final String[] LANE_NAMES = {"对抗路", "打野", "中路", "发育路", "游走"};
    /**
     * Rows are {id stored in difficulty, display label}. The difficulty field is matched against
     * the id column, and every difficulty loop assumes five rows.
     */
    public static final String[][] DIFFICULTIES = {
        {"novice", "入门"}, {"normal", "普通"}, {"hard", "困难"}, {"nightmare", "噩梦"}, {"doom", "末日"},
    };

    /**
     * Read only by loadRankInfo, which looks for a "modes" child whose entries carry id, minLevel,
     * eligible and ineligibleReason. When it is null, the built-in defaults stay in force.
     */
    public JsonValue modesNode;
    /**
     * The ranked views read its "rank" child for tierName, stars, maxStars, games, wins, placement
     * and placementLeft. While it is null they show the syncing headline and zero stats.
     */
    public JsonValue rankNode;
    /**
     * Its "milestones" child is read by position. Row m supplies the milestone drawn in column m,
     * and missing rows fall back to the built-in three-milestone table.
     */
    public JsonValue milestonesNode;
    /**
     * Written by PanelListLoader for ranked tab 1; its "entries" child becomes the leaderboard rows.
     */
    public JsonValue leaderboard;
    /**
     * Sub-tab index, shared by every category. On the shop sidebar, tab 0 combined with inSect
     * selects between the first two items, and sidebar items 2..4 map to tabIndex 1..3.
     */
    public int tabIndex;
    /**
     * Index of the first visible entry. drawEntryList lowers it to the start of the last page when
     * it points past the list, and setMode and requestData reset it to 0.
     */
    public int scrollOffset;
    /**
     * Raw list whose elements drawEntryList casts to TaggedAction, so anything else stored here
     * throws ClassCastException at draw time.
     */
    public final ArrayList entries = new ArrayList();
    /**
     * Shown only when non-empty. It is cleared by setMode, and requestData sets it to the offline
     * notice when the user is not logged in.
     */
    public String statusMessage = "";
    /**
     * Index into MODE_ENTRIES for the selected card on the wide mode grid. Out-of-range values
     * only mean no card is highlighted, because the enter button clamps the index.
     */
    public int selectedIndex;
    /**
     * Must equal one of "ranked_5v5", "ranked_3v3" or "ranked_1v1" for a mode row to be
     * highlighted. Any other value is labelled 5v5 and finds no modes entry in loadRankInfo.
     */
    public String rankedMode = "ranked_5v5";
    /**
     * Default 0, paired with a secondary lane default of 1, so the two lanes start out different.
     * Both toggles light up when either index matches.
     */
    public int primaryLane;
    public int secondaryLane = 1;
    /**
     * Picks the featured shop hero through floorMod 3, so any int, including a negative one, maps
     * onto one of the three featured slots.
     */
    public int rotationSeed;
    /**
     * Overwritten on every loadRankInfo call, first with 15 and then with the matching mode's
     * minLevel if one is found.
     */
    public int rankedMinLevel = 15;
    public boolean rankedEligible = true;
    public String ineligibleReason = "";
    /**
     * On the shop, tab 0 with inSect false shows the featured-hero view, and tab 0 with inSect
     * true shows the direct-purchase list. setMode always clears it.
     */
    public boolean inSect;
    public boolean sectMember;
    /**
     * Captured into each FetchTask and compared with "world", "recruit" and "sect" to highlight
     * the chat channel buttons.
     */
    public String chatChannel = "world";
    /**
     * Holds an id from DIFFICULTIES. A value outside that table leaves every difficulty toggle
     * unhighlighted.
     */
    public String difficulty = "normal";
    /**
     * Minus one, it is the category that picks the title and content routine. setMode skips the
     * fetch for ids 2 and 7, and drawButtons compares it with 4 and 5 for extra footer buttons.
     */
    public int modeId = 2;
    public JsonValue dataNode;
    /**
     * Owns selectedTab, which chooses the settings content pane and is passed to each tab's
     * FieldSetTask.
     */
    public final SettingsPanels settingsPanels = new SettingsPanels();

    /**
     * Maps the three currency codes to their display names and returns any other code unchanged.
     * For example, "jade" returns its Chinese name, while "gold" comes back as "gold".
     */
    public static String messageFor(String code) {
        // Calling getClass on a null code throws NullPointerException before the switch is
        // reached, which also keeps the string switch from receiving null.
        code.getClass();
        switch (code) {
            case "coupon":
                code = "点券";
                break;
            case "jade":
                code = "灵玉";
                break;
            case "spirit_stone":
                code = "灵石";
                break;
            default:
        }
        return code;
    }

    /**
     * Walks the children of n in sibling order. It returns the first child whose currency is
     * spirit_stone; otherwise the first jade child; otherwise the first element when n has any;
     * otherwise null. For children [coupon, jade, jade, spirit_stone], the fourth is returned. For
     * [coupon, jade], the jade child is returned. For [coupon], the coupon child is returned.
     */
    public static JsonValue findCurrencyItem(JsonValue n) {
        JsonValue preferred = null;
        JsonValue fallback = null;
        JsonValue cur = n.child;
        while ((cur != null ? 1 : 0) != 0) {
            if (cur == null) {
                throw new NoSuchElementException();
            }
            JsonValue next = cur.next;
            // A child without a currency field reads as the empty string, so it never matches and
            // is skipped rather than failing.
            String currency = cur.getString("currency", "");
            // spirit_stone wins immediately, so children after it are never examined.
            if ("spirit_stone".equals(currency)) {
                return cur;
            }
            // The null test keeps the earliest jade child, so later jade children cannot replace
            // it.
            if ("jade".equals(currency) && fallback == null) {
                fallback = cur;
            }
            cur = next;
        }
        // Fallback order is jade first, then position 0. An empty n (size 0) yields null, so
        // callers must handle a null result.
        if (fallback != null) {
            preferred = fallback;
        } else if (n.size > 0) {
            preferred = n.get(0);
        }
        return preferred;
    }

    /**
     * Switches to a new screen id and tab, clearing the sect flag, scroll position, status text
     * and entries, so nothing from the previous screen is drawn while new data loads.
     */
    public final void setMode(Palette c, int mode, int tab) {
        this.modeId = mode;
        this.tabIndex = tab;
        this.inSect = false;
        this.scrollOffset = 0;
        this.statusMessage = "";
        this.entries.clear();
        // Ids 2 and 7 keep the cleared state and send no request. Every other id goes through
        // requestData, which may still stop at the offline check.
        if (mode != 2 && mode != 7) {
            requestData(c);
        }
    }

    /**
     * Clears the list and scroll position, then either writes the offline notice and returns, or
     * sends a fetch for the current modeId, tabIndex and chatChannel. c must be a BattleScreen, or
     * the cast throws ClassCastException.
     */
    public final void requestData(Palette c) {
        this.scrollOffset = 0;
        this.entries.clear();
        BattleScreen game = (BattleScreen) c;
        // When offline, no command is sent, so entries stays empty and drawEntryList shows its
        // login prompt.
        if (!game.loggedIn) {
            this.statusMessage = "当前为离线演武模式，连接官方服务并登录后可同步联机进度。";
            return;
        }
        ApiClient account = game.account;
        // The values are copied into locals before the command is built, so the FetchTask and
        // PanelListLoader carry the mode and tab as they were at request time, even if the user
        // switches tabs before the response arrives.
        int mode = this.modeId;
        int tab = this.tabIndex;
        String channel = this.chatChannel;
        // The same four-slot array is passed to both the fetch task and the loader. It is the only
        // object they share besides the captured values.
        JsonValue[] r = new JsonValue[4];
        game.sendSeatCommand(new FetchTask(mode, r, account, tab, channel), new PanelListLoader(this, mode, tab, c, r));
    }

    /**
     * Per-frame entry point. It chooses a frame rectangle (px, py, pw, ph) for the current layout,
     * draws the title and header buttons, then calls the content routine for the mode's category.
     * c must be a BattleScreen, because it is cast on the first line.
     */
    public final void render(Palette c) {
        float px;
        float pw;
        float py;
        float ph;
        BattleScreen s = (BattleScreen) c;
        // wideMobile is true when compactLayout is false. The full-bleed branch is taken in that
        // case, and the compact case gets the centred 960-wide panel.
        boolean wideMobile = !s.compactLayout;
        if (wideMobile && c instanceof BattleScreen) {
            float leftW = s.getLeftInset();
            float rightW = s.getRightInsetScale();
            // The background extends scrollY above and below the 720-high design area, so its
            // height is scrollY * 2 + 720.
            Texture hall = s.loadMobileTexture("lobby_hall_xianxia.jpg");
            if (hall != null) {
                // The optional hall picture is drawn first, then a translucent tint over the same
                // rectangle, so the tint still covers the area when the texture is missing.
                s.drawRegionFit(hall, 0.0f, -s.scrollY, s.screenWidth, s.scrollY * 2.0f + 720.0f, 0.35f);
            }
            s.drawRegion(0.0f, -s.scrollY, s.screenWidth, s.scrollY * 2.0f + 720.0f,
                    Color.valueOf("061f26e0"));
            // Header band from y 666 to the top, with a 1.5-unit divider at 665. The header
            // buttons drawn later sit inside it, between headerY - 46 and headerY - 12.
            s.drawRegion(0.0f, 666.0f, s.screenWidth, s.scrollY + 54.0f, ShopStyle.TEAL_MID);
            s.drawRegion(0.0f, 665.0f, s.screenWidth, 1.5f, ShopStyle.DIVIDER);
            py = 0.0f;
            ph = 720.0f;
            px = leftW;
            // The content rectangle spans the full 720 height between the side insets, with at
            // least 540 width. For example, a width of 1600 with insets of 80 and 60 gives pw =
            // 1460 and px = 80.
            pw = Math.max(540.0f, s.screenWidth - leftW - rightW);
        } else if (wideMobile) {
            pw = Math.min(1252.0f, s.screenWidth - 28.0f);
            ph = 668.0f;
            px = (s.screenWidth - pw) / 2.0f;
            py = 26.0f;
            s.drawPanel(px, 26.0f, pw, 668.0f);
        } else {
            // The compact panel is centred and at most 960 wide with a 20-unit margin each side. A
            // screen width of 900 gives pw = 860 and px = 20.
            pw = Math.min(960.0f, s.screenWidth - 40.0f);
            ph = 650.0f;
            px = (s.screenWidth - pw) / 2.0f;
            py = 35.0f;
            s.drawPanel(px, 35.0f, pw, 650.0f);
        }
        String title;
        // Categories 0..6 each map to a fixed title, and category 6 chooses between two variants
        // on compactLayout.
        int category = (this.modeId - 1);
        if (category == 0) {
            title = "问道排位 · 仙途争锋";
        } else if (category == 1) {
            title = "万象演武 · 玩法大厅";
        } else if (category != 2) {
            if (category == 3) {
                title = "仙宝商城 · 九州典藏";
            } else if (category == 4) {
                title = "仙友宗门 · 飞鸽传音";
            } else if (category == 5) {
                title = "实时观战 · 天衡裁决";
            } else if (category != 6) {
                // Any category outside 0..6 throws IncompatibleClassChangeError, so a new category
                // must be added here as well as in the content dispatch below.
                throw new IncompatibleClassChangeError();
            } else {
                title = s.compactLayout ? "系统设置 · 键鼠操作指引" : "系统设置 · 画面与操控";
            }
        } else {
            title = "灵纹与铭文工坊";
        }
        // The wide header has a back button on the left, a centred title limited to pw - 340 so it
        // clears both buttons, and a close button at the right edge. The other header has a larger
        // title centred on the screen and a back button on the right.
        if (wideMobile && c instanceof BattleScreen) {
            float headerY = py + ph;
            s.drawLabeledButton("← 返回大厅", px + 16.0f, headerY - 46.0f, 122.0f, 34.0f, false,
                    new MenuActionRunnable(0, c));
            s.drawCenteredText(title, pw * 0.5f + px, headerY - 20.0f, 0.6f, pw - 340.0f,
                    ShopStyle.TEXT_LIGHT);
            ShopStyle.drawCloseButton(s, px + pw - 26.0f, headerY - 28.0f, 14.0f,
                    new MenuActionRunnable(1, c));
        } else {
            float headerY = py + ph;
            s.drawTitle(title, s.screenWidth / 2.0f, headerY - 26.0f, 0.82f, Palette.GOLD);
            s.drawLabeledButton("返回大厅", px + pw - 134.0f, headerY - 54.0f, 114.0f, 40.0f, false, new MenuActionRunnable(2, c));
        }
        // Content dispatch by category: 0 ranked, 1 mode select, 3 shop (the shop bar on the wide
        // layout), 6 settings, and every other category the generic tab and list view.
        int category2 = (this.modeId - 1);
        if (category2 == 0) {
            drawRanked(c, px, py, pw, ph);
        } else if (category2 == 1) {
            drawModeSelect(c, px, py, pw, ph);
        } else if (category2 == 3) {
            if (wideMobile && c instanceof BattleScreen) {
                drawShopBar((BattleScreen) c, px, py, pw, ph);
            } else {
                drawButtons(c, px, py, pw, ph);
            }
        } else if (category2 != 6) {
            drawButtons(c, px, py, pw, ph);
        } else {
            if (!(c instanceof BattleScreen)) {
                // Simple settings grid for the non-panel layout
                float left = s.screenWidth / 2.0f;
                float contentW = (pw - 80.0f) / 3.0f;
                float y1 = py + ph - 134.0f;
                boolean soundOn = s.audioManager.enabled;
                float left1 = px + 24.0f;
                s.drawLabeledButton(soundOn ? "游戏音效：开启" : "游戏音效：静音", left1, y1, contentW, 52.0f, soundOn, new MenuActionRunnable(9, c));
                boolean desktop = s.compactLayout;
                if (desktop) {
                    s.drawLabeledButton(Gdx.graphics.isFullscreen() ? "显示模式：全屏 (F11)" : "显示模式：窗口 (F11)", px + 40.0f + contentW, y1, contentW, 52.0f, false, new MenuActionRunnable(11, c));
                } else {
                    String[] qualityNames = {"流畅", "均衡", "高清"};
                    int quality = Math.max(0, Math.min(2, s.graphicsQuality));
                    s.drawLabeledButton(AppUtils.concatPair("画质档位：", qualityNames[quality]), px + 40.0f + contentW, y1, contentW, 52.0f, true, new RatingAction(quality, c, qualityNames, 4));
                }
                float col3X = 2.0f * contentW + (px + 56.0f);
                s.drawLabeledButton("客服与反馈", col3X, y1, contentW, 52.0f, false, new MenuActionRunnable(12, c));
                float y2 = y1 - 66.0f;
                if (!desktop) {
                    boolean moveFollow = s.floatingJoystick;
                    s.drawLabeledButton(moveFollow ? "移动摇杆：跟随触控" : "移动摇杆：固定中心", left1, y2, contentW, 52.0f, moveFollow, new MenuActionRunnable(13, c));
                    boolean showFps = s.showFps;
                    s.drawLabeledButton(showFps ? "战场帧率：显示 FPS" : "战场帧率：隐藏", px + 40.0f + contentW, y2, contentW, 52.0f, showFps, new MenuActionRunnable(14, c));
                    s.drawLabeledButton(s.loggedIn ? "账号与绑定安全" : "横屏沉浸已锁定", col3X, y2, contentW, 52.0f, false, new MenuActionRunnable(15, c));
                }
                float lastRowY = desktop ? y2 : y2 - 66.0f;
                if (s.loggedIn) {
                    s.drawLabeledButton("切换大区角色", left1, lastRowY, contentW, 52.0f, false, new MenuActionRunnable(16, c));
                    if (desktop) {
                        s.drawLabeledButton("账号与绑定安全", px + 40.0f + contentW, lastRowY, contentW, 52.0f, false, new MenuActionRunnable(17, c));
                    } else {
                        s.drawLabeledButton("微信视频福利", px + 40.0f + contentW, lastRowY, contentW, 52.0f, false, new MenuActionRunnable(18, c));
                    }
                    s.drawLabeledButton("个人战绩与资产", col3X, lastRowY, contentW, 52.0f, false, new MenuActionRunnable(10, c));
                }
                float timelineY = y1;
                if (s.loggedIn) {
                    timelineY = lastRowY;
                } else if (!desktop) {
                    timelineY = y2;
                }
                float boxY = py + 28.0f;
                float boxH = Math.max(210.0f, timelineY - 18.0f - boxY);
                float boxW = pw - 48.0f;
                s.drawRegion(left1, boxY, boxW, boxH, Palette.NAVY);
                s.drawBorder(left1, boxY, boxW, boxH, 1.0f, Palette.SAGE);
                float headY = boxY + boxH;
                s.drawTitle(desktop ? "PC 端键鼠操作规范（与 PC 网页版一致）" : "手机端触屏操控与性能指引", left, headY - 22.0f, 0.6f, Palette.GOLD);
                String[] hintLines;
                if (desktop) {
                    hintLines = new String[]{"移动 / 普攻：鼠标右键点击地面移动或锁定敌方目标   ·   A 键攻击移动   ·   S 键急停", "技能施放：Q / W / E / R 英雄技能   ·   D / F 仙术   ·   Ctrl+Q/W/E/R 快捷升级", "战场辅助：Space 镜头回中   ·   B 键回城   ·   P 键装备商店   ·   Tab 实时计分板   ·   Esc 关闭/退出", "九州/闯关：1-6 物品栏   ·   T 闪避   ·   N 御剑   ·   V 交互   ·   M 地图   ·   F11 全屏切换"};
                } else {
                    hintLines = new String[]{"移动走位：左下角虚拟摇杆顺滑走位，支持跟随触控与多指同步施法", "战斗轮盘：右下角普攻 / 补兵 / 推塔 / 一二三大招技能轮盘，拖动瞄准并滑至上方取消", "战场信息：左上角实时小地图与金币商店，右上角战况栏轻触打开计分板与暂停设置", "适龄提示：《凌霄冲突》CADPA 16+ 适龄版本，合理安排时间，享受健康竞技"};
                }
                float cardGap = Math.min(46.0f, (boxH - 64.0f) / Math.max(1, hintLines.length));
                float cardY = headY - 64.0f;
                for (int i = 0; i < hintLines.length; i++) {
                    s.drawCenteredText(hintLines[i], left, cardY - i * cardGap, 0.52f, pw - 72.0f, i % 2 == 0 ? Palette.CREAM : Palette.MINT);
                }
                return;
            }
            // The settings pane has a 188-wide tab column on the left, with service and account
            // links at its bottom, and a content box filling the rest of the frame. The box runs
            // from 22 above the frame bottom up to 70 below its top.
            BattleScreen sp = (BattleScreen) c;
            float headY = py + ph - 70.0f;
            float boxY = py + 22.0f;
            float boxH = headY - boxY;
            boolean desktop = sp.compactLayout;
            // The compactLayout flag picks the tab name set. Tab indices 0..2 are drawn specially
            // below, and every higher index shows the control guide.
            String[] tabNames = desktop ? SettingsPanels.keyboardTabNames : SettingsPanels.gamepadTabNames;
            float x = px + 22.0f;
            Color tabBg = ShopStyle.DEEP_TEAL;
            Color tabBorder = ShopStyle.DIVIDER;
            sp.drawSmallButton(x, boxY, 188.0f, boxH, tabBg);
            if (tabBorder != null) {
                sp.drawMediumButton(x, boxY, 188.0f, boxH, tabBorder);
            }
            sp.drawScaledText(desktop ? "系统设置 · 键鼠" : "系统设置 · 触屏", x + 14.0f, headY - 14.0f, 0.34f, 164.0f, ShopStyle.CYAN);
            // Tab items are stacked 48 apart from headY - 78. Each one gets a FieldSetTask built
            // from settingsPanels and its index, and the item matching settingsPanels.selectedTab
            // is drawn selected.
            for (int i = 0; i < tabNames.length; i++) {
                ShopStyle.drawListItem(sp, x + 8.0f, headY - 78.0f - i * 48, 172.0f, 40.0f, tabNames[i],
                        this.settingsPanels.selectedTab == i, new FieldSetTask(this.settingsPanels, i, 4));
            }
            float linkY = boxY + 14.0f;
            float linkX = x + 10.0f;
            // The links grow upward from the bottom of the column in 42-unit steps. Logged-in
            // users get three account links above the service link, and guests get one
            // progress-management link.
            sp.drawLabeledButton("客服与问题反馈", linkX, linkY, 168.0f, 34.0f, false, new MenuAction(17, sp));
            if (sp.loggedIn) {
                sp.drawLabeledButton("个人战绩与资产", linkX, linkY + 42.0f, 168.0f, 34.0f, false, new MenuAction(18, sp));
                sp.drawLabeledButton("账号与绑定安全", linkX, linkY + 84.0f, 168.0f, 34.0f, false, new MenuAction(19, sp));
                sp.drawLabeledButton("切换大区角色", linkX, linkY + 126.0f, 168.0f, 34.0f, false, new MenuAction(20, sp));
            } else {
                sp.drawLabeledButton("账号与进度管理", linkX, linkY + 42.0f, 168.0f, 34.0f, false, new MenuAction(21, sp));
            }
            // Content starts 14 units right of the tab column and ends 22 before the frame's right
            // edge. Inner text is indented 18 on each side, hence innerW = contentW - 36.
            float contentX = x + 188.0f + 14.0f;
            float contentW = px + pw - 22.0f - contentX;
            Color contentBg = ShopStyle.BUTTON_DARK;
            Color divider = ShopStyle.DIVIDER;
            sp.drawSmallButton(contentX, boxY, contentW, boxH, contentBg);
            if (divider != null) {
                sp.drawMediumButton(contentX, boxY, contentW, boxH, divider);
            }
            int selTab = this.settingsPanels.selectedTab;
            float innerX = contentX + 18.0f;
            float innerY = headY - 16.0f;
            float innerW = contentW - 36.0f;
            // Display tab. Rows are 54 high and placed 64 apart from the top, and the desktop
            // branch adds fullscreen, fps-cap and vsync rows before the quality and FPS rows, so
            // later rows shift down accordingly.
            if (selTab == 0) {
                DisplaySettings display = sp.displaySettings;
                String[] qualityNames2 = {"流畅", "均衡", "高清"};
                Color textLight = ShopStyle.TEXT_LIGHT;
                sp.drawScaledText("画面与性能设置", innerX, innerY, 0.48f, innerW - 140.0f, textLight);
                float innerRight = innerX + innerW;
                float badgeX = innerRight - 122.0f;
                float badgeY = innerY - 19.0f;
                Color badgeBg = ShopStyle.DEEP_TEAL;
                Color accent = ShopStyle.STATUS_ACCENT;
                sp.drawLargeButton(badgeX, badgeY, 122.0f, 22.0f, badgeBg);
                if (accent != null) {
                    sp.drawFrame(badgeX, badgeY, 122.0f, 22.0f, accent);
                }
                sp.drawRing(innerRight - 110.0f, innerY - 8.0f, 3.8f, accent);
                sp.drawScaledText("本机配置已同步", innerRight - 101.0f, innerY - 3.0f, 0.27f, 94.0f, ShopStyle.OFF_WHITE);
                sp.drawRegion(innerX, innerY - 24.0f, innerW, 1.0f, divider);
                // The first row's bottom sits 34 below the divider line plus its own 54 height.
                // For innerY 600, rowY is 512, the next row sits at 448, and so on.
                float rowY = innerY - 34.0f - 54.0f;
                if (desktop) {
                    ShopStyle.drawOptionRow(sp, innerX, rowY, innerW, 54.0f, "全屏沉浸显示 (F11)", "在无边框全屏与桌面窗口之间快速切换", Gdx.graphics.isFullscreen(), new MenuAction(27, sp));
                    float fpsCapY = rowY - 64.0f;
                    ShopStyle.drawInfoCard(sp, innerX, fpsCapY, innerW, 54.0f, "帧率上限", "高刷显示器建议选择「随显示器」或 120 / 144 FPS", display.fpsCapLabel(), new VsyncToggleTask(display, sp, 2));
                    rowY = fpsCapY - 64.0f;
                    ShopStyle.drawOptionRow(sp, innerX, rowY, innerW, 54.0f, "垂直同步 (VSync)", "锁定显示器刷新率，消除画面撕裂并降低显卡空载发热", display.vsync, new VsyncToggleTask(display, sp, 3));
                } else {
                    ShopStyle.drawInfoCard(sp, innerX, rowY, innerW, 54.0f, "沉浸式横屏显示", "已自动适配挖孔屏安全区与高分视网膜渲染", "横屏已锁定", new MenuAction(28, sp));
                }
                float qualityRowY = rowY - 64.0f;
                // Clamping to 0..2 keeps the index inside the three quality names even if
                // graphicsQuality holds an out-of-range value. A stored 5 displays as the highest
                // tier.
                int clampedQuality = MathUtils.clamp(sp.graphicsQuality, 0, 2);
                ShopStyle.drawInfoCard(sp, innerX, qualityRowY, innerW, 54.0f, "3D 画面品质", "控制各向异性材质过滤、阴影密度与粒子拖尾细节", qualityNames2[clampedQuality], new RatingAction(clampedQuality, sp, qualityNames2, 7));
                float fpsRowY = qualityRowY - 64.0f;
                ShopStyle.drawOptionRow(sp, innerX, fpsRowY, innerW, 54.0f, "战场实时帧率显示 (FPS)", "在战场右上角信息条实时展示当前平滑帧率", sp.showFps, new MenuAction(29, sp));
                // Mobile adds language and cache rows, then an 88-high status card whose top is
                // aligned with where a further 54-high row would have ended.
                if (!desktop) {
                    float langRowY = fpsRowY - 64.0f;
                    ShopStyle.drawInfoCard(sp, innerX, langRowY, innerW, 54.0f, "语言与适龄规范", "当前客户端语言：简体中文 · CADPA 16+ 纯广告合规版", "简体中文", new DebugAction(0, sp));
                    float cacheRowY = langRowY - 64.0f;
                    ShopStyle.drawInfoCard(sp, innerX, cacheRowY, innerW, 54.0f, "显存与缓存优化", "手动释放离线预载贴图缓存以降低手机内存占用", "立即清理", new DebugAction(1, sp));
                    // cardY2 = cacheRowY - 98, so the card's top edge (cardY2 + 88) is 10 below
                    // the cache row's bottom.
                    float cardY2 = cacheRowY - 64.0f + 54.0f - 88.0f;
                    sp.drawSmallButton(innerX, cardY2, innerW, 88.0f, badgeBg);
                    if (divider != null) {
                        sp.drawMediumButton(innerX, cardY2, innerW, 88.0f, divider);
                    }
                    float tagX = innerX + 16.0f;
                    float totalTagW = innerW - 32.0f;
                    sp.drawScaledText("原生引擎运行状态 · GLES 3.0 硬件加速管线", tagX, cardY2 + 88.0f - 16.0f, 0.38f, totalTagW, textLight);
                    String[] sysTags = {"零 GC 地形加载", "同帧合批渲染", "保边减面 LOD", "全 13 位仙将就绪"};
                    // Four equal tags with 8 between them. The 24 subtracted from the width is the
                    // three gaps, so the last tag ends exactly at tagX + totalTagW.
                    float tagW = (totalTagW - 24.0f) / 4.0f;
                    for (int k = 0; k < 4; k++) {
                        float tagLeft = AppUtils.scaleAndOffset(tagW, 8.0f, k, tagX);
                        float tagY = cardY2 + 34.0f;
                        Color tagBg = ShopStyle.TEAL_LIGHT;
                        Color tagBorder = ShopStyle.CYAN;
                        sp.drawLargeButton(tagLeft, tagY, tagW, 22.0f, tagBg);
                        if (tagBorder != null) {
                            sp.drawFrame(tagLeft, tagY, tagW, 22.0f, tagBorder);
                        }
                        sp.drawCenteredText(sysTags[k], tagW * 0.5f + tagLeft, cardY2 + 49.0f, 0.26f, tagW - 8.0f, ShopStyle.TEXT_LIGHT);
                    }
                    sp.drawScaledText("自动适配不同刷新率与内存水位，保障 5v5 团战流畅稳定不掉帧。", tagX, cardY2 + 22.0f, 0.31f, totalTagW, Palette.MINT);
                }
                // Footer line at the bottom of the content box. On mobile it embeds sp.version
                // into the sentence.
                sp.drawScaledText(desktop ? "已自动启用桌面 GPU 骨骼插值与低停顿内存回收，保障团战流畅稳定。" : AppUtils.concatTriple("《凌霄冲突》安卓原生引擎 v", sp.version, " · 已同步本机配置。"), innerX, boxY + 20.0f, 0.32f, innerW, Palette.MINT);
            } else if (selTab == 1) {
                // Sound tab. A master toggle is followed by three sliders for master, background
                // music and effects volume, each with a VolumeSliderListener built with the audio
                // settings and channel index 0, 1 or 2.
                AudioManager2 aud = sp.audioManager;
                sp.drawScaledText("声音与音效混音", innerX, innerY, 0.48f, innerW, ShopStyle.TEXT_LIGHT);
                sp.drawRegion(innerX, innerY - 24.0f, innerW, 1.0f, divider);
                float row1Y = innerY - 90.0f;
                ShopStyle.drawOptionRow(sp, innerX, row1Y, innerW, 54.0f, "启用全局游戏声音", "静音将同时关闭大厅仙乐与战场技能音效", aud.enabled, new MenuAction(26, sp));
                float row2Y = row1Y - 78.0f;
                // The first slider row sits 78 below the toggle row, and each later slider is 74
                // further down.
                SettingsPanels.drawSliderRow(sp, "主音量", aud.masterVolume, innerX, row2Y, innerW, new VolumeSliderListener(aud, 0));
                float row3Y = row2Y - 74.0f;
                SettingsPanels.drawSliderRow(sp, "背景仙乐", aud.bgmVolume, innerX, row3Y, innerW, new VolumeSliderListener(aud, 1));
                SettingsPanels.drawSliderRow(sp, "战斗与界面音效", aud.sfxVolume, innerX, row3Y - 74.0f, innerW, new VolumeSliderListener(aud, 2));
            } else if (selTab == 2) {
                // Controls tab. Mobile lists touch options as 58-high rows 70 apart. The desktop
                // branch lists camera and minimap options as 54-high rows 64 apart, each wired to
                // a SettingsToggleTask built with the display settings and an option index from 2
                // to 7.
                if (!desktop) {
                    sp.drawScaledText("手机触屏操控与轮盘设置", innerX, innerY, 0.48f, innerW, ShopStyle.TEXT_LIGHT);
                    sp.drawRegion(innerX, innerY - 24.0f, innerW, 1.0f, divider);
                    float row1Y = innerY - 36.0f - 58.0f;
                    ShopStyle.drawOptionRow(sp, innerX, row1Y, innerW, 58.0f, "移动摇杆跟随触控点", "开启后左侧任意区域按下即生成摇杆中心，走位更顺滑", sp.floatingJoystick, new MenuAction(22, sp));
                    float row2Y = row1Y - 70.0f;
                    ShopStyle.drawInfoCard(sp, innerX, row2Y, innerW, 58.0f, "技能轮盘取消方式", "按住技能拖动瞄准，滑至右上角红色取消区松手即可取消", "滑至取消区", new MenuAction(23, sp));
                    float row3Y = row2Y - 70.0f;
                    ShopStyle.drawInfoCard(sp, innerX, row3Y, innerW, 58.0f, "推塔 / 补兵精准按键", "普攻轮盘外圈独立提供「补兵」与「推塔」双快捷键", "已启用", new MenuAction(24, sp));
                    ShopStyle.drawInfoCard(sp, innerX, row3Y - 70.0f, innerW, 58.0f, "战场快捷商店与功法玉简", "轻触左上角金币袋打开 104 件仙器商店，右上角「功法」随时查连招", "一键呼出", new MenuAction(25, sp));
                } else {
                    DisplaySettings display = sp.displaySettings;
                    sp.drawScaledText("镜头操控与界面布局", innerX, innerY, 0.48f, innerW, ShopStyle.TEXT_LIGHT);
                    sp.drawRegion(innerX, innerY - 24.0f, innerW, 1.0f, divider);
                    float row1Y = innerY - 34.0f - 54.0f;
                    ShopStyle.drawInfoCard(sp, innerX, row1Y, innerW, 54.0f, "战场小地图位置", "支持传统 MOBA 右下角或左下角布局", display.minimapLeft ? "左下角" : "右下角 (默认)", new SettingsToggleTask(display, 2));
                    float row2Y = row1Y - 64.0f;
                    ShopStyle.drawOptionRow(sp, innerX, row2Y, innerW, 54.0f, "开局默认锁定视角 (Y 切换)", "解锁后可使用鼠标边缘滚屏、中键拖拽或点击小地图切镜", display.cameraLockDefault, new SettingsToggleTask(display, 3));
                    float row3Y = row2Y - 64.0f;
                    ShopStyle.drawOptionRow(sp, innerX, row3Y, innerW, 54.0f, "鼠标边缘平滑滚屏", "视角解锁时，指针移至屏幕边缘自动平滑移镜", display.edgePan, new SettingsToggleTask(display, 4));
                    float row4Y = row3Y - 64.0f;
                    float speed = display.edgePanSpeed;
                    // Edge-scroll speed is shown in three bands: below 0.85 one label, above 1.2
                    // another, and the standard label in between, so 0.85 and 1.2 themselves count
                    // as standard.
                    ShopStyle.drawInfoCard(sp, innerX, row4Y, innerW, 54.0f, "边缘滚屏灵敏度", "调节移镜速度以适配不同桌面分辨率", speed < 0.85f ? "舒缓" : speed > 1.2f ? "迅捷" : "标准", new SettingsToggleTask(display, 5));
                    float row5Y = row4Y - 64.0f;
                    ShopStyle.drawOptionRow(sp, innerX, row5Y, innerW, 54.0f, "智能快捷施法", "按下技能键立即向鼠标指针位置释放技能", display.quickCast, new SettingsToggleTask(display, 6));
                    ShopStyle.drawOptionRow(sp, innerX, row5Y - 64.0f, innerW, 54.0f, "攻击移动射程圆环 (A 键)", "按下 A 键攻击移动时在英雄脚下显示真实攻击距离环", display.showAttackRange, new SettingsToggleTask(display, 7));
                }
            } else {
                // Any other tab index shows a read-only two-column guide of category and
                // description, with the line set chosen by compactLayout.
                float listH = boxH - 28.0f;
                String heading = desktop ? "PC 端键鼠操作规范（与 PC 网页版 1:1 一致）" : "手机端触屏操控与合规说明（CADPA 16+）";
                sp.drawScaledText(heading, innerX, innerY, 0.48f, innerW, ShopStyle.TEXT_LIGHT);
                sp.drawRegion(innerX, innerY - 24.0f, innerW, 1.0f, divider);
                String[][] lines;
                if (desktop) {
                    lines = new String[][]{
                        {"移动与攻击", "鼠标右键移动 / 锁定敌方 · A 键攻击移动并显示射程 · S 急停 · H 坚守"},
                        {"技能与仙术", "Q / W / E / R 英雄技能 · D / F 仙术 · Ctrl+Q/W/E/R 快捷升级"},
                        {"装备与视野", "1 / 2 / 3 / 5 / 6 / 7 主动装备 · 4 放置灵眼 · B 御剑回城 · P 打开商店"},
                        {"镜头与小地图", "Y 锁/解锁镜头 · Space / F1 回中 · 中键拖拽 / 边缘滚屏 · 滚轮缩放 · F2~F5 队友"},
                        {"战况与协作", "G 或 Alt+左键 八向战术信号轮盘 · 左键点选查看目标 · C 属性 · K 功法 · Tab 战绩"},
                        {"九州与系统", "九州/闯关支持 T 闪避 / N 御剑 / V 交互 / M 地图 · F11 全屏 · Esc 暂停菜单"}
                    };
                } else {
                    lines = new String[][]{
                        {"左手走位", "左下角虚拟摇杆 360° 顺滑走位，支持跟随触控与多指同步施法"},
                        {"技能轮盘", "右下角普攻 / 补兵 / 推塔 / 一二三大招轮盘，拖动瞄准、滑至红区取消"},
                        {"装备商店", "左上角金币袋与快捷买装气泡，点开即享 104 件仙器与完整合成树"},
                        {"战况信号", "右上角战况条点击看计分板，「功法」查技能详情，右侧快捷发进攻/撤退/集合"},
                        {"队友小地图", "小地图旁实时显示队友血量与大招就绪灯，点击队友头像快速切镜支援"},
                        {"适龄合规", "《凌霄冲突》CADPA 16+ 纯广告变现（IAA）版本，公平竞技，适度游戏"}
                    };
                }
                // Row spacing shrinks to fit the box but never exceeds 56. With boxH 500, listH is
                // 472, and (472 - 52) / 6 = 70, so the step is capped at 56.
                float optStep = Math.min(56.0f, (listH - 52.0f) / lines.length);
                float optY = innerY - 38.0f;
                for (int j = 0; j < lines.length; j++) {
                    float rowY = optY - 42.0f;
                    Color rowBg = ShopStyle.DEEP_TEAL;
                    Color rowBorder = ShopStyle.DIVIDER;
                    sp.drawSmallButton(innerX, rowY, innerW, 46.0f, rowBg);
                    if (rowBorder != null) {
                        sp.drawMediumButton(innerX, rowY, innerW, 46.0f, rowBorder);
                    }
                    float textY = optY - 12.0f;
                    sp.drawScaledText(lines[j][0], innerX + 12.0f, textY, 0.38f, 118.0f, ShopStyle.TEXT_LIGHT);
                    // Alternating description colours by row parity make adjacent rows easier to
                    // tell apart.
                    sp.drawScaledText(lines[j][1], innerX + 136.0f, textY, 0.34f, innerW - 148.0f, j % 2 == 0 ? ShopStyle.OFF_WHITE : Palette.MINT);
                    optY -= optStep;
                }
            }
        }
    }

    /**
     * Wide-layout shop. Three currency pills and a five-item category sidebar are always drawn.
     * With tab 0 and not in the sect view, it shows a featured hero and four promo cards;
     * otherwise a titled banner with refresh and the shared entry list.
     */
    public final void drawShopBar(BattleScreen g, float x, float y, float pw, float ph) {
        float topY = y + ph;
        float contentTop = topY - 68.0f;
        float contentBottom = y + 22.0f;
        float contentH = contentTop - contentBottom;
        boolean loggedIn = g.loggedIn;
        Texture stoneTex = g.loadMobileTexture("currency_spirit_stone.png");
        Texture jadeTex = g.loadMobileTexture("currency_immortal_jade.png");
        float rightEdge = x + pw;
        // The pills are placed by fixed offsets from the right edge (418, 294, 184) with widths
        // 118, 104 and 118, leaving gaps of 6 between them.
        float stoneX = rightEdge - 418.0f;
        float jadeX = rightEdge - 294.0f;
        float couponX = rightEdge - 184.0f;
        float pillY = topY - 46.0f;
        // Balances are read by currency code and shown with a trailing plus. Guests see the
        // offline text in every pill instead.
        String stoneText = loggedIn ? AppUtils.concatPair(Long.toString(g.getBalance("spirit_stone")), " +") : "离线";
        String jadeText = loggedIn ? AppUtils.concatPair(Long.toString(g.getBalance("jade")), " +") : "离线";
        String couponText = loggedIn ? AppUtils.concatPair(Long.toString(g.getBalance("coupon")), " +") : "离线";
        Color pillBg = ShopStyle.DEEP_TEAL;
        Color divider = ShopStyle.DIVIDER;
        g.drawLargeButton(stoneX, pillY, 118.0f, 30.0f, pillBg);
        if (divider != null) {
            g.drawFrame(stoneX, pillY, 118.0f, 30.0f, divider);
        }
        if (stoneTex != null) {
            g.drawRegion(stoneTex, stoneX + 6.0f, pillY + 5.0f, 20.0f, 20.0f);
        }
        float textY = pillY + 21.0f;
        Color textLight = ShopStyle.TEXT_LIGHT;
        g.drawCenteredText(stoneText, stoneX + 71.0f, textY, 0.33f, 84.0f, textLight);
        Color cyan = ShopStyle.CYAN;
        g.drawLargeButton(jadeX, pillY, 104.0f, 30.0f, pillBg);
        if (cyan != null) {
            g.drawFrame(jadeX, pillY, 104.0f, 30.0f, cyan);
        }
        if (jadeTex != null) {
            g.drawRegion(jadeTex, jadeX + 6.0f, pillY + 5.0f, 20.0f, 20.0f);
        }
        g.drawCenteredText(jadeText, jadeX + 64.0f, textY, 0.33f, 70.0f, cyan);
        Color gold = Palette.GOLD;
        g.drawLargeButton(couponX, pillY, 118.0f, 30.0f, pillBg);
        if (gold != null) {
            g.drawFrame(couponX, pillY, 118.0f, 30.0f, gold);
        }
        g.drawSmallButton(couponX + 6.0f, pillY + 6.0f, 20.0f, 18.0f, ShopStyle.YELLOW);
        g.drawCenteredText("券", couponX + 16.0f, pillY + 20.0f, 0.28f, 16.0f, ShopStyle.BROWN_TEXT);
        g.drawCenteredText(couponText, couponX + 71.0f, textY, 0.33f, 84.0f, textLight);
        // One LobbyTask instance serves all three pill click areas, so any of them triggers the
        // same action, built with the login flag.
        LobbyTask walletAction = new LobbyTask(loggedIn, g, 5);
        g.addClickArea(stoneX, pillY, 118.0f, 30.0f, walletAction);
        g.addClickArea(jadeX, pillY, 104.0f, 30.0f, walletAction);
        g.addClickArea(couponX, pillY, 118.0f, 30.0f, walletAction);
        float sideX = x + 20.0f;
        g.drawSmallButton(sideX, contentBottom, 154.0f, contentH, pillBg);
        if (divider != null) {
            g.drawMediumButton(sideX, contentBottom, 154.0f, contentH, divider);
        }
        g.drawScaledText("仙宝阁 · 分类", sideX + 14.0f, contentTop - 16.0f, 0.34f, 130.0f, cyan);
        String[] tabLabels = {"仙阁典藏", "仙宝直购", "签到活动", "仙途任务", "乾坤背包"};
        // The sidebar has five items spaced 44 apart. Each gets a CountdownTask built with this
        // panel and its item index.
        for (int i = 0; i < 5; i++) {
            boolean selected = false;
            // The first two items share tabIndex 0 and are told apart by inSect. Items 2..4
            // correspond to tabIndex 1..3, so item 3 is selected when tabIndex is 2.
            if (i == 0 && this.tabIndex == 0 && !this.inSect) {
                selected = true;
            } else if (i == 1 && this.tabIndex == 0 && this.inSect) {
                selected = true;
            } else if (i >= 2 && this.tabIndex == i - 1) {
                selected = true;
            }
            ShopStyle.drawListItem(g, sideX + 8.0f, contentTop - 74.0f - i * 44, 138.0f, 38.0f, tabLabels[i], selected, new CountdownTask(this, i, g, 0));
        }
        float noteX = sideX + 10.0f;
        float noteY = contentBottom + 14.0f;
        Color noteBg = ShopStyle.BUTTON_DARK;
        Color noteBorder = ShopStyle.DIVIDER;
        g.drawSmallButton(noteX, noteY, 134.0f, 88.0f, noteBg);
        if (noteBorder != null) {
            g.drawMediumButton(noteX, noteY, 134.0f, 88.0f, noteBorder);
        }
        float noteCenterX = sideX + 77.0f;
        Color headColor = ShopStyle.TEXT_LIGHT;
        g.drawCenteredText("IAA 公平竞技", noteCenterX, contentBottom + 82.0f, 0.34f, 126.0f, headColor);
        Color mint = Palette.MINT;
        g.drawCenteredText("全英雄可免费试玩", noteCenterX, contentBottom + 56.0f, 0.29f, 126.0f, mint);
        Color offWhite = ShopStyle.OFF_WHITE;
        g.drawCenteredText("无数值付费加成", noteCenterX, contentBottom + 34.0f, 0.29f, 126.0f, offWhite);
        // The featured view also shows for negative tabIndex values, because the test is tabIndex
        // <= 0.
        if (!this.inSect && this.tabIndex <= 0) {
            ArrayList heroIds = g.heroIds;
            // Up to three heroes come from heroIds. Missing second or third slots reuse the first,
            // and an empty list falls back to a built-in id, so curId is never null.
            String featuredId = heroIds.size() > 0 ? (String) heroIds.get(0) : "pk_jianxian";
            String heroA;
            if (heroIds.size() > 1) {
                heroA = (String) heroIds.get(1);
            } else {
                heroA = featuredId;
            }
            String heroB;
            if (heroIds.size() > 2) {
                heroB = (String) heroIds.get(2);
            } else {
                heroB = featuredId;
            }
            // floorMod keeps the slot in 0..2 for negative seeds. For example, rotationSeed -1
            // picks slot 2, and 4 picks slot 1.
            String curId = (new String[]{featuredId, heroA, heroB})[Math.floorMod(this.rotationSeed, 3)];
            float featX = sideX + 154.0f + 14.0f;
            // The feature card takes 45% of the width left after the sidebar and margins, capped
            // at 430. With pw 1200 this gives 978 * 0.45 = 440.1, so 430 is used.
            float featW = Math.min(430.0f, (pw - 154.0f - 68.0f) * 0.45f);
            Color featBg = ShopStyle.PANEL_BG;
            Color featBorder = Palette.GOLD;
            g.drawSmallButton(featX, contentBottom, featW, contentH, featBg);
            if (featBorder != null) {
                g.drawMediumButton(featX, contentBottom, featW, contentH, featBorder);
            }
            Texture curHero = g.loadCardTexture(curId);
            if (curHero != null) {
                float imgX = featX + 2.0f;
                float imgY = contentBottom + 2.0f;
                float imgW = featW - 4.0f;
                g.drawRegionFit(curHero, imgX, imgY, imgW, contentH - 4.0f, 0.12f);
                g.drawIcon(imgX, imgY, imgW, contentH * 0.56f, 0.96f, true);
            }
            g.drawMediumButton(featX, contentBottom, featW, contentH, headColor);
            float tagX = featX + 14.0f;
            float tagY = contentTop - 36.0f;
            g.drawLargeButton(tagX, tagY, 94.0f, 24.0f, ShopStyle.YELLOW);
            g.drawFrame(tagX, tagY, 94.0f, 24.0f, headColor);
            float tagTextY = contentTop - 19.0f;
            g.drawCenteredText("九州典藏", featX + 61.0f, tagTextY, 0.33f, 84.0f, ShopStyle.BROWN_TEXT);
            float featRight = featX + featW;
            float freeTagX = featRight - 96.0f;
            Color freeTagBg = ShopStyle.PANEL_TEAL;
            Color freeTagBorder = ShopStyle.CYAN;
            g.drawLargeButton(freeTagX, tagY, 82.0f, 24.0f, freeTagBg);
            if (freeTagBorder != null) {
                g.drawFrame(freeTagX, tagY, 82.0f, 24.0f, freeTagBorder);
            }
            g.drawCenteredText("限免试玩", featRight - 55.0f, tagTextY, 0.3f, 74.0f, freeTagBorder);
            String featuredName = g.localizeKey(curId);
            float featTextX = featX + 18.0f;
            float featTextW = featW - 36.0f;
            // The name and the title/role/weapon line fall back to defaults through
            // getConfigOrDefault, so a hero with no config still renders text.
            g.drawScaledText(featuredName, featTextX, contentBottom + 162.0f, 0.78f, featTextW, headColor);
            g.drawScaledText(g.getConfigOrDefault(curId, "title", "昆仑仙将") + " · " + g.getConfigOrDefault(curId, "role", "战士")
                    + " · " + g.getConfigOrDefault(curId, "weapon", "昆仑仙器"), featTextX, contentBottom + 122.0f, 0.36f, featTextW, mint);
            g.drawScaledText("本期限免开放 · 训练营与 5v5 全模式均可免费体验", featTextX, contentBottom + 94.0f, 0.32f, featTextW, offWhite);
            // Two buttons share the card width minus 18 margin each side and a 10 gap. featX + 28
            // + btnW places the second one just after that gap.
            float btnW = (featW - 46.0f) * 0.5f;
            LobbyAction switchAction = new LobbyAction(this, 1);
            float btnY = contentBottom + 18.0f;
            g.drawLabeledButton("切换典藏仙将", featTextX, btnY, btnW, 44.0f, false, switchAction);
            g.drawLabeledButton("免费试玩", featX + 28.0f + btnW, btnY, btnW, 44.0f, true, new RoomCommandTask(3, g, curId));
            float cardsX = featRight + 14.0f;
            // The cards form a 2x2 grid right of the feature card with 12 gaps. Each card is half
            // the remaining height after one gap, and half the remaining width after one gap.
            float cardH = (contentH - 12.0f) * 0.5f;
            String[][] cards = new String[4][];
            String[] cardA = new String[5];
            cardA[0] = AppUtils.concatTriple(g.localizeKey(heroA), " · ", g.getConfigOrDefault(heroA, "title", "仙将"));
            cardA[1] = AppUtils.concatTriple(g.getConfigOrDefault(heroA, "role", "辅助"), " · ", g.getConfigOrDefault(heroA, "weapon", "仙器"));
            cardA[2] = AppUtils.concatPair("HERO:", heroA);
            cardA[3] = "限免";
            cardA[4] = "点击切换典藏试玩";
            float cardW = (rightEdge - 20.0f - cardsX - 12.0f) * 0.5f;
            cards[0] = cardA;
            String[] cardB = new String[5];
            cardB[0] = AppUtils.concatTriple(g.localizeKey(heroB), " · ", g.getConfigOrDefault(heroB, "title", "仙将"));
            cardB[1] = AppUtils.concatTriple(g.getConfigOrDefault(heroB, "role", "法师"), " · ", g.getConfigOrDefault(heroB, "weapon", "仙器"));
            cardB[2] = AppUtils.concatPair("HERO:", heroB);
            cardB[3] = "限免";
            cardB[4] = "点击切换典藏试玩";
            cards[1] = cardB;
            cards[2] = new String[]{"每日签到与活动", "每日签到领灵石 · 完成派对领皮肤", "promo_events.jpg", "签到", "点击进入签到活动"};
            cards[3] = new String[]{"仙宝直购商城", "灵石 / 灵玉解锁永久仙将与仙装", "promo_store.jpg", "商城", "点击浏览全部直购商品"};
            // Parallel to cards by index and passed to every ActionTask3. The two promo cards
            // carry featuredId.
            String[] cardBgs = {heroA, heroB, featuredId, featuredId};
            for (int i = 0; i < 4; i++) {
                float cx = AppUtils.scaleAndOffset(cardW, 12.0f, i % 2, cardsX);
                // i / 2 selects the row, so cards 0 and 1 sit at the top and cards 2 and 3 sit one
                // card height plus 12 lower.
                float cy = contentTop - cardH - (cardH + 12.0f) * (i / 2);
                Color cardBg = ShopStyle.DEEP_TEAL;
                Color cardBorder = ShopStyle.DIVIDER;
                g.drawSmallButton(cx, cy, cardW, cardH, cardBg);
                if (cardBorder != null) {
                    g.drawMediumButton(cx, cy, cardW, cardH, cardBorder);
                }
                String bgName = cards[i][2];
                // A "HERO:" prefix (five characters) marks a hero card texture loaded by id. Any
                // other name is treated as a mobile texture file.
                Texture cardTex = bgName.startsWith("HERO:") ? g.loadCardTexture(bgName.substring(5)) : g.loadMobileTexture(bgName);
                if (cardTex != null) {
                    float imgX = cx + 2.0f;
                    float imgY = cy + 2.0f;
                    float imgW = cardW - 4.0f;
                    float imgH = cardH - 4.0f;
                    // Hero art is faded less (0.12) than the promo pictures (0.3), and each
                    // picture gets a partial-height drawIcon layer over its lower part.
                    g.drawRegionFit(cardTex, imgX, imgY, imgW, imgH, bgName.startsWith("HERO:") ? 0.12f : 0.3f);
                    g.drawIcon(imgX, imgY, imgW, cardH * 0.72f, 0.96f, true);
                }
                g.drawMediumButton(cx, cy, cardW, cardH, Palette.GOLD);
                float badgeX = cx + 10.0f;
                float cardTop = cy + cardH;
                float badgeY = cardTop - 28.0f;
                Color badgeBg = i == 0 ? ShopStyle.TEAL_LIGHT : ShopStyle.YELLOW;
                Color badgeBorder = ShopStyle.TEXT_LIGHT;
                g.drawLargeButton(badgeX, badgeY, 72.0f, 20.0f, badgeBg);
                if (badgeBorder != null) {
                    g.drawFrame(badgeX, badgeY, 72.0f, 20.0f, badgeBorder);
                }
                g.drawCenteredText(cards[i][3], cx + 46.0f, cardTop - 13.5f, 0.28f, 66.0f, i == 0 ? ShopStyle.CYAN : ShopStyle.BROWN_TEXT);
                float cardTextX = cx + 12.0f;
                float cardTextW = cardW - 24.0f;
                g.drawScaledText(cards[i][0], cardTextX, cy + 72.0f, 0.44f, cardTextW, badgeBorder);
                g.drawScaledText(cards[i][1], cardTextX, cy + 48.0f, 0.31f, cardTextW, ShopStyle.OFF_WHITE);
                g.drawScaledText(cards[i][4], cardTextX, cy + 22.0f, 0.3f, cardTextW, ShopStyle.CYAN);
                // The whole card is clickable. The action is built with the card index and the
                // background id array.
                g.addClickArea(cx, cy, cardW, cardH, new ActionTask3(this, i, g, cardBgs, 1));
            }
            return;
        }
        // Non-featured shop view. The banner fills the space right of the sidebar up to 20 before
        // the edge, and the entry list sits inside it above a 62-high footer.
        float bannerX = sideX + 154.0f + 14.0f;
        float bannerW = rightEdge - 20.0f - bannerX;
        g.drawSmallButton(bannerX, contentBottom, bannerW, contentH, ShopStyle.PANEL_BG);
        if (noteBorder != null) {
            g.drawMediumButton(bannerX, contentBottom, bannerW, contentH, noteBorder);
        }
        String title;
        if (this.inSect) {
            title = "仙宝直购 · 英雄与仙装商城";
        } else {
            int tab = this.tabIndex;
            // Outside the sect view, tab 1 and tab 2 have their own titles, and every other tab
            // value (normally 3) gets the backpack title.
            title = tab == 1 ? "每日签到与限时活动" : tab == 2 ? "仙途日常与成长任务" : "乾坤背包 · 道具与资产";
        }
        float titleX = bannerX + 16.0f;
        float titleW = bannerW - 160.0f;
        g.drawScaledText(title, titleX, contentTop - 18.0f, 0.44f, titleW, headColor);
        if (!this.statusMessage.isEmpty()) {
            g.drawScaledText(this.statusMessage, titleX, contentTop - 44.0f, 0.34f, titleW, mint);
        }
        float bannerRight = bannerX + bannerW;
        ShopStyle.drawToggleSwitch(g, bannerRight - 110.0f, contentTop - 44.0f, 94.0f, 30.0f, "刷新", false, new QueueTask(0, g, this));
        // The list height contentH - 120 leaves room for the title and status text above it and
        // the footer button below.
        drawEntryList(g, bannerX + 14.0f, contentBottom + 62.0f, bannerW - 28.0f, contentH - 120.0f);
        if (loggedIn) {
            g.drawLabeledButton("查看微信视频福利", bannerRight - 224.0f, contentBottom + 12.0f, 208.0f, 40.0f, false, new MenuAction2(14, g));
        }
    }

    /**
     * Draws the play-mode picker in one of three layouts: an eight-card grid with a difficulty
     * strip and an enter button when compactLayout is false; a six-card grid with footer buttons
     * otherwise; and a plain six-cell grid for a non-BattleScreen target.
     */
    public final void drawModeSelect(Palette c, float x, float y, float w, float h) {
        boolean isDesktop = c instanceof BattleScreen;
        String[][] modeInfo = MODE_INFO;
        String[][] difficulties = DIFFICULTIES;
        if (isDesktop) {
            BattleScreen desktop = (BattleScreen) c;
            // Wide layout. The eight MODE_ENTRIES cards only mark a selection. Play starts from
            // the enter button, which uses the clamped selectedIndex.
            if (!desktop.compactLayout) {
                float ix = x + 22.0f;
                float iy = y + h;
                desktop.drawScaledText("万象演武 · 选择玩法与 AI 强度（离线/联机全支持）", ix, iy - 72.0f, 0.4f, w - 436.0f, Palette.MINT);
                float right = x + w;
                // The x position of the first chip is reused later as the x position of the
                // online-match button in the difficulty strip.
                float card = right - 418.0f;
                MenuAction2 customRoom = new MenuAction2(19, desktop);
                float chipY = iy - 92.0f;
                ShopStyle.drawToggleSwitch(desktop, card, chipY, 88.0f, 28.0f, "自定义房", false, customRoom);
                ShopStyle.drawToggleSwitch(desktop, right - 322.0f, chipY, 92.0f, 28.0f, "问道排位", false, new QueueTask(2, desktop, this));
                ShopStyle.drawToggleSwitch(desktop, right - 222.0f, chipY, 96.0f, 28.0f, "渡劫闯关", false, new MenuAction2(20, desktop));
                ShopStyle.drawToggleSwitch(desktop, right - 118.0f, chipY, 96.0f, 28.0f, "九州世界", false, new MenuAction2(21, desktop));
                float rowW = w - 44.0f;
                // Four cards per row with three 12-unit gaps. A rowW of 1000 gives cardW = 241.
                float cardW = (rowW - 3 * 12.0f) / 4;
                // The first row's bottom sits 332 below the frame top (104 for the header area
                // plus the 228 card height).
                float iy2 = iy - 104.0f - 228.0f;
                String[][] allPlayModes;
                int mi = 0;
                // The loop exits once mi reaches 8, leaving allPlayModes pointing at MODE_ENTRIES
                // for the enter button after the loop.
                while (true) {
                    allPlayModes = MODE_ENTRIES;
                    if (mi >= 8) {
                        break;
                    }
                    String[] mode = allPlayModes[mi];
                    float cx = AppUtils.scaleAndOffset(cardW, 12.0f, mi % 4, ix);
                    // mi / 4 selects the row, so cards 4..7 sit 240 lower (the 228 card plus a 12
                    // gap).
                    float cy = iy2 - mi / 4 * 240.0f;
                    boolean sel = this.selectedIndex == mi;
                    boolean hov = desktop.isHovered(cx, cy, cardW, 228.0f);
                    float imgX = cx + 2.0f;
                    desktop.drawSmallButton(imgX, cy - 2.0f, cardW, 228.0f, ShopStyle.SHADOW);
                    Texture tex = desktop.loadTexture(mode[3]);
                    if (tex != null) {
                        float imgY = cy + 2.0f;
                        float imgW = cardW - 4.0f;
                        desktop.drawRegionFit(tex, imgX, imgY, imgW, 224.0f, 0.35f);
                        desktop.drawIcon(imgX, imgY, imgW, 164.16f, 0.92f, true);
                        // Cards that are neither selected nor hovered get an extra dark overlay,
                        // so the chosen or pointed card stands out.
                        if (!sel && !hov) {
                            desktop.drawRegion(imgX, imgY, imgW, 224.0f, ShopStyle.BORDER_DARK);
                        }
                    } else {
                        desktop.drawSmallButton(cx, cy, cardW, 228.0f, ShopStyle.DEEP_TEAL);
                    }
                    float tagX = cx + 10.0f;
                    float cardTop = cy + 228.0f;
                    desktop.drawRegion(tagX, cardTop - 2.5f, cardW - 20.0f, 2.5f, sel ? ShopStyle.TEXT_LIGHT : hov ? Palette.GOLD : ShopStyle.DIVIDER);
                    desktop.drawMediumButton(cx, cy, cardW, 228.0f, sel ? ShopStyle.TEXT_LIGHT : hov ? Palette.GOLD : ShopStyle.DIVIDER);
                    float tagY = cardTop - 28.0f;
                    Color tagBg = sel ? ShopStyle.YELLOW : ShopStyle.PANEL_TEAL;
                    Color tagBorder = sel ? ShopStyle.TEXT_LIGHT : ShopStyle.CYAN;
                    desktop.drawLargeButton(tagX, tagY, 68.0f, 20.0f, tagBg);
                    if (tagBorder != null) {
                        desktop.drawFrame(tagX, tagY, 68.0f, 20.0f, tagBorder);
                    }
                    float tagTextY = cardTop - 13.5f;
                    desktop.drawCenteredText(mode[4], cx + 44.0f, tagTextY, 0.27f, 62.0f, sel ? ShopStyle.BROWN_TEXT : ShopStyle.TEXT_LIGHT);
                    if (sel) {
                        float cardRight = cx + cardW;
                        float selX = cardRight - 58.0f;
                        Color selBg = ShopStyle.PANEL_TEAL;
                        Color selBorder = ShopStyle.TEXT_LIGHT;
                        desktop.drawLargeButton(selX, tagY, 48.0f, 20.0f, selBg);
                        if (selBorder != null) {
                            desktop.drawFrame(selX, tagY, 48.0f, 20.0f, selBorder);
                        }
                        desktop.drawCenteredText("已选", cardRight - 34.0f, tagTextY, 0.28f, 42.0f, selBorder);
                    }
                    float textX = cx + 12.0f;
                    float textW = cardW - 24.0f;
                    desktop.drawScaledText(mode[1], textX, cy + 54.0f, 0.48f, textW, sel ? ShopStyle.TEXT_LIGHT : Color.WHITE);
                    desktop.drawScaledText(mode[2], textX, cy + 28.0f, 0.32f, textW, Palette.MINT);
                    // Clicking a card only hands its index to a RoomStateAdjuster built with this
                    // panel. Entering the mode happens through the separate enter button.
                    desktop.addClickArea(cx, cy, cardW, 228.0f, new RoomStateAdjuster(this, mi, 0));
                    mi++;
                }
                float iy4 = y + 18.0f;
                Color aiBg = ShopStyle.DEEP_TEAL;
                Color aiBorder = ShopStyle.DIVIDER;
                desktop.drawSmallButton(ix, iy4, rowW, 54.0f, aiBg);
                if (aiBorder != null) {
                    desktop.drawMediumButton(ix, iy4, rowW, 54.0f, aiBorder);
                }
                desktop.drawScaledText("AI 难度", x + 36.0f, iy4 + 34.0f, 0.36f, 70.0f, ShopStyle.GOLD);
                // Difficulty toggles are 68 wide on a 74 step from x + 112. The one whose id
                // equals difficulty is highlighted.
                for (int di = 0; di < 5; di++) {
                    String[] lvl = difficulties[di];
                    String id = lvl[0];
                    ShopStyle.drawToggleSwitch(desktop, x + 112.0f + di * 74, iy4 + 11.0f, 68.0f, 32.0f, lvl[1], this.difficulty.equals(id), new StringFieldSetTask(this, id, 2));
                }
                ShopStyle.drawToggleSwitch(desktop, x + 492.0f, iy4 + 11.0f, 78.0f, 32.0f, "观战", false, new QueueTask(3, desktop, this));
                if (desktop.loggedIn) {
                    desktop.drawLabeledButton("联网匹配", card, iy4 + 9.0f, 114.0f, 36.0f, false, new MenuAction2(22, desktop));
                }
                // Clamping keeps the enter button valid for any selectedIndex. For example, -1
                // enters the first entry and 12 enters the last.
                String[] selectedEntry = allPlayModes[Math.max(0, Math.min(7, this.selectedIndex))];
                desktop.drawLabeledButton(AppUtils.concatPair("▶ 进入 · ", selectedEntry[1]), right - 294.0f, iy4 + 7.0f, 262.0f, 40.0f, true, new GameActionTask2(this, desktop, selectedEntry));
                return;
            }
            // Compact layout. Each of the six MODE_INFO cards has its own play button carrying
            // that mode key, so no selection state is involved.
            float ix2 = x + 24.0f;
            float iy5 = y + h;
            desktop.drawScaledText("选择对战玩法 · 离线与联网全模式互通", ix2, iy5 - 76.0f, 0.44f, 360.0f, Palette.MINT);
            for (int dk = 0; dk < 5; dk++) {
                String[] lvl2 = difficulties[dk];
                String id2 = lvl2[0];
                ShopStyle.drawToggleSwitch(desktop, x + w - 468.0f + dk * 90, iy5 - 102.0f, 84.0f, 32.0f, AppUtils.concatPair("人机:", lvl2[1]), this.difficulty.equals(id2), new StringFieldSetTask(this, id2, 1));
            }
            // Texture keys and tag labels are parallel to MODE_INFO rows by index, so the three
            // arrays must stay in the same order.
            String[] cardMode = {"mode_5v5", "mode_3v3", "mode_1v1", "mode_aram", "mode_urf", "mode_training"};
            String[] modeNames = {"经典推荐", "三界乱斗", "单挑论剑", "极速团战", "爽快减CD", "自由沙盒"};
            float aiW2 = (w - 72.0f) / 3.0f;
            for (int mi2 = 0; mi2 < 6; mi2++) {
                String[] m2 = modeInfo[mi2];
                String modeKey = m2[0];
                String modeTitle = m2[1];
                String modeDesc = m2[2];
                float cx2 = AppUtils.scaleAndOffset(aiW2, 12.0f, mi2 % 3, ix2);
                // Three cards per row. mi2 / 3 moves cards 3..5 down 208 (a 196 card plus a 12
                // gap).
                float cy2 = iy5 - 314.0f - mi2 / 3 * 208.0f;
                boolean hot = desktop.isHovered(cx2, cy2, aiW2, 196.0f);
                float imgX = cx2 + 2.0f;
                Color shade = ShopStyle.SHADOW;
                desktop.drawSmallButton(imgX, cy2 - 2.0f, aiW2, 196.0f, shade);
                Texture texture2 = desktop.loadTexture(cardMode[mi2]);
                if (texture2 != null) {
                    float imgY = cy2 + 2.0f;
                    float imgW = aiW2 - 4.0f;
                    desktop.drawRegion(texture2, imgX, imgY, imgW, 192.0f);
                    desktop.drawIcon(imgX, imgY, imgW, 152.87999f, 0.92f, true);
                    // The overlay colour switches from the shadow tone to the darker border tone
                    // while the card is hovered. Without a texture, a plain teal box is drawn
                    // instead.
                    if (hot) {
                        shade = ShopStyle.BORDER_DARK;
                    }
                    desktop.drawRegion(imgX, imgY, imgW, 192.0f, shade);
                } else {
                    desktop.drawSmallButton(cx2, cy2, aiW2, 196.0f, ShopStyle.DEEP_TEAL);
                }
                float cardTop = cy2 + 196.0f;
                // The first card always uses the bright edge and border, and other cards only
                // while hovered. The first card's play button is also the only one drawn
                // highlighted.
                desktop.drawRegion(cx2 + 10.0f, cardTop - 2.0f, aiW2 - 20.0f, 2.0f, mi2 != 0 && !hot ? Palette.GOLD : ShopStyle.TEXT_LIGHT);
                desktop.drawMediumButton(cx2, cy2, aiW2, 196.0f, mi2 != 0 && !hot ? ShopStyle.DIVIDER : ShopStyle.TEXT_LIGHT);
                float tagX = cx2 + 12.0f;
                float tagY = cardTop - 30.0f;
                Color tagBg = mi2 == 0 ? ShopStyle.RUST : ShopStyle.PANEL_TEAL;
                Color tagBorder = mi2 == 0 ? ShopStyle.TEXT_LIGHT : ShopStyle.CYAN;
                desktop.drawLargeButton(tagX, tagY, 74.0f, 20.0f, tagBg);
                if (tagBorder != null) {
                    desktop.drawFrame(tagX, tagY, 74.0f, 20.0f, tagBorder);
                }
                Color textLight = ShopStyle.TEXT_LIGHT;
                desktop.drawCenteredText(modeNames[mi2], cx2 + 49.0f, cardTop - 15.5f, 0.27f, 68.0f, textLight);
                float textX = cx2 + 14.0f;
                float textW = aiW2 - 28.0f;
                desktop.drawScaledText(modeTitle, textX, cy2 + 88.0f, 0.54f, textW, textLight);
                desktop.drawScaledText(modeDesc, textX, cy2 + 62.0f, 0.36f, textW, ShopStyle.OFF_WHITE);
                desktop.drawLabeledButton("立即演武", textX, cy2 + 12.0f, textW, 36.0f, mi2 == 0, new RoomStateUpdate(this, desktop, modeKey));
            }
            // Five footer buttons with four 9-unit gaps. The 84 subtracted is those 36 units plus
            // the 24-unit margin on each side, so w 1000 gives footW 183.2.
            float footW = (w - 84.0f) / 5.0f;
            boolean lan = desktop.loggedIn;
            MenuAction2 onlineMatch = new MenuAction2(15, desktop);
            float footY = y + 22.0f;
            desktop.drawLabeledButton("联网匹配 5V5", ix2, footY, footW, 46.0f, lan, onlineMatch);
            float footStep = footW + 9.0f;
            desktop.drawLabeledButton("问道排位", ix2 + footStep, footY, footW, 46.0f, false, new QueueTask(1, desktop, this));
            desktop.drawLabeledButton("自定义房间", 2.0f * footStep + ix2, footY, footW, 46.0f, false, new MenuAction2(16, desktop));
            desktop.drawLabeledButton("渡劫闯关", 3.0f * footStep + ix2, footY, footW, 46.0f, false, new MenuAction2(17, desktop));
            desktop.drawLabeledButton("九州世界", footStep * 4.0f + ix2, footY, footW, 46.0f, false, new MenuAction2(18, desktop));
            return;
        }
        // Plain grid for a non-BattleScreen target: six 146-high cells with gold titles, and
        // buttons that pass the mode key to a LobbyActionTask.
        float ix4 = x + 24.0f;
        float iy6 = y + h;
        Color mint = Palette.MINT;
        BattleScreen c2 = (BattleScreen) c;
        c2.drawScaledText("选择对战玩法（离线/联网全支持）", ix4, iy6 - 78.0f, 0.5f, mint);
        for (int dk2 = 0; dk2 < 5; dk2++) {
            String[] lvl3 = difficulties[dk2];
            String id3 = lvl3[0];
            c2.drawLabeledButton(AppUtils.concatPair("人机:", lvl3[1]), x + w - 472.0f + dk2 * 90, iy6 - 104.0f, 84.0f, 36.0f, this.difficulty.equals(id3), new StringFieldSetTask(this, id3, 0));
        }
        // Three columns sharing w minus 72 (the 24 margins and two 12 gaps). dk3 / 3 moves the
        // second row down 160.
        float favW = (w - 72.0f) / 3.0f;
        for (int dk3 = 0; dk3 < 6; dk3++) {
            String[] m3 = modeInfo[dk3];
            String modeKey = m3[0];
            String modeTitle = m3[1];
            String modeDesc = m3[2];
            float cellX = AppUtils.scaleAndOffset(favW, 12.0f, dk3 % 3, ix4);
            float cellY = iy6 - 266.0f - dk3 / 3 * 160.0f;
            c2.drawRegion(cellX, cellY, favW, 146.0f, Palette.NAVY);
            c2.drawBorder(cellX, cellY, favW, 146.0f, 1.0f, Palette.SAGE);
            Color titleColor = Palette.GOLD;
            float centerX = favW / 2.0f + cellX;
            float textW = favW - 18.0f;
            c2.drawCenteredText(modeTitle, centerX, cellY + 124.0f, 0.62f, textW, titleColor);
            c2.drawCenteredText(modeDesc, centerX, cellY + 88.0f, 0.44f, textW, Palette.CREAM);
            c2.drawLabeledButton("立即演武", cellX + 14.0f, cellY + 14.0f, favW - 28.0f, 44.0f, dk3 == 0, new LobbyActionTask(this, c2, modeKey, 2));
        }
        float footW = (w - 84.0f) / 5.0f;
        boolean lan = c2.loggedIn;
        MenuActionRunnable onlineMatch = new MenuActionRunnable(5, c2);
        float footY = y + 36.0f;
        c2.drawLabeledButton("联网匹配 5V5", ix4, footY, footW, 56.0f, lan, onlineMatch);
        float footStep = footW + 9.0f;
        c2.drawLabeledButton("问道排位", ix4 + footStep, footY, footW, 56.0f, false, new ActionTask(9, this, c2));
        c2.drawLabeledButton("自定义房间", 2.0f * footStep + ix4, footY, footW, 56.0f, false, new MenuActionRunnable(6, c2));
        c2.drawLabeledButton("渡劫闯关", 3.0f * footStep + ix4, footY, footW, 56.0f, false, new MenuActionRunnable(7, c2));
        c2.drawLabeledButton("九州世界", footStep * 4.0f + ix4, footY, footW, 56.0f, false, new MenuActionRunnable(8, c2));
    }

    /**
     * Ranked screen with three tabs. Tab 0 draws the queue panel (mode choice, lanes, rank badge,
     * progress bar, milestones and entry buttons), and tabs 1 and 2 show the shared entry list.
     */
    public final void drawRanked(Palette c, float x, float y, float w, float h) {
        if (c instanceof BattleScreen) {
            BattleScreen d = (BattleScreen) c;
            String[] tabLabels = {"赛季排位", "本区天榜", "十境规则"};
            for (int i = 0; i < 3; i++) {
                ShopStyle.drawToggleSwitch(d, x + 22.0f + i * 130, y + h - 100.0f, 122.0f, 34.0f, tabLabels[i], this.tabIndex == i, new CountdownTask(this, i, d, 1));
            }
            if (d.loggedIn) {
                ShopStyle.drawToggleSwitch(d, x + w - 246.0f, y + h - 100.0f, 104.0f, 34.0f, "刷新资格", false, new QueueTask(4, d, this));
            }
            // Non-zero tabs skip rank loading entirely. The list they show comes from entries
            // filled by a request.
            if (this.tabIndex != 0) {
                drawEntryList(d, x + 22.0f, y + 70.0f, w - 44.0f, h - 190.0f);
            } else {
                // Called on every frame of tab 0, so the eligibility fields always reflect the
                // current account level and modesNode before the buttons below read them.
                loadRankInfo(d);
                float panelY = y + 86.0f;
                float panelHeight = y + h - 114.0f - panelY;
                // The optional ranked-hall picture is preferred, with the lobby hall image as
                // fallback, and a dark overlay is drawn only when one of them loaded.
                Texture hallTex = d.loadTexture("bg_ranked_hall");
                Texture bgTex = hallTex == null ? d.loadMobileTexture("lobby_hall_xianxia.jpg") : hallTex;
                if (bgTex != null) {
                    float bgX = x + 22.0f;
                    float bgW = w - 44.0f;
                    d.drawRegionFit(bgTex, bgX, panelY, bgW, panelHeight, 0.35f);
                    d.drawRegion(bgX, panelY, bgW, panelHeight, ShopStyle.BORDER_DARK);
                }
                float frameX = x + 22.0f;
                d.drawMediumButton(frameX, panelY, w - 44.0f, panelHeight, ShopStyle.DIVIDER);
                boolean desktop = d.compactLayout;
                float laneW;
                // The left column is narrower under compactLayout (286 against 330). The info
                // column takes everything from 16 past it to 38 before the right edge.
                if (desktop) {
                    laneW = 286.0f;
                } else {
                    laneW = 330.0f;
                }
                float leftX = x + 38.0f;
                float leftY = panelY + 16.0f;
                float leftH = panelHeight - 32.0f;
                Color leftBg = ShopStyle.BUTTON_DARK;
                Color gold = Palette.GOLD;
                d.drawSmallButton(leftX, leftY, laneW, leftH, leftBg);
                if (gold != null) {
                    d.drawMediumButton(leftX, leftY, laneW, leftH, gold);
                }
                float leftTextX = leftX + 16.0f;
                float leftTop = leftY + leftH;
                float leftTextW = laneW - 32.0f;
                d.drawScaledText("排位模式选择", leftTextX, leftTop - 18.0f, 0.44f, leftTextW, ShopStyle.TEXT_LIGHT);
                String[][] rankedModes = {
                    {"ranked_5v5", "5v5 排位赛", "预计 ~4s · 经典五人"},
                    {"ranked_3v3", "3v3 排位赛", "预计 ~6s · 三界快战"},
                    {"ranked_1v1", "1v1 排位赛", "预计 ~5s · 单挑定段"}
                };
                // Three queue rows 62 apart from 96 below the column top. The row whose id equals
                // rankedMode is highlighted and marked with an accent bar.
                for (int r = 0; r < 3; r++) {
                    String value = rankedModes[r][0];
                    boolean picked = this.rankedMode.equals(value);
                    float ry = leftTop - 96.0f - r * 62;
                    float rx = leftX + 14.0f;
                    float rw = laneW - 28.0f;
                    Color bg = picked ? ShopStyle.TEAL_LIGHT : ShopStyle.DEEP_TEAL;
                    Color border = picked ? ShopStyle.TEXT_LIGHT : ShopStyle.DIVIDER;
                    d.drawSmallButton(rx, ry, rw, 54.0f, bg);
                    if (border != null) {
                        d.drawMediumButton(rx, ry, rw, 54.0f, border);
                    }
                    if (picked) {
                        d.drawRegion(leftX + 15.0f, ry + 8.0f, 3.2f, 38.0f, ShopStyle.TEXT_LIGHT);
                    }
                    float rowTextX = leftX + 26.0f;
                    float rowTextW = laneW - 52.0f;
                    d.drawScaledText(rankedModes[r][1], rowTextX, ry + 40.0f, 0.42f, rowTextW, picked ? ShopStyle.TEXT_LIGHT : ShopStyle.OFF_WHITE);
                    d.drawScaledText(rankedModes[r][2], rowTextX, ry + 18.0f, 0.3f, rowTextW, Palette.MINT);
                    d.addClickArea(rx, ry, rw, 54.0f, new RoomStateUpdate(this, value, d));
                }
                d.drawRegion(leftX + 14.0f, leftY + 124.0f, laneW - 28.0f, 1.0f, ShopStyle.DIVIDER);
                String[] lanes = LANE_NAMES;
                // The label indexes LANE_NAMES with both lane fields, so values outside 0..4 throw
                // ArrayIndexOutOfBoundsException here.
                d.drawScaledText("偏好分路（主：" + lanes[this.primaryLane] + " / 次：" + lanes[this.secondaryLane] + "）", leftTextX, leftY + 112.0f, 0.31f, leftTextW, ShopStyle.GOLD);
                // Five lane toggles with four 4-unit gaps share the column's text width.
                float laneBtnW = (leftTextW - 4 * 4.0f) / 5;
                for (int l = 0; l < 5; l++) {
                    boolean isPrimary = l == this.primaryLane;
                    boolean isSecondary = l == this.secondaryLane;
                    // A toggle lights up when it is either the primary or the secondary lane. Each
                    // passes its lane index to a RoomStateAdjuster built with this panel.
                    ShopStyle.drawToggleSwitch(d, AppUtils.scaleAndOffset(laneBtnW, 4.0f, l, leftTextX), leftY + 56.0f, laneBtnW, 30.0f, lanes[l], isPrimary || isSecondary, new RoomStateAdjuster(this, l, 1));
                }
                d.drawAvatar(d.heroId, leftX + 30.0f, leftY + 26.0f, 15.0f);
                String heroLine = AppUtils.concatPair("当前出战：", d.localizeKey(d.heroId));
                Color textLight = ShopStyle.TEXT_LIGHT;
                d.drawScaledText(heroLine, leftX + 52.0f, leftY + 32.0f, 0.35f, laneW - 68.0f, textLight);
                float infoX = leftX + laneW + 16.0f;
                float right = x + w;
                float infoW = right - 38.0f - infoX;
                Color infoBg = ShopStyle.BUTTON_DARK;
                Color infoBorder = Palette.GOLD;
                d.drawSmallButton(infoX, leftY, infoW, leftH, infoBg);
                if (infoBorder != null) {
                    d.drawMediumButton(infoX, leftY, infoW, leftH, infoBorder);
                }
                // rank is null when no rank data has arrived. isNull covers a node that exists
                // but has no value, and the checks below treat both cases alike.
                JsonValue rank = this.rankNode != null ? this.rankNode.get("rank") : null;
                // Offline practice applies only when compactLayout is false and the user is not
                // logged in. The compact layout shows a login requirement instead.
                boolean offlinePractice = !desktop && !d.loggedIn;
                // Placement mode is assumed whenever rank data is absent, missing or flagged as
                // placement, except in offline practice.
                boolean placement = !offlinePractice && (rank == null || rank.isNull() || rank.getBoolean("placement", false));
                // The headline is chosen in order: offline practice text, guest placement text,
                // server placement count (default 5 left), tier name with stars (default name if
                // absent), or the syncing message while rank is unavailable.
                String gradeText = offlinePractice ? "离线排位体验 · 困难人机演武"
                        : !d.loggedIn ? "定级赛 · 0 / 5 场"
                        : rank != null && !rank.isNull()
                        ? placement ? AppUtils.joinWithInt("定级赛 · 余 ", rank.getInt("placementLeft", 5), " 场")
                        : rank.getString("tierName", "炼气境") + " · " + rank.getInt("stars", 0) + " 星"
                        : "正在同步本赛季段位…";
                // Games, wins and stars read as 0 when offline or when no rank node exists, so the
                // progress bar and milestones start empty.
                int games = offlinePractice || rank == null || rank.isNull() ? 0 : rank.getInt("games", 0);
                int wins = offlinePractice || rank == null || rank.isNull() ? 0 : rank.getInt("wins", 0);
                int stars = offlinePractice || rank == null || rank.isNull() ? 0 : rank.getInt("stars", 0);
                // Level is at least 1 when logged in and exactly 1 for guests, so a stored level
                // of 0 still displays as Lv.1.
                int level = d.loggedIn ? Math.max(1, d.account.level) : 1;
                float infoCenter = infoW * 0.5f + infoX;
                float orbY = leftTop - 102.0f;
                d.drawShadow(infoCenter, orbY, 82.0f, 82.0f, ShopStyle.DIVIDER);
                Texture orbTex = d.loadTexture("orb_pc_v4_dragon_phoenix_taiji");
                // Preference order for the badge: optional orb art, then the match medallion, then
                // two drawn rings with a single character showing placement or ranked status.
                Texture medal = orbTex == null ? d.loadMobileTexture("medallion_match.png") : orbTex;
                if (medal != null) {
                    d.drawRegion(medal, infoCenter - 58.0f, orbY - 58.0f, 116.0f, 116.0f);
                } else {
                    d.drawRing(infoCenter, orbY, 34.0f, ShopStyle.PANEL_TEAL);
                    d.drawRing(infoCenter, orbY, 31.0f, ShopStyle.TEAL_LIGHT);
                    d.drawCenteredText(placement ? "定" : "尊", infoCenter, orbY + 14.0f, 0.82f, 44.0f, textLight);
                }
                // maxStars defaults to 3 and is never below 1, which keeps the star row non-empty
                // and the progress divisor non-zero.
                int maxStars = Math.max(1, rank != null && !rank.isNull() ? rank.getInt("maxStars", 3) : 3);
                for (int s = 0; s < maxStars; s++) {
                    // Stars are centred on the info column at 28-unit spacing. For maxStars 3,
                    // offsets are -28, 0 and +28, and stars with index below the current star
                    // count are drawn filled.
                    float starX = (s - (maxStars - 1) * 0.5f) * 28.0f + infoCenter;
                    float starY = orbY + 68.0f;
                    boolean filled = s < stars;
                    Color empty = ShopStyle.FRAME_GLOW;
                    Color full = ShopStyle.TEXT_LIGHT;
                    d.drawDisc(starX, starY, 7.2f, filled ? full : empty);
                    d.drawRegion(starX - 8.28f, starY - 1.584f, 16.56f, 3.168f, filled ? full : empty);
                    d.drawRegion(starX - 1.584f, starY - 8.28f, 3.168f, 16.56f, filled ? full : empty);
                    d.drawDisc(starX, starY, 3.4559999f, filled ? ShopStyle.OFF_WHITE : ShopStyle.DEEP_TEAL);
                }
                Color headColor = ShopStyle.TEXT_LIGHT;
                d.drawCenteredText(gradeText, infoCenter, orbY - 62.0f, 0.58f, infoW - 40.0f, headColor);
                d.drawCenteredText("当前等级 Lv." + level + "  ·  本赛季 " + games + " 场（胜 " + wins + " 场）"
                        + (!d.loggedIn ? "  ·  离线排位演武就绪" : ""), infoCenter, orbY - 90.0f, 0.35f, infoW - 36.0f, Palette.MINT);
                float barW = infoW - 64.0f;
                float barX = infoX + 32.0f;
                float barTop = leftY + 178.0f;
                float progress;
                float goal;
                // Placement progress counts games toward 5. Ranked progress counts stars toward
                // maxStars.
                if (placement) {
                    progress = games;
                    goal = 5.0f;
                } else {
                    progress = stars;
                    goal = maxStars;
                }
                // The ratio is capped at 1. Two of three stars give 0.667, which rounds to 67 and
                // is shown as 67 / 100 LP, while placement shows the game count out of 5 instead.
                float ratio = Math.min(1.0f, progress / goal);
                int percent = Math.round(ratio * 100.0f);
                String percentStr = placement ? AppUtils.joinWithInt("定级进度：", games, " / 5 场")
                        : AppUtils.joinWithInt("当前胜点：", percent, " / 100 LP");
                float labelY = 34.0f + barTop;
                Color barColor = ShopStyle.GOLD;
                d.drawScaledText(percentStr, barX, labelY, 0.32f, barW * 0.55f, barColor);
                // The right-hand hint shows stars still needed, floored at 0, so holding more
                // stars than maxStars reads as 0 rather than a negative number.
                d.drawFittedText(placement ? "完成后定段"
                        : AppUtils.joinWithInt("晋级还需 ", Math.max(0, maxStars - stars), " 星"), barX + barW, labelY, 0.31f,
                        barW * 0.45f, ShopStyle.CYAN);
                Color track = ShopStyle.TRACK_DARK;
                Color divider = ShopStyle.DIVIDER;
                d.drawLargeButton(barX, barTop, barW, 14.0f, track);
                if (divider != null) {
                    d.drawFrame(barX, barTop, barW, 14.0f, divider);
                }
                // The fill is skipped below 1% so an empty bar shows no sliver. Its width is the
                // 8-unit-inset track times the ratio.
                if (ratio > 0.01f) {
                    d.drawRegion(barX + 4.0f, barTop + 3.0f, (barW - 8.0f) * ratio, 8.0f, barColor);
                }
                d.drawRegion(infoX + 24.0f, leftY + 148.0f, infoW - 48.0f, 1.0f, divider);
                d.drawCenteredText("赛季排位里程碑奖励", infoCenter, leftY + 136.0f, 0.38f, 220.0f, headColor);
                String[] milestoneIds = {"season_g5", "season_g15", "season_g30"};
                int[] milestoneGames = {5, 15, 30};
                String[] fallbackRewards = {"头像框·500灵石", "赛季皮·1200灵石", "仙尊印·2500灵石"};
                // Three milestone cards are always drawn. Server rows override id, game target and
                // reward text when present, and the built-in tables cover missing rows.
                JsonValue milestonesObj = this.milestonesNode != null ? this.milestonesNode.get("milestones") : null;
                float colW = (infoW - 56.0f) / 3.0f;
                for (int m = 0; m < 3; m++) {
                    JsonValue row = milestonesObj != null && m < milestonesObj.size ? milestonesObj.get(m) : null;
                    String mid = row != null ? row.getString("id", milestoneIds[m]) : milestoneIds[m];
                    // Note the getInt argument order used throughout: default first, then key.
                    // Here the built-in target is the default for gamesRequired.
                    int target = row != null ? row.getInt("gamesRequired", milestoneGames[m]) : milestoneGames[m];
                    String reward = row != null
                            ? row.getString("labelZh", "") + "·" + row.getInt("rewardSpiritStones", 0) + "灵石"
                            : fallbackRewards[m];
                    boolean claimed = row != null && row.getBoolean("claimed", false);
                    // A milestone can be claimed by a logged-in user when it is not yet claimed
                    // and either the server marks it reached or local games meet the target. With
                    // 16 games, the 5 and 15 targets qualify and the 30 target does not.
                    boolean claimable = d.loggedIn && !claimed && (row != null && row.getBoolean("reached", false) || games >= target);
                    float cardX = AppUtils.scaleAndOffset(colW, 10.0f, m, infoX + 18.0f);
                    String status = claimed ? " (已领)" : claimable ? " (可领)" : "";
                    float cardY = leftY + 20.0f;
                    Color cardBg = claimable ? ShopStyle.TEAL_LIGHT : ShopStyle.DEEP_TEAL;
                    Color cardBorder = claimable ? ShopStyle.TEXT_LIGHT : ShopStyle.DIVIDER;
                    d.drawSmallButton(cardX, cardY, colW, 68.0f, cardBg);
                    if (cardBorder != null) {
                        d.drawMediumButton(cardX, cardY, colW, 68.0f, cardBorder);
                    }
                    float cardCenter = colW * 0.5f + cardX;
                    float cardTextW = colW - 12.0f;
                    d.drawCenteredText(target + " 场" + status, cardCenter, leftY + 72.0f, 0.38f, cardTextW, claimable ? ShopStyle.TEXT_LIGHT : ShopStyle.CYAN);
                    d.drawCenteredText(reward, cardCenter, leftY + 42.0f, 0.29f, cardTextW, ShopStyle.OFF_WHITE);
                    // The action receives the claim state, target, reward text, game count and
                    // milestone id as captured this frame, plus the panel and screen.
                    d.addClickArea(cardX, cardY, colW, 68.0f, new RewardClaimTask(this, d, claimed, claimable, target, reward, games, mid, 1));
                }
                String queueLabel;
                if (this.rankedMode.equals("ranked_3v3")) {
                    queueLabel = "3v3";
                } else if (this.rankedMode.equals("ranked_1v1")) {
                    queueLabel = "1v1";
                } else {
                    queueLabel = "5v5";
                }
                // Offline practice is never locked. Otherwise the queue is locked for guests, for
                // ineligible accounts, or below the minimum level.
                boolean lvlLocked = !offlinePractice && (!d.loggedIn || !this.rankedEligible || d.account.level < this.rankedMinLevel);
                String btnText;
                // Button text priority: offline entry, login requirement, anti-addiction block,
                // level requirement showing the current level, unavailable mode, then the normal
                // room entry for the chosen queue.
                if (offlinePractice) {
                    btnText = AppUtils.concatTriple("进入 ", queueLabel, " 排位赛");
                } else if (!d.loggedIn) {
                    btnText = "需登录联网账号 · 开启排位";
                } else if ("ANTI_ADDICTION_BLOCKED".equals(this.ineligibleReason)) {
                    btnText = "成长守护受限";
                } else {
                    int accountLevel = d.account.level;
                    int minLevel = this.rankedMinLevel;
                    btnText = accountLevel < minLevel ? minLevel + "级解锁 · 当前" + accountLevel + "级"
                            : "MODE_UNAVAILABLE".equals(this.ineligibleReason) ? "暂未开放"
                            : AppUtils.concatTriple("进入 ", queueLabel, " 排位房间");
                }
                // When the lock comes from level, the left button leads to normal matches for
                // levelling. In every other case it offers joining a ranked party by room code.
                if (lvlLocked && d.loggedIn && d.account.level < this.rankedMinLevel) {
                    d.drawLabeledButton("前往普通匹配升级", frameX, y + 20.0f, 240.0f, 48.0f, false, new MenuAction2(23, d));
                } else {
                    d.drawLabeledButton("房号加入排位队", frameX, y + 20.0f, 240.0f, 48.0f, false, new QueueTask(5, d, this));
                }
                // The entry button is drawn highlighted only when unlocked. It is still clickable
                // while locked, and the action receives the offline-practice flag.
                d.drawLabeledButton(btnText, right - 342.0f, y + 20.0f, 320.0f, 48.0f, !lvlLocked, new ActionTask4(this, offlinePractice, d, 0));
            }
            return;
        }
        // Fallback ranked layout for a non-BattleScreen target. It uses the same tab, list and
        // milestone rules but has no offline practice, lane picker or progress bar.
        String[] tabs = {"赛季排位", "本区天榜", "十境规则"};
        for (int i2 = 0; i2 < 3; i2++) {
            ((BattleScreen) c).drawLabeledButton(tabs[i2], x + 22.0f + i2 * 136, y + h - 102.0f, 126.0f, 38.0f, this.tabIndex == i2, new RewardTask(this, i2, c, 0));
        }
        BattleScreen b = (BattleScreen) c;
        if (b.loggedIn) {
            b.drawLabeledButton("刷新资格", x + w - 252.0f, y + h - 102.0f, 110.0f, 38.0f, false, new ActionTask(0, this, c));
        }
        if (this.tabIndex != 0) {
            drawEntryList(c, x + 22.0f, y + 74.0f, w - 44.0f, h - 196.0f);
            return;
        }
        // As in the main layout, eligibility is refreshed before the lock and button text are
        // computed.
        loadRankInfo(c);
        String[][] modes = {{"ranked_5v5", "5v5 排位赛"}, {"ranked_3v3", "3v3 排位赛"}, {"ranked_1v1", "1v1 排位赛"}};
        for (int i3 = 0; i3 < 3; i3++) {
            String value = modes[i3][0];
            b.drawLabeledButton(modes[i3][1], x + 22.0f + i3 * 162, y + h - 156.0f, 152.0f, 42.0f, this.rankedMode.equals(value), new LobbyActionTask(this, value, c, 0));
        }
        float panelY2 = y + 104.0f;
        float panelX = x + 22.0f;
        float panelW2 = w - 44.0f;
        b.drawRegion(panelX, panelY2, panelW2, 336.0f, Palette.NAVY);
        Color gold = Palette.GOLD;
        b.drawBorder(panelX, panelY2, panelW2, 336.0f, 1.0f, gold);
        JsonValue rank2 = this.rankNode != null ? this.rankNode.get("rank") : null;
        // Same priority as the main headline, minus the offline branches: guests see a login
        // prompt, and missing rank data shows the syncing message.
        String headline = !b.loggedIn ? "登录联网账号查看段位"
                : rank2 != null && !rank2.isNull()
                ? rank2.getBoolean("placement", false)
                ? AppUtils.joinWithInt("定级赛 · 余 ", rank2.getInt("placementLeft", 5), " 场")
                : rank2.getString("tierName", "炼气境") + " · " + rank2.getInt("stars", 0) + " 星"
                : "正在同步本赛季段位…";
        int games2 = rank2 != null && !rank2.isNull() ? rank2.getInt("games", 0) : 0;
        int wins2 = rank2 != null && !rank2.isNull() ? rank2.getInt("wins", 0) : 0;
        int level2 = b.loggedIn ? Math.max(1, b.account.level) : 1;
        float panelTop = 336.0f + panelY2;
        b.drawTitle(headline, b.screenWidth / 2.0f, panelTop - 46.0f, 0.9f, gold);
        b.drawTitle("当前账号等级 Lv." + level2 + "    ·    本赛季 " + games2 + " 场（胜 " + wins2 + " 场）", b.screenWidth / 2.0f, panelTop - 104.0f, 0.52f, Palette.MINT);
        b.drawRegion(x + 44.0f, panelY2 + 156.0f, w - 88.0f, 1.0f, Palette.SAGE);
        b.drawTitle("赛季排位里程碑奖励", b.screenWidth / 2.0f, panelY2 + 140.0f, 0.46f, Palette.CREAM);
        String[] milestoneIds2 = {"season_g5", "season_g15", "season_g30"};
        int[] milestoneGames2 = {5, 15, 30};
        String[] fallbackRewards2 = {"头像框·500灵石", "赛季皮·1200灵石", "仙尊印·2500灵石"};
        JsonValue milestonesObj2 = this.milestonesNode != null ? this.milestonesNode.get("milestones") : null;
        float btnW3 = (w - 92.0f) / 3.0f;
        for (int m2 = 0; m2 < 3; m2++) {
            JsonValue row2 = milestonesObj2 != null && m2 < milestonesObj2.size ? milestonesObj2.get(m2) : null;
            String mid2 = row2 != null ? row2.getString("id", milestoneIds2[m2]) : milestoneIds2[m2];
            int target2 = row2 != null ? row2.getInt("gamesRequired", milestoneGames2[m2]) : milestoneGames2[m2];
            String reward2;
            if (row2 != null) {
                reward2 = row2.getString("labelZh", "") + "·" + row2.getInt("rewardSpiritStones", 0) + "灵石";
            } else {
                reward2 = fallbackRewards2[m2];
            }
            boolean claimed2 = row2 != null && row2.getBoolean("claimed", false);
            // Milestone buttons are highlighted when claimable, and their label appends a claimed
            // or claim marker.
            boolean claimable2 = b.loggedIn && !claimed2 && (row2 != null && row2.getBoolean("reached", false) || games2 >= target2);
            float btnX = AppUtils.scaleAndOffset(btnW3, 12.0f, m2, x + 34.0f);
            b.drawLabeledButton(target2 + "场 " + reward2 + (claimed2 ? " (已领)" : claimable2 ? " (领取)" : ""), btnX, panelY2 + 38.0f, btnW3, 64.0f, claimable2, new RewardClaimTask(this, c, claimed2, claimable2, target2, reward2, games2, mid2, 0));
        }
        boolean loggedIn = b.loggedIn;
        // Locked unless logged in, eligible and at or above the minimum level. There is no offline
        // exception in this layout.
        boolean locked = !(loggedIn && this.rankedEligible && b.account.level >= this.rankedMinLevel);
        String btnText2;
        if (!loggedIn) {
            btnText2 = "需登录联网账号";
        } else if ("ANTI_ADDICTION_BLOCKED".equals(this.ineligibleReason)) {
            btnText2 = "成长守护受限";
        } else {
            int accountLevel = b.account.level;
            int minLevel = this.rankedMinLevel;
            btnText2 = accountLevel < minLevel ? minLevel + "级解锁 · 当前" + accountLevel + "级"
                    : "MODE_UNAVAILABLE".equals(this.ineligibleReason) ? "暂未开放"
                    : AppUtils.concatTriple("进入 ", this.rankedMode.equals("ranked_3v3") ? "3v3" : this.rankedMode.equals("ranked_1v1") ? "1v1" : "5v5", " 排位房间");
        }
        // The left-button choice matches the main layout: level-locked accounts get the upgrade
        // route, and everyone else gets room-code joining.
        if (locked && b.loggedIn && b.account.level < this.rankedMinLevel) {
            b.drawLabeledButton("前往普通匹配升级", panelX, y + 24.0f, 240.0f, 56.0f, false, new MenuActionRunnable(3, c));
        } else {
            b.drawLabeledButton("房号加入排位队", panelX, y + 24.0f, 240.0f, 56.0f, false, new ActionTask(1, this, c));
        }
        b.drawLabeledButton(btnText2, x + w - 342.0f, y + 24.0f, 320.0f, 56.0f, !locked, new ActionTask(2, this, c));
    }

    /**
     * Draws one page of entries inside the given box, or a placeholder when the list is empty. It
     * clamps scrollOffset to the last page start, then adds previous and next buttons plus a page
     * counter below the box when there is more than one page.
     */
    public final void drawEntryList(Palette c, float x, float y, float w, float h) {
        // Boxes at least 470 high fit six rows, and smaller ones five, which also sets the paging
        // step used by the page buttons.
        int pageSize = h >= 470.0f ? 6 : 5;
        ArrayList entries = this.entries;
        // An empty list shows a no-records message to logged-in users and a login prompt to
        // guests, and adds no paging controls.
        if (entries.isEmpty()) {
            if (c instanceof BattleScreen) {
                BattleScreen s = (BattleScreen) c;
                float boxY = 0.34f * h + y;
                ShopStyle.drawPlainBox(s, x, boxY, w, 120.0f, ShopStyle.DEEP_TEAL, ShopStyle.DIVIDER);
                s.drawCenteredText(((BattleScreen) c).loggedIn ? "暂无数据记录" : "登录后查看完整联机数据", w * 0.5f + x, boxY + 72.0f, 0.52f, w - 40.0f, Palette.MINT);
            } else {
                BattleScreen s = (BattleScreen) c;
                s.drawTitle(s.loggedIn ? "暂无数据记录" : "登录后查看完整联机数据", w / 2.0f + x, h / 2.0f + y, 0.6f, Palette.MINT);
            }
            return;
        }
        // Integer division rounds down to a page start. With 13 entries and pageSize 6, lastPage
        // is 12, so an offset of 14 is pulled back to 12.
        int lastPage = Math.max(0, (entries.size() - 1) / pageSize * pageSize);
        if (this.scrollOffset > lastPage) {
            this.scrollOffset = lastPage;
        }
        // Rows share the height with 8-unit gaps and are capped at 72. With h 500 and six rows,
        // (500 - 40) / 6 is about 76.7, so rows are 72 high.
        float rowH = Math.min(72.0f, (h - (pageSize - 1) * 8.0f) / pageSize);
        // The loop stops at the end of the list, so the last page may show fewer rows.
        for (int i = 0; i < pageSize && this.scrollOffset + i < entries.size(); i++) {
            TaggedAction entry = (TaggedAction) entries.get(this.scrollOffset + i);
            float rowY = y + h - rowH - (rowH + 8.0f) * i;
            if (c instanceof BattleScreen) {
                BattleScreen s = (BattleScreen) c;
                boolean hovered = s.isHovered(x, rowY, w, rowH);
                Color rowBg = hovered ? ShopStyle.ACCENT_DARK : ShopStyle.DEEP_TEAL;
                Color rowBorder = hovered ? Palette.GOLD : ShopStyle.DIVIDER;
                s.drawSmallButton(x, rowY, w, rowH, rowBg);
                if (rowBorder != null) {
                    s.drawMediumButton(x, rowY, w, rowH, rowBorder);
                }
                // The left accent strip is cyan for entries with an action and dimmer for
                // display-only entries.
                s.drawRegion(x + 1.0f, rowY + 8.0f, 3.0f, rowH - 16.0f, entry.action != null ? ShopStyle.CYAN : ShopStyle.FRAME_GLOW);
                Runnable action = entry.action;
                // Entries with an action reserve 186 units on the right for their button. Others
                // leave only a 34-unit margin for text.
                float textW = w - (action != null ? 186.0f : 34.0f);
                float textX = x + 16.0f;
                s.drawScaledText(entry.name, textX, rowY + rowH - 14.0f, 0.44f, textW, ShopStyle.TEXT_LIGHT);
                s.drawScaledText(entry.group, textX, rowY + 24.0f, 0.35f, textW, Palette.CREAM);
                // The button appears only when the entry has both an action and non-empty badge
                // text. The badge text is its label, and the entry's action is registered as the
                // click area.
                if (action != null && !entry.label.isEmpty()) {
                    float btnX = x + w - 150.0f;
                    float btnY = AppUtils.scaleAndOffsetDiff(rowH, 40.0f, 0.5f, rowY);
                    ShopStyle.drawPanel(s, btnX, btnY, 134.0f, 40.0f, s.isHovered(btnX, btnY, 134.0f, 40.0f));
                    s.drawCenteredText(entry.label, btnX + 67.0f, btnY + 27.0f, 0.36f, 122.0f, ShopStyle.BROWN_TEXT);
                    s.addClickArea(btnX, btnY, 134.0f, 40.0f, entry.action);
                }
            } else {
                BattleScreen s2 = (BattleScreen) c;
                s2.drawRegion(x, rowY, w, rowH, Palette.NAVY);
                s2.drawBorder(x, rowY, w, rowH, 1.0f, Palette.SAGE);
                float textW = w - (entry.action != null ? 190.0f : 32.0f);
                float centerX = x + 16.0f + textW / 2.0f;
                s2.drawCenteredText(entry.name, centerX, rowY + rowH - 18.0f, 0.54f, textW, Palette.GOLD);
                s2.drawCenteredText(entry.group, centerX, rowY + 26.0f, 0.44f, textW, Palette.CREAM);
                if (entry.action != null && !entry.label.isEmpty()) {
                    s2.drawLabeledButton(entry.label, x + w - 154.0f, rowY + 14.0f, 138.0f, 44.0f, true, entry.action);
                }
            }
        }
        // Paging controls appear only when entries exceed one page, and sit below the box at y -
        // 56.
        if (entries.size() > pageSize) {
            if (this.scrollOffset > 0) {
                // The previous and next buttons each pass the page size to a RoomStateAdjuster
                // built with this panel, with selector 2 for previous and 3 for next.
                RoomStateAdjuster prev = new RoomStateAdjuster(this, pageSize, 2);
                ((BattleScreen) c).drawLabeledButton("上一页", x, y - 56.0f, 110.0f, 42.0f, false, prev);
            }
            // The current page is offset / pageSize + 1, and the total is the ceiling of size /
            // pageSize. Thirteen entries at offset 12 show 3 / 3.
            String pagText = this.scrollOffset / pageSize + 1 + " / " + (entries.size() + pageSize - 1) / pageSize;
            BattleScreen s3 = (BattleScreen) c;
            s3.drawTitle(pagText, x + 160.0f, y - 28.0f, 0.48f, Palette.MINT);
            // Next appears only while entries remain beyond the current page.
            if (this.scrollOffset + pageSize < entries.size()) {
                s3.drawLabeledButton("下一页", 210.0f + x, y - 56.0f, 110.0f, 42.0f, false, new RoomStateAdjuster(this, pageSize, 3));
            }
        }
    }

    /**
     * Generic tabbed view for categories other than ranked, mode select and settings. It draws the
     * category's tab buttons, a refresh button, an optional status strip and the entry list, then
     * context buttons depending on modeId and tabIndex.
     */
    public final void drawButtons(Palette c, float x, float y, float w, float h) {
        String[] labels;
        int category = (this.modeId - 1);
        // Each category has a fixed label set. Categories without one get no tabs, but refresh and
        // the list are still drawn.
        if (category == 2) {
            labels = new String[]{"命符页", "铭文养成"};
        } else if (category == 3) {
            labels = new String[]{"仙宝限免", "每日签到", "仙途任务", "乾坤背包"};
        } else if (category == 4) {
            labels = new String[]{"仙友录", "宗门", "飞鸽邮件", "传音聊天"};
        } else if (category != 5) {
            labels = new String[0];
        } else {
            labels = new String[]{"实时观战", "录像列表", "天衡裁决"};
        }
        // Tab buttons sit 134 apart from x + 22. The one equal to tabIndex is highlighted, and
        // each passes its index to a RewardTask.
        for (int i = 0; i < labels.length; i++) {
            if (c instanceof BattleScreen) {
                ShopStyle.drawToggleSwitch((BattleScreen) c, x + 22.0f + i * 134, y + h - 102.0f, 124.0f, 36.0f, labels[i], this.tabIndex == i, new RewardTask(this, i, c, 1));
            } else {
                ((BattleScreen) c).drawLabeledButton(labels[i], x + 22.0f + i * 134, y + h - 102.0f, 124.0f, 38.0f, this.tabIndex == i, new RewardTask(this, i, c, 2));
            }
        }
        boolean isDesktop = c instanceof BattleScreen;
        if (isDesktop) {
            ShopStyle.drawToggleSwitch((BattleScreen) c, x + w - 122.0f, y + h - 102.0f, 100.0f, 36.0f, "↻ 刷新", false, new ActionTask(3, this, c));
        } else {
            ActionTask refreshAction = new ActionTask(4, this, c);
            ((BattleScreen) c).drawLabeledButton("刷新", x + w - 122.0f, y + h - 102.0f, 100.0f, 38.0f, false, refreshAction);
        }
        // The status strip sits between the tab row and the list and appears only for a non-empty
        // message.
        if (!this.statusMessage.isEmpty()) {
            if (isDesktop) {
                BattleScreen battle = (BattleScreen) c;
                float top = y + h;
                ShopStyle.drawFilledBox(battle, x + 22.0f, top - 138.0f, w - 44.0f, 28.0f, ShopStyle.DEEP_TEAL, ShopStyle.DIVIDER);
                battle.drawScaledText(this.statusMessage, x + 36.0f, top - 118.0f, 0.36f, w - 72.0f, Palette.MINT);
            } else {
                BattleScreen battle = (BattleScreen) c;
                battle.drawCenteredText(this.statusMessage, battle.screenWidth / 2.0f, y + h - 126.0f, 0.48f, w - 60.0f, Palette.MINT);
            }
        }
        float listX = x + 22.0f;
        // The list box leaves 82 units at the bottom for context buttons and 146 at the top for
        // tabs and status.
        drawEntryList(c, listX, y + 82.0f, w - 44.0f, h - 228.0f);
        int mode = this.modeId;
        // Mode 5 with tab 0 adds a search-and-add button for logged-in users. The return skips the
        // later checks once a button row is drawn.
        if (mode == 5 && this.tabIndex == 0) {
            BattleScreen battle2 = (BattleScreen) c;
            if (battle2.loggedIn) {
                battle2.drawLabeledButton("搜索添加仙友", x + w - 212.0f, y + 20.0f, 190.0f, 44.0f, true, new ActionTask(5, this, c));
                return;
            }
        }
        // With tab 1, sectMember decides between a leave button and a create button.
        if (mode == 5 && this.tabIndex == 1) {
            BattleScreen battle3 = (BattleScreen) c;
            if (battle3.loggedIn) {
                if (this.sectMember) {
                    battle3.drawLabeledButton("退出当前宗门", x + w - 182.0f, y + 20.0f, 160.0f, 44.0f, false, new ActionTask(6, this, c));
                    return;
                }
                battle3.drawLabeledButton("创建新宗门", x + w - 182.0f, y + 20.0f, 160.0f, 44.0f, true, new ActionTask(7, this, c));
                return;
            }
        }
        // With tab 3, three channel buttons 94 apart highlight the one matching chatChannel, and a
        // send button sits at the right.
        if (mode == 5 && this.tabIndex == 3) {
            BattleScreen battle4 = (BattleScreen) c;
            if (battle4.loggedIn) {
                String[][] channels = {{"world", "综合"}, {"recruit", "招募"}, {"sect", "宗门"}};
                for (int ch = 0; ch < 3; ch++) {
                    String channel = channels[ch][0];
                    battle4.drawLabeledButton(channels[ch][1], listX + ch * 94, y + 20.0f, 86.0f, 44.0f, this.chatChannel.equals(channel), new LobbyActionTask(this, channel, c, 1));
                }
                battle4.drawLabeledButton("发送传音", x + w - 182.0f, y + 20.0f, 160.0f, 44.0f, true, new ActionTask(8, this, c));
                return;
            }
        }
        // Mode 4 shows a video-benefit button to logged-in users and falls through with no return,
        // as nothing follows it.
        if (mode == 4) {
            BattleScreen s = (BattleScreen) c;
            if (s.loggedIn) {
                s.drawLabeledButton("查看微信视频福利", x + w - 232.0f, y + 20.0f, 210.0f, 44.0f, false, new MenuActionRunnable(4, c));
            }
        }
    }

    /**
     * Recomputes rankedMinLevel, rankedEligible and ineligibleReason for the current rankedMode.
     * Built-in values are set first; then the first modes entry whose id matches rankedMode
     * overrides them. c must be a BattleScreen with a non-null account, as its level is read
     * before any null check.
     */
    public final void loadRankInfo(Palette c) {
        // Defaults are reapplied on every call, so stale values from a previously selected queue
        // never survive a mode change.
        this.rankedMinLevel = 15;
        boolean eligible = ((BattleScreen) c).account.level >= 15;
        this.rankedEligible = eligible;
        this.ineligibleReason = eligible ? "" : "LEVEL_TOO_LOW";
        JsonValue root = this.modesNode;
        // Without modesNode or its modes child, the level-15 defaults remain in effect.
        if (root == null) {
            return;
        }
        JsonValue modes = root.get("modes");
        if (modes == null) {
            return;
        }
        JsonValue child = modes.child;
        while ((child != null ? 1 : 0) != 0) {
            if (child == null) {
                throw new NoSuchElementException();
            }
            JsonValue next = child.next;
            // Entries without an id read as the empty string and never match a real queue id.
            if (!this.rankedMode.equals(child.getString("id", ""))) {
                child = next;
                continue;
            }
            // minLevel falls back to 15 when the matching entry omits it.
            this.rankedMinLevel = child.getInt("minLevel", 15);
            // eligible replaces the level-based default only when the key exists with a value.
            // Otherwise the level-15 comparison made above stands.
            if (child.has("eligible") && !child.get("eligible").isNull()) {
                this.rankedEligible = child.getBoolean("eligible", false);
            }
            // The reason is always taken from the matching entry, defaulting to empty, which
            // replaces the level-based reason set above.
            this.ineligibleReason = child.getString("ineligibleReason", "");
            // Only the first matching entry is used. Later entries with the same id are ignored.
            break;
        }
    }
}
