/*
 * Gathers the string and integer constants the messaging app shares: storage and bundle keys,
 * table names with SQL fragments, message field markers, XML fragments for tachograph parameters,
 * and hex command and reply codes. Nothing here runs or holds state; every field is static, and
 * callers build larger strings by joining pieces. A query is a SELECT prefix, then a table name,
 * then a WHERE fragment. The XML pieces must be joined in one fixed order with values between
 * them. The nested DTCO and SmartLink classes keep device command, reply and status codes apart
 * from the app keys.
 */
package de.solraria.messaging;

public final class Constants {

    /**
     * Private so the holder is never instantiated; every member is static.
     */
    private Constants() {
    }

    /**
     * These are default values, while the DTCO_SSID and DTCO_PASSWORD strings on the following
     * lines are key names under which a value is stored, not values themselves.
     */
    public static final String DEFAULT_DTCO_PASSWORD = "1234567890";
    public static final String DEFAULT_DTCO_SSID = "VDO_DTCO";
    public static final String DTCO_SSID = "ssid";
    public static final String DTCO_PASSWORD = "dtcopswd";
    /**
     * Key strings may contain spaces, as here, so they are meant for key-value storage rather than
     * as identifiers.
     */
    public static final String SERIAL_NUMBER = "serial number";
    public static final String SERIAL_NUMBER_FOR_FIRMWARE_UPGRADE = "serial number for firmware upgrade";
    public static final String IS_CONNECTED = "is dtco connected";

    public static final String LAST_PERFORMED_DRIVING_ACTIVITY = "lastPerformedDriverActivity";
    public static final String DRIVER_ACTIVITY_ICON_ID = "driverActivityIconId";
    public static final String DRIVER_CARD_NAME = "driverName";
    public static final String DRIVER_CARD_NUMBER = "driverCardNumber";
    /**
     * Holds the same "0" as DRIVER_APPLICATION, so comparing against either gives the same result.
     */
    public static final String APPLICATION_TYPE = "0";
    public static final String LEGAL_FLAG_VALUE = "1";
    public static final String USERID = "userid";
    /**
     * CHECKSCREEN and SENTITEMSCREEN share the value "2", and INBOXSCREEN shares "1" with
     * NORMALSCREEN and NORMALHTTP, so a bare value cannot tell which of these it came from.
     */
    public static final String CHECKSCREEN = "2";
    public static final String INBOXSCREEN = "1";
    public static final String SENTITEMSCREEN = "2";
    public static final String TIME = "time";
    public static final String COUNT = "count";
    public static final String COUNT_VALUE = "0";
    public static final String MESSAGESENDER = "from";
    public static final String MESSAGE = "msg";
    public static final String FLAG = "flag";
    public static final String SENDER = "sender";
    public static final String PIN = "pin";
    public static final String PIN_ID = "pinId";
    public static final String ID = "id";

    /**
     * A class name held as a string is not checked by the compiler, so it has to be edited by hand
     * if that class is renamed or moved.
     */
    public static final String RECEVIER = "com.drarimex.main.MyRecevier";

    /**
     * The keys in this group are plain words or camel case, while PARSING_DATE and REMINDER below
     * are free-text labels and CALENDARFILENAME is a file name.
     */
    public static final String VDO_COUNTER_SYNC_TIME = "vdo counter last updated on";
    public static final String LAST_SYNCED_DATE_OF_CALENDAR_DATA = "lastSyncedDateOfCalendarData";
    public static final String LAST_SYNCED_DATE_OF_VDO_COUNTER_DATA = "lastSyncedDateOfVdoCounterData";
    public static final String CALENDAR_DATA = "calendarData";
    public static final String VDO_COUNTER_DATA = "vdoCounter";
    public static final String CALENDAR_VRN = "calendarVrn";
    public static final String CALENDARFILENAME = "CalendarLogFile.txt";
    public static final String PARSING_DATE = "Parsing Date Exception Log";
    public static final String REMINDER = "Inside Reminder Class for string to date";

    /**
     * Pattern letters follow Java date formatting: dd is day, MM is month (mm is minutes), yyyy is
     * year, and HH is the 24-hour hour. The two patterns differ only in their date separator, so
     * text written with one cannot be parsed with the other.
     */
    public static final String DATE_FORMAT_FOR_VDO = "dd/MM/yyyy HH:mm";
    public static final String DATE_FORMAT_FOR_SETTING = "dd.MM.yyyy HH:mm";

    public static final String CALENDAR_DATA_LAST_UPDATED_DATE = "lastUpdatedDate";
    public static final String CALENDAR_DATA_FOR_SELECTED_DATE = "data";
    public static final String DATE = "date";

    //Remote Control Key
    public static final String REMOTECTRLENABLEDKEY = "REMOTECONTROLENABLEDKEY";

    public static final String SMARTLINK_CONNECTIVITY_COUNT = "SmartLinkConnectivityNo";


    //Set Table Name
    public static final String TABLE_NAME1 = "Sent";
    /**
     * These become SQL table identifiers when appended after the SELECT prefixes below;
     * SELECT_VALUE_ALL + TABLE_NAME2 gives "Select * from Inbox".
     */
    public static final String TABLE_NAME2 = "Inbox";
    public static final String TABLE_NAME_POS = "SelectedPosition";
    public static final String TABLE_NAME_S = "Setting";
    public static final String TABLE_NAME_S2 = "UserParameter";
    public static final String BTTABLE = "BluetoothTable";

    //Set Message Passing Key
    public static final String SENTMESSAGE = "sentMessage";
    public static final String SENTTYPE = "sentType";
    public static final String SENTPRIORITY = "sentPriority";
    /**
     * SENTUSER and IUSER are both "userId", the same column name that WHERE_CLAUSE_USERID filters
     * on, so sent and inbox rows can be selected by the same clause.
     */
    public static final String SENTUSER = "userId";
    public static final String SENTTIME = "sentTime";
    /**
     * The message id key here is "sentID", while WHERE_CLAUSE_SID filters on the column named by
     * SID ("sID").
     */
    public static final String SENTMESSAGEID = "sentID";
    public static final String SENTDATE = "sentDate";
    public static final String SSENT = "sSent";

    //Set Incoming Message Key
    public static final String IMESSAGE = "iMessage";
    /**
     * Same value as SENDER; IFLAG below likewise shares "flag" with FLAG and SFLAG.
     */
    public static final String ISENDER = "sender";
    public static final String IMESSAGEID = "iID";
    public static final String IPOS = "iPos";
    public static final String IUSER = "userId";
    public static final String ITYPE = "iType";
    public static final String IPRIORITY = "iPriority";
    public static final String ITIME = "iTime";
    public static final String IDATE = "iDate";
    public static final String IFLAG = "flag";
    public static final String SINBOX = "sInbox";

    public static final String ADDRESS = "device address";

    //GPS
    public static final String GPS_LATITIUDE = "latitude";
    public static final String GPS_LONGITUDE = "longitude";
    public static final String GPS_ACCURACY = "accuracy";

    public static final String STATE = "state";
    public static final String VALUE = "value";
    /**
     * Field markers in square brackets, kept distinct from the unbracketed key words above such as
     * MESSAGESENDER ("from"). SPACE and COLON are single-character separators for joining markers
     * and values.
     */
    public static final String FROM = "[FROM]";
    public static final String TO = "[TO]";
    public static final String TYPE = "[TYPE]";
    public static final String PRIORITY = "[PRIORITY]";
    public static final String ACCOUNT_ID = "[AccountID]";
    public static final String BODY = "[BODY]";
    /**
     * Not final, so unlike its neighbours it is not a compile-time constant and any code can
     * reassign it.
     */
    public static String SPACE = " ";
    public static final String COLON = ":";

    //Body Message Type
    public static final String BODY_ALIVE = "Alive-";
    public static final String BODY_LOGOFF = "";

    //application type value
    public static final String DRIVER_APPLICATION = "0";
    /**
     * Pairs with DRIVER_APPLICATION as the two values stored under an application-type setting.
     */
    public static final String FLEET_APPLICATION = "1";


    //index value(id)
    public static final String UID = "uId";
    /**
     * These column names match the SQL fragments below: SID goes with WHERE_CLAUSE_SID, SPID with
     * WHERE_CLAUSE_POSITION, SPOS with SELECT_VALUE_SPOS, and UID with WHERE_CLAUSE.
     */
    public static final String SID = "sID";
    public static final String SPID = "spId";
    public static final String SPOS = "sPos";
    public static final String SFLAG = "flag";
    //Set login infromation
    public static final String LOGIN = "login";
    public static final String NOT_LOGIN = "notlogin";
    public static final String USER_LOGIN = "User";
    public static final String PASSWORD = "pwd";
    public static final String SERVER = "server";
    public static final String PORT = "port";
    public static final String TIS = "TIS";
    public static final String RABBITMQ_DEFAULT_VALUE = "guest";
    public static final String COUNTRY_DEFAULT_VAULE = "uk";
    /**
     * These are stored values, not keys; LANGUAGE_DEFAULT further down is a key string.
     */
    public static final String LANGUAGE_VALUE_DEFAULT = "en";
    //Message Type Value
    public static final String TYPE_VALUE_S = "S";
    /**
     * Pairs with TYPE_VALUE_S as the message type values, while PRIORITY_VALUE is the priority
     * sent with them.
     */
    public static final String TYPE_VALUE_U = "U";
    public static final String PRIORITY_VALUE = "1";
    //Set Database Query
    public static final String SELECT_VALUE_ALL = "Select * from ";
    /**
     * Each prefix ends with a space so that a table name can follow directly. SELECT_VALUE1 reads
     * the "groups" column, the same string as GROUP.
     */
    public static final String SELECT_VALUE = "Select value from ";
    public static final String SELECT_PIN_FROM = "Select pin from ";
    public static final String SELECT_VALUE1 = "Select groups from ";
    public static final String SELECT_VALUE_SPOS = "Select sPos from ";
    public static final String SELECT_VALUE_IPOS = "Select iPos from ";
    /**
     * These three clauses end with an opening single quote, so the caller must append the value
     * and a closing quote. For example, SELECT_VALUE_ALL + TABLE_NAME2 + WHERE_CLAUSE_USERID + id
     * + "'" reads "Select * from Inbox where userId = '" followed by the id and "'".
     */
    public static final String WHERE_CLAUSE_USERID = " where userId = '";
    public static final String WHERE_CLAUSE_SID = " where sID = '";
    public static final String WHERE_CLAUSE_POSITION = " where spId = '";
    /**
     * These two clauses are complete, with a fixed number and no quote, so nothing is appended
     * after them.
     */
    public static final String WHERE_CLAUSE_FOR_BT = " where pinId = 1";
    public static final String WHERE_CLAUSE = " where uId = 6";

    //Tag value
    public static final String NAME = "name";
    public static final String INFORMATION = "Information";
    public static final String FROM_HOME = "from home";
    /**
     * Booleans are kept as text; Boolean.parseBoolean(TRUE) returns true and
     * Boolean.parseBoolean(FALSE) returns false.
     */
    public static final String TRUE = "true";
    public static final String FALSE = "false";
    public static final String DISCONNECTED = "disconnected";
    //Language value
    public static final String LANGUAGE_DEFAULT = "lan_d";
    public static final String EMPTY = "";
    public static final String VERSIONCODE = "VersionCode";
    //Message Navigation Flag
    public static final String TO_LOGIN= "to login";
    public static final String WRONGDEVICE = "wrong device";






    //Menu Screen
    public final static int MENU = 0;
    /**
     * Menu indexes run 0 to 3. Being final ints, they can serve as switch case labels.
     */
    public final static int REMOTE_CONTROL_SCREEN = 1;
    public final static int CALENDAR_SCREEN = 2;
    public final static int SETTING_SCREEN = 3;
    public final static String TOKEN = "token";

    //Connect to TIS WEB
    public static final String CONNECT_TO_TIS_WEB = "connectToTisWeb";
    /**
     * The two int states stored under the CONNECT_TO_TIS_WEB key.
     */
    public static final int CONNECT_TO_TIS_WEB_DISABLED = 0;
    public static final int CONNECT_TO_TIS_WEB_ENABLED = 1;
    public static final String SENT_TO_TIS_WEB_DATE = "sent to tisweb date";

    //Message Body Value
    public static final String LICENCE = "licence";
    public static final String COUNTRY = "country";
    public static final String COUNTRY_BEGIN = "country begin";
    public static final String COUNTRY_END = "country end";
    public static final String GROUP = "groups";

    //Remote Control
    public static final String KEY = "key";
    public static final String CURRENT_CURSOR_POSITION = "cursor position";
    public static final String EXCEPTION_TAG = "exception";
    public static final String isRemoteControlEnabled = "is remote control enabled";

    //Bundle Tag Value
    public static final String VDO_BUNDLE_TAG = "from main home";
    public static final String VDO_BUNDLE_TAG_VALUE = "second";
    public static final String ODOMETER_START = "odometer start";
    public static final String ODOMETER_STOP = "odometer stop";
    public static final String COVER_FLOW_POSITION = "cover flow position";
    public static final String FROM_VDO_COUNTER = "from vdo counter";

    //HTTP Activity
    public static final String NORMALHTTP = "1";
    /**
     * Pairs with NORMALHTTP ("1") to tell the two request kinds apart.
     */
    public static final String FILEDOWNLOADHTTP = "2";

    public static final String MOBILE_SERVICE = "mService";

    //MESSAGEBOX ACTIVITY VALUE

    public static final String MESSAGESCREENCHECK = "screen_check";
    public static final String MESSAGECHECKCHECK = "check_check";
    public static final String NORMALSCREEN = "1";

    //DTCO parameter XML fragments
    public static final String ID13 ="</dtcovalue><sortname>Duration of next daily rest period</sortname></dtcoparameter><dtcoparameter><ID>ID13</ID><dtcovalue>";
    /**
     * Each fragment closes the dtcovalue of the previous parameter, gives that parameter's
     * sortname, and opens the next parameter named in the constant. The sortname in ID14 therefore
     * labels ID13. Callers alternate value, fragment, value, fragment in ascending order. ID13
     * itself starts with a closing tag, so an element must already be open before it.
     */
    public static final String ID14 ="</dtcovalue><sortname>Remaining driving time of current week</sortname></dtcoparameter><dtcoparameter><ID>ID14</ID><dtcovalue>";
    public static final String ID15 ="</dtcovalue><sortname>Remaining time till next weekly rest period</sortname></dtcoparameter><dtcoparameter><ID>ID15</ID><dtcovalue>";
    public static final String ID16 ="</dtcovalue><sortname>Duration of next weekly rest period</sortname></dtcoparameter><dtcoparameter><ID>ID16</ID><dtcovalue>";
    public static final String ID17 ="</dtcovalue><sortname>Open compensation in the last week</sortname></dtcoparameter><dtcoparameter><ID>ID17</ID><dtcovalue>";
    public static final String ID18 ="</dtcovalue><sortname>Open compensation in the week before last</sortname></dtcoparameter><dtcoparameter><ID>ID18</ID><dtcovalue>";
    public static final String ID19 ="</dtcovalue><sortname>Open compensation in the second week before last</sortname></dtcoparameter><dtcoparameter><ID>ID19</ID><dtcovalue>";
    /**
     * Closes ID19 under the cumulated driving time label and opens ID20.
     */
    public static final String CUMULATED_CLOSING ="</dtcovalue><sortname>Cumulated driving time previous and current week</sortname></dtcoparameter><dtcoparameter><ID>ID20</ID><dtcovalue>";
    public static final String ID2122 ="</dtcovalue><sortname>Reduced Rest Days</sortname></dtcoparameter><dtcoparameter><ID>ID22</ID><dtcovalue>";
    /**
     * Only opens ID21 and has no closing part, so the ID20 element before it must already be
     * closed when this is appended.
     */
    public static final String ID21BEGIN ="<dtcoparameter><ID>ID21</ID><dtcovalue>";
    public static final String ID22END ="</dtcovalue><sortname>Extended Driving Time</sortname></dtcoparameter><dtcoparameter><ID>ID23</ID><dtcovalue>";
    public static final String ID23TO24 ="</dtcovalue><sortname>VRN</sortname></dtcoparameter><dtcoparameter><ID>ID24</ID><dtcovalue>";
    public static final String ID24TO25 ="</dtcovalue><sortname>SmartLinkSerialNumber</sortname></dtcoparameter><dtcoparameter><ID>ID25</ID><dtcovalue>";
    public static final String ID25TO26 ="</dtcovalue><sortname>Latitude</sortname></dtcoparameter><dtcoparameter><ID>ID26</ID><dtcovalue>";
    public static final String ID26TO27 ="</dtcovalue><sortname>Longitude</sortname></dtcoparameter><dtcoparameter><ID>ID27</ID><dtcovalue>";
    public static final String ID27TO28 ="</dtcovalue><sortname>GPSAccuracy</sortname></dtcoparameter><dtcoparameter><ID>ID28</ID><dtcovalue>";
    /**
     * Closes ID28 as the timestamp and then closes the dtcoparameters root, so it has to be the
     * last piece appended.
     */
    public static final String ID28END="</dtcovalue><sortname>Timestamp</sortname></dtcoparameter></dtcoparameters>";

    //GPS ACTIVITY VALUE
    public final static int GPS_RESULT = 1;
    public static final String GPS_DATA_ENABLED = "sendGpsData";
    public static final String GPS_LOCATION_UPDATE_TIMESTAMP = "gpsLocationTimestamp";
    //VDO COUNTER ACTIVITY CONSTANTS
    public static final String HEARTBEAT = "Heart beat : ";
    /**
     * These are pieces of a log line. HEARTBEAT + a + HEARTBEAT_OPEN_STATUS + b gives "Heart beat
     * : a Open status : b"; the leading space keeps b apart from a.
     */
    public static final String HEARTBEAT_OPEN_STATUS = " Open status : ";


    public static final String VDO_BUNDLE_MESSAGE_TAG = "message";
    /**
     * Same text as Android's Intent.EXTRA_INTENT key.
     */
    public static final String BUNDLE_INTENT = "android.intent.extra.INTENT";

    /**
     * 2000 milliseconds is two seconds. This field is not final, so it can be changed at run time
     * and is not inlined into callers.
     */
    public static int PIN_SERVICE_START_DELAY = 2000;//in milli seconds
    public static final String ZERO_DTCO_PARAM_VALUE ="1092:15";

    //Block ids and Labels related
    public static final String REMINDER_TIME = "remindertime";
    /**
     * Block ids are kept as strings so the leading zero in "050600" is kept; parsing them to int
     * would give 50600.
     */
    public static final String PLACES_BLOCK_ID = "050600";
    public static final String VEHICLES_USED = "050500";
    public static final String RABBITMQ_START_SERVICE = "com.drarimex.rabbitmq.START_SERVICE";
    public static final int RESTARTRABBITMQSERVICE = 1;
    public static final String LANGUAGE = "lang";
    public static final String DATE_OF_FIRST_LAUNCH = "appDateOfFirstLaunch";
    public static final String VDO_TO_TIS_QUEUE = "TISWeb_DTCO_Queue";
    /**
     * A method name held as a string is only resolved at run time, so a misspelling fails there
     * rather than at compile time.
     */
    public static final String SET_MOBILE_DATA_ENABLED_METHOD_NAME = "setMobileDataEnabled";
    public static final String CR346_LOG_FILE = "CR346LOGFILE";
    /**
     * These four fields are not final, so any code can reassign them.
     */
    public static String NEVER_RATE_APPLICATION = "dontshowagain";
    public static String DTCOVERSION1 = "DTCOVersion1";
    public static String DTCOVERSION2 = "DTCOVersion2";
    public static String DTCOVERSION3 = "DTCOVersion3";


    /**
     * Holds tachograph request and reply codes as hex text, together with the activity and
     * card-type values read from the replies.
     */
    public static final class DTCO
    {
        /**
         * Private, so this holder cannot be instantiated.
         */
        private DTCO() {
        }
        public static final String PinEntryTimerRestart = "restartTimer";

        //Tachograph card in two slots
        public static final String SEND_TACHOGRAPH_CARD_SLOT_1 = "22F930";
        public static final String RESPONSE_TACHOGRAPH_CARD_SLOT_1 = "62F930";
        public static final String SEND_TACHOGRAPH_CARD_SLOT_2 = "22F933";
        public static final String RESPONSE_TACHOGRAPH_CARD_SLOT_2 = "62F933";

        /**
         * The only final int in the block. It has the same value 0 as SmartLink.KLINE and as
         * DRIVER_ACTIVITY_REST_OR_BREAK.
         */
        public static final int IFACE_KLINE = 0;
        /**
         * Activity codes run 0 to 3, and -1 marks that no activity is available.
         */
        public static int DRIVER_ACTIVITY_REST_OR_BREAK = 0;
        public static int DRIVER_ACTIVITY_AVAILABILITY = 1;
        public static int DRIVER_ACTIVITY_WORK = 2;
        public static int DRIVER_ACTIVITY_DRIVING = 3;
        public static int DRIVER_ACTIVITY_NOT_AVAILABLE = -1;
        /**
         * Card types are two-character hex strings. RESPONSE_PIN_REQUIRED holds the same "01" as
         * CARD_TYPE_DRIVER_CARD, so only the reply being parsed can tell them apart.
         */
        public static String CARD_TYPE_DRIVER_CARD = "01";
        public static String CARD_TYPE_WORKSHOP_CARD = "02";
        public static String CARD_TYPE_NO_CARD = "00";
        public static final String RESPONSE_PIN_REQUIRED = "01";

        /**
         * For each COMMAND_ value here that starts with "22", the RESPONSE_ partner is the same
         * string without those two characters; "22F99A" pairs with "F99A".
         */
        public static String COMMAND_DRIVER_CARD_TYPE = "22F930";
        public static String RESPONSE_DRIVER_CARD_TYPE = "F930";
        /**
         * The same string as COMMAND_DRIVER_1_IDENTIFICATION, and COMMAND_DRIVER_ACTIVITY equals
         * COMMAND_DRIVER_1_WORKING_STATE, so matching on the value cannot tell the aliases apart.
         */
        public static String COMMAND_DRIVER_CARD = "22F916";
        public static String RESPONSE_DRIVER_CARD = "F916";
        public static String COMMAND_DRIVER_ACTIVITY = "22F903";
        public static String RESPONSE_DRIVER_ACTIVITY = "F903";

        public static String COMMAND_DRIVER_1_END_OF_LAST_DAILY_REST_PERIOD = "22F997";
        public static String RESPONSE_DRIVER_1_END_OF_LAST_DAILY_REST_PERIOD = "F997";
        public static String COMMAND_DRIVER_1_END_OF_LAST_WEEKLY_PERIOD = "22F998";
        public static String RESPONSE_DRIVER_1_END_OF_LAST_WEEKLY_PERIOD = "F998";
        public static String COMMAND_DRIVER_1_END_OF_SECOND_LAST_WEEKLY_REST_PERIOD = "22F999";
        public static String RESPONSE_DRIVER_1_END_OF_SECOND_LAST_WEEKLY_REST_PERIOD = "F999";
        public static String COMMAND_DRIVER_1_CURRENT_DAILY_DRIVING_TIME = "22F99A";
        public static String RESPONSE_DRIVER_1_CURRENT_DAILY_DRIVING_TIME= "F99A";
        public static String COMMAND_DRIVER_1_CURRENT_WEEKLY_DRIVING_TIME = "22F99B";
        public static String RESPONSE_DRIVER_1_CURRENT_WEEKLY_DRIVING_TIME = "F99B";
        public static String COMMAND_DRIVER_1_TIME_LEFT_UNTIL_NEW_REST_PERIOD = "22F99C";
        public static String RESPONSE_DRIVER_1_TIME_LEFT_UNTIL_NEW_REST_PERIOD = "F99C";
        public static String COMMAND_DRIVER_1_NUMBER_OF_TIMES_9H_DAILY_DRIVING_TIMES_EXCEEDED = "22F9A0";
        public static String RESPONSE_DRIVER_1_NUMBER_OF_TIMES_9H_DAILY_DRIVING_TIMES_EXCEEDED = "F9A0";
        public static String COMMAND_DRIVER_1_CONTINIOUS_DRIVING_TIME = "22F923";
        public static String RESPONSE_DRIVER_1_CONTINIOUS_DRIVING_TIME = "F923";
        public static String COMMAND_DRIVER_1_CUMULATED_DRIVING_TIME_PREVIOUS_AND_CURRENT_WEEK = "22F938";
        public static String RESPONSE_DRIVER_1_CUMULATED_DRIVING_TIME_PREVIOUS_AND_CURRENT_WEEK= "F938";
        public static String COMMAND_DRIVER_1_CUMULATIVE_BREAK_TIME = "22F925";
        public static String RESPONSE_DRIVER_1_CUMULATIVE_BREAK_TIME = "F925";
        public static String COMMAND_DRIVER_1_CURRENT_DURATION_OF_SELECTED_ACTIVITY = "22F927";
        public static String RESPONSE_DRIVER_1_CURRENT_DURATION_OF_SELECTED_ACTIVITY = "F927";
        public static String COMMAND_DRIVER_1_IDENTIFICATION = "22F916";
        public static String RESPONSE_DRIVER_1_IDENTIFICATION = "F916";
        public static String COMMAND_DRIVER_1_NAME = "22F931";
        public static String RESPONSE_DRIVER_1_NAME = "F931";
        public static String COMMAND_DRIVER_1_TIME_RELATED_STATES = "22F906";
        public static String RESPONSE_DRIVER_1_TIME_RELATED_STATES = "F906";
        public static String COMMAND_DRIVER_1_WORKING_STATE = "22F903";
        public static String RESPONSE_DRIVER_1_WORKING_STATE = "F903";

        /**
         * Each driver-2 code differs from its driver-1 counterpart, such as "22F924" against
         * "22F923" for continuous driving, so each slot has to be requested separately.
         */
        public static String COMMAND_DRIVER_2_CONTINIOUS_DRIVING_TIME = "22F924";
        public static String RESPONSE_DRIVER_2_CONTINIOUS_DRIVING_TIME = "F924";
        public static String COMMAND_DRIVER_2_CUMULATED_DRIVING_TIME_PREVIOUS_AND_CURRENT_WEEK = "22F939";
        public static String RESPONSE_DRIVER_2_CUMULATED_DRIVING_TIME_PREVIOUS_AND_CURRENT_WEEK = "F939";
        public static String COMMAND_DRIVER_2_CUMULATIVE_BREAK_TIME = "22F926";
        public static String RESPONSE_DRIVER_2_CUMULATIVE_BREAK_TIME = "F926";
        public static String COMMAND_DRIVER_2_CURRENT_DURATION_OF_SELECTED_ACTIVITY = "22F928";
        public static String RESPONSE_DRIVER_2_CURRENT_DURATION_OF_SELECTED_ACTIVITY= "F928";
        public static String COMMAND_DRIVER_2_IDENTIFICATION = "22F917";
        public static String RESPONSE_DRIVER_2_IDENTIFICATION = "F917";
        public static String COMMAND_DRIVER_2_NAME = "22F932";
        public static String RESPONSE_DRIVER_2_NAME = "F932";
        public static String COMMAND_DRIVER_2_TIME_RELATED_STATES = "22F909";
        public static String RESPONSE_DRIVER_2_TIME_RELATED_STATES = "F909";
        public static String COMMAND_DRIVER_2_WORKING_STATE = "22F904";
        public static String RESPONSE_DRIVER_2_WORKING_STATE = "F904";

        public static String COMMAND_DRIVER_CARD_DRIVER_1 = "22F907";
        public static String RESPONSE_DRIVER_CARD_DRIVER_1 = "F907";
        public static String COMMAND_DRIVER_CARD_DRIVER_2 = "22F90A";
        public static String RESPONSE_DRIVER_CARD_DRIVER_2 = "F90A";
        public static String COMMAND_DRIVER_RECOGNIZE = "22F905";
        public static String RESPONSE_DRIVER_RECOGNIZE = "F905";
        public static String COMMAND_FULL_CARD_IDENTIFICATION_SLOT_1 = "22FE04";
        public static String RESPONSE_FULL_CARD_IDENTIFICATION_SLOT_1 = "FE04";
        public static String COMMAND_FULL_CARD_IDENTIFICATION_SLOT_2 = "22FE05";
        public static String RESPONSE_FULL_CARD_IDENTIFICATION_SLOT_2 = "FE05";
        public static String COMMAND_INTERNAL_STATE_TEST_INFORMATION = "22FD02";
        public static String RESPONSE_INTERNAL_STATE_TEST_INFORMATION = "FD02";
        public static String COMMAND_OVERSPEED = "22F908";
        public static String RESPONSE_OVERSPEED = "F908";
        public static String COMMAND_PRE_OVERSPEED = "22FE03";
        public static String RESPONSE_PRE_OVERSPEED = "FE03";
        /**
         * Same value as COMMAND_DRIVER_CARD_TYPE and SEND_TACHOGRAPH_CARD_SLOT_1, and the slot 2
         * code matches SEND_TACHOGRAPH_CARD_SLOT_2.
         */
        public static String COMMAND_TACOGRAPH_CARD_SLOT_1 = "22F930";
        public static String RESPONSE_TACOGRAPH_CARD_SLOT_1 = "F930";
        public static String COMMAND_TACOGRAPH_CARD_SLOT_2 = "22F933";
        public static String RESPONSE_TACOGRAPH_CARD_SLOT_2 = "F933";
        public static String COMMAND_TACOGRAPH_VEHICLE_SPEED = "22F902";
        public static String RESPONSE_TACOGRAPH_VEHICLE_SPEED = "F902";
        public static String COMMAND_VDO_SIXTEEN_PARAMETERS = "22FD8D";
        /**
         * Named as it stands, but the value follows the same rule as the other pairs.
         */
        public static String RESPONSE_VDO_SIXZTEEN_PARAMETERS = "FD8D";
        public static String COMMAND_WARN_BEFORE_EXPIRY_DATES = "22FD31";
        public static String RESPONSE_WARN_BEFORE_EXPIRY_DATES = "FD31";
        public static String COMMAND_NEXT_MANDATORY_DRIVER_CARD_DOWNLOAD_PREWARNING_TIME = "22FD36";
        public static String RESPONSE_NEXT_MANDATORY_DRIVER_CARD_DOWNLOAD_PREWARNING_TIME = "FD36";

        public static String COMMAND_TIMEDATE = "22F90B";
        public static String RESPONSE_TIMEDATE = "F90B";
        public static String COMMAND_DIGITAL_SENSOR_CALIS = "22FD00";
        public static String RESPONSE_DIGITAL_SENSOR_CALIS = "FD00";
        public static String COMMAND_HIGH_RESOLUTION_TOTAL_VEHICLE_DISTANCE = "22F912";
        public static String RESPONSE_HIGH_RESOLUTION_TOTAL_VEHICLE_DISTANCE = "F912";
        public static String COMMAND_VEHICLE_REGISTRATION_NUMBER = "22F97E";
        public static String RESPONSE_VEHICLE_REGISTRATION_NUMBER = "F97E";
        public static String COMMAND_VEHICLE_IDENTIFICATION_NUMBER = "22F190";
        public static String RESPONSE_VEHICLE_IDENTIFICATION_NUMBER = "F190";
        //Remote Control of the Dtco Signal
        public static String COMMAND_REMOTE_CONTROL_OF_THE_DTCO = "22BB01";
        public static String RESPONSE_REMOTE_CONTROL_OF_THE_DTCO= "BB01";

        /**
         * These security access pairs differ in their first character, "2" to send and "6" in the
         * reply, rather than dropping a prefix as the COMMAND_ pairs do.
         */
        public static final String COMMAND_SECACCESS2_SEND_KEY = "277E";
        public static final String RESPONSE_SECACCESS2_SEND_KEY = "677E";

        public static final String COMMAND_SECACCESS2_REQUEST_SEED = "277D";
        public static final String RESPONSE_SECACCESS2_REQUEST_SEED = "677D";
        /**
         * Two-character codes, the same width as the "22" and "78" that end the two full negative
         * strings below.
         */
        public static final String RESPONSE_SECACCESS2_SEND_KEY_SUB_FUNCTION_NOT_SUPPORTED = "12";
        public static final String RESPONSE_SECACCESS2_SEND_KEY_INCORRECT_MESSAGE_LENGTH_OR_INVALID_FORMATE = "13";
        public static final String RESPONSE_SECACCESS2_SEND_KEY_GENERAL_REJECT = "10";
        public static final String RESPONSE_SECACCESS2_SEND_KEY_INVALID_KEY = "35";
        public static final String RESPONSE_SECACCESS2_SEND_KEY_EXCEEDED_NUMBER_OF_ATTEMPTS = "36";
        public static final String RESPONSE_SECACCESS2_SEND_KEY_WAITING = "7F2778";
        public static final String RESPONSE_SECACCESS2_SEND_KEY_CONDITION_NOT_CORRECT = "22" ;
        /**
         * A startsWith check on this prefix also matches RESPONSE_SECACCESS2_SEND_KEY_WAITING and
         * RESPONSE_SECACCESS2_SEND_KEY_NEGATIVE. A test for either longer string must therefore
         * run first, or it is never reached.
         */
        public static final String RESPONSE_SECACCESS2_ALL_NEGATIVE = "7F27";
        /**
         * Equal to RESPONSE_SECACCESS2_ALL_NEGATIVE followed by
         * RESPONSE_SECACCESS2_SEND_KEY_CONDITION_NOT_CORRECT.
         */
        public static final String RESPONSE_SECACCESS2_SEND_KEY_NEGATIVE = "7F2722";


    }

    /**
     * Groups the smart link session type numbers and the status codes it reports. Every field in
     * it is not final.
     */
    public static final class SmartLink
    {
        /**
         * Session types run 0 to 5; KLINE has the same value 0 as DTCO.IFACE_KLINE.
         */
        public static int KLINE = 0;
        public static int DOWNLOAD = 1;
        public static int CONFIGURATION=2;
        public static int UPGRADE  = 3;
        public static int SESSION_HANDLING = 4;
        public static int ERROR = 5;
        /**
         * Status codes count down one step at a time from "FF" to "F4", twelve in all, each a
         * two-character uppercase hex string; compare them as text with the same case.
         */
        public static String TIMEOUT = "FF";
        public static String BUSY = "FE";
        public static String NO_DATA = "FD";
        public static String BUFFER_OVERFLOW = "FC";
        public static String TRANSMISSION_ERROR = "FB";
        public static String INVALID_TOKEN_ID = "FA";
        public static String TOKEN_ERROR = "F9";
        public static String OTHER_SESSION_ACTIVE = "F8";
        public static String RESEND_BLOCK = "F7";
        public static String WRONG_ID = "F6";
        public static String NAK = "F5";
        public static String SMARTLINK_IN_UPDATE_MODE = "F4";
        /**
         * The only status code outside the F4 to FF range.
         */
        public static String RESERVED_FOR_FUTURE_USE = "00";

        /**
         * Private, so this holder cannot be instantiated.
         */
        private SmartLink() {
        }
    }

    /**
     * Hex text that still carries this prefix is rejected by Integer.parseInt(s, 16), so the
     * prefix has to be stripped before converting.
     */
    public static final String HEX_TO_BIN_UNWANTED = "0x";
}
