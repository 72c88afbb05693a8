/*
 * Simulates a pool of bouncing pieces for one level, held in parallel static arrays indexed by
 * slot, with positions stored in tenths of a pixel. initialize sizes the pool and marks slots
 * ready or gone. launch puts one ready slot in flight. update moves that slot under gravity and
 * friction against Hitbox walls, the paddle and sprites until it lands or leaves the level, and
 * draw shows landed and flying slots. All state is static and shared, and velocityX and velocityY
 * belong to whichever slot is flying, so at most one slot flies at a time.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class Bouncer {
  public static Image         sprite;
  public static GameCanvas2   level;
  public static int           spriteWidth;
  public static int           spriteHeight;
  public static int           xPositions[];
  public static int           yPositions[];
  public static int           states[];
  /**
   * Slot of the piece currently flying, or -1 when none; launch refuses while this is set.
   */
  public static int           activeIndex   = -1;
  /**
   * Velocity of the flying slot in tenths of a pixel per frame, with positive Y pointing down; one
   * pair is shared because only one slot flies at once.
   */
  public static int           velocityX;
  public static int           velocityY;
  /**
   * Number of slots in the parallel arrays, set by initialize.
   */
  public static int           count;

  /**
   * Only fills the shared statics and takes the sprite size from GameCanvas2.bouncerImage; the
   * pool stays empty, and update, draw and launch do nothing, until initialize runs.
   */
  public Bouncer( GameCanvas2 _level ) {
    level         = _level;
    sprite        = GameCanvas2.bouncerImage;
    spriteWidth   = sprite.getWidth();
    spriteHeight  = sprite.getHeight();
    count         = 0;
    xPositions    = null;
    yPositions    = null;
    states        = null;
  }

  public static final void dispose() {
    clearArrays();
    sprite  = null;
    level   = null;

    System.gc();
  }

  public static final void clearArrays() {
    xPositions  = null;
    yPositions  = null;
    states      = null;
  }

  // positions are stored multiplied by 10
  private static void snapOutOfWalls( int idx ) {
    int x = xPositions[idx] / 10;
    int y = yPositions[idx] / 10;

    for( int i = 0; i < ObjectLayer.count; i++ ) {
      // Overlap holds when the left or right edge lies in [xs, xs + frameW) and the top or bottom
      // edge lies in [ys, ys + frameH); the minus 1 makes the lower bound inclusive, so with xs 50
      // and frameW 20 any x from 50 to 69 counts.
      if( (   ( x > ObjectLayer.xs[i] - 1 && x < ObjectLayer.xs[i] + ObjectLayer.frameW ) ||
              ( x + spriteWidth > ObjectLayer.xs[i] - 1 && x + spriteWidth < ObjectLayer.xs[i] + ObjectLayer.frameW )
          ) && (
              ( y > ObjectLayer.ys[i] - 1               && y < ObjectLayer.ys[i] + ObjectLayer.frameH ) ||
              ( y + spriteHeight > ObjectLayer.ys[i] - 1   && y + spriteHeight < ObjectLayer.ys[i] + ObjectLayer.frameH )
          ) ) {
        // Lifts the piece to rest one pixel above that object, then recurses because the new spot
        // may overlap another object; the return ends the outer scan, since the recursive call has
        // already rechecked every object.
        yPositions[idx] = ( ObjectLayer.ys[i] - spriteHeight - 1 ) * 10;
        snapOutOfWalls( idx );
        return;
      }
    }
  }

  public static final void resolveAllCollisions() {
    if( count < 1 ) return;

    for( int i = 0; i < count; i++ ) {
      snapOutOfWalls( i );
    }
  }

  public static final int countReady() {
    // This local counter shadows the field, which is why the loop bound is written as
    // Bouncer.count.
    int count = 0;
    if( Bouncer.count > 0 ) {
      for( int i = 0; i < Bouncer.count; i++ ) {
        if( states[i] == 1 ) count++;
      }
    }

    return count;
  }

  // states: 0 = landed, 1 = ready, 2 = flying, 3 = gone
  public static final void initialize( int avail, int total ) {
    // Pool size is the larger of total and avail; the first avail slots start ready and the rest
    // start gone, so avail 2 and total 5 give states 1, 1, 3, 3, 3.
    count = total > avail ? total : avail;
    xPositions = new int[count];
    yPositions = new int[count];
    states     = new int[count];

    for( int i = 0; i < count; i++ ) {
      states[i] = avail > 0 ? 1 : 3;
      if( avail > 0 ) avail--;
    }
  }

  public static void update() {
    if( count < 1 ) return;

    int cx, cy;

    for( int i = 0; i < count; i++ ) {
      cx = xPositions[i] / 10;
      cy = yPositions[i] / 10;

      if( states[i] == 0 ) {
        // A landed piece turns ready again, adding to Collision.ballsHeld, once Collision.overlaps
        // reports its box.
        if( Collision.overlaps( cx, cy, spriteWidth, spriteHeight ) ) {
          states[i] = 1;
          Collision.ballsHeld++;
        }
      }
      else if( states[i] == 2 ) {
        boolean hitSprite = false;

        // Both the paddle check and the sprite scan below test only the piece's top-left pixel;
        // the first hit launches the target, halves the sideways speed and sets the fall speed to
        // 85, and a paddle hit skips the sprite scan.
        if( GameCanvas2.paddle != null && Paddle.state == 1 && Paddle.containsPoint( cx, cy ) ) {
          Paddle.launch();
          velocityX /= 2;
          velocityY = 85;
          hitSprite = true;
        }

        if( !hitSprite ) {
          int           activeSprites = Sprite.spriteCount;
          Sprite        sps[]         = GameCanvas2.sprites;

          for( int j = 0; j < activeSprites; j++ ) {

            if( sps[j] != null && sps[j].contains( cx, cy ) ) {
              sps[j].launch();
              velocityX /= 2;
              velocityY = 85;
              break;
            }
          }
        }

        // Gravity adds 6 per frame while the speed is under 85, so it can settle at 90: 84 becomes
        // 90.
        if( velocityY < 85 )  velocityY += 6;

        // Apply friction
        if( velocityX > 10 )       velocityX--;
        else if( velocityX < -10 ) velocityX++;

        // Calculate collision direction flags
        int directionX  = velocityX > 0 ? 1 : 2;
        // Flags passed to Hitbox are 1 when moving right and 2 otherwise in X, and 4 when falling
        // and 8 otherwise in Y; stepX is the whole-pixel distance, so a velocity of 73 checks 7
        // pixels.
        int directionY  = velocityY > 0 ? 4 : 8;
        int stepX       = ( velocityX > 0 ? velocityX / 10 :
                                           -velocityX / 10 );

        // Check if path is clear along X axis
        if( !Hitbox.isClear( xPositions[i] / 10,
                        yPositions[i] / 10,
                        spriteWidth, spriteHeight, directionX, stepX ) ) {
          int offset = Hitbox.clearance( xPositions[i] / 10,
                                            yPositions[i] / 10,
                                            spriteWidth, spriteHeight, directionX, stepX );

          // If clearance reports room in the direction of travel, the move is cut to exactly that
          // many pixels, so an offset of 3 moving right gives 30; otherwise the piece bounces back
          // at half speed, with 40 becoming -20.
          if( ( directionX == 2 && offset < 0 ) || ( directionX == 1 && offset > 0 ) )
            velocityX = offset * 10;
          else
            velocityX = -velocityX / 2;
        }

        // X moves first, so the Y check below tests the updated column.
        xPositions[i] += velocityX;

        // Check if path is clear along Y axis
        stepX = velocityY > 0 ? velocityY / 10 : -velocityY / 10;

        // stepX now holds the vertical distance; a block while rising just reverses the vertical
        // speed, and a block while falling lands the piece.
        if( !Hitbox.isClear( xPositions[i] / 10,
                        yPositions[i] / 10,
                        spriteWidth, spriteHeight, directionY, stepX ) ) {
          if( directionY == 8 ) velocityY = -velocityY;

          else if( directionY == 4 ) {
            int offset = Hitbox.clearance( xPositions[i] / 10,
                                              yPositions[i] / 10,
                                              spriteWidth, spriteHeight, directionY, stepX );
            // Settles the piece by the reported clearance, pushes every slot out of ObjectLayer
            // objects, marks this slot landed and frees activeIndex; the return ends the whole
            // update, so later slots are skipped this frame.
            yPositions[i] += offset * 10;
            resolveAllCollisions();
            states[i] = 0;
            activeIndex = -1;
            return; // already moved
          }
        }

        if( states[i] == 2 ) {
          yPositions[i] += velocityY;

          // Leaving the level on either side, or dropping below groundY, retires the slot as gone
          // and frees activeIndex.
          if( xPositions[i] / 10 < 0 || xPositions[i] / 10 > GameCanvas2.levelLength
          || yPositions[i] / 10 > GameCanvas2.groundY ) {
            activeIndex = -1;
            states[i]   = 3;
          }
        }
      }
    }
  }

  public static final void draw( Graphics g ) {
    if( count < 1 ) return;

    int x, y;

    for( int i = 0; i < count; i++ ) {
      if( states[i] == 0 || states[i] == 2 ) {
        // Converts tenths to pixels and subtracts the camera offset to get screen coordinates.
        x  = xPositions[i] / 10 - GameCanvas2.cameraX;
        y  = yPositions[i] / 10 - GameCanvas2.cameraY;

        if( ( x < GameCanvas2.viewWidth || x + spriteWidth > 0 ) && ( y < GameCanvas2.viewHeight || y + spriteHeight > 0 ) ) g.drawImage( sprite, x, y, 0 );
      }
    }
  }

  /**
   * Turns the first ready bouncer into the flying one at pixel (x, y), moving up at 3.8 px per
   * frame and sideways at 7.3, left when dir is 1. Refuses while one is already flying or none is
   * ready.
   */
  public static final boolean launch( int x, int y, int dir ) {
    if( Bouncer.count < 1 || activeIndex > -1 ) return false;

    for( int i = 0; i < Bouncer.count; i++ ) {
      if( states[i] == 1 ) {
        states[i] = 2;
        activeIndex = i;
        // Pixels are stored as tenths, so x 12 becomes 120.
        xPositions[i] = x * 10;
        yPositions[i] = y * 10;
        velocityX = dir == 1 ? -73 : 73;
        velocityY = -38;
        // Takes a piece off Collision.ballsHeld, matching the increment made when a landed piece
        // turns ready.
        Collision.ballsHeld--;
        return true;
      }
    }

    return false;
  }
}
