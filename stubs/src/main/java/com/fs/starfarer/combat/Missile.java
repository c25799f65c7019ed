// Stand-in for the game's missile: plain; commands given by its AI are recorded and applied simply each frame.
package com.fs.starfarer.combat;

import com.fs.starfarer.api.combat.CollisionClass;
import com.fs.starfarer.api.combat.MissileAIPlugin;
import com.fs.starfarer.api.combat.MissileAPI;
import com.fs.starfarer.api.combat.ShipCommand;
import java.util.ArrayList;
import java.util.List;

public class Missile extends Projectile implements MissileAPI {
    public MissileAIPlugin ai;
    public float acceleration = 500f, maxSpeed = 500f, turnRate = 180f, flightTime, maxFlightTime = 10f, armingTime;
    public boolean fizzling, flamedOut, armedWhileFizzling, fromMissile;
    /** Commands of the current frame; applied and cleared when the missile moves. */
    public final List<ShipCommand> commands = new ArrayList<>();
    /** Every command ever given, in order. */
    public final List<ShipCommand> commandLog = new ArrayList<>();

    public Missile(String specId) {
        super(specId);
        collisionClass = CollisionClass.MISSILE_FF;
    }

    public MissileAIPlugin getMissileAI() { return ai; }
    public void giveCommand(ShipCommand command) {
        commands.add(command);
        commandLog.add(command);
    }
    public float getAcceleration() { return acceleration; }
    public float getMaxSpeed() { return maxSpeed; }
    /** A missile's base speed is its top speed (it is spawned at rest and accelerates). */
    @Override
    public float getMoveSpeed() { return maxSpeed; }
    public boolean isFizzling() { return fizzling; }
    public boolean isGuided() { return ai != null; }
    public void flameOut() { flamedOut = true; }
    public float getFlightTime() { return flightTime; }
    public void setFlightTime(float time) { flightTime = time; }
    public void setMaxFlightTime(float time) { maxFlightTime = time; }
    public void setArmingTime(float time) { armingTime = time; }
    public void setArmedWhileFizzling(boolean armed) { armedWhileFizzling = armed; }
    public void setFromMissile(boolean fromMissile) { this.fromMissile = fromMissile; }

    @Override
    public void move(float amount) {
        if (!flamedOut) Motion.apply(this, commands, acceleration, maxSpeed, turnRate, amount);
        commands.clear();
        flightTime += amount;
        if (flightTime > maxFlightTime) fading = true;
        super.move(amount);
    }
}
