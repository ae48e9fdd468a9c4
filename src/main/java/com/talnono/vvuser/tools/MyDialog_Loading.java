/*
 * A dialog with a spinning image, shown by startLoading and hidden by stopLoading. The isLock flag
 * decides whether the back key may cancel it. Outside touches never cancel it, and the views are
 * built once in the constructor.
 */
package com.talnono.vvuser.tools;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;

import com.talnono.vvuser.MyApplication;
import com.talnono.vvuser.R;

/**
 * 对话框_登录等待框
 * 
 */
public class MyDialog_Loading extends Dialog {

	private ImageView mImg;

	private boolean isLock;

	/**
	 * if isLock is true, the back key is consumed and can't cancel the
	 * Dialog
	 * 
	 * @param context
	 *            上下文
	 * @param isLock
	 *            为 true 时不可通过返回键取消
	 */
	public MyDialog_Loading(Context context, boolean isLock) {
		// The style is fixed. initViews must run before the dialog is shown, because startLoading
		// uses mImg.
		super(context, R.style.dialog_register_login);
		this.isLock = isLock;
		initViews(context);
		this.setCanceledOnTouchOutside(false);
	}

	private void initViews(Context context) {
		View view = LayoutInflater.from(context).inflate(R.layout.dialog_loading, null);
		mImg = (ImageView) view.findViewById(R.id.spinnerImageView);
		setContentView(view);
		this.setOnKeyListener(new DialogInterface.OnKeyListener() {
			@Override
			public boolean onKey(DialogInterface dialogInterface, int keyCode, KeyEvent keyEvent) {
				// Returning true consumes the back key. Returning false lets the normal cancel
				// happen.
				if (keyCode == KeyEvent.KEYCODE_BACK && isLock) {
					return true;
				} else {
					return false;
				}
			}
		});
	}

	/**
	 * 开启Dialog动画
	 * 
	 * @param showAnim
	 *            是否显示中间动画
	 */
	public void startLoading(boolean showAnim) {
		// When showAnim is false the image is hidden, but the animation is still started on it
		// before show.
		if (showAnim) {
			mImg.setVisibility(View.VISIBLE);
		} else {
			mImg.setVisibility(View.GONE);
		}
		mImg.startAnimation(MyApplication.mRotate);
		show();
	}

	public void stopLoading() {

		// Clearing the animation before dismiss lets the next startLoading restart the spin from
		// scratch.
		mImg.clearAnimation();
		dismiss();
	}

}
