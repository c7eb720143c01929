/*
 * Backs a three-row gender picker (not set, male, female) with a tick on the selected row. The
 * selection is stored as a row index; setSelectedGender and getSelectedGender convert between that
 * index and an outside code where 0 is male, 1 is female and anything else is not set. Tapping a
 * row stores its position and redraws all rows, so only one tick shows.
 */
package com.melsatra.insta360air.community.ui.user.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;

import cn.bingoogolapple.androidcommon.adapter.BGARecyclerViewAdapter;
import cn.bingoogolapple.androidcommon.adapter.BGAViewHolderHelper;

import com.melsatra.insta360air.R;

import java.util.ArrayList;
import java.util.List;

public class GenderAdapter extends BGARecyclerViewAdapter<String> {
    /**
     * Row index of the ticked entry: 0 not set, 1 male, 2 female, in the order the constructor
     * adds the labels.
     */
    private int mSelectedGender;

    public GenderAdapter(Context context, RecyclerView recyclerView) {
        super(recyclerView, R.layout.recyclerview_item_gender);
        // Sets the inherited mContext, which fillData needs to load the tick drawable.
        mContext = context;

        List<String> genders = new ArrayList<>();
        genders.add(context.getString(R.string.not_set));
        genders.add(context.getString(R.string.male));
        genders.add(context.getString(R.string.female));
        addMoreData(genders);
    }

    public void setSelectedGender(int gender) {
        // Moves the code down one row because row 0 is "not set"; for example, gender 1 selects
        // row 2 (female), and -1 or any other value selects row 0.
        switch (gender) {
            case 0:
                mSelectedGender = 1;
                break;
            case 1:
                mSelectedGender = 2;
                break;
            default:
                mSelectedGender = 0;
                break;
        }
        notifyDataSetChanged();
    }

    /**
     * @return 0: Male, 1: Female, -1: Not set
     */
    public int getSelectedGender() {
        int gender = 0;
        switch (mSelectedGender) {
            case 0:
                gender = -1;
                break;
            case 1:
                gender = 0;
                break;
            default:
                gender = 1;
                break;
        }
        return gender;
    }

    @Override
    protected void fillData(BGAViewHolderHelper helper, final int position, String model) {
        // Both branches set the drawable because a recycled view may still show another row's
        // tick.
        if (mSelectedGender == position) {
            ImageView ivGenderTick = helper.getImageView(R.id.iv_gender_tick);
            ivGenderTick.setImageDrawable(mContext.getResources().getDrawable(R.mipmap.ic_tick2));
        } else {
            ImageView ivGenderTick = helper.getImageView(R.id.iv_gender_tick);
            ivGenderTick.setImageDrawable(null);
        }

        helper.getTextView(R.id.tv_gender).setText(model);
        helper.getConvertView().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mSelectedGender = position;
                notifyDataSetChanged();
            }
        });
    }
}
