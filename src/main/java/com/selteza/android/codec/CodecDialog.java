package com.selteza.android.codec;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.selteza.android.R;
import com.selteza.android.drawable.ThemeException;
import com.selteza.android.drawable.ThemeHandler;
import com.selteza.android.background.BackgroundStrategies;
import com.selteza.android.background.BackgroundStrategy;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class CodecDialog extends Activity implements OnClickListener, OnItemClickListener {
	
	/**
	 * Preference key, in the "codecPreferences" file, holding the day-of-year at which to remind
	 * again.
	 */
	private static final String REMIND_LATER_DATE = "remind_later_date";
	/**
	 * Insertion-ordered label-to-address map; its key order becomes faqTitles, so a list position
	 * can be mapped back to its link.
	 */
	private Map<String, String> faqLinks = new LinkedHashMap<String, String>();
	private List<String> faqTitles;
	private ListView faqListView = null;
	private Button remindLaterButton = null;
	private Button closeButton = null;
	private Button marketButton = null;
	String codecPackage = null;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// Theme is set before super.onCreate and setContentView so the inflated layout uses it; a
		// negative id leaves the default theme in place.
		int dialogTheme = ThemeHandler.getInstance(getApplicationContext()).resolveVariantId(R.style.aViaDialogTheme);
		if(dialogTheme >= 0)
			setTheme(dialogTheme);
		BackgroundStrategy skin = BackgroundStrategies.getStrategy();
		// Below Honeycomb the skinned background is put directly on the window's decor view.
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB)
			skin.setBackground(getWindow().getDecorView(), R.drawable.background);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.codec_dialog);
		Bundle extras = getIntent().getExtras();
		codecPackage = extras.getString("codec_package");
		if (codecPackage == null) {
			finish();
		} else {
			boolean isSourceAvailable = extras.getBoolean("extra_source_available", false);
			// When the source is available no button gets a listener, so the dialog only shows the
			// layout.
			if (!isSourceAvailable) {
				if (Build.MANUFACTURER.equalsIgnoreCase("Amazon")) {
					faqListView = (ListView) findViewById(R.id.faq_list);
					showKindleFaq();
					faqListView.setVisibility(View.VISIBLE);
				}
				setupButtons(extras);
			} 
		}
	}
	
	private void showKindleFaq() {
		Resources resources = getResources(); 
		// Fallback label used when the string resource cannot be found.
		String linkLabel = "Kindle Fire Users. Click here";
		try {
			linkLabel = resources.getString(R.string.kindle_link_text);
		}catch(Resources.NotFoundException nfe)
		{
			// keep the default label
		}
		StringBuilder builder = new StringBuilder();
		builder.append("http://app.example/faq.html#vitamio");
		faqLinks.put(linkLabel, builder.toString());
		// Snapshot of the map's keys in insertion order; adapter positions index into this list in
		// onItemClick.
		faqTitles = new ArrayList<String>(faqLinks.keySet());
		ArrayAdapter<String> adapter = new ArrayAdapter<String>(getApplicationContext(), R.layout.folderview_list_cell, faqTitles);
		faqListView.setAdapter(adapter);
		faqListView.setOnItemClickListener(this);
		BackgroundStrategies.getStrategy().setBackground(faqListView, R.drawable.background_selector);
	}

	private void setupButtons(Bundle extras) {
		BackgroundStrategy skin = BackgroundStrategies.getStrategy();
		remindLaterButton = (Button) findViewById(R.id.remind_later_button);
		closeButton = (Button) findViewById(R.id.close_button);

		marketButton = (Button) findViewById(R.id.market_button);

		skin.setBackground(remindLaterButton, R.drawable.background_selector);
		skin.setBackground(closeButton, R.drawable.background_selector);
		skin.setBackground(marketButton, R.drawable.background_selector);
		
		// The theme's white is preferred; on ThemeException the plain resource white is used for
		// all three buttons.
		try {
			int color = ThemeHandler.getInstance(getApplicationContext()).getColor(R.color.white);
			remindLaterButton.setTextColor(color);
			closeButton.setTextColor(color);
			marketButton.setTextColor(color);
		}
		catch(ThemeException te) {
			remindLaterButton.setTextColor(getResources().getColor(R.color.white));
			closeButton.setTextColor(getResources().getColor(R.color.white));
			marketButton.setTextColor(getResources().getColor(R.color.white));
		}

		show_remind_me_later: {
			boolean showRemindMeLater = extras.getBoolean("show_remind_me_later", false);
			// With remind later hidden, close and market get zero width and weight 0.5 each, so
			// they split the row evenly.
			if (!showRemindMeLater) {
				remindLaterButton.setVisibility(View.GONE);
				LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 0.5f);
				closeButton.setLayoutParams(lp);
				marketButton.setLayoutParams(lp);
			} else {
				remindLaterButton.setOnClickListener(this);
			}
		}

		closeButton.setOnClickListener(this);
		marketButton.setOnClickListener(this);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		String strTitle = faqTitles.get(position);
		String strLink = faqLinks.get(strTitle);
		if (strLink != null) {
			startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(strLink)));
		}
	}

	@Override
	public void onClick(View v) {
		// Only the three buttons are matched; a click from any other view does nothing.
		if (v.equals(closeButton))
			finish();
		else if (v.equals(remindLaterButton)) {
			Context context = getApplicationContext();
			SharedPreferences prefs = context.getSharedPreferences("codecPreferences", Context.MODE_PRIVATE);
			SharedPreferences.Editor editor = prefs.edit();
			Calendar cal = Calendar.getInstance(Locale.getDefault());
			int currentDay = cal.get(Calendar.DAY_OF_YEAR);
			// Example: on day 100 the stored reminder day is 107.
			int reminderDate = currentDay + 7;
			editor.putInt(REMIND_LATER_DATE, reminderDate);
			// apply writes in the background, so finishing right after does not wait on disk.
			editor.apply();
			finish();
		} else if (v.equals(marketButton)) {
			// The package from the intent is appended as the market details id.
			startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + codecPackage)));
			finish();
		}
	}

}
