package jalvatec.thientano.hcmc.caro_game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.widget.Button;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    @Test
    public void startShowsButtons() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        Button online = activity.findViewById(R.id.btn_playonline);
        assertEquals("Play online", online.getText().toString());
        assertNotNull(activity.findViewById(R.id.screenmain).getBackground());
    }
}
