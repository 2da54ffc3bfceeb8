/*
 * Holds a client-side hideEyes flag in a mutable static field, default false.
 */
package com.selsania.fantasydna.client;

public final class ClientEyeSettings {
    private ClientEyeSettings() {}

    public static boolean hideEyes = false;
}
