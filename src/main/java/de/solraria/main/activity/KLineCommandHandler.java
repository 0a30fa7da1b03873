/*
 * Serializes commands to a KLine device through one shared handler. executeCommand writes a
 * command through the registered CommandListener when nothing is pending, and queues it either
 * way; the queue head stands for the command awaiting its reply. The reply handlers match a reply
 * to a queued entry by substring, remove that entry, call its listener back and then write the new
 * head, so the queue drains one reply at a time. Gateway error codes become per-command errors. A
 * wrong PIN or another open session instead disables the connection, empties the queue and sends a
 * status event to the connection listener.
 */
package de.solraria.main.activity;

import android.content.Context;
import android.util.Log;

import de.solraria.dtcorc.DTCOBluetoothSettingsStorageManager;
import de.solraria.dtcorc.DTCOLCDContentData;
import de.solraria.messaging.Constants;
import de.solraria.russian.activity.R;
import de.solraria.russian.service.PinEntryService;
import de.solraria.util.SmartlinkUtils;

import java.util.LinkedList;
import java.util.Queue;

/**
 * Handler class for sending commands to the KLine device.
 * Handles message queuing and notification listeners.
 */

public class KLineCommandHandler {

    // Class members
    private DTCOBluetoothSettingsStorageManager mDTCOBluetoothSettings;
    /**
     * Lazily created by getInstance; every caller shares this one handler, its queue and its
     * listeners.
     */
    private static KLineCommandHandler m_instance = null;
    /**
     * Receives connection status events; each call site checks it for null, so with no listener
     * those events are dropped.
     */
    protected DTCOConnectionStatus mDTCOConnListener;
    /**
     * Set by onConnected and cleared by onConnectionFailed and disableConnection; in the code here
     * only onSessionOpened reads it, since isConnected ignores it.
     */
    private boolean mIsConnected;
    /**
     * Interface id used for KLine traffic: replies on any other interface are rejected by the
     * reply handlers, and commands are written on it unless onMessageReply picks the configuration
     * interface.
     */
    private static final int KLINE_INTERFACE_ID = 0;
    /**
     * FIFO of pending commands; the head is the one already written and awaiting its reply. At
     * most one entry exists per listener, because addAndReplaceCommandRequest updates an existing
     * entry instead of adding a second one.
     */
    private Queue<DTCOCommandPair> mMessageQueue;
    /**
     * Outbound writer; while it is null, commands are still queued but nothing is transmitted.
     */
    private CommandListener m_commandListener;
    /**
     * Static, so setContext on any reference changes the context that handleErrorMessage uses for
     * every caller.
     */
    protected static Context mAppContext;

    public static final String DTCO_COMMAND_NEGATIVE_RESPONSE = "7F";


    /**
     * Implemented by the transport that writes a command string on the given interface id; the
     * handler calls it for a command sent at once and for each new queue head after a reply.
     */
    public interface CommandListener {

        void onsendCommand(
                int iface,
                String message
        );
    }

    // Connection Status enumeration
    public enum ConnectionStatus {
        /**
         * Ids equal declaration order, which onConnectionStateChanged relies on when it maps an
         * int to a constant by indexing values().
         */
        eConnectionStatus_None(0),
        eConnectionStatus_Connecting(1),
        eConnectionStatus_Connected(2),
        eConnectionStatus_Dissconnected(3),
        eConnectionStatus_WrongPin(4),
        eConnectionStatus_PreviousSessionOpen(5);

        private final int enumID;

        private ConnectionStatus(int id) {
            enumID = id;
        }

        public int getValue() { return enumID; }
    }

    // Enumeration for low-level possible errors
    public enum GatewayAppErrorCode {
        /**
         * Values are parsed from two hex digits, e.g. "FC" gives 252. Success is both the first
         * constant and value 0, so the reply handlers' comparison of its ordinal() with the parsed
         * error also matches "00".
         */
        eGatewayAppErrorCode_Success(Integer.valueOf("00", 16)),
        eGatewayAppErrorCode_Timeout(Integer.valueOf("FF", 16)),
        eGatewayAppErrorCode_Busy(Integer.valueOf("FE", 16)),
        eGatewayAppErrorCode_NoData(Integer.valueOf("FD", 16)),
        eGatewayAppErrorCode_BufferOverFlow(Integer.valueOf("FC", 16)),
        eGatewayAppErrorCode_TransmissionError(Integer.valueOf("FB", 16)),
        eGatewayAppErrorCode_InvalidTokenID(Integer.valueOf("FA", 16)),
        eGatewayAppErrorCode_TokenError(Integer.valueOf("F9", 16)),
        eGatewayAppErrorCode_OtherSessionActive(Integer.valueOf("F8", 16)),
        eGatewayAppErrorCode_ResendBlock(Integer.valueOf("F7", 16)),
        eGatewayAppErrorCode_WrongID(Integer.valueOf("F6", 16)),
        eGatewayAppErrorCode_NAK(Integer.valueOf("F5", 16)),
        eGatewayAppErrorCode_SmartLinkInUpdateMode(Integer.valueOf("F4", 16)),
        eGatewayAppErrorCode_WrongPin(Integer.valueOf("F3", 16));

        private final int enumID;

        private GatewayAppErrorCode(int id) {
            enumID = id;
        }

        public int getValue() { return enumID; }
    }

    // Command Listener
    public interface DTCOCommandSatus {

        /**
         * Called with characters 2 to 5 of the reply data as message and the gateway error code
         * text as fType.
         */
        void onCommandError(
                String message,
                String fType
        );

        /**
         * Called with the reply key (starting at index 2, four or two characters long) and the
         * full reply data.
         */
        void onCommandSuccess(
                String message,
                String dtcoreply
        );

        /**
         * Called instead of onCommandSuccess, with the full reply data, when the reply key is in
         * DTCOLCDContentData.DTCO_INTERNAL_STATE_INFORMATION.
         */
        void onLcdDataReady(
                String lcdMessage
        );
    }

    // Connection Status Listener
    public interface DTCOConnectionStatus {

        /**
         * Receives the raw error value passed to onConnectionFailed.
         */
        void onConnectionFailure(
                String message
        );

        void onConnectionStatusChanged(
                ConnectionStatus state
        );
    }


    /**
     * Only the first call's context is used to build the instance; later calls return it unchanged
     * and ignore their argument, so setContext is the way to swap the context.
     */
    public static KLineCommandHandler getInstance(Context appContext) {

        if (m_instance == null) {

            m_instance = new KLineCommandHandler(appContext);
        }
        return m_instance;
    }

    private KLineCommandHandler() {

    }

    /**
     * Builds the settings storage with the given context; the storage keeps that context even if
     * setContext later replaces the static one.
     */
    private KLineCommandHandler(Context appContext) {

        mAppContext = appContext;
        mDTCOBluetoothSettings = new DTCOBluetoothSettingsStorageManager(mAppContext);

        // Initializing the Default data
        mIsConnected = false;
        // A LinkedList gives the FIFO order the reply handlers rely on when they peek the next
        // command to send.
        this.mMessageQueue = new LinkedList<DTCOCommandPair>();
    }

    /*
     **************************************************************************************************
     *
     * Method Name : registerDTCODataListener/ unregisterDTCOListener
     *
     * Description : Registration hooks; unregistering clears the internal commands queue
     *
     * Parameters: --
     *
     * Required Files/Hardware : --
     *
     * Limitations : None
     *
     * Referred Standard : None
     *
     **************************************************************************************************
     */
    public void registerDTCODataListener() {
    }

    /**
     * Only empties the queue; the command writer and the connection listener stay registered.
     */
    public void unregisterDTCOListener() {
        clearMessageQueue();

    }

    /*
     **************************************************************************************************
     *
     * Method Name : disableConnection
     *
     * Description : This method marks the connection as disabled
     *               and clears the internal commands queue
     *
     * Parameters: --
     *
     * Required Files/Hardware (i.e. variables, files, etc if required ): --
     *
     * Limitations : None
     *
     * Referred Standard : None
     *
     **************************************************************************************************
     */
    public void disableConnection() {
        // Reply handlers call this before reporting WrongPin or PreviousSessionOpen, so the
        // connection listener already sees a cleared flag and an empty queue.
        mIsConnected = false;
        clearMessageQueue();
    }

    /*
     **************************************************************************************************
     *
     * Method Name : clearMessageQueue
     *
     * Description : This method clears the internal commands queue
     *
     * Parameters: --
     *
     * Required Files/Hardware (i.e. variables, files, etc if required ): --
     *
     * Limitations : None
     *
     * Referred Standard : None
     *
     **************************************************************************************************
     */
    public synchronized void clearMessageQueue() {
        // Synchronized on the handler like executeCommand, so a clear does not interleave with
        // queue scans in other synchronized methods.
        this.mMessageQueue.clear();
    }

    public void setContext(Context context) {

        this.mAppContext = context;
    }

    /*
     **************************************************************************************************
     *
     * Method Name : executeCommand
     *
     * Description : This method queues a command for execution.
     *               If the queue is empty, the command is sent immediately.
     *               A queued command of the same listener is replaced,
     *               otherwise the command is added at the end of the queue.
     *
     * Parameters: --
     *
     * Required Files/Hardware (i.e. variables, files, etc if required ): --
     *
     * Limitations : None
     *
     * Referred Standard : None
     *
     **************************************************************************************************
     */
    public synchronized void executeCommand(DTCOCommandSatus listener,
                                            String command, String expectedCmd) {
        // A null listener or command is dropped silently: nothing is queued and no callback ever
        // fires.
        if (listener == null || command == null) {
            return;
        }

        Log.d("Execute Command Listener ", listener.getClass().getSimpleName());

        // An empty queue means nothing is in flight, so the command can go out now; otherwise it
        // waits until a reply handler sends it as the new head.
        if (getMessageQueueSize() == 0) {

            if (m_commandListener != null) {
                Log.d("Execute Command Listener  QUEUE SIZE 0", listener.getClass().getSimpleName());

                SmartlinkUtils.writeStringToTextFile("Execute Command Listener  QUEUE SIZE 0" + listener.getClass().getSimpleName() + "\n\n\n\n", Constants.CR346_LOG_FILE);

                // Written before it is queued; the entry added below then stands for the in-flight
                // command until its reply is matched.
                m_commandListener.onsendCommand(KLINE_INTERFACE_ID, command);
            } else {
                // No writer: the command is still queued below but not sent. Later calls find a
                // non-empty queue, so it goes out only when a reply handler runs with a writer
                // registered.
                Log.d("Execute Command Listener ", "m_commandListener is NULL !! ");
                SmartlinkUtils.writeStringToTextFile("Execute Command Listener ....m_commandListener is NULL !! " + "\n\n\n\n", Constants.CR346_LOG_FILE);
            }
        } else {
            Log.d("Execute Command Listener  QUEUE SIZE === ", String.valueOf(mMessageQueue.size()));
            SmartlinkUtils.writeStringToTextFile("Execute Command Listener  QUEUE SIZE === " + String.valueOf(mMessageQueue.size()) + "\n\n\n\n", Constants.CR346_LOG_FILE);
        }
        // Runs on both paths. If this listener already has a pending entry, that entry's command
        // and expected reply are overwritten in place and keep their queue position.
        addAndReplaceCommandRequest(command, expectedCmd, listener);
    }

    private int getMessageQueueSize() {
        return mMessageQueue.size();
    }

    /*
     **************************************************************************************************
     *
     * Method Name : handleErrorMessage
     *
     * Description : This method returns the localized message
     *               for a hexadecimal gateway error code
     *
     * Parameters: --
     *
     * Required Files/Hardware (i.e. variables, files, etc if required ): --
     *
     * Limitations : None
     *
     * Referred Standard : None
     *
     **************************************************************************************************
     */
    public String handleErrorMessage(String errorValue) {

        // The unknown communication error message is the fallback for any code not listed below,
        // including Success, OtherSessionActive and WrongPin.
        String message = mAppContext.getString(R.string.kline_err_unknown_communication_error);
        // errorValue must be hex text; for example "FE" parses to 254 and selects the device busy
        // message. Non-hex input throws NumberFormatException to the caller.
        int errorVal = Integer.valueOf(errorValue, 16);

        if (GatewayAppErrorCode.eGatewayAppErrorCode_BufferOverFlow.getValue() == errorVal) {
            message = mAppContext.getString(R.string.kline_err_bufferOverFlow);
        } else if (GatewayAppErrorCode.eGatewayAppErrorCode_NoData.getValue() == errorVal) {
            message = mAppContext.getString(R.string.kline_err_nodata);
        } else if (GatewayAppErrorCode.eGatewayAppErrorCode_Timeout.getValue() == errorVal) {
            message = mAppContext.getString(R.string.kline_err_timeout);
        } else if (GatewayAppErrorCode.eGatewayAppErrorCode_InvalidTokenID.getValue() == errorVal) {
            message = mAppContext.getString(R.string.kline_err_invalid_tokenid);
        } else if (GatewayAppErrorCode.eGatewayAppErrorCode_NAK.getValue() == errorVal) {
            message = mAppContext.getString(R.string.kline_err_nak);
        } else if (GatewayAppErrorCode.eGatewayAppErrorCode_ResendBlock.getValue() == errorVal) {
            message = mAppContext.getString(R.string.kline_err_resend_block);
        } else if (GatewayAppErrorCode.eGatewayAppErrorCode_SmartLinkInUpdateMode.getValue() == errorVal) {
            message = mAppContext.getString(R.string.kline_err_samrtlink_inupdate_mode);
        } else if (GatewayAppErrorCode.eGatewayAppErrorCode_TokenError.getValue() == errorVal) {
            message = mAppContext.getString(R.string.kline_err_token_error);
        } else if (GatewayAppErrorCode.eGatewayAppErrorCode_TransmissionError.getValue() == errorVal) {
            message = mAppContext.getString(R.string.kline_err_transmission_error);
        } else if (GatewayAppErrorCode.eGatewayAppErrorCode_WrongID.getValue() == errorVal) {
            message = mAppContext.getString(R.string.kline_err_wrong_id);
        }
        else if (GatewayAppErrorCode.eGatewayAppErrorCode_Busy.getValue() == errorVal) {
            message = mAppContext.getString(R.string.kline_err_device_busy);
        }
        Log.d(KLineCommandHandler.class.getName(), "Gateway error: " + errorValue + "  " + message);

        return message;
    }


    /*
     **************************************************************************************************
     *
     * Method Name : onConnectionFailed / onConnected
     *
     * Description : This method sends the connection establishment status to the listener
     *
     * Parameters: --
     *
     * Required Files/Hardware (i.e. variables, files, etc if required ): --
     *
     * Limitations : None
     *
     * Referred Standard : None
     *
     **************************************************************************************************
     */
    public void onConnectionFailed(String errorValue) {

        mIsConnected = false;
        // A failed connection also wipes the stored Bluetooth settings through the storage manager
        // before the listener is told.
        mDTCOBluetoothSettings.clearSetting();
        if (mDTCOConnListener != null) {

            mDTCOConnListener.onConnectionFailure(errorValue);
        }
        Log.d(KLineCommandHandler.class.getName(), "Connection failed: " + errorValue);
    }

    public void onConnected() {

        mIsConnected = true;
        // Only reports Connected; queued commands are not sent from here.
        if (mDTCOConnListener != null) {

            mDTCOConnListener.onConnectionStatusChanged(ConnectionStatus.eConnectionStatus_Connected);
        }
    }

    /*
     **************************************************************************************************
     *
     * Method Name : onConnectionStateChanged
     *
     * Description : This method receives the status of the connection and sends that to the listener
     *
     * Parameters: --
     *
     * Required Files/Hardware (i.e. variables, files, etc if required ): --
     *
     * Limitations : None
     *
     * Referred Standard : None
     *
     **************************************************************************************************
     */
    public void onConnectionStateChanged(int i) {

        try {

            if (mDTCOConnListener != null) {

                // values()[i] is evaluated before the listener call, so an index outside 0..5
                // throws before anyone is notified and lands in the catch. For example, 2 reports
                // Connected, while 6 only logs unknown.
                mDTCOConnListener.onConnectionStatusChanged(ConnectionStatus.values()[i]);
            }

            Log.d(KLineCommandHandler.class.getName(), "Connection status chaned: " + ConnectionStatus.values()[i].toString());
        } catch(Exception ex) {

            Log.d(KLineCommandHandler.class.getName(), "Connection status unknown: " + String.valueOf(i));
        }
    }

    /*
     **************************************************************************************************
     *
     * Method Name : onMessageReply
     *
     * Description : This method processes the reply received as a part
     *               of command execution and sends the data/error message to the listener
     *
     * Parameters: --
     *
     * Required Files/Hardware (i.e. variables, files, etc if required ): --
     *
     * Limitations : None
     *
     * Referred Standard : None
     *
     **************************************************************************************************
     */
    public synchronized void onMessageReply(int iface, String error, String data) {

        // Only complete replies on the KLine interface are processed; anything else is logged, but
        // the queue head is still written again below.
        if (error != null && data != null && iface == KLINE_INTERFACE_ID) {

            DTCOCommandPair pair = null;
            // error is parsed as hex with no catch, so non-hex text throws out of this method
            // before any callback or resend.
            if (GatewayAppErrorCode.eGatewayAppErrorCode_Success.ordinal() == Integer.parseInt(error,16)) {

                // At least six characters are needed because the match key is characters 2 to 5;
                // e.g. data "AB22FD01" gives the key "22FD".
                if (data.length() >= 6) {

                    // Removes the first queued entry whose command or expected command contains
                    // the key; a reply that no entry matches is dropped without a callback.
                    pair = getAndRemoveCommandPair(data.substring(2, 6));

                    // Keys listed in DTCOLCDContentData.DTCO_INTERNAL_STATE_INFORMATION are routed
                    // to onLcdDataReady, all others to onCommandSuccess with the key and the full
                    // data.
                    if (pair != null) {
                        //if "22FD02",this is lcd update,calling onLcdDataReady

                        if (DTCOLCDContentData.DTCO_INTERNAL_STATE_INFORMATION.contains(data.substring(2, 6))) {
                            pair.getListener().onLcdDataReady(data);
                        } else {
                            pair.getListener().onCommandSuccess(data.substring(2, 6), data);
                        }
                    }
                } else {

                    // A short successful reply leaves the queue untouched, so the pending head is
                    // simply written again below.
                    Log.d(KLineCommandHandler.class.getName(),"Wrong data size received: " + data.length());
                }

            } else {

                if (data.length() >= 6) {

                    pair = getAndRemoveCommandPair(data.substring(2, 6));

                } else {

                    // Without a key no entry can be matched, so every pending command is dropped
                    // and none of their listeners gets an error callback.
                    clearMessageQueue();
                }
				// Wrong PIN (F3) and another active session (F8) end the connection for all queued
				// commands and report a status instead of a per-command error; any other code goes
				// to the matched entry's onCommandError.
				if(GatewayAppErrorCode.eGatewayAppErrorCode_WrongPin.getValue() == Integer.valueOf(error,16)) {
					disableConnection();
					if (mDTCOConnListener != null)
						mDTCOConnListener.onConnectionStatusChanged(ConnectionStatus.eConnectionStatus_WrongPin);
				} else if (GatewayAppErrorCode.eGatewayAppErrorCode_OtherSessionActive.getValue() == Integer.valueOf(error, 16)) {
					disableConnection();
					if (mDTCOConnListener != null)
						mDTCOConnListener.onConnectionStatusChanged(ConnectionStatus.eConnectionStatus_PreviousSessionOpen);
				} else if (pair != null){
                    pair.getListener().onCommandError(data.substring(2, 6), error);
                }
            }
        } else {

            Log.d(KLineCommandHandler.class.getName(),"Reply data parameters error: error: " + error + ", data: " + data + ",iface:" + String.valueOf(iface));
        }

        // Sending the head after each reply drives the queue: the head stays queued and is removed
        // only when its own reply arrives.
        if( getMessageQueueSize() != 0 && m_commandListener != null ) {

            // Obtain the software interface ID
            // Check if the first element of the command queue is system settings or Application settings

            int iFaceExecute = KLINE_INTERFACE_ID;
            DTCOCommandPair pair = getFirstMessage();

            DTCOCommandSatus listener = pair.getListener();

            // ApplicationSettings commands go out on the SmartLink configuration interface, except
            // vehicle registration number commands, which stay on KLine; all other listeners use
            // KLine.
            if (listener instanceof ApplicationSettings) {
                if (pair.getCommand().contains
                        (Constants.DTCO.COMMAND_VEHICLE_REGISTRATION_NUMBER)) {
                    iFaceExecute = KLINE_INTERFACE_ID;
                } else {

                    iFaceExecute = Constants.SmartLink.CONFIGURATION;
                }
            }

            m_commandListener.onsendCommand(iFaceExecute, getFirstMessage().getCommand());
        }
    }

    /*
     **************************************************************************************************
     *
     * Method Name : getFirstMessage
     *
     * Description : This method obtains the first command from the queue,
     *               without dequeuing it from the queue
     *
     * Parameters: --
     *
     * Required Files/Hardware (i.e. variables, files, etc if required ): --
     *
     * Limitations : None
     *
     * Referred Standard : None
     *
     **************************************************************************************************
     */
    private DTCOCommandPair getFirstMessage() {

        // peek leaves the entry in the queue, which keeps it marked as awaiting a reply; it
        // returns null on an empty queue, so callers check the size first.
        return mMessageQueue.peek();
    }

    /*
     **************************************************************************************************
     *
     * Method Name : onSessionClosed/onSessionOpened
     *
     * Description : This method handles the session opening and closing events
     *
     * Parameters: --
     *
     * Required Files/Hardware (i.e. variables, files, etc if required ): --
     *
     * Limitations : None
     *
     * Referred Standard : None
     *
     **************************************************************************************************
     */
    public void onSessionClosed() {

    }

    public void onSessionOpened() {

        Log.d(KLineCommandHandler.class.getName(),"Session opened.");

        // A session that opens without a prior onConnected is reported as a previous session still
        // open.
        if (mIsConnected == false && mDTCOConnListener != null) {
            Log.d(KLineCommandHandler.class.getName(),
                    "Session opened. Inform as connection failure.");
            mDTCOConnListener.onConnectionStatusChanged(ConnectionStatus.eConnectionStatus_PreviousSessionOpen);
        }
    }

    /*
     **************************************************************************************************
     *
     * Method Name : isConnected
     *
     * Description : This method always reports an existing connection.
     *
     * Parameters: --
     *
     * Required Files/Hardware (i.e. variables, files, etc if required ): --
     *
     * Limitations : None
     *
     * Referred Standard : None
     *
     **************************************************************************************************
     */
    public boolean isConnected() {
        return true;
    }

    /*
     **************************************************************************************************
     *
     * Method Name : isDeviceKnown
     *
     * Description : This method always reports the device as known.
     *
     * Parameters: --
     *
     * Required Files/Hardware (i.e. variables, files, etc if required ): --
     *
     * Limitations : None
     *
     * Referred Standard : None
     *
     **************************************************************************************************
     */
    public boolean isDeviceKnown() {

        return true;
    }

    public void storeDeviceName(String deviceName) {
        mDTCOBluetoothSettings.storeDTCODeviceName(deviceName);
    }

    /**
     * Persisted through the settings manager; isDevicePinKnown reads the stored pin back.
     */
    public void storeDevicePin(String password) {
        mDTCOBluetoothSettings.storeDTCOBluetoothPin(password);
    }

    /**
     * Scans in queue order and takes the first entry whose command, or else whose non-null
     * expected command, contains cmd as a substring. A short key such as "22FD" therefore matches
     * a command "22FD02", and any entry, not only the head, can match. Removal is by identity,
     * since DTCOCommandPair does not override equals. Returns null and changes nothing when no
     * entry matches.
     */
    private DTCOCommandPair getAndRemoveCommandPair(String cmd) {

        boolean isFound = false;
        DTCOCommandPair retPair = null;

        for (DTCOCommandPair pair: mMessageQueue) {

            if (pair.getCommand().contains(cmd)) {

                isFound = true;
                retPair = pair;
                break;
            }
            else if (pair.getExpectedCommand() != null &&
                    pair.getExpectedCommand().contains(cmd)) {
                isFound = true;
                retPair = pair;
                break;
            }
        }
        if (isFound) {

            mMessageQueue.remove(retPair);
        }
        return retPair;
    }

    /**
     * Keeps at most one entry per listener, compared with equals. An existing entry has its
     * command and expected command overwritten where it stands; otherwise a new entry is appended
     * at the tail.
     */
    private void addAndReplaceCommandRequest(String command, String expectedcmd, DTCOCommandSatus listener) {

        boolean replaced = false;
        Log.d("addAndReplaceCommandRequest ", listener.getClass().getSimpleName());
        for (DTCOCommandPair pair: mMessageQueue) {

            if (pair.getListener() != null && pair.getListener().equals(listener)) {

                pair.setCommand(command);
                pair.setExpectedCommand(expectedcmd);
                replaced = true;
                break;
            }
        }
        if (!replaced)
            mMessageQueue.add(new DTCOCommandPair(command, expectedcmd, listener));
    }

    // A stored PIN of "Default" means no PIN is known yet
    public boolean isDevicePinKnown() {
        return !mDTCOBluetoothSettings.getDTCOBluetoothPin().equals("Default");
    }

    /*
     **************************************************************************************************
     *
     * Method Name : gotPinEntryMessageReply
     *
     * Description : This method processes the reply received as a part
     *               of PIN entry command execution and sends the data/error message to the listener
     *
     * Parameters: --
     *
     * Required Files/Hardware (i.e. variables, files, etc if required ): --
     *
     * Limitations : None
     *
     * Referred Standard : None
     *
     **************************************************************************************************
     */
    public synchronized void gotPinEntryMessageReply(int iface, String error, String data) {

        // Same input checks and error-code handling as onMessageReply, with a narrower success key
        // and a plain KLine resend.
        if (error != null && data != null && iface == KLINE_INTERFACE_ID) {

            DTCOCommandPair pair = null;
            if (GatewayAppErrorCode.eGatewayAppErrorCode_Success.ordinal() == Integer.parseInt(error, 16)) {

                if (data.length() >= 6) {

                    // Success replies are matched by characters 2 and 3 only; e.g. data "AB12CD"
                    // gives the key "12", and the first queued entry containing those two
                    // characters is removed.
                    pair = getAndRemoveCommandPair(data.substring(2, 4));

                    if (pair != null) {

                        // Only replies containing the seed or send-key response constants reach
                        // onCommandSuccess; any other matched entry is removed without a callback.
                        if (data.contains(Constants.DTCO.RESPONSE_SECACCESS2_REQUEST_SEED)) {
                            pair.getListener().onCommandSuccess(data.substring(2, 4), data);
                        } else if (data.contains(Constants.DTCO.RESPONSE_SECACCESS2_SEND_KEY)) {
                            pair.getListener().onCommandSuccess(data.substring(2, 4), data);
                        }
                    }
                } else {

                    Log.d(KLineCommandHandler.class.getName(), "Wrong data size received: " + data.length());
                }

            } else {

                if (data.length() >= 6) {

                    // Error replies still use the four-character key, unlike the success path
                    // above.
                    pair = getAndRemoveCommandPair(data.substring(2, 6));

                } else {

                    clearMessageQueue();
                }
                if (GatewayAppErrorCode.eGatewayAppErrorCode_WrongPin.getValue() == Integer.valueOf(error, 16)) {
                    disableConnection();
                    // Unlike onMessageReply, a wrong PIN here also clears the stored password.
                    mDTCOBluetoothSettings.clearPassword();
                    if (mDTCOConnListener != null)
                        mDTCOConnListener.onConnectionStatusChanged(ConnectionStatus.eConnectionStatus_WrongPin);
                } else if (GatewayAppErrorCode.eGatewayAppErrorCode_OtherSessionActive.getValue() == Integer.valueOf(error, 16)) {
                    disableConnection();
                    if (mDTCOConnListener != null)
                        mDTCOConnListener.onConnectionStatusChanged(ConnectionStatus.eConnectionStatus_PreviousSessionOpen);
                } else if (pair != null) {
                    pair.getListener().onCommandError(data.substring(2, 6), error);
                }
            }
        } else {

            Log.d(KLineCommandHandler.class.getName(), "Reply data parameters error: error: " + error + ", data: " + data + ",iface:" + String.valueOf(iface));
        }

        if (getMessageQueueSize() != 0 && m_commandListener != null) {

            // Always resends on the KLine interface, without the configuration-interface choice
            // made in onMessageReply.
            m_commandListener.onsendCommand(KLINE_INTERFACE_ID, getFirstMessage().getCommand());
        }
    }

    /*
     **************************************************************************************************
     *
     * Method Name : gotMessageReply
     *
     * Description : This method processes the reply received as a part
     *               of command execution, including the PIN entry replies,
     *               and sends the data/error message to the listener
     *
     * Parameters: --
     *
     * Required Files/Hardware (i.e. variables, files, etc if required ): --
     *
     * Limitations : None
     *
     * Referred Standard : None
     *
     **************************************************************************************************
     */
    public void gotMessageReply(int iface, String error, String data) {

        if (error != null && data != null && iface == KLINE_INTERFACE_ID) {

            DTCOCommandPair pair = null;
            // On the success path the key runs from index 2 to index 6, or only to index 4 for
            // seed and send-key responses; the error path always uses 2 to 6.
            int start = 2;
            int end = 6;
            if (GatewayAppErrorCode.eGatewayAppErrorCode_Success.ordinal() == Integer.parseInt(error, 16)) {

                if (data.length() >= 6) {

                    // e.g. data "AB12CD34" gives the key "12CD" normally, or "12" when the data
                    // contains a seed or send-key response.
                    if (!data.contains(Constants.DTCO.RESPONSE_SECACCESS2_REQUEST_SEED) && !data.contains(Constants.DTCO.RESPONSE_SECACCESS2_SEND_KEY)) {
                        end = 6;
                    } else {
                        end = 4;
                    }

                    // Negative responses are mapped to the pending PIN entry request
                    if (data.contains(Constants.DTCO.RESPONSE_SECACCESS2_SEND_KEY_WAITING)) {
                        // The checks run in this order, and the first constant found in the data
                        // wins. These lookups search by command constants rather than by the reply
                        // key, so they find the pending PIN entry request whatever characters the
                        // reply holds at index 2.
                        pair = getAndRemoveCommandPair(Constants.DTCO.COMMAND_SECACCESS2_SEND_KEY);
                    } else if (data.contains(Constants.DTCO.RESPONSE_SECACCESS2_SEND_KEY_NEGATIVE)) {
                        // A negative send-key response is charged to a pending seed request first,
                        // and to a send-key request only if no seed request is queued.
                        pair = getAndRemoveCommandPair(Constants.DTCO.COMMAND_SECACCESS2_REQUEST_SEED);
                        if (pair == null) {
                            pair = getAndRemoveCommandPair(Constants.DTCO.COMMAND_SECACCESS2_SEND_KEY);
                        }
                    } else if (data.contains(Constants.DTCO.RESPONSE_SECACCESS2_ALL_NEGATIVE)) {
                        pair = getAndRemoveCommandPair(Constants.DTCO.COMMAND_SECACCESS2_SEND_KEY);
                    } else {
                        pair = getAndRemoveCommandPair(data.substring(start, end));
                    }

                    if (pair != null) {

                        if (pair.getListener() instanceof PinEntryService) {
                            Log.d("Listener -- ", "Got PIN Entry listener ");
                        }

                        // Seed and send-key responses trigger onCommandSuccess here, before the
                        // LCD routing below runs for every matched reply.
                        if (data.substring(start, end).contains(Constants.DTCO.RESPONSE_SECACCESS2_REQUEST_SEED)) {
                            pair.getListener().onCommandSuccess(data.substring(start, end), data);
                        } else if (data.substring(start, end).contains(Constants.DTCO.RESPONSE_SECACCESS2_SEND_KEY)) {
                            pair.getListener().onCommandSuccess(data.substring(start, end), data);
                        }

                        // LCD state keys go to onLcdDataReady and other keys to onCommandSuccess;
                        // both calls are skipped when the entry has no listener.
                        if (DTCOLCDContentData.DTCO_INTERNAL_STATE_INFORMATION.contains(data.substring(start, end))) {
                            if (pair.getListener() != null) {
                                pair.getListener().onLcdDataReady(data);
                            }
                        } else if (pair.getListener() != null) {
                            pair.getListener().onCommandSuccess(data.substring(start, end), data);
                        }
                    } else {

                        // An unmatched reply is only logged; the queue is unchanged and its head
                        // is written again below.
                        Log.d(KLineCommandHandler.class.getName(), "NO PAIR FOUND FOR : " + data);
                    }
                } else {

                    Log.d(KLineCommandHandler.class.getName(), "Wrong data size received: " + data.length());
                }

            } else {

                if (data.length() >= 6) {

                    pair = getAndRemoveCommandPair(data.substring(start, end));

                } else {

                    // A short error reply leaves no key to match, so the whole queue is dropped
                    // without per-command callbacks.
                    clearMessageQueue();
                }
                // As in gotPinEntryMessageReply, a wrong PIN also clears the stored password
                // before WrongPin is reported.
                if (GatewayAppErrorCode.eGatewayAppErrorCode_WrongPin.getValue() == Integer.valueOf(error, 16)) {
                    disableConnection();
                    mDTCOBluetoothSettings.clearPassword();
                    if (mDTCOConnListener != null)
                        mDTCOConnListener.onConnectionStatusChanged(ConnectionStatus.eConnectionStatus_WrongPin);
                } else if (GatewayAppErrorCode.eGatewayAppErrorCode_OtherSessionActive.getValue() == Integer.valueOf(error, 16)) {
                    disableConnection();
                    if (mDTCOConnListener != null) {
                        mDTCOConnListener.onConnectionStatusChanged(ConnectionStatus.eConnectionStatus_PreviousSessionOpen);
                    }
                } else if (pair != null && pair.getListener() != null) {
                    pair.getListener().onCommandError(data.substring(start, end), error);
                }
            }
        } else {

            Log.d(KLineCommandHandler.class.getName(), "Reply data parameters error: error: " + error + ", data: " + data + ",iface:" + String.valueOf(iface));
        }

        // Writes the head on KLine after every call, including rejected replies, so the next
        // pending command goes out once the previous reply is handled.
        if (getMessageQueueSize() != 0 && m_commandListener != null) {

            m_commandListener.onsendCommand(KLINE_INTERFACE_ID, getFirstMessage().getCommand());
        }
    }

    /**
     * One pending command: the text that was or will be written, an optional expected reply text
     * also used for matching, and the listener to call back. Command and expected text are
     * mutable, so a newer request from the same listener can replace them in place.
     */
    private class DTCOCommandPair {

        private String mCommand;
        private DTCOCommandSatus mListener;
        private String mExpectedCommand;


        public String getExpectedCommand() {
            return mExpectedCommand;
        }

        public void setExpectedCommand(String expectedCommand) {
            this.mExpectedCommand = expectedCommand;
        }

        public DTCOCommandPair(String command, String expectedcmd, DTCOCommandSatus listener) {

            this.mCommand = command;
            this.mListener = listener;
            this.mExpectedCommand = expectedcmd;
        }

        public String getCommand() {
            return mCommand;
        }

        public DTCOCommandSatus getListener() {
            return mListener;
        }

        public void setCommand(String cmd) {
            this.mCommand = cmd;
        }
    }

    public void registerCommandListener(CommandListener listener){
        // The listener must not be null, since its class name is logged first;
        // unregisterCommandListener is the way to clear it.
        Log.d("KLINE Command Listener ", listener.getClass().getSimpleName());
        m_commandListener = listener;
    }

    public void unregisterCommandListener() {
        // Afterwards executeCommand still queues commands, but neither it nor the reply handlers
        // write anything while this is null.
        m_commandListener = null;
    }

}
