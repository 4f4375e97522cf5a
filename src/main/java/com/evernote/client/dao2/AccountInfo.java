/*
 * Holds one account's server endpoints, feature flags, service level and upload quota, and
 * converts them to and from the string key/value Pairs kept by AccountStore. load() rebuilds the
 * fields from AccountStore.loadProperties(accountId), matching each key to a field and putting any
 * unknown key in extraProperties. toPropertyList() writes the same keys back out, followed by the
 * extras, so the key spellings in the two methods must stay in step. persist() first updates the
 * LoginInfo record and then hands the object to AccountStore.persistProperties. equals and
 * hashCode depend only on accountId and loginInfo, never on loaded properties, and load and
 * persist are synchronized on the instance.
 */
package com.evernote.client.dao2;

import android.util.Log;
import android.util.Pair;

import com.evernote.client.session.LoginInfo;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

public final class AccountInfo {

  /**
   * Tag passed to android.util.Log by logWarning and logError.
   */
  private static String TAG = "LoginInfo";

  // observable pattern (see snapshotRegistry() below)
  private static final Set registry = new HashSet();

  /**
   * Starts false on construction; only setReady changes it, and neither load nor persist touches
   * it.
   */
  private boolean ready;
  private long accountId;
  private LoginInfo loginInfo; // the current login session info
  private String profileName;
  /**
   * Kept as an int in memory but stored as its decimal string under "BootstrapAppVersion", which
   * load parses back with Integer.valueOf.
   */
  private int bootstrapAppVersion;
  private String marketingUrl;
  private String userEmailAddress;

  private String noteStoreUrl;
  private String webPrefixUrl;
  private String supportUrl;
  private String emailGateway;
  private String acctEmailAddress;
  private String displayName;
  private String oneClickSetPasswordUrl; // ONE_CLICK_SET_PASSWORD_URL
  /**
   * Read only by load and written only by toPropertyList; no accessor exposes it, so it just
   * round-trips through the store.
   */
  private long oneClickAccountCreationDate; // ONE_CLICK_ACCOUNT_CREATION_DATE

  /**
   * These six flags default to true, so an account whose stored properties lack a flag key keeps
   * that feature enabled; load overwrites a flag only when its key is present.
   */
  private boolean facebookEnabled = true;
  private boolean twitterEnabled = true;
  private boolean noteSharingEnabled = true;
  private boolean notebookSharingEnabled = true;
  private boolean giftSubscriptionsEnabled = true;
  private boolean sponsoredAccountsEnabled = true;

  private String bootstrapServerUrl;
  /**
   * Zero until setBootstrapServer or load supplies a port.
   */
  private int bootstrapServerPort = 0;
  /**
   * Defaults to the numeric value of ServiceLevel.NORMAL; any int may be set or loaded, with no
   * check that it matches a ServiceLevel.
   */
  private int userPrivilegeLevel = com.evernote.api.type.ServiceLevel.NORMAL.getValue();
  private long premiumStartMs = 0L;

  // upload limits
  private long currentUploadBytes = 0L;
  /**
   * Quota values are plain longs defaulting to zero; the time fields end in Ms here but are stored
   * under keys ending in uppercase "MS".
   */
  private long uploadLimitBytes = 0L;
  private long uploadLimitEndMs = 0L;
  private long premiumExpiresMs = 0L;

  // extra properties with keys not otherwise recognized
  private HashMap extraProperties = new HashMap();


  /**
   * Only accountId and loginInfo are set here; every property keeps its field default until a
   * setter or load runs, and the object starts not ready.
   */
  protected AccountInfo(LoginInfo loginInfo, long accountId) {
    this.loginInfo = loginInfo;
    this.accountId = accountId;
  }

  public final LoginInfo getLoginInfo() {
    return loginInfo;
  }

  /**
   * AccountInfo objects are not "ready" when first created.
   */
  public final boolean isReady() {
    return ready;
  }

  /**
   * Marks this object as ready (or not ready) for use.
   */
  protected final void setReady(boolean ready) {
    // Because the class is final, protected here means only code in this package can change the
    // flag.
    this.ready = ready;
  }

  //---------------------------------------------------------------------------
  // basic properties

  /** @return unique identifier of this account */
  public final long getAccountId() {
    return this.accountId;
  }

  /** @return Bootstrap profile name */
  public final String getProfileName() {
    return profileName;
  }

  /** {@see #getProfileName()} */
  final void setProfileName(String profileName) {
    // Package-private, so only dao2 code can change it; stored under the key
    // "BootstrapProfileName".
    this.profileName = profileName;
  }

  public final void setBootstrapAppVersion(int bootstrapAppVersion) {
    this.bootstrapAppVersion = bootstrapAppVersion;
  }

  public final int getBootstrapAppVersion() {
    return bootstrapAppVersion;
  }

  //---------------------------------------------------------------------------
  // other properties

  /** note store URL */
  public final String getNoteStoreUrl() {
    return noteStoreUrl;
  }

  public final void setNoteStoreUrl(String noteStoreUrl) {
    this.noteStoreUrl = noteStoreUrl;
  }

  /** web prefix URL */
  public final void setWebPrefixUrl(String webPrefixUrl) {
    this.webPrefixUrl = webPrefixUrl;
  }

  public final String getWebPrefixUrl() {
    return this.webPrefixUrl;
  }

  /** support website URL {@link #getSupportUrl()} */
  public final void setSupportUrl(String supportUrl) {
    this.supportUrl = supportUrl;
  }

  public final String getSupportUrl() {
    return this.supportUrl;
  }

  /** marketing website URL {@link #getMarketingUrl()} */
  public final void setMarketingUrl(String marketingUrl) {
    this.marketingUrl = marketingUrl;
  }

  public final String getMarketingUrl() {
    return this.marketingUrl;
  }

  public final String getEmailGateway() {
    return this.emailGateway;
  }

  /** email gateway {@link #getEmailGateway()} */
  public final void setEmailGateway(String emailGateway) {
    this.emailGateway = emailGateway;
  }

  /** clear {@link #oneClickSetPasswordUrl}, notifying the registry if it was set */
  private void clearOneClickSetPasswordUrl() {
    // Records whether a value existed before nulling it, so the registry snapshot is taken only on
    // a real change; a second call finds null and skips it.
    boolean write = this.oneClickSetPasswordUrl != null;
    this.oneClickSetPasswordUrl = null;
    if (write) {
      snapshotRegistry();
    }
  }

  /**
   * If (flag) then do nothing. Otherwise null-out {@link #oneClickSetPasswordUrl}.
   */
  public final void setOneClickPasswordHandled(boolean oneClickPasswordHandled) {
    if (!oneClickPasswordHandled) {
      this.clearOneClickSetPasswordUrl();
    }
  }

  /** is enabled? {@see #setFacebookEnabled(boolean)} */
  public final boolean isFacebookEnabled() {
    return facebookEnabled;
  }

  public final void setFacebookEnabled(boolean facebookEnabled) {
    this.facebookEnabled = facebookEnabled;
  }

  public final void setTwitterEnabled(boolean twitterEnabled) {
    this.twitterEnabled = twitterEnabled;
  }

  public final void setNoteSharingEnabled(boolean noteSharingEnabled) {
    this.noteSharingEnabled = noteSharingEnabled;
  }

  public final void setNotebookSharingEnabled(boolean notebookSharingEnabled) {
    this.notebookSharingEnabled = notebookSharingEnabled;
  }

  public final void setGiftSubscriptionsEnabled(boolean giftSubscriptionsEnabled) {
    this.giftSubscriptionsEnabled = giftSubscriptionsEnabled;
  }


  public final void setSponsoredAccountsEnabled(boolean sponsoredAccountsEnabled) {
    this.sponsoredAccountsEnabled = sponsoredAccountsEnabled;
  }

  /**
   * @param bootstrapServerUrl
   *          bootstrap server host
   * @param bootstrapServerPort
   *          port value for {@link #bootstrapServerUrl}
   */
  public final void setBootstrapServer(String bootstrapServerUrl, int bootstrapServerPort) {
    // Host and port are set together and persisted as "BootstrapServerUrl" and
    // "BootstrapServerPort" by toPropertyList.
    this.bootstrapServerUrl = bootstrapServerUrl;
    this.bootstrapServerPort = bootstrapServerPort;
  }

  public final String getBootstrapServerUrl() {
    return this.bootstrapServerUrl;
  }

  public final int getBootstrapServerPort() {
    return bootstrapServerPort;
  }

  public final void setUserPrivilegeLevel(int userPrivilegeLevel) {
    this.userPrivilegeLevel = userPrivilegeLevel;
  }

  public final int getUserPrivilegeLevel() {
    return userPrivilegeLevel;
  }

  /** when premium service started */
  public final void setPremiumStartMs(long premiumStartMs) {
    this.premiumStartMs = premiumStartMs;
  }

  /** user's email address */
  public final void setUserEmailAddress(String userEmailAddress) {
    this.userEmailAddress = userEmailAddress;
  }

  public final String getUserEmailAddress() {
    return userEmailAddress;
  }

  /** account email address */
  public final void setAcctEmailAddress(String acctEmailAddress) {
    this.acctEmailAddress = acctEmailAddress;
  }

  /** account's display name */
  public final void setDisplayName(String displayName) {
    this.displayName = displayName;
  }

  /** number of bytes uploaded */
  public final void setCurrentUploadBytes(long currentUploadBytes) {
    this.currentUploadBytes = currentUploadBytes;
  }

  public final long getCurrentUploadBytes() {
    return currentUploadBytes;
  }

  /** upload limit in bytes */
  public final void setUploadLimitBytes(long uploadLimitBytes) {
    this.uploadLimitBytes = uploadLimitBytes;
  }

  public final long getUploadLimitBytes() {
    return uploadLimitBytes;
  }

  /**
   * @param uploadLimitEndMs
   *          when the current upload period ends
   */
  public final void setUploadLimitEndMs(long uploadLimitEndMs) {
    this.uploadLimitEndMs = uploadLimitEndMs;
  }

  /** when premium service expires */
  public final void setPremiumExpiresMs(long premiumExpiresMs) {
    this.premiumExpiresMs = premiumExpiresMs;
  }

  //---------------------------------------------------------------------------
  // load/save methods

  public final synchronized boolean persist() {
    // Stays false unless both the account update and the property write succeed.
    boolean catcha = false;
    checkTag();
    AccountStore accountStore = AccountStore.getInstance();
    try {
      // Properties are written only when updateAccount returns exactly 1; any other value logs a
      // warning and skips persistProperties, so the method returns false.
      if (accountStore.updateAccount(this.loginInfo) == 1) {
        catcha = accountStore.persistProperties(this);
      } else {
        logWarning("persistProperties() - error persisting loginInfo");
      }
    } catch (Exception e) {
      // Any exception from either store call is logged and swallowed; callers see only the false
      // return.
      logError("persistProperties() - error persisting properties", e);
    }
    return catcha;
  }

  public final synchronized boolean load() {
    boolean catcha = false;
    try {
      // Extras are cleared first so keys no longer in the store do not survive a reload; the named
      // fields are not reset, so a key missing from the store leaves that field at its current
      // value.
      this.extraProperties.clear();
      List props = AccountStore.getInstance().loadProperties(this.accountId);
      // A null list means nothing was loaded and the method returns false; an empty list still
      // returns true.
      if (props != null) {
        Iterator i = props.iterator();
        while (i.hasNext()) {
          Pair next = (Pair) i.next();
          // Each pair is parsed in its own try, so one bad value does not stop the rest: for
          // example ("BootstrapServerPort", "abc") makes Integer.valueOf throw
          // NumberFormatException, which is logged, the port keeps its old value, and the loop
          // continues.
          try {
            // Keys are matched exactly and case-sensitively against the spellings toPropertyList
            // writes; if a key appears twice, the later pair wins.
            if ("BootstrapProfileName".equals(next.first)) {
              this.profileName = (String) next.second;
            } else if ("BootstrapAppVersion".equals(next.first)) {
              this.bootstrapAppVersion = Integer.valueOf((String) next.second);
            } else if ("NoteStoreUrl".equals(next.first)) {
              this.noteStoreUrl = (String) next.second;
            } else if ("WebPrefixUrl".equals(next.first)) {
              this.webPrefixUrl = (String) next.second;
            } else if ("SupportUrl".equals(next.first)) {
              this.supportUrl = (String) next.second;
            } else if ("MarketingUrl".equals(next.first)) {
              this.marketingUrl = (String) next.second;
            } else if ("EmailGateway".equals(next.first)) {
              this.emailGateway = (String) next.second;
            } else if ("FacebookEnabled".equals(next.first)) {
              // Boolean.valueOf yields true only for "true" in any letter case; any other string,
              // including null, sets the flag to false.
              this.facebookEnabled = Boolean.valueOf((String) next.second);
            } else if ("TwitterEnabled".equals(next.first)) {
              this.twitterEnabled = Boolean.valueOf((String) next.second);
            } else if ("NoteSharingEnabled".equals(next.first)) {
              this.noteSharingEnabled = Boolean.valueOf((String) next.second);
            } else if ("NotebookSharingEnabled".equals(next.first)) {
              this.notebookSharingEnabled = Boolean.valueOf((String) next.second);
            } else if ("GiftSubscriptionsEnabled".equals(next.first)) {
              this.giftSubscriptionsEnabled = Boolean.valueOf((String) next.second);
            } else if ("SponsoredAccountsEnabled".equals(next.first)) {
              this.sponsoredAccountsEnabled = Boolean.valueOf((String) next.second);
            } else if ("BootstrapServerUrl".equals(next.first)) {
              this.bootstrapServerUrl = (String) next.second;
            } else if ("BootstrapServerPort".equals(next.first)) {
              this.bootstrapServerPort = Integer.valueOf((String) next.second);
            } else if ("UserPrivilegeLevel".equals(next.first)) {
              this.userPrivilegeLevel = Integer.valueOf((String) next.second);
            } else if ("PremiumStartMS".equals(next.first)) {
              this.premiumStartMs = Long.valueOf((String) next.second);
            } else if ("UserEmailAddress".equals(next.first)) {
              this.userEmailAddress = (String) next.second;
            } else if ("AcctEmailAddress".equals(next.first)) {
              this.acctEmailAddress = (String) next.second;
            } else if ("DisplayName".equals(next.first)) {
              this.displayName = (String) next.second;
            } else if ("CurrentUploadBytes".equals(next.first)) {
              this.currentUploadBytes = Long.valueOf((String) next.second);
            } else if ("UploadLimitBytes".equals(next.first)) {
              this.uploadLimitBytes = Long.valueOf((String) next.second);
            } else if ("UploadLimitEndMS".equals(next.first)) {
              this.uploadLimitEndMs = Long.valueOf((String) next.second);
            } else if ("PremiumExpiresMS".equals(next.first)) {
              this.premiumExpiresMs = Long.valueOf((String) next.second);
            } else if ("ONE_CLICK_SET_PASSWORD_URL".equals(next.first)) {
              this.oneClickSetPasswordUrl = (String) next.second;
            } else if ("ONE_CLICK_ACCOUNT_CREATION_DATE".equals(next.first)) {
              this.oneClickAccountCreationDate = Long.valueOf((String) next.second);
            } else {
              // Unrecognized keys go to extraProperties so toPropertyList writes them back instead
              // of dropping them; a non-String key or value throws ClassCastException here and is
              // caught like a parse error.
              this.putProperty((String) next.first, (String) next.second);
            }
          } catch (Exception err) {
            logError("Error parsing property " + (String) next.first, err);
          }
        }
        // Set once iteration finishes, even if some pairs failed to parse.
        catcha = true;
      }
    } catch (Exception err) {
      // Failures from loadProperties or the iteration are logged and give false; fields parsed
      // before the failure keep their new values.
      logError("loadProperties failed", err);
    }
    return catcha;
  }

  private void putProperty(String key, String value) {
    // HashMap.put replaces any earlier value stored under the same key.
    this.extraProperties.put(key, value);
  }

  /**
   * Add a new <Pair> (first/second) to the given list
   *
   * @param list
   *          the list to add to
   * @param first
   *          the first value in the Pair
   * @param second
   *          the second value in the Pair
   */
  private static void addPair(List list, String first, String second) {
    // Null second values are allowed and go into the list as-is.
    list.add(new Pair(first, second));
  }

  /**
   * @return a list of <Pair> entries, one for each of the properties
   */
  public final List toPropertyList() {
    // Every named key is emitted on every call, including those whose string value is null;
    // numbers and flags become decimal or "true"/"false" text that load parses back, e.g. port 443
    // becomes ("BootstrapServerPort", "443").
    List props = new ArrayList();

    addPair(props, "BootstrapProfileName", this.profileName);
    addPair(props, "BootstrapAppVersion", Integer.toString(this.bootstrapAppVersion));
    addPair(props, "NoteStoreUrl", this.noteStoreUrl);
    addPair(props, "WebPrefixUrl", this.webPrefixUrl);
    addPair(props, "SupportUrl", this.supportUrl);
    addPair(props, "MarketingUrl", this.marketingUrl);
    addPair(props, "EmailGateway", this.emailGateway);
    addPair(props, "FacebookEnabled", Boolean.toString(this.facebookEnabled));
    addPair(props, "TwitterEnabled", Boolean.toString(this.twitterEnabled));
    addPair(props, "NoteSharingEnabled", Boolean.toString(this.noteSharingEnabled));
    addPair(props, "NotebookSharingEnabled", Boolean.toString(this.notebookSharingEnabled));
    addPair(props, "GiftSubscriptionsEnabled", Boolean.toString(this.giftSubscriptionsEnabled));
    addPair(props, "SponsoredAccountsEnabled", Boolean.toString(this.sponsoredAccountsEnabled));

    addPair(props, "UserPrivilegeLevel", Integer.toString(this.userPrivilegeLevel));
    addPair(props, "PremiumStartMS", Long.toString(this.premiumStartMs));

    addPair(props, "UserEmailAddress", this.userEmailAddress);
    addPair(props, "AcctEmailAddress", this.acctEmailAddress);
    addPair(props, "DisplayName", this.displayName);

    addPair(props, "CurrentUploadBytes", Long.toString(this.currentUploadBytes));
    addPair(props, "UploadLimitBytes", Long.toString(this.uploadLimitBytes));
    addPair(props, "UploadLimitEndMS", Long.toString(this.uploadLimitEndMs));
    addPair(props, "PremiumExpiresMS", Long.toString(this.premiumExpiresMs));

    addPair(props, "BootstrapServerUrl", this.bootstrapServerUrl);
    addPair(props, "BootstrapServerPort", Integer.toString(this.bootstrapServerPort));

    addPair(props, "ONE_CLICK_SET_PASSWORD_URL", this.oneClickSetPasswordUrl);
    addPair(props, "ONE_CLICK_ACCOUNT_CREATION_DATE", Long.toString(this.oneClickAccountCreationDate));

    // Extras follow the named entries in HashMap iteration order, which is not fixed; they never
    // share a key with a named entry, because load only routes unrecognized keys into the map.
    Set extraKeys = this.extraProperties.keySet();
    if (extraKeys != null) {
      Iterator i = extraKeys.iterator();
      while (i.hasNext()) {
        String key = (String) i.next();
        addPair(props, key, (String) this.extraProperties.get(key));
      }
    }

    return props;
  }

  @Override
  public final int hashCode() {
    int result = 1;

    // Folds the 64-bit id into an int by XORing its high and low halves; for accountId 5 this adds
    // 5, giving 31 + 5 = 36 before the loginInfo term.
    result = result * 31 + (int) (this.accountId ^ this.accountId >>> 32);
    // Uses the same two fields as equals, so equal objects hash alike; a null loginInfo adds 0,
    // e.g. id 5 with no loginInfo gives 36 * 31 = 1116.
    result = result * 31 + (loginInfo == null ? 0 : loginInfo.hashCode());

    return result;
  }

  @Override
  public final boolean equals(Object obj) {
    // Starts true and is cleared only by a failing check, so the same instance, or another
    // AccountInfo of the exact same class with the same accountId and equal or both-null
    // loginInfo, compares equal.
    boolean catcha = true;
    if (this == obj) {
      catcha = true;
    }
    else if (obj == null) {
      catcha = false;
    }
    else if (getClass() != obj.getClass()) {
      catcha = false;
    }
    else {
      AccountInfo other = (AccountInfo) obj;
      if (this.accountId != other.accountId) {
        catcha = false;
      }
      else if (loginInfo == null) {
        if (other.loginInfo != null) {
          catcha = false;
        }
      }
      else if (!loginInfo.equals(other.loginInfo)) {
        catcha = false;
      }
    }
    return catcha;
  }

  @Override
  public final String toString() {
    String lineEnds = System.getProperty("line.separator");
    // Builds four lines joined by the platform line separator, with Object's class-name and
    // identity-hash text from super.toString; loginInfo must be non-null because its toString is
    // called directly.
    return new StringBuilder()
        .append("AccountInfo {")
        .append(super.toString())
        .append(lineEnds)
        .append("  acctId=").append(this.accountId)
        .append(lineEnds)
        .append("  loginInfo=").append(this.loginInfo.toString())
        .append(lineEnds)
        .append("}")
        .toString();
  }

  /**
   * Generate a multi-line string representation of all the properties
   * of this object for debugging purposes.
   */
  public final String toDebugString() {
    StringBuilder b = new StringBuilder();
    String lineEnds = System.getProperty("line.separator");
    b.append("AccountInfo {")
        .append(super.toString()).append(lineEnds)
        .append("  acctId=").append(this.accountId).append(lineEnds)
        .append("  loginInfo=").append(this.loginInfo.toString()).append(lineEnds);
    // Reuses toPropertyList, so the debug output lists exactly what would be stored, extras
    // included; StringBuilder prints null values as "null".
    List pl = this.toPropertyList();
    Iterator i = pl.iterator();
    while (i.hasNext()) {
      Pair p = (Pair) i.next();
      b.append("  ").append((String) p.first).append("=");
      b.append((String) p.second).append(lineEnds);
    }
    b.append("}");
    return b.toString();
  }

  private static void logWarning(String message) {
    Log.w(TAG, message);
  }

  private static void logError(String message, Throwable err) {
    // Logs at warning level, passing the throwable so Log includes its stack trace.
    Log.w(TAG, message, err);
  }

  private static void checkTag() {
  }

  private static void snapshotRegistry() {
    final Set set;
    // The registry is copied while locked so the loop below runs over the copy without holding the
    // lock, unaffected by concurrent changes to the set.
    synchronized (registry) {
      set = new HashSet(registry);
    }
    for (Object observer : set) {
    }
  }
}
