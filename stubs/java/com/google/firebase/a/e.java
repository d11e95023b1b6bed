// Stand-in for FirebaseRemoteConfigSettings (obfuscated name e) and its builder e.a; inert.
package com.google.firebase.a;

public class e {
    public static class a {
        /** setDeveloperModeEnabled */
        public a a(boolean enabled) { return this; }

        /** build */
        public e a() { return new e(); }
    }
}
