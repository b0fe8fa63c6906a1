/*
 * A widget answering key codes 1, 2 and 5 that holds one label child, whose text setBackLabel
 * replaces.
 */
package unnamed;

public final class Button extends Widget {
	public final LabelItem backItem;

	public Button(int id, ActionListener listener, int skin) {
		super(id, listener, skin);
		keyCodes = (new int[] { 1, 2, 5 });
		backItem = new LabelItem(-1, null);
		addChild(backItem);
	}

	public final void setBackLabel(String backLabel) {
		backItem.text = backLabel;
	}
}
