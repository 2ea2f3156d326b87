/*
 * Feeds a list of chat strings to a list view, one row per string, by inflating the given row
 * layout and putting the string into its text_msg view. Rows are reused through a Holder kept in
 * the view's tag, so the text view is looked up only once for each inflated row.
 */
package jalvatec.thientano.hcmc.caro_game;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.ArrayList;

public class Adapter_msg extends BaseAdapter {
    Context mycontext;
    int mylayout;
    ArrayList<String> list;

    public Adapter_msg(Context mycontext, int mylayout, ArrayList<String> list) {
        this.mycontext = mycontext;
        this.mylayout = mylayout;
        this.list = list;
    }

    @Override
    public int getCount() {
        // The count follows the list as it is at the moment the view asks, so after the list
        // changes the view has to be told through notifyDataSetChanged before it shows the change.
        return list.size();
    }

    @Override
    public Object getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Every row reports id 0, so ids cannot tell rows apart.
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A fresh Holder is made on every call, but it is dropped when a recycled view is passed
        // in, because the holder from that view's tag replaces it.
        Holder myHolder = new Holder();
        if (convertView == null) {
            LayoutInflater inflater = (LayoutInflater) mycontext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            // Inflating with a null parent means the layout params of the row's root view are not
            // resolved against the list.
            convertView = inflater.inflate(mylayout, null);
            myHolder.txt_msg = convertView.findViewById(R.id.text_msg);
            convertView.setTag(myHolder);
        } else {
            myHolder = (Holder) convertView.getTag();
        }
        myHolder.txt_msg.setText(list.get(position));
        return convertView;
    }

    private class Holder {
        TextView txt_msg;
    }
}
