/*
 * Supplies the two fixed pictures to a Gallery. Each view is created fresh with the width and
 * height given to the constructor, and the picture is scaled to fit inside that size.
 */
package de.solraria.main.activity;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Gallery;
import android.widget.ImageView;

import de.solraria.russian.activity.R;

/**
 * The carousel pictures: remote view and settings, shown at the given size.
 */
public class ImageAdapter extends BaseAdapter {

	/**
	 * The order gives the positions: 0 is remotecontrol and 1 is settings_new.
	 */
	private static final int[] IMAGES = { R.drawable.remotecontrol, R.drawable.settings_new };

	private final Context mContext;
	private final int mWidth;
	private final int mHeight;

	public ImageAdapter(Context context, int width, int height) {
		mContext = context;
		mWidth = width;
		mHeight = height;
	}

	@Override
	public int getCount() {
		return IMAGES.length;
	}

	@Override
	public Object getItem(int position) {
		return IMAGES[position];
	}

	@Override
	public long getItemId(int position) {
		// A picture's position serves as its id.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// convertView is not reused, so every call creates a new view. With two items the extra
		// allocation is small.
		ImageView image = new ImageView(mContext);
		image.setImageResource(IMAGES[position]);
		image.setLayoutParams(new Gallery.LayoutParams(mWidth, mHeight));
		image.setScaleType(ImageView.ScaleType.FIT_CENTER);
		return image;
	}
}
