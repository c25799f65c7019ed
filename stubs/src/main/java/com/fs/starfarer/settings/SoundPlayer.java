// Stand-in for Starsector's sound player: keeps the id of each sound asked for; plays nothing.
package com.fs.starfarer.settings;

import com.fs.starfarer.api.SoundAPI;
import com.fs.starfarer.api.SoundPlayerAPI;
import java.util.ArrayList;
import java.util.List;
import org.lwjgl.util.vector.Vector2f;

public class SoundPlayer implements SoundPlayerAPI {
    public final List<String> played = new ArrayList<>();

    public SoundAPI playSound(String id, float pitch, float volume, Vector2f loc, Vector2f vel) {
        played.add(id);
        return () -> played.add("stop " + id);
    }

    public void playLoop(String id, Object playingEntity, float pitch, float volume, Vector2f loc, Vector2f vel) {
        played.add("loop " + id);
    }
}
