/*
 * Shows a reminder setup dialog with date and time buttons that open the platform pickers, seven
 * weekday toggles, a repeat-weekly box and a sound-type spinner that plays a short preview. show()
 * inflates the layout and calls setComponent to bind and color the views. The pickers and toggles
 * then edit calendarPicker and the checked array, which share state with getDateString and
 * updateDay. Done packs those into a CalendarModel and passes it to CommonModule.uniqueCast, Clear
 * passes a model with time 0, and Cancel sends nothing. Every button stops a preview that is still
 * playing.
 */
package com.renvatec.apps.module.common.view;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.support.v7.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.DatePicker;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.TimePicker;

import com.renvatec.apps.framework.module.ModMgr;
import com.renvatec.apps.framework.theme.ThemeUtil;
import com.renvatec.apps.framework.utility.CheckValidate;
import com.renvatec.apps.framework.utility.FormatUtil;
import com.renvatec.apps.module.common.CommonModule;
import com.renvatec.apps.module.common.model.CalendarModel;
import com.renvatec.apps.note.R;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class DefaultDateTimePicker implements DatePickerDialog.OnDateSetListener, TimePickerDialog.OnTimeSetListener,
		View.OnClickListener {

	private Button dateButton;

	private Button timeButton;

	private ImageView calendarButton;

	private ImageView clockButton;

	private ImageView alarmButton;

	private Button btn1;

	private Button btn2;

	private Button btn3;

	private Button btn4;

	private Button btn5;

	private Button btn6;

	private Button btn7;

	/**
	 * One flag per weekday, indexed like Date.getDay (0 is Sunday); allocated in setComponent, so
	 * it is null until show() runs.
	 */
	private boolean[] checked;

	private Activity mActivity;

	/**
	 * Only seeds calendarPicker; a value of 0 is replaced by the current time in the constructor.
	 */
	private long datetime = 0L;
	
	private boolean isRepeatWeekly = false;

	private int ringTone = 0;

	private String dayList;

	private Spinner spinner;

	private TextView titleTextView;

	private CheckBox checkBox;
	
	/**
	 * Weekday index of the chosen date, kept checked on every toggle; -1 until getDateString first
	 * runs from setComponent.
	 */
	private int currentSelected = -1;

	/**
	 * Holds the date and time actually saved on Done; the pickers read from it and write back to
	 * it.
	 */
	private Calendar calendarPicker;
	
	/**
	 * Set by the first testRingTone call, so the selection the spinner reports when it first lays
	 * out does not play a sound.
	 */
	private boolean isFirstShow = false;
	
	/**
	 * The preview now playing, or null; shared by testRingTone, its stop timer and the dialog
	 * buttons.
	 */
	private Ringtone ringtone = null;
	
	/**
	 * ringTone is used as the spinner position, so it must lie between 0 and 2; dayList uses the
	 * CalendarModel format.
	 */
	public DefaultDateTimePicker(Activity activity, long datetime, String dayList, boolean isRepeatWeekly, int ringTone)
	{
		mActivity = activity;
		this.datetime = datetime;
		this.dayList = dayList;
		this.ringTone = ringTone;
		this.isRepeatWeekly = isRepeatWeekly;
		if(this.datetime == 0l)
			this.datetime = System.currentTimeMillis();
		
		calendarPicker = Calendar.getInstance();
	    calendarPicker.setTimeInMillis(this.datetime);
	}

	// Skips the first call (initial spinner selection), then plays the chosen sound for 5 seconds
	private void testRingTone(Context context, int id)
	{
		if(isFirstShow==false)
		{
			isFirstShow = true;
		}
		else
		{
			// The switch maps spinner positions 0, 1 and 2 to notification, ringtone and alarm
			// sounds; any other id keeps the notification sound.
			int ringToneType = RingtoneManager.TYPE_NOTIFICATION;
			switch(id)
			{
				case 0:
					ringToneType = RingtoneManager.TYPE_NOTIFICATION;
					break;
				case 1:
					ringToneType = RingtoneManager.TYPE_RINGTONE;
					break;
				case 2:
					ringToneType = RingtoneManager.TYPE_ALARM;
					break;
			}
			
			try
			{
			    Uri notification = RingtoneManager.getDefaultUri(ringToneType);
			    // A preview still playing is stopped before it is replaced.
			    if(ringtone!=null && ringtone.isPlaying())
			    {
			    	ringtone.stop();
			    }
			    ringtone = RingtoneManager.getRingtone(context, notification);
			    ringtone.play();
			    final Ringtone started = ringtone;
			    // The Handler binds to the calling thread's Looper, so this must run on the UI
			    // thread. Each timer stops only its own preview.
			    Handler handler = new Handler();
			    handler.postDelayed(new Runnable() {
					
					@Override
					public void run() {
						// Comparing with started keeps an older timer from cutting off a newer
						// preview: a sound picked at 0 s and another at 3 s gives a 5 s timer that
						// finds ringtone changed, so the second sound plays until its own timer at
						// 8 s.
						if(ringtone==started && ringtone.isPlaying())
						{
							ringtone.stop();
							ringtone = null;
						}
					}
				}, 5000l);
			} catch (Exception e) {
			    e.printStackTrace();
			}
		}
	}
	
	/**
	 * Must run before getDateString or updateDay, since it allocates checked and looks up the day
	 * buttons they use.
	 */
	protected void setComponent(ViewGroup viewGroup) {
		checked = new boolean[] { false, false, false, false, false, false, false };
		if(CheckValidate.isNotEmpty(dayList))
		{
			String[] days = dayList.split(CalendarModel.SEPARATE_DAY);
			for(int i=0;i<days.length;i++)
			{
				// Each entry must parse to 0 to 6; text that is not a number throws
				// NumberFormatException and a larger number throws ArrayIndexOutOfBoundsException.
				checked[Integer.parseInt(days[i])] = true;
			}
		}
		// The list order fixes the positions 0 to 2 that testRingTone maps to sound types and that
		// Done stores as the ringtone.
		List<String> list = new ArrayList<String>();
		list.add("NOTIFICATION");
		list.add("RINGTONE");
		list.add("ALARM");
		titleTextView = (TextView) viewGroup.findViewById(R.id.rsv_title);
		
		dateButton = (Button) viewGroup.findViewById(R.id.rsv_date_button);

		timeButton = (Button) viewGroup.findViewById(R.id.rsv_time_button);

		checkBox = (CheckBox) viewGroup.findViewById(R.id.rsv_repeat_weekly);
		checkBox.setChecked(isRepeatWeekly);
		
		btn1 = (Button) viewGroup.findViewById(R.id.rsv_day_1);
		btn2 = (Button) viewGroup.findViewById(R.id.rsv_day_2);
		btn3 = (Button) viewGroup.findViewById(R.id.rsv_day_3);
		btn4 = (Button) viewGroup.findViewById(R.id.rsv_day_4);
		btn5 = (Button) viewGroup.findViewById(R.id.rsv_day_5);
		btn6 = (Button) viewGroup.findViewById(R.id.rsv_day_6);
		btn7 = (Button) viewGroup.findViewById(R.id.rsv_day_7);

		calendarButton = (ImageView) viewGroup.findViewById(R.id.rsv_calendar_button);
		clockButton = (ImageView) viewGroup.findViewById(R.id.rsv_clock_button);
		alarmButton = (ImageView) viewGroup.findViewById(R.id.rsv_alarm_button);
		spinner = (Spinner) viewGroup.findViewById(R.id.rsv_ringtone);

		dateButton.setOnClickListener(this);
		timeButton.setOnClickListener(this);
		btn1.setOnClickListener(this);
		btn2.setOnClickListener(this);
		btn3.setOnClickListener(this);
		btn4.setOnClickListener(this);
		btn5.setOnClickListener(this);
		btn6.setOnClickListener(this);
		btn7.setOnClickListener(this);

		calendarButton.setOnClickListener(this);
		clockButton.setOnClickListener(this);
		alarmButton.setOnClickListener(this);

		int theme = ThemeUtil.getCurrentTheme(mActivity);
		ArrayAdapter<String> dataAdapter = null;
		// The dark theme gets white text, dark separators and white-tinted icons.
		if(theme==ThemeUtil.THEME_DARK)
		{
			titleTextView.setTextColor(Color.WHITE);
			dateButton.setTextColor(Color.WHITE);
			timeButton.setTextColor(Color.WHITE);
			checkBox.setTextColor(Color.WHITE);
			viewGroup.findViewById(R.id.rsv_separate_1).setBackgroundColor(mActivity.getResources().getColor(R.color.color_black_5));
			viewGroup.findViewById(R.id.rsv_separate_2).setBackgroundColor(mActivity.getResources().getColor(R.color.color_black_5));
			viewGroup.findViewById(R.id.rsv_separate_3).setBackgroundColor(mActivity.getResources().getColor(R.color.color_black_5));
			
			 dataAdapter = new ArrayAdapter<String>(mActivity, R.layout.spinner_layout, list);
			 calendarButton.setColorFilter(Color.WHITE);
			 clockButton.setColorFilter(Color.WHITE);
			 alarmButton.setColorFilter(Color.WHITE);
		}
		else
		{
			 dataAdapter = new ArrayAdapter<String>(mActivity, android.R.layout.simple_spinner_item, list);
		}
		dataAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		spinner.setAdapter(dataAdapter);
		// The listener is attached after this call, but the spinner still reports the initial
		// selection once it is laid out; isFirstShow absorbs that call.
		spinner.setSelection(ringTone);
		spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
				testRingTone(mActivity, position);
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {
				
			}
		});

		// getDateString also sets currentSelected and checks the date's weekday, so the stored
		// days gain that day even if it was not in dayList.
		dateButton.setText(getDateString(datetime));
		timeButton.setText(getTimeString(datetime));

		updateDay();
	}

	public void show() {
		LayoutInflater mInflater = LayoutInflater.from(mActivity);
		// The view is inflated without a parent because the dialog becomes its container.
		View promptsView = mInflater.inflate(R.layout.reminder_setup_view, null);
		setComponent((ViewGroup) promptsView);
		AlertDialog.Builder alertDialogBuilder = ThemeUtil.getAlertDialog(mActivity);
		alertDialogBuilder.setView(promptsView);
		// Not cancelable, so the dialog closes only through Done, Clear or Cancel, each of which
		// stops the preview.
		alertDialogBuilder.setCancelable(false).setPositiveButton(R.string.dialog_done, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int id) {
				dialog.cancel();
				CalendarModel calendarModel = new CalendarModel(mActivity);
				calendarModel.setTimeInMillis(calendarPicker.getTimeInMillis());
				// ArrayAdapter item ids equal positions, so this stores 0, 1 or 2.
				calendarModel.setRingTone((int)spinner.getSelectedItemId());
				calendarModel.setRepeatWeekly(checkBox.isChecked());
				// Builds the day list in ascending order: Sunday and Friday checked give "0,5".
				String dayList = "";
				for (int i = 0; i < checked.length; i++) {
					if (checked[i]) {
						if(CheckValidate.isNotEmpty(dayList))
							dayList += CalendarModel.SEPARATE_DAY;
						dayList += i;
						if (checked[i]) {
							String activeDay = String.valueOf(i);

						}
					}
				}
				calendarModel.setDayList(dayList);
				// The module is fetched from the ModMgr registry and cast; uniqueCast receives the
				// model.
				CommonModule commonModule = ((CommonModule) ModMgr.getInstance().getModule(CommonModule.class));
				commonModule.uniqueCast(calendarModel);
				
				if(ringtone!=null && ringtone.isPlaying())
				{
					ringtone.stop();
					ringtone = null;
				}
			}
		}).setNegativeButton(R.string.dialog_clear, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int id) {
				dialog.cancel();
				CalendarModel calendarModel = new CalendarModel(mActivity);
				// A time of 0 in the model signals that the reminder was cleared.
				calendarModel.setTimeInMillis(0l);
				CommonModule commonModule = ((CommonModule) ModMgr.getInstance().getModule(CommonModule.class));
				commonModule.uniqueCast(calendarModel);
				
				if(ringtone!=null && ringtone.isPlaying())
				{
					ringtone.stop();
					ringtone = null;
				}
			}
		}).setNeutralButton(R.string.dialog_cancel, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int id) {
				// Cancel sends no model, so the earlier reminder settings are left as they were.
				dialog.dismiss();
				if(ringtone!=null && ringtone.isPlaying())
				{
					ringtone.stop();
					ringtone = null;
				}
			}
		});

		AlertDialog alertDialog = alertDialogBuilder.create();

		// show alert
		try {
			// A failure to show the dialog is printed and otherwise ignored.
			alertDialog.show();
		}
		catch(Exception ex) {
			ex.printStackTrace();
		}
	}

	private void showDatePicker() {
		int mYear = calendarPicker.get(Calendar.YEAR);
		int mMonth = calendarPicker.get(Calendar.MONTH);
		int mDay = calendarPicker.get(Calendar.DAY_OF_MONTH);
		DatePickerDialog dialog = new DatePickerDialog(mActivity, this, mYear, mMonth, mDay);
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
			// Dates before today cannot be picked on API 11 and above; a time earlier today can
			// still be chosen.
			dialog.getDatePicker().setMinDate(System.currentTimeMillis());
		}
		try {
			dialog.show();
		}
		catch (Exception e) {

		}
	}

	private String getDateString(long datetime) {
		Date date = new Date(datetime);
		// Date.getDay gives 0 for Sunday through 6 for Saturday in the local time zone.
		int day = date.getDay();
		
		currentSelected = day;
		// The previous date's weekday stays checked; picking a new date only adds its own weekday.
		checked[day] = true;

		updateDay();
		return FormatUtil.convertLongTimeToStringDate(datetime);
	}

	private String getTimeString(long datetime) {
		Date date = new Date(datetime);
		// Always 24-hour text, e.g. 14:05, even though the time picker uses a 12-hour layout.
		SimpleDateFormat ft = new SimpleDateFormat("HH:mm");
		return ft.format(date);
	}

	@Override
	public void onDateSet(DatePicker datePicker, int year, int monthOfYear, int dayOfMonth) {
		// Only the year, month and day change; the hour and minute already chosen are kept.
		calendarPicker.set(year, monthOfYear, dayOfMonth);
		dateButton.setText(getDateString(calendarPicker.getTimeInMillis()));	
	}

	private void showTimePicker() {
		int hour = calendarPicker.get(Calendar.HOUR_OF_DAY);
		int minute = calendarPicker.get(Calendar.MINUTE);

		// The last argument selects the 12-hour layout with an AM/PM choice.
		TimePickerDialog picker = new TimePickerDialog(mActivity, this, hour, minute, false);
		try {
			picker.show();
		}
		catch (Exception e) {

		}
	}

	@Override
	public void onTimeSet(TimePicker timePicker, int selectedHour, int selectedMinute) {
		calendarPicker.set(Calendar.HOUR_OF_DAY, selectedHour);
		calendarPicker.set(Calendar.MINUTE, selectedMinute);
		// Seconds are zeroed but milliseconds keep whatever the starting time held.
		calendarPicker.set(Calendar.SECOND, 0);

		timeButton.setText(getTimeString(calendarPicker.getTimeInMillis()));
	}

	@Override
	public void onClick(View v) {
		// Routes clicks: both the date button and the calendar icon open the date picker, and
		// likewise the time button and the clock icon open the time picker.
		if(dateButton.equals(v) || calendarButton.equals(v))
		{
			showDatePicker();
		}
		else if(timeButton.equals(v) || clockButton.equals(v))
		{
			showTimePicker();
		}
		else if(alarmButton.equals(v))
		{
			// The alarm icon opens the spinner's list as if the spinner itself had been tapped.
			spinner.performClick();
		}
		else
		{
			if (btn1.equals(v)) {
				checked[0] = !checked[0];
			}
			else if (btn2.equals(v)) {
				checked[1] = !checked[1];
			}
			else if (btn3.equals(v)) {
				checked[2] = !checked[2];
			}
			else if (btn4.equals(v)) {
				checked[3] = !checked[3];
			}
			else if (btn5.equals(v)) {
				checked[4] = !checked[4];
			}
			else if (btn6.equals(v)) {
				checked[5] = !checked[5];
			}
			else if (btn7.equals(v)) {
				checked[6] = !checked[6];
			}
			
			// the day of the selected date always stays checked
			checked[currentSelected] = true;
	
			updateDay();
		}
	}

	private void updateDay() {
		// btn1 to btn7 map to indexes 0 to 6, so btn1 is Sunday.
		Button[] btns = new Button[] {btn1, btn2, btn3, btn4, btn5, btn6, btn7};
		for (int i = 0; i < btns.length; i++) {
			// Checked days get color_level_6 and the others color_black_2.
			btns[i].setBackgroundColor(checked[i] ? mActivity.getResources().getColor(R.color.color_level_6) : mActivity.getResources().getColor(R.color.color_black_2));
		}
	}
}
