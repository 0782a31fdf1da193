// Stand-in for Firebase Authentication's ActionCodeSettings: the URL that FirebaseAuth builds sign-in links on.
package com.google.firebase.auth;

public class ActionCodeSettings {

    private final String url;

    private ActionCodeSettings(String url) {
        this.url = url;
    }

    public static Builder newBuilder() {
        return new Builder();
    }

    public String getUrl() {
        return url;
    }

    /** Only the URL matters to the stand-in; the app-handling settings are accepted as given. */
    public static class Builder {

        private String url;

        private Builder() {
        }

        public Builder setAndroidPackageName(String androidPackageName, boolean installIfNotAvailable, String minimumVersion) {
            return this;
        }

        public Builder setHandleCodeInApp(boolean status) {
            return this;
        }

        public Builder setUrl(String url) {
            this.url = url;
            return this;
        }

        public ActionCodeSettings build() {
            return new ActionCodeSettings(url);
        }
    }
}
