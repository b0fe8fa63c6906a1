package unnamed;

import javax.microedition.lcdui.Image;

import syrarex.armoredforces.Browseable;

/**
 * The mission record (DataLoader kind 1). Its fields are those of SaveData;
 * the pairs of fields hold the values of player 1 and player 2.
 */
public final class BrowseableItems extends SaveData implements Browseable {
	/**
	 * The mission's place in the campaign that plays it (0 first), set by
	 * GameMidlet.getMission; not stored.
	 */
	public byte index;

	/**
	 * The unit types the player may buy in the arsenal.
	 */
	public final int[] getPrimaryValues(Player player) {
		// Player index 0 gets listC; every other index gets listD.
		return player.index == 0 ? listC : listD;
	}

	/**
	 * The weapon types the player may buy in the arsenal.
	 */
	public final int[] getSecondaryValues(Player player) {
		// Player index 0 gets listE; every other index gets listF.
		return player.index == 0 ? listE : listF;
	}

	/**
	 * Rows 0 and 1 both give the name and row 2 the description. Any other row gives null.
	 */
	public final String getTitle(int row) {
		switch (row) {
		case 0:
		case 1:
			return name;
		case 2:
			return description;
		}
		return null;
	}

	/**
	 * The minimap of the mission's map.
	 */
	public final Image getIcon() {
		return GameMidlet.getMap(mapId).getIcon();
	}

	public final int[] getSizes() {
		return null;
	}
}
