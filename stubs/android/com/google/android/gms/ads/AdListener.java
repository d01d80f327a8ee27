// Stand-in for the AdMob SDK (see README): ads are not served here.
package com.google.android.gms.ads;

public abstract class AdListener {
    public void onAdFailedToLoad(int errorCode) {
    }
}
