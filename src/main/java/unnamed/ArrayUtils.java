package unnamed;

/**
 * Searches in and grows arrays (an array may be null where it can be empty).
 */
public final class ArrayUtils
{
  /** Index of value in array[from..], -1 if absent */
  public static int indexOfInt(int value, int[] array, int from)
  {
    // A null array counts as empty.
    return array == null ? -1 : indexOfIntRange(value, array, from, array.length);
  }

  /** Index of value in array[from..to-1], -1 if absent */
  public static int indexOfIntRange(int value, int[] array, int from, int to)
  {
    // There is no null or bounds check, so to must not exceed array.length.
    for (int i = from; i < to; i++)
      if (array[i] == value) return i;
    return -1;
  }

  public static int indexOfByte(byte value, byte[] array)
  {
    if (array != null)
      for (int i = 0; i < array.length; i++)
        if (array[i] == value) return i;
    return -1;
  }

  public static boolean containsInt(int value, int[] array)
  {
    return indexOfInt(value, array, 0) > -1;
  }

  public static boolean containsNonNullInt(int value, int[] array)
  {
    return (array != null) && containsInt(value, array);
  }

  public static boolean containsByte(byte value, byte[] array)
  {
    return indexOfByte(value, array) > -1;
  }

  public static boolean containsObject(Object value, Object[] array)
  {
    // value must not be null once array is non-null. Null entries in the array are compared
    // through value.equals.
    if (array != null)
      for (int i = 0; i < array.length; i++)
        if (value.equals(array[i])) return true;
    return false;
  }

  /** A copy of array with value at its end */
  public static int[] appendInt(int value, int[] array)
  {
    int length = array == null ? 0 : array.length;
    int[] result = new int[length + 1];
    // A null or empty array gives a one-element result.
    if (length > 0) System.arraycopy(array, 0, result, 0, length);
    result[length] = value;
    return result;
  }

  /** A copy of the ascending array with value inserted in order */
  public static byte[] insertSortedByte(byte value, byte[] array)
  {
    int length = array == null ? 0 : array.length;
    int at = 0;
    while ((at < length) && (array[at] < value)) at++;
    byte[] result = new byte[length + 1];
    if (at > 0) System.arraycopy(array, 0, result, 0, at);
    result[at] = value;
    if (at < length) System.arraycopy(array, at, result, at + 1, length - at);
    return result;
  }
}
