/*
 * Activity screen where a patient enters a national ID and a birth date in the Taiwanese calendar
 * to book the clinic slot passed in by the calling screen. onCreate reads the selected BookingItem
 * and RegNoItem from JSON intent extras and can offer to prefill the form from the saved user.
 * Four buttons tagged 1001 to 1004 hold the typed values through inputDataDialog. Submitting (tag
 * 1011) validates them into a RegPatientItem kept in targetRegPatientItem, then authPatient either
 * books directly or, for an unknown ID, asks for a name first. A successful booking adds a
 * reminder and returns to the previous screen.
 */
package com.dradetor.Hospital.Register.ArmedForceSSSD.Booking;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.InputType;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.dradetor.Hospital.Register.ArmedForceSSSD.MainMenu;
import com.dradetor.Hospital.Register.ArmedForceSSSD.R;
import com.dradetor.Hospital.Register.ArmedForceSSSD.Remind.RemindHelper;
import com.dradetor.mobile.register.common.libary.CommandPool;
import com.dradetor.mobile.register.common.libary.CommandList;
import com.dradetor.mobile.register.common.libary.CommonFunction;
import com.dradetor.mobile.register.common.libary.CommonFunctionCallBackActivity;
import com.dradetor.mobile.register.common.libary.data.BookingItem;
import com.dradetor.mobile.register.common.libary.data.UserInfo;
import com.dradetor.mobile.register.common.libary.his.data.AuthPatientItem;
import com.dradetor.mobile.register.common.libary.his.data.RegBookingItem;
import com.dradetor.mobile.register.common.libary.his.data.RegNoItem;
import com.dradetor.mobile.register.common.libary.his.data.RegPatientItem;
import com.dradetor.mobile.register.common.libary.his.request.AuthPatient;
import com.dradetor.mobile.register.common.libary.his.request.BookingTool;
import com.google.gson.Gson;

import java.util.Locale;

public class OnLineBookingSetupDataInput extends CommonFunctionCallBackActivity
{

	private RelativeLayout base;
	private CommonFunction cf;

	public static final String BOOKING_ITEM = "booking item";
	public static final String REG_NO_ITEM = "reg no item";
	/**
	 * True when the caller passed CommandPool.departSelectType; returnSelectPage then only
	 * finishes instead of opening MainMenu.
	 */
	private boolean backType;

	private UserInfo newUserInfo;

	private BookingItem nowSelectItem;
	private RegPatientItem targetRegPatientItem;

	private RemindHelper remindHelper;
	private String pushID;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		//remove titlebar
		requestWindowFeature(android.view.Window.FEATURE_NO_TITLE);

		super.onCreate(savedInstanceState);
		setContentView(R.layout.onlinebookingsetupdatainput);

		// Built before anything else in onCreate because reloadUserInfo, logging and every alert
		// below go through it.
		cf = new CommonFunction(this.getClass().getSimpleName(), this, false,
				CommandPool.HospitalRegisterBookingClinicRegisterDataInputActivityID,CommandPool.HospitalID);

		//get booking item for id
		Intent getIntent = getIntent();
		Gson gson = new Gson();
		String bookingItemJSON = getIntent.getStringExtra(BOOKING_ITEM);

		// Both extras are required: regNo is dereferenced a few lines down, and nowSelectItem
		// later supplies the schedule and receives the booked number.
		nowSelectItem = gson.fromJson(bookingItemJSON, BookingItem.class);

		String regNoItemJSON = getIntent.getStringExtra(REG_NO_ITEM);
		RegNoItem regNo = gson.fromJson(regNoItemJSON, RegNoItem.class);

		backType = getIntent.getStringExtra(CommandPool.departSelectType) != null;

		base = (RelativeLayout) findViewById(R.id.base);
		newUserInfo = cf.reloadUserInfo();
		SharedPreferences settings = context.getSharedPreferences("RemindPlst", Context.MODE_PRIVATE);
		// Falls back to the literal text "null" when no push token has been stored under "token"
		// in the RemindPlst preferences.
		pushID = settings.getString("token", "null");
		remindHelper = new RemindHelper(pushID,context,"RemindPlst");

		((TextView) findViewById(R.id.registerNOTextView)).setText(String
				.valueOf(regNo.getdNo()));

		// The default-identity prompt appears only when the reloaded user info reports itself
		// legal; otherwise the form starts empty.
		if (newUserInfo.isLegal())
			askUserName(newUserInfo.getUserName());
	}

	@Override
	protected void onStart() {
		super.onStart();
		cf.startLog(CommandList.FlurryID);
	}

	@Override
	protected void onStop() {
		super.onStop();
		// A stop message goes out here only when isGoToNextPage is true, while onPause sends one
		// on every pause before calling super.
		if (cf.isGoToNextPage())
			cf.sendMessageToService(CommandPool.stopService);
		cf.stopLog();
	}

	protected void onResume() {
		super.onResume();
		cf.checkService();
		cf.startLog(CommandList.FlurryID);
	}

	@Override
	protected void onPause() {
		cf.sendMessageToService(CommandPool.stopService);
		super.onPause();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		cf.stopIntent();
	}

	// 設定（方法）重新定義(覆寫)鍵盤事件
	public boolean onKeyDown(int keyCode, android.view.KeyEvent event) {
		// 攔截
		int fixKeyCode = keyCode;
		if (keyCode == KeyEvent.KEYCODE_BACK
				|| keyCode == KeyEvent.KEYCODE_HOME) {
			// 自訂動作
			returnSelectPage();
			// Back or Home runs returnSelectPage, then reaches super as KEYCODE_0 so the
			// framework's own back handling does not act a second time.
			fixKeyCode = KeyEvent.KEYCODE_0;
		}
		return super.onKeyDown(fixKeyCode, event);
	}

	private void returnSelectPage() {
		if (backType) {
			finish();
		} else {
			Intent intent = new Intent();
			intent.setClass(this, MainMenu.class);
			startActivity(intent);
			finish();
		}
	}

	public void inputDataDialog(View v) {
		LayoutInflater li = LayoutInflater.from(context);
		View promptsView = li.inflate(R.layout.datainputdialog, null);

		// new alertdialog and setview
		AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(
				context);

		alertDialogBuilder.setView(promptsView);

		TextView textView = (TextView) promptsView.findViewById(R.id.textView1);
		final EditText userInput = (EditText) promptsView
				.findViewById(R.id.editTextDialogUserInput);

		// Tags 1001 to 1004 map to indexes 0 to 3. For example, tag "1002" gives 1, the year
		// prompt with a numeric keyboard. Index 0 (ID) keeps the default text keyboard.
		int buttonIndex = Integer.parseInt(v.getTag().toString()) - 1001;
		switch (buttonIndex) {
		case 0:
			textView.setText("   請輸入身分證號   ");
			break;
		case 1:// year
			userInput.setRawInputType(InputType.TYPE_CLASS_NUMBER);
			textView.setText("   請輸入出生年   ");
			break;
		case 2:
			userInput.setRawInputType(InputType.TYPE_CLASS_NUMBER);
			textView.setText("   請輸入出生月   ");
			break;
		case 3:
			userInput.setRawInputType(InputType.TYPE_CLASS_NUMBER);
			textView.setText("   請輸入出生日   ");
			break;
		}

		// set dialog message
		alertDialogBuilder
				.setCancelable(false)
				.setPositiveButton("確定", new DialogInterface.OnClickListener() {
					// The typed text becomes the tapped button's label in upper case, so an ID
					// typed as "a123456789" is stored as "A123456789".
					public void onClick(DialogInterface dialog, int id) {
						// get user input and set it to the button
						((Button) v).setText(userInput.getText().toString()
								.toUpperCase());
					}
				})
				.setNegativeButton("取消",
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int id) {
								dialog.cancel();
							}
						});

		// create alert dialog
		AlertDialog alertDialog = alertDialogBuilder.create();

		// show it
		alertDialog.show();
	}

	public void allFunctionkButtonlistener(View v) {
		String errmessage = "";
		// 1011 submits the form, 1012 clears the four input buttons, and 1013 leaves the screen.
		switch (Integer.parseInt(v.getTag().toString())) {

		case 1011:
			StringBuilder result = new StringBuilder();

			Button idNo = (Button) base.findViewWithTag("1001");
			// Only the length is checked, exactly ten characters. The content of the ID is not
			// validated here.
			if (idNo.getText().length() != 10) {
				errmessage = "身分證不正確，請再確認一次";
			} else {
				result.append(idNo.getText().toString());
				result.append(":");
				Button birthday_Year = (Button) base.findViewWithTag("1002");
				// Empty or non-numeric text becomes -1, so it fails the range check below. A
				// Taiwanese-calendar year such as "85" passes, while a Western year like "1996"
				// exceeds 200 and is rejected.
				int year = birthday_Year.getText().toString().length() > 0
						&& cf.isNumeric(birthday_Year.getText().toString()) ? Integer
						.parseInt(birthday_Year.getText().toString()) : -1;
				if (year > 200 || year < 0) {
					errmessage = "請輸入國曆年份，勿使用西元年或是空白";
				} else {
					result.append(year);
					// input month
					Button birthday_Month = (Button) base.findViewWithTag("1003");
					int month = (birthday_Month.getText().toString().length() > 0 && cf
							.isNumeric(birthday_Month.getText().toString())) ? Integer
							.parseInt(birthday_Month.getText().toString()) : -1;
					if (month > 12 || month < 1) {
						errmessage = "月份輸入不正確";
					} else {
						// The month is zero-padded between dashes, so 3 becomes "-03-" and result
						// reads like "A123456789:85-03".
						result.append(String.format(Locale.TAIWAN, "-%02d-", month));
						// input day
						Button birthday_Day = (Button) base.findViewWithTag("1004");
						int day = (birthday_Day.getText().toString().length() > 0 && cf
								.isNumeric(birthday_Day.getText().toString())) ? Integer
								.parseInt(birthday_Day.getText().toString()) : -1;
						// Each day from 1 to 31 passes for every month, so a date such as month 2,
						// day 31 is not rejected here.
						if (day > 31 || day < 1) {
							errmessage = "日期輸入不正確";
						} else {
							result.append(String.format(Locale.TAIWAN, "%02d", day));
						}
					}
				}
			}
			// Checks are nested, so only the first failing field's message is shown and later
			// fields are not examined.
			if (errmessage.length() > 0) {
				cf.showAlertDialog(context, "驗證錯誤", errmessage);
				return;
			}

			RegPatientItem patient = new RegPatientItem();

			String[] information = result.toString().split(":");
			patient.setIDno(information[0]);

			// For result "A123456789:85-03-07", information[1] is "85-03-07", and adding 1911 to
			// the year produces the birth string "1996-03-07".
			String[] dateString = information[1].split("-");

			patient.setBirth(String.format(Locale.TAIWAN, "%d-%s-%s",
					Integer.parseInt(dateString[0]) + 1911, dateString[1],
					dateString[2]));
			
			// Kept in a field because the asynchronous auth callback and the first-visit name
			// dialog both book with this same patient.
			targetRegPatientItem = patient;

			authPatient(patient);
			
			break;

		case 1012:
			for (int i = 0; i < 4; i++) {
				((Button) base.findViewWithTag(String.valueOf(1001 + i)))
						.setText("");
			}
			break;
		case 1013:
			returnSelectPage();
			break;
		}
	}

	/**
	 * A msgId of "0" means the hospital found the patient, so booking goes ahead. Any other id
	 * offers first-visit registration. A false result means the call itself failed. The cover is
	 * hidden in every case, before the booking shows its own.
	 */
	private void authPatient(RegPatientItem patient){
		showCover("", getString(R.string.data_loading_msg));
		AuthPatient.auth(patient, new AuthPatient.Callback() {
			@Override
			public void result(boolean result, AuthPatientItem authPatientItem) {
				hideCover();
				if(result){
					if (authPatientItem.getMsgId().equals("0")){
						bookingFlow();
					}else{
						showCreateNewAccount();
					}
				}else {
					cf.showAlertDialog(context, "", "發生不明錯誤，可能是網路問題，請稍後再試。");
				}
			}
		});
	}

	/**
	 * Books the saved patient into the selected item's schedule slot. Unlike authPatient, the
	 * cover is hidden only after the result dialog has been requested.
	 */
	private void bookingFlow(){
		showCover("", getString(R.string.data_loading_msg));
		BookingTool.booking(targetRegPatientItem, nowSelectItem.getScheduleItem(), new BookingTool.BookingToolCallback() {
			@Override
			public void bookingResult(boolean result, RegBookingItem regBookingItem) {
				if(result){
					if(regBookingItem.getMsgId().equals("0")){
						bookingSuccessFlow(regBookingItem);
					}else{
						// A non-zero msgId is a refusal from the hospital, and its own message
						// text (getCmsg) is shown unchanged.
						cf.showAlertDialog(context, "", regBookingItem.getCmsg());
					}
				}
				else{
					cf.showAlertDialog(context, "", "發生不明錯誤，可能是網路問題，請稍後再試。");
				}
				hideCover();
			}
		});
	}

	private void bookingSuccessFlow(RegBookingItem regBookingItem){
		// item is the same object as nowSelectItem, so the register number, remind number and
		// token set here also change the field.
		BookingItem item = nowSelectItem;
		item.setRegisterNo(regBookingItem.getdNo());
		// The reminder fires five numbers ahead of the booked one, never below 1. Number 12 gives
		// 7, while numbers 1 through 6 all give 1.
		if (item.getRegisterNo() < 6) {
			item.setRemindNo(1);
		} else {
			item.setRemindNo(item.getRegisterNo() - 5);
		}
		item.setTokenString(pushID);

		remindHelper.remindListAdd(item);
		showBookingResult("預約成功，您所預約的號碼為"
				+ regBookingItem.getdNo());
	}

	private void showBookingResult(String info) {
		AlertDialog.Builder dialog = new AlertDialog.Builder(this);
		dialog.setTitle("掛號回覆");
		dialog.setMessage(info);
		dialog.setNeutralButton("確定", new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				// RESULT_OK is set before leaving so a caller that started this screen for a
				// result sees the success when the screen finishes.
				setResult(RESULT_OK);
				returnSelectPage();
			}
		});
		dialog.show();
	}

	/**
	 * Confirming leads to a password check if one is stored, otherwise straight to prefilling.
	 * Cancelling leaves the form empty.
	 */
	private void askUserName(String userName) {
		AlertDialog.Builder dialog = new AlertDialog.Builder(this);
		dialog.setTitle("訊息提示");
		dialog.setMessage("請問是否以預設 " + userName + " 身份掛號?");
		dialog.setNeutralButton("確定", new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				if (newUserInfo.isHavePassword()) {
					askForPassword();
				} else
					initUserInfo();
			}
		});
		dialog.setNegativeButton("取消", null);
		dialog.show();
	}

	public void askForPassword() {
		LayoutInflater li = LayoutInflater.from(context);
		View promptsView = li.inflate(R.layout.datainputdialog, null);

		// new alertdialog and setview
		AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(
				context);

		alertDialogBuilder.setView(promptsView);

		TextView textView = (TextView) promptsView.findViewById(R.id.textView1);
		final EditText userInput = (EditText) promptsView
				.findViewById(R.id.editTextDialogUserInput);

		textView.setText("   請輸入預設密碼   ");

		// set dialog message
		alertDialogBuilder
				.setCancelable(false)
				.setPositiveButton("確定", new DialogInterface.OnClickListener() {
					// Only an exact match with the stored password fills the form; any other entry
					// just closes the dialog.
					public void onClick(DialogInterface dialog, int id) {
						String password = userInput.getText().toString();
						if (password.equals(newUserInfo.getPassword())) {
							initUserInfo();
						}
					}
				})
				.setNegativeButton("取消",
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int id) {
								dialog.cancel();
							}
						});

		// create alert dialog
		AlertDialog alertDialog = alertDialogBuilder.create();

		// show it
		alertDialog.show();
	}

	/**
	 * Only fills the four buttons with the saved ID and birth year, month and day. The user still
	 * presses submit, so the same validation and Taiwanese-year conversion apply.
	 */
	private void initUserInfo() {
		((Button) base.findViewWithTag("1001")).setText(newUserInfo.getUserID());
		((Button) findViewById(R.id.birthday_Year)).setText(String
				.valueOf(newUserInfo.getBirthday_Year()));
		((Button) findViewById(R.id.birthday_Month)).setText(String
				.valueOf(newUserInfo.getBirthday_Month()));
		((Button) findViewById(R.id.birthday_Day)).setText(String
				.valueOf(newUserInfo.getBirthday_Day()));
	}

	private void showCreateNewAccount() {
		Button idbtn = (Button) base.findViewWithTag("1001");
		AlertDialog.Builder dialog = new AlertDialog.Builder(this);
		dialog.setTitle("掛號回覆");
		// Shows the ID just entered. The negative button only dismisses, leaving the form so the
		// ID can be corrected and resubmitted.
		dialog.setMessage(String.format(Locale.getDefault(), "您輸入的身份證字號(%s)在本院查無資料，請問是否為初診掛號？",idbtn.getText()));
		dialog.setNeutralButton("我要初診掛號", new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				askForNewUserName();
			}
		});
		dialog.setNegativeButton("我的身分證號碼錯了", null);
		dialog.show();
	}

	/**
	 * Reached only after authPatient reports an unknown ID, so targetRegPatientItem already holds
	 * the validated ID and birth date.
	 */
	public void askForNewUserName() {
		LayoutInflater li = LayoutInflater.from(context);
		View promptsView = li.inflate(R.layout.datainputdialog, null);

		// new alertdialog and setview
		AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(
				context);

		alertDialogBuilder.setView(promptsView);

		TextView textView = (TextView) promptsView.findViewById(R.id.textView1);
		final EditText userInput = (EditText) promptsView
				.findViewById(R.id.editTextDialogUserInput);

		textView.setText("請輸入姓名");

		// set dialog message
		alertDialogBuilder
				.setCancelable(false)
				.setPositiveButton("確定", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						// An empty name is refused with an alert. A non-empty name is added to the
						// existing patient, and booking starts without re-running authPatient.
						if (!userInput.getText().toString().equals(""))
						{
							targetRegPatientItem.setPtName(userInput.getText().toString());
							bookingFlow();
						}
						else
						{
							cf.showAlertDialog(context, "輸入錯誤", "姓名不可空白");
						}
					}
				})
				.setNegativeButton("取消", null);

		// create alert dialog
		AlertDialog alertDialog = alertDialogBuilder.create();

		// show it
		alertDialog.show();
	}
}
