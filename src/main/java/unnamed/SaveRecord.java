/*
 * A record of many small fields that writeTo and readFrom process in one fixed order; its type
 * byte doubles as the Savable tag, and getVersion is fixed at 3. Fields are read purely by
 * position, so both methods must change together.
 */
package unnamed;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class SaveRecord implements Savable {
    /**
     * Written first in the stream and returned by getTag.
     */
    public byte type;
    public int[] values;
    public String name;
    public String label;
    public String description;
    public byte minRange;
    public byte maxRange;
    public byte weaponType;
    public byte reloadCounter;
    public int cost;
    public int ammo;
    public boolean unfired;
    public byte damage;
    public byte hitRatio;
    public byte level;
    public boolean disabled;
    public byte field8;
    public byte field9;
    public byte field10;
    public byte reloadTime;
    public byte field12;
    public byte field13;
    public byte field14;
    public byte field15;
    public boolean active;
    public boolean enabled;

    public final byte getTag() {
        return type;
    }

    public final void writeTo(OutputStream out) throws IOException {
        // out.write keeps only the low eight bits and readFrom casts each read back to byte, so
        // byte fields round-trip, negative values included.
        out.write(type);
        Serializer.writeIntArray(out, values);
        Serializer.writeString(out, name);
        Serializer.writeString(out, label);
        Serializer.writeString(out, description);
        out.write(minRange);
        out.write(maxRange);
        out.write(weaponType);
        out.write(reloadCounter);
        Serializer.writeInt(out, cost);
        Serializer.writeInt(out, ammo);
        // Booleans, ints, strings and the int array go through Serializer, whose encodings must
        // match the corresponding read calls in readFrom.
        Serializer.writeBoolean(out, unfired);
        out.write(damage);
        out.write(hitRatio);
        out.write(level);
        Serializer.writeBoolean(out, disabled);
        out.write(field8);
        out.write(field9);
        out.write(field10);
        out.write(reloadTime);
        out.write(field12);
        out.write(field13);
        out.write(field14);
        out.write(field15);
        Serializer.writeBoolean(out, active);
        Serializer.writeBoolean(out, enabled);
    }

    public final void readFrom(InputStream in) throws IOException {
        // At end of stream InputStream.read returns -1, which is stored here as the byte -1 rather
        // than raising an exception.
        type = (byte) in.read();
        values = Serializer.readIntArray(in);
        name = Serializer.readString(in);
        label = Serializer.readString(in);
        description = Serializer.readString(in);
        minRange = (byte) in.read();
        maxRange = (byte) in.read();
        weaponType = (byte) in.read();
        reloadCounter = (byte) in.read();
        cost = Serializer.readInt(in);
        ammo = Serializer.readInt(in);
        unfired = Serializer.readBoolean(in);
        damage = (byte) in.read();
        hitRatio = (byte) in.read();
        level = (byte) in.read();
        disabled = Serializer.readBoolean(in);
        field8 = (byte) in.read();
        field9 = (byte) in.read();
        field10 = (byte) in.read();
        reloadTime = (byte) in.read();
        field12 = (byte) in.read();
        field13 = (byte) in.read();
        field14 = (byte) in.read();
        field15 = (byte) in.read();
        active = Serializer.readBoolean(in);
        enabled = Serializer.readBoolean(in);
    }

    /**
     * Constant format number 3 for the layout written above.
     */
    public final byte getVersion() {
        return 3;
    }
}
