/*
 * Runs an equipment enhance and inlay screen built from four slot groups: chrome and labels, three
 * target slots for equipment, material and scroll, a category list, and a scrolling inventory
 * grid. Touches in handleInput and keys in update both move a chosen card into a target slot
 * according to its type, then call Card.evaluate without committing to choose a popup or to start
 * the progress bar. update advances the bar by one each tick and, when it fills, either upgrades
 * the equipment directly or calls Card.evaluate again with the commit flag and shows the outcome.
 * The static widgets are shared with the static helpers, and the constructor runs init so they
 * exist before any input, render or update call.
 */
package app.deck;

import android.pay.PayHandler;

import app.game.GameMain;
import app.game.Gfx;
import app.game.Strings;
import app.game.input.Input;
import app.game.res.Palette;
import app.text.TextIds;

import com.game.card.Card;
import com.game.cards.CardData;
import com.game.card.CardSetA;
import com.game.card.CardSetB;
import com.game.card.Deck;
import com.ui.config.Options;

import com.ui.overlay.Bounds;
import com.ui.overlay.CardSlot;
import com.ui.overlay.Entity;
import com.ui.overlay.Follower;
import com.ui.overlay.Layouter;
import com.ui.overlay.ListBox;
import com.ui.overlay.MapTile;
import com.ui.overlay.PopupMenu;
import com.ui.overlay.ProgressBar;
import com.ui.overlay.SlotGroup;
import com.ui.overlay.TextLabel;

import engine.core.render.Font;
import platform.display.GameCanvas;
import platform.graphics.Graphics;

/**
 * 装备强化/镶嵌界面
 * 选中装备 + 材料 → 点击强化按钮 → 进度条 → 结果
 */
public final class EnhanceScreen extends BaseScreen
{

    /**
     * These fields are static so that the static helpers setBusy, updateResultText and the
     * slot-clearing methods can reach them. They are valid only between init and dispose.
     */
    public static ListBox tabBar;
    /**
     * Shows the success chance that updateResultText writes, which is the scroll bonus plus a
     * chance taken from a Card table, and is blank whenever the evaluate code is neither 2 nor 5.
     */
    public static TextLabel statusLabel;
    /**
     * Holds column 11 of the material's row in CardData.kinds for a type-4 material, or in
     * CardData.statTable for a type-8 one, written as a number by updateResultText.
     */
    public static TextLabel descLabel;
    /**
     * Placed at row 0, column 0 of group 1, the same cell that handleInput and update fill through
     * cells[0][0].
     */
    public static CardSlot equipSlot;
    /**
     * Placed at row 0, column 1 of group 1 and filled through cells[0][1]; render enables the
     * confirm button only when both this slot and the equipment slot hold a card.
     */
    public static CardSlot materialSlot;
    /**
     * Placed at row 2, column 0 of group 1 and filled through cells[2][0]; its card's values[9] is
     * added to the displayed chance.
     */
    public static CardSlot scrollSlot;
    /**
     * Kept outside the slot groups, so handleInput touches it directly and render draws it
     * directly; render recomputes its visibility on every frame.
     */
    public static MapTile confirmButton;
    public static TextLabel goldLabel;
    /**
     * Becomes active through setBusy(true), and update then raises its value by one per tick until
     * it equals getMax, which ends the operation.
     */
    public static ProgressBar progressBar;
    /**
     * Covers the whole canvas; while it is visible handleInput ignores everything except the close
     * button, and render dims the screen behind it.
     */
    public static Follower resultPanel;

    /**
     * Loaded under the name "strenging" in init and handed to the progress bar; its width also
     * sets the bar's width and centres it on x 320.
     */
    public Font font;
    /**
     * The page tabs map to GameRenderer pages as follows: stats 0, bag 1, skills 2, shop 32 and
     * system 3; the enhance tab reacts to touch but opens nothing.
     */
    MapTile statsTab;
    MapTile bagTab;
    MapTile skillsTab;
    MapTile enhanceTab;
    MapTile shopTab;
    MapTile systemTab;
    /**
     * Added to no slot group; it both leaves the screen through GameMain.setScreen(101) and closes
     * the result overlay while that overlay is visible.
     */
    MapTile closeButton;
    /**
     * Created only when GameMain.payHandler is non-null, so every use first checks payHandler.
     */
    Follower payButton;
    Follower tipView;
    Follower infoView;
    /**
     * Opened on a second tap of a filled card slot. Its item labels come from Strings.get and are
     * later matched back by text.
     */
    PopupMenu actionMenu;
    /**
     * Its source is activated in render when both the equipment and material slots are filled, and
     * deactivated otherwise.
     */
    Follower gemSlot;
    /**
     * Highlight whose bounds are copied from the selected slot. It is hidden whenever the
     * selection clears or lands on an empty slot.
     */
    Follower selectionFrame;
    /**
     * Set by startProgress when it is not in fast mode. When true, update calls upgrade on the
     * equipment directly instead of committing through Card.evaluate.
     */
    boolean inlayMode;
    /**
     * Scratch rectangle that render fills from the result animation and shifts by 320, 180 before
     * passing it to the camera viewport.
     */
    Bounds viewportRect = new Bounds(0, 0, 0, 0);

    public EnhanceScreen()
    {
        // The constructor runs init so that the static widgets, slot groups and camera settings
        // are all set before the first handleInput, render or update call.
        init();
    }

    /*---- 初始化 ----*/

    @Override
    public final void init()
    {
        // The base init runs first, and slotGroups is then replaced with the four groups of this
        // screen, whose indices match Entity.groupIndex and focusGroup.
        super.init();
        // Group roles are 0 for chrome, tabs and labels, 1 for the three target slots, 2 for the
        // category list and 3 for the inventory grid.
        slotGroups = new SlotGroup[4];
        slotGroups[0] = new SlotGroup(0, 7, 1, 24);
        slotGroups[1] = new SlotGroup(1, 2, 3, 0);
        slotGroups[2] = new SlotGroup(2, 1, 1, 0);
        slotGroups[3] = new SlotGroup(3, 5, 4, 0);

        slotGroups[0].add(new Follower(10, 1));
        slotGroups[0].add(new Follower(11, 1));
        slotGroups[0].add(new Follower(10, 15));
        slotGroups[0].add(new Follower(10, 16));
        slotGroups[0].add(new Follower(10, 17));
        // gemSlot is kept because render switches its source on and off to follow whether both
        // target slots are filled.
        gemSlot = (Follower) slotGroups[0].add(new Follower(10, 2));
        slotGroups[0].add(new Follower(10, 3));
        slotGroups[0].add(new Follower(10, 4));
        slotGroups[0].add(new Follower(10, 5));
        statsTab = (MapTile) slotGroups[0].insert(new MapTile(0, 2, '\0'));
        bagTab = (MapTile) slotGroups[0].insert(new MapTile(0, 3, '\0'));
        skillsTab = (MapTile) slotGroups[0].insert(new MapTile(0, 4, '\0'));
        enhanceTab = (MapTile) slotGroups[0].insert(new MapTile(1, 2, '\0'));
        // Only this screen's own tab gets the alternate frame.
        enhanceTab.useAltFrame();
        shopTab = (MapTile) slotGroups[0].insert(new MapTile(1, 3, '\0'));
        systemTab = (MapTile) slotGroups[0].insert(new MapTile(1, 4, '\0'));
        // The close button belongs to no group, so the group layout calls never position it and
        // handleInput checks it before the group handlers.
        closeButton = new MapTile(1, 15, '\0');
        closeButton.setClickSound(Palette.BUTTON);

        statusLabel = (TextLabel) slotGroups[0].add(new TextLabel(10, 7,
                GameMain.labelFont, 2));
        descLabel = (TextLabel) slotGroups[0].add(new TextLabel(10, 6,
                GameMain.labelFont, 2));
        goldLabel = (TextLabel) slotGroups[0].add(new TextLabel(11, 4,
                GameMain.labelFont,
                Integer.toString(GameMain.player.stats[14]), 2));
        // The place arguments give row and column, so the slots land at cells[0][0] for equipment,
        // cells[0][1] for material and cells[2][0] for scroll.
        equipSlot = (CardSlot) slotGroups[1].place(new CardSlot(10, 12, null), 0,
                0);
        materialSlot = (CardSlot) slotGroups[1].place(new CardSlot(10, 13, null), 0,
                1);
        scrollSlot = (CardSlot) slotGroups[1].place(new CardSlot(10, 11, null), 2,
                0);
        confirmButton = new MapTile(10, 14, '\0');
        confirmButton.setVisible(false);
        confirmButton.setClickSound(Palette.BUTTON);

        // The list's selected index 0, 1 or 2 makes applyTab fill the grid from Deck.cards,
        // CardSetB.cards or CardSetA.cards.
        tabBar = (ListBox) slotGroups[2].insert(new ListBox(11, 3, 3, 38));

        // Builds a 4 by 5 grid and positions each cell from cell [0][0]'s origin, with width times
        // column and height times row; for example row 1, column 2 lands at x0 + 2w, y0 + h.
        for (int row = 0; row < 4; ++row)
        {
            for (int col = 0; col < 5; ++col)
            {
                slotGroups[3].place(new CardSlot(11, 9, null), row, col);
                slotGroups[3].cells[row][col].setPosition(slotGroups[3].cells[0][0].bounds
                        .getX()
                        + slotGroups[3].cells[0][0].bounds.getWidth() * col,
                        slotGroups[3].cells[0][0].bounds.getY()
                                + slotGroups[3].cells[0][0].bounds.getHeight()
                                * row);
            }
        }

        // The pay button exists only with a pay handler, which matches the null checks on
        // payHandler in handleInput.
        if (GameMain.payHandler != null)
        {
            payButton = new Follower(10, 18);
            payButton.setVisible(true);
            payButton.setClickSound(Palette.BUTTON);
        }

        // Layout must run before fill and before selected is read from cells[0][0].
        slotGroups[0].layout();
        slotGroups[1].layout();
        slotGroups[2].layout();
        slotGroups[3].layout();

        // The first fill uses Deck.cards, which is also what tab index 0 loads in applyTab, and it
        // does not keep any scroll position.
        slotGroups[3].fill(Deck.cards, false, true);
        slotGroups[3].addScrollbar(11, 8, "scrollbar");
        // The initial selection is cell [0][0] of whichever group focusGroup names.
        selected = slotGroups[focusGroup].cells[0][0];

        font = Gfx.loadFont("strenging");
        progressBar = new ProgressBar(4, 17, 0, 200, font);
        // Centres the bar horizontally on x 320 at y 280; for example, with a font width of 200
        // the bar spans x 220 to 420 and is 100 high.
        progressBar.bounds.set(320 - (font.getWidth() >> 1), 280,
                font.getWidth(), 100);
        // The overlay is sized to the full canvas so that it catches every touch while visible.
        resultPanel = new Follower(12, 1, 26, 126);
        resultPanel.bounds.set(0, 0, GameCanvas.WIDTH, GameCanvas.HEIGHT);
        // The overlay starts hidden and the bar inactive; this call needs progressBar and
        // resultPanel assigned first because setBusy reads both.
        setBusy(false);
        actionMenu = new PopupMenu(GameMain.popupSkin);
        actionMenu.setActive(false);

        // The camera is reset and given its shake and range settings here; render later sets its
        // viewport and phase 0 once the result animation ends.
        camera.reset();
        camera.clearEffects();
        camera.shakeAmount = 1;
        camera.shakeTime = 10;
        camera.setRange(-15, 15, -15, 15);
        camera.setShake(1, 4);
        camera.setJitter(-5, 5);
        camera.viewport.set(320, 180, 0, 0);
        camera.speed = 3;
        camera.maxDelay = 25;
        camera.phase = 3;

        // The selection frame stays hidden until setSelectedWidget highlights a filled card slot.
        selectionFrame = new Follower(3, 21, 33);
        selectionFrame.setVisible(false);
        tipView = new Follower(10, 19);
        infoView = new Follower(10, 20);
    }

    /*---- 输入处理 ----*/
    @Override
    public final void handleInput(int x, int y, byte action)
    {
        // Every button here acts only when action is 1, while grid and slot picking reacts to
        // action 0. With the overlay up, only the close button counts, and its setBusy(false)
        // stops the bar before update can finish the operation.
        if (resultPanel.isVisible())
        {
            if (closeButton.onTouch(x, y, action) && action == 1)
            {
                setBusy(false);
            }
            return;
        }
        // The pay button refuses cursed equipment (type 10 with values[9] of 1000) and type-10
        // equipment at enhance level 9 or more, showing a popup in each case.
        if ((GameMain.payHandler != null) && payButton.isVisible()
                && payButton.onTouch(x, y, action) && action == 1)
        {
            if (equipSlot.getCard() != null)
            {
                if (equipSlot.getCard().getType() == 10
                        && equipSlot.getCard().values[9] == 1000)
                {
                    GameMain.showPopup("#Equip_Red#"
                            + "诅咒装备不能进行强化镶嵌!" + '|' + "#Equip_Red#"
                            + "需要净化!");
                    return;
                }
                else if (equipSlot.getCard().getType() == 10
                        && equipSlot.getCard().getEnhanceLevel() >= 9)
                {
                    GameMain.showPopup("#Equip_Red#" + "强化等级已满!" + '|'
                            + "#Equip_Red#" + "无法强化!");
                    return;
                }
                else if (GameMain.purchaseReady)
                {
                    PayHandler handler = GameMain.payHandler;
                }
            }
            else if (GameMain.purchaseReady)
            {
                // With an empty equipment slot and purchaseReady set, the pay button only asks the
                // player to place equipment first.
                GameMain.showPopup("需放入装备后才能升级");
            }
        }
        // 如果弹出菜单正在显示，则优先处理
        if (actionMenu.isActive())
        {
            // The menu consumes the input first; a negative index on action 1 closes it and clears
            // the selection.
            int index = actionMenu.handleInput(x, y, action);
            if (action == 1)
            {
                if (index >= 0)
                {
                    String label = actionMenu.items[index].getLabel();
                    // An item with a null label acts as a plain close.
                    if (label == null)
                    {
                        actionMenu.setActive(false);
                        setSelectedWidget(null);
                    }
                    else
                    {
                        // Labels are compared with the same Strings.get texts that
                        // setSelectedWidget added, so the two lists must stay identical.
                        if (label.equals(Strings.get(TextIds.ENHANCE)))
                        {
                            Card c = ((CardSlot) selected).getCard();
                            // Routing by card type: type 4 with kind 6 goes to the scroll slot
                            // cells[2][0], any other type 4 goes to the material slot cells[0][1],
                            // and type 10 goes to the equipment slot cells[0][0]. Cells are
                            // indexed [row][col], while selectCell takes (group, col, row).
                            switch (c.getType())
                            {
                                case 4:
                                    if (CardData.kinds[c.codes[1]][0] == 6)
                                    {
                                        // Copying source into the target slot records where the
                                        // card came from; clearScrollSlot and clearMaterialSlot
                                        // null it again when they empty the slot.
                                        slotGroups[1].cells[2][0].source = selected.source;
                                        ((CardSlot) slotGroups[1].cells[2][0])
                                                .setCard(c);
                                        selectCell(1, 0, 2);
                                    }
                                    else
                                    {
                                        slotGroups[1].cells[0][1].source = selected.source;
                                        ((CardSlot) slotGroups[1].cells[0][1])
                                                .setCard(c);
                                        selectCell(1, 1, 0);
                                    }
                                    // updateResultText reads the slot cards, so it has to run
                                    // after setCard and refreshTotals.
                                    refreshTotals();
                                    updateResultText();
                                    break;
                                case 10:
                                    slotGroups[1].cells[0][0].source = selected.source;
                                    ((CardSlot) slotGroups[1].cells[0][0])
                                            .setCard(c);
                                    selectCell(1, 0, 0);
                                    refreshTotals();
                                    updateResultText();
                                    break;
                                default:
                                    break;
                            }
                        }
                        else if (label.equals(Strings.get(TextIds.INLAY)))
                        {
                            // Inlay accepts only type-8 cards, which always go to the material
                            // slot; other types fall through and only clear the selection.
                            Card c = ((CardSlot) selected).getCard();
                            switch (c.getType())
                            {
                                case 8:
                                    slotGroups[1].cells[0][1].source = selected.source;
                                    ((CardSlot) slotGroups[1].cells[0][1]).setCard(c);
                                    selectCell(1, 1, 0);
                                    refreshTotals();
                                    updateResultText();
                                    break;
                                default:
                                    break;
                            }
                        }
                        else if (label.equals(Strings.get(TextIds.REMOVE)))
                        {
                            ((CardSlot) selected).setCard(null);
                        }
                        // Every menu action ends by closing the menu and dropping the selection,
                        // so the next tap starts a fresh highlight.
                        clearSelection();
                    }
                }
                else
                {
                    actionMenu.setActive(false);
                    setSelectedWidget(null);
                }
            }
        }
        else
        {
            if (confirmButton.isVisible()
                    && confirmButton.onTouch(x, y, action) && action == 1)
            {
                // materialKind stays -1 when there is no material or the material is a type-8
                // card. Result 6 then shows the inlay-max message; only a kind-0 material shows
                // the enhance-max one.
                short materialKind = -1;
                // Only a material that is present and not type 8 sets materialKind from
                // CardData.kinds.
                if (materialSlot.getCard() != null)
                {
                    if (materialSlot.getCard().getType() == 8)
                    {
                        // A type-8 material keeps materialKind at -1.
                    }
                    else
                    {
                        materialKind = CardData.kinds[materialSlot.getCard().codes[1]][0];
                    }
                }
                // The dry run, with the flag false, returns a code: 0 no material, 1 wrong slot, 2
                // no gold, 5 may proceed, 6 level full, 7 no socket, 8 sockets full, 9 cursed.
                // Codes 3 and 4 appear only in update's committing call.
                switch (Card.evaluate(GameMain.player, equipSlot.getCard(),materialSlot.getCard(), false, scrollSlot.getCard()))
                {
                    case 0:
                        GameMain.showPopup("#Equip_Red#" + Strings.get(TextIds.NO_MATERIAL) + "!");
                        // Passing true keeps the list's scroll page when it is refilled.
                        applyTab(tabBar, true);
                        break;
                    case 1:
                        GameMain.showPopup("#Equip_Red#" + Strings.get(TextIds.WRONG_SLOT) + "!");
                        break;
                    case 2:
                        // With a pay handler present, code 2 sets payPending to false and
                        // payConfirmed to true instead of showing the no-gold popup.
                        if (GameMain.payHandler != null)
                        {
                            GameMain.payPending = false;
                            GameMain.payConfirmed = true;
                            PayHandler handler = GameMain.payHandler;
                        }
                        else
                        {
                            GameMain.showPopup("#Equip_Red#" + Strings.get(TextIds.NO_GOLD) + "!");
                        }
                        break;
                    // The order matters: startProgress sets the duration while the bar is still
                    // inactive, and setBusy(true) then starts it and shows the overlay.
                    case 5:
                        refreshTotals();
                        refreshPreview();
                        startProgress(equipSlot.getCard(), materialSlot.getCard(), false);
                        setBusy(true);
                        break;
                    case 6:
                        if (materialKind == 0)
                        {
                            GameMain.showPopup("#Equip_Red#" + Strings.get(TextIds.ENHANCE_MAX) + "!|#Equip_Red#" + Strings.get(TextIds.ENHANCE) + Strings.get(TextIds.CANNOT) + "!");
                        }
                        else
                        {
                            GameMain.showPopup("#Equip_Red#" + Strings.get(TextIds.INLAY_MAX) + "!|#Equip_Red#" + Strings.get(TextIds.INLAY) + Strings.get(TextIds.CANNOT) + "!");
                        }
                        break;
                    case 7:
                        GameMain.showPopup("#Equip_Red#" + Strings.get(TextIds.NO_SOCKET) + "!|#Equip_Red#" + Strings.get(TextIds.INLAY) + Strings.get(TextIds.CANNOT) + "!");
                        break;
                    case 8:
                        GameMain.showPopup("#Equip_Red#" + Strings.get(TextIds.SOCKET_FULL) + "!|#Equip_Red#" + Strings.get(TextIds.INLAY) + Strings.get(TextIds.CANNOT) + "!");
                        break;
                    case 9:
                        GameMain.showPopup("#Equip_Red#" + Strings.get(TextIds.CURSED) + "!|#Equip_Red#" + Strings.get(TextIds.NEED_PURIFY) + "!");
                        break;
                }
            }
            // The tabs are checked in order, and the first one that reports a touch with action 1
            // switches the page.
            if (statsTab.onTouch(x, y, action) && action == 1)
            {
                GameRenderer.showPage(0);
            }
            else if (bagTab.onTouch(x, y, action) && action == 1)
            {
                GameRenderer.showPage(1);
            }
            else if (skillsTab.onTouch(x, y, action) && action == 1)
            {
                GameRenderer.showPage(2);
            }
            else
            {
                // The tab of this page receives the touch but triggers nothing here.
                enhanceTab.onTouch(x, y, action);
                if (shopTab.onTouch(x, y, action) && action == 1)
                {
                    GameRenderer.showPage(32);
                }
                else if (systemTab.onTouch(x, y, action) && action == 1)
                {
                    GameRenderer.showPage(3);
                }
                else if (closeButton.onTouch(x, y, action) && action == 1)
                {
                    GameMain.setScreen(101);
                }
                else
                {
                    // Picking a category clears the preview, closes the menu and refills the grid
                    // from the top.
                    if (tabBar.onTouch(x, y, action))
                    {
                        refreshPreview();
                        actionMenu.setActive(false);
                        applyTab(tabBar, false);
                    }
                    // When the grid handler reports the touch, which may mean a scroll, the
                    // selection is cleared because the cells may now show other cards.
                    if (slotGroups[3].handleInput(x, y, action))
                    {
                        clearSelection();
                    }
                    // A press inside the grid passes even a null entity to setSelectedWidget,
                    // which clears the selection; group 1 ignores presses that hit no entity, and
                    // presses outside both groups clear the selection.
                    if (slotGroups[3].bounds.contains(x, y))
                    {
                        if (action == 0)
                        {
                            Entity e = slotGroups[3].entityAt(x, y);
                            if (e != null)
                                e.onTouch(x, y, action);
                            setSelectedWidget(e);
                            updateResultText();
                            // consumeTouch follows any pick that changed the selection.
                            GameMain.consumeTouch();
                        }
                    }
                    else if (slotGroups[1].bounds.contains(x, y))
                    {
                        if (action == 0)
                        {
                            Entity e = slotGroups[1].entityAt(x, y);
                            if (e != null)
                            {
                                e.onTouch(x, y, action);
                                setSelectedWidget(e);
                                updateResultText();
                                GameMain.consumeTouch();
                            }
                        }
                    }
                    else
                    {
                        clearSelection();
                    }
                }
            }
        }
    }

    /**
     * 绘制界面
     */
    @Override
    public final void render(Graphics g)
    {
        // Widgets are drawn in stacking order: base screen, highlight, confirm button, tips and
        // background first, then the menu dim, menu, result dim, overlay, bar and close button, so
        // the later ones cover the card widgets.
        super.render(g);


        selectionFrame.draw(g);
        // The confirm button's visibility is derived every frame from the two required slots, so
        // code that only places cards does not have to show or hide it.
        if ((((CardSlot) slotGroups[1].cells[0][0]).getCard() != null)
                && (((CardSlot) slotGroups[1].cells[0][1]).getCard() != null))
        {
            gemSlot.source.activate(1);
            confirmButton.setVisible(true);
        }
        else
        {
            gemSlot.source.deactivate(1);
            confirmButton.setVisible(false);
        }
        confirmButton.draw(g);
        tipView.draw(g);
        infoView.draw(g);
        drawBackground(g);
        if (actionMenu.isActive())
        {
            // The dim colours are ARGB: alpha 0x85 (133 of 255) under the menu and the darker 0xC5
            // (197) under the result overlay.
            Gfx.fillRect(g, 0, 0, GameCanvas.WIDTH, GameCanvas.HEIGHT, 0x85000000);
        }
        actionMenu.draw(g);
        if (resultPanel.isVisible())
        {
            Gfx.fillRect(g, 0, 0, GameCanvas.WIDTH, GameCanvas.HEIGHT, 0xC5000000);
            // When the overlay's source has reached its end position, the interpolated rectangle
            // is offset by 320, 180, the viewport centre set in init, and handed to the camera
            // with phase 0, along with a shake, a 200 vibration and the close sound.
            if (resultPanel.source.isDone(resultPanel.source.position,
                    resultPanel.source.endPosition))
            {
                viewportRect.set(resultPanel.source.interpolate(
                        (byte) 2, resultPanel.source.position,
                        resultPanel.source.endPosition));
                viewportRect.set(viewportRect.getX() + 320, viewportRect.getY() + 180,
                        viewportRect.getWidth(), viewportRect.getHeight());
                camera.viewport.set(viewportRect);
                camera.phase = 0;
                GameMain.instance
                        .shakeScreen(5, 0, 20);
                GameMain.vibrate(200);
                GameMain.actionSound.set(Palette.ACTION_CLOSE);
            }
        }
        resultPanel.draw(g);
        progressBar.draw(g);
        closeButton.draw(g);
        camera.render(g);
    }

    // 切换到与槽位对应的卡片页，并在列表中定位相应的卡片
    private void showCardsForSlot(int colIndex, int rowIndex, Card c)
    {
        // The preview is cleared before anything else, so even a cell with no mapping leaves the
        // tooltip closed.
        refreshPreview();
        boolean scrollSlotChosen = false;
        // Slot coordinates here are (column, row): (0,0) is the equipment slot, (1,0) the material
        // slot and (0,2) the scroll slot. Any other cell returns after refreshPreview without
        // switching tabs.
        if ((colIndex == 0) && (rowIndex == 0))
        {
            tabBar.select(0);
            applyTab(tabBar, false);
        }
        else if ((colIndex == 1) && (rowIndex == 0))
        {
            // For the material slot, an empty slot or a type-4 card shows category 1 (CardSetB);
            // any other card shows category 2 (CardSetA).
            if ((c == null) || (c.getType() == 4))
            {
                tabBar.select(1);
            }
            else
            {
                tabBar.select(2);
            }
            applyTab(tabBar, false);
        }
        else
        {
            if ((colIndex != 0) || (rowIndex != 2))
                return;
            tabBar.select(1);
            applyTab(tabBar, false);
            scrollSlotChosen = true;
        }
        int index;
        if (scrollSlotChosen)
        {
            if (c == null)
            {
                boolean scrollFound = false;
                // Every entry in slotGroups[3].items is read through getCard() without a null check,
                // so each listed slot must hold a card. The first kind-6 card is preferred for an
                // empty scroll slot, falling back to item 0.
                for (index = 0; index < slotGroups[3].items.length; ++index)
                {
                    if (CardData.kinds[((CardSlot) slotGroups[3].items[index]).getCard()
                            .codes[1]][0] == 6)
                    {
                        scrollFound = true;
                        break;
                    }
                }
                if (!scrollFound)
                {
                    index = 0;
                }
            }
            else
            {
                // A given scroll card is found by id; if it is absent, index becomes -1 and the
                // list does not move.
                for (index = 0; index < slotGroups[3].items.length; ++index)
                {
                    if (((CardSlot) slotGroups[3].items[index]).getCard().getId() == c
                            .getId())
                    {
                        break;
                    }
                }
                if (index >= slotGroups[3].items.length)
                {
                    index = -1;
                }
            }
        }
        else if (c != null)
        {
            // For a non-scroll slot holding a card, the same search by id runs, with -1 when the
            // card is absent.
            for (index = 0; index < slotGroups[3].items.length; ++index)
            {
                if (((CardSlot) slotGroups[3].items[index]).getCard().getId() == c
                        .getId())
                {
                    break;
                }
            }
            if (index >= slotGroups[3].items.length)
            {
                index = -1;
            }
        }
        else if (GameMain.lastCardCode != 0)
        {
            // For an empty slot, the grid looks for the last used card code and falls back to item
            // 0 rather than -1, so the list still moves to the top.
            for (index = 0; index < slotGroups[3].items.length; ++index)
            {
                if (((CardSlot) slotGroups[3].items[index]).getCard().getCode() == GameMain.lastCardCode)
                {
                    break;
                }
            }
            if (index >= slotGroups[3].items.length)
            {
                index = 0;
            }
        }
        else
        {
            index = 0;
        }
        // Index -1 means the given card was not found in the current tab. Focus is then left where
        // refreshPreview put it and the list does not scroll.
        if (index != -1)
        {
            // Worked case, assuming 5 columns, 4 visible rows and 23 items, for index 17: col 2,
            // row 3, max = 23/5 - 4 + 1 = 1, so row clamps to 1 and targetRow = (17 - 5)/5 = 2.
            // That shows page 1 and selects on-screen row 2.
            int col = index % slotGroups[3].columns;
            int row = index / slotGroups[3].columns;
            int max = slotGroups[3].items.length / slotGroups[3].columns
                    - slotGroups[3].visibleRows
                    + (slotGroups[3].items.length % slotGroups[3].columns == 0 ? 0
                    : 1);
            // With fewer item rows than visible rows the formula goes negative, so max is held at
            // 0 and the list stays on its first page.
            if (max < 0)
            {
                max = 0;
            }
            if (row > max)
            {
                row = max;
            }
            int targetRow = (index - slotGroups[3].columns * row)
                    / slotGroups[3].columns;
            // The page must be set and refreshed before selectCell, because selectCell addresses the
            // on-screen cell rather than the item index.
            slotGroups[3].scrollPage = row;
            slotGroups[3].refresh();
            selectCell(3, col, targetRow);
        }
    }

    private void setSelectedWidget(Entity w)
    {
        if (w != null)
        {
            // The group and focus coordinates are copied from the widget so that the key cursor in
            // update continues from where the touch chose.
            focusGroup = w.groupIndex;
            slotGroups[w.groupIndex].focusCol = w.colIndex;
            slotGroups[w.groupIndex].focusRow = w.rowIndex;
        }
        selected = w;
        if (selected == null)
        {
            // A null widget resets everything: the preview, the menu, the remembered focusEntity
            // and the highlight.
            refreshPreview();
            actionMenu.setActive(false);
            focusEntity = null;
            selectionFrame.setVisible(false);
        }
        else
        {
            // Kind 4 is treated as a CardSlot throughout. Any other widget, or an empty slot,
            // clears the selection. Because clearSelection resets selected to null, the branches
            // below then do nothing for such widgets.
            if ((selected.getKind() != 4)
                    || (selected.getKind() == 4 && ((CardSlot) selected).getCard() == null))
            {
                clearSelection();
                selectionFrame.setVisible(false);
            }
            // The first tap on a filled card slot only highlights it and shows the tooltip, and it
            // is remembered in focusEntity. A second tap on the same widget falls to the else branch
            // and opens the action menu.
            if (selected != focusEntity)
            {
                if ((selected != null) && (selected.getKind() == 4)
                        && (((CardSlot) selected).getCard() != null))
                {
                    selectionFrame.setVisible(true);
                    selectionFrame.bounds.set(selected.bounds);
                    focusEntity = selected;
                    refreshPreview();
                    // The tooltip is anchored at the centre of the slot's screen bounds and shows
                    // the card's image and details.
                    short[] anchor = selected.bounds.getScreenPos(Graphics.HCENTER | Graphics.VCENTER);
                    cardInfo.show(((CardSlot) selected)
                            .getCard().getImage(), anchor[0], anchor[1],
                            ((CardSlot) selected).getCard());
                }
            }
            else if (selected != null)
            {
                refreshPreview();
                if (selected.getKind() == 4)
                {
                    if (((CardSlot) selected).getCard() != null)
                    {
                        // The menu is opened and the preview cleared before items are added; the
                        // added labels decide which branch of handleInput runs.
                        actionMenu.setActive(true);
                        refreshPreview();
                        // Cards already placed in the enhance slots (group 1) only offer Remove.
                        // Grid cards offer Enhance for types 4 and 10 and Inlay for type 8, and
                        // these labels are matched back by text in handleInput.
                        if (focusGroup == 1)
                        {
                            actionMenu.add(
                                    Strings.get(TextIds.REMOVE), selected);
                        }
                        else
                        {
                            switch (((CardSlot) selected).getCard().getType())
                            {
                                case 4:
                                    actionMenu.add(
                                            Strings.get(TextIds.ENHANCE),
                                            selected);
                                    break;
                                case 8:
                                    actionMenu.add(
                                            Strings.get(TextIds.INLAY),
                                            selected);
                                    break;
                                case 10:
                                    actionMenu.add(
                                            Strings.get(TextIds.ENHANCE),
                                            selected);
                                    break;
                                default:
                                    break;
                            }
                        }
                    }
                }
                // The highlight is refreshed on a second tap as well, so it stays on the widget
                // that owns the menu.
                selectionFrame.setVisible(true);
                selectionFrame.bounds.set(selected.bounds);
            }
        }
    }

    /**
     * Maps the category index to a card collection, leaves the grid unchanged for any other index,
     * and passes keepScroll through so a refresh after an enhance can stay on the same page.
     */
    private void applyTab(ListBox tabBar, boolean keepScroll)
    {
        switch (tabBar.getSelectedIndex())
        {
            case 0:
                slotGroups[3].fill(Deck.cards, keepScroll, true);
                break;
            case 1:
                slotGroups[3].fill(CardSetB.cards, keepScroll, true);
                break;
            case 2:
                slotGroups[3].fill(CardSetA.cards, keepScroll, true);
                break;
            default:
                break;
        }
    }

    /**
     * A single flag drives both the bar and the overlay, so they always start and stop together.
     */
    public static void setBusy(boolean b)
    {
        progressBar.setActive(b);
        resultPanel.setVisible(b);
    }

    /**
     * Only a scroll whose getLevel is 0 is removed after an attempt; a scroll with any other level
     * stays in the slot for the next try.
     */
    private static void clearScrollSlot()
    {
        if ((scrollSlot.getCard() != null)
                && (scrollSlot.getCard().getLevel() == 0))
        {
            scrollSlot.source = null;
            scrollSlot.setCard(null);
        }
    }

    /**
     * Like clearScrollSlot, but for the material. It reads the card without a null check, so the
     * material slot must hold a card when it is called.
     */
    private static void clearMaterialSlot()
    {
        if (materialSlot.getCard().getLevel() == 0)
        {
            materialSlot.source = null;
            materialSlot.setCard(null);
        }
    }

    /**
     * Runs a dry evaluate and, for code 2 or 5, writes the chance and description; any other code
     * blanks both labels. For instance, a scroll values[9] of 10 plus a table chance of 60 shows
     * 70.
     */
    private static void updateResultText()
    {
        Card equip = equipSlot.getCard();
        Card material = materialSlot.getCard();
        Card scroll = scrollSlot.getCard();
        int scrollBonus = 0;
        if (scroll != null)
        {
            scrollBonus += scroll.values[9];
        }
        switch (Card.evaluate(GameMain.player, equipSlot.getCard(),materialSlot.getCard(), false, scrollSlot.getCard()))
        {
            case 2:
            case 5:
                // The branch follows the material's codes[0]: 4 reads enhance or inlay chances by
                // the equipment's current level, and 8 reads a socket chance.
                int materialType = material.codes[0];
                if (confirmButton != null)
                {
                    confirmButton.setVisible(true);
                }
                switch (materialType)
                {
                    case 4:
                        byte level;
                        int bonus;
                        // Kind 0 in CardData.kinds uses enhanceChances at the enhance level; every
                        // other kind uses inlayChances at the inlay level.
                        if (CardData.kinds[material.codes[1]][0] == 0)
                        {
                            level = equip.getEnhanceLevel();
                            bonus = Card.enhanceChances[level];
                        }
                        else
                        {
                            level = equip.getInlayLevel();
                            bonus = Card.inlayChances[level];
                        }
                        statusLabel.text = String
                                .valueOf(scrollBonus + bonus);
                        descLabel.setText(String.valueOf(
                                CardData.kinds[material.codes[1]][11]));
                        break;
                    case 8:
                        // socketIndex is one more than the first negative socket entry, and the
                        // chance is read at socketIndex - 1. For sockets {3, -1, -1}, i is 1,
                        // socketIndex is 2, and socketChances[1] is used.
                        int socketIndex = 0;
                        if (equip.sockets != null
                                && equip.sockets.length != 0)
                        {
                            for (int i = 0; i < equip.sockets.length; ++i)
                            {
                                if (equip.sockets[i] < 0)
                                {
                                    socketIndex = i + 1;
                                    break;
                                }
                            }
                        }
                        int socketChance = Card.socketChances[socketIndex - 1];
                        statusLabel.text = String.valueOf(scrollBonus + socketChance);
                        descLabel.setText(String.valueOf(
                                CardData.statTable[material.codes[1]][11]));
                        break;
                }
                break;
            default:
                statusLabel.text = "";
                descLabel.setText("");
                break;
        }
    }

    /**
     * Closes the menu before clearing the widget, since setSelectedWidget(null) also relies on the
     * menu being inactive.
     */
    private void clearSelection()
    {
        actionMenu.setActive(false);
        setSelectedWidget(null);
    }

    public final void startProgress(Card item, Card material, boolean mode)
    {
        // Returns early unless both cards are present, or the item is present with mode true; a
        // missing item always returns.
        if (((material == null) || (item == null)) && ((item == null) || !mode))
            return;
        // Durations count update ticks, since the bar advances by one per update. Fast mode uses
        // 2 ticks and leaves inlayMode as it was.
        if (Options.fastMode)
        {
            progressBar.setDuration(2);
        }
        else
        {
            if (mode)
            {
                inlayMode = true;
                progressBar.setDuration(40);
            }
            else
            {
                inlayMode = false;
                if (material.getType() == 4)
                {
                    // Durations: kind 0 takes (enhance level + 1) × 10 ticks, for example level 3
                    // gives 40; kinds 1 to 5 take (inlay level + 1) × 25, for example level 2
                    // gives 75. Other kinds leave the previous duration.
                    short materialKind = CardData.kinds[material.codes[1]][0];
                    switch (materialKind)
                    {
                        case 0:
                            byte level = item.getEnhanceLevel();
                            progressBar.setDuration((level + 1) * 10);
                            break;
                        case 1:
                        case 2:
                        case 3:
                        case 4:
                        case 5:
                            byte inlayLevel = item.getInlayLevel();
                            progressBar.setDuration((inlayLevel + 1) * 25);
                            break;
                        default:
                            break;
                    }
                }
                else if (material.getType() == 8)
                {
                    // A type-8 material always takes 50 ticks, whatever the equipment's levels.
                    progressBar.setDuration(50);
                }
            }
        }
    }



    /**
     * Calls the base dispose and then drops the static widget references that init set, which the
     * static helpers read.
     */
    @Override
    public final void dispose()
    {
        super.dispose();
        tabBar = null;
        statusLabel = null;
        descLabel = null;
        equipSlot = null;
        materialSlot = null;
        goldLabel = null;
        progressBar = null;
        resultPanel = null;
    }

    @Override
    public final void update()
    {
        // The camera advances every tick, whether or not an operation is running.
        camera.update();
        if (progressBar.isActive())
        {
            // The bar counts up one per tick. When it equals getMax it is reset to 0 and
            // setBusy(false) closes the overlay before the outcome popup appears.
            progressBar.setValue(progressBar.getValue() + 1);
            if (progressBar.getValue() == progressBar.getMax())
            {
                progressBar.setValue(0);
                setBusy(false);
                // In inlay mode the cursed check (type 10 with values[9] of 1000) is repeated
                // here, and the upgrade is applied directly without a committing evaluate.
                if (inlayMode)
                {
                    if (equipSlot.getCard().getType() == 10
                            && equipSlot.getCard().values[9] == 1000)
                    {
                        GameMain.showPopup("#Equip_Red#"
                                + Strings.get(TextIds.CURSED) + "!|#Equip_Red#"
                                + Strings.get(TextIds.NEED_PURIFY)
                                + "!");
                        return;
                    }
                    equipSlot.getCard().upgrade();
                    GameMain.showPopup("#Equip_Green#"
                            + Strings.get(TextIds.ENHANCE) + Strings.get(TextIds.SUCCESS) + "!");
                }
                else
                {
                    // The committing evaluate, with the flag true, is what spends the material;
                    // its codes decide the refresh and the popup.
                    switch (Card.evaluate(GameMain.player,
                            equipSlot.getCard(), materialSlot.getCard(), true,
                            scrollSlot.getCard()))
                    {
                        case 0:
                            GameMain.showPopup("#Equip_Red#"
                                    + Strings.get(TextIds.NO_MATERIAL) + "!");
                            break;
                        // Code 3 is a failed attempt: the grid refreshes on the same page, level-0
                        // material and scroll are removed, and the chance text is recomputed for
                        // what remains.
                        case 3:
                            applyTab(tabBar, true);
                            clearMaterialSlot();
                            clearScrollSlot();
                            updateResultText();
                            GameMain.showPopup("#Equip_Red#"
                                    + Strings.get(TextIds.ENHANCE)
                                    + Strings.get(TextIds.CANNOT) + "!");
                            break;
                        // Code 4 is a success: the same cleanup runs, focus moves back to the
                        // equipment slot, and the gold text is reloaded.
                        case 4:
                            GameMain.showPopup("#Equip_Green#"
                                    + Strings.get(TextIds.ENHANCE) + Strings.get(TextIds.SUCCESS) + "!");
                            applyTab(tabBar, true);
                            selectCell(1, 0, 0);
                            clearMaterialSlot();
                            clearScrollSlot();
                            updateResultText();
                            // The gold label is refreshed from stats[14], the same value init
                            // shows, because it can change with a successful enhance.
                            goldLabel.setText(String.valueOf(
                                    GameMain.player.stats[14]));
                            break;
                        case 9:
                            GameMain.showPopup("#Equip_Red#"
                                    + Strings.get(TextIds.CURSED) + "!|#Equip_Red#"
                                    + Strings.get(TextIds.NEED_PURIFY)
                                    + "!");
                            break;
                    }
                }
            }
        }
        else
        {
            boolean consumed = false;
            // While BattleScreen.open is set, keys 1 and 2 move its cursor, keys 4 and 8 are
            // swallowed, and key 8192 closes it and releases its layout.
            if (BattleScreen.open)
            {
                if (Input.isPressed(1))
                {
                    consumed = true;
                    BattleScreen.moveUp();
                }
                else if (Input.isPressed(2))
                {
                    consumed = true;
                    BattleScreen.moveDown();
                }
                else if (Input.isPressed(4))
                {
                    consumed = true;
                }
                else if (Input.isPressed(8))
                {
                    consumed = true;
                }
                else if (Input.isPressed(8192))
                {
                    BattleScreen.open = false;
                    Layouter.release(BattleScreen.layoutId);
                }
                else if (Input.isPressed(20480))
                {
                    // The choice is compared to cursor after subtracting one from itemCount.
                    // Only a choice other than that one acts; that choice just commits and
                    // deselects.
                    if ((BattleScreen.itemCount - 1) != BattleScreen.cursor)
                    {
                        // With focus in the enhance slots, confirming starts the enhancement
                        // exactly as confirm case 5 does in handleInput, in the same order.
                        if (focusGroup == 1)
                        {
                            consumed = true;
                            refreshTotals();
                            refreshPreview();
                            startProgress(equipSlot.getCard(), materialSlot.getCard(), false);
                            setBusy(true);
                        }
                        else
                        {
                            Card c = ((CardSlot) selected).getCard();
                            // The card placement here mirrors the Enhance and Inlay menu actions
                            // in handleInput; both must be kept in step.
                            switch (c.getType())
                            {
                                // Type-1 cards are consumed here without being placed in any slot.
                                case 1:
                                    consumed = true;
                                    break;
                                case 4:
                                    if (CardData.kinds[c.codes[1]][0] == 6)
                                    {

                                        slotGroups[1].cells[2][0].source = selected.source;
                                        ((CardSlot) slotGroups[1].cells[2][0])
                                                .setCard(c);
                                        consumed = true;
                                        selectCell(1, 0, 2);
                                    }
                                    else
                                    {

                                        slotGroups[1].cells[0][1].source = selected.source;
                                        ((CardSlot) slotGroups[1].cells[0][1])
                                                .setCard(c);
                                        consumed = true;
                                        selectCell(1, 1, 0);
                                    }
                                    refreshTotals();
                                    updateResultText();
                                    break;
                                case 8:
                                    slotGroups[1].cells[0][1].source = selected.source;
                                    ((CardSlot) slotGroups[1].cells[0][1])
                                            .setCard(c);
                                    consumed = true;
                                    selectCell(1, 1, 0);
                                    refreshTotals();
                                    updateResultText();
                                    break;
                                case 10:
                                    slotGroups[1].cells[0][0].source = selected.source;
                                    ((CardSlot) slotGroups[1].cells[0][0])
                                            .setCard(c);
                                    consumed = true;
                                    selectCell(1, 0, 0);
                                    refreshTotals();
                                    updateResultText();
                                    break;
                            }
                        }
                    }
                    else
                    {
                        // The last choice only refreshes the totals and the preview, which closes
                        // the choice without any placement.
                        consumed = true;
                        refreshTotals();
                        refreshPreview();
                    }
                }
            }
            if (!consumed)
            {

                // The base update and the keys below run only when nothing above consumed the
                // input.
                super.update();
                if (Input.isPressed(4))
                {
                    // The cursor is the cell at the focused row and column. Kind 5 is treated as a
                    // ListBox; in group 0 it leaves for page 2, and elsewhere it toggles the list
                    // and refills the grid.
                    Entity cursor = slotGroups[focusGroup].cells[slotGroups[focusGroup].focusRow][slotGroups[focusGroup].focusCol];
                    if ((cursor != null) && (cursor.getKind() == 5))
                    {
                        if (focusGroup == 0)
                        {
                            GameRenderer.showPage(2);
                            return;
                        }
                        ((ListBox) cursor).toggle();
                        applyTab((ListBox) cursor, false);
                    }
                }
                if (Input.isPressed(8))
                {
                    Entity cursor = slotGroups[focusGroup].cells[slotGroups[focusGroup].focusRow][slotGroups[focusGroup].focusCol];
                    if ((cursor != null) && (cursor.getKind() == 5))
                    {
                        if (focusGroup == 0)
                        {
                            // Key 8 on a group-0 list opens page 0 when vipMode is set and page 3
                            // otherwise.
                            if (Options.vipMode)
                            {
                                GameRenderer.showPage(0);
                            }
                            else
                            {
                                GameRenderer.showPage(3);
                            }
                            return;
                        }
                        ((ListBox) cursor).toggle();
                        applyTab((ListBox) cursor, false);
                    }
                }
                if (Input.isPressed(20480))
                {
                    if ((focusGroup == 1) && (selected.colIndex == 0)
                            && (selected.rowIndex == 1))
                    {
                        // The material type and kind are recorded before evaluate, so that case 5
                        // can choose the inlay or enhance prompt and case 6 can choose the
                        // message.
                        int materialType = -1;
                        short materialKind = -1;
                        if (materialSlot.getCard() != null)
                        {
                            materialType = materialSlot.getCard().getType();
                            if (materialType == 8)
                            {
                                // A type-8 material keeps materialKind at -1.
                            }
                            else
                            {
                                materialKind = CardData.kinds[materialSlot.getCard().codes[1]][0];
                            }
                        }
                        // This is the same dry evaluate as the touch confirm button, but results
                        // are reported through MessageBox, and code 5 asks a yes or no question
                        // through BattleScreen instead of starting at once.
                        switch (Card.evaluate(GameMain.player, equipSlot.getCard(), materialSlot.getCard(), false, scrollSlot.getCard()))
                        {
                            case 0:
                                MessageBox.show("#Equip_Red#材料不足!");
                                applyTab(tabBar, true);
                                break;
                            case 1:
                                MessageBox.show("#Equip_Red#镶嵌部位不对!");
                                break;
                            case 2:
                                MessageBox.show("#Equip_Red#金钱不足");
                                break;
                            case 5:
                                // A type-8 material asks whether to inlay; every other material
                                // asks whether to enhance.
                                if (materialType == 8)
                                {
                                    BattleScreen.showDialog("是否镶嵌?|@是|@否");
                                }
                                else if (materialKind == 0)
                                {
                                    BattleScreen.showDialog("是否强化?|@是|@否");
                                }
                                else
                                {
                                    BattleScreen.showDialog("是否强化?|@是|@否");
                                }
                                break;
                            case 6:
                                if (materialKind == 0)
                                {
                                    MessageBox.show("强化等级已满|无法强化");
                                }
                                else
                                {
                                    MessageBox.show("镶嵌等级已满|无法镶嵌");
                                }
                                break;
                            case 7:
                                MessageBox.show("#Equip_Red#装备无符文镶嵌孔洞|#Equip_Red#无法镶嵌");
                                break;
                            case 8:
                                MessageBox.show("#Equip_Red#装备符文镶嵌孔洞已满|#Equip_Red#无法镶嵌");
                                break;
                            case 9:
                                MessageBox.show("#Equip_Red#诅咒装备不能进行强化镶嵌!|#Equip_Red#需要净化!");
                                break;
                        }
                        return;
                    }
                    else if ((selected.getKind() == 4)
                            && (((CardSlot) selected).getCard() != null))
                    {
                        // A filled slot in group 1 jumps the grid to the matching card; a filled
                        // grid slot opens a placement menu chosen by card type (4, 8 or 10).
                        refreshPreview();
                        short[] anchor = selected.bounds.getScreenPos(Graphics.HCENTER | Graphics.VCENTER);
                        Card card = ((CardSlot) selected).getCard();
                        if (focusGroup == 1)
                        {
                            showCardsForSlot(slotGroups[1].focusCol,
                                    slotGroups[1].focusRow, card);
                        }
                        else
                        {
                            switch (((CardSlot) selected).getCard().getType())
                            {
                                case 4:
                                    BattleScreen.showMenu(
                                            "@放置宝石符石栏|@取消", anchor[0], anchor[1]);
                                    break;
                                case 8:
                                    BattleScreen.showMenu(
                                            "@放置宝石符石栏|@取消", anchor[0], anchor[1]);
                                    break;
                                case 10:
                                    BattleScreen.showMenu("@放置装备栏|@取消",
                                            anchor[0], anchor[1]);
                                    break;
                            }
                        }
                    }
                    else if ((focusGroup == 1)
                            && (selected.getKind() == 4 && ((CardSlot) selected)
                            .getCard() == null))
                    {
                        // An empty target slot shows the category that fits it with no card given,
                        // so showCardsForSlot selects a default item or the last used card code.
                        showCardsForSlot(slotGroups[1].focusCol,
                                slotGroups[1].focusRow, null);
                    }
                }
            }
        }
    }
}
