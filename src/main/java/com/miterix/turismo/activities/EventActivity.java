/*
 * Shows one event: its name, description, labelled details and contact data, all read from intent
 * extras and rendered as HTML, plus a header area that holds either an image pager or a map. A
 * CatalogDataSet loads the event's images. onDataSetChanged stores how many there are and falls
 * back to the map when there are none, while onItemChanged counts arriving images and builds the
 * pager once all have arrived. setupMap requests the map asynchronously so onMapReady can check
 * location permissions before centering on the event. The location, web, mail, share and calendar
 * buttons each act only when online.
 */
package com.miterix.turismo.activities;

import android.Manifest;
import android.app.Fragment;
import android.app.FragmentManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Parcelable;
import android.provider.CalendarContract;
import android.support.v13.app.FragmentStatePagerAdapter;
import android.support.v4.app.ActivityCompat;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.text.Html;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;
import com.miterix.turismo.R;
import com.miterix.turismo.datasets.CatalogDataSet;
import com.miterix.turismo.datasets.DataSet;
import com.miterix.turismo.models.CatalogImage;
import com.miterix.turismo.models.Location;
import com.miterix.turismo.models.Metadata;
import com.miterix.turismo.models.Phone;
import com.miterix.turismo.utils.CustomProgressDialog;
import com.miterix.turismo.widgets.CustomTextView;

public class EventActivity extends AppCompatActivity implements DataSet.Observer, OnMapReadyCallback {
    private GoogleMap map;

    /**
     * Holds this activity so the anonymous click listeners can start activities and pass a Context
     * to convertDpToPixel.
     */
    private EventActivity eventActivity;

    /**
     * Event coordinates from the extras; gpsFunctionality uses them to center the map and place
     * the marker.
     */
    private Location location;

    private ViewPager eventImagePager;

    private CustomProgressDialog customProgressDialog;

    private CatalogDataSet catalogDataSet;

    /**
     * Value of the last non-empty metadata entry whose name contains lugar; it is appended to the
     * calendar event location and stays empty when no entry matches.
     */
    private String businessLocation = "";

    /**
     * Number of images reported in onDataSetChanged; serves both as the pager's page count and as
     * the target onItemChanged waits for.
     */
    private int imagesCount;

    /**
     * Starts at 1 and grows by one for each item that arrives with an image, so it equals
     * imagesCount exactly when the last expected image comes in.
     */
    private int count = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        eventActivity = this;
        setContentView(R.layout.activity_event);

        // The intent must carry each of these extras; the strings and the phone array are used
        // directly.
        final int businessID = getIntent().getExtras().getInt("EVENT_BUSINESS_ID");

        final String businessName = getIntent().getExtras().getString("EVENT_BUSINESS_NAME").trim();
        CustomTextView name = (CustomTextView) findViewById(R.id.name);
        name.setText(Html.fromHtml("<b>" + businessName +"<b>"));

        final String businessDescription = getIntent().getExtras().getString("EVENT_BUSINESS_DESCRIPTION");
        if (!businessDescription.isEmpty()) {
            CustomTextView description01 = (CustomTextView) findViewById(R.id.description_01);
            description01.setVisibility(View.VISIBLE);
            description01.setText(Html.fromHtml(businessDescription));
        }

        Parcelable[] metadata = (Parcelable[]) getIntent().getSerializableExtra("EVENT_BUSINESS_METADATA");
        String metadataString = "";
        String sharedData = "";
        if (metadata != null) {
            // Entries with an empty value are skipped. Each kept entry adds a bold name and
            // trimmed value on a new HTML line for display, and a plain name: value line for
            // sharing.
            for (int i = 0; i < metadata.length; i++) {
                if (!((Metadata) metadata[i]).getValue().isEmpty()) {
                    metadataString += "<br><b>" + ((Metadata) metadata[i]).getName() + ":</b> " + ((Metadata) metadata[i]).getValue().trim();
                    sharedData += "\n" + ((Metadata) metadata[i]).getName() + ": " + ((Metadata) metadata[i]).getValue().trim();

                    // Matched case-insensitively; when several entries match, the last one wins.
                    if (((Metadata) metadata[i]).getName().toLowerCase().trim().contains("lugar")) {
                        businessLocation = ((Metadata) metadata[i]).getValue().trim();
                    }
                }
            }

            if (!metadataString.isEmpty()) {
                CustomTextView description02 = (CustomTextView) findViewById(R.id.description_02);
                description02.setVisibility(View.VISIBLE);
                description02.setText(Html.fromHtml(metadataString));
            }
        }

        // The name heads the share text only when metadata produced something, so an event without
        // metadata gets no share handler. Example: name Feria and one entry Hora with 20:00 give
        // Feria, a blank line, then Hora: 20:00, because each metadata line already starts with a
        // newline.
        if (!sharedData.isEmpty()) {
            sharedData = businessName + "\n" + sharedData;
        }
        final String sharedDataFinal = sharedData;

        final String businessWeb = getIntent().getExtras().getString("EVENT_BUSINESS_WEB").trim();
        final String businessMail = getIntent().getExtras().getString("EVENT_BUSINESS_MAIL").trim();
        final String businessAddress = getIntent().getExtras().getString("EVENT_BUSINESS_ADDRESS").trim();
        Parcelable[] phones = (Parcelable[]) getIntent().getSerializableExtra("EVENT_BUSINESS_PHONES");
        String aditionalData = "";
        if (!businessWeb.isEmpty()) {
            aditionalData += "<b>Web:</b> " + businessWeb + "<br>";
        }
        if(!businessMail.isEmpty()) {
            aditionalData += "<b>Mail:</b> " + businessMail + "<br>";
        }
        if(!businessAddress.isEmpty()) {
            aditionalData += "<b>Dirección:</b> " + businessAddress + "<br>";
        }
        // Each phone number, including the last, gets the slash separator appended.
        if (phones.length > 0) {
            aditionalData += "<b>Telefonos:</b> ";
        }
        for (int i = 0; i < phones.length; i++) {
            aditionalData += ((Phone) phones[i]).getNumber().trim() + " // ";
        }
        if (!aditionalData.isEmpty()) {
            // The leading break separates this block from the text above. The HTML break and the
            // phone separator are both four characters long, so the cut removes whichever came
            // last: a web value alone loses its trailing break, and phones 123 and 456 end as 123
            // // 456.
            aditionalData = "<br>" + aditionalData;
            // Drop the trailing 4-character separator
            aditionalData = aditionalData.substring(0, aditionalData.length() - 4);

            CustomTextView description03 = (CustomTextView) findViewById(R.id.description_03);
            description03.setVisibility(View.VISIBLE);
            description03.setText(Html.fromHtml(aditionalData));
        }

        // Bundle.getDouble yields 0.0 for a missing key, so absent coordinates place the marker at
        // 0,0.
        location = new Location();
        location.setLat(getIntent().getExtras().getDouble("EVENT_BUSINESS_LOCATION_LATITUDE"));
        location.setLng(getIntent().getExtras().getDouble("EVENT_BUSINESS_LOCATION_LONGITUDE"));

        // Stays up until onDataSetChanged hides it.
        customProgressDialog = new CustomProgressDialog(this);
        customProgressDialog.show("Cargando");

        catalogDataSet = new CatalogDataSet(businessID, businessName);
        catalogDataSet.registerDataSetObserver(this);
        catalogDataSet.loadInitialData();

        LinearLayout locationButton = (LinearLayout) findViewById(R.id.location_button);
        locationButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (isOnline()) {
                    // Toggles the header. If the pager is shown, it switches to the map; if the
                    // map is shown and there is at least one image, it switches back to the pager
                    // and re-anchors the description under it. When neither container is visible
                    // yet, or the map is shown with no images, a click does nothing.
                    if (findViewById(R.id.event_image_pager_container).getVisibility() == View.VISIBLE) {
                        findViewById(R.id.event_image_pager_container).setVisibility(View.GONE);

                        setupMap();
                    } else if (findViewById(R.id.event_map_container).getVisibility() == View.VISIBLE && imagesCount > 0) {
                        findViewById(R.id.event_image_pager_container).setVisibility(View.VISIBLE);
                        findViewById(R.id.event_map_container).setVisibility(View.GONE);

                        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
                                RelativeLayout.LayoutParams.MATCH_PARENT,
                                RelativeLayout.LayoutParams.MATCH_PARENT
                        );
                        layoutParams.addRule(RelativeLayout.BELOW, R.id.event_image_pager_container);
                        layoutParams.setMargins(0, convertDpToPixel(7, eventActivity), 0, 0);
                        findViewById(R.id.description).setLayoutParams(layoutParams);
                    }
                } else {
                    showNoInternetDialog();
                }
            }
        });

        if (!businessWeb.isEmpty()) {
            LinearLayout showWebButton = (LinearLayout) findViewById(R.id.show_web_button);
            showWebButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (isOnline()) {
                        String newBusinessWeb;
                        if (businessWeb.startsWith("http://") || businessWeb.startsWith("https://")) {
                            newBusinessWeb = businessWeb;
                        } else {
                            newBusinessWeb = "http://" + businessWeb;
                        }

                        eventActivity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(newBusinessWeb)));
                    } else {
                        showNoInternetDialog();
                    }
                }
            });
        }

        if (!businessMail.isEmpty()) {
            LinearLayout mailButton = (LinearLayout) findViewById(R.id.mail_button);
            mailButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (isOnline()) {
                        Intent intent = new Intent(Intent.ACTION_SEND);
                        intent.setType("text/html");
                        // EXTRA_EMAIL takes a String array of recipients; the chooser lets the
                        // user pick a mail app each time.
                        intent.putExtra(Intent.EXTRA_EMAIL, new String[]{businessMail});
                        eventActivity.startActivity(Intent.createChooser(intent, "Send Email"));
                    } else {
                        showNoInternetDialog();
                    }
                }
            });
        }

        if (!sharedDataFinal.isEmpty()) {
            LinearLayout shareButton = (LinearLayout) findViewById(R.id.share_button);
            shareButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (isOnline()) {
                        Intent shareIntent = new Intent(Intent.ACTION_SEND);
                        shareIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        shareIntent.setType("text/plain");
                        shareIntent.putExtra(Intent.EXTRA_TEXT, sharedDataFinal);
                        eventActivity.startActivity(shareIntent);
                    } else {
                        showNoInternetDialog();
                    }
                }
            });
        }

        LinearLayout scheduleButton = (LinearLayout) findViewById(R.id.schedule_button);
        scheduleButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (isOnline()) {
                    // Opens a calendar event editor pre-filled with title, location and
                    // description; nothing is saved until the user confirms there. The location is
                    // the address, a space and then the lugar value, and either part may be empty.
                    Intent calIntent = new Intent(Intent.ACTION_EDIT);
                    calIntent.setType("vnd.android.cursor.item/event");
                    calIntent.putExtra(CalendarContract.Events.TITLE, businessName);
                    calIntent.putExtra(CalendarContract.Events.EVENT_LOCATION, businessAddress + " " + businessLocation);
                    calIntent.putExtra(CalendarContract.Events.DESCRIPTION, businessDescription);
                    eventActivity.startActivity(calIntent);
                } else {
                    showNoInternetDialog();
                }
            }
        });

        RelativeLayout backButton = (RelativeLayout) findViewById(R.id.back_button);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Leaving through the on-screen button needs a connection, while the system back
                // key always finishes through onBackPressed.
                if (isOnline()) {
                    onBackPressed();
                } else {
                    showNoInternetDialog();
                }
            }
        });
    }

    @Override
    public void onBackPressed() {
        finish();
    }

    @Override
    public void onItemChanged(int index) {
        // Called per loaded item; items without an image do not advance count. Once count reaches
        // imagesCount the pager is built, so with imagesCount 3 the third image to arrive triggers
        // it, and later calls only keep incrementing count.
        CatalogImage catalogImage = catalogDataSet.getData(index);
        if (catalogImage.getImage() != null) {
            if (count == imagesCount) {

                if (imagesCount == 0) {
                    setupMap();
                } else {
                    // Shows the pager container and moves the description below it with a 7 dp top
                    // margin, mirroring what setupMap does for the map.
                    findViewById(R.id.event_image_pager_container).setVisibility(View.VISIBLE);

                    RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
                            RelativeLayout.LayoutParams.MATCH_PARENT,
                            RelativeLayout.LayoutParams.MATCH_PARENT
                    );
                    layoutParams.addRule(RelativeLayout.BELOW, R.id.event_image_pager_container);
                    layoutParams.setMargins(0, convertDpToPixel(7, this), 0, 0);
                    findViewById(R.id.description).setLayoutParams(layoutParams);

                    findViewById(R.id.description).setVisibility(View.VISIBLE);

                    eventImagePager = (ViewPager) findViewById(R.id.event_image_pager);
                    // The adapter is created only once the expected images have arrived, because
                    // each page reads its bitmap from the data set.
                    eventImagePager.setAdapter(new ScreenSlidePagerAdapter(getFragmentManager()));
                }
            }

            count++;
        }
    }

    @Override
    public void onDataSetChanged() {
        customProgressDialog.hide();
        // Records the image count. With no images, count can never match it in onItemChanged, so
        // the map is shown right away instead.
        imagesCount = catalogDataSet.getCount();

        if (imagesCount == 0) {
            setupMap();
        }
    }

    /**
     * Pages map one to one to data set indices; the state adapter may destroy off-screen fragments
     * and rebuild them from their arguments.
     */
    private class ScreenSlidePagerAdapter extends FragmentStatePagerAdapter {
        public ScreenSlidePagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int pageNumber) {
            return EventImageFragment.create(pageNumber, catalogDataSet);
        }

        @Override
        public int getCount() {
            return imagesCount;
        }
    }

    private void setupMap() {
        // Makes the map visible, anchors the description below it with a 7 dp top margin, then
        // asks the map fragment for its map; setup continues in onMapReady.
        findViewById(R.id.event_map_container).setVisibility(View.VISIBLE);

        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT,
                RelativeLayout.LayoutParams.MATCH_PARENT
        );
        layoutParams.addRule(RelativeLayout.BELOW, R.id.event_map_container);
        layoutParams.setMargins(0, convertDpToPixel(7, this), 0, 0);
        findViewById(R.id.description).setLayoutParams(layoutParams);

        findViewById(R.id.description).setVisibility(View.VISIBLE);

        SupportMapFragment supportMapFragment = (SupportMapFragment) getSupportFragmentManager().findFragmentById(R.id.map);
        supportMapFragment.getMapAsync(this);
    }

    @Override
    public void onMapReady(GoogleMap googleMap) {
        map = googleMap;

        // Runtime permission checks apply only from Android M on; earlier versions go straight to
        // gpsFunctionality. The request is made only when neither coarse nor fine location is
        // granted.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if ((ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) &&
                    ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                // Request code 1 is the one onRequestPermissionsResult checks for.
                this.requestPermissions(new String[]{Manifest.permission.ACCESS_COARSE_LOCATION,
                        Manifest.permission.ACCESS_FINE_LOCATION}, 1);
            } else {
                gpsFunctionality();
            }
        } else {
            gpsFunctionality();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Only the first result is read, and it belongs to coarse location because that is listed
        // first in the request. Any other outcome, including an empty result, calls
        // finishAffinity, which finishes this activity and those beneath it in the task that share
        // its affinity.
        if ((requestCode == 1) && (grantResults.length > 0) && (grantResults[0] == PackageManager.PERMISSION_GRANTED)) {
            gpsFunctionality();
        } else {
            finishAffinity();
        }
    }

    private void gpsFunctionality() {
        // Either permission suffices; with neither, the map keeps its default view with no marker.
        if ((ActivityCompat.checkSelfPermission(
                this, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) ||
                (ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) ==
                        PackageManager.PERMISSION_GRANTED)) {

            // Enables the own-location layer, then moves the camera without animation to the event
            // at zoom 16 and marks it.
            map.setMyLocationEnabled(true);
            CameraPosition cameraPosition = new CameraPosition.Builder()
                    .target(new LatLng(location.getLat(), location.getLng()))
                    .zoom(16)
                    .build();
            map.moveCamera(CameraUpdateFactory.newCameraPosition(cameraPosition));

            map.addMarker(new MarkerOptions()
                    .position(new LatLng(location.getLat(), location.getLng())));
        }
    }

    public int convertDpToPixel(float dp, Context context) {
        Resources resources = context.getResources();
        DisplayMetrics metrics = resources.getDisplayMetrics();
        // Scales by densityDpi over the 160 dpi baseline and truncates: 7 dp is 21 px at 480 dpi
        // and 10 px at 240 dpi, where 10.5 is cut down.
        float px = dp * ((float) metrics.densityDpi / DisplayMetrics.DENSITY_DEFAULT);
        return (int) px;
    }

    /**
     * Connected or connecting counts as online; a null active network means no connection.
     */
    public boolean isOnline() {
        ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo netInfo = cm.getActiveNetworkInfo();
        return netInfo != null && netInfo.isConnectedOrConnecting();
    }

    private void showNoInternetDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);

        builder.setTitle("No se ha encontrado conexión a internet");
        builder.setMessage("Comprueba tu conexión a Internet y vuelve a Intentarlo.");
        // Not cancelable, so it closes only through Aceptar, whose null listener just dismisses
        // it.
        builder.setCancelable(false);
        builder.setPositiveButton(
                "Aceptar",
                null);

        AlertDialog alert = builder.create();
        alert.show();
    }
}
