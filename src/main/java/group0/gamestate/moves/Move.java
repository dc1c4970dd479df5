package group0.gamestate.moves;

import group0.gamestate.maps.ControlMap;

/**
 * One change to a control map. The is...Move questions let observers tell the kinds apart
 * before they cast.
 */
public interface Move {

    /**
     * Applies this move to the given map.
     *
     * @param controlMap the map to change
     */
    public void execute(ControlMap controlMap);

    public boolean isPlacementMove();

    public boolean isEnemyAttackMove();

    public boolean isTowerAttackMove();

    public boolean isAttackMove();

    public boolean isTraversalMove();
}
