/*
 * Checks that a first start ends on the six-item main menu and that the settings record "af"
 * exists afterwards.
 */
package unnamed;

import static org.junit.Assert.*;

import org.junit.Test;

public class StartTest extends GameHarness
{
  @Test
  public void newPlayerReachesTheMainMenuAndTheChoiceIsSaved()
  {
    toMainMenu();
    MenuScreen menu = (MenuScreen) GameEngine.currentScene;
    assertEquals("Play", ((String[]) menu.getItem(0))[0]);
    assertEquals(6, menu.getItemCount());
    assertTrue(RecordStoreManager.storeExists("af"));
    assertFalse(GameEngine.getFlag(1)); // music off: "Without sound" was chosen
  }
}
