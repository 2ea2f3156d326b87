/*
 * Plays the online table with several users in one process against a fresh Firebase instance. Each
 * call to sit signs out the previous user, registers the new one and opens table_01, so several
 * Online_Activity screens follow the same table at once. Moves, chat, seats and scores travel
 * through the database. They are checked on the other player's screen and by reading database
 * paths directly. Timers run by advancing the main looper.
 */
package jalvatec.thientano.hcmc.caro_game;

import static jalvatec.thientano.hcmc.caro_game.Screens.click;
import static jalvatec.thientano.hcmc.caro_game.Screens.open;
import static jalvatec.thientano.hcmc.caro_game.Screens.text;
import static jalvatec.thientano.hcmc.caro_game.Screens.toast;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.widget.EditText;
import android.widget.ListView;

import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.database.FirebaseDatabase;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;

@RunWith(RobolectricTestRunner.class)
public class OnlineActivityTest {
    private Login_Activity login;

    @Before
    public void openLogin() {
        Screens.newServer();
        login = open(Login_Activity.class, R.id.btn_playonline);
    }

    /** Signs the previous user out, registers name and opens the first table from the list. */
    private Online_Activity sit(String name) {
        // Only one user can be signed in at a time, but screens opened earlier stay open and keep
        // following the table.
        if (FirebaseAuth.getInstance().getCurrentUser() != null) click(login, R.id.button_login);
        Screens.dialog(login, R.id.button_register, name, "secret1");
        ((ListView) login.findViewById(R.id.listview_table)).performItemClick(null, 0, 0);
        return Screens.start(Online_Activity.class, shadowOf(login).getNextStartedActivity());
    }

    private void tap(Online_Activity game, int row, int col) {
        Screens.tap(game, R.id.gridview_online_caropage, row, col);
    }

    @Test
    public void twoPlayersTakeTurnsAndFiveWins() {
        Online_Activity alice = sit("alice");
        Online_Activity bob = sit("bob");
        assertEquals("bob joined the table", toast());
        assertEquals("alice", text(bob, R.id.text_online_play_01));
        assertEquals("bob", text(alice, R.id.text_online_play_02));
        // No game runs until Reset is pressed, so the first tap is refused.
        tap(alice, 10, 10);
        assertEquals("Game over. Press Reset to play again.", toast());
        click(alice, R.id.btn_online_reset);
        // Alice plays Blue in row 10 and Bob plays Red in row 11. Each move reaches the other
        // screen as the *_WIN value and turns back to the plain value after the reply. A tap made
        // out of turn is refused.
        for (int col = 10; col < 14; col++) {
            tap(alice, 10, col);
            assertEquals(Caro.BLUE_WIN, (int) bob.Table.page[10][col]);
            tap(alice, 12, 12);
            assertEquals("Not your turn", toast());
            tap(bob, 11, col);
            assertEquals(Caro.RED_WIN, (int) alice.Table.page[11][col]);
            assertEquals(Caro.BLUE_CARO, (int) alice.Table.page[10][col]);
        }
        // Alice's five at (10,10..14) wins. One point moves from the loser to the winner, so 50
        // becomes 51 and 49, and Bob's screen shows Alice's new score in score_01.
        tap(alice, 10, 14);
        assertEquals("alice wins!", toast());
        assertEquals("51", text(bob, R.id.text_online_score_01));
        assertEquals("49", text(alice, R.id.text_online_score_02));
        tap(bob, 20, 20);
        assertEquals("Game over. Press Reset to play again.", toast());
        // Each screen's own account object is updated as well.
        assertEquals(51, (int) alice.My_account.score);
        assertEquals(49, (int) bob.My_account.score);
    }

    private Object server(String path) {
        return Screens.read(path);
    }

    /**
     * Chat lines are sent as "[name] text" to every seated user. A line of only spaces is not
     * sent, and the table's msg path holds the last line sent.
     */
    @Test
    public void chatReachesEverySeatedUserAndEmptyIsNotSent() {
        Online_Activity alice = sit("alice");
        Online_Activity bob = sit("bob");
        ((EditText) alice.findViewById(R.id.edt_msg_send)).setText("hi bob");
        click(alice, R.id.ibtn_send_msg);
        assertTrue(bob.msg_list.contains("[alice] hi bob"));
        assertTrue(alice.msg_list.contains("[alice] hi bob"));
        int shown = bob.msg_list.size();
        ((EditText) bob.findViewById(R.id.edt_msg_send)).setText("   ");
        click(bob, R.id.ibtn_send_msg);
        assertEquals(shown, bob.msg_list.size());
        assertEquals("[alice] hi bob", server("tables/table_01/msg"));
    }

    @Test
    public void guestJoinsToPlayWhenAPlayerSeatIsFree() {
        // A third user sits as guest_01, and their Reset button reads Join. Joining has no effect
        // while both player seats are taken. Once Bob leaves, Carol moves to play_02, guest_01 is
        // cleared and the button reads Reset.
        sit("alice");
        Online_Activity bob = sit("bob");
        Online_Activity carol = sit("carol");
        assertEquals("carol", server("tables/table_01/guest_01"));
        assertEquals("Join", text(carol, R.id.btn_online_reset));
        click(carol, R.id.btn_online_reset); // both player seats taken: nothing happens
        assertEquals("carol", server("tables/table_01/guest_01"));
        click(bob, R.id.btn_online_exit);
        assertTrue(bob.isFinishing());
        click(carol, R.id.btn_online_reset);
        assertEquals("carol", server("tables/table_01/play_02"));
        assertEquals("", server("tables/table_01/guest_01"));
        assertEquals("Reset", text(carol, R.id.btn_online_reset));
    }

    @Test
    public void playerWhoLeavesARunningGameLosesIt() {
        Online_Activity alice = sit("alice");
        // The uid is read now, because the next sit signs a different user in.
        String aliceUid = FirebaseAuth.getInstance().getCurrentUser().getUid();
        Online_Activity bob = sit("bob");
        String bobUid = FirebaseAuth.getInstance().getCurrentUser().getUid();
        // Bob leaves through the back dialog while a game is running. His seat is cleared and he
        // loses: Alice ends at 51 and Bob at 49, both on screen and in the accounts.
        click(alice, R.id.btn_online_reset);
        tap(alice, 10, 10);
        tap(bob, 11, 11);
        bob.onBackPressed();
        ShadowDialog.getLatestDialog().findViewById(R.id.back_exit).performClick();
        Screens.idle();
        assertTrue(bob.isFinishing());
        assertEquals("", server("tables/table_01/play_02"));
        assertEquals("51", text(alice, R.id.text_online_score_01));
        assertEquals(49L, server("accounts/" + bobUid + "/score"));
        assertEquals(51L, server("accounts/" + aliceUid + "/score"));
    }

    @Test
    public void playerOnMoveWhoLetsTheClockRunOutLoses() {
        Online_Activity alice = sit("alice");
        Online_Activity bob = sit("bob");
        click(alice, R.id.btn_online_reset);
        tap(alice, 10, 10);
        tap(bob, 11, 11); // alice is on move
        // Alice is on move and does not move within 40 seconds, so Bob wins. The table scores are
        // 49 for score_01 and 51 for score_02.
        Screens.wait(40);
        assertEquals("bob wins!", toast());
        assertEquals(49L, server("tables/table_01/score_01"));
        assertEquals(51L, server("tables/table_01/score_02"));
    }

    @Test
    public void idleTableMakesItsUsersLeave() {
        sit("alice");
        sit("bob");
        // After 700 seconds with no moves, both player seats are cleared.
        Screens.wait(700);
        assertEquals("", server("tables/table_01/play_01"));
        assertEquals("", server("tables/table_01/play_02"));
    }

    @Test
    public void userSignedInElsewhereIsSignedOut() {
        // The media player is set to throw when used in an invalid state, so if the screen used
        // its released player during sign-out, the test would fail.
        Online_Activity alice = sit("alice");
        // As on a device, a released player throws when it is used again.
        shadowOf(alice.sound_play).setInvalidStateBehavior(ShadowMediaPlayer.InvalidStateBehavior.EMULATE);
        click(login, R.id.button_login); // log out here, then in again as on another device
        // Logging in again as Alice elsewhere signs the first screen out. Her seat is cleared, she
        // gets a message, nobody is signed in, and she is sent to MainActivity. The exit button
        // still finishes the old screen.
        Screens.dialog(login, R.id.button_login, "alice", "secret1");
        assertEquals("", server("tables/table_01/play_01"));
        assertEquals("Your account was signed in elsewhere", toast());
        assertNull(FirebaseAuth.getInstance().getCurrentUser());
        assertEquals(MainActivity.class.getName(),
                shadowOf(alice).getNextStartedActivity().getComponent().getClassName());
        click(alice, R.id.btn_online_exit); // back on the left table
        assertTrue(alice.isFinishing());
    }

    @Test
    public void closedTableScreenStopsFollowingTheTable() {
        Online_Activity alice = sit("alice");
        click(alice, R.id.btn_online_exit);
        // Once destroyed, Alice's screen no longer receives seat changes, so the text for play_01
        // stays empty.
        Screens.close(alice);
        FirebaseDatabase.getInstance().getReference("tables/table_01/play_01").setValue("bob");
        Screens.idle();
        assertEquals("", text(alice, R.id.text_online_play_01));
    }
}
