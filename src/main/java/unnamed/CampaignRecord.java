/*
 * Saves and loads a record whose tag is its kind byte and whose version is always 0. writeTo and
 * readFrom handle the fields in the same fixed order, so a change to one must be mirrored in the
 * other for stored data to stay readable.
 */
package unnamed;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class CampaignRecord implements Savable {
	public byte kind;
	public int[] values;
	public String title;
	public String author;
	public String notes;
	public int id;
	public byte[] payload;

	@Override
	public final byte getTag() {
		return this.kind;
	}

	@Override
	public final byte getVersion() {
		return 0;
	}

	@Override
	public final void writeTo(OutputStream stream) throws IOException {
		stream.write(this.kind);
		Serializer.writeIntArray(stream, this.values);
		Serializer.writeString(stream, this.title);
		Serializer.writeString(stream, this.author);
		Serializer.writeString(stream, this.notes);
		Serializer.writeInt(stream, this.id);
		Serializer.writeBytes(stream, this.payload);
	}

	@Override
	public final void readFrom(InputStream stream) throws IOException {
		// At end of stream read() gives -1, which the cast turns into kind -1.
		this.kind = (byte) stream.read();
		this.values = Serializer.readIntArray(stream);
		this.title = Serializer.readString(stream);
		this.author = Serializer.readString(stream);
		this.notes = Serializer.readString(stream);
		this.id = Serializer.readInt(stream);
		this.payload = Serializer.readBytes(stream);
	}
}
