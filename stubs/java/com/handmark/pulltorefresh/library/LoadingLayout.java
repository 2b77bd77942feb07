// Stand-in for the PullToRefresh library's loading layout, written from this project's callers: a
// line of text at the start or end of the list, shown with the refreshing label while a refresh
// from that side runs. A pull is delivered whole, so the pull and release labels are only kept.
package com.handmark.pulltorefresh.library;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

public class LoadingLayout extends TextView implements ILoadingLayout {

    private CharSequence pullLabel;
    private CharSequence releaseLabel;

    LoadingLayout(Context context, boolean start) {
        super(context);
        pullLabel = start ? "下拉刷新" : "上拉加载";
        releaseLabel = start ? "松开刷新" : "松开加载";
        setText("正在加载...");
        setGravity(Gravity.CENTER);
        setTextColor(Color.DKGRAY);
        int padding = (int) (12 * context.getResources().getDisplayMetrics().density);
        setPadding(0, padding, 0, padding);
        setVisibility(View.GONE);
    }

    @Override
    public void setPullLabel(CharSequence label) {
        pullLabel = label;
    }

    @Override
    public void setRefreshingLabel(CharSequence label) {
        setText(label);
    }

    @Override
    public void setReleaseLabel(CharSequence label) {
        releaseLabel = label;
    }
}
