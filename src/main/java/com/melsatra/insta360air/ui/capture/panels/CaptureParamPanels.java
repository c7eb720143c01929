/*
 * Container for the capture settings: an entry panel for choosing a parameter, plus one sub-panel
 * per parameter, of which at most one is shown. display hides every sub-panel, resets the entry
 * panel's selection and shows the container. displayParamPanel shows only the sub-panel for a
 * given param. The remaining public methods forward to the entry panel or the resolution panel, so
 * both bound fields must be set; the constructor's bind does this before any of those methods can
 * run.
 */
package com.melsatra.insta360air.ui.capture.panels;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.melsatra.insta360air.R;
import com.melsatra.insta360air.model.camera.Resolution;
import com.melsatra.insta360air.service.camera.device.CaptureMode;
import com.melsatra.insta360air.service.camera.params.CaptureParam;
import com.melsatra.insta360air.ui.base.LayoutId;
import com.melsatra.insta360air.ui.base.LayoutInjector;
import com.melsatra.insta360air.util.UIKit;

@LayoutId(R.layout.widget_capture_param_panels)
public class CaptureParamPanels extends RelativeLayout {

    @Bind(R.id.paramEntryPanel)
    ParamEntryPanel paramEntryPanel;
    @Bind(R.id.resolutionPanel)
    ResolutionParamPanel resolutionPanel;

    public CaptureParamPanels(Context context, AttributeSet attrs) {
        super(context, attrs);
        LayoutInjector.injectView(this);
        ButterKnife.bind(this);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        initUI();
    }

    private void initUI() {
        // Gives the entry panel a reference back to this container.
        paramEntryPanel.setParent(this);
    }

    public void display() {
        hideParamPanels();
        paramEntryPanel.resetSelectedParam();
        setVisibility(VISIBLE);
    }

    public void undisplay() {
        setVisibility(GONE);
    }

    public void updateForCaptureMode(CaptureMode captureMode) {
        paramEntryPanel.updateForCaptureMode(captureMode);
    }

    public void updateForLivePlatform(int livePlatform) {
        paramEntryPanel.updateForLivePlatform(livePlatform);
    }

    public void displayParamPanel(CaptureParam param) {
        // Hiding first keeps at most one sub-panel visible; a null param, or an id with no panel,
        // leaves all of them hidden.
        hideParamPanels();

        if (param != null) {
            View panel = getParamPanel(param.getId());
            if (panel != null) {
                UIKit.setVisible(panel, true);
            }
        }
    }

    // maps a capture param id to its panel view
    private View getParamPanel(int paramId) {
        View panel = null;
        // Only ids 1, 2, 8 and 9 have panels; for example, id 9 finds bitratePanel, and any other
        // id returns null.
        switch (paramId) {
            case 1:
                panel = findViewById(R.id.latencyPanel);
                break;
            case 2:
                panel = findViewById(R.id.exposurePanel);
                break;
            case 8:
                panel = findViewById(R.id.resolutionPanel);
                break;
            case 9:
                panel = findViewById(R.id.bitratePanel);
                break;
        }
        return panel;
    }

    /**
     * Covers the same four panels that getParamPanel can return.
     */
    private void hideParamPanels() {
        int[] panelIds = {
                R.id.latencyPanel,
                R.id.exposurePanel,
                R.id.resolutionPanel,
                R.id.bitratePanel
        };
        for (int panelId : panelIds) {
            UIKit.setVisible(findViewById(panelId), false);
        }
    }

    public void setNeedFwUpgradeCallback(ResolutionParamPanel.NeedFwUpgradeCallback callback) {
        resolutionPanel.setNeedFwUpgradeCallback(callback);
    }

    public void setPurpleBoundaryCallback(ParamEntryPanel.PurpleBoundaryCallback callback) {
        paramEntryPanel.setPurpleBoundaryCallback(callback);
    }

    public void updateResolution() {
        resolutionPanel.updateResolution();
    }

    public void updateResolution(Resolution resolution) {
        resolutionPanel.updateResolution(resolution);
    }

    public void updateResolutionPanel(Resolution resolution) {
        resolutionPanel.updateResolutionPanel(resolution);
    }

    public void setResolution(boolean isEnterLiveMode) {
        resolutionPanel.setResolution(isEnterLiveMode);
    }


    public void onSupport3kChange() {
        resolutionPanel.onSupport3kChange();
    }

}
