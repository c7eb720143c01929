/*
 * Lists the Facebook pages the user manages as a share destination, following the same path as the
 * group tab. The arguments give the earlier chosen page and the starting tab. initUI builds the
 * adapter and, on the starting tab, routes the first load through the activity's permission check.
 * getData starts one FbUtil fetch at a time and only while the adapter is empty. The result picks
 * the list or empty panel, and confirm posts the selected page on the EventBus and closes the
 * activity.
 */
package com.melsatra.insta360air.ui.capture.ShareToFragment;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Bind;

import com.melsatra.insta360air.R;
import com.melsatra.insta360air.model.fb.Page;
import com.melsatra.insta360air.ui.adapter.PageAdapter;
import com.melsatra.insta360air.ui.base.LayoutId;
import com.melsatra.insta360air.ui.capture.ShareToActivity;
import com.melsatra.insta360air.util.FbUtil;
import com.melsatra.insta360air.util.UIKit;
import com.facebook.Profile;

import java.util.List;

import org.greenrobot.eventbus.EventBus;

@LayoutId(R.layout.fragment_share_to)
public class PageFragment extends ShareToFragment {

    @Bind(R.id.list)
    RecyclerView recyclerView;
    @Bind(R.id.empty_layout)
    LinearLayout emptyLayout;
    @Bind(R.id.share_to_loading)
    LinearLayout loadingLayout;
    @Bind(R.id.empty_msg)
    TextView tvMsg;

    private PageAdapter adapter;

    /**
     * Page chosen earlier, passed to the adapter to mark the selection; null when the activity
     * started on another tab.
     */
    private String lastPage;
    private int init;

    private boolean isGettingData = false;

    @Override
    protected void handleArguments(Bundle arguments) {

        lastPage = arguments.getString("page");
        init = arguments.getInt("init");
    }

    @Override
    protected void initUI() {
        adapter = new PageAdapter(getActivity(), recyclerView);

        if (init == 2) {

            ((ShareToActivity) getActivity()).getData(2);
        }
    }

    @Override
    public void getData() {

        ((ShareToActivity) getActivity()).setConfirmBtnVisible(hasData(), 2);

        // Blocks a second request while one is running and skips reloading once pages are present.
        if (!isGettingData && adapter.getData().size() == 0) {

            UILoading();

            recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
            recyclerView.setAdapter(adapter);

            adapter.notifyDataSetChanged();

            getPages(lastPage);

        }
    }

    private void getPages(final String lastPage) {

        isGettingData = true;

        FbUtil.getPages(new FbUtil.FbPageListener() {
            @Override
            public void onGetPage(List<Page> pages) {

                isGettingData = false;

                // Skips all view work when the fragment is no longer attached; the flag is still
                // cleared so a later getData can retry.
                if (adapter != null && getActivity() != null) {
                    if (pages.size() == 0) {

                        // The confirm button is updated here only through UIShow, so an empty
                        // result leaves it hidden as getData set it.
                        UINoData();
                    } else {

                        adapter.setPages(pages, lastPage);
                        UIShow();
                    }
                }

            }

            @Override
            public void onErrorCode(int code) {

                isGettingData = false;

                if (adapter != null && getActivity() != null) {

                    UIError(code);
                }
            }
        }, Profile.getCurrentProfile().getId());
    }

    @Override
    protected void initData() {

    }

    @Override
    public void confirm() {

        // Nothing is posted and the activity stays open when no pages were loaded.
        if (adapter.getData().size() != 0) {

            EventBus.getDefault().post(adapter.getCurrentPage());
            getActivity().finish();
        }
    }

    @Override
    public boolean hasData() {
        return adapter.getData().size() != 0;
    }

    private void UILoading() {

        UIKit.setVisible(loadingLayout, true);
        UIKit.setVisible(emptyLayout, false);
        UIKit.setVisible(recyclerView, false);
    }

    private void UIShow() {

        ((ShareToActivity) getActivity()).setConfirmBtnVisible(hasData(), 2);

        UIKit.setVisible(loadingLayout, false);
        UIKit.setVisible(emptyLayout, false);
        UIKit.setVisible(recyclerView, true);
    }

    private void UIError(int errCode) {

        toast(errCode, getString(R.string.network_error));

        tvMsg.setText(getString(R.string.network_error));

        UIKit.setVisible(loadingLayout, false);
        UIKit.setVisible(recyclerView, false);
        UIKit.setVisible(emptyLayout, true);
    }

    private void UINoData() {
        // The empty message differs when the activity was opened for sharing.
        if (((ShareToActivity) getActivity()).isShare()) {
            tvMsg.setText(getString(R.string.no_page_warning_share));
        } else {

            tvMsg.setText(getString(R.string.no_page_warning));
        }

        UIKit.setVisible(loadingLayout, false);
        UIKit.setVisible(recyclerView, false);
        UIKit.setVisible(emptyLayout, true);
    }
}
