/*
 * Toast helpers. The plain helpers use stock toasts. The typed toast reuses one static Toast and
 * switches its background between the error and normal shapes, and it is cut short 800 ms after
 * each show by posting cancelRunnable. A centered toast is also cached and reused, while the big
 * centered toast is built fresh each call and shows a success or failure image.
 */
package com.talnono.vvuser.tools;

import android.content.Context;
import android.os.Handler;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.talnono.vvuser.R;

public class MyTost {

	public static final int Normal = 1;
	public static final int Error = 2;

	private static View toastRoot;
	/**
	 * The no-argument Handler binds to the looper of whichever thread first loads this class.
	 */
	public static Handler mHandler = new Handler();
	private static View backView;
	/**
	 * Cancels the shared typed toast. It is posted only after mToast has been created.
	 */
	public static Runnable cancelRunnable = new Runnable() {
		@Override
		public void run() {
			mToast.cancel();
		}
	};

	private static Toast mToast;

	private static TextView mCenterTv;

	private static Toast mCenterToast;
	private static TextView tv;

	public static void showShortToast(Context context, String content) {
		Toast.makeText(context, content, Toast.LENGTH_SHORT).show();
	}

	public static void showLongToast(Context context, String content) {
		Toast.makeText(context, content, Toast.LENGTH_LONG).show();
	}
	/**
	 * The first call builds the Toast and caches its views with that context. Later calls only
	 * change the background and the text, so their context is ignored. Any type other than Error
	 * gets the normal background.
	 */
	public static void showTypeToast(Context context, String content, int type) {
		if (mToast == null) {
			mToast = new Toast(context);
			toastRoot = LayoutInflater.from(context).inflate(R.layout.item_toast, null);
			tv = (TextView) toastRoot.findViewById(R.id.toast_tv);
			backView = toastRoot.findViewById(R.id.toast_backView);
			tv.setText(content);
			if (type == Error) {
				backView.setBackgroundResource(R.drawable.shape_toast_error);
			} else {
				backView.setBackgroundResource(R.drawable.shape_toast_normal);
			}
			mToast.setView(toastRoot);
			mToast.setDuration(Toast.LENGTH_SHORT);
		} else {
			if (type == Error) {
				backView.setBackgroundResource(R.drawable.shape_toast_error);
			} else {
				backView.setBackgroundResource(R.drawable.shape_toast_normal);
			}
			setText(content);
		}
		mToast.show();
		// Cancels after 800 ms, which is shorter than LENGTH_SHORT.
		mHandler.postDelayed(cancelRunnable, 800);
	}

	/**
	 * time and context take effect only on the first call; later calls just replace the text.
	 */
	public static void showCenterToast(Context context, String content,int time) {
		if (mCenterToast == null) {
			mCenterToast = new Toast(context);
			View toastRoot = LayoutInflater.from(context).inflate(R.layout.toast_center, null);
			mCenterTv = (TextView) toastRoot.findViewById(R.id.toast_center_tv);
			mCenterToast.setView(toastRoot);
			mCenterToast.setDuration(time);
			mCenterToast.setGravity(Gravity.CENTER, 0, 0);
		}
		mCenterTv.setText(content);
		mCenterToast.show();
	}
	
	public static void showBigToast(Context context, String content,int time,boolean isSuccess) {
			Toast toast = new Toast(context);
			View toastRoot = LayoutInflater.from(context).inflate(R.layout.toast_sendsuccess, null);
			toast.setView(toastRoot);
			toast.setDuration(time);
			TextView contentTv = (TextView) toastRoot.findViewById(R.id.toast_tv);
			contentTv.setText(content);
			ImageView img =(ImageView) toastRoot.findViewById(R.id.img);
			if(isSuccess){
				// Image level 1 marks success and level 0 failure, which picks the matching level
				// of the image's drawable.
				img.setImageLevel(1);
			}else{
				img.setImageLevel(0);
			}
			toast.setGravity(Gravity.CENTER, 0, 0);
		toast.show();
	}

	/**
	 * Relies on showTypeToast having run once; before that, tv is null.
	 */
	public static void setText(String msg) {
		tv.setText(msg);
	}

}
