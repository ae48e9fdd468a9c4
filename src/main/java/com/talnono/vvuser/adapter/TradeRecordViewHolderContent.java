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
	public View mDiver;

	public TradeRecordViewHolderContent(View ret) {
		super(ret);
		mImg = (ImageView) ret.findViewById(R.id.traderecord_img);
		mMoney = (TextView) ret.findViewById(R.id.traderecord_money);
		mMoneyTip = (TextView) ret.findViewById(R.id.traderecord_moneyTip);
		mTime = (TextView) ret.findViewById(R.id.traderecord_time);
		mType = (TextView) ret.findViewById(R.id.traderecord_type);
		mButton = (Button) ret.findViewById(R.id.traderecord_button);
		view = ret.findViewById(R.id.traderecord_view);
		mDiver = ret.findViewById(R.id.item_tradeRecord_diver);
	}

	public void update(RecordEntity.Record record, ImageView mImg, final Context context) {

	}

}
