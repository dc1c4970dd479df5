/*
 * Tracks one chain of moves in the target search: the targets still open, the towers reached, the
 * cost so far and the current cell. doTransition applies a path, counting cell visits in maskMap,
 * removing each defence from the simulated cost map on first entry and charging each entered
 * cell's cost. undoTransition reverses exactly that, so calls must be strictly nested, the last
 * one done being the first one undone.
 */
package group0.gamestate.intermediateTargets;

import group0.gamestate.elements.DefensiveObject;
import group0.gamestate.elements.Placeable;
import group0.gamestate.maps.ControlMap;
import group0.gamestate.maps.TraversalMap;

import java.util.ArrayList;

public class SearchState {
    ArrayList<Placeable> targetList;
    ArrayList<Placeable> targetsAlreadyReached;
    ControlMap controlMap;
    /**
     * Visit count per cell along the current chain, indexed [z][x]; a defence counts as removed
     * while its cell's count is above 0.
     */
    int[][] maskMap;
    TraversalMap simulatedTraversalMap;
    double evaluationCost;
    int currentPositionX;
    int currentPositionZ;
    int transitionNumber;

    public SearchState(ControlMap controlMap, int currentPositionX, int currentPositionZ) {
        // prioritize towers
        targetList = new ArrayList<Placeable>(controlMap.getTowers());
        targetList.add(controlMap.getValuableObject());
        targetsAlreadyReached = new ArrayList<Placeable>();

        this.controlMap = controlMap;
        maskMap = new int[controlMap.getMap().length][controlMap.getMap()[0].length];
        simulatedTraversalMap = new TraversalMap(controlMap);
        evaluationCost = 0;

        this.currentPositionX = currentPositionX;
        this.currentPositionZ = currentPositionZ;

        transitionNumber = 0;
    }

    public void doTransition(Path path) {

        int x;
        int z;

        for (int i = 1; i < path.size(); i += 1) {

            x = path.getX(i);
            z = path.getZ(i);

            // increase cost

            maskMap[z][x] += 1;
            // The cell is charged before its own defence is removed, so the first entry pays the
            // defended cost.
            evaluationCost += simulatedTraversalMap.getFinalCostMap()[z][x];

            if (maskMap[z][x] == 1) {

                Placeable placeable = controlMap.getMap()[z][x];

                if (placeable != null && placeable.isDefensiveObject()) {

                    simulatedTraversalMap.removeDefence((DefensiveObject) placeable);

                    if (placeable.isTower()) {
                        // A reached tower leaves the open targets, so getAvailablePaths no longer
                        // offers it.
                        targetList.remove(placeable);
                        targetsAlreadyReached.add(placeable);
                    }

                }
            }

        }

        this.currentPositionX = path.getX(path.size() - 1);
        this.currentPositionZ = path.getZ(path.size() - 1);

        this.transitionNumber += 1;

    }

    public void undoTransition(Path path) {

        int x;
        int z;

        // Because it walks backwards and subtracts after re-adding a defence, each subtraction
        // reads the cost map in the same state its matching addition read, so evaluationCost
        // returns to its earlier value.
        for (int i = path.size() - 1; i > 0; i -= 1) {

            x = path.getX(i);
            z = path.getZ(i);

            maskMap[z][x] -= 1;

            if (maskMap[z][x] == 0) {

                Placeable placeable = controlMap.getMap()[z][x];

                if (placeable != null && placeable.isDefensiveObject()) {

                    simulatedTraversalMap.addDefence((DefensiveObject) placeable);

                    if (placeable.isTower()) {
                        targetsAlreadyReached.remove(placeable);
                        // The tower goes back at the end of the list, after the valuable object,
                        // so target order can change after an undo.
                        targetList.add(placeable);
                    }

                }
            }
            evaluationCost -= simulatedTraversalMap.getFinalCostMap()[z][x];
        }

        this.currentPositionX = path.getX(0);
        this.currentPositionZ = path.getZ(0);

        this.transitionNumber -= 1;

    }

    public double evaluate() {
        return evaluationCost;
    }

    public boolean isLeafNode() {

        // Only the cell holding the valuable object is a leaf; an empty cell is not.
        if (controlMap.getMap()[currentPositionZ][currentPositionX] == null)
            return false;

        return controlMap.getMap()[currentPositionZ][currentPositionX].isValuableObject();
    }

    public ArrayList<Placeable> getTargetList() {
        return targetList;
    }

    public ArrayList<Placeable> getTargetsAlreadyReached() {
        return targetsAlreadyReached;
    }

    public int getCurrentPositionX() {
        return currentPositionX;
    }

    public int getCurrentPositionZ() {
        return currentPositionZ;
    }

    public boolean isStartingLocation() {
        // True until the first doTransition, and true again once every transition has been undone.
        return (transitionNumber == 0);
    }

    public Placeable getCurrentPositionObject() {
        return controlMap.getMap()[currentPositionZ][currentPositionX];
    }
}
