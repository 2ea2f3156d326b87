/*
 * Plays the two-player offline screen by tapping its grid. Red moves first and the sides
 * alternate. The newest stone is drawn as RED_WIN or BLUE_WIN. Five in a row with at least one
 * open end wins, and when the clock runs out the side that moved last wins. Reset clears the board
 * but keeps the scores. The speaker choice is saved in shared preferences and read by the other
 * screens.
 */
package jalvatec.thientano.hcmc.caro_game;

import static jalvatec.thientano.hcmc.caro_game.Screens.cell;
import static jalvatec.thientano.hcmc.caro_game.Screens.click;
import static jalvatec.thientano.hcmc.caro_game.Screens.open;
import static jalvatec.thientano.hcmc.caro_game.Screens.text;
import static jalvatec.thientano.hcmc.caro_game.Screens.toast;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.Context;
import android.widget.CheckBox;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class OfflineActivityTest {
    private Offline_Activity game;

    @Before
    public void openOffline() {
        game = open(Offline_Activity.class, R.id.btn_playoffline);
    }

    private void tap(int row, int col) {
        Screens.tap(game, R.id.gridview_offline_caropage, row, col);
    }

    @Test
    public void redAndBlueAlternateAndFiveInARowWins() {
        tap(5, 5);
        // Red's first stone shows as RED_WIN and goes back to RED_CARO once Blue has moved.
        assertEquals(Caro.RED_WIN, cell(5, 5));
        tap(6, 5);
        assertEquals(Caro.RED_CARO, cell(5, 5));
        assertEquals(Caro.BLUE_WIN, cell(6, 5));
        tap(6, 5); // occupied: ignored, still Red's turn
        assertEquals(Caro.BLUE_WIN, cell(6, 5));
        // Red plays (5,6) to (5,9). Blue answers far away at (7,16), (7,17) and (7,18), but only
        // while col < 9, so Red's last tap completes (5,5) to (5,9).
        for (int col = 6; col <= 9; col++) {
            tap(5, col);
            if (col < 9) tap(7, col + 10);
        }
        // All five cells of the winning row are marked RED_WIN.
        for (int col = 5; col <= 9; col++) assertEquals(Caro.RED_WIN, cell(5, col));
        assertEquals("Red wins!", toast());
        assertEquals("1", text(game, R.id.text_offline_redscore));
        assertEquals("0", text(game, R.id.text_offline_bluescore));
        // After a win, taps leave the board unchanged and only show the message.
        tap(20, 20);
        assertEquals(Caro.BLANK_CARO, cell(20, 20));
        assertEquals("Game over. Press Reset to play again.", toast());
    }

    @Test
    public void fiveBlockedAtBothEndsDoesNotWin() {
        // Red's moves form (3,4) to (3,8), while Blue's stones at (3,3) and (3,9) close both ends.
        // Blue's other moves are kept far away.
        tap(3, 4); tap(3, 3); // Blue closes the left end
        tap(3, 5); tap(3, 9); // and the right end
        tap(3, 6); tap(20, 20);
        tap(3, 7); tap(21, 21);
        tap(3, 8);
        assertEquals("0", text(game, R.id.text_offline_redscore));
        // Blue can still move, so no win was scored.
        tap(22, 22); // the game goes on
        assertEquals(Caro.BLUE_WIN, cell(22, 22));
    }

    @Test
    public void clockRunningOutGivesTheWinToTheSideThatMovedLast() {
        // With Blue on move and no tap, Red wins when the clock runs out.
        tap(10, 10); // Red moves; Blue is on move and lets the clock run out
        Screens.wait(MainActivity.TIMER + 5);
        assertEquals("1", text(game, R.id.text_offline_redscore));
        assertEquals("Red wins!", toast());
    }

    @Test
    public void resetClearsTheBoardAndKeepsScores() {
        tap(10, 10);
        Screens.wait(MainActivity.TIMER + 5);
        click(game, R.id.btn_offline_reset);
        assertEquals(Caro.BLANK_CARO, cell(10, 10));
        assertEquals("1", text(game, R.id.text_offline_redscore));
        // The turn is not reset, so the first tap after Reset is Blue's.
        tap(10, 10);
        assertEquals(Caro.BLUE_WIN, cell(10, 10)); // play goes on, Blue still on move
    }

    @Test
    public void exitButtonAndBackDialogLeave() {
        game.onBackPressed();
        Dialog dialog = ShadowDialog.getLatestDialog();
        dialog.findViewById(R.id.back_cancel).performClick();
        assertFalse(dialog.isShowing());
        assertFalse(game.isFinishing());
        game.onBackPressed();
        ShadowDialog.getLatestDialog().findViewById(R.id.back_exit).performClick();
        assertTrue(game.isFinishing());

        Offline_Activity other = open(Offline_Activity.class, R.id.btn_playoffline);
        click(other, R.id.btn_offline_exit);
        assertTrue(other.isFinishing());
    }

    @Test
    public void speakerChoiceIsKeptAndDecidesWhetherSoundsPlay() {
        // The speaker is on by default, so the start sound's player exists.
        assertNotNull(game.sound_play); // start sound
        ((CheckBox) game.findViewById(R.id.ch_offline_speaker)).setChecked(false);
        // The choice is stored under the key "speaker" in the "DataLogin" preferences file.
        assertFalse(RuntimeEnvironment.getApplication().getSharedPreferences("DataLogin", Context.MODE_PRIVATE)
                .getBoolean("speaker", true));

        // A newly opened demo screen reads the saved choice. With the speaker off, no sound player
        // is created after a move and a reset.
        Demo_Activity demo = open(Demo_Activity.class, R.id.btn_playdemo);
        assertFalse(((CheckBox) demo.findViewById(R.id.ch_demo_speaker)).isChecked());
        Screens.tap(demo, R.id.gridview_demo_caropage, 10, 10);
        click(demo, R.id.btn_demo_reset);
        assertNull(demo.sound_play);
    }
}
