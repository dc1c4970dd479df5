package group0.gamestate.maps;

import static group0.gamestate.maps.TestMaps.ghost;
import static group0.gamestate.maps.TestMaps.map;
import static group0.gamestate.maps.TestMaps.obstacle;
import static group0.gamestate.maps.TestMaps.tree;
import static group0.gamestate.maps.TestMaps.wall;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import group0.gamestate.elements.Enemy;
import group0.gamestate.elements.Wall;

import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/**
 * The cost maps a ghost plans with. On a 120 x 80 map (enemy ground z 70..79, valuable object at
 * (60, 10)) stand an obstacle (hitbox 10) at (100, 15), a tower at (20, 40) and a wall at
 * (100, 50); ghosts A and B (hitbox 5, so footprints grow by 2) spawn as StateAttack spawns them.
 */
class TraversalMapTest {

    private final ControlMap map = map(120, 80, 10, 60, 10, obstacle(100, 15));
    private final Enemy a = ghost(60, 75);
    private final Enemy b = ghost(100, 75);
    private TraversalMap costsOfA;

    @BeforeEach
    void setUp() {
        map.makePlacement(tree(), 20, 40, false);
        map.makePlacement(wall(), 100, 50, false);
        assertTrue(map.spawnEnemy(a));
        assertTrue(map.spawnEnemy(b));
        map.setAttackingRound(true);
        map.setEnemies(new ArrayList<>(List.of(a, b)));
        costsOfA = map.getCostMaps().get(a);
    }

    private double cost(int x, int z) {
        return costsOfA.getFinalCostMap()[z][x];
    }

    private int traversal(int x, int z) {
        return costsOfA.getTraversalMap()[z][x];
    }

    private boolean blocked(int x, int z) {
        return costsOfA.getObstacleMap()[z][x] > 0;
    }

    @Test
    void costsAroundObstaclesTowersWallsAndGhosts() {
        assertEquals(1, cost(85, 30), "open ground");

        // The obstacle blocks its hitbox grown by the ghost's half hitbox: x 93..107.
        assertTrue(blocked(100, 15) && blocked(93, 15) && cost(93, 15) >= costsOfA.OBSTACLE_VALUE);
        assertEquals(1, cost(92, 15));

        // The tower adds its damage 20 over hitbox plus range (x up to 20 + 15 + 2 + 30 = 67).
        // Its own footprint (x up to 37) is where ghosts attack it, and its rim costs 3 times.
        assertEquals(21, cost(60, 40));
        assertEquals(1, cost(68, 40));
        assertEquals(21, cost(20, 40));
        assertEquals(1, traversal(37, 40));
        assertEquals(63, cost(37, 40));
        assertEquals(0, traversal(38, 40));

        // The wall (x 94..106 with the growth) is attackable, and its rim costs double.
        assertEquals(1, traversal(100, 50));
        assertEquals(1, cost(100, 50));
        assertEquals(2, cost(94, 50));
        assertEquals(1, cost(93, 50));

        // Ghost B blocks x 96..104 for A, A never blocks itself, and B's map blocks A.
        assertTrue(blocked(96, 75) && !blocked(95, 75));
        assertTrue(!blocked(60, 75) && map.getCostMaps().get(b).getObstacleMap()[75][60] > 0);
    }

    @Test
    void ghostBlocksWhereItStandsAfterWalking() {
        for (int i = 0; i < 12; i++) {
            map.update();
        }

        assertTrue(Math.max(Math.abs(b.getX() - 100), Math.abs(b.getZ() - 75)) > 8, "B walked off its spawn");
        for (int z = 0; z < 80; z++) {
            for (int x = 0; x < 120; x++) {
                boolean obstacle = Math.abs(x - 100) <= 7 && Math.abs(z - 15) <= 7;
                boolean ghostB = Math.abs(x - b.getX()) <= 4 && Math.abs(z - b.getZ()) <= 4;
                assertEquals(obstacle || ghostB, blocked(x, z), "cell " + x + "," + z);
            }
        }
    }

    @Test
    void wallOfOneCellCostsItsMultiplierOnce() {
        // A wall and a ghost of hitbox 1: the wall's footprint is its own cell alone.
        ControlMap small = map(20, 40, 5, 10, 5);
        Wall post = new Wall(TestMaps.attachment(4), 0, 0, 1, 50, 50, "Wall", 2, 1, 50);
        assertTrue(small.makePlacement(post, 5, 25, false));
        Enemy thin = new Enemy("CloseRange", 10, 37, TestMaps.attachment(2), 4, 1, 1, false, 1, 170, false, 3, 10);
        assertTrue(small.spawnEnemy(thin));

        double[][] costs = small.getCostMaps().get(thin).getFinalCostMap();
        assertEquals(2, costs[25][5], "the multiplier 1 added once to the base 1");
        assertEquals(1, costs[25][6]);
    }
}
