/*
 * Chooses which target to head for next by searching over orderings of the valuable object and
 * every tower. On construction it fixes a start at the spawn area's centre, plans a DStarLite path
 * between every pair of points once on the map's final cost map, and stores these paths in a
 * matrix. getNextBestTarget then runs a depth-limited branch-and-bound search with growing depth
 * over a single shared SearchState, which each step changes with doTransition and restores with
 * undoTransition. stop lets another thread cut the search short, and the best path from the last
 * finished depth is then used.
 */
package group0.gamestate.intermediateTargets;

import group0.cg.util.Pair;
import group0.gamestate.elements.Placeable;
import group0.gamestate.elements.Traversable;
import group0.gamestate.elements.ValuableObject;
import group0.gamestate.maps.ControlMap;
import group0.gamestate.pathfinding.DStarLite;

import java.util.ArrayList;
import java.util.Collection;

public class NextTargetSelector {

    ControlMap cm;
    ArrayList<Traversable> targetCollection;
    /**
     * Counts the gatherTargets entries including the empty slot, so the N + 2 square matrices hold
     * index 0 and 1 plus i + 2 for every later entry.
     */
    int N;
    double[][] traversalMatrixCost;
    Path[][] traversalMatrixPath;
    double[][] costMap;
    SearchState state;
    int currentPositionX;
    int currentPositionZ;
    double bestValue;
    private ControlMap cm1;
    /**
     * Volatile so that a stop from another thread is seen by the search loop; it is cleared again
     * when search throws.
     */
    private volatile boolean stopped;

    NextTargetSelector(ControlMap cm) {

        this.cm = cm;
        targetCollection = new ArrayList<Traversable>();

        gatherTargets();
        N = targetCollection.size();
        traversalMatrixCost = new double[N + 2][N + 2];
        traversalMatrixPath = new Path[N + 2][N + 2];

        // Pair t holds the x coordinate and s the z coordinate, the same way getPath reads the
        // moves.
        currentPositionX = (Integer) getStartLoc().t;
        currentPositionZ = (Integer) getStartLoc().s;

        state = new SearchState(cm, currentPositionX, currentPositionZ);
        // The paths are planned once, on the costs of the map as it stands.
        costMap = state.simulatedTraversalMap.getFinalCostMap();
        computeTraversalMatrixPath();

    }

    /*
    Called upon initialization:
    Gathers all potential targets
     */

    private void gatherTargets() {

        // add empty element at 0 for easier indexing
        targetCollection.add(null);

        // add valuable object in 1
        targetCollection.add(cm.getValuableObject());

        // then all towers
        targetCollection.addAll(cm.getTowers());

    }

    private Pair getNextBestTarget() {

        Path path = null;
        bestValue = Double.MAX_VALUE;
        // One root node is reused for every depth, so its best path survives a deeper run that
        // finds no complete chain.
        SearchNode node = new SearchNode(state);

        try {

            // Iterative deepening: depth i allows i transitions, up to one per entry after the
            // empty slot, and each finished depth replaces the fallback path.
            for (int i = 1; i < targetCollection.size(); i++) {
                bestValue = search(node, Double.MAX_VALUE, i);
                path = node.getBestPath();
            }

        } catch (AIStoppedException ex) {
            // A stop before the first depth finished has no path yet and takes the fallback below.
            if (path != null) {
                // The answer is the last cell of the chosen first-step path, which is the target
                // that path leads to.
                return new Pair(path.getX(path.size() - 1), path.getZ(path.size() - 1));
            }
        }

        if (path == null) {
            //error case
            System.err.println("no valid move found!");
            return new Pair(getValuableObject().getX(), getValuableObject().getZ());
        }

        return new Pair(path.getX(path.size() - 1), path.getZ(path.size() - 1));
    }

    double search(SearchNode node, double lowestCost, int depth) throws AIStoppedException {

        // Checked at every node, so a stop takes effect within one recursion step; clearing the
        // flag lets the next search run.
        if (stopped) {
            stopped = false;
            throw new AIStoppedException();
        }

        SearchState state = node.getState();
        double value = 0;

        // A leaf's cost counts only once the depth budget is used up. Any other node at depth 0
        // ends the branch without a result.
        if (depth == 0 && state.isLeafNode()) {
            return state.evaluate();
        }
        if (depth == 0) {
            return lowestCost;
        }

        // A partial chain that already costs more than the best complete chain found so far is cut
        // off here.
        if (state.evaluate() > lowestCost)
            return lowestCost;

        // getAvailablePaths builds a new list, so the targetList changes made by doTransition do
        // not disturb this loop.
        for (Path path : getAvailablePaths(state)) {
            // The child node wraps this same state object, so undoTransition must follow every
            // doTransition before the next sibling is tried.
            state.doTransition(path);
            value = search(new SearchNode(state), lowestCost, depth - 1);
            state.undoTransition(path);
            // Only a strictly lower cost replaces the best path, so on ties the first path in
            // target order wins.
            if (value < lowestCost) {
                lowestCost = value;
                node.setBestPath(path);
            }
        }

        return lowestCost;
    }

    public void stop() {
        stopped = true;
    }

    private ValuableObject getValuableObject() {
        return cm.getValuableObject();
    }

    private Pair getStartLoc() {
        // Integer division floors the centre: minX 2 and maxX 7 give x 4.
        return new Pair((cm.getSpawnArea().minX + cm.getSpawnArea().maxX) / 2, (cm.getSpawnArea().minZ + cm.getSpawnArea().maxZ) / 2);
    }

    /**
     * Index 0 is the start, index 1 the valuable object, and index i + 2 is entry i of
     * targetCollection, from entry 1 on, since entry 0 is the empty slot. [a][b] is a path from a
     * to b; the rows into the start share the path out of it, which no transition takes. The
     * diagonal is null.
     */
    private void computeTraversalMatrixPath() {

        // starting point to valuable object
        traversalMatrixPath[1][0] = getPath((Integer) getStartLoc().t, (Integer) getStartLoc().s, getValuableObject().getX(), getValuableObject().getZ());
        traversalMatrixPath[0][1] = traversalMatrixPath[1][0];

        Path tempPath;

        // starting point
        for (int i = 1; i < targetCollection.size(); i++) {
            // For i = 1 this is the valuable object again, so [0][3] repeats the
            // start-to-valuable-object path of [0][1].
            tempPath = getPath((Integer) getStartLoc().t, (Integer) getStartLoc().s, targetCollection.get(i).getX(), targetCollection.get(i).getZ());
            traversalMatrixPath[0][i + 2] = tempPath;
            traversalMatrixPath[i + 2][0] = tempPath;
        }

        // valuable object
        for (int i = 1; i < targetCollection.size(); i++) {
            tempPath = getPath(getValuableObject().getX(), getValuableObject().getZ(), targetCollection.get(i).getX(), targetCollection.get(i).getZ());
            traversalMatrixPath[1][i + 2] = tempPath;
            traversalMatrixPath[i + 2][1] = getPath(targetCollection.get(i).getX(), targetCollection.get(i).getZ(), getValuableObject().getX(), getValuableObject().getZ());
        }

        // inner targets
        for (int i = 1; i < targetCollection.size(); i++) {
            for (int j = 1; j < targetCollection.size(); j++) {
                if (i == j) {
                    traversalMatrixPath[i + 2][j + 2] = null;
                } else {
                    traversalMatrixPath[i + 2][j + 2] = getPath(targetCollection.get(i).getX(), targetCollection.get(i).getZ(), targetCollection.get(j).getX(), targetCollection.get(j).getZ());
                }
            }
        }
    }

    /**
     * Walks DStarLite's moves from the start until the target is reached; the start cell is not
     * recorded, and an equal start and target give an empty Path.
     */
    private Path getPath(int startX, int startY, int targetX, int targetY) {

        Path path = new Path();
        DStarLite pathfinder = new DStarLite(costMap, startX, startY, targetX, targetY);
        // init takes the target coordinates before the start ones.
        pathfinder.init(targetX, targetY, startX, startY, costMap);
        Pair newMove = null;

        int x = startX;
        int y = startY;

        while (x != targetX || y != targetY) {
            newMove = pathfinder.getMove(costMap, x, y, targetX, targetY);
            x = (Integer) newMove.t;
            y = (Integer) newMove.s;
            path.pathX.add(x);
            path.pathZ.add(y);
        }

        return path;
    }

    /**
     * Same walk as getPath, but it sums costMap for each cell entered, the start cell excluded.
     */
    private double getCost(int startX, int startY, int targetX, int targetY) {

        double cost = 0;
        DStarLite pathfinder = new DStarLite(costMap, startX, startY, targetX, targetY);
        pathfinder.init(targetX, targetY, startX, startY, costMap);
        Pair newMove = null;

        int x = startX;
        int y = startY;

        while (x != targetX || y != targetY) {
            newMove = pathfinder.getMove(costMap, x, y, targetX, targetY);
            x = (Integer) newMove.t;
            y = (Integer) newMove.s;
            cost += costMap[x][y];
        }

        return cost;
    }

    public Collection<Path> getAvailablePaths(SearchState state) {

        int currentIndex;

        // get current index
        if (state.isStartingLocation()) {
            currentIndex = 0;
        } else {
            Placeable object = state.getCurrentPositionObject();

            if (object == null)
                throw new NullPointerException("the current location of the search is null");

            if (object.isTower()) {
                currentIndex = targetCollection.indexOf(object) + 2;
            } else {
                currentIndex = 1;
            }
        }

        // get next positions
        Collection<Path> paths = new ArrayList<Path>();
        Collection<Placeable> targets = state.getTargetList();

        // Defensive targets map to their own row; anything else maps to the valuable object's
        // index 1, and the current index is skipped so that no path leads to itself.
        for (Placeable t : targets) {
            if (t.isDefensiveObject()) {
                int k = targetCollection.indexOf(t) + 2;
                if (currentIndex != k) {
                    paths.add(traversalMatrixPath[currentIndex][k]);
                }
            } else {
                int k = 1;
                if (currentIndex != k) {
                    paths.add(traversalMatrixPath[currentIndex][k]);
                }
            }
        }

        return paths;

    }
}
