/*
 * Lists the flight controller's mode ranges, reads them over MSP and writes edited ranges back. On
 * create it requests box ids and mode ranges. Each MSP_MODE_RANGES reply either refreshes the list
 * or, while box ids are still missing, requests both again. MSP_STATUS and MSP_STATUS_EX replies
 * mark which ranges are active by matching permanent box ids against the active-mode flags, and
 * MSP_RC replies copy each range's AUX channel value for the row sliders. The adapter wraps the
 * protocol's ModeRangesCleanFlight list itself, so changes to its entries appear once the filter
 * is run again.
 */
package com.daldarel.multiwii.ezgui.cleanflight.modes;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.design.widget.FloatingActionButton;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

import com.daldarel.multiwii.R;
import com.daldarel.multiwii.core.FC.FC_Mode;
import com.daldarel.multiwii.core.protocols.MSP.MSPDecode;
import com.daldarel.multiwii.core.protocols.MSP.Payload;
import com.daldarel.multiwii.helpers.EZGUIActivity;

import static com.daldarel.multiwii.core.protocols.MSP.Constants.MSP_BOXIDS;
import static com.daldarel.multiwii.core.protocols.MSP.Constants.MSP_EEPROM_WRITE;
import static com.daldarel.multiwii.core.protocols.MSP.Constants.MSP_MODE_RANGES;
import static com.daldarel.multiwii.core.protocols.MSP.Constants.MSP_RC;
import static com.daldarel.multiwii.core.protocols.MSP.Constants.MSP_SET_MODE_RANGE;
import static com.daldarel.multiwii.core.protocols.MSP.Constants.MSP_STATUS;
import static com.daldarel.multiwii.core.protocols.MSP.Constants.MSP_STATUS_EX;

public class ModesActivity extends EZGUIActivity {

	ListView ModesLV;
	ModesCustomListViewAdapter adapter;

	@Override
	public void EZLoopRun() {
		super.EZLoopRun();
	}

	@Override
	public void EZonCreate_() {
		super.EZonCreate_();

		setContentView(R.layout.activity_modes);
		ModesLV = (ListView) findViewById(R.id.listViewModes);

		swipeLayout = (SwipeRefreshLayout) findViewById(R.id.swipe_container);
		getSupportActionBar().setTitle(getString(R.string.Modes));
		FloatingActionButton fab = (FloatingActionButton) findViewById(R.id.floatingActionButton);
		fab.bringToFront();

		EZSend_MSP_GET_Requests();
	}

	@Override
	public void EZonResume_() {
		super.EZonResume_();

		Log.i("aaa", "EZonResume_: ");

		// The adapter is rebuilt on every resume around the shared list, so rows reflect whatever
		// state the entries hold at that moment.
		adapter = new ModesCustomListViewAdapter(this, app.mspProtocol.cleanflightConfig.ModeRangesCleanFlight, app);
		ModesLV.setAdapter(adapter);

		ModesLV.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Names and editing depend on the permanent box ids; without them MSP_BOXIDS is
				// requested again and the user is asked to retry.
				if (app.mspProtocol.pidAux.BoxIDPermanent != null) {
					Intent i = new Intent(getApplicationContext(), ModesEditorActivity.class);
					// The mode's Id is passed instead of the row position because the rows are a
					// filtered, sorted subset of the slots.
					i.putExtra("id", ((FC_Mode) parent.getItemAtPosition(position)).Id);
					startActivity(i);
					Log.i("aaa", "onItemClick: " + ((FC_Mode) parent.getItemAtPosition(position)).toString());
				} else {
					app.mspProtocol.SendOneMSPRequestWithoutPayload(MSP_BOXIDS, MSPDecode.MSPFrame.Priority.HIGHEST_SEND_NOW_AND_REPEAT);
					Toast.makeText(getApplicationContext(), "Something went wong. Trying to get more data. Try again in few seconds.", Toast.LENGTH_SHORT)
							.show();
				}
			}
		});

		ModesLV.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
			@Override
			public boolean onItemLongClick(final AdapterView<?> parent, View view, final int position, long id) {

				final AlertDialog.Builder builder = new AlertDialog.Builder(ModesActivity.this);

				builder.setIcon(R.drawable.ic_action_av_upload);
				builder.setTitle(getString(R.string.Continue));
				builder.setMessage(getString(R.string.Delete))
						.setCancelable(false)
						.setPositiveButton(getString(R.string.Yes), new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int id) {
								((FC_Mode) parent.getItemAtPosition(position)).MakeEmpty();
								// MakeEmpty changes the shared entry in place, and running the
								// filter again drops it from the rows; nothing is sent from here,
								// so the deletion reaches the controller only through a later
								// write.
								adapter.getFilter().filter(null);
								adapter.notifyDataSetChanged();
							}
						})

						.setNegativeButton(getString(R.string.No), new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int id) {
								dialog.cancel();
							}
						});

				AlertDialog alert = builder.create();
				alert.show();

				// consume the event so the editor does not open as well
				return true;
			}
		});
		// Running the filter replaces the unfiltered list with only non-empty ranges in sorted
		// order.
		adapter.getFilter().filter(null);
		adapter.notifyDataSetChanged();
	}

	@Override
	public void EZonPause_() {
		super.EZonPause_();
	}

	@Override
	public void EZSend_MSP_GET_Requests() {
		super.EZSend_MSP_GET_Requests();

		// Box ids are requested ahead of the ranges because the MSP_MODE_RANGES handler and the
		// row names both need them.
		app.mspProtocol.SendOneMSPRequestWithoutPayload(MSP_BOXIDS, MSPDecode.MSPFrame.Priority.HIGHEST_SEND_NOW_AND_REPEAT);
		app.mspProtocol.SendOneMSPRequestWithoutPayload(MSP_MODE_RANGES, MSPDecode.MSPFrame.Priority.HIGHEST_SEND_NOW_AND_REPEAT);
	}

	@Override
	public void EZSaveSettingsMSP() {
		super.EZSaveSettingsMSP();
	}

	@Override
	public void EZSend_MSP_SET_Requests_after_SaveSettings() {
		super.EZSend_MSP_SET_Requests_after_SaveSettings();

		// One payload is reused for every slot and cleared before each frame, so each frame
		// carries exactly five bytes.
		Payload payload = new Payload();
		for (int i = 0; i < app.mspProtocol.cleanflightConfig.ModeRangesCleanFlight.size(); i++) {
			FC_Mode mode = app.mspProtocol.cleanflightConfig.ModeRangesCleanFlight.get(i);

			payload.clear();
			if (!mode.IsEmpty()) {
				payload.add8(mode.Id);
				payload.add8(mode.permanentBoxId);
				payload.add8(mode.auxChannelIndex);
				// Steps are encoded as (value - 900) / 25, so 1300 becomes 16 and 2100 becomes 48;
				// integer division drops any remainder, so 1310 is also sent as 16.
				payload.add8((mode.startStep - 900) / 25);
				payload.add8((mode.endStep - 900) / 25);
			} else {
				// Empty slots are still sent, keeping their Id and zeroing the other four bytes,
				// so every slot in the list is written, including deleted ones.
				payload.add8(mode.Id);
				payload.add8(0);
				payload.add8(0);
				payload.add8(0);
				payload.add8(0);
			}

			app.mspProtocol.SendOneRequestWithPayload(new MSPDecode.MSPFrame(MSP_SET_MODE_RANGE, payload, MSPDecode.MSPFrame.Priority.HIGHEST_SEND_NOW_AND_REPEAT));
		}

		// The EEPROM write is queued after all range frames, and a fresh read follows so the list
		// shows what the controller now holds.
		app.mspProtocol.SendOneMSPRequestWithoutPayload(MSP_EEPROM_WRITE, MSPDecode.MSPFrame.Priority.HIGHEST_SEND_NOW_AND_REPEAT);
		EZSend_MSP_GET_Requests();
	}

	@Override
	public void EZMSPExecuted_(int MSP) {
		super.EZMSPExecuted_(MSP);

		switch (MSP) {
		case MSP_MODE_RANGES:
			// While box ids are missing, this retries both requests on each ranges reply until box
			// ids arrive.
			if (app.mspProtocol.pidAux.BoxIDPermanent == null) {
				Toast.makeText(getApplicationContext(), "Trying to get data. (boxId=null)", Toast.LENGTH_SHORT).show();
				EZSend_MSP_GET_Requests(); // TRY AGAIN
			} else {

				adapter.getFilter().filter(null);
				adapter.notifyDataSetChanged();
				// Turns off the refresh indicator only once the list can be shown with names.
				SetSwipeLayout(false);
			}
			break;

		case MSP_STATUS:
		case MSP_STATUS_EX:

			if (app.mspProtocol.pidAux.BoxIDPermanent != null) {
				for (FC_Mode range : app.mspProtocol.cleanflightConfig.ModeRangesCleanFlight) {

					// Finds the index of this range's box id in BoxIDPermanent; when nothing
					// matches, j ends equal to that array's length.
					int j = 0;
					while (j < app.mspProtocol.pidAux.BoxIDPermanent.length) {
						if (range.permanentBoxId == app.mspProtocol.pidAux.BoxIDPermanent[j]) {
							break;
						}
						j++;
					}

					// Skips ranges whose box id was not found or whose index lies beyond the
					// active-mode flags; for example, five box ids with no match leave j at 5,
					// which is out of range for five flags.
					if (j >= app.mspProtocol.pidAux.ActiveFlightModes.length)
						continue;

					// The list is redrawn only when a flag actually changes.
					if (range.IsActive != app.mspProtocol.pidAux.ActiveFlightModes[j]) {
						range.IsActive = app.mspProtocol.pidAux.ActiveFlightModes[j];
						adapter.notifyDataSetChanged();
					}
				}
			}

			break;
		case MSP_RC:

			for (FC_Mode range : app.mspProtocol.cleanflightConfig.ModeRangesCleanFlight) {
				// AUX index 0 reads Channels[4], so channel values are offset by four; ranges
				// whose channel is not in the received array keep their old value.
				if ((range.auxChannelIndex + 4) < app.mspProtocol.radio.Channels.length) {
					range.AUXChannelValue = app.mspProtocol.radio.Channels[range.auxChannelIndex + 4];
				}
			}
			adapter.notifyDataSetChanged();

			break;
		default:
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

	public void AddOnClick(View v) {
		Intent i = new Intent(getApplicationContext(), ModesEditorActivity.class);
		// Sends -1 in place of a mode Id.
		i.putExtra("id", -1);
		startActivity(i);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.menu_standard_read_write, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean resAction = true;

		switch (item.getItemId()) {
		case R.id.MenuRead:
			EZSend_MSP_GET_Requests();
			break;
		case R.id.MenuWrite:
			// Writing is allowed only when unlocked; reading is always allowed.
			if (unlocked) {
				EZSaveSettingsMSP();
			} else {
				ShowFunctionLockedSnackbar();
			}
			break;

		default:
			resAction = super.onOptionsItemSelected(item);
			break;
		}

		return resAction;
	}
}
