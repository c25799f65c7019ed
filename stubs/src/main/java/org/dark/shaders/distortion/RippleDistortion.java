// Stand-in for GraphicsLib's RippleDistortion (a renderer): plain, keeps the values set, draws nothing.
package org.dark.shaders.distortion;

import org.lwjgl.util.vector.Vector2f;

public class RippleDistortion extends BaseDistortion {
    private float frameRate;

    public RippleDistortion(Vector2f location, Vector2f velocity) {
        super(location, velocity);
    }

    public void setFrameRate(float fps) {
        this.frameRate = fps;
    }

    public float getFrameRate() {
        return frameRate;
    }
}
