/*
 * Checks the favourite-driver screens against the backend. Searching by name on the add screen and
 * tapping a result's action adds that driver to the user's favourites. The list screen reloads
 * once the add screen returns RESULT_OK, and empties again when the row's action is tapped.
 * Drivers are registered directly on the backend, and rowName reads the name shown in a row.
 */
package com.easy.customer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

import production.easy.customer.R;

/** Favourite drivers listed, added from a search by name, and removed. */
public class FavouriteDriverActivityTest extends ScreenTestBase {

    /**
     * Reads tvDriverName from the laid-out child at the given index, which counts visible rows
     * rather than adapter positions.
     */
    private static String rowName(RecyclerView list, int row) {
        return ((TextView) list.getChildAt(row).findViewById(R.id.tvDriverName)).getText().toString();
    }

    @Test
    public void driverFoundByNameIsAddedToFavourites() {
        signIn("+251", "930370001");
        String driver = backend.registerDriver("Meron", "Alemu", "+251", "930379001", "Toyota Yaris", "AA 2-37001", 9.01, 38.76);
        AddFavouriteDriverActivity activity = Robolectric.buildActivity(AddFavouriteDriverActivity.class).setup().get();
        networkAvailable();
        RecyclerView results = activity.findViewById(R.id.rcvFavouriteDriver);

        ((EditText) activity.findViewById(R.id.etSearchDriver)).setText("meron");
        activity.findViewById(R.id.btnSearchDriver).performClick();
        assertTrue(idleUntil(() -> results.getChildCount() == 1));
        assertEquals("Meron Alemu", rowName(results, 0));

        // Adding removes the driver from the results, stores exactly that driver's id in
        // favourites and shows the message_code_101 text.
        results.getChildAt(0).findViewById(R.id.ivDriverAction).performClick();
        assertTrue(idleUntil(() -> results.getChildCount() == 0));
        assertEquals(List.of(driver), backend.user("930370001").getList("favourites"));
        assertEquals(activity.getString(R.string.message_code_101), ShadowToast.getTextOfLatestToast());

        // Going back after an add finishes the screen with RESULT_OK.
        activity.onBackPressed();
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void favouritesListedAfterAddingAndRemovedWithTheCross() {
        signIn("+251", "930360001");
        String driver = backend.registerDriver("Dawit", "Haile", "+251", "930369001", "Suzuki Swift", "AA 3-36001", 9.01, 38.76);
        FavouriteDriverActivity activity = Robolectric.buildActivity(FavouriteDriverActivity.class).setup().get();
        networkAvailable();
        RecyclerView list = activity.findViewById(R.id.rcvFavouriteDriver);
        View empty = activity.findViewById(R.id.tvNoFavourite);
        assertTrue(idleUntil(() -> empty.getVisibility() == View.VISIBLE));

        activity.findViewById(R.id.btnAddDriver).performClick();
        Intent add = shadowOf(activity).getNextStartedActivity();
        assertEquals(AddFavouriteDriverActivity.class.getName(), add.getComponent().getClassName());
        // The favourite is written to the backend before the OK result is delivered, so the reload
        // that the result triggers finds one driver.
        backend.user("930360001").getList("favourites").add(driver);
        shadowOf(activity).receiveResult(add, Activity.RESULT_OK, null);
        assertTrue(idleUntil(() -> list.getVisibility() == View.VISIBLE && list.getChildCount() == 1));
        assertEquals("Dawit Haile", rowName(list, 0));

        list.getChildAt(0).findViewById(R.id.ivDriverAction).performClick();
        assertTrue(idleUntil(() -> empty.getVisibility() == View.VISIBLE));
        assertTrue(backend.user("930360001").getList("favourites").isEmpty());
    }
}
