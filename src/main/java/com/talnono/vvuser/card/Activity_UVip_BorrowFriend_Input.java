/*
 * Lets the user pay a bill with a friend's borrowed VIP card. It reads the VipCard from the
 * launching intent and shows the card's owner, avatar, level style and discount. It recomputes the
 * amount to pay whenever either amount field changes or the excluded-part checkbox is toggled.
 * Both text watchers and the checkbox lead into checkButton, which reads the shared discount and
 * isCheck state, writes the payable amount into mPays and decides whether the confirm button is
 * enabled. Confirming forwards the payable text, the raw bill and excluded amounts and the card to
 * Activity_Pays. The activity adds itself to MyApplication's temporary activity list in initViews
 * and removes itself in onDestroy.
 */
package com.talnono.vvuser.card;

import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.talnono.vvuser.ActivityBase;
import com.talnono.vvuser.MyApplication;
import com.talnono.vvuser.R;
import com.talnono.vvuser.entity.VipCard;
import com.talnono.vvuser.tools.BitmapHandler;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

/**
 * Description: 好友会员卡借用
  */
@ContentView(R.layout.activity_uvip_borrowfriend_input)
public class Activity_UVip_BorrowFriend_Input extends ActivityBase {

    @ViewInject(R.id.head)
    private View mHead;
    @ViewInject(R.id.headView_title)
    private TextView mTitle;

    @ViewInject(R.id.borrowFriendView)
    private View mCard;

    @ViewInject(R.id.borrowFriend_name)
    private TextView mName;
    @ViewInject(R.id.borrowFriend_img)
    private ImageView mImg;
    @ViewInject(R.id.borrowFriend_discount)
    private TextView mDiscount;
    @ViewInject(R.id.borrowFriend_level)
    private TextView mVip;


    @ViewInject(R.id.borrow_money)
    private EditText mMoney;

    @ViewInject(R.id.borrow_unJoin)
    private EditText mUnJoinEt;
    @ViewInject(R.id.borrow_checkImg)
    private ImageView mCheckImg;

    @ViewInject(R.id.borrowFriend_pays)
    private TextView mPays;

    @ViewInject(R.id.item_loading)
    private View mLoading;

    @ViewInject(R.id.item_buttom_sure)
    private Button mSure;

    //是否含有不参与优惠的部分的判定
    boolean isCheck = false;

    /**
     * Fraction taken off the discountable part of the bill, set once in initViews and read by
     * every checkButton call.
     */
    double discount = 0.0;

    /**
     * Card being borrowed, read from the "data" intent extra; initViews uses it immediately, so
     * the launching screen must supply it.
     */
    VipCard vipCard;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        x.view().inject(this);
        initViews();
    }

    private void initViews() {
        MyApplication.addTempAty(this);
        isDark(true,R.color.colorTrans,R.color.colorDark);

        mTitle.setText("借用好友的会员卡");
        mTitle.setAlpha(0f);
        mSure.setText("确认买单");
        // Confirm stays disabled until checkButton finds a positive bill amount.
        mSure.setEnabled(false);

        //计算view的高
        mHead.measure(0,0);

        vipCard = (VipCard)getIntent().getSerializableExtra("data");
        // subsidypct is a percentage, so it is scaled by 0.01; e.g. "15" gives 0.15, and the payer
        // is charged 85% of the discountable amount.
        discount = Double.parseDouble(vipCard.getSubsidypct())*0.01;

        mMoney.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int start, int before, int count) {

                // Clearing the field only disables confirm; mPays keeps whatever checkButton last
                // wrote.
                if (TextUtils.isEmpty(charSequence.toString())) {
                    mSure.setEnabled(false);
                } else if(charSequence.toString().startsWith(".")){
                    // A leading dot is rewritten to "0." and the cursor is moved to the end;
                    // setText fires this watcher again with "0.", which parses to zero and so
                    // disables confirm.
                    mMoney.setText("0.");
                    mMoney.setSelection(mMoney.getText().toString().length());
                } else {
                    // The typed text is parsed, formatted through MyApplication.df and parsed
                    // back, so the positivity test uses the value at df's precision; a positive
                    // value hands off to checkButton, which also re-reads the excluded field.
                    Double  money = Double.parseDouble(MyApplication.df.format(Double.parseDouble(charSequence.toString())));
                    if (money <=0) {
                        mSure.setEnabled(false);
                    } else {
                        checkButton();
                    }
                }
            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });

        // Mirrors the bill watcher for the excluded amount, with the same leading-dot rewrite; a
        // positive value reruns checkButton, which checks it against the bill.
        mUnJoinEt.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int start, int before, int count) {
                if (TextUtils.isEmpty(charSequence.toString())) {
                    mSure.setEnabled(false);
                } else if(charSequence.toString().startsWith(".")){
                    mUnJoinEt.setText("0.");
                    mUnJoinEt.setSelection(mUnJoinEt.getText().toString().length());
                }else {
                    Double  money = Double.parseDouble(MyApplication.df.format(Double.parseDouble(charSequence.toString())));
                    if (money <=0) {
                        mSure.setEnabled(false);
                    } else {
                        checkButton();
                    }
                }
            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });

        mName.setText(vipCard.getVname());
        mVip.setText(vipCard.getCardname());

        //加载头像
        if (!TextUtils.isEmpty(vipCard.getPhotograph()) && !TextUtils.equals("null",vipCard.getPhotograph())) {
            // Photograph values longer than five characters are treated as an image URL and loaded
            // by xUtils; shorter ones are a numeric index of a built-in avatar.
            if (vipCard.getPhotograph().length() > 5) {
                x.image().bind(mImg,vipCard.getPhotograph(), MyApplication.imageOptions);
            } else {
                switch (Integer.parseInt(vipCard.getPhotograph())) {
                    case 2:
                        mImg.setImageBitmap(BitmapHandler.createCircleBitmap(BitmapFactory.decodeResource(getResources(), R.mipmap.profile_2_140)));
                        break;
                    case 3:
                        mImg.setImageBitmap(BitmapHandler.createCircleBitmap(BitmapFactory.decodeResource(getResources(), R.mipmap.profile_3_140)));
                        break;
                    case 4:
                        mImg.setImageBitmap(BitmapHandler.createCircleBitmap(BitmapFactory.decodeResource(getResources(), R.mipmap.profile_4_140)));
                        break;
                    case 5:
                        mImg.setImageBitmap(BitmapHandler.createCircleBitmap(BitmapFactory.decodeResource(getResources(), R.mipmap.profile_5_140)));
                        break;
                    case 6:
                        mImg.setImageBitmap(BitmapHandler.createCircleBitmap(BitmapFactory.decodeResource(getResources(), R.mipmap.profile_6_140)));
                        break;
                    // Index 1 and any number outside 2–6 fall back to the first built-in avatar,
                    // which is also used when the photograph is empty or the text "null".
                    default:
                        mImg.setImageBitmap(BitmapHandler.createCircleBitmap(BitmapFactory.decodeResource(getResources(), R.mipmap.profile_1_140)));
                        break;
                }
            }
        } else {
            mImg.setImageBitmap(BitmapHandler.createCircleBitmap(BitmapFactory.decodeResource(getResources(), R.mipmap.profile_1_140)));
        }

        // vstyle picks the card's colour scheme from 1 to 7; any other number leaves the layout's
        // default colours and backgrounds.
        switch (Integer.parseInt(vipCard.getVstyle())) {
            case 1:
                mName.setTextColor(ContextCompat.getColor(context,R.color.colorstar7));
                mCard.setBackgroundResource(R.drawable.shape_gradient_vip1);
                mVip.setTextColor(ContextCompat.getColor(context,R.color.colorend));
                mVip.setBackgroundResource(R.drawable.shape_gradient_vip7);
                break;
            case 2:
                mName.setTextColor(ContextCompat.getColor(context,R.color.colorWhite));
                mCard.setBackgroundResource(R.drawable.shape_gradient_vip2);
                mVip.setBackgroundResource(R.drawable.shape_vip_white);
                mVip.setTextColor(ContextCompat.getColor(context,R.color.colorend2));
                break;
            case 3:
                mName.setTextColor(ContextCompat.getColor(context,R.color.colorWhite));
                mCard.setBackgroundResource(R.drawable.shape_gradient_vip3);
                mVip.setBackgroundResource(R.drawable.shape_vip_white);
                mVip.setTextColor(ContextCompat.getColor(context,R.color.colorend3));
                break;
            case 4:
                mName.setTextColor(ContextCompat.getColor(context,R.color.colorWhite));
                mCard.setBackgroundResource(R.drawable.shape_gradient_vip4);
                mVip.setBackgroundResource(R.drawable.shape_vip_white);
                mVip.setTextColor(ContextCompat.getColor(context,R.color.colorend4));
                break;
            case 5:
                mName.setTextColor(ContextCompat.getColor(context,R.color.vip5_tv));
                mCard.setBackgroundResource(R.drawable.shape_gradient_vip5);
                mVip.setBackgroundResource(R.drawable.shape_vip_white);
                mVip.setTextColor(ContextCompat.getColor(context,R.color.colorend5));
                break;
            case 6:
                mName.setTextColor(ContextCompat.getColor(context,R.color.vip6_tv));
                mVip.setBackgroundResource(R.drawable.shape_gradient_vip7);
                mVip.setTextColor(ContextCompat.getColor(context,R.color.colorend6));
                mCard.setBackgroundResource(R.drawable.shape_gradient_vip6);
                break;
            case 7:
                mName.setTextColor(ContextCompat.getColor(context,R.color.vip7_tv));
                mVip.setBackgroundResource(R.drawable.shape_vip_77);
                mVip.setTextColor(ContextCompat.getColor(context,R.color.colorend7));
                mCard.setBackgroundResource(R.drawable.shape_gradient_vip7);
                break;
            default:
                break;
        }

        //折扣显示
        mDiscount.setText(MyApplication.df1.format(Double.parseDouble(vipCard.getSubsidypct())));
    }

    /**
     * Recomputes the payable amount and the confirm button's state from the bill field, the
     * excluded field and isCheck. Without an excluded part the payer owes bill × (1 − discount).
     * With one, only the part above it is discounted: bill 100, excluded 20 and discount 0.15 give
     * 80 × 0.85 + 20 = 88. Called by both watchers and by the checkbox toggle.
     */
    private void checkButton() {

        // An empty bill returns early without touching mPays.
        if (TextUtils.isEmpty(mMoney.getText().toString())) {
            mSure.setEnabled(false);
            return;
        }
        Double money = Double.parseDouble(MyApplication.df.format(Double.parseDouble(mMoney.getText().toString())));

        //判断是否有不参与的部分
        if (isCheck) {
            if (TextUtils.isEmpty(mUnJoinEt.getText().toString())) {
                mSure.setEnabled(false);
                // Checkbox on but no excluded amount yet: the preview treats the whole bill as
                // discountable, while confirm stays disabled until an amount is entered.
                double payMoney = money * (1-discount);
                mPays.setText(MyApplication.df.format(payMoney));
            } else {
                Double uMoney = Double.parseDouble(MyApplication.df.format(Double.parseDouble(mUnJoinEt.getText().toString())));
                // The excluded part must be positive and no larger than the bill; e.g. bill 50
                // with excluded 60 is rejected, and the full-discount preview is shown with
                // confirm disabled.
                if (uMoney <=0 || money <=0 || uMoney > money){
                    mSure.setEnabled(false);
                    double payMoney = money * (1-discount);
                    mPays.setText(MyApplication.df.format(payMoney));
                } else {
                    // Only the part above the excluded amount is discounted; the excluded amount
                    // is added back at full price.
                    double payMoney = (money - uMoney) * (1-discount) + uMoney;
                    mPays.setText(MyApplication.df.format(payMoney));
                    mSure.setEnabled(true);
                }
            }
        } else {
            // A zero bill shows "0.00" and blocks confirm.
            if (money <=0) {
                mPays.setText("0.00");
                mSure.setEnabled(false);
            } else {
                double payMoney = money * (1-discount);
                mPays.setText(MyApplication.df.format(payMoney));
                mSure.setEnabled(true);
            }
        }
    }

    @Event({R.id.headView_back,R.id.borrow_check,R.id.item_buttom_sure})
    private void onClickMethod(View view) {
        switch (view.getId()) {
            case R.id.headView_back:
                onBackPressed();
                break;
            case R.id.borrow_check:
                // Toggling flips isCheck, shows or hides the excluded field and switches the check
                // image's drawable level (0 unchecked, 1 checked). The excluded text is kept while
                // hidden, and checkButton then reprices.
                if (isCheck) {
                    isCheck = false;
                    mUnJoinEt.setVisibility(View.GONE);
                    mCheckImg.setImageLevel(0);
                } else {
                    isCheck = true;
                    mUnJoinEt.setVisibility(View.VISIBLE);
                    mCheckImg.setImageLevel(1);
                }

                //刷新价格
                checkButton();

                break;
            case R.id.item_buttom_sure:
                Intent iPays = new Intent(context, Activity_Pays.class);
                // The payable amount is taken from the text mPays displays and formatted again
                // through df, so it matches what the user saw.
                String money = MyApplication.df.format(Double.parseDouble(mPays.getText().toString()));
                iPays.putExtra("money", money);
                // allmoney and umoney are the fields' raw text; umoney is read from the excluded
                // field whether or not isCheck is on.
                iPays.putExtra("allmoney", mMoney.getText().toString());
                iPays.putExtra("umoney", mUnJoinEt.getText().toString());
                iPays.putExtra("data", vipCard);
                iPays.putExtra("type",4);
                startActivity(iPays);
                break;
            default:
                break;
        }
    }

    @Override
    protected void onDestroy() {
        // Removes the entry added by addTempAty in initViews before the base class tears down.
        MyApplication.removeTempAty(this);
        super.onDestroy();
    }
}
