/*
 * Shows a growing list of live comments in view_live_reaction_item rows, each holding a user name
 * and a message. Comments are only ever appended, either one at a time with a full refresh or in
 * batches reported as a range insert, and CommendViewHolder gets its two text views through
 * ButterKnife. MyItemDecoration adds a fixed gap below every row except the last.
 */
package com.melsatra.insta360air.ui.adapter;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.melsatra.insta360air.R;
import com.melsatra.insta360air.model.fb.Comment;

import java.util.ArrayList;
import java.util.List;

public class LiveCommentAdapter extends RecyclerView.Adapter<LiveCommentAdapter.CommendViewHolder> {

    private Context mContext;

    private List<Comment> comments;

    /**
     * Read only to log the first fully visible position on each bind.
     */
    private LinearLayoutManager mLayoutManager;

    public LiveCommentAdapter(Context context, LinearLayoutManager mLayoutManager) {
        this.mContext = context;
        this.comments = new ArrayList<>();
        this.mLayoutManager = mLayoutManager;
    }

    /**
     * Notifies a full data change instead of a single insert; ArrayList.add returns true, so the
     * refresh always runs.
     */
    public boolean addItem(Comment comment) {
        boolean flag = comments.add(comment);
        if (flag) {
            notifyDataSetChanged();
        }
        return flag;
    }

    /**
     * The added items are reported as inserted together, at the end of the list.
     */
    public boolean addItems(List<Comment> comments) {
        // Inside this method comments is the parameter and this.comments is the field. An empty
        // batch makes addAll return false, so nothing is notified.
        boolean flag = this.comments.addAll(comments);
        if (flag) {
            // The start index is the new count minus the batch size: with 3 stored and 2 added the
            // count is 5, and the range covers positions 3 and 4.
            notifyItemRangeInserted(getItemCount() - comments.size(), comments.size());
        }
        return flag;
    }

    @Override
    public CommendViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Every row uses the same layout; viewType is not consulted.
        View view = LayoutInflater.from(mContext).inflate(R.layout.view_live_reaction_item, parent, false);
        CommendViewHolder holder = new CommendViewHolder(view);
        return holder;
    }

    @Override
    public void onBindViewHolder(CommendViewHolder holder, int position) {
        Comment comment = comments.get(position);
        holder.nameTv.setText(comment.getUserName());
        holder.commentEtv.setText(comment.getMessage());
        Log.i("cyn-test", "position" + mLayoutManager.findFirstCompletelyVisibleItemPosition());
    }

    @Override
    public int getItemCount() {
        return comments.size();
    }

    static class CommendViewHolder extends RecyclerView.ViewHolder {
        @Bind(R.id.tv_name)
        TextView nameTv;
        @Bind(R.id.etv_comment)
        TextView commentEtv;

        public CommendViewHolder(View itemView) {
            super(itemView);
            // Fills nameTv and commentEtv through the matching ViewBinder before onBindViewHolder
            // uses them.
            ButterKnife.bind(this, itemView);
        }
    }

    public static class MyItemDecoration extends RecyclerView.ItemDecoration {

        private int space = 0;

        public MyItemDecoration(int space) {
            this.space = space;
        }

        @Override
        public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
            // Every row but the last gets space pixels below it: with space 8 and four rows, rows
            // 0 to 2 get 8 and row 3 gets 0, so gaps fall only between rows.
            int position = parent.getChildAdapterPosition(view);
            if (position != parent.getAdapter().getItemCount() - 1) {
                outRect.bottom = space;
            }
        }

        @Override
        public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {
            super.onDraw(c, parent, state);
        }
    }
}
