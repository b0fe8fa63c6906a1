package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.microemu.app.Headless;

/**
 * Boots the real MIDlet in the test JVM with MicroEmulator's headless runner (record stores in memory) and presses keys
 * as a player does. The game's statics live for the JVM: one game per test class (surefire forks per class).
 */
public abstract class GameHarness
{
  /**
   * Key codes handed straight to GameEngine.keyPressed; every test presses arrows, FIRE and the
   * soft keys by these values.
   */
  static final int UP = -1, DOWN = -2, LEFT = -3, RIGHT = -4, FIRE = -5, SOFT_LEFT = -6, SOFT_RIGHT = -7;

  interface Condition
  {
    boolean holds();
  }

  /** Starts the game once and answers the first-run dialog and PRESS KEY; returns on the main menu. */
  static synchronized void toMainMenu()
  {
    toMainMenu(new String[0]);
  }

  /** @param jadArgs arguments after the MIDlet class, e.g. --propertiesjad FILE */
  static synchronized void toMainMenu(String[] jadArgs)
  {
    // A later call in the same JVM returns at once, so each test goes on from wherever the
    // previous test left the running game.
    if(GameEngine.instance != null) return;
    // Set before the emulator starts so that AWT never needs a display.
    System.setProperty("java.awt.headless", "true");
    String[] args = new String[4 + jadArgs.length];
    // The four fixed arguments come first, and the caller's JAD arguments follow from index 4.
    System.arraycopy(new String[] { "--usesystemclassloader", "--rms", "memory", "syrarex.MainMidlet" }, 0, args, 0, 4);
    System.arraycopy(jadArgs, 0, args, 4, jadArgs.length);
    Headless.main(args);
    waitUntil("the Sound dialog", new Condition() { public boolean holds() { return Widget.popup instanceof MenuList; } });
    press(DOWN);
    press(FIRE); // without sound
    waitUntil("PRESS KEY", new Condition() { public boolean holds() { return GameEngine.currentScene instanceof LoadingScreen && ((LoadingScreen) GameEngine.currentScene).stage == 7; } });
    press(FIRE);
    waitUntil("the story", new Condition() { public boolean holds() { return GameEngine.currentScene instanceof MessageScreen; } });
    press(FIRE);
    waitUntil("the main menu", new Condition() { public boolean holds() { return GameEngine.currentScene instanceof MenuScreen; } });
  }

  /** Moves the highlight of the list on screen down to the entry and chooses it. */
  static void choose(int index)
  {
    choose((ItemList) GameEngine.currentScene, index);
  }

  /** Moves the highlight of the list (the scene or a dialog) down to the entry and chooses it. */
  static void choose(ItemList list, int index)
  {
    // At most 12 presses. A cursor that never reaches the entry (disabled or past the end) fails
    // the assertion below instead of looping forever.
    for(int i = 0; i < 12 && list.cursor != index; i++) press(DOWN);
    assertEquals(index, list.cursor);
    press(FIRE);
  }

  /** Waits for the modal dialog or battle menu set up with the id (GameMidlet.dialogs, /menus.dat) and returns it. */
  static MenuList dialog(final int id)
  {
    waitUntil("dialog " + id, new Condition() { public boolean holds() { return Widget.popup instanceof MenuList && ((MenuList) Widget.popup).menuState == id; } });
    // Gives the game time to finish the key that opened the dialog, as waitFor does.
    sleep(100);
    return (MenuList) Widget.popup;
  }

  /**
   * waitUntil, then gives the game time to finish the key that led there: a key pressed while the game still handles the
   * previous one is dropped (GameEngine.pendingKey).
   */
  static void waitFor(String what, Condition condition)
  {
    waitUntil(what, condition);
    sleep(250);
  }

  /** Chooses Start in a mission's preparation and places the player's units on row 10 at the columns; returns when the battle runs. */
  static void startAndPlace(int... columns)
  {
    choose(2); // Start
    waitUntil("the placement", () -> Game.gameState == 2);
    // column carries over from one unit to the next, so the columns must ascend. For example, 1, 3
    // gives RIGHT, FIRE, RIGHT, RIGHT, FIRE; a smaller value presses no RIGHT at all.
    for(int i = 0, column = 0; i < columns.length; i++)
    {
      for(; column < columns[i]; column++) press(RIGHT);
      press(FIRE);
    }
    waitUntil("the battle", () -> Game.gameState == 3 && GameEngine.currentScene instanceof Game);
  }

  /** The player's Finish turn from the battle menu; returns when the computer's turn is over and the next round is the player's. */
  static void finishTurn()
  {
    // Read before any key is pressed, so that the loop below waits for exactly the next round.
    final int round = Game.round;
    press(SOFT_RIGHT);
    choose(dialog(4), 0); // Finish turn
    // each attack of the computer is shown (DuelScene, about 10 s): longer than waitUntil waits
    for(long end = System.currentTimeMillis() + 40000; !(Game.round == round + 1 && Game.turnPlayer == Game.getPlayer(0)
        && !Game.moveAnimation.running && !Game.attackAnimation.running && GameEngine.currentScene instanceof Game); sleep(100))
      assertTrue("timed out waiting for the player's next turn, scene " + GameEngine.currentScene, System.currentTimeMillis() < end);
  }

  /**
   * Presses a key from a thread of its own, as the emulator's event thread would, and gives the game time to react.
   * The game keeps one pending key and drops keys that come while it handles one: wait until it has taken the last.
   */
  static void press(final int keyCode)
  {
    // A key sent while an earlier one is still pending would be dropped.
    waitForPendingKey();
    // input mode 0 (a loading message, e.g. the browser's) drops every key
    for(int i = 0; i < 500 && (GameEngine.inputMode == 0 || (GameEngine.inputMode == 1 && !gameLoopWaits())); i++) sleep(20);
    // Sent from its own thread, so the test thread never blocks inside keyPressed.
    Thread key = new Thread() { public void run() { GameEngine.instance.keyPressed(keyCode); } };
    // Daemon, so a key thread that is still blocked does not keep the JVM alive.
    key.setDaemon(true);
    key.start();
    sleep(100);
    // Waits again, until the game has taken this key, before returning.
    waitForPendingKey();
    sleep(150);
  }

  /**
   * Whether the game thread waits in GameEngine itself (its loop's sleep, or pause() for PRESS KEY), not inside the
   * handling of a key, which drops the keys that come meanwhile.
   */
  private static boolean gameLoopWaits()
  {
    // The game thread is the one with GameEngine.run on its stack.
    for(StackTraceElement[] stack : Thread.getAllStackTraces().values())
      for(int i = 0; i < stack.length; i++)
        if(stack[i].getClassName().equals(GameEngine.class.getName()) && stack[i].getMethodName().equals("run"))
        {
          // Skips the JDK frames on top (a sleep or wait). The first frame below them shows where
          // the thread waits.
          int top = 0;
          while(stack[top].getClassName().startsWith("java.")) top++;
          // top > 0 only when the thread is parked in a JDK call. A thread parked under any other
          // class counts as still handling a key.
          return top > 0 && stack[top].getClassName().equals(GameEngine.class.getName());
        }
    // If no game thread is found, it counts as waiting, so press does not stall.
    return true;
  }

  private static void waitForPendingKey()
  {
    try
    {
      java.lang.reflect.Field pending = GameEngine.class.getDeclaredField("pendingKey");
      pending.setAccessible(true);
      // Polls the private field up to 200 × 50 ms = 10 s for -2342. After that the caller goes on
      // without failing.
      for(int i = 0; i < 200 && pending.getInt(null) != -2342; i++) sleep(50);
    } catch(Exception e)
    {
      throw new RuntimeException(e);
    }
  }

  static void waitUntil(String what, Condition condition)
  {
    // 100 × 100 ms: about 10 s before the test fails, naming the scene then shown.
    for(int i = 0; i < 100; i++)
    {
      if(condition.holds()) return;
      sleep(100);
    }
    throw new AssertionError("timed out waiting for " + what + ", scene " + GameEngine.currentScene);
  }

  static void sleep(long ms)
  {
    try
    {
      Thread.sleep(ms);
    } catch(InterruptedException e)
    {
      throw new RuntimeException(e);
    }
  }
}
