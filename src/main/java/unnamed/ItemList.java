/*
 * Shows a scrollable list with a cursor and a selected index, each -1 for none, plus per-item
 * disabled flags. Key actions move the cursor or select it. Event 200 fires on each cursor move
 * and 201 on each selection. setCursor keeps the cursor in the visible window by moving
 * scrollOffset one row at a time. Painting covers getStyleValue(7, 9) rows from scrollOffset, each
 * drawn through the layers in drawOrder, with a state of 0 disabled, 1 normal, 2 cursor or 3
 * selected that picks colors and insets from style groups 7 and 8.
 */
package unnamed;

public class ItemList extends Widget {
	public boolean[] disabled;
	private Object[] items = null;
	public int navigationMode;
	public int scrollOffset = 0;
	public int cursor = -1;
	public int selected = -1;
	public int previousKey = 0;
	public int nextKey = 2;
	public int[] actionKeys = { 5, 5 };
	public int itemState = 1;
	public static final int[] STATE_ORDER = { 1, 0, 2 };
	public int[] drawOrder = STATE_ORDER;

	public ItemList(int id) {
		super(id);
		navigationMode = 1;
		setItems((Object[]) null);
	}

	public ItemList(int id, ActionListener listener, int style) {
		this(id);
		setSkin(style);
		setListener(listener);
	}

	/**
	 * disabled is reallocated only for a non-empty list. Clearing the selection and then calling
	 * selectNext(-1) puts the cursor on the first enabled item.
	 */
	public void setItems(Object[] items) {
		this.items = items != null ? items : new Object[0];
		if (getItemCount() > 0) {
			this.disabled = new boolean[getItemCount()];
		}
		setSelected(-1);
		selectNext(-1);
		this.scrollOffset = 0;
		updateLayout();
		invalidate();
	}

	public final int getItemCount() {
		return this.items.length;
	}

	/**
	 * Wraps from the end to 0 and stops on returning to currentIndex. Outside navigation mode 1
	 * the disabled flags are ignored. For example, with 3 items, current 2 and item 0 disabled, it
	 * lands on 1.
	 */
	public final void selectNext(int currentIndex) {
		int count = getItemCount();
		if (count < 1) {
			return;
		}
		int i = currentIndex + 1;
		while (i != currentIndex) {
			if (i == count) {
				i = 0;
			}
			if (!isDisabled(i) || this.navigationMode != 1) {
				setCursor(i);
				return;
			}
			i++;
		}
	}

	public final int indexOf(Object item) {
		if (item != null) {
			for (int i = 0; i < getItemCount(); i++) {
				if (item.equals(getItem(i))) {
					return i;
				}
			}
		}
		return -1;
	}

	/**
	 * Wraps below 0 to the last item, and with cursor -1 it starts from the last item.
	 */
	public final void selectPrevious(int currentIndex) {
		if (getItemCount() < 1) {
			return;
		}
		int i = currentIndex;
		do {
			i--;
			if (i < 0) {
				i = getItemCount() - 1;
			}
			if (!this.disabled[i]) {
				setCursor(i);
				invalidate();
				return;
			}

		} while (i != currentIndex);

	}

	/**
	 * Scrolls up when the cursor is above the window, otherwise down just enough to make it the
	 * last visible row. For example, offset 0, 4 rows and cursor 5 give delta 2, so offset becomes
	 * 2.
	 */
	public final void setCursor(int index) {
		this.cursor = index;
		if (this.cursor != -1) {
			fireEvent(200, getItem(this.cursor));
		}
		if (this.cursor < this.scrollOffset) {
			scroll(0, this.scrollOffset - this.cursor);
		} else {
			scroll(2, this.cursor - this.scrollOffset - getStyleValue(7, 9) + 1);
		}
		invalidate();
	}

	public final void setSelected(int index) {
		if (!isDisabled(index)) {
			if (index != -1) {
				setCursor(index);
			}
			this.selected = index;
			if (this.selected != -1) {
				fireEvent(201, getItem(this.selected));
			}
			invalidate();
		}
	}

	/**
	 * Recurses one row per step and returns false as soon as canScroll refuses.
	 */
	public final boolean scroll(int direction, int delta) {
		if (delta < 1) {
			return true;
		}

		if (canScroll(direction, 1)) {
			switch (direction) {
			case 0:
				this.scrollOffset -= 1;
				break;
			case 2:
				this.scrollOffset += 1;
				break;
			default:
				return super.scroll(direction, delta);
			}
			return scroll(direction, delta - 1);
		}
		return false;
	}

	/**
	 * Popup handling takes priority, then next, previous and the action keys.
	 */
	public boolean handleKey(int keyCode, int action) {
		if (handlePopupKey(keyCode, action)) {
			invalidate();
			return true;
		}
		if (action == this.nextKey) {
			selectNext(this.cursor);
			return true;
		}
		if (action == this.previousKey) {
			selectPrevious(this.cursor);
			return true;
		}
		if (ArrayUtils.containsInt(action, this.actionKeys)) {
			setSelected(this.cursor);
			return true;
		}
		return super.handleKey(keyCode, action);
	}

	public boolean handleCommand(Widget sender, int command, Object data) {
		// With flag 3 set, command 201 closes the popup and returns false, while 100 closes it and
		// returns true.
		if (hasFlag(3)) {
			if (command == 201) {
				Widget.closePopup();
				return false;
			}
			switch (command) {
			case 201:
			case 100:
				Widget.closePopup();
				return true;
			}
		}
		return super.handleCommand(sender, command, data);
	}

	public final Object getItem(int index) {
		return index == -1 ? null : this.items[index];
	}

	public final void setItem(int index, Object item) {
		this.items[index] = item;
	}

	public boolean paintLayer(int x, int y, int layer) {
		if (layer == 0) {
			int count = getItemCount();
			if (count > 0) {
				x += getStyleValue(7, 2);
				y += getStyleValue(7, 3);
				int offset = this.scrollOffset;
				int end = Math.min(offset + getStyleValue(7, 9), count);
				for (int i = offset; i < end; i++) {
					// Cursor outranks selected, which outranks disabled.
					this.itemState = i == this.cursor ? 2
							: (i == this.selected ? 3
									: (this.disabled[i] != true ? 1 : 0));
					drawItem(x, y, i);
					x += getStyleValue(7, 4);
					y += getStyleValue(7, 5);
				}
			}
			return true;
		}
		return super.paintLayer(x, y, layer);
	}

	/**
	 * Moving down must keep the last visible row within the list. For example, with 6 items, 4
	 * rows and offset 2, the check 2+4+1-1 < 6 fails.
	 */
	public final boolean canScroll(int direction, int amount) {
		switch (direction) {
		case 0:
			return this.scrollOffset >= amount;
		case 2:
			return this.scrollOffset + getStyleValue(7, 9) + amount - 1 < getItemCount();
		}
		return super.canScroll(direction, amount);
	}

	public boolean paintItem(int x, int y, int layerId, int itemIndex) {
		switch (layerId) {
		case 0:
			String text = getItemText(itemIndex);
			drawText(text, x + getStyleValue(7, 6), y + getStyleValue(7, 7), getStyleValue(7, 8),
					getStateColor(this.itemState, 0));
			return true;
		case 1:
			Widget.fillRect(1, getStateColor(this.itemState, 1), x, y,
					getStyleValue(7, 0), getStyleValue(7, 1));
			return true;
		case 2:
			// The frame is inset by the state offsets: position 0 top, 1 left, 2 bottom, 3 right.
			if (hasFlag(8)) {
				int fillX = x + getStateOffset(this.itemState, 1);
				int fillY = y + getStateOffset(this.itemState, 0);
				int fillWidth = getStyleValue(7, 0) - getStateOffset(this.itemState, 3)
						- getStateOffset(this.itemState, 1);
				int fillHeight = getStyleValue(7, 1) - getStateOffset(this.itemState, 0)
						- getStateOffset(this.itemState, 2);
				Widget.fillRect(getStateFill(this.itemState),
						getStateBorder(this.itemState), fillX, fillY,
						fillWidth, fillHeight);
			}

			return true;
		}

		return false;
	}

	/**
	 * Returns true only when a layer after the first reports it was not handled.
	 */
	public final boolean drawItem(int x, int y, int index) {
		for (int layer = 0; layer < this.drawOrder.length; layer++) {
			if (!paintItem(x, y, this.drawOrder[layer], index)) {
				return layer > 0;
			}
		}
		return false;
	}

	public String getItemText(int index) {
		return getItem(index).toString();
	}

	/**
	 * Style group 8 holds six values per state: four insets, the border and the fill. The fill for
	 * state 2 is index 17.
	 */
	public final int getStateFill(int state) {
		return getStyleValue(8, 5 + state * 6);
	}

	public final int getStateBorder(int state) {
		return getStyleValue(8, 4 + state * 6);
	}

	public final int getStateOffset(int state, int position) {
		return getStyleValue(8, position + state * 6);
	}

	public final void setEnabled(int index, boolean enabled) {
		this.disabled[index] = !enabled;
		invalidate();
	}

	public final boolean isDisabled(int index) {
		return (index != -1) && (this.disabled[index]);
	}

	/**
	 * Style group 7 holds two colors per state from index 10, text at position 0 and background at
	 * 1.
	 */
	public final int getStateColor(int state, int position) {
		return getStyleValue(7, 10 + position + state * 2);
	}

	/**
	 * Returns the selected index and clears it, so a second call returns -1.
	 */
	public final Object getSelectedValue() {
		super.getSelectedValue();
		Integer value = new Integer(this.selected);
		setSelected(-1);
		return value;
	}
}
