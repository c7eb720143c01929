/*
 * A full-screen panorama view that keeps all base behaviour and differs only by answering true
 * when the base asks onlyAllowOnceForLogo.
 */
package com.melsatra.insta360air.widget.pano;

import android.content.Context;
import android.util.AttributeSet;

import com.melsatra.insta360air.R;
import com.melsatra.insta360air.ui.base.LayoutId;

@LayoutId(R.layout.widget_pano_full_display)
public class PreviewPanoDisplay extends PanoDisplay {

    public PreviewPanoDisplay(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected boolean onlyAllowOnceForLogo() {
        return true;
    }
}
