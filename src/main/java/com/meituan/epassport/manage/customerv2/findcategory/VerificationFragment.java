/*
 * Lists the ways a customer can verify the account found in the previous step, then opens the
 * chosen verification screen. When the view is created, it asks CategoryPresenter for the modes of
 * the account id stored in CustomerViewModel. showCategory turns the returned mode strings into
 * list rows, grouped for enterprise customers and flat for personal ones, based on the stored
 * check type. Tapping a row saves the mode and either sends a code through VerificationPresenter
 * or adds a child fragment on the child back stack, which onBackPressed pops first.
 */
package com.meituan.epassport.manage.customerv2.findcategory;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.util.Pair;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.meituan.epassport.base.EPassportBaseFragment;
import com.meituan.epassport.base.network.exception.ServerException;
import com.meituan.epassport.base.thirdparty.ThirdPartyFeatures;
import com.meituan.epassport.base.util.ToastUtils;
import com.meituan.epassport.manage.R;
import com.meituan.epassport.manage.customer.CustomerLoadingView;
import com.meituan.epassport.manage.customerv2.CustomerFlowHost;
import com.meituan.epassport.manage.customerv2.CustomerTracker;
import com.meituan.epassport.manage.customerv2.findcategory.adapter.VerificationAdapter;
import com.meituan.epassport.manage.customerv2.license.upload.AgentVerificationFragment;
import com.meituan.epassport.manage.customerv2.verification.FaceVerificationFragment;
import com.meituan.epassport.manage.customerv2.verification.FaceVerificationView;
import com.meituan.epassport.manage.customerv2.verification.VerificationPresenter;
import com.meituan.epassport.manage.customerv2.license.verify.LicenseVerifyFragment;
import com.meituan.epassport.manage.customerv2.verification2.VerifyFragment;
import com.meituan.epassport.manage.customerv2.model.CategoryInfo;
import com.meituan.epassport.manage.customerv2.model.VerificationAdapterInfo;
import com.meituan.epassport.manage.customerv2.viewModel.CustomerViewModel;

import java.util.ArrayList;

/**
 * Acts as the CategoryView for the mode request, the FaceVerificationView for the personal face
 * path and the CustomerLoadingView for progress.
 */
public class VerificationFragment extends EPassportBaseFragment implements CustomerLoadingView, FaceVerificationView, CategoryView {

    private static final int CUSTOMER_TYPE_PERSONAL = 1;
    private static final int CUSTOMER_TYPE_ENTERPRISE = 2;

    // Verification modes returned by the server; also used as child fragment tags
    private static final String VERIFY_MODE_COMPANY_LEGAL_PERSON_FACE = "COMPANY_LEGAL_PERSON_FACE";
    private static final String VERIFY_MODE_COMPANY_LEGAL_PERSON_MOBILE = "COMPANY_LEGAL_PERSON_MOBILE";
    private static final String VERIFY_MODE_COMPANY_LEGAL_PERSON_TELICENSE = "COMPANY_LEGAL_PERSON_TELICENSE";
    private static final String VERIFY_MODE_COMPANY_AGENT_MOBILE = "COMPANY_AGENT_MOBILE";
    private static final String VERIFY_MODE_PERSONAL_LEGAL_PERSON_FACE = "PERSONAL_LEGAL_PERSON_FACE";
    private static final String VERIFY_MODE_PERSONAL_LEGAL_PERSON_MOBILE = "PERSONAL_LEGAL_PERSON_MOBILE";

    private RecyclerView accountWayList;
    private TextView subheadView;
    private TextView preButton;

    /**
     * Replaced with a new instance each time a category result is shown.
     */
    private VerificationAdapter adapter;

    /**
     * Created in onCreate and unsubscribed in onDestroy.
     */
    private CategoryLoader presenter;
    private CustomerFlowHost host;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        presenter = new CategoryPresenter(this);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.customer_find_account_verification_layout, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initViews(view);
        bindEvents();

        // Started only after initViews, so accountWayList is already found when showCategory fills
        // it.
        loadCategory();
    }

    private void loadCategory() {
        // Uses the account id that the find-account step saved for this activity.
        presenter.loadCategory(CustomerViewModel.getAccountId(getActivity()));
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The activity must implement CustomerFlowHost, or this cast throws ClassCastException.
        this.host = (CustomerFlowHost)context;
    }

    private void bindEvents() {
        preButton.setOnClickListener(view -> onPreClick(view));
    }

    private void onPreClick(View view) {
        if (host != null) {
            host.previousStep();
        }
    }

    private void initViews(View view) {
        accountWayList = (RecyclerView) view.findViewById(R.id.verification_account_way);
        subheadView = (TextView) view.findViewById(R.id.verification_account_subhead);
        preButton = (TextView) view.findViewById(R.id.pre_btn);

        // Picks one of two fixed subhead texts by the stored check type. Any type other than
        // personal gets the company text.
        if (CustomerViewModel.getCheckType(getFragmentActivity()) == CUSTOMER_TYPE_PERSONAL) {
            subheadView.setText("若您店铺的负责人已更换，请联系销售或客服处理");
        } else {
            subheadView.setText("若您公司的营业执照已更换，请联系销售或客服处理");
        }

    }

    @Override
    public void showCategory(CategoryInfo categoryInfo) {
        showCategory2(categoryInfo);
    }

    @Override
    public void showError(Throwable e) {
        // Only ServerException messages are shown. Other errors leave the screen as it is.
        if(e instanceof ServerException) {
            ToastUtils.showMessage(getContext(), ((ServerException)e).getErrorMessage());
        }
    }

    /**
     * A null result leaves the list untouched. Otherwise the legal person's name and hide flag go
     * into CustomerViewModel and rows are built for the stored check type. A type that is neither
     * enterprise nor personal gives an empty list.
     */
    private void showCategory2(CategoryInfo categoryInfo) {
        if (categoryInfo == null) {
            return;
        }
        CustomerViewModel.setLegalPersonName(getFragmentActivity(), categoryInfo.getLegalPersonName());
        CustomerViewModel.setHideLegalPersonInfo(getFragmentActivity(), categoryInfo.isHideLegalPersonInfo());

        if (categoryInfo != null) {
            ArrayList<VerificationAdapterInfo> items = new ArrayList<>();
            int customerType = CustomerViewModel.getCheckType(getFragmentActivity());
            if (customerType == CUSTOMER_TYPE_ENTERPRISE) {
                items.addAll(buildCompanyItems(categoryInfo));
            } else if (customerType == CUSTOMER_TYPE_PERSONAL) {
                items.addAll(buildPersonItems(categoryInfo));
            }

            adapter = new VerificationAdapter(items);
            adapter.setItemClickListener(new VerificationAdapter.OnItemClickListener() {
                @Override
                public void onItemClick(VerificationAdapterInfo info) {
                    // The row's mode string decides the next screen in onModeSelected.
                    onModeSelected(info.getFindCategoryMode());
                }
            });
            accountWayList.setLayoutManager(new LinearLayoutManager(getContext()));
            accountWayList.setAdapter(adapter);
        }
    }

    /**
     * Each mode from getCompany() becomes an item type 2 row unless buildModeLabel has no label
     * for it. COMPANY_LEGAL_PERSON_TELICENSE is kept only while ThirdPartyFeatures is enabled.
     * Agent rows form a second group after the legal-person rows, and each non-empty group gets an
     * item type 1 header. Example: [COMPANY_LEGAL_PERSON_FACE, COMPANY_AGENT_MOBILE, OTHER] gives
     * header, face row, agent header, agent row, and OTHER is dropped.
     */
    private ArrayList<VerificationAdapterInfo> buildCompanyItems(CategoryInfo categoryInfo) {
        ArrayList<VerificationAdapterInfo> items = new ArrayList<>();
        ArrayList<VerificationAdapterInfo> agentItems = new ArrayList<>();
        if (categoryInfo.getCompany() != null && categoryInfo.getCompany().length > 0) {
            for(String mode : categoryInfo.getCompany()) {
                if (!VERIFY_MODE_COMPANY_LEGAL_PERSON_TELICENSE.equals(mode) ||
                        ThirdPartyFeatures.isEnabled()) {
                    VerificationAdapterInfo info = new VerificationAdapterInfo();
                    Pair<String, String> label = buildModeLabel(mode, categoryInfo.getLegalPersonName());
                    if (label == null) {
                        continue;
                    }
                    info.setFindCategoryModeName(label.first);
                    info.setFindCategoryMode(mode);
                    info.setFindCategoryName(categoryInfo.getLegalPersonName());
                    info.setFindCategoryHint(label.second);
                    info.setItemType(2);
                    if (VERIFY_MODE_COMPANY_AGENT_MOBILE.equals(mode)) {
                        agentItems.add(info);
                    } else {
                        items.add(info);
                    }
                }
            }
        }

        if (items.size() > 0) {
            VerificationAdapterInfo header = new VerificationAdapterInfo();
            header.setItemType(1);
            header.setFindCategoryModeName("我是法定代表人");
            items.add(0, header);
        }

        if (agentItems.size() > 0) {
            VerificationAdapterInfo agentHeader = new VerificationAdapterInfo();
            agentHeader.setItemType(1);
            agentHeader.setFindCategoryModeName("我是代理人");
            agentItems.add(0, agentHeader);
        }

        // Here a size above one means the agent header plus at least one agent row, so a header is
        // never appended alone.
        if (agentItems.size() > 1) {
            items.addAll(agentItems);
        }

        return items;
    }

    /**
     * Personal modes form one flat list of item type 2 rows with no headers and no feature check.
     * Modes without a label are skipped.
     */
    private ArrayList<VerificationAdapterInfo> buildPersonItems(CategoryInfo categoryInfo) {
        ArrayList<VerificationAdapterInfo> items = new ArrayList<>();
        if (categoryInfo.getPerson() != null && categoryInfo.getPerson().length > 0) {
            for(String mode : categoryInfo.getPerson()) {

                Pair<String, String> label = buildModeLabel(mode, categoryInfo.getLegalPersonName());
                if (label == null) {
                    continue;
                }
                VerificationAdapterInfo info = new VerificationAdapterInfo();
                info.setFindCategoryModeName(label.first);
                info.setFindCategoryMode(mode);
                info.setFindCategoryName(categoryInfo.getLegalPersonName());
                info.setFindCategoryHint(label.second);
                info.setItemType(2);
                items.add(info);

            }
        }
        return items;
    }

    /**
     * Maps a mode to its title (first) and hint (second). The four face and mobile hints are
     * string resources formatted with the legal person's name, while the license and agent hints
     * are used unformatted. Any other mode returns null, which the builders use to drop the row.
     * mode must not be null, since a switch on a null String throws NullPointerException.
     */
    private Pair<String, String> buildModeLabel(String mode, String legalPersonName) {
        switch(mode) {
            case VERIFY_MODE_PERSONAL_LEGAL_PERSON_FACE:
                return new Pair<>("人脸识别验证", String.format(getActivity().getResources().getString(R.string.find_account_person_face), legalPersonName));
            case VERIFY_MODE_PERSONAL_LEGAL_PERSON_MOBILE:
                return new Pair<>("身份信息验证", String.format(getActivity().getResources().getString(R.string.find_account_person_phone), legalPersonName));
            case VERIFY_MODE_COMPANY_LEGAL_PERSON_FACE:
                return new Pair<>("人脸识别验证", String.format(getActivity().getResources().getString(R.string.find_account_company_face), legalPersonName));
            case VERIFY_MODE_COMPANY_LEGAL_PERSON_MOBILE:
                return new Pair<>("手机号码验证", String.format(getActivity().getResources().getString(R.string.find_account_company_phone), legalPersonName));
            case VERIFY_MODE_COMPANY_LEGAL_PERSON_TELICENSE:
                return new Pair<>("电子营业执照验证", getActivity().getResources().getString(R.string.find_account_company_teltcense));
            case VERIFY_MODE_COMPANY_AGENT_MOBILE:
                return new Pair<>("公司资质 + 授权书验证", getActivity().getResources().getString(R.string.find_account_company_agent));
        }
        return null;
    }

    private void onModeSelected(String mode) {
        // A null or empty mode sends the flow back a step instead of opening a screen. The header
        // rows built here carry no mode.
        if (TextUtils.isEmpty(mode)) {
            if(host != null) {
                host.previousStep();
            }
            return;
        }
        // Saved before dispatch, so the chosen mode is stored even for a value that no case below
        // handles.
        saveMode(mode);
        switch (mode) {
            case VERIFY_MODE_PERSONAL_LEGAL_PERSON_FACE:
                // This path opens no child fragment. A local VerificationPresenter, bound to this
                // fragment as its FaceVerificationView, sends the verify code, and it is separate
                // from the presenter field.
                VerificationPresenter presenter = new VerificationPresenter(this);
                presenter.sendVerifyCode();
                break;
            case VERIFY_MODE_COMPANY_LEGAL_PERSON_FACE:
                Fragment fragment = new FaceVerificationFragment();
                replaceChildFragment(fragment, VERIFY_MODE_COMPANY_LEGAL_PERSON_FACE);
                break;
            case VERIFY_MODE_COMPANY_LEGAL_PERSON_TELICENSE:
                fragment = new LicenseVerifyFragment();
                replaceChildFragment(fragment, VERIFY_MODE_COMPANY_LEGAL_PERSON_TELICENSE);
                break;
            case VERIFY_MODE_PERSONAL_LEGAL_PERSON_MOBILE:
                // Both mobile modes open VerifyFragment. Only the tag differs, which keeps their
                // back stack entries apart.
                fragment = new VerifyFragment();
                replaceChildFragment(fragment, VERIFY_MODE_PERSONAL_LEGAL_PERSON_MOBILE);
                break;
            case VERIFY_MODE_COMPANY_LEGAL_PERSON_MOBILE:
                fragment = new VerifyFragment();
                replaceChildFragment(fragment, VERIFY_MODE_COMPANY_LEGAL_PERSON_MOBILE);
                break;
            case VERIFY_MODE_COMPANY_AGENT_MOBILE:
                fragment = new AgentVerificationFragment();
                replaceChildFragment(fragment, VERIFY_MODE_COMPANY_AGENT_MOBILE);
                break;
        }
    }

    private void saveMode(String mode) {
        CustomerViewModel.setFindCategory(getActivity(), mode);
    }

    /**
     * Removes any fragment already tagged with this name, then adds the new one into
     * R.id.constraint under the same tag and pushes a back stack entry of that name.
     * executePendingTransactions applies earlier queued commits before the remove and add are
     * committed.
     */
    private void replaceChildFragment(Fragment fragment, String name) {
        android.support.v4.app.FragmentManager childFragmentManager = getChildFragmentManager();
        Fragment topFragment = childFragmentManager.findFragmentByTag(name);
        childFragmentManager.executePendingTransactions();

        if (topFragment != null) {
            childFragmentManager.beginTransaction().remove(topFragment).commit();
        }
        childFragmentManager.beginTransaction().add(R.id.constraint, fragment, name).addToBackStack(name).commit();
    }

    @Override
    public FragmentActivity getFragmentActivity() {
        return getActivity();
    }

    @Override
    public void showLoading() {
        showProgress(true);
    }

    @Override
    public void hideLoading() {
        showProgress(false);
    }

    @Override
    public boolean onBackPressed() {
        // A back press first pops the newest screen that replaceChildFragment added. false is
        // returned only when no child entry remains.
        if(getChildFragmentManager().getBackStackEntryCount() > 0) {
            getChildFragmentManager().popBackStack();
            return true;
        }
        return false;
    }

    /**
     * Advances the host to its next step.
     */
    @Override
    public void goBack() {
        if (host != null) {
            host.nextStep();
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        CustomerTracker.trackPageView(getFragmentActivity(), "42252051", "c_merchant_040rjogi");
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Ends the category request together with the fragment.
        presenter.unsubscribe();
    }
}
