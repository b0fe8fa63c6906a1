/*
 * STAND-IN for the game's server (http://d.game.example/s.cgi), which cannot be had. Not part of the game: it serves
 * the Online menu when trying or testing the game. Plain Java, no dependencies.
 * Start:  java stubs/GameServer.java [port] [delay]      (127.0.0.1, port 8642; delay = ms before each 256 bytes sent)
 * The game finds it through the application property AF-Server (stubs/local.jad).
 * Tests:  GameServer server = GameServer.start(port); server.registerPaidCode(code, packId); server.stop();
 *
 * Commands of s.cgi (answers in the game's record formats, see unnamed.Serializer, BrowseItem, NewsScreen):
 *   hs  score=TABLE           merges the sent ranking into its table; answers the table ("label,count,level,order;...")
 *   n   lastID=N cid=ID       user id, six counts, the news items (BrowseItem) with an id above N
 *   i   tid=K oid=ID bid=B    one data block of an object: its picture (a PNG)
 *   gcp code=C id=P cid=ID    user id, six counts, the records of booster pack P when code C is paid for it (else none)
 * A user without an id (cid empty, "null" or "alien") gets a new one.
 */
package stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.imageio.ImageIO;

public final class GameServer
{
  /** News items: id (the record tag, 1..n), kind (0 news, 1 and 2 booster pack of that id), headline, text, colour */
  private static final Object[][] NEWS = {
    { 1, 0, "Welcome", "News from the front: new maps, units and weapons come as booster packs. Enter a pack's code to get it.", 0x42B442 },
    { 2, 1, "Heavy guns", "Booster pack: the Thunder cannon, a heavy gun with a long range. Press fire and enter your code.", 0xB44242 },
    { 3, 0, "Online ranking", "Send your campaign scores and compare them with the best players: Online, then Info > Ranking list.", 0x4242B4 },
    { 4, 2, "New ground", "Booster pack: the map Twin Rivers. Press fire and enter your code.", 0xB4B442 },
  };

  private final HttpServer http;
  private final int delay;

  /** Ranking table, best first: {label (name), count (campaign), level (mission), order (score)}; other players' scores at start */
  private final List<String[]> ranking = new ArrayList<>();

  /** Paid codes: code -> pack id */
  private final Map<String, Integer> paidCodes = new HashMap<>();

  private int users;

  /** The queries received, in order: what the game sent (tests read them). */
  public final List<String> queries = new ArrayList<>();

  public static void main(String[] args) throws IOException
  {
    start(args.length > 0 ? Integer.parseInt(args[0]) : 8642, args.length > 1 ? Integer.parseInt(args[1]) : 0);
    System.out.println("stand-in game server on http://127.0.0.1:" + (args.length > 0 ? args[0] : "8642"));
  }

  public static GameServer start(int port) throws IOException
  {
    return start(port, 0);
  }

  public static GameServer start(int port, int delay) throws IOException
  {
    return new GameServer(port, delay);
  }

  private GameServer(int port, int delay) throws IOException
  {
    this.delay = delay;
    merge("RAVEN,1,3,1250;MOLE,1,2,840;OTTO,1,1,310");
    http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
    http.createContext("/s.cgi", this::answer);
    http.start();
  }

  public void stop()
  {
    http.stop(0);
  }

  /** A purchase: from now on the code gives the records of the pack (only tests call this). */
  public synchronized void registerPaidCode(String code, int packId)
  {
    paidCodes.put(code, packId);
  }

  private synchronized void answer(HttpExchange exchange) throws IOException
  {
    queries.add(exchange.getRequestURI().getRawQuery());
    Map<String, String> query = new HashMap<>();
    for(String pair : exchange.getRequestURI().getRawQuery().split("&"))
    {
      int eq = pair.indexOf('=');
      if(eq > 0) query.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
    }

    ByteArrayOutputStream bytes = new ByteArrayOutputStream();
    Out out = new Out(bytes);
    switch(String.valueOf(query.get("cmd")))
    {
      case "hs":
        merge(query.get("score"));
        StringBuilder text = new StringBuilder();
        for(String[] entry : ranking) text.append(text.length() > 0 ? ";" : "").append(String.join(",", entry));
        bytes.write(text.toString().getBytes("UTF-8"));
        break;

      case "n":
        out.string(userId(query.get("cid")));
        int lastID = Integer.parseInt(query.get("lastID"));
        List<Object[]> items = new ArrayList<>();
        for(Object[] item : NEWS) if((Integer) item[0] > lastID) items.add(item);
        for(int count = 0; count < 6; count++) out.writeInt(count == 5 ? items.size() : 0);
        for(Object[] item : items) newsItem(out, item);
        break;

      case "i":
        Object[] item = find(Integer.parseInt(query.get("tid")), Integer.parseInt(query.get("oid")));
        if(item == null)
        {
          exchange.sendResponseHeaders(404, -1);
          exchange.close();
          return;
        }
        picture(bytes, Integer.parseInt(query.get("tid")), (Integer) item[item.length - 1], query.get("bid"));
        break;

      case "gcp":
        out.string(userId(query.get("cid")));
        Integer pack = paidCodes.get(query.get("code"));
        pack(out, (pack != null) && pack.toString().equals(query.get("id")) ? pack : 0);
        break;

      default:
        exchange.sendResponseHeaders(404, -1);
        exchange.close();
        return;
    }

    byte[] data = bytes.toByteArray();
    exchange.sendResponseHeaders(200, data.length);
    OutputStream body = exchange.getResponseBody();
    for(int start = 0; start < data.length; start += 256)
    {
      pause();
      body.write(data, start, Math.min(256, data.length - start));
      body.flush();
    }
    exchange.close();
  }

  /** Keeps the best entry of each (label, count, level), the best ten first. */
  private void merge(String table)
  {
    if(table != null)
      for(String text : table.split(";"))
      {
        String[] entry = text.split(",");
        if(entry.length != 4) continue;
        String[] old = null;
        for(String[] known : ranking)
          if(known[0].equals(entry[0]) && known[1].equals(entry[1]) && known[2].equals(entry[2])) old = known;
        if(old == null) ranking.add(entry);
        else if(Integer.parseInt(entry[3]) > Integer.parseInt(old[3])) old[3] = entry[3];
      }
    ranking.sort((a, b) -> Integer.parseInt(b[3]) - Integer.parseInt(a[3]));
    while(ranking.size() > 10) ranking.remove(10);
  }

  private String userId(String cid)
  {
    if((cid == null) || cid.isEmpty() || cid.equals("null") || cid.equals("alien")) return "U" + (1000 + ++users);
    return cid;
  }

  private void pause()
  {
    try
    {
      Thread.sleep(delay);
    }
    catch(InterruptedException e)
    {
    }
  }

  //------------------------------------------------------------------------------------------------------------------
  // records in the game's formats (field order of each class's readFrom)

  /** BrowseItem (SaveHeader): tag, ids, kind, headline, text, summary, payload */
  private static void newsItem(Out out, Object[] item) throws IOException
  {
    out.write((Integer) item[0]);
    out.ints();
    out.write((Integer) item[1]);
    out.string((String) item[2]);
    out.string((String) item[3]);
    out.string(null);
    out.bytes(null);
  }

  /** A block of an object: a flat-coloured PNG, the icon (block 0) or the picture, of the size the game shows (news larger) */
  private static void picture(OutputStream out, int kind, int colour, String block) throws IOException
  {
    int[] size = block.equals(BLOCKS[0]) ? (kind == 5 ? new int[] { 56, 56 } : new int[] { 20, 20 }) : (kind == 5 ? new int[] { 160, 76 } : new int[] { 64, 48 });
    BufferedImage image = new BufferedImage(size[0], size[1], BufferedImage.TYPE_INT_RGB);
    for(int x = 0; x < size[0]; x++)
      for(int y = 0; y < size[1]; y++) image.setRGB(x, y, colour);
    ImageIO.write(image, "png", out);
  }

  private static Object[] find(int kind, int id)
  {
    if(kind == 5)
      for(Object[] item : NEWS) if((Integer) item[0] == id) return item;
    for(Object[] object : PACK_OBJECTS) if(((Integer) object[1] == kind) && ((Integer) object[2] == id)) return object;
    return null;
  }

  /** User id is written; then six counts (records per kind 0..5) and the records of the pack (0: none) */
  private static void pack(Out out, int pack) throws IOException
  {
    int[] counts = new int[6];
    for(Object[] object : PACK_OBJECTS) if((Integer) object[0] == pack) counts[(Integer) object[1]]++;
    for(int count : counts) out.writeInt(count);
    for(int kind = 0; kind < 6; kind++)
      for(Object[] object : PACK_OBJECTS) if(((Integer) object[0] == pack) && ((Integer) object[1] == kind)) record(out, object);
  }

  /** Names of the data blocks (the game's /op.conf): block 0 icon, 1 picture */
  private static final String[] BLOCKS = { ".png", "L.png" };

  /**
   * Objects of the booster packs: pack id, kind (1 mission, 3 weapon, 4 map), object id (above the game's built-in ids), title, text,
   * (a weapon's name,) colour of its pictures. The records follow each class's readFrom (unnamed.SaveRecord, SaveState, SaveData).
   */
  private static final Object[][] PACK_OBJECTS = {
    { 2, 3, 7, "Thunder", "A heavy cannon with a long range.", "200 mm cannon", 0x808080 },
    { 4, 4, 7, "Twin Rivers", "Two rivers cut the land in three.", 0x42B442 },
    { 4, 1, 12, "Twin Rivers", "Hotseat on the map Twin Rivers: hold the bridges and destroy the enemy.", 0x42B442 },
  };

  /** Map Twin Rivers, 12 x 12, tile types by their place in " gswb r   fhd": g grass, s sand, w water, b bridge, r road, f forest, h hills, d depot */
  private static final String MAP = "ggfggrggggfg" + "gggggrgdgggg" + "gfgggrggghgg" + "ggggsrsggggf" + "wwwwwbwwwwbw" + "gggfgrgggggg"
    + "ghggdrggfggg" + "wbwwwbwwwwww" + "gggsgrsggfgg" + "gfgggrgggggg" + "ggggdrggggfg" + "gggggrgggggg";

  private static void record(Out out, Object[] object) throws IOException
  {
    int id = (Integer) object[2];
    String name = (String) object[3];
    String text = (String) object[4];
    switch((Integer) object[1])
    {
      case 3: // Weapon (SaveRecord)
        out.write(id);
        out.ints();
        out.string((String) object[5]);      // name
        out.string(name);                    // title in the lists
        out.string(text);
        out.write(1);                        // min range
        out.write(4);                        // max range
        out.write(0);                        // weapon type
        out.write(0);                        // reload counter
        out.writeInt(900);                   // price
        out.writeInt(1);                     // ammo
        out.writeBoolean(true);              // unfired
        out.write(45);                       // damage
        out.write(5);                        // hit ratio
        out.write(2);                        // slots taken
        out.writeBoolean(false);             // disabled
        out.write(new byte[3]);
        out.write(1);                        // reload time
        out.write(new byte[4]);
        out.writeBoolean(false);             // active
        out.writeBoolean(true);              // enabled
        break;

      case 4: // TileMap (SaveState): tag, title, description, width, height, tile types, then unused arrays
        byte[] tiles = new byte[MAP.length()];
        for(int tile = 0; tile < tiles.length; tile++) tiles[tile] = (byte) " gswb r   fhd".indexOf(MAP.charAt(tile));
        out.write(id);
        out.string(name);
        out.string(text);
        out.write(12);
        out.write(12);
        out.bytes(tiles);
        out.bytes(null);
        for(int array = 0; array < 5; array++) out.ints();
        for(int array = 0; array < 3; array++) out.bytes(null);
        for(int array = 0; array < 6; array++) out.ints();
        break;

      case 1: // mission (BrowseableItems, SaveData): a hotseat battle on the pack's map
        int[] top = new int[24], bottom = new int[24];
        for(int tile = 0; tile < 24; tile++)
        {
          top[tile] = tile;
          bottom[tile] = 120 + tile;
        }
        out.write(id);
        out.ints();                          // unit ids
        out.write(0);                        // mission number
        out.write(7);                        // map
        out.string(name);
        out.string(text);
        out.string(null);
        out.string(null);
        out.write(0);                        // type: hotseat
        out.writeInt(3000);                  // credits of player 1, 2
        out.writeInt(3000);
        out.ints();                          // units given to player 1, 2
        out.ints();
        out.writeBoolean(true);
        out.write(4);                        // unit slots of player 1, 2
        out.write(4);
        out.ints(1, 2, 3);                   // unit types offered to player 1, 2
        out.ints(1, 2, 3);
        out.ints(1, 2, 3);                   // weapon types offered to player 1, 2
        out.ints(1, 2, 3);
        out.ints(bottom);                    // start tiles of player 1 (bottom rows), 2 (top rows)
        out.ints(top);
        out.ints(2, 2);                      // both players human
        out.ints();                          // missions unlocked when won
        out.bytes(null);                     // flagsA, flagsB (empty boolean arrays)
        out.bytes(null);
        out.writeInt(0);                     // texts
        for(int array = 0; array < 4; array++) out.ints();
        out.writeInt(0);
        out.writeInt(0);
        break;
    }
  }

  /** Serializer's formats: ints big-endian, strings and arrays with their length first */
  private static final class Out extends DataOutputStream
  {
    Out(OutputStream out)
    {
      super(out);
    }

    void string(String text) throws IOException
    {
      bytes(text == null ? null : text.getBytes("UTF-8"));
    }

    void bytes(byte[] data) throws IOException
    {
      writeInt(data == null ? 0 : data.length);
      if(data != null) write(data);
    }

    void ints(int... values) throws IOException
    {
      writeInt(values.length);
      for(int value : values) writeInt(value);
    }
  }
}
