// Part of the local stand-in for the remote note service: the user store's calls (version check, bootstrap
// info, sign-in by username or email with an optional second factor, the user), answered from the service's accounts. The bootstrap
// offers the international and the China profile, both served here (at 127.0.0.1 and at localhost), the China one
// first for a Chinese locale.
package com.evernote.stub.service;

import com.evernote.api.type.AuthenticationResult;
import com.evernote.api.type.BootstrapInfo;
import com.evernote.api.type.Business;
import com.evernote.api.type.BusinessSettings;
import com.evernote.api.type.ErrorCode;
import com.evernote.api.type.User;

public final class UserStoreService {

    /** The protocol version the service speaks; clients of the same major version and no newer minor are served. */
    private static final int VERSION_MAJOR = 1, VERSION_MINOR = 24;

    private final NoteService service;

    UserStoreService(NoteService service) {
        this.service = service;
    }

    public boolean checkVersion(String clientName, Short major, Short minor) {
        return major == VERSION_MAJOR && minor <= VERSION_MINOR;
    }

    public BootstrapInfo getBootstrapInfo(String locale) {
        BootstrapInfo info = new BootstrapInfo();
        for (String name : new String[] {"International", "Evernote-China"}) {
            // The same service under two host names, so that an account of each profile is an account of its own.
            String host = name.equals("International") ? service.host() : service.host().replace("127.0.0.1", "localhost");
            info.getProfiles().add("zh".equals(locale) || "zh_CN".equals(locale) ? 0 : info.getProfiles().size(),
                    new Business(name, new BusinessSettings(host, "https://" + host,
                            "https://" + host + "/support", "localhost", "https://" + host + "/")));
        }
        return info;
    }

    public AuthenticationResult authenticate(String username, String password, String consumerKey,
                                             String consumerSecret, String deviceIdentifier,
                                             String deviceDescription) {
        // An account is named by its username or its email.
        Account account = username.contains("@") ? service.accountByEmail(username) : service.account(username);
        if (account == null) {
            throw NoteService.userException(ErrorCode.INVALID_AUTH, "username");
        }
        if (!account.password.equals(password)) {
            throw NoteService.userException(ErrorCode.INVALID_AUTH, "password");
        }
        if (account.passwordExpired) {
            throw NoteService.userException(ErrorCode.AUTH_EXPIRED, "password");
        }
        if (account.oneTimeCode != null) {
            AuthenticationResult result = service.signIn(account, true);
            result.setSecondFactor(true, account.codeHint());
            return result;
        }
        return service.signIn(account, false);
    }

    public AuthenticationResult completeTwoFactorAuthentication(String authenticationToken, String oneTimeCode,
                                                                String deviceIdentifier,
                                                                String deviceDescription) {
        NoteService.Token token = service.token(authenticationToken, true);
        if (!token.pending) {
            throw NoteService.userException(ErrorCode.PERMISSION_DENIED, "authenticationToken");
        }
        if (!token.account.oneTimeCode.equals(oneTimeCode)) {
            throw NoteService.userException(ErrorCode.INVALID_AUTH, "oneTimeCode");
        }
        service.revoke(authenticationToken);
        return service.signIn(token.account, false);
    }

    public User getUser(String authenticationToken) {
        return service.token(authenticationToken, false).account.user;
    }

    public Object revokeLongSession(String authenticationToken) {
        service.revoke(authenticationToken);
        return null;
    }
}
