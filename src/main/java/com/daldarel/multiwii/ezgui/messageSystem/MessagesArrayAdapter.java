/*
 * Turns a list of OneMessage into ListView rows. Each row shows the title, a shortened HTML
 * preview, the date and time, and a colour bar for the level. The adapter keeps the list it was
 * given rather than copying it, so rows follow that list's current contents.
 */
package com.daldarel.multiwii.ezgui.messageSystem;

import android.content.Context;
import android.graphics.Color;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.daldarel.multiwii.R;

import java.text.DateFormat;
import java.util.List;

public class MessagesArrayAdapter extends BaseAdapter {

    private final Context context;
    List<OneMessage> list;
    private LayoutInflater inflater = null;

    public MessagesArrayAdapter(Context context, List<OneMessage> list) {
        this.context = context;
        this.list=list;
        inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    public static class ViewHolder {
        public TextView title,text,time;
        public ImageView image;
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
        // The row id is just the position.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        ViewHolder ViewHolder = new ViewHolder();

        View rowView;

        // Each call inflates and fills a new row.
        rowView = inflater.inflate(R.layout.messagesystem_listview_row, null);
        ViewHolder.title = (TextView) rowView.findViewById(R.id.textViewTitle);
        ViewHolder.text = (TextView) rowView.findViewById(R.id.textViewMessage);
        ViewHolder.time = (TextView) rowView.findViewById(R.id.textViewTime);
        ViewHolder.image = (ImageView) rowView.findViewById(R.id.imageViewMessageSystemLevelIndicator);

        ViewHolder.title.setText(list.get(position).title);
        // Texts longer than 100 characters are cut to their first 100, then newlines and <p>/</p>
        // are removed and "..." is added; shorter texts only have those removed. Markup counts
        // toward the 100, so the visible preview can be shorter.
        ViewHolder.text.setText(Html.fromHtml(list.get(position).text.length()>100?list.get(position).text.substring(0,100).replace("\n","").replace("<p>","").replace("</p>","")+"...":list.get(position).text.replace("\n","").replace("<p>","").replace("</p>","")));
        // The long timeStamp is formatted as milliseconds since the epoch, in the device locale's
        // date-time style.
        ViewHolder.time.setText(DateFormat.getDateTimeInstance().format(list.get(position).timeStamp));
        // Levels 0 to 3 each get a colour, with level 1 orange (RGB FF,A5,00); any other level
        // keeps the layout's background.
        switch (list.get(position).level){
            case 0:
                ViewHolder.image.setBackgroundColor(context.getResources().getColor(R.color.ezgui_light_grey));
                break;
            case 1:
                ViewHolder.image.setBackgroundColor(Color.rgb(0xFF,0xA5,0x00));
                break;
            case 2:
                ViewHolder.image.setBackgroundColor(context.getResources().getColor(R.color.ezgui_red));
                break;
            case 3:
                ViewHolder.image.setBackgroundColor(context.getResources().getColor(R.color.ezgui_blue));
                break;
        }


        return rowView;
    }

}
