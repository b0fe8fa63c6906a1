/*
 * A full-screen loading widget painted in three stages, all driven by GameMidlet.isReady. Stage 5
 * shows the percentage and pending message around the centre. Stage 6, set by setup, shows two
 * images with a progress bar and message in a bottom box. Stage 7 shows a PRESS KEY prompt.
 * setFont and setMessage write shared GameEngine fields instead of widget state.
 */
package unnamed;

import javax.microedition.lcdui.Image;

public final class LoadingScreen extends Widget
{
    private Image topImage;
    private Image bottomImage;
    public int stage;
    
    public LoadingScreen()
    {
        super(39);
        stage = 5;
        // Attributes (0,0) and (0,1) hold the 176x208 size that stage 5 uses to centre its text.
        slots[0] = new int[6];
        setAttr(0, 0, 176);
        setAttr(0, 1, 208);
    }
    
    /**
     * Stores the images, then switches to stage 6 and asks for a redraw so the new layout appears
     * at once.
     */
    public final void setup(String message, BitmapFont font, Image top, Image bottom)
    {
        topImage = top;
        bottomImage = bottom;
        setFont(font);
        setMessage(message);
        stage = 6;
        GameEngine.redraw(true);
    }

    private void setFont(BitmapFont font)
    {
        GameEngine.menu = font;
    }

    // the message shows in the box until the next loading step
    private void setMessage(String message)
    {
        GameEngine.pendingText = message;
    }
    
    public final boolean paint(int x, int y, int layer)
    {
        // Layer 1 paints the background and box, and layer 0 paints the bar or prompt over it; in
        // stage 5, layer 0 falls through to the widget's default painting.
        switch(layer)
        {
        case 0:
            switch(this.stage)
            {
            case 6:
                drawStatus("Loading...", 8, 172, 159, GameEngine.loadingPercent, 0x42b442, 0xffffff, 0x42b442, 10);
                return true;

            case 7:
            	Widget.fillRect(screen, 1, 0x343434, 4, 165, 167, 18);
            	drawText("PRESS KEY", 87, 170, 17, 0x343434);
                return true;
            }
            break;

        case 1:
            super.paint(x, y, layer);
            if(this.stage == 5)
            {
                // The percentage sits 10 pixels above half a text height over the vertical centre
                // (208 / 2 = 104), and the message sits the same distance below it.
                drawText((new StringBuffer()).append(GameEngine.loadingPercent).append("%").toString(), getAttr(0, 0) / 2, getAttr(0, 1) / 2 - getTextHeight() / 2 - 10, 17, 0x42b442);
                if(GameEngine.pendingText != null)
                {
                    drawText(GameEngine.pendingText, getAttr(0, 0) / 2, getAttr(0, 1) / 2 + getTextHeight() / 2 + 10, 33, 0x42b442);
                }
                return false;
            }
            Widget.drawImage(Widget.screen, topImage, 88, 2, 17);
            Widget.drawImage(Widget.screen, bottomImage, 88, 104, 3);
            Widget.fillRect(Widget.screen, 1, 0x191919, 0, 162, 176, 46);
            Widget.fillRect(Widget.screen, 3, 0x42b442, 3, 164, 169, 41);
            Widget.screen.setColor(0x525252);
            Widget.screen.drawLine(4, 184, 171, 184);
            drawText(GameEngine.pendingText, 87, 194, 17, 0xffffff);
            return true;
        }
        return super.paint(x, y, layer);
    }

    public final boolean handleEvent(Widget sender, int eventID, Object param)
    {
        if(eventID == 5)
        {
            // Event 5 only forces a repaint.
            refresh();
            return true;
        } else
        {
            return super.handleEvent(sender, eventID, param);
        }
    }
}
