/*
 * Runs a movable platform as a state machine advanced by update. In state 1 it rests at home and
 * blocks a box through clampDrop and clampSlide. In state 2 it fires a series of shots, and in
 * state 4 it is knocked upward and falls past groundY. In state 3 it drops back in from above to
 * home, and in state 5 it is hidden. A hit flagged by markHit sends it into state 4, either from
 * rest or between shots. All state is static, so the constructor must set images and sizes before
 * load, and load must run before update or render.
 */
import java.io.DataInputStream;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class Paddle {

	public static GameCanvas2 game;

	public static Image bodyImage;
	public static Image shadowImage;
	public static Image flameImage;
	public static int shotCount;
	public static int state;
	public static int frame;
	public static int bodyWidth;
	public static int bodyHeight;
	public static int minX;
	public static int maxX;
	public static int homeX;
	public static int homeY;
	public static int x;
	public static int y;
	public static int speed;
	public static int flameWidth;
	public static int flameHeight;
	public static int flightX;
	public static int flightY;
	public static int shadowWidth;
	public static int shadowHeight;
	public static int shotsLeft;
	public static int phase;
	public static int tick;
	public static boolean touching;
	public static boolean hitPending;

    public Paddle(GameCanvas2 game, SpriteArchive archive) {
		Paddle.game = game;
		bodyImage = archive.getImage(12);
		shadowImage = archive.getImage(20);
		flameImage = archive.getImage(1);
		bodyWidth = bodyImage.getWidth() / 1;
		bodyHeight = bodyImage.getHeight();
		shadowWidth = shadowImage.getWidth() / 1;
		shadowHeight = shadowImage.getHeight();
		// The flame image holds three frames side by side; renderShot shows one by clipping to
		// flameWidth.
		flameWidth = flameImage.getWidth() / 3;
		flameHeight = flameImage.getHeight();
		frame = 0;
	}

	public static void release() {
		bodyImage = null;
		shadowImage = null;
		flameImage = null;
	}

	public static final void load(DataInputStream in) {
		try {
			// Tile bytes become pixels at 17 per tile, with x centred in the tile and y resting on
			// its floor. With bodyWidth 15, tile column 3 gives 51 + 1 = 52. minX and maxX bound
			// how far moveBy may push the paddle.
			homeX = in.readUnsignedByte() * 17 + (17 - bodyWidth) / 2;
			x = homeX;
			homeY = in.readUnsignedByte() * 17 + 17 - bodyHeight;
			y = homeY;
			minX = in.readUnsignedByte() * 17 + (17 - bodyWidth) / 2;
			maxX = in.readUnsignedByte() * 17 + (17 - bodyWidth) / 2;
			shotCount = in.readUnsignedByte();
		} catch (Exception e) {
		}

		hitPending = false;
		frame = 0;
		// Every load resets to resting state 1 with no pending hit, even if a read failed.
		state = 1;
	}

	/**
	 * Returns how far a box may move down, limited by the gap to one pixel above the paddle top
	 * and clamped to 0..dy. For example, y 100, y2 90 and dy 15 give 9. Only state 1
	 * blocks.
	 */
	public static final int clampDrop(int x2, int y2,
			int width2, int dy) {
		touching = false;
		if (state != 1) {
			return dy;
		}

		// Contact needs one side edge of the box strictly inside the paddle span, and y2 + dy
		// between one row above the paddle top and its bottom.
		if (((x2 > x && x2 < x + bodyWidth) || (x2 + width2 > x && x2
				+ width2 < x + bodyWidth))
				&& y2 + dy > y - 1
				&& y2 + dy < y + bodyHeight) {
			touching = true;
			int allowed;
			if ((allowed = y - y2 - 1) < 0) {
				allowed = 0;
			} else if (allowed > dy) {
				allowed = dy;
			}

			return allowed;
		} else {
			return dy;
		}
	}

	public static final int clampSlide(int x2, int y2,
			int dx) {
		touching = false;
		int allowed = 0;
		if (state != 1) {
			return dx;
		}

		// Moving right tests the paddle's left edge against an 11-pixel band ahead of the box of
		// height 24. In state 1 the result stays 0 unless there is contact.
		if (dx > 0) {
			if (x > x2 + dx && x < x2 + dx + 11
					&& y < y2 + 24 && y2 < y + bodyHeight) {
				touching = true;
				if ((allowed = x - (x2 + dx + 24)) < 0) {
					allowed = 0;
				}
			}
		} else {
			int rightEdge;
			if ((rightEdge = x + bodyWidth) > x2 + dx
					&& rightEdge < x2 + dx + 11
					&& y < y2 + 24
					&& y2 < y + bodyHeight) {
				touching = true;
				if ((allowed = -(x2 + dx - rightEdge)) > 0) {
					allowed = 0;
				}
			}
		}

		return allowed;
	}

	public static final boolean containsPoint(int px, int py) {
		// The left and top edges are inclusive and the right and bottom edges exclusive. With x 50
		// and bodyWidth 15, px 50 to 64 qualify.
		if (px > x - 1 && px < x + bodyWidth && py > y - 1
				&& py < y + bodyHeight) {
			return true;
		}
		return false;
	}

	public static final void markHit(int x2, int y2, int width2,
			int height2) {
		// A hit counts only while firing or when the paddle has been pushed right of home, and
		// only if the two boxes overlap.
		if ((state == 2 || x > homeX)
				&& (x2 < x + bodyWidth && x < x2 + width2 && y2 < y + bodyHeight)
				&& y < y2 + height2) {
			hitPending = true;
		}
	}

	public static final void launch() {
		state = 2;
		// fire decrements before checking. With shotCount 2, shots fire at shotsLeft 1 and 0, and
		// the third call moves to state 4. With shotCount 0 the paddle goes straight to state 4.
		shotsLeft = shotCount;
		fire();
	}

	private static void fire() {
		--shotsLeft;
		if (shotsLeft > -1 && !hitPending) {
			// nextRandom needs bodyWidth greater than shadowWidth, because a bound of 0 throws
			// ArithmeticException.
			flightX = x
					+ GameCanvas2.screen.nextRandom(bodyWidth
							- shadowWidth);
			flightY = y;
			phase = 1;
			tick = 0;
			speed = 0;
		} else {
			// The speed of -6 first lifts the paddle, and update adds one per step until it falls.
			state = 4;
			speed = -6;
		}
	}

	public static final void update() {
		if (state == 5) {
			return;
		}

		if (state == 2) {
			if (phase == 1) {
				++tick;
				if (tick > 0) {
					--tick;
				}

				if (speed < shadowHeight) {
					++speed;
				}
				// The shot speeds up by one per update, capped at shadowHeight. Once it is five
				// heights above the top, the next shot is fired.
				flightY -= speed;
				if (flightY < -shadowHeight * 5) {
					fire();
					return;
				}
			} else if (phase == 2) {
				// tryDeflect reset tick to 0, so the flame lasts one update before the next shot
				// fires.
				++tick;
				if (tick > 0) {
					fire();
					return;
				}
			}
		} else if (state == 4) {
			if (speed < bodyHeight / 2) {
				++speed;
			}
			y += speed;
			if (y > GameCanvas2.groundY) {
				// Past groundY the paddle respawns above the view at homeX in state 3, or vanishes
				// in state 5 when noRespawn is set.
				state = GameCanvas2.noRespawn ? 5 : 3;
				speed = 0;
				y = -bodyHeight;
				x = homeX;
				return;
			}
		} else if (state == 3) {
			if (speed < 6) {
				++speed;
			}
			y += speed;
			// Any overshoot is clamped to homeY, and a hit flagged during the drop is cleared.
			if (y > homeY) {
				y = homeY;
				hitPending = false;
				state = 1;
				return;
			}
		} else if (state == 1 && hitPending) {
			state = 4;
			speed = -6;
		}
	}

	public static final boolean tryDeflect(int x,
			int y, int width, int height) {
		if (state == 2 && phase == 1) {
			boolean hit;
			if (hit = x < flightX + shadowWidth
					&& flightX < x + width
					&& y < flightY + shadowHeight
					&& flightY < y + height) {
				phase = 2;
				// Recentres the larger flame on the shadow; flameWidth 16 and shadowWidth 8 shift
				// it 4 pixels left.
				flightX -= (flameWidth - shadowWidth) / 2;
				flightY -= (flameHeight - shadowHeight) / 2;
				tick = 0;
			}
			return hit;
		}

		return false;
	}

	public static final void render(Graphics gfx) {
		if (state == 5) {
			return;
		}

		int screenX = x - GameCanvas2.cameraX;
		int screenY = y - GameCanvas2.cameraY;
		if ((screenX + bodyWidth > 0 || screenX < GameCanvas2.viewWidth)
				&& (screenY + bodyHeight > 0 || screenY < GameCanvas2.viewHeight)) {
			gfx.setClip(screenX, screenY, bodyWidth, bodyHeight);
			gfx.drawImage(bodyImage, screenX, screenY, 0);
		}
	}

	public static final void renderShot(Graphics gfx) {
		if (state == 5) {
			return;
		}

		int xOnScreen;
		int yOnScreen;
		if (state == 2) {
			if (phase == 1) {
				xOnScreen = flightX - GameCanvas2.cameraX;
				yOnScreen = flightY - GameCanvas2.cameraY;
				if ((xOnScreen + shadowWidth > 0 || xOnScreen < GameCanvas2.viewWidth)
						&& (yOnScreen + shadowHeight > 0 || yOnScreen < GameCanvas2.viewHeight)) {
					gfx.setClip(xOnScreen, yOnScreen, shadowWidth,
							shadowHeight);
					gfx.drawImage(shadowImage, xOnScreen, yOnScreen, 0);
				}
				return;
			}

			if (phase == 2) {
				xOnScreen = flightX - GameCanvas2.cameraX;
				yOnScreen = flightY - GameCanvas2.cameraY;
				if ((xOnScreen + flameWidth > 0 || xOnScreen < GameCanvas2.viewWidth)
						&& (yOnScreen + flameHeight > 0 || yOnScreen < GameCanvas2.viewHeight)) {
					gfx.setClip(xOnScreen, yOnScreen, flameWidth, flameHeight);
					// Shifting the strip left by the frame index times flameWidth, inside a
					// one-frame clip, shows that frame.
					gfx.drawImage(flameImage, xOnScreen - Tables.effectFrames[tick]
							* flameWidth, yOnScreen, 0);
				}
			}
		}
	}

	public static final int moveBy(int x2, int y2, int horizontalDelta) {
		int result = horizontalDelta;
		// The return value is ignored; the call only sets touching for the box at its moved
		// position.
		clampSlide(x2, y2, horizontalDelta);
		if (touching) {
			// A box pressing the paddle pushes it 2 pixels per call while it stays inside
			// minX..maxX, and the method returns 0 when the paddle is at a limit. Without contact,
			// the delta passes through unchanged.
			if (horizontalDelta > 0) {
				if (maxX > x + 2) {
					x += 2;
					frame = (frame + 1) % 1;
					return 2;
				}
				return 0;
			}

			if (horizontalDelta < 0) {
				if (minX < x - 2) {
					--frame;
					if (frame < 0) {
						++frame;
					}

					x += -2;
					return -2;
				}
				return 0;
			}
		}
		return result;
	}
}
