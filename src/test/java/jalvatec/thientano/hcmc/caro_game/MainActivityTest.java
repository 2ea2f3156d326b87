/*
 * Checks the start screen: its three play buttons and the screens they open, the banner that
 * slides on tap, the background that changes on a timer, and how the exit button and the back key
 * send the app home. Each test builds its own MainActivity through a kept ActivityController, so
 * the last test can take it through pause, stop and destroy.
 */
package jalvatec.thientano.hcmc.caro_game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Matrix;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.Transformation;
import android.widget.Button;

import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    private ActivityController<MainActivity> controller;
    private MainActivity main;

    @Before
    public void start() {
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        main = controller.get();
    }

    private int background() {
        // Returns the resource id that the screen's background drawable was made from, as recorded
        // by Robolectric's shadow.
        return shadowOf(main.findViewById(R.id.screenmain).getBackground()).getCreatedFromResId();
    }

    @Test
    public void startShowsButtonsBannerAndRotatingBackground() {
        assertEquals("Play online", ((Button) main.findViewById(R.id.btn_playonline)).getText().toString());
        assertEquals("Play offline", ((Button) main.findViewById(R.id.btn_playoffline)).getText().toString());
        assertEquals("Play demo", ((Button) main.findViewById(R.id.btn_playdemo)).getText().toString());
        assertEquals(View.VISIBLE, main.findViewById(R.id.imageView_bano).getVisibility());
        List<String> names = Arrays.asList(main.getResources().getStringArray(R.array.string_arr_name));
        // The background must be one of the drawables named in string_arr_name.
        assertTrue(names.contains(main.getResources().getResourceEntryName(background())));
        int index = MainActivity.screen_index;
        // The test expects exactly one change in 15 seconds. screen_index runs from 1 to the list
        // size and wraps: with 5 backgrounds, index 3 becomes 4 and index 5 becomes 1. screen_id
        // must then match the drawable shown.
        Screens.wait(15);
        assertEquals(index % MainActivity.arr_screen_id.size() + 1, MainActivity.screen_index);
        assertEquals(MainActivity.screen_id, background());
        assertTrue(names.contains(main.getResources().getResourceEntryName(background())));
    }

    @Test
    public void playButtonsOpenTheirScreens() {
        int[] buttons = {R.id.btn_playoffline, R.id.btn_playdemo, R.id.btn_playonline};
        Class<?>[] screens = {Offline_Activity.class, Demo_Activity.class, Login_Activity.class};
        for (int i = 0; i < buttons.length; i++) {
            main.findViewById(buttons[i]).performClick();
            // getNextStartedActivity removes the intent it returns, so each pass of the loop sees
            // only the screen its own button started.
            assertEquals(screens[i].getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        }
    }

    /** Where the banner ends up when its running animation is over: 0 in place, -width slid off. */
    private float bannerEnd() {
        Animation animation = main.findViewById(R.id.imageView_bano).getAnimation();
        // Giving the view a width of 100 makes a width-relative slide come out in pixels. The
        // animation is then run from time 0 to its duration, and its end translation along x is
        // read.
        animation.initialize(100, 10, 100, 10);
        Transformation end = new Transformation();
        animation.setStartTime(0);
        animation.getTransformation(animation.getDuration(), end);
        float[] values = new float[9];
        end.getMatrix().getValues(values);
        // Fill-after keeps the banner at that end position once the animation is over.
        assertTrue(animation.getFillAfter());
        return values[Matrix.MTRANS_X];
    }

    @Test
    public void bannerTapSlidesItOffAndTheNextBackOn() {
        main.findViewById(R.id.imageView_bano).performClick();
        // The first tap slides the banner one full width to the left, and the second brings it
        // back to 0.
        assertEquals(-100f, bannerEnd(), 0.01);
        main.findViewById(R.id.imageView_bano).performClick();
        assertEquals(0f, bannerEnd(), 0.01);
    }

    private void assertSentHome(Activity activity) {
        Intent latest = shadowOf(activity).getNextStartedActivity();
        // Going home means an ACTION_MAIN intent in CATEGORY_HOME, with the screen finishing.
        assertEquals(Intent.ACTION_MAIN, latest.getAction());
        assertTrue(latest.hasCategory(Intent.CATEGORY_HOME));
        assertTrue(activity.isFinishing());
    }

    @Test
    public void exitControlAndBackKeySendTheAppHome() {
        main.findViewById(R.id.btn_exit).performClick();
        assertSentHome(main);
        // A second activity is needed because the first one is already finishing.
        MainActivity again = Robolectric.setupActivity(MainActivity.class);
        again.onBackPressed();
        assertSentHome(again);
    }

    @Test
    public void closedScreenStopsChangingTheBackground() {
        main.onBackPressed();
        // After destroy, 15 seconds pass without screen_index changing.
        controller.pause().stop().destroy();
        int index = MainActivity.screen_index;
        Screens.wait(15);
        assertEquals(index, MainActivity.screen_index);
    }
}
