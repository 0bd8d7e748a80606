/*
 * Shared color palette: named colors pair a lookup key with a hex string for text or markup and an
 * opaque ARGB int for views, and the last few colors have only an int form.
 */
package com.cydaria.xiaoketang.constants;

public class ColorConstants {

	public static final String RED_COLOR = "red";
	public static final String RED_VALUE = "#FF362D";
	/**
	 * The leading FF is full alpha, and the remaining six digits repeat RED_VALUE.
	 */
	public static final int RED = 0xFFFF362D;

	public static final String GRAY_COLOR = "gray";
	public static final String GRAY_VALUE = "#65686E";
	public static final int GRAY = 0xFF65686E;

	public static final String BLACK_COLOR = "black";
	public static final String BLACK_VALUE = "#000000";
	public static final int BLACK = 0xFF000000;

	public static final String GREEN_COLOR = "green";
	public static final String GREEN_VALUE = "#3CB034";
	public static final int GREEN = 0xFF3CB034;

	public static final String BLUE_VALUE = "#3778E9";
	public static final int BLUE = 0xFF2882D6;

	public static final int LIGHT_YELLOW= 0xFFF4BF86;
	
	public static final int LIGHT_BLUE= 0xFF7ABDF3;
}
