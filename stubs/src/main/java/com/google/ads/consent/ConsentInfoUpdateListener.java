// Stand-in for Google's Consent SDK (com.google.ads.consent), whose consent servers cannot be
// reached here: told the consent status once a consent update request is answered.
package com.google.ads.consent;

public interface ConsentInfoUpdateListener {
    void onConsentInfoUpdated(ConsentStatus consentStatus);

    void onFailedToUpdateConsentInfo(String reason);
}
