package unnamed;

import static org.junit.Assert.*;

import java.io.ByteArrayInputStream;

import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/**
 * Play > Campaign, winning its first mission (the built-in campaign "Northern front": Border patrol, The bridges,
 * Northern front), the score entered into the campaign ranking, and the rules of progress and best scores.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class CampaignTest extends GameHarness
{
  /**
   * MIDP key codes for keypad 2, 6 and 9 are their character codes.
   */
  private static final int KEY_2 = 50, KEY_6 = 54, KEY_9 = 57;

  private static BrowserView list(final int id)
  {
    // The ids used here are 53 for campaigns, 52 for missions and 14 for the result.
    waitFor("list " + id, () -> GameEngine.currentScene instanceof BrowserView && GameEngine.currentScene.id == id);
    return (BrowserView) GameEngine.currentScene;
  }

  private static void assertEnabled(BrowserView missions, boolean... enabled)
  {
    assertEquals(enabled.length, missions.list.getItemCount());
    for(int i = 0; i < enabled.length; i++) assertEquals("mission " + (i + 1) + " enabled", enabled[i], !missions.list.isDisabled(i));
  }

  /** Play > Campaign, the campaign, its mission list. */
  private static BrowserView openMissions()
  {
    choose(0); // Play
    choose(0); // Campaign
    BrowserView campaigns = list(53);
    assertEquals("Northern front", campaigns.getBrowseable(0).getTitle(0));
    press(FIRE);
    return list(52);
  }

  /**
   * Methods run by name. This one expects only mission 1 enabled, before b wins it; c reads the
   * progress and best scores that b leaves behind.
   */
  @Test
  public void aTheCampaignListsItsMissionsWithOnlyTheReachedOneEnabled()
  {
    toMainMenu();
    BrowserView missions = openMissions();
    assertEquals("Border patrol", missions.getBrowseable(0).getTitle(0));
    assertEquals("The bridges", missions.getBrowseable(1).getTitle(0));
    assertEnabled(missions, true, false, false);
    press(SOFT_RIGHT); // Back
    list(53);
    press(SOFT_RIGHT);
    waitFor("the Play menu", () -> GameEngine.currentScene instanceof MenuScreen);
    assertEquals(1, ((MenuScreen) GameEngine.currentScene).menuState);
    press(SOFT_RIGHT);
  }

  /**
   * The first mission is started and its tank placed by keys; the battle is won by destroying the computer's units
   * with Game.destroy (the rule a last lost unit ends the battle by), which the next key ends.
   */
  @Test
  public void bAWonMissionEntersTheScoreAndOpensTheNextMission()
  {
    toMainMenu();
    // The ranking table: ';' between entries, score last. A score between 100000 and 0 sorts to
    // the middle.
    GameEngine.texts[1] = "ANNA,0,5,100000;BEN,0,5,0";
    openMissions();
    press(FIRE); // Border patrol
    waitFor("the preparation", () -> GameEngine.currentScene instanceof LevelScene && Game.gameState == 1);
    assertEquals("Border patrol", Game.mission.name);
    choose(2); // Start
    waitFor("the placement", () -> Game.gameState == 2);
    press(FIRE); // the tank on the first start field
    waitFor("the story of the battle start", () -> GameEngine.currentScene instanceof MessageScreen);
    press(FIRE);
    waitFor("the battle", () -> GameEngine.currentScene instanceof Game && Game.gameState == 3);
    Vehicle[] enemy = Game.getPlayer(1).units;
    // Destroying every enemy ends the battle by the same rule as combat; the next key leaves it.
    for(int i = 0; i < enemy.length; i++)
      if(enemy[i] != null) Game.destroy(enemy[i]);
    press(UP);
    BrowserView resultScreen = list(14);
    assertEquals("Won.", resultScreen.footerPanel.title);
    int score = Game.result.order;
    assertTrue(score > 0);
    assertEquals("the best score of the mission", score, GameMidlet.bestScores[0][0]);
    ByteArrayInputStream in = new ByteArrayInputStream(RecordStoreManager.loadRecord("af"));
    // Record "af" holds the best-score matrix first, so it is read past to reach the progress
    // array.
    Serializer.readIntMatrix(in);
    // Progress 2 makes the second mission reachable.
    assertEquals("the progress as GameMidlet.loadAll reads it at the next start", 2, Serializer.readIntArray(in)[0]);

    // the campaign ranking tab asks for a name typed with the keypad
    press(SOFT_RIGHT); // Next
    waitFor("the ranking", () -> GameEngine.currentScene instanceof RankingMenu);
    RankingMenu ranking = (RankingMenu) GameEngine.currentScene;
    assertEquals(0, ranking.selectedIndex);
    RankingScreen campaignRanking = (RankingScreen) ranking.items[0];
    CodeEntryScreen name = (CodeEntryScreen) Widget.popup;
    assertEquals("New high score!", name.title);
    // A repeated key steps through its letters: 2 twice gives B.
    press(KEY_2);
    press(KEY_2);
    assertEquals("a repeated key gives its next letter", "B", name.codeField.getText());
    press(KEY_6);
    press(KEY_6);
    press(KEY_6);
    assertEquals("BO", name.codeField.getText());
    press(FIRE);
    // A two-letter name is refused and the dialog stays open.
    assertEquals("The name is too short!", name.backLabel.text);
    assertSame(name, Widget.popup);
    press(KEY_2);
    press(KEY_2);
    // 2 twice gives B again, and 9 once gives W.
    press(KEY_9);
    assertEquals("BOBW", name.codeField.getText());
    press(LEFT);
    assertEquals("left deletes", "BOB", name.codeField.getText());
    press(FIRE);
    waitFor("the name dialog closed", () -> Widget.popup == null);
    // Three entries: ANNA, BOB, BEN.
    assertEquals(3, campaignRanking.getItemCount());
    ListItem entry = (ListItem) campaignRanking.getItem(1);
    assertEquals("in its place", "BOB", entry.label);
    assertEquals(score, entry.order);
    assertEquals("C0 M5", entry.toLabel());
    // the table and the best score as GameMidlet.loadAll reads them at the next start
    in = new ByteArrayInputStream(RecordStoreManager.loadRecord("af"));
    assertEquals(score, Serializer.readIntMatrix(in)[0][0]);
    // Progress and flags are skipped; string 1 is the ranking table that texts[1] was set to.
    Serializer.readIntArray(in);
    Serializer.readBooleans(in);
    assertEquals("ANNA,0,5,100000;BOB,0,5," + score + ";BEN,0,5,0", Serializer.readStringArray(in)[1]);

    // Back: dialog 7 offers the next mission
    press(SOFT_RIGHT);
    MenuList won = dialog(7);
    assertEquals("Won.", won.title);
    assertEquals("Next mission", won.getItemText(1));
    assertFalse(won.isDisabled(1));
    choose(won, 1);
    waitFor("the next preparation", () -> GameEngine.currentScene instanceof LevelScene && Game.gameState == 1);
    assertEquals("The bridges", Game.mission.name);
    // Zero-based: The bridges is the second mission.
    assertEquals(1, Game.mission.index);
    choose(3); // Quit
    assertEnabled(list(52), true, true, false);
  }

  /** The calls endBattle makes for a won campaign mission, replayed: the progress rises once, the best score stays per mission. */
  @Test
  public void cProgressRisesOnlyFromTheLastReachedMissionAndTheBestScorePerMissionStays()
  {
    toMainMenu();
    Campaign campaign = GameMidlet.getCampaign(0);
    int progress = GameMidlet.campaignProgress[0];
    // unlockFlag returns true only when it raises the progress; a mission below the last one
    // reached changes nothing.
    assertFalse("nothing new", GameMidlet.unlockFlag((byte) 0, (byte) 1, 0)); // the first mission won again
    assertEquals(progress, GameMidlet.campaignProgress[0]);
    assertTrue("an unlock", GameMidlet.unlockFlag((byte) 0, (byte) 1, progress - 1)); // the last one reached
    assertEquals(progress + 1, GameMidlet.campaignProgress[0]);

    // Level 5 maps to column 0 and level 7 to column 2. Only a higher score replaces a column's
    // best.
    int best = GameMidlet.bestScores[0][0];
    ListItem score = campaign.createEntry();
    score.level = 5;
    score.order = best - 1;
    GameMidlet.updateBestScore(campaign, score);
    assertEquals("a lower score", best, GameMidlet.bestScores[0][0]);
    score.order = best + 1;
    GameMidlet.updateBestScore(campaign, score);
    assertEquals(best + 1, GameMidlet.bestScores[0][0]);
    score.level = 7;
    score.order = 3;
    GameMidlet.updateBestScore(campaign, score);
    assertEquals("the third mission's own", 3, GameMidlet.bestScores[0][2]);
    assertEquals(best + 1, GameMidlet.bestScores[0][0]);
  }
}
