// A small stand-in for the Fabric SDK, written for this project (not the SDK's own code).
// A kit that Fabric.with accepts; the stand-in Fabric starts none.
package io.fabric.sdk.android;

public abstract class Kit {
}
