/*
 * Loads game objects and their data blocks. Ids up to sizes[kind] are built in and read from
 * /generated resource files, while higher ids live in the record store at offsets worked out from
 * offsets, sizes and tables. init must run first and reads those tables in a fixed order; cache,
 * the ids held in storage for each kind, is not set by init. save writes a serialized object and
 * appends its id to cache, loadObject rebuilds objects through owner.createRecord, and download
 * fetches each block an object lists and stores it.
 */
package unnamed;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.util.Enumeration;

import javax.microedition.lcdui.Image;

import syrarex.armoredforces.Browseable;

public final class DataLoader {
	private static String[] resourceNames;
	private static int[] offsets;
	private static byte[] sizes;
	private static int[][] tables;
	public static int[][] cache;
	public static GameMidlet owner;

	public static final void init(GameMidlet owner, InputStream in) {
		DataLoader.owner = owner;
		// The skipped string arrays still have to be read, so that each following array starts at
		// the right place in the stream.
		resourceNames = Serializer.readStringArray(in);
		Serializer.readStringArray(in);
		offsets = Serializer.readIntArray(in);
		sizes = Serializer.readBytes(in);
		tables = Serializer.readIntMatrix(in);
		Serializer.readStringArray(in);
	}

	public static final boolean save(Browseable item) {
		boolean ok = false;
		byte kind = item.getVersion();
		byte id = item.getTag();
		// On a failed write the cache is left as it was and false is returned; on success the id
		// is appended and GameMidlet.saveAll runs.
		int offset = offsetOf(kind, item.getTag());
		if (!RecordStoreManager.writeRecord(identity(kind), offset, serialize(item))) {
			return ok;
		}
		ok = true;
		cache[kind] = ArrayUtils.appendInt(id, cache[kind]);
		GameMidlet.saveAll(null);
		return ok;
	}

	/**
	 * Stored ids start just after the built-in range; e.g. offsets[kind] 100, sizes[kind] 5 and id
	 * 7 give 100 * (7 - 5 - 1) = 100, so id 6 sits at 0.
	 */
	private static final int offsetOf(int kind, int id) {
		return offsets[kind] * ((id - sizes[kind]) - 1);
	}

	private static final int identity(int i) {
		return i;
	}

	/**
	 * Rewrites the item at its record offset and reports whether the write succeeded; unlike save,
	 * it leaves cache alone.
	 */
	public static final boolean isSaved(Browseable item) {
		byte kind = item.getVersion();
		int offset = offsetOf(kind, item.getTag());
		return RecordStoreManager.writeRecord(identity(kind), offset, serialize(item));
	}

	private static final byte[] serialize(Browseable item) {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		// Any exception while writing is swallowed, and the bytes written up to that point are
		// returned.
		try {
			item.writeTo(out);
		} catch (Exception e) {
		}
		return out.toByteArray();
	}

	private static final boolean saveBlock(Browseable item, byte[] data, int blockIdx) {
		byte kind = item.getVersion();
		int offset = absoluteOffset(kind, item.getTag(), blockIdx);
		return RecordStoreManager.writeRecord(identity(kind), offset, data);
	}

	private static final int absoluteOffset(int i, int i2, int i3) {
		return offsetOf(i, i2) + tables[i][i3];
	}

	public static final Enumeration enumerate(byte id, int[] indexes) {
		return new ArrayEnumerator(id, indexes);
	}

	/**
	 * Built-in ids read their whole .dat resource, others read the record at the object's base
	 * offset; missing data gives null.
	 */
	public static final Savable loadObject(byte kind, int id) {
		byte[] data = isBuiltIn(kind, id)
				? ResourceCache.readBytes("/generated/" + kind + "/" + id + ".dat", false, false)
				: RecordStoreManager.readRecord(identity(kind), offsetOf(kind, id));
		if (data == null)
			return null;
		return owner.fixStrings(readObject(kind, new ByteArrayInputStream(data)));
	}

	private static final Savable readObject(byte kind, InputStream in) {
		try {
			Savable source = owner.createRecord(kind);
			source.readFrom(in);
			return source;
		} catch (Exception e) {
			return null;
		}
	}

	public static final byte countOf(int i) {
		return (cache[i] == null) ? (byte) 0 : (byte) cache[i].length;
	}

	private static final boolean isBuiltIn(int kind, int id) {
		return (sizes[kind] >= id);
	}

	private static byte[] loadBytes(int bank, int itemId, int edgeId) {
		byte[] data;
		// Besides built-in ids, item 1 of bank 0 is also read from resources; the file name is the
		// id followed by the block's entry in resourceNames.
		if (isBuiltIn(bank, itemId) || (bank == 0 && itemId == 1)) {
			String path = "/generated/" + bank + "/" + itemId + resourceNames[edgeId];
			new StringBuffer().append(" .. from resource file: ").append(path).toString();
			data = ResourceCache.readBytes(path, false, false);
		} else {
			int offset = absoluteOffset(bank, itemId, edgeId);
			data = RecordStoreManager.readRecord(bank, offset);
		}
		return data;
	}

	private static boolean hasValue(int bank, int value) {
		return ArrayUtils.containsNonNullInt(value, cache[bank]);
	}

	/**
	 * Only reports whether the object's id is already in cache for its kind; nothing is written.
	 */
	public static boolean store(Savable object) {
		return hasValue(object.getVersion(), object.getTag());
	}

	public static Image getImage(Browseable object, int itemId) {
		return ImageUtil.loadImage(loadBytes(object.getVersion(), object.getTag(), itemId));
	}

	// loadObject and getImage under further names
	public static final Savable get(byte kind, int id) { return loadObject(kind, id); }
	public static Image loadImage(Browseable object, int itemId) { return getImage(object, itemId); }
	public static Image getImageAt(Browseable object, int itemId) { return getImage(object, itemId); }

	public static boolean download(String baseUrl, ActionListener listener, Browseable object) {
		byte[] data;
		int[] blockIds = object.getSizes();
		String url = baseUrl + "i&tid=" + object.getVersion() + "&oid=" + object.getTag() + "&cid=" + GameEngine.getText(0);
		// With no block list nothing is fetched and true is returned. Otherwise the first failed
		// fetch, failed save or exception returns false, and blocks stored before it stay stored.
		if (blockIds == null)
			return true;
		try {
			for (int i = 0; i < blockIds.length; i++) {
				if ((data = ResourceCache.loadWithDecoder(url + "&bid=" + resourceNames[blockIds[i]], listener, true)) == null)
					return false;
				if (!saveBlock(object, data, blockIds[i]))
					return false;
			}
		} catch (Exception e) {
			return false;
		}
		return true;
	}
}
