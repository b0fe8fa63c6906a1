/*
 * A menu panel with a fixed header skin that sizes and centres itself each time its items or title
 * change. paintLayer fills the area below contentOffset on layer 1 and draws a divider at
 * contentOffset on layer 5.
 */
package unnamed;

public final class InfoPanel extends MenuList {
	public InfoPanel(int skin) {
		super(106);
		headerItem.setSkin(31);
		setSkin(skin);
	}

	public final boolean paintLayer(int x, int y, int layer) {
		if (layer == 1) {
			super.paintLayer(x, y, layer);
			Widget.fillRect(1, 3421236, x + getMetric(2, 5) + 1, y + getMetric(2, 2) + contentOffset + 1, getMetric(2, 8)
					- 1, getMetric(2, 9) - contentOffset - 1);
			return true;
		} else if (layer == 5) {
			Widget.setColor(getMetric(2, 0));
			Widget.drawLine(x + getMetric(2, 5), y + contentOffset, x + getMetric(2, 5) + getMetric(2, 8), y + contentOffset);
		}
		return super.paintLayer(x, y, layer);
	}

	public final void setItems(Object[] list) {
		super.setItems(list);
		layout();
	}

	public final void setTitle(String title) {
		super.setTitle(title);
		layout();
	}

	public int contentOffset = 0;

	// height of the title row, and of the space below it
	private int getGap() {
		return getAttr(1, 1);
	}

	public final void layout() {
		// Only panels with flag 2 are measured. The height is the sum of the parts plus one
		// divider pixel, and it is centred within 208 pixels; e.g. a height of 120 gives a top
		// offset of 44.
		if (hasFlag(2)) {
			int line1 = getMetric(2, 2);
			int line2 = getGap();
			int line3 = getGap();
			int line4 = (headerItem != null) && headerItem.hasFlag(0) ? headerItem.getAttr(6, 9) : 0;
			int line5 = getMetric(2, 4);
			int line6 = getMetric(2, 2);
			int line7 = getItemCount() * getMetric(7, 5);
			int line8 = getMetric(2, 4);
			int finalCodeHeight = line1 + line2 + line3 + line4 + line5 + 1 + line6 + line7 + line8;
			// This local, which counts the divider and line6, goes to attr (7, 3); the
			// contentOffset field set below stops before the divider.
			int contentOffset = line1 + line2 + line3 + line4 + line5 + 1 + line6;
			int finalCodeHeightEnd = line1 + line2 + line3 + line4 + line5;
			// centre the panel vertically
			int centerOffset = (208 - finalCodeHeight) / 2;
			int centerOffsetEnd = centerOffset + line1 + line2 + line3;
			setAttr(0, 1, finalCodeHeight);
			this.contentOffset = finalCodeHeightEnd;
			setAttr(7, 3, contentOffset);
			setAttr(0, 3, centerOffset);
			if ((headerItem != null) && headerItem.hasFlag(0))
				headerItem.setAttr(0, 3, centerOffsetEnd);
		}
		super.layout();
	}
}
