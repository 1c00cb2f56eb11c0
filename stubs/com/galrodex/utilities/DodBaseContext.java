/*
 * Stand-in for the host platform layer's bridge to Unity (com.galrodex.utilities.DodBaseContext),
 * which is part of the game, not of this SDK. Instead of calling Unity's UnitySendMessage it logs
 * each message and records it, so that a host or a test can read what the game would receive.
 */
package com.galrodex.utilities;

import android.util.Log;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class DodBaseContext {
    private static final List<String[]> SENT = Collections.synchronizedList(new ArrayList<String[]>());

    public static void UnitySendMessage(String gameObject, String method, String message) {
        Log.i("DodBaseContext", "UnitySendMessage " + gameObject + "." + method + "(" + message + ")");
        SENT.add(new String[]{gameObject, method, message});
    }

    /** The messages sent so far, oldest first, each as {gameObject, method, message}. */
    public static List<String[]> getSentMessages() {
        synchronized (SENT) {
            return new ArrayList<>(SENT);
        }
    }
}
