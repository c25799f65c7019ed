// Stand-in for Starsector's sound player interface.
package com.fs.starfarer.api;

import com.fs.starfarer.api.combat.WeaponAPI;
import org.lwjgl.util.vector.Vector2f;

public interface SoundPlayerAPI {
    SoundAPI playSound(String id, float pitch, float volume, Vector2f loc, Vector2f vel);
    void playLoop(String id, Object playingEntity, float pitch, float volume, Vector2f loc, Vector2f vel);
}
