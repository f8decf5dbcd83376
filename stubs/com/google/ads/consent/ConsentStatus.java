package com.google.ads.consent;

/**
 * Stand-in for the consent SDK's status, which no registry serves.
 */
public enum ConsentStatus {
    PERSONALIZED,
    NON_PERSONALIZED,
    UNKNOWN
}
