// A small stand-in for the Fabric SDK, written for this project (not the SDK's own code). No registry here
// serves Fabric or Crashlytics, so this stand-in starts no kit and sends nothing anywhere.
package io.fabric.sdk.android;

import android.content.Context;

/**
 * The SDK's Fabric.with returns the Fabric instance, but with here returns nothing.
 */
public class Fabric {

    /** Does nothing: the kits are not started and no report is ever sent. */
    public static void with(Context context, Kit... kits) {
    }
}
