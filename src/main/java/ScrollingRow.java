/*
 * Runs a chain of overlapping body segments capped by a head, with its layout taken from two byte
 * tables that cycle every tick. In phase 0 it waits a random time, and in phase 1 it steps a
 * bubble through states 0 to 4 that can hurt the player. Each Paddle deflection of the head drains
 * a 40-unit meter. At zero, phase 2 freezes the chain into rowX and rowY and drops it with a
 * bounce, then sets gameStage 3. draw computes curX and curY, which update and drawOverlay then
 * read, so those calls depend on a prior draw.
 */
import java.io.ByteArrayInputStream;
import java.io.DataInputStream;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class ScrollingRow extends GameObject {

	public Image headImage;
	public Image bodyImage;
	public Image backdropImage;
	public Image bubbleImage;
	public Image meterImage;
	/**
	 * Vertical offset of each column, read from entry 40. stepIndex picks the column that starts
	 * the chain.
	 */
	public static int[] stepTable;
	/**
	 * Horizontal shift of the chain, read from entry 41 and cycled by offsetIndex.
	 */
	public static int[] offsetTable;
	/**
	 * Allocated only when phase 2 starts. Index 0 is the leftmost segment, where the head sits.
	 */
	public static int[] rowX;
	public static int[] rowY;
	public static int headWidth;
	public static int headHeight;
	public static int bodyWidth;
	public static int bodyHeight;
	/**
	 * Segments are placed stride px apart, so neighbours overlap by 4 px.
	 */
	public static int stride;
	public static int backdropWidth;
	public static int backdropHeight;
	public static int bubbleWidth;
	public static int bubbleHeight;
	public static int bubbleHalfW;
	public static int bubbleHalfH;
	public static int stepCount;
	public static int offsetCount;
	public static int meterUnits;
	public static int meterFill;
	public static int meterGap;
	public static int meterHalfH;
	public static int blinkPhase = 0;
	public static int tickCounter;
	public static int originX;
	public static int rowBaseY;
	public static int stepIndex;
	public static int offsetIndex;
	/**
	 * Set by the loop in draw to one stride left of the last segment. update uses them for the
	 * head and bubble hit tests, and drawOverlay uses them to place the bubble.
	 */
	public static int curX;
	public static int curY;
	/**
	 * -1 means no bubble; 0 to 4 are the bubble stages of an attack.
	 */
	public static int state = -1;

	public static int anim = 0;
	public static int waitTicks;
	/**
	 * 0 is waiting, 1 is attacking, 2 is falling after the meter empties.
	 */
	public static int phase;
	public static int phaseTicks;
	public static int chainLen;
	public static int revealLimit = 0;
	public static int launchSpeed;
	public static boolean revealed = false;
	public static boolean stalled = false;

	public ScrollingRow(SpriteArchive imageData) {
		stalled = false;

		headImage = imageData.getImage(36);
		headWidth = headImage.getWidth() / 1;
		headHeight = headImage.getHeight();

		bodyImage = imageData.getImage(37);
		bodyWidth = bodyImage.getWidth();
		bodyHeight = bodyImage.getHeight();
		stride = bodyWidth - 4;

		bubbleImage = imageData.getImage(38);
		bubbleWidth = bubbleImage.getWidth() / 1;
		bubbleHeight = bubbleImage.getHeight();
		bubbleHalfW = bubbleWidth / 2;
		bubbleHalfH = bubbleHeight / 2;

		backdropImage = imageData.getImage(39);
		backdropWidth = backdropImage.getWidth() / 1;
		backdropHeight = backdropImage.getHeight();
		revealLimit = 51;

		meterImage = imageData.getImage(22);
		meterHalfH = meterImage.getHeight() / 2;

		DataInputStream stepStream = new DataInputStream(new ByteArrayInputStream(imageData.readEntry(40)));
		try {
			stepCount = stepStream.readUnsignedByte();
			stepTable = new int[stepCount];
			for (int index = 0; index < stepCount; index++) {
				stepTable[index] = stepStream.readUnsignedByte();
			}
		} catch (Exception ex) {
		}
		System.gc();

		DataInputStream offsetStream = new DataInputStream(new ByteArrayInputStream(imageData.readEntry(41)));
		try {
			offsetCount = offsetStream.readUnsignedByte();
			offsetTable = new int[offsetCount];
			for (int index = 0; index < offsetCount; index++) {
				offsetTable[index] = offsetStream.readUnsignedByte();
			}
		} catch (Exception ex) {
		}

		// The largest step sets rowBaseY, so the deepest column's bubble, drawn 8 px below curY,
		// ends at y 127 at most.
		int maxStep = -1;
		for (int index = 0; index < stepCount; index++) {
			if (stepTable[index] > maxStep) {
				maxStep = stepTable[index];
			}
		}
		stepIndex = 0;

		int maxOffset = -1;
		for (int index = 0; index < offsetCount; index++) {
			if (offsetTable[index] > maxOffset) {
				maxOffset = offsetTable[index];
				// offsetIndex starts at the entry holding the largest offset.
				offsetIndex = index;
			}
		}

		rowBaseY = 127 - (bubbleHeight + 8) - maxStep;
		// Leaves room for the head plus the widest shift before levelLength.
		originX = (GameCanvas2.levelLength - headWidth - maxOffset);
		System.gc();
	}

	// Libera recursos.
	public final void release() {
		headImage = null;
		bodyImage = null;
		bubbleImage = null;
		backdropImage = null;
		meterImage = null;
		stepTable = null;
		offsetTable = null;
		rowX = null;
		rowY = null;
	}

	// Reinicia el estado de la fila.
	public final void load(DataInputStream dataStream) {
		stalled = false;
		phase = 0;
		phaseTicks = 0;
		state = -1;
		GameCanvas2.rowActive = false;
		// Idle time is 20 ticks plus nextRandom(50).
		waitTicks = 20 + GameCanvas2.screen.nextRandom(50);
		meterUnits = 40;
		// The meter shows a share of the image width, for example width 80 and 30 units give fill
		// 60 and gap 20.
		meterFill = meterImage.getWidth() * meterUnits / 40;
		meterGap = meterImage.getWidth() - meterFill;
		revealed = false;
	}

	//Actualiza el estado de una fila respecto al desfase de desplazamiento.
	public final void update() {
		int distance = 0;
		tickCounter++;
		// These steps run every 5th call: the HUD blink flips and the reveal test runs.
		if (tickCounter > 4) {
			tickCounter = 0;
			blinkPhase = 1 - blinkPhase;
			distance = 78 + 3 - Collision.playerX;
			if (!revealed) {
				// Reveal once playerX is within 51 px of x = 81.
				revealed = distance < revealLimit && distance > -revealLimit;
			} else {
				// After the first increment following the reveal, anim is 1, which snaps to 3, so
				// it stays at 3 from then on.
				anim = anim + 1;
				if (anim > 0) {
					anim = 3;
				}
			}
		}

		if (phase == 0) {
			// Both tables advance one entry per tick and wrap, which makes the chain's shape
			// ripple.
			stepIndex++;
			if (stepIndex > stepCount - 1) {
				stepIndex -= stepCount;
			}
			offsetIndex++;
			if (offsetIndex > offsetCount - 1) {
				offsetIndex -= offsetCount;
			}
			waitTicks--;
			if (waitTicks < 1) {
				phase = 1;
				phaseTicks = 0;
				state = 0;
			}
		} else if (phase == 1) {
			stepIndex++;
			if (stepIndex > stepCount - 1) {
				stepIndex -= stepCount;
			}
			offsetIndex++;
			if (offsetIndex > offsetCount - 1) {
				offsetIndex -= offsetCount;
			}
			phaseTicks++;
			// The state advances every 2 ticks, so states 0 to 4 last about 10 ticks before a new
			// wait is drawn.
			if (phaseTicks > 1) {
				state++;
				phaseTicks = 0;
			}
			if (state > 4) {
				phase = 0;
				state = -1;
				waitTicks = 20 + GameCanvas2.screen.nextRandom(50);
			}
			// Only on the tick a state 2 or 3 begins does a half-size box centred in the bubble
			// test the player and mark paddle hits.
			if ((state == 2 || state == 3) && phaseTicks == 0) {
				int xPosition = curX + (stride - 66) + bubbleHalfW / 2;
				int yPosition = curY + 8 + bubbleHalfH / 2;
				if (Collision.overlaps(xPosition, yPosition, bubbleHalfW, bubbleHalfH)) {
					GameCanvas2.hitPlayer(33, xPosition, bubbleHalfW);
				}
				Paddle.markHit(xPosition, yPosition, bubbleHalfW, bubbleHalfH);
			}
		} else if (phase == 2) {
			if (state > -1) {
				state++;
				if (state > 4) {
					state = -1;
				}
			}
			// newY is computed for the head end only; the other segments inherit it below.
			int newY = rowY[0];
			// Speed rises by 1 per tick from -9 up to 9. While negative, the chain rises
			// unclipped.
			if (launchSpeed < 9) {
				launchSpeed++;
			}
			if (launchSpeed > 0) {
				int offset = launchSpeed;
				if (!stalled) {
					offset = Hitbox.clearance(rowX[0] + 0, rowY[0], bodyWidth, bodyHeight, 4, launchSpeed);
					if (offset < launchSpeed) {
						GameCanvas2.shakeAmount = offset;
						// On first contact, the shake uses the remaining clearance and the speed
						// reverses at three quarters, for example 8 becomes -6. stalled then skips
						// further clearance checks.
						launchSpeed = -launchSpeed * 3 / 4;
						stalled = true;
					}
				}
				if (newY < GameCanvas2.groundY + 17) {
					newY += offset;
				}
			} else {
				newY += launchSpeed;
			}
			// The stage ends only after the bounce, once the head end reaches groundY + 17.
			if (newY >= GameCanvas2.groundY + 17 && stalled) {
				GameCanvas2.gameStage = 3;
			}

			// Each segment takes the previous y of the one ahead, so the chain follows the head
			// with a one-tick lag per segment.
			for (int index = chainLen - 2; index > -1; index--) {
				rowY[index + 1] = rowY[index];
			}
			rowY[0] = newY;
		}

		if (phase != 2) {
			// Head box position taken from the curX and curY left by the last draw.
			int xPosition = curX + stride - 26;
			int yPosition = curY - 6;
			if (Collision.overlaps(xPosition, yPosition, headWidth, headHeight)) {
				GameCanvas2.hitPlayer(33, xPosition, headWidth);
			}
			// Each deflection removes one of 40 units, recomputes the meter and shakes the screen.
			if (Paddle.tryDeflect(xPosition, yPosition, headWidth, 6)) {
				meterUnits--;
				meterFill = meterImage.getWidth() * meterUnits / 40;
				meterGap = meterImage.getWidth() - meterFill;
				GameCanvas2.shakeAmount = 4;
				if (meterUnits < 1) {
					phase = 2;
					GameCanvas2.rowActive = true;
					phaseTicks = 100;
					launchSpeed = -9;
					// Rebuilds exactly the layout draw uses, so the falling chain starts where the
					// live chain was last drawn.
					chainLen = 1 + (GameCanvas2.levelLength - originX) / stride;
					int colIndex = stepIndex - chainLen;
					if (colIndex < 0) {
						colIndex += stepCount;
					}
					rowX = new int[chainLen];
					rowY = new int[chainLen];
					curX = this.originX + chainLen * stride + offsetTable[offsetIndex];
					curY = 0;
					for (int index = chainLen - 1; index > -1; index--) {
						curY = rowBaseY + stepTable[colIndex];
						rowX[index] = curX;
						rowY[index] = curY;
						curX -= stride;
						colIndex++;
						if (colIndex > stepCount - 1) {
							colIndex -= stepCount;
						}
					}
				}
			}
		}
	}

	//Dibuja los objetos según sea el desfase actual.
	public final void draw(Graphics g) {
		int cameraX = GameCanvas2.cameraX;
		int cameraY = GameCanvas2.cameraY;
		int ih = GameCanvas2.viewHeight;
		int iw = GameCanvas2.viewWidth;
		// Backdrop fixed at world (81, 34) while gameStage is below 2.
		if (GameCanvas2.gameStage < 2 && anim > -1) {
			if (78 + 3 + backdropWidth - cameraX > 0 || 78 + 3 - cameraX < iw) {
				if (31 + 3 + backdropHeight - cameraY > 0 || 31 + 3 - cameraY < ih) {
					g.setClip(78 + 3 - cameraX, 31 + 3 - cameraY, backdropWidth, backdropHeight);
					g.drawImage(backdropImage, 78 + 3 - cameraX, 31 + 3 - cameraY, 0);
				}
			}
		}
		if (phase == 2) {
			g.setClip(0, 0, GameCanvas2.screen.screenWidth, GameCanvas2.screen.screenHeight);
			for (int index = chainLen - 1; index > -1; index--) {
				if ((rowX[index] + bodyWidth - cameraX > 0 || rowX[index] - cameraX < iw)
					 && (rowY[index] + bodyHeight - cameraY > 0 || rowY[index] - cameraY < ih)) {
					g.drawImage(bodyImage, rowX[index] - cameraX, rowY[index] - cameraY, 0);
				}
			}
			// The head sits 26 px left of and 6 px above the leftmost segment.
			int xPosition = rowX[0] - 26 - cameraX;
			int yPosition = rowY[0] - 6 - cameraY;
			if ((xPosition + headWidth > 0 || xPosition < iw) && (yPosition + headHeight > 0 || yPosition < ih)) {
				g.setClip(xPosition, yPosition, headWidth, headHeight);
				g.drawImage(headImage, xPosition, yPosition, 0);
			}
			return;
		}

		// colIndex is the segment count, the same value as chainLen. yPosition serves as the
		// step-table index, starting colIndex entries behind stepIndex and wrapping.
		int colIndex = 1 + (GameCanvas2.levelLength - originX) / stride;
		int yPosition = stepIndex - colIndex;
		if (yPosition < 0) {
			yPosition += stepCount;
		}
		// The chain is drawn from its right end leftward, moving stride px per segment.
		curX = originX + colIndex * stride + offsetTable[offsetIndex];
		curY = 0;
		g.setClip(0, 0, GameCanvas2.screen.screenWidth, GameCanvas2.screen.screenHeight);
		for (int index = 0; index < colIndex; index++) {
			curY = rowBaseY + stepTable[yPosition];
			if ((curX + bodyWidth - cameraX > 0 || curX - cameraX < iw)
				 && (curY + bodyHeight - cameraY > 0 || curY - cameraY < ih)) {
				g.drawImage(bodyImage, curX - cameraX, curY - cameraY, 0);
			}
			curX -= stride;
			yPosition++;
			if (yPosition > stepCount - 1) {
				yPosition -= stepCount;
			}
		}
		// curX is one stride past the last segment, so adding stride puts the head on that
		// segment.
		int xPosition = curX + stride - 26 - cameraX;
		yPosition = curY - 6 - cameraY;
		if ((xPosition + headWidth > 0 || xPosition < iw) && (yPosition + headHeight > 0 || yPosition < ih)) {
			g.setClip(xPosition, yPosition, headWidth, headHeight);
			g.drawImage(headImage, xPosition, yPosition, 0);
		}
	}

	//Dibuja la burbuja junto a la cabeza de la fila cuando está activa.
	public final void drawOverlay(Graphics g) {
		// Visible only during attack states 0 to 4.
		if (state > -1) {
			int xPosition = curX + stride - 66 - GameCanvas2.cameraX;
			int yPosition = curY + 8 - GameCanvas2.cameraY;
			if (xPosition + bubbleWidth > 0 || xPosition < GameCanvas2.viewWidth) {
				if (yPosition + bubbleHeight > 0 || yPosition < GameCanvas2.viewHeight) {
					g.setClip(xPosition, yPosition, bubbleWidth, bubbleHeight);
					g.drawImage(bubbleImage, xPosition, yPosition, 0);
				}
			}
		}
	}

	//Dibuja los elementos de la info del nivel.
	public final void drawHud(Graphics g) {
		// The clip shows the rightmost meterFill px of the image. blinkPhase selects the upper or
		// lower half of the two-row image.
		g.setClip(GameCanvas2.viewWidth - 2 - meterFill, GameCanvas2.viewHeight - 2 - meterHalfH, meterFill, meterHalfH);
		g.drawImage(meterImage, GameCanvas2.viewWidth - 2 - meterFill - meterGap, GameCanvas2.viewHeight - 2 - (1 + blinkPhase) * meterHalfH, 0);
	}

} //end ScrollingRow
