/*
 * Lets the user pick a live broadcast start or end time and returns it to the caller as epoch
 * milliseconds in the result extra "time". initData reads the mode and any existing start and end
 * times from the launching intent, sets the lower bound minTime and the current choice time, and
 * fills the date and time labels. The date and time pickers then edit time in place and refresh
 * the labels through setDate and setTime. confirm checks time against minTime, raised to the
 * present, before returning it; in end mode with the switch off it returns 0 to mean no end time.
 */
package com.melsatra.insta360air.ui.capture;

import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.support.v7.widget.SwitchCompat;
import android.text.format.Time;
import android.widget.CompoundButton;
import android.widget.DatePicker;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.TimePicker;

import butterknife.Bind;
import butterknife.OnClick;

import com.melsatra.insta360air.R;
import com.melsatra.insta360air.service.AirLanguageManager;
import com.melsatra.insta360air.ui.base.BaseActivity;
import com.melsatra.insta360air.ui.base.LayoutId;
import com.melsatra.insta360air.util.UIKit;

import java.text.DateFormat;
import java.util.Date;
import java.util.Locale;

@LayoutId(R.layout.activity_live_time)
public class LiveTimeActivity extends BaseActivity {


    @Bind(R.id.switcher)
    SwitchCompat switcher;
    @Bind(R.id.live_time_title)
    TextView timeTitle;
    @Bind(R.id.tv_live_date)
    TextView tvDate;
    @Bind(R.id.tv_live_hour_minute)
    TextView tvTime;
    @Bind(R.id.set_youtube_end_time)
    RelativeLayout endTimeLayout;
    @Bind(R.id.ll_youtube_end_time)
    LinearLayout endTimeContent;

    /**
     * True when editing the start time, as read from the "start" extra; false selects end-time
     * mode with its on/off switch.
     */
    private boolean isStartOrEnd;
    /**
     * Lower bound that a chosen time must exceed: the present in start mode, and the passed start
     * time (or the present) in end mode.
     */
    private Time minTime;
    /**
     * The chosen time. It stays null until an extra, a picker or the switch sets it, and confirm
     * treats null as nothing changed.
     */
    private Time time;

    @OnClick(R.id.iv_back)
    public void back() {
        finish();
    }

    @OnClick(R.id.live_time_confirm)
    public void confirm() {
        // In end mode with the switch off, the else branch returns 0 without validating any time.
        if (isStartOrEnd || switcher.isChecked()) {
            // 设置开始或结束时间
            Time now = new Time();
            now.setToNow();
            // Raising minTime to the present means a start time that has already passed no longer
            // counts. With a start of 10:00 and a current time of 10:20, an end time of 10:15 is
            // rejected.
            if (minTime.before(now)) {
                minTime.set(now);
            }
            if (time == null){ // 没有修改时间
                finish();
            } else if (time.after(minTime)) { // 时间符合条件，返回设置的时间
                // The result reuses the launching intent, so the caller gets back the extras it
                // sent, with "time" added as milliseconds.
                setResult(RESULT_OK, getIntent().putExtra("time", time.toMillis(false)));
                finish();
            } else { // 时间不符合条件，吐司提示
                toast(getString(R.string.time_before_current_error));
            }
        }else {
            // 设置无结束时间
            setResult(RESULT_OK,getIntent().putExtra("time",0L));
            finish();
        }
    }
    @OnClick(R.id.rl_live_date)
    public void selectData(){

        // Without a prior choice, time starts from the present moment, so the picker opens on
        // today and the current hour and minute are kept.
        if (time == null){
            time = new Time();
            time.setToNow();
        }
        DatePickerDialog datePickerDialog = new DatePickerDialog(this, new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker view, int year, int month, int dayOfMonth) {
                // DatePicker and Time both count months from 0, so the month is copied without
                // adjustment; the hour and minute are left as they were.
                LiveTimeActivity.this.time.year = year;
                LiveTimeActivity.this.time.month = month;
                LiveTimeActivity.this.time.monthDay = dayOfMonth;
                setDate();
            }
        },time.year,time.month, time.monthDay);
        Time timeNow = new Time();
        timeNow.setToNow();
        // Earlier days are blocked here, but an earlier hour on today is not; confirm rejects a
        // time that is not after minTime.
        datePickerDialog.getDatePicker().setMinDate(timeNow.toMillis(false));
        datePickerDialog.show();
    }

    @OnClick(R.id.rl_hour_minute)
    public void selectTime(){
        if (time == null){
            time = new Time();
            time.setToNow();
        }
        TimePickerDialog timePickerDialog = new TimePickerDialog(this, new TimePickerDialog.OnTimeSetListener() {
            @Override
            public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
                LiveTimeActivity.this.time.hour = hourOfDay;
                LiveTimeActivity.this.time.minute = minute;
                setTime();
            }
        },time.hour, time.minute,true);
        timePickerDialog.show();
    }

    @Override
    protected void initUI() {

    }

    @Override
    protected void initData() {
        // getExtras() must be non-null, so callers have to pass extras. A missing "startTime" or
        // "endTime" reads as 0, which is treated as unset, and a missing "start" reads as false,
        // which selects end mode.
        isStartOrEnd = getIntent().getExtras().getBoolean("start");
        long startTime = getIntent().getExtras().getLong("startTime");
        long endTime = getIntent().getExtras().getLong("endTime");
        minTime = new Time();

        if (isStartOrEnd){ // start time
            // Start mode hides the end-time switch row.
            UIKit.setVisible(endTimeLayout,false);
            if (startTime == 0L){
                // 开始时间没有设置，显示当前时间
                minTime.setToNow();
            }else {
                // 开始时间设置了，显示开始时间
                time = new Time();
                time.set(startTime);
                minTime.setToNow();
            }
        }else { // end time
            // Registered before setChecked below, so that turning the switch on fills a default
            // time and shows the date and time row.
            switcher.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                    //结束时间的布局
                    if (!isStartOrEnd){
                        UIKit.setVisible(endTimeContent,isChecked);
                        if (isChecked){
                            // 结束时间默认为开始时间 + １小时
                            time = new Time();
                            // The default end is minTime plus 3,600,000 ms, which is one hour: a
                            // start of 20:00 gives 21:00.
                            time.set(minTime.toMillis(false) + 60 * 60 * 1000L);
                            setDate();
                            setTime();
                        }
                    }
                }
            });

            UIKit.setVisible(endTimeLayout,true);
            // If setChecked changes the switch state, the listener runs at this point while
            // minTime is still a blank Time. The passed end time applied below then replaces the
            // time the listener set.
            switcher.setChecked(endTime != 0);
            UIKit.setVisible(endTimeContent,endTime != 0);

            if (startTime == 0L){
                // 开始时间没有设置，显示当前时间
                minTime.setToNow();
            }else {
                // 有开始时间，显示开始时间之后的时间
                minTime.set(startTime);
            }

            if (endTime != 0) {
                // 有结束时间，显示结束时间
                time = new Time();
                time.set(endTime);
            }

        }
        // The labels are filled after every branch, so they show either the passed time or the
        // placeholder text when time is null.
        setDate();
        setTime();
        if (isStartOrEnd){
            timeTitle.setText(getString(R.string.youtube_start_time));
        }else {
            timeTitle.setText(getString(R.string.youtube_end_time));
        }
    }

    private void setDate(){

        if (time == null){
            tvDate.setText(getString(R.string.youtube_start_time_default));
        }else {

            // The date is formatted in MEDIUM style, with a Chinese locale when the current
            // language name matches the fixed string and English otherwise. setTime below follows
            // the same rule in SHORT style.
            Date date = new Date(time.toMillis(false));
            String dateStr;
            if (AirLanguageManager.getInstance().isCurrentLanguage("\u4e2d\u6587")) {
                dateStr = DateFormat.getDateInstance(DateFormat.MEDIUM, Locale.CHINESE).format(date);
            } else {
                dateStr = DateFormat.getDateInstance(DateFormat.MEDIUM, Locale.ENGLISH).format(date);
            }
            tvDate.setText(dateStr);
        }
    }

    private void setTime(){

        if (time == null){
            // With no chosen time the time label is blank, while setDate shows the default text in
            // the date label.
            tvTime.setText("");
        }else {
            Date date = new Date(time.toMillis(false));
            String timeStr;
            if (AirLanguageManager.getInstance().isCurrentLanguage("\u4e2d\u6587")) {
                timeStr = DateFormat.getTimeInstance(DateFormat.SHORT, Locale.CHINESE).format(date);
            } else {
                timeStr = DateFormat.getTimeInstance(DateFormat.SHORT, Locale.ENGLISH).format(date);
            }
            tvTime.setText(timeStr);
        }
    }

}
