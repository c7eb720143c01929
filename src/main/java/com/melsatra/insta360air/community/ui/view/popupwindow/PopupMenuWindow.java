/*
 * Shows a focusable, outside-dismissable popup listing menu rows, each an icon and title inflated
 * from menu_item for one MenuItem. setItems builds the rows and records each row's clickable
 * layout in linearLayouts in the same order as items, which is what lets setOnItemClickListener
 * map a row index back to its MenuItem. So setItems has to run before the listener is set and
 * before any show call, since every show override sizes the window from items.size().
 */
package com.melsatra.insta360air.community.ui.view.popupwindow;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.melsatra.insta360air.R;
import com.melsatra.insta360air.community.ui.community.bean.MenuItem;
import com.melsatra.insta360air.util.SystemUtils;

import java.util.ArrayList;
import java.util.List;

public class PopupMenuWindow extends PopupWindow {

    private Context mContext;
    /**
     * Clickable row layouts, index-aligned with the items passed to setItems.
     */
    private List<LinearLayout> linearLayouts;
    private List<MenuItem> items;

    public PopupMenuWindow(Context context) {
        super(context);
        mContext =  context;
        linearLayouts = new ArrayList<>();
    }

    public void setItems(List<MenuItem> items) {
        this.items = items;
        LinearLayout linearLayout = new LinearLayout(mContext);
        linearLayout.setOrientation(LinearLayout.VERTICAL);
        for (MenuItem menuIteam:items) {
            View v = LayoutInflater.from(mContext).inflate(R.layout.menu_item,null);
            LinearLayout ll_menu_item = (LinearLayout) v.findViewById(R.id.ll_menu_item);
            // Kept for setOnItemClickListener, which attaches a listener to each stored row by
            // position.
            linearLayouts.add(ll_menu_item);
            ImageView iv_menu_item = (ImageView)v.findViewById(R.id.iv_menu_item);
            iv_menu_item.setImageResource(menuIteam.getResourceId());
            TextView tv_menu_item = (TextView)v.findViewById(R.id.tv_menu_item);
            tv_menu_item.setText(menuIteam.getTitle());
            linearLayout.addView(v);
        }
        setContentView(linearLayout);
        Drawable drawable = mContext.getResources().getDrawable(R.drawable.popup_shape);
        setBackgroundDrawable(drawable);
        setElevation(3);
        setOutsideTouchable(true);
        setFocusable(true);
    }

    public void setOnItemClickListener(final onClickItemListener onClickItemListener){
        for (int i=0;i<linearLayouts.size();i++){
            // Copied into a final local so each anonymous listener captures its own row index.
            final int finalI = i;
            linearLayouts.get(i).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Only indices that exist in items reach the callback; a row beyond the end of
                    // items ignores the click.
                    if (items.size()>finalI)
                        onClickItemListener.onClickItem(finalI,items.get(finalI));
                }
            });
        }
    }

    @Override
    public void showAtLocation(View parent, int gravity, int x, int y) {
        super.showAtLocation(parent, gravity, x, y);
        // Resizes after showing to 200dp wide and 48dp per row, e.g. three items give a height of
        // 144dp converted to pixels.
        update(SystemUtils.dp2px(200),SystemUtils.dp2px(48) * items.size());
    }

    @Override
    public void showAsDropDown(View anchor) {
        super.showAsDropDown(anchor);
        update(SystemUtils.dp2px(200),SystemUtils.dp2px(48) * items.size());
    }

    @Override
    public void showAsDropDown(View anchor, int xoff, int yoff) {
        super.showAsDropDown(anchor, xoff, yoff);
        update(SystemUtils.dp2px(200),SystemUtils.dp2px(48) * items.size());
    }

    @Override
    public void showAsDropDown(View anchor, int xoff, int yoff, int gravity) {
        super.showAsDropDown(anchor, xoff, yoff, gravity);
        update(SystemUtils.dp2px(200),SystemUtils.dp2px(48) * items.size());
    }

    public interface onClickItemListener{
        void onClickItem(int position, MenuItem item);
    }
}
