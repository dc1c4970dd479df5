package group0.gamestate.maps;

import group0.gamestate.elements.Enemy;
import group0.gamestate.elements.Obstacle;
import group0.gamestate.elements.RenderAttachment;
import group0.gamestate.elements.Tower;
import group0.gamestate.elements.ValuableObject;
import group0.gamestate.elements.Wall;
import group0.gamestate.territory.TerritoryMap;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.util.ArrayList;
import java.util.Arrays;

/**
 * Builds the maps and objects the tests play with, with the stats the game gives them
 * (StatePrepare for defences, WaveGenerator's round 1 for the ghost).
 */
public final class TestMaps {

    private TestMaps() {
    }

    /**
     * A placement-round map whose last strip rows (highest z) are ENEMY ground, with a valuable
     * object of 100 hit points and 100 money, built the way ControlMap.load builds one.
     */
    public static ControlMap map(int width, int depth, int strip, int valuableX, int valuableZ,
            Obstacle... obstacles) {
        try {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            DataOutputStream out = new DataOutputStream(bytes);
            out.writeInt(depth);
            out.writeInt(width);
            for (int z = 0; z < depth; z++) {
                for (int x = 0; x < width; x++) {
                    out.writeByte(z >= depth - strip ? 1 : 0);
                }
            }
            TerritoryMap territory = TerritoryMap.load(new DataInputStream(new ByteArrayInputStream(bytes.toByteArray())));
            return new ControlMap(territory, false, new ValuableObject(20, 100, valuableX, valuableZ, 100), 100,
                    new ArrayList<>(), new ArrayList<>(), new ArrayList<>(Arrays.asList(obstacles)), null, 1);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    public static RenderAttachment attachment(int id) {
        return new RenderAttachment() {
            @Override
            public int getId() {
                return id;
            }

            @Override
            public float getHeight() {
                return 1;
            }
        };
    }

    /** The "Tree" tower: price 10, upgrade 20, hitbox 30, 100 hp, damage 20, fire rate 160, range 30. */
    public static Tower tree() {
        return new Tower("Tree", 0, 0, attachment(5), attachment(8), attachment(11), 10, 20, 2, 30, 100, 20, 160, 30,
                false);
    }

    /** The wall: hitbox 8, 50 hp, price 2. */
    public static Wall wall() {
        return new Wall(attachment(4), 0, 0, 8, 50, 50, "Wall", 2, 1, 50);
    }

    /** Round 1 "CloseRange" ghost: damage 4, range 1, hitbox 5, 170 hp, bounty 10. */
    public static Enemy ghost(int x, int z) {
        return new Enemy("CloseRange", x, z, attachment(2), 4, 1, 1, false, 5, 170, false, 3, 10);
    }

    public static Obstacle obstacle(int x, int z) {
        return new Obstacle("Tree", x, z, attachment(1), 10);
    }

    /** Chebyshev distance from the enemy to the valuable object of map: the number of moves it needs. */
    public static int stepsToValuable(ControlMap map, Enemy enemy) {
        return Math.max(Math.abs(enemy.getX() - map.getValuableObject().getX()),
                Math.abs(enemy.getZ() - map.getValuableObject().getZ()));
    }
}
