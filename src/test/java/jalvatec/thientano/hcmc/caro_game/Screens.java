/*
 * Helpers shared by the screen tests. They open each screen the way a user reaches it from
 * MainActivity and keep its ActivityController so it can be destroyed later. They also tap grid
 * cells, fill in the login dialog, and read texts, toasts and database paths. Time is driven by
 * the main looper, and each action ends with idle(), so posted work and database callbacks have
 * run before a test checks anything.
 */
package jalvatec.thientano.hcmc.caro_game;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.TextView;

import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.HashMap;
import java.util.Map;

/** Opens the app's screens the way a user reaches them, and taps and reads them. */
final class Screens {
    /**
     * Maps each screen opened through start to its controller. close removes the entry, and
     * entries for screens that are never closed stay in this static map.
     */
    private static final Map<Activity, ActivityController<?>> screens = new HashMap<>();

    private Screens() {
    }

    /** MainActivity, then the play button: Robolectric's MediaPlayer gets media for the raw sounds. */
    static <T extends Activity> T open(Class<T> screen, int playButton) {
        // Every media source gets media info with a duration of 200 ms and no preparation delay,
        // so the screens' sound players can be prepared.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(200, 0));
        MainActivity main = Robolectric.setupActivity(MainActivity.class);
        // Clicking the play button on a real MainActivity records the intent it starts, which is
        // then used to launch the target screen.
        main.findViewById(playButton).performClick();
        return start(screen, shadowOf(main).getNextStartedActivity());
    }

    static <T extends Activity> T start(Class<T> screen, Intent intent) {
        // setup() takes the activity through create, start and resume, and makes it visible.
        ActivityController<T> controller = Robolectric.buildActivity(screen, intent).setup();
        screens.put(controller.get(), controller);
        idle();
        return controller.get();
    }

    /** Destroys a finished screen, as the system does once it has left. */
    static void close(Activity activity) {
        // The activity must have been opened through start or open. Otherwise remove finds no
        // controller to destroy.
        screens.remove(activity).pause().stop().destroy();
        idle();
    }

    static void idle() {
        // Runs every task on the main looper that is due now, without moving the clock forward.
        shadowOf(Looper.getMainLooper()).idle();
    }

    static void wait(int seconds) {
        // Moves the main looper's clock forward by the given seconds and runs delayed tasks as
        // they fall due. This is how the game clocks are made to expire.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
    }

    /**
     * The grid is one row-major list, so cell (row, col) is item row * PAGE_SIZE + col. With a
     * PAGE_SIZE of N, cell (1,2) is item N + 2. A null view is passed, so the click listener must
     * not depend on it.
     */
    static void tap(Activity activity, int board, int row, int col) {
        ((GridView) activity.findViewById(board)).performItemClick(null, row * MainActivity.PAGE_SIZE + col, 0);
        idle();
    }

    static void click(Activity activity, int id) {
        activity.findViewById(id).performClick();
        idle();
    }

    static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    static String text(Dialog dialog, int id) {
        return ((TextView) dialog.findViewById(id)).getText().toString();
    }

    /** A fresh server and sign-in service, as a new install sees them. */
    static void newServer() {
        try {
            // Sets the static instance field of each class to null, which makes the next
            // getInstance call build a new instance. Any reflection failure becomes a test
            // failure.
            for (Class<?> service : new Class<?>[] {FirebaseDatabase.class, FirebaseAuth.class}) {
                Field instance = service.getDeclaredField("instance");
                instance.setAccessible(true);
                instance.set(null, null);
            }
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    /** What the server holds at path. */
    static Object read(String path) {
        // A one-element array, because the anonymous listener can only capture effectively final
        // locals.
        final Object[] value = new Object[1];
        // The value comes from the first callback, which runs during idle(). If no callback has
        // arrived, or nothing is stored at the path, the result is null. The listener is not
        // removed afterwards.
        FirebaseDatabase.getInstance().getReference(path).addValueEventListener(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                value[0] = dataSnapshot.getValue();
            }

            @Override
            public void onCancelled(DatabaseError databaseError) {
            }
        });
        idle();
        return value[0];
    }

    /** Fills the login dialog that the button opens and presses its enter button. */
    static Dialog dialog(Activity activity, int button, String name, String pass) {
        // The button opens the dialog, which becomes the latest dialog. Its name and password
        // fields are filled in before enter is pressed.
        click(activity, button);
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.login_name)).setText(name);
        ((EditText) dialog.findViewById(R.id.login_pass)).setText(pass);
        dialog.findViewById(R.id.login_enter).performClick();
        idle();
        return dialog;
    }

    static String toast() {
        return ShadowToast.getTextOfLatestToast();
    }

    static int cell(int row, int col) {
        // Reads the shared static board and unboxes the Integer to an int.
        return MainActivity.arr_caro_page[row][col];
    }
}
