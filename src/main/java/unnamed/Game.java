/*
 * Runs the battle screen and a whole game, with every piece of battle state kept in static fields
 * around one Game widget that loadMission creates on first use. The flow runs startGame → list
 * screen → advance → startMission → loadMission → preparation or arsenal → startPlacement → place
 * for player 0, then player 1 → startBattle. After that, startTurn, finishTurn and resume hand the
 * turn back and forth until setWinner moves gameState to 4 and checkEnd calls endBattle. Keys and
 * scene events come in through keyPressed and handleCommand, which route them by gameState and by
 * the source widget. Most steps call postEvent so the mission's triggers can react. save and
 * loadBytes write and read the battle in one fixed field order.
 */
package unnamed;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * The battle screen and the flow of a game: the mission lists, the mission preparation, the arsenal, the placement,
 * the battle of two players (the second may be the computer), the in-battle menu, the end of a battle and saved battles.
 */
public final class Game extends Widget {

	/** something that runs over several frames when a turn ends: a move along a path (moveAnimation), an attack (attackAnimation) */
	public static final class Animation {
		/**
		 * Set while frames are being shown. runComputer stops while attackAnimation is running,
		 * and handleCommand clears the flag when the DuelScene closes.
		 */
		public boolean running;

		/**
		 * Ignores frame and returns only the running flag.
		 */
		public final boolean isRunning(int frame) {
			return running;
		}
	}

	/**
	 * Pixel size of one map tile. Every view, cursor and animation position is a tile column or
	 * row times this value, drawn on a 176x208 pixel screen.
	 */
	private static final int TILE = 20;
	/**
	 * Indexed by a player's index (0 or 1), by a unit's owner and by a depot's tileStates value.
	 */
	private static final int[] PLAYER_COLORS = { 0x3060ff, 0xcc0000 };

	/** the list the Play menu opens: 2 campaigns, 1 single missions, 0 multiplayer */
	public static int listKind;
	/** the kind of the chosen game: 0 hotseat, 1 single mission, 2 campaign */
	public static int mode;
	/**
	 * advance checks mission first and campaign second, so a chosen mission takes priority over
	 * showing the campaign's list.
	 */
	public static BrowseableItems mission;
	public static Campaign campaign;
	/** the list of missions the game was chosen from */
	public static Widget pendingScreen;

	/**
	 * loadMission rebuilds both entries, and loadBytes replaces them again with the players read
	 * from the save.
	 */
	public static Player[] players;
	/** the player whose view the map shows (the human one) and the player whose turn it is */
	public static Player viewer;
	public static Player turnPlayer;
	/** 0 none, 1 setup, 2 placement, 3 battle, 4 over */
	public static int gameState;
	/** the round, counted from 1 */
	public static int round;
	/**
	 * When this is set at the moment an attack's DuelScene closes, handleCommand ends the current
	 * turn instead of letting the computer go on. finishTurn clears it.
	 */
	public static boolean turnDone;
	public static final Animation moveAnimation = new Animation();
	public static final Animation attackAnimation = new Animation();
	/**
	 * One flag per player. If it is set, that player becomes the winner when the other loses its
	 * last unit with capability 2. loadMission sets both flags, and loadBytes restores them.
	 */
	public static boolean[] autoWin;
	/** the target area of the mission */
	public static int[] targetIds = new int[0];
	/**
	 * Refers to the TriggerEngine.slots array as it stood when Game was initialised.
	 */
	public static Vehicle[] presetUnits = TriggerEngine.slots;
	/** the two units of an attack */
	public static final Vehicle[] units = new Vehicle[2];
	/**
	 * effects, projectiles and sprites are filled by loadSprites before placement or before a
	 * loaded battle starts.
	 */
	public static GameSprite[] effects;
	public static GameSprite[] projectiles;
	public static GameSprite[] sprites;
	/** the winner's summary */
	public static ListItem result;
	/** ranking table of the result: 0 campaign, 1 mission */
	public static int scoreKind;

	/**
	 * Created once by loadMission and reused by every later mission. It is the scene shown during
	 * battle and the listener of the preparation scene.
	 */
	private static Game instance;
	private static TileMap map;
	private static BattleInfoPanel panel;
	private static LevelScene preparation;
	/**
	 * Index of the player who is placing units or whose turn it is. It is also written into saves.
	 */
	private static int current;
	/**
	 * Stays -1 until setWinner sets it. endBattle sets it back to -1, so checkEnd calls endBattle
	 * only once per battle.
	 */
	private static int winner;
	/**
	 * Tile index under the cursor. columnOf and rowOf turn it into map coordinates.
	 */
	private static int cursor;
	/**
	 * Pixel offset of the view's top-left corner inside the map. scrollToCursor keeps it inside
	 * the map.
	 */
	private static int viewX;
	private static int viewY;
	/**
	 * Set while the action list is open. battleKey then sends every key except action 8 to the
	 * list.
	 */
	private static boolean targeting;
	/**
	 * Set only while inGameMenu waits for its menu's answer.
	 */
	private static boolean menuOpen;
	/** the player whose ended turn is handed over once the story shown at its end is closed (-1: none) */
	private static int ending = -1;
	// the unit moving along its path and where it is drawn
	private static Vehicle moving;
	/**
	 * movingX and movingY are map pixel positions, and paint subtracts the view offset from them.
	 */
	private static int movingX;
	private static int movingY;

	private Game() {
		super(70);
	}

	// ------------------------------------------------------------------------------------------------ game flow

	/**
	 * opens the list of the games of the mode chosen in the Play menu
	 */
	public static final void startGame() {
		mission = null;
		campaign = null;
		// listKind 0, 1 or any other value picks one of three screen ids. The new list becomes
		// pendingScreen, the screen advance and leave come back through.
		pendingScreen = GameMidlet.createScreen(listKind == 0 ? 25 : (listKind == 1 ? 54 : 53), GameMidlet.gameState);
		GameEngine.switchScene(pendingScreen, null, true);
	}

	/**
	 * goes on after a choice in a list: to the missions of the chosen campaign, back to the campaigns, or into the
	 * chosen mission
	 */
	public static final void advance() {
		// leave and restart reuse this. leave clears mission, so it falls through to the
		// campaign's list when a campaign is set and to startGame when none is.
		if (mission != null) {
			startMission();
		} else if (campaign != null) {
			pendingScreen = GameMidlet.createScreen(52, GameMidlet.gameState);
			GameEngine.switchScene(pendingScreen, null, true);
		} else {
			startGame();
		}
	}

	/**
	 * In mode 0 the preparation scene is skipped and player 0's arsenal opens directly.
	 * handleCommand case 43 then continues to player 1's arsenal and to placement.
	 */
	private static void startMission() {
		loadMission();
		if (mode == 0) {
			setupUnits(0);
		} else {
			preparation = new LevelScene(45);
			preparation.setListener(instance);
			preparation.createScene(6);
			preparation.addChild(new SoftKeyBar(3, "Selection", "Back"));
			GameEngine.switchScene(preparation, null, true);
			postEvent(createEvent(14, 1, 0, 0, 0));
		}
	}

	/**
	 * the map, the players with the units the mission gives them and the mission's triggers
	 */
	private static void loadMission() {
		// The widget and its panel are built on the first mission only; later missions keep them.
		if (instance == null) {
			instance = new Game();
			panel = new BattleInfoPanel(instance);
			instance.addChild(panel);
		}
		// In campaign mode the mission's place is taken from the campaign, so it is right even
		// when the mission was loaded with index 0, as loadBytes does.
		if (mode == 2)
			mission.index = (byte) campaign.indexOf(mission);
		scoreKind = mode == 2 ? 0 : 1;
		map = GameMidlet.getMap(mission.mapId);
		map.load(null, null);
		players = new Player[2];
		for (int i = 0; i < 2; i++) {
			// A player's kind comes from listI, or is 2 when the mission has no listI. Elsewhere
			// kind 2 marks the player whose keys are handled and whose win counts as won.
			Player p = players[i] = new Player((byte) i, (byte) (mission.listI == null ? 2 : mission.listI[i]),
					"Player " + (i + 1));
			p.points = i == 0 ? mission.credits1 : mission.credits2;
			p.createUnits(i == 0 ? mission.unitSlots1 : mission.unitSlots2, i == 0 ? mission.listA : mission.listB);
			// the units the mission gives cannot be sold
			for (int j = 0; j < p.units.length; j++)
				if (p.units[j] != null)
					p.units[j].enabled = false;
		}
		// These lines reset the per-battle state, so a restarted or loaded mission does not carry
		// over the round, the turn or a winner.
		autoWin = new boolean[] { true, true };
		winner = -1;
		round = 1;
		current = 0;
		turnDone = false;
		gameState = 1;
		TriggerEngine.start(mission);
	}

	/**
	 * Waits on the arsenal screen; its close reaches handleCommand as source id 43.
	 */
	private static void setupUnits(int player) {
		current = player;
		GameEngine.switchScene(new ArsenalScreen(instance, players[player], mission), null, true);
		postEvent(createEvent(14, 2, player, 0, 0));
	}

	/**
	 * the preparation menu: Briefing, Arsenal, Start, Quit
	 */
	private static void prepare(int choice) {
		// Choice 0 shows the briefing, 1 the arsenal and 2 starts. Any other index, -1 included,
		// leaves the mission.
		switch (choice) {
		case 0:
			GameMidlet.showStory(ResourceCache.getImage("/interface/storyBG.png"), mission.description, instance, 1);
			break;
		case 1:
			setupUnits(0);
			break;
		case 2:
			// Start is refused while player 0 has no unit with capability 12. The dialog's answer
			// is read and dropped.
			if (players[0].countUnitsWith(12) == 0) {
				GameMidlet.createPanel(1, 18, null).getSelectedValue();
				break;
			}
			startPlacement();
			break;
		default:
			leave();
		}
	}

	/**
	 * back to the list the mission was chosen from
	 */
	private static void leave() {
		// gameState 0 and a disposed map come before advance, so the list screens run with no
		// battle loaded.
		gameState = 0;
		TileMap.dispose();
		mission = null;
		MusicPlayer.play(2, 0, -1, false);
		advance();
	}

	/**
	 * Fetches a fresh copy of the mission record by id and place. advance then finds mission set
	 * and starts it from the beginning.
	 */
	private static void restart() {
		mission = GameMidlet.getMission(mission.id, mission.index);
		advance();
	}

	// ------------------------------------------------------------------------------------------------ placement

	/**
	 * the tactics of a computer unit that no trigger has given other orders: it attacks (SETUNITORDER ATTACK), aggressive
	 */
	static void setDefaultTactics(Vehicle u) {
		u.trigger = 1;
		u.subTask = 3;
	}

	/**
	 * Every existing unit gets its side, its number, its state and its costs. Units of players
	 * whose kind is not 2 also get the default tactics.
	 */
	private static void startPlacement() {
		for (int p = 0; p < 2; p++) {
			Player player = players[p];
			for (int i = 0; i < player.units.length; i++) {
				Vehicle u = player.units[i];
				if (u == null)
					continue;
				u.setSide(player);
				// Numbers start at 1 from the slot index. Events carry them, and loadBytes uses
				// getUnitByNumber to find a unit by its number.
				u.number = i + 1;
				u.initState();
				u.initCosts();
				if (player.kind != 2)
					setDefaultTactics(u);
			}
		}
		// Both players prepare against each other before any unit stands on the map.
		players[0].prepareTurn(map, players[1]);
		players[1].prepareTurn(map, players[0]);
		loadSprites();
		gameState = 2;
		viewer = turnPlayer = players[0];
		GameEngine.setScene(instance);
		place(0);
	}

	private static int[] startTiles(int player) {
		// listG holds player 0's start tiles and listH player 1's. A missing list counts as no
		// tiles.
		int[] tiles = player == 0 ? mission.listG : mission.listH;
		return tiles == null ? new int[0] : tiles;
	}

	/**
	 * the player places its units on its start tiles; the computer's units stand on theirs
	 */
	private static void place(int player) {
		current = player;
		Player p = players[player];
		int[] tiles = startTiles(player);
		// Units of a player whose kind is not 2 go onto the free start tiles in order. For
		// example, with tiles {5,6,7} and 6 occupied, unit 0 goes to 5, unit 1 skips 5 and 6 and
		// goes to 7, and unit 2 finds t=3 and stays unplaced. A null slot does not use up a tile.
		if (p.kind != 2) {
			for (int i = 0, t = 0; i < p.units.length; i++) {
				while (t < tiles.length && TileMap.units[tiles[t]] != null)
					t++;
				if (p.units[i] != null && t < tiles.length)
					putUnit(p.units[i], tiles[t]);
			}
			nextPlacement();
			return;
		}
		// The placing player sees its own view, and the cursor starts on its first start tile.
		viewer = turnPlayer = p;
		if (tiles.length > 0)
			cursor = tiles[0];
		markStartTiles();
		select();
		GameEngine.redraw(true);
		postEvent(createEvent(14, 4, player, 0, 0));
	}

	private static void putUnit(Vehicle u, int tile) {
		TileMap.placeUnit(u, tile);
		postEvent(createEvent(6, u.owner, u.number, tile, 0));
	}

	private static void nextPlacement() {
		if (current == 0)
			place(1);
		else
			startBattle();
	}

	private static Vehicle unplacedUnit(Player p) {
		for (int i = 0; i < p.units.length; i++)
			if (p.units[i] != null && p.units[i].position < 0)
				return p.units[i];
		return null;
	}

	/**
	 * Resets visibility, then marks each free start tile with 2. placementKey accepts only tiles
	 * marked 2, and paint frames them green.
	 */
	private static void markStartTiles() {
		int[] tiles = startTiles(current);
		TileMap.updateVisibility(null);
		for (int i = 0; i < tiles.length; i++)
			if (TileMap.units[tiles[i]] == null)
				TileMap.visibility[tiles[i]] = 2;
	}

	private static void placementKey(int action) {
		Player p = players[current];
		switch (action) {
		case 0:
		case 1:
		case 2:
		case 3:
			moveCursor(action);
			break;
		case 5:
			Vehicle u = TileMap.unitAt(cursor);
			// Action 5 on one of the player's own units lifts it off the map again. On a free
			// marked tile it places the first unplaced unit, and placement moves on by itself once
			// none is left.
			if (u != null && p.owns(u)) {
				TileMap.removeUnit(u);
			} else if (u == null && TileMap.visibility[cursor] == 2 && (u = unplacedUnit(p)) != null) {
				putUnit(u, cursor);
				if (unplacedUnit(p) == null) {
					nextPlacement();
					return;
				}
			}
			markStartTiles();
			select();
			break;
		case 8:
			// Action 8 ends placement only when the player has a unit with capability 2; otherwise
			// dialog 9 is shown.
			if (p.countUnitsWith(2) == 0)
				GameMidlet.createPanel(1, 9, null).getSelectedValue();
			else
				nextPlacement();
			break;
		}
	}

	// ------------------------------------------------------------------------------------------------ battle

	private static void loadSprites() {
		// Loads two 34x19 radar sheets, then effects and projectiles from numbered files:
		// effect0..3 at 20x20 and projectile0..6 at 10x10.
		sprites = new GameSprite[] { sprite("/interface/radar.png", 34, 19), sprite("/interface/radarTargets.png", 34, 19) };
		effects = new GameSprite[4];
		for (int i = 0; i < effects.length; i++)
			effects[i] = sprite("/interface/effect" + i + ".png", 20, 20);
		projectiles = new GameSprite[7];
		for (int i = 0; i < projectiles.length; i++)
			projectiles[i] = sprite("/interface/projectile" + i + ".png", 10, 10);
	}

	private static GameSprite sprite(String path, int width, int height) {
		return new GameSprite(ResourceCache.getImage(path), width, height);
	}

	private static void startBattle() {
		gameState = 3;
		round = 1;
		TileMap.updateVisibility(null);
		GameEngine.setScene(instance);
		postEvent(createEvent(14, 5, 0, 0, 0));
		postEvent(createEvent(15, 0, 0, 0, 0));
		// Triggers run by the two events above may already have chosen a winner. In that case no
		// turn starts.
		if (!checkEnd())
			startTurn(0);
	}

	private static void startTurn(int player) {
		// Clearing ending means a later resume hands the turn over only after finishTurn sets it
		// again.
		ending = -1;
		current = player;
		Player p = players[player];
		turnPlayer = p;
		// When the turn player's kind is 2 the map shows its view; otherwise it shows the other
		// player's view.
		viewer = p.kind == 2 ? p : players[1 - player];
		TileMap.activeUnit = null;
		closeActions();
		for (int i = 0; i < p.units.length; i++) {
			Vehicle u = p.units[i];
			if (u == null)
				continue;
			// Readiness is taken before startTurn, so event 12 is posted only for units that
			// become operational at this turn's start.
			boolean ready = u.isOperational();
			u.startTurn();
			if (!ready && u.isOperational())
				postEvent(createEvent(12, player, u.number, 0, 0));
		}
		p.prepareTurn(map, opponentOf(p));
		postEvent(createEvent(17, round, 0, 0, 0));
		postEvent(createEvent(16, 0, 0, 0, 0));
		// The round and turn events may end the battle through triggers, which stops the turn
		// here.
		if (checkEnd())
			return;
		// autosave at the start of each round
		if (player == 0 && GameEngine.getFlag(7))
			save(4);
		Vehicle first = p.getPlacedUnit(0);
		// The cursor jumps to the first placed unit only when the turn player is also the viewer.
		if (first != null && p == viewer)
			cursor = first.position;
		TileMap.updateVisibility(null);
		select();
		GameEngine.redraw(true);
		if (p.kind != 2)
			runComputer();
	}

	/**
	 * the computer plays its turn; it stops while an attack is shown and goes on when it ends
	 */
	private static void runComputer() {
		// Repeats moveUnits while the battle runs, the current player's kind is not 2, no attack
		// scene is showing and no story is shown. An attack scene stops the loop, and
		// handleCommand calls it again when the scene closes.
		while (gameState == 3 && players[current].kind != 2 && !attackAnimation.running && !TriggerEngine.isStoryShown()) {
			int player = current;
			players[player].moveUnits();
			// Returns once the turn has passed to the other player, since that player's startTurn
			// has already begun.
			if (checkEnd() || current != player)
				return;
		}
	}

	public static final Player getPlayer(int index) {
		return players[index];
	}

	public static final Player opponentOf(Player p) {
		// Player indices are 0 and 1, so 1 - index picks the other player.
		return players[1 - p.index];
	}

	/**
	 * ends the turn of the player and starts the other one's
	 */
	public static final void finishTurn(byte index) {
		turnDone = false;
		players[index].finishUnits(map);
		TileMap.activeUnit = null;
		closeActions();
		// ending is set before resume. If a trigger story is showing, resume returns and the
		// handover waits for a later resume.
		ending = index;
		resume();
	}

	/**
	 * goes on with the battle unless a trigger's story holds it: hands the ended turn over, or lets the computer play on
	 */
	public static final void resume() {
		if (checkEnd() || TriggerEngine.isStoryShown())
			return;
		// With no ended turn pending, resume only lets the computer continue.
		if (ending < 0) {
			runComputer();
			return;
		}
		// A round is player 0's turn followed by player 1's. Example: in round 3, player 0 ends
		// and player 1 starts still in round 3; when player 1 ends, the round becomes 4 and player
		// 0 starts.
		if (ending == 1)
			round++;
		startTurn(1 - ending);
	}

	/**
	 * a unit at the end of its player's turn: it takes a depot it stands on
	 */
	public static final void onUnitDone(Player p, Vehicle v) {
		// A unit standing on a tile of type 12 gives that tile's state to its player, and paint
		// then draws the player's color marker on it.
		if (TileMap.tiles[v.position] == 12)
			TileMap.tileStates[v.position] = p.index;
		postEvent(createEvent(5, p.index, v.number, v.position, 0));
	}

	/**
	 * moves the unit along its path to the tile
	 *
	 * @param select whether the unit stays selected (the player's moves)
	 */
	public static final void moveTo(Vehicle v, int dest, boolean select) {
		int[] path = TileMap.buildPath(v, dest);
		// No path means no move, no animation and no events.
		if (path == null)
			return;
		// The move is animated only while flag 3 is on and the viewer has seen the destination.
		if (GameEngine.getFlag(3) && viewer.seen[dest]) {
			moveAnimation.running = true;
			moving = v;
			for (int i = 1; i < path.length; i++) {
				// Each path step is drawn in 4 interpolated sub-steps. Example: from column 2 to
				// column 3, sub-step 1 gives (2*3+3*1)*20/4 = 45 px and sub-step 4 gives 60 px,
				// which is column 3 exactly.
				for (int step = 1; step <= 4; step++) {
					movingX = (TileMap.columnOf(path[i - 1]) * (4 - step) + TileMap.columnOf(path[i]) * step) * TILE / 4;
					movingY = (TileMap.rowOf(path[i - 1]) * (4 - step) + TileMap.rowOf(path[i]) * step) * TILE / 4;
					cursor = path[i];
					scrollToCursor();
					GameEngine.redraw(false);
					try {
						// 40 ms per sub-step, so 160 ms per tile, blocking the calling thread.
						Thread.sleep(40);
					} catch (InterruptedException e) {
					}
				}
			}
			moving = null;
			moveAnimation.running = false;
		}
		// The unit is moved on the map only after the animation. Then event 4 is posted for each
		// tile of the path after the first, and event 3 for the arrival.
		TileMap.moveUnit(v, dest, true);
		for (int i = 1; i < path.length; i++)
			postEvent(createEvent(4, v.owner, v.number, path[i], 0));
		postEvent(createEvent(3, v.owner, v.number, dest, 0));
		// The mover's player prepares again because the unit's position has changed.
		v.side.prepareTurn(map, opponentOf(v.side));
		// The unit stays selected only for the player's own moves and only while it still has
		// capability 2.
		if (select && v.checkCapability(2)) {
			cursor = dest;
			TileMap.activeUnit = v;
		} else {
			TileMap.activeUnit = null;
		}
		TileMap.updateVisibility(TileMap.activeUnit);
		select();
		GameEngine.redraw(true);
	}

	/**
	 * the attacker fires its active weapons in range at the defender
	 */
	public static final void attack(Vehicle attacker, Vehicle defender) {
		// units is shared with finishAttack and with the DuelScene background buffers below.
		units[0] = attacker;
		units[1] = defender;
		int distance = TileMap.distance(attacker.position, defender.position);
		// The attack counts as artillery when the defender is outside the attacker's direct range.
		// Each weapon's range check depends on that mode.
		boolean artillery = !attacker.isInRange(defender.position);
		for (int i = 0; i < attacker.weapons.length; i++) {
			Weapon w = attacker.weapons[i];
			if (w != null)
				w.unfired = w.active && w.canPerform(3) && w.isInRange(distance, artillery);
		}
		Weapon[] fired = attacker.getEquipmentByType(2);
		postEvent(createEvent(8, defender.owner, defender.number, 0, 0));
		for (int i = 0; fired != null && i < fired.length; i++)
			postEvent(createEvent(9, attacker.owner, attacker.number, fired[i].type, 0));
		// Damage is worked out and applied before any animation, using the defender tile's defense
		// value. The duel scene only shows the result.
		int dealt = defender.takeDamage(attacker.sumDamage(defender), true, TileMap.defenseValue(defender.position));
		int gained = attacker.addExperience((byte) 1);
		// The defender gains experience only if it still has capability 2 after the damage.
		int defenderGained = defender.checkCapability(2) ? defender.addExperience((byte) 1) : 0;
		attacker.markDone();
		// With flag 3 off, the attack finishes at once. With it on, finishAttack waits for the
		// DuelScene to send event 101 or 102.
		if (GameEngine.getFlag(3)) {
			attackAnimation.running = true;
			attacker.loadFrames(true);
			defender.loadFrames(true);
			for (int side = 0; side < 2; side++) {
				// Each side's background is an 88x208 image with a row of that unit's tile drawn
				// at y=188. x runs 0,20,...,80, so the fifth tile is clipped at the edge.
				Image back = DuelScene.buffers[side] = ImageUtil.createBlank(88, 208);
				Graphics g = back.getGraphics();
				fillRect(g, 1, 0x191919, 0, 0, 88, 208);
				for (int x = 0; x < 88; x += TILE)
					drawImage(g, TileMap.tileSprites[units[side].position][0], x, 188, 20);
			}
			new DuelScene(instance, attacker, defender, fired, null, dealt, 0, gained, defenderGained).begin();
		} else {
			finishAttack();
		}
	}

	private static void finishAttack() {
		// The defender is checked before the attacker. Each unit still on the map but without
		// capability 2 is destroyed.
		for (int side = 1; side >= 0; side--)
			if (units[side].position > -1 && !units[side].checkCapability(2))
				destroy(units[side]);
		afterAction();
	}

	/**
	 * After an attack or a special ability, the turn player prepares again, the selection and
	 * action list close, and a possible end is handled.
	 */
	private static void afterAction() {
		players[current].prepareTurn(map, opponentOf(players[current]));
		TileMap.activeUnit = null;
		closeActions();
		select();
		checkEnd();
	}

	/**
	 * the unit's special ability, on the target
	 */
	private static void useSpecial(Vehicle u, Vehicle target) {
		// Spends the ability's cost from the unit's experience and records the target as its index
		// in its own side.
		u.setExperience(u.experience - Vehicle.specialCost[u.special]);
		u.specialUses++;
		u.status = 1;
		u.targets = new int[] { target.side.indexOf(target), 0 };
		postEvent(createEvent(11, u.owner, u.number, u.special, target.position));
		u.markDone();
		afterAction();
	}

	/**
	 * a unit without power leaves the map; the last unit of a player lost makes the other the winner
	 */
	public static final void destroy(Vehicle v) {
		// The event is posted while the unit is still on the map. Its hp is set to 0 before its
		// side's remaining units are counted.
		postEvent(createEvent(10, v.owner, v.number, 0, 0));
		if (v.position > -1)
			TileMap.removeUnit(v);
		v.setHp(0);
		Player p = v.side;
		if (p.countUnitsWith(2) == 0) {
			postEvent(createEvent(18, p.index, 0, 0, 0));
			// The other player wins only while its autoWin flag is set; otherwise the battle goes
			// on with no winner.
			if (autoWin[1 - p.index])
				setWinner(1 - p.index);
		}
	}

	public static final void setWinner(int player) {
		// Only the first winner set during battle counts, because gameState 4 makes later calls do
		// nothing.
		if (gameState == 3) {
			winner = player;
			gameState = 4;
		}
	}

	public static boolean checkEnd() {
		// Returns true for as long as the battle is over, so callers stop their work. endBattle
		// runs only while a winner is pending.
		if (gameState != 4)
			return false;
		if (winner >= 0)
			endBattle();
		return true;
	}

	private static void endBattle() {
		Player w = players[winner];
		// won is true when the winner's kind is 2.
		boolean won = w.kind == 2;
		winner = -1;
		moveAnimation.running = attackAnimation.running = false;
		TileMap.activeUnit = null;
		closeActions();
		result = w.summarize();
		result.level = mission.id;
		result.count = campaign == null ? 0 : campaign.kind;
		result.title = mode == 0 ? w.name + " wins" : (won ? "Won." : "Lost");
		// The details are lines of tab-separated label and value.
		result.details = "Rounds\t " + round + "\nUnits left\t " + w.countUnitsWith(2) + "\nScore\t " + result.order;
		result.icon = GameMidlet.getPartyIcon(w.index);
		// Outside mode 0 a loss skips the result screen. Dialog 4's answer 0 restarts the mission,
		// and any other answer leaves.
		if (mode != 0 && !won) {
			int answer = ((Integer) GameMidlet.createPanel(1, 4, null).getSelectedValue()).intValue();
			if (answer == 0)
				restart();
			else
				leave();
			return;
		}
		if (mode != 0) {
			// single missions unlock missions; a campaign mission also raises the campaign's progress
			for (int i = 0; mission.listJ != null && i < mission.listJ.length; i++)
				GameMidlet.unlockFlag((byte) (mode == 2 ? campaign.id : 0), (byte) mission.listJ[i], mode == 2 ? mission.index : -2);
			if (mode == 2) {
				GameMidlet.updateBestScore(campaign, result);
				GameMidlet.saveAll(null);
			}
		}
		// The result screen's close arrives as source id 14 in handleCommand, which leaves in mode
		// 0 and shows the ranking otherwise.
		BrowserView screen = new BrowserView(14, instance, 38, 39, 41, 40);
		screen.addChild(new SoftKeyBar(3, null, "Next"));
		screen.openCategory(14);
		GameEngine.switchScene(screen, null, true);
	}

	/**
	 * after a won mission: restart, the campaign's next mission, or back to the list
	 */
	private static void afterWin() {
		// The next-mission choice (1) is enabled only in a campaign whose current mission is not
		// its last.
		boolean next = mode == 2 && !campaign.isLast(mission);
		MenuList dialog = GameMidlet.createPanel(1, 7, null);
		dialog.setEnabled(1, next);
		switch (((Integer) dialog.getSelectedValue()).intValue()) {
		case 0:
			restart();
			break;
		case 1:
			// The next mission's id comes from the campaign's getValueAt for the current id, and
			// its place is one more than the current one.
			mission = GameMidlet.getMission(campaign.getValueAt(mission.id), (byte) (mission.index + 1));
			advance();
			break;
		default:
			leave();
		}
	}

	// ------------------------------------------------------------------------------------------------ the player

	/** the tile under the cursor is shown in the panel */
	private static void select() {
		// Keeps the map selection, the panel's mode and the view in step with the cursor.
		TileMap.selectTile(cursor);
		panel.updateMode();
		scrollToCursor();
	}

	private static void scrollToCursor() {
		int x = TileMap.columnOf(cursor) * TILE;
		int y = TileMap.rowOf(cursor) * TILE;
		int width = map.width * TILE;
		int height = map.height * TILE;
		// Keeps the cursor a tile from the left edge, two tiles from the right and top, and three
		// from the bottom. Example: a 10-wide map (200 px) with the cursor at column 9 gives
		// x=180; 180-0>136 sets viewX to 44, and the clamp lowers it to 200-176=24.
		if (x - viewX < TILE)
			viewX = x - TILE;
		if (x - viewX > 176 - 2 * TILE)
			viewX = x - 176 + 2 * TILE;
		if (y - viewY < 2 * TILE)
			viewY = y - 2 * TILE;
		if (y - viewY > 208 - 3 * TILE)
			viewY = y - 208 + 3 * TILE;
		// A map smaller than the screen gives a negative limit, which the max with 0 turns into 0.
		viewX = Math.max(0, Math.min(viewX, width - 176));
		viewY = Math.max(0, Math.min(viewY, height - 208));
		// true when the cursor is in the upper half of the screen (above 104 px).
		panel.layout(y - viewY < 104);
	}

	private static void moveCursor(int direction) {
		// neighbor gives -1 at the map edge, and the cursor then stays put.
		int next = TileMap.neighbor(cursor, direction);
		if (next > -1) {
			cursor = next;
			select();
		}
	}

	private static void openActions(Vehicle u, Vehicle target) {
		BattleInfoPanel.actionMenu.setUnits(u, target);
		// Weapon range flags are updated for this distance before the list is shown.
		u.updateInRange(TileMap.distance(u.position, target.position));
		// Row 0 (start attack) needs the target tile spotted. Row 1 (the ability) needs an
		// operational unit that can capture or target the unit.
		BattleInfoPanel.actionMenu.setEnabled(0, u.isSpotted(target.position));
		BattleInfoPanel.actionMenu.setEnabled(1, u.isOperational() && (u.canCapture(target) || u.canTarget(target)));
		BattleInfoPanel.actionMenu.selectNext(-1);
		targeting = true;
		BattleInfoPanel.actionMenu.setFlag(0, true);
		scrollToCursor();
	}

	private static void closeActions() {
		targeting = false;
		if (panel != null) {
			BattleInfoPanel.actionMenu.setFlag(0, false);
			TileMap.updateVisibility(TileMap.activeUnit);
		}
	}

	private static void battleKey(int keyCode, int action) {
		Vehicle acting = TileMap.activeUnit;
		if (targeting) {
			// While the action list is open, action 8 closes it and every other key goes to the
			// list.
			if (action == 8) {
				closeActions();
				select();
			} else {
				BattleInfoPanel.actionMenu.handleKey(keyCode, action);
			}
			return;
		}
		switch (action) {
		case 0:
		case 1:
		case 2:
		case 3:
			moveCursor(action);
			return;
		case 8:
			// Action 8 drops the selected unit, or opens the in-game menu when none is selected.
			if (acting != null) {
				TileMap.activeUnit = null;
				closeActions();
				select();
			} else {
				inGameMenu();
			}
			return;
		case 5:
			Vehicle u = TileMap.unitAt(cursor);
			// With nothing selected, only a unit of the turn player that has capability 2 and is
			// not done can be selected.
			if (acting == null) {
				if (u != null && turnPlayer.owns(u) && u.checkCapability(2) && !u.done) {
					TileMap.activeUnit = u;
					TileMap.updateVisibility(u);
					select();
				}
			} else if (u == null) {
				// Moves only onto empty tiles marked 2 or 3 in the acting unit's visibility.
				if (TileMap.visibility[cursor] == 2 || TileMap.visibility[cursor] == 3)
					moveTo(acting, cursor, true);
			} else if (u == acting || turnPlayer.owns(u)) {
				// On the acting unit or a friendly unit, the action list opens when that unit is
				// operational and can be targeted. Otherwise the acting unit is deselected, or
				// another ready friendly unit becomes the selection.
				if (u.isOperational() && acting.canTarget(u)) {
					openActions(acting, u);
					return;
				} else if (u == acting) {
					TileMap.activeUnit = null;
					closeActions();
				} else if (u.checkCapability(2) && !u.done) {
					TileMap.activeUnit = u;
					TileMap.updateVisibility(u);
				}
				select();
			} else if (acting.isSpotted(cursor) || (acting.isOperational() && acting.canCapture(u))) {
				openActions(acting, u);
			}
		}
	}

	/**
	 * a choice in the action list: attack, the special ability, or a weapon switched on or off
	 */
	private static void act(int index) {
		ActionMenu menu = BattleInfoPanel.actionMenu;
		Vehicle u = menu.unit;
		Vehicle target = menu.target;
		// Clears the list's selection before the choice is carried out.
		menu.setSelected(-1);
		switch (index) {
		case 0:
			closeActions();
			attack(u, target);
			break;
		case 1:
			closeActions();
			useSpecial(u, target);
			break;
		default:
			Weapon w = menu.getWeapon(index);
			// Switching off always works. Switching on works only if the weapon reaches the target
			// at the current distance in the current direct or artillery mode; when it does not,
			// the weapon stays off.
			w.active = !w.active && w.isInRange(TileMap.distance(u.position, target.position), !u.isInRange(target.position));
		}
	}

	/**
	 * the in-battle menu (/menus.dat menu 4): Finish turn, Unit data, Save game, Cancel game, Close window
	 */
	private static void inGameMenu() {
		postEvent(createEvent(14, 7, current, 0, 0));
		MenuList menu = new InfoPanel(30);
		// The menu's answer is awaited inside this call while menuOpen stays set.
		menu.setup(4, GameMidlet.menus[4]);
		menuOpen = true;
		int choice = ((Integer) menu.getSelectedValue()).intValue();
		menuOpen = false;
		switch (choice) {
		case 0:
			finishTurn((byte) current);
			break;
		case 1:
			Vehicle u = TileMap.unitAt(cursor);
			// Shows the unit under the cursor if the viewer has seen that tile; otherwise the
			// current player's first placed unit.
			if (u == null || !viewer.seen[cursor])
				u = players[current].getPlacedUnit(0);
			if (u != null)
				GameEngine.switchScene(new UnitDetailsScreen(instance, u, GameMidlet.getPartyIcon(u.owner)), null, true);
			break;
		case 2:
			String[][] slots = GameMidlet.createDefaultTable();
			// A "Save game" row is put in front of the slot table.
			String[][] items = new String[slots.length + 1][];
			items[0] = new String[] { "Save game", null };
			System.arraycopy(slots, 0, items, 1, slots.length);
			menu = new InfoPanel(30);
			menu.setup(2, items);
			int slot = ((Integer) menu.getSelectedValue()).intValue();
			// A negative choice cancels. A slot that hasBestScore reports as used is written only
			// when dialog 11 answers 0.
			if (slot < 0 || (GameMidlet.hasBestScore(slot)
					&& ((Integer) GameMidlet.createPanel(1, 11, null).getSelectedValue()).intValue() != 0))
				break;
			// Dialog 12 follows a successful save and dialog 13 a failed one.
			GameMidlet.createPanel(1, save(slot) ? 12 : 13, null).getSelectedValue();
			break;
		case 3:
			// Dialog 1 in mode 0, dialog 3 otherwise. Answer 0 leaves, answer 2 restarts, and any
			// other answer returns to the battle.
			switch (((Integer) GameMidlet.createPanel(1, mode == 0 ? 1 : 3, null).getSelectedValue()).intValue()) {
			case 0:
				leave();
				break;
			case 2:
				restart();
				break;
			}
			break;
		}
	}

	public static final boolean isTargeting() {
		return targeting;
	}

	public static final boolean isMenuOpen() {
		return menuOpen;
	}

	public final boolean keyPressed(int keyCode, int action) {
		// Keys act only during placement or on a turn of a kind-2 player. They are always
		// consumed, and a battle end they caused is handled at once.
		if (gameState == 2)
			placementKey(action);
		else if (gameState == 3 && players[current].kind == 2)
			battleKey(keyCode, action);
		checkEnd();
		return true;
	}

	public final boolean handleCommand(Widget source, int event, Object data) {
		// Every event from the action list is consumed; only event 201 acts, on the item's index.
		if (source == BattleInfoPanel.actionMenu) {
			if (event == 201)
				act(BattleInfoPanel.actionMenu.indexOf(data));
			return true;
		}
		if (source == preparation) {
			if (event == 201)
				prepare(preparation.indexOf(data));
			else if (event == 100)
				leave();
			return event == 201 || event == 100;
		}
		if (event == 101 || event == 102) {
			// When the duel scene closes, the battle scene returns and finishAttack removes units
			// without capability 2. Then the turn ends if turnDone is set and the battle is not
			// over; otherwise the computer goes on.
			if (source instanceof DuelScene) {
				attackAnimation.running = false;
				GameEngine.switchScene(instance, source, true);
				finishAttack();
				if (GameEngine.currentScene == instance)
					GameEngine.redraw(true);
				if (turnDone && !checkEnd())
					finishTurn((byte) current);
				else
					runComputer();
				return true;
			}
			return false;
		}
		if (event != 100)
			return false;
		switch (source.id) {
		case 43: // the arsenal
			// In mode 0, closing player 0's arsenal opens player 1's, and closing player 1's
			// starts placement. In other modes the preparation scene returns.
			if (mode == 0) {
				if (current == 0)
					setupUnits(1);
				else
					startPlacement();
			} else {
				GameEngine.switchScene(preparation, source, true);
			}
			return true;
		case 40: // the briefing
			GameEngine.switchScene(preparation, source, true);
			return true;
		case 33: // unit data
			GameEngine.switchScene(instance, source, true);
			return true;
		case 14: // the result
			if (mode == 0)
				leave();
			else
				GameEngine.switchScene(new RankingMenu(instance, result), source, true);
			return true;
		case 24: // the ranking
			GameEngine.switchScene(instance, source, true);
			afterWin();
			return true;
		}
		return false;
	}

	// ------------------------------------------------------------------------------------------------ painting

	public static final BitmapFont getFont() {
		return GameEngine.menu;
	}

	/**
	 * a bar of percent, whose last lost percent are drawn in colors[1]; colors[0] frames it, colors[2] fills it
	 */
	public static final void drawBar(Graphics g, int x, int y, int width, int height, int percent, int lost, int[] colors) {
		// Example: width 52, percent 75 and lost 25 give full=37 and gone=12. colors[2] fills 24
		// px from x+1, and colors[1] fills 11 px from x+26.
		int full = (width - 2) * percent / 100;
		int gone = (width - 2) * lost / 100;
		fillRect(g, 3, colors[0], x, y, width, height);
		fillRect(g, 1, colors[2], x + 1, y + 1, full - gone - 1, height - 2);
		fillRect(g, 1, colors[1], x + 1 + full - gone, y + 1, gone - 1, height - 2);
	}

	public final boolean paint(int x, int y, int layer) {
		if (layer != 0)
			return true;
		Graphics g = graphics;
		// Clears the whole 176x208 screen to black before drawing the tiles.
		fillRect(g, 1, 0, 0, 0, 176, 208);
		int width = map.width;
		for (int i = 0; i < TileMap.tileCount; i++) {
			int tx = (i % width) * TILE - viewX;
			int ty = (i / width) * TILE - viewY;
			// Skips tiles lying entirely outside the view.
			if (tx <= -TILE || ty <= -TILE || tx >= 176 || ty >= 208)
				continue;
			drawImage(g, TileMap.tileSprites[i][0], tx, ty, 20);
			drawImage(g, TileMap.tileSprites[i][1], tx, ty, 20);
			if (TileMap.tileStates[i] >= 0)
				fillRect(g, 1, PLAYER_COLORS[TileMap.tileStates[i]], tx + 1, ty + 1, 3, 3);
			// Outside placement, tiles the viewer has not seen get diagonal black lines every 4
			// px.
			if (gameState != 2 && !viewer.seen[i]) {
				g.setColor(0);
				for (int d = 0; d < TILE; d += 4)
					g.drawLine(tx + d, ty, tx, ty + d);
			}
			// Trigger marks 1 to 3 pick a red, green or blue frame.
			if (TriggerEngine.marks != null && TriggerEngine.marks[i] > 0)
				fillRect(g, 3, new int[] { 0, 0xff0000, 0x00ff00, 0x0000ff }[TriggerEngine.marks[i]], tx + 2, ty + 2, TILE - 5, TILE - 5);
			for (int t = 0; t < targetIds.length; t++)
				if (targetIds[t] == i)
					fillRect(g, 3, 0xffff00, tx + 1, ty + 1, TILE - 3, TILE - 3);
			// Visibility 0 draws a blue frame, 1 a red one, and 2 or 3 a green one.
			switch (TileMap.visibility[i]) {
			case 0:
				fillRect(g, 3, 0x3060ff, tx, ty, TILE - 1, TILE - 1);
				break;
			case 1:
				fillRect(g, 3, 0xff0000, tx, ty, TILE - 1, TILE - 1);
				break;
			case 2:
			case 3:
				fillRect(g, 3, 0x42b442, tx, ty, TILE - 1, TILE - 1);
				break;
			}
			Vehicle u = TileMap.units[i];
			// A unit is drawn during placement, on a seen tile, or when the viewer owns it. The
			// moving unit is skipped here and drawn afterwards at its animated position.
			if (u != null && u != moving && (gameState == 2 || viewer.seen[i] || viewer.owns(u)))
				paintUnit(g, u, tx, ty);
		}
		if (moving != null)
			paintUnit(g, moving, movingX - viewX, movingY - viewY);
		// The cursor is drawn as two white frames, one inside the other.
		int cx = TileMap.columnOf(cursor) * TILE - viewX;
		int cy = TileMap.rowOf(cursor) * TILE - viewY;
		fillRect(g, 3, 0xffffff, cx, cy, TILE - 1, TILE - 1);
		fillRect(g, 3, 0xffffff, cx + 1, cy + 1, TILE - 3, TILE - 3);
		return true;
	}

	private static void paintUnit(Graphics g, Vehicle u, int x, int y) {
		u.loadFrames(false);
		// Frame 1 shows a unit that is done and frame 0 one that is not.
		u.getFrame(u.done ? 1 : 0).setPosition(x, y);
		u.getFrame(u.done ? 1 : 0).paint(g);
		int color = PLAYER_COLORS[u.owner];
		fillRect(g, 1, color, x, y + TILE - 3, TILE - 1, 2);
		// The hp bar scales to 19 px; max with 1 avoids dividing by zero. Example: hp 5 of 10
		// gives 19*5/10 = 9 px.
		fillRect(g, 1, 0x42b442, x, y + TILE - 3, (TILE - 1) * u.getHp() / Math.max(1, u.maxHp), 1);
		if (u.done)
			fillRect(g, 1, 0x838383, x + TILE - 4, y, 3, 3);
		if (u.stance > 0)
			fillRect(g, 1, new int[] { 0, 0xff0000, 0x00ff00, 0x0000ff }[u.stance % 4], x, y, 3, 3);
	}

	// ------------------------------------------------------------------------------------------------ events

	public static final int[] createEvent(int event, int a, int b, int c, int d) {
		// Events are five ints: the event code and four arguments whose meaning depends on the
		// code.
		return new int[] { event, a, b, c, d };
	}

	/**
	 * runs the mission's triggers of the event
	 */
	public static final void postEvent(int[] event) {
		TriggerEngine.runDueTriggers(TriggerEngine.matchRule(event[0], event[1], event[2], event[3], event[4]));
	}

	// ------------------------------------------------------------------------------------------------ saved games

	/**
	 * writes the battle to the record store of the slot (4: autosave)
	 */
	private static boolean save(int slot) {
		// The write order must match loadBytes exactly. Each non-null unit adds a 9-int array,
		// with its carrier as owner and number, or -1 and 0 when it has none.
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		try {
			// write keeps only the low 8 bits, so a campaign kind of -1 is stored as 255 and
			// loadBytes's byte cast turns it back into -1.
			out.write(mode);
			out.write(mission.id);
			out.write(campaign == null ? -1 : campaign.kind);
			Serializer.writeBytes(out, TileMap.tiles);
			Serializer.writeBytes(out, TileMap.tileStates);
			for (int p = 0; p < 2; p++) {
				players[p].write(out);
				for (int i = 0; i < players[p].units.length; i++) {
					Vehicle u = players[p].units[i];
					if (u != null)
						Serializer.writeIntArray(out, new int[] { u.task, u.trigger, u.subTask, u.target, u.historyIndex,
								u.active ? 1 : 0, u.acted ? 1 : 0, u.carrier == null ? -1 : u.carrier.owner,
								u.carrier == null ? 0 : u.carrier.number });
				}
			}
			out.write(current);
			Serializer.writeInt(out, round);
			Serializer.writeBooleans(out, autoWin);
			TriggerEngine.write(out);
			Serializer.writeIntArray(out, targetIds);
		} catch (IOException e) {
			// On an IOException nothing is stored and false is returned.
			return false;
		}
		return RecordStoreManager.saveRecord(GameMidlet.scoreKey(slot), out.toByteArray());
	}

	/**
	 * resumes a saved battle
	 */
	public static final void loadBytes(byte[] data) {
		// Missing data leaves the current state untouched.
		if (data == null)
			return;
		InputStream in = new ByteArrayInputStream(data);
		try {
			mode = in.read();
			// listKind follows the saved mode, so a later leave returns to the matching list.
			listKind = mode;
			byte id = (byte) in.read();
			byte campaignKind = (byte) in.read();
			campaign = campaignKind < 0 ? null : GameMidlet.getCampaign(campaignKind);
			// The mission's place is loaded as 0, and in campaign mode loadMission then takes it
			// from the campaign.
			mission = GameMidlet.getMission(id, (byte) 0);
			loadMission();
			// Map tiles and tile states from the save replace the ones the mission's load gave.
			map.load(Serializer.readBytes(in), Serializer.readBytes(in));
			int[][][] orders = new int[2][][];
			for (int p = 0; p < 2; p++) {
				Player player = players[p] = new Player();
				player.read(in);
				orders[p] = new int[player.units.length][];
				for (int i = 0; i < player.units.length; i++) {
					Vehicle u = player.units[i];
					if (u == null)
						continue;
					u.setSide(player);
					u.initCosts();
					if (u.position > -1)
						TileMap.placeUnit(u, u.position);
					// An order array is read only for non-null units, matching save, which wrote
					// none for empty slots.
					int[] order = orders[p][i] = Serializer.readIntArray(in);
					u.task = order[0];
					u.trigger = order[1];
					u.subTask = order[2];
					u.target = order[3];
					u.historyIndex = order[4];
					u.active = order[5] == 1;
					u.acted = order[6] == 1;
				}
			}
			// the unit a computer's unit follows is known once both players are read
			for (int p = 0; p < 2; p++)
				for (int i = 0; i < orders[p].length; i++)
					if (orders[p][i] != null && orders[p][i][7] >= 0)
						players[p].units[i].carrier = players[orders[p][i][7]].getUnitByNumber(orders[p][i][8]);
			current = in.read();
			round = Serializer.readInt(in);
			autoWin = Serializer.readBooleans(in);
			TriggerEngine.read(in);
			targetIds = Serializer.readIntArray(in);
		} catch (IOException e) {
			return;
		}
		loadSprites();
		// A loaded game starts straight in battle, on the saved player's turn. The opponent
		// prepares first, then the turn player.
		gameState = 3;
		Player p = players[current];
		turnPlayer = p;
		viewer = p.kind == 2 ? p : players[1 - current];
		opponentOf(p).prepareTurn(map, p);
		p.prepareTurn(map, opponentOf(p));
		Vehicle first = p.getPlacedUnit(0);
		cursor = first == null ? 0 : first.position;
		TileMap.activeUnit = null;
		closeActions();
		GameEngine.switchScene(instance, null, true);
		select();
		GameEngine.redraw(true);
		// A computer turn that was saved goes on at once.
		if (p.kind != 2)
			runComputer();
	}
}
