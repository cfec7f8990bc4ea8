/*
 * Binds a list of CModeTime slots to list rows. Each row shows the start and end time, seven day
 * cells styled as selected or normal, an on/off image, and a checkbox whose visibility
 * setShowCheckBox controls. Rows are recycled through a ViewHolder kept in the view tag. The
 * checkbox listener is installed once per inflated view and finds its item through the position in
 * the checkbox tag, then writes mIsSelect back into the shared list. Every mutator calls
 * notifyDataSetChanged so the list redraws.
 */
package com.obnenia.app.UI;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.melvavel.app.R;

import java.util.ArrayList;

public class Adapter_Mode_SetTime extends BaseAdapter {

	/**
	 * Held by reference, so deleteItem and checkbox changes alter the caller's list directly.
	 */
	private ArrayList<CModeTime> lists;
	private Context m_context;
	/**
	 * -1 means nothing is chosen; the value is set through setSelectedPosition and read back
	 * through getSelectedItem.
	 */
	private int selectedPosition = -1;// 选中的位置
	/**
	 * Overwritten on every getView call, so it only refers to the row bound last.
	 */
	private ViewHolder holder = null;
	private boolean mIsShowCheck = false;

	public Adapter_Mode_SetTime(ArrayList<CModeTime> lists, Context context) {
		this.lists = lists;
		m_context = context;
	}

	/**
	 * Removes the first element equal to item, then redraws; positions after it shift down by one.
	 */
	public void deleteItem(CModeTime item) {
		lists.remove(item);
		this.notifyDataSetChanged();
	}

	public void setSelectedPosition(int position) {
		selectedPosition = position;
		notifyDataSetChanged();
	}

	public void setShowCheckBox(boolean isShow) {
		this.mIsShowCheck = isShow;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return lists.size();
	}

	@Override
	public Object getItem(int arg0) {
		return lists.get(arg0);
	}

	public int getSelectedItem() {
		return selectedPosition;
	}

	@Override
	public long getItemId(int position) {
		// The id is the position, so ids change for every row after a deletion.
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		// A fresh view is inflated only when none is recycled, so the lookups and the checkbox
		// listener are set up once per view.
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = LayoutInflater.from(m_context).inflate(
					R.layout.list_time_item, null);

			holder.time1 = (TextView) convertView
					.findViewById(R.id.textview_time1);
			holder.time2 = (TextView) convertView
					.findViewById(R.id.textview_time2);
			holder.time3 = (TextView) convertView
					.findViewById(R.id.textview_time3);
			holder.time4 = (TextView) convertView
					.findViewById(R.id.textview_time4);
			holder.time5 = (TextView) convertView
					.findViewById(R.id.textview_time5);
			holder.time6 = (TextView) convertView
					.findViewById(R.id.textview_time6);
			holder.time7 = (TextView) convertView
					.findViewById(R.id.textview_time7);
			holder.isOpen = (ImageView) convertView
					.findViewById(R.id.image_open);
			holder.start_time = (TextView) convertView
					.findViewById(R.id.textview_start_time);
			holder.end_time = (TextView) convertView
					.findViewById(R.id.textview_end_time);
			holder.check = (CheckBox) convertView
					.findViewById(R.id.checkBox_select);
			convertView.setTag(holder);
			holder.check
					.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
						@Override
						public void onCheckedChanged(CompoundButton arg0,
								boolean arg1) {
							// the row view is recycled, so the bound position is kept in the tag
							int itemPosition = (Integer) arg0.getTag();
							CModeTime item;
							// Both branches store arg1 into mIsSelect on the same object; the set
							// call puts that same reference back.
							if (arg1) {
								item = lists.get(itemPosition);
								item.mIsSelect = true;
								lists.set(itemPosition, item);
								Log.e("checkBox", "true");
							} else {
								item = lists.get(itemPosition);
								item.mIsSelect = false;
								lists.set(itemPosition, item);
								Log.e("checkBox", "false");
							}
						}
					});
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// With an empty list the view is returned unbound, though getCount is then 0.
		if (lists.size() != 0) {
			CModeTime item = lists.get(position);
			holder.start_time.setText(item.mStr_Start_Time);
			holder.end_time.setText(item.mStr_End_Time);
			// Every day flag sets both text colour and background in each branch, so a recycled
			// row never keeps the last item's styling; for example, mIs3 true gives time3
			// main_head_text on settime_bg_select, and false gives main_content_text on
			// settime_bg_nor.
			if (item.mIs1) {
				holder.time1.setTextColor(m_context.getResources().getColor(
						R.color.main_head_text));
				holder.time1.setBackgroundDrawable(m_context.getResources()
						.getDrawable(R.drawable.settime_bg_select));
			} else {
				holder.time1.setBackgroundDrawable(m_context.getResources()
						.getDrawable(R.drawable.settime_bg_nor));
				holder.time1.setTextColor(m_context.getResources().getColor(
						R.color.main_content_text));
			}
			if (item.mIs2) {
				holder.time2.setTextColor(m_context.getResources().getColor(
						R.color.main_head_text));
				holder.time2.setBackgroundDrawable(m_context.getResources()
						.getDrawable(R.drawable.settime_bg_select));
			} else {
				holder.time2.setBackgroundDrawable(m_context.getResources()
						.getDrawable(R.drawable.settime_bg_nor));
				holder.time2.setTextColor(m_context.getResources().getColor(
						R.color.main_content_text));
			}
			if (item.mIs3) {
				holder.time3.setTextColor(m_context.getResources().getColor(
						R.color.main_head_text));
				holder.time3.setBackgroundDrawable(m_context.getResources()
						.getDrawable(R.drawable.settime_bg_select));
			} else {
				holder.time3.setBackgroundDrawable(m_context.getResources()
						.getDrawable(R.drawable.settime_bg_nor));
				holder.time3.setTextColor(m_context.getResources().getColor(
						R.color.main_content_text));

			}
			if (item.mIs4) {
				holder.time4.setTextColor(m_context.getResources().getColor(
						R.color.main_head_text));
				holder.time4.setBackgroundDrawable(m_context.getResources()
						.getDrawable(R.drawable.settime_bg_select));
			} else {
				holder.time4.setBackgroundDrawable(m_context.getResources()
						.getDrawable(R.drawable.settime_bg_nor));
				holder.time4.setTextColor(m_context.getResources().getColor(
						R.color.main_content_text));
			}
			if (item.mIs5) {
				holder.time5.setTextColor(m_context.getResources().getColor(
						R.color.main_head_text));
				holder.time5.setBackgroundDrawable(m_context.getResources()
						.getDrawable(R.drawable.settime_bg_select));
			} else {
				holder.time5.setBackgroundDrawable(m_context.getResources()
						.getDrawable(R.drawable.settime_bg_nor));
				holder.time5.setTextColor(m_context.getResources().getColor(
						R.color.main_content_text));
			}
			if (item.mIs6) {
				holder.time6.setTextColor(m_context.getResources().getColor(
						R.color.main_head_text));
				holder.time6.setBackgroundDrawable(m_context.getResources()
						.getDrawable(R.drawable.settime_bg_select));
			} else {
				holder.time6.setBackgroundDrawable(m_context.getResources()
						.getDrawable(R.drawable.settime_bg_nor));
				holder.time6.setTextColor(m_context.getResources().getColor(
						R.color.main_content_text));
			}
			if (item.mIs7) {
				holder.time7.setTextColor(m_context.getResources().getColor(
						R.color.main_head_text));
				holder.time7.setBackgroundDrawable(m_context.getResources()
						.getDrawable(R.drawable.settime_bg_select));
			} else {
				holder.time7.setBackgroundDrawable(m_context.getResources()
						.getDrawable(R.drawable.settime_bg_nor));
				holder.time7.setTextColor(m_context.getResources().getColor(
						R.color.main_content_text));
			}
			if (item.mIsOpen) {
				holder.isOpen.setImageDrawable(m_context.getResources()
						.getDrawable(R.drawable.settime_on));
			} else {
				holder.isOpen.setImageDrawable(m_context.getResources()
						.getDrawable(R.drawable.settime_off));
			}

			// The tag must be set before setChecked. Changing the state of a recycled box fires
			// the listener, which uses this tag and so writes the current item's own value back
			// instead of another item's.
			holder.check.setTag(position);
			holder.check.setChecked(item.mIsSelect);
			if (mIsShowCheck) {
				holder.check.setVisibility(View.VISIBLE);
			} else {
				// INVISIBLE rather than GONE keeps the checkbox's space, so the row layout does
				// not shift when the mode is toggled.
				holder.check.setVisibility(View.INVISIBLE);
			}
		}
		return convertView;
	}

	/**
	 * Caches the row's child views so recycled rows skip findViewById.
	 */
	public final class ViewHolder {
		public TextView time1;
		public TextView time2;
		public TextView time3;
		public TextView time4;
		public TextView time5;
		public TextView time6;
		public TextView time7;

		public TextView start_time;
		public TextView end_time;

		public ImageView isOpen;
		public CheckBox check;
	}
}
