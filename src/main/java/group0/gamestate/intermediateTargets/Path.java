/*
 * Holds a route as two parallel lists of x and z cells, filled step by step by
 * NextTargetSelector.getPath.
 */
package group0.gamestate.intermediateTargets;

import java.util.ArrayList;

public class Path {
    ArrayList<Integer> pathX;
    ArrayList<Integer> pathZ;

    Path() {
        pathX = new ArrayList<>();
        pathZ = new ArrayList<>();
    }

    public int getX(int position) {
        return pathX.get(position);
    }

    public int getZ(int position) {
        return pathZ.get(position);
    }

    /**
     * Returns the value that was at that position before, as ArrayList.set does.
     */
    public int setX(int position, int value) {
        return pathX.set(position, value);
    }

    public int setZ(int position, int value) {
        return pathZ.set(position, value);
    }

    public int size() {
        return pathX.size();
    }
}
