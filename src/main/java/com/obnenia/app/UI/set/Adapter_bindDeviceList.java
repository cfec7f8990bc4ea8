/*
 * A BaseAdapter that draws one row per device. Each row shows name, number and online state;
 * offline rows add a prompt icon, and online rows add the open state and a speed label. The delete
 * button sends the device number and row position to Act_Device_manage.mInstance when the context
 * is that activity, and to Act_DeviceList.mInstance otherwise. addItemAll, addItem and remove
 * change the list without notifying, so callers must call notifyDataSetChanged themselves;
 * setSelectedPosition notifies on its own.
 */
package com.obnenia.app.UI.set;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.obnenia.app.UI.Act_DeviceList;
import com.melvavel.app.R;

import java.util.ArrayList;
import java.util.List;

public class Adapter_bindDeviceList extends BaseAdapter {

	/**
	 * The constructor replaces this with the caller's list by reference, so the adapter and the
	 * caller share a single list.
	 */
	private ArrayList<user> lists = new ArrayList<user>();
	private ViewHolder holder;
	private Context m_context;
	private View view;
	private float downX, upX;
	private Animation animation;
	private Button button;
	/**
	 * -1 means nothing is selected until setSelectedPosition is called.
	 */
	private int selectedPosition = -1;

	public Adapter_bindDeviceList(ArrayList<user> list, Context context) {
		this.lists = list;
		this.m_context = context;
		animation = AnimationUtils.loadAnimation(context, R.anim.push_left_out);
	}

	/**
	 * A null or empty argument returns early and keeps the current rows, so this method cannot be
	 * used to clear the list.
	 */
	public void addItemAll(List<user> aUsers) {
		if (aUsers == null || aUsers.size() == 0)
			return;
		lists.clear();
		lists.addAll(aUsers);
	}

	public void addItem(user aUser) {
		lists.add(aUser);
	}

	public void remove(int position) {
		// Removes by index; throws IndexOutOfBoundsException when the position is out of range.
		lists.remove(position);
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
	public Object getItem(int arg0) {
		return lists.get(arg0);
	}

	public int getSelectedItem() {
		return selectedPosition;
	}

	@Override
	public long getItemId(int position) {
		// The id is simply the position, so ids move when rows are removed.
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		// Child views and the offline prompt's listener are bound only when a row is first
		// inflated. Recycled rows get their holder back from the tag; the delete button's
		// listener is set on every call, for the row's current position.
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = LayoutInflater.from(m_context).inflate(R.layout.list_device_item, null);
			holder.image_deviceicon = (ImageView) convertView.findViewById(R.id.imageicon);
			holder.text_name = (TextView) convertView.findViewById(R.id.textview_username);
			holder.text_num = (TextView) convertView.findViewById(R.id.textview_usernum);
			holder.text_online = (TextView) convertView.findViewById(R.id.textview_online);
			holder.text_open = (TextView) convertView.findViewById(R.id.textview_open);
			holder.text_speed = (TextView) convertView.findViewById(R.id.textview_speed);
			holder.image_offpro = (ImageView) convertView.findViewById(R.id.image_offpro);
			holder.but_del = (Button) convertView.findViewById(R.id.but_del);
			convertView.setTag(holder);
			holder.image_offpro.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View arg0) {
					Act_DeviceList.mInstance.onDialogOffPro();
				}
			});
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// The listener is re-created on every call so it captures the row's current position. The
		// size check skips stale presses: if three rows were drawn and one was then removed,
		// pressing row 2 finds 2 < 2 false and does nothing.
		holder.but_del.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				if (position < lists.size()) {
					if (button != null) {
						button.setVisibility(View.GONE);
					}
					if (m_context instanceof Act_Device_manage)
						Act_Device_manage.mInstance.onDeleteDevice(lists.get(position).getNum(), position);
					else
						Act_DeviceList.mInstance.onDialogDeleteDevice(lists.get(position).getNum(), position);
				}
			}
		});
		// When the list is empty, the row is returned without its views being bound.
		if (lists.size() != 0) {
			user nuser = lists.get(position);
			// Each branch sets the visibility of text_open, text_speed and image_offpro, so a
			// recycled row never keeps the previous device's state.
			if (nuser.mIsonline == false) {
				holder.text_name.setTextColor(m_context.getResources().getColor(R.color.device_off));
				holder.text_num.setTextColor(m_context.getResources().getColor(R.color.device_off));
				holder.image_deviceicon.setImageDrawable(m_context.getResources().getDrawable(R.drawable.device_off));
				holder.text_online.setTextColor(m_context.getResources().getColor(R.color.device_off));
				holder.text_name.setText(nuser.getName());
				holder.text_num.setText(nuser.getNum());
				holder.text_online.setText(m_context.getResources().getString(R.string.device_offline));
				holder.text_open.setVisibility(View.GONE);
				holder.text_speed.setVisibility(View.GONE);
				holder.image_offpro.setVisibility(View.VISIBLE);
			} else {
				holder.text_name.setTextColor(m_context.getResources().getColor(R.color.device_list));
				holder.text_num.setTextColor(m_context.getResources().getColor(R.color.device_list));
				holder.image_deviceicon.setImageDrawable(m_context.getResources().getDrawable(R.drawable.device_on));
				holder.text_online.setTextColor(m_context.getResources().getColor(R.color.device_list));
				holder.text_online.setText(m_context.getResources().getString(R.string.device_online));
				holder.text_name.setText(nuser.getName());
				holder.text_num.setText(nuser.getNum());
				holder.text_open.setVisibility(View.VISIBLE);
				holder.text_speed.setVisibility(View.VISIBLE);
				holder.image_offpro.setVisibility(View.GONE);
				// Only 1 counts as open; any other value shows the closed text.
				if (nuser.mIsopen == 1) {
					holder.text_open.setText(m_context.getResources().getString(R.string.device_open));
				} else {
					holder.text_open.setText(m_context.getResources().getString(R.string.device_close));
				}
				holder.text_speed.setText(getSpeed(nuser.mSpeed));
			}
		}
		return convertView;
	}

	public final class ViewHolder {
		public ImageView image_deviceicon,image_offpro;
		public TextView text_name, text_num, text_online, text_open, text_speed;
		public Button but_del;
	}

	/**
	 * Maps 1 to high and 2 to low. 3 and any other value map to auto, so for example 0 shows the
	 * auto label.
	 */
	public String getSpeed(int speed) {
		String str;
		switch (speed) {
		case 1:
			str = m_context.getResources().getString(R.string.speed_high);
			break;
		case 2:
			str = m_context.getResources().getString(R.string.speed_low);
			break;
		case 3:
			str = m_context.getResources().getString(R.string.speed_auto);
			break;
		default:
			str = m_context.getResources().getString(R.string.speed_auto);
			break;
		}
		return str;
	}
	
}
