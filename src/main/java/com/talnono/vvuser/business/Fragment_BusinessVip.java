/*
 * Shows the membership cards of the shop opened in the host Activity_Business as a vertical list,
 * with an empty-state view when there are none. The xUtils injector inflates the layout named in
 * @ContentView and fills the @ViewInject fields in onCreateView. Once the activity exists,
 * initViews reads the card list from the activity, gives it to MyAdapter and toggles the empty
 * view. MyAdapter fills one item_vipcard row per VipCard, falling back to fixed text for blank
 * fields, and picks one of seven colour schemes from the card's vstyle.
 */
package com.talnono.vvuser.business;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.talnono.vvuser.MyApplication;
import com.talnono.vvuser.R;
import com.talnono.vvuser.entity.ShopEntity;
import com.talnono.vvuser.entity.VipCard;

import java.util.List;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

/**
 * The layout named here is what x.view().inject inflates in onCreateView; the fragment does not
 * inflate it by hand.
 */
@ContentView(R.layout.fragment_businessvip)
public class Fragment_BusinessVip extends Fragment {
    @ViewInject(R.id.mRecyclerView)
    private RecyclerView mRecyclerView;
    /**
     * Created in initViews; it holds the list reference for the life of the view.
     */
    private MyAdapter mAdapter;
    /**
     * Empty-state container, made visible only when the card list is null or empty.
     */
    @ViewInject(R.id.emp)
    private View mEmp;
    @ViewInject(R.id.item_emp_img)
    private ImageView mEmpImg;
    @ViewInject(R.id.item_emp_tv)
    private TextView mEmpTv;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // inject inflates the @ContentView layout into container, assigns every annotated field
        // from that view tree, and returns its root as the fragment's view.
        return x.view().inject(this, inflater, container);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Runs here rather than in onCreateView because it needs both the injected views and the
        // host activity's data through getActivity().
        initViews();
    }

    /**
     * Sets the empty-state image and text first, so they are ready whichever way the visibility
     * check below goes.
     */
    private void initViews() {
        mEmpImg.setImageResource(R.mipmap.empty_2);
        mEmpTv.setText("没有可办会员卡哦~");
        // The host must be an Activity_Business, or this cast throws ClassCastException.
        Activity_Business activity_business = (Activity_Business) getActivity();
        ShopEntity shopEntity=activity_business.shop;

        // Vertical and not reversed, so cards appear top to bottom in list order.
        mRecyclerView.setLayoutManager(new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false));
        mAdapter = new MyAdapter();
        mRecyclerView.setAdapter(mAdapter);
        // The chain needs tempClass and cardinfo to be non-null, but items itself may be null. The
        // adapter keeps this same reference and does not copy it.
        List<VipCard> vipCards = activity_business.tempClass.cardinfo.items;
        // A null list is accepted, because getItemCount reports 0 for it.
        mAdapter.setList(vipCards);
        // Zero cards or a null list shows the empty view. With three cards it is hidden and three
        // rows are bound.
        if (vipCards==null||vipCards.size()==0){
            mEmp.setVisibility(View.VISIBLE);
        }
        else {
            mEmp.setVisibility(View.GONE);
        }

    }

    /**
     * Inner, non-static class that holds only a card list, so each instance needs an enclosing
     * Fragment_BusinessVip.
     */
    public class TempClass {
        public List<VipCard> items;
    }

    /**
     * Non-static inner class, so it can call the fragment's getActivity() for inflating rows and
     * resolving colours.
     */
    public class MyAdapter extends RecyclerView.Adapter<MyAdapter.MyHolder> {
        public List<VipCard> list;
        /**
         * Replaces the list reference and redraws every row. Passing null empties the list without
         * an error.
         */
        public void setList(List<VipCard> list) {
            this.list = list;
            notifyDataSetChanged();

        }
        @Override
        public MyHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // attachToRoot is false because RecyclerView attaches the row itself. Passing parent
            // still applies the row's layout params.
            return new MyHolder(LayoutInflater.from(getActivity()).inflate(R.layout.item_vipcard, parent, false));
        }

        @Override
        public void onBindViewHolder(MyHolder holder, int position) {
            // position runs from 0 to getItemCount() minus one, so list is non-null whenever a
            // bind happens.
            VipCard vipCard = list.get(position);
            holder.mVip.setText(vipCard.getVname());
            holder.mMoney.setText(vipCard.getFstcharge());
            // A null or empty average-loan value shows "0" instead of a blank field.
            if (TextUtils.isEmpty(vipCard.getAvglent()))
                holder.mBorrowTime.setText("0");
            else
                holder.mBorrowTime.setText(vipCard.getAvglent());
            // A null or empty average-profit value shows "0.00".
            if (TextUtils.isEmpty(vipCard.getAvgprofit()))
                holder.mLastProfit.setText("0.00");
            else
                holder.mLastProfit.setText(vipCard.getAvgprofit());
            // Both branches set visibility because holders are reused. A row hidden for one card
            // must be shown again when it is bound to a card that has a description.
            if (TextUtils.isEmpty(vipCard.getVdescription()))
                holder.mTips.setVisibility(View.GONE);
            else {
                holder.mTips.setText(vipCard.getVdescription());
                holder.mTips.setVisibility(View.VISIBLE);
            }
            // vdiscount and vprofit must be numeric strings. parseDouble throws on null or
            // non-numeric text, and the parsed value is formatted with the shared df1 formatter.
            holder.mDiscount.setText(MyApplication.df1.format(Double.parseDouble(vipCard.getVdiscount())));
            holder.mProfit.setText(MyApplication.df1.format(Double.parseDouble(vipCard.getVprofit())));
            // vstyle must parse as an int. Each of the seven cases recolours the same thirteen
            // text views (t1–t8 and the five value fields) with one colour, sets the card
            // background, and styles the mVip badge. A value outside 1–7 matches no case, so no
            // colours or backgrounds are set for that bind.
            switch (Integer.parseInt(vipCard.getVstyle())) {
                // Style 1 uses colorstar7 text on the vip1 gradient, and the badge uses colorend
                // text on the vip7 gradient shape.
                case 1:
                    holder.t1.setTextColor(ContextCompat.getColor(getActivity(), R.color.colorstar7));
                    holder.t2.setTextColor(ContextCompat.getColor(getActivity(), R.color.colorstar7));
                    holder.t3.setTextColor(ContextCompat.getColor(getActivity(), R.color.colorstar7));
                    holder.t4.setTextColor(ContextCompat.getColor(getActivity(), R.color.colorstar7));
                    holder.t5.setTextColor(ContextCompat.getColor(getActivity(), R.color.colorstar7));
                    holder.t6.setTextColor(ContextCompat.getColor(getActivity(), R.color.colorstar7));
                    holder.t7.setTextColor(ContextCompat.getColor(getActivity(), R.color.colorstar7));
                    holder.t8.setTextColor(ContextCompat.getColor(getActivity(), R.color.colorstar7));
                    holder.mMoney.setTextColor(ContextCompat.getColor(getActivity(), R.color.colorstar7));
                    holder.mDiscount.setTextColor(ContextCompat.getColor(getActivity(), R.color.colorstar7));
                    holder.mProfit.setTextColor(ContextCompat.getColor(getActivity(), R.color.colorstar7));
                    holder.mBorrowTime.setTextColor(ContextCompat.getColor(getActivity(), R.color.colorstar7));
                    holder.mLastProfit.setTextColor(ContextCompat.getColor(getActivity(), R.color.colorstar7));
                    holder.mCardView.setBackgroundResource(R.drawable.shape_gradient_vip1);
                    holder.mVip.setTextColor(ContextCompat.getColor(getActivity(), R.color.colorend));
                    holder.mVip.setBackgroundResource(R.drawable.shape_gradient_vip7);
                    break;
                // Styles 2, 3 and 4 share white text and a white badge shape. They differ only in
                // card gradient (vip2, vip3, vip4) and badge text colour (colorend2, colorend3,
                // colorend4).
                case 2:
                    holder.t1.setTextColor(ContextCompat.getColor(getActivity(), R.color.colorWhite));
                    holder.t2.setTextColor(ContextCompat.getColor(getActivity(), R.color.colorWhite));
                    holder.t3.setTextColor(ContextCompat.getColor(getActivity(), R.color.colorWhite));
                    holder.t4.setTextColor(ContextCompat.getColor(getActivity(), R.color.colorWhite));
                    holder.t5.setTextColor(ContextCompat.getColor(getActivity(), R.color.colorWhite));
                    holder.t6.setTextColor(ContextCompat.getColor(getActivity(), R.color.colorWhite));
                    holder.t7.setTextColor(ContextCompat.getColor(getActivity(), R.color.colorWhite));
                    holder.t8.setTextColor(ContextCompat.getColor(getActivity(), R.color.colorWhite));
                    holder.mMoney.setTextColor(ContextCompat.getColor(getActivity(), R.color.colorWhite));
                    holder.mDiscount.setTextColor(ContextCompat.getColor(getActivity(), R.color.colorWhite));
                    holder.mProfit.setTextColor(ContextCompat.getColor(getActivity(), R.color.colorWhite));
                    holder.mBorrowTime.setTextColor(ContextCompat.getColor(getActivity(), R.color.colorWhite));
                    holder.mLastProfit.setTextColor(ContextCompat.getColor(getActivity(), R.color.colorWhite));
                    holder.mCardView.setBackgroundResource(R.drawable.shape_gradient_vip2);
                    holder.mVip.setBackgroundResource(R.drawable.shape_vip_white);
                    holder.mVip.setTextColor(ContextCompat.getColor(getActivity(), R.color.colorend2));
                    break;
                // Same as style 2 except for the vip3 gradient and colorend3 badge text.
                case 3:
                    holder.t1.setTextColor(ContextCompat.getColor(getActivity(), R.color.colorWhite));
                    holder.t2.setTextColor(ContextCompat.getColor(getActivity(), R.color.colorWhite));
                    holder.t3.setTextColor(ContextCompat.getColor(getActivity(), R.color.colorWhite));
                    holder.t4.setTextColor(ContextCompat.getColor(getActivity(), R.color.colorWhite));
                    holder.t5.setTextColor(ContextCompat.getColor(getActivity(), R.color.colorWhite));
                    holder.t6.setTextColor(ContextCompat.getColor(getActivity(), R.color.colorWhite));
                    holder.t7.setTextColor(ContextCompat.getColor(getActivity(), R.color.colorWhite));
                    holder.t8.setTextColor(ContextCompat.getColor(getActivity(), R.color.colorWhite));
                    holder.mMoney.setTextColor(ContextCompat.getColor(getActivity(), R.color.colorWhite));
                    holder.mDiscount.setTextColor(ContextCompat.getColor(getActivity(), R.color.colorWhite));
                    holder.mProfit.setTextColor(ContextCompat.getColor(getActivity(), R.color.colorWhite));
                    holder.mBorrowTime.setTextColor(ContextCompat.getColor(getActivity(), R.color.colorWhite));
                    holder.mLastProfit.setTextColor(ContextCompat.getColor(getActivity(), R.color.colorWhite));
                    holder.mCardView.setBackgroundResource(R.drawable.shape_gradient_vip3);
                    holder.mVip.setBackgroundResource(R.drawable.shape_vip_white);
                    holder.mVip.setTextColor(ContextCompat.getColor(getActivity(), R.color.colorend3));
                    break;
                // Same as style 2 except for the vip4 gradient and colorend4 badge text.
                case 4:
                    holder.t1.setTextColor(ContextCompat.getColor(getActivity(), R.color.colorWhite));
                    holder.t2.setTextColor(ContextCompat.getColor(getActivity(), R.color.colorWhite));
                    holder.t3.setTextColor(ContextCompat.getColor(getActivity(), R.color.colorWhite));
                    holder.t4.setTextColor(ContextCompat.getColor(getActivity(), R.color.colorWhite));
                    holder.t5.setTextColor(ContextCompat.getColor(getActivity(), R.color.colorWhite));
                    holder.t6.setTextColor(ContextCompat.getColor(getActivity(), R.color.colorWhite));
                    holder.t7.setTextColor(ContextCompat.getColor(getActivity(), R.color.colorWhite));
                    holder.t8.setTextColor(ContextCompat.getColor(getActivity(), R.color.colorWhite));
                    holder.mMoney.setTextColor(ContextCompat.getColor(getActivity(), R.color.colorWhite));
                    holder.mDiscount.setTextColor(ContextCompat.getColor(getActivity(), R.color.colorWhite));
                    holder.mProfit.setTextColor(ContextCompat.getColor(getActivity(), R.color.colorWhite));
                    holder.mBorrowTime.setTextColor(ContextCompat.getColor(getActivity(), R.color.colorWhite));
                    holder.mLastProfit.setTextColor(ContextCompat.getColor(getActivity(), R.color.colorWhite));
                    holder.mCardView.setBackgroundResource(R.drawable.shape_gradient_vip4);
                    holder.mVip.setBackgroundResource(R.drawable.shape_vip_white);
                    holder.mVip.setTextColor(ContextCompat.getColor(getActivity(), R.color.colorend4));
                    break;
                // Style 5 uses vip5_tv text on the vip5 gradient, with a shape_vip_55 badge in
                // colorend5.
                case 5:
                    holder.t1.setTextColor(ContextCompat.getColor(getActivity(), R.color.vip5_tv));
                    holder.t2.setTextColor(ContextCompat.getColor(getActivity(), R.color.vip5_tv));
                    holder.t3.setTextColor(ContextCompat.getColor(getActivity(), R.color.vip5_tv));
                    holder.t4.setTextColor(ContextCompat.getColor(getActivity(), R.color.vip5_tv));
                    holder.t5.setTextColor(ContextCompat.getColor(getActivity(), R.color.vip5_tv));
                    holder.t6.setTextColor(ContextCompat.getColor(getActivity(), R.color.vip5_tv));
                    holder.t7.setTextColor(ContextCompat.getColor(getActivity(), R.color.vip5_tv));
                    holder.t8.setTextColor(ContextCompat.getColor(getActivity(), R.color.vip5_tv));
                    holder.mMoney.setTextColor(ContextCompat.getColor(getActivity(), R.color.vip5_tv));
                    holder.mDiscount.setTextColor(ContextCompat.getColor(getActivity(), R.color.vip5_tv));
                    holder.mProfit.setTextColor(ContextCompat.getColor(getActivity(), R.color.vip5_tv));
                    holder.mBorrowTime.setTextColor(ContextCompat.getColor(getActivity(), R.color.vip5_tv));
                    holder.mLastProfit.setTextColor(ContextCompat.getColor(getActivity(), R.color.vip5_tv));
                    holder.mCardView.setBackgroundResource(R.drawable.shape_gradient_vip5);
                    holder.mVip.setBackgroundResource(R.drawable.shape_vip_55);
                    holder.mVip.setTextColor(ContextCompat.getColor(getActivity(), R.color.colorend5));
                    break;
                // Style 6 uses vip6_tv text and the vip6 gradient. Its badge reuses the vip7
                // gradient shape that style 1 uses, with colorend6 text.
                case 6:
                    holder.t1.setTextColor(ContextCompat.getColor(getActivity(), R.color.vip6_tv));
                    holder.t2.setTextColor(ContextCompat.getColor(getActivity(), R.color.vip6_tv));
                    holder.t3.setTextColor(ContextCompat.getColor(getActivity(), R.color.vip6_tv));
                    holder.t4.setTextColor(ContextCompat.getColor(getActivity(), R.color.vip6_tv));
                    holder.t5.setTextColor(ContextCompat.getColor(getActivity(), R.color.vip6_tv));
                    holder.t6.setTextColor(ContextCompat.getColor(getActivity(), R.color.vip6_tv));
                    holder.t7.setTextColor(ContextCompat.getColor(getActivity(), R.color.vip6_tv));
                    holder.t8.setTextColor(ContextCompat.getColor(getActivity(), R.color.vip6_tv));
                    holder.mMoney.setTextColor(ContextCompat.getColor(getActivity(), R.color.vip6_tv));
                    holder.mDiscount.setTextColor(ContextCompat.getColor(getActivity(), R.color.vip6_tv));
                    holder.mProfit.setTextColor(ContextCompat.getColor(getActivity(), R.color.vip6_tv));
                    holder.mBorrowTime.setTextColor(ContextCompat.getColor(getActivity(), R.color.vip6_tv));
                    holder.mLastProfit.setTextColor(ContextCompat.getColor(getActivity(), R.color.vip6_tv));
                    holder.mVip.setBackgroundResource(R.drawable.shape_gradient_vip7);
                    holder.mVip.setTextColor(ContextCompat.getColor(getActivity(), R.color.colorend6));
                    holder.mCardView.setBackgroundResource(R.drawable.shape_gradient_vip6);
                    break;
                // Style 7 uses vip7_tv text, the vip7 gradient for the card, and a shape_vip_77
                // badge in colorend7.
                case 7:
                    //全是7的颜色
                    holder.t1.setTextColor(ContextCompat.getColor(getActivity(), R.color.vip7_tv));
                    holder.t2.setTextColor(ContextCompat.getColor(getActivity(), R.color.vip7_tv));
                    holder.t3.setTextColor(ContextCompat.getColor(getActivity(), R.color.vip7_tv));
                    holder.t4.setTextColor(ContextCompat.getColor(getActivity(), R.color.vip7_tv));
                    holder.t5.setTextColor(ContextCompat.getColor(getActivity(), R.color.vip7_tv));
                    holder.t6.setTextColor(ContextCompat.getColor(getActivity(), R.color.vip7_tv));
                    holder.t7.setTextColor(ContextCompat.getColor(getActivity(), R.color.vip7_tv));
                    holder.t8.setTextColor(ContextCompat.getColor(getActivity(), R.color.vip7_tv));
                    holder.mMoney.setTextColor(ContextCompat.getColor(getActivity(), R.color.vip7_tv));
                    holder.mDiscount.setTextColor(ContextCompat.getColor(getActivity(), R.color.vip7_tv));
                    holder.mProfit.setTextColor(ContextCompat.getColor(getActivity(), R.color.vip7_tv));
                    holder.mBorrowTime.setTextColor(ContextCompat.getColor(getActivity(), R.color.vip7_tv));
                    holder.mLastProfit.setTextColor(ContextCompat.getColor(getActivity(), R.color.vip7_tv));
                    holder.mVip.setBackgroundResource(R.drawable.shape_vip_77);
                    holder.mVip.setTextColor(ContextCompat.getColor(getActivity(), R.color.colorend7));
                    holder.mCardView.setBackgroundResource(R.drawable.shape_gradient_vip7);
                    break;
            }
        }

        @Override
        public int getItemCount() {
            // A null list counts as zero rows, so RecyclerView never calls onBindViewHolder with a
            // null list.
            return list==null?0:list.size();
        }

        /**
         * Inner class of the adapter that caches each row's views so binding does no lookups.
         */
        public class MyHolder extends RecyclerView.ViewHolder {
            /**
             * Eight text views whose only handling here is being recoloured with the rest of the
             * text for each vstyle.
             */
            private TextView t1, t2, t3, t4, t5, t6, t7, t8;
            private TextView mMoney;//入会费
            private TextView mDiscount;//折扣
            private TextView mVip;//vip标识
            private TextView mProfit;//获利
            private TextView mBorrowTime;//借款次数
            private TextView mLastProfit;//上次借款获利
            /**
             * A plain View, not a TextView, because only its background is set.
             */
            private View mCardView;//会员卡背景
            /**
             * Shows the card's description, and is hidden when the description is empty.
             */
            private TextView mTips;

            /**
             * Each findViewById runs once per holder, not once per bind. The casts assume these
             * ids are TextViews in item_vipcard, except vipCard_vip1, which is kept as a plain
             * View.
             */
            public MyHolder(View itemView) {
                super(itemView);
                t1 = (TextView) itemView.findViewById(R.id.vipCard_t1);
                t2 = (TextView) itemView.findViewById(R.id.vipCard_t2);
                t3 = (TextView) itemView.findViewById(R.id.vipCard_t3);
                t4 = (TextView) itemView.findViewById(R.id.vipCard_t4);
                t5 = (TextView) itemView.findViewById(R.id.vipCard_t5);
                t6 = (TextView) itemView.findViewById(R.id.vipCard_t6);
                t7 = (TextView) itemView.findViewById(R.id.vipCard_t7);
                t8 = (TextView) itemView.findViewById(R.id.vipCard_t8);
                mMoney = (TextView) itemView.findViewById(R.id.vipCard_money);
                mDiscount = (TextView) itemView.findViewById(R.id.vipCard_discount);
                mVip = (TextView) itemView.findViewById(R.id.vipCard_vip);
                mProfit = (TextView) itemView.findViewById(R.id.vipCard_profit);
                mBorrowTime = (TextView) itemView.findViewById(R.id.vipCard_borrowTime);
                mLastProfit = (TextView) itemView.findViewById(R.id.vipCard_profitLast);
                mCardView = itemView.findViewById(R.id.vipCard_vip1);
                mTips = (TextView) itemView.findViewById(R.id.vipCard_tip);
            }
        }
    }

}
