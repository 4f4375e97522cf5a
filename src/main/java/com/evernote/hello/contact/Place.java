/*
 * Describes a place by name, address and coordinates, with a flag per coordinate that records
 * whether it was supplied. The constructor clears every field except exact, which starts false
 * from its default.
 */
package com.evernote.hello.contact;

public class Place
{

    public Place()
    {
        clearName();
        clearAddress();
        clearLatitude();
        clearLongitude();
    }

    public final void setName(String param)
    {
        this.name = param;
    }

    public final String getName()
    {
        return this.name;
    }

    private void clearName()
    {
        this.name = null;
    }

    public final void setAddress(String param)
    {
        this.address = param;
    }

    public final String getAddress()
    {
        return this.address;
    }

    private void clearAddress()
    {
        this.address = null;
    }

    /**
     * Sets the flag as well, so setLatitude(-1) makes hasLatitude true even though the value
     * equals the cleared placeholder.
     */
    public final void setLatitude(double param)
    {
        this.latitude = param;
        this.latitudeSet = true;
    }

    public final double getLatitude()
    {
        return this.latitude;
    }

    /**
     * Use this rather than a -1 check, because -1 is both the cleared value and a valid latitude.
     */
    public final boolean hasLatitude()
    {
        return this.latitudeSet;
    }

    private void clearLatitude()
    {
        this.latitude = -1;
        this.latitudeSet = false;
    }

    /**
     * Sets the flag as well, so a supplied -1 still makes hasLongitude true.
     */
    public final void setLongitude(double param)
    {
        this.longitude = param;
        this.longitudeSet = true;
    }

    public final double getLongitude()
    {
        return this.longitude;
    }

    public final boolean hasLongitude()
    {
        return this.longitudeSet;
    }

    private void clearLongitude()
    {
        this.longitude = -1;
        this.longitudeSet = false;
    }

    /**
     * Not reset by the constructor; it stays false from the field default until set.
     */
    public final void setExact(boolean param)
    {
        this.exact = param;
    }

    public final boolean isExact()
    {
        return this.exact;
    }

    private String address;
    private double latitude;
    private double longitude;
    private boolean exact;
    private boolean latitudeSet;
    private boolean longitudeSet;
    private String name;
}
