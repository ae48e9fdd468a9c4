/*
 * Shows a single modal tips dialog with one confirm button, kept in static fields. A call made
 * while it is still showing is ignored. Outside touches and the back key cannot close it, so the
 * button is the only way out: it dismisses the dialog and then runs the callback.
 */
package com.talnono.vvuser.tools;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.talnono.vvuser.R;

public class MyDialogTools {

	private static Dialog mDialog = null;
	private static View mBtn;
	private static TextView tv;

	/**
	 * Each accepted call inflates a new view and replaces the static dialog, which keeps a
	 * reference to the given context.
	 */
	public static void showDialogSingleReturn(Context context, String content, final CilickSure sure) {
		if(mDialog == null || !mDialog.isShowing()){
			View view = LayoutInflater.from(context).inflate(R.layout.dialog_single_tips, null);
			mDialog = new Dialog(context, R.style.dialog);
			mDialog.setCanceledOnTouchOutside(false);  
			tv = (TextView) view.findViewById(R.id.dialog_tv);
			mBtn = view.findViewById(R.id.dialog_sure);

			mBtn.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					mDialog.dismiss();
					sure.sure();

				}
			});

			mDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
				@Override
				public boolean onKey(DialogInterface dialogInterface, int keyCode, KeyEvent keyEvent) {
					// Consumes the back key while the dialog is showing; otherwise the default
					// handling applies.
					if (keyCode == KeyEvent.KEYCODE_BACK && mDialog.isShowing()) {
						return true;
					} else {
						return false;
					}
				}
			});

			tv.setText(content);

			mDialog.setContentView(view);

			mDialog.show();
		}

	}

	public interface CilickSure {
		public void sure();
	}
}
