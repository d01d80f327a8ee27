/*
 * Shows nearby transit stops (poles) on a Google Map, opens the next departures for a tapped stop,
 * offers a shortcut into the parking flow, and fills an ad slot. All poles are loaded once per
 * view from the local greenDAO database on a worker thread. The map is requested only when that
 * load completes, so onMapReady and every later marker rebuild run with the pole list already
 * filled. onMapReady sets up marker clustering and, when location permission is held, calls
 * updateMap, which adds poles within 400 m of the user (or of the fallback point PIAZZAITALIA) and
 * animates the camera to fit them. After that animation, the first user camera move hands the idle
 * callback to this fragment, and onCameraIdle then shows markers for whatever region is visible;
 * LocationManager updates are registered in onResume and removed in onPause.
 */
package com.dalteria.ppm.mainFragment;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Point;
import android.location.Criteria;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.browser.customtabs.CustomTabsIntent;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import com.bumptech.glide.Glide;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdLoader;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.formats.NativeAdOptions;
import com.google.android.gms.ads.formats.UnifiedNativeAd;
import com.google.android.gms.ads.formats.UnifiedNativeAdView;
import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.Projection;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.maps.android.clustering.Cluster;
import com.google.maps.android.clustering.ClusterManager;
import com.dalteria.ppm.DTO.ErrorResponse;
import com.dalteria.ppm.DTO.NextTransportResponse;
import com.dalteria.ppm.DatabaseManager.DatabaseManager;
import com.dalteria.ppm.R;
import com.dalteria.ppm.activity.MainActivity;
import com.dalteria.ppm.activity.ParkingDetailActivity;
import com.dalteria.ppm.activity.PoleDetailActivity;
import com.dalteria.ppm.apiCommunication.ApiService;
import com.dalteria.ppm.apiCommunication.ServiceGenerator;
import com.dalteria.ppm.apiCommunication.services.adv.AdvInteractor;
import com.dalteria.ppm.apiCommunication.services.adv.OnAdvReadyCallback;
import com.dalteria.ppm.app.PPMApplication;
import com.dalteria.ppm.dao.Parking;
import com.dalteria.ppm.dao.Pole;
import com.dalteria.ppm.mainFragment.parking.AddressDataSingleton;
import com.dalteria.ppm.model.Adv;
import com.dalteria.ppm.model.Transport;
import com.dalteria.ppm.utils.ActivitiesUtils;
import com.dalteria.ppm.utils.AdsUtils;
import com.dalteria.ppm.utils.AnalyticsUtils;
import com.dalteria.ppm.utils.ApiErrorUtils;
import com.dalteria.ppm.utils.Connectivity;
import com.dalteria.ppm.utils.LocationTracker;
import com.dalteria.ppm.utils.MapUtils.ClusterRenderer;
import com.dalteria.ppm.utils.MapUtils.MarkerItem;
import com.dalteria.ppm.utils.SharedPreference;
import com.dalteria.ppm.utils.custom_tabs.CustomTabActivityHelper;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.greendao.async.AsyncOperation;
import org.greenrobot.greendao.async.AsyncOperationListener;
import org.greenrobot.greendao.async.AsyncSession;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class MapFragment extends Fragment implements OnMapReadyCallback, LocationListener, GoogleMap.OnCameraIdleListener, GoogleMap.OnCameraMoveStartedListener, OnAdvReadyCallback.OnAdvReady{

    /**
     * Taken from the host activity in onAttach; used both for one-off last-known fixes and for
     * registering this fragment for updates.
     */
    private LocationManager locationManager;
    /**
     * Best provider by an empty Criteria with enabledOnly false, so it may name a disabled
     * provider; when it has no fix, the list in providers is tried in order.
     */
    private String provider;
    ImageView goToParking, banner;
    SupportMapFragment mapFragment;
    ClusterRenderer clusterRenderer;
    GoogleMap googleMap;
    /**
     * True until the user taps the locate button; while true, updateMap swaps a location farther
     * than RADIUS_PIAZZAITALIA from PIAZZAITALIA for that point.
     */
    boolean centerToPiazzaItalia = true;
    /**
     * Poles whose distance from the center, from Location.distanceBetween, is at most this value
     * get a marker in updateMap.
     */
    private int RADIUS_DISPLAY_BUS = 400; //In meters
    /**
     * 20000 m, so a user more than 20 km from PIAZZAITALIA is centered on it while
     * centerToPiazzaItalia is true.
     */
    private int RADIUS_PIAZZAITALIA = 20000; //In meters
    LocationTracker locationTracker;
    /**
     * Center used by updateMap; it may end up holding the PIAZZAITALIA object itself, which also
     * makes onLocationChanged ignore later fixes.
     */
    Location loc;
    /**
     * Coordinates are set in onCreateView, before any path that reads them can run.
     */
    private Location PIAZZAITALIA = new Location("");
    FloatingActionButton fab;
    /**
     * Bounds filled in updateMap and read by its delayed runnable at run time, so a second
     * updateMap within the 200 ms delay replaces the bounds that runnable uses.
     */
    LatLngBounds.Builder builder;

    /**
     * Opened writable in onCreateView; loadAllPoles and the parking button read from it.
     */
    DatabaseManager databaseManager;
    private List<String> providers;
    /**
     * Created in onMapReady and null before it; updateMap and onCameraIdle both call it directly,
     * so they only run once the map is ready.
     */
    private ClusterManager<MarkerItem> clusterManager;
    /**
     * Written by the async load callback on a worker thread and read on the UI thread once the map
     * is ready.
     */
    List<Pole> poles;
    /**
     * Shown for the duration of a next-departures request and dismissed in its callbacks.
     */
    ProgressDialog progress;
    /**
     * Kept from onCreateOptionsMenu so setRefreshActionButtonState can reach the refresh item;
     * null until the menu has been created.
     */
    private Menu optionsMenu;
    /**
     * Recreated on every onResume; its result comes back through onAdvSuccess or
     * onAdvServiceError.
     */
    private AdvInteractor advInteractorImpl;
    private AdView adView;
    private UnifiedNativeAdView unifiedNativeAdView;



    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Enables the options menu so onCreateOptionsMenu is called for this fragment.
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
        // Logs the map screen view once per fragment creation.
        AnalyticsUtils.trackAnalyticsScreen(getActivity(), getString(R.string.map_fragment_tracker));
    }
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated without attaching; the fragment manager adds the returned view to the
        // container.
        View rootView = inflater.inflate(R.layout.fragment_map, container, false);
        ((MainActivity) getActivity()).setActionBarTitle(true, null);
        // Shared database manager; the writable database is opened before loadAllPoles queries it
        // below.
        databaseManager = DatabaseManager.getInstance(getContext());
        databaseManager.openWritableDb();
        // Fallback center, set each time the view is built, before any map callback can read it.
        PIAZZAITALIA.setLatitude(38.358761);PIAZZAITALIA.setLongitude(15.849208);
        banner = rootView.findViewById(R.id.banner);
        // Two ad slots and the image banner share the area; onAdvSuccess shows exactly one of the
        // three.
        adView = rootView.findViewById(R.id.adView);
        unifiedNativeAdView = rootView.findViewById(R.id.native_ad_view);




        // Started before the view is returned; the map itself is requested only from this load's
        // completion callback.
        loadAllPoles();
        goToParking = rootView.findViewById(R.id.go_to_parking);

        // Three outcomes: a logged-out user is sent to the parking menu screen, a user with an
        // active parking sees its detail, anyone else starts a new parking from empty address
        // data.
        goToParking.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                if (!SharedPreference.isUserLogged()) {
                    // CLEAR_TOP brings an existing MainActivity to the front and closes activities
                    // above it; the boolean extra tells it which screen to show.
                    Intent intent = new Intent(getContext(), MainActivity.class);
                    intent.putExtra("com.posytron.atam.to.parking_menu", true);
                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    startActivity(intent);
                } else {

                    AnalyticsUtils.trackAnalyticsScreen(getActivity(), getString(R.string.map_fragment_tracker));
                    // Active parking comes from the local database, so this check needs no
                    // network.
                    Parking parking = databaseManager.getActiveParking();
                    if (parking != null) {
                        Intent intent = new Intent(getContext(), ParkingDetailActivity.class);
                        intent.putExtra("com.posytron.atam.parking_id", parking.getId());
                        intent.putExtra("com.posytron.atam.from.map", true);
                        startActivity(intent);
                    } else {

                        // Clears any address left over from an earlier parking so the new flow
                        // starts blank.
                        AddressDataSingleton.deleteInstance();
                        Intent intent = new Intent(getContext(), MainActivity.class);
                        intent.putExtra("com.posytron.atam.to.parking", true);
                        intent.putExtra("com.posytron.atam.from.map", true);
                        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        startActivity(intent);
                    }
                }
            }
        });
        fab = rootView.findViewById(R.id.fab);
        // Recenter button; with neither fine nor coarse permission the tap does nothing.
        fab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (ActivityCompat.checkSelfPermission(getContext(), android.Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED || ActivityCompat.checkSelfPermission(getContext(), Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
                    // From now on updateMap centers on the real location even when it is far from
                    // PIAZZAITALIA.
                    centerToPiazzaItalia = false;
                    // Tries the best provider first, then each listed provider in order, stopping
                    // at the first non-null fix.
                    loc = locationManager.getLastKnownLocation(provider);
                    if (loc == null) {
                        for(String provider:providers) {
                            loc = locationManager.getLastKnownLocation(provider);
                            if(loc != null) {
                                break;
                            }
                        }
                    }
                    // Location services off takes precedence over any fix found above: the user is
                    // asked to open settings instead of the map being moved.
                    if (!Connectivity.isLocationEnabled(getContext())) {
                        AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
                        builder.setTitle(R.string.app_name);
                        builder.setMessage(getString(R.string.alert_text_localization));
                        // Opens location settings with request code 1; onActivityResult refreshes
                        // the map when the user returns.
                        builder.setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // GPS is not enabled. Request GPS to be enabled.
                                startActivityForResult(new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS), 1);
                                dialog.dismiss();
                            }
                        });
                        builder.setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        });
                        builder.create().show();
                    } else if (loc == null) {
                        Toast.makeText(getContext(), getString(R.string.toast_text_localization), Toast.LENGTH_SHORT).show();
                    } else {
                        // googleMap is null until onMapReady, so an early tap only updates loc.
                        if (googleMap != null) {
                            updateMap(googleMap);
                        }
                    }
                }
            }
        });

        return rootView;
    }

    /**
     * Loads every Pole row through a greenDAO async session; the listener runs on a worker thread,
     * stores the rows in poles and posts to the UI thread to request the map.
     */
    private void loadAllPoles() {
        AsyncSession asyncSession = databaseManager.getDaoSession().startAsyncSession();
        // Set before the load starts, so that a quick load is not missed.
        asyncSession.setListener(new AsyncOperationListener() {
            @Override
            public void onAsyncOperationCompleted(AsyncOperation operation) {
                // The result of loadAll is the list of all rows, cast to the pole list.
                poles = (List<Pole>) operation.getResult();
                // A detached fragment has no activity, so the map request is skipped.
                if (getActivity() != null) {
                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // mapFragment is normally set in onStart; this lookup covers a load
                            // that completes before it, and only runs while added because the
                            // child fragment manager needs an attached fragment.
                            if (mapFragment == null) {
                                if (isAdded()) {
                                    mapFragment = (SupportMapFragment) getChildFragmentManager()
                                            .findFragmentById(R.id.map);
                                }
                            }

                            if (mapFragment != null) {
                                // Triggers onMapReady, so every completed pole load sets the map
                                // up again from scratch.
                                mapFragment.getMapAsync(MapFragment.this);
                            }
                        }
                    });
                }
            }
        });
        // Queues the query; the result reaches the listener set above.
        asyncSession.loadAll(Pole.class);
    }
    @Override
    public void onMapReady(final GoogleMap googleMap) {
        // Kept so buttons, location callbacks and activity results can call updateMap later.
        this.googleMap = googleMap;
        // A fresh cluster manager and renderer replace any from an earlier onMapReady, dropping
        // markers added through the old one.
        clusterManager = new ClusterManager<MarkerItem>(getContext(), googleMap);
        clusterRenderer = new ClusterRenderer(this.getContext(),googleMap,clusterManager);
        clusterManager.setRenderer(clusterRenderer);
        googleMap.setInfoWindowAdapter(new InfoWindowAdapter(getContext()));
        // Marker and info window clicks go through the cluster manager so its cluster and item
        // listeners below receive them.
        googleMap.setOnMarkerClickListener(clusterManager);
        googleMap.setOnInfoWindowClickListener(clusterManager);

        // Tapping a cluster zooms one level in around it instead of opening an info window.
        clusterManager.setOnClusterClickListener(
                new ClusterManager.OnClusterClickListener<MarkerItem>() {
                    @Override
                    public boolean onClusterClick(Cluster<MarkerItem> cluster) {
                        // Drops the custom adapter, so info windows opened after any cluster tap
                        // use the map's default rendering.
                        googleMap.setInfoWindowAdapter(null);
                        Projection proj = googleMap.getProjection();
                        // Converts the cluster position to a screen point and back, so the camera
                        // first jumps to the cluster's position, then animates one zoom level in.
                        Point clickPoint = proj.toScreenLocation(cluster.getPosition());
                        Point zoomPoint = new Point(clickPoint.x, clickPoint.y);
                        CameraUpdate cameraUpdate = CameraUpdateFactory.newLatLng(proj.fromScreenLocation(zoomPoint));
                        googleMap.moveCamera(cameraUpdate);
                        googleMap.animateCamera(CameraUpdateFactory.zoomIn());

                        return true;
                    }});
        // Tapping a stop's info window fetches its next departures, but only when the device is
        // online.
        clusterManager.setOnClusterItemInfoWindowClickListener(new ClusterManager.OnClusterItemInfoWindowClickListener<MarkerItem>() {
            @Override
            public void onClusterItemInfoWindowClick(MarkerItem markerItem) {
                if (Connectivity.isOnline(getContext())) {
                    final Pole pole = markerItem.getPole();

                    // Event label is "stopDetail/" followed by the pole code.
                    AnalyticsUtils.logAnalyticsEvent(getActivity(), "timetables", "stopDetail", "stopDetail" + "/" + pole.getCode());
                    getNextTransports(pole);

                } else {
                    Toast.makeText(getContext(), getString(R.string.toast_text_no_internet_connection), Toast.LENGTH_SHORT).show();
                }
            }
        });

        // With neither permission, fine location is requested and onRequestPermissionsResult
        // continues; otherwise the same provider fallback as the locate button is used.
        if (ActivityCompat.checkSelfPermission(getContext(), android.Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED && ActivityCompat.checkSelfPermission(getContext(), Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            requestPermissions(new String[]{android.Manifest.permission.ACCESS_FINE_LOCATION}, 1);
        } else {
            loc = locationManager.getLastKnownLocation(provider);
            if (loc == null) {
                for(String provider:providers) {
                    loc = locationManager.getLastKnownLocation(provider);
                    if(loc != null) {
                        break;
                    }
                }
            }
            // Shows the user's position dot but hides the built-in button, leaving recentering to
            // the fab.
            googleMap.setMyLocationEnabled(true);
            googleMap.getUiSettings().setMyLocationButtonEnabled(false);
            updateMap(googleMap);
        }

    }

    /**
     * Shows a cancelable spinner, requests the next departures for the pole, and on success opens
     * PoleDetailActivity with the pole and its departures.
     */
    private void getNextTransports(final Pole pole) {
        progress = ProgressDialog.show(getContext(), getString(R.string.app_name),
                getString(R.string.loading), true, true);
        // For a pole code "A12" the path is "atam/pole/A12/next-transit".
        String path = String.format("atam/pole/%s/next-transit", pole.getCode());
        ApiService service = ServiceGenerator.createService(ApiService.class);
        Call<NextTransportResponse> call = service.getTransports(path);
        // Runs asynchronously; Retrofit on Android delivers these callbacks on the main thread.
        call.enqueue(new Callback<NextTransportResponse>() {
            @Override
            public void onResponse(Call<NextTransportResponse> call, Response<NextTransportResponse> response) {
                // Returns before touching dialogs or resources when the fragment is no longer
                // attached.
                if (!isAdded()) return;
                // hide progress dialog
                if (progress != null && progress.isShowing()) {
                    progress.dismiss();
                }
                // HTTP 412 carries an error body that is parsed and shown in a dialog; any other
                // failure code gets a generic toast.
                if (!response.isSuccessful()) {
                    if (response.errorBody() != null) {
                        if(response.code() == 412) {
                            ErrorResponse errorResponse = ApiErrorUtils.parseError(response);
                            ApiErrorUtils.showDialog(getContext(), errorResponse.getError());

                        } else {
                            Toast.makeText(getContext(), getResources().getString(R.string.generic_error), Toast.LENGTH_SHORT).show();
                        }
                    } else {
                        Toast.makeText(getContext(), getResources().getString(R.string.generic_error), Toast.LENGTH_SHORT).show();
                    }
                } else {
                    // Departures arrive in the response's data list.
                    List<Transport> transports = response.body().getData();
                    if (transports.size() > 0) {
                        // Copied into an ArrayList so it can go into the Bundle as a Serializable
                        // extra.
                        List<Transport> transportItemList = new ArrayList<Transport>();
                        for (Transport item : transports) {
                            transportItemList.add(item);
                        }
                        if (transportItemList.size() > 0) {
                            // Built from the application context; the pole and departures travel
                            // under the keys "POLE" and "TRANSPORT".
                            Intent intent = new Intent(PPMApplication.getAppContext(), PoleDetailActivity.class);
                            Bundle extras = new Bundle();
                            extras.putSerializable("TRANSPORT", (ArrayList<Transport>)transportItemList);
                            extras.putSerializable("POLE", pole);
                            intent.putExtras(extras);
                            // The user may have left the screen while the extras were built, so
                            // the activity starts only while still added.
                            if(isAdded()){
                                startActivity(intent);
                            }


                        } else {
                            AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
                            builder.setTitle(R.string.app_name);
                            builder.setMessage(getString(R.string.no_rides));
                            builder.setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                }
                            });
                            builder.create().show();
                        }
                    } else {
                        // An empty departure list shows a "no rides" dialog instead of opening the
                        // detail screen.
                        AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
                        builder.setTitle(R.string.app_name);
                        builder.setMessage(getString(R.string.no_rides));
                        builder.setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        });
                        builder.create().show();
                    }

                }
            }

            @Override
            public void onFailure(Call<NextTransportResponse> call, Throwable t) {
                // Network or parsing failures are logged; the toast and dismissal only happen
                // while the fragment is added.
                Log.d("onFailure", t.toString());
                if(isAdded()){
                    Toast.makeText(getContext(), getResources().getString(R.string.error), Toast.LENGTH_SHORT).show();
                    progress.dismiss();
                }
            }
        });

    }


    /**
     * Renders stop info windows from one view inflated once and refilled for each marker.
     */
    class InfoWindowAdapter implements GoogleMap.InfoWindowAdapter {

        private final View contentsView;
        private Context context;

        InfoWindowAdapter(Context context) {
            // Inflated with a null parent because the map, not a view group, displays it.
            contentsView = MapFragment.this.getActivity().getLayoutInflater()
                    .inflate(R.layout.custom_info_content, null);
            this.context = context;
        }

        @Override
        public View getInfoWindow(Marker marker) {

            // Title and snippet come straight from the marker; the stop line appends the marker
            // tag to the localized "stop" label.
            final TextView titleUi = contentsView.findViewById(R.id.title);
            titleUi.setText(marker.getTitle());
            final TextView snippetUi = contentsView.findViewById(R.id.snippet);
            snippetUi.setText(marker.getSnippet());
            final TextView stopUi = contentsView.findViewById(R.id.stop);
            // getString on the stored context is only used while the fragment is attached.
            if(isAdded()){
                stopUi.setText(context.getString(R.string.stop) + marker.getTag());
            }
            // A non-null return replaces the whole info window frame, so getInfoContents is not
            // consulted.
            return contentsView;
        }

        @Override
        public View getInfoContents(Marker marker) {
            return null;
        }
    }

    /**
     * Clears the markers, picks a center, adds poles within RADIUS_DISPLAY_BUS of it, then after
     * 200 ms animates the camera to fit them; it needs clusterManager and poles to be set.
     */
    private void updateMap(final GoogleMap googleMap) {
        // Clearing items and reclustering removes the old markers from the map before new ones are
        // added.
        clusterManager.clearItems();
        clusterManager.cluster();
        // The move-started listener is detached so this method's own camera animation does not
        // hand idle events to onCameraIdle; the cluster manager handles them meanwhile.
        googleMap.setOnCameraMoveStartedListener(null);
        googleMap.setOnCameraIdleListener(clusterManager);

        // Fresh bounds each call; the delayed runnable builds them.
        builder = new LatLngBounds.Builder();
        if (loc != null) {
            if(centerToPiazzaItalia){
                // distanceBetween writes the distance in meters to results[0] and bearings to
                // later slots.
                float[] results = new float[5];
                Location.distanceBetween(loc.getLatitude(), loc.getLongitude(), PIAZZAITALIA.getLatitude(), PIAZZAITALIA.getLongitude(), results);
                // A user 30 km away gives 30000 > 20000 and is centered on PIAZZAITALIA; one 15 km
                // away keeps their own location.
                if(results[0]> RADIUS_PIAZZAITALIA){
                    loc=PIAZZAITALIA;
                }
            }
            // The refresh item shows a spinner until the camera animation finishes.
            setRefreshActionButtonState(true);

            // The center is always included, so the bounds can be built even when no pole is
            // nearby.
            builder.include(new LatLng(loc.getLatitude(), loc.getLongitude()));
            if (poles.size() > 0) {
                for (Pole pole : poles) {
                    float[] results = new float[5];
                    Location.distanceBetween(loc.getLatitude(), loc.getLongitude(), pole.getLatitude(), pole.getLongitude(), results);
                    // A pole 350 m from the center gets a marker and widens the bounds; one 450 m
                    // away is skipped.
                    if (results[0] <= RADIUS_DISPLAY_BUS) {
                        MarkerOptions markerOptions = new MarkerOptions()
                                .position(new LatLng(pole.getLatitude(), pole.getLongitude()))
                                .title(pole.getName())
                                .icon(BitmapDescriptorFactory.fromResource(R.drawable.mapmarker_icon));
                        MarkerItem markerItem = new MarkerItem(markerOptions, pole);
                        clusterManager.addItem(markerItem);
                        builder.include(new LatLng(pole.getLatitude(), pole.getLongitude()));
                    }
                }
            }

            clusterManager.setOnClusterItemClickListener(new ClusterManager.OnClusterItemClickListener<MarkerItem>() {
                @Override
                public boolean onClusterItemClick(MarkerItem markerCollectionItem) {
                    // Returning false leaves the click to the map, which opens the stop's info
                    // window; its tap asks for the next departures.
                    return false;
                }
            });

            // Posts to the main thread with a 200 ms delay before the camera animation.
            Handler handler = new Handler();
            handler.postDelayed(new Runnable() {
                public void run() {
                    try {
                        int width = getResources().getDisplayMetrics().widthPixels;
                        int height = getResources().getDisplayMetrics().heightPixels;
                        // For a 1080 px wide screen the padding is 108 px on each side.
                        int padding = (int) (width * 0.10); // offset from edges of the map 10% of screen
                        // Passing the screen size lets newLatLngBounds work before the map view is
                        // laid out; onFinish reclusters, re-arms the move-started listener and
                        // stops the spinner, while onCancel does nothing.
                        googleMap.animateCamera(CameraUpdateFactory.newLatLngBounds(builder.build(), width, height, padding),new GoogleMap.CancelableCallback() {
                            @Override
                            public void onFinish() {
                                clusterManager.cluster();
                                googleMap.setOnCameraMoveStartedListener(MapFragment.this);
                                setRefreshActionButtonState(false);
                            }

                            @Override
                            public void onCancel() {

                            }
                        });
                    } catch (Exception e) {
                        // Any exception from the sized call falls back to the map's own dimensions
                        // with 50 dp of padding, with the same completion steps.
                        googleMap.animateCamera(CameraUpdateFactory.newLatLngBounds(builder.build(), (int) ActivitiesUtils.convertDpToPixel(50)), new GoogleMap.CancelableCallback() {
                            @Override
                            public void onFinish() {
                                clusterManager.cluster();
                                googleMap.setOnCameraMoveStartedListener(MapFragment.this);
                                setRefreshActionButtonState(false);
                            }

                            @Override
                            public void onCancel() {

                            }
                        });
                    }
                }
            }, 200);
        } else {
            // No center could be found; the markers stay cleared.
            Toast.makeText(getContext(),getResources().getString(R.string.toast_text_localization) ,Toast.LENGTH_SHORT).show();
        }
    }



    @Override
    public void onResume() {
        super.onResume();
        // A new tracker each resume, stopped in onPause; its coordinates go with the ad request.
        locationTracker = new LocationTracker(getContext());
        advInteractorImpl = new AdvInteractor();
        // Requests the ad for this screen's tracker name; the answer comes back through
        // onAdvSuccess or onAdvServiceError.
        advInteractorImpl.getAdv(this, getString(R.string.map_fragment_tracker),
                locationTracker.getLatitude(),
                locationTracker.getLongitude());

        // Location updates are only registered when fine or coarse permission is held.
        if (ActivityCompat.checkSelfPermission(getContext(), android.Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED || ActivityCompat.checkSelfPermission(getContext(), Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
            Criteria criteria = null;
            // onAttach normally picks the provider; this retries when it came back null.
            if(provider == null){
                criteria = new Criteria();
                provider = locationManager.getBestProvider(criteria, false);
                providers = locationManager.getProviders(criteria, false);
            }
            // If the best provider already has a fix, only it is registered; otherwise every
            // non-null listed provider is, each at most once per 60 s and 500 m.
            if (provider != null && locationManager.getLastKnownLocation(provider) != null) {
                locationManager.requestLocationUpdates(provider, 60000, 500, this);
            } else {
                for(String provider:providers){
                    if(provider!=null){
                        locationManager.requestLocationUpdates(provider, 60000, 500, this);
                    }
                }
            }
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // The tracker is stopped on every pause, matching its creation in onResume.
        locationTracker.stopUsingTracker();
        if (ActivityCompat.checkSelfPermission(getContext(), android.Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED || ActivityCompat.checkSelfPermission(getContext(), Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
            // Removes every update registration made for this listener, whichever providers were
            // used.
            locationManager.removeUpdates(this);
        }
    }

    @Override
    public void onProviderEnabled(String provider) {
    }

    @Override
    public void onProviderDisabled(String provider) {
    }

    @Override
    public void onStatusChanged(String provider, int status, Bundle extras) {
    }
    /**
     * Only the first fix matters: it is used when no center exists yet and the map is ready; later
     * updates leave the map alone.
     */
    @Override
    public void onLocationChanged(Location location) {
        if (loc == null && googleMap!= null) {
            loc = location;
            updateMap(googleMap);


        }
    }


    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // Clears items added by the activity before inflating, so the main menu items are not
        // duplicated.
        menu.clear();
        optionsMenu = menu;
        inflater.inflate(R.menu.main, menu);
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        return super.onOptionsItemSelected(item);
    }

    /**
     * Replaces the refresh item's icon with a progress layout while refreshing and restores it
     * with a null action view; it does nothing without a menu or item.
     */
    private void setRefreshActionButtonState(final boolean refreshing) {
        if (optionsMenu != null) {
            final MenuItem refreshItem = optionsMenu
                    .findItem(R.id.action_refresh);
            if (refreshItem != null) {
                if (refreshing) {
                    refreshItem.setActionView(R.layout.actionbar_progress);
                } else {
                    refreshItem.setActionView(null);
                }
            }
        }
    }

    /**
     * Rebuilds markers for every pole inside the visible region rather than within a radius; it
     * runs once the user has moved the camera after updateMap.
     */
    @Override
    public void onCameraIdle() {
        // Detached until the next updateMap animation finishes, so later moves keep this fragment
        // as the idle listener without calling onCameraMoveStarted.
        googleMap.setOnCameraMoveStartedListener(null);
        // Clear and cluster remove the old markers; the final cluster call draws the new set.
        clusterManager.clearItems();
        clusterManager.cluster();
        final LatLngBounds latLngBounds = googleMap.getProjection().getVisibleRegion().latLngBounds;
        if (poles.size() > 0) {
            for (Pole pole : poles) {
                if (latLngBounds.contains(new LatLng(pole.getLatitude(), pole.getLongitude()))) {
                    MarkerOptions markerOptions = new MarkerOptions()
                            .position(new LatLng(pole.getLatitude(), pole.getLongitude()))
                            .title(pole.getName())
                            .icon(BitmapDescriptorFactory.fromResource(R.drawable.mapmarker_icon));
                    MarkerItem markerItem = new MarkerItem(markerOptions, pole);
                    clusterManager.addItem(markerItem);
                }
            }

        }
        clusterManager.cluster();
    }

    @Override
    public void onCameraMoveStarted(int i) {
        // Takes idle events over from the cluster manager, so the next idle reloads markers for
        // the visible region.
        googleMap.setOnCameraIdleListener(this);
    }

    @Override
    public void onStart() {
        super.onStart();
        // The child map fragment is looked up on each start; loadAllPoles uses it to request the
        // map.
        mapFragment = (SupportMapFragment) getChildFragmentManager()
                .findFragmentById(R.id.map);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The cast means this fragment can only be attached to MainActivity.
        locationManager = (LocationManager) ((MainActivity)context).getSystemService(Context.LOCATION_SERVICE);
        // Provider selection by criteria
        Criteria criteria = new Criteria();
        // enabledOnly is false, so both values may include providers that are currently off.
        provider = locationManager.getBestProvider(criteria, false);
        providers = locationManager.getProviders(criteria, false);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (googleMap != null && Connectivity.isLocationEnabled(getContext())) {
            updateMap(googleMap);
        }
    }

    /**
     * Ignores grantResults and rechecks the permission, then registers updates, finds a fix and
     * refreshes like onResume and the locate button.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if (ActivityCompat.checkSelfPermission(getContext(), android.Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED || ActivityCompat.checkSelfPermission(getContext(), Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
            if(provider == null){
                Criteria criteria = new Criteria();
                provider = locationManager.getBestProvider(criteria, false);
                providers = locationManager.getProviders(criteria, false);

            }
            // Registration follows onResume: only the best provider when it has a fix, otherwise
            // every non-null provider.
            Location location = locationManager.getLastKnownLocation(provider);
            if (location != null) {
                locationManager.requestLocationUpdates(provider, 60000, 500, this);
            } else {
                for(String provider:providers){
                    if(provider!=null){
                        locationManager.requestLocationUpdates(provider, 60000, 500, this);
                    }
                }
            }
            // Looks for a fix again, falling back through providers in order.
            loc = locationManager.getLastKnownLocation(provider);
            if (loc == null) {
                for(String provider:providers) {
                    loc = locationManager.getLastKnownLocation(provider);
                    if(loc != null) {
                        break;
                    }
                }
            }
            // Location services off shows the same settings dialog as the locate button.
            if (!Connectivity.isLocationEnabled(getContext())) {
                AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
                builder.setTitle(R.string.app_name);
                builder.setMessage(getString(R.string.alert_text_localization));
                builder.setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // GPS is not enabled. Request GPS to be enabled.
                        startActivityForResult(new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS), 1);
                        dialog.dismiss();
                    }
                });
                builder.setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
                builder.create().show();
            } else if (loc == null) {
                Toast.makeText(getContext(), getString(R.string.toast_text_localization), Toast.LENGTH_SHORT).show();
            } else {
                if (googleMap != null) {
                    updateMap(googleMap);
                }
            }
        }
    }

    /**
     * Shows one of three ad forms chosen by typology: "nativeAdmob" loads a native ad, "admob"
     * loads a banner ad, anything else shows the server's own image banner.
     */
    @Override
    public void onAdvSuccess(final Adv adv) {
        if(isAdded()) {
            AnalyticsUtils.logAnalyticsEvent(getActivity(), "adv", "view", "aroundAdvView" + "/" + adv.getId());
            if (adv.getTypology().equals("nativeAdmob")) {
                // The fab margin dimension is converted from pixels to dp and passed to
                // convertDpToPixel; the result is used for all four fab margins.
                final float scale = getResources().getDisplayMetrics().density;
                float px = ActivitiesUtils.convertDpToPixel(getResources().getDimension(R.dimen.fab_margin) / scale);
                RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) fab.getLayoutParams();
                params.setMargins((int)px, (int)px, (int)px, (int)px);
                fab.setLayoutParams(params);
                banner.setVisibility(View.GONE);
                adView.setVisibility(View.GONE);

                // Builds a native ad loader for the configured unit id; a loaded ad fills and
                // shows the native view.
                AdLoader adLoader = new AdLoader.Builder(getContext(), getString(R.string.ad_native_unit_id))
                        .forUnifiedNativeAd(new UnifiedNativeAd.OnUnifiedNativeAdLoadedListener() {
                            @Override
                            public void onUnifiedNativeAdLoaded(UnifiedNativeAd unifiedNativeAd) {
                                // If this callback occurs after the fragment is detached, destroy
                                // the ad and its view and return to avoid a memory leak.
                                if (!MapFragment.this.isAdded()) {
                                    unifiedNativeAd.destroy();
                                    unifiedNativeAdView.destroy();
                                    return;
                                }
                                unifiedNativeAdView.setVisibility(View.VISIBLE);
                                AdsUtils.populateNativeAdView(unifiedNativeAdView, unifiedNativeAd);
                            }

                        })
                        .withAdListener(new AdListener() {
                            @Override
                            public void onAdFailedToLoad(int errorCode) {
                            }
                        })
                        .withNativeAdOptions(new NativeAdOptions.Builder()
                                .build())
                        .build();

                // Loading is asynchronous; a failure to load leaves the native view as it was.
                adLoader.loadAd(new AdRequest.Builder().build());
            } else if (adv.getTypology().equals("admob")) {
                RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) fab.getLayoutParams();
                // Keeps the other margins and lifts the fab 66 dp so it clears the banner ad.
                params.setMargins(params.leftMargin, params.topMargin, params.rightMargin, (int) ActivitiesUtils.convertDpToPixel(66));
                fab.setLayoutParams(params);
                unifiedNativeAdView.setVisibility(View.GONE);
                banner.setVisibility(View.GONE);
                adView.setVisibility(View.VISIBLE);
                AdRequest adRequest =
                        new AdRequest.Builder().build();
                adView.loadAd(adRequest);
            } else {

                final float scale = getResources().getDisplayMetrics().density;
                float px = ActivitiesUtils.convertDpToPixel(getResources().getDimension(R.dimen.fab_margin) / scale);
                RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) fab.getLayoutParams();
                params.setMargins((int)px, (int)px, (int)px, (int)px);
                fab.setLayoutParams(params);
                unifiedNativeAdView.setVisibility(View.GONE);
                adView.setVisibility(View.GONE);
                // Glide loads the banner image and shows the placeholder if the image fails to
                // load.
                Glide.with(getContext()).load(adv.getBannerImageUrl()).error(R.drawable.ads_placeholder).into(banner);
                banner.setVisibility(View.VISIBLE);
                // The banner is only clickable with a non-empty link; otherwise any listener left
                // from an earlier ad is removed.
                if (!TextUtils.isEmpty(adv.getBannerLink())) {
                    banner.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {

                            if (Connectivity.isOnline(PPMApplication.getAppContext())) {
                                // Click event label is "aroundAdvClick/" followed by the ad id.
                                AnalyticsUtils.logAnalyticsEvent(getActivity(), "adv", "click", "aroundAdvClick" + "/" + adv.getId());
                                // The click goes through the server's tracking path, which carries
                                // the ad id, the encoded target link and the device's ANDROID_ID.
                                String url = getString(R.string.server_url) + String.format("api/v2/adv/tracking/%s/around?redirectTo=%s&udid=%s", adv.getId(), Uri.encode(adv.getBannerLink()),
                                        Settings.Secure.getString(PPMApplication.getAppContext().getContentResolver(),
                                                Settings.Secure.ANDROID_ID));


                                // Custom tab with a white toolbar and the default share item.
                                CustomTabsIntent.Builder builder = new CustomTabsIntent.Builder();

                                // modify toolbar color
                                builder.setToolbarColor(ContextCompat.getColor(getContext(), R.color.white));

                                // add share button to overflow menu
                                builder.addDefaultShareMenuItem();


                                CustomTabsIntent customTabsIntent = builder.build();
                                // Opens the tracking URL in a custom tab; the fallback given to
                                // the helper starts a plain ACTION_VIEW intent for the same URI.
                                CustomTabActivityHelper.openCustomTab(
                                        getActivity(), customTabsIntent, Uri.parse(url), new CustomTabActivityHelper.CustomTabFallback() {
                                            @Override
                                            public void openUri(Activity activity, Uri uri) {
                                                Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                                                activity.startActivity(intent);
                                            }
                                        });
                            } else {
                                Toast.makeText(PPMApplication.getAppContext(), R.string.toast_text_no_internet_connection, Toast.LENGTH_SHORT).show();
                            }

                        }
                    });
                } else {
                    banner.setOnClickListener(null);
                }

            }
        }
    }

    @Override
    public void onAdvServiceError(String error) {
        if(isAdded()) {
            banner.setVisibility(View.VISIBLE);
            banner.setImageResource(R.drawable.ads_placeholder);
        }
    }


}
