/*
 * Draws a modal item-shop dialog in one pass. It dims the screen, then lays out a category column
 * on the left, a quick-buy strip and a paged grid of recommended items in the middle, and a detail
 * pane on the right with the selected item's crafting route and upgrades. An equipped-item bar
 * with sell and undo buttons runs along the bottom. The layout is recomputed every call from
 * screenWidth and scrollY, using 720 as the base height. State that lasts across frames lives in
 * the ItemBuildHelper held in renderer: build type, slot tab, scroll row, selected label and slot
 * are read here and changed by the click tasks passed to addClickArea, so the next draw shows the
 * change.
 */
package com.valvavo.game;

import com.badlogic.gdx.utils.JsonValue;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.freetype.FreeTypeFontGenerator;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.NoSuchElementException;
import app.support.AppUtils;
public final class BattleScreen extends com.badlogic.gdx.ApplicationAdapter implements Palette {
    /**
     * Vertical overflow beyond the 720-unit base height. The dim rectangle starts at -scrollY and
     * is 2*scrollY+720 tall, so it covers that much extra above and below; the panel height limit
     * also grows by this amount.
     */
    public float scrollY;
    public boolean canConnect;
    public float animTime;
    /**
     * Width of the drawable area. The panel is 960 wide but never wider than this minus 36.
     */
    public float screenWidth;
    public FreeTypeFontGenerator fontGenerator;
    public JsonValue bodyFont;
    public JsonValue activeCells;
    public Texture frameRegion;
    public JsonValue scoreboard;
    public Texture backTexture;
    public JsonValue playerData;
    public JsonValue buttonBg;
    public JsonValue barrierEntity;
    public CloudSave parentScreen;
    public DisplaySettings displaySettings;
    public boolean dirty2;
    public final InputDialog prompt;
    public final SocialPanel assets;
    /**
     * Holds the shop's lasting selection and filter state plus the item indexes built from the
     * catalog; drawShop both reads and writes it.
     */
    public final CounterState renderer;
    public int selectedIndex;
    /**
     * Hero id used when the shop node is null, JSON null or lacks heroId. The resolved id decides
     * which items collectRecommended gathers and is shown, localized, in the quick-buy strip.
     */
    public String heroId;
    public int castSlot;
    /**
     * Chooses the alternative footer hint and undo-button labels.
     */
    public final boolean compactLayout;

    /**
     * Renders the whole shop for one frame. shop may be null or a JSON null node; then gold and
     * undo are 0, inZone is false, no items count as owned and the equipment bar is empty, so
     * nothing can be bought.
     */
    public final void drawShop(JsonValue shop) {
        CounterState dropdown = this.renderer;
        JsonValue catalog = getCatalog();
        // Must run before itemsById is read below, because the title count, the selection check
        // and every cost lookup depend on it.
        dropdown.indexItems(catalog);
        float width = this.screenWidth;
        float scroll = this.scrollY;
        flushBatch();
        // Dim everything behind the shop dialog
        drawRegion(0.0F, -scroll, width, scroll * 2.0F + 720.0F, ShopStyle.SHADOW);
        // Example: width 1280 gives panelW 960 and px 160; width 800 gives panelW 764 and px 18.
        // With scrollY 0, panelH is min(620, 674) = 620 and py = 50.
        float panelW = Math.min(960.0F, width - 36.0F);
        float panelH = Math.min(620.0F, scroll + 720.0F - 46.0F);
        float px = (width - panelW) * 0.5F;
        float py = (720.0F - panelH) * 0.5F;
        // Registers action code 19 for the area around the panel; the close button below uses code
        // 20.
        ShopStyle.drawOutsideArea(this, px, py, panelW, panelH, new MenuActionTask(19, this));
        drawPanel(px, py, panelW, panelH);
        // Every read checks for both Java null and JSON null. inZone gates all buying and selling
        // and colours the gold strip red when false.
        boolean inZone = shop != null && !shop.isNull() && shop.getBoolean("inShopZone", false);
        int gold = shop != null && !shop.isNull() ? shop.getInt("gold", 0) : 0;
        int undo = shop != null && !shop.isNull() ? shop.getInt("undo", 0) : 0;
        String heroId = shop != null && !shop.isNull() ? shop.getString("heroId", this.heroId) : this.heroId;
        ArrayList<String> ownedItems = new ArrayList<>();
        // Only the first six itemIds count, and null entries are skipped. ownedItems can therefore
        // be shorter than six and may hold duplicates; it is used for discounted costs and for
        // marking owned recipe parts.
        if (shop != null && shop.has("itemIds")) {
            JsonValue ownedIds = shop.get("itemIds");
            for (int index = 0; index < Math.min(6, ownedIds.size); ++index) {
                if (!ownedIds.get(index).isNull()) {
                    ownedItems.add(ownedIds.getString(index));
                }
            }
        }
        HashMap<String, JsonValue> itemLookup = dropdown.itemsById;
        String title = AppUtils.joinWithInt("\u4ed9\u5b9d\u88c5\u5907\u5e93 (", itemLookup.size(), ")");
        float panelTop = panelH + py;
        drawScaledText(title, px + 24.0F, panelTop - 18.0F, 0.58F, 230.0F, ShopStyle.TEXT_LIGHT);
        // Centres the 314-wide gold strip on the panel: panel centre minus half its width.
        float poucheX = panelW * 0.5F + px - 157.0F;
        float poucheY = panelTop - 45.0F;
        ShopStyle.drawSwitchBackground(this, poucheX, poucheY, 314.0F, 30.0F, inZone);
        drawMapIcon("shop_pouch", poucheX + 8.0F, poucheY + 4.0F, 22.0F, false);
        drawCenteredText("\u91d1\u5e01 " + gold + " \u00b7 " + (inZone ? "\u6cc9\u6c34\u53ef\u4e70" : "\u56de\u57ce\u6cc9\u53f0\u540e\u53ef\u8d2d\u4e70"),
                poucheX + 18.0F + 145.0F, poucheY + 21.0F, 0.38F, 278.0F, !inZone ? ShopStyle.LIGHT_RED : ShopStyle.TEXT_LIGHT);
        float panelRight = px + panelW;
        ShopStyle.drawCloseButton(this, panelRight - 28.0F, panelTop - 28.0F, 14.0F, new MenuActionTask(20, this));
        float listX = px + 18.0F;
        Color divider = ShopStyle.DIVIDER;
        drawRegion(listX, panelTop - 56.0F, panelW - 36.0F, 1.2F, divider);
        // The lists start 78 above the panel bottom, which clears the equipment bar drawn at py+18
        // with 46-high slots.
        float listY = py + 78.0F;
        float contentTop = panelTop - 64.0F;
        float listH = contentTop - listY;
        drawSmallButton(listX, listY, 104.0F, listH, ShopStyle.DEEP_TEAL);
        if (divider != null) {
            drawMediumButton(listX, listY, 104.0F, listH, divider);
        }
        // Eight category rows share the column height, capped at 44 each. Example: panelTop 670,
        // contentTop 606, listY 128, listH 478, so (478-12)/8 = 58.25, which is capped to 44.
        float typeRowH = Math.min(44.0F, (listH - 12.0F) / 8);
        for (int typeIndex = 0; typeIndex < 8; ++typeIndex) {
            // Row i's bottom sits at contentTop-6-(i+1)*rowH+4, and each row is drawn rowH-5 tall,
            // leaving a 5-unit gap. The highlight follows dropdown.buildType.
            ShopStyle.drawListItem(this, listX + 4.0F, contentTop - 6.0F - (typeIndex + 1) * typeRowH + 4.0F, 96.0F,
                    typeRowH - 5.0F, CounterState.BUILD_LABELS[typeIndex], typeIndex == dropdown.buildType,
                    new CounterRunnable(dropdown, typeIndex, 0));
        }
        float recommendX = listX + 104.0F + 10.0F;
        // The detail pane gets 40% of what remains after the 104-wide category column and 56 of
        // margins, capped at 324. Example panelW 960: 800*0.4 = 320. The middle column then gets
        // 960-18-132-320-10 = 480, and the detail pane ends exactly 18 inside the panel's right
        // edge.
        float detailW = Math.min(324.0F, (panelW - 104.0F - 56.0F) * 0.4F);
        float shopW = panelRight - 18.0F - recommendX - detailW - 10.0F;
        float shopRight = recommendX + shopW;
        float detailX = shopRight + 10.0F;
        float quickPurchaseY = contentTop - 44.0F;
        Color quickBorder = ShopStyle.DIVIDER;
        drawSmallButton(recommendX, quickPurchaseY, shopW, 44.0F, ShopStyle.DEEP_TEAL);
        if (quickBorder != null) {
            drawMediumButton(recommendX, quickPurchaseY, shopW, 44.0F, quickBorder);
        }
        float textX = recommendX + 10.0F;
        drawScaledText("\u5feb\u6377\u63a8\u8350", textX, quickPurchaseY + 29.0F, 0.31F, 64.0F, ShopStyle.TEXT_LIGHT);
        drawScaledText(localizeKey(heroId), textX, quickPurchaseY + 13.0F, 0.25F, 64.0F, Palette.MINT);
        JsonValue shopItems = getShopItems(shop);
        // At most four quick-buy cards. They share shopW minus 84 (the 76-unit label offset plus
        // an 8-unit margin) and the 5-unit gaps, capped at 106 each. Example shopW 480 with 4
        // cards: (480-84-15)/4 = 95.25.
        int shopCount = shopItems != null ? Math.min(4, shopItems.size) : 0;
        float shopCardX = recommendX + 76.0F;
        float shopCardW = shopCount > 0 ? Math.min(106.0F, (shopW - 84.0F - (shopCount - 1) * 5.0F) / shopCount) : 96.0F;
        for (int shopIndex = 0; shopIndex < shopCount; ++shopIndex) {
            JsonValue entry = shopItems.get(shopIndex);
            String itemId = entry.getString("itemId", "");
            int numId = entry.getInt("id", 0);
            int cost = entry.getInt("cost", 0);
            boolean canBuy = entry.getBoolean("canBuy", false);
            float cardX = AppUtils.scaleAndOffset(shopCardW, 5.0F, shopIndex, shopCardX);
            float cardY = quickPurchaseY + 5.0F;
            Color fill = canBuy ? ShopStyle.TEAL_LIGHT : ShopStyle.PANEL_BG;
            Color border = canBuy ? ShopStyle.LIME : ShopStyle.DIVIDER;
            drawSmallButton(cardX, cardY, shopCardW, 34.0F, fill);
            if (border != null) {
                drawMediumButton(cardX, cardY, shopCardW, 34.0F, border);
            }
            if (!itemId.isEmpty()) {
                drawMapIcon(itemId, cardX + 4.0F, quickPurchaseY + 8.0F, 28.0F, false);
            }
            String name = entry.getString("name", "");
            float nameX = cardX + 35.0F;
            float nameW = shopCardW - 38.0F;
            drawScaledText(name, nameX, quickPurchaseY + 32.0F, 0.26F, nameW, ShopStyle.OFF_WHITE);
            drawScaledText(cost + "\u91d1", nameX, quickPurchaseY + 17.0F, 0.25F, nameW,
                    canBuy ? ShopStyle.TEXT_LIGHT : ShopStyle.GREY_TEAL);
            // The task captures this frame's gold and inZone, so a click acts on the values that
            // were on screen when it was drawn.
            addClickArea(cardX, cardY, shopCardW, 34.0F, new ItemCardTask(dropdown, itemId, canBuy, this, numId, cost, gold, inZone));
        }
        float slotQuickY = quickPurchaseY - 32.0F;
        // Six slot tabs with five 5-unit gaps share shopW. Example shopW 480: (480-25)/6 is about
        // 75.8 each.
        float slotQuickW = (shopW - 5 * 5.0F) / 6;
        for (int slotIndex = 0; slotIndex < 6; ++slotIndex) {
            ShopStyle.drawToggleSwitch(this, AppUtils.scaleAndOffset(slotQuickW, 5.0F, slotIndex, recommendX), slotQuickY,
                    slotQuickW, 26.0F, CounterState.STAT_LABELS[slotIndex], dropdown.statFilter == slotIndex,
                    new CounterRunnable(dropdown, slotIndex, 1));
        }
        // Fills selectedItems for the current filters and heroId. It must come before
        // selectedItems is read, including by the fallback below.
        dropdown.collectRecommended(catalog, heroId);
        boolean missingSelection = dropdown.label.isEmpty();
        ArrayList<JsonValue> recommendedItems = dropdown.selectedItems;
        HashMap<String, ArrayList<JsonValue>> byIngredient = dropdown.itemsByIngredient;
        // Fall back to the first listed item that has a recipe or upgrades
        if ((missingSelection || !itemLookup.containsKey(dropdown.label)) && !recommendedItems.isEmpty()) {
            String fallbackId = recommendedItems.get(0).getString("id", "");
            for (JsonValue item : recommendedItems) {
                String id = item.getString("id", "");
                JsonValue from = item.get("from");
                if (from != null && from.size > 0 || byIngredient.containsKey(id)) {
                    fallbackId = id;
                    break;
                }
            }
            dropdown.label = fallbackId;
        }
        float listAreaTop = slotQuickY - 8.0F;
        float listAreaH = listAreaTop - listY;
        // Stores the list area's current bounds on statSink every frame, so it always matches the
        // layout just computed.
        dropdown.layout.set(recommendX, listY, shopW, listAreaH);
        Color listBorder = ShopStyle.DIVIDER;
        drawSmallButton(recommendX, listY, shopW, listAreaH, ShopStyle.DEEP_TEAL);
        if (listBorder != null) {
            drawMediumButton(recommendX, listY, shopW, listAreaH, listBorder);
        }
        int columns;
        // Three columns need at least 430 units of width; narrower lists use two.
        if (shopW >= 430.0F) {
            columns = 3;
        } else {
            columns = 2;
        }
        // Width left after the 20 and 12 margins and the 7-unit column gaps. Example shopW 480
        // with 3 columns: (480-32-14)/3 is about 144.7.
        float cardW = (shopW - 20.0F - 12.0F - (columns - 1) * 7.0F) / columns;
        // Rows are pitched at 64 units, with 36 reserved at the bottom for the footer. Example
        // listAreaH 394: 358/64 gives 5 visible rows. With 20 items in 3 columns, totalRows is 7
        // and maxPage is 2.
        int visibleRows = Math.max(1, (int) ((listAreaH - 36.0F) / 64.0F));
        int totalRows = (recommendedItems.size() + columns - 1) / columns;
        int maxPage = Math.max(0, totalRows - visibleRows);
        // Clamping and writing scrollRow back corrects a stale value left from a longer list.
        // Example: scrollRow 2 with 3 columns gives startIndex 6 and endIndex min(20, 21) = 20.
        int startIndex = (dropdown.gold = MathUtils.clamp(dropdown.gold, 0, maxPage)) * columns;
        int endIndex = Math.min(recommendedItems.size(), visibleRows * columns + startIndex);
        for (int cardIndex = startIndex; cardIndex < endIndex; ++cardIndex) {
            JsonValue item = recommendedItems.get(cardIndex);
            int visibleIndex = cardIndex - startIndex;
            int column = visibleIndex % columns;
            int row = visibleIndex / columns;
            float cx = AppUtils.scaleAndOffset(cardW, 7.0F, column, textX);
            // Row 0's card bottom sits 68 below the top of the list area (a 10 margin plus the 58
            // card height); each further row is 64 lower.
            float cy = listAreaTop - 10.0F - 58.0F - row * 64.0F;
            String id = item.getString("id", "");
            int numId = item.getInt("numId", 0);
            // The price shown depends on ownedItems, so it may be lower than the item's listed
            // cost. The item counts as affordable only when the player is in the zone.
            int displayCost = dropdown.effectiveCost(item, ownedItems);
            boolean affordable = inZone && displayCost <= gold;
            boolean selected = id.equals(dropdown.label);
            boolean hovered = isHovered(cx, cy, cardW, 58.0F);
            // Selection outranks hover for the fill. For the border, selected outranks affordable,
            // which outranks the default divider.
            Color fill = selected ? ShopStyle.TEAL_LIGHT : hovered ? ShopStyle.GREEN_DARK : ShopStyle.PANEL_BG;
            Color border;
            if (selected) {
                border = ShopStyle.TEXT_LIGHT;
            } else if (affordable) {
                border = ShopStyle.LIME;
            } else {
                border = ShopStyle.DIVIDER;
            }
            drawSmallButton(cx, cy, cardW, 58.0F, fill);
            if (border != null) {
                drawMediumButton(cx, cy, cardW, 58.0F, border);
            }
            drawMapIcon(id, cx + 6.0F, cy + 7.0F, 44.0F, false);
            String name = item.getString("name", id);
            float nameX = cx + 55.0F;
            float nameY = cy + 44.0F;
            float nameW = cardW - 60.0F;
            drawScaledText(name, nameX, nameY, 0.35F, nameW, selected ? ShopStyle.TEXT_LIGHT : ShopStyle.OFF_WHITE);
            drawScaledText(displayCost + " \u91d1", nameX, cy + 21.0F, 0.33F, nameW,
                    affordable ? ShopStyle.TEXT_LIGHT : ShopStyle.GREY_TEAL);
            item.getString("name", "");
            addClickArea(cx, cy, cardW, 58.0F, new TrackerClickTask(dropdown, this, id, numId, displayCost, gold, inZone));
        }
        // The scroll rail appears only when some rows don't fit.
        if (maxPage > 0) {
            float railX = shopRight - 10.0F;
            float railY = listY + 32.0F;
            float railH = listAreaH - 42.0F;
            drawRegion(railX, railY, 4.0F, railH, ShopStyle.SCROLL_RAIL);
            // Thumb height is the visible share of the rows, at least 24. Example: railH 352, 5 of
            // 7 rows gives about 251. Y grows upward, so scrollRow 0 puts the thumb at the top and
            // maxPage puts it at railY.
            float thumbH = Math.max(24.0F, (float) visibleRows / Math.max(1, totalRows) * railH);
            drawRegion(railX, (1.0F - (float) dropdown.gold / maxPage) * (railH - thumbH) + railY, 4.0F, thumbH,
                    ShopStyle.GOLD);
        }
        int visibleItemCount = recommendedItems.size();
        boolean compact = this.compactLayout;
        // The count is the full recommended list, not only the cards on this page.
        drawScaledText("\u5171 " + visibleItemCount + " \u4ef6\u88c5\u5907 \u00b7 \u53cc\u51fb\u5feb\u4e70"
                + (compact ? " \u00b7 \u6eda\u8f6e\u7ffb\u9875" : " \u00b7 \u4e0a\u4e0b\u7ffb\u9875"), textX, listY + 18.0F,
                0.29F, shopW - 122.0F, ShopStyle.GREY_TEAL);
        if (maxPage > 0) {
            // Previous uses ActionRunnable code 3; next uses CounterRunnable mode 2 and is given
            // maxPage.
            ActionRunnable previousPage = new ActionRunnable(dropdown, 3);
            float pageButtonY = listY + 5.0F;
            ShopStyle.drawToggleSwitch(this, shopRight - 104.0F, pageButtonY, 46.0F, 22.0F, "\u4e0a\u9875", false, previousPage);
            ShopStyle.drawToggleSwitch(this, shopRight - 52.0F, pageButtonY, 46.0F, 22.0F, "\u4e0b\u9875", false,
                    new CounterRunnable(dropdown, maxPage, 2));
        }
        Color detailFill = ShopStyle.PANEL_BG;
        Color gold2 = Palette.GOLD;
        drawSmallButton(detailX, listY, detailW, listH, detailFill);
        if (gold2 != null) {
            drawMediumButton(detailX, listY, detailW, listH, gold2);
        }
        // null when the label matches no catalog item, which can happen when the recommended list
        // is empty. The whole detail section and the buy button are then skipped.
        JsonValue selectedItem = itemLookup.get(dropdown.label);
        if (selectedItem != null) {
            int selectedNumId = selectedItem.getInt("numId", 0);
            int selectedCost = selectedItem.getInt("cost", 0);
            int displayCost = dropdown.effectiveCost(selectedItem, ownedItems);
            boolean affordable;
            if (inZone && displayCost <= gold) {
                affordable = true;
            } else {
                affordable = false;
            }
            String selectedId = dropdown.label;
            float detailContentX = detailX + 14.0F;
            float detailIconY = contentTop - 64.0F;
            drawMapIcon(selectedId, detailContentX, detailIconY, 52.0F, false);
            drawBorder(detailContentX, detailIconY, 52.0F, 52.0F, 1.4F, gold2);
            String selectedName = selectedItem.getString("name", "");
            float detailTextX = detailX + 76.0F;
            float detailTextW = detailW - 88.0F;
            drawScaledText(selectedName, detailTextX, contentTop - 20.0F, 0.49F, detailTextW, ShopStyle.TEXT_LIGHT);
            // A discounted price shows both the effective and the original cost; otherwise only
            // the total is shown. The text is lime when affordable and gold otherwise.
            drawScaledText(displayCost < selectedCost ? "\u6298\u540e " + displayCost + " \u91d1 (\u539f\u4ef7 " + selectedCost + ")"
                    : AppUtils.joinWithInt("\u603b\u4ef7 ", displayCost, " \u91d1"), detailTextX, quickPurchaseY, 0.35F,
                    detailTextW, affordable ? ShopStyle.LIME : gold2);
            String limitLabel = selectedItem.getString("limitLabel", "");
            if (!limitLabel.isEmpty()) {
                drawScaledText(limitLabel, detailTextX, contentTop - 60.0F, 0.25F, detailTextW, ShopStyle.LIGHT_RED);
            }
            float statsY = contentTop - 78.0F;
            // Stats wrap to at most 2 lines. drawWrappedText's return value becomes the next top
            // position, so each block stacks below the one before.
            String stats = CounterState.describeStats(selectedItem.get("stats"));
            if (!stats.isEmpty()) {
                statsY = ShopStyle.drawWrappedText(this, stats, detailContentX, statsY, detailW - 28.0F, 0.33F, 16.0F, 2,
                        ShopStyle.CYAN) - 2.0F;
            }
            String desc = selectedItem.getString("desc", "");
            float cursorY = !desc.isEmpty()
                    ? ShopStyle.drawWrappedText(this, desc, detailContentX, statsY, detailW - 28.0F, 0.3F, 15.0F, 2, Palette.MINT) - 4.0F
                    : statsY;
            JsonValue passives = selectedItem.get("passives");
            JsonValue activeMeta = selectedItem.get("activeMeta");
            // The ability box appears when there is at least one passive or a non-null activeMeta.
            // Each passive has a bracketed prefix that depends on unique (which defaults to true),
            // then its name and description. The active ability adds its cd value followed by "s".
            // Entries are separated by newlines.
            if (passives != null && passives.size > 0 || activeMeta != null && !activeMeta.isNull()) {
                StringBuilder textBuilder = new StringBuilder();
                if (passives != null) {
                    JsonValue next;
                    for (JsonValue passive = passives.child; passive != null; passive = next) {
                        if (passive == null) {
                            throw new NoSuchElementException();
                        }
                        next = passive.next;
                        if (textBuilder.length() > 0) {
                            textBuilder.append("\n");
                        }
                        textBuilder.append(passive.getBoolean("unique", true) ? "\u3010\u552f\u4e00\u88ab\u52a8\u00b7"
                                : "\u3010\u88ab\u52a8\u00b7");
                        textBuilder.append(passive.getString("name", ""));
                        textBuilder.append("\u3011");
                        textBuilder.append(passive.getString("desc", ""));
                    }
                }
                if (activeMeta != null && !activeMeta.isNull()) {
                    if (textBuilder.length() > 0) {
                        textBuilder.append("\n");
                    }
                    textBuilder.append("\u3010\u4e3b\u52a8\u00b7");
                    textBuilder.append(activeMeta.getString("name", ""));
                    textBuilder.append(" ");
                    textBuilder.append(activeMeta.getInt("cd", 0));
                    textBuilder.append("s\u3011");
                    textBuilder.append(activeMeta.getString("desc", ""));
                }
                // The box is 72 tall when the text is longer than 42 characters and 52 otherwise.
                // The text itself is limited to 4 lines.
                float abilityH = Math.min(82.0F, Math.max(48.0F, textBuilder.length() > 42 ? 72.0F : 52.0F));
                float abilityX = detailX + 12.0F;
                float abilityY = cursorY - abilityH;
                float abilityW = detailW - 24.0F;
                Color abilityBorder = ShopStyle.DIVIDER;
                drawSmallButton(abilityX, abilityY, abilityW, abilityH, ShopStyle.DEEP_TEAL);
                if (abilityBorder != null) {
                    drawMediumButton(abilityX, abilityY, abilityW, abilityH, abilityBorder);
                }
                ShopStyle.drawWrappedText(this, textBuilder.toString(), detailX + 18.0F, cursorY - 10.0F, detailW - 36.0F,
                        0.28F, 14.0F, 4, ShopStyle.OFF_WHITE);
                cursorY = abilityY - 8.0F;
            }
            JsonValue craftParts = selectedItem.get("from");
            // The route needs more than 146 units above listY to fit the header, the 60-high nodes
            // and the buy button. Otherwise it is skipped entirely.
            if (craftParts != null && craftParts.size > 0 && cursorY > listY + 146.0F) {
                int partsCost = 0;
                for (int part = 0; part < craftParts.size; ++part) {
                    JsonValue partItem = itemLookup.get(craftParts.getString(part));
                    if (partItem != null) {
                        partsCost = partItem.getInt("cost", 0) + partsCost;
                    }
                }
                // The crafting fee is the item's cost minus the summed cost of all its known
                // parts, floored at 0. Example: cost 2000 with parts costing 800 and 700 gives
                // 500. Unknown part ids add nothing, and every part counts even though only four
                // nodes are drawn.
                int synth = Math.max(0, selectedCost - partsCost);
                drawRegion(detailX + 12.0F, cursorY, detailW - 24.0F, 1.0F, ShopStyle.DIVIDER);
                float headerY = cursorY - 8.0F;
                drawScaledText("\u5408\u6210\u8def\u7ebf", detailContentX, headerY, 0.32F, 90.0F, ShopStyle.TEXT_LIGHT);
                drawFittedText(AppUtils.joinWithInt("\u5408\u6210\u8d39 ", synth, " \u91d1"), detailX + detailW - 14.0F,
                        headerY, 0.29F, 130.0F, Palette.MINT);
                float nodeRowY = headerY - 20.0F;
                float routeY = nodeRowY - 10.0F;
                Color routeColor = ShopStyle.GOLD;
                // Vertical stub from the centre of the pane down to the horizontal bar.
                drawRegion(detailW * 0.5F + detailX - 0.8F, routeY, 1.6F, 12.0F, routeColor);
                int nodeCount = Math.min(4, craftParts.size);
                float gaps = nodeCount - 1;
                float gapsW = gaps * 6.0F;
                float nodeCountF = nodeCount;
                // Example detailW 320 with 3 parts: (292-12)/3 is about 93.3, which is capped to
                // 84. The row spans 264 and starts (320-264)/2 = 28 from detailX, so the nodes are
                // centred.
                float nodeW = Math.min(84.0F, (detailW - 28.0F - gapsW) / nodeCountF);
                float nodeStartX = (detailW - (nodeCountF * nodeW + gapsW)) * 0.5F + detailX;
                // Horizontal bar joining the ingredient nodes
                if (nodeCount > 1) {
                    float halfNode = nodeW * 0.5F;
                    float lineStart = nodeStartX + halfNode;
                    // The bar runs from the first node's centre to the last node's centre, a
                    // length of (nodeW+6)*gaps. Example: (84+6)*2 = 180.
                    drawRegion(lineStart, routeY, (nodeW + 6.0F) * gaps + nodeStartX + halfNode - lineStart, 1.4F, routeColor);
                }
                float nodeY = nodeRowY - 78.0F;
                for (int part = 0; part < nodeCount; ++part) {
                    String partId = craftParts.getString(part);
                    JsonValue partItem = itemLookup.get(partId);
                    // An unknown part is skipped but keeps its slot, because positions come from
                    // the index, so a gap remains under the bar.
                    if (partItem == null) {
                        continue;
                    }
                    float nodeX = AppUtils.scaleAndOffset(nodeW, 6.0F, part, nodeStartX);
                    float nodeCenterX = nodeW * 0.5F + nodeX;
                    drawRegion(nodeCenterX - 0.8F, nodeY + 60.0F, 1.6F, 8.0F, ShopStyle.GOLD);
                    boolean already = ownedItems.contains(partId);
                    Color fill = already ? ShopStyle.TEAL_LIGHT : ShopStyle.DEEP_TEAL;
                    Color border = already ? ShopStyle.LIME : ShopStyle.DIVIDER;
                    drawSmallButton(nodeX, nodeY, nodeW, 60.0F, fill);
                    if (border != null) {
                        drawMediumButton(nodeX, nodeY, nodeW, 60.0F, border);
                    }
                    drawMapIcon(partId, AppUtils.scaleAndOffsetDiff(nodeW, 24.0F, 0.5F, nodeX), nodeY + 32.0F, 24.0F, false);
                    String partName = partItem.getString("name", "");
                    float labelW = nodeW - 6.0F;
                    drawCenteredText(partName, nodeCenterX, nodeY + 27.0F, 0.26F, labelW, ShopStyle.OFF_WHITE);
                    drawCenteredText(already ? "\u5df2\u62e5\u6709" : partItem.getInt("cost", 0) + "\u91d1", nodeCenterX,
                            nodeY + 12.0F, 0.26F, labelW, already ? ShopStyle.LIME : ShopStyle.TEXT_LIGHT);
                    // Clicking a part uses TrackerNameUpdate mode 0 with that part's id; upgrade
                    // cards below use mode 1.
                    addClickArea(nodeX, nodeY, nodeW, 60.0F, new TrackerNameUpdate(0, dropdown, partId));
                }
                cursorY = nodeY - 8.0F;
            }
            ArrayList<JsonValue> upgrades = byIngredient.get(dropdown.label);
            // Upgrades are drawn only when more than 120 units remain above listY, so the 56-high
            // cards never overlap the buy button.
            if (upgrades != null && !upgrades.isEmpty() && cursorY > listY + 120.0F) {
                drawRegion(detailX + 12.0F, cursorY, detailW - 24.0F, 1.0F, ShopStyle.DIVIDER);
                float headerY = cursorY - 8.0F;
                float upgradeAreaW = detailW - 28.0F;
                drawScaledText("\u53ef\u8fdb\u9636\u5408\u6210 (\u70b9\u51fb\u67e5\u770b)\uff1a", detailContentX, headerY, 0.3F,
                        upgradeAreaW, ShopStyle.GOLD);
                float upgradeRowY = headerY - 66.0F;
                int upgradeCount = Math.min(4, upgrades.size());
                // Up to four cards with 5-unit gaps, each at most 72 wide. Example: (292-15)/4 =
                // 69.25.
                float upgradeW = Math.min(72.0F, (upgradeAreaW - (upgradeCount - 1) * 5.0F) / upgradeCount);
                for (int upgradeIndex = 0; upgradeIndex < upgradeCount; ++upgradeIndex) {
                    JsonValue upgradeItem = upgrades.get(upgradeIndex);
                    String upgradeId = upgradeItem.getString("id", "");
                    float upgradeX = AppUtils.scaleAndOffset(upgradeW, 5.0F, upgradeIndex, detailContentX);
                    drawSmallButton(upgradeX, upgradeRowY, upgradeW, 56.0F, ShopStyle.DEEP_TEAL);
                    Color upgradeBorder = Palette.GOLD;
                    if (upgradeBorder != null) {
                        drawMediumButton(upgradeX, upgradeRowY, upgradeW, 56.0F, upgradeBorder);
                    }
                    drawMapIcon(upgradeId, AppUtils.scaleAndOffsetDiff(upgradeW, 22.0F, 0.5F, upgradeX), upgradeRowY + 30.0F,
                            22.0F, false);
                    String upgradeName = upgradeItem.getString("name", "");
                    Color nameColor = ShopStyle.OFF_WHITE;
                    float upgradeCenterX = upgradeW * 0.5F + upgradeX;
                    float labelW = upgradeW - 6.0F;
                    drawCenteredText(upgradeName, upgradeCenterX, upgradeRowY + 25.0F, 0.25F, labelW, nameColor);
                    drawCenteredText(dropdown.effectiveCost(upgradeItem, ownedItems) + "\u91d1", upgradeCenterX,
                            upgradeRowY + 11.0F, 0.25F, labelW, ShopStyle.TEXT_LIGHT);
                    addClickArea(upgradeX, upgradeRowY, upgradeW, 56.0F, new TrackerNameUpdate(1, dropdown, upgradeId));
                }
            }
            // Three label cases: affordable shows the cost; in the zone but short shows the
            // shortfall (cost 2000 with gold 1500 gives 500); out of the zone shows the cost with
            // a different label. The button is active only when affordable.
            int shortfall = Math.max(0, displayCost - gold);
            drawLabeledButton(affordable ? AppUtils.joinWithInt("\u8d2d\u4e70\u88c5\u5907 (", displayCost, " \u91d1)")
                    : inZone ? AppUtils.joinWithInt("\u8fd8\u5dee ", shortfall, " \u91d1")
                    : AppUtils.joinWithInt("\u9700\u56de\u57ce\u6cc9\u53f0\u8d2d\u4e70 (", displayCost, " \u91d1)"),
                    detailContentX, listY + 12.0F, detailW - 28.0F, 42.0F, affordable,
                    new BuyTask(dropdown, this, selectedNumId, displayCost, gold, inZone));
        }
        float barY = py + 18.0F;
        drawScaledText("\u88c5\u5907\u680f\uff1a", px + 22.0F, barY + 32.0F, 0.4F, Palette.MINT);
        // Reads the same itemIds as ownedItems, but here by position, so slot i matches index i.
        // Null or missing entries become empty slots.
        JsonValue equipped = shop != null && shop.has("itemIds") ? shop.get("itemIds") : null;
        for (int i = 0; i < 6; ++i) {
            // Slots are 46 wide on a 54 pitch. Slot 5 ends at px+414, clear of the sell button at
            // px+440.
            float x = px + 98.0F + i * 54;
            String id;
            if (equipped != null && i < equipped.size && !equipped.get(i).isNull()) {
                id = equipped.getString(i);
            } else {
                id = "";
            }
            // The highlight needs an occupied slot that matches dropdown.slot.
            boolean selectedSlot = i == dropdown.slot && !id.isEmpty();
            drawRegion(x, barY, 46.0F, 46.0F, selectedSlot ? Palette.PINE : ShopStyle.CORAL);
            drawBorder(x, barY, 46.0F, 46.0F, selectedSlot ? 1.8F : 1.0F, selectedSlot ? ShopStyle.TEXT_LIGHT : Palette.SAGE);
            if (!id.isEmpty()) {
                drawMapIcon(id, x + 3.0F, barY + 3.0F, 40.0F, false);
                // Only occupied slots get a click handler, with ListenerTask code 5 and the slot
                // index.
                addClickArea(x, barY, 46.0F, 46.0F, new ListenerTask(i, 5, dropdown, id));
            }
        }
        int bagSlot = dropdown.slot;
        JsonValue selectedBagItem;
        String bagLabel;
        boolean bagSellable;
        // The price label needs a valid slot index, a non-null entry, a catalog match and sellable
        // (which defaults to true). bagSellable also needs inZone, and it only controls the slot
        // hint drawn at the end.
        if (bagSlot >= 0 && equipped != null && bagSlot < equipped.size && !equipped.get(bagSlot).isNull()
                && (selectedBagItem = itemLookup.get(equipped.getString(dropdown.slot))) != null
                && selectedBagItem.getBoolean("sellable", true)) {
            bagLabel = AppUtils.joinWithInt("\u51fa\u552e (+", selectedBagItem.getInt("sellPrice", 0), "\u91d1)");
            bagSellable = inZone;
        } else {
            bagLabel = "\u51fa\u552e\u88c5\u5907";
            bagSellable = false;
        }
        float buttonY = barY + 4.0F;
        drawLabeledButton(bagLabel, px + 440.0F, buttonY, 146.0F, 38.0F, false, new ActionTask4(dropdown, this, inZone));
        // The undo button is active only when undo is positive; compactLayout picks between the
        // two active labels.
        drawLabeledButton(undo > 0 ? compact ? "\u64a4\u9500 (Ctrl+Z)" : "\u64a4\u9500\u8d2d\u4e70" : "\u65e0\u53ef\u64a4\u9500",
                px + 596.0F, buttonY, 134.0F, 38.0F, undo > 0, new ShopCommandTask(undo, this));
        if (bagSellable) {
            // The hint shows dropdown.slot as a 1-based slot number.
            drawFittedText(AppUtils.joinWithInt("\u9009\u4e2d\u680f\u4f4d #", dropdown.slot + 1, ""), panelRight - 22.0F, barY + 28.0F,
                    0.34F, 140.0F, ShopStyle.GOLD);
        }
    }
}
