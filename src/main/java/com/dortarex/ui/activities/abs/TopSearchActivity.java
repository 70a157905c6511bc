/*
 * Base search screen that inflates a fixed layout with a title, a search box, an OK button and a
 * list, then passes every change of the search text and every OK tap to subclass hooks. The title
 * and hint are read once in onCreate, so subclasses must be able to supply them at that point.
 */
package com.dortarex.ui.activities.abs;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.dortarex.R;

import java.util.List;

/**
 * List screen with a title, a search box and an OK button on top. Subclasses fill the list and
 * react to every change of the search text.
 */
public abstract class TopSearchActivity<T> extends WoofActivity {

    /**
     * The unfiltered list, kept by subclasses so that clearing the search restores it.
     */
    protected List<T> baseObjects;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must come before the lookups below, since findViewById searches this layout and returns
        // null before it is set.
        setContentView(R.layout.activity_top_search);

        ((TextView) findViewById(R.id.top_search_title)).setText(getTopSearchTitle());
        getEditText().setHint(getSearchHint());
        getEditText().addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // TextWatcher also fires on programmatic setText, so a subclass that writes the
                // box itself gets this call too.
                onAfterSearchTextChanged(s);
            }
        });
        findViewById(R.id.top_search_ok_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onOKClick();
            }
        });
    }

    /**
     * Looks the view up again on every call instead of caching it.
     */
    public ListView getListView() {
        return (ListView) findViewById(R.id.top_search_list_view);
    }

    public EditText getEditText() {
        return (EditText) findViewById(R.id.top_search_edit_text);
    }

    protected abstract String getTopSearchTitle();

    protected abstract String getSearchHint();

    protected abstract void onAfterSearchTextChanged(Editable s);

    public abstract void onOKClick();
}
