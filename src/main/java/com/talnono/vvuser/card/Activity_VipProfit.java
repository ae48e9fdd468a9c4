/*
 * Shows a shop's member-earnings page: it reads a ShopEntity from the launching intent, posts the
 * user token and shop id to the shop-info endpoint, and fills a 12-column chart view and two
 * summary fields from the reply. A touch listener on the chart turns the finger's x position into
 * a column index from 1 to 12. The spinner, the error view and the content follow the isFirst and
 * isFinish flags: a first request clears isFinish, onFinished sets it, and the first successful
 * reply reveals the content.
 */
package com.talnono.vvuser.card;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.talnono.vvuser.ActivityBase;
import com.talnono.vvuser.MyApplication;
import com.talnono.vvuser.R;
import com.talnono.vvuser.entity.ShopEntity;
import com.talnono.vvuser.entity.VipGraph;
import com.talnono.vvuser.tools.MyDialogTools;
import com.talnono.vvuser.tools.MyTost;
import com.talnono.vvuser.views.MyVipInViews;
import com.google.gson.Gson;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

@ContentView(R.layout.activity_vipprofit)
public class Activity_VipProfit extends ActivityBase {

	@ViewInject(R.id.headView_title)
	private TextView mTitle;
	@ViewInject(R.id.mVipInView)
	private MyVipInViews mVipView;
	@ViewInject(R.id.mains)
	private View mMains;
	@ViewInject(R.id.mBorrowCount)
	private TextView mLastCount;
	@ViewInject(R.id.mBorrowMoney)
	private TextView mLastMoney;

	ShopEntity shopEntity;

	@ViewInject(R.id.firstLoading)
	private View mLoading;
	@ViewInject(R.id.item_netwrong)
	private View mNetWrong;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		x.view().inject(this);
		initViews();
	}

	private void initViews() {
		isDark(true, R.color.colorTrans, R.color.colorDark);
		mTitle.setText("会员收益");
		// The "data" extra must hold a ShopEntity, because getData reads its shop id to build the
		// request.
		shopEntity = (ShopEntity) getIntent().getSerializableExtra("data");
		mVipView.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View view, MotionEvent motionEvent) {
				int width = view.getWidth();
				// Integer division gives each of the 12 columns width / 12 pixels, so a 1200-pixel
				// view has 100-pixel columns.
				int avg = width / 12;

				// Map the touch position to one of the 12 monthly columns
				switch (motionEvent.getAction()) {
					case MotionEvent.ACTION_DOWN:
						float downX = motionEvent.getX();
						// Columns are 1-based: x = 350 gives 350 / 100 + 1 = 4. When the width is
						// not a multiple of 12, x near the right edge can reach 13 (width 1210, x
						// = 1205 gives 13), which the clamp turns into 12.
						int index = (int) (downX / avg) + 1;
						if (index <= 1) {
							index = 1;
						}
						if (index >= 12) {
							index = 12;
						}
						mVipView.setCurrentIndex(index);
						break;
					case MotionEvent.ACTION_MOVE:
						// A drag is mapped the same way as a press, so the selected column follows
						// the finger.
						index = (int) (motionEvent.getX() / avg) + 1;
						if (index <= 1) {
							index = 1;
						}
						if (index >= 12) {
							index = 12;
						}
						mVipView.setCurrentIndex(index);
						break;
				}
				// Returning true claims the gesture, so the view keeps getting MOVE events after
				// the DOWN.
				return true;
			}
		});
		getData();

	}

	/**
	 * Runs 500 ms after a first load starts and shows the spinner only if the request is still
	 * running then, so a fast reply never flashes it.
	 */
	Handler mHandler = new Handler(new Handler.Callback() {
		@Override
		public boolean handleMessage(Message message) {
			if (!isFinish) {
				mLoading.setVisibility(View.VISIBLE);
				mLoading.startAnimation(mRotating);
			}
			return false;
		}
	});

	private void getData() {
		// Only while isFirst holds are the content and error views hidden and the delayed spinner
		// message posted.
		if (isFirst) {
			isFinish = false;
			mNetWrong.setVisibility(View.GONE);
			mMains.setVisibility(View.GONE);
			mHandler.sendEmptyMessageDelayed(1, 500);
		}

		RequestParams params = new RequestParams("https://api.example/api.php?op=user_page&a=ShopInfo");
		params.addBodyParameter("token", MyApplication.user.getToken());
		params.addBodyParameter("shopid", shopEntity.getShopid());

		x.http().post(params, new Callback.CommonCallback<String>() {
			@Override
			public void onSuccess(String result) {
				// The content is revealed for any reply that arrives, before the body is read, so
				// a refused reply still leaves the page visible.
				if (isFirst) {
					isFirst = false;
					mMains.setVisibility(View.VISIBLE);
				}

				try {
					JSONObject object = new JSONObject(result);
					if (object.getBoolean("success")) {
						// The "content" field is itself a JSON string, parsed a second time to
						// reach "ownerinfo", which Gson maps onto OwnerInfo.
						object = new JSONObject(object.getString("content"));
						OwnerInfo ownerinfo = new Gson().fromJson(object.getString("ownerinfo"), OwnerInfo.class);
						// Without owner info, isFirst is set back and the error view shows in
						// place of the content, as after a failed first load.
						if (ownerinfo == null) {
							isFirst = true;
							mNetWrong.setVisibility(View.VISIBLE);
							mMains.setVisibility(View.GONE);
						} else {
							setting(ownerinfo);
						}
					} else {
						String content = object.getString("content");
						// If the message matches one of the three session-error strings, a dialog
						// appears whose confirm button calls MyApplication.exit. Any other message
						// is only shown as a toast.
						if (!TextUtils.equals(getResources().getString(R.string.noExistToken), content) &&
								!TextUtils.equals(getResources().getString(R.string.lock), content) &&
								!TextUtils.equals(getResources().getString(R.string.userNoExist), content)) {
							MyTost.showCenterToast(context, object.getString("content"), 50);
						} else {
							MyDialogTools.showDialogSingleReturn(context, "账号已在其他设备登录，请重新登录", new MyDialogTools.CilickSure() {
								@Override
								public void sure() {
									MyApplication.exit(context);
								}
							});
						}
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onError(Throwable ex, boolean isOnCallback) {
				// Before the first success the error view replaces the page; after it, a failure
				// only raises a toast.
				if (isFirst) {
					mNetWrong.setVisibility(View.VISIBLE);
				} else {
					MyTost.showCenterToast(context, getResources().getString(R.string.netWrong), 50);
				}
			}

			@Override
			public void onCancelled(CancelledException e) {

			}

			@Override
			public void onFinished() {
				// Runs after success and after error, so isFinish becomes true and the spinner
				// stops either way. A delayed spinner message that arrives later then shows
				// nothing.
				isFinish = true;
				mLoading.clearAnimation();
				mLoading.setVisibility(View.GONE);
			}
		});
	}

	private void setting(OwnerInfo ownerinfo) {
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		mVipView.setList(ownerinfo.items, dm.density);
		// Empty text or the literal text "null" counts as no value, so the count shows 0 and the
		// profit shows 0.00.
		if (TextUtils.isEmpty(ownerinfo.lastavglent) || TextUtils.equals("null", ownerinfo.lastavglent)) {
			mLastCount.setText("0");
		} else {
			mLastCount.setText(ownerinfo.lastavglent);
		}
		if (TextUtils.equals("null", ownerinfo.lastavgprofit) || TextUtils.isEmpty(ownerinfo.lastavgprofit)) {
			mLastMoney.setText("0.00");
		} else {
			mLastMoney.setText(ownerinfo.lastavgprofit);
		}
	}

	@Event({R.id.headView_back})
	private void onClickMethod(View view) {
		switch (view.getId()) {
			case R.id.headView_back:
				onBackPressed();
				break;
		}
	}

	/**
	 * Gson target for the "ownerinfo" JSON, with field names matching its keys. This page reads
	 * only lastavglent, lastavgprofit and items.
	 */
	public class OwnerInfo {
		public String sname;
		public String logo;
		public String corebusiness;
		public String lastavglent;
		public String lastavgprofit;
		public List<VipGraph> items;
	}
}
