/*
 * Holds the page size constants shared by the biz classes, which extend it to use them
 * unqualified.
 */
package cn.ixsario.api.biz;

public class BaseBiz {

	public static final int DEFAULT_PAGE_COUNT = 20;
	public static final int DEFAULT_PAGE_COUNT_10 = 10;
}
