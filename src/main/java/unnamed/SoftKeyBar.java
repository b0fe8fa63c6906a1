/*
 * Paints fixed screen chrome chosen by the mode bits: bit 2 draws a grey header with the logo, and
 * bit 1 draws a footer with an optional left label beside its key icon and an optional right label
 * beside its own icon. Callers elsewhere in the game pass mode 3, which draws both.
 */
package unnamed;

public final class SoftKeyBar extends Widget
{
    private final String labels[];
    private int mode;
    
    public SoftKeyBar(int mode, String leftLabel, String rightLabel)
    {
        super(102, null, 33);
        this.mode = mode;
        setFlag(2, false);
        paintLayers = new int[] { 5 };
        labels = new String[2];
        setLabels(leftLabel, rightLabel);
    }

    /**
     * A null label leaves that side of the footer blank; the bar refreshes after every change.
     */
    public final void setLabels(String leftLabel, String rightLabel)
    {
        labels[0] = leftLabel;
        labels[1] = rightLabel;
        refresh();
    }

    public final boolean paint(int x, int y, int stage)
    {
        if((mode & 2) > 0)
        {
            fillRect(1, 0x838383, 0, 0, 176, 19);
            Widget.drawImage(ResourceCache.getImage("/interface/logo.png"), 88, 2, 17);
        }
        if((mode & 1) > 0)
        {
            Widget.fillRect(1, getAttr(0, 5) , 0, 191, 176, 17);
            fillRect(1, 0x838383, 0, 191, 176, 0);
            if(labels[0] != null)
            {
                // The key icon follows the label's drawn width plus 3 pixels; for a width of 30,
                // it sits at x 37.
                int w = drawText(labels[0], 4, 196, 20, 0xffffff);
                Widget.drawImage(ResourceCache.getImage("/icons/iconLeftKey.png"), 4 + w + 3, 197, 20);
            }
            if(labels[1] != null)
            {
            	// The right icon is fixed at x 165, and the label is drawn at x 160 with anchor
            	// 24, ending just left of the icon.
            	Widget.drawImage(ResourceCache.getImage("/icons/iconRightKey.png"), 165, 196, 20);
                drawText(labels[1], 160, 196, 24, 0xffffff);
            }
        }
        return false;
    }
}
