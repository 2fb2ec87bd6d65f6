package standin.server;

/**
 * Among the tests only: Brannoc, the second player of the stand-in's online duels, leaves the duels
 * under way, as a player may at any time; the stand-in answers the next poll as it answers any
 * abandoned duel.
 */
public final class Brannoc {
    private Brannoc() {
    }

    public static void leaves(GameServer server) {
        synchronized (server) {
            for (Duel duel : server.duels.onlineByPlayer.values()) {
                if (duel.state == Duel.State.PLAYING) {
                    duel.finish(Duel.End.ABANDONED, "WIN");
                }
            }
        }
    }
}
