/*
 * Shows a message hub with two summary rows, one for system messages and one for card-lending
 * notices, each with its latest text, time and unread badge. getMessage posts the user's token and
 * fills both rows from the reply. It runs on every onResume, after each row tap, and from a
 * background thread that initViews starts once and onDestroy interrupts. Tapping a row opens
 * Activity_MessageSystem or Activity_MeaageCard with a shared-element transition on that row's
 * title view. mThread is the state shared between initViews and onDestroy.
 */
package com.talnono.vvuser.message;

import android.annotation.TargetApi;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.ActivityOptionsCompat;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.talnono.vvuser.ActivityBase;
import com.talnono.vvuser.MyApplication;
import com.talnono.vvuser.R;
import com.talnono.vvuser.tools.MyDialogTools;
import com.talnono.vvuser.tools.MyTost;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

@ContentView(R.layout.activity_message)
public class Activity_Message extends ActivityBase {

    @ViewInject(R.id.message_1_time)
    private TextView mMessageSysTime;
    @ViewInject(R.id.message_1_news)
    private TextView mMessageSysNews;
    @ViewInject(R.id.message_1_content)
    private TextView mMessageSysContent;

    @ViewInject(R.id.message_2_time)
    private TextView mMessageCardTime;
    @ViewInject(R.id.message_2_news)
    private TextView mMessageCardNews;
    @ViewInject(R.id.message_2_content)
    private TextView mMessageCardContent;

    /**
     * Title views passed to makeSceneTransitionAnimation as the shared elements for the two target
     * screens.
     */
    @ViewInject(R.id.t1)
    private TextView mMessageSysTitle;
    @ViewInject(R.id.t2)
    private TextView mMessageCardTitle;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        x.view().inject(this);
        initViews();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Refetches each time the screen becomes visible, including on return from either message
        // screen.
        getMessage();
    }

    private void initViews() {
        isDark(true, R.color.colorTrans, R.color.colorTrans);
        // The null check means at most one polling thread is started per activity instance.
        if (mThread == null) {
            // Polls the message summary every 5 seconds until interrupted
            mThread = new Thread(new Runnable() {
                @Override
                public void run() {
                    while (true) {
                        getMessage();
                        try {
                            Thread.sleep(5000);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                            // The only way out of the loop is an interrupt arriving during sleep,
                            // which onDestroy provides.
                            break;
                        }
                    }
                }
            });
            mThread.start();
        }
    }

    /**
     * Polling thread, created in initViews and interrupted in onDestroy.
     */
    Thread mThread;

    private void getMessage() {

        RequestParams params = new RequestParams("https://api.example/api.php?op=user_notice&a=FirstPage");
        params.addBodyParameter("token", MyApplication.user.getToken());
        x.http().post(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String s) {
                try {
                    JSONObject object = new JSONObject(s);
                    if (object.getBoolean("success")) {
                        // "content" is a JSON array string that needs at least two entries. The
                        // entry whose "type" is "1" fills the system row and the other fills the
                        // notice row. For example, types ["2","1"] put the second entry in the
                        // system row.
                        JSONArray array = new JSONArray(object.getString("content"));
                        JSONObject first = (JSONObject) array.get(0);
                        JSONObject second = (JSONObject) array.get(1);
                        JSONObject sys;
                        JSONObject notice;
                        if (TextUtils.equals(first.getString("type"), "1")) {
                            sys = first;
                            notice = second;
                        } else {
                            sys = second;
                            notice = first;
                        }
                        mMessageSysContent.setText(sys.getString("content"));
                        mMessageSysContent.setVisibility(View.VISIBLE);
                        // The badge is hidden when "num" is empty or "0"; otherwise it shows the
                        // count, so "3" displays 3.
                        if (TextUtils.isEmpty(sys.getString("num")) || sys.getString("num") == null || TextUtils.equals("0", sys.getString("num"))) {
                            mMessageSysNews.setVisibility(View.GONE);
                        } else {
                            mMessageSysNews.setVisibility(View.VISIBLE);
                            mMessageSysNews.setText(sys.getString("num"));
                        }

                        mMessageSysTime.setText(sys.getString("time"));

                        mMessageCardContent.setText(notice.getString("content"));
                        mMessageCardContent.setVisibility(View.VISIBLE);
                        if (TextUtils.isEmpty(notice.getString("num")) || notice.getString("num") == null || TextUtils.equals("0", notice.getString("num"))) {
                            mMessageCardNews.setVisibility(View.GONE);
                        } else {
                            mMessageCardNews.setVisibility(View.VISIBLE);
                            mMessageCardNews.setText(notice.getString("num"));
                        }
                        mMessageCardTime.setText(notice.getString("time"));

                    } else {
                        // Same failure handling as the card screen: the three account-invalid
                        // messages lead to a dialog and exit, and any other message is shown as a
                        // toast.
                        String content = object.getString("content");
                        if (TextUtils.equals(getResources().getString(R.string.noExistToken), content) ||
                                TextUtils.equals(getResources().getString(R.string.lock), content) ||
                                TextUtils.equals(getResources().getString(R.string.userNoExist), content)) {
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
                    // A malformed reply, a missing key or fewer than two array entries ends here,
                    // leaving both rows unchanged.
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(Throwable throwable, boolean isOnCallback) {

            }

            @Override
            public void onCancelled(CancelledException e) {

            }

            @Override
            public void onFinished() {

            }
        });
    }


    @Event({R.id.headView_back, R.id.message_1, R.id.message_2})
    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    private void onClickMethod(View view) {
        switch (view.getId()) {

            case R.id.headView_back:
                onBackPressed();
                break;
            case R.id.message_1:
                Intent im1 = new Intent(context, Activity_MessageSystem.class);
                // The "shareTitle" name must match the transition name in the target screen for
                // the title views to be paired in the animation.
                ActivityOptionsCompat compat1 = ActivityOptionsCompat.makeSceneTransitionAnimation(this, mMessageSysTitle, "shareTitle");
                startActivity(im1, compat1.toBundle());
                // Refetches right after the target screen is launched.
                getMessage();
                break;
            case R.id.message_2:
                Intent im2 = new Intent(context, Activity_MeaageCard.class);
                ActivityOptionsCompat compat2 = ActivityOptionsCompat.makeSceneTransitionAnimation(this, mMessageCardTitle, "shareTitle");
                startActivity(im2, compat2.toBundle());
                getMessage();
                break;
        }
    }

    @Override
    protected void onDestroy() {
        // Ends the polling loop so no further requests are posted from this instance.
        if (mThread != null) {
            mThread.interrupt();
        }
        super.onDestroy();
    }
}
