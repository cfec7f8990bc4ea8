/*
 * Shows each user's number in a list_grant_item row whose delete button passes that number and the
 * row position to Act_Set_UserGrent.mInstance.deleteGrant. The adapter reads the caller's list
 * directly, so rows follow that list after notifyDataSetChanged.
 */
package com.obnenia.app.UI.set;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.TextView;

import com.melvavel.app.R;

import java.util.ArrayList;

/**
 * 已授权号码列表, 每行带删除按钮. 使用调用者的列表本身.
 */
public class Adpater_userGrantList extends BaseAdapter {

	private ArrayList<user> lists;
	private Context m_context;
	private int selectedPosition = -1;

	public Adpater_userGrantList(ArrayList<user> list, Context context) {
		this.lists = list;
		this.m_context = context;
	}

	public void setSelectedPosition(int position) {
		selectedPosition = position;
		this.notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return lists.size();
	}

	@Override
	public Object getItem(int position) {
		return lists.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = LayoutInflater.from(m_context).inflate(R.layout.list_grant_item, parent, false);
		}
		TextView text_num = (TextView) convertView.findViewById(R.id.textview_usernum);
		Button but_del = (Button) convertView.findViewById(R.id.but_del);
		text_num.setText(lists.get(position).getNum());
		// A new listener is set on every bind, so a recycled row's button acts on the position the
		// row now shows.
		but_del.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The position was captured at bind time, and the check keeps a tap made after the
				// list shrank from reading past its end.
				if (position < lists.size()) {
					Act_Set_UserGrent.mInstance.deleteGrant(lists.get(position).getNum(), position);
				}
			}
		});
		return convertView;
	}
}
