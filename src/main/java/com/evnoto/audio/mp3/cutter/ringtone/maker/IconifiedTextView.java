/*
 * Builds one horizontal list row from an IconifiedText: an icon on the left and a single-line text
 * that takes the remaining width. The constructor shows the given item, and the setters let an
 * already-built row show a different item, as the list adapter does when it reuses a row view.
 */
package com.evnoto.audio.mp3.cutter.ringtone.maker;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

public class IconifiedTextView extends LinearLayout {

	private ImageView mIcon = null;
	private TextView mText = null;

	public IconifiedTextView(Context context, IconifiedText aIconifiedText) {
		super(context);
		this.setOrientation(HORIZONTAL);

		mIcon = new ImageView(context);
		mIcon.setImageDrawable(aIconifiedText.getIcon());
		// left, top, right, bottom
		mIcon.setPadding(8, 12, 6, 12);
		this.addView(mIcon, new LayoutParams(LayoutParams.WRAP_CONTENT,
				LayoutParams.WRAP_CONTENT));

		mText = new TextView(context);
		mText.setText(aIconifiedText.getText());
		mText.setPadding(8, 8, 6, 8);
		// Rows start at size 20; setTextSize can change it later, for example to 14 for the first
		// row.
		mText.setTextSize(20);
		mText.setSingleLine();
		this.addView(mText, new LayoutParams(LayoutParams.FILL_PARENT,
				LayoutParams.FILL_PARENT));
	}

	public void setText(String words) {
		mText.setText(words);
	}

	public void setIcon(Drawable bullet) {
		mIcon.setImageDrawable(bullet);
	}
	
	public void setTextSize(int textSize) {
		mText.setTextSize(textSize);
	}
}
