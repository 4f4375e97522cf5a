/*
 * Holds an image's bytes together with its size, MIME type, hash and file name. The constructor
 * puts each in its absent state: null, or -1 for size.
 */
package com.evernote.hello.contact;

public final class Picture
{

    public Picture()
    {
        clearData();
        clearSize();
        clearMimeType();
        clearHash();
        clearFileName();
    }

    /**
     * Keeps the caller's array itself, not a copy, so later changes to that array show through
     * getData.
     */
    public final void setData(byte[] param)
    {
        this.data = param;
    }

    /**
     * Only data has a presence test; compare size with -1 and the strings with null.
     */
    public final boolean hasData()
    {
        return this.data != null;
    }

    private void clearData()
    {
        this.data = null;
    }

    public final byte[] getData()
    {
        return this.data;
    }

    /**
     * Set independently of data, so it need not match the length of the stored array.
     */
    public final void setSize(long param)
    {
        this.size = param;
    }

    private void clearSize()
    {
        this.size = -1;
    }

    public final long getSize()
    {
        return this.size;
    }

    public final void setMimeType(String param)
    {
        this.mimeType = param;
    }

    private void clearMimeType()
    {
        this.mimeType = null;
    }

    public final String getMimeType()
    {
        return this.mimeType;
    }

    public final void setHash(String param)
    {
        this.hash = param;
    }

    private void clearHash()
    {
        this.hash = null;
    }

    public final String getHash()
    {
        return this.hash;
    }

    public final void setFileName(String param)
    {
        this.fileName = param;
    }

    private void clearFileName()
    {
        this.fileName = null;
    }

    public final String getFileName()
    {
        return this.fileName;
    }

    private byte[] data;
    private long size;
    private String mimeType;
    private String hash;
    private String fileName;
}
