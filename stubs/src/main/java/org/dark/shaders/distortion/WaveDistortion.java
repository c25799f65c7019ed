// Stand-in for GraphicsLib's WaveDistortion (a renderer): plain, keeps the values set, draws nothing.
package org.dark.shaders.distortion;

import org.lwjgl.util.vector.Vector2f;

public class WaveDistortion extends BaseDistortion {
    private float arcAttenuationWidth;

    public WaveDistortion(Vector2f location, Vector2f velocity) {
        super(location, velocity);
    }

    public void setArcAttenuationWidth(float width) {
        this.arcAttenuationWidth = width;
    }

    public float getArcAttenuationWidth() {
        return arcAttenuationWidth;
    }
}
