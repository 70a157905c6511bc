/*
 * A TopSearchActivity over User items in which every hook is empty: the title and hint are null,
 * and OK clicks and search text changes do nothing.
 */
package com.dortarex.ui.activities;

import android.text.Editable;

import com.dortarex.fw.models.User;
import com.dortarex.ui.activities.abs.TopSearchActivity;

public class InviteUserActivity extends TopSearchActivity<User> {

    @Override
    protected String getTopSearchTitle() {
        return null;
    }

    @Override
    public void onOKClick() {
    }

    @Override
    protected String getSearchHint() {
        return null;
    }

    @Override
    protected void onAfterSearchTextChanged(Editable s) {
    }
}
