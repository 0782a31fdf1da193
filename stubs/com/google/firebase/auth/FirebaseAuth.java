// Stand-in for Firebase Authentication: an in-memory e-mail link sign-in service that logs each link it issues.
package com.google.firebase.auth;

import android.util.Log;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

/**
 * sendSignInLinkToEmail issues "url?mode=signIn&oobCode=<uuid>" for one address and logs it, so a
 * person can open it. The link signs in that address once.
 */
public class FirebaseAuth {

    private static final String TAG = "FirebaseAuthStub";

    private static FirebaseAuth instance;

    /** Issued, not yet used one-time codes and the address each was issued to. */
    private final Map<String, String> pendingLinks = new HashMap<>();
    private FirebaseUser currentUser;

    private FirebaseAuth() {
    }

    public static synchronized FirebaseAuth getInstance() {
        if (instance == null) {
            instance = new FirebaseAuth();
        }
        return instance;
    }

    public synchronized FirebaseUser getCurrentUser() {
        return currentUser;
    }

    public synchronized Task<Void> sendSignInLinkToEmail(String email, ActionCodeSettings actionCodeSettings) {
        String code = UUID.randomUUID().toString();
        pendingLinks.put(code, email);
        String link = actionCodeSettings.getUrl() + "?mode=signIn&oobCode=" + code;
        Log.i(TAG, "Sign-in link for " + email + ": " + link);
        return Tasks.forResult(null);
    }

    /** True for a link this service issued and that is not used yet. */
    public synchronized boolean isSignInWithEmailLink(String link) {
        String code = oobCode(link);
        return code != null && pendingLinks.containsKey(code);
    }

    /** Signs in the address the link was issued to; fails for any other address or link. */
    public synchronized Task<AuthResult> signInWithEmailLink(String email, String link) {
        String code = oobCode(link);
        String issuedTo = code == null ? null : pendingLinks.get(code);
        if (issuedTo == null || !issuedTo.equalsIgnoreCase(email)) {
            return Tasks.forException(new IllegalArgumentException("Invalid sign-in link for " + email));
        }
        pendingLinks.remove(code);
        final FirebaseUser user = new FirebaseUser(this, issuedTo);
        currentUser = user;
        return Tasks.forResult(new AuthResult() {
            @Override
            public FirebaseUser getUser() {
                return user;
            }
        });
    }

    private static String oobCode(String link) {
        int query = link.indexOf('?');
        if (query < 0) {
            return null;
        }
        for (String pair : link.substring(query + 1).split("&")) {
            if (pair.startsWith("oobCode=")) {
                return pair.substring("oobCode=".length());
            }
        }
        return null;
    }
}
