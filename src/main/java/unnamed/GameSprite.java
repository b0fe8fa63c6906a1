/*
 * Wraps a MIDP Sprite built from an image cut into tileW by tileH frames, passing position,
 * transform, frame choice, painting and size queries straight through to it.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

public final class GameSprite {
	private final Sprite sprite;

	public GameSprite(Image image, int tileW, int tileH) {
		sprite = new Sprite(image, tileW, tileH);
	}

	public final void setPosition(int x, int y) {
		sprite.setPosition(x, y);
	}

	public final void setTransform(int i) {
		sprite.setTransform(i);
	}

	public final void paint(Graphics g) {
		sprite.paint(g);
	}

	public final int getHeight() {
		return sprite.getHeight();
	}

	public final int getWidth() {
		return sprite.getWidth();
	}

	public final void setFrame(int i) {
		sprite.setFrame(i);
	}
}
