/*
 * Shows a dialog that lists the customer accounts passed to newInstance, lets the user pick one
 * and reports the pick to an AccountSelectListener. onViewCreated builds the list from the bundle
 * argument and chooses one of three adapters by the accounts' business lines. It then wires the
 * confirm and cancel buttons. Confirm reads the selection back from that adapter, and a layout
 * listener keeps the list from growing past 60% of the screen.
 */
package com.meituan.epassport.libcore.modules.customerplatform.phoneinactive.chooseaccount;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.meituan.epassport.R;
import com.meituan.epassport.libcore.modules.customerplatform.model.CustomerAccountInfo;
import com.meituan.epassport.libcore.modules.customerplatform.phoneinactive.chooseaccount.adapter.AccountListAdapter;
import com.meituan.epassport.libcore.modules.customerplatform.phoneinactive.chooseaccount.adapter.DualGroupAdapter;
import com.meituan.epassport.libcore.modules.customerplatform.phoneinactive.chooseaccount.adapter.OtherAccountAdapter;
import com.meituan.epassport.libcore.modules.customerplatform.phoneinactive.chooseaccount.adapter.SingleGroupAdapter;

import java.util.ArrayList;
import java.util.List;

public class ChooseAccDialogFragment extends DialogFragment {

  /**
   * Must be set before the user confirms with an account selected, since the confirm handler calls
   * it without checking for null.
   */
  private AccountSelectListener listener;

  /**
   * Stays null when the argument is missing or holds no accounts. In that case the confirm handler
   * shows the select-one toast.
   */
  private AccountListAdapter<AccountViewHolder> adapter;


  public static ChooseAccDialogFragment newInstance(CustomerAccountInfo info) {
    ChooseAccDialogFragment f = new ChooseAccDialogFragment();
    Bundle bundle = new Bundle();
    // The key "data" must match the one read back in bindAccountList.
    bundle.putSerializable("data", info);
    f.setArguments(bundle);
    return f;
  }


  public void setListener(AccountSelectListener listener) {
    this.listener = listener;
  }

  @Nullable
  @Override
  public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container,
      @Nullable Bundle savedInstanceState) {
    return inflater.inflate(R.layout.customer_account_list_dialog_layout, container, false);
  }

  @Override
  public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
    super.onViewCreated(view, savedInstanceState);
    bindAccountList(view);
    view.findViewById(R.id.btn_confirm).setOnClickListener(v -> {
      CustomerAccountInfo.AccountInfo account = adapter == null ? null : adapter.getSelectedAccount();
      if (account != null) {
        listener.onAccountSelected(account);
        // Dismissing with state loss allowed means a tap that arrives after the host saved its
        // state still closes the dialog instead of throwing.
        dismissAllowingStateLoss();
      } else {
        Toast.makeText(getContext(), getString(R.string.customer_select_one_customer_alert), Toast.LENGTH_SHORT).show();
      }

    });
    view.findViewById(R.id.btn_cancel).setOnClickListener(v -> {
      dismissAllowingStateLoss();
    });
    view.findViewById(R.id.btn_confirm).setBackgroundColor(
        ContextCompat.getColor(getContext(), com.meituan.epassport.theme.config.ThemeConfig.getThemeColor()));
  }


  private void bindAccountList(View view) {
    if (getArguments() != null) {
      CustomerAccountInfo list = (CustomerAccountInfo) getArguments().getSerializable("data");
      if (list == null) {
        return;
      }
      List<CustomerAccountInfo.AccountInfo> accountInfoList = list.getCustomerAcctInfos();
      if (accountInfoList == null || accountInfoList.size() == 0) {
        return;
      }
      ArrayList<CustomerAccountInfo.AccountInfo> group1 = new ArrayList<>();
      ArrayList<CustomerAccountInfo.AccountInfo> group2 = new ArrayList<>();
      ArrayList<CustomerAccountInfo.AccountInfo> others = new ArrayList<>();
      for (CustomerAccountInfo.AccountInfo i : accountInfoList) {
        String lineId = i.getBizLine();
        if (TextUtils.equals(lineId, "1")) {
          group1.add(i);
        } else if (TextUtils.equals(lineId, "2")) {
          group2.add(i);
        } else {//未定义的事业群
          others.add(i);
        }
      }
      if (others.size() != 0) {//未定义的事业群
        adapter = new OtherAccountAdapter(others);
      } else {
        // The list is non-empty and others is empty here, so the final else is reached only when
        // both groups hold accounts.
        if (group1.size() > 0 && group2.size() == 0) {
          adapter = new SingleGroupAdapter(group1, getString(R.string.customer_account_can));
        } else if (group1.size() == 0 && group2.size() > 0) {
          adapter = new SingleGroupAdapter(group2, getString(R.string.customer_account_zong));
        } else {
          adapter = new DualGroupAdapter(group1, group2,
                  getString(R.string.customer_account_can), getString(R.string.customer_account_zong));
        }
      }

      RecyclerView recyclerView = (RecyclerView) view.findViewById(R.id.recycle_view);
      LinearLayoutManager manager = new LinearLayoutManager(getContext());
      recyclerView.setLayoutManager(manager);
      recyclerView.setAdapter(adapter);
      // The listener runs on each layout change of the list, so the cap still applies after the
      // list grows.
      recyclerView.addOnLayoutChangeListener(layoutListener);
    }
  }

  // Caps the list height at 60% of the screen height
  private final View.OnLayoutChangeListener layoutListener = (v, left, top, right, bottom, oldLeft, oldTop, oldRight, oldBottom) -> {
    // The screen height is read on each call, so the cap follows the current display metrics. With
    // a 2000-pixel screen the cap is (int)(2000 * 0.6) = 1200.
    int screenHeight = getResources().getDisplayMetrics().heightPixels;
    int dialog_height = (int) (screenHeight * 0.6);
    // The listener only shrinks the list. A 900-pixel list under a 1200 cap keeps its height,
    // while a 1500-pixel list is set to 1200, and the layout pass that follows then passes this
    // check.
    if (v.getHeight() > dialog_height) {
      ViewGroup.LayoutParams lp = v.getLayoutParams();
      lp.height = dialog_height;
      v.setLayoutParams(lp);
    }
  };
}
