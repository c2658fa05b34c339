/*
 * Runs the deck screen: five equipment cells, a grid of 4 rows of 5 card slots whose contents the
 * side list picks, stat labels with per-card differences, and action menus for the selected card.
 * Touch input arrives in handleInput, which opens a PopupMenu on a second tap on the same card.
 * Key input is handled in update through the BattleScreen menu. Both paths pick an action by
 * comparing the chosen label's text with Strings.get values, share the selected entity, quantity
 * and the static widgets, and map equipment slots 0 to 4 onto cells the same way. Overlays are
 * checked in a fixed order, and the first visible one takes the input, so a dialog opened on top
 * of the grid blocks everything beneath it.
 */
package app.deck;

import app.game.GameMain;
import app.game.Gfx;
import app.game.audio.SoundPlayer;
import app.game.Strings;
import app.game.res.Palette;
import app.game.input.Input;
import app.game.actor.PlayerData;
import app.game.actor.Renderable;
import app.log.EventLog;
import app.game.panel.SlotPanel;
import app.text.TextIds;
import platform.display.GameCanvas;
import platform.graphics.Graphics;
import com.game.card.Card;
import com.game.cards.CardData;
import com.game.card.CardSetA;
import com.game.card.CardSetB;
import com.game.card.CardSetC;
import com.game.card.Deck;
import com.engine.item.Bag;
import com.ui.overlay.CardSlot;
import com.ui.overlay.CardView;
import com.ui.overlay.Entity;
import com.ui.overlay.Follower;
import com.ui.overlay.Layouter;
import com.ui.overlay.ListBox;
import com.ui.overlay.MapTile;
import com.ui.overlay.PopupMenu;
import com.ui.overlay.SlotGroup;
import com.ui.overlay.Sprite;
import com.ui.overlay.TextLabel;

public final class DeckScreen extends BaseScreen {
    /**
     * Static equipment cells for slots 0 to 4, created disabled in init inside slotGroups[1]. The
     * Compare branch of handleInput reads the equipped card of slot N from equipCellN, and the
     * static updateTransformSlot derives its placeholder from equipCell1, which is why these are
     * static rather than per instance.
     */
    static CardSlot equipCell1;
    static CardSlot equipCell0;
    static CardSlot equipCell2;
    static CardSlot equipCell3;
    static CardSlot equipCell4;
    /**
     * Filled from GameMain.player.stats: attack from index 5, defense 6, speed 8, dodge 9, gold
     * 14, and crit from 10, shown with one decimal place. Each diff label is cleared by setting
     * its text to null, which updateStatDiff does whenever no comparable card is selected.
     */
    public static TextLabel attackLabel;
    public static TextLabel attackDiffLabel;
    public static TextLabel defenseLabel;
    public static TextLabel defenseDiffLabel;
    public static TextLabel speedLabel;
    public static TextLabel speedDiffLabel;
    public static TextLabel critLabel;
    public static TextLabel critDiffLabel;
    public static TextLabel dodgeLabel;
    public static TextLabel dodgeDiffLabel;
    public static TextLabel goldLabel;
    /**
     * The selected index of this list decides which collection fills the grid in applyFilter, and
     * focusCard forces it back to index 0 before searching the grid.
     */
    public static ListBox sideMenu;
    /**
     * Figure of the player. Its state is set from GameMain.player.pose after each equip, unequip
     * or rebuild, so it follows the equipment shown in the cells.
     */
    static Follower heroView;
    static TextLabel countLabel;
    /**
     * Widgets of the sell overlay. The touch path shows all of them through setSellOverlay, while
     * the key path shows only sellPanel and countLabel through setQuantityOverlay. Both paths test
     * sellPanel.isVisible() to route input to the overlay first.
     */
    static TextLabel priceLabel;
    static MapTile confirmButton;
    static MapTile cancelButton;
    static MapTile minusButton;
    static MapTile plusButton;
    static CardSlot sellSlot;
    static Follower sellPanel;
    static int heroCenterX;
    static int heroCenterY;
    /**
     * Placeholder card shown in transformSlot, created and replaced only by updateTransformSlot.
     * setSelected, updateStatDiff and update compare against it by identity, so this one instance
     * never gets an action menu or a stat diff.
     */
    static Card transformCard;
    static CardSlot transformSlot;
    public final int slotId;
    /**
     * Counts up on each draw tick and is reset to 0 whenever it is positive. Starting at 5 and
     * reset to 0, it is positive after every increment, so a new drop is rolled on every tick
     * while the panel is open.
     */
    public short timer;
    /**
     * While true, handleInput does nothing but close both compare previews on an action of 1, and
     * render draws them above everything else.
     */
    public boolean previewActive;
    /**
     * Number of the selected card to sell, kept between 1 and the card's count. It wraps at both
     * ends, and each overlay resets it to 1 when shown.
     */
    int quantity;
    public Follower dialogPanel;
    public Sprite dropName;
    public Follower dropIcon;
    MapTile statsTab;
    MapTile bagTab;
    MapTile skillsTab;
    MapTile enhanceTab;
    MapTile shopTab;
    MapTile systemTab;
    MapTile closeButton;
    PopupMenu popupMenu;
    Follower infoPanel;
    CardView cardPreviewLeft;
    CardView cardPreviewRight;
    /**
     * While true, touch input goes only to the quick-slot buttons, the page switch and the close
     * button.
     */
    boolean quickPadOpen;
    /**
     * Reset to 0 when the panel opens or closes, and counted by update only while dialogPanel is
     * visible. A value of 1 starts the sound and sprite, and 17 grants the drop.
     */
    public int drawTicks;
    /**
     * One-frame offset applied to dropIcon, from Gfx.random(0, 8) minus 4. update adds it and
     * render subtracts it again and zeroes it.
     */
    int shakeX;
    int shakeY;

    /**
     * init runs last, after the fields are set, because it reads none of them but setPanelOpen
     * inside it resets drawTicks. init also writes the static widgets, so each new DeckScreen
     * replaces the ones an earlier instance used.
     */
    public DeckScreen() {
        this.quantity = 1;
        this.slotId = 17;
        this.timer = 5;
        this.previewActive = false;
        this.quickPadOpen = false;
        this.shakeX = 0;
        this.shakeY = 0;
        init();
    }

    /**
     * Moves the grid cursor to a card for the equipment cell at column and row: to the card with
     * the same id when card is given, otherwise to the first grid card whose slot matches the
     * cell. The mapping matches the equip code: column 0 rows 0 to 2 are slots 0 to 2, and column
     * 1 rows 0 and 1 are slots 3 and 4. Column 1 row 2 returns at once without changing anything,
     * and any other cell searches for slot -1. If nothing is found, only the side-list reset
     * happens.
     */
    private void focusCard(int column, int row, Card card) {
        int page = 0;
        int slot;
        switch (column) {
            case 0:
                switch (row) {
                    case 0:
                        slot = 0;
                        break;
                    case 1:
                        slot = 1;
                        break;
                    case 2:
                        slot = 2;
                        break;
                    default:
                        slot = -1;
                        break;
                }
                break;
            case 1:
                switch (row) {
                    case 0:
                        slot = 3;
                        break;
                    case 1:
                        slot = 4;
                        break;
                    case 2:
                        return;
                    default:
                        slot = -1;
                        break;
                }
                break;
            default:
                slot = -1;
                break;
        }
        // The search below scans slotGroups[3].items and relies on them being Deck.cards, so the
        // filter is switched to index 0 and the grid is refilled without keeping scroll before
        // scanning.
        if (sideMenu.getSelectedIndex() != 0) {
            sideMenu.select(0);
            applyFilter(sideMenu, false);
        }
        int index;
        // Each scanned item is cast to CardSlot and its card is read, so every grid item must hold
        // a non-null card here. The first match wins, so duplicate ids or several cards of one
        // slot resolve to the lowest index.
        if (card == null) {
            index = 0;
            while (true) {
                if (index >= slotGroups[3].items.length) {
                    index = -1;
                    break;
                }
                if (((CardSlot) slotGroups[3].items[index]).getCard().getSlot() == slot) {
                    break;
                }
                index++;
            }
        } else {
            index = 0;
            while (true) {
                if (index >= slotGroups[3].items.length) {
                    index = -1;
                    break;
                }
                if (((CardSlot) slotGroups[3].items[index]).getCard().getId() == card.getId()) {
                    break;
                }
                index++;
            }
        }
        if (index != -1) {
            // Worked example with 23 items and the grid's 5 columns and 4 visible rows: partialRow
            // is 1 and maxScroll is 23/5 - 4 + 1 = 1. Index 17 is on row 3, so page becomes 1,
            // rowOnPage is (17 - 5) / 5 = 2, and selectCell(3, 2, 2) is called.
            int cellColumn = index % slotGroups[3].columns;
            int cellRow = index / slotGroups[3].columns;
            int partialRow = slotGroups[3].items.length % slotGroups[3].columns == 0 ? 0 : 1;
            // scroll so the found row is visible without passing the last page
            int maxScroll = slotGroups[3].items.length / slotGroups[3].columns - slotGroups[3].visibleRows + partialRow;
            if (cellRow <= maxScroll) {
                maxScroll = cellRow;
            }
            // With a list that fits on screen, maxScroll goes negative (8 items give 1 - 4 + 1 =
            // -2), so page stays 0. Finding a match then also sets scrollPage and refreshes the
            // grid, the diff labels and the preview.
            if (maxScroll >= 0) {
                page = maxScroll;
            }
            // scrollPage counts rows scrolled, not whole pages, so the on-page row is the absolute
            // row minus page.
            int rowOnPage = (index - slotGroups[3].columns * page) / slotGroups[3].columns;
            slotGroups[3].scrollPage = page;
            slotGroups[3].refresh();
            selectCell(3, cellColumn, rowOnPage);
            updateStatDiff();
            refreshPreview();
        }
    }

    /**
     * Shows transformSlot only while the renderable is transformed (stats[35] is 1). equipCell1
     * must then hold a card, since its id picks the placeholder's type. The placeholder is rebuilt
     * only when its type no longer matches the equipped card, so the same Card instance survives
     * repeated calls.
     */
    private static void updateTransformSlot(Renderable renderable) {
        if (renderable.stats[35] == 1) {
            if (transformCard == null) {
                transformCard = Card.create((byte) 10, CardData.cardLinks[Card.dataIdOf(equipCell1.getCard().getId())][9]);
                transformSlot.setCard(transformCard);
            } else {
                Card card = equipCell1.getCard();
                // Data ids are compared rather than Card instances, so equipping a different card
                // whose linked id is the same keeps the existing placeholder and its selection
                // identity.
                if (Card.dataIdOf(transformCard.getId()) != CardData.cardLinks[Card.dataIdOf(card.getId())][9]) {
                    transformCard = null;
                    transformCard = Card.create((byte) 10, CardData.cardLinks[Card.dataIdOf(card.getId())][9]);
                    transformSlot.setCard(transformCard);
                }
            }
            transformSlot.setVisible(true);
        } else {
            transformSlot.setVisible(false);
        }
    }

    /**
     * Two calls with the same entity make up a tap-to-open gesture. The first call on a card slot
     * that differs from focusEntity shows infoPanel and the card info, then records focusEntity. A
     * later call with that same entity opens popupMenu with actions chosen by the card's type. A
     * null entity clears the popup, focusEntity and infoPanel.
     */
    private void setSelected(Entity entity) {
        selected = entity;
        if (selected == null) {
            refreshPreview();
            popupMenu.setActive(false);
            focusEntity = null;
            infoPanel.setVisible(false);
            return;
        }
        // For a non-card entity or an empty slot, cancelSelection re-enters this method with null.
        // That clears the field selected and focusEntity, so both tests below fail and the method
        // ends with nothing selected.
        if (selected.getKind() != 4 || (selected.getKind() == 4 && ((CardSlot) selected).getCard() == null)) {
            infoPanel.setVisible(false);
            cancelSelection();
        }
        if (selected != focusEntity) {
            if (selected != null && selected.getKind() == 4 && ((CardSlot) selected).getCard() != null) {
                infoPanel.setVisible(true);
                infoPanel.bounds.set(selected.bounds);
                focusEntity = selected;
                refreshPreview();
                short[] screenPos = selected.bounds.getScreenPos(3);
                cardInfo.show(((CardSlot) selected).getCard().getImage(), screenPos[0], screenPos[1], ((CardSlot) selected).getCard());
                return;
            }
            return;
        }
        // Reached only on a repeat call with focusEntity, so the menu opens on the second tap of
        // the same card.
        if (selected != null) {
            infoPanel.setVisible(true);
            infoPanel.bounds.set(selected.bounds);
            refreshPreview();
            if (selected == null || selected.getKind() != 4 || ((CardSlot) selected).getCard() == null) {
                return;
            }
            popupMenu.setActive(true);
            refreshPreview();
            Card card = ((CardSlot) selected).getCard();
            // The placeholder card shown in transformSlot gets no actions, and focus is cleared so
            // the next touch starts over.
            if (card == transformCard) {
                refreshPreview();
                popupMenu.setActive(false);
                focusEntity = null;
                return;
            }
            // A card whose rarity is 1000 is offered only Identify, before its type is looked at.
            // handleInput then calls consumeFromStock, which sets the card's values[9] to 1001.
            if (card.getRarity() == 1000) {
                popupMenu.add(Strings.get(TextIds.IDENTIFY), selected);
                return;
            }
            // Items of type 1 that equal CardData.ids[GameMain.currentCardIndex][1] get only Sell,
            // and other type 1 items get Use, Assign and Sell. Types 3, 4 and 8 get Sell, and type
            // 9 gets Open and Sell. Type 10 gets no Sell while GameMain.currentLevel is 10000.
            // Otherwise it gets Unequip only from the equipment group, Unequip and Sell from the
            // grid, or Equip, Sell and Compare when not equipped. Other types add nothing even
            // though the menu was just activated.
            switch (((CardSlot) selected).getCard().getType()) {
                case 1:
                    if (card.getDataId() == CardData.ids[GameMain.currentCardIndex][1]) {
                        popupMenu.add(Strings.get(TextIds.SELL), selected);
                        return;
                    } else {
                        // Menu labels are joined with "|" into one entry. handleInput dispatches by
                        // comparing the chosen label with the same Strings.get values, so labels
                        // added here must match those comparisons exactly.
                        popupMenu.add(Strings.get(TextIds.USE) + "|" + Strings.get(TextIds.ASSIGN) + "|" + Strings.get(TextIds.SELL), selected);
                        return;
                    }
                case 3:
                case 4:
                case 8:
                    popupMenu.add(Strings.get(TextIds.SELL), selected);
                    return;
                case 9:
                    popupMenu.add(Strings.get(TextIds.OPEN) + "|" + Strings.get(TextIds.SELL), selected);
                    return;
                case 10:
                    if (GameMain.currentLevel == 10000) {
                        if (Card.isEquipped(GameMain.player, card)) {
                            if (focusGroup == 1) {
                                popupMenu.add(Strings.get(TextIds.UNEQUIP), selected);
                                return;
                            } else {
                                popupMenu.add(Strings.get(TextIds.UNEQUIP), selected);
                                return;
                            }
                        }
                        popupMenu.add(Strings.get(TextIds.EQUIP), selected);
                        return;
                    }
                    if (Card.isEquipped(GameMain.player, card)) {
                        if (focusGroup == 1) {
                            popupMenu.add(Strings.get(TextIds.UNEQUIP), selected);
                            return;
                        } else {
                            popupMenu.add(Strings.get(TextIds.UNEQUIP) + "|" + Strings.get(TextIds.SELL), selected);
                            return;
                        }
                    }
                    popupMenu.add(Strings.get(TextIds.EQUIP) + "|" + Strings.get(TextIds.SELL) + "|" + Strings.get(TextIds.COMPARE), selected);
                    return;
                default:
                    return;
            }
        }
    }

    /**
     * Zero clears the text so the label shows nothing. A positive value gets color 3 and a "+"
     * prefix, for example 12 gives "+12". A negative value gets color 4 and keeps the minus sign
     * Integer.toString already writes, for example -3 gives "-3".
     */
    private static void setSignedLabel(TextLabel textLabel, int value) {
        if (value == 0) {
            textLabel.text = null;
            return;
        }
        if (value > 0) {
            textLabel.color = 3;
            textLabel.text = "+" + Integer.toString(value);
        } else {
            textLabel.color = 4;
            textLabel.text = Integer.toString(value);
        }
    }

    /**
     * Always uses color 3 and a "+" prefix whatever str holds; updateStatDiff passes "???" to show
     * "+???".
     */
    private static void setPositiveLabel(TextLabel textLabel, String str) {
        textLabel.color = 3;
        textLabel.text = "+" + str;
    }

    /**
     * Index 0 shows Deck.cards, 1 shows Bag.items and 2-4 show the card sets. Any other
     * index leaves the list as it is. keepScroll is passed as fill's second argument.
     */
    private void applyFilter(ListBox listBox, boolean keepScroll) {
        // keepScroll true is used after a sale, a use or a draw changes the current list; a new
        // filter choice passes false.
        switch (listBox.getSelectedIndex()) {
            case 0:
                slotGroups[3].fill(Deck.cards, keepScroll, true);
                break;
            case 1:
                slotGroups[3].fill(Bag.items, keepScroll, true);
                break;
            case 2:
                slotGroups[3].fill(CardSetA.cards, keepScroll, true);
                break;
            case 3:
                slotGroups[3].fill(CardSetB.cards, keepScroll, true);
                break;
            case 4:
                slotGroups[3].fill(CardSetC.cards, keepScroll, true);
                break;
            default:
                break;
        }
    }

    /**
     * Opening resets drawTicks, which update uses to run the draw animation while dialogPanel is
     * visible. Closing rewinds the animator before hiding and drops the selection.
     */
    private void setPanelOpen(boolean open) {
        // drawTicks is zeroed on both paths, so a reopened panel starts its animation from tick 1
        // again.
        if (open) {
            this.drawTicks = 0;
            this.dialogPanel.setVisible(open);
        } else {
            this.dialogPanel.sprite.setFrame(1);
            this.dialogPanel.sprite.setLoop(0);
            this.drawTicks = 0;
            this.dialogPanel.setVisible(open);
            cancelSelection();
        }
        // These refreshes run after the visibility change so that totals and preview reflect the
        // panel's new state.
        refreshTotals();
        refreshCounts();
        refreshPreview();
    }

    /**
     * Touch-path sell overlay. The visibility of every widget follows show, but the quantity, the
     * price and the slot's card are reset only when showing a real card. The price starts as the
     * unit price, and the plus and minus buttons in handleInput multiply it by quantity. Hiding
     * passes null and leaves the old texts in place for the next time.
     */
    private void setSellOverlay(boolean show, Card card) {
        sellPanel.setVisible(show);
        countLabel.setVisible(show);
        minusButton.setVisible(show);
        plusButton.setVisible(show);
        priceLabel.setVisible(show);
        confirmButton.setVisible(show);
        cancelButton.setVisible(show);
        sellSlot.setVisible(show);
        if (show && card != null) {
            this.quantity = 1;
            countLabel.setText(Integer.toString(this.quantity));
            priceLabel.setText(Integer.toString(card.getPrice()));
            sellSlot.setCard(card);
        }
    }

    /**
     * Returns false with nothing changed when the stock entry is missing. Otherwise it takes one
     * from the stock, removes the entry once its count drops to 0 or below, and sets
     * card.values[9] to 1001. Both identify paths rebuild the same key afterwards to show how many
     * remain.
     */
    private static boolean consumeFromStock(Card card) {
        // stock entries of the identifying item are keyed by its id shifted into the item key format
        String key = String.valueOf((CardData.ids[GameMain.currentCardIndex][1] << 8) | 0x1000000);
        if (!Bag.items.containsKey(key)) {
            return false;
        }
        Card stock = (Card) Bag.items.get(key);
        stock.setCount(stock.getCount() - 1);
        if (stock.getCount() <= 0) {
            Bag.items.remove(key);
        }
        card.values[9] = 1001;
        return true;
    }

    /**
     * value is in tenths of a percent, shown with one decimal. Examples: 7 gives "+0.7%", 125
     * gives "+12.5%", -7 has the two-character text "-7" and gives "-0.7%", and -125 gives
     * "-12.5%". Zero clears the label, and the colors follow setSignedLabel.
     */
    private static void setPercentLabel(TextLabel textLabel, int value) {
        if (value == 0) {
            textLabel.text = null;
        } else if (value > 0) {
            String num = Integer.toString(value);
            String str = num.length() <= 1 ? "0." + num + "%" : num.substring(0, num.length() - 1) + "." + num.substring(num.length() - 1, num.length()) + "%";
            textLabel.color = 3;
            textLabel.text = "+" + str;
        } else {
            String num = Integer.toString(value);
            String str = num.length() <= 2 ? "-0." + num.substring(1, 2) + "%" : num.substring(0, num.length() - 1) + "." + num.substring(num.length() - 1, num.length()) + "%";
            textLabel.color = 4;
            textLabel.text = str;
        }
    }

    /**
     * Key-path sell overlay, opened from the BattleScreen menu. It shows only sellPanel and
     * countLabel, because quantity changes come from keys rather than buttons, and it resets
     * quantity to 1 when shown. The refreshes run first, before the visibility changes.
     */
    private void setQuantityOverlay(boolean show) {
        refreshTotals();
        refreshCounts();
        refreshPreview();
        sellPanel.setVisible(show);
        countLabel.setVisible(show);
        if (show) {
            this.quantity = 1;
            countLabel.setText(String.valueOf(this.quantity));
        }
    }

    /**
     * Rebuilds the equipment cells from the grid: it empties and shows the five cells, then puts
     * each grid card with flags[7] equal to 1 into the cell for its slot. It only gives the right
     * result while the grid holds Deck.cards. That is why init fills the grid with Deck.cards
     * first and the sell paths call it only when the side list is at index 0.
     */
    private void rebuildSlots() {
        slotGroups[1].cells[0][0].source = null;
        ((CardSlot) slotGroups[1].cells[0][0]).setCard(null);
        slotGroups[1].cells[0][0].setVisible(true);
        slotGroups[1].cells[1][0].source = null;
        ((CardSlot) slotGroups[1].cells[1][0]).setCard(null);
        slotGroups[1].cells[1][0].setVisible(true);
        slotGroups[1].cells[2][0].source = null;
        ((CardSlot) slotGroups[1].cells[2][0]).setCard(null);
        slotGroups[1].cells[2][0].setVisible(true);
        slotGroups[1].cells[0][1].source = null;
        ((CardSlot) slotGroups[1].cells[0][1]).setCard(null);
        slotGroups[1].cells[0][1].setVisible(true);
        slotGroups[1].cells[1][1].source = null;
        ((CardSlot) slotGroups[1].cells[1][1]).setCard(null);
        slotGroups[1].cells[1][1].setVisible(true);
        if (slotGroups[3].items != null) {
            // Two grid cards with the same slot and flags[7] set leave the later one in the cell,
            // since each match overwrites the cell.
            for (int i = 0; i < slotGroups[3].items.length; i++) {
                if (slotGroups[3].items[i].getKind() == 4) {
                    Card card = ((CardSlot) slotGroups[3].items[i]).getCard();
                    if (card.flags[7] == 1) {
                        // Slot to cell mapping shared with the equip, unequip and diff code: slots
                        // 0, 1 and 2 go to cells[0][0], [1][0] and [2][0], and slots 3 and 4 go to
                        // cells[0][1] and [1][1]. Cells are indexed [row][col].
                        switch (card.getSlot()) {
                            case 0:
                                slotGroups[1].cells[0][0].source = slotGroups[3].items[i].source;
                                ((CardSlot) slotGroups[1].cells[0][0]).setCard(((CardSlot) slotGroups[3].items[i]).getCard());
                                refreshTotals();
                                break;
                            case 1:
                                slotGroups[1].cells[1][0].source = slotGroups[3].items[i].source;
                                ((CardSlot) slotGroups[1].cells[1][0]).setCard(((CardSlot) slotGroups[3].items[i]).getCard());
                                refreshTotals();
                                break;
                            case 2:
                                slotGroups[1].cells[2][0].source = slotGroups[3].items[i].source;
                                ((CardSlot) slotGroups[1].cells[2][0]).setCard(((CardSlot) slotGroups[3].items[i]).getCard());
                                refreshTotals();
                                break;
                            case 3:
                                slotGroups[1].cells[0][1].source = slotGroups[3].items[i].source;
                                ((CardSlot) slotGroups[1].cells[0][1]).setCard(((CardSlot) slotGroups[3].items[i]).getCard());
                                refreshTotals();
                                break;
                            case 4:
                                slotGroups[1].cells[1][1].source = slotGroups[3].items[i].source;
                                ((CardSlot) slotGroups[1].cells[1][1]).setCard(((CardSlot) slotGroups[3].items[i]).getCard());
                                refreshTotals();
                                break;
                            default:
                                break;
                        }
                        heroView.setState(GameMain.player.pose);
                    }
                }
            }
        }
        // After the cells are rebuilt, Deck.setSlot is given -1 for the player and the transform
        // placeholder is brought in line with the new equipCell1.
        Deck.setSlot(GameMain.player, -1);
        updateTransformSlot(GameMain.player);
    }

    /**
     * Diffs are shown only for kind-10 cards, and never for the transformSlot placeholder. Other
     * card kinds return before the labels are touched, so earlier text stays.
     */
    private void updateStatDiff() {
        if (selected != null && selected.getKind() == 4 && ((CardSlot) selected).getCard() != null && selected != transformSlot) {
            Card card = ((CardSlot) selected).getCard();
            if (card.getType() != 10) {
                return;
            }
            // Card stats and player stats use different indices for the same label: the card's 4,
            // 5, 10, 7 and 6 feed attack, defense, speed, crit and dodge. The player's 5, 6, 8, 10
            // and 9 feed the same labels in updateStatLabels.
            short[] stats = card.getStats();
            Card equipped;
            // The cell is chosen with the same slot mapping as rebuildSlots. An unknown slot
            // counts as nothing equipped, so the raw stats are shown.
            switch (card.getSlot()) {
                case 0:
                    equipped = ((CardSlot) slotGroups[1].cells[0][0]).getCard();
                    break;
                case 1:
                    equipped = ((CardSlot) slotGroups[1].cells[1][0]).getCard();
                    break;
                case 2:
                    equipped = ((CardSlot) slotGroups[1].cells[2][0]).getCard();
                    break;
                case 3:
                    equipped = ((CardSlot) slotGroups[1].cells[0][1]).getCard();
                    break;
                case 4:
                    equipped = ((CardSlot) slotGroups[1].cells[1][1]).getCard();
                    break;
                default:
                    equipped = null;
                    break;
            }
            // A card with values[9] of 1000 shows "+???" on all five labels in place of numbers,
            // whatever is equipped.
            if (card.values[9] == 1000) {
                setPositiveLabel(attackDiffLabel, "???");
                setPositiveLabel(defenseDiffLabel, "???");
                setPositiveLabel(speedDiffLabel, "???");
                setPositiveLabel(critDiffLabel, "???");
                setPositiveLabel(dodgeDiffLabel, "???");
                return;
            }
            if (equipped == null) {
                setSignedLabel(attackDiffLabel, stats[4]);
                setSignedLabel(defenseDiffLabel, stats[5]);
                setSignedLabel(speedDiffLabel, stats[10]);
                setPercentLabel(critDiffLabel, stats[7]);
                setSignedLabel(dodgeDiffLabel, stats[6]);
                return;
            }
            // Worked example: a card with attack 30 against an equipped 22 gives "+8" in color 3,
            // and a crit of 15 against 40 gives "-2.5%". Selecting the card that is already
            // equipped skips this block and falls through to clear the labels.
            if (equipped.getId() != card.getId()) {
                short[] equippedStats = equipped.getStats();
                setSignedLabel(attackDiffLabel, stats[4] - equippedStats[4]);
                setSignedLabel(defenseDiffLabel, stats[5] - equippedStats[5]);
                setSignedLabel(speedDiffLabel, stats[10] - equippedStats[10]);
                setPercentLabel(critDiffLabel, stats[7] - equippedStats[7]);
                setSignedLabel(dodgeDiffLabel, stats[6] - equippedStats[6]);
                return;
            }
        }
        attackDiffLabel.text = null;
        defenseDiffLabel.text = null;
        speedDiffLabel.text = null;
        critDiffLabel.text = null;
        dodgeDiffLabel.text = null;
    }

    /**
     * Crit is shown with one decimal place, like setPercentLabel but with no sign or color: 5
     * gives "0.5%", and 123 gives "12.3%".
     */
    private static void updateStatLabels() {
        attackLabel.text = Integer.toString(GameMain.player.stats[5]);
        defenseLabel.text = Integer.toString(GameMain.player.stats[6]);
        speedLabel.text = Integer.toString(GameMain.player.stats[8]);
        String critText = Integer.toString(GameMain.player.stats[10]);
        critLabel.text = critText.length() <= 1 ? "0." + critText + "%" : critText.substring(0, critText.length() - 1) + "." + critText.substring(critText.length() - 1, critText.length()) + "%";
        dodgeLabel.text = Integer.toString(GameMain.player.stats[9]);
    }

    private void cancelSelection() {
        // init calls setPanelOpen(false), which calls this method before popupMenu exists. The
        // null check makes that early call skip the reset.
        if (popupMenu != null) {
            popupMenu.setActive(false);
            setSelected(null);
            updateStatDiff();
        }
    }

    /**
     * Builds the four slot groups in order: tabs and stat labels, equipment cells plus
     * transformSlot, the side list, and a grid of 4 rows by 5 columns. It then lays them out,
     * fills the grid from Deck.cards and rebuilds the equipment cells from it. Overlay widgets are
     * created afterwards and start hidden. The statics written here are shared by every method, so
     * init must finish before handleInput, update or render run.
     */
    @Override
    public final void init() {
        super.init();
        slotGroups = new SlotGroup[4];
        slotGroups[0] = new SlotGroup(0, 7, 1, 13);
        slotGroups[1] = new SlotGroup(1, 2, 3, 0);
        slotGroups[2] = new SlotGroup(2, 1, 1, 0);
        slotGroups[3] = new SlotGroup(3, 5, 4, 0);
        this.statsTab = (MapTile) slotGroups[0].insert(new MapTile(0, 2, (char) 0));
        this.bagTab = (MapTile) slotGroups[0].insert(new MapTile(0, 3, (char) 0));
        this.bagTab.useAltFrame();
        this.skillsTab = (MapTile) slotGroups[0].insert(new MapTile(0, 4, (char) 0));
        this.enhanceTab = (MapTile) slotGroups[0].insert(new MapTile(1, 2, (char) 0));
        this.shopTab = (MapTile) slotGroups[0].insert(new MapTile(1, 3, (char) 0));
        this.systemTab = (MapTile) slotGroups[0].insert(new MapTile(1, 4, (char) 0));
        this.closeButton = new MapTile(1, 15, (char) 0);
        this.closeButton.setClickSound(Palette.BUTTON);
        slotGroups[0].add(new Follower(2, 1));
        slotGroups[0].add(new Follower(3, 1));
        // The labels start from GameMain.player.stats. Crit uses the one-decimal format of
        // updateStatLabels, so the two must stay in step.
        attackLabel = (TextLabel) slotGroups[0].add(new TextLabel(2, 8, GameMain.labelFont, Integer.toString(GameMain.player.stats[5]), 2));
        attackDiffLabel = (TextLabel) slotGroups[0].add(new TextLabel(2, 9, GameMain.labelFont, 2));
        defenseLabel = (TextLabel) slotGroups[0].add(new TextLabel(2, 10, GameMain.labelFont, Integer.toString(GameMain.player.stats[6]), 2));
        defenseDiffLabel = (TextLabel) slotGroups[0].add(new TextLabel(2, 11, GameMain.labelFont, 2));
        speedLabel = (TextLabel) slotGroups[0].add(new TextLabel(2, 12, GameMain.labelFont, Integer.toString(GameMain.player.stats[8]), 2));
        speedDiffLabel = (TextLabel) slotGroups[0].add(new TextLabel(2, 13, GameMain.labelFont, 2));
        dodgeLabel = (TextLabel) slotGroups[0].add(new TextLabel(2, 14, GameMain.labelFont, Integer.toString(GameMain.player.stats[9]), 2));
        dodgeDiffLabel = (TextLabel) slotGroups[0].add(new TextLabel(2, 15, GameMain.labelFont, 2));
        String critText = Integer.toString(GameMain.player.stats[10]);
        critLabel = (TextLabel) slotGroups[0].add(new TextLabel(2, 16, GameMain.labelFont, critText.length() <= 1 ? "0." + critText + "%" : critText.substring(0, critText.length() - 1) + "." + critText.substring(critText.length() - 1, critText.length()) + "%", 2));
        critDiffLabel = (TextLabel) slotGroups[0].add(new TextLabel(2, 17, GameMain.labelFont, 2));
        goldLabel = (TextLabel) slotGroups[0].add(new TextLabel(3, 7, GameMain.labelFont, Integer.toString(GameMain.player.stats[14]), 2));
        heroView = new Follower(2, 18, 23, 5);
        heroView.anchor = Graphics.HCENTER | Graphics.BOTTOM;
        // The shift by 1 halves the width and height, giving the centre of heroView's bounds.
        heroCenterX = heroView.bounds.getX() + (heroView.bounds.getWidth() >> 1);
        heroCenterY = heroView.bounds.getY() + (heroView.bounds.getHeight() >> 1);
        equipCell0 = (CardSlot) slotGroups[1].insert(new CardSlot(2, 2, null));
        equipCell0.enabled = false;
        equipCell3 = (CardSlot) slotGroups[1].insert(new CardSlot(2, 3, null));
        equipCell3.enabled = false;
        equipCell1 = (CardSlot) slotGroups[1].insert(new CardSlot(2, 7, null));
        equipCell1.enabled = false;
        equipCell4 = (CardSlot) slotGroups[1].insert(new CardSlot(2, 4, null));
        equipCell4.enabled = false;
        equipCell2 = (CardSlot) slotGroups[1].insert(new CardSlot(2, 5, null));
        equipCell2.enabled = false;
        transformSlot = (CardSlot) slotGroups[1].insert(new CardSlot(2, 6, null));
        transformSlot.enabled = false;
        sideMenu = (ListBox) slotGroups[2].insert(new ListBox(3, 9, 5, 38));
        for (int row = 0; row < 4; row++) {
            for (int col = 0; col < 5; col++) {
                // Each cell is placed, then moved to cell [0][0]'s position plus col widths and
                // row heights. Cell [0][0] is placed first, so the offsets are known; with a 40 by
                // 50 cell at (10, 20), cell row 1 col 2 lands at (90, 70).
                slotGroups[3].place(new CardSlot(3, 5, null), row, col);
                slotGroups[3].cells[row][col].setPosition(slotGroups[3].cells[0][0].bounds.getX() + (slotGroups[3].cells[0][0].bounds.getWidth() * col), slotGroups[3].cells[0][0].bounds.getY() + (slotGroups[3].cells[0][0].bounds.getHeight() * row));
            }
        }
        slotGroups[0].layout();
        slotGroups[1].layout();
        slotGroups[2].layout();
        slotGroups[3].layout();
        // The fill must follow layout and come before rebuildSlots, which reads the grid to find
        // the equipped cards.
        slotGroups[3].fill(Deck.cards, false, true);
        rebuildSlots();
        slotGroups[3].addScrollbar(3, 6, "scrollbar");
        // The first cell of the tab group is selected at start, so selected is never null when the
        // first key press reaches update.
        selected = slotGroups[0].cells[0][0];
        sellPanel = new Follower(4, 2);
        countLabel = new TextLabel(4, 7, GameMain.dialogFont, 0);
        minusButton = new MapTile(4, 3, (char) 0);
        plusButton = new MapTile(4, 4, (char) 0);
        minusButton.setClickSound(Palette.BUTTON);
        plusButton.setClickSound(Palette.BUTTON);
        priceLabel = new TextLabel(4, 8, GameMain.dialogFont, 0);
        sellSlot = new CardSlot(4, 6, null);
        confirmButton = new MapTile(4, 9, (char) 0);
        cancelButton = new MapTile(4, 5, (char) 0);
        confirmButton.setClickSound(Palette.BUTTON);
        cancelButton.setClickSound(Palette.BUTTON);
        // dialogPanel and dropIcon cover the whole canvas. dialogPanel's sprite is rewound by
        // setPanelOpen(false) just below, so it starts closed.
        this.dialogPanel = new Follower(2, 26, 129);
        this.dialogPanel.bounds.set(0, 0, GameCanvas.WIDTH, GameCanvas.HEIGHT);
        this.dialogPanel.setState(1);
        this.dropName = new Sprite(1, 31);
        this.dropIcon = new Follower(0, 0, 26, 0);
        this.dropIcon.bounds.set(0, 0, GameCanvas.WIDTH, GameCanvas.HEIGHT);
        setPanelOpen(false);
        this.dropIcon.setVisible(false);
        popupMenu = new PopupMenu(GameMain.popupSkin);
        popupMenu.setActive(false);
        // Called only after every sell widget exists, since it sets the visibility of each one.
        setSellOverlay(false, null);
        infoPanel = new Follower(3, 21, 33);
        infoPanel.setVisible(false);
        this.cardPreviewLeft = new CardView((byte) 0, 6);
        this.cardPreviewLeft.reset();
        this.cardPreviewRight = new CardView((byte) 0, 6);
        this.cardPreviewRight.reset();
    }

    /**
     * Handles a touch at x, y. Only the first matching layer handles it, checked in this order:
     * the compare previews, the sell overlay, the quick pad, the popup menu, then the tabs, side
     * list and card areas. Most actions fire on an action of 1, while picking a card in the grid
     * or the equipment cells happens on an action of 0.
     */
    @Override
    public final void handleInput(int x, int y, byte action) {
        if (this.previewActive) {
            if (action == 1) {
                this.cardPreviewLeft.hide();
                this.cardPreviewRight.hide();
                this.previewActive = false;
            }
        } else if (sellPanel.isVisible()) {
            // The quantity wraps at both ends and the price follows it. With a count of 5, minus
            // from 1 goes to 5 and plus from 5 goes to 1. A unit price of 12 at quantity 3 shows
            // 36.
            if (minusButton.onTouch(x, y, action) && action == 1) {
                Card card = ((CardSlot) selected).getCard();
                int count = card.getCount();
                this.quantity--;
                if (this.quantity <= 0) {
                    this.quantity = count;
                }
                countLabel.setText(Integer.toString(this.quantity));
                priceLabel.setText(Integer.toString(card.getPrice() * this.quantity));
            }
            if (plusButton.onTouch(x, y, action) && action == 1) {
                Card card = ((CardSlot) selected).getCard();
                this.quantity++;
                int count = ((CardSlot) selected).getCard().getCount();
                if (this.quantity > count) {
                    this.quantity = 1;
                }
                countLabel.setText(Integer.toString(this.quantity));
                priceLabel.setText(Integer.toString(card.getPrice() * this.quantity));
            }
            if (cancelButton.onTouch(x, y, action) && action == 1) {
                setSellOverlay(false, null);
            }
            // After selling, gold is redrawn and the current list is refilled keeping scroll. The
            // equipment cells are rebuilt when the deck is shown, since a sold card may have been
            // equipped. Config and state are saved last.
            if (confirmButton.onTouch(x, y, action) && action == 1) {
                Card.sell(GameMain.player, ((CardSlot) selected).getCard(), this.quantity);
                goldLabel.setText(String.valueOf(GameMain.player.stats[14]));
                applyFilter(sideMenu, true);
                if (sideMenu.getSelectedIndex() == 0) {
                    rebuildSlots();
                }
                refreshList();
                updateStatDiff();
                setSellOverlay(false, null);
                cancelSelection();
                GameMain.saveConfig();
                GameMain.saveState();
            }
        } else if (this.quickPadOpen) {
            // The four quick buttons assign the selected card to the quick slot on the current
            // page, either the main set or the alt set by GameMain.quickBarPage. The close button
            // only closes the pad here and saves the slots for SlotPanel.currentSlot.
            if (GameMain.switchButton.onTouch(x, y, action) && action == 1) {
                GameMain.switchQuickBar();
            } else {
                if (GameMain.quickButton1.onTouch(x, y, action) && action == 1) {
                    if (GameMain.quickBarPage == 0) {
                        GameMain.assignQuickSlot(GameMain.quickSlot1, ((CardSlot) selected).getCard());
                    } else {
                        GameMain.assignQuickSlot(GameMain.altQuickSlot1, ((CardSlot) selected).getCard());
                    }
                }
                if (GameMain.quickButton2.onTouch(x, y, action) && action == 1) {
                    if (GameMain.quickBarPage == 0) {
                        GameMain.assignQuickSlot(GameMain.quickSlot2, ((CardSlot) selected).getCard());
                    } else {
                        GameMain.assignQuickSlot(GameMain.altQuickSlot2, ((CardSlot) selected).getCard());
                    }
                }
                if (GameMain.quickButton3.onTouch(x, y, action) && action == 1) {
                    if (GameMain.quickBarPage == 0) {
                        GameMain.assignQuickSlot(GameMain.quickSlot3, ((CardSlot) selected).getCard());
                    } else {
                        GameMain.assignQuickSlot(GameMain.altQuickSlot3, ((CardSlot) selected).getCard());
                    }
                }
                if (GameMain.quickButton4.onTouch(x, y, action) && action == 1) {
                    if (GameMain.quickBarPage == 0) {
                        GameMain.assignQuickSlot(GameMain.quickSlot4, ((CardSlot) selected).getCard());
                    } else {
                        GameMain.assignQuickSlot(GameMain.altQuickSlot4, ((CardSlot) selected).getCard());
                    }
                }
                if (closeButton.onTouch(x, y, action) && action == 1) {
                    this.quickPadOpen = false;
                    GameMain.saveQuickSlots(SlotPanel.currentSlot);
                }
            }
        } else if (popupMenu.isActive()) {
            // A choice below 0 on an action of 1 closes the menu and drops the selection. An entry
            // without a label does the same.
            int choice = popupMenu.handleInput(x, y, action);
            if (action == 1) {
                if (choice >= 0) {
                    String text = popupMenu.items[choice].getLabel();
                    if (text == null) {
                        popupMenu.setActive(false);
                        setSelected(null);
                    } else if (text.equals(Strings.get(TextIds.EQUIP))) {
                        Card card = ((CardSlot) selected).getCard();
                        // On success, the card goes into the cell for its slot and the cursor
                        // moves there. selectCell takes the group, then the column, then the row,
                        // so cells[1][0] is selected as (1, 0, 1).
                        if (Deck.tryEquip(GameMain.player, card)) {
                            switch (card.getSlot()) {
                                case 0:
                                    slotGroups[1].cells[0][0].source = selected.source;
                                    ((CardSlot) slotGroups[1].cells[0][0]).setCard(card);
                                    selectCell(1, 0, 0);
                                    refreshTotals();
                                    break;
                                case 1:
                                    slotGroups[1].cells[1][0].source = selected.source;
                                    ((CardSlot) slotGroups[1].cells[1][0]).setCard(card);
                                    selectCell(1, 0, 1);
                                    refreshTotals();
                                    break;
                                case 2:
                                    slotGroups[1].cells[2][0].source = selected.source;
                                    ((CardSlot) slotGroups[1].cells[2][0]).setCard(card);
                                    selectCell(1, 0, 2);
                                    refreshTotals();
                                    break;
                                case 3:
                                    slotGroups[1].cells[0][1].source = selected.source;
                                    ((CardSlot) slotGroups[1].cells[0][1]).setCard(card);
                                    selectCell(1, 1, 0);
                                    refreshTotals();
                                    break;
                                case 4:
                                    slotGroups[1].cells[1][1].source = selected.source;
                                    ((CardSlot) slotGroups[1].cells[1][1]).setCard(card);
                                    selectCell(1, 1, 1);
                                    refreshTotals();
                                    break;
                                default:
                                    break;
                            }
                            updateTransformSlot(GameMain.player);
                            // After equipping, the player's slot keyed by CardData.ids of the
                            // card's linked level gets the card's statTable column 4 value.
                            // Unequip sets the same key to 0.
                            short stat = CardData.statTable[card.getDataId()][4];
                            short level = CardData.cardLinks[card.getDataId()][11];
                            GameMain.player.setSlot(CardData.ids[level][1], stat);
                            heroView.setState(GameMain.player.pose);
                        } else {
                            refreshPreview();
                            refreshTotals();
                            GameMain.showPopup(Strings.get(TextIds.EQUIP_FAILED) + "!");
                        }
                        cancelSelection();
                    } else if (text.equals(Strings.get(TextIds.COMPARE))) {
                        // The right preview shows the chosen card, right-aligned and vertically
                        // centred. The subtraction binds tighter than the shift, so a height of
                        // 320 and a preview height of 200 give a top of 60. Both previews are
                        // drawn 3 pixels inside their layout position.
                        this.previewActive = true;
                        Card card = ((CardSlot) selected).getCard();
                        this.cardPreviewRight.show(card.getImage(), 0, 0, card);
                        int rightLayout = this.cardPreviewRight.slot;
                        int rightWidth = Layouter.get(rightLayout, (byte) 3);
                        int rightHeight = Layouter.get(rightLayout, (byte) 4);
                        Layouter.set(rightLayout, (byte) 1, GameCanvas.WIDTH - rightWidth);
                        Layouter.set(rightLayout, (byte) 2, GameCanvas.HEIGHT - rightHeight >> 1);
                        Layouter.set(rightLayout, (byte) 12, 0);
                        this.cardPreviewRight.x = Layouter.get(rightLayout, (byte) 1) + 3;
                        this.cardPreviewRight.y = Layouter.get(rightLayout, (byte) 2) + 3;
                        Card equipped;
                        // Compare reads the equipped card of slot N from the static equipCellN.
                        switch (card.getSlot()) {
                            case 0:
                                equipped = equipCell0.getCard();
                                break;
                            case 1:
                                equipped = equipCell1.getCard();
                                break;
                            case 2:
                                equipped = equipCell2.getCard();
                                break;
                            case 3:
                                equipped = equipCell3.getCard();
                                break;
                            case 4:
                                equipped = equipCell4.getCard();
                                break;
                            default:
                                equipped = null;
                                break;
                        }
                        // The left preview opens only when the card's slot already holds a card;
                        // otherwise only the right one is shown.
                        if (equipped != null) {
                            this.cardPreviewLeft.show(equipped.getImage(), 0, 0, equipped);
                            int leftLayout = this.cardPreviewLeft.slot;
                            int leftHeight = Layouter.get(leftLayout, (byte) 4);
                            Layouter.set(leftLayout, (byte) 1, 0);
                            Layouter.set(leftLayout, (byte) 2, GameCanvas.HEIGHT - leftHeight >> 1);
                            Layouter.set(leftLayout, (byte) 12, 0);
                            this.cardPreviewLeft.x = Layouter.get(leftLayout, (byte) 1) + 3;
                            this.cardPreviewLeft.y = Layouter.get(leftLayout, (byte) 2) + 3;
                        }
                    } else if (text.equals(Strings.get(TextIds.UNEQUIP))) {
                        Card card = ((CardSlot) selected).getCard();
                        if (Deck.unequip(GameMain.player, card)) {
                            switch (card.getSlot()) {
                                case 0:
                                    slotGroups[1].cells[0][0].source = null;
                                    ((CardSlot) slotGroups[1].cells[0][0]).setCard(null);
                                    refreshTotals();
                                    break;
                                case 1:
                                    slotGroups[1].cells[1][0].source = null;
                                    ((CardSlot) slotGroups[1].cells[1][0]).setCard(null);
                                    refreshTotals();
                                    break;
                                case 2:
                                    slotGroups[1].cells[2][0].source = null;
                                    ((CardSlot) slotGroups[1].cells[2][0]).setCard(null);
                                    refreshTotals();
                                    break;
                                case 3:
                                    slotGroups[1].cells[0][1].source = null;
                                    ((CardSlot) slotGroups[1].cells[0][1]).setCard(null);
                                    refreshTotals();
                                    break;
                                case 4:
                                    slotGroups[1].cells[1][1].source = null;
                                    ((CardSlot) slotGroups[1].cells[1][1]).setCard(null);
                                    refreshTotals();
                                    break;
                                default:
                                    break;
                            }
                            short level = CardData.cardLinks[card.getDataId()][11];
                            GameMain.player.setSlot(CardData.ids[level][1], 0);
                            heroView.setState(GameMain.player.pose);
                        }
                        // The transform slot is updated and the selection dropped whether or not
                        // the unequip succeeded.
                        updateTransformSlot(GameMain.player);
                        cancelSelection();
                    } else if (text.equals(Strings.get(TextIds.ASSIGN))) {
                        // The selection is kept while the popup closes, because the quick buttons
                        // read the selected card.
                        this.quickPadOpen = true;
                        popupMenu.setActive(false);
                    } else if (text.equals(Strings.get(TextIds.SELL))) {
                        // The popup stays active, but the sell overlay comes before it in the
                        // input order, so it gets the touches until it is hidden.
                        setSellOverlay(true, ((CardSlot) selected).getCard());
                    } else if (!text.equals(Strings.get(TextIds.CANCEL))) {
                        if (text.equals(Strings.get(TextIds.USE))) {
                            Card card = ((CardSlot) selected).getCard();
                            // The count is read before Bag.take, which may change it. Only when
                            // the last one is used is the grid refilled, since only then does the
                            // entry disappear.
                            boolean lastOne = card.getCount() == 1;
                            Bag.take(GameMain.player, card);
                            if (lastOne) {
                                applyFilter(sideMenu, true);
                                refreshList();
                            }
                            refreshTotals();
                            refreshPreview();
                            updateStatLabels();
                            GameMain.saveState();
                            cancelSelection();
                        } else if (text.equals(Strings.get(TextIds.OPEN))) {
                            // Opening only shows dialogPanel; update then runs the draw animation
                            // on the selected card and grants the drop.
                            setPanelOpen(true);
                        } else {
                            if (text.equals(Strings.get(TextIds.IDENTIFY))) {
                                Card card = ((CardSlot) selected).getCard();
                                refreshTotals();
                                // A successful identify plays the click sound when GameMain.sound
                                // exists, then shows how many of the identifying item remain, or 0
                                // when its stock entry was removed.
                                if (consumeFromStock(card)) {
                                    if (GameMain.sound != null) {
                                        GameMain.sound.play(SoundPlayer.clickSound);
                                    }
                                    String stockKey = String.valueOf((CardData.ids[GameMain.currentCardIndex][1] << 8) | 0x1000000);
                                    int count = Bag.items.containsKey(stockKey) ? ((Card) Bag.items.get(stockKey)).getCount() : 0;
                                    GameMain.showPopup(Strings.get(TextIds.IDENTIFY) + Strings.get(TextIds.IDENTIFY_DONE) + "|-|#2,26," + CardData.itemIcons[CardData.ids[GameMain.currentCardIndex][1]][0] + "#" + CardData.itemNames[CardData.ids[GameMain.currentCardIndex][1]][0] + "|" + Strings.get(TextIds.REMAINING) + ":" + count + Strings.get(TextIds.UNIT));
                                } else {
                                    GameMain.showPopup(Strings.get(TextIds.IDENTIFY) + Strings.get(TextIds.IDENTIFY_FAILED) + "|" + Strings.get(TextIds.REQUIRED) + CardData.itemNames[CardData.ids[GameMain.currentCardIndex][1]][0]);
                                }
                            }
                            cancelSelection();
                        }
                    } else {
                        cancelSelection();
                    }
                    updateStatLabels();
                } else {
                    popupMenu.setActive(false);
                    setSelected(null);
                }
            }
        } else if (statsTab.onTouch(x, y, action) && action == 1) {
            // Each tab switches page through GameRenderer.showPage, the close button switches to
            // screen 101, and the bag tab is only given the touch.
            GameRenderer.showPage(0);
        } else {
            bagTab.onTouch(x, y, action);
            if (skillsTab.onTouch(x, y, action) && action == 1) {
                GameRenderer.showPage(2);
            } else if (enhanceTab.onTouch(x, y, action) && action == 1) {
                GameRenderer.showPage(4);
            } else if (shopTab.onTouch(x, y, action) && action == 1) {
                GameRenderer.showPage(32);
            } else if (systemTab.onTouch(x, y, action) && action == 1) {
                GameRenderer.showPage(3);
            } else if (closeButton.onTouch(x, y, action) && action == 1) {
                GameMain.setScreen(101);
            } else {
                // A change in the side list refills the grid from scratch and closes any open
                // popup.
                if (sideMenu.onTouch(x, y, action)) {
                    refreshPreview();
                    popupMenu.setActive(false);
                    applyFilter(sideMenu, false);
                }
                // When the grid itself reports handling the touch, the selection is dropped before
                // the area tests below.
                if (slotGroups[3].handleInput(x, y, action)) {
                    cancelSelection();
                }
                // An action of 0 inside the grid or the equipment cells forwards the touch to the
                // entity under it, passes it to setSelected and consumes the touch. A touch
                // anywhere else drops the selection.
                if (slotGroups[3].bounds.contains(x, y)) {
                    if (action == 0) {
                        Entity entityAt = slotGroups[3].entityAt(x, y);
                        if (entityAt != null) {
                            entityAt.onTouch(x, y, action);
                        }
                        setSelected(entityAt);
                        updateStatDiff();
                        GameMain.consumeTouch();
                    }
                } else if (slotGroups[1].bounds.contains(x, y)) {
                    if (action == 0) {
                        Entity entityAt = slotGroups[1].entityAt(x, y);
                        if (entityAt != null) {
                            entityAt.onTouch(x, y, action);
                        }
                        setSelected(entityAt);
                        updateStatDiff();
                        GameMain.consumeTouch();
                    }
                } else {
                    cancelSelection();
                }
            }
        }
    }

    /**
     * Draw order sets the stacking: base screen, hero, info panel, then the dimmed popup, cursor
     * and sell overlay. Above those come the dialog with its own dim layer, the drop icon and the
     * darker quick pad. The close button comes next so it stays reachable over the pad, and the
     * compare previews are drawn last on top.
     */
    @Override
    public final void render(Graphics graphics) {
        super.render(graphics);
        heroView.draw(graphics);
        infoPanel.draw(graphics);
        if (popupMenu.isActive()) {
            Gfx.fillRect(graphics, 0, 0, GameCanvas.WIDTH, GameCanvas.HEIGHT, 0x85000000);
        }
        popupMenu.draw(graphics);
        drawCursor(graphics);
        sellPanel.draw(graphics);
        countLabel.draw(graphics);
        sellSlot.draw(graphics);
        minusButton.draw(graphics);
        plusButton.draw(graphics);
        priceLabel.draw(graphics);
        confirmButton.draw(graphics);
        cancelButton.draw(graphics);
        if (this.dialogPanel.isVisible()) {
            Gfx.fillRect(graphics, 0, 0, GameCanvas.WIDTH, GameCanvas.HEIGHT, 0x85000000);
        }
        this.dialogPanel.draw(graphics);
        this.dropIcon.draw(graphics);
        // The offset added by update is taken back only after dropIcon is drawn, and zeroing it
        // makes the undo run once per roll.
        if (this.shakeX != 0) {
            this.dropIcon.bounds.setX(this.dropIcon.bounds.getX() - this.shakeX);
            this.shakeX = 0;
        }
        if (this.shakeY != 0) {
            this.dropIcon.bounds.setY(this.dropIcon.bounds.getY() - this.shakeY);
            this.shakeY = 0;
        }
        if (this.quickPadOpen) {
            Gfx.fillRect(graphics, 0, 0, GameCanvas.WIDTH, GameCanvas.HEIGHT, 0xA5000000);
            if (GameMain.quickBarPage == 0) {
                GameMain.quickSlot1.draw(graphics);
                GameMain.quickSlot2.draw(graphics);
                GameMain.quickSlot3.draw(graphics);
                GameMain.quickSlot4.draw(graphics);
            } else {
                GameMain.altQuickSlot1.draw(graphics);
                GameMain.altQuickSlot2.draw(graphics);
                GameMain.altQuickSlot3.draw(graphics);
                GameMain.altQuickSlot4.draw(graphics);
            }
            GameMain.quickButton1.draw(graphics);
            GameMain.quickButton2.draw(graphics);
            GameMain.quickButton3.draw(graphics);
            GameMain.quickButton4.draw(graphics);
            GameMain.switchButton.draw(graphics);
        }
        this.closeButton.draw(graphics);
        if (this.previewActive) {
            Gfx.fillRect(graphics, 0, 0, GameCanvas.WIDTH, GameCanvas.HEIGHT, 0xA5000000);
            this.cardPreviewLeft.draw(graphics);
            this.cardPreviewRight.draw(graphics);
        }
    }

    /**
     * Closes the preview and popup before the base dispose, then drops the static widgets and
     * label references. dialogPanel, dropName and dropIcon are disposed before their references
     * are cleared.
     */
    @Override
    public final void dispose() {
        refreshPreview();
        popupMenu.setActive(false);
        super.dispose();
        equipCell1 = null;
        attackLabel = null;
        attackDiffLabel = null;
        defenseLabel = null;
        defenseDiffLabel = null;
        speedLabel = null;
        speedDiffLabel = null;
        critLabel = null;
        critDiffLabel = null;
        dodgeLabel = null;
        dodgeDiffLabel = null;
        goldLabel = null;
        sideMenu = null;
        sellPanel = null;
        countLabel = null;
        transformCard = null;
        transformSlot = null;
        this.dialogPanel.dispose();
        this.dialogPanel = null;
        this.dropName.dispose();
        this.dropName = null;
        this.dropIcon.dispose();
        this.dropIcon = null;
    }

    /**
     * Runs per tick while no MessageBox is open, as a chain of stages where the first one that
     * handles the tick returns. The stages are the draw animation, the confirm step of the
     * BattleScreen menu, the action dispatch of that menu, the key-driven quantity overlay, Input
     * codes 4 and 8 on a list, and Input code 20480 opening a menu. super.update and the diff
     * refresh run only when no stage returns or a MessageBox is open.
     */
    @Override
    public final void update() {
        if (!MessageBox.open) {
            boolean drawing;
            // draw animation: cycles random drops, grants one after 17 ticks
            if (this.dialogPanel != null && this.dialogPanel.isVisible()) {
                this.drawTicks++;
                int dropSet;
                short dropId;
                Card card;
                this.timer++;
                if (this.timer > 0) {
                    this.shakeX = Gfx.random(0, 8) - 4;
                    this.shakeY = Gfx.random(0, 8) - 4;
                    this.timer = 0;
                    // The selected card's values[0] indexes both drop tables, so the card that was
                    // opened must stay selected for the whole animation.
                    card = ((CardSlot) selected).getCard();
                    short type = card.values[0];
                    boolean hasCardDrops = CardData.cardDrops[type] != null && CardData.cardDrops[type].length > 0;
                    boolean hasItemDrops = CardData.itemDrops[type] != null && CardData.itemDrops[type].length > 0;
                    // Picks the drop table. With both tables filled the result is 0 or 1, with only
                    // cardDrops it is 0, and with only itemDrops it is 1. The card's type must have
                    // at least one non-empty table, or the index below has nothing to pick from.
                    dropSet = Gfx.random(hasCardDrops ? 0 : 1, hasItemDrops ? 1 : 0);
                    if (dropSet == 0) {
                        dropId = CardData.cardDrops[type][Gfx.random(0, CardData.cardDrops[type].length - 1)];
                        this.dropIcon.setImage(CardData.statTable[dropId][0]);
                        this.dropName.setFrame(CardData.cardNames[dropId][0]);
                    } else {
                        dropId = CardData.itemDrops[type][Gfx.random(0, CardData.itemDrops[type].length - 1)];
                        this.dropIcon.setImage(CardData.itemIcons[dropId][0]);
                        this.dropName.setFrame(CardData.itemNames[dropId][0]);
                    }
                    // The shake offset is added to dropIcon here and subtracted in render after
                    // drawing. Example: shakeX 3 moves the panel 3 right for one drawn frame, then
                    // it returns to its base x.
                    this.dropIcon.bounds.setX(this.dropIcon.bounds.getX() + this.shakeX);
                    this.dropIcon.bounds.setY(this.dropIcon.bounds.getY() + this.shakeY);
                } else {
                    card = null;
                    dropSet = 0;
                    dropId = 0;
                }
                // drawTicks is 1 only on the first tick after setPanelOpen(true) resets it to 0,
                // so the sound and animation start once per draw.
                if (this.drawTicks == 1) {
                    GameMain.soundPlayer.play(Palette.DRAW);
                    this.dialogPanel.sprite.play(1);
                }
                // The drop rolled on the tick where drawTicks reaches 17 is the one granted.
                // card is non-null here because the roll above ran this same tick. Closing the
                // panel hides dialogPanel, so this block stops running from the next tick on.
                if (this.drawTicks >= 17) {
                    // dropSet and dropId come from this tick's roll. The grant adds the drop,
                    // closes the panel, passes the opened card to CardSetC.open, refills the grid
                    // keeping scroll, records the event for SlotPanel.currentSlot and shows a
                    // popup.
                    Card drawn = Card.generate((byte) dropSet, dropId);
                    PlayerData.addItem(drawn);
                    setPanelOpen(false);
                    if (card != null) {
                        CardSetC.open(card);
                        applyFilter(sideMenu, true);
                    }
                    EventLog.record(SlotPanel.currentSlot);
                    GameMain.showPopup(Strings.get(TextIds.OBTAINED) + ":|" + drawn.getName() + "|" + Strings.get(TextIds.OBTAINED_SUFFIX));
                }
                drawing = true;
            } else {
                drawing = false;
            }
            if (drawing) {
                return;
            }
            boolean confirmHandled;
            // Handles the confirm step of a BattleScreen question. Code 8192 closes the menu but
            // leaves confirmHandled false, so the same press goes on down the chain with
            // BattleScreen.open now false.
            if (BattleScreen.open) {
                if (Input.isPressed(1)) {
                    BattleScreen.moveUp();
                    confirmHandled = true;
                } else if (Input.isPressed(2)) {
                    BattleScreen.moveDown();
                    confirmHandled = true;
                } else if (Input.isPressed(4)) {
                    confirmHandled = true;
                } else if (Input.isPressed(8)) {
                    confirmHandled = true;
                } else if (Input.isPressed(8192)) {
                    BattleScreen.open = false;
                    Layouter.release(BattleScreen.layoutId);
                    confirmHandled = false;
                } else if (Input.isPressed(20480)) {
                    // The last menu entry is always Cancel, as built by the BattleScreen.showMenu
                    // strings. OK of the sell question sells the quantity; other menus go on below.
                    if (BattleScreen.itemCount - 1 == BattleScreen.cursor) {
                        BattleScreen.open = false;
                        Layouter.release(BattleScreen.layoutId);
                        confirmHandled = true;
                    } else if (BattleScreen.selectedText().equals(Strings.get(TextIds.OK))) {
                        Card.sell(GameMain.player, ((CardSlot) selected).getCard(), this.quantity);
                        BattleScreen.open = false;
                        Layouter.release(BattleScreen.layoutId);
                        goldLabel.setText(String.valueOf(GameMain.player.stats[14]));
                        applyFilter(sideMenu, true);
                        if (sideMenu.getSelectedIndex() == 0) {
                            rebuildSlots();
                        }
                        refreshList();
                        updateStatDiff();
                        confirmHandled = true;
                    } else {
                        // Any other entry of an open menu on code 20480 is left for the next
                        // stage, which sees the same press.
                        confirmHandled = false;
                    }
                } else {
                    confirmHandled = false;
                }
            } else {
                confirmHandled = false;
            }
            if (confirmHandled) {
                return;
            }
            boolean menuHandled;
            if (BattleScreen.open) {
                if (Input.isPressed(1)) {
                    BattleScreen.moveUp();
                    menuHandled = true;
                } else if (Input.isPressed(2)) {
                    BattleScreen.moveDown();
                    menuHandled = true;
                } else if (Input.isPressed(4)) {
                    menuHandled = true;
                } else if (Input.isPressed(8)) {
                    menuHandled = true;
                } else if (Input.isPressed(8192)) {
                    BattleScreen.open = false;
                    Layouter.release(BattleScreen.layoutId);
                    menuHandled = true;
                } else if (Input.isPressed(20480)) {
                    // Picks the action from the card type, and for type 1 from the cursor, whose
                    // positions follow the menus built at the end of this method. For the current
                    // identifying item, cursor 0 is Sell. For other type 1 items, cursor 0 is Use
                    // and cursor 1 is Sell. Types 3, 4, 8, 9 and 10 match on the selected text.
                    if (BattleScreen.itemCount - 1 == BattleScreen.cursor) {
                        BattleScreen.open = false;
                        Layouter.release(BattleScreen.layoutId);
                        menuHandled = true;
                    } else {
                        switch (((CardSlot) selected).getCard().getType()) {
                            case 1: {
                                Card card = ((CardSlot) selected).getCard();
                                if (card.getDataId() == CardData.ids[GameMain.currentCardIndex][1]) {
                                    switch (BattleScreen.cursor) {
                                        case 0:
                                            setQuantityOverlay(true);
                                            break;
                                        default:
                                            break;
                                    }
                                } else {
                                    switch (BattleScreen.cursor) {
                                        case 0: {
                                            boolean lastOne = card.getCount() == 1;
                                            Bag.take(GameMain.player, card);
                                            if (lastOne) {
                                                applyFilter(sideMenu, true);
                                                refreshList();
                                            }
                                            refreshTotals();
                                            refreshPreview();
                                            updateStatLabels();
                                            break;
                                        }
                                        case 1:
                                            setQuantityOverlay(true);
                                            break;
                                        default:
                                            break;
                                    }
                                }
                                menuHandled = true;
                                break;
                            }
                            case 3:
                            case 4:
                            case 8:
                            case 9: {
                                String text = BattleScreen.selectedText();
                                if (text.equals(Strings.get(TextIds.SELL))) {
                                    setQuantityOverlay(true);
                                } else if (text.equals(Strings.get(TextIds.OPEN))) {
                                    setPanelOpen(true);
                                }
                                menuHandled = true;
                                break;
                            }
                            case 10: {
                                Card card = ((CardSlot) selected).getCard();
                                short[] screenPos = selected.bounds.getScreenPos(3);
                                String text = BattleScreen.selectedText();
                                if (text.equals(Strings.get(TextIds.CHANGE))) {
                                    // Change moves the grid cursor to the grid card with the same
                                    // id as the one in the focused equipment cell.
                                    focusCard(slotGroups[1].focusCol, slotGroups[1].focusRow, card);
                                    refreshTotals();
                                } else if (text.equals(Strings.get(TextIds.EQUIP))) {
                                    switch (BattleScreen.cursor) {
                                        case 0:
                                            // Equip is always the first entry, so cursor 0 is
                                            // required. On success, the break leaves the cursor
                                            // switch before the failure message.
                                            if (Deck.tryEquip(GameMain.player, card)) {
                                                switch (card.getSlot()) {
                                                    case 0:
                                                        slotGroups[1].cells[0][0].source = selected.source;
                                                        ((CardSlot) slotGroups[1].cells[0][0]).setCard(card);
                                                        selectCell(1, 0, 0);
                                                        refreshTotals();
                                                        break;
                                                    case 1:
                                                        slotGroups[1].cells[1][0].source = selected.source;
                                                        ((CardSlot) slotGroups[1].cells[1][0]).setCard(card);
                                                        selectCell(1, 0, 1);
                                                        refreshTotals();
                                                        break;
                                                    case 2:
                                                        slotGroups[1].cells[2][0].source = selected.source;
                                                        ((CardSlot) slotGroups[1].cells[2][0]).setCard(card);
                                                        selectCell(1, 0, 2);
                                                        refreshTotals();
                                                        break;
                                                    case 3:
                                                        slotGroups[1].cells[0][1].source = selected.source;
                                                        ((CardSlot) slotGroups[1].cells[0][1]).setCard(card);
                                                        selectCell(1, 1, 0);
                                                        refreshTotals();
                                                        break;
                                                    case 4:
                                                        slotGroups[1].cells[1][1].source = selected.source;
                                                        ((CardSlot) slotGroups[1].cells[1][1]).setCard(card);
                                                        selectCell(1, 1, 1);
                                                        refreshTotals();
                                                        break;
                                                    default:
                                                        break;
                                                }
                                                updateTransformSlot(GameMain.player);
                                                short stat = CardData.statTable[card.getDataId()][4];
                                                short level = CardData.cardLinks[card.getDataId()][11];
                                                GameMain.player.setSlot(CardData.ids[level][1], stat);
                                                heroView.setState(GameMain.player.pose);
                                                break;
                                            }
                                            refreshPreview();
                                            refreshTotals();
                                            MessageBox.show(Strings.get(TextIds.EQUIP_FAILED) + "!");
                                            break;
                                        default:
                                            break;
                                    }
                                } else if (text.equals(Strings.get(TextIds.UNEQUIP))) {
                                    if (Deck.unequip(GameMain.player, card)) {
                                        switch (card.getSlot()) {
                                            case 0:
                                                slotGroups[1].cells[0][0].source = null;
                                                ((CardSlot) slotGroups[1].cells[0][0]).setCard(null);
                                                refreshTotals();
                                                break;
                                            case 1:
                                                slotGroups[1].cells[1][0].source = null;
                                                ((CardSlot) slotGroups[1].cells[1][0]).setCard(null);
                                                refreshTotals();
                                                break;
                                            case 2:
                                                slotGroups[1].cells[2][0].source = null;
                                                ((CardSlot) slotGroups[1].cells[2][0]).setCard(null);
                                                refreshTotals();
                                                break;
                                            case 3:
                                                slotGroups[1].cells[0][1].source = null;
                                                ((CardSlot) slotGroups[1].cells[0][1]).setCard(null);
                                                refreshTotals();
                                                break;
                                            case 4:
                                                slotGroups[1].cells[1][1].source = null;
                                                ((CardSlot) slotGroups[1].cells[1][1]).setCard(null);
                                                refreshTotals();
                                                break;
                                            default:
                                                break;
                                        }
                                        short level = CardData.cardLinks[card.getDataId()][11];
                                        GameMain.player.setSlot(CardData.ids[level][1], 0);
                                        heroView.setState(GameMain.player.pose);
                                    }
                                    updateTransformSlot(GameMain.player);
                                    // After unequipping, the grid cursor jumps to the card that
                                    // was removed, found by id.
                                    focusCard(slotGroups[1].focusCol, slotGroups[1].focusRow, card);
                                } else if (text.equals(Strings.get(TextIds.SELL))) {
                                    refreshTotals();
                                    // A type 10 card is asked about directly with its unit price.
                                    // The OK branch of the confirm stage then sells this.quantity,
                                    // as left by the last overlay.
                                    BattleScreen.showMenu(Strings.get(TextIds.ASK) + Strings.get(TextIds.SELL) + ":|" + card.getName() + "|" + Strings.get(TextIds.PRICE) + ":" + card.getPrice() + "|@" + Strings.get(TextIds.OK) + "|@" + Strings.get(TextIds.CANCEL), screenPos[0], screenPos[1]);
                                } else if (text.equals(Strings.get(TextIds.IDENTIFY))) {
                                    refreshTotals();
                                    if (consumeFromStock(card)) {
                                        if (GameMain.sound != null) {
                                            GameMain.sound.play(SoundPlayer.clickSound);
                                        }
                                        String stockKey = String.valueOf((CardData.ids[GameMain.currentCardIndex][1] << 8) | 0x1000000);
                                        int count = Bag.items.containsKey(stockKey) ? ((Card) Bag.items.get(stockKey)).getCount() : 0;
                                        MessageBox.show(Strings.get(TextIds.IDENTIFY) + Strings.get(TextIds.IDENTIFY_DONE) + "|-|#2,26," + CardData.itemIcons[CardData.ids[GameMain.currentCardIndex][1]][0] + "#" + CardData.itemNames[CardData.ids[GameMain.currentCardIndex][1]][0] + "|\u5269\u4f59:" + count + "\u4e2a");
                                    } else {
                                        MessageBox.show(Strings.get(TextIds.IDENTIFY) + Strings.get(TextIds.IDENTIFY_FAILED) + "|-|" + Strings.get(TextIds.REQUIRED) + "#2,26," + CardData.itemIcons[CardData.ids[GameMain.currentCardIndex][1]][0] + "#" + CardData.itemNames[CardData.ids[GameMain.currentCardIndex][1]][0]);
                                    }
                                }
                                updateStatLabels();
                                updateStatDiff();
                                menuHandled = true;
                                break;
                            }
                            default:
                                menuHandled = false;
                                break;
                        }
                    }
                } else {
                    menuHandled = false;
                }
            } else {
                menuHandled = false;
            }
            if (menuHandled) {
                return;
            }
            boolean overlayHandled;
            // While the key overlay is visible it takes every key. Codes 4 and 8, pressed or held,
            // step the quantity with wrap-around. Code 8192 hides the overlay, and code 20480
            // hides it and asks for confirmation with the total price, for example a unit price of
            // 15 at quantity 3 shows 45.
            if (sellPanel.isVisible()) {
                if (Input.isPressed(1)) {
                    overlayHandled = true;
                } else if (Input.isPressed(2)) {
                    overlayHandled = true;
                } else if (Input.isPressed(4) || Input.held(4)) {
                    this.quantity--;
                    if (this.quantity <= 0) {
                        this.quantity = ((CardSlot) selected).getCard().getCount();
                    }
                    countLabel.setText(String.valueOf(this.quantity));
                    overlayHandled = true;
                } else if (Input.isPressed(8) || Input.held(8)) {
                    this.quantity++;
                    if (this.quantity > ((CardSlot) selected).getCard().getCount()) {
                        this.quantity = 1;
                    }
                    countLabel.setText(String.valueOf(this.quantity));
                    overlayHandled = true;
                } else {
                    if (Input.isPressed(8192)) {
                        setQuantityOverlay(false);
                    } else if (Input.isPressed(20480)) {
                        setQuantityOverlay(false);
                        Card card = ((CardSlot) selected).getCard();
                        short[] screenPos = selected.bounds.getScreenPos(3);
                        BattleScreen.showMenu(Strings.get(TextIds.ASK) + Strings.get(TextIds.SELL) + ":|" + card.getName() + "|" + Strings.get(TextIds.QUANTITY) + ":" + this.quantity + "\u4e2a" + "|" + Strings.get(TextIds.PRICE) + ":" + (card.getPrice() * this.quantity) + "|@" + Strings.get(TextIds.OK) + "|@" + Strings.get(TextIds.CANCEL), screenPos[0], screenPos[1]);
                    }
                    overlayHandled = true;
                }
            } else {
                overlayHandled = false;
            }
            if (overlayHandled) {
                return;
            }
            // On a list entity, codes 4 and 8 switch to pages 0 and 2 in the tab group. In other
            // groups they toggle the list and refill the grid from its new index.
            if (Input.isPressed(4)) {
                Entity entity = slotGroups[focusGroup].cells[slotGroups[focusGroup].focusRow][slotGroups[focusGroup].focusCol];
                if (entity != null && entity.getKind() == 5) {
                    if (focusGroup == 0) {
                        GameRenderer.showPage(0);
                        return;
                    }
                    ((ListBox) entity).toggle();
                    applyFilter((ListBox) entity, false);
                }
            }
            if (Input.isPressed(8)) {
                Entity entity = slotGroups[focusGroup].cells[slotGroups[focusGroup].focusRow][slotGroups[focusGroup].focusCol];
                if (entity != null && entity.getKind() == 5) {
                    if (focusGroup == 0) {
                        GameRenderer.showPage(2);
                        return;
                    }
                    ((ListBox) entity).toggle();
                    applyFilter((ListBox) entity, false);
                }
            }
            // Opens the key-path action menu for a card. The entries mirror the touch popup, with
            // a "@" prefix, and each ends with Cancel, which the earlier stages check as the last
            // item. At GameMain.currentLevel 10000 no Sell is offered. An equipped card reached
            // from the equipment cells also gets Change, and the transform placeholder gets no
            // menu.
            if (Input.isPressed(20480)) {
                if (selected.getKind() == 4 && ((CardSlot) selected).getCard() != null) {
                    refreshPreview();
                    short[] screenPos = selected.bounds.getScreenPos(3);
                    Card card = ((CardSlot) selected).getCard();
                    if (card != transformCard) {
                        if (card.getRarity() == 1000) {
                            BattleScreen.showMenu("@" + Strings.get(TextIds.IDENTIFY) + "|@" + Strings.get(TextIds.CANCEL), screenPos[0], screenPos[1]);
                            return;
                        }
                        switch (((CardSlot) selected).getCard().getType()) {
                            case 1:
                                if (card.getDataId() == CardData.ids[GameMain.currentCardIndex][1]) {
                                    BattleScreen.showMenu("@" + Strings.get(TextIds.SELL) + "|@" + Strings.get(TextIds.CANCEL), screenPos[0], screenPos[1]);
                                    return;
                                }
                                BattleScreen.showMenu("@" + Strings.get(TextIds.USE) + "|@" + Strings.get(TextIds.SELL) + "|@" + Strings.get(TextIds.CANCEL), screenPos[0], screenPos[1]);
                                return;
                            case 3:
                            case 4:
                            case 8:
                                BattleScreen.showMenu("@" + Strings.get(TextIds.SELL) + "|@" + Strings.get(TextIds.CANCEL), screenPos[0], screenPos[1]);
                                return;
                            case 9:
                                BattleScreen.showMenu("@" + Strings.get(TextIds.OPEN) + "|@" + Strings.get(TextIds.SELL) + "|@" + Strings.get(TextIds.CANCEL), screenPos[0], screenPos[1]);
                                return;
                            case 10:
                                if (GameMain.currentLevel == 10000) {
                                    if (Card.isEquipped(GameMain.player, card)) {
                                        if (focusGroup == 1) {
                                            BattleScreen.showMenu("@" + Strings.get(TextIds.CHANGE) + "|@" + Strings.get(TextIds.UNEQUIP) + "|@" + Strings.get(TextIds.CANCEL), screenPos[0], screenPos[1]);
                                            return;
                                        }
                                        BattleScreen.showMenu("@" + Strings.get(TextIds.UNEQUIP) + "|@" + Strings.get(TextIds.CANCEL), screenPos[0], screenPos[1]);
                                        return;
                                    }
                                    BattleScreen.showMenu("@" + Strings.get(TextIds.EQUIP) + "|@" + Strings.get(TextIds.CANCEL), screenPos[0], screenPos[1]);
                                    return;
                                }
                                if (Card.isEquipped(GameMain.player, card)) {
                                    if (focusGroup == 1) {
                                        BattleScreen.showMenu("@" + Strings.get(TextIds.CHANGE) + "|@" + Strings.get(TextIds.UNEQUIP) + "|@" + Strings.get(TextIds.CANCEL), screenPos[0], screenPos[1]);
                                        return;
                                    }
                                    BattleScreen.showMenu("@" + Strings.get(TextIds.UNEQUIP) + "|@" + Strings.get(TextIds.SELL) + "|@" + Strings.get(TextIds.CANCEL), screenPos[0], screenPos[1]);
                                    return;
                                }
                                BattleScreen.showMenu("@" + Strings.get(TextIds.EQUIP) + "|@" + Strings.get(TextIds.SELL) + "|@" + Strings.get(TextIds.CANCEL), screenPos[0], screenPos[1]);
                                return;
                            default:
                                return;
                        }
                    }
                    return;
                }
                // Code 20480 on an empty equipment cell moves the grid cursor to the first grid
                // card that fits that cell's slot.
                if (focusGroup == 1 && selected.getKind() == 4 && ((CardSlot) selected).getCard() == null) {
                    focusCard(slotGroups[1].focusCol, slotGroups[1].focusRow, null);
                }
                return;
            }
        }
        // Cursor movement is left to the base update, and the diffs are then refreshed for
        // whichever card each direction code has moved onto.
        super.update();
        if (Input.isPressed(4)) {
            updateStatDiff();
        }
        if (Input.isPressed(8)) {
            updateStatDiff();
        }
        if (Input.isPressed(1)) {
            updateStatDiff();
        }
        if (Input.isPressed(2)) {
            updateStatDiff();
        }
    }
}
