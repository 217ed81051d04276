/*
 * Tests the event screen by reaching it as a user does: the Destacados list is opened, a row is
 * clicked, and the activity that the click asked for is started with the very intent it built, so
 * the list's extras and the event screen's reading of them are checked together. Row 0, Festival
 * de Jazz, has catalog pictures and full details; row 1, Museo Rosa Galisteo, has no pictures and
 * so shows the map. The tests cover the text blocks, the picture pager and image cache, the
 * buttons' intents, the offline dialogs and the map's location-permission flow.
 */
package com.miterix.turismo.activities;

import static com.miterix.turismo.activities.CategoriesAndBranchesListActivityTest.count;
import static com.miterix.turismo.activities.CategoriesAndBranchesListActivityTest.name;
import static com.miterix.turismo.activities.CategoriesAndBranchesListActivityTest.row;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.provider.CalendarContract;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.miterix.turismo.AppTest;
import com.miterix.turismo.R;
import com.miterix.turismo.models.CategoriesAndBranchesCombined;
import com.miterix.turismo.utils.ImageCache;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

public class EventActivityTest extends AppTest {

    /** Opens "Destacados" and taps the given row, as a person does: row 0 has pictures, row 1 none. */
    static EventActivity event(int position, String business) throws Exception {
        CategoriesAndBranchesListActivity list = openList(41, "Destacados", 0);
        ListView rows = list.findViewById(R.id.scrollview_container);
        // As in the list test, the wait covers row 0's phones too, so the click's intent carries
        // the full phone array.
        idleUntil(() -> count(list) == 2 && business.equals(name(list, position))
                && ((CategoriesAndBranchesCombined) rows.getAdapter().getItem(0)).getPhones().length == 1);
        row(list, position).performClick();
        // next starts exactly the activity and intent that the row click queued.
        return (EventActivity) next(list);
    }

    static String text(EventActivity event, int id) {
        return ((TextView) event.findViewById(id)).getText().toString();
    }

    static boolean visible(EventActivity event, int id) {
        return event.findViewById(id).getVisibility() == View.VISIBLE;
    }

    static GoogleMap map(EventActivity event) {
        // getMapAsync hands the map to a callback, and the one-element array lets the lambda store
        // it; the array is read right after the call, so this works only if the callback runs
        // inside getMapAsync and otherwise returns null.
        GoogleMap[] map = new GoogleMap[1];
        ((SupportMapFragment) event.getSupportFragmentManager().findFragmentById(R.id.map)).getMapAsync(m -> map[0] = m);
        return map[0];
    }

    @Test
    public void eventShowsItsDetailsAndCatalogPicturesOrTheMap() throws Exception {
        EventActivity event = event(0, "Festival de Jazz");
        assertEquals("Festival de Jazz", text(event, R.id.name));
        assertEquals("Tres noches de jazz junto a la laguna.", text(event, R.id.description_01));
        // Each metadata pair appears as a "name: value" line preceded by a newline; description_03
        // lists the contact details the same way under Spanish labels.
        assertEquals("\nLugar: Teatro Municipal\nHora: 20 hs", text(event, R.id.description_02));
        assertEquals("\nWeb: https://jazz.example\nMail: jazz@festival.example\nDirección: San Martín 2020\nTelefonos: 0342 450-1000",
                text(event, R.id.description_03));
        ViewPager pager = event.findViewById(R.id.event_image_pager);
        Bitmap picture = firstPicture(pager);
        // This business has two catalog images, so the pager has two pages.
        assertEquals(2, pager.getAdapter().getCount());
        assertTrue(visible(event, R.id.event_image_pager_container));
        assertFalse(visible(event, R.id.event_map_container));
        assertEquals(Color.parseColor("#6A1B9A"), picture.getPixel(0, 0));
        assertEquals(RuntimeEnvironment.getApplication().getResources().getDisplayMetrics().widthPixels, picture.getWidth());
        // Downloaded pictures are stored in the cache under "catalog_image_" plus their id; this
        // event's pictures are ids 4 and 5, with 4 on the first page.
        assertTrue(ImageCache.getInstance().getImage("catalog_image_5") != null);

        EventActivity museum = event(1, "Museo Rosa Galisteo");
        // With no pictures, the map container shows in place of the pager.
        idleUntil(() -> visible(museum, R.id.event_map_container));
        assertFalse(visible(museum, R.id.event_image_pager_container));
    }

    @Test
    public void cachedPictureIsServedFromTheCacheAndOneThatFailsLeavesAnEmptyPage() throws Exception {
        Bitmap cached = Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888);
        cached.eraseColor(Color.YELLOW);
        ImageCache.getInstance().setImage("catalog_image_4", new BitmapDrawable(cached));
        // Picture 5's request fails to connect, yet the pager keeps two pages, leaving the failed
        // one empty rather than removing it.
        dropRequests("/Catalog/5?");

        EventActivity event = event(0, "Festival de Jazz");
        ViewPager pager = event.findViewById(R.id.event_image_pager);
        assertEquals(Color.YELLOW, firstPicture(pager).getPixel(0, 0));
        assertEquals(2, pager.getAdapter().getCount());
    }

    @Test
    public void buttonsToggleTheMapAndOpenSiteMailShareAndCalendar() throws Exception {
        EventActivity event = event(0, "Festival de Jazz");
        idleUntil(() -> visible(event, R.id.event_image_pager_container));
        // The location button switches between the map and the pictures; a second press brings the
        // pager back.
        event.findViewById(R.id.location_button).performClick();
        assertTrue(visible(event, R.id.event_map_container));
        assertFalse(visible(event, R.id.event_image_pager_container));
        event.findViewById(R.id.location_button).performClick();
        assertTrue(visible(event, R.id.event_image_pager_container));
        assertFalse(visible(event, R.id.event_map_container));

        event.findViewById(R.id.show_web_button).performClick();
        assertEquals("https://jazz.example", shadowOf(event).getNextStartedActivity().getDataString());
        event.findViewById(R.id.mail_button).performClick();
        // The mail button starts a chooser: the mail intent travels inside EXTRA_INTENT, with the
        // address in EXTRA_EMAIL.
        Intent mail = shadowOf(event).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertArrayEquals(new String[]{"jazz@festival.example"}, mail.getStringArrayExtra(Intent.EXTRA_EMAIL));
        event.findViewById(R.id.share_button).performClick();
        // The share text is the name, one newline, then the same text as description_02, whose own
        // leading newline gives the blank line.
        assertEquals("Festival de Jazz\n\nLugar: Teatro Municipal\nHora: 20 hs",
                shadowOf(event).getNextStartedActivity().getStringExtra(Intent.EXTRA_TEXT));
        event.findViewById(R.id.schedule_button).performClick();
        Intent calendar = shadowOf(event).getNextStartedActivity();
        assertEquals(Intent.ACTION_EDIT, calendar.getAction());
        assertEquals("Festival de Jazz", calendar.getStringExtra(CalendarContract.Events.TITLE));
        // The calendar location joins the address and the Lugar metadata value with one space.
        assertEquals("San Martín 2020 Teatro Municipal", calendar.getStringExtra(CalendarContract.Events.EVENT_LOCATION));
        assertEquals("Tres noches de jazz junto a la laguna.", calendar.getStringExtra(CalendarContract.Events.DESCRIPTION));
        event.findViewById(R.id.back_button).performClick();
        assertTrue(event.isFinishing());

        EventActivity museum = event(1, "Museo Rosa Galisteo");
        idleUntil(() -> visible(museum, R.id.event_map_container));
        // Clears whatever this new screen started while opening, so the checks below see only the
        // button presses.
        shadowOf(museum).clearNextStartedActivities();
        // Without pictures there is nothing to switch to, so the map stays showing.
        museum.findViewById(R.id.location_button).performClick();
        assertTrue(visible(museum, R.id.event_map_container));
        museum.findViewById(R.id.show_web_button).performClick();
        assertEquals("http://www.museorosagalisteo.example", shadowOf(museum).getNextStartedActivity().getDataString());
        museum.findViewById(R.id.share_button).performClick();
        // For this business, the share button starts no activity at all.
        assertEquals(null, shadowOf(museum).getNextStartedActivity());
    }

    @Test
    public void buttonsPressedOfflineShowADialogThatOnlyDismisses() throws Exception {
        EventActivity event = event(0, "Festival de Jazz");
        goOffline();
        AlertDialog last = null;
        // Offline, each of the six buttons, back included, only shows a dialog; its positive
        // button closes it without finishing the screen or starting anything.
        for (int button : new int[]{R.id.location_button, R.id.show_web_button, R.id.mail_button,
                R.id.share_button, R.id.schedule_button, R.id.back_button}) {
            event.findViewById(button).performClick();
            AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
            // Each press must open a new dialog rather than reuse the one before.
            assertNotSame(last, dialog);
            dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            idleUntil(() -> !dialog.isShowing());
            last = dialog;
        }
        assertFalse(event.isFinishing());
        assertEquals(null, shadowOf(event).getNextStartedActivity());
    }

    @Test
    public void mapAsksForLocationThenShowsTheEventOrClosesTheApp() throws Exception {
        EventActivity museum = event(1, "Museo Rosa Galisteo");
        idleUntil(() -> visible(museum, R.id.event_map_container));
        // Opening the map requests coarse and fine location together, in that order.
        assertArrayEquals(new String[]{Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION},
                shadowOf(museum).getLastRequestedPermission().requestedPermissions);
        GoogleMap map = map(museum);
        assertFalse(map.isMyLocationEnabled());

        // Fine location is granted first, then the result arrives with request code 1 for coarse
        // only; the screen must then turn on my-location and frame the event.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        museum.onRequestPermissionsResult(1, new String[]{Manifest.permission.ACCESS_COARSE_LOCATION},
                new int[]{PackageManager.PERMISSION_GRANTED});
        assertTrue(map.isMyLocationEnabled());
        // Zoom 16 with the camera on the event's latitude, and the first marker at its longitude.
        assertEquals(16, map.getCameraPosition().zoom, 0);
        assertEquals(-31.6512, map.getCameraPosition().target.latitude, 1e-9);
        assertEquals(-60.7081, map.getMarkers().get(0).getPosition().longitude, 1e-9);

        // A denied result finishes the screen.
        museum.onRequestPermissionsResult(1, new String[]{Manifest.permission.ACCESS_COARSE_LOCATION},
                new int[]{PackageManager.PERMISSION_DENIED});
        assertTrue(museum.isFinishing());
    }
}
