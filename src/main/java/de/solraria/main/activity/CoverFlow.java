/*
 * A Gallery with only the two standard constructors, so it can be built in code or inflated from a
 * layout.
 */
package de.solraria.main.activity;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Gallery;

/**
 * The carousel of Home's screens.
 */
public class CoverFlow extends Gallery {

	public CoverFlow(Context context) {
		super(context);
	}

	public CoverFlow(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
