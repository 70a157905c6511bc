/*
 * Uses FlavourBaseSummeryFragment unchanged, adding no members of its own.
 */
package com.dortarex.ui.fragments.walksummery;

import com.dortarex.flavor_base.ui.fragments.walksummery.FlavourBaseSummeryFragment;

public class SummeryFragment extends FlavourBaseSummeryFragment {
}
