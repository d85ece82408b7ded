// Stand-in for the PushPole SDK's string hiding (not served by any registry): each hidden string is returned as given, no decoding.
package com.pushpole.sdk;

public final class Constants {
    public static String a(String s) {
        return s;
    }
}
