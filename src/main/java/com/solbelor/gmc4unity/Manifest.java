/*
 * Holds the permission name string for cloud-to-device messages.
 */
package com.solbelor.gmc4unity;

public final class Manifest {
    public static final class permission {
        public static final String C2D_MESSAGE = "com.solbelor.gcm4unity.permission.C2D_MESSAGE";
    }
}
