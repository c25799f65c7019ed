// Stand-in for Starsector's InputEventAPI.
package com.fs.starfarer.api.input;

public interface InputEventAPI {
}
