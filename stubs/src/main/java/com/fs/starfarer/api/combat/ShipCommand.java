// Stand-in for Starsector's ShipCommand.
package com.fs.starfarer.api.combat;

public enum ShipCommand { ACCELERATE, ACCELERATE_BACKWARDS, DECELERATE, TURN_LEFT, TURN_RIGHT, STRAFE_LEFT, STRAFE_RIGHT,
    USE_SYSTEM, TOGGLE_SHIELD_OR_PHASE_CLOAK, FIRE, VENT_FLUX, HOLD_FIRE }
