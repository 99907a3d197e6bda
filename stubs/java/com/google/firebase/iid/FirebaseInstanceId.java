package com.google.firebase.iid;

import java.security.SecureRandom;

/**
 * STAND-IN for Firebase Instance ID, a sign-in/messaging service that is not rebuilt here. It makes
 * one random token the first time it is asked and keeps it for the life of the process; nothing is
 * registered anywhere and no FCM message ever arrives.
 */
public class FirebaseInstanceId {
    private static FirebaseInstanceId instance;
    private String token;

    private FirebaseInstanceId() {
    }

    public static synchronized FirebaseInstanceId getInstance() {
        if (instance == null) instance = new FirebaseInstanceId();
        return instance;
    }

    public synchronized String getToken() {
        if (token == null) {
            StringBuilder sb = new StringBuilder("fcm-");
            SecureRandom random = new SecureRandom();
            for (int i = 0; i < 32; i++) sb.append(Character.forDigit(random.nextInt(16), 16));
            token = sb.toString();
        }
        return token;
    }
}
