package unnamed;

import static org.junit.Assert.*;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;

import org.junit.Test;

/** The game's records: each kind reads back what it writes; built-in objects come from the resources, others from the record stores. */
public class RecordsTest extends GameHarness
{
  private static byte[] bytesOf(Savable record) throws IOException
  {
    ByteArrayOutputStream out = new ByteArrayOutputStream();
    record.writeTo(out);
    return out.toByteArray();
  }

  @Test
  public void everyKindReadsBackWhatItWrites() throws IOException
  {
    toMainMenu();
    // Kinds 0 to 4; each record's version equals its kind.
    for(byte kind = 0; kind < 5; kind++)
    {
      Savable record = DataLoader.loadObject(kind, DataLoader.cache[kind][0]);
      assertNotNull("built-in object 0 of kind " + kind, record);
      assertEquals(kind, record.getVersion());
      byte[] written = bytesOf(record);
      // A fresh record of the same kind, filled only from the written bytes.
      Savable copy = DataLoader.owner.createRecord(kind);
      // a stream that hands out one byte a read, as a network stream may
      copy.readFrom(new ByteArrayInputStream(written) { public int read(byte[] b, int off, int len) { return super.read(b, off, Math.min(len, 1)); } });
      // Compares bytes rather than fields, so any field dropped or misread on reading shows as a
      // difference.
      assertArrayEquals("kind " + kind, written, bytesOf(copy));
    }
  }

  @Test
  public void anObjectBeyondTheBuiltInOnesIsStoredAndReadFromTheRecordStore()
  {
    toMainMenu();
    // One past the current count. After saving, countOf must equal this id.
    byte next = (byte) (DataLoader.countOf(3) + 1);
    Weapon weapon = (Weapon) DataLoader.loadObject((byte) 3, 1);
    String builtInName = weapon.name;
    weapon.type = next;
    weapon.name = "Stored gun";
    assertTrue(DataLoader.save(weapon));
    assertEquals(next, DataLoader.countOf(3));
    assertEquals("Stored gun", ((Weapon) DataLoader.loadObject((byte) 3, next)).name);
    // Loading object 1 again gives its built-in name, although the object loaded earlier was
    // changed in memory.
    assertEquals(builtInName, ((Weapon) DataLoader.loadObject((byte) 3, 1)).name);
  }
}
