/*
 * Starts a game purchase from the payment channels passed in the intent. After a "beginPay"
 * report, more than one channel, or a first channel other than "gp", shows PayMethodFragment with
 * the channels and game order data. A first "gp" channel instead creates an order through
 * CreateOrderPresenter and then asks GPPayPresenter to start Google Play billing for its sku. The
 * billing result comes back through onActivityResult and is handed on, and pay success or failure
 * closes the activity.
 */
package com.selbeno.loopinkit.view.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;

import com.selbeno.loopinkit.Loopin;
import com.selbeno.loopinkit.model.bean.CreateOrder;
import com.selbeno.loopinkit.model.bean.PayChannels;
import com.selbeno.loopinkit.model.dao.UserDao;
import com.selbeno.loopinkit.network.UrlBuilder;
import com.selbeno.loopinkit.presenter.CreateOrderPresenter;
import com.selbeno.loopinkit.presenter.DataReportPresenter;
import com.selbeno.loopinkit.presenter.GPPayPresenter;
import com.selbeno.loopinkit.utils.ToastUtil;
import com.selbeno.loopinkit.view.fragment.PayMethodFragment;
import com.selbeno.loopinkit.view.interfaces.ICreateOrderView;
import com.selbeno.loopinkit.view.interfaces.IPayView;

import java.util.HashMap;
import java.util.Map;

public class PayActivity extends BaseActivity implements ICreateOrderView, IPayView {

  /**
   * sku and payChannelId are set only on the direct "gp" path, before the order is created, and
   * are read when billing starts and when the result arrives.
   */
  String sku = "";
  String payChannelId = "";
  /**
   * Created whenever the list has at most one channel, before the channel type is checked;
   * onDestroy unbinds it when it exists.
   */
  GPPayPresenter mGPPayPresenter;
  private Context mContext;
  private PayChannels mPayChannels;
  private PayMethodFragment mPayMethodFragment;

  private void hideFragment() {
    getSupportFragmentManager().beginTransaction().hide(mPayMethodFragment).commit();
  }

  private void saveFragment(Bundle savedInstanceState) {
    // A new fragment is built each time, but on recreation it is replaced by the instance saved in
    // onSaveInstanceState under the same class-name tag.
    mPayMethodFragment =
        (PayMethodFragment) Fragment.instantiate(this, PayMethodFragment.class.getName());
    // Container id found by name in the app's own package.
    int id = mContext.getResources()
        .getIdentifier("loopin_ll_pay_bg", "id", mContext.getPackageName());
    if (savedInstanceState == null) {
      getSupportFragmentManager().beginTransaction()
          .add(id, mPayMethodFragment, PayMethodFragment.class.getName())
          .commit();
    } else {
      mPayMethodFragment = (PayMethodFragment) getSupportFragmentManager().
          getFragment(savedInstanceState, PayMethodFragment.class.getName());
    }

    // Arguments are set between the hide and show commits; the channels and the three game strings
    // all come from the launching intent.
    hideFragment();
    Bundle bundle = new Bundle();
    bundle.putSerializable("payChannels", mPayChannels);
    bundle.putString("gameOrder", mGameOrder);
    bundle.putString("gameTime", mGameTime);
    bundle.putString("productId", mGameProductId);
    mPayMethodFragment.setArguments(bundle);
    getSupportFragmentManager().beginTransaction().show(mPayMethodFragment).commit();
  }

  @Override public void createOrderFailed(String result) {
    Loopin.getInstance().hideProgressDialog();
    ToastUtil.getInstance(mContext).showToast(result);
  }

  //创建订单后，等待两秒进行google pay 拉起支付
  @Override public void createOrderSuccess(CreateOrder createOrder, String extInfo) {
    // The dialog stays up through the wait and is closed by the handler just before billing
    // starts.
    Loopin.getInstance().showProgressDialog(mContext, false, "");
    Message msg = new Message();
    msg.what = 1;
    msg.obj = createOrder;
    mHandler.sendMessageDelayed(msg, 2000);
  }

  /**
   * Built on the main thread with its looper, so handleMessage runs on the UI thread; 1 is the
   * only message code used.
   */
  Handler mHandler = new Handler() {
    @Override public void handleMessage(Message msg) {
      super.handleMessage(msg);
      if (msg.what == 1) {
        Loopin.getInstance().hideProgressDialog();

        CreateOrder createOrder = (CreateOrder) msg.obj;
        // Combines the sku of the "gp" channel with the server order's id, amount and currency.
        mGPPayPresenter.googleBuyIntent(sku, createOrder.getOrderid(), createOrder.getAmount(),
            createOrder.getCurrency());
      }
    }
  };

  /**
   * For request code 1001, RESULT_OK passes the purchase data and signature, together with
   * payChannelId, to the presenter, or to the method grid when it started the purchase. Any other
   * result closes the activity.
   */
  @Override protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    super.onActivityResult(requestCode, resultCode, data);
    if (requestCode == 1001) {
      if (resultCode == RESULT_OK) {
        String purchaseData = data.getStringExtra("INAPP_PURCHASE_DATA");
        //获取json格式的支付响应数据
        String dataSignature = data.getStringExtra("INAPP_DATA_SIGNATURE");
        ToastUtil.getInstance(mContext).showToast("google pay success");
        if (mGPPayPresenter != null) {
          mGPPayPresenter.googleResult(payChannelId, purchaseData, dataSignature);
        } else {
          // the method grid started this purchase
          mPayMethodFragment.googleResult(purchaseData, dataSignature);
        }
      } else {
        finish();
      }
    }
  }

  String mGameOrder = "";
  String mGameTime = "";
  String mGameProductId = "";

  @Override protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    mContext = this;
    setContentView(
        mContext.getResources().getIdentifier("loopin_activity_pay", "layout", mContext.getPackageName()));
    mPayChannels = (PayChannels) getIntent().getSerializableExtra("payChannels");
    mGameOrder = getIntent().getStringExtra("gameOrder");
    mGameTime = getIntent().getStringExtra("gameTime");
    mGameProductId = getIntent().getStringExtra("productId");

    // Without channels nothing is reported or shown.
    if (mPayChannels == null) {
      return;
    }

    DataReportPresenter reportPresenter = new DataReportPresenter();
    Map<String, String> map = new HashMap<>();
    // Without a logged-in user the activity also stops here, before any report, fragment or order.
    if (UserDao.getInstance().getUser() == null) {
      return;
    }
    // Private report of the pay start, carrying the session id, game order and product id.
    map.put(UrlBuilder.point, UrlBuilder.beginPay);
    map.put(UrlBuilder.sid, UserDao.getInstance().getUser().getSid());
    map.put("gorderid", mGameOrder);
    map.put("productId", mGameProductId);
    reportPresenter.reportPrivate(map);

    // For example, channels [gp, other] show the grid, [gp] alone creates an order, [other] alone
    // shows the grid, and an empty list does neither.
    if (mPayChannels.getPay_channel().size() > 1) {
      saveFragment(savedInstanceState);
    } else {
      mGPPayPresenter = new GPPayPresenter(mContext, this);
      CreateOrderPresenter mCreateOrderPresenter = new CreateOrderPresenter(this);
      // only the first channel decides between direct Google Play billing and the method list
      for (int i = 0; i < mPayChannels.getPay_channel().size(); i++) {
        if ("gp".equals(mPayChannels.getPay_channel().get(i).getChannel())) {
          sku = mPayChannels.getPay_channel().get(i).getProductId();
          payChannelId = mPayChannels.getPay_channel().get(i).getId();
          // A recreated activity keeps the order it made before, and the billing it started.
          if (savedInstanceState == null) {
            mCreateOrderPresenter.createOrder(mContext, mGameOrder, mGameProductId, mGameTime,
                payChannelId);
          }
          break;
        } else {
          saveFragment(savedInstanceState);
          break;
        }
      }
    }
  }

  @Override protected void onDestroy() {
    super.onDestroy();
    // A purchase still waiting for its two seconds is not started on a destroyed activity.
    mHandler.removeMessages(1);
    if (mGPPayPresenter != null) {
      mGPPayPresenter.unBindService();
    }
  }

  /**
   * Both outcomes hide the dialog and close the activity unless it is already finishing; a failure
   * also shows its message.
   */
  @Override public void onPayFailed(String result) {
    Loopin.getInstance().hideProgressDialog();
    ToastUtil.getInstance(mContext).showToast(result);

    if (!isFinishing()) {
      finish();
    }
  }

  @Override public void onPaySuccess() {
    Loopin.getInstance().hideProgressDialog();

    if (!isFinishing()) {
      finish();
    }
  }

  /**
   * Request errors only show a toast and hide the dialog; the activity stays open.
   */
  @Override public void onRequestError(Throwable e) {
    Loopin.getInstance().hideProgressDialog();
    ToastUtil.getInstance(mContext).showToast(e.getMessage());
  }

  @Override public void onRequestStart() {
    Loopin.getInstance().showProgressDialog(mContext, false, "");
  }

  @Override protected void onSaveInstanceState(Bundle outState) {
    super.onSaveInstanceState(outState);
    // Only the grid fragment is saved; on the direct path it is null and nothing is stored.
    if (mPayMethodFragment != null) {
      getSupportFragmentManager().putFragment(outState, PayMethodFragment.class.getName(),
          mPayMethodFragment);
    }
  }
}
