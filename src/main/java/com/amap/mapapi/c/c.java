/*
 * Holds a query of two strings plus a third that the public constructor sets to null. Construction
 * throws when j.a is true for both of the first two. b() maps null, "00" or "00|" to an empty
 * string.
 */
package com.amap.mapapi.c;

import com.amap.mapapi.core.j;

public final class c {
	private String a;
	private String b;
	private String c;

	public c(String s, String s1){
		this(s, s1, null);
	}

	private c(String s, String s1, String s2){
		a = s;
		b = s1;
		c = s2;
		if(!d())
			throw new IllegalArgumentException("Empty  query and catagory");
		else
			return;
	}

	private boolean d(){
		return !j.a(a) || !j.a(b);
	}

	public final String a(){
		return a;
	}

	public final String b(){
		if((b == null) || (b.equals("00")) || (b.equals("00|")))
			return e();
		else
			return b;
	}

	private static String e()
	{
		return "";
	}

	public final String c()
	{
		return c;
	}
}
