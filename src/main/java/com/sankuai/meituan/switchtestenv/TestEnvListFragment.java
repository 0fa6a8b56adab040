/*
 * Lists test-environment groups from TestEnvRegistry in a filterable list and lets the user pick
 * one. The fragment keeps its own entries list, a copy or filtered view of TestEnvRegistry.groups,
 * which the adapter reads through countVisible and getGroup. Search edits, switch toggles, expand
 * taps, refresh and registry callbacks each rebuild entries and redraw. A switch on each childless
 * group sets or clears the registry's selected group, and a tap on a group with children expands
 * or collapses it. A tap on any other group opens TestEnvUrlListActivity for its envId, and the
 * options menu adds refresh, an in-app QR scanner launch and a dialog for the scanner URL.
 */
package com.sankuai.meituan.switchtestenv;

import android.app.AlertDialog;
import android.app.Fragment;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toast;

import com.meituan.android.cipstorage.m;

import java.util.ArrayList;
import java.util.List;

public class TestEnvListFragment extends Fragment implements AdapterView.OnItemClickListener, TestEnvRegistry.OnEnvChangedListener {

    ListView listView;
    EditText urlEditText;
    private BaseAdapter adapter;
    /**
     * Null until onCreate copies the registry groups; the adapter and click handler treat null as
     * an empty list.
     */
    List<TestEnvRegistry.EnvGroup> entries = null;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);

        // Two registry callbacks are registered: this fragment for onEnvChanged, and envListener
        // for onEnvSwitched.
        TestEnvRegistry.addListener(this);
        // A new list, so later filtering replaces entries without touching TestEnvRegistry.groups
        // itself.
        entries = new ArrayList<>(TestEnvRegistry.groups);
        TestEnvRegistry.registerChangeListener(envListener);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        listView = (ListView) getView().findViewById(R.id.list);
        urlEditText = (EditText) getView().findViewById(R.id.editurl);

        adapter = new BaseAdapter() {

            public Object getItem(int position) {
                return getName(position);
            }

            public int getCount() {
                // Rows are counted with countVisible and resolved with getGroup, so a row position
                // indexes the visible rows rather than entries directly.
                return entries == null ? 0 : TestEnvRegistry.countVisible(entries);
            }

            public String getName(int position) {
                String name;
                if (entries == null) {
                    name = "";
                } else {
                    TestEnvRegistry.EnvGroup group = TestEnvRegistry.getGroup(position, entries);
                    name = group == null ? "" : group.name;
                }
                return name;
            }

            public long getItemId(int position) {
                return 0;
            }

            public View getView(final int position, View convertView, ViewGroup parent) {
                if (null == convertView) {
                    // A row view is inflated only when no recycled one is passed in.
                    convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.listitem_devmode_testenv, parent, false);
                }
                if (entries != null) {
                    final TestEnvRegistry.EnvGroup envGroup = TestEnvRegistry.getGroup(position, entries);
                    if (envGroup != null) {
                        ((TextView) convertView.findViewById(R.id.name)).setText(envGroup.name);
                    } else {
                        ((TextView) convertView.findViewById(R.id.name)).setText("");
                    }

                    Switch switchButton = (Switch) convertView.findViewById(R.id.envswitch);
                    // A group with children acts as a folder: its switch is hidden, and a row tap
                    // toggles expansion instead.
                    if (envGroup.children.size() > 0) {
                        switchButton.setVisibility(View.INVISIBLE);
                    } else {
                        switchButton.setVisibility(View.VISIBLE);
                        // Detaching the old listener first stops setChecked below from firing a
                        // recycled row's listener, which would select or clear a different group.
                        switchButton.setOnCheckedChangeListener(null);

                        // Reference comparison: only the very object held in selectedGroup shows
                        // as checked.
                        if (envGroup == TestEnvRegistry.selectedGroup) {
                            switchButton.setChecked(true);
                        } else {
                            switchButton.setChecked(false);
                        }
                        switchButton.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                            @Override
                            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                                if (isChecked) {
                                    // The newly checked group becomes the registry's selection
                                    // before applySelection(false) runs.
                                    TestEnvRegistry.selectedGroup = envGroup;
                                    TestEnvRegistry.applySelection(false);
                                } else {
                                    TestEnvRegistry.clearSelection();
                                }
                                // Re-filtering with the current search text and redrawing lets the
                                // other rows' switches lose their checked state, since only one
                                // group can match selectedGroup.
                                entries = TestEnvSearch.filterGroups(urlEditText.getText(), TestEnvRegistry.groups);
                                notifyDataSetChanged();
                            }
                        });
                    }
                }

                return convertView;
            }
        };
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(this);

        urlEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Each edit rebuilds entries from the full registry list rather than narrowing the
                // previous result, so deleting characters widens the list again.
                entries = TestEnvSearch.filterGroups(s, TestEnvRegistry.groups);
                adapter.notifyDataSetChanged();

            }
        });

    }


    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int index, long id) {
        // The id argument is ignored; index is mapped through getGroup, the same way the adapter
        // maps row positions.
        if (entries != null) {
            TestEnvRegistry.EnvGroup group = TestEnvRegistry.getGroup(index, entries);
            if (group != null) {
                if (group.children.size() > 0) {
                    group.expanded = !group.expanded;
                    entries = TestEnvSearch.filterGroups(urlEditText.getText(), TestEnvRegistry.groups);
                    adapter.notifyDataSetChanged();
                } else {
                    Intent intent = new Intent();
                    intent.setClass(getActivity(), TestEnvUrlListActivity.class);
                    // TestEnvUrlListFragment reads this envId extra from its activity's intent to
                    // load the group's URLs.
                    intent.putExtra("envId", group.envId);
                    startActivity(intent);
                }
            }
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater,
                             @Nullable ViewGroup container,
                             Bundle savedInstanceState) {
        // Same layout as TestEnvUrlListFragment, which supplies the list and editurl views looked
        // up in onActivityCreated.
        return inflater.inflate(R.layout.devmode_testenvurl, container,
                false);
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
            // After refresh the list is reset to an unfiltered copy of the groups, even when
            // search text is present.
            TestEnvRegistry.refresh(this);
            entries = new ArrayList<>(TestEnvRegistry.groups);
            adapter.notifyDataSetChanged();

            result = true;
        } else {
            if (item.getItemId() == R.id.scan) {
                m sharedPreferences = m.a(getActivity(), "mtplatform_oneclick");
                String defaultUri = "exampleapp://www.app.example/scanQRCodeForResult/";
                // When the check on custom_url succeeds, the stored custom_url value replaces the
                // default scan URI.
                if (sharedPreferences.a("custom_url")) {
                    defaultUri = sharedPreferences.b("custom_url", "");
                }

                Uri scanUri = Uri.parse(defaultUri);
                Intent qrScanner = new Intent(Intent.ACTION_VIEW, scanUri);
                // Restricting the intent to this app's package means only an activity inside the
                // app can handle the scan URI; if none resolves, a toast asks for a scanner to be
                // set instead of starting anything.
                qrScanner.setPackage(getActivity().getPackageName());

                if (qrScanner.resolveActivity(getActivity().getPackageManager()) == null) {
                    Toast.makeText(getActivity(), "没找到对应的扫码器，请设置扫码器", Toast.LENGTH_SHORT).show();
                } else {
                    startActivity(qrScanner);
                }
            } else if (item.getItemId() == R.id.custom) {
                final m sharedPreferences = m.a(getActivity(), "mtplatform_oneclick");
                final EditText inputServer = new EditText(getActivity());
                // The input box is prefilled with the current custom_url so it can be edited
                // rather than retyped.
                if (sharedPreferences.a("custom_url")) {
                    inputServer.setText(sharedPreferences.b("custom_url", ""));
                }
                AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                builder.setTitle("输入扫码器url").setView(inputServer).setNegativeButton("Cancel", null);
                builder.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        String url = inputServer.getText().toString();
                        // Only non-empty input reaches the custom_url writes; empty input just
                        // shows a toast.
                        if (!TextUtils.isEmpty(url)) {
                            sharedPreferences.b("custom_url");
                            sharedPreferences.a("custom_url", url);
                            Toast.makeText(getActivity(), "已成功保存输入内容", Toast.LENGTH_SHORT).show();

                        } else {
                            Toast.makeText(getActivity(), "输入为空", Toast.LENGTH_SHORT).show();

                        }
                    }
                });
                builder.show();
            }
            // Scan and custom fall through to here as well, so their return value is the
            // superclass result.
            result = super.onOptionsItemSelected(item);
        }
        return result;
    }

    private EnvChangeListener envListener = new EnvChangeListener() {
        @Override
        public void onEnvSwitched(boolean restart) {
            // The adapter exists only after onActivityCreated, so a switch reported earlier is
            // skipped; otherwise entries is rebuilt unfiltered.
            if (adapter != null) {
                entries = new ArrayList<>(TestEnvRegistry.groups);
                adapter.notifyDataSetChanged();
            }

        }
    };

    @Override
    public void onEnvChanged() {
        // Any registry change drops the current search filter and shows a fresh copy of all
        // groups.
        entries = new ArrayList<>(TestEnvRegistry.groups);
        adapter.notifyDataSetChanged();
    }
}
