// Stand-in for Google Mobile Ads' AdListener: no ad service can be had here.
package com.google.android.gms.ads;

public abstract class AdListener {
    public void onAdClosed() {
    }
}
