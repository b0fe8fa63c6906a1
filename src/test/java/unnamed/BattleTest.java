package unnamed;

import static org.junit.Assert.*;

import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.GameCanvas;

import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/**
 * The hotseat battle (issue 6): test a plays a whole Duel by keys, the others are the rules it rests on, in battles of
 * "River crossing" (map 1, 12 wide) set up by keys. Built-in data (src/build/java/build): Scout 1 (power 60, DEF 1,
 * 6 moves, view 5, hover: crosses water), Tank 2 (100, DEF 3, 4 moves, view 3, cannon 25+-5 range 1-3 and machine gun
 * 12+-3 range 1-3), Howitzer 3 (70, DEF 1, 3 moves, view 4, gun 30 range 2-4 that reloads 2 turns); terrain costs grass,
 * road, bridge 1, water 2, swamp 3; defense forest 2, hills 1, depot 1; a depot gives 2 power a turn, every unit 1.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class BattleTest extends GameHarness
{
  /**
   * buy presses RIGHT n times on an empty slot and expects type n after the n-th press, so these
   * numbers are also press counts.
   */
  private static final int SCOUT = 1, TANK = 2, HOWITZER = 3;

  /**
   * Slots fill in arsenal order, so slot 0 is the first unit bought.
   */
  private static Vehicle unit(int player, int slot)
  {
    return Game.getPlayer(player).units[slot];
  }

  /** A tile of map 1 (River crossing). */
  private static int field(int column, int row)
  {
    // Tiles are numbered row by row on the 12-wide map. For example, field(6, 8) = 8 * 12 + 6 =
    // 102. The Duel map in test a is 10 wide, so that test uses raw tile numbers.
    return row * 12 + column;
  }

  /**
   * Presses the key again, as a player would, while it has no effect: the game drops a key that comes while it still
   * handles the one before (GameEngine.pendingKey) or shows a loading message.
   */
  private static void pressUntil(int key, String what, Condition done)
  {
    // Each try polls 15 times at 100 ms, giving a press about 1.5 s to take effect. The wait gives
    // up after 4 presses, about 6 s in all.
    for(int tries = 0; tries < 4; tries++)
    {
      press(key);
      for(int i = 0; i < 15; i++)
      {
        if(done.holds()) return;
        sleep(100);
      }
    }
    throw new AssertionError("no " + what + ", scene " + GameEngine.currentScene);
  }

  /** The player's arsenal: RIGHT steps a slot through the offered units (Scout, Tank, Howitzer), Back confirms. */
  private static void buy(final int player, int[] types)
  {
    // The arsenal object is kept so that its end is seen as the scene changing away from this very
    // screen.
    waitUntil("the arsenal", () -> GameEngine.currentScene instanceof ArsenalScreen);
    final ArsenalScreen arsenal = (ArsenalScreen) GameEngine.currentScene;
    for(int i = 0; i < types.length; i++)
    {
      final int slot = i;
      // One RIGHT per step, each confirmed by the slot's type, so the slot ends at type types[i].
      for(int n = 1; n <= types[i]; n++)
      {
        final int type = n;
        pressUntil(RIGHT, "unit " + type, () -> unit(player, slot).type == type);
      }
      pressUntil(DOWN, "the next slot", () -> arsenal.cursor == slot + 1);
    }
    pressUntil(SOFT_RIGHT, "end of the arsenal", () -> GameEngine.currentScene != arsenal);
  }

  /** Fire on the start tiles from the first one to the right, one per unit. */
  private static void place(final int player, int count)
  {
    for(int i = 0; i < count; i++)
    {
      final int slot = i;
      // The first unit goes on the tile the cursor starts on, and each further one on the tile
      // right of the one before.
      if(i > 0) cursorTo(RIGHT, 1, TileMap.selectedIndex + 1);
      // A unit's position stays negative until it is placed.
      pressUntil(FIRE, "the unit placed", () -> unit(player, slot).position >= 0);
    }
  }

  /** Moves the cursor with the key to the tile. */
  private static void cursorTo(int key, int times, int tile)
  {
    // The step is an integer, so tile - selectedIndex should be a multiple of times. From 100 to
    // 50 in 5 presses the step is -10 and the waypoints are 90, 80, 70, 60, 50. The last waypoint
    // is always tile itself.
    int step = (tile - TileMap.selectedIndex) / times;
    for(int i = 1; i <= times; i++)
    {
      final int next = tile - (times - i) * step;
      pressUntil(key, "the cursor on " + next, () -> TileMap.selectedIndex == next);
    }
  }

  /** The battle's help (Game help on) shown when it starts, closed by a key; then player 1's turn. */
  private static void closeHelp()
  {
    // gameState 3 is the running battle; the tests below assert 2 for placement, 4 for the result
    // and 0 after leaving.
    waitUntil("the battle's help", () -> Game.gameState == 3 && Widget.popup instanceof InfoPanel);
    pressUntil(FIRE, "player 1's turn", () -> Widget.popup == null && Game.turnPlayer == Game.getPlayer(0));
    // Gives the turn start time to be handled so the next key is not dropped.
    sleep(300);
  }

  /** River crossing as its list starts it, both arsenals and placements by keys; Animation off, attacks apply at once. */
  private static void duel(int[] first, int[] second)
  {
    toMainMenu();
    // With Animation off no DuelScene opens, so Game.attack applies damage at once and no key is
    // needed to end a duel.
    GameEngine.flags[3] = false; // Settings > Animation
    Game.mode = 0;
    Game.mission = GameMidlet.getMission(1, (byte) 0);
    Game.advance();
    // Player 1's arsenal comes first; each buy waits for its own arsenal to appear.
    buy(0, first);
    buy(1, second);
    waitUntil("the placement", () -> Game.gameState == 2);
    place(0, first.length);
    place(1, second.length);
    closeHelp();
  }

  /** Puts a unit on a tile (as a trigger's WARP does) and lets both players look again. */
  private static void put(Vehicle u, int tile)
  {
    // Moving alone leaves sight and reach stale. prepareTurn against the other player makes
    // seen[], isSpotted and movesLeftAt match the new tile.
    TileMap.moveUnit(u, tile, false);
    for(int p = 0; p < 2; p++)
      Game.getPlayer(p).prepareTurn(null, Game.getPlayer(1 - p));
  }

  /** An attack as the action list starts it: the weapons in range switched on, no random spread. */
  private static void attack(Vehicle attacker, Vehicle defender)
  {
    // With hitRatio 0 the damage is exact: cannon 25 + machine gun 12 = 37 before defense.
    for(int i = 0; i < attacker.weapons.length; i++)
      if(attacker.weapons[i] != null) attacker.weapons[i].hitRatio = 0;
    // Only weapons whose range covers this distance are switched on, as the action list does.
    attacker.updateInRange(TileMap.distance(attacker.position, defender.position));
    Game.attack(attacker, defender);
  }

  /** A duel shown to its end takes some seconds. */
  private static void waitLong(String what, Condition condition)
  {
    try
    {
      // A single retry doubles the time waitUntil allows, enough for a duel shown with animation.
      waitUntil(what, condition);
    } catch(AssertionError e)
    {
      waitUntil(what, condition);
    }
  }

  /** What the phone's screen shows (the GameCanvas's buffer). */
  private static int[] screen() throws Exception
  {
    // offscreenBuffer is not public on GameCanvas, so reflection reads what the canvas last
    // painted.
    java.lang.reflect.Field buffer = GameCanvas.class.getDeclaredField("offscreenBuffer");
    buffer.setAccessible(true);
    Image image = (Image) buffer.get(GameEngine.instance);
    int[] pixels = new int[image.getWidth() * image.getHeight()];
    image.getRGB(pixels, 0, image.getWidth(), 0, 0, image.getWidth(), image.getHeight());
    return pixels;
  }

  /** The in-battle menu (Back with no unit selected), Finish turn; the other player's turn starts. */
  private static void finishTurnByKeys(final int next)
  {
    // Back first lets go of a selected unit; only with no unit selected does Back open the menu.
    if(TileMap.activeUnit != null) pressUntil(SOFT_RIGHT, "the unit let go", () -> TileMap.activeUnit == null);
    pressUntil(SOFT_RIGHT, "the in-battle menu", () -> Widget.popup instanceof InfoPanel && Game.isMenuOpen());
    // FIRE takes the menu's highlighted first entry, Finish turn.
    pressUntil(FIRE, "Finish turn", () -> Widget.popup == null && Game.turnPlayer == Game.getPlayer(next));
    sleep(300);
  }

  @Test
  public void aHotseatDuelIsPlayedFromTheMenuToTheResult() throws Exception
  {
    toMainMenu();
    choose(0); // Play
    choose(3); // Multiplayer
    final Widget list = GameEngine.currentScene;
    // Duel is the first hotseat mission. FIRE on the list starts it and opens player 1's arsenal.
    assertTrue("the hotseat missions", list instanceof BrowserView);
    // Duel (map 0, 10 wide): player 1 starts on the two bottom rows, player 2 on the two top rows
    pressUntil(FIRE, "the first hotseat mission", () -> GameEngine.currentScene instanceof ArsenalScreen);
    buy(0, new int[] { SCOUT });
    assertEquals("Duel", Game.mission.name);
    Vehicle scout = unit(0, 0);
    assertEquals(SCOUT, scout.type);
    // Players start with 3000 credits, and the price is taken when the unit is bought.
    assertEquals("credits less the scout's price", 3000 - scout.price, Game.getPlayer(0).points);
    assertTrue(Game.getPlayer(0).ready);
    buy(1, new int[] { TANK });
    Vehicle tank = unit(1, 0);
    assertEquals(TANK, tank.type);
    waitUntil("the placement", () -> Game.gameState == 2);
    // Tile 100 is row 10, column 0 of the 10-wide map.
    place(0, 1); // the first start tile (0, 10)
    assertEquals(100, scout.position);
    cursorTo(DOWN, 1, 10);
    pressUntil(FIRE, "the tank placed", () -> tank.position == 10);
    closeHelp();
    assertSame(tank, TileMap.unitAt(10));

    // player 1: the scout goes 5 up its column of grass (5 of its 6 moves, as far as it sees)
    assertEquals(100, TileMap.selectedIndex);
    pressUntil(FIRE, "the scout selected", () -> TileMap.activeUnit == scout);
    sleep(300);
    // Mark 2 is a tile to move to and -1 is none. Tile 50 is 5 rows up (5 of 6 moves); tile 40 is
    // 6 rows up, beyond view 5.
    assertEquals("a reachable tile is marked", 2, TileMap.visibility[50]);
    assertEquals("out of sight", -1, TileMap.visibility[40]);
    cursorTo(UP, 5, 50);
    // The move may still be animating when polled, so a running animation or the arrival both
    // count as the press taking effect.
    pressUntil(FIRE, "the move", () -> Game.moveAnimation.running || TileMap.unitAt(50) == scout);
    waitUntil("the move's end", () -> TileMap.unitAt(50) == scout);
    sleep(300);
    assertNull(TileMap.unitAt(100));
    // 6 moves less 5 grass tiles at cost 1.
    assertEquals("moves left", 1, scout.movesLeft);
    // Tile 10 is 4 rows from tile 50: inside view 5 but outside weapon range 3.
    assertTrue("the scout sees the tank 4 tiles away", Game.getPlayer(0).seen[10]);
    assertFalse("but its machine gun reaches 3", scout.isSpotted(10));
    finishTurnByKeys(1);
    assertTrue("player 1's units are done", scout.done);
    assertSame("player 2 sees the map", Game.getPlayer(1), Game.viewer);

    // Tile 50 is 4 rows from the tank on tile 10.
    assertFalse("the tank sees 3 tiles", Game.getPlayer(1).seen[50]);
    // player 2: the tank goes 3 down, next to the scout, and attacks it with the cannon and the machine gun
    assertEquals(10, TileMap.selectedIndex);
    pressUntil(FIRE, "the tank selected", () -> TileMap.activeUnit == tank);
    // Three rows down, 20, 30, 40, cost 3 of the tank's 4 moves.
    cursorTo(DOWN, 3, 40);
    pressUntil(FIRE, "the move", () -> Game.moveAnimation.running || TileMap.unitAt(40) == tank);
    waitUntil("the move's end", () -> TileMap.unitAt(40) == tank);
    sleep(300);
    assertEquals(1, tank.movesLeft);
    assertTrue("the scout is in range", tank.isSpotted(50));
    // The tank attacks once per round until the scout's power is 0. At 28..42 per attack, with 1
    // power back per turn, 60 takes 2 or 3 attacks: two of 28 leave 60 - 56 + 1 = 5.
    for(int round = 1;; round++)
    {
      if(round > 1)
      {
        assertEquals("the turn starts on the tank", 40, TileMap.selectedIndex);
        pressUntil(FIRE, "the tank selected", () -> TileMap.activeUnit == tank);
      }
      cursorTo(DOWN, 1, 50);
      pressUntil(FIRE, "the action list on the scout", () -> Game.isTargeting());
      ActionMenu menu = BattleInfoPanel.actionMenu;
      assertSame(tank, menu.unit);
      assertSame(scout, menu.target);
      assertTrue(menu.isEnabled(0));
      assertEquals("START ATTACK, the special ability, cannon, machine gun", 4, menu.getItemCount());
      // Items 2 and 3 are the two weapons; both reach 1..3 and the scout is 1 tile away.
      assertTrue("both weapons reach one tile", menu.getWeapon(2).active && menu.getWeapon(3).active);
      final int before = scout.getHp();
      pressUntil(FIRE, "START ATTACK", () -> scout.getHp() < before);
      waitUntil("the duel (Animation on)", () -> GameEngine.currentScene instanceof DuelScene);
      // From round 2 a key closes the duel. Round 1 lets it run to its own end, which the screen
      // check below needs.
      if(round > 1) pressUntil(FIRE, "the duel ended by a key", () -> !(GameEngine.currentScene instanceof DuelScene));
      // 25+-5 and 12+-3 (a roll is -r..r-1), less the scout's DEF 1 on grass (defense 0)
      int dealt = before - scout.getHp();
      // Cannon 20..29 plus machine gun 9..14 is 29..43, less DEF 1 once gives 28..42. The lower
      // bound is capped by the power left, since power stops at 0.
      assertTrue("dealt " + dealt, dealt >= Math.min(before, 28) && dealt <= 42);
      assertTrue("the tank has acted", tank.done);
      if(scout.getHp() == 0) break;
      assertTrue("three attacks destroy the scout", round < 3);
      waitLong("the duel's end", () -> GameEngine.currentScene instanceof Game && !Game.attackAnimation.running && TileMap.activeUnit == null);
      sleep(300);
      // The screen is taken as the game left it and then repainted in full. Equal pixels mean the
      // duel's end already repainted the battle.
      int[] shown = screen();
      GameEngine.redraw(true);
      assertArrayEquals("the battle is painted when the duel ends, with no key: no marks, no action list", screen(), shown);
      assertSame(scout, TileMap.unitAt(50));
      finishTurnByKeys(0);
      // The 1 power comes back when player 1's turn starts.
      assertEquals("1 power regained", before - dealt + 1, scout.getHp());
      assertFalse(scout.done);
      finishTurnByKeys(1);
      // The round count rises once per pair of turns.
      assertEquals(round + 1, Game.round);
    }
    waitUntil("the result", () -> GameEngine.currentScene instanceof BrowserView && GameEngine.currentScene != list);
    BrowserView result = (BrowserView) GameEngine.currentScene;
    assertNull("the destroyed scout left the map", TileMap.unitAt(50));
    assertEquals(-1, scout.position);
    assertEquals(4, Game.gameState);
    assertEquals("Duel", result.headerPanel.title);
    assertEquals("Player 2 wins", result.footerPanel.title);
    // One unit left: the tank.
    assertTrue(Game.result.details.startsWith("Rounds\t " + Game.round + "\nUnits left\t 1"));
    // Next must open a new list, not the BrowserView object the test started from.
    pressUntil(SOFT_RIGHT, "Next: back to the hotseat missions", () -> GameEngine.currentScene == Game.pendingScreen && Game.pendingScreen != list);
    assertEquals(0, Game.gameState);
  }

  @Test
  public void bMovesFollowTheTerrainCostsWithinTheUnitsView()
  {
    duel(new int[] { TANK, SCOUT }, new int[] { TANK });
    Vehicle tank = unit(0, 0), scout = unit(0, 1);
    // field(6, 8) = 102.
    put(tank, field(6, 8)); // on the road south of the river
    put(scout, field(3, 8));
    // movesLeftAt holds the moves left on arriving at a tile, or -1 for one out of reach.
    assertEquals("all 4 moves at its tile", 4, tank.movesLeftAt[field(6, 8)]);
    // Three road tiles from row 8 to row 5 leave 4 - 3 = 1.
    assertEquals("road and bridge road cost 1", 1, tank.movesLeftAt[field(6, 5)]);
    assertArrayEquals(new int[] { field(6, 8), field(6, 7), field(6, 6), field(6, 5) }, TileMap.buildPath(tank, field(6, 5)));
    // One road tile at 1, then swamp at 3: 4 - 4 = 0, still reachable.
    assertEquals("swamp costs 3", 0, tank.movesLeftAt[field(5, 7)]);
    assertEquals("4 road tiles are 4 moves, but the tank sees 3", -1, tank.movesLeftAt[field(6, 4)]);
    assertNull(TileMap.buildPath(tank, field(6, 4)));
    assertEquals("a tank cannot enter water", -1, tank.cellCosts[field(5, 6)]);
    assertEquals(-1, tank.movesLeftAt[field(5, 6)]);
    assertNull(TileMap.buildPath(tank, field(5, 6)));
    assertEquals("nor mountains", -1, tank.cellCosts[field(10, 4)]);
    assertEquals("a hover scout crosses water at cost 2", 2, scout.cellCosts[field(3, 6)]);
    // The tile between costs 1 and the water 2: 6 - 3 = 3.
    assertEquals(3, scout.movesLeftAt[field(3, 6)]);
    // That leaves 3 - 2 = 1, so (3, 5) costs 2 on this path.
    assertEquals("straight over the water rather than by the bridge", 1, scout.movesLeftAt[field(3, 5)]);
    assertArrayEquals(new int[] { field(3, 8), field(3, 7), field(3, 6), field(3, 5) }, TileMap.buildPath(scout, field(3, 5)));
    assertEquals(-1, scout.cellCosts[field(10, 4)]);
    // the move spends the path's cost; what is left limits the next move
    Game.moveTo(tank, field(6, 5), true);
    assertSame(tank, TileMap.unitAt(field(6, 5)));
    assertNull(TileMap.unitAt(field(6, 8)));
    assertEquals(1, tank.movesLeft);
    assertEquals(0, tank.movesLeftAt[field(6, 4)]);
    // The way back costs 3, but only 1 move is left.
    assertEquals("back over the bridge is 3", -1, tank.movesLeftAt[field(6, 8)]);
  }

  @Test
  public void cUnitsSeeTheirViewAndAttackEnemiesInWeaponRangeOnly()
  {
    duel(new int[] { TANK, HOWITZER }, new int[] { SCOUT, TANK });
    Vehicle tank = unit(0, 0), howitzer = unit(0, 1), scout = unit(1, 0), enemy = unit(1, 1);
    put(tank, field(6, 8));
    put(howitzer, field(8, 8));
    put(scout, field(6, 4));
    put(enemy, field(7, 7));
    Player first = Game.getPlayer(0), second = Game.getPlayer(1);
    // Distance is rows plus columns. (6, 4) is 4 from the tank and 2 + 4 = 6 from the howitzer,
    // whose view is 4.
    assertTrue("the tank sees 3 tiles", first.seen[field(6, 5)]);
    assertFalse("4 tiles from the tank, 6 from the howitzer", first.seen[field(6, 4)]);
    // (6, 8) is 4 rows from the scout on (6, 4).
    assertTrue("the scout sees 5", second.seen[field(6, 8)]);
    // The scout is 4 tiles away, beyond the cannon's 3.
    assertFalse(tank.isSpotted(scout.position));
    // 2 tiles: the cannon and the howitzer's gun (2..4) reach the enemy tank
    assertTrue(tank.isSpotted(enemy.position));
    assertTrue(howitzer.isSpotted(enemy.position));
    assertFalse("own units are no targets", tank.isSpotted(howitzer.position));
    assertFalse(first.owns(enemy));
    // next to the howitzer (below its minimum range): seen, not attackable by it; 3 tiles from the tank: the cannon's range
    put(enemy, field(8, 7));
    assertTrue(first.seen[field(8, 7)]);
    assertFalse(howitzer.isSpotted(enemy.position));
    assertTrue(tank.isSpotted(enemy.position));
    // (9, 7) is 3 + 1 = 4 from the tank and 1 + 1 = 2 from the howitzer, inside the enemy tank's
    // 1..3.
    put(enemy, field(9, 7));
    assertFalse("4 tiles: beyond the cannon", tank.isSpotted(enemy.position));
    assertTrue("the enemy tank reaches the howitzer", enemy.isSpotted(howitzer.position));
    // the marks of the selected unit: 2 a tile to move to, 1 an enemy to attack, 3 both (the swamp takes the tank's 4 moves)
    put(enemy, field(7, 7));
    // updateVisibility fills TileMap.visibility with the marks for this unit.
    TileMap.updateVisibility(howitzer);
    assertEquals(2, TileMap.visibility[field(8, 7)]);
    assertEquals("the howitzer has 3 moves: no swamp", 1, TileMap.visibility[field(7, 7)]);
    assertEquals("water", -1, TileMap.visibility[field(8, 6)]);
    TileMap.updateVisibility(tank);
    assertEquals(3, TileMap.visibility[field(7, 7)]);
    // a unit that has attacked attacks no more this turn
    attack(tank, enemy);
    assertTrue(tank.done);
    assertFalse(tank.isSpotted(enemy.position));
    assertTrue(howitzer.isSpotted(enemy.position));
  }

  @Test
  public void dDamageIsTheWeaponsLessDefenseAndTheLastUnitLostDecidesTheWinner()
  {
    duel(new int[] { TANK, TANK }, new int[] { SCOUT, SCOUT });
    Vehicle tank = unit(0, 0), other = unit(0, 1), scout = unit(1, 0), last = unit(1, 1);
    put(tank, field(1, 9));
    put(other, field(5, 9));
    put(scout, field(1, 10)); // forest, where the other tank was placed
    put(last, field(7, 9)); // 2 tiles
    attack(tank, scout);
    // 25 + 12 = 37, less 1 + 2 = 34.
    assertEquals("cannon 25 + machine gun 12 less DEF 1 and forest 2", 60 - 34, scout.getHp());
    assertFalse(tank.weapons[0].unfired || tank.weapons[1].unfired);
    assertTrue("the cannon reloads", tank.weapons[0].isReloading());
    attack(other, last);
    // (7, 9) is 2 columns from (5, 9); 37 - 1 = 36.
    assertEquals("cannon 25 + machine gun 12 less DEF 1 on grass", 60 - 36, last.getHp());
    // round 2: 1 power back each, reloaded; a destroyed unit leaves the map, the battle goes on while one is left
    Game.finishTurn((byte) 0);
    Game.finishTurn((byte) 1);
    assertEquals(2, Game.round);
    assertEquals(27, scout.getHp());
    // 34 exceeds the 27 left, so the scout is destroyed.
    attack(tank, scout);
    assertNull(TileMap.unitAt(field(1, 10)));
    assertEquals(-1, scout.position);
    assertFalse(scout.checkCapability(2));
    assertEquals(1, Game.getPlayer(1).countUnitsWith(2));
    assertEquals("not over", 3, Game.gameState);
    // On the road the defense is 0, 1 tile from (5, 9); the 36 damage exceeds the 24 + 1 = 25
    // left.
    put(last, field(6, 9)); // road
    attack(other, last);
    assertEquals("player 2 has no unit left", 0, Game.getPlayer(1).countUnitsWith(2));
    assertEquals(4, Game.gameState);
    assertEquals("Player 1 wins", Game.result.title);
    // Units left: both of player 1's tanks.
    assertTrue(Game.result.details.startsWith("Rounds\t 2\nUnits left\t 2"));
    assertTrue("the result screen", GameEngine.currentScene instanceof BrowserView);
  }

  @Test
  public void eFinishTurnStartsTheOtherPlayersUnitsTurn()
  {
    duel(new int[] { HOWITZER }, new int[] { TANK });
    Vehicle howitzer = unit(0, 0), tank = unit(1, 0);
    put(howitzer, field(8, 4));
    put(tank, field(9, 2)); // a depot
    // One tile at cost 1: 3 - 1 = 2.
    Game.moveTo(howitzer, field(9, 4), true);
    assertEquals(2, howitzer.movesLeft);
    // (9, 4) to (9, 2) is 2, the gun's minimum range.
    assertTrue(howitzer.isSpotted(tank.position));
    attack(howitzer, tank);
    // 30 - 3 - 1 = 26, leaving 74.
    assertEquals("gun 30 less DEF 3 and depot 1", 100 - 26, tank.getHp());
    assertEquals("an attack ends the moves", 0, howitzer.movesLeft);
    Game.finishTurn((byte) 0);
    assertSame(Game.getPlayer(1), Game.turnPlayer);
    assertSame("the hotseat player on turn sees the map", Game.getPlayer(1), Game.viewer);
    assertEquals(1, Game.round);
    // 74 + 1 + 2 = 77, given at player 2's turn start.
    assertEquals("1 power and 2 of the depot", 77, tank.getHp());
    assertEquals("player 1's units wait", 0, howitzer.movesLeft);
    assertTrue(howitzer.done);
    assertEquals("the depot is nobody's yet", -1, TileMap.tileStates[tank.position]);
    Game.finishTurn((byte) 1);
    // tileStates holds the owning player's index, here 1 for player 2's tank.
    assertEquals("a unit ending its turn on a depot takes it", 1, TileMap.tileStates[tank.position]);
    assertSame(Game.getPlayer(0), Game.turnPlayer);
    assertEquals("round 2", 2, Game.round);
    assertEquals("moves back", 3, howitzer.movesLeft);
    assertFalse(howitzer.done);
    assertTrue("reload 2: the gun waits one more turn", howitzer.weapons[0].isReloading());
    assertFalse(howitzer.isSpotted(tank.position));
    Game.finishTurn((byte) 0);
    Game.finishTurn((byte) 1);
    // A pair of turns later the gun is ready, and the tank is still 2 tiles away.
    assertTrue(howitzer.isSpotted(tank.position));
  }

  @Test
  public void fFireOnOnesOwnUnitOffersItsSpecialAbilityAndNoAttackOnItself()
  {
    duel(new int[] { TANK }, new int[] { TANK });
    Vehicle tank = unit(0, 0);
    // specialCost is indexed by this number, and the cost is paid from experience.
    tank.special = 8; // the cloak, as Hold the depot's trigger (DOCLOAK) gives it
    tank.experience = 10;
    pressUntil(FIRE, "the tank selected", () -> TileMap.activeUnit == tank);
    // FIRE on the selected unit's own tile opens the action list with the unit as its own target.
    pressUntil(FIRE, "the action list on the tank itself", () -> Game.isTargeting());
    ActionMenu menu = BattleInfoPanel.actionMenu;
    assertSame(tank, menu.unit);
    assertSame(tank, menu.target);
    assertFalse("START ATTACK greyed", menu.isEnabled(0));
    assertTrue(menu.isEnabled(1));
    assertEquals("the highlight on the special", 1, menu.cursor);
    press(UP);
    assertEquals("UP skips START ATTACK to the last row", menu.getItemCount() - 1, menu.cursor);
    press(DOWN);
    assertEquals("DOWN skips it back to the special", 1, menu.cursor);
    pressUntil(FIRE, "the special used", () -> tank.status == 1);
    assertFalse(GameEngine.currentScene instanceof DuelScene);
    assertEquals("no attack on itself", 100, tank.getHp());
    assertEquals("its cost spent", 10 - Vehicle.specialCost[8], tank.experience);
  }
}
