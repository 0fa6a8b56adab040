/*
 * Shows and edits the URLs of one test environment, chosen by the envId extra of the launching
 * intent. onActivityCreated builds the adapter and search box and asks TestEnvRegistry.loadUrls to
 * fill TestEnvRegistry.urls; onUrlListChanged re-applies the search filter when the registry
 * reports new URLs. Each row shows a module's current URL plus four candidate URLs: tapping a
 * candidate copies it into the current URL, and tapping the current URL opens
 * TestEnvEditUrlActivity, whose result onActivityResult writes back. Changes live in the EnvUrl
 * objects and are saved through saveUrls when the fragment pauses, except while the editor is
 * open.
 */
package com.sankuai.meituan.switchtestenv;

import android.app.Fragment;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import java.util.List;

public class TestEnvUrlListFragment extends Fragment implements TestEnvRegistry.OnUrlListChangedListener{

    ListView listView;
    EditText urlEditText;
    BaseAdapter adapter;
    TestEnvRegistry.EnvUrl editingUrl;
    TextView editUrlView;
    int envId;
    /**
     * Cleared while the editor activity is open and set again when its result arrives, so the
     * pause caused by launching the editor does not trigger saveUrls.
     */
    boolean resumeReady = true;
    /**
     * Starts as the registry's own list object, not a copy, so rows show the registry's EnvUrl
     * entries directly.
     */
    List<TestEnvRegistry.EnvUrl> filteredEntries = TestEnvRegistry.urls;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        listView = (ListView) getView().findViewById(R.id.list);
        urlEditText = (EditText) getView().findViewById(R.id.editurl);

    adapter= new BaseAdapter() {
        public Object getItem(int position) {
            return getUrl(position);
        }

        public int getCount() {
            return filteredEntries == null ? 0 : filteredEntries.size();
        }

        public String getUrl(int position) {
            // getItem therefore yields the module name, not the EnvUrl.
            return filteredEntries == null ? "" : filteredEntries.get(position).moduleName;
        }

        public long getItemId(int position) {
            return 0;
        }

        public View getView(final int position, View v, ViewGroup vg) {
            if (null == v) {
                v = LayoutInflater.from(vg.getContext()).inflate(R.layout.listitem_devmode_testenvurl, vg, false);
            }
            final TestEnvRegistry.EnvUrl url;
            if (filteredEntries == null) {
                url = null;
            } else {
                url = filteredEntries.get(position);
            }
            if (url != null) {
                ((TextView)v.findViewById(R.id.modulename)).setText(url.moduleName + ":");
                final TextView b = ((TextView)v.findViewById(R.id.editurl));
                b.setText(url.currentUrl);
                // The clicked row's EnvUrl and text view are kept in fields because the edited
                // value only comes back later through onActivityResult, under request code 0.
                b.setOnClickListener(new View.OnClickListener() {public void onClick(View v) {
                    resumeReady = false;
                    TestEnvUrlListFragment.this.editingUrl = url;
                    editUrlView = b;
                    Intent intent = new Intent();
                    intent.setClass(getActivity(), TestEnvEditUrlActivity.class);
                    intent.putExtra("url", url.currentUrl);
                    startActivityForResult(intent, 0);
                }});

                // One listener serves all four candidate views: the tapped view's text becomes
                // currentUrl in memory and is mirrored in the editable field; nothing is saved
                // until onPause.
                View.OnClickListener textClickListener = new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (v instanceof TextView) {
                            TextView singleTextView = (TextView)v;
                            String newUrl = String.valueOf(singleTextView.getText());
                            url.currentUrl = newUrl;
                            b.setText(url.currentUrl);
                        }
                    }
                };

                ((TextView)v.findViewById(R.id.env_http_name)).setText(url.envLabel + ":");
                TextView httpTextView = (TextView)v.findViewById(R.id.env_http_url);
                httpTextView.setOnClickListener(textClickListener);
                httpTextView.setText(url.httpUrl);
                ((TextView)v.findViewById(R.id.env_https_name)).setText(url.envLabel + ":");
                TextView httpsTextView = (TextView)v.findViewById(R.id.env_https_url);
                httpsTextView.setOnClickListener(textClickListener);
                httpsTextView.setText(url.httpsUrl);
                ((TextView)v.findViewById(R.id.prod_http_name)).setText(url.prodLabel + ":");
                TextView prodHttpTextView = (TextView)v.findViewById(R.id.prod_http_url);
                prodHttpTextView.setOnClickListener(textClickListener);
                prodHttpTextView.setText(url.prodHttpUrl);
                ((TextView)v.findViewById(R.id.prod_https_name)).setText(url.prodLabel + ":");
                TextView prodHttpsTextView = (TextView)v.findViewById(R.id.prod_https_url);
                prodHttpsTextView.setOnClickListener(textClickListener);
                prodHttpsTextView.setText(url.prodHttpsUrl);
            } else {
                ((TextView)v.findViewById(R.id.modulename)).setText("");
                ((TextView)v.findViewById(R.id.editurl)).setText("");

                ((TextView)v.findViewById(R.id.env_http_name)).setText("");
                ((TextView)v.findViewById(R.id.env_http_url)).setText("");
                ((TextView)v.findViewById(R.id.env_https_name)).setText("");
                ((TextView)v.findViewById(R.id.env_https_url)).setText("");
                ((TextView)v.findViewById(R.id.prod_http_name)).setText("");
                ((TextView)v.findViewById(R.id.prod_http_url)).setText("");
                ((TextView)v.findViewById(R.id.prod_https_name)).setText("");
                ((TextView)v.findViewById(R.id.prod_https_url)).setText("");
            }
            return v;
        }
    };
        listView.setAdapter(adapter);
        urlEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Unlike the group list, filtering runs in onTextChanged, and each time it starts
                // again from the full TestEnvRegistry.urls.
                filteredEntries = TestEnvSearch.filterUrls(s, TestEnvRegistry.urls);
                adapter.notifyDataSetChanged();

            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });

        // envId is set by TestEnvListFragment.onItemClick and kept for the refresh menu item,
        // which reloads with true instead of false.
        envId = getActivity().getIntent().getExtras().getInt("envId");
        TestEnvRegistry.loadUrls(envId, this, false);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.devmode_testenvurl, container, false);
    }

    @Override
    public void onPause() {
        super.onPause();
        // Skipped while the editor is open, because leaving for it also pauses this fragment.
        if (resumeReady) {
            TestEnvRegistry.saveUrls();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        resumeReady = true;
        // Only request 0 with result code 0 is applied; a missing newurl extra leaves the URL
        // unchanged.
        if (requestCode == 0 && resultCode == 0) {
            String newUrl = intent.getStringExtra("newurl");
            if (newUrl != null) {
                if (editingUrl != null) {
                    editingUrl.currentUrl = newUrl;
                }

                if (editUrlView != null) {
                    // Shows the value stored in the EnvUrl, which is newUrl whenever editingUrl
                    // was set.
                    editUrlView.setText(editingUrl.currentUrl);
                }
            }
        }

    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        inflater.inflate(R.menu.devmode_testenv_refresh, menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result;
        if (item.getItemId() == R.id.refresh) {
            TestEnvRegistry.loadUrls(envId, this, true);
            // Redraws at once with the current list; onUrlListChanged filters again when the
            // registry reports the reloaded URLs.
            adapter.notifyDataSetChanged();
            result = true;
        } else {
            result = super.onOptionsItemSelected(item);
        }
        return result;
    }

    @Override
    public void onUrlListChanged() {
        String searchText = urlEditText.getText().toString();
        // Empty search text shows the registry list itself instead of a filterUrls result,
        // matching the initial value of filteredEntries.
        if (TextUtils.isEmpty(searchText)){
            filteredEntries = TestEnvRegistry.urls;
        } else {
            filteredEntries = TestEnvSearch.filterUrls(searchText, TestEnvRegistry.urls);
        }
        adapter.notifyDataSetChanged();
    }
}
