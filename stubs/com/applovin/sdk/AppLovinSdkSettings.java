// Stand-in for AppLovin's SDK settings: the user id and the privacy-policy flow, kept in memory.
package com.applovin.sdk;

import android.net.Uri;

public class AppLovinSdkSettings {
    private final TermsAndPrivacyPolicyFlowSettings termsAndPrivacyPolicyFlowSettings = new TermsAndPrivacyPolicyFlowSettings();
    private String userIdentifier;

    public void setUserIdentifier(String userIdentifier) {
        this.userIdentifier = userIdentifier;
    }

    public TermsAndPrivacyPolicyFlowSettings getTermsAndPrivacyPolicyFlowSettings() {
        return termsAndPrivacyPolicyFlowSettings;
    }

    /**
     * These flow settings are only stored, so no terms or privacy alert is ever shown, unlike the
     * SDK.
     */
    public static class TermsAndPrivacyPolicyFlowSettings {
        private boolean enabled;
        private Uri privacyPolicyUri;
        private boolean showAlertInGdpr;

        public void setEnabled(boolean enabled) {
            this.enabled = enabled;
        }

        public void setPrivacyPolicyUri(Uri uri) {
            privacyPolicyUri = uri;
        }

        public void setShowTermsAndPrivacyPolicyAlertInGdpr(boolean show) {
            showAlertInGdpr = show;
        }
    }
}
