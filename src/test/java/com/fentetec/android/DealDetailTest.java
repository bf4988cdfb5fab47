/*
 * Opens ActionDetailActivity on deals loaded from the server replacement. It checks the fields,
 * the price and discount text, the HTML description, the intents behind the phone, email and
 * website taps, and the map marker, and shows that a deal with partial data still opens.
 */
package com.fentetec.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.webkit.WebView;
import android.widget.TextView;

import com.fentetec.android.controller.api.ApiClient;
import com.fentetec.android.model.Action;
import com.fentetec.android.view.activity.action.ActionDetailActivity;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

public class DealDetailTest extends AppTestBase {
    /**
     * Starts the screen the way ActionAdapter does, with the deal under the "action" extra.
     */
    private ActionDetailActivity open(Action action) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ActionDetailActivity.class).putExtra("action", action);
        return Robolectric.buildActivity(ActionDetailActivity.class, intent).setup().get();
    }

    private static String text(ActionDetailActivity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    @Test
    public void showsTheDealWithItsContactsAndMapMarker() {
        List<Action> actions = new ArrayList<>();
        // The deals come from the server in a fixed order, so index 0 is the pizza deal.
        assertTrue(ApiClient.getActions(actions));
        ActionDetailActivity activity = open(actions.get(0));

        assertEquals("Pizza for two", activity.getSupportActionBar().getTitle());
        assertEquals("Punda Pizza", text(activity, R.id.txt_company));
        assertEquals("Food", text(activity, R.id.txt_categories));
        assertEquals("Pizza for two", text(activity, R.id.txt_name));
        // The new price is 18.00 and the old price 25.00, so the discount is (25 − 18) / 25 = 28%.
        assertEquals("\u20ac 18.00", text(activity, R.id.txt_new_price));
        assertEquals("(\u20ac 25.00, -28%)", text(activity, R.id.txt_discount));
        // Only the old price is struck, not the bracket or the percentage.
        assertEquals("\u20ac 25.00", struck(((TextView) activity.findViewById(R.id.txt_discount)).getText()));
        // The description reaches the WebView unchanged as HTML data.
        assertEquals("<p>Two pizzas of your choice.</p>", shadowOf((WebView) activity.findViewById(R.id.wb_message)).getLastLoadDataWithBaseURL().data);

        activity.findViewById(R.id.txt_phone).performClick();
        Intent dial = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        // The phone is passed on as given, spaces included.
        assertEquals("tel:+5999 461 0011", dial.getDataString());
        activity.findViewById(R.id.txt_email).performClick();
        // Email goes through a chooser that wraps a SENDTO intent with a mailto: URI.
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent email = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SENDTO, email.getAction());
        assertEquals("mailto:info@pundapizza.example", email.getDataString());
        activity.findViewById(R.id.txt_website).performClick();
        Intent web = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, web.getAction());
        assertEquals("http://pundapizza.example", web.getDataString());

        // A one-element array lets the lambda pass the map out, since a captured local must be
        // effectively final.
        GoogleMap[] map = new GoogleMap[1];
        ((SupportMapFragment) activity.getSupportFragmentManager().findFragmentById(R.id.map)).getMapAsync(m -> map[0] = m);
        // The map arrives asynchronously, so the main looper runs until the marker is there.
        waitFor(() -> map[0] != null && map[0].getMarkers().size() == 1);
        // The marker sits at the deal's coordinates, to within 1e-9 degrees.
        assertEquals(12.1055, map[0].getMarkers().get(0).getPosition().latitude, 1e-9);
        assertEquals(-68.9335, map[0].getMarkers().get(0).getPosition().longitude, 1e-9);
    }

    @Test
    public void aDealWithoutNewPriceShowsOnlyTheDiscount() {
        List<Action> actions = new ArrayList<>();
        ApiClient.getActions(actions);
        ActionDetailActivity activity = open(actions.get(1));
        // With no new price, the discount percentage moves into the price field and the discount
        // line is left empty.
        assertEquals("-20%", text(activity, R.id.txt_new_price));
        assertEquals("", text(activity, R.id.txt_discount));
    }

    @Test
    public void aDealWithoutMediaPathCoordinatesOrWebSchemeStillOpens() {
        List<Action> actions = new ArrayList<>();
        ApiClient.getActions(actions);
        Action action = actions.get(0);
        // A path without "media/" is appended whole to the base URL.
        action.picture = "actions/11.png";
        // An empty latitude leaves the map without a marker.
        action.latitude = "";
        action.website = "pundapizza.example";
        ActionDetailActivity activity = open(action);

        activity.findViewById(R.id.txt_website).performClick();
        assertEquals("http://pundapizza.example", shadowOf(activity).getNextStartedActivity().getDataString());
        GoogleMap[] map = new GoogleMap[1];
        ((SupportMapFragment) activity.getSupportFragmentManager().findFragmentById(R.id.map)).getMapAsync(m -> map[0] = m);
        waitFor(() -> map[0] != null);
        // The map still loads, with no marker on it.
        assertEquals(0, map[0].getMarkers().size());
    }
}
