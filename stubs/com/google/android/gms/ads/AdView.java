// Stand-in for Google Mobile Ads' banner view: an ad service is not rebuilt here. It is an empty
// View that the layout inflates, and no ad is ever served.
package com.google.android.gms.ads;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

public class AdView extends View {

	public AdView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/**
	 * Empty here, whereas Google's AdView requests a banner and shows it.
	 */
	public void loadAd(AdRequest request) {
	}
}
