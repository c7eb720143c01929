/*
 * Connects the three text views of a music row to a MusicAdapter.ViewHolder: bind looks each one
 * up by id in the source view, fails if one is absent, and casts it into the holder's field, while
 * unbind clears the same three fields.
 */
package com.melsatra.insta360air.ui.adapter;

import android.view.View;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.melsatra.insta360air.R;

public class MusicAdapter$ViewHolder$$ViewBinder<T extends MusicAdapter.ViewHolder> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.tv_num, "field 'tvNum'");
    target.tvNum = finder.castView(view, R.id.tv_num, "field 'tvNum'");
    view = finder.findRequiredView(source, R.id.tv_music_name, "field 'tvName'");
    target.tvName = finder.castView(view, R.id.tv_music_name, "field 'tvName'");
    view = finder.findRequiredView(source, R.id.tv_music_style, "field 'tvStyle'");
    target.tvStyle = finder.castView(view, R.id.tv_music_style, "field 'tvStyle'");
  }

  @Override public void unbind(T target) {
    target.tvNum = null;
    target.tvName = null;
    target.tvStyle = null;
  }
}
