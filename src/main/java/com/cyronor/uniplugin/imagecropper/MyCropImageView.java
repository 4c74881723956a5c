/*
 * A crop view that, on each touch-down, asks its parent chain not to intercept the gesture, so a
 * scrolling container cannot take over a corner drag; all other touch handling stays with
 * CropImageView.
 */
package com.cyronor.uniplugin.imagecropper;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import me.pqpo.smartcropperlib.view.CropImageView;

public class MyCropImageView extends CropImageView {
    public MyCropImageView(Context context) {
        super(context);
    }

    public MyCropImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MyCropImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            // 告诉当前View的父布局不要拦截我当前View的事件
            getParent().requestDisallowInterceptTouchEvent(true);
        }
        return super.dispatchTouchEvent(ev);
    }
}
