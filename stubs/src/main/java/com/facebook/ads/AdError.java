// Stand-in for Facebook Audience Network (com.facebook.ads), whose ad servers cannot be reached
// here: the error an ad load fails with; NO_FILL is the one every stand-in loader reports.
package com.facebook.ads;

public class AdError {
    public static final AdError NO_FILL = new AdError();
}
