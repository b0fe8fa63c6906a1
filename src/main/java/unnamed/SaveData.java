/*
 * Holds one record and turns it into bytes and back. writeTo emits every field in declaration
 * order and readFrom reads them in the same order, so the two must change together or every later
 * field is misread. Single bytes go through out.write, which keeps only the low 8 bits, and
 * through in.read, whose -1 at end of stream becomes byte -1. Ints, arrays, booleans and strings
 * go through Serializer.
 */
package unnamed;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class SaveData implements Savable {
	public byte id;
	public int[] unitIds;
	public byte version;
	public byte mapId;
	public String name;
	public String description;
	public String nameC;
	public String nameD;
	public byte type;
	public int credits1;
	public int credits2;
	public int[] listA;
	public int[] listB;
	public boolean enabled;
	public byte unitSlots1;
	public byte unitSlots2;
	public int[] listC;
	public int[] listD;
	public int[] listE;
	public int[] listF;
	public int[] listG;
	public int[] listH;
	public int[] listI;
	public int[] listJ;
	public boolean[] flagsA;
	public boolean[] flagsB;
	public String[] names;
	public int[] listK;
	public int[] listL;
	public int[] listM;
	public int[] listN;
	public int scoreA;
	public int scoreB;

	/**
	 * DataLoader uses this id as the tag that places the record.
	 */
	public final byte getTag() {
		return id;
	}

	/**
	 * A new field must go at the same position here and in readFrom; its position also moves every
	 * field after it in stored data.
	 */
	public final void writeTo(OutputStream out) throws IOException {
		out.write(id);
		Serializer.writeIntArray(out, unitIds);
		out.write(version);
		out.write(mapId);
		Serializer.writeString(out, name);
		Serializer.writeString(out, description);
		Serializer.writeString(out, nameC);
		Serializer.writeString(out, nameD);
		out.write(type);
		Serializer.writeInt(out, credits1);
		Serializer.writeInt(out, credits2);
		Serializer.writeIntArray(out, listA);
		Serializer.writeIntArray(out, listB);
		Serializer.writeBoolean(out, enabled);
		out.write(unitSlots1);
		out.write(unitSlots2);
		Serializer.writeIntArray(out, listC);
		Serializer.writeIntArray(out, listD);
		Serializer.writeIntArray(out, listE);
		Serializer.writeIntArray(out, listF);
		Serializer.writeIntArray(out, listG);
		Serializer.writeIntArray(out, listH);
		Serializer.writeIntArray(out, listI);
		Serializer.writeIntArray(out, listJ);
		Serializer.writeBooleans(out, flagsA);
		Serializer.writeBooleans(out, flagsB);
		Serializer.writeStringArray(out, names);
		Serializer.writeIntArray(out, listK);
		Serializer.writeIntArray(out, listL);
		Serializer.writeIntArray(out, listM);
		Serializer.writeIntArray(out, listN);
		Serializer.writeInt(out, scoreA);
		Serializer.writeInt(out, scoreB);
	}

	/**
	 * Fields are overwritten one by one, so an exception part way through leaves the earlier ones
	 * replaced; when loading through DataLoader, that failure yields null.
	 */
	public final void readFrom(InputStream in) throws IOException {
		id = (byte) in.read();
		unitIds = Serializer.readIntArray(in);
		version = (byte) in.read();
		mapId = (byte) in.read();
		name = Serializer.readString(in);
		description = Serializer.readString(in);
		nameC = Serializer.readString(in);
		nameD = Serializer.readString(in);
		type = (byte) in.read();
		credits1 = Serializer.readInt(in);
		credits2 = Serializer.readInt(in);
		listA = Serializer.readIntArray(in);
		listB = Serializer.readIntArray(in);
		enabled = Serializer.readBoolean(in);
		unitSlots1 = (byte) in.read();
		unitSlots2 = (byte) in.read();
		listC = Serializer.readIntArray(in);
		listD = Serializer.readIntArray(in);
		listE = Serializer.readIntArray(in);
		listF = Serializer.readIntArray(in);
		listG = Serializer.readIntArray(in);
		listH = Serializer.readIntArray(in);
		listI = Serializer.readIntArray(in);
		listJ = Serializer.readIntArray(in);
		flagsA = Serializer.readBooleans(in);
		flagsB = Serializer.readBooleans(in);
		names = Serializer.readStringArray(in);
		listK = Serializer.readIntArray(in);
		listL = Serializer.readIntArray(in);
		listM = Serializer.readIntArray(in);
		listN = Serializer.readIntArray(in);
		scoreA = Serializer.readInt(in);
		scoreB = Serializer.readInt(in);
	}

	/**
	 * Always 1, which DataLoader uses as the kind: the record bank, the row in offsets and sizes,
	 * and the /generated/1 resource folder.
	 */
	public final byte getVersion() {
		return 1;
	}
}
