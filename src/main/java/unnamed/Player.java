/*
 * Keeps one side's unit roster, its visibility state, a score summary and its save format, and
 * drives that side's automatic unit turns. prepareTurn resets the seen tiles, updates each unit's
 * visibility and rebuilds each unit's spotted set from the enemy roster; moveUnits then repeatedly
 * takes an unacted unit and runs its task state machine. The tasks narrow candidate targets or
 * tiles through chains of filters, choose at random among what remains, and issue moves and
 * attacks through Game. All of this shares the units array and the static state of Game and
 * TileMap. write and read must keep the same field order.
 */
package unnamed;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public final class Player {
    /**
     * Sized to TileMap.tileCount on the first prepareTurn and cleared on every later call, so
     * marks from earlier turns do not carry over.
     */
    public boolean[] seen;
    public int points;
    public byte status;
    public byte kind;
    public String name;
    /**
     * Side identity used by owns, toString, getTypeCode and the tile count in summarize; read()
     * copies it into team.
     */
    public byte index;
    /**
     * May hold null slots. addUnit fills the first null or grows the array by one, and removeUnit
     * shifts later entries left, so a unit's slot index can change after a removal.
     */
    public Vehicle[] units;
    public int gold;
    public boolean ready;
    // the party whose icon the player has (its index)
    public byte team;

    /**
     * Compares by identity and returns -1 when the unit is absent; units must not be null here.
     */
    public final int indexOf(Vehicle unit) {
        for (int i = 0; i < this.units.length; i++) {
            if (this.units[i] != null
                    && this.units[i] == unit) {
                return i;
            }
        }

        return -1;
    }

    /**
     * The team argument becomes both index and team, so the two start equal.
     */
    public Player(byte team, byte kind, String name) {
        this.index = team;
        this.team = team;
        this.kind = kind;
        this.name = name;
    }

    public Player() {
    }

    /**
     * Displays index one-based, e.g. index 0 gives "P1".
     */
    public final String toString() {
        return "P" + (index + 1);
    }

    /**
     * Only units with capability 2 are processed; each has its spotted set cleared, and those with
     * capability 4 also mark the tile of every enemy unit they can lock on to.
     */
    private void updateTargets(TileMap map, Player enemy) {
        for (int i = 0; i < this.units.length; i++) {
            Vehicle unit;

            if ((unit = this.units[i]) == null || !unit.checkCapability(2)) {
                continue;
            }
            unit.clearSpotted();

            if (unit.checkCapability(4)) {
                for (int u = 0; u < enemy.units.length; u++) {
                    Vehicle other;
                    if ((other = enemy.units[u]) == null) {
                        continue;
                    }

                    if (unit.canLockOn(other)) {
                        unit.markSpotted(other.position);
                    }
                }
            }
        }
    }

    /**
     * Resets the unit's task fields to 0, target to -1 and carrier to null, so its next runState
     * starts by calling startTask; returns the slot index used.
     */
    public final int addUnit(Vehicle unit, boolean active, int num) {
        int i;
        if (this.units == null)
            this.units = new Vehicle[1];
        unit.setSide(this);
        unit.task = 0;
        unit.trigger = 0;
        unit.subTask = 0;
        unit.active = active;
        unit.number = num;
        unit.target = -1;
        unit.carrier = null;

        int size = units.length;
        for (i = 0; i < size; i++) {
            if (this.units[i] == null) {
                this.units[i] = unit;
                return i;
            }
        }

        // No free slot: the array grows by one and i equals the old length, which is the new slot.
        // For a full array of length 3 the unit lands at 3 and 3 is returned.
        Vehicle[] fitVehicles = new Vehicle[size + 1];
        System.arraycopy(this.units, 0, fitVehicles, 0, size);
        fitVehicles[size] = unit;
        this.units = fitVehicles;
        return i;
    }

    /**
     * Compares the unit's owner with index, not with team.
     */
    public final boolean owns(Vehicle u) {
        return u != null && u.owner == this.index;
    }

    public final boolean isAllowed(Vehicle u) {
        return owns(u);
    }

    /**
     * A null units array counts as 0.
     */
    public final byte countUnitsWith(int capability) {
        byte count = 0;
        if (this.units != null) {
            for (int i = 0; i < this.units.length; i++) {
                Vehicle unit;
                if ((unit = this.units[i]) != null && unit.checkCapability(capability)) {
                    count++;
                }
            }
        }
        return count;
    }

    // returns the n-th unit (counting from 0) that is placed on the map
    public final Vehicle getPlacedUnit(int n) {
        for (int i = 0; i < this.units.length; i++) {
            if (this.units[i] != null && this.units[i].position >= 0) {
                // n is decremented only for placed units (position >= 0), so n = 1 returns the
                // second placed unit, skipping any unplaced ones in between.
                if (n-- == 0) {
                    return this.units[i];
                }
            }
        }
        return null;
    }

    public final Vehicle getUnitByNumber(int number) {
        // -1 is a reserved number answered from Game.presetUnits[4] without searching; createUnits
        // numbers units from 1.
        if (number == -1) {
            return Game.presetUnits[4];
        }
        for (byte i = 0; i < this.units.length; i++) {
            if (this.units[i] != null && this.units[i].number == number) {
                return this.units[i];
            }
        }
        return null;
    }

    public final void finishUnits(TileMap map) {

        for (int i = 0; i < this.units.length; i++) {
            Vehicle vehicle;

            // Units without capability 2 are skipped; each remaining unit ends its turn before
            // Game is told it is done.
            if ((vehicle = this.units[i]) == null
                    || !vehicle.checkCapability(2)) {
                continue;
            }

            vehicle.endTurn();
            Game.onUnitDone(this, vehicle);
        }
    }

    public final void applyToUnits(int action, int argument, boolean flag) {
        for (int i = 0; i < this.units.length; i++) {
            Vehicle v;
            if ((v = this.units[i]) != null) v.setStat(action, argument, flag);
        }
    }

    public final ListItem summarize() {
        // slotF and slotE count own units with capabilities 12 and 3, slotD counts the opponent's
        // units with capability 3, and slotG counts tiles of kind 12 held by this index. order
        // receives the combined score.
        ListItem oHigh = new ListItem(Game.scoreKind);

        oHigh.label = this.name;
        oHigh.slotF = countUnitsWith(12);
        oHigh.slotE = countUnitsWith(3);
        oHigh.extra = Game.round;
        oHigh.slotD = Game.opponentOf(this).countUnitsWith(3);

        oHigh.slotG = TileMap.countTiles((byte) 12, index);
        oHigh.order = computeScore(
                Game.round,
                TileMap.tileCount, oHigh.slotF,
                oHigh.slotE,
                oHigh.slotD,
                Game.opponentOf(this).countUnitsWith(12),
                oHigh.slotG,
                TileMap.countDepots());

        return oHigh;
    }

    /**
     * Adds five terms computed with truncating integer division, each between 0 and 100, so the
     * total lies between 0 and 500.
     */
    private static int computeScore(int round, int totalTiles, int myUnits, int myLiveUnits, int enemyLiveUnits, int enemyUnitCount, int myTiles, int totalDepots) {
        int points = 0;
        // Falls as rounds pass: round 10 of totalTiles 200 gives 100 - 5 = 95, and round >=
        // totalTiles gives 0.
        points += round >= totalTiles ? 0 : 100 - (round * 100) / totalTiles;

        // Zero units score 100, more than 23 score 0, and 10 units give 100 - 1000/23 = 100 - 43 =
        // 57.
        points += (myUnits > 23) ? 0 : (myUnits == 0 ? 100 : 100 - (myUnits * 100) / 23);

        // When myUnits is 0, the >= test takes the 0 branch before any division. For 3 of 10 it
        // gives 100 - 30 = 70.
        points += myLiveUnits >= myUnits ? 0 : 100 - (myLiveUnits * 100) / myUnits;

        // An enemyUnitCount of 0 always takes the 100 branch, so the division never sees zero.
        points += enemyLiveUnits >= enemyUnitCount ? 100 : (enemyLiveUnits * 100) / enemyUnitCount;
        // Tile ratio against the depot count, capped at 100; a totalDepots of 0 also lands in the
        // 100 branch.
        points += myTiles >= totalDepots ? 100 : (myTiles * 100) / totalDepots;

        return points;
    }

    public final void updateUnit(TileMap map, int id) {
        // A non-negative id reinitializes one slot's costs; any negative id recurses over every
        // slot instead.
        if (id > -1) {
            if (this.units[id] != null) {
                this.units[id].initCosts();
            }
        } else {
            for (int i = 0; i < this.units.length; i++) {
                this.updateUnit(map, i);
            }
        }
    }

    public final Vehicle removeUnit(int id) {
        // Negative ids and empty slots return null, while an id at or beyond the array length
        // throws.
        if (id < 0 || this.units[id] == null) {
            return null;
        }

        Vehicle removed = this.units[id];
        int i = id;
        // Closes the gap: removing slot 0 from [A, B, C] leaves [B, C, null].
        while (i < this.units.length - 1) {
            this.units[i] = this.units[i + 1];

            i++;
        }
        this.units[this.units.length - 1] = null;
        removed.setSide(null);
        return removed;
    }

    public final void createUnits(int unitCount, int[] levels) {
        // Replaces the whole roster, then addUnit fills slots from 0. If levels is longer than
        // unitCount, the array grows beyond unitCount.
        this.units = new Vehicle[unitCount];

        if (levels != null) {
            Vehicle unit;
            for (int i = 0; i < levels.length; i++) {
                unit = GameMidlet.getUnit((byte) levels[i]);
                // A position of -1 marks the unit as unplaced, so getPlacedUnit skips it.
                unit.position = -1;
                this.addUnit(unit, false, i + 1);
            }
        }
    }

    /**
     * Returns the first unit that has not acted and has capability 8, or null when none is left.
     */
    private Vehicle findUsableUnit() {
        for (int i = 0; i < this.units.length; i++) {
            if (this.units[i] != null && !this.units[i].acted && this.units[i].checkCapability(8)) {
                return this.units[i];
            }
        }

        new StringBuffer().append(this).append(" has no actively usable units").toString();
        return null;
    }

    public final void prepareTurn(TileMap map, Player enemy) {
        Vehicle unit;

        if (this.seen == null) {
            this.seen = new boolean[TileMap.tileCount];
        } else {
            for (int i = 0; i < TileMap.tileCount; i++) {
                this.seen[i] = false;
            }
        }

        // Only units with capability 2 update visibility; updateTargets runs afterwards and uses
        // the same filter.
        for (int i = 0; i < this.units.length; i++) {
            if ((unit = this.units[i]) == null || !unit.checkCapability(2)) {
                continue;
            }

            unit.updateVisibility(this);
        }

        this.updateTargets(map, enemy);
    }

    public final void moveUnits() {
        Vehicle unit = null;
        // Each unit handled marks itself acted in runState or tryAct, so findUsableUnit eventually
        // returns null and the loop ends. A true result returns early so the issued action can
        // play out, and the turn is not closed on that call.
        while ((unit = findUsableUnit()) != null && Game.gameState == 3) {
            if (!tryAct(unit)) {
                continue;
            }
            return;
        }
        // While an animation is still running the turn is only flagged as done; otherwise
        // Game.finishTurn is called right away.
        if (Game.moveAnimation.isRunning(0) || Game.attackAnimation.isRunning(0))
            Game.turnDone = true;
        else Game.finishTurn(index);
    }

    /**
     * Task 0 makes the next runState choose again through startTask; trigger and subTask are kept.
     */
    private static void resetState(Vehicle u) {
        u.task = 0;
        u.target = -1;
        u.carrier = null;
    }

    private static void orderMove(Vehicle vehicle, int dest) {
        // -1 is how pickRandomInt reports that no destination is available; an occupied tile is
        // also ignored.
        if (dest == -1) {
            return;
        }
        if (TileMap.units[dest] == null) {
            Game.moveTo(vehicle, dest, false);
        }
    }

    private static boolean engage(Vehicle vehicle, Vehicle enemy) {
        // Attacks only when the enemy's tile is in the unit's spotted set; true means an attack
        // was issued.
        if (vehicle.isSpotted(enemy.position)) {
            Game.attack(vehicle, enemy);
            return true;
        }

        return false;
    }

    /**
     * Dispatches on task. Task values without a case do nothing, yet the unit is still marked
     * acted.
     */
    private boolean runState(Vehicle unit) {
        boolean result = false;
        switch (unit.task) {
            case 0:
                if (startTask(unit)) {
                    // Recursion runs the task that startTask has just assigned within the same
                    // call.
                    result = runState(unit);
                }
                break;
            case 2:
                result = pursue(unit);
                break;
            case 3:
                result = followTarget(unit);
                break;
            case 4:
                result = patrol(unit);
                break;
            case 5:
                result = assistAlly(unit);
                break;
            case 6:
                result = followLeader(unit);
                break;
            case 7:
                result = cycleRoute(unit);
                break;
            default:
                break;
        }

        unit.acted = true;

        // A carrier that has lost capability 2 drops the unit back to task 0 for the next turn.
        if (unit.carrier != null && !unit.carrier.checkCapability(2)) {
            resetState(unit);
        }
        return result;
    }

    private boolean tryAct(Vehicle unit) {
        boolean result = false;

        try {
            result = runState(unit);
        } catch (Exception e) {
            unit.acted = true;
        }

        return result;
    }

    private final boolean startTask(Vehicle vehicle) {
        Vehicle enemy;
        boolean decision = false;

        // Trigger 1 starts a pursuit of a chosen target held in carrier, and trigger 2 sets task 3
        // with target fixed on the current tile. startTask assigns only tasks 2 and 3, and other
        // triggers assign nothing.
        switch (vehicle.trigger) {
            case 1:
                if ((enemy = chooseTarget(vehicle)) != null) {
                    vehicle.task = 2;
                    vehicle.carrier = enemy;
                    decision = true;
                }
                break;

            case 2:
                vehicle.task = 3;
                vehicle.target = vehicle.position;
                decision = true;
                break;

            default:
                break;
        }

        return decision;
    }

    private final Vehicle[] getUnitsLogged(Vehicle vehicle) {
        Vehicle[] targets = vehicle.getSpottedUnits();
        logUnits(targets);
        return targets;
    }

    private static void logUnits(Vehicle[] units) {
        String str = "";
        if (units != null) {
            for (int i = 0; i < units.length; i++) {
                str += " " + (units[i] != null ? units[i].toString() + "@" + units[i].position : "null");
            }
        }
    }

    /**
     * Null or empty input gives null. Otherwise the index is drawn from GameEngine.randomRange
     * with bounds 0 and length - 1.
     */
    private static Vehicle pickRandom(Vehicle[] candidates) {
        Vehicle selected;

        if (candidates == null || candidates.length == 0) {
            return null;
        }

        selected = candidates[GameEngine.randomRange(0, candidates.length - 1)];

        return selected;
    }

    /**
     * Keeps every candidate tied for the highest assessment, in their original order. best starts
     * at Integer.MIN_VALUE so the first value always replaces it. Assessments [4, 7, 7] return the
     * two candidates scored 7, and non-empty input never gives an empty result.
     */
    private Vehicle[] filterMostAssessed(int assessment, Vehicle vehicle, Vehicle[] candidates) {
        if (candidates == null || candidates.length == 0) {
            return null;
        }

        int[] assessed = this.assessAll(vehicle, candidates, assessment);
        int best = 0x80000000;
        int count = 0;
        int index;
        int hits;

        for (index = 0; index < candidates.length; index++) {
            new StringBuffer().append(candidates[index]).append(" has an assessment of ").append(assessed[index]).toString();
            if (assessed[index] > best) {
                new StringBuffer().append("this is better than ").append(best).toString();
                best = assessed[index];
            }
        }

        for (index = 0; index < candidates.length; index++) {
            if (assessed[index] == best) {
                count++;
            }
        }

        new StringBuffer().append("Got ").append(count).append(" units with biggest assessment ").append(best).toString();

        Vehicle[] filtered = new Vehicle[count];
        hits = 0;

        for (index = 0; index < candidates.length; index++) {
            if (assessed[index] == best) {
                new StringBuffer().append(candidates[index]).append(" taken").toString();
                filtered[hits++] = candidates[index];
            }
        }

        new StringBuffer().append("Biggest(").append(AssessmentNames.names[assessment]).append(")").toString();

        logUnits(candidates);

        return filtered;
    }

    /**
     * Mirror of filterMostAssessed keeping the lowest ties; best starts at Integer.MAX_VALUE.
     * Assessments [3, 1, 1] keep the two candidates scored 1.
     */
    private Vehicle[] filterLeastAssessed(int assessment, Vehicle vehicle, Vehicle[] candidates) {
        if (candidates == null || candidates.length == 0) {
            return null;
        }

        int[] assessed = this.assessAll(vehicle, candidates, assessment);
        int best = 0x7FFFFFFF;
        int count = 0;
        int index;
        int hits;

        for (index = 0; index < candidates.length; index++) {
            new StringBuffer().append(candidates[index]).append(" has an assessment of ").append(assessed[index]).toString();
            if (assessed[index] < best) {
                new StringBuffer().append("this is better than ").append(best).toString();
                best = assessed[index];
            }
        }

        for (index = 0; index < candidates.length; index++) {
            if (assessed[index] == best) {
                count++;
            }
        }

        new StringBuffer().append("Got ").append(count).append(" units with smallest assessment ").append(best).toString();

        Vehicle[] filtered = new Vehicle[count];
        hits = 0;

        for (index = 0; index < candidates.length; index++) {
            if (assessed[index] == best) {
                new StringBuffer().append(candidates[index]).append(" taken").toString();
                filtered[hits++] = candidates[index];
            }
        }

        new StringBuffer().append("Smallest(").append(AssessmentNames.names[assessment]).append(")").toString();

        logUnits(candidates);

        return filtered;
    }

    /**
     * Returns one value per candidate in the same order, which the filters rely on when matching
     * values back to candidates.
     */
    private int[] assessAll(Vehicle vehicle, Vehicle[] toEvaluate, int assessment) {
        int[] assessment_values = new int[toEvaluate.length];
        for (int index = 0; index < toEvaluate.length; index++) {
            assessment_values[index] = assessBy(vehicle, toEvaluate[index], assessment);
        }

        return assessment_values;
    }

    // assessment kinds are the indices of AssessmentNames.names
    private static int assessBy(Vehicle vehicle, Vehicle target, int assessment) {
        switch (assessment) {
            case 0:
                return target.getMaxRange();
            case 1:
                return target.sumPassiveArmor();
            case 2:
                return TileMap.defenseValue(target.position);
            case 3:
                return target.sumMovementCost();
            case 4:
                return target.getMinRange();
            case 5:
                // Distance read from the acting vehicle's distances table at the target's tile.
                return vehicle.distances[target.position];
            case 6:
                return target.hp;
            default:
                // Unknown kinds score 0, so every candidate ties and none is filtered out.
                return 0;
        }
    }

    private final Vehicle chooseTarget(Vehicle vehicle) {
        Vehicle chosen = null;

        Vehicle[] candidates = getUnitsLogged(vehicle);
        Vehicle[] filtered;
        // The inner filter runs first. Case 3 keeps the lowest movement cost, then the lowest tile
        // defense; case 4 keeps the nearest, then the highest movement cost; case 5 keeps the
        // lowest hp, then the lowest tile defense. Any subTask outside 1 to 5 returns null.
        switch (vehicle.subTask) {
            case 1:
                filtered = candidates;
                break;
            case 2:
                filtered = this.filterLeastAssessed(1, vehicle, candidates);
                break;
            case 3:
                filtered = this.filterLeastAssessed(2, vehicle, this.filterLeastAssessed(3, vehicle, candidates));
                break;
            case 4:
                filtered = this.filterMostAssessed(3, vehicle, this.filterLeastAssessed(5, vehicle, candidates));
                break;
            case 5:
                filtered = this.filterLeastAssessed(2, vehicle, this.filterLeastAssessed(6, vehicle, candidates));
                break;
            default:
                return chosen;
        }

        // A null or empty candidate list flows through every filter as null, so no target is
        // chosen.
        chosen = pickRandom(filtered);
        return chosen;
    }

    private final boolean followTarget(Vehicle vehicle) {
        // Heads for the stored target tile first, then attacks a random spotted unit if there is
        // one.
        moveToward(vehicle, vehicle.target);
        Vehicle target;
        Vehicle[] units = vehicle.getSpottedUnits();

        if ((target = pickRandom(units)) != null) {
            vehicle.updateInRange(vehicle.distances[target.position]);
            return engage(vehicle, target);
        }
        return false;
    }

    /**
     * -1 signals "no choice", which orderMove treats as no move.
     */
    private int pickRandomInt(int[] candidates) {
        int chosen;
        if (candidates != null && candidates.length != 0) {
            chosen = candidates[GameEngine.randomRange(0, candidates.length - 1)];
            (new int[1])[0] = chosen;
            return chosen;
        }

        return -1;
    }

    /**
     * Picks the free reachable tile nearest to dest, but only if it is strictly closer than the
     * current tile. Otherwise the unit stays and false is returned.
     */
    private boolean moveToward(Vehicle vehicle, int dest) {
        int moves, oldDistance;

        oldDistance = TileMap.distance(vehicle.position, dest);

        int[] movement = null;
        if ((movement = vehicle.getValidTargets()) == null || movement.length == 0) {
            return false;
        }

        int[] distances = new int[movement.length];
        for (moves = 0; moves < movement.length; moves++) {
            distances[moves] = TileMap.distance(movement[moves], dest);
        }

        int target = -1;
        int newDistance = Integer.MAX_VALUE;
        for (moves = 0; moves < movement.length; moves++) {
            // A strict < keeps the first tile of a tie. From distance 5, candidate distances [4,
            // 3, 3] on free tiles choose the first tile at 3.
            if (distances[moves] < newDistance && distances[moves] < oldDistance && TileMap.units[movement[moves]] == null) {
                target = movement[moves];
                newDistance = distances[moves];
            }
        }

        if (target != -1) {
            orderMove(vehicle, target);
        }
        return target != -1;
    }

    private final boolean followLeader(Vehicle u) {
        // u.carrier must be non-null here, since there is no check.
        moveToward(u, u.carrier.position);

        Vehicle target;
        Vehicle[] units = u.getSpottedUnits();

        if ((target = pickRandom(units)) != null) {
            u.updateInRange(u.distances[target.position]);
            return engage(u, target);
        }
        return false;
    }

    private final boolean assistAlly(Vehicle vehicle) {
        if (vehicle.carrier == null) {
            return false;
        }
        // A carrier with capability 3 is replaced by a freshly chosen target, which may be null.
        if (vehicle.carrier.checkCapability(3)) {
            vehicle.carrier = chooseTarget(vehicle);
        }
        if (vehicle.carrier == null) {
            return false;
        }

        moveToward(vehicle, vehicle.carrier.position);

        Vehicle target = vehicle.carrier;
        // Attacks only when the carrier's tile is spotted; the move toward it has already been
        // issued either way.
        if (vehicle.isSpotted(vehicle.carrier.position)) {
            vehicle.updateInRange(vehicle.distances[target.position]);
            return engage(vehicle, target);
        }

        return false;
    }

    /**
     * Keeps the locations with the highest tile defense. max starts at 0, so if every value were
     * below 0 nothing would match and null would be returned.
     */
    private int[] filterBestDefense(int[] locations) {
        int[] bestDefense = null;
        int max = 0;
        int count = 0;
        int index;
        int current;
        if (locations == null || locations.length == 0) {
            return null;
        }

        for (index = 0; index < locations.length; index++) {
            current = TileMap.defenseValue(locations[index]);

            if (current > max) {
                max = TileMap.defenseValue(locations[index]);
            }
        }

        for (index = 0; index < locations.length; index++) {
            if (TileMap.defenseValue(locations[index]) == max) {
                count++;
            }
        }

        if (count > 0) {
            bestDefense = new int[count];
            count = 0;

            for (index = 0; index < locations.length; index++) {
                if (TileMap.defenseValue(locations[index]) == max) {
                    bestDefense[count++] = locations[index];
                }
            }
        }
        return bestDefense;
    }

    /**
     * For each destination, sums the equipment that would reach the enemy's tile from there, and
     * keeps the destinations with the maximum. best starts at 0, so when every sum is 0 all
     * destinations are kept.
     */
    private int[] filterBestDamageCapability(Vehicle vehicle, Vehicle enemy, int[] dests) {
        if (dests != null && dests.length != 0) {
            int[] equipDMG = new int[dests.length];
            for (int index = 0; index < dests.length; index++) {
                equipDMG[index] = vehicle.sumEquipmentInRange(dests[index], enemy.position);
            }

            int best = 0;

            for (int index = 0; index < dests.length; index++) {
                if (equipDMG[index] > best) {
                    best = equipDMG[index];
                }
            }

            int selections = 0;

            for (int index = 0; index < dests.length; index++) {
                if (equipDMG[index] == best) {
                    selections++;
                }
            }

            int[] selectedDest = null;
            if (selections > 0) {
                selectedDest = new int[selections];

                selections = 0;
                for (int index = 0; index < dests.length; index++) {
                    if (equipDMG[index] == best) {
                        selectedDest[selections++] = dests[index];
                    }
                }
            }

            new StringBuffer().append("BestDamageCapability(").append(enemy).append("@").append(enemy.position).append(")").toString();

            return selectedDest;

        } else {
            return null;
        }
    }

    /**
     * For each location, finds the distance to the nearest placed enemy, then keeps the locations
     * where that distance is largest. For nearest-enemy distances [2, 5, 5] the last two are kept.
     */
    private int[] filterFarthestFromEnemies(Vehicle vehicle, int[] locations) {
        if (locations == null || locations.length == 0) {
            return null;
        }

        Player enemyPlayer = Game.opponentOf(vehicle.side);
        int[] range = new int[locations.length];

        for (int index = 0; index < locations.length; index++) {
            range[index] = Integer.MAX_VALUE;
        }

        Vehicle[] enemyUnits = enemyPlayer.units;

        boolean AliveEnemy = false;
        int rAccum = 0;
        for (int index = 0; index < locations.length; index++) {
            int unit = 0;
            while (unit < enemyUnits.length) {
                // Null slots and units at position -1 do not count as enemies. If none remain,
                // null is returned and the caller does not move.
                if (enemyUnits[unit] == null || enemyUnits[unit].position == -1) {
                    unit++;
                    continue;
                }
                AliveEnemy = true;

                rAccum = TileMap.distance(enemyUnits[unit].position, locations[index]);
                if (rAccum < range[index]) {
                    range[index] = rAccum;
                }
                unit++;
            }
        }

        if (!AliveEnemy) {
            return null;
        }

        int max = 0;
        for (int index = 0; index < range.length; index++) {
            if (range[index] >= max) {
                max = range[index];
            }
        }
        int closest = 0;
        for (int index = 0; index < range.length; index++) {
            if (range[index] == max) {
                closest++;
            }
        }
        int closest_range[] = null;
        if (closest > 0) {
            closest_range = new int[closest];
            closest = 0;
            for (int index = 0; index < locations.length; index++) {
                if (range[index] == max) {
                    closest_range[closest++] = locations[index];
                }
            }
        }
        return closest_range;
    }

    /**
     * Distances come from the given vehicle's table, which in strikeNearest is the target's. Null
     * is returned when nothing lies within range.
     */
    private int[] filterWithinRange(Vehicle vehicle, int range, int[] destinations) {
        int[] within_range = null;
        int count = 0;
        int index;

        if (destinations == null || destinations.length == 0) {
            return null;
        }

        for (index = 0; index < destinations.length; index++) {
            if (vehicle.distances[destinations[index]] <= range) {
                count++;
            }
        }

        if (count > 0) {
            within_range = new int[count];
            count = 0;

            for (index = 0; index < destinations.length; index++) {
                if (vehicle.distances[destinations[index]] <= range) {
                    within_range[count++] = destinations[index];
                }
            }
        }

        new StringBuffer().append("DistanceAtMost(").append(range).append(")").toString();

        return within_range;
    }

    /**
     * Keeps the locations farthest from the carrier by its distances table. max starts at 0, so
     * all-zero distances keep every location.
     */
    private int[] filterFarthestDistance(Vehicle carrier, int[] locations) {
        int[] farthest = null;
        int max = 0;
        int count = 0;
        int index;

        if (locations == null || locations.length == 0) {
            return null;
        }

        for (index = 0; index < locations.length; index++) {
            int cdst = carrier.distances[locations[index]];
            if (cdst > max) {
                max = carrier.distances[locations[index]];
            }
        }

        for (index = 0; index < locations.length; index++) {
            if (carrier.distances[locations[index]] == max) {
                count++;
            }
        }

        farthest = new int[count];
        count = 0;

        for (index = 0; index < locations.length; index++) {
            if (carrier.distances[locations[index]] == max) {
                farthest[count++] = locations[index];
            }
        }
        return farthest;
    }

    private final boolean flankAttack(Vehicle vehicle) {
        Vehicle target = vehicle.carrier;
        // Equipment is activated before the move, which feeds sumEquipmentInRange in the
        // destination filter.
        vehicle.activateEquipment();

        // Moves to a random tile among those bringing the most equipment to bear on the target,
        // then attacks if it is spotted.
        orderMove(vehicle, pickRandomInt(filterBestDamageCapability(vehicle, target, getTargets(vehicle))));

        return engage(vehicle, target);
    }

    private final boolean rangedAttack(Vehicle vehicle) {
        Vehicle target = vehicle.carrier;
        vehicle.activateEquipment();

        orderMove(vehicle, pickRandomInt(filterBestDamageCapability(vehicle, target, getTargets(vehicle))));

        return engage(vehicle, target);
    }

    private final boolean directAttack(Vehicle vehicle) {
        // No move is made; the range update uses the straight map distance to the carrier before
        // attacking.
        vehicle.updateInRange(TileMap.distance(vehicle.position, vehicle.carrier.position));
        return engage(vehicle, vehicle.carrier);
    }

    private final boolean areaAttack(Vehicle vehicle) {
        Vehicle target = vehicle.carrier;
        vehicle.activateEquipment();

        // Ties in damage capability are narrowed further to the tiles with the best defense.
        orderMove(vehicle, pickRandomInt(filterBestDefense(filterBestDamageCapability(vehicle, target, getTargets(vehicle)))));

        return engage(vehicle, target);
    }

    private int[] getTargets(Vehicle vehicle) {
        return vehicle.getValidTargets();
    }

    private final boolean strikeNearest(Vehicle vehicle) {
        Vehicle target = vehicle.carrier;

        int moves = -1;

        // Attacks while hp exceeds a fifth of maxHp, using integer division: with maxHp 50, hp 11
        // attacks and hp 10 retreats.
        if (vehicle.hp > vehicle.maxHp / 5) {
            int range = vehicle.getMaxRangeAll();

            // Keeps tiles within the vehicle's full weapon range of the target, then the tiles
            // farthest from it, so the unit fires from as far away as its range allows.
            int destinations[] = filterWithinRange(target, range, getTargets(vehicle));

            destinations = filterFarthestDistance(target, destinations);

            moves = pickRandomInt(destinations);

            vehicle.updateInRange(range);
            orderMove(vehicle, moves);

            return engage(vehicle, target);

        } else {
            // Retreat branch: moves toward the tile whose nearest enemy is farthest and never
            // attacks, so it returns false.
            int destinations[] = getTargets(vehicle);

            destinations = filterFarthestFromEnemies(vehicle, destinations);
            moves = pickRandomInt(destinations);

            orderMove(vehicle, moves);
        }

        return false;
    }

    private final boolean pursue(Vehicle vehicle) {
        if (vehicle.carrier == null) {
            return false;
        }

        // A carrier with capability 3 is re-chosen before attacking; a null result ends the task
        // for this call.
        if (vehicle.carrier.checkCapability(3)) {
            vehicle.carrier = chooseTarget(vehicle);
        }

        if (vehicle.carrier == null) {
            return false;
        }

        // subTask selects both the target filter in chooseTarget and the attack style here.
        switch (vehicle.subTask) {
            case 1:
                return directAttack(vehicle);
            case 2:
                return strikeNearest(vehicle);
            case 3:
                return areaAttack(vehicle);
            case 4:
                return rangedAttack(vehicle);
            case 5:
                return flankAttack(vehicle);
            default:
                return false;
        }
    }

    /**
     * Walks the waypoint tiles in history. Once closer than 2 by the vehicle's distances table, it
     * advances; running off the end resets the task, and a -1 entry wraps back to index 0. With
     * history [5, 9, -1], reaching 9 moves the index onto -1, which wraps to 0.
     */
    private final boolean cycleRoute(Vehicle vehicle) {
        int nextPoint = vehicle.history[vehicle.historyIndex];
        moveToward(vehicle, nextPoint);

        if (vehicle.distances[nextPoint] < 2) {
            vehicle.historyIndex++;
            if (vehicle.historyIndex == vehicle.history.length) {
                resetState(vehicle);
            } else if (vehicle.history[vehicle.historyIndex] == -1) {
                vehicle.historyIndex = 0;
            }
        }

        // If Game.gameState is no longer 3, returns true without looking for an attack, which also
        // makes moveUnits return.
        if (Game.gameState != 3) {
            return true;
        }

        Vehicle target;
        Vehicle[] units = vehicle.getSpottedUnits();

        if ((target = pickRandom(units)) != null) {
            vehicle.updateInRange(vehicle.distances[target.position]);
            return engage(vehicle, target);
        }

        return false;
    }

    private final boolean patrol(Vehicle u) {
        moveToward(u, u.target);

        // Once within distance 2 of the destination the task resets to 0, but an attack can still
        // happen in this same call.
        if (u.distances[u.target] < 2) {
            resetState(u);
        }

        Vehicle target;
        Vehicle[] units = u.getSpottedUnits();

        if ((target = pickRandom(units)) != null) {
            u.updateInRange(u.distances[target.position]);
            return engage(u, target);
        }
        return false;
    }

    public final byte getTypeCode() {
        // Returns 3 when index is 0 or kind is 2, and 4 otherwise.
        if (index != 0 && kind != 2) {
            return 4;
        }
        return 3;
    }

    /**
     * Field order here must match read(): points, status, kind, name, index, the units, gold,
     * ready. team is not written.
     */
    public final void write(OutputStream stream) throws IOException {
        Serializer.writeInt(stream, points);
        stream.write(status);
        stream.write(kind);
        Serializer.writeString(stream, name);
        stream.write(index);
        // Copies into a Savable array for writeObjects; a null roster is passed as null.
        Savable[] items = null;
        if (units != null) {
            items = new Savable[units.length];
            for (int i = 0; i < units.length; i++) {
                items[i] = units[i];
            }
        }
        Serializer.writeObjects(stream, items);
        Serializer.writeInt(stream, gold);
        Serializer.writeBoolean(stream, ready);
    }

    public final void read(InputStream stream) throws IOException {
        points = Serializer.readInt(stream);
        // stream.read() returns -1 at end of stream, which the byte cast turns into -1 rather than
        // an error.
        status = (byte) stream.read();
        kind = (byte) stream.read();
        name = Serializer.readString(stream);
        index = (byte) stream.read();
        // team is rebuilt from index because write does not store it.
        team = index;
        try {
            Savable[] items = Serializer.readObjectArray(stream, Class.forName("unnamed.Vehicle"));
            Vehicle[] loaded = null;
            if (items != null) {
                loaded = new Vehicle[items.length];
                for (int i = 0; i < items.length; i++) {
                    loaded[i] = (Vehicle) items[i];
                }
            }
            units = loaded;
        } catch (ClassNotFoundException e) {
            // A missing class for the unit type is turned into an Error instead of an IOException.
            throw new Error("class ConcreteUnit could not be found");
        }
        gold = Serializer.readInt(stream);
        ready = Serializer.readBoolean(stream);
    }
}
