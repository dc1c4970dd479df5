/*
 * Checked signal that search raises to abandon its run once stop has been called.
 */
package group0.gamestate.intermediateTargets;

public class AIStoppedException extends Exception {
    public AIStoppedException() {
    }
}
