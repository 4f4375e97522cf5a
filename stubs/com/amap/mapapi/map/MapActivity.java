// Plain stand-in for the AutoNavi map library's MapActivity (com.amap.mapapi.map): an ordinary
// activity.
package com.amap.mapapi.map;

import android.app.Activity;

public abstract class MapActivity extends Activity {
}
