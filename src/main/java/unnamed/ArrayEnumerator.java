/*
 * Enumerates objects of one kind by id, taking ids from the given array or, if that is null, from
 * DataLoader's cache row, and loads each through DataLoader.loadObject on nextElement.
 */
package unnamed;

import java.util.Enumeration;

public final class ArrayEnumerator implements Enumeration {
	private final byte kind;
	private final int[] values;
	private int index = -1;

	public ArrayEnumerator(byte kind, int[] values) {
		this.kind = kind;
		this.values = (values == null) ? DataLoader.cache[kind] : values;
	}

	public final boolean hasMoreElements() {
		if (values == null)
			return false;
		if (values.length - 1 > index)
			return true;
		return false;
	}

	public final Object nextElement() {
		return DataLoader.loadObject(kind, values[++index]);
	}
}
