/*
 * A tabbed container that keeps one content widget per tab but attaches only the selected one as a
 * child. Labels, items and disabled flags are parallel arrays sized by count and indexed by tab.
 * select fires event 23000 with the new index before swapping children, so a listener can fill an
 * empty slot first. Keys go to the selected item first and otherwise switch tabs; layer 1 paints
 * the tab strip.
 */
package unnamed;

public class OptionGroup extends Widget {
	private final String labels[];
	public final Widget items[];
	public final boolean disabled[];
	public int selectedIndex;

	public OptionGroup(int id, ActionListener listener, int skin, int count) {
		super(id, listener, skin);
		labels = new String[count];
		items = new Widget[count];
		disabled = new boolean[count];
	}

	public final void setItem(int index, Widget item, boolean disabled) {
		items[index] = item;
		// The item's own label is used only when setLabel has not already set one for this slot.
		if (labels[index] == null) {
			labels[index] = item.label;
		}
		this.disabled[index] = disabled;
		item.owner = this;
		invalidate();
	}

	public final void select(int index) {
		removeChild(items[selectedIndex]);
		// The event fires before selectedIndex changes and before items[index] is attached, which
		// gives the handler the chance to create the item.
		fireEvent(23000, new Integer(index));
		selectedIndex = index;
		addChild(items[index]);
		focused = items[index];
		invalidate();
		GameEngine.redraw(false);
	}

	public final void setEnabled(int index, boolean flag) {
		disabled[index] = !flag;
	}

	/**
	 * Walks forward to the next enabled tab, wrapping past the end, and stops unchanged after a
	 * full loop. Setting i to -1 makes the next increment land on 0: with three tabs, starting
	 * from tab 2 tests 0 and then 1.
	 */
	public final void selectNext() {
		int i = selectedIndex;
		while (true) {
			if (++i == selectedIndex) {
				return;
			}
			if (i >= items.length) {
				i = - 1;
			} else if (!disabled[i]) {
				select(i);
				return;
			}
		}
	}

	/**
	 * Mirror of selectNext: setting i to the length makes the next decrement land on the last tab.
	 */
	public final void selectPrevious() {
		int i = selectedIndex;
		while (true) {
			if (--i == selectedIndex) {
				return;
			}
			if (i < 0) {
				i = items.length;
			} else if (!disabled[i]) {
				select(i);
				return;
			}
		}
	}

	/**
	 * Action 1 moves to the next tab and action 3 to the previous one, but only when the selected
	 * item has not consumed the key.
	 */
	public final boolean handleKey(int argA, int argB) {
		if (items[selectedIndex].handleKey(argA, argB)) {
			return true;
		}
		switch (argB) {
		case 1:
			selectNext();
			return true;
		case 3:
			selectPrevious();
			return true;
		default:
			return super.handleKey(argA, argB);
		}
	}

	public final boolean paint(int x, int y, int layer) {
		if (layer == 1) {
			super.paint(x, y, layer);
			final int textY = y + 2;
			// Each tab is 176 / count wide, and the last one takes the remainder plus one: with
			// three tabs that is 58 each and 177 - 116 = 61 for the last.
			final int tabWidth = 176 / items.length;
			final int bottomY = y + 12;
			final int innerWidth = tabWidth - 2;
			fillRect(1, 0x424242, x, y, 176, 12);
			for (int i = 0; i < items.length; ++i) {
				final int tabX = x + i * tabWidth;
				int width = tabWidth;
				if (i == items.length - 1) {
					width = 177 - tabWidth * (items.length - 1);
				}
				final int centerX = tabX + tabWidth / 2;
				final int lineStart = tabX;
				final int lineEnd = tabX + width - 2;
				final boolean flag = i == selectedIndex;
				fillRect(1, flag ? 0x424242 : 0x5d5d5d, x + i * tabWidth, y, width, 12);
				drawText(labels[i], centerX, textY, 17, disabled[i] ? 0x838383 : getAttr(0, 4));
				// Only unselected tabs get the grey bottom border and side lines, with no side
				// line at the outer edges.
				if (i != selectedIndex) {
					setColor(0x838383);
					drawLine(lineStart, bottomY, lineEnd, bottomY);
					if (i != 0) {
						drawLine(tabX - 1, y, tabX - 1, bottomY - 1);
					}
					if (i != items.length - 1) {
						drawLine(tabX + innerWidth + 1, y, tabX + innerWidth + 1, bottomY - 1);
					}
				}
			}

			return true;
		} else {
			return super.paint(x, y, layer);
		}
	}

	/**
	 * Updates every stored item, including those not currently attached, before the widget's own
	 * update.
	 */
	public final void update() {
		for (int i = 0; i < items.length; ++i) {
			if (items[i] != null) {
				items[i].update();
			}
		}

		super.update();
	}

	public final void setLabel(int index, String label) {
		labels[index] = label;
	}
}
