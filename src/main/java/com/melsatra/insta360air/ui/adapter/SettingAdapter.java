/*
 * Draws a settings screen in a ListView from a SettingConfig that supplies the row count and, for
 * each position, either a group title string or a SettingItem. getView picks one of two view types
 * from isGroupTitle, so title rows and item rows are only recycled into their own layouts. Item
 * rows fill a ViewHolder whose parts are shown or hidden by the item's type. Switch changes go
 * back to the item through a listener cached per item.
 */
package com.melsatra.insta360air.ui.adapter;

import android.content.Context;
import android.graphics.Color;
import android.support.v7.widget.SwitchCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.melsatra.insta360air.R;
import com.melsatra.insta360air.service.setting.SettingConfig;
import com.melsatra.insta360air.service.setting.setting_items.SettingItem;
import com.melsatra.insta360air.util.UIKit;

import java.util.HashMap;
import java.util.Map;

/**
 * 设置
 */
public class SettingAdapter extends BaseAdapter {

    public static final int TYPE_TITLE = 0; // 组标题项
    public static final int TYPE_ITEM = 1;  // 组内项

    private Context context;

    private SettingConfig settingConfig;

    public SettingAdapter(Context context, SettingConfig settingConfig) {
        this.context = context;
        this.settingConfig = settingConfig;
    }

    @Override
    public int getViewTypeCount() {
        // Must match the two values getItemViewType can return, so the list keeps a separate
        // recycling pool for each.
        return 2;
    }

    @Override
    public int getItemViewType(int position) {
        return settingConfig.isGroupTitle(position) ? TYPE_TITLE : TYPE_ITEM;
    }

    @Override
    public int getCount() {
        return settingConfig.getCount();
    }

    @Override
    public Object getItem(int position) {
        return settingConfig.getItem(position);
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        int type = getItemViewType(position);
        switch (type) {
        case TYPE_TITLE:
            convertView = getViewForTitle(position, convertView, parent);
            break;
        case TYPE_ITEM:
            convertView = getViewForItem(position, convertView, parent);
            break;
        }
        return convertView;
    }

    public View getViewForTitle(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.view_setting_fragment_list_group_title, null);
        }
        // The title layout's root must itself be a TextView, and the item at a title position must
        // be a String.
        TextView titleView = (TextView) convertView;
        String title = (String) getItem(position);
        titleView.setText(title);
        return convertView;
    }

    /**
     * Each visible part is set in both branches of its check, since convertView may hold another
     * item's state.
     */
    public View getViewForItem(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder = null;
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.view_setting_fragment_list_group_item, null);
            viewHolder = new ViewHolder();
            ButterKnife.bind(viewHolder, convertView);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        // Title positions go to getViewForTitle, so the item here is expected to be a SettingItem.
        final SettingItem settingItem = (SettingItem) getItem(position);

        viewHolder.primaryTextView.setText(settingItem.getPrimaryText());
        if (settingItem.isEnabled()) {
            viewHolder.primaryTextView.setTextColor(Color.BLACK);
        } else {
            viewHolder.primaryTextView.setTextColor(Color.LTGRAY);
        }

        if (settingItem.getSubText() != null) {
            viewHolder.subTextView.setText(settingItem.getSubText());
            viewHolder.subTextView.setVisibility(View.VISIBLE);
        } else {
            viewHolder.subTextView.setVisibility(View.GONE);
        }

        // type 1: item with an arrow and optional value text
        if (settingItem.getType() == 1) {
            viewHolder.arrowView.setVisibility(View.VISIBLE);
            if (settingItem.getValueText() != null) {
                viewHolder.valueTextView.setText(settingItem.getValueText());
                viewHolder.valueTextView.setVisibility(View.VISIBLE);
            } else {
                viewHolder.valueTextView.setVisibility(View.GONE);
            }
        } else {
            // Any type other than 1 hides both the arrow and the value text.
            viewHolder.arrowView.setVisibility(View.GONE);
            viewHolder.valueTextView.setVisibility(View.GONE);
        }

        // type 2: item with a switch
        if (settingItem.getType() == 2) {
            viewHolder.switcher.setVisibility(View.VISIBLE);
            // This item's listener is installed before setChecked. If the recycled switch flips
            // state, the callback reaches this item with its own value rather than the item that
            // last used the view.
            viewHolder.switcher.setOnCheckedChangeListener(OnSettingItemCheckedChangeListener.forItem(settingItem));
            viewHolder.switcher.setChecked(settingItem.isChecked());
        } else {
            viewHolder.switcher.setVisibility(View.GONE);
        }

        // Runs for every type, although the value text is only visible for type 1.
        if (settingItem.isValueActive()) {
            viewHolder.valueTextView.setTextColor(Color.BLACK);
        } else {
            viewHolder.valueTextView.setTextColor(Color.LTGRAY);
        }

        UIKit.setVisible(viewHolder.redDotView, settingItem.hasUpdate());

        // A row whose next position is a group title hides its divider, and the last row keeps it;
        // with a title at position 5, row 4 has no bottom line.
        if ((position + 1 < getCount()) && getItemViewType(position + 1) == TYPE_TITLE) {
            viewHolder.bottomLine.setVisibility(View.GONE);
        } else {
            viewHolder.bottomLine.setVisibility(View.VISIBLE);
        }

        return convertView;
    }

    /**
     * Relays a switch toggle to its SettingItem by calling setChecked with the button and the new
     * state.
     */
    private static class OnSettingItemCheckedChangeListener implements CompoundButton.OnCheckedChangeListener {

        /**
         * Static, so one listener per item is shared by every adapter instance; lookups depend on
         * SettingItem's equals and hashCode.
         */
        private static Map<SettingItem, OnSettingItemCheckedChangeListener> cache = new HashMap<>();

        /**
         * Returns the cached listener for the item, creating and storing it on first request, so
         * repeated binds reuse the same object.
         */
        public static OnSettingItemCheckedChangeListener forItem(SettingItem item) {
            OnSettingItemCheckedChangeListener listener = cache.get(item);
            if (listener == null) {
                listener = new OnSettingItemCheckedChangeListener(item);
                cache.put(item, listener);
            }
            return listener;
        }

        private SettingItem settingItem;

        private OnSettingItemCheckedChangeListener(SettingItem settingItem) {
            this.settingItem = settingItem;
        }

        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            settingItem.setChecked(buttonView, isChecked);
        }
    }

    /**
     * Fields are filled by ButterKnife.bind in getViewForItem and read on every later bind of the
     * same row.
     */
    public class ViewHolder {
        @Bind(R.id.primaryTextView)
        TextView primaryTextView;
        @Bind(R.id.subTextView)
        TextView subTextView;
        @Bind(R.id.valueTextView)
        TextView valueTextView;
        @Bind(R.id.arrow)
        ImageView arrowView;
        @Bind(R.id.switcher)
        SwitchCompat switcher;
        @Bind(R.id.redDotView)
        View redDotView;
        @Bind(R.id.bottomLine)
        View bottomLine;
    }
}
