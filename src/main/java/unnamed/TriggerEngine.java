package unnamed;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Vector;

/**
 * The mission trigger engine. A mission holds its triggers as one int array, one trigger after the other:
 * on (1 enabled at start), event, its GameConstants.eventArgCounts args (-1 = any),
 * then commands (command, its GameConstants.commandArgCounts args) ended by 0 (NOCOMMAND).
 * A unit in the args is (player, number), number -1 being the unit of the current event (slots[4]).
 */
public final class TriggerEngine implements ActionListener {

    public static final Vehicle[] slots = new Vehicle[5];
    /** event types switched by ENABLEEVENT/DISABLEEVENT: 1 ANYFIELDENTERED, 2..5 CANSEE kinds, 6 ATTACKEDWITH */
    public static final boolean[] eventsEnabled = new boolean[7];
    /** MARKFIELD colour of each field: 0 none, 1 red, 2 green, 3 blue */
    public static byte[] marks;

    private static int[] triggers;
    private static String[] texts;
    private static int[] starts;
    private static boolean[] enabled;
    private static boolean[] armed;
    private static boolean[] due;
    private static Vehicle[] dueUnits;
    private static boolean running;
    private static final int[] counters = new int[16];
    private static final boolean[] counting = new boolean[16];

    // the scene a story shown returns to (null: no story shown) and where the commands go on when it is closed
    private static Widget returnScene;
    private static int resumeTrigger;
    private static int resumeAt;
    private static final TriggerEngine storyListener = new TriggerEngine();

    /**
     * loads the triggers of the mission and resets the engine
     */
    public static final void start(BrowseableItems mission) {
        triggers = mission.listK;
        texts = mission.names;
        Vector found = new Vector();
        for (int i = 0; triggers != null && i < triggers.length; i++) {
            found.addElement(new Integer(i));
            // This skips the on flag and the event (i + 1), then the event's args. The while
            // pre-increments onto each command and skips its args, and stops on the 0 that ends
            // the trigger; the loop's i++ then steps past that 0. For example, with 2 event args
            // and one command of 1 arg, the command is at 4, its 0 at 6 and the next trigger at 7.
            i += 1 + GameConstants.eventArgCounts[triggers[i + 1]];
            while (triggers[++i] != 0)
                i += GameConstants.commandArgCounts[triggers[i]];
        }
        int count = found.size();
        starts = new int[count];
        enabled = new boolean[count];
        armed = new boolean[count];
        due = new boolean[count];
        dueUnits = new Vehicle[count];
        for (int t = 0; t < count; t++) {
            starts[t] = ((Integer) found.elementAt(t)).intValue();
            // Field 0 of a trigger is its on flag.
            enabled[t] = triggers[starts[t]] != 0;
            armed[t] = true;
        }
        for (int i = 0; i < counters.length; i++) {
            counters[i] = 0;
            counting[i] = false;
        }
        for (int i = 0; i < eventsEnabled.length; i++)
            eventsEnabled[i] = false;
        marks = null;
        returnScene = null;
        Game.targetIds = new int[0];
    }

    /**
     * writes the state of the triggers, counters, event types and marks of a running battle
     */
    public static final void write(OutputStream out) throws IOException {
        Serializer.writeBooleans(out, enabled);
        Serializer.writeBooleans(out, armed);
        Serializer.writeIntArray(out, counters);
        Serializer.writeBooleans(out, counting);
        Serializer.writeBooleans(out, eventsEnabled);
        Serializer.writeBytes(out, marks);
    }

    /**
     * reads what write wrote, after start(mission) of the same mission
     */
    public static final void read(InputStream in) throws IOException {
        // due and dueUnits are not stored; they keep the sizes start gave them, which must match
        // the stored trigger count.
        enabled = Serializer.readBooleans(in);
        armed = Serializer.readBooleans(in);
        // counters, counting and eventsEnabled keep their own arrays, and the read values are
        // copied in, so the stored arrays must be at least as long as them.
        System.arraycopy(Serializer.readIntArray(in), 0, counters, 0, counters.length);
        boolean[] flags = Serializer.readBooleans(in);
        System.arraycopy(flags, 0, counting, 0, counting.length);
        flags = Serializer.readBooleans(in);
        System.arraycopy(flags, 0, eventsEnabled, 0, eventsEnabled.length);
        marks = Serializer.readBytes(in);
    }

    /**
     * marks every enabled and armed trigger of the event whose arguments match as due
     * @return whether a trigger became due
     */
    public static final boolean matchRule(int event, int a, int b, int c, int d) {
        // Event 4 counts only while event type 1 is enabled, and event 9 only while type 6 is. A
        // null starts means no mission was started.
        if (starts == null || (event == 4 && !eventsEnabled[1]) || (event == 9 && !eventsEnabled[6]))
            return false;
        int[] args = new int[] {a, b, c, d};
        int argCount = GameConstants.eventArgCounts[event];
        boolean any = false;
        // events from 3 to 13 (but 7) name their unit by the first two args
        if (event > 2 && event < 14 && event != 7)
            slots[4] = Game.getPlayer(a).getUnitByNumber(b);
        // slots[4] was set before this loop, so each matching trigger keeps this event's unit in
        // dueUnits. For other events it keeps the unit it already held.
        for (int t = 0; t < starts.length; t++) {
            int at = starts[t] + 2;
            if (!enabled[t] || !armed[t] || triggers[at - 1] != event)
                continue;
            int i = 0;
            // A -1 in the trigger matches any value, and all argCount args must match.
            while (i < argCount && (triggers[at + i] == -1 || triggers[at + i] == args[i]))
                i++;
            if (i < argCount)
                continue;
            // A matched trigger is disarmed until REARMTRIGGER, so it is due at most once per
            // arming. Its commands run later, in run, not here.
            armed[t] = false;
            due[t] = true;
            dueUnits[t] = slots[4];
            any = true;
        }
        // a unit ending its move in the target area brings its player there
        if (event == 3 && isTarget(c) && matchRule(7, a, 0, 0, 0))
            any = true;
        return any;
    }

    /**
     * runs the commands of the due triggers (while a story is shown they wait)
     */
    public static final void runDueTriggers(boolean any) {
        // While run is going, no nested run starts: the triggers its commands make due are picked
        // up by run's own loop. While a story is shown they wait for handleCommand.
        if (any && !running && returnScene == null)
            run(-1, 0);
    }

    /**
     * runs the commands of trigger t from index i on (t -1: none), then those of the due triggers;
     * a story stops them until the player closes it
     */
    private static void run(int t, int i) {
        running = true;
        try {
            while (true) {
                // The scan starts from trigger 0 every time, so triggers made due by a command run
                // after the current one, lowest index first.
                if (t < 0) {
                    // commands may have made earlier triggers due
                    for (t = 0; t < due.length && !due[t]; t++);
                    if (t == due.length)
                        return;
                    due[t] = false;
                    // The commands follow the on flag, the event and the event's args.
                    i = starts[t] + 2 + GameConstants.eventArgCounts[triggers[starts[t] + 1]];
                }
                while (triggers[i] != 0) {
                    // the unit of the event (refreshing the map sets slots[4] to each unit in turn)
                    slots[4] = dueUnits[t];
                    int command = triggers[i];
                    execute(command, i + 1);
                    i += 1 + GameConstants.commandArgCounts[command];
                    // SHOWSTORY set returnScene. The position after this command is kept, and
                    // handleCommand resumes from it when the story is closed.
                    if (returnScene != null) {
                        resumeTrigger = t;
                        resumeAt = i;
                        return;
                    }
                }
                t = -1;
            }
        } finally {
            // running is cleared even when a command throws, so later due triggers can still run.
            running = false;
        }
    }

    /**
     * whether a story is shown: the battle waits until the player closes it
     */
    public static final boolean isStoryShown() {
        return returnScene != null;
    }

    /**
     * the player a unit's special acts on: its opponent
     */
    public static final Player getPlayer(Player side) {
        return Game.opponentOf(side);
    }

    /**
     * recomputes the move costs and the sight of all units on the map
     */
    public static final void refreshMap() {
        if (TileMap.units == null)
            return;
        // Both players, 0 and 1, are refreshed, each against its opponent.
        for (int i = 0; i < 2; i++) {
            Player p = Game.getPlayer(i);
            p.updateUnit(null, -1);
            p.prepareTurn(null, Game.opponentOf(p));
        }
    }

    private static boolean isTarget(int field) {
        for (int i = 0; i < Game.targetIds.length; i++)
            if (Game.targetIds[i] == field)
                return true;
        return false;
    }

    private static Vehicle unit(int player, int number) {
        return Game.getPlayer(player).getUnitByNumber(number);
    }

    /** the number of a unit joining the player: one above the highest (commands name units by player and number) */
    private static int nextNumber(Player p) {
        int number = 0;
        // The units array may hold null entries, and a player without units gets number 1.
        for (int i = 0; p.units != null && i < p.units.length; i++)
            if (p.units[i] != null && p.units[i].number > number)
                number = p.units[i].number;
        return number + 1;
    }

    private static void setCounter(int counter, int value) {
        counters[counter] = value;
        // Only a counting counter raises event 2 with its new value.
        if (counting[counter])
            matchRule(2, counter, value, 0, 0);
    }

    /**
     * destroys the player's units on the map left without power, then refreshes the map
     */
    private static void removeDestroyed(Player p) {
        for (int i = p.units.length - 1; i >= 0; i--)
            if (p.units[i] != null && p.units[i].position > -1 && p.units[i].getHp() == 0)
                Game.destroy(p.units[i]);
        refreshMap();
    }

    private static void execute(int command, int at) {
        int[] args = new int[5];
        // Only the command's own args are copied, and the rest of the five stay 0.
        System.arraycopy(triggers, at, args, 0, GameConstants.commandArgCounts[command]);
        int a = args[0];
        int b = args[1];
        int c = args[2];
        int d = args[3];
        int e = args[4];
        // the commands on one unit name it by its first two args
        Vehicle v = command == 14 || command == 15 || (command >= 25 && command <= 39 && command != 36) || command >= 42
                ? unit(a, b) : null;
        // v is null for the commands that do not name a unit, and BUYUNIT and WARP set it
        // themselves.
        Player p;
        switch (command) {
            case 1: // ENABLECOUNTER
            case 2: // DISABLECOUNTER
                counting[a] = command == 1;
                break;
            case 3: // INCREASECOUNTER
            case 4: // DECREASECOUNTER
                // Increasing or decreasing only acts on a counting counter, whereas RESETCOUNTER
                // always sets 0.
                if (counting[a])
                    setCounter(a, counters[a] + (command == 3 ? 1 : -1));
                break;
            case 5: // RESETCOUNTER
                setCounter(a, 0);
                break;
            case 6: // DISABLEALLTRIGGERS
            case 7: // ENABLEALLTRIGGERS
                for (int t = 0; t < enabled.length; t++)
                    enabled[t] = command == 7;
                break;
            case 8: // DISABLETRIGGER
            case 9: // ENABLETRIGGER
                enabled[a] = command == 9;
                break;
            case 10: // REARMTRIGGER
                armed[a] = true;
                break;
            case 11: // ENABLEEVENT
            case 12: // DISABLEEVENT
                eventsEnabled[a] = command == 11;
                break;
            case 13: // BUYUNIT player, unit type, field (-1: joins the player's units off the map)
                p = Game.getPlayer(a);
                v = GameMidlet.getUnit((byte) b);
                v.enabled = false;
                p.addUnit(v, true, nextNumber(p));
                if (p.kind != 2)
                    Game.setDefaultTactics(v);
                // The unit is placed only on an empty field of a loaded map, and otherwise it
                // stays off the map. Event 6 then reports it with its new number.
                if (c > -1 && TileMap.units != null && TileMap.units[c] == null) {
                    v.initState();
                    v.initCosts();
                    v.loadFrames(true);
                    TileMap.placeUnit(v, c);
                    refreshMap();
                    matchRule(6, a, v.number, c, 0);
                }
                break;
            case 14: // BUYWEAPON player, unit, weapon type
                v.addEquipment(GameMidlet.getWeapon((byte) c));
                break;
            case 15: // SELLALLWEAPONS player, unit
                for (int i = 0; i < v.weapons.length; i++)
                    v.removeEquipment(i);
                break;
            case 16: // SHOWHELP text, only with the Game help setting on
                if (GameEngine.getFlag(0)) {
                    MenuList panel = new InfoPanel(30);
                    panel.setup(-1, new String[][] {{"Help", texts[a]}, {"Next", null}});
                    // This waits until the player closes the help panel, so the following commands
                    // wait with it.
                    panel.getSelectedValue();
                }
                break;
            case 17: // SHOWSTORY character, text
                // A non-null returnScene makes run stop after this command.
                returnScene = GameEngine.currentScene;
                GameMidlet.showStory(ResourceCache.loadImage("/interface/character" + a + ".png", false, false), texts[b],
                        storyListener, 1);
                break;
            case 18: // SETWINNER
                Game.setWinner(a);
                break;
            case 19: // DONTWINAUTOMATICALLY
                Game.autoWin[a] = false;
                break;
            case 20: // ADDTOTARGETAREA field
                // The field is appended as it is, so a field added twice is listed twice.
                int[] area = new int[Game.targetIds.length + 1];
                System.arraycopy(Game.targetIds, 0, area, 0, area.length - 1);
                area[area.length - 1] = a;
                Game.targetIds = area;
                break;
            case 21: // CLEARTARGETAREA
                Game.targetIds = new int[0];
                break;
            case 22: // MARKFIELD field, colour
            case 23: // UNMARKFIELD field
                if (marks == null || marks.length != TileMap.tileCount)
                    marks = new byte[TileMap.tileCount];
                // marks is created with every field at 0 on first use, and again when the map size
                // differs, which drops the earlier marks.
                marks[a] = (byte) (command == 22 ? b : 0);
                break;
            case 24: // SETMAPTILE field, tile
                TileMap.setTile(a, (byte) b);
                refreshMap();
                break;
            case 25: // SETUNITORDER player, unit, order type
                v.trigger = (byte) c;
                v.task = 0;
                break;
            case 26: // SETUNITTEMPERAMENT player, unit, temperament
                v.subTask = (byte) c;
                break;
            case 27: // ORDERABORT player, unit
                v.task = 0;
                v.target = -1;
                v.carrier = null;
                break;
            case 28: // ORDERHOLD player, unit, field
            case 30: // ORDERMOVE player, unit, field
                v.task = (byte) (command == 28 ? 3 : 4);
                v.target = c;
                break;
            case 29: // ORDERDEFEND player, unit, friendly unit
                v.task = 6;
                v.carrier = unit(a, c);
                break;
            case 31: // ORDERATTACK player, unit, player, unit
            case 32: // ORDERCHASE
            case 33: // ORDERFOLLOW
                v.task = (byte) (command == 31 ? 2 : command == 32 ? 5 : 6);
                v.carrier = unit(c, d);
                break;
            case 34: // ORDERPATROL player, unit, field, field
                v.task = 7;
                // The patrol route holds the two fields, ended by -1.
                v.history = new int[] {c, d, -1};
                v.historyIndex = 0;
                break;
            case 35: // DOCLOAK player, unit: invisible until its owner's next turn
                v.special = 8;
                v.status = 1;
                break;
            case 36: // WARP field, field: the unit on the first field jumps to the second
                v = TileMap.unitAt(a);
                if (v != null && TileMap.unitAt(b) == null) {
                    TileMap.moveUnit(v, b, false);
                    refreshMap();
                }
                break;
            case 37: // KICK player, unit, direction: pushed one field
                // The unit moves only when the neighbouring field exists (not -1) and is empty.
                int to = TileMap.neighbor(v.position, c);
                if (to > -1 && TileMap.unitAt(to) == null) {
                    TileMap.moveUnit(v, to, false);
                    refreshMap();
                }
                break;
            case 38: // SETUNITPROPERTY player, unit, property, value, clamp
            case 39: // MODUNITPROPERTY
                if (command == 38)
                    v.setStat(c, d, e != 0);
                else
                    v.addStat(c, d, e != 0);
                removeDestroyed(Game.getPlayer(a));
                break;
            case 40: // SETALLUNITSPROPERTY player, property, value, clamp
            case 41: // MODALLUNITSPROPERTY
                p = Game.getPlayer(a);
                if (command == 40)
                    p.applyToUnits(b, c, d != 0);
                else
                    for (int i = 0; i < p.units.length; i++)
                        if (p.units[i] != null)
                            p.units[i].addStat(b, c, d != 0);
                removeDestroyed(p);
                break;
            case 42: // SETUNITOWNER player, unit, new owner
                p = Game.getPlayer(a);
                // The number is given again so that it is unique among the new owner's units.
                p.removeUnit(p.indexOf(v));
                Game.getPlayer(c).addUnit(v, v.active, nextNumber(Game.getPlayer(c)));
                refreshMap();
                break;
            case 43: // SETUNITSYMBOL player, unit, colour
                v.stance = (byte) c;
                break;
        }
    }

    /**
     * a story closed: back to the scene it was shown over, and on with the commands; the battle may be over now
     */
    public final boolean handleCommand(Widget source, int id, Object data) {
        // Only the closing of the story (event 100) resumes the commands.
        if (id != 100)
            return false;
        // returnScene is cleared before run, or run would stop again after the first command.
        // Game.resume follows once the commands are done.
        GameEngine.switchScene(returnScene, source, true);
        returnScene = null;
        run(resumeTrigger, resumeAt);
        Game.resume();
        return true;
    }
}
