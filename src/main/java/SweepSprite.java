/*
 * Moves an enemy sprite back and forth between minX and maxX (cell values times 17) while bobbing
 * vertically. Frames 0 to 3 cycle while it is idle. launch switches it to a falling state with
 * frame 4 and an upward kick.
 */
import javax.microedition.lcdui.Image;

public final class SweepSprite extends Sprite {

	public int[] path = { 0, 1, 2, 3, 4 };
	/**
	 * Vertical bob per tick. The nine values sum to 0, so posY returns to its start after every
	 * cycle.
	 */
	public int[] deltas = { 0, 0, -1, -2, -1, 0, 1, 2, 1 };
	public int deltaCount = 9;
	public int pathIndex = 0;
	public int minX;
	public int maxX;

	public SweepSprite(Image image, int xPosition, int yPosition, int direction, int step, int minCell, int maxCell) {
		super(image, xPosition, yPosition, 5, 2);
		super.frameOffsets = path;
		minX = minCell * 17;
		maxX = maxCell * 17;
		this.stepMode = (direction == 1 ? -step : step);
	}

	//Actualiza el estado del sprite respecto al desfase de desplazamiento.
	public final void update() {
		if (state == STATE_IDLE) {
			frameIndex++;
			if (frameIndex > 3) {
				frameIndex = 0;
			}
			// pathIndex advances before use, so the first tick applies deltas[1].
			pathIndex++;
			if (pathIndex > (deltaCount - 1)) {
				pathIndex = 0;
			}
			// The step reverses before moving, for example posX 98, maxX 100 and step 3 gives 101
			// > 100, so the sprite moves to 95.
			if ((super.posX + stepMode) < minX || (super.posX + stepMode) > maxX) {
				stepMode = -stepMode;
				rowIndex = (stepMode < 0) ? 0 : 1;
			}
			super.posX = super.posX + stepMode;
			super.posY = super.posY + deltas[pathIndex];
			if (Collision.overlaps(super.posX, super.posY, frameWidth, frameHeight)) {
				GameCanvas2.hitPlayer(33, super.posX, frameWidth);
			}
		}
		super.update();
	}

	public final void launch() {
		state = STATE_FALLING;
		velocityY = -5;
		frameIndex = 4;
		overlay = true;
	}
} //end SweepSprite
