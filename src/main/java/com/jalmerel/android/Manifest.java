/*
 * Holds a single permission name string, exposed as a constant.
 */
package com.jalmerel.android;

public final class Manifest {

    public static final class permission {

        public static final String C2D_MESSAGE = "com.mediaty.android.permission.C2D_MESSAGE";

    }
}
