package group0.gamestate.moves;

import group0.gamestate.elements.Enemy;
import group0.gamestate.maps.ControlMap;

/**
 * The move only carries the enemy, which callers read through getEnemy after isPlacementMove
 * returns true. Running execute leaves the control map untouched.
 */
public class EnemyPlacementMove implements Move {
    private final Enemy enemy;

    public EnemyPlacementMove(Enemy enemy) {
        this.enemy = enemy;
    }

    @Override
    public void execute(ControlMap controlMap) {
        // Placement moves aren't actually implemented, they are an empty shell for enemies and don't need to be executed
    }

    @Override
    public boolean isPlacementMove() {
        return true;
    }

    @Override
    public boolean isEnemyAttackMove() {
        return false;
    }

    @Override
    public boolean isTowerAttackMove() {
        return false;
    }

    @Override
    public boolean isAttackMove() {
        return false;
    }

    @Override
    public boolean isTraversalMove() {
        return false;
    }

    public Enemy getEnemy() {
        return enemy;
    }
}
