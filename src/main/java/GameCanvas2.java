/*
 * Builds one level from its tile map and the /N.lvl stream, then runs it as a fixed-rate loop
 * until it is lost or won. Each frame reads the keys, moves the player against tiles, pushable
 * blocks, platforms and the paddle, updates sprites, balls, projectiles and any boss, then moves
 * the camera and redraws everything with a HUD. The parts and the player's state live in static
 * fields that hazards read through Collision, so the constructor must run before run(), and
 * dispose() must follow it before the next level is built. run returns gameStage, which loseLife
 * sets to 2 and a completed level sets to 3.
 */
import java.io.DataInputStream;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.TiledLayer;

/**
 * One level of play, drawn on the game screen's buffer. All state that the level's parts share is
 * static.
 */
public final class GameCanvas2 {

    /**
     * run pads every frame to at least this many milliseconds by busy-waiting on GameCanvas.pause,
     * so the loop runs at most about 16 frames a second.
     */
    public static final int FRAME_MS = 60;
    /**
     * After a hit, hitPlayer ignores further hits for this many updates, and draw skips the player
     * on odd counts so it blinks.
     */
    public static final int FLASH_FRAMES = 20;

    public static GameCanvas2 instance;
    public static GameLoop screen;
    public static Image blockImage;
    public static Image projectileSheet;
    public static Image bouncerImage;
    public static Image splatSheet;
    public static Image effectSheet;
    public static Image playerImage;
    public static TiledLayer background;
    /**
     * The constructor reads it to choose the boss: 1 Stage, 2 ScrollingRow, 3 TargetField; any
     * other value gives a level without a boss.
     */
    public static int levelMode;
    public static int cameraX;
    public static int cameraY;
    public static int viewWidth;
    public static int viewHeight;
    /**
     * update copies this into lastTick each frame, and run adds the paused time to it, so
     * elapsed-time checks skip over a pause.
     */
    public static long currentTime;
    public static long lastTick;
    /**
     * Map height in pixels with 17 px cells; a player below it loses a life.
     */
    public static int groundY;
    public static int levelLength;
    public static Paddle paddle;
    public static Sprite[] sprites;
    public static boolean noRespawn;
    public static boolean levelComplete;
    public static int pendingSound;
    public static boolean rowActive;
    public static int shakeAmount;
    /**
     * 1 while playing, 2 lost, 3 won; run loops only while it is 1.
     */
    public static int gameStage;
    public static int lives;

    // The player: start, speed, facing (1 left, 2 right), knock-back, flash and hit-effect steps.
    public static int startX;
    public static int startY;
    public static int velocityY;
    public static int facing = 2;
    public static boolean onGround;
    public static int walkTick;
    public static int knockX;
    public static int flashTimer;
    /**
     * -1 means no hit effect; otherwise an index into Tables.effectFrames, advanced once per
     * frame.
     */
    public static int effectStep = -1;
    /**
     * Kept so that fire throws a ball only on the frame the key goes down.
     */
    public static int previousKeys;

    public GameObject boss;

    /**
     * Loads level number level: its map, then the stream /level.lvl part by part, then its boss.
     */
    public GameCanvas2(int level) {
        instance = this;
        screen = GW.main;
        viewWidth = screen.screenWidth;
        viewHeight = screen.screenHeight;
        SpriteArchive archive = GameLoop.resources;
        blockImage = archive.getImage(11);
        projectileSheet = archive.getImage(6);
        bouncerImage = archive.getImage(9);
        splatSheet = archive.getImage(14);
        effectSheet = archive.getImage(33);
        playerImage = archive.getImage(4);
        // Map cells are 17 px, and groundY and levelLength below follow from that.
        background = LevelLoader.loadBackground(level, Image.createImage(272, 272));
        groundY = background.getRows() * 17;
        levelLength = background.getColumns() * 17;
        new Blocks(this);
        new Bouncer(this);
        new ObjectLayer(this);
        new PlatformSet(this);
        new ProjectilePool(this);
        paddle = null;
        boss = null;
        try {
            // The stream is read in a fixed order that the readers must share: start cell,
            // sprites, blocks, object layer, platforms, two bouncer bytes, paddle type, then any
            // boss data.
            DataInputStream in = new DataInputStream(getClass().getResourceAsStream("/" + level + ".lvl"));
            // Centres the 11 px player in its 17 px column: column 2 gives 2 * 17 + 3 = 37,
            // leaving 3 px on each side.
            startX = in.readUnsignedByte() * 17 + 3;
            // Stands the 24 px player on the bottom of its cell: row 10 gives 170 + 17 - 24 = 163,
            // so its feet end at 187, the top of row 11.
            startY = in.readUnsignedByte() * 17 + 17 - 24;
            sprites = LevelLoader.loadLevelObjects(in, archive, this);
            Blocks.load(in);
            ObjectLayer.load(in, archive);
            PlatformSet.load(in, archive);
            Bouncer.initialize(in.readUnsignedByte(), in.readUnsignedByte());
            int paddleType = in.readUnsignedByte();
            // Type 0 means no paddle; type 2 also sets noRespawn.
            noRespawn = paddleType == 2;
            if (paddleType != 0) {
                paddle = new Paddle(this, archive);
                Paddle.load(in);
            }
            if (levelMode == 1) {
                boss = new Stage(archive);
            } else if (levelMode == 2) {
                boss = new ScrollingRow(archive);
            } else if (levelMode == 3) {
                boss = new TargetField(archive);
            }
            if (boss != null) {
                boss.load(in);
            }
            // An exception anywhere in reading is swallowed, so the level still starts with
            // whatever was loaded before it.
            in.close();
        } catch (Exception e) {
        }
        // The ball count is taken only after the bouncer is initialised from the stream.
        Collision.ballsHeld = Bouncer.countReady();
        restartPlayer();
        levelComplete = false;
        pendingSound = 0;
        shakeAmount = 0;
        gameStage = 1;
        // Set last so the first update measures its elapsed time from the end of loading.
        currentTime = System.currentTimeMillis();
        GameLoop.audio.load(archive, 69);
    }

    /**
     * Puts the player back at the start with no fall speed or knock-back, and drops any platform
     * ride; the flash timer is left as it is.
     */
    private static void restartPlayer() {
        Collision.playerX = startX;
        Collision.playerY = startY;
        velocityY = 0;
        knockX = 0;
        PlatformSet.hitIndex = -1;
    }

    public static final void clearLevel() {
        if (sprites != null) {
            for (int i = 0; i < sprites.length; i++) {
                if (sprites[i] != null) {
                    sprites[i].release();
                }
            }
        }
        sprites = null;
    }

    /**
     * Only the slot is cleared; every loop over sprites skips null slots.
     */
    public static final void removeObject(Sprite sprite) {
        sprites[sprite.spriteIndex] = null;
    }

    /**
     * The player is hit by something spanning x to x + width: unless it still flashes from an
     * earlier hit, it loses a life and is knocked away from the middle of that span.
     */
    public static final void hitPlayer(int effect, int x, int width) {
        if (flashTimer > 0) {
            return;
        }
        flashTimer = FLASH_FRAMES;
        effectStep = 0;
        // Pushes the player away from the middle of the hazard: player at 100 (middle 105) and
        // hazard at 120 with width 11 (middle 125) gives -6, to the left. updatePlayer then moves
        // it 6, 5, 4, 3, 2, 1 px, 21 px in all, ignoring walk keys meanwhile.
        knockX = (Collision.playerX + 5 < x + width / 2) ? -6 : 6;
        velocityY = -5;
        loseLife();
    }

    private static void loseLife() {
        lives--;
        // The last life lost ends the level as lost; run sees stage 2 after this frame.
        if (lives < 1) {
            gameStage = 2;
        }
    }

    /**
     * Runs the level until it is lost (2) or won (3) and returns which.
     */
    public final int run() {
        while (gameStage == 1) {
            long frameStart = System.currentTimeMillis();
            // While the MIDlet state is 2 nothing updates; the loop only waits.
            if (GW.midletState == 2) {
                while (GW.midletState == 2) {
                    GameCanvas.pause();
                }
                // The paused time is added to the level clock and handed to each sprite and the
                // boss through advance, so their timers resume where they stood.
                long paused = System.currentTimeMillis() - frameStart;
                currentTime += paused;
                for (int i = 0; i < Sprite.spriteCount; i++) {
                    if (sprites[i] != null) {
                        sprites[i].advance(paused);
                    }
                }
                if (boss != null) {
                    boss.advance(paused);
                }
                // Restarted so the pause does not count toward this frame's 60 ms.
                frameStart = System.currentTimeMillis();
            }
            update();
            draw();
            while (System.currentTimeMillis() - frameStart < FRAME_MS) {
                GameCanvas.pause();
            }
        }
        // Holds the last frame on screen for a second before returning the result.
        try {
            Thread.sleep(1000);
        } catch (Exception e) {
        }
        return gameStage;
    }

    public final void update() {
        lastTick = currentTime;
        currentTime = System.currentTimeMillis();
        // The player moves first, so everything updated after it tests against this frame's
        // position.
        updatePlayer(screen.takeActions());
        PlatformSet.updatePlatforms();
        for (int i = 0; i < Sprite.spriteCount; i++) {
            if (sprites[i] != null) {
                sprites[i].update();
            }
        }
        Bouncer.update();
        Blocks.checkHits();
        ProjectilePool.updateProjectiles();
        if (paddle != null) {
            Paddle.update();
        }
        if (boss != null) {
            boss.update();
        } else if (Collision.playerX + 11 >= levelLength) {
            levelComplete = true;
        }
        // At most one effect per frame, played after every part has had its update; it plays only
        // when the sound setting is 1.
        if (pendingSound > 0) {
            GameLoop.audio.playEffect(pendingSound, GW.gw.sound);
            pendingSound = 0;
        }
        // Centres the player's middle (x + 5, y + 12) in the view, kept within the map: with a 240
        // px view, player x 600 gives 605 - 120 = 485, cut down to levelLength - 240 if that is
        // smaller.
        cameraX = clamp(Collision.playerX + 5 - viewWidth / 2, levelLength - viewWidth);
        cameraY = clamp(Collision.playerY + 12 - viewHeight / 2, groundY - viewHeight);
        if (shakeAmount > 0) {
            // Shake alternates direction with a shrinking size: 4, 3, 2, 1 moves the view +4, -3,
            // +2, -1.
            cameraY += (shakeAmount % 2 == 0) ? shakeAmount : -shakeAmount;
            shakeAmount--;
        }
        // Checked last so a level lost in the same frame stays lost.
        if (levelComplete && gameStage == 1) {
            gameStage = 3;
        }
    }

    /**
     * Limits value to 0..max, and to 0 when max is negative because the map is smaller than the
     * view: value 50 with max -10 gives 0.
     */
    private static int clamp(int value, int max) {
        return value > max ? (max > 0 ? max : 0) : (value < 0 ? 0 : value);
    }

    /**
     * Left and right walk 3 px, up jumps from the ground and fire throws a ball the way the player
     * faces. Tiles stop the player, blocks and the paddle are pushed, and it stands on tiles,
     * blocks, platforms and the paddle.
     */
    private static void updatePlayer(int keys) {
        int x = Collision.playerX;
        int y = Collision.playerY;
        int dx = knockX;
        // Knock-back replaces walking until it has decayed to zero.
        if (knockX != 0) {
            knockX += knockX > 0 ? -1 : 1;
        } else if ((keys & GameCanvas.leftMask) != 0) {
            dx = -3;
            facing = 1;
        } else if ((keys & GameCanvas.rightMask) != 0) {
            dx = 3;
            facing = 2;
        }
        // Counts frames of sideways motion for the walk animation and resets when the player
        // stops.
        walkTick = dx != 0 ? walkTick + 1 : 0;
        if (dx != 0) {
            // Each obstacle can only shorten the step: pushed blocks first, then the paddle, then
            // tiles; the result is kept inside the map.
            dx = ObjectLayer.moveBlock(x, y, dx);
            if (paddle != null && dx != 0) {
                dx = Paddle.moveBy(x, y, dx);
            }
            if (dx != 0) {
                dx = Hitbox.clearance(x, y, 11, 24, dx > 0 ? 1 : 2, dx > 0 ? dx : -dx);
            }
            x += dx;
            if (x < 0) {
                x = 0;
            } else if (x > levelLength - 11) {
                x = levelLength - 11;
            }
        }
        // A jump needs onGround from the previous frame, so holding up while in the air does
        // nothing.
        if (onGround && (keys & GameCanvas.upMask) != 0) {
            velocityY = -10;
        }
        if ((keys & GameCanvas.fireMask) != 0 && (previousKeys & GameCanvas.fireMask) == 0) {
            // The ball starts at the edge the player faces, 4 px below its top.
            Bouncer.launch(facing == 1 ? x : x + 11 - Bouncer.spriteWidth, y + 4, facing);
        }
        previousKeys = keys;
        // Gravity adds 1 per frame up to 10 px; a jump at -10 moves first by -9, so it climbs 9 +
        // 8 + ... + 1 = 45 px before it falls.
        if (velocityY < 10) {
            velocityY++;
        }
        int dy;
        // Falling is clipped in turn by tiles, pushable blocks, platforms and the paddle; if any
        // of them shortened the drop, the player is standing.
        if (velocityY > 0) {
            dy = Hitbox.clearance(x, y, 11, 24, 4, velocityY);
            dy = ObjectLayer.clipVertical(x, y + 23, 11, dy);
            dy = PlatformSet.clipAgainst(x, y + 24, 11, dy);
            if (paddle != null) {
                dy = Paddle.clampDrop(x, y + 23, 11, dy);
            }
            onGround = dy < velocityY;
        } else {
            dy = Hitbox.clearance(x, y, 11, 24, 8, -velocityY);
            onGround = false;
        }
        // A shortened move means floor or ceiling was met, so the vertical speed is cleared;
        // standing still therefore retries a 1 px drop each frame and stays onGround.
        if (dy != velocityY) {
            velocityY = 0;
        }
        Collision.playerX = x;
        Collision.playerY = y + dy;
        if (flashTimer > 0) {
            flashTimer--;
        }
        if (effectStep > -1 && ++effectStep >= Tables.effectFrames.length) {
            effectStep = -1;
        }
        // Falling below the map costs a life and restarts at the start, without a flash.
        if (Collision.playerY > groundY) {
            loseLife();
            restartPlayer();
        }
    }

    /**
     * Paints back to front: map, object layer, platforms, blocks, boss, sprites, paddle, player,
     * balls, projectiles, overlays, hit effect, then the HUD.
     */
    public final void draw() {
        Graphics g = screen.graphics;
        g.setClip(0, 0, viewWidth, viewHeight);
        g.setColor(0x000000);
        g.fillRect(0, 0, viewWidth, viewHeight);
        background.setPosition(-cameraX, -cameraY);
        background.paint(g);
        ObjectLayer.paint(g);
        PlatformSet.drawPlatforms(g);
        Blocks.render(g);
        if (boss != null) {
            boss.draw(g);
        }
        for (int i = 0; i < Sprite.spriteCount; i++) {
            if (sprites[i] != null) {
                sprites[i].drawNormal(g);
            }
        }
        g.setClip(0, 0, viewWidth, viewHeight);
        if (paddle != null) {
            Paddle.render(g);
        }
        // The player sheet holds 3 columns and 2 rows: columns 0 and 1 walk, column 2 is in the
        // air, row 0 faces left and row 1 right; the clip shows one frame of the shifted sheet.
        int fw = playerImage.getWidth() / 3;
        int fh = playerImage.getHeight() / 2;
        int px = Collision.playerX - cameraX;
        int py = Collision.playerY - cameraY;
        if (flashTimer % 2 == 0) {
            // The walk frame changes every second frame.
            int column = !onGround ? 2 : (walkTick / 2) % 2;
            g.setClip(px, py, fw, fh);
            g.drawImage(playerImage, px - column * fw, py - (facing == 1 ? 0 : fh), 0);
        }
        g.setClip(0, 0, viewWidth, viewHeight);
        Bouncer.draw(g);
        ProjectilePool.drawProjectiles(g);
        for (int i = 0; i < Sprite.spriteCount; i++) {
            if (sprites[i] != null) {
                sprites[i].drawOverlay(g);
            }
        }
        if (boss != null) {
            boss.drawOverlay(g);
        }
        if (paddle != null) {
            Paddle.renderShot(g);
        }
        if (effectStep > -1) {
            // The effect sheet holds 3 frames side by side, centred on the player's middle.
            int ew = effectSheet.getWidth() / 3;
            int ex = px + 5 - ew / 2;
            int ey = py + 12 - effectSheet.getHeight() / 2;
            g.setClip(ex, ey, ew, effectSheet.getHeight());
            g.drawImage(effectSheet, ex - Tables.effectFrames[effectStep] * ew, ey, 0);
        }
        // HUD: the right-facing player frame at (2, 2) with lives after it, then the ball image
        // with the ball count.
        g.setClip(2, 2, fw, fh);
        g.drawImage(playerImage, 2, 2 - fh, 0);
        g.setClip(0, 0, viewWidth, viewHeight);
        g.drawImage(bouncerImage, 30 + fw, 2, 0);
        GameLoop.font.draw(g, 4 + fw, 2, 0, number(lives));
        GameLoop.font.draw(g, 32 + fw + Bouncer.spriteWidth, 2, 0, number(Collision.ballsHeld));
        if (boss != null) {
            boss.drawHud(g);
        }
        screen.presentFrame();
    }

    /**
     * Turns the number's decimal digits into the character codes TextRenderer draws.
     */
    private static int[] number(int value) {
        String text = String.valueOf(value);
        int[] codes = new int[text.length()];
        for (int i = 0; i < codes.length; i++) {
            codes[i] = text.charAt(i);
        }
        return codes;
    }

    /**
     * Stops the sound, releases the boss, paddle, sprites and parts, and clears instance, which
     * the tests read as the level being gone.
     */
    public final void dispose() {
        GameLoop.audio.unload();
        if (boss != null) {
            boss.release();
        }
        if (paddle != null) {
            Paddle.release();
        }
        clearLevel();
        Blocks.release();
        Bouncer.dispose();
        ObjectLayer.reset();
        PlatformSet.clear();
        ProjectilePool.releaseAll();
        background = null;
        instance = null;
    }
}
