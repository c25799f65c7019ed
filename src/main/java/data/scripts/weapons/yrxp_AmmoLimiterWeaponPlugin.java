/*
 * Caps the ammo of a fixed set of weapon ids each frame. Each instance fills its own id-to-limit
 * map in the constructor. advance skips paused frames, logs the weapon id and looks up the limit.
 * On each elapsed randomized interval of 0.1 to 0.5 s, it either lowers ammo to the limit or pins
 * max ammo to the current count, so ammo cannot climb back above what remains.
 */
package data.scripts.weapons;

import com.fs.starfarer.api.Global;
import com.fs.starfarer.api.combat.CombatEngineAPI;
import com.fs.starfarer.api.combat.EveryFrameWeaponEffectPlugin;
import com.fs.starfarer.api.combat.WeaponAPI;
import com.fs.starfarer.api.util.IntervalUtil;

import java.util.HashMap;
import java.util.Map;

import org.apache.log4j.Logger;

public class yrxp_AmmoLimiterWeaponPlugin implements EveryFrameWeaponEffectPlugin {
    /**
     * The keys are weapon spec ids, and advance looks up the current weapon's id here, so any
     * weapon using this plugin needs an entry.
     */
    public yrxp_AmmoLimiterWeaponPlugin() {
        ammoLimit.put("yrxp_icbm_40k", 3);
        ammoLimit.put("yrxp_torpedo_8_NEXT", 2);
        ammoLimit.put("yrxp_hypersonic", 4);
        ammoLimit.put("yrxp_SYSTEM_drone_spawner_rosebud_frigate", 1);
        ammoLimit.put("yrxp_SYSTEM_drone_spawner_destroyer", 1);
        interval = new IntervalUtil(0.1f, 0.5f);
    }
    private static Logger log = Global.getLogger(yrxp_AmmoLimiterWeaponPlugin.class);
    private final Map<String, Integer> ammoLimit = new HashMap<>();
    IntervalUtil interval;

    @Override
    public void advance(float amount, CombatEngineAPI engine, WeaponAPI weapon) {
        if (engine.isPaused()) return;
        if (weapon == null) return;
        if (weapon.getSpec() == null) return;

        log.info(weapon.getSpec().getWeaponId());
        int actualAmmoLimit = ammoLimit.get(weapon.getSpec().getWeaponId());

        interval.advance(amount);
        // For example, with limit 3 and ammo 5, ammo is set to 3. On the next tick ammo is 3, so
        // max ammo becomes 3, and later reloads stop at the current count.
        if (interval.intervalElapsed()) {
            if (weapon.getAmmo() > actualAmmoLimit) {
                weapon.setAmmo(actualAmmoLimit);
            } else {
                weapon.setMaxAmmo(weapon.getAmmo());
            }
        }
    }
}
