/*
 * Base for activities that show a PanoDisplay: it forwards the activity's pause, resume and
 * destroy to the display and offers a helper that checks a work for an offset.
 */
package com.melsatra.insta360air.ui.base;

import butterknife.Bind;

import com.melsatra.insta360.arutils.source.ISource;
import com.melsatra.insta360.arutils.source.SourceFactory;
import com.melsatra.insta360air.R;
import com.melsatra.insta360air.log.Logger;
import com.melsatra.insta360air.model.local.LocalWork;
import com.melsatra.insta360air.widget.pano.PanoDisplay;

public abstract class BasePanoActivity extends BaseActivity {

    public static final Logger logger = Logger.getLogger(BasePanoActivity.class);


    @Bind(R.id.panoDisplay)
    protected PanoDisplay panoDisplay;

    @Override
    protected void onPause() {
        super.onPause();
        // Subclasses that drive the player themselves return false from
        // needAutoPauseAndResumePlayer to skip this forwarding on both pause and resume.
        if (panoDisplay != null && needAutoPauseAndResumePlayer()) {
            panoDisplay.onContextPause();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (panoDisplay != null && needAutoPauseAndResumePlayer()) {
            panoDisplay.onContextResume();
        }
    }

    @Override
    protected void onDestroy() {
        // Destroy is forwarded whatever the hook returns, and before super.onDestroy runs.
        if (panoDisplay != null) {
            panoDisplay.onContextDestroy();
        }
        super.onDestroy();
    }


    protected boolean checkWorkHasOffset(LocalWork localWork) {
        // Builds a source from the work's URL and asks it whether it has an offset.
        ISource source = SourceFactory.create(localWork.getUrl());
        return source.hasOffset();
    }


    protected boolean needAutoPauseAndResumePlayer() {
        return true;
    }
}
