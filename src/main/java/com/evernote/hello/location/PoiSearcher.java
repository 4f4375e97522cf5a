/*
 * Searches for points of interest within 500 m of a location with the mapping library's search
 * classes and converts the items of the returned list into Place objects. Returns null when the
 * result object is null, when its a() count is not positive, or when com.amap.mapapi.core.a_2 is
 * thrown. Returns an empty list when b() gives null or no items.
 */
package com.evernote.hello.location;

import android.app.Activity;
import android.content.Context;
import android.location.Location;

import com.amap.mapapi.core.GeoPoint;
import com.amap.mapapi.core.PoiItem;
import com.evernote.hello.contact.Place;

import java.util.ArrayList;
import java.util.List;

/**
 * POI（Point of Interest）地标(也称兴趣点)包括所有不是基础地理信息的点状地理信息。 通常用于基于位置的服务中，包括包括两个概念：固定目标和移动目标。
 * 
 * 利用高德(AutoNavi)查询当前位置附近的地址点。
 */
public class PoiSearcher extends PlaceLookup {
	private static final String TAG = PoiSearcher.class.getSimpleName();
	 protected PoiSearcher(final Context context) 
	    {
	        this.type = 3;
	        this.context = context;
	    }
	/*
	 *从location中 取出经纬度，找出在固定radius范围内的列表
	 */
		@Override
		public final List findNearby(final Location location) 
		{
	        List<Place> poiList = null;
	        try {
	            final com.amap.mapapi.c.c query = new com.amap.mapapi.c.c("-", "");
	            // The context must be an Activity. Any other Context throws ClassCastException
	            // here, and the catch below does not handle it.
	            Activity activity = (Activity)context;
	            final com.amap.mapapi.c.b_2 searchBuilder = new com.amap.mapapi.c.b_2(activity, query);
			   
			// Degrees are multiplied by 1e6 and truncated to int, e.g. 31.25 and 121.5 become
			// 31250000 and 121500000.
			GeoPoint centerPoint = new GeoPoint((int) (location.getLatitude()*1E6), (int) (location
					.getLongitude()*1E6));
			searchBuilder.a(new com.amap.mapapi.c.d(centerPoint, 500));
	            searchBuilder.b();
	            final com.amap.mapapi.c.a_2 pages = searchBuilder.a();
	            if (pages != null && pages.a() > 0) {
	                poiList = new ArrayList<Place>();
	                pages.a();
	                final List firstPage = pages.b();
	                
	                if(firstPage!=null){
	                    if(firstPage.size()>0){
	                    
	                    for(Object o:firstPage){
	                        Place poi = new Place();
	                        // Each item must be a PoiItem. Its integer coordinates are scaled by
	                        // 1e-6, so 31250000 becomes 31.25.
	                        PoiItem poiItem = (PoiItem)o;
	                        poi.setName(poiItem.b());
	                        poi.setAddress(poiItem.c());
	                        poi.setLatitude(poiItem.d().b()*1e-6);
	                        poi.setLongitude(poiItem.d().a()*1e-6);
	                        poiList.add(poi);
	                    }
	                    
	                    }
	                }
	            }
	        }
	        catch (final com.amap.mapapi.core.a_2 e) {
	            e.printStackTrace();
	            poiList = null;
	        }
	        return poiList;
	    }
	}
