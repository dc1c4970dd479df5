/*
 * Two-part priority of a cell, where key2 is min(g, rhs) and key1 adds the heuristic and k_m.
 */
package group0.gamestate.pathfinding;

public class Key {
    double key1;
    double key2;
    public Key(){

    }
    public Key(double key1, double key2){
        this.key1 = key1;
        this.key2 = key2;

    }
    /**
     * Compares key2 first; key1 only breaks exact ties.
     */
    public boolean lessThan(Key compKey){
        if (this.key2<compKey.key2) {
            return true;
        }else if (this.key2==compKey.key2){
            if(this.key1<compKey.key1){
                return true;
            }else {
                return false;
            }
        }else {
            return false;
        }
    }
}
