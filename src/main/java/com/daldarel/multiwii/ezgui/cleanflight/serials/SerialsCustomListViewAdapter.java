/*
 * Turns the shared list of serial ports into rows. getView reuses or inflates a row, writes the
 * port's name and builds a multi-line summary of its enabled functions. It turns each stored index
 * into text through a string array resource. Because the list is held by reference, changes to the
 * ports show once the adapter is told its data changed.
 */
package com.daldarel.multiwii.ezgui.cleanflight.serials;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.daldarel.multiwii.R;
import com.daldarel.multiwii.app.App;
import com.daldarel.multiwii.core.FC.FC_UART;

import java.util.List;

/**
 * Shows each serial port with its enabled functions and their baud rates. The list is the shared
 * protocol state, not a copy.
 */
public class SerialsCustomListViewAdapter extends BaseAdapter {
    private Context context;
    private List<FC_UART> list;
    private App app;

    public SerialsCustomListViewAdapter(Context context, List<FC_UART> list, App app) {
        this.context = context;
        this.list = list;
        this.app = app;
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
        // The position doubles as the id, so ids don't follow a port if the list is reordered.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Reusing convertView avoids another inflate; the name and the functions text are both
        // rewritten below, so nothing from the earlier row remains.
        View rowView = convertView != null ? convertView : LayoutInflater.from(context).inflate(R.layout.serials_listview_row, parent, false);
        FC_UART u = list.get(position);
        ((TextView) rowView.findViewById(R.id.SerialNameTV)).setText(u.getName());

        // Lines follow a fixed order: MSP, Serial RX, Telemetry, GPS, Blackbox. Each ends with a
        // newline that the final trim removes, and a port with nothing enabled shows empty text.
        String functions = "";
        if (u.isMSPCB()) functions += "MSP " + entry(R.array.cf_msp_baudrates, u.getMsp_baudrateIndex()) + "\n";
        if (u.isSerialRXCB()) functions += "Serial RX\n";
        // Telemetry index 0 means none; index 2, for example, shows entry 2 of the telemetry types
        // followed by the chosen baud rate.
        if (u.getTelemetryTypeIndex() > 0)
            functions += "Telemetry " + entry(R.array.cf_telemetry_types, u.getTelemetryTypeIndex()) + " " + entry(R.array.cf_telemetry_baudrates, u.getTelemetry_baudrateIndex()) + "\n";
        if (u.isGPSCB()) functions += "GPS " + entry(R.array.cf_gps_baudrates, u.getGps_baudrateIndex()) + "\n";
        if (u.isBlackboxCB()) functions += "Blackbox " + entry(R.array.cf_blackbox_baudrates, u.getBlackbox_baudrateIndex()) + "\n";
        ((TextView) rowView.findViewById(R.id.SerialFunctionsTV)).setText(functions.trim());
        return rowView;
    }

    /** The array entry at index, or "?" when the FC holds an index the list lacks. */
    private String entry(int arrayId, int index) {
        // The resource array is read again on each call; with six entries, an index of -1 or 9
        // gives "?".
        String[] entries = context.getResources().getStringArray(arrayId);
        return index >= 0 && index < entries.length ? entries[index] : "?";
    }
}
