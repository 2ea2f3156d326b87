/*
 * Holds one caro table's state in public fields: two players with scores, three guest slots, a
 * message, a Caro object, status, step and timer counters, and a square grid.
 */
package jalvatec.thientano.hcmc.caro_game;

public class Table_playing {

    /**
     * Six distinct status codes, spaced ten apart.
     */
    static final int PLAYING = 10,GAMEOVER = 20 , READY = 30, PLAY_01_WIN = 40, PLAY_02_WIN = 50, BAD_CONNECTION = 60;
    public String play_01;
    public String play_02;
    public int score_01;
    public int score_02;
    public String guest_01;
    public String guest_02;
    public String guest_03;
    public String msg;
    public Caro caro = new Caro();
    public int caro_of;
    public int status;
    public int step;
    public int timer;
    public Integer[][] page;

    public Table_playing(){
        // Cells are boxed Integers, so every cell starts null rather than 0.
        page = new Integer[MainActivity.PAGE_SIZE][MainActivity.PAGE_SIZE];
    }

    public Table_playing(String play_01, String play_02, int score_01, int score_02, String guest_01, String guest_02, String guest_03,
                         String msg, Caro caro, int caro_of, int status, int step, int timer, Integer[][] page) {
        this.play_01 = play_01;
        this.play_02 = play_02;
        this.score_01 = score_01;
        this.score_02 = score_02;
        this.guest_01 = guest_01;
        this.guest_02 = guest_02;
        this.guest_03 = guest_03;
        this.msg = msg;
        // Replaces the Caro made by the field initializer; page below is stored as the same array
        // reference, not copied.
        this.caro = caro;
        this.caro_of = caro_of;
        this.status = status;
        this.step = step;
        this.timer = timer;
        this.page = page;
    }
}
