/*
 * Shows one not-cancelable alert with the message passed to newInstance. When OK is pressed it
 * calls onEventInfoAccepted on the listener that was registered last, if any.
 */
package de.solraria.dtcorc;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;

import de.solraria.russian.activity.R;

/**
 * Dialog that shows an information message (e.g. an event on the DTCO display) and
 * informs the registered sequence listener when the user accepts it.
 */
public class SimpleAlertInfoDialog extends DialogFragment {

	/** Tag for the message in the argument list */
	private static final String DIALOG_MESSAGE = "message";

	/** Reference to listener informed about user feedback */
	private ISequenceListener m_sequenceListener = null;

	/**
	 * The message travels in the fragment's arguments, so it is still there when the framework
	 * recreates the dialog.
	 */
	public static SimpleAlertInfoDialog newInstance(String message) {

		SimpleAlertInfoDialog dialog = new SimpleAlertInfoDialog();
		Bundle inputParams = new Bundle();
		inputParams.putString(DIALOG_MESSAGE, message);
		dialog.setArguments(inputParams);
		return dialog;
	}

	/**
	 * The listener is not kept in the arguments. After recreation it stays null until registered
	 * again, and OK then only dismisses.
	 */
	public void registerListener(ISequenceListener listener) {
		m_sequenceListener = listener;
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {

		// Back and outside touches do not close the dialog, so it ends only through OK, which is
		// where the listener is told.
		setCancelable(false);

		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		builder.setTitle(getString(R.string.printout_dlg_title_general))
				.setIcon(R.drawable.alert)
				.setMessage(getArguments().getString(DIALOG_MESSAGE))
				.setPositiveButton(getString(R.string.ok),
						new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog, int which) {
								if (m_sequenceListener != null) {
									m_sequenceListener.onEventInfoAccepted();
								}
							}
						});
		return builder.create();
	}
}
