/*
 * Lets the player fill a unit's slots: each list row is one entry of Player.units, and key events
 * 1 and 3 step that row through the ids in weaponIds, putting a fresh vehicle in the row and
 * moving the unit's points by the price difference. While the screen is open, empty slots hold the
 * shared emptyWeapon placeholder. slotIndexes records each row's position in weaponIds, with -1
 * for the placeholder or a disabled vehicle. Selection events (200) refresh the header, and
 * command 201 opens WeaponSlotsScreen for the selected vehicle. Confirming (103 with 0) turns
 * placeholders back into nulls, marks the unit ready and closes.
 */
package unnamed;

import javax.microedition.lcdui.Image;

public final class ArsenalScreen extends ItemList {
	private static final int[] savedClip = new int[4];
	public boolean dirty = true;
	public TextView header = null;

	private final int[] weaponIds;
	private final int[] slotIndexes;
	private final int[] weaponTypes;

	private Player unit;
	private Vehicle selected = null;

	/**
	 * Shared by every instance; each constructor resets its texts and enabled flag, and the paint
	 * and confirm code recognise empty slots by comparing against it.
	 */
	private static final Vehicle emptyWeapon = new Vehicle();

	public ArsenalScreen(ActionListener listener, Player unit, BrowseableItems ctx) {
		super(43, listener, 34);
		header = new TextView(44, null, 35, null);
		this.unit = unit;
		this.weaponIds = ctx.getPrimaryValues(unit);
		this.weaponTypes = ctx.getSecondaryValues(unit);
		emptyWeapon.name = "No unit";
		emptyWeapon.description = "No unit";
		emptyWeapon.enabled = true;
		if (Vehicle.images[0] == null)
			Vehicle.images[0] = new Image[4];
		// Each time the screen is built, slot 0 of the first image row is replaced with the
		// empty-slot icon.
		Vehicle.images[0][0] = ResourceCache.getImage("/icons/emptyUnitWeapon.png");
		int slotCount = unit.units.length;
		this.slotIndexes = new int[slotCount];
		// Builds slotIndexes alongside unit.units: a null slot becomes the placeholder with -1, an
		// enabled vehicle gets the position of its type in weaponIds, and a disabled one gets -1.
		for (int i = 0; i < slotCount; i++) {
			if (unit.units[i] == null) {
				unit.units[i] = emptyWeapon;
				this.slotIndexes[i] = -1;
				continue;
			}
			if (unit.units[i].enabled) {
				this.slotIndexes[i] = ArrayUtils.indexOfIntRange(unit.units[i].type, weaponIds, 0, weaponIds.length);
				continue;
			}
			this.slotIndexes[i] = -1;
		}
		// The list reports its own events to itself, so selection and confirm arrive in
		// handleCommand with sender id 43.
		setListener(this);
		setRule(0, new int[] { 8 });
		setItems(unit.units);
		addChild(new SoftKeyBar(1, "Weapons", "Back"));
		addChild(header);
	}

	public final boolean handleKey(int keyCode, int keyEvent) {
		if (isBackKey(keyCode, keyEvent)) {
			commit();
			return true;
		}
		// For a disabled row, key events 1 and 3 show a panel, and the checks below then swallow
		// the key because selected.enabled is false.
		if ((keyEvent == 1 || keyEvent == 3) && !selected.enabled)
			GameMidlet.createPanel(1, 14, this).getSelectedValue();
		int selectedSlot = slotIndexes[super.cursor];
		int weaponId;
		switch (keyEvent) {
		default:
			return super.handleKey(keyCode, keyEvent);
		// Steps forward; e.g. with four ids and the row at index 3, the increment gives 4, which
		// is past the end, so the key is consumed with no change.
		case 1:
			if (!selected.enabled || ++selectedSlot >= weaponIds.length)
				return true;
			weaponId = weaponIds[selectedSlot];
			break;
		// Steps back; from index 0 the decrement gives -1, which selects the placeholder, and from
		// -1 the key is ignored.
		case 3:
			if (!selected.enabled || selectedSlot <= -1)
				return true;
			if (--selectedSlot >= 0) {
				weaponId = weaponIds[selectedSlot];
			} else {
				weaponId = -1;
			}
			break;
		}
		Vehicle selectedWeapon;
		if (weaponId == -1) {
			selectedWeapon = emptyWeapon;
		} else {
			// A fresh vehicle is fetched for the id and tied to this unit's side before it
			// replaces the row.
			selectedWeapon = GameMidlet.getUnit((byte) weaponId);
			selectedWeapon.setSide(unit);
			selectedWeapon.enabled = true;
		}
		// Refunds the old price and charges the new one; e.g. 100 points, old price 30 and new
		// price 50 leave 80. Points may go negative, and confirm and command 201 then do nothing.
		unit.points = unit.points + selected.price - selectedWeapon.price;
		setItem(super.cursor, selectedWeapon);
		// selected is read back from the list so it matches the stored row, then the new index is
		// stored, the list refreshed and event 200 fired so the header follows the change.
		selected = (Vehicle) getItem(super.cursor);
		slotIndexes[super.cursor] = selectedSlot;
		commit();
		setCursor(super.cursor);
		fireEvent(200, selected);
		return true;
	}

	public final boolean handleCommand(Widget sender, int command, Object payload) {
		int entryIndex = indexOf(payload);
		switch (sender.id) {
		case 43:
			switch (command) {
			case 103:
				// The payload must be an Integer here, and 0 is the confirm choice; with negative
				// points the command is consumed and nothing else happens.
				if (((Integer) payload).intValue() == 0) {
					if (unit.points >= 0) {
						boolean anyUnitChosen = false;
						// Stops at the first slot that is not the placeholder, leaving
						// anyUnitChosen true; if every slot is empty, a panel is shown instead of
						// closing.
						for (int i = 0; i < unit.units.length && !(anyUnitChosen = !emptyWeapon.equals(unit.units[i])); i++);
						if (anyUnitChosen) {
							// Placeholders go back to null, so after closing the Player holds only
							// real vehicles.
							for (int i = 0; i < unit.units.length; i++) {
								if (emptyWeapon.equals(unit.units[i]))
									unit.units[i] = null;
							}
							dirty = false;
							unit.ready = true;
							finish(false);
						} else {
							GameMidlet.createPanel(1, 18, this).getSelectedValue();
						}
					}
					return true;
				}
				return super.handleCommand(sender, command, payload);
			case 200:
				selected = (Vehicle) getItem(entryIndex);
				// The placeholder gets no header text, only its name as the title.
				header.setText(selected.equals(emptyWeapon) ? null : selected.getTitle(4));
				header.title = selected.name;
				return true;
			case 201:
				setSelected(-1);
				// Needs a real vehicle and non-negative points; a vehicle with no weapon slots
				// gets a panel instead of the slot screen, and the posted event carries this
				// unit's index.
				if (!selected.equals(emptyWeapon) && unit.points >= 0)
					if (selected.slotCount < 1) {
						GameMidlet.createPanel(1, 16, this).getSelectedValue();
					} else {
						GameEngine.setScene(new WeaponSlotsScreen(this, unit, selected, weaponTypes));
						Game.postEvent(Game.createEvent(14, 3, unit.index, 0, 0));
						GameEngine.redraw(true);
					}
				return true;
			}
			break;
		case 48:
			if (command == 100) {
				// A widget with id 48 reporting command 100 switches the scene back to this
				// screen.
				GameEngine.switchScene(this, sender, true);
				return true;
			}
			break;
		}
		return super.handleCommand(sender, command, payload);
	}

	public final boolean paintLayer(int x, int y, int layer) {
		boolean wasPainted = super.paintLayer(x, y, layer);
		if (layer != 1)
			return wasPainted;
		// On layer 1 this adds the points counter, which switches to the red credits icon and the
		// alternate colour once points are negative, then the bars, the party icon and the unit
		// type image.
		boolean negativePoints = (unit.points < 0);
		Widget.drawImage(Widget.widgetGraphics, ResourceCache.getImage(negativePoints ? "/icons/CreditsRed.png" : "/icons/Credits.png"), 36, 15, 20);
		drawText(Widget.widgetGraphics, Integer.toString(unit.points), 45, 14, 20, negativePoints ? 13369344 : 4371522);
		Widget.fillRect(Widget.widgetGraphics, 1, 2960685, 5, 136, 166, 8);
		Widget.fillRect(Widget.widgetGraphics, 3, 4371522, 4, 135, 168, 10);
		setColor(Widget.widgetGraphics, 4371522);
		Widget.drawImage(Widget.widgetGraphics, GameMidlet.getPartyIcon(unit.team), 4, 2, 20);
		Widget.drawImage(Widget.widgetGraphics, ResourceCache.getImage("/renderedType/unitsTypeLarge.png"), 36, 2, 20);
		return true;
	}

	public final boolean paintItem(int x, int y, int layer, int index) {
		Vehicle entry = (Vehicle) getItem(index);
		boolean negativePoints = (unit.points < 0);
		// The price is drawn in the alert colour only on highlighted rows, and only while total
		// points are negative.
		boolean footerHighlight = (negativePoints && itemState >= 2);
		Widget.fillRect(Widget.widgetGraphics, 1, getStateColor(itemState, 1), x + 1, y + 1, getMetric(7, 0), getMetric(7, 1) - 2);
		super.paintItem(x, y, 2, index);
		if (itemState >= 2 && entry.enabled) {
			setColor(Widget.widgetGraphics, 4371522);
			drawText(Widget.widgetGraphics, entry.description, x + getMetric(7, 6), y + getMetric(7, 7), getMetric(7, 8));
			// The arrows follow what handleKey allows: the forward arrow while the index is below
			// the last id and the back arrow while it is above -1, so a placeholder row shows only
			// the forward arrow.
			if (slotIndexes[index] < weaponIds.length - 1)
				Widget.drawImage(Widget.widgetGraphics, arrowIcons[1], x + 160 + 2, y + 8 + 1 + getMetric(7, 7), 20);
			if (slotIndexes[index] > -1)
				Widget.drawImage(Widget.widgetGraphics, arrowIcons[3], x + 2, y + 8 + 1 + getMetric(7, 7), 20);
		} else {
			drawText(Widget.widgetGraphics, entry.description, x + getMetric(7, 6), y + getMetric(7, 7), getMetric(7, 8), getStateColor(itemState, 0));
		}
		if (entry.enabled && !entry.equals(emptyWeapon)) {
			setColor(Widget.widgetGraphics, footerHighlight ? 13369344 : 4371522);
			drawText(Widget.widgetGraphics, Integer.toString(entry.price), x + 160, y + 2, 24);
			// (y + 2) - -1 is y + 3, and the icon sits just left of the right-aligned price text.
			Widget.drawImage(Widget.widgetGraphics,
					ResourceCache.getImage(footerHighlight ? "/icons/CreditsRed.png" : "/icons/Credits.png"),
					(x + 160) - measureWidth(Integer.toString(entry.price)) - 2,
					(y + 2) - -1, 24);
			setColor(Widget.widgetGraphics, 4371522);
		}
		// icon is drawn inside a temporary clip area; the previous clip is kept in savedClip
		Widget.saveClip(x + 7 + 1, y + 0 + 1, 23, 19, savedClip);
		Widget.drawImage(Widget.widgetGraphics, entry.getImage(0), x + 20 + 1, y + 12, 3);
		Widget.restoreClip(savedClip, null);
		// The footer shows the fitted weapons' levels summed over the slot count; e.g. weapons at
		// levels 1 and 2 in a vehicle with 4 slots read 3/4, and the placeholder reads 0/0.
		int cost = 0;
		byte category = 0;
		if (entry != emptyWeapon) {
			for (int i = 0; i < entry.weapons.length; i++) {
				if (entry.weapons[i] != null)
					cost += entry.weapons[i].level;
			}
			category = entry.slotCount;
		}
		setColor(Widget.widgetGraphics, 16777215);
		drawText(Widget.widgetGraphics, "WEAPONS SLOTS", x + getMetric(7, 6), y + getMetric(7, 7) + 8, 20);
		drawText(Widget.widgetGraphics, cost + "/" + category, x + 160, y + getMetric(7, 7) + 8, 24);
		return false;
	}

	// the popup gets the keys first; laying out again; closing
	private boolean isBackKey(int keyCode, int action) { return handlePopupKey(keyCode, action); }
	private void commit() { refresh(); }
	private void finish(boolean dispose) { close(dispose); }
}
