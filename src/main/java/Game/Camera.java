/*
 * Eases a camera position toward an Actor on each update. Coordinates are stored in fixed point
 * with 8 fractional bits, so setPosition takes pixels and shifts them left by 8.
 */
package Game;

public final class Camera {
	private Actor target;

	public int posX;
	public int posY;
	public int centerX;
	public int centerY;
	public int smoothing;
	public int lookAhead;

	public Camera(int width, int height) {
		target = null;
		smoothing = 2;
		centerX = width >> 1;
		centerY = height >> 1;
		// The look-ahead is 60 px in the same fixed point as posX.
		lookAhead = 60 << 8;
		setPosition(centerX, centerY);
	}

	public final void setPosition(int x, int y) {
		posX = x << 8;
		posY = y << 8;
	}

	public final void setTarget(Actor actor, boolean snap) {
		target = actor;
		if (target != null && snap) {
			setPosition(target.posX >> 8, target.posY >> 8);
		}
	}

	public final void update() {
		if (target == null) {
			return;
		}

		// The aim point sits 60 px to the side given by F_MIRRORED.
		int targetX = target.posX;
		int targetY;
		if ((target.flags & Actor.F_MIRRORED) != 0) {
			targetX += -lookAhead;
		} else {
			targetX += lookAhead;
		}
		targetY = target.posY;
		// Only downward velocity (positive velY) moves the aim point, by four times that velocity.
		if (target.velY > 0) {
			targetY += target.velY << 2;
		}
		// Closes 1/2^smoothing of the gap per call. With smoothing 2 and a 400 px gap, posX moves
		// 100 px. Vertical easing always uses a quarter and ignores smoothing.
		posX += (targetX - posX) >> smoothing;
		posY += (targetY - posY) >> 2;
	}
}
