/*
 * Runs an encounter with two characters on either side of the view that attack in turn. The
 * attacker waits, jumps, lands with a screen shake and drops pieces down half the columns starting
 * from its own side. Each piece falls faster up to a per-column cap, stops on the Hitbox test or
 * at groundY, then plays a three-step impact effect, and any piece or effect that touches the
 * player calls hitPlayer. An active Bouncer entry inside a character costs it 2 of its 20 lives,
 * and at zero that character slides away and its turns are skipped. All state is static: the
 * constructor sizes the grid, load must run before update and draw, and release nulls the arrays.
 */
import java.io.DataInputStream;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class TargetField extends GameObject {
  public static Image bodyImage;       // character sprite for both sides
  public static Image pieceImage;      // falling piece sprite
  public static Image effectImage;     // impact effect, 3 frames wide
  public static Image barImage;        // health bar
  public static int bodyWidth;
  public static int bodyHalfHeight;    // used to stack the Left/Right characters on same image
  public static int pieceWidth;
  public static int pieceHeight;
  public static int effectWidth;
  public static int effectHeight;
  public static int columnCount;       // how many vertical columns of pieces
  public static int halfColumns;       // half of columnCount
  public static int gridOffsetX;       // leftmost cell x to center the grid
  public static int cellSpacing;       // pixel spacing between cells
  public static int effectOffsetX;     // offset to center effect on piece
  public static int effectOffsetY;
  public static int hitX;              // x of bouncer hit effect
  public static int hitY;
  public static int hitState;          // bouncer hit effect state (-2=none, -1..2)
  public static int hitLane;           // which character was hit
  public static int barHalfHeight;
  public static int phase;             // current attack phase (1-6)
  public static int phaseTimer;        // step within the current character's attack
  public static int animTick;          // animation counter for sprites
  public static int frameToggle;       // 0 or 1
  public static int[] cellX;           // x of each column
  public static int[] cellY;           // y of each cell (current)
  public static int[] homeX;           // initial x of each column
  public static int[] cellState;       // fall speed per cell; 62000..62003 while the impact effect plays
  public static int[] cellDuration;    // max fall speed per cell
  public static int[] lives;           // current lives for left/right (20 each)
  public static int[] barWidth;        // remaining health bar width per side
  public static int[] barOffset;       // x offset for health bar per side
  public static int[] characterX;      // x position of each character
  public static int[] characterY;      // y position of each character
  public static int[] moveStage;       // animation stage per character
  public static int[] velocity;        // fall/death velocity per character
  public static int[] distance;        // accumulated fall distance per character
  public static boolean[] dead;        // whether each character is falling away after dying
  public static long phaseStartTime;   // when current phase started

  /**
   * Grid sizing example: piece width 14 gives spacing 16, so a 180-pixel view holds 11 columns,
   * halfColumns 5 and gridOffsetX (180 - 176) / 2 = 2.
   */
  public TargetField(SpriteArchive spriteDb) {
    bodyImage = spriteDb.getImage(8);
    bodyWidth = bodyImage.getWidth() / 1;
    bodyHalfHeight = bodyImage.getHeight() / 2;
    pieceImage = spriteDb.getImage(7);
    pieceWidth = pieceImage.getWidth();
    pieceHeight = pieceImage.getHeight();
    effectImage = GameCanvas2.effectSheet;
    effectWidth = effectImage.getWidth() / 3;
    effectHeight = effectImage.getHeight();
    barImage = spriteDb.getImage(22);
    barHalfHeight = barImage.getHeight() / 2;
    // Centres the effect on a piece: an effect width of 20 over a piece width of 14 gives an
    // offset of 3.
    effectOffsetX = (effectWidth - pieceWidth) / 2;
    effectOffsetY = (effectHeight - pieceHeight) / 2;

    cellSpacing = pieceImage.getWidth() + 2;
    columnCount = GameCanvas2.viewWidth / cellSpacing;
    halfColumns = columnCount / 2;
    gridOffsetX = (GameCanvas2.viewWidth - columnCount * cellSpacing) / 2;
    cellX = new int[columnCount];
    cellY = new int[columnCount];
    cellState = new int[columnCount];
    cellDuration = new int[columnCount];
    homeX = new int[columnCount];

    for (int i = 0; i < columnCount; i++) {
      cellX[i] = gridOffsetX + i * cellSpacing;
      homeX[i] = gridOffsetX + i * cellSpacing;
    }

    lives = new int[2];
    barWidth = new int[2];
    barOffset = new int[2];
    moveStage = new int[2];
    dead = new boolean[2];
    characterX = new int[2];
    characterY = new int[2];
    velocity = new int[2];
    distance = new int[2];
  }

  public final void release() {
    bodyImage = null;
    pieceImage = null;
    effectImage = null;
    barImage = null;
    cellX = null;
    cellY = null;
    cellState = null;
    cellDuration = null;
    characterX = null;
    characterY = null;
    lives = null;
    barWidth = null;
    barOffset = null;
    moveStage = null;
    dead = null;
    velocity = null;
    distance = null;
  }

  /**
   * Reads four bytes: the tile column and row of the left character, then of the right one. x
   * centres the body in its 17-pixel tile. y subtracts the half height from the tile's last pixel
   * row, so row 5 with bodyHalfHeight 20 gives 81.
   */
  public final void load(DataInputStream in) {
    try {
      characterX[0] = in.readUnsignedByte() * 17 + (17 - bodyWidth) / 2;
      characterY[0] = in.readUnsignedByte() * 17 + 17 - 1 - bodyHalfHeight;
      characterX[1] = in.readUnsignedByte() * 17 + (17 - bodyWidth) / 2;
      characterY[1] = in.readUnsignedByte() * 17 + 17 - 1 - bodyHalfHeight;
    } catch (Exception ex) { ; }
    phase = 1;
    phaseTimer = 0;
    for (int i = 0; i < 2; i++) {
      lives[i] = 20;
      moveStage[i] = 0;
      velocity[i] = 0;
      distance[i] = 0;
      barWidth[i] = barImage.getWidth();
      barOffset[i] = 0;
      dead[i] = false;
    }
    for (int i = 0; i < columnCount; i++) {
      // 62003 is the idle value: the piece neither falls nor draws an effect.
      cellState[i] = 62003;
    }
    GameCanvas2.levelComplete = false;
    hitState = -2;
    hitLane = -1;
  }

  public final void advance(long elapsed) {
    phaseStartTime += elapsed;
  }

  /**
   * Bouncer coordinates are divided by 10 to get pixels. The point counts as a hit when it lies
   * inside the body, including its left and top edge. A hit marks the Bouncer entry with state 3
   * and clears activeIndex, so each entry can land only one hit. Lives are clamped at zero and the
   * bar scales with them: 14 lives on a 40-pixel bar gives width 28, and the right bar's offset
   * becomes 12. Characters are tested in order and live ones only, and the method returns the lane
   * or -1.
   */
  private static int checkHit() {
    int hitIndex = Bouncer.activeIndex;
    if (hitIndex > -1) {
      int px = Bouncer.xPositions[hitIndex] / 10;
      int py = Bouncer.yPositions[hitIndex] / 10;
      for (int i = 0; i < 2; i++) {
        if (lives[i] <= 0) {
          continue;
        }
        if (px > characterX[i] - 1 && px < characterX[i] + bodyWidth
            && py > characterY[i] - 1 && py < characterY[i] + bodyHalfHeight) {
          Bouncer.states[hitIndex] = 3;
          Bouncer.activeIndex = -1;
          lives[i] -= 2;
          hitX = px - effectWidth / 2;
          hitY = py - effectHeight / 2;
          hitState = -1;
          hitLane = i;
          if (lives[i] < 0) {
            lives[i] = 0;
          }
          if (lives[i] < 1) {
            dead[i] = true;
            velocity[i] = -6;
          }
          barWidth[i] = barImage.getWidth() * lives[i] / 20;
          barOffset[i] = (i == 0) ? (0) : (barImage.getWidth() - barWidth[i]);
          return i;
        }
      }
      return -1;
    }
    return -1;
  }

  /**
   * Steps the attacker through phaseTimer. Step 0 resets it. Step 1 waits 1000 ms. Step 2 sets
   * moveStage 1 and waits 500 ms. Step 3 jumps with velocity -6, adding 1 per update, while
   * distance sums the velocities: -5, -9, -12 and so on. After 12 updates distance reaches 6,
   * above 0, and the landing queues pieces and returns false. A dead character returns false at
   * once.
   */
  private static boolean updateEnemy(int which) {
    if (dead[which]) {
      phaseTimer = 0;
      return false;
    }
    boolean stillActive = true;
    if (phaseTimer == 0) {
      phaseTimer = 1;
      moveStage[which] = 0;
      phaseStartTime = GameCanvas2.currentTime;
      velocity[which] = 0;
      distance[which] = 0;
    } else if (phaseTimer == 1) {
      if (GameCanvas2.currentTime - phaseStartTime > 1000L) {
        phaseTimer = 2;
        moveStage[which] = 1;
        phaseStartTime = GameCanvas2.currentTime;
      }
    } else if (phaseTimer == 2) {
      if (GameCanvas2.currentTime - phaseStartTime > 500L) {
        phaseTimer = 3;
        velocity[which] = -6;
        moveStage[which] = 2;
      }
    } else if (phaseTimer == 3) {
      velocity[which]++;
      distance[which] += velocity[which];
      if (distance[which] > 0) {
        GameCanvas2.shakeAmount = 4 + GameCanvas2.screen.nextRandom(3);
        stillActive = false;
        phaseTimer = 0;
        moveStage[which] = 0;
        velocity[which] = 0;
        distance[which] = 0;
        int delay = 0;
        int colIndex = 0;
        // Queues halfColumns pieces, starting from the attacker's outer column and mirroring for
        // the right side. Each one moves 1 + nextRandom(2) columns inward, wrapping modulo
        // columnCount, so a column reached twice is simply reassigned. The starting states 0, -2,
        // -4 and so on stagger the drops. Because cellY also adds these negative speeds, a delayed
        // piece first drifts up a few pixels.
        for (int i = 0; i < halfColumns; i++) {
          int col = which == 0 ? colIndex : columnCount - colIndex - 1;
          cellDuration[col] = 6 + GameCanvas2.screen.nextRandom(5);
          cellState[col] = delay;
          cellY[col] = 0;
          delay -= 2;
          colIndex += 1 + GameCanvas2.screen.nextRandom(2);
          colIndex %= columnCount;
        }
      }
    }
    return stillActive;
  }

  /**
   * For a falling cell, cellState is its current speed, which rises by 1 per update up to
   * cellDuration. While the speed is below 1 the Hitbox test is skipped. A stop on Hitbox or
   * groundY, or direct contact with the player, switches the cell to 62000 and shakes the screen.
   * Effect states 62000 to 62002 then advance once per update until they reach idle 62003. Returns
   * true while any piece falls or any effect plays.
   */
  private static boolean updateCells() {
    boolean anyActive = false;
    for (int i = 0; i < columnCount; i++) {
      if (cellState[i] < 62000) {
        anyActive = true;
        if (cellState[i] < cellDuration[i]) {
          cellState[i]++;
        }
        cellY[i] += cellState[i];
        boolean inBounds = false;
        if (cellState[i] < 1) {
          inBounds = true;
        } else {
          inBounds = Hitbox.isClear(cellX[i], cellY[i], pieceWidth,
              pieceHeight, 4, cellState[i]);
        }
        if (!inBounds || cellY[i] > GameCanvas2.groundY) {
          cellState[i] = 62000;
          GameCanvas2.shakeAmount = 2 + GameCanvas2.screen.nextRandom(3);
          if (Collision.overlaps(cellX[i] - effectOffsetX, cellY[i] - effectOffsetY,
              effectWidth, effectHeight)) {
            GameCanvas2.hitPlayer(33, cellX[i] - effectOffsetX, effectWidth);
          }
          continue;
        }
        if (Collision.overlaps(cellX[i], cellY[i], pieceWidth, pieceHeight)) {
          GameCanvas2.hitPlayer(33, cellX[i], pieceWidth);
          cellState[i] = 62000;
          GameCanvas2.shakeAmount = 2 + GameCanvas2.screen.nextRandom(3);
          continue;
        }
        continue;
      }
      if (cellState[i] < 62003) {
        cellState[i]++;
        anyActive = true;
      }
    }
    return anyActive;
  }

  public final void update() {
    animTick++;
    // animTick counts up to 5 before resetting, so frameToggle flips every 5 updates.
    if (animTick > 4) {
      animTick = 0;
      frameToggle = 1 - frameToggle;
    }
    // A new hit sets -1. The next updates step it through 0, 1 and 2, which are drawn, and then it
    // resets to -2, so the effect shows for three updates.
    if (hitState > -2) {
      hitState++;
      if (hitState > 2) {
        hitState = -2;
        hitLane = -1;
      }
    }
    // A dead character slides 1 pixel per update toward its own edge while distance follows a
    // rising then falling arc. Once it is fully off screen the dead flag clears, but its lives
    // stay at 0, so checkHit keeps ignoring it.
    if (dead[0]) {
      characterX[0]--;
      velocity[0]++;
      distance[0] += velocity[0];
      if (characterX[0] + bodyWidth < 0) {
        dead[0] = false;
      }
    }
    if (dead[1]) {
      characterX[1]++;
      velocity[1]++;
      distance[1] += velocity[1];
      if (characterX[1] > GameCanvas2.viewWidth) {
        dead[1] = false;
      }
    }
    checkHit();
    if (phase == 1) {
      if (!updateEnemy(0)) {
        phase = 2;
        return;
      }
      return;
    }
    // After a volley, phase 2 passes the turn to the right character if its bar is not empty,
    // otherwise back to the left one. When both bars are empty it goes to phase 5. Phase 4 mirrors
    // this.
    if (phase == 2) {
      if (!updateCells()) {
        if (barWidth[1] > 0) {
          phase = 3;
        } else if (barWidth[0] > 0) {
          phase = 1;
        } else {
          phase = 5;
        }
        return;
      }
      return;
    }
    if (phase == 3) {
      if (!updateEnemy(1)) {
        phase = 4;
        return;
      }
      return;
    }
    if (phase == 4) {
      if (!updateCells()) {
        if (barWidth[0] > 0) {
          phase = 1;
        } else if (barWidth[1] > 0) {
          phase = 3;
        } else {
          phase = 5;
        }
        return;
      }
      return;
    }
    if (phase == 5) {
      // levelComplete is raised once, and phase 6 then does nothing.
      GameCanvas2.levelComplete = true;
      phase = 6;
      return;
    }
    return;
  }

  public final void draw(Graphics g) {
    int camX = GameCanvas2.cameraX;
    int camY = GameCanvas2.cameraY;
    int viewH = GameCanvas2.viewHeight;
    int viewW = GameCanvas2.viewWidth;
    for (int i = 0; i < 2; i++) {
      // renderY adds the jump or death arc. The body image stacks two halves, and the draw offset
      // shows the lower half for the left character (i = 0) and the upper half for the right one.
      int renderY = characterY[i] + distance[i];
      boolean onScreenX = (characterX[i] + bodyWidth - camX) > 0
          || (characterX[i] - camX) < viewW;
      boolean onScreenY = (renderY + bodyHalfHeight - camY) > 0
          || (renderY - camY) < viewH;
      if (!onScreenX || !onScreenY) {
        continue;
      }
      g.setClip(characterX[i] - camX, renderY - camY, bodyWidth, bodyHalfHeight);
      g.drawImage(bodyImage, characterX[i] - camX,
          renderY - camY - (1 - i) * bodyHalfHeight, Graphics.TOP | Graphics.LEFT);
    }
  }

  public final void drawOverlay(Graphics g) {
    int camX = GameCanvas2.cameraX;
    int camY = GameCanvas2.cameraY;
    int viewH = GameCanvas2.viewHeight;
    int viewW = GameCanvas2.viewWidth;
    for (int i = 0; i < columnCount; i++) {
      if (cellState[i] < 62000) {
        boolean onScreenX = (cellX[i] + pieceWidth - camX) > 0
            || (cellX[i] - camX) < viewW;
        boolean onScreenY = (cellY[i] + pieceHeight - camY) > 0
            || (cellY[i] - camY) < viewH;
        if (!onScreenX || !onScreenY) {
          continue;
        }
        // The clip is reset to the full screen because earlier draws narrowed it to single frames.
        g.setClip(0, 0, GameCanvas2.screen.screenWidth,
            GameCanvas2.screen.screenHeight);
        g.drawImage(pieceImage, cellX[i] - camX, cellY[i] - camY,
            Graphics.TOP | Graphics.LEFT);
      } else if (cellState[i] < 62003) {
        int fx = cellX[i] - effectOffsetX;
        int fy = cellY[i] - effectOffsetY;
        boolean onScreenX = (fx + pieceWidth - camX) > 0
            || (fx - camX) < viewW;
        boolean onScreenY = (fy + pieceHeight - camY) > 0
            || (fy - camY) < viewH;
        if (!onScreenX || !onScreenY) {
          continue;
        }
        g.setClip(fx - camX, fy - camY, effectWidth, effectHeight);
        // Shifting the sheet left by frame × effectWidth inside the clip shows that frame. Steps
        // 0, 1 and 2 give frames 0, 0 and 1.
        g.drawImage(effectImage,
            fx - camX - Tables.effectFrames[cellState[i] - 62000] * effectWidth,
            fy - camY, Graphics.TOP | Graphics.LEFT);
      }
    }
    if (hitState > -1 && hitState < 3) {
      boolean onScreenX = (hitX + pieceWidth - camX) > 0
          || (hitX - camX) < viewW;
      boolean onScreenY = (hitY + pieceHeight - camY) > 0
          || (hitY - camY) < viewH;
      if (onScreenX && onScreenY) {
        g.setClip(hitX - camX, hitY - camY, effectWidth, effectHeight);
        g.drawImage(effectImage,
            hitX - camX - Tables.effectFrames[hitState] * effectWidth,
            hitY - camY, Graphics.TOP | Graphics.LEFT);
      }
    }
  }

  /**
   * The bar image stacks two halves. A frameToggle of 0 lines the upper half up with the clip, and
   * 1 lines up the lower half, so the bars flash. The left bar's clip shrinks from its right end.
   * The right bar's image x works out to viewWidth - 2 - image width, so its clip shows the
   * rightmost barWidth pixels. For example, width 40 and barWidth 28 clip from viewWidth - 30 to
   * viewWidth - 2.
   */
  public final void drawHud(Graphics g) {
    // Left health bar
    g.setClip(2, GameCanvas2.viewHeight - 2 - barHalfHeight,
        barWidth[0], barHalfHeight);
    g.drawImage(barImage, 2,
        GameCanvas2.viewHeight - 2 - (1 + frameToggle) * barHalfHeight,
        Graphics.TOP | Graphics.LEFT);
    // Right health bar
    g.setClip(GameCanvas2.viewWidth - 2 - barWidth[1],
        GameCanvas2.viewHeight - 2 - barHalfHeight, barWidth[1], barHalfHeight);
    g.drawImage(barImage,
        GameCanvas2.viewWidth - 2 - barWidth[1] - barOffset[1],
        GameCanvas2.viewHeight - 2 - (1 + frameToggle) * barHalfHeight,
        Graphics.TOP | Graphics.LEFT);
  }
}
