package group0.gamestate.maps;

import static group0.gamestate.maps.TestMaps.map;
import static group0.gamestate.maps.TestMaps.obstacle;
import static group0.gamestate.maps.TestMaps.tree;
import static group0.gamestate.maps.TestMaps.wall;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import group0.gamestate.elements.Tower;
import group0.gamestate.elements.Wall;

import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;

/**
 * Buying, selling and upgrading defences on an 80 x 80 map whose rows z 70..79 are enemy ground,
 * driven the way StatePrepare and the preparation phase's buttons drive ControlMap.
 */
class ControlMapPlacementTest {

    private final ControlMap map = map(80, 80, 10, 40, 10, obstacle(70, 15));

    @Test
    void placesTowerAndRowOfWallsForTheirPrice() {
        Tower tower = tree();
        assertTrue(map.makePlacement(tower, 20, 40, false));
        assertEquals(90, map.getMoney());
        assertSame(tower, map.getMap()[40][20]);

        // A drag over x 42..68, z 30..38 is three wall steps of 9 cells: walls centred at x 46,
        // 55 and 64, each a new instance, placed side by side without colliding.
        assertTrue(map.canPlace(42, 30, 68, 38, 3 * 2));
        List<Wall> walls = new ArrayList<>();
        for (int x = 42 + 4; x <= 68; x += 9) {
            Wall wall = wall();
            assertTrue(map.makePlacement(wall, x, 34, false));
            walls.add(wall);
        }
        assertEquals(84, map.getMoney());
        assertEquals(4, map.getDefences().size());
        assertSame(walls.get(2), map.getMap()[34][64]);
        assertEquals(64, walls.get(2).getX());
    }

    @Test
    void placesNothingOnEnemyGroundWhenTooPoorOrOverlapping() {
        assertTrue(map.makePlacement(tree(), 20, 40, false));

        assertFalse(map.makePlacement(tree(), 60, 60, false), "tower reaching into the enemy strip");
        assertFalse(map.makePlacement(tree(), 30, 45, false), "tower overlapping a tower");
        assertFalse(map.makePlacement(wall(), 66, 18, false), "wall overlapping an obstacle");
        assertFalse(map.makePlacement(wall(), 45, 15, false), "wall overlapping the valuable object");
        map.setMoney(9);
        assertFalse(map.makePlacement(tree(), 55, 45, false), "tower costing 10 with 9 money");

        assertEquals(9, map.getMoney());
        assertEquals(1, map.getDefences().size());
        map.setMoney(10);
        assertTrue(map.makePlacement(tree(), 55, 45, false), "the same spot once it can be paid");

        map.setAttackingRound(true);
        assertThrows(IllegalStateException.class, () -> map.makePlacement(wall(), 60, 70, false));
    }

    @Test
    void upgradeCostsItsPriceAndSellingRefundsEverythingSpent() {
        Tower tower = tree();
        map.makePlacement(tower, 20, 40, false);

        // The Upgrade button: checks the money, then pays what levelUp returns.
        if (map.getMoney() >= tower.getNextLevelPrice()) {
            map.setMoney(map.getMoney() - tower.levelUp());
        }
        assertEquals(2, tower.getLevel());
        assertEquals(70, map.getMoney());
        assertEquals(40, tower.getDamageValue());
        assertEquals(60, tower.getRangeValue());

        // The Sell button: at full health the refund is price plus upgrade.
        assertEquals(30, map.sellPrice(tower));
        assertTrue(map.makePlacement(tower, tower.getX(), tower.getZ(), true));
        assertEquals(100, map.getMoney());
        assertTrue(map.getDefences().isEmpty());
        assertNull(map.getMap()[40][20]);
        assertTrue(map.canPlace(5, 25, 35, 55, 10), "the sold tower's ground is free again");
    }
}
