/*
 * Checks that Robolectric starts the manifest's WoofApplication, that getContext returns it and
 * ImageLoader is initialised, and that R.raw.dog_bark keeps its fixed id.
 */
package com.dortarex;

import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.nostra13.universalimageloader.core.ImageLoader;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class WoofApplicationTest {

	@Test
	public void manifestStartsTheApplicationWithItsContextAndImageLoader() {
		assertTrue(RuntimeEnvironment.getApplication() instanceof WoofApplication);
		assertSame(RuntimeEnvironment.getApplication(), WoofApplication.getContext());
		assertTrue(ImageLoader.getInstance().isInited());
		assertTrue(R.raw.dog_bark == 0x7f070001);
	}
}
