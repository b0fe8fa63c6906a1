package unnamed;

/**
 * The battle's action list beside the BattleInfoPanel, opened on a unit the selected unit can act on:
 * START ATTACK, the special ability, and the weapons (fire on one switches it on or off for the attack, * = on).
 */
public final class ActionMenu extends ItemList {
	private static final int ROW = 10;

	/** the acting unit and the unit it acts on */
	public Vehicle unit;
	public Vehicle target;

	public ActionMenu(Game owner) {
		super(47, owner, -1);
		setAttr(0, 0, 96);
		// list rows: size, position, step, text position and anchor, visible rows, text and background by state
		int[] row = { 96, ROW, 0, 0, 0, ROW, 3, 1, 20, 7, 0x838383, 0x292929, 0xffffff, 0x191919, 0xffffff, 0x42b442, 0xffffff, 0x42b442 };
		for (int i = 0; i < row.length; i++)
			setAttr(7, i, row[i]);
		setItems(new Object[] { "START ATTACK", null });
		setFlag(0, false);
	}

	public final void setUnits(Vehicle unit, Vehicle target) {
		this.unit = unit;
		this.target = target;
		// Row 0 is START ATTACK, row 1 the special ability, and each equipment item takes one more
		// row. Two weapons give four rows.
		Object[] items = new Object[2 + unit.countEquipment()];
		items[0] = "START ATTACK";
		items[1] = Labels.abilityNames[unit.special];
		for (int i = 2; i < items.length; i++)
			items[i] = getWeapon(i);
		setItems(items);
		// This value grows by ROW per row, so three weapons give five rows and 50.
		setAttr(0, 1, items.length * ROW);
	}

	/**
	 * the weapon of a row (2 is the first weapon)
	 */
	public final Weapon getWeapon(int index) {
		return unit.getEquipmentAt(index - 2);
	}

	public final boolean isEnabled(int index) {
		return !isDisabled(index);
	}

	public final String getItemText(int index) {
		// The two fixed rows show their stored text. Weapon rows are built on each call, so the "*
		// " mark always follows weapon.active.
		if (index < 2)
			return (String) getItem(index);
		Weapon weapon = getWeapon(index);
		return (weapon.active ? "* " : "  ") + weapon.name;
	}
}
