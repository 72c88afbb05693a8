/*
 * Plays level 1 directly through GameTestCase helpers, or through the real menu thread, and checks
 * movement, hits, balls, blocks, platforms, the pit, losing, winning with saved progress, and
 * pausing. Checks read and set the static state of GameCanvas2, Collision and the parts directly.
 * Frames are stepped with play, while menu-driven tests sleep and wait on the game thread.
 */
import org.junit.runner.RunWith;

/**
 * Level 1 played through its own classes, and the level joined to the main loop.
 */
@RunWith(HostRunner.class)
public class GameCanvas2Test extends GameTestCase {
    /**
     * Returns the first sprite whose class is exactly that type, or null when none is left.
     */
    private static Sprite spriteOf(Class type) {
        for (int i = 0; i < GameCanvas2.sprites.length; i++) {
            if (GameCanvas2.sprites[i] != null && GameCanvas2.sprites[i].getClass() == type) {
                return GameCanvas2.sprites[i];
            }
        }
        return null;
    }

    /**
     * New game plays transition mode 1, with sound entries from 83's neighbour 80, over at least 9
     * pages, pressed through until a level exists.
     */
    public void testNewGamePlaysTheStoryThenLevelOne() {
        startGame();
        choose(0);
        sleep(1000);
        assertEquals(1, TransitionScreen.mode);
        assertEquals(80, GameLoop.audio.first);
        int pages = TransitionScreen.stepCount;
        assertTrue(pages >= 9);
        for (int page = 0; page < pages && GameCanvas2.instance == null; page++) {
            press(FIRE);
            sleep(1200);
        }
        assertEquals(60, waitForLevel());
        assertEquals(0, GameCanvas2.levelMode);
    }

    public void testTilesStopThePlayerWhoJumpsOverThemAndTheViewFollows() {
        startLevel(1);
        // From column 35, walking right stops at the wall in column 37: x = 37 * 17 - 11 = 618,
        // right edge flush; the camera is x + 5 - 120, so the view is 240 px wide.
        standAt(35 * 17);
        play(RIGHT, 20);
        assertEquals(37 * 17 - 11, Collision.playerX);
        assertEquals(STANDING_Y, Collision.playerY);
        assertEquals(Collision.playerX + 5 - 120, GameCanvas2.cameraX);

        // A jump while walking right clears the wall and lands on top of it.
        GW.main.keyPressed(UP);
        play(RIGHT, 10);
        play(0, 10);
        assertTrue(Collision.playerX > 37 * 17);
        assertTrue(Collision.playerY < STANDING_Y);
        assertTrue(GameCanvas2.onGround);

        // The HUD ball image is drawn at 30 + 11 px, so its pixel (3, 3) lands on screen at (44,
        // 5); the lives digits start at 4 + 11 = 15.
        GameCanvas2.instance.draw();
        int[] ball = new int[1];
        GameCanvas2.bouncerImage.getRGB(ball, 0, 1, 3, 3, 1, 1);
        assertEquals(ball[0] & 0xffffff, pixel(30 + 11 + 3, 5));
        boolean digit = false;
        for (int x = 15; x < 30; x++) {
            for (int y = 2; y < 2 + GameLoop.font.height; y++) {
                digit |= pixel(x, y) != 0;
            }
        }
        assertTrue(digit);
    }

    public void testEverySpriteTypeHitsThePlayerWithEffectAndFlash() {
        startLevel(1);
        // Each sprite type must cost exactly one life within 150 frames; knock-back is cleared
        // every frame so the player stays on the sprite, and the shooter is faced from 100 px
        // away.
        Class[] types = {TimedSprite.class, SweepSprite.class, PingPongSprite.class, TimedShooter.class, Coin.class,
                HoppingSprite.class, PulseSprite.class};
        for (int t = 0; t < types.length; t++) {
            Sprite sprite = spriteOf(types[t]);
            assertNotNull(types[t].getName(), sprite);
            GameCanvas2.lives = 3;
            GameCanvas2.flashTimer = 0;
            for (int i = 0; i < 150 && GameCanvas2.lives == 3; i++) {
                GameCanvas2.knockX = 0;
                standAt(types[t] == TimedShooter.class ? sprite.posX - 100 : sprite.posX);
                play(0, 1);
                sleep(GameCanvas2.FRAME_MS);
            }
            assertEquals(types[t].getName(), 2, GameCanvas2.lives);
            assertTrue(GameCanvas2.effectStep >= 0);
            assertTrue(GameCanvas2.flashTimer > 0);
            assertTrue(GameCanvas2.knockX != 0);
        }
        // A hit during the flash is ignored; after 20 frames the flash is over, and a hit 20 px to
        // the right knocks the player left.
        GameCanvas2.hitPlayer(33, Collision.playerX, 11);
        assertEquals(2, GameCanvas2.lives);
        play(0, GameCanvas2.FLASH_FRAMES);
        assertEquals(0, GameCanvas2.flashTimer);
        GameCanvas2.hitPlayer(33, Collision.playerX + 20, 11);
        assertEquals(1, GameCanvas2.lives);
        assertTrue(GameCanvas2.knockX < 0);
    }

    public void testThrownBallKnocksOutASpriteIsPickedUpAndRefilled() {
        startLevel(1);
        Sprite shooter = spriteOf(TimedShooter.class);
        // A ball thrown 85 px from the shooter knocks it out and lies in state 0; ball x positions
        // are ten times pixels, and walking onto it picks it up again.
        standAt(shooter.posX - 85);
        play(FIRE, 1);
        assertEquals(2, Collision.ballsHeld);
        assertTrue(Bouncer.velocityX > 0);
        play(0, 40);
        assertNull(GameCanvas2.sprites[shooter.spriteIndex]);
        assertEquals(0, Bouncer.states[0]);

        standAt(Bouncer.xPositions[0] / 10 - 5);
        play(0, 1);
        assertEquals(1, Bouncer.states[0]);
        assertEquals(3, Collision.ballsHeld);

        // A left throw; standing at the first block also refills the held count.
        GameCanvas2.facing = 1;
        standAt(9 * 17);
        play(FIRE, 1);
        assertTrue(Bouncer.velocityX < 0);
        play(0, 40);
        assertEquals(0, Bouncer.states[0]);
        assertEquals(2, Collision.ballsHeld);
        standAt(Blocks.xs[0]);
        play(0, 1);
        assertEquals(3, Collision.ballsHeld);
        assertEquals(1, Bouncer.states[0]);
    }

    public void testPlayerPushesTheBlockWithinItsRangeAndRidesThePlatform() {
        startLevel(1);
        // Walking right 80 frames pushes the block to 10 * 17 - 2 and no farther, with the player
        // stopped behind it.
        play(RIGHT, 80);
        assertEquals(10 * 17 - 2, ObjectLayer.xs[0]);
        assertTrue(Collision.playerX + 11 <= ObjectLayer.xs[0] + 1);
        int stopped = Collision.playerX;
        play(RIGHT, 5);
        assertEquals(stopped, Collision.playerX);

        // Standing on platform 0 rides it by its speed each frame at the standing height.
        standAt(PlatformSet.xPos[0] + 10);
        play(0, 3);
        assertEquals(0, PlatformSet.hitIndex);
        int x = Collision.playerX;
        play(0, 5);
        assertEquals(x + 5 * PlatformSet.speeds[0], Collision.playerX);
        assertEquals(STANDING_Y, Collision.playerY);
    }

    public void testAPushedBlockStopsAtTheNextAndACutListKeepsTheBlocksReadInFull() {
        startLevel(1);
        // Replaces the block list from a hand-built stream; pushing the first block left stops it
        // flush against the second.
        ObjectLayer.load(stream(new byte[] {2, 0, 15, 2, 16, 0, 2, 0, 15, 4, 16, 0, 10}), GameLoop.resources);
        standAt(5 * 17 + 1);
        play(LEFT, 20);
        assertEquals(ObjectLayer.xs[0] + ObjectLayer.frameW, ObjectLayer.xs[1]);

        // A second hand-built stream leaves one block with 17 px frames, and a frame still runs
        // with it.
        ObjectLayer.load(stream(new byte[] {2, 0, 15, 4, 16, 0, 10, 0, 15, 6}), GameLoop.resources);
        assertEquals(1, ObjectLayer.count);
        assertEquals(17, ObjectLayer.frameW);
        play(0, 1);
    }

    private static java.io.DataInputStream stream(byte[] bytes) {
        return new java.io.DataInputStream(new java.io.ByteArrayInputStream(bytes));
    }

    public void testFallingIntoThePitCostsALifeAndRestartsAtTheStart() {
        startLevel(1);
        // Column 33 is over the pit: within 15 frames a life is gone and the player is back at the
        // start.
        standAt(33 * 17);
        play(0, 15);
        assertEquals(2, GameCanvas2.lives);
        assertEquals(GameCanvas2.startX, Collision.playerX);
        assertEquals(GameCanvas2.startY, Collision.playerY);
    }

    public void testLosingTheLastLifeEndsTheGameAndTheMenuReturns() {
        startGame();
        choose(1);
        waitForLevel();
        // With one life left a hit ends the level as lost; run returns and dispose clears instance
        // before the menu.
        GameCanvas2.lives = 1;
        GameCanvas2.hitPlayer(33, Collision.playerX, 11);
        waitForMenu();
        assertEquals(2, GameCanvas2.gameStage);
        assertNull(GameCanvas2.instance);
    }

    public void testReachingTheRightEndWinsAndContinueStartsTheNextLevel() {
        startGame();
        choose(1);
        waitForLevel();
        // With hits blocked, walking right to the end wins level 1; the next level loads and the
        // saved setting reads back as 2.
        GameCanvas2.flashTimer = 1000;
        standAt(GameCanvas2.levelLength - 40);
        GW.main.keyPressed(RIGHT);
        sleep(2500);
        GW.main.keyReleased(RIGHT);
        assertEquals(14, waitForLevel());
        assertEquals(1, GameCanvas2.levelMode);
        GameLoop.levelReached = 1;
        GameLoop.loadSettings();
        assertEquals(2, GameLoop.levelReached);

        // Forcing a loss returns to the menu, and Continue then starts at the saved level 2.
        GameCanvas2.gameStage = 2;
        waitForMenu();
        choose(1);
        assertEquals(14, waitForLevel());
        assertEquals(1, GameCanvas2.levelMode);
    }

    public void testPauseHoldsTheLevelAndTimersKeepTheirTiming() {
        startGame();
        choose(1);
        waitForLevel();
        GameCanvas2.flashTimer = 1000;
        TimedSprite timed = (TimedSprite) spriteOf(TimedSprite.class);
        Sprite sweep = spriteOf(SweepSprite.class);
        // While paused the sweep sprite holds still and the timed sprite's tick holds; after
        // resuming the sweep moves, and the tick has been pushed on by the pause or a frame has
        // advanced.
        GW.gw.pauseApp();
        sleep(200);
        long lastTick = timed.lastTick;
        int x = sweep.posX;
        sleep(1500);
        assertEquals(x, sweep.posX);
        assertEquals(lastTick, timed.lastTick);
        GW.gw.startApp();
        sleep(300);
        assertTrue(sweep.posX != x);
        assertTrue(timed.lastTick >= lastTick + 1500 || timed.frameIndex > 0);
    }
}
