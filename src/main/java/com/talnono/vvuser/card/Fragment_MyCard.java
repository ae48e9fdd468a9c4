/*
 * Loads the signed-in user's membership cards from the server and shows them as a styled,
 * pull-to-refresh list. The load path runs from getDatas, through the xUtils POST callback and
 * Gson, into MyAdapter. Two flags shared with a delayed Handler decide what the user sees: a
 * loading animation, a full-page network error, or toasts. Tapping a card opens Activity_MyVipInfo
 * with that card. Tapping its info icon opens a reused full-screen dialog whose background is a
 * blurred snapshot of the current screen.
 */
package com.talnono.vvuser.card;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.annotation.RequiresApi;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.talnono.vvuser.MyApplication;
import com.talnono.vvuser.R;
import com.talnono.vvuser.entity.VipCard;
import com.talnono.vvuser.tools.BitmapHandler;
import com.talnono.vvuser.tools.MyDialogTools;
import com.talnono.vvuser.tools.MyTost;
import com.talnono.vvuser.tools.RenderScriptBlurHelper;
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

/**
 * 所有的会员卡
 */
@ContentView(R.layout.fragment_myvip)
public class Fragment_MyCard extends Fragment {

    /**
     * isFirst stays true until the first successful reply; until then errors use the full-page
     * error view instead of toasts. isFinish is false only while the first-load request is
     * running, so the delayed Handler knows whether the spinner is still needed.
     */
    boolean isFirst = true, isFinish = true;

    @ViewInject(R.id.mSwipeLayout)
    private SwipeRefreshLayout mSwipeLayout;

    @ViewInject(R.id.mRecyclerView)
    private RecyclerView mRecyclerView;

    /**
     * Rotating spinner for the first load only; the Handler shows it and onFinished hides it.
     */
    @ViewInject(R.id.firstLoading)
    private View mFirstLoading;

    private MyAdapter myAdapter;

    /**
     * Full-page network error view shown on a failed first load; its retry button calls getDatas
     * through onClickMethod.
     */
    @ViewInject(R.id.item_netwrong)
    private View mNetWrong;

    /**
     * Empty-state view, shown after a successful reply that yields zero cards.
     */
    @ViewInject(R.id.emp)
    private View mEmp;

    @ViewInject(R.id.item_emp_tv)
    private TextView mEmpTv;

    @ViewInject(R.id.item_emp_img)
    private ImageView mEmpImg;

    /**
     * Text views inside the lazily built info dialog. They are null until showFullDialog runs for
     * the first time.
     */
    private TextView mTip1, mTip2;

    /**
     * Dialog background image; it receives the blurred screen snapshot from setBg.
     */
    private ImageView mDialogBg;

    /**
     * Created on the first info tap and reused afterwards, so the layout and the blur are built
     * only once.
     */
    private Dialog mFullDialog;

    /**
     * Screen size, filled in initViews and later used by setBg to scale the snapshot to
     * full-screen size.
     */
    DisplayMetrics dm;

    @Override
    @Nullable
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // xUtils inflates the layout named in @ContentView, fills the @ViewInject fields and wires
        // the @Event click method; the fields are usable only after this returns.
        return x.view().inject(this, inflater, container);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Runs here rather than in onCreateView because initViews needs getActivity() for the
        // window manager and the adapter context.
        initViews();
    }

    private void initViews() {
        dm = new DisplayMetrics();
        // dm must be filled before any info dialog opens, since setBg reads its width and height.
        getActivity().getWindowManager().getDefaultDisplay().getMetrics(dm);  //获取屏幕尺寸
        mEmpImg.setImageResource(R.mipmap.empty_2);
        mEmpTv.setText("还没有会员卡哦~");
        mRecyclerView.setLayoutManager(new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false));
        myAdapter = new MyAdapter();
        mRecyclerView.setAdapter(myAdapter);
        // Pull-to-refresh reuses getDatas; after the first success isFirst is false, so only the
        // swipe spinner shows progress.
        mSwipeLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                getDatas();
            }
        });
        // The first load starts right away, with isFirst true, which turns on the delayed spinner
        // logic.
        getDatas();
    }

    /**
     * Posts the user's token and routes the reply. Success fills the adapter, a kicked-out session
     * shows a re-login dialog, and other failures raise a toast. Every outcome reaches onFinished,
     * which clears all loading indicators.
     */
    private void getDatas() {
        if (isFirst) {
            // Clearing isFinish before the delayed message is posted means that a reply arriving
            // within 400 ms prevents the spinner from ever appearing. For example, if the reply
            // lands at 250 ms, isFinish is already true when the message runs at 400 ms, so
            // nothing is shown. If it lands at 900 ms, the spinner shows at 400 ms and onFinished
            // hides it at 900 ms.
            isFinish = false;
            // Hides a previous error view when a first-load retry starts.
            mNetWrong.setVisibility(View.GONE);
            mHandler.sendEmptyMessageDelayed(1, 400);
        }
        RequestParams params = new RequestParams("https://api.example/api.php?op=user_info&a=MyCard");
        // Relies on MyApplication.user being set, since getToken is called on it directly.
        params.addBodyParameter("token", MyApplication.user.getToken());
        x.http().post(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                // A reply that arrives after the page has left its screen has nothing to show.
                if (!isAdded()) return;
                // Only a successful reply ends the first-load phase; errors keep isFirst true, so
                // retries still use the full-page error view.
                if (isFirst)
                    isFirst = false;
                try {
                    JSONObject object = new JSONObject(result);
                    // getBoolean throws JSONException when "success" is missing; the catch below
                    // only logs it, and onFinished still runs.
                    if (object.getBoolean("success")) {
                        // The whole reply is parsed again by Gson into TempClass, taking the card
                        // array from the same "content" key that holds an error message on
                        // failure.
                        List<VipCard> vipCardList = new Gson().fromJson(result, TempClass.class).content;
                        myAdapter.setList(vipCardList);
                        // Read from the adapter after setList, so a null or empty "content" both
                        // count as zero and show the empty view.
                        if (myAdapter.getItemCount() == 0)
                            mEmp.setVisibility(View.VISIBLE);
                        else
                            mEmp.setVisibility(View.GONE);
                    } else {
                        //被挤号
                        String content = object.getString("content");
                        // The failure text is compared with three resource strings. Any match is
                        // treated as a lost session: the dialog's confirm button calls
                        // MyApplication.exit. Any other text is shown as a toast.
                        if (TextUtils.equals(getResources().getString(R.string.noExistToken), content) || TextUtils.equals(getResources().getString(R.string.lock), content) || TextUtils.equals(getResources().getString(R.string.userNoExist), content)) {
                            MyDialogTools.showDialogSingleReturn(getActivity(), "账号已在其他设备登录，请重新登录", new MyDialogTools.CilickSure() {
                                @Override
                                public void sure() {
                                    MyApplication.exit(getActivity());
                                }
                            });
                        } else
                            MyTost.showCenterToast(getActivity(), object.getString("content"), 50);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                if (!isAdded()) return;
                // Before the first success, a failed load shows the full-page error view with its
                // retry button. After that, existing cards stay on screen and only a toast is
                // shown.
                if (isFirst)
                    mNetWrong.setVisibility(View.VISIBLE);
                else
                    MyTost.showCenterToast(getActivity(), getResources().getString(R.string.netWrong), 50);
            }

            @Override
            public void onCancelled(CancelledException cex) {
            }

            @Override
            public void onFinished() {
                // Runs after success, error and cancel alike. It marks the request done for the
                // Handler and stops both the first-load spinner and the swipe spinner.
                isFinish = true;
                mFirstLoading.clearAnimation();
                mFirstLoading.setVisibility(View.GONE);
                mSwipeLayout.setRefreshing(false);
            }
        });
    }


    /**
     * xUtils routes clicks on the two listed view ids here. item_netWrong_sure reloads the data;
     * vipCard_Info is taken with no action in this method.
     */
    @Event(value = {R.id.vipCard_Info, R.id.item_netWrong_sure})
    @RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN_MR1)
    private void onClickMethod(View view) {
        switch (view.getId()) {
            case R.id.item_netWrong_sure:
                getDatas();
                break;
            case R.id.vipCard_Info:
                break;
            default:
                Intent iVip = new Intent(getActivity(), Activity_MyVipInfo.class);
                startActivity(iVip);
                break;
        }
    }


    /**
     * Binds VipCard objects to item_myvip rows and applies one of seven color themes chosen by
     * each card's vstyle.
     */
    public class MyAdapter extends RecyclerView.Adapter<MyAdapter.MyHolder> {

        List<VipCard> list;

        /**
         * Replaces the list reference and redraws every row, which also updates which row counts
         * as last for the bottom spacer.
         */
        public void setList(List<VipCard> list) {
            this.list = list;
            notifyDataSetChanged();
        }

        @Override
        public MyHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new MyHolder(LayoutInflater.from(getActivity()).inflate(R.layout.item_myvip, parent, false));
        }

        @Override
        public void onBindViewHolder(MyHolder holder, final int position) {
            // Handlers created below capture the final card, so a click acts on the card bound at
            // that moment.
            final VipCard card = list.get(position);
            holder.mMoney.setText(card.getWbalance());
            holder.mShopName.setText(card.getSname());
            holder.mVip.setText(card.getVname());
            // vdiscount must be numeric text, because parseDouble throws on anything else; the
            // value is then formatted with MyApplication.df1.
            holder.mDiscount.setText(MyApplication.df1.format(Double.parseDouble(card.getVdiscount())));

            // The info icon is shown only when the card has a description to display in the
            // dialog.
            if (TextUtils.isEmpty(card.getVdescription())) {
                holder.mInfo.setVisibility(View.GONE);
            } else {
                holder.mInfo.setVisibility(View.VISIBLE);
            }

            // The income resource is a format string filled with the card's counts and ownerbonuss
            // values, in that order.
            holder.mTip.setText(String.format(getResources().getString(R.string.income), card.getCounts(), card.getOwnerbonuss()));

            // With no logo URL, the bundled shop logo is decoded and rounded locally; otherwise
            // xUtils loads the URL with the shared shopOptions.
            if (TextUtils.isEmpty(card.getLogo())) {
                Bitmap bitmap = BitmapFactory.decodeResource(getResources(), R.mipmap.shop_logo_150);
                holder.mShopLogo.setImageBitmap(BitmapHandler.createRoundBitmap(bitmap));
            } else
                x.image().bind(holder.mShopLogo, card.getLogo(), MyApplication.shopOptions);

            // Only the last row shows the bottom view. With three cards, positions 0 and 1 hide it
            // and position 2 shows it.
            if (position != getItemCount() - 1)
                holder.mBottom.setVisibility(View.GONE);
            else
                holder.mBottom.setVisibility(View.VISIBLE);

            // Holders are recycled, so the info icon is reset here; otherwise a row with style 1
            // or 5–7 could keep the info_2_1 icon set for styles 2–4.
            holder.mInfo.setImageResource(R.drawable.selector_info);  //先恢复默认的图标，再按样式修改
            // vstyle must be an integer string, because parseInt throws otherwise. Values outside
            // 1 to 7 match no case, so colors and backgrounds stay as the recycled holder last set
            // them.
            switch (Integer.parseInt(card.getVstyle())) {
                case 1:
                    holder.mMoneyLabel.setTextColor(ContextCompat.getColor(getActivity(), R.color.colorstar7));
                    holder.mDiscountLabel.setTextColor(ContextCompat.getColor(getActivity(), R.color.colorstar7));
                    holder.mTip.setTextColor(ContextCompat.getColor(getActivity(), R.color.colorstar7));
                    holder.mShopName.setTextColor(ContextCompat.getColor(getActivity(), R.color.colorstar7));
                    holder.mMoney.setTextColor(ContextCompat.getColor(getActivity(), R.color.colorstar7));
                    holder.mDiscount.setTextColor(ContextCompat.getColor(getActivity(), R.color.colorstar7));
                    holder.mCardView.setBackgroundResource(R.drawable.shape_gradient_vip1);
                    holder.mVip.setTextColor(ContextCompat.getColor(getActivity(), R.color.colorend));
                    holder.mVip.setBackgroundResource(R.drawable.shape_vip_11);
                    break;
                case 2:
                    holder.mMoneyLabel.setTextColor(ContextCompat.getColor(getActivity(), R.color.colorWhite));
                    holder.mDiscountLabel.setTextColor(ContextCompat.getColor(getActivity(), R.color.colorWhite));
                    holder.mTip.setTextColor(ContextCompat.getColor(getActivity(), R.color.colorWhite));
                    holder.mShopName.setTextColor(ContextCompat.getColor(getActivity(), R.color.colorWhite));
                    holder.mMoney.setTextColor(ContextCompat.getColor(getActivity(), R.color.colorWhite));
                    holder.mDiscount.setTextColor(ContextCompat.getColor(getActivity(), R.color.colorWhite));
                    holder.mCardView.setBackgroundResource(R.drawable.shape_gradient_vip2);
                    holder.mVip.setBackgroundResource(R.drawable.shape_vip_white);
                    holder.mVip.setTextColor(ContextCompat.getColor(getActivity(), R.color.colorend2));
                    holder.mInfo.setImageResource(R.mipmap.info_2_1);
                    break;
                case 3:
                    holder.mMoneyLabel.setTextColor(ContextCompat.getColor(getActivity(), R.color.colorWhite));
                    holder.mDiscountLabel.setTextColor(ContextCompat.getColor(getActivity(), R.color.colorWhite));
                    holder.mTip.setTextColor(ContextCompat.getColor(getActivity(), R.color.colorWhite));
                    holder.mShopName.setTextColor(ContextCompat.getColor(getActivity(), R.color.colorWhite));
                    holder.mMoney.setTextColor(ContextCompat.getColor(getActivity(), R.color.colorWhite));
                    holder.mDiscount.setTextColor(ContextCompat.getColor(getActivity(), R.color.colorWhite));
                    holder.mCardView.setBackgroundResource(R.drawable.shape_gradient_vip3);
                    holder.mVip.setBackgroundResource(R.drawable.shape_vip_white);
                    holder.mVip.setTextColor(ContextCompat.getColor(getActivity(), R.color.colorend3));
                    holder.mInfo.setImageResource(R.mipmap.info_2_1);
                    break;
                case 4:
                    holder.mMoneyLabel.setTextColor(ContextCompat.getColor(getActivity(), R.color.colorWhite));
                    holder.mDiscountLabel.setTextColor(ContextCompat.getColor(getActivity(), R.color.colorWhite));
                    holder.mTip.setTextColor(ContextCompat.getColor(getActivity(), R.color.colorWhite));
                    holder.mShopName.setTextColor(ContextCompat.getColor(getActivity(), R.color.colorWhite));
                    holder.mMoney.setTextColor(ContextCompat.getColor(getActivity(), R.color.colorWhite));
                    holder.mDiscount.setTextColor(ContextCompat.getColor(getActivity(), R.color.colorWhite));
                    holder.mCardView.setBackgroundResource(R.drawable.shape_gradient_vip4);
                    holder.mVip.setBackgroundResource(R.drawable.shape_vip_white);
                    holder.mVip.setTextColor(ContextCompat.getColor(getActivity(), R.color.colorend4));
                    holder.mInfo.setImageResource(R.mipmap.info_2_1);
                    break;
                case 5:
                    holder.mMoneyLabel.setTextColor(ContextCompat.getColor(getActivity(), R.color.vip5_tv));
                    holder.mDiscountLabel.setTextColor(ContextCompat.getColor(getActivity(), R.color.vip5_tv));
                    holder.mTip.setTextColor(ContextCompat.getColor(getActivity(), R.color.vip5_tv));
                    holder.mShopName.setTextColor(ContextCompat.getColor(getActivity(), R.color.vip5_tv));
                    holder.mMoney.setTextColor(ContextCompat.getColor(getActivity(), R.color.vip5_tv));
                    holder.mDiscount.setTextColor(ContextCompat.getColor(getActivity(), R.color.vip5_tv));
                    holder.mCardView.setBackgroundResource(R.drawable.shape_gradient_vip5);
                    holder.mVip.setBackgroundResource(R.drawable.shape_vip_55);
                    holder.mVip.setTextColor(ContextCompat.getColor(getActivity(), R.color.colorWhite));
                    break;
                case 6:
                    holder.mMoneyLabel.setTextColor(ContextCompat.getColor(getActivity(), R.color.vip6_tv));
                    holder.mDiscountLabel.setTextColor(ContextCompat.getColor(getActivity(), R.color.vip6_tv));
                    holder.mShopName.setTextColor(ContextCompat.getColor(getActivity(), R.color.vip6_tv));
                    holder.mTip.setTextColor(ContextCompat.getColor(getActivity(), R.color.vip6_tv));
                    holder.mMoney.setTextColor(ContextCompat.getColor(getActivity(), R.color.vip6_tv));
                    holder.mDiscount.setTextColor(ContextCompat.getColor(getActivity(), R.color.vip6_tv));

                    holder.mVip.setBackgroundResource(R.drawable.shape_vip_6);
                    holder.mVip.setTextColor(ContextCompat.getColor(getActivity(), R.color.colorCF));
                    holder.mCardView.setBackgroundResource(R.drawable.shape_gradient_vip6);
                    break;
                case 7:
                    holder.mMoneyLabel.setTextColor(ContextCompat.getColor(getActivity(), R.color.vip7_tv));
                    holder.mDiscountLabel.setTextColor(ContextCompat.getColor(getActivity(), R.color.vip7_tv));
                    holder.mTip.setTextColor(ContextCompat.getColor(getActivity(), R.color.vip7_tv));
                    holder.mShopName.setTextColor(ContextCompat.getColor(getActivity(), R.color.vip7_tv));
                    holder.mMoney.setTextColor(ContextCompat.getColor(getActivity(), R.color.vip7_tv));
                    holder.mDiscount.setTextColor(ContextCompat.getColor(getActivity(), R.color.vip7_tv));
                    holder.mVip.setBackgroundResource(R.drawable.shape_gradient_vip6);
                    holder.mVip.setTextColor(ContextCompat.getColor(getActivity(), R.color.colorend7));
                    holder.mCardView.setBackgroundResource(R.drawable.shape_gradient_vip7);
                    break;
            }
            // A click opens the detail screen with the bound card passed under the "data" extra.
            holder.mCardView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent iVip = new Intent(getActivity(), Activity_MyVipInfo.class);
                    iVip.putExtra("data", card);
                    startActivity(iVip);
                }
            });
            holder.mInfo.setOnClickListener(new View.OnClickListener() {
                @RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN_MR1)
                @Override
                public void onClick(View view) {
                    // Opens the shared dialog with this card's description; the icon is visible
                    // only when that text is non-empty.
                    showFullDialog(card.getVdescription());
                }
            });
        }

        @Override
        public int getItemCount() {
            // Returns zero until setList has been called, so the list draws empty before the first
            // reply.
            return list == null ? 0 : list.size();
        }

        public class MyHolder extends RecyclerView.ViewHolder {
            private TextView mMoneyLabel, mDiscountLabel, mMoney, mShopName;
            private TextView mTip, mDiscount, mVip;
            private View mCardView;
            private ImageView mInfo, mShopLogo;
            private View mBottom;

            /**
             * Looks up all child views once per holder, so onBindViewHolder only sets values.
             */
            public MyHolder(View itemView) {
                super(itemView);
                mMoneyLabel = (TextView) itemView.findViewById(R.id.t1);
                mDiscountLabel = (TextView) itemView.findViewById(R.id.t2);
                mMoney = (TextView) itemView.findViewById(R.id.vipCard_money);
                mShopName = (TextView) itemView.findViewById(R.id.vipCard_shopName);
                mTip = (TextView) itemView.findViewById(R.id.vipCard_tip);
                mDiscount = (TextView) itemView.findViewById(R.id.vipCard_discount);
                mVip = (TextView) itemView.findViewById(R.id.vipCard_vip);
                mCardView = itemView.findViewById(R.id.vipView);
                mInfo = (ImageView) itemView.findViewById(R.id.vipCard_Info);
                mShopLogo = (ImageView) itemView.findViewById(R.id.vipCard_shopLogo);
                mBottom = itemView.findViewById(R.id.bottom);
            }
        }
    }

    /**
     * The dialog is built and blurred only on the first call; later calls just swap the text and
     * show it. The blurred background therefore shows the screen as it looked at the first
     * opening.
     */
    @RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN_MR1)
    private void showFullDialog(String text) {
        if (mFullDialog == null) {
            mFullDialog = new Dialog(getActivity(), R.style.Dialog_Fullscreen);
            View dialogView = LayoutInflater.from(getActivity()).inflate(R.layout.dialog_info1, null);
            mTip1 = (TextView) dialogView.findViewById(R.id.t1);
            mTip2 = (TextView) dialogView.findViewById(R.id.t2);
            mFullDialog.setContentView(dialogView);
            mDialogBg = (ImageView) dialogView.findViewById(R.id.bg);
            dialogView.findViewById(R.id.info1Close).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    mFullDialog.dismiss();
                }
            });
            // The second text line is hidden at build time, so this dialog shows only the
            // description.
            mTip2.setVisibility(View.GONE);
            setBg();
        }
        mTip1.setText(text);
        mFullDialog.show();
    }

    @RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN_MR1)
    private void setBg() {
        // The activity's content root is the snapshot source, so the blur covers everything drawn
        // inside the window's content area.
        View view = getActivity().findViewById(android.R.id.content);//获取根视图
        Bitmap bitmap = getBitmapFromView(view);
        // The snapshot is stretched to the screen size from dm before blurring, so it fills the
        // full-screen dialog.
        bitmap = Bitmap.createScaledBitmap(bitmap, dm.widthPixels, dm.heightPixels, false);
        RenderScriptBlurHelper.doBlur(bitmap, 24, true, getActivity());
        mDialogBg.setImageBitmap(bitmap);
    }

    /**
     * Draws the view into a new ARGB_8888 bitmap of the same size. The view must already be laid
     * out, because Bitmap.createBitmap throws when the width or height is zero.
     */
    private static Bitmap getBitmapFromView(View view) {
        Bitmap returnedBitmap = Bitmap.createBitmap(view.getWidth(),
                view.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(returnedBitmap);
        view.draw(canvas);
        return returnedBitmap;
    }

    /**
     * Fires 400 ms after a first-load request starts and shows the spinner only if isFinish is
     * still false. The message code is not checked, and returning false leaves the message to
     * Handler's own handleMessage.
     */
    Handler mHandler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            if (!isFinish) {
                mFirstLoading.setVisibility(View.VISIBLE);
                mFirstLoading.startAnimation(MyApplication.mRotate);
            }
            return false;
        }
    });

    /**
     * Gson target that picks only the "content" array out of a successful reply.
     */
    public class TempClass {
        public List<VipCard> content;
    }
}
