/*
 * A hazard that either stays shown and harmful or cycles between a hidden phase and a shown,
 * harmful phase, timed in milliseconds from the canvas clock. Overlap with the player calls
 * GameCanvas2.hitPlayer only in STATE_STATIC or STATE_FALLING.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class PulseSprite extends Sprite {
  public int frameTable[] = { 0, 0 };
  public int riseHold, fallHold, waitTimer;

  public PulseSprite(Image img, int col, int row, int startState, int waitStart, int riseHold, int fallHold) {
    super(img, col, row, 2, 1);
    super.frameOffsets = frameTable;
    this.riseHold = riseHold;
    this.fallHold = fallHold;
    // Start byte 0 keeps it permanently shown; any other value starts hidden and waits waitStart
    // ms before the first rise.
    if (startState == 0) {
      state = STATE_STATIC;
      frameIndex = 1;
    } else {
      state = STATE_IDLE;
      frameIndex = -1;
      this.waitTimer = waitStart;
    }
  }

  public final void update() {
    if (state == STATE_STATIC) {
      if (Collision.overlaps(super.posX, posY, frameWidth, frameHeight))
        GameCanvas2.hitPlayer(33, super.posX, frameWidth);
    } else if (state == STATE_IDLE || state == STATE_FALLING) {
      // Once the timer runs out, frameIndex steps one per update toward 1 (falling) or -1 (idle),
      // then that phase's hold is added. A waitStart of 0 therefore begins with a fallHold wait.
      if (waitTimer < 1) {
        if (state == STATE_FALLING) {
          if (frameIndex < 1)
            frameIndex++;
          else
            waitTimer += riseHold;
        } else if (state == STATE_IDLE) {
          if (frameIndex > -1)
            frameIndex--;
          else
            waitTimer += fallHold;
        }
      } else {
        // Elapsed time is one canvas tick; the flip 1 - state relies on STATE_IDLE and
        // STATE_FALLING being 0 and 1.
        waitTimer = (int) (waitTimer - (GameCanvas2.currentTime - GameCanvas2.lastTick));
        if (waitTimer < 1) state = 1 - state;
      }
      if (state == STATE_FALLING) {
        if (Collision.overlaps(super.posX, posY, frameWidth, frameHeight))
          GameCanvas2.hitPlayer(33, super.posX, frameWidth);
      }
    }
  }

  public final void drawNormal(Graphics g) {
    if (frameIndex != 0) {
      if (frameIndex != 1) return;
    }
    super.drawNormal(g);
  }
}
