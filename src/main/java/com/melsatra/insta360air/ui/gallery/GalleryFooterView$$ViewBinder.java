/*
 * Butter Knife binder for the gallery footer: bind looks up each of the three views by id and
 * stores it in the matching field, and unbind clears those same fields.
 */
package com.melsatra.insta360air.ui.gallery;

import android.view.View;

import butterknife.ButterKnife;

import com.melsatra.insta360air.R;

public class GalleryFooterView$$ViewBinder<T extends GalleryFooterView> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // rootView is stored as a plain View with no cast; the other two go through castView to their
    // declared field types.
    view = finder.findRequiredView(source, R.id.rootView, "field 'rootView'");
    target.rootView = view;
    view = finder.findRequiredView(source, R.id.btn_buy, "field 'btnBuy'");
    target.btnBuy = finder.castView(view, R.id.btn_buy, "field 'btnBuy'");
    view = finder.findRequiredView(source, R.id.iv_bg_half, "field 'ivBgHalf'");
    target.ivBgHalf = finder.castView(view, R.id.iv_bg_half, "field 'ivBgHalf'");
  }

  @Override public void unbind(T target) {
    target.rootView = null;
    target.btnBuy = null;
    target.ivBgHalf = null;
  }
}
