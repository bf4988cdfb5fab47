/*
 * Shows one Action taken from the launching Intent's "action" extra. onCreate reads it in
 * initVariable first and then builds the screen in initUI, so the field is set before any view
 * uses it. initUI fills the toolbar, picture, prices, HTML message and contact fields, wires taps
 * on phone, email and website to dial, mail and browser intents, and requests the map fragment's
 * map. onMapReady then configures that map and places a marker from the action's coordinates. A
 * touch overlay above the map keeps the surrounding scroll view from taking over map drags.
 */
package com.fentetec.android.view.activity.action;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.widget.Toolbar;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.fentetec.android.R;
import com.fentetec.android.common.utils.CurrencyHelper;
import com.fentetec.android.common.utils.StringHelper;
import com.fentetec.android.model.Action;
import com.fentetec.android.view.activity.base.BaseActivity;

public class ActionDetailActivity extends BaseActivity implements OnMapReadyCallback {

    private static final String TAG = ActionDetailActivity.class.getSimpleName();

    /**
     * Set once in initVariable, then read by initUI, every click listener and onMapReady.
     */
    private Action action;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_action_detail);

        // The order matters: initUI and onMapReady dereference action, so initVariable has to fill
        // it first.
        initVariable();
        initUI();
    }

    private void initVariable() {
        Bundle bundle = getIntent().getExtras();
        // Expects the launching Intent to carry a serialized Action under the key "action".
        action = (Action) bundle.get("action");
    }

    private void initUI() {
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        // A null action bar throws inside the try, which leaves the title unset without stopping
        // the screen.
        try {
            ActionBar actionBar = getSupportActionBar();
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setTitle(action.name);
        } catch (Exception e) {
        }
        // The navigation arrow simply closes this screen.
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        ImageView imgAction = findViewById(R.id.img_action);
        if(!StringHelper.isEmpty(action.picture)) {
            // Only the text between the first and second "media/" is kept and appended to the
            // static host, e.g. "x/media/a/b.jpg" loads ".../a/b.jpg". A path without "media/"
            // is appended whole.
            String[] split = action.picture.split("media/");
            // A media.base.url system property, when set, replaces the default host; Glide's load
            // timeout is 300000 ms, that is five minutes.
            String url = System.getProperty("media.base.url", "https://static.cardcdn.example/") + (split.length > 1 ? split[1] : action.picture);
            Glide.with(ActionDetailActivity.this)
                    .load(url)
                    .apply(RequestOptions.timeoutOf(300000))
                    .centerCrop()
                    .into(imgAction);
        }
        TextView txtCompany = findViewById(R.id.txt_company);
        txtCompany.setText(action.company);
        TextView tvCategory = findViewById(R.id.txt_categories);
        tvCategory.setText(action.category_list);

        TextView txtNewPrice = findViewById(R.id.txt_new_price);
        TextView txtDiscount = findViewById(R.id.txt_discount);
        // A new_price of 0 shows only the percentage, so discount 20 gives "-20%" and a blank
        // second line. With price 100, new_price 80 and discount 20, the first line shows the
        // currency text for 80. The second line shows "(", then the struck text for 100, then ",
        // -20%)".
        if(action.new_price == 0) {
            txtNewPrice.setText("-" + action.discount + "%");
            txtDiscount.setText("");
        } else {
            txtNewPrice.setText(CurrencyHelper.getCurrencyString(action.new_price));
            // TextUtils.concat keeps any spans in its CharSequence parts, so styling returned by
            // getCurrencyStrike survives the join.
            txtDiscount.setText(TextUtils.concat("(", CurrencyHelper.getCurrencyStrike(action.price), ", -" + action.discount + "%)"));
        }

        TextView txtName = findViewById(R.id.txt_name);
        txtName.setText(action.name);

        WebView webView = findViewById(R.id.wb_message);
        // The message is rendered as HTML in UTF-8, with an empty base URL and an empty history
        // URL.
        webView.loadDataWithBaseURL("", action.message, "text/html", "UTF-8", "");

        TextView txtPhone = findViewById(R.id.txt_phone);
        TextView txtEmail = findViewById(R.id.txt_email);
        TextView txtWebsite = findViewById(R.id.txt_website);
        TextView txtAddress = findViewById(R.id.txt_address);
        txtPhone.setText(action.phone);
        txtEmail.setText(action.email);
        txtWebsite.setText(action.website);
        txtAddress.setText(action.address);
        txtPhone.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // An empty phone makes the tap do nothing; ACTION_DIAL only opens the dialer with
                // the number filled in and does not place the call.
                if(StringHelper.isEmpty(action.phone)) return;
                Uri phoneNumber = Uri.parse("tel:" + action.phone);
                startActivity(new Intent(Intent.ACTION_DIAL, phoneNumber));
            }
        });
        txtEmail.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The address goes both into the mailto URI and into EXTRA_EMAIL, and the chooser
                // lets the user pick which app sends it.
                if(StringHelper.isEmpty(action.email)) return;
                Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:" + action.email));
                intent.putExtra(Intent.EXTRA_EMAIL, action.email);
                startActivity(Intent.createChooser(intent, "Send Email"));
            }
        });
        txtWebsite.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(StringHelper.isEmpty(action.website)) return;
                // A website given without a scheme opens over http.
                Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(action.website.contains("://") ? action.website : "http://" + action.website));
                startActivity(browserIntent);
            }
        });

        SupportMapFragment mapFragment = (SupportMapFragment) getSupportFragmentManager().findFragmentById(R.id.map);
        // getMapAsync calls back onMapReady on this activity once the map is ready to use.
        mapFragment.getMapAsync(this);

        // Keeps the scroll view from stealing touch events while the map is dragged
        final ScrollView scrollView = findViewById(R.id.scroll_view);
        ImageView imgTrans = findViewById(R.id.img_trans);
        imgTrans.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent event) {
                // DOWN and MOVE block interception and return false, so the map beneath the
                // overlay still receives the gesture.
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                    case MotionEvent.ACTION_MOVE:
                        scrollView.requestDisallowInterceptTouchEvent(true);
                        return false;
                    // Lifting the finger hands scrolling back to the scroll view; UP and any other
                    // action are consumed by returning true.
                    case MotionEvent.ACTION_UP:
                        scrollView.requestDisallowInterceptTouchEvent(false);
                        return true;
                    default:
                        return true;
                }
            }
        });
    }

    @Override
    public void onMapReady(GoogleMap googleMap) {
        // The map toolbar, zoom buttons, my-location button, traffic and buildings are all
        // switched off, leaving a bare map.
        googleMap.getUiSettings().setMapToolbarEnabled(false);
        googleMap.getUiSettings().setZoomControlsEnabled(false);

        googleMap.getUiSettings().setMyLocationButtonEnabled(false);

        googleMap.setTrafficEnabled(false);
        googleMap.setBuildingsEnabled(false);
        // Returning false keeps the map's default marker click behaviour.
        googleMap.setOnMarkerClickListener(new GoogleMap.OnMarkerClickListener() {
            @Override
            public boolean onMarkerClick(Marker marker) {
                return false;
            }
        });
        // Add a marker at the action's location and move the camera
        double lat, lng;
        // Without numeric coordinates (other text, empty or null) the map gets no marker.
        try {
            lat = Double.parseDouble(action.latitude);
            lng = Double.parseDouble(action.longitude);
        } catch (Exception e) {
            return;
        }
        MarkerOptions markerOptions = new MarkerOptions().position(new LatLng(lat,  lng));
        googleMap.addMarker(markerOptions);
        // The camera jumps to the marker at zoom level 12 without animation.
        googleMap.moveCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(lat, lng), 12));
    }
}
