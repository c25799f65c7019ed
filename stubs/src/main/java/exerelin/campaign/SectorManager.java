// Stand-in for Nexerelin's SectorManager (another mod): plain, answers what the host sets.
package exerelin.campaign;

public final class SectorManager {
    /** Whether Nexerelin runs in Corvus mode; set by the host (default true). */
    public static boolean corvusMode = true;

    private SectorManager() {
    }

    public static boolean getCorvusMode() {
        return corvusMode;
    }
}
