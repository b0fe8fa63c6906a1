/*
 * Drives the game. run() loops every 50 ms, calling the current scene's update at the rate set by
 * startTimer and delivering queued keys, while redraw paints the scene onto the shared canvas
 * Graphics. Keys are dropped, queued one at a time for the loop, or sent straight from the event
 * thread, depending on inputMode. Lifecycle messages move phase between running (1), hidden (2)
 * and quitting (3), and an exception in the loop ends it and quits. Nearly all state is static and
 * reached through the instance set by the constructor.
 */
package unnamed;

import java.util.Random;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.midlet.MIDlet;

public abstract class GameEngine extends GameScreen
  implements Runnable, ActionListener
{
  public static BitmapFont menu;
  public static Font font;
  public static boolean[] flags;
  public static String[] texts;
  public static Widget currentScene = null;
  public static int[] buffer = null;
  private static long previousTime = 1L;
  private static long currentTime = 1L;
  // -2342 means that no key is pending
  private static int pendingKey = -2342;
  public static int[][] keyTable = null;
  /**
   * Set by handleError, possibly from another thread; volatile makes the loop in run see the
   * change.
   */
  private static volatile boolean stopped = false;
  private static boolean timerRunning = false;
  private static int frameRate = 1;
  private static int frameCounter = 0;
  private static long frameDelay = 0L;
  private static long nextFrameTime = 0L;
  /**
   * Decides a key press while the timer runs: 0 discards it, and 1 stops the timer and fires event
   * 102.
   */
  private static int timerEndAction = 1;

  public static GameEngine instance = null;

  public static int phase;
  public static int inputMode = 1;
  public static int loadingPercent = 0;
  public static String pendingText = null;

  public static ActionListener listener = null;
  public static Random random = null;
  public static String[] labels = null;

  public static final char[][] keypadLetters = { { '0' }, { '1' }, { 'A', 'B', 'C', '2' }, { 'D', 'E', 'F', '3' }, { 'G', 'H', 'I', '4' }, { 'J', 'K', 'L', '5' }, { 'M', 'N', 'O', '6' }, { 'P', 'Q', 'R', 'S', '7' }, { 'T', 'U', 'V', '8' }, { 'W', 'X', 'Y', 'Z', '9' } };

  /**
   * Non-null only while pause() is waiting; keyPressed then wakes it instead of handling the key.
   */
  private static Object pauseLock = null;

  public GameEngine(MIDlet midlet) {
    super(midlet);
    instance = this;
    phase = -1;
    random = new Random();

    // 176 * 208 = 36608, one int per screen pixel.
    buffer = new int[36608];
  }

  public abstract boolean isReady();

  public abstract void render(Graphics graphics, int mode);

  public boolean handleCommand(Widget source, int message, Object data) {
    return handleEvent(source, message, data);
  }

  public final boolean handleMessage(Widget source, int message, Object data) {
    return handleEvent(source, message, data);
  }

  /**
   * Message 3 quits, 1 marks the game hidden as phase 2, and 2 resumes it as phase 1; any other
   * message returns false.
   */
  public boolean handleEvent(Widget source, int message, Object data) {
    switch (message) {
    case 3:
      phase = 3;
      RecordStoreManager.openStores(-1, false);
      midlet.notifyDestroyed();
      return true;
    case 1:
      // the screen is hidden when the MIDlet ends: a quit game stays quit
      if (phase == 3) return true;
      phase = 2;
      return true;
    case 2:
      phase = 1;
      return true;
    }
    return false;
  }

  public final void keyPressed(int keyCode)
  {
    Object lock = pauseLock;
    if (lock != null)
    {
      synchronized (lock)
      {
        lock.notifyAll();
      }
      return;
    }
    // Mode 1 keeps only the first key until run consumes it, mode 2 dispatches at once and
    // swallows exceptions, and mode 0 ignores keys.
    switch (inputMode)
    {
    case 1:
      if (pendingKey == -2342) pendingKey = keyCode;
      break;
    case 2:
      try
      {
        sendKey(keyCode, mapKey(keyCode));
      } catch (Exception e) {
      }
    case 0:
    }
  }

  public final void run()
  {
    phase = 0;
    getDisplay().setCurrent(instance);
    isReady();

    stopped = false;
    try {
      // Timing follows the loop's wake-ups, so a 100 ms frame delay fires roughly every second 50
      // ms pass.
      while (!stopped)
      {
        previousTime = currentTime;
        currentTime = System.currentTimeMillis();

        try {
          Thread.sleep(50L);
        }
        catch (InterruptedException e) {
        }
        if ((timerRunning) && (currentTime >= nextFrameTime))
        {
          // A false result ends the timer and sends event 101; a true result repaints without a
          // refresh.
          if (timerRunning = currentScene.update(frameCounter++))
            redraw(false);
          else {
            currentScene.fireEvent(101, null);
          }

          nextFrameTime = (currentTime + frameDelay);
        }
        // While the timer runs, timerEndAction handles a queued key instead of the scene.
        if (pendingKey != -2342)
        {
          if (timerRunning) {
            switch (timerEndAction)
            {
            case 0:
              pendingKey = -2342;
              break;
            case 1:
              timerRunning = false;

              currentScene.fireEvent(102, null);
            }
          }
          else if (currentScene != null) {
            sendKey(pendingKey, mapKey(pendingKey));
          }
          pendingKey = -2342;
        }
      }
    }
    catch (Exception e)
    {
      // Prints the exception and sets stopped; the loop has already exited, so the quit message
      // follows.
      handleError(-1, e);
    }

    handleMessage(null, 3, null);
  }

  // Returns -4223 when the key has no mapping
  private static final int mapKey(int keyCode)
  {
    // Rows are tried in order, so the earlier row wins when two rows list the same key.
    if (keyTable != null) {
      for (int i = 0; i < keyTable.length; i++) {
        if (ArrayUtils.indexOfInt(keyCode, keyTable[i], 1) > -1) {
          return keyTable[i][0];
        }
      }
    }
    return -4223;
  }

  /**
   * The new scene becomes current before the old one is disposed; with repaintNow false, nothing
   * is painted until the next redraw.
   */
  public static final void switchScene(Widget scene, Widget previous, boolean repaintNow)
  {
    setScene(scene);
    if (repaintNow) {
      scene.refresh();
      redraw(false);
    }
    if (previous != null)
      previous.dispose();
  }

  public static final void setScene(Widget scene)
  {
    scene.parent = null;
    currentScene = scene;
  }

  public static GameEngine getInstance() {
    return instance;
  }

  public static void startTimer(int rate, int endAction) {
    frameRate = rate;
    timerEndAction = endAction;

    // A rate of 10 gives a 100 ms delay, while a rate of 0 throws on the division. nextFrameTime
    // is not reset, so the first update comes on the next pass.
    frameDelay = (1000 / frameRate); frameCounter = 0;

    timerRunning = true;
  }

  /**
   * Shows text with input switched off, keeping the current loading percent.
   */
  public static final void showMessage(String text)
  {
    inputMode = 0;
    pendingKey = -2342;
    setText(text, loadingPercent);
  }

  /**
   * Unlike showMessage, this accepts one queued key and refreshes the scene before painting.
   */
  public static final void showDialog(String text)
  {
    setText(text, loadingPercent);
    pendingKey = -2342;
    inputMode = 1;
    redraw(true);
  }

  /**
   * With no listener, render draws the text in mode 0; otherwise the listener gets command 5 and
   * the scene is refreshed and repainted.
   */
  public static final void setText(String text, int percent) {
    loadingPercent = percent;
    pendingText = text;

    if (listener == null) {
      instance.render(instance.getGraphics(), 0);
      return;
    }
    listener.handleCommand(null, 5, null);
    redraw(true);
  }

  public static final void redraw(boolean full)
  {
    synchronized (instance)
    {
      Widget.graphics = instance.getGraphics();
      // MicroEmulator hands out the same Graphics each time: a clip left by a scene (DuelScene.drawClash) is undone as a new one would be
      Widget.graphics.setClip(0, 0, 176, 208);
      if (currentScene == null)
      {
        Widget.graphics.setColor(0);
        Widget.graphics.fillRect(0, 0, 176, 208);
      }
      else {
        try
        {
          if (full) currentScene.refresh();
          currentScene.paint();
        }
        catch (Exception e) {
        }
      }
    }
    // outside the lock: flushing waits for the event thread, which may be waiting for the lock with a key (input mode 2)
    instance.flushGraphics();
  }

  /**
   * Returns the previous mode so a caller can restore it, and drops any queued key.
   */
  public static int setInputMode(int newMode) {
    int previousMode = inputMode;
    inputMode = newMode;
    pendingKey = -2342;
    return previousMode;
  }

  /**
   * Repaints after each key the scene receives; does nothing when no scene is current.
   */
  public static void sendKey(int keycode, int mapping) {
    if (currentScene != null) {
      currentScene.handleKey(keycode, mapping);
      redraw(false);
    }
  }

  /**
   * Only a game hidden by hideNotify is resumed, so a quitting game stays in phase 3.
   */
  public void showNotify()
  {
    if (phase == 2)
      handleMessage(null, 2, null);
  }

  public void hideNotify()
  {
    handleMessage(null, 1, null);
  }

  public static final boolean getFlag(int index)
  {
    return flags[index];
  }

  public static final String getText(int index)
  {
    return texts[index];
  }

  /**
   * Codes 48 to 57 are the characters '0' to '9', which MIDP uses for the number keys; any other
   * code gives -1.
   */
  public static final int keyToDigit(int keycode)
  {
    switch (keycode) {
    case 48:
      return 0;
    case 49:
      return 1;
    case 50:
      return 2;
    case 51:
      return 3;
    case 52:
      return 4;
    case 53:
      return 5;
    case 54:
      return 6;
    case 55:
      return 7;
    case 56:
      return 8;
    case 57:
      return 9;
    }
    return -1;
  }

  public static final void handleError(int code, Exception e) {
    if (e != null) {
      e.printStackTrace();
    }
    stopped = true;
  }

  /**
   * Returns a value from min to max - 1. For 0 and 3, nextInt()%3 is -2..2, its absolute value
   * 0..2, plus one 1..3, and %3 gives 0..2.
   */
  public static int randomRange(int min, int max) {
    if (min >= max) {
      return min;
    }
    return (Math.abs(random.nextInt() % (max - min)) + 1) % (max - min) + min;
  }

  public final String getLabel(int index)
  {
    return labels[index];
  }

  /**
   * Blocks the caller until the next key press. pauseLock is set inside the synchronized block, so
   * keyPressed cannot notify before wait() begins. A call made while already paused returns at
   * once.
   */
  public static final void pause()
  {
    if (pauseLock == null)
    {
      Object lock = new Object();
      synchronized (lock)
      {
        pauseLock = lock;
        try
        {
          pauseLock.wait();
        }
        catch (Exception e) {
        }
      }
      pauseLock = null;
    }
  }

  /**
   * Pushes the off-screen buffer to the display without repainting the scene.
   */
  public static void flush()
  {
    instance.flushGraphics();
  }
}
