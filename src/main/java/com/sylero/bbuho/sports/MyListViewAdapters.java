/*
 * Adapts a list of recorded activity beans into a sticky-header list: neighbouring rows whose
 * second-based timeInterval falls on the same calendar date share a header showing the date and
 * weekday. The constructor first finds where each date run starts and takes that item's
 * timeInterval as the section label; these two arrays back the SectionIndexer methods. clear
 * empties the list and both arrays, and restore recomputes the arrays from mList. Each row shows
 * distance, speed and duration in kilometres or miles, depending on a shared preference. A tap
 * opens MotionRecordActivity with the record's fields and a JSON track string; a long press offers
 * to delete the record.
 */
package com.sylero.bbuho.sports;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RelativeLayout;
import android.widget.SectionIndexer;
import android.widget.TextView;

import com.sylero.bbuho.R;
import com.sylero.bbuho.utils.ChangeToHour;
import com.sylero.bbuho.utils.Constants;
import com.sylero.bbuho.utils.MyApplication;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * StickyListHeader Adapter
 *
 */
public class MyListViewAdapters extends BaseAdapter implements StickyListHeadersAdapter, SectionIndexer {

	private static final String TAG = "MyListViewAdapters";
	private final Context mContext;
	private LayoutInflater mInflater;
	private List<ActivitiesInfo.ActivitiesBean> mList;
	/**
	 * 日期对应的位置，没有进行排序，可以考虑构建排序的对象类进行先进行时间的排序操作，可以减少后续的操作，
	 * 当数据量较大时可采用其他的数据结构，进行排序
	 */
	private int[] mDate_location;
	/**
	 * 日期的列表，作为section的数据
	 */
	private String[] mDate_list;

	private String time_string;
	private SharedPreferences preferences;
	/**
	 * Re-read from preferences on every getView, so a unit change shows on the next redraw.
	 */
	private String unit_state;
	/**
	 * Multiplier applied to displayed distance and speed: 1.0 for "KPH", 0.6 for any other unit
	 * setting.
	 */
	private double num = 1;
	private String change;
	private String myTime;
	private JSONObject jsonObject;
	private JSONArray mLocationArray;
	private GPSInfoService gpsinfoService;
	

	public MyListViewAdapters(Context context, List<ActivitiesInfo.ActivitiesBean> list) {
		mContext = context;
		mInflater = LayoutInflater.from(mContext);
		mList = list;
		// Order matters: getDate reads mDate_location, so getLocationDate must run first.
		mDate_location = getLocationDate();
		mDate_list = getDate();
		mLocationArray = new JSONArray();
		preferences = MyApplication.preferences;


	}

	/**
	 * 获取日期列表
	 */
	private String[] getDate() {
		// Each section label is the raw timeInterval string of the first item in its date run, not
		// the formatted date.
		String[] mDate_list = new String[mDate_location.length];
		for (int i = 0; i < mDate_location.length; i++) {
			mDate_list[i] = mList.get(mDate_location[i]).getTimeInterval();

		}
		return mDate_list;
	}

	/**
	 * 获取分组时，日期分组之后的日期所在list的位置
	 */
	private int[] getLocationDate() {
		if (mList.isEmpty()) {
			return new int[0];
		}
		ArrayList<Integer> location_list = new ArrayList<Integer>();
		// Only neighbouring items are grouped, since the list is not sorted here, so a date that
		// comes back after another date starts a new section: dates A, A, B, A give locations [0,
		// 2, 3]. timeInterval is in seconds and is multiplied by 1000 for milliseconds.
		String date_string = ChangeToHour.changeTimeToDate(Long.valueOf(mList.get(0).getTimeInterval()) * 1000);
		location_list.add(0);
		for (int i = 1; i < mList.size(); i++) {
			if (!ChangeToHour.changeTimeToDate(Long.valueOf(mList.get(i).getTimeInterval()) * 1000).equals(date_string)) {
				date_string = ChangeToHour.changeTimeToDate(Long.valueOf(mList.get(i).getTimeInterval()) * 1000);
				location_list.add(i);
			}
		}
		int[] location = new int[location_list.size()];
		for (int i = 0; i < location_list.size(); i++) {
			location[i] = location_list.get(i);
		}
		return location;
	}

	@Override
	public String getHeaderId(int position) {

		// The header id is the formatted date, so items in the same date run share one header,
		// which matches the grouping in getLocationDate.
		return ChangeToHour.changeTimeToDate(Long.valueOf(mList.get(position).getTimeInterval()) * 1000);
	}

	@Override
	public View getHeaderView(int position, View convertView, ViewGroup viewGroup) {
		HeaderViewHolder holder;
		// A recycled view keeps its TextViews in the tag, so inflating and the lookups happen only
		// once per view.
		if (convertView == null) {
			holder = new HeaderViewHolder();
			convertView = mInflater.inflate(R.layout.activities_listview_head, viewGroup, false);
			holder.tv_week = (TextView) convertView.findViewById(R.id.listview_item_week);
			holder.tv_date = (TextView) convertView.findViewById(R.id.listview_item_date);
			convertView.setTag(holder);
		} else {
			holder = (HeaderViewHolder) convertView.getTag();
		}
		ActivitiesInfo.ActivitiesBean bean = mList.get(position);
		String timeInterval = bean.getTimeInterval();
		// Date and weekday both come from the same timestamp converted to milliseconds.
		String date_result = ChangeToHour.changeTimeToDate(Long.valueOf(timeInterval) * 1000);
		String week_result = ChangeToHour.changeTimeToWeek(Long.valueOf(timeInterval) * 1000);

		holder.tv_week.setText(week_result);
		holder.tv_date.setText(date_result);
		return convertView;
	}

	@Override
	public int getCount() {
		return mList.size();
	}

	@Override
	public Object getItem(int position) {
		Log.d("listadapter",position+"");

		return mList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup viewGroup) {
		ViewHolder holder;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = mInflater.inflate(R.layout.activities_listview_item, viewGroup, false);
			holder.tv_speed = (TextView) convertView.findViewById(R.id.listview_item_speed);
			holder.tv_distance = (TextView) convertView.findViewById(R.id.listview_item_distance);
			holder.listview_item_distance_unit = (TextView) convertView.findViewById(R.id.listview_item_distance_unit);
			holder.tv_time = (TextView) convertView.findViewById(R.id.listview_item_time);
			holder.rl_item = (RelativeLayout) convertView.findViewById(R.id.rl_item);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();

		}

		// If the preference is absent, the unit falls back to "KPH".
		unit_state = preferences.getString(Constants.PREFERENCES_PREFERENCE_UNIT, "KPH");

		if (position >= 0) {
			ActivitiesInfo.ActivitiesBean bean = mList.get(position);
			String distance_result = bean.getDistance();
			String speed_result = bean.getAvgSpeed();
			float avgSpeedKmh = (float) (Double.valueOf(speed_result)* 3.6);

			Log.i(TAG, "distance_result=" + distance_result + "----" + bean.getTime());
			time_string = bean.getTime();
			// The speed shown is worked out from distance and duration, not taken from avgSpeed:
			// distance over hours, so 5 km with time "1800" seconds gives 5 / (1800 / 3600) =
			// 10.00.
			if (unit_state.equals("KPH")) {
				num = 1.0;
				Double totalDistance = Double.valueOf(distance_result);
				holder.tv_distance.setText(String.format(Locale.CHINA, "%.2f", totalDistance*num));
				holder.listview_item_distance_unit.setText("km");
				holder.tv_speed.setText(String.format(Locale.CHINA, "%.2f", (Double.valueOf(distance_result) / (
						Double.valueOf(time_string) /
								3600)*num	)));
			} else {

				// Any unit other than "KPH" scales by 0.6, so 5 km shows as 3.00 miles and 10.00
				// km/h shows as 6.00.
				num = 0.6;

				Double totalDistance = Double.valueOf(distance_result);
				holder.tv_distance.setText(String.format(Locale.CHINA, "%.2f", totalDistance*num));
				holder.listview_item_distance_unit.setText("miles");
				holder.tv_speed.setText(String.format(Locale.CHINA, "%.2f", (Double.valueOf(distance_result) / (
						Double.valueOf(time_string) /
								3600)) *num));
			}
			// The duration is parsed as an int, so a time string that is not a whole number throws
			// NumberFormatException here.
			change = ChangeToHour.change(Integer.valueOf(time_string));
            holder.tv_time.setText(change);

			// Listeners are set again on every bind and capture this position, so a recycled row
			// acts on the item it now shows.
			holder.rl_item.setOnClickListener(new View.OnClickListener() {


				@Override
				public void onClick(View v) {
					Log.d(TAG ,"--------------------"+position );
					ActivitiesInfo.ActivitiesBean bean = mList.get(position);
					Intent intent = new Intent();
					intent.setClass(mContext, MotionRecordActivity.class);
					// Clears the "inSports" flag and commits it at once, before the record screen
					// opens.
					MyApplication.preferences.edit().putBoolean("inSports",false).commit();
					//绑定数据
					Bundle bundle = new Bundle();

					bundle.putString("distance", bean.getDistance());
					bundle.putString("timeLong", bean.getTime());
					bundle.putString("time", bean.getTimeInterval());
					bundle.putString("topSpeed", bean.getTopSpeed());
					bundle.putString("avgSpeed", bean.getAvgSpeed());

					// Each track point is parsed to doubles, packed into a JSON object and then
					// written out as one string. If getLocation returns null, the "location" extra
					// is simply left out.
					List<ActivitiesInfo.ActivitiesBean.LocationBean> locationBeen = bean.getLocation();
					Log.d(TAG," location.size()--------------------" + (locationBeen == null ? 0 : locationBeen.size()));
					if (locationBeen!=null){
						mLocationArray = new JSONArray();
						for (int x=0;x<locationBeen.size();x++){
							ActivitiesInfo.ActivitiesBean.LocationBean locationBean = locationBeen.get(x);
							double altitude = Double.valueOf(locationBean.getAltitude());
							double longitude = Double.valueOf(locationBean.getLongitude());
							double latitude = Double.valueOf(locationBean.getLatitude());
							jsonObject = changeDataToJson(altitude, longitude, latitude);
							mLocationArray.put(jsonObject);
						}
						String locationData = changeJsonToData(mLocationArray);
						bundle.putString("location",locationData);
						Log.i(TAG, "--------------------"+"click");
					}
					intent.putExtras(bundle);
					mContext.startActivity(intent);

				}
			});
			// Returning true consumes the long press, so the tap listener does not also fire on
			// the same gesture.
			holder.rl_item.setOnLongClickListener(new View.OnLongClickListener() {

				@Override
				public boolean onLongClick(View view) {
					switch (view.getId()) {
						case R.id.rl_item:
							ActivitiesInfo.ActivitiesBean bean = mList.get(position);
							myTime = bean.getTimeInterval();
							Log.i("myTime==", myTime);
							showDeleteRecord( myTime);
							break;
					}
					return true;
				}
			});
		}
		return convertView;
	}

	private void showDeleteRecord(final String myTime) {
		final Dialog dialogHint = new Dialog(mContext, R.style.dialog_warn);
		// 设置它的ContentView
		final View layout = LayoutInflater.from(mContext).inflate(R.layout.dialog_delete_record, null);
		dialogHint.setContentView(layout);
		dialogHint.findViewById(R.id.delete_record).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Deletes the stored GPS record that matches the timeInterval, then reopens
				// HistoryMemoryActivity with FLAG_ACTIVITY_CLEAR_TOP. This adapter's mList is not
				// changed here.
				gpsinfoService = new GPSInfoService(mContext.getApplicationContext());
				GPSInfo gpsInfo = new GPSInfo();
				gpsInfo.setTimeInterval(myTime);
				Log.i("myTime01==", myTime);
				gpsinfoService.deleteByTimeInterval(gpsInfo);
				Intent intent = new Intent(mContext, HistoryMemoryActivity.class).addFlags(Intent
						.FLAG_ACTIVITY_CLEAR_TOP);
				mContext.startActivity(intent);
				dialogHint.dismiss();
			}
		});

		dialogHint.setCanceledOnTouchOutside(true);
		dialogHint.show();
	}

	/**
	 * array变成data
	 */
	public String changeJsonToData(JSONArray mLocationArray1) {
		// Builds the array text by hand, with values left unquoted, for example
		// [{"altitude":12.0,"longitude":...,"latitude":...}]. No comma follows the last element,
		// and an empty array gives "[]". An entry that throws JSONException is skipped after its
		// stack trace is printed.
		StringBuilder strBuilder = new StringBuilder();
		strBuilder.append("[");
		for (int i = 0; i < mLocationArray1.length(); i++) {
			try {
				JSONObject locationjson = (JSONObject) mLocationArray1.get(i);
				String altitude = locationjson.getString("altitude");
				String longitude = locationjson.getString("longitude");
				String latitude = locationjson.getString("latitude");
				if (i == mLocationArray1.length() - 1) {
					strBuilder.append("{\"altitude\":" + altitude + ",\"longitude\":" + longitude + "," + "\"latitude\":"
							+
							latitude + "}");
				} else {
					strBuilder.append("{\"altitude\":" + altitude + ",\"longitude\":" + longitude + "," + "\"latitude\":"
							+
							latitude + "},");
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		strBuilder.append("]");
		return strBuilder.toString();

	}

	/**
	 * JSONObject.put rejects NaN or infinite doubles; that exception is printed, and the partly
	 * filled object is still returned.
	 */
	public JSONObject changeDataToJson(double altitude, double longitude, double latitude) {
		JSONObject jsonObject = new JSONObject();
		try {
			jsonObject.put("altitude", altitude);
			jsonObject.put("longitude", longitude);
			jsonObject.put("latitude", latitude);
		} catch (JSONException e) {
			e.printStackTrace();
		}

		return jsonObject;
	}

	@Override
	public Object[] getSections() {
		// The section objects are the timeInterval strings built by getDate.
		return mDate_list;
	}

	@Override
	public int getPositionForSection(int i) {
		// With no data every section maps to position 0; section indices out of range are clamped
		// to the first or last section.
		if (mDate_location.length == 0) {
			return 0;
		}

		if (i >= mDate_location.length) {
			i = mDate_location.length - 1;
		} else if (i < 0) {
			i = 0;
		}
		return mDate_location[i];
	}

	@Override
	public int getSectionForPosition(int position) {
		// Finds the first run that starts after position and returns the section before it. With
		// locations [0, 2, 3], position 1 gives 0 and position 5 gives 2. A negative position, or
		// an empty list, gives -1.
		for (int i = 0; i < mDate_location.length; i++) {
			if (position < mDate_location[i]) {
				return i - 1;
			}
		}
		return mDate_location.length - 1;
	}

	public void clear() {
		// Swaps in a new empty list instead of clearing the caller's list, so the caller's list is
		// left as it was.
		mList = new ArrayList<ActivitiesInfo.ActivitiesBean>();
		mDate_location = new int[0];
		mDate_list = new String[0];
		notifyDataSetChanged();
	}

	public void restore() {
		// Recomputes from the current mList; after clear this stays empty, because mList is then a
		// new empty list.
		mDate_location = getLocationDate();
		mDate_list = getDate();
		notifyDataSetChanged();
	}

	class HeaderViewHolder {
		public TextView tv_week;
		public TextView tv_date;
	}

	class ViewHolder {
		public TextView tv_speed;
		public TextView tv_time;
		public TextView tv_distance;
		public TextView listview_item_distance_unit;
		public RelativeLayout rl_item;
	}
}
