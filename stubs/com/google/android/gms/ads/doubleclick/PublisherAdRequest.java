// Stand-in for Google Mobile Ads' publisher ad request: it carries nothing, since no ad is ever
// served.
package com.google.android.gms.ads.doubleclick;

public class PublisherAdRequest {

	public static class Builder {
		public PublisherAdRequest build() {
			return new PublisherAdRequest();
		}
	}
}
