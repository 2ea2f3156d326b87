/*
 * Holds the app's C2D_MESSAGE permission name as a string constant.
 */
package jalvatec.thientano.hcmc.caro_game;

public final class Manifest {
    public static final class permission {
        public static final String C2D_MESSAGE = "jalvatec.thientano.hcmc.caro_game.permission.C2D_MESSAGE";
    }
}
