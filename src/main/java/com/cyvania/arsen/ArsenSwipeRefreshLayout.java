package com.cyvania.arsen;

import android.content.Context;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.AttributeSet;
import android.view.View;

/**
 * Pull to refresh over the main list and grid: a pull refreshes only when the one that shows is
 * scrolled to its top.
 */
public class ArsenSwipeRefreshLayout extends SwipeRefreshLayout {
    MainActivity actMain;

    public ArsenSwipeRefreshLayout(Context context) {
        super(context);
    }

    public ArsenSwipeRefreshLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setActivity(MainActivity act) {
        actMain = act;
    }

    @Override
    public boolean canChildScrollUp() {
        if (actMain == null || actMain.fragMain == null) return super.canChildScrollUp();
        View v = actMain.app.isGrid() ? actMain.fragMain.gridviewMain : actMain.fragMain.listviewMain;
        return v.canScrollVertically(-1);
    }
}
