// Stands in for the crash/update service's update listener (net.hockeyapp.android, obfuscated name o).
package net.hockeyapp.android;

public abstract class o {
    /** No update is waiting. */
    public abstract void a();

    /** An update is waiting. */
    public abstract void b();

    /** The screen that shows an update. */
    public abstract Class c();
}
