/*
 * Tests the launcher's home screen, started as the launcher starts it: the catalog banner with its
 * dots and automatic sliding, the dialogs shown without a network, the category buttons that open
 * the list, the share and web buttons, and the info button that fetches a business and opens its
 * event screen. The list screen's offline start is checked here too, alongside the home screen's.
 */
package com.miterix.turismo.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.NetworkInfo;
import android.os.Looper;
import android.os.Parcelable;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.miterix.turismo.AppTest;
import com.miterix.turismo.R;
import com.miterix.turismo.models.Phone;

import org.junit.Test;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.util.List;
import java.util.concurrent.Callable;

public class HomeActivityTest extends AppTest {

    @Test
    public void bannerShowsEveryCatalogImageWithADotEachAndSlidesUntilTheScreenCloses() throws Exception {
        ActivityController<? extends Activity> controller = launch();
        Activity home = controller.get();
        ViewPager pager = home.findViewById(R.id.banner_pager);
        Bitmap first = firstPicture(pager);

        // Three catalog images give three pages and three radio dots, with the first dot checked;
        // the default banner view is hidden once pictures exist.
        assertEquals(3, pager.getAdapter().getCount());
        RadioGroup dots = home.findViewById(R.id.radio_group);
        assertEquals(3, dots.getChildCount());
        assertTrue(((RadioButton) dots.getChildAt(0)).isChecked());
        assertEquals(View.GONE, home.findViewById(R.id.banner_default).getVisibility());
        assertEquals(Color.parseColor("#C62828"), first.getPixel(0, 0));
        // The banner advances by itself, and the checked dot follows the page.
        idleUntil(() -> pager.getCurrentItem() == 1 && ((RadioButton) dots.getChildAt(1)).isChecked());

        // After destroy, 3.5 s of real time and a looper run must leave the pager on page 1, so
        // sliding stops when the screen closes.
        controller.pause().stop().destroy();
        Thread.sleep(3500);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, pager.getCurrentItem());
    }

    @Test
    public void offlineStartShowsADialogThatClosesTheScreen() throws Exception {
        goOffline();
        // The same check runs for the home screen and for the list screen opened directly.
        List<Callable<Activity>> screens = List.of(() -> launch().get(), () -> openList(3, "Qué hacer", 4));
        for (Callable<Activity> start : screens) {
            Activity screen = start.call();
            AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
            TextView title = dialog.findViewById(android.support.v7.appcompat.R.id.alertTitle);
            assertEquals("No se ha encontrado conexión a internet", title.getText().toString());
            dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            // Accepting the no-connection dialog finishes the screen; the wait lets the click's
            // work run on the looper.
            idleUntil(screen::isFinishing);
        }
    }

    @Test
    public void homeStartedOfflineComesBackOnceTheNetworkIsBack() throws Exception {
        NetworkInfo network = goOffline();
        ActivityController<? extends Activity> controller = launch();
        goOnline(network);
        // The check comes only after a pause and resume with the network restored: the latest
        // dialog must then be showing.
        controller.pause().resume();
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void buttonPressedOfflineShowsADialogThatOnlyDismisses() throws Exception {
        Activity home = launch().get();
        goOffline();
        // Going offline after the start, a category button shows a dialog whose positive button
        // only dismisses it, neither finishing home nor opening the list.
        home.findViewById(R.id.when_button).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((AlertDialog) dialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick();

        idleUntil(() -> !dialog.isShowing());
        assertFalse(home.isFinishing());
        assertNull(shadowOf(home).getNextStartedActivity());
    }

    @Test
    public void categoryButtonsOpenTheListWithTheirCategory() throws Exception {
        Activity home = launch().get();
        int[] buttons = {R.id.when_button, R.id.where_button, R.id.outstanding_button};
        // Parallel arrays: button i must send id, name and subcategory count i, the same extras
        // that openList builds for the list tests.
        int[] ids = {3, 1, 41};
        String[] names = {"Qué hacer", "Dónde", "Destacados"};
        int[] subcategories = {4, 5, 0};
        for (int i = 0; i < buttons.length; i++) {
            home.findViewById(buttons[i]).performClick();
            Intent intent = shadowOf(home).getNextStartedActivity();
            assertEquals(CategoriesAndBranchesListActivity.class.getName(), intent.getComponent().getClassName());
            assertEquals(ids[i], intent.getIntExtra("CATEGORY_ID", -1));
            assertEquals(names[i], intent.getStringExtra("CATEGORY_NAME"));
            assertEquals(subcategories[i], intent.getIntExtra("SUBCATEGORIES_COUNT", -1));
        }
    }

    @Test
    public void shareSendsTheAppsTextAndWebOpensTheCitySite() throws Exception {
        Activity home = launch().get();
        home.findViewById(R.id.share_button).performClick();
        Intent share = shadowOf(home).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, share.getAction());
        // The share text must contain the app's package name as an id= parameter.
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).contains("id=com.miterix.turismo"));

        home.findViewById(R.id.show_web_button).performClick();
        Intent web = shadowOf(home).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, web.getAction());
        assertEquals("http://www.city-tourism.example/", web.getDataString());
    }

    @Test
    public void infoOpensTheMainCategorysFirstBranchOnceItsBusinessAndPhonesArrive() throws Exception {
        ActivityController<? extends Activity> controller = launch();
        Activity home = controller.get();
        home.findViewById(R.id.info_button).performClick();
        Dialog loading = ShadowDialog.getLatestDialog();
        // The loading dialog shows while the business and its phones are fetched.
        assertTrue(loading.isShowing());
        assertEquals("Cargando", ((TextView) loading.findViewById(R.id.message)).getText().toString());

        // peek leaves the intent queued, so the next get returns this same one.
        idleUntil(() -> shadowOf(home).peekNextStartedActivity() != null);
        Intent intent = shadowOf(home).getNextStartedActivity();
        assertEquals(EventActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals(520, intent.getIntExtra("EVENT_BUSINESS_ID", 0));
        assertEquals("Centro de Informes", intent.getStringExtra("EVENT_BUSINESS_NAME"));
        assertEquals("Bv. Gálvez 1150", intent.getStringExtra("EVENT_BUSINESS_ADDRESS"));
        Parcelable[] phones = intent.getParcelableArrayExtra("EVENT_BUSINESS_PHONES");
        assertEquals("0800 444 5050", ((Phone) phones[1]).getNumber());
        assertEquals(-31.6421, intent.getDoubleExtra("EVENT_BUSINESS_LOCATION_LATITUDE", 0), 1e-9);

        ((HomeActivity) home).onItemChanged(0); // a banner picture that comes late
        // A banner page change after the info request must not start a second event screen.
        assertNull(shadowOf(home).getNextStartedActivity());
        // After a pause and resume, the loading dialog is no longer showing.
        controller.pause().resume();
        assertFalse(loading.isShowing());
    }

    @Test
    public void infoWorksWhenTheBannerFailedToLoad() throws Exception {
        // The banner's pictures come from business 606's catalog; with that request failing, the
        // default banner stays visible and info still opens business 520.
        dropRequests("/Business/606/Catalog");
        Activity home = launch().get();
        home.findViewById(R.id.info_button).performClick();
        idleUntil(() -> shadowOf(home).peekNextStartedActivity() != null);
        assertEquals(520, shadowOf(home).getNextStartedActivity().getIntExtra("EVENT_BUSINESS_ID", 0));
        assertEquals(View.VISIBLE, home.findViewById(R.id.banner_default).getVisibility());
    }
}
