/*
 * Holds the server's reply listing the customer accounts to choose from, with a request code
 * beside the list. Each AccountInfo entry is read-only here, and the account chooser dialog sorts
 * entries by their business line.
 */
package com.meituan.epassport.libcore.modules.customerplatform.model;

import android.support.annotation.Keep;

import com.meituan.epassport.libcore.networkv2.model.DataBaseModel;

import java.io.Serializable;
import java.util.List;

@Keep
public class CustomerAccountInfo extends DataBaseModel {

  private String requestCode;
  private List<AccountInfo> customerAcctInfos;

  public List<AccountInfo> getCustomerAcctInfos() {
    return customerAcctInfos;
  }

  public void setCustomerAcctInfos(List<AccountInfo> customerAcctInfos) {
    this.customerAcctInfos = customerAcctInfos;
  }

  public String getRequestCode() {
    return requestCode;
  }

  public void setRequestCode(String requestCode) {
    this.requestCode = requestCode;
  }

  /**
   * Non-static inner class: each entry holds a reference to its enclosing CustomerAccountInfo. It
   * offers only getters.
   */
  @Keep
  public class AccountInfo implements Serializable {
    private String acctId;
    private String phone;
    private String login;
    private String customerId;
    private String customerName;

    private boolean submit;

    /**
     * The chooser dialog compares this with "1" and "2". Any other value, null included, puts the
     * entry into the undefined-group list.
     */
    private String bizLine;

    private String customerType;

    public String getAcctId() {
      return acctId;
    }

    public String getPhone() {
      return phone;
    }

    public String getLogin() {
      return login;
    }

    public String getCustomerId() {
      return customerId;
    }

    public String getCustomerName() {
      return customerName;
    }

    public boolean isSubmit() {
      return submit;
    }

    public String getBizLine() {
      return bizLine;
    }

    public String getCustomerType(){
      return customerType;
    }
  }
}
