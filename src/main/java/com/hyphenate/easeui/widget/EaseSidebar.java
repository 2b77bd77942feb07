/*
 * A vertical index bar of A to Z plus '#', drawn in equal cells. Touching or dragging maps the
 * finger's y position to a letter, shows it in the parent's floating_header TextView and scrolls
 * the attached ListView to that section. The ListView's adapter, or the adapter wrapped for header
 * views, must implement SectionIndexer or a touch throws. Until setListView is called, touches
 * only update the header.
 */
package com.hyphenate.easeui.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.SectionIndexer;
import android.widget.TextView;

import com.example.nb.myapplication.R;

/**
 * 联系人列表右侧的字母条：按下的字母显示在父布局的 floating_header 上，列表跳到该字母分组
 */
public class EaseSidebar extends View {
    private Paint paint;
    private TextView header;
    private ListView listView;
    /**
     * onDraw and onTouchEvent both index this array by cell, so the drawn letters and the touch
     * areas line up.
     */
    private String[] sections = {"A", "B", "C", "D", "E", "F", "G", "H", "I", "J", "K", "L", "M", "N", "O", "P",
            "Q", "R", "S", "T", "U", "V", "W", "X", "Y", "Z", "#"};

    public EaseSidebar(Context context) {
        this(context, null);
    }

    public EaseSidebar(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(Color.DKGRAY);
        paint.setTextAlign(Paint.Align.CENTER);
    }

    public void setListView(ListView listView) {
        this.listView = listView;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float cell = getHeight() / (float) sections.length;
        // Text size is 80% of the cell height or of the view width, whichever is smaller, so the
        // letters fit in both directions.
        paint.setTextSize(Math.min(cell * 0.8f, getWidth() * 0.8f));
        for (int i = 0; i < sections.length; i++) {
            // Each baseline sits 20% of a cell above the bottom edge of its cell.
            canvas.drawText(sections[i], getWidth() / 2f, cell * (i + 1) - cell * 0.2f, paint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
            case MotionEvent.ACTION_MOVE:
                if (header == null) {
                    // Looked up once, on the first touch, in the direct parent, which must contain
                    // a floating_header view.
                    header = (TextView) ((View) getParent()).findViewById(R.id.floating_header);
                }
                // Example: with height 540 and y 100, 100/540*27 gives 5, the letter F; clamping
                // keeps drags above or below the bar on A or '#'.
                int index = (int) (event.getY() / getHeight() * sections.length);
                index = Math.max(0, Math.min(sections.length - 1, index));
                header.setText(sections[index]);
                header.setVisibility(View.VISIBLE);
                setSelection(sections[index]);
                setBackgroundColor(Color.parseColor("#22000000"));
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // header is still null if no down or move event came first.
                if (header != null) header.setVisibility(View.INVISIBLE);
                setBackgroundColor(Color.TRANSPARENT);
                return true;
        }
        return super.onTouchEvent(event);
    }

    private void setSelection(String letter) {
        if (listView == null) return;
        ListAdapter adapter = listView.getAdapter();
        // A ListView with header or footer views wraps its adapter, so the indexer is looked for
        // inside that wrapper.
        if (adapter instanceof HeaderViewListAdapter) {
            adapter = ((HeaderViewListAdapter) adapter).getWrappedAdapter();
        }
        if (!(adapter instanceof SectionIndexer)) {
            throw new RuntimeException(adapter + " must implement SectionIndexer");
        }
        SectionIndexer indexer = (SectionIndexer) adapter;
        Object[] adapterSections = indexer.getSections();
        // Searches from the last section backwards; a letter with no matching section leaves the
        // list where it is.
        for (int i = adapterSections.length - 1; i >= 0; i--) {
            if (letter.equals(adapterSections[i])) {
                // Adds the header count because the indexer's positions do not include header
                // rows.
                listView.setSelection(indexer.getPositionForSection(i) + listView.getHeaderViewsCount());
                return;
            }
        }
    }
}
