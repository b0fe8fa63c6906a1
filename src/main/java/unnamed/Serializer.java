package unnamed;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Utilities for writing data to and reading it from streams.
 * 
 * Ints are stored as four bytes in big-endian order, strings and arrays
 * with a leading length.
 */
public final class Serializer {

	/**
	 * The four bytes of an Integer.
	 */
	private final static byte[] intBuffer = new byte[4];

	/**
	 * Writes the int-value into a byte array, using
	 * big-endian-ordering:
	 * 
	 * 0x12345678 -> buffer = 12 34 56 78
	 * 
	 * @param value
	 * @param buffer
	 * @param offset
	 * @return
	 */
	private static byte[] writeIntInto(int value, byte[] buffer, int offset) {
		// put value
		buffer[offset++] = (byte) (value >>> 24);
		// The unsigned shift and the byte cast keep just one byte. For example, 0x12345678 >>> 16
		// is 0x1234, and the cast gives 0x34.
		buffer[offset++] = (byte) (value >>> 16);
		buffer[offset++] = (byte) (value >>> 8);
		buffer[offset] = (byte) (value);
		return buffer;
	}

	/**
	 * Read a String; a length of 0 gives null.
	 * 
	 * @param stream
	 * @return
	 */
	public final static String readString(InputStream stream) {
		// A length of 0 gives null, so both null and "" read back as null.
		int length = readInt(stream);

		if (length == 0) {
			return null;
		}

		byte[] buffer = new byte[length];

		if (!readFully(stream, buffer, length)) {
			throw Serializer.newReadError("short read reading string");
		}

		// Decodes with the platform default charset, the same one writeString uses with getBytes.
		// Writer and reader must share that default.
		return new String(buffer);
	}

	/**
	 * 
	 * @param stream
	 * @return
	 */
	public final static String[] readStringArray(InputStream stream) {
		// A length of 0 gives an empty array, not null. This differs from readString and
		// readBytes. A negative length throws NegativeArraySizeException.
		int length = Serializer.readInt(stream);
		String[] stringArray = new String[length];

		for (int i = 0; i < length; i++)
			stringArray[i] = Serializer.readString(stream);

		return stringArray;
	}

	/**
	 * read multi-dimensional array
	 * 
	 * @param stream
	 * @return
	 */
	private static String[][] readStringMatrix(InputStream stream) {
		int length = Serializer.readInt(stream);
		String[][] stringArray = new String[length][];

		for (int i = 0; i < length; i++)
			stringArray[i] = Serializer.readStringArray(stream);

		return stringArray;
	}

	/**
	 * read 3-dimensional array
	 * 
	 * @param stream
	 * @return
	 */
	public final static String[][][] readStringCube(InputStream stream) {
		int length = Serializer.readInt(stream);
		String[][][] stringArray = new String[length][][];

		for (int i = 0; i < length; i++)
			stringArray[i] = Serializer.readStringMatrix(stream);

		return stringArray;
	}

	/**
	 * Fill the given array with ints read from the stream.
	 * 
	 * @param is
	 * @param ints
	 */
	public final static void readInts(InputStream is, int[] ints) {
		for (int i = 0; i < ints.length; i++)
			ints[i] = Serializer.readInt(is);
	}

	/**
	 * read single array
	 * 
	 * @param stream
	 * @return
	 */
	public final static int[] readIntArray(InputStream stream) {
		// A null array is written with length 0, so it reads back as an empty array.
		int[] intArray = new int[Serializer.readInt(stream)];

		Serializer.readInts(stream, intArray);
		return intArray;
	}

	/**
	 * read multi-dimensional array
	 * 
	 * @param stream
	 * @return
	 */
	public final static int[][] readIntMatrix(InputStream stream) {
		int[][] intArray = new int[Serializer.readInt(stream)][];

		for (int i = 0; i < intArray.length; i++) {
			intArray[i] = Serializer.readIntArray(stream);
		}

		return intArray;
	}

	/**
	 * Return the shared int-buffer array.
	 * 
	 * @return
	 */
	private final static byte[] getIntBuffer() {
		// Every int read and write uses this one static buffer, so calls must not run on several
		// threads at once.
		return Serializer.intBuffer;
	}

	public final static int readInt(InputStream is) {
		return Serializer.identity(Serializer.readRawInt(is, Serializer
				.getIntBuffer()));
	}

	private final static int identity(int x) {
		return x;
	}

	private final static boolean readFully(InputStream stream, byte[] buffer,
			int length) {
		try {
			int read = 0;
			// Stops at end of stream (-1) or on a read of 0 bytes. Either case leaves read short
			// of length.
			for (int n = 0; read < length && (n = stream.read(buffer, read, length - read)) > 0; read += n) {
			}
			if (read == length)
				return true;
			else
				return false;
		} catch (IOException e) {
			// An IOException counts as a short read, so callers report it as a read error.
			return false;
		}
	}

	/**
	 * Read four bytes into the buffer and return them as an int.
	 * 
	 * @param is
	 * @param buffer
	 * @return
	 */
	private static int readRawInt(InputStream is, byte[] buffer) {
		if (Serializer.readFully(is, buffer, 4)) {
			return Serializer.bytesToInt(buffer, 0);
		} else {
			throw Serializer.newReadError("short read reading int");
		}
	}

	/**
	 * Will throw the given String-message as a RuntimeException.
	 */
	private final static Error newReadError(String message) {
		// Throws rather than returns. The Error return type lets callers write "throw" so the
		// compiler sees the branch end.
		throw new RuntimeException(new StringBuffer("Read-error: ").append(
				message).toString());
	}

	// ============== Write =============

	/**
	 * Save one single object.
	 * 
	 * @param stream
	 * @param obj
	 * @throws IOException
	 */
	public final static void writeObject(OutputStream stream, Savable obj)
			throws IOException {
		obj.writeTo(stream);
	}

	/**
	 * 
	 * @param stream
	 * @param objs
	 * @throws IOException
	 */
	public final static void writeObjects(OutputStream stream, Savable[] objs)
			throws IOException {
		// Append object length.
		final int length = (objs == null ? 0 : objs.length);
		// Layout: the count, then for each element a boolean flag followed by the element's own
		// data when the flag is true. A null array is written as count 0.
		Serializer.writeInt(stream, length);
		if (length > 0) {
			for (int i = 0; i < objs.length; i++) {
				if (objs[i] == null) {
					Serializer.writeBoolean(stream, false);
				} else {
					Serializer.writeBoolean(stream, true);
					objs[i].writeTo(stream);
				}
			}
		}
	}

	/**
	 * Returns the array of read objects, or null if size is not positive.
	 * 
	 * @param stream
	 * @param pctor
	 * @param size
	 * @return
	 * @throws IOException
	 */
	private final static Savable[] readObjects(InputStream stream,
			Class pctor, int size) throws IOException {
		// A count of 0 gives null, so an empty array reads back as null.
		if (size <= 0)
			return null;
		Savable[] objs = new Savable[size];
		int i = 0;
		while (i < objs.length) {
			objs[i] = Serializer.readBoolean(stream) ? Serializer.readObject(stream, pctor) : null;
			i++;
		}
		return objs;
	}

	/**
	 * Create an instance of the given class and read it from the stream.
	 * 
	 * @param stream
	 * @param cls
	 * @return
	 * @throws IOException
	 */
	private static Savable readObject(InputStream stream, Class cls)
			throws IOException {
		Savable obj = null;
		try {
			// The class needs an accessible no-argument constructor. Any failure becomes a
			// RuntimeException naming the class and the exception type.
			obj = (Savable) cls.newInstance();
		} catch (Exception e) {
			throw Serializer.newReadError(new StringBuffer().append(
					"could not instantiate ").append(cls.getName()).append(
					": ").append(e.getClass().getName()).toString());
		}
		if (obj != null)
			obj.readFrom(stream);
		return obj;
	}

	/**
	 * Read an array of objects.
	 * 
	 * @param stream
	 * @param cls
	 * @return
	 * @throws IOException
	 */
	public final static Savable[] readObjectArray(InputStream stream,
			Class cls) throws IOException {
		return Serializer.readObjects(stream, cls, Serializer.readInt(stream));

	}

	/**
	 * 
	 * @param os
	 * @param i
	 * @throws IOException
	 */
	public final static void writeInt(OutputStream os, int i)
			throws IOException {
		os.write(Serializer.writeIntInto(i, Serializer.getIntBuffer(), 0), 0,
				4);
	}

	/**
	 * @param os
	 * @param ia
	 * @throws IOException
	 */
	public final static void writeIntArray(OutputStream os, int[] ia)
			throws IOException {
		int length = (ia == null ? 0 : ia.length);
		Serializer.writeInt(os, length);
		for (int i = 0; i < length; i++)
			Serializer.writeInt(os, ia[i]);
	}

	/**
	 * @param os
	 * @param ia
	 * @throws IOException
	 */
	public final static void writeIntMatrix(OutputStream os, int[][] ia)
			throws IOException {
		int length = (ia == null ? 0 : ia.length);
		Serializer.writeInt(os, length);
		for (int i = 0; i < length; i++)
			Serializer.writeIntArray(os, ia[i]);
	}

	/**
	 * @param os
	 * @param s
	 * @throws IOException
	 */
	public final static void writeString(OutputStream os, String s)
			throws IOException {
		// The length written is the byte count after encoding, not the character count.
		byte[] buffer = (s == null ? null : s.getBytes());
		int length = (buffer == null ? 0 : buffer.length);
		Serializer.writeInt(os, length);
		if (length > 0) {
			os.write(buffer);
		}
	}

	/**
	 * @param os
	 * @param sa
	 * @throws IOException
	 */
	public final static void writeStringArray(OutputStream os, String[] sa)
			throws IOException {
		int length = (sa == null ? 0 : sa.length);
		Serializer.writeInt(os, length);
		for (int i = 0; i < length; i++) {
			Serializer.writeString(os, sa[i]);
		}
	}

	/**
	 * Write array of bytes to stream.
	 *
	 * @param os
	 * @param bytes
	 */
	public final static void writeBytes(OutputStream os, byte[] bytes)
			throws IOException {
		int length = (bytes == null ? 0 : bytes.length);
		Serializer.writeInt(os, length);
		if (length > 0) {
			os.write(bytes);
		}
	}

	// =========== Read ===========

	/**
	 * Read an array of bytes; a length of 0 gives null.
	 * 
	 * @param stream
	 * @return
	 */
	public final static byte[] readBytes(InputStream stream) {
		int size = Serializer.readInt(stream);
		byte[] buffer = null;
		if (size == 0) {
			return null;
		} else {
			buffer = new byte[size];
		}
		if (!readFully(stream, buffer, buffer.length)) {
			throw Serializer.newReadError("Short read in byte-array");
		}
		return buffer;
	}

	/**
	 * Write boolean value to stream.
	 *
	 * @param os
	 * @param value
	 */
	public static void writeBoolean(OutputStream os, boolean value)
			throws IOException {
		// Writes one byte, 1 or 0.
		os.write(value ? 1 : 0);
	}

	/**
	 * Read boolean value from stream.
	 *
	 * @param stream
	 * @return
	 */
	public static boolean readBoolean(InputStream stream) {
		try {
			// Any byte other than 1 reads as false, including -1 at end of stream.
			return stream.read() == 1;
		} catch (IOException e) {
			throw Serializer.newReadError("boolean");
		}
	}

	/**
	 * Write array of boolean values to stream.
	 *
	 * Arrays may be null.
	 *
	 * @param os
	 * @param array
	 */
	public static void writeBooleans(OutputStream os, boolean[] array)
			throws IOException {
		int length = (array == null ? 0 : array.length);
		Serializer.writeInt(os, length);
		for (int i = 0; i < length; i++) {
			Serializer.writeBoolean(os, array[i]);
		}
	}

	/**
	 * Read an array of booleans; a length of 0 gives null.
	 * 
	 * @param is
	 * @return
	 */
	public static boolean[] readBooleans(InputStream is) {
		int length;
		// A length of 0 gives null.
		if ((length = Serializer.readInt(is)) == 0) {
			return null;
		}
		boolean[] array = new boolean[length];
		for (int i = 0; i < array.length; i++) {
			array[i] = Serializer.readBoolean(is);
		}
		return array;
	}

	/**
	 * Reads an int from a byte-array at the specified offset.
	 * 
	 * @param data
	 * @param offset
	 * @return
	 */
	private static int bytesToInt(byte[] data, int offset) {
		int value;
		// "& 0xff" drops sign extension. For example, byte 0x9A is -102 as a Java byte, and
		// masking gives 154 before the shift.
		value = (data[offset++] & 0xff) << 24;
		value |= (data[offset++] & 0xff) << 16;
		value |= (data[offset++] & 0xff) << 8;
		value |= (data[offset] & 0xff);
		return value;
	}

}// Serializer
