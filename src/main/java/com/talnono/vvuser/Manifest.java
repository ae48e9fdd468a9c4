/*
 * Holds the app-defined push-message permission name as a string constant.
 */
package com.talnono.vvuser;

public final class Manifest {
    public final static class permission {
        public static final String JPUSH_MESSAGE = "com.talnono.vvuser.permission.JPUSH_MESSAGE";
    }
}
