/*
 * Static helpers for files under the external storage root: they build paths, create and delete
 * files and directories, write text, read asset text and decode images from disk into smaller
 * Bitmaps, re-encoding them as JPEG files or Base64 text. Each image helper decodes twice, first
 * reading only the bounds to choose a sample size and then decoding the pixels. getStringFromImage
 * and compressCameraFile both build on getBitmapFromImage. The nested DeleteFiles resolves its
 * folder through getFilePath, passes each entry to an overridable hook on a background task or on
 * the caller's thread, and reports the outcome with toasts.
 */
package com.talnono.vvuser.tools;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Environment;
import android.util.Base64;
import android.util.Log;
import android.widget.Toast;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;

public class FileUtils {

	/**
	 * dir counts as absolute only when it starts with the storage root string; otherwise it is
	 * appended to the root. Missing folders are created with mkdirs, whose result is ignored.
	 * fileName is appended with no separator, so dir must end in one: with root R, dir
	 * "/download/" and fileName "a.txt" the result is R + "/download/a.txt". A null dir throws.
	 */
	public static String getFilePath(String dir,String fileName){
		String localPath=Environment.getExternalStorageDirectory().toString();
		if(dir.indexOf(localPath)!=0){
			localPath=localPath+dir;
		}else{
			localPath=dir;
		}
		File file=new File(localPath);
		if(!file.exists()){
			file.mkdirs();
		}
		return localPath+fileName;
	}
	
	
	/**
	 * @param dir "/download/files/photo"
	 */
	public static String createFileDir(String dir){
		// Splitting "/download/files/photo" on "/" gives "", "download", "files" and "photo". The
		// empty segment is skipped and each level is made with mkdir in order, so every parent
		// exists before its child. The result is R/download/files/photo/ with a trailing
		// separator.
		String localPath=Environment.getExternalStorageDirectory().toString();
		String[] dirs=dir.split("/");
		for(int i=0;i<dirs.length;i++){
			String mdir=dirs[i];
			if(mdir.equals("")){
				continue;
			}
			localPath=localPath+File.separator+mdir;
			File file=new File(localPath);
			if(!file.exists()){
				file.mkdir();
			}
		}
		localPath=localPath+File.separator;
		return localPath;
	}

	/**
	 * A missing file is a no-op, and the result of delete is ignored.
	 */
	public static void deleteFile(String path) {
		File file = new File(path);
		if (file.exists()) {
			file.delete();
		}
	}


	/**
	 * FileOutputStream truncates any existing file rather than appending. Bytes use the platform
	 * default charset. The parent folder must already exist, and every failure is only printed, so
	 * the caller cannot tell whether the write succeeded.
	 */
	public static void saveToFile(String data, String path) {
		File file = new File(path);
		try {
			FileOutputStream outStream = new FileOutputStream(file);
			try {
				outStream.write(data.getBytes());
			} finally {
				outStream.close();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Adds no separator, so path should begin with "/".
	 */
	public static String getFullPath(String path) {
		String localPath = Environment.getExternalStorageDirectory().toString();
		return localPath + path;
	}




	/**
	 * 根据路径获取本地图片并压缩
	 */
	public static Bitmap getBitmapFromImage(Context context,String path,int width){
		Bitmap bitmap;
		BitmapFactory.Options bmpFactoryOptions=new BitmapFactory.Options();
		// With inJustDecodeBounds set, this pass returns no pixels and only fills outWidth and
		// outHeight.
		bmpFactoryOptions.inJustDecodeBounds=true;
		bitmap=BitmapFactory.decodeFile(path, bmpFactoryOptions);

		// Integer division: a 4000x3000 image with width 1000 gives heightRatio 3 and widthRatio
		// 4, so the sample is 4. A width of 0 throws ArithmeticException.
		int heightRatio=bmpFactoryOptions.outHeight/width;
		int widthRatio=bmpFactoryOptions.outWidth/width;
		int inSampleRate=1;
		// Ratios of 1 or less keep full size. Because the factor is truncated, the result can
		// still be wider than width.
		if(heightRatio>1||widthRatio>1){
			inSampleRate=Math.max(heightRatio, widthRatio);
		}
		bmpFactoryOptions.inSampleSize=inSampleRate;
		bmpFactoryOptions.inJustDecodeBounds=false;
		bitmap=BitmapFactory.decodeFile(path, bmpFactoryOptions);
		return bitmap;
	}


	/**
	 * Samples by the height ratio, then scales to exactly height pixels high, keeping the aspect
	 * ratio. A 3000x4000 image with height 500 gives ratio 8, decodes at about 375x500 and scales
	 * to newWidth 500*3000/4000 = 375.
	 */
	public static Bitmap getBitmapFromImageByHeightExact(Context context,String path,int height){
		Bitmap bitmap;
		BitmapFactory.Options bmpFactoryOptions=new BitmapFactory.Options();
		bmpFactoryOptions.inJustDecodeBounds=true;
		bitmap=BitmapFactory.decodeFile(path, bmpFactoryOptions);
		int oldWidth=bmpFactoryOptions.outWidth;
		int oldHeight=bmpFactoryOptions.outHeight;

		int heightRatio=bmpFactoryOptions.outHeight/height;
		int inSampleRate=1;
		if(heightRatio>1){
			inSampleRate=Math.max(heightRatio,1);
		}
		bmpFactoryOptions.inSampleSize=inSampleRate;
		bmpFactoryOptions.inJustDecodeBounds=false;
		bitmap=BitmapFactory.decodeFile(path, bmpFactoryOptions);
		if(bitmap!=null){
			// The double arithmetic keeps the fractional aspect ratio until the final cast
			// truncates it.
			int newWidth=(int) (height*1.0*oldWidth/oldHeight);
			Bitmap scaledBitmap= Bitmap.createScaledBitmap(bitmap, newWidth,height, true);
			bitmap.recycle();
			bitmap=scaledBitmap;
		}
		return bitmap;
	}


	/**
	 * 根据路径获取本地图片并转化为Base64String
	 */
	public static String getStringFromImage(Context context,String path,int width){
		// Returns null when the image cannot be decoded.
		Bitmap bitmap=getBitmapFromImage(context, path, width);
		if(bitmap==null){
			return null;
		}
		ByteArrayOutputStream baos=new ByteArrayOutputStream();
		// The bitmap is recycled right after compressing, because only the JPEG bytes are needed.
		bitmap.compress(Bitmap.CompressFormat.JPEG, 90, baos);
		if(!bitmap.isRecycled()){
			bitmap.recycle();
		}
		byte[] byteArray =baos.toByteArray();
		if(baos!=null){
			try {
				baos.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		// Base64.DEFAULT wraps lines, so the returned text contains line breaks.
		return Base64.encodeToString(byteArray, Base64.DEFAULT);
	}

	/**
	 * Rewrites the file in place as a sampled JPEG at quality 90. The full decode happens before
	 * the FileOutputStream is opened; opening the stream first would truncate the source before it
	 * was read. If decoding fails, the file is left untouched. Write errors are only logged.
	 */
	public static void compressCameraFile(Context context,String path,int width){
		Bitmap bitmap=getBitmapFromImage(context, path, width);
		if(bitmap!=null){
			File imageFile=new File(path);
			try {
				OutputStream os=new FileOutputStream(imageFile);
				bitmap.compress(Bitmap.CompressFormat.JPEG, 90, os);
				os.flush();
				os.close();
				if(!bitmap.isRecycled()){
					bitmap.recycle();
				}
			} catch (Exception e) {
				Log.e("File", "Erreur Camera compress : "+e.toString());
			}
		}
	}

	/**
	 * Deletes depth-first, because File.delete fails on a non-empty folder. The return value
	 * reflects only the final delete of path itself, so a child that could not be removed shows up
	 * as false here. A path that does not exist returns false.
	 */
	public static boolean deleteDirectory(File path) {
		if (path.exists()) {// 判断是否存在
			File[] files = path.listFiles();// 取得当前路径下的所有子文件(夹)
			if (files == null) {// 无法列出子文件时只删除它本身
				return path.delete();
			}
			for (int i = 0; i < files.length; i++) {// 遍历目录下所有的文件
				if (files[i].isDirectory()) {// 如果是子文件夹，则递归删除内部文件
					deleteDirectory(files[i]);
				} else {// 删除文件
					files[i].delete();
				}
			}
		}
		return (path.delete());// 删除目录本身
	}


	/**
	 * Lists the entries directly inside the resolved folder and hands each one to onHandlerFile,
	 * which does nothing unless a subclass overrides it. The outcome is "success", "failure", or
	 * "" when dir is empty, and HandleResult maps each one to a callback or toast.
	 */
	public static class DeleteFiles{
		private String dir="/download/";
		private String fileName="";
		private Context context=null;
		private String successMsg="\ufffd\ufffd\ufffd\u0633\u0279\ufffd";
		private String failureMsg="\ufffd\ufffd\ufffd\ufffd\u02a7\ufffd\ufffd!";
		/**
		 * True when start runs off the main thread. In that case the work runs synchronously and
		 * every toast is suppressed.
		 */
		private boolean isInThread=false;
		public DeleteFiles(Context context,String dir){
			this.context=context;
			this.dir=dir;
		}
		public DeleteFiles(Context context,String dir,String fileName){
			this.context=context;
			this.dir=dir;
			this.fileName=fileName;
		}
		/**
		 * A null message keeps the default text.
		 */
		public DeleteFiles(Context context,String dir,String fileName,String sucMsg,String FailMsg){
			this.context=context;
			this.dir=dir;
			this.fileName=fileName;
			if(sucMsg!=null){
				this.successMsg=sucMsg;
			}
			if(FailMsg!=null){
				this.failureMsg=FailMsg;
			}
		}

		/**
		 * Compares the main looper's thread with the current one. Off the main thread, the work
		 * and the result handling both run on the caller's thread. On the main thread, an
		 * AsyncTask does the file work in the background and handles the result back in
		 * onPostExecute. The "" argument is ignored.
		 */
		public void start(){
			Thread thread=context.getMainLooper().getThread();
			isInThread=thread!=Thread.currentThread();
			if(isInThread){
				HandleResult(handleDeleteFiles(dir,fileName));
			}else{
				new DelteFilesAction().execute("");
			}
		}

		/**
		 * Called once per entry, on the background thread when started from the main thread.
		 */
		protected void onHandlerFile(File file){};
		protected void onSuccess(){
			if(!isInThread){
				Toast.makeText(context, successMsg, Toast.LENGTH_LONG).show();
			}
		};
		protected void onFailure(){
			if(!isInThread){
				Toast.makeText(context, failureMsg, Toast.LENGTH_LONG).show();
			}
		};

		/**
		 * A folder that is missing or not a directory still yields "success". An exception thrown
		 * by the hook yields "failure" and skips the remaining entries.
		 */
		private String handleDeleteFiles(String dir,String fileName){
			String result="";
			if(!dir.equals("")){
				try {
					String localPath=getFilePath(dir, fileName);
					File file=new File(localPath);
					if(file!=null&&file.isDirectory()){
						File[] filenames=file.listFiles();
						if(filenames!=null){
							for (File f : filenames) {
								onHandlerFile(f);
							}
						}
					}
					result="success";
				} catch (Exception e) {
					e.printStackTrace();
					result="failure";
				}
			}
			return result;
		}
		/**
		 * Any other result string is ignored.
		 */
		private void HandleResult(String result){
			if(result.equals("success")){
				onSuccess();
			}else if(result.equals("failure")){
				onFailure();
			}else if(result.equals("")){
				if(!isInThread){
					Toast.makeText(context, "\ufffd\u06b4\u6cbb\ufffd\ufffdsdcard!", Toast.LENGTH_LONG).show();
				}
			}
		}

		/**
		 * This inner class reads the outer dir and fileName when it runs.
		 */
		class DelteFilesAction extends AsyncTask<String, String, String>{
			@Override
			protected String doInBackground(String... params) {
				return handleDeleteFiles(dir,fileName);
			}

			@Override
			protected void onPostExecute(String result) {
				HandleResult(result);
			}
		}

	}

	/**
	 * 从Assets中读取文件
	 */
	public static String getFromAssets(Context context,String fileName){
		// Lines are joined with no separator, so newlines are dropped. Any error discards partial
		// content and returns "". Text is decoded with the default charset.
		String strResult="";
		try {
			InputStreamReader inputReader = new InputStreamReader(context.getResources().getAssets().open(fileName));
			BufferedReader bufReader = new BufferedReader(inputReader);
			String line="";
			while((line=bufReader.readLine())!=null)
				strResult+=line;
		} catch (Exception e) {
			e.printStackTrace();
			strResult="";
		}
		return strResult;
	}



}
