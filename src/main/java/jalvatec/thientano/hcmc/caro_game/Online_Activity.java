/*
 * Runs one online board-game table kept under "tables/<name>" in Firebase Realtime Database, where
 * this device takes a player seat or a guest slot, places marks, chats and leaves. onCreate binds
 * the views, builds the database references and then registers value listeners: one on the whole
 * table that loads a snapshot and builds the timers, and one per child that mirrors that child
 * into the shared Table object and the screen. Three checkboxes act as a handshake: once both the
 * account and the table have loaded, ch_joint_table fires and a seat is picked. A move is applied
 * to Table locally, checked for a winning line and written back child by child with step last, and
 * the step listener then redraws and restarts the move timer on every device. I_AM holds the seat
 * role and gates most reactions; LEAVING makes the listeners ignore further changes.
 */
package jalvatec.thientano.hcmc.caro_game;

import android.app.Dialog;
import android.content.Intent;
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
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class Online_Activity extends AppCompatActivity {
    TextView txtTimer, txt_score_01, txt_score_02,txt_player_01,txt_player_02;
    CheckBox chspeaker, ch_get_table, ch_joint_table, ch_get_account;
    Button btnReset, btnExit;
    ImageView imv_player_01, imv_player_02;
    RelativeLayout screen_online;
    GridView gv_CaroPage;
    /**
     * Built over the Table.page array itself, so listeners that overwrite cells in place only need
     * notifyDataSetChanged to redraw the grid.
     */
    private Adapter_caro myAdapter;
    /**
     * Seconds left for the current move, shown in txtTimer; reset to TIMER when a move timer
     * starts and never taken below 0.
     */
    private int Time;
    private CountDownTimer countDown_player_step;
    private CountDownTimer countDown_auto_logout;
    /**
     * Per-table move time in seconds, read from the table's "timer" child in Get_table_info; the
     * move timer's length is derived from it.
     */
    private int TIMER;
    /**
     * Seat colours: player 1 always draws the blue marks and player 2 the red ones, each with a
     * separate win colour.
     */
    final int PLAY_01_CARO = Caro.BLUE_CARO, PLAY_01_CARO_WIN = Caro.BLUE_WIN, PLAY_02_CARO = Caro.RED_CARO, PLAY_02_CARO_WIN = Caro.RED_WIN;
    /**
     * Filled when a seat is taken: MY_ for this device's side, FR_ for the opponent. Table.caro_of
     * holds the colour of the last mover, so a click is refused while it equals MY_CARO.
     */
    int MY_CARO, MY_CARO_WIN, FR_CARO, FR_CARO_WIN;
    final int PLAY_01 = 10, PLAY_02 = 20, GUEST_01 = 30, GUEST_02 = 40, GUEST_03 = 50, GUEST_ = 60, LEAVING = 70;
    /**
     * Starts as LEAVING so the status and step listeners skip their timer calls until a seat is
     * chosen, which only happens after CountDown_initial has built both timers.
     */
    private int I_AM = LEAVING;
    /**
     * FIRSTTIME stays true until a seat is picked and lets the whole-table listener reload its
     * snapshot. JUSTRESET stops a READY status from clearing the board a second time on a device
     * that has already reset; the GAMEOVER branch clears it again.
     */
    private boolean FIRSTTIME = true, JUSTRESET = false;
    EditText edt_msg_send;
    ImageButton ibtnSend;
    ListView lv_msg;
    /**
     * Chat lines shown in lv_msg through adapter_msg; they are only ever appended.
     */
    ArrayList<String> msg_list = new ArrayList<String>();
    private Adapter_msg adapter_msg;
    /**
     * One player at a time: Sound releases the previous instance before creating the next.
     */
    MediaPlayer sound_play = null;
    /**
     * Cells of the winning line from MainActivity.Find_win_line, or null when the last move did
     * not win.
     */
    private ArrayList<Caro> Result = new ArrayList<Caro>();
    /**
     * Replaced as a whole by the account listener each time the account node changes.
     */
    Account_info My_account = new Account_info();
    private FirebaseDatabase database;
    private DatabaseReference Table_ref, Account_ref;
    private FirebaseUser User;
    // Table.status: 10 playing, 20 game over, 30 reset, 40 player 1 won, 50 player 2 won, 60 updating
    Table_playing Table = new Table_playing();
    /**
     * Ticks left before an idle table is left automatically; counts down from TIMER_LOGOUT, and
     * the warning shows when it reaches exactly TIME_WARNING, i.e. after 400 ticks with these
     * values.
     */
    private int Time_logout;
    private int TIMER_LOGOUT = 600;
    private int TIME_WARNING = 200;
    SharedPreferences preferences;
    /**
     * Kept from resources so padding can be reapplied after each setBackgroundResource call below.
     */
    int padding_x, padding_y, column_width;
    /**
     * NULL_POINT is written as the last move on reset, so the next first move has no earlier mark
     * to turn back to its plain colour; POINT holds the cell of the current click.
     */
    Caro NULL_POINT = new Caro(-1, -1), POINT = new Caro();
    boolean error_update;
    // Each listener added to the database, with the reference it listens to, for onDestroy.
    private HashMap<ValueEventListener, DatabaseReference> listener_refs = new HashMap<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_online_);
        database = FirebaseDatabase.getInstance();
        // Must run first: every later step uses the views it looks up.
        Map_online();
        // Creates Table_ref and Account_ref, which all listeners registered below depend on.
        Setup_game_online();

        btnExit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Exit_table();
            }
        });

        btnReset.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only a seated player can start a new game, and only once the previous one is
                // over.
                if (I_AM == PLAY_01 || I_AM == PLAY_02) {
                    if (Table.status == Table_playing.GAMEOVER) {
                        Reset_online_game();
                    }
                }

                // For a guest the same button carries the join label and moves the guest into a
                // free player seat.
                if (I_AM == GUEST_01 || I_AM == GUEST_02 || I_AM == GUEST_03 || I_AM == GUEST_) {
                    Joint_table_to_play();
                }
            }
        });

        ibtnSend.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String msg = edt_msg_send.getText().toString().trim();
                if (!msg.isEmpty()) {
                    // All chat goes through the single "msg" child; each device's msg listener
                    // appends the new value, prefixed with the sender's name.
                    Table_ref.child("msg").setValue("[" + My_account.name + "] " + msg);
                }
                edt_msg_send.setText("");
            }
        });

        chspeaker.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Saved so Setup_game_online can restore the speaker state next time.
                SharedPreferences.Editor editor = preferences.edit();
                editor.putBoolean("speaker", isChecked);
                editor.commit();
            }
        });

        ch_get_table.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Half of the join handshake: the seat is picked only after both the table
                // snapshot and the account have loaded, whichever arrives last.
                if (ch_get_account.isChecked() && isChecked) {
                    ch_joint_table.setChecked(true);
                }
            }
        });

        ch_get_account.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked && ch_get_table.isChecked()) {
                    ch_joint_table.setChecked(true);
                }
            }
        });

        ch_joint_table.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Unchecking does nothing; the seat is picked once, and clearing FIRSTTIME stops
                // the whole-table listener from reloading the snapshot.
                if (isChecked == true) {
                    Joint_table_firsttime();
                    FIRSTTIME = false;
                }
            }
        });


        Listen_to(Account_ref, new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                // The name and score read here are what later seat writes and chat messages use.
                My_account = dataSnapshot.getValue(Account_info.class);
                ch_get_account.setChecked(true);
            }

            @Override
            public void onCancelled(DatabaseError databaseError) {

            }
        });

        Listen_to(Table_ref, new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                // This listener fires for any change under the table, but it acts only until a
                // seat has been picked.
                if (FIRSTTIME) {
                    Get_table_info(dataSnapshot);
                    // Built after Get_table_info because the move timer's length depends on TIMER
                    // from the snapshot.
                    CountDown_initial();
                    ch_get_table.setChecked(true);
                }
            }

            @Override
            public void onCancelled(DatabaseError databaseError) {

            }
        });

        Listen_to(Table_ref.child("msg"), new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                // Expects "msg" to hold a value; Exit_table writes an empty string rather than
                // removing it, and the empty check below skips that value.
                String txtmsg = dataSnapshot.getValue().toString();
                if (I_AM != LEAVING && !txtmsg.isEmpty()) {
                    msg_list.add(txtmsg);
                    adapter_msg.notifyDataSetChanged();
                }
            }

            @Override
            public void onCancelled(DatabaseError databaseError) {

            }
        });

        Listen_to(Table_ref.child("play_01"), new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                // The previous name is kept so a change to empty can be reported as that person
                // leaving.
                String str_old = Table.play_01;
                Table.play_01 = dataSnapshot.getValue(String.class);
                txt_player_01.setText(Table.play_01);
                if (I_AM != LEAVING) {
                    if (Table.play_01.isEmpty()) {
                        if (!str_old.isEmpty()) {
                            Toast_msg(str_old + " " + getResources().getString(R.string.msg_leave));
                        }
                        // The freed seat held this account's name while this device is still at
                        // the table, so the seat was cleared from elsewhere and this device logs
                        // out.
                        if (My_account.name.equals(str_old)) {                // acc_ccupied
                            Force_log_out();
                        }
                    } else {
                        Toast_msg(Table.play_01 + " " + getResources().getString(R.string.msg_joint_table));
                        // Only the other seated player hears the start sound when someone takes
                        // seat 1.
                        if (I_AM == PLAY_02) {
                            Sound(MainActivity.SOUND_START, chspeaker.isChecked());
                        }
                    }
                }
            }

            @Override
            public void onCancelled(DatabaseError databaseError) {

            }
        });

        Listen_to(Table_ref.child("play_02"), new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                String str_old = Table.play_02;
                Table.play_02 = dataSnapshot.getValue(String.class);
                txt_player_02.setText(Table.play_02);
                if (I_AM != LEAVING) {
                    if (Table.play_02.isEmpty()) {
                        if (!str_old.isEmpty()) {
                            Toast_msg(str_old + " " + getResources().getString(R.string.msg_leave));
                        }
                        if (My_account.name.equals(str_old)) {                // acc_ccupied
                            Force_log_out();
                        }
                    } else {
                        Toast_msg(Table.play_02 + " " + getResources().getString(R.string.msg_joint_table));
                        // Mirror of the seat 1 case: player 1 hears the start sound when seat 2
                        // fills.
                        if (I_AM == PLAY_01) {
                            Sound(MainActivity.SOUND_START, chspeaker.isChecked());
                        }
                    }
                }
            }

            @Override
            public void onCancelled(DatabaseError databaseError) {

            }
        });

        Listen_to(Table_ref.child("score_01"), new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                Table.score_01 = dataSnapshot.getValue(Integer.class);
                txt_score_01.setText("" + Table.score_01);
                // The player in seat 1 copies every score change into its own account node, so the
                // account follows the table score.
                if (I_AM == PLAY_01) {
                    Account_ref.child("score").setValue(Table.score_01);
                }
            }

            @Override
            public void onCancelled(DatabaseError databaseError) {

            }
        });

        Listen_to(Table_ref.child("score_02"), new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                Table.score_02 = dataSnapshot.getValue(Integer.class);
                txt_score_02.setText("" + Table.score_02);
                if (I_AM == PLAY_02) {
                    Account_ref.child("score").setValue(Table.score_02);
                }
            }

            @Override
            public void onCancelled(DatabaseError databaseError) {

            }
        });


        Listen_to(Table_ref.child("caro_of"), new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                Table.caro_of = dataSnapshot.getValue(Integer.class);
                // caro_of is the last mover's colour, so the other side's icon is shown as active:
                // after a blue move, red is the one to play.
                if (Table.caro_of == PLAY_01_CARO) {
                    imv_player_01.setImageResource(R.drawable.blue_inactive_1);
                    imv_player_02.setImageResource(R.drawable.red_active_1);
                } else {
                    imv_player_01.setImageResource(R.drawable.blue_active_1);
                    imv_player_02.setImageResource(R.drawable.red_inactive_1);
                }
            }

            @Override
            public void onCancelled(DatabaseError databaseError) {

            }
        });

        Listen_to(Table_ref.child("guest_01"), new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                String str_old = Table.guest_01;
                Table.guest_01 = dataSnapshot.getValue(String.class);
                if (I_AM != LEAVING) {
                    if (Table.guest_01.isEmpty()) {
                        // No leave message when the name now sits in a player seat:
                        // Joint_table_to_play writes the seat before clearing the guest slot, so
                        // the move from guest to player is not reported as leaving.
                        if (!str_old.isEmpty() && !str_old.equals(Table.play_01) && !str_old.equals(Table.play_02)) {
                            Toast_msg(str_old + " " + getResources().getString(R.string.msg_leave));
                        }
                        // Same account-occupied check as for the seats, limited to the guest slot
                        // this device holds.
                        if (I_AM == GUEST_01 && My_account.name.equals(str_old)) {
                            Force_log_out();
                        }
                    } else {        // if new guest join table....
                        Toast_msg(Table.guest_01 + " " + getResources().getString(R.string.msg_joint_table));
                    }
                }
            }

            @Override
            public void onCancelled(DatabaseError databaseError) {

            }
        });

        Listen_to(Table_ref.child("guest_02"), new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                String str_old = Table.guest_02;
                Table.guest_02 = dataSnapshot.getValue(String.class);
                if (I_AM != LEAVING) {
                    if (Table.guest_02.isEmpty()) {
                        if (!str_old.isEmpty() && !str_old.equals(Table.play_01) && !str_old.equals(Table.play_02)) {
                            Toast_msg(str_old + " " + getResources().getString(R.string.msg_leave));
                        }
                        if (I_AM == GUEST_02 && My_account.name.equals(str_old)) {
                            Force_log_out();
                        }
                    } else {
                        Toast_msg(Table.guest_02 + " " + getResources().getString(R.string.msg_joint_table));
                    }
                }
            }

            @Override
            public void onCancelled(DatabaseError databaseError) {

            }
        });

        Listen_to(Table_ref.child("guest_03"), new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                String str_old = Table.guest_03;
                Table.guest_03 = dataSnapshot.getValue(String.class);
                if (I_AM != LEAVING) {
                    if (Table.guest_03.isEmpty()) {
                        if (!str_old.isEmpty() && !str_old.equals(Table.play_01) && !str_old.equals(Table.play_02)) {
                            Toast_msg(str_old + " " + getResources().getString(R.string.msg_leave));
                        }
                        if (I_AM == GUEST_03 && My_account.name.equals(str_old)) {
                            Force_log_out();
                        }
                    } else {
                        Toast_msg(Table.guest_03 + " " + getResources().getString(R.string.msg_joint_table));
                    }
                }
            }

            @Override
            public void onCancelled(DatabaseError databaseError) {

            }
        });

        Listen_to(Table_ref.child("caro"), new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                // Last placed mark; the next move turns it back from the win colour to its owner's
                // plain colour.
                Table.caro = dataSnapshot.getValue(Caro.class);
            }

            @Override
            public void onCancelled(DatabaseError databaseError) {

            }
        });

        Listen_to(Table_ref.child("page"), new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                // Copies cells into the existing Table.page array without redrawing; the redraw
                // comes from the step listener, and Update_table_step_by_step writes step after
                // all cells.
                for (int i = 0; i < MainActivity.PAGE_SIZE; i++) {
                    for (int j = 0; j < MainActivity.PAGE_SIZE; j++) {
                        Table.page[i][j] = dataSnapshot.child("" + i).child("" + j).getValue(Integer.class);

                    }
                }
            }

            @Override
            public void onCancelled(DatabaseError databaseError) {

            }
        });


        Listen_to(Table_ref.child("status"), new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                if (I_AM != LEAVING) {
                    Table.status = dataSnapshot.getValue(Integer.class);
                    // Every status change stops the idle timer; only GAMEOVER and READY start it
                    // again, so no auto logout happens while a game is being played.
                    countDown_auto_logout.cancel();
                    switch (Table.status) {
                        case Table_playing.GAMEOVER:
                            // GUEST_ holds no slot in the database, so it neither auto-exits nor
                            // clears JUSTRESET.
                            if (I_AM != GUEST_) {
                                Time_logout = TIMER_LOGOUT;
                                countDown_auto_logout.start();
                                JUSTRESET = false;
                            }
                            break;

                        case Table_playing.READY:
                            // Devices that did not press reset clear their board here. READY is
                            // written again after the first move (status turns PLAYING only from
                            // step 2), and JUSTRESET, still true then, keeps that second READY
                            // from clearing the board.
                            if (!JUSTRESET) {
                                Reset_after();
                            }
                            if (I_AM != GUEST_) {
                                Time_logout = TIMER_LOGOUT;
                                countDown_auto_logout.start();
                            }
                            break;
                        case Table_playing.PLAY_01_WIN:
                            Toast_msg(Table.play_01 + " " + getResources().getString(R.string.msg_win));
                            // Every device shows the winner, but only the seated players move the
                            // status on to GAMEOVER, which enables reset.
                            if (I_AM == PLAY_01 || I_AM == PLAY_02) {
                                Table_ref.child("status").setValue(Table_playing.GAMEOVER);
                            }
                            break;
                        case Table_playing.PLAY_02_WIN:
                            Toast_msg(Table.play_02 + " " + getResources().getString(R.string.msg_win));
                            if (I_AM == PLAY_01 || I_AM == PLAY_02) {
                                Table_ref.child("status").setValue(Table_playing.GAMEOVER);
                            }
                            break;

                    }
                }
            }

            @Override
            public void onCancelled(DatabaseError databaseError) {

            }
        });

        Listen_to(Table_ref.child("step"), new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                if (I_AM != LEAVING) {
                    Table.step = dataSnapshot.getValue(Integer.class);
                    // Reset writes step 0, which updates the view and stops the timer without the
                    // move sound.
                    if (Table.step > 0) {
                        Sound(MainActivity.SOUND_STEP, chspeaker.isChecked());
                    }
                    countDown_player_step.cancel();
                    myAdapter.notifyDataSetChanged();
                    // The move timer starts only once both sides have moved; after each later move
                    // it restarts from TIMER for the player to move next.
                    if (Table.status == Table_playing.PLAYING && Table.step >= 2) {
                        Time = TIMER;
                        countDown_player_step.start();
                    }
                }
            }

            @Override
            public void onCancelled(DatabaseError databaseError) {

            }
        });

        gv_CaroPage.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (I_AM == PLAY_01 || I_AM == PLAY_02) {
                    // Moves need both seats filled; guests and empty-seat cases fall through
                    // without a message.
                    if (!Table.play_01.equals("") && !Table.play_02.equals("")) {
                        if (Table.status == Table_playing.GAMEOVER) {
                            Toast_msg(getResources().getString(R.string.msg_gameover));
                        } else if (Table.status == Table_playing.BAD_CONNECTION) {
                            Toast.makeText(Online_Activity.this, getResources().getString(R.string.msg_err_update), Toast.LENGTH_LONG).show();
                        } else if (Table.caro_of == MY_CARO) {
                            Toast_msg(getResources().getString(R.string.msg_not_your_turn));
                        } else {            // it's your turn...
                            // Grid position is row-major: with a page size of 15, position 47
                            // gives row 47/15 = 3 and column 47%15 = 2.
                            POINT = new Caro(position / MainActivity.PAGE_SIZE, position % MainActivity.PAGE_SIZE);
                            // Clicks on an occupied cell are ignored without a message.
                            if (Table.page[POINT.row][POINT.col] == Caro.BLANK_CARO) {
                                Table.page[POINT.row][POINT.col] = MY_CARO;
                                Table.step++;
                                // Turns the opponent's last mark back to its plain colour; the new
                                // mark is stored in the win colour below, so only the latest move
                                // stands out.
                                if (Table.caro.Is_in_page()) {
                                    Table.page[Table.caro.row][Table.caro.col] = FR_CARO;
                                } // prev frame
                                // Find_win_line works on MainActivity.arr_caro_page, so it is
                                // pointed at this board before the call.
                                MainActivity.arr_caro_page = Table.page;
                                Result = MainActivity.Find_win_line(POINT);
                                if (Result != null) {       // win
                                    // change color 5 caro to win color
                                    for (int n = 0; n <= 4; n++) {
                                        Table.page[Result.get(n).row][Result.get(n).col] = MY_CARO_WIN;

                                    }
                                    // A win moves one point: the winner gains one and the other
                                    // seat loses one, e.g. 3 and 2 become 4 and 1.
                                    if (I_AM == PLAY_01) {
                                        Table.status = Table_playing.PLAY_01_WIN;
                                        Table.score_01++;
                                        Table.score_02--;
                                    } else {
                                        Table.status = Table_playing.PLAY_02_WIN;
                                        Table.score_01--;
                                        Table.score_02++;
                                    }
                                } else {               // not yet win ....!!!!!!
                                    // Status turns PLAYING from the second move on, which is what
                                    // lets the step listener start the move timer.
                                    if (Table.step >= 2) {
                                        Table.status = Table_playing.PLAYING;
                                    }
                                    Table.page[POINT.row][POINT.col] = MY_CARO_WIN;
                                    Table.caro_of = MY_CARO;     // next caro_of
                                    Table.caro = POINT;
                                }
                                myAdapter.notifyDataSetChanged();
                                // The local change reaches the other device, and this one's own
                                // listeners, only through these writes.
                                Update_table_step_by_step();
                            }
                        }
                    }
                }
            }
        });
    }

    /**
     * Called when this account's seat was cleared from elsewhere. Ends the game for a seated
     * player, stops both timers, releases sound, signs out of Firebase Auth and sets LEAVING so
     * the listeners ignore the changes that follow, then opens MainActivity.
     */
    private void Force_log_out() {
        if (I_AM == PLAY_01 || I_AM == PLAY_02) {
            Table_ref.child("status").setValue(Table_playing.GAMEOVER);
        }
        Toast_msg(getResources().getString(R.string.msg_acc_occupied));
        countDown_player_step.cancel();
        countDown_auto_logout.cancel();
        if (sound_play != null) {
            sound_play.reset();
            sound_play.release();
            sound_play = null;
        }
        FirebaseAuth.getInstance().signOut();
        I_AM = LEAVING;
        FIRSTTIME = true;
        Intent screen_main = new Intent(Online_Activity.this, MainActivity.class);
        startActivity(screen_main);
        overridePendingTransition(R.anim.right_in, R.anim.left_out);
    }

    private void Exit_table() {
        // Cleared so no chat line remains; listeners skip the empty value.
        Table_ref.child("msg").setValue("");
        switch (I_AM) {
            case PLAY_01:
                // The account keeps the table score it reached; the seat's table score is zeroed
                // for the next occupant.
                My_account.score = Table.score_01;
                Table_ref.child("play_01").setValue("");
                Table_ref.child("score_01").setValue(0);
                // Leaving during a game counts as a loss: with score 5 the account saves 4, the
                // opponent's table score gains one and the status becomes the opponent's win.
                if (Table.status == Table_playing.PLAYING) {
                    //player_lost
                    My_account.score--;
                    Table_ref.child("score_02").setValue(Table.score_02 + 1);
                    Table_ref.child("status").setValue(Table_playing.PLAY_02_WIN);
                }
                break;
            case PLAY_02:
                My_account.score = Table.score_02;
                Table_ref.child("play_02").setValue("");
                Table_ref.child("score_02").setValue(0);
                if (Table.status == Table_playing.PLAYING) {
                    My_account.score--;
                    Table_ref.child("score_01").setValue(Table.score_01 + 1);
                    Table_ref.child("status").setValue(Table_playing.PLAY_01_WIN);
                }
                break;
            case GUEST_01:
                Table_ref.child("guest_01").setValue("");
                break;
            case GUEST_02:
                Table_ref.child("guest_02").setValue("");
                break;
            case GUEST_03:
                Table_ref.child("guest_03").setValue("");
                break;
        }
        // Written for every role; a guest saves the score loaded with the account unchanged.
        Account_ref.child("score").setValue(My_account.score);
        countDown_player_step.cancel();
        countDown_auto_logout.cancel();
        if (sound_play != null) {
            sound_play.reset();
            sound_play.release();
        }
        // Set after all writes, and the listeners ignore the events those writes cause because
        // I_AM is LEAVING before they run.
        I_AM = LEAVING;
        FIRSTTIME = true;
        finish();
    }

    /**
     * Moves a guest into the first empty player seat, if any and if the device is not already
     * seated. The new seat and score are written before the old guest slot is cleared, which the
     * guest listeners use to avoid a leave message. Writing GAMEOVER makes the reset button usable
     * for the new player. A GUEST_ has no slot to clear.
     */
    private void Joint_table_to_play() {
        if ((Table.play_01.equals("") || Table.play_02.equals("")) && I_AM != PLAY_01 && I_AM != PLAY_02) {
            btnReset.setText(R.string.btn_reset);
            int I_AM_OLD = I_AM;   // remove old table..
            if (Table.play_01.equals("")) {
                I_AM = PLAY_01;
                MY_CARO = PLAY_01_CARO;
                MY_CARO_WIN = PLAY_01_CARO_WIN;
                FR_CARO = PLAY_02_CARO;
                FR_CARO_WIN = PLAY_02_CARO_WIN;
                Table_ref.child("play_01").setValue(My_account.name);
                Table_ref.child("score_01").setValue(My_account.score);
                Table_ref.child("status").setValue(Table_playing.GAMEOVER); // joint successful.
                switch (I_AM_OLD) {         // remove old table
                    case GUEST_01:
                        Table_ref.child("guest_01").setValue("");
                        break;
                    case GUEST_02:
                        Table_ref.child("guest_02").setValue("");
                        break;
                    case GUEST_03:
                        Table_ref.child("guest_03").setValue("");
                        break;
                }
            } else if (Table.play_02.equals("")) {
                I_AM = PLAY_02;
                MY_CARO = PLAY_02_CARO;
                MY_CARO_WIN = PLAY_02_CARO_WIN;
                FR_CARO = PLAY_01_CARO;
                FR_CARO_WIN = PLAY_01_CARO_WIN;
                Table_ref.child("play_02").setValue(My_account.name);
                Table_ref.child("score_02").setValue(My_account.score);
                Table_ref.child("status").setValue(Table_playing.GAMEOVER); // joint successful.
                switch (I_AM_OLD) {             // remove old table
                    case GUEST_01:
                        Table_ref.child("guest_01").setValue("");
                        break;
                    case GUEST_02:
                        Table_ref.child("guest_02").setValue("");
                        break;
                    case GUEST_03:
                        Table_ref.child("guest_03").setValue("");
                        break;
                }
            }

        }
    }

    /**
     * Picks a role on first load in fixed order: seat 1, seat 2, then guest slots 1 to 3. When all
     * are taken, the device becomes GUEST_ and watches without writing any slot. A seated player
     * writes its name, its account score and GAMEOVER, and the button is labelled reset; guests
     * get the join label.
     */
    private void Joint_table_firsttime() {
        Table.msg = My_account.name + " " + getResources().getString(R.string.msg_joint_table);
        if (Table.play_01.equals("")) {
            I_AM = PLAY_01;
            MY_CARO = PLAY_01_CARO;
            MY_CARO_WIN = PLAY_01_CARO_WIN;
            FR_CARO = PLAY_02_CARO;
            FR_CARO_WIN = PLAY_02_CARO_WIN;
            Table_ref.child("play_01").setValue(My_account.name);
            Table_ref.child("score_01").setValue(My_account.score);
            Table_ref.child("status").setValue(Table_playing.GAMEOVER); // joint successful.
            btnReset.setText(R.string.btn_reset);
        } else if (Table.play_02.equals("")) {
            I_AM = PLAY_02;
            MY_CARO = PLAY_02_CARO;
            MY_CARO_WIN = PLAY_02_CARO_WIN;
            FR_CARO = PLAY_01_CARO;
            FR_CARO_WIN = PLAY_01_CARO_WIN;
            Table_ref.child("play_02").setValue(My_account.name);
            Table_ref.child("score_02").setValue(My_account.score);
            Table_ref.child("status").setValue(Table_playing.GAMEOVER); // joint successful.
            btnReset.setText(R.string.btn_reset);
        } else if (Table.guest_01.equals("")) {
            I_AM = GUEST_01;
            Table_ref.child("guest_01").setValue(My_account.name);
            btnReset.setText(R.string.btn_joint);
        } else if (Table.guest_02.equals("")) {
            I_AM = GUEST_02;
            Table_ref.child("guest_02").setValue(My_account.name);
            btnReset.setText(R.string.btn_joint);
        } else if (Table.guest_03.equals("")) {
            I_AM = GUEST_03;
            Table_ref.child("guest_03").setValue(My_account.name);
            btnReset.setText(R.string.btn_joint);
        } else {
            I_AM = GUEST_;
            btnReset.setText(R.string.btn_joint);
        }
    }

    private void Setup_game_online() {
        // The "table" extra must be present, and a user must be signed in, or the references below
        // cannot be built.
        String table_name = getIntent().getStringExtra("table");

        User = FirebaseAuth.getInstance().getCurrentUser();
        Table_ref = database.getReference("tables").child(table_name);
        Account_ref = database.getReference("accounts").child(User.getUid());

        preferences = getSharedPreferences("DataLogin", MODE_PRIVATE);
        chspeaker.setChecked(preferences.getBoolean("speaker", true));

        padding_x = (int) getResources().getDimension(R.dimen.activity_horizontal_margin);
        padding_y = (int) getResources().getDimension(R.dimen.activity_vertical_margin);
        column_width = (int) getResources().getDimension(R.dimen.column_width);

        Sound(MainActivity.SOUND_START, chspeaker.isChecked());
        screen_online.setBackgroundResource(MainActivity.screen_id);
        screen_online.setPadding(padding_x, padding_y, padding_x, padding_y);
        edt_msg_send.setHint(getResources().getString(R.string.hint_msg) + "     <<< " + table_name + " >>>");


        gv_CaroPage.setNumColumns(MainActivity.PAGE_SIZE);
        gv_CaroPage.setColumnWidth(column_width);
        gv_CaroPage.setStretchMode(GridView.NO_STRETCH);
        gv_CaroPage.setHorizontalSpacing(0);
        gv_CaroPage.setVerticalSpacing(0);
        // Both the local board and MainActivity's shared board start blank until the table
        // snapshot fills Table.page.
        for (int i = 0; i < MainActivity.PAGE_SIZE; i++) {
            for (int j = 0; j < MainActivity.PAGE_SIZE; j++) {
                Table.page[i][j] = Caro.BLANK_CARO;
                MainActivity.arr_caro_page[i][j] = Caro.BLANK_CARO;
            }
        }
        // The adapter keeps this array; later code changes its cells in place.
        myAdapter = new Adapter_caro(this, R.layout.caro_layout, Table.page);
        gv_CaroPage.setAdapter(myAdapter);

        adapter_msg = new Adapter_msg(this, R.layout.msg_layout, msg_list);
        // With these two settings the chat list stays scrolled to the newest line.
        lv_msg.setTranscriptMode(ListView.TRANSCRIPT_MODE_ALWAYS_SCROLL);
        lv_msg.setStackFromBottom(true);
        lv_msg.setAdapter(adapter_msg);
        // The handshake checkboxes start unchecked so each later check triggers its listener.
        ch_get_table.setChecked(false);
        ch_joint_table.setChecked(false);
        ch_get_account.setChecked(false);

    }

    /**
     * Blanks every cell in the database, one write per cell, and the shared MainActivity board;
     * Table.page is refilled by the page listener rather than here.
     */
    private void Reset_page() {
        for (int i = 0; i < MainActivity.PAGE_SIZE; i++) {
            for (int j = 0; j < MainActivity.PAGE_SIZE; j++) {
                Table_ref.child("page").child("" + i).child("" + j).setValue(Caro.BLANK_CARO);
                MainActivity.arr_caro_page[i][j] = Caro.BLANK_CARO;
            }
        }
    }

    /**
     * Run by the seated player who presses reset: clears the board and the local timer view, then
     * writes READY, no last move and step 0. The other devices react through the status listener's
     * READY branch, and JUSTRESET keeps this device from resetting a second time.
     */
    private void Reset_online_game() {
        Reset_page();
        Animation ani_reset = AnimationUtils.loadAnimation(this, R.anim.fall_reset);
        gv_CaroPage.startAnimation(ani_reset);
        countDown_player_step.cancel();
        Time = TIMER;
        txtTimer.setText("" + Time);
        Sound(MainActivity.SOUND_RESET, chspeaker.isChecked());
        screen_online.setBackgroundResource(MainActivity.screen_id);
        screen_online.setPadding(padding_x, padding_y, padding_x, padding_y);
        Table_ref.child("status").setValue(Table_playing.READY);
        Table_ref.child("caro").setValue(NULL_POINT);
        Table_ref.child("step").setValue(0);
        JUSTRESET = true;
    }

    /**
     * Same local reset as Reset_online_game without the status, caro and step writes, run on
     * devices that receive READY.
     */
    private void Reset_after() {
        Reset_page();
        Animation ani_reset = AnimationUtils.loadAnimation(this, R.anim.fall_reset);
        gv_CaroPage.startAnimation(ani_reset);
        countDown_player_step.cancel();
        Time = TIMER;
        txtTimer.setText("" + Time);
        Sound(MainActivity.SOUND_RESET, chspeaker.isChecked());
        screen_online.setBackgroundResource(MainActivity.screen_id);
        screen_online.setPadding(padding_x, padding_y, padding_x, padding_y);
        JUSTRESET = true;
    }

    /**
     * Writes each field on its own. step goes last because its listener triggers the redraw and
     * timer restart on every device, so the page cells, scores, status and caro_of should already
     * be in place.
     */
    private void Update_table_step_by_step() {
        error_update = false;
        for (int i = 0; i < MainActivity.PAGE_SIZE; i++) {
            for (int j = 0; j < MainActivity.PAGE_SIZE; j++) {
                Table_ref.child("page").child("" + i).child("" + j).setValue(Table.page[i][j]);
            }
        }
        Table_ref.child("caro").setValue(Table.caro);
        Table_ref.child("score_01").setValue(Table.score_01);
        Table_ref.child("score_02").setValue(Table.score_02);
        Table_ref.child("status").setValue(Table.status);
        Table_ref.child("caro_of").setValue(Table.caro_of);
        Table_ref.child("step").setValue(Table.step);
    }

    private void Get_table_info(DataSnapshot dataSnapshot) {
        // Every field read into an int must exist in the table node; a missing child gives null,
        // which cannot be unboxed.
        TIMER = dataSnapshot.child("timer").getValue(Integer.class);
        txtTimer.setText(TIMER + "");
        Table.play_01 = dataSnapshot.child("play_01").getValue(String.class);
        Table.play_02 = dataSnapshot.child("play_02").getValue(String.class);
        Table.score_01 = dataSnapshot.child("score_01").getValue(Integer.class);
        Table.score_02 = dataSnapshot.child("score_02").getValue(Integer.class);
        Table.guest_01 = dataSnapshot.child("guest_01").getValue(String.class);
        Table.guest_02 = dataSnapshot.child("guest_02").getValue(String.class);
        Table.guest_03 = dataSnapshot.child("guest_03").getValue(String.class);
        Table.msg = dataSnapshot.child("msg").getValue(String.class);
        Table.caro = dataSnapshot.child("caro").getValue(Caro.class);
        Table.caro_of = dataSnapshot.child("caro_of").getValue(Integer.class);
        Table.status = dataSnapshot.child("status").getValue(Integer.class);
        Table.step = dataSnapshot.child("step").getValue(Integer.class);

        for (int i = 0; i < MainActivity.PAGE_SIZE; i++) {
            for (int j = 0; j < MainActivity.PAGE_SIZE; j++) {
                // Fills the existing array in place, so the grid adapter keeps seeing the same
                // board.
                Table.page[i][j] = dataSnapshot.child("page").child("" + i).child("" + j).getValue(Integer.class);
            }
        }
    }

    /**
     * Builds both timers once, after the first snapshot. Their own remaining-millis argument is
     * ignored: Time_logout and Time count ticks instead, and the timers are cancelled and
     * restarted by the status and step listeners.
     */
    private void CountDown_initial() {
        // Runs 1080 × 600 = 648000 ms, about 648 one-second ticks, while Time_logout counts 600
        // down to 0 and stays there.
        countDown_auto_logout = new CountDownTimer(1080 * TIMER_LOGOUT, 1000) {

            @Override
            public void onTick(long seconds) {
                if (Time_logout == TIME_WARNING && I_AM != LEAVING) {
                    Toast_msg(getResources().getString(R.string.msg_wait_warning));
                    screen_online.setBackgroundResource(MainActivity.screen_id);
                    screen_online.setPadding(padding_x, padding_y, padding_x, padding_y);
                }
                if (Time_logout > 0) {
                    Time_logout--;
                }

            }

            @Override
            public void onFinish() {
                if (I_AM != GUEST_) {
                    // Leaving is done through Exit_table, so an idle seated player loses the game
                    // as well if one is in progress.
                    Exit_table();           // auto quit table when TIMER_LOGOUT overtime.
                }
            }
        };

        // Runs 1150 × TIMER ms; with TIMER 30 that is 34500 ms, about 34 ticks, while the shown
        // Time counts 30 down to 0 and stays there.
        countDown_player_step = new CountDownTimer(1150 * TIMER, 1000) {

            @Override
            public void onTick(long seconds) {
                txtTimer.setText("" + Time);
                if (Time > 0) {
                    Time--;
                }
                // The background is redrawn whenever Time is a multiple of 15, and on every tick
                // once it rests at 0.
                if (Time % 15 == 0) {
                    screen_online.setBackgroundResource(MainActivity.screen_id);
                    screen_online.setPadding(padding_x, padding_y, padding_x, padding_y);
                }
            }

            @Override
            public void onFinish() {        // finish current step
                if (I_AM == PLAY_01 || I_AM == PLAY_02) {
                    if (Table.status == Table_playing.PLAYING) {
                        // Time ran out for the player to move, so the last mover, whose colour is
                        // in caro_of, wins one point from the other. Both seated devices write the
                        // same values.
                        if (Table.caro_of == PLAY_01_CARO) {
                            Table_ref.child("status").setValue(Table_playing.PLAY_01_WIN);
                            Table_ref.child("score_01").setValue(Table.score_01 + 1);
                            Table_ref.child("score_02").setValue(Table.score_02 - 1);
                        } else {
                            Table_ref.child("status").setValue(Table_playing.PLAY_02_WIN);
                            Table_ref.child("score_01").setValue(Table.score_01 - 1);
                            Table_ref.child("score_02").setValue(Table.score_02 + 1);
                        }
                    }
                }
            }
        };
    }

    @Override
    public void onBackPressed() {
        // Back does not close the activity directly; confirming goes through Exit_table so the
        // seat and score are written before finish.
        final Dialog dialog = new Dialog(this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.backexit_dialog);
        dialog.setCanceledOnTouchOutside(true);

        Button btn_exit_enter = dialog.findViewById(R.id.back_exit);
        Button btn_exit_cancel = dialog.findViewById(R.id.back_cancel);

        btn_exit_enter.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                Exit_table();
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

    private void Listen_to(DatabaseReference ref, ValueEventListener listener) {
        // addValueEventListener returns the listener it was given, so each listener is stored as a
        // key with its reference for removal in onDestroy.
        listener_refs.put(ref.addValueEventListener(listener), ref);
    }

    @Override
    protected void onDestroy() {
        // Removes every registered listener so no database callback touches the views of a
        // destroyed activity.
        for (Map.Entry<ValueEventListener, DatabaseReference> listener_ref : listener_refs.entrySet()) {
            listener_ref.getValue().removeEventListener(listener_ref.getKey());
        }
        super.onDestroy();
    }

    private void Toast_msg(String msg) {
        Toast.makeText(this, msg, Toast.LENGTH_SHORT).show();
    }

    private void Map_online() {
        screen_online = findViewById(R.id.screen_online);
        txt_player_01 = findViewById(R.id.text_online_play_01);
        txt_player_02 = findViewById(R.id.text_online_play_02);
        gv_CaroPage = findViewById(R.id.gridview_online_caropage);
        btnReset = findViewById(R.id.btn_online_reset);
        btnExit = findViewById(R.id.btn_online_exit);
        imv_player_01 = findViewById(R.id.imv_online_Blue);
        imv_player_02 = findViewById(R.id.imv_online_Red);
        txt_score_02 = findViewById(R.id.text_online_score_02);
        txt_score_01 = findViewById(R.id.text_online_score_01);
        txtTimer = findViewById(R.id.text_online_timer);
        chspeaker = findViewById(R.id.ch_online_speaker);
        edt_msg_send = findViewById(R.id.edt_msg_send);
        ibtnSend = findViewById(R.id.ibtn_send_msg);
        lv_msg = findViewById(R.id.lv_msg);
        ch_get_account = findViewById(R.id.ch_get_account);
        ch_get_table = findViewById(R.id.ch_get_table);
        ch_joint_table = findViewById(R.id.ch_joint_table);
    }

    /**
     * Does nothing when the speaker is off; otherwise releases the previous player before creating
     * and starting one for the given sound resource.
     */
    private void Sound(int sound, boolean speaker) {
        if (speaker) {
            if (sound_play != null) {
                sound_play.reset();
                sound_play.release();
            }
            sound_play = MediaPlayer.create(this, sound);
            sound_play.start();
        }
    }
}
