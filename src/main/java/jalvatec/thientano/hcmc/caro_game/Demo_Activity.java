/*
 * Runs a single-player caro (five-in-a-row) match in which the user places blue stones by tapping
 * a GridView and an automatic red side answers at once. The board lives in the shared static
 * MainActivity.arr_caro_page, which the adapter draws after each notifyDataSetChanged. Every stone
 * goes through the same sequence: write it to the board, Delete_point_from_arr,
 * Analyse_caro_point, then MainActivity.Find_win_line. Analysis sorts empty cells into per-side
 * candidate lists by threat strength, and Demo_nextstep picks the reply from those lists in a
 * fixed priority order. A CountDownTimer limits each turn, and when it expires the side not on
 * turn is credited with the win.
 */
package jalvatec.thientano.hcmc.caro_game;

import android.app.Dialog;
import android.content.SharedPreferences;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.MobileAds;

import java.util.ArrayList;
import java.util.Random;

public class Demo_Activity extends AppCompatActivity {
    LinearLayout screen_demo;
    int padding_x, padding_y;
    GridView gv_CaroPage;
    int column_width;
    Button btnReset, btnExit;
    ImageView imvBlue, imvRed;
    TextView txtScoreRed, txtScoreBlue, txtTimer;
    CheckBox chspeaker;

    private CountDownTimer countDown_player, countDown_reset;
    private Adapter_caro myAdapter;
    /**
     * Empty cells that are the single blank of a five-cell window already holding four blue
     * stones, so blue completes five by playing there; Demo_nextstep blocks these before anything
     * except its own winning cells.
     */
    private ArrayList<Caro> Player_line_4 = new ArrayList<Caro>();
    /**
     * Blank cells of a FULL_OPENED window holding three blue stones; cells reached again from
     * another window move to Player_line_3x3 instead.
     */
    private ArrayList<Caro> Player_line_3_fullopen = new ArrayList<Caro>();
    private ArrayList<Caro> Player_line_3_semiopen = new ArrayList<Caro>();
    /**
     * Cells that two separate three-stone windows marked for blue, or that were a three candidate
     * and were hit again, ranked just below a four in Demo_nextstep.
     */
    private ArrayList<Caro> Player_line_3x3 = new ArrayList<Caro>();
    /**
     * Blank cells of a fully open window with two blue stones whose Distance to one of those
     * stones is 1; a second sighting promotes the cell to Player_line_3_fullopen.
     */
    private ArrayList<Caro> Player_line_2 = new ArrayList<Caro>();

    /**
     * Same five categories as the Player_ lists, built from red stones; Demo_line_4 holds the
     * cells where red can win immediately.
     */
    private ArrayList<Caro> Demo_line_4 = new ArrayList<Caro>();
    private ArrayList<Caro> Demo_line_3_fullopen = new ArrayList<Caro>();
    private ArrayList<Caro> Demo_line_3_semiopen = new ArrayList<Caro>();
    private ArrayList<Caro> Demo_line_3x3 = new ArrayList<Caro>();
    private ArrayList<Caro> Demo_line_2 = new ArrayList<Caro>();

    /**
     * Every empty cell on the board. Demo_nextstep picks from it only when all candidate lists and
     * the cells around the last move are exhausted, and a null pick ends the game.
     */
    private ArrayList<Caro> Blank_caro_on_page_arr = new ArrayList<Caro>();
    private Caro[] Access_caro_list = new Caro[5];
    private Player player = new Player("Player", Caro.BLUE_CARO, Caro.BLUE_WIN, 0, false,false);
    private Player demo = new Player("Demo", Caro.RED_CARO, Caro.RED_WIN, 0, false, false);
    /**
     * The side whose turn it is. Update_game_status swaps it with Inactive_team, and the click
     * handler rejects taps while the demo is active.
     */
    private Player Active_team = player;
    private Player Inactive_team = demo;

    /**
     * Holds the winning line from Find_win_line or null; the highlight loops read indices 0 to 4,
     * so a non-null result needs at least five cells.
     */
    private ArrayList<Caro> Result = new ArrayList<Caro>();
    /**
     * Seconds left in the current turn as shown on screen; reset to MainActivity.TIMER after each
     * move that does not end the game.
     */
    private int Time = MainActivity.TIMER;
    /**
     * Cell of the most recent move, drawn with the caro_item_win marker as a last-move highlight.
     * Before the next stone is shown it is turned back to the mover's plain caro_item.
     */
    private Caro Point = null;
    private boolean GameOver = false;
//Sound
    MediaPlayer sound_play = null;
    SharedPreferences preferences;


    InterstitialAd mInterstitialAd;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_demo_);

        // Views must be bound before Setup_demo_game, which reads the checkbox and sets the
        // background, grid and labels.
        Map_demo();

        Setup_demo_game();

        //Quảng Cao
        MobileAds.initialize(getApplicationContext(), "ca-app-pub-0000000000000000~0000000000");
        AdView mAdView = findViewById(R.id.adView);
        AdRequest adRequest = new AdRequest.Builder().build();
        mAdView.loadAd(adRequest);
        // After every close the listener loads a new interstitial, so a loaded ad is normally
        // ready for the exit paths.
        mInterstitialAd = new InterstitialAd(this);
        mInterstitialAd.setAdUnitId("ca-app-pub-0000000000000000/0000000000");
        mInterstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                requestNewInterstitial();
            }
        });
        requestNewInterstitial();

        btnReset.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                Reset_demo_game();

            }
        });

        btnExit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The timer is stopped first so that onFinish cannot award a win after the
                // activity has closed.
                countDown_player.cancel();
                if (sound_play != null) {
                    sound_play.reset();
                    sound_play.release();
                }
                if (mInterstitialAd.isLoaded()) {
                    mInterstitialAd.show();
                }
                finish();
                overridePendingTransition(R.anim.bottom_in, R.anim.top_out);

            }
        });

        // Stores the speaker setting under "speaker" in the same preferences file Setup_demo_game
        // reads. commit writes synchronously, so the value is stored before the listener returns.
        chspeaker.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                SharedPreferences.Editor e = preferences.edit();
                e.putBoolean("speaker",isChecked);
                e.commit();
            }
        });

        // Total time is TIMER * 1100 ms with one tick per second, so the timer runs about 10%
        // longer than the countdown shows. For example, with TIMER = 20 it lasts 22000 ms, giving
        // roughly 22 ticks for a 20-to-0 display.
        countDown_player = new CountDownTimer(MainActivity.TIMER * 1100, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                // The text is set before the decrement, so the first tick shows the full TIMER
                // value.
                txtTimer.setText("" + Time);
                // When the display reaches 15 the background and padding are applied again from
                // MainActivity.screen_id, the same values Setup_demo_game and Reset_demo_game use.
                if (Time == 15) {
                    screen_demo.setBackgroundResource(MainActivity.screen_id);
                    screen_demo.setPadding(padding_x, padding_y, padding_x, padding_y);

                }

                // The guard stops Time at 0, so it stays at 0 during the extra ticks from the 1100
                // ms factor until onFinish fires.
                if (Time > 0) Time--;
            }

            @Override
            public void onFinish() {

                // Call_Demo plays right after the player's move and restarts this timer with the
                // player active. Expiry therefore falls on the player's turn, and Inactive_team is
                // the demo.
                Inactive_team.win = true;
                Inactive_team.score++;
                GameOver = true;
                Toast_msg(Inactive_team.name + " " +
                        getResources().getString(R.string.msg_win));
                txtScoreBlue.setText("" + player.score);
                txtScoreRed.setText("" + demo.score);
            }
        };

        // Grid positions run row by row. Position p maps to row p / PAGE_SIZE and column p %
        // PAGE_SIZE; for example, with PAGE_SIZE 15, position 37 is row 2, column 7.
        gv_CaroPage.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Taps after the game ends or during the demo's turn only show a message. A tap on
                // an occupied cell does nothing.
                if (GameOver) {
                    Toast_msg(getResources().getString(R.string.msg_gameover));
                } else if (Active_team.name == demo.name) {
                    Toast_msg(getResources().getString(R.string.msg_not_your_turn));
                } else if ((MainActivity.arr_caro_page[position / MainActivity.PAGE_SIZE][position %
                        MainActivity.PAGE_SIZE]) == Caro.BLANK_CARO) {
                    Sound(MainActivity.SOUND_STEP,chspeaker.isChecked());
                    countDown_player.cancel();
                    //Reset forecast point in old time
                    if (Point != null)
                        MainActivity.arr_caro_page[Point.row][Point.col] = demo.caro_item;
                    // Reset New click
                    Point = new Caro(position / MainActivity.PAGE_SIZE, position % MainActivity.PAGE_SIZE);
                    // The cell gets the plain player stone before analysis, because
                    // Analyse_caro_point decides which side to analyse from the board value. With
                    // the win marker there, neither the player nor the demo branch would run.
                    MainActivity.arr_caro_page[Point.row][Point.col] = player.caro_item;

                    // The cell leaves every candidate list before new candidates are added from
                    // it. Reversing these steps would let pruning examine lists that already
                    // include the new stone's threats.
                    Delete_point_from_arr(Point);
                    Analyse_caro_point(Point);
                    Result = MainActivity.Find_win_line(Point);

                    // On a win the timer stays cancelled and the five cells get the player's win
                    // marker. The later Call_Demo call then returns at once because GameOver is
                    // set.
                    if (Result != null) {
                        // Make Winner line blink
                        for (int n = 0; n <= 4; n++)
                            MainActivity.arr_caro_page[Result.get(n).row][Result.get(n).col] = player.caro_item_win;
                        GameOver = true;
                        player.score++;
                        Toast_msg(getResources().getString(R.string.msg_you_win));
                        txtScoreBlue.setText("" + player.score);
                        txtScoreRed.setText("" + demo.score);
                    } else {
                        // Without a win, the new stone becomes the highlighted last move. The turn
                        // passes to the demo and the timer restarts; Call_Demo then cancels and
                        // restarts it again after its reply.
                        MainActivity.arr_caro_page[Point.row][Point.col] = player.caro_item_win;
                        Update_game_status();
                        Time = MainActivity.TIMER;
                        countDown_player.start();
                    }
                    myAdapter.notifyDataSetChanged();
                    Call_Demo(Point);
                }


            }
        });

    } // end onCreate

    /**
     * Plays the demo's reply to the player's move. It chooses a cell, runs the same write,
     * Delete_point_from_arr, Analyse_caro_point and Find_win_line sequence, then either ends the
     * game or hands the turn back with a fresh timer. It does nothing once GameOver is set.
     */
    private void Call_Demo(Caro player_caro) {
        if (!GameOver) {
            Caro next = Demo_nextstep(player_caro);
            countDown_player.cancel();
            // Demo_nextstep returns null only when every candidate list, the area around the move
            // and the blank list are all empty. The game then stops with no winner credited.
            if (next == null) { // kết thúc ván cờ
                Toast_msg(getResources().getString(R.string.msg_gameover));
                GameOver = true;
            } else {
                // The demo stone is written plainly for analysis, and Point, still the player's
                // move, loses its highlight.
                MainActivity.arr_caro_page[next.row][next.col] = demo.caro_item;
                MainActivity.arr_caro_page[Point.row][Point.col] = player.caro_item;
                Sound(MainActivity.SOUND_STEP,chspeaker.isChecked());
                Delete_point_from_arr(next);
                Analyse_caro_point(next);
                Result = MainActivity.Find_win_line(next);

                if (Result != null) {
                    // Make Winner line blink
                    for (int n = 0; n <= 4; n++)
                        MainActivity.arr_caro_page[Result.get(n).row][Result.get(n).col] = demo.caro_item_win;
                    GameOver = true;
                    demo.score++;
                    Toast_msg(getResources().getString(R.string.msg_demo_win));
                    txtScoreBlue.setText("" + player.score);
                    txtScoreRed.setText("" + demo.score);
                } else {
                    MainActivity.arr_caro_page[next.row][next.col] = demo.caro_item_win;
                    // Point now refers to the demo's stone, so the next player tap turns it back
                    // to demo.caro_item.
                    Point = next;
                    Update_game_status();
                    Time = MainActivity.TIMER;
                    countDown_player.start();
                }
                myAdapter.notifyDataSetChanged();
            }

        }

    }

    /**
     * Chooses the demo's move by fixed priority, taking a random entry from the first non-empty
     * list. The order is: own four, block player four, block player double three, block player
     * open three, own double three, own open three, block player semi-open three, own semi-open
     * three, own two, player two. After those come a blank within two cells of player_point and
     * finally any blank cell. For example, if Demo_line_4 is empty and Player_line_4 holds one
     * cell, that cell is returned and the block happens.
     */
    private Caro Demo_nextstep(Caro player_point) {
        Caro caro = null;
        ArrayList<Caro> arr_ = new ArrayList<Caro>();
        Random rd = new Random();

        if (Demo_line_4.size() > 0) {
            int n = rd.nextInt(Demo_line_4.size());
            caro = Demo_line_4.get(n);
        } else if (Player_line_4.size() > 0) {
            int n = rd.nextInt(Player_line_4.size());
            caro = Player_line_4.get(n);
        } else if (Player_line_3x3.size() > 0) {
            int n = rd.nextInt(Player_line_3x3.size());
            caro = Player_line_3x3.get(n);
        } else if (Player_line_3_fullopen.size() > 0) {
            int n = rd.nextInt(Player_line_3_fullopen.size());
            caro = Player_line_3_fullopen.get(n);
        } else if (Demo_line_3x3.size() > 0) {
            int n = rd.nextInt(Demo_line_3x3.size());
            caro = Demo_line_3x3.get(n);
        } else if (Demo_line_3_fullopen.size() > 0) {
            int n = rd.nextInt(Demo_line_3_fullopen.size());
            caro = Demo_line_3_fullopen.get(n);
        } else if (Player_line_3_semiopen.size() > 0) {
            int n = rd.nextInt(Player_line_3_semiopen.size());
            caro = Player_line_3_semiopen.get(n);
        } else if (Demo_line_3_semiopen.size() > 0) {
            int n = rd.nextInt(Demo_line_3_semiopen.size());
            caro = Demo_line_3_semiopen.get(n);
        } else if (Demo_line_2.size() > 0) {
            int n = rd.nextInt(Demo_line_2.size());
            caro = Demo_line_2.get(n);
        } else if (Player_line_2.size() > 0) {
            int n = rd.nextInt(Player_line_2.size());
            caro = Player_line_2.get(n);
        } else {
            arr_ = Find_blank_around_point(player_point);
            if (arr_.size() > 0) {
                int n = rd.nextInt(arr_.size());
                caro = arr_.get(n);
            } else if (Blank_caro_on_page_arr.size() > 0) {
                int n = rd.nextInt(Blank_caro_on_page_arr.size());
                caro = Blank_caro_on_page_arr.get(n);
            } else {
                caro = null;
            }
        }
        return caro;
    }

    /**
     * Keeps the candidate lists consistent after a stone lands on point. The cell is dropped from
     * all ten lists and from the blank list, then entries whose windows no longer score for their
     * side are removed. Call it after the board write and before Analyse_caro_point.
     */
    private void Delete_point_from_arr(Caro point) {
        int i;
        // ArrayList.remove(Object) drops only the first equal element, so the contains checks
        // guard one removal per list.
        if (Player_line_4.contains(point))
            Player_line_4.remove(point);
        if (Player_line_3x3.contains(point))
            Player_line_3x3.remove(point);
        if (Player_line_3_fullopen.contains(point))
            Player_line_3_fullopen.remove(point);
        if (Player_line_3_semiopen.contains(point))
            Player_line_3_semiopen.remove(point);
        if (Player_line_2.contains(point))
            Player_line_2.remove(point);

        if (Demo_line_4.contains(point))
            Demo_line_4.remove(point);
        if (Demo_line_3x3.contains(point))
            Demo_line_3x3.remove(point);
        if (Demo_line_3_fullopen.contains(point))
            Demo_line_3_fullopen.remove(point);
        if (Demo_line_3_semiopen.contains(point))
            Demo_line_3_semiopen.remove(point);
        if (Demo_line_2.contains(point))
            Demo_line_2.remove(point);

        // Removing a missing element is a no-op here, so this line needs no contains guard.
        Blank_caro_on_page_arr.remove(point);

        // Drops candidates that no longer lie on any scoring line for their side; -1 from
        // Count_opened_line means no window qualifies. Such cells stay empty, so they stay in the
        // blank fallback list. The i-- keeps the index on the element that shifted into slot i
        // after remove(i).
        for (i = 0; i < Player_line_4.size(); i++) {
            if (Count_opened_line(Player_line_4.get(i), player.caro_item) == -1) {
                Player_line_4.remove(i);
                i--;
            }
        }
        for (i = 0; i < Player_line_3x3.size(); i++) {
            if (Count_opened_line(Player_line_3x3.get(i), player.caro_item) == -1) {
                Player_line_3x3.remove(i);
                i--;
            }
        }
        for (i = 0; i < Player_line_3_fullopen.size(); i++) {
            if (Count_opened_line(Player_line_3_fullopen.get(i), player.caro_item) == -1) {
                Player_line_3_fullopen.remove(i);
                i--;
            }
        }
        for (i = 0; i < Player_line_3_semiopen.size(); i++) {
            if (Count_opened_line(Player_line_3_semiopen.get(i), player.caro_item) == -1) {
                Player_line_3_semiopen.remove(i);
                i--;
            }
        }
        for (i = 0; i < Player_line_2.size(); i++) {
            if (Count_opened_line(Player_line_2.get(i), player.caro_item) == -1) {
                Player_line_2.remove(i);
                i--;
            }
        }


        for (i = 0; i < Demo_line_4.size(); i++) {
            if (Count_opened_line(Demo_line_4.get(i), demo.caro_item) == -1) {
                Demo_line_4.remove(i);
                i--;
            }
        }
        for (i = 0; i < Demo_line_3x3.size(); i++) {
            if (Count_opened_line(Demo_line_3x3.get(i), demo.caro_item) == -1) {
                Demo_line_3x3.remove(i);
                i--;
            }
        }
        for (i = 0; i < Demo_line_3_fullopen.size(); i++) {
            if (Count_opened_line(Demo_line_3_fullopen.get(i), demo.caro_item) == -1) {
                Demo_line_3_fullopen.remove(i);
                i--;
            }
        }
        for (i = 0; i < Demo_line_3_semiopen.size(); i++) {
            if (Count_opened_line(Demo_line_3_semiopen.get(i), demo.caro_item) == -1) {
                Demo_line_3_semiopen.remove(i);
                i--;
            }
        }
        for (i = 0; i < Demo_line_2.size(); i++) {
            if (Count_opened_line(Demo_line_2.get(i), demo.caro_item) == -1) {
                Demo_line_2.remove(i);
                i--;
            }
        }

    }

    /**
     * Feeds every five-cell window containing point to the analyser for the side whose stone sits
     * there. There are five windows per direction and four directions, twenty in all. Each window
     * is given by its first cell and a TYPE constant, and begins step from four cells behind the
     * point up to the point. For example, for (7,7) the horizontal begins run (7,3) to (7,7).
     */
    private void Analyse_caro_point(Caro point) {
        // One Caro_line is reused: begin and type are overwritten before each analyser call.
        Caro_line caro_line = new Caro_line();
        // A cell holding a value other than the two plain stones triggers no analysis, so callers
        // must run this before setting the win marker.
        int caro_active = MainActivity.arr_caro_page[point.row][point.col];
        int row, col, col_begin_search, col_end_search, row_begin_search, row_end_search;
        int i, j;
        col = point.col;
        row = point.row;

        // Analyse in Horizontal line
        col_begin_search = col - 4;
        col_end_search = col;
        for (i = col_begin_search; i <= col_end_search; i++) {
            caro_line.begin = new Caro(row, i);
            caro_line.type = Caro_line.TYPE_1;
            if (caro_active == demo.caro_item)
                Analyse_demo_line(caro_line);
            if (caro_active == player.caro_item)
                Analyse_player_line(caro_line);
        }
        // Analyse in Vertical line
        row_begin_search = row - 4;
        row_end_search = row;
        for (i = row_begin_search; i <= row_end_search; i++) {
            caro_line.begin = new Caro(i, col);
            caro_line.type = Caro_line.TYPE_2;
            if (caro_active == demo.caro_item)
                Analyse_demo_line(caro_line);
            if (caro_active == player.caro_item)
                Analyse_player_line(caro_line);
        }
        // Analyse in 45 Degree line
        row_begin_search = row - 4;
        row_end_search = row;
        col_begin_search = col - 4;
        // Diagonal begins move row and column together from (row-4, col-4) to (row, col).
        j = col_begin_search;
        for (i = row_begin_search; i <= row_end_search; i++) {
            caro_line.begin = new Caro(i, j);
            caro_line.type = Caro_line.TYPE_3;
            if (caro_active == demo.caro_item)
                Analyse_demo_line(caro_line);
            if (caro_active == player.caro_item)
                Analyse_player_line(caro_line);
            j++;
        }
        // Analyse in 135 Degree line
        row_begin_search = row + 4;
        row_end_search = row;
        col_begin_search = col - 4;
        j = col_begin_search;
        for (i = row_begin_search; i >= row_end_search; i--) {
            caro_line.begin = new Caro(i, j);
            caro_line.type = Caro_line.TYPE_4;
            if (caro_active == demo.caro_item)
                Analyse_demo_line(caro_line);
            if (caro_active == player.caro_item)
                Analyse_player_line(caro_line);
            j++;
        }
    }

    /**
     * Classifies the blank cells of one window for red, skipping windows Is_opened_line reports as
     * LINE_CLOSED. The number of red stones selects the category. The blank indices read below
     * need Find_caro_in_line to return at least one, two or three blanks for four, three or two
     * stones.
     */
    private void Analyse_demo_line(Caro_line caro_line) {

        ArrayList<Caro> arrDemo_on_line = new ArrayList<>();
        ArrayList<Caro> arrBlank_on_line = new ArrayList<>();
        int flag_open;
        int i;

        flag_open = caro_line.Is_opened_line(demo.caro_item);
        if (flag_open != Caro_line.LINE_CLOSED) {
            arrDemo_on_line = caro_line.Find_caro_in_line(demo.caro_item);
            arrBlank_on_line = caro_line.Find_caro_in_line(Caro.BLANK_CARO);

            switch (arrDemo_on_line.size()) {
                // Four stones leave one winning blank. It is taken out of every weaker red list
                // first so it sits only in Demo_line_4.
                case 4:
                    if (Demo_line_3_fullopen.contains(arrBlank_on_line.get(0)))
                        Demo_line_3_fullopen.remove(arrBlank_on_line.get(0));
                    if (Demo_line_3_semiopen.contains(arrBlank_on_line.get(0)))
                        Demo_line_3_semiopen.remove(arrBlank_on_line.get(0));
                    if (Demo_line_3x3.contains(arrBlank_on_line.get(0)))
                        Demo_line_3x3.remove(arrBlank_on_line.get(0));
                    if (Demo_line_2.contains(arrBlank_on_line.get(0)))
                        Demo_line_2.remove(arrBlank_on_line.get(0));

                    Demo_line_4.add(arrBlank_on_line.get(0));
                    break;
                // Each of the two blanks is skipped if already a four or double three. A cell
                // already holding a three is promoted to Demo_line_3x3, since this window gives it
                // a second three. Otherwise the cell joins the full or semi-open list according to
                // flag_open.
                case 3:
                    for (i = 0; i <= 1; i++) {
                        if (Demo_line_4.contains(arrBlank_on_line.get(i))) continue;
                        else if (Demo_line_3x3.contains(arrBlank_on_line.get(i))) continue;
                        else {
                            if (Demo_line_3_fullopen.contains(arrBlank_on_line.get(i))) {
                                Demo_line_3_fullopen.remove(arrBlank_on_line.get(i));
                                Demo_line_3x3.add(arrBlank_on_line.get(i));
                            } else if (Demo_line_3_semiopen.contains(arrBlank_on_line.get(i))) {
                                Demo_line_3_semiopen.remove(arrBlank_on_line.get(i));
                                Demo_line_3x3.add(arrBlank_on_line.get(i));
                            } else {
                                if (flag_open == Caro_line.FULL_OPENED)
                                    Demo_line_3_fullopen.add(arrBlank_on_line.get(i));
                                else
                                    Demo_line_3_semiopen.add(arrBlank_on_line.get(i));
                            }
                        }

                    }
                    break;
                // Two-stone windows count only when not SEMI_OPENED. Of the three blanks, only
                // those at Distance 1 from a stone and not already in a stronger list are used. A
                // first sighting adds the cell to Demo_line_2; a second moves it to
                // Demo_line_3_fullopen.
                case 2:
                    if (flag_open != Caro_line.SEMI_OPENED)
                        for (i = 0; i <= 2; i++) {
                            if (!Demo_line_4.contains(arrBlank_on_line.get(i))) {
                                if (!Demo_line_3x3.contains(arrBlank_on_line.get(i))) {
                                    if (!Demo_line_3_fullopen.contains(arrBlank_on_line.get(i))) {
                                        if ((arrBlank_on_line.get(i).Distance(arrDemo_on_line.get(0)) == 1)
                                                || (arrBlank_on_line.get(i).Distance(arrDemo_on_line.get(1)) == 1)) {
                                            if (Demo_line_2.contains(arrBlank_on_line.get(i))) {
                                                Demo_line_2.remove(arrBlank_on_line.get(i));
                                                Demo_line_3_fullopen.add(arrBlank_on_line.get(i));
                                            } else
                                                Demo_line_2.add(arrBlank_on_line.get(i));
                                        }
                                    }
                                }
                            }
                        }
                    break;
            }
        }
    }

    /**
     * Mirror of Analyse_demo_line for blue stones and the Player_ lists. Its rules must stay in
     * step with the demo version, because Demo_nextstep compares the two sides' lists against each
     * other.
     */
    private void Analyse_player_line(Caro_line caro_line) {

        ArrayList<Caro> arrPlayer_on_line = new ArrayList<>();
        ArrayList<Caro> arrBlank_on_line = new ArrayList<>();
        int flag_open;
        int i;

        flag_open = caro_line.Is_opened_line(player.caro_item);
        if (flag_open != Caro_line.LINE_CLOSED) {
            arrPlayer_on_line = caro_line.Find_caro_in_line(player.caro_item);
            arrBlank_on_line = caro_line.Find_caro_in_line(Caro.BLANK_CARO);

            switch (arrPlayer_on_line.size()) {
                case 4:
                    if (Player_line_3_fullopen.contains(arrBlank_on_line.get(0)))
                        Player_line_3_fullopen.remove(arrBlank_on_line.get(0));
                    if (Player_line_3_semiopen.contains(arrBlank_on_line.get(0)))
                        Player_line_3_semiopen.remove(arrBlank_on_line.get(0));
                    if (Player_line_3x3.contains(arrBlank_on_line.get(0)))
                        Player_line_3x3.remove(arrBlank_on_line.get(0));
                    if (Player_line_2.contains(arrBlank_on_line.get(0)))
                        Player_line_2.remove(arrBlank_on_line.get(0));
                    Player_line_4.add(arrBlank_on_line.get(0));
                    break;
                case 3:
                    for (i = 0; i <= 1; i++) {
                        if (Player_line_4.contains(arrBlank_on_line.get(i))) continue;
                        else if (Player_line_3x3.contains(arrBlank_on_line.get(i))) continue;
                        else {
                            if (Player_line_3_fullopen.contains(arrBlank_on_line.get(i))) {
                                Player_line_3_fullopen.remove(arrBlank_on_line.get(i));
                                Player_line_3x3.add(arrBlank_on_line.get(i));
                            } else if (Player_line_3_semiopen.contains(arrBlank_on_line.get(i))) {
                                Player_line_3_semiopen.remove(arrBlank_on_line.get(i));
                                Player_line_3x3.add(arrBlank_on_line.get(i));
                            } else {
                                if (flag_open == Caro_line.FULL_OPENED)
                                    Player_line_3_fullopen.add(arrBlank_on_line.get(i));
                                else
                                    Player_line_3_semiopen.add(arrBlank_on_line.get(i));
                            }
                        }

                    }
                    break;
                case 2:
                    if (flag_open != Caro_line.SEMI_OPENED)
                        for (i = 0; i <= 2; i++) {
                            if (!Player_line_4.contains(arrBlank_on_line.get(i))) {
                                if (!Player_line_3x3.contains(arrBlank_on_line.get(i))) {
                                    if (!Player_line_3_fullopen.contains(arrBlank_on_line.get(i))) {
                                        if ((arrBlank_on_line.get(i).Distance(arrPlayer_on_line.get(0)) == 1)
                                                || (arrBlank_on_line.get(i).Distance(arrPlayer_on_line.get(1)) == 1)) {
                                            if (Player_line_2.contains(arrBlank_on_line.get(i))) {
                                                Player_line_2.remove(arrBlank_on_line.get(i));
                                                Player_line_3_fullopen.add(arrBlank_on_line.get(i));
                                            } else
                                                Player_line_2.add(arrBlank_on_line.get(i));
                                        }
                                    }
                                }
                            }
                        }
                    break;
            }
        }
    }

    /**
     * Collects empty on-board cells in the 5x5 square centred on point, at most 24 since the
     * centre is occupied. Is_in_page filters out cells beyond the edges.
     */
    private ArrayList<Caro> Find_blank_around_point(Caro point) {
        ArrayList<Caro> blank_around = new ArrayList<Caro>();
        int row, col;
        int i, j;

        row = point.row;
        col = point.col;
        for (i = row - 2; i <= row + 2; i++)
            for (j = col - 2; j <= col + 2; j++)
                if (new Caro(i, j).Is_in_page()) {
                    if (MainActivity.arr_caro_page[i][j] == Caro.BLANK_CARO)
                        blank_around.add(new Caro(i, j));
                }
        return blank_around;
    }

    /**
     * Scores a candidate cell for one side over the same twenty windows used by
     * Analyse_caro_point. count tallies strong windows: semi-open with 4 or more stones, or fully
     * open with 3 or more. check becomes 0 if any weaker window exists: semi-open with 3, or fully
     * open with 2. The result is count when positive, else 0 for weak only, else -1. For example,
     * a cell whose only window is fully open with two stones returns 0 and stays listed.
     */
    private int Count_opened_line(Caro point, int active) {
        int count = 0, check = -1;
        int row, col, line_val;
        row = point.row;
        col = point.col;
        Caro_line caroLine = new Caro_line();
        ArrayList<Caro> arr_line = new ArrayList<Caro>();
        int i, j;

        // Horizontal line
        for (i = col - 4; i <= col; i++) {
            caroLine.begin = new Caro(row, i);
            caroLine.type = Caro_line.TYPE_1;
            line_val = caroLine.Is_opened_line(active);
            arr_line = caroLine.Find_caro_in_line(active);
            switch (line_val) {
                case Caro_line.SEMI_OPENED:
                    if (arr_line.size() >= 4) count++;
                    if (arr_line.size() >= 3) check = 0;
                    break;
                case Caro_line.FULL_OPENED:
                    if (arr_line.size() >= 3) count++;
                    if (arr_line.size() >= 2) check = 0;
                    break;
            }
        }

        //Vertical line
        for (i = row - 4; i <= row; i++) {
            caroLine.begin = new Caro(i, col);
            caroLine.type = Caro_line.TYPE_2;
            line_val = caroLine.Is_opened_line(active);
            arr_line = caroLine.Find_caro_in_line(active);
            switch (line_val) {
                case Caro_line.SEMI_OPENED:
                    if (arr_line.size() >= 4) count++;
                    if (arr_line.size() >= 3) check = 0;
                    break;
                case Caro_line.FULL_OPENED:
                    if (arr_line.size() >= 3) count++;
                    if (arr_line.size() >= 2) check = 0;
                    break;
            }
        }
        j = col - 4;      // 45 Degree
        for (i = row - 4; i <= row; i++) {
            caroLine.begin = new Caro(i, j);
            caroLine.type = Caro_line.TYPE_3;
            line_val = caroLine.Is_opened_line(active);
            arr_line = caroLine.Find_caro_in_line(active);
            switch (line_val) {
                case Caro_line.SEMI_OPENED:
                    if (arr_line.size() >= 4) count++;
                    if (arr_line.size() >= 3) check = 0;
                    break;
                case Caro_line.FULL_OPENED:
                    if (arr_line.size() >= 3) count++;
                    if (arr_line.size() >= 2) check = 0;
                    break;
            }
            j++;
        }
        j = col - 4;       // 135 Degree
        for (i = row + 4; i >= row; i--) {
            caroLine.begin = new Caro(i, j);
            caroLine.type = Caro_line.TYPE_4;
            line_val = caroLine.Is_opened_line(active);
            arr_line = caroLine.Find_caro_in_line(active);
            switch (line_val) {
                case Caro_line.SEMI_OPENED:
                    if (arr_line.size() >= 4) count++;
                    if (arr_line.size() >= 3) check = 0;
                    break;
                case Caro_line.FULL_OPENED:
                    if (arr_line.size() >= 3) count++;
                    if (arr_line.size() >= 2) check = 0;
                    break;
            }
            j++;
        }
        if (count > 0)
            return count;
        else return check;
    }

    /**
     * Starts a new round while keeping both scores. The board and lists are cleared, the grid
     * animates, the turn returns to blue and the lamps reset. The timer stays stopped until the
     * player's first move starts it.
     */
    private void Reset_demo_game() {
        // Reset empty Array
        Reset_blank_page();
        myAdapter.notifyDataSetChanged();
        Animation ani_reset = AnimationUtils.loadAnimation(this,R.anim.fall_reset);
        gv_CaroPage.startAnimation(ani_reset);
        countDown_player.cancel();
        Time = MainActivity.TIMER;
        txtTimer.setText("" + Time);
        Point = null;
        GameOver = false;
        Active_team = player;
        Inactive_team = demo;
        imvRed.setImageResource(R.drawable.red_inactive_1);
        imvBlue.setImageResource(R.drawable.blue_active_1);
        Sound(MainActivity.SOUND_RESET,chspeaker.isChecked());
        screen_demo.setBackgroundResource(MainActivity.screen_id);
        screen_demo.setPadding(padding_x, padding_y, padding_x, padding_y);

    }

    /**
     * One-time setup called from onCreate after Map_demo. It reads margins and the speaker
     * setting, which defaults to on, plays the start sound, and blanks the board. It also binds
     * the adapter to the shared board array, so later writes to MainActivity.arr_caro_page appear
     * after notifyDataSetChanged.
     */
    private void Setup_demo_game() {
        padding_x = (int) getResources().getDimension(R.dimen.activity_horizontal_margin);
        padding_y = (int) getResources().getDimension(R.dimen.activity_vertical_margin);
        column_width = (int) getResources().getDimension(R.dimen.column_width);

        //SharedPreferences
        preferences = getSharedPreferences("DataLogin",MODE_PRIVATE);

        chspeaker.setChecked(preferences.getBoolean("speaker",true));

        Sound(MainActivity.SOUND_START,chspeaker.isChecked());

        // Set Background

        screen_demo.setBackgroundResource(MainActivity.screen_id);
        screen_demo.setPadding(padding_x, padding_y, padding_x, padding_y);
        // The blank list is appended to without clearing, which is correct only because this
        // method runs once per activity. Resets go through Reset_blank_page.
        for (int i = 0; i < MainActivity.PAGE_SIZE; i++)
            for (int j = 0; j < MainActivity.PAGE_SIZE; j++) {
                Blank_caro_on_page_arr.add(new Caro(i, j));
                MainActivity.arr_caro_page[i][j] = Caro.BLANK_CARO;
            }

        //Set Lamp on and off

        imvRed.setImageResource(R.drawable.red_inactive_1);
        imvBlue.setImageResource(R.drawable.blue_active_1);

        // Set Score
        txtScoreBlue.setText("" + player.score);
        txtScoreRed.setText("" + demo.score);

        // Set Time start game
        txtTimer.setText("" + Time);


        //Set Caro Page
        myAdapter = new Adapter_caro(this, R.layout.caro_layout, MainActivity.arr_caro_page);
        gv_CaroPage.setNumColumns(MainActivity.PAGE_SIZE);
        gv_CaroPage.setStretchMode(GridView.NO_STRETCH);
        gv_CaroPage.setHorizontalSpacing(0);
        gv_CaroPage.setVerticalSpacing(0);
        gv_CaroPage.setAdapter(myAdapter);

    }

    /**
     * Clears the blank list and refills it with every cell, sets each board cell to blank and
     * empties all ten candidate lists. After this the analysers start again from an empty board.
     */
    private void Reset_blank_page() {
        Blank_caro_on_page_arr.clear();
        for (int i = 0; i < MainActivity.PAGE_SIZE; i++)
            for (int j = 0; j < MainActivity.PAGE_SIZE; j++) {
                MainActivity.arr_caro_page[i][j] = Caro.BLANK_CARO;
                Blank_caro_on_page_arr.add(new Caro(i, j));
            }
        Player_line_4.clear();
        Player_line_3x3.clear();
        Player_line_3_fullopen.clear();
        Player_line_3_semiopen.clear();
        Player_line_2.clear();

        Demo_line_4.clear();
        Demo_line_3x3.clear();
        Demo_line_3_fullopen.clear();
        Demo_line_3_semiopen.clear();
        Demo_line_2.clear();
    }

    /**
     * Swaps the active and inactive sides and lamp images by the active side's name. The switch
     * compares the name strings with equals, so names other than "Player" and "Demo" leave the
     * turn unchanged.
     */
    public void Update_game_status() {
        switch (Active_team.name) {
            case "Player":
                Active_team = demo;
                imvRed.setImageResource(R.drawable.red_active_1);
                Inactive_team = player;
                imvBlue.setImageResource(R.drawable.blue_inactive_1);
                break;
            case "Demo":
                Active_team = player;
                imvBlue.setImageResource(R.drawable.blue_active_1);
                Inactive_team = demo;
                imvRed.setImageResource(R.drawable.red_inactive_1);
                break;
        }
    }


    /**
     * Asks for confirmation before leaving. Confirming runs the same cleanup as the Exit button:
     * stop the timer, free the sound and show a loaded interstitial.
     */
    @Override
    public void onBackPressed() {
        Dialog dialog = new Dialog(this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.backexit_dialog);
        dialog.setCanceledOnTouchOutside(true);
        Button btn_exit_enter = dialog.findViewById(R.id.back_exit);
        Button btn_exit_cancel = dialog.findViewById(R.id.back_cancel);
        btn_exit_enter.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                countDown_player.cancel();
                if (sound_play!= null){
                    sound_play.reset();
                    sound_play.release();
                }
                if (mInterstitialAd.isLoaded()){
                    mInterstitialAd.show();
                }
                dialog.dismiss();
                finish();
            }
        });
        btn_exit_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        dialog.show();
    }

    @Override
    protected void onDestroy() {
        // The timer is cancelled so onFinish cannot touch views after destruction.
        countDown_player.cancel();
        if (sound_play != null) sound_play.release();
        super.onDestroy();
    }

    private void Toast_msg(String s) {
        Toast.makeText(this, s, Toast.LENGTH_SHORT).show();
    }

    /**
     * Binds the view fields. Every other method that touches these views depends on it running
     * first.
     */
    private void Map_demo() {
        screen_demo = findViewById(R.id.screen_demo);
        gv_CaroPage = findViewById(R.id.gridview_demo_caropage);
        btnReset = findViewById(R.id.btn_demo_reset);
        btnExit = findViewById(R.id.btn_demo_exit);
        imvBlue = findViewById(R.id.imv_demo_Blue);
        imvRed = findViewById(R.id.imv_demo_Red);
        txtScoreRed = findViewById(R.id.text_demo_redscore);
        txtScoreBlue = findViewById(R.id.text_demo_bluescore);
        txtTimer = findViewById(R.id.text_demo_timer);
        chspeaker = findViewById(R.id.ch_demo_speaker);
    }

    /**
     * Plays a sound resource only when status is true. Any previous MediaPlayer is reset and
     * released first, so at most one instance is held in sound_play.
     */
    private void Sound(int sound_id, boolean status) {
        if (status) {
            if (sound_play != null) {
                sound_play.reset();
                sound_play.release();
            }
            sound_play = MediaPlayer.create(this, sound_id);
            sound_play.start();

        }

    }

    /**
     * Loads a fresh interstitial. It is called at start and from onAdClosed, because a shown
     * InterstitialAd must be loaded again before it can be shown again.
     */
    private void requestNewInterstitial() {
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice("SEE_YOUR_LOGCAT_TO_GET_YOUR_DEVICE_ID")
                .build();

        mInterstitialAd.loadAd(adRequest);
    }
}
