package com.ea.sdk;

import java.util.Hashtable;

import unnamed.GameApp;
import unnamed.GameMidlet;

public class SDKMIDlet extends GameMidlet {
    public static SDKMIDlet instance2;
    public static Hashtable properties;

    public SDKMIDlet() {
        instance2 = this;
    }

    // A stored value of "NULL" is reported as null
    public static String readProperty(String key) {
        // GameApp.readAppProperty must not return null here, since equals is called on the result
        // without a check.
        final String value = GameApp.readAppProperty(key);
        return value.equals("NULL") ? null : value;
    }
}
