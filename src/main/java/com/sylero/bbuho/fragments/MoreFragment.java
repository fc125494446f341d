/*
 * Shows the account area of the app. On each resume it reads login state, user id, token and speed
 * unit from shared preferences and switches between the login, sign-up and logout views. For a
 * logged-in user it posts getTopInfo to fetch top speed, total mileage and a portrait URL. Taps
 * open the other screens or a share chooser, and tapping the avatar while logged in asks for
 * storage read permission, opens an image selector, decodes the chosen file at reduced size and
 * uploads it as multipart data on a background task. onViewCreated binds the preferences and
 * views, and it must run before onResume reads them.
 */
package com.sylero.bbuho.fragments;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.sylero.bbuho.R;
import com.sylero.bbuho.ui.HelpActivity;
import com.sylero.bbuho.ui.RankingActivity;
import com.sylero.bbuho.ui.VersionActivity;
import com.sylero.bbuho.user.AccountActivity;
import com.sylero.bbuho.user.LoginActivity;
import com.sylero.bbuho.user.SignUpActivity;
import com.sylero.bbuho.utils.Constants;
import com.sylero.bbuho.utils.DensityUtil;
import com.sylero.bbuho.utils.GlideLoader;
import com.sylero.bbuho.utils.MultipartEntity;
import com.sylero.bbuho.utils.MyApplication;
import com.sylero.bbuho.utils.SystemUtility;
import com.sylero.bbuho.utils.VolleySingleton;
import com.sylero.bbuho.view.CircleImageView;
import com.facebook.AccessToken;
import com.facebook.login.LoginManager;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.yancy.imageselector.ImageConfig;
import com.yancy.imageselector.ImageSelector;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.json.JSONException;
import org.json.JSONObject;

public class MoreFragment extends Fragment implements View.OnClickListener{

    private View rootView;

    /**
     * Debug switch: when true, the raw getTopInfo reply is written to the log before parsing.
     */
    private static boolean D = false;

    private SharedPreferences preference;
    private SharedPreferences.Editor mEditor;
    private String languageCode;

    private Intent intent;

    //UI widget
    private CircleImageView mUserLogo;
    private TextView mUserName, mTopSpeed, mTopDiatant;

    private String topDistant;

    /**
     * Unit factor set in onResume: 1.0 when the unit is KPH and 0.6 otherwise. It multiplies both
     * server values in the getTopInfo reply before display.
     */
    private double ratioNum;
    private float mTopSpeedShow;
    private float mTopDistantShow;

    //top info
    private boolean isLogin;
    /**
     * path holds the local image file last chosen, or the one restored from the "picture path"
     * preference, and getPic decodes whatever it holds at call time.
     */
    private String token, mId, mName, isLoginFb, path, mUnit, picture_path;
    /**
     * Rebuilt by each postShowValue call and returned by that request's getParams, so the POST
     * body is read from this field when Volley sends the request.
     */
    private Map<String, String> mapTopInfo;

    //Photo selector
    public static final int REQUEST_CODE = 1002;

    private Bitmap pic;

    /**
     * Shared between the image selector config in setPhoto and onActivityResult, which refills it
     * with the selector's result and empties it once a bitmap is decoded.
     */
    private ArrayList<String> pathList = new ArrayList<>();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        rootView = inflater.inflate(R.layout.fragment_more, container, false);
        return rootView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // initView has to come first because it sets preference, mEditor and the view fields that
        // initEvent and onResume use.
        initView();
        initEvent();
    }

    @Override
    public void onResume() {
        super.onResume();

        // Login state is read again on every resume, so a login or logout done on another screen
        // shows when the user comes back.
        isLogin = preference.getBoolean("isLogin", false);
        isLoginFb = preference.getString("facebook", "no");
        token = preference.getString("token", "");
        mId = preference.getString("userID", "");

        mUnit = preference.getString(Constants.PREFERENCES_PREFERENCE_UNIT, "KPH");
        // Any unit string other than "KPH" falls into the miles branch. The texts show zero until
        // a server reply replaces them.
        if (mUnit.equals("KPH")) {
            ratioNum = 1.0;
            mTopSpeed.setText("0.0 (km/h)");
            mTopDiatant.setText("0.0 (km)");
        } else {
            ratioNum = 0.6;
            mTopSpeed.setText("0.0 (mph)");
            mTopDiatant.setText("0.0 (miles)");
        }

        if (isLogin) {
            // When logged in, the login and sign-up entries are hidden and the logout entry is
            // shown. The else branch below does the reverse.
            rootView.findViewById(R.id.more_login).setVisibility(View.GONE);
            rootView.findViewById(R.id.more_sign).setVisibility(View.GONE);
            rootView.findViewById(R.id.more_login_out).setVisibility(View.VISIBLE);

            if (isLoginFb.equals("yes")){
                mName =  preference.getString("username", "Name");
                mUserName.setText(mName);
            } else {
                mName =  preference.getString("username", "Name");
                mUserName.setText(mName);
            }

            // Stats are requested only when a network is available. Otherwise the zero
            // placeholders stay and a toast is shown.
            if (DensityUtil.isNetworkAvailable(getContext())) {
                postShowValue();
            } else {
                Toast.makeText(getActivity(), R.string.homefragment_check_network, Toast.LENGTH_SHORT).show();
            }

        } else {
            rootView.findViewById(R.id.more_login).setVisibility(View.VISIBLE);
            rootView.findViewById(R.id.more_sign).setVisibility(View.VISIBLE);
            rootView.findViewById(R.id.more_login_out).setVisibility(View.GONE);
            mUserLogo.setImageResource(R.mipmap.more_info_user);
        }
    }

    private void initView() {

        // Uses the application-wide preferences object, so writes through mEditor are seen by
        // other screens that read MyApplication.preferences.
        preference = MyApplication.preferences;
        mEditor = preference.edit();

        ((TextView) rootView.findViewById(R.id.text_title)).setText(getText(R.string.more_title));
        rootView.findViewById(R.id.top_info).setVisibility(View.VISIBLE);
        ((ImageView) rootView.findViewById(R.id.top_info)).setImageResource(R.mipmap.more_info_setting);
        ((TextView) rootView.findViewById(R.id.top_info_tv)).setText(getText(R.string.setting_title));

        rootView.findViewById(R.id.top_back).setVisibility(View.GONE);

        mUserLogo = (CircleImageView) rootView.findViewById(R.id.user_logo);
        mUserName = (TextView) rootView.findViewById(R.id.user_name);

        mTopSpeed = (TextView) rootView.findViewById(R.id.more_top_speed);
        mTopDiatant = (TextView) rootView.findViewById(R.id.more_top_distant);
    }

    private void initEvent() {
        rootView.findViewById(R.id.top_info).setOnClickListener(this);
        rootView.findViewById(R.id.more_login).setOnClickListener(this);
        rootView.findViewById(R.id.more_login_out).setOnClickListener(this);
        rootView.findViewById(R.id.more_sign).setOnClickListener(this);
        mUserLogo.setOnClickListener(this);

        rootView.findViewById(R.id.ll_more_info_ranking).setOnClickListener(this);
        rootView.findViewById(R.id.ll_more_info_help).setOnClickListener(this);
        rootView.findViewById(R.id.ll_more_info_version).setOnClickListener(this);
        rootView.findViewById(R.id.ll_more_info_share).setOnClickListener(this);

        intent = new Intent();

        languageCode = SystemUtility.getLocaleLanguage(getActivity());
        isLoginFb = preference.getString("facebook", "no");

        // A portrait chosen earlier is remembered as a file path. For a Facebook login it is
        // decoded and uploaded again each time this view is created.
        path = MyApplication.preferences.getString("picture path", "");
        if (!TextUtils.isEmpty(path)) {
            pic = getPic();

            if (isLoginFb.equals("yes")) {
                if (pic != null) {
                    UploadTask task = new UploadTask();
                    task.execute(pic);
                    pathList.clear();
                }
            }
        }
    }

    /**
     * Fetches the user's stats by posting the id and method name as form fields, then updates the
     * text views and the avatar from the JSON reply.
     */
    private void postShowValue() {
        mapTopInfo = new HashMap<>();
        String method = "getTopInfo";
        mapTopInfo.put("id", mId);
        mapTopInfo.put("method", method);

        StringRequest stringRequest = new StringRequest(Request.Method.POST, "https://www.app-server.example/app/Model/user.php",
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String s) {
                        if (D)
                            Log.i("forget_s===", s);
                        try {
                            JSONObject object = new JSONObject(s);
                            String status = object.getString("status");
                            // isLogin is checked when the reply arrives, so a logout between
                            // sending and receiving leaves the cleared views alone.
                            if (status.equals("0") && isLogin) {
                                // Example with ratioNum 1.0: topSpeed "10" gives 10 * 1.0 * 3.6 =
                                // 36.0 and totalMileage "5000" gives 5000 * 1.0 / 1000 = 5.0. With
                                // 0.6 the same values show as 21.6 and 3.0.
                                mTopSpeedShow = (float) (Double.parseDouble(object.getString("topSpeed")) * ratioNum * 3.6);
                                mTopDistantShow = (float) (Double.parseDouble(object.getString("totalMileage")) * ratioNum / 1000f);

                                if (mUnit.equals("KPH")) {
                                    mTopSpeed.setText(String.format("%.1f", mTopSpeedShow) + " (km/h)");
                                    mTopDiatant.setText(String.format("%.1f", mTopDistantShow) + " (km)");
                                } else {
                                    mTopSpeed.setText(String.format("%.1f", mTopSpeedShow) + " (mph)");
                                    mTopDiatant.setText(String.format("%.1f", mTopDistantShow) + " (miles)");
                                }

                                // The portrait path from the reply is stored under "picture
                                // path_url" and then appended to the server host to load the
                                // avatar image.
                                picture_path = object.getString("portraitUrl");
                                mEditor.putString("picture path_url", picture_path).commit();
                                DisplayImageOptions options = new DisplayImageOptions.Builder()
                                        .showImageOnLoading(R.mipmap.add_friends_logo) // 设置图片下载期间显示的图片
                                        .showImageOnFail(R.mipmap.add_friends_logo) // 设置图片Uri为空或是错误的时候显示的图片
                                        .cacheInMemory(true) // 设置下载的图片是否缓存在内存中
                                        .cacheOnDisk(true) // 设置下载的图片是否缓存在SD卡中
                                        .bitmapConfig(Bitmap.Config.RGB_565).build();
                                // Universal Image Loader shows the placeholder while loading and
                                // on failure, and caches the image in memory and on disk.
                                ImageLoader.getInstance().displayImage("http://www.app-server.example/" + picture_path, mUserLogo, options);
                            }

                        } catch (JSONException e) {
                            e.printStackTrace();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                // Network or server errors only log a fixed message, so the zero placeholders stay
                // on screen.
                Log.e("volleyerror", "erro2");
            }
        }
        ) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                return mapTopInfo;
            }
        };

        // The request goes through the shared Volley queue, and its callbacks run on the main
        // thread, which allows the direct view updates above.
        VolleySingleton.getVolleySingleton(getActivity()).addToRequestQueue(stringRequest);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            // Account settings open only for a logged-in user. Otherwise the tap leads to the
            // login screen, as it does for the avatar and ranking entries.
            case R.id.top_info:
                if (isLogin)
                    startActivity(new Intent(getActivity(), AccountActivity.class).addFlags
                            (Intent.FLAG_ACTIVITY_CLEAR_TOP));
                else {
                    startActivity(new Intent(getActivity(), LoginActivity.class).addFlags
                            (Intent.FLAG_ACTIVITY_CLEAR_TOP));
                }
                break;

            case R.id.user_logo:
                // Request code 1 is matched in onRequestPermissionsResult, which opens the photo
                // selector when the permission is granted.
                if (isLogin)
                    requestPermissions(new String[]{android.Manifest.permission.READ_EXTERNAL_STORAGE}, 1);
                else {
                    startActivity(new Intent(getActivity(), LoginActivity.class).addFlags
                            (Intent.FLAG_ACTIVITY_CLEAR_TOP));
                }
                break;

            case R.id.more_login:
                startActivity(new Intent(getActivity(), LoginActivity.class).addFlags(
                        Intent.FLAG_ACTIVITY_CLEAR_TOP));
                break;

            // Logout is confirmed through a dialog. The preferences change only when the user
            // presses OK.
            case R.id.more_login_out:
                showLogOutDialog();
                break;

            case R.id.more_sign:
                startActivity(new Intent(getActivity(), SignUpActivity.class).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
                break;

            case R.id.ll_more_info_ranking:
                if (isLogin)
                    startActivity(new Intent(getActivity(), RankingActivity.class).addFlags(
                            Intent.FLAG_ACTIVITY_CLEAR_TOP));
                else {
                    startActivity(new Intent(getActivity(), LoginActivity.class).addFlags
                            (Intent.FLAG_ACTIVITY_CLEAR_TOP));
                }
                break;

            case R.id.ll_more_info_help:
                startActivity(new Intent(getActivity(), HelpActivity.class).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
                break;

            case R.id.ll_more_info_version:
                startActivity(new Intent(getActivity(), VersionActivity.class).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
                break;

            // The share chooser opens only when a network is available and sends the app name and
            // share text as plain text.
            case R.id.ll_more_info_share:
                if (DensityUtil.isNetworkAvailable(getActivity())) {
                    Intent shareIntent = new Intent();
                    shareIntent.setAction(Intent.ACTION_SEND);
                    shareIntent.putExtra(Intent.EXTRA_TITLE, getText(R.string.my_app_name));
                    shareIntent.putExtra(Intent.EXTRA_TEXT, getText(R.string.share_text));

                    shareIntent.setType("text/*");
                    startActivity(Intent.createChooser(shareIntent, getText(R.string.share_title)));

                } else
                    Toast.makeText(getActivity(), getText(R.string.homefragment_check_network).toString(), Toast.LENGTH_SHORT).show();
                break;
        }
    }

    private void showLogOutDialog() {
        // Reuses a generic warning layout: its text view is set to the logout question and its
        // value view is hidden.
        final Dialog dialog = new Dialog(getActivity(), R.style.dialog_warn);
        final View vv = LayoutInflater.from(getActivity()).inflate(R.layout.dialog_log_out, null);
        dialog.setContentView(vv);

        final TextView mText = (TextView) dialog.findViewById(R.id.tv_speed_text);
        mText.setText(R.string.account_setting_logout_info);
        final TextView mValue = (TextView) dialog.findViewById(R.id.tv_speed_value);
        mValue.setVisibility(View.GONE);

        // OK clears the login state through logout and then closes the dialog. Cancel only closes
        // it.
        dialog.findViewById(R.id.blt_set_ok_fix).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                logout();
                dialog.dismiss();
            }
        });
        dialog.findViewById(R.id.blt_set_cancle_fix).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                dialog.dismiss();
            }
        });
        // Touches outside the dialog do not close it, so the user must choose one of the two
        // buttons.
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();
    }

    //退出
    private void logout() {

        // For a Facebook login, the Facebook SDK session is also ended when it holds a token, and
        // the "facebook" flag is reset to "no".
        if (MyApplication.preferences.getString("facebook", "no").equals("yes")) {
            if (AccessToken.getCurrentAccessToken() != null) {
                    LoginManager.getInstance().logOut();
            }

            mEditor.putBoolean("isLogin", false);
            mEditor.putString("facebook", "no");
            mEditor.commit();
        } else {
            mEditor.putBoolean("isLogin", false);
            mEditor.commit();
        }
        // The field is cleared as well as the preference, so later taps and any late getTopInfo
        // reply treat the user as logged out.
        isLogin = false;

        rootView.findViewById(R.id.more_login).setVisibility(View.VISIBLE);
        rootView.findViewById(R.id.more_sign).setVisibility(View.VISIBLE);
        rootView.findViewById(R.id.more_login_out).setVisibility(View.GONE);
        mUserName.setText("");

        // Resets the stats to zero in the current unit, which mUnit holds from the last onResume.
        if (mUnit.equals("KPH")) {
            mTopSpeed.setText("0.0 km/h");
            mTopDiatant.setText("0.0 km");
        } else {
            mTopSpeed.setText("0.0 mph");
            mTopDiatant.setText("0.0 miles");
        }

        mUserLogo.setImageResource(R.mipmap.more_info_user);
    }

    //Get bitmap
    public Bitmap getPic() {
        Bitmap bm = null;
        // Decodes path at reduced size and returns null for an empty path or when the file cannot
        // be decoded.
        if (!TextUtils.isEmpty(path)) {
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inJustDecodeBounds = true;
            // The first pass reads only the image size into options, without allocating pixels.
            BitmapFactory.decodeFile(path, options);
            options.inSampleSize = 1;

            int bigWidth = 320;
            int bigHeight = 480;
            // Integer division against a 320x480 box. For example, 1280x1920 gives 4 and 4, so the
            // image is decoded at 320x480. Images smaller than the box give 0, which BitmapFactory
            // treats as 1.
            int scaleWidth = options.outWidth / bigWidth;
            int scaleHeight = options.outHeight / bigHeight;
            options.inSampleSize = Math.max(scaleWidth, scaleHeight);

            options.inJustDecodeBounds = false;

            // The second pass decodes the pixels using the sample size computed above.
            bm = BitmapFactory.decodeFile(path,options);
        }

        return bm;
    }

    //Select photo
    private void setPhoto() {
        // Configures a single-pick selector with cropping and the camera option. It receives the
        // current pathList and answers to onActivityResult with REQUEST_CODE.
        ImageConfig imageConfig
                = new ImageConfig.Builder(new GlideLoader())
                .steepToolBarColor(getResources().getColor(R.color.blue))
                .titleBgColor(getResources().getColor(R.color.blue))
                .titleSubmitTextColor(getResources().getColor(R.color.text_white))
                .titleTextColor(getResources().getColor(R.color.text_white))
                .singleSelect().crop()
                .mutiSelectMaxSize(9)
                .pathList(pathList)
                .filePath("/ImageSelector/Pictures")
                .showCamera()
                .requestCode(REQUEST_CODE).build();

        ImageSelector.open(this, imageConfig);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        switch (requestCode) {
            case 1:
                // Only the first result is checked, which is the storage read permission requested
                // for the avatar.
                if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    setPhoto();
                }
                break;
            default:
                break;
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // the image selector delivers its result with request code 1002
        if (requestCode == REQUEST_CODE
                && resultCode == Activity.RESULT_OK
                && data != null) {

            // "select_result" carries the chosen file paths. The local list shadows the field,
            // which is refilled from it.
            List<String> pathList = data.getStringArrayListExtra("select_result");
            for (String path : pathList) {
                Log.i("ImagePathList", path);
            }
            this.pathList.clear();
            this.pathList.addAll(pathList);

            // The last path in the list becomes the new portrait. With an empty list, path keeps
            // its old value and that value is saved again.
            if (pathList.size() > 0) {
                path = pathList.get(pathList.size() - 1);
            }
            mEditor.putString("picture path", path);
            mEditor.commit();
            // The image is uploaded and shown only if it decodes. A null bitmap leaves the avatar
            // and pathList unchanged.
            Bitmap bm = getPic();
            if (bm != null) {
                UploadTask task = new UploadTask();
                task.execute(bm);
                mUserLogo.setImageBitmap(bm);
                this.pathList.clear();
            }
        }
    }

    //Upload file
    private class UploadTask extends AsyncTask<Bitmap, Void, String> {

        @Override
        protected String doInBackground(Bitmap... params) {
            // Returns null without any network call when no bitmap is passed.
            if (params[0] == null) {
                return null;
            }
            Bitmap bitmap = params[0];
            ByteArrayOutputStream outputStream = new ByteArrayOutputStream();

            // Encodes as PNG at full quality first. The loop below switches to JPEG only when the
            // encoded size is too large.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, outputStream);
            int rate = 100;
            // The size is measured in whole MiB by integer division. For example, 160 MiB leads to
            // a JPEG re-encode at quality 90, then 80, and so on, until it is 150 MiB or less.
            while (outputStream.size() / 1024 / 1024 > 150) {
                rate -= 10;
                outputStream.reset();
                bitmap.compress(Bitmap.CompressFormat.JPEG, rate, outputStream);
            }

            // Wraps the encoded bytes so MultipartEntity can read them as the file part.
            ByteArrayInputStream inputStream = new ByteArrayInputStream(outputStream.toByteArray());

            DefaultHttpClient httpclient = new DefaultHttpClient();
            final HttpPost httppost = new HttpPost("http://www.media-server.example/app/Model/upload.php");

            // The header fixes the multipart boundary string, so the body written by
            // MultipartEntity must use that same boundary.
            httppost.setHeader("Content-Type", "multipart/form-data; boundary=AaB03x");
            MultipartEntity entity = new MultipartEntity();
            // The saved login token is passed to addPart together with the form field "upfile" and
            // a file name built from the current time in milliseconds.
            entity.addPart(token, "upfile", System.currentTimeMillis() + ".png", inputStream);
            httppost.setEntity(entity);

            HttpResponse response = null;
            try {
                // A protocol or I/O failure is only printed, so response stays null and the method
                // falls through to closing the streams and returning null.
                response = httpclient.execute(httppost);
            } catch (ClientProtocolException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }
            // When a response arrives, its body is returned as soon as it has been read in full.
            if (response != null) {
                try {

                    InputStream in = response.getEntity().getContent();
                    StringBuffer out = new StringBuffer();
                    byte[] b = new byte[4096];
                    // Reads the body in 4096-byte chunks and decodes each chunk with the platform
                    // default charset.
                    for (int n; (n = in.read(b)) != -1; ) {
                        out.append(new String(b, 0, n));
                    }
                    return out.toString();

                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            // Reached when there is no response or reading its body failed. It closes both byte
            // streams before returning null.
            if (inputStream != null) {
                try {
                    inputStream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }

            if (outputStream != null) {
                try {
                    outputStream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            return null;
        }

        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);
        }
    }

}
