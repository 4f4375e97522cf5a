package com.evernote.market;

import android.net.Uri;

import com.evernote.config.ReleaseProperties;

import java.net.MalformedURLException;
import java.net.URL;

public class AccountUrls
{
  static final ReleaseProperties config = ReleaseProperties.getInstance();
  public static final String serviceUrl = config.getReferralCode();
  private static final String TAG = AccountUrls.class.getSimpleName();

  public static String getTosUrl(String baseUrl)
  {
    return baseUrl + "/about/tos/";
  }

  public static boolean isTosUrl(String url)
  {
    return (url != null) && (url.contains("about/tos/"));
  }

  public static String getPrivacyUrl(String baseUrl)
  {
    String privacyUrl = "";
    try
    {
      URL base = new URL(baseUrl);
      URL privacy = new URL(base, "privacy/");
      privacyUrl = privacy.toString();
      return privacyUrl;
    }
    catch (MalformedURLException e)
    {
    }
    return privacyUrl;
  }

  public static boolean isPrivacyUrl(String url)
  {
    return (url != null) && (url.contains("privacy/"));
  }

  public static boolean isChangePasswordUrl(String url)
  {
    return (url != null) && (url.contains("ChangePassword.action"));
  }

  public static String getChangePasswordUrl(String host, String username)
  {
    String base = host;
    if (!base.startsWith("https://"))
      base = "https://" + host;
    String loginUrl = base + "/Login.action?";
    if (username != null)
      loginUrl = loginUrl + "username=" + Uri.encode(username) + "&";
    return loginUrl + "targetUrl=%2FChangePassword.action%3Fv1%3Dtrue";
  }

  public static String getTwoStepHelpUrl(String baseUrl)
  {
    return baseUrl + "/TwoStepHelp.action";
  }

  public static boolean isTwoStepHelpUrl(String url)
  {
    return (url != null) && (url.contains("TwoStepHelp.action"));
  }
}
