/*
 * Supplies one image cell per square of the board grid held in arr_caro, read row by row. Position
 * p maps to row p / n and column p % n, where n is the array's first dimension, so the grid must
 * be n by n. getView inflates a cell view once and keeps its ImageView in a Holder tag. Each
 * cell's integer value is passed as the image level, so the drawable can show a different picture
 * for each cell state.
 */
package jalvatec.thientano.hcmc.caro_game;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

public class Adapter_caro extends BaseAdapter{
    public Context mycontext;
    public int mylayout;
    public Integer[][] arr_caro;
    public Adapter_caro(Context mycontext, int mylayout, Integer[][] arr_caro) {
        this.mycontext = mycontext;
        this.mylayout = mylayout;
        this.arr_caro = arr_caro;
    }
    @Override
    public int getCount() {
        // The count is n*n because the grid is taken to be square; a 15-row array gives 225 cells.
        return (arr_caro.length)*(arr_caro.length);
    }

    @Override
    public Object getItem(int position) {
        // Example with n = 15: position 17 maps to row 1, column 2.
        return arr_caro[position / arr_caro.length][position % arr_caro.length];
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        Holder myHolder = new Holder();
        // A recycled view already carries its Holder in its tag, so findViewById runs only when a
        // cell view is first inflated.
        if (convertView == null) {
            LayoutInflater inflater = (LayoutInflater) mycontext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = inflater.inflate(mylayout, null);
            myHolder.img_item = convertView.findViewById(R.id.imageView_item);
            convertView.setTag(myHolder);
        } else {
            myHolder = (Holder) convertView.getTag();
        }

        // Every entry must be non-null, since the Integer is unboxed into an int here.
        int item_caro = arr_caro[position / arr_caro.length][position % arr_caro.length];

        myHolder.img_item.setImageLevel(item_caro);
        myHolder.img_item.setImageResource(R.drawable.caro_item_set);
        return convertView;


    }




    private class Holder {
        ImageView img_item;
    }
}
