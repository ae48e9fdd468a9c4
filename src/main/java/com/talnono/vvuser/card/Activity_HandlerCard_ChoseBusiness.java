/*
 * Fetches the shops the signed-in user has visited and lists them, so that tapping a shop opens
 * either a renewal screen or a card-handling screen. onCreate injects the views and attaches the
 * adapter, and every onResume calls getData. getData posts the user token, and its reply replaces
 * shopEntityList, the list the adapter reads directly. The flags isFirst and isFinish control the
 * first load: a spinner that appears only after a delay, and a full-page error view used instead
 * of toasts.
 */
package com.talnono.vvuser.card;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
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
import com.talnono.vvuser.entity.ShopEntity;
import com.talnono.vvuser.tools.MyDialogTools;
import com.talnono.vvuser.tools.MyTost;
import com.google.gson.Gson;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

@ContentView(R.layout.activity_handlercard_chosebusiness)
public class Activity_HandlerCard_ChoseBusiness extends ActivityBase {

    @ViewInject(R.id.headView_title)
    private TextView mTitle;

    /**
     * Empty-state view, shown in place of the list when the reply holds no usable shop.
     */
    @ViewInject(R.id.emp)
    private View mEmp;

    @ViewInject(R.id.mRecyclerView)
    private RecyclerView mRecyclerView;

    MyRecyclerAdpter myAdapter;


    /**
     * Spinner shown by mHandler and hidden in onFinished.
     */
    @ViewInject(R.id.firstLoading)
    private View mLoading;
    /**
     * Full-page error view, used only while isFirst is true; later failures show a toast instead.
     */
    @ViewInject(R.id.item_netwrong)
    private View mNetWrong;
    /**
     * Runs when the delayed message from getData arrives; if the request has already finished
     * (isFinish true), nothing is shown, so replies faster than 500 ms never show the spinner.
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

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must come before initViews, which uses the injected fields.
        x.view().inject(this);
        initViews();

    }

    private void initViews() {
        isDark(true, R.color.colorTrans, R.color.colorDark);
        mTitle.setText("");
        mRecyclerView.setLayoutManager(new LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false));
        myAdapter = new MyRecyclerAdpter();
        mRecyclerView.setAdapter(myAdapter);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The list is fetched again each time the activity returns to the foreground, for example
        // after closing a screen opened from a row.
        getData();
    }

    private void getData() {
        // Only the first load hides the list and schedules the spinner; later refreshes keep the
        // current rows visible while the request runs.
        if (isFirst) {
            isFinish=false;
            mRecyclerView.setVisibility(View.GONE);
            mNetWrong.setVisibility(View.GONE);
            mHandler.sendEmptyMessageDelayed(1, 500);
        }
        RequestParams params = new RequestParams("https://api.example/api.php?op=user_info&a=BuyShop");
        params.addBodyParameter("token", MyApplication.user.getToken());
        x.http().post(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                Log.e("------","---------光顾过的商家="+result);
                // isFirst is cleared on a reply; a malformed one before any list sets it back, so
                // the next resume still shows the full-page error view instead of a toast.
                if(isFirst){
                    isFirst=false;
                }
                try {
                    JSONObject object = new JSONObject(result);
                    if (object.getBoolean("success")) {
                        // The same reply is parsed a second time with Gson, taking its content
                        // array as the new list; this replaces the old list even when the new one
                        // is empty or null.
                        shopEntityList = new Gson().fromJson(result, TempClass.class).content;
                        if (shopEntityList == null || shopEntityList.size() == 0) {
                            mEmp.setVisibility(View.VISIBLE);
                            mRecyclerView.setVisibility(View.GONE);
                        }else if(shopEntityList.size()==1){
                            // A single entry whose entity field is empty or the text "null" counts
                            // as no shops; for example, content [{"entity":"null"}] shows the
                            // empty view.
                            if(TextUtils.equals("null",shopEntityList.get(0).getEntity())||TextUtils.isEmpty(shopEntityList.get(0).getEntity())){
                                mEmp.setVisibility(View.VISIBLE);
                                mRecyclerView.setVisibility(View.GONE);
                            }else{
                                mEmp.setVisibility(View.GONE);
                                mRecyclerView.setVisibility(View.VISIBLE);
                            }
                        }else{
                            mEmp.setVisibility(View.GONE);
                            mRecyclerView.setVisibility(View.VISIBLE);
                        }
                        // The adapter reads shopEntityList directly, so this notify is what makes
                        // the replaced list appear.
                        myAdapter.notifyDataSetChanged();
                    }else{
                        String content=object.getString("content");
                        // A match with any of these three string resources means the session is no
                        // longer valid, so the user must log in again instead of seeing a toast.
                        if(TextUtils.equals(getResources().getString(R.string.noExistToken),content)
                                ||TextUtils.equals(getResources().getString(R.string.lock),content)
                                ||TextUtils.equals(getResources().getString(R.string.userNoExist),content)){
                            MyDialogTools.showDialogSingleReturn(context, "账号已在其他设备登录，请重新登录", new MyDialogTools.CilickSure() {
                                @Override
                                public void sure() {
                                    // Confirming the dialog leaves the app through
                                    // MyApplication.exit.
                                    MyApplication.exit(context);
                                }
                            });
                        }else{
                            // Any other failure message from the server is shown as a centered
                            // toast.
                            MyTost.showCenterToast(context, object.getString("content"), 50);
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    // Reached when the reply is not JSON or lacks the keys read above; the error
                    // view is shown only if no list was ever loaded.
                    if (shopEntityList == null) {
                        isFirst = true;
                        mNetWrong.setVisibility(View.VISIBLE);
                    }
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                // isFirst is still true here if no reply has arrived yet, so a first-load failure
                // shows the error view and later failures show a toast.
                if(isFirst){
                    mNetWrong.setVisibility(View.VISIBLE);
                }else{
                    MyTost.showCenterToast(context, getResources().getString(R.string.netWrong), 50);
                }
            }

            @Override
            public void onCancelled(CancelledException cex) {

            }

            @Override
            public void onFinished() {
                // xUtils calls onFinished after success, error or cancel; setting isFinish first
                // stops a pending handler message from showing the spinner afterwards.
                isFinish=true;
                mLoading.clearAnimation();
                mLoading.setVisibility(View.GONE);
            }
        });
    }

    /**
     * Binds each ShopEntity in shopEntityList to one row.
     */
    public class MyRecyclerAdpter extends RecyclerView.Adapter<MyRecyclerAdpter.MyHolder> {

        @Override
        public MyHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new MyHolder(LayoutInflater.from(context).inflate(R.layout.item_handcard_choebusiness2, parent, false));
        }

        @Override
        public void onBindViewHolder(MyHolder holder, int position) {
            final ShopEntity shopEntity = shopEntityList.get(position);
            // Blank or literal "null" values fall back to defaults: profit shows "0.00", avcount
            // shows "0".
            if(!TextUtils.isEmpty(shopEntity.getProfit())&&!TextUtils.equals("null",shopEntity.getProfit())){
                holder.mBorrowMoney.setText(shopEntity.getProfit());
            }else{
                holder.mBorrowMoney.setText("0.00");
            }
            if(!TextUtils.isEmpty(shopEntity.getAvcount())&&!TextUtils.equals("null",shopEntity.getAvcount())){
                holder.mBorrowCount.setText(shopEntity.getAvcount());
            }else{
                holder.mBorrowCount.setText("0");
            }
            // Loads the logo URL with the shared shopOptions; otherwise the bundled shop logo is
            // shown.
            if(!TextUtils.isEmpty(shopEntity.getLogo())&&!TextUtils.equals("null",shopEntity.getLogo())){
                x.image().bind(holder.mCardStyle, shopEntity.getLogo(), MyApplication.shopOptions);
            }else{
                holder.mCardStyle.setImageResource(R.mipmap.shop_logo_150);
            }
            holder.mCardName.setText(shopEntity.getSname());
            // Hides the divider on the last row only; with 3 shops, positions 0 and 1 show it and
            // position 2 does not.
            if(position!=shopEntityList.size()-1){
                holder.mDivider.setVisibility(View.VISIBLE);
            }else{
                holder.mDivider.setVisibility(View.GONE);
            }
            // The listener is set again on every bind and captures this row's final shopEntity, so
            // a recycled holder opens the right shop.
            holder.mItemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // An isvip value of "1" opens the renewal screen; any other value opens card
                    // handling. Both screens receive the entity as the "data" extra.
                    if(TextUtils.equals("1",shopEntity.getIsvip())){
                        Intent i=new Intent(context,Activity_ReNew.class);
                        i.putExtra("data",shopEntity);
                        startActivity(i);
                    }else{
                        Intent i=new Intent(context,Activity_HandlerCard.class);
                        i.putExtra("data",shopEntity);
                        startActivity(i);
                    }
                }
            });
        }

        @Override
        public int getItemCount() {
            // Null before the first successful parse, which gives zero rows.
            return shopEntityList == null ? 0 : shopEntityList.size();
        }

        /**
         * Looks up the row's views once so that binding does not repeat findViewById.
         */
        public class MyHolder extends RecyclerView.ViewHolder {
            private TextView mBorrowCount;
            private TextView mBorrowMoney;
            private View mItemView;
            private TextView mCardName;
            private ImageView mCardStyle;
            private View mDivider;
            public MyHolder(View itemView) {
                super(itemView);
                mBorrowCount = (TextView) itemView.findViewById(R.id.mShopBorrowCount);
                mBorrowMoney = (TextView) itemView.findViewById(R.id.mShopBorrowMoney);
                mItemView = itemView.findViewById(R.id.item_view);
                mCardName = (TextView) itemView.findViewById(R.id.mCardName);
                mCardStyle = (ImageView) itemView.findViewById(R.id.mCardStyle);
                mDivider=itemView.findViewById(R.id.diver);
            }
        }
    }

    /**
     * Shared by the request callback, which replaces it, and the adapter, which reads it; null
     * until a success reply is parsed.
     */
    List<ShopEntity> shopEntityList;

    /**
     * Gson target that keeps only the content array of the reply and ignores the other keys.
     */
    public class TempClass {
        public List<ShopEntity> content;
    }

    @Event(R.id.headView_back)
    private void onClickMethod(View view) {
        switch (view.getId()) {
            case R.id.headView_back:
                onBackPressed();
                break;
        }
    }

}
