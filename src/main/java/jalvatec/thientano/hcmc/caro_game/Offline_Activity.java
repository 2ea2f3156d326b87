/*
 * Runs a two-player game on one device over the shared board MainActivity.arr_caro_page, shown in
 * a GridView through Adapter_caro. A tap on a blank cell places the active team's piece and asks
 * MainActivity.Find_win_line for five in a row. It then either ends the game or swaps turns and
 * restarts a per-turn countdown, and when the countdown runs out the waiting team wins.
 * Active_team and Inactive_team point at the two Player objects and trade places after each move
 * that does not win. Point remembers the last piece so it stays highlighted until the next move.
 * Sound, the saved speaker setting, the banner and interstitial ads, and exit handling surround
 * this loop.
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

public class Offline_Activity extends AppCompatActivity {
    GridView gv_CaroPage;
    Button btnExit;
    Button btnReset;
    ImageView imvRed;
    ImageView imvBlue;
    TextView txtScoreRed;
    TextView txtScoreBlue;
    TextView txtTimer;
    CheckBox chspeaker;
    LinearLayout screen_offline;
    SharedPreferences preferences;

    /**
     * Adapter over the shared board; each board write in this class is followed by
     * notifyDataSetChanged on it so the grid redraws.
     */
    private Adapter_caro myAdapter;
    int padding_x;
    int padding_y;
    int column_width;
    /**
     * Loop counters kept as fields and used by Reset_offline_game.
     */
    int i, j;

    private Player Blue_team = new Player("Blue", Caro.BLUE_CARO, Caro.BLUE_WIN, 0, false, false);
    private Player Red_team = new Player("Red", Caro.RED_CARO, Caro.RED_WIN, 0, false, false);
    /**
     * Red moves first. Active_team is the side to move and Inactive_team the side that moved last.
     */
    private Player Active_team = Red_team;
    private Player Inactive_team = Blue_team;

    private ArrayList<Caro> Result = new ArrayList<>();
    /**
     * Cell of the most recent piece, drawn with the winning-piece code as a last-move marker until
     * the next move restores it. Null at start and after a reset.
     */
    private Caro Point = null;
    /**
     * Set by a five-in-a-row or by the countdown running out; while it is true, board taps only
     * show a message.
     */
    private boolean GameOver = false;
    MediaPlayer sound_play = null;

    /**
     * Seconds left in the current turn, as shown in txtTimer; it stays 0 until the first move sets
     * it to MainActivity.TIMER.
     */
    private int Time;
    private CountDownTimer countDown_player;
    // -+----------------------+ Code quang cao
     InterstitialAd mInterstitialAd;
    // ---- ---------------------------------------

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_offline);

        Map_offline();
        // ---------------------- CODE QUANG CAO ---------------------------------
        // Monetize Google AdMob
        MobileAds.initialize(getApplicationContext(), "ca-app-pub-0000000000000000~0000000000");


        // Create Banner AD

        AdView mAdView = findViewById(R.id.adView);
        AdRequest adRequest = new AdRequest.Builder().build();
        mAdView.loadAd(adRequest);

        // +-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+
        // Create the interstitial.
        mInterstitialAd = new InterstitialAd(this);
        mInterstitialAd.setAdUnitId("ca-app-pub-0000000000000000/0000000000");

        mInterstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                // Load the next interstitial.
                requestNewInterstitial();
            }
        });

        // The first interstitial is requested here so one may be loaded when the player leaves,
        // and each close requests the next.
        requestNewInterstitial();

//------------------------- END CODE QUANG CAO -------------------------------------------------
        //-----------------------------------------------------------------------------------------
        // Set game background
        padding_x = (int) getResources().getDimension(R.dimen.activity_horizontal_margin);
        padding_y = (int) getResources().getDimension(R.dimen.activity_vertical_margin);
        column_width = (int) getResources().getDimension(R.dimen.column_width);

        // ======================= Set Speaker checkbox =====================
        preferences = getSharedPreferences("DataLogin", MODE_PRIVATE);
        // The speaker flag defaults to true when no value has been saved yet.
        chspeaker.setChecked(preferences.getBoolean("speaker", true));
        // Runs after the checkbox is restored, because it plays the start sound only if the box is
        // checked.
        Setup_offline_game();

        // --------------------------Code xu ly button Reset -----------------------

        btnReset.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Reset_offline_game();
            }
        });

        // ------------------------- Code xu ly button Exit ---------------
        btnExit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The countdown is cancelled before leaving so its ticks and onFinish stop
                // touching this screen.
                countDown_player.cancel();
                if (sound_play != null) {
                    sound_play.reset();
                    sound_play.release();
                }
                // Show the ad if it's ready.
                if (mInterstitialAd.isLoaded()) {
                    mInterstitialAd.show();
                }
                finish();
                overridePendingTransition(R.anim.bottom_in, R.anim.top_out);
            }
        });
        // ---------------------Code xu ki su kien check CheckSpeaker--------------------------
        chspeaker.setOnCheckedChangeListener(new CheckBox.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                SharedPreferences.Editor edit_share_preferences = preferences.edit();
                edit_share_preferences.putBoolean("speaker", isChecked);
                edit_share_preferences.commit();
            }
        });
        // ---------------------Code xu li su kien dong ho--------------------------
        countDown_player = new CountDownTimer(MainActivity.TIMER * 1100, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                txtTimer.setText(Time + "");
                // Refresh the background halfway through the countdown
                if (Time == 15) {
                    // Uses whatever id MainActivity last stored, so the game background follows
                    // the menu's rotation.
                    screen_offline.setBackgroundResource(MainActivity.screen_id);
                    screen_offline.setPadding(padding_x, padding_y, padding_x, padding_y);
                }
                if (Time > 0) Time--;
            }

            @Override
            public void onFinish() {
                // The timer only runs after a move has swapped turns, so Inactive_team is the side
                // that moved last. It wins when the side to move runs out of time.
                Inactive_team.win = true;
                Inactive_team.score += 1;
                GameOver = true;
                Toast_msg(Inactive_team.name + " " + getResources().getString(R.string.msg_win));
                txtScoreBlue.setText(Blue_team.score + "");
                txtScoreRed.setText(Red_team.score + "");
            }
        };

        // ===================Bat su kien tren Caro page ================
        gv_CaroPage.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                if (GameOver) {
                    Toast_msg(getResources().getString(R.string.msg_gameover));
                    return;
                } else {
                    // Tap positions are row-major over 32 columns: position 70 gives row 70 / 32 =
                    // 2 and column 70 % 32 = 6. Taps on occupied cells do nothing.
                    if (MainActivity.arr_caro_page[position / MainActivity.PAGE_SIZE][position % MainActivity.PAGE_SIZE] == Caro.BLANK_CARO) {
                        // The countdown is stopped for every accepted move and restarted only if
                        // the game goes on.
                        countDown_player.cancel();
                        Sound(MainActivity.SOUND_STEP, chspeaker.isChecked());
                        // hoi phuc label quan co len ban co
                        if (Point != null)
                            MainActivity.arr_caro_page[Point.row][Point.col] = Inactive_team.caro_item;

                        // dat qua co tren ban co
                        Point = new Caro(position / MainActivity.PAGE_SIZE, position % MainActivity.PAGE_SIZE);
                        // Just before this, the previous piece was set back to Inactive_team's
                        // normal code, because that team placed it before the last swap. The new
                        // piece must be written before Find_win_line, which reads the active
                        // piece's code from this cell.
                        MainActivity.arr_caro_page[Point.row][Point.col] = Active_team.caro_item;

                        // Tim nuoc thang
                        Result = MainActivity.Find_win_line(Point);
                        // On a win, the first five returned cells are redrawn with the winner's
                        // win code. Turns are not swapped and the timer stays cancelled, so the
                        // winner is still Active_team when the board is reset.
                        if (Result != null) {
                            for (int n = 0; n <= 4; n++) {
                                MainActivity.arr_caro_page[Result.get(n).row][Result.get(n).col] = Active_team.caro_item_win;
                            }
                            GameOver = true;
                            Active_team.score += 1;
                            Active_team.win = true;
                            Toast_msg(Active_team.name + " " + getResources().getString(R.string.msg_win));
                            txtScoreBlue.setText(Blue_team.score + "");
                            txtScoreRed.setText(Red_team.score + "");
                        } else {
                            // Without a win, the new piece gets the win code as a last-move
                            // marker; the restore step on the next move turns it back.
                            MainActivity.arr_caro_page[Point.row][Point.col] = Active_team.caro_item_win;
                            Update_game_status();
                            // Time must be reset before start so the first tick shows the full
                            // turn length.
                            Time = MainActivity.TIMER;
                            countDown_player.start();
                        }
                        myAdapter.notifyDataSetChanged();
                    }
                }
            }
        });
    }

    private void Setup_offline_game() {

        // Thiet ke GV
        gv_CaroPage.setNumColumns(MainActivity.PAGE_SIZE);
        gv_CaroPage.setColumnWidth(column_width);
        gv_CaroPage.setStretchMode(GridView.NO_STRETCH);
        gv_CaroPage.setHorizontalSpacing(0);
        gv_CaroPage.setVerticalSpacing(0);

        // chiu start sound
        Sound(MainActivity.SOUND_START, chspeaker.isChecked());

        // Change Background on game screen
        screen_offline.setBackgroundResource(MainActivity.screen_id);
        screen_offline.setPadding(padding_x, padding_y, padding_x, padding_y);

        // Khoi dong team Red
        imvRed.setImageResource(R.drawable.red_active_1);
        imvBlue.setImageResource(R.drawable.blue_inactive_1);

        txtScoreBlue.setText(Blue_team.score + "");
        txtScoreRed.setText(Red_team.score + "");
        txtTimer.setText(MainActivity.TIMER + "");

        // khoi dong ban co
        for (int i = 0; i < MainActivity.PAGE_SIZE; i++)
            for (int j = 0; j < MainActivity.PAGE_SIZE; j++) {
                // The board is static and outlives this screen, so cells left from an earlier game
                // are cleared to blank here.
                MainActivity.arr_caro_page[i][j] = Caro.BLANK_CARO;
            }
        myAdapter = new Adapter_caro(this, R.layout.caro_layout, MainActivity.arr_caro_page);
        gv_CaroPage.setAdapter(myAdapter);
    }

    public void Update_game_status() {
        // Swaps Active_team and Inactive_team and the two icons. The Red_team and Blue_team
        // assignments store the same objects they already held, so scores stay with their teams. A
        // name other than Red or Blue leaves the turn unchanged.
        switch (Active_team.name) {
            case "Red":
                Red_team = Active_team;
                Active_team = Blue_team;
                imvBlue.setImageResource(R.drawable.blue_active_1);

                Blue_team = Inactive_team;
                Inactive_team = Red_team;
                imvRed.setImageResource(R.drawable.red_inactive_1);
                break;
            case "Blue":
                Blue_team = Active_team;
                Active_team = Red_team;
                imvRed.setImageResource(R.drawable.red_active_1);

                Red_team = Inactive_team;
                Inactive_team = Blue_team;
                imvBlue.setImageResource(R.drawable.blue_inactive_1);
                break;
            default:
                break;
        }
    }

    /**
     * Clears the board and timer but keeps the scores and whose turn it is. After a win the winner
     * moves first, and after a timeout the side that ran out moves first. The countdown stays
     * stopped until the first move.
     */
    public void Reset_offline_game() {

        for (i = 0; i < MainActivity.PAGE_SIZE; i++)
            for (j = 0; j < MainActivity.PAGE_SIZE; j++) {
                MainActivity.arr_caro_page[i][j] = Caro.BLANK_CARO;
            }
        myAdapter.notifyDataSetChanged();
        final Animation ani_reset = AnimationUtils.loadAnimation(this, R.anim.fall_reset);
        gv_CaroPage.startAnimation(ani_reset);

        countDown_player.cancel();
        Time = MainActivity.TIMER;
        txtTimer.setText(Time + "");
        // Clearing Point stops the first move of the new game from writing an old piece code back
        // onto the blank board.
        Point = null;
        GameOver = false;
        Sound(MainActivity.SOUND_RESET, chspeaker.isChecked());

        // Change Background
        screen_offline.setBackgroundResource(MainActivity.screen_id);
        screen_offline.setPadding(padding_x, padding_y, padding_x, padding_y);
    }

    @Override
    public void onBackPressed() {
        // Asks for confirmation instead of leaving at once; tapping outside the dialog closes it.
        final Dialog dialog = new Dialog(this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.backexit_dialog);
        dialog.setCanceledOnTouchOutside(true);

        Button btn_exit_enter = dialog.findViewById(R.id.back_exit);
        Button btn_exit_cancel = dialog.findViewById(R.id.back_cancel);

        btn_exit_enter.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Same teardown as the Exit button, but without the slide transition.
                countDown_player.cancel();
                if (sound_play != null) {
                    sound_play.reset();
                    sound_play.release();
                }
                // Show the ad if it's ready.
                if (mInterstitialAd.isLoaded()) {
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
        // Covers exits that skip the buttons, such as the system finishing the activity.
        countDown_player.cancel();
        if (sound_play != null) sound_play.release();
        super.onDestroy();
    }
// ====================================================== > ham thong bao < ===================================

    private void Toast_msg(String msg) {
        Toast.makeText(this, msg, Toast.LENGTH_SHORT).show();
    }

// ==================================Map offline==============================================================
    private void Map_offline() {

        screen_offline = findViewById(R.id.screen_offline);
        gv_CaroPage = findViewById(R.id.gridview_offline_caropage);
        btnReset = findViewById(R.id.btn_offline_reset);
        btnExit = findViewById(R.id.btn_offline_exit);
        imvBlue = findViewById(R.id.imv_offline_Blue);
        imvRed = findViewById(R.id.imv_offline_Red);
        txtScoreRed = findViewById(R.id.text_offline_redscore);
        txtScoreBlue = findViewById(R.id.text_offline_bluescore);
        txtTimer = findViewById(R.id.text_offline_timer);
        chspeaker = findViewById(R.id.ch_offline_speaker);

    }

//================================ Sound Ham Phat nhac ===============================================
    private void Sound(int sound, boolean speaker) {
        // Only one MediaPlayer is kept: the previous one is reset and released before a new one is
        // created for sound. With the speaker off nothing plays, and any earlier player is left as
        // it is.
        if (speaker == true) {
            if (sound_play != null) {
                sound_play.reset();
                sound_play.release();
            }
            sound_play = MediaPlayer.create(this, sound);
            sound_play.start();
        }

    }
    // +++++++++++++++++++++++++++ Ham lien quan den code quang cao +++++++++++++++++++++++++++++++++++++++++
    private void requestNewInterstitial() {
        // Builds a test-device request. The interstitial listener calls this after each close, so
        // the next exit can show a freshly loaded ad.
        AdRequest adRequest = new AdRequest.Builder().addTestDevice("SEE_YOUR_LOGCAT_TO_GET_YOUR_DEVICE_ID")
                .build();
        mInterstitialAd.loadAd(adRequest);
    }
}
