package unnamed;

public class LevelScene extends ListMenu2
{
  public LevelScene(int id)
  {
    super(id);
    list.setItemEnabled(0, false);
    attach(list);
  }

  public LevelScene(int id, ActionListener listener, int selected) {
    this(id);
    setSelected(selected);
    setListener(listener);
  }

  public Widget createScene(int index)
  {
    return super.setup(index, GameMidlet.levels[index]);
  }
}
