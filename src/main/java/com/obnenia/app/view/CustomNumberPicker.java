/*
 * Subclasses NumberPicker without adding behaviour; the three constructors pass straight through,
 * so the view can be created in code or inflated from XML with attributes and a style.
 */
package com.obnenia.app.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.NumberPicker;

/**
 * 布局里使用的 NumberPicker，调用者只用 NumberPicker 自己的方法。
 */
public class CustomNumberPicker extends NumberPicker {

	public CustomNumberPicker(Context context) {
		super(context);
	}

	public CustomNumberPicker(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public CustomNumberPicker(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}
}
