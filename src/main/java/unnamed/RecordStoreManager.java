/*
 * Wraps the MIDP record store API in two ways. Numbered stores "a0", "a1" and so on sit in an
 * array, are opened lazily by ensureOpen and are closed after each read or write. Named
 * single-record stores are written with saveRecord and read with loadRecord. Callers use 0-based
 * record ids, which map to RMS ids starting at 1.
 */
package unnamed;

import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreNotOpenException;

public final class RecordStoreManager {

	private static RecordStore[] stores;
	private static String[] storeNames;

	/**
	 * A negative count closes and forgets every store; otherwise fresh tables are built for stores
	 * "a0" to "a{count-1}". With reset, each store is deleted first, and a failed delete is
	 * ignored.
	 */
	public static void openStores(int count, boolean reset) {
		try {
			if (count < 0) {
				if (stores != null) {
					for (int i = 0; i < stores.length; i++) {
						closeStore(i, false);
					}
				}
				stores = null;
				storeNames = null;
				return;
			}
			stores = new RecordStore[count];
			storeNames = new String[count];
			for (int i = 0; i < count; i++) {
				storeNames[i] = new StringBuffer().append("a").append(i).toString();
				if (reset) {
					try {
						RecordStore.deleteRecordStore(storeNames[i]);
					} catch (Exception _ex) {
					}
				}
				ensureOpen(i);
			}
		} catch (Exception e) {
			GameEngine.handleError(-1, e);
		}
	}

	private static boolean ensureOpen(int storeID) {
		if (stores[storeID] == null) {
			stores[storeID] = openStore(storeNames[storeID], true);
		}
		return stores[storeID] != null;
	}

	/**
	 * Failures while closing are ignored; with eraseStore, the result reports whether the store is
	 * gone.
	 */
	private static boolean closeStore(int storeID, boolean eraseStore) {
		if (stores[storeID] != null) {
			try {
				stores[storeID].closeRecordStore();
				stores[storeID] = null;
			} catch (Exception _ex) {
			}
		}
		if (eraseStore) {
			return deleteStore(storeID);
		} else {
			return true;
		}
	}

	private static boolean deleteStore(int storeID) {
		if (closeStore(storeID, false)) {
			try {
				RecordStore.deleteRecordStore(storeNames[storeID]);
			} catch (Exception _ex) {}
		}
		return !hasStore(storeNames[storeID]);
	}

	/**
	 * Returns -1 when the store cannot be opened.
	 */
	private static int getRecordCount(int storeID) {
		try {
			if (!ensureOpen(storeID))
				return -1;
			return stores[storeID].getNumRecords();
		} catch (RecordStoreNotOpenException e) {
			return -1;
		}
	}

	/**
	 * An existing id is overwritten in place. Beyond the end, empty records are added first. For
	 * example, with 2 records and recordID 4, RMS ids 3 and 4 are added empty and the data lands
	 * at RMS id 5. The result is false if any add fails or the store will not close.
	 */
	public static final boolean writeRecord(int storeID, int recordID,
			byte[] record) {
		int len = record == null ? 0 : record.length;
		if (!ensureOpen(storeID))
			return false;
		int count = getRecordCount(storeID);
		boolean ok = true;
		RecordStore s = stores[storeID];
		if (recordID < count) {
			try {
				s.setRecord(recordID + 1, record, 0, len);
			} catch (Exception e) {
				ok = false;
			}
		} else {
			// pad with empty records up to the requested id
			while (++count <= recordID && ok) {
				try {
					s.addRecord(null, 0, 0);
				} catch (Exception e) {
					ok = false;
				}
			}
			if (ok) {
				try {
					s.addRecord(record, 0, len);
				} catch (Exception e) {
					ok = false;
				}
			}
		}
		return closeStore(storeID, false) && ok;
	}

	/**
	 * The whole store is deleted and recreated, so it holds exactly one record, at RMS id 1, which
	 * is where loadRecord reads it.
	 */
	public static final boolean saveRecord(String name, byte[] record) {
		try {
			RecordStore.deleteRecordStore(name);
		} catch (Exception _ex) {
		}
		RecordStore s = null;
		try {
			s = openStore(name, true);
			s.addRecord(record, 0, record != null ? record.length : 0);
			s.closeRecordStore();
		} catch (Exception e) {
			closeQuietly(s);
			return false;
		}
		return true;
	}

	/**
	 * Opens without create, so a missing store, like any other failure, yields null.
	 */
	public static final byte[] loadRecord(String name) {
		RecordStore s = null;
		try {
			s = RecordStore.openRecordStore(name, false);
			byte[] data = s.getRecord(1);
			s.closeRecordStore();
			return data;
		} catch (Exception e) {
			closeQuietly(s);
			return null;
		}
	}

	private static void closeQuietly(RecordStore s) {
		try {
			// A null store throws here, and the exception is swallowed like any close failure.
			s.closeRecordStore();
		} catch (Exception e) {
		}
	}

	public static final byte[] readRecord(int storeID, int recordID) {
		byte[] data = null;
		if (ensureOpen(storeID)) {
			try {
				// Returns null on a read error; after a successful read the store is closed.
				data = stores[storeID].getRecord(recordID + 1);
			} catch (Exception e) {
				return null;
			}
			closeStore(storeID, false);
		}
		return data;
	}

	public static final boolean storeExists(String name) {
		return hasStore(name);
	}

	private static final RecordStore openStore(String name, boolean create) {
		// When the store did not exist beforehand, the newly created handle is closed and the
		// store is reopened without create.
		boolean existed = hasStore(name);
		try {
			RecordStore store = RecordStore.openRecordStore(name, create);
			if (!existed) {
				store.closeRecordStore();
				store = RecordStore.openRecordStore(name, false);
			}
			return store;
		} catch (Exception e) {
			return null;
		}
	}

	private static boolean hasStore(String name) {
		// Delegates to ArrayUtils.containsObject over the names that listRecordStores returns.
		return ArrayUtils.containsObject(name, RecordStore
				.listRecordStores());
	}
}
