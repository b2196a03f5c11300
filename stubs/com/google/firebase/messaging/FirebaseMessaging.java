/*
 * Stand-in for Firebase Cloud Messaging's FirebaseMessaging, whose token call needs Google's
 * servers and Play services, which can't be reached here. It hands out a registration token made
 * for this install through the real Task of com.google.android.gms:play-services-tasks.
 */
package com.google.firebase.messaging;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.UUID;

public class FirebaseMessaging {
    private static FirebaseMessaging instance;

    private final String token = UUID.randomUUID().toString();

    public static synchronized FirebaseMessaging getInstance() {
        if (instance == null) {
            instance = new FirebaseMessaging();
        }
        return instance;
    }

    /**
     * Completes with this install's registration token.
     */
    public Task<String> getToken() {
        return Tasks.forResult(token);
    }
}
