/*
 * Converts latitude/longitude into clamped integer pixel values, divides pixel values by 256, and
 * encodes or decodes quadkey strings whose digits interleave the bits of two integers. The methods
 * are independent static helpers that share only the private clamp.
 */
package com.sydedex.minimap.map.vmap;

import android.graphics.Point;

import com.amap.mapapi.map.bk;

public final class a_2 {
  private static double a(double value, double low, double high) {
    return Math.min(Math.max(value, low), high);
  }

  // 把经纬度坐标转成像素点
  public static bk a(double lat, double lng) {

    double EARTH_RADIUS = 6378137;
    double MIN_LONGITUDE = -180.0D;
    double MAX_LONGITUDE = 180.0D;
    double MIN_LATITUDE = -85.0511287798D;
    double MAX_LATITUDE = 85.0511287798D;
    double ORIGIN_SHIFT = 20037508.342789244D;

    bk point = new bk();

    // Clamping latitude keeps values at the poles from driving the logarithm below to infinity.
    double y = a(lat, MIN_LATITUDE, MAX_LATITUDE) * 3.141592653589793D / 180.0D;
    double x = a(lng, MIN_LONGITUDE, MAX_LONGITUDE) * 3.141592653589793D / 180.0D;
    double sin = Math.sin(y);
    y = 3189068.0D * Math.log((1.0D + sin) / (1.0D - sin));

    double ratio = 0.14929107086948487D;

    // Example: lat 0, lng 0 gives x = y = 0, so px and py both equal ORIGIN_SHIFT / ratio, about
    // 134217728, the middle of the clamp range.
    double px = (x * EARTH_RADIUS + ORIGIN_SHIFT) / ratio;
    double py = (ORIGIN_SHIFT - y) / ratio;
    // Adding 0.5 before the truncating cast rounds to the nearest integer, and the clamp keeps the
    // value within int range.
    point.a = (int) a(px + 0.5D, 0, 268435455D);
    point.b = (int) a(py + 0.5D, 0, 268435455D);
    
    return point;
  }
  
  public static bk a(int x,int y){
	  bk point = new bk();
	  // Integer division truncates, e.g. (600, 255) becomes (2, 0).
	  point.a = x / 256;
	  point.b = y / 256;
	  return point;
  }
  
  public static String a(int tilex,int tiley,int zoomlevel) {
	  
      StringBuffer quadKey = new StringBuffer();
      // Walks from the highest bit down; each digit is 1 for a set tilex bit plus 2 for a set
      // tiley bit. For example, tilex 3, tiley 5 and zoom 3 give "213". A zoom of 0 or less gives
      // an empty string.
      for (int i = 0 + zoomlevel; i > 0; i--) {
          int digit = 0;
          long mask = 1 << (i - 1);
          if ((tilex & mask) != 0) {
              digit++;
          }
          if ((tiley & mask) != 0) {
              digit++;
              digit++;
          }
          quadKey.append(digit);
      }
      return quadKey.toString();
  }
  
  public static bk a(String quadKey) {
      int tilex = 0;
      int tiley = 0;
      int levelOfDetail = quadKey.length();
      // The last character maps to bit 0. Here '1' sets a tiley bit and '2' a tilex bit, the
      // reverse of the encoder, and the swapped assignment below undoes that, so "213" gives a = 3
      // and b = 5. Other characters leave the bit clear.
      for (int i = levelOfDetail; i > 0; i--) {
          char digit = quadKey.charAt(i - 1);
          int mask = 1 << (levelOfDetail - i);
          switch (digit) {
          case '0':
        	  tilex &= ~mask;
              tiley &= ~mask;
              break;

          case '1':
        	  tilex &= ~mask;
              tiley |= mask;
              break;

          case '2':
        	  tilex |= mask;
              tiley &= ~mask;
              break;

          case '3':
        	  tilex |= mask;
              tiley |= mask;
              break;
              
          default:
        	  break;

          }
      }
      bk point = new bk();
      point.a = tiley;
      point.b = tilex;
      
      return point;
  }
  
  public static Point b(String quadKey) {
      int tilex = 0;
      int tiley = 0;
      int levelOfDetail = quadKey.length();
      // Same decoding as the bk overload, so "213" gives x = 3 and y = 5.
      for (int i = levelOfDetail; i > 0; i--) {
          char digit = quadKey.charAt(i - 1);
          int mask = 1 << (levelOfDetail - i);
          switch (digit) {
          case '0':
        	  tilex &= ~mask;
              tiley &= ~mask;
              break;

          case '1':
        	  tilex &= ~mask;
              tiley |= mask;
              break;

          case '2':
        	  tilex |= mask;
              tiley &= ~mask;
              break;

          case '3':
        	  tilex |= mask;
              tiley |= mask;
              break;
              
          default:
        	  break;

          }
      }
      Point point = new Point();
      point.x = tiley;
      point.y = tilex;
      
      return point;
  }
  
  
}
