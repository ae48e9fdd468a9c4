/*
 * Holds the date header row of a grouped record list: a title text view and a spacer view, both
 * found by id once when the holder is built.
 */
package com.talnono.vvuser.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.talnono.vvuser.R;
import com.talnono.vvuser.entity.RecordEntity;

public class TradeRecordViewHolderTitle extends RecyclerView.ViewHolder {
	public TextView mTitle;
	public View mEmp;

	public TradeRecordViewHolderTitle(View itemView) {
		super(itemView);
		mTitle = (TextView) itemView.findViewById(R.id.item_title_tv);
		mEmp = itemView.findViewById(R.id.item_title_emp);
	}

	public void update(RecordEntity.Items group) {
		mTitle.setText(group.getDate());
	}
}
