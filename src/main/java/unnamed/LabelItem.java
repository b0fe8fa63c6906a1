package unnamed;

public final class LabelItem extends Widget
{
  /** Drawing string */
  public String text;

  /** Drawing style */
  public int style = 20;

  /** Width of the label's column (the skin places the label) */
  public int width;

  //------------------------------------------------------------------------------------------------------------------

  /**
   * Constructs a label.
   *
   * @param skin skin index
   * @param text string to display
   */

  public LabelItem(int skin, String text)
  {
    super(-1);

    this.setSkin(skin);
    this.text = text;
    // Only layer 1 is listed, and paint draws on whatever layer it is given.
    paintLayers = new int[] {1};
  }

  public final boolean paint(int x, int y, int layer)
  {
    // This always returns false.
    drawText(this.text, x, y, this.style, getMetric(0, 4));
    return false;
  }
}
