/*
 * Each helper wraps one Intent or Bundle getter in a try block that catches any Exception. A null
 * intent or bundle, or an extra that fails to unpack, therefore yields the fallback instead of an
 * exception. Object getters fall back to null and primitive ones to the given default, and
 * BundleParser mirrors the Intent helpers for a Bundle.
 */
package com.qihoo.video.utils;

import android.content.Intent;
import android.os.Bundle;

import java.io.Serializable;

/**
 * Reads extras without letting a missing bundle or a bad parcel from another app throw: any
 * failure gives the default.
 */
public class IntentParser {

    public static String getStringExtra(String key, Intent intent) {
        try {
            // A missing key also gives null, from getStringExtra itself.
            return intent.getStringExtra(key);
        } catch (Exception e) {
            return null;
        }
    }

    public static int getIntExtra(String key, int defaultValue, Intent intent) {
        try {
            // The default covers both a missing key and a caught failure, so callers cannot tell
            // them apart.
            return intent.getIntExtra(key, defaultValue);
        } catch (Exception e) {
            return defaultValue;
        }
    }

    public static byte getByteExtra(String key, byte defaultValue, Intent intent) {
        try {
            return intent.getByteExtra(key, defaultValue);
        } catch (Exception e) {
            return defaultValue;
        }
    }

    public static boolean getBooleanExtra(String key, boolean defaultValue, Intent intent) {
        try {
            return intent.getBooleanExtra(key, defaultValue);
        } catch (Exception e) {
            return defaultValue;
        }
    }

    public static Serializable getSerializableExtra(String key, Intent intent) {
        try {
            // The result comes back typed as Serializable; callers cast it and must handle a wrong
            // type themselves.
            return intent.getSerializableExtra(key);
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * The same pattern for a Bundle that the caller already holds.
     */
    public static class BundleParser {

        public static Object get(String key, Bundle bundle) {
            try {
                // get returns any type, so the caller casts the result; a missing key gives null.
                return bundle.get(key);
            } catch (Exception e) {
                return null;
            }
        }

        public static String getString(String key, Bundle bundle) {
            try {
                return bundle.getString(key);
            } catch (Exception e) {
                return null;
            }
        }

        public static int getInt(String key, Bundle bundle) {
            // Without a default, a missing or failing int reads as 0; getByte does the same with
            // (byte) 0.
            return getInt(key, 0, bundle);
        }

        public static int getInt(String key, int defaultValue, Bundle bundle) {
            try {
                return bundle.getInt(key, defaultValue);
            } catch (Exception e) {
                return defaultValue;
            }
        }

        public static byte getByte(String key, Bundle bundle) {
            return getByte(key, (byte) 0, bundle);
        }

        public static byte getByte(String key, byte defaultValue, Bundle bundle) {
            try {
                return bundle.getByte(key, defaultValue);
            } catch (Exception e) {
                return defaultValue;
            }
        }

        public static boolean getBoolean(String key, boolean defaultValue, Bundle bundle) {
            try {
                return bundle.getBoolean(key, defaultValue);
            } catch (Exception e) {
                return defaultValue;
            }
        }

        public static Serializable getSerializable(String key, Bundle bundle) {
            try {
                return bundle.getSerializable(key);
            } catch (Exception e) {
                return null;
            }
        }
    }
}
