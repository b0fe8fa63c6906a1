/*
 * A three-tab ranking menu (Campaign, Mission, Online) that builds each tab's screen on demand.
 * Given a finished entry, it enables only the tab of that entry's kind, then builds and selects
 * that screen with the entry. Without one, selectNext runs from index 0 with no tab disabled and
 * so opens the Mission tab.
 */
package unnamed;

public final class RankingMenu extends OptionGroup {

	public RankingMenu(ActionListener listener, ListItem latestItem) {
		super(24, listener, 69, 3);
		setLabel(0, "Campaign");
		setLabel(1, "Mission");
		setLabel(2, "Online");
		setListener(this);
		addChild(new SoftKeyBar(3, null, "Back"));
		if (latestItem == null) {
			selectNext();
			return;
		} else {
			for (int i = 0; i < 3; i++) {
				setEnabled(i, i == latestItem.kind);
			}

			setItem(latestItem.kind, new RankingScreen(GameMidlet.createForm(latestItem.kind), this, latestItem), false);
			select(latestItem.kind);
			return;
		}
	}

	public final boolean handleEvent(Widget source, int command, Object data) {
    	int status, xId;
		xId = source.id;
		status = command;

		switch (xId) {
		case 24:
			switch (status) {
			case 23000:
				int index = -1;
				// A selected tab whose slot is still empty gets its ranking screen built here,
				// before select attaches it.
				if ((index = ((Integer) data).intValue()) > -1 && items[index] == null) {
					setItem(index, new RankingScreen(GameMidlet.createForm((byte) index), this, null), false);
				}
				return true;
			default:
				return super.handleEvent(source, status, data);
			}
		default:
			return super.handleEvent(source, status, data);
		}
	}
}
