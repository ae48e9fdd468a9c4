/*
 * Holds the views of one trade-record row in a recycler list, looking each one up once by id when
 * the holder is built, so binding code can set them directly through the public fields.
 */
package com.talnono.vvuser.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.talnono.vvuser.R;
import com.talnono.vvuser.entity.RecordEntity;

public class TradeRecordViewHolderContent extends RecyclerView.ViewHolder {
	public ImageView mImg;
	public TextView mMoney;
	public TextView mMoneyTip;
	public TextView mTime;
	public TextView mType;
	public Button mButton;
	public View view;
	public View mDivider;

	/**
	 * The item view must be inflated from a layout that contains all of these ids, because
	 * findViewById returns null for any id it cannot find.
	 */
	public TradeRecordViewHolderContent(View itemView) {
		super(itemView);
		mImg = (ImageView) itemView.findViewById(R.id.traderecord_img);
		mMoney = (TextView) itemView.findViewById(R.id.traderecord_money);
		mMoneyTip = (TextView) itemView.findViewById(R.id.traderecord_moneyTip);
		mTime = (TextView) itemView.findViewById(R.id.traderecord_time);
		mType = (TextView) itemView.findViewById(R.id.traderecord_type);
		mButton = (Button) itemView.findViewById(R.id.traderecord_button);
		view = itemView.findViewById(R.id.traderecord_view);
		mDivider = itemView.findViewById(R.id.item_tradeRecord_diver);
	}

	public void update(RecordEntity.Record record, ImageView mImg, final Context context) {

	}

}
