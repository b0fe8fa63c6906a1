/*
 * A menu list with skin 27 and header flag 0 cleared by default; its scenes are built from
 * GameMidlet.menus by index.
 */
package unnamed;

public class LevelScene extends MenuList
{
  public LevelScene(int id)
  {
    super(id);
    headerItem.setFlag(0, false);
    setSkin(27);
  }

  public LevelScene(int id, ActionListener listener, int style) {
    this(id);
    setSkin(style);
    setListener(listener);
  }

  public Widget createScene(int index)
  {
    return super.setup(index, GameMidlet.menus[index]);
  }
}
