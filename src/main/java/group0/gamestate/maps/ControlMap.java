package group0.gamestate.maps;

import group0.cg.util.Pair;
import group0.gamestate.elements.DefensiveObject;
import group0.gamestate.elements.Enemy;
import group0.gamestate.elements.Obstacle;
import group0.gamestate.elements.Placeable;
import group0.gamestate.elements.RenderAttachment;
import group0.gamestate.elements.SpawnArea;
import group0.gamestate.elements.Tower;
import group0.gamestate.elements.ValuableObject;
import group0.gamestate.elements.Wall;
import group0.gamestate.moves.EnemyAttackMove;
import group0.gamestate.moves.EnemyPlacementMove;
import group0.gamestate.moves.Move;
import group0.gamestate.moves.PlacementMove;
import group0.gamestate.moves.TowerAttackMove;
import group0.gamestate.moves.TraversalMove;
import group0.gamestate.pathfinding.DStarLite;
import group0.gamestate.territory.Territory;
import group0.gamestate.territory.TerritoryMap;

import java.io.DataInput;
import java.io.DataOutput;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Map;
import java.util.Observable;
import java.util.function.Function;

/**
 * The ControlMap class contains the current state of the map.
 *
 */
public class ControlMap extends Observable {
	private Placeable[][] map;
	private final TerritoryMap territoryMap;
	private boolean attackingRound;
	private int money;
	private Collection<Enemy> enemies;
	private Collection<DefensiveObject> defences;
	private Collection<Obstacle> obstacles;
	private Move lastMove;
	private SpawnArea spawnArea;
	private Map<Enemy, TraversalMap> costMaps;
	private ValuableObject valuableObject;
	private int roundNumber;
	private HashMap<Enemy, DStarLite> pathFindMap = new HashMap<>();
	private int score = 0;
	private int updateCount;
	/**
	 * Generate the initial map state.
	 * @param map the map
	 */
	public ControlMap(Placeable[][] map) {
		this.map = map;
		// Rows are indexed by z and columns by x, so map.length is the depth and map[0].length the
		// width. An empty outer array throws here.
		territoryMap = new TerritoryMap(map.length, map[0].length);
		updateCount = 0;
	}

	public ControlMap(TerritoryMap territoryMap, boolean attackingRound, ValuableObject valuableObject, int money, Collection<Enemy> enemies, Collection<DefensiveObject> defences, Collection<Obstacle> obstacles, Move lastMove, int roundNumber) {
		this.territoryMap = territoryMap;
		this.attackingRound = attackingRound;
		this.valuableObject = valuableObject;
		this.money = money;
		this.lastMove = lastMove;
		this.roundNumber = roundNumber;
		updateCount = 0;

		//Generate the enemies
		this.enemies = enemies;

		/**Initialise the cost maps*/
		costMaps = new HashMap<Enemy, TraversalMap>();
		for (Enemy e:enemies) {
			costMaps.put(e, new TraversalMap(this, e));
		}

		//Generate the defences
		this.defences = defences;

		//Generate the obstacles
		this.obstacles = obstacles;

		//Generate the initial map value
		Collection<Placeable> all = new ArrayList<>(enemies.size() + defences.size() + obstacles.size());
		all.addAll(enemies);
		all.addAll(defences);
		all.addAll(obstacles);
		// The grid is indexed [z][x].
		this.map = new Placeable[territoryMap.getDepth()][territoryMap.getWidth()];
		for (Placeable object : all) {
			// Objects sharing a centre cell overwrite each other, with obstacles written last. The
			// valuable object then overwrites whatever is in its cell.
			this.map[object.getZ()][object.getX()] = object;
		}

		//Add the valuable object
		this.map[valuableObject.getZ()][valuableObject.getX()] = valuableObject;

		//Work out the spawn area by comparing the x and y values of the enemy territories against each other
		int minSpawnX = Integer.MAX_VALUE, minSpawnZ = Integer.MAX_VALUE;
		// These bounds form the bounding box of every ENEMY cell.
		int maxSpawnX = Integer.MIN_VALUE, maxSpawnZ = Integer.MIN_VALUE;
		//Looks through each x,z co-ordinate to see if the value is over enemy controlled territory
		for (int x = 0; x < territoryMap.getWidth(); x++) {
			for (int z = 0; z < territoryMap.getDepth(); z++) {
				if(territoryMap.at(x, z) == Territory.ENEMY ) {
					if (x < minSpawnX) {
						minSpawnX = x;
					}
					if (z < minSpawnZ) {
						minSpawnZ = z;
					}
					if (x > maxSpawnX) {
						maxSpawnX = x;
					}
					if (z > maxSpawnZ) {
						maxSpawnZ = z;
					}
				}
			}
		}
		// All four bounds are set together, so testing one of them is enough to detect that no
		// ENEMY cell exists.
		if (maxSpawnX == Integer.MIN_VALUE) {
			throw new Error("Can't find spawn area");
		}

		//Sets the spawn area to be that found above
		this.spawnArea = new SpawnArea(minSpawnX, minSpawnZ, maxSpawnX, maxSpawnZ);
	}

	/**
	 * Load from save
	 *
	 * @param input the input stream
	 * @param attachments the attachments resolver
	 * @throws IOException any error happening in reading from input
	 */
	public static ControlMap load(DataInput input, Function<Integer, RenderAttachment> attachments) throws IOException {
		// Fields must be read in exactly the order save writes them: territory map, valuable
		// object, money, round number, obstacle count and obstacles, then defence count with a
		// type flag before each defence.
		TerritoryMap territoryMap = TerritoryMap.load(input);
		ValuableObject valuableObject = ValuableObject.load(input);
		int money = input.readInt();
		int roundNumber = input.readInt();
		int numObstacles = input.readInt();
		Collection<Obstacle> obstacles = new ArrayList<>(numObstacles);
		for (int counter = 0; counter < numObstacles; counter++) {
			obstacles.add(Obstacle.load(input, attachments));
		}
		int numDefences = input.readInt();
		Collection<DefensiveObject> defences = new ArrayList<>(numDefences);
		for (int counter = 0; counter < numDefences; counter++) {
			// The flag is written by save as "defence instanceof Tower", so true reads a Tower and
			// false reads a Wall.
			if (input.readBoolean()) {
				defences.add(Tower.load(input, attachments));
			} else {
				defences.add(Wall.load(input, attachments));
			}
		}

		// A loaded map always starts in the placement round with no enemies and no last move.
		// Score and update count are not part of the saved data, so they restart at their
		// defaults.
		return new ControlMap(
				territoryMap,
				false,
				valuableObject,
				money,
				new ArrayList<Enemy>(),
				defences,
				obstacles,
				null,
				roundNumber);
	}

	/**
	 * Let the map update its internal logic, this should advance movement of enemies and shooting of towers.
	 */
	public void update() {
		// The counter is incremented before updateTowers runs, so the firing test never sees 0.
		// The first update uses 1.
		updateCount++;

		/**Check to see if any enemies in map that haven't been executed before*/
		for (Enemy enemy: enemies){
			// Enemies added without addEnemy or spawnSingleEnemy get their pathfinder here. Each
			// of these enemies must already have a cost map.
			if (!pathFindMap.containsKey(enemy)){
				// The constructor receives the enemy's position before the valuable object's, and
				// init receives them in the reverse order.
				DStarLite pathfinder = new DStarLite(costMaps.get(enemy).getFinalCostMap(), enemy.getX(), enemy.getZ(), getValuableObject().getX(), getValuableObject().getZ());
				pathfinder.init(getValuableObject().getX(), getValuableObject().getZ(), enemy.getX(), enemy.getZ(), costMaps.get(enemy).getFinalCostMap());
				pathFindMap.put(enemy, pathfinder);
			}
		}

		//executing all enemy moves
		computeAllEnemyMoves();

		//updating Towers movements
		updateTowers();

		//looping through all towers and executing their move
		for(Tower tower: getTowers()){
			if(tower.isAttacking()){
				Move towerAttack = new TowerAttackMove(tower);
				// Observers are notified before execute, so they receive each move before its
				// effects are applied.
				setChanged();
				notifyObservers(towerAttack);
				towerAttack.execute(this);
			}
		}

		//Removing enemies and defences from the game and add the resource values to the money owned by player
		for(Enemy enemy : enemies){
			if(enemy.isDead()){
				map[enemy.getZ()][enemy.getX()]= null;
				costMaps.remove(enemy);
				money += enemy.getResourceValue();
			}
		}
		// Dead enemies are removed only after the loop, because removing them from the collection
		// while iterating over it with for-each would throw.
		enemies.removeIf(enemy->enemy.isDead());

		for (DefensiveObject defence: defences){
			if(defence.getHitPoints()<=0) {
				map[defence.getZ()][defence.getX()] = null;
			}
		}
		defences.removeIf(defence->defence.getHitPoints() <= 0);
	}

	/**
	 * Get the territory map.
	 *
	 * @return the territory map
	 */
	public TerritoryMap getTerritoryMap() {
		return territoryMap;
	}

	/**
	 * Save data to a file.
	 *
	 * @param output the output stream
	 * @throws IOException any error happening in writing to output
	 */
	public void save(DataOutput output) throws IOException {
		territoryMap.save(output);
		valuableObject.save(output);
		output.writeInt(money);
		output.writeInt(roundNumber);
		output.writeInt(obstacles.size());
		for (Obstacle obstacle : obstacles) {
			obstacle.save(output);
		}
		output.writeInt(defences.size());
		for (DefensiveObject defence : defences) {
			// Any defence that is not a Tower is read back by load as a Wall.
			output.writeBoolean(defence instanceof Tower);
			defence.save(output);
		}
	}

	/**
	 * Get the map consisting of placeable objects.
	 *
	 * @return the map consisting of placeable objects.
	 */
	public Placeable[][] getMap() {
		// The live grid is returned, so writes through it change this state.
		return map;
	}

	/**
	 * Return true if this is an attacking round.
	 *
	 * @return True for attacking round, false for placement round
	 */
	public boolean isAttackingRound() { return attackingRound; }

	/**
	 * Returns current value of money.
	 *
	 * @return money
	 */
	public int getMoney() {
		return money;
	}

	/**
	 * Returns the collection of enemies.
	 *
	 * @return the collection of enemies
	 */
	public Collection<Enemy> getEnemies() {
		return enemies;
	}

	/**
	 * Returns the collection of defences.
	 *
	 * @return the collection of defences
	 */
	public Collection<DefensiveObject> getDefences() {
		return defences;
	}

	/**
	 * Returns the collection of obstacles.
	 * @return the collection of obstacles
	 */
	public Collection<Obstacle> getObstacles() {
		return obstacles;
	}

	/**
	 * Returns the last move that was executed on this control map. This move may have been generated by a human, an
	 * agent, or a move being replicated.
	 *
	 * @return the last move made on this control map
	 */
	public Move getLastMove() {
		return lastMove;
	}

	/**
	 * Returns the level of the game
	 * @return level of the game
	 */
	public int getRoundNumber() {return roundNumber;}

	/**
	 * Make a move on this control map.
	 *
	 * @param move the move
	 */
	public void makeMove(Move move) {
		// lastMove is set before execute runs, so it names the move even if execution fails.
		lastMove = move;
		move.execute(this);
	}

	public void setMap(Placeable[][] map) {
		this.map = map;
	}

	public void setMap(Placeable p, int x, int z) {
		// The arguments are x then z, but the grid is indexed [z][x].
		map[z][x] = p;
	}

	public void setAttackingRound(boolean attackingRound) {
		this.attackingRound = attackingRound;
	}

	public void setMoney(int money) {
		this.money = money;
	}

	public void setEnemies(Collection<Enemy> enemies) {
		// costMaps is created only by the full constructor, so it must exist before this is
		// called. New cost maps are built against the current state of this map.
		this.enemies = enemies;
		/**Add cost maps for the new enemies*/
		for (Enemy e:enemies) {
			costMaps.put(e, new TraversalMap(this, e));
		}
	}

	public void setDefences(Collection<DefensiveObject> defences) {
		this.defences = defences;
	}

	public void setObstacles(Collection<Obstacle> obstacles) {
		this.obstacles = obstacles;
	}

	public void setLastMove(Move lastMove) {
		this.lastMove = lastMove;
	}

	/**
	 * Returns an arraylist of all the towers in the control map
	 * @return arraylist of towers
	 */
	public ArrayList<Tower> getTowers() {
		ArrayList<Tower> towers = new ArrayList<>();

		for (DefensiveObject d: defences){
			if (d.isTower()){
				towers.add((Tower) d);
			}
		}

		return towers;
	}

	/**
	 * Set the level of the current state of the game
	 * @param roundNumber current level of the game
	 */
	public void setRoundNumber(int roundNumber) { this.roundNumber = roundNumber; }
	/**
	 * Returns the column number of the grid
	 * @return map[0].length
	 */
	public int getWidth() {
		// map[0].length is the x extent of the grid.
		return map[0].length;
	}
	/**
	 * Returns the row number of the grid
	 * @return map.length
	 */
	public int getDepth() {
		// map.length is the z extent of the grid.
		return map.length;
	}
	/**
	 * Returns the type of the round that is in progress
	 * @return the round type, either AttackingRound or PlacementROund
	 */
	public RoundType getRound() {
		if (attackingRound) {
			return RoundType.AttackingRound;
		} else {
			return RoundType.PlacementROund;
		}
	}

	public void setScore(int score) {
		this.score = score;
	}

	public int getScore() {
		return score;
	}

	public ValuableObject getValuableObject() {
		return valuableObject;
	}

	/**
	 * Make a placement of a tower or wall on the control map
	 * @param d the object being placed
	 * @param x the x co-ord that it's being places at
	 * @param z the z co-ord that it's being places at
	 * @param sellMove true if it's a sell move, false if it's a placement monve
	 * @return success
	 */
	public boolean makePlacement(DefensiveObject d, int x, int z, boolean sellMove) throws IllegalStateException {

		//Can't place anything during attacking round
		if (getRound() == RoundType.AttackingRound) {
			// Both placing and selling are rejected outside the placement round.
			throw new IllegalStateException("placements can only happen on the placement round");
		}

		//Check if sell move
		if(sellMove) {
			// Selling skips the territory, money and overlap checks. It refunds sellPrice and
			// executes a PlacementMove with the sell flag set.
			money += sellPrice(d);
			makeMove(new PlacementMove(x, z, d, true));
			return true;
		}

		//Set distance from edges
		int dRadius = d.getHitboxLength() / 2;

		//Check to see if it can be place_at the co-ordinates
		if (!canPlace(x - dRadius, z - dRadius, x + dRadius, z + dRadius, d.getPrice())) {

			//Return false if it can't be placed_at
			return false;
		}

		//Bring our money as it's now been bought
		money -= d.getPrice();

		//Add the move to the moves list
		makeMove(new PlacementMove(x, z, d, false));
		return true;
	}

	/**
	 * Returns the price the object can be sold for
	 * @param d the object being sold
	 * @return sellprice the price the object can be sold for
	 */
	public int sellPrice(DefensiveObject d) {
		// This is the total spent (base price plus one upgrade price per level above 1), scaled by
		// remaining health. Multiplying before dividing keeps precision, and integer division
		// truncates. For example, price 100, level 3, upgrade 50 and 30 of 40 hit points give 200
		// * 30 / 40 = 150. A zero max hit points throws ArithmeticException.
		return (((d.getPrice() + (d.getLevel() - 1) * d.getNextLevelPrice()) * d.getHitPoints()) / d.getMaxHitPoints());
	}

	/**
	 * Checks whether two placeable objects intersect with each other
	 * @param a one of the objects
	 * @param b the other object
	 * @return true if the objects intersect else false
	 */
	public boolean checkForIntersection(Placeable a, Placeable b) {
		return checkForIntersection(a.getX(), a.getZ(), a.getHitboxLength() / 2, b);
	}

	/**
	 * Checks if a box starting at boxLeft and ending at boxRight
	 * intersects with a placeable object
	 * @param boxLeft the top left co-ordinate's x value;
	 * @param boxTop of the box; the top left co-ordinate's z value
	 * @param boxRight the bottom right co-ordinate's x value
	 * @param boxBottom of the box; the bottom right co-ordinate's z value
	 * @param existing the object to check against
	 * @return intersect
	 */
	public boolean checkForIntersection(int boxLeft, int boxTop, int boxRight, int boxBottom, Placeable existing) {

		//The co-ordinates and length of the existing object
		int eRadius = existing.getHitboxLength() / 2;
		int eMinX = existing.getX() - eRadius;
		int eMinZ = existing.getZ() - eRadius;
		int eMaxX = existing.getX() + eRadius;
		int eMaxZ = existing.getZ() + eRadius;

		//Checks if the objects overlap in both the x and the z
		return (boxLeft <= eMaxX
				&& boxTop <= eMaxZ
				&& boxRight >= eMinX
				&& boxBottom >= eMinZ);
	}

	/**
	 * Checks if a box centred on (xA, zA) with the given radius
	 * intersects with a placeable object
	 * @param xA the x value of the new object's co-ordinates
	 * @param zA the z values of the new object's co-ordinate
	 * @param hitboxRadiusA half the length of the new object's hitbox
	 * @param b the object to check against
	 * @return intersect
	 */
	public boolean checkForIntersection(int xA, int zA, int hitboxRadiusA, Placeable b) {

		int boxLeft = xA - hitboxRadiusA;
		int boxTop = zA - hitboxRadiusA;
		int boxRight = xA + hitboxRadiusA;
		int boxBottom= zA + hitboxRadiusA;

		return checkForIntersection(boxLeft, boxTop, boxRight, boxBottom, b);
	}

	/**
	 * Checks if a placeable object can be placed at the co-ordinates
	 * @param minX left x co-ordinate of the object
	 * @param minZ top z co-ordinate of the object
	 * @param maxX right x co-ordinate of the object
	 * @param maxZ bottom z co-ordinate of the object
	 * @param price the price of the object
	 * @return true if it can place_at at the co-ordinates, else false
	 */
	public boolean canPlace(int minX, int minZ, int maxX, int maxZ, int price) {

		//If the user doesn't have the money return false
		if (price > money){
			return false;
		}

		//Checks that every covered cell is player territory
		for (int x = minX; x <= maxX; x++) {
			for (int z = minZ; z <= maxZ; z++) {
				if (territoryMap.at(x, z) != Territory.PLAYER) {
					return false;
				}
			}
		}

		//Check if the new object intersects with any obstacles
		for(Obstacle obstacle : obstacles){
			if(checkForIntersection(minX, minZ, maxX, maxZ, obstacle)){
				return false;
			}
		}

		//Check if the new object intersects with any defences
		for(DefensiveObject existing : defences){
			if(checkForIntersection(minX, minZ, maxX, maxZ, existing)){

				//If they intersect return false
				return false;
			}
		}

		/**Check if the new object interests with the valuable object*/
		int valRadius = valuableObject.getHitboxLength()/2;
		// This is the same inclusive box test as checkForIntersection, applied to the valuable
		// object.
		if (minX <= valuableObject.getX() + valRadius
				&& minZ <= valuableObject.getZ() + valRadius
				&& maxX >= valuableObject.getX() - valRadius
				&& maxZ >= valuableObject.getZ() - valRadius){
			return false;
		}

		//Still here => can be placed as intersects aren't an issue and the user has enough money
		return true;
	}

	public boolean intersectsWithSpawnArea(Placeable a) {
		int topA = a.getZ()-a.getHitboxLength()/2;
		int leftA = a.getX()-a.getHitboxLength()/2;
		int rightA = a.getX()+a.getHitboxLength()/2;
		int bottomA = a.getZ()+a.getHitboxLength()/2;

		int topB = spawnArea.minZ;
		int leftB = spawnArea.minX;
		int rightB = spawnArea.maxX;
		int bottomB = spawnArea.maxZ;

		//Checks if the objects intersect in the x
		if (leftA <= rightB && leftB <= rightA) {

			//Checks if the objects intersect in the z
			if (topA <= bottomB && topB <= bottomA) {
				return true;
			}
		}

		return false;

	}

	/**
	 * Returns the move that the enemy can make
	 * @param x x co-ordinate of enemy
	 * @param z z co-ordinate of the enemy
	 * @param x2 next x co-ordinate of enemy
	 * @param z2 next z co-ordinate of enemy
	 * @return move
	 */
	public Move computeEnemyMove(int x, int z, int x2, int z2) {

		/**Getting enemy object*/
		Enemy enemy = (Enemy) map[z][x];

		/**Check if enemy is ready to attack*/
		DefensiveObject defensiveObject = null;
		// An enemy can attack the valuable object when the distance between centres is at most its
		// half hitbox plus its range plus the object's half hitbox. Squared values avoid a square
		// root. For example, enemy half hitbox 1, range 2 and object half hitbox 2 give 5, so an
		// offset of (3, 4) with 9 + 16 = 25 still attacks.
		int checkDistance = enemy.getHitboxLength()/2 + enemy.getRangeValue();
		int valCheckDistance = checkDistance + valuableObject.getHitboxLength()/2;
		int valDistX = valuableObject.getX() - enemy.getX();
		int valDistZ = valuableObject.getZ() - enemy.getZ();

		if ((valDistX * valDistX) + (valDistZ * valDistZ) <= valCheckDistance*valCheckDistance) {
			Move move = new EnemyAttackMove(enemy, valuableObject.getX(), valuableObject.getZ(), this);
			setChanged();
			notifyObservers(move);
			makeMove(move);
			return lastMove;
		}

		/**Getting data from the cost map*/
		int[][] traversalMap = costMaps.get(enemy).getTraversalMap();
		int[][] obstacleMap = costMaps.get(enemy).getObstacleMap();

		/**Checks if the position is a modifiable object and if the move is attacking*/
		if (traversalMap[z2][x2] > 0) {

			/**Generating attacking move*/
			Move move = new EnemyAttackMove(enemy, x2, z2, this);
			setChanged();
			notifyObservers(move);
			makeMove(move);

			/**Checking to see if the enemy can still move when it's done attacking*/
			if (traversalMap[z2][x2] == 0 && obstacleMap[z2][x2] == 0) {
				enemy.setCanMove(true);
			} else {
				enemy.setCanMove(false);
			}

		} else {

			/**Debugging output*/
			System.out.println("Update enemy " + enemy + " 2");

			/**Checks if the next position is open*/
			if (obstacleMap[z2][x2]<=0) {

				/**Generating the move*/
				Move move = new TraversalMove(map[z][x].getX(), map[z][x].getZ(), x2, z2);
				setChanged();
				notifyObservers(move);
				makeMove(move);
				enemy.setCanMove(true);

				/**Debugging*/
				System.out.println("Enemy " + enemy + " can move at (" + z2 + ", " + x2 + ") obtacles:" + obstacleMap[z2][x2]);

			} else {

				/**Updates the move set to false*/
				System.out.println("Enemy " + enemy + " can't move at (" + z2 + ", " + x2 + ") obtacles:" + obstacleMap[z2][x2]);
				enemy.setCanMove(false);
			}
		}

		// When the enemy is blocked no move is made, so this returns whatever move was made last
		// on the map.
		return lastMove;
	}

	/**
	 * Executing moves of all the enemies
	 */
	public void computeAllEnemyMoves() throws IllegalStateException{

		/**
		 * For each enemy
		 */
		Collection<Enemy> unmovedEnemies = new ArrayList<Enemy>(enemies);
		int oldNumber = 0;

		/**Loop continues until no enemies are left or no progress is made*/
		while(oldNumber != unmovedEnemies.size() && unmovedEnemies.size() != 0) {

			/**Collecting the enemies that have a free neighbouring cell*/
			oldNumber = unmovedEnemies.size();
			ArrayList<Enemy> movedEnemies = new ArrayList<>();
			for (Enemy e : unmovedEnemies) {
				if (isMovable(e)) {
					movedEnemies.add(e);
				}
			}

			/**Updating list of enemies we need to make move to*/
			for (Enemy e : movedEnemies) {
				unmovedEnemies.remove(e);
			}

			/**Sorting new enemies by distance*/
			Collections.sort(movedEnemies, new sortByDistanceToValuableObject());

			/**Looping through new enemies we need to move*/
			for (int i = 0; i < movedEnemies.size(); i++) {

				/**Choosing enemy and getting current x-y coordinates*/
				Enemy e = movedEnemies.get(i);
				int x = e.getX();
				int z = e.getZ();

				/**Check if the enemy actually has possible moves*/
				if (isMovable(e)) {
					if (e.canMove()) {

						/**Initiating variables*/
						double[][] enemyCostMap;
						int targetX, targetZ;

						/**Getting variables required for pathfinding*/
						enemyCostMap = costMaps.get(e).getFinalCostMap();
						targetX = valuableObject.getX();
						targetZ = valuableObject.getZ();
						DStarLite pathfinder = pathFindMap.get(e);

						/**Checking if pathfinder exists*/
						if (pathfinder == null) {
							throw new NullPointerException("pathFindMap.get(e) is null and enemies.size = " + enemies.size() + " , pathFindMap.size = " + pathFindMap.size() + " , movedEnemies.size = " + movedEnemies.size());
						}

						/**Getting next cell location for enemy e*/
						Pair step = pathfinder.getMove(enemyCostMap, x, z, targetX, targetZ);
						// The Pair's t holds x and s holds z.
						int x2 = (int) step.t, z2 = (int) step.s;

						/**Saving next location in the enemy object*/
						e.setNextLocationX(x2);
						e.setNextLocationZ(z2);
					}
					// An enemy that cannot move keeps its previous next location and attacks it
					// again below. It is not queued for another pass, so it attacks once an update.

					/**Executing the move decision for the current enemy*/
					computeEnemyMove(e.getX(), e.getZ(), e.getNextLocationX(), e.getNextLocationZ());
				} else {

					/**The enemy is blocked, retry it in the next pass*/
					unmovedEnemies.add(e);

					/**Debugging*/
					System.out.println("unmovable");
				}
			}

		}
	}

	private boolean isMovable(Enemy e){
		int x = e.getX();
		int z = e.getZ();
		int[][] omap = costMaps.get(e).obstacleMap;

		// An enemy is movable when any of its eight neighbours has an obstacle value below 2. Each
		// bound is tested before the array is indexed, so cells on the edge of the map are
		// handled.
		return (( z > 0 && x > 0 && omap[z - 1][x - 1] < 2) ||
				   ( z > 0 && omap[z - 1][x] < 2) ||
				   ( z > 0 && x + 1 < omap[z-1].length && omap[z - 1][x + 1] < 2) ||
				   ( x > 0 && omap[z][x - 1] < 2) ||
				   ( z + 1 < omap.length && x+1 < omap[z+1].length && omap[z + 1][x + 1] < 2) ||
				   ( x + 1 < omap[z].length && omap[z][x + 1] < 2) ||
				   ( z + 1 < omap.length && x > 0 && omap[z + 1][x - 1] < 2) ||
				   ( z + 1 < omap.length && omap[z + 1][x] < 2));
	}

	/**
	 * Add enemy to the game
	 * @param e newly created enemy
	 */
	private void addEnemy(Enemy e) {
		costMaps.put(e, new TraversalMap(this, e));
		enemies.add(e);

		DStarLite pathfinder = new DStarLite(costMaps.get(e).getFinalCostMap(), e.getX(), e.getZ(), valuableObject.getX(), valuableObject.getZ());
		pathfinder.init(valuableObject.getX(), valuableObject.getZ(), e.getX(), e.getZ(), costMaps.get(e).getFinalCostMap());
		pathFindMap.put(e, pathfinder);
	}

	/**
	 * Set whether the tower has a target and, if it does, where it is
	 */
	private void updateTowers() {

		//Looping through all defences and filtering for towers
		for(DefensiveObject d: defences){
			if (d.isTower()) {


				/**If the tower has no target, try to update it's target*/
				Tower t = (Tower) d;
				if (!t.hasTarget()) {
					targetClosestEnemy(t);
				}

				/**If the tower has a target, check if the target is still adjacent to the tower*/
				if (t.getTarget() != null) {
					int x, z;
					x = t.getTargetX();
					z = t.getTargetZ();

					//Keep the 3x3 search window inside the map
					if (z == 0) {
						z++;
					}
					if (x == 0) {
						x++;
					}
					if (z == map.length - 1) {
						z--;
					}
					if (x == map[0].length - 1) {
						x--;
					}

					int locationX = 0, locationZ = 0;
					boolean enemyPresent = false;
					for (int i = z - 1; i <= z + 1; i++) {
						for (int j = x - 1; j <= x + 1; j++) {
							if (Math.abs(i - t.getZ()) <= t.getRangeValue() + t.getHitboxLength() / 2 && Math.abs(j - t.getX()) <= t.getRangeValue() + t.getHitboxLength() / 2) {
								// When several enemies are in the window, the last one in scan
								// order becomes the target.
								if (map[i][j] != null && map[i][j].isEnemy()) {
									enemyPresent = true;
									locationZ = i;
									locationX = j;
								}
							}
						}
					}

					//Follow the adjacent enemy, otherwise look for the closest one
					if (enemyPresent) {
						t.setTarget((Enemy) map[locationZ][locationX]);
					} else {
						targetClosestEnemy(t);
					}
				} else {
					t.setHasTarget(false);
				}

				//If the tower has a target, is ready to fire then set the tower to be attacking
				if (t.hasTarget() && Math.floor(updateCount % t.getUpdatesUntilFire()) == 0) {
					t.setAttacking(true);
				} else {
					t.setAttacking(false);
				}
			}
		}
	}

	/**
	 * Get the enemy in the map
	 * @param map the map to find the enemy at
	 * @param z the z co-ordinate of the enemy
	 * @param x the x co-ordinate of the enemy
	 * @return either the enemy object at (x, z) or null
	 */
	private Enemy getEnemyAt(Placeable[][] map, int z, int x) {

		//If the location is out of bounds return null
		if (z<0 || z>=map.length ){
			// Out-of-range coordinates return null, so ring scans near the border need no checks
			// of their own.
			return null;
		}
		Placeable[] row = map[z];
		if (x <0 || x>=row.length) {
			return null;
		}

		//Gets the object at (x, z)
		Placeable object = map[z][x];

		//If the object exists and is an enemy then return that location cast as an enemy
		if (object != null && object.isEnemy()) {
			return (Enemy) object;
		}

		//Return null
		return null;
	}

	/**
	 * Finds the closest enemy to tower t by scanning square rings of increasing size around it
	 * @param t the tower to find the closest enemy to
	 * @return the closest enemy to tower t within its range, or null
	 *
	 * n.b. |a, b| = max( |b - z_t|, |a - x_t|)
	 */
	private Enemy findClosestEnemy(Tower t) {

		// Rings at Chebyshev distance c run from 1 up to range plus half hitbox. The tower's own
		// cell is never checked. Within a ring, the top and bottom edges are scanned before the
		// sides, and the first hit wins. Corner cells are looked up twice. For example, c = 1
		// makes 12 lookups for 8 cells.
		for (int c = 1; c <= t.getRangeValue() + t.getHitboxLength()/2; c++) {

			//i is x + c or z + c depending on which edge the square it's on
			for (int i = t.getX() - c; i <= t.getX() + c; i++) {

				//Look on the top and bottom
				Enemy maybe1 = getEnemyAt(map, t.getZ() - c, i);
				if (maybe1 != null) return maybe1;
				Enemy maybe2 = getEnemyAt(map, t.getZ() + c, i);
				if (maybe2 != null) return maybe2;
			}

			for (int i = t.getZ() - c; i <= t.getZ() + c; i++) {

				//Look on the left and right sides
				Enemy maybe1 = getEnemyAt(map, i, t.getX() + c);
				if (maybe1 != null) return maybe1;
				Enemy maybe2 = getEnemyAt(map, i, t.getX() - c);
				if (maybe2 != null) return maybe2;
			}
		}

		return null;
	}

	/**
	 * If they exist, updates tower t to target the first enemy found by moving from a square that is:
	 * 1) not the square tower t is on,
	 * 2) a distance d away from t_x, t_z such that max( |d - z_t|, |d - x_t|) <= t_range where for all integers
	 * d greater than 0.
	 * 3) is an enemy.
	 * If there is no enemy to target from the above conditions it sets tower t to not have a target and null target
	 * @param t the tower which is getting a target
	 */
	private void targetClosestEnemy(Tower t) {

		//Look around the tower at increasing intervals of 1 box until an enemy is found
		Enemy closestEnemy = findClosestEnemy(t);

		//If we found an enemy, set the tower to have a target
		if (closestEnemy != null) {
			t.setHasTarget(true);
		} else {

			//Else set the tower to not have a target
			t.setHasTarget(false);
		}

		//Set the target
		t.setTarget(closestEnemy);
	}


	/**
	 * Spawns an enemy in the spawn area, checking every third cell
	 * @param enemy newly created enemy
	 */
	public void spawnSingleEnemy(Enemy enemy) {

		/**Loop through the spawn area*/
		for (int i = spawnArea.minX; i<=spawnArea.maxX; i=i+3) {
			// The enemy must already have a cost map, because isEnemyPlaceable reads it.
			for (int j = spawnArea.minZ; j <= spawnArea.maxZ; j=j+3) {

				/**Check to see if the enemy is placeable at (i, j) in the map*/
				if (isEnemyPlaceable(enemy, i, j)) {

					/**Placing the enemy in the map*/
					map[j][i] = enemy;
					enemy.setX(i);
					enemy.setZ(j);

					/**Generating the move*/
					EnemyPlacementMove enemyPlacementMove = new EnemyPlacementMove(enemy);

					setChanged();
					notifyObservers(enemyPlacementMove);

					int objectLocX = valuableObject.getX();
					int objectLocZ = valuableObject.getZ();

					/**Creating the pathfinder for the enemy in the spawn area*/
					DStarLite pathfinder = new DStarLite(costMaps.get(enemy).getFinalCostMap(), i, j, objectLocX, objectLocZ);
					pathfinder.init(objectLocX, objectLocZ, i, j, costMaps.get(enemy).getFinalCostMap());
					pathFindMap.put(enemy, pathfinder);
					return;
				}
			}
		}

	}

	/**
	 * Checks if the enemy is placeable at the position (x, z)
	 * @param enemy the enemy that's being placed
	 * @param x the x position where it's being placed in the map
	 * @param z the z position where it's being placed in the map
	 * @return canPlace true if it can be placed at (x, z), false otherwise
	 */
	public boolean isEnemyPlaceable(Enemy enemy, int x, int z) {
		/**Getting data from the enemy*/
		int length = enemy.getHitboxLength();

		/**Getting the intersection area*/
		int startX = Math.max(x - length/2,0);
		// Only the lower edges are clamped at 0. The upper edges are unchanged by Math.max, so the
		// box must lie inside the obstacle map.
		int startZ = Math.max(z - length/2, 0);
		int endX = Math.max(x+length/2, 0);
		int endZ = Math.max(z+length/2, 0);

		/**Loop through the intersection area*/
		for (int i = startZ; i <=endZ; i++) {
			for (int j= startX; j<=endX; j++) {

				/**If the cell is blocked, return false*/
				if (costMaps.get(enemy).getObstacleMap()[i][j]>0) {
					return false;
				}
			}
		}

		return true;
	}

	// GETTER

	/**
	 * Returns the map with all the cost maps
	 * @return costMaps, map with all the cost maps
	 */
	public Map<Enemy,TraversalMap> getCostMaps() {
		return costMaps;
	}

	/**
	 * Gets the hashmap of pathfinders
	 * @return getPathFindMap
	 */
	public HashMap<Enemy, DStarLite> getPathFindMap() {
		return pathFindMap;
	}

	/**
	 * Gets the enemy spawn area
	 * @return spawnArea
	 */
	public SpawnArea getSpawnArea() {
		return spawnArea;
	}

	/**
	 * Spawning an enemy in the map
	 * @param enemy Enemy to be spawned
	 * @return true if the enemy was placed, false otherwise
	 */
	public boolean spawnEnemy(Enemy enemy) {

		/**Getting enemy location*/
		int xCor = enemy.getX();
		int zCor = enemy.getZ();

		/**Checking to see if they intersect and can be placed*/
		boolean canPlace = true;
		// Every existing enemy is checked. A single overlap, or any object already in the centre
		// cell, rejects the spawn.
		for (Enemy otherEnemy : enemies) {
			if (checkForIntersection(enemy, otherEnemy)) {
				canPlace = false;
			}
		}

		/**Creating the enemy in the map*/
		if (map[zCor][xCor] == null && canPlace) {
			map[zCor][xCor] = enemy;
			// The cost map is created before the pathfinder, which is built from it.
			addEnemy(enemy);
			return true;
		}

		return false;
	}

	public double[][] getTraversalMap(Enemy enemy) {
		return null;
	}

	/**
	 * Replaces the map with an empty grid and a default spawn area
	 */
	public void createMap() {
		// The grid is 100 deep by 200 wide. The territory map is left as it was.
		setMap(new Placeable[100][200]);
		spawnArea = new SpawnArea(25, 0, 75, 25);
	}

	/**
	 * Sorting enemies by the distance to the valuable object
	 */
	class sortByDistanceToValuableObject implements Comparator<Placeable> {

		@Override
		public int compare(Placeable a, Placeable b) {
			int distanceA, distanceB;

			/**Using chebyshev distance*/
			distanceA = Math.max(Math.abs(a.getX() - valuableObject.getX()), Math.abs(a.getZ() - valuableObject.getZ()));
			distanceB = Math.max(Math.abs(b.getX() - valuableObject.getX()), Math.abs(b.getZ() - valuableObject.getZ()));

			// Subtraction cannot overflow for coordinates within the map. For example, an offset
			// of (3, -4) gives a distance of 4.
			return distanceA-distanceB;
		}
	}
}
