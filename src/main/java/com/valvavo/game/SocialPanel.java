/*
 * Draws the social side panel and keeps the data behind its three tabs: friends, sect and mail.
 * requestTab fetches the list for the current `tabIndex`. It reuses a list that is less than 15
 * seconds old, and `loading` blocks a second fetch while one is still running. render reads the
 * same cached nodes and the `loading` flag to pick what to draw: an offline notice, a syncing
 * line, an empty-state message or up to six rows. drawEntryCard is a separate static helper that
 * draws one clickable card. reset drops all cached lists and timestamps, so the next requestTab
 * fetches again.
 */
package com.valvavo.game;

import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.utils.JsonValue;
import app.support.AppUtils;
import com.badlogic.gdx.graphics.Color;

import java.util.ArrayList;

public final class SocialPanel {
    /**
     * Parallel to ACTION_NAMES: both hold seven entries, so index i in one pairs with index i in
     * the other.
     */
    public static final int[] ACTION_IDS = {0, 2, 3, 4, 5, 6, 8};
    public static final String[] ACTION_NAMES = {"待机", "普攻", "一技", "二技", "三技", "绝技", "回城"};
    /**
     * Three entries, so a valid framingIndex lies in 0–2.
     */
    public static final String[] FRAMING_NAMES = {"全身", "半身", "特写"};
    public static final Color DARK_BROWN = Color.valueOf("241302");
    public static final Color SHADE_DEEP = Color.valueOf("071e26d6");
    public static final Color SHADE_MID = Color.valueOf("061e26b8");
    public static final Color HOVER_OVERLAY = Color.valueOf("061f27be");

    public int dataVersion;
    public int counter;
    public boolean friendsLoaded;
    public boolean panelOpen;
    public boolean dirty;
    public int scrollY;
    public boolean sectLoaded;
    /**
     * Selected tab. 0 is friends, 1 is sect, and any other value falls to the mail branch in
     * render. The loading text in render indexes a three-entry array with it, so it must stay
     * within 0–2 there.
     */
    public int tabIndex;
    /**
     * Cached responses for tabs 0, 1 and 2. When friends is null, render uses host.fallbackLayer for the
     * friend count and list instead.
     */
    public JsonValue friendsData;
    public JsonValue sect;
    public JsonValue mails;
    public boolean loading;
    /**
     * Times in epoch milliseconds when friends, sect and mails were last requested. requestTab
     * compares them with the current time; 0 means never.
     */
    public long loadedAt;
    public long sectAt;
    public long mailAt;

    /** Draws a 242x50 card with an optional background image, a title and a tag badge. */
    public static void drawEntryCard(BattleScreen host, float x, float y, String imageKey, String title,
                                     String tag, Color accent, Runnable onTap) {
        // Hover is tested once, and the result picks the shade, edge, underline and title colors
        // below, so they all change together.
        boolean hovered = host.isHovered(x, y, 242.0F, 50.0F);
        // A shadow is drawn 2 px right and 2 px down, and the image sits on that offset position.
        // The image is 238x46, 4 px smaller than the card, so the card edge still shows around it.
        float shadowX = x + 2.0F;
        host.drawSmallButton(shadowX, y - 2.0F, 242.0F, 50.0F, ShopStyle.SHADOW);
        Texture image = host.loadTexture(imageKey);
        if (image != null) {
            float imageY = y + 2.0F;
            host.drawRegion(image, shadowX, imageY, 238.0F, 46.0F);
            // A translucent fill over the image keeps the title readable. Its color changes on
            // hover.
            host.drawRegion(shadowX, imageY, 238.0F, 46.0F, hovered ? ShopStyle.HOVER_SHADE : HOVER_OVERLAY);
        } else {
            host.drawSmallButton(x, y, 242.0F, 50.0F, hovered ? ShopStyle.HOVER_FILL : ShopStyle.CARD_FILL);
        }
        // Thin accent stripe down the left edge, 40 px tall, starting 5 px above the card's lower
        // edge.
        host.drawRegion(x + 1.0F, y + 5.0F, 3.8F, 40.0F, accent);
        host.drawRegion(x + 10.0F, y + 50.0F - 2.0F, 222.0F, 1.6F, hovered ? ShopStyle.TEXT_LIGHT : ShopStyle.EDGE);
        host.drawMediumButton(x, y, 242.0F, 50.0F, hovered ? ShopStyle.TEXT_LIGHT : ShopStyle.EDGE);
        host.drawScaledText(title, x + 16.0F, 25.0F + y + 7.0F, 0.46F, 135.52F, hovered ? ShopStyle.TEXT_LIGHT : Color.WHITE);
        // The tag badge is its text width plus 8 px padding on each side, capped at 101.64.
        // Example: text measured at 40 gives a badge 56 wide, and tagX becomes x + 176, which
        // leaves 10 px to the card's right edge.
        float tagW = Math.min(101.64F, host.measureText(tag, 0.3F) + 16.0F);
        float tagX = x + 242.0F - tagW - 10.0F;
        float tagY = 14.0F + y;
        host.drawLargeButton(tagX, tagY, tagW, 22.0F, ShopStyle.CARD_FILL);
        if (accent != null) {
            host.drawFrame(tagX, tagY, tagW, 22.0F, accent);
        }
        host.drawCenteredText(tag, 0.5F * tagW + tagX, tagY + 16.0F, 0.29F, tagW - 8.0F, accent);
        // The click area covers the whole card, whether or not an image was found.
        host.addClickArea(x, y, 242.0F, 50.0F, onTap);
    }

    /**
     * Clears the cached lists, their timestamps and the loading flag, so the next requestTab
     * fetches whatever tab is selected. tabIndex, scrollY and the other view flags keep their
     * values.
     */
    public final void reset() {
        this.friendsData = null;
        this.sect = null;
        this.mails = null;
        this.loading = false;
        this.loadedAt = 0L;
        this.sectAt = 0L;
        this.mailAt = 0L;
        this.sectLoaded = false;
        this.dirty = false;
    }

    public final void requestTab(BattleScreen host, boolean refresh) {
        // Does nothing unless a refresh is requested. It also does nothing while an earlier
        // request is pending, so only one fetch from here is in flight at a time.
        if (!refresh || this.loading) {
            return;
        }
        // The tab is captured before the request starts, so the request and its listener stay tied
        // to the tab selected now, even if mode changes later. Modes other than 0–2 have no cache
        // check and always fetch.
        final int tab = this.tabIndex;
        long now = System.currentTimeMillis();
        // Data fetched less than 15 seconds ago is reused.
        if (tab == 0 && this.friendsData != null && now - this.loadedAt < 15000L) {
            return;
        }
        if (tab == 1 && this.sect != null && now - this.sectAt < 15000L) {
            return;
        }
        if (tab == 2 && this.mails != null && now - this.mailAt < 15000L) {
            return;
        }
        // Set before sending. Until something clears it, render shows the syncing line and
        // requestTab refuses new requests.
        this.loading = true;
        // The same one-slot array goes to both the command and the ListenerTask, giving them a
        // shared place for one result node.
        JsonValue[] holder = new JsonValue[1];
        host.sendSeatCommand(new com.caoccao.javet.interop.converters.CallbackDispatcher(tab, holder, host),
                new ListenerTask(this, holder, tab, 6));
    }

    /**
     * Lays out the panel relative to panelX and the two y bounds. The online flag decides between
     * the offline notice and the tab content, and it also sets the label of the lower-right
     * button.
     */
    public final void render(BattleScreen host, float panelX, float middleY,
                             float leftY, boolean online) {
        float panelW = 312.0F;
        // Height fills the space between leftY and 74 px below middleY, but never less than 280.
        // Example: middleY 500 and leftY 100 give 326, while middleY 400 would give 226, which
        // becomes 280.
        float panelH = Math.max(280.0F, middleY - 74.0F - leftY);
        // The 312-wide panel ends 14 px left of panelX.
        float x = panelX - panelW - 14.0F;
        host.drawPanel(x, leftY, panelW, panelH);
        // The friend count in the header and the friend rows both come from this node. They fall
        // back to host.fallbackLayer before any fetch, and the count is 0 when there is no "friends"
        // member.
        JsonValue friendData = this.friendsData == null ? host.fallbackLayer : this.friendsData;
        String header = AppUtils.joinWithInt("仙友录 (",
                friendData != null && friendData.has("friends") ? friendData.get("friends").size : 0, ")");
        float pad = 18.0F;
        float top = leftY + panelH - 18.0F;
        host.drawScaledText(header, x + pad, top, 0.5F, 132.0F, ShopStyle.TEXT_LIGHT);
        ShopStyle.drawToggleSwitch(host, x + panelW - 122.0F, leftY + panelH - 41.0F, 74.0F, 26.0F,
                "完整社交", false, new FlagResetTask(this, host, 0));
        ShopStyle.drawCloseButton(host, x + panelW - 26.0F, leftY + panelH - 28.0F, 13.0F,
                new CycleTask(this, 5));
        String[] labels = {"道友列表", "同门宗友", "仙邮传书"};
        float btnY = leftY + panelH - 86.0F;
        float btnX = x + pad;
        // Three tab buttons, 88 wide and spaced 94 apart, span 2 × 94 + 88 = 276 px. That equals
        // the panel width minus 18 px padding on each side.
        for (int i = 0; i < 3; i++) {
            boolean selected = this.tabIndex == i;
            ShopStyle.drawToggleSwitch(host, i * 94.0F + btnX, btnY, 88.0F, 30.0F, labels[i], selected,
                    new PageLoadTask(this, i, host, online));
        }
        // Rows are placed downward from 12 px below the tab buttons.
        float listTop = btnY - 12.0F;
        if (!online) {
            float contentY = panelH * 0.5F + leftY + 8.0F;
            float cx = x + panelW * 0.5F;
            float cy = contentY + 32.0F;
            host.drawRing(cx, cy, 26.0F, ShopStyle.DEEP_TEAL);
            host.drawRing(cx, cy, 24.0F, ShopStyle.BUTTON_DARK);
            host.drawDisc(cx, cy, 8.5F, Palette.GOLD);
            host.drawCenteredText("离线演武模式", cx, contentY - 10.0F, 0.44F, 276.0F, ShopStyle.TEXT_LIGHT);
            host.drawCenteredText("登录联网账号即可查看在线仙友与宗门动态", cx, contentY - 34.0F, 0.32F, 276.0F, ShopStyle.OFF_WHITE);
        } else if (this.loading) {
            String s = AppUtils.concatTriple("正在同步", labels[this.tabIndex], "…");
            float cW = x + panelW * 0.5F;
            host.drawCenteredText(s, cW, listTop - 40.0F, 0.4F, panelW - 32.0F, Palette.MINT);
        } else {
            // One list is shared by whichever tab branch runs. Each branch copies the children of
            // its JSON array into it by following child and next links.
            ArrayList<JsonValue> rows = new ArrayList<>();
            if (this.tabIndex == 0) {
                JsonValue fr = friendData != null ? friendData.get("friends") : null;
                if (fr == null || fr.size == 0) {
                    float cW = x + panelW * 0.5F;
                    host.drawCenteredText("暂无仙友记录", cW, listTop - 40.0F, 0.44F, panelW - 32.0F, ShopStyle.GREY_TEAL);
                    host.drawCenteredText("点击下方展开仙友大厅添加同道好友", cW, listTop - 68.0F, 0.33F, panelW - 32.0F, ShopStyle.OFF_WHITE);
                } else {
                    for (JsonValue row = fr.child; row != null; row = row.next) {
                        rows.add(row);
                    }
                    // At most six rows, each 36 tall and 42 apart. A row is skipped once its y
                    // would fall below leftY + 72, which keeps it above the bottom buttons (leftY
                    // + 16 to leftY + 52). At the minimum height of 280, listTop is leftY + 182,
                    // so rows land at +142 and +100, the third at +58 stops the loop, and only two
                    // show.
                    for (int i = 0; i < rows.size() && i < 6; i++) {
                        float rowY = listTop - 40.0F - i * 42;
                        if (rowY < leftY + 72.0F) {
                            break;
                        }
                        JsonValue row = rows.get(i);
                        String status = row.getString("status", "");
                        // A friend counts as online if the status is non-empty and not "offline",
                        // or if the online flag is set. A missing status with no flag means
                        // offline. The status "in_battle" gets its own label below.
                        boolean isOnline = (!status.isEmpty() && !"offline".equals(status)) || row.getBoolean("online", false);
                        float rowX = x + 16.0F;
                        float rowH = 36.0F;
                        Color brd = isOnline ? Palette.GOLD : Palette.SAGE;
                        host.drawSmallButton(rowX, rowY, panelW - 32.0F, rowH, ShopStyle.DEEP_TEAL);
                        host.drawMediumButton(rowX, rowY, panelW - 32.0F, rowH, brd);
                        Color dotColor = isOnline ? ShopStyle.LIME : ShopStyle.GREY_TEAL;
                        host.drawRing(x + 28.0F, rowY + 18.0F, 4.0F, dotColor);
                        // Display name falls back from remark to name to roleName, then to a
                        // default.
                        String name = row.getString("remark", row.getString("name", row.getString("roleName", "仙友")));
                        float rowBottomY = rowY + 24.0F;
                        host.drawScaledText(name, x + 38.0F, rowBottomY, 0.37F, 164.0F, ShopStyle.OFF_WHITE);
                        String st = isOnline ? ("in_battle".equals(status) ? "对战中" : "在线") : "离线";
                        float rowRightEdge = x + panelW - 24.0F;
                        host.drawFittedText(st, rowRightEdge, rowBottomY, 0.33F, 58.0F, isOnline ? ShopStyle.LIME : ShopStyle.GREY_TEAL);
                    }
                }
            } else if (this.tabIndex == 1) {
                JsonValue mine = this.sect != null ? this.sect.get("mySect") : null;
                JsonValue members = mine != null && !mine.isNull() ? mine.get("members") : null;
                // No sect object, or a JSON null, means the player has not joined. A sect with no
                // member list shows its name and the counts instead; the counts default to 1 and
                // 30 when the fields are missing.
                if (mine == null || mine.isNull()) {
                    float cW = x + panelW * 0.5F;
                    host.drawCenteredText("暂未加入宗门", cW, listTop - 40.0F, 0.44F, panelW - 32.0F, ShopStyle.GREY_TEAL);
                    host.drawCenteredText("点击下方展开仙友大厅加入或创建宗门", cW, listTop - 68.0F, 0.33F, panelW - 32.0F, ShopStyle.OFF_WHITE);
                } else if (members == null || members.size == 0) {
                    String title = mine.getString("nameZh", "我的宗门");
                    float cW = x + panelW * 0.5F;
                    host.drawCenteredText(title, cW, listTop - 40.0F, 0.44F, panelW - 32.0F, ShopStyle.TEXT_LIGHT);
                    String line = "成员 " + mine.getInt("memberCount", 1) + "/" + mine.getInt("maxMembers", 30);
                    host.drawCenteredText(line, cW, listTop - 68.0F, 0.34F, panelW - 32.0F, Palette.MINT);
                } else {
                    for (JsonValue row = members.child; row != null; row = row.next) {
                        rows.add(row);
                    }
                    for (int i = 0; i < rows.size() && i < 6; i++) {
                        float rowY = listTop - 40.0F - i * 42;
                        if (rowY < leftY + 72.0F) {
                            break;
                        }
                        JsonValue row = rows.get(i);
                        // Unlike friends, a member with no status defaults to "offline" and there
                        // is no separate online flag.
                        boolean isOnline = !"offline".equals(row.getString("status", "offline"));
                        float rowX = x + 16.0F;
                        float rowH = 36.0F;
                        Color brd = isOnline ? Palette.GOLD : Palette.SAGE;
                        host.drawSmallButton(rowX, rowY, panelW - 32.0F, rowH, ShopStyle.DEEP_TEAL);
                        host.drawMediumButton(rowX, rowY, panelW - 32.0F, rowH, brd);
                        Color dotColor = isOnline ? ShopStyle.LIME : ShopStyle.GREY_TEAL;
                        host.drawRing(x + 28.0F, rowY + 18.0F, 4.0F, dotColor);
                        String line2 = AppUtils.concatTriple(row.getString("name", "同门"), " \u00B7 ",
                                row.getString("roleLabelZh", "弟子"));
                        float rowBottomY = rowY + 24.0F;
                        host.drawScaledText(line2, x + 38.0F, rowBottomY, 0.34F, 168.0F, ShopStyle.OFF_WHITE);
                        float rowRightEdge = x + panelW - 24.0F;
                        host.drawFittedText(isOnline ? "在线" : "离线", rowRightEdge, rowBottomY, 0.32F, 52.0F, isOnline ? ShopStyle.LIME : ShopStyle.GREY_TEAL);
                    }
                }
            } else {
                // Any mode other than 0 or 1 shows the mail list.
                JsonValue mailList = this.mails != null ? this.mails.get("mails") : null;
                if (mailList == null || mailList.size == 0) {
                    float cW = x + panelW * 0.5F;
                    host.drawCenteredText("暂无飞鸽邮件", cW, listTop - 40.0F, 0.44F, panelW - 32.0F, ShopStyle.GREY_TEAL);
                    host.drawCenteredText("系统奖励与宗门公告将发送至此", cW, listTop - 68.0F, 0.33F, panelW - 32.0F, ShopStyle.OFF_WHITE);
                } else {
                    for (JsonValue row = mailList.child; row != null; row = row.next) {
                        rows.add(row);
                    }
                    for (int i = 0; i < rows.size() && i < 6; i++) {
                        float rowY = listTop - 40.0F - i * 42;
                        if (rowY < leftY + 72.0F) {
                            break;
                        }
                        JsonValue row = rows.get(i);
                        boolean read = row.getBoolean("read", false);
                        // claimed defaults to true, so a mail without that field is never treated
                        // as having unclaimed attachments. It also needs a non-empty attachments
                        // array and claimed false.
                        boolean claimed = row.getBoolean("claimed", true);
                        JsonValue att = row.get("attachments");
                        boolean hasUnclaimed = att != null && att.size > 0 && !claimed;
                        float rowX = x + 16.0F;
                        float rowH = 36.0F;
                        // Border priority runs from unclaimed attachments, to unread, to read. The
                        // same order picks the tag text and its color below.
                        Color brd = hasUnclaimed ? ShopStyle.TEXT_LIGHT : (read ? Palette.SAGE : Palette.GOLD);
                        host.drawSmallButton(rowX, rowY, panelW - 32.0F, rowH, ShopStyle.DEEP_TEAL);
                        host.drawMediumButton(rowX, rowY, panelW - 32.0F, rowH, brd);
                        // Unread mails get a bullet prefix in front of the title.
                        String title = AppUtils.concatPair(read ? "" : "\u25CF ", row.getString("title", "仙鸽传书"));
                        float rowBottomY = rowY + 24.0F;
                        host.drawScaledText(title, x + 26.0F, rowBottomY, 0.35F, 186.0F, hasUnclaimed ? ShopStyle.TEXT_LIGHT : ShopStyle.OFF_WHITE);
                        String tag = hasUnclaimed ? "待领" : (read ? "已读" : "未读");
                        float rowRightEdge = x + panelW - 24.0F;
                        host.drawFittedText(tag, rowRightEdge, rowBottomY, 0.32F, 48.0F, hasUnclaimed ? ShopStyle.TEXT_LIGHT : (read ? ShopStyle.GREY_TEAL : ShopStyle.CYAN));
                        row.getString("title", "邮件");
                        // Only mail rows get a click area; friend and member rows are display
                        // only.
                        host.addClickArea(rowX, rowY, panelW - 32.0F, 36.0F, new FlagResetTask(this, host, 1));
                    }
                }
            }
        }
        Runnable expand = new FlagResetTask(this, host, 2);
        host.drawLabeledButton("展开仙友大厅", x + pad, leftY + 16.0F, 134.0F, 36.0F, false, expand);
        // The second button's label and its MatchToggleTask both depend on online, so offline play
        // gets a different entry point from room creation.
        String leftLabel = online ? "创建开黑房" : "进入万象演武";
        Runnable onTap = new MatchToggleTask(this, online, host);
        host.drawLabeledButton(leftLabel, x + 26.0F + 134.0F, leftY + 16.0F, 134.0F, 36.0F, true, onTap);
    }
}
