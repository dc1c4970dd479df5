/*
 * Loads the map that StateMenu.loadMap reads through the shared test window. It checks the map's
 * size, enemy spawn strip, valuable object, obstacles and starting money and round. Then it runs
 * one start, update, render and stop cycle of StatePrepare on that map. The handedOn list collects
 * any state the phase passes on, so an empty list afterwards means the preparation phase stayed
 * current.
 */
package group0.gamestate;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertTrue;

import group0.cg.window.WindowTestBase;
import group0.coupling.TreeRenderAttachment;
import group0.gamestate.elements.Obstacle;
import group0.gamestate.elements.SpawnArea;
import group0.gamestate.elements.ValuableObject;
import group0.gamestate.maps.ControlMap;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;

/**
 * The map the main menu's Play loads, and the preparation phase Play starts on it.
 */
class BundledMapTest extends WindowTestBase {

    @Test
    void playLoadsTheBundledMapAndThePreparationPhaseStartsOnIt() throws IOException {
        ControlMap map = StateMenu.loadMap(window);

        assertEquals(200, map.getTerritoryMap().getWidth());
        assertEquals(200, map.getTerritoryMap().getDepth());
        SpawnArea strip = map.getSpawnArea();
        // The strip bounds are inclusive: x 0..199 is the full 200-cell width, and z 188..199 is
        // the last twelve rows.
        assertEquals(List.of(0, 188, 199, 199), List.of(strip.minX, strip.minZ, strip.maxX, strip.maxZ));
        ValuableObject cherryBlossom = map.getValuableObject();
        assertEquals(List.of(100, 25, 300, 300), List.of(cherryBlossom.getX(), cherryBlossom.getZ(),
                cherryBlossom.getHitPoints(), cherryBlossom.getMaxHitPoints()));
        assertEquals(6, map.getObstacles().size());
        for (Obstacle obstacle : map.getObstacles()) {
            // Every obstacle on the bundled map must carry a TreeRenderAttachment.
            assertInstanceOf(TreeRenderAttachment.class, obstacle.getRenderAttachment());
        }
        assertTrue(map.getDefences().isEmpty());
        assertEquals(50, map.getMoney());
        assertEquals(1, map.getRoundNumber());

        List<GameState> handedOn = new ArrayList<>();
        StatePrepare prepare = new StatePrepare(map);
        // handedOn::add is the callback through which the state would pass on a successor; the
        // checks below expect it never to be called.
        prepare.start(window, handedOn::add);
        prepare.update();
        prepare.render(window.getRenderer());
        prepare.stop();
        // One update and render of the preparation phase must not switch the map into an attacking
        // round.
        assertFalse(map.isAttackingRound(), "the placement round");
        assertTrue(handedOn.isEmpty());
    }
}
