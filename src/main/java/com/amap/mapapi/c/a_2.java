/*
 * Holds a paged result set whose page count is a ceiling division capped at 30. Slot 1 of an
 * internal list holds the first page, and b() returns that cached list or, when it is null, calls
 * a() then d() on the fetcher and stores the result.
 */
package com.amap.mapapi.c;

import java.util.ArrayList;
import java.util.List;

public final class a_2 {
	private int a;
	private e c;
	private ArrayList b;

	static a_2 a(e pagefetcher, ArrayList list)
	{
		return new a_2(pagefetcher, list);
	}

	private a_2(e pagefetcher, ArrayList list)
	{
		c = pagefetcher;
		a = a(pagefetcher.g());
		a(list);
	}

	private int a(int poicount)
	{
		int temp = c.f();
		// Ceiling division: 45 and a page size of 20 give (45 + 19) / 20 = 3. A zero c.f() throws
		// ArithmeticException.
		int count = (poicount + (temp - 1)) / temp;
		if(count > 30)
			count=30;
		return count;
	}

	private void a(ArrayList list)
	{
		b = new ArrayList();
		// The list has a + 1 slots with index 0 left null, so slot 1 holds the first page.
		for(int count = 0; count <= a; count++)
		{
			b.add(null);
		}
		
		// With zero pages the list has one slot, so set(1) would be out of range.
		if(a > 0 )
			b.set(1, list);
	}

	public final int a()
	{
		return a;
	}

	private boolean c()
	{
		return a > 0;
	}
	
	private List d()
	{
		if(!c())
			throw new IllegalArgumentException("page out of range");
		else
			return (List)b.get(1);
	}

	/**
	 * 加载第一页结果
	 *
	 * @SuppressAllChecks
	 */
	public final List b()
		throws com.amap.mapapi.core.a_2
	{
		ArrayList a1=null;
		// Zero pages return null without touching the fetcher.
		if(a==0) return a1;
		List pagelist = d();
	
		if(pagelist != null)
		{
			a1 = (ArrayList)pagelist;
		} else
		{
			// Slot 1 is empty here, so the page is fetched through c and cached for later calls.
			c.a();
			a1 = (ArrayList)c.d();
			b.set(1, a1);
		}
		return a1;
	}
}
