/*
 * MIDlet entry point that hands lifecycle calls to one shared game engine. Start either launches
 * the engine thread or sends message 2, depending on GameEngine.phase. Pause sends message 1 and
 * destroy sends message 3.
 */
package syrarex;

import javax.microedition.midlet.MIDlet;

import unnamed.GameEngine;
import unnamed.GameMidlet;

public class MainMidlet extends MIDlet
{
  // ------------------------------------------------------------------------------------------------------------------

  /** Game engine instance */
  private static GameEngine engine;

  // ------------------------------------------------------------------------------------------------------------------

  /**
   * Constructs a MIDlet instance
   */

  public MainMidlet()
  {
    MainMidlet.engine = new GameMidlet(this);
  }

  public void startApp()
  {
    // Only phase -1 starts the engine thread and only phase 2 sends message 2; in any other phase
    // startApp does nothing.
    switch(GameEngine.phase)
    {
      case -1:
        new Thread(MainMidlet.engine).start();
        break;

      case 2:
        MainMidlet.engine.handleMessage(null, 2, null);
        break;
    }
  }

  public void pauseApp()
  {
    MainMidlet.engine.handleMessage(null, 1, null);
  }

  public void destroyApp(boolean unconditional)
  {
    MainMidlet.engine.handleMessage(null, 3, null);
    // Set after message 3, so the engine still sees the earlier phase while handling it.
    GameEngine.phase = 3;
  }
}
