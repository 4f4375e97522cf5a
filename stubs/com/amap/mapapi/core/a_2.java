// Stands in for the AutoNavi map library's service exception (com.amap.mapapi.core, obfuscated a).
package com.amap.mapapi.core;

public class a_2 extends Exception {
    public a_2(String message) {
        super(message);
    }
}
