/*
 * Describes one sync request by its login, sync service class and extras Bundle, and round-trips
 * it through a Bundle under fixed keys with toBundle and fromBundle. The extras are flattened to a
 * sorted text dump at construction. equals and hashCode use that snapshot together with the login
 * and class, so two requests whose extras have the same contents compare equal even when they hold
 * different Bundle objects.
 */
package com.evernote.client.sync.api;

import android.os.Bundle;
import android.util.Log;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

import com.evernote.client.session.LoginInfo;

final class SyncRequest {

    public SyncRequest(LoginInfo loginInfo, Class syncServiceClass, Bundle extras) {
        this.loginInfo = loginInfo;
        this.syncServiceClass = syncServiceClass;
        this.extras = extras;
        // The dump is taken once here, so later changes to the extras Bundle show in describe and
        // toString, which rebuild it, but not in equals or hashCode.
        this.extrasDump = buildExtrasDump();
    }

    public final Bundle toBundle() {
        Bundle bundle = new Bundle();
        // With no login, both strings are written as null and the port as 0, which fromBundle
        // reads back as no login.
        bundle.putString("com.evernote.food.SyncRequest.Username", loginInfo == null ? null : loginInfo.getUsername());
        bundle.putString("com.evernote.food.SyncRequest.ServiceHost", loginInfo == null ? null : loginInfo.getServiceHost());
        bundle.putInt("com.evernote.food.SyncRequest.ServicePort", loginInfo == null ? 0 : loginInfo.getServicePort());
        bundle.putString("com.evernote.food.SyncRequest.SyncClassName", syncServiceClass == null ? null : syncServiceClass.getName());
        bundle.putBundle("com.evernote.food.SyncRequest.Extras", extras);
        return bundle;
    }

    public static SyncRequest fromBundle(Bundle bundle) {
        String username = bundle.getString("com.evernote.food.SyncRequest.Username");
        String host = bundle.getString("com.evernote.food.SyncRequest.ServiceHost");
        int port = bundle.getInt("com.evernote.food.SyncRequest.ServicePort");
        // A LoginInfo is rebuilt only when both username and host are present, and only those two
        // and the port carry over; the other constructor arguments are fixed at false or null.
        LoginInfo info = username == null || host == null ? null : new LoginInfo(false, username, null, host, null, null, port);
        Class syncService = null;
        String className = bundle.getString("com.evernote.food.SyncRequest.SyncClassName");
        try {
            // An unknown class name is logged and leaves the class null instead of failing the
            // whole restore.
            syncService = className == null ? null : Class.forName(className);
        } catch(ClassNotFoundException ex) {
            Log.e("SyncRequest", "Cannot load sync service class: " + className);
        }
        Bundle extras = bundle.getBundle("com.evernote.food.SyncRequest.Extras");
        return new SyncRequest(info, syncService, extras);
    }

    public final String getToken() {
        return token;
    }

    public final LoginInfo getLoginInfo() {
        return loginInfo;
    }

    public final Class getSyncServiceClass() {
        return syncServiceClass;
    }

    public final Bundle getExtras() {
        return extras;
    }

    public final String describe() {
        // Like toString but without the token; the extras dump is rebuilt from the current Bundle,
        // not taken from the stored snapshot.
        String sb = "SyncRequest{" + ", mLoginInfo=" + loginInfo + ", mSyncServiceClass=" + syncServiceClass + ", mExtras=" + buildExtrasDump() + '}';
        return sb;
    }

    @Override
    public final String toString() {
        final StringBuilder sb = new StringBuilder();
        sb.append("SyncRequest{");
        sb.append("mToken='").append(token).append('\'');
        sb.append(", mLoginInfo=").append(loginInfo);
        sb.append(", mSyncServiceClass=").append(syncServiceClass);
        sb.append(", mExtras=").append(buildExtrasDump());
        sb.append('}');
        return sb.toString();
    }

    private String buildExtrasDump() {
        String dump;
        // Keys are sorted so the dump does not depend on the Bundle's iteration order, and each
        // key=value pair ends in a newline. For example, extras {b=2, a=1} give a=1, newline, b=2,
        // newline, while null or empty extras give an empty string.
        if(extras != null && !extras.isEmpty()) {
            List<String> keys = new ArrayList<String>(extras.keySet());
            Collections.sort(keys);
            StringBuilder sb = new StringBuilder();
            String key;
            for(Iterator iterator = keys.iterator(); iterator.hasNext(); sb.append('\n')) {
                key = (String)iterator.next();
                sb.append(key);
                sb.append('=');
                sb.append(extras.get(key));
            }

            dump = sb.toString();
        } else {
            dump = "";
        }
        return dump;
    }

    @Override
    public final boolean equals(Object o) {
        if(this == o) {
            return true;
        }
        if(o == null || getClass() != o.getClass()) {
            return false;
        }
        SyncRequest that = (SyncRequest)o;
        if(!extrasDump.equals(that.extrasDump)) {
            return false;
        }
        // The logins match when both are null or when loginInfo.equals accepts the other one; the
        // class then decides, with two null classes counting as equal.
        if(loginInfo == null || loginInfo.equals(that.loginInfo)) {
            if(loginInfo == null && that.loginInfo != null) {
                return false;
            }
            if(syncServiceClass != null) {
                return syncServiceClass.equals(that.syncServiceClass);
            } else {
                return syncServiceClass == null && that.syncServiceClass == null;
            }
        } else {
            return false;
        }
    }

    @Override
    public final int hashCode() {
        int result = loginInfo != null ? loginInfo.hashCode() : 0;
        // Combines the same three parts that equals compares, in base 31, so equal requests hash
        // alike.
        result = 31 * result + (syncServiceClass != null ? syncServiceClass.hashCode() : 0);
        result = 31 * result + extrasDump.hashCode();
        return result;
    }

    private String token;
    private LoginInfo loginInfo;
    private Class syncServiceClass;
    private Bundle extras;
    private String extrasDump;
}
