package group0.gamestate.territory;

import java.io.DataInput;
import java.io.DataOutput;
import java.io.IOException;

/**
 * The territory of every cell of the map. Like the object grid of ControlMap, cells are stored
 * [z][x]: depth rows, each width cells long.
 */
public class TerritoryMap {
    private final Territory[][] cells;
    private final int width;

    /**
     * Makes a map whose cells all belong to the player.
     *
     * @param depth the number of rows (the z extent)
     * @param width the number of cells in a row (the x extent)
     */
    public TerritoryMap(int depth, int width) {
        if (depth < 0 || width < 0) {
            throw new IllegalArgumentException("Negative size " + depth + " x " + width);
        }
        this.width = width;
        cells = new Territory[depth][width];
        for (Territory[] row : cells) {
            for (int x = 0; x < width; x++) {
                row[x] = Territory.PLAYER;
            }
        }
    }

    /**
     * Reads a map in the format save writes: depth, width, then one byte per cell holding the
     * ordinal of its Territory, row by row from z = 0 with x running fastest.
     *
     * @param input the input stream
     * @return the map read
     * @throws IOException any error in reading, or data that is not a territory map
     */
    public static TerritoryMap load(DataInput input) throws IOException {
        int depth = input.readInt();
        int width = input.readInt();
        if (depth < 0 || width < 0) {
            throw new IOException("Invalid territory map size " + depth + " x " + width);
        }
        Territory[] values = Territory.values();
        TerritoryMap territoryMap = new TerritoryMap(depth, width);
        for (int z = 0; z < depth; z++) {
            for (int x = 0; x < width; x++) {
                int ordinal = input.readUnsignedByte();
                if (ordinal >= values.length) {
                    throw new IOException("Invalid territory " + ordinal + " at (" + x + ", " + z + ")");
                }
                territoryMap.cells[z][x] = values[ordinal];
            }
        }
        return territoryMap;
    }

    /**
     * Writes this map in the format load reads.
     *
     * @param output the output stream
     * @throws IOException any error in writing
     */
    public void save(DataOutput output) throws IOException {
        output.writeInt(getDepth());
        output.writeInt(getWidth());
        for (Territory[] row : cells) {
            for (Territory territory : row) {
                output.writeByte(territory.ordinal());
            }
        }
    }

    /**
     * Returns who holds the cell (x, z). A cell outside the map belongs to no one, so this
     * returns null for it; callers that check for PLAYER then refuse it.
     *
     * @param x the x co-ordinate of the cell
     * @param z the z co-ordinate of the cell
     * @return the territory of the cell, or null outside the map
     */
    public Territory at(int x, int z) {
        if (z < 0 || z >= cells.length || x < 0 || x >= width) {
            return null;
        }
        return cells[z][x];
    }

    /**
     * @return the x extent of the map, in cells
     */
    public int getWidth() {
        return width;
    }

    /**
     * @return the z extent of the map, in cells
     */
    public int getDepth() {
        return cells.length;
    }
}
