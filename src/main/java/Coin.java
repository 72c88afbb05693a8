import javax.microedition.lcdui.Image;

public final class Coin extends Sprite {
	public int[] frames = new int[] { 0 };
	public int step = 0;

	public Coin(Image image, int startX, int startY) {
		super(image, startX, startY, 1, 1);
		super.frameOffsets = frames;
	}

	public final void update() {
		if (super.state == STATE_IDLE) {
			// Bobs vertically through the Tables.bobOffsets offsets. It leaves state 0 once its columns
			// overlap the 11-pixel-wide player.
			super.posY += Tables.bobOffsets[step];
			++step;
			if (step > Tables.bobOffsets.length - 1) {
				step = 0;
			}

			if (super.posX < Collision.playerX + 11 && Collision.playerX < super.posX + super.frameWidth) {
				super.state = STATE_FALLING;
			}
		}

		super.update();
		// On contact the coin removes itself and hits the player.
		if (Collision.overlaps(super.posX, super.posY, super.frameWidth,
				super.frameHeight)) {
			GameCanvas2.removeObject(this);
			GameCanvas2.hitPlayer(33, super.posX, super.frameWidth);
		}
	}
}
