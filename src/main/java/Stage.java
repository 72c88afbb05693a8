/*
 * Runs a boss encounter: the boss walks between minX and maxX, stops at a random target, plays a
 * throw animation and launches two projectiles that arc under gravity until they strike something
 * and splat. Each update advances the projectiles first, then the phase machine, then asks
 * Paddle.tryDeflect whether the boss box was hit, which costs one of 20 lives, shrinks the HUD bar
 * and either starts a hop or the defeat phase. All state is static and shared: the constructor
 * loads images and arrays, load sets the level's positions and counters, and release nulls them,
 * so update and the draw methods need a constructed, loaded instance.
 */
import java.io.DataInputStream;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class Stage extends GameObject {
  public static final int STAGE_WAIT = 1, STAGE_THROW = 2, STAGE_MOVE_RIGHT = 3, STAGE_MOVE_LEFT = 4,
    STAGE_HIT_FALL = 5, STAGE_DEFEAT = 6;
  /**
   * Two projectile slots, plus four burst slots used only while the boss is being defeated.
   */
  private static final int ENEMY_ALIVE = 7, ENEMY_SPLAT = 8, ENEMY_GONE = 9, ENEMY_COUNT = 2;
  private static final int SPLAT_COUNT = 4;
  /**
   * Indexed by animFrame 0 to 6, giving the boss-sheet column. -1 draws nothing, so defeat
   * frames 5 and 6 hide the boss.
   */
  public int frameOffsets[] = { 0, 0, 0, 0, 1, -1, -1 };
  public static Image bossImage, enemyImage, splatImage, barImage;
  public static int bossFrameWidth, bossHeight, enemyWidth, enemyHeight, splatFrameWidth, splatHeight;
  // Enemy positions and velocities are kept in tenths of a pixel while alive
  public static int[] enemyX, enemyY, enemyVelX, enemyVelY, splatFrames, enemyStates, spawnX, spawnY, spawnTimers;
  public static int minX, maxX, targetX, posX, posY, phase, lives, barWidth, barOffset, barHalfHeight, barFrame = 0,
    deathTimer, fallIndex, phaseTimer, tickCounter, animFrame;

  public Stage(SpriteArchive arc) {
    bossImage = arc.getImage(3);
    // The boss sheet has two frame columns; the splat sheet has three.
    bossFrameWidth = bossImage.getWidth() / 2;
    bossHeight = bossImage.getHeight();
    enemyImage = arc.getImage(19);
    enemyWidth = enemyImage.getWidth();
    enemyHeight = enemyImage.getHeight();
    splatImage = GameCanvas2.splatSheet;
    splatFrameWidth = splatImage.getWidth() / 3;
    splatHeight = splatImage.getHeight();
    barImage = arc.getImage(22);
    barHalfHeight = barImage.getHeight() / 2;
    enemyX = new int[ENEMY_COUNT];
    enemyY = new int[ENEMY_COUNT];
    enemyVelX = new int[ENEMY_COUNT];
    enemyVelY = new int[ENEMY_COUNT];
    enemyStates = new int[ENEMY_COUNT];
    splatFrames = new int[ENEMY_COUNT];
    // Both projectiles start gone, so a WAIT phase with nothing thrown ends on its first update.
    enemyStates[0] = ENEMY_GONE;
    enemyStates[1] = ENEMY_GONE;
    spawnX = new int[SPLAT_COUNT];
    spawnY = new int[SPLAT_COUNT];
    spawnTimers = new int[SPLAT_COUNT];
  }

  public final void load(DataInputStream dis) {
    int i;
    // A timer of -1 marks an unused burst slot, which drawOverlay skips.
    for (i = 0; i < SPLAT_COUNT; i++) spawnTimers[i] = -1;
    lives = 20;
    barWidth = barImage.getWidth();
    barOffset = 0;
    deathTimer = 0;
    try {
      // Bytes are tile columns and a tile row at 17 px. Example: bytes 2, 14, 9 with frame width 12
      // and height 30 give minX 34, maxX 226, posY 139. A read failure keeps the old values.
      minX = 17 * dis.readUnsignedByte();
      maxX = 17 * dis.readUnsignedByte() - bossFrameWidth;
      // Starting at maxX, the boss first walks left toward a random stop point.
      posX = maxX;
      posY = (17 * dis.readUnsignedByte()) + 17 - 1 - bossHeight;
    } catch (Exception e) {
    }
    phase = STAGE_MOVE_LEFT;
    targetX = minX + GameCanvas2.screen.nextRandom(maxX - minX);
    GameCanvas2.levelComplete = false;
  }

  public final void release() {
    splatImage = null;
    enemyImage = null;
    bossImage = null;
    barImage = null;
    enemyStates = null;
    enemyVelX = null;
    enemyVelY = null;
    enemyX = null;
    enemyY = null;
    splatFrames = null;
    spawnX = null;
    spawnY = null;
    spawnTimers = null;
  }

  public final void update() {
    int e;
    // tickCounter runs 1 to 5 and wraps to 0, so barFrame flips every fifth update and tickCounter
    // == 0 marks that update.
    tickCounter++;
    if (tickCounter > 4) {
      tickCounter = 0;
      barFrame = 1 - barFrame;
    }
    for (e = 0; e < ENEMY_COUNT; e++) {
      if (enemyStates[e] == ENEMY_ALIVE) {
        // Positions are in tenths of a pixel; dividing gives the pixel box checked this step.
        int tx = enemyX[e] / 10;
        int ty = enemyY[e] / 10;
        // Hitbox.isClear gets direction code 2 for negative x velocity or 1 otherwise (8 or 4 for
        // y) and a step of velocity / 10 made positive; a nonzero velocity under 10 tenths still
        // gives a step of size 1.
        int directionX = enemyVelX[e] < 0 ? 2 : 1;
        int stepX = enemyVelX[e] / 10;
        if (stepX < 0) stepX = -stepX;
        if (stepX == 0 && enemyVelX[e] != 0) stepX = enemyVelX[e] < 0 ? -1 : 1;
        boolean clearX = Hitbox.isClear(tx, ty, enemyWidth, enemyHeight, directionX, stepX);
        int directionY = enemyVelY[e] < 0 ? 8 : 4;
        int stepY = enemyVelY[e] / 10;
        if (stepY < 0) stepY = -stepY;
        if (stepY == 0 && enemyVelY[e] != 0) stepY = enemyVelY[e] < 0 ? -1 : 1;
        boolean clearY = Hitbox.isClear(tx, ty, enemyWidth, enemyHeight, directionY, stepY);
        // Flight continues only while both sweeps return true and Collision.overlaps returns false.
        // Otherwise the enemy splats.
        if (clearY && clearX && !Collision.overlaps(tx, ty, enemyWidth, enemyHeight)) {
          // Leftward speed decays by one tenth per update and stops at 0; vertical velocity gains
          // 15 per update while below 70, so it settles between 70 and 84.
          enemyX[e] += enemyVelX[e];
          enemyY[e] += enemyVelY[e];
          if (enemyVelX[e] < 0) {
            enemyVelX[e]++;
            if (enemyVelX[e] > 0) enemyVelX[e] = 0;
          }
          if (enemyVelY[e] < 70) enemyVelY[e] += 15;
          // A projectile outside the level horizontally is freed only once it is also below
          // groundY.
          if ((enemyX[e] / 10 < -enemyWidth) || (enemyX[e] / 10 > GameCanvas2.levelLength)) {
            if (enemyY[e] / 10 > GameCanvas2.groundY) {
              enemyStates[e] = ENEMY_GONE;
            }
          }
        } else {
          enemyStates[e] = ENEMY_SPLAT;
          // On impact the coordinates switch from tenths to whole pixels, centred so the splat
          // covers the projectile. Example: x 1234 tenths, width 10 and splat width 16 give 123 -
          // 3 = 120.
          enemyX[e] = (enemyX[e] / 10) - ((splatFrameWidth - enemyWidth) / 2);
          enemyY[e] = (enemyY[e] / 10) - ((splatHeight - enemyHeight) / 2);
          if (Collision.overlaps(enemyX[e], enemyY[e], splatFrameWidth, splatHeight)) {
            GameCanvas2.hitPlayer(33, enemyX[e], splatFrameWidth);
          }
          // The splat box is tested against the player and passed to Paddle.markHit; the queued
          // sound id is 5 plus nextRandom(3).
          Paddle.markHit(enemyX[e], enemyY[e], splatFrameWidth, splatHeight);
          splatFrames[e] = 0;
          GameCanvas2.pendingSound = 5 + GameCanvas2.screen.nextRandom(3);
        }
      } else if (enemyStates[e] == ENEMY_SPLAT) {
        // A splat shows sheet frames 0, 1 and 2, one per update, and then the slot is freed.
        splatFrames[e]++;
        if (splatFrames[e] > 2) {
          enemyStates[e] = ENEMY_GONE;
        }
      }
    }
    // The throw pose stays until WAIT has run more than 10 updates; once both projectile slots are
    // gone the boss walks right.
    if (phase == STAGE_WAIT) {
      phaseTimer++;
      if (phaseTimer > 10) {
        animFrame = 0;
      }
      if ((enemyStates[0] == ENEMY_GONE) && (enemyStates[1] == ENEMY_GONE)) {
        phase = STAGE_MOVE_RIGHT;
      }
    } else if (phase == STAGE_THROW) {
      // animFrame is 3 on arrival, so one update shows frame 4, sheet column 1, and the next
      // releases both projectiles at Tables offsets with negative x and y velocities of 30 plus a
      // random draw, in tenths.
      if (animFrame > 3) {
        for (e = 0; e < ENEMY_COUNT; e++) {
          enemyX[e] = 10 * (posX + Tables.throwOffsetX[e]);
          enemyY[e] = 10 * (posY + Tables.throwOffsetY[e]);
          enemyVelX[e] = -(30 + GameCanvas2.screen.nextRandom(40));
          enemyVelY[e] = -(30 + GameCanvas2.screen.nextRandom(20));
          enemyStates[e] = ENEMY_ALIVE;
        }
        phase = STAGE_WAIT;
        phaseTimer = 0;
      } else {
        animFrame++;
      }
    } else if (phase == STAGE_MOVE_RIGHT) {
      // Walking moves 4 px per update, while the walk frames 0 to 2 advance only when tickCounter
      // wrapped, once every 5 updates.
      posX += 4;
      if (tickCounter == 0) {
        animFrame++;
        if (animFrame > 2) {
          animFrame = 0;
        }
      }
      // Reaching maxX turns the boss around and picks a new stop point.
      if (posX >= maxX) {
        posX = maxX;
        phase = STAGE_MOVE_LEFT;
        targetX = minX + GameCanvas2.screen.nextRandom(maxX - minX);
      }
    } else if (phase == STAGE_MOVE_LEFT) {
      posX -= 4;
      if (tickCounter == 0) {
        animFrame++;
        if (animFrame > 2) {
          animFrame = 0;
        }
      }
      // The boss stops exactly at targetX and begins the throw at animFrame 3.
      if (posX <= targetX) {
        posX = targetX;
        animFrame = 3;
        phase = STAGE_THROW;
      }
    } else if (phase == STAGE_HIT_FALL) {
      // fallIndex steps through Tables.jumpOffsets, which draw adds to posY; leaving at jumpCount
      // keeps draw's index within the table.
      fallIndex++;
      if (fallIndex > Tables.jumpCount - 1) {
        phase = STAGE_WAIT;
        animFrame = 0;
      }
    } else if (phase == STAGE_DEFEAT) {
      // levelComplete is set on the 30th update of the defeat phase.
      deathTimer++;
      if (deathTimer == 30) {
        GameCanvas2.levelComplete = true;
      }
      // A slot whose timer is 0 at this point queues a burst sound before every timer advances.
      for (int s = 0; s < SPLAT_COUNT; s++) {
        if (spawnTimers[s] == 0) GameCanvas2.pendingSound = 5 + GameCanvas2.screen.nextRandom(5);
        spawnTimers[s]++;
      }
      // For 30 updates, a slot past frame 2 jumps to a new random spot on the boss. After that
      // the timers run on and the bursts stop showing.
      if (deathTimer < 30) {
        for (int s = 0; s < SPLAT_COUNT; s++) {
          if (spawnTimers[s] > 2) {
            spawnX[s] = posX + GameCanvas2.screen.nextRandom(bossFrameWidth) - (splatFrameWidth / 2);
            spawnY[s] = posY + GameCanvas2.screen.nextRandom(bossHeight) - (splatHeight / 2);
            spawnTimers[s] = 0;
          }
        }
      } else if (tickCounter == 0) {
        // animFrame then alternates between 5 and 6 once every 5 updates; both map to -1, so the
        // boss stays hidden.
        animFrame++;
        if (animFrame > 6) {
          animFrame = 5;
        }
      }
    }
    // Hits count in every phase but defeat, including THROW and HIT_FALL, and each new hit
    // restarts the hop at fallIndex 0.
    if (phase != STAGE_DEFEAT) {
      if (Paddle.tryDeflect(posX, posY, bossFrameWidth, bossHeight)) {
        fallIndex = 0;
        lives--;
        // Example: image width 100 and 15 lives give barWidth 75 and barOffset 25; the division
        // rounds down.
        barWidth = barImage.getWidth() * lives / 20;
        barOffset = barImage.getWidth() - barWidth;
        if (lives < 1) {
          // At zero lives all four burst slots start at timer 0 at random spots on the boss, and
          // animFrame 5 hides it at once.
          for (e = 0; e < SPLAT_COUNT; e++) {
            spawnTimers[e] = 0;
            spawnX[e] = posX + GameCanvas2.screen.nextRandom(bossFrameWidth) - (splatFrameWidth / 2);
            spawnY[e] = posY + GameCanvas2.screen.nextRandom(bossHeight) - (splatHeight / 2);
          }
          animFrame = 5;
          phase = STAGE_DEFEAT;
        } else {
          phase = STAGE_HIT_FALL;
        }
      }
    }
  }

  public final void draw(Graphics g) {
    int ex = GameCanvas2.cameraX;
    int ey = GameCanvas2.cameraY;
    int vh = GameCanvas2.viewHeight;
    int vw = GameCanvas2.viewWidth;
    int y = posY;
    // The hop offsets only the drawn y; posY itself is unchanged.
    if (phase == STAGE_HIT_FALL) y += Tables.jumpOffsets[fallIndex];
    if ((posX + bossFrameWidth - ex > 0) || (posX - ex < vw)) {
      if ((y + bossHeight - ey > 0) || (y - ey < vh)) {
        if (frameOffsets[animFrame] > -1) {
          g.setClip(posX - ex, y - ey, bossFrameWidth, bossHeight);
          g.drawImage(bossImage, (posX - ex) - (frameOffsets[animFrame] * bossFrameWidth), y - ey, 0);
        }
      }
    }
  }

  public final void drawOverlay(Graphics g) {
    int ex = GameCanvas2.cameraX;
    int ey = GameCanvas2.cameraY;
    int vh = GameCanvas2.viewHeight;
    int vw = GameCanvas2.viewWidth;
    for (int e = 0; e < ENEMY_COUNT; e++) {
      if (enemyStates[e] == ENEMY_ALIVE) {
        // Live projectiles are converted from tenths, and their single-frame image is drawn under
        // a full-screen clip; splats are already in pixels.
        int x = (enemyX[e] / 10) - ex;
        int y = (enemyY[e] / 10) - ey;
        if ((x + enemyWidth > 0) || (x < vw)) {
          if ((y + enemyHeight > 0) || (y < vh)) {
            g.setClip(0, 0, GameCanvas2.screen.screenWidth, GameCanvas2.screen.screenHeight);
            g.drawImage(enemyImage, x, y, 0);
          }
        }
      } else if (enemyStates[e] == ENEMY_SPLAT) {
        if (((enemyX[e] + splatFrameWidth) - ex > 0) || (enemyX[e] - ex < vw)) {
          if (((enemyY[e] + splatHeight) - ey > 0) || (enemyY[e] - ey < vh)) {
            g.setClip(enemyX[e] - ex, enemyY[e] - ey, splatFrameWidth, splatHeight);
            g.drawImage(splatImage, (enemyX[e] - ex) - (splatFrames[e] * splatFrameWidth), enemyY[e] - ey, 0);
          }
        }
      }
    }
    for (int s = 0; s < SPLAT_COUNT; s++) {
      if (spawnTimers[s] > -1) {
        if (spawnTimers[s] < 3) {
          g.setClip(spawnX[s] - ex, spawnY[s] - ey, splatFrameWidth, splatHeight);
          // Tables.effectFrames maps timers 0 to 2 to a sheet column; timers of 3 or more are not
          // drawn.
          g.drawImage(splatImage, (spawnX[s] - ex) - (Tables.effectFrames[spawnTimers[s]] * splatFrameWidth), spawnY[s] - ey, 0);
        }
      }
    }
  }

  public final void drawHud(Graphics g) {
    // The clip is the bar's barWidth pixels, right-aligned 2 px from the view's bottom right.
    // Shifting the image left by barOffset shows its right part, and shifting it up shows the top
    // half for barFrame 0 and the bottom half for barFrame 1.
    g.setClip(GameCanvas2.viewWidth - 2 - barWidth, GameCanvas2.viewHeight - 2 - barHalfHeight, barWidth, barHalfHeight);
    g.drawImage(barImage, (GameCanvas2.viewWidth - 2 - barWidth) - barOffset, GameCanvas2.viewHeight - 2 - ((1 + barFrame) * barHalfHeight), 0);
  }
}
