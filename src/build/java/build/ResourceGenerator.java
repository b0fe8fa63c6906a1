/*
 * Produces every resource file the game reads, at build time. main takes the output folder and the
 * skin table path, stores the folder in the shared static out, then runs each generator in turn,
 * ending with Content.write for the game data records. Every generator serializes into a fresh
 * in-memory buffer through Serializer and passes the bytes to write, which resolves the path
 * against out. Images are drawn with Java2D and encoded as PNG by encode. The font is rasterized
 * from the Dialog font into column bitmasks. out must be set before any write, so main is the
 * entry point for all generators.
 */
package build;

import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import javax.imageio.ImageIO;

import unnamed.Labels;
import unnamed.Serializer;

/**
 * Writes every resource the game reads into the classes folder (the first argument), in the formats its readers use.
 */
public final class ResourceGenerator {
    /**
     * Output root shared by every write call; main sets it first, and no generator works before
     * that.
     */
    static File out;

    /**
     * args[0] is the output folder and args[1] the skin table; a missing argument throws
     * ArrayIndexOutOfBoundsException before anything is written.
     */
    public static void main(String[] args) throws Exception {
        out = new File(args[0]);
        skins(new File(args[1]));
        font();
        texts();
        keymap();
        music();
        tiles();
        images();
        Content.write();
    }

    /**
     * The path is relative to out and uses '/' separators. mkdirs creates folders such as
     * generated/4 or Tiles/3 on first use, and an existing file is overwritten.
     */
    static void write(String path, byte[] data) throws IOException {
        File file = new File(out, path);
        file.getParentFile().mkdirs();
        try (OutputStream os = new FileOutputStream(file)) {
            os.write(data);
        }
    }

    /**
     * Each call returns a new empty buffer, so no two writers ever share one.
     */
    static ByteArrayOutputStream buffer() {
        return new ByteArrayOutputStream();
    }

    /**
     * /skins.dat from the table src/build/skins.txt (lines "skin type v0 v1 ...", '#' comments): for each style type 0..10 an int
     * matrix with one row per skin 0..69 (int[0] where the skin has no row of that type).
     */
    static void skins(File table) throws IOException {
        // Indexed [type][skin]. Every cell starts as an empty int[0], so a pair with no line in
        // the table serializes as an empty row rather than null. A type above 10 or a skin above
        // 69 throws, and a repeated pair keeps its last line.
        int[][][] rows = new int[11][70][0];
        for (String line : Files.readAllLines(table.toPath())) {
            // Drops everything from the first '#' to the end of the line, so a line that is only a
            // comment becomes empty and is skipped.
            line = line.replaceAll("#.*", "").trim();
            if (line.isEmpty()) {
                continue;
            }
            String[] words = line.split("\\s+");
            // words[0] is the skin and words[1] the type; the rest are values. A line with exactly
            // two words gives an empty row, and a single word gives a negative size and throws.
            int[] row = new int[words.length - 2];
            for (int i = 0; i < row.length; i++) {
                // Long.decode accepts hex such as 0xFFFFFFFF, which does not fit an int. The
                // narrowing cast keeps the low 32 bits, so that value becomes -1.
                row[i] = (int) (long) Long.decode(words[i + 2]);
            }
            rows[Integer.parseInt(words[1])][Integer.parseInt(words[0])] = row;
        }
        ByteArrayOutputStream os = buffer();
        // The 11 matrices go out in type order with no index, so the file depends on position
        // alone.
        for (int[][] type : rows) {
            Serializer.writeIntMatrix(os, type);
        }
        write("skins.dat", os.toByteArray());
    }

    /** /font.dat: char codes, widths, then for each column one byte of 8 row bits (bit y = row y). */
    static void font() throws IOException {
        // '?' comes first, followed by codes 33..126 without '?' and lowercase letters: 68
        // characters in all. Space is not among them.
        StringBuilder chars = new StringBuilder("?");
        for (char c = 33; c < 127; c++) {
            if (c != '?' && !Character.isLowerCase(c)) {
                chars.append(c);
            }
        }
        // 16x12 canvas. Only rows 0..7 are sampled; rows 8..11 exist to detect ink below the
        // glyph.
        BufferedImage img = new BufferedImage(16, 12, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = img.createGraphics();
        // Antialiasing off keeps pixels pure black or white, so the >128 test on the blue channel
        // is unambiguous.
        g.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING, RenderingHints.VALUE_TEXT_ANTIALIAS_OFF);
        g.setFont(new Font(Font.DIALOG, Font.PLAIN, 9));
        int[] codes = new int[chars.length()];
        byte[] widths = new byte[chars.length()];
        ByteArrayOutputStream bits = buffer();
        for (int i = 0; i < codes.length; i++) {
            char c = chars.charAt(i);
            codes[i] = c;
            // a letter or digit that reaches below the 8 rows on baseline 7 (J) is drawn that much higher
            for (int baseline = 7; baseline == 7 || (Character.isLetterOrDigit(c) && inked(img, 8)); baseline--) {
                g.setColor(Color.BLACK);
                g.fillRect(0, 0, 16, 12);
                g.setColor(Color.WHITE);
                g.drawString(String.valueOf(c), 1, baseline);
            }
            int[] columns = new int[16];
            int first = -1, last = -1;
            for (int x = 0; x < 16; x++) {
                for (int y = 0; y < 8; y++) {
                    // The low byte is the blue channel; white text gives 255 and the black ground
                    // gives 0.
                    if ((img.getRGB(x, y) & 0xff) > 128) {
                        columns[x] |= 1 << y;
                    }
                }
                if (columns[x] != 0) {
                    if (first < 0) first = x;
                    last = x;
                }
            }
            // A glyph with no ink gets width 1 and one zero column byte, so the widths and bytes
            // stay in step.
            if (first < 0) first = last = 0;
            // Leading and trailing empty columns are trimmed; ink in x=1..5 gives width 5 and five
            // column bytes.
            widths[i] = (byte) (last - first + 1);
            for (int x = first; x <= last; x++) {
                // write(int) keeps only the low 8 bits, which here hold all 8 row bits.
                bits.write(columns[x]);
            }
        }
        // Codes, widths and the concatenated column bytes are parallel. Glyph i's bytes start at
        // the sum of widths 0..i-1.
        ByteArrayOutputStream os = buffer();
        Serializer.writeIntArray(os, codes);
        Serializer.writeBytes(os, widths);
        Serializer.writeBytes(os, bits.toByteArray());
        write("font.dat", os.toByteArray());
    }

    /** Whether the image has a lit pixel on the row or below it. */
    static boolean inked(BufferedImage img, int row) {
        // A row at or past the image height finds nothing and returns false.
        for (int y = row; y < img.getHeight(); y++) {
            for (int x = 0; x < img.getWidth(); x++) {
                if ((img.getRGB(x, y) & 0xff) > 128) {
                    return true;
                }
            }
        }
        return false;
    }

    /** /layouts.dat, /menus.dat and /dialogs.dat (the text of Labels.MISSION and Labels.DIALOGS), and the /text files. */
    static void texts() throws Exception {
        // 51 slots with only slots 12 and 50 filled; the other entries are passed to
        // writeStringArray as null.
        String[] labels = new String[51];
        labels[12] = "Armored Forces";
        labels[50] = "Armored Forces";
        ByteArrayOutputStream os = buffer();
        Serializer.writeStringArray(os, labels);
        write("layouts.dat", os.toByteArray());
        // The menu and dialog text is copied from static fields of Labels through reflection, so
        // the files follow whatever that class holds at build time.
        write("menus.dat", cube(labelsField("MISSION")));
        write("dialogs.dat", cube(labelsField("DIALOGS")));

        // getBytes() uses the platform default charset; the texts are plain ASCII, so the bytes do
        // not depend on it.
        write("text/about", ("Armored Forces\n\nA turn-based tank battle game.\n\nProgram: syrarex\n"
                + "Built with MicroEmulator.").getBytes());
        write("text/gamePlay", ("Two armies fight on a map of fields. In your turn, move your units and attack the enemy "
                + "with their weapons. Capture depots to gain power. Destroy every enemy unit to win.").getBytes());
        write("text/glossary", ("ARMOR: the power a unit has.\nDEFENSE: lowers the damage of hits.\nFUEL: fields a unit may "
                + "move per turn.\nVIEW: how far a unit sees.\nCREDITS: pay for units and weapons.").getBytes());
        write("text/afStory", ("The year is 2150. Two armies fight for the last depots of fuel on the plains of the north. "
                + "You lead the armored forces. Build your army, choose its weapons and win the war.").getBytes());
    }

    /**
     * Throws NoSuchFieldException if the field is renamed, and ClassCastException if its type is
     * not String[][][]. get(null) works only because the field is static; setAccessible lets a
     * private field be read.
     */
    private static String[][][] labelsField(String name) throws Exception {
        Field field = Labels.class.getDeclaredField(name);
        field.setAccessible(true);
        return (String[][][]) field.get(null);
    }

    /**
     * Layout: int matrix count, then for each matrix an int row count followed by each row as a
     * string array.
     */
    private static byte[] cube(String[][][] cube) throws IOException {
        ByteArrayOutputStream os = buffer();
        Serializer.writeInt(os, cube.length);
        for (String[][] matrix : cube) {
            Serializer.writeInt(os, matrix.length);
            for (String[] row : matrix) {
                Serializer.writeStringArray(os, row);
            }
        }
        return os.toByteArray();
    }

    /** /keymap.dat: rows {action, key codes...}; MicroEmulator's arrows, fire and soft keys. */
    static void keymap() throws IOException {
        // Each row holds an action number first and then one or more key codes; action 5 has two
        // codes.
        ByteArrayOutputStream os = buffer();
        Serializer.writeIntMatrix(os, new int[][] {
            { 0, -1 }, { 1, -4 }, { 2, -2 }, { 3, -3 }, { 5, -5, -6 }, { 8, -7 }
        });
        write("keymap.dat", os.toByteArray());
    }

    /** /songs.dat (bank -> track ids) and /Music/N.mid, one short note each. */
    static void music() throws IOException {
        // Bank b maps to the single track b, whose file plays note 60+b, so the notes run 60..71.
        int banks = 12;
        int[][] songs = new int[banks][];
        for (int b = 0; b < banks; b++) {
            songs[b] = new int[] { b };
            write("Music/" + b + ".mid", midi(60 + b));
        }
        ByteArrayOutputStream os = buffer();
        Serializer.writeIntMatrix(os, songs);
        write("songs.dat", os.toByteArray());
    }

    /**
     * Standard MIDI file: format 0, one track, 96 ticks per quarter note. Each event is preceded
     * by its delta time.
     */
    private static byte[] midi(int note) {
        byte[] track = {
            0x00, (byte) 0xC0, 0x00,                       // program 0
            0x00, (byte) 0x90, (byte) note, 0x60,          // note on
            0x60, (byte) 0x80, (byte) note, 0x00,          // note off after 96 ticks
            0x00, (byte) 0xFF, 0x2F, 0x00                  // end of track
        };
        ByteArrayOutputStream os = buffer();
        os.write(new byte[] { 'M', 'T', 'h', 'd', 0, 0, 0, 6, 0, 0, 0, 1, 0, 96 }, 0, 14);
        // Only the lowest byte of the 4-byte track length is filled in, which holds while the
        // track stays under 256 bytes; it is 15 bytes here.
        os.write(new byte[] { 'M', 'T', 'r', 'k', 0, 0, 0, (byte) track.length }, 0, 8);
        os.write(track, 0, track.length);
        return os.toByteArray();
    }

    /** Terrain: tile types 1..14 (see status.md). */
    static final String[] TILE_NAMES = {
        null, "grass", "sand", "water", "bridge", "mountain", "road", "rocks", "town", "track", "forest", "hills", "depot",
        "swamp", "bridge road"
    };
    /**
     * TILE_COLORS and the five tables below are indexed by tile type 0..14, parallel to
     * TILE_NAMES. Entry 0 gets no image but is still written to tile.conf.
     */
    static final int[] TILE_COLORS = {
        0x000000, 0x4c8c2b, 0xd8c078, 0x2860b0, 0x8b6b3b, 0x7a6a5a, 0x9a9a9a, 0x5a5048, 0xb05a3a, 0xa08050, 0x1f5f1f,
        0x8a9a4a, 0xc0c040, 0x4a6a5a, 0xa0a0a0
    };
    //                              0  1  2  3  4  5  6  7  8  9 10 11 12 13 14
    static final int[] POWER =    { 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 2, 0, 0 };
    static final int[] MOVEMENT = { 0, 5, 5, 4, 5, 0, 5, 0, 5, 5, 5, 5, 5, 5, 5 };
    static final int[] DEFENSE =  { 0, 0, 0, 0, 0, 3, 0, 3, 2, 0, 2, 1, 1, 0, 0 };
    static final int[] COST =     { 1, 1, 2, 2, 1, 3, 1, 3, 1, 1, 2, 3, 1, 3, 1 };
    static final int[] PRIORITY = { 0, 1, 2, 0, 5, 6, 5, 6, 6, 5, 4, 3, 6, 2, 5 };

    /** /tile.conf and the tile images /Tiles/T/nesw.png. */
    static void tiles() throws IOException {
        // 32 ints per type: the 16 even slots (mask*2) hold 15 and the odd slots stay 0.
        int[][] offsets = new int[TILE_NAMES.length][32];
        for (int t = 0; t < offsets.length; t++) {
            for (int mask = 0; mask < 16; mask++) {
                offsets[t][mask * 2] = 15;
            }
            // Type 0 has no name and no image. Each other type gets one flat 20x20 image.
            if (t > 0) {
                write("Tiles/" + t + "/nesw.png", png(20, 20, TILE_COLORS[t]));
            }
        }
        ByteArrayOutputStream os = buffer();
        Serializer.writeIntMatrix(os, offsets);
        // The five property rows go out in a fixed order, followed by the colours. Reordering them
        // changes what each row means to the reader.
        Serializer.writeIntMatrix(os, new int[][] { POWER, MOVEMENT, DEFENSE, COST, PRIORITY });
        Serializer.writeIntArray(os, TILE_COLORS);
        write("tile.conf", os.toByteArray());
    }

    /** The icons go into block 0 (/l), every other image is a loose file. */
    static void images() throws IOException {
        // Each row: name, width, height, RGB colour.
        Object[][] icons = {
            { "Credits", 10, 10, 0xe0c020 }, { "CreditsRed", 10, 10, 0xcc0000 },
            { "erfahrung", 8, 8, 0xe0c020 }, { "erfahrungDisabled", 8, 8, 0x525252 },
            { "arrowUpActive", 7, 7, 0x42b442 }, { "arrowRightActive", 7, 7, 0x42b442 },
            { "arrowDownActive", 7, 7, 0x42b442 }, { "arrowLeftActive", 7, 7, 0x42b442 },
            { "wait", 16, 16, 0x42b442 }, { "iconLeftKey", 7, 7, 0x42b442 }, { "iconRightKey", 7, 7, 0x42b442 },
            { "party0", 12, 12, 0x3070e0 }, { "party1", 12, 12, 0xe03030 }, { "party2", 12, 12, 0x30c030 },
            { "weaponSlots", 10, 10, 0x838383 }, { "emptyUnitWeapon", 20, 20, 0x424242 }
        };
        List<String> names = new ArrayList<String>();
        List<byte[]> data = new ArrayList<byte[]>();
        for (Object[] icon : icons) {
            names.add("/icons/" + icon[0] + ".png");
            data.add(png((Integer) icon[1], (Integer) icon[2], (Integer) icon[3]));
        }
        // All icons go into one block file "l", keyed by "/icons/NAME.png".
        write("l", block(names, data));

        Object[][] files = {
            { "interface/logoSplash", 140, 40, 0x42b442 }, { "interface/lbx_games", 80, 30, 0x838383 },
            { "interface/logo", 60, 15, 0x42b442 }, { "interface/mechFrontal", 160, 60, 0x343434 },
            { "interface/controls", 160, 100, 0x424242 }, { "interface/storyBG", 176, 208, 0x191919 },
            { "cursor/weapon", 21, 21, 0x42b442 },
            { "renderedType/weaponsTypeLarge", 100, 12, 0x424242 }, { "renderedType/unitsTypeLarge", 100, 12, 0x424242 }
        };
        for (Object[] file : files) {
            write(file[0] + ".png", png((Integer) file[1], (Integer) file[2], (Integer) file[3]));
        }
        // battle sprites (frames in a row) and the story portraits
        write("interface/radar.png", radar(0x42b442));
        write("interface/radarTargets.png", radar(0xcc0000));
        for (int i = 0; i < 4; i++) {
            // All four effect files are identical growing dots, and all seven projectile files are
            // identical fixed dots.
            write("interface/effect" + i + ".png", dots(5, 20, 0xe08020, 4));
        }
        for (int i = 0; i < 7; i++) {
            write("interface/projectile" + i + ".png", dots(5, 10, 0xffff80, 0));
        }
        for (int i = 0; i < 10; i++) {
            write("interface/character" + i + ".png", png(176, 208, 0x191919));
        }
    }

    /** A block file: entry count, (name, offset) pairs, then the entries as one byte array of length-prefixed entries. */
    static byte[] block(List<String> names, List<byte[]> entries) throws IOException {
        // packed collects the entries while os holds the table. Each offset is taken before its
        // entry is appended, so offset i is where entry i, with its length prefix from writeBytes,
        // starts inside packed; the first offset is 0.
        ByteArrayOutputStream packed = buffer();
        ByteArrayOutputStream os = buffer();
        Serializer.writeInt(os, names.size());
        for (int i = 0; i < names.size(); i++) {
            Serializer.writeString(os, names.get(i));
            Serializer.writeInt(os, packed.size());
            Serializer.writeBytes(packed, entries.get(i));
        }
        Serializer.writeBytes(os, packed.toByteArray());
        return os.toByteArray();
    }

    /** 13 frames of 34x19: 0 the compass background, 1..12 a mark in direction 0..11, clockwise from north. */
    static byte[] radar(int rgb) throws IOException {
        // A 442-pixel strip of 13 frames, 34 wide each, on a transparent ARGB ground.
        BufferedImage img = new BufferedImage(13 * 34, 19, BufferedImage.TYPE_INT_ARGB);
        Graphics2D g = img.createGraphics();
        g.setColor(new Color(0x424242));
        // The grey circle falls inside frame 0 only (x 8..25); the other frames hold just their
        // mark.
        g.fillOval(8, 0, 18, 18);
        g.setColor(new Color(rgb));
        for (int i = 1; i < 13; i++) {
            double a = Math.toRadians((i - 1) * 30);
            // The mark sits 7 pixels from a centre at x=i*34+16, y=8. For example, i=1 (north) has
            // its corner at (50, 1), and i=4 (east, 90 degrees) at (159, 8).
            g.fillRect(i * 34 + 16 + (int) Math.round(Math.sin(a) * 7), 8 - (int) Math.round(Math.cos(a) * 7), 3, 3);
        }
        return encode(img);
    }

    /** Square frames in a row, each a dot that grows by `grow` pixels a frame (hits, smoke) or stays (projectiles). */
    static byte[] dots(int count, int size, int rgb, int grow) throws IOException {
        BufferedImage img = new BufferedImage(count * size, size, BufferedImage.TYPE_INT_ARGB);
        Graphics2D g = img.createGraphics();
        g.setColor(new Color(rgb));
        for (int i = 0; i < count; i++) {
            // With size 20 and grow 4 the diameters are 8, 12, 16, 20, 20, capped at size. With
            // grow 0 every frame is size/2, e.g. 5 for size 10. Each dot is centred in its frame.
            int d = Math.min(size, size / 2 + (grow == 0 ? 0 : i * grow - 2));
            g.fillOval(i * size + (size - d) / 2, (size - d) / 2, d, d);
        }
        return encode(img);
    }

    static byte[] encode(BufferedImage img) throws IOException {
        ByteArrayOutputStream os = buffer();
        ImageIO.write(img, "png", os);
        return os.toByteArray();
    }

    /** A flat-coloured rounded square with a black outline on a transparent ground (icons that must stand out on the map). */
    static byte[] token(int size, int rgb) throws IOException {
        BufferedImage img = new BufferedImage(size, size, BufferedImage.TYPE_INT_ARGB);
        Graphics2D g = img.createGraphics();
        g.setColor(new Color(rgb));
        // The fill spans size-5 pixels from offset 2, leaving room for the outline inside the
        // image; size 20 gives a 15x15 square.
        g.fillRoundRect(2, 2, size - 5, size - 5, 6, 6);
        g.setColor(Color.BLACK);
        g.drawRoundRect(2, 2, size - 5, size - 5, 6, 6);
        return encode(img);
    }

    /** A flat-coloured PNG. */
    static byte[] png(int width, int height, int rgb) throws IOException {
        // TYPE_INT_RGB has no alpha channel, so these images are fully opaque, unlike token, radar
        // and dots.
        BufferedImage img = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = img.createGraphics();
        g.setColor(new Color(rgb));
        g.fillRect(0, 0, width, height);
        return encode(img);
    }
}
