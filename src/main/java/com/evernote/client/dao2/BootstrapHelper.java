/*
 * Decides whether the app runs against the China service, and copies a bootstrap profile's
 * business settings onto an account. updateBootstrapInfo is the entry point. It skips all work
 * when the account's stored app version equals the installed build's version code. Otherwise it
 * asks the bootstrap server for its profiles, picks the one whose name matches the account's
 * profile name, and passes it to applyProfile, which writes the settings and the current version
 * code and persists the account. That stored version code is the state the two methods share, so a
 * profile is fetched again only after the installed build changes.
 */
package com.evernote.client.dao2;

import android.content.Context;

import com.evernote.api.type.Business;
import com.evernote.api.type.BusinessSettings;
import com.evernote.client.session.BootstrapClient;
import com.evernote.client.session.BootstrapProfile;
import com.evernote.client.session.BootstrapResult;
import com.evernote.client.session.SessionManager;

import java.util.Arrays;
import java.util.List;
import java.util.Locale;

public class BootstrapHelper {
  private static final logging.core.Logger LOG = logging.core.LoggerFactory.getLogger(BootstrapHelper.class);

  /**
   * Membership is tested with List.contains, which uses Locale.equals, so only exact language and
   * country pairs count: zh and zh_CN match, while zh_TW does not.
   */
  protected static List chineseLocales = Arrays.asList(Locale.CHINESE, Locale.CHINA, Locale.SIMPLIFIED_CHINESE);


    private static boolean isChineseLocale(Locale locale) {
        return chineseLocales.contains(locale);
    }

    /**
     * When a default account exists, its profile name alone decides the answer, compared
     * case-insensitively, so a device with a Chinese locale and an international default account
     * returns false. The device's default locale decides only when there is no default account.
     */
    public static boolean isEvernoteChina() {
        AccountStore accountStore = AccountStore.getInstance();
        AccountInfo defaultAccount = accountStore.getDefaultAccount();
        if (defaultAccount != null) {
            return "Evernote-China".equalsIgnoreCase(defaultAccount.getProfileName());
        }
        return isChineseLocale(Locale.getDefault());
    }

	/**
	 * Writes the given business profile's settings into accountInfo and persists it, then returns
	 * true. biz must be non-null, since its settings are read on the first line.
	 */
	public static boolean applyProfile(Context context, AccountInfo accountInfo, Business biz, String env) {
		BusinessSettings bizGlobalSettings = biz.getSettings();

        // The bootstrap server is recorded, with port 0, only when env equals one of the two URLs
        // of the current static bootstrap profile. Any other env, or a null profile, leaves the
        // stored server untouched.
        BootstrapProfile bootstrapProfile = BootstrapClient.getBootstrapProfile();
        if (bootstrapProfile != null) {
            if (bootstrapProfile != null && env != null &&
                    (env.equals(bootstrapProfile.getIntlUrl()) ||
                            env.equals(bootstrapProfile.getChinaUrl()))) {
                accountInfo.setBootstrapServer(env, 0);
            }
        }

		// The business name becomes the profile name that updateBootstrapInfo later matches
		// case-insensitively against the server's profile list.
		accountInfo.setProfileName(biz.getName());

        accountInfo.setEmailGateway(bizGlobalSettings.getAccountEmailDomain());
		accountInfo.setMarketingUrl(bizGlobalSettings.getMarketingUrl());
		accountInfo.setSupportUrl(bizGlobalSettings.getSupportUrl());

		if (bizGlobalSettings.hasWebPrefixUrl()) {
			accountInfo.setWebPrefixUrl(bizGlobalSettings.getWebPrefixUrl());
		}
		if (bizGlobalSettings.hasSupportUrl()) {
			accountInfo.setSupportUrl(bizGlobalSettings.getSupportUrl());
		}
		if (bizGlobalSettings.hasMarketingUrl()) {
			accountInfo.setMarketingUrl(bizGlobalSettings.getMarketingUrl());
		}
		if (bizGlobalSettings.hasAccountEmailDomain()) {
			accountInfo.setEmailGateway(bizGlobalSettings.getAccountEmailDomain());
		}
        // Only change the user email address if it's set
        if (bizGlobalSettings.hasUserEmailAddress()) {
            accountInfo.setUserEmailAddress(bizGlobalSettings.getUserEmailAddress());
        }
        // Only change the account email address if it's set
        if (bizGlobalSettings.hasAcctEmailAddress()) {
            accountInfo.setAcctEmailAddress(bizGlobalSettings.getAcctEmailAddress());
        }

        // Storing the installed version code is what lets updateBootstrapInfo return early next
        // time. If the package lookup fails, the error is logged and the account is still
        // persisted with its previous stored version.
        try {
            accountInfo.setBootstrapAppVersion(context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode);
        } catch (Exception e) {
            LOG.error("error getting app version to set for bootstrap caching", e);
        }

        accountInfo.persist();
        return true;
    }

    /**
     * Updates the bootstrap info of the given account from the bootstrap server.
     * Returns false without a network call when the stored app version is the current one.
     * @param context to read the app version
     * @param accountInfo to update with the new info
     * @return true if successful
     */
    public static boolean updateBootstrapInfo(Context context, AccountInfo accountInfo) {
        String accountMessage = "updateBootstrapInfoForAccount() account=" + (accountInfo != null ? accountInfo.getLoginInfo() : null);
        LOG.trace();
        if (accountInfo == null) {
            LOG.warn("updateBootstrapInfoForAccount() info is null");
            return false;
        }
        try {
            final int versionCode = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
            // Equal version codes mean applyProfile already ran under this build, so no network
            // call is made. For example, stored 412 and installed 412 returns false, while
            // installed 413 goes on to the server.
            if (accountInfo.getBootstrapAppVersion() == versionCode) {
                LOG.trace();
                return false;
            }
        } catch (Exception e) {
            LOG.error("error getting app version to set for bootstrap updating", e);
            return false;
        }
        String beforeMessage = "updateBootstrapInfoForAccount() attempt to update info before=" + accountInfo;
        LOG.trace();

        final String serverUrl = accountInfo.getBootstrapServerUrl();
        final String profile = accountInfo.getProfileName();

        if (serverUrl != null && profile != null) {
            // A new client is built on each call from the account's stored bootstrap server and
            // port and the session manager's shared session factory.
            final BootstrapClient bootstrapClient = new BootstrapClient(serverUrl, accountInfo.getBootstrapServerPort(), SessionManager.getInstance().getSessionFactory());
            try {
                final BootstrapResult bootstrapResult = bootstrapClient.getBootstrapInfo();
                if (bootstrapResult != null && bootstrapResult.getBootstrapInfo() != null) {
                    final List profiles = bootstrapResult.getBootstrapInfo().getProfiles();
                    if (profiles != null) {
                        // The first profile whose name matches case-insensitively wins. Elements
                        // are cast to Business, so a ClassCastException, like any other failure
                        // here, lands in the catch below and the method returns false.
                        for (Object obj : profiles) {
                            Business b = (Business) obj;
                            if (profile.equalsIgnoreCase(b.getName())) {
                                // The server URL reported in the result is passed as env, so
                                // applyProfile updates the stored bootstrap server only when that
                                // URL equals one of the known bootstrap URLs. applyProfile's
                                // return value is not checked.
                                applyProfile(context, accountInfo, b, bootstrapResult.getServerUrl());
                                String successMessage = "updateBootstrapInfoForAccount() success! " + accountInfo.toDebugString();
                                LOG.trace();
                                return true;
                            }
                        }
                    } else {
                        LOG.warn("updateBootstrapInfoForAccount() profiles is null");
                    }
                } else {
                    LOG.warn("updateBootstrapInfoForAccount() bootstrapInfo is null");
                }
            } catch (Exception ex) {
                LOG.error("updateBootstrapInfoForAccount() failed", ex);
            }
        } else {
            LOG.trace();
        }
        return false;
    }
}
