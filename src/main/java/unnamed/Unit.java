/*
 * Stores every field of a unit and writes or reads them in one fixed order for saving. The stream
 * has no field tags, so writeTo and readFrom must list the fields in the same order with matching
 * encodings, and a field added to one must go in at the same place in the other. Byte fields go
 * out as single raw bytes. Ints, strings and arrays go through Serializer with four-byte
 * big-endian lengths, and weapons go out as an object array with a presence flag for each element.
 */
package unnamed;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class Unit implements Savable {
	public byte type;
	public int[] ids;
	public byte version;
	public int price;
	public String name;
	public String description;
	public String label;
	public boolean enabled;
	public int cost;
	public int health;
	public int[] costs;
	public int maxHp;
	public int hp;
	public int power;
	public int defense;
	public int[] slots;
	public byte slotCount;

	public byte[] payload;
	public boolean[] flags;
	public byte special;
	public boolean veteran;
	public byte movementType;
	public int movesPerTurn;
	public int movesLeft;
	public byte stance;
	public byte viewRange;
	public byte owner;
	public int position;
	public byte experience;
	public byte disabled;
	public byte specialCooldown;

	public Weapon[] weapons;

	public int specialUses;

	public byte status;
	public int[] positions;
	public int[] targets;

	public boolean dead;
	public int hits;
	public int number;
	public boolean done;
	public int maxAmmo;
	public int repair;
	public int kills;
	public int[] history;
	public int wins;
	public int losses;
	public int score;

	/**
	 * Returns the type byte, which is the first byte writeTo emits.
	 */
	public final byte getTag() {
		return type;
	}

	public final void writeTo(OutputStream os) throws IOException {
		// write(int) keeps only the low eight bits, so a negative byte such as -3 goes out as 0xFD
		// and comes back as -3 through the (byte) cast in readFrom.
		os.write(type);
		// A null array is written with length 0 and reads back as an empty array, not as null.
		Serializer.writeIntArray(os, ids);
		os.write(version);
		Serializer.writeInt(os, this.price);
		// Null and empty strings are both written as length 0, and both read back as null.
		Serializer.writeString(os, this.name);
		Serializer.writeString(os, this.description);
		Serializer.writeString(os, this.label);
		Serializer.writeBoolean(os, this.enabled);
		Serializer.writeInt(os, this.cost);
		Serializer.writeInt(os, this.health);
		Serializer.writeIntArray(os, costs);
		Serializer.writeInt(os, this.maxHp);
		Serializer.writeInt(os, this.hp);
		Serializer.writeInt(os, this.power);
		Serializer.writeInt(os, this.defense);
		Serializer.writeIntArray(os, slots);
		os.write(slotCount);
		// A null or empty payload array or flags array reads back as null.
		Serializer.writeBytes(os, this.payload);
		Serializer.writeBooleans(os, flags);
		os.write(special);
		Serializer.writeBoolean(os, this.veteran);
		os.write(movementType);
		Serializer.writeInt(os, this.movesPerTurn);
		Serializer.writeInt(os, movesLeft);
		os.write(stance);
		os.write(viewRange);
		os.write(owner);
		Serializer.writeInt(os, this.position);
		os.write(experience);
		os.write(disabled);
		os.write(specialCooldown);
		// Each weapon is written after a true flag, and a null slot is written as a false flag
		// alone; a null or empty weapons array writes only the length 0.
		Savable[] writeable = null;
		if (weapons != null) {
			writeable = new Savable[weapons.length];
			for (int i = 0; i < weapons.length; i++) {
				writeable[i] = weapons[i];
			}
		}
		Serializer.writeObjects(os, writeable);
		Serializer.writeInt(os, this.specialUses);
		os.write(status);
		Serializer.writeIntArray(os, positions);
		Serializer.writeIntArray(os, targets);
		Serializer.writeBoolean(os, this.dead);
		Serializer.writeInt(os, this.hits);
		Serializer.writeInt(os, this.number);
		Serializer.writeBoolean(os, this.done);
		Serializer.writeInt(os, this.maxAmmo);
		Serializer.writeInt(os, this.repair);
		Serializer.writeInt(os, this.kills);
		Serializer.writeIntArray(os, history);
		Serializer.writeInt(os, this.wins);
		Serializer.writeInt(os, this.losses);
		Serializer.writeInt(os, this.score);
	}

	public final void readFrom(InputStream is) throws IOException {
		// At the end of the stream read() returns -1, which the cast stores as -1 without any
		// error, while the Serializer reads throw a RuntimeException on a short read.
		this.type = (byte) is.read();
		this.ids = Serializer.readIntArray(is);
		this.version = (byte) is.read();
		this.price = Serializer.readInt(is);
		this.name = Serializer.readString(is);
		this.description = Serializer.readString(is);
		this.label = Serializer.readString(is);
		this.enabled = Serializer.readBoolean(is);
		this.cost = Serializer.readInt(is);
		this.health = Serializer.readInt(is);
		this.costs = Serializer.readIntArray(is);
		this.maxHp = Serializer.readInt(is);
		this.hp = Serializer.readInt(is);
		this.power = Serializer.readInt(is);
		this.defense = Serializer.readInt(is);
		this.slots = Serializer.readIntArray(is);
		this.slotCount = (byte) is.read();
		this.payload = Serializer.readBytes(is);
		this.flags = Serializer.readBooleans(is);
		this.special = (byte) is.read();
		this.veteran = Serializer.readBoolean(is);
		this.movementType = (byte) is.read();
		this.movesPerTurn = Serializer.readInt(is);
		this.movesLeft = Serializer.readInt(is);
		this.stance = (byte) is.read();
		this.viewRange = (byte) is.read();
		this.owner = (byte) is.read();
		this.position = Serializer.readInt(is);
		this.experience = (byte) is.read();
		this.disabled = (byte) is.read();
		this.specialCooldown = (byte) is.read();
		Savable[] sequence;
		try {
			// the weapon class is looked up by its name
			sequence = Serializer.readObjectArray(is, Class.forName("unnamed.Weapon"));
			Weapon[] weps = null;
			// A stored length of 0 leaves weapons null.
			if (sequence != null) {
				weps = new Weapon[sequence.length];
				for (int i = 0; i < sequence.length; i++) {
					weps[i] = (Weapon) sequence[i];
				}
			}
			this.weapons = weps;
		} catch (ClassNotFoundException e) {
			throw new Error("class ConcreteWeapon could not be found");
		}
		this.specialUses = Serializer.readInt(is);
		this.status = (byte) is.read();
		this.positions = Serializer.readIntArray(is);
		this.targets = Serializer.readIntArray(is);
		this.dead = Serializer.readBoolean(is);
		this.hits = Serializer.readInt(is);
		this.number = Serializer.readInt(is);
		this.done = Serializer.readBoolean(is);
		this.maxAmmo = Serializer.readInt(is);
		this.repair = Serializer.readInt(is);
		this.kills = Serializer.readInt(is);
		this.history = Serializer.readIntArray(is);
		this.wins = Serializer.readInt(is);
		this.losses = Serializer.readInt(is);
		this.score = Serializer.readInt(is);
	}

	/**
	 * Always returns 2, whatever the version field read from the stream holds.
	 */
	public final byte getVersion() {
		return 2;
	}
}
