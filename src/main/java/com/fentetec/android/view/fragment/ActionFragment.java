/*
 * Shows a row of categories, two horizontal lists of actions and a map with a marker per action,
 * all fed by one background load. A delayed post from onCreateView fetches categories on a worker
 * thread. Back on the UI thread it prepends an "all" entry and chains the actions fetch, and when
 * that ends updateView filters the actions by selectedId and redraws. The map comes separately
 * through getMapAsync, and both onMapReady and updateView call showMarkers, so markers appear
 * whichever of the two comes second. setSelectedId changes the filter by rerunning the same
 * filtering on the cached actions.
 */
package com.fentetec.android.view.fragment;

import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.core.widget.NestedScrollView;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.fentetec.android.R;
import com.fentetec.android.controller.api.ApiClient;
import com.fentetec.android.model.Action;
import com.fentetec.android.model.Category;
import com.fentetec.android.view.activity.main.MainActivity;
import com.fentetec.android.view.adapter.ActionAdapter;
import com.fentetec.android.view.adapter.CategoryAdapter;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Implements OnMapReadyCallback so initUI can pass the fragment itself to getMapAsync.
 */
public class ActionFragment extends Fragment implements OnMapReadyCallback {

    public static final String TAG = "ActionFragment";

    private MainActivity activity;

    private RecyclerView rcCategory, rcAction, rcAction2;
    private CategoryAdapter mCategoryAdapter;
    /**
     * mAdapter shows the filtered actions in list order, and mAdapter2 shows the same entries
     * shuffled.
     */
    private ActionAdapter mAdapter, mAdapter2;
    private List<Category> mCategories;
    /**
     * mActions holds every fetched action. mShowActions is the filtered subset used by rcAction
     * and the map, and mShowActions2 is its shuffled copy for rcAction2. The adapters keep these
     * list references, so after initVariable the lists are only cleared and refilled, never
     * reassigned.
     */
    private List<Action> mActions, mShowActions, mShowActions2;
    /**
     * 0 selects every action and matches the id of the prepended "all" category. Any other value
     * is compared against each action's category ids.
     */
    private int selectedId;

    private FrameLayout layoutMap;
    private GoogleMap mMap;
    private ImageView imgTrans;

    public ActionFragment() {}

    /**
     * The adapters, the progress dialog and the hand-off to the UI thread all use activity.
     * onCreateView takes it from the host too, as a fragment that the system recreates comes
     * through the empty constructor.
     */
    public ActionFragment(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
        Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_action, container, false);
        // Throws ClassCastException if the host is any other activity than MainActivity.
        activity = (MainActivity) requireActivity();

        // Must run before initUI, which attaches the adapters created here.
        initVariable();
        initUI(view);

        // The Handler is bound to the main looper, so getCategories starts on the main thread 200
        // ms after the view is returned.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                getCategories();
            }
        }, 200);

        return view;
    }

    private void initVariable() {
        selectedId = 0;
        mCategories = new ArrayList<>();
        // The adapter holds mCategories itself, so it is filled in place rather than replaced.
        mCategoryAdapter = new CategoryAdapter(this, mCategories);

        mActions = new ArrayList<>();
        mShowActions = new ArrayList<>();
        mShowActions2 = new ArrayList<>();
        mAdapter = new ActionAdapter(activity, mShowActions);
        mAdapter2 = new ActionAdapter(activity, mShowActions2);
    }

    private void initUI(View view) {
        rcCategory = view.findViewById(R.id.rc_category);
        rcCategory.setAdapter(mCategoryAdapter);
        // Nested scrolling is off on each horizontal list so it does not take part in the
        // enclosing scroll view's nested scrolling.
        rcCategory.setLayoutManager(new LinearLayoutManager(activity, RecyclerView.HORIZONTAL, false));
        rcCategory.setNestedScrollingEnabled(false);

        rcAction = view.findViewById(R.id.rc_action);
        rcAction.setAdapter(mAdapter);
        rcAction.setLayoutManager(new LinearLayoutManager(activity, RecyclerView.HORIZONTAL, false));
        rcAction.setNestedScrollingEnabled(false);

        rcAction2 = view.findViewById(R.id.rc_action_2);
        rcAction2.setAdapter(mAdapter2);
        rcAction2.setLayoutManager(new LinearLayoutManager(activity, RecyclerView.HORIZONTAL, false));
        rcAction2.setNestedScrollingEnabled(false);

        SupportMapFragment mapFragment = (SupportMapFragment) getChildFragmentManager()
            .findFragmentById(R.id.map);
        // onMapReady is called later. Until then mMap stays null, which showMarkers checks.
        mapFragment.getMapAsync(this);
        layoutMap = view.findViewById(R.id.layout_map);
        layoutMap.setNestedScrollingEnabled(false);

        // Keep the scroll view from stealing touches meant for the map
        final NestedScrollView scrollView = view.findViewById(R.id.scroll_view);
        imgTrans = view.findViewById(R.id.img_trans);
        // On down and move the scroll view is told not to intercept, and false is returned so this
        // listener does not consume the event. On up interception is allowed again and the event
        // is consumed.
        imgTrans.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        scrollView.requestDisallowInterceptTouchEvent(true);
                        return false;
                    case MotionEvent.ACTION_MOVE:
                        scrollView.requestDisallowInterceptTouchEvent(true);
                        return false;
                    case MotionEvent.ACTION_UP:
                        scrollView.requestDisallowInterceptTouchEvent(false);
                        return true;
                }
                // Any other action, such as cancel, is consumed without lifting the disallow
                // request.
                return true;
            }
        });
    }

    /**
     * Up to two fetch attempts, stopping at the first call that returns true. The progress dialog
     * stays up here and is only hidden once actions have loaded, or when the fragment has been
     * detached meanwhile.
     */
    private void getCategories() {
        activity.showProgressDialog(true);
        new Thread(new Runnable() {
            @Override
            public void run() {
                mCategories.clear();
                for (int i = 0; i < 2; i++) {
                    // ApiClient.getCategories fills the list passed in and returns true on
                    // success. After two false returns the code goes on with whatever the list
                    // holds.
                    if (ApiClient.getCategories(mCategories)) {
                        break;
                    }
                }
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // A null getActivity() means the fragment was detached during the fetch.
                        // The captured activity still hides the dialog.
                        if(getActivity() == null) {
                            activity.showProgressDialog(false);
                            return;
                        }
                        // Added after the fetch, so index 0 is the "all" entry with id 0.
                        mCategories.add(0, new Category(0, getString(R.string.all)));
                        // Actions are fetched only once categories are in place, so the first
                        // updateView already has both.
                        getActions();
                    }
                });
            }
        }).start();
    }

    /**
     * Same two-attempt fetch as categories. The progress dialog opened for both loads is hidden
     * here once they end.
     */
    private void getActions() {
        activity.showProgressDialog(true);
        new Thread(new Runnable() {
            @Override
            public void run() {
                mActions.clear();
                for (int i = 0; i < 2; i++) {
                    if (ApiClient.getActions(mActions)) {
                        break;
                    }
                }
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        activity.showProgressDialog(false);
                        // The dialog is hidden first, so it closes even if the fragment has been
                        // detached.
                        if(getActivity() == null) return;
                        updateView();
                    }
                });
            }
        }).start();
    }

    /**
     * Example: with selectedId 3, an action with categories [1, 3] goes into mShowActions and one
     * with [2] does not. mShowActions2 then gets the same entries in random order.
     */
    private void updateView() {
        rcCategory.setVisibility(View.VISIBLE);

        mShowActions.clear();
        mShowActions2.clear();
        if (selectedId == 0) mShowActions.addAll(mActions);
        else {
            for (Action item : mActions) {
                // An indexOf above -1 means selectedId is among the action's category ids.
                if (item.categories.indexOf(selectedId) > -1) mShowActions.add(item);
            }
        }
        mShowActions2.addAll(mShowActions);
        Collections.shuffle(mShowActions2);

        mCategoryAdapter.setId(selectedId);
        mCategoryAdapter.notifyDataSetChanged();
        mAdapter.notifyDataSetChanged();
        mAdapter2.notifyDataSetChanged();

        // The map frame and the category row stay as the layout sets them until the first load
        // ends. From then on these calls change nothing.
        layoutMap.setVisibility(View.VISIBLE);
        showMarkers();
    }

    /**
     * Refilters the cached mActions without a network call.
     */
    public void setSelectedId(int id) {
        selectedId = id;
        updateView();
    }

    @Override
    public void onMapReady(GoogleMap googleMap) {
        mMap = googleMap;
        mMap.getUiSettings().setMapToolbarEnabled(false);
        mMap.getUiSettings().setZoomControlsEnabled(false);
        mMap.getUiSettings().setMyLocationButtonEnabled(false);
        mMap.setTrafficEnabled(false);
        mMap.setBuildingsEnabled(false);
        // Returning false leaves the map's default marker-click behaviour in place.
        mMap.setOnMarkerClickListener(new GoogleMap.OnMarkerClickListener() {
            @Override
            public boolean onMarkerClick(Marker marker) {
                return false;
            }
        });

        // The camera starts at a fixed coordinate with zoom level 10, without animation.
        mMap.moveCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(12.19, -69.00), 10));
        // If the actions loaded before the map was ready, their markers are drawn here. Otherwise
        // mShowActions is still empty and nothing is added.
        showMarkers();
    }

    private void showMarkers() {
        // While mMap is null, updateView's call does nothing, and onMapReady draws the markers
        // later.
        if(mMap == null) return;
        // Clearing removes markers from the previous filter, also when the current one has none.
        mMap.clear();
        if(mShowActions.size() == 0) return;
        for(Action item : mShowActions) {
            // Coordinates are stored as strings and parsed per marker. An action without numeric
            // ones gets no marker.
            double latitude, longitude;
            try {
                latitude = Double.parseDouble(item.latitude);
                longitude = Double.parseDouble(item.longitude);
            } catch (Exception e) {
                // parseDouble throws NullPointerException for a null field and
                // NumberFormatException for non-numeric text, and both skip the action.
                continue;
            }
            mMap.addMarker(new MarkerOptions().position(new LatLng(latitude, longitude)));
        }
    }
}
