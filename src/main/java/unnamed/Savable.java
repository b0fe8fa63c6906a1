/*
 * A contract for objects that read and write their state over byte streams and report a version
 * byte and a tag byte.
 */
package unnamed;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public abstract interface Savable
{
  public abstract void readFrom(InputStream in)
    throws IOException;

  public abstract void writeTo(OutputStream out)
    throws IOException;

  public abstract byte getVersion();

  public abstract byte getTag();
}
