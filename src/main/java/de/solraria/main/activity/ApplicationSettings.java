/*
 * Shows DTCO and SmartLink device information as key/value rows in a list switched by tab buttons.
 * On creation it fills the DTCO rows from stored version parts and the remote-control preference.
 * It then registers with the shared mediator, stops its PIN entry timer and sends the first
 * configuration request. Each reply in `onReplyCommand` adds one row and sends the next request,
 * with `flag` recording which reply is expected. The last reply adds the registration row, shows
 * the DTCO list and restarts the timer. Most values are also appended to text log files.
 */
package de.solraria.main.activity;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TableRow;
import android.widget.TextView;

import de.solraria.messaging.Constants;
import de.solraria.pojo.SettingsDetail;
import de.solraria.russian.activity.R;
import de.solraria.util.Preferences;
import de.solraria.util.SmartlinkUtils;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Timer;

/**
 * This activity class provides the settings available in the application.
 */

public class ApplicationSettings extends Activity implements MediatorBetweenHomeNOtherActivities.HomeReceiveListener, View.OnClickListener
{
  /* vars related to broadcast reception */
  private ImageView smartlinkStatusImageView;
  /**
   * Shared mediator instance. It delivers replies to `onReplyCommand` once this activity is
   * registered as its listener.
   */
  private MediatorBetweenHomeNOtherActivities objMediatorBetweenHomeNOtherActivities;
  /* private variables */
  private ListView list;
  private Handler mHandler;
  private static final String MEDIATOR_TAG_EXTRA = "mediator";
  /** ApplicationSettings */
  private static final String TAG = ApplicationSettings.class.getSimpleName();
  private Timer timer;
  private int connected_flag = 0;
  private String pinEditTextString = "";
  private SettingsAdapter listAdapter = null;
  /**
   * Tab ids passed to `setAdapter`. The TIS-Web id has no list of its own.
   */
  private static final int DTCO_TAB = 1;
  private static final int SMARTLINK_TAB = 2;
  private static final int TISWEB_TAB = 3;
  /**
   * Rows behind the DTCO tab. They are filled in `init` and by the last step of the reply chain.
   */
  private ArrayList<SettingsDetail> dtcoDataAdapter = null;
  /**
   * Rows behind the SmartLink tab, filled one per reply by the steps for flags 0 and 2 to 5.
   */
  private ArrayList<SettingsDetail> smartLinkDataAdapter = null;
  private Button btnDtco;
  private Button btnSmartLink;
  private Button btnTisWeb;
  private String settingDataString, version1, version2, version3;
  private String ConnecttoTis;
  private String connecttotis_flag;
  TextView serialNumber, productionNumber, hardwareVersion, firmwareVersion, lastDateVersion;
  private TextView firmwareDate, pin;
  private static final String SEND22F194 = "22F194";
  private static final String SEND22F195 = "22F195";
  private static final String FIRMWARE_VERSION_COMMAND = "01";
  private String version = "";
  /**
   * Step of the request/reply chain: -2 before `init`, 0 while waiting for the first reply, 2 to 6
   * for later steps, and -1 once done. At -1 and 1 no branch matches, so replies are ignored.
   */
  private int flag = -2;
  private String stringSetting = "";
  private CheckBox connecttis;
  private TableRow trTab;
  /**
   * Set only after the final step. `onResume` checks it so that it does not restart the PIN timer
   * while loading is still in progress.
   */
  private boolean isAllDataReceived = false;
  
  

  /** Called when the activity is first created. */
  @Override
  protected void onCreate(Bundle savedInstanceState)
  {
    super.onCreate(savedInstanceState);

    // Android requires window features to be requested before `setContentView`, so this order must
    // stay.
    boolean customTitleSupported = requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
    setContentView(R.layout.settings_layout);
    if (customTitleSupported)
    {
      getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.custom_title_bar);
    }

    smartlinkStatusImageView = (ImageView) findViewById(R.id.connection_status);
    mHandler = new Handler();
    list = (ListView) findViewById(android.R.id.list);
    btnDtco = (Button) findViewById(R.id.dtcoTab);
    btnDtco.setOnClickListener(this);
    btnSmartLink = (Button) findViewById(R.id.smartLinkTab);
    btnSmartLink.setOnClickListener(this);
    btnTisWeb = (Button) findViewById(R.id.tisWebTab);
    btnTisWeb.setOnClickListener(this);

    version1 = Preferences.getStringPreference(this, Constants.DTCOVERSION1);
    version2 = Preferences.getStringPreference(this, Constants.DTCOVERSION2);
    version3 = Preferences.getStringPreference(this, Constants.DTCOVERSION3);

    /* the TIS-Web tab is switched off */
    if (Constants.APPLICATION_TYPE.equals(Constants.DRIVER_APPLICATION))
    {
      trTab = (TableRow) findViewById(R.id.trTabs);
      trTab.removeView(btnTisWeb);
    }
    else if (Constants.APPLICATION_TYPE.equals(Constants.FLEET_APPLICATION))
    {
      btnTisWeb.setVisibility(View.VISIBLE);
    }

    // Both lists must exist before `init`, which adds rows to the DTCO list.
    dtcoDataAdapter = new ArrayList<SettingsDetail>();
    smartLinkDataAdapter = new ArrayList<SettingsDetail>();

    listAdapter = new SettingsAdapter(ApplicationSettings.this);
    init(savedInstanceState);
  }

  /****************************************************** private code *****************************************************/
  private void init(Bundle savedInstance)
  {
    // Registering comes before the first `send`, so the reply to that request reaches this
    // activity's `onReplyCommand`.
    objMediatorBetweenHomeNOtherActivities = MediatorBetweenHomeNOtherActivities.getInstance();
    objMediatorBetweenHomeNOtherActivities.registerHomeReceiveListener(this);
    // The timer stays stopped while the chain runs. It is restarted at step 6 and by `onResume`
    // after that.
    objMediatorBetweenHomeNOtherActivities.stopPINEntryTimer();
    objMediatorBetweenHomeNOtherActivities.send(Constants.SmartLink.CONFIGURATION, FIRMWARE_VERSION_COMMAND);
    // Marks the first reply, to the firmware version request, as the expected one.
    flag = 0;

    SettingsDetail dtcoVersionRow = new SettingsDetail();
    dtcoVersionRow.setKey(getString(R.string.dtco) + Constants.SPACE + getString(R.string.infotext_version));
    // The three stored parts are joined with dots, for example "1", "2" and "3" give "1.2.3".
    version = version1 + "." + version2 + "." + version3;
    dtcoVersionRow.setValue(version);

    SmartlinkUtils.writeStringToTextFile("DTCO VERSION : " + version + "\n\n\n\n", Constants.CR346_LOG_FILE);
    stringSetting = "Setting Screen" + "\n\n\n";
    SmartlinkUtils.writeStringToTextFile(stringSetting, "SettingFile.txt");

    stringSetting = getString(R.string.dtco) + Constants.SPACE + getString(R.string.infotext_version) + " = " + version + "\n\n";
    dtcoDataAdapter.add(dtcoVersionRow);

    SettingsDetail remoteControlRow = new SettingsDetail();
    remoteControlRow.setKey(getString(R.string.remotecontrolenabledsettings));
    boolean isRemoteControlEnabled = Preferences.getBooleanPreference(ApplicationSettings.this, Constants.isRemoteControlEnabled);

    SmartlinkUtils.writeStringToTextFile("IS REMOTE CONTROL ENABLED : " + String.valueOf(isRemoteControlEnabled) + "\n\n\n\n", Constants.CR346_LOG_FILE);
    String value = getResources().getString(R.string.no);
    // Shown as the localised yes/no string rather than the raw boolean.
    if (isRemoteControlEnabled)
    {
      value = getResources().getString(R.string.yes);
    }
    remoteControlRow.setValue(value);
    stringSetting = getString(R.string.remotecontrolenabledsettings) + " = " + value + "\n\n";

    SmartlinkUtils.writeStringToTextFile(stringSetting, "SettingFile.txt");
    dtcoDataAdapter.add(remoteControlRow);
  }

  /**************************************************************************************************************
   * Method to convert seconds since the epoch to a date
   * 
   * @param value
   *          <int>
   * @return CharSequence
   *************************************************************************************************************/
  private CharSequence getDate(int value)
  {

    // Multiplying by the long 1000L keeps the milliseconds from overflowing int. For example,
    // 3,000,000 seconds becomes 3,000,000,000 ms, which is above the int maximum of 2,147,483,647.
    Date d = new Date(value * 1000L);
    // The last 6 characters, " HH:mm", are cut off. This leaves "dd/MM/yyyy" (16 - 6 = 10
    // characters), so only the date is shown, in the default time zone.
    SimpleDateFormat sdf = new SimpleDateFormat(Constants.DATE_FORMAT_FOR_VDO.substring(0, Constants.DATE_FORMAT_FOR_VDO.length() - 6));
    return sdf.format(d);
  }

  /**************************************************************************************************************
   * Method to convert hex data to ascii
   * 
   * @param hex
   *          <String>
   * @return String
   *************************************************************************************************************/
  private String convertToChar(String hex)
  {
    String printString = "";
    // Skips the first two hex digits and turns each following pair into one character. For
    // example, "AA4142" gives "AB". An odd length makes the last `substring(i, i + 2)` run past
    // the end and throw.
    for (int i = 2; i < hex.length(); i += 2)
    {
      // When the pair is the final one, `substring(i)` yields the same two digits as the else
      // branch.
      if ((i + 2) == hex.length())
      {
        printString += (char) (Integer.parseInt(hex.substring(i), 16));
      }
      else
      {
        printString += (char) (Integer.parseInt(hex.substring(i, i + 2), 16));

      }
    }
    settingDataString = "\n\n(convertToChar).. \nReturn String = " + printString;
    return printString;
  }

  private String convertFirmware(String hex)
  {
    String printString = "";
    String printString1 = "";
    // Reads groups of four hex digits after the first two. Each group becomes two characters, and
    // those are parsed as a decimal number. For example, "AA30313032" gives "01" then "02", so 1
    // and 2, and the result is "1.2". The `!=` test needs the length minus 2 to be a multiple of
    // 4, otherwise a `substring` call throws.
    for (int i = 2; i != hex.length();)
    {
      printString1 = "";
      printString1 += (char) (Integer.parseInt(hex.substring(i, i + 2), 16));
      i = i + 2;
      printString1 += (char) (Integer.parseInt(hex.substring(i, i + 2), 16));
      i = i + 2;
      printString += String.valueOf(Integer.parseInt(printString1)) + ".";
    }
    // Drops the trailing dot. This needs at least one group, since with no group the end index
    // would be -1.
    printString = printString.substring(0, printString.length() - 1);
    return printString;
  }

  @Override
  public void onReplyCommand(int iface, String error, String replyData)
  {

    Log.d("inside on ReplyCommand", "iface" + iface + "error" + error + "replyData" + replyData);

    // A reply equal to "7E", or an error containing "FE", is only logged. No next request is sent,
    // so the chain stays at its current step.
    if (!replyData.equals("7E") && !error.contains("FE"))
    {
      // Only this first step checks the interface. Later steps accept a reply from any interface.
      if (flag == 0 && iface == Constants.SmartLink.CONFIGURATION)
      {
        SettingsDetail firmwareVersionRow = new SettingsDetail();
        firmwareVersionRow.setKey(getString(R.string.firmversion));
        firmwareVersionRow.setValue(convertFirmware(replyData));
        // The log decodes the raw reply as characters, while the row shows the dotted number from
        // `convertFirmware`.
        stringSetting = "Row Data = " + replyData + "\n" + getString(R.string.firmversion) + " = " + convertToChar(replyData) + "\n\n";
        SmartlinkUtils.writeStringToTextFile(stringSetting, "SettingFile.txt");
        SmartlinkUtils.writeStringToTextFile("FIRMWARE VERSION : " + firmwareVersionRow.getValue() + "\n\n\n\n", Constants.CR346_LOG_FILE);
        smartLinkDataAdapter.add(firmwareVersionRow);
        // Each step sends the next request and then moves `flag` on, so that the request's reply
        // is handled by the matching branch.
        objMediatorBetweenHomeNOtherActivities.send(Constants.SmartLink.CONFIGURATION, "03");
        flag = 2;
      }
      else if (flag != 1)
      {
        if (flag == 2)
        {
          flag = 3;
          SettingsDetail lastDateRow = new SettingsDetail();
          lastDateRow.setKey(getString(R.string.lastdate));
          // The reply is decoded to characters, and those characters are read as hex seconds. For
          // example, "0000003C" gives 60 seconds after the epoch. The decoded text "FFFFFFFF"
          // leaves the row empty.
          if (!convertToChar(replyData).equals("FFFFFFFF"))
          {
            stringSetting = "Row Data = " + replyData + "\n" + getString(R.string.lastdate) + " = "
                + getDate(Integer.parseInt(convertToChar(replyData), 16)).toString() + "\n\n";
            SmartlinkUtils.writeStringToTextFile(stringSetting, "SettingFile.txt");
            lastDateRow.setValue(getDate(Integer.parseInt(convertToChar(replyData), 16)).toString());
          }
          else
          {
            stringSetting = "Row Data = " + replyData + "\n" + getString(R.string.lastdate) + " = " + "\n\n";
            SmartlinkUtils.writeStringToTextFile(stringSetting, "SettingFile.txt");
            lastDateRow.setValue("");
          }
          smartLinkDataAdapter.add(lastDateRow);
          objMediatorBetweenHomeNOtherActivities.send(Constants.SmartLink.CONFIGURATION, "02");
        }
        else if (flag == 3)
        {
          SettingsDetail firmwareDateRow = new SettingsDetail();
          firmwareDateRow.setKey(getString(R.string.firmwareDate));
          // Parsed like the last date, but without the "FFFFFFFF" check.
          firmwareDateRow.setValue(getDate(Integer.parseInt(convertToChar(replyData), 16)).toString());
          stringSetting = "Row Data = " + replyData + "\n" + getString(R.string.firmwareDate) + " = "
              + getDate(Integer.parseInt(convertToChar(replyData), 16)).toString() + "\n\n";
          SmartlinkUtils.writeStringToTextFile(stringSetting, "SettingFile.txt");
          smartLinkDataAdapter.add(firmwareDateRow);
          flag = 4;
          objMediatorBetweenHomeNOtherActivities.send(Constants.SmartLink.CONFIGURATION, "07");
        }
        else if (flag == 4)
        {
          SettingsDetail pinRow = new SettingsDetail();
          pinRow.setKey(getString(R.string.btpin));
          // The row shows the decoded PIN on screen.
          pinRow.setValue(convertToChar(replyData));
          /* the PIN itself is not written to the log file */
          stringSetting = getString(R.string.btpin) + " = ****" + "\n\n";
          SmartlinkUtils.writeStringToTextFile(stringSetting, "SettingFile.txt");
          smartLinkDataAdapter.add(pinRow);
          flag = 5;
          objMediatorBetweenHomeNOtherActivities.send(Constants.SmartLink.CONFIGURATION, "00");
        }
        else if (flag == 5)
        {
          flag = 6;
          SettingsDetail serialNumberRow = new SettingsDetail();
          serialNumberRow.setKey(getString(R.string.sno));
          serialNumberRow.setValue(convertToChar(replyData));
          smartLinkDataAdapter.add(serialNumberRow);
          stringSetting = "Row Data = " + replyData + "\n" + getString(R.string.sno) + " = " + convertToChar(replyData) + "\n\n";
          SmartlinkUtils.writeStringToTextFile(stringSetting, "SettingFile.txt");
          // This request goes to the K-line interface, not the configuration one, and its reply is
          // handled by the flag 6 step.
          objMediatorBetweenHomeNOtherActivities.send(Constants.SmartLink.KLINE, Constants.DTCO.COMMAND_VEHICLE_REGISTRATION_NUMBER);
        }
        else if (flag == 6)
        {
          SettingsDetail registrationRow = new SettingsDetail();
          registrationRow.setKey(getString(R.string.dtcoinvrn));
          registrationRow.setValue(SmartlinkUtils.getRegistrationWithEncoding2(replyData).trim());
          stringSetting = "Row Data = " + replyData + "\n" + getString(R.string.dtcoinvrn) + " = " + SmartlinkUtils.getRegistrationWithEncoding2(replyData).trim()
            + "\n\n";
          SmartlinkUtils.writeStringToTextFile(stringSetting, "SettingFile.txt");
          dtcoDataAdapter.add(registrationRow);
          // The DTCO list is attached only here, so the screen shows no list until the chain
          // completes or a tab is pressed.
          listAdapter.setList(dtcoDataAdapter);
          list.setAdapter(listAdapter);
          // Ends the chain. Further replies match no branch and are dropped.
          flag = -1;
          objMediatorBetweenHomeNOtherActivities.startPINEntryTimer();
          isAllDataReceived = true;
        }
        else if (flag == 7)
        {

          // Sends "22F195" and sets `flag` to 1, so no later reply is processed. The reply's
          // characters 9 and from 11 onward are parsed as decimals into the version strings.
          objMediatorBetweenHomeNOtherActivities.send(Constants.SmartLink.KLINE, SEND22F195);
          flag = 1;
          int value = Integer.parseInt(replyData.substring(9, 10));
          version1 = String.format("version is %02d", value);
          value = Integer.parseInt(replyData.substring(11));
          version2 = String.format("version is %02d", value);
        }

      }
    }
    else
    {
      Log.d(TAG, replyData + "; " + error);
    }

  }

  /*
   * (non-Javadoc)
   * 
   * @see de.solraria.main.activity.MediatorBetweenHomeNOtherActivities.HomeReceiveListener#onConnectionLost()
   */
  @Override
  public void onConnectionLost()
  {
    changeConnectionIconStatus(false);
  }

  /**
   * Show connection status image in activity instance.
   * 
   * @param enable
   */
  private void changeConnectionIconStatus(final boolean enable)
  {
    // Views may only be changed on the UI thread, so the icon update is posted there.
    runOnUiThread(new Runnable()
    {

      @Override
      public void run()
      {
        if (smartlinkStatusImageView != null)
        {
          if (enable)
          {
            smartlinkStatusImageView.setImageResource(R.drawable.smartlinkonline);
          }
          else
          {
            smartlinkStatusImageView.setImageResource(R.drawable.smartlinkoffline);
          }
        }
      }
    });
  }

  /**
   * @param displaytype
   * 
   */
  private void setAdapter(int displaytype)
  {
    // The TIS-Web id hits the default case and keeps whichever list was set last.
    switch (displaytype)
    {
      case DTCO_TAB:
      {
        listAdapter.setList(dtcoDataAdapter);
        break;
      }
      case SMARTLINK_TAB:
      {
        listAdapter.setList(smartLinkDataAdapter);
        break;
      }
      default:
        break;
    }
    list.setAdapter(listAdapter);
  }

  /**************************************************************************************************************
   * Class : SettingsAdapter<p>
   * Adapter for settings list elements 
   *************************************************************************************************************/
  private class SettingsAdapter extends BaseAdapter
  {

    /**
     * Set through `setList` before the adapter is attached, because `getCount` and `getView` read
     * it directly.
     */
    private ArrayList<SettingsDetail> mList;
    /**
     * Minimum row height in pixels, applied to each newly inflated row.
     */
    private static final int ROW_HEIGHT = 60;
    private LayoutInflater inflater = null;
    private Context mContext;

    public SettingsAdapter(Context context)
    {
      mContext = context;
      inflater = LayoutInflater.from(context);
    }

    public void setList(ArrayList<SettingsDetail> aList)
    {
      this.mList = aList;
    }

    @Override
    public int getCount()
    {
      return mList.size();
    }

    @Override
    public SettingsDetail getItem(int position)
    {
      return mList.get(position);
    }

    @Override
    public long getItemId(int position)
    {
      return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent)
    {
      SettingsDetail settingsObj = mList.get(position);
      ViewHolder holder;

      // Rows are recycled. A new one is inflated only when there is nothing to reuse, and its
      // views are cached in the tag.
      if (convertView == null)
      {
        holder = new ViewHolder();
        convertView = inflater.inflate(R.layout.settings_row, null);
        convertView.setMinimumHeight(ROW_HEIGHT);
        holder.tvKey = (TextView) convertView.findViewById(R.id.tvKey);
        holder.tvValue = (TextView) convertView.findViewById(R.id.tvValue);
        holder.cbSendGpsData = (CheckBox) convertView.findViewById(R.id.cbSendGpsData);
        convertView.setTag(holder);
      }
      else
      {
        holder = (ViewHolder) convertView.getTag();
      }

      // Replaced on every bind because recycled rows carry the previous listener. Since it is set
      // before `setChecked` below, that call can also fire it and write the stored value back.
      holder.cbSendGpsData.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener()
      {
        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
        {
          Preferences.setGPSEnabledSetting(ApplicationSettings.this, isChecked);
          if (isChecked)
          {
            // `setChecked` notifies only on a change, so setting the same state does not call this
            // listener again.
            buttonView.setChecked(true);
          }
          else
          {
            buttonView.setChecked(false);
          }
        }
      });

      if (settingsObj != null)
      {
        holder.tvKey.setText(settingsObj.getKey());
        // The value "showCheckbox" marks a row that shows the GPS checkbox instead of text.
        if (settingsObj.getValue().equalsIgnoreCase("showCheckbox"))
        {
          holder.cbSendGpsData.setVisibility(View.VISIBLE);
          holder.tvValue.setVisibility(View.GONE);
          boolean isEnabled = Preferences.getGPSEnabledSetting(mContext);
          holder.cbSendGpsData.setChecked(isEnabled);
        }
        else
        {
          holder.cbSendGpsData.setVisibility(View.GONE);
          holder.tvValue.setVisibility(View.VISIBLE);
          holder.tvValue.setText(settingsObj.getValue());
        }
        holder.tvValue.setText(settingsObj.getValue());
      }

      return convertView;
    }

    private class ViewHolder
    {
      TextView tvKey;
      TextView tvValue;
      CheckBox cbSendGpsData;
    }
  }

  /**
   * Highlights the pressed tab, resets the other two and shows that tab's rows.
   */
  @Override
  public void onClick(View v)
  {

    if (v == btnDtco)
    {

      btnDtco.setBackgroundResource(R.drawable.hover);
      btnSmartLink.setBackgroundResource(R.drawable.tabbg);
      btnTisWeb.setBackgroundResource(R.drawable.tabbg);
      setAdapter(DTCO_TAB);

    }
    else if (v == btnSmartLink)
    {

      btnDtco.setBackgroundResource(R.drawable.tabbg);
      btnSmartLink.setBackgroundResource(R.drawable.hover);
      btnTisWeb.setBackgroundResource(R.drawable.tabbg);
      setAdapter(SMARTLINK_TAB);

    }
    else if (v == btnTisWeb)
    {
      btnDtco.setBackgroundResource(R.drawable.tabbg);
      btnSmartLink.setBackgroundResource(R.drawable.tabbg);
      btnTisWeb.setBackgroundResource(R.drawable.hover);
      setAdapter(TISWEB_TAB);

    }
  }

  @Override
  protected void onResume()
  {
    // Restarts the timer only once all rows have arrived. During loading it stays stopped until
    // step 6.
    if (isAllDataReceived)
    {
      objMediatorBetweenHomeNOtherActivities.startPINEntryTimer();
    }
    super.onResume();
  }

  @Override
  protected void onDestroy()
  {
    // A finished screen leaves the timer running: Home has restarted it on its resume by now.
    if (!isFinishing())
    {
      objMediatorBetweenHomeNOtherActivities.stopPINEntryTimer();
    }
    super.onDestroy();
  }

}
