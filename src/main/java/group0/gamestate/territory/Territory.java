package group0.gamestate.territory;

/**
 * Who holds a cell of the map. The player may build only on PLAYER cells, and enemies spawn in
 * the ENEMY cells.
 */
public enum Territory {
    PLAYER,
    ENEMY
}
