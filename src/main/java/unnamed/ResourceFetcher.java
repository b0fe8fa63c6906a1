package unnamed;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

import javax.microedition.io.Connector;
import javax.microedition.io.HttpConnection;

/**
 * Fetches one URL of the game's server by HTTP GET. Reports its states as event 80 (1 connecting, 2 getting data,
 * 12 receiving, 13 done, 10 canceled, 11 connection error) and its progress in percent as event 81 to the listener.
 */

public final class ResourceFetcher
{
  /** Download screen that is told the states */
  private final ActionListener listener;

  /** Requested URL */
  private final String url;

  /** Current state, 10 (canceled) is final */
  private volatile int state;

  /** Open connection */
  private HttpConnection connection;

  /** Fetcher of the download screen, until the download screen is closed */
  static ResourceFetcher current;

  //------------------------------------------------------------------------------------------------------------------

  /**
   * Creates a fetcher. The application property AF-Server takes the place of the game's server address.
   *
   * @param listener download screen
   * @param url server URL
   */

  public ResourceFetcher(ActionListener listener, String url)
  {
    this.listener = listener;
    String server = GameScreen.midlet.getAppProperty("AF-Server");
    this.url = (server == null) ? url : server + url.substring("http://d.game.example".length());
  }

  /**
   * Downloads the data; keys reach the download screen directly meanwhile, so that it can cancel. After a cancel the
   * download screen's further fetches fail until it is closed.
   *
   * @param reportDone whether state 13 is reported at the end
   * @return data, null when canceled or failed
   */

  public final byte[] fetch(boolean reportDone)
  {
    // Once the current fetcher is canceled, every later fetch returns null at once.
    if((current != null) && (current.state == 10)) return null;
    current = this;
    // The previous input mode is kept and restored after the download.
    int inputMode = GameEngine.setInputMode(2);
    byte[] data = null;
    InputStream input = null;

    try
    {
      setState(1, false);
      connection = (HttpConnection) Connector.open(url);
      setState(2, false);
      // Any response other than 200 counts as a connection error.
      if(connection.getResponseCode() != HttpConnection.HTTP_OK) throw new IOException(url);

      long length = connection.getLength();
      input = connection.openInputStream();
      ByteArrayOutputStream received = new ByteArrayOutputStream();
      byte[] chunk = new byte[256];
      int count;

      setState(12, false);
      // The loop ends when the state leaves 12. A cancel can come from key handling during the
      // download.
      while((state == 12) && ((count = input.read(chunk)) != -1))
      {
        received.write(chunk, 0, count);
        // Progress is sent only when the length is known. For example, 512 of 2048 bytes gives 25
        // percent.
        if(length > 0) listener.handleCommand(null, 81, new Integer((int) (received.size() * 100 / length)));
      }
      // A download canceled partway returns no data.
      if(state == 12) data = received.toByteArray();

      input.close();
      connection.close();
    }
    catch(Exception e)
    {
      // After a cancel this does nothing, so state 10 stays.
      setState(11, true);
      if(input != null)
        try
        {
          input.close();
        }
        catch(IOException x)
        {
        }
    }

    // state 13 comes after the keys are queued again, so that no key closes the download screen while the caller goes on
    GameEngine.setInputMode(inputMode);
    if(reportDone && (data != null)) setState(13, false);
    return data;
  }

  /**
   * Sets and reports the state; once canceled the state stays.
   *
   * @param newState state
   * @param close whether the connection is closed
   */

  public final void setState(int newState, boolean close)
  {
    // A canceled state is never overwritten or reported again.
    if(state == 10) return;
    state = newState;
    listener.handleCommand(null, 80, new Integer(newState));

    if(close && (connection != null))
      try
      {
        connection.close();
      }
      catch(IOException e)
      {
      }
  }
}
