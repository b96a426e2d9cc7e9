/*
 * Shared static screen size, zero until some caller assigns it.
 */
package com.dormefen.sdk.lib.widget.floatview.bean;

/**
 * 相关的常量类
 * 
 */
public class FloatWindowContant {

    public static int screenWidth = 0;
	public static int screenHeight = 0;
}
