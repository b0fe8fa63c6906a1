package unnamed;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class Unit implements Savable {
	public byte type;
	public int[] ids;
	public byte version;
	public int count;
	public String name;
	public String description;
	public String label;
	public boolean enabled;
	public int cost;
	public int health;
	public int[] costs;
	public int speed;
	public int mass;
	public int power;
	public int range;
	public int[] slots;
	public byte category;

	public byte[] payload;
	public boolean[] flags;
	public byte tier;
	public boolean veteran;
	public byte rank;
	public int experience;
	public int morale;
	public byte stance;
	public byte mode;
	public byte facing;
	public int fuel;
	public byte flagA;
	public byte flagB;
	public byte flagC;

	public Weapon[] weapons;

	public int ammo;

	public byte status;
	public int[] positions;
	public int[] targets;

	public boolean dead;
	public int hits;
	public int armor;
	public boolean hidden;
	public int maxAmmo;
	public int repair;
	public int kills;
	public int[] history;
	public int wins;
	public int losses;
	public int score;

	public final byte getTag() {
		return type;
	}

	public final void writeTo(OutputStream os) throws IOException {
		os.write(type);
		Serializer.writeIntArray(os, ids);
		os.write(version);
		Serializer.writeInt(os, this.count);
		Serializer.writeString(os, this.name);
		Serializer.writeString(os, this.description);
		Serializer.writeString(os, this.label);
		Serializer.writeBoolean(os, this.enabled);
		Serializer.writeInt(os, this.cost);
		Serializer.writeInt(os, this.health);
		Serializer.writeIntArray(os, costs);
		Serializer.writeInt(os, this.speed);
		Serializer.writeInt(os, this.mass);
		Serializer.writeInt(os, this.power);
		Serializer.writeInt(os, this.range);
		Serializer.writeIntArray(os, slots);
		os.write(category);
		Serializer.writeBytes(os, this.payload);
		Serializer.writeBooleans(os, flags);
		os.write(tier);
		Serializer.writeBoolean(os, this.veteran);
		os.write(rank);
		Serializer.writeInt(os, this.experience);
		Serializer.writeInt(os, morale);
		os.write(stance);
		os.write(mode);
		os.write(facing);
		Serializer.writeInt(os, this.fuel);
		os.write(flagA);
		os.write(flagB);
		os.write(flagC);
		Savable[] writeable = null;
		if (weapons != null) {
			writeable = new Savable[weapons.length];
			for (int i = 0; i < weapons.length; i++) {
				writeable[i] = weapons[i];
			}
		}
		Serializer.writeObjects(os, writeable);
		Serializer.writeInt(os, this.ammo);
		os.write(status);
		Serializer.writeIntArray(os, positions);
		Serializer.writeIntArray(os, targets);
		Serializer.writeBoolean(os, this.dead);
		Serializer.writeInt(os, this.hits);
		Serializer.writeInt(os, this.armor);
		Serializer.writeBoolean(os, this.hidden);
		Serializer.writeInt(os, this.maxAmmo);
		Serializer.writeInt(os, this.repair);
		Serializer.writeInt(os, this.kills);
		Serializer.writeIntArray(os, history);
		Serializer.writeInt(os, this.wins);
		Serializer.writeInt(os, this.losses);
		Serializer.writeInt(os, this.score);
	}

	public final void readFrom(InputStream is) throws IOException {
		this.type = (byte) is.read();
		this.ids = Serializer.readIntArray(is);
		this.version = (byte) is.read();
		this.count = Serializer.readInt(is);
		this.name = Serializer.readString(is);
		this.description = Serializer.readString(is);
		this.label = Serializer.readString(is);
		this.enabled = Serializer.readBoolean(is);
		this.cost = Serializer.readInt(is);
		this.health = Serializer.readInt(is);
		this.costs = Serializer.readIntArray(is);
		this.speed = Serializer.readInt(is);
		this.mass = Serializer.readInt(is);
		this.power = Serializer.readInt(is);
		this.range = Serializer.readInt(is);
		this.slots = Serializer.readIntArray(is);
		this.category = (byte) is.read();
		this.payload = Serializer.readBytes(is);
		this.flags = Serializer.readBooleans(is);
		this.tier = (byte) is.read();
		this.veteran = Serializer.readBoolean(is);
		this.rank = (byte) is.read();
		this.experience = Serializer.readInt(is);
		this.morale = Serializer.readInt(is);
		this.stance = (byte) is.read();
		this.mode = (byte) is.read();
		this.facing = (byte) is.read();
		this.fuel = Serializer.readInt(is);
		this.flagA = (byte) is.read();
		this.flagB = (byte) is.read();
		this.flagC = (byte) is.read();
		Savable[] sequence;
		try {
			// the weapon class is looked up by its name
			sequence = Serializer.readObjectArray(is, Class.forName("unnamed.Weapon"));
			Weapon[] weps = null;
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
		this.ammo = Serializer.readInt(is);
		this.status = (byte) is.read();
		this.positions = Serializer.readIntArray(is);
		this.targets = Serializer.readIntArray(is);
		this.dead = Serializer.readBoolean(is);
		this.hits = Serializer.readInt(is);
		this.armor = Serializer.readInt(is);
		this.hidden = Serializer.readBoolean(is);
		this.maxAmmo = Serializer.readInt(is);
		this.repair = Serializer.readInt(is);
		this.kills = Serializer.readInt(is);
		this.history = Serializer.readIntArray(is);
		this.wins = Serializer.readInt(is);
		this.losses = Serializer.readInt(is);
		this.score = Serializer.readInt(is);
	}

	public final byte getVersion() {
		return 2;
	}
}
