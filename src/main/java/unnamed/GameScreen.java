/*
 * A full-screen GameCanvas that keeps the MIDlet for display access and vibration, while
 * super(false) keeps key events reaching keyPressed. getGraphics caches one Graphics and clips it
 * to 176×208 only on creation, so callers share any later clip and color.
 */
package unnamed;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.game.GameCanvas;
import javax.microedition.midlet.MIDlet;

public class GameScreen extends GameCanvas
{
  private static Graphics cachedGraphics = null;
  public static MIDlet midlet;

  public GameScreen(MIDlet midlet)
  {
    super(false);

    setFullScreenMode(true);
    GameScreen.midlet = midlet;
  }

  public Graphics getGraphics()
  {
    if (cachedGraphics == null)
    {
      cachedGraphics = super.getGraphics();
      cachedGraphics.setClip(0, 0, 176, 208);
    }

    return cachedGraphics;
  }

  public static Display getDisplay()
  {
    return Display.getDisplay(midlet);
  }

  public final void vibrate(int duration)
  {
    getDisplay().vibrate(duration);
  }
}
