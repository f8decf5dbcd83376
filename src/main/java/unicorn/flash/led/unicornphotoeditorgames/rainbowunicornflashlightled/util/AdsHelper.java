/*
 * Records the user's ad consent choice and loads ads to match it. Three things are set up: a
 * banner found in the hosting Activity by R.id.adView, a fresh interstitial, and a stored
 * AdRequest for callers to reuse. On the non-personalized path, every request carries an extras
 * bundle with "npa" set to "1" for the AdMob adapter. On the personalized path, plain requests are
 * built. One of the two load methods must run before the getters, which return null until then.
 */
package unicorn.flash.led.unicornphotoeditorgames.rainbowunicornflashlightled.util;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.os.Bundle;

import com.google.ads.consent.ConsentInformation;
import com.google.ads.consent.ConsentStatus;
import com.google.ads.mediation.admob.AdMobAdapter;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;

import unicorn.flash.led.unicornphotoeditorgames.rainbowunicornflashlightled.R;

public class AdsHelper {

    private InterstitialAd interstitialAd;
    private AdRequest adRequest;

    /**
     * A new Bundle is built on each call, so each request gets its own extras object.
     */
    public Bundle getNonPersonalizedAdsBundle() {
        Bundle extras = new Bundle();
        extras.putString("npa", "1");
        return extras;
    }

    /**
     * The context must be an Activity or wrap one. Otherwise getActivity returns null, and the
     * banner lookup has no Activity to search.
     */
    public void adsNoPersonalizados(Context context){
        ConsentInformation.getInstance(getActivity(context)).setConsentStatus(ConsentStatus.NON_PERSONALIZED);
        AdView mAdView = getActivity(context).findViewById(R.id.adView);
        AdRequest bannerAdRequest = new AdRequest.Builder()
                .addNetworkExtrasBundle(AdMobAdapter.class, getNonPersonalizedAdsBundle())
                .build();
        mAdView.loadAd(bannerAdRequest);



        interstitialAd = new InterstitialAd(context);
        interstitialAd.setAdUnitId(context.getResources().getString(R.string.interstitial_ad_unit_id));
        AdRequest interstitialAdRequest = new AdRequest.Builder()
                .addNetworkExtrasBundle(AdMobAdapter.class, getNonPersonalizedAdsBundle())
                .build();
        interstitialAd.loadAd(interstitialAdRequest);

        // Built with the same non-personalized extras as the banner and the interstitial, so
        // requests obtained through getAdRequest keep the consent choice.
        this.adRequest = new AdRequest.Builder()
                .addNetworkExtrasBundle(AdMobAdapter.class, getNonPersonalizedAdsBundle())
                .build();
    }

    public void adsPersonalizados(Context context){

        ConsentInformation.getInstance(getActivity(context)).setConsentStatus(ConsentStatus.PERSONALIZED);
        AdView mAdView = getActivity(context).findViewById(R.id.adView);
        AdRequest bannerAdRequest = new AdRequest.Builder()
                .build();
        mAdView.loadAd(bannerAdRequest);

        interstitialAd = new InterstitialAd(getActivity(context));
        interstitialAd.setAdUnitId(context.getResources().getString(R.string.interstitial_ad_unit_id));
        AdRequest interstitialAdRequest = new AdRequest.Builder()
                .build();
        interstitialAd.loadAd(interstitialAdRequest);

        this.adRequest = new AdRequest.Builder()
                .build();
    }

    public InterstitialAd getInterstitialAd() {
        return interstitialAd;
    }

    public AdRequest getAdRequest() {
        return adRequest;
    }

    /**
     * Follows getBaseContext through nested ContextWrappers until one is an Activity. For example,
     * a ContextThemeWrapper around an Activity yields that Activity. A chain that ends in a base
     * context that isn't a ContextWrapper yields null.
     */
    private Activity getActivity(Context context) {
        while (context instanceof ContextWrapper) {
            if (context instanceof Activity) {
                return (Activity)context;
            }
            context = ((ContextWrapper)context).getBaseContext();
        }
        return null;
    }

}
