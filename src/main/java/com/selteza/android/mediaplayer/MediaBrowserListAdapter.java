/*
 * Shows the browser's current choices as tiles, each an icon over a caption, built in code rather
 * than inflated from a layout. The icon is fixed per adapter by the browser's media type, and each
 * caption is the choice's display name, read by position on every call.
 */
package com.selteza.android.mediaplayer;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.selteza.android.source.MediaSourceBrowser;
import com.selteza.android.structure.MediaObject;

public class MediaBrowserListAdapter extends BaseAdapter
{
	private Context vContext;
	private MediaSourceBrowser mBrowser;
	private int mDefaultIcon;

	public MediaBrowserListAdapter(Context c, MediaSourceBrowser browser)
	{
		vContext = c;
		mBrowser = browser;

		// Types other than AUDIO, VIDEO and PICTURE leave mDefaultIcon at 0.
		switch (browser.getType())
		{
		case AUDIO:
			mDefaultIcon = R.drawable.btn_my_music;
			break;
		case VIDEO:
			mDefaultIcon = R.drawable.btn_my_videos;
			break;
		case PICTURE:
			mDefaultIcon = R.drawable.btn_my_photos;
			break;
		}
	}

	/**
	 * The count is read live from the browser, so changes appear once the adapter is notified.
	 */
	public int getCount()
	{
		return mBrowser.getChoices().size();
	}

	public Object getItem(int position)
	{
		return null;
	}

	public long getItemId(int position)
	{
		return 0;
	}

	public View getView(int position, View convertView, ViewGroup parent)
	{

		System.gc();
		View returnView;
		// New tiles get both the icon and the caption. Reused tiles only get a new caption, since
		// the icon is the same for every choice.
		if (convertView == null)
		{
			// Add Image
			RelativeLayout layout = new RelativeLayout(vContext.getApplicationContext());
			layout.setGravity(Gravity.CENTER_HORIZONTAL);

			RelativeLayout.LayoutParams layoutParamsBtn = new RelativeLayout.LayoutParams(
					RelativeLayout.LayoutParams.WRAP_CONTENT,
					RelativeLayout.LayoutParams.WRAP_CONTENT);
			layoutParamsBtn.addRule(RelativeLayout.CENTER_HORIZONTAL);

			ImageView image = new ImageView(vContext.getApplicationContext());
			image.setImageResource(mDefaultIcon);
			// The id lets the caption be placed below the image; position 4, for example, gives
			// 1004. Each id only has to be unique within its own tile.
			image.setId(1000 + position);
			layout.addView(image, layoutParamsBtn);

			RelativeLayout.LayoutParams layoutParamsText = new RelativeLayout.LayoutParams(
					RelativeLayout.LayoutParams.WRAP_CONTENT,
					RelativeLayout.LayoutParams.WRAP_CONTENT);
			layoutParamsText.addRule(RelativeLayout.CENTER_HORIZONTAL);
			layoutParamsText.addRule(RelativeLayout.BELOW, 1000 + position);

			TextView caption = new TextView(vContext.getApplicationContext());
			caption.setText(((MediaObject) mBrowser.getChoices().get(position)).getDisplayName());


			layout.addView(caption, layoutParamsText);
			
			returnView = layout;
		}
		else
		{
			// Child 1 is the caption, which was added after the image at index 0.
			returnView = convertView;
			((TextView) ((RelativeLayout) convertView).getChildAt(1)).setText(((MediaObject) mBrowser.getChoices().get(position)).getDisplayName());
		}

		return returnView;
	}
}
