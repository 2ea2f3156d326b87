/*
 * Covers the online entry screen against a fresh Firebase instance in every test: registering,
 * logging in and out, finding a friend's table, the table list, and whether the list stops
 * following the tables after the screen closes. One login dialog serves several jobs, chosen by
 * the button that opens it and by whether the password is left empty. Accounts are kept at
 * accounts/<uid>, and seats at tables/<table>/<seat>.
 */
package jalvatec.thientano.hcmc.caro_game;

import static jalvatec.thientano.hcmc.caro_game.Screens.click;
import static jalvatec.thientano.hcmc.caro_game.Screens.open;
import static jalvatec.thientano.hcmc.caro_game.Screens.text;
import static jalvatec.thientano.hcmc.caro_game.Screens.toast;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.database.FirebaseDatabase;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class LoginActivityTest {
    private Login_Activity login;

    @Before
    public void openLogin() {
        // Drops the cached database and sign-in singletons, so no account or signed-in user
        // carries over from an earlier test.
        Screens.newServer();
        login = open(Login_Activity.class, R.id.btn_playonline);
    }

    @Test
    public void registerStoresTheAccountAndShowsTheTables() {
        assertEquals(View.INVISIBLE, login.findViewById(R.id.listview_table).getVisibility());
        // An empty name is refused, a 5-character password is too short, and 6 characters are
        // accepted.
        Screens.dialog(login, R.id.button_register, "", "secret1");
        assertEquals("Name or password is not valid", toast());
        Screens.dialog(login, R.id.button_register, "alice", "abcde");
        assertEquals("The password needs at least 6 characters", toast());
        Screens.dialog(login, R.id.button_register, "alice", "secret1");
        assertEquals("alice is online", text(login, R.id.text_message));
        assertEquals(View.VISIBLE, login.findViewById(R.id.listview_table).getVisibility());
        // The table list shows four tables once a user is online.
        assertEquals(4, ((ListView) login.findViewById(R.id.listview_table)).getAdapter().getCount());
        String uid = FirebaseAuth.getInstance().getCurrentUser().getUid();
        assertEquals("alice", Screens.read("accounts/" + uid + "/name"));
        // A new account starts with a score of 50, read back from the database as a Long.
        assertEquals(50L, Screens.read("accounts/" + uid + "/score"));
    }

    @Test
    public void takenNameWrongPasswordAndLogInAgain() {
        Screens.dialog(login, R.id.button_register, "alice", "secret1");
        // While a user is signed in, button_login signs them out instead of opening the dialog.
        click(login, R.id.button_login); // log out
        assertEquals("alice has logged out", text(login, R.id.text_message));
        assertEquals(View.INVISIBLE, login.findViewById(R.id.listview_table).getVisibility());
        // Registering again with a name already in use is refused. A login with the wrong password
        // fails, and the first password logs in.
        Screens.dialog(login, R.id.button_register, "alice", "secret2");
        assertEquals("This name is already taken", toast());
        Screens.dialog(login, R.id.button_login, "alice", "secret2");
        assertEquals("Name or password is not valid", toast());
        Screens.dialog(login, R.id.button_login, "alice", "secret1");
        assertEquals("Logged in", toast());
        assertEquals("alice is online", text(login, R.id.text_message));
    }

    @Test
    public void findFriendThenJoinOpensTheFriendsTable() {
        Screens.dialog(login, R.id.button_register, "alice", "secret1");
        FirebaseDatabase.getInstance().getReference("tables/table_03/guest_02").setValue("bob");
        // With an empty password, the register dialog searches for a user by name. It reports the
        // result in its password field: the user's own name gives "This is you", an unknown name
        // gives "Not found", and a seated user gives their table. The enter button then reads
        // Join.
        Dialog find = Screens.dialog(login, R.id.button_register, "alice", "");
        assertEquals("This is you", text(find, R.id.login_pass));
        find = Screens.dialog(login, R.id.button_register, "zed", "");
        assertEquals("Not found", text(find, R.id.login_pass));
        find = Screens.dialog(login, R.id.button_register, "bob", "");
        assertEquals("table_03", text(find, R.id.login_pass));
        assertEquals("Join", ((Button) find.findViewById(R.id.login_enter)).getText().toString());
        find.findViewById(R.id.login_enter).performClick();
        // Join starts the table screen with the friend's table name passed in the "table" extra.
        assertEquals("table_03", shadowOf(login).getNextStartedActivity().getStringExtra("table"));
    }

    @Test
    public void tableListFollowsTheSeatsAndAFullTableCantBeJoined() {
        Screens.dialog(login, R.id.button_register, "alice", "secret1");
        ListView tables = login.findViewById(R.id.listview_table);
        // Filling all five seats of table_04 makes that table full.
        for (String seat : new String[] {"play_01", "play_02", "guest_01", "guest_02", "guest_03"}) {
            FirebaseDatabase.getInstance().getReference("tables/table_04/" + seat).setValue("u_" + seat);
        }
        Screens.idle();
        // Row 3 is table_04. Its two player seats are shown one per line, and the guest seats are
        // not shown.
        View row = tables.getAdapter().getView(3, null, tables);
        assertEquals("u_play_01\nu_play_02", ((TextView) row.findViewById(R.id.text_players)).getText().toString());
        tables.performItemClick(null, 3, 0);
        assertEquals("This table is full", toast());
        // Row 1 opens table_02 in Online_Activity.
        tables.performItemClick(null, 1, 0);
        Intent table = shadowOf(login).getNextStartedActivity();
        assertEquals(Online_Activity.class.getName(), table.getComponent().getClassName());
        assertEquals("table_02", table.getStringExtra("table"));
    }

    @Test
    public void closedScreenStopsFollowingTheTables() {
        // Once the screen is destroyed, a seat change on table_01 no longer reaches Table_list, so
        // play_01 stays empty.
        login.onBackPressed();
        Screens.close(login);
        FirebaseDatabase.getInstance().getReference("tables/table_01/play_01").setValue("bob");
        Screens.idle();
        assertEquals("", login.Table_list.get(0).play_01);
    }
}
