/*
 * Dialog fragment that asks for a password and reports it to the hosting activity. onAttach takes
 * the activity as the listener. The OK button hands over the typed text and dismisses the dialog,
 * a checkbox switches the field between masked and visible input, and cancelling notifies the
 * listener instead.
 */
package de.solraria.dtcorc;

import android.app.Activity;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.text.Editable;
import android.text.InputType;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;

import de.solraria.messaging.Constants;
import de.solraria.russian.activity.R;

public class DTCOWiFiPasswordDialog extends DialogFragment {

	public interface BluetoothSettingsListener {
		public void onBluetoothSettingsAccetped(String settingsText);

		public void onBluetoothDialogCancelled();
	}

	private BluetoothSettingsListener m_actionListener;

	public static DTCOWiFiPasswordDialog newInstance() {

		return new DTCOWiFiPasswordDialog();
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);

		try {
			// If the activity does not implement the listener, the cast failure is only logged and
			// m_actionListener stays null.
			m_actionListener = (BluetoothSettingsListener) activity;

		} catch (ClassCastException e) {

			if (e != null) {
				Log.v(Constants.EXCEPTION_TAG, e.getMessage());
			} else {
				e.printStackTrace();
			}
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);

		final View dlgView = inflater.inflate(R.layout.wifi_pass_dialog, container, false);
		// Keeps the fragment instance across configuration changes; onDestroyView checks this
		// flag.
		setRetainInstance(true);
		getDialog().setTitle(getString(R.string.bluetooth_dlg_title));

		Button btn = (Button) dlgView.findViewById(R.id.bluetooth_dlg_btn_ok);
		btn.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				EditText et = (EditText) dlgView.findViewById(R.id.bluetooth_dlg_et_password);
				Editable wifiPassword = et.getText();
				// Passes the raw text, which may be empty; nothing is validated here.
				m_actionListener.onBluetoothSettingsAccetped(wifiPassword.toString());
				getDialog().dismiss();
			}
		});

		CheckBox chb = (CheckBox) dlgView.findViewById(R.id.bluetooth_dlg_chbox_show_password);
		chb.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				EditText et = (EditText) dlgView.findViewById(R.id.bluetooth_dlg_et_password);
				if (isChecked) {
					// Both input types keep TYPE_CLASS_TEXT, so only the masking changes.
					et.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
				} else {
					et.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
				}
			}
		});

		return dlgView;
	}

	@Override
	public void onCancel(DialogInterface dialog) {
		super.onCancel(dialog);
		// Runs when the dialog is cancelled, for example by the back key, and not when the OK
		// button dismisses it.
		m_actionListener.onBluetoothDialogCancelled();
	}

	@Override
	public void onDestroyView() {
		// Clearing the dismiss message stops the retained dialog from being dismissed when its
		// view is torn down on a configuration change.
		if (getDialog() != null && getRetainInstance())
			getDialog().setDismissMessage(null);

		super.onDestroyView();
	}

}
