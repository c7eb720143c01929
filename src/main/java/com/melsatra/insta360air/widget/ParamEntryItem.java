/*
 * A row that shows one capture parameter as either an icon or a title, next to the parameter's
 * display value. The constructor runs LayoutInjector.injectView before ButterKnife.bind, which
 * looks the three children up by id in this view. setSelected and setEnabled pass the row's state
 * down to its children so their drawables can follow it.
 */
package com.melsatra.insta360air.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.melsatra.insta360air.R;
import com.melsatra.insta360air.service.camera.params.CaptureParam;
import com.melsatra.insta360air.ui.base.LayoutId;
import com.melsatra.insta360air.ui.base.LayoutInjector;

@LayoutId(R.layout.widget_camera_param_entry_item)
public class ParamEntryItem extends LinearLayout {

    @Bind(R.id.iconView)
    ImageView iconView;

    @Bind(R.id.titleTextView)
    TextView titleView;

    @Bind(R.id.valueView)
    TextView valueView;

    public ParamEntryItem(Context context, AttributeSet attrs) {
        super(context, attrs);
        LayoutInjector.injectView(this);
        ButterKnife.bind(this);
    }

    /**
     * When both an icon and a title are set, the title block runs last, so the title shows and the
     * icon is hidden. When neither is set, visibility stays as the previous call left it. The
     * value text is always replaced.
     */
    public void setData(CaptureParam captureParam) {

        valueView.setText(captureParam.getDisplayValue());

        if(captureParam.getIcon() != null) {
            iconView.setImageResource(captureParam.getIcon());
            iconView.setVisibility(VISIBLE);
            titleView.setVisibility(GONE);
        }

        if(captureParam.getTitle() != null) {
            titleView.setText(captureParam.getTitle());
            iconView.setVisibility(GONE);
            titleView.setVisibility(VISIBLE);
        }

    }

    @Override
    public void setSelected(boolean selected) {
        super.setSelected(selected);
        iconView.setSelected(selected);
        titleView.setSelected(selected);
        valueView.setSelected(selected);
    }

    /**
     * Only the icon follows the enabled state; the title and value views keep their own.
     */
    @Override
    public void setEnabled(boolean enable) {
        super.setEnabled(enable);
        iconView.setEnabled(enable);
    }
}
