/*
 * Shows one image inside a widget, placed by an offset that is worked out again whenever attribute
 * group 9 is dirty. updateLayout stores that offset in attributes (9,3) and (9,4). paint reads
 * them on layer 1. When setOffset has given an explicit point, the image is moved so that point
 * sits at the widget's centre; otherwise the offset depends on the placement value (9,2).
 */
package unnamed;

import javax.microedition.lcdui.Image;

public final class ImageView extends Widget {
  private Image image;
  private int[] offsets;

  /**
   * Scratch rectangle passed to saveClip and then back to restoreClip on every paint, so painting
   * allocates nothing.
   */
  private final int[] bounds = new int[4];

  public ImageView(int id, int skin, Image seedImage) {
    super(id);

    setFlag(2, false);

    setSkin(skin);
    setImage(seedImage);
  }

  public final void setImage(Image value) {
    image = value;
    updateLayout();
  }

  public final boolean paint(int absX, int absY, int graphicsLayer) {
    switch (graphicsLayer) {
    case 1:
      if (hasFlag(5)) {
        Widget.fillRect(1, getAttr(9, 1), absX, absY, 
          getAttr(0, 0), getAttr(0, 1));
      }

      if (image != null) {
        Widget.saveClip(absX, absY, getAttr(0, 0) + 1, 
          getAttr(0, 1) + 1, bounds);

        Widget.drawImage(image, absX + 
          getAttr(9, 3), absY + getAttr(9, 4), getAttr(9, 2));

        Widget.restoreClip(bounds, null);
      }
    }

    return true;
  }

  public final void updateLayout() {
    if (isDirty(9)) {
      setFlag(5, 1 == getAttr(9, 0));
      int x = 0;
      int y = 0;
      if (offsets != null) {
        if (image != null) {
          // With explicit offsets, the point is pulled to the centre. For example, a 40x30 widget
          // with offsets (10,6) gets x = 20 - 10 = 10 and y = 15 - 6 = 9.
          x = getAttr(0, 0) / 2 - getOffset(0);

          y = getAttr(0, 1) / 2 - getOffset(1);

          setAttr(9, 2, 20);
        }
      } else {
        // Without offsets, placement value 3 puts the draw point at the widget's middle, shifted
        // one pixel right. Value 17 puts it at the middle of the top edge. Any other value leaves
        // it at 0,0.
        switch (getAttr(9, 2)) {
        case 3:
          x = getAttr(0, 0) / 2 + 1;
          y = getAttr(0, 1) / 2;
          break;
        case 17:
          x = getAttr(0, 0) / 2;
        }
      }

      setAttr(9, 3, x);
      setAttr(9, 4, y);
    }

    super.updateLayout();
  }

  public final void reset() {
    image = null;

    super.reset();
  }

  private int getOffset(int index) { return offsets[index]; }

  public final void setOffset(int index, int value) {
    // A negative value drops both offsets at once. A later non-negative value starts a fresh pair,
    // with the other index at 0.
    if (value < 0) {
      offsets = null;
      return;
    }
    if (offsets == null) {
      offsets = new int[2];
    }
    offsets[index] = value;
  }
}
