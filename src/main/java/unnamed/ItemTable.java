/*
 * Keeps a ranking table of at most ten entries and converts it to and from the text kept in
 * GameEngine.texts. parse fills items from that text, serialize writes the same form back, and
 * save stores it under index 1 + type. addItem keeps the entries sorted by descending order.
 */
package unnamed;

/**
 * A ranking table of up to ten entries, best first. Its text lives in GameEngine.texts[1 + type]:
 * entries "label,count,level,order" joined by ';'.
 */
public final class ItemTable {
  public byte type;
  public ListItem[] items = new ListItem[0];

  /**
   * Sets type even when parsing fails, but replaces items only on success. Null or empty text
   * gives an empty table, a trailing ';' just ends the loop, and entries after the tenth are
   * ignored. Example: "Ann,3,2,500;Bob,1,4,300" gives two items.
   */
  public final boolean parse(byte type, String text) {
    this.type = type;
    ListItem[] list = new ListItem[10];
    int n = 0;
    int start = 0;
    try {
      while (text != null && start < text.length() && n < list.length) {
        int end = text.indexOf(';', start);
        if (end < 0) {
          end = text.length();
        }
        ListItem item = new ListItem(type);
        int a = text.indexOf(',', start);
        int b = text.indexOf(',', a + 1);
        int c = text.indexOf(',', b + 1);
        // c > end rejects an entry with fewer than three commas of its own, such as an empty
        // segment between two ';'.
        if (a < 0 || b < 0 || c < 0 || c > end) {
          return false;
        }
        item.label = text.substring(start, a);
        item.count = Integer.parseInt(text.substring(a + 1, b));
        item.level = Byte.parseByte(text.substring(b + 1, c));
        item.order = Integer.parseInt(text.substring(c + 1, end));
        list[n++] = item;
        start = end + 1;
      }
    } catch (NumberFormatException e) {
      return false;
    }
    items = new ListItem[n];
    System.arraycopy(list, 0, items, 0, n);
    return true;
  }

  public final String serialize() {
    StringBuffer text = new StringBuffer();
    for (int i = 0; i < items.length; i++) {
      if (i > 0) {
        text.append(';');
      }
      text.append(items[i].label).append(',').append(items[i].count).append(',').append(items[i].level).append(',').append(items[i].order);
    }
    return text.toString();
  }

  public final void save() {
    GameEngine.texts[1 + type] = serialize();
    GameMidlet.saveAll(null);
  }

  /**
   * Puts the entry in its place.
   *
   * @return its index, -1 when it is not among the best ten
   */
  public final int addItem(ListItem item) {
    int index = 0;
    // Because of >=, a new entry goes after existing ones with the same order: orders 500 and 300
    // plus a new 300 give index 2.
    while (index < items.length && items[index].order >= item.order) {
      index++;
    }
    if (index >= 10) {
      return -1;
    }
    // A full table stays at ten entries, and the copy on the next line then leaves out its last
    // old entry.
    ListItem[] list = new ListItem[Math.min(items.length + 1, 10)];
    System.arraycopy(items, 0, list, 0, index);
    System.arraycopy(items, index, list, index + 1, list.length - index - 1);
    list[index] = item;
    items = list;
    return index;
  }

  public final ListItem getItem(int index) {
    return items[index];
  }
}
