/*
 * Loads the banner and an interstitial ad for an Activity under one of two consent choices, and
 * keeps a spare request for later use. Callers run adsPersonalizados or adsNoPersonalizados first.
 * Both record the consent status, load the banner found at R.id.adView, create and load a new
 * interstitial, and store a request that getAdRequest returns. Until one of them runs, both
 * getters return null.
 */
package unicorn.flash.led.unicornphotoeditorgames.rainbowunicornflashlightled;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;

import com.google.ads.consent.ConsentInformation;
import com.google.ads.consent.ConsentStatus;
import com.google.ads.mediation.admob.AdMobAdapter;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;

public class AdsHelper {
    private String interstitial_id= "ca-app-pub-XXXXXXXXXXXXXXXX/XXXXXXXXXX";
    private String banner_id="ca-app-pub-XXXXXXXXXXXXXXXX/YYYYYYYYYY";
    private AdRequest adRequest;
    private InterstitialAd interstitialAd;


    /**
     * "npa" = "1" asks AdMob for non-personalized ads. Every request built in adsNoPersonalizados
     * carries it.
     */
    public Bundle getExtras(){
        Bundle bundle = new Bundle();
        bundle.putString("npa","1");
        return bundle;
    }

    /**
     * The context must be the Activity whose layout holds R.id.adView, because it is cast and
     * searched directly. Each call replaces the interstitial and the stored request from any
     * earlier call.
     */
    public void adsNoPersonalizados(Context context){
        ConsentInformation.getInstance(context).setConsentStatus(ConsentStatus.NON_PERSONALIZED);
        AdView mAdView = ((Activity)context).findViewById(R.id.adView);
        AdRequest bannerAdRequest = new AdRequest.Builder().addNetworkExtrasBundle(AdMobAdapter.class, getExtras()).build();
        mAdView.loadAd(bannerAdRequest);
        interstitialAd = new InterstitialAd(context);
        interstitialAd.setAdUnitId(interstitial_id);
        AdRequest interstitialAdRequest = new AdRequest.Builder()
                .addNetworkExtrasBundle(AdMobAdapter.class, getExtras())
                .build();
        interstitialAd.loadAd(interstitialAdRequest);
        // Built but not loaded here. Callers get it through getAdRequest, so it carries the
        // non-personalized extra too.
        adRequest = new AdRequest.Builder().addNetworkExtrasBundle(AdMobAdapter.class,getExtras()).build();


    }

    /**
     * Same steps as adsNoPersonalizados, except every request is built without extras, so ads may
     * be personalized.
     */
    public void adsPersonalizados(Context context){
        ConsentInformation.getInstance(context).setConsentStatus(ConsentStatus.PERSONALIZED);
        AdView mAdView = ((Activity)context).findViewById(R.id.adView);
        AdRequest bannerAdRequest = new AdRequest.Builder().build();
        mAdView.loadAd(bannerAdRequest);
        interstitialAd = new InterstitialAd(context);
        interstitialAd.setAdUnitId(interstitial_id);
        AdRequest interstitialAdRequest = new AdRequest.Builder()
                .build();
        interstitialAd.loadAd(interstitialAdRequest);
        adRequest = new AdRequest.Builder().build();

    }
    public InterstitialAd getInterstitialAd(){
        return interstitialAd;
    }

    public AdRequest getAdRequest(){
        return adRequest;
    }
}
