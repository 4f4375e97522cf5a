package com.evernote.hello;

import java.security.Permission;

/** The app's end of its own process, as the phone takes it: once set, System.exit (AppUtils.killApp) throws this and the JVM goes on. */
public final class ProcessEnd extends SecurityException {

    /** While on, an exit throws a ProcessEnd; off, exits end the JVM again. */
    public static void set(boolean on) {
        SecurityManager exits = new SecurityManager() {
            @Override
            public void checkPermission(Permission permission) {
                if (permission.getName().startsWith("exitVM")) {
                    throw new ProcessEnd();
                }
            }
        };
        // Checked once before it is set, so that checking later loads no class (which would be checked in turn).
        exits.checkPermission(new RuntimePermission("setSecurityManager"));
        System.setSecurityManager(on ? exits : null);
    }
}
