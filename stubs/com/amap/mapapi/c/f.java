// Stands in for the AutoNavi map library's POI request (com.amap.mapapi.c, obfuscated f): a query
// and the bound to search in.
package com.amap.mapapi.c;

public final class f {
    final c query;
    final d bound;

    public f(c query, d bound) {
        this.query = query;
        this.bound = bound;
    }
}
