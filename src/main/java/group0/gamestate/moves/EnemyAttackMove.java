package group0.gamestate.moves;

import group0.gamestate.elements.DefensiveObject;
import group0.gamestate.elements.Enemy;
import group0.gamestate.elements.Placeable;
import group0.gamestate.elements.ShootingObject;
import group0.gamestate.elements.Target;
import group0.gamestate.elements.Traversable;
import group0.gamestate.maps.ControlMap;

/**
 * Represents a move for an enemy attacking a target.
 */
public class EnemyAttackMove implements Move {
    /**
     * the enemy doing the attack
     */
    private Enemy attacker;

    /**
     * x position of the target
     */
    private int targetPositionX;

    /**
     * z position of the target
     */
    private int targetPositionZ;

    /**
     * the traversable target to attack
     */
    private Traversable target;

    /**
     * the HP of the target before the attack
     */
    private int targetHP;

    /**
     * The modified HP of the target after the attack.
     */
    private int targetHPModified;

    /**
     * Initialize an EnemyAttackMove with the specified attacker, target position, and control map.
     *
     * @param attacker        the Enemy initiating the attack
     * @param targetPositionX the x position of the target
     * @param targetPositionZ the z position of the target
     * @param controlMap      the control map representing the game state
     */
    public EnemyAttackMove(Enemy attacker, int targetPositionX, int targetPositionZ, ControlMap controlMap) {
        // The target is found once here, and its hit points and the damage are taken from the
        // state at construction. findTarget returns null when its search finds nothing, and the
        // next line needs a target.
        this.attacker = attacker;
        this.targetPositionX = targetPositionX;
        this.targetPositionZ = targetPositionZ;
        target = findTarget(controlMap);
        targetHP = target.getHitPoints();
        // The result can drop below zero because nothing clamps it. For example, 10 hit points
        // minus 3 damage gives 7, and 2 minus 5 gives -3.
        targetHPModified = targetHP - attacker.getDamageValue();
    }

    /**
     * the traversable target to be attacked
     *
     * @return the traversable target
     */
    public Traversable getTarget() {
        return target;
    }

    /**
     * Set the target of the enemy attack move.
     *
     * @param target the target to set
     */
    public void setTarget(DefensiveObject target) {
        // execute does not read this field, because it calls findTarget again on the map it is
        // given.
        this.target = target;
    }

    public ShootingObject getAttacker() {
        return attacker;
    }

    public int getTargetPositionX() {
        return targetPositionX;
    }

    public int getTargetPositionZ() {
        return targetPositionZ;
    }

    public void setAttacker(Enemy attacker) {
        this.attacker = attacker;
    }

    public void setTargetPositionX(int targetPositionX) {
        this.targetPositionX = targetPositionX;
    }

    public void setTargetPositionZ(int targetPositionZ) {
        this.targetPositionZ = targetPositionZ;
    }

    @Override
    public void execute(ControlMap controlMap) {
        Placeable[][] map = controlMap.getMap();
        // This searches again on the current map but applies the hit points computed in the
        // constructor. If the map changed in between, those values can land on another object.
        Target target = findTarget(controlMap);
        int remainingValue = targetHPModified;
        // At zero or below, only a defensive object is removed, from both the grid and the defence
        // list. The valuable object is never removed, so it gets the non-positive value through
        // the else branch.
        if (remainingValue <= 0 && !target.isValuableObject()) {
            if (target.isDefensiveObject()) {
                // destroy defence in map and list!
                map[target.getZ()][target.getX()] = null;
                controlMap.getDefences().remove(target);
            }
        } else {
            target.setHitPoints(remainingValue);
            // The grid is indexed [z][x], so the target is written back into its own cell.
            map[target.getZ()][target.getX()] = target;
        }
    }

    /**
     * The valuable object wins when it sits exactly on the target position. Otherwise the search
     * checks square rings of radius c around (x, z), nearest first, and returns the first
     * traversable cell that passes the range check, or null.
     */
    Traversable findTarget(ControlMap controlMap) {

        Traversable closestDefence = null;
        int x = targetPositionX;
        int z = targetPositionZ;
        int c = 0;

        if (controlMap.getValuableObject().getX() == x && controlMap.getValuableObject().getZ() == z) {
            return controlMap.getValuableObject();
        }

        // The ring radius runs from 0 to max(width, height) - 1, so the rings reach every cell of
        // the map. For a map 20 wide and 15 high, c goes from 0 to 19.
        while (closestDefence == null && c < Math.max(controlMap.getMap()[0].length, controlMap.getMap().length)) {
            for (int i = x - c; i <= x + c && closestDefence == null; i++) {
                //  checking to not go over the edge of the map
                int clampedX = Math.min(i, controlMap.getMap()[0].length - 1);
                clampedX = Math.max(clampedX, 0);

                int clampedZ = Math.max(z - c, 0);
                Placeable currentSquare = controlMap.getMap()[clampedZ][clampedX];

                if (isTraversableInRange(currentSquare, c)) {
                    closestDefence = (Traversable) currentSquare;
                }

                clampedZ = Math.min(z + c, controlMap.getMap().length - 1);
                currentSquare = controlMap.getMap()[clampedZ][clampedX];

                if (isTraversableInRange(currentSquare, c)) {
                    closestDefence = (Traversable) currentSquare;
                }
            }
            // The bounds skip the corner rows, because the loop above already covered the top and
            // bottom rows of the ring.
            for (int i = z - c + 1; i < z + c && closestDefence == null; i++) {
                //  checking to not go over the edge of the map
                int clampedZ = Math.min(i, controlMap.getMap().length - 1);
                clampedZ = Math.max(clampedZ, 0);

                int clampedX = Math.max(x - c, 0);
                Placeable currentSquare = controlMap.getMap()[clampedZ][clampedX];

                if (isTraversableInRange(currentSquare, c)) {
                    closestDefence = (Traversable) currentSquare;
                }

                clampedX = Math.min(x + c, controlMap.getMap()[0].length - 1);
                currentSquare = controlMap.getMap()[clampedZ][clampedX];

                if (isTraversableInRange(currentSquare, c)) {
                    closestDefence = (Traversable) currentSquare;
                }
            }
            c++;
        }
        if (closestDefence == null) {
            System.out.println("Traversal map is not null but no Traversable covers it on controlMap");
        }
        return closestDefence;
    }

    /**
     * The halves use integer division. Hitboxes 5 and 4 with range 3 give 2 + 2 + 3 = 7, so the
     * target is in reach up to ring radius c = 7.
     */
    private boolean isTraversableInRange(Placeable currentSquare, int c) {
        return currentSquare != null
                && currentSquare.isTraversable()
                && (currentSquare.getHitboxLength()/2 + attacker.getHitboxLength()/2 + attacker.getRangeValue()) >= c;
    }

    @Override
    public boolean isPlacementMove() {
        return false;
    }

    @Override
    public boolean isEnemyAttackMove() {
        return true;
    }

    @Override
    public boolean isTowerAttackMove() {
        return false;
    }

    @Override
    public boolean isAttackMove() {
        return true;
    }

    @Override
    public boolean isTraversalMove() {
        return false;
    }

    public int getTargetHP() {
        return targetHP;
    }

    public int getTargetHPModified() {
        return targetHPModified;
    }
}
