package group0.gamestate.moves;

import group0.gamestate.elements.DefensiveObject;
import group0.gamestate.maps.ControlMap;

/**
 * Places a defence on the map, or takes it off again when the move sells it. The money is
 * handled by ControlMap.makePlacement before the move runs.
 */
public class PlacementMove implements Move {
    /**
     * the x position of the defence
     */
    private final int x;

    /**
     * the z position of the defence
     */
    private final int z;

    /**
     * the defence being placed or sold
     */
    private final DefensiveObject defence;

    /**
     * true when the defence is sold, false when it is placed
     */
    private final boolean sell;

    /**
     * @param x       the x position of the defence
     * @param z       the z position of the defence
     * @param defence the defence being placed or sold
     * @param sell    true to sell the defence, false to place it
     */
    public PlacementMove(int x, int z, DefensiveObject defence, boolean sell) {
        this.x = x;
        this.z = z;
        this.defence = defence;
        this.sell = sell;
    }

    /**
     * A placement moves the defence to (x, z), adds it to the defences and puts it in grid cell
     * [z][x]. A sale removes it from the defences and clears that cell if the defence is in it.
     */
    @Override
    public void execute(ControlMap controlMap) {
        if (sell) {
            controlMap.getDefences().remove(defence);
            if (controlMap.getMap()[z][x] == defence) {
                controlMap.getMap()[z][x] = null;
            }
        } else {
            defence.setX(x);
            defence.setZ(z);
            controlMap.getDefences().add(defence);
            controlMap.getMap()[z][x] = defence;
        }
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
}
