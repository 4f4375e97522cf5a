/*
 * Builds a rectangular search bound from a center point and an integer radius. The radius passes
 * through j.a to give a width and height. The corners are set at the center minus and plus half of
 * each, and the center is then recomputed as the corners' midpoint.
 */
package com.amap.mapapi.c;

import com.amap.mapapi.core.GeoPoint;
import com.amap.mapapi.core.j;

public final class d {

	private String e= "bound";
	
	private int c;
	private GeoPoint d;
	private GeoPoint a;
	private GeoPoint b;

	/**
	 * 以指定半径创建一个矩形边界
	 *
	 */
	public d(GeoPoint geopoint, int radius){
		c = radius;
		d = geopoint;
		// The same j.a(radius) value is used for both width and height, so the rectangle is square
		// in those units.
		a(geopoint, j.a(radius), j.a(radius));
	}


	private void a(GeoPoint geopoint, GeoPoint geopoint1){
		a = geopoint;
		b = geopoint1;
		// The lower corner must be strictly smaller on both coordinates. A width or height under 2
		// gives a half of 0, so the corners coincide and this throws.
		if(a.d() < b.d() && a.c() < b.c()){
			d = new GeoPoint((a.d() + b.d()) / 2L, (a.c() + b.c()) / 2L);
			return;
		}else{
			throw new IllegalArgumentException("invalid rect ");
		}
	}

	/**
	 *
	 * @param ptCenter		地图中心点
	 * @param width		矩形边界的经度差
	 * @param height
	 */
	private void a(GeoPoint ptCenter, int width, int height){
		// Integer halving drops odd remainders: a width of 7 spans 3 each way, 6 in total.
		int halfwidth = width / 2;
		int halfheight = height / 2;
		long centerlon = ptCenter.d();
		long centerlat = ptCenter.c();
		a(new GeoPoint(centerlon - halfwidth, centerlat - halfheight),
				new GeoPoint(centerlon + halfwidth, centerlat + halfheight));
	}

	/**
	 * 获取矩形边界坐下角
	 *
	 */
	public final GeoPoint a(){
		return a;
	}

	/**
	 * 获取矩形边界右上角
	 *
	 */
	public final GeoPoint b(){
		return b;
	}

	/**
	 * 获取矩形边界中心点
	 *
	 */
	public final GeoPoint c(){
		return d;
	}

	/**
	 * 获取搜索范围半径
	 *
	 */
	public final int d()
	{
		return c;
	}

	public final String e()
	{
		return e;
	}
	
}
