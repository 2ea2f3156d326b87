/*
 * Drives the demo screen, where the player places Blue and the device answers with Red, under
 * Robolectric. Taps go through the grid. The device's choices are checked by calling the private
 * methods Analyse_caro_point and Demo_nextstep through reflection on the same activity. Stones can
 * be written straight into the shared board, and stones() rates each one after placing it, so the
 * device's evaluation sees the position as if the move had been played.
 */
package jalvatec.thientano.hcmc.caro_game;

import static jalvatec.thientano.hcmc.caro_game.Screens.cell;
import static jalvatec.thientano.hcmc.caro_game.Screens.click;
import static jalvatec.thientano.hcmc.caro_game.Screens.open;
import static jalvatec.thientano.hcmc.caro_game.Screens.text;
import static jalvatec.thientano.hcmc.caro_game.Screens.toast;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Method;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class DemoActivityTest {
    private Demo_Activity demo;

    @Before
    public void openDemo() {
        demo = open(Demo_Activity.class, R.id.btn_playdemo);
    }

    private void tap(int row, int col) {
        Screens.tap(demo, R.id.gridview_demo_caropage, row, col);
    }

    /**
     * getDeclaredMethod finds only methods declared on Demo_Activity itself, private ones
     * included, and setAccessible lets invoke reach them. An exception thrown inside comes back
     * wrapped in InvocationTargetException.
     */
    private Object call(String method, Caro point) throws Exception {
        Method rule = Demo_Activity.class.getDeclaredMethod(method, Caro.class);
        rule.setAccessible(true);
        return rule.invoke(demo, point);
    }

    /** Stones of one side placed in a row from (row, col), each rated as the game rates a move. */
    private void stones(int stone, int row, int col, int count) throws Exception {
        // Each stone goes on the board before it is rated, so the rating sees it. For example,
        // stones(BLUE, 20, 10, 3) fills (20,10), (20,11) and (20,12).
        for (int i = 0; i < count; i++) {
            MainActivity.arr_caro_page[row][col + i] = stone;
            call("Analyse_caro_point", new Caro(row, col + i));
        }
    }

    private void assertOneOf(Object move, Caro... cells) {
        // The failure message shows the chosen move and the allowed cells. The check depends on
        // Caro.equals.
        assertTrue(move + " in " + Arrays.toString(cells), Arrays.asList(cells).contains(move));
    }

    @Test
    public void deviceAnswersAtOnceAndWinsWhenThePlayerLetsTheClockRunOut() {
        tap(10, 10);
        assertEquals(Caro.BLUE_CARO, cell(10, 10));
        // The newest stone is drawn as RED_WIN, so exactly one such cell in the 5×5 square around
        // the tap shows that the device answered at once and close by.
        int answers = 0;
        for (int row = 8; row <= 12; row++)
            for (int col = 8; col <= 12; col++)
                if (cell(row, col) == Caro.RED_WIN) answers++;
        assertEquals(1, answers);
        // The main looper runs TIMER + 5 seconds with no player move.
        Screens.wait(MainActivity.TIMER + 5);
        assertEquals("Demo wins!", toast());
        assertEquals("1", text(demo, R.id.text_demo_redscore));
    }

    @Test
    public void deviceTakesItsFourThenBlocksFourThenBlocksThree() throws Exception {
        stones(Caro.BLUE_CARO, 20, 10, 3);
        stones(Caro.RED_CARO, 5, 10, 3);
        Caro far = new Caro(0, 0);
        // Blue has three at (20,10..12) and Red three at (5,10..12). The device is expected to
        // answer in row 20, blocking the player's three before building its own.
        assertEquals(20, ((Caro) call("Demo_nextstep", far)).row); // the player's open three first
        stones(Caro.BLUE_CARO, 20, 13, 1);
        // Blue now has four at (20,10..13), so the only blocking cells are the two ends, (20,9)
        // and (20,14).
        assertOneOf(call("Demo_nextstep", far), new Caro(20, 9), new Caro(20, 14));
        stones(Caro.RED_CARO, 5, 13, 1);
        // Both sides have four. The device is expected to complete its own five at (5,9) or (5,14)
        // rather than block.
        assertOneOf(call("Demo_nextstep", far), new Caro(5, 9), new Caro(5, 14));
    }

    @Test
    public void eitherSideCanWin() throws Exception {
        // Red has four at (5,10..13). The player's far-off tap at (30,30) lets the device complete
        // five.
        stones(Caro.RED_CARO, 5, 10, 4);
        tap(30, 30);
        assertEquals("The device wins!", toast());
        assertEquals("1", text(demo, R.id.text_demo_redscore));
        tap(20, 20);
        assertEquals("Game over. Press Reset to play again.", toast());

        // Reset clears the board but keeps the scores. Blue's four at (15,10..13) is written
        // without rating, and the tap at (15,14) makes five.
        click(demo, R.id.btn_demo_reset);
        assertEquals(Caro.BLANK_CARO, cell(5, 10));
        for (int col = 10; col < 14; col++) MainActivity.arr_caro_page[15][col] = Caro.BLUE_CARO;
        tap(15, 14);
        assertEquals("You win!", toast());
        assertEquals("1", text(demo, R.id.text_demo_bluescore));
    }

    @Test
    public void exitButtonAndBackDialogLeave() {
        // Back opens a dialog. Cancel keeps the screen open, while exit, or the exit button on a
        // newly opened screen, finishes it.
        demo.onBackPressed();
        ShadowDialog.getLatestDialog().findViewById(R.id.back_cancel).performClick();
        assertEquals(false, demo.isFinishing());
        demo.onBackPressed();
        ShadowDialog.getLatestDialog().findViewById(R.id.back_exit).performClick();
        assertTrue(demo.isFinishing());
        Demo_Activity other = open(Demo_Activity.class, R.id.btn_playdemo);
        click(other, R.id.btn_demo_exit);
        assertTrue(other.isFinishing());
    }
}
