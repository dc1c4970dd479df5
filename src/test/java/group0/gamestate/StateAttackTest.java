/*
 * Drives StateAttack on a 60 x 100 test map with a wave from WaveGenerator. It checks that enemies
 * spawn inside the strip and walk towards the valuable object, and which state the attack hands
 * on. A cleared wave hands on StatePrepare for the next round. A valuable object with no hit
 * points hands on StateGameOver, even when the wave is cleared in the same update. The wave and
 * startAttack helpers both use the static window from WindowTestBase, and startAttack must run
 * before any update or render.
 */
package group0.gamestate;

import static group0.gamestate.maps.TestMaps.map;
import static group0.gamestate.maps.TestMaps.stepsToValuable;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import group0.cg.Camera;
import group0.cg.window.WindowTestBase;
import group0.gamestate.elements.Enemy;
import group0.gamestate.elements.SpawnArea;
import group0.gamestate.maps.ControlMap;

import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;

/**
 * A wave from WaveGenerator attacking a 60 x 100 map (enemy ground z 90..99, valuable object at
 * (30, 10)) through StateAttack, the attacking phase the Next Phase button starts, and the states
 * it hands on when the wave is cleared or the valuable object falls.
 */
class StateAttackTest extends WindowTestBase {

    @Test
    void waveSpawnsInTheStripAndWalksToTheValuableObject() {
        // Width 60, depth 100, the last 10 rows (z 90..99) as enemy ground, and the valuable
        // object at (30, 10).
        ControlMap map = map(60, 100, 10, 30, 10);
        List<Enemy> wave = wave(map);
        SpawnArea strip = map.getSpawnArea();
        // TestMaps builds the map on round 1, for which the wave must hold two enemies.
        assertEquals(2, wave.size());
        List<Integer> startSteps = new ArrayList<>();
        for (Enemy enemy : wave) {
            assertTrue(enemy.getX() >= strip.minX && enemy.getX() <= strip.maxX
                    && enemy.getZ() >= strip.minZ && enemy.getZ() <= strip.maxZ, "spawns on enemy ground");
            assertEquals(enemy.getMaxHitPoints(), enemy.getHitPoints());
            // Records each enemy's Chebyshev distance to the valuable object before the attack, so
            // its progress can be measured afterwards.
            startSteps.add(stepsToValuable(map, enemy));
        }

        StateAttack attack = startAttack(map, wave, new ArrayList<>());
        for (int update = 0; update < 30; update++) {
            attack.update();
        }
        attack.stop();

        assertTrue(map.isAttackingRound());
        assertEquals(2, map.getEnemies().size());
        for (int i = 0; i < 2; i++) {
            Enemy enemy = wave.get(i);
            assertTrue(map.getEnemies().contains(enemy));
            // The enemy must occupy the grid cell at its own coordinates, and the grid is indexed
            // [z][x].
            assertSame(enemy, map.getMap()[enemy.getZ()][enemy.getX()]);
            // The 30 updates must shorten each enemy's distance by at least 25 steps.
            assertTrue(startSteps.get(i) - stepsToValuable(map, enemy) >= 25,
                    "ghost " + i + " from " + startSteps.get(i) + " to " + stepsToValuable(map, enemy) + " steps");
        }
    }

    /** The round's wave, from WaveGenerator. */
    private static List<Enemy> wave(ControlMap map) {
        return new ArrayList<>(WaveGenerator.createWave(map, window.getModelLoader(), window.getTextureLoader()));
    }

    /** Starts an attack by the wave on the map; the states it hands on go to handedOn. */
    private static StateAttack startAttack(ControlMap map, List<Enemy> wave, List<GameState> handedOn) {
        StateAttack attack = new StateAttack(map, new Camera(0, 225, 0, 75, 0, -100, 0, -100, 160, 250, 200), wave);
        // handedOn::add receives each state StateAttack passes on, so the tests can inspect the
        // transition.
        attack.start(window, handedOn::add);
        return attack;
    }

    @Test
    void clearedWaveHandsOnTheNextRoundsPreparation() {
        ControlMap map = map(60, 100, 10, 30, 10);
        // The score starts at 30, and a cleared round must raise it to the 40 asserted below.
        map.setScore(30);
        List<Enemy> wave = wave(map);
        List<GameState> handedOn = new ArrayList<>();
        StateAttack attack = startAttack(map, wave, handedOn);
        attack.update(); // the second ghost spawns
        assertEquals(2, map.getEnemies().size());
        attack.render(window.getRenderer());
        assertTrue(handedOn.isEmpty(), "nothing is handed on while the wave is alive");

        // jackPot sums each enemy's resource value before they die: the amount money must grow by
        // once the wave is cleared.
        int jackPot = 0;
        for (Enemy enemy : wave) {
            jackPot += enemy.getResourceValue();
            // Zero hit points makes each enemy dead without any tower firing; the next update
            // removes them from the map's enemy list.
            enemy.setHitPoints(0);
        }
        attack.update();
        assertTrue(map.getEnemies().isEmpty());
        // Money is read after the clearing update, so the check against money + jackPot shows the
        // bounty is added during the render that hands on StatePrepare.
        int money = map.getMoney();
        attack.render(window.getRenderer());

        assertEquals(1, handedOn.size());
        assertInstanceOf(StatePrepare.class, handedOn.get(0));
        // The round number goes from 1 to 2 when the cleared wave hands on the next preparation
        // phase.
        assertEquals(2, map.getRoundNumber());
        assertEquals(40, map.getScore());
        assertEquals(money + jackPot, map.getMoney());
    }

    @Test
    void fallenValuableObjectHandsOnTheGameOverMenu() {
        ControlMap map = map(60, 100, 10, 30, 10);
        List<GameState> handedOn = new ArrayList<>();
        StateAttack attack = startAttack(map, wave(map), handedOn);
        // The valuable object falls before any update, so render alone must hand on StateGameOver.
        map.getValuableObject().setHitPoints(0);
        attack.render(window.getRenderer());
        assertEquals(1, handedOn.size());
        assertInstanceOf(StateGameOver.class, handedOn.get(0));
    }

    @Test
    void valuableObjectFallingAsTheWaveIsClearedEndsTheGame() {
        ControlMap map = map(60, 100, 10, 30, 10);
        List<Enemy> wave = wave(map);
        List<GameState> handedOn = new ArrayList<>();
        StateAttack attack = startAttack(map, wave, handedOn);
        attack.update(); // the second ghost spawns
        for (Enemy enemy : wave) {
            enemy.setHitPoints(0);
        }
        attack.update();
        // The valuable object falls after the wave is cleared but before the render that would
        // hand on StatePrepare. Game over wins, and the round number stays 1.
        map.getValuableObject().setHitPoints(0);
        attack.render(window.getRenderer());

        assertEquals(1, handedOn.size());
        assertInstanceOf(StateGameOver.class, handedOn.get(0));
        assertEquals(1, map.getRoundNumber());
    }
}
