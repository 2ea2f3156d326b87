/*
 * Binds a list of Login_Activity.Table_info entries to rows that show a table's name, timer,
 * players and guests. getView inflates a row once, keeps its four TextViews in a Holder stored as
 * the view's tag, and reuses them when a row is recycled. All four texts are rewritten on every
 * call, so a recycled row never keeps a previous table's data. Up to two player names and three
 * guest names are shown, one per line, and empty leading names are skipped.
 */
package jalvatec.thientano.hcmc.caro_game;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.ArrayList;

public class Adapter_table extends BaseAdapter {
    Context mycontext;
    int mylayout;
    ArrayList<Login_Activity.Table_info> list;


    public Adapter_table(Context mycontext, int mylayout, ArrayList<Login_Activity.Table_info> list) {
        this.mycontext = mycontext;
        this.mylayout = mylayout;
        this.list = list;
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public Object getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        Holder myHolder = new Holder();
        if (convertView == null) {
            LayoutInflater inflater = (LayoutInflater) mycontext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = inflater.inflate(mylayout, null);
            myHolder.txt_table_name = convertView.findViewById(R.id.text_table_name);
            myHolder.txt_players = convertView.findViewById(R.id.text_players);
            myHolder.txt_guests = convertView.findViewById(R.id.text_guests);
            myHolder.txt_table_timer = convertView.findViewById(R.id.text_table_timer);
            convertView.setTag(myHolder);
        } else {
            myHolder = (Holder) convertView.getTag();
        }
        // The name and timer are both shown with a leading space.
        Login_Activity.Table_info table_info = list.get(position);
        myHolder.txt_table_name.setText(" " + table_info.name);
        myHolder.txt_table_timer.setText(" " + table_info.timer);
        // Clearing first is needed because the appends below would otherwise add to the text left
        // in a recycled row.
        myHolder.txt_players.setText("");
        // Each name field must be non-null because length() is called on it. Only play_01 is
        // tested: play_02 is always appended last with no trailing newline, so "" and "B" give
        // "B", while "A" and "B" give "A\nB".
        if(table_info.play_01.length()>0){
            myHolder.txt_players.append(table_info.play_01 + "\n");
        }
        myHolder.txt_players.append(table_info.play_02);

        // Guests follow the same pattern as players: names "A", "" and "C" give "A\nC".
        myHolder.txt_guests.setText("");
        if(table_info.guest_01.length()>0){
            myHolder.txt_guests.append(table_info.guest_01 + "\n");
        }
        if(table_info.guest_02.length()>0){
            myHolder.txt_guests.append(table_info.guest_02 + "\n" );
        }
        myHolder.txt_guests.append(table_info.guest_03 );




        return convertView;
    }

    private class Holder {
        TextView txt_table_name;
        TextView txt_players;
        TextView txt_guests;
        TextView txt_table_timer;
    }
}
