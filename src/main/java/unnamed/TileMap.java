/*
 * Holds the battle map in static arrays shared by the whole game, filled by load from the
 * inherited tile data or from saved arrays. load builds direction offsets from the map width,
 * allocates per-tile unit and visibility arrays, and gives each tile a base sprite and an optional
 * overlay chosen from how it joins its neighbours. Unit placement, movement flooding, path
 * building, sight flooding and visibility marks all index tiles row-major. The static helpers read
 * the width through the last loaded instance, so load must run before them.
 */
package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import syrarex.armoredforces.Browseable;

public final class TileMap extends SaveState implements Browseable {

    public static int tileCount;
    public static Vehicle[] units;
    /**
     * Per-tile state; a freshly loaded map sets every entry to -1.
     */
    public static byte[] tileStates;
    /**
     * Marks written by updateVisibility: -1 when cleared, 0, 1 or 2, or 3 when a tile receives
     * both 1 and 2.
     */
    public static byte[] visibility;
    /**
     * One all-sides image per tile type 1 to 14, loaded once and kept across loads; load never
     * fills slot 0.
     */
    public static final Image[] tileImages = new Image[15];
    public static int[][] tileImageOffsets;
    public static int[][] tileProperties;
    public static int[] minimapColors;
    /**
     * Per tile: [0] is the base image, and [1] is the tile's own image when [0] holds a
     * neighbour's terrain, otherwise null.
     */
    public static Image[][] tileSprites;

    /**
     * The last loaded map; rowOf, columnOf, neighbor and the direction helpers read its width.
     */
    private static TileMap instance;
    /**
     * Index offsets for directions 0 north, 1 east, 2 south and 3 west, filled by load.
     */
    public static final int[] neighborOffsets = new int[4];
    public static byte[] tiles;
    /**
     * Indexed by a connection mask with bit 1 north, 2 east, 4 south and 8 west; for example, mask
     * 6 (east and south) selects es.
     */
    private static final String[] tileNameSuffixes = new String[]{
        "o", "n", "e", "ne", "s", "ns", "es", "nes", "w", "nw", "ew", "new", "sw", "nsw", "esw", "nesw"
    };
    public static int selectedIndex;
    public static Vehicle selectedUnit;
    public static byte selectedTileType;
    public static Vehicle activeUnit;
    public static int selectedPosition;

    /**
     * Indexed by property first, then tile type. The properties read here are 0 terrain value, 1
     * terrain flags, 2 defense, 3 move cost, and 4 a value compared by canConnect.
     */
    public static final int getTileProperty(byte i, int j) {
        return tileProperties[j][i];
    }

    public final int[] getSizes() {
        return null;
    }

    public final String toString() {
        return "Map";
    }

    /**
     * With no saved tiles, load makes a private copy of tileData and sets every state to -1.
     * Otherwise the saved arrays are used as given, so savedStates must match savedTiles in
     * length.
     */
    public final void load(byte savedTiles[], byte savedStates[]) {
        ResourceCache.loadBlock(4);
        instance = this;
        
        if (savedTiles == null) {
            tiles = new byte[tileData.length];
            System.arraycopy(tileData, 0, tiles, 0, tileData.length);
            tileCount = tiles.length;
            tileStates = new byte[tileCount];
            for (int tileIndex = 0; tileIndex < tileCount; tileIndex++) {
                tileStates[tileIndex] = -1;
            }
        } else {
            tiles = savedTiles;
            tileCount = tiles.length;
            tileStates = savedStates;
        }

        // Initialize neighbor offsets
        neighborOffsets[0] = -super.width;  // North
        neighborOffsets[1] = 1;              // East
        neighborOffsets[2] = super.width;   // South
        neighborOffsets[3] = -1;             // West

        // The offsets above use the inherited width, so width must be set before load; unit and
        // visibility arrays are freshly allocated on each load.
        units = new Vehicle[tileCount];
        visibility = new byte[tileCount];

        // Load tile images that don't exist yet
        byte tileIndex = 1;
        byte currentIndex;
        // Loads tile types 1 to 14 with mask 15, the all-sides suffix, skipping any image already
        // cached by an earlier load.
        while (tileIndex < 15) {
            currentIndex = tileIndex;
            if (tileImages[currentIndex] == null) {
                tileImages[currentIndex] = loadTileImage(currentIndex, (byte) 15);
            }
            tileIndex = (byte) (currentIndex + 1);
        }

        // Tiles are processed in index order because updateTileSprite reuses images from
        // lower-indexed tiles.
        tileSprites = new Image[tileCount][2];
        for (int i = 0; i < tileCount; i++) {
            updateTileSprite(i);
        }
        ResourceCache.unloadBlock(4, true);
    }

    /**
     * Changes one tile's type and gives it the cached all-sides image with no overlay;
     * neighbouring sprites are left unchanged.
     */
    public static final void setTile(int tileIndex, byte val) {
        tiles[tileIndex] = val;
        tileSprites[tileIndex][0] = tileImages[val];
        tileSprites[tileIndex][1] = null;
    }

    /**
     * Off-map indices read as type 0, which canConnect accepts on every side.
     */
    private static byte tileAt(int tileIndex) {
        if (tileIndex >= 0 && tileIndex < tileCount) {
            return tiles[tileIndex];
        }
        return 0;
    }

    /**
     * Tiles are row-major: with width 10, index 23 is row 2, column 3.
     */
    public static final int rowOf(int index) {
        return index / instance.width;
    }

    public static final int columnOf(int index) {
        return index % instance.width;
    }

    /**
     * Each side the tile does not connect to offers its neighbour's type to resolveTerrain, and
     * the first accepted type becomes the blended terrain. With no blend the tile gets one image
     * for its own type and mask. With a blend, [0] becomes the blended type's all-sides image and
     * [1] the tile's own masked image. For example, a type 3 tile joined north and south (mask 5),
     * whose unconnected east neighbour is type 2, gets type 2 mask 15 under type 3 mask 5. Every
     * image is first sought among earlier tiles with the same inputs.
     */
    private static void updateTileSprite(int tileIndex) {
        byte tileType = tileAt(tileIndex);
        byte connections = connectionMask(tileIndex);
        int mask = 0;
        byte blended = 0;
        
        // Check neighbors for blending
        if ((connections & 1) != 1) {
            blended = resolveTerrain(blended, neighborTile(tileIndex, 0));
        }
        if ((connections & 2) != 2) {
            blended = resolveTerrain(blended, neighborTile(tileIndex, 1));
        }
        if ((connections & 4) != 4) {
            blended = resolveTerrain(blended, neighborTile(tileIndex, 2));
        }
        if ((connections & 8) != 8) {
            blended = resolveTerrain(blended, neighborTile(tileIndex, 3));
        }
        if (blended != 0) {
            mask = 15;
        }

        // An earlier tile with the same type and mask already has the right image: its overlay if
        // it was blended, otherwise its base.
        if (blended == 0) {
            for (int compareIndex = 0; compareIndex < tileIndex; compareIndex++) {
                if (tileAt(compareIndex) == tileType && connectionMask(compareIndex) == connections) {
                    if (tileSprites[compareIndex][1] == null) {
                        tileSprites[tileIndex][0] = tileSprites[compareIndex][0];
                    } else {
                        tileSprites[tileIndex][0] = tileSprites[compareIndex][1];
                    }
                    return;
                }
            }
            tileSprites[tileIndex][0] = loadTileImage(tileType, connections);
            return;
        }

        // Reuses the base of an earlier tile with the same blended terrain; that tile's blend is
        // recomputed here because it is not stored.
        boolean foundMatch = false;

        // Find matching blend pattern
        for (int compareIndex = 0; compareIndex < tileIndex; compareIndex++) {
            byte compareConnections = connectionMask(compareIndex);
            byte compareBlend = 0;

            if ((compareConnections & 1) != 1) {
                compareBlend = resolveTerrain(compareBlend, neighborTile(compareIndex, 0));
            }
            if ((compareConnections & 2) != 2) {
                compareBlend = resolveTerrain(compareBlend, neighborTile(compareIndex, 1));
            }
            if ((compareConnections & 4) != 4) {
                compareBlend = resolveTerrain(compareBlend, neighborTile(compareIndex, 2));
            }
            if ((compareConnections & 8) != 8) {
                compareBlend = resolveTerrain(compareBlend, neighborTile(compareIndex, 3));
            }

            int compareBlendMask = 0;
            if (compareBlend != 0) {
                compareBlendMask = 15;
            }

            if (blended == compareBlend && mask == compareBlendMask) {
                tileSprites[tileIndex][0] = tileSprites[compareIndex][0];
                foundMatch = true;
                break;
            }
        }

        if (!foundMatch) {
            tileSprites[tileIndex][0] = loadTileImage(blended, (byte) mask);
        }

        // Reuse the overlay sprite of an identical earlier tile, if one was loaded
        for (int compareIndex = 0; compareIndex < tileIndex; compareIndex++) {
            if (tileAt(compareIndex) == tileType && 
                connectionMask(compareIndex) == connections && 
                tileSprites[compareIndex][1] != null) {
                tileSprites[tileIndex][1] = tileSprites[compareIndex][1];
                return;
            }
        }
        tileSprites[tileIndex][1] = loadTileImage(tileType, connections);
    }

    /**
     * An off-map neighbour (-1) reads as type 0.
     */
    private static final byte neighborTile(int index, int direction) {
        return tileAt(neighbor(index, direction));
    }

    /**
     * Keeps the first candidate; until one is chosen, type 0 and types 4, 5, 6 and 8 to 11 are
     * passed over.
     */
    private static final byte resolveTerrain(byte current, byte next) {
        if (current == 0) {
            switch (next) {
                case 4:
                case 5:
                case 6:
                case 8:
                case 9:
                case 10:
                case 11:
                    return 0;
                default:
                    return next;
            }
        }
        return current;
    }

    /**
     * tileImageOffsets[type] holds a pair per mask: a replacement mask and a transform for
     * ImageUtil.rotate. A missing row, a row too short, or a negative replacement keeps the mask
     * with transform 0. For example, a pair {1, t} at mask 4 loads /Tiles/type/n.png rotated by t.
     */
    private static Image loadTileImage(byte tileType, byte connectionMask) {
        int[] imageOffsets = tileImageOffsets[tileType];
        byte transform = 0;
        if (imageOffsets != null && imageOffsets.length > connectionMask * 2) {
            if (imageOffsets[connectionMask * 2] > -1) {
                transform = (byte) imageOffsets[connectionMask * 2 + 1];
                connectionMask = (byte) imageOffsets[connectionMask * 2];
            }
        }

        Image baseImage = ResourceCache.loadImage(new StringBuffer().append("/Tiles/").append(tileType).append("/").append(tileNameSuffixes[connectionMask]).append(".png").toString(), true, true);
        return ImageUtil.rotate(baseImage, transform);
    }

    /**
     * A side counts as connected when the neighbour is type 0 (off-map included) or the same type,
     * or when the two types are 4 and 14 in either order. It is also connected when the neighbour
     * is a type isRoad accepts and this tile is neither 4 nor 14, or when this type's property 4
     * is below the neighbour's.
     */
    private static final boolean canConnect(byte tileTypeA, byte tileTypeB) {
        if (tileTypeB == 0 || tileTypeB == tileTypeA || (tileTypeB == 14 && tileTypeA == 4) || (tileTypeB == 4 && tileTypeA == 14) || (isRoad(tileTypeB) && !isBridgeLike(tileTypeA)) || getTileProperty(tileTypeA, 4) < getTileProperty(tileTypeB, 4)) {
            return true;
        }
        return false;
    }

    private static final boolean isRoad(int i) {
        switch (i) {
            case 6:
            case 9:
            case 14:
                return true;
            default:
                return false;
        }
    }

    private static final boolean isBridgeLike(int i) {
        switch (i) {
            case 4:
            case 14:
                return true;
            default:
                return false;
        }
    }

    /**
     * Builds the four-bit mask in the bit order of tileNameSuffixes.
     */
    private static final byte connectionMask(int tileIndex) {
        byte mask = 0;
        byte tileType = tileAt(tileIndex);

        if (canConnect(tileType, tileAt(neighbor(tileIndex, 0)))) {
            mask = 1;
        }
        if (canConnect(tileType, tileAt(neighbor(tileIndex, 1)))) {
            mask = (byte) (mask | 2);
        }
        if (canConnect(tileType, tileAt(neighbor(tileIndex, 2)))) {
            mask = (byte) (mask | 4);
        }
        if (canConnect(tileType, tileAt(neighbor(tileIndex, 3)))) {
            mask = (byte) (mask | 8);
        }
        return mask;
    }

    /**
     * A negative index only records the position; the unit's previous square, if any, is not
     * cleared here.
     */
    public static final void placeUnit(Vehicle u, int tileIndex) {
        if (tileIndex > -1) {
            units[tileIndex] = u;
        }
        u.position = tileIndex;
    }

    /**
     * Clears whatever unit occupies u.position, so u must be on the board with a position of 0 or
     * more.
     */
    public static final void removeUnit(Vehicle u) {
        int tileIndex = u.position;
        units[tileIndex].position = -1;
        units[tileIndex] = null;
    }

    public static final void moveUnit(Vehicle u, int to, boolean deductMovement) {
        int from = u.position;
        if (from > -1) {
            units[from] = null;
        }
        units[to] = u;
        u.position = to;
        // Movement is charged only when the unit was already on the board; the value comes from
        // getMovesLeftAt for the destination.
        if (deductMovement && from > -1) {
            u.movesLeft = u.getMovesLeftAt(to);
        }
    }

    public static final Vehicle unitAt(int tileIndex) {
        if (tileIndex >= 0 && tileIndex < tileCount) {
            return units[tileIndex];
        }
        return null;
    }

    /**
     * A mark of 1 on a tile already at 2 becomes 3 so that both marks survive; any other mark
     * overwrites.
     */
    private static void markVisibility(int tileIndex, byte visibilityLevel) {
        if (visibilityLevel == 1 && visibility[tileIndex] == 2) {
            visibilityLevel = 3;
        }
        visibility[tileIndex] = visibilityLevel;
    }

    private static void clearVisibility() {
        for (int i = 0; i < tileCount; i++) {
            visibility[i] = -1;
        }
    }

    /**
     * Movement type bit 2 gives a flat 100 on any tile. Otherwise every bit of movementType must
     * appear in property 1 of the tile type to get property 3 as the cost, and -1 means
     * impassable.
     */
    public static final int moveCost(int movementType, int tileIndex) {
        byte tileType = tileAt(tileIndex);
        if ((movementType & 2) == 2) {
            return 100;
        }
        if (hasTerrainFlags(movementType, tileType)) {
            return getTileProperty(tileType, 3);
        }
        return -1;
    }

    private static final boolean hasTerrainFlags(int flags, byte tileType) {
        if ((getTileProperty(tileType, 1) & flags) == flags) {
            return true;
        }
        return false;
    }

    /**
     * Resets every range to -1, seeds the unit's own tile with viewRange, marks that tile seen,
     * then floods outward.
     */
    public static final void markReachable(Player p, Vehicle u1) {
        for (int i = 0; i < tileCount; i++) {
            u1.ranges[i] = -1;
        }
        u1.ranges[u1.position] = u1.viewRange;
        p.seen[u1.position] = true;
        markReachableRecursive(p, u1, u1.position, u1.viewRange);
    }

    /**
     * The arrays are allocated on first use and reused afterwards; spotted is allocated here but
     * not filled. Units with position -1 are skipped.
     */
    public static final void computeDistances(Vehicle u) {
        if (u.position > -1) {
            if (u.distances == null) {
                u.distances = new int[tileCount];
                u.spotted = new boolean[tileCount];
            }
            for (int tileIndex = 0; tileIndex < tileCount; tileIndex++) {
                u.distances[tileIndex] = distance(u.position, tileIndex);
            }
        }
    }

    /**
     * Returns 0, 3, 6 or 9 for targets near the north, east, south or west axis, other values up
     * to 11 for in-between sectors, and -1 for the same tile. ratio is the smaller offset times
     * 100 over the larger, and below 20 the result snaps to the axis. For example, from column 2,
     * row 5 to column 3, row 1: dx 1, dy 4, ratio 25, result 1.
     */
    public static final int directionTo(int from, int to) {
        int x1 = to % instance.width;
        int y1 = to / instance.width;
        int x2 = from % instance.width;
        int y2 = from / instance.width;
        int dy = Math.abs(y1 - y2);
        int dx = Math.abs(x1 - x2);
        int ratio;
        if (dx <= dy) {
            ratio = dy > 0 ? dx * 100 / dy : 0;
        } else {
            ratio = dx > 0 ? dy * 100 / dx : 0;
        }

        if (x1 == x2 && y1 == y2) {
            return -1;
        }

        if (x1 >= x2) {
            if (y1 <= y2) {
                if (dx <= dy) {
                    if (ratio < 20) {
                        return 0;
                    }
                    return 1;
                }
                if (ratio < 20) {
                    return 3;
                }
                return 2;
            }
            if (dx <= dy) {
                if (ratio < 20) {
                    return 6;
                }
                return 5;
            }
            if (ratio < 20) {
                return 3;
            }
            return 4;
        }

        if (y1 <= y2) {
            if (dx <= dy) {
                if (ratio < 20) {
                    return 0;
                }
                return 11;
            }
            if (ratio < 20) {
                return 9;
            }
            return 10;
        }

        if (dx <= dy) {
            if (ratio < 20) {
                return 6;
            }
            return 8;
        }

        if (ratio < 20) {
            return 9;
        }
        return 7;
    }

    /**
     * Depth-first flood in which a neighbour is updated and expanded only when the new remaining
     * range beats its stored value, so a tile is revisited only on improvement. Blocking tiles
     * still get a range and are seen, but pass nothing on.
     */
    private static final void markReachableRecursive(Player p, Vehicle u, int currentTile, int remainingMovement) {
        int nextRemaining;
        if (remainingMovement > 0) {
            for (int direction = 0; direction < 4; direction++) {
                int neighborTile = neighbor(currentTile, direction);
                if (neighborTile != -1 && (nextRemaining = remainingMovement - 1) > u.ranges[neighborTile]) {
                    u.ranges[neighborTile] = nextRemaining;
                    if (!isBlocking(neighborTile, u.movementType)) {
                        markReachableRecursive(p, u, neighborTile, nextRemaining);
                    } else {
                        p.seen[neighborTile] = true;
                    }
                }
            }
        }
        p.seen[currentTile] = true;
    }

    /**
     * Only movement type 0 is blocked, and only by tile types 5, 7 and 8.
     */
    private static final boolean isBlocking(int tileIndex, byte movementType) {
        switch (movementType) {
            case 0:
                switch (tileAt(tileIndex)) {
                    case 5:
                    case 7:
                    case 8:
                        return true;
                    default:
                        return false;
                }
            default:
                return false;
        }
    }

    /**
     * Returns -1 when the step leaves the map; east and west detect a row wrap by column. With
     * width 8, east of 7 is 8, whose column is 0, so the result is -1. West of 0 is -1, caught
     * because -1 + 1 is divisible by 8.
     */
    public static final int neighbor(int i, int dir) {
        int next = i + neighborOffsets[dir];
        switch (dir) {
            case 0:
                if (next < 0) {
                    return -1;
                }
                return next;

            case 1:
                if (next % instance.width == 0) {
                    return -1;
                }
                return next;

            case 2:
                if (next >= tileCount) {
                    return -1;
                }
                return next;

            case 3:
                if ((next + 1) % instance.width == 0) {
                    return -1;
                }
                return next;

            default:
                return -1;
        }
    }

    public static final int distance(int tile1, int tile2) {
        return Math.abs(columnOf(tile2) - columnOf(tile1)) + Math.abs(rowOf(tile2) - rowOf(tile1));
    }

    /**
     * Paints a 2 by 2 pixel block per tile, coloured by minimapColors for its type; it reads the
     * inherited tileData, not the current tiles.
     */
    public final Image getIcon() {
      byte width = super.width;
      byte height = this.height;
        Image img = ImageUtil.createBlank(width * 2, height * 2);
        Graphics g = img.getGraphics();
        int iconX = 0;
        for (int col = 0; col < width; col++) {
            int iconY = 0;
            for (int row = 0; row < height; row++) {
                g.setColor(minimapColors[tileData[row * super.width + col]]);
                g.fillRect(iconX, iconY, 2, 2);
                iconY += 2;
            }
            iconX += 2;
        }
        return img;
    }

    public static final byte countTiles(byte tileType, byte state) {
        byte count = 0;
        for (int i = 0; i < tileCount; i++) {
            if (tiles[i] == tileType && tileStates[i] == state) {
                count++;
            }
        }
        return count;
    }

    public static final int terrainValue(int tileIndex) {
        return getTileProperty(tileAt(tileIndex), 0);
    }

    public static final int countDepots() {
        int count = 0;
        for (int tileIndex = 0; tileIndex < tileCount; tileIndex++) {
            if (tileAt(tileIndex) == 12) {
                count++;
            }
        }
        return count;
    }

    /**
     * Property 2 of the tile's type, or 0 for an off-map index.
     */
    public static final int defenseValue(int tileIndex) {
        if (tileIndex < 0 || tileIndex >= tileCount) {
            return 0;
        }
        return getTileProperty(tileAt(tileIndex), 2);
    }

    /**
     * Fields 0 and 1 both give the title, field 2 the description, and any other field null.
     */
    public final String getTitle(int fieldNumber) {
        switch (fieldNumber) {
            case 0:
            case 1:
                return super.title;
            case 2:
                return description;
            default:
                return null;
        }
    }

    /**
     * movesLeftAt ends as the most movement left on arrival at each tile, or -1 where unreachable;
     * the start tile keeps the full movesLeft.
     */
    public static final void computePaths(Vehicle v) {
        for (int i = 0; i < tileCount; i++) {
            v.movesLeftAt[i] = -1;
        }
        v.movesLeftAt[v.position] = v.movesLeft;
        if (v.movesLeft > 0) {
            propagatePaths(v, v.position, v.movesLeft);
        }
    }

    /**
     * Uses the unit's per-tile cellCosts, where -1 blocks. A step costing more than remains gives
     * a negative value that cannot beat the -1 marker, so over-budget tiles stay unreachable;
     * tiles reached with 0 are recorded but not expanded.
     */
    private static final void propagatePaths(Vehicle unit, int tile, int remainingMovement) {
        if (remainingMovement > 0) {
            int nextTile = 0;
            int cost = 0;
            for (int direction = 0; direction < 4; direction++) {
                nextTile = neighbor(tile, direction);
                if (nextTile > -1 && unit.isInRange(nextTile)) {
                    cost = unit.cellCosts[nextTile];
                    if (cost != -1) {
                        int newRemaining = remainingMovement - cost;
                        if (newRemaining > unit.movesLeftAt[nextTile]) {
                            unit.movesLeftAt[nextTile] = newRemaining;
                            propagatePaths(unit, nextTile, newRemaining);
                        }
                    }
                }
            }
        }
    }

    /**
     * Reachable tiles other than the unit's own get 2, occupied tiles it has spotted get 1 (3 if
     * also reachable), and occupied tiles it can target get 0, which overrides both. A null unit
     * leaves every mark at -1.
     */
    public static final void updateVisibility(Vehicle unit) {
        clearVisibility();
        if (unit != null) {
            for (int i = 0; i < tileCount; i++) {
                if (unit.movesLeftAt != null && unit.isReachable(i) && i != unit.position) {
                    markVisibility(i, (byte) 2);
                }
                if (units[i] != null) {
                    if (unit.isSpotted(i)) {
                        markVisibility(i, (byte) 1);
                    }
                    if (unit.canTarget(units[i])) {
                        markVisibility(i, (byte) 0);
                    }
                }
            }
        }
    }

    public static final void selectTile(int i) {
        selectedIndex = i;
        selectedTileType = tileAt(i);
        selectedUnit = unitAt(i);
        selectedPosition = i;
    }

    /**
     * Walks back from the destination. A predecessor is a neighbour whose movesLeftAt equals this
     * tile's cost plus this tile's own movesLeftAt, and the first match in direction order wins.
     * For example, start with 5, tile A costing 2 holds 3, and tile B costing 1 holds 2. From B
     * the expected 3 finds A, then 5 finds the start, giving [start, A, B]. Returns null when the
     * destination is unreachable.
     */
    public static final int[] buildPath(Vehicle unit, int destinationTile) {
        if (unit.movesLeftAt[destinationTile] < 0) {
            return null;
        }
        java.util.Vector vec = new java.util.Vector();
        vec.addElement(new Integer(destinationTile));
        int currentTile = destinationTile;
        while (currentTile != unit.position) {
            int expectedMovement = unit.cellCosts[currentTile] + unit.movesLeftAt[currentTile];
            for (int direction = 0; direction < 4; direction++) {
                int nextTile = neighbor(currentTile, direction);
                if (nextTile > -1 && unit.movesLeftAt[nextTile] == expectedMovement) {
                    vec.addElement(new Integer(nextTile));
                    currentTile = nextTile;
                    break;
                }
            }
        }
        int size = vec.size();
        int[] path = new int[size];
        for (int i = 0; i < size; i++) {
            path[i] = ((Integer)vec.elementAt(size - i - 1)).intValue();
        }
        return path;
    }

    /**
     * Gives the four-way direction, in the numbering neighbor uses, pointing from i toward j; when
     * both axes are equal, east or west wins. For example, with width 10, i 25 (row 2) and j 5
     * (row 0) give 0, north.
     */
    public static final int directionBetween(int i, int j) {
      byte w = instance.width;
        int dx = (i % w) - (j % w);
        int dy = (i / w) - (j / w);
        if (Math.abs(dx) < Math.abs(dy)) {
            if (dy > 0) {
                return 0;
            }
            return 2;
        }
        if (dx > 0) {
            return 3;
        }
        return 1;
    }

    /**
     * Clears the weapon references of every placed unit, then drops the unit, sprite and
     * visibility arrays and resets the selection fields; tiles, tileStates and the cached
     * tileImages remain.
     */
    public static final void dispose() {
        if (units != null) {
            for (int i = 0; i < units.length; i++) {
                if (units[i] != null) {
                    for (int j = 0; j < units[i].weapons.length; j++) {
                        units[i].weapons[j] = null;
                    }
                    units[i] = null;
                }
            }
            units = null;
        }
        if (tileSprites != null) {
            for (int i = 0; i < tileSprites.length; i++) {
                tileSprites[i][0] = null;
                tileSprites[i][0] = null;
                tileSprites[i] = null;
            }
            tileSprites = null;
            visibility = null;
        }
        selectedUnit = null;
        selectedPosition = 0;
        selectedTileType = 0;
        selectedIndex = 0;
    }
}
