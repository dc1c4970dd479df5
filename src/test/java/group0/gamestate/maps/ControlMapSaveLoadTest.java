/*
 * Builds an 80 x 80 map with two obstacles, a tower and two walls, then changes the money, the
 * round and the valuable object's hit points. It saves the map to bytes, loads them through
 * ControlMap.load with RenderAttachments.fromId under its own window, and saves the loaded map
 * again. Equal byte arrays show that load reads back everything save writes. The remaining checks
 * confirm the loaded map starts in the placement round with no enemies. They also confirm each
 * object gets a render attachment of the game's own type, carrying the id it was saved with.
 */
package group0.gamestate.maps;

import static group0.gamestate.maps.TestMaps.map;
import static group0.gamestate.maps.TestMaps.obstacle;
import static group0.gamestate.maps.TestMaps.tree;
import static group0.gamestate.maps.TestMaps.wall;
import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import group0.cg.window.Window;
import group0.coupling.BasicRenderAttachment;
import group0.coupling.DefenceRenderAttachment;
import group0.coupling.ObstacleRenderAttachment;
import group0.coupling.RenderAttachments;
import group0.gamestate.elements.DefensiveObject;
import group0.gamestate.elements.Obstacle;
import group0.gamestate.elements.Tower;
import group0.gamestate.elements.Wall;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.stream.Stream;

import org.junit.jupiter.api.Test;

/**
 * Saving a map with obstacles, towers and walls and loading it back the way StateMenu loads the
 * bundled map, with the game's own render attachments (which need a GL context).
 */
class ControlMapSaveLoadTest {

    /**
     * Serialises the map into memory, so two saves can be compared byte for byte.
     */
    private static byte[] save(ControlMap map) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        map.save(new DataOutputStream(bytes));
        return bytes.toByteArray();
    }

    @Test
    void loadsWhatWasSavedWithDrawableAttachments() throws IOException {
        // Obstacles stand at (70, 40) and (10, 15), the enemy ground is rows z 70..79, and the
        // valuable object is at (40, 10).
        ControlMap original = map(80, 80, 10, 40, 10, obstacle(70, 40), obstacle(10, 15));
        original.makePlacement(tree(), 20, 40, false);
        original.makePlacement(wall(), 50, 60, false);
        // This wall is centred nine cells from the first, the same spacing the placement tests use
        // for side-by-side walls of hitbox 8.
        original.makePlacement(wall(), 59, 60, false);
        original.setMoney(77);
        original.setRoundNumber(3);
        original.getValuableObject().setHitPoints(60);
        byte[] saved = save(original);

        ControlMap loaded;
        // This class does not extend WindowTestBase, so it opens its own window, and
        // try-with-resources closes it as soon as load returns.
        try (Window window = new Window(320, 240)) {
            loaded = ControlMap.load(new DataInputStream(new ByteArrayInputStream(saved)),
                    new RenderAttachments(window.getModelLoader(), window.getTextureLoader())::fromId);
        }

        // Saving the loaded map must reproduce the original bytes exactly.
        assertArrayEquals(saved, save(loaded), "territory, blossom, money, round and every object");
        assertEquals(77, loaded.getMoney());
        assertEquals(3, loaded.getRoundNumber());
        assertEquals(60, loaded.getValuableObject().getHitPoints());
        assertEquals(RoundType.PlacementROund, loaded.getRound());
        assertTrue(loaded.getEnemies().isEmpty());
        // The spawn area is rebuilt from the loaded territory: its rows start at z 70 and reach x
        // 79.
        assertEquals(70, loaded.getSpawnArea().minZ);
        assertEquals(79, loaded.getSpawnArea().maxX);

        for (Obstacle obstacle : loaded.getObstacles()) {
            assertInstanceOf(ObstacleRenderAttachment.class, obstacle.getRenderAttachment());
            assertEquals(1, obstacle.getRenderAttachment().getId());
        }
        List<DefensiveObject> defences = new ArrayList<>(loaded.getDefences());
        assertEquals(3, defences.size());
        // Defences come back in placement order: the tower first, then the two walls.
        Tower tower = assertInstanceOf(Tower.class, defences.get(0));
        // 5, 8 and 11 are the ids TestMaps.tree gives its three level attachments.
        assertEquals(List.of(5, 8, 11), List.of(tower.getRenderAttachment1().getId(),
                tower.getRenderAttachment2().getId(), tower.getRenderAttachment3().getId()));
        // Three distinct models mean fromId built a separate model for each tower level.
        assertEquals(3, Stream.of(tower.getRenderAttachment1(), tower.getRenderAttachment2(), tower.getRenderAttachment3())
                .map(level -> ((BasicRenderAttachment) level).getModel().getModel()).distinct().count(),
                "each level draws its own model");
        assertInstanceOf(Wall.class, defences.get(2));
        for (DefensiveObject defence : defences) {
            assertInstanceOf(DefenceRenderAttachment.class, defence.getRenderAttachment());
            // Each loaded defence must occupy the grid cell at its own coordinates.
            assertSame(defence, loaded.getMap()[defence.getZ()][defence.getX()]);
        }
        // 4 is the id TestMaps.wall gives every wall's attachment.
        assertEquals(4, defences.get(1).getRenderAttachment().getId());
    }
}
