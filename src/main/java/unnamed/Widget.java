package unnamed;

import java.io.InputStream;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Base class of every screen and screen part: a tree of widgets with a skin (style rows by type), listeners, key
 * dispatch and layer-by-layer painting, plus the static drawing helpers on {@link #graphics}.
 */
public class Widget implements ActionListener
{
  /** Number of style row types (0 bounds and colours, 1 title, 2 frame, 6 text, 7 list items, 8 item states ...) */
  private static final int TYPES = 11;

  /** Order in which the layers are painted: 1 background, 2 frame, 3 title, 0 content, 4, 5 overlay */
  private static final int[] LAYERS = { 1, 2, 3, 0, 4, 5 };

  /** Graphics of the current paint pass */
  public static Graphics graphics;

  /** The same Graphics as {@link #graphics}, set at the start of each paint pass */
  public static Graphics widgetGraphics;
  public static Graphics screen;

  /** Arrow images: up, right, down, left */
  public static Image[] arrowIcons;

  /** Listener of the events of widgets that have no listener of their own */
  public static ActionListener actionListener;

  /** Panel shown over the current scene; it gets the keys first */
  public static Widget popup;

  /** The panel that this modal panel covers while it waits; shown again when this one is closed */
  private Widget covered;

  /** Number of values per style row in the skin file, by type */
  private static final int[] loadedSizes = new int[TYPES];

  /** Length of the style rows, by type (the values after the loaded ones are computed by the layout) */
  private static final int[] rowSizes = new int[TYPES];

  /** Style rows of the skins, [type][skin][index], from /skins.dat */
  private static int[][][] skins;

  /** Set by invalidate: the scene is laid out again before it is painted */
  private static boolean layoutPending;

  /** Lock of the modal panels */
  private static final Object popupLock = new Object();

  public int id;
  public String title;
  public String label;
  public Widget parent;
  public Widget focused;
  public Widget owner;
  public int skin = -1;

  /** Style rows of this widget, by type (null when the skin has none) */
  public int[][] slots = new int[TYPES][];

  /** Content position: [0] in steps (x, y), [1] in pixels (x, y); scrolling towards the end makes it negative */
  public int[][] cells = new int[2][2];

  /** Bit n is option n: 0 shown, 2 draws its background and frame, 3 popup ... */
  public int flags = 5;

  /** The layers at which this widget paints */
  public int[] paintLayers = LAYERS;

  public int[] keyCodes;

  private final Vector children = new Vector(0, 2);
  private final Vector listeners = new Vector(0, 1);

  /** rules[r] lists the key actions that raise event 103 with the rule number r */
  private int[][] rules;

  public Widget(int id)
  {
    this.id = id;
  }

  public final void setId(int id)
  {
    this.id = id;
  }

  public Widget(int id, ActionListener listener, int skin)
  {
    this(id);
    setListener(listener);
    setSkin(skin);
  }

  // ---------------------------------------------------------------------------------------------------- skins

  /**
   * Sets the row length of a style type.
   *
   * @param type style type
   * @param loaded number of values of each row in the skin file
   * @param size length of the row in memory
   */
  public static void setItemSize(int type, int loaded, int size)
  {
    loadedSizes[type] = loaded;
    rowSizes[type] = size;
  }

  private static void loadSkins()
  {
    skins = new int[TYPES][][];
    try
    {
      InputStream in = ResourceCache.openStream("/skins.dat", true, false);
      for (int type = 0; type < TYPES; type++)
        skins[type] = Serializer.readIntMatrix(in);
    }
    catch (Exception e)
    {
      // The types read before a failure stay loaded, and the rest stay null and are skipped by
      // setSkin.
      e.printStackTrace();
    }
  }

  /**
   * Gives this widget the style rows of a skin (-1: none).
   */
  public void setSkin(int skin)
  {
    this.skin = skin;
    if (skin < 0) return;
    // The skins are loaded once, on the first setSkin with a skin.
    if (skins == null) loadSkins();
    for (int type = 0; type < TYPES; type++)
    {
      int[][] rows = skins[type];
      // A type the skin has no row for keeps the widget's previous row.
      if ((rows == null) || (skin >= rows.length) || (rows[skin] == null) || (rows[skin].length == 0)) continue;
      // The row is at least rowSizes long so the layout values fit. Only loadedSizes values come
      // from the file. For example, loaded 6 and size 10 give values 0..5 from the file and 6..9
      // at 0 until updateLayout.
      int[] row = new int[Math.max(rowSizes[type], rows[skin].length)];
      System.arraycopy(rows[skin], 0, row, 0, Math.min(loadedSizes[type], rows[skin].length));
      slots[type] = row;
    }
    // type 4: options the skin switches on, and off
    flags = (flags | getAttr(4, 0)) & ~getAttr(4, 1);
    updateLayout();
  }

  public final int getAttr(int type, int index)
  {
    int[] row = slots[type];
    return (row == null) || (index >= row.length) ? 0 : row[index];
  }

  public final int getStyleValue(int type, int index) { return getAttr(type, index); }

  public final int getMetric(int type, int index) { return getAttr(type, index); }

  public final int getBound(int type, int index) { return getAttr(type, index); }

  public final void setAttr(int type, int index, int value)
  {
    // A missing row is created on write, long enough for the index.
    if (slots[type] == null) slots[type] = new int[Math.max(rowSizes[type], index + 1)];
    slots[type][index] = value;
  }

  /** Whether this widget has a style row of the type, i.e. whether its layout of that type must be computed */
  public final boolean isDirty(int type)
  {
    return slots[type] != null;
  }

  public final boolean hasFlag(int flag)
  {
    return (flags & (1 << flag)) != 0;
  }

  public final void setFlag(int flag, boolean on)
  {
    flags = on ? flags | (1 << flag) : flags & ~(1 << flag);
  }

  /** The options from the given one on, as bits (bit 0 is option {@code first}) */
  public final int getFlags(int first)
  {
    // For example, flags 13 with first 2 gives 3.
    return flags >> first;
  }

  // ---------------------------------------------------------------------------------------------------- tree

  public void addChild(Widget child)
  {
    child.parent = this;
    children.addElement(child);
    invalidate();
  }

  public void removeChild(Widget child)
  {
    // parent is cleared only when the child was in the list, and a child that is the popup is
    // closed.
    if (children.removeElement(child)) child.parent = null;
    if (child == popup) closePopup();
    if (focused == child) focused = null;
    invalidate();
  }

  /** Computes the values of the style rows that follow from the bounds (the inner frame, type 2, values 6..9) */
  public void updateLayout()
  {
    // The row must reach index 9 to hold the computed values 6..9.
    if (isDirty(2) && (slots[2].length >= 10))
    {
      setAttr(2, 6, getAttr(2, 5));
      setAttr(2, 7, getAttr(2, 2));
      // The inner width is the width less both side margins. For example, width 100 with margins 4
      // and 4 gives 92.
      setAttr(2, 8, getAttr(0, 0) - getAttr(2, 5) - getAttr(2, 3));
      setAttr(2, 9, getAttr(0, 1) - getAttr(2, 2) - getAttr(2, 4));
    }
  }

  public void layout()
  {
    updateLayout();
  }

  /** Lays out this widget and its children */
  public void refresh()
  {
    updateLayout();
    for (int i = 0; i < children.size(); i++)
      ((Widget) children.elementAt(i)).refresh();
  }

  /** Has the scene laid out again before it is painted next */
  public void invalidate()
  {
    layoutPending = true;
  }


  public void update()
  {
    refresh();
  }

  /**
   * A tick of the timer started by GameEngine.startTimer.
   *
   * @return whether the timer goes on
   */
  public boolean update(int tick)
  {
    return onUpdate(tick);
  }

  public boolean onUpdate(int tick)
  {
    return false;
  }

  /** Clears the content of this widget */
  public void reset()
  {
    cells = new int[2][2];
  }

  /** Releases this widget when it leaves the screen */
  public void dispose()
  {
    // A popup being released is closed first.
    if (popup == this) closePopup();
  }

  /** Reports that this widget is closed (event 100) */
  public void close(boolean dispose)
  {
    fireEvent(100, null);
    if (dispose) dispose();
  }

  // ---------------------------------------------------------------------------------------------------- events

  /** Adds a listener; the listeners get the events in the order they were added, until one handles it */
  public void setListener(ActionListener listener)
  {
    // A null listener or one already added is ignored.
    if ((listener != null) && !listeners.contains(listener)) listeners.addElement(listener);
  }

  /**
   * Sends an event of this widget to its listeners (to {@link #actionListener} when it has none). Event 100 (back)
   * or 201 (chosen) of the popup closes it.
   *
   * @return whether a listener handled it
   */
  public boolean fireEvent(int event, Object data)
  {
    // The popup is closed before the listeners see the event, so a waiting getSelectedValue is
    // released even when no listener handles it.
    if ((this == popup) && ((event == 100) || (event == 201))) closePopup();
    // actionListener is used only by widgets without listeners of their own.
    if (listeners.size() == 0) return (actionListener != null) && actionListener.handleCommand(this, event, data);
    for (int i = 0; i < listeners.size(); i++)
      if (((ActionListener) listeners.elementAt(i)).handleCommand(this, event, data)) return true;
    return false;
  }

  public boolean handleCommand(Widget source, int id, Object data)
  {
    return handleEvent(source, id, data);
  }

  /** Called by handleCommand; handleEvent, handleMessage and onCommand are one listener call, each passing it on to the next */
  public boolean handleEvent(Widget source, int id, Object data)
  {
    return handleMessage(source, id, data);
  }

  public boolean handleMessage(Widget source, int id, Object data)
  {
    return onCommand(source, id, data);
  }

  public boolean onCommand(Widget source, int id, Object data)
  {
    return false;
  }

  /** Key action a of any of the actions raises event 103 with the rule number on this widget */
  public final void setRule(int rule, int[] actions)
  {
    // The table grows to hold the rule number, and the rules in between stay null.
    if (rules == null) rules = new int[rule + 1][];
    if (rule >= rules.length)
    {
      int[][] grown = new int[rule + 1][];
      System.arraycopy(rules, 0, grown, 0, rules.length);
      rules = grown;
    }
    rules[rule] = actions;
  }

  /**
   * Dispatches a key: the popup gets it first (when this is the scene), then the focused child, then keyPressed.
   *
   * @param keyCode key code of the device
   * @param action game action from /keymap.dat (0 up, 1 right, 2 down, 3 left, 5 fire, 8 back)
   */
  public boolean handleKey(int keyCode, int action)
  {
    // Only the scene (parent null) hands keys to the popup. The key counts as handled whatever the
    // popup does with it.
    if ((popup != null) && (popup != this) && (parent == null))
    {
      popup.handleKey(keyCode, action);
      return true;
    }
    if ((focused != null) && (focused != this) && focused.handleKey(keyCode, action)) return true;
    return keyPressed(keyCode, action);
  }

  /** Gives the key to the popup when this is the scene under it; false when there is none */
  public final boolean handlePopupKey(int keyCode, int action)
  {
    if ((popup == null) || (popup == this) || (parent != null)) return false;
    popup.handleKey(keyCode, action);
    return true;
  }

  public boolean keyPressed(int keyCode, int action)
  {
    return onCommand(keyCode, action);
  }

  /** Handles a key for this widget (called by keyPressed): the rules, and back (action 8) as event 100 */
  public boolean onCommand(int keyCode, int action)
  {
    // The first rule listing the action wins. Rules are checked before back, so a rule with action
    // 8 takes back over.
    if (rules != null)
      for (int rule = 0; rule < rules.length; rule++)
        if ((rules[rule] != null) && ArrayUtils.containsInt(action, rules[rule]))
          return handleCommand(this, 103, new Integer(rule));
    if (action == 8) return fireEvent(100, null);
    return false;
  }

  public static boolean isDigitKey(int keyCode)
  {
    return GameEngine.keyToDigit(keyCode) > -1;
  }

  // ---------------------------------------------------------------------------------------------------- scrolling

  /** Whether the content can move by amount steps in the direction (0 up, 1 right, 2 down, 3 left) */
  public boolean canScroll(int direction, int amount)
  {
    return false;
  }

  /** Moves the content by delta steps in the direction; false when it cannot */
  public boolean scroll(int direction, int delta)
  {
    // A delta below 1 counts as done without moving.
    if (delta < 1) return true;
    if (!canScroll(direction, delta)) return false;
    switch (direction)
    {
      // Scrolling down or right lowers the position, which is why it goes negative.
      case 0: cells[0][1] += delta; break;
      case 1: cells[0][0] -= delta; break;
      case 2: cells[0][1] -= delta; break;
      case 3: cells[0][0] += delta; break;
    }
    invalidate();
    return true;
  }

  public final int getPosition(int row, int index)
  {
    return cells[row][index];
  }

  // ---------------------------------------------------------------------------------------------------- modal panels

  /**
   * Shows this widget over the current scene and waits until the player answers (event 201 or 100 of this widget);
   * keys reach it directly meanwhile. Subclasses return the answer.
   */
  public Object getSelectedValue()
  {
    // Modal panels stack: the covered panel comes back when this one closes.
    covered = popup;
    popup = this;
    setFlag(3, true);
    // Input mode 2 holds while the panel waits, and the previous mode comes back after.
    int mode = GameEngine.setInputMode(2);
    GameEngine.redraw(true);
    synchronized (popupLock)
    {
      // The calling thread blocks here until a closePopup moves popup off this panel. The loop
      // also outlasts wakeups and interrupts that leave it the popup.
      while (popup == this)
      {
        try
        {
          popupLock.wait();
        }
        catch (InterruptedException e)
        {
        }
      }
    }
    setFlag(3, false);
    popup = covered;
    covered = null;
    GameEngine.setInputMode(mode);
    GameEngine.redraw(true);
    return null;
  }


  public static void closePopup()
  {
    synchronized (popupLock)
    {
      // This closes one level: the panel this popup covered becomes the popup again. notifyAll
      // wakes every waiting panel, and each checks whether it is still the popup.
      popup = (popup == null) ? null : popup.covered;
      popupLock.notifyAll();
    }
  }

  // ---------------------------------------------------------------------------------------------------- painting

  /** Paints this widget as the scene, and the popup over it, on {@link #graphics} */
  public final void paint()
  {
    widgetGraphics = screen = graphics;
    // The layout runs once per invalidate, just before painting, for the popup too.
    if (layoutPending)
    {
      layoutPending = false;
      refresh();
      if (popup != null) popup.refresh();
    }
    // Each layer is painted over the whole tree before the next, so the frames of all widgets lie
    // under the content of any.
    for (int i = 0; i < LAYERS.length; i++)
      paintTree(LAYERS[i]);
    // The popup is painted after the whole scene so that it is on top.
    if ((popup != null) && (popup != this))
      for (int i = 0; i < LAYERS.length; i++)
        popup.paintTree(LAYERS[i]);
  }

  /** Paints the scene on the given Graphics */
  public final void draw(Graphics g)
  {
    graphics = g;
    paint();
  }

  private void paintTree(int layer)
  {
    // A hidden widget hides its children as well.
    if (!hasFlag(0)) return;
    if (ArrayUtils.containsInt(layer, paintLayers)) paint(getAttr(0, 2), getAttr(0, 3), layer);
    for (int i = 0; i < children.size(); i++)
    {
      Widget child = (Widget) children.elementAt(i);
      // The popup is skipped in the tree, or it would be painted twice and under later layers.
      if (child != popup) child.paintTree(layer);
    }
  }

  /**
   * Paints one layer of this widget at its screen position x, y.
   */
  public boolean paint(int x, int y, int layer)
  {
    return paintLayer(x, y, layer);
  }

  /** paint, paintLayer and drawFrame are one call, each passing it on to the next */
  public boolean paintLayer(int x, int y, int layer)
  {
    return drawFrame(x, y, layer);
  }

  /** The default look of a widget (layer 1 background, 2 frame, 3 title) */
  public boolean drawFrame(int x, int y, int layer)
  {
    switch (layer)
    {
      case 1:
        // fillRect draws w + 1 pixels, so width - 1 fills exactly width pixels.
        if (hasFlag(2) && isDirty(0)) fillRect(1, getAttr(0, 5), x, y, getAttr(0, 0) - 1, getAttr(0, 1) - 1);
        return true;
      case 2:
        if (hasFlag(2) && isDirty(2))
        {
          fillRect(1, getAttr(2, 1), x + getAttr(2, 6), y + getAttr(2, 7), getAttr(2, 8), getAttr(2, 9));
          fillRect(3, getAttr(2, 0), x + getAttr(2, 6), y + getAttr(2, 7), getAttr(2, 8), getAttr(2, 9));
        }
        return true;
      case 3:
        if ((title != null) && isDirty(1)) drawText(title, x + getAttr(1, 2), y + getAttr(1, 3), 20, getAttr(1, 0));
        return true;
    }
    return false;
  }

  // ---------------------------------------------------------------------------------------------------- drawing helpers

  /**
   * Draws text with the menu font.
   *
   * @param anchor 20 top left, 24 top right, 17 top centre, 33 bottom centre, 3 centre
   * @param color one of the font's colours
   * @return width of the text
   */
  public static int drawText(String text, int x, int y, int anchor, int color)
  {
    return drawText(graphics, text, x, y, anchor, color);
  }

  public static int drawText(Graphics g, String text, int x, int y, int anchor, int color)
  {
    // nothing is written before the font is loaded (the first loading steps)
    if (GameEngine.menu == null) return 0;
    GameEngine.menu.setPage(color);
    return drawText(g, text, x, y, anchor);
  }

  /** Draws text in the colour of the last setColor */
  public static int drawText(Graphics g, String text, int x, int y, int anchor)
  {
    if (text == null) return 0;
    return drawText(g, text, 0, text.length(), x, y, anchor);
  }

  /** Draws the characters begin..end-1 of the text */
  public static int drawText(Graphics g, String text, int begin, int end, int x, int y, int anchor)
  {
    return GameEngine.menu.drawAligned(g, text, begin, end, x, y, anchor, false);
  }

  /**
   * Draws a progress box: a frame with a bar filled to percent and the text in it.
   */
  public static void drawStatus(String text, int x, int y, int width, int percent, int barColor, int textColor,
      int frameColor, int height)
  {
    fillRect(3, frameColor, x, y, width, height);
    // percent is clamped to 0..100. For example, width 104 and percent 50 give a 50-pixel bar, and
    // percent 0 gives width -1, so no bar.
    fillRect(1, barColor, x + 2, y + 2, (width - 4) * Math.max(0, Math.min(100, percent)) / 100 - 1, height - 5);
    drawText(text, x + width / 2, y + (height - getTextHeight()) / 2 + 1, 17, textColor);
  }

  public static int measureWidth(String text)
  {
    return text == null ? 0 : GameEngine.menu.measureWidth(text, 0, text.length());
  }

  public static int getTextHeight()
  {
    // This is 0 before the font is loaded.
    return GameEngine.menu == null ? 0 : GameEngine.menu.lineHeight;
  }

  public static int getCharWidth(char c)
  {
    return GameEngine.menu.getCharWidth(c);
  }

  public static int getSpacing()
  {
    return GameEngine.menu.charSpacing;
  }

  /**
   * Draws a rectangle of w + 1 by h + 1 pixels.
   *
   * @param style 1 filled, 2 or 3 frame
   * @param color colour, -1 for none
   */
  public static void fillRect(int style, int color, int x, int y, int w, int h)
  {
    fillRect(graphics, style, color, x, y, w, h);
  }

  public static void fillRect(Graphics g, int style, int color, int x, int y, int w, int h)
  {
    // A colour below 0 or a negative size draws nothing.
    if ((color < 0) || (w < 0) || (h < 0)) return;
    g.setColor(color);
    switch (style)
    {
      case 1: g.fillRect(x, y, w + 1, h + 1); break;
      case 2:
      case 3: g.drawRect(x, y, w, h); break;
    }
  }

  public static void drawImage(Image image, int x, int y, int anchor)
  {
    drawImage(graphics, image, x, y, anchor);
  }

  public static void drawImage(Graphics g, Image image, int x, int y, int anchor)
  {
    if (image != null) g.drawImage(image, x, y, anchor);
  }

  /** Sets the colour of lines and of the text drawn without a colour */
  public static void setColor(int color)
  {
    setColor(graphics, color);
  }

  public static void setColor(Graphics g, int color)
  {
    g.setColor(color);
    // The font page follows the colour, so text drawn without a colour uses it.
    GameEngine.menu.setPage(color);
  }

  public static void drawLine(int x1, int y1, int x2, int y2)
  {
    graphics.drawLine(x1, y1, x2, y2);
  }

  /** Keeps the clip in saved (x, y, w, h) and narrows it to the rectangle */
  public static void saveClip(int x, int y, int w, int h, int[] saved)
  {
    saved[0] = graphics.getClipX();
    saved[1] = graphics.getClipY();
    saved[2] = graphics.getClipWidth();
    saved[3] = graphics.getClipHeight();
    // clipRect intersects with the current clip, so nested clips only narrow it.
    graphics.clipRect(x, y, w, h);
  }

  /** Sets the clip kept by saveClip again (on g, or on {@link #graphics} when g is null) */
  public static void restoreClip(int[] saved, Graphics g)
  {
    (g == null ? graphics : g).setClip(saved[0], saved[1], saved[2], saved[3]);
  }
}
