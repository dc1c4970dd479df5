package group0.gamestate.pathfinding;

/**
 * One cell of the D* Lite grid. g is the current cost estimate to the goal, rhs the one-step
 * lookahead value, and key the priority the cell was last queued with. x is the column and y the
 * row.
 *
 * Cells order by their keys through Key.lessThan, so a PriorityQueue returns the cell with the
 * smallest key first. Equality stays identity: the queue's contains and remove look for this very
 * cell, not for another cell with the same key.
 */
public class SingleCell implements Comparable<SingleCell> {
    double g;
    double rhs;
    int x;
    int y;
    Key key;

    /**
     * A cell at (0, 0) that has not been reached, with an empty key.
     */
    public SingleCell() {
        this(Double.MAX_VALUE, Double.MAX_VALUE, 0, 0, new Key());
    }

    public SingleCell(double g, double rhs, int x, int y, Key key) {
        this.g = g;
        this.rhs = rhs;
        this.x = x;
        this.y = y;
        this.key = key;
    }

    @Override
    public int compareTo(SingleCell other) {
        if (key.lessThan(other.key)) {
            return -1;
        }
        if (other.key.lessThan(key)) {
            return 1;
        }
        return 0;
    }
}
