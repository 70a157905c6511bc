/*
 * A single-method contract for adding views to a list supplied by the caller, given an
 * InputHandler.
 */
package com.appsee;

import android.view.View;

import java.util.List;

interface ViewVisitor {
    void collectViews(InputHandler inputHandler, List<View> list);
}
