/*
 * Lets the user edit their nickname. The field is prefilled from MyApplication.user, and the save
 * button is enabled only while the field holds text. Saving posts the new nickname with the user's
 * token to the UpdateNickname endpoint. While the request runs, start() swaps the button label for
 * a spinning loader, and end() restores it from onFinished. A successful reply shows a toast and
 * closes the screen; a reply matching one of three account-state messages leads through a dialog
 * to MyApplication.exit, and any other failure text is shown as a toast.
 */
package com.talnono.vvuser.my;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.talnono.vvuser.ActivityBase;
import com.talnono.vvuser.MyApplication;
import com.talnono.vvuser.R;
import com.talnono.vvuser.tools.MyDialogTools;
import com.talnono.vvuser.tools.MyTost;

import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

/**
 * 修改姓名
 */
@ContentView(R.layout.activity_changename)
public class Activity_ChangeName extends ActivityBase {
    @ViewInject(R.id.headView_title)
    private TextView mTitle;
    @ViewInject(R.id.item_buttom_sure)
    private Button mSure;
    @ViewInject(R.id.item_loading)
    private View mLoading;
    @ViewInject(R.id.changeName_et)
    private EditText mEt;
    @ViewInject(R.id.changeName_delete)
    private View mDelete;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        x.view().inject(this);
        initViews();
    }

    private void initViews() {
        isDark(true, R.color.colorTrans, R.color.colorDark);
        mTitle.setText("姓名");
        mLoading.setEnabled(false);
        mSure.setText("保存");
        mSure.setEnabled(false);
        // The watcher is the single place that keeps the delete icon and save button in step with
        // the field: empty text hides the icon and disables saving, and any other text shows the
        // icon and enables saving.
        mEt.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (TextUtils.isEmpty(s.toString())) {
                    mDelete.setVisibility(View.GONE);
                    mSure.setEnabled(false);
                } else {
                    mDelete.setVisibility(View.VISIBLE);
                    mSure.setEnabled(true);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
        // Set after the watcher is attached, so filling in the current nickname runs onTextChanged
        // and gives the buttons their initial state; a blank nickname leaves saving disabled.
        mEt.setText(MyApplication.user.getNickname());
        // Puts the cursor after the prefilled text; a 4-character name puts it at index 4.
        mEt.setSelection(mEt.getText().toString().length());
        // The keyboard request is made 500 ms later on a one-thread scheduler instead of directly
        // inside onCreate.
        ScheduledExecutorService ses = new ScheduledThreadPoolExecutor(1);
        ses.schedule(new Runnable() {
            @Override
            public void run() {
                InputMethodManager imm = (InputMethodManager) mEt.getContext().getSystemService(INPUT_METHOD_SERVICE);
                imm.showSoftInput(mEt, InputMethodManager.SHOW_IMPLICIT);
            }
        }, 500, TimeUnit.MILLISECONDS);
        // The scheduled task still runs; the thread then ends instead of waiting for more.
        ses.shutdown();
    }

    @Event(value = {R.id.headView_back, R.id.changeName_delete, R.id.item_buttom_sure})
    private void onClickMethod(View view) {
        switch (view.getId()) {
            case R.id.headView_back:
                onBackPressed();
                break;
            case R.id.changeName_delete:
                // Clearing the text also fires the watcher, which hides the icon and disables
                // saving.
                mEt.setText("");
                mDelete.setVisibility(View.GONE);
                break;
            case R.id.item_buttom_sure:
                saveName();
                break;
        }
    }

    /**
     * 保存名字
     */
    private void saveName() {
        // Disables the button before posting, so it cannot be pressed again until onFinished calls
        // end().
        start();
        RequestParams params = new RequestParams("https://vv-app.example/api.php?op=user_info&a=UpdateNickname");
        params.addBodyParameter("nickname", mEt.getText().toString());
        params.addBodyParameter("token", MyApplication.user.getToken());
        x.http().post(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                try {
                    JSONObject object = new JSONObject(result);
                    // The reply is JSON with a boolean success flag and, on failure, a content
                    // message.
                    if (object.getBoolean("success")) {
                        MyTost.showBigToast(context, "姓名修改成功", 50, true);
                        finish();
                    } else {
                        String content = object.getString("content");
                        // The content text is compared with three string resources; any match
                        // shows the re-login dialog, whose confirm button calls MyApplication.exit
                        // instead of leaving the user on this screen.
                        if (TextUtils.equals(getResources().getString(R.string.noExistToken), content)
                                || TextUtils.equals(getResources().getString(R.string.lock), content)
                                || TextUtils.equals(getResources().getString(R.string.userNoExist), content)

                                ) {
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
                    // A reply that is not valid JSON or lacks the success key is only logged and
                    // no toast appears, though onFinished still restores the button.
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
                // Called once the request has ended, so the loader is removed whichever callback
                // ran before it.
                end();

            }
        });


    }


    /**
     * 保存按钮上的loading开始
     */
    public void start() {
        mSure.setText("");
        mSure.setEnabled(false);
        mLoading.setVisibility(View.VISIBLE);
        // Uses the shared MyApplication.mRotate animation; end() clears it before hiding the view.
        mLoading.startAnimation(MyApplication.mRotate);
    }

    /**
     * 保存按钮上的loading结束
     */
    public void end() {
        mSure.setText("保存");
        // Re-enables saving without checking the field; the watcher re-evaluates it only on the
        // next edit.
        mSure.setEnabled(true);
        mLoading.clearAnimation();
        mLoading.setVisibility(View.GONE);
    }

}
