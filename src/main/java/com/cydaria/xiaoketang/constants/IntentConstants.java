/*
 * Keys for Intent extras passed between screens, so that sender and receiver name each value the
 * same way.
 */
package com.cydaria.xiaoketang.constants;

public class IntentConstants {

	/**
	 * Unlike the rest, this is a mutable static flag rather than a key, so it holds state shared
	 * across the process, starting false.
	 */
	public static boolean PARAM_FIRST_EVENT_DIALOG = false;
	public static final String PARAM_PRODUCT_CATEGORY_ID = "categoryId";
	
	public static final String PARAM_PRODUCT_DETAIL = "productDetail";
	public static final String PARAM_PRODUCT_ID = "productId";	
	public static final String PARAM_ARTICLE_CATEGORY = "articleCategory";	

	public static final String PARAM_OPTION_LIST = "optionList";
	public static final String PARAM_OPTION_TITLE = "optionTitle";
	public static final String PARAM_OPTION_SELECT_INDEX = "optionSelectIndex";
	
	public static final String PARAM_CATEGORY_NAME = "categoryName";

	public static final String PARAM_INFORMATION_STEP = "informationStep";
}
