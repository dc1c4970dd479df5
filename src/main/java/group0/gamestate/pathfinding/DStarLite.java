/*
 * Plans grid moves with D* Lite: every cell of a cost grid holds a g value and a one-step
 * lookahead rhs value, and cells whose two values differ wait in a priority queue until
 * computeShortestPath settles them, spreading outward from the goal. init must run before getMove,
 * since it builds the cell grid that the other methods index as map[y][x]. Each getMove call
 * raises k_m, refreshes cells near the mover, repairs the search and steps to the cheapest
 * neighbour.
 */
package group0.gamestate.pathfinding;

import group0.cg.util.Pair;

import java.util.ArrayList;
import java.util.PriorityQueue;

public class DStarLite {
    public int maxSteps = 0;
    /**
     * Sum of straight-line distances between successive starts, added to every key so keys queued
     * before the mover advanced stay comparable with new ones.
     */
    public double k_m;
    public double MAX = Double.MAX_VALUE;
    public SingleCell s_start,s_goal,s_last;
    public boolean edgeChanged = false;
    public double[][] costMap,oldCostMap;
    public int updateCounter;
    int counterResets = 0;
    public PriorityQueue<SingleCell> queue = new PriorityQueue<>();
    public ArrayList<Pair> path = new ArrayList<>();
    public ArrayList<Pair> changedEdges;
    public SingleCell[][] map;
    int goalx;
    int goaly;

    /**
     * Leaves map unset and makes s_start a cell outside any grid, so init has to run before the
     * search methods.
     */
    public DStarLite(double[][] costMap, int startX, int startY, int goalX, int goalY) {
        this.costMap = costMap;
        setS_start(startX,startY);
        setGoaly(goalY);
        setGoalx(goalX);
    }
    public void updateCostMap(double[][] costMap){
        this.costMap = costMap;
    }
    /**
     * Resets every cell to g = rhs = MAX and queues the goal alone with rhs 0, so after the full
     * search g holds each reached cell's cost to the goal.
     */
    public void init(int goalX,int goalY,int startX,int startY, double[][] costMap){
        this.costMap = costMap;
        map = getMap();
        setMapInf(map);
        this.goalx = goalX;
        this.goaly = goalY;
        this.s_start = getS_start(startX,startY);
        this.s_last = s_start;
        queue.clear();
        k_m = 0.0;
        setRHS(goalx,goaly,0.0);
        setKey(goalx,goaly,calculateKey(map[goaly][goalx]));
        queue.add(map[goaly][goalx]);
        computeShortestPath();
    }
    /**
     * For g = MAX, rhs = 4, distance 3 and k_m 0 the key is (7, 4); Key.lessThan ranks by the
     * second part first.
     */
    public Key calculateKey(SingleCell cell){
        double value2 = Math.min(getG(cell), getRHS(cell));
        double value1 = value2 + heuristic(s_start,cell) + k_m;
        return new Key(value1,value2);
    }
    public double heuristic(SingleCell start, SingleCell goal){
        double difx =Math.abs(start.x - goal.x);
        double dify =Math.abs(start.y - goal.y);
        return Math.sqrt( (difx)*(difx) + (dify)*(dify) );
    }
    public double getCost(SingleCell cell){
        return costMap[cell.y][cell.x];
    }
    /**
     * Sets rhs to the cheapest neighbour g plus entry cost and requeues u only while g and rhs
     * differ. A neighbour still at MAX never wins, since MAX plus a small cost rounds back to MAX.
     * The goal keeps rhs 0.
     */
    public void updateVertex(SingleCell u){
        if(u.x!=getS_goal_x()||u.y!=getS_goal_y()){
        ArrayList<SingleCell> successors = getSucc(u);
        double minValue = MAX;
        for(SingleCell successor : successors){
            if(getG(successor) + getCost(successor) < minValue){
                minValue = getG(successor) + getCost(successor);
            }
        }
        setRHS(u.x,u.y,minValue);
        }
        if(queue.contains(u)){
            queue.remove(u);
        }
            if(u.g!=u.rhs){
                setKey(u.x,u.y,calculateKey(u));
                queue.add(map[u.y][u.x]);
            }
    }
    /**
     * Runs until the queue empties, or s_start is consistent and no queued key ranks below its
     * own. A stale key is requeued; a cell with g > rhs takes rhs as g; otherwise g returns to
     * MAX; either of the last two updates the neighbours.
     */
    public void computeShortestPath(){
        while(queue.size()>0 && (queue.peek().key.lessThan(calculateKey(s_start))|| s_start.rhs!=s_start.g)){
            Key k_old = queue.peek().key;
            SingleCell u = queue.poll();
            if(k_old.lessThan(calculateKey(u))){
                setKey(u.x,u.y,calculateKey(u));
                queue.add(map[u.y][u.x]);
                }else if(u.g>u.rhs){
                setG(u.x,u.y,u.rhs);
                ArrayList<SingleCell> pred = getPred(map[u.y][u.x]);
                for(SingleCell singleCell:pred){
                    updateVertex(singleCell);
                }
            }else {
                setG(u.x,u.y,MAX);
                ArrayList<SingleCell> pred = getPred(u);
                for(SingleCell singleCell:pred){
                    updateVertex(singleCell);
                }
                updateVertex(u);
            }
        }
    }

    /**
     * The step comes from the stored s_start; startx and starty only serve the goal check, the
     * refresh window and the rebuild below.
     */
    public Pair getMove(double[][] costMapCurrent, int startx, int starty, int goalx, int goaly){
        this.goalx = goalx;
        this.goaly = goaly;
        if(startx==goalx && starty==goaly) {
            System.out.println("Reached goal");
            return new Pair<>(startx,starty);
        }
        k_m = k_m+heuristic(s_last,s_start);
        s_last = s_start;
        updateCostMap(costMapCurrent);
        // Both bounds are exclusive and capped one short of the map size: for starty 5 on a 15-row
        // map, rows 0 to 13 are refreshed.
        for (int i = Math.max(0,starty-10); i<Math.min(map.length-1,starty+10); i++){
            for (int j = Math.max(0,startx-10); j<Math.min(map[0].length-1,startx+10); j++){
                updateVertex(map[i][j]);
                updateCounter++;
            }
        }
        if(counterResets<10){
            counterResets++;
            updateCounter=0;
        }
        computeShortestPath();
        ArrayList<SingleCell> successors = getSucc(s_start);
        double minValue = MAX;
        SingleCell best = new SingleCell();

        // Because of <=, a later neighbour in getSurroundingCells order wins a tie.
        for (SingleCell successor: successors){
            if(successor.g + getCost(successor) <= minValue){
                minValue = successor.g + getCost(successor);
                best=successor;
            }
        }
        s_start=best;
        // When the chosen cell is the caller's position, the search is rebuilt there and that
        // position is returned.
        if(s_start.x==startx&&s_start.y==starty){
            init(goalx, goaly, startx, starty, costMap);
            System.out.println("init again");
        }
        return new Pair<>(s_start.x,s_start.y);
    }
    public SingleCell[][] getMap() {
        int y = costMap.length;
        int x = costMap[0].length;
        return new SingleCell[y][x];
    }
    public void setMapInf(SingleCell[][] map){
        for (int i = 0; i < map.length; i++) {
            for (int j = 0; j < map[i].length; j++) {
                map[i][j] = new SingleCell(MAX,MAX,j,i,new Key());
            }
        }
    }
    public SingleCell getS_start(int x, int y){
        return map[y][x];
    }
    public int getS_goal_x(){
        return goalx;
    }
    public int getS_goal_y(){
        return goaly;
    }
    public void setGoalx(int goalx){
        this.goalx = goalx;
    }
    public void setGoaly(int goaly){
        this.goaly = goaly;
    }
    public void setS_start(int x, int y){
        this.s_start = new SingleCell(MAX,MAX,x,y,new Key());
    }
    public double getRHS(SingleCell cell){
        return cell.rhs;
    }
    public double getG(SingleCell cell){
        return cell.g;
    }
    public void setRHS(int x, int y,double rhs){
        map[y][x].rhs = rhs;
    }
    public void setG(int x, int y,double g){
        map[y][x].g = g;
    }
    public void setKey(int x, int y,Key k){
        map[y][x].key = k;
    }
    public ArrayList<SingleCell> getPred(SingleCell cell){
        return getSurroundingCells(cell);
    }
    public ArrayList<SingleCell> getSucc(SingleCell cell){
        return getSurroundingCells(cell);
    }
    /**
     * Neighbours come in the order above-left, above, above-right, right, below-right, below,
     * below-left, left, minus any off the grid, so a corner has 3 and an edge cell 5.
     */
    public ArrayList<SingleCell> getSurroundingCells(SingleCell cell){
        int x = cell.x;
        int y = cell.y;
        ArrayList<SingleCell> cells = new ArrayList<>();
        if(x>0&&y>0){
            cells.add(map[y-1][x-1]);
        }
        if(y>0){
            cells.add(map[y-1][x]);
        }
        if(x<map[0].length-1&&y>0){
            cells.add(map[y-1][x+1]);
        }
        if(x<map[0].length-1){
            cells.add(map[y][x+1]);
        }
        if(x<map[0].length-1&&y<map.length-1){
            cells.add(map[y+1][x+1]);
        }
        if(y<map.length-1){
            cells.add(map[y+1][x]);
        }
        if(x>0&&y<map.length-1){
            cells.add(map[y+1][x-1]);
        }
        if(x>0){
            cells.add(map[y][x-1]);
        }
    return cells;
    }
    /**
     * Needs init to have run and costMapCur at least as large as costMap. Pairs are (column, row);
     * columns stop short of the last one, so x 0 on a 40-column map scans columns 0 to 29.
     */
    public ArrayList<Pair> getChangedEdges(double[][] costMapCur,int x, int y){
        changedEdges = new ArrayList<>();
        for (int i = 0; i < costMapCur.length; i++) {
            for (int j = 0; j < costMapCur[0].length; j++) {
                if(costMap[i][j]!=costMapCur[i][j]){
                    System.out.println("costmaps not equal");
                }
            }
        }
        System.out.println("changeChecked");
        for (int j = Math.max(0,y-30); j < Math.min(map.length,y+30); j++) {
            for (int i = Math.max(0,x-30); i < Math.min(map[j].length-1,x+30); i++) {
                if(map[j][i]!=null) {
                    if (costMap[j][i] != costMapCur[j][i]) {
                        System.out.println("Changefound");
                        changedEdges.add(new Pair(i, j));
                    }
                }
            }
        }
        return changedEdges;
    }

    public static void main(String[] args) {
    }
}
