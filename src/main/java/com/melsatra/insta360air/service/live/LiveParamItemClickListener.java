/*
 * Callback for a tapped option row, given its view and position.
 */
package com.melsatra.insta360air.service.live;

import android.view.View;

public interface LiveParamItemClickListener {
    void onItemClick(View view, int position);
}
