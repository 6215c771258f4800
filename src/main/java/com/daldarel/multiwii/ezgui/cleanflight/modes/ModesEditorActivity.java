/*
 * Edits one auxiliary-switch mode range: either a new one, or an existing entry of
 * ModeRangesCleanFlight chosen by the "id" extra. EZonCreate_ fills the mode spinner from
 * pidAux.ModesNames, the AUX spinner from the radio channels after the first four, and the sliders
 * from currentMode. The range slider's listener then keeps currentMode's start and end steps on
 * multiples of 25. While the screen is open, each MSP_RC reply updates the live channel slider and
 * colours the background by whether the mode would be active. OKOnClick copies the edited values
 * into the shared list and DeleteOnClick empties the matching entry, and both close the screen.
 */
package com.daldarel.multiwii.ezgui.cleanflight.modes;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.constraint.ConstraintLayout;
import android.util.Log;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.daldarel.multiwii.R;
import com.daldarel.multiwii.core.FC.FC_Mode;
import com.daldarel.multiwii.helpers.EZGUIActivity;
import com.daldarel.multiwii.helpers.Functions;

import io.apptik.widget.MultiSlider;

import java.util.ArrayList;

import static com.daldarel.multiwii.core.protocols.MSP.Constants.MSP_RC;

public class ModesEditorActivity extends EZGUIActivity {

    TextView ModeRangeTV;
    /**
     * multiSlider holds the start and end thumbs of the range, while multiSlider2 only displays
     * the live value of the selected channel.
     */
    MultiSlider multiSlider, multiSlider2;
    Spinner ModeAUXChannelS, ModeBoxIdNameS;
    /**
     * Working copy changed by the controls; its Id links it back to the list entry when OK or
     * delete is pressed.
     */
    private FC_Mode currentMode;
    /**
     * True when the screen was opened with id -1; OK then fills an empty list slot instead of
     * matching an entry by Id.
     */
    boolean addMode = false;

    ConstraintLayout mainLayout;


    @Override
    public void EZLoopRun() {
        super.EZLoopRun();
    }


    @Override
    public void EZonCreate_() {
        super.EZonCreate_();

        setContentView(R.layout.activity_modes_editor);
        setTitle(getString(R.string.mode_editor));

        //failsafe
        if (app.mspProtocol.pidAux.BoxIDPermanent == null) {
            Toast.makeText(this, "Something went wrong. There is not enough information", Toast.LENGTH_SHORT).show();
            finish();
            return;
        }

        //get seekbars
        mainLayout = (ConstraintLayout) findViewById(R.id.activity_modes_editor);
        ModeRangeTV = (TextView) findViewById(R.id.textViewModeRange);
        multiSlider = (MultiSlider) findViewById(R.id.multi_range_slider);
        multiSlider2 = (MultiSlider) findViewById(R.id.multi_range_slider2);
        //disable the seekbar
        multiSlider2.setEnabled(false);


        ModeBoxIdNameS = (Spinner) findViewById(R.id.spinnerBoxId);
        // Spinner positions follow the order of ModesNames, which getSpinnerBoxIdNamePosition and
        // OKOnClick treat as parallel to BoxIDPermanent.
        ArrayAdapter<String> boxNamesAdapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, app.mspProtocol.pidAux.ModesNames);
        boxNamesAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        ModeBoxIdNameS.setAdapter(boxNamesAdapter);

        ModeAUXChannelS = (Spinner) findViewById(R.id.spinnerAuxChannel);
        //Populate adapter
        ArrayList<String> AUXlist = new ArrayList<String>();
        // Channels 0 to 3 are skipped, so spinner position p stands for channel p + 4; with 8
        // channels the list is AUX1 to AUX4. The MSP_RC handler relies on this same offset.
        for (int i = 4; i < app.mspProtocol.radio.Channels.length; i++)
            AUXlist.add("AUX" + String.valueOf(i - 3));
        ArrayAdapter<String> auxChannelsAdapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, AUXlist);
        auxChannelsAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        ModeAUXChannelS.setAdapter(auxChannelsAdapter);

        //load from intent
        Bundle extras = getIntent().getExtras();
        // With no extras, currentMode stays null and the controls keep their layout defaults.
        if (extras != null) {
            // Bundle.getInt returns 0 when the key is absent, and 0 is then searched for as an
            // existing mode's Id.
            int id = extras.getInt("id");
            if (id != -1) {   //an existing mode is edited

                // In edit mode currentMode is a copy of the list element; only OK writes it back.
                for (FC_Mode mode : app.mspProtocol.cleanflightConfig.ModeRangesCleanFlight)
                    if (mode.Id == id) {
                        currentMode = new FC_Mode();
                        currentMode.Id = mode.Id;
                        currentMode.permanentBoxId = mode.permanentBoxId;
                        currentMode.auxChannelIndex = mode.auxChannelIndex;
                        currentMode.startStep = mode.startStep;
                        currentMode.endStep = mode.endStep;
                        currentMode.AUXChannelValue = mode.AUXChannelValue;
                        break;
                    }
            } else                      //a new mode is added
            {
                addMode = true;
                currentMode = new FC_Mode();
                findViewById(R.id.buttonDelete).setVisibility(View.GONE);

            }
            //restore all the settings from the FC_MODE
            ModeBoxIdNameS.setSelection(getSpinnerBoxIdNamePosition(currentMode.permanentBoxId));
            ModeAUXChannelS.setSelection(currentMode.auxChannelIndex);
            ModeRangeTV.setText(String.valueOf(currentMode.startStep) + " - " + String.valueOf(currentMode.endStep));
            // Steps are passed to Functions.map with the ranges 900–2100 and 0–100 to place the
            // thumbs on the slider's scale.
            multiSlider.getThumb(0).setValue(Functions.map(currentMode.startStep, 900, 2100, 0, 100));
            multiSlider.getThumb(1).setValue(Functions.map(currentMode.endStep, 900, 2100, 0, 100));
            multiSlider2.getThumb(0).setValue(Functions.map(currentMode.AUXChannelValue, 900, 2100, 0, 100));
        }
        // The listener is attached only after the thumbs are set, so the initial values above are
        // shown as loaded, not snapped.
        multiSlider.setOnThumbValueChangeListener(multisliderListener);

    }

    MultiSlider.OnThumbValueChangeListener multisliderListener = new MultiSlider.OnThumbValueChangeListener() {
        @Override
        public void onValueChanged(MultiSlider multiSlider, MultiSlider.Thumb thumb, int thumbIndex, int value) {

            // Both thumbs are read again on every change, whichever one moved, so start and end
            // always reflect the slider together.
            currentMode.startStep = (int) findClosestNormalizedStep(Functions.map(multiSlider.getThumb(0).getValue(), 0, 100, 900, 2100));
            currentMode.endStep = (int) findClosestNormalizedStep(Functions.map(multiSlider.getThumb(1).getValue(), 0, 100, 900, 2100));
            ModeRangeTV.setText(
                    String.valueOf(currentMode.startStep)
                            + " - " +
                            String.valueOf(currentMode.endStep));
        }
    };

    /**
     * Snaps down to a multiple of 25 by truncating the quotient: 1437 / 25 = 57.48, which becomes
     * 57 and then 1425. Positive inputs therefore move to the lower multiple, never the higher
     * one.
     */
    private double findClosestNormalizedStep(int acturalValue) {
        double normalizedStepSize = 25;     //= (2100 - 900) / (50 - 2);
        int stepIndex = (int) (acturalValue / normalizedStepSize);
        return stepIndex * normalizedStepSize;
    }

    /**
     * Returns the mode name at the index whose permanent id matches, or the id itself as text when
     * nothing matches.
     */
    private String getName(int permanentID) {
        if (app.mspProtocol.pidAux.BoxIDPermanent.length > 0) {
            for (int i = 0; i < app.mspProtocol.pidAux.BoxIDPermanent.length; i++) {
                if (permanentID == app.mspProtocol.pidAux.BoxIDPermanent[i])
                    return app.mspProtocol.pidAux.ModesNames[i];
            }
        }

        return String.valueOf(permanentID);
    }

    /**
     * Linear search of BoxIDPermanent that returns the first matching index, which is also the
     * mode's position in the name spinner.
     */
    private int getSpinnerBoxIdNamePosition(int permanentID) {
        if (app.mspProtocol.pidAux.BoxIDPermanent != null) {
            for (int i = 0; i < app.mspProtocol.pidAux.BoxIDPermanent.length; i++) {
                if (permanentID == app.mspProtocol.pidAux.BoxIDPermanent[i])
                    return i;

            }
        }

        return -1;      //not found
    }

    @Override
    public void EZonResume_() {
        super.EZonResume_();
    }

    @Override
    public void EZonPause_() {
        super.EZonPause_();
    }

    @Override
    public void EZSend_MSP_GET_Requests() {
        super.EZSend_MSP_GET_Requests();
    }

    @Override
    public void EZSaveSettingsMSP() {
        super.EZSaveSettingsMSP();
    }

    @Override
    public void EZSend_MSP_SET_Requests_after_SaveSettings() {
        super.EZSend_MSP_SET_Requests_after_SaveSettings();
    }

    @Override
    public void EZMSPExecuted_(int MSP) {
        super.EZMSPExecuted_(MSP);

        switch (MSP) {

            // Reads the live value of the channel chosen in the AUX spinner (position + 4,
            // matching the AUX list) and shows it on the read-only slider. The background turns
            // green when ShouldBeActive() holds for the current mode and white otherwise.
            case MSP_RC:
                try {
                    //copy the aux value of the selected channel into the current mode
                    currentMode.AUXChannelValue = app.mspProtocol.radio.Channels[ModeAUXChannelS.getSelectedItemPosition() + 4];
                    multiSlider2.getThumb(0).setValue(Functions.map(currentMode.AUXChannelValue, 900, 2100, 0, 100));
                    mainLayout.setBackgroundColor( (currentMode.ShouldBeActive()?getResources().getColor(R.color.Green):getResources().getColor(R.color.White)) );
                } catch (Exception e) {
                    // Any exception here only prints its trace, and the display update for that
                    // reply is skipped.
                    e.printStackTrace();
                }
                break;

        }

    }

    @Override
    public void EZMSPCRCError_(int MSP) {
        super.EZMSPCRCError_(MSP);
    }

    @Override
    public void EZLTMExecuted_(int LTM) {
        super.EZLTMExecuted_(LTM);
    }

    /**
     * Asks for confirmation first. On Yes, the list entry with currentMode's Id gets MakeEmpty()
     * and the screen closes; if no entry matches, only the dialog closes.
     */
    public void DeleteOnClick(View v)
    {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setIcon(R.drawable.ic_action_av_upload);
        builder.setTitle(getString(R.string.Continue));
        builder.setMessage(getString(R.string.Delete))
                .setCancelable(false)
                .setPositiveButton(getString(R.string.Yes), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id)
                    {
                        //LOOKUP currentMode using the currentMode's ID
                        for (int i = 0; i < app.mspProtocol.cleanflightConfig.ModeRangesCleanFlight.size(); i++)
                            if (app.mspProtocol.cleanflightConfig.ModeRangesCleanFlight.get(i).Id == currentMode.Id)
                            {
                                //make this mode empty
                                app.mspProtocol.cleanflightConfig.ModeRangesCleanFlight.get(i).MakeEmpty();
                                finish();
                                break;
                            }
                    }
                })
                .setNegativeButton(getString(R.string.No), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id)
                    {
                        dialog.cancel();
                    }
                });
        AlertDialog alert = builder.create();
        alert.show();
    }

    /**
     * Mode and AUX channel are taken from the spinners when OK is pressed, while the steps were
     * already set by the slider listener.
     */
    public void OKOnClick(View v)
    {
        currentMode.permanentBoxId = app.mspProtocol.pidAux.BoxIDPermanent[ModeBoxIdNameS.getSelectedItemPosition()];
        currentMode.auxChannelIndex = ModeAUXChannelS.getSelectedItemPosition();


        // In add mode, the first slot whose IsEmpty() is true receives the values. If no slot is
        // empty, nothing is stored, yet the screen still closes.
        if (addMode) {
            Log.i("aaa", "OKOnClick: ADD mode");
            for (int i = 0; i < app.mspProtocol.cleanflightConfig.ModeRangesCleanFlight.size(); i++) {
                if (app.mspProtocol.cleanflightConfig.ModeRangesCleanFlight.get(i).IsEmpty())
                {
                    app.mspProtocol.cleanflightConfig.ModeRangesCleanFlight.get(i).startStep = currentMode.startStep;
                    app.mspProtocol.cleanflightConfig.ModeRangesCleanFlight.get(i).endStep = currentMode.endStep;
                    app.mspProtocol.cleanflightConfig.ModeRangesCleanFlight.get(i).auxChannelIndex = currentMode.auxChannelIndex;
                    app.mspProtocol.cleanflightConfig.ModeRangesCleanFlight.get(i).permanentBoxId = currentMode.permanentBoxId;
                    break;
                }
            }
        } else
        {
            // In edit mode, the entry with the same Id is overwritten in place. Only start, end,
            // channel and box id are written, so AUXChannelValue stays in the working copy.
            for (int i = 0; i < app.mspProtocol.cleanflightConfig.ModeRangesCleanFlight.size(); i++) {
                if (app.mspProtocol.cleanflightConfig.ModeRangesCleanFlight.get(i).Id == currentMode.Id)
                {
                    app.mspProtocol.cleanflightConfig.ModeRangesCleanFlight.get(i).startStep = currentMode.startStep;
                    app.mspProtocol.cleanflightConfig.ModeRangesCleanFlight.get(i).endStep = currentMode.endStep;
                    app.mspProtocol.cleanflightConfig.ModeRangesCleanFlight.get(i).auxChannelIndex = currentMode.auxChannelIndex;
                    app.mspProtocol.cleanflightConfig.ModeRangesCleanFlight.get(i).permanentBoxId = currentMode.permanentBoxId;
                    break;
                }
            }
        }
        // Logs every entry of the list after the change.
        for (int i = 0; i < app.mspProtocol.cleanflightConfig.ModeRangesCleanFlight.size(); i++)
            Log.i("aaa", "OKOnClick: " + app.mspProtocol.cleanflightConfig.ModeRangesCleanFlight.get(i).toString());

        finish();
    }

}
