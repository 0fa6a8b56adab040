/*
 * Builds a developer settings screen. Three buttons open a scan page, a log test page and a
 * privacy debug page. A text field, two checkboxes and a radio group read and write values held in
 * AppEnv.networkConfig and copy them into DevConfig. The stored threadCount drives the screen: it
 * picks the radio button checked at start, decides whether the checkboxes and text field are
 * shown, and gates whether text edits are saved.
 */
package com.sankuai.meituan.mtmallbiz.dev;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Keep;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Toast;

import com.dianping.j.a.h;
import com.meituan.debug.PrivacyDebugActivity;
import com.sankuai.meituan.mtmallbiz.AppEnv;
import com.sankuai.meituan.mtmallbiz.R;
import com.sankuai.meituan.mtmallbiz.account2.AppContextHolder;
import com.sankuai.meituan.mtmallbiz.account2.DevConfig;
import com.sankuai.meituan.mtmallbiz.base.BaseActivity;

@Keep
public class DevActivity extends BaseActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_dev);

        findViewById(R.id.btn_dev_scan_code).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // This is the same meituanmallbiz base prefix that DevCaptureActivity.routeMatch
                // accepts verbatim from a scanned code.
                String devScanUri = "meituanmallbiz://tuanhaohuo.meituan.com/mtmallbiz/devScanCode";

                com.sankuai.waimai.router.a_2.a(DevActivity.this, devScanUri);
            }
        });

        findViewById(R.id.btn_dev_logan).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(DevActivity.this, LoganTestActivity.class);
                startActivity(intent);
            }
        });

        findViewById(R.id.btn_dev_privacy).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(DevActivity.this, PrivacyDebugActivity.class);
                startActivity(intent);
            }
        });

        final EditText swimLaneInput = (EditText) findViewById(R.id.et_swim_lane);

        final CheckBox cbStage = findViewById(R.id.checkStage);
        final CheckBox cbApp = findViewById(R.id.checkApp);

        // The field is filled before the TextWatcher is attached further down, so this initial
        // setText writes nothing back into networkConfig or DevConfig.
        swimLaneInput.setText(AppEnv.networkConfig.getExtraInfo());
        // The preset checkboxes are shown only when threadCount is 3, the value that also checks
        // rb_network_st. The radio listener reapplies the same rule after every change.
        if (AppEnv.networkConfig.getThreadCount() == 3) {
            cbStage.setVisibility(View.VISIBLE);
            cbApp.setVisibility(View.VISIBLE);
        } else {
            cbStage.setVisibility(View.GONE);
            cbApp.setVisibility(View.GONE);
        }

        cbStage.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Only checking acts: it overwrites the field with a fixed lane name and unchecks
                // the other box, so at most one is checked. The resulting false callback on the
                // other box does nothing, so the two listeners cannot loop. Unchecking leaves the
                // text as it was.
                if (isChecked) {
                    swimLaneInput.setText("gray-release-thh-stage-test");
                    cbApp.setChecked(false);
                }
            }
        });

        cbApp.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    swimLaneInput.setText("gray-release-thh-app-test");
                    cbStage.setChecked(false);
                }
            }
        });

        ((EditText) findViewById(R.id.et_swim_lane)).addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            // This runs for every edit, including the preset names set by the checkboxes. The text
            // is saved only while threadCount is 1 or 3; with any other value the field changes
            // but nothing is stored.
            @Override
            public void afterTextChanged(Editable s) {
                if (s == null) {
                    return;
                }
                if (AppEnv.networkConfig.getThreadCount() == 1 || AppEnv.networkConfig.getThreadCount() == 3) {
                    AppEnv.networkConfig.setExtraInfo(s.toString());
                    DevConfig.getInstance().setSwimLane(AppEnv.networkConfig.getExtraInfo());
                }
            }
        });

        if (AppEnv.networkConfig.getThreadCount() == 1 || AppEnv.networkConfig.getThreadCount() == 3) {
            swimLaneInput.setVisibility(View.VISIBLE);
        }

        RadioGroup switchNetworkEnv = (RadioGroup) findViewById(R.id.rg_switch_network_env);

        // Maps the stored threadCount to a checked button: 4 to rb_network_prod, 3 to
        // rb_network_st, 1 to rb_e_network_test, anything else to rb_e_network_swim_lane. It runs
        // before the group listener is attached, so this initial check rewrites no config.
        if (AppEnv.networkConfig.getThreadCount() == 4) {
            RadioButton networkProd = (RadioButton) findViewById(R.id.rb_network_prod);
            networkProd.setChecked(true);
        } else if (AppEnv.networkConfig.getThreadCount() == 3) {
            RadioButton networkSt = (RadioButton) findViewById(R.id.rb_network_st);
            networkSt.setChecked(true);
        } else if (AppEnv.networkConfig.getThreadCount() == 1) {
            RadioButton networkTest = (RadioButton) findViewById(R.id.rb_e_network_test);
            networkTest.setChecked(true);
        } else {
            RadioButton networkTest = (RadioButton) findViewById(R.id.rb_e_network_swim_lane);
            networkTest.setChecked(true);
        }

        switchNetworkEnv.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // Each handled branch stores threadCount, retryCount and sampleRate and copies
                // each into DevConfig; for example, rb_network_st stores 3, 3 and 2.
                // rb_e_network_swim_lane has no branch, so choosing it keeps the old values but
                // still runs the checkbox refresh and toast below.
                if (checkedId == R.id.rb_network_prod) {
                    AppEnv.networkConfig.setThreadCount(4);
                    DevConfig.getInstance().setNetworkEnv(AppEnv.networkConfig.getThreadCount());

                    AppEnv.networkConfig.setRetryCount(4);
                    DevConfig.getInstance().setEPassportEnv(AppEnv.networkConfig.getRetryCount());

                    AppEnv.networkConfig.setSampleRate(1);
                    DevConfig.getInstance().setYodaEnv(AppEnv.networkConfig.getSampleRate());

                    swimLaneInput.setVisibility(View.GONE);
                } else if (checkedId == R.id.rb_network_st) {
                    AppEnv.networkConfig.setThreadCount(3);
                    DevConfig.getInstance().setNetworkEnv(AppEnv.networkConfig.getThreadCount());

                    AppEnv.networkConfig.setRetryCount(3);
                    DevConfig.getInstance().setEPassportEnv(AppEnv.networkConfig.getRetryCount());

                    AppEnv.networkConfig.setSampleRate(2);
                    DevConfig.getInstance().setYodaEnv(AppEnv.networkConfig.getSampleRate());

                    swimLaneInput.setVisibility(View.VISIBLE);
                } else if (checkedId == R.id.rb_e_network_test) {
                    AppEnv.networkConfig.setThreadCount(1);
                    DevConfig.getInstance().setNetworkEnv(AppEnv.networkConfig.getThreadCount());

                    AppEnv.networkConfig.setRetryCount(1);
                    DevConfig.getInstance().setEPassportEnv(AppEnv.networkConfig.getRetryCount());

                    AppEnv.networkConfig.setSampleRate(5);
                    DevConfig.getInstance().setYodaEnv(AppEnv.networkConfig.getSampleRate());

                    h.c(true);
                    swimLaneInput.setVisibility(View.VISIBLE);
                }

                // This reads the value just stored, so the checkboxes appear only after switching
                // to rb_network_st; their checked state is not reset.
                if (AppEnv.networkConfig.getThreadCount() == 3) {
                    cbStage.setVisibility(View.VISIBLE);
                    cbApp.setVisibility(View.VISIBLE);
                } else {
                    cbStage.setVisibility(View.GONE);
                    cbApp.setVisibility(View.GONE);
                }

                // The values are already saved at this point; the toast tells the user they take
                // effect after the app restarts.
                Toast.makeText(AppContextHolder.getAppContext(), "请重启App使网络环境生效！", Toast.LENGTH_SHORT).show();
            }
        });
    }
}
