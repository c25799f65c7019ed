// Stand-in helper for the game's flight model: applies accelerate, decelerate, turn and strafe commands simply.
package com.fs.starfarer.combat;

import com.fs.starfarer.api.combat.ShipCommand;
import java.util.List;

final class Motion {
    static void apply(Entity e, List<ShipCommand> commands, float accel, float maxSpeed, float turnRate, float amount) {
        double rad = Math.toRadians(e.facing);
        float fx = (float) Math.cos(rad), fy = (float) Math.sin(rad);
        // A spin that a turn command started stops once no turn command keeps it up.
        if (e.commandedSpin && !commands.contains(ShipCommand.TURN_LEFT) && !commands.contains(ShipCommand.TURN_RIGHT)) {
            e.angularVelocity = 0f;
            e.commandedSpin = false;
        }
        for (ShipCommand c : commands) {
            switch (c) {
                case ACCELERATE -> { e.velocity.x += fx * accel * amount; e.velocity.y += fy * accel * amount; }
                case ACCELERATE_BACKWARDS -> { e.velocity.x -= fx * accel * amount; e.velocity.y -= fy * accel * amount; }
                case DECELERATE -> {
                    float speed = e.velocity.length();
                    if (speed > 0f) e.velocity.scale(Math.max(0f, speed - accel * amount) / speed);
                }
                // Turning starts at the full turn rate at once, while the game ramps angular
                // velocity up by the turn-acceleration stat.
                case TURN_LEFT -> { e.angularVelocity = turnRate; e.commandedSpin = true; }
                case TURN_RIGHT -> { e.angularVelocity = -turnRate; e.commandedSpin = true; }
                case STRAFE_LEFT -> { e.velocity.x -= fy * accel * amount; e.velocity.y += fx * accel * amount; }
                case STRAFE_RIGHT -> { e.velocity.x += fy * accel * amount; e.velocity.y -= fx * accel * amount; }
                default -> { }
            }
        }
        float speed = e.velocity.length();
        if (maxSpeed > 0f && speed > maxSpeed) e.velocity.scale(maxSpeed / speed);
    }
}
