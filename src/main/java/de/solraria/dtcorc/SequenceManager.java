package de.solraria.dtcorc;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.graphics.Color;
import android.os.Bundle;
import android.os.IBinder;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.TextView;

import de.solraria.dtcorc.ISequenceExecutor.SequenceID;
import de.solraria.main.activity.KLineCommandHandler;
import de.solraria.russian.activity.R;

/**
 *Class for managing different DTCO sequences execution
 * 
 *
 */
public class SequenceManager extends FragmentActivity implements ISequenceListener, SequenceParametersDialog.SequenceSettingsListener,
															KLineCommandHandler.DTCOConnectionStatus, ServiceConnection{
	/** Graph model with all menu states */
	private AbstractMenuStateModel m_graph;

	/** ID of currently executed sequence */
	private SequenceID m_sequenceType;
	
	/** Instance of currently executing sequence */
	private ISequenceExecutor m_sequence;
	
	/** Flag signalizing if current activity is bound to service  */
	private boolean mIsBoundToService = false;
	
	@Override
	protected void onCreate(Bundle bundle) {
		super.onCreate(bundle);
		setContentView(R.layout.hot_keys);
		init();
		// A rotation keeps the chosen sequence for the settings dialog's OK and cancel
		if (bundle != null)
			m_sequenceType = (SequenceID) bundle.getSerializable("sequence_type");
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putSerializable("sequence_type", m_sequenceType);
	}
	
	/**
	 * Initializes this activity
	 */
	private void init(){
		// All three printout layouts share one long-click handler, and the handler decides the
		// sequence type from the view ID.
		findViewById(R.id.driver_day_printout_layout)
		.setOnLongClickListener(new View.OnLongClickListener() {

			@Override
			public boolean onLongClick(View v) {
				return onLongItemClick(v);
			}
		});
		
		findViewById(R.id.driver_activities_printout_layout)
		.setOnLongClickListener(new View.OnLongClickListener() {

			@Override
			public boolean onLongClick(View v) {
				return onLongItemClick(v);
			}
		});
		
		findViewById(R.id.vehicle_diagram_printout_layout)
		.setOnLongClickListener(new View.OnLongClickListener() {

			@Override
			public boolean onLongClick(View v) {
				return onLongItemClick(v);
			}
		});
		
		// The graph is loaded once, here, and every sequence started later executes against this
		// same model.
		m_graph = new MenuStateGraph(getResources());
		m_graph.loadModel();
	}
	
	/**
	 * Method starting new sequence
	 * 
	 * @param sequence
	 *            - ID of sequence that shall be started
	 * @param kline
	 *            - KLineCommand executor that will execute the sequence
	 *            commands
	 */
	private void startSequence(SequenceID sequence, KLineCommandHandler kline){
		
		// Only the three printout IDs create an executor. Any other ID reuses whatever m_sequence
		// already holds.
		switch(sequence){
			case eSequenceID_Driver24HPrintout:
			case eSequenceID_DriverActivitiesPrintout:
			case eSequenceID_VehicleDiagramPrintout:{
				m_sequence = new DriverPrintoutSequence(kline, this, this);
				break;
			}
			default: break;
		}
		
		m_sequence.executeSequence(m_graph, sequence);
	}

	@Override
	public void onSequenceFinished() {
		
		// Sequence is finished and manager can be closed
		KLineCommandHandler.getInstance(this).unregisterDTCOListener();
		setResult(RESULT_OK);
		finish();
	}
	
	@Override
	public void onSequenceCancelled() {

	}

	@Override
	public void onEventInfoAccepted() {

	}
	
	public void onNormalClick(View item) {

		item.setBackgroundResource(R.color.LCDOrange);
		setSequenceTypeFromView(item);
		// A normal click starts the sequence at once, without showing the settings dialog.
		startSequence(m_sequenceType, KLineCommandHandler.getInstance(null));
	}
	
	/**
	 * Handles the long pressing of the element.
	 * 
	 */
	public boolean onLongItemClick(View item) {

		item.setBackgroundResource(R.color.LCDOrange);
		setSequenceTypeFromView(item);
		
		// A long click only shows the settings dialog. The sequence starts later, from
		// onSequenceSettingsAccepted.
		showFragmentDialog(getString(R.string.printout_dlg_tag));
		return true;
	}
	
	/**
	 * Method that shows dialog with specified tag ID
	 * @param dialogID
	 * 			- ID of shown dialog
	 */
	public void showFragmentDialog(String dialogID){
		
		FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
		
		// This acts as a toggle. An existing dialog with the tag is removed and none is shown;
		// otherwise a new one is added to the back stack and shown.
		Fragment prev = getSupportFragmentManager().findFragmentByTag(dialogID);
		
		if (prev != null){
			ft.remove(prev);
			ft.commit();
		}else{
			ft.addToBackStack(null);
			SequenceParametersDialog newFragment = SequenceParametersDialog.newInstance(getDialogTitleForSequence(), m_sequenceType);
			newFragment.show(ft, dialogID);
		}
		
	}

	/**
	 * Method that sets ID of current sequence type based on the view id
	 * 
	 * @param item
	 *            - view that defines sequence type
	 */
	private void setSequenceTypeFromView(View item) {

		// Besides storing the type, the matching label turns black on the highlighted item.
		// Unknown views fall back to the 24-hour printout without any color change.
		switch (item.getId()) {
			case R.id.driver_day_printout_layout: {
				m_sequenceType = ISequenceExecutor.SequenceID.eSequenceID_Driver24HPrintout;
				((TextView) item.findViewById(R.id.textView1)).setTextColor(getResources().getColor(R.color.VDO_Black1));
				break;
			}
			case R.id.driver_activities_printout_layout: {
				m_sequenceType = ISequenceExecutor.SequenceID.eSequenceID_DriverActivitiesPrintout;
				((TextView) item.findViewById(R.id.TextView2)).setTextColor(getResources().getColor(R.color.VDO_Black1));
				break;
			}
			case R.id.vehicle_diagram_printout_layout: {
				m_sequenceType = ISequenceExecutor.SequenceID.eSequenceID_VehicleDiagramPrintout;
				((TextView) item.findViewById(R.id.textView3)).setTextColor(getResources().getColor(R.color.VDO_Black1));
				break;
			}
			default: {

				m_sequenceType = ISequenceExecutor.SequenceID.eSequenceID_Driver24HPrintout;
				break;
			}
		}
	}
	
	/**
	 * Method for getting title of dialog for specified sequence type
	 * 
	 * @return dialog title
	 */
	private String getDialogTitleForSequence(){
		
		// Any type other than the three printouts yields a null title.
		String title = null;
		
		switch(m_sequenceType){
			case eSequenceID_Driver24HPrintout:{
				
				title = getString(R.string.printout_settings_dlg_title_driver_day);
				break;
			}
			case eSequenceID_DriverActivitiesPrintout:{
				
				title = getString(R.string.printout_settings_dlg_title_driver_activities);
				break;
			}
			case eSequenceID_VehicleDiagramPrintout:{
				
				title = getString(R.string.printout_settings_dlg_title_vehicle_vdiagram);
				break;
			}
			default:break;
		}
		
		return title;
	}

	/**
	 * Method that sets default background and font color for view representing current sequence type
	 */
	private void setDefaultPrintoutViewColor(){
		
		// This undoes the highlight set by the click handlers, for the view of the current
		// sequence type only.
		switch(m_sequenceType){
		
			case eSequenceID_Driver24HPrintout:{

				findViewById(R.id.driver_day_printout_layout).setBackgroundResource(R.color.VDO_Black1);
				((TextView)findViewById(R.id.textView1)).setTextColor(Color.WHITE);
				break;
			}
			
			case eSequenceID_DriverActivitiesPrintout:{

				findViewById(R.id.driver_activities_printout_layout).setBackgroundResource(R.color.VDO_Black1);
				((TextView)findViewById(R.id.TextView2)).setTextColor(Color.WHITE);
				break;
			}
			
			case eSequenceID_VehicleDiagramPrintout:{

				findViewById(R.id.vehicle_diagram_printout_layout).setBackgroundResource(R.color.VDO_Black1);
				((TextView)findViewById(R.id.textView3)).setTextColor(Color.WHITE);
				break;
			}
			
			default:break;
		}
	}
	
	@Override
	public void onSequenceSettingsAccepted() {
		
		// This is reached only from the settings dialog's OK button, after the chosen settings are
		// already stored.
		startSequence(m_sequenceType, KLineCommandHandler.getInstance(this));
	}

	@Override
	public void onConnectionStatusChanged(KLineCommandHandler.ConnectionStatus status) {
	}

	@Override
	public void onConnectionFailure(String reason) {
		
	}

	@Override
	protected void onStart() {
		super.onStart();
		// The data listener is registered on every start and unregistered in onSequenceFinished.
		KLineCommandHandler.getInstance(this).registerDTCODataListener();
	}

	@Override
	protected void onStop() {
		super.onStop();
		// The unbind runs only after onServiceConnected has set the flag.
		if (mIsBoundToService)
			unbindService(this);
	}

	@Override
	public void onServiceConnected(ComponentName name, IBinder service) {
		
		mIsBoundToService = true;
	}

	@Override
	public void onServiceDisconnected(ComponentName name) {

	}

	@Override
	public void onSequenceSettingsCancelled() {

		// Cancelling the settings only restores the item colors. No sequence is started.
		setDefaultPrintoutViewColor();
	}
	
}
