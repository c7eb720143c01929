/*
 * Caches the name label and the extra button of a search tag header row, found once by id so that
 * binding code can set the text and the button's action per header.
 */
package com.melsatra.insta360air.community.ui.community.viewholder;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.melsatra.insta360air.R;

public class SearchTagHeaderViewHolder extends RecyclerView.ViewHolder {
    public Button btnHeaderExtra;
    public TextView tvHeaderName;

    public SearchTagHeaderViewHolder(View itemView) {
        super(itemView);
        btnHeaderExtra = itemView.findViewById(R.id.community_search_tags_header_item_extra);
        tvHeaderName = itemView.findViewById(R.id.community_search_tags_header_item_name);
    }
}
