import junit.framework.TestCase;

import org.microemu.MIDletBridge;

/**
 * Shared steps of the game's tests: a fresh MIDlet, keys pressed as a player would, the main loop
 * on its own thread, and the pixels of the screen.
 */
public abstract class GameTestCase extends TestCase {
    public static final int UP = -1, DOWN = -2, LEFT = -3, RIGHT = -4, FIRE = -5, SOFT_LEFT = -6, SOFT_RIGHT = -7;

    /** The player's top when it stands on the ground row of the levels. */
    public static final int STANDING_Y = 16 * 17 + 17 - 24;

    protected Thread loop;

    protected void setUp() {
        new GW();
        MIDletBridge.setCurrentMIDlet(GW.gw);
        GW.midletState = 1;
        GameLoop.firstRun = false;
        GameLoop.cheatUnlocked = false;
        GameLoop.cheatProgress = 0;
        GameLoop.levelReached = 1;
        GameLoop.saveSettings();
        GameCanvas2.instance = null;
        GameCanvas2.gameStage = 0;
    }

    protected void tearDown() throws Exception {
        // The game's waits swallow every Throwable, so the loop is ended as a player would: a
        // level is lost, pages are stepped through and Exit is chosen.
        for (int i = 0; i < 100 && loop != null && loop.isAlive() && GW.main != null; i++) {
            GW.midletState = 1;
            GameCanvas2.gameStage = 2;
            MenuScreen.selectedIndex = 5;
            press(FIRE);
            loop.join(200);
        }
        loop = null;
    }

    protected static void sleep(long ms) {
        try {
            Thread.sleep(ms);
        } catch (InterruptedException e) {
        }
    }

    protected static void press(int key) {
        GW.main.keyPressed(key);
        sleep(150);
        GW.main.keyReleased(key);
        sleep(150);
    }

    /** Starts the main loop as startApp does and waits until the menu has slid in. */
    protected void startGame() {
        loop = new Thread(GW.main);
        loop.start();
        waitForMenu();
    }

    /** Waits up to ten seconds for the screen pixel at (x, y) to take the colour rgb. */
    protected static void waitForPixel(int x, int y, int rgb) {
        for (int i = 0; i < 200 && pixel(x, y) != rgb; i++) {
            sleep(50);
        }
        assertEquals(rgb, pixel(x, y));
    }

    /** Waits until the menu stands still, which is when its selected row is highlighted. */
    protected static void waitForMenu() {
        for (int i = 0; i < 300; i++) {
            sleep(50);
            int[] rows = MenuScreen.itemY;
            if (rows != null && textColour(MenuScreen.selectedIndex) == 0xffff00) {
                return;
            }
        }
        fail("the menu did not come");
    }

    /** The colour of the text on menu row index: yellow when highlighted, white otherwise. */
    protected static int textColour(int row) {
        int y = MenuScreen.itemY[row] + GameLoop.font.height / 2;
        for (int x = 0; x < 240; x++) {
            int c = pixel(x, y);
            if (c == 0xffff00 || c == 0xffffff) {
                return c;
            }
        }
        return -1;
    }

    /** Chooses menu row index from wherever the cursor is. */
    protected static void choose(int index) {
        while (MenuScreen.selectedIndex != index) {
            press(DOWN);
        }
        press(FIRE);
    }

    protected static int pixel(int x, int y) {
        int[] rgb = new int[1];
        GW.main.buffer.getRGB(rgb, 0, 1, x, y, 1, 1);
        return rgb[0] & 0xffffff;
    }

    /** Runs n frames of the level with the given key held (0 for none). */
    protected static void play(int key, int n) {
        if (key != 0) {
            GW.main.keyPressed(key);
        }
        for (int i = 0; i < n && GameCanvas2.gameStage == 1; i++) {
            GameCanvas2.instance.update();
            GameCanvas2.instance.draw();
        }
        GW.main.keyReleased(key);
    }

    protected static void startLevel(int level) {
        GameCanvas2.lives = 3;
        new GameCanvas2(level);
        GameCanvas2.facing = 2;
        GameCanvas2.flashTimer = 0;
    }

    protected static void standAt(int x) {
        Collision.playerX = x;
        Collision.playerY = STANDING_Y;
        GameCanvas2.velocityY = 0;
    }

    /** Waits in the main loop until a level is running and returns its number of columns. */
    protected static int waitForLevel() {
        for (int i = 0; i < 400 && (GameCanvas2.instance == null || GameCanvas2.gameStage != 1); i++) {
            sleep(50);
        }
        assertNotNull(GameCanvas2.instance);
        return GameCanvas2.levelLength / 17;
    }
}
