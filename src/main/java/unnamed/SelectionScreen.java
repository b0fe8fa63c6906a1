package unnamed;

/**
 * The Settings list (main menu > Settings, menu 5): item i switches GameEngine.flags[i]; the description of the
 * highlighted item is shown below the list. Back (event 100 of id 37) returns to the main menu, which saves.
 */
public final class SelectionScreen extends ItemList
{
  private final TextView description;

  public SelectionScreen(ActionListener listener)
  {
    super(37, listener, 36);
    String[][] menu = GameMidlet.menus[5];
    title = menu[0][0];
    description = new TextView(-1);
    description.setSkin(37);
    addChild(description);
    addChild(new SoftKeyBar(3, "Selection", "Back"));
    setListener(this);
    // Row 0 of menu 5 holds the title, and the items are the rows after it. For example, 6 rows
    // give 5 items.
    String[][] items = new String[menu.length - 1][];
    System.arraycopy(menu, 1, items, 0, items.length);
    setItems(items);
  }

  public final String getItemText(int index)
  {
    String[] item = (String[]) getItem(index);
    // Items past the last flag have no on/off state, so only their name is shown.
    if (index >= GameEngine.flags.length) return item[0];
    return new StringBuffer(item[0]).append(GameEngine.flags[index] ? ": on" : ": off").toString();
  }

  public final boolean handleEvent(Widget source, int id, Object data)
  {
    if (source == this)
    {
      switch (id)
      {
        case 200:
          // Field 1 of the row of the highlighted item is its description.
          description.setText(((String[]) data)[1]);
          return true;

        case 201:
          int index = indexOf(data);
          setSelected(-1);
          // Any item past the flags acts as Back: event 100 goes to the listener of this list.
          if (index < GameEngine.flags.length)
            GameMidlet.setSoundEnabled(index, !GameEngine.flags[index]);
          else
            fireEvent(100, null);
          return true;
      }
    }
    return super.handleEvent(source, id, data);
  }
}
