/*
 * Supplies a fixed list of page views to a ViewPager and turns those pages into a six-car picker.
 * Each time a page is instantiated, all six selector images and all six next labels are looked up
 * across every page, and click listeners are then attached to the two cars belonging to that
 * position. Tapping a selector runs the matching selectCar method, which marks one car pressed and
 * shows only that car's next label. Tapping a visible next label saves that car's two-digit code
 * in shared preferences and hands over to MainActivity.
 */
package com.sylero.bbuho.utils;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.sylero.bbuho.R;
import com.sylero.bbuho.ui.MainActivity;

import java.util.List;

public class VerticalViewPagerAdapter extends PagerAdapter {

    /**
     * Pages indexed by pager position; the list order decides which cars appear on which page.
     */
    private List<View> views;
    private Activity activity;
    private SharedPreferences preferences;
    private SharedPreferences.Editor editor;
    /**
     * Holds the last code chosen; each next-label click overwrites it just before goHome reads it.
     */
    private String catStyle ;
    /**
     * Shared by all pages and reassigned on every instantiateItem call, so they always point at
     * the views found by the latest lookup.
     */
    private ImageView mSelectCar01,mSelectCar02,mSelectCar03,mSelectCar04,mSelectCar05,mSelectCar06;
    /**
     * At most one of these is left visible by a selectCar method; the rest are INVISIBLE.
     */
    private TextView mCar01Next,mCar02Next,mCar03Next,mCar04Next,mCar05Next,mCar06Next;

    public VerticalViewPagerAdapter(List<View> views, Activity activity) {
        this.views = views;
        this.activity = activity;

    }

    @Override
    public int getCount() {
        if (views != null) {
            return views.size();
        }
        return 0;
    }

    /**
     * Because commit writes synchronously, the style is stored before MainActivity starts. Calling
     * finish afterwards closes this picker, so it is not left open beneath the new activity.
     */
    private void goHome(String catStyle) {
        preferences = MyApplication.preferences;
        editor = preferences.edit();
        editor.putString(Constants.PREFERENCES_CAR_STYLE, catStyle);
        editor.commit();

        Intent intent = new Intent(activity, MainActivity.class);
        activity.startActivity(intent);
        activity.finish();
    }

    // Looks in every page, the ones the pager has not added yet included
    private View findView(int id) {
        // The first match in list order wins, so an id repeated on two pages resolves to the
        // earlier page.
        for (View page : views) {
            View view = page.findViewById(id);
            if (view != null) {
                return view;
            }
        }
        return null;
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    /**
     * Removes the view at this position from the pager but keeps it in the list, so a later
     * instantiateItem can add the same view again; the cast assumes the container is a ViewPager.
     */
    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        ((ViewPager) container).removeView(views.get(position));
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        ((ViewPager) container).addView(views.get(position), 0);
        Log.i("position==",String.valueOf(position));
        // Since findView searches every page, these fields are set even for pages the pager has
        // not added yet. For example, instantiating position 0 still finds select_car_05 inside
        // views.get(2), so selectCar01 can reset car 05. Any lookup that returns null makes the
        // listener wiring or the selectCar methods throw.
        mSelectCar01 = (ImageView) findView(R.id.select_car_01);
        mSelectCar02 = (ImageView) findView(R.id.select_car_02);
        mSelectCar03 = (ImageView) findView(R.id.select_car_03);
        mSelectCar04 = (ImageView) findView(R.id.select_car_04);
        mCar01Next = (TextView) findView(R.id.car1_next);
        mCar02Next = (TextView) findView(R.id.car2_next);
        mCar03Next = (TextView) findView(R.id.car3_next);
        mCar04Next = (TextView) findView(R.id.car4_next);
        mSelectCar05 = (ImageView) findView(R.id.select_car_05);
        mSelectCar06 = (ImageView) findView(R.id.select_car_06);
        mCar05Next = (TextView) findView(R.id.car5_next);
        mCar06Next = (TextView) findView(R.id.car6_next);

        // Position 0 wires cars 01 and 02, position 1 wires 03 and 04, and position 2 wires 05 and
        // 06; any other position gets no listeners.
        if(position == 0){
            mSelectCar01.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    selectCar01();
                }
            });

            mSelectCar02.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    selectCar02();
                }
            });

            mCar01Next.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Tracing a tap on car1_next: catStyle becomes "01", goHome stores "01" under
                    // Constants.PREFERENCES_CAR_STYLE, and MainActivity opens.
                    catStyle ="01";
                    goHome(catStyle);
                }
            });

            mCar02Next.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    catStyle ="02";
                    goHome(catStyle);
                }
            });

        }

        // This is the same pattern for the second page: each selector highlights its car and each
        // next label commits code "03" or "04".
        if(position == 1){
            mSelectCar03.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    selectCar03();
                }
            });

            mCar03Next.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    catStyle ="03";
                    goHome(catStyle);
                }
            });

            mSelectCar04.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    selectCar04();
                }
            });

            mCar04Next.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    catStyle ="04";
                    goHome(catStyle);
                }
            });
        }

        // The third page finishes the set with codes "05" and "06".
        if(position == 2){
            mSelectCar05.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    selectCar05();
                }
            });

            mCar05Next.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    catStyle ="05";
                    goHome(catStyle);
                }
            });

            mSelectCar06.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    selectCar06();
                }
            });

            mCar06Next.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    catStyle ="06";
                    goHome(catStyle);
                }
            });
        }

        // Returning the view itself is what lets isViewFromObject match it by identity.
        return views.get(position);
    }


    /**
     * Acts like a radio group: car 01 gets the pressed image and every other selector is reset to
     * normal. Only car1_next is made visible, and INVISIBLE keeps the hidden labels' layout space
     * so the page does not shift.
     */
    private void selectCar01(){
        mSelectCar01.setImageResource(R.mipmap.select_car_press);
        mSelectCar02.setImageResource(R.mipmap.select_car_normal);
        mSelectCar03.setImageResource(R.mipmap.select_car_normal);
        mSelectCar04.setImageResource(R.mipmap.select_car_normal);
        mSelectCar05.setImageResource(R.mipmap.select_car_normal);
        mSelectCar06.setImageResource(R.mipmap.select_car_normal);
        mCar01Next.setVisibility(View.VISIBLE);
        mCar02Next.setVisibility(View.INVISIBLE);
        mCar03Next.setVisibility(View.INVISIBLE);
        mCar04Next.setVisibility(View.INVISIBLE);
        mCar05Next.setVisibility(View.INVISIBLE);
        mCar06Next.setVisibility(View.INVISIBLE);

    }

    /**
     * This is the same exclusive selection as selectCar01, with car 02 pressed and only car2_next
     * visible.
     */
    private void selectCar02(){
        mSelectCar01.setImageResource(R.mipmap.select_car_normal);
        mSelectCar02.setImageResource(R.mipmap.select_car_press);
        mSelectCar03.setImageResource(R.mipmap.select_car_normal);
        mSelectCar04.setImageResource(R.mipmap.select_car_normal);
        mSelectCar05.setImageResource(R.mipmap.select_car_normal);
        mSelectCar06.setImageResource(R.mipmap.select_car_normal);
        mCar01Next.setVisibility(View.INVISIBLE);
        mCar02Next.setVisibility(View.VISIBLE);
        mCar03Next.setVisibility(View.INVISIBLE);
        mCar04Next.setVisibility(View.INVISIBLE);
        mCar05Next.setVisibility(View.INVISIBLE);
        mCar06Next.setVisibility(View.INVISIBLE);
    }

    /**
     * Car 03 is pressed and only car3_next is shown; cars on other pages are reset too, through
     * the shared fields.
     */
    private void selectCar03(){
        mSelectCar01.setImageResource(R.mipmap.select_car_normal);
        mSelectCar02.setImageResource(R.mipmap.select_car_normal);
        mSelectCar03.setImageResource(R.mipmap.select_car_press);
        mSelectCar04.setImageResource(R.mipmap.select_car_normal);
        mSelectCar05.setImageResource(R.mipmap.select_car_normal);
        mSelectCar06.setImageResource(R.mipmap.select_car_normal);
        mCar01Next.setVisibility(View.INVISIBLE);
        mCar02Next.setVisibility(View.INVISIBLE);
        mCar03Next.setVisibility(View.VISIBLE);
        mCar04Next.setVisibility(View.INVISIBLE);
        mCar05Next.setVisibility(View.INVISIBLE);
        mCar06Next.setVisibility(View.INVISIBLE);
    }
    /**
     * Car 04 is pressed and only car4_next is shown.
     */
    private void selectCar04(){
        mSelectCar01.setImageResource(R.mipmap.select_car_normal);
        mSelectCar02.setImageResource(R.mipmap.select_car_normal);
        mSelectCar03.setImageResource(R.mipmap.select_car_normal);
        mSelectCar04.setImageResource(R.mipmap.select_car_press);
        mSelectCar05.setImageResource(R.mipmap.select_car_normal);
        mSelectCar06.setImageResource(R.mipmap.select_car_normal);
        mCar01Next.setVisibility(View.INVISIBLE);
        mCar02Next.setVisibility(View.INVISIBLE);
        mCar03Next.setVisibility(View.INVISIBLE);
        mCar04Next.setVisibility(View.VISIBLE);
        mCar05Next.setVisibility(View.INVISIBLE);
        mCar06Next.setVisibility(View.INVISIBLE);
    }

    /**
     * Car 05 is pressed and only car5_next is shown; this is reachable only from a listener wired
     * at position 2.
     */
    private void selectCar05(){
        mSelectCar01.setImageResource(R.mipmap.select_car_normal);
        mSelectCar02.setImageResource(R.mipmap.select_car_normal);
        mSelectCar03.setImageResource(R.mipmap.select_car_normal);
        mSelectCar04.setImageResource(R.mipmap.select_car_normal);
        mSelectCar05.setImageResource(R.mipmap.select_car_press);
        mSelectCar06.setImageResource(R.mipmap.select_car_normal);
        mCar01Next.setVisibility(View.INVISIBLE);
        mCar02Next.setVisibility(View.INVISIBLE);
        mCar03Next.setVisibility(View.INVISIBLE);
        mCar04Next.setVisibility(View.INVISIBLE);
        mCar05Next.setVisibility(View.VISIBLE);
        mCar06Next.setVisibility(View.INVISIBLE);
    }

    /**
     * Car 06 is pressed and only car6_next is shown, which leaves that label as the single
     * clickable way to commit code "06".
     */
    private void selectCar06(){
        mSelectCar01.setImageResource(R.mipmap.select_car_normal);
        mSelectCar02.setImageResource(R.mipmap.select_car_normal);
        mSelectCar03.setImageResource(R.mipmap.select_car_normal);
        mSelectCar04.setImageResource(R.mipmap.select_car_normal);
        mSelectCar05.setImageResource(R.mipmap.select_car_normal);
        mSelectCar06.setImageResource(R.mipmap.select_car_press);
        mCar01Next.setVisibility(View.INVISIBLE);
        mCar02Next.setVisibility(View.INVISIBLE);
        mCar03Next.setVisibility(View.INVISIBLE);
        mCar04Next.setVisibility(View.INVISIBLE);
        mCar05Next.setVisibility(View.INVISIBLE);
        mCar06Next.setVisibility(View.VISIBLE);
    }
}
