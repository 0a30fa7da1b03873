/*
 * A custom View whose three constructors each pass their arguments to the matching View
 * constructor and then run init with the same context, so setup is shared however the view is
 * created.
 */
package de.solraria.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

public class LastSyncedView extends View 
{
	private Context mContext;
	private TextView lastUpdatedOn;
	private TextView driverCardNumber;
	private ImageView activityImage;
	
	public LastSyncedView(Context context, AttributeSet attrs, int defStyle) 
	{
		super(context, attrs, defStyle);
		init(context);
	}

	public LastSyncedView(Context context, AttributeSet attrs) 
	{
		super(context, attrs);
		init(context);
	}

	public LastSyncedView(Context context) 
	{
		super(context);
		init(context);
	}
	
	/**
	 * Called last in every constructor, after the View superclass has been built.
	 */
	private void init(Context context)
	{
		LayoutInflater inflater = (LayoutInflater) context.getSystemService( Context.LAYOUT_INFLATER_SERVICE );
	}

}
