// Stand-in for the PullToRefresh library's ILoadingLayout, written from this project's callers: the
// labels a loading layout shows while the list is pulled, released and refreshing.
package com.handmark.pulltorefresh.library;

public interface ILoadingLayout {

    void setPullLabel(CharSequence label);

    void setRefreshingLabel(CharSequence label);

    void setReleaseLabel(CharSequence label);
}
