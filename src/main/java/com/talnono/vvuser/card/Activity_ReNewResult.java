/*
 * Shows the result screen after a VIP card is upgraded or renewed. It reads a "type" int and a
 * serialized VipCard from the launching Intent and fills in the card's balance, discount, shop
 * name and logo. For types 2 and 3 it also shows a congratulation header, the card name and a
 * description. The card's vstyle number then picks one of seven colour and background sets for the
 * card view, and any other value keeps the layout defaults. Field injection in onCreate must
 * finish before initViews reads the views, and leaving always passes through onBackPressed.
 */
package com.talnono.vvuser.card;

import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.talnono.vvuser.ActivityBase;
import com.talnono.vvuser.MyApplication;
import com.talnono.vvuser.R;
import com.talnono.vvuser.entity.VipCard;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

@ContentView(R.layout.activity_handlecardresult)
public class Activity_ReNewResult extends ActivityBase {
    @ViewInject(R.id.headView_title)
    private TextView mTitle;
    @ViewInject(R.id.headView_back)
    private View mBack;
    @ViewInject(R.id.headView_leftClose)
    private View mLeftClose;

    /**
     * t1, t2 and t3 are only recoloured by the style switch; their text comes from the layout.
     */
    @ViewInject(R.id.t1)
    private TextView t1;
    @ViewInject(R.id.t2)
    private TextView t2;
    @ViewInject(R.id.t3)
    private TextView t3;
    @ViewInject(R.id.handleCardResult_describe)
    private TextView mDescribe;
    @ViewInject(R.id.handleCardResult_money)
    private TextView mBalance;
    @ViewInject(R.id.handleCardResult_discount)
    private TextView mDiscount;
    @ViewInject(R.id.handleCardResult_shopName)
    private TextView mShopName;
    @ViewInject(R.id.handleCardResult_vip)
    private TextView mVip;
    @ViewInject(R.id.title)
    private TextView mHead;
    @ViewInject(R.id.title2)
    private TextView mHeadContent;
    @ViewInject(R.id.vipView)
    private View mCardView;
    @ViewInject(R.id.handleCardResult_shopLogo)
    private ImageView mShopLogo;

    /**
     * Read from the Intent's "type" extra; per the case comments, 2 marks an upgrade and 3 a
     * renewal, and only those two values change the header and style.
     */
    int type;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must run before initViews, or every view field is still null there.
        x.view().inject(this);
        initViews();
    }

    private void initViews() {
        isDark(true, R.color.colorTrans, R.color.colorDark);
        mTitle.setText("");
        // The back arrow is hidden but keeps its space (INVISIBLE, not GONE), and the visible left
        // close button routes to onBackPressed.
        mBack.setVisibility(View.INVISIBLE);
        mLeftClose.setVisibility(View.VISIBLE);
        // A missing "type" extra gives 0. Neither 0 nor 1 sets any header text, and both leave
        // style at 0.
        type = getIntent().getIntExtra("type", 0);
        // The card is required: a missing "data" extra leaves card null, and the next line then
        // throws NullPointerException.
        VipCard card = (VipCard) getIntent().getSerializableExtra("data");

        mBalance.setText(card.getWbalance());
        // vdiscount arrives as text, is parsed to a double and formatted by MyApplication.df1, so
        // "8.5" becomes 8.5 before formatting; text that is not a number, or null, makes
        // parseDouble throw.
        mDiscount.setText(MyApplication.df1.format(Double.parseDouble(card.getVdiscount())));
        mShopName.setText(card.getSname());
        // The logo is loaded only when it is non-empty and not the literal string "null";
        // otherwise the image view keeps what the layout gives it.
        if (!TextUtils.equals("null", card.getLogo()) && !TextUtils.isEmpty(card.getLogo())) {
            x.image().bind(mShopLogo, card.getLogo(), MyApplication.shopOptions);
        }

        // style stays 0 unless type is 2 or 3. With 0, no case of the styling switch matches, so
        // the layout's default colours and backgrounds are kept.
        int style = 0;
        switch (type) {
            case 1:
                break;
            case 2://升级
                mHead.setText("恭喜");
                mHeadContent.setText("升级为" + card.getVipcardname());
                mVip.setText(card.getVipcardname());
                // vstyle must be numeric text, or Integer.parseInt throws NumberFormatException;
                // for example "3" gives style 3, the third gradient below.
                style = Integer.parseInt(card.getVstyle());
                // An empty description or the literal text "null" removes the description row
                // (GONE) rather than showing blank text.
                if (TextUtils.isEmpty(card.getVdescription()) || TextUtils.equals("null", card.getVdescription())) {
                    mDescribe.setVisibility(View.GONE);
                } else {
                    mDescribe.setText(card.getVdescription());
                }
                break;
            case 3://续费
                // Unlike an upgrade, the renewal header does not name the card; the card name only
                // goes into mVip below.
                mHead.setText("恭喜");
                mHeadContent.setText("续费成功");
                style = Integer.parseInt(card.getVstyle());
                // The literal text "null" hides the description here too.
                if (TextUtils.isEmpty(card.getVdescription()) || TextUtils.equals("null", card.getVdescription())) {
                    mDescribe.setVisibility(View.GONE);
                } else {
                    mDescribe.setText(card.getVdescription());
                }
                mVip.setText(card.getVipcardname());
                break;
        }
        // Each style from 1 to 7 recolours the three labels, the balance, discount and shop name,
        // swaps the card's gradient background, and gives the VIP badge its own text colour and
        // background. Style 1 uses dark text, styles 2 to 4 white text, and 5 to 7 style-specific
        // colours; any other value, such as 0 or 8, changes nothing.
        switch (style) {
            case 1:
                t1.setTextColor(ContextCompat.getColor(context, R.color.colorDark));
                t2.setTextColor(ContextCompat.getColor(context, R.color.colorDark));
                t3.setTextColor(ContextCompat.getColor(context, R.color.colorDark));
                mBalance.setTextColor(ContextCompat.getColor(context, R.color.colorDark));
                mDiscount.setTextColor(ContextCompat.getColor(context, R.color.colorDark));
                mShopName.setTextColor(ContextCompat.getColor(context, R.color.colorDark));
                mCardView.setBackgroundResource(R.drawable.shape_gradient_vip1);
                mVip.setTextColor(ContextCompat.getColor(context, R.color.colorend));
                mVip.setBackgroundResource(R.drawable.shape_vip_11);

                break;
            case 2:
                t1.setTextColor(ContextCompat.getColor(context, R.color.colorWhite));
                t2.setTextColor(ContextCompat.getColor(context, R.color.colorWhite));
                t3.setTextColor(ContextCompat.getColor(context, R.color.colorWhite));
                mShopName.setTextColor(ContextCompat.getColor(context, R.color.colorWhite));
                mBalance.setTextColor(ContextCompat.getColor(context, R.color.colorWhite));
                mDiscount.setTextColor(ContextCompat.getColor(context, R.color.colorWhite));
                mCardView.setBackgroundResource(R.drawable.shape_gradient_vip2);
                mVip.setTextColor(ContextCompat.getColor(context, R.color.colorend2));
                mVip.setBackgroundResource(R.drawable.shape_vip_white);
                break;
            case 3:
                t1.setTextColor(ContextCompat.getColor(context, R.color.colorWhite));
                t2.setTextColor(ContextCompat.getColor(context, R.color.colorWhite));
                t3.setTextColor(ContextCompat.getColor(context, R.color.colorWhite));
                mBalance.setTextColor(ContextCompat.getColor(context, R.color.colorWhite));
                mDiscount.setTextColor(ContextCompat.getColor(context, R.color.colorWhite));
                mShopName.setTextColor(ContextCompat.getColor(context, R.color.colorWhite));
                mCardView.setBackgroundResource(R.drawable.shape_gradient_vip3);
                mVip.setTextColor(ContextCompat.getColor(context, R.color.colorend3));
                mVip.setBackgroundResource(R.drawable.shape_vip_white);
                break;
            case 4:
                t1.setTextColor(ContextCompat.getColor(context, R.color.colorWhite));
                t2.setTextColor(ContextCompat.getColor(context, R.color.colorWhite));
                t3.setTextColor(ContextCompat.getColor(context, R.color.colorWhite));
                mBalance.setTextColor(ContextCompat.getColor(context, R.color.colorWhite));
                mDiscount.setTextColor(ContextCompat.getColor(context, R.color.colorWhite));
                mShopName.setTextColor(ContextCompat.getColor(context, R.color.colorWhite));
                mCardView.setBackgroundResource(R.drawable.shape_gradient_vip4);
                mVip.setTextColor(ContextCompat.getColor(context, R.color.colorend4));
                mVip.setBackgroundResource(R.drawable.shape_vip_white);
                break;
            case 5:
                t1.setTextColor(ContextCompat.getColor(context, R.color.vip5_tv));
                t2.setTextColor(ContextCompat.getColor(context, R.color.vip5_tv));
                t3.setTextColor(ContextCompat.getColor(context, R.color.vip5_tv));
                mBalance.setTextColor(ContextCompat.getColor(context, R.color.vip5_tv));
                mDiscount.setTextColor(ContextCompat.getColor(context, R.color.vip5_tv));
                mShopName.setTextColor(ContextCompat.getColor(context, R.color.vip5_tv));
                mCardView.setBackgroundResource(R.drawable.shape_gradient_vip5);
                mVip.setTextColor(ContextCompat.getColor(context, R.color.colorWhite));
                mVip.setBackgroundResource(R.drawable.shape_vip_55);
                break;
            case 6:
                t1.setTextColor(ContextCompat.getColor(context, R.color.vip6_tv));
                t2.setTextColor(ContextCompat.getColor(context, R.color.vip6_tv));
                t3.setTextColor(ContextCompat.getColor(context, R.color.vip6_tv));
                mBalance.setTextColor(ContextCompat.getColor(context, R.color.vip6_tv));
                mDiscount.setTextColor(ContextCompat.getColor(context, R.color.vip6_tv));
                mShopName.setTextColor(ContextCompat.getColor(context, R.color.vip6_tv));
                mCardView.setBackgroundResource(R.drawable.shape_gradient_vip6);
                mVip.setTextColor(ContextCompat.getColor(context, R.color.colorCF));
                mVip.setBackgroundResource(R.drawable.shape_vip_6);
                break;
            case 7:
                t1.setTextColor(ContextCompat.getColor(context, R.color.vip7_tv));
                t2.setTextColor(ContextCompat.getColor(context, R.color.vip7_tv));
                t3.setTextColor(ContextCompat.getColor(context, R.color.vip7_tv));
                mBalance.setTextColor(ContextCompat.getColor(context, R.color.vip7_tv));
                mDiscount.setTextColor(ContextCompat.getColor(context, R.color.vip7_tv));
                mShopName.setTextColor(ContextCompat.getColor(context, R.color.vip7_tv));
                mCardView.setBackgroundResource(R.drawable.shape_gradient_vip7);
                mVip.setTextColor(ContextCompat.getColor(context, R.color.colorend7));
                mVip.setBackgroundResource(R.drawable.shape_vip_77);
                break;
        }

    }

    /**
     * Only the left close button is wired here, and it shares onBackPressed, so closing and the
     * system back key behave alike.
     */
    @Event(value = {R.id.headView_leftClose})
    private void onClickMethod(View view) {
        switch (view.getId()) {
            case R.id.headView_leftClose:
                onBackPressed();
                break;
        }
    }

    @Override
    public void onBackPressed() {
        // Clears application-wide temporary data before the screen closes;
        // overridePendingTransition follows finish so the zoom and slide-down animation replaces
        // the default exit animation.
        MyApplication.clearTemp();
        finish();
        overridePendingTransition(R.anim.zoomin, R.anim.push_bottom_out);
    }
}
