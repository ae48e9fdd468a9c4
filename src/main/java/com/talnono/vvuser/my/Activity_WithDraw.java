/*
 * Runs a cash-withdrawal page. Each resume posts the user token to fetch the payout name, account
 * and balance, then either opens the add-account screen when name or account is blank or fills the
 * page. Confirming an amount blurs a snapshot of the page behind a full-screen dialog and requests
 * a verification code for the account. The dialog appears only once that request succeeds, and a
 * one-second background ticker drives a 60-second resend countdown on the main thread. A correct
 * code chains straight into the cash-out request, which opens a result screen or handles a
 * session-level refusal.
 */
package com.talnono.vvuser.my;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.RequiresApi;
import android.support.v4.content.ContextCompat;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.talnono.vvuser.ActivityBase;
import com.talnono.vvuser.MyApplication;
import com.talnono.vvuser.R;
import com.talnono.vvuser.entity.WithDraw;
import com.talnono.vvuser.tools.MyDialogTools;
import com.talnono.vvuser.tools.MyTost;
import com.talnono.vvuser.tools.RenderScriptBlurHelper;
import com.google.gson.Gson;

import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

/**
 * 功能：提现页面
 */
@ContentView(R.layout.activity_withdraw)
public class Activity_WithDraw extends ActivityBase implements View.OnClickListener {

    @ViewInject(R.id.withDraw_name)
    private TextView mName;
    @ViewInject(R.id.withDraw_account)
    private TextView mAccount;
    @ViewInject(R.id.withDraw_wallet)
    private TextView mWallet;
    @ViewInject(R.id.withDraw_money)
    private EditText mMoney;
    @ViewInject(R.id.headView_title)
    private TextView mTitle;
    @ViewInject(R.id.item_netwrong)
    private View mNetWrong;
    @ViewInject(R.id.item_loading)
    private View mLoading;
    @ViewInject(R.id.item_buttom_sure)
    private Button mSure;
    @ViewInject(R.id.mains)
    private View mMains;
    @ViewInject(R.id.firstLoading)
    private View mFirstLoading;

    /**
     * Holds this activity so the anonymous callbacks below can build Intents, toasts and colors
     * without qualifying the outer class.
     */
    private Context context;

    /**
     * Stays null until the first successful info reply; the amount watcher, sendMessage,
     * verifyCode and the edit-account click all read it.
     */
    WithDraw draw;

    /**
     * These dialog views stay null until showDialog first builds the dialog; onClick, the
     * countdown handler and the dialog loading helpers rely on that having happened.
     */
    private TextView mGetMessage;
    private EditText mCode;
    private View mDialogClose;
    private Dialog mDialog;
    private Button mDialogSure;
    private ImageView mDialogBg;
    /**
     * One ticker per activity, started in initViews and interrupted in onDestroy; it posts a
     * message every second whether or not a countdown is running.
     */
    Thread mThread;
    private View mDialogLoading;

    /**
     * Seconds left before the code can be requested again; mHandler counts it down and puts it
     * back to 60 when it reaches zero.
     */
    private int time = 60;
    /**
     * True only while a resend countdown runs; set after a successful code request, cleared when
     * time reaches zero.
     */
    boolean isOpen = false;
    /**
     * Filled once in initViews and read by setBg to stretch the page snapshot to the full screen
     * size.
     */
    DisplayMetrics dm;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Binds the @ViewInject fields and registers the @Event method; it must run before
        // initViews, which dereferences mTitle, mSure and mMoney.
        x.view().inject(this);
        context = this;
        // Registered with MyApplication here and removed again in onDestroy.
        MyApplication.addTempAty(this);
        initViews();

    }

    private void initViews() {
        dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        isDark(true, R.color.colorTrans, R.color.colorDark);
        mTitle.setText("提现");


        mSure.setText("确认提现");

        // The confirm button starts disabled; only the amount watcher turns it on.
        mSure.setEnabled(false);

        mMoney.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (TextUtils.isEmpty(s.toString())) {
                    mSure.setEnabled(false);
                } else {
                    if (s.toString().startsWith(".")) {
                        mMoney.setText("0.");
                        mMoney.setSelection(mMoney.getText().toString().length());
                        // setText has run this watcher for "0." already; s still holds only the point.
                        return;
                    }
                    // Both values are parsed as doubles: the typed text and the balance string
                    // from the server reply.
                    double amount = Double.parseDouble(s.toString());

                    double balance = Double.parseDouble(draw.wbalance);

                    // Example with balance "100": "0" and "150" keep the button off, while "0.5"
                    // and "100" enable it, because an amount equal to the balance is allowed.
                    if (amount == 0 || balance == 0) {
                        mSure.setEnabled(false);
                        return;
                    }
                    if (amount > balance) {
                        mSure.setEnabled(false);
                        return;
                    } else {
                        mSure.setEnabled(true);
                    }
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        // Creates the ticker only if none exists yet.
        if (mThread == null) {
            mThread = new Thread(new Runnable() {
                @Override
                public void run() {
                    while (true) {
                        try {
                            // The worker thread only sleeps and posts message 1; every UI change
                            // happens in mHandler on the main thread.
                            Thread.sleep(1000);
                            mHandler.sendEmptyMessage(1);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                            // Interruption from onDestroy lands here and ends the loop, which
                            // stops the thread.
                            break;
                        }
                    }
                }
            });
            mThread.start();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Refetching on every resume means that returning from the add-account screen shows the
        // updated account and balance.
        getWithDrawInfo();
    }

    private void getWithDrawInfo() {
        // Hides the page until data arrives. With isFinish false, the delayed message 200 ms later
        // shows the spinner only if the request is still running then.
        mMains.setVisibility(View.GONE);
        isFinish = false;
        firstLoadingHandler.sendEmptyMessageDelayed(1, 200);
        // When isFirst is set the error view is hidden up front; otherwise it keeps its state
        // until the reply decides.
        if (isFirst) {
            mNetWrong.setVisibility(View.GONE);
        }

        RequestParams params = new RequestParams("https://userapi.example/api.php?op=user_info&a=CashPage");
        params.addBodyParameter("token", MyApplication.user.getToken());
        x.http().post(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                try {
                    JSONObject object = new JSONObject(result);
                    // A false success flag, a network error or malformed JSON all show the error
                    // view, and its button runs this request again through onClickMethod.
                    if (object.getBoolean("success")) {
                        draw = new Gson().fromJson(object.getString("content"), WithDraw.class);
                        // A missing record, name or account sends the user to the add-account
                        // screen with the page still hidden; the next onResume fetches again.
                        if (draw == null || TextUtils.isEmpty(draw.aliname) || TextUtils.isEmpty(draw.aliaccount)) {
                            startActivity(new Intent(context, Activity_WithDrawAddAccount.class));
                        } else {
                            mMains.setVisibility(View.VISIBLE);
                            setting();
                        }
                    } else {
                        mNetWrong.setVisibility(View.VISIBLE);
                    }
                } catch (JSONException e) {
                    mNetWrong.setVisibility(View.VISIBLE);
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                mNetWrong.setVisibility(View.VISIBLE);
            }

            @Override
            public void onCancelled(CancelledException cex) {

            }

            @Override
            public void onFinished() {
                // Runs after success, error or cancel alike. Setting isFinish stops a
                // still-pending delayed message from showing the spinner, and the spinner is
                // hidden if it already appeared.
                isFinish = true;
                mFirstLoading.clearAnimation();
                mFirstLoading.setVisibility(View.GONE);

            }
        });
    }

    Handler firstLoadingHandler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            // Shows the rotating first-load view only when the info request outlasted the 200 ms
            // delay.
            if (!isFinish) {
                mFirstLoading.setVisibility(View.VISIBLE);
                mFirstLoading.startAnimation(mRotating);
            }
            return false;
        }
    });

    private void setting() {
        // Copies the fetched record into the labels and shows the balance with a 元 suffix.
        mName.setText(draw.aliname);
        mAccount.setText(draw.aliaccount);
        mWallet.setText(draw.wbalance + "元");

        load.stopLoading();
    }

    /**
     * xUtils routes clicks on these four ids here; the dialog's own views use onClick instead.
     */
    @Event({R.id.headView_back, R.id.withDraw_top, R.id.item_netWrong_sure, R.id.item_buttom_sure})
    @RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN_MR1)
    private void onClickMethod(View view) {
        switch (view.getId()) {
            case R.id.headView_back:
                onBackPressed();
                break;
            case R.id.withDraw_top:
                Intent i = new Intent(context, Activity_WithDrawAddAccount.class);
                // Passes the current record as the "data" extra so the add-account screen opens
                // with the existing account.
                i.putExtra("data", draw);
                startActivity(i);
                break;
            case R.id.item_netWrong_sure:
                getWithDrawInfo();
                break;
            case R.id.item_buttom_sure:// 确认提现
                showDialog();
                break;
            default:
                break;
        }
    }

    /**
     * Swaps the main button label for a spinner and disables it; endLoading restores the label and
     * re-enables the button.
     */
    public void loading() {
        load.startLoading(false);
        mSure.setText("");
        mSure.setEnabled(false);
        mLoading.setVisibility(View.VISIBLE);
        mLoading.startAnimation(mRotating);
    }

    public void endLoading() {
        load.stopLoading();
        mSure.setText("确认提现");
        mSure.setEnabled(true);
        mLoading.clearAnimation();
        mLoading.setVisibility(View.GONE);
    }

    /**
     * Posts the account as phone with type "4". On success it shows the dialog, starts the
     * countdown at the current time and greys out the resend link; otherwise the server's content
     * text is toasted and the dialog stays closed.
     */
    private void sendMessage(final int state) {
        RequestParams params = new RequestParams("https://service.example/api.php?op=shop_register&a=SendverifyCode");
        params.addBodyParameter("phone", draw.aliaccount);
        params.addBodyParameter("type", "4");
        x.http().post(params, new Callback.CommonCallback<String>() {
            @RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN_MR1)
            @Override
            public void onSuccess(String result) {
                try {
                    JSONObject object = new JSONObject(result);
                    if (object.getBoolean("success")) {
                        // This is the only place the dialog is shown, so its first appearance
                        // waits on a successful code request.
                        mDialog.show();
                        isOpen = true;
                        mGetMessage.setText("(" + time + ")重新获取");
                        mGetMessage.setEnabled(false);
                        mGetMessage.setTextColor(ContextCompat.getColor(context, R.color.colorA8));
                    } else {
                        MyTost.showCenterToast(context, object.getString("content"), 50);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                // After a network failure the resend link is enabled again so the user can retry
                // at once.
                mGetMessage.setEnabled(true);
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
     * Created on the main thread with the activity, so it handles the ticker's messages there.
     * After a successful send with time 60, ticks show (59) down to (1); the tick that reaches 0
     * resets time to 60, stops the countdown and re-enables the link as 重新获取.
     */
    Handler mHandler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            if (isOpen) {
                time--;
                if (time == 0) {
                    time = 60;
                    isOpen = false;
                    mGetMessage.setTextColor(ContextCompat.getColor(context, R.color.colorFac));
                    mGetMessage.setEnabled(true);
                    mGetMessage.setText("重新获取");
                } else {
                    mGetMessage.setText("(" + time + ")重新获取");
                }
            }
            return false;
        }
    });


    /**
     * 功能：显示dialog
     */
    @RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN_MR1)
    private void showDialog() {
        // The dialog and its listeners are built once and reused; later calls only reset the
        // verify button, redraw the blur and request a new code.
        if (mDialog == null) {
            mDialog = new Dialog(context, R.style.Dialog_Fullscreen);
            View mViews = LayoutInflater.from(context).inflate(R.layout.dialog_withdraw, null);
            mDialogClose = mViews.findViewById(R.id.dialog_close);
            mDialogSure = (Button) mViews.findViewById(R.id.item_buttom_sure);
            mGetMessage = (TextView) mViews.findViewById(R.id.message_get);
            mCode = (EditText) mViews.findViewById(R.id.message_et);
            mDialogLoading = mViews.findViewById(R.id.item_loading);
            mDialogSure.setText("验证");

            mDialogBg = (ImageView) mViews.findViewById(R.id.bg);
            // The close, verify and resend views all report to this activity's onClick.
            mDialogClose.setOnClickListener(this);


            mDialogSure.setOnClickListener(this);
            mGetMessage.setOnClickListener(this);

            mCode.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {

                    // The verify button is enabled only while the code field holds text.
                    if (TextUtils.isEmpty(s.toString())) {
                        mDialogSure.setEnabled(false);
                    } else {
                        mDialogSure.setEnabled(true);
                    }
                }

                @Override
                public void afterTextChanged(Editable s) {

                }
            });
            mDialog.setContentView(mViews);
            // On any dismissal, this restores the status-bar styling that initViews applied,
            // undoing the white bar set below.
            mDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {
                    isDark(true, R.color.colorTrans, R.color.colorDark);
                }
            });
        }
        // Each opening starts with verify disabled, even if an earlier code is still in the field.
        mDialogSure.setEnabled(false);
        // The snapshot is taken now, before the dialog shows, so it captures the page itself.
        setBg();
        setBarColor(R.color.colorWhite);
        sendMessage(1);
    }

    /**
     * Draws the content view into a bitmap, stretches it to the screen size in dm, blurs it
     * through RenderScriptBlurHelper and uses it as the dialog background.
     */
    @RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN_MR1)
    private void setBg() {
        View view = findViewById(android.R.id.content);
        Bitmap bitmap = getBitmapFromView(view);
        bitmap = Bitmap.createScaledBitmap(bitmap, dm.widthPixels, dm.heightPixels, false);
        bitmap = RenderScriptBlurHelper.doBlur(bitmap, 24, true, this);
        mDialogBg.setImageBitmap(bitmap);
    }

    /**
     * Renders a laid-out view into a new ARGB_8888 bitmap of its size; Bitmap.createBitmap throws
     * if the width or height is zero.
     */
    private static Bitmap getBitmapFromView(View view) {
        Bitmap returnedBitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(returnedBitmap);
        view.draw(canvas);
        return returnedBitmap;
    }

    /**
     * Dispatches by view identity among the three dialog views. Resend calls sendMessage, whose
     * success calls show on the already open dialog and restarts the countdown.
     */
    @Override
    public void onClick(View v) {
        if (v == mDialogClose) {
            mDialog.dismiss();
        } else if (v == mDialogSure) {
            verifyCode();
        } else if (v == mGetMessage) {
            sendMessage(2);
        }
    }

    /**
     * Keeps the dialog spinner running across both requests: a correct code goes straight to
     * submitCash, whose onFinished ends the spinner, while every failure path here ends it
     * directly.
     */
    private void verifyCode() {
        startDialogLoading();
        RequestParams param = new RequestParams("https://service.example/api.php?op=shop_register&a=VerifyCode");
        param.addBodyParameter("phone", draw.aliaccount);
        param.addBodyParameter("code", mCode.getText().toString());
        x.http().post(param, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                try {
                    JSONObject object = new JSONObject(result);
                    if (object.getBoolean("success")) {
                        submitCash();
                    } else {
                        endDialogLoading();
                        MyTost.showCenterToast(context, object.getString("content"), 50);

                    }
                } catch (JSONException e) {
                    endDialogLoading();
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                endDialogLoading();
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

    private void submitCash() {
        RequestParams params = new RequestParams("https://service.example/api.php?op=user_info&a=cashout");
        params.addBodyParameter("token", MyApplication.user.getToken());
        // Sends the amount exactly as typed, and the result screen receives the same text.
        params.addBodyParameter("money", mMoney.getText().toString());
        x.http().post(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                try {
                    JSONObject object = new JSONObject(result);
                    if (object.getBoolean("success")) {
                        Intent iResult = new Intent(context, Activity_WithDrawResult.class);
                        iResult.putExtra("data", mMoney.getText().toString());
                        startActivity(iResult);
                        overridePendingTransition(R.anim.push_bottom_in, R.anim.zoomout);
                        // Dismissing here also fires the dismiss listener that restores the status
                        // bar.
                        mDialog.dismiss();
                    } else {
                        String content =  object.getString("content");
                        // When the content matches any of these three string resources, a
                        // single-button dialog appears instead of a toast, and confirming it calls
                        // MyApplication.exit.
                        if (TextUtils.equals(getResources().getString(R.string.noExistToken),content)
                                ||TextUtils.equals(getResources().getString(R.string.lock), content)
                                ||TextUtils.equals(getResources().getString(R.string.userNoExist),content)){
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
                // Ends the dialog spinner after every cash-out outcome, including errors and
                // cancellation.
                endDialogLoading();
            }
        });
    }

    /**
     * Hides the verify label behind a spinner and disables the button; endDialogLoading reverses
     * both and sets the label back to 验证.
     */
    public void startDialogLoading() {
        mDialogSure.setText("");
        mDialogSure.setEnabled(false);
        mDialogLoading.setVisibility(View.VISIBLE);
        mDialogLoading.startAnimation(mRotating);
    }

    public void endDialogLoading() {
        mDialogLoading.clearAnimation();
        mDialogLoading.setVisibility(View.GONE);
        mDialogSure.setText("验证");
        mDialogSure.setEnabled(true);
    }

    @Override
    protected void onDestroy() {
        MyApplication.removeTempAty(this);
        if (mThread != null) {
            // Interrupting the sleeping ticker raises InterruptedException in its loop, which
            // breaks out and lets the thread finish.
            mThread.interrupt();

        }
        super.onDestroy();
    }
}
