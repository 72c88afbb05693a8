/*
 * Plays the boss levels 2 to 4 frame by frame through GameTestCase helpers, steering the bosses
 * and the paddle by writing their static state directly. Most tests set a huge flash timer so
 * hitPlayer returns at once and the player cannot lose lives. Helpers loop until a phase, meter or
 * lives value changes, with a cap so a stuck boss fails instead of hanging. The last test drives
 * the real menu thread from Continue at level 4 through the ending back to the menu.
 */
import org.junit.runner.RunWith;

/**
 * The boss levels 2 to 4, played through their own classes, and the ending.
 */
@RunWith(HostRunner.class)
public class BossTest extends GameTestCase {
    /**
     * Values held in Stage.enemyStates for a live thrown enemy, its splat, and its end.
     */
    private static final int ENEMY_ALIVE = 7, ENEMY_SPLAT = 8, ENEMY_GONE = 9;

    /** Plays frames until the boss is in the given phase, at most n. */
    private static void playUntilStagePhase(int phase, int n) {
        // Stops early once the phase matches; the assert then fails only if the cap was reached.
        for (int i = 0; i < n && Stage.phase != phase; i++) {
            play(0, 1);
        }
        assertEquals(phase, Stage.phase);
    }

    /** Once the paddle is home, fires it from under the boss when it stops, until a shot meets it. */
    private static void shootAtStage() {
        // Waits for the paddle to be home (state 1) and the boss to be throwing, places the paddle
        // 3 px left of the boss, launches it, and stops on the first life the boss loses, within
        // 2000 frames.
        int lives = Stage.lives;
        for (int i = 0; i < 2000 && Stage.lives == lives; i++) {
            if (Paddle.state == 1 && Stage.phase == Stage.STAGE_THROW) {
                Paddle.x = Stage.posX - 3;
                Paddle.launch();
            }
            play(0, 1);
        }
    }

    public void testStageWalksThrowsAndIsBeatenByThePaddleShots() {
        startLevel(2);
        int startX = Stage.posX;
        playUntilStagePhase(Stage.STAGE_WAIT, 200);
        assertTrue(Stage.posX < startX);
        assertEquals(ENEMY_ALIVE, Stage.enemyStates[0]);
        assertEquals(ENEMY_ALIVE, Stage.enemyStates[1]);
        // The slowest throw the boss draws: from any spot it stops at, it lands inside the map.
        Stage.enemyVelX[0] = -30;
        Stage.enemyVelY[0] = -30;
        boolean splat = false;
        // Records whether the splat state was seen on the way to the enemy's end.
        for (int i = 0; i < 200 && Stage.enemyStates[0] != ENEMY_GONE; i++) {
            play(0, 1);
            splat |= Stage.enemyStates[0] == ENEMY_SPLAT;
        }
        assertTrue(splat);

        // A flash timer this large makes hitPlayer return, so no hit can cost a life.
        GameCanvas2.flashTimer = 100000;
        standAt(Paddle.x - 80);
        // Throwing from 80 px left of the paddle sends it up: 20 frames later it is in state 2 and
        // its flightY falls each frame.
        play(FIRE, 1);
        play(0, 20);
        assertEquals(2, Paddle.state);
        int shotY = Paddle.flightY;
        play(0, 1);
        assertTrue(Paddle.flightY < shotY);

        shootAtStage();
        assertTrue(Stage.lives < 20);
        // The health bar shrinks in proportion: a 100 px bar with 19 lives left shows 100 * 19 /
        // 20 = 95 px.
        assertEquals(Stage.barImage.getWidth() * Stage.lives / 20, Stage.barWidth);

        // Skips to the last life so the next shot defeats the boss.
        Stage.lives = 1;
        shootAtStage();
        assertEquals(Stage.STAGE_DEFEAT, Stage.phase);
        // 40 frames after the defeat the level counts as won.
        play(0, 40);
        assertEquals(3, GameCanvas2.gameStage);
    }

    public void testASplatOnThePaddleSendsItDownAndBack() {
        startLevel(2);
        GameCanvas2.flashTimer = 100000;
        // Walking into the paddle pushes it off home; the player then stands clear.
        standAt(Paddle.x - 14);
        play(RIGHT, 6);
        assertTrue(Paddle.x > Paddle.homeX);
        standAt(20);
        Stage.phase = Stage.STAGE_WAIT;
        Stage.enemyStates[0] = ENEMY_ALIVE;
        // Enemy positions are ten times pixels here: the enemy starts 20 px above the paddle and
        // falls 4 px a frame.
        Stage.enemyX[0] = 10 * (Paddle.x + 5);
        Stage.enemyY[0] = 10 * (Paddle.y - 20);
        Stage.enemyVelX[0] = 0;
        Stage.enemyVelY[0] = 40;
        play(0, 10);
        // A splat sends the paddle into state 4; within 200 frames it is back home in state 1.
        assertEquals(4, Paddle.state);
        for (int i = 0; i < 200 && Paddle.state != 1; i++) {
            play(0, 1);
        }
        assertEquals(1, Paddle.state);
        assertEquals(Paddle.homeX, Paddle.x);
        assertEquals(Paddle.homeY, Paddle.y);
    }

    /** Fires the paddle from under the row's head until a shot meets it. */
    private static void shootAtRow() {
        // Each paddle hit on the row's head takes one unit off its meter.
        int units = ScrollingRow.meterUnits;
        for (int i = 0; i < 2000 && ScrollingRow.meterUnits == units; i++) {
            if (Paddle.state == 1) {
                // Places the paddle under the row's head, whose position is derived from curX and
                // stride.
                Paddle.x = ScrollingRow.curX + ScrollingRow.stride - 26 - 2;
                Paddle.launch();
            }
            play(0, 1);
        }
    }

    public void testScrollingRowSwaysAndFallsWhenItsMeterIsEmptied() {
        startLevel(3);
        int offset = ScrollingRow.offsetIndex;
        play(0, 1);
        assertTrue(ScrollingRow.offsetIndex != offset);
        boolean bubble = false;
        for (int i = 0; i < 100; i++) {
            play(0, 1);
            // A state above -1 marks a bubble from the row.
            bubble |= ScrollingRow.state > -1;
        }
        assertTrue(bubble);

        GameCanvas2.flashTimer = 100000;
        shootAtRow();
        // A single hit leaves 39 units and starts a screen shake.
        assertEquals(39, ScrollingRow.meterUnits);
        assertTrue(GameCanvas2.shakeAmount > 0);

        ScrollingRow.meterUnits = 1;
        shootAtRow();
        play(0, 3);
        // After the last unit goes, the head's top-left pixel must show where the first row
        // element is drawn.
        int[] head = new int[1];
        ((ScrollingRow) GameCanvas2.instance.boss).headImage.getRGB(head, 0, 1, 0, 0, 1, 1);
        assertEquals(head[0] & 0xffffff, pixel(ScrollingRow.rowX[0] - 26 - GameCanvas2.cameraX,
                ScrollingRow.rowY[0] - 6 + ScrollingRow.headHeight / 2 - GameCanvas2.cameraY));
        // Within 300 frames the row is active and the level is won.
        play(0, 300);
        assertTrue(GameCanvas2.rowActive);
        assertEquals(3, GameCanvas2.gameStage);
    }

    public void testTargetFieldTakesTurnsDropsPiecesAndIsBeatenByBalls() {
        startLevel(4);
        GameCanvas2.flashTimer = 100000;
        boolean pieces = false;
        boolean burst = false;
        int phase = TargetField.phase;
        // Sleeps a frame's length each time because TargetField runs on real time; cell states
        // below 62000 count as pieces and 62001 as a burst.
        for (int i = 0; i < 200 && TargetField.phase != 3; i++) {
            play(0, 1);
            sleep(GameCanvas2.FRAME_MS);
            for (int c = 0; c < TargetField.columnCount; c++) {
                pieces |= TargetField.cellState[c] < 62000;
                burst |= TargetField.cellState[c] == 62001;
            }
        }
        assertEquals(1, phase);
        assertEquals(3, TargetField.phase);
        assertTrue(pieces);
        assertTrue(burst);

        int full = TargetField.barImage.getWidth();
        // For each side: two lives, face it, stand 85 px away and throw; within 40 frames that
        // side must be at 0 lives with a shorter bar.
        for (int side = 0; side < 2; side++) {
            TargetField.lives[side] = 2;
            GameCanvas2.facing = side == 0 ? 1 : 2;
            standAt(side == 0 ? TargetField.characterX[0] + 85 : TargetField.characterX[1] - 85);
            play(FIRE, 1);
            for (int i = 0; i < 40 && TargetField.lives[side] == 2; i++) {
                play(0, 1);
            }
            assertEquals(0, TargetField.lives[side]);
            assertTrue(TargetField.barWidth[side] < full);
        }
        // Both sides beaten, the level must be won within 300 frames.
        for (int i = 0; i < 300 && GameCanvas2.gameStage == 1; i++) {
            play(0, 1);
        }
        assertEquals(3, GameCanvas2.gameStage);
    }

    public void testASideBeatenDuringItsWaitLeavesTheOtherSideItsOwnWaits() {
        startLevel(4);
        GameCanvas2.flashTimer = 100000;
        // Waits for the first side's wait, phaseTimer 2, before beating that side.
        for (int i = 0; i < 100 && TargetField.phaseTimer != 2; i++) {
            play(0, 1);
            sleep(GameCanvas2.FRAME_MS);
        }
        TargetField.lives[0] = 2;
        GameCanvas2.facing = 1;
        standAt(TargetField.characterX[0] + 85);
        play(FIRE, 1);
        for (int i = 0; i < 40 && TargetField.phase == 1; i++) {
            play(0, 1);
        }
        assertEquals(0, TargetField.lives[0]);
        play(0, 2);
        assertEquals(3, TargetField.phase);
        // Beating side 0 during its wait moves to phase 3 with phaseTimer 1 and side 1 still at
        // move stage 0.
        assertEquals(1, TargetField.phaseTimer);
        assertEquals(0, TargetField.moveStage[1]);
    }

    public void testTheEndingPlaysAfterTheLastLevelThenTheMenuReturns() {
        // Saved level 4 makes Continue start at the last level.
        GameLoop.levelReached = 4;
        GameLoop.saveSettings();
        startGame();
        choose(1);
        assertEquals(14, waitForLevel());
        assertEquals(3, GameCanvas2.levelMode);
        TargetField.lives[0] = 0;
        TargetField.lives[1] = 0;
        TargetField.barWidth[0] = 0;
        TargetField.barWidth[1] = 0;
        // Both sides empty and phase 5 end the level; TransitionScreen mode 4 and sound entries
        // from 83 mark the ending.
        TargetField.phase = 5;
        for (int i = 0; i < 100 && TransitionScreen.mode != 4; i++) {
            sleep(50);
        }
        assertEquals(4, TransitionScreen.mode);
        for (int i = 0; i < 100 && GameLoop.audio.first != 83; i++) {
            sleep(50);
        }
        assertEquals(83, GameLoop.audio.first);
        assertTrue(TransitionScreen.steps.lastElement() instanceof CenteredSpriteTransition);
        // One fire press per ending page, 1.2 s apart; afterwards the menu returns and the
        // transition's steps are cleared.
        int pages = TransitionScreen.stepCount;
        for (int page = 0; page < pages; page++) {
            sleep(1200);
            press(FIRE);
        }
        waitForMenu();
        assertNull(TransitionScreen.steps);
    }
}
