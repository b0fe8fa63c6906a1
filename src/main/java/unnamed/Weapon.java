package unnamed;

import javax.microedition.lcdui.Image;

import syrarex.armoredforces.Browseable;

public class Weapon extends SaveRecord implements Browseable {

	public static String[] labels;

	static {
		Weapon.labels = new String[50];
	}

	// --- Public Methods ---

	/**
	 * Icon indices for the list and the detail view.
	 * 
	 * @return
	 */
	public final int[] getSizes() {
		return new int[] { 0, 1 };
	}

	public String toString() {
		return name;
	}

	/**
	 * Fire the weapon and start reloading.
	 * 
	 * A roll of -1 picks a random spread within the hit ratio.
	 * 
	 * @return the damage plus the roll
	 */
	public final int fire(int roll) {
		// The random spread is used only by weapons that do damage, and a given roll is added as
		// it is. For example, damage 10 with roll 2 gives 12.
		if (damage > 0 && roll == -1) {
			roll = GameEngine.randomRange(-hitRatio, hitRatio);
		}
		unfired = false;
		// The full reload time is set on firing, and isReloading stays true until tickReload has
		// counted it to 0. For example, reloadTime 2 needs two ticks.
		reloadCounter = reloadTime;
		return damage + roll;
	}

	/**
	 * Get mini-icon.
	 * 
	 * @return
	 */
	public final Image getIcon() {
		return DataLoader.getImageAt(this, 0);
	}

	/**
	 * Reduce the reload counter by 1, not below 0.
	 */
	public final void tickReload() {
		reloadCounter = (byte) Math.max(0, reloadCounter - 1);
	}

	/**
	 * True if the weapon is neither disabled nor reloading.
	 * 
	 * @return
	 */
	private final boolean canFire() {
		if (isDisabled()) {
			return false;
		} else if (isReloading()) {
			return false;
		} else {
			return true;
		}
	}

	/**
	 * True if the weapon is neither disabled nor reloading.
	 * 
	 * @return
	 */
	private final boolean canUse() {
		if (isDisabled()) {
			return false;
		} else if (isReloading()) {
			return false;
		} else {
			return true;
		}
	}

	/**
	 * Is the given distance of target within range?
	 * 
	 * @param distance
	 * @param targetSelected
	 * @return
	 */
	public final boolean isInRange(int distance, boolean targetSelected) {
		// With a target selected, only weapons of type 1 can be in range.
		if (targetSelected && this.weaponType != 1) {
			return false;
		}
		// Both ends are in range. For example, minRange 2 and maxRange 4 accept distances 2, 3 and
		// 4.
		if (distance >= minRange && distance <= maxRange) {
			return true;
		} else {
			return false;
		}
	}

	/**
	 * Is the weapon reloading?
	 * 
	 * @return
	 */
	public final boolean isReloading() {
		if (reloadCounter > 0) {
			return true;
		} else {
			return false;
		}
	}

	/**
	 * Is this weapon disabled?
	 * 
	 * @return
	 */
	public final boolean isDisabled() {
		return disabled;
	}

	/**
	 * Get large icon.
	 * 
	 * @return
	 */
	public final Image getLargeIcon() {
		return DataLoader.getImageAt(this, 1);
	}

	/**
	 * See Browseable
	 */
	public final String getTitle(int infoType) {
		switch (infoType) {
		case 0:
			return label;
		case 1:
			return name;
		case 2:
			return description;
		case 3:
			return Integer.toString(cost);
		case 4: // detail
			// "\\t" is the two characters backslash and t. Every type but 0 is shown as ARTILLERY.
			return new StringBuffer()
					.append("DAMAGE").append("\\t ").append(damage)
					.append("\n")
					.append("HIT RATIO").append("\\t ").append(hitRatio)
					.append("\n")
					.append("Range").append("\\t ").append(minRange).append("-")
					.append(maxRange)
					.append("\n")
					.append("RELOAD").append("\\t ").append(reloadTime)
					.append("\n")
					.append("Weapon type").append("\\t ")
					.append(weaponType == 0 ? "DEFAULT" : "ARTILLERY").toString();
		case 5:
			// This is the same as 4 without the weapon type line.
			return new StringBuffer()
					.append("DAMAGE").append("\\t ").append(damage)
					.append("\n")
					.append("HIT RATIO").append("\\t ").append(hitRatio)
					.append("\n")
					.append("Range").append("\\t ").append(minRange).append("-")
					.append(maxRange)
					.append("\n")
					.append("RELOAD").append("\\t ").append(reloadTime).toString();
		}
		return null;
	}

	/**
	 * Can perform something?
	 * 
	 * @param command
	 * @return
	 */
	public final boolean canPerform(int command) {
		switch (command) {
		case 0:
			return true;
		case 1:
			return canUse();
		case 2:
			// unfired is true until the first fire.
			return unfired;
		case 3:
			return canFire();
		case 4:
			if (canFire() || canUse()) {
				return true;
			}
			break;
		}
		return false;
	}

}
