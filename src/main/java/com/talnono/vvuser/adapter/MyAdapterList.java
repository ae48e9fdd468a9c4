/*
 * Shows each string of a list the caller supplies as one row of the item_poplist layout.
 */
package com.talnono.vvuser.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.talnono.vvuser.R;

import java.util.List;

/**
 * A list of texts, one row each (the shop's phone numbers in the call popup).
 */
public class MyAdapterList extends BaseAdapter {
	/**
	 * The caller's list itself is kept, so changes to it show after notifyDataSetChanged.
	 */
	private List<String> list;
	private Context context;

	public MyAdapterList(List<String> list, Context context) {
		this.list = list;
		this.context = context;
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public String getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The position doubles as the id.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Reuses a recycled row and inflates a new one only when none is given.
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.item_poplist, parent, false);
		}
		((TextView) convertView.findViewById(R.id.item_poplist_tv)).setText(list.get(position));
		return convertView;
	}
}
