/*
 * Presents a save header as a browsable entry, with two images loaded through DataLoader.
 */
package unnamed;

import javax.microedition.lcdui.Image;

import syrarex.armoredforces.Browseable;

public final class BrowseItem extends SaveHeader
  implements Browseable
{
  public final int[] getSizes()
  {
    return new int[] { 0, 1 };
  }

  public final Image getIcon()
  {
    return DataLoader.loadImage(this, 0);
  }

  public final Image getSecondImage()
  {
    return DataLoader.loadImage(this, 1);
  }

  /**
   * Indices 0 and 1 both give the title, 2 gives the owner, and any other index gives null.
   */
  public final String getTitle(int index)
  {
    switch (index)
    {
    case 0:
    case 1:
      return title;
    case 2:
      return owner;
    }
    return null;
  }
}
