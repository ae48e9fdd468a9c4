/*
 * Application-wide setup and shared static state. onCreate runs once per process before any
 * activity and sets up xUtils, a spin animation, the default font, the Baidu map SDK, two image
 * option sets, WeChat registration and JPush. Static fields hold the signed-in user, the WeChat
 * API handle, payment and entry mode numbers, and two activity lists that screens add themselves
 * to so they can be finished together by exitApp, clearTemp or exit. exit also clears the saved
 * token, broadcasts a refresh and opens the login screen.
 */
package com.talnono.vvuser;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.util.Log;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;

import cn.jpush.android.api.JPushInterface;

import com.baidu.mapapi.SDKInitializer;
import com.talnono.vvuser.entity.User;
import com.talnono.vvuser.login.Activity_Login;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

import org.xutils.common.util.DensityUtil;
import org.xutils.image.ImageOptions;
import org.xutils.x;

import uk.co.chrisjenx.calligraphy.CalligraphyConfig;

public class MyApplication extends Application {
    public static Animation mRotate;
    public static ImageOptions imageOptions;
    public static ImageOptions shopOptions;
    /**
     * df always shows two decimals and df1 at most two without trailing zeros: 3.5 gives "3.50"
     * and "3.5", and 3 gives "3.00" and "3".
     */
    public static DecimalFormat df = new DecimalFormat("#0.00");
    public static DecimalFormat df1 = new DecimalFormat("#0.##");
    public Bitmap bitmap;
    public static List<Activity> tempList = new ArrayList<Activity>();
    public static List<Activity> atyList = new ArrayList<Activity>();

    /**
     * Null until a user is set elsewhere; the logout paths set it back to null.
     */
    public static User user = null;

    public static int JPUSH = 99;


    @Override
    public void onCreate() {
        super.onCreate();
        // xUtils is set up first so the x.view and x.image calls made by activities have a running
        // framework.
        x.Ext.init(this);
        //动画加载
        mRotate = AnimationUtils.loadAnimation(this, R.anim.rotating);
        // A linear interpolator keeps the spin at constant speed instead of easing in and out.
        mRotate.setInterpolator(new LinearInterpolator());
        CalligraphyConfig.initDefault(new CalligraphyConfig.Builder()
                        .setDefaultFontPath("fonts/Roboto-Bold.ttf")
                        .setFontAttrId(R.attr.fontPath)
                        .build()
        );

        SDKInitializer.initialize(this);
        //头像初始化
        imageOptions = new ImageOptions.Builder()
                .setSize(DensityUtil.dip2px(120), DensityUtil.dip2px(120))
                .setRadius(DensityUtil.dip2px(60))
                .setCrop(true)
                .setImageScaleType(ImageView.ScaleType.CENTER_CROP)
                .setLoadingDrawableId(R.mipmap.profile_1_140)
                .setUseMemCache(true)
                .build();
        //商家商标初始化
        shopOptions = new ImageOptions.Builder()
                .setSize(DensityUtil.dip2px(120), DensityUtil.dip2px(120))
                .setRadius(DensityUtil.dip2px(6))
                .setCrop(true)
                .setImageScaleType(ImageView.ScaleType.CENTER_CROP)
                .setLoadingDrawableId(R.mipmap.shop_logo_150)
                .setUseMemCache(true)
                .build();

        // api is static, so registration happens only when no handle exists yet; PAY_WAYS starts
        // at WX_WAYS_NONE.
        if (api == null) {
            MyApplication.PAY_WAYS = WX_WAYS_NONE;
            regToWx(MyApplication.this);
        }

        JPushInterface.setDebugMode(true);
        JPushInterface.init(this);
        // The registration ID is only logged here, not stored.
        String registrationID = JPushInterface.getRegistrationID(this);
        Log.e("---------", "----------registrationID=" + registrationID);

    }


    /**
     * Values for PAY_WAYS; onCreate sets WX_WAYS_NONE.
     */
    public static final int WX_WAYS_NONE = 10;
    public static final int WX_WAYS_WALLET = 11;
    public static final int WX_WAYS_RENEW = 12;


    public static int PAY_WAYS = 0;
    public static IWXAPI api;
    public static int WX_ENTRY;
    /**
     * 13 and 14 do not overlap the PAY_WAYS values 10 to 12.
     */
    public static final int WX_BIND = 13;
    public static final int WX_LOGIN = 14;


    // 微信id
    public static final String APP_ID = "YOUR_WECHAT_APP_ID";

    private static void regToWx(Context context) {
        // The API handle is made with signature checking on and then registered under the same
        // APP_ID.
        api = WXAPIFactory.createWXAPI(context, APP_ID, true);
        api.registerApp(APP_ID);
    }


    /**
     * An activity stays in its list until the matching remove method is called.
     */
    public static void addTempAty(Activity aty) {
        MyApplication.tempList.add(aty);
    }

    public static void addAty(Activity aty) {
        MyApplication.atyList.add(aty);
    }


    public static void removeAty(Activity aty) {
        MyApplication.atyList.remove(aty);
    }

    /**
     * Finishes every registered activity but leaves the list itself unchanged.
     */
    public static void exitApp() {
        for (Activity aty : atyList) {
            aty.finish();
        }
    }
    public static final int TYPE_UVIPBORROW = 9;
    public static final int TYPE_HANDLECARD = 10;

    public static void removeTempAty(Activity aty) {
        MyApplication.tempList.remove(aty);
    }

    /**
     * Finishes the temporary activities without emptying tempList.
     */
    public static void clearTemp() {
        for (Activity atys : tempList) {
            atys.finish();
        }
    }

    /**
     * Requires an Activity as context, since it is cast for the transition. The order is: clear
     * the token, finish temporary screens, finish registered screens except the main one, clear
     * the user, broadcast "mainRefresh" so the kept main screen can update, then open login on
     * top.
     */
    public static void exit(Context context) {
        AllShareP.saveToken(context, "");
        clearTemp();
        for (Activity aty : atyList) {
            // getLocalClassName gives the name relative to the package, so Activity_Main in
            // com.talnono.vvuser matches this plain name.
            if (TextUtils.equals(aty.getLocalClassName(), "Activity_Main")) {
                continue;
            }
            aty.finish();
        }
        MyApplication.user = null;
        Intent i = new Intent();
        i.setAction("mainRefresh");
        context.sendBroadcast(i);
        Intent intent = new Intent(context, Activity_Login.class);
        context.startActivity(intent);
        ((Activity) context).overridePendingTransition(R.anim.push_bottom_in, R.anim.zoomout);
    }

    //二维码下载地址
    public static final String code = "http://a.app.qq.com/o/simple.jsp?pkgname=com.talnono.vvuser&key=";
}
