/*
 * A per-frame weapon effect that holds fringe and core color tables keyed "active" and "inactive",
 * along with recoil, barrel and spark-timer settings. Its advance returns while the game is paused
 * and on the first unpaused frame, and on every later unpaused frame it queries the weapon's ammo.
 */
package data.scripts.weapons;

import com.fs.starfarer.api.combat.CombatEngineAPI;
import com.fs.starfarer.api.combat.EveryFrameWeaponEffectPlugin;
import com.fs.starfarer.api.combat.WeaponAPI;
import com.fs.starfarer.api.graphics.SpriteAPI;
import com.fs.starfarer.api.util.IntervalUtil;

import java.awt.Color;
import java.util.HashMap;
import java.util.Map;

import org.lwjgl.util.vector.Vector2f;

public class yrxp_MicroMissileForgeFX implements EveryFrameWeaponEffectPlugin {

    private final static Map<String, Color> FRINGE_COLOR = new HashMap<>();

    static {
        FRINGE_COLOR.put("active", new Color(200, 200, 200, 200));
        FRINGE_COLOR.put("inactive", new Color(150, 40, 200, 255));
    }

    private final static Map<String, Color> CORE_COLOR = new HashMap<>();

    static {
        CORE_COLOR.put("active", new Color(250, 100, 100, 200));
        CORE_COLOR.put("inactive", new Color(100, 100, 240, 255));
    }

    /**
     * Set true on the first unpaused frame; from then on advance goes past the early return.
     */
    private boolean runOnce = false;
    private boolean sound = false;
    private boolean hidden = false;
    private boolean justFired = false;

    private SpriteAPI barrel;
    private float barrelHeight = 0f;

    private float recoil = 0f;
    private float ammo = 0;

    private final float maxRecoil = -15f;

    private final int numParticles = 30;

    private final Vector2f ZERO = new Vector2f();

    /**
     * A timer whose interval is picked at random between 0.05 and 0.2 seconds.
     */
    private final IntervalUtil sparkTimer = new IntervalUtil(0.05f, 0.2f);

    @Override
    public void advance(float amount, CombatEngineAPI engine, WeaponAPI weapon) {
        if (engine.isPaused()) {
            return;
        }

        //Skip the first frame
        if (!runOnce) {
            runOnce = true;
            return;
        }

        weapon.getAmmo();

    }
}
