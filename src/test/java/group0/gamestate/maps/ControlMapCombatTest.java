package group0.gamestate.maps;

import static group0.gamestate.maps.TestMaps.ghost;
import static group0.gamestate.maps.TestMaps.map;
import static group0.gamestate.maps.TestMaps.tree;
import static group0.gamestate.maps.TestMaps.wall;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import group0.gamestate.elements.Enemy;
import group0.gamestate.elements.Tower;
import group0.gamestate.elements.Wall;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.jupiter.api.Test;

/**
 * Towers and ghosts fighting over ControlMap.update, with the ghost spawned and the round started
 * the way StateAttack does it. The map is 60 x 100 with enemy ground at z 90..99 and the valuable
 * object (100 hp) at (30, 10).
 */
class ControlMapCombatTest {

    private final ControlMap map = map(60, 100, 10, 30, 10);

    private static void attack(ControlMap map, Enemy... wave) {
        List<Enemy> spawned = new ArrayList<>();
        for (Enemy enemy : wave) {
            assertTrue(map.spawnEnemy(enemy));
            spawned.add(enemy);
        }
        map.setAttackingRound(true);
        map.setEnemies(spawned);
    }

    @Test
    void towerShootsGhostDeadAndCollectsItsBounty() {
        // Fire rate 300 is a shot every update, so the update after the kill is a firing one.
        Tower tower = tree();
        tower.setFireRate(300);
        map.makePlacement(tower, 16, 50, false);
        Enemy ghost = ghost(45, 92);
        attack(map, ghost);

        List<Integer> hitPoints = new ArrayList<>();
        for (int update = 0; update < 100 && !ghost.isDead(); update++) {
            map.update();
            hitPoints.add(ghost.getHitPoints());
        }

        assertTrue(ghost.isDead(), "ghost still has " + ghost.getHitPoints() + " hp");
        assertEquals(150, hitPoints.stream().filter(hp -> hp < 170).findFirst().orElseThrow(),
                "a shot takes the tower's damage");
        assertTrue(map.getEnemies().isEmpty());
        assertFalse(Arrays.stream(map.getMap()).flatMap(Arrays::stream).anyMatch(cell -> cell == ghost));
        assertFalse(map.getCostMaps().containsKey(ghost));
        assertEquals(90 + 10, map.getMoney());
        assertEquals(100, map.getValuableObject().getHitPoints());

        // The tower lets go of the dead ghost and has nothing to shoot on the next update.
        map.update();
        assertFalse(tower.hasTarget());
    }

    @Test
    void towerDropsATargetThatIsOutOfReachTowardsLowerX() {
        ControlMap wide = map(120, 100, 10, 60, 10);
        Tower tower = tree();
        tower.setFireRate(300);
        wide.makePlacement(tower, 100, 60, false);
        Enemy ghost = ghost(5, 92);
        attack(wide, ghost);
        // As if the tower had locked on before the ghost walked 95 cells away, past its reach of 45.
        tower.setTarget(ghost);

        wide.update();

        assertFalse(tower.hasTarget());
        assertEquals(170, ghost.getHitPoints());
    }

    @Test
    void ghostInReachHitsTheValuableObjectEveryUpdate() {
        // Centres 13 apart: half hitboxes 2 + 10 plus the ghost's range 1.
        Enemy ghost = ghost(30, 23);
        attack(map, ghost);

        for (int i = 0; i < 3; i++) {
            map.update();
        }

        assertEquals(100 - 3 * 4, map.getValuableObject().getHitPoints());
        assertEquals(30, ghost.getX());
        assertEquals(23, ghost.getZ());
        assertSame(ghost, map.getMap()[23][30]);
    }

    @Test
    void ghostBlockedByATowerAttacksTheTowerNotTheFarValuableObject() {
        // 34 wide, so the tower's footprint (hitbox 30, grown by the ghost's 2) spans the map.
        ControlMap corridor = map(34, 100, 10, 17, 10);
        // The tower does no damage, so the ghost lives to reach it.
        Tower tower = tree();
        tower.setFireRate(1);
        tower.setDamageValue(0);
        corridor.makePlacement(tower, 17, 50, false);
        Enemy ghost = ghost(17, 92);
        attack(corridor, ghost);

        for (int update = 0; update < 40; update++) {
            corridor.update();
        }

        assertEquals(100, corridor.getValuableObject().getHitPoints(), "the blossom is out of the ghost's reach");
        assertTrue(tower.getHitPoints() < 100, "the tower in its way is hit");
    }

    @Test
    void ghostHeldUpByAWallAttacksOnceAnUpdateWhileAnotherWalks() {
        // Two walls close the 20-wide map at z 50; ghost a meets them, b walks on behind it.
        ControlMap closed = map(20, 100, 10, 10, 10);
        Wall left = wall();
        Wall right = wall();
        assertTrue(closed.makePlacement(left, 4, 50, false) && closed.makePlacement(right, 15, 50, false));
        Enemy a = ghost(10, 60);
        Enemy b = ghost(10, 95);
        attack(closed, a, b);
        for (int update = 0; update < 20 && left.getHitPoints() + right.getHitPoints() == 100; update++) {
            closed.update();
        }
        assertFalse(a.canMove(), "a is attacking a wall");

        for (int update = 0; update < 3; update++) {
            int wallHitPoints = left.getHitPoints() + right.getHitPoints();
            int bZ = b.getZ();
            closed.update();
            assertTrue(b.getZ() < bZ, "b walks");
            assertEquals(wallHitPoints - 4, left.getHitPoints() + right.getHitPoints(), "one hit of damage 4");
        }
    }
}
