// Stand-in for com.google.firebase.messaging.FirebaseMessaging (firebase-messaging, served only as
// an AAR): no messaging service stands behind it, so no token is issued.
package com.google.firebase.messaging;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

public class FirebaseMessaging {
    private static final FirebaseMessaging instance = new FirebaseMessaging();

    public static FirebaseMessaging getInstance() {
        return instance;
    }

    /** With no messaging service there is nothing to start on its own. */
    public void setAutoInitEnabled(boolean enable) {
    }

    public Task<String> getToken() {
        return Tasks.forException(new java.io.IOException("No messaging service"));
    }
}
