/*
 * Mutable record for one side of an offline game: display name, board codes for its normal and
 * winning pieces, running score, and active and win flags.
 */
package jalvatec.thientano.hcmc.caro_game;

public class Player {
    String name;
    int caro_item;
    int caro_item_win;
    int score;
    Boolean active;
    Boolean win;

    public Player() {
    }

    public Player(String name, int caro_item, int caro_item_win, int score, Boolean active, Boolean win) {
        this.name = name;
        this.caro_item = caro_item;
        this.caro_item_win = caro_item_win;
        this.score = score;
        this.active = active;
        this.win = win;
    }
}
