/*
 * Serializes a block of game data through Serializer: a type tag, title and description, byte
 * width and height, two byte arrays, then a run of int and boolean arrays. readFrom mirrors
 * writeTo field for field. Inserting, removing or reordering a field in only one of them misreads
 * everything after it. getTag returns the type and getVersion the constant 4.
 */
package unnamed;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class SaveState implements Savable {
    public byte type;
    public String title;
    public String description;
    public byte width;
    public byte height;
    public byte tileData[];
    public byte grid[];
    public int hp[];
    public int attack[];
    public int defense[];
    public int speed[];
    public int cost[];
    public boolean unlocked[];
    public boolean visible[];
    public boolean captured[];
    public int x[];
    public int y[];
    public int widths[];
    public int heights[];
    public int ammo[];
    public int range[];

    public final byte getTag() {
        return type;
    }

    public final void writeTo(OutputStream out) throws IOException {
        out.write(type);
        Serializer.writeString(out, title);
        Serializer.writeString(out, description);
        // Width and height are each written as one byte, so they travel within the byte range of
        // their fields.
        out.write(width);
        out.write(height);
        Serializer.writeBytes(out, tileData);
        Serializer.writeBytes(out, grid);
        Serializer.writeIntArray(out, hp);
        Serializer.writeIntArray(out, attack);
        Serializer.writeIntArray(out, defense);
        Serializer.writeIntArray(out, speed);
        Serializer.writeIntArray(out, cost);
        // The three boolean arrays sit between the int arrays; readFrom must read them at this
        // same point in the stream.
        Serializer.writeBooleans(out, unlocked);
        Serializer.writeBooleans(out, visible);
        Serializer.writeBooleans(out, captured);
        Serializer.writeIntArray(out, x);
        Serializer.writeIntArray(out, y);
        Serializer.writeIntArray(out, widths);
        Serializer.writeIntArray(out, heights);
        Serializer.writeIntArray(out, ammo);
        Serializer.writeIntArray(out, range);
    }

    public final void readFrom(InputStream in) throws IOException {
        // If the stream is already at its end, read returns -1, which becomes type -1.
        type = (byte)in.read();
        title = Serializer.readString(in);
        description = Serializer.readString(in);
        width = (byte)in.read();
        height = (byte)in.read();
        tileData = Serializer.readBytes(in);
        grid = Serializer.readBytes(in);
        hp = Serializer.readIntArray(in);
        attack = Serializer.readIntArray(in);
        defense = Serializer.readIntArray(in);
        speed = Serializer.readIntArray(in);
        cost = Serializer.readIntArray(in);
        unlocked = Serializer.readBooleans(in);
        visible = Serializer.readBooleans(in);
        captured = Serializer.readBooleans(in);
        // The position and size arrays follow the booleans in the same order writeTo used.
        x = Serializer.readIntArray(in);
        y = Serializer.readIntArray(in);
        widths = Serializer.readIntArray(in);
        heights = Serializer.readIntArray(in);
        ammo = Serializer.readIntArray(in);
        range = Serializer.readIntArray(in);
    }

    public final byte getVersion() {
        return 4;
    }
}
