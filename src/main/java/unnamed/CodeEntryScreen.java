package unnamed;

/**
 * Two states: typing the code, then a preview awaiting confirmation. Confirming fires 14200 with
 * the text; an invalid code fires 14201.
 */
public final class CodeEntryScreen extends Widget
{
  /** State in which the code is typed in */
  private static final int STATE_ENTER_CODE = 0;

  /** State in which the typed code waits for confirmation */
  private static final int STATE_PREVIEW = 1;

  /** Text input field */
  public final TextInput codeField;

  /** Enter code label */
  public final LabelItem backLabel;

  /** Help message */
  public final LabelItem hintLabel;

  /** Enter code button */
  public final Button actionButton;

  /** Frame colours of the action button by state */
  public int[] buttonColors;

  /** Frame colour (filled at offset, size) */
  public int frameColor;

  /** Frame offset */
  public int[] offset;

  /** Frame dimensions */
  public int[] size;

  /** Screen state */
  private int state;

  //------------------------------------------------------------------------------------------------------------------

  /**
   * Constructs a code entry screen.
   *
   * @param id unique ID
   * @param listener action listener
   * @param skin skin index
   * @param code current code to copy
   */

  public CodeEntryScreen(int id, ActionListener listener, int skin, String code)
  {
    super(id, listener, skin);

    this.state = STATE_ENTER_CODE;

    this.codeField = new TextInput(id, listener, -1, code);
    // The button reports to this screen, not to the outer listener.
    this.actionButton = new Button(-1, this, -1);
    this.backLabel = new LabelItem(-1, null);
    this.hintLabel = new LabelItem(-1, null);

    addChild(this.codeField);
    addChild(this.actionButton);
    addChild(this.backLabel);
    addChild(this.hintLabel);

    paintLayers = new int[] {1, 2, 3, 5};
  }

  public final boolean paint(int x, int y, int layer)
  {
    super.paint(x, y, layer);
    // The frame is filled on layer 2 only. Offset and size must be assigned before the first
    // paint.
    if (layer == 2) Widget.fillRect(1, this.frameColor, x + this.offset[0], y + this.offset[1], this.size[0], this.size[1]);
    // buttonColors needs three entries: 0 for an invalid code, 1 for a valid one, 2 for preview.
    this.actionButton.setAttr(2, 0, this.buttonColors[(this.state == STATE_ENTER_CODE) ? (this.codeField.isValid() ? 1 : 0) :  2]);
    return super.paint(x, y, layer);
  }

  /**
   * Sets active screen state.
   *
   * @param state new state
   */

  private void setState(int state)
  {
    this.state = state;
    invalidate();
  }

  public final boolean keyPressed(int key, int keyAction)
  {
    switch(this.state)
    {
      case STATE_ENTER_CODE:
        // The text field gets each key first, and only keys it leaves unused reach the actions
        // below.
        if(this.codeField.keyPressed(key, keyAction))
        {
          invalidate();
          return true;
        }
        else switch(keyAction)
        {
          case 0:
            if(this.state == STATE_ENTER_CODE) return true;
            setState(STATE_ENTER_CODE);
            return true;

          case 2:
            // An invalid code keeps the entry state and only fires 14201.
            if(this.codeField.isValid()) setState(STATE_PREVIEW);
            else fireEvent(14201, null);
            return true;

          default: return super.keyPressed(key, keyAction);
        }

      case STATE_PREVIEW:
        // Every key is consumed in preview, and only actions 0 and 5 have an effect.
        switch(keyAction)
        {
          case 0:
            setState(STATE_ENTER_CODE);
            break;

          case 5:
            fireEvent(14200, this.codeField.getText());
            break;
        }
        return true;
    }

    return super.keyPressed(key, keyAction);
  }
}
