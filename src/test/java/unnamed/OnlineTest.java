/*
 * Exercises Main menu > Online against a local GameServer on port 8642. The server is started
 * before the game boots with the jad properties that name it. The tests check the stored news, the
 * user id, the merged ranking and booster-code downloads. They compare DataLoader.countOf before
 * and after each step and read the requests the server recorded in queries. The booster test
 * starts from the news list that the first test leaves on screen.
 */
package unnamed;

import static org.junit.Assert.*;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

import stubs.GameServer;

/** Main menu > Online against the stand-in server (stubs/local.jad points the game at 127.0.0.1:8642). */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class OnlineTest extends GameHarness
{
  private static GameServer server;

  @BeforeClass
  public static void startServer() throws Exception
  {
    // The server has to listen before toMainMenu boots the game; toMainMenu does nothing on later
    // calls, so this is the only boot.
    server = GameServer.start(8642);
    toMainMenu(new String[] { "--propertiesjad", "stubs/local.jad" });
  }

  @AfterClass
  public static void stopServer()
  {
    // The booster test stops the server itself and sets the field to null, so here it may already
    // be gone.
    if(server != null) server.stop();
  }

  private static void waitForPopupText(final String text)
  {
    // The description is built once at call time, so a timeout message shows the popup text from
    // when waiting began.
    waitUntil(text + " (shown: " + (Widget.popup instanceof DownloadScreen ? ((DownloadScreen) Widget.popup).statusText : "" + Widget.popup) + ")", new Condition() { public boolean holds() {
      return Widget.popup instanceof DownloadScreen && text.equals(((DownloadScreen) Widget.popup).statusText); } });
  }

  private static void enterCodeOfPack(int row, int[] keys)
  {
    NewsScreen news = (NewsScreen) GameEngine.currentScene;
    // LEFT moves the news list cursor up to six times until it reaches the pack's row. FIRE opens
    // the pack, the keys type the code, and DOWN then FIRE send it.
    for(int i = 0; i < 6 && news.list.cursor != row; i++) press(LEFT);
    assertEquals(row, news.list.cursor);
    press(FIRE);
    for(int i = 0; i < keys.length; i++) press(keys[i]);
    press(DOWN);
    press(FIRE);
  }

  @Test
  public void aNewsUpdateStoresNewsUserIdAndTheMergedOnlineRanking()
  {
    // A campaign entry is put in text 1 before the update, to be found merged into the online
    // table in text 3.
    GameEngine.texts[1] = "ME,1,5,999";
    choose(3); // Online
    waitUntil("the News update dialog", new Condition() { public boolean holds() { return Widget.popup instanceof MenuList; } });
    press(FIRE); // Yes
    waitForPopupText("Press key.");
    int stored = DataLoader.countOf(5);
    assertTrue("a new user id", GameEngine.getText(0).startsWith("U"));
    assertTrue("our campaign entry is in the online table", GameEngine.getText(3).indexOf("ME,1,5,999") >= 0);
    assertTrue("with the others' entries", GameEngine.getText(3).indexOf(';') > 0);
    int pictures = 0;
    // Every picture request, marked by cmd=i&, must carry the user id that the update stored in
    // text 0.
    for(String query : server.queries)
      if(query.indexOf("cmd=i&") >= 0)
      {
        pictures++;
        assertTrue("a picture's request carries the user id: " + query, query.indexOf("&cid=" + GameEngine.getText(0) + "&") > 0);
      }
    assertTrue("the news pictures were fetched", pictures > 0);
    press(FIRE); // Press key.
    waitUntil("the news list", new Condition() { public boolean holds() { return Widget.popup == null; } });
    NewsScreen news = (NewsScreen) GameEngine.currentScene;
    // The list shows one row for each news item the update stored.
    assertEquals(stored, news.list.getItemCount());
    press(SOFT_RIGHT);
    waitUntil("the main menu", new Condition() { public boolean holds() { return GameEngine.currentScene instanceof MenuScreen; } });

    // a second update asks only for the news after the last one stored
    NewsScreen.rankingsReady = false;
    // With rankingsReady reset, Online asks for an update again. The count below stays the same
    // because nothing newer was stored.
    choose(3);
    waitUntil("the News update dialog", new Condition() { public boolean holds() { return Widget.popup instanceof MenuList; } });
    press(FIRE);
    waitForPopupText("Press key.");
    assertEquals(stored, DataLoader.countOf(5));
    press(FIRE);
    waitUntil("the news list", new Condition() { public boolean holds() { return Widget.popup == null; } });
  }

  @Test
  public void bBoosterCodesUnpaidPaidCancelledAndWithoutServer() throws Exception
  {
    int maps = DataLoader.countOf(4), missions = DataLoader.countOf(1);
    int[] adgmpt = { 50, 51, 52, 54, 55, 56 };
    // Key codes 50 to 57 are the Canvas digit keys 2 to 9. The query checked next carries the
    // six-letter code ADGMPT, which the server does not yet accept.
    enterCodeOfPack(3, new int[] { 50, 51, 52, 54, 55, 56, 57, 57 }); // 9 twice at the full length: not taken
    waitForPopupText("The code you entered is not valid.");
    assertTrue(server.queries.get(server.queries.size() - 1).indexOf("code=ADGMPT&") > 0);
    assertEquals(maps, DataLoader.countOf(4));
    press(FIRE);

    server.registerPaidCode("ADGMPT", 4);
    enterCodeOfPack(3, adgmpt);
    waitUntil("Download successful", new Condition() { public boolean holds() {
      return Widget.popup instanceof MenuList && "Download successful".equals(((MenuList) Widget.popup).title); } });
    // A paid code for row 3 adds exactly one map and one mission.
    assertEquals("the pack's map", maps + 1, DataLoader.countOf(4));
    assertEquals("the pack's mission", missions + 1, DataLoader.countOf(1));
    press(FIRE);
    press(SOFT_RIGHT); // back from the booster item's page

    server.stop();
    // Answers delayed by 400 ms leave time for SOFT_RIGHT to cancel the download, so no weapon is
    // stored.
    server = GameServer.start(8642, 400); // slow answers
    server.registerPaidCode("ADGMPT", 2);
    int weapons = DataLoader.countOf(3);
    enterCodeOfPack(1, adgmpt);
    press(SOFT_RIGHT);
    waitForPopupText("Download canceled.");
    assertEquals(weapons, DataLoader.countOf(3));
    press(FIRE);

    server.stop();
    // With no server listening the request fails, and the null keeps stopServer from stopping it
    // twice.
    server = null;
    enterCodeOfPack(1, adgmpt);
    waitForPopupText("Connection error.");
    assertEquals(weapons, DataLoader.countOf(3));
  }
}
