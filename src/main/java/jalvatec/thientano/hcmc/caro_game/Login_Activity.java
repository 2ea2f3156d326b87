/*
 * Lobby screen for an online caro game: it signs users in or registers them with Firebase
 * Authentication by turning a typed name into an email with a fixed 10-character suffix, and
 * mirrors the database's "tables" node into Table_list through a child listener that feeds the
 * list adapter. User (null means signed out) and My_account.name are shared by every handler: they
 * decide what the two buttons do and which seats count as the player's own. A signed-in player
 * joins a table by tapping it or by searching a friend's name, and both paths open Online_Activity
 * with the table key after freeing any seats the player still holds. A banner ad loads on start,
 * and an interstitial ad is kept preloaded so it can be shown when the user presses back.
 */
package jalvatec.thientano.hcmc.caro_game;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.support.annotation.NonNull;
import android.support.v7.app.AppCompatActivity;
import android.text.InputType;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.auth.AuthResult;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.database.ChildEventListener;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;

import java.util.ArrayList;

/**
 * Single activity that serves as both the login screen and the table lobby; most of its state
 * lives in fields so the anonymous listeners can share it.
 */
public class Login_Activity extends AppCompatActivity {

    //Admob Space
    InterstitialAd mInterstitialAd;

    //About views
    LinearLayout table_title;
    /**
     * Each button's label and action depend on whether User is null: login or logout, and register
     * or find friend.
     */
    Button btn_log, btn_register;
    TextView txt_message, txt_table_name, txt_players, txt_guests;
    ListView lv_table;
    /**
     * Set by Display_table_list and cancelled from its own onTick once tables arrive.
     */
    CountDownTimer countDownTimer;
    ProgressDialog progressDialog;

    //About Adapter
    Adapter_table adapter_table, adapter_table_null;
    /**
     * Backing list for adapter_table, filled only by the tables listener and read by the item
     * click, friend search and seat clearing.
     */
    ArrayList<Table_info> Table_list = new ArrayList<>();

    //About Firebase Database
    FirebaseDatabase database;
    DatabaseReference tables_root, accounts_root;
    /**
     * Kept so onDestroy can detach exactly this listener from tables_root.
     */
    ChildEventListener tables_listener;
    ArrayList<Account_info> Account_list = new ArrayList<>();

    //About Firebase Authentication
    FirebaseAuth mAuth;
    /**
     * Cached current auth user; the code reassigns it after every sign-in, sign-out and
     * registration so that null checks reflect the real session.
     */
    FirebaseUser User;

    //Variables
    String name, pass, id;
    /**
     * Both values persist between clicks of one find dialog: a successful search sets them, and
     * the next click uses them to join.
     */
    boolean FOUND_FRIEND = false;
    String FRIEND_TABLE = "";
    /**
     * Its name is compared with every seat field to find the player's own seats, so it must be set
     * before any cleanup runs.
     */
    Account_info My_account = new Account_info();
    static final boolean LOGIN = true, LOGOUT = false;
    static final int
            NON_STATUS = 0,
            PASS_INVALID = 1,
            ACC_INVALID = 2,
            ACC_ISONLINE = 3,
            LOG_SUCCESS = 4,
            ACC_EXISTS = 5,
            REG_SUCCESS = 6,
            REG_INVALID = 7,

            IS_ONLINE = 8,
            IS_OFFLINE = 9,
            IS_PLAYING = 10,
            IS_ONTABLE = 11;
    public int ERR_STATUS;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login_);
        Map_login();

        //Admob
        MobileAds.initialize(getApplicationContext(), "ca-app-pub-0000000000000000~0000000000");
        // Banner ad in the layout; it is loaded once and never reloaded by this class.
        AdView mAdView = this.findViewById(R.id.adView);
        AdRequest adRequest = new AdRequest.Builder().build();
        mAdView.loadAd(adRequest);
        mInterstitialAd = new InterstitialAd(this);
        mInterstitialAd.setAdUnitId("ca-app-pub-0000000000000000/0000000000");
        // Reloading after each close keeps a fresh interstitial ready for the next back press.
        mInterstitialAd.setAdListener(new AdListener() {
            @Override public void onAdClosed()
            {requestNewInterstitial();}
        });
        requestNewInterstitial();

        //Firebase
        database = FirebaseDatabase.getInstance();
        tables_root = database.getReference("tables");
        accounts_root = database.getReference("accounts");
        mAuth = FirebaseAuth.getInstance();
        // Reads any session the auth library already holds, so a returning user lands signed in
        // without the dialog.
        User = FirebaseAuth.getInstance().getCurrentUser();

        //List view Adapter
        adapter_table = new Adapter_table(this, R.layout.table_layout, Table_list);
        lv_table.setAdapter(adapter_table);

        //Check Accounts
        if (User != null) {
            //Login/Logout button
            btn_log.setText(R.string.btn_logout);

            //Register/FindFriend button
            btn_register.setText(R.string.btn_findfriend);

            //Message Textview
            String my_email = User.getEmail();
            // Strips the 10-character email suffix that the dialogs append to names, e.g. "alice"
            // plus the suffix becomes "alice" again.
            My_account.name = my_email.substring(0, my_email.length() - 10);
            txt_message.setText(My_account.name + " " + getResources().getString(R.string.msg_isonline));

            //Make table list
            Display_table_list();
        }
        else {
            //Login/Logout button
            btn_log.setText(R.string.btn_login);

            //Register/FindFriend button
            btn_register.setText(R.string.btn_newaccount);

            //Message Textview
            txt_message.setText(R.string.msg_make_new);

            //Made disappear list
            Disappear_table_list();
        }

        //Read data game tables from Firebase
        tables_listener = tables_root.addChildEventListener(new ChildEventListener() {
            // Fires once for each existing table when the listener attaches and again for each
            // table added later; each one is appended in arrival order.
            @Override
            public void onChildAdded(DataSnapshot dataSnapshot, String s) {
                String key = dataSnapshot.getKey();
                String play_01 = dataSnapshot.child("play_01").getValue(String.class);
                String play_02 = dataSnapshot.child("play_02").getValue(String.class);
                String guest_01 = dataSnapshot.child("guest_01").getValue(String.class);
                String guest_02 = dataSnapshot.child("guest_02").getValue(String.class);
                String guest_03 = dataSnapshot.child("guest_03").getValue(String.class);
                // Unboxed to int, so every table node needs an integer "timer" child.
                int timer = dataSnapshot.child("timer").getValue(Integer.class);
                // When signed in, any seat still carrying the player's name is treated as stale:
                // it is blanked both locally and in the database, and a player seat also gets its
                // score reset to 0. Tables that arrive while signed out skip this step, which is
                // why the login path calls Clear_table_list.
                if (User != null) {
                    if (My_account.name.equals(play_01)) { play_01 = ""; tables_root.child(key).child("play_01").setValue("");
                        tables_root.child(key).child("score_01").setValue(0);}
                    if (My_account.name.equals(play_02)) { play_02 = ""; tables_root.child(key).child("play_02").setValue("");
                        tables_root.child(key).child("score_02").setValue(0);}
                    if (My_account.name.equals(guest_01)) { guest_01 = ""; tables_root.child(key).child("guest_01").setValue("");}
                    if (My_account.name.equals(guest_02)) { guest_02 = ""; tables_root.child(key).child("guest_02").setValue("");}
                    if (My_account.name.equals(guest_03)) { guest_03 = ""; tables_root.child(key).child("guest_03").setValue("");}
                }
                // New tables go to the end, so list positions match arrival order, which the item
                // click relies on.
                Table_list.add(new Table_info(key, play_01, play_02, guest_01, guest_02, guest_03, timer));
                adapter_table.notifyDataSetChanged();
            }

            // Rebuilds the entry from the snapshot instead of patching it.
            @Override
            public void onChildChanged(DataSnapshot dataSnapshot, String s) {
                String key = dataSnapshot.getKey();
                String play_01 = dataSnapshot.child("play_01").getValue(String.class);
                String play_02 = dataSnapshot.child("play_02").getValue(String.class);
                String guest_01 = dataSnapshot.child("guest_01").getValue(String.class);
                String guest_02 = dataSnapshot.child("guest_02").getValue(String.class);
                String guest_03 = dataSnapshot.child("guest_03").getValue(String.class);
                int timer = dataSnapshot.child("timer").getValue(Integer.class);
                Table_info tableinfo = new Table_info(key, play_01, play_02, guest_01, guest_02, guest_03, timer);
                // indexOf finds the old entry through Table_info.equals, which compares only the
                // table key, so the changed seats do not stop the match.
                int pos = Table_list.indexOf(tableinfo);
                Table_list.set(pos, tableinfo);
                // The adapter is refreshed only while signed in, so a signed-out user sees the
                // list as it stood when last refreshed.
                if (User != null)
                adapter_table.notifyDataSetChanged();
            }
            @Override
            public void onChildRemoved(DataSnapshot dataSnapshot) { }
            @Override
            public void onChildMoved(DataSnapshot dataSnapshot, String s) { }
            @Override
            public void onCancelled(DatabaseError databaseError) { }
        });

        /**Login/Logout Button*/
        btn_log.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Signed out: open the login dialog. Signed in: sign out instead.
                if (User == null) Login_dialog();
                else {
                    //log out
                    String my_email = User.getEmail();
                    // The email is read before signOut because User is refreshed right after, and
                    // getCurrentUser then gives null.
                    FirebaseAuth.getInstance().signOut();
                    User = FirebaseAuth.getInstance().getCurrentUser();

                    //Message Textview
                    name = my_email.substring(0, my_email.length() - 10);
                    // Reuses the shared name field to build the goodbye message from the stripped
                    // email.
                    txt_message.setText(name + " " + getResources().getString(R.string.msg_logout_ok));

                    //Login/Register Buttons
                    btn_log.setText(R.string.btn_login);
                    btn_register.setText(R.string.btn_newaccount);

                    //Made disappear table list
                    Disappear_table_list();
                }
            }
        });

        /**Register/Find Button*/
        btn_register.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The same button registers when signed out and searches for a friend when signed
                // in.
                if (User == null) Register_dialog();
                else {
                    //Find your friend
                    Find_friend();
                }
            }
        });

        //Join a table picked from the list
        lv_table.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                // Taps are ignored while signed out, even though the hidden list may still hold
                // entries.
                if (User != null) {
                    // Frees any seat the player holds at another table before joining, so one name
                    // does not sit at two tables.
                    Clear_table_list();
                    // The list position is used directly as the Table_list index, which holds
                    // because the adapter shows that same list.
                    Table_info table_res = Table_list.get(i);
                    // A table is joinable if any one of its five seats (two players, three guests)
                    // is an empty string; the seat fields must be present, since isEmpty is called
                    // on each.
                    if (table_res.guest_01.isEmpty() ||
                        table_res.guest_02.isEmpty() ||
                        table_res.guest_03.isEmpty() ||
                        table_res.play_01.isEmpty() || table_res.play_02.isEmpty())
                    {
                        // Passes the table key; seat assignment is left to Online_Activity.
                        Joint_table(table_res.name);
                    }
                    else Toast_msg(getResources().getString(R.string.msg_table_full));
                }
            }
        });
    }

    /**
     * Two-step dialog: the first Enter click searches the seats of all listed tables for a name,
     * and if found the button becomes Join so the next click opens that table.
     */
    private void Find_friend() {

        // Resets the search state on each open; FRIEND_TABLE starts as the not-found text so a
        // failed search shows it without an extra branch.
        FOUND_FRIEND = false;
        FRIEND_TABLE = getResources().getString(R.string.msg_not_found);

        final Dialog dialog = new Dialog(this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        // Reuses the login layout: the name field takes the friend's name and the password field
        // becomes a read-only result display.
        dialog.setContentView(R.layout.login_dialog);
        dialog.setCanceledOnTouchOutside(true);

        final Button btn_enter = dialog.findViewById(R.id.login_enter);
        Button btn_cancel = dialog.findViewById(R.id.login_cancel);
        final ProgressBar pg_bar = dialog.findViewById(R.id.progressBar);
        final EditText edt_name = dialog.findViewById(R.id.login_name);
        final EditText edt_find_result = dialog.findViewById(R.id.login_pass);
        edt_find_result.setHint("");
        // Drops the password input type so the result text shows in plain form; with editing,
        // cursor and key listener off, the user cannot type into it.
        edt_find_result.setInputType(InputType.TYPE_CLASS_DATETIME);
        edt_find_result.setEnabled(false);
        edt_find_result.setCursorVisible(false);
        edt_find_result.setKeyListener(null);

        btn_enter.setText(getResources().getString(R.string.btn_find));
        btn_cancel.setText(getResources().getString(R.string.btn_cancel));
        pg_bar.setVisibility(View.INVISIBLE);

        btn_enter.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // After a successful search, the next click joins the found table and closes the
                // dialog; the search code below still runs on that click.
                if (FOUND_FRIEND) {
                    FOUND_FRIEND = false;
                    Joint_table(FRIEND_TABLE);
                    dialog.dismiss();
                }
                String name_check  = edt_name.getText().toString().trim();
                if (!name_check.isEmpty()) {
                    // Searching one's own name shows a notice instead of scanning the tables.
                    if (name_check.equals(My_account.name)) {
                        edt_find_result.setText(R.string.txt_this_you);
                    }
                    else {
                        Table_info table_res;
                        // Every seat of every listed table is compared, players and guests alike.
                        for (int i = 0; i < Table_list.size(); i++) {
                            table_res = Table_list.get(i);
                            if (name_check.equals(table_res.play_01) ||
                                name_check.equals(table_res.play_02) ||
                                name_check.equals(table_res.guest_01) ||
                                name_check.equals(table_res.guest_02) ||
                                name_check.equals(table_res.guest_03)) {
                                //Is a actor
                                FRIEND_TABLE = table_res.name;
                                FOUND_FRIEND = true;
                                // Moves i to the last index so the loop's increment ends the scan;
                                // the first matching table wins. With three tables and a match at
                                // index 0, i becomes 2, then 3, and the loop stops.
                                i = Table_list.size() - 1; //Nhay den vi tri cuoi
                            }
                        }
                        // Shows either the found table key or the not-found text set when the
                        // dialog opened.
                        edt_find_result.setText(FRIEND_TABLE); //Friend in a table
                        // The button keeps its Find label until a match is found.
                        if (FOUND_FRIEND) btn_enter.setText(R.string.btn_joint);
                    }
                }
            }
        });

        btn_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });
        dialog.show();
    }

    /**
     * Signs in with the typed name plus the fixed email suffix; on success it updates shared state
     * and the UI and shows the table list.
     */
    private void Login_dialog() {

        final Dialog dialog = new Dialog(this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.login_dialog);
        dialog.setCanceledOnTouchOutside(true);
        Button btn_enter = dialog.findViewById(R.id.login_enter);
        Button btn_cancel = dialog.findViewById(R.id.login_cancel);
        final ProgressBar pg_bar = dialog.findViewById(R.id.progressBar);
        final EditText edt_name = dialog.findViewById(R.id.login_name);
        final EditText edt_pass = dialog.findViewById(R.id.login_pass);
        btn_enter.setText(getResources().getString(R.string.btn_login));
        btn_cancel.setText(getResources().getString(R.string.btn_cancel));
        pg_bar.setVisibility(View.INVISIBLE);

        btn_enter.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                pg_bar.setVisibility(View.VISIBLE);
                name = edt_name.getText().toString().trim();
                pass = edt_pass.getText().toString().trim();
                if (!name.isEmpty() && !pass.isEmpty()) {
                    // The auth callback is bound to this activity, so the library drops it if the
                    // activity stops before the result arrives.
                    mAuth.signInWithEmailAndPassword(name + "@yahoo.com", pass)
                    .addOnCompleteListener(Login_Activity.this, new OnCompleteListener<AuthResult>() {
                        @Override
                        public void onComplete(@NonNull Task<AuthResult> task) {
                            // On failure the dialog stays open with the progress bar hidden so the
                            // user can retry.
                            if (task.isSuccessful()) {
                                //login ok
                                Toast_msg(getResources().getString(R.string.msg_login_ok));
                                // User is refreshed from the auth instance so later null checks
                                // see the signed-in session.
                                User = FirebaseAuth.getInstance().getCurrentUser();
                                My_account.name = name;
                                txt_message.setText(My_account.name + " " + getResources().getString(R.string.msg_isonline));
                                btn_log.setText(R.string.btn_logout);
                                btn_register.setText(R.string.btn_findfriend);
                                pg_bar.setVisibility(View.INVISIBLE);
                                dialog.dismiss();

                                //Display table list
                                Clear_table_list();
                                // Clear_table_list must run after My_account.name is set, since it
                                // matches seats by that name. It frees seats that onChildAdded
                                // skipped because it ran while signed out.
                                Display_table_list();

                            }
                            else {
                                //login invalid
                                Toast_msg(getResources().getString(R.string.msg_acc_invalid));
                                pg_bar.setVisibility(View.INVISIBLE);
                            }
                        }
                    });
                } else {
                    Toast_msg(getResources().getString(R.string.msg_acc_invalid));
                    pg_bar.setVisibility(View.INVISIBLE);
                }
            }
        });

        btn_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });
        dialog.show();
    }

    /**
     * Creates an auth user from the typed name, then writes an account record under that user's
     * uid, and shows the lobby only once both have succeeded.
     */
    private void Register_dialog() {

        final Dialog dialog = new Dialog(this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.login_dialog);
        dialog.setTitle(R.string.btn_newaccount);
        dialog.setCanceledOnTouchOutside(true);
        Button btn_enter = dialog.findViewById(R.id.login_enter);
        Button btn_cancel = dialog.findViewById(R.id.login_cancel);
        final ProgressBar pg_bar = dialog.findViewById(R.id.progressBar);
        final EditText edt_name = dialog.findViewById(R.id.login_name);
        final EditText edt_pass = dialog.findViewById(R.id.login_pass);
        btn_enter.setText(getResources().getString(R.string.btn_register));
        btn_cancel.setText(getResources().getString(R.string.btn_cancel));
        pg_bar.setVisibility(View.INVISIBLE);

        btn_enter.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                pg_bar.setVisibility(View.VISIBLE);
                name = edt_name.getText().toString().trim();
                pass = edt_pass.getText().toString().trim();
                if (!name.isEmpty() && !pass.isEmpty()) {
                    // Passwords under 6 characters are rejected here, before the auth service is
                    // contacted.
                    if (pass.length() < 6) {
                        Toast_msg(getResources().getString(R.string.msg_pass_short));
                        pg_bar.setVisibility(View.INVISIBLE);
                    }
                    else {
                        // A failure of this call is always reported as "account exists", whatever
                        // the real cause.
                        mAuth.createUserWithEmailAndPassword(name + "@yahoo.com", pass)
                                .addOnCompleteListener(Login_Activity.this, new OnCompleteListener<AuthResult>() {
                                    @Override
                                    public void onComplete(@NonNull Task<AuthResult> task) {
                                        if (task.isSuccessful()) {
                                            //registration ok
                                            User = FirebaseAuth.getInstance().getCurrentUser();
                                            // The uid is the key of the account record, which ties
                                            // the database entry to the auth user.
                                            id = User.getUid();
                                            // My_account is replaced here, where login only sets
                                            // its name; the meaning of the second argument is not
                                            // shown in this class.
                                            My_account = new Account_info(name, 50);
                                            // The lobby is shown only after the database write
                                            // confirms, so a half-created account never reaches
                                            // the signed-in UI.
                                            accounts_root.child(id).setValue(My_account, new DatabaseReference.CompletionListener() {
                                                @Override
                                                public void onComplete(DatabaseError databaseError, DatabaseReference databaseReference) {
                                                    // A null error means the record was stored.
                                                    if (databaseError == null) {
                                                        Toast_msg(getResources().getString(R.string.msg_reg_ok));
                                                        txt_message.setText(My_account.name + " " + getResources().getString(R.string.msg_isonline));
                                                        btn_log.setText(R.string.btn_logout);
                                                        btn_register.setText(R.string.btn_findfriend);
                                                        pg_bar.setVisibility(View.INVISIBLE);
                                                        dialog.dismiss();

                                                        //Display table list
                                                        Display_table_list();
                                                    }
                                                    else {
                                                        //Saving the account failed, roll back the new user
                                                        // Deleting the auth user along with the failed
                                                        // record keeps the name free for a later
                                                        // registration. It runs while still signed in.
                                                        User.delete();
                                                        FirebaseAuth.getInstance().signOut();
                                                        User = null;
                                                        pg_bar.setVisibility(View.INVISIBLE);
                                                        Toast_msg(getResources().getString(R.string.msg_reg_fail));
                                                    }
                                                }
                                            });
                                        } else {
                                            //registration invalid
                                            Toast_msg(getResources().getString(R.string.msg_acc_exists));
                                            pg_bar.setVisibility(View.INVISIBLE);
                                        }
                                    }
                                });
                    }
                }
                else {
                    Toast_msg(getResources().getString(R.string.msg_acc_invalid));
                    pg_bar.setVisibility(View.INVISIBLE);
                }
            }
        });

        btn_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });
        dialog.show();
    }

    /**
     * Opens the online game for the given table key with a slide animation; this activity stays on
     * the back stack.
     */
    private void Joint_table(String table_name) {
        Intent intent_online = new Intent(Login_Activity.this, Online_Activity.class);
        intent_online.putExtra("table", table_name);
        startActivity(intent_online);
        overridePendingTransition(R.anim.right_in, R.anim.left_out);
    }

    /**
     * Blanks every seat in Table_list that holds My_account.name and resets the score of any
     * player seat it frees. It only writes to the database; the local entries change later through
     * onChildChanged.
     */
    private void Clear_table_list() {
        Table_info table_res;
        for (int i = 0; i < Table_list.size(); i++) {
            table_res = Table_list.get(i);
            // The checks are independent, so a name found in several seats of one table clears all
            // of them.
            if (My_account.name.equals(table_res.play_01)) {
                tables_root.child(table_res.name).child("play_01").setValue("");
                tables_root.child(table_res.name).child("score_01").setValue(0);
            }
            if (My_account.name.equals(table_res.play_02)) {
                tables_root.child(table_res.name).child("play_02").setValue("");
                tables_root.child(table_res.name).child("score_02").setValue(0);
            }
            if (My_account.name.equals(table_res.guest_01)) {
                tables_root.child(table_res.name).child("guest_01").setValue("");
            }
            if (My_account.name.equals(table_res.guest_02)) {
                tables_root.child(table_res.name).child("guest_02").setValue("");
            }
            if (My_account.name.equals(table_res.guest_03)) {
                tables_root.child(table_res.name).child("guest_03").setValue("");
            }
        }
    }

    /**
     * Hides the header and list but leaves Table_list and the listener running.
     */
    private void Disappear_table_list() {
        table_title.setVisibility(View.INVISIBLE);
        lv_table.setVisibility(View.INVISIBLE);
    }

    /**
     * Shows a blocking progress dialog until the listener has delivered at least one table, or for
     * at most 15 seconds.
     */
    private void Display_table_list() {
        //process dialog
        progressDialog = ProgressDialog.show(this, "",
                getResources().getString(R.string.data_loading), true);
        // Not cancelable, so only the timer below can close it.
        progressDialog.setCancelable(false);

        // The header shows at once; the list follows after the timer is started.
        table_title.setVisibility(View.VISIBLE);

        //delay data receive
        countDownTimer = new CountDownTimer(15000, 1000) {
            // Checked once per second; as soon as any table is present the dialog closes and the
            // timer is cancelled, which also stops onFinish. If tables already arrived earlier,
            // the first tick closes it.
            @Override
            public void onTick(long l) {
                // Any non-empty list counts as loaded, whether it was filled before or during this
                // call.
                if (Table_list.size() > 0) {
                    progressDialog.cancel();
                    countDownTimer.cancel();
                }
            }

            // Reached only if Table_list stayed empty for the whole 15000 ms, e.g. fifteen empty
            // ticks at 1000 ms each.
            @Override
            public void onFinish() {
                progressDialog.cancel();
                Toast_msg(getResources().getString(R.string.data_loading_err));
            }
        };
        countDownTimer.start();
        // Table_list is never cleared, so tables received while signed out show at once.
        lv_table.setVisibility(View.VISIBLE);
    }

    /**
     * Short toast on this activity, used for every status message.
     */
    private void Toast_msg(String msg) {
        Toast.makeText(Login_Activity.this, msg, Toast.LENGTH_SHORT).show();
    }

    /**
     * Binds the layout views to fields; it must run right after setContentView and before anything
     * touches these views.
     */
    private void Map_login() {
        table_title = findViewById(R.id.table_title);
        btn_log = findViewById(R.id.button_login);
        btn_register = findViewById(R.id.button_register);
        txt_message = findViewById(R.id.text_message);
        lv_table = findViewById(R.id.listview_table);
        txt_table_name = findViewById(R.id.txt_table_name);
        txt_players = findViewById(R.id.txt_players);
        txt_guests = findViewById(R.id.txt_guests);
    }

    /**
     * Shows the interstitial only if one has finished loading, then always finishes without
     * calling super.
     */
    @Override
    public void onBackPressed() {
        if (mInterstitialAd.isLoaded()) mInterstitialAd.show();
        finish();
    }

    @Override
    protected void onDestroy() {
        // Detaches the tables listener so database events stop updating this activity's list and
        // views after it is gone.
        tables_root.removeEventListener(tables_listener);
        super.onDestroy();
    }

    /**
     * Builds a new request each time, since a shown interstitial has to be loaded again before it
     * can show again.
     */
    private void requestNewInterstitial() {
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice("SEE_YOUR_LOGCAT_TO_GET_YOUR_DEVICE_ID")
                .build();
        mInterstitialAd.loadAd(adRequest);
    }

    /**
     * One table's snapshot: its database key as name, two player seats, three guest seats and a
     * timer value. An empty string marks a free seat.
     */
    public class Table_info {
        String name, play_01, play_02, guest_01, guest_02, guest_03;
        int timer;

        public Table_info() {
        }

        public Table_info(String name, String play_01, String play_02, String guest_01, String guest_02, String guest_03, int timer) {
            this.name = name;
            this.play_01 = play_01;
            this.play_02 = play_02;
            this.guest_01 = guest_01;
            this.guest_02 = guest_02;
            this.guest_03 = guest_03;
            this.timer = timer;
        }

        /**
         * Every instance returns the same hash, which stays consistent with equals because equal
         * objects share a hash; hash-based collections put all of them in one bucket.
         */
        @Override
        public int hashCode() { return 1; }

        /**
         * Two entries are equal when their table keys match, whatever their seats say; indexOf in
         * onChildChanged depends on this.
         */
        @Override
        public boolean equals(Object o) {
            if (!(o instanceof Table_info))
                return false;
            // Calls equals on the other object's name, so that name must be set; entries built
            // from snapshots always have their key.
            return ((Table_info)o).name.equals(name);
        }
    }
}
