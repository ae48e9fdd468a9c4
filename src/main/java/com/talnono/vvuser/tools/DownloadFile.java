package com.talnono.vvuser.tools;

import android.content.Context;

import java.io.File;

import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.x;

/**
 * Fetches url into getDir()/fileName, the app's own storage, and hands the saved file to
 * onSuccess, in the manner of FileUtils.DeleteFiles. A failed download shows a toast.
 */
public class DownloadFile {
	private Context context;
	private String url;
	private String fileName;
	private MyDialog_Loading loading;

	public DownloadFile(Context context, String url, String fileName) {
		this.context = context;
		this.url = url;
		this.fileName = fileName;
	}

	/** The folder the file is saved in. */
	protected String getDir() {
		File dir = new File(context.getFilesDir(), "download");
		dir.mkdirs();
		return dir.getPath();
	}

	/** Starts the download; showLoading keeps the loading dialog up until it ends. */
	public void start(boolean showLoading) {
		if (showLoading) {
			loading = new MyDialog_Loading(context, true);
			loading.startLoading(true);
		}
		RequestParams params = new RequestParams(url);
		params.setSaveFilePath(new File(getDir(), fileName).getPath());
		params.setAutoRename(false);
		x.http().get(params, new Callback.CommonCallback<File>() {
			@Override
			public void onSuccess(File file) {
				DownloadFile.this.onSuccess("success", file.getPath());
			}

			@Override
			public void onError(Throwable ex, boolean isOnCallback) {
				MyTost.showBigToast(context, "下载失败", 50, false);
			}

			@Override
			public void onCancelled(CancelledException cex) {
			}

			@Override
			public void onFinished() {
				if (loading != null) {
					loading.stopLoading();
				}
			}
		});
	}

	/** Called on the main thread when the file is saved at path; result is "success". */
	protected void onSuccess(String result, String path) {
	}
}
