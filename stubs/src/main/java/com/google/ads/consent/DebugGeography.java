// Stand-in for Google's Consent SDK (com.google.ads.consent), whose consent servers cannot be
// reached here: the location a debug build pretends to be in.
package com.google.ads.consent;

public enum DebugGeography {
    DEBUG_GEOGRAPHY_DISABLED,
    DEBUG_GEOGRAPHY_EEA,
    DEBUG_GEOGRAPHY_NOT_EEA
}
