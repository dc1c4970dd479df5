/*
 * Maintains per-cell pathing grids for one enemy type over the ControlMap grid, indexed [z][x].
 * The cost grid starts from a base of 1, takes obstacle and tower damage costs, and is scaled by a
 * multiplier grid that traversable defences and the valuable object raise on their borders. A
 * separate count grid records cells blocked by obstacles and other enemies. ComputeMap builds
 * everything once, then the add and remove methods patch only the rectangle each element covers,
 * widened by half the planning enemy's hitbox. finalCostMap mirrors costMap but holds
 * OBSTACLE_VALUE where the blocking count is positive, and the observing constructor keeps all
 * grids current by applying each Move reported to update.
 */
package group0.gamestate.maps;

import group0.gamestate.elements.DefensiveObject;
import group0.gamestate.elements.Enemy;
import group0.gamestate.elements.Obstacle;
import group0.gamestate.elements.Placeable;
import group0.gamestate.elements.Tower;
import group0.gamestate.elements.Traversable;
import group0.gamestate.moves.EnemyAttackMove;
import group0.gamestate.moves.EnemyPlacementMove;
import group0.gamestate.moves.Move;
import group0.gamestate.moves.TowerAttackMove;
import group0.gamestate.moves.TraversalMove;

import java.util.ArrayList;
import java.util.Map;
import java.util.Observable;
import java.util.Observer;

public class TraversalMap
        implements Observer {

    /**
     * Enemy the paths are planned for: its hitbox length widens every footprint, and ComputeMap
     * and traversal moves skip it as a blocker.
     */
    Enemy enemyType;
    /**
     * Invariant: each cell holds its summed base, obstacle and tower costs times that cell's
     * multiplierMap value; every change divides the multiplier out, edits, and multiplies it back
     * to keep this.
     */
    double[][] costMap;
    /**
     * Count of traversable elements whose padded footprint covers each cell.
     */
    int[][] traversalMap;
    /**
     * Count of obstacles and other enemies covering each cell; any positive count makes the cell
     * blocked in finalCostMap.
     */
    int[][] obstacleMap;
    /**
     * Starts at 1 in every cell; each traversable adds its multiplier only on the border cells of
     * its footprint.
     */
    double[][] multiplierMap;
    final boolean simulatedMap;
    ControlMap cm;
    /**
     * Cost added under obstacles and written into finalCostMap for any blocked cell.
     */
    double OBSTACLE_VALUE = 100000;
    private double[][] finalCostMap;
    Map<String, Integer> valueFunction;

    /**
     * Tracks the live game: it registers before computing so later moves reach update, and other
     * enemies count as blockers.
     */
    TraversalMap(ControlMap cm, Enemy enemy) {
        this.cm = cm;
        this.enemyType = enemy;
        simulatedMap = false;
        cm.addObserver(this);
        ComputeMap();
    }

    /**
     * This constructor builds the grids without the enemies and does not observe cm.
     */
    public TraversalMap(ControlMap cm) {
        this.cm = cm;
        // A default enemy is used only for the hitbox length that widens footprints.
        enemyType = new Enemy();
        simulatedMap = true;
        ComputeMap();
    }

    private void ComputeMap() {

        // Width comes from the first row, so a map with no rows fails here.
        int width = cm.getMap()[0].length;
        int height = cm.getMap().length;

        costMap = new double[height][width];
        traversalMap = new int[height][width];
        multiplierMap = new double[height][width];
        for (int i = 0; i < height; i++) {
            for (int j = 0; j < width; j++) {
                multiplierMap[i][j] = 1;
            }
        }

        obstacleMap = new int[height][width];
        finalCostMap = new double[height][width];

        for (int i = 0; i < height; i++) {
            for (int j = 0; j < width; j++) {
                costMap[i][j] = 1;
            }
        }


        // Obstacles go in first, so multipliers added afterwards scale their cost through the
        // divide-and-reapply step.
        for (Obstacle o : cm.getObstacles()) {
            addObstacle(o);
        }

        addCurrentMultiplier(cm.getValuableObject());


        for (DefensiveObject t : cm.getDefences()) {
            if (t.isTower()) {
                addTower((Tower) t);
            }
        }

        for (DefensiveObject w : cm.getDefences()) {
            if (w.isWall()) {
                addCurrentMultiplier(w);
            }
        }

        // addObstacle does not refresh finalCostMap, so this copy is what puts obstacles in;
        // obstacle cells keep their scaled costMap value here until a later recompute over them
        // writes OBSTACLE_VALUE.
        copyMatrix(costMap, finalCostMap);

        // Other enemies are added after the copy because addEnemy marks them only through
        // obstacleMap and its own recompute of their footprint.
        if (!simulatedMap) for (Enemy e : cm.getEnemies()) {
            if (e != enemyType) {
                addEnemy(e);
            }
        }
    }

    private void copyMatrix(double[][] giving, double[][] receiving) {
        for (int i = 0; i < giving.length; i++) {
            for (int j = 0; j < giving[0].length; j++) {
                receiving[i][j] = giving[i][j];
            }
        }
    }

    /**
     * Bounds are inclusive on both axes; callers clamp them to the grid first.
     */
    void incrementTraversalMap(int startX, int endX, int startZ, int endZ, int value) {
        for (int i = startZ; i <= endZ; i++) {
            for (int j = startX; j <= endX; j++) {
                traversalMap[i][j] += value;
            }
        }
    }

    /**
     * The footprint is the enemy's hitbox padded by half the planning enemy's hitbox, inclusive
     * and clamped to the grid: at x=10 with lengths 3 and 2 it spans 10-1-1=8 to 12. Only
     * obstacleMap changes, so costMap is untouched and removal is exact.
     */
    void addEnemy(Enemy e) {
        int positionX = e.getX();
        int positionZ = e.getZ();
        int length = e.getHitboxLength();
        int ownLength = enemyType.getHitboxLength();
        int startX = Math.max(positionX - length / 2 - ownLength / 2, 0);
        int startZ = Math.max(positionZ - length / 2 - ownLength / 2, 0);
        int endX = Math.min(positionX + length / 2 + ownLength / 2, costMap[0].length - 1);
        int endZ = Math.min(positionZ + length / 2 + ownLength / 2, costMap.length - 1);

        incrementObstacleMap(startX, endX, startZ, endZ, 1);
        recomputeFinalCostMap(startX, endX, startZ, endZ);
    }

    /**
     * The rectangle is recomputed rather than remembered, so the enemy must have the same position
     * and hitbox as when it was added.
     */
    void removeEnemy(Enemy e) {
        int positionX = e.getX();
        int positionZ = e.getZ();
        int length = e.getHitboxLength();
        int ownLength = enemyType.getHitboxLength();
        int startX = Math.max(positionX - length / 2 - ownLength / 2, 0);
        int startZ = Math.max(positionZ - length / 2 - ownLength / 2, 0);
        int endX = Math.min(positionX + length / 2 + ownLength / 2, costMap[0].length - 1);
        int endZ = Math.min(positionZ + length / 2 + ownLength / 2, costMap.length - 1);

        incrementObstacleMap(startX, endX, startZ, endZ, -1);
        recomputeFinalCostMap(startX, endX, startZ, endZ);
    }

    private void incrementObstacleMap(int startX, int endX, int startZ, int endZ, int value) {
        for (int i = startZ; i <= endZ; i++) {
            for (int j = startX; j <= endX; j++) {
                obstacleMap[i][j] += value;
            }
        }
    }

    /**
     * Tower cost covers the padded hitbox widened by the range on each side. Dividing out the
     * multiplier before adding damage and reapplying it keeps costMap scaled: a cell at cost 2
     * with multiplier 2 and damage 5 goes 2/2=1, 1+5=6, 6*2=12.
     */
    void addTower(Tower t) {
        int positionX = t.getX();
        int positionZ = t.getZ();
        int length = t.getHitboxLength();
        int ownLength = enemyType.getHitboxLength();

        int range = t.getRangeValue();
        int startX = Math.max(positionX - length / 2 - ownLength / 2 - range, 0);
        int startZ = Math.max(positionZ - length / 2 - ownLength / 2 - range, 0);
        int endX = Math.min(positionX + length / 2 + ownLength / 2 + range, traversalMap[0].length - 1);
        int endZ = Math.min(positionZ + length / 2 + ownLength / 2 + range, traversalMap.length - 1);

        int value = t.getDamageValue();

        removeMultiplierMap(startX, endX, startZ, endZ);
        addCost(startX, endX, startZ, endZ, value);
        applyMultiplierMap(startX, endX, startZ, endZ);
        // The tower also adds its own traversal multiplier over its padded hitbox, without the
        // range.
        addCurrentMultiplier(t);
        recomputeFinalCostMap(startX, endX, startZ, endZ);
    }

    /**
     * Blocked cells get the fixed OBSTACLE_VALUE instead of their scaled cost.
     */
    void recomputeFinalCostMap(int startX, int endX, int startZ, int endZ) {
        for (int i = startZ; i <= endZ; i++) {
            for (int j = startX; j <= endX; j++) {
                if (obstacleMap[i][j] > 0) {
                    finalCostMap[i][j] = OBSTACLE_VALUE;
                } else {
                    finalCostMap[i][j] = costMap[i][j];
                }
            }
        }
    }


    /**
     * Obstacles both add OBSTACLE_VALUE to costMap and raise obstacleMap; finalCostMap is left for
     * the caller to refresh.
     */
    void addObstacle(Obstacle obstacle) {
        int positionX = obstacle.getX();
        int positionZ = obstacle.getZ();
        int length = obstacle.getHitboxLength();
        int ownLength = enemyType.getHitboxLength();

        int startX = Math.max(positionX - length / 2 - ownLength / 2, 0);
        int startZ = Math.max(positionZ - length / 2 - ownLength / 2, 0);
        int endX = Math.min(positionX + length / 2 + ownLength / 2, costMap[0].length - 1);
        int endZ = Math.min(positionZ + length / 2 + ownLength / 2, costMap.length - 1);

        addCost(startX, endX, startZ, endZ, OBSTACLE_VALUE);
        incrementObstacleMap(startX, endX, startZ, endZ, 1);
    }

    /**
     * Undoes addTower only if range, damage, hitbox and multiplier read the same as when it was
     * added, which update ensures by restoring the old hit points first.
     */
    void removeTower(Tower t) {
        int positionX = t.getX();
        int positionZ = t.getZ();
        int length = t.getHitboxLength();
        int ownLength = enemyType.getHitboxLength();

        int range = t.getRangeValue();
        int startX = Math.max(positionX - length / 2 - ownLength / 2 - range, 0);
        int startZ = Math.max(positionZ - length / 2 - ownLength / 2 - range, 0);
        int endX = Math.min(positionX + length / 2 + ownLength / 2 + range, traversalMap[0].length - 1);
        int endZ = Math.min(positionZ + length / 2 + ownLength / 2 + range, traversalMap.length - 1);

        int value = t.getDamageValue();

        removeMultiplierMap(startX, endX, startZ, endZ);
        addCost(startX, endX, startZ, endZ, -value);
        applyMultiplierMap(startX, endX, startZ, endZ);
        removeCurrentMultiplier(t);
        recomputeFinalCostMap(startX, endX, startZ, endZ);
    }

    /**
     * Divides every cell in the rectangle by its multiplier, adds the element's value on the
     * border cells, then multiplies back, so interior cells return to their old cost. A border
     * cell at cost 3 with multiplier 1 and value 0.5 goes 3/1=3, then 3*1.5=4.5.
     */
    void addCurrentMultiplier(Traversable w) {

        int positionX = w.getX();
        int positionZ = w.getZ();
        int length = w.getHitboxLength();
        int ownLength = enemyType.getHitboxLength();

        int startX = Math.max(positionX - length / 2 - ownLength / 2, 0);
        int startZ = Math.max(positionZ - length / 2 - ownLength / 2, 0);
        int endX = Math.min(positionX + length / 2 + ownLength / 2, traversalMap[0].length - 1);
        int endZ = Math.min(positionZ + length / 2 + ownLength / 2, traversalMap.length - 1);

        double MultiplierValue = w.getCurrentTraversalMultiplier();

        removeMultiplierMap(startX, endX, startZ, endZ);
        addMultiplier(startX, endX, startZ, endZ, MultiplierValue);
        applyMultiplierMap(startX, endX, startZ, endZ);
        incrementTraversalMap(startX, endX, startZ, endZ, 1);
        recomputeFinalCostMap(startX, endX, startZ, endZ);
    }

    /**
     * Reads the element's current multiplier, so it must match the value read when the element was
     * added for the subtraction to cancel.
     */
    void removeCurrentMultiplier(Traversable w) {
        int positionX = w.getX();
        int positionZ = w.getZ();
        int length = w.getHitboxLength();
        int ownLength = enemyType.getHitboxLength();
        int startX = Math.max(positionX - length / 2 - ownLength / 2, 0);
        int startZ = Math.max(positionZ - length / 2 - ownLength / 2, 0);
        int endX = Math.min(positionX + length / 2 + ownLength / 2, traversalMap[0].length - 1);
        int endZ = Math.min(positionZ + length / 2 + ownLength / 2, traversalMap.length - 1);



        double MultiplierValue = w.getCurrentTraversalMultiplier();

        removeMultiplierMap(startX, endX, startZ, endZ);
        addMultiplier(startX, endX, startZ, endZ, -MultiplierValue);
        applyMultiplierMap(startX, endX, startZ, endZ);
        incrementTraversalMap(startX, endX, startZ, endZ, -1);
        recomputeFinalCostMap(startX, endX, startZ, endZ);
    }

    /**
     * Must follow removeMultiplierMap over the same rectangle, otherwise cells are scaled twice.
     */
    private void applyMultiplierMap(int startX, int endX, int startZ, int endZ) {
        for (int i = startZ; i <= endZ; i++) {
            for (int j = startX; j <= endX; j++) {
                costMap[i][j] *= multiplierMap[i][j];
            }
        }
    }

    private void removeMultiplierMap(int startX, int endX, int startZ, int endZ) {
        for (int i = startZ; i <= endZ; i++) {
            for (int j = startX; j <= endX; j++) {
                // Cells with a zero multiplier raise an exception before any division.
                if (multiplierMap[i][j] == 0) {

                    throw new NullPointerException("division by zero");
                }
                costMap[i][j] /= multiplierMap[i][j];
            }
        }
    }

    /**
     * Gathers the traversable elements stored in cm's grid over the rectangle, then adds each
     * one's multiplier in turn.
     */
    private void addMultipliers(int startX, int endX, int startZ, int endZ) {
        ArrayList<Traversable> list = new ArrayList<>();
        for (int i = startZ; i <= endZ; i++) {
            for (int j = startX; j <= endX; j++) {
                Placeable object = cm.getMap()[i][j];
                if (object != null && object.isTraversable()) {
                    list.add((Traversable) object);
                }
            }
        }
        for (Traversable w : list) {
            addCurrentMultiplier(w);
        }
    }

    /**
     * Same scan as addMultipliers, removing each gathered element's multiplier instead.
     */
    private void removeMultipliers(int startX, int endX, int startZ, int endZ) {
        ArrayList<Traversable> list = new ArrayList<>();
        for (int i = startZ; i <= endZ; i++) {
            for (int j = startX; j <= endX; j++) {
                Placeable object = cm.getMap()[i][j];
                if (object != null && object.isTraversable()) {
                    list.add((Traversable) object);
                }
            }
        }
        for (Traversable w : list) {
            removeCurrentMultiplier(w);
        }
    }

    /**
     * Subtracts the given value on the rectangle's border cells without touching costMap.
     */
    private void removeMultipliers(int startX, int endX, int startZ, int endZ, float MultiplierValue) {
        addMultiplier(startX, endX, startZ, endZ, -MultiplierValue);
    }

    // Only the border cells of the rectangle receive the multiplier, each once, also where the
    // rectangle is one cell wide or deep.
    private void addMultiplier(int startX, int endX, int startZ, int endZ, double MultiplierValue) {
        for (int i = startZ; i <= endZ; i++) {
            multiplierMap[i][startX] += MultiplierValue;
            if (endX != startX) multiplierMap[i][endX] += MultiplierValue;
        }

        for (int i = startX + 1; i < endX; i++) {
            multiplierMap[startZ][i] += MultiplierValue;
            if (endZ != startZ) multiplierMap[endZ][i] += MultiplierValue;
        }
    }

    /**
     * Adds to costMap directly; the tower methods wrap it in the divide-and-reapply step so the
     * added cost is scaled.
     */
    void addCost(int startX, int endX, int startZ, int endZ, double value) {
        for (int i = startZ; i <= endZ; i++) {
            for (int j = startX; j <= endX; j++) {
                costMap[i][j] += value;
            }
        }
    }

    @Override
    public void update(Observable o, Object arg) {
        // Each notification is cast to a Move; attack moves are split by side, and moves of any
        // other kind leave the map unchanged.
        Move m = (Move) arg;
        if (m.isAttackMove()) {
            if (m.isEnemyAttackMove()) {
                Traversable target = ((EnemyAttackMove) m).getTarget();

                int targetHP = ((EnemyAttackMove) m).getTargetHP();
                int targetNewHP = ((EnemyAttackMove) m).getTargetHPModified();

                // A destroyed defence is removed at its old hit points so the subtraction matches
                // what was added.
                if (targetNewHP <= 0) {
                    target.setHitPoints(targetHP);
                    removeDefence(target);
                } else {
                    // Damaged defences are removed at the old hit points and re-added at the new
                    // ones, since their cost and multiplier are read from current state.
                    target.setHitPoints(targetHP);
                    if (target.isTower()) {
                        removeTower((Tower) target);
                        target.setHitPoints(targetNewHP);
                        addTower((Tower) target);

                    } else {
                        removeCurrentMultiplier(target);
                        target.setHitPoints(targetNewHP);
                        addCurrentMultiplier(target);
                    }
                }
            }
            else{
                Enemy target = ((TowerAttackMove) m).getTarget();
                int targetHP = ((TowerAttackMove) m).getTargetHP();
                int targetNewHP = ((TowerAttackMove) m).getTargetHPModified();

                // Only a killed enemy changes the map. A damaged enemy still blocks the same
                // cells, and the enemy this map plans for never blocked any.
                if (targetNewHP <= 0 && target != enemyType) {
                    removeEnemy(target);
                }

            }
        } else if (m.isTraversalMove()) {
            TraversalMove traversalMove = (TraversalMove) m;
            int x = traversalMove.getStartX();
            int z = traversalMove.getStartZ();
            int x2 = traversalMove.getEndX();
            int z2 = traversalMove.getEndZ();
            // The mover is looked up in cm's grid at the start cell, so update expects the enemy
            // to still be stored there.
            Enemy traveler = (Enemy) cm.getMap()[z][x];
            if (traveler != enemyType) {
                removeEnemy(traveler);
                // Coordinates are set to the end cell only for addEnemy and then put back, so this
                // map records the move without moving the enemy object itself.
                traveler.setX(x2);
                traveler.setZ(z2);
                addEnemy(traveler);
                traveler.setX(x);
                traveler.setZ(z);
            }
        } else if (m.isPlacementMove()) {
            // A newly placed enemy starts blocking its padded footprint.
            addEnemy(((EnemyPlacementMove) m).getEnemy());
        }
    }

    /**
     * Towers get range-widened cost plus their multiplier; other traversables get only their
     * multiplier.
     */
    public void addDefence(Traversable d) {
        if (d.isTower()) addTower((Tower) d);
        else addCurrentMultiplier(d);
    }

    public void removeDefence(Traversable d) {
        if (d.isTower()) removeTower((Tower) d);
        else removeCurrentMultiplier(d);
    }

    /**
     * Returns the live array, so callers see later updates and any writes they make change this
     * map.
     */
    public double[][] getFinalCostMap() {
        return finalCostMap;
    }

    public int[][] getTraversalMap() {
        return traversalMap;
    }

    public int[][] getObstacleMap() {
        return obstacleMap;
    }
}
