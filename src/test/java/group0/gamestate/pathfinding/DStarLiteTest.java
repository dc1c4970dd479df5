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
 * D* Lite on grids of unit costs, set up and stepped the way ControlMap does it: the
 * constructor with the start, init with the goal first, then getMove from the current cell.
 */
class DStarLiteTest {

    private static final double BLOCKED = 100000;

    private double[][] costs = grid(12, 12);

    private static double[][] grid(int width, int depth) {
        double[][] grid = new double[depth][width];
        for (double[] row : grid) {
            Arrays.fill(row, 1);
        }
        return grid;
    }

    /** Walks from (x, z) to (goalX, goalZ), at most 40 steps, calling between after the first. */
    private List<String> walk(int x, int z, int goalX, int goalZ, Runnable between) {
        DStarLite pathfinder = new DStarLite(costs, x, z, goalX, goalZ);
        pathfinder.init(goalX, goalZ, x, z, costs);
        List<String> cells = new ArrayList<>();
        for (int step = 0; step < 40 && (x != goalX || z != goalZ); step++) {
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
        // 40 wide and 12 deep, so the cells around the walker are not those around its mirror
        // image (z, x).
        costs = grid(40, 12);
        assertEquals(List.of("31,8", "32,7", "33,6", "34,5", "35,4", "36,3", "37,2"), walk(30, 9, 37, 2, () -> { }));

        // The same walk, but after the first step a wall rises along z 5 from x 25 to the right
        // edge: the only way left is around its left end.
        List<String> path = walk(30, 9, 37, 2, () -> {
            for (int x = 25; x < 40; x++) {
                costs[5][x] = BLOCKED;
            }
        });

        assertEquals("37,2", path.get(path.size() - 1), path.toString());
        assertTrue(path.contains("24,5"), path.toString());
    }
}
