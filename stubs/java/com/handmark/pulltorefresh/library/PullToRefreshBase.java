// Stand-in for the PullToRefresh library's PullToRefreshBase, written from this project's callers:
// a view that wraps a refreshable view (getRefreshableView) between a start and an end loading
// layout. The mode (setMode, or ptrMode="disabled|pullFromStart|pullFromEnd|both" in a layout,
// default pullFromStart) says which pulls it takes. performPullDown()/performPullUp() deliver a
// finished pull as the user's finger would: the loading layout of that side shows and the
// OnRefreshListener2 is called; onRefreshComplete() ends the refresh.
package com.handmark.pulltorefresh.library;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import java.util.ArrayList;
import java.util.List;

public abstract class PullToRefreshBase<T extends View> extends LinearLayout {

    public enum Mode {
        DISABLED,
        PULL_FROM_START,
        PULL_FROM_END,
        BOTH;

        boolean permitsPullFromStart() {
            return this == PULL_FROM_START || this == BOTH;
        }

        boolean permitsPullFromEnd() {
            return this == PULL_FROM_END || this == BOTH;
        }
    }

    public interface OnRefreshListener2<V extends View> {
        void onPullDownToRefresh(PullToRefreshBase<V> refreshView);

        void onPullUpToRefresh(PullToRefreshBase<V> refreshView);
    }

    private final T refreshableView;
    private final LoadingLayout startLayout;
    private final LoadingLayout endLayout;
    private Mode mode = Mode.PULL_FROM_START;
    private boolean refreshing;
    private OnRefreshListener2<T> listener;

    public PullToRefreshBase(Context context) {
        this(context, null);
    }

    public PullToRefreshBase(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        int modeAttr = getResources().getIdentifier("ptrMode", "attr", context.getPackageName());
        if (attrs != null && modeAttr != 0) {
            TypedArray a = context.obtainStyledAttributes(attrs, new int[]{modeAttr});
            mode = Mode.values()[a.getInt(0, Mode.PULL_FROM_START.ordinal())];
            a.recycle();
        }
        refreshableView = createRefreshableView(context, attrs);
        refreshableView.setId(View.NO_ID);
        startLayout = new LoadingLayout(context, true);
        endLayout = new LoadingLayout(context, false);
        addRefreshableView(refreshableView, startLayout, endLayout);
    }

    protected abstract T createRefreshableView(Context context, AttributeSet attrs);

    /** Places the refreshable view between the loading layouts; a list puts them inside itself. */
    protected void addRefreshableView(T view, View start, View end) {
        super.addView(start, -1, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        super.addView(view, -1, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1));
        super.addView(end, -1, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
    }

    public final T getRefreshableView() {
        return refreshableView;
    }

    public final Mode getMode() {
        return mode;
    }

    public final void setMode(Mode mode) {
        this.mode = mode;
    }

    public final void setOnRefreshListener(OnRefreshListener2<T> listener) {
        this.listener = listener;
    }

    /** The labels of the start layout, the end layout or both. */
    public final ILoadingLayout getLoadingLayoutProxy(boolean includeStart, boolean includeEnd) {
        final List<LoadingLayout> layouts = new ArrayList<>();
        if (includeStart) {
            layouts.add(startLayout);
        }
        if (includeEnd) {
            layouts.add(endLayout);
        }
        return new ILoadingLayout() {
            @Override
            public void setPullLabel(CharSequence label) {
                for (LoadingLayout layout : layouts) {
                    layout.setPullLabel(label);
                }
            }

            @Override
            public void setRefreshingLabel(CharSequence label) {
                for (LoadingLayout layout : layouts) {
                    layout.setRefreshingLabel(label);
                }
            }

            @Override
            public void setReleaseLabel(CharSequence label) {
                for (LoadingLayout layout : layouts) {
                    layout.setReleaseLabel(label);
                }
            }
        };
    }

    public final boolean isRefreshing() {
        return refreshing;
    }

    /** Delivers a pull down from the start; false, and nothing called, if the mode or a running refresh refuses it. */
    public final boolean performPullDown() {
        if (refreshing || !mode.permitsPullFromStart()) {
            return false;
        }
        refreshing = true;
        startLayout.setVisibility(View.VISIBLE);
        if (listener != null) {
            listener.onPullDownToRefresh(this);
        }
        return true;
    }

    /** Delivers a pull up from the end; false, and nothing called, if the mode or a running refresh refuses it. */
    public final boolean performPullUp() {
        if (refreshing || !mode.permitsPullFromEnd()) {
            return false;
        }
        refreshing = true;
        endLayout.setVisibility(View.VISIBLE);
        if (listener != null) {
            listener.onPullUpToRefresh(this);
        }
        return true;
    }

    public final void onRefreshComplete() {
        refreshing = false;
        startLayout.setVisibility(View.GONE);
        endLayout.setVisibility(View.GONE);
    }
}
