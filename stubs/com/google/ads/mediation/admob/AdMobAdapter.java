/*
 * Stand-in for the ad network adapter class, named only as the key of a request's extras.
 */
package com.google.ads.mediation.admob;

public class AdMobAdapter {
}
