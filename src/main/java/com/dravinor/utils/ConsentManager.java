/*
 * Asks the Google consent SDK for the user's ad-consent status and calls the StartCallback's
 * onStart once the app may carry on. requestConsentUpdate is the entry point. If the status is
 * unknown and the request comes from the EEA or from an unknown location, it calls
 * showConsentForm, which builds and loads the form. The form is shown only after it reports that
 * loading has finished, and closing it starts the app.
 */
package com.dravinor.utils;

import android.content.Context;
import android.util.Log;

import com.dravinor.callback.StartCallback;
import com.dravinor.fathandroid.R;
import com.google.ads.consent.ConsentForm;
import com.google.ads.consent.ConsentFormListener;
import com.google.ads.consent.ConsentInfoUpdateListener;
import com.google.ads.consent.ConsentInformation;
import com.google.ads.consent.ConsentStatus;

import java.net.MalformedURLException;
import java.net.URL;

public class ConsentManager {

    private StartCallback listener;
    private Context context;
    private ConsentForm consentForm;

    public ConsentManager(Context context, StartCallback listener) {
        this.context = context;
        this.listener = listener;
    }

    private void showLoadedForm() {
        if (consentForm != null) {
            consentForm.show();
        }
    }

    public void requestConsentUpdate() {
        // The publisher id is read from AppConfig at call time and passed as a one-element array.
        String[] publisherIds = {AppConfig.publisherId};
        ConsentInformation consentInformation = ConsentInformation.getInstance(context);
        consentInformation.requestConsentInfoUpdate(publisherIds, new ConsentInfoUpdateListener() {
            @Override
            public void onConsentInfoUpdated(ConsentStatus consentStatus) {
                Log.d("consentStatus", consentStatus.toString());
                switch (consentStatus) {
                    case UNKNOWN:
                        // Inside the EEA, or with an unknown location, the form is shown and the
                        // switch breaks. Otherwise no break is reached, so control falls through
                        // to the PERSONALIZED case and starts the app without asking.
                        if (ConsentInformation.getInstance(context).isRequestLocationInEeaOrUnknown()) {
                            showConsentForm();
                            break;
                        }
                        // otherwise continue without showing the form
                    case PERSONALIZED:
                    case NON_PERSONALIZED:
                        listener.onStart();
                        break;
                }
            }

            @Override
            public void onFailedToUpdateConsentInfo(String errorDescription) {

            }
        });
    }

    public void showConsentForm() {

        URL privacyUrl = null;
        try {
            // If the resource string is not a valid URL, the exception is only printed and the
            // builder receives a null URL.
            privacyUrl = new URL(context.getString(R.string.privacy_policy_url));
        } catch (MalformedURLException e) {
            e.printStackTrace();
        }
        consentForm = new ConsentForm.Builder(context, privacyUrl)
                .withListener(new ConsentFormListener() {
                    @Override
                    public void onConsentFormLoaded() {
                        // The form is displayed only when this callback arrives, and the callback
                        // is triggered by the load() call at the end of showConsentForm.
                        showLoadedForm();
                    }

                    @Override
                    public void onConsentFormClosed(ConsentStatus consentStatus, Boolean userCanSetAdPreferences) {
                        Log.d("consentStatus_form", consentStatus.toString());
                        // Closing the form starts the app whatever choice the user made.
                        listener.onStart();
                    }

                    @Override
                    public void onConsentFormError(String errorDescription) {
                        Log.d("errorDescription", errorDescription);

                    }

                    @Override
                    public void onConsentFormOpened() {

                    }
                })
                .withPersonalizedAdsOption()
                .withNonPersonalizedAdsOption()
                .build();


        consentForm.load();

    }

    public Boolean isInEea() {
        if (ConsentInformation.getInstance(context).isRequestLocationInEeaOrUnknown()) {
            return true;
        } else {
            return false;
        }
    }
}
