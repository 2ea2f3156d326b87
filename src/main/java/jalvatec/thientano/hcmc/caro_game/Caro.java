/*
 * Represents a board coordinate (row, col) and holds the integer codes for cell states that the
 * board arrays store. Is_in_page checks a coordinate against MainActivity.PAGE_SIZE, and Distance
 * counts the steps between two points on a shared row, column or diagonal.
 */
package jalvatec.thientano.hcmc.caro_game;

public class Caro {
    public static int NULL_CARO=0;
    public static int BLANK_CARO=1;
    public static int BLUE_CARO=2;
    public static int RED_CARO=3;
    public static int BLUE_WIN=4;
    public static int RED_WIN=5;
    public int row,col;

    public Caro() {
    }
    public Caro(int row,int col){
        this.row = row;this.col = col;
    }
    public Caro(Caro caro){
        this.row = caro.row;this.col = caro.col;
    }
    public boolean Is_in_page(){
       boolean result = false;
        if(row>=0 && row<MainActivity.PAGE_SIZE && col>=0 && col<MainActivity.PAGE_SIZE){
            result = true;
        }
        return result;
    }
    /**
     * Returns -1 unless the points share a column, row or diagonal. Later checks override earlier
     * ones. For example, (2,3) to (5,6) gives 3, (2,3) to (4,7) gives -1, and a point to itself
     * gives 0.
     */
    public int Distance(Caro point){
        int distance = -1;
        if(this.col ==point.col) distance = abs(this.row,point.row);
        if(this.row == point.row) distance = abs(this.col,point.col);
        if(abs(this.col,point.col) == abs(this.row,point.row)) distance = abs(this.col,point.col);
        return distance;
    }
    private int abs(int a,int b){
        int abs_result;
        if(a-b>=0){
            abs_result = a-b;
        } else{
            abs_result = b-a;
        }
        return abs_result;
    }

    /**
     * A constant hash stays consistent with equals, which compares only row and col.
     */
    @Override
    public int hashCode() {
        return 1;
    }

    @Override
    public boolean equals(Object obj) {
        return (obj instanceof Caro) && (((Caro) obj).row == row) &&(((Caro) obj).col == col);
    }
}
