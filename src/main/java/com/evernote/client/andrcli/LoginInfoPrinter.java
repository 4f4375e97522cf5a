/*
 * Prints an account's login info as labelled lines, each prefixed with the caller's indent so
 * listings can nest records under a separator. A null record produces one indented notice line
 * instead.
 */
package com.evernote.client.andrcli;

import com.evernote.client.session.LoginInfo;

import java.io.PrintStream;

public final class LoginInfoPrinter {
    public static void printLoginInfo(PrintStream out, String indent, LoginInfo loginInfo) {
        if (null == loginInfo) {
            out.printf("%sNo login-info record exists\n",indent);
        }
        else {
            out.printf("%sUsername    : %s\n",indent,loginInfo.getUsername());
            out.printf("%sPassword    : %s\n",indent,loginInfo.getAuthToken());
            out.printf("%sService Host: %s\n",indent,loginInfo.getServiceHost());
            // Formatter prints a null argument to %d as the word null instead of failing.
            out.printf("%sService Port: %d\n",indent,loginInfo.getServicePort());
            out.printf("%sDB Data Dir : %s\n",indent,loginInfo.getDataDir());
            out.printf("%sDB Basename : %s\n",indent,loginInfo.getDbBasename());
        }
        
    }
}
