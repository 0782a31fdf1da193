// Stand-in for Firebase Authentication's AuthResult: the result of FirebaseAuth.signInWithEmailLink.
package com.google.firebase.auth;

public interface AuthResult {

    FirebaseUser getUser();
}
