/*
 * Drives the main menu with the harness's key presses and checks the cursor, menuState and
 * disabled flags after each press. It also checks a quit panel stacked under a sound panel, the
 * Info tabs, and the Exit dialog. All tests share one game started by toMainMenu, which returns at
 * once after the first call. The a, b, c prefixes fix the order: the exit test ends the MIDlet, so
 * it must come last.
 */
package unnamed;

import static org.junit.Assert.*;

import org.junit.Test;

/** Main menu, Play submenu, Info > Help / About and the Exit dialog (one game for the class; Exit runs last). */
@org.junit.FixMethodOrder(org.junit.runners.MethodSorters.NAME_ASCENDING)
public class MenuTest extends GameHarness
{
  /**
   * The cast throws ClassCastException when another scene is current, so it is only called while a
   * MenuScreen is shown.
   */
  private static MenuScreen menu()
  {
    return (MenuScreen) GameEngine.currentScene;
  }

  @Test
  public void aMenusHighlightWrapsAndSkipsDisabledEntries()
  {
    toMainMenu();
    assertEquals(0, menu().cursor);
    press(UP);
    // The main menu has six entries, 0 to 5, and UP from entry 0 wraps to the last one.
    assertEquals("up from the first entry wraps to Exit", 5, menu().cursor);
    press(DOWN);
    assertEquals(0, menu().cursor);
    press(FIRE); // Play
    assertEquals(1, menu().menuState);
    assertEquals("Campaign", ((String[]) menu().getItem(0))[0]);
    assertTrue("Continue game without a saved game", menu().disabled[1]);
    assertTrue("Load game without a saved game", menu().disabled[4]);
    press(DOWN);
    // Entry 1 is disabled, so one DOWN from 0 lands on 2.
    assertEquals("Continue is skipped", 2, menu().cursor);
    press(DOWN);
    press(DOWN);
    // Two presses from 2 give 3 and then 5, because disabled entry 4 is passed over.
    assertEquals("Load game is skipped", 5, menu().cursor);
    press(SOFT_RIGHT); // Back
    assertEquals(0, menu().menuState);

    // a game saved in slot 3 only: Load game opens on the empty slot 1, up goes to slot 3
    assertTrue(RecordStoreManager.saveRecord(GameMidlet.scoreKey(2), new byte[] { 0 }));
    // choose counts DOWN presses from the current cursor, which is 0 again after the Back above.
    choose(0); // Play
    choose(4); // Load game
    assertEquals(7, menu().menuState);
    // The slot list opens with its highlight on slot 0 even though that slot is disabled.
    assertTrue(menu().isDisabled(0));
    press(UP);
    // UP from slot 0 wraps to slot index 3, which is empty, and passes on to index 2, the slot
    // saved above.
    assertEquals("up from an empty slot skips the empty slot 4", 2, menu().cursor);
    press(SOFT_RIGHT);
    // One Back leaves the slot list and the second leaves the Play menu.
    press(SOFT_RIGHT);
    assertEquals(0, menu().menuState);
  }

  /** Whether the thread waits in a panel's getSelectedValue for the answer, no longer drawing the panel. */
  private static boolean waitsForAnswer(Thread panel)
  {
    StackTraceElement[] stack = panel.getStackTrace();
    // Frames from java.* classes, such as the wait inside the panel, are skipped to find the first
    // frame of the game's code. top > 0 means the thread is really blocked inside a JDK call. top
    // < stack.length covers the empty stack of a thread that has not started or has finished.
    int top = 0;
    while(top < stack.length && stack[top].getClassName().startsWith("java.")) top++;
    return top > 0 && top < stack.length && stack[top].getMethodName().equals("getSelectedValue");
  }

  @Test
  public void bModalPanelOverAnotherLeavesItWaitingForItsOwnAnswer()
  {
    toMainMenu();
    final Object[] answers = new Object[2];
    final MenuList quit = GameMidlet.createPanel(0, 0, null), sound = GameMidlet.createPanel(0, 17, null);
    // getSelectedValue blocks its caller until the panel is answered, so each panel runs on its
    // own thread and stores its result in the shared array.
    final Thread lower = new Thread(() -> answers[0] = quit.getSelectedValue()), upper = new Thread(() -> answers[1] = sound.getSelectedValue());
    lower.start();
    waitUntil("the quit dialog waiting", () -> Widget.popup == quit && waitsForAnswer(lower));
    // The upper thread starts only once the lower one is blocked, so the sound panel opens on top
    // of the waiting quit panel.
    upper.start();
    waitUntil("the sound dialog over it waiting", () -> Widget.popup == sound && waitsForAnswer(upper));
    press(FIRE);
    waitUntil("the sound dialog's answer", () -> answers[1] != null);
    // FIRE answers the highlighted first entry, 0, of the top panel only.
    assertEquals(0, answers[1]);
    assertSame("the quit dialog is shown again", quit, Widget.popup);
    assertNull("and still waits", answers[0]);
    press(DOWN);
    press(FIRE); // No
    waitUntil("the quit dialog's answer", () -> answers[0] != null);
    // DOWN then FIRE answers entry 1, and no popup remains after the last panel.
    assertEquals(1, answers[0]);
    assertNull(Widget.popup);
  }

  @Test
  public void bInfoShowsHelpTabsAndAbout()
  {
    toMainMenu();
    choose(4); // Info
    assertEquals(3, menu().menuState);
    press(FIRE); // Help
    OptionGroup help = (OptionGroup) GameEngine.currentScene;
    assertEquals(0, help.selectedIndex);
    press(RIGHT);
    assertEquals("Glossary", 1, help.selectedIndex);
    press(RIGHT);
    assertEquals("Keys", 2, help.selectedIndex);
    press(LEFT);
    assertEquals(1, help.selectedIndex);
    press(SOFT_RIGHT);
    // Back returns to the stored menu scene, still in the Info state 3.
    assertSame(GameMidlet.gameState, GameEngine.currentScene);
    assertEquals("back on Info", 3, menu().menuState);
    choose(2); // About
    TextView about = (TextView) GameEngine.currentScene;
    assertEquals("Credits", about.title);
    press(SOFT_RIGHT);
    assertEquals(3, menu().menuState);
    choose(3); // Back
    assertEquals(0, menu().menuState);
  }

  @Test
  public void cExitAsksFirstAndYesEndsTheGame()
  {
    toMainMenu();
    // This relies on the cursor being 0, so that UP wraps to Exit at entry 5.
    press(UP); // Exit
    press(FIRE);
    waitUntil("the quit dialog", new Condition() { public boolean holds() { return Widget.popup instanceof MenuList; } });
    assertEquals("Quit game?", ((MenuList) Widget.popup).title);
    press(DOWN);
    press(FIRE); // No
    waitUntil("the menu again", new Condition() { public boolean holds() { return Widget.popup == null; } });
    assertEquals(0, menu().menuState);
    // Answering No leaves phase at 1. Yes at the end sets it to 3 and ends the MIDlet, so no later
    // test can use the game.
    assertEquals(1, GameEngine.phase);
    press(SOFT_RIGHT); // Exit soft key
    waitUntil("the quit dialog", new Condition() { public boolean holds() { return Widget.popup instanceof MenuList; } });
    press(FIRE); // Yes
    waitUntil("the end of the MIDlet", new Condition() { public boolean holds() { return GameEngine.phase == 3; } });
  }
}
