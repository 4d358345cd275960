/*
 * A custom footer view that inflates its own layout into itself and opens a web page in a browser
 * when the footer text is tapped.
 */
package org.fenbevo.tononkira;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

public class FooterLayout extends RelativeLayout {

	private LayoutInflater inflater;

	public FooterLayout(Context context, AttributeSet attrs) {
		super(context, attrs);

		inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		inflater.inflate(R.layout.footer_layout, this, true);
		
		TextView t = findViewById(R.id.footer_text);
		t.setOnClickListener(siteOnClickListener);

	}

	/**
	 * Field initializers run before the constructor body, so this listener is already set when the
	 * constructor attaches it.
	 */
	private OnClickListener siteOnClickListener = new OnClickListener() {
		@Override
		public void onClick(View v) {
			getContext().startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("http://songs.example")));
		}
	};

}
