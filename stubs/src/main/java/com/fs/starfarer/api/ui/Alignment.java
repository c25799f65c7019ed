// Stand-in for Starsector's Alignment.
package com.fs.starfarer.api.ui;

public enum Alignment { LMID, TMID, RMID, MID }
