/*
 * Draws a vertical strip with a search label followed by A to Z, giving each label an equal slice
 * of the view height. Touch DOWN and MOVE turn the finger's y position into an index, highlight
 * that label and report it to the listener. setTouchIndex lets a scrolling list move the highlight
 * without triggering the listener. touchIndex is the state shared by drawing, touch handling and
 * setTouchIndex, and -1 means no label is highlighted.
 */
package com.example.nb.myapplication.UserDefinedView;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * 城市列表右侧的字母导航条：触摸到的字母通过 onWordsChangeListener 回调，当前字母高亮
 */
public class WordsNavigation extends View {

    private String[] words = {"搜", "A", "B", "C", "D", "E", "F", "G", "H", "I", "J", "K", "L", "M", "N",
            "O", "P", "Q", "R", "S", "T", "U", "V", "W", "X", "Y", "Z"};
    private Paint paint;
    private int touchIndex = -1;
    private onWordsChangeListener listener;

    public WordsNavigation(Context context) {
        this(context, null);
    }

    public WordsNavigation(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setTextAlign(Paint.Align.CENTER);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // cell is height / 27; for a 540-pixel view that is 20 pixels. Text size is 80% of the
        // smaller of cell and width. The baseline sits 20% of a cell above the bottom of each
        // slice.
        float cell = getHeight() / (float) words.length;
        paint.setTextSize(Math.min(cell * 0.8f, getWidth() * 0.8f));
        for (int i = 0; i < words.length; i++) {
            paint.setColor(i == touchIndex ? Color.parseColor("#228B22") : Color.DKGRAY);
            canvas.drawText(words[i], getWidth() / 2f, cell * (i + 1) - cell * 0.2f, paint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
            case MotionEvent.ACTION_MOVE:
                // Example: with height 540 and y = 100, index = 100 / 540 * 27 = 5, which is "E".
                // An index outside 0 to 26 is ignored. Moving within the same slice changes
                // nothing, so the listener fires once per label change.
                int index = (int) (event.getY() / getHeight() * words.length);
                if (index >= 0 && index < words.length && index != touchIndex) {
                    touchIndex = index;
                    invalidate();
                    if (listener != null) {
                        listener.wordsChange(words[index]);
                    }
                }
                // Returning true from DOWN is what makes the view receive the following MOVE and
                // UP events. UP and CANCEL keep the current highlight.
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                return true;
        }
        return super.onTouchEvent(event);
    }

    /**
     * 高亮 word（列表滚动时调用）
     */
    public void setTouchIndex(String word) {
        // Matches by exact string, so a word not in the array, such as a lowercase letter, leaves
        // the highlight as it was. No listener call is made here.
        for (int i = 0; i < words.length; i++) {
            if (words[i].equals(word)) {
                if (touchIndex != i) {
                    touchIndex = i;
                    invalidate();
                }
                return;
            }
        }
    }

    public void setOnWordsChangeListener(onWordsChangeListener listener) {
        this.listener = listener;
    }

    public interface onWordsChangeListener {
        void wordsChange(String words);
    }
}
