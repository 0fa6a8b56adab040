package com.sankuai.meituan.switchtestenv;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

/**
 * Edits the URL given as "url" and returns it as "newurl". The URL list reads result code 0, so
 * both saving and backing out return 0, the latter without "newurl".
 */
public class TestEnvEditUrlActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.devmode_testenv_editurl);
        setResult(0, new Intent());

        final EditText urlInput = (EditText) findViewById(R.id.et_testenv_url);
        urlInput.setText(getIntent().getStringExtra("url"));
        findViewById(R.id.btn_testenv_save).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setResult(0, new Intent().putExtra("newurl", urlInput.getText().toString()));
                finish();
            }
        });
    }
}
