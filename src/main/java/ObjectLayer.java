/*
 * Holds the level's pushable blocks as parallel static arrays of world positions, push limits and
 * images. load fills them from a stream: a count byte, then for each block a short sprite id and
 * four byte cell values that are scaled by 17 px. clipHorizontal and clipVertical shorten a
 * mover's step against the blocks and record the struck block in hitIndex. moveBlock reads
 * hitIndex right after its own clipHorizontal call to push that block 2 px, and adjustOffset stops
 * the push at a neighbour in the same row. Every block uses the size of the first frame.
 */
import java.io.DataInputStream;
import java.util.Hashtable;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class ObjectLayer {

	/**
	 * Left edge of each block in world pixels. moveBlock is the only code here that changes it
	 * after load.
	 */
	public static int[] xs;
	public static int[] ys;
	public static int[] minX;
	public static int[] maxX;
	/**
	 * Size taken from frames[0] and used for every block in collision and drawing. It is -1 after
	 * reset and stays -1 when no block was read.
	 */
	public static int frameW;
	public static int frameH;
	public static Image[] frames;
	public static GameCanvas2 owner;
	/**
	 * Index of the block found by the last clipHorizontal or clipVertical call, or -1. moveBlock
	 * and adjustOffset rely on it, so it only has meaning right after one of those calls.
	 */
	public static int hitIndex = -1;
	public static int count = 0;

	public ObjectLayer(GameCanvas2 app) {
		// The reference is static, so the most recently built instance replaces any earlier owner.
		owner = app;
	}

	// Libera recursos estáticos.
	public static final void reset() {
		count = 0;
		hitIndex = -1;
		frameW = -1;
		frameH = -1;
		xs = null;
		ys = null;
		minX = null;
		maxX = null;
		if (frames != null && frames.length > 0) {
			try {
				for (int index = 0; index < frames.length; index++) {
					frames[index] = null;
				}
			} catch (Exception ex) {
			}
		}
		frames = null;
		System.gc();
	}

	// Carga los objetos desde el stream y sus imágenes desde el archivo de sprites.
	public static final void load(DataInputStream dataStream, SpriteArchive imageData) {
		// Runs first so that no arrays or images from an earlier load remain if this read fails.
		reset();
		// Keyed by the sprite id as a string. Blocks that share an id reuse one decoded Image
		// instead of decoding it again.
		Hashtable cache = new Hashtable();
		int loaded = 0;
		try {
			// A single unsigned byte, so there are at most 255 blocks. Each record uses five
			// reads, and each cell is multiplied by 17: cell 3 becomes x 51.
			count = dataStream.readUnsignedByte();
			frames = new Image[count];
			xs = new int[count];
			ys = new int[count];
			minX = new int[count];
			maxX = new int[count];
			if (count > 0) {
				for (int index = 0; index < count; index++) {
					int spriteId = dataStream.readUnsignedShort();
					if (!cache.containsKey(spriteId + "")) {
						frames[index] = imageData.getImage(spriteId);
						cache.put(spriteId + "", frames[index]);
					} else {
						frames[index] = (Image) cache.get(spriteId + "");
					}
					xs[index] = (dataStream.readUnsignedByte() * 17);
					ys[index] = (dataStream.readUnsignedByte() * 17);
					// The leftmost and rightmost x a pushed block may reach.
					minX[index] = (dataStream.readUnsignedByte() * 17);
					maxX[index] = (dataStream.readUnsignedByte() * 17);
					loaded++;
				}
			}
		} catch (Exception ex) {
			// Only the objects read in full count.
			count = loaded;
		}
		// frames[0] exists only when at least one record was read fully, hence the guard.
		if (count > 0) {
			frameW = frames[0].getWidth();
			frameH = frames[0].getHeight();
		}
		cache.clear();
		cache = null;
		System.gc();
	}

	// Calcula el desfase de desplazamiento del objeto en horizontal.
	private static int adjustOffset(int newOffset) {
		// Limits a push of the hit block so that it stops against the first other block in the
		// same row, in index order. Example with frameW 17, a hit block at x 34 and a neighbour at
		// 52 pushed by +2: 34+17+2 = 53 > 52, so limit = 52-17-34 = 1 and the block moves 1 px. A
		// negative limit (already overlapping) gives 0.
		int limit = 0;
		int displacement = newOffset;
		if (hitIndex >= 0 && count >= 2) {
			for (int index = 0; index < count; index++) {
				if (index != hitIndex && ys[hitIndex] == ys[index]) {
					if (newOffset > 0 && xs[index] > xs[hitIndex]) {
						if ((xs[hitIndex] + frameW + newOffset) > xs[index]) {
							limit = (xs[index] - frameW) - xs[hitIndex];
							if (limit < 0) {
								displacement = 0;
							} else if (limit > newOffset) {
								displacement = newOffset;
							} else {
								displacement = limit;
							}
							return displacement;
						}
					} else if (newOffset < 0 && xs[index] < xs[hitIndex]) {
						if (((xs[hitIndex] + newOffset) < (xs[index] + frameW))) {
							limit = xs[index] + frameW - xs[hitIndex];
							if (limit > 0) {
								displacement = 0;
							} else if (limit < newOffset) {
								displacement = newOffset;
							} else {
								displacement = limit;
							}
							return displacement;
						}
					}
				}
			}
			return newOffset;
		} else {
			return newOffset;
		}
	}

	// Recorta el recorrido de desplazamiento en horizontal de un sprite respecto a los objetos.
	public static final int clipHorizontal(int xPosition, int yPosition, int newOffset) {
		int limit = 0;
		int offset = newOffset;
		// Cleared first, so a call that finds nothing leaves hitIndex at -1 for moveBlock.
		hitIndex = -1;
		for (int index = 0; index < count; index++) {
			if (newOffset > 0) {
				// Moving right, a block counts only when its left edge lies strictly within 11 px
				// past the new x. The vertical test passes when the block's top or bottom edge
				// falls strictly inside the mover's 24 px height.
				if (xs[index] > (xPosition + newOffset) && xs[index] < (xPosition + newOffset + 11)) {
					if ((ys[index] > yPosition && ys[index] < (yPosition + 24)) || (ys[index] + frameH > yPosition && ys[index] + frameH < (yPosition + 24))) {
						hitIndex = index;
						// Example: x 100, offset 3, block at 110 gives 110-(103+24) = -17, which
						// becomes 0. A non-negative gap is returned as is.
						limit = (xs[index] - (xPosition + newOffset + 24));
						if (limit < 0) {
							offset = 0;
						} else {
							offset = limit;
						}

						return offset;
					}
				}
			} else {
				// The leftward mirror of the test above: the block's right edge must lie within 11
				// px of the new x.
				if ((xs[index] + frameW) > (xPosition + newOffset) && ((xs[index] + frameW) < (xPosition + newOffset + 11))) {
					if ((ys[index] > yPosition && ys[index] < (yPosition + 24)) || (ys[index] + frameH > yPosition && ys[index] + frameH < (yPosition + 24))) {
						hitIndex = index;
						limit = -(xPosition + newOffset - (xs[index] + frameW));
						if (limit > 0) {
							offset = 0;
						} else {
							offset = limit;
						}
						return offset;
					}
				}
			}
		}
		// No block in range returns 0, not newOffset.
		return 0;
	}

	// Intenta mover un objeto en horizontal.
	public static final int moveBlock(int xPosition, int yPosition, int newOffset) {
		int offset = newOffset;
		// Called here only to set hitIndex; its returned offset is discarded.
		clipHorizontal(xPosition, yPosition, newOffset);
		if (hitIndex > -1) {
			if (newOffset > 0) {
				// A pushed block moves 2 px per call and only while it is more than 2 px from
				// maxX. At the limit, Bouncer.resolveAllCollisions runs and the push yields 0.
				if (maxX[hitIndex] > xs[hitIndex] + 2) {
					int displacement = adjustOffset(+2);
					xs[hitIndex] += displacement;
					return displacement;
				} else {
					Bouncer.resolveAllCollisions();
					return 0;
				}
			} else if (newOffset < 0) {
				if (minX[hitIndex] < xs[hitIndex] - 2) {
					int displacement = adjustOffset(-2);
					xs[hitIndex] += displacement;
					return displacement;
				} else {
					Bouncer.resolveAllCollisions();
					return 0;
				}
			}
		}
		// With no block hit, the caller's offset passes through unchanged.
		return offset;
	}

	// Recorta el recorrido de desplazamiento en vertical de un sprite respecto a los objetos.
	public static final int clipVertical(int xPosition, int yPosition, int xChange, int yChange) {
		int limit = 0;
		int offset = yChange;
		hitIndex = -1;
		for (int index = 0; index < count; index++) {
			// The x test passes when the start x or the shifted x lies strictly inside the block's
			// span. Example: y 80, yChange 5, block top 83, frameH 17: 85 lies in (82, 100), so
			// the limit is 83-80-1 = 2 and the mover lands 1 px above the top.
			if ((xPosition > xs[index] && xPosition < (xs[index] + frameW))
					|| (((xPosition + xChange) > xs[index]) && (xPosition + xChange) < (xs[index] + frameW))) {
				if (((yPosition + yChange) > (ys[index] - 1)) && ((yPosition + yChange) < (ys[index] + frameH))) {
					hitIndex = index;
					limit = (ys[index] - yPosition - 1);
					if (limit < 0) {
						offset = 0;
					} else if (limit > yChange) {
						offset = yChange;
					} else {
						offset = limit;
					}
					return offset;
				}
			}
		}
		return offset;
	}

	// Dibuja los objetos según sea el desfase actual.
	public static final void paint(Graphics g) {
		for (int index = 0; index < count; index++) {
			// World to screen: the camera position is subtracted before the visibility test and
			// the draw.
			int xPosition = (xs[index] - GameCanvas2.cameraX);
			int yPosition = (ys[index] - GameCanvas2.cameraY);
			if (((xPosition + frameW) > 0 || xPosition < GameCanvas2.viewWidth)
					&& ((yPosition + frameH) > 0 || yPosition < GameCanvas2.viewHeight)) {
				g.drawImage(frames[index], xPosition, yPosition, 0);
			}
		}
	}

} // end ObjectLayer
