package com.talnono.vvuser.tools;

import android.content.Context;
import android.os.Build;

import com.talnono.vvuser.MyApplication;

import java.util.UUID;

public class MyTools {

	/**
	 * A device id made from the build's fixed fields, so it stays the same from run to run
	 * without asking for a permission.
	 */
	public static String getUniquePsuedoID() {
		String device = Build.BOARD + Build.BRAND + Build.DEVICE + Build.MANUFACTURER + Build.MODEL + Build.PRODUCT;
		return new UUID(device.hashCode(), Build.FINGERPRINT.hashCode()).toString();
	}

	public static boolean isWeChatAppInstalled(Context context) {
		return MyApplication.api.isWXAppInstalled();
	}
}
