import javax.microedition.lcdui.Image;

public final class PingPongSprite extends Sprite {

	public int[] pattern = { 0, 0 };
	public int minX;
	public int maxX;
	public long pauseStart = -1;

	public PingPongSprite(Image image, int xPosition, int yPosition, int direction, int step, int minCell, int maxCell) {
		super(image, xPosition, yPosition, 1, 2);
		super.frameOffsets = pattern;
		// Centres the sprite in its 17-pixel cell; a width of 11 adds 3.
		minX = minCell * 17 + (17 - frameWidth) / 2;
		maxX = maxCell * 17 + (17 - frameWidth) / 2;
		this.stepMode = (direction == 1 ? -step : step);
	}

	// Actualiza el estado del sprite respecto al desfase de desplazamiento.
	public final void update() {
		if (state == STATE_IDLE) {
			// pauseStart -1 means moving. At a bound the sprite holds for 2000 of currentTime, then
			// turns.
			if (pauseStart == -1) {
				if ((super.posX + stepMode) < minX || (super.posX + stepMode) > maxX) {
					pauseStart = GameCanvas2.currentTime;
				} else {
					super.posX = super.posX + stepMode;
				}
			} else {
				if (GameCanvas2.currentTime - pauseStart > 2000) {
					stepMode = -stepMode;
					// Row 0 faces left, row 1 faces right.
					rowIndex = (stepMode < 0) ? 0 : 1;
					pauseStart = -1;
				}
			}
			if (Collision.overlaps(super.posX, posY, frameWidth, frameHeight)) {
				GameCanvas2.hitPlayer(33, super.posX, frameWidth);
			}
		}
		super.update();
	}

	/**
	 * Leaving state 0 stops patrolling and edge checks in update.
	 */
	public final void launch() {
		state = STATE_FALLING;
		frameIndex = 1;
		velocityY = -5;
		overlay = true;
	}

} //end PingPongSprite
