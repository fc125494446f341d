/*
 * Screen listing the activities saved in the local gpsinfo table. Each time it resumes, showView
 * reads all rows through GPSInfoService.select. It turns each row into an
 * ActivitiesInfo.ActivitiesBean, parsing the location JSON into LocationBean points, and collects
 * them in mList. It then hands that list to a new MyListViewAdapters on the sticky-header list
 * view. Pull-to-refresh and load-more both wait two seconds on mHandler, rebuild the whole list
 * the same way, and reset the list's loading indicators. The top back button simply closes the
 * screen, while system back also returns to MainActivity. The map-ready callback turns on the
 * my-location layer when fine location is granted.
 */
package com.sylero.bbuho.sports;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.util.Log;
import android.view.View;
import android.widget.AbsListView;
import android.widget.TextView;
import android.widget.Toast;

import com.sylero.bbuho.R;
import com.sylero.bbuho.ui.MainActivity;
import com.sylero.bbuho.utils.Constants;
import com.sylero.bbuho.utils.MyApplication;
import com.sylero.bbuho.utils.SystemUtility;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class HistoryMemoryActivity extends Activity implements View.OnClickListener, OnMapReadyCallback, StickyListHeadersListView.IXListViewListener, AbsListView.OnScrollListener {
    private StickyListHeadersListView mListview;
    private List<ActivitiesInfo.ActivitiesBean> mList;
    private SharedPreferences preferences;
    private SharedPreferences.Editor preferencesEditor;
    Intent intent;
    private Cursor mCursor;
    private GPSInfoService gpsinfoService;
    private GoogleMap mMap;
    /**
     * Grows on each load-more by the number of items shown at that moment, e.g. from 0 to 10 after
     * a load that listed ten rows.
     */
    private  int limit=0;
    private int size=10;
    private static final String TAG = "ActivitiesAcvitity";
    private List<ActivitiesInfo.ActivitiesBean.LocationBean> locationBeanList;
    private ActivitiesInfo.ActivitiesBean.LocationBean locationBean;
    private MyListViewAdapters myAdapter;

    /**
     * Created during field initialisation on the main thread, so it uses the main looper and the
     * delayed runnables in onRefresh and onLoadMore run where views may be touched.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
        }
    };

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_history_memory);
        SystemUtility.setWindowStatusBarColor(this, R.color.top_bg_color);
        initView();
        initEvent();
    }

    private void initView() {
        ((TextView) findViewById(R.id.top_back_title)).setText(getText(R.string.history_memory_title));
        mListview = (StickyListHeadersListView) findViewById(R.id.listView);
    }

    /**
     * Must run after initView because it registers listeners on mListview; it also creates the
     * service and the lists that onResume and showView depend on.
     */
    private void initEvent() {
        findViewById(R.id.top_back).setOnClickListener(this);
        mListview.setMyScrollListener(this);
        mListview.setPullRefreshEnable(true);
        mListview.setPullLoadEnable(true);
        mListview.setXListViewListener(this);
        gpsinfoService = new GPSInfoService(this);
        preferences = MyApplication.preferences;
        preferencesEditor = preferences.edit();
        mList = new ArrayList<>();
        locationBeanList = new ArrayList<>();
    }

    protected void onResume() {
        super.onResume();
        // Clearing first stops showView, which only appends, from duplicating entries when the
        // screen comes back into view.
        mList.clear();

        showView();
    }

    //显示数据
    private void showView() {
        // Reads every stored row on each call, so the list always reflects the whole table.
        mCursor = gpsinfoService.select();
        Log.d(TAG, "mCursor--" + mCursor);
        if (mCursor != null) {
            //循环遍历获取cursor中的数据
            while (mCursor.moveToNext()) {
                ActivitiesInfo.ActivitiesBean activities = new ActivitiesInfo.ActivitiesBean();
                // A fresh point list for each row, so beans never share points with the previous
                // row.
                locationBeanList = new ArrayList<>();
                activities.setTimeInterval(mCursor.getString(mCursor.getColumnIndex("timeInterval")));
                activities.setDistance(mCursor.getString(mCursor.getColumnIndex("distance")));
                activities.setTime(mCursor.getString(mCursor.getColumnIndex("time")));
                activities.setTopSpeed(mCursor.getString(mCursor.getColumnIndex("topspeed")));
                activities.setAvgSpeed(mCursor.getString(mCursor.getColumnIndex("avgspeed")));
                Log.d(TAG, "showView_distance--" + mCursor.getString(mCursor.getColumnIndex("distance")));
                try {
                    // A row with SQL NULL location keeps an empty point list; if parsing fails,
                    // the catch skips setLocation but the row is still added below without points.
                    if (mCursor.getString(mCursor.getColumnIndex("location")) != null) {
                        String location1 = (mCursor.getString(mCursor.getColumnIndex("location")));
                        Log.d(TAG, "ActivitiesAcvitity_location1--" + location1);

                        Log.d(TAG, "ActivitiesAcvitity_location1--" + location1);

                        // Expects text like [{"longitude":…,"latitude":…,"altitude":…}]; getString
                        // throws JSONException when a key is missing, which abandons the remaining
                        // points of that row.
                        JSONArray location = new JSONArray(location1);

                        for (int j = 0; j < location.length(); j++) {
                            JSONObject jsonObject1 = location.getJSONObject(j);
                            String longitude = jsonObject1.getString("longitude");
                            String latitude = jsonObject1.getString("latitude");
                            String altitude = jsonObject1.getString("altitude");

                            locationBean = new ActivitiesInfo.ActivitiesBean.LocationBean();
                            locationBean.setAltitude(altitude);
                            locationBean.setLatitude(latitude);
                            locationBean.setLongitude(longitude);
                            locationBeanList.add(locationBean);
                        }
                    }

                    activities.setLocation(locationBeanList);
                    Log.d(TAG, "activities--" + activities);
                    Log.d(TAG, "mList--" + mList);
                } catch(JSONException e){
                    e.printStackTrace();
                }
                mList.add(activities);
                Log.d(TAG, "activities--" + activities);
                Log.d(TAG, "mList--" + mList);

            }
        }
        // With no rows, a toast is shown and the list keeps whatever adapter it already had, none
        // on the first display.
        if (mList == null || mList.equals("null") || mList.isEmpty()) {
            Toast.makeText(this,R.string.history_no_activity,Toast.LENGTH_SHORT).show();
            return;
        } else {
            // Each successful call builds a new adapter over mList and attaches it to the list.
            myAdapter = new MyListViewAdapters(this, mList);
            myAdapter.notifyDataSetChanged();
            mListview.setAdapter(myAdapter);
        }

    }

    /**
     * The top back button is the only view given this listener, so any click closes the screen
     * without the MainActivity intent that onBackPressed sends.
     */
    public void onClick(View view) {
        finish();
    }

    public void onScrollStateChanged(AbsListView absListView, int i) {

    }

    public void onScroll(AbsListView absListView, int i, int i1, int i2) {

    }

    /**
     * Sets up the map once available: requests the location permission if it is missing,
     * otherwise enables the my-location layer and gestures.
     */
    @Override
    public void onMapReady(GoogleMap googleMap) {
        mMap = googleMap;
        mMap.setMapType(GoogleMap.MAP_TYPE_NORMAL);

        int hasAccessFineLocationPermission = ContextCompat.checkSelfPermission(HistoryMemoryActivity.this,
                Manifest.permission.ACCESS_FINE_LOCATION);
        // Without the permission, it is requested with request code 1 on Android 6.0 and later; on
        // older versions nothing is requested and the map keeps its default settings.
        if (hasAccessFineLocationPermission != PackageManager.PERMISSION_GRANTED) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                requestPermissions(new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, 1);
            }
            Log.d(TAG, "申请权限！--onClick");

        } else {
            if (mMap != null) {
                Log.d(TAG, "有权限--onClick");
                checkPermission();
                mMap.setMyLocationEnabled(true);
                mMap.getUiSettings().setMyLocationButtonEnabled(true);
                mMap.getUiSettings().setAllGesturesEnabled(true);

            }
        }
    }

    /**
     * Runs after every refresh or load-more to hide both loading indicators and label the last
     * refresh time.
     */
    private void onLoad() {
        mListview.stopRefresh();
        mListview.stopLoadMore();
        mListview.setRefreshTime("Just Now");
    }

    @Override
    public void onRefresh() {
        // Waits two seconds, then reloads the full table; the following setAdapter reattaches the
        // most recent adapter created by showView.
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                //刷新数据
                mList.clear();
                showView();
                mListview.setAdapter(myAdapter);
                onLoad();
            }
        }, 2000);

    }

    @Override
    public void onLoadMore() {
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                // 更新数据

                limit=limit+mList.size();
                //加载数据
                mList.clear();
                showView();
                // Guard needed because myAdapter stays null until at least one row has been shown.
                if (myAdapter != null) {
                    myAdapter.notifyDataSetChanged();
                }
                onLoad();
            }
        }, 2000);

    }


    @Override
    public void onBackPressed() {
        // The superclass call already finishes this screen; the intent below then opens
        // MainActivity with PREFENCES_PERSONAL_MODE set to 1, and CLEAR_TOP removes any activities
        // stacked above an existing MainActivity.
        super.onBackPressed();
        intent = new Intent();
        intent.setClass(HistoryMemoryActivity.this, MainActivity.class);//从哪里到哪里
        intent.putExtra(Constants.PREFENCES_PERSONAL_MODE,1);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
        finish();
    }


    public void checkPermission() {
        //检查权限是否被授权 PackageManager.PERMISSION_GRANTED表示同意授权
        if (ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION)
                != PackageManager.PERMISSION_GRANTED && ActivityCompat.checkSelfPermission(this,
                Manifest.permission.ACCESS_COARSE_LOCATION)
                != PackageManager.PERMISSION_GRANTED) {
        }

    }

}
