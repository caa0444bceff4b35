/*
 * Stand-in for the ShowcaseView library class com.github.amlcurran.showcaseview.ShowcaseView
 * (not the real library; written from this project's callers). A plain overlay laid over an
 * activity: a dimmed layer with a ring around the target point, a title, a text and an OK button
 * that hides it. The listener (type g) hears show and hide.
 */
package com.github.amlcurran.showcaseview;

import android.app.Activity;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.github.amlcurran.showcaseview.a.a_2;

public class ShowcaseView extends RelativeLayout implements View.OnClickListener {

	private final TextView titleView;
	private final TextView textView;
	private final Button button;
	private final Paint ringPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private a_2 target;
	private g listener;
	private boolean hideOnTouchOutside;

	public ShowcaseView(Context context) {
		super(context);
		setWillNotDraw(false);
		setBackgroundColor(Color.argb(190, 0, 0, 0));
		setClickable(true);
		ringPaint.setStyle(Paint.Style.STROKE);
		ringPaint.setStrokeWidth(6f);
		ringPaint.setColor(Color.WHITE);

		LinearLayout texts = new LinearLayout(context);
		texts.setOrientation(LinearLayout.VERTICAL);
		titleView = new TextView(context);
		titleView.setTextColor(Color.WHITE);
		titleView.setTextSize(22f);
		textView = new TextView(context);
		textView.setTextColor(Color.WHITE);
		texts.addView(titleView);
		texts.addView(textView);
		RelativeLayout.LayoutParams textParams = new RelativeLayout.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		textParams.addRule(RelativeLayout.CENTER_VERTICAL);
		addView(texts, textParams);

		button = new Button(context);
		button.setText(android.R.string.ok);
		button.setOnClickListener(this);
		RelativeLayout.LayoutParams buttonParams = new RelativeLayout.LayoutParams(
				ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		buttonParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		buttonParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		addView(button, buttonParams);
		setGravity(Gravity.CENTER);
	}

	public void setTarget(a_2 target) {
		this.target = target;
		invalidate();
	}

	public a_2 getTarget() {
		return target;
	}

	public void setOnShowcaseEventListener(g listener) {
		this.listener = listener;
	}

	public void setContentTitle(CharSequence title) {
		titleView.setText(title);
	}

	public void setContentText(CharSequence text) {
		textView.setText(text);
	}

	public void setHideOnTouchOutside(boolean hide) {
		hideOnTouchOutside = hide;
		setOnClickListener(hide ? this : null);
		setClickable(true);
	}

	public boolean isShowing() {
		return getVisibility() == View.VISIBLE && getParent() != null;
	}

	public void show() {
		// The overlay appears at once with no fade-in, unlike the library, which fades it in.
		setVisibility(View.VISIBLE);
		if (listener != null) {
			listener.c(this);
		}
	}

	/** Tells the listener (a), takes the overlay off the screen, then tells it again (b). */
	public void hide() {
		// Here the overlay is removed at once, with no fade, so b follows a within this same call;
		// the library fades the view out and calls its did-hide listener only once that animation
		// ends.
		if (listener != null) {
			listener.a(this);
		}
		setVisibility(View.GONE);
		if (getParent() instanceof ViewGroup) {
			((ViewGroup) getParent()).removeView(this);
		}
		if (listener != null) {
			listener.b(this);
		}
	}

	@Override
	public void onClick(View v) {
		if (v == button || hideOnTouchOutside) {
			hide();
		}
	}

	@Override
	protected void dispatchDraw(Canvas canvas) {
		super.dispatchDraw(canvas);
		if (target != null) {
			Point p = target.a();
			if (p != null) {
				canvas.drawCircle(p.x, p.y, 60f, ringPaint);
			}
		}
	}

	/** Builds a ShowcaseView and lays it over the activity's content. */
	public static class Builder {
		private final Activity activity;
		private final ShowcaseView view;

		public Builder(Activity activity) {
			this.activity = activity;
			this.view = new ShowcaseView(activity);
		}

		public Builder setTarget(a_2 target) {
			view.setTarget(target);
			return this;
		}

		public Builder setContentTitle(CharSequence title) {
			view.setContentTitle(title);
			return this;
		}

		public Builder setContentTitle(int resId) {
			return setContentTitle(activity.getString(resId));
		}

		public Builder setContentText(CharSequence text) {
			view.setContentText(text);
			return this;
		}

		public Builder setContentText(int resId) {
			return setContentText(activity.getString(resId));
		}

		public Builder setShowcaseEventListener(g listener) {
			view.setOnShowcaseEventListener(listener);
			return this;
		}

		public Builder hideOnTouchOutside() {
			view.setHideOnTouchOutside(true);
			return this;
		}

		public ShowcaseView build() {
			ViewGroup root = (ViewGroup) activity.getWindow().getDecorView();
			root.addView(view, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
					ViewGroup.LayoutParams.MATCH_PARENT));
			view.show();
			return view;
		}
	}
}
