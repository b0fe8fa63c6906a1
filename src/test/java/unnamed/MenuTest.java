package unnamed;

import static org.junit.Assert.*;

import org.junit.Test;

/** Main menu, Play submenu, Info > Help / About and the Exit dialog (one game for the class; Exit runs last). */
@org.junit.FixMethodOrder(org.junit.runners.MethodSorters.NAME_ASCENDING)
public class MenuTest extends GameHarness
{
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
    assertEquals("up from the first entry wraps to Exit", 5, menu().cursor);
    press(DOWN);
    assertEquals(0, menu().cursor);
    press(FIRE); // Play
    assertEquals(1, menu().menuState);
    assertEquals("Campaign", ((String[]) menu().getItem(0))[0]);
    assertTrue("Continue game without a saved game", menu().disabled[1]);
    assertTrue("Load game without a saved game", menu().disabled[4]);
    press(DOWN);
    assertEquals("Continue is skipped", 2, menu().cursor);
    press(DOWN);
    press(DOWN);
    assertEquals("Load game is skipped", 5, menu().cursor);
    press(SOFT_RIGHT); // Back
    assertEquals(0, menu().menuState);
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
    press(UP); // Exit
    press(FIRE);
    waitUntil("the quit dialog", new Condition() { public boolean holds() { return Widget.popup instanceof ListMenu2; } });
    assertEquals("Quit game?", ((ListMenu2) Widget.popup).title);
    press(DOWN);
    press(FIRE); // No
    waitUntil("the menu again", new Condition() { public boolean holds() { return Widget.popup == null; } });
    assertEquals(0, menu().menuState);
    assertEquals(1, GameEngine.phase);
    press(SOFT_RIGHT); // Exit soft key
    waitUntil("the quit dialog", new Condition() { public boolean holds() { return Widget.popup instanceof ListMenu2; } });
    press(FIRE); // Yes
    waitUntil("the end of the MIDlet", new Condition() { public boolean holds() { return GameEngine.phase == 3; } });
  }
}
