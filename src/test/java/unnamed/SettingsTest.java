/*
 * Checks that choosing the Story item in Settings turns flag 4 off and relabels the item, and that
 * going back to the menu writes that flag to the "af" record while flag 0 keeps its value.
 */
package unnamed;

import static org.junit.Assert.*;

import java.io.ByteArrayInputStream;

import org.junit.Test;

public class SettingsTest extends GameHarness
{
  @Test
  public void storyIsSwitchedOffAndSavedWhenLeaving()
  {
    toMainMenu();
    choose(1); // Settings
    SelectionScreen settings = (SelectionScreen) GameEngine.currentScene;
    assertEquals("Story: on", settings.getItemText(4));
    choose(4); // Story
    assertFalse(GameEngine.getFlag(4));
    assertEquals("Story: off", settings.getItemText(4));
    press(SOFT_RIGHT); // Back
    assertTrue(GameEngine.currentScene instanceof MenuScreen);
    // the settings record as GameMidlet.loadAll reads it at the next start
    ByteArrayInputStream in = new ByteArrayInputStream(RecordStoreManager.loadRecord("af"));
    // The matrix and the array come first in the record; reading them only moves the stream on to
    // the flags.
    Serializer.readIntMatrix(in);
    Serializer.readIntArray(in);
    boolean[] saved = Serializer.readBooleans(in);
    assertFalse("Story saved as off", saved[4]);
    assertTrue("Game help untouched", saved[0]);
  }
}
