// Stand-in for Nexerelin's PlayerFactionStore (another mod): plain, answers what the host sets.
package exerelin.campaign;

public final class PlayerFactionStore {
    /** The faction id the player picked at new-game creation; set by the host (default "player"). */
    public static String playerFactionIdNGC = "player";

    private PlayerFactionStore() {
    }

    public static String getPlayerFactionIdNGC() {
        return playerFactionIdNGC;
    }
}
