/*
 * Shows the signed-in user's system notices in a pull-to-refresh list and turns each notice's type
 * code into a link to a related screen. Each resume, swipe or retry posts the session token to the
 * notice service. The response replaces the shared content list that the inner adapter reads
 * directly, and the result decides which of the empty, error and loading views is shown. A notice
 * of type 4 starts a version check that keeps the download URL in a field. That check leads to an
 * update dialog, a storage permission request on Android 6.0 and later, a download, and a package
 * name and signature comparison before the install starts.
 */
package com.talnono.vvuser.message;

import android.Manifest;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.NonNull;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.talnono.vvuser.ActivityBase;
import com.talnono.vvuser.MyApplication;
import com.talnono.vvuser.R;
import com.talnono.vvuser.business.Activity_CostDetails;
import com.talnono.vvuser.card.Activity_MyVipInfo;
import com.talnono.vvuser.card.Activity_ReNew;
import com.talnono.vvuser.entity.MessageEntity;
import com.talnono.vvuser.entity.ShopEntity;
import com.talnono.vvuser.entity.VipCard;
import com.talnono.vvuser.entity.WithDraw;
import com.talnono.vvuser.my.Activity_Profit;
import com.talnono.vvuser.my.Activity_WalletRecordDetails;
import com.talnono.vvuser.my.Activity_WithDrawAddAccount;
import com.talnono.vvuser.tools.AndroidUtils;
import com.talnono.vvuser.tools.DownloadFile;
import com.talnono.vvuser.tools.MyDialogTools;
import com.talnono.vvuser.tools.MyTost;
import com.google.gson.Gson;

import java.io.File;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.HashSet;
import java.util.List;

import kr.co.namee.permissiongen.PermissionFail;
import kr.co.namee.permissiongen.PermissionGen;
import kr.co.namee.permissiongen.PermissionSuccess;

import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

/**
 * xUtils binds the layout through this annotation and the ViewInject fields, so the injection in
 * onCreate must run before initViews touches any of them.
 */
@ContentView(R.layout.activity_messagesystem)
public class Activity_MessageSystem extends ActivityBase implements View.OnClickListener {
    @ViewInject(R.id.headView_title)
    private TextView mTitle;
    @ViewInject(R.id.mRecyclerView)
    private RecyclerView mRecyclerView;
    @ViewInject(R.id.mSwipeLayout)
    private SwipeRefreshLayout mSwipe;
    @ViewInject(R.id.firstLoading)
    private View mLoading;
    @ViewInject(R.id.emp)
    private View mEmp;
    @ViewInject(R.id.item_emp_tv)
    private TextView mEmpTv;
    @ViewInject(R.id.item_emp_img)
    private ImageView mEmpImg;
    @ViewInject(R.id.item_netwrong)
    private View mNetWrong;

    /**
     * Set to the activity itself in onCreate and used for inflating, dialogs, toasts and intents.
     */
    private Context context;

    AdapterMessage mAdapter;
    /**
     * Replaced as a whole by each successful response and read by the adapter through this field.
     * It stays null until the first success, and getItemCount turns that null into zero rows.
     */
    List<MessageEntity.Message> content;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must run before initViews, since every ViewInject field is null until injection.
        x.view().inject(this);
        context = this;
        initViews();
    }

    private void initViews() {
        isDark(true, R.color.colorTrans, R.color.colorDark);
        mTitle.setText("系统消息");
        mEmpTv.setText("还没有消息哦~");
        mEmpImg.setImageResource(R.mipmap.empty_5);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false));
        mEmpTv.setText("");
        mAdapter = new AdapterMessage();
        mRecyclerView.setAdapter(mAdapter);
        mSwipe.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // isFinish comes from the base class and is set true here in a request's
                // onFinished. While a request is in flight, a swipe only stops the spinner instead
                // of starting a second request.
                if (isFinish) {
                    getDatas();
                } else {
                    mSwipe.setRefreshing(false);
                }
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Loading again on every resume means the notices refresh when the user comes back from
        // any screen opened from this list.
        getDatas();
    }

    private void getDatas() {
        // isFirst comes from the base class and marks the first load. On that load the list is
        // hidden, the delayed spinner is queued and the network-error view is hidden, so a retry
        // from that view starts cleanly.
        if (isFirst) {
            // The 300 ms delay lets a fast response finish before the spinner appears, because the
            // handler checks isFinish before starting it.
            mHandler.sendEmptyMessageDelayed(1, 300);
            mNetWrong.setVisibility(View.GONE);
            mRecyclerView.setVisibility(View.GONE);
        }

        RequestParams params = new RequestParams("https://app-service.example/api.php?op=user_notice&a=SystemNotice");
        params.addBodyParameter("token", MyApplication.user.getToken());
        x.http().post(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                Log.e("---------", "----------" + result);
                // The first success clears isFirst, so later failures show a toast rather than the
                // full-screen network-error view.
                if (isFirst) {
                    isFirst = false;
                    mRecyclerView.setVisibility(View.VISIBLE);
                }
                try {
                    JSONObject object = new JSONObject(result);
                    if (object.getBoolean("success")) {
                        MessageEntity entity = new Gson().fromJson(result, MessageEntity.class);

                        // Replacing the reference and then calling notifyDataSetChanged is what
                        // refreshes the rows, because the adapter holds no data of its own.
                        content = entity.getContent();
                        if (content == null || content.size() == 0) {
                            mEmp.setVisibility(View.VISIBLE);
                            mRecyclerView.setVisibility(View.GONE);
                        } else {
                            mEmp.setVisibility(View.GONE);
                            mRecyclerView.setVisibility(View.VISIBLE);
                        }
                        mAdapter.notifyDataSetChanged();
                    } else {
                        String error = object.getString("content");
                        // Any of the three server messages for a token that no longer exists, a
                        // locked account or a missing user brings up the re-login dialog, and
                        // confirming it calls MyApplication.exit. Every other failure message is
                        // shown as a toast.
                        if (TextUtils.equals(getResources().getString(R.string.noExistToken), error)
                                || TextUtils.equals(getResources().getString(R.string.lock), error)
                                || TextUtils.equals(getResources().getString(R.string.userNoExist), error)) {
                            MyDialogTools.showDialogSingleReturn(context, "账号已在其他设备登录，请重新登录", new MyDialogTools.CilickSure() {
                                @Override
                                public void sure() {
                                    MyApplication.exit(context);
                                }
                            });
                        } else {
                            MyTost.showCenterToast(context, object.getString("content"), 50);
                        }
                    }
                } catch (JSONException e) {
                    // A malformed body is only logged, and the previous list and views stay as
                    // they were.
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                // On the first load the full-screen error view with its retry button is shown.
                // Once any load has succeeded, a toast is used instead.
                if (isFirst) {
                    mNetWrong.setVisibility(View.VISIBLE);
                } else {
                    MyTost.showCenterToast(context, getResources().getString(R.string.netWrong), 50);
                }
            }

            @Override
            public void onCancelled(CancelledException cex) {
            }

            @Override
            public void onFinished() {
                // Runs after success and after error, so the spinner is cleared, the swipe
                // indicator is stopped and the next swipe is allowed.
                isFinish = true;
                mLoading.clearAnimation();
                mLoading.setVisibility(View.GONE);
                mSwipe.setRefreshing(false);
            }
        });
    }

    @Event({R.id.headView_back, R.id.item_netWrong_sure})
    private void onClickMethod(View view) {
        switch (view.getId()) {
            case R.id.headView_back:
                onBackPressed();
                break;
            // The retry button of the network-error view runs the same load again.
            case R.id.item_netWrong_sure:
                getDatas();
                break;
        }
    }

    /**
     * Receives the delayed message that getDatas queues on the first load. It starts the rotating
     * loading animation only while no request has finished yet.
     */
    Handler mHandler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            if (!isFinish) {
                mLoading.setVisibility(View.VISIBLE);
                mLoading.startAnimation(mRotating);
            }
            return false;
        }
    });

    /**
     * Rows are bound straight from the activity's content list, so each position is an index into
     * that list at the moment of binding.
     */
    public class AdapterMessage extends RecyclerView.Adapter<AdapterMessage.MyHolder> {


        @Override
        public MyHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new MyHolder(LayoutInflater.from(context).inflate(R.layout.item_message, parent, false));
        }

        @Override
        public void onBindViewHolder(MyHolder holder, int position) {
            final MessageEntity.Message message = content.get(position);
            holder.mContent.setText(message.getContent());
            holder.mTitle.setText(message.getTitle());
            // Cleared first because holders are reused. A notice whose type matches no case, or is
            // not a number, must not keep the link text of an earlier row.
            holder.mOtherTv.setText("");
            try {
                // Type codes map to link labels here and to target screens in the click listener
                // below, so both switches must be kept in step. Types 7 and 12 share the wallet
                // record screen.
                switch (Integer.parseInt(message.getMtype())) {
                    case 4://去更新
                        holder.mOtherTv.setText("立即更新>>");
                        break;
                    case 7://去记录详情
                    case 12://去记录详情
                        holder.mOtherTv.setText("查看详情>>");
                        break;
                    case 9://去收益统计
                        holder.mOtherTv.setText("查看收益统计>>");
                        break;
                    case 10://去会员卡
                        holder.mOtherTv.setText("查看会员卡>>");
                        break;
                    case 11://支付详情
                        holder.mOtherTv.setText("查看账单>>");
                        break;
                    case 13://去续费店铺
                        holder.mOtherTv.setText("去续费>>");
                        break;
                }
            } catch (Exception e) {
                // A type that is not a number or is null lands here and leaves the row without a
                // link label.
                Log.e("-----", "-------error=" + e.toString());
            }

            // A new listener is attached on each bind so that it captures this row's message, and
            // the type is parsed again at click time.
            holder.mOtherTv.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        switch (Integer.parseInt(message.getMtype())) {
                            // The notice's original field carries the shop id for type 13, the
                            // record for types 7 and 12, the card id for type 10 and the bill id
                            // for type 11. Each value is wrapped in the form the target screen
                            // expects.
                            case 13:
                                ShopEntity shopEntity = new ShopEntity();
                                shopEntity.setShopid(message.getOriginal());
                                Intent i = new Intent(context, Activity_ReNew.class);
                                i.putExtra("data", shopEntity);
                                startActivity(i);
                                break;
                            case 4://version
                                // Starts the version check, and the dialog, download and install
                                // all follow from its response.
                                getVersion();
                                break;
                            case 7:
                            case 12:
                                Intent iDraw = new Intent(context, Activity_WalletRecordDetails.class);
                                iDraw.putExtra("data", message.getOriginal());
                                startActivity(iDraw);
                                break;
                            case 9://收益
                                Intent iProfit = new Intent(context, Activity_Profit.class);
                                startActivity(iProfit);
                                break;
                            case 10://会员卡
                                VipCard vipCard = new VipCard();
                                vipCard.setCardid(message.getOriginal());
                                Intent iCard = new Intent(context, Activity_MyVipInfo.class);
                                iCard.putExtra("data", vipCard);
                                startActivity(iCard);
                                break;
                            case 11://账单
                                Intent iBill = new Intent(context, Activity_CostDetails.class);
                                // A type of 2 together with a tid is how the bill detail screen is
                                // opened from this list.
                                iBill.putExtra("type", 2);
                                iBill.putExtra("tid", message.getOriginal());
                                startActivity(iBill);
                                break;
                        }
                    } catch (Exception e) {
                        Log.e("------", "-------error=" + e.toString());
                    }
                }
            });


            String stime = message.getStime();
            // stime is expected in exactly this pattern, and the substrings below rely on its
            // fixed positions. Characters 11 to 16 hold HH:mm, and characters 5 to 16 hold MM-dd
            // HH:mm.
            SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            Calendar calendar = Calendar.getInstance();
            long currentTimeMillis = System.currentTimeMillis();
            Date nowDate = new Date(currentTimeMillis);
            try {
                Date date = df.parse(stime);
                calendar.setTime(date);
                // Only the year and the day of the year are compared, so the label follows
                // calendar days, not 24-hour spans.
                int year = calendar.get(Calendar.YEAR);
                int day = calendar.get(Calendar.DAY_OF_YEAR);
                calendar.setTime(nowDate);
                int nowYear = calendar.get(Calendar.YEAR);
                int nowDay = calendar.get(Calendar.DAY_OF_YEAR);
                // A notice from another year shows the full timestamp as received.
                if (year != nowYear) {
                    holder.mTime.setText(stime);
                } else {
                    if (nowDay == day) {
                        holder.mTime.setText("今天 " + stime.substring(11, 16));
                    } else {
                        // For example, a notice from day 120 read on day 121 gives a difference of
                        // 1 and the yesterday label, while any older notice in the same year shows
                        // month, day and time. A notice from the last day of the previous year
                        // still gets the full timestamp above, because the years differ.
                        if (nowDay - day == 1) {
                            holder.mTime.setText("昨天 " + stime.substring(11, 16));
                        } else {
                            holder.mTime.setText(stime.substring(5, 16));
                        }
                    }
                }
            } catch (ParseException e) {
                // An unparseable time is shown unchanged rather than leaving the view empty.
                e.printStackTrace();
                holder.mTime.setText(stime);
            }

            // The extra view at the bottom of a row is shown only on the last row, and it is
            // hidden again when a holder is reused for another row.
            if (position == content.size() - 1) {
                holder.mEmp.setVisibility(View.VISIBLE);
            } else {
                holder.mEmp.setVisibility(View.GONE);
            }
        }

        @Override
        public int getItemCount() {
            // content is null before the first successful load, which gives an empty list.
            return content == null ? 0 : content.size();
        }

        /**
         * Finds the row's views once per holder, so binding does no lookups.
         */
        public class MyHolder extends RecyclerView.ViewHolder {
            private TextView mTime;
            private TextView mTitle;
            private TextView mContent;
            private View mOther;
            private TextView mOtherTv;
            private View mEmp;

            public MyHolder(View itemView) {
                super(itemView);
                mTime = (TextView) itemView.findViewById(R.id.item_time_time);
                mTitle = (TextView) itemView.findViewById(R.id.item_time_title);
                mContent = (TextView) itemView.findViewById(R.id.item_time_conent);
                mOther = itemView.findViewById(R.id.item_time_other);
                mOtherTv = (TextView) itemView.findViewById(R.id.item_time_otherTv);
                mEmp = itemView.findViewById(R.id.item_time_emp);
            }
        }
    }

    /**
     * Fetches the cash page data and, on success, opens the add-account screen with it. The base
     * class loader covers the request and is stopped in onFinished.
     */
    private void getWithDrawInfo() {
        load.startLoading(true);
        RequestParams params = new RequestParams("https://account-service.example/api.php?op=user_info&a=CashPage");
        params.addBodyParameter("token", MyApplication.user.getToken());
        x.http().post(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                try {
                    JSONObject object = new JSONObject(result);
                    if (object.getBoolean("success")) {
                        // The content field is itself a JSON string here, so it is parsed a second
                        // time into the withdraw entity.
                        WithDraw draw = new Gson().fromJson(object.getString("content"), WithDraw.class);
                        Intent i = new Intent(context, Activity_WithDrawAddAccount.class);
                        i.putExtra("data", draw);
                        startActivity(i);
                    } else {
                        MyTost.showCenterToast(context, object.getString("content"), 50);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
            }

            @Override
            public void onCancelled(CancelledException cex) {
            }

            @Override
            public void onFinished() {
                load.stopLoading();
            }
        });
    }

    private void getVersion() {
        RequestParams params = new RequestParams("https://app-service.example/upload/app/version.php?action=vvuser");
        x.http().post(params, new Callback.CommonCallback<String>() {

            @Override
            public void onSuccess(String result) {
                try {
                    JSONObject object = new JSONObject(result);
                    // Only status 200 is handled; any other status ends the check with no message
                    // to the user.
                    if (object.getInt("status") == 200) {
                        // data arrives as a nested JSON string, so it is parsed again before its
                        // fields are read.
                        object = new JSONObject(object.getString("data"));
                        int version = object.getInt("version");
                        // Stored in the field that downLoadApk reads later, so this must run
                        // before the user can confirm the dialog.
                        downLoadUrl = object.getString("downloadurl");
                        String versionName = object.getString("showversion");
                        int localVersion = getVersionCode();
                        // The integer build codes are compared, not the display name. A server
                        // code equal to or lower than the local one means the installed app is
                        // current.
                        if (version > localVersion) {
                            showUpdateDialog(versionName);
                        } else {
                            MyTost.showBigToast(context, "当前已是最新版", 50, true);
                        }
                    }
                } catch (Exception e) {
                    // Catching Exception also covers a failure in getVersionCode, which ends the
                    // check silently.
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

    Dialog mDialog;
    private View mDialogYes;
    private TextView mDialogTv;

    /**
     * Builds the dialog once on first use and reuses it afterwards. Later calls only update the
     * version text before showing it.
     */
    private void showUpdateDialog(String newVersionName) {
        if (mDialog == null) {
            mDialog = new Dialog(context, R.style.dialog);
            View dialogView = LayoutInflater.from(context).inflate(R.layout.dialog_update, null);
            mDialog.setContentView(dialogView);
            mDialogYes = dialogView.findViewById(R.id.update_yes);
            mDialogTv = (TextView) dialogView.findViewById(R.id.update_tv);
            // The confirm button goes to the activity's onClick, while the cancel button only
            // dismisses the dialog.
            mDialogYes.setOnClickListener(this);
            dialogView.findViewById(R.id.update_no).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mDialog.dismiss();
                }
            });
        }
        mDialogTv.setText("V" + newVersionName);
        mDialog.show();
    }

    @Override
    public void onClick(View v) {
        // Only the update dialog's confirm button is routed here.
        if (v == mDialogYes) {
            mDialog.dismiss();
            // From Android 6.0 on, storage access is requested at run time and the download starts
            // from the success callback. Older versions start the download at once.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                //动态权限申请开启
                PermissionGen.needPermission(this, REQUEST_STORAGE, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE});
            } else {
                downLoadApk();
            }
        }
    }

    //获取版本号
    private int getVersionCode() throws Exception {
        //获取packagemanager的实例
        PackageManager packageManager = getPackageManager();
        // Flags of 0 ask for no extra data, since only versionCode is needed for the comparison
        // with the server's version.
        PackageInfo packInfo = packageManager.getPackageInfo(getPackageName(), 0);
        int version = packInfo.versionCode;
        return version;
    }

    /**
     * Links the permission request to the callbacks annotated with the same code.
     */
    public static final int REQUEST_STORAGE = 38;

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // Hands the result to PermissionGen, which calls the success or fail method marked with
        // the matching request code.
        PermissionGen.onRequestPermissionsResult(this, requestCode, permissions, grantResults);
    }

    @PermissionSuccess(requestCode = REQUEST_STORAGE)
    private void onPermissionSuccess() {
        downLoadApk();
    }

    @PermissionFail(requestCode = REQUEST_STORAGE)
    private void onPermissionFail() {
        MyTost.showBigToast(context, "请在设置中允许读写手机存储", 50, false);
    }

    /**
     * File name under which the download is saved, and then looked up again for the check and the
     * install.
     */
    public static final String APP_NAME = "vvuser.apk";
    /**
     * Empty until a successful version check fills it.
     */
    String downLoadUrl = "";

    private void downLoadApk() {
        new DownloadFile(context, downLoadUrl, APP_NAME) {
            @Override
            protected void onSuccess(String result, String path) {
                // The base class handling runs first, and then the saved file at getDir and
                // APP_NAME is checked before installing.
                super.onSuccess(result, path);
                // The install starts only when the package name and signatures match this app;
                // otherwise a failure toast is shown.
                if (hasSameSignature(new File(getDir(), APP_NAME))) {
                    AndroidUtils.installApp(context, getDir(), APP_NAME);
                } else {
                    MyTost.showBigToast(context, "安装包校验失败", 50, false);
                }
            }
        }.start(true);
    }

    //检查安装包与当前应用的包名和签名是否一致
    private boolean hasSameSignature(File apk) {
        try {
            PackageManager pm = getPackageManager();
            // Reads the package name and signatures from the downloaded file without installing
            // it. A null result means the file could not be read as a package.
            PackageInfo archive = pm.getPackageArchiveInfo(apk.getAbsolutePath(), PackageManager.GET_SIGNATURES);
            if (archive == null || archive.signatures == null || archive.signatures.length == 0
                    || !getPackageName().equals(archive.packageName)) {
                return false;
            }
            PackageInfo own = pm.getPackageInfo(getPackageName(), PackageManager.GET_SIGNATURES);
            if (own.signatures == null || own.signatures.length == 0) {
                return false;
            }
            // Comparing as sets means that order and duplicate entries do not matter, but every
            // signature on one side must appear on the other.
            return new HashSet<Signature>(Arrays.asList(own.signatures))
                    .equals(new HashSet<Signature>(Arrays.asList(archive.signatures)));
        } catch (Exception e) {
            // Any error while reading either package counts as a mismatch, so nothing is
            // installed.
            e.printStackTrace();
            return false;
        }
    }
}
