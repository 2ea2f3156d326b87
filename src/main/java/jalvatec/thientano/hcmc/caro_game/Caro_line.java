/*
 * Models a five-cell line on the board that starts at begin and runs in one of four directions,
 * and tests it for five in a row against the shared MainActivity.arr_caro_page. Get_caro_point
 * expands begin into the five coordinates. Find_caro_in_line and Is_opened_line read the board
 * values at those coordinates, and Is_the_win_line combines their results. Get_End computes the
 * fifth cell and the cells just beyond each end, which are used for the bounds and open-end
 * checks.
 */
package jalvatec.thientano.hcmc.caro_game;

import java.util.ArrayList;

public class Caro_line {
    /**
     * Selectors for Get_End: the fifth cell, the cell after it, or the cell before begin.
     */
    static final int GET_END = 1;
    static final int GET_NEXT_END = 2;
    static final int GET_NEXT_START = 3;

    /**
     * Direction codes: TYPE_1 steps col+1, TYPE_2 row+1, TYPE_3 row+1 and col+1, TYPE_4 row-1 and
     * col+1.
     */
    static final int TYPE_1 = 1;
    static final int TYPE_2 = 2;
    static final int TYPE_3 = 3;
    static final int TYPE_4 = 4;
    /**
     * Possible results of Is_opened_line.
     */
    static final int LINE_CLOSED = 0;
    static final int SEMI_OPENED = 1;
    static final int FULL_OPENED = 2;
    public Caro_line() {
    }
    public Caro_line(Caro begin, int type){
        this.begin = begin;
        this.type = type;
    }
    /**
     * begin must be set before any method runs, since every method reads its row and col.
     */
    Caro begin;
    int type;
    // tra ve ds cac Caro trong line co gia tri caro_active (null neu line ra ngoai trang)
    public ArrayList<Caro> Find_caro_in_line(int caro_active){
        ArrayList<Caro> result = new ArrayList<Caro>();
        ArrayList<Caro> thisline = Get_caro_point();
        if(thisline == null){
            result = null;
        } else {
            // A fixed range of 0..4 works because a non-null line always has exactly five cells.
            for (int i = 0; i <=4; i++) {
                int row = thisline.get(i).row;
                int col = thisline.get(i).col;
                if(MainActivity.arr_caro_page[row][col] == caro_active ){
                    result.add(new Caro(row,col));
                }
            }

        }
        return result;
    }
    // xac dinh line dang mo 2 dau(2), bi dong 1 dau(1), hay bi dong het(0)
    public int Is_opened_line(int caro_active){
        int caro_inactive;
        int result =LINE_CLOSED;
        boolean inactive_in_line = false;
        // If caro_active is neither BLUE_CARO nor RED_CARO, the opposing value stays BLANK_CARO,
        // so blank cells count as blocking.
        caro_inactive = Caro.BLANK_CARO;
        if(caro_active == Caro.BLUE_CARO) caro_inactive = Caro.RED_CARO;
        if(caro_active == Caro.RED_CARO) caro_inactive = Caro.BLUE_CARO;
        boolean start_opened,end_opened;
        // Both neighbours may lie off the page; the Is_in_page tests below leave such an end
        // closed.
        Caro Next_start = Get_End(GET_NEXT_START);
        Caro Next_end = Get_End(GET_NEXT_END);
        ArrayList<Caro> thisline = Get_caro_point();
        if(thisline == null){
            result = LINE_CLOSED;
         } else {

            for (int i = 0; i <=4; i++) {
                int row = thisline.get(i).row;
                int col = thisline.get(i).col;
                if(MainActivity.arr_caro_page[row][col] == caro_inactive ) inactive_in_line = true;
            }

            start_opened = false;
            end_opened = false;

            if(Next_start.Is_in_page()){
               // An end is open when its neighbour is on the page and does not hold the opponent's
               // value, so a blank or an own stone both count as open.
               if(MainActivity.arr_caro_page[Next_start.row][Next_start.col] != caro_inactive) start_opened = true;
            }
            if(Next_end.Is_in_page()){
                if(MainActivity.arr_caro_page[Next_end.row][Next_end.col] != caro_inactive) end_opened = true;
            }
            // These checks run in order and the last match wins, so an opposing stone inside the
            // five cells overrides any open end.
            if(start_opened && end_opened) result = FULL_OPENED;
            if(!start_opened && !end_opened) result = LINE_CLOSED;
            // == binds tighter than ^, so this reads start_opened ^ (end_opened == true), which is
            // true when exactly one end is open. Example: begin (0,0) with TYPE_1 has its start
            // neighbour at (0,-1), which is off the page; if (0,5) is blank, the result is
            // SEMI_OPENED.
            if(start_opened ^ end_opened == true) result = SEMI_OPENED;
             if(inactive_in_line) result = LINE_CLOSED;
        }

        return result;
    }
    // Xac dinh Caro line co phai la Winner line khong (phai gom 5 Caro cung loai va line khong bi dong het)
    public boolean Is_the_win_line(int caro_active){
        boolean result=false;
        ArrayList<Caro> win_line = Find_caro_in_line(caro_active);
        // This early return also covers a line off the page, where win_line is null, before size()
        // is reached.
        if(Is_opened_line(caro_active)==LINE_CLOSED) return result;
        // Five matches means every cell holds caro_active, and a semi-opened line still counts as
        // a win.
        if(win_line.size() == 5){
            result = true;
         }
        return result;
    }
    // Get_caro point tra ve 1 ds gom 5 Caro bat dau tu cho begin va theo huong type (null neu line ra ngoai trang)
    public ArrayList<Caro> Get_caro_point(){
        ArrayList<Caro> result = new ArrayList<Caro>();

        int row =begin.row;
        int col = begin.col;
        // Checking begin and the fifth cell is enough: each coordinate changes in one direction
        // only, so the cells between them are also on the page.
        if(Is_in_page()){
            for (int i = 0;i<=4;i++)
            {
                result.add(new Caro(row,col));
                // An unknown type leaves row and col unchanged, which repeats begin five times.
                switch (type){
                    case TYPE_1:
                        col++;
                        break;
                    case TYPE_2:
                        row++;
                        break;
                    case TYPE_3:
                        row++;
                        col++;
                        break;
                    case TYPE_4:
                        row--;
                        col++;
                }
            }
        } else {
            result = null;
        }
        return result;
    }

    /**
     * Each selector is an offset from begin along type: GET_END is 4 steps, GET_NEXT_END is 5, and
     * GET_NEXT_START is -1. For example, begin (5,2) with TYPE_4 gives (1,6), (0,7) and (6,1).
     */
    private Caro Get_End(int find_point){
        // An unknown selector or type returns this default Caro, whose row and col are 0.
        Caro result =new Caro();
        switch (find_point){
            case GET_END:
                switch (type) {
                    case TYPE_1:
                        result.row = begin.row;
                        result.col = begin.col + 4;
                        break;
                    case TYPE_2:
                        result.row = begin.row+4;
                        result.col = begin.col;
                        break;
                    case TYPE_3:
                        result.row = begin.row + 4;
                        result.col = begin.col + 4;
                        break;
                    case TYPE_4:
                        result.row = begin.row - 4;
                        result.col = begin.col + 4;
                }
                break;
            case GET_NEXT_END:
             switch (type)
             {
                 case TYPE_1:
                     result.row = begin.row;
                     result.col = begin.col + 5;
                     break;
                 case TYPE_2:
                     result.row = begin.row + 5;
                     result.col = begin.col;
                     break;
                 case TYPE_3:
                     result.row = begin.row + 5;
                     result.col = begin.col + 5;
                     break;
                 case TYPE_4:
                     result.row = begin.row - 5;
                     result.col = begin.col + 5;
             }
                 break;
            case GET_NEXT_START:
                switch (type){
                    case TYPE_1:
                        result.row = begin.row;
                        result.col = begin.col - 1;
                        break;
                    case TYPE_2:
                        result.row = begin.row - 1;
                        result.col = begin.col;
                        break;
                    case TYPE_3:
                        result.row = begin.row - 1 ;
                        result.col = begin.col - 1;
                        break;
                    case TYPE_4:
                        result.row = begin.row + 1;
                        result.col = begin.col - 1;
                 }
                break;
            default:
                break;
        }
        return result;
    }
    private boolean Is_in_page(){
        Caro End = Get_End(GET_END);
        return (begin.Is_in_page()&& End.Is_in_page());
    }

}
