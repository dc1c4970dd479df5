package group0.gamestate.moves;

import group0.gamestate.elements.Enemy;
import group0.gamestate.elements.Tower;
import group0.gamestate.maps.ControlMap;

/**
 * Represents a move for a tower attacking a target enemy.
 */
public class TowerAttackMove implements Move {
    /**
     * the tower doing the attack
     */
    private Tower attacker;

    /**
     * the enemy being targeted
     */
    private Enemy target;

    /**
     * the x position of the target before the attack
     */
    private int targetPositionX;

    /**
     * the z position of the target before the attack
     */
    private int targetPositionZ;

    /**
     * the HP of the target before the attack
     */
    private int targetHP;

    /**
     * the modified HP of the target after the attack
     */
    private int targetHPModified;

    /**
     * A TowerAttackMove for the supplied attacker with the appropriate targeting fields.
     *
     * @param attacker the tower attacking the enemy
     */
    public TowerAttackMove(Tower attacker) {
        // The tower must already have a target. Its position and hit points are recorded now, and
        // the damage is applied only later.
        target = attacker.getTarget();
        this.attacker = attacker;
        targetPositionX = target.getX();
        targetPositionZ = target.getZ();
        targetHP = target.getHitPoints();
        // For example, 12 hit points and 5 damage give 7. The value can fall below zero.
        targetHPModified = targetHP - attacker.getDamageValue();
    }

    @Override
    public void execute(ControlMap controlMap) {
        // This overwrites whatever the enemy's hit points are now with the value from
        // construction. It does not remove the enemy at zero or below, and it ignores controlMap.
        target.setHitPoints(targetHPModified);
    }

    @Override
    public boolean isPlacementMove() {
        return false;
    }

    @Override
    public boolean isEnemyAttackMove() {
        return false;
    }

    @Override
    public boolean isTowerAttackMove() {
        return true;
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

    public Enemy getTarget() {
        return target;
    }
}
