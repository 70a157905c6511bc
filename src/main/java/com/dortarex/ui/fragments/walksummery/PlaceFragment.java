/*
 * Uses FlavourBasePlaceFragment unchanged, adding no members of its own.
 */
package com.dortarex.ui.fragments.walksummery;

import com.dortarex.flavor_base.ui.fragments.walksummery.FlavourBasePlaceFragment;

public class PlaceFragment extends FlavourBasePlaceFragment {
	
}
