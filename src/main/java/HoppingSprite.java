/*
 * Runs a ground enemy that stays hidden until its delay has passed, then hops straight up and back
 * while facing the player, and hurts the player on contact. update drives a state machine on the
 * inherited state field. State 0 waits and is not drawn, state 1 hops, and state 2 falls after
 * launch until it drops below groundY and is removed. advance moves stateStart forward by the
 * paused time.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class HoppingSprite extends Sprite {
  public int[] frames = {0, 0, 0};
  public int delayMs;
  public long stateStart;

  public HoppingSprite(Image sprite, int column, int delaySec) {
    super(sprite, 0, 0, 1, 1);
    super.frameOffsets = this.frames;
    // Centres the sprite in a 17-pixel tile column: column 2 with frameWidth 11 gives x 34 + 3 =
    // 37.
    super.posX = column * 17 + (17 - super.frameWidth) / 2;
    super.posY = GameCanvas2.groundY;
    this.delayMs = delaySec * 1000;
    this.stateStart = GameCanvas2.currentTime;
  }

  public final void update() {
    if (super.state == 0) {
      if (GameCanvas2.currentTime - this.stateStart > this.delayMs) {
        super.state = 1;
        this.stateStart = GameCanvas2.currentTime;
        // The hop adds velocities -10 through 10 to posY, and these sum to zero, so after 21
        // updates the sprite is back at groundY in state 0. stateStart was set when the hop began,
        // so the next hop starts delayMs after that moment.
        super.velocityY = -10;
        if (Collision.playerX + 5 < super.posX + super.frameWidth / 2) {
          super.stepMode = 1;
        } else {
          super.stepMode = 2;
        }
        super.rowIndex = super.stepMode == 1 ? 0 : 1;
      }
    } else if (super.state == 1) {
      super.posY += super.velocityY;
      super.velocityY++;
      if (super.velocityY > 10) {
        super.state = 0;
      }
      super.frameIndex = 1 - super.frameIndex;
      if (Collision.overlaps(super.posX, super.posY, super.frameWidth,
          super.frameHeight)) {
        GameCanvas2.hitPlayer(33, super.posX, super.frameWidth);
        return;
      }
    } else if (super.state == 2) {
      super.posY += super.velocityY;
      if (super.velocityY < 20) {
        super.velocityY++;
      }
      if (super.posY > GameCanvas2.groundY) {
        GameCanvas2.removeObject(this);
      }
    }
  }

  public final void launch() {
    super.state = 2;
    super.velocityY = -5;
    super.frameIndex = 2;
    super.overlay = true;
  }

  public final void drawNormal(Graphics graphics) {
    if (super.state > 0) {
      super.drawNormal(graphics);
    }
  }

  public final void drawOverlay(Graphics graphics) {
    if (super.state > 0) {
      super.drawOverlay(graphics);
    }
  }

  public final void advance(long elapsed) {
    this.stateStart += elapsed;
  }
}
