package de.solraria.dtcorc;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.widget.Button;

import de.solraria.russian.activity.R;

/**
 * Class for creating progress-indication dialog.<br>
 *  It can be used as progress bar showing progress percentage, or as simple working indication dialog
 * 
 *
 */
public class ProgressFrgmentDialog extends DialogFragment  {

	/** Access tag for title in the bundle */
	public static final String TITLE_BUNDLE_KEY = "title";
	
	/** Access tag for message in the bundle */
	public static final String MESSAGE_BUNDLE_KEY = "message";
	
	/** Access tag for progress bar in the bundle */
	private static final String PROGRESS_BUNDLE_KEY = "max_progress";
	
	/** Access tag for the enabled OK button in the bundle */
	private static final String OK_ENABLED_BUNDLE_KEY = "ok_enabled";
	
	/** Dialog that is wrapped by this fragment */
	private ProgressDialog mDialog;
	
	/** Listener for receiving sequence execution events */
	private ISequenceListener mSeqListener;
	
	/**
	 * Method for creating instance of the dialog. It should be used to create every time
	 * required dialog
	 * 
	 * @param title
	 * 			- text that should be shown as dialog title
	 * @param message
	 * 			- text that should be shown as dialog message. <br>
	 * 			  Empty represents no message shown
	 * @param maxValue
	 * 			- max value of progress bar incremental. <br>
	 * 			  Negative or zero values represent no progress bar shown
	 * @return progress dialog
	 */
	public static ProgressFrgmentDialog newInstance(String title, String message,
											  int maxValue) {
		
		// Parameters travel in the arguments Bundle so that they are still available when the
		// framework recreates the fragment.
		ProgressFrgmentDialog dialog = new ProgressFrgmentDialog();
		Bundle inputParams = new Bundle();
		inputParams.putString(TITLE_BUNDLE_KEY, title);
		inputParams.putString(MESSAGE_BUNDLE_KEY, message);
		inputParams.putInt(PROGRESS_BUNDLE_KEY, maxValue);
		dialog.setArguments(inputParams);
		return dialog;	
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		
		ProgressDialog dialog = new ProgressDialog(getActivity());
		// The fragment survives configuration changes, and onDestroyView relies on this to keep
		// the dialog on screen.
		setRetainInstance(true);
		Bundle bundle = getArguments();
		String tmpStr = bundle.getString(TITLE_BUNDLE_KEY);
		
		dialog.setTitle(tmpStr);
		tmpStr = bundle.getString(MESSAGE_BUNDLE_KEY);
		dialog.setMessage(tmpStr);
		
		setStyle(DialogFragment.STYLE_NORMAL, 0);
		dialog.setIcon(R.drawable.menu_driver_printout);
		dialog.setCanceledOnTouchOutside(false);
		
		//Display the progress bar
		int maxValue = bundle.getInt(PROGRESS_BUNDLE_KEY);
		
		// A maxValue of zero or below leaves a spinner-style dialog with no buttons and default
		// cancelability. Later calls that touch the buttons need a positive maxValue.
		if (maxValue > 0){
			//Progress indicator is enabled.
			//Therefore the dialog can't be canceled
			setCancelable(false);
			
			dialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
			dialog.setMax(maxValue);
			
			// When a listener is registered, it decides what happens on OK. Dismissing directly
			// happens only when no listener is set.
			dialog.setButton(DialogInterface.BUTTON_POSITIVE, getString(R.string.ok), new DialogInterface.OnClickListener(){

				@Override
				public void onClick(DialogInterface dialog, int which) {
					
					if (DialogInterface.BUTTON_POSITIVE == which){
						
						if (mSeqListener != null)
							mSeqListener.onSequenceFinished();
						else
							dialog.dismiss();
					}
				}
			});
			
			dialog.setButton(DialogInterface.BUTTON_NEGATIVE, getString(R.string.sequence_progrssbardlg_negative_button),
					new DialogInterface.OnClickListener(){

				@Override
				public void onClick(DialogInterface dialog, int which) {
					
					if (mSeqListener != null)
						mSeqListener.onSequenceCancelled();
					else
						dialog.dismiss();
				}
			});
			
			/*
			 * Disables OK button as at moment of dialog creation the progress must be within range [0,Max_value)
			 */
			dialog.setOnShowListener(new DialogInterface.OnShowListener(){
				@Override
				public void onShow(DialogInterface dialog) {
					// OK stays disabled from the moment the dialog is shown until showOKButton is
					// called, also when a rotation shows it anew.
					Button btn = ((ProgressDialog)dialog).getButton(DialogInterface.BUTTON_POSITIVE);
					if (btn != null)
						btn.setEnabled(getArguments().getBoolean(OK_ENABLED_BUNDLE_KEY));
				}
			});
		}
		
		// A rotation builds the dialog anew from the arguments, which the accessors below keep
		// current, and from the progress of the dialog it replaces. ProgressDialog drops a
		// setProgress made before it starts, so the progress is carried as an increment.
		if (mDialog != null)
			dialog.incrementProgressBy(mDialog.getProgress());
		// Every accessor below uses mDialog, so none of them may be called before onCreateDialog
		// has run.
		mDialog = dialog;
		
		return mDialog;
	}

	public void changeMessage(String message){
		
		getArguments().putString(MESSAGE_BUNDLE_KEY, message);
		mDialog.setMessage(message);
	}
	
	public void showOKButton(){
		
		// The button exists only when the dialog was created with maxValue > 0. Otherwise
		// getButton returns null.
		getArguments().putBoolean(OK_ENABLED_BUNDLE_KEY, true);
		mDialog.getButton(DialogInterface.BUTTON_POSITIVE).setEnabled(true);
	}
	
	/**
	 * Method that shows cancel button with the specified parameter "enabled"
	 * state
	 * 
	 * @param isEnabled
	 *            - flag signalizing if for example printout cancellation is
	 *            possible or not
	 */
	public void showCancellButton(boolean isEnabled) {

		if (isEnabled)
			mDialog.getButton(DialogInterface.BUTTON_NEGATIVE).setEnabled(true);
		else
			mDialog.getButton(DialogInterface.BUTTON_NEGATIVE)
					.setEnabled(false);
	}
	
	public int getMaxProgressValue(){
		
		return mDialog.getMax();
	}
	
	public int getCurrentProgressValue(){
		
		return mDialog.getProgress();
	}
	
	public void setProgressValue(int value){
		
		mDialog.setProgress(value);
	}
	
	public void setMaxProgressValue(int maxValue){
		
		// Values of zero or below are ignored, and the current maximum is kept.
		if (maxValue > 0) {
			getArguments().putInt(PROGRESS_BUNDLE_KEY, maxValue);
			mDialog.setMax(maxValue);
		}
	}
	
	public void incrementProgress(int progress){
		
		//Indicator is enabled only if max value is defined
		if (mDialog.getMax() > 0){
			// Zero and negative steps are ignored, so progress only rises. For example, with max
			// 10, two calls with 3 give 6.
			if (progress > 0)
				mDialog.incrementProgressBy(progress);
		}
	}
	
	 @Override
	 public void onDestroyView() {
		 // Clearing the dismiss message stops a retained dialog from being closed when its view is
		 // torn down during a configuration change.
		 if (getDialog() != null && getRetainInstance())
	        getDialog().setDismissMessage(null);
	     super.onDestroyView();
	 }

	/**
	 * Method that should be used for setting sequence listener
	 * 
	 * @param listener
	 *            - implementation of ISequenceListener that will receive events
	 *            about sequence progress and finish
	 */
	public void registerListener(ISequenceListener listener) {

		mSeqListener = listener;
	}
		
}
