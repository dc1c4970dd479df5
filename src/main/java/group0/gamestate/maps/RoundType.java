package group0.gamestate.maps;

/**
 * The two kinds of round: enemies attack, or the player places and upgrades defences.
 */
public enum RoundType {
    AttackingRound,
    PlacementROund
}
