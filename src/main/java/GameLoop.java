/*
 * Runs on its own thread: loads the saved settings, then repeats the menu while this is GW.main.
 * Choice 0 plays the story transition and then the levels from 1, choice 1 continues from
 * levelReached, and choice 5 ends the MIDlet. playLevels builds, runs and disposes each level in
 * turn and returns on the first one not won. The sound setting and reached level are stored as one
 * two-byte record in the "settings" store.
 */
import javax.microedition.lcdui.Font;
import javax.microedition.rms.RecordStore;

/**
 * The game's screen and its main loop: the menu, the story, the levels and the ending, with the
 * settings kept in a record store.
 */
public final class GameLoop extends GameCanvas implements Runnable {

    public static final int LEVEL_COUNT = 4;

    /**
     * Shared resources, created once when the class loads and used by every level and screen.
     */
    public static SpriteArchive resources = new SpriteArchive("data");
    public static TextRenderer font = new TextRenderer(Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_PLAIN, Font.SIZE_MEDIUM));
    public static TextRenderer titleFont = new TextRenderer(Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_BOLD, Font.SIZE_LARGE));
    public static SequenceTable texts = new SequenceTable(resources, 55, null);
    public static SoundPlayer audio = new SoundPlayer();

    public static boolean firstRun = true;
    public static boolean cheatUnlocked;
    public static int cheatProgress;
    public static boolean cheatActivated;

    /** The level Continue starts at. */
    public static int levelReached = 1;

    public void run() {
        loadSettings();
        while (GW.main == this) {
            new MenuScreen();
            int choice = MenuScreen.runMenu();
            MenuScreen.release();
            if (choice == 0) {
                new TransitionScreen(1);
                TransitionScreen.run();
                TransitionScreen.dispose();
                playLevels(1);
            } else if (choice == 1) {
                playLevels(levelReached);
            } else if (choice == 5) {
                GW.gw.destroyApp(true);
            }
        }
    }

    /**
     * Plays the levels from start on with three lives, until one is lost or the last is won, which
     * plays the ending.
     */
    public static void playLevels(int start) {
        // Lives are set only here, so they carry over from level to level.
        GameCanvas2.lives = 3;
        for (int level = start; level <= LEVEL_COUNT; level++) {
            new GameCanvas2(level);
            int stage = GameCanvas2.instance.run();
            GameCanvas2.instance.dispose();
            // A lost level (stage 2) goes straight back to the menu.
            if (stage != 3) {
                return;
            }
            // Progress is saved after each won level except the last, so Continue after the ending
            // starts at level 4.
            if (level < LEVEL_COUNT) {
                levelReached = level + 1;
                saveSettings();
            }
        }
        new TransitionScreen(4);
        TransitionScreen.run();
        TransitionScreen.dispose();
    }

    public static void loadSettings() {
        try {
            RecordStore store = RecordStore.openRecordStore("settings", true);
            // Byte 0 is the sound setting and byte 1 the level; an empty store keeps the defaults,
            // and errors are ignored.
            if (store.getNumRecords() > 0) {
                byte[] data = store.getRecord(1);
                GW.gw.sound = data[0];
                levelReached = data[1];
            }
            store.closeRecordStore();
        } catch (Exception e) {
        }
    }

    public static void saveSettings() {
        try {
            byte[] data = { GW.gw.sound, (byte) levelReached };
            RecordStore store = RecordStore.openRecordStore("settings", true);
            // Overwrites record 1 if it exists, otherwise creates it.
            if (store.getNumRecords() > 0) {
                store.setRecord(1, data, 0, data.length);
            } else {
                store.addRecord(data, 0, data.length);
            }
            store.closeRecordStore();
        } catch (Exception e) {
        }
    }
}
