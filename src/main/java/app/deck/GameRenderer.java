/*
 * Holds one page at a time in the static field page. start and showPage dispose the old page
 * before building the new one, because the pages share static popups. Each frame, update runs the
 * page and then BattleScreen.update unless a message box is open. draw lets the page render its
 * groups, then render overlays the Layouter, the compare cards, the tooltip, the menu and the
 * message box in that order, so the message box ends up topmost.
 */
package app.deck;

import app.game.input.Input;
import com.ui.overlay.Layouter;
import platform.graphics.Graphics;

/**
 * The page host behind GameScreen. start(mode) opens the page of a screen mode and
 * showPage(number) switches pages from a page's tabs; the host hands touches, updates and drawing
 * to the open page and draws the shared popups over it. Pages: showPage(1) DeckScreen,
 * showPage(4) EnhanceScreen, showPage(32) ShopScreen; mode 102 CountdownScreen, mode 103
 * HeroSelectScreen. A number without a page of its own opens the nearest page: DeckScreen in the
 * game, CountdownScreen in the menus (modes from 102 up), except modes 108 and 109, which only the
 * shop page opens during a run: they open ShopScreen again, whose back button returns to the game.
 */
public class GameRenderer {
    /** Draws the shared popups over the page; HeroSelectScreen draws it under its cursor itself. */
    public static GameRenderer overlay;
    /**
     * Static so that showPage, which the pages call without a host reference, can swap it.
     */
    static BaseScreen page;

    public GameRenderer() {
        overlay = this;
    }

    public void start(int mode) {
        // release disposes and clears the old page before the mode picks the new one.
        release();
        // Modes 103, 108 and 109 are tested before the range from 102 up, which would otherwise
        // catch them.
        if (mode == 103) {
            page = new HeroSelectScreen();
        } else if (mode == 108 || mode == 109) {
            page = new ShopScreen();
        } else if (mode >= 102) {
            page = new CountdownScreen((byte) 0);
        } else {
            page = new DeckScreen();
        }
    }

    public static void showPage(int number) {
        // The old page goes first: the pages share static widgets that dispose clears.
        if (page != null) {
            page.dispose();
        }
        if (number == 4) {
            page = new EnhanceScreen();
        } else if (number == 32) {
            page = new ShopScreen();
        } else {
            page = new DeckScreen();
        }
    }

    /** A message box takes the touches until one closes it. */
    public void handleInput(int x, int y, byte action) {
        if (MessageBox.open) {
            // Only action 1 closes the box; other touch actions are swallowed while it is open.
            if (action == 1) {
                MessageBox.close();
            }
        } else if (page != null) {
            page.handleInput(x, y, action);
        }
    }

    public void draw(Graphics g) {
        if (page != null) {
            page.render(g);
            // render is only reached with a page, since it reads page.cardInfo.
            render(g);
        }
    }

    public void render(Graphics g) {
        Layouter.draw(g);
        // The compare cards sit in framed popups, whose frames cover what the page drew there.
        if (page instanceof DeckScreen && ((DeckScreen) page).previewActive) {
            ((DeckScreen) page).cardPreviewLeft.draw(g);
            ((DeckScreen) page).cardPreviewRight.draw(g);
        }
        // frame draws the tooltip's box and reports whether its slot is shown; the card is drawn
        // inside only then.
        if (MessageBox.frame(g, page.cardInfo.slot)) {
            page.cardInfo.draw(g);
        }
        BattleScreen.draw(g);
        MessageBox.draw(g);
    }

    /** A message box holds the page until the confirm or back key closes it. */
    public void update() {
        if (MessageBox.open) {
            if (Input.isPressed(20480) || Input.isPressed(8192)) {
                MessageBox.close();
            }
        } else if (page != null) {
            page.update();
            // Runs after the page, so a menu the page opened in this update is still fresh and
            // stays open.
            BattleScreen.update();
        }
    }

    public void release() {
        if (page != null) {
            page.dispose();
            page = null;
        }
    }
}
