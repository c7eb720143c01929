/*
 * Shows the items of a share album in a RecyclerView, each with a thumbnail, a 1-based index,
 * upload progress or a retry control, and an editable description. Drag reordering arrives through
 * onItemMove, which swaps items in mData, refreshes the rows and posts AlbumItemChangeEvent on the
 * default EventBus. Each item owns one MyTextWatcher, kept in watcherMap. The watcher copies typed
 * text into the item and caps the description at MAXLINES lines.
 */
package com.melsatra.insta360air.ui.adapter;

import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;

import cn.bingoogolapple.androidcommon.adapter.BGARecyclerViewAdapter;
import cn.bingoogolapple.androidcommon.adapter.BGAViewHolderHelper;

import com.melsatra.insta360air.R;
import com.melsatra.insta360air.event.AlbumItemChangeEvent;
import com.melsatra.insta360air.log.Logger;
import com.melsatra.insta360air.model.share.ShareAlbumItem;
import com.melsatra.insta360air.ui.share.ShareAlbumActivity;
import com.bumptech.glide.Glide;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;

public class ShareAlbumAdapter extends BGARecyclerViewAdapter<ShareAlbumItem> implements ShareAlbumActivity.ItemTouchHelperAdapter{

    public static final Logger logger = Logger.getLogger(ShareAlbumAdapter.class);

    private static final int MAXLINES = 3;

    public ShareAlbumAdapter(RecyclerView recyclerView) {
        super(recyclerView, R.layout.view_share_album_item);
        // Stable ids come from each item's hashCode in getItemId, so items keep their identity
        // while being moved.
        setHasStableIds(true);
    }

    @Override
    public void onItemMove(int fromPosition, int toPosition) {
        //交换mData里的数据
        Collections.swap(mData,fromPosition,toPosition);
        //通知条目数据移动
        notifyItemMoved(fromPosition,toPosition);
        //当条目移动后,对应的data的数据也要改变处理,因此我们要通知条目相应的数据也发生改变，以便数据能统一
        notifyDataSetChangedWrapper();
        EventBus.getDefault().post(new AlbumItemChangeEvent());
    }

    @Override
    public long getItemId(int position) {
        ShareAlbumItem item = mData.get(position);
        return item.hashCode();
    }

    @Override
    protected void fillData(BGAViewHolderHelper helper, int position, final ShareAlbumItem item) {
        logger.i("zxz", "fillData: " + getItemCount());
        if (item.getThumbFile() != null){
            Glide.with(mContext).load(item.getThumbFile()).into(helper.getImageView(R.id.thumbImageView));
        } else{
            Glide.with(mContext).load(R.mipmap.album_ic_default).into(helper.getImageView(R.id.thumbImageView));
        }
        // The index comes from the position and is not stored on the item, so a swap needs a full
        // redraw to renumber.
        helper.getTextView(R.id.indexTextView).setText(""+(position + 1));

        if (item.isFail()){
            helper.getTextView(R.id.progressTextView).setVisibility(View.GONE);
            helper.getView(R.id.retryView).setVisibility(View.VISIBLE);
        } else{
            // Progress is shown as a percentage, so 42 becomes "42%".
            helper.getTextView(R.id.progressTextView).setText(item.getProgress() + "%");
            helper.getTextView(R.id.progressTextView).setVisibility(View.VISIBLE);
            helper.getView(R.id.retryView).setVisibility(View.GONE);
        }

        EditText editText = helper.getView(R.id.descriptionEditText);
        // The tag holds the watcher attached during the previous bind. Removing it first stops
        // setText below from writing this item's text into the item the view showed before.
        Object oldWatcher = editText.getTag(R.id.descriptionEditText);
        if (oldWatcher instanceof TextWatcher) {
            editText.removeTextChangedListener((TextWatcher) oldWatcher);
        }
        // A focused field is left alone so a rebind does not replace text the user is typing.
        if (!editText.isFocused()){
            editText.setHint(item.getHintText());
            editText.setText(item.getEditText());
        }
        MyTextWatcher textWatcher = watcherMap.get(item);
        if (textWatcher == null) {
            textWatcher = new MyTextWatcher(item);
            watcherMap.put(item, textWatcher);
        }
        // The watcher of the previous bind is removed above, so each EditText has only one watcher.
        textWatcher.setEditText(editText);
        editText.addTextChangedListener(textWatcher);
        editText.setTag(R.id.descriptionEditText, textWatcher);
    }

    private Map<ShareAlbumItem, MyTextWatcher> watcherMap = new HashMap<>();

    private class MyTextWatcher implements TextWatcher {
        private EditText editText;
        private ShareAlbumItem item;

        public MyTextWatcher(ShareAlbumItem item) {
            this.item = item;
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            // Over MAXLINES lines, one character is dropped. If the caret is collapsed and
            // strictly inside the text, the character before it goes; otherwise the last one goes.
            // So "abcdef" with the caret at 3 becomes "abdef".
            if (editText.getLineCount() > MAXLINES) {
                String str = s.toString();
                int cursorStart = editText.getSelectionStart();
                int cursorEnd = editText.getSelectionEnd();
                if (cursorStart == cursorEnd && cursorStart < str.length() && cursorStart >= 1) {
                    str = str.substring(0, cursorStart - 1) + str.substring(cursorStart);
                } else {
                    str = str.substring(0, s.length() - 1);
                }
                // setText fires this watcher again, so characters keep being dropped until the
                // text fits in MAXLINES lines; the caret then moves to the end.
                editText.setText(str);
                editText.setSelection(editText.getText().length());
            }
        }

        @Override
        public void afterTextChanged(Editable s) {
            // Reads from the bound EditText, so setEditText must have been called before text
            // changes arrive.
            item.setEditText(editText.getText().toString());
        }

        public void setEditText(EditText editText) {
            this.editText = editText;
        }
    }
}
