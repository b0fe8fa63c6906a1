package unnamed;

public final class ListMenu extends Widget {
	public final LabelItem backItem;

	public ListMenu(int id, ActionListener listener, int skin) {
		super(id, listener, skin);
		keyCodes = (new int[] { 1, 2, 5 });
		backItem = new LabelItem(-1, null);
		addItem(backItem);
	}

	public final void setBackLabel(String backLabel) {
		backItem.text = backLabel;
	}
}
