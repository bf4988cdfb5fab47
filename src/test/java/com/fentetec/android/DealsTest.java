/*
 * Signs in, opens the main screen on the deals tab, and checks that a category tap filters both
 * deal lists and the map markers, that a deal opens its detail screen, and that leaving the tab
 * during the category load leaves no progress dialog showing.
 */
package com.fentetec.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.fentetec.android.model.Action;
import com.fentetec.android.view.activity.action.ActionDetailActivity;
import com.fentetec.android.view.activity.main.MainActivity;
import com.fentetec.android.view.fragment.ActionFragment;
import com.fentetec.android.view.fragment.MoreFragment;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

public class DealsTest extends AppTestBase {
    /**
     * Reads only the children the RecyclerView has laid out, so it sees the rows that are shown.
     */
    private static Set<String> names(RecyclerView list) {
        Set<String> names = new HashSet<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            names.add(((TextView) list.getChildAt(i).findViewById(R.id.txt_name)).getText().toString());
        }
        return names;
    }

    @Test
    public void categoriesFilterTheDealsAndTheMapAndADealOpensItsScreen() throws Exception {
        signIn(0);
        MainActivity activity = startMain();
        ActionFragment fragment = (ActionFragment) shown(activity);
        RecyclerView categories = activity.findViewById(R.id.rc_category);
        RecyclerView deals = activity.findViewById(R.id.rc_action);
        RecyclerView shuffled = activity.findViewById(R.id.rc_action_2);
        // Four categories are the "All" entry plus the server's three; the three deals are the
        // unfiltered list.
        waitFor(() -> categories.getVisibility() == View.VISIBLE && categories.getChildCount() == 4 && deals.getAdapter().getItemCount() == 3);
        assertEquals(str(R.string.all), ((TextView) categories.getChildAt(0)).getText().toString());
        // The second list holds the same three deals.
        assertEquals(3, shuffled.getAdapter().getItemCount());

        GoogleMap[] map = new GoogleMap[1];
        ((SupportMapFragment) fragment.getChildFragmentManager().findFragmentById(R.id.map)).getMapAsync(m -> map[0] = m);
        // One marker for each of the three deals before any filter.
        waitFor(() -> map[0] != null && map[0].getMarkers().size() == 3);

        // Food (id 1) holds the pizza and the snorkel trip.
        categories.getChildAt(1).performClick();
        Set<String> food = new HashSet<>(Arrays.asList("Pizza for two", "Snorkel trip"));
        // Both lists are compared as sets of names, so the test does not depend on row order.
        waitFor(() -> deals.getAdapter().getItemCount() == 2 && names(deals).equals(food) && names(shuffled).equals(food));
        // The map shows only the two food deals.
        assertEquals(2, map[0].getMarkers().size());

        deals.getChildAt(0).performClick();
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(ActionDetailActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(food.contains(((Action) next.getSerializableExtra("action")).name));

        // A category with no deals leaves no marker of the previous filter.
        fragment.setSelectedId(99);
        assertEquals(0, map[0].getMarkers().size());
    }

    @Test
    public void leavingDealsBeforeTheyLoadLeavesNoSpinner() throws Exception {
        signIn(0);
        MainActivity activity = startMain();
        open(activity, R.id.action_more, MoreFragment.class);
        // Waiting for the category request means the deals load was under way when the tab
        // changed.
        waitFor(() -> server.received().contains("/api/v1/base/category/list"));
        // The progress dialog still has to close after the deals fragment has been left.
        waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
    }
}
