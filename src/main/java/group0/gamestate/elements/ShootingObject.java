/*
 * Combat view for units that fire: damage, fire rate, range and an attacking flag with setters,
 * the current target's position, and the delay between shots in updates.
 */
package group0.gamestate.elements;

public interface ShootingObject {
    public int getDamageValue();

    public int getFireRate();

    public int getRangeValue();

    public boolean isAttacking();

    public void setDamageValue(int damageValue);

    public void setFireRate(int fireRate);

    public void setRangeValue(int rangeValue);

    public void setAttacking(boolean isAttacking);

    public int getTargetX();

    public int getTargetZ();

    public double getUpdatesUntilFire();
}
