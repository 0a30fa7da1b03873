package de.solraria.dtcorc;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;

import de.solraria.dtcorc.ISequenceExecutor.SequenceID;
import de.solraria.russian.activity.R;

/**
 * Class for showing the parameter dialog that is shown before some request e.g.
 * ordering printout
 * 
 * 
 */
public class SequenceParametersDialog extends DialogFragment {

	/** Tag for title of the dialog in the argument list */
	private static final String DIALOG_TITLE = "title";

	/** Tag for type of the started sequence */
	private static final String SEQUENCE_TYPE = "seq_type";

	/** Reference to listener informed about user feedback */
	private SequenceSettingsListener m_sequenceListener = null;

	/** Enumeration holding sequence ID for which dialog is displayed */
	private SequenceID m_sequenceType;

	/**
	 * Array of booleans containing default states of the checkbox - first index
	 * is "Printout time in UTC" and second index is "Printout current day"
	 */
	private boolean[] m_checkboxStates = { true, true };

	/**
	 * Interface that must be implemented by activity that should be informed
	 * about user feedback on this dialog
	 * 
	 */
	public interface SequenceSettingsListener {

		/**
		 * Method called when user accepts the selected printout settings
		 */
		public void onSequenceSettingsAccepted();

		/**
		 * Method called when user cancels the selection of settings
		 */
		public void onSequenceSettingsCancelled();
	}

	/**
	 * Method for creating instance of the dialog. It should be used to create
	 * every time required dialog
	 * 
	 * @param dialogTitle
	 *            - title of dialog
	 * @param sequenceType
	 *            - type of started sequence
	 * @return parameters dialog
	 */
	public static SequenceParametersDialog newInstance(String dialogTitle,
			SequenceID sequenceType) {

		SequenceParametersDialog dialog = new SequenceParametersDialog();
		Bundle inputParams = new Bundle();
		inputParams.putString(DIALOG_TITLE, dialogTitle);
		// The enum crosses the Bundle as its ordinal, and onCreateDialog maps it back through
		// values(). The constant order must therefore stay the same between writing and reading.
		inputParams.putInt(SEQUENCE_TYPE, sequenceType.ordinal());
		dialog.setArguments(inputParams);
		return dialog;
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {

		Bundle bundle = getArguments();
		setRetainInstance(true);
		// With back and outside touches blocked, the dialog closes only through OK or the negative
		// button. This guarantees that the restore on cancel can run.
		setCancelable(false);

		// The retained instance keeps its type, and its opening values, across a rotation.
		boolean isOpening = (m_sequenceType == null);
		m_sequenceType = ISequenceExecutor.SequenceID.values()[bundle
				.getInt(SEQUENCE_TYPE)];

		final SequencePersistentDataManager settings = SequencePersistentDataManager
				.getInstance(getActivity());

		// Stored settings override the default of both options checked.
		if (isOpening && settings.isValidSettingsStored(m_sequenceType)) {
			m_checkboxStates[0] = settings.isUTCPrintoutTime(m_sequenceType);
			m_checkboxStates[1] = settings.printoutCurrentDay(m_sequenceType);
		}

		// The builder gets its own copy, so m_checkboxStates keeps the values from opening for the
		// cancel restore. After a rotation the copy shows the toggles stored since.
		final boolean booleanSelection[] = { m_checkboxStates[0],
				m_checkboxStates[1] };
		if (!isOpening && settings.isValidSettingsStored(m_sequenceType)) {
			booleanSelection[0] = settings.isUTCPrintoutTime(m_sequenceType);
			booleanSelection[1] = settings.printoutCurrentDay(m_sequenceType);
		}

		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

		builder.setTitle(bundle.getString(DIALOG_TITLE))
				.setMultiChoiceItems(R.array.printout_dlg_parameters_list,
						booleanSelection,
						new DialogInterface.OnMultiChoiceClickListener() {

							@Override
							public void onClick(DialogInterface dialog,
									int which, boolean isChecked) {

								// Each toggle is written to persistent storage immediately. Index
								// 0 is UTC printout time and index 1 is current day, matching the
								// order of the items array.
								switch (which) {

								case 0:
									settings.storePrintoutTimeUTC(
											m_sequenceType, isChecked);
									break;
								case 1:
									settings.storePrintoutCurrentDay(
											m_sequenceType, isChecked);
									break;
								default:
									break;
								}
							}

						})
				.setPositiveButton(getString(R.string.ok),
						new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog,
									int which) {

								// OK adds nothing to storage, because every toggle was already
								// stored when it was clicked.
								if (m_sequenceListener != null)
									m_sequenceListener.onSequenceSettingsAccepted();
							}
						}).setNegativeButton(
						getString(R.string.sequence_progrssbardlg_negative_button),
						new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog,
									int which) {

								// The opening values are written back, undoing any toggles stored
								// while the dialog was open.
								if (DialogInterface.BUTTON_NEGATIVE == which) {

									// Restore the values that were set when the dialog was opened
									SequencePersistentDataManager.getInstance(
											getActivity())
											.storePrintoutTimeUTC(
													m_sequenceType,
													m_checkboxStates[0]);
									SequencePersistentDataManager.getInstance(
											getActivity())
											.storePrintoutCurrentDay(
													m_sequenceType,
													m_checkboxStates[1]);

									if (m_sequenceListener != null)
										m_sequenceListener
												.onSequenceSettingsCancelled();
								}
							}
						});

		return builder.create();
	}

	@Override
	public void onAttach(Activity activity) {

		super.onAttach(activity);
		// Set the listener so we can send events to the host
		m_sequenceListener = (SequenceSettingsListener) activity;
	}

	@Override
	public void onDestroyView() {
		// Clearing the dismiss message keeps the retained dialog open across configuration
		// changes.
		if (getDialog() != null && getRetainInstance())
			getDialog().setDismissMessage(null);
		super.onDestroyView();
	}
}
