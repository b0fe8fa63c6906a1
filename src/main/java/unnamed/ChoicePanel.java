/*
 * A menu panel with flags 1 and 4 set, its own header and body skins and an empty title; on layer
 * 1 it adds a divider 42 pixels below metric (2, 2), as wide as metric (2, 8).
 */
package unnamed;

public final class ChoicePanel extends MenuList {
	public ChoicePanel(int id, int skin, int headerSkin) {
		super(id);
		setFlag(1, true);
		setFlag(4, true);
		headerItem.setSkin(headerSkin);
		setSkin(skin);
		title = "";
	}

	public final boolean paintLayer(int x, int y, int layer) {
		if (layer != 1)
			return super.paintLayer(x, y, layer);
		super.paintLayer(x, y, 1);
		Widget.setColor(getMetric(2, 0));
		Widget.drawLine(x + getMetric(2, 5), y + getMetric(2, 2) + 42, x + getMetric(2, 5) + getMetric(2, 8), y
				+ getMetric(2, 2) + 42);
		return true;
	}
}
