// Stand-in for it.sephiroth.android.library.widget.HListView (HorizontalVariableListView, not served): a
// horizontal scrolling row showing one view per adapter item, rebuilt when the adapter's data changes.
// The hlv_* layout attributes are not read.
package it.sephiroth.android.library.widget;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;

public class HListView extends HorizontalScrollView {
    private final LinearLayout row;
    private ListAdapter adapter;
    private final DataSetObserver observer = new DataSetObserver() {
        @Override
        public void onChanged() {
            refresh();
        }

        @Override
        public void onInvalidated() {
            refresh();
        }
    };

    public HListView(Context context) {
        this(context, null);
    }

    public HListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        row = new LinearLayout(context);
        row.setOrientation(LinearLayout.HORIZONTAL);
        addView(row, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT));
    }

    public void setAdapter(ListAdapter adapter) {
        if (this.adapter != null)
            this.adapter.unregisterDataSetObserver(observer);
        this.adapter = adapter;
        if (adapter != null)
            adapter.registerDataSetObserver(observer);
        refresh();
    }

    public ListAdapter getAdapter() {
        return adapter;
    }

    private void refresh() {
        row.removeAllViews();
        int count = adapter == null ? 0 : adapter.getCount();
        // Every item's view is made at once, with convertView always null; the library's
        // HListView, like ListView, makes views only for visible items and passes recycled ones
        // back.
        for (int i = 0; i < count; i++)
            row.addView(adapter.getView(i, null, row));
    }
}
