/*
 * Shows the summary of a finished workout. It reads distance, duration, speed and a JSON list of
 * track points from the launching Intent, scales them to the unit chosen in shared preferences and
 * fills the text views. Once the map is ready, it draws the route with start and end markers.
 * onCreate runs initView before initEvent because initEvent formats the strings that initView
 * pulled from the extras. onResume requests the map on every resume, and onMapReady or the
 * permission callback parses the points and hands each one to drawTrack through the shared
 * latitude and longitude fields. A background thread also makes sure a JPEG of the app icon exists
 * at the path kept in TEST_IMAGE.
 */
package com.sylero.bbuho.sports;

import android.Manifest;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.sylero.bbuho.R;
import com.sylero.bbuho.utils.ChangeToHour;
import com.sylero.bbuho.utils.Constants;
import com.sylero.bbuho.utils.MyApplication;
import com.sylero.bbuho.utils.SystemUtility;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.Polyline;
import com.google.android.gms.maps.model.PolylineOptions;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MotionRecordActivity extends AppCompatActivity implements View.OnClickListener, OnMapReadyCallback {
    private static final String TAG = "MotionRecordActivity";
    private Bundle extras;
    private SharedPreferences preferences;
    private GoogleMap mMap;
    private TextView mText_detail_date, mText_distance, mText_distance_unit, mText_time, mText_speed;

    /**
     * String copies of the Intent extras "time", "distance", "timeLong", "location", "topSpeed"
     * and "avgSpeed"; they stay null when the Intent carries no extras.
     */
    private String myTimeInter, myDistance, myTime, myLocation, topSpeed, avgSpeed;
    private String distance;
    private String location;
    private String image;
    private int time;
    private long timeInterval_start, timeInterval_stop;
    public static int MY_PERMISSIONS_REQUEST_ACCESS_COARSE_LOCATION = 123;
    /**
     * Hold the track point currently being processed: onMapReady and onRequestPermissionsResult
     * set them, then call drawTrack, which reads them.
     */
    private Double latitude = 0.0, longitude = 0.0;
    private SupportMapFragment mapFragment;
    /**
     * Collects every drawn point in order; each new polyline is given the whole list, so the
     * latest one spans the full route so far.
     */
    private List<LatLng> pointList;
    private LatLng lalng;
    private Polyline polyline;
    private PolylineOptions rectOptions;
    private JSONArray jsonArray;
    private String unit;
    /**
     * Unit factor multiplied into distance and speed: 1 for kilometres, 0.6 for miles.
     */
    private double num = 1;
    /**
     * Read in onResume with a default of true; decides whether leaving this screen reopens
     * SportsActivity.
     */
    private boolean inSports;
    private static final String FILE_NAME = "/share_pic.jpg";
    private String strFileName;
    private Bitmap bitmapSave;
    /**
     * Static and written from a background thread; it is null when the image could not be
     * prepared.
     */
    public static String TEST_IMAGE;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sports_info);
        //初始化Window
        SystemUtility.setWindowStatusBarColor(MotionRecordActivity.this, R.color.top_bg_color);
        initView();
        initEvent();
    }

    private void initView() {
        //标题
        TextView title = (TextView) findViewById(R.id.top_back_title);
        ImageView detele = (ImageView) findViewById(R.id.top_back_set);

        title.setText(getText(R.string.motion_record_title));
        detele.setImageResource(R.mipmap.trip_delect);
        findViewById(R.id.top_back_set).setOnClickListener(this);
        //隐藏删除
        findViewById(R.id.top_back_set).setVisibility(View.GONE);

        mText_detail_date = (TextView) findViewById(R.id.activities_to_history_detail_date);
        mText_distance = (TextView) findViewById(R.id.activities_to_history_distance);
        mText_distance_unit = (TextView) findViewById(R.id.activities_to_history_distance_unit);
        mText_time = (TextView) findViewById(R.id.activities_to_history_time);
        mText_speed = (TextView) findViewById(R.id.activities_to_history_speed);
        //首选项
        preferences = MyApplication.preferences;
        // Defaults to "KPH", and any stored value other than "MPH" is shown in kilometres.
        unit = preferences.getString(Constants.PREFERENCES_PREFERENCE_UNIT, "KPH");
        if (unit.equals("MPH")) {
            num = 0.6;
            mText_distance_unit.setText("(Miles)");
        } else {
            num = 1;
            mText_distance_unit.setText("(km)");
        }

        pointList = new ArrayList<>();
        //获得参数
        Intent intent = getIntent();
        Log.i("extras_intent==", String.valueOf(intent));
        // Without extras every field stays null, so initEvent shows "0.0" for distance and speed
        // and leaves the time view untouched.
        if (intent != null) {
            Bundle extras = intent.getExtras();
            if (extras != null) {
                myTimeInter = extras.getString("time");
                myDistance = extras.getString("distance");
                myTime = extras.getString("timeLong");
                topSpeed = extras.getString("topSpeed");
                avgSpeed = extras.getString("avgSpeed");
                myLocation = extras.getString("location");

                Log.i("extras==", "myTime==" + myTime + " myTimeInter==" + myTimeInter + "\nmyDistance==" + myDistance + " topSpeed==" + topSpeed + " avgSpeed==" + avgSpeed);
                Log.d("MotionRecordActivity", myTimeInter + "--" + myDistance + "--" + myTime + "--" + myLocation + "---" + avgSpeed);

            }
        }
    }

    private void initEvent() {
        findViewById(R.id.top_back).setOnClickListener(this);

        // The date shown is the moment this screen is built, not a value taken from the extras.
        timeInterval_stop = System.currentTimeMillis();
        Log.i(TAG, timeInterval_stop + "----" + timeInterval_start);
        if (myDistance == null) {
            mText_distance.setText("0.0");
        } else {
            // Example: distance "12.34" with MPH gives 12.34 * 0.6 = 7.404, shown as "7.4"; with
            // KPH it shows "12.3".
            float total_distance = (float) (Double.valueOf(myDistance) * num);
            mText_distance.setText(String.format("%.1f", total_distance));
        }

        if (myTime != null) {
            // A non-integer string here throws NumberFormatException, which is not caught.
            time = Integer.parseInt(myTime);
            Log.d("MotionRecordActivity", "time==time--" + myTime);
            mText_time.setText(ChangeToHour.changeTomin(time));
        }
        if (avgSpeed == null) {
            mText_speed.setText("0.0");
        } else {
            float avgSpeedValue = (float) (Double.valueOf(avgSpeed) * num);
            // Speed is recomputed from distance and timeLong, treating timeLong as seconds. For
            // example, distance "5" and time "1800" give 5 / (1800 / 3600) = 10, shown as "10.00"
            // in KPH or "6.00" in MPH. This line needs both myDistance and myTime whenever
            // avgSpeed is present.
            mText_speed.setText(String.format(Locale.CHINA, "%.2f", Double.valueOf(myDistance) / (Double.valueOf(myTime) / 3600) * num));
        }
        // Chooses between the 12-hour and 24-hour date formats according to the device setting.
        boolean is12 = ChangeToHour.getTime_12_24(MotionRecordActivity.this);
        if (is12) {
            String detail_date = ChangeToHour.changeTimeToDetailDate2(timeInterval_stop);
            mText_detail_date.setText(detail_date);

        } else {
            String detail_date = ChangeToHour.changeTimeToDetailDate(timeInterval_stop);
            mText_detail_date.setText(detail_date);
        }

        // Runs the image preparation off the main thread because it does file I/O.
        new Thread(){
            @Override
            public void run() {
                initImagePath();
            }
        }.start();
        //判断是否授予了权限
        if (ContextCompat.checkSelfPermission(this,
                Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            // Uses request code 123; onRequestPermissionsResult only acts on code 1, so the result
            // of this request is only logged.
            ActivityCompat.requestPermissions(this, new String[]{
                            Manifest.permission.ACCESS_FINE_LOCATION,
                            Manifest.permission.ACCESS_COARSE_LOCATION},
                    MY_PERMISSIONS_REQUEST_ACCESS_COARSE_LOCATION);
            // 需要解释为何要申请权限的对话框
            if (ActivityCompat.shouldShowRequestPermissionRationale(this,
                    Manifest.permission.BLUETOOTH)) {
            }
        }
    }


    @Override
    protected void onResume() {
        super.onResume();

        // The fragment is looked up on every resume, so onMapReady runs again each time the screen
        // comes back.
        mapFragment = (SupportMapFragment) getSupportFragmentManager().findFragmentById(R.id.map);
        mapFragment.getMapAsync(this);
        inSports = preferences.getBoolean("inSports", true);

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.top_back:
                //判断是否正在运动
                if (inSports) {
                    // CLEAR_TOP brings back an existing SportsActivity and removes activities
                    // above it; this screen then finishes in both cases.
                    startActivity(new Intent(MotionRecordActivity.this, SportsActivity.class).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
                }
                MotionRecordActivity.this.finish();
                break;
            case R.id.top_back_set:
                // The delete button is hidden in initView, so this branch runs only if it is made
                // visible again; it passes the "time" extra as the key for deleting stored
                // records.
                GPSInfoService gpsinfoService = new GPSInfoService(this);
                GPSInfo gpsInfo = new GPSInfo();
                gpsInfo.setTimeInterval(myTimeInter);
                Log.i("myTime01==", myTimeInter);
                gpsinfoService.deleteByTimeInterval(gpsInfo);
                if (inSports) {
                    startActivity(new Intent(MotionRecordActivity.this, SportsActivity.class).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
                }
                MotionRecordActivity.this.finish();

                break;
        }
    }

    private void showShare() {
    }

    @Override
    public void onMapReady(GoogleMap map) {
        mMap = map;
        mMap.setMapType(GoogleMap.MAP_TYPE_NORMAL);
        //权限判断（地图初始化之前判断权限）
        int hasPermission = ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION);
        if (hasPermission != PackageManager.PERMISSION_GRANTED) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                // Request code 1 matches the branch in onRequestPermissionsResult; below Android M
                // no request is made, and the map stays without a track.
                requestPermissions(new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, 1);
            }
            Log.d(TAG, "申请权限！--onClick");
        } else {
            if (mMap != null) {
                Log.d(TAG, "有权限--onClick");
                checkPermission();
                mMap.setMyLocationEnabled(true);
                // 此处可以设置定位按钮是否可见
                mMap.getUiSettings().setMyLocationButtonEnabled(true);
                mMap.getUiSettings().setAllGesturesEnabled(true);

                if (myLocation != null) {
                    // Cleared so that a repeat onMapReady after a resume does not append to the
                    // route drawn last time.
                    pointList.clear();
                    try {
                        // Expects an array of objects whose "longitude" and "latitude" are number
                        // strings. A malformed entry ends the loop through the caught
                        // JSONException, while a non-numeric string throws NumberFormatException,
                        // which is not caught.
                        jsonArray = new JSONArray(myLocation);
                        for (int i = 0; i < jsonArray.length(); i++) {
                            JSONObject jsonObject = jsonArray.getJSONObject(i);
                            longitude = Double.valueOf(jsonObject.getString("longitude"));
                            latitude = Double.valueOf(jsonObject.getString("latitude"));

                            // The first point gets the green marker and centers the camera at zoom
                            // 13. Because this is an else-if, a single-point track gets only the
                            // green marker.
                            if (i == 0) {
                                final LatLng StartLat = new LatLng(latitude, longitude);
                                mMap.moveCamera(CameraUpdateFactory.newLatLngZoom(StartLat, 13));
                                //设置ICON
                                mMap.addMarker(new MarkerOptions().position(StartLat).icon(BitmapDescriptorFactory.fromResource(R.mipmap.location_green)));
                            } else if (i == jsonArray.length() - 1) {
                                final LatLng endLat = new LatLng(latitude, longitude);
                                mMap.addMarker(new MarkerOptions().position(endLat).icon(BitmapDescriptorFactory.fromResource(R.mipmap.location_red)));
                            }
                            // Called for every point, including the first and last, after latitude
                            // and longitude were set above.
                            drawTrack();
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                }
            }
        }

    }

    //画轨迹
    private void drawTrack() {
        // Each call adds a new red geodesic polyline 15 pixels wide and gives it the whole
        // pointList. For example, 3 points produce 3 polylines holding 1, 2 and 3 points, and the
        // last one covers the full route.
        lalng = new LatLng(latitude, longitude);

        rectOptions = new PolylineOptions();
        rectOptions.add(lalng);

        polyline = mMap.addPolyline(rectOptions);//添加Polyline
        polyline.setWidth(15);//线宽度
        polyline.setColor(Color.RED);//颜色
        polyline.setGeodesic(true);
        //画轨迹
        pointList.add(lalng);
        polyline.setPoints(pointList);//设置画轨迹的经纬度

    }

    public void checkPermission() {
        if (ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED
                && ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            return;
        }

    }

    /**
     * 权限申请结果的回调
     *
     * @param requestCode
     * @param permissions
     * @param grantResults
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        Log.d(TAG, "requestCode=" + requestCode);
        // 1 == requestCode
        if (requestCode == 1 && grantResults.length > 0) {
            // Permission Granted
            if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                if (mMap != null) {
                    checkPermission();
                    mMap.setMyLocationEnabled(true);
                    // 此处可以设置定位按钮是否可见
                    mMap.getUiSettings().setMyLocationButtonEnabled(true);
                    mMap.getUiSettings().setAllGesturesEnabled(true);
                    // Redraws the track without the start and end markers or the camera move, and
                    // without clearing pointList first.
                    if (myLocation != null) {
                        try {
                            jsonArray = new JSONArray(myLocation);
                            for (int i = 0; i < jsonArray.length(); i++) {
                                JSONObject jsonObject = jsonArray.getJSONObject(i);
                                longitude = Double.valueOf(jsonObject.getString("longitude"));
                                latitude = Double.valueOf(jsonObject.getString("latitude"));

                                drawTrack();
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }
            } else {
                Log.d(TAG, "权限被拒绝--onRequestPermissionsResult");
                // Permission Denied
            }
        }
    }

    private void initImagePath() {
        try {
            // Prefers the root of external storage when it is mounted and exists, and otherwise
            // falls back to the app's internal files directory.
            if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())
                    && Environment.getExternalStorageDirectory().exists()) {
                TEST_IMAGE = Environment.getExternalStorageDirectory().getAbsolutePath()
                        + FILE_NAME;
            } else {
                TEST_IMAGE = getFilesDir().getAbsolutePath() + FILE_NAME;
            }

            File file = new File(TEST_IMAGE);
            // The icon is written only once; an existing file at this path is kept whatever its
            // content.
            if (!file.exists()) {
                file.createNewFile();
                Bitmap pic = BitmapFactory.decodeResource(getResources(),
                        R.mipmap.icon);
                FileOutputStream fos = new FileOutputStream(file);
                // JPEG at quality 100 written through the stream, which is flushed and closed only
                // on this success path.
                pic.compress(Bitmap.CompressFormat.JPEG, 100, fos);
                fos.flush();
                fos.close();
            }
        } catch (Throwable t) {
            t.printStackTrace();
            TEST_IMAGE = null;
        }
    }
}
