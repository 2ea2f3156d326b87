/*
 * Main menu screen: it shows a banner ad, plays an entry animation on the menu views, and opens
 * the offline, demo or login screen with a slide transition. It also owns state that the game
 * screens read through static fields. These are the 32-by-32 board array arr_caro_page, which
 * onCreate allocates, and screen_id, the background now shown. Setup_game collects background
 * drawable ids from a string-array resource. A Handler runnable then steps through them every 15
 * seconds and reshuffles them after each full pass. The static Find_win_line checks the board
 * around a just-placed piece for five in a row.
 */
package jalvatec.thientano.hcmc.caro_game;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.MobileAds;

import java.util.ArrayList;
import java.util.Collections;

public class MainActivity extends AppCompatActivity {

    Button btn_playOnline;
    Button btn_playOffline;
    Button btn_playDemo;
    ImageView imv_bano;
    RelativeLayout screen_main;
    /**
     * Shared game board indexed [row][col]. It stays null until onCreate allocates it, so screens
     * that read it need this activity to have been created first.
     */
    static public Integer arr_caro_page[][];
    SharedPreferences preferences;

    // variable
    static public int PAGE_SIZE = 32;
    /**
     * Seconds allowed per turn; Offline_Activity counts it down and builds its timer length from
     * it.
     */
    static public int TIMER = 30;
    /**
     * Id of the background drawable most recently applied by the rotation runnable; game screens
     * copy it for their own background.
     */
    static public int screen_id;
    static public int SOUND_RESET = R.raw.weeeeooo;
    static public int SOUND_STEP = R.raw.idg_boin_intermed;
    static public int SOUND_START = R.raw.chimhot;
    boolean bano_on = true;
    /**
     * Next position in arr_screen_id for the rotation runnable; Setup_game also uses it as its
     * loop counter.
     */
    static public int screen_index = 0;
    int padding_x;
    int padding_y;
    /**
     * Background drawable ids resolved from names in a string-array resource, kept in the order
     * the rotation shows them.
     */
    static public ArrayList<Integer> arr_screen_id = new ArrayList<>();
    Handler timeHandler;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        // ---------------------- CODE QUANG CAO ---------------------------------
        // Monetize Google AdMob
        MobileAds.initialize(getApplicationContext(), "ca-app-pub-0000000000000000~0000000000");
        // Create Banner AD

        AdView mAdView = findViewById(R.id.adView);
        AdRequest adRequest = new AdRequest.Builder().build();
        mAdView.loadAd(adRequest);

        //----------------------------------------------------------------------
        Map_main();

        // Each creation replaces the board with a fresh array whose cells are null until a game
        // screen fills them.
        arr_caro_page = new Integer[PAGE_SIZE][PAGE_SIZE];
        Setup_game();
        // ------------------------ Background rotation setting ----------------------------
        timeHandler = new Handler();
        Runnable timeRunnable = new Runnable() {
            @Override
            public void run() {
                // Check loop screen
                if (screen_index >= arr_screen_id.size()) {
                    screen_index = 0;
                    Collections.shuffle(arr_screen_id);
                }
                screen_id = arr_screen_id.get(screen_index);
                screen_main.setBackgroundResource(screen_id);
                // Padding is set again after each background change, because setting a background
                // drawable can replace the view's padding with the drawable's own.
                screen_main.setPadding(padding_x, padding_y, padding_x, padding_y);
                screen_index++;
                // Posts itself again every 15 s on the main thread, until onDestroy removes it.
                timeHandler.postDelayed(this, 15000);
            }
        };

        // Called directly once so a background appears at once instead of after the first
        // 15-second delay.
        timeRunnable.run();
// -------------------- Code xu ly su kien bano ------------------------
        imv_bano.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Bano_display();
            }
        });
// --------------------- Code xu ly su kien playoffline ---------------------
        btn_playOffline.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent screen_offline = new Intent(MainActivity.this, Offline_Activity.class);
                startActivity(screen_offline);
                overridePendingTransition(R.anim.right_in, R.anim.left_out);
            }
        });
 // --------------------- Code xu ly su kien playdemo ---------------------
 btn_playDemo.setOnClickListener(new View.OnClickListener() {
     @Override
     public void onClick(View v) {
         Intent screen_demo = new Intent(MainActivity.this,Demo_Activity.class);
         startActivity(screen_demo);
         overridePendingTransition(R.anim.right_in, R.anim.left_out);
     }
 });

// --------------------- Code xu ly su kien playonline ---------------------
        btn_playOnline.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent screen_login = new Intent(MainActivity.this, Login_Activity.class);
                startActivity(screen_login);
                overridePendingTransition(R.anim.right_in, R.anim.left_out);
            }
        });

    }

    public void Exit_game(View view) {
        // The home intent brings the launcher to the front; finish then drops this instance.
        Intent intent_home = new Intent(Intent.ACTION_MAIN);
        intent_home.addCategory(Intent.CATEGORY_HOME);
        startActivity(intent_home);
        finish();
    }
// Ham tim chien thang tren hang ngang ( the_line=1) , tren hang doc ( the line =2) , (the line=3) hang cheo trai phai,
// (the line=4) hang cheo phai trai
// Ham tra ve 5 quan co thang, khong co tra ve null

    public static ArrayList<Caro> Find_win_line(Caro point) {
        int col = point.col;
        int row = point.row;
        int ACTIVE_CARO = arr_caro_page[row][col];
        Caro_line Active_line = new Caro_line();
        ArrayList<Caro> result = new ArrayList<>();

        // Find win in the row
        int col_begin_search = col - 4;
        int col_end_search = col;

        for (int i = col_begin_search; i <= col_end_search; i++) {
            Active_line.begin = new Caro(row, i);
            Active_line.type = Caro_line.TYPE_1;
            if (Active_line.Is_the_win_line(ACTIVE_CARO)) {
                result = Active_line.Find_caro_in_line(ACTIVE_CARO);
                return result;
            }
        }

        // Find win in the col
        int row_begin_search = row - 4;
        int row_end_search = row;

        for (int i = row_begin_search; i <= row_end_search; i++) {
            Active_line.begin = new Caro(i, col);
            Active_line.type = Caro_line.TYPE_2;
            if (Active_line.Is_the_win_line(ACTIVE_CARO)) {
                result = Active_line.Find_caro_in_line(ACTIVE_CARO);
                return result;
            }
        }
        // Find win in the crossline from left to right
        row_begin_search = row - 4;
        row_end_search = row;
        col_begin_search = col - 4;

        for (int i = row_begin_search; i <= row_end_search; i++) {
            Active_line.begin = new Caro(i, col_begin_search);
            Active_line.type = Caro_line.TYPE_3;
            if (Active_line.Is_the_win_line(ACTIVE_CARO)) {
                result = Active_line.Find_caro_in_line(ACTIVE_CARO);
                return result;
            }
            col_begin_search += 1;
        }

        // Find win in the crossline from right to left
        row_begin_search = row + 4;
        row_end_search = row;
        col_begin_search = col - 4;

        for (int i = row_begin_search; i >= row_end_search; i--) {
            Active_line.begin = new Caro(i, col_begin_search);
            Active_line.type = Caro_line.TYPE_4;
            if (Active_line.Is_the_win_line(ACTIVE_CARO)) {
                result = Active_line.Find_caro_in_line(ACTIVE_CARO);
                return result;
            }
            col_begin_search += 1;
        }

        // No direction had five matching pieces.
        return null;

    }

    /**
     * Flips the banner image between its off and on animations. bano_on records the current state,
     * so each tap plays the opposite animation.
     */
    private void Bano_display() {
        Animation ani_bano;
        if (bano_on == true) {
            ani_bano = AnimationUtils.loadAnimation(this, R.anim.bano_off);
        } else {
            ani_bano = AnimationUtils.loadAnimation(this, R.anim.bano_on);
        }
        // Keeps the last frame after the animation ends, so the image stays in its hidden or shown
        // position.
        ani_bano.setFillAfter(true);
        imv_bano.startAnimation(ani_bano);
        bano_on = !bano_on;
    }

    /**
     * Needs Map_main to have run first, because it animates the bound views.
     */
    private void Setup_game() {
        Animation ani_main = AnimationUtils.loadAnimation(this, R.anim.ani_mainscreen);
        imv_bano.startAnimation(ani_main);
        btn_playDemo.startAnimation(ani_main);
        btn_playOnline.startAnimation(ani_main);
        btn_playOffline.startAnimation(ani_main);

        // Stored so the rotation runnable can restore the same margins after each background
        // change.
        padding_x = (int) getResources().getDimension(R.dimen.activity_horizontal_margin);
        padding_y = (int) getResources().getDimension(R.dimen.activity_vertical_margin);

        //Create array screen_id
        // Find all the available background screen and add to array which stores it
        String[] screen_arr;
        screen_arr = getResources().getStringArray(R.array.string_arr_name);
        arr_screen_id.clear();
        for (screen_index = 0; screen_index < screen_arr.length; screen_index++) {
            // Each name is looked up as a drawable of this package; getIdentifier returns 0 for a
            // name it cannot find.
            screen_id = getResources().getIdentifier(screen_arr[screen_index], "drawable", getPackageName());
            arr_screen_id.add(screen_id);
        }
    }

    @Override
    public void onBackPressed() {
        Intent intent_home = new Intent(Intent.ACTION_MAIN);
        intent_home.addCategory(Intent.CATEGORY_HOME);
        startActivity(intent_home);
        finish();
    }

    @Override
    protected void onDestroy() {
        // A null token removes every pending callback and message, which stops the self-reposting
        // rotation runnable for this instance.
        timeHandler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }

    private void Map_main() {
        btn_playOffline = findViewById(R.id.btn_playoffline);
        btn_playOnline = findViewById(R.id.btn_playonline);
        btn_playDemo = findViewById(R.id.btn_playdemo);
        imv_bano = findViewById(R.id.imageView_bano);
        screen_main = findViewById(R.id.screenmain);
    }
// ================================= Function Sleep ============================================

    public static void Sleep(int time) {
        try {
            Thread.sleep(time * 1000);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
    }
}
