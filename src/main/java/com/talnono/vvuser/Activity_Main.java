/*
 * Builds the home from three asynchronous sources. The first is a token login, run once from
 * onCreate. The second is the member summary, fetched on every showState. The third is the shop
 * list, fetched on each position the LocationClient reports. showState is the hub: it chooses
 * between the summary and the login entry by whether MyApplication.user is set, and when it is set
 * it calls getInfo. So onResume, the "mainRefresh" broadcast and the end of autoLogin all lead to
 * a fresh summary request. The shops list is read by ShopAdapter and by the row click listener,
 * and it is only refilled in getShops' success callback, followed by notifyDataSetChanged. Every
 * home entry goes through one xUtils @Event method, which sends a logged-out user to
 * Activity_Login for all entries but the coupon one.
 */
package com.talnono.vvuser;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import cn.jpush.android.api.JPushInterface;

import com.baidu.location.BDLocation;
import com.baidu.location.LocationClient;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.google.zxing.integration.android.IntentIntegrator;
import com.google.zxing.integration.android.IntentResult;
import com.talnono.vvuser.baidumap.MyLocationListener;
import com.talnono.vvuser.business.ActivityScanSuccess;
import com.talnono.vvuser.business.Activity_Business;
import com.talnono.vvuser.card.Activity_Record;
import com.talnono.vvuser.card.Activity_VipCard;
import com.talnono.vvuser.entity.Buniess;
import com.talnono.vvuser.entity.MyInfo;
import com.talnono.vvuser.entity.ShopEntity;
import com.talnono.vvuser.entity.User;
import com.talnono.vvuser.login.Activity_Login;
import com.talnono.vvuser.message.Activity_Message;
import com.talnono.vvuser.my.Activity_Coupon;
import com.talnono.vvuser.my.Activity_MyInfo;
import com.talnono.vvuser.my.Activity_Profit;
import com.talnono.vvuser.my.Activity_Wallet;
import com.talnono.vvuser.tools.MyDialogTools;
import com.talnono.vvuser.tools.MyTools;
import com.talnono.vvuser.tools.MyTost;
import com.talnono.vvuser.tools.Urls;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.common.Callback;
import org.xutils.common.util.MD5;
import org.xutils.http.RequestParams;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

/**
 * The home and launcher: the member's summary, the entries to the app's screens and the shops
 * near the phone. It stays single (singleTask), because several screens start it again with a
 * plain Intent, and it survives MyApplication.exit, which refreshes it with "mainRefresh". It
 * refreshes the summary whenever it comes to the front. At start a saved token logs in again; a
 * user with a gesture lock then unlocks on Activity_GesturesLogin, above the home, which shows the
 * logged-out state until a right pattern brings it to the front again.
 */
@ContentView(R.layout.activity_main)
public class Activity_Main extends ActivityBase {
    /**
     * Views bound by x.view().inject in onCreate; they are null until that call, so nothing may
     * touch them earlier.
     */
    @ViewInject(R.id.main_summary)
    private View mSummary;
    @ViewInject(R.id.main_icon)
    private ImageView mIcon;
    @ViewInject(R.id.main_user)
    private TextView mUser;
    @ViewInject(R.id.main_account)
    private TextView mAccount;
    @ViewInject(R.id.main_wbalance)
    private TextView mWbalance;
    @ViewInject(R.id.main_cardnum)
    private TextView mCardnum;
    @ViewInject(R.id.main_curnum)
    private TextView mCurnum;
    @ViewInject(R.id.main_curprofit)
    private TextView mCurprofit;
    @ViewInject(R.id.main_login)
    private View mLogin;
    @ViewInject(R.id.main_shops)
    private ListView mShops;
    /**
     * The rows of the shop list; the adapter and the click listener both index into it by
     * position, so its contents change only together with notifyDataSetChanged.
     */
    private final List<ShopEntity> shops = new ArrayList<>();
    private final ShopAdapter shopAdapter = new ShopAdapter();
    /**
     * Started in onCreate; every location it reports triggers a new getShops request.
     */
    private LocationClient mLocClient;

    /**
     * Registered only between onResume and onPause, so a "mainRefresh" broadcast reaches the home
     * only while it is in front; it reruns showState, which also fetches the summary again.
     */
    private final BroadcastReceiver mRefresh = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            showState();
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must run before any @ViewInject field is used; setAdapter below relies on mShops being
        // bound here.
        x.view().inject(this);
        isDark(true, R.color.colorTrans, R.color.colorDark);
        String token = AllShareP.getToken(context);
        // Logs in again only when no member is held in memory and a token was saved; with an empty
        // token the home simply stays logged-out.
        if (MyApplication.user == null && !TextUtils.isEmpty(token)) {
            autoLogin(token);
        }
        mShops.setAdapter(shopAdapter);
        mShops.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The tapped row's position indexes the same shops list that the adapter draws.
                Intent intent = new Intent(context, Activity_Business.class);
                intent.putExtra("data", shops.get(position));
                startActivity(intent);
            }
        });
        // The application context is passed to the location client, not this activity.
        mLocClient = new LocationClient(getApplicationContext());
        mLocClient.registerLocationListener(new MyLocationListener() {
            @Override
            public void onReceiveLocation(BDLocation location) {
                // The parent listener runs first, then each reported position starts its own shop
                // request; when several replies arrive, the last one replaces the list.
                super.onReceiveLocation(location);
                getShops(location);
            }
        });
        mLocClient.start();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Registration is paired with the unregister in onPause; unregistering a receiver that is
        // not registered throws.
        registerReceiver(mRefresh, new IntentFilter("mainRefresh"));
        // Redraws on every return to the front, so a change to MyApplication.user made by another
        // screen shows up here.
        showState();
    }

    /** Behind another screen the home needs no "mainRefresh": coming back refreshes it anyway. */
    @Override
    protected void onPause() {
        unregisterReceiver(mRefresh);
        super.onPause();
    }

    private void showState() {
        // Summary and login entry exclude each other: a null user shows only the login entry, a
        // set user shows only the summary.
        mSummary.setVisibility(MyApplication.user == null ? View.GONE : View.VISIBLE);
        mLogin.setVisibility(MyApplication.user == null ? View.VISIBLE : View.GONE);
        if (MyApplication.user != null) {
            // Falls back to the phone number when the nickname is null or empty.
            mUser.setText(TextUtils.isEmpty(MyApplication.user.getNickname()) ? MyApplication.user.getPhone() : MyApplication.user.getNickname());
            // Each showState costs one summary request; getInfo reads the user's token, so it is
            // only reached inside this null check.
            getInfo();
        }
    }

    /** The summary of the logged-in member (user_info/LeftMenu). */
    private void getInfo() {
        RequestParams params = new RequestParams(Urls.LEFTINFO);
        params.addBodyParameter("token", MyApplication.user.getToken());
        x.http().post(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                try {
                    JSONObject object = new JSONObject(result);
                    if (object.getBoolean("success")) {
                        MyInfo info = new Gson().fromJson(object.getString("content"), MyInfo.class);
                        mAccount.setText(info.getAccount());
                        mWbalance.setText("钱包余额 ¥" + info.getWbalance());
                        mCardnum.setText("会员卡 " + info.getCardnum() + " 张");
                        mCurnum.setText("借出 " + info.getCurnum() + " 次");
                        mCurprofit.setText("借卡收益 ¥" + info.getCurprofit());
                        // A preset avatar is a number from 1 to 6; anything longer is an address.
                        if (info.getIcon() != null && info.getIcon().length() > 5) {
                            x.image().bind(mIcon, info.getIcon(), MyApplication.imageOptions);
                        } else {
                            int[] presets = {R.mipmap.profile_1_140, R.mipmap.profile_2_140, R.mipmap.profile_3_140,
                                    R.mipmap.profile_4_140, R.mipmap.profile_5_140, R.mipmap.profile_6_140};
                            // Works out which preset to use: "3" is all digits and not empty, so n
                            // = 3; a null icon becomes "", which passes isDigitsOnly but fails the
                            // isEmpty test, so n = 1; "abc" also gives 1.
                            int n = TextUtils.isDigitsOnly(info.getIcon() == null ? "" : info.getIcon()) && !TextUtils.isEmpty(info.getIcon()) ? Integer.parseInt(info.getIcon()) : 1;
                            // Clamps n to the six presets: n = 3 picks index 2, while an
                            // out-of-range "9" falls back to index 0.
                            mIcon.setImageResource(presets[n >= 1 && n <= 6 ? n - 1 : 0]);
                        }
                    } else {
                        String content = object.getString("content");
                        // These three server messages mean the token no longer holds; only they
                        // lead to the re-login dialog, and any other message is shown as a toast.
                        if (TextUtils.equals(getResources().getString(R.string.noExistToken), content)
                                || TextUtils.equals(getResources().getString(R.string.lock), content)
                                || TextUtils.equals(getResources().getString(R.string.userNoExist), content)) {
                            MyDialogTools.showDialogSingleReturn(context, "账号已在其他设备登录，请重新登录", new MyDialogTools.CilickSure() {
                                @Override
                                public void sure() {
                                    MyApplication.exit(context);
                                }
                            });
                        } else {
                            MyTost.showCenterToast(context, content, 50);
                        }
                    }
                } catch (JSONException e) {
                    // A malformed reply is only logged; the summary keeps the text it had.
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                MyTost.showCenterToast(context, getResources().getString(R.string.netWrong), 50);
            }

            @Override
            public void onCancelled(CancelledException cex) {
            }

            @Override
            public void onFinished() {
            }
        });
    }

    /** The shops near the position the location device reports (user_page/ShopMap), nearest first. */
    private void getShops(BDLocation location) {
        RequestParams params = new RequestParams(Urls.HOMESHOP);
        // The position is sent as decimal strings taken from the reported fix.
        params.addBodyParameter("latitude", String.valueOf(location.getLatitude()));
        params.addBodyParameter("longitude", String.valueOf(location.getLongitude()));
        x.http().post(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                try {
                    JSONObject object = new JSONObject(result);
                    // On success false the old list stays on screen and no message is shown.
                    if (object.getBoolean("success")) {
                        // The TypeToken keeps the element type ShopEntity, which Gson needs to
                        // build a generic list.
                        List<ShopEntity> list = new Gson().fromJson(object.getString("content"), new TypeToken<List<ShopEntity>>() {
                        }.getType());
                        // Refilled in place rather than reassigned, because the adapter and the
                        // click listener refer to this same final list.
                        shops.clear();
                        shops.addAll(list);
                        shopAdapter.notifyDataSetChanged();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                MyTost.showCenterToast(context, getResources().getString(R.string.netWrong), 50);
            }

            @Override
            public void onCancelled(CancelledException cex) {
            }

            @Override
            public void onFinished() {
            }
        });
    }

    private class ShopAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            return shops.size();
        }

        @Override
        public ShopEntity getItem(int position) {
            return shops.get(position);
        }

        @Override
        public long getItemId(int position) {
            // The position doubles as the id; the rows have no stable id.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Reuses a recycled row when the ListView offers one, inflating a new one only when
            // none is given.
            if (convertView == null) {
                convertView = getLayoutInflater().inflate(R.layout.item_mainshop, parent, false);
            }
            ShopEntity shop = getItem(position);
            // Looks up the shop's core business in the Buniess table; a code missing from the
            // table gives null, and the row shows the generic shop logo.
            Integer icon = Buniess.getBusiness().get(shop.getCorebusiness());
            ((ImageView) convertView.findViewById(R.id.item_mainshop_icon)).setImageResource(icon == null ? R.mipmap.shop_logo_72 : icon);
            ((TextView) convertView.findViewById(R.id.item_mainshop_name)).setText(shop.getSname());
            ((TextView) convertView.findViewById(R.id.item_mainshop_juli)).setText(shop.getJuli() + "km");
            return convertView;
        }
    }

    private void autoLogin(String token) {
        RequestParams requestParams = new RequestParams(Urls.AUTOLOGIN);
        requestParams.addBodyParameter("token", token);
        // The device id is the MD5 of the saved phone followed by MyTools.getUniquePsuedoID(); the
        // same value goes to the server and, on success, into the JPush tag set.
        final String deviceId = MD5.md5(AllShareP.getPhone(context) + MyTools.getUniquePsuedoID());
        requestParams.addBodyParameter("deviceid", deviceId);
        x.http().post(requestParams, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                try {
                    JSONObject jo = new JSONObject(result);
                    if (jo.getBoolean("success")) {
                        Set<String> stringSet = new HashSet<>();
                        stringSet.add(deviceId);
                        // The tag set passed to JPush holds only this device id.
                        JPushInterface.setTags(context, MyApplication.JPUSH, stringSet);
                        // The member is set before the gesture check, so MyApplication.user is
                        // already held while the gesture screen is up.
                        MyApplication.user = new Gson().fromJson(jo.getString("content"), User.class);
                        String phone = MyApplication.user.getPhone();
                        // A gesture lock counts only when it is switched on for this phone and a
                        // pattern is stored for it.
                        if (AllShareP.isGestureOpen(context, phone) && !TextUtils.isEmpty(AllShareP.getGesturePwd(context, phone))) {
                            // The home stays logged-out below the gesture screen; a right pattern opens it again.
                            startActivity(new Intent(context, Activity_GesturesLogin.class));
                            // Returning here skips showState, which keeps the home's views
                            // logged-out; onResume redraws them once the home is in front again.
                            return;
                        }
                    } else {
                        String data = jo.getString("content");
                        if (TextUtils.equals(getResources().getString(R.string.noExistToken), data)
                                || TextUtils.equals(getResources().getString(R.string.lock), data)
                                || TextUtils.equals(getResources().getString(R.string.userNoExist), data)) {
                            // A rejected token is cleared, so the next start does not try it
                            // again.
                            AllShareP.saveToken(context, "");
                        } else {
                            MyTost.showCenterToast(context, data, 50);
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // Reached after a success without a gesture lock, after a rejected token, and also
                // after a JSON error.
                showState();
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                // A network error leaves the saved token and the current view as they are.
                MyTost.showCenterToast(context, getResources().getString(R.string.netWrong), 50);
            }

            @Override
            public void onCancelled(CancelledException cex) {
            }

            @Override
            public void onFinished() {
            }
        });
    }

    /**
     * One handler serves all home entries; xUtils binds it to each listed id.
     */
    @Event({R.id.main_login, R.id.main_vipcard, R.id.main_wallet, R.id.main_record, R.id.main_profit,
            R.id.main_message, R.id.main_info, R.id.main_coupon, R.id.main_scan})
    private void onClickMethod(View v) {
        // Coupons are the only entry that opens without a login.
        if (v.getId() == R.id.main_coupon) {
            startActivity(new Intent(context, Activity_Coupon.class));
            return;
        }
        // Every other entry needs a logged-in member.
        if (MyApplication.user == null) {
            startActivity(new Intent(context, Activity_Login.class));
            overridePendingTransition(R.anim.push_bottom_in, R.anim.zoomout);
            return;
        }
        switch (v.getId()) {
            case R.id.main_vipcard:
                startActivity(new Intent(context, Activity_VipCard.class));
                break;
            case R.id.main_wallet:
                startActivity(new Intent(context, Activity_Wallet.class));
                break;
            case R.id.main_record:
                startActivity(new Intent(context, Activity_Record.class));
                break;
            case R.id.main_profit:
                startActivity(new Intent(context, Activity_Profit.class));
                break;
            case R.id.main_message:
                startActivity(new Intent(context, Activity_Message.class));
                break;
            case R.id.main_info:
                startActivity(new Intent(context, Activity_MyInfo.class));
                break;
            case R.id.main_scan:
                // Opens the ZXing scanner; its answer arrives in onActivityResult.
                new IntentIntegrator(this).initiateScan();
                break;
        }
    }

    /** The scanner's answer: the text of the QR code, which ActivityScanSuccess reads. */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // parseActivityResult gives null for request codes that are not the scanner's, and
        // getContents is null when the scan was cancelled; in both cases nothing is started.
        IntentResult result = IntentIntegrator.parseActivityResult(requestCode, resultCode, data);
        if (result != null && result.getContents() != null) {
            Intent intent = new Intent(context, ActivityScanSuccess.class);
            intent.putExtra("data", result.getContents());
            startActivity(intent);
        }
    }

    /**
     * The window between two back presses, in milliseconds.
     */
    public static final int BACK_PRESSED_INTERVAL = 1000;
    /**
     * Starts at 0, so the first press always falls outside the window and only shows the hint.
     */
    private long currentBackPressedTime = 0;

    @Override
    public void onBackPressed() {
        // As on the other root screen: the first press only shows a hint, a second one within
        // BACK_PRESSED_INTERVAL leaves the app.
        if (System.currentTimeMillis() - currentBackPressedTime > BACK_PRESSED_INTERVAL) {
            currentBackPressedTime = System.currentTimeMillis();
            MyTost.showTypeToast(getApplicationContext(), getResources().getString(R.string.exitAgin), 1);
        } else {
            // For example, a press at 5000 ms stores 5000; a press at 5600 is 600 ms later, within
            // 1000, so the app exits; a press at 6200 instead is 1200 ms later, so it stores 6200
            // and hints again.
            MyApplication.exitApp();
        }
    }
}
