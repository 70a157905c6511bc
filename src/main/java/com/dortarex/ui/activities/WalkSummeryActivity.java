/*
 * Takes all its walk-summary screen behaviour from FlavourBaseWalkSummeryActivity, adding nothing.
 */
package com.dortarex.ui.activities;

import com.dortarex.flavor_base.ui.activities.FlavourBaseWalkSummeryActivity;

public class WalkSummeryActivity extends FlavourBaseWalkSummeryActivity
{
}
