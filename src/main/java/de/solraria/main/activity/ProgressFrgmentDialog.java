/*
 * Shows a non-cancelable ProgressDialog inside a retained DialogFragment. newInstance stores the
 * title, message and maximum as arguments, and onCreateDialog builds the dialog from them. The
 * update methods change both the live dialog and the arguments, so a dialog rebuilt after rotation
 * matches. With a positive maximum the dialog gets a horizontal bar and an OK button that stays
 * disabled until showOKButton. The update methods use the dialog built in onCreateDialog, so they
 * must only be called after it has run.
 */
package de.solraria.main.activity;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.widget.Button;

import de.solraria.russian.activity.R;

public class ProgressFrgmentDialog extends DialogFragment {
	/**
	 * Go by the values, not the names: this key holds the title and the next key holds the
	 * message.
	 */
	public static final String TITLE_BUNDLE_KEY = "ssidKey";
	public static final String MESSAGE_BUNDLE_KEY = "passwordKey";
	/**
	 * The dialog built most recently; it survives rotation because the instance is retained, so
	 * its progress can be copied into the next dialog.
	 */
	private ProgressDialog m_dialog;

	public static ProgressFrgmentDialog newInstance(String strTitle,String strMsg,int maxProgress) {
		ProgressFrgmentDialog frag = new ProgressFrgmentDialog();
		 Bundle inputParams = new Bundle();
		 inputParams.putString(TITLE_BUNDLE_KEY, strTitle);
		 inputParams.putString(MESSAGE_BUNDLE_KEY, strMsg);
		 inputParams.putInt("max_progress", maxProgress);
		 frag.setArguments(inputParams);
		return frag;
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		ProgressDialog progressDialog = new ProgressDialog(getActivity());
		setRetainInstance(true);		
		Bundle bundle = getArguments();
		String strTmp = bundle.getString(TITLE_BUNDLE_KEY);
		progressDialog.setTitle(strTmp);
		strTmp = bundle.getString(MESSAGE_BUNDLE_KEY);
		progressDialog.setMessage(strTmp);
		setStyle(STYLE_NORMAL, 0);
		progressDialog.setIcon(R.drawable.menu_wifi_connect);
		progressDialog.setCanceledOnTouchOutside(false);
		progressDialog.setCancelable(false);

		int maxProgress = bundle.getInt("max_progress");
		// A positive maximum gives a horizontal bar with an OK button, which is disabled on show
		// until showOKButton, also when a rotation shows it anew.
		if (maxProgress > 0) {
			progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
			progressDialog.setMax(maxProgress);
			progressDialog.setButton(DialogInterface.BUTTON_POSITIVE,
					getString(R.string.ok),
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							if (DialogInterface.BUTTON_POSITIVE == which) {
								dialog.dismiss();
							}
						}
					});
			progressDialog.setOnShowListener(new DialogInterface.OnShowListener() {
						@Override
						public void onShow(DialogInterface dialog) {
							Button button = ((ProgressDialog) dialog)
									.getButton(DialogInterface.BUTTON_POSITIVE);
							if (null != button) {
								// ok_enabled is absent until showOKButton stores it, so getBoolean
								// returns false and the button starts disabled.
								button.setEnabled(getArguments().getBoolean("ok_enabled"));
							}
						}
					});
		}

		// A rotation builds the dialog anew from the arguments, which the methods below keep
		// current, and from the progress of the dialog it replaces.
		if (m_dialog != null) {
			progressDialog.setProgress(m_dialog.getProgress());
		}
		m_dialog = progressDialog;
		return progressDialog;
	}

	public void changeMessage(String strMessage) {
		getArguments().putString(MESSAGE_BUNDLE_KEY, strMessage);
		m_dialog.setMessage(strMessage);
	}

	public void showOKButton() {
		getArguments().putBoolean("ok_enabled", true);
		// Only valid for a dialog built with a positive maximum, since no positive button exists
		// otherwise.
		m_dialog.getButton(DialogInterface.BUTTON_POSITIVE).setEnabled(true);

	}

	public int getMaxProgressValue() {
		return m_dialog.getMax();
	}

	/**
	 * A positive value is also stored, so a dialog rebuilt after rotation uses it, and a dialog
	 * first built without a bar gets one on that rebuild.
	 */
	public void setMaxProgressValue(int maxProgress) {
		if (maxProgress > 0) {
			getArguments().putInt("max_progress", maxProgress);
			m_dialog.setMax(maxProgress);
		}
	}

	public void incrementProgress(int incrementStep) {
		// Zero or negative steps are ignored, so progress only moves forward.
		if ((m_dialog.getMax() > 0) && (incrementStep > 0)) {
			m_dialog.incrementProgressBy(incrementStep);
		}
	}
	
	@Override
	public void onDestroyView() {
		if ((getDialog() != null) && getRetainInstance()) {
			// Clearing the dismiss message keeps the retained dialog from being dismissed when the
			// fragment's view is destroyed during rotation.
			getDialog().setDismissMessage(null);
		}
		super.onDestroyView();
	}

}
