// Stand-in for the ExpandableTextView library's view, written from this project's callers (list
// adapters calling setText(text, position)): a text that shows its first lines, ending in an
// ellipsis, and unfolds in full, or folds again, when tapped. It remembers per list position
// whether the text was unfolded, since list rows reuse the view.
package jaydenxiao.com.expandabletextview;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.SparseBooleanArray;
import android.view.View;
import android.widget.TextView;

public class ExpandableTextView extends TextView {

    private static final int COLLAPSED_LINES = 2;

    private final SparseBooleanArray expandedAt = new SparseBooleanArray();
    private int position;
    private boolean expanded;

    public ExpandableTextView(Context context) {
        this(context, null);
    }

    public ExpandableTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setEllipsize(TextUtils.TruncateAt.END);
        setMaxLines(COLLAPSED_LINES);
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                expanded = !expanded;
                expandedAt.put(position, expanded);
                setMaxLines(expanded ? Integer.MAX_VALUE : COLLAPSED_LINES);
            }
        });
    }

    public void setText(CharSequence text, int position) {
        this.position = position;
        expanded = expandedAt.get(position, false);
        setMaxLines(expanded ? Integer.MAX_VALUE : COLLAPSED_LINES);
        setText(text);
    }

    public boolean isExpanded() {
        return expanded;
    }
}
