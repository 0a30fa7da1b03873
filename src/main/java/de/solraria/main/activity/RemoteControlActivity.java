/*
 * Mirrors a remote device's two-row LCD on screen and sends on-screen button presses to it as
 * command strings through KLineCommandHandler. LCDContentUpdater is started and stopped here to
 * drive frame requests. Each frame reaches onLcdDataReady, which converts it with
 * DTCOLCDContentData and reads a four-character screen code at a fixed offset. It then chooses how
 * the rows are drawn: blinking fields, a flashing tail after a '?', or an automatic OK on timeout
 * screens. onCommandSuccess moves the edit cursor on the main manual screen and asks for the next
 * frame 30 ms later, so the two callbacks share menuState, the cursor, the six position flags and
 * several one-shot flags. Lifecycle order matters: onResume registers listeners and starts the
 * updater, onPause and onStop stop it, and the printout flag keeps the connection open while
 * SequenceManager runs.
 */
package de.solraria.main.activity;

import android.bluetooth.BluetoothAdapter;
import android.content.ComponentName;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.preference.PreferenceManager;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import de.solraria.dtco.bt.activities.BtDeviceListActivity;
import de.solraria.dtcorc.DTCOLCDContentData;
import de.solraria.dtcorc.DTCOWiFiPasswordDialog;
import de.solraria.dtcorc.LCDContentUpdater;
import de.solraria.dtcorc.SequenceManager;
import de.solraria.messaging.Constants;
import de.solraria.russian.activity.R;
import de.solraria.util.Preferences;

import java.util.ArrayList;

/**
 * Implements the listener interfaces so the command handler, the password dialog and the mediator
 * can call back into this screen. Toasts and the status icon are posted through runOnUiThread so
 * these callbacks can trigger them from any thread.
 */
public class RemoteControlActivity extends FragmentActivity implements DTCOWiFiPasswordDialog.BluetoothSettingsListener,
        KLineCommandHandler.DTCOConnectionStatus, KLineCommandHandler.DTCOCommandSatus,
        KLineCommandHandler.CommandListener, MediatorBetweenHomeNOtherActivities.HomeReceiveListener
{
    /**
     * Request codes for startActivityForResult. onActivityResult switches on them to tell the
     * device picker, the enable-adapter prompt and the printout sequence apart.
     */
    private final static int REQUEST_FIND_DEVICE = 1;
    private final static int REQUEST_ENABLE_BT = 2;
    private final static int PRINTOUT_SEQUENCE = 3;
    private static final String QUESTION_MARK = "?";
    private static final String SPACE = " ";
    private final static int BLUETOOTH_PASSWORD_LENGTH = 6;
    /**
     * Button command strings passed to executeCommand. onCommandSuccess matches the handler's
     * reported command against a constant with its first two characters removed, so "BB0108" is
     * recognised there as "0108".
     */
    public static final String DTCO_CMD_BTN_DOWN = "BB0105";
    public static final String DTCO_CMD_BTN_UP = "BB0106";

    private static final String DTCO_CMD_BTN_OK = "BB0108";
    private static final String DTCO_CMD_BTN_BACK = "BB0107";

    private static final String DTCO_CMD_BTN_EJECT_LEFT = "BB0102";
    private static final String DTCO_CMD_BTN_EJECT_RIGHT = "BB0103";
    private static final String DTCO_CMD_BTN_ACTIVITY_RIGHT = "BB0104";
    private static final String DTCO_CMD_BTN_ACTIVITY_LEFT = "BB0101";
    /**
     * Four-character screen codes compared with menuState, which onLcdDataReady cuts from
     * characters 386 to 389 of each raw frame. Each code selects a display branch there.
     */
    private static final String ADDITIONAL_ENTRY_SCREEN = "300C";
    private static final String ERROR_TAG = "RemoteControl on reply error";
    private static final String MAIN_MANUAL_SCREEN ="100E" ;
    private static final String END_COUNTRY_SCREEN = "200E";
    private static final String BEGIN_COUNTRY_SCREEN = "400E";
    private static final String END_COUNTRY = "120E";
    private static final String BEGIN_COUNTRY = "130E";
    private static final String LOCATION_SCREEN = "400C";
    private static final String CONFIRM_ENTRY_SCREEN = "700E";
    private static final String TIMEOUT_ENTRY_ADDITION_SCREEN = "740C";
    private static final String TIMEOUT_OTHER_SCREENS ="710E" ;

    /**
     * Converts each raw frame into display text. This class splits that text at half its length
     * into the top and bottom rows.
     */
    private DTCOLCDContentData m_lcdDataParser;

    /**
     * Started on resume, on reconnect and after a printout. Stopped on pause, stop, state save,
     * printout start, disconnect and after too many failed content requests.
     */
    private LCDContentUpdater m_LCDUpdater;

    /**
     * Shared instance from getInstance. It sends button and content commands and reports their
     * outcome back to this activity.
     */
    private KLineCommandHandler mDTCOCmdHandler;

    /**
     * Set only in onServiceConnected and cleared on stop, failure and loss. It gates the bind call
     * after a device has been picked.
     */
    private boolean mIsBoundToService = false;
    /**
     * Last parsed display text. onConfigurationChanged reuses it to refill the rows, and the colon
     * toggle for unrecognised screens rewrites it in place.
     */
    private String m_lcdContent = null;

    private BluetoothAdapter mBluetoothDevice = null;
    /**
     * True while the printout sequence runs, so onStop keeps the connection. onStart clears it
     * again.
     */
    private boolean mIsPrintoutStarted = false;
    /**
     * Posts the follow-up content request 30 ms after each successful command.
     */
    private Handler mDelayTask;
    private RemoteControlActivity mSelfReference;
    private ImageView smartlinkStatusImageView;
    private SharedPreferences prefs;
    /**
     * Six flags, one per cursor slot. Index 0 is set true in init and never changed, so a backward
     * search from any higher slot always finds a target. setPossibleCursorPositions only sets
     * indices 1 to 5.
     */
    private ArrayList<Boolean> possible_cursor_positions;
    /**
     * Set by the up and down buttons. It is read when OK is confirmed at slot 5 to decide whether
     * the cursor restarts at 0.
     */
    private boolean isValueChangedAtLastCursorPosition;
    private TextView lastUpdatedOnTextView;
    private String lastUpdatedOnString;
    /**
     * Each flag lets its timeout screen get a single automatic OK. The non-timeout branches of
     * onLcdDataReady clear them again.
     */
    private boolean sentOkEntryScreen=false;
    private boolean sentOkConfirmScreen=false;
    private MediatorBetweenHomeNOtherActivities objMediatorBetweenHomeNOtherActivities;
    /**
     * False until the first frame of a blinking screen has been shown in full. Unrecognised
     * screens reset it, so the next blinking screen starts visible.
     */
    private boolean firstTime=false;
    /**
     * Screen code of the latest frame. It keeps its previous value when a frame is too short to
     * hold a code.
     */
    private String menuState = "";
    /**
     * Slot 0 to 5 in possible_cursor_positions. translate maps it to a character index of the
     * bottom row. It is persisted in preferences under CURRENT_CURSOR_POSITION and restored in
     * init.
     */
    private int currentCursorPosition = 0;
    /**
     * Lets the main manual screen write the full bottom row once on entry before blink starts
     * toggling it. The other screens reset it.
     */
    private boolean isBlinking = false;
    /**
     * entryDate and lastWithdrawalDate hold the bottom and top rows of the latest main manual
     * frame.
     */
    private String entryDate = "" ;
    private String lastWithdrawalDate = "" ;
    private int counter;
    /**
     * Makes slot computation run once per visit of the main manual screen. It is cleared by the
     * confirm and location screens, and when the edited bottom row differs from firstEntryDate.
     */
    private boolean setPositionsOnce = false;
    /**
     * Bottom row captured when the cursor slots were last computed; onCommandSuccess compares it
     * with entryDate.
     */
    private String firstEntryDate = "";
    /**
     * Accumulates a text trace of each frame, the screen it matched, cursor moves and the rows
     * finally shown.
     */
    private String stringForFile = "";
    @Override
    public void onCreate( Bundle savedInstanceState )
    {
        super.onCreate(savedInstanceState);

        // The feature has to be requested before setContentView. The returned flag decides below
        // whether the custom title layout is installed.
        boolean customTitleSupported = requestWindowFeature( Window.FEATURE_CUSTOM_TITLE );

        setContentView(R.layout.remote_control);
        counter = 0;

        // A disabled remote-control preference only produces a toast; the screen still loads and
        // works.
        boolean isButtonEnabled = Preferences.getBooleanPreference(this, Constants.isRemoteControlEnabled);
        if (!isButtonEnabled)
        {
            String isNotEnabledMessageString = this.getString(R.string.remotecontrolnotnabled);
            showToastMessage(isNotEnabledMessageString, false);
        }

        // Kept so anonymous Runnables and listener registration can pass the activity, where this
        // would refer to the inner object.
        mSelfReference = this;
        prefs = PreferenceManager.getDefaultSharedPreferences(mSelfReference);

        // set custom title view
        if (customTitleSupported) {
            getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.custom_title_bar);
        }

        //Get reference to connection status icon image
        smartlinkStatusImageView = (ImageView) findViewById(R.id.connection_status);

        //get reference to the MediatorBetweenHomeNOtherActivities class
        objMediatorBetweenHomeNOtherActivities = MediatorBetweenHomeNOtherActivities.getInstance();

        // Gets the Bluetooth default adapter
        mBluetoothDevice = BluetoothAdapter.getDefaultAdapter();
        isValueChangedAtLastCursorPosition = false;
        // init reads prefs, so it has to run after prefs is assigned.
        init(savedInstanceState);
    }

    @Override
    protected void onPause()
    {
        // Only a connected handler has a running updater and a registered listener to undo.
        // initLCD starts the updater again on resume.
        if (mDTCOCmdHandler.isConnected())
        {
            m_LCDUpdater.stopExecution();
            // Unregister listener
            mDTCOCmdHandler.unregisterDTCOListener();
        }
        super.onPause();
    }

    private void init(Bundle savedInstance)
    {
        // Restores the cursor from preferences. The default is the field's initial 0, because
        // nothing has changed it yet at this point.
        currentCursorPosition = prefs.getInt(Constants.CURRENT_CURSOR_POSITION,currentCursorPosition);
        // Only slot 0 starts enabled. setPossibleCursorPositions enables more once a main manual
        // frame arrives.
        possible_cursor_positions = new ArrayList<Boolean>();
        possible_cursor_positions.add(0,true);
        possible_cursor_positions.add(1,false);
        possible_cursor_positions.add(2,false);
        possible_cursor_positions.add(3,false);
        possible_cursor_positions.add(4,false);
        possible_cursor_positions.add(5,false);
        // Get font for dtco display
        Typeface dtcoFont  = Typeface.createFromAsset(this.getAssets(), getString(R.string.file_dtco_font));
        //set font for both Text Views of LCD
        //get reference to top row of LCD display
        TextView tvtopRow = (TextView)findViewById(R.id.et_dtcodisplay_top_row);
        tvtopRow.setTypeface(dtcoFont);
        //get reference to bottom row of LCD display
        TextView tvBottomRow = (TextView)findViewById(R.id.et_dtcodisplay_bottom_row);
        tvBottomRow.setTypeface(dtcoFont);

        //After orientation change restore the LCD rows
        if (savedInstance != null)
        {
            // Rows saved by onSaveInstanceState are put back, so the display is not blank until
            // the next frame arrives.
            TextView topLCDRow = (TextView)this.findViewById(R.id.et_dtcodisplay_top_row);
            topLCDRow.setText(savedInstance.getCharSequence(getString(R.string.lcd_top_row_key)));
            TextView bottomLCDRow = (TextView)this.findViewById(R.id.et_dtcodisplay_bottom_row);
            bottomLCDRow.setText(savedInstance.getCharSequence(getString(R.string.lcd_bottom_row_key)));

        }

        m_lcdDataParser = new DTCOLCDContentData();
        // Calls Init function of DTCOLCDContentData Parser, assets and file path of hte hexa equivalent to the font mapped are passed
        m_lcdDataParser.Init(this.getAssets(), getString(R.string.file_path_mapped_font));

        // get the handler
        mDTCOCmdHandler = KLineCommandHandler.getInstance(getApplicationContext());

        // Sets the context
        mDTCOCmdHandler.setContext(this);

        // Instantiates and assigns the LCD reader
        m_LCDUpdater = new LCDContentUpdater(this, mDTCOCmdHandler);
        // Handler to repeat command sending
        mDelayTask = new Handler();
    }

    /**
     * This method initiates LCD listening, and notifies connection status
     */
    private void initLCD()
    {

        //set current activity as the listener for receiving broadcast on timeout
        objMediatorBetweenHomeNOtherActivities.registerHomeReceiveListener(mSelfReference);

        // Register listener
        mDTCOCmdHandler.registerCommandListener(this);
        // The icon is set to online here. onConnectionStatusChanged, onConnectionFailure and
        // onConnectionLost switch it back to offline.
        changeConnectionIconStatus(true);
        if (null != m_LCDUpdater)
        {
            m_LCDUpdater.startExecution();
        }
    }


    /*********************************************************************/
    /* BT Connection                                                   */
    /*********************************************************************/

    /**
     * Checks if the BT device is present in the system and if it is enabled or not,
     * if not it requests enabling it
     *
     * @returns true if the device is present and it is enabled, false if the BT device
     *          is not present or if it is not enabled yet
     */
    private boolean checkAndEnalbeBtDevice ()
    {
        // Returns true only when an adapter exists and is on. When it is off, the system prompt
        // starts and its answer comes back to onActivityResult as REQUEST_ENABLE_BT. With no
        // adapter, false is returned and no prompt is shown.
        boolean deviceEnabled = false;

        if (mBluetoothDevice != null)
        {
            if (!mBluetoothDevice.isEnabled())
            {
                Intent enableBtIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
                startActivityForResult(enableBtIntent, REQUEST_ENABLE_BT);
            }

            else
            {
                deviceEnabled = true;
            }
        }

        return deviceEnabled;
    }

    private void showBluetoothPasswordDialog()
    {
        FragmentTransaction ft = getSupportFragmentManager().beginTransaction ();

        Fragment prev = getSupportFragmentManager().findFragmentByTag(this.getString(R.string.bluetooth_dlg_fragment_tag));
        if (prev != null)
        {
            ft.remove(prev);
        }
        else
        {
            ft.addToBackStack(null);
        }
    }

    private void showBluetoothProgressDialog()
    {
        FragmentManager fragMng = getSupportFragmentManager();
        FragmentTransaction ft = fragMng.beginTransaction ();

        // Acts as a toggle. An existing progress dialog with this tag is removed; otherwise a new
        // one is shown. show() adds and commits the fragment under the tag, which
        // dismissProgressDialog later looks up.
        Fragment prev = fragMng.findFragmentByTag(this.getString(R.string.bluetooth_progrssdlg_fragment_tag));
        if (prev != null)
        {
            ft.remove(prev);
        }

        else
        {
            DialogFragment dlgFrag = ProgressFrgmentDialog.newInstance(getString(R.string.bluetooth_progrssdlg_title),
                    getString(R.string.bluetooth_progrssdlg_message), 0);
            dlgFrag.show (ft, this.getString(R.string.bluetooth_progrssdlg_fragment_tag));

        }
    }

    private void dismissProgressDialog (String dialogID)
    {
        FragmentManager fmgr = getSupportFragmentManager();
        // Does nothing when no fragment has the tag. The cast expects the tagged fragment to be a
        // DialogFragment.
        Fragment frg = fmgr.findFragmentByTag(dialogID);
        if (null != frg)
        {
            ((DialogFragment)frg).getDialog().dismiss();
        }
    }

    /**
     * To show Toast message to the user, this method can be called from the other thread
     * as well as well as from the main thread.
     *
     * @param message
     * @param isShort if true it will show a short message otherwise long
     */
    private void showToastMessage(final String message, final boolean isShort)
    {
        // Since this method can be called by the other thread need to create new
        // runnable and then go connect runnable object to the current thread
        this.runOnUiThread(new Runnable()
        {
            @Override
            public void run()
            {
                // This will be executed on the UI thread
                if (isShort)
                {
                    Toast.makeText(getApplicationContext(), message, Toast.LENGTH_SHORT).show();
                }

                else
                {
                    Toast.makeText(getApplicationContext(), message, Toast.LENGTH_LONG).show();
                }
            }
        });
    }

    /*********************************************************************/
    /* Other                                                             */
    /*********************************************************************/

    /**
     * This method is called when a button on the remote control is pressed.
     * It decides what (DTCO) signal to send.
     *
     * @param button is the pressed button
     */
    public void  buttonPressed(View button)
    {
        // Stays null for unknown view ids, so nothing is sent for them.
        String dtcoCmd = null;
        if (mDTCOCmdHandler.isConnected())
        {
            switch (button.getId())
            {
                case R.id.btn_keyLeft:
                    dtcoCmd = DTCO_CMD_BTN_BACK;
                    break;
                case R.id.btn_keyOK:
                    dtcoCmd = DTCO_CMD_BTN_OK;
                    break;
                case R.id.btn_keyUp:
                    dtcoCmd = DTCO_CMD_BTN_UP;
                    // Marks an edit, so that OK at the last cursor slot, handled in
                    // onCommandSuccess, resets the cursor to 0.
                    isValueChangedAtLastCursorPosition =true;
                    break;
                case R.id.btn_keyDown:
                    dtcoCmd = DTCO_CMD_BTN_DOWN;
                    isValueChangedAtLastCursorPosition = true;
                    break;
                case R.id.btn_activity_one:
                    dtcoCmd = DTCO_CMD_BTN_ACTIVITY_LEFT;
                    break;
                case R.id.btn_activity_two:
                    dtcoCmd = DTCO_CMD_BTN_ACTIVITY_RIGHT;
                    break;
                case R.id.btn_eject_left:
                    dtcoCmd = DTCO_CMD_BTN_EJECT_LEFT;
                    break;
                case R.id.btn_eject_right:
                    dtcoCmd = DTCO_CMD_BTN_EJECT_RIGHT;
                    break;
                default:

                    break;
            }

            if (null != dtcoCmd)
            {
                // The outcome returns through onCommandSuccess or onCommandError, which track the
                // cursor and request the next frame.
                mDTCOCmdHandler.executeCommand(this,dtcoCmd, null);
            }
        }
        else
        {
            Toast.makeText(this, getString(R.string.bluetooth_conn_not_connected), Toast.LENGTH_SHORT).show();
        }
    }

    /*********************************************************************/
    /* Menu                                                              */
    /*********************************************************************/

    @Override
    public boolean onCreateOptionsMenu( Menu menu )
    {
        super.onCreateOptionsMenu( menu );
        // Get the MenuInflater and inflate the menu
        MenuInflater menuInflater = this.getMenuInflater();
        menuInflater.inflate( R.menu.main_option_menu, menu );

        return true;
    }

    @Override
    public boolean onOptionsItemSelected( MenuItem menuItem )
    {
        boolean retValue = true;

        switch ( menuItem.getItemId() )
        {
            case R.id.mopm_item_driver_printout:
            {
                // Start the printout sequence
                if (mDTCOCmdHandler.isConnected())
                {
                    // Set before startActivityForResult, so the onStop that follows keeps the
                    // connection open for the sequence.
                    mIsPrintoutStarted = true;

                    // The updater and the listener are released while SequenceManager runs. The
                    // PRINTOUT_SEQUENCE result restores them.
                    m_LCDUpdater.stopExecution();
                    // Unregister listener
                    mDTCOCmdHandler.unregisterDTCOListener();
                    Intent intent = new Intent( this, SequenceManager.class );
                    startActivityForResult( intent, PRINTOUT_SEQUENCE );

                }
                else
                {
                    Toast.makeText (this,getString (R.string.bluetooth_conn_not_connected), Toast.LENGTH_SHORT).show ();
                }

                break;
            }
            default:
            {
                retValue = super.onOptionsItemSelected( menuItem );
                break;
            }
        }

        return retValue;
    }

    @Override
    protected void onActivityResult( int requestCode, int resultCode, Intent data )
    {
        switch ( requestCode )
        {
            case REQUEST_FIND_DEVICE:
            {
                //get the device address
                if (resultCode == RESULT_OK )
                {
                    // A RESULT_OK from the device list is expected to carry the address extra;
                    // data is read without a null check.
                    Bundle extras = data.getExtras();
                    String deviceAddress = extras.getString( BtDeviceListActivity.EXTRA_DEVICE_ADDRESS );
                    // Invalid addresses are ignored without any message to the user.
                    if (BluetoothAdapter.checkBluetoothAddress (deviceAddress))
                    {
                        // get the device name
                        String deviceName = mBluetoothDevice.getRemoteDevice(deviceAddress).getName();

                        // store the device name
                        mDTCOCmdHandler.storeDeviceName(deviceName);

                        // bind to connection service
                        if (!mIsBoundToService)
                        {
                            // bindtoDTCOConnService has an empty body, so mIsBoundToService
                            // changes only through onServiceConnected.
                            bindtoDTCOConnService();
                        }
                    }
                }
                break;
            }
            // A device already stored skips discovery. Otherwise the device list runs, and its
            // result re-enters this method as REQUEST_FIND_DEVICE.
            case REQUEST_ENABLE_BT:
            {
                //When the request to enable Bluetooth returns
                if ( resultCode == RESULT_OK )
                {
                    //Checking of the device has been found
                    if ( mDTCOCmdHandler.isDeviceKnown () )
                    {
                        // bind to connection service
                        bindtoDTCOConnService();
                    }

                    else
                    {
                        //initiate device discovery
                        Intent intent = new Intent(this, BtDeviceListActivity.class);
                        startActivityForResult(intent, REQUEST_FIND_DEVICE);
                    }
                }

                else
                {
                    // if the request is denied just show message to the user
                    Toast.makeText( this, getString( R.string.bluetooth_enabled_failed ), Toast.LENGTH_LONG ).show();
                    // When the user refuses to enable Bluetooth, the screen closes.
                    finish();
                }
                break;
            }
            case PRINTOUT_SEQUENCE:
            {
                // A failed or cancelled sequence unregisters again before the re-registration
                // below. A connected handler then gets its data listener and the updater back.
                if(RESULT_OK != resultCode)
                {
                    // Deregister listener
                    mDTCOCmdHandler.unregisterDTCOListener();
                }

                if (mDTCOCmdHandler.isConnected())
                {
                    // Register listener
                    mDTCOCmdHandler.registerDTCODataListener();

                    // Start scheduler
                    m_LCDUpdater.startExecution();
                }

                else
                {
                    showToastMessage(getString (R.string.bluetooth_conn_not_connected), false);
                }
                break;
            }
            default:
            {
                break;
            }
        }
    }

    @Override
    protected void onSaveInstanceState (Bundle saveInstance)
    {
        super.onSaveInstanceState(saveInstance);
        //save the connection status
        if(mDTCOCmdHandler != null)
        {
            // The connection state goes into the bundle under a string-resource key.
            saveInstance.putBoolean(getString (R.string.bluetooth_conn_status_bundle_id), mDTCOCmdHandler.isConnected());
        }

        else
        {
            saveInstance.putBoolean(getString (R.string.bluetooth_conn_status_bundle_id), false);
        }

        if(m_LCDUpdater != null)
        {
            // The updater stops here because the activity may be destroyed and recreated. onResume
            // starts it again.
            m_LCDUpdater.stopExecution ();
        }

        //save LCD row contents when orientation of screen changes
        TextView lcdRow = (TextView) this.findViewById ( R.id.et_dtcodisplay_bottom_row );
        // Both rows are stored under the same keys that init reads back.
        saveInstance.putCharSequence(getString(R.string.lcd_bottom_row_key), lcdRow.getText ());
        lcdRow = (TextView) this.findViewById ( R.id.et_dtcodisplay_top_row );
        saveInstance.putCharSequence(getString(R.string.lcd_top_row_key), lcdRow.getText ());
    }

    @Override
    protected void onStop()
    {
        super.onStop();

        if(m_LCDUpdater != null)
        {
            m_LCDUpdater.stopExecution();
        }

        // if printout is not started then disable the connection
        if (!mIsPrintoutStarted)
        {
            // Skipped during a printout, so the connection survives while SequenceManager is in
            // front.
            mDTCOCmdHandler.disableConnection();

            // Only the flag is cleared; no service is unbound here.
            if(mIsBoundToService)
            {
                mIsBoundToService = false;
            }
        }
    }

    @Override
    protected void onStart()
    {
        super.onStart();

        // Clears the printout flag on return, so a later onStop disables the connection again.
        if ( mIsPrintoutStarted )
        {
            mIsPrintoutStarted = false;
        }
    }

    /**
     * initLCD registers the listeners and starts the updater each time the screen comes to the
     * front, which pairs with the teardown in onPause.
     */
    @Override
    protected void onResume()
    {
        // initialized the LCD
        initLCD();
        //initiate timer for the screen
        Handler handler = new Handler();
        // The PIN entry timer starts 1 s after each resume; onDestroy stops it unless the screen
        // is finishing, as Home has restarted it on its resume by then.
        handler.postDelayed(new Runnable() {
            @Override
            public void run(){
                objMediatorBetweenHomeNOtherActivities.startPINEntryTimer();}
        }, 1000);
        counter = 1;
        super.onResume();
    }

    @Override
    public void onConfigurationChanged (Configuration newConfig)
    {
        super.onConfigurationChanged(newConfig);

        // Swaps the layout for the new orientation. Every view reference and the font must be
        // fetched again, because setContentView replaces all views.
        if (Configuration.ORIENTATION_LANDSCAPE == newConfig.orientation)
        {
            setContentView(R.layout.remote_control_land);
        }
        else
        {
            setContentView(R.layout.remote_control);
        }
        // The old icon view belongs to the discarded layout, so changeConnectionIconStatus needs
        // the new one.
        smartlinkStatusImageView = (ImageView) findViewById(R.id.connection_status);

        Typeface dtcoFont  = Typeface.createFromAsset(this.getAssets(), getString(R.string.file_dtco_font));
        //set font for both Text Views
        TextView dispTop = (TextView)findViewById(R.id.et_dtcodisplay_top_row);
        dispTop.setTypeface(dtcoFont);
        TextView dispBottom = (TextView)findViewById(R.id.et_dtcodisplay_bottom_row);
        dispBottom.setTypeface(dtcoFont);
        // The rows come from the last parsed content, split at half its length: 32 characters give
        // 0 to 15 and 16 to 31. With no frame yet, the rows stay empty.
        if (m_lcdContent != null)
        {
            dispTop.setText(m_lcdContent.subSequence ( 0, m_lcdContent.length() / 2 ));
            dispBottom.setText(m_lcdContent.subSequence (m_lcdContent.length() / 2 , m_lcdContent.length()));
        }

    }

    /**
     * Walks down from cursorPosition-1 to the nearest enabled slot and returns the input when none
     * is found. Above 0 that cannot happen, since slot 0 is always enabled. Example: with slots 0,
     * 1 and 4 enabled, cursor 4 gives 1.
     */
    private int getPreviousCursorPosition(int cursorPosition)
    {
        boolean found =false;
        for(int index = cursorPosition-1;index >= 0 && !found;index--)
        {
            if(possible_cursor_positions.get(index))
            {
                cursorPosition = index ;
                found = true;
            }
        }
        return cursorPosition;
    }
    /**
     * Walks up to the nearest enabled slot and returns the input unchanged when none lies above.
     * Example: with slots 0, 2 and 5 enabled, cursor 2 gives 5. The result is also appended to
     * stringForFile.
     */
    private int getNextCursorPosition(int cursorPosition)
    {
        boolean found =false;
        for(int index = cursorPosition+1;index < possible_cursor_positions.size() && !found;index++)
        {
            if(possible_cursor_positions.get(index))
            {
                cursorPosition = index ;
                found = true;
            }
        }
        stringForFile += "Cursor position 2 = "+ cursorPosition;
        return cursorPosition;
     }
    
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event)
    {
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Runs for each frame delivered to this listener. It reads the screen code, picks a branch
     * that decides what the two rows show, and finally resets the updater's error counter, so only
     * consecutive failures count toward the limit in onCommandError.
     */
    @Override
    public void onLcdDataReady(String data)
    {
        //add log for error report

        m_lcdContent = m_lcdDataParser.getLCDContent( data );
        TextView lcdTopRow = (TextView) findViewById(R.id.et_dtcodisplay_top_row);

        stringForFile +="################################################\n";
        stringForFile +="DATA : " + data+"\n";
        try{
              // Characters 386 to 389 hold the screen code. A shorter frame throws; the exception
              // is logged, and menuState keeps the previous frame's value.
              menuState = data.substring(386, 390);
              stringForFile +="Menu State : " + menuState+"\n";
        }
        catch (StringIndexOutOfBoundsException e)
        {
            if(e != null)
            {
                Log.v("inside onlcddataready",e.getMessage());
            }
        }

        //check  whether data is not null and data is properly received
        if(m_lcdContent != null && !menuState.equals("") )
        {
            // menuState is empty only until the first frame long enough to hold a code. A null
            // m_lcdContent skips all drawing, but the trace at the end still runs.
            if (lcdTopRow != null)
            {
                // The rows are the two halves of the parsed text; 32 characters split at 16.
                String upperRow = m_lcdContent.subSequence ( 0, m_lcdContent.length() / 2 ).toString();
                String bottomRow = m_lcdContent.subSequence (m_lcdContent.length() / 2 , m_lcdContent.length()).toString();

                if (menuState.equals(TIMEOUT_ENTRY_ADDITION_SCREEN))
                {

                    // Each timeout screen gets one OK through the mediator. The flag blocks
                    // repeats on later frames of the same screen until a non-timeout branch clears
                    // it.
                    if(!sentOkEntryScreen)
                    {
                        // send BB0108 to the SmartLink via BT
                        onsendCommand(Constants.SmartLink.KLINE,DTCO_CMD_BTN_OK);
                        Log.d("sent ok in additional entry screens","sent ok");
                        sentOkEntryScreen = true;
                        stringForFile +="Screen : timeout additional entry screen";

                    }

                }
                else if (menuState.equals(TIMEOUT_OTHER_SCREENS))
                {
                    // Clears isBlinking, so the next main manual frame first writes the full row.
                    isBlinking = false;
                    if(!sentOkConfirmScreen)
                    {
                        // send BB0108 to the SmartLink via BT
                        onsendCommand(Constants.SmartLink.KLINE, DTCO_CMD_BTN_OK);
                        Log.d("sent ok in other screens","sent ok");
                        sentOkConfirmScreen = true;
                    }
                    stringForFile +="Screen : timeout other screen";

                }

                // screens whose bottom row ends with a question mark: the part after it blinks
                else if (menuState.equals(ADDITIONAL_ENTRY_SCREEN) || menuState.equals(CONFIRM_ENTRY_SCREEN))
                {

                    if(menuState.equals(ADDITIONAL_ENTRY_SCREEN))
                    {
                        sentOkEntryScreen = false;
                        stringForFile +="Screen : additional entry screen";

                    }
                    // Reaching these screens resets the in-memory cursor. The confirm screen also
                    // clears the stored cursor and lets the slots be computed again.
                    currentCursorPosition = 0;
                    if (menuState.equals(CONFIRM_ENTRY_SCREEN))
                    {
                        stringForFile +="Screen : confirm entry screen";
                        sentOkConfirmScreen = false;
                        setPositionsOnce = false;
                        Preferences.setIntPreference(this,Constants.CURRENT_CURSOR_POSITION,0);

                    }

                    lcdTopRow.setText(upperRow);

                    TextView lcdBottomRow = (TextView) findViewById ( R.id.et_dtcodisplay_bottom_row );
                    // One space is built for each character after the '?'. With a 16-character row
                    // and '?' at 10, five spaces follow, so the blanked row is characters 0 to 10
                    // plus five blanks, again 16 long. With no '?', the index is -1 and the
                    // blanked row is all spaces.
                    int questionMarkIndex = bottomRow.indexOf ( QUESTION_MARK );
                    String textForQuestionMark = "";

                    for ( int index = questionMarkIndex ; index < bottomRow.length() - 1; index++ )
                    {
                        textForQuestionMark += " ";
                    }
                    String textToDisplay = bottomRow.substring(0, questionMarkIndex+1);
                    String bottomLineToBeDisplayed = textToDisplay + textForQuestionMark;

                    // Toggle: if the text after '?' on screen is blank, the full row is shown,
                    // otherwise the blanked one, so the tail flashes from frame to frame. The
                    // first frame of such a screen is always shown in full.
                    if(firstTime)
                    {
                        String textForComparison = lcdBottomRow.getText().toString().substring(questionMarkIndex+1);
                        if(textForComparison.equals(textForQuestionMark))
                        {
                            lcdBottomRow.setText(bottomRow);
                        }
                        else
                        {
                            lcdBottomRow.setText(bottomLineToBeDisplayed);
                        }
                    }

                    else
                    {

                        lcdBottomRow.setText(bottomRow);
                        firstTime = true;
                    }

                }

                // main manual entry screen: the field at the cursor position blinks
                else if (menuState.equals(MAIN_MANUAL_SCREEN))
                {
                    // Kept for onCommandSuccess, which compares entryDate with firstEntryDate when
                    // OK is confirmed at the last slot.
                    lastWithdrawalDate = upperRow;
                    entryDate = bottomRow;

                    Log.d("current cursor position",String.valueOf(currentCursorPosition));

                    stringForFile +="Screen : main manual screen";
                    sentOkConfirmScreen = false;
                    sentOkEntryScreen = false;
                    lcdTopRow.setText(upperRow);

                    TextView lcdBottomRow = (TextView) findViewById ( R.id.et_dtcodisplay_bottom_row );
                        for(int i = 0;i<possible_cursor_positions.size();i++)
                        {
                            Log.d("isPosition enabled ?", String.valueOf(possible_cursor_positions.get(i)) + " for " + i);
                        }

                        if (!setPositionsOnce) {
                            // The field keeps the bottom row, which onCommandSuccess compares with
                            // entryDate. getMinimumDate returns the top row unchanged.
                            firstEntryDate = bottomRow;
                            String startDate = getMinimumDate(upperRow);
                            setPossibleCursorPositions(startDate, bottomRow);
                            setPositionsOnce = true;
                        }
                        // On the first frame after another screen, the full row is written, so
                        // blink starts by blanking the field.
                        if (!isBlinking)
                        {
                            isBlinking = true;
                            lcdBottomRow.setText(bottomRow);
                        }
                        // blink reads what is on screen and returns the opposite state for the
                        // field under the cursor, so successive frames flash that field.
                        String textToBeDisplayed = blink(currentCursorPosition, bottomRow, lcdBottomRow.getText().toString());
                        lcdBottomRow.setText(textToBeDisplayed);
                        // Persisting the cursor lets init restore it after the activity is
                        // recreated.
                        SharedPreferences.Editor editor = prefs.edit();
                        editor.putInt(Constants.CURRENT_CURSOR_POSITION, currentCursorPosition);
                        editor.commit();

                }

                // location and country screens: the whole bottom row blinks
                else if (menuState.equals(LOCATION_SCREEN) || menuState.equals(END_COUNTRY) || menuState.equals(
                        BEGIN_COUNTRY) || menuState.equals(END_COUNTRY_SCREEN) || menuState.equals(BEGIN_COUNTRY_SCREEN))
                {

                    // The location screen ends a manual entry pass. The slots are computed again
                    // on the next main manual frame, and the stored cursor goes back to 0.
                    if(menuState.equals(LOCATION_SCREEN)){
                        setPositionsOnce = false;
                        stringForFile +="Screen : location screen";
                        SharedPreferences.Editor editor = prefs.edit();
                        editor.putInt(Constants.CURRENT_CURSOR_POSITION, 0);
                        editor.commit();
                    }

                    else if(menuState.equals(END_COUNTRY)){
                        stringForFile +="Screen : END_COUNTRY";
                    }
                    else if(menuState.equals(BEGIN_COUNTRY)) {
                        stringForFile +="Screen : BEGIN_COUNTRY ";
                    }
                    else if(menuState.equals(END_COUNTRY_SCREEN)) {
                        stringForFile +="Screen : END_COUNTRY_SCREEN";
                    }
                    else if(menuState.equals(BEGIN_COUNTRY_SCREEN)) {
                        stringForFile +="Screen : BEGIN_COUNTRY_SCREENn";
                    }
                    isBlinking = false;
                    sentOkConfirmScreen =false;
                    sentOkEntryScreen = false;

                    lcdTopRow.setText(upperRow);
                    TextView lcdBottomRow = (TextView) findViewById ( R.id.et_dtcodisplay_bottom_row );

                    // getSubstituteForSecondRow returns only spaces, so the row alternates between
                    // its full text and blanks. An on-screen row that is blank after trim is
                    // refilled.
                    if (firstTime)
                    {
                        Log.d("fontsize" , String.valueOf(lcdBottomRow.getTextSize()));
                        String textToBeDisplayed = getSubstituteForSecondRow(bottomRow, 0);
                        if (lcdBottomRow.getText().toString().trim().equals(""))
                        {
                            lcdBottomRow.setText(bottomRow);
                        }
                        else
                        {
                            lcdBottomRow.setText(textToBeDisplayed);
                            Log.d("fontsize of space" , String.valueOf(lcdBottomRow.getTextSize()));

                        }

                    }
                    else
                    {
                        lcdBottomRow.setText(bottomRow);
                        firstTime = true;
                    }
                }
                else
                {
                    stringForFile +="Screen : OTHER_SCREEN";
                    sentOkConfirmScreen =false;
                    sentOkEntryScreen = false;
                    firstTime = false;
                    // Toggles index 2 between ':' and a space on successive frames. If both the
                    // content and the shown row contain ':', the first ':' in the content becomes
                    // a space. If the shown row reads digit, digit, space, digit, digit and the
                    // new content starts the same way, its first space, at index 2, becomes ':'.
                    if (lcdTopRow.getText().length() >= 5)
                    {
                        String mainManualRowTobeParsed = lcdTopRow.getText().subSequence(0, 5).toString();
                        //if the time shown has a ':' replace it with a space
                        if (m_lcdContent.contains(":") && mainManualRowTobeParsed.contains(":"))
                        {
                            m_lcdContent = m_lcdContent.replaceFirst("[:]", " ");
                        }
                        //replace space with ':'
                        else if (Character.isDigit(mainManualRowTobeParsed.charAt(0)) && Character.isDigit(mainManualRowTobeParsed.charAt(1)) && Character.isDigit(mainManualRowTobeParsed.charAt(3)) && Character.isDigit(mainManualRowTobeParsed.charAt(4)) && Character.isSpaceChar(mainManualRowTobeParsed.charAt(2)))
                        {
                            mainManualRowTobeParsed = m_lcdContent.substring(0, 5);
                            if (Character.isDigit(mainManualRowTobeParsed.charAt(0)) && Character.isDigit(mainManualRowTobeParsed.charAt(1)) && Character.isDigit(mainManualRowTobeParsed.charAt(3)) && Character.isDigit(mainManualRowTobeParsed.charAt(4)) && Character.isSpaceChar(mainManualRowTobeParsed.charAt(2)))
                            {
                                m_lcdContent = m_lcdContent.replaceFirst("[ ]", ":");
                            }
                        }
                    }
                    // The rows are split from m_lcdContent after any replacement, not taken from
                    // upperRow and bottomRow.
                    lcdTopRow.setText(m_lcdContent.subSequence(0, m_lcdContent.length() / 2));
                    TextView lcdBottomRow = (TextView) findViewById(R.id.et_dtcodisplay_bottom_row);
                    lcdBottomRow.setText(m_lcdContent.subSequence(m_lcdContent.length() / 2, m_lcdContent.length()));
                }

            }

        }
        // The trace records what is on screen after this frame, whichever branch ran.
        lcdTopRow = (TextView) this.findViewById ( R.id.et_dtcodisplay_top_row );
        stringForFile +="\nUpper Row : "+ lcdTopRow.getText()+"\n";
        lcdTopRow = (TextView) this.findViewById ( R.id.et_dtcodisplay_bottom_row );
        stringForFile += "Bottom Row : "+ lcdTopRow.getText()+"\n"+"\n"+"\n";
        // A frame arriving counts as success, so the failure count in onCommandError starts over.
        m_LCDUpdater.resetErrrorCmdCounter();
    }

    /**
     * substring(14) also throws StringIndexOutOfBoundsException for rows shorter than 15
     * characters. Neither exception is caught here or in onLcdDataReady, so
     * setPossibleCursorPositions is then not reached.
     */
    private String getMinimumDate(String firstEntryDate)
    {
        // parsing throws if the trailing field is not numeric
        Integer.parseInt(firstEntryDate.substring(14));
        return firstEntryDate;
    }

    /**
     * Each step replaces every occurrence of the current character with a space and keeps the
     * character at the same index, which is always that space. The result is a run of spaces as
     * long as bottomRow from startIndex: a 16-character row with startIndex 0 gives 16 spaces.
     */
    private String getSubstituteForSecondRow(String bottomRow , int startIndex)
    {
        String textForSpace= "";
        for ( int index = startIndex ; index < bottomRow.length(); index++ )
        {
            Character charToRep = bottomRow.charAt(index);
            CharSequence temp = bottomRow.replace (charToRep,' ');
            Character c = temp.charAt(index);
            textForSpace += c;
        }
        Log.d("font substitute" , textForSpace);
        Log.d("font text length" , String.valueOf(textForSpace.length()));
        return textForSpace;
    }

    /**
     * Works on two-character fields whose last character sits at translate(cursorPosition).
     * Example: cursor 2 maps to index 6; if index 6 on screen is not a space, characters 5 and 6
     * become spaces and the rest of date is kept, otherwise the full date returns. Slot 0 maps to
     * index 0 and blanks only that character, and the final-index case blanks the last two.
     */
    private String blink(int cursorPosition, String date, String setText)
    {
        String blinkText = "";

        cursorPosition = translate(cursorPosition);
        // if the character at the cursor position is currently shown, blank it; otherwise show the full date
        if (setText.charAt(cursorPosition) != ' ')
        {
            if (cursorPosition == 0){
                blinkText = " " + date.substring(cursorPosition + 1);

            }
            else if(cursorPosition == date.length()-1){
                blinkText = date.substring(0, cursorPosition - 1)+" "+" ";
            }
            else {
                blinkText = date.substring(0, cursorPosition - 1)+" "+" "+date.substring(cursorPosition + 1);
            }
        }
        else
        {
            blinkText =date;
        }
        return blinkText;
    }

    /**
     * Maps cursor slots 1 to 5 to character indices 3, 6, 9, 12 and 15, three apart. Slot 0 and
     * any other value give 0.
     */
    private int translate(int value)
    {
        int returnValue = 0;

        if(value == 1)
        {
            returnValue = 3;
        }
        else if(value == 2)
        {

            returnValue = 6;
        }
        else if(value == 3)
        {

            returnValue = 9;
        }
        else if(value == 4)
        {

            returnValue = 12;
        }
        else if(value == 5)
        {
            returnValue = 15;
        }

        return returnValue;
    }

    /**
     * Compares the rows field by field in the order 8–9, 5–6, 2–3, 11–12, then the tail from 14.
     * The first field that differs enables its slot and every slot checked after it, while the
     * slots of matching fields are disabled. Slot 3 is 8–9, 2 is 5–6, 1 is 2–3, 4 is 11–12 and 5
     * is the tail. Example: rows that match at 8–9 and 5–6 but differ at 2–3 disable slots 3 and 2
     * and enable 1, 4 and 5.
     */
    private void setPossibleCursorPositions(String startDate,String currentDate)
    {

        if ( startDate.substring ( 8, 10 ).equals ( currentDate.substring ( 8, 10 ) ) )
        {
            possible_cursor_positions.set ( 3, false );

            if ( startDate.substring ( 5, 7 ).equals ( currentDate.substring ( 5, 7 ) ) )
            {
                possible_cursor_positions.set ( 2, false );
                if ( startDate.substring ( 2, 4 ).equals ( currentDate.substring ( 2, 4 ) ) )
                {
                    possible_cursor_positions.set ( 1, false );
                    if ( startDate.substring ( 11, 13 ).equals ( currentDate.substring ( 11, 13 ) ) )
                    {
                        possible_cursor_positions.set ( 4, false );
                        // The test is current minus start. For example, 45 and
                        // 43 give 2 and enable position 5, while 44 and 43 give 1 and disable it.
                        // A tail that is not numeric throws NumberFormatException.
                        int currentDateLastOctet = Integer.parseInt ( currentDate.substring ( 14 ) );
                        int startDateLastOctet = Integer.parseInt ( startDate.substring ( 14 ) );
                        if ( (currentDateLastOctet - startDateLastOctet) > 1 )
                        {
                            possible_cursor_positions.set ( 5, true );
                        } else
                        {
                            possible_cursor_positions.set ( 5, false );
                        }
                    } else
                    {
                        possible_cursor_positions.set ( 4, true );
                        possible_cursor_positions.set ( 5, true );
                    }
                } else
                {
                    possible_cursor_positions.set ( 5, true );
                    possible_cursor_positions.set ( 4, true );
                    possible_cursor_positions.set ( 1, true );

                }

            } else
            {
                possible_cursor_positions.set ( 5, true );
                possible_cursor_positions.set ( 4, true );
                possible_cursor_positions.set ( 1, true );
                possible_cursor_positions.set ( 2, true );

            }

        } else
        {
            possible_cursor_positions.set ( 5, true );
            possible_cursor_positions.set ( 4, true );
            possible_cursor_positions.set ( 1, true );
            possible_cursor_positions.set ( 2, true );
            possible_cursor_positions.set ( 3, true );
        }
    }

    /*********************************************************************/
    /* DTCOListener                                                      */
    /*********************************************************************/

    @Override
    public void onCommandSuccess(String command, String data)
    {
        // Cursor tracking runs only on the main manual screen. The reported command lacks the
        // first two characters of the sent constant, hence substring(2).
        if ( menuState.equals ( MAIN_MANUAL_SCREEN ) )
        {
            // BACK moves to the previous enabled slot; at slot 0 it stays put.
            if ( currentCursorPosition != 0 && command.equals (DTCO_CMD_BTN_BACK.substring (2) ) )
            {
                isValueChangedAtLastCursorPosition =false;
                currentCursorPosition = getPreviousCursorPosition ( currentCursorPosition );
            }

        }
        if ( menuState.equals ( MAIN_MANUAL_SCREEN ) )
        {
            // OK below slot 5 moves to the next enabled slot, or stays put when none is left
            // above.
            if ( currentCursorPosition != 5 && command.equals ( DTCO_CMD_BTN_OK.substring (2) ) )
            {
                currentCursorPosition = getNextCursorPosition ( currentCursorPosition );
                stringForFile +=" Current Cursor Positon =  "+currentCursorPosition;

            }

            else if (menuState.equals(MAIN_MANUAL_SCREEN) &&
                    currentCursorPosition == 5 && command.equals(DTCO_CMD_BTN_OK.substring(2)))
            {
                // OK at slot 5 after an up or down press starts a new pass at 0. If the bottom row
                // now differs from the one captured when the slots were set, they are computed
                // again on the next frame. OK at slot 5 without an edit leaves the cursor there.
                if (isValueChangedAtLastCursorPosition)
                {
                    currentCursorPosition = 0;

                    if (!firstEntryDate.equals(entryDate))
                    {
                        setPositionsOnce = false;
                    }
                    isValueChangedAtLastCursorPosition = false;
                }
                stringForFile +=" Current Cursor Positon 5 =  "+currentCursorPosition;
            }
        }
        // Every successful command, including the content request itself, schedules another
        // content request 30 ms later, so frames keep arriving after each reply.
        mDelayTask.postDelayed ( new Runnable ()
        {
            @Override
            public void run ()
            {
                // request the LCD content again
                mDTCOCmdHandler.executeCommand ( mSelfReference, DTCOLCDContentData.DTCO_INTERNAL_STATE_INFORMATION, null );
            }
        }, 30 );
    }

    @Override
    public void onCommandError(String command, String error)
    {
        Log.d("Remote control onCommandError","Command = "+ command +"  Error = "+error);
        // count failed LCD content requests
        if ( DTCOLCDContentData.DTCO_INTERNAL_STATE_INFORMATION.contains ( command ) )
        {
            // Only failures of the content request count. The constant is tested with contains, so
            // a reported command that is any part of it matches. Once the counter reaches the
            // limit, the updater stops and the counter starts over; a frame arriving in
            // onLcdDataReady also resets it.
            if ( m_LCDUpdater.increaseErrorCmdCounter () >= LCDContentUpdater.LCD_REFRESH_ERROR_COUNTER_LIMIT )
            {
                m_LCDUpdater.stopExecution();
                m_LCDUpdater.resetErrrorCmdCounter();
                showToastMessage(getString (R.string.bluetooth_conn_failed), false);
            }
        }
    }

    /*********************************************************************/
    /* Interfaces                                                      */
    /*********************************************************************/
    @Override
    public void onBluetoothSettingsAccetped(String btPassword)
    {
        // check if the password is 6 character long,
        // because we allow 6 character long passwords
        if ( BLUETOOTH_PASSWORD_LENGTH == btPassword.length())
        {
            // The progress dialog appears before the PIN is stored. It stays until a connected
            // status, a failure or a loss dismisses it by its tag.
            showBluetoothProgressDialog();
            // store the password
            mDTCOCmdHandler.storeDevicePin(btPassword);
        }

        else
        {
            showToastMessage(getString(R.string.bluetooth_dlg_wrong_pin), false);
        }
    }

    @Override
    public void onConnectionStatusChanged (KLineCommandHandler.ConnectionStatus connStatus)
    {
        switch (connStatus)
        {
            case eConnectionStatus_Connected:
            {
                // A connected status clears the progress dialog, sets the icon online and restarts
                // the updater.
                dismissProgressDialog(this.getString (R.string.bluetooth_progrssdlg_fragment_tag));
                showToastMessage(getString(R.string.bluetooth_conn_ok), true);
                changeConnectionIconStatus(true);
                if (m_LCDUpdater != null)
                {
                    m_LCDUpdater.startExecution();
                }
                break;
            }

            // A disconnect stops the updater and shows the offline icon. Unlike onConnectionLost,
            // it leaves the progress dialog and the stored cursor alone.
            case eConnectionStatus_Dissconnected:
            {
                showToastMessage(getString(R.string.bluetooth_conn_failed), false);
                if (m_LCDUpdater != null)
                {
                    m_LCDUpdater.stopExecution();

                }
                changeConnectionIconStatus(false);
                break;
            }

            case eConnectionStatus_WrongPin:
            {
                // A wrong PIN stops the updater and asks for the password again.
                showToastMessage(getString(R.string.bluetooth_dlg_wrong_pin), false);
                if (m_LCDUpdater != null)
                {
                    m_LCDUpdater.stopExecution();

                }
                showBluetoothPasswordDialog();
                break;
            }

            case eConnectionStatus_PreviousSessionOpen:
            {
                showToastMessage(getString(R.string.bluetooth_dlg_session_already_opened), false);

                break;
            }

            default:
            {
                // Defult is intentionally left empty
                break;
            }
        }

        Log.d(RemoteControlActivity.class.getName(), "Connection status changed: " + connStatus.toString());
    }

    @Override
    public void onConnectionFailure(String errorMesssage)
    {
        //to remove the progress bar on failure
        dismissProgressDialog(this.getString(R.string.bluetooth_progrssdlg_fragment_tag));

        showToastMessage(errorMesssage, true);
        // The stored cursor is dropped, so the next init starts at slot 0 instead of a position
        // from the broken session.
        SharedPreferences.Editor editor = prefs.edit();
        editor.remove(Constants.CURRENT_CURSOR_POSITION);
        editor.commit();
        if(m_LCDUpdater != null)
        {
            m_LCDUpdater.stopExecution();
        }

        if(mIsBoundToService)
        {
            mIsBoundToService = false;
        }
        changeConnectionIconStatus(false);
    }

    private void changeConnectionIconStatus (final boolean isConnected)
    {
        // Posted to the UI thread so connection callbacks from any thread can call it. A null icon
        // view is skipped.
        RemoteControlActivity.this.runOnUiThread(new Runnable() {
            public void run() {
                if (smartlinkStatusImageView != null)
                {
                    // updates connection status icon
                    if (isConnected)
                    {
                        smartlinkStatusImageView.setImageResource(R.drawable.smartlinkonline);
                    } else
                    {
                        smartlinkStatusImageView.setImageResource(R.drawable.smartlinkoffline);
                    }
                }
            }
        });
    }

    /**
     * No service binding is performed here.
     */
    private void bindtoDTCOConnService()
    {
    }

    /**
     * Without a stored PIN the password dialog is requested; with one, the progress dialog is
     * shown.
     */
    public void onServiceConnected(ComponentName className,IBinder service)
    {
        // Mark that it has been bound to the service
        mIsBoundToService = true;

        // check if the PIN is known or not, based on that show the dialog or progress bar
        if (!mDTCOCmdHandler.isDevicePinKnown())
        {
            showBluetoothPasswordDialog();
        }

        else
        {
            showBluetoothProgressDialog();
        }
    }

    public void onServiceDisconnected(ComponentName className)
    {
    }



    @Override
    public void onBluetoothDialogCancelled()
    {
        // Cancelling the dialog shows the same message as a wrong PIN.
        showToastMessage(getString(R.string.bluetooth_dlg_wrong_pin), false);
    }
    /**
     * This method gets the reply to a sent message.
     */
    @Override
    public void onReplyCommand(int iface, String id, String data)
    {
        if (data != null)
        {
            Log.d("inside on MessageReply", "iface" + iface + "error" + id + "replyData" + data);
            // Replies whose id contains "FE" or whose data is exactly "7E" are logged under
            // ERROR_TAG and not passed on; all others go to the handler. A reply with null data is
            // dropped without a log.
            if (!id.contains("FE") && !data.equals("7E"))
            {

                mDTCOCmdHandler.gotMessageReply(iface, id, data);
            } else
            {
                Log.d(ERROR_TAG, id + ";" + data);
            }
        }
    }

    @Override
    public void onConnectionLost()
    {
        // Does the same cleanup as onConnectionFailure, but shows a fixed failure message instead
        // of the reported one.
        dismissProgressDialog(this.getString(R.string.bluetooth_progrssdlg_fragment_tag));
        showToastMessage(getString(R.string.bluetooth_conn_failed), false);
        SharedPreferences.Editor editor = prefs.edit();
        editor.remove(Constants.CURRENT_CURSOR_POSITION);
        editor.commit();

        if(m_LCDUpdater != null)
        {
            m_LCDUpdater.stopExecution();
        }

        if(mIsBoundToService)
        {
            mIsBoundToService = false;
        }
        changeConnectionIconStatus(false);

    }

    @Override
    public void onsendCommand(int iFace, String command)
    {
        // Sends through the shared mediator instead of mDTCOCmdHandler.executeCommand, as the
        // automatic OK for timeout screens in onLcdDataReady does.
        objMediatorBetweenHomeNOtherActivities.send(iFace,command);
    }

    @Override
    protected void onDestroy()
    {
        if (!isFinishing())
        {
            objMediatorBetweenHomeNOtherActivities.stopPINEntryTimer();
        }
        super.onDestroy();
    }
}
