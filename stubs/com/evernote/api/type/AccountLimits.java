// Stands in for the remote note service's accounting of a user: upload limit and premium period.
package com.evernote.api.type;

public class AccountLimits {

    private long uploadLimit;
    private long uploadLimitEnd;
    private long premiumStart;
    private Long premiumExpires;

    public long getUploadLimit() {
        return uploadLimit;
    }

    public void setUploadLimit(long uploadLimit) {
        this.uploadLimit = uploadLimit;
    }

    public long getUploadLimitEnd() {
        return uploadLimitEnd;
    }

    public void setUploadLimitEnd(long uploadLimitEnd) {
        this.uploadLimitEnd = uploadLimitEnd;
    }

    public long getPremiumStart() {
        return premiumStart;
    }

    public boolean isSetPremiumExpires() {
        return premiumExpires != null;
    }

    public long getPremiumExpires() {
        return premiumExpires;
    }
}
