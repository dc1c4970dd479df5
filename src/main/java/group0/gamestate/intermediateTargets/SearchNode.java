/*
 * Pairs a search state, shared and not copied, with the best path chosen from it, which stays null
 * until search sets one.
 */
package group0.gamestate.intermediateTargets;

public class SearchNode {

    private final SearchState state;
    private Path path;

    public SearchNode(SearchState s) {
        state = s;
    }

    public SearchState getState() {
        return state;
    }

    public void setBestPath(Path p) {
        path = p;
    }

    public Path getBestPath() {
        return path;
    }
}
