/*
 * Shows the user's earnings summary: a header with a count, a profit total and a 12-column graph,
 * followed by a list of shops. On create it injects views, builds the header and adapter, wires
 * row clicks and graph touches, then posts the session token to the bonus endpoint. A successful
 * reply's content object is parsed by Gson into TempClass and passed to setting(), which fills the
 * header, the graph and the adapter. A failed reply either forces a logout dialog for token or
 * account errors or shows the server message. Tapping a shop row opens the card detail screen for
 * that row's card id.
 */
package com.talnono.vvuser.my;

import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.talnono.vvuser.ActivityBase;
import com.talnono.vvuser.MyApplication;
import com.talnono.vvuser.R;
import com.talnono.vvuser.card.Activity_MyVipInfo;
import com.talnono.vvuser.entity.ShopEntity;
import com.talnono.vvuser.entity.VipCard;
import com.talnono.vvuser.entity.VipGraph;
import com.talnono.vvuser.tools.MyDialogTools;
import com.talnono.vvuser.tools.MyTost;
import com.talnono.vvuser.views.MyVipInViews;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

@ContentView(R.layout.activity_profit)
public class Activity_Profit extends ActivityBase {

    @ViewInject(R.id.headView_title)
    private TextView mTitle;
    @ViewInject(R.id.mRecyclerView)
    private ListView mListView;
    /**
     * Filled in initViews; only its density is read, and it is handed to the graph in setting().
     */
    DisplayMetrics dm;
    private MyVipInViews myVipInViews;
    private TextView mHeadCurnum, mHeadCurprofit;
    /**
     * Placeholder inside the header, made visible only when the reply has no shops.
     */
    private View mEmp;
    private MyRecyclerAdpter mAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        x.view().inject(this);
        initViews();
    }

    private void initViews() {
        isDark(true, R.color.colorTrans, R.color.colorDark);
        dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);

        mTitle.setText("收益统计");

        // The header is inflated on its own and added to the list so it scrolls with the rows,
        // which shifts every list position by one.
        View header = LayoutInflater.from(context).inflate(R.layout.item_header, null);

        mEmp = header.findViewById(R.id.emp);
        myVipInViews = (MyVipInViews) header.findViewById(R.id.mVipViews);
        mHeadCurnum = (TextView) header.findViewById(R.id.head_curnum);
        mHeadCurprofit = (TextView) header.findViewById(R.id.head_curprofit);

        mAdapter = new MyRecyclerAdpter();
        mListView.setAdapter(mAdapter);
        mListView.addHeaderView(header);

        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Log.e("------", "------p=" + position);
                // Position 0 is the header, so row positions run one ahead of adapter indexes: the
                // first shop is position 1 and maps to getItem(0).
                if (position != 0) {
                    ShopEntity item = mAdapter.getItem(position - 1);
                    // Only the card id is copied into a fresh VipCard, so the detail screen gets
                    // no other card fields from here.
                    VipCard vipCard = new VipCard();
                    vipCard.setCardid(item.getCardid());
                    Intent i = new Intent(context, Activity_MyVipInfo.class);
                    i.putExtra("data", vipCard);
                    startActivity(i);
                }
            }
        });
        header.setClickable(false);

        // map the touch x position to one of 12 columns of the graph
        myVipInViews.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent event) {
                // Each column is width/12 pixels wide. On a 1200 px view avg is 100, so a touch at
                // x = 250 gives 250/100 = 2.5, truncated to 2, plus 1, which is column 3. Results
                // are clamped to 1..12, so touches past either edge pick the first or last column.
                int width = view.getWidth();
                int avg = width / 12;
                switch (event.getAction()) {

                    case MotionEvent.ACTION_DOWN:
                        float downX = event.getX();
                        int index = (int) (downX / avg) + 1;
                        if (index <= 1) index = 1;
                        if (index >= 12) index = 12;
                        myVipInViews.setCurrentIndex(index);
                        break;
                    // Dragging repeats the same mapping, so the selected column follows the
                    // finger, including after it leaves the view bounds.
                    case MotionEvent.ACTION_MOVE:
                        int index2 = (int) (event.getX() / avg) + 1;
                        if (index2 <= 1) index2 = 1;
                        if (index2 >= 12) index2 = 12;
                        Log.e("------", "-------" + index2);
                        myVipInViews.setCurrentIndex(index2);
                        break;
                    case MotionEvent.ACTION_UP:
                        break;
                }
                // Returning true consumes every event of the gesture, which is what keeps MOVE
                // events arriving after DOWN.
                return true;
            }
        });
        getData();
    }

    /**
     * Posts the stored session token and handles the reply in the callback. Only onSuccess does
     * anything, so network errors leave the header and list as they were.
     */
    private void getData() {
        if (isFirst) {
            isFinish = false;
        }
        RequestParams params = new RequestParams("https://app.example/api.php?op=user_info&a=TotalBonus");
        params.addBodyParameter("token", MyApplication.user.getToken());
        x.http().post(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                Log.e("-------", "-------收益统计" + result);
                try {
                    JSONObject object = new JSONObject(result);
                    // The reply must carry a boolean success and a content field; content is an
                    // object on success and a message string otherwise. A missing key throws
                    // JSONException, which is only logged.
                    boolean success = object.getBoolean("success");
                    if (success) {
                        TempClass tempClass = new Gson().fromJson(object.getString("content"), TempClass.class);
                        setting(tempClass);
                    } else {
                        String content = object.getString("content");
                        // Three server messages, matched against string resources, get a
                        // single-button dialog whose confirm calls MyApplication.exit; any other
                        // failure message is only shown as a toast.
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
                            MyTost.showCenterToast(context, object.getString("content"), 50);
                        }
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

            }
        });
    }

    /**
     * Fills the header and list from one parsed reply. A missing value or the literal text null
     * falls back to 0 for the count and 0.00 for the profit.
     */
    private void setting(TempClass tempClass) {
        if (TextUtils.isEmpty(tempClass.curnum) || TextUtils.equals("null", tempClass.curnum)) {
            mHeadCurnum.setText("0");
        } else {
            mHeadCurnum.setText(tempClass.curnum);
        }

        if (TextUtils.isEmpty(tempClass.curprofit) || TextUtils.equals("null", tempClass.curprofit)) {
            mHeadCurprofit.setText("0.00");
        } else {
            mHeadCurprofit.setText(tempClass.curprofit);
        }

        // The graph receives the items list as parsed, which may be null, together with the screen
        // density.
        myVipInViews.setList(tempClass.items, dm.density);

        List<ShopEntity> shopList;
        // A null or empty shop list is replaced by a new empty list so the adapter never holds
        // null after a reply, and the empty placeholder is shown instead.
        if (tempClass.shopitems == null || tempClass.shopitems.size() == 0) {
            shopList = new ArrayList<>();
            mEmp.setVisibility(View.VISIBLE);
        } else {
            mEmp.setVisibility(View.GONE);
            shopList = tempClass.shopitems;
        }
        mAdapter.setList(shopList);

    }

    /**
     * Adapter over the shop rows. getCount treats a null list as zero rows, which covers the time
     * before the first reply arrives.
     */
    public class MyRecyclerAdpter extends BaseAdapter {
        List<ShopEntity> shopList;

        /**
         * Keeps the caller's list reference as is and redraws the list.
         */
        public void setList(List<ShopEntity> shopList) {
            this.shopList = shopList;
            notifyDataSetChanged();
        }

        @Override
        public int getCount() {
            return shopList == null ? 0 : shopList.size();
        }

        @Override
        public ShopEntity getItem(int position) {
            return shopList.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            MyHolder holder;
            // View-holder reuse: a new row inflates the layout and caches its child views in the
            // tag, and a recycled row reads them back.
            if (convertView == null) {
                holder = new MyHolder();
                convertView = LayoutInflater.from(context).inflate(R.layout.item_handcard_choebusiness, null);
                holder.mShopLogo = (ImageView) convertView.findViewById(R.id.mShopLogo);
                holder.mShopName = (TextView) convertView.findViewById(R.id.mShopName);
                holder.mShopTimes = (TextView) convertView.findViewById(R.id.mShopBorrowCount);
                holder.mShopProfit = (TextView) convertView.findViewById(R.id.mShopBorrowMoney);
                holder.mCardStyle = (ImageView) convertView.findViewById(R.id.mCardStyle);
                holder.mCardName = (TextView) convertView.findViewById(R.id.mCardName);

                convertView.setTag(holder);
            } else {
                holder = (MyHolder) convertView.getTag();
            }

            ShopEntity item = getItem(position);
            // An empty logo URL shows the bundled shop placeholder instead of starting an image
            // load.
            if (!TextUtils.isEmpty(item.getLogo())) {
                x.image().bind(holder.mShopLogo, item.getLogo(), MyApplication.shopOptions);
            } else {
                holder.mShopLogo.setImageBitmap(BitmapFactory.decodeResource(getResources(), R.mipmap.shop_logo_72));
            }
            holder.mCardName.setText(item.getVname());
            holder.mShopName.setText("-" + item.getSname());
            holder.mShopTimes.setText(item.getCurnum());
            holder.mShopProfit.setText(item.getCurprofit());
            // The card style number picks the card image: 2 through 7 map to vipcard_2 through
            // vipcard_7, and any other number falls back to vipcard_1.
            switch (Integer.parseInt(item.getVstyle())) {
                case 2:
                    holder.mCardStyle.setImageBitmap(BitmapFactory.decodeResource(getResources(), R.mipmap.vipcard_2));
                    break;
                case 3:
                    holder.mCardStyle.setImageBitmap(BitmapFactory.decodeResource(getResources(), R.mipmap.vipcard_3));
                    break;
                case 4:
                    holder.mCardStyle.setImageBitmap(BitmapFactory.decodeResource(getResources(), R.mipmap.vipcard_4));
                    break;
                case 5:
                    holder.mCardStyle.setImageBitmap(BitmapFactory.decodeResource(getResources(), R.mipmap.vipcard_5));
                    break;
                case 6:
                    holder.mCardStyle.setImageBitmap(BitmapFactory.decodeResource(getResources(), R.mipmap.vipcard_6));
                    break;
                case 7:
                    holder.mCardStyle.setImageBitmap(BitmapFactory.decodeResource(getResources(), R.mipmap.vipcard_7));
                    break;
                default:
                    holder.mCardStyle.setImageBitmap(BitmapFactory.decodeResource(getResources(), R.mipmap.vipcard_1));
                    break;
            }
            return convertView;
        }

        public class MyHolder {
            public ImageView mShopLogo;
            private TextView mShopName;
            private TextView mShopTimes;
            private TextView mShopProfit;
            private ImageView mCardStyle;
            private TextView mCardName;
        }
    }

    /**
     * xUtils binds this method to clicks on the back button and on the graph view.
     */
    @Event({R.id.headView_back, R.id.mVipViews})
    private void onClickMethod(View view) {
        switch (view.getId()) {
            case R.id.headView_back:
                onBackPressed();
                break;
            case R.id.mVipViews:
                myVipInViews.findFocus();
                break;
        }
    }

    /**
     * Gson target for the content object. Field names must match the JSON keys, because Gson maps
     * them by name.
     */
    public class TempClass {
        public String curnum;
        public String curprofit;
        public List<VipGraph> items;
        public List<ShopEntity> shopitems;
    }
}
