/*
 * Holds the level's fixed blocks as parallel x and y arrays that share one image. load fills them
 * from a level stream, checkHits tests each block against the player, and render draws them
 * relative to the camera. The constructor must run before load, because load uses the image width
 * and height it records.
 */
import java.io.DataInputStream;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class Blocks {

	public static GameCanvas2 game;
	public static Image image;
	public static int width;
	public static int height;
	public static int count;
	public static int[] xs;
	public static int[] ys;

	public Blocks(GameCanvas2 game) {
		Blocks.game = game;
		xs = null;
		ys = null;
		count = 0;
		image = GameCanvas2.blockImage;
		width = image.getWidth();
		height = image.getHeight();
	}

	public static final void release() {
		resetArrays();
		image = null;
		System.gc();
	}

	public static final void resetArrays() {
		xs = null;
		ys= null;
	}

	public static final void load(DataInputStream in) {
		try {
			// The first byte is the level mode and is read even when the block count is zero. Any
			// read error is swallowed, which leaves whatever was read so far.
			GameCanvas2.levelMode = in.readUnsignedByte();
			count = in.readUnsignedByte();
			if (count > 0) {
				// Places each block in its 17-pixel tile, centred across and resting on the tile
				// floor. With a 10x6 image, tile (2,1) gives x 34 + 3 = 37 and y 17 + 11 = 28.
				int offsetX = 8 - width / 2;
				int offsetY = 17 - height;
				xs  = new int[count];
				ys = new int[count];

				for (int i = 0; i < count; ++i) {
					xs[i] = in.readUnsignedByte() * 17 + offsetX;
					ys[i] = in.readUnsignedByte() * 17 + offsetY;
				}
			}
		} catch (Exception e) {
		}

		System.gc();
	}

	public static final void checkHits() {
		for (int i = 0; i < count; ++i) {
			// Any block touching the player sets every Bouncer in state 0 or 3 to state 1. Each
			// one counts once in ballsHeld.
			if (Collision.overlaps(xs[i], ys[i], width, height)) {
				for (int j = 0; j < Bouncer.count; ++j) {
					if (Bouncer.states[j] == 0 || Bouncer.states[j] == 3) {
						Bouncer.states[j] = 1;
						++Collision.ballsHeld;
					}
				}
			}
		}

	}

	public static final void render(Graphics gfx) {
		for (int i = 0; i < count; ++i) {
			int screenX = xs[i] - GameCanvas2.cameraX;
			int screenY = ys[i] - GameCanvas2.cameraY;
			if ((screenX + width > 0 || screenX < GameCanvas2.viewWidth) && (screenY + height > 0 || screenY < GameCanvas2.viewHeight)) {
				gfx.drawImage(image, screenX, screenY, 0);
			}
		}

	}
}
