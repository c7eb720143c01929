/*
 * Copies views from the fragment's inflated layout into its package-private fields and wires two
 * click handlers through ButterKnife's Finder. bind looks up each id with findRequiredView, which
 * fails with the quoted description if the view is absent. It then casts the view to the field's
 * type and stores it. The header bar and buy button also get listeners that forward to the
 * fragment's handlers. unbind nulls the same seven fields, so bind must run on an inflated layout
 * before the fragment uses any of them.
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

public class ListDirItemsFragment$$ViewBinder<T extends ListDirItemsFragment>
        implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view = finder.findRequiredView(source, R.id.headerBar, "field 'headerBar' and method 'onHeaderBarClick'");
    target.headerBar = finder.castView(view, R.id.headerBar, "field 'headerBar'");
    // DebouncingOnClickListener drops a click that arrives while an earlier one is still pending,
    // so a rapid double tap calls onHeaderBarClick once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.onHeaderBarClick(p0);
      }
    });
    // fakeBottom is declared as a plain View, so it is stored without a castView step.
    View fakeBottomView = finder.findRequiredView(source, R.id.fakeBottom, "field 'fakeBottom'");
    target.fakeBottom = fakeBottomView;
    View refreshView = finder.findRequiredView(source, R.id.refreshView, "field 'refreshLayout'");
    target.refreshLayout = finder.castView(refreshView, R.id.refreshView, "field 'refreshLayout'");
    View recyclerView = finder.findRequiredView(source, R.id.recyclerView, "field 'recyclerView'");
    target.recyclerView = finder.castView(recyclerView, R.id.recyclerView, "field 'recyclerView'");
    View multiSelectFrameView = finder.findRequiredView(source, R.id.multiSelectFrame, "field 'multiSelectFrame'");
    target.multiSelectFrame = finder.castView(multiSelectFrameView, R.id.multiSelectFrame, "field 'multiSelectFrame'");
    View ivBgView = finder.findRequiredView(source, R.id.iv_bg, "field 'ivBg'");
    target.ivBg = finder.castView(ivBgView, R.id.iv_bg, "field 'ivBg'");
    View btnBuyView = finder.findRequiredView(source, R.id.btn_buy, "field 'btnBuy' and method 'onBtnBuyClick'");
    target.btnBuy = finder.castView(btnBuyView, R.id.btn_buy, "field 'btnBuy'");
    btnBuyView.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.onBtnBuyClick(p0);
      }
    });
  }

  /**
   * Clears exactly the fields that bind set, so the fragment no longer references the views after
   * they are torn down.
   */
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
