package com.google.ads.mediation.admob;

/**
 * Stand-in for the ad network adapter class, named only as the key of a request's extras.
 */
public class AdMobAdapter {
}
