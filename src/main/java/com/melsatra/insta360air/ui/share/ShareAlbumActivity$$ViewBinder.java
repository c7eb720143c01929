/*
 * Connects the views of an inflated share-album screen to the fields of a ShareAlbumActivity and
 * sends their clicks to that activity's handlers. bind looks up each view by id through the given
 * Finder, casts it to the field's type and stores it on the target. unbind later clears those same
 * field references. Every lookup uses findRequiredView, so the layout must contain each id listed
 * here.
 */
package com.melsatra.insta360air.ui.share;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.melsatra.insta360air.R;

/**
 * The type bound means T is ShareAlbumActivity or a subclass of it, which gives the code direct
 * access to the package-visible fields and the public handlers it assigns.
 */
public class ShareAlbumActivity$$ViewBinder<T extends ShareAlbumActivity> implements ButterKnife.ViewBinder<T> {
    /**
     * Each description string passed to the Finder names the field or method the view feeds, so a
     * missing or wrongly typed view can be reported against that member.
     */
    @Override
    public void bind(final ButterKnife.Finder finder, final T target, Object source) {
        View view;
        // rootView is declared as a plain View, so it is stored without the castView step that the
        // other fields go through.
        view = finder.findRequiredView(source, R.id.rootView, "field 'rootView'");
        target.rootView = view;
        view = finder.findRequiredView(source, R.id.recyclerView, "field 'recyclerView'");
        target.recyclerView = finder.castView(view, R.id.recyclerView, "field 'recyclerView'");
        view = finder.findRequiredView(source, R.id.uploadToServerCheckBox, "field 'uploadToServerCheckBox'");
        target.uploadToServerCheckBox = finder.castView(view, R.id.uploadToServerCheckBox, "field 'uploadToServerCheckBox'");
        view = finder.findRequiredView(source, R.id.recommendCheckBox, "field 'recommendCheckBox'");
        target.recommendCheckBox = finder.castView(view, R.id.recommendCheckBox, "field 'recommendCheckBox'");
        // The share button is both stored in a field and given a click listener.
        // DebouncingOnClickListener forwards the click to doClick, which passes the clicked view
        // on to the activity.
        view = finder.findRequiredView(source, R.id.shareBtn, "field 'shareButton' and method 'onShareButtonClick'");
        target.shareButton = finder.castView(view, R.id.shareBtn, "field 'shareButton'");
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onShareButtonClick(p0);
            }
        });
        view = finder.findRequiredView(source, R.id.titleEditText, "field 'titleEditText'");
        target.titleEditText = finder.castView(view, R.id.titleEditText, "field 'titleEditText'");
        view = finder.findRequiredView(source, R.id.wordLimitTextView, "field 'wordLimitTextView'");
        target.wordLimitTextView = finder.castView(view, R.id.wordLimitTextView, "field 'wordLimitTextView'");
        // The header title works as a second back control: it is stored in titleTextView, and its
        // click calls the same onBackClick as the back button.
        view = finder.findRequiredView(source, R.id.headerBar_title, "field 'titleTextView' and method 'onBackClick'");
        target.titleTextView = finder.castView(view, R.id.headerBar_title, "field 'titleTextView'");
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onBackClick(p0);
            }
        });
        view = finder.findRequiredView(source, R.id.rl_music, "field 'rlMusic' and method 'onMusicClick'");
        target.rlMusic = finder.castView(view, R.id.rl_music, "field 'rlMusic'");
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onMusicClick(p0);
            }
        });
        view = finder.findRequiredView(source, R.id.tv_music_name, "field 'tvMusicName'");
        target.tvMusicName = finder.castView(view, R.id.tv_music_name, "field 'tvMusicName'");
        view = finder.findRequiredView(source, R.id.uploadToServerTextView, "field 'uploadToServerTextView'");
        target.uploadToServerTextView = finder.castView(view, R.id.uploadToServerTextView, "field 'uploadToServerTextView'");
        view = finder.findRequiredView(source, R.id.recommendTextView, "field 'recommendTextView'");
        target.recommendTextView = finder.castView(view, R.id.recommendTextView, "field 'recommendTextView'");
        // addPhotoEntry and headerBar_backBtn get click handlers but no fields, so unbind has
        // nothing of theirs to clear.
        view = finder.findRequiredView(source, R.id.addPhotoEntry, "method 'addMoreItems'");
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.addMoreItems(p0);
            }
        });
        view = finder.findRequiredView(source, R.id.headerBar_backBtn, "method 'onBackClick'");
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onBackClick(p0);
            }
        });
    }

    @Override
    public void unbind(T target) {
        // Only field references are set to null; the click listeners attached in bind stay on the
        // views.
        target.rootView = null;
        target.recyclerView = null;
        target.uploadToServerCheckBox = null;
        target.recommendCheckBox = null;
        target.shareButton = null;
        target.titleEditText = null;
        target.wordLimitTextView = null;
        target.titleTextView = null;
        target.rlMusic = null;
        target.tvMusicName = null;
        target.uploadToServerTextView = null;
        target.recommendTextView = null;
    }
}
