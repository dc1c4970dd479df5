/*
 * Builds the enemies for one wave from a ControlMap's round number and spawn area. createWave
 * makes a fixed number of enemies and alternates their kind by loop index. enemyStats then sets
 * combat values that grow with the round, and enemyPosition puts each enemy on a random tile
 * inside the spawn area. The generator uses a constant seed, so for the same spawn area the
 * positions come out in the same sequence on every call.
 */
package group0.gamestate;

import group0.cg.render.model.ModelLoader;
import group0.cg.render.texture.TextureLoader;
import group0.coupling.RenderAttachments;
import group0.gamestate.elements.Enemy;
import group0.gamestate.elements.SpawnArea;
import group0.gamestate.maps.ControlMap;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Random;

public class WaveGenerator {
        // wave generation 

    public static Collection<Enemy> createWave(ControlMap map, ModelLoader modelLoader, TextureLoader textureLoader) {
        RenderAttachments attachments = new RenderAttachments(modelLoader, textureLoader);
        Collection<Enemy> wave = new ArrayList<Enemy>();
        int round = map.getRoundNumber();
        SpawnArea spawnArea = map.getSpawnArea();

        // The constant seed 17 makes every call draw the same coordinate sequence, so waves on the
        // same spawn area place enemies identically.
        Random random = new Random(17L);

        int renderRadius = 2;

        // With amount 2 the loop yields exactly one CloseRange enemy (i = 0) and one AwayRange
        // enemy (i = 1).
        int amount = 2;
        for (int i = 0; i < amount; i++) {
            // name: alternate between close range and away range

            String name = "CloseRange";
            if (i % 2 == 1) {
                name = "AwayRange";
            }
            // The zeros passed here are overwritten by enemyStats and enemyPosition. The hitbox
            // length of 4 (renderRadius * 2) is replaced by 5 in enemyStats.
            Enemy enemy = new Enemy(name, 0, 0, attachments.whiteGhost1(), 0, 0, 0, false, renderRadius * 2, 0, false, 0,
                    0);
            enemyStats(enemy, round);
            enemyPosition(enemy, spawnArea, random);
            wave.add(enemy);
        }
        return wave;
    }

    private static void enemyStats(Enemy enemy, int round) {
       
        // create different stats depending on round number

        int damageValue = 0;
        int fireRate = 0;
        int rangeValue = 0;
        int hitBoxLength = 0;
        int maxHitPoints = 0;
        int movementSpeed = 0;
        int resourceValue = 0;

        // Any name other than "CloseRange" takes the ranged branch. At round 2 a CloseRange enemy
        // gets damage 6, hit points 100 + 70*4 = 380 and resource 20, while an AwayRange enemy
        // gets damage 3, hit points 50 + 40*4 = 210 and resource 20.
        if (enemy.getName().equals("CloseRange")) {
            damageValue = 2 + 2 * round;
            fireRate = 1;
            rangeValue = 1;
            hitBoxLength = 5;
            maxHitPoints = 100 + 70 * round * round;
            movementSpeed = 3;
           resourceValue = round * 10;

        } else {
          
            damageValue = 1 + round;
            fireRate = 1;
            rangeValue = 5;
            hitBoxLength = 5;
            maxHitPoints = 50 + 40 * round * round;
            movementSpeed = 2;
            resourceValue = round * 10;

        }
        enemy.setDamageValue(damageValue);
        enemy.setFireRate(fireRate);
        enemy.setRangeValue(rangeValue);
        enemy.setHitBoxLength(hitBoxLength);
        enemy.setMaxHitPoints(maxHitPoints);
        // Setting current hit points to the new maximum makes each enemy start at full health.
        enemy.setHitPoints(maxHitPoints);
        enemy.setMovementSpeed(movementSpeed);
        enemy.setResourceValue(resourceValue);
    }

    private static void enemyPosition(Enemy enemy, SpawnArea spawnArea, Random random) {
        
        
        int minX = spawnArea.minX;
        int maxX = spawnArea.maxX;
        int minZ = spawnArea.minZ;
        int maxZ = spawnArea.maxZ;

        // nextInt's bound is maxX - minX + 1, so both ends are included: minX 3, maxX 7 gives
        // 0..4, shifted to 3..7. The bound must be positive, so maxX must not be below minX.
        int xCor = random.nextInt(maxX - minX + 1) + minX; // generate random x coordinate within spawn area
        int zCor = random.nextInt(maxZ - minZ + 1) + minZ;

        enemy.setX(xCor); // set enemy position to x,z
        enemy.setZ(zCor);
    }

}
