package ads;

import android.content.Context;

/**
 * Stand-in for the interstitial ad service, which can't be had here. It never loads an ad, so
 * isLoaded() stays false and the app goes on without showing one.
 */
public class InterstitialAd {
    private boolean bLoaded = false;

    public InterstitialAd(Context ctx) {
    }

    /**
     * Asks for an ad; there is no ad server behind this stand-in, so none ever arrives.
     */
    public void loadAd() {
    }

    public boolean isLoaded() {
        return bLoaded;
    }

    public void show() {
        bLoaded = false;
    }
}
