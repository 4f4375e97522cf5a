// Stands in for the remote note service's UserStore client: each call goes through the protocol to the service.
package com.evernote.service.userstore;

import com.evernote.api.type.AuthenticationResult;
import com.evernote.api.type.BootstrapInfo;
import com.evernote.api.type.User;
import com.evernote.rpc.protocol.ThriftProtocol;

public class UserStore {

    private final ThriftProtocol protocol;

    /**
     * The in protocol is ignored, and out carries both the call and its answer, unlike a
     * Thrift-generated client, which reads answers from its input protocol.
     */
    public UserStore(ThriftProtocol in, ThriftProtocol out) {
        this.protocol = out;
    }

    public ThriftProtocol getProtocol() {
        return protocol;
    }

    public boolean checkVersion(String clientName, short major, short minor) {
        return (Boolean) protocol.invoke("checkVersion", clientName, major, minor);
    }

    public BootstrapInfo getBootstrapInfo(String locale) {
        return (BootstrapInfo) protocol.invoke("getBootstrapInfo", locale);
    }

    public AuthenticationResult authenticate(String username, String password, String consumerKey,
                                             String consumerSecret, String deviceIdentifier,
                                             String deviceDescription) {
        return (AuthenticationResult) protocol.invoke("authenticate", username, password, consumerKey,
                consumerSecret, deviceIdentifier, deviceDescription);
    }

    public AuthenticationResult completeTwoFactorAuthentication(String authenticationToken, String oneTimeCode,
                                                                String deviceIdentifier,
                                                                String deviceDescription) {
        return (AuthenticationResult) protocol.invoke("completeTwoFactorAuthentication", authenticationToken,
                oneTimeCode, deviceIdentifier, deviceDescription);
    }

    public User getUser(String authenticationToken) {
        return (User) protocol.invoke("getUser", authenticationToken);
    }

    public void revokeLongSession(String authenticationToken) {
        protocol.invoke("revokeLongSession", authenticationToken);
    }
}
