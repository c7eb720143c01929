/*
 * Attaches the seven views of the search-result display screen to the activity's fields through
 * ButterKnife and wires two click handlers. Every lookup uses findRequiredView, so the layout must
 * contain each listed id. The header bar and the buy button get debouncing listeners that forward
 * to onHeaderBarClick and onBtnBuyClick. unbind nulls every field that bind set.
 */
package com.melsatra.insta360air.ui.gallery;

import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.melsatra.insta360air.R;
import com.melsatra.insta360air.widget.HeaderBar;

public class SearchDirsDisplayActivity$$ViewBinder<T extends com.melsatra.insta360air.ui.gallery.SearchDirsDisplayActivity> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.headerBar, "field 'headerBar' and method 'onHeaderBarClick'");
    target.headerBar = finder.castView(view, R.id.headerBar, "field 'headerBar'");
    // The debouncing wrapper lets rapid repeated taps on the header reach the handler only once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.onHeaderBarClick(p0);
      }
    });
    view = finder.findRequiredView(source, R.id.fakeBottom, "field 'fakeBottom'");
    // fakeBottom is stored as a plain View, so no cast is needed.
    target.fakeBottom = view;
    view = finder.findRequiredView(source, R.id.refreshView, "field 'refreshLayout'");
    target.refreshLayout = finder.castView(view, R.id.refreshView, "field 'refreshLayout'");
    view = finder.findRequiredView(source, R.id.recyclerView, "field 'recyclerView'");
    target.recyclerView = finder.castView(view, R.id.recyclerView, "field 'recyclerView'");
    view = finder.findRequiredView(source, R.id.multiSelectFrame, "field 'multiSelectFrame'");
    target.multiSelectFrame = finder.castView(view, R.id.multiSelectFrame, "field 'multiSelectFrame'");
    view = finder.findRequiredView(source, R.id.iv_bg, "field 'ivBg'");
    target.ivBg = finder.castView(view, R.id.iv_bg, "field 'ivBg'");
    view = finder.findRequiredView(source, R.id.btn_buy, "field 'btnBuy' and method 'onBtnBuyClick'");
    target.btnBuy = finder.castView(view, R.id.btn_buy, "field 'btnBuy'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.onBtnBuyClick(p0);
      }
    });
  }

  @Override public void unbind(T target) {
    target.headerBar = null;
    target.fakeBottom = null;
    target.refreshLayout = null;
    target.recyclerView = null;
    target.multiSelectFrame = null;
    target.ivBg = null;
    target.btnBuy = null;
  }
}
