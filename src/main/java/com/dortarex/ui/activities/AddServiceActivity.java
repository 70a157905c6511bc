/*
 * Declares AddServiceActivity with no members, so all of its behavior comes from
 * FlavourBaseAddServiceActivity.
 */
package com.dortarex.ui.activities;

import com.dortarex.flavor_base.ui.activities.FlavourBaseAddServiceActivity;

public class AddServiceActivity extends FlavourBaseAddServiceActivity {
}
