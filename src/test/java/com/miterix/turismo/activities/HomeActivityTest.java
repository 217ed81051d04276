package com.miterix.turismo.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.miterix.turismo.AppTest;
import com.miterix.turismo.R;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

public class HomeActivityTest extends AppTest {

    @Test
    public void bannerShowsEveryCatalogImageWithADotEach() throws Exception {
        Activity home = launch();
        ViewPager pager = home.findViewById(R.id.banner_pager);
        idleUntil(() -> pager.getAdapter() != null && pager.getChildCount() > 0);

        assertEquals(3, pager.getAdapter().getCount());
        RadioGroup dots = home.findViewById(R.id.radio_group);
        assertEquals(3, dots.getChildCount());
        assertTrue(((RadioButton) dots.getChildAt(0)).isChecked());
        assertEquals(View.GONE, home.findViewById(R.id.banner_default).getVisibility());
        ImageView first = pager.getChildAt(0).findViewById(R.id.event_image);
        assertEquals(Color.parseColor("#C62828"), ((BitmapDrawable) first.getDrawable()).getBitmap().getPixel(0, 0));
    }

    @Test
    public void offlineStartShowsADialogThatClosesTheScreen() throws Exception {
        goOffline();
        Activity home = launch();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();

        TextView title = dialog.findViewById(android.support.v7.appcompat.R.id.alertTitle);
        assertEquals("No se ha encontrado conexión a internet", title.getText().toString());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idleUntil(home::isFinishing);
    }

    @Test
    public void buttonPressedOfflineShowsADialogThatOnlyDismisses() throws Exception {
        Activity home = launch();
        goOffline();
        home.findViewById(R.id.when_button).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((AlertDialog) dialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick();

        idleUntil(() -> !dialog.isShowing());
        assertFalse(home.isFinishing());
        assertEquals(null, shadowOf(home).getNextStartedActivity());
    }
}
