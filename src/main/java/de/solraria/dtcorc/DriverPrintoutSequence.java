package de.solraria.dtcorc;

import android.app.Activity;
import android.os.Handler;
import android.os.SystemClock;
import android.util.Log;

import de.solraria.main.activity.KLineCommandHandler;
import de.solraria.russian.activity.R;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.ListIterator;

/**
 * Drives the menu along a precomputed list of menu states to the printout destination and back,
 * checking the displayed state after every command. The lists m_sequenceMenuList and
 * m_sequenceCmdList must stay the same length: the command at index i leads from node i to node
 * i+1.
 */
public class DriverPrintoutSequence extends AbstractSequenceExecutor{
	
	/**
	 * Menu state IDs are four hex digits, and comparisons use their numeric value.
	 */
	private static final String    	CALL_MAIN_MENU_STATE_ID							= "0009";
	private static final String		ENTRY_VEHICLE_MAIN_MENU_STATE_ID        	 	= "0700";
	private static final String		RINTOUT_DRIVER_ONE_MAIN_MENU_STATE_ID			= "0200";
	private static final String		RINTOUT_DRIVER_TWO_MAIN_MENU_STATE_ID			= "0300";	
	private static final String    	RINTOUT_VEHICLE_MAIN_MENU_STATE_ID    	 		= "0400";
	private static final String    	RINTOUT_NO_DATA_STATE_ID    					= "5000";
	private static final String		DISPLAY_DRIVER_ONE_MAIN_MENU_STATE_ID			= "0800";
	private static final String		DISPLAY_DRIVER_TWO_MAIN_MENU_STATE_ID			= "0900";	
	private static final String    	DISPLAY_VEHICLE_MAIN_MENU_STATE_ID    	 		= "0A00";
	private static final String		PRINTOUT_DRIVER_ONE_DAY_INTERMEDIATE_STATE_ID 		= "2200";
	private static final String		PRINTOUT_DRIVER_TWO_DAY_INTERMEDIATE_STATE_ID 		= "2300";
	private static final String		PRINTOUT_DRIVER_ONE_ACTIVITIES_INTERMEDIATE_STATE_ID = "2220";
	private static final String		PRINTOUT_DRIVER_TWO_ACTIVITIES_INTERMEDIATE_STATE_ID = "2320";
	private static final String 	PRINTOUT_VEHICLE_VDIAGRAM_INTERMEDIATE_STATE_ID 	= "2440";	
	private static final String		PRINTOUT_FOURTH_LEVEL_MARKER						= "4000";
	private static final String		PRINTOUT_TMP_MARKER									= "3900";
	private static final String		PRINTOUT_DESTINATION_NODE      	   					= "5002";	
	
	
	private static final long    	DTCO_COMMAND_EXECUTION_DELAY          	= 250;
	private static final int		MAX_COMMUNICATION_ERROR_COUNTER_VALUE 	= 3;
	private static final int    	MENU_SERVICE_LEVEL_ONE_STATE_ID    	  	= Integer.parseInt("0B00", 16);
	private static final int    	MENU_SERVICE_LEVEL_TWO_THREE_BEGIN_STATE_ID    	= Integer.parseInt("1200", 16);
	private static final int    	MENU_SERVICE_LEVEL_TWO_THREE_END_STATE_ID    	= Integer.parseInt("2B00", 16);
	
	/**
	 * Allows one re-read of the menu state before a mismatch is handled.
	 */
	private boolean						mMenuStateRetry			= false;
	private int 						mCommErrorCounter		= 0;
	
	
	
	/** \brief Constructor for the class
	 *
	 */
	public DriverPrintoutSequence(KLineCommandHandler kline, Activity activity, ISequenceListener seqListener){
		m_activityHandle = activity;
		m_kLineCmdHandler = kline;
		m_sequenceState = PrintoutSequenceState.ePrintoutSequenceState_Idle;
		m_sequenceMenuList = new ArrayList<MenuStateNode>();
		m_sequenceCmdList = new ArrayList<String>();
		m_sequenceListener =  seqListener;
		mCommandExecutor = new Handler();
	}
	
	/**
	 * The dialog's maximum is the number of precondition states, from DriveRecognise to
	 * CurrentMenuState inclusive. Without a connection only the dialog appears, and the state
	 * machine stays Idle. The method always returns true.
	 */
	public boolean executeSequence(AbstractMenuStateModel stateModel, SequenceID currentSequence){
		m_stateGraph = stateModel;
		m_sequenceType = currentSequence;		
		if(m_kLineCmdHandler.isConnected()){			
			switch(currentSequence){
				case eSequenceID_Driver24HPrintout:					
					super.showProgressDialog(m_activityHandle.getString(R.string.printout_dlg_title_driver_day),
											 m_activityHandle.getString(R.string.printout_dlg_msg_printout_possiblity),
											 PrintoutSequenceState.ePrintoutSequenceState_PreconditionCheck_CurrentMenuState.ordinal() -
											 PrintoutSequenceState.ePrintoutSequenceState_PreconditionCheck_DriveRecognise.ordinal() + 1).registerListener(this);					
				break;
				
				case eSequenceID_DriverActivitiesPrintout:					
					super.showProgressDialog(m_activityHandle.getString(R.string.printout_dlg_title_driver_activities),
											 m_activityHandle.getString(R.string.printout_dlg_msg_printout_possiblity),
											 PrintoutSequenceState.ePrintoutSequenceState_PreconditionCheck_CurrentMenuState.ordinal() -
											 PrintoutSequenceState.ePrintoutSequenceState_PreconditionCheck_DriveRecognise.ordinal() + 1).registerListener(this);
				break;
				
				case eSequenceID_VehicleDiagramPrintout:					
					super.showProgressDialog(m_activityHandle.getString(R.string.printout_dlg_title_vehicle_vdiagram),
											 m_activityHandle.getString(R.string.printout_dlg_msg_printout_possiblity),
											 PrintoutSequenceState.ePrintoutSequenceState_PreconditionCheck_CurrentMenuState.ordinal() -
											 PrintoutSequenceState.ePrintoutSequenceState_PreconditionCheck_DriveRecognise.ordinal() + 1).registerListener(this);
				break;
			}
			processSequenceState(null,null);
		}else{
			super.showProgressDialog(m_activityHandle.getString(R.string.printout_dlg_title_general),
									 m_activityHandle.getString(R.string.bluetooth_conn_not_connected),
									 PrintoutSequenceState.ePrintoutSequenceState_PreconditionCheck_CurrentMenuState.ordinal() -
									 PrintoutSequenceState.ePrintoutSequenceState_PreconditionCheck_DriveRecognise.ordinal() + 1).registerListener(this);
		}
		return true;
	}
	
	private void millisecondsDealy(long milliseconds){
		if(milliseconds > 0)
			SystemClock.sleep(milliseconds);
	}	

	/**
	 * Display data arrives without a request string, so it is handled as the answer to 22FD02.
	 */
	public void onLcdDataReady(String data){
		// we have a valid cmd response => reset error counter
		mCommErrorCounter = 0;
		// Has the process already started
		if(m_sequenceState.compareTo(PrintoutSequenceState.ePrintoutSequenceState_SequenceStart) >= 0){
			processSequenceState(DTCOLCDContentData.DTCO_INTERNAL_STATE_INFORMATION,data);	
		}
		else{
			super.processSequenceState(DTCOLCDContentData.DTCO_INTERNAL_STATE_INFORMATION,data);
		}	
	}
	
	public void onCommandSuccess(String commandReq, String commandRes){		
		// we have a valid cmd response => reset error counter
		mCommErrorCounter = 0;
		// States declared before the start state are the precondition checks, which the base class
		// handles.
		if(m_sequenceState.compareTo(PrintoutSequenceState.ePrintoutSequenceState_SequenceStart) >= 0){
			processSequenceState(commandReq,commandRes);
		}		
		else{
			super.processSequenceState(commandReq,commandRes);
		}	
	}

	public void onCommandError(String commandReq, String errorResponse){
		Log.d(this.getClass().toString(),"DTCO comd request failed: command "+commandReq+", error: "+errorResponse);
		// increase error counter
		mCommErrorCounter++;
		
		// This fires on exactly the third error in a row. Any success resets the counter, and the
		// reset here means three further errors are needed before it fires again.
		if(MAX_COMMUNICATION_ERROR_COUNTER_VALUE == mCommErrorCounter){
			super.setDialogErrorMessage(m_activityHandle.getString(R.string.printout_dlg_msg_error_no_communication));
			m_sequenceState = PrintoutSequenceState.ePrintoutSequenceState_SequenceFinished;
			mCommErrorCounter = 0;
			// Runs the finished branch at once, so the error message and the OK button appear.
			processSequenceState(null,null);	
			return;
		}
		
		// make sure we always execute a Display event read when receiving a ws response error 
		if(DTCO_READ_DTCO_INFORMATION_WARNING_DISPLAYED_EXPECTED_REPLY_CMD.contains(commandReq)){
			executeCommand(this,DTCO_READ_DTCO_INFORMATION_WARNING_DISPLAYED_CMD,DTCO_READ_DTCO_INFORMATION_WARNING_DISPLAYED_EXPECTED_REPLY_CMD);
		}
		else{
			executeCommand(this,DTCO_READ_DTCO_INFORMATION_WARNING_DISPLAYED_CMD,null);
		}
	}	
	
	@SuppressWarnings("incomplete-switch")
	/**	\brief Sequence state machine
	 * 
	 *  @param commandReq is the request command
	 *  @param commandRes is the response command
	 *  
	 *  @return void
	 */
	protected void processSequenceState(String commandReq, String commandRes){		
		String currentState;
		List<MenuStateNode> path;
		switch(m_sequenceState){
			case ePrintoutSequenceState_Idle:
				// From here until the start state, responses go to the base class, and 22F905
				// opens that chain.
				m_sequenceState = PrintoutSequenceState.ePrintoutSequenceState_PreconditionCheck_DriveRecognise;
				executeCommand(this,DTCO_DRIVE_RECOGNISE_KLINE_CMD,null);				
				// start communication
			break;			
			case ePrintoutSequenceState_SequenceStart:
				// contains is true for the whole code and for any part of it. The request must not
				// be null here, since String.contains throws on null.
				if(DTCOLCDContentData.DTCO_INTERNAL_STATE_INFORMATION.contains(commandReq)){									
					super.incrementProgressBar(1);
					ProgressFrgmentDialog frgmentDialog = this.getProgressDialog(m_activityHandle.getString(R.string.sequence_progrssbardlg_fragment_tag));
					currentState = checkStateKnown(commandRes);
					if(null != currentState){
						// The numeric value is used for the range checks; for example, "2440"
						// gives 9280.
						int currentStateHex = Integer.parseInt(currentState, 16);
						
						// check if current is return_destination, or no_data
						if((currentStateHex >= Integer.parseInt(PRINTOUT_TMP_MARKER, 16) || currentState.equals(DTCO_SELECT_LANGUAGE_TYPE_STATE_ID))
								|| currentState.equals(DTCO_LEAVE_MAIN_MENU_STATE_ID)){
							
							// we are already on the return node									
							m_sequenceState = PrintoutSequenceState.ePrintoutSequenceState_CheckDisplayEvent;
							executeCommand(this,DTCO_READ_DTCO_INFORMATION_WARNING_DISPLAYED_CMD,DTCO_READ_DTCO_INFORMATION_WARNING_DISPLAYED_EXPECTED_REPLY_CMD);
						}
						else{
							// make sure we are in service menu
							if(currentStateHex < Integer.parseInt(DTCO_STANDARD_MENU_STATE_ID, 16) || currentStateHex > MENU_SERVICE_LEVEL_TWO_THREE_END_STATE_ID){
								m_sequenceState = PrintoutSequenceState.ePrintoutSequenceState_SequenceFinished;
								super.setDialogErrorMessage(m_activityHandle.getString(R.string.printout_dlg_msg_error_not_possible_wrong_current_state));					
								processSequenceState(null,null);
								// exit sequence execution
								break;
							}
							
							updateMenuGraph();
							path = new ArrayList<MenuStateNode>();
							// check if we are in service menu to calculate shortest path back to level one node
							if(currentStateHex >= MENU_SERVICE_LEVEL_TWO_THREE_BEGIN_STATE_ID){
								String nodeID = getLevelOneMenuName(currentState);
								super.getShortestPathBack(currentState, nodeID, path);							
								updateSequenceCommandListFromPath(path, false);
								path.clear();	
								// update current state for forward calculation
								currentState = nodeID;
							}
							
							// When the block above ran, this starts from the level-one node, whose
							// ID is hex without leading zeros, such as "700".
							super.getShortestPath(currentState, null, getIntermediateState(), path);												
							// calculate the shortest path to reach intermediate state node
							updateSequenceCommandListFromPath(path, true);
							
							// correct the path to reach destination node
							path.clear();
							// This path starts at the intermediate state, which the previous path
							// left out, so that state is listed once.
							super.getShortestPath(getIntermediateState(), null, PRINTOUT_DESTINATION_NODE, path);
							updateSequenceCommandListFromPath(path, true);
							// Add return home path to sequence
							addReturnPathToSequenceList(path);							

							// Update the sequence from user parameters
							updateFromUserParameters();										

							m_sequenceState = PrintoutSequenceState.ePrintoutSequenceState_SequenceStepExecution;								
			
							if(null != frgmentDialog){
								frgmentDialog.setProgressValue(0);
								// The progress bar gets one unit per listed step.
								frgmentDialog.setMaxProgressValue(m_sequenceMenuList.size());
								frgmentDialog.changeMessage(m_activityHandle.getString(R.string.printout_dlg_msg_printout_execution));
							}
							// reset the index
							m_seqStepindex = 0;	
							m_sequenceState = PrintoutSequenceState.ePrintoutSequenceState_CheckDisplayEvent;								
							// A display event check comes before every step command, including the
							// first one.
							executeCommand(this,DTCO_READ_DTCO_INFORMATION_WARNING_DISPLAYED_CMD,DTCO_READ_DTCO_INFORMATION_WARNING_DISPLAYED_EXPECTED_REPLY_CMD);
						}
					}else{
						// possible unknow command, finish sequence
						m_sequenceState = PrintoutSequenceState.ePrintoutSequenceState_SequenceFinished;
						processSequenceState(null,null);	
					}
				}
				else{
					// Any other response here, such as the one to BB0107, leads to a read of the
					// current menu state.
					executeCommand(this,DTCOLCDContentData.DTCO_INTERNAL_STATE_INFORMATION,null);
				}
			break;
			case ePrintoutSequenceState_CheckDisplayEvent:
				checkDisplayEvent(commandReq, commandRes);		
			break;	
			case ePrintoutSequenceState_SequenceStepExecution:
				// A response other than 22FD02 answers a step command, so the menu state is read
				// next to verify it.
				if(!DTCOLCDContentData.DTCO_INTERNAL_STATE_INFORMATION.contains(commandReq)){				
					executeCommand(this,DTCOLCDContentData.DTCO_INTERNAL_STATE_INFORMATION,null);
				}
				else if(DTCOLCDContentData.DTCO_INTERNAL_STATE_INFORMATION.contains(commandReq)){					
					currentState = checkStateKnown(commandRes);
					if(null != currentState){
						int currentStateHex = Integer.parseInt(currentState, 16);
						checkSequenceIsInOrder(currentStateHex);
					}else{
						// possible unknow command, finish sequence
						m_sequenceState = PrintoutSequenceState.ePrintoutSequenceState_SequenceFinished;
						processSequenceState(null,null);
					}	
				}				
				else {
					// increase the sequence steps index
					if(m_seqStepindex+1 < m_sequenceMenuList.size()){
						m_seqStepindex++;
						super.incrementProgressBar(1);
						m_sequenceState = PrintoutSequenceState.ePrintoutSequenceState_CheckDisplayEvent;
						millisecondsDealy(DTCO_COMMAND_EXECUTION_DELAY);
						executeCommand(this,DTCO_READ_DTCO_INFORMATION_WARNING_DISPLAYED_CMD,DTCO_READ_DTCO_INFORMATION_WARNING_DISPLAYED_EXPECTED_REPLY_CMD);	
						mMenuStateRetry = false;
					}
					else{
						// end of the sequence list reached
						m_sequenceState = PrintoutSequenceState.ePrintoutSequenceState_SequenceFinished;
						super.setDialogErrorMessage(m_activityHandle.getString(R.string.printout_dlg_msg_sequence_finished));
						processSequenceState(null,null);	
					}
				}				
			break;
			case ePrintoutSequenceState_SequenceFinished:					
				// The sequence has finished
				revertUpdateMenuGraph();
				m_kLineCmdHandler.unregisterDTCOListener();			
				ProgressFrgmentDialog progressDialog = this.getProgressDialog(m_activityHandle.getString(R.string.sequence_progrssbardlg_fragment_tag));
				// On sequence finished, show the OK button of the progress dialog if it exists
				if(null != progressDialog){
					super.incrementProgressBar(1);	
					progressDialog.showCancellButton(false);
					progressDialog.showOKButton();
				}
			break;
		}
	}
	
	/**
	 * Runs after each 22FD02 read during step execution. Step index i means the command at index i
	 * has just been sent, so the display should now show node i+1. The first mismatch triggers one
	 * re-read. A second mismatch either resends the current command, when the display still shows
	 * node i, or moves the index to wherever the shown node sits in the list. If the shown node is
	 * nowhere in the list, the sequence ends with the manipulated-order message.
	 */
	private void checkSequenceIsInOrder(int currentStateHex) {
		// Check if current state is the one expected by the sequence
		if(m_seqStepindex < m_sequenceMenuList.size()-1){							
			MenuStateNode expected = m_sequenceMenuList.get(m_seqStepindex+1);																
			if(currentStateHex == expected.getID().intValue()){
				// increase the sequence steps index
				m_seqStepindex++;
				super.incrementProgressBar(1);
				m_sequenceState = PrintoutSequenceState.ePrintoutSequenceState_CheckDisplayEvent;	
				executeCommand(this,DTCO_READ_DTCO_INFORMATION_WARNING_DISPLAYED_CMD,DTCO_READ_DTCO_INFORMATION_WARNING_DISPLAYED_EXPECTED_REPLY_CMD);
				mMenuStateRetry = false;
			}
			else if(currentStateHex == Integer.parseInt(RINTOUT_NO_DATA_STATE_ID,16)){
				m_sequenceState = PrintoutSequenceState.ePrintoutSequenceState_SequenceFinished;
				super.setDialogErrorMessage(m_activityHandle.getString(R.string.printout_dlg_msg_error_no_data_available));
				Log.d(this.getClass().toString(),"No data to print.");
				processSequenceState(null,null);	
			}
			else {							
				// retry a 22FD02 if displayed state not expected for first time
				if(!mMenuStateRetry){
					executeCommand(this,DTCOLCDContentData.DTCO_INTERNAL_STATE_INFORMATION,null); // read the menu state again and check again
					mMenuStateRetry = true;
				}
				else{
					// check if there is a chance to continue to sequence normally
					if(currentStateHex != m_sequenceMenuList.get(m_seqStepindex).getID().intValue()){
						// look for the requested step in the sequence
						int i = m_seqStepindex;
						// This searches forward from the current index. The current node itself
						// was ruled out above, so a match is always further ahead.
						for(; i < m_sequenceMenuList.size(); i++){
							if(m_sequenceMenuList.get(i).getID().intValue() == currentStateHex){
								super.incrementProgressBar(i-m_seqStepindex);
								m_seqStepindex = i;
								break;
							}									
						}
						
						// Nothing was found ahead, and i equals the list size here, so the search
						// runs backwards from the current index instead.
						if(i != m_seqStepindex){
							i = m_seqStepindex;
							// look for the requested step in the sequence
							for(; i >= 0 ; i--){
								if(m_sequenceMenuList.get(i).getID().intValue() == currentStateHex){
									// Going back passes a negative amount, which moves the
									// progress bar back by the number of steps undone.
									super.incrementProgressBar(i-m_seqStepindex);
									m_seqStepindex = i;
									break;
								}									
							}
						}
						
						// can we continue with the normal process
						if(i == m_seqStepindex){
							m_sequenceState = PrintoutSequenceState.ePrintoutSequenceState_CheckDisplayEvent;
							executeCommand(this,DTCO_READ_DTCO_INFORMATION_WARNING_DISPLAYED_CMD,DTCO_READ_DTCO_INFORMATION_WARNING_DISPLAYED_EXPECTED_REPLY_CMD);
							mMenuStateRetry = false;
						}
						else{
							m_sequenceState = PrintoutSequenceState.ePrintoutSequenceState_SequenceFinished;
							super.setDialogErrorMessage(m_activityHandle.getString(R.string.printout_dlg_msg_error_sequnce_order_manipulated));
							Log.d(this.getClass().toString(),"Sequence manipulated: current state"+currentStateHex+", expected: "+Integer.toHexString(expected.getID()));
							processSequenceState(null,null);
						}
					}
					else{
						// The display still shows the node this step starts from, so the command
						// had no effect and is sent again.
						executeCommand(this,m_sequenceCmdList.get(m_seqStepindex),null);
					}
				}
			}
		}
		else{
			// end of the sequence list reached
			m_sequenceState = PrintoutSequenceState.ePrintoutSequenceState_SequenceFinished;
			super.setDialogErrorMessage(m_activityHandle.getString(R.string.printout_dlg_msg_sequence_finished));
			processSequenceState(null,null);	
		}
	}
	
	private void checkDisplayEvent(String commandReq, String commandRes) {
		// Responses to other requests are ignored, and the state stays unchanged.
		if(DTCO_READ_DTCO_INFORMATION_WARNING_DISPLAYED_EXPECTED_REPLY_CMD.contains(commandReq)){
			// check if there was a reset command or user entry
			if(commandRes.length() > 6){     						
				// check if there was an display event
				if(commandRes.length() >= 12){                    
					m_lastDisplayedEvent = commandRes.substring(6, 12);
				}
				// The sequence waits here. Accepting the alert reads the events again, so the
				// alert repeats until none is pending.
				SimpleAlertInfoDialog dialog = (SimpleAlertInfoDialog) showAlertDialog(m_activityHandle.getString(R.string.printout_dlg_msg_error_event_on_screen));
				dialog.registerListener(this);							
			}								
			// check if it's the first time the printout sequence is executed
			else if(!m_sequenceCmdList.isEmpty()){								
				m_sequenceState = PrintoutSequenceState.ePrintoutSequenceState_SequenceStepExecution;
				// After one of these two stored event codes the step index moves one ahead, unless
				// it is on the last step. The code is then cleared so the skip happens only once.
				if(((m_lastDisplayedEvent.equals(DTCO_NO_PAPER_EVENT_ID)) || (m_lastDisplayedEvent.equals(DTCO_PRINTER_DRAWER_OPENED_EVENT_ID)))
						&& m_seqStepindex+1 < m_sequenceCmdList.size()){
					m_seqStepindex++;
					m_lastDisplayedEvent = "";
					super.incrementProgressBar(1);											
				}
				executeCommand(this,m_sequenceCmdList.get(m_seqStepindex),null);
			}
			else{
				m_sequenceState = PrintoutSequenceState.ePrintoutSequenceState_SequenceStart;
				// The response to BB0107 arrives in the start state, whose non-22FD02 branch then
				// reads the menu state.
				executeCommand(this,DTCO_CMD_BTN_BACK,null);	
			}
		}
	}	
	
	/**
	 * Appends the destination node with BB0107, then the path back from the intermediate state to
	 * "0000". The step after the destination expects the first node of that path back, so BB0107
	 * must lead there. The passed list is used only as scratch space and is cleared.
	 */
	private void addReturnPathToSequenceList(List<MenuStateNode> path) {
		// Add to command list the RETURN command
		m_sequenceMenuList.add((MenuStateNode)m_stateGraph.getMenuState(PRINTOUT_DESTINATION_NODE));
		m_sequenceCmdList.add(DTCO_CMD_BTN_BACK);
		// Add the shortest path back to main menu to sequence			
		path.clear();
		getShortestPathBack(getIntermediateState(), DTCO_STANDARD_MENU_STATE_ID, path);
		updateSequenceCommandListFromPath(path, false);
		path.clear();
	}
	
	private void updateMenuGraph() {
		if((m_cardSlot1Status.equals(TachographCardSType.eTachographCardSType_DriverCard) || 
		    m_cardSlot1Status.equals(TachographCardSType.eTachographCardSType_WorkshopCard)) &&
		   !(m_cardSlot2Status.equals(TachographCardSType.eTachographCardSType_DriverCard) || 
		     m_cardSlot2Status.equals(TachographCardSType.eTachographCardSType_WorkshopCard))){
			// Disable the menu node corresponding to Printout Driver 2 because only one card insert in drive slot1
			((MenuStateNode)m_stateGraph.getMenuState(Integer.valueOf(Integer.parseInt(RINTOUT_DRIVER_TWO_MAIN_MENU_STATE_ID, 16)))).setIsEnabled(false);
			// Modify the menu node so that we don't enter driver two menus.
			MenuStateNode lNode = (MenuStateNode)m_stateGraph.getMenuState(RINTOUT_DRIVER_ONE_MAIN_MENU_STATE_ID);
			lNode.addSuccessor((MenuStateNode)m_stateGraph.getMenuState(RINTOUT_VEHICLE_MAIN_MENU_STATE_ID),DTCO_CMD_BTN_DOWN);
			lNode = (MenuStateNode)m_stateGraph.getMenuState(RINTOUT_VEHICLE_MAIN_MENU_STATE_ID);
			lNode.addSuccessor((MenuStateNode)m_stateGraph.getMenuState(RINTOUT_DRIVER_ONE_MAIN_MENU_STATE_ID),DTCO_CMD_BTN_UP);
			// Disable the menu node corresponding to Display Driver 2 because only one card insert in drive slot1
			((MenuStateNode)m_stateGraph.getMenuState(Integer.valueOf(Integer.parseInt(DISPLAY_DRIVER_TWO_MAIN_MENU_STATE_ID, 16)))).setIsEnabled(false);
			lNode = (MenuStateNode)m_stateGraph.getMenuState(DISPLAY_DRIVER_ONE_MAIN_MENU_STATE_ID);
			lNode.addSuccessor((MenuStateNode)m_stateGraph.getMenuState(DISPLAY_VEHICLE_MAIN_MENU_STATE_ID),DTCO_CMD_BTN_DOWN);
			lNode = (MenuStateNode)m_stateGraph.getMenuState(DISPLAY_VEHICLE_MAIN_MENU_STATE_ID);
			lNode.addSuccessor((MenuStateNode)m_stateGraph.getMenuState(DISPLAY_DRIVER_ONE_MAIN_MENU_STATE_ID),DTCO_CMD_BTN_UP);	
		}
		else if(!(m_cardSlot1Status.equals(TachographCardSType.eTachographCardSType_DriverCard) || 
			      m_cardSlot1Status.equals(TachographCardSType.eTachographCardSType_WorkshopCard)) &&
			    (m_cardSlot2Status.equals(TachographCardSType.eTachographCardSType_DriverCard) || 
			     m_cardSlot2Status.equals(TachographCardSType.eTachographCardSType_WorkshopCard))){
			// Disable the menu node corresponding to Printout Driver 1 because only one card insert in drive slot2
			((MenuStateNode)m_stateGraph.getMenuState(Integer.valueOf(Integer.parseInt(RINTOUT_DRIVER_ONE_MAIN_MENU_STATE_ID, 16)))).setIsEnabled(false);
			// Modify the menu node so that we enter only driver two menus.
			MenuStateNode lNode = (MenuStateNode)m_stateGraph.getMenuState(RINTOUT_DRIVER_TWO_MAIN_MENU_STATE_ID);
			lNode.addSuccessor((MenuStateNode)m_stateGraph.getMenuState(DISPLAY_VEHICLE_MAIN_MENU_STATE_ID),DTCO_CMD_BTN_UP);
			lNode = (MenuStateNode)m_stateGraph.getMenuState(DISPLAY_VEHICLE_MAIN_MENU_STATE_ID);
			lNode.addSuccessor((MenuStateNode)m_stateGraph.getMenuState(RINTOUT_DRIVER_TWO_MAIN_MENU_STATE_ID),DTCO_CMD_BTN_DOWN);
			// Disable the menu node corresponding to Display Driver 1 because only one card insert in drive slot2
			((MenuStateNode)m_stateGraph.getMenuState(Integer.valueOf(Integer.parseInt(DISPLAY_DRIVER_ONE_MAIN_MENU_STATE_ID, 16)))).setIsEnabled(false);
			// Modify the menu node so that we enter only driver two menus.
			lNode = (MenuStateNode)m_stateGraph.getMenuState(ENTRY_VEHICLE_MAIN_MENU_STATE_ID);
			lNode.addSuccessor((MenuStateNode)m_stateGraph.getMenuState(DISPLAY_DRIVER_TWO_MAIN_MENU_STATE_ID),DTCO_CMD_BTN_DOWN);
			lNode = (MenuStateNode)m_stateGraph.getMenuState(DISPLAY_DRIVER_TWO_MAIN_MENU_STATE_ID);
			lNode.addSuccessor((MenuStateNode)m_stateGraph.getMenuState(ENTRY_VEHICLE_MAIN_MENU_STATE_ID),DTCO_CMD_BTN_UP);	
			// Iterate graph to modify menu nodes to set driver two as top level 
			Iterator<AbstractMenuState> iterator = m_stateGraph.getIterator();
			lNode = (MenuStateNode) iterator.next();
			lNode.addSuccessor((MenuStateNode)m_stateGraph.getMenuState(RINTOUT_DRIVER_TWO_MAIN_MENU_STATE_ID),DTCO_CMD_BTN_OK);
			while(iterator.hasNext() && lNode.getID() <= Integer.parseInt(CALL_MAIN_MENU_STATE_ID, 16)){
				lNode = (MenuStateNode) iterator.next();
				if(lNode.containsSuccessor((MenuStateNode)m_stateGraph.getMenuState(RINTOUT_DRIVER_ONE_MAIN_MENU_STATE_ID))){
					lNode.addSuccessor((MenuStateNode)m_stateGraph.getMenuState(DISPLAY_VEHICLE_MAIN_MENU_STATE_ID),DTCO_CMD_BTN_OK);
				}
			}
		}
		else if(!m_cardSlot1Status.equals(TachographCardSType.eTachographCardSType_DriverCard) && 
			    !m_cardSlot2Status.equals(TachographCardSType.eTachographCardSType_DriverCard) &&
			    m_sequenceType.compareTo(SequenceID.eSequenceID_VehicleDiagramPrintout) == 0){
			// Disable the menu node corresponding to Printout Driver 1 because we only need vehicle information
			((MenuStateNode)m_stateGraph.getMenuState(Integer.valueOf(Integer.parseInt(RINTOUT_DRIVER_ONE_MAIN_MENU_STATE_ID, 16)))).setIsEnabled(false);
			// Disable the menu node corresponding to Printout Driver 2 because we only need vehicle information
			((MenuStateNode)m_stateGraph.getMenuState(Integer.valueOf(Integer.parseInt(RINTOUT_DRIVER_TWO_MAIN_MENU_STATE_ID, 16)))).setIsEnabled(false);
			// Modify the menu node so that we enter only on vehicle tree
			MenuStateNode lNode = (MenuStateNode)m_stateGraph.getMenuState(RINTOUT_VEHICLE_MAIN_MENU_STATE_ID);
			lNode.addSuccessor((MenuStateNode)m_stateGraph.getMenuState(DISPLAY_VEHICLE_MAIN_MENU_STATE_ID),DTCO_CMD_BTN_UP);
			((MenuStateNode)m_stateGraph.getMenuState(DISPLAY_VEHICLE_MAIN_MENU_STATE_ID)).addSuccessor(lNode,DTCO_CMD_BTN_DOWN);
			// Disable the menu node corresponding to Display Driver 1 because we only need vehicle information
			((MenuStateNode)m_stateGraph.getMenuState(Integer.valueOf(Integer.parseInt(DISPLAY_DRIVER_ONE_MAIN_MENU_STATE_ID, 16)))).setIsEnabled(false);
			// Disable the menu node corresponding to Display Driver 2 because we only need vehicle information
			((MenuStateNode)m_stateGraph.getMenuState(Integer.valueOf(Integer.parseInt(DISPLAY_DRIVER_TWO_MAIN_MENU_STATE_ID, 16)))).setIsEnabled(false);
			// Modify the menu node so that we enter only on vehicle tree
			lNode = (MenuStateNode)m_stateGraph.getMenuState(ENTRY_VEHICLE_MAIN_MENU_STATE_ID);
			lNode.addSuccessor((MenuStateNode)m_stateGraph.getMenuState(DISPLAY_VEHICLE_MAIN_MENU_STATE_ID),DTCO_CMD_BTN_DOWN);
			lNode = (MenuStateNode)m_stateGraph.getMenuState(DISPLAY_VEHICLE_MAIN_MENU_STATE_ID);
			lNode.addSuccessor((MenuStateNode)m_stateGraph.getMenuState(ENTRY_VEHICLE_MAIN_MENU_STATE_ID),DTCO_CMD_BTN_UP);	
			// Iterate graph to modify menu nodes to set Vehicle as top level
			Iterator<AbstractMenuState> iterator = m_stateGraph.getIterator();
			lNode = (MenuStateNode) iterator.next();
			lNode.addSuccessor((MenuStateNode)m_stateGraph.getMenuState(RINTOUT_VEHICLE_MAIN_MENU_STATE_ID),DTCO_CMD_BTN_OK);
			while(iterator.hasNext() && lNode.getID() <= Integer.parseInt(CALL_MAIN_MENU_STATE_ID, 16)){
				lNode = (MenuStateNode) iterator.next();
				if(lNode.containsSuccessor((MenuStateNode)m_stateGraph.getMenuState(RINTOUT_DRIVER_ONE_MAIN_MENU_STATE_ID))){
					lNode.addSuccessor((MenuStateNode)m_stateGraph.getMenuState(DISPLAY_VEHICLE_MAIN_MENU_STATE_ID),DTCO_CMD_BTN_OK);
				}
			}
		}
	}
	
	private void revertUpdateMenuGraph() {
		if(m_cardSlot1Status.equals(TachographCardSType.eTachographCardSType_DriverCard) && 
		  !m_cardSlot2Status.equals(TachographCardSType.eTachographCardSType_DriverCard)){
			// Enable the menu node corresponding to Printout Driver 2 because the menu graph was modified to support single driver card insertion
			((MenuStateNode)m_stateGraph.getMenuState(Integer.valueOf(Integer.parseInt(RINTOUT_DRIVER_TWO_MAIN_MENU_STATE_ID, 16)))).setIsEnabled(true);
			// Remove the links added for single driver card insertion.
			MenuStateNode lNode = (MenuStateNode)m_stateGraph.getMenuState(RINTOUT_DRIVER_ONE_MAIN_MENU_STATE_ID);
			lNode.removeSuccessor((MenuStateNode)m_stateGraph.getMenuState(RINTOUT_VEHICLE_MAIN_MENU_STATE_ID));
			lNode = (MenuStateNode)m_stateGraph.getMenuState(RINTOUT_VEHICLE_MAIN_MENU_STATE_ID);
			lNode.removeSuccessor((MenuStateNode)m_stateGraph.getMenuState(RINTOUT_DRIVER_ONE_MAIN_MENU_STATE_ID));
			// Enable the menu node corresponding to Display Driver 2 becuase the menu graph was modified to support single driver card insertion
			((MenuStateNode)m_stateGraph.getMenuState(Integer.valueOf(Integer.parseInt(DISPLAY_DRIVER_TWO_MAIN_MENU_STATE_ID, 16)))).setIsEnabled(true);
			lNode = (MenuStateNode)m_stateGraph.getMenuState(DISPLAY_DRIVER_ONE_MAIN_MENU_STATE_ID);
			lNode.removeSuccessor((MenuStateNode)m_stateGraph.getMenuState(DISPLAY_VEHICLE_MAIN_MENU_STATE_ID));
			lNode = (MenuStateNode)m_stateGraph.getMenuState(DISPLAY_VEHICLE_MAIN_MENU_STATE_ID);
			lNode.removeSuccessor((MenuStateNode)m_stateGraph.getMenuState(DISPLAY_DRIVER_ONE_MAIN_MENU_STATE_ID));
		}
		else if(!m_cardSlot1Status.equals(TachographCardSType.eTachographCardSType_DriverCard) && 
				 m_cardSlot2Status.equals(TachographCardSType.eTachographCardSType_DriverCard)){
			// Enable the menu node corresponding to Printout Driver 1 because the menu graph was modified to support single driver card insertion
			((MenuStateNode)m_stateGraph.getMenuState(Integer.valueOf(Integer.parseInt(RINTOUT_DRIVER_ONE_MAIN_MENU_STATE_ID, 16)))).setIsEnabled(true);
			// Remove the links added for single driver card insertion.
			MenuStateNode lNode = (MenuStateNode)m_stateGraph.getMenuState(RINTOUT_DRIVER_TWO_MAIN_MENU_STATE_ID);
			lNode.removeSuccessor((MenuStateNode)m_stateGraph.getMenuState(DISPLAY_VEHICLE_MAIN_MENU_STATE_ID));
			lNode = (MenuStateNode)m_stateGraph.getMenuState(DISPLAY_VEHICLE_MAIN_MENU_STATE_ID);
			lNode.removeSuccessor((MenuStateNode)m_stateGraph.getMenuState(RINTOUT_DRIVER_TWO_MAIN_MENU_STATE_ID));
			// Enable the menu node corresponding to Display Driver 1 because the menu graph was modified to support single driver card insertion
			((MenuStateNode)m_stateGraph.getMenuState(Integer.valueOf(Integer.parseInt(DISPLAY_DRIVER_ONE_MAIN_MENU_STATE_ID, 16)))).setIsEnabled(true);
			// Remove the links added for single driver card insertion.
			lNode = (MenuStateNode)m_stateGraph.getMenuState(ENTRY_VEHICLE_MAIN_MENU_STATE_ID);
			lNode.removeSuccessor((MenuStateNode)m_stateGraph.getMenuState(DISPLAY_DRIVER_TWO_MAIN_MENU_STATE_ID));
			lNode = (MenuStateNode)m_stateGraph.getMenuState(DISPLAY_DRIVER_TWO_MAIN_MENU_STATE_ID);
			lNode.removeSuccessor((MenuStateNode)m_stateGraph.getMenuState(ENTRY_VEHICLE_MAIN_MENU_STATE_ID));
			// Iterate graph to modify menu nodes at top level 
			Iterator<AbstractMenuState> iterator = m_stateGraph.getIterator();
			lNode = (MenuStateNode) iterator.next();
			lNode.removeSuccessor((MenuStateNode)m_stateGraph.getMenuState(RINTOUT_DRIVER_TWO_MAIN_MENU_STATE_ID));
			while(iterator.hasNext() && lNode.getID() <= Integer.parseInt(CALL_MAIN_MENU_STATE_ID, 16)){
				lNode = (MenuStateNode) iterator.next();
				lNode.removeSuccessor((MenuStateNode)m_stateGraph.getMenuState(DISPLAY_VEHICLE_MAIN_MENU_STATE_ID));
			}			
		}
		else if(!m_cardSlot1Status.equals(TachographCardSType.eTachographCardSType_DriverCard) && 
				!m_cardSlot2Status.equals(TachographCardSType.eTachographCardSType_DriverCard) &&
				m_sequenceType.compareTo(SequenceID.eSequenceID_VehicleDiagramPrintout) == 0){
				// Enable the menu node corresponding to Printout Driver 1 because the menu graph was modified for the vehicle printout
				((MenuStateNode)m_stateGraph.getMenuState(Integer.valueOf(Integer.parseInt(RINTOUT_DRIVER_ONE_MAIN_MENU_STATE_ID, 16)))).setIsEnabled(true);
				// Enable the menu node corresponding to Printout Driver 2 because the menu graph was modified for the vehicle printout
				((MenuStateNode)m_stateGraph.getMenuState(Integer.valueOf(Integer.parseInt(RINTOUT_DRIVER_TWO_MAIN_MENU_STATE_ID, 16)))).setIsEnabled(true);
				// Modify the menu node so that we enter both driver cards printout options
				MenuStateNode lNode = (MenuStateNode)m_stateGraph.getMenuState(RINTOUT_VEHICLE_MAIN_MENU_STATE_ID);
				lNode.removeSuccessor((MenuStateNode)m_stateGraph.getMenuState(DISPLAY_VEHICLE_MAIN_MENU_STATE_ID));
				lNode = (MenuStateNode)m_stateGraph.getMenuState(DISPLAY_VEHICLE_MAIN_MENU_STATE_ID);
				lNode.removeSuccessor((MenuStateNode)m_stateGraph.getMenuState(RINTOUT_VEHICLE_MAIN_MENU_STATE_ID));
				// Enable the menu node corresponding to Display Driver 1 because the menu graph was modified for the vehicle printout
				((MenuStateNode)m_stateGraph.getMenuState(Integer.valueOf(Integer.parseInt(DISPLAY_DRIVER_ONE_MAIN_MENU_STATE_ID, 16)))).setIsEnabled(true);
				// Enable the menu node corresponding to Display Driver 2 because the menu graph was modified for the vehicle printout
				((MenuStateNode)m_stateGraph.getMenuState(Integer.valueOf(Integer.parseInt(DISPLAY_DRIVER_TWO_MAIN_MENU_STATE_ID, 16)))).setIsEnabled(true);
				// Modify the menu node so that we enter both driver cards printout options
				lNode = (MenuStateNode)m_stateGraph.getMenuState(ENTRY_VEHICLE_MAIN_MENU_STATE_ID);
				lNode.removeSuccessor((MenuStateNode)m_stateGraph.getMenuState(DISPLAY_VEHICLE_MAIN_MENU_STATE_ID));
				lNode = (MenuStateNode)m_stateGraph.getMenuState(DISPLAY_VEHICLE_MAIN_MENU_STATE_ID);
				lNode.removeSuccessor((MenuStateNode)m_stateGraph.getMenuState(ENTRY_VEHICLE_MAIN_MENU_STATE_ID));
				// Iterate graph to modify menu nodes at top level 
				Iterator<AbstractMenuState> iterator = m_stateGraph.getIterator();
				lNode = (MenuStateNode) iterator.next();
				lNode.removeSuccessor((MenuStateNode)m_stateGraph.getMenuState(RINTOUT_VEHICLE_MAIN_MENU_STATE_ID));
				while(iterator.hasNext() && lNode.getID() <= Integer.parseInt(CALL_MAIN_MENU_STATE_ID, 16)){
					lNode = (MenuStateNode) iterator.next();
					lNode.removeSuccessor((MenuStateNode)m_stateGraph.getMenuState(DISPLAY_VEHICLE_MAIN_MENU_STATE_ID));
				}
		}
	}	
	
	/**
	 * Turns a path into sequence steps. Every node except the last is added, together with the
	 * command leading to the following node: a successor value going forward, a predecessor value
	 * going back. For path A, B, C this adds (A, A to B) and (B, B to C). C is left out because
	 * the next path starts there, so joined paths list each node once. The path must hold at least
	 * one node, and a single-node path adds nothing.
	 */
	private void updateSequenceCommandListFromPath(List<MenuStateNode> path, boolean isForward){
		ListIterator<MenuStateNode> iterator = path.listIterator();
		MenuStateNode node;
		// Iterate through shortest path
		while(iterator.nextIndex() != (path.size() - 1)){	
			node = iterator.next();
			m_sequenceMenuList.add(node);
			if(isForward)
				m_sequenceCmdList.add(node.getSuccessorValue(path.get(iterator.nextIndex())));
			else
				m_sequenceCmdList.add(node.getPredecessorValue(path.get(iterator.nextIndex())));
		}	
	}
	
	/**
	 * Slot 1 counts only when it holds a driver card; a workshop card or an empty slot selects the
	 * driver-two state. Vehicle printouts ignore the slots, and any other sequence type gets null.
	 */
	private String getIntermediateState(){
		boolean isDriverSlotActive = false;
		String state = null;
		if(m_cardSlot1Status.compareTo(TachographCardSType.eTachographCardSType_DriverCard) == 0){
			// set flag that slot 1 contains drive card
			isDriverSlotActive = true;
		}
		
		// get the correct state for the sequence type and the driver slot
		switch(m_sequenceType){
			case eSequenceID_Driver24HPrintout:
				state = isDriverSlotActive? PRINTOUT_DRIVER_ONE_DAY_INTERMEDIATE_STATE_ID : PRINTOUT_DRIVER_TWO_DAY_INTERMEDIATE_STATE_ID;
			break;
			case eSequenceID_DriverActivitiesPrintout:
				state = isDriverSlotActive? PRINTOUT_DRIVER_ONE_ACTIVITIES_INTERMEDIATE_STATE_ID : PRINTOUT_DRIVER_TWO_ACTIVITIES_INTERMEDIATE_STATE_ID;
			break;
			case eSequenceID_VehicleDiagramPrintout:
				state = PRINTOUT_VEHICLE_VDIAGRAM_INTERMEDIATE_STATE_ID ;
			break;						
		}
					
		return state;
	}
	
	/**
	 * Walks predecessors breadth-first and stops at the first one whose ID is at or below 0x0B00
	 * (2816); the start node itself is not tested. The ID comes from Integer.toHexString,
	 * lowercase and without leading zeros, so 0x0700 gives "700". Returns null when the state is
	 * unknown or no such predecessor exists.
	 */
	private String getLevelOneMenuName(String currentStateID){
		LinkedList<MenuStateNode> workingList = new LinkedList<MenuStateNode>();
		String nodeID = null;
		MenuStateNode cStateNode = (MenuStateNode) m_stateGraph.getMenuState(Integer.valueOf(Integer.parseInt(currentStateID, 16)));
		if(null != cStateNode){
			workingList.add(cStateNode);
			while(!workingList.isEmpty()){
				cStateNode = workingList.poll();
				// add predecessor of current node
				Iterator<MenuStateNode> iterator = cStateNode.getPredecessorIterator();    				    				
				while(iterator.hasNext()){
					MenuStateNode prednode = iterator.next();
					workingList.add(prednode);
					if(prednode.getID() <= MENU_SERVICE_LEVEL_ONE_STATE_ID){
						nodeID = Integer.toHexString(prednode.getID());
						workingList.clear();
						break;
					}
				}    								
			}								
		}
		return nodeID;
	}
		
	/**
	 * Inserts one extra BB0105 step in front of the first intermediate-state node when the current
	 * day is not printed. It does the same in front of the first 0x4000 node when UTC time is not
	 * used. The inserted entry repeats its node, so BB0105 is expected to leave the display on
	 * that same node. Both lists get the insert at the same index so they stay aligned.
	 */
	private void updateFromUserParameters(){
		SequencePersistentDataManager persistDataMgr = SequencePersistentDataManager.getInstance(m_activityHandle);		
		switch(m_sequenceType){
			case eSequenceID_Driver24HPrintout:	// fallthrough
			case eSequenceID_DriverActivitiesPrintout:
			case eSequenceID_VehicleDiagramPrintout:		
				if(!persistDataMgr.printoutCurrentDay(m_sequenceType)){
					for(int index = 0; index < m_sequenceMenuList.size() ; index++){
						MenuStateNode node = m_sequenceMenuList.get(index);
						if(node.getID() == Integer.parseInt(getIntermediateState(), 16)){
							m_sequenceMenuList.add(index, node);
							m_sequenceCmdList.add(index, DTCO_CMD_BTN_DOWN);
							// This ends the loop so only the first occurrence gets an extra step.
							// Without it, the shifted original would match again at the next
							// index.
							index = m_sequenceMenuList.size();
						}
					}	
				}
				
				if(!persistDataMgr.isUTCPrintoutTime(m_sequenceType)){
					for(int index = 0; index < m_sequenceMenuList.size() ; index++){
						MenuStateNode node = m_sequenceMenuList.get(index);
						if(node.getID() == Integer.parseInt(PRINTOUT_FOURTH_LEVEL_MARKER, 16)){
							m_sequenceMenuList.add(index, node);
							m_sequenceCmdList.add(index, DTCO_CMD_BTN_DOWN);
							index = m_sequenceMenuList.size();
						}
					}	
				}
			break;			
		}
	}
	
	public void onSequenceFinished() {
		m_sequenceListener.onSequenceFinished();
	}
	
	/**
	 * Cancelling reports to the listener through the same finished callback.
	 */
	public void onSequenceCancelled(){
		m_kLineCmdHandler.unregisterDTCOListener();
		m_sequenceListener.onSequenceFinished();
	}
	
	@Override
	public void onEventInfoAccepted() {
		// Accepting an event alert repeats the event read rather than resuming the pending step.
		m_sequenceState = PrintoutSequenceState.ePrintoutSequenceState_CheckDisplayEvent;	
		executeCommand(this,DTCO_READ_DTCO_INFORMATION_WARNING_DISPLAYED_CMD,DTCO_READ_DTCO_INFORMATION_WARNING_DISPLAYED_EXPECTED_REPLY_CMD);		
	}	

	/**
	 * Returns null when the response can't be parsed or names a state missing from the graph. The
	 * dialog message is set in both cases, with "null" appended when parsing failed.
	 */
	protected String checkStateKnown(String commandResult){
		String currentState = parseDTCOMenuState(commandResult);
		// check if the new state is already known
		if((null == currentState) || (null == m_stateGraph.getMenuState(currentState))){
			setDialogErrorMessage(m_activityHandle.getString(R.string.printout_dlg_msg_error_unknown_state)+currentState);
			currentState = null;
		}		
		return currentState;
	}
}
