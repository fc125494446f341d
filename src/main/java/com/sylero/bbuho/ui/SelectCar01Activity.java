/*
 * Lets the user pick one vehicle model from four collapsible groups of rows, saves the chosen
 * model code to shared preferences, and moves on to NewHandActivity. Taps are routed through a
 * single onClick. Group headers expand or collapse their panels. Model rows store a code in
 * catStyle and call a selectCarNN helper that marks only that row as selected. The confirm row
 * reads catStyle and either shows a warning dialog when nothing has been picked, or commits the
 * code and finishes. initView must run before initEvent, because initEvent attaches a touch
 * listener to the ScrollView that initView looks up.
 */
package com.sylero.bbuho.ui;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;

import com.sylero.bbuho.R;
import com.sylero.bbuho.utils.Constants;
import com.sylero.bbuho.utils.MyApplication;
import com.sylero.bbuho.utils.SystemUtility;

/**
 * Acts as the click listener for every header, model row and the confirm row, so all click
 * handling lives in onClick and is told apart by view id.
 */
public class SelectCar01Activity extends Activity implements View.OnClickListener {

    /**
     * Points to the application-wide preferences held in MyApplication, so the saved model code
     * can be read by other screens.
     */
    private SharedPreferences preferences;
    /**
     * Each of the four flags tracks whether its group panel is currently expanded. All start
     * false, so the first tap on a header always opens the panel and switches the arrow to the up
     * icon.
     */
    private boolean qOpen = false;//未展开
    private boolean kOpen = false;
    private boolean vOpen = false;
    private boolean eOpen = false;
    /**
     * Title bar text view. It is looked up only to set the screen title.
     */
    private TextView mTitle;
    /**
     * A single editor is created in initView and reused by goHome, so nothing is written until
     * goHome calls commit.
     */
    private SharedPreferences.Editor mEditor;
    /**
     * Code of the model last tapped, or null while nothing has been tapped. No shown code sets it
     * back to null, so after the first pick the confirm row always proceeds to goHome.
     */
    private String catStyle;
    /**
     * Scrollable list of groups. Its first child's measured height is compared against the scroll
     * offset to decide whether the more hint is shown.
     */
    private ScrollView mScrollView;

    /**
     * setContentView has to come before initView, since findViewById returns null until the layout
     * is inflated. The screen is kept on for as long as this window is visible.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_select_car01);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        SystemUtility.setWindowStatusBarColor(this, R.color.top_bg_color);
        initView();
        initEvent();
    }

    /**
     * Binds the confirm row, the four group headers and all 18 model rows to onClick, then
     * installs the scroll-end check. It uses mScrollView, so it must run after initView.
     */
    private void initEvent() {
        // The confirm row is forced visible here, whatever visibility the layout gives it.
        findViewById(R.id.confirm_ll).setVisibility(View.VISIBLE);
        findViewById(R.id.confirm_ll).setOnClickListener(this);
        findViewById(R.id.select_car_hoverboard_q_ll).setOnClickListener(this);
        findViewById(R.id.select_car_hoverboard_k_ll).setOnClickListener(this);
        findViewById(R.id.select_car_hoverboard_v_ll).setOnClickListener(this);
        findViewById(R.id.select_car_electric_ll).setOnClickListener(this);
        findViewById(R.id.selector_car_q1_c_ll).setOnClickListener(this);
        findViewById(R.id.selector_car_q1_x_ll).setOnClickListener(this);
        findViewById(R.id.selector_car_q1_ll).setOnClickListener(this);
        findViewById(R.id.selector_car_q2_c_ll).setOnClickListener(this);
        findViewById(R.id.selector_car_q2_x_ll).setOnClickListener(this);
        findViewById(R.id.selector_car_q2_ll).setOnClickListener(this);
        findViewById(R.id.selector_car_q3_c_ll).setOnClickListener(this);
        findViewById(R.id.selector_car_q3_x_ll).setOnClickListener(this);
        findViewById(R.id.selector_car_q3_ll).setOnClickListener(this);
        findViewById(R.id.selector_car_k1_ll).setOnClickListener(this);
        findViewById(R.id.selector_car_k2_ll).setOnClickListener(this);
        findViewById(R.id.selector_car_k3_ll).setOnClickListener(this);
        findViewById(R.id.selector_car_v1_ll).setOnClickListener(this);
        findViewById(R.id.selector_car_v2_ll).setOnClickListener(this);
        findViewById(R.id.selector_car_v3_ll).setOnClickListener(this);
        findViewById(R.id.selector_car_h1_ll).setOnClickListener(this);
        findViewById(R.id.selector_car_h3_ll).setOnClickListener(this);
        findViewById(R.id.selector_car_l1_ll).setOnClickListener(this);

        // Hide the "more" hint once the list has been scrolled to the bottom
        mScrollView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Other touch actions fall through to default and are ignored. Only dragging can
                // change the hint.
                switch (event.getAction()) {
                    case MotionEvent.ACTION_MOVE:
                        // This assumes the ScrollView has a child at index 0, as a ScrollView
                        // hosts a single direct child. Collapsed groups use GONE, so this height
                        // shrinks when panels close.
                        int scrollViewHeight = mScrollView.getChildAt(0).getMeasuredHeight();
                        int scrollY = mScrollView.getScrollY();
                        int height = mScrollView.getHeight();
                        // At the bottom, scrollY plus the visible height reaches the content
                        // height. For example, content 2000, view 800 and scrollY 1200 give 2000
                        // <= 2000, so the hint is hidden. With scrollY 1000 the sum is 1800 <
                        // 2000, so the hint stays visible.
                        if (scrollViewHeight <= scrollY + height) {
                            findViewById(R.id.select_car_more).setVisibility(View.INVISIBLE);
                        } else {
                            findViewById(R.id.select_car_more).setVisibility(View.VISIBLE);
                        }
                        break;
                    default:
                        break;
                }
                // Returning false leaves the event unconsumed, so the ScrollView still receives it
                // and scrolls normally.
                return false;
            }
        });
    }

    /**
     * Sets the title, takes the shared preferences and a reusable editor, and caches the
     * ScrollView. Every later step depends on these fields being set here.
     */
    private void initView() {
        mTitle = (TextView) findViewById(R.id.text_title);
        mTitle.setText(getText(R.string.select_car_title));
        preferences = MyApplication.preferences;
        mEditor = preferences.edit();
        mScrollView = (ScrollView) findViewById(R.id.select_car_scroll);
    }


    /**
     * The switch compares view ids against R.id constants. Ids that no case handles fall through
     * to default and do nothing.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // The four header cases work the same way. The flag is flipped, the arrow image swaps
            // between down and up, and the panel toggles between GONE and VISIBLE. Collapsing a
            // panel does not clear catStyle or a row's selected state, so a pick inside a hidden
            // panel still counts on confirm.
            case R.id.select_car_hoverboard_q_ll:
                if (qOpen) {
                    qOpen = false;
                    ((ImageView) findViewById(R.id.select_car_hoverboard_q)).setImageResource(R.mipmap.shecect_car_down);
                    // GONE rather than INVISIBLE removes the panel from layout, which also
                    // shortens the scroll content measured by the touch listener.
                    findViewById(R.id.select_car_q_ll).setVisibility(View.GONE);
                } else {
                    qOpen = true;
                    ((ImageView) findViewById(R.id.select_car_hoverboard_q)).setImageResource(R.mipmap.shecect_car_up);
                    findViewById(R.id.select_car_q_ll).setVisibility(View.VISIBLE);
                }
                break;
            case R.id.select_car_hoverboard_k_ll:
                if (kOpen) {
                    kOpen = false;
                    ((ImageView) findViewById(R.id.select_car_hoverboard_k)).setImageResource(R.mipmap.shecect_car_down);
                    findViewById(R.id.select_car_k_ll).setVisibility(View.GONE);
                } else {
                    kOpen = true;
                    ((ImageView) findViewById(R.id.select_car_hoverboard_k)).setImageResource(R.mipmap.shecect_car_up);
                    findViewById(R.id.select_car_k_ll).setVisibility(View.VISIBLE);
                }
                break;
            case R.id.select_car_hoverboard_v_ll:
                if (vOpen) {
                    vOpen = false;
                    ((ImageView) findViewById(R.id.select_car_hoverboard_v)).setImageResource(R.mipmap.shecect_car_down);
                    findViewById(R.id.select_car_v_ll).setVisibility(View.GONE);
                } else {
                    vOpen = true;
                    ((ImageView) findViewById(R.id.select_car_hoverboard_v)).setImageResource(R.mipmap.shecect_car_up);
                    findViewById(R.id.select_car_v_ll).setVisibility(View.VISIBLE);
                }
                break;
            case R.id.select_car_electric_ll:
                if (eOpen) {
                    eOpen = false;
                    ((ImageView) findViewById(R.id.select_car_electric)).setImageResource(R.mipmap.shecect_car_down);
                    findViewById(R.id.select_car_e_ll).setVisibility(View.GONE);
                } else {
                    eOpen = true;
                    ((ImageView) findViewById(R.id.select_car_electric)).setImageResource(R.mipmap.shecect_car_up);
                    findViewById(R.id.select_car_e_ll).setVisibility(View.VISIBLE);
                }
                break;
            // Only a non-null catStyle lets the user leave this screen; the dialog path keeps the
            // activity open.
            case R.id.confirm_ll://确定
                //跳转新手手册
                if (catStyle == null) {
                    showDialogInfo();
                } else {
                    goHome(catStyle);
                }
                break;
            // Each model case below first stores its code, then calls the matching selectCarNN to
            // move the highlight. Tapping the same row again stores the same code and is harmless.
            case R.id.selector_car_h1_ll:
                catStyle = "16";
                selectCar16();
                break;
            case R.id.selector_car_h3_ll:
                // This row's code is a non-numeric string, unlike the two-digit codes of the other
                // rows. goHome stores it exactly as it is written here.
                catStyle = "toml03";
                selectCar17();
                break;
            case R.id.selector_car_l1_ll:
                catStyle = "18";
                selectCar18();
                break;
            case R.id.selector_car_k1_ll:
                catStyle = "10";
                selectCar10();
                break;
            case R.id.selector_car_k2_ll:
                catStyle = "11";
                selectCar11();
                break;
            case R.id.selector_car_k3_ll:
                catStyle = "12";
                selectCar12();
                break;
            // The q, k and v rows map in order to codes 01 to 15. For example, q2_x gives "05" and
            // v1 gives "13".
            case R.id.selector_car_q1_c_ll:
                catStyle = "01";
                selectCar01();
                break;
            case R.id.selector_car_q1_x_ll:
                catStyle = "02";
                selectCar02();
                break;
            case R.id.selector_car_q1_ll:
                catStyle = "03";
                selectCar03();
                break;
            case R.id.selector_car_q2_c_ll:
                catStyle = "04";
                selectCar04();
                break;
            case R.id.selector_car_q2_x_ll:
                catStyle = "05";
                selectCar05();
                break;
            case R.id.selector_car_q2_ll:
                catStyle = "06";
                selectCar06();
                break;
            case R.id.selector_car_q3_c_ll:
                catStyle = "07";
                selectCar07();
                break;
            case R.id.selector_car_q3_x_ll:
                catStyle = "08";
                selectCar08();
                break;
            case R.id.selector_car_q3_ll:
                catStyle = "09";
                selectCar09();
                break;
            case R.id.selector_car_v1_ll:
                catStyle = "13";
                selectCar13();
                break;
            case R.id.selector_car_v2_ll:
                catStyle = "14";
                selectCar14();
                break;
            case R.id.selector_car_v3_ll:
                catStyle = "15";
                selectCar15();
                break;
            default:
                break;
        }
    }

    /**
     * A new Dialog is built on every call. It reuses the dialog_no_login layout and replaces its
     * text with the select-a-model message.
     */
    private void showDialogInfo() {
        final Dialog dialog = new Dialog(this, R.style.dialog_warn);
        LayoutInflater factory = LayoutInflater.from(this);
        // The view is inflated with a null parent, then handed to the dialog as its content. The
        // dialog's findViewById calls below work only after setContentView.
        final View mView = factory.inflate(R.layout.dialog_no_login, null);
        dialog.setContentView(mView);
        TextView tv_no_data = (TextView) dialog.findViewById(R.id.tv_no_data);
        tv_no_data.setText(getText(R.string.select_car_info01));
        // The OK button only dismisses the dialog. catStyle stays null, so the user can pick a
        // model and confirm again.
        dialog.findViewById(R.id.tv_ok).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        // Touching outside the dialog will not close it. Dismissing goes through the OK button, or
        // through the back key, since cancelability is left at its default.
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();

    }

    /**
     * The parameter shadows the field of the same name. onClick passes the field's current value,
     * which is always non-null here.
     */
    private void goHome(String catStyle) {
        mEditor.putString(Constants.PREFERENCES_CAR_STYLE, catStyle);
        // commit writes synchronously before the next activity starts, so that screen can read the
        // new model code from the same preferences. Its boolean result is ignored.
        mEditor.commit();
        Intent i = new Intent(this, NewHandActivity.class);
        startActivity(i);
        // Finishing removes this screen from the back stack, so pressing back in NewHandActivity
        // does not return to model selection.
        finish();
    }

    /**
     * Selects the first q-group row (q1_c, code "01") and clears the other 17 rows, so exactly one
     * row carries the selected state a state-list background can show.
     */
    private void selectCar01() {
        findViewById(R.id.selector_car_q1_c_ll).setSelected(true);
        findViewById(R.id.selector_car_q1_x_ll).setSelected(false);
        findViewById(R.id.selector_car_q1_ll).setSelected(false);
        findViewById(R.id.selector_car_q2_c_ll).setSelected(false);
        findViewById(R.id.selector_car_q2_x_ll).setSelected(false);
        findViewById(R.id.selector_car_q2_ll).setSelected(false);
        findViewById(R.id.selector_car_q3_c_ll).setSelected(false);
        findViewById(R.id.selector_car_q3_x_ll).setSelected(false);
        findViewById(R.id.selector_car_q3_ll).setSelected(false);
        findViewById(R.id.selector_car_k1_ll).setSelected(false);
        findViewById(R.id.selector_car_k2_ll).setSelected(false);
        findViewById(R.id.selector_car_k3_ll).setSelected(false);
        findViewById(R.id.selector_car_v1_ll).setSelected(false);
        findViewById(R.id.selector_car_v2_ll).setSelected(false);
        findViewById(R.id.selector_car_v3_ll).setSelected(false);
        findViewById(R.id.selector_car_h1_ll).setSelected(false);
        findViewById(R.id.selector_car_h3_ll).setSelected(false);
        findViewById(R.id.selector_car_l1_ll).setSelected(false);
    }

    /**
     * Selects q1_x, the row behind code "02". Every other model row is set unselected, which
     * removes any earlier highlight whichever group it was in.
     */
    private void selectCar02() {
        findViewById(R.id.selector_car_q1_c_ll).setSelected(false);
        findViewById(R.id.selector_car_q1_x_ll).setSelected(true);
        findViewById(R.id.selector_car_q1_ll).setSelected(false);
        findViewById(R.id.selector_car_q2_c_ll).setSelected(false);
        findViewById(R.id.selector_car_q2_x_ll).setSelected(false);
        findViewById(R.id.selector_car_q2_ll).setSelected(false);
        findViewById(R.id.selector_car_q3_c_ll).setSelected(false);
        findViewById(R.id.selector_car_q3_x_ll).setSelected(false);
        findViewById(R.id.selector_car_q3_ll).setSelected(false);
        findViewById(R.id.selector_car_k1_ll).setSelected(false);
        findViewById(R.id.selector_car_k2_ll).setSelected(false);
        findViewById(R.id.selector_car_k3_ll).setSelected(false);
        findViewById(R.id.selector_car_v1_ll).setSelected(false);
        findViewById(R.id.selector_car_v2_ll).setSelected(false);
        findViewById(R.id.selector_car_v3_ll).setSelected(false);
        findViewById(R.id.selector_car_h1_ll).setSelected(false);
        findViewById(R.id.selector_car_h3_ll).setSelected(false);
        findViewById(R.id.selector_car_l1_ll).setSelected(false);
    }

    /**
     * Selects q1 (code "03") and deselects the remaining 17 rows. The list of ids matches the one
     * in every other selectCarNN, in the same order.
     */
    private void selectCar03() {
        findViewById(R.id.selector_car_q1_c_ll).setSelected(false);
        findViewById(R.id.selector_car_q1_x_ll).setSelected(false);
        findViewById(R.id.selector_car_q1_ll).setSelected(true);
        findViewById(R.id.selector_car_q2_c_ll).setSelected(false);
        findViewById(R.id.selector_car_q2_x_ll).setSelected(false);
        findViewById(R.id.selector_car_q2_ll).setSelected(false);
        findViewById(R.id.selector_car_q3_c_ll).setSelected(false);
        findViewById(R.id.selector_car_q3_x_ll).setSelected(false);
        findViewById(R.id.selector_car_q3_ll).setSelected(false);
        findViewById(R.id.selector_car_k1_ll).setSelected(false);
        findViewById(R.id.selector_car_k2_ll).setSelected(false);
        findViewById(R.id.selector_car_k3_ll).setSelected(false);
        findViewById(R.id.selector_car_v1_ll).setSelected(false);
        findViewById(R.id.selector_car_v2_ll).setSelected(false);
        findViewById(R.id.selector_car_v3_ll).setSelected(false);
        findViewById(R.id.selector_car_h1_ll).setSelected(false);
        findViewById(R.id.selector_car_h3_ll).setSelected(false);
        findViewById(R.id.selector_car_l1_ll).setSelected(false);
    }

    /**
     * Selects q2_c (code "04"). Rows in collapsed panels are updated too, since setSelected does
     * not depend on visibility.
     */
    private void selectCar04() {
        findViewById(R.id.selector_car_q1_c_ll).setSelected(false);
        findViewById(R.id.selector_car_q1_x_ll).setSelected(false);
        findViewById(R.id.selector_car_q1_ll).setSelected(false);
        findViewById(R.id.selector_car_q2_c_ll).setSelected(true);
        findViewById(R.id.selector_car_q2_x_ll).setSelected(false);
        findViewById(R.id.selector_car_q2_ll).setSelected(false);
        findViewById(R.id.selector_car_q3_c_ll).setSelected(false);
        findViewById(R.id.selector_car_q3_x_ll).setSelected(false);
        findViewById(R.id.selector_car_q3_ll).setSelected(false);
        findViewById(R.id.selector_car_k1_ll).setSelected(false);
        findViewById(R.id.selector_car_k2_ll).setSelected(false);
        findViewById(R.id.selector_car_k3_ll).setSelected(false);
        findViewById(R.id.selector_car_v1_ll).setSelected(false);
        findViewById(R.id.selector_car_v2_ll).setSelected(false);
        findViewById(R.id.selector_car_v3_ll).setSelected(false);
        findViewById(R.id.selector_car_h1_ll).setSelected(false);
        findViewById(R.id.selector_car_h3_ll).setSelected(false);
        findViewById(R.id.selector_car_l1_ll).setSelected(false);
    }

    /**
     * Selects q2_x (code "05") and clears all other rows, keeping the highlight in step with the
     * code stored in catStyle.
     */
    private void selectCar05() {
        findViewById(R.id.selector_car_q1_c_ll).setSelected(false);
        findViewById(R.id.selector_car_q1_x_ll).setSelected(false);
        findViewById(R.id.selector_car_q1_ll).setSelected(false);
        findViewById(R.id.selector_car_q2_c_ll).setSelected(false);
        findViewById(R.id.selector_car_q2_x_ll).setSelected(true);
        findViewById(R.id.selector_car_q2_ll).setSelected(false);
        findViewById(R.id.selector_car_q3_c_ll).setSelected(false);
        findViewById(R.id.selector_car_q3_x_ll).setSelected(false);
        findViewById(R.id.selector_car_q3_ll).setSelected(false);
        findViewById(R.id.selector_car_k1_ll).setSelected(false);
        findViewById(R.id.selector_car_k2_ll).setSelected(false);
        findViewById(R.id.selector_car_k3_ll).setSelected(false);
        findViewById(R.id.selector_car_v1_ll).setSelected(false);
        findViewById(R.id.selector_car_v2_ll).setSelected(false);
        findViewById(R.id.selector_car_v3_ll).setSelected(false);
        findViewById(R.id.selector_car_h1_ll).setSelected(false);
        findViewById(R.id.selector_car_h3_ll).setSelected(false);
        findViewById(R.id.selector_car_l1_ll).setSelected(false);
    }

    /**
     * Selects q2 (code "06"). The only line that differs from its sibling helpers is the one
     * passing true.
     */
    private void selectCar06() {
        findViewById(R.id.selector_car_q1_c_ll).setSelected(false);
        findViewById(R.id.selector_car_q1_x_ll).setSelected(false);
        findViewById(R.id.selector_car_q1_ll).setSelected(false);
        findViewById(R.id.selector_car_q2_c_ll).setSelected(false);
        findViewById(R.id.selector_car_q2_x_ll).setSelected(false);
        findViewById(R.id.selector_car_q2_ll).setSelected(true);
        findViewById(R.id.selector_car_q3_c_ll).setSelected(false);
        findViewById(R.id.selector_car_q3_x_ll).setSelected(false);
        findViewById(R.id.selector_car_q3_ll).setSelected(false);
        findViewById(R.id.selector_car_k1_ll).setSelected(false);
        findViewById(R.id.selector_car_k2_ll).setSelected(false);
        findViewById(R.id.selector_car_k3_ll).setSelected(false);
        findViewById(R.id.selector_car_v1_ll).setSelected(false);
        findViewById(R.id.selector_car_v2_ll).setSelected(false);
        findViewById(R.id.selector_car_v3_ll).setSelected(false);
        findViewById(R.id.selector_car_h1_ll).setSelected(false);
        findViewById(R.id.selector_car_h3_ll).setSelected(false);
        findViewById(R.id.selector_car_l1_ll).setSelected(false);
    }

    /**
     * Selects q3_c (code "07") and unselects the other 17 rows.
     */
    private void selectCar07() {
        findViewById(R.id.selector_car_q1_c_ll).setSelected(false);
        findViewById(R.id.selector_car_q1_x_ll).setSelected(false);
        findViewById(R.id.selector_car_q1_ll).setSelected(false);
        findViewById(R.id.selector_car_q2_c_ll).setSelected(false);
        findViewById(R.id.selector_car_q2_x_ll).setSelected(false);
        findViewById(R.id.selector_car_q2_ll).setSelected(false);
        // The single true in this method. Moving it to another row would make the highlight
        // disagree with the code onClick stores.
        findViewById(R.id.selector_car_q3_c_ll).setSelected(true);
        findViewById(R.id.selector_car_q3_x_ll).setSelected(false);
        findViewById(R.id.selector_car_q3_ll).setSelected(false);
        findViewById(R.id.selector_car_k1_ll).setSelected(false);
        findViewById(R.id.selector_car_k2_ll).setSelected(false);
        findViewById(R.id.selector_car_k3_ll).setSelected(false);
        findViewById(R.id.selector_car_v1_ll).setSelected(false);
        findViewById(R.id.selector_car_v2_ll).setSelected(false);
        findViewById(R.id.selector_car_v3_ll).setSelected(false);
        findViewById(R.id.selector_car_h1_ll).setSelected(false);
        findViewById(R.id.selector_car_h3_ll).setSelected(false);
        findViewById(R.id.selector_car_l1_ll).setSelected(false);
    }

    /**
     * Selects q3_x (code "08"). Like every helper here, it touches all 18 rows, so the result does
     * not depend on what was selected before.
     */
    private void selectCar08() {
        findViewById(R.id.selector_car_q1_c_ll).setSelected(false);
        findViewById(R.id.selector_car_q1_x_ll).setSelected(false);
        findViewById(R.id.selector_car_q1_ll).setSelected(false);
        findViewById(R.id.selector_car_q2_c_ll).setSelected(false);
        findViewById(R.id.selector_car_q2_x_ll).setSelected(false);
        findViewById(R.id.selector_car_q2_ll).setSelected(false);
        findViewById(R.id.selector_car_q3_c_ll).setSelected(false);
        findViewById(R.id.selector_car_q3_x_ll).setSelected(true);
        findViewById(R.id.selector_car_q3_ll).setSelected(false);
        findViewById(R.id.selector_car_k1_ll).setSelected(false);
        findViewById(R.id.selector_car_k2_ll).setSelected(false);
        findViewById(R.id.selector_car_k3_ll).setSelected(false);
        findViewById(R.id.selector_car_v1_ll).setSelected(false);
        findViewById(R.id.selector_car_v2_ll).setSelected(false);
        findViewById(R.id.selector_car_v3_ll).setSelected(false);
        findViewById(R.id.selector_car_h1_ll).setSelected(false);
        findViewById(R.id.selector_car_h3_ll).setSelected(false);
        findViewById(R.id.selector_car_l1_ll).setSelected(false);
    }

    /**
     * Selects q3 (code "09"), the last row of the q group, and clears the rest.
     */
    private void selectCar09() {
        findViewById(R.id.selector_car_q1_c_ll).setSelected(false);
        findViewById(R.id.selector_car_q1_x_ll).setSelected(false);
        findViewById(R.id.selector_car_q1_ll).setSelected(false);
        findViewById(R.id.selector_car_q2_c_ll).setSelected(false);
        findViewById(R.id.selector_car_q2_x_ll).setSelected(false);
        findViewById(R.id.selector_car_q2_ll).setSelected(false);
        findViewById(R.id.selector_car_q3_c_ll).setSelected(false);
        findViewById(R.id.selector_car_q3_x_ll).setSelected(false);
        findViewById(R.id.selector_car_q3_ll).setSelected(true);
        findViewById(R.id.selector_car_k1_ll).setSelected(false);
        findViewById(R.id.selector_car_k2_ll).setSelected(false);
        findViewById(R.id.selector_car_k3_ll).setSelected(false);
        findViewById(R.id.selector_car_v1_ll).setSelected(false);
        findViewById(R.id.selector_car_v2_ll).setSelected(false);
        findViewById(R.id.selector_car_v3_ll).setSelected(false);
        findViewById(R.id.selector_car_h1_ll).setSelected(false);
        findViewById(R.id.selector_car_h3_ll).setSelected(false);
        findViewById(R.id.selector_car_l1_ll).setSelected(false);
    }

    /**
     * Selects k1 (code "10"), the first k-group row. All q, v and remaining k rows are set
     * unselected.
     */
    private void selectCar10() {
        findViewById(R.id.selector_car_q1_c_ll).setSelected(false);
        findViewById(R.id.selector_car_q1_x_ll).setSelected(false);
        findViewById(R.id.selector_car_q1_ll).setSelected(false);
        findViewById(R.id.selector_car_q2_c_ll).setSelected(false);
        findViewById(R.id.selector_car_q2_x_ll).setSelected(false);
        findViewById(R.id.selector_car_q2_ll).setSelected(false);
        findViewById(R.id.selector_car_q3_c_ll).setSelected(false);
        findViewById(R.id.selector_car_q3_x_ll).setSelected(false);
        findViewById(R.id.selector_car_q3_ll).setSelected(false);
        findViewById(R.id.selector_car_k1_ll).setSelected(true);
        findViewById(R.id.selector_car_k2_ll).setSelected(false);
        findViewById(R.id.selector_car_k3_ll).setSelected(false);
        findViewById(R.id.selector_car_v1_ll).setSelected(false);
        findViewById(R.id.selector_car_v2_ll).setSelected(false);
        findViewById(R.id.selector_car_v3_ll).setSelected(false);
        findViewById(R.id.selector_car_h1_ll).setSelected(false);
        findViewById(R.id.selector_car_h3_ll).setSelected(false);
        findViewById(R.id.selector_car_l1_ll).setSelected(false);
    }

    /**
     * Selects k2 (code "11"), leaving every other row unselected.
     */
    private void selectCar11() {
        findViewById(R.id.selector_car_q1_c_ll).setSelected(false);
        findViewById(R.id.selector_car_q1_x_ll).setSelected(false);
        findViewById(R.id.selector_car_q1_ll).setSelected(false);
        findViewById(R.id.selector_car_q2_c_ll).setSelected(false);
        findViewById(R.id.selector_car_q2_x_ll).setSelected(false);
        findViewById(R.id.selector_car_q2_ll).setSelected(false);
        findViewById(R.id.selector_car_q3_c_ll).setSelected(false);
        findViewById(R.id.selector_car_q3_x_ll).setSelected(false);
        findViewById(R.id.selector_car_q3_ll).setSelected(false);
        findViewById(R.id.selector_car_k1_ll).setSelected(false);
        findViewById(R.id.selector_car_k2_ll).setSelected(true);
        findViewById(R.id.selector_car_k3_ll).setSelected(false);
        findViewById(R.id.selector_car_v1_ll).setSelected(false);
        findViewById(R.id.selector_car_v2_ll).setSelected(false);
        findViewById(R.id.selector_car_v3_ll).setSelected(false);
        findViewById(R.id.selector_car_h1_ll).setSelected(false);
        findViewById(R.id.selector_car_h3_ll).setSelected(false);
        findViewById(R.id.selector_car_l1_ll).setSelected(false);
    }

    /**
     * Selects k3 (code "12"), the last k-group row, and clears the other 17.
     */
    private void selectCar12() {
        findViewById(R.id.selector_car_q1_c_ll).setSelected(false);
        findViewById(R.id.selector_car_q1_x_ll).setSelected(false);
        findViewById(R.id.selector_car_q1_ll).setSelected(false);
        findViewById(R.id.selector_car_q2_c_ll).setSelected(false);
        findViewById(R.id.selector_car_q2_x_ll).setSelected(false);
        findViewById(R.id.selector_car_q2_ll).setSelected(false);
        findViewById(R.id.selector_car_q3_c_ll).setSelected(false);
        findViewById(R.id.selector_car_q3_x_ll).setSelected(false);
        findViewById(R.id.selector_car_q3_ll).setSelected(false);
        findViewById(R.id.selector_car_k1_ll).setSelected(false);
        findViewById(R.id.selector_car_k2_ll).setSelected(false);
        findViewById(R.id.selector_car_k3_ll).setSelected(true);
        findViewById(R.id.selector_car_v1_ll).setSelected(false);
        findViewById(R.id.selector_car_v2_ll).setSelected(false);
        findViewById(R.id.selector_car_v3_ll).setSelected(false);
        findViewById(R.id.selector_car_h1_ll).setSelected(false);
        findViewById(R.id.selector_car_h3_ll).setSelected(false);
        findViewById(R.id.selector_car_l1_ll).setSelected(false);
    }

    /**
     * Selects v1 (code "13"), the first v-group row. Earlier selections in any group are cleared.
     */
    private void selectCar13() {
        findViewById(R.id.selector_car_q1_c_ll).setSelected(false);
        findViewById(R.id.selector_car_q1_x_ll).setSelected(false);
        findViewById(R.id.selector_car_q1_ll).setSelected(false);
        findViewById(R.id.selector_car_q2_c_ll).setSelected(false);
        findViewById(R.id.selector_car_q2_x_ll).setSelected(false);
        findViewById(R.id.selector_car_q2_ll).setSelected(false);
        findViewById(R.id.selector_car_q3_c_ll).setSelected(false);
        findViewById(R.id.selector_car_q3_x_ll).setSelected(false);
        findViewById(R.id.selector_car_q3_ll).setSelected(false);
        findViewById(R.id.selector_car_k1_ll).setSelected(false);
        findViewById(R.id.selector_car_k2_ll).setSelected(false);
        findViewById(R.id.selector_car_k3_ll).setSelected(false);
        findViewById(R.id.selector_car_v1_ll).setSelected(true);
        findViewById(R.id.selector_car_v2_ll).setSelected(false);
        findViewById(R.id.selector_car_v3_ll).setSelected(false);
        findViewById(R.id.selector_car_h1_ll).setSelected(false);
        findViewById(R.id.selector_car_h3_ll).setSelected(false);
        findViewById(R.id.selector_car_l1_ll).setSelected(false);
    }

    /**
     * Selects v2 (code "14") and deselects the remaining rows.
     */
    private void selectCar14() {
        findViewById(R.id.selector_car_q1_c_ll).setSelected(false);
        findViewById(R.id.selector_car_q1_x_ll).setSelected(false);
        findViewById(R.id.selector_car_q1_ll).setSelected(false);
        findViewById(R.id.selector_car_q2_c_ll).setSelected(false);
        findViewById(R.id.selector_car_q2_x_ll).setSelected(false);
        findViewById(R.id.selector_car_q2_ll).setSelected(false);
        findViewById(R.id.selector_car_q3_c_ll).setSelected(false);
        findViewById(R.id.selector_car_q3_x_ll).setSelected(false);
        findViewById(R.id.selector_car_q3_ll).setSelected(false);
        findViewById(R.id.selector_car_k1_ll).setSelected(false);
        findViewById(R.id.selector_car_k2_ll).setSelected(false);
        findViewById(R.id.selector_car_k3_ll).setSelected(false);
        findViewById(R.id.selector_car_v1_ll).setSelected(false);
        findViewById(R.id.selector_car_v2_ll).setSelected(true);
        findViewById(R.id.selector_car_v3_ll).setSelected(false);
        findViewById(R.id.selector_car_h1_ll).setSelected(false);
        findViewById(R.id.selector_car_h3_ll).setSelected(false);
        findViewById(R.id.selector_car_l1_ll).setSelected(false);
    }

    /**
     * Selects v3 (code "15"), the last v-group row, and clears all other rows.
     */
    private void selectCar15() {
        findViewById(R.id.selector_car_q1_c_ll).setSelected(false);
        findViewById(R.id.selector_car_q1_x_ll).setSelected(false);
        findViewById(R.id.selector_car_q1_ll).setSelected(false);
        findViewById(R.id.selector_car_q2_c_ll).setSelected(false);
        findViewById(R.id.selector_car_q2_x_ll).setSelected(false);
        findViewById(R.id.selector_car_q2_ll).setSelected(false);
        findViewById(R.id.selector_car_q3_c_ll).setSelected(false);
        findViewById(R.id.selector_car_q3_x_ll).setSelected(false);
        findViewById(R.id.selector_car_q3_ll).setSelected(false);
        findViewById(R.id.selector_car_k1_ll).setSelected(false);
        findViewById(R.id.selector_car_k2_ll).setSelected(false);
        findViewById(R.id.selector_car_k3_ll).setSelected(false);
        findViewById(R.id.selector_car_v1_ll).setSelected(false);
        findViewById(R.id.selector_car_v2_ll).setSelected(false);
        findViewById(R.id.selector_car_v3_ll).setSelected(true);
        findViewById(R.id.selector_car_h1_ll).setSelected(false);
        findViewById(R.id.selector_car_h3_ll).setSelected(false);
        findViewById(R.id.selector_car_l1_ll).setSelected(false);
    }

    /**
     * Selects h1, whose stored code is "16". The h and l rows sit in the e panel, which the
     * electric header toggles.
     */
    private void selectCar16() {
        findViewById(R.id.selector_car_q1_c_ll).setSelected(false);
        findViewById(R.id.selector_car_q1_x_ll).setSelected(false);
        findViewById(R.id.selector_car_q1_ll).setSelected(false);
        findViewById(R.id.selector_car_q2_c_ll).setSelected(false);
        findViewById(R.id.selector_car_q2_x_ll).setSelected(false);
        findViewById(R.id.selector_car_q2_ll).setSelected(false);
        findViewById(R.id.selector_car_q3_c_ll).setSelected(false);
        findViewById(R.id.selector_car_q3_x_ll).setSelected(false);
        findViewById(R.id.selector_car_q3_ll).setSelected(false);
        findViewById(R.id.selector_car_k1_ll).setSelected(false);
        findViewById(R.id.selector_car_k2_ll).setSelected(false);
        findViewById(R.id.selector_car_k3_ll).setSelected(false);
        findViewById(R.id.selector_car_v1_ll).setSelected(false);
        findViewById(R.id.selector_car_v2_ll).setSelected(false);
        findViewById(R.id.selector_car_v3_ll).setSelected(false);
        findViewById(R.id.selector_car_h1_ll).setSelected(true);
        findViewById(R.id.selector_car_h3_ll).setSelected(false);
        findViewById(R.id.selector_car_l1_ll).setSelected(false);
    }

    /**
     * Selects h3, the row whose stored code is the non-numeric string set in onClick. All other
     * rows are cleared.
     */
    private void selectCar17() {
        findViewById(R.id.selector_car_q1_c_ll).setSelected(false);
        findViewById(R.id.selector_car_q1_x_ll).setSelected(false);
        findViewById(R.id.selector_car_q1_ll).setSelected(false);
        findViewById(R.id.selector_car_q2_c_ll).setSelected(false);
        findViewById(R.id.selector_car_q2_x_ll).setSelected(false);
        findViewById(R.id.selector_car_q2_ll).setSelected(false);
        findViewById(R.id.selector_car_q3_c_ll).setSelected(false);
        findViewById(R.id.selector_car_q3_x_ll).setSelected(false);
        findViewById(R.id.selector_car_q3_ll).setSelected(false);
        findViewById(R.id.selector_car_k1_ll).setSelected(false);
        findViewById(R.id.selector_car_k2_ll).setSelected(false);
        findViewById(R.id.selector_car_k3_ll).setSelected(false);
        findViewById(R.id.selector_car_v1_ll).setSelected(false);
        findViewById(R.id.selector_car_v2_ll).setSelected(false);
        findViewById(R.id.selector_car_v3_ll).setSelected(false);
        findViewById(R.id.selector_car_h1_ll).setSelected(false);
        findViewById(R.id.selector_car_h3_ll).setSelected(true);
        findViewById(R.id.selector_car_l1_ll).setSelected(false);
    }

    /**
     * Selects l1 (code "18"), the last row in the list, and unselects the other 17.
     */
    private void selectCar18() {
        findViewById(R.id.selector_car_q1_c_ll).setSelected(false);
        findViewById(R.id.selector_car_q1_x_ll).setSelected(false);
        findViewById(R.id.selector_car_q1_ll).setSelected(false);
        findViewById(R.id.selector_car_q2_c_ll).setSelected(false);
        findViewById(R.id.selector_car_q2_x_ll).setSelected(false);
        findViewById(R.id.selector_car_q2_ll).setSelected(false);
        findViewById(R.id.selector_car_q3_c_ll).setSelected(false);
        findViewById(R.id.selector_car_q3_x_ll).setSelected(false);
        findViewById(R.id.selector_car_q3_ll).setSelected(false);
        findViewById(R.id.selector_car_k1_ll).setSelected(false);
        findViewById(R.id.selector_car_k2_ll).setSelected(false);
        findViewById(R.id.selector_car_k3_ll).setSelected(false);
        findViewById(R.id.selector_car_v1_ll).setSelected(false);
        findViewById(R.id.selector_car_v2_ll).setSelected(false);
        findViewById(R.id.selector_car_v3_ll).setSelected(false);
        findViewById(R.id.selector_car_h1_ll).setSelected(false);
        findViewById(R.id.selector_car_h3_ll).setSelected(false);
        findViewById(R.id.selector_car_l1_ll).setSelected(true);
    }
}
