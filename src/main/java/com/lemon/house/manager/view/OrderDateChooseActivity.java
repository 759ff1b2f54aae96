/*
 * Lets the user pick a stay as a date range on a calendar that runs from today to one year ahead.
 * The incoming startTime and endTime are preselected, and each multi-day booking in the "inTimes"
 * extra is marked on the calendar. The middle nights of those bookings cannot be selected.
 * Confirming with at least two dates returns them under "data" with RESULT_CODE_DATES and closes
 * the screen.
 */
package com.lemon.house.manager.view;

import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.widget.Button;

import com.lemon.house.manager.R;
import com.lemon.house.manager.application.KyptApplication;
import com.lemon.house.manager.util.AppUtils;
import com.lemon.house.manager.util.ToastUtil;
import com.lemon.house.manager.entity.RoomInTimeEntity;
import com.squareup.timessquare.CalendarCellDecorator;
import com.squareup.timessquare.CalendarCellView;
import com.squareup.timessquare.CalendarPickerView;
import com.squareup.timessquare.DefaultDayViewAdapter;

import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.List;

public class OrderDateChooseActivity extends BaseActivity implements View.OnClickListener {

    CalendarPickerView calendarView;
    Button okButton;
   /**
    * Comes from the "inTimes" extra and is iterated in setupCalendar without a null check.
    */
   public List<RoomInTimeEntity> roomInTimes;
   private String startDate;
   private String endDate;

   /**
    * Result code the caller receives along with the chosen dates.
    */
   public static int RESULT_CODE_DATES = 101;
   @Override
   protected void onCreate(Bundle savedInstanceState) {
      super.onCreate(savedInstanceState);
      setContentView(R.layout.activity_date_choose);
      KyptApplication.getInstance().addActivity(this);
      startDate =getIntent().getStringExtra("startTime");
      endDate = getIntent().getStringExtra("endTime");
      roomInTimes=(List<RoomInTimeEntity>)getIntent() .getSerializableExtra("inTimes");
      setTitleBar("入住时间选择");
      findViews();
      setupCalendar();
      setListeners();
   }

   private void findViews() {
      calendarView = (CalendarPickerView) findViewById(R.id.calendar_view);
      okButton = (Button) findViewById(R.id.ok);
   }

   private void setListeners() {
      okButton.setOnClickListener(this);
   }

   private void setupCalendar() {
      final Calendar nextYear = Calendar.getInstance();
      nextYear.add(Calendar.YEAR, 1);

	calendarView.setCustomDayView(new DefaultDayViewAdapter());
      Calendar inputDate=Calendar.getInstance();
      List<Date> dates=new ArrayList<Date>();
      // If a date fails to parse, these defaults preselect today and tomorrow.
      int offDays = 0,totalDays=1;
      SimpleDateFormat sf = new SimpleDateFormat("yyyy-MM-dd");
      String todaysDate=sf.format(new Date());
      try {
         offDays=AppUtils.daysBetweenDates(todaysDate,startDate);
         totalDays=AppUtils.daysBetweenDates(startDate,endDate);
      } catch (Exception e) {
         e.printStackTrace();
      }
      // Offsets are counted from today: with startDate two days ahead and a three-night stay, the
      // preselected dates are today+2 and today+5.
      inputDate.add(Calendar.DATE, offDays);
      dates.add(inputDate.getTime());
      inputDate.add(Calendar.DATE, totalDays);
      dates.add(inputDate.getTime());

      ArrayList<Long> selectList = new ArrayList<Long>();
      ArrayList< Long> enableList = new ArrayList<Long>();
      ArrayList< Long> disableList = new ArrayList<Long>();
      ArrayList< Long> checkList = new ArrayList<Long>();
      for (RoomInTimeEntity roomInTime : roomInTimes) {
         // Compares the first 10 characters, the yyyy-MM-dd part, so a booking that starts and
         // ends on the same day is skipped.
         if(!roomInTime.inTime.substring(0,10).equals(roomInTime.outTime.substring(0,10))){//剔除同日
            int selectTotalDays=1,offDays2=0;
            try {
               offDays2=AppUtils.daysBetweenDates(todaysDate,roomInTime.inTime);
               selectTotalDays=AppUtils.daysBetweenDates(roomInTime.inTime,roomInTime.outTime);
            } catch (Exception e) {
               e.printStackTrace();
            }
            Calendar night=Calendar.getInstance();
            // With check-in on day D and checkout on D+3, selectTotalDays is 3: selectList gets
            // D+1 and D+2, disableList gets D, D+1 and D+2, checkList gets D, and enableList gets
            // D+3.
            for (int y = 1; y < selectTotalDays; y++) {
               night.setTimeInMillis(AppUtils.parseDateToMillis(roomInTime.inTime));
               night.add(Calendar.DATE, y );
               selectList.add(night.getTimeInMillis());
            }
            Calendar bookedDay=Calendar.getInstance();
            for (int x = 0; x < selectTotalDays; x++) {
               bookedDay.setTimeInMillis(AppUtils.parseDateToMillis(roomInTime.inTime));
               bookedDay.add(Calendar.DATE, x);
               disableList.add(bookedDay.getTimeInMillis());
            }
            checkList.add(AppUtils.parseDateToMillis(roomInTime.inTime));
            enableList.add(AppUtils.parseDateToMillis(roomInTime.outTime));
         }
      }
      // The middle nights of other bookings cannot be chosen; a decorator marks the booked nights,
      // their check-in days and the checkout days.
      calendarView.setDateSelectableFilter(new CalendarPickerView.DateSelectableFilter() {
         @Override
         public boolean isDateSelectable(Date date) {
            // The check-in and checkout days are not in selectList, so a new stay can still start
            // or end on them.
            return !selectList.contains(date.getTime());
         }
      });

      calendarView.setDecorators(Collections.<CalendarCellDecorator>singletonList(new CalendarCellDecorator() {
         @Override
         public void decorate(CalendarCellView cellView, Date date) {
            // The check-in day is also in disableList, so checkList is tested first; checkout days
            // are drawn in orange and the other marks in red.
            String mark = checkList.contains(date.getTime()) ? "入住" : disableList.contains(date.getTime()) ? "已订" : enableList.contains(date.getTime()) ? "离店" : null;
            if (mark != null) {
               cellView.getDayOfMonthTextView().setText(Html.fromHtml("<font color='" + (mark.equals("离店") ? "#ff8800" : "#e04040") + "'>" + cellView.getDayOfMonthTextView().getText() + "<br><small>" + mark + "</small></font>"));
            }
         }
      }));
      // The filter and decorator are set before init, and the range mode preselects the two
      // computed dates.
      calendarView.init(new Date(), nextYear.getTime())
          .inMode(CalendarPickerView.SelectionMode.RANGE)
          .withSelectedDates(dates);
   }
   
   @Override
   public void onClick(View v) {
      switch (v.getId()) {
      case R.id.ok:
         List<Date> dates=calendarView.getSelectedDates();
         // In range mode a single selected date means no checkout day has been chosen yet.
         if(dates.size()<=1){
        	 ToastUtil.show(this, "请选择离店时间");
        	 return;
         }
         Intent intent = new Intent();
         // The selected dates are cast to Serializable so they can be returned in the intent.
         intent.putExtra("data", (Serializable) dates);
         setResult(RESULT_CODE_DATES, intent);
         finish();
         break;
      }
   }
}
