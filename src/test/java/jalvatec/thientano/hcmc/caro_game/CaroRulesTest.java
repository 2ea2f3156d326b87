/*
 * Checks the board rules against the shared static board MainActivity.arr_caro_page: the
 * five-in-a-row search, how open a line is rated and the distance between two cells. The board is
 * static, so every test first rebuilds it blank at PAGE_SIZE. Without that, stones from one test
 * would stay on the board for the next.
 */
package jalvatec.thientano.hcmc.caro_game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import org.junit.Before;
import org.junit.Test;

import java.util.ArrayList;

/** The rules that every game screen rests on: Find_win_line and Caro_line. */
public class CaroRulesTest {
    private static final int R = Caro.RED_CARO, B = Caro.BLUE_CARO;

    @Before
    public void blankBoard() {
        MainActivity.arr_caro_page = new Integer[MainActivity.PAGE_SIZE][MainActivity.PAGE_SIZE];
        for (Integer[] row : MainActivity.arr_caro_page) java.util.Arrays.fill(row, Caro.BLANK_CARO);
    }

    /**
     * Writes count stones from (row, col), moving by (dRow, dCol) each time. For example, line(R,
     * 28, 2, -1, 1, 5) fills (28,2), (27,3), (26,4), (25,5) and (24,6). Every one of those cells
     * must be on the board.
     */
    private void line(int stone, int row, int col, int dRow, int dCol, int count) {
        for (int i = 0; i < count; i++) MainActivity.arr_caro_page[row + i * dRow][col + i * dCol] = stone;
    }

    @Test
    public void fiveInEveryDirectionWinsWithTheFiveCells() {
        line(R, 10, 3, 0, 1, 5);
        // The search starts from a middle cell, (10,5), and still returns the whole five in order,
        // from (10,3) at the left end to (10,7).
        ArrayList<Caro> five = MainActivity.Find_win_line(new Caro(10, 5));
        assertEquals(5, five.size());
        assertEquals(new Caro(10, 3), five.get(0));
        assertEquals(new Caro(10, 7), five.get(4));
        line(B, 0, 20, 1, 0, 5);
        assertNotNull(MainActivity.Find_win_line(new Caro(2, 20)));
        line(B, 15, 15, 1, 1, 5);
        assertNotNull(MainActivity.Find_win_line(new Caro(19, 19)));
        // This is the rising diagonal, searched from its middle cell (26,4).
        line(R, 28, 2, -1, 1, 5);
        assertEquals(5, MainActivity.Find_win_line(new Caro(26, 4)).size());
    }

    @Test
    public void fourOrABrokenLineDoesNotWin() {
        line(R, 10, 10, 0, 1, 4);
        assertNull(MainActivity.Find_win_line(new Caro(10, 12)));
        // This leaves a gap at (10,14), so the row holds four stones and then one more, which is
        // not five in a row.
        line(R, 10, 15, 0, 1, 1); // 10,10..13 and 10,15
        assertNull(MainActivity.Find_win_line(new Caro(10, 15)));
    }

    @Test
    public void fiveClosedAtBothEndsDoesNotWinButOneOpenEndDoes() {
        line(R, 5, 5, 0, 1, 5);
        // With Blue at (5,4), only the left end is closed, and the five still wins.
        MainActivity.arr_caro_page[5][4] = B;
        assertNotNull(MainActivity.Find_win_line(new Caro(5, 7)));
        MainActivity.arr_caro_page[5][10] = B;
        assertNull(MainActivity.Find_win_line(new Caro(5, 7)));
        // the board's edge closes an end like a stone of the other side
        line(B, 0, 0, 1, 0, 5);
        MainActivity.arr_caro_page[5][0] = R;
        assertNull(MainActivity.Find_win_line(new Caro(2, 0)));
    }

    @Test
    public void openedLineTellsFullSemiAndClosed() {
        line(R, 8, 8, 1, 1, 3);
        // The stones sit at (8,8), (9,9) and (10,10). For this line, a Blue stone at (7,7) is
        // expected to make it semi-opened and one at (11,11) to make it closed.
        Caro_line caro_line = new Caro_line(new Caro(8, 8), Caro_line.TYPE_3);
        assertEquals(Caro_line.FULL_OPENED, caro_line.Is_opened_line(R));
        MainActivity.arr_caro_page[7][7] = B;
        assertEquals(Caro_line.SEMI_OPENED, caro_line.Is_opened_line(R));
        MainActivity.arr_caro_page[7][7] = Caro.BLANK_CARO;
        MainActivity.arr_caro_page[11][11] = B; // the other side inside the five closes it
        assertEquals(Caro_line.LINE_CLOSED, caro_line.Is_opened_line(R));
        // A line from (30,3) in the TYPE_2 direction is expected to find no Red stone and to rate
        // as closed.
        Caro_line off_board = new Caro_line(new Caro(30, 3), Caro_line.TYPE_2);
        assertNull(off_board.Find_caro_in_line(R));
        assertEquals(Caro_line.LINE_CLOSED, off_board.Is_opened_line(R));
    }

    @Test
    public void distanceCountsStepsAlongALineOnly() {
        // (2,3) to (5,6) is 3 diagonal steps, and (2,3) to (2,7) is 4 steps along the row. (3,5)
        // shares no row, column or diagonal with (2,3), so the result is -1.
        assertEquals(3, new Caro(2, 3).Distance(new Caro(5, 6)));
        assertEquals(4, new Caro(2, 3).Distance(new Caro(2, 7)));
        assertEquals(-1, new Caro(2, 3).Distance(new Caro(3, 5)));
    }
}
