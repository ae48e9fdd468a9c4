/*
 * Shows a list of records for the signed-in user. It posts the user's token to a server endpoint,
 * parses the JSON reply into a list and hands that list to a RecyclerView adapter. Pull-to-refresh
 * and the retry button both re-run the same request. getData, a delayed Handler message and the
 * request callbacks share the inherited isFirst and isFinish flags, so the first load gets a
 * full-screen spinner and error view while later loads report failures as toasts. Tapping a row
 * opens a details screen keyed by the record's tid.
 */
package com.talnono.vvuser.card;

import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.talnono.vvuser.FragmentBase;
import com.talnono.vvuser.MyApplication;
import com.talnono.vvuser.R;
import com.talnono.vvuser.entity.RecordEntity;
import com.talnono.vvuser.tools.MyDialogTools;
import com.talnono.vvuser.tools.MyTost;
import com.google.gson.Gson;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

@ContentView(R.layout.fragment_recordin)
public class Fragment_RecordIn extends FragmentBase {
    @ViewInject(R.id.item_netWrong_sure)
    private View mRetry;
    @ViewInject(R.id.item_netwrong)
    private View mNetWrong;
    @ViewInject(R.id.firstLoading)
    private View mLoading;
    @ViewInject(R.id.emp)
    private View mEmp;
    @ViewInject(R.id.item_emp_img)
    private ImageView mEmpImg;
    @ViewInject(R.id.item_emp_tv)
    private TextView mEmpTv;
    @ViewInject(R.id.mSwipeLayout)
    private SwipeRefreshLayout mSwipeLayout;
    @ViewInject(R.id.mRecyclerView)
    private RecyclerView mRecyclerView;
    MyAdapter myAdapter;
    /**
     * Gson target for the reply's content string, which is a nested JSON text parsed separately
     * from the outer object; only its items list is read. Fragment_RecordOut reuses this type.
     */
    public class TempClass {
        public List<RecordEntity.Record> items;
    }


    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The xUtils injector inflates the layout named in @ContentView and fills every
        // @ViewInject field, so no view field may be touched before this returns.
        return x.view().inject( this, inflater, container);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Runs here rather than in onCreateView so the injected views already exist when listeners
        // are attached and the first request starts.
        initViews();
    }

    private void initViews() {
        mEmpImg.setImageResource(R.mipmap.empty_3);
        mEmpTv.setText("还没有借入记录哦~");
        mSwipeLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // isFinish is false only while a first-load request is in flight, so a pull during
                // that load just stops the refresh spinner instead of sending a second request.
                if (isFinish) {
                    getData();
                }else {
                    mSwipeLayout.setRefreshing(false);
                }
            }
        });
        mRecyclerView.setLayoutManager(new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false));
        myAdapter = new MyAdapter();
        mRecyclerView.setAdapter(myAdapter);
        mRetry.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getData();
            }
        });
        getData();
    }

    /**
     * Shows the full-screen spinner only if the request is still running 300 ms after it started,
     * so a fast reply never flashes the spinner; the message's what value is ignored.
     */
    Handler mHandler =  new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            if (! isFinish) {
                mLoading.setVisibility(View.VISIBLE);
                mLoading.startAnimation(MyApplication.mRotate);
            }
            return false;
        }
    });

    private void getData() {
        // isFirst stays true until a reply is parsed, so a retry after a failed first load takes
        // this full-screen path again and hides the error view before waiting.
        if (isFirst) {
            isFinish = false;
            mNetWrong.setVisibility(View.GONE);
            mHandler.sendEmptyMessageDelayed(1,300);
        }

        RequestParams params = new RequestParams("https://app.example/api.php?op=user_info&a=DebtCom");
        params.addBodyParameter("token", MyApplication.user.getToken());
        x.http().post(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                // A reply that arrives after the page has left its screen has nothing to show.
                if (!isAdded()) return;
                // Clearing isFirst on any reply, even one with success false, means later network
                // errors become toasts instead of the full-screen error view.
                if (isFirst) {
                    isFirst= false;
                }

                try {
                    JSONObject object=new JSONObject(result);
                        if (object.getBoolean("success")) {
                            // The content field is read as a string and handed to Gson, so the
                            // server must send it as JSON text matching TempClass.
                            TempClass tempClass=new Gson().fromJson(object.getString("content"), TempClass.class);
                            setting(tempClass);
                        }else {
                            String content = object.getString("content");
                            // A content value equal to any of three string resources means the
                            // session is no longer valid; those cases get a blocking dialog whose
                            // confirm button exits through MyApplication.exit, and any other
                            // failure text is shown as a toast.
                            if (TextUtils.equals(getResources().getString(R.string.noExistToken),content) ||
                                    TextUtils.equals(getResources().getString(R.string.lock), content)||// 被锁和帐户不存在 equals
                                    TextUtils.equals(getResources().getString(R.string.userNoExist), content)) {
                                MyDialogTools.showDialogSingleReturn(getActivity(),"账号已在其他设备登录，请重新登录", new MyDialogTools.CilickSure() {
                                    @Override
                                    public void sure() {
                                        MyApplication.exit(getActivity());
                                    }
                                });
                            } else {
                                MyTost.showCenterToast(getActivity(), object.getString("content"), 50);
                            }
                        }
                } catch (JSONException e) {
                    // A malformed reply is only logged; the list keeps its previous state, and
                    // onFinished still clears the spinner.
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                if (!isAdded()) return;
                if (isFirst) {
                    mNetWrong.setVisibility(View.VISIBLE);
                } else {
                    MyTost.showCenterToast(context, getResources().getString(R.string.netWrong), 50);
                }
            }
            @Override
            public void onFinished() {
                // Runs after both success and error, so the spinner, the refresh indicator and the
                // isFinish flag are reset on every path that reaches it.
                isFinish = true;
                mLoading.clearAnimation();
                mLoading.setVisibility(View.GONE);
                mSwipeLayout.setRefreshing(false);
            }

            @Override
            public void onCancelled(CancelledException cex) {

            }
        });
    }

    /**
     * A null or empty items list shows the empty view and hides the list; the adapter keeps its
     * old list in that case, but nothing of it is visible.
     */
    private void setting(TempClass tempClass) {
        // 有数据的状态 没有数据的状态  加载完数据判断
        if (tempClass.items==null || tempClass.items.size()==0) {
            mEmp.setVisibility(View.VISIBLE);
            mRecyclerView.setVisibility(View.GONE);
        } else {
            myAdapter.setList(tempClass.items);
            mEmp.setVisibility(View.GONE);
            mRecyclerView.setVisibility(View.VISIBLE);
        }
    }


    public class MyAdapter extends RecyclerView.Adapter<MyAdapter.MyHolder> {
        List<RecordEntity.Record> list;

        /**
         * Replaces the list reference outright and redraws every row; the caller's list is kept,
         * not copied.
         */
        public void setList(List<RecordEntity.Record> list) {
            this.list = list;
            notifyDataSetChanged();
        }

        @Override
        public MyHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new MyHolder(LayoutInflater.from(getActivity()).inflate(R.layout.item_record, parent, false));
        }

        @Override
        public void onBindViewHolder(MyHolder holder, int position) {
            RecordEntity.Record record =list.get(position);
            // Set on every bind because holders are recycled and this row's previous content must
            // not carry over.
            holder.mImg.setBackgroundResource(R.drawable.shape_cornor_shoplogo);

            // An empty or null logo falls back to the bundled shop image; otherwise xUtils loads
            // the logo as an image source with the shared shopOptions.
            if (TextUtils.isEmpty(record.getLogo())) {
                holder.mImg.setImageBitmap( BitmapFactory.decodeResource(getResources(), R.mipmap.shop_logo_150));
            }else {
                 x.image().bind(holder.mImg, record.getLogo(), MyApplication.shopOptions);
            }
                holder.mMoney.setText(record.getApayment());
                holder.mTime.setText(record.getTime());
                holder.mTip.setText(record.getInfo());
            holder.mView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Only the record's tid is sent, under the key "data", so the details screen
                    // must look the record up by that id.
                    Intent i=new Intent(getActivity(),Activity_RecordInDetails.class);
                    i.putExtra("data",record.getTid());
                    startActivity(i);
                }
            });
        }

        @Override
        public int getItemCount() {
            // Returns zero before the first setList call, so the list can be attached to the
            // RecyclerView while it is still empty.
            return list==null?0:list.size();
        }

        public class MyHolder extends RecyclerView.ViewHolder {
            private View mView;
            private ImageView mImg;
            private TextView mMoney,mTime,mTip;

            public MyHolder(View itemView) {
                super(itemView);
                mView = itemView.findViewById(R.id.item_view);
                mImg= (ImageView) itemView.findViewById(R.id.item_recordImg);
                mMoney = (TextView) itemView.findViewById(R.id.item_recordMoney);
                mTime = (TextView) itemView.findViewById(R.id.item_recordTime);
                mTip = (TextView) itemView.findViewById(R.id.item_recordTip);
            }
        }
    }

}
