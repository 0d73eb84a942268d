// A small stand-in for Crashlytics, written for this project (not the SDK's own code). Crashlytics is a
// crash-reporting service that no registry here serves; this stand-in reports nothing, to anyone.
package com.crashlytics.android;

import io.fabric.sdk.android.Kit;

public class Crashlytics extends Kit {
}
