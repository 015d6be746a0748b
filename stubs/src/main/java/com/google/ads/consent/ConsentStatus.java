// Stand-in for Google's Consent SDK (com.google.ads.consent), whose consent servers cannot be
// reached here: the user's ad-personalisation consent.
package com.google.ads.consent;

public enum ConsentStatus {
    UNKNOWN,
    NON_PERSONALIZED,
    PERSONALIZED
}
