/*
 * Builds and shows, in one call, a dialog without a title from the no-device layout. The dialog
 * has two buttons: one opens the link in the purchaselink string, the other closes the dialog.
 */
package de.solraria.util;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.Button;

import de.solraria.russian.activity.R;

/**
 * Dialog telling that no SmartLink was found, with a link to more information.
 */
public class NoDeviceFound
{
	/**
	 * The context has to be an Activity, because a plain Dialog needs a window token to show.
	 */
	public static void launchDialog(final Context mContext)
	{
		final Dialog dialog = new Dialog(mContext);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(R.layout.dialogue_box_for_no_device);
		// Outside touches do not close it, but Back still does.
		dialog.setCanceledOnTouchOutside(false);

		Button moreInfoButton = (Button) dialog.findViewById(R.id.moreinfo);
		moreInfoButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v)
			{
				// The string resource is parsed as a URI and opened with ACTION_VIEW. The dialog
				// closes after that call.
				mContext.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(mContext.getString(R.string.purchaselink))));
				dialog.dismiss();
			}
		});
		Button closeButton = (Button) dialog.findViewById(R.id.cancel);
		closeButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v)
			{
				dialog.dismiss();
			}
		});
		dialog.show();
	}
}
