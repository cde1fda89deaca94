/*
 * Shows the commodities passed in the intent as a list next to a fragment area. The first
 * commodity is shown by default in a CommodityFragment and posted on RxBus, and each later tap
 * posts the tapped commodity. Google Play results for request code 1001 are wrapped in a GPPayload
 * and posted on the same bus, so subscribers get both the selection and the purchase result.
 * Layout and view ids are looked up by name through ResourceUtils.
 */
package com.selbeno.loopinkit.view.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.selbeno.loopinkit.model.bean.Commodities;
import com.selbeno.loopinkit.model.bean.GPPayload;
import com.selbeno.loopinkit.utils.ResourceUtils;
import com.selbeno.loopinkit.utils.RxBus;
import com.selbeno.loopinkit.utils.ToastUtil;
import com.selbeno.loopinkit.view.adapter.NewPayMethodAdapter;
import com.selbeno.loopinkit.view.fragment.CommodityFragment;

import java.util.List;

public class CommodityActivity extends BaseActivity {

  FragmentManager fragmentManager;
  private void init() {
    // The list arrives as a Serializable extra; when it is absent, every step that needs it is
    // skipped, leaving the list empty and no fragment shown.
    mProductList = (List<Commodities>) getIntent().getSerializableExtra("mProductList");
    mContextStr = getIntent().getStringExtra("contextStr");

    mListView =
        (ListView) findViewById(ResourceUtils.getId(mContext, "loopin_lv_pay_method"));
    ibClose = (ImageButton) findViewById(ResourceUtils.getId(mContext, "loopin_ib_toolbar"));

    // Kept in a field because toFragment uses it as the container for replace.
    ll_bg_id = ResourceUtils.getId(mContext, "loopin_ll_fragment");
    llFragment = (LinearLayout) findViewById(ll_bg_id);

    ibClose.setOnClickListener(new View.OnClickListener() {
      @Override public void onClick(View v) {
        finish();
      }
    });

    mNewPayMethodAdapter = new NewPayMethodAdapter(this);
    mListView.setAdapter(mNewPayMethodAdapter);
    mListView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
    mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
      public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The position indexes mProductList directly, which relies on the adapter rows being in
        // the same order as the list given to notifyDataChanged.
        mNewPayMethodAdapter.setSelectedItem(position);

        if (mProductList != null) {
          RxBus.getInstance().post(mProductList.get(position));
        }
      }
    });

    fragmentManager = getSupportFragmentManager();
    if (mProductList != null && mProductList.size() > 0) {
      mNewPayMethodAdapter.notifyDataChanged(mProductList);
      //默认显示第一个 fragment
      mCommodityFragment =
          new CommodityFragment();
      Bundle bundle = new Bundle();
      bundle.putSerializable("data", mProductList.get(0));
      bundle.putString("contextStr", mContextStr);
      mCommodityFragment
          .setArguments(bundle);
      // Posts the first commodity as if it had been tapped, so subscribers start with a selection.
      RxBus.getInstance().post(mProductList.get(0));
      //更新fragment布局
      toFragment(mCommodityFragment, mProductList.get(0).getName());
    }
  }

  private void toFragment(Fragment fragment, String tag) {
    // Fragments are tagged with the commodity name; if that tag already exists, the given instance
    // is only shown, otherwise it replaces whatever occupies ll_bg_id.
    if (fragmentManager.findFragmentByTag(tag) != null) {
      fragmentManager.beginTransaction().show(fragment).commit();
    } else {
      fragmentManager.beginTransaction().replace(ll_bg_id, fragment, tag).commit();
    }
  }

  private void turnToMore(String name) {
    CommodityFragment fragment =
        new CommodityFragment();
    getSupportFragmentManager().beginTransaction().add(fragment, name).commit();
  }

  @Override protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    super.onActivityResult(requestCode, resultCode, data);
    if (requestCode == 1001) {
      if (resultCode == RESULT_OK) {
        String purchaseData = data.getStringExtra("INAPP_PURCHASE_DATA");
        //获取json格式的支付响应数据
        String dataSignature = data.getStringExtra("INAPP_DATA_SIGNATURE");
        ToastUtil.getInstance(mContext).showToast("google pay success");
        // Purchase data and signature travel together in one event, so a subscriber receives both.
        GPPayload googleResult = new GPPayload(purchaseData, dataSignature);
        RxBus.getInstance().post(googleResult);
      }
    }
  }

  @Override protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(ResourceUtils.getLayoutId(mContext, "loopin_activity_commodity"));
    init();
  }

  private int ll_bg_id;
  private String mContextStr;
  public LinearLayout llFragment;
  public ListView mListView;
  public ImageButton ibClose;
  NewPayMethodAdapter mNewPayMethodAdapter;
  List<Commodities> mProductList;
  private CommodityFragment mCommodityFragment;
}
