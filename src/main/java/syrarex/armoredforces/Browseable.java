/*
 * Entries a browser can list: indexed title texts, an icon and sizes, saved as Savable.
 */
package syrarex.armoredforces;

import javax.microedition.lcdui.Image;

import unnamed.Savable;

public interface Browseable extends Savable
{
    public String getTitle(int row);

    public Image getIcon();

    public int[] getSizes();
}
