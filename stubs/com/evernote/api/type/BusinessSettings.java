// Stands in for the remote note service's bootstrap settings: the service host and the addresses a client shows,
// the optional ones with has-methods.
package com.evernote.api.type;

/**
 * Holds profile settings as plain fields, and each has-method only checks for non-null; nothing
 * here assigns the two e-mail addresses, so they stay null and their has-methods stay false.
 */
public class BusinessSettings {

    private String serviceHost;
    private String marketingUrl;
    private String supportUrl;
    private String accountEmailDomain;
    private String webPrefixUrl;

    public BusinessSettings() {
    }

    public BusinessSettings(String serviceHost, String marketingUrl, String supportUrl,
                            String accountEmailDomain, String webPrefixUrl) {
        this.serviceHost = serviceHost;
        this.marketingUrl = marketingUrl;
        this.supportUrl = supportUrl;
        this.accountEmailDomain = accountEmailDomain;
        this.webPrefixUrl = webPrefixUrl;
    }

    public String getServiceHost() {
        return serviceHost;
    }

    public String getMarketingUrl() {
        return marketingUrl;
    }

    public boolean hasMarketingUrl() {
        return marketingUrl != null;
    }

    public String getSupportUrl() {
        return supportUrl;
    }

    public boolean hasSupportUrl() {
        return supportUrl != null;
    }

    public String getAccountEmailDomain() {
        return accountEmailDomain;
    }

    public boolean hasAccountEmailDomain() {
        return accountEmailDomain != null;
    }

    public String getWebPrefixUrl() {
        return webPrefixUrl;
    }

    public boolean hasWebPrefixUrl() {
        return webPrefixUrl != null;
    }

    // The user's and the account's e-mail addresses, when the profile sets them.
    private String userEmailAddress;
    private String acctEmailAddress;

    public String getUserEmailAddress() {
        return userEmailAddress;
    }

    public boolean hasUserEmailAddress() {
        return userEmailAddress != null;
    }

    public String getAcctEmailAddress() {
        return acctEmailAddress;
    }

    public boolean hasAcctEmailAddress() {
        return acctEmailAddress != null;
    }
}
