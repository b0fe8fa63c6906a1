/*
 * Checks the ranking table's sorting, its ten-entry cap and that its text form reads back the
 * same, using ItemTable on its own. It then opens Info > Ranking list through the harness to check
 * the tabs, and measures glyph widths of the menu font and a one-character BitmapFont.
 */
package unnamed;

import static org.junit.Assert.*;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;

import org.junit.Test;

@org.junit.FixMethodOrder(org.junit.runners.MethodSorters.NAME_ASCENDING)
public class RankingTest extends GameHarness
{
  /**
   * Builds an entry that serializes as "NAME,1,5,SCORE". The order field holds the score the table
   * sorts by.
   */
  private static ListItem entry(String name, int score)
  {
    ListItem item = new ListItem(0);
    item.label = name;
    item.count = 1;
    item.level = 5;
    item.order = score;
    return item;
  }

  @Test
  public void aTableKeepsTheBestTenInOrderAndReadsBackItsText()
  {
    ItemTable table = new ItemTable();
    assertTrue(table.parse((byte) 0, "ANNA,1,5,300;BEN,1,6,200"));
    // 250 falls between ANNA's 300 and BEN's 200, so CLEO goes in at index 1.
    assertEquals(1, table.addItem(entry("CLEO", 250)));
    assertEquals("an equal score goes behind the older one", 3, table.addItem(entry("DAN", 200)));
    for(int i = 0; i < 6; i++) table.addItem(entry("E" + i, 100));
    assertEquals(10, table.items.length);
    // The table is full (ANNA, CLEO, BEN, DAN and six at 100). LAST ties the lowest score, goes
    // behind them and falls off the end.
    assertEquals("not among the best ten", -1, table.addItem(entry("LAST", 100)));
    // 101 beats the six entries at 100, so BETTER goes in at index 4 and pushes the last of them
    // out, keeping ten entries.
    assertEquals(4, table.addItem(entry("BETTER", 101)));
    assertEquals(10, table.items.length);

    ItemTable copy = new ItemTable();
    assertTrue(copy.parse((byte) 0, table.serialize()));
    assertEquals(table.serialize(), copy.serialize());
    assertEquals("CLEO", copy.getItem(1).label);
    assertEquals(250, copy.getItem(1).order);
    assertFalse("a broken text", new ItemTable().parse((byte) 0, "ANNA,1,x,300"));
  }

  @Test
  public void bInfoRankingListShowsTheStoredTablesInTabs() throws Exception
  {
    toMainMenu();
    GameEngine.texts[1] = "ANNA,1,5,300;BEN,1,6,200";
    choose(4); // Info
    choose(1); // Ranking list
    RankingMenu ranking = (RankingMenu) GameEngine.currentScene;
    press(LEFT);
    assertEquals(0, ranking.selectedIndex);
    RankingScreen campaign = (RankingScreen) ranking.items[0];
    // The campaign tab reads the two entries set in text 1 above.
    assertEquals(2, campaign.getItemCount());
    assertEquals("ANNA", ((ListItem) campaign.getItem(0)).label);
    assertTrue("the font's J keeps its hook below the baseline: wider than I", GameEngine.menu.measureWidth("J", 0, 1) > GameEngine.menu.measureWidth("I", 0, 1));
    ByteArrayOutputStream font = new ByteArrayOutputStream(); // a font of one character, code 255, 3 columns wide
    Serializer.writeIntArray(font, new int[] { 255 });
    Serializer.writeBytes(font, new byte[] { 3 });
    Serializer.writeBytes(font, new byte[] { 1, 2, 4 });
    // The stream holds the character codes, their widths and then the glyph columns, so the width
    // of character 255 comes out as its stored 3.
    assertEquals(3, new BitmapFont(new ByteArrayInputStream(font.toByteArray()), 1, 8, 3, 16, 1, new int[] { 0 }).measureWidth("\u00ff", 0, 1));
    press(RIGHT);
    press(RIGHT);
    assertEquals("Online ranking", ((RankingScreen) ranking.items[2]).label);
    press(SOFT_RIGHT);
    assertEquals(3, ((MenuScreen) GameEngine.currentScene).menuState);
  }
}
