// Stand-in for the PullToRefresh library's PullToRefreshListView, written from this project's
// callers: a ListView whose loading layouts sit inside it as its first header and last footer, so
// item n of the adapter is at list position n+1.
package com.handmark.pulltorefresh.library;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ListView;

public class PullToRefreshListView extends PullToRefreshAdapterViewBase<ListView> {

    public PullToRefreshListView(Context context) {
        super(context);
    }

    public PullToRefreshListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected ListView createRefreshableView(Context context, AttributeSet attrs) {
        return new ListView(context, attrs);
    }

    @Override
    protected void addRefreshableView(ListView list, View start, View end) {
        // The frames stay visible, so a hidden loading layout takes no room but keeps its position.
        FrameLayout startFrame = new FrameLayout(getContext());
        startFrame.addView(start);
        list.addHeaderView(startFrame, null, false);
        FrameLayout endFrame = new FrameLayout(getContext());
        endFrame.addView(end);
        list.addFooterView(endFrame, null, false);
        super.addView(list, -1, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }
}
