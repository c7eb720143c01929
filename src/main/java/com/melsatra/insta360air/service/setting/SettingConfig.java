/*
 * Lays out the settings as one flat list of rows for a list that asks by position, where each
 * group contributes a title row followed by its items. The constructor fills three fixed groups,
 * then init records the starting row of each group in an insertion-ordered map. getCount,
 * isGroupTitle and getItem all read that layout. hasUpdate asks every group whether any of its
 * items has an update.
 */
package com.melsatra.insta360air.service.setting;

import com.melsatra.insta360air.R;
import com.melsatra.insta360air.log.Logger;
import com.melsatra.insta360air.service.setting.setting_items.Item_about;
import com.melsatra.insta360air.service.setting.setting_items.Item_auto_stop;
import com.melsatra.insta360air.service.setting.setting_items.Item_clear_cache;
import com.melsatra.insta360air.service.setting.setting_items.Item_facebook_binding;
import com.melsatra.insta360air.service.setting.setting_items.Item_fb_youtube_share_quality;
import com.melsatra.insta360air.service.setting.setting_items.Item_image_share_quality;
import com.melsatra.insta360air.service.setting.setting_items.Item_instruction_advanced;
import com.melsatra.insta360air.service.setting.setting_items.Item_instruction_beginner;
import com.melsatra.insta360air.service.setting.setting_items.Item_language;
import com.melsatra.insta360air.service.setting.setting_items.Item_live;
import com.melsatra.insta360air.service.setting.setting_items.Item_logo_choice;
import com.melsatra.insta360air.service.setting.setting_items.Item_question_and_feedback;
import com.melsatra.insta360air.service.setting.setting_items.Item_seamless;
import com.melsatra.insta360air.service.setting.setting_items.Item_shutter_voice;
import com.melsatra.insta360air.service.setting.setting_items.Item_stitching_problem;
import com.melsatra.insta360air.service.setting.setting_items.Item_storage_location;
import com.melsatra.insta360air.service.setting.setting_items.Item_watermark;
import com.melsatra.insta360air.service.setting.setting_items.Item_weibo_binding;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class SettingConfig {
    public static final Logger logger = Logger.getLogger(SettingConfig.class);
    private static final SettingConfig instance = new SettingConfig();
    private List<SettingGroup> groups;
    /**
     * Maps the row of each group title to its group; filled once by init and iterated in insertion
     * order, which is ascending row order.
     */
    private Map<Integer, SettingGroup> cache;

    private SettingConfig() {
        groups = new ArrayList<>();
        cache = new LinkedHashMap<>();
        init();
    }

    public static SettingConfig getInstance() {
        return instance;
    }

    /**
     * Sums each group's rows including its title: 7 + 8 + 6 = 21 for the groups filled here.
     */
    public int getCount() {
        int count = 0;
        for (SettingGroup group : groups) {
            count += group.getCount();
        }
        return count;
    }

    public boolean isGroupTitle(int position) {
        Set<Integer> titlePositions = cache.keySet();
        return titlePositions.contains(position);
    }

    /**
     * Returns the group name as a String for a title row and the SettingItem for any other row, so
     * callers check isGroupTitle to tell them apart.
     */
    public Object getItem(int position) {
        Set<Integer> titlePositions = cache.keySet();
        for (Integer titlePosition : titlePositions) {
            SettingGroup group = cache.get(titlePosition);
            // Skips groups that end before this row; because titles are visited in ascending
            // order, the first group not skipped is the one holding the row.
            if (position >= titlePosition + group.getCount()) {
                continue;
            }
            if (position == titlePosition) {
                return group.getName();
            } else {
                // Subtracts the title row: row 9 falls in the group titled at 7, giving item index
                // 9 - 7 - 1 = 1, the second item of that group.
                int itemPosition = position - titlePosition - 1;
                return group.getItem(itemPosition);
            }
        }
        // Reached for rows at or beyond the total count, such as 21 here.
        return null;
    }

    private void init() {
        // All groups must be added before the loop below, since the title map is built only once
        // and a group added later would get no rows.
        fillSettingData();

        // Title rows come out as 0, 7 and 15, since the groups take 7, 8 and 6 rows.
        int position = 0;
        for (int i = 0; i < groups.size(); i++) {
            SettingGroup group = groups.get(i);
            cache.put(position, group);
            position += group.getCount();
        }
    }

    private void fillSettingData() {
        //拍摄设置
        SettingGroup group0 = new SettingGroup(R.string.shooting_set);
        group0.addItem(new Item_auto_stop());
        group0.addItem(new Item_stitching_problem());
        group0.addItem(new Item_seamless());
        group0.addItem(new Item_shutter_voice());
        group0.addItem(new Item_logo_choice());
        group0.addItem(new Item_storage_location());
        addGroup(group0);

        //app设置
        SettingGroup group1 = new SettingGroup(R.string.app_set);
        group1.addItem(new Item_language());
        group1.addItem(new Item_fb_youtube_share_quality());
        group1.addItem(new Item_image_share_quality());
        group1.addItem(new Item_watermark());
        group1.addItem(new Item_clear_cache());
        group1.addItem(new Item_facebook_binding());
        group1.addItem(new Item_weibo_binding());
        addGroup(group1);

        //其他设置
        SettingGroup group2 = new SettingGroup(R.string.other_set);
        group2.addItem(new Item_live());
        group2.addItem(new Item_instruction_beginner());
        group2.addItem(new Item_instruction_advanced());
        group2.addItem(new Item_question_and_feedback());
        group2.addItem(new Item_about());
        addGroup(group2);
    }

    private void addGroup(SettingGroup group) {
        groups.add(group);
    }

    public boolean hasUpdate() {
        for(SettingGroup group : groups) {
            if (group.hasUpdate()) return true;
        }
        return false;
    }

}
