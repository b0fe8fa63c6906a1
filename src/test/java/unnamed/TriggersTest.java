package unnamed;

import static org.junit.Assert.*;

import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/**
 * Mission triggers (TriggerEngine) in real battles of the built-in missions (src/build/java/build/Triggers.java):
 * 2 First contact (map 0), 3 Hold the depot and 4 Breakthrough (map 1). Events are posted as Game posts them, or come
 * from the player's moves. Test a leaves Game help off for the others (a help text waits for a key).
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class TriggersTest extends GameHarness
{
  // the tasks of the computer's units as Player.runState reads them
  private static final int ATTACK = 2, HOLD = 3, MOVE = 4, CHASE = 5, FOLLOW = 6, PATROL = 7;
  /**
   * Static for field(); each startBattle sets it, so fields refer to the map of the last battle
   * started.
   */
  private static int width;

  /** Starts a single mission as its list does, chooses Start in its preparation and places the player's units on row 10 at the columns. */
  private static void startBattle(int mission, int... columns)
  {
    toMainMenu();
    assertFalse("Game help is off (test a)", GameEngine.getFlag(0));
    Game.mode = 1;
    Game.mission = GameMidlet.getMission(mission, (byte) 0);
    Game.advance();
    width = GameMidlet.getMap(Game.mission.mapId).width;
    startAndPlace(columns);
  }

  private static void post(String event, int a, int b, int c)
  {
    int kind = 0;
    while(!GameConstants.eventNames[kind].equals(event)) kind++;
    Game.postEvent(Game.createEvent(kind, a, b, c, 0));
  }

  /** A field as the missions give it: (column, row) on the battle's map. */
  private static int field(int column, int row)
  {
    // With width 10, (1,8) is 81.
    return row * width + column;
  }

  private static Vehicle unit(int player, int number)
  {
    return Game.getPlayer(player).getUnitByNumber(number);
  }

  /** A story covers the battle and holds back the rest of its trigger until a key closes it. */
  private static void closeStory()
  {
    assertTrue("a story is shown", GameEngine.currentScene instanceof MessageScreen);
    press(FIRE);
    waitUntil("the story closed", () -> !(GameEngine.currentScene instanceof MessageScreen));
  }

  private static void openFirstContact()
  {
    choose(0); // Play
    choose(2); // Single mission
    // FIRE opens the first entry, First contact.
    press(FIRE); // the first one
  }

  @Test
  public void aHelpTextsShowOnlyWithTheGameHelpSettingOn()
  {
    toMainMenu();
    // The help starts on; by name order this test runs first and leaves it off for the others.
    assertTrue(GameEngine.getFlag(0));
    openFirstContact();
    waitUntil("the help of the preparation", () -> Widget.popup instanceof InfoPanel);
    assertEquals("Help", ((InfoPanel) Widget.popup).title);
    assertEquals("First contact", Game.mission.name);
    press(FIRE); // Next
    waitUntil("the help closed", () -> Widget.popup == null);
    choose(3); // Quit
    // Quit leads to the mission list; two Backs reach the main menu.
    press(SOFT_RIGHT);
    press(SOFT_RIGHT);
    choose(1); // Settings
    choose(0); // Game help: off
    press(SOFT_RIGHT);
    openFirstContact();
    waitUntil("the preparation", () -> GameEngine.currentScene instanceof LevelScene);
    // A help would show within this wait; none after 500 ms is the check.
    sleep(500);
    assertNull("no help with the setting off", Widget.popup);
  }

  @Test
  public void bEventsMatchTheirKindAndArgumentsAndMinusOneMatchesAny()
  {
    startBattle(3, 6, 9); // Hold the depot: tanks 1 and 2
    int depot = field(1, 8);
    Vehicle first = unit(0, 1), second = unit(0, 2);
    assertEquals(0, second.status);
    // FIELDOCCUPIED(player 1, any unit, the depot): the unit of the event is cloaked and gets experience 10
    post("FIELDOCCUPIED", 0, 1, field(2, 8));
    post("FIELDENTERED", 0, 1, depot);
    post("FIELDOCCUPIED", 1, 1, depot);
    assertEquals("another field, event or player", 0, first.status);
    assertEquals(0, unit(1, 1).status);
    post("FIELDOCCUPIED", 0, 2, depot);
    assertEquals("DOCLOAK", 8, second.special);
    assertEquals(1, second.status);
    assertEquals("SETUNITPROPERTY EXPERIENCE", 10, second.experience);
    assertEquals("only the unit of the event", 0, first.status);
    post("FIELDOCCUPIED", 0, 1, depot);
    assertEquals("once: it is not rearmed", 0, first.status);
    // TURNSTARTS(round 2): SETMAPTILE, a bridge over the river
    int north = field(4, 5), south = field(4, 6);
    // Round 3 does not match; only round 2 lays the bridge.
    post("TURNSTARTS", 3, 0, 0);
    // A cost of -1 marks a field the unit cannot enter.
    assertEquals("water: tanks cannot go", -1, first.cellCosts[north]);
    post("TURNSTARTS", 2, 0, 0);
    assertEquals(4, TileMap.tiles[north]);
    assertEquals(4, TileMap.tiles[south]);
    assertTrue("the move costs follow the tiles", first.cellCosts[north] > 0 && first.cellCosts[south] > 0);
  }

  @Test
  public void cTriggersAndEventTypesAreSwitchedOnAndOffAndRearmed()
  {
    startBattle(4, 6, 9); // Breakthrough: tank 1 on the road, howitzer 2
    Vehicle tank = unit(0, 1), howitzer = unit(0, 2), scout = unit(1, 4);
    int power = tank.getHp();
    Game.moveTo(tank, field(6, 7), true);
    assertEquals("on the mine, which is off at the start", power, tank.getHp());
    // ANYFIELDENTERED (switched on at the start) of the middle bridge switches the mine on and itself off
    Game.moveTo(tank, field(6, 6), true);
    assertEquals(field(6, 6), tank.position);
    assertFalse("DISABLEEVENT", TriggerEngine.eventsEnabled[1]);
    post("FIELDENTERED", 0, 1, field(6, 7));
    // KICK pushes one row south each time: (6,6), then (6,7), then (6,8).
    assertEquals("KICK south", field(6, 7), tank.position);
    // Each firing takes 20 power, so two take 40.
    assertEquals("MODUNITPROPERTY power -20", power - 20, tank.getHp());
    post("FIELDENTERED", 0, 1, field(6, 7));
    assertEquals("REARMTRIGGER: again", field(6, 8), tank.position);
    assertEquals(power - 40, tank.getHp());
    // the teleporter: WARP to the north bank, the mine off
    Game.moveTo(howitzer, field(9, 9), true);
    // Entering (9,9) warps the howitzer to (9,3), and the unit lookup moves with it.
    assertEquals(field(9, 3), howitzer.position);
    assertSame(howitzer, TileMap.unitAt(field(9, 3)));
    assertNull(TileMap.unitAt(field(9, 9)));
    post("FIELDENTERED", 0, 1, field(6, 7));
    // The tank stays at (6,8): the mine no longer fires.
    assertEquals("DISABLETRIGGER", field(6, 8), tank.position);
    // there the howitzer sees the scout: its sight posts the CANSEE kind switched on at the start
    assertEquals("SETUNITSYMBOL red", 1, scout.stance);
    assertEquals("ORDERABORT, ORDERMOVE", MOVE, scout.task);
    assertEquals(field(8, 0), scout.target);
  }

  @Test
  public void dCountersCountUpAndDownAndFireAtTheirValue()
  {
    startBattle(3, 6, 9);
    // counter 1 counts the turns (the first at the start): at 5 a tank for the computer
    for(int turn = 2; turn < 5; turn++) post("EVERYTURN", 0, 0, 0);
    assertNull(unit(1, 4));
    post("EVERYTURN", 0, 0, 0);
    Vehicle bought = unit(1, 4);
    assertNotNull("BUYUNIT: number 4 after the computer's three units", bought);
    assertSame(bought, TileMap.unitAt(field(6, 4)));
    assertEquals(1, bought.owner);
    assertEquals("ORDERCHASE", CHASE, bought.task);
    assertSame(unit(0, 1), bought.carrier);
    // The story shown by BUYUNIT must be closed before more events reach the battle.
    closeStory();
    assertTrue(GameEngine.currentScene instanceof Game);
    // counter 0: +1 for a unit of player 1 on the depot, -1 for the computer's; at 3 a story, then the win
    int depot = field(1, 8);
    // +1, +1, -1, +1: the counter is 2 after these four.
    post("FIELDOCCUPIED", 0, 1, depot);
    post("FIELDOCCUPIED", 0, 2, depot);
    post("FIELDOCCUPIED", 1, 1, depot);
    post("FIELDOCCUPIED", 0, 1, depot);
    assertTrue("2: not yet", GameEngine.currentScene instanceof Game);
    post("FIELDOCCUPIED", 0, 2, depot);
    // The winner is set but the state stays 3 until the story is closed.
    assertEquals("SETWINNER waits for the story", 3, Game.gameState);
    closeStory();
    waitUntil("the result", () -> GameEngine.currentScene instanceof BrowserView);
    assertEquals("Won.", Game.result.title);
  }

  @Test
  public void eACounterResetAndItsRearmedTriggerGiveASupplyDropEverySixTurns()
  {
    startBattle(4, 6, 9);
    Vehicle[] own = Game.getPlayer(0).units, enemy = Game.getPlayer(1).units;
    int[] view = new int[enemy.length];
    for(int i = 0; i < enemy.length; i++) view[i] = enemy[i].viewRange;
    for(int drop = 1; drop <= 2; drop++)
    {
      // 30 damage on both units, so the heal shows.
      for(int i = 0; i < 2; i++) own[i].takeDamage(30, false, 0);
      // The first drop counts from 1 and needs 4 events plus the one below; after its reset to 0
      // the second needs 5 plus one.
      for(int turn = drop == 1 ? 2 : 1; turn < 6; turn++) post("EVERYTURN", 0, 0, 0);
      assertEquals("no drop before turn 6", own[0].maxHp - 30, own[0].getHp());
      post("EVERYTURN", 0, 0, 0);
      // Power 999 is clamped to maxHp.
      for(int i = 0; i < 2; i++) assertEquals("SETALLUNITSPROPERTY power 999, clamped", own[i].maxHp, own[i].getHp());
      // View range drops by 1 at each drop.
      for(int i = 0; i < enemy.length; i++) assertEquals("MODALLUNITSPROPERTY view -1", view[i] - drop, enemy[i].viewRange);
    }
  }

  @Test
  public void fTheTargetAreaAndMarksMoveWhenTheBridgeheadIsReached()
  {
    startBattle(4, 6, 9);
    int[] bridgehead = { field(6, 4), field(7, 4) }, edge = { field(5, 0), field(6, 0) };
    byte[] marks = TriggerEngine.marks;
    assertArrayEquals("ADDTOTARGETAREA", bridgehead, Game.targetIds);
    // Mark 2 is green, 3 blue and 0 unmarked.
    assertEquals("MARKFIELD green", 2, marks[bridgehead[0]]);
    assertEquals(2, marks[bridgehead[1]]);
    assertEquals("blue", 3, marks[field(9, 9)]);
    assertEquals(3, marks[field(1, 8)]);
    assertEquals(0, marks[edge[0]]);
    // (8,4) lies beside the area but outside it.
    post("FIELDENTERED", 0, 1, field(8, 4));
    assertArrayEquals("outside the area", bridgehead, Game.targetIds);
    // a unit of player 1 ends its move in the area: PLAYERINTARGETAREA
    post("FIELDENTERED", 0, 1, bridgehead[1]);
    assertArrayEquals("CLEARTARGETAREA, ADDTOTARGETAREA", edge, Game.targetIds);
    assertEquals("UNMARKFIELD", 0, marks[bridgehead[0]]);
    assertEquals(0, marks[bridgehead[1]]);
    assertEquals(2, marks[edge[0]]);
    assertEquals(2, marks[edge[1]]);
    assertEquals(3, marks[field(9, 9)]);
    // DISABLECOUNTER: the turns no longer count to the supply drop at 6
    int view = unit(1, 3).viewRange;
    // These turns would bring the counter to 6 if it still counted; the enemy's view range is
    // unchanged.
    for(int turn = 2; turn <= 6; turn++) post("EVERYTURN", 0, 0, 0);
    assertEquals(view, unit(1, 3).viewRange);
    // ENABLEALLTRIGGERS switched on the trigger of the north edge (off at the start); the old area is gone
    post("FIELDENTERED", 0, 1, bridgehead[0]);
    assertTrue(GameEngine.currentScene instanceof Game);
    post("FIELDENTERED", 0, 1, edge[0]);
    closeStory();
    waitUntil("the end of the battle", () -> Game.gameState == 4);
  }

  @Test
  public void gUnitsChangeTheirOwnerAndWeapons()
  {
    startBattle(4, 6, 9);
    Vehicle tank = unit(0, 1), defector = unit(1, 1);
    int at = defector.position;
    // Round 4 hands the computer's unit 1 to the player.
    post("TURNSTARTS", 4, 0, 0);
    assertEquals("SETUNITOWNER", -1, Game.getPlayer(1).indexOf(defector));
    assertTrue(Game.getPlayer(0).owns(defector));
    // It takes a new number among player 0's units.
    assertSame("named by its new owner's number", defector, unit(0, defector.number));
    assertSame("where it stood", defector, TileMap.unitAt(at));
    // the armory: SELLALLWEAPONS, then BUYWEAPON a howitzer gun (weapon 3)
    post("FIELDENTERED", 0, 1, field(1, 8));
    int fitted = 0;
    // Exactly one fitted weapon must remain, of type 3.
    for(int i = 0; i < tank.weapons.length; i++)
      if(tank.weapons[i] != null)
      {
        fitted++;
        assertEquals(3, tank.weapons[i].type);
      }
    assertEquals(1, fitted);
  }

  @Test
  public void hOrdersAndTemperamentsOfTheComputerAtTheStart()
  {
    startBattle(2, 4); // First contact: scout 1, tank 2
    // Temperament 2 is evasive; trigger 2 is the defend order.
    assertEquals("SETUNITTEMPERAMENT EVASIVE", 2, unit(1, 1).subTask);
    assertEquals("SETUNITORDER DEFEND", 2, unit(1, 2).trigger);
    assertEquals("ORDERHOLD", HOLD, unit(1, 2).task);
    assertEquals(field(4, 3), unit(1, 2).target);
    // Each startBattle goes back to the main menu and starts a new battle.
    startBattle(3, 6, 9); // Hold the depot: scout 1, tank 2, howitzer 3
    assertEquals("ORDERMOVE", MOVE, unit(1, 1).task);
    assertEquals(field(2, 7), unit(1, 1).target);
    assertEquals("ORDERCHASE", CHASE, unit(1, 2).task);
    assertSame(unit(0, 1), unit(1, 2).carrier);
    assertEquals("ORDERDEFEND", FOLLOW, unit(1, 3).task);
    assertSame(unit(1, 2), unit(1, 3).carrier);
    startBattle(4, 6, 9); // Breakthrough: tanks 1 and 2, howitzer 3, scout 4
    Vehicle scout = unit(1, 4);
    assertEquals("ORDERPATROL", PATROL, scout.task);
    // The patrol points in history, then -1; historyIndex 0 points at the first.
    assertArrayEquals(new int[] { field(1, 3), field(10, 3), -1 }, scout.history);
    assertEquals(0, scout.historyIndex);
    assertEquals("ORDERATTACK", ATTACK, unit(1, 2).task);
    assertSame(unit(0, 1), unit(1, 2).carrier);
    assertEquals("ORDERFOLLOW", FOLLOW, unit(1, 1).task);
    assertSame(unit(1, 2), unit(1, 1).carrier);
  }

  @Test
  public void jAStoryAtATurnsEndHoldsTheHandOverUntilItIsClosed()
  {
    startBattle(3, 6, 9);
    int depot = field(1, 8);
    // Two holds before; the move at the turn's end is the third, bringing the counter to 3.
    post("FIELDOCCUPIED", 0, 1, depot);
    post("FIELDOCCUPIED", 0, 1, depot);
    TileMap.moveUnit(unit(0, 1), depot, false);
    press(SOFT_RIGHT);
    choose(dialog(4), 0); // Finish turn: the unit on the depot holds it the third time
    waitUntil("the story", () -> GameEngine.currentScene instanceof MessageScreen);
    sleep(500);
    // The hand-over to the computer waits for the story.
    assertSame("the computer waits", Game.getPlayer(0), Game.turnPlayer);
    closeStory();
    waitUntil("the result", () -> GameEngine.currentScene instanceof BrowserView);
    // Still round 1: the battle ended before the computer's turn.
    assertTrue(Game.result.details, Game.result.details.startsWith("Rounds\t 1\n"));
  }

  @Test
  public void iNoAutomaticWinAndTheComputerWinsInRoundEight()
  {
    startBattle(3, 6, 9);
    Player enemy = Game.getPlayer(1);
    for(int i = 0; i < enemy.units.length; i++)
      if(enemy.units[i] != null) Game.destroy(enemy.units[i]);
    assertEquals("DONTWINAUTOMATICALLY: the battle goes on", 3, Game.gameState);
    // round 8: DISABLEALLTRIGGERS, a story, then SETWINNER the computer
    post("TURNSTARTS", 8, 0, 0);
    // After round 8 the depot cloaks nobody, as all triggers are off.
    post("FIELDOCCUPIED", 0, 1, field(1, 8));
    assertEquals(3, Game.gameState);
    closeStory();
    waitUntil("the Lost dialog", () -> Widget.popup instanceof InfoPanel);
    assertEquals("Lost", ((InfoPanel) Widget.popup).title);
    assertEquals("all triggers off: the depot cloaks nobody", 0, unit(0, 1).status);
    press(DOWN);
    press(FIRE); // No
    waitUntil("the list of missions", () -> GameEngine.currentScene instanceof BrowserView);
  }

  @Test
  public void kABoughtComputerUnitWhoseChaseTargetIsLostFightsOnWithTheDefaultTactics()
  {
    startBattle(3, 6, 9);
    // Four events bring counter 1 from 1 to 5, which buys the tank.
    for(int turn = 1; turn < 5; turn++) post("EVERYTURN", 0, 0, 0);
    closeStory(); // BUYUNIT: a tank north of the middle bridge chases unit 1
    Vehicle tank = unit(0, 2);
    for(int i = 1; i <= 3; i++) Game.destroy(unit(1, i)); // the bought tank alone fires
    // Destroying player 0's unit 1 leaves the bought tank without its chase target.
    Game.destroy(unit(0, 1));
    TileMap.moveUnit(tank, field(6, 6), false); // 2 tiles south of it, on the bridge
    for(int round = 0; round < 2; round++)
    {
      int power = tank.getHp();
      finishTurn();
      assertTrue("it fired, round " + round, tank.getHp() < power);
    }
  }
}
