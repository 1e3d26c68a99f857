// Stand-in for Google Mobile Ads' full-screen interstitial: an ad service is not rebuilt here. No
// ad is ever served, so it never reports loaded and there is nothing to show.
package com.google.android.gms.ads.doubleclick;

import android.content.Context;

public class PublisherInterstitialAd {

	public PublisherInterstitialAd(Context context) {
	}

	public void setAdUnitId(String adUnitId) {
	}

	public void loadAd(PublisherAdRequest request) {
	}

	public boolean isLoaded() {
		return false;
	}

	public void show() {
	}
}
