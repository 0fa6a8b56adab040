/*
 * Response payload for the no-secret account-info request in EPassportNewApi. It carries the
 * inherited token fields plus a nested account record that is read only through getters.
 */
package com.meituan.epassport.libcore.networkv2.model;

import android.support.annotation.Keep;

import java.io.Serializable;
import com.meituan.epassport.base.network.model.TokenBaseModel;

@Keep
public class NoSecretDataModel extends TokenBaseModel implements Serializable {
    private NoSecretAccountInfo bizAccount;

    public NoSecretAccountInfo getBizAccount() {
        return bizAccount;
    }

    @Keep
    public class NoSecretAccountInfo implements Serializable {
        private int id;
        private String login;
        private String loginPhone;
        private String name;
        private String contact;

        public int getId() {
            return this.id;
        }

        public String getLogin() {
            return this.login;
        }

        public String getLoginPhone() {
            return this.loginPhone;
        }

        public String getName() {
            return this.name;
        }

        public String getContact() {
            return this.contact;
        }
    }
}
