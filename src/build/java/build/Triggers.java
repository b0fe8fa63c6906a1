package build;

/**
 * The mission triggers of the built-in missions (TriggerEngine): mission.listK, in TriggerEngine's flat format (per trigger:
 * on, event, its args, then commands with their args, 0 ends the trigger), and the texts that SHOWHELP / SHOWSTORY show
 * (mission.names). Fields are tile indices: Content.field(map, col, row).
 */
final class Triggers {
    /** The triggers of a mission (by record id), null for none. */
    static int[] triggers(int mission) {
        // Triggers count from 0 in array order, as the T-numbers in these comments do, and some
        // commands carry such a number (mission 3's T1 ends with 10, 1 and its T11 with 10, 11),
        // so inserting or moving a trigger shifts them.
        switch (mission) {
        case 0:
        case 1:
            // The help command 16 takes an index into texts() of the same mission; 16, 0 shows the
            // hotseat hint.
            return new int[] {
                1, 15, /* BATTLESTARTS */ 16, 0, /* SHOWHELP */ 0,
            };
        // Computer units are numbered by their place in the enemy list in Content.missions, so the
        // unit numbers here follow that list.
        case 2: // map 0; computer: 1 scout (3,1), 2 tank (6,1)
            return new int[] {
                // T0 BATTLESTARTS: help, target area north of the road (green), a blue field on the road, the computer's orders
                1, 15, 16, 0, 22, f(0, 4, 0), 2, 22, f(0, 5, 0), 2, 20, f(0, 4, 0), 20, f(0, 5, 0), 22, f(0, 4, 7), 3,
                    26, 1, 1, 2 /* SETUNITTEMPERAMENT scout EVASIVE */, 25, 1, 2, 2 /* SETUNITORDER tank DEFEND */,
                    28, 1, 2, f(0, 4, 3) /* ORDERHOLD tank on the road */, 0,
                1, 14, 2, 0, /* COMPONENTENTERED UNITSETUP */ 16, 1, 0,
                1, 14, 3, 0, /* COMPONENTENTERED WEAPONSETUP */ 16, 2, 0,
                1, 14, 4, 0, /* COMPONENTENTERED PLACEMENT */ 16, 3, 0,
                1, 3, 0, -1, f(0, 4, 7), /* FIELDENTERED the blue field: story, unmark */ 17, 1, 4, 23, f(0, 4, 7), 0,
                1, 7, 0, /* PLAYERINTARGETAREA */ 17, 7, 5, 18, 0, 0,
                1, 17, 2, /* TURNSTARTS round 2 */ 16, 6, 0,
                1, 8, 0, -1, /* UNITATTACKED */ 16, 7, 0,
                1, 10, 1, -1, /* UNITDESTROYED */ 16, 8, 0,
                1, 18, 1, /* ALLUNITSDEAD */ 16, 9, 0,
                1, 14, 7, 0, /* COMPONENTENTERED INGAMEMENU */ 16, 10, 0,
                1, 14, 1, 0, /* COMPONENTENTERED BATTLESETUP */ 16, 11, 0,
            };
        // f(1, 1, 8) = 8 * 12 + 1 = 97, the 'd' in row 8 of River; T0, T1, T2 and T6 all name it,
        // so moving the depot means changing each.
        case 3: // map 1; computer: 1 scout (2,1), 2 tank (6,2), 3 howitzer (10,1)
            return new int[] {
                // T0 BATTLESTARTS: no automatic win, the depot (green), counters 0 and 1 on, the computer's orders
                1, 15, 16, 0, 19, 0, 22, f(1, 1, 8), 2, 1, 0, 1, 1, 30, 1, 1, f(1, 2, 7) /* ORDERMOVE scout */,
                    32, 1, 2, 0, 1 /* ORDERCHASE tank -> unit 1 */, 29, 1, 3, 2 /* ORDERDEFEND howitzer guards the tank */, 0,
                // T1 a unit of player 1 on the depot at the end of its turn: counter +1 (again and again)
                1, 5, 0, -1, f(1, 1, 8), 3, 0, 16, 1, 10, 1, 0,
                // T2 the enemy on the depot: counter -1
                1, 5, 1, -1, f(1, 1, 8), 4, 0, 16, 2, 10, 2, 0,
                1, 2, 0, 3, /* COUNTEREQUAL 0 3: won */ 17, 7, 3, 18, 0, 0,
                // T4 counter 1 (turns, T11) reaches 5: a tank (unit 2) for the computer north of the middle bridge, it chases unit 1
                1, 2, 1, 5, 13, 1, 2, f(1, 6, 4), 32, 1, 4, 0, 1, 17, 8, 4, 0,
                1, 17, 2, /* round 2: a new bridge */ 24, f(1, 4, 5), 4, 24, f(1, 4, 6), 4, 16, 5, 0,
                // T6 first time on the depot: the unit is cloaked and gets experience for its special
                1, 5, 0, -1, f(1, 1, 8), 35, 0, -1, 38, 0, -1, 6, 10, 1, 16, 6, 0,
                1, 13, 0, -1, /* UNITSPECIALCOMPLETE */ 16, 7, 0,
                1, 12, 0, -1, /* UNITSPECIALAVAILABLE */ 16, 8, 0,
                1, 11, 0, -1, -1, -1, /* UNITSPECIALACTIVATED */ 16, 9, 0,
                1, 17, 8, /* round 8: lost */ 6, 17, 7, 10, 18, 1, 0,
                1, 16, /* T11 EVERYTURN: counter 1 +1 */ 3, 1, 10, 11, 0,
            };
        // T2 watches f(1, 6, 6) = 78, the bridge road in row 6; T5's mine lies one row south at
        // f(1, 6, 7) = 90.
        case 4: // map 1; computer: 1 tank (2,2), 2 tank (6,1), 3 howitzer (10,2), 4 scout (8,0)
            return new int[] {
                // T0 BATTLESTARTS: events on, counter 0 on, orders, bridgehead (green), teleporter and armory (blue)
                1, 15, 16, 0, 11, 3, 11, 1, 11, 6, 1, 0, 34, 1, 4, f(1, 1, 3), f(1, 10, 3) /* ORDERPATROL scout */,
                    31, 1, 2, 0, 1 /* ORDERATTACK tank 2 -> unit 1 */, 33, 1, 1, 1, 2 /* ORDERFOLLOW tank 1 follows tank 2 */,
                    20, f(1, 6, 4), 20, f(1, 7, 4), 22, f(1, 6, 4), 2, 22, f(1, 7, 4), 2, 22, f(1, 9, 9), 3, 22, f(1, 1, 8), 3, 0,
                // T1 CANSEE a unit of player 1 sees the scout: red symbol, it turns back
                1, 1, 0, -1, 1, 4, 16, 1, 43, 1, 4, 1, 27, 1, 4, 30, 1, 4, f(1, 8, 0), 0,
                // T2 ANYFIELDENTERED the middle bridge: the mine south of it is armed
                1, 4, 0, -1, f(1, 6, 6), 16, 2, 12, 1, 9, 5, 0,
                1, 9, 1, -1, 2, /* UNITATTACKEDWITH a cannon (weapon 2) */ 16, 3, 0,
                // T4 the teleporter: to the north bank, mines off
                1, 3, 0, -1, f(1, 9, 9), 36, f(1, 9, 9), f(1, 9, 3), 16, 4, 8, 5, 0,
                // T5 the mine (off at start): kicked south, -20 power, again and again
                0, 3, 0, -1, f(1, 6, 7), 37, 0, -1, 2, 39, 0, -1, 1, -20, 1, 16, 5, 10, 5, 0,
                1, 16, /* EVERYTURN: counter +1 */ 3, 0, 10, 6, 0,
                // T7 every 6 turns: supply drop for player 1, enemy view -1
                1, 2, 0, 6, 40, 0, 1, 999, 1, 41, 1, 7, -1, 1, 16, 7, 5, 0, 10, 7, 0,
                1, 17, 4, /* round 4: tank 1 defects */ 42, 1, 1, 0, 16, 6, 0,
                1, 6, 1, -1, -1, /* ANYFIELDOCCUPIED */ 16, 10, 0,
                // T10 the armory: weapons sold, a howitzer gun (weapon 3) bought
                1, 3, 0, -1, f(1, 1, 8), 15, 0, -1, 14, 0, -1, 3, 16, 9, 0,
                // T11 bridgehead reached: new target area at the north edge, supply drops end, all triggers on (T12)
                1, 7, 0, 21, 23, f(1, 6, 4), 23, f(1, 7, 4), 20, f(1, 5, 0), 20, f(1, 6, 0), 22, f(1, 5, 0), 2,
                    22, f(1, 6, 0), 2, 2, 0, 7, 16, 8, 0,
                0, 7, 0, /* T12 (off at start) the north edge: won */ 17, 7, 11, 18, 0, 0,
            };
        case 5:
            // The last value of command 17 is the index into texts(), so this shows mission 5's
            // only text, 0.
            return new int[] { 1, 15, 17, 8, 0, 0 };
        case 6:
            // Unit 2 is the second entry of mission 6's enemy list {2, 1, 3}, a type 1 unit, held
            // on f(1, 6, 4) = 54 north of the middle bridge.
            return new int[] { 1, 15, 17, 7, 0, 28, 1, 2, f(1, 6, 4), 0 };
        case 7:
            return new int[] { 1, 15, 17, 4, 0, 0 };
        default:
            // Missions without a case have no triggers; texts() returns null for the same ids.
            return null;
        }
    }

    /**
     * Field indices depend on the map's width, 10 for map 0 and 12 for map 1, so changing a width
     * moves every field in these tables.
     */
    private static int f(int map, int col, int row) {
        return Content.field(map, col, row);
    }

    /** The help / story texts of a mission (by record id), null for none. */
    static String[] texts(int mission) {
        // A text's place is the index that commands 16 and 17 use, so texts are only appended, or
        // moved together with their triggers.
        switch (mission) {
        case 0:
        case 1:
            return new String[] { "Player 1 begins. Hand the phone over at the end of each turn." };
        case 2:
            // Mission 2's triggers show all twelve texts: 4 when the road field is entered, 5 when
            // the target area is reached.
            return new String[] {
                "Welcome, commander. Bring a unit to the green fields at the north end of the road to win.",
                "Arsenal: choose the units for this battle. Your given tank cannot be sold.",
                "Fit weapons into the free slots of the unit.",
                "Place your units on the marked fields at the bottom.",
                "Rookie: Halfway there! Enemy scouts were seen near the road ahead.",
                "Karlyle: Target area reached. Well done, commander!",
                "Round 2: every turn your units regain power and moves.",
                "Your unit is under fire!",
                "Enemy unit destroyed.",
                "All enemy units are destroyed.",
                "Menu: finish your turn, look at unit data or save the game.",
                "Mission preparation: read the briefing, equip your army in the arsenal, then start.",
            };
        case 3:
            return new String[] {
                "Hold the green depot in the south-west at the end of three of your turns. Destroying the enemy does not win.",
                "Your unit holds the depot.",
                "The enemy stands on the depot: one turn of holding lost.",
                "Karlyle: The depot held. Mission accomplished.",
                "Bilko: Enemy reinforcements landed north of the middle bridge!",
                "Engineers built a bridge west of the middle one.",
                "A stealth system was fitted to your unit on the depot: the enemy cannot see it in its turn.",
                "The invisibility of your unit has ended.",
                "Your unit can use its special ability again: choose it in the unit's actions.",
                "Special ability used.",
                "Time is up: the enemy holds the region.",
            };
        case 4:
            return new String[] {
                "Take the bridgehead north of the middle bridge (green), then break through to the north edge.",
                "You spotted the enemy scout. It is marked red and turns back.",
                "A unit crossed the middle bridge. The enemy mines the road behind it!",
                "The enemy fires its cannon at you.",
                "A teleporter carried your unit to the north bank. Its shock wave cleared the mines.",
                "A mine threw your unit back and damaged it.",
                "The crew of an enemy tank has had enough: it joins your side!",
                "Supply drop: your units are repaired. The enemy's radar is jammed.",
                "Bridgehead taken. No more supply drops: break through to the green fields at the north edge.",
                "Armory: your unit swapped its weapons for a howitzer gun.",
                "The enemy has taken position.",
                "Karlyle: We broke through. Victory!",
            };
        case 5:
            return new String[] { "Bilko: The enemy patrol is at the border. Drive it back!" };
        case 6:
            return new String[] { "Karlyle: Take the bridges. The enemy guards the middle one." };
        case 7:
            return new String[] { "Harding: This is the last battle for the north. Good luck, commander." };
        default:
            return null;
        }
    }
}
