/*
 * A list widget with a text header: setup takes a table whose first row gives the title and header
 * text and whose remaining rows become the items, and records an integer state that subclasses
 * switch on.
 */
package unnamed;

public class MenuList extends ItemList {

    public final TextView headerItem;
    public int menuState;

    public MenuList(int id) {
        super(id);
        menuState = -1;
        super.navigationMode = 1;
        headerItem = new TextView(-1);
        headerItem.setFlag(2, false);
        addChild(headerItem);
    }

    public final Widget setup(int i, String[][] items) {
        menuState = i;
        title = items[0][0];
        setTitle(items[0][1]);
        // Needs at least one row; a table holding only the header row yields an empty list.
        String[][] displayItems = new String[items.length - 1][2];
        System.arraycopy(items, 1, displayItems, 0, displayItems.length);
        setItems(displayItems);
        return this;
    }

    public void setTitle(String text) {
        headerItem.setText(text);
        refresh();
    }

    public final String getItemText(int idx) {
        return ((String[]) getItem(idx))[0];
    }
}
