/*
 * Turns arrays of numeric error codes from registration and password reset into one readable
 * string built from Android string resources. The string has one line per code, in array order.
 * Each public builder loops over the codes, asks a private switch-based lookup for each code's
 * text, and joins the pieces with newlines. Any exception during the loop is logged, and the
 * builder then returns null instead of a partial message.
 */
package com.evernote.ui;

import android.content.Context;

import com.evernote.hello.R;
import com.evernote.client.auth.AuthRequestManager;

/**
 * Builds the register and reset password error messages
 */
public final class RegisterErrorMessages {
  
  private static final logging.core.Logger log = logging.core.LoggerFactory.getLogger(AuthRequestManager.class);
  
  /**
   * Constructs a readable error message from the register error codes
   * 
   * @param c context
   * @param errorCodes register error codes
   * @return register error message, or null on missing input or failure
   */
  public static String buildRegisterMessage(Context c, int[] errorCodes) {
    String message = null;
    // A null context or null array skips all work and returns null. An empty array yields an empty
    // string, because the loop never runs.
    if (c != null && errorCodes != null) {
      StringBuilder messageBuilder = new StringBuilder();
      StringBuilder keyBuilder = new StringBuilder();

      try {
        for (int i = 0; i < errorCodes.length; i++) {
          if (i > 0) {
            // Seperate each error message by a new line
            messageBuilder.append("\n");
            keyBuilder.append(",");
          }
          
          // Example: codes {1, 5} give the must_supply template filled with the email field name,
          // then a newline, then the account_exists text.
          messageBuilder.append(getRegisterErrorText(c, errorCodes[i]));
          keyBuilder.append(getRegisterErrorKey(errorCodes[i]));
        }

        // Only reached when every lookup succeeded; a resource or format failure jumps to the
        // catch and leaves message null.
        message = messageBuilder.toString();
      } catch (Exception e) {
        log.error("Error while converting register errors to message", e);
      }
    }
    return message;
  }
  
  /**
   * Codes 1–4, 7–10 and 12–15 pick a template (must supply, too short, too long, invalid) and fill
   * it with the email, username or password field name. Codes 5, 6, 11, 16 and 17 map to fixed
   * texts. Any other value, including 0 or negatives, falls to the generic cannot-register text,
   * so every code maps to some text.
   */
  private static String getRegisterErrorText(Context c, int errorCode) {
    String text = null;
    
    switch (errorCode) {
      case 1:
        // The template resource is the format string and the field-name resource its single
        // argument, formatted with the default locale.
        text = String.format(
            c.getString(R.string.must_supply), 
            c.getString(R.string.error_email_field));
        break;
      case 2:
        text = String.format(
            c.getString(R.string.too_short), 
            c.getString(R.string.error_email_field));
        break;
      case 3:
        text = String.format(
            c.getString(R.string.too_long), 
            c.getString(R.string.error_email_field));
        break;
      case 4:
        text = String.format(
            c.getString(R.string.error_invalid), 
            c.getString(R.string.error_email_field));
        break;
      case 5:
        text = c.getString(R.string.account_exists);
        break;
      case 6:
        text = c.getString(R.string.account_deactivated);
        break;
      case 7:
        text = String.format(
            c.getString(R.string.must_supply), 
            c.getString(R.string.error_username_field));
        break;
      case 8:
        text = String.format(
            c.getString(R.string.too_short), 
            c.getString(R.string.error_username_field));
        break;
      case 9:
        text = String.format(
            c.getString(R.string.too_long), 
            c.getString(R.string.error_username_field));
        break;
      case 10:
        text = String.format(
            c.getString(R.string.error_invalid), 
            c.getString(R.string.error_username_field));
        break;
      case 11:
        text = c.getString(R.string.username_exists);
        break;
      case 12:
        text = String.format(
            c.getString(R.string.must_supply), 
            c.getString(R.string.error_password_field));
        break;
      case 13:
        text = String.format(
            c.getString(R.string.too_short), 
            c.getString(R.string.error_password_field));
        break;
      case 14:
        text = String.format(
            c.getString(R.string.too_long), 
            c.getString(R.string.error_password_field));
        break;
      case 15:
        text = String.format(
            c.getString(R.string.error_invalid), 
            c.getString(R.string.error_password_field));
        break;
      case 16:
        text = c.getString(R.string.invalid_code);
        break;
      case 17:
        text = c.getString(R.string.invalid_captcha);
        break;
      default:
        text = c.getString(R.string.cant_register);
        break;
    }
    
    return text;
  }
  
  private static String getRegisterErrorKey(int errorCode) {
    String key = null;
    
    switch (errorCode) {
      case 1:
        key = "email missing";
        break;
      case 2:
        key = "email tooShort";
        break;
      case 3:
        key = "email tooLong";
        break;
      case 4:
        key = "email invalid";
        break;
      case 5:
        key = "email exists";
        break;
      case 6:
        key = "email deactivated";
        break;
      case 7:
        key = "username missing";
        break;
      case 8:
        key = "username tooShort";
        break;
      case 9:
        key = "username tooLong";
        break;
      case 10:
        key = "username invalid";
        break;
      case 11:
        key = "username exists";
        break;
      case 12:
        key = "password missing";
        break;
      case 13:
        key = "password tooShort";
        break;
      case 14:
        key = "password tooLong";
        break;
      case 15:
        key = "password invalid";
        break;
      case 16:
        key = "purchase code invalid";
        break;
      case 17:
        key = "captcha invalid";
        break;
      default:
        key = "unknown";
        break;
    }
    
    return key;
  }

  /**
   * Constructs a readable error message from the reset password error codes
   * 
   * @param c context
   * @param errorCodes reset password error codes
   * @return reset password error message, or null on failure
   */
  public static String buildResetPasswordMessage(Context c, int[] errorCodes) {
    // Unlike buildRegisterMessage, there is no up-front null check. A null array throws at
    // errorCodes.length and a null context throws on the first lookup; both land in the catch and
    // return null. An empty array with a null context still returns an empty string.
    String message = null;

    StringBuilder messageBuilder = new StringBuilder();

    try {
      for (int i = 0; i < errorCodes.length; i++) {
        if (i > 0) {
          // Seperate each error message by a new line
          messageBuilder.append("\n");
        }

        messageBuilder.append(getResetPasswordErrorText(c, errorCodes[i]));
      }

      message = messageBuilder.toString();
    } catch (Exception e) {
      log.error("Error while converting reset password errors to message", e);
    }

    return message;
  }

  /**
   * Codes 3 and 4 share the invalid username-or-email text, and any code outside 1–6 gets the
   * general sign-in issue text, so every code maps to some text.
   */
  private static String getResetPasswordErrorText(Context c, int errorCode) {
    String text = null;

    switch (errorCode) {
      case 1:
        text = c.getString(R.string.no_username_or_email);
        break;
      case 2:
        text = c.getString(R.string.too_many_trys);
        break;
      case 3:
      case 4:
        text = c.getString(R.string.invalid_username_or_email);
        break;
      case 5:
        text = c.getString(R.string.email_deactivated);
        break;
      case 6:
        text = c.getString(R.string.username_deactivated);
        break;
      default:
        text = c.getString(R.string.sign_in_issue);
        break;
    }

    return text;
  }
}
