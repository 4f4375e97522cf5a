// Stands in for the crash/update service's crash listener (net.hockeyapp.android, obfuscated name g).
package net.hockeyapp.android;

public abstract class g {
    /** Whether crash reports are sent without asking. */
    public abstract Boolean a();

    /** Told when a crash has been recorded. */
    public abstract void b();
}
