/*
 * Lists the user's Facebook groups as a share destination. handleArguments reads the earlier
 * chosen group and the starting tab. initUI builds the adapter and, when this is the starting tab,
 * asks the activity to load it. getData starts a fetch through FbUtil only when none is running
 * and the adapter is empty. The result switches between the loading, list and empty panels and
 * updates the activity's confirm button. confirm posts the selected group on the EventBus and
 * closes the activity.
 */
package com.melsatra.insta360air.ui.capture.ShareToFragment;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Bind;

import com.melsatra.insta360air.R;
import com.melsatra.insta360air.model.fb.Group;
import com.melsatra.insta360air.ui.adapter.GroupAdapter;
import com.melsatra.insta360air.ui.base.LayoutId;
import com.melsatra.insta360air.ui.capture.ShareToActivity;
import com.melsatra.insta360air.util.FbUtil;
import com.melsatra.insta360air.util.UIKit;
import com.facebook.Profile;

import java.util.List;

import org.greenrobot.eventbus.EventBus;

@LayoutId(R.layout.fragment_share_to)
public class GroupFragment extends ShareToFragment {

    @Bind(R.id.list)
    RecyclerView recyclerView;
    @Bind(R.id.empty_layout)
    LinearLayout emptyLayout;
    @Bind(R.id.share_to_loading)
    LinearLayout loadingLayout;
    @Bind(R.id.empty_msg)
    TextView tvMsg;

    private GroupAdapter adapter;

    /**
     * Group chosen earlier, handed to the adapter with the fetched list; null when the activity
     * started on another tab.
     */
    private String lastGroup;
    private int init;

    private boolean isGettingData = false;

    @Override
    protected void handleArguments(Bundle arguments) {
        lastGroup = arguments.getString("group");
        init = arguments.getInt("init");
    }

    @Override
    protected void initUI() {
        adapter = new GroupAdapter(getActivity(), recyclerView);

        // Going through the activity rather than calling getData directly adds the group
        // permission check and login.
        if (init == 1) {

            ((ShareToActivity) getActivity()).getData(1);
        }
    }

    @Override
    public void getData() {

        ((ShareToActivity) getActivity()).setConfirmBtnVisible(hasData(), 1);

        // The flag blocks a second request while one is in flight, and the size check keeps loaded
        // groups from being fetched again on every tab switch.
        if (!isGettingData && adapter.getData().size() == 0) {

            UILoading();

            recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
            recyclerView.setAdapter(adapter);

            adapter.notifyDataSetChanged();

            // Requests the groups of the current Facebook profile's id; the listener below gets
            // either the list or an error code.
            getGroups(lastGroup);
        }
    }

    private void getGroups(final String lastGroup) {

        isGettingData = true;

        FbUtil.getGroups(new FbUtil.FbGroupListener() {
            @Override
            public void onGetGroup(List<Group> groups) {

                isGettingData = false;

                // The result can arrive after the fragment has left its activity; in that case
                // only the flag is cleared and no view is touched.
                if (adapter != null && getActivity() != null) {
                    if (groups.size() == 0) {

                        UINoData();
                    } else {

                        adapter.setGroups(groups, lastGroup);
                        UIShow();
                    }

                    ((ShareToActivity) getActivity()).setConfirmBtnVisible(groups.size() != 0, 1);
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

        // With no groups loaded nothing is posted and the activity stays open.
        if (adapter.getData().size() != 0) {

            EventBus.getDefault().post(adapter.getCurrentGroup());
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

        ((ShareToActivity) getActivity()).setConfirmBtnVisible(hasData(), 1);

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
            tvMsg.setText(getString(R.string.no_group_warning_share));
        } else {

            tvMsg.setText(getString(R.string.no_group_warning));
        }

        UIKit.setVisible(loadingLayout, false);
        UIKit.setVisible(recyclerView, false);
        UIKit.setVisible(emptyLayout, true);
    }
}
