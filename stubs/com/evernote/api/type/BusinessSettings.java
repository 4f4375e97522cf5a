// Stands in for the remote note service's bootstrap settings: the service host and the addresses a client shows.
package com.evernote.api.type;

public class BusinessSettings {

    private String serviceHost;
    private String marketingUrl;
    private String supportUrl;
    private String accountEmailDomain;

    public BusinessSettings() {
    }

    public BusinessSettings(String serviceHost, String marketingUrl, String supportUrl,
                             String accountEmailDomain) {
        this.serviceHost = serviceHost;
        this.marketingUrl = marketingUrl;
        this.supportUrl = supportUrl;
        this.accountEmailDomain = accountEmailDomain;
    }

    public String getServiceHost() {
        return serviceHost;
    }

    public String getMarketingUrl() {
        return marketingUrl;
    }

    public String getSupportUrl() {
        return supportUrl;
    }

    public String getAccountEmailDomain() {
        return accountEmailDomain;
    }
}
