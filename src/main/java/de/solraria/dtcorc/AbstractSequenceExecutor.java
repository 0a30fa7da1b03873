/*
 * Runs the precondition phase of a tachograph printout sequence over a K-line link, and gives
 * subclasses a menu-graph path search and dialog helpers. executeCommand queues each query on a
 * Handler with a short delay. processSequenceState moves m_sequenceState on by one step for each
 * matching reply, in this order: drive status, card slot 1, card slot 2, printer drawer, three
 * menu-support reads, then the current menu state. Each failed check sets SequenceFinished, shows
 * an error text in the progress dialog and re-enters processSequenceState. The menu-support
 * replies reshape the menu graph, which getShortestPath and getShortestPathBack then search
 * breadth-first after clearing each node's search attributes.
 */
package de.solraria.dtcorc;

import android.app.Activity;
import android.os.Handler;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;

import de.solraria.main.activity.KLineCommandHandler;
import de.solraria.russian.activity.R;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

/**
 * Acts as its own K-line reply listener by passing this to every queued command. m_activityHandle,
 * mCommandExecutor, m_kLineCmdHandler, m_stateGraph and m_sequenceType are read but never assigned
 * in this class, so they must be set before any method here runs.
 */
public abstract class AbstractSequenceExecutor implements ISequenceExecutor, KLineCommandHandler.DTCOCommandSatus, ISequenceListener
{
	/**
	 * States in the order processSequenceState walks them. Each precondition check issues its
	 * query and waits for the reply before moving on; VehicleMenuConfiguration issues three
	 * queries in a chain.
	 */
	protected enum PrintoutSequenceState
	{
		ePrintoutSequenceState_Idle,
		ePrintoutSequenceState_PreconditionCheck_DriveRecognise,
		ePrintoutSequenceState_PreconditionCheck_Slot1Status,
		ePrintoutSequenceState_PreconditionCheck_Slot2Status,
		ePrintoutSequenceState_PreconditionCheck_PrinterDrawerClosed,
		ePrintoutSequenceState_PreconditionCheck_VehicleMenuConfiguration,
		ePrintoutSequenceState_PreconditionCheck_CurrentMenuState,
		ePrintoutSequenceState_SequenceStart,
		ePrintoutSequenceState_CheckDisplayEvent,
		ePrintoutSequenceState_SequenceStepExecution,
		ePrintoutSequenceState_SequenceFinished
	}
	
	/**
	 * Declaration order matters: the last two digits of a slot status reply index values(), so 0
	 * is NoCard, 1 DriverCard, 2 WorkshopCard, 3 ControlCard and 4 CompanyCard.
	 */
	protected enum TachographCardSType
	{
		eTachographCardSType_NoCard,
		eTachographCardSType_DriverCard,
		eTachographCardSType_WorkshopCard,
		eTachographCardSType_ControlCard,
		eTachographCardSType_CompanyCard
	}
	
	// DTCO command strings
		public static final String DTCO_CMD_BTN_UP           = "BB0106";
		/**
		 * updateVehilePrintoutMenus also uses the button codes as edge labels when it adds
		 * menu-graph successors; only UP and DOWN are used that way in this class.
		 */
		public static final String DTCO_CMD_BTN_OK           = "BB0108";
		public static final String DTCO_CMD_BTN_DOWN         = "BB0105";
		public static final String DTCO_CMD_BTN_BACK         = "BB0107";
		protected static final String DTCO_STANDARD_MENU_STATE_ID = "0000";
		protected static final String DTCO_LEAVE_MAIN_MENU_STATE_ID = "F000";
		protected static final String DTCO_SELECT_LANGUAGE_TYPE_STATE_ID = "0100";
		public static final String DTCO_DRIVE_RECOGNISE_KLINE_CMD = "22F905";
		public static final String DTCO_VEHICLE_PRINTOUT_DAY_MENU_STATE_ID = "1400";
		public static final String DTCO_VEHICLE_PRINTOUT_VDIAGRAM_MENU_STATE_ID = "1440";
		public static final String DTCO_VEHICLE_PRINTOUT_D1D2CFG_MENU_STATE_ID = "1450";
		public static final String DTCO_VEHICLE_PRINTOUT_VPROFILES_MENU_STATE_ID = "1460";
		public static final String DTCO_VEHICLE_PRINTOUT_NPROFILES_MENU_STATE_ID = "1470";
		/**
		 * A character offset, not a byte offset: parseDTCOMenuState reads the four hex characters
		 * at positions 386 through 389 of an internal-state reply.
		 */
		public static final int DTCO_CUURENT_MENU_STATE_DATA_MARKER                  = 386;
		public static final String DTCO_TACHOGRAPH_CARD_SLOT_ONE_CMD                 = "22F930";
		/**
		 * Reply lengths are counted in bytes and each byte is two hex characters. So the drive,
		 * slot and drawer checks expect exactly 8 characters, and the menu-support reads (length
		 * 5) expect exactly 10.
		 */
		public static final int DTCO_DRIVE_RECOGNISE_AND_CARD_SLOT_STATUS_DATA_LENGTH = 4;
		public static final String DTCO_TACHOGRAPH_CARD_SLOT_TWO_CMD                 = "22F933";
		public static final String DTCO_PRINTER_DRAWER_STATUS_CMD                    = "22FE00";
		public static final String DTCO_VEHICLE_NPROFILES_MENU_ACTIVE_CMD            = "22FD14";
		public static final String DTCO_VEHICLE_VPROFILES_MENU_ACTIVE_CMD            = "22FD15";
		public static final String DTCO_VEHICLE_D1D2CFG_MENU_ACTIVE_CMD              = "22FD16";
		public static final int DTCO_VEHICLE_MENU_SUPPPORTED_DATA_LENGTH             = 5;
		
		public static final int DTCO_SINGLE_EVENT_DATA_LENGTH                        = 3;
		public static final int DTCO_READ_DTCO_INFORMATION_WARNING_DISPLAYED_MIN_LENGTH = 3;
		
		public static final String DTCO_NO_PAPER_EVENT_ID                            = "000660";
		public static final String DTCO_PRINTER_DRAWER_OPENED_EVENT_ID               = "0005B3";
		
		public static final String DTCO_READ_DTCO_INFORMATION_WARNING_DISPLAYED_CMD = "190280";
		public static final String DTCO_READ_DTCO_INFORMATION_WARNING_DISPLAYED_EXPECTED_REPLY_CMD = "5902FD";
		
		
		protected Activity m_activityHandle;
		/**
		 * Selects which branch of processSequenceState handles the next reply. It is set before
		 * each query is queued, so the reply is matched against the right command.
		 */
		protected PrintoutSequenceState m_sequenceState;
		protected ISequenceListener m_sequenceListener;
		protected AbstractMenuStateModel m_stateGraph;
		protected ArrayList<MenuStateNode> m_sequenceMenuList = null;
		protected ArrayList<String> m_sequenceCmdList = null;
		protected int m_seqStepindex = 0;
		/**
		 * Read in the slot 2 check: a vehicle diagram printout may continue with no driver card in
		 * either slot.
		 */
		protected SequenceID m_sequenceType;
		protected String m_lastDisplayedEvent = "";
		protected KLineCommandHandler m_kLineCmdHandler;
		protected Handler mCommandExecutor;
		/**
		 * Set by the drive check; true when the reply's status digits are not zero.
		 */
		protected boolean m_isVehicleDriving = false;
		
		/**
		 * Set in the slot 1 check and read in the slot 2 check, which decides whether a driver
		 * card is present in either slot.
		 */
		protected TachographCardSType m_cardSlot1Status = TachographCardSType.eTachographCardSType_NoCard;
		protected TachographCardSType m_cardSlot2Status = TachographCardSType.eTachographCardSType_NoCard;
		/**
		 * Flags from the three menu-support reads, each being the last two reply digits parsed as
		 * a decimal byte. updateVehilePrintoutMenus acts only on combinations of 0 and 1.
		 */
		protected byte m_isNProfileMenuActive = 0;
		protected byte m_isVProfileMenuActive = 0;
		protected byte m_isD1D2CfgMenuActive = 0;
		
		/**
		 * Inclusive bounds of the menu states in which the current-state check refuses to start:
		 * 0x0C00 is 3072 and 0x0E70 is 3696, so any parsed state from 3072 through 3696 ends the
		 * sequence.
		 */
		protected static final int DTCO_WELCOME_CARD_INSERTION_STATE_ID = Integer.parseInt("0C00", 16);
		protected static final int DTCO_CONFIRM_MANUAL_ENTRY_STATE_ID   = Integer.parseInt("0E70", 16);
		/**
		 * Delay in milliseconds, the unit Handler.postDelayed takes, before each queued K-line
		 * command runs.
		 */
		protected static final long KLINE_CMD_DELAY = 20;
		
		/**
		 * Queues the command on mCommandExecutor instead of sending it at once. A call made while
		 * handling a reply therefore returns first, and the next command goes out KLINE_CMD_DELAY
		 * ms later on the handler's thread. The listener and the expected reply are passed through
		 * unchanged.
		 */
		protected void executeCommand(final KLineCommandHandler.DTCOCommandSatus listener, final String command, final String expectedCmd)
		{
				mCommandExecutor.postDelayed(new Runnable()
				{
					@Override
					public void run()
					{
						m_kLineCmdHandler.executeCommand(listener, command, expectedCmd);
					}
				}, KLINE_CMD_DELAY);
		}
		
		/**
		 * Advances the precondition state machine by one reply. A reply is acted on only when the
		 * current state's command string contains the reply's command and the data has the
		 * expected length. Any other reply is ignored and the state stays put, so a late or
		 * foreign reply cannot skip a step. On success the state is changed before the next query
		 * is queued.
		 */
		protected void processSequenceState(final String command, final String data)
		{
			switch(m_sequenceState)
			{
				case ePrintoutSequenceState_PreconditionCheck_DriveRecognise:
				{
					// The status is the last two characters parsed as decimal. For example, eight
					// characters ending in "00" give 0, meaning not driving; any other value stops
					// the sequence.
					if((DTCO_DRIVE_RECOGNISE_KLINE_CMD.contains(command)) && (DTCO_DRIVE_RECOGNISE_AND_CARD_SLOT_STATUS_DATA_LENGTH*2 == data.length()))
					{
						
						incrementProgressBar(1);
						
						int driveRecogniseStatus = Integer.parseInt(data.substring(data.length()-2));
						if(driveRecogniseStatus == 0)
						{
							m_isVehicleDriving = false;
							// get card slot 1
							m_sequenceState = PrintoutSequenceState.ePrintoutSequenceState_PreconditionCheck_Slot1Status;
							executeCommand(this, DTCO_TACHOGRAPH_CARD_SLOT_ONE_CMD, null);
						}
						else
						{
							// Vehicle is driving
							m_isVehicleDriving = true;
							m_sequenceState = PrintoutSequenceState.ePrintoutSequenceState_SequenceFinished;
							setDialogErrorMessage(m_activityHandle.getString(R.string.printout_dlg_msg_error_driving));
							// Re-entering with null arguments dispatches to the runtime class's
							// processSequenceState while the state is finished; in this switch
							// that state falls to default and does nothing.
							processSequenceState(null,null);
						}
					}
					
				}break;
				case ePrintoutSequenceState_PreconditionCheck_Slot1Status:
				{
					if((DTCO_TACHOGRAPH_CARD_SLOT_ONE_CMD.contains(command)) && (DTCO_DRIVE_RECOGNISE_AND_CARD_SLOT_STATUS_DATA_LENGTH*2 == data.length()))
					{
						
						incrementProgressBar(1);
						int cardSlot1Status = Integer.parseInt(data.substring(data.length()-2));
						// For example, trailing digits "01" select values()[1], which is
						// DriverCard. The value is kept for the slot 2 decision.
						m_cardSlot1Status = TachographCardSType.values()[cardSlot1Status];
						m_sequenceState = PrintoutSequenceState.ePrintoutSequenceState_PreconditionCheck_Slot2Status;
						executeCommand(this, DTCO_TACHOGRAPH_CARD_SLOT_TWO_CMD, null);
					}
					
				}break;
				case ePrintoutSequenceState_PreconditionCheck_Slot2Status:
				{
					if((DTCO_TACHOGRAPH_CARD_SLOT_TWO_CMD.contains(command)) && (DTCO_DRIVE_RECOGNISE_AND_CARD_SLOT_STATUS_DATA_LENGTH*2 == data.length()))
					{
						incrementProgressBar(1);
						
						int cardSlot2Status = Integer.parseInt(data.substring(data.length()-2));
						m_cardSlot2Status = TachographCardSType.values()[cardSlot2Status];
						
						// A driver card in either slot is enough to continue. Without one, only a
						// vehicle diagram printout may go on to the drawer check.
						if(m_cardSlot1Status.compareTo(TachographCardSType.eTachographCardSType_DriverCard)==0 ||
						   m_cardSlot2Status.compareTo(TachographCardSType.eTachographCardSType_DriverCard)==0)
						{
							m_sequenceState = PrintoutSequenceState.ePrintoutSequenceState_PreconditionCheck_PrinterDrawerClosed;
							executeCommand(this, DTCO_PRINTER_DRAWER_STATUS_CMD, null);
						}
						else
						{
							if((m_sequenceType.compareTo(SequenceID.eSequenceID_VehicleDiagramPrintout) == 0))
							{
								m_sequenceState = PrintoutSequenceState.ePrintoutSequenceState_PreconditionCheck_PrinterDrawerClosed;
								executeCommand(this, DTCO_PRINTER_DRAWER_STATUS_CMD, null);
							}
							else
							{
								// driver card must be inserted in slot.
								m_sequenceState = PrintoutSequenceState.ePrintoutSequenceState_SequenceFinished;
								setDialogErrorMessage(m_activityHandle.getString(R.string.printout_dlg_msg_error_driver_card_missing));
								processSequenceState(null,null);
							}
						}
					}
					
				}break;
				case ePrintoutSequenceState_PreconditionCheck_PrinterDrawerClosed:
				{
					if((DTCO_PRINTER_DRAWER_STATUS_CMD.contains(command)) && (DTCO_DRIVE_RECOGNISE_AND_CARD_SLOT_STATUS_DATA_LENGTH*2 == data.length()))
					{
						incrementProgressBar(1);
						int printerDrawerStatus = Integer.parseInt(data.substring(data.length()-2));
						// Any non-zero status continues to the menu-support reads; 0 stops the
						// sequence with the drawer-open message.
						if(printerDrawerStatus > 0)
						{
							m_sequenceState = PrintoutSequenceState.ePrintoutSequenceState_PreconditionCheck_VehicleMenuConfiguration;
							// Starts the three-read chain. All three reads share one state; each
							// reply stores its flag and queues the next command, giving N
							// profiles, then V profiles, then D1/D2 configuration.
							executeCommand(this, DTCO_VEHICLE_NPROFILES_MENU_ACTIVE_CMD, null);
						}
						else
						{
							m_sequenceState = PrintoutSequenceState.ePrintoutSequenceState_SequenceFinished;
							setDialogErrorMessage(m_activityHandle.getString(R.string.printout_dlg_msg_error_printer_drawer_opened));
							processSequenceState(null,null);
						}
					}
					
				}break;
				case ePrintoutSequenceState_PreconditionCheck_VehicleMenuConfiguration:
				{
					if((DTCO_VEHICLE_NPROFILES_MENU_ACTIVE_CMD.contains(command)) && ((DTCO_VEHICLE_MENU_SUPPPORTED_DATA_LENGTH*2) == data.length()))
					{
						m_isNProfileMenuActive = Byte.valueOf(data.substring(data.length()-2));
						executeCommand(this, DTCO_VEHICLE_VPROFILES_MENU_ACTIVE_CMD, null);
						
					}
					else if((DTCO_VEHICLE_VPROFILES_MENU_ACTIVE_CMD.contains(command)) && ((DTCO_VEHICLE_MENU_SUPPPORTED_DATA_LENGTH*2) == data.length()))
					{
						m_isVProfileMenuActive = Byte.valueOf(data.substring(data.length()-2));
						executeCommand(this, DTCO_VEHICLE_D1D2CFG_MENU_ACTIVE_CMD, null);
					}
					else if((DTCO_VEHICLE_D1D2CFG_MENU_ACTIVE_CMD.contains(command)) && ((DTCO_VEHICLE_MENU_SUPPPORTED_DATA_LENGTH*2) == data.length()))
					{
						m_isD1D2CfgMenuActive = Byte.valueOf(data.substring(data.length()-2));
						
						// The graph is reshaped only here, once all three flags are known.
						updateVehilePrintoutMenus();
						// A single progress step covers all three menu-support reads.
						incrementProgressBar(1);
						
						m_sequenceState = PrintoutSequenceState.ePrintoutSequenceState_PreconditionCheck_CurrentMenuState;
						executeCommand(this, DTCOLCDContentData.DTCO_INTERNAL_STATE_INFORMATION, null);
					}
					
				}break;
				case ePrintoutSequenceState_PreconditionCheck_CurrentMenuState:
				{
					if(DTCOLCDContentData.DTCO_INTERNAL_STATE_INFORMATION.contains(command))
					{
						// check current DTCO menu state.
						incrementProgressBar(1);
						String currentState = parseDTCOMenuState(data);
						// A null result, from a reply shorter than 500 characters, leaves the
						// state unchanged and queues nothing further.
						if(currentState != null)
						{
							int state = Integer.parseInt(currentState, 16);
							// For example, a parsed "0C00" is 3072, the lower bound, so the
							// sequence stops; "1400" is 5120, above 3696, so it proceeds.
							if((state >= DTCO_WELCOME_CARD_INSERTION_STATE_ID) && (state <= DTCO_CONFIRM_MANUAL_ENTRY_STATE_ID))
							{
								m_sequenceState = PrintoutSequenceState.ePrintoutSequenceState_SequenceFinished;
								setDialogErrorMessage(m_activityHandle.getString(R.string.printout_dlg_msg_error_not_possible_wrong_current_state));
								processSequenceState(null,null);
							}
							else
							{
								m_sequenceState = PrintoutSequenceState.ePrintoutSequenceState_SequenceStart;
								// The same internal-state query is sent again, and its reply now
								// arrives in the SequenceStart state, which this switch does not
								// handle.
								executeCommand(this, DTCOLCDContentData.DTCO_INTERNAL_STATE_INFORMATION, null);
							}
						}
					}
					
				}break;	
					
				default: break;
			}
		}
		
		/**
		 * Returns null unless the reply has at least 500 characters. Otherwise it takes the four
		 * hex characters at offset 386 and swaps their two bytes, so the characters "000C" become
		 * "0C00".
		 */
		protected String parseDTCOMenuState(String data)
		{
			String tmp = null;
			
			if(data.length() >= 500)
			{
				String state = data.substring(DTCO_CUURENT_MENU_STATE_DATA_MARKER, DTCO_CUURENT_MENU_STATE_DATA_MARKER+4);
				tmp = state.substring(2) + state.substring(0,2);
			}
			
			return tmp;
		}
		
		/**
		 * Bypasses the vehicle-printout menus the device reports as unsupported. The added edges
		 * imply the DOWN order VDIAGRAM, D1D2CFG, VPROFILES, NPROFILES, DAY. Each inactive node is
		 * disabled so that both searches skip it, and a DOWN edge over the gap plus an UP edge
		 * back are added. For example, with only VPROFILES active, VDIAGRAM gets DOWN to VPROFILES
		 * and VPROFILES gets DOWN to DAY. With all three flags at 1, or any flag other than 0 or
		 * 1, no branch matches and the graph is left as it is.
		 */
		protected void updateVehilePrintoutMenus()
		{
			// No menu supported: all three nodes are disabled, and VDIAGRAM and DAY are linked
			// directly, DOWN one way and UP the other.
			if(m_isNProfileMenuActive == 0 &&
				m_isVProfileMenuActive == 0 &&
				m_isD1D2CfgMenuActive == 0)
			{
				((MenuStateNode)m_stateGraph.getMenuState(DTCO_VEHICLE_PRINTOUT_D1D2CFG_MENU_STATE_ID)).setIsEnabled(false);
				((MenuStateNode)m_stateGraph.getMenuState(DTCO_VEHICLE_PRINTOUT_VPROFILES_MENU_STATE_ID)).setIsEnabled(false);
				((MenuStateNode)m_stateGraph.getMenuState(DTCO_VEHICLE_PRINTOUT_NPROFILES_MENU_STATE_ID)).setIsEnabled(false);
				((MenuStateNode)m_stateGraph.getMenuState(DTCO_VEHICLE_PRINTOUT_VDIAGRAM_MENU_STATE_ID)).addSuccessor(((MenuStateNode)m_stateGraph.getMenuState(DTCO_VEHICLE_PRINTOUT_DAY_MENU_STATE_ID)), DTCO_CMD_BTN_DOWN);
				((MenuStateNode)m_stateGraph.getMenuState(DTCO_VEHICLE_PRINTOUT_DAY_MENU_STATE_ID)).addSuccessor(((MenuStateNode)m_stateGraph.getMenuState(DTCO_VEHICLE_PRINTOUT_VDIAGRAM_MENU_STATE_ID)), DTCO_CMD_BTN_UP);
			}
			else if((m_isNProfileMenuActive == 0 &&
					 m_isVProfileMenuActive == 0 &&
					 (1 == m_isD1D2CfgMenuActive)))
			{
				((MenuStateNode)m_stateGraph.getMenuState(DTCO_VEHICLE_PRINTOUT_VPROFILES_MENU_STATE_ID)).setIsEnabled(false);
				((MenuStateNode)m_stateGraph.getMenuState(DTCO_VEHICLE_PRINTOUT_NPROFILES_MENU_STATE_ID)).setIsEnabled(false);
				((MenuStateNode)m_stateGraph.getMenuState(DTCO_VEHICLE_PRINTOUT_D1D2CFG_MENU_STATE_ID)).addSuccessor(((MenuStateNode)m_stateGraph.getMenuState(DTCO_VEHICLE_PRINTOUT_DAY_MENU_STATE_ID)), DTCO_CMD_BTN_DOWN);
				((MenuStateNode)m_stateGraph.getMenuState(DTCO_VEHICLE_PRINTOUT_DAY_MENU_STATE_ID)).addSuccessor(((MenuStateNode)m_stateGraph.getMenuState(DTCO_VEHICLE_PRINTOUT_D1D2CFG_MENU_STATE_ID)), DTCO_CMD_BTN_UP);
			}
			else if((m_isNProfileMenuActive == 0) &&
					 (1 == m_isVProfileMenuActive) &&
					 (m_isD1D2CfgMenuActive == 0))
			{
				((MenuStateNode)m_stateGraph.getMenuState(DTCO_VEHICLE_PRINTOUT_D1D2CFG_MENU_STATE_ID)).setIsEnabled(false);
				((MenuStateNode)m_stateGraph.getMenuState(DTCO_VEHICLE_PRINTOUT_NPROFILES_MENU_STATE_ID)).setIsEnabled(false);
				((MenuStateNode)m_stateGraph.getMenuState(DTCO_VEHICLE_PRINTOUT_VPROFILES_MENU_STATE_ID)).addSuccessor(((MenuStateNode)m_stateGraph.getMenuState(DTCO_VEHICLE_PRINTOUT_DAY_MENU_STATE_ID)), DTCO_CMD_BTN_DOWN);
				((MenuStateNode)m_stateGraph.getMenuState(DTCO_VEHICLE_PRINTOUT_DAY_MENU_STATE_ID)).addSuccessor(((MenuStateNode)m_stateGraph.getMenuState(DTCO_VEHICLE_PRINTOUT_VPROFILES_MENU_STATE_ID)), DTCO_CMD_BTN_UP);
				((MenuStateNode)m_stateGraph.getMenuState(DTCO_VEHICLE_PRINTOUT_VDIAGRAM_MENU_STATE_ID)).addSuccessor(((MenuStateNode)m_stateGraph.getMenuState(DTCO_VEHICLE_PRINTOUT_VPROFILES_MENU_STATE_ID)), DTCO_CMD_BTN_DOWN);
				((MenuStateNode)m_stateGraph.getMenuState(DTCO_VEHICLE_PRINTOUT_VPROFILES_MENU_STATE_ID)).addSuccessor(((MenuStateNode)m_stateGraph.getMenuState(DTCO_VEHICLE_PRINTOUT_VDIAGRAM_MENU_STATE_ID)), DTCO_CMD_BTN_UP);
			}
			else if((1 == m_isNProfileMenuActive) &&
					 (m_isVProfileMenuActive == 0) &&
					 (m_isD1D2CfgMenuActive == 0))
			{
				((MenuStateNode)m_stateGraph.getMenuState(DTCO_VEHICLE_PRINTOUT_D1D2CFG_MENU_STATE_ID)).setIsEnabled(false);
				((MenuStateNode)m_stateGraph.getMenuState(DTCO_VEHICLE_PRINTOUT_VPROFILES_MENU_STATE_ID)).setIsEnabled(false);
				((MenuStateNode)m_stateGraph.getMenuState(DTCO_VEHICLE_PRINTOUT_VDIAGRAM_MENU_STATE_ID)).addSuccessor(((MenuStateNode)m_stateGraph.getMenuState(DTCO_VEHICLE_PRINTOUT_NPROFILES_MENU_STATE_ID)), DTCO_CMD_BTN_DOWN);
				((MenuStateNode)m_stateGraph.getMenuState(DTCO_VEHICLE_PRINTOUT_NPROFILES_MENU_STATE_ID)).addSuccessor(((MenuStateNode)m_stateGraph.getMenuState(DTCO_VEHICLE_PRINTOUT_VDIAGRAM_MENU_STATE_ID)), DTCO_CMD_BTN_UP);
			}
			else if((m_isNProfileMenuActive == 0) &&
					 (1 == m_isVProfileMenuActive) &&
					 (1 == m_isD1D2CfgMenuActive))
			{
				((MenuStateNode)m_stateGraph.getMenuState(DTCO_VEHICLE_PRINTOUT_NPROFILES_MENU_STATE_ID)).setIsEnabled(false);
				((MenuStateNode)m_stateGraph.getMenuState(DTCO_VEHICLE_PRINTOUT_VPROFILES_MENU_STATE_ID)).addSuccessor(((MenuStateNode)m_stateGraph.getMenuState(DTCO_VEHICLE_PRINTOUT_DAY_MENU_STATE_ID)), DTCO_CMD_BTN_DOWN);
				((MenuStateNode)m_stateGraph.getMenuState(DTCO_VEHICLE_PRINTOUT_DAY_MENU_STATE_ID)).addSuccessor(((MenuStateNode)m_stateGraph.getMenuState(DTCO_VEHICLE_PRINTOUT_VPROFILES_MENU_STATE_ID)), DTCO_CMD_BTN_UP);
			}
			else if((1 == m_isNProfileMenuActive) &&
					 (m_isVProfileMenuActive == 0) &&
					 (1 == m_isD1D2CfgMenuActive))
			{
				((MenuStateNode)m_stateGraph.getMenuState(DTCO_VEHICLE_PRINTOUT_VPROFILES_MENU_STATE_ID)).setIsEnabled(false);
				((MenuStateNode)m_stateGraph.getMenuState(DTCO_VEHICLE_PRINTOUT_NPROFILES_MENU_STATE_ID)).addSuccessor(((MenuStateNode)m_stateGraph.getMenuState(DTCO_VEHICLE_PRINTOUT_D1D2CFG_MENU_STATE_ID)), DTCO_CMD_BTN_UP);
			    ((MenuStateNode)m_stateGraph.getMenuState(DTCO_VEHICLE_PRINTOUT_D1D2CFG_MENU_STATE_ID)).addSuccessor(((MenuStateNode)m_stateGraph.getMenuState(DTCO_VEHICLE_PRINTOUT_NPROFILES_MENU_STATE_ID)), DTCO_CMD_BTN_DOWN);
			}
			else if((1 == m_isNProfileMenuActive) &&
					(1 == m_isVProfileMenuActive) &&
					(m_isD1D2CfgMenuActive == 0))
			{
				((MenuStateNode)m_stateGraph.getMenuState(DTCO_VEHICLE_PRINTOUT_D1D2CFG_MENU_STATE_ID)).setIsEnabled(false);
				((MenuStateNode)m_stateGraph.getMenuState(DTCO_VEHICLE_PRINTOUT_VPROFILES_MENU_STATE_ID)).addSuccessor(((MenuStateNode)m_stateGraph.getMenuState(DTCO_VEHICLE_PRINTOUT_VDIAGRAM_MENU_STATE_ID)), DTCO_CMD_BTN_UP);
				((MenuStateNode)m_stateGraph.getMenuState(DTCO_VEHICLE_PRINTOUT_VDIAGRAM_MENU_STATE_ID)).addSuccessor(((MenuStateNode)m_stateGraph.getMenuState(DTCO_VEHICLE_PRINTOUT_VPROFILES_MENU_STATE_ID)), DTCO_CMD_BTN_DOWN);
			}
		}
		
		/**
		 * Looks up the progress dialog by its tag on the calling thread and posts the text change
		 * through runOnUiThread, which runs it at once when already on the UI thread. If no dialog
		 * is showing, the message is dropped.
		 */
		protected void setDialogErrorMessage(final String message)
		{
			final ProgressFrgmentDialog dialog = getProgressDialog(this.m_activityHandle.getString(R.string.sequence_progrssbardlg_fragment_tag));
			if(dialog != null)	
			{
				m_activityHandle.runOnUiThread(new Runnable(){
					@Override
					public void run()
					{
						dialog.changeMessage(message);
					}
				});
			}
		}
		
		/**
		 * Works as a toggle on the progress tag. If a fragment with that tag exists, it is
		 * removed, nothing new is shown and null is returned; otherwise a new dialog is created,
		 * shown and returned.
		 */
		protected ProgressFrgmentDialog showProgressDialog(String title, String message, int maxProgressValue)
		{
		    FragmentTransaction ft = ((FragmentActivity)m_activityHandle).getSupportFragmentManager().beginTransaction();
		    DialogFragment dialog = null;
		    
		    Fragment prev = ((FragmentActivity)m_activityHandle).getSupportFragmentManager().findFragmentByTag(m_activityHandle.getString(R.string.sequence_progrssbardlg_fragment_tag));
		    if (prev != null)
		    {
		        ft.remove(prev);
		        // The remove is committed here; the show branch commits through
		        // DialogFragment.show(ft, tag) instead.
		        ft.commit();
		    }
		    else
		    {
		    	dialog = ProgressFrgmentDialog.newInstance(title, message, maxProgressValue);
		    	dialog.show(ft, m_activityHandle.getString(R.string.sequence_progrssbardlg_fragment_tag));
		    }
		    return (ProgressFrgmentDialog)dialog;
		}
		
		/**
		 * Same toggle as showProgressDialog, keyed by the fixed tag "EventAlertDialog", and it
		 * also returns null when it removes an existing dialog.
		 */
		protected DialogFragment showAlertDialog(String message)
		{
		    FragmentTransaction ft = ((FragmentActivity)m_activityHandle).getSupportFragmentManager().beginTransaction();
		    DialogFragment dialog = null;
		    
		    Fragment prev = ((FragmentActivity)m_activityHandle).getSupportFragmentManager().findFragmentByTag("EventAlertDialog");
		    if (prev != null)
		    {
		        ft.remove(prev);
		        ft.commit();
		    }
		    else
		    {
		    	dialog = SimpleAlertInfoDialog.newInstance(message);
		    	dialog.show(ft, "EventAlertDialog");
		    }
		    return dialog;
		}
		
	    /**
	     * Returns null when no fragment has the tag. The cast assumes that any fragment found
	     * under this tag is a ProgressFrgmentDialog.
	     */
	    protected ProgressFrgmentDialog getProgressDialog(String dialogID)
	    {
	    	FragmentManager fragMng = ((FragmentActivity)m_activityHandle).getSupportFragmentManager();
	    	return (ProgressFrgmentDialog)fragMng.findFragmentByTag(dialogID);
	    }
	    
		/**
		 * Dismisses the Dialog held by the tagged fragment; does nothing when no fragment has that
		 * tag.
		 */
		protected void dismissProgressDialog(String dialogID)
		{
			FragmentManager fmgr = ((FragmentActivity) m_activityHandle).getSupportFragmentManager();
			Fragment frg = fmgr.findFragmentByTag(dialogID);
			if(frg != null)
			{
				((DialogFragment)frg).getDialog().dismiss();
			}
		}
		
		/**
		 * Same lookup-and-post pattern as setDialogErrorMessage. The precondition checks call it
		 * once per completed step, six times in all before SequenceStart.
		 */
		protected void incrementProgressBar(final int value)
		{
			final ProgressFrgmentDialog dialog = getProgressDialog(this.m_activityHandle.getString(R.string.sequence_progrssbardlg_fragment_tag));
			if(dialog != null)	
			{
				m_activityHandle.runOnUiThread(new Runnable(){
					@Override
					public void run()
					{
						dialog.incrementProgress(value);
					}
				});
			}
		}
		
		/**
		 * Breadth-first search over enabled successor edges from rootNode to destination, both
		 * given as hex state IDs. The path is appended root-first to resultPath, which should
		 * start empty. With an intermediate state, a hit on destination counts only if the parent
		 * chain passes through that state; otherwise the search goes on. An intermediate that
		 * parses to 0, such as null or "0000", means there is none.
		 */
		protected void getShortestPath(String rootNode, String intermediateState, String destination, List<MenuStateNode>resultPath)
		{
		   // create a queue for BFS
		   LinkedList<MenuStateNode> nodesQueue = new LinkedList<MenuStateNode>();
		   int dest = Integer.parseInt(destination,16);
		   int intern = 0;
		   if(intermediateState != null)
		   {
			   intern = Integer.parseInt(intermediateState, 16);
		   }
		   
		   // initially all vertices are unvisited
		   resetGraph();
		   
		   MenuStateNode node = (MenuStateNode)m_stateGraph.getMenuState(Integer.valueOf(Integer.parseInt(rootNode, 16)));
		   node.setIsVisited(true);
		   nodesQueue.add(node);
		   while(nodesQueue.isEmpty() == false)
		   {
			   node = nodesQueue.poll();
			   Iterator<MenuStateNode> itr = node.getSuccessorIterator();
			   while(itr.hasNext())
			   {
				   MenuStateNode successor = itr.next();
				   if(false == successor.isVisited() && true == successor.isEnabled())
				   {
					   nodesQueue.add(successor);
					   successor.setIsVisited(true);
					   successor.setParent(node);
					   // Each newly reached node records its parent and bumps its distance
					   // counter; the final loop follows these parent links to build the path.
					   successor.incrementDistanceFromRoot();
					   
					   if(successor.getID().intValue() == dest)
					   {
						   // Intermediate required: walk the parent chain starting at
						   // destination's parent and stop before the node that has no parent, so
						   // the root itself is never tested as the intermediate.
						   if(intern != 0)
						   {
							   MenuStateNode tmpNode = successor.getParent();
							   resultPath.add(successor);
							   while(tmpNode.getParent() != null)
							   {
								   resultPath.add(tmpNode);
								   if(tmpNode.getID().intValue() == intern)
								   {
									   // Intermediate found: node becomes destination and the
									   // queue and scratch list are cleared, so both loops end
									   // after the breaks that follow.
									   node = successor;
									   nodesQueue.clear();
									   resultPath.clear();
									   break;
								   }
								   tmpNode = tmpNode.getParent();
							   }
							
							   // Intermediate not on this chain: resultPath holds destination and
							   // then its parent, unless that parent is the root. Clearing their
							   // visited flags lets the search reach them again through a
							   // different parent, and the scratch list is then cleared.
							   if(!resultPath.isEmpty())
							   {
								   Iterator<MenuStateNode> itrl = resultPath.iterator();
								   if(itrl.hasNext())
								   {
									   itrl.next().setIsVisited(false);
									   if(itrl.hasNext())
										   itrl.next().setIsVisited(false);
								   }
								   resultPath.clear();
								   
							   }
							   else if(node == successor)
							   {
								   // Leaves the successor loop; the queue is already empty, so the
								   // outer loop ends too.
								   break;
							   }
						   }
						   else
						   {
							   // No intermediate: the first hit ends the search, and in a
							   // breadth-first search over unweighted edges that path has the
							   // fewest steps.
							   node = successor;
		        			   nodesQueue.clear();
		        			   break;
						   }
					   }
				   }
			   }
		   }
		   
		   // Rebuilds the path by prepending parents: for example, root 0000, parent 1400 and node
		   // 1440 give [0000, 1400, 1440]. If destination was never reached, node is the last node
		   // dequeued and the path leads to that node instead.
		   resultPath.add(node);
		   while(node.getParent() != null)
		   {
			   resultPath.add(0, node.getParent());
			   node = node.getParent();
		   }
		}
	
		/**
		 * Same breadth-first search as getShortestPath without an intermediate, but following
		 * predecessor edges. The result starts at rootNode and ends at destination, and each entry
		 * after the first is a predecessor of the one before it.
		 */
		protected void getShortestPathBack(String rootNode, String destination, List<MenuStateNode>resultPath)
		{
		   // create a queue for BFS
		   LinkedList<MenuStateNode> nodesQueue = new LinkedList<MenuStateNode>();
		   int dest = Integer.parseInt(destination,16);
		   
		   // initially all vertices are unvisited
		   resetGraph();
		   
		   MenuStateNode node = (MenuStateNode)m_stateGraph.getMenuState(Integer.valueOf(Integer.parseInt(rootNode, 16)));
		   node.setIsVisited(true);
		   nodesQueue.add(node);
		   while(nodesQueue.isEmpty() == false)
		   {
			   node = nodesQueue.poll();
			   Iterator<MenuStateNode> itr = node.getPredecessorIterator();
			   while(itr.hasNext())
			   {
				   MenuStateNode predecessor = itr.next();
				   if(false == predecessor.isVisited() && true == predecessor.isEnabled())
				   {
					   nodesQueue.add(predecessor);
					   predecessor.setIsVisited(true);
					   predecessor.setParent(node);
					   predecessor.incrementDistanceFromRoot();
					   
					   if(predecessor.getID().intValue() == dest)
					   {
						   node = predecessor;
						   nodesQueue.clear();
						   break;
					   }
				   }
			   }
		   }
		   
		   // Same rebuild as getShortestPath, with the same fallback to the last node dequeued
		   // when destination is not reached.
		   resultPath.add(node);
		   while(node.getParent() != null)
		   {
			   resultPath.add(0, node.getParent());
			   node = node.getParent();
		   }
		}
		
		/**
		 * Calls resetGraphAttributes on every state in m_stateGraph, casting each one to
		 * MenuStateNode. Both searches call it before marking the root, so attributes left by an
		 * earlier search do not affect the new one.
		 */
		private void resetGraph()
		{
		   Iterator<AbstractMenuState> itr = m_stateGraph.getIterator();
		   while(itr.hasNext())
		   {
			   MenuStateNode node = (MenuStateNode)itr.next();
			   node.resetGraphAttributes();
		   }
		}
	
	
}
