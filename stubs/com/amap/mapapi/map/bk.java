// Plain stand-in for the AutoNavi map library's pixel/tile point (com.amap.mapapi.map.bk).
package com.amap.mapapi.map;

public class bk {
    public int a;
    public int b;
}
