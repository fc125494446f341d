/*
 * Settings screen for a Bluetooth-linked vehicle: speed unit, maximum speed, start force, turn
 * sensitivity, shutdown time, device name, cruise toggle and links to password, system info and
 * self-check screens. Seek-bar releases and dialog choices map a position to a fixed hex command,
 * which is sent through the Bluetooth service only after the user confirms. A broadcast receiver
 * follows connection broadcasts and parses incoming frames to move the seek bars, preselect the
 * shutdown time and show the cruise state; its isConnect flag gates most actions. The car style
 * read on resume picks the visible controls and the frame format parsed. A car-image pager
 * advances every four seconds from a background executor through the main-thread handler.
 */
package com.sylero.bbuho.ui;

import android.annotation.SuppressLint;
import android.app.ActionBar;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.sylero.bbuho.R;
import com.sylero.bbuho.bluetooth.LFBluetootService;
import com.sylero.bbuho.fragments.VehicleFragment;
import com.sylero.bbuho.utils.Constants;
import com.sylero.bbuho.utils.MyApplication;
import com.sylero.bbuho.utils.SystemUtility;
import com.sylero.bbuho.utils.YiHuoUtil;
import com.sylero.bbuho.view.ImagePaperAdapter;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

public class SettingActivity extends Activity implements View.OnClickListener, SeekBar.OnSeekBarChangeListener {
	private static final String TAG = "SettingActivity";
	/**
	 * Gates every debug log call in this class; while false, none of the Log calls run.
	 */
	private static boolean D = false;

	private static final int FUNC_SET_NAME = 1;

	private SeekBar seekBar_max, seekBar_power, seekBar_sensitivity;
	private SharedPreferences preference;
	private SharedPreferences.Editor mEditor;
	private String mUnit;
	private String carStyle, seekBarStyle, speed_unit;
	private int progress_sudu, progress_force, progress_sensivity;
	private ImageButton mUnitKMH, mUnitMPH;
	private AlertDialog dialog;
	/**
	 * Parallel to types: the shutdown dialog row at index i sends orders[i], so both arrays must
	 * keep the same length and order.
	 */
	private String[] orders;
	private String[] types;
	/**
	 * min is the shutdown row index, 0 to 4, taken from the last 0xFA frame; indexWhich is the row
	 * currently chosen in the open dialog.
	 */
	private int min, indexWhich;
	/**
	 * Starts false and becomes true only when a data broadcast arrives; disconnect and
	 * services-discovered broadcasts reset it, so gated actions wait for the first data frame.
	 */
	private boolean isConnect;
	private boolean cruisingModeOn;
	/**
	 * Once set by the first cruise frame, it makes later cruise frames be ignored until a button
	 * press clears it again 200 ms after sending.
	 */
	private boolean isClickCru = false;
	private Handler mTimerHandler;
	private LayoutInflater inflater;
	private double num = 1.0;

	private ViewPager  mviewPager;
	private List<ImageView> list;            //滚动内容的page数组
	private List<ImageView> dotViewList;
	private int currentItem = 0;   //当前位置
	LinearLayout dotLayout;

	private ScheduledExecutorService scheduledExecutorService;
	/**
	 * Read once in onCreate to decide whether the slideshow executor starts; the page listener has
	 * its own separate field of the same name.
	 */
	boolean isAutoPlay = true;

	/**
	 * Created while the activity is constructed, so it runs on the main thread; the slideshow task
	 * posts here because the pager may only be touched from that thread.
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
				// Kilometre mode: 10 positions (0 to 9) on the maximum speed bar, matching the
				// 10-entry KPH command table in onStopTrackingTouch.
				case 0:
					num = 1.0;
					seekBar_max.setMax(9);
					mUnitKMH.setSelected(true);
					mUnitMPH.setSelected(false);
					findViewById(R.id.max_speed_kph).setVisibility(View.VISIBLE);
					findViewById(R.id.max_speed_mph).setVisibility(View.GONE);
					break;
				// Mile mode: 7 positions (0 to 6), matching the 7-entry MPH command table.
				case 1:
					num = 0.6;
					seekBar_max.setMax(6);
					mUnitKMH.setSelected(false);
					mUnitMPH.setSelected(true);
					findViewById(R.id.max_speed_kph).setVisibility(View.GONE);
					findViewById(R.id.max_speed_mph).setVisibility(View.VISIBLE);
					break;
				// currentItem has already been advanced by SlideShowTask; this only applies it on
				// the main thread.
				case 100:
					mviewPager.setCurrentItem(currentItem);
					break;
			}
		}
	};

	private AlertDialog mCurrentDlg;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_setting);
		SystemUtility.setWindowStatusBarColor(SettingActivity.this, R.color.top_bg_color);

		// Bond state changes and GATT events from the Bluetooth service
		IntentFilter filter = new IntentFilter();
		filter.addAction(BluetoothDevice.ACTION_BOND_STATE_CHANGED);
		filter.addAction(LFBluetootService.ACTION_GATT_CONNECTED);
		filter.addAction(LFBluetootService.ACTION_GATT_DISCONNECTED);
		filter.addAction(LFBluetootService.ACTION_GATT_SERVICES_DISCOVERED);
		filter.addAction(LFBluetootService.ACTION_DATA_AVAILABLE);
		// Registered here and unregistered in onDestroy, so broadcasts are handled for the whole
		// life of the activity, including while it is paused.
		this.registerReceiver(mReceiver, filter);

		// initView must run first: initEvent uses the views, inflater and dot layout it looks up.
		initView();
		initEvent();

		if(isAutoPlay) {
			startPlay();
		}
	}

	private void initView() {
		((TextView) findViewById(R.id.text_title)).setText(this.getText(R.string.setting_title));
		// Shares the application-wide preferences, so the unit and connection flag written here
		// are what other screens read.
		preference = MyApplication.preferences;
		mEditor = preference.edit();
		mUnitKMH = (ImageButton) findViewById(R.id.setting_km);
		mUnitMPH = (ImageButton) findViewById(R.id.setting_mile);
		seekBar_max = (SeekBar) findViewById(R.id.seekBar_max);// 最高车速
		seekBar_power = (SeekBar) findViewById(R.id.seekBar_power);// 启动力度
		seekBar_sensitivity = (SeekBar) findViewById(R.id.seekBar_sensitivity);// 过弯灵敏度
		// Labels for the five shutdown dialog rows; the tabs only pad the text.
		types = new String[] { "\t10\t\t\t\t\t", "\t30\t\t\t\t\t", "\t60\t\t\t\t\t", "\t90\t\t\t\t\t", "120\t\t\t\t" };
		orders = new String[] { "AABF0A07BB", "AABF1E05BB", "AABF3C05BB", "AABF5A05BB", "AABF7805BB" };
		inflater = LayoutInflater.from(this);
		mviewPager = (ViewPager) findViewById(R.id.myviewPager);
		dotLayout = (LinearLayout) findViewById(R.id.dotLayout);
		// Cleared before initEvent adds exactly four dots, so the dot count matches the four pager
		// images.
		dotLayout.removeAllViews();
	}

	private void initEvent() {
		mTimerHandler = new Handler();
		findViewById(R.id.top_back).setOnClickListener(this);
		findViewById(R.id.ll_setting_change_blu_name).setOnClickListener(this);
		findViewById(R.id.ll_setting_change_blu_pwd).setOnClickListener(this);
		findViewById(R.id.ll_setting_shutdown_time).setOnClickListener(this);
		findViewById(R.id.ll_setting_system_information).setOnClickListener(this);
		findViewById(R.id.ll_setting_self_check).setOnClickListener(this);
		findViewById(R.id.ll_setting_light).setOnClickListener(this);
		findViewById(R.id.setting_cruising_mode_btn).setOnClickListener(this);
		mUnitKMH.setOnClickListener(this);
		mUnitMPH.setOnClickListener(this);
		((SeekBar) findViewById(R.id.seekBar_max)).setOnSeekBarChangeListener(this);
		((SeekBar) findViewById(R.id.seekBar_power)).setOnSeekBarChangeListener(this);
		((SeekBar) findViewById(R.id.seekBar_sensitivity)).setOnSeekBarChangeListener(this);



		// Dots and images are built in the same order, so dot i marks page i; dots_normal marks
		// the selected dot and dots_light the others, starting with page 0.
		dotViewList = new ArrayList<ImageView>();
		list = new ArrayList<ImageView>();
		for (int i = 0; i < 4; i++) {
			ImageView dotView = new ImageView(this);//小圆点
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(new ActionBar.LayoutParams(ActionBar.LayoutParams.WRAP_CONTENT, ActionBar.LayoutParams.WRAP_CONTENT));
			params.leftMargin = (int) getResources().getDimension(R.dimen.x3);
			params.rightMargin = (int) getResources().getDimension(R.dimen.x3);
			params.height = (int) getResources().getDimension(R.dimen.x8);
			params.width = (int) getResources().getDimension(R.dimen.x8);

			if (i == 0) {
				dotView.setBackgroundResource(R.mipmap.dots_normal);

			} else {
				dotView.setBackgroundResource(R.mipmap.dots_light);
			}
			dotLayout.addView(dotView, params);
			dotViewList.add(dotView);
		}
		ImageView img1 = (ImageView) inflater.inflate(R.layout.scroll_vew_item, null);
		ImageView img2 = (ImageView) inflater.inflate(R.layout.scroll_vew_item, null);
		ImageView img3 = (ImageView) inflater.inflate(R.layout.scroll_vew_item, null);
		ImageView img4 = (ImageView) inflater.inflate(R.layout.scroll_vew_item, null);

		img1.setBackgroundResource(R.mipmap.car_q3);
		img2.setBackgroundResource(R.mipmap.car_q1);
		img3.setBackgroundResource(R.mipmap.car_v1);
		img4.setBackgroundResource(R.mipmap.car_k1);
		list.add(img1);
		list.add(img2);
		list.add(img3);
		list.add(img4);

		// The cast holds because list was created as an ArrayList just above.
		ImagePaperAdapter adapter = new ImagePaperAdapter((ArrayList<ImageView>) list);
		mviewPager.setAdapter(adapter);
		mviewPager.setCurrentItem(0);    //设置默认显示位置
		// The listener keeps currentItem and the dots in step with swipes, so auto-play continues
		// from the page the user left.
		mviewPager.setOnPageChangeListener(new MyPageChangeListener());

	}

	@Override
	protected void onResume() {
		super.onResume();
		// Sent on every resume, but only if a service instance exists; otherwise the call is
		// skipped.
		if (LFBluetootService.getInstent() != null)
			LFBluetootService.getInstent().sendString("RC");
		mUnit = preference.getString(Constants.PREFERENCES_PREFERENCE_UNIT, "KPH");
		//获取车型
		carStyle = preference.getString(Constants.PREFERENCES_CAR_STYLE, VehicleFragment.carStyle);
		// toml03 shows a fixed image and hides the pager, both setting groups, cruise and shutdown
		// rows; toml04 keeps setting_items01 and the shutdown view; any other style shows the
		// pager and both groups.
		if (carStyle.equals("toml03")) {
			findViewById(R.id.setting_car_h3).setVisibility(View.VISIBLE);
			((ImageView)findViewById(R.id.setting_car_h3)).setImageResource(R.mipmap.setting_car_h3);
			findViewById(R.id.slideView).setVisibility(View.GONE);
			findViewById(R.id.setting_items01).setVisibility(View.GONE);
			findViewById(R.id.setting_items02).setVisibility(View.GONE);
			findViewById(R.id.ll_setting_cruising_mode).setVisibility(View.GONE);
			findViewById(R.id.ll_setting_shutdown_time).setVisibility(View.GONE);
			findViewById(R.id.shutdown_time_view).setVisibility(View.GONE);
		}else if(carStyle.equals("toml04")){
			findViewById(R.id.setting_car_h3).setVisibility(View.VISIBLE);
			((ImageView)findViewById(R.id.setting_car_h3)).setImageResource(R.mipmap.setting_car_lianglun);
			findViewById(R.id.slideView).setVisibility(View.GONE);
			findViewById(R.id.ll_setting_cruising_mode).setVisibility(View.GONE);
			findViewById(R.id.setting_items01).setVisibility(View.VISIBLE);
			findViewById(R.id.setting_items02).setVisibility(View.GONE);
			findViewById(R.id.ll_setting_shutdown_time).setVisibility(View.GONE);
			findViewById(R.id.shutdown_time_view).setVisibility(View.VISIBLE);
		} else {
			findViewById(R.id.setting_car_h3).setVisibility(View.GONE);
			findViewById(R.id.slideView).setVisibility(View.VISIBLE);
			findViewById(R.id.setting_items01).setVisibility(View.VISIBLE);
			findViewById(R.id.setting_items02).setVisibility(View.VISIBLE);
			findViewById(R.id.ll_setting_cruising_mode).setVisibility(View.GONE);
			findViewById(R.id.ll_setting_shutdown_time).setVisibility(View.VISIBLE);
			findViewById(R.id.shutdown_time_view).setVisibility(View.VISIBLE);
		}
		// Restores the unit UI from the stored unit; the handler message later sets the same seek
		// bar maximum again on the main thread.
		if (mUnit.equals("KPH")) {
			mHandler.sendEmptyMessage(0);
			seekBar_max.setMax(9);
			((TextView) findViewById(R.id.setting_max_speed_style)).setText(this.getText(R.string.setting_max_speed_kph));
		} else {
			mHandler.sendEmptyMessage(1);
			seekBar_max.setMax(6);
			((TextView) findViewById(R.id.setting_max_speed_style)).setText(this.getText(R.string.setting_max_speed_mph));
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Pairs with registerReceiver in onCreate.
		this.unregisterReceiver(mReceiver);
		// Null when auto-play was off and startPlay never ran; shutdownNow stops the four-second
		// slideshow so it stops posting to the handler after the activity is gone.
		if (scheduledExecutorService != null) {
			scheduledExecutorService.shutdownNow();
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.top_back:
				this.finish();
				break;
			case R.id.ll_setting_change_blu_name:
				// Each device-facing row checks isConnect first and shows the shared disconnect
				// dialog instead when no data has arrived yet.
				if (isConnect) {
					showReName();
				} else {
					SystemUtility.disconnectDialog(this);
				}
				break;
			case R.id.ll_setting_change_blu_pwd:
				if (isConnect) {
					startActivity(new Intent(SettingActivity.this, ChangePasswordActivity.class).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
				} else {
					SystemUtility.disconnectDialog(this);
				}
				break;
			case R.id.setting_km:// 公里
				mUnit = "KPH";
				// Committed synchronously so onStopTrackingTouch, which re-reads the unit from
				// preferences, sees the new choice at once.
				mEditor.putString(Constants.PREFERENCES_PREFERENCE_UNIT, mUnit);
				mEditor.commit();
				mHandler.sendEmptyMessage(0);
				seekBar_max.setMax(9);
				((TextView) findViewById(R.id.setting_max_speed_style)).setText(this.getText(R.string.setting_max_speed_kph));
				break;
			case R.id.setting_mile:// 英里
				mUnit = "MPH";
				mEditor.putString(Constants.PREFERENCES_PREFERENCE_UNIT, mUnit);
				mEditor.commit();
				mHandler.sendEmptyMessage(1);
				seekBar_max.setMax(6);
				((TextView) findViewById(R.id.setting_max_speed_style)).setText(this.getText(R.string.setting_max_speed_mph));
				break;
			case R.id.ll_setting_shutdown_time:
				if (isConnect) {
					showTimerDialog();
				} else {
					SystemUtility.disconnectDialog(this);
				}
				break;
			case R.id.setting_cruising_mode_btn:
				if (isConnect) {
					LFBluetootService.getInstent().sendHexString("AA040601A9BB");
					// After 200 ms the next cruise frame is allowed to update the button again, so
					// the reply to this command can show the new state.
					mTimerHandler.postDelayed(new Runnable() {
						@Override
						public void run() {
							isClickCru = false;
						}
					}, 200);
				} else {
					SystemUtility.disconnectDialog(this);
				}
				break;
			case R.id.ll_setting_system_information:
				if (isConnect)
					startActivity(new Intent(SettingActivity.this, SystemInfoActivity.class).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
				else
					SystemUtility.disconnectDialog(this);
				break;
			case R.id.ll_setting_self_check:
				if (isConnect) {
					// toml04 cars open their own self-check screen; every other style uses
					// CheckInfoActivity.
					if(carStyle.equals("toml04")){
						startActivity(new Intent(SettingActivity.this, CheckInfoLiangLunActivity.class).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
					}else {
						startActivity(new Intent(SettingActivity.this, CheckInfoActivity.class).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
					}
				} else
					SystemUtility.disconnectDialog(this);
				break;
		}
	}

	private void showTimerDialog() {
		// The pre-checked item is what OK sends if the user picks nothing
		indexWhich = min;
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(this.getText(R.string.setting_shutdown_time_title));
		// min preselects the row last reported by the vehicle, or row 0 if no 0xFA frame has
		// arrived.
		builder.setSingleChoiceItems(types, min, dialogChoiseListener);
		builder.setPositiveButton(R.string.ok, new CitySetListener());
		builder.setNegativeButton(R.string.cancel, new NegativeListener());
		dialog = builder.create();
		dialog.show();
	}

	private DialogInterface.OnClickListener dialogChoiseListener = new DialogInterface.OnClickListener() {
		@Override
		public void onClick(DialogInterface dialog, int which) {
			// Only records the choice; nothing is sent until OK runs CitySetListener.
			indexWhich = which;
			if (D)
				Log.e("orderwhich", "" + indexWhich);
		}
	};



	@Override
	public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
	}

	@Override
	public void onStartTrackingTouch(SeekBar seekBar) {

	}

	@Override
	public void onStopTrackingTouch(SeekBar seekBar) {
		// Re-read here because the command table and slider range depend on the unit, which
		// another screen may have changed.
		mUnit = preference.getString(Constants.PREFERENCES_PREFERENCE_UNIT, "KPH");
		switch (seekBar.getId()) {
			case R.id.seekBar_max:// 最高速度
				if (isConnect) {
					seekBarStyle = "1";
					progress_sudu = seekBar_max.getProgress();
					if (D)
						Log.d(TAG, "progress_sudu==" + progress_sudu);
					String[] progressm_sudu;
					// Slider position indexes the table directly: KPH has 10 entries for positions
					// 0 to 9, MPH has 7 for positions 0 to 6, matching the maximum set for each
					// unit.
					if (mUnit.equals("KPH")) {
						progressm_sudu = new String[]{ "AA6F0608BB", "AA6F0707BB", "AA6F0809BB", "AA6F0908BB", "AA6F0A08BB",
								"AA6F0B07BB", "AA6F0C08BB", "AA6F0D07BB", "AA6F0E07BB", "AA6F0F06BB" };
					} else {
						progressm_sudu = new String[]{ "AA6F0608BB", "AA6F0707BB", "AA6F0809BB", "AA6F0A08BB",
								"AA6F0C08BB", "AA6F0D07BB", "AA6F0F06BB" };
					}
					// Nothing is sent yet; showDialog asks for confirmation and sends the command
					// only on OK.
					showDialog(seekBarStyle, progressm_sudu[progress_sudu]);
				} else {
					// Without a connection the slider snaps back to 0, so it never shows a value
					// that was not sent.
					seekBar_max.setProgress(0);
					SystemUtility.disconnectDialog(this);
				}
				break;
			case R.id.seekBar_power:// 启动力度
				if (isConnect) {
					seekBarStyle = "2";
					progress_force = seekBar_power.getProgress();
					// Seven commands, so this slider's position must stay within 0 to 6.
					String[] progressp_force = new String[] { "AA5F000ABB", "AA5F0109BB", "AA5F0209BB", "AA5F0308BB", "AA5F0409BB", "AA5F0508BB", "AA5F0608BB" };
					showDialog(seekBarStyle, progressp_force[progress_force]);
				} else {
					seekBar_power.setProgress(0);
					SystemUtility.disconnectDialog(this);
				}
				break;
			case R.id.seekBar_sensitivity:// 灵敏度
				if (isConnect) {
					seekBarStyle = "3";
					progress_sensivity = seekBar_sensitivity.getProgress();
					// Eleven commands, so this slider's position must stay within 0 to 10.
					String[] progresso_sensivity = new String[] { "AA7F0009BB", "AA7F0108BB", "AA7F0208BB", "AA7F0307BB", "AA7F0408BB", "AA7F0507BB", "AA7F0607BB", "AA7F0706BB", "AA7F0808BB", "AA7F0907BB", "AA7F0A07BB" };
					showDialog(seekBarStyle, progresso_sensivity[progress_sensivity]);
				} else {
					seekBar_sensitivity.setProgress(0);
					SystemUtility.disconnectDialog(this);
				}
				break;
		}
	}

	class CitySetListener implements DialogInterface.OnClickListener {
		@Override
		public void onClick(DialogInterface dialog, int which) {
			// Sends the command for the row chosen in the dialog, or the preselected min row if
			// the user only pressed OK.
			LFBluetootService.getInstent().sendHexString(orders[indexWhich]);
		}
	}

	class NegativeListener implements DialogInterface.OnClickListener {
		@Override
		public void onClick(DialogInterface dialog, int which) {
			dialog.dismiss();
		}
	}

	/**
	 * seekBarStyle picks the label: "1" maximum speed, "2" start force, anything else sensitivity;
	 * order is the command sent when OK is pressed.
	 */
	private void showDialog(final String seekBarStyle, final String order) {
		final Dialog dialog = new Dialog(this, R.style.dialog_warn);
		View contentView = LayoutInflater.from(this).inflate(R.layout.dialog_confirm, null);
		dialog.setContentView(contentView);

		if (seekBarStyle.equals("1")) {
			if (mUnit.equals("KPH")) {
				speed_unit = "km/h";
				// Turns the slider position into the speed shown, e.g. position 3 in KPH shows 9
				// km/h, position 2 in MPH shows 5 mph; the field itself is changed.
				progress_sudu += 6;
			} else {
				speed_unit = "mph";
				progress_sudu += 3;
			}
			((TextView) dialog.findViewById(R.id.tv_speed_text)).setText(this.getText(R.string.seekbar_highest_speed));
			((TextView) dialog.findViewById(R.id.tv_speed_value)).setText(progress_sudu + " " + speed_unit);
		} else if (seekBarStyle.equals("2")) {
			((TextView) dialog.findViewById(R.id.tv_speed_text)).setText(this.getText(R.string.seekbar_force));
			((TextView) dialog.findViewById(R.id.tv_speed_value)).setText(String.valueOf(progress_force));
		} else {
			((TextView) dialog.findViewById(R.id.tv_speed_text)).setText(this.getText(R.string.seekbar_sensivity));
			((TextView) dialog.findViewById(R.id.tv_speed_value)).setText(String.valueOf(progress_sensivity));
		}

		// Only OK sends; cancel closes the dialog and sends nothing, while the slider keeps its
		// new position.
		dialog.findViewById(R.id.blt_set_ok_fix).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				LFBluetootService.getInstent().sendHexString(order);
				dialog.dismiss();
			}
		});
		dialog.findViewById(R.id.blt_set_cancle_fix).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
		// Touching outside does not dismiss, so the dialog closes through its buttons.
		dialog.setCanceledOnTouchOutside(false);
		dialog.show();
	}

	private void showReName() {
		final Dialog dialog = new Dialog(this, R.style.dialog_warn);
		View contentView = LayoutInflater.from(this).inflate(R.layout.dialog_rename, null);
		dialog.setContentView(contentView);
		dialog.findViewById(R.id.change_name_ok).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String inputValue = ((EditText) dialog.findViewById(R.id.bluetooth_new_name)).getText().toString();
				// Blank or whitespace-only names are refused with a toast; a valid name is sent as
				// typed, with its spaces, after the SN+ prefix.
				if (inputValue.trim().isEmpty()) {
					Toast.makeText(SettingActivity.this, R.string.empty_name, Toast.LENGTH_SHORT).show();
				} else {
					LFBluetootService.getInstent().sendString("SN+" + inputValue);
					// Shown right after sending, without waiting for any reply from the device.
					Toast.makeText(SettingActivity.this, R.string.change_name_succeed, Toast.LENGTH_SHORT).show();
				}
				// Closes in both cases, so an empty name needs the dialog opened again.
				dialog.dismiss();
			}
		});
		dialog.findViewById(R.id.change_name_cancel).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
		dialog.setCanceledOnTouchOutside(false);
		dialog.show();
	}

	@SuppressLint("NewApi")
	private final BroadcastReceiver mReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			final String action = intent.getAction();
			// Bond-state changes only produce debug logs; they do not change isConnect.
			if (BluetoothDevice.ACTION_BOND_STATE_CHANGED.equals(action)) {
				final int state = intent.getIntExtra(BluetoothDevice.EXTRA_BOND_STATE, -1);
				switch (state) {
					case BluetoothDevice.BOND_BONDING:
						if (D)
							Log.e(TAG, "BluetoothDevice bonding");
						break;
					case BluetoothDevice.BOND_BONDED:
						if (D)
							Log.e(TAG, "BluetoothDevice bonded");
						break;
					case BluetoothDevice.BOND_NONE:
						if (D)
							Log.e(TAG, "BluetoothDevice not bonded");
						break;
				}
			}else if (LFBluetootService.ACTION_GATT_CONNECTED.equals(action)) {
				if (D)
					Log.d(TAG, LFBluetootService.ACTION_GATT_CONNECTED);
			} else if (LFBluetootService.ACTION_GATT_DISCONNECTED.equals(action)) {// 断开连接
				if (D)
					Log.d(TAG, LFBluetootService.ACTION_GATT_DISCONNECTED);
				isConnect = false;
				mEditor.putBoolean(Constants.PREFERENCES_ISCONNECT, isConnect);
				mEditor.commit();
			} else if (LFBluetootService.ACTION_GATT_SERVICES_DISCOVERED.equals(action)) {
				// Discovering services alone does not count as connected; isConnect waits for the
				// first data broadcast.
				isConnect = false;
				mEditor.putBoolean(Constants.PREFERENCES_ISCONNECT, isConnect);
				mEditor.commit();
				if (D)
					Log.d(TAG, LFBluetootService.ACTION_GATT_SERVICES_DISCOVERED);
			} else if (LFBluetootService.ACTION_DATA_AVAILABLE.equals(action)) {
				// Any data broadcast marks the link up and stores that in preferences before the
				// frame is checked.
				isConnect = true;
				mEditor.putBoolean(Constants.PREFERENCES_ISCONNECT, isConnect);
				mEditor.commit();

				if (D)
					Log.d(TAG, LFBluetootService.ACTION_DATA_AVAILABLE);
				byte[] rawValue = intent.getByteArrayExtra(LFBluetootService.EXTRA_DATA);
				if (D)
					Log.d("LFBluetooth_rawValue=", String.valueOf(rawValue));
				// toml03 and toml04 send 10-byte frames; other styles send 6-byte frames, each
				// parsed by its own branch.
				if (carStyle.equals("toml03")||carStyle.equals("toml04")) {
					// Accepted only if framed by 0xAA and 0xBB and byte 8 equals the XOR from
					// YiHuoUtil over the frame; anything else is dropped silently.
					if (rawValue.length == 10 && (rawValue[0] & 0xFF) == 0xAA && (rawValue[9] & 0xFF) == 0xBB && (YiHuoUtil.getXor(rawValue) & 0xFF) == (rawValue[8] & 0xFF)) {
						int command = rawValue[1] & 0xFF;
						int cruising = rawValue[7] & 0xFF;
						// Two-digit hex so the first character is the high nibble, e.g. 0x05 gives
						// "05".
						String cruisingV = Integer.toHexString(cruising);
						if (cruisingV.length() < 2) {
							cruisingV = "0" + cruisingV;
						}
						switch (command) {
							case 0xA1: // 巡航模式
								if (!isClickCru) {
									isClickCru = true;
									if (D) {
										Log.i(TAG, "cruisingV==" + cruisingV);
									}
									// High nibble zero means off: 0x05 gives off, 0x10 gives on.
									if (cruisingV.substring(0, 1).equals("0")) {
										cruisingModeOn = false;
									} else {
										cruisingModeOn = true;
									}
									findViewById(R.id.setting_cruising_mode_btn).setSelected(cruisingModeOn);
								}
								break;
						}
					}
				} else {
					// Only the 0xAA start and 0xBB end are checked here; no checksum is tested for
					// these frames.
					if (rawValue.length == 6 && (rawValue[0] & 0xFF) == 0xAA && (rawValue[5] & 0xFF) == 0xBB) {
						isConnect = true;
						int command = rawValue[1] & 0xFF;
						int valueA = rawValue[2] & 0xFF;
						int valueB = rawValue[3] & 0xFF;
						byte[] valueBytes = new byte[] { rawValue[2], rawValue[3] };
						int value = ((valueBytes[0] & 0xFF) << 8) + (valueBytes[1] & 0xFF);
						if (D)
							Log.d("value=", String.valueOf(value));
						String valueAi = Integer.toHexString(valueA);
						if (valueAi.length() < 2) {
							valueAi = "0" + valueAi;
						}
						if (D)
							Log.d("resultValueAi==", valueAi);
						String valueBi = Integer.toHexString(valueB);
						if (valueBi.length() < 2) {
							valueBi = "0" + valueBi;
						}
						if (D)
							Log.d("resultValueBi==", valueBi);
						switch (command) {
							case 0xF6: // 自由设置
								// Byte 2's low nibble is start force; byte 3's high nibble is
								// sensitivity and its low nibble maximum speed; byte 2's high
								// nibble is parsed but not applied.
								String aa = valueAi.substring(0, 1);
								String bb = valueAi.substring(1, 2);// 启动力度
								String cc = valueBi.substring(0, 1);// 灵敏度
								String dd = valueBi.substring(1, 2);// 最高车速
								int ia = Integer.parseInt(aa, 16);
								if (D)
									Log.i("ia", ia + "");
								int ib = Integer.parseInt(bb, 16);
								if (D)
									Log.i("ib", ib + "");
								int ic = Integer.parseInt(cc, 16);
								if (D)
									Log.i("ic", ic + "");
								// Sensitivity is clamped to 1 to 10, e.g. nibble 0 gives 1 and
								// nibble 0xC gives 10.
								if (ic > 10) {
									ic = 10;
								} else if (ic < 1) {
									ic = 1;
								}
								int id = Integer.parseInt(dd, 16);
								if (D)
									Log.i("id", "progress_sudu--------------" + ib + "------" + id + "-------" + ic);

								seekBar_power.setProgress(ib);
								if (mUnit.equals("KPH")) {
									// In KPH the slider is the nibble minus one, e.g. 7 gives
									// position 6.
									seekBar_max.setProgress(id - 1);
								} else {
									// MPH has fewer positions: 1 to 4 map to 0 to 3, 5 and 6 to 3,
									// 7 to 4, 8 to 5, and 9 or more to 6.
									if (id < 5) {
										seekBar_max.setProgress(id - 1);
									} else if (id < 7) {
										seekBar_max.setProgress(3);
									} else if (id < 8) {
										seekBar_max.setProgress(4);
									} else if (id < 9) {
										seekBar_max.setProgress(5);
									} else {
										seekBar_max.setProgress(6);
									}
								}
								seekBar_sensitivity.setProgress(ic);
								break;
							case 0xFA:
								// Byte 2 divided by 30 becomes the shutdown row, e.g. 90 gives 3,
								// 45 gives 1 and 200 gives 6, clamped to 4.
								min = valueA / 30;
								if (min < 0) {
									min = 0;
								} else if (min > 4) {
									min = 4;
								}
								break;
						}
					}
				}
			}
		}
	};

	private void startPlay(){
		// First step after one second, then every four seconds, on one background thread.
		scheduledExecutorService = Executors.newSingleThreadScheduledExecutor();
		scheduledExecutorService.scheduleAtFixedRate(new SlideShowTask(), 1, 4, TimeUnit.SECONDS);}

	private class SlideShowTask implements Runnable {
		@Override
		public void run() {
			synchronized (mviewPager) {
				// Wraps through the four pages, e.g. 3 becomes 0; only the index changes here,
				// because the pager must be moved on the main thread.
				currentItem = (currentItem+1)%list.size();
				mHandler.sendEmptyMessage(100);

			}
		}
	}

	/**
	 * Wraps swipes at the edges and keeps currentItem and the dots in step with the shown page.
	 */
	private class MyPageChangeListener implements ViewPager.OnPageChangeListener {

		boolean isAutoPlay = false;

		@Override
		public void onPageScrollStateChanged(int state) {
			// DRAGGING clears the flag and SETTLING sets it, so at IDLE it is false only when the
			// gesture ended without a settling phase.
			switch (state) {
				case ViewPager.SCROLL_STATE_DRAGGING:// 手势滑动中
					isAutoPlay = false;
					break;
				case ViewPager.SCROLL_STATE_SETTLING:// 界面切换中
					isAutoPlay = true;
					break;
				case ViewPager.SCROLL_STATE_IDLE:// 滑动结束，即切换完毕或者加载完毕
					// A drag that ends on the last page with no settling jumps to the first, and
					// on the first page to the last.
					if (mviewPager.getCurrentItem() == mviewPager.getAdapter().getCount()-1 && !isAutoPlay) {
						mviewPager.setCurrentItem(0);
					} else if (mviewPager.getCurrentItem() == 0 && !isAutoPlay) {
						mviewPager.setCurrentItem(mviewPager.getAdapter().getCount()-1);
					}
					break;
			}
		}

		@Override
		public void onPageScrolled(int arg0, float arg1, int arg2) {}

		@Override
		public void onPageSelected(int pos) {
			// Written on the main thread and read by SlideShowTask, so auto-play continues from
			// the page the user selected.
			currentItem = pos;
			for (int i=0;i < dotViewList.size(); i++){
				if (i == pos) {
					dotViewList.get(pos).setBackgroundResource(R.mipmap.dots_normal);
				} else {
					dotViewList.get(i).setBackgroundResource(R.mipmap.dots_light);
				}
			}
		}
	}

}
