/*
 * Lists the pay channels passed in the fragment arguments in a grid, and creates an order through
 * CreateOrderPresenter when one is tapped. itemClick records the tapped position and channel, and
 * createOrderSuccess uses them to pick a flow. A "gp" channel starts a Google Play purchase
 * through GPPayPresenter two seconds later via mHandler, and googleResult later hands the purchase
 * back to that presenter. Other channels either open a URL page or switch to PayCardFragment,
 * based on the extInfo JSON. The back button cancels any pending purchase, releases the presenter
 * and closes the activity.
 */
package com.selbeno.loopinkit.view.fragment;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageButton;

import com.google.gson.Gson;
import com.hannesdorfmann.mosby.mvp.MvpFragment;
import com.selbeno.loopinkit.Loopin;
import com.selbeno.loopinkit.model.bean.BankResult;
import com.selbeno.loopinkit.model.bean.BlueChannel;
import com.selbeno.loopinkit.model.bean.CreateOrder;
import com.selbeno.loopinkit.model.bean.PayChannels;
import com.selbeno.loopinkit.presenter.CreateOrderPresenter;
import com.selbeno.loopinkit.presenter.GPPayPresenter;
import com.selbeno.loopinkit.utils.ResourceUtils;
import com.selbeno.loopinkit.utils.ToastUtil;
import com.selbeno.loopinkit.utils.Utils;
import com.selbeno.loopinkit.view.activity.ViewUrlActivity;
import com.selbeno.loopinkit.view.adapter.PayMethodAdapter;
import com.selbeno.loopinkit.view.interfaces.ICreateOrderView;
import com.selbeno.loopinkit.view.interfaces.IPayView;

import java.util.ArrayList;
import java.util.List;

public class PayMethodFragment extends MvpFragment<ICreateOrderView,CreateOrderPresenter> implements View.OnClickListener, ICreateOrderView {
    Context mContext;

    private GridView mPayGridView;
    private View mView;
    private ImageButton btnBack;
    private PayMethodAdapter adapter;


    private String amount;
    private String currency;

    private List<PayChannels.PayChannel> payChannels = new ArrayList<>();
    /**
     * Read from the "payChannels" argument; every position-based lookup in this class indexes its
     * pay_channel list, the same list the adapter shows.
     */
    PayChannels mPayChannels;
    /**
     * Grid position of the chosen channel; itemClick and the handler write it, and
     * createOrderSuccess, the handler and googleResult read it.
     */
    int mPosition;
    GPPayPresenter gpPayPresenter;

    /**
     * Filled from the arguments in init; a missing key leaves null rather than this empty default.
     */
    private String mGameOrder="";
    private String mGameTime="";
    private String mProductId="";
    /**
     * Channel name of the last tapped item; createOrderSuccess compares it with "gp".
     */
    private String mChannel="";


    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mContext = getActivity();

        // The layout is found by name in the host package at runtime; getIdentifier gives 0 when
        // no such name exists.
        int mLayout =mContext.getResources().getIdentifier("loopin_fragment_pay", "layout", mContext.getPackageName());
        mView = LayoutInflater.from(mContext).inflate(mLayout, null);
        init();
        return mView;
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Reapplies the column rule from init when the configuration changes without the view
        // being rebuilt.
        if (Utils.isScreenChange(mContext)) {
            mPayGridView.setNumColumns(3); //横屏状态设置为3列
        }else{
            mPayGridView.setNumColumns(1);//竖屏状态设置为1列
        }
    }
    /**
     * Starts order creation for the tapped channel's id, using the game order, product and time
     * from the arguments. It also records the position and channel name that the order callback
     * later reads to choose its flow.
     */
    final void itemClick(int position, String channel, String channelId){

        getPresenter().createOrder(mContext, mGameOrder, mProductId, mGameTime, channelId);
        mPosition=position;
        mChannel=channel;

    }

    private void init(){

        int mBackId =mContext.getResources().getIdentifier("loopin_ib_pay_back", "id", mContext.getPackageName());
        int mGridView =mContext.getResources().getIdentifier("loopin_gv_pay_method", "id" ,mContext.getPackageName() );
        btnBack = mView.findViewById(mBackId);
        mPayGridView = mView.findViewById(mGridView);

        btnBack.setOnClickListener(this);
        // getArguments() must be set before the view is created; every later lookup depends on
        // these four values.
        mPayChannels=(PayChannels) getArguments().getSerializable("payChannels");
        mGameOrder=getArguments().getString("gameOrder");
        mGameTime = getArguments().getString("gameTime");
        mProductId = getArguments().getString("productId");

        // Without a channel list, the grid keeps no adapter and no click listener.
        if(mPayChannels!=null){


            adapter = new PayMethodAdapter(mContext);
            adapter.notifyDataChanged(mPayChannels.getPay_channel());
            if (Utils.isScreenChange(mContext)) {
                mPayGridView.setNumColumns(3); //横屏状态设置为3列
            }else{
                mPayGridView.setNumColumns(1);//竖屏状态设置为1列
            }
            // Columns share the grid's width evenly, so with one column each item spans the whole
            // row.
            mPayGridView.setStretchMode(GridView.STRETCH_COLUMN_WIDTH);
            mPayGridView.setAdapter(adapter);

            mPayGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                    // The click position indexes mPayChannels directly, which matches only because
                    // the adapter was given this same list.
                    itemClick(position,mPayChannels.getPay_channel().get(position).getChannel(),mPayChannels.getPay_channel().get(position).getId());
                }
            });

        }

    }

    /**
     * Each step commits its own transaction: first this fragment is hidden, then the target is
     * shown or added.
     */
    private void toFragment(Fragment toFragment, String tag){
        FragmentManager fm = getActivity().getSupportFragmentManager();
        fm.beginTransaction().hide(PayMethodFragment.this).commit();
        // When a fragment with this tag already exists, the passed instance is shown; otherwise it
        // is added into the container named "loopin_ll_pay_bg".
        if(fm.findFragmentByTag(tag)!=null){
            fm.beginTransaction()
                    .show(toFragment)
                    .commit();
        }else {
            int mLayout = mContext.getResources().getIdentifier("loopin_ll_pay_bg", "id", mContext.getPackageName());
            fm.beginTransaction().add(mLayout, toFragment, tag).commit();
        }
    }


    /**
     * Callbacks given to each GPPayPresenter: a request start shows the progress dialog and a
     * failure toasts its message, while errors and success do nothing here.
     */
    IPayView iPayView = new IPayView() {
        @Override
        public void onRequestStart() {
            Loopin.getInstance().showProgressDialog(mContext,false,"");

        }

    @Override
    public void onRequestError(Throwable e) {

    }

    @Override
    public void onPaySuccess() {

    }

    @Override
    public void onPayFailed(String err) {
        ToastUtil.getInstance(mContext).showToast(err);

    }
};


    @Override
    public void onRequestStart() {
        // Shown while the order is being created; every order callback below hides it again.
        Loopin.getInstance().showProgressDialog(mContext,false,"");
    }

    @Override
    public void onRequestError(Throwable e) {
        // The dialog is closed without telling the user anything.
        Loopin.getInstance().hideProgressDialog();
    }

    @Override
    public void createOrderSuccess(CreateOrder createOrderResult, String extInfo) {
        Loopin.getInstance().hideProgressDialog();
        // Stored in fields, but each branch below reads the values again from createOrderResult.
        amount=createOrderResult.getAmount();
        currency=createOrderResult.getCurrency();
        // This branch creates a new GPPayPresenter on each "gp" order, releasing the one before.
        if(mChannel.equals("gp")){
            if(gpPayPresenter!=null){
                gpPayPresenter.unBindService();
            }
           gpPayPresenter = new GPPayPresenter(mContext,iPayView);
            Message message =new Message();
            message.what=1;
            message.obj=createOrderResult;
            message.arg1=mPosition;
            // The purchase starts 2000 ms later in mHandler. The message carries the CreateOrder
            // and the ordered item's position, so the handler reads the order id, amount, currency
            // and channel from it.
            mHandler.sendMessageDelayed(message,2000);

        }else {
            // The same extInfo JSON is read once as a BankResult and once as a BlueChannel, and
            // the first non-empty field decides the flow.
            Gson gson = new Gson();
            BankResult bankResult = gson.fromJson(extInfo, BankResult.class);
            BlueChannel blueChannel = gson.fromJson(extInfo, BlueChannel.class);

            // A URL means a web payment: ViewUrlActivity gets the URL plus the order's amount and
            // currency, and NEW_TASK lets it start from this context.
            if(!TextUtils.isEmpty(bankResult.getUrl())){

                Intent intent = new Intent(getActivity(), ViewUrlActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent.putExtra("resultUrl",bankResult.getUrl());
                intent.putExtra("amount",createOrderResult.getAmount());
                intent.putExtra("currency",createOrderResult.getCurrency());
                startActivity(intent);

            }else if(!TextUtils.isEmpty(blueChannel.getChannel_code())&&blueChannel.getChannel_code().equals(mContext.getString(ResourceUtils.getStringId(mContext,"blue_viettel")))
                    ||!TextUtils.isEmpty(blueChannel.getChannel_code())&&blueChannel.getChannel_code().equals(mContext.getString(ResourceUtils.getStringId(mContext,"blue_vinafone")))
                    ||!TextUtils.isEmpty(blueChannel.getChannel_code())&&blueChannel.getChannel_code().equals(mContext.getString(ResourceUtils.getStringId(mContext,"blue_mobifone")))
                    ||!TextUtils.isEmpty(blueChannel.getChannel_code())&&blueChannel.getChannel_code().equals(mContext.getString(ResourceUtils.getStringId(mContext,"blue_vtc"))))
            {
            }else{
                // Reached when there is no URL and channel_code is empty or matches none of the
                // four blue_* strings. The card form gets the order id and the chosen channel's
                // id, logo and name.
                PayCardFragment payCardFragment = new PayCardFragment();
                Bundle bundle = new Bundle();
                bundle.putString("orderId",createOrderResult.getOrderid());
                bundle.putString("payChannelId",mPayChannels.getPay_channel().get(mPosition).getId());
                bundle.putString("icon",mPayChannels.getPay_channel().get(mPosition).getLogo());
                bundle.putString("telco",mPayChannels.getPay_channel().get(mPosition).getChannel());
                bundle.putString("amount",createOrderResult.getAmount());
                bundle.putString("currency",createOrderResult.getCurrency());
                payCardFragment.setArguments(bundle);

                // The class name is the tag toFragment searches for.
                toFragment(payCardFragment,PayCardFragment.class.getName());
            }
        }
    }

    @Override
    public void createOrderFailed(String errMsg) {
        Loopin.getInstance().hideProgressDialog();
        // Shows the error message as given by the order request.
        ToastUtil.getInstance(mContext).showToast(errMsg);
    }

    @Override
    public void onClick(View v) {
        // The id is resolved by name, the same one init used to find btnBack.
        if(v.getId()==ResourceUtils.getId(mContext,"loopin_ib_pay_back")){
            // Drops a purchase still waiting in its delay, so leaving here never starts Google
            // Play.
            mHandler.removeMessages(1);
            if(gpPayPresenter!=null){
                gpPayPresenter.unBindService();
            }
            // Skips finish() when the activity is already closing.
            if(!getActivity().isFinishing()){
                getActivity().finish();

            }
        }

    }
    /**
     * Created without a Looper, so it runs messages on the thread that constructs the fragment.
     */
    Handler mHandler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // what 1 is the only message handled, and obj must be a CreateOrder. mPosition is set
            // back to the ordered item, whose SKU is bought and whose channel googleResult sends.
            if(msg.what ==1){
                CreateOrder result =(CreateOrder)msg.obj;
                mPosition=msg.arg1;
                gpPayPresenter.googleBuyIntent(mPayChannels.getPay_channel().get(mPosition).getProductId(),result.getOrderid(),result.getAmount(),result.getCurrency());


            }
        }
    };

    /**
     * A Google Play result for the purchase this fragment started, which returns to its activity.
     */
    public void googleResult(String purchase, String signature) {
        // Uses the id of the channel at mPosition, which the handler set back to the bought item;
        // gpPayPresenter exists only after a "gp" order has succeeded.
        gpPayPresenter.googleResult(mPayChannels.getPay_channel().get(mPosition).getId(), purchase, signature);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The fragment object survives activity recreation, so the presenter, position and pending
        // handler messages carry over a rotation.
        setRetainInstance(true);

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // A purchase still waiting for its two seconds is not started once the screen is gone.
        mHandler.removeMessages(1);
    }

    @NonNull
    @Override
    public CreateOrderPresenter createPresenter() {
        // The presenter reports back through this fragment's ICreateOrderView methods.
        return new CreateOrderPresenter(this);
    }



}
