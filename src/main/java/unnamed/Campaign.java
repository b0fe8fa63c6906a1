/*
 * Exposes a campaign record to the browsing code. Its payload bytes are item ids of kind 1,
 * enumerated through DataLoader, and its icon is data block 0, one of the two blocks that getSizes
 * lists.
 */
package unnamed;

import java.util.Enumeration;

import javax.microedition.lcdui.Image;

import syrarex.armoredforces.Browseable;

public final class Campaign extends CampaignRecord implements Browseable {
	public final Enumeration getItemEnumeration() {
		int[] idList = new int[payload.length];
		for (int i = 0; i < payload.length; i++)
			idList[i] = payload[i];
		return DataLoader.enumerate((byte) 1, idList);
	}

	public final int[] getSizes() {
		return new int[] { 0, 3 };
	}

	public final Image getIcon() {
		return DataLoader.getImage(this, 0);
	}

	/**
	 * Returns the byte just after the first match of index in payload; e.g. payload {4, 9, ...}
	 * and index 4 give 9.
	 */
	public final byte getValueAt(byte index) {
		return payload[ArrayUtils.indexOfByte(index, payload) + 1];
	}

	public final boolean isLast(BrowseableItems entry) {
		return (entry.id == payload[payload.length - 1]) ? true : false;
	}

	public final ListItem createEntry() {
		ListItem entry = new ListItem();
		entry.kind = 0;
		entry.count = kind;
		return entry;
	}

	public final String getTitle(int row) {
		switch (row) {
		case 0:
		case 1:
			return title;
		case 2:
			return author;
		}
		return null;
	}

	public final int indexOf(BrowseableItems entry) {
		return ArrayUtils.indexOfByte(entry.id, payload);
	}
}
