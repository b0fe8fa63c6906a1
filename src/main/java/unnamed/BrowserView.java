/*
 * Browser screen that fills a list with entries for a scene id, shows the selected entry's texts
 * and icon in a header and a detail panel, and turns list activation into game setup. openCategory
 * gathers the entries for a scene, and loadEntries puts them into the list and stores the scene in
 * id. handleCommand then switches on that id to decide what selection, activation and back do.
 * Scene 14 instead swaps the list for a footer showing the current mission and result, read from
 * static Game fields.
 */
package unnamed;

import java.util.Enumeration;
import java.util.Vector;

import syrarex.armoredforces.Browseable;

public class BrowserView extends Widget {
	private int[] bodyData;
	public final ItemList list;
	public final ImageView detailPanel;
	public final TextView headerPanel;
	public TextView footerPanel;
	public boolean showCredits;
	public String creditsText = "0";

	public BrowserView(int id, ActionListener actionListener, int style,
			int listStyle, int headerStyle, int detailStyle) {
		super(id, actionListener, style);
		this.headerPanel = new TextView(16, this, headerStyle, null);
		// Each item's text is title row 0 of its entry, fetched through getBrowseable, so every
		// list item must be Browseable.
		this.list = new ItemList(19) {
			private final BrowserView outer;
			{
				outer = BrowserView.this;
				setSkin(listStyle);
				setListener(BrowserView.this);
			}

			@Override
			public final String getItemText(int index) {
				Browseable entry = outer.getBrowseable(index);
				return entry.getTitle(0);
			}
		};
		this.detailPanel = new ImageView(-1, detailStyle, null);
		addChild(this.headerPanel);
		addChild(this.list);
		addChild(this.detailPanel);
		// The list starts with focus, so key input reaches it first.
		this.focused = this.list;
		this.list.setSkin(listStyle);
		this.list.setListener(this);
		this.headerPanel.setSkin(headerStyle);
		this.detailPanel.setSkin(detailStyle);
	}

	/**
	 * Records the scene as this widget's id, which handleCommand switches on later. A null
	 * enabledFlags leaves the items as setItems made them; otherwise flag i applies to item i. The
	 * cursor is set only when at least one entry exists.
	 */
	private void loadEntries(String title, int scene, Savable[] entries,
			boolean[] enabledFlags) {
		this.id = scene;
		this.title = title;
		this.list.setItems(entries);
		if (enabledFlags != null) {
			for (int i = 0; i < enabledFlags.length; i++) {
				this.list.setEnabled(i, enabledFlags[i]);
			}
		}
		if (entries.length > 0) this.list.setCursor(0);
	}

	public final void openCategory(int scene) {
		// Scene 14 loads no entries: the footer is created on first use and reused, and the list
		// is removed so the footer takes its place.
		if (scene == 14) {
			if (this.footerPanel == null) {
				this.footerPanel = new TextView(18, this, -1, null);
				this.footerPanel.setSkin(25);
			}
			this.showCredits = false;
			removeChild(this.list);
			addChild(this.footerPanel);
			this.headerPanel.title = Game.mission.name;
			this.headerPanel.setText(Game.mission.description);
			this.footerPanel.title = Game.result.title;
			this.footerPanel.setText(Game.result.details);
			this.detailPanel.setImage(Game.result.getIcon());
			invalidate();
			return;
		}
		// Block 11 is loaded for every scene but 14; cases that load block 10 unload it again
		// before leaving.
		ResourceCache.loadBlock(11);
		GameEngine.showMessage("loading browser");
		Enumeration contentList = null;
		String title = null;
		Vector itemList = new Vector();
		boolean[] enabledFlags = null;
		switch (scene) {
		// Kind 1 records are split by type: type 0 goes to Hotseat (25) and any other type to
		// Missions (54).
		case 25:
			ResourceCache.loadBlock(10);
			Enumeration hotseatList = DataLoader.enumerate((byte) 1, null);
			while (hotseatList.hasMoreElements()) {
				BrowseableItems entry = (BrowseableItems) hotseatList
						.nextElement();
				if (entry.type == 0) {
					itemList.addElement(entry);
				}
			}
			title = "Hotseat";
			ResourceCache.unloadBlock(10, true);
			break;
		case 54:
			ResourceCache.loadBlock(10);
			Enumeration missionList = DataLoader.enumerate((byte) 1, null);
			while (missionList.hasMoreElements()) {
				BrowseableItems entry = (BrowseableItems) missionList
						.nextElement();
				if (entry.type != 0) {
					itemList.addElement(entry);
				}
			}
			int size = itemList.size();
			Enumeration items = itemList.elements();
			enabledFlags = new boolean[size];
			int index = 0;
			while (items.hasMoreElements()) {
				BrowseableItems record = (BrowseableItems) items.nextElement();
				// A mission is enabled only when its version byte appears in GameMidlet.unlocks;
				// each listed mission's type is then set to 1.
				enabledFlags[(index++)] = ArrayUtils.containsByte(
						record.version, GameMidlet.unlocks);
				record.type = 1;
			}
			title = "Missions";
			ResourceCache.unloadBlock(10, true);
			break;
		case 52:
			ResourceCache.loadBlock(10);
			title = "Missions";
			Campaign library = Game.campaign;
			int count = library.payload.length;
			Enumeration refreshed = library.getItemEnumeration();
			enabledFlags = new boolean[count];
			int i = 0;
			while (refreshed.hasMoreElements()) {
				BrowseableItems item = (BrowseableItems) refreshed
						.nextElement();
				// With a progress of 3 for this campaign, items of version 0 to 3 are enabled and
				// version 4 is not. The flag array is sized from payload.length, so the
				// enumeration must not yield more items than that.
				enabledFlags[(i++)] = (item.version <= GameMidlet.campaignProgress[Game.campaign.id]);
				itemList.addElement(item);
			}
			ResourceCache.unloadBlock(10, true);
			break;
		case 53:
			ResourceCache.loadBlock(6);
			ResourceCache.loadBlock(3);
			title = "Campaigns";
			contentList = DataLoader.enumerate((byte) 0, null);
			break;
		case 204:
			this.showCredits = false;
			title = "Maps";
			contentList = DataLoader.enumerate((byte) 4, null);
			break;
		case 205:
			ResourceCache.loadBlock(6);
			ResourceCache.loadBlock(3);
			this.showCredits = true;
			title = "Units";
			contentList = DataLoader.enumerate((byte) 2, null);
			break;
		case 206:
			ResourceCache.loadBlock(6);
			ResourceCache.loadBlock(3);
			this.showCredits = true;
			title = "Weapons";
			contentList = DataLoader.enumerate((byte) 3, null);
			break;
		case 28:
			ResourceCache.loadBlock(6);
			ResourceCache.loadBlock(3);
			showCredits = false;
			title = "News";
			contentList = DataLoader.enumerate((byte) 5, null);
			break;
		}
		// Cases that set contentList add every enumerated element here; cases 25, 54 and 52 filled
		// itemList directly, and an unknown scene gives an empty list with a null title.
		if (contentList != null) {
			while (contentList.hasMoreElements()) {
				itemList.addElement(contentList.nextElement());
			}
		}
		// Copies the Vector into the Savable array that setItems takes.
		Savable[] entryArray = new Savable[itemList.size()];
		for (int idx = 0; idx < itemList.size(); idx++) {
			entryArray[idx] = (Savable) itemList.elementAt(idx);
		}
		loadEntries(title, scene, entryArray, enabledFlags);
		GameEngine.showDialog("browser loaded");
	}

	@Override
	public final void reset() {
		if (this.footerPanel != null) {
			this.footerPanel.reset();
		}
		this.showCredits = false;
		super.reset();
	}

	@Override
	public boolean handleCommand(Widget sender, int event, Object data) {
		// Dispatches on the sending widget: 33 switches scene on event 100, 19 is the list, and
		// any other sender goes to Widget.
		switch (sender.id) {
		case 33:
			if (event == 100) {
				GameEngine.switchScene(this.owner, sender, true);
			}
			return true;
		case 19:
			switch (event) {
			// Event 200 updates the panels for the entry in data: title row 3 becomes the credits
			// text, row 1 the header title, and row 2 the header text, or row 5 for weapons and
			// units.
			case 200:
				Browseable item = getBrowseable(this.list.indexOf(data));
				if (item != null) {
					this.creditsText = item.getTitle(3);
					this.headerPanel.title = item.getTitle(1);
					this.detailPanel.setOffset(0, -1);
					this.detailPanel.setAttr(9, 2, 3);
					switch (this.id) {
					default:
						this.headerPanel.setText(item.getTitle(2));
						break;
					case 206:
						this.headerPanel.setText(item.getTitle(5));
						break;
					case 205:
						// In the Units scene the item is a Unit; its cost replaces the -1 just set
						// at offset 0, and its health goes to offset 1.
						Unit unit = (Unit) item;
						this.headerPanel.setText(item.getTitle(5));
						this.detailPanel.setOffset(0, unit.cost);
						this.detailPanel.setOffset(1, unit.health);
					}

					this.detailPanel.setImage(item.getIcon());
					this.detailPanel.updateLayout();
					invalidate();
				}
				return true;
			case 201:
				// Event 201 activates an entry. The game-starting scenes reset the browser, set
				// Game.mode (0 in scene 25, 1 in 54, 2 in 53, unchanged in 52) and store the
				// chosen data before Game.advance.
				item = getBrowseable(this.list.indexOf(data));
				switch (this.id) {
				case 25:
					reset();
					Game.mode = 0;
					Game.mission = (BrowseableItems) data;
					Game.advance();
					return true;
				case 205:
				case 206:
					GameEngine.switchScene(new UnitDetailsScreen(this, item,
							GameMidlet.getPartyIcon((byte) 0)), null, false);
					return true;
				case 54:
					reset();
					Game.mode = 1;
					Game.mission = (BrowseableItems) data;
					Game.advance();
					return true;
				case 53:
					reset();
					Game.mode = 2;
					Game.campaign = (Campaign) data;
					Game.advance();
					return true;
				case 52:
					reset();
					Game.mission = (BrowseableItems) data;
					Game.advance();
					return true;
				case 204:
					return true;
				case 28:
					return false;
				default:
					return super.handleCommand(sender, event, data);
				}
			// Event 100 goes back: scenes 54, 53 and 25 show GameMidlet screen 1, scenes 204 to
			// 206 show screen 0, and 52 clears Game.campaign and advances; other scenes return
			// false.
			case 100:
				switch (this.id) {
				case 54:
				case 53:
				case 25:
					GameMidlet
							.showScreen(1, this);
					return true;
				case 204:
				case 205:
				case 206:
					GameMidlet
							.showScreen(0, this);
					return true;
				case 52:
					Game.campaign = null;
					Game.advance();
					return true;
				}
				return false;
			}
			return super.handleCommand(sender, event, data);
		}
		return super.handleCommand(sender, event, data);
	}

	public final boolean paintLayer(int x, int y, int layer) {
		if (layer == 0) {
			// The credits line draws only while showCredits is true (Units and Weapons) and style
			// region 10 is dirty. The icon sits left of the text, offset by the width drawText
			// returns plus the gap in style value 3.
			if ((this.showCredits) && (isDirty(10))) {
				int width = drawText(graphics, this.creditsText, getStyleValue(10, 0),
						getStyleValue(10, 1), 24, getStyleValue(10, 4));
				Widget.drawImage(graphics, ResourceCache.getImage("/icons/Credits.png"),
						getStyleValue(10, 0) - width - getStyleValue(10, 3), getStyleValue(10, 1)
								+ getStyleValue(10, 2), 24);
			}
		} else if ((layer == 2) && (hasFlag(3)) && (hasFlag(2))) {
			// When flags 3 and 2 are set, layer 2 fills the 2,9-high area with two colours split
			// at height 3,2, then fills a 3,0 by 3,1 rectangle at that split.
			Widget.fillRect(3, 4371522, x + getStyleValue(2, 6), y + getStyleValue(2, 7),
					getStyleValue(2, 8), getStyleValue(3, 2));
			Widget.fillRect(3, 8618883, x + getStyleValue(2, 6), y + getStyleValue(2, 7)
					+ getStyleValue(3, 2), getStyleValue(2, 8),
					getStyleValue(2, 9) - getStyleValue(3, 2));
			Widget.fillRect(1, 4371522, x + getStyleValue(2, 6), y + getStyleValue(2, 7)
					+ getStyleValue(3, 2), getStyleValue(3, 0), getStyleValue(3, 1));
			return true;
		}
		return super.paintLayer(x, y, layer);
	}

	/**
	 * Places the list the given number of pixels below the browser's top, under the header and the picture.
	 */
	public final void setTop(int top) {
		// Adds top to this browser's own attribute 0,3 rather than the list's current value, so
		// repeated calls do not accumulate.
		this.list.setAttr(0, 3, getAttr(0, 3) + top);
	}

	/**
	 * Lays out the browser and its parts once its entries are loaded.
	 */
	public final void build() {
		refresh();
	}

	/**
	 * Returns null when the list has no item at index; an item that is not Browseable fails the
	 * cast.
	 */
	public final Browseable getBrowseable(int index) {
		Object object = this.list.getItem(index);
		return object != null ? (Browseable) object : null;
	}
}
