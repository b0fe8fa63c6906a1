/*
 * Tabbed browser screen with three tabs, Maps, Units and Weapons, that share one BrowserView.
 * Command 23000 from sender id 46, the id passed to super here, carries the chosen tab index; it
 * opens category 204, 205 or 206 in the view, sets the soft-key labels and resets the list cursor.
 * The constructor loads resource block 6 before select(0) picks the first tab.
 */
package unnamed;

public final class RepairShopScreen extends OptionGroup {

	/**
	 * Menu containing list and detail-window.
	 */
	private final BrowserView menu;
	
	/**
	 * Buttons.
	 */
	private final SoftKeyBar backButton;

	// --- Constructors ---

	/**
	 * Create the browser screen with the tabs Maps, Units and Weapons.
	 * @param listener
	 */
	public RepairShopScreen(ActionListener listener) {
		super(46, null, 69, 3);
		setLabel(0, "Maps");
		setLabel(1, "Units");
		setLabel(2, "Weapons");
		menu = new BrowserView(-1, this, 1, 3, 4, 2);
		menu.setTop(67);
		
		menu.detailPanel.setFlag(2, false);
		menu.list.setAttr(7, 9, 8);
		menu.focused = menu.list;
		addChild(backButton = new SoftKeyBar(3, "DETAILS", "Back"));
		setListener(this);
		setListener(listener);
		
		ResourceCache.loadBlock(6);
		select(0);
	}

	// --- Public Methods ---

	/**
	 * See Widget
	 */
	public final boolean handleCommand(Widget sender, int type, Object data) {
		switch (sender.id) {
		case 46:
			switch (type) {
			case 23000:
				int index = ((Integer) (data)).intValue();
				switch (index) {
				case 0:
					menu.openCategory(204);
					// The Maps tab gets no left soft-key label; the other two tabs show DETAILS.
					backButton.setLabels(null, "Back");
					break;
				case 1:
					menu.openCategory(205);
					backButton.setLabels("DETAILS", "Back");
					break;
				case 2:
					menu.id = 206;
					menu.openCategory(206);
					backButton.setLabels("DETAILS", "Back");
					break;
				}
				setItem(index, menu, false);
				menu.list.setCursor(0);
				return true;
			}
		}
		
		return super.handleCommand(sender, type, data);
	}
}
