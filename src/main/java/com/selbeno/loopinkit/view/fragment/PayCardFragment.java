/*
 * Takes a prepaid card number and serial and submits them, with the order details passed in as
 * arguments, to CardPayPresenter. onCreate copies the arguments into fields, and onCreateView
 * inflates a layout found by name, binds the views and loads the channel icon with Glide. Tapping
 * back, or a failed payment, removes this fragment and shows or adds the fragment tagged with
 * PayMethodFragment's class name in the pay container. A successful payment hides the progress
 * dialog and finishes the activity.
 */
package com.selbeno.loopinkit.view.fragment;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.hannesdorfmann.mosby.mvp.MvpFragment;
import com.selbeno.loopinkit.Loopin;
import com.selbeno.loopinkit.presenter.CardPayPresenter;
import com.selbeno.loopinkit.utils.ResourceUtils;
import com.selbeno.loopinkit.utils.ToastUtil;
import com.selbeno.loopinkit.view.interfaces.IPayView;

/**
 * 点卡支付
 */

public class PayCardFragment extends MvpFragment<IPayView, CardPayPresenter> implements View.OnClickListener, IPayView {
    private ImageButton btnBack;
    private EditText edtCardNum, edtCardSerial;
    private Button btnPay;
    private Context mContext;
    private View mView;
    /**
     * Filled from the fragment arguments in onCreate; each stays null when no arguments were set
     * or a key is absent.
     */
    private String payChannelId, orderId, telco, icon, amount, currency;
    private ImageView ivPayIcon;

    /**
     * Checks the number before the serial; an empty field shows its own toast and stops without
     * calling the presenter.
     */
    private void cardPay() {
        String cardNum = edtCardNum.getText().toString().trim();
        String cardSerial = edtCardSerial.getText().toString().trim();
        if (TextUtils.isEmpty(cardNum)) {
            int stringId = mContext.getResources().getIdentifier("loopin_card_num_empty", "string", mContext.getPackageName());
            ToastUtil.getInstance(mContext).showToast(stringId);
            return;
        }
        if (TextUtils.isEmpty(cardSerial)) {
            int stringId = mContext.getResources().getIdentifier("loopin_card_serial_empty", "string", mContext.getPackageName());
            ToastUtil.getInstance(mContext).showToast(stringId);
            return;
        }
        // The presenter gets the channel, card number, serial, telco, order id, amount and
        // currency, in that order.
        getPresenter().payCard(payChannelId, cardNum, cardSerial, telco, orderId, amount, currency);
    }

    private void init() {
        int loopin_ib_paycard_back = mContext.getResources().getIdentifier("loopin_ib_paycard_back", "id", mContext.getPackageName());
        int loopin_edt_pay_num = mContext.getResources().getIdentifier("loopin_edt_pay_num", "id", mContext.getPackageName());
        int loopin_det_pay_serial = mContext.getResources().getIdentifier("loopin_det_pay_serial", "id", mContext.getPackageName());
        int loopin_btn_pay_card = mContext.getResources().getIdentifier("loopin_btn_pay_card", "id", mContext.getPackageName());
        int loopin_iv_pay_icon = mContext.getResources().getIdentifier("loopin_iv_pay_icon", "id", mContext.getPackageName());
        btnBack = (ImageButton) mView.findViewById(loopin_ib_paycard_back);
        edtCardNum = (EditText) mView.findViewById(loopin_edt_pay_num);
        edtCardSerial = (EditText) mView.findViewById(loopin_det_pay_serial);
        btnPay = (Button) mView.findViewById(loopin_btn_pay_card);
        ivPayIcon = (ImageView) mView.findViewById(loopin_iv_pay_icon);
        btnBack.setOnClickListener(this);
        btnPay.setOnClickListener(this);
        // Loads the icon string from the arguments into the header image view.
        Glide.with(mContext).load(icon).into(ivPayIcon);
    }

    /**
     * Removes this fragment in its own transaction first, then shows the fragment if its tag is
     * already registered, or else adds it to the container named loopin_ll_pay_bg under that tag.
     */
    private void toFragment(Fragment fragment, String name) {
        FragmentManager fragmentManager = getActivity().getSupportFragmentManager();
        fragmentManager.beginTransaction().remove(PayCardFragment.this).commit();
        if (fragmentManager.findFragmentByTag(name) != null)
            fragmentManager.beginTransaction().show(fragment).commit();
        else {
            int loopin_ll_pay_bg = mContext.getResources().getIdentifier("loopin_ll_pay_bg", "id", mContext.getPackageName());
            fragmentManager.beginTransaction().add(loopin_ll_pay_bg, fragment, name).commit();
        }
    }

    @Override
    public
    @NonNull
    CardPayPresenter createPresenter() {
        return new CardPayPresenter(this);
    }

    @Override
    public void onClick(View view) {
        int viewId = view.getId();
        if (viewId == ResourceUtils.getId(mContext, "loopin_ib_paycard_back")) {
            FragmentManager fragmentManager = getActivity().getSupportFragmentManager();
            // Looks up the payment-method screen by its class-name tag, the same tag toFragment
            // then checks.
            PayMethodFragment payMethodFragment = (PayMethodFragment) fragmentManager.findFragmentByTag(PayMethodFragment.class.getName());
            toFragment(payMethodFragment, PayMethodFragment.class.getName());
        } else if (viewId == ResourceUtils.getId(mContext, "loopin_btn_pay_card")) {
            cardPay();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Keeps the instance, and so the argument fields, across configuration changes; the views
        // are rebuilt in onCreateView.
        setRetainInstance(true);
        if (getArguments() != null) {
            payChannelId = getArguments().getString("payChannelId");
            orderId = getArguments().getString("orderId");
            telco = getArguments().getString("telco");
            icon = getArguments().getString("icon");
            amount = getArguments().getString("amount");
            currency = getArguments().getString("currency");
        }
    }

    @Override
    public
    @Nullable
    View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mContext = getActivity();
        int loopin_fragment_paycard = mContext.getResources().getIdentifier("loopin_fragment_paycard", "layout", mContext.getPackageName());
        mView = LayoutInflater.from(mContext).inflate(loopin_fragment_paycard, null);
        init();
        return mView;
    }

    @Override
    public void onPayFailed(String string) {
        Loopin.getInstance().hideProgressDialog();
        ToastUtil.getInstance(mContext).showToast(string);
        FragmentManager fragmentManager = getActivity().getSupportFragmentManager();
        PayMethodFragment payMethodFragment = (PayMethodFragment) fragmentManager.findFragmentByTag(PayMethodFragment.class.getName());
        toFragment(payMethodFragment, PayMethodFragment.class.getName());
    }

    @Override
    public void onPaySuccess() {
        Loopin.getInstance().hideProgressDialog();
        // Skips finish when the activity is already finishing.
        if (!getActivity().isFinishing())
            getActivity().finish();
    }

    @Override
    public void onRequestError(Throwable throwable) {

    }

    @Override
    public void onRequestStart() {
        // Shown when a pay request starts; onPaySuccess and onPayFailed hide it.
        Loopin.getInstance().showProgressDialog(mContext, false, "");
    }
}
