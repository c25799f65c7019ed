// Stand-in for GraphicsLib's DistortionAPI (a renderer type): the common type of the distortions, no members needed.
package org.dark.shaders.distortion;

public interface DistortionAPI {
}
