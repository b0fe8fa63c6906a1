/*
 * A unit on the tile map that can move, fire its weapons, spot enemies and use one special
 * ability. Per-tile tables (movesLeftAt, ranges, spotted, cellCosts) are sized to
 * TileMap.tileCount by initState or initCosts, filled by TileMap and then read by the queries
 * here. checkCapability turns numeric codes into yes/no answers built from hp, position, status
 * and these tables. The weapons array drives damage, range and price bookkeeping. Images and
 * sprites are cached statically per unit type. startTurn and endTurn run the per-turn cycle, and
 * updateVisibility recomputes reach, distances and paths and fires spotting triggers.
 */
package unnamed;

import javax.microedition.lcdui.Image;

import syrarex.armoredforces.Browseable;

public class Vehicle extends Unit implements Browseable 
{
	
	public Vehicle carrier;
	
	/**
	 * One cost per tile, taken from TileMap.moveCost for this unit's movementType in initCosts.
	 */
	public int[] cellCosts = null;
	/**
	 * A value above -1 marks a tile as reachable; isReachable, hasValidTarget and getValidTargets
	 * all use that test.
	 */
	public int[] movesLeftAt = null;
	/**
	 * -1 marks a tile as out of range; isInRange and updateVisibility test for it.
	 */
	public int[] ranges;
	public int[] distances;
	public boolean[] spotted; // is a target spotted at tile [i]
	/**
	 * Counts calls to markSpotted since the last clearSpotted, not distinct tiles, so marking one
	 * tile twice counts it twice.
	 */
	public int spottedCount;
	/**
	 * Shared by all vehicles: the first index is the unit type and the second is one of four frame
	 * slots. Both are grown on demand and emptied by clearCaches.
	 */
	private static GameSprite[][] frames =  new GameSprite[10][];
	public static Image[][] images =  new Image[10][];
	/**
	 * Set together with owner in setSide.
	 */
	public Player side;
	// the computer player's state of this unit (Player): its task, what starts one, its temperament, whether it is
	// active, the tile it goes to, whether it has acted this turn and the next point of its route (history)
	public int task;
	public int trigger;
	public int subTask;
	public boolean active;
	public int target;
	public boolean acted;
	public int historyIndex;
	public static String[] labels = new String[10];
		
	/**
	 * Indexed by the special code (0..19); it gives the minimum experience isOperational needs.
	 */
	public static final byte[] specialCost = new byte[] {
		0, 7, 2, 6, 7,
		8, 5, 6, 5, 8,
		6, 7, 6, 7, 5,
		6, 5, 7, 6, 5};
	
	/**
	 * A 0 means unlimited uses; otherwise specialUses must stay below it. For example, special 4
	 * allows 3 uses.
	 */
	public static final byte[] maxSpecialUses = new byte[] {
		0, 0, 0, 0, 3,
		0, 0, 0, 0, 3,
		0, 3, 0, 0, 0,
		0, 0, 0, 2, 3};
	
    public final boolean isSpecialReady(int i)
    {
    	// Same test as hasStatus, but it takes an int: the special is i and its status counter is
    	// still running.
    	return special == i && checkCapability(11) ? true : false;
    }

	/**
	 * checks the capability with the given code
	 */
	public final boolean checkCapability(int i)
	{
		// Codes: 0 alive but off the map, 1 on the map, 2 alive and on the map, 3 not code 2, 4
		// and 6 alive on the map, not disabled and holding a type-3 weapon, 5 spotted targets, 7 a
		// reachable tile, 8 either 5 or 7, 9 alive and not running special 8, 10 disabled, 11
		// status running, 12 always true, anything else false.
		switch(i)
		{
			case 0:
				return canResupply();
			case 1:
				return isAssigned();
			case 2:
				if(getHp() > 0 && isAssigned())
					return true;
				else
					return false;
			case 3:
				if(!checkCapability(2))
					return true;
				else
					return false;
			case 4:
				if(!checkCapability(3) && !isDisabled() && countEquipmentByType(3) != 0)
					return true;
				else
					return false;
			case 5:
				return hasSpottedTargets();
			case 6:
				if(!checkCapability(3) && !isDisabled() && countEquipmentByType(3) != 0)
					return true;
				else
					return false;
			case 7:
				return hasValidTarget();
			case 8:
				if(!hasValidTarget() && !hasSpottedTargets())
					return false;
				else
					return true;
			case 9:
				// Code 9 is the "can be targeted" test used by updateVisibility and canLockOn, so
				// a running special 8 hides the unit.
				if(checkCapability(2) && !hasStatus((byte) 8))
					return true;
				else
					return false;
			case 10:
				return isDisabled();
			case 11:
				if(status > 0)
					return true;
				else
					return false;
			case 12:
				return true;
			default:
				return false;
		}
	}
	
	public Vehicle()
	{
		// Starting with an empty array means weapon loops run zero times before rebuildEquipment
		// or addEquipment fill it.
		weapons = new Weapon[0];
		specialUses = 0;
		positions = null;
		targets = null;
	}
	
	public final int[] getSizes()
	{
		return new int[] {0,1};
	}
	
	public String toString()
	{
		// owner is 0-based, so owner 0, description "Tank" and number 3 give "P1:Tank3".
		return "P" + (owner + 1) + ":" + description +number;
	}

	public final void markDone()
	{
		done = true;
	}
	
	public final byte addExperience(byte points)
	{
		// Returns the gain actually applied after the cap of 10: experience 8 plus 5 becomes 10
		// and returns 2.
		int diff = experience;
		experience = (byte) Math.min(10, experience + points);
		return (byte) (experience - diff);
	}
	
 	public final Image getImage(int i)
 	{
		// Grows the cache to type + 5 entries. For example, with length 10 and type 12 the new
		// length is 17.
		if(type >= images.length)
		{
			// resize image cache array
			Image[][] temp =  new Image[type + 5][];
			System.arraycopy(images, 0, temp, 0, images.length);
			images = temp;
		}
		
		
		// The first request for a type allocates its four slots; later requests return cached
		// images without loading.
		if(images[type] == null)
			images[type] = new Image[4];
		else if(images[type][i] != null)
			return images[type][i];
		
		// Slots 0 and 2 come from DataLoader, while 1 and 3 are copies of them; the recursive
		// getImage call loads the base image first.
		switch(i)
		{
			case 0:
				images[type][i] = DataLoader.loadImage(this, 0);
				break;
			case 1:
				images[type][i] = ImageUtil.copy(getImage(0));
				break;
			case 2:
				images[type][i] = DataLoader.loadImage(this, 1);
				break;
			case 3:
				images[type][i] = ImageUtil.copy(getImage(2));
			    break;
		}
		return images[type][i];
	}

	public final int sumDamage(Vehicle target)
	{
		// Firing uses up all remaining movement for this turn.
		movesLeft = 0;
		
		int totalDamage = 0;
		
		for(int i = 0; i < weapons.length; i++)
		{
			Weapon weapon = weapons[i];
			if(weapon != null && weapon.canPerform(2))
				totalDamage += weapon.fire(hasStatus((byte) 6) ? (int) weapon.hitRatio : -1);
		}
		return totalDamage;
	}
	
	public final int lastDamage(Vehicle target)
	{
		int totalDamage = 0;
		int targetType = -1;
		
		for(int i = 0; i < weapons.length; i++)
		{
			Weapon weapon = weapons[i];
			if(weapon != null && weapon.canPerform(2))
			{
				// Assignment, not a sum: the result comes from the last weapon that can perform 2,
				// and is 0 if none can.
				totalDamage = weapon.fire(targetType);
			}
		}
		return totalDamage;
	}	
	
	private boolean hasStatus(byte code)
	{
		if(status > 0 && special == code)
			return true;
		else
			return false;
	}

	/**
	* true if there is at least one valid target
	*/
	private boolean hasValidTarget()
	{
		// The unit must be able to act and have no pending hits. Then any reachable tile other
		// than its own counts.
		if(!canAct())
			return false;
		
		// hits counts down in startTurn; while it is positive the unit gets no moves.
		if(hits > 0)
			return false; 
		
		for(int i=0; i < movesLeftAt.length; i++)
		{
			if(i != position && movesLeftAt[i] > -1)
				return true;
		}
		return false;
	}

	public final boolean isReachable(int i)
	{
		if(movesLeftAt[i] > -1)
			return true;
		else
			return false;
	}
	
	public final boolean canTarget(Vehicle target)
	{
		
		// Only friendly targets qualify, and only while the special is usable; which ones depends
		// on the special code.
		if(target == null || !isOperational() || target.owner != owner)
			return false;
		
		switch(special)
		{
			case 3:
                // Special 3 reaches friendly units up to 4 away in the distances table.
                if(distances[target.position] <= 4)
                	return true;
                else
                	return false;
			case 8:
			case 9:
			case 11:
			case 12:
			case 15:
			case 16:
			case 17:
				// These specials can only target the unit itself.
				return equals(target);
			case 10:
			    return true;
			case 14:
				// Special 14 reaches every friendly unit except this one.
				if(!equals(target))
					return true;
				else
					return false;
			default:
				return false;
		}
	}

	public final boolean isInRange(int i)
	{
		if(isAssigned())
		{
			// A unit off the map (position -1) is never in range of anything.
			if(ranges[i] > -1)
				return true;
			else
				return false;			
		}
		else
			return false;
	}

	public final boolean isOperational()
	{	
		// Usable only with no cooldown, no running status, enough experience and uses left. For
		// special 4 (cost 7, max 3), experience 7 with 2 uses gives true, but 3 uses gives false.
		if(specialCooldown > 0 || status > 0 || experience < specialCost[special] || (maxSpecialUses[special] > 0 && specialUses >= maxSpecialUses[special])) 
			return false;
		// Special 0 means the unit has no ability.
		if(special == 0)
			return false;
		return true;
	}
	
	public final boolean canCapture(Vehicle target)
	{
		// Needs an enemy target; target is dereferenced, so it must not be null.
		if(!isOperational() || owner == target.owner)
			return false;
		switch(special)
		{
			case 1:
			case 4:
			case 5:
			case 6:
			case 7:
			case 18:
			case 19:
				return true;
			case 13:
				// Special 13 only captures within 2 tiles by map distance.
				int distance = TileMap.distance(position, target.position);
				if(distance <= 2)
					return true;
				else
					return false;
			default:
				return false;
		}
	}

	/**
	* set the experience points (0..10)
	*/
	public final void setExperience(int i)
	{
		// Clamps to 0..10, so -3 stores 0 and 14 stores 10.
		if(i < 0)
			i = 0;
		if(i > 10)
			i = 10;
		
		experience = (byte) i;
	}
	
	/**
	 * adds hit points and truncates result to maximum allowed value
	*/
	private void addHp(int i)
	{
		// setHp also clamps the result at 0 and maxHp.
		setHp(Math.min(getHp() + i, maxHp));
	}

	private boolean isAssigned()
	{
		// initState sets position to -1, which marks a unit as not placed.
		if(position >= 0)
			return true;
		else
			return false;
	}

	private boolean canResupply()
	{
		// Alive but off the map, such as a unit held in reserve.
		if(getHp() > 0 && position < 0)
			return true;
		else
			return false;
	}

	public final int countEquipment()
	{
		// A null array counts as no equipment.
		if(weapons == null)
			return 0;
		
		int totalWeapons = 0;
		
		for(int i = 0; i < weapons.length; i++)
		{
			if(weapons[i] != null)
				totalWeapons++;
		}
		return totalWeapons;
	}
	
	public final void setSide(Player p)
	{
		// owner becomes -1 when there is no player.
		owner = (p == null) ? -1 : p.index;
		side = p;
	}

	/**
	 * starts a new turn for this unit, returns whether it can still act
	 */
	public final boolean startTurn()
	{
		// Dead or unplaced units skip the whole turn start.
		if(!checkCapability(2)) 
			return false;
		
		// hits drops before moves are granted, so hits 1 becomes 0 and the unit gets full moves
		// this turn.
		if(hits > 0)
			hits--;
		
		done = false;
		// reset remaining movement points
		setMovesLeft((hits == 0) ? movesPerTurn : 0, false);
		
		// Healing is power plus the tile's terrain value, capped at maxHp: hp 5, power 2, bonus 1
		// and maxHp 7 give 7.
		int bonus = TileMap.terrainValue(position); 
		
		addHp(power + bonus);
		refreshEquipment();
						
		// Cooldown and status tick down once per turn; when status reaches 0, the special's effect
		// and triggers are applied.
		if(specialCooldown > 0)
			specialCooldown--;
		
		if(status > 0) 
		{
			status--;
			if(status == 0)
				activateSpecial();
		}
	
		// Checked again because the special and triggers above may change hp or position.
		return checkCapability(2);
	}
	
	/**
	 * ends the turn of this unit: it can act again when its next turn starts
	 */
	public final void endTurn()
	{
		// canAct stays false from here until startTurn clears done.
		acted = false;
		markDone();
	}

	public final void setMovesLeft(int i, boolean resetMax)
	{
		// Only with resetMax is the value capped at movesPerTurn; otherwise it is stored as given.
		movesLeft = (resetMax) ? Math.min(movesPerTurn, i) : i;
	}

	/**
	 * Turn refresh for all weapons.
	 */
	private void refreshEquipment()
	{
		for(int i = 0; i < weapons.length; i++)
			if(weapons[i] != null)
				weapons[i].tickReload();
	}

	/**
	 * deducts the given damage from the hit points, reduced by defense and terrain defense when applyDefense is set
	 * @return amount that was actually deducted
	 */
	public final int takeDamage(int damage, boolean applyDefense, int terrainDefense)
	{
		// Dead or unplaced units take nothing, and a running special 12 absorbs all damage.
		if(checkCapability(3)) return 0;
		if(hasStatus((byte) 12)) return 0;
		int totalDefense = defense;
		totalDefense += terrainDefense;
		// Damage 10 against defense 3 and terrain 2 gives 5; applying defense never drops it below
		// 0.
		int required = (applyDefense) ? Math.max(0, damage - totalDefense) : damage;
		// this status adds the amount instead of deducting it
		if(hasStatus((byte) 11))
		{
			setHp(hp + required);
			return 0;
		}
		// use the smallest part
		if (hp < required)
			required = hp;
		setHp(hp - required);
		return required;
	}

	/**
	* returns the remaining hit points
	*/
	public final int getHp()
    {
		return hp;
    }
	
	/**
	 * cuts the value from 0 to maximum
	*/
	public final void setHp(int i)
	{
		if(i < 0)
			i = 0;
		if(i > maxHp)
			i = maxHp;
		hp = i;
	}

	public final Image getIcon()
	{
		return getImage(2);
	}

	/**
	 * rebuilds the equipment slots from the payload list
	*/
	public final void rebuildEquipment()
	{
		// Each removed slot takes its cost off price and each payload weapon adds its cost back,
		// so price follows the fitted weapons.
		for(int i = 0; weapons != null && i < weapons.length; i++)
			removeEquipment(i);
		weapons = new Weapon[slotCount];
		if(payload == null)
			return;
		
		for(int i=0; i < payload.length; i++)
			setEquipment(i, GameMidlet.getWeapon(payload[i]));
	}
	
	public final void addEquipment(Weapon weapon)
	{
		// leaves no gaps in equipment slots
		int total = (weapons == null) ? 0 : weapons.length;
		for(int i = 0; i < total; i++)
		{
			if(weapons[i] == null)
			{
				setEquipment(i, weapon);
				return;
			}
		}
		
		Weapon[] temp = new Weapon[total + 1];
		
		if(total > 0)
			System.arraycopy(weapons, 0, temp, 0, total);
		
		weapons = temp;
		setEquipment(total, weapon);
	}

	public final void activateEquipment()
	{
		for(int i=0; i < weapons.length; i++)
			if(weapons[i] != null)
				weapons[i].active = true;
	}

	public final void updateInRange(int distance)
	{
		for(int i=0; i < weapons.length; i++)
		{
			Weapon w;
			
			// weapons are automatically assigned
			// active / inactive state
			if((w = weapons[i]) == null) 
				continue;
			// Both bounds are inclusive: with min 1 and max 3, distance 0 is inactive and 3 is
			// active.
			w.active = w.maxRange >= distance && distance >= w.minRange;
		}
	}	

	/**
	 * Allocates data for targets table and other state data of the unit
	 */
	public final void initState()
	{
        // Resets the unit to full hp and moves and takes it off the map. The tables are sized by
        // the current TileMap.tileCount.
        setHp(maxHp);
        setMovesLeft(movesPerTurn, true);
        
		// target data relative to the current global state
        movesLeftAt = new int[TileMap.tileCount];
		spotted = new boolean[TileMap.tileCount];
		ranges = new int[TileMap.tileCount];
		position = -1;
	}

	public final int getMovesLeftAt(int tile) 
	{
		return movesLeftAt[tile];
	}

	public final void clearSpotted()
	{
		for(int i=0; i < spotted.length; i++)
			spotted[i] = false;
		spottedCount = 0;
	}
	
	public final void markSpotted(int tile) 
	{
		spotted[tile] = true;
		spottedCount++;
	}

	/**
	 * returns true if this unit has spotted some enemy units
	 */
	private boolean hasSpottedTargets()
	{
		if(canAct() && spottedCount > 0)
			return true;
		else
			return false;
	}

	private boolean canAct()
	{
		if(done == false && isDisabled() == false && checkCapability(2))
			return true;
		else
			return false;
	}

	public final boolean isSpotted(int tile)
	{
		// Tiles outside the table read as not spotted instead of failing.
		if(canAct() && tile > -1 && tile < spotted.length && spotted[tile])
			return true;
		else
			return false;
	}

	public final int firstSpotted()
	{
		for(int i = 0; i < spotted.length; i++)
			if(spotted[i])
				return i;
		// 0 is returned both when tile 0 is the first spotted and when nothing is spotted.
		return 0;
	}	

	public final boolean canFireAt(int distance, boolean indirect)
	{
		Weapon weapon;
		// While special 8 runs only the best weapon counts, and its capability 3 is not checked;
		// otherwise any capability-3 weapon in range will do.
		if(hasStatus((byte) 8))
		{
			// select the best cannon in the arsenal
			if((weapon = getBestEquipment()) == null)
				return false;				
			return weapon.isInRange(distance, indirect);
		}
		for(int i = 0; i < weapons.length; i++)
		{
			// each cannon is checked
			if((weapon = weapons[i]) == null)
				continue;
			if(weapon.canPerform(3) && weapon.isInRange(distance, indirect))
			{
				return true;
			}
		}
		return false;
	}	
	
	public final Weapon getBestEquipment()
	{
		// find the weapon with the highest amount + target value
		int hopeIndex = -1;
		int value = -1;
		
		for(int i=0; i < weapons.length; i++)
		{
			if(weapons[i] == null)
				continue;
			int tempValue = weapons[i].damage + weapons[i].hitRatio;
			if(value == -1 || tempValue > value)
			{
				value = tempValue;
				hopeIndex = i;
			}
		}
		if(hopeIndex < 0)
			return null;
		else
		    return weapons[hopeIndex];
	}
	
	public final Vehicle[] getSpottedUnits()
	{
		// No spotted tiles gives null, not an empty array. The result is trimmed to the units that
		// are alive on the map.
		if(spottedCount == 0)
			return null;
		
		Vehicle[] tempTargets1 = new Vehicle[spottedCount];
		int counter = 0;
		
		for(int i = 0; i < spotted.length; i++)
		{
			// counts the total number of valid targets
			if(spotted[i] && TileMap.unitAt(i).checkCapability(2))
			{
				tempTargets1[counter++] = TileMap.unitAt(i);
			}
		}

		Vehicle[] tempTargets2 = new Vehicle[counter];
		
		System.arraycopy(tempTargets1, 0, tempTargets2, 0, counter);
		return tempTargets2;
	}
	
   /**
    * true if at least one weapon is active and all active weapons are of kind 1
    */
   public final boolean hasReadyEquipment()
	{
		int totalReady = 0;
		
		for(int i=0; i < weapons.length; i++)
		{
			if(weapons[i] == null)
				continue;
			if(weapons[i].active)
			{
				// Any active weapon of another kind fails the whole check at once.
				if(weapons[i].weaponType != 1)
					return false;
				else 
					totalReady++;				
			}
		}
		if(totalReady > 0)
			return true;
		else
		    return false;
	}
   	
    /**
     * returns the weapon at the specified position
     */
	public final Weapon getEquipment(int index)
    {
        // An out-of-range index or a null array gives null.
        if(index >= 0 && weapons != null && weapons.length > index)
        	return weapons[index];
        else
        	return null;
    }
    
    private boolean isDisabled()
    {
    	if(disabled > 0)
    		return true;
    	else
    		return false;
    }

    public final void updateVisibility(Player p)
    {    
    	// The unit is placed in trigger slot 4 before the rules run, so rules can refer to it.
    	int TARGET_SELECTED = 4;

		// Order: reachable tiles, then distances, then spotting checks, then paths. Paths are
		// computed after a disabled unit's moves are zeroed.
		TileMap.markReachable(p, this);
    	TileMap.computeDistances(this);
    	
    	TriggerEngine.slots[TARGET_SELECTED] = this;
    	
    	for(int i = 0; i < ranges.length; ++i)
    	{
    		Vehicle unit1 = this;
     	    Vehicle unit2;
    		
    		// Only enemy units on in-range tiles, other than this one, that pass capability 9 are
    		// checked.
    		if(i == position || ranges[i] == -1)
    			continue;
    		if((unit2 = TileMap.unitAt(i)) == null || unit2 == this)
    			continue;
    		if(unit2.checkCapability(9) == false)
    			continue;
    	    if(unit2.owner == unit1.owner)
	    	    continue; // ignore units of the same side 

    	    boolean any = false; 
    		 		
			// Four rules run from most to least specific (unit vs unit, unit vs side, side vs
			// unit, side vs side), each gated by its own event flag. Triggers run once per
			// candidate tile with the combined result.
			if(TriggerEngine.eventsEnabled[5] && 
					TriggerEngine.matchRule(1, unit1.owner, unit1.number, unit2.owner, unit2.number))      
				any = true;

			if(TriggerEngine.eventsEnabled[4] && 
					TriggerEngine.matchRule(1, unit1.owner, unit1.number, unit2.owner, -1/*any*/))      
				any = true;

			if(TriggerEngine.eventsEnabled[3] &&
					TriggerEngine.matchRule(1, unit1.owner, -1, unit2.owner, unit2.number))      
				any = true;

			if(TriggerEngine.eventsEnabled[2] &&
					TriggerEngine.matchRule(1, unit1.owner, -1, unit2.owner, -1))      
				any = true;
			
			TriggerEngine.runDueTriggers(any);
    	}
    	
    	// a disabled unit has no moves left
    	if(isDisabled())
    		movesLeft = 0;
    	
    	TileMap.computePaths(this);
    }
    
    
    public final boolean canLockOn(Vehicle target)
    {
    	// Destroyed, unplaced or hidden targets can never be locked.
    	if(target.checkCapability(3))
    			return false;
    		
    	if(target.checkCapability(9) == false)
    		return false;
    	 
    	boolean indirect = false;
    	
		// Out of this unit's own range, a target the owning side has seen may still be hit by
		// indirect fire; otherwise the lock fails.
		if(!isInRange(target.position))
		{
			if(side.seen[target.position])
			{
				 indirect = true;
				 new StringBuffer().append("cannot see ").append(target).append(" at ")
				 .append(target.position).append(" -  but owner can see it - artillery works").toString();
			}
			else
			{
				 new StringBuffer().append("cannot see ").append(target)
						 .append(" at ").append(target.position).toString();
				 return false;
			}
		}

		int distance = TileMap.distance(position, target.position);
	    
		// The final answer depends on whether any weapon covers the map distance.
		if(canFireAt(distance, indirect))
		{
			new StringBuffer().append(this).append(" locked on ").append(target).append(" at ").append(target.position).toString();
			return true;
		}
		return false;
    }
    
   	public final String getTitle(int i)
	{
		// 0 description, 1 name, 2 label, 3 price, 4 and 5 a stat sheet (5 omits the special). The
		// sheet text holds a literal backslash followed by t, not a tab, before each value.
		switch(i)
		{
			case 0:
				return description;
			case 1:
				return name;
			case 2:
				// The label is fetched from the type's template on first use and kept.
				if(label == null)
	    			label = GameMidlet.getUnit(type).label;
				return label;
			case 3:
				return Integer.toString(price);
			case 4: // ability details
			  return (new StringBuffer()).append("ARMOR\\t ").append(maxHp).append("\n")
		      .append("DEFENSE").append("\\t ").append(defense).append("\n")
		      .append("FUEL").append("\\t ").append(movesPerTurn).append("\n")
		      .append("VIEW").append("\\t ").append(viewRange).append("\n")
		      .append("SPECIAL").append("\\t ").append(Labels.abilityNames[special]).toString();	
			case 5:
				  return (new StringBuffer()).append("ARMOR\\t ").append(maxHp).append("\n")
				  .append("DEFENSE").append("\\t ").append(defense).append("\n")
				  .append("FUEL").append("\\t ").append(movesPerTurn).append("\n")
				  .append("VIEW").append("\\t ").append(viewRange).toString();
			default:
				return null;
		}
	}
    
	/**
	 * select the maximum range of the weapons of this unit that still have ammo
	*/
	public final int getMaxRange()
	{
		Weapon invaderPart = null;
		// Returns 0 when no weapon has ammo left.
		byte maxAvailable = 0;
		
		for(int i=0; i < weapons.length; i++)
		{
			if((invaderPart = weapons[i]) == null) continue;
			if(invaderPart.ammo > 0 && invaderPart.maxRange > maxAvailable)			
				maxAvailable = invaderPart.maxRange;
		}
		return maxAvailable;		
	}
	
	/**
	 * select the minimum range of the weapons of this unit that still have ammo
	*/
	public final int getMinRange()
	{
		Weapon invaderPart = null;
		// Returns Integer.MAX_VALUE when no weapon has ammo left.
		int minAvailable = Integer.MAX_VALUE;
		
		for(int i=0; i < weapons.length; i++)
		{
			if((invaderPart = weapons[i]) == null) continue;
			if(invaderPart.ammo > 0 && invaderPart.minRange < minAvailable)			
				minAvailable = invaderPart.minRange;
		}
		return minAvailable;		
	}

	/**
	* select the maximum range of the munitions of this unit - regardless of ammo
	*/
	public final int getMaxRangeAll()
	{
		Weapon part = null;
		// Ammo is ignored here, unlike getMaxRange.
		byte farthestRange = 0;
		
		for(int i = 0; i < weapons.length; i++)
			if((part = weapons[i]) != null && part.maxRange > farthestRange)
					farthestRange = part.maxRange;
		return farthestRange;		
	}

	/**
	 * returns the sum of the amounts of weapons with negative ammo
	*/

	public final int sumPassiveArmor()
	{
		Weapon invaderPart = null;
		int result = 0;
		
		for(int i = 0; i < weapons.length; i++)
		{
			// Negative ammo marks a passive item; only its damage value is summed.
			if( (invaderPart = weapons[i]) != null && invaderPart.ammo < 0)
			{
				result += invaderPart.damage;
			}
		}
		return result;
	}

	/**
	 * returns the sum of the amounts of equipment able to perform capability 1
	 */
	public final int sumMovementCost()
	{
		Weapon invaderPart = null;
		int result = 0;
		
		for(int i = 0; i < weapons.length; i++)
		{
			if((invaderPart = weapons[i]) != null && invaderPart.canPerform(1))
			{
				result += invaderPart.damage;
			}
		}
		return result;
	}

	/**
	 * sums the amounts of targeting weapons whose range strictly contains
	 * the distance between the two tiles
	 */
	public final int sumEquipmentInRange(int attacker, int target)
	{
		int total = 0;
		Weapon clip = null;
		
		for(int i = 0; i < weapons.length; i++)
		{
			byte 
			 MINRNG, MAXRNG;
			
			if((clip = weapons[i]) == null)
				continue;

		    MINRNG = clip.minRange;
		    MAXRNG = clip.maxRange;

		    int distance = TileMap.distance(attacker, target);
			    
			// Both bounds are strict: with min 1 and max 3 only distance 2 counts, while
			// updateInRange would accept 1 through 3.
			if(weapons[i].canPerform(3) && distance < MAXRNG && distance > MINRNG)
			{
				total += clip.damage;
			}
		}
		return total;		
	}	

	/**
	 * collects the indices of all valid tiles that hold no unit
	*/
	public final int[] getValidTargets()
	{
	  int validCount = 0;
	
	  // Two passes, counting and then filling; null when no reachable tile is empty.
	  for(int i=0; i < movesLeftAt.length; i++)
	  if(isReachable(i) == true && TileMap.units[i] == null)
	  { 
	  	validCount++;
	  }
	  
	  int validIndex = 0;
  	  int[] validUnits = null; 
	  
	  if(validCount > 0)
	  {
	  	validUnits = new int[validCount];
	  	for(int i=0; i < movesLeftAt.length; i++)
	  	{
	  		if(isReachable(i) == true && TileMap.units[i] == null) validUnits[validIndex++] = i;
	  	}		  
	  }
	  return validUnits;
	}
		
	public final void initCosts()
	{
		// Existing ranges and spotted arrays are kept, but movesLeftAt and cellCosts are always
		// replaced; activateSpecial calls this after changing movementType.
		if(ranges == null)
		ranges = new int[TileMap.tileCount];
		
		if(spotted == null)
			spotted = new boolean[TileMap.tileCount];
		
		movesLeftAt = new int[TileMap.tileCount];
		
		cellCosts = new int[TileMap.tileCount]; 
		
		for(int i=0; i < TileMap.tileCount; i++)
		{
			// initialize cost data
			int cost = TileMap.moveCost(movementType, i);
			cellCosts[i] = cost;
		}
	}

	public final void loadFrames(boolean forAction)
	{
		if(type >= frames.length)
		{
			// resize sprite cache array
			GameSprite[][] temp =  new GameSprite[type + 5][];
			System.arraycopy(frames, 0, temp, 0, frames.length);
			frames = temp;
		}

		// Frames 0 and 1 are always loaded, 2 only for action views, and slot 3 is not loaded
		// here.
		ensureFrame(0);
		ensureFrame(1);
		
		if(forAction)
			ensureFrame(2);		
    }
	
	public final void ensureFrame(int i)
	{
		if(frames[type] == null)
			frames[type] = new GameSprite[4];
		if(frames[type][i] == null)
			setFrame(i, getImage(i));
	}

	private void setFrame(int i, Image img)
	{
		// The sprite uses the full image size as its frame size.
		frames[type][i] = new GameSprite(img, img.getWidth(), img.getHeight());
	}

	public final void setStat(int action, int value, boolean increment)
	{
		// With the flag set, values are floored at 0 and hp and moves are capped at maxHp and
		// movesPerTurn. For example, addStat(1, 5, true) with hp 8 and maxHp 10 stores 10.
		if(increment)
		{
			value = Math.max(0, value);
			switch(action)
			{
				case 1:
				 value = Math.min(maxHp, value);
				 break;
				case 2:
				 value = Math.min(movesPerTurn, value);
				 break;
			}
		}
		
		// Codes: 1 hp, 2 movesLeft, 3 maxHp, 4 movesPerTurn, 5 defense, 6 experience, 7 viewRange.
		// Other codes change nothing.
		switch(action)
		{
			case 1:
				hp = value;
				break;
		case 2:
				movesLeft = value;
				break;
		case 3:
			    maxHp = value;
			    break;
		case 4:
			    movesPerTurn = value;
			    break;
		case 5:
			    defense = value;
			    break;
		case 6:
			    experience = (byte) value;
			    break;
		case 7:
			    viewRange  = (byte) value;
			    break;
		}
	}
	
	
	public final int getStatValue(int action)
	{
		// Unknown codes read as 0.
		int result = 0;
		switch(action)
		{
		   case 1:
			    return hp;
		   case 2:
			    return  movesLeft;
			case 3:
				return  maxHp;
		   case 4:
			    return movesPerTurn;
		   case 5:
			    return defense;
		   case 6:
			    result = experience;
			    break;		   
		   case 7:
			    return  viewRange;				
		}
		return result;
	}
	
	
	public final void addStat(int action, int value, boolean validate)
	{
		// Read, add, then write through setStat, so the same clamping applies.
		int currentValue = getStatValue(action);
		setStat(action, currentValue + value, validate);
	}
	
	
	public final void removeEquipment(int index)
	{
		if(weapons[index] != null)
		{
			// price stays in step with the fitted weapons.
			price -= weapons[index].cost;
			weapons[index] = null;
		}
	}
	
	public final void setEquipment(int index, Weapon unitPart)
	{
		weapons[index] = unitPart;
		// unitPart must be non-null. The callers in this class only fill empty or cleared slots.
		price += unitPart.cost;
	}
	
	public final int getRemainingSpace()
	{
		// Free capacity is slotCount minus the level of each fitted weapon.
		int result = slotCount;
		for(int i = 0; i < weapons.length; i++)
		{
			if(weapons[i] != null)
				result -= weapons[i].level;
		}
		return result;
	}

	public final void activateSpecial()
	{
		// Clears status first, then applies the effect. 8 starts a one-turn cooldown, 16 changes
		// movementType from targets[0] and recomputes costs, and 18 and 19 set the view range or
		// defense of the side's unit at index targets[0].
		status = 0;
		
		switch(special) // special abilities 
		{
         case 8:
    		    specialCooldown = 1;
    		    break;	            

		 case 16:
			 movementType = (byte) targets[0];
			 initCosts();
			 TriggerEngine.refreshMap();
			 break;

		 case 18:
             int uType = targets[0];
			 Unit target = TriggerEngine.getPlayer(side).units[uType];
				if ( target != null )
				{
					target.viewRange = (byte) targets[1];
					TriggerEngine.refreshMap();
				}
				break;
				
		 case 19:
				uType = targets[0];
				target = TriggerEngine.getPlayer(side).units[uType];
				if ( target != null )
					target.defense = targets[1];
				break;
		}
		// Rule 13 triggers fire for this unit after every activation, whatever the special.
		TriggerEngine.runDueTriggers(TriggerEngine.matchRule(13, owner, number, 0, 0));
	}
	
	/**
	* "null" if there's no equipment available
	*/
	public final Weapon[] getEquipmentByType(int type)
	{
		
		int count = countEquipmentByType(type);
		if(count == 0)
			return null;
		
		Weapon[] result = new Weapon[count];

		for(int i = 0; i < weapons.length; i++)
		{
			if(weapons[i] != null && weapons[i].canPerform(type))
			{
				// Filled from the end, so the result lists the matching slots in reverse order.
				result[--count] = weapons[i]; 
			}
		}
		return result;
	}
	
	public final int countEquipmentByType(int type)
	{
		int count = 0;
		if(weapons == null)
			return 0;
		for(int i = 0; i < weapons.length; i++)
		{
			if(weapons[i] != null && weapons[i].canPerform(type))
			{
				count++;
			}
		}
		return count;
	}
	
	/**
	* returns the index-th occupied equipment slot, counting without gaps (0 - first, 1 - second)
	*/
	public final Weapon getEquipmentAt(int index)
	{
	    for(int i=0; i < weapons.length; i++)
	    {
	    	if(weapons[i] != null)
	    		if(index-- == 0) return weapons[i];
	    }
	  return null;
	}	
	
    public final GameSprite getFrame(int i)
    {
    	// The frame must have been loaded by loadFrames or ensureFrame first.
    	return frames[type][i];
    }
    
	public static void clearCaches()
	{
		// Empties every per-type cache so images and sprites are loaded again on the next request.
		for(int i = 0; i < labels.length; i++)
		{
			labels[i] = null;
		}
		for(int i = 0; i < frames.length; i++)
		{
			if(frames[i] != null)
	    	for(int j=0; j < 4; j++)
	    	{
	    		frames[i][j] = null;
	    	}
			frames[i] = null;
		}
		for(int i = 0; i < images.length; i++)
		{
			if(images[i] != null)
	    	for(int j=0; j < 4; j++)
	    	{
	    		images[i][j] = null;
	    	}
			images[i] = null;
		}
	}	
}
