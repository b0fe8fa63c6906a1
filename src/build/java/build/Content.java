package build;

import java.io.ByteArrayOutputStream;
import java.io.IOException;

import unnamed.BrowseableItems;
import unnamed.Savable;
import unnamed.Serializer;
import unnamed.TileMap;
import unnamed.Campaign;
import unnamed.Vehicle;
import unnamed.Weapon;

/**
 * The built-in content: /generated/KIND/ID.dat records (written by the records' own writeTo) with their images, listed in
 * /op.conf and /defaults.dat. Kinds (DataLoader): 0 campaigns, 1 missions, 2 units, 3 weapons, 4 maps, 5 news.
 */
final class Content {
    /** Image blocks of an item: /generated/KIND/ID + suffix (DataLoader.loadBytes); block 0 icon, 1 large picture. */
    static final String[] IMAGE_SUFFIXES = { ".png", "L.png", "B.png", "C.png" };

    /** The ids of each kind that the browsers list (DataLoader.cache); missions: hotseat and single ones only. */
    static final int[][] LISTED = { { 0 }, { 0, 1, 2, 3, 4 }, { 1, 2, 3 }, { 1, 2, 3 }, { 0, 1 }, {} };

    /** Highest built-in id of each kind (units and weapons count from 1: type 0 is NOUNIT / NOWEAPON). */
    static final int[] LAST = { 0, 7, 3, 3, 1, 0 };

    /**
     * Each step writes only its own files, and missions() fills MISSIONS before writing it, so
     * none of these calls reads another step's output.
     */
    static void write() throws IOException {
        maps();
        weapons();
        units();
        missions();
        campaign();
        opConf();
        defaults();
    }

    /**
     * The file name is the record's own tag, so kind only picks the folder; a second record with
     * the same tag and kind replaces the first file.
     */
    static void record(int kind, Savable record) throws IOException {
        ByteArrayOutputStream os = ResourceGenerator.buffer();
        record.writeTo(os);
        ResourceGenerator.write("generated/" + kind + "/" + record.getTag() + ".dat", os.toByteArray());
    }

    /**
     * Only blocks 0 and 1 are written: a 20-pixel token as the icon and a flat 64x48 picture, both
     * in the item's colour.
     */
    static void images(int kind, int id, int color) throws IOException {
        ResourceGenerator.write("generated/" + kind + "/" + id + IMAGE_SUFFIXES[0], ResourceGenerator.token(20, color));
        ResourceGenerator.write("generated/" + kind + "/" + id + IMAGE_SUFFIXES[1], ResourceGenerator.png(64, 48, color));
    }

    // ------------------------------------------------------------------------------------------------ maps (kind 4)

    /**
     * Tile letters (ResourceGenerator.TILE_NAMES): g grass, s sand, w water, b bridge, m mountain, r road, k rocks, t town,
     * p track, f forest, h hills, d depot, x swamp, B bridge road. Player 1 starts in the bottom rows, player 2 in the top rows.
     */
    static final String TILE_LETTERS = ".gswbmrktpfhdxB";

    /**
     * Each map is title, description, then its rows from top to bottom. Every row must be as long
     * as the first and use only TILE_LETTERS; Plains is 10 by 12 tiles, River 12 by 12.
     */
    static final String[][] MAPS = {
        { "Plains", "Open fields with a road and four depots.",
            "gggtrggffg",
            "gfggrgggfg",
            "gffgrghggg",
            "ggggrghhgg",
            "gssgrgggfg",
            "gsdgrggdfg",
            "gfdgrggdsg",
            "gfggrggssg",
            "gghhrggggg",
            "ggghrggffg",
            "gfggrgggfg",
            "gffgrtgggg" },
        { "River", "A river splits the land. Three bridges cross it.",
            "ggffggtggffg",
            "gggfggrgggfg",
            "ghggggrggdgg",
            "ghhgggrggggg",
            "ggggxxrgggmm",
            "wwbwwwBwwwbw",
            "wwbwwwBwwwbw",
            "gggggxrxgggm",
            "gdggggrggggg",
            "ggghggrgghhg",
            "gfggggrgggfg",
            "ffgggtrgggff" },
    };

    static void maps() throws IOException {
        // The array index is the map's record id and type, and missions and triggers address maps
        // by it, so new maps are only appended.
        for (int id = 0; id < MAPS.length; id++) {
            String[] map = MAPS[id];
            TileMap record = new TileMap();
            record.type = (byte) id;
            record.title = map[0];
            record.description = map[1];
            // Width and height are stored as bytes, so a map has at most 127 columns and 127 rows.
            record.width = (byte) map[2].length();
            record.height = (byte) (map.length - 2);
            record.tileData = new byte[record.width * record.height];
            for (int row = 0; row < record.height; row++) {
                for (int col = 0; col < record.width; col++) {
                    // A letter's position in TILE_LETTERS is its tile type, the index into
                    // ResourceGenerator.TILE_NAMES ('g' is 1, grass); a letter not in the string
                    // is stored as -1.
                    record.tileData[row * record.width + col] = (byte) TILE_LETTERS.indexOf(map[row + 2].charAt(col));
                }
            }
            record(4, record);
        }
    }

    /** Tile indices of rows first..last of a map (a placement area). */
    static int[] rows(int map, int first, int last) {
        // Whole consecutive rows, so the indices are contiguous: rows 10..11 of Plains (width 10)
        // give 100..119. last must not be below first.
        int width = MAPS[map][2].length();
        int[] tiles = new int[(last - first + 1) * width];
        for (int i = 0; i < tiles.length; i++) {
            tiles[i] = first * width + i;
        }
        return tiles;
    }

    /** Tile index of (col, row) on a map. */
    static int field(int map, int col, int row) {
        // Row-major, with no bounds check: field(1, 6, 4) on River is 4 * 12 + 6 = 54.
        return row * MAPS[map][2].length() + col;
    }

    // ------------------------------------------------------------------------------------------------ weapons (kind 3)

    static void weapons() throws IOException {
        // id, list title, name, text, price, damage, hit ratio, min range, max range, reload, slots, type (1 artillery), colour;
        // each range has a distance strictly inside it: the computer's tactics (Vehicle.sumEquipmentInRange) aim for that one
        weapon(1, "Machine gun", "Heavy MG", "A fast gun against light units.", 100, 12, 3, 1, 3, 1, 1, 0, 0xb0b0b0);
        // The aimed distance is 2 for the cannon (1..3) and 3 for the howitzer gun (2..4).
        weapon(2, "Cannon", "120 mm gun", "The main gun of a tank.", 250, 25, 5, 1, 3, 1, 2, 0, 0x808040);
        weapon(3, "Howitzer gun", "155 mm howitzer", "Artillery: fires over long range.", 350, 30, 8, 2, 4, 2, 2, 1, 0x805040);
    }

    /**
     * The slot count goes into level; every weapon starts with one ammo, unfired and enabled.
     */
    static void weapon(int id, String title, String name, String text, int price, int damage, int hitRatio, int minRange, int maxRange,
            int reload, int slots, int kind, int color) throws IOException {
        Weapon w = new Weapon();
        w.type = (byte) id;
        w.label = title;
        w.name = name;
        w.description = text;
        w.cost = price;
        w.damage = (byte) damage;
        w.hitRatio = (byte) hitRatio;
        w.minRange = (byte) minRange;
        w.maxRange = (byte) maxRange;
        w.reloadTime = (byte) reload;
        w.level = (byte) slots;
        w.weaponType = (byte) kind;
        w.ammo = 1;
        w.unfired = true;
        w.enabled = true;
        record(3, w);
        images(3, id, color);
    }

    // ------------------------------------------------------------------------------------------------ units (kind 2)

    static void units() throws IOException {
        // id, list title, name, text, price, armor, defense, moves, view, movement type, weapon slots, weapons, colour
        unit(1, "Scout", "Hover scout", "A fast hover unit. It crosses water.", 300, 60, 1, 6, 5, 4, 2, new byte[] { 1 }, 0x60c0ff);
        // The payload fits the slots: cannon 2 plus machine gun 1 fill the tank's 3.
        unit(2, "Tank", "Battle tank", "A heavy tank with strong armor.", 500, 100, 3, 4, 3, 1, 3, new byte[] { 2, 1 }, 0x404040);
        unit(3, "Howitzer", "Mobile artillery", "Slow artillery that hits from afar.", 600, 70, 1, 3, 4, 1, 2, new byte[] { 3 }, 0xe0e0e0);
    }

    /**
     * The list title goes into description and the text into label, the other way round from
     * weapon(); hp starts at maxHp and movesLeft at movesPerTurn.
     */
    static void unit(int id, String title, String name, String text, int price, int armor, int defense, int moves, int view, int movement,
            int slots, byte[] weapons, int color) throws IOException {
        Vehicle u = new Vehicle();
        u.type = (byte) id;
        u.description = title;
        u.name = name;
        u.label = text;
        u.price = price;
        u.maxHp = armor;
        u.hp = armor;
        u.defense = defense;
        u.movesPerTurn = moves;
        u.movesLeft = moves;
        u.viewRange = (byte) view;
        u.movementType = (byte) movement;
        u.slotCount = (byte) slots;
        u.payload = weapons;
        u.power = 1;
        u.position = -1;
        u.owner = -1;
        u.enabled = true;
        u.weapons = null;
        u.costs = new int[] { 32, 24, 20, 20, 44, 28 };   // hit points in the large image (DuelScene)
        u.cost = 32;                                       // centre of the large image (encyclopedia)
        u.health = 24;
        record(2, u);
        images(2, id, color);
    }

    // ------------------------------------------------------------------------------------------------ missions (kind 1)

    static void missions() throws IOException {
        // Every built-in unit and weapon id, 1..3.
        int[] all = { 1, 2, 3 };
        // hotseat (type 0): both players human, buy their armies
        BrowseableItems m = mission(0, 0, 0, 0, "Duel", "Two players on one phone. Buy your army and destroy the enemy.");
        hotseat(m, 3000, all);
        m = mission(1, 0, 1, 0, "River crossing", "Two players on one phone. Cross the river and destroy the enemy.");
        hotseat(m, 3000, all);
        // single missions (type 1) against the computer; number 1 is unlocked at the start (defaults.dat)
        m = mission(2, 1, 0, 1, "First contact", "Enemy scouts near the road. Destroy them.");
        // The enemy list and its tiles are paired by order, and the n-th entry becomes computer
        // unit n, the number Triggers uses: here unit 1 is the scout on (3,1), unit 2 the tank on
        // (6,1). Both lists must have the same length.
        versus(m, new int[] { 2 }, 1500, new int[] { 1, 2 }, new int[] { 1, 2 }, new int[] { 1, 2 },
            new int[] { field(0, 3, 1), field(0, 6, 1) }, new int[] { 2 });
        m = mission(3, 1, 1, 2, "Hold the depot", "The enemy comes over the bridges. Stop them.");
        versus(m, new int[] { 2, 2 }, 1000, all, all, new int[] { 1, 2, 3 },
            new int[] { field(1, 2, 1), field(1, 6, 2), field(1, 10, 1) }, new int[] { 3 });
        m = mission(4, 1, 1, 3, "Breakthrough", "Break through the enemy line on the other bank.");
        versus(m, new int[] { 2, 3 }, 1500, all, all, new int[] { 2, 2, 3, 1 },
            new int[] { field(1, 2, 2), field(1, 6, 1), field(1, 10, 2), field(1, 8, 0) }, new int[0]);
        // campaign missions (type 2), numbered by their place in the campaign; each unlocks >= 1 (already unlocked) number
        m = mission(5, 2, 0, 1, "Border patrol", "Our patrol meets the enemy at the border.");
        versus(m, new int[] { 2 }, 1000, all, all, new int[] { 1, 1 },
            new int[] { field(0, 2, 1), field(0, 7, 1) }, new int[] { 1 });
        m = mission(6, 2, 1, 2, "The bridges", "Take the bridges over the river.");
        versus(m, new int[] { 2, 1 }, 1000, all, all, new int[] { 2, 1, 3 },
            new int[] { field(1, 2, 2), field(1, 6, 1), field(1, 9, 2) }, new int[] { 1 });
        m = mission(7, 2, 1, 3, "Northern front", "The last battle of the campaign.");
        versus(m, new int[] { 2, 2, 3 }, 1500, all, all, new int[] { 2, 2, 3, 3 },
            new int[] { field(1, 1, 1), field(1, 5, 0), field(1, 7, 0), field(1, 10, 1) }, new int[] { 1 });
        // Every id up to LAST[1] must have been made by mission() above, or MISSIONS[id] is still
        // null here.
        for (int id = 0; id <= LAST[1]; id++) {
            record(1, MISSIONS[id]);
        }
    }

    /**
     * Sized from LAST[1], so a mission id above it fails in mission() with an index error.
     */
    static final BrowseableItems[] MISSIONS = new BrowseableItems[LAST[1] + 1];

    /**
     * The id picks the triggers and texts, so Triggers is keyed by record id, not by the number
     * stored in version.
     */
    static BrowseableItems mission(int id, int type, int map, int number, String name, String briefing) {
        BrowseableItems m = new BrowseableItems();
        m.id = (byte) id;
        m.type = (byte) type;
        m.mapId = (byte) map;
        m.version = (byte) number;
        m.name = name;
        m.description = briefing;
        m.unitSlots1 = 4;
        m.unitSlots2 = 4;
        // A map's rows start at entry 2, so length - 4 and length - 3 are its last two rows:
        // Plains (14 entries) gives rows 10 and 11, tiles 100..119, where player 1 places.
        m.listG = rows(map, MAPS[map].length - 4, MAPS[map].length - 3);
        m.names = Triggers.texts(id);
        m.listK = Triggers.triggers(id);
        MISSIONS[id] = m;
        return m;
    }

    static void hotseat(BrowseableItems m, int credits, int[] offered) {
        // Both players get the same credits and share one array of offered ids for units and
        // weapons; player 2 places in the top two rows.
        m.credits1 = m.credits2 = credits;
        m.listA = m.listB = new int[0];
        m.listC = m.listD = offered;
        m.listE = m.listF = offered;
        m.listH = rows(m.mapId, 0, 1);
        m.listI = new int[] { 2, 2 };
        m.listJ = new int[0];
    }

    /** Player 1 (human) against the computer, whose units stand on the given tiles. */
    static void versus(BrowseableItems m, int[] given, int credits, int[] units, int[] weapons, int[] enemy, int[] enemyTiles,
            int[] unlocks) {
        m.credits1 = credits;
        m.listA = given;
        m.listC = units;
        m.listE = weapons;
        m.listB = enemy;
        // Player 2 is offered nothing to buy; its army is the enemy list, placed on enemyTiles
        // instead of on whole rows.
        m.listD = m.listF = new int[0];
        m.listH = enemyTiles;
        m.listI = new int[] { 2, 0 };
        m.listJ = unlocks;
    }

    // ------------------------------------------------------------------------------------------------ campaign (kind 0)

    static void campaign() throws IOException {
        Campaign c = new Campaign();
        c.kind = 0;
        c.title = "Northern front";
        c.author = "Three battles to win the north.";
        c.id = 0;
        // Mission record ids in campaign order; 5, 6 and 7 carry the numbers 1, 2 and 3.
        c.payload = new byte[] { 5, 6, 7 };
        record(0, c);
        // The campaign gets only block 0, its icon.
        ResourceGenerator.write("generated/0/0" + IMAGE_SUFFIXES[0], ResourceGenerator.png(64, 48, 0x42b442));
    }

    // ------------------------------------------------------------------------------------------------ lists

    /** /op.conf (DataLoader.init). */
    static void opConf() throws IOException {
        byte[] sizes = new byte[LAST.length];
        int[][] tables = new int[LAST.length][];
        int[] offsets = new int[LAST.length];
        for (int kind = 0; kind < LAST.length; kind++) {
            // Each kind's highest built-in id, narrowed to a byte.
            sizes[kind] = (byte) LAST[kind];
            offsets[kind] = 8;
            tables[kind] = new int[] { 1, 2, 3, 4 };
        }
        // The write order is the order DataLoader.init reads in; the nulls hold their places.
        ByteArrayOutputStream os = ResourceGenerator.buffer();
        Serializer.writeStringArray(os, IMAGE_SUFFIXES);
        Serializer.writeStringArray(os, null);
        Serializer.writeIntArray(os, offsets);
        Serializer.writeBytes(os, sizes);
        Serializer.writeIntMatrix(os, tables);
        Serializer.writeStringArray(os, null);
        ResourceGenerator.write("op.conf", os.toByteArray());
    }

    /** /defaults.dat (GameMidlet.loadAll for a new player). */
    static void defaults() throws IOException {
        ByteArrayOutputStream os = ResourceGenerator.buffer();
        // One row per campaign, with one score per mission of its payload (three).
        Serializer.writeIntMatrix(os, new int[][] { { 0, 0, 0 } });       // best scores [campaign][mission]
        Serializer.writeIntArray(os, new int[] { 1 });                    // campaign progress
        // help, music, sound effects, animation, story, vibration, light, autosave
        Serializer.writeBooleans(os, new boolean[] { true, false, false, true, true, false, true, true });
        Serializer.writeStringArray(os, new String[] { null, "", "", "", "Slot 1", "Slot 2", "Slot 3", "Slot 4" });
        // Number 1 is mission 2, "First contact"; later numbers come from the missions' unlock
        // lists.
        Serializer.writeBytes(os, new byte[] { 1 });                      // unlocked single missions (numbers)
        Serializer.writeIntMatrix(os, LISTED);
        ResourceGenerator.write("defaults.dat", os.toByteArray());
    }
}
