package unnamed;

import static org.junit.Assert.*;

import java.util.Arrays;

import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/**
 * The in-battle menu (soft key), Save game to a slot, Cancel game, Play > Load game and Continue game with Autosave, in a
 * battle of the campaign's first mission (Border patrol, map 0). The tests go on in the same battle, in their order.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class SaveGameTest extends GameHarness
{
  /** the battle as it was saved to slot 0 */
  private static String saved;

  /** what a saved battle must bring back: the mission, each unit's owner, number, field, power and weapons, whose turn, the round, the map */
  private static String state()
  {
    // The states are compared as text, so two battles match only if every item listed here
    // matches.
    StringBuffer s = new StringBuffer("mode ").append(Game.mode).append(" mission ").append(Game.mission.id);
    for(int p = 0; p < 2; p++)
    {
      Vehicle[] units = Game.getPlayer(p).units;
      for(int i = 0; i < units.length; i++)
      {
        Vehicle u = units[i];
        // Empty unit slots are skipped.
        if(u == null) continue;
        s.append("\nplayer ").append(p).append(" side ").append(u.side.index).append(" facing ").append(u.owner).append(" unit ")
          .append(u.number).append(" type ").append(u.type).append(" on ").append(u.position).append(" power ").append(u.getHp());
        // A placed unit must also be the one the map holds at its position; loading has to restore
        // both.
        if(u.position > -1) s.append(TileMap.unitAt(u.position) == u ? " shown" : " not on the map");
        for(int w = 0; w < u.weapons.length; w++)
          if(u.weapons[w] != null) s.append(" weapon ").append(u.weapons[w].type);
      }
    }
    s.append("\nturn ").append(Game.turnPlayer.index).append(" round ").append(Game.round);
    // The whole map arrays, so a single changed tile or tile state shows up.
    s.append("\ntiles ").append(Arrays.toString(TileMap.tiles)).append("\nstates ").append(Arrays.toString(TileMap.tileStates));
    s.append("\nmarks ").append(Arrays.toString(TriggerEngine.marks)).append(" area ").append(Arrays.toString(Game.targetIds));
    return s.toString();
  }

  /** Play > Campaign > Northern front > Border patrol > Start, the tank placed, the story of the battle start closed. */
  private static void startBattle()
  {
    toMainMenu();
    choose(0); // Play
    choose(0); // Campaign
    waitFor("the campaigns", () -> GameEngine.currentScene instanceof BrowserView);
    press(FIRE);
    waitFor("the missions", () -> GameEngine.currentScene.id == 52);
    press(FIRE);
    waitFor("the preparation", () -> GameEngine.currentScene instanceof LevelScene);
    choose(2); // Start
    waitFor("the placement", () -> Game.gameState == 2);
    press(FIRE);
    waitFor("the story", () -> GameEngine.currentScene instanceof MessageScreen);
    press(FIRE);
    waitFor("the battle", () -> GameEngine.currentScene instanceof Game && Game.gameState == 3);
  }

  private static void saveTo(int slot)
  {
    // Battle menu, Save game, then the slot. For an occupied slot the Overwrite dialog follows,
    // and the caller answers it.
    press(SOFT_RIGHT);
    choose(dialog(4), 2); // Save game
    choose(dialog(2), slot);
  }

  /** Finish turn as the harness plays it, and time for the autosave that follows. */
  static void finishTurn()
  {
    GameHarness.finishTurn();
    // 750 ms for the autosave written after the turn; test c reads sg4 right after this returns.
    sleep(750);
  }

  /** Cancel game, Yes: the campaign's missions, Back to the campaigns and to the Play menu. */
  private static MenuScreen cancelToPlayMenu()
  {
    press(SOFT_RIGHT);
    choose(dialog(4), 3); // Cancel game
    // Yes ends the battle, and gameState goes back to 0.
    choose(dialog(3), 0); // Yes
    waitFor("the missions", () -> GameEngine.currentScene.id == 52);
    assertEquals(0, Game.gameState);
    press(SOFT_RIGHT);
    waitFor("the campaigns", () -> GameEngine.currentScene.id == 53);
    press(SOFT_RIGHT);
    waitFor("the Play menu", () -> GameEngine.currentScene instanceof MenuScreen);
    assertEquals(1, ((MenuScreen) GameEngine.currentScene).menuState);
    return (MenuScreen) GameEngine.currentScene;
  }

  private static void waitForTheBattle()
  {
    // popup must be null as well; a dialog still on screen would take the next key.
    waitFor("the battle resumed", () -> GameEngine.currentScene instanceof Game && Game.gameState == 3 && Widget.popup == null);
  }

  @Test
  public void aTheSoftKeyMenuSavesTheBattleToASlotAndAnOccupiedSlotAsksFirst()
  {
    // Tests b and c go on in this battle without starting one of their own.
    startBattle();
    // the battle differs from the mission's start: the tank moved, an enemy hit, a depot taken, a tile changed
    int width = GameMidlet.getMap(Game.mission.mapId).width;
    Vehicle tank = Game.getPlayer(0).getPlacedUnit(0), enemy = Game.getPlayer(1).getPlacedUnit(0);
    int up = tank.position - width;
    Game.moveTo(tank, up, false);
    assertEquals(up, tank.position);
    enemy.takeDamage(30, false, 0);
    // The tile state in row 5, column 2. Together with the move, the damage and the tile, the
    // battle now differs from the mission's start.
    TileMap.tileStates[5 * width + 2] = 0;
    TileMap.tiles[3] = 4; // as SETMAPTILE would
    // Slot 0 holds nothing before the first save.
    assertFalse(GameMidlet.hasBestScore(0));

    press(SOFT_RIGHT);
    MenuList menu = dialog(4);
    assertEquals("Finish turn", menu.getItemText(0));
    assertEquals("Save game", menu.getItemText(2));
    assertEquals("Cancel game", menu.getItemText(3));
    choose(menu, 2);
    MenuList slots = dialog(2);
    assertEquals(4, slots.getItemCount());
    assertEquals("Slot 1", slots.getItemText(0));
    choose(slots, 0);
    assertEquals("Game saved.", dialog(12).title);
    assertTrue("record store sg0", GameMidlet.hasBestScore(0));
    String first = state();
    // Kept to show later that No leaves the record unchanged byte for byte.
    byte[] record = RecordStoreManager.loadRecord("sg0");
    press(FIRE); // Next
    waitForTheBattle();

    // A change after the first save, so the overwritten record must differ from it.
    enemy.takeDamage(10, false, 0);
    saveTo(0);
    assertEquals("Overwrite game", dialog(11).title);
    choose(dialog(11), 1); // No
    waitForTheBattle();
    assertArrayEquals("not overwritten", record, RecordStoreManager.loadRecord("sg0"));
    saveTo(0);
    choose(dialog(11), 0); // Yes
    dialog(12);
    saved = state();
    assertNotEquals(first, saved);
    assertFalse("overwritten", Arrays.equals(record, RecordStoreManager.loadRecord("sg0")));
    press(FIRE);
    waitForTheBattle();
  }

  @Test
  public void bCancelGameLeadsToTheMenusAndLoadGameResumesTheSavedBattle()
  {
    // Round 1 is over: the battle is in round 2 and no longer matches the saved state.
    finishTurn();
    assertEquals(2, Game.round);
    assertNotEquals(saved, state());
    press(SOFT_RIGHT);
    choose(dialog(4), 3); // Cancel game
    MenuList cancel = dialog(3);
    assertEquals("Abort battle?", cancel.title);
    assertEquals("Restart", cancel.getItemText(2));
    // No keeps the battle running. Restart is checked only for its text.
    choose(cancel, 1); // No
    waitForTheBattle();

    MenuScreen play = cancelToPlayMenu();
    assertFalse("Load game", play.isDisabled(4));
    choose(4);
    assertEquals(7, play.menuState);
    assertFalse(play.isDisabled(0));
    // Only slot 0 has been saved, so slot 1 is disabled.
    assertTrue("an empty slot", play.isDisabled(1));
    choose(0);
    waitForTheBattle();
    assertEquals(saved, state());
  }

  @Test
  public void cAutosaveSavesSlotFourAtEachRoundStartAndContinueGameResumesIt()
  {
    // Loading slot 0 in test b brought the battle back to round 1.
    assertEquals(1, Game.round);
    finishTurn();
    // The autosave in sg4 was written at the start of round 2 and holds this state.
    String roundStart = state();
    byte[] autosave = RecordStoreManager.loadRecord("sg4");
    GameMidlet.setSoundEnabled(7, false); // Settings > Autosave: off
    finishTurn();
    assertArrayEquals("no autosave with the setting off", autosave, RecordStoreManager.loadRecord("sg4"));
    GameMidlet.setSoundEnabled(7, true);

    MenuScreen play = cancelToPlayMenu();
    assertFalse("Continue game", play.isDisabled(1));
    choose(1);
    waitForTheBattle();
    // Continue game loads the round-start autosave, not the state after the turn played with
    // autosave off.
    assertEquals(roundStart, state());
  }
}
