/*
 * Abstract base that adds nothing to FlavourBaseNavigationBarActivity.
 */
package com.dortarex.ui.activities.abs;

import com.dortarex.flavor_base.ui.activities.FlavourBaseNavigationBarActivity;

public abstract class NavigationBarActivity extends FlavourBaseNavigationBarActivity {
}
