/*
 * Builds a settings screen from a title, a description and a pull-to-refresh list of typed
 * parameter rows, inflated once in the constructor and returned by getView. The item list is
 * shared by reference with the adapter, so items added through addViewItem only appear after a
 * notifyDataSetChanged call. Tapping a row opens a dialog suited to the item's type. Confirming
 * the dialog writes the new value into the item, redraws the list and reports the item's key to
 * the registered listener. Hidden and NotEditable rows open no dialog.
 */
package com.daldarel.multiwii.helpers.ParametersView;

import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Configuration;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AlertDialog;
import android.text.InputType;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toast;

import com.daldarel.multiwii.R;

import java.util.ArrayList;
import java.util.List;

public class ParametersView {
    private ListView listView;
    private ParametersViewCustomAdapter adapter;
    /**
     * Shared by reference with the adapter, and the click handler looks up tapped rows here by
     * position, so the two must stay the same list.
     */
    private List<ParametersViewItem> parametersViewItems = new ArrayList<ParametersViewItem>();
    private LayoutInflater inflater;
    private View view;
    private Context context;
    /**
     * May stay null, and every call on it is guarded. Without a listener, edits still update the
     * list but nothing outside is told.
     */
    private ParametersViewListener parametersViewListener;
    private SwipeRefreshLayout swipeRefreshLayout;
    private TextView titleTV,descriptionTV;


    public List<ParametersViewItem> getParametersViewItems() {
        return parametersViewItems;
    }

    /**
     * Swaps in a new list and builds a fresh adapter over it, so the row click handler, which
     * reads this field, and the adapter keep indexing the same list.
     */
    public void setParametersViewItems(List<ParametersViewItem> parametersViewItems) {
        this.parametersViewItems = parametersViewItems;
        adapter = new ParametersViewCustomAdapter(context, R.layout.parameters_view_layout, parametersViewItems);
        listView.setAdapter(adapter);
    }

    public void setParametersViewListener(ParametersViewListener parametersViewListener) {
        this.parametersViewListener = parametersViewListener;
    }

    /**
     * The same context is later used to build each row's AlertDialog and Toast.
     */
    public ParametersView(Context context) {
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.context = context;
        view = inflater.inflate(R.layout.parameters_view_layout, null);
        swipeRefreshLayout = (SwipeRefreshLayout) view.findViewById(R.id.swipe_container);
        swipeRefreshLayout.setColorSchemeResources(android.R.color.holo_blue_bright,
                android.R.color.holo_green_light,
                android.R.color.holo_orange_light,
                android.R.color.holo_red_light);
        titleTV = (TextView) view.findViewById(R.id.parametersView_Title);
        descriptionTV = (TextView) view.findViewById(R.id.parametersView_Description);
        listView = (ListView) view.findViewById(R.id.ListView_list);
        adapter = new ParametersViewCustomAdapter(context, R.layout.parameters_view_layout, parametersViewItems);
        listView.setAdapter(adapter);
        // position indexes parametersViewItems directly, which matches the adapter only while both
        // hold the same list.
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                showInputDialog(parametersViewItems.get(position));
            }
        });
    }

    public SwipeRefreshLayout getSwipeRefreshLayout() {
        return swipeRefreshLayout;
    }

    /**
     * An empty title collapses the view with GONE so it takes no space, and a null title would
     * throw at isEmpty.
     */
    public void setTitle(String title) {
        titleTV.setText(title);
        if(title.isEmpty()){
            titleTV.setVisibility(View.GONE);
        }
        else{
            titleTV.setVisibility(View.VISIBLE);
        }
    }

    public void setDescription(String message){
        descriptionTV.setText(message);
        if(message.isEmpty()){
            descriptionTV.setVisibility(View.GONE);
        }
        else{
            descriptionTV.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Builds and shows one dialog per tap, and shows nothing for hidden or NotEditable items. Text
     * types get an EditText, Switch gets a Switch, and Spinner gets a tap-to-pick list. Button
     * gets only the title, description, OK and Cancel.
     */
    private void showInputDialog(final ParametersViewItem parametersViewItem) {
        if (!parametersViewItem.isHidden()) {
            AlertDialog.Builder alert = new AlertDialog.Builder(context);
            alert.setTitle(parametersViewItem.getName());
            alert.setMessage(parametersViewItem.getDescription());

            LinearLayout linearLayout = new LinearLayout(context);
            linearLayout.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            linearLayout.setGravity(Gravity.CENTER_HORIZONTAL);

            final EditText inputText = new EditText(context);
            inputText.setTextAlignment(View.TEXT_ALIGNMENT_CENTER);
            inputText.setText(parametersViewItem.getValueString());
            inputText.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.WRAP_CONTENT));
            // Created for every type but only added to the layout for Switch items, and the OK
            // handler reads it only in that case.
            final Switch switchOnOff = new Switch(context);

            switch (parametersViewItem.getType()){
                case Integer:
                    Log.d("aaa", "showInputDialog: Integer");
                    inputText.setInputType(InputType.TYPE_CLASS_NUMBER);
                    inputText.setRawInputType(Configuration.KEYBOARD_12KEY);
                    linearLayout.addView(inputText);
                    alert.setView(linearLayout);
                    break;
                case Float:
                    Log.d("aaa", "showInputDialog: Float");
                    inputText.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL);
                    inputText.setRawInputType(Configuration.KEYBOARD_12KEY);
                    linearLayout.addView(inputText);
                    alert.setView(linearLayout);
                    break;
                case String:
                    Log.d("aaa", "showInputDialog: String");
                    inputText.setInputType(InputType.TYPE_CLASS_TEXT);
                    linearLayout.addView(inputText);
                    alert.setView(linearLayout);
                    break;
                case Spinner:
                    Log.d("aaa", "showInputDialog: Spinner");
                    // Labels come from each entry's toString in list order, so a tapped index i
                    // maps back to the same entry in setSelectedSpinerItem.
                    String[] names = new String[parametersViewItem.getValuesSpinner().size()];
                    for (int i = 0; i < names.length; i++) {
                        names[i] = parametersViewItem.getValuesSpinner().get(i).toString();
                    }
                    // Clears the description so the dialog shows the pick list instead of the
                    // message text.
                    alert.setMessage(null);
                    // Picking a row commits at once: the position becomes the stored value, the
                    // dialog closes and the change is reported. This type gets no OK button.
                    alert.setItems(names, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                            parametersViewItem.setSelectedSpinerItem(i);
                            dialogInterface.dismiss();
                            notifyDataSetChanged(parametersViewItem.getKey());
                        }
                    });
                    break;
                case Switch:
                    Log.d("aaa", "showInputDialog: Switch");
                    switchOnOff.setChecked(parametersViewItem.getValueSwitch());
                    linearLayout.addView(switchOnOff);
                    alert.setView(linearLayout);
                    break;
                case Button:
                    Log.d("aaa", "showInputDialog: Button");
                    break;
                // Returning here skips alert.show(), so read-only rows open nothing.
                case NotEditable:
                    return;
            }

            // Spinner commits on item tap, so only the other types get an OK button.
            if(parametersViewItem.getType() != ParametersViewItem.Type.Spinner){
                alert.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        if (parametersViewItem.getType() == ParametersViewItem.Type.Integer
                                || parametersViewItem.getType() == ParametersViewItem.Type.Float
                                || parametersViewItem.getType() == ParametersViewItem.Type.String) {
                            // Empty input keeps the old value and shows a toast. Input that does
                            // not parse, such as 2.5 for an Integer item, throws
                            // NumberFormatException in setValue and is dropped the same way.
                            if (!inputText.getText().toString().isEmpty()) {
                                try {
                                    parametersViewItem.setValue(inputText.getText().toString());
                                } catch (NumberFormatException e) {
                                    // the old value stays
                                }
                            }
                            else{
                                Toast.makeText(context,"Value can't be empty",Toast.LENGTH_SHORT).show();
                            }
                        }
                        if (parametersViewItem.getType() == ParametersViewItem.Type.Switch) {
                            parametersViewItem.setValue(switchOnOff.isChecked());
                        }
                        // For Button items, OK fires the button callback before the change notice
                        // below.
                        if (parametersViewItem.getType() == ParametersViewItem.Type.Button) {
                            if (parametersViewListener != null) {
                                parametersViewListener.OnButtonClicked(parametersViewItem.getKey());
                            }
                        }
                        // Runs for every OK, even when the value was rejected, so the listener
                        // gets the key whether or not anything changed.
                        notifyDataSetChanged(parametersViewItem.getKey());
                    }
                });
            }
            alert.setNegativeButton("Cancel",
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int whichButton) {
                            // Canceled.
                        }
                    });
            alert.show();
        }
    }


    public View getView() {
        return view;
    }

    /**
     * Appends without refreshing the adapter, so call notifyDataSetChanged afterwards. Duplicate
     * keys are not rejected, and findViewItem then returns the first of them.
     */
    public String addViewItem(ParametersViewItem parametersViewItem) {
        parametersViewItems.add(parametersViewItem);
        return parametersViewItem.getKey();
    }

    public void notifyDataSetChanged(String key) {
        adapter.notifyDataSetChanged();
        if(parametersViewListener!=null) {
            parametersViewListener.ItemValueChanged(key);
        }
    }
    /**
     * Refreshes all rows and passes an empty key to the listener instead of a single item's key.
     */
    public void notifyDataSetChanged() {
        adapter.notifyDataSetChanged();
        if(parametersViewListener!=null) {
            parametersViewListener.ItemValueChanged("");
        }
    }

    /**
     * Scans the list in order and returns the first item whose key equals the given one, or null
     * when none does. An item with a null key would throw here.
     */
    public ParametersViewItem findViewItem(String key) {
        for (ParametersViewItem i : parametersViewItems) {
            if (i.getKey().equals(key)) {
                return i;
            }
        }
        return null;
    }

    /**
     * ItemValueChanged follows every committed dialog and every notifyDataSetChanged call.
     * OnButtonClicked fires only from the OK button of a Button item, just before its
     * ItemValueChanged.
     */
    public interface ParametersViewListener {
        void ItemValueChanged(String key);

        void OnButtonClicked(String key);
    }
}
