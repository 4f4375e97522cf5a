/*
 * Holds a Twitter account id and name. mergeProfile uses the name as the merged headline when no
 * headline is set yet.
 */
package com.evernote.hello.contact2;

public final class TwitterProfile {
    private String accountId;
    private String accountName;

    public final void setAccountId(String id) {
        this.accountId = id;
    }
    public final String getAccountName() {
        return accountName;
    }
    public final void setAccountName(String accountName) {
        this.accountName = accountName;
    }

    @Override
    public final String toString() {
        return "TwitterProfile [accountId=" + accountId + ", accountName=" + accountName + "]";
    }


}
