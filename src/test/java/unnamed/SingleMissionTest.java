package unnamed;

import static org.junit.Assert.*;

import java.lang.reflect.Field;

import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/**
 * Play > Single mission (issue 7) with the built-in single missions (src/build/java/build/Content.java): 2 First contact
 * (map 0 Plains 10x12, given tank, 1500 credits, units scout/tank and weapons machine gun/cannon offered, the computer's
 * scout at (3,1) and tank at (6,1), unlocks mission number 2), 3 Hold the depot, 4 Breakthrough. Prices: scout 300,
 * tank 500, howitzer 600, machine gun 100 (1 slot), cannon 250 (2 slots); a unit is sold with the weapons of its
 * record (scout 2 slots: machine gun, tank 3 slots: cannon and machine gun). The game help is switched off first (its
 * texts wait for a key); test a comes first and opens the mission from the menus, the others as the list does.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class SingleMissionTest extends GameHarness
{
  /**
   * Columns of map 0, the Plains 10x12; a field is row * WIDTH + column, so (4,10) is 104.
   */
  private static final int WIDTH = 10;

  /** The main menu with the game help off (the first time through Settings). */
  private static void boot()
  {
    toMainMenu();
    // A later boot may find the help already off, and choosing item 0 again would switch it back
    // on, hence the check.
    if(GameEngine.getFlag(0))
    {
      choose(1); // Settings
      choose(0); // Game help: off
      press(SOFT_RIGHT);
      assertFalse(GameEngine.getFlag(0));
    }
  }

  /** Opens First contact as its entry in the mission list does; returns on its preparation menu. */
  private static LevelScene openFirstContact()
  {
    // Mode 1 and mission number 2 are what the mission list sets for First contact before it
    // advances.
    Game.mode = 1;
    Game.mission = GameMidlet.getMission(2, (byte) 0);
    Game.advance();
    // The wait also needs no popup, so the next key reaches the preparation menu and not a dialog.
    waitUntil("the preparation", () -> GameEngine.currentScene instanceof LevelScene && Widget.popup == null);
    return (LevelScene) GameEngine.currentScene;
  }

  /** First contact with a scout bought besides the given tank: the tank on (3,10), the scout on (4,10). */
  private static void battleWithScout()
  {
    openFirstContact();
    choose(1); // Arsenal
    // DOWN moves from the given tank to the empty second place; RIGHT turns it into the first type
    // offered.
    press(DOWN);
    press(RIGHT); // a scout
    press(SOFT_RIGHT);
    // The units are placed in order on row 10, the tank at column 3 and the scout at column 4.
    startAndPlace(3, 4);
  }

  private static int field(int column, int row)
  {
    return row * WIDTH + column;
  }

  private static Vehicle unit(int player, int number)
  {
    return Game.getPlayer(player).getUnitByNumber(number);
  }

  /** A private field of the game (the briefing's text). */
  private static Object read(Object o, String name) throws Exception
  {
    // getDeclaredField finds only fields declared by the object's own class, not inherited ones.
    Field f = o.getClass().getDeclaredField(name);
    f.setAccessible(true);
    return f.get(o);
  }

  private static void close(int dialog)
  {
    dialog(dialog);
    press(FIRE);
    // The next key must not land on the closing dialog.
    waitUntil("the dialog closed", () -> Widget.popup == null);
  }

  @Test
  public void aTheFirstMissionFromTheMenusThroughBriefingArsenalAndPlacementToTheComputersTurn() throws Exception
  {
    boot();
    choose(0); // Play
    choose(2); // Single mission
    BrowserView list = (BrowserView) GameEngine.currentScene;
    assertEquals("First contact", list.getBrowseable(0).getTitle(0));
    // At the start only First contact is open; the other two wait for an unlock.
    assertFalse(list.list.isDisabled(0));
    assertTrue("Hold the depot is locked", list.list.isDisabled(1));
    assertTrue("Breakthrough is locked", list.list.isDisabled(2));
    press(FIRE);
    waitUntil("the preparation", () -> GameEngine.currentScene instanceof LevelScene);
    LevelScene preparation = (LevelScene) GameEngine.currentScene;
    assertEquals("First contact", Game.mission.name);
    String[] entries = { "Briefing", "Arsenal", "Start", "Quit" };
    for(int i = 0; i < entries.length; i++) assertEquals(entries[i], preparation.getItemText(i));
    choose(0); // Briefing
    waitUntil("the briefing", () -> GameEngine.currentScene instanceof MessageScreen);
    assertEquals("Enemy scouts near the road. Destroy them.", read(read(GameEngine.currentScene, "textView"), "text"));
    press(FIRE);
    waitUntil("the preparation again", () -> GameEngine.currentScene == preparation);
    choose(1); // Arsenal
    ArsenalScreen arsenal = (ArsenalScreen) GameEngine.currentScene;
    Player player = Game.getPlayer(0);
    // The mission's 1500 credits; the given tank costs nothing.
    assertEquals(1500, player.points);
    press(DOWN);
    press(RIGHT); // the first unit offered
    Vehicle scout = player.units[1];
    assertEquals("Scout", scout.description);
    // A bought unit is charged with the weapons of its record: 1500 - 300 - 100 = 1100.
    assertEquals("300 and 100 for its machine gun", 1100, player.points);
    press(FIRE); // its weapons
    assertTrue(GameEngine.currentScene instanceof WeaponSlotsScreen);
    press(DOWN);
    press(RIGHT); // a machine gun for the free slot
    // The second slot gets weapon type 1, the machine gun: 1100 - 100 = 1000.
    assertEquals(1000, player.points);
    assertEquals(1, scout.weapons[1].type);
    press(SOFT_RIGHT);
    assertSame(arsenal, GameEngine.currentScene);
    press(SOFT_RIGHT);
    assertSame(preparation, GameEngine.currentScene);
    // The player has four unit places: the given tank, the scout and two empty ones.
    assertArrayEquals(new Vehicle[] { player.units[0], scout, null, null }, player.units);
    startAndPlace(3, 4);
    assertSame(scout, TileMap.unitAt(field(4, 10)));
    assertEquals("the player's turn", player, Game.turnPlayer);
    // the computer's tank holds the road at (4,3) by the mission's order; it is far from the player's units
    Vehicle tank = unit(1, 2);
    int hold = field(4, 3), before = TileMap.distance(tank.position, hold);
    int[] power = { player.units[0].getHp(), scout.getHp() };
    finishTurn();
    assertTrue("the computer's tank moved toward its field", TileMap.distance(tank.position, hold) < before);
    assertSame(tank, TileMap.unitAt(tank.position));
    assertArrayEquals("nothing was in its range", power, new int[] { player.units[0].getHp(), scout.getHp() });
    // State 3 is the battle going on, back on the player's turn after the computer's.
    assertEquals(3, Game.gameState);
  }

  @Test
  public void bArsenalPricesFixedItemsCreditsAndSlots()
  {
    boot();
    LevelScene preparation = openFirstContact();
    choose(1); // Arsenal
    ArsenalScreen arsenal = (ArsenalScreen) GameEngine.currentScene;
    Player player = Game.getPlayer(0);
    Vehicle given = player.units[0];
    press(RIGHT);
    // RIGHT on the given tank would change its type; dialog 14 refuses and nothing is charged.
    close(14); // the given tank cannot be changed or sold
    assertSame(given, player.units[0]);
    assertEquals(1500, player.points);
    press(DOWN);
    press(RIGHT);
    assertEquals("scout 300 + machine gun 100", 1100, player.points);
    press(RIGHT);
    // RIGHT steps the type on, refunding the scout: 1100 + 400 - 500 - 250 - 100 = 650.
    assertEquals("the scout back for a tank 500 + cannon 250 + machine gun 100", 650, player.points);
    press(RIGHT);
    assertEquals("no more types offered", 650, player.points);
    assertEquals(2, player.units[1].type);
    press(DOWN);
    press(RIGHT);
    press(RIGHT); // a second tank
    // Credits may go below zero while buying: 650 - 850 = -200.
    assertEquals(-200, player.points);
    press(FIRE);
    assertSame("no weapons bought with negative credits", arsenal, GameEngine.currentScene);
    press(SOFT_RIGHT);
    sleep(300);
    assertSame("negative credits keep the player here", arsenal, GameEngine.currentScene);
    assertFalse(player.ready);
    press(LEFT); // the second tank back for a scout
    // LEFT steps back a type, refunding the tank and charging a scout: -200 + 850 - 400 = 250.
    assertEquals(250, player.points);
    Vehicle scout = player.units[2];
    press(FIRE); // the scout's weapons: machine gun, free slot
    WeaponSlotsScreen weapons = (WeaponSlotsScreen) GameEngine.currentScene;
    press(LEFT); // the machine gun sold
    // Its machine gun refunded: 250 + 100 = 350.
    assertEquals(350, player.points);
    press(SOFT_RIGHT);
    close(16); // no weapon at all
    assertSame(weapons, GameEngine.currentScene);
    press(RIGHT);
    press(RIGHT); // a cannon
    // The cannon: 350 - 250 = 100.
    assertEquals(100, player.points);
    press(DOWN);
    press(RIGHT); // and a machine gun: 3 of 2 slots
    // 100 - 100 = 0, and the slots used are 2 + 1, one more than the scout's 2.
    assertEquals(0, player.points);
    press(SOFT_RIGHT);
    sleep(300);
    assertSame("too many slots used", weapons, GameEngine.currentScene);
    press(UP);
    press(LEFT); // the cannon back for a machine gun
    // The cannon refunded and a machine gun charged: 0 + 250 - 100 = 150.
    assertEquals(150, player.points);
    press(SOFT_RIGHT);
    assertSame(arsenal, GameEngine.currentScene);
    assertEquals(1, scout.weapons[0].type);
    assertEquals(1, scout.weapons[1].type);
    press(LEFT); // the scout with its two machine guns sold
    // Unit and both guns refunded: 150 + 300 + 2 * 100 = 650.
    assertEquals(650, player.points);
    press(SOFT_RIGHT);
    assertSame(preparation, GameEngine.currentScene);
    assertTrue(player.ready);
    assertNull("no placeholder left", player.units[2]);
    // a mission that offers only machine guns and fixes the given tank's cannon: the cannon cannot be sold
    Game.mission.listE = new int[] { 1 };
    Weapon cannon = given.weapons[0];
    assertEquals(2, cannon.type);
    cannon.enabled = false;
    choose(1); // Arsenal
    press(FIRE); // the tank's weapons, the cannon first
    assertTrue(GameEngine.currentScene instanceof WeaponSlotsScreen);
    press(LEFT);
    // Dialog 15 refuses the sale; the cannon and the 650 credits stay.
    close(15);
    assertSame(cannon, given.weapons[0]);
    assertEquals(650, player.points);
    press(SOFT_RIGHT);
    press(SOFT_RIGHT);
    assertSame(preparation, GameEngine.currentScene);
    choose(3); // Quit
    waitUntil("the mission list", () -> GameEngine.currentScene instanceof BrowserView);
    // a mission without given units: leaving the arsenal without a unit
    Game.mode = 0;
    // Mode 0 with mission 0 opens straight on the arsenal, with no given unit.
    Game.mission = GameMidlet.getMission(0, (byte) 0); // Duel
    Game.advance();
    waitUntil("the arsenal", () -> GameEngine.currentScene instanceof ArsenalScreen);
    press(SOFT_RIGHT);
    // Dialog 18 refuses leaving without any unit.
    close(18);
    assertTrue(GameEngine.currentScene instanceof ArsenalScreen);
    assertFalse(Game.getPlayer(0).ready);
  }

  @Test
  public void cTheComputerChoosesItsTargetByItsTemperamentAndMovesTowardItsField()
  {
    boot();
    battleWithScout();
    Vehicle tank = unit(0, 1), scout = unit(0, 2), enemyScout = unit(1, 1), enemyTank = unit(1, 2);
    // the tank a little weaker than the full scout (60); both in the cannon's range (1-3) of the computer's tank,
    // the scout nearer; each round the computer's tank starts there with a new temperament
    tank.setHp(59);
    int post = field(4, 9);
    TileMap.moveUnit(enemyTank, post, false);
    order(enemyTank, 5); // the weakest
    int goal = field(9, 5), before = TileMap.distance(enemyScout.position, goal);
    enemyScout.task = 4; // ORDERMOVE: the computer's scout goes to a field far from the player's units
    enemyScout.target = goal;
    finishTurn();
    // For an attack order, carrier holds the target the unit chose.
    assertSame("the weakest", tank, enemyTank.carrier);
    assertTrue("the scout moved toward its field", TileMap.distance(enemyScout.position, goal) < before);
    TileMap.moveUnit(enemyTank, post, false);
    order(enemyTank, 4); // the nearest
    finishTurn();
    assertSame("the nearest", scout, enemyTank.carrier);
    TileMap.moveUnit(enemyTank, post, false);
    order(enemyTank, 2); // evasive: fires from the farthest field in its range
    tank.setHp(tank.maxHp);
    scout.setHp(scout.maxHp); // full: one shot destroys neither
    int[] power = { tank.getHp(), scout.getHp() };
    finishTurn();
    Vehicle target = enemyTank.carrier;
    // Game.units[0] and [1] hold the shooter and the target of the last shot.
    assertSame("it fired", enemyTank, Game.units[0]);
    assertSame("at its target", target, Game.units[1]);
    assertTrue(target.getHp() < power[target == tank ? 0 : 1]);
    // Evasive fires from distance 3, the far end of the cannon's range 1-3.
    assertEquals("from the cannon's full range", 3, TileMap.distance(enemyTank.position, target.position));
  }

  @Test
  public void eTheDefaultTacticsMoveIntoRangeAndFire()
  {
    boot();
    openFirstContact();
    startAndPlace(4);
    Vehicle tank = unit(0, 1), enemyScout = unit(1, 1);
    // 3 tiles from the player's tank: at the end of its machine gun's range (1-3), which it can attack from there
    TileMap.moveUnit(enemyScout, field(4, 7), false);
    order(enemyScout, 3); // aggressive, as Game.startPlacement gives every computer unit
    int power = tank.getHp();
    finishTurn();
    assertSame("it fired", enemyScout, Game.units[0]);
    assertSame(tank, Game.units[1]);
    assertTrue(tank.getHp() < power);
    assertEquals("from a field strictly inside its range", 2, TileMap.distance(enemyScout.position, tank.position));
  }

  @Test
  public void fAUnitWithAnOrderGoesToItsFieldAndFiresFromThereRoundAfterRound()
  {
    boot();
    openFirstContact();
    startAndPlace(4);
    Vehicle tank = unit(0, 1), enemyTank = unit(1, 2);
    Game.destroy(unit(1, 1)); // the computer's scout fires at no one
    int hold = field(4, 3); // ORDERHOLD: 2 tiles from where the tank is put, in its reach
    // Two tiles east of its hold field, close enough to get there this turn.
    TileMap.moveUnit(enemyTank, field(6, 3), false);
    finishTurn();
    assertEquals("the nearest free field to its goal: the goal", hold, enemyTank.position);
    TileMap.moveUnit(tank, field(4, 4), false);
    // Two rounds show it keeps holding and firing after reaching the field.
    for(int round = 0; round < 2; round++)
    {
      int power = tank.getHp();
      finishTurn();
      assertEquals("it cannot get closer and stays", hold, enemyTank.position);
      assertTrue("it fired at the tank beside it, round " + round, tank.getHp() < power);
    }
  }

  @Test
  public void gAWeakEvasiveUnitFleesFromTheEnemyAndAFailingOrderEndsTheComputersTurnAllTheSame()
  {
    boot();
    openFirstContact();
    startAndPlace(4);
    Vehicle tank = unit(0, 1), enemyScout = unit(1, 1);
    Game.destroy(unit(1, 2)); // the computer's tank fires at no one
    TileMap.moveUnit(enemyScout, field(0, 0), false);
    TileMap.moveUnit(tank, field(2, 0), false);
    enemyScout.task = 2; // ATTACK the tank, evasive
    enemyScout.carrier = tank;
    enemyScout.subTask = 2;
    enemyScout.setHp(1); // too weak to fight: it moves where the nearest enemy is farthest
    finishTurn();
    // Column 0 below row 1: it went along the west edge, away from the tank at (2,0).
    assertEquals("down the edge, away from the tank", 0, enemyScout.position % WIDTH);
    assertTrue(enemyScout.position > field(0, 1));
    enemyScout.task = 6; // FOLLOW, its leader gone: the order fails
    enemyScout.carrier = null;
    // Nothing is asserted: the test needs only this turn to come back to the player.
    finishTurn(); // and the player's next turn comes
  }

  /** SETUNITORDER ATTACK and SETUNITTEMPERAMENT as a mission gives them: the unit chooses a target in its next turn. */
  private static void order(Vehicle v, int temperament)
  {
    // Task 0 with trigger 1 is an attack order not yet carried out and carrier null means no
    // target yet; subTask is the temperament: 2 evasive, 3 aggressive, 4 nearest, 5 weakest.
    v.task = 0;
    v.carrier = null;
    v.trigger = 1;
    v.subTask = temperament;
  }

  private static void loseAndAnswer(int answer)
  {
    // Unit 1 is the only unit placed by startAndPlace(4), so its loss loses the battle.
    Game.destroy(unit(0, 1));
    press(UP); // the battle ends at the next key
    MenuList lost = dialog(4);
    assertEquals("Lost", lost.title);
    // Answer 0 is Yes, 1 is No.
    choose(lost, answer);
  }

  @Test
  public void dAWonMissionUnlocksWhatItListsALostOneOffersAnotherTry()
  {
    boot();
    // unlocks holds mission numbers; number 2 is locked before the win.
    assertFalse(ArrayUtils.containsByte((byte) 2, GameMidlet.unlocks));
    openFirstContact();
    startAndPlace(4);
    Player enemy = Game.getPlayer(1);
    for(int i = 0; i < enemy.units.length; i++)
      if(enemy.units[i] != null) Game.destroy(enemy.units[i]);
    press(UP); // the battle ends at the next key
    waitUntil("the result", () -> GameEngine.currentScene instanceof BrowserView);
    assertEquals("Won.", Game.result.title);
    assertTrue("Hold the depot (number 2)", ArrayUtils.containsByte((byte) 2, GameMidlet.unlocks));
    assertFalse(ArrayUtils.containsByte((byte) 3, GameMidlet.unlocks));
    Game.listKind = 1; // Play > Single mission
    // Rebuilds the single-mission list so its locks can be read again.
    Game.startGame();
    BrowserView list = (BrowserView) GameEngine.currentScene;
    assertFalse(list.list.isDisabled(1));
    assertTrue(list.list.isDisabled(2));
    // lost: Yes plays the mission again, No leads back to the list
    openFirstContact();
    startAndPlace(4);
    loseAndAnswer(0); // Yes
    waitUntil("the preparation again", () -> GameEngine.currentScene instanceof LevelScene && Widget.popup == null);
    assertEquals(2, Game.mission.id);
    // State 1 is a new game; No below leaves state 0.
    assertEquals("a new game", 1, Game.gameState);
    startAndPlace(4);
    loseAndAnswer(1); // No
    waitUntil("the list", () -> GameEngine.currentScene instanceof BrowserView && Widget.popup == null);
    assertEquals(0, Game.gameState);
  }
}
