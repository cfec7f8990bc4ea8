/*
 * Feeds a Spinner from a list of askQuestion entries, showing each entry's mStrQuestion both in
 * the closed spinner and in the drop-down through one shared binding method.
 */
package com.obnenia.app.UI;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.ArrayList;

/**
 * 安全问题下拉框适配器, 直接使用传入的列表
 */
public class Adapter_spinner extends BaseAdapter {
	private Context mContext;
	private ArrayList<askQuestion> mList;

	public Adapter_spinner(Context context, ArrayList<askQuestion> list) {
		mContext = context;
		// The caller's list is kept by reference, so the caller's later changes show after
		// notifyDataSetChanged.
		mList = list;
	}

	@Override
	public int getCount() {
		return mList.size();
	}

	@Override
	public Object getItem(int position) {
		// Returns the question text, not the list entry itself.
		return mList.get(position).mStrQuestion;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		return bindView(position, convertView, parent, android.R.layout.simple_spinner_item);
	}

	@Override
	public View getDropDownView(int position, View convertView, ViewGroup parent) {
		return bindView(position, convertView, parent, android.R.layout.simple_spinner_dropdown_item);
	}

	private View bindView(int position, View convertView, ViewGroup parent, int layout) {
		if (convertView == null) {
			// Both platform layouts have a TextView as their root, which the cast below relies on;
			// recycled views are reused as they are.
			convertView = LayoutInflater.from(mContext).inflate(layout, parent, false);
		}
		((TextView) convertView).setText(mList.get(position).mStrQuestion);
		return convertView;
	}
}
