/*
 * Serves resource bytes and decoded Images from packed block files and from plain classpath
 * resources, keeping results in one Hashtable keyed by path. open must run first: it sizes the
 * block arrays and sets the string whose characters name the block files. loadBlock reads a
 * block's name-to-offset table and its packed data. readBytes tries the cache, then every loaded
 * block from the highest index down, then the classpath resource itself. loadImage decodes those
 * bytes and may cache the Image. unloadBlock drops a block and can evict the cache entries named
 * by its table.
 */
package unnamed;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Enumeration;
import java.util.Hashtable;

import javax.microedition.lcdui.Image;

public final class ResourceCache {
  public static boolean initialized = false;
  
  public static Hashtable[] blockIndexes;
  public static byte[][] blockData;
  
  /**
   * Shared buffer for classpath reads; it is reset after each file so the next read starts empty.
   */
  private static final ByteArrayOutputStream readBuffer = new ByteArrayOutputStream();
  

  /**
   * Holds byte arrays stored by readBytes and Images stored by loadImage, both under the resource
   * path.
   */
  private static final Hashtable cache = new Hashtable();
  private static String fileKeys;

  
  public static final boolean isLoaded(int resourceIndex) {
    return (blockData[resourceIndex] != null);
  }
  
  public static final void open(String filePath, int blockCount) {
    blockIndexes = new Hashtable[blockCount];
    blockData = new byte[blockCount][];

    fileKeys = filePath;
  }

  public static boolean loadBlock(int resourceIndex) {
    try {
      // A block that is already loaded is not read again.
      if (blockData[resourceIndex] != null) {
        return true;
      }

      String fileUrl = blockPath(resourceIndex);
      InputStream fileStream = openResource(fileUrl);
      if (fileStream == null) {
        return false;
      }

      // block layout: entry count, (name, offset) pairs, then the packed entry data
      int entryCount = Serializer.readInt(fileStream);

      // Each offset points into the packed data read below; readEntry skips to it.
      Hashtable idTable = new Hashtable();

      for (int remaining = entryCount; remaining > 0; remaining--) {
        String key = Serializer.readString(fileStream);
        int value = Serializer.readInt(fileStream);

        idTable.put(key, new Integer(value));
      }

      blockIndexes[resourceIndex] = idTable;
      blockData[resourceIndex] = Serializer.readBytes(fileStream);

      closeStream(fileStream);
      return true;
    } catch (Exception localException) {
    }
    return false;
  }

  private static String blockPath(int resourceIndex) {
    // Block index i names the file after character i of the key string. For example, key string
    // "abc" and index 1 give "/b".
    return "/" + fileKeys.charAt(resourceIndex);
  }

  private static InputStream openResource(String filePath) {
    try {
      return ResourceCache.class.getResourceAsStream(filePath);
    } catch (Exception localException) {
    }
    return null;
  }

  public static boolean closeStream(InputStream fileStream) {
    try {
      if (fileStream != null)
        fileStream.close();
      return true;
    } catch (IOException localIOException) {
    }
    return false;
  }

  public static ByteArrayInputStream openStream(String filePath, boolean checkCache, boolean tryLoad) {
    return new ByteArrayInputStream(readBytes(filePath, checkCache, tryLoad));
  }

  public static byte[] readBytes(String filePath, boolean checkCache, boolean tryLoad) {
    if ((checkCache) && (cache.containsKey(filePath)))
      return (byte[])cache.get(filePath);
    byte[] fileData = null;

    // Searching from the highest index down means a later block wins when two blocks hold the same
    // name.
    for (int loadedIndex = blockData.length - 1; loadedIndex > -1; loadedIndex--)
      if ((blockData[loadedIndex] != null) && 
        ((fileData = readEntry(loadedIndex, filePath)) != null)) {
        return fileData;
      }

    InputStream fileStream = openResource(filePath);
    if (fileStream == null) {
      return null;
    }
    try {
      int byte1;
      while ((byte1 = fileStream.read()) != -1) {
        readBuffer.write(byte1);
      }
      closeStream(fileStream);
      fileData = readBuffer.toByteArray();
      readBuffer.reset();

      // Bytes are stored only when tryLoad is set; checkCache only reads the cache.
      if ((tryLoad) && (fileData != null))
        cachePut(filePath, fileData);
    }
    catch (IOException localIOException)
    {
    }
    return fileData;
  }

  private static void cachePut(String key, Object fileData) {
    cache.put(key, fileData);
  }

  public static void evict(String key) {
    // A null key clears the whole cache, images included.
    if (key == null) {
      cache.clear();
      return;
    }
    cache.remove(key);
  }

  public static final void unloadBlock(int resourceIndex, boolean evictCaches) {
    // The block's entry names are the cache keys that preloadBlock's images were stored under, so
    // this drops those images.
    if ((evictCaches) && (blockIndexes[resourceIndex] != null)) {
      Enumeration idEntries = blockKeys(resourceIndex);
      while (idEntries.hasMoreElements()) {
        evict((String)idEntries.nextElement());
      }
    }
    blockIndexes[resourceIndex] = null;
    blockData[resourceIndex] = null;
    System.gc();
  }

  private static Enumeration blockKeys(int resourceIndex) {
    return blockIndexes[resourceIndex].keys();
  }

  public static final Image getImage(String filePath) {
    return loadImage(filePath, true, true);
  }

  public static final Image loadImage(String filePath, boolean checkCache, boolean tryLoad) {
    try {
      if ((checkCache) && (cache.containsKey(filePath)))
        return (Image)cache.get(filePath);
      // Memory is collected before decoding to make room for the new Image.
      System.gc();
      // Both flags are false, so the raw bytes are neither taken from nor added to the cache; only
      // the decoded Image may be cached.
      Image cachedImage = ImageUtil.loadImage(readBytes(filePath, false, false));

      if ((tryLoad) && (cachedImage != null)) {
        cachePut(filePath, cachedImage);
      }
      return cachedImage;
    }
    catch (Exception errException) {
      new StringBuffer().append("loading image from ").append(filePath).toString();

      // On failure the error goes to the engine handler and null is returned.
      GameEngine.handleError(-1, errException);
    }return null;
  }

  private static byte[] readEntry(int resourceIndex, String entryKey) {
    try {
      if (!blockIndexes[resourceIndex].containsKey(entryKey)) {
        return null;
      }

      ByteArrayInputStream fileStream = new ByteArrayInputStream(blockData[resourceIndex]);

      fileStream.skip(((Integer)blockIndexes[resourceIndex].get(entryKey)).intValue());

      return Serializer.readBytes(fileStream);
    }
    catch (Exception errException) {
    }
    return null;
  }

  /**
   * Decodes every entry of the block into the cache as an Image, then frees the block's raw data
   * while keeping those cached images.
   */
  public static void preloadBlock(int resourceIndex) {
    loadBlock(resourceIndex);
    Enumeration entryKeys = blockKeys(resourceIndex);
    while (entryKeys.hasMoreElements())
      loadImage((String)entryKeys.nextElement(), true, true);
    unloadBlock(resourceIndex, false);
  }

  public static Image[] loadImageFrames(int frameCount, String framePrefix, String frameSuffix) {
    Image[] imageFrames = new Image[frameCount];
    // Frames load from the last index down. For example, 3 frames with "/f" and ".png" ask for
    // "/f2.png", "/f1.png" and "/f0.png". One missing frame makes the whole result null, and
    // frames are not cached because tryLoad is false.
    while (--frameCount > -1) {
      imageFrames[frameCount] = loadImage(new StringBuffer().append(framePrefix).append(frameCount).append(frameSuffix).toString(), true, false);
      if (imageFrames[frameCount] == null) {
        return null;
      }

    }

    return imageFrames;
  }
  
  public static byte[] loadWithDecoder(String resourcePath, ActionListener listener, boolean reportDone)
  {
    return new ResourceFetcher(listener, resourcePath).fetch(reportDone);
  }

  public static String getString(String filePath, boolean tryCache, boolean tryLoad) {
    // Bytes are decoded with the platform's default character encoding.
    return new String(readBytes(filePath, tryCache, tryLoad));
  }
}
