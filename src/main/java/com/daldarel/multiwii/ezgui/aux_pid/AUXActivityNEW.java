/*
 * Shows a table of flight modes against AUX switch positions, where each checkbox chooses which
 * positions turn a mode on, and moves these settings to and from the flight controller over MSP.
 * When resumed, it builds the table once from the mode names, registers an MSP listener and asks
 * for MSP_BOX, whose reply fills the checkboxes. Uploading copies the ticks into
 * pidAux.AUXCheckbox, then sends MSP_SET_BOX and MSP_EEPROM_WRITE; the EEPROM reply starts a new
 * MSP_BOX read. While resumed, a Handler loop polls the protocol, so MSP_STATUS replies colour
 * mode names and MSP_RC replies highlight the current switch position. Settings can also be saved
 * to and loaded from ".aux" files.
 */
package com.daldarel.multiwii.ezgui.aux_pid;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.media.AudioManager;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;
import android.widget.Toast;

import com.daldarel.multiwii.R;
import com.daldarel.multiwii.app.App;
import com.daldarel.multiwii.core.protocols.MSP.MSPDecode;
import com.daldarel.multiwii.core.protocols.MSP.Payload;
import com.daldarel.multiwii.core.protocols.ProtocolMainClass;
import com.daldarel.multiwii.helpers.FilePickerActivity;
import com.daldarel.multiwii.helpers.Folders;
import com.daldarel.multiwii.helpers.SerializeObjectsClass;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import static com.daldarel.multiwii.core.protocols.MSP.Constants.MSP_BOX;
import static com.daldarel.multiwii.core.protocols.MSP.Constants.MSP_EEPROM_WRITE;
import static com.daldarel.multiwii.core.protocols.MSP.Constants.MSP_RC;
import static com.daldarel.multiwii.core.protocols.MSP.Constants.MSP_SET_BOX;
import static com.daldarel.multiwii.core.protocols.MSP.Constants.MSP_STATUS;

public class AUXActivityNEW extends AppCompatActivity {

	/**
	 * Holds two title rows followed by one row per mode, so the row for mode index i is child i +
	 * 2.
	 */
	TableLayout tableLayout;
	App app;
	SwipeRefreshLayout swipeLayout;
	/**
	 * Base name of the last loaded file without ".aux"; it is put into the save dialog as the
	 * default name.
	 */
	String openedFile = "";
	/**
	 * Keeps onResume from adding title and mode rows a second time when the activity resumes
	 * again.
	 */
	boolean tableCreated=false;
    Handler mHandler = new Handler();
    /**
     * onActivityResult runs before onResume, so this flag tells the next onResume that checkboxes
     * were just loaded from a file and must not be overwritten by a fresh MSP_BOX read.
     */
    boolean OnActivityResultFired = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		app = (App) getApplication();
		setContentView(R.layout.aux_new);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		setVolumeControlStream(AudioManager.STREAM_MUSIC);

		getSupportActionBar().setTitle(getString(R.string.SetCheckboxes));

		tableLayout = (TableLayout) findViewById(R.id.table_layout);
		swipeLayout = (SwipeRefreshLayout) findViewById(R.id.swipe_container);
		swipeLayout.setColorSchemeResources(android.R.color.holo_blue_bright,
				android.R.color.holo_green_light,
				android.R.color.holo_orange_light,
				android.R.color.holo_red_light);

		// Pulling down clears the ticks and reads the checkbox states again.
		swipeLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
			@Override
			public void onRefresh() {
				readDataFromMW();
			}
		});
    }

	@Override
	protected void onResume() {
		super.onResume();
        // Reset before posting, because the runnable only reposts itself while killme is false.
        killme = false;
        mHandler.postDelayed(update, app.settings.profiles.getCurrentProfile().RefreshRate);

		// With no mode names known, no table is built, the listener is not registered and only a
		// notice is shown.
		if (app.mspProtocol.pidAux.ModesNames.length > 0) {
			findViewById(R.id.textViewNotEnoughInformation).setVisibility(View.GONE);

			//create table
			if (!tableCreated) {
				// Extended-AUX controllers use six position columns per AUX channel; others use
				// three (low, mid, high).
				if (!app.mspProtocol.info.multi_Capability.ExtendedAUXCapable) {
					tableLayout.addView(getLayoutInflater().inflate(R.layout.aux_title_row1, null, false));
					tableLayout.addView(getLayoutInflater().inflate(R.layout.aux_title_row2, null, false));
				} else {
					tableLayout.addView(getLayoutInflater().inflate(R.layout.aux_ext_title_row1, null, false));
					tableLayout.addView(getLayoutInflater().inflate(R.layout.aux_ext_title_row2, null, false));
				}

				// Each name is both the row label and the row tag, and rows follow the order of
				// ModesNames, which the index-based helpers rely on.
				for (String name : app.mspProtocol.pidAux.ModesNames) {
					addNewRow(name, name);
				}
				tableCreated=true;
			}

			app.mspProtocol.setOnMSPExecutedListener(this, new ProtocolMainClass.MSPListener() {
				@Override
				public void MSPExecuted(int MSP) {
					switch (MSP) {
						// active flight modes
						case MSP_STATUS:
							// ActiveFlightModes index i colours the name cell of table row i + 2.
							for (int i = 0; i < app.mspProtocol.pidAux.ActiveFlightModes.length; i++) {
								setEnabled(i, app.mspProtocol.pidAux.ActiveFlightModes[i]);
							}
							break;

						// AUX channel values
						case MSP_RC:
							highlightAUXStatus(1, app.mspProtocol.radio.AUX1);
							highlightAUXStatus(2, app.mspProtocol.radio.AUX2);
							highlightAUXStatus(3, app.mspProtocol.radio.AUX3);
							highlightAUXStatus(4, app.mspProtocol.radio.AUX4);
							break;

						// checkbox states read
						case MSP_BOX:
							for (int i = 0; i < app.mspProtocol.pidAux.AUXCheckbox.length; i++) {
								for (int j = 0; j < app.mspProtocol.pidAux.AUXCheckbox[i].length; j++) {
									setChecked(i, j, app.mspProtocol.pidAux.AUXCheckbox[i][j]);
								}
							}
							// Stops the spinner started by readDataFromMW, by onResume or by the
							// EEPROM write reply.
							swipeLayout.setRefreshing(false);
							Toast.makeText(getApplicationContext(), getString(R.string.SettingsBeenRead), Toast.LENGTH_SHORT).show();
							break;

						// settings written, read them back
						case MSP_EEPROM_WRITE:
							// Reads the boxes back after saving, so the table shows what the
							// controller actually stored.
							app.mspProtocol.SendOneMSPRequestWithoutPayload(MSP_BOX);
							swipeLayout.setRefreshing(true);
							Toast.makeText(getApplicationContext(), getString(R.string.Settingssaved), Toast.LENGTH_SHORT).show();
							break;
					}
				}

				@Override
				public void MSPFrameReceived(MSPDecode.MSPFrame mspFrame) {

				}

				@Override
				public void MSPCRCError(int MSP) {

				}

				@Override
				public void LTM(int LTMPackage) {

				}
			});

			// A normal resume reads from the controller; a resume that follows a file load keeps
			// the loaded ticks.
			if (!OnActivityResultFired) {
				swipeLayout.setRefreshing(true);
				app.mspProtocol.SendOneMSPRequestWithoutPayload(MSP_BOX);
			}
			// Cleared so the next ordinary resume reads from the controller again.
			OnActivityResultFired = false;
		} else {
			findViewById(R.id.textViewNotEnoughInformation).setVisibility(View.VISIBLE);
		}
	}

    @Override
    protected void onPause() {
        super.onPause();

        // removeCallbacks drops a pending post, and killme stops a run already in progress from
        // posting again.
        mHandler.removeCallbacks(update);
        killme=true;

        // Paired with the registration in onResume, so replies stop reaching this screen's views.
        app.mspProtocol.UnregisterOnMSPExecutedListener();
    }

	/**
	 * Turns an RC pulse value into the column to highlight. Three-position: below 1300 is column
	 * 0, 1300 to 1700 is column 1, above 1700 is column 2 (1500 gives 1). Extended: bands of 130
	 * from 1000, so 1400 falls in (1360, 1490] and gives column 2. Extended values of 1000 or less
	 * match no band and leave the old highlight as it was.
	 */
	private void highlightAUXStatus(int AUX, float rcAux) {
		if (!app.mspProtocol.info.multi_Capability.ExtendedAUXCapable) {
			if (rcAux > 1700) highlightColumn(AUX, 2);
			if (rcAux < 1300) highlightColumn(AUX, 0);
			if (rcAux >= 1300 && rcAux <= 1700) highlightColumn(AUX, 1);
		} else {
			if (rcAux>1000 && rcAux<=1230) highlightColumn(AUX,0);
			if (rcAux>1230 && rcAux<=1360) highlightColumn(AUX,1);
			if (rcAux>1360 && rcAux<=1490) highlightColumn(AUX,2);
			if (rcAux>1490 && rcAux<=1620) highlightColumn(AUX,3);
			if (rcAux>1620 && rcAux<=1750) highlightColumn(AUX,4);
			if (rcAux>1750) highlightColumn(AUX,5);
		}
	}

	private void addNewRow(String Name, String Rowtag) {

		//load table row
		TableRow TR;
		if (!app.mspProtocol.info.multi_Capability.ExtendedAUXCapable) {
			TR = (TableRow) getLayoutInflater().inflate(R.layout.aux_row, null, false);
		} else {
			TR = (TableRow) getLayoutInflater().inflate(R.layout.aux_ext_row, null, false);
		}

		((TextView) TR.findViewById(R.id.textViewName)).setText(Name);
		// Stores the tag on the row; the index-based helpers find rows by position, not by this
		// tag.
		TR.setTag(Rowtag);

		tableLayout.addView(TR);
	}

	private void setEnabled(int row, boolean active) {
		// The +2 skips the two title rows; green marks an active mode and red an inactive one.
		TableRow r = (TableRow) tableLayout.getChildAt(row + 2);
		((TextView) r.findViewById(R.id.textViewName)).setBackgroundColor(active ? getResources().getColor(R.color.Green) : getResources().getColor(R.color.Red));
	}

	/**
	 * Finds the checkbox whose tag equals the column number as a string and skips children without
	 * a tag, such as the name label. If no child matches, nothing changes.
	 */
	private void setChecked(int row, int column, boolean value) {
		TableRow r = (TableRow) tableLayout.getChildAt(row + 2);
		for (int i = 0; i < r.getChildCount(); i++) {
			if (r.getChildAt(i).getTag() != null) {
				if (r.getChildAt(i).getTag().equals(String.valueOf(column))) {
					((CheckBox) r.getChildAt(i)).setChecked(value);
					break;
				}
			}
		}
	}

	/**
	 * Looks up the checkbox the same way as setChecked and returns false when no child has a
	 * matching tag.
	 */
	private boolean getChecked(int row, int column) {
		boolean result = false;
		TableRow r = (TableRow) tableLayout.getChildAt(row + 2);
		for (int i = 0; i < r.getChildCount(); i++) {
			if (r.getChildAt(i).getTag() != null) {
				if (r.getChildAt(i).getTag().equals(String.valueOf(column))) {
					result = (((CheckBox) r.getChildAt(i)).isChecked());
					break;
				}
			}
		}
		return result;
	}

	/**
	 * Gives the current position's header cell the Carrot colour and resets the other cells of
	 * that AUX channel; the title cells are looked up by id on every call.
	 */
	private void highlightColumn(int AUX, int column) {
		if (!app.mspProtocol.info.multi_Capability.ExtendedAUXCapable) {
			TextView[] tv = new TextView[3];

			switch (AUX) {
				case 1:
					tv[0] = (TextView) findViewById(R.id.AUX1L);
					tv[1] = (TextView) findViewById(R.id.AUX1M);
					tv[2] = (TextView) findViewById(R.id.AUX1H);
					break;

				case 2:
					tv[0] = (TextView) findViewById(R.id.AUX2L);
					tv[1] = (TextView) findViewById(R.id.AUX2M);
					tv[2] = (TextView) findViewById(R.id.AUX2H);
					break;

				case 3:
					tv[0] = (TextView) findViewById(R.id.AUX3L);
					tv[1] = (TextView) findViewById(R.id.AUX3M);
					tv[2] = (TextView) findViewById(R.id.AUX3H);
					break;

				case 4:
					tv[0] = (TextView) findViewById(R.id.AUX4L);
					tv[1] = (TextView) findViewById(R.id.AUX4M);
					tv[2] = (TextView) findViewById(R.id.AUX4H);
					break;

				default:
					break;
			}
			for (int i = 0; i < tv.length; i++) {
				if (column == i) {
					tv[i].setBackgroundResource(R.color.Carrot);
				} else {
					tv[i].setBackgroundResource(R.color.SmallTitleBackground);
				}
			}
		}
		else {
			// Same as above with six header cells per AUX channel, whose ids are numbered by
			// channel and then position.
			TextView[] tv = new TextView[6];
			
			switch (AUX) {
				case 1:
					tv[0] = (TextView) findViewById(R.id.AUX11);
					tv[1] = (TextView) findViewById(R.id.AUX12);
					tv[2] = (TextView) findViewById(R.id.AUX13);
					tv[3] = (TextView) findViewById(R.id.AUX14);
					tv[4] = (TextView) findViewById(R.id.AUX15);
					tv[5] = (TextView) findViewById(R.id.AUX16);
					break;

				case 2:
					tv[0] = (TextView) findViewById(R.id.AUX21);
					tv[1] = (TextView) findViewById(R.id.AUX22);
					tv[2] = (TextView) findViewById(R.id.AUX23);
					tv[3] = (TextView) findViewById(R.id.AUX24);
					tv[4] = (TextView) findViewById(R.id.AUX25);
					tv[5] = (TextView) findViewById(R.id.AUX26);
					break;

				case 3:
					tv[0] = (TextView) findViewById(R.id.AUX31);
					tv[1] = (TextView) findViewById(R.id.AUX32);
					tv[2] = (TextView) findViewById(R.id.AUX33);
					tv[3] = (TextView) findViewById(R.id.AUX34);
					tv[4] = (TextView) findViewById(R.id.AUX35);
					tv[5] = (TextView) findViewById(R.id.AUX36);
					break;

				case 4:
					tv[0] = (TextView) findViewById(R.id.AUX41);
					tv[1] = (TextView) findViewById(R.id.AUX42);
					tv[2] = (TextView) findViewById(R.id.AUX43);
					tv[3] = (TextView) findViewById(R.id.AUX44);
					tv[4] = (TextView) findViewById(R.id.AUX45);
					tv[5] = (TextView) findViewById(R.id.AUX46);
					break;

				default:
					break;
			}
			for (int i = 0; i < tv.length; i++) {
				if (column == i) {
					tv[i].setBackgroundResource(R.color.Carrot);
				} else {
					tv[i].setBackgroundResource(R.color.SmallTitleBackground);
				}
			}
		}
	}

	/**
	 * Unchecks every child that has a tag, in every row including the title rows, treating each
	 * such child as a CheckBox.
	 */
	private void clear() {
		for (int j = 0; j < tableLayout.getChildCount(); j++) {
			TableRow r = (TableRow) tableLayout.getChildAt(j);
			for (int i = 0; i < r.getChildCount(); i++) {
				if (r.getChildAt(i).getTag() != null) {
					((CheckBox) r.getChildAt(i)).setChecked(false);
				}
			}
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		Log.d("nav", "onActivityResult");
		// Request code 5 matches the file picker started from the options menu.
		if (requestCode == 5) {
			if (resultCode == Activity.RESULT_OK) {
				String result = data.getStringExtra("fileName");
				File file = new File(Folders.FULL_PATH_TO_MWI_AUX_FOLDER + "/" + result);
				// Keeps the base name so that saving again suggests the same file.
				openedFile = file.getName().replace(".aux", "");
				// Set before loading, so even a failed load skips the read on the coming onResume.
				OnActivityResultFired = true;
				try {
					Boolean[][] loaded = (Boolean[][]) SerializeObjectsClass.DeserializeObject(file.getAbsolutePath());
					// The file must have one row per flight mode. A mismatch, a failed read or a
					// failed cast all end in the catch and show the error dialog, and the model
					// stays unchanged.
					if (loaded.length != app.mspProtocol.pidAux.FlightModesCount) throw new Exception("other flight modes");
					// The model is replaced before the table is filled, so an upload right after
					// loading sends these values unless the user edits them.
					app.mspProtocol.pidAux.AUXCheckbox = loaded;
					for (int i = 0; i < app.mspProtocol.pidAux.AUXCheckbox.length; i++) {
						for (int j = 0; j < app.mspProtocol.pidAux.AUXCheckbox[i].length; j++) {
							setChecked(i, j, app.mspProtocol.pidAux.AUXCheckbox[i][j]);
						}
					}
				} catch (Exception e) {
					DisplayInfoDialog(getString(R.string.Error), getString(R.string.ThisFileComesFromDifferentCnfiguration), getString(R.string.OK));
				}
			}
		}
	}

	/**
	 * A simple dialog with a single button that closes it; it cannot be dismissed any other way.
	 */
	private final void DisplayInfoDialog(String title, String text, String buttonText) {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(title)
				.setMessage(text)
				.setCancelable(false)
				.setNegativeButton(buttonText,
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int id) {
								dialog.cancel();
							}
						});
		AlertDialog alert = builder.create();
		alert.show();
	}

	/**
	 * Clears the ticks first, so stale states do not stay on screen until the MSP_BOX reply
	 * arrives and refills them.
	 */
	private void readDataFromMW() {
		swipeLayout.setRefreshing(true);
		clear();
		app.mspProtocol.SendOneMSPRequestWithoutPayload(MSP_BOX);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.menu_aux, menu);

		//disable file and upload items when no modes are known
		if (app.mspProtocol.pidAux.ModesNames.length == 0) {
			// Without rows, opening, saving or uploading would have no table to work on.
			menu.findItem(R.id.MenuOpenFileAUX).setEnabled(false);
			menu.findItem(R.id.MenuSaveFileAUX).setEnabled(false);
			menu.findItem(R.id.MenuSaveCheckbox).setEnabled(false);
		}

		return true;
	}


	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() == R.id.MenuOpenFileAUX) {
			Intent i = new Intent(this, FilePickerActivity.class);
			i.putExtra("extension", "aux");
			i.putExtra("path", Folders.FULL_PATH_TO_MWI_AUX_FOLDER);
			// The result comes back to onActivityResult with request code 5.
			startActivityForResult(i, 5);
		} else if (item.getItemId() == R.id.MenuSaveFileAUX) {
			AlertDialog.Builder alert = new AlertDialog.Builder(this);
			alert.setTitle(getString(R.string.EnterFileName));

			// Set an EditText view to get user input
			final EditText input = new EditText(this);
			input.setText(openedFile);
			alert.setView(input);

			alert.setPositiveButton(getString(R.string.Save), new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int whichButton) {
					// Saves pidAux.AUXCheckbox, which holds the last read, loaded or uploaded
					// states, not ticks changed on screen since then.
					String path = Folders.FULL_PATH_TO_MWI_AUX_FOLDER + "/" + input.getText().toString() + ".aux";
					SerializeObjectsClass.SerializeObject(app.mspProtocol.pidAux.AUXCheckbox, path);
				}
			});

			alert.setNegativeButton(getString(R.string.Cancel), new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int whichButton) {
					// Canceled.
				}
			});

			alert.show();
		} else if (item.getItemId() == R.id.MenuReadCheckbox) {
			readDataFromMW();
		} else if (item.getItemId() == R.id.MenuSaveCheckbox) {
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setIcon(R.drawable.ic_action_av_upload);
			builder.setTitle(getString(R.string.Continue));
			builder.setMessage(getString(R.string.SendDataToFC))
					.setCancelable(false)
					.setPositiveButton(getString(R.string.Yes),
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog, int id) {
									// Order matters: copy the ticks into the model, clear the
									// table, send MSP_SET_BOX, then MSP_EEPROM_WRITE. The EEPROM
									// reply starts the MSP_BOX read that refills the table.
									swipeLayout.setRefreshing(true);
									for (int i = 0; i < app.mspProtocol.pidAux.AUXCheckbox.length; i++) {
										for (int j = 0; j < app.mspProtocol.pidAux.AUXCheckbox[i].length; j++) {
											app.mspProtocol.pidAux.AUXCheckbox[i][j] = getChecked(i, j);
										}
									}
									clear();
									SendRequestMSP_SET_BOX();
									app.mspProtocol.SendOneMSPRequestWithoutPayload(MSP_EEPROM_WRITE);
								}
							})
					.setNegativeButton(getString(R.string.No),
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog, int id) {
									dialog.cancel();
								}
							});
			AlertDialog alert = builder.create();
			alert.show();
		} else return false;
		return true;
	}


    /**
     * Packs each mode's checkboxes into a bit mask, with checkbox j as bit j, and sends it
     * little-endian. The three-position form uses 12 checkboxes and 2 bytes per mode; with
     * checkboxes 0 and 2 set, the mask is 1 + 4 = 5 and the bytes are 0x05, 0x00. It expects at
     * least FlightModesCount rows in AUXCheckbox, and in the three-position form at least 12
     * columns per row.
     */
    public void SendRequestMSP_SET_BOX() {

		//OLD ONE
		if (!app.mspProtocol.info.multi_Capability.ExtendedAUXCapable) {
			List<Character> payload = new ArrayList<>();
			for (int i = 0; i < app.mspProtocol.pidAux.FlightModesCount; i++) {
				int AUX_BoxesState = 0;
				for (int aa = 0; aa < 12; aa++) {
					AUX_BoxesState = AUX_BoxesState + (1 << aa) * (app.mspProtocol.pidAux.AUXCheckbox[i][aa] ? 1 : 0);
				}
				payload.add((char) (AUX_BoxesState & 0xFF));
				payload.add((char) ((AUX_BoxesState >> 8) & 0xFF));
			}
			app.mspProtocol.SendOneRequestWithPayload(new MSPDecode.MSPFrame(MSP_SET_BOX, new Payload().setPayload(payload)));
		} else {
			//EXTENDED AUX ONE
			List<Character> payload = new ArrayList<>();
			// The extended form uses every checkbox in the row and 4 bytes per mode, lowest byte
			// first.
			for (int i = 0; i < app.mspProtocol.pidAux.FlightModesCount; i++) {
				long AUX_BoxesState = 0;
				for (int aa = 0; aa < app.mspProtocol.pidAux.AUXCheckbox[i].length; aa++) { //loop thru all AUX checkboxes
					AUX_BoxesState = AUX_BoxesState + (1 << aa) * ((app.mspProtocol.pidAux.AUXCheckbox[i][aa]) ? 1 : 0);
				}
				payload.add((char) ((int) (AUX_BoxesState) & 0xFF));
				payload.add((char) ((int) (AUX_BoxesState >> 8) & 0xFF));
				payload.add((char) ((int) (AUX_BoxesState >> 16) & 0xFF));
				payload.add((char) ((int) (AUX_BoxesState >> 24) & 0xFF));
			}
			app.mspProtocol.SendOneRequestWithPayload(new MSPDecode.MSPFrame(MSP_SET_BOX, new Payload().setPayload(payload)));
		}
    }

    //Timer to send specific requests
    private boolean killme = false;
    /**
     * On each tick it processes received data, sends the standard requests and reposts itself,
     * reading RefreshRate again so a change to the current profile applies on the next tick.
     */
    private Runnable update = new Runnable() {
        @Override
        public void run() {
            app.mspProtocol.ReadAndProcessData();
			app.mspProtocol.SendStandardRequests();

            if (!killme)
                mHandler.postDelayed(AUXActivityNEW.this.update, app.settings.profiles.getCurrentProfile().RefreshRate);
        }
    };

}
