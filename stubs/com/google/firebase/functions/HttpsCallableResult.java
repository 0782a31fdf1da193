// Stand-in for Firebase Cloud Functions' HttpsCallableResult: the answer of a callable.
package com.google.firebase.functions;

public class HttpsCallableResult {

    private final Object data;

    HttpsCallableResult(Object data) {
        this.data = data;
    }

    /** The answer as a Map of its fields. */
    public Object getData() {
        return data;
    }
}
