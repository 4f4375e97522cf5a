/*
 * Builds a paged result from a query and an optional bound. a() wraps both in f, creates e with
 * the context's proxy, calls a() and then a(d) on it, and hands its first d() result to a_2.
 */
package com.amap.mapapi.c;

import android.content.Context;

import com.amap.mapapi.core.j;

import java.net.Proxy;
import java.util.ArrayList;

public final class b_2 {
	private int d = 20;
	private c b;
	private Context c;
	private d a;

	public b_2(Context context1, c searchquery)
	{
		com.amap.mapapi.core.f.a(context1);
		c = context1;
		a(searchquery);
	}

	/**
	 * 创建分页搜索结果
	 *
	 * @SuppressAllChecks
	 */
	public final a_2 a()
		throws com.amap.mapapi.core.a_2
	{
		f f1 = new f(b, a);
		Proxy proxy = j.b(c);
		j.a(c);
		e e1 = new e(f1, proxy);
		e1.a();
		e1.a(d);
		ArrayList arraylist = (ArrayList)e1.d();
		return a_2.a(e1, arraylist);
	}

	public final void b()
	{
		// Changes the value passed to e1.a(d) on later a() calls from 20 to 25.
		d = 25;
	}

	private void a(c searchquery)
	{
		b = searchquery;
	}

	public final void a(d searchbound)
	{
		a = searchbound;
	}
}
