/*
 * A TextView whose text scrolls as a marquee. Every constructor sets marquee ellipsizing, and
 * isFocused always returns true, so the scroll runs without the view holding focus.
 */
package com.example.nb.myapplication.UserDefinedView;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.widget.TextView;

public class AutoScrollTextView extends TextView {

    public AutoScrollTextView(Context context,AttributeSet attrs,int defStyle){
        super(context,attrs,defStyle);
        init(context);
    }
    public AutoScrollTextView(Context context,AttributeSet attrs){
        super(context,attrs);
        init(context);
    }
    public AutoScrollTextView(Context context){
        super(context);
        init(context);
    }

    /**
     * Shared by all three constructors, so the marquee setting holds whichever way the view is
     * built.
     */
    private void init(Context context){
        setEllipsize(TextUtils.TruncateAt.MARQUEE);
    }

    // 始终视为获得焦点，使跑马灯持续滚动
    @Override
    public boolean isFocused() {
        return true;
    }

}
