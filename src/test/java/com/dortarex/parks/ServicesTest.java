package com.dortarex.parks;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.dortarex.R;
import com.dortarex.fw.managers.LocManager;
import com.dortarex.fw.models.Service;
import com.dortarex.ui.activities.ServiceActivity;
import com.dortarex.ui.activities.ServicesActivity;
import com.dortarex.ui.activities.WebkitActivity;
import com.dortarex.ui.fragments.ExploreFragment;
import com.dortarex.ui.fragments.abs.FragmentLoader;
import com.mapbox.mapboxsdk.overlay.Marker;
import com.mapbox.mapboxsdk.views.MapView;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

/** Dog services, from the Explore page's services tile. */
public class ServicesTest extends ParksCase {

	long ann;

	/** Ann at 55.70, 37.60 with 22 vets to the north of her, 100 m apart. */
	ServicesActivity servicesScreen() throws Exception {
		ann = signedInUser("ann@x.org", "Ann");
		server.addDog(ann, "Rex", 1, true);
		for (int i = 0; i < 22; i++)
			serverCall(ann, "POST", "approvals/services", "name=Vet " + i + "&categories=1&lat=" + (55.7 + i * 0.0009) + "&lng=37.6&phone=%2B7 495 000&url=vet" + i + ".example");
		LocManager.setLastLat(55.70);
		LocManager.setLastLon(37.60);
		main = mainScreen();
		main.findViewById(R.id.navigation_bar_dog_walker_button).performClick();
		waitFor(() -> FragmentLoader.getCurrentFragment() instanceof ExploreFragment && FragmentLoader.getCurrentFragment().getView().findViewById(R.id.dogServiceLayout) != null);
		FragmentLoader.getCurrentFragment().getView().findViewById(R.id.dogServiceLayout).performClick();
		return next(main);
	}

	/** Taps the tile once the categories are in: the tap then shows the progress dialog at once. */
	static void tapTile(Activity a, int tile) throws Exception {
		long end = System.currentTimeMillis() + 10000;
		Dialog shown = ShadowDialog.getLatestDialog();
		while (ShadowDialog.getLatestDialog() == shown && System.currentTimeMillis() < end) {
			a.findViewById(tile).performClick();
			idle(50);
			Thread.sleep(20);
		}
	}

	@Test
	public void vetsAreListedNearestFirstPageByPageSearchedAndMapped() throws Exception {
		ServicesActivity s = servicesScreen();
		tapTile(s, R.id.btn_vet);
		ListView list = (ListView) s.findViewById(R.id.list_view);
		waitFor(() -> list.getAdapter() != null);
		assertTrue(server.requests().contains("GET /services/categories/1 lat=55.7&lng=37.6"));
		assertEquals("Vet 0", ((TextView) row(list, 0).findViewById(R.id.service_name)).getText().toString());
		assertEquals("Vet 1", ((TextView) row(list, 1).findViewById(R.id.service_name)).getText().toString());
		assertEquals("0.1" + s.getString(R.string.profile_walk_stats_partial_controller_km_txt), ((TextView) row(list, 1).findViewById(R.id.service_distance)).getText().toString());
		list.setSelection(19);
		row(list, 19);
		try { waitFor(() -> list.getAdapter().getCount() == 22); } finally { for (String q : server.requests()) if (q.contains("services/")) System.out.println("REQ " + q); System.out.println("COUNT " + list.getAdapter().getCount()); }
		assertTrue(server.requests().contains("GET /services/categories/1 after=20&lat=55.7&lng=37.6"));

		((EditText) s.findViewById(R.id.search_edit_text)).setText("Vet 2");
		waitFor(() -> list.getAdapter().getCount() == 3); // Vet 2, Vet 20 and Vet 21
		assertTrue(server.requests().contains("GET /services/categories/1 lat=55.7&lng=37.6&text=Vet+2"));

		s.findViewById(R.id.action_bar_action_image_button).performClick();
		assertEquals(View.VISIBLE, s.findViewById(R.id.map_frame).getVisibility());
		MapView map = (MapView) s.findViewById(R.id.mapview);
		assertEquals(4, map.getAllMarkers().size()); // you and the three found
		Marker vet20 = map.getAllMarkers().stream().filter(m -> m.getRelatedObject() instanceof Service && ((Service) m.getRelatedObject()).getName().equals("Vet 20")).findFirst().get();
		map.tapMarker(vet20);
		ServiceActivity page = next(s);
		assertEquals("Vet 20", page.getTopTitle());
	}
}
