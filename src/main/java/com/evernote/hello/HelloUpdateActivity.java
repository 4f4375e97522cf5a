package com.evernote.hello;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;

import com.evernote.config.PropertyKey;
import com.evernote.config.ReleaseProperties;

/**
 * The screen the update service opens when a newer version waits: it hands the update's download
 * page to the browser and closes.
 */
public class HelloUpdateActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String url = ReleaseProperties.getInstance().getAppProperty(PropertyKey.AUTO_UPDATE_URL);
        if (!TextUtils.isEmpty(url)) {
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
        }
        finish();
    }
}
