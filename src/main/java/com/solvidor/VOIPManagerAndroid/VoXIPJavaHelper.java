package com.solvidor.VOIPManagerAndroid;

import java.util.UUID;

public class VoXIPJavaHelper {

    // Generates a random UUID (Universally unique identifier).
    public static String getUUID() {
        // Random UUID in 36-character hyphenated text; a new value on every call.
        return UUID.randomUUID().toString();
    }

}
