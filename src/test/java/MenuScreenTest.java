/*
 * Drives the game's main loop on its own thread through start-up and the main menu, pressing keys
 * as a player would and checking the menu's static fields and pixels of the screen buffer. Each
 * test starts from the fresh MIDlet that setUp builds, starts the loop directly or through
 * startGame, and leaves tearDown to end it. Because the loop runs alongside the test, timing rests
 * on sleeps and polling waits rather than on frame counts.
 */
import javax.microedition.lcdui.Image;

import org.junit.runner.RunWith;

@RunWith(HostRunner.class)
public class MenuScreenTest extends GameTestCase {

    /**
     * With firstRun set, the loop first shows a screen whose corner pixel takes a fixed colour,
     * then the logo, then the menu; firstRun is cleared by the time the menu stands still.
     */
    public void testStartShowsSplashThenLogoThenMenuWithMusic() {
        GameLoop.firstRun = true;
        loop = new Thread(GW.main);
        loop.start();
        waitForPixel(2, 2, 0x008bff);
        // The expected colour is read from logo.png itself and masked to 24 bits as pixel() masks,
        // so the check holds whatever the image contains.
        Image logo = GameCanvas.loadImage("/logo.png");
        int[] centre = new int[1];
        logo.getRGB(centre, 0, 1, logo.getWidth() / 2, logo.getHeight() / 2, 1, 1);
        waitForPixel(120, 160, centre[0] & 0xffffff);
        waitForMenu();
        assertFalse(GameLoop.firstRun);
        assertEquals(79, GameLoop.audio.first);
        // Menu row r must hold the very string object that texts.lookup(r + 1) returns, and only
        // row 0 starts highlighted.
        int[] rows = {1, 2, 3, 4, 5, 6};
        for (int row = 0; row < 6; row++) {
            assertSame(GameLoop.texts.lookup(rows[row]), MenuScreen.itemTexts[row]);
            assertEquals(row == 0 ? 0xffff00 : 0xffffff, textColour(row));
        }
    }

    /**
     * From row 0, UP wraps to the last row, 5, and DOWN from 5 wraps back to 0; the cursor sits 2
     * pixels above its row, and its frame starts 2 pixels plus the frame width left of the row's
     * text.
     */
    public void testUpAndDownMoveTheCursorAndWrapAtBothEnds() {
        startGame();
        press(UP);
        assertEquals(5, MenuScreen.selectedIndex);
        assertEquals(MenuScreen.itemY[5] - 2, MenuScreen.cursorY);
        press(DOWN);
        assertEquals(0, MenuScreen.selectedIndex);
        press(DOWN);
        assertEquals(1, MenuScreen.selectedIndex);
        assertEquals(MenuScreen.itemY[1] - 2, MenuScreen.cursorY);
        assertEquals(MenuScreen.itemX[1] - 2 - MenuScreen.cursorFrameWidth, MenuScreen.cursorBounds[0]);
        // The highlight only shows once the menu stands still, so colours are read after
        // waitForMenu.
        waitForMenu();
        assertEquals(0xffff00, textColour(1));
        assertEquals(0xffffff, textColour(0));
    }

    /**
     * Choosing row 2 turns sound from 1 to 0, swaps the row's text to lookup(13) and drops the
     * player; the same itemY array shows the menu was not rebuilt.
     */
    public void testSoundRowFlipsTheMusicAndIsKeptForTheNextStart() {
        startGame();
        assertNotNull(GameLoop.audio.player);
        int[] rows = MenuScreen.itemY;
        choose(2);
        waitForMenu();
        assertSame(rows, MenuScreen.itemY);
        assertEquals(0, GW.gw.sound);
        assertSame(GameLoop.texts.lookup(13), MenuScreen.itemTexts[2]);
        assertNull(GameLoop.audio.player);

        // Reloading after setting 1 in memory brings back 0, so the choice was stored in the
        // record store and not only in the field.
        GW.gw.sound = 1;
        GameLoop.loadSettings();
        assertEquals(0, GW.gw.sound);

        // A second choice turns sound back to 1, restores text 3 and makes a new player.
        choose(2);
        waitForMenu();
        assertEquals(1, GW.gw.sound);
        assertSame(GameLoop.texts.lookup(3), MenuScreen.itemTexts[2]);
        assertNotNull(GameLoop.audio.player);
    }

    /**
     * The MIDP codes of digits 0, 0, 2, 2, 3 raise cheatProgress to 5; dot slots are dotWidth + 1
     * apart, so slot 2 matching slot 0 while slot 3 differs means three dots for five keys.
     */
    public void testCheatKeysShowADotForEachKeyPastTheSecondThenTheMark() {
        startGame();
        int dotY = MenuScreen.dotY + 1;
        int dotX = MenuScreen.dotStartX + 1;
        int[] keys = {48, 48, 50, 50, 51};
        for (int i = 0; i < keys.length; i++) {
            press(keys[i]);
        }
        assertEquals(5, GameLoop.cheatProgress);
        int dot = pixel(dotX, dotY);
        assertEquals(dot, pixel(dotX + 2 * (MenuScreen.dotWidth + 1), dotY));
        assertFalse(dot == pixel(dotX + 3 * (MenuScreen.dotWidth + 1), dotY));

        // A key outside the sequence, digit 1, drops progress back to 0.
        press(49);
        assertEquals(0, GameLoop.cheatProgress);

        // The full eight-key sequence unlocks and activates the cheat; after a short wait the
        // dot's colour shows near the right edge at 240 - 2 * dotWidth + 1 and the first dot slot
        // is cleared.
        int[] all = {48, 48, 50, 50, 51, 50, 54, 57};
        for (int i = 0; i < all.length; i++) {
            press(all[i]);
        }
        assertTrue(GameLoop.cheatUnlocked);
        assertTrue(GameLoop.cheatActivated);
        sleep(300);
        assertEquals(dot, pixel(240 - MenuScreen.dotWidth * 2 + 1, dotY));
        assertFalse(dot == pixel(dotX, dotY));
    }

    /**
     * Row 3 opens pages in mode 3 with at least two steps; SOFT_RIGHT and FIRE step forward,
     * SOFT_LEFT back, each followed by a 1.5 second wait for the page to settle.
     */
    public void testHelpPagesStepForwardAndBackThenReturnToTheMenu() {
        startGame();
        choose(3);
        sleep(1500);
        assertEquals(3, TransitionScreen.mode);
        assertTrue(TransitionScreen.stepCount >= 2);
        assertEquals(0, TransitionScreen.index);
        press(SOFT_RIGHT);
        sleep(1500);
        assertEquals(1, TransitionScreen.index);
        press(SOFT_LEFT);
        sleep(1500);
        assertEquals(0, TransitionScreen.index);
        // White text is looked for in the 40 pixels from textX on the first page and from itemX on
        // the second, at half a font height below textY.
        int hintY = TransitionScreen.textY + GameLoop.font.height / 2;
        assertEquals(0xffffff, brightestIn(TransitionScreen.textX, hintY));
        press(FIRE);
        sleep(1500);
        assertEquals(1, TransitionScreen.index);
        assertEquals(0xffffff, brightestIn(TransitionScreen.itemX, hintY));
        // FIRE steps to the last page, and one more FIRE closes the pages, clears steps and
        // returns to the menu with the cursor still on row 3.
        while (TransitionScreen.steps != null && TransitionScreen.index < TransitionScreen.stepCount - 1) {
            press(FIRE);
            sleep(1500);
        }
        press(FIRE);
        waitForMenu();
        assertNull(TransitionScreen.steps);
        assertEquals(3, MenuScreen.selectedIndex);
    }

    /**
     * Row 4 opens a single page in mode 2, which one FIRE closes.
     */
    public void testAboutPageShowsAndReturnsToTheMenu() {
        startGame();
        choose(4);
        sleep(1500);
        assertEquals(2, TransitionScreen.mode);
        assertEquals(1, TransitionScreen.stepCount);
        press(FIRE);
        waitForMenu();
        assertNull(TransitionScreen.steps);
    }

    /**
     * Row 5 ends the loop thread within five seconds and clears GW.main, which also makes
     * tearDown's loop stop at once.
     */
    public void testExitEndsTheMidlet() throws Exception {
        startGame();
        choose(5);
        loop.join(5000);
        assertFalse(loop.isAlive());
        assertNull(GW.main);
    }

    /**
     * Returns white if any of the 40 pixels from x on row y is white, else -1, a value no masked
     * pixel can take.
     */
    private static int brightestIn(int x, int y) {
        for (int dx = 0; dx < 40; dx++) {
            if (pixel(x + dx, y) == 0xffffff) {
                return 0xffffff;
            }
        }
        return -1;
    }
}
