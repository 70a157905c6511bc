/*
 * Behaves exactly like ActivityDialog and adds no members of its own.
 */
package com.dortarex.ui.dialog;

public class ActivityDialogFullScreen extends ActivityDialog {
}
