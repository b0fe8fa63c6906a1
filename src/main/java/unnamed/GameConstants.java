/*
 * Holds fixed lookup tables for a trigger scripting layer, all read by position: how many
 * arguments each command and each event takes, and the event names. The command and event tables
 * keep their trailing comments in id order, so one id indexes matching entries. A static
 * initializer also builds name arrays for the script value types, each value's name placed at its
 * position.
 */
package unnamed;

/**
 * Holds only static members, so it is used through the class name.
 */
public final class GameConstants {

    /**
     * Argument count per script command, indexed by command id; each trailing comment repeats that
     * command's name and count. There are 44 entries for ids 0 to 43, so a negative id, or one of
     * 44 or more, throws ArrayIndexOutOfBoundsException. Example: id 31 is ORDERATTACK and gives
     * 4, while the 0 at id 0 belongs to the empty command.
     */
    public static final int[] commandArgCounts = new int[]{
        0, //  ("NOCOMMAND", 0),
        1, //  ("ENABLECOUNTER", 1),
        1, //  ("DISABLECOUNTER", 1),
        1, //  ("INCREASECOUNTER", 1),
        1, //  ("DECREASECOUNTER", 1),
        1, //  ("RESETCOUNTER", 1),
        0, //  ("DISABLEALLTRIGGERS", 0),
        0, //  ("ENABLEALLTRIGGERS", 0),
        1, //  ("DISABLETRIGGER", 1),
        1, //  ("ENABLETRIGGER", 1),
        1, //  ("REARMTRIGGER", 1),
        1, //  ("ENABLEEVENT", 1),
        1, //  ("DISABLEEVENT", 1),
        3, //  ("BUYUNIT", 3),
        3, //  ("BUYWEAPON", 3),
        2, //  ("SELLALLWEAPONS", 2),
        1, //  ("SHOWHELP", 1),
        2, //  ("SHOWSTORY", 2),
        1, //  ("SETWINNER", 1),
        1, //  ("DONTWINAUTOMATICALLY", 1),
        1, //  ("ADDTOTARGETAREA", 1),
        0, //  ("CLEARTARGETAREA", 0),
        2, //  ("MARKFIELD", 2),
        1, //  ("UNMARKFIELD", 1),
        2, //  ("SETMAPTILE", 2),
        3, //  ("SETUNITORDER", 3),
        3, //  ("SETUNITTEMPERAMENT", 3),
        2, //  ("ORDERABORT", 2),
        3, //  ("ORDERHOLD", 3),
        3, //  ("ORDERDEFEND", 3),
        3, //  ("ORDERMOVE", 3),
        4, //  ("ORDERATTACK", 4),
        4, //  ("ORDERCHASE", 4),
        4, //  ("ORDERFOLLOW", 4),
        4, //  ("ORDERPATROL", 4),
        2, //  ("DOCLOAK", 2),
        2, //  ("WARP", 2),
        3, //  ("KICK", 3),
        5, //  ("SETUNITPROPERTY", 5),
        5, //  ("MODUNITPROPERTY", 5),
        4, //  ("SETALLUNITSPROPERTY", 4),
        4, //  ("MODALLUNITSPROPERTY", 4),
        3, //  ("SETUNITOWNER", 3),
        3, //  ("SETUNITSYMBOL", 3),
    };

    /**
     * Event names in id order: 19 names for ids 0 to 18, with NOEVENT at 0. The same id indexes
     * this array and eventArgCounts, so both must keep the same length and order.
     */
    public static final String[] eventNames = new String[]{
        "NOEVENT",
        "CANSEE",
        "COUNTEREQUAL",
        "FIELDENTERED",
        "ANYFIELDENTERED",
        "FIELDOCCUPIED",
        "ANYFIELDOCCUPIED",
        "PLAYERINTARGETAREA",
        "UNITATTACKED",
        "UNITATTACKEDWITH",
        "UNITDESTROYED",
        "UNITSPECIALACTIVATED",
        "UNITSPECIALAVAILABLE",
        "UNITSPECIALCOMPLETE",
        "COMPONENTENTERED",
        "BATTLESTARTS",
        "EVERYTURN",
        "TURNSTARTS",
        "ALLUNITSDEAD"
    };

    /**
     * Argument count per event id, parallel to eventNames. Example: id 1 is CANSEE and takes 4
     * arguments, while BATTLESTARTS and EVERYTURN at ids 15 and 16 take none.
     */
    public static final int[] eventArgCounts = new int[]{
        0, // | NOEVENT
        4, // | CANSEE
        2, // | COUNTEREQUAL
        3, // | FIELDENTERED
        3, // | ANYFIELDENTERED
        3, // | FIELDOCCUPIED
        3, // | ANYFIELDOCCUPIED
        1, // | PLAYERINTARGETAREA
        2, // | UNITATTACKED
        3, // | UNITATTACKEDWITH
        2, // | UNITDESTROYED
        4, // | UNITSPECIALACTIVATED
        2, // | UNITSPECIALAVAILABLE
        2, // | UNITSPECIALCOMPLETE
        2, // | COMPONENTENTERED
        0, // | BATTLESTARTS
        0, // | EVERYTURN
        1, // | TURNSTARTS
        1  // | ALLUNITSDEAD
    };

    static {
        // name tables of the script value types; they are built but not kept
        String[] propertyNames = {"NOPROPERTY", "REMAININGPOWER", "REMAININGFUEL", "POWER", "FUEL", "DEFENSE",
                "EXPERIENCE", "RANGEOFVIEW"};
        String[] tileNames = {"NONE", "LAWN", "CONCRETE", "RIVER", "STREET", "MOUNTAIN", "FACTORY", "FORREST", "CITY",
                "RUINS", "HILLS", "BLACKSHIP", "BONUS", "SAND", "BRIDGE"};
        String[] booleanNames = {"FALSE", "TRUE"};
        // Temperament and mode names share words at different positions: AGGRESSIVE is 3 here but
        // 1 in modeNames, so a position from one array can't be read in the other.
        String[] temperamentNames = {"NONE", "DEFENSIVE", "EVASIVE", "AGGRESSIVE", "MELEE", "TERMINATE"};
        String[] orderTypeNames = {"NONE", "ATTACK", "DEFEND"};
        // A separate list from eventNames: ANYFIELDENTERED is at position 1 here but at 4 in
        // eventNames, so the two numberings must not be mixed.
        String[] eventTypeNames = {"NOEVENTTYPE", "ANYFIELDENTERED", "CANSEEPLAYERPLAYER", "CANSEEPLAYERUNIT",
                "CANSEEUNITPLAYER", "CANSEEUNITUNIT", "ATTACKEDWITH"};
        String[] specialNames = {"ANY", "DAUERFEUER", "HACKING", "HEILUNG", "AIRSTRIKE", "LAEHMUNG", "BULLSEYE",
                "UEBERLADUNG", "TARNUNG", "ERDBEBEN", "REGELMAESSIGEHEILUNG", "ABSORBTION", "SCHILD", "HALBERSCHADEN",
                "DOUBLEMOVE", "RELOAD", "HOMING", "SCHLEICHENDERTOD", "ZEITBOMBE", "MASSAKER"};
        String[] modeNames = {"NOMODE", "AGGRESSIVE", "DEFENSIVE", "SLAVE"};
        String[] weaponNames = {"NOWEAPON", "MASCHINENGEWEHR", "FLAMMENWERFER", "KANONE", "RAKETENWERFER", "SNIPER",
                "PULSELASER", "PLASMAWERFER", "MABESCHLEUNIGER", "HELLSTORM", "DIMENSIONSKANONE", "NANOSCHNEIDER",
                "SPORENKANONE", "SHINKUHADOKEN"};
        String[] unitNames = {"NOUNIT", "FASTSWITCH", "NINJA", "FASTTRACK", "FIRESTORM", "BLACKOUT", "STRIKER",
                "SPRINTER", "DEADLOCK", "BACKSTAB", "TERROR", "ARMAGEDDON", "BERSERKER", "SCOUT", "THROWER", "GUARD",
                "AMRISCH", "BERNFRIED", "CNUT", "DIETMAR", "ELMO", "FROEHNOBERT", "GUNTMAR"};
        // Only two players are named, at positions 0 and 1.
        String[] playerNames = {"PLAYER1", "PLAYER2"};
        String[] directionNames = {"NORTH", "EAST", "SOUTH", "WEST"};
        String[] colorNames = {"NOCOLOR", "RED", "GREEN", "BLUE"};
        String[] characterNames = {"NOCHARACTER", "ROOKIE", "ALIENDRONE", "ALIENOVERLORD", "JAMESHARDING", "JENNIFER",
                "KELES", "MAJORKARLYLE", "SERGEANTBILKO", "VETERAN"};
        String[] componentNames = {"NOCOMPONENT", "BATTLESETUP", "UNITSETUP", "WEAPONSETUP", "PLACEMENT", "BATTLE",
                "SETUP", "INGAMEMENU"};
        // Same order and length as commandArgCounts, so commandNames[i] is the command counted by
        // commandArgCounts[i]. Example: position 13 is BUYUNIT, which takes 3 arguments.
        String[] commandNames = {"NOCOMMAND", "ENABLECOUNTER", "DISABLECOUNTER", "INCREASECOUNTER",
                "DECREASECOUNTER", "RESETCOUNTER", "DISABLEALLTRIGGERS", "ENABLEALLTRIGGERS", "DISABLETRIGGER",
                "ENABLETRIGGER", "REARMTRIGGER", "ENABLEEVENT", "DISABLEEVENT", "BUYUNIT", "BUYWEAPON",
                "SELLALLWEAPONS", "SHOWHELP", "SHOWSTORY", "SETWINNER", "DONTWINAUTOMATICALLY", "ADDTOTARGETAREA",
                "CLEARTARGETAREA", "MARKFIELD", "UNMARKFIELD", "SETMAPTILE", "SETUNITORDER", "SETUNITTEMPERAMENT",
                "ORDERABORT", "ORDERHOLD", "ORDERDEFEND", "ORDERMOVE", "ORDERATTACK", "ORDERCHASE", "ORDERFOLLOW",
                "ORDERPATROL", "DOCLOAK", "WARP", "KICK", "SETUNITPROPERTY", "MODUNITPROPERTY", "SETALLUNITSPROPERTY",
                "MODALLUNITSPROPERTY", "SETUNITOWNER", "SETUNITSYMBOL"};
    }

}
