/*
 * Lists purchasable products and, on a tap, either starts a Google Play order or opens a guide
 * page. The list comes first from the fragment arguments and is replaced whenever a Commodities
 * object is posted on RxBus. For type "1" lists a click stores the product and channel, asks
 * CreateOrderPresenter for an order, then createOrderSuccess starts the purchase through
 * GPPayPresenter; a GPPayload later posted on the bus is passed back to that presenter with the
 * stored channel. So productId and gpChannel are shared state that the click must set before those
 * callbacks use them. onDestroyView releases both bus subscriptions and unbinds the payment
 * service.
 */
package com.selbeno.loopinkit.view.fragment;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.hannesdorfmann.mosby.mvp.MvpFragment;
import com.selbeno.loopinkit.Loopin;
import com.selbeno.loopinkit.model.bean.Commodities;
import com.selbeno.loopinkit.model.bean.CreateOrder;
import com.selbeno.loopinkit.model.bean.GPPayload;
import com.selbeno.loopinkit.model.dao.UserDao;
import com.selbeno.loopinkit.network.HttpMethod;
import com.selbeno.loopinkit.network.UrlBuilder;
import com.selbeno.loopinkit.presenter.CreateOrderPresenter;
import com.selbeno.loopinkit.presenter.GPPayPresenter;
import com.selbeno.loopinkit.utils.ResourceUtils;
import com.selbeno.loopinkit.utils.RxBus;
import com.selbeno.loopinkit.utils.ToastUtil;
import com.selbeno.loopinkit.view.activity.ViewUrlActivity;
import com.selbeno.loopinkit.view.adapter.CommodityAdapter;
import com.selbeno.loopinkit.view.interfaces.ICreateOrderView;
import com.selbeno.loopinkit.view.interfaces.IPayView;

import java.util.HashMap;
import java.util.Map;

import rx.Subscription;
import rx.functions.Action1;

public class CommodityFragment extends MvpFragment<ICreateOrderView, CreateOrderPresenter> implements ICreateOrderView, IPayView {

    Context mContext;
    private View mView;
    private ListView lvCommodity;
    /**
     * Bus subscriptions made in init; both are released in onDestroyView.
     */
    private Subscription subscription,gpSub;
    Commodities mCommodities;
    CommodityAdapter mCommodityAdapter;
    GPPayPresenter mGPPayPresenter;

    /**
     * Taken from the "contextStr" argument and sent both to createOrderV2 and in the guide URL
     * parameters.
     */
    String mContextStr;

    /**
     * Set by a click on a type "1" list: productId is read by createOrderSuccess and gpChannel
     * when a GPPayload arrives. Both start empty, so a payload arriving before any such click uses
     * an empty channel.
     */
    String productId = "";
    String gpChannel = "";

    @NonNull
    @Override
    public CreateOrderPresenter createPresenter() {
        return new CreateOrderPresenter(this);
    }

    @Override
    public void onRequestStart() {
        Loopin.getInstance().showProgressDialog(mContext, false, "");
    }

    @Override
    public void onRequestError(Throwable error) {
        // Only hides the dialog; no message is shown for this failure, unlike onPayFailed and
        // createOrderFailed.
        Loopin.getInstance().hideProgressDialog();
    }

    @Override
    public void onPaySuccess() {
        Loopin.getInstance().hideProgressDialog();
    }

    @Override
    public void onPayFailed(String err) {
        Loopin.getInstance().hideProgressDialog();
        ToastUtil.getInstance(mContext).showToast(err);
    }

    @Override
    public void createOrderFailed(String err) {
        Loopin.getInstance().hideProgressDialog();
        ToastUtil.getInstance(mContext).showToast(err);
    }

    @Override
    public void createOrderSuccess(CreateOrder createOrder, String extInfo) {
        Loopin.getInstance().hideProgressDialog();
        // Second step of a purchase: the product chosen at click time is paired with the server's
        // order id, amount and currency.
        mGPPayPresenter.googleBuyIntent(productId, createOrder.getOrderid(),createOrder.getAmount()
                , createOrder.getCurrency());
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Set in onCreate so the context is ready before onCreateView resolves the layout by name.
        mContext = getActivity();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mView = inflater.inflate(ResourceUtils.getLayoutId(mContext, "loopin_fragment_commodity"), null);
        // initView must run before init, because init sets the adapter on the ListView that
        // initView finds.
        initView(mView);
        init();
        return mView;
    }

    private void init() {
        mCommodityAdapter = new CommodityAdapter(mContext);
        lvCommodity.setAdapter(mCommodityAdapter);
        mGPPayPresenter = new GPPayPresenter(mContext, this);

        // Arguments must be set on the fragment; "data" may be missing, in which case the list
        // stays empty until a Commodities event arrives on the bus.
        Bundle bundle = getArguments();
        mCommodities = (Commodities) bundle.getSerializable("data");
        mContextStr = bundle.getString("contextStr");
        if (mCommodities != null) {
            mCommodityAdapter.notifyDataChanged(mCommodities.getProducts());
        }
        // Each Commodities posted on the bus replaces the current object and refreshes the
        // adapter, so a later click indexes into the latest products list.
        subscription = RxBus.getInstance().toObservable(Commodities.class).subscribe(new Action1<Commodities>() {
            @Override
            public void call(Commodities commodities) {
                mCommodities = commodities;
                if (mCommodities != null) {
                    mCommodityAdapter.notifyDataChanged(mCommodities.getProducts());
                }
            }
        }, new Action1<Throwable>() {
            @Override
            public void call(Throwable throwable) {

            }
        });

        gpSub = RxBus.getInstance().toObservable(GPPayload.class).subscribe(new Action1<GPPayload>() {
            @Override
            public void call(GPPayload payload) {
                // Third step: a purchase result from the bus is handed to the presenter with the
                // channel saved at click time.
                mGPPayPresenter.googleResult(gpChannel, payload.getPurchase(), payload.getSignature());
            }
        }, new Action1<Throwable>() {
            @Override
            public void call(Throwable throwable) {

            }
        });
    }

    private void initView(View view) {
        lvCommodity = (ListView) view.findViewById(ResourceUtils.getId(mContext, "lv_commodity"));
        lvCommodity.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                // A type of "1" goes through an order and a Google Play purchase; any other type
                // opens ViewUrlActivity with a built guide URL.
                if ("1".equals(mCommodities.getType())) {

                    // position indexes the products list the adapter was filled from; both values
                    // are kept for the later callbacks.
                    productId = mCommodities.getProducts().get(position).getExt_info().getGp();
                    gpChannel = mCommodities.getProducts().get(position).getExt_info().getGpChannelId();

                    getPresenter().createOrderV2(mContext, mContextStr,
                            mCommodities.getProducts().get(position).getId(),
                            mCommodities.getProducts().get(position).getExt_info().getGpChannelId());
                } else {
                    Map<String, String> params = new HashMap<>();
                    params.put("guide_id", mCommodities.getProducts().get(position).getId());
                    params.put("context", mContextStr);
                    // Reads uid from the stored user, so this path requires a user to be stored.
                    params.put(UrlBuilder.uid, UserDao.getInstance().getUser().getUid());

                    // The params are prepared by HttpMethod.getParams for a GET on /game/guide,
                    // then turned into a URL string by UrlBuilder.getParamsStr for the same path.
                    String paramsStr = UrlBuilder.getParamsStr(HttpMethod.getInstance()
                            .getParams(params, "/game/guide", HttpMethod.mGet), "/game/guide");

                    Intent intent = new Intent(mContext, ViewUrlActivity.class);
                    // Started with FLAG_ACTIVITY_NEW_TASK and empty amount and currency extras, as
                    // no order exists on this path.
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    intent.putExtra("resultUrl", paramsStr);
                    intent.putExtra("amount", "");
                    intent.putExtra("currency", "");
                    mContext.startActivity(intent);
                }
            }
        });
    }

    @Override
    public void onDestroyView() {
        // Unsubscribing stops bus events from reaching the adapter and presenter after the view is
        // gone; the payment service is unbound before the super call.
        if (subscription != null) {
            subscription.unsubscribe();
        }

        if (gpSub != null) {
            gpSub.unsubscribe();
        }
        if (mGPPayPresenter != null) {
            mGPPayPresenter.unBindService();
        }
        super.onDestroyView();
    }
}
