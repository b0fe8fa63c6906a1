/*
 * Opens Repair shop from the main menu and moves to the Units tab. It checks that the header
 * follows the highlighted unit and that the details screen's title contains that unit's title. Two
 * Backs then return to the shop and to the menu.
 */
package unnamed;

import static org.junit.Assert.*;

import org.junit.Test;

public class RepairShopTest extends GameHarness
{
  @Test
  public void browsingUnitsAndOpeningTheirDetails()
  {
    toMainMenu();
    choose(2); // Repair shop
    RepairShopScreen shop = (RepairShopScreen) GameEngine.currentScene;
    BrowserView browser = (BrowserView) shop.items[shop.selectedIndex];
    assertTrue("a map's name in the header", browser.headerPanel.title.length() > 0);
    press(RIGHT); // Units
    assertEquals(1, shop.selectedIndex);
    press(DOWN);
    Vehicle unit = (Vehicle) browser.getBrowseable(browser.list.cursor);
    assertEquals(unit.getTitle(1), browser.headerPanel.title);
    press(FIRE);
    UnitDetailsScreen details = (UnitDetailsScreen) GameEngine.currentScene;
    assertTrue(details.title.indexOf(unit.getTitle(1)) >= 0);
    press(SOFT_RIGHT);
    assertSame(shop, GameEngine.currentScene);
    press(SOFT_RIGHT);
    assertTrue(GameEngine.currentScene instanceof MenuScreen);
  }
}
