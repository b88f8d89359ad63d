package io.fabric.sdk.android;

/**
 * Stand-in for a Fabric kit (Fabric is not served by Maven Central; see Fabric).
 */
public abstract class Kit {
}
