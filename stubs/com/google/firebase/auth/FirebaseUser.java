// Stand-in for Firebase Authentication's FirebaseUser: the address signed in by FirebaseAuth.
package com.google.firebase.auth;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.nio.charset.StandardCharsets;
import java.util.Locale;
import java.util.UUID;

public class FirebaseUser {

    private final FirebaseAuth auth;
    private final String email;

    FirebaseUser(FirebaseAuth auth, String email) {
        this.auth = auth;
        this.email = email;
    }

    public String getEmail() {
        return email;
    }

    /** The same address always gets the same uid. */
    public String getUid() {
        return UUID.nameUUIDFromBytes(email.toLowerCase(Locale.ROOT).getBytes(StandardCharsets.UTF_8)).toString();
    }

    /** Succeeds while this user is the signed-in one. */
    public Task<Void> reload() {
        if (auth.getCurrentUser() != this) {
            return Tasks.forException(new IllegalStateException("User " + email + " is not signed in"));
        }
        return Tasks.forResult(null);
    }
}
