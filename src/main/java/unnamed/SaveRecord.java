package unnamed;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class SaveRecord implements Savable {
    public byte type;
    public int[] values;
    public String name;
    public String label;
    public String description;
    public byte field1;
    public byte field2;
    public byte field3;
    public byte field4;
    public int intValue1;
    public int intValue2;
    public boolean flag1;
    public byte field5;
    public byte field6;
    public byte field7;
    public boolean flag2;
    public byte field8;
    public byte field9;
    public byte field10;
    public byte field11;
    public byte field12;
    public byte field13;
    public byte field14;
    public byte field15;
    public boolean flag3;

    public final byte getTag() {
        return type;
    }

    public final void writeTo(OutputStream out) throws IOException {
        out.write(type);
        Serializer.writeIntArray(out, values);
        Serializer.writeString(out, name);
        Serializer.writeString(out, label);
        Serializer.writeString(out, description);
        out.write(field1);
        out.write(field2);
        out.write(field3);
        out.write(field4);
        Serializer.writeInt(out, intValue1);
        Serializer.writeInt(out, intValue2);
        Serializer.writeBoolean(out, flag1);
        out.write(field5);
        out.write(field6);
        out.write(field7);
        Serializer.writeBoolean(out, flag2);
        out.write(field8);
        out.write(field9);
        out.write(field10);
        out.write(field11);
        out.write(field12);
        out.write(field13);
        out.write(field14);
        out.write(field15);
        Serializer.writeBoolean(out, flag3);
    }

    public final void readFrom(InputStream in) throws IOException {
        type = (byte) in.read();
        values = Serializer.readIntArray(in);
        name = Serializer.readString(in);
        label = Serializer.readString(in);
        description = Serializer.readString(in);
        field1 = (byte) in.read();
        field2 = (byte) in.read();
        field3 = (byte) in.read();
        field4 = (byte) in.read();
        intValue1 = Serializer.readInt(in);
        intValue2 = Serializer.readInt(in);
        flag1 = Serializer.readBoolean(in);
        field5 = (byte) in.read();
        field6 = (byte) in.read();
        field7 = (byte) in.read();
        flag2 = Serializer.readBoolean(in);
        field8 = (byte) in.read();
        field9 = (byte) in.read();
        field10 = (byte) in.read();
        field11 = (byte) in.read();
        field12 = (byte) in.read();
        field13 = (byte) in.read();
        field14 = (byte) in.read();
        field15 = (byte) in.read();
        flag3 = Serializer.readBoolean(in);
    }

    public final byte getVersion() {
        return 3;
    }
}
