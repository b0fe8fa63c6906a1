/*
 * Serializes a record of a type tag, an id array, a flag byte, three strings and a raw byte
 * payload through Serializer. readFrom reads exactly the fields writeTo writes, in the same order;
 * changing one method without the other shifts every later field. getTag returns the stored type
 * and getVersion the constant 5.
 */
package unnamed;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class SaveHeader implements Savable {
    public byte type;
    public int ids[];
    public byte flags;
    public String title;
    public String owner;
    public String summary;
    public byte payload[];

    public final byte getTag() {
        return type;
    }

    public final void writeTo(OutputStream out) throws IOException {
        // OutputStream.write keeps only the low 8 bits of its int, which holds the whole byte
        // field.
        out.write(type);
        Serializer.writeIntArray(out, ids);
        out.write(flags);
        Serializer.writeString(out, title);
        Serializer.writeString(out, owner);
        Serializer.writeString(out, summary);
        Serializer.writeBytes(out, payload);
    }

    public final void readFrom(InputStream in) throws IOException {
        // At end of stream, read returns -1, which the cast stores as type -1 instead of raising
        // an error.
        type = (byte)in.read();
        ids = Serializer.readIntArray(in);
        flags = (byte)in.read();
        title = Serializer.readString(in);
        owner = Serializer.readString(in);
        summary = Serializer.readString(in);
        payload = Serializer.readBytes(in);
    }

    public final byte getVersion() {
        return 5;
    }
}
