/*
 * Shows the shop held by the hosting Activity_Business and lets the user open its location or
 * phone one of its contact numbers. onCreateView injects the views, then onActivityCreated fills
 * four text fields from the shop. Tapping the phone row opens a bottom popup list of the
 * comma-separated numbers and dims the window. Picking a number stores it in currentPhone, then
 * asks PermissionGen for CALL_PHONE on API 23 and above. PermissionGen routes the result to the
 * annotated success or fail method, and success places the call. The shop, currentPhone and the
 * popup are created once and shared across these calls.
 */
package com.talnono.vvuser.business;

import android.Manifest;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.talnono.vvuser.R;
import com.talnono.vvuser.adapter.MyAdapterList;
import com.talnono.vvuser.entity.ShopEntity;
import com.talnono.vvuser.tools.MyTost;
import com.talnono.vvuser.tools.WindowBackgroundAlphaUtils;
import com.talnono.vvuser.views.MyPopupwindow;

import java.util.ArrayList;
import java.util.List;

import kr.co.namee.permissiongen.PermissionFail;
import kr.co.namee.permissiongen.PermissionGen;
import kr.co.namee.permissiongen.PermissionSuccess;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

/**
 * 门店详情Fragment
 *
 */
@ContentView(R.layout.fragment_businessinfo)
public class Fragment_BusinessInfo extends Fragment {
    /**
     * These fields are filled by the inject call in onCreateView and stay null until it runs.
     */
    @ViewInject(R.id.shopInfo_address)
    private TextView mShopAddress;
    @ViewInject(R.id.shopInfo_contact)
    private TextView mShopContact;
    @ViewInject(R.id.shopInfo_time)
    private TextView mShopTime;
    @ViewInject(R.id.shopInfo_notice)
    private TextView mShopNotice;
    @ViewInject(R.id.store_tel)
    private View mTel;
    @ViewInject(R.id.shopInfo_telArrow)
    private View mArrow;

    /**
     * Rebuilt on every showPops call, so each opening reflects the current contact string.
     */
    private List<String> telList;

    /**
     * Created on the first showPops call and reused after that; mPopList and all popup listeners
     * are wired only then.
     */
    MyPopupwindow mPop;
    private ListView mPopList;
    private MyAdapterList myAdapterList;


    /**
     * Read from the host activity in initViews and used by both click paths.
     */
    ShopEntity shop;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Inflates the layout named in @ContentView, fills the @ViewInject fields and binds the
        // @Event method.
        return x.view().inject(this, inflater, container);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Runs here because it needs getActivity(); the cast in initViews throws if the host is
        // not Activity_Business.
        initViews();
    }

    /**
     * 初始化组件
     */
    private void initViews() {
        Activity_Business activity = (Activity_Business) getActivity();
        shop = activity.tempClass.shopinfo;
        // Joins the non-empty parts with no separator, so province "A", city "B" and address "C"
        // give "ABC". If every part is empty, the layout's own text stays.
        String address="";
        if(!TextUtils.isEmpty(shop.getProvince())){
            address+=shop.getProvince();
        }
        if(!TextUtils.isEmpty(shop.getCity())){
            address+=shop.getCity();
        }
        if(!TextUtils.isEmpty(shop.getDistrict())){
            address+=shop.getDistrict();
        }
        if(!TextUtils.isEmpty(shop.getAddress())){
            address+=shop.getAddress();
        }
        if(!TextUtils.isEmpty(address)){
            mShopAddress.setText(address);
        }
        // With no contact the row is disabled, so its clicks no longer fire and showPops, which
        // splits this string, is not reached.
        if(TextUtils.isEmpty(shop.getContactat())){
            mShopContact.setText("未填写");
            mTel.setEnabled(false);
            mArrow.setVisibility(View.GONE);
        }else{
            mShopContact.setText(shop.getContactat());
        }
        if(!TextUtils.isEmpty(shop.getBhours())){
            mShopTime.setText(shop.getBhours());
        }else{
            mShopTime.setText("未设置");
        }
        if(TextUtils.isEmpty(shop.getBulletin())){
            mShopNotice.setText("未设置");
        }else{
            mShopNotice.setText(shop.getBulletin());
        }
    }

    @Event({R.id.store_address,R.id.store_tel})
    private void onClickMethod(View view){
        switch (view.getId()){
            case R.id.store_address:
                Intent i = new Intent(getActivity(), Activity_Location.class);
                // Passes the whole shop to Activity_Location under the key "data".
                i.putExtra("data",shop);
                startActivity(i);
                break;
            case R.id.store_tel:
                showPops();
                break;

        }
    }
    //显示pop
    private void showPops(){
        telList = new ArrayList<>();


        String contact = shop.getContactat();
        // For example, "123,456" becomes two rows; split also drops trailing empty entries.
        String[] phones = contact.split(",");
        for (String s : phones) {
            telList.add(s);
        }
        telList.toArray(phones);

        if(mPop == null){
            View mViews = LayoutInflater.from(getActivity()).inflate(R.layout.pop_list,null);
            mPop = new MyPopupwindow(getActivity(),mViews);
            //给pop上的 取消按钮 添加点击监听
            mViews.findViewById(R.id.popList_cancle).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mPop.dismiss();
                }
            });
            mPopList = (ListView) mViews.findViewById(R.id.poplayout);
            //给 listView添加监听
            mPopList.setOnItemClickListener(onItemClickListener);
            //给pop添加关闭监听
            mPop.setOnDismissListener(new PopupWindow.OnDismissListener() {
                @Override
                public void onDismiss() {
                    //改变背景透明度
                    WindowBackgroundAlphaUtils.backgroundAlpha(getActivity(),1.0f);
                }
            });
        }
        //设置背景透明度为0.5
        WindowBackgroundAlphaUtils.backgroundAlpha(getActivity(), 0.5f);

        // A new adapter is made on each opening so the list matches the telList just built.
        myAdapterList = new MyAdapterList(telList,getActivity());

        mPopList.setAdapter(myAdapterList);
        // Must follow setAdapter, because the sizing method reads the adapter back from the list.
        setListViewHeightBasedOnChildren(mPopList);

        // Anchors the popup at the bottom of the activity's view with id main.
        mPop.showAtLocation((View) getActivity().findViewById(R.id.main), Gravity.BOTTOM, 0, 0);

    }
    //listview 的条目监听
    AdapterView.OnItemClickListener onItemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            if(mPop != null){
                mPop.dismiss();

                // Kept in a field because on API 23 and above the call happens later, in the
                // permission callback, and callPhone reads it there.
                currentPhone = myAdapterList.getItem(position);

                if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.M){
                    PermissionGen.needPermission(Fragment_BusinessInfo.this, REQ_PERMISSION_CALL,
                            new String[]{
                                    Manifest.permission.CALL_PHONE
                            }
                    );
                }else{
                    // Below API 23 the permission is granted at install time, so it dials right
                    // away.
                    callPhone();
                }
            }
        }
    };

    //计算 listview的高度  并设置
    public void setListViewHeightBasedOnChildren(ListView listView) {
        // 获取ListView对应的Adapter
        ListAdapter listAdapter = listView.getAdapter();
        if (listAdapter == null) {
            return;
        }

        int totalHeight = 0;
        // Sums each row's natural height. For example, three 48px rows with a 2px divider give
        // 3*48 + 2*2 = 148.
        for (int i = 0, len = listAdapter.getCount(); i < len; i++) { // listAdapter.getCount()返回数据项的数目
            View listItem = listAdapter.getView(i, null, listView);
            // A spec of 0 is MeasureSpec.UNSPECIFIED, so each row takes its own preferred size.
            listItem.measure(0, 0); // 计算子项View 的宽高
            totalHeight += listItem.getMeasuredHeight(); // 统计所有子项的总高度
        }
        ViewGroup.LayoutParams params = listView.getLayoutParams();
        // Adds one divider between each pair of rows, so count minus one dividers in all.
        params.height = totalHeight
                + (listView.getDividerHeight() * (listAdapter.getCount() - 1));
        // listView.getDividerHeight()获取子项间分隔符占用的高度
        // params.height最后得到整个ListView完整显示需要的高度
        listView.setLayoutParams(params);
    }


    /**
     * Links the needPermission request to the success and fail methods that carry the same
     * requestCode.
     */
    public static final int REQ_PERMISSION_CALL = 63;
    private String currentPhone;

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // PermissionGen sends the result to this fragment's method whose annotation has the
        // matching requestCode, which here is REQ_PERMISSION_CALL.
        PermissionGen.onRequestPermissionsResult(this, requestCode, permissions, grantResults);
    }

    @PermissionSuccess(requestCode = REQ_PERMISSION_CALL)
    private void onPermissionSuccess() {
        Log.e("------","----成功");
            callPhone();
    }

    //打电话  需要权限申请
    private void callPhone() {
        // ACTION_CALL places the call without the dialer asking first, which is why CALL_PHONE is
        // required.
        Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + currentPhone));
        startActivity(intent);
    }

    @PermissionFail(requestCode = REQ_PERMISSION_CALL)
    private void onPermissionFailed() {
        MyTost.showCenterToast(getActivity(),"请在设置中允许使用电话",50);
    }


}
