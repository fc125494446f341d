package com.sylero.bbuho.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

/**
 * Description:竖直滚动的选择器，选中项在中间
 */
public class PickerView extends View {
    private List<String> mDataList = new ArrayList<>();
    private int mCurrentSelected;
    private float mItemHeight;
    private float mMoveLen;
    private float mLastDownY;
    private Paint mPaint;
    private onSelectListener mSelectListener;

    public PickerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        mPaint.setTextAlign(Paint.Align.CENTER);
        mPaint.setColor(Color.BLACK);
        mItemHeight = 40 * getResources().getDisplayMetrics().density;
        mPaint.setTextSize(mItemHeight / 2);
    }

    public void setData(List<String> data) {
        mDataList = data;
        mCurrentSelected = data.size() / 2;
        invalidate();
    }

    public void setOnSelectListener(onSelectListener listener) {
        mSelectListener = listener;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float x = getWidth() / 2f;
        float centerY = getHeight() / 2f + mMoveLen;
        for (int i = 0; i < mDataList.size(); i++) {
            float y = centerY + (i - mCurrentSelected) * mItemHeight;
            if (y > -mItemHeight && y < getHeight() + mItemHeight) {
                mPaint.setAlpha(i == mCurrentSelected ? 255 : 120);
                canvas.drawText(mDataList.get(i), x, y - (mPaint.ascent() + mPaint.descent()) / 2, mPaint);
            }
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mLastDownY = event.getY();
                break;
            case MotionEvent.ACTION_MOVE:
                mMoveLen += event.getY() - mLastDownY;
                mLastDownY = event.getY();
                invalidate();
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                //松手后停在最近的一项
                int index = mCurrentSelected - Math.round(mMoveLen / mItemHeight);
                mCurrentSelected = Math.max(0, Math.min(mDataList.size() - 1, index));
                mMoveLen = 0;
                invalidate();
                if (mSelectListener != null && !mDataList.isEmpty()) {
                    mSelectListener.onSelect(mDataList.get(mCurrentSelected));
                }
                break;
        }
        return true;
    }

    public interface onSelectListener {
        void onSelect(String text);
    }
}
