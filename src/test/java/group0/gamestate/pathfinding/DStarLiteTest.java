package group0.gamestate.pathfinding;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import group0.cg.util.Pair;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.jupiter.api.Test;

/**
 * D* Lite on a 12 x 12 grid of unit costs, set up and stepped the way ControlMap does it: the
 * constructor with the start, init with the goal first, then getMove from the current cell.
 */
class DStarLiteTest {

    private static final double BLOCKED = 100000;

    private final double[][] costs = new double[12][12];

    DStarLiteTest() {
        for (double[] row : costs) {
            Arrays.fill(row, 1);
        }
    }

    /** Walks from (x, z) to (goalX, goalZ), at most 20 steps, calling between after the first. */
    private List<String> walk(int x, int z, int goalX, int goalZ, Runnable between) {
        DStarLite pathfinder = new DStarLite(costs, x, z, goalX, goalZ);
        pathfinder.init(goalX, goalZ, x, z, costs);
        List<String> cells = new ArrayList<>();
        for (int step = 0; step < 20 && (x != goalX || z != goalZ); step++) {
            Pair<?, ?> next = pathfinder.getMove(costs, x, z, goalX, goalZ);
            x = (Integer) next.t;
            z = (Integer) next.s;
            cells.add(x + "," + z);
            if (step == 0) {
                between.run();
            }
        }
        return cells;
    }

    @Test
    void goesAroundABlockedCellOnTheDiagonal() {
        costs[6][5] = BLOCKED;

        List<String> path = walk(2, 9, 9, 2, () -> { });

        assertEquals("9,2", path.get(path.size() - 1));
        assertFalse(path.contains("5,6"), path.toString());
        assertEquals(8, path.size(), "one step more than the diagonal: " + path);
    }

    @Test
    void replansWhenAWallAppearsAcrossItsRoute() {
        assertEquals(List.of("3,8", "4,7", "5,6", "6,5", "7,4", "8,3", "9,2"), walk(2, 9, 9, 2, () -> { }));

        // The same walk, but after the first step a wall rises along z 5 from x 1 to the right
        // edge: the only way left is around its left end at x 0.
        List<String> path = walk(2, 9, 9, 2, () -> {
            for (int x = 1; x < 12; x++) {
                costs[5][x] = BLOCKED;
            }
        });

        assertEquals("9,2", path.get(path.size() - 1), path.toString());
        assertTrue(path.contains("0,5"), path.toString());
        assertEquals(13, path.size(), path.toString());
    }
}
