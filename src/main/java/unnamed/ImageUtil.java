package unnamed;

import javax.microedition.lcdui.Image;

/**
 * Image-manipulation.
 */
public final class ImageUtil {

    /**
     * Create a copy of the image with the given transform applied.
     * 
     * @param image
     * @param rotation transform
     */
    private static Image withTransform(Image image, int rotation) {
	// Copies the whole image area with the given transform into a new immutable image.
	return Image.createImage(
		image, 0, 0, image.getWidth(), image.getHeight(), rotation);
    }

    /**
     * Create a copy of the image with the given transform applied.
     * 
     * @param image
     * @param rotations transform
     * @return
     */
    public static final Image rotate(Image image, int rotations) {
	return withTransform(image, rotations);
    }

    /**
     * Create a copy of an image.
     * 
     * @param image
     * @return
     */
    public static Image copy(Image image) {
	// Transform 0 is Sprite.TRANS_NONE, so the result is an unchanged copy.
	return ImageUtil.withTransform(image, 0);
    }

    /**
     * Create a blank image of a given size.
     * 
     * @param width
     * @param height
     * @return
     */
    public static Image createBlank(int width, int height) {
	return Image.createImage(width, height);
    }

    /**
     * Get an image from byte data array.
     * 
     * @param data byte data
     * @return 
     */
    public static Image loadImage(byte[] data) {
	// Null data gives null instead of an exception.
	if (data == null) {
	    return null;
	}
	return Image.createImage(data, 0, data.length);
    }
}
