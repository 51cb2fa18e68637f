/*
 * Base activity that the app's screens extend. It inflates a shared layout with a collapsing app
 * bar and a content frame, and it draws that layout under the status and navigation bars by
 * offsetting margins. It also tints the toolbar, status bar and menu icons from one color. On
 * creation it resolves the current instance, either from local storage or from the server, and
 * only then shows the toolbar and calls the subclass hook onCreateInit. It forwards lifecycle
 * events to an optional MapView, reports foreground and background changes to AppService through a
 * delayed pause check, chooses screen transitions, and runs a payment flow: fetch a client token,
 * open the Drop-In UI, then post the returned nonce.
 */
package com.pellatec.utils.generic;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.ActionMenuView;
import androidx.appcompat.widget.AppCompatEditText;
import androidx.appcompat.widget.AppCompatImageButton;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.appcompat.widget.Toolbar;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.core.widget.NestedScrollView;
import androidx.recyclerview.widget.RecyclerView;

import com.braintreepayments.api.dropin.DropInRequest;
import com.braintreepayments.api.dropin.DropInResult;
import com.pellatec.R;
import com.pellatec.activity.MediaActivity;
import com.pellatec.activity.PlanActivity;
import com.pellatec.activity.PreferencesActivity;
import com.pellatec.activity.SelectInstanceActivity;
import com.pellatec.activity.SmartsListActivity;
import com.pellatec.model.GeoInstance;
import com.pellatec.model.Instance;
import com.pellatec.service.AppService;
import com.pellatec.service.LocationService;
import com.pellatec.service.ServerService;
import com.pellatec.service.ServerTask;
import com.pellatec.utils.ColorUtils;
import com.pellatec.utils.DimensUtils;
import com.pellatec.utils.ImageUtils;
import com.pellatec.utils.InstanceUtils;
import com.pellatec.utils.JsonUtils;
import com.pellatec.utils.MapUtils;
import com.pellatec.utils.StringUtils;
import com.pellatec.utils.Utils;
import com.pellatec.utils.ViewUtils;
import com.pellatec.utils.rest.Response;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.appbar.CollapsingToolbarLayout;
import com.readystatesoftware.systembartint.SystemBarTintManager;

import java.math.BigDecimal;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

public abstract class GenericActivity extends AppCompatActivity implements ActivityCompat.OnRequestPermissionsResultCallback {

    /**
     * Constant for request location permission
     */
    public static final int REQUEST_PERMISSION_LOCATION = 100;

    /**
     * Constant for allowed request location permission
     */
    public static final int REQUEST_PERMISSION_LOCATION_OK = REQUEST_PERMISSION_LOCATION + 1;

    /**
     * Constant for request camera permission
     */
    public static final int REQUEST_PERMISSION_CAMERA = 200;

    /**
     * Constant for allowed request camera permission
     */
    public static final int REQUEST_PERMISSION_CAMERA_OK = REQUEST_PERMISSION_CAMERA + 1;

    /**
     * Variable for dynamic access to the current context
     */
    public static Context CURRENT_CONTEXT;

    private CoordinatorLayout mainLayout;
    private AppBarLayout toolbarLayout;
    private CollapsingToolbarLayout collapsingToolbarLayout;
    private LinearLayout toolbarContent;
    private Toolbar toolbar;
    private TextView toolbarTitle;
    private TextView toolbarSubtitle;
    private FrameLayout content;
    private RelativeLayout layoutExtra;
    /**
     * Created lazily by getSystemBarTint; every bar-height getter below reads its config.
     */
    private SystemBarTintManager systemBarTint;
    /**
     * Stored by onPrepareOptionsMenu so that prepareOptionsMenu can run it again; it stays null
     * until the framework first prepares the menu.
     */
    private Menu menu;

    // colors
    private int color = Constants.COLOR_BLUE_DARK;
    /**
     * Set by setToolbarColor(int): white on dark colors and gray_dark on light ones. It tints the
     * title, subtitle, back icon and menu icons.
     */
    private int textColor = Color.WHITE;

    /**
     * Null until initInstanceIfNeeded finds it locally or receives it from the server; it stays
     * null when no instance is selected.
     */
    private Instance instance;
    /**
     * Becomes true only when the init callback has run, so onResume retries a missing instance
     * only after the first initialisation completed.
     */
    private boolean isInit = false;
    /**
     * Set by initMapView; each lifecycle hook forwards its event to the map only while this is
     * non-null.
     */
    private MapView mapView = null;
    /**
     * Restored from the saved state in onCreate and handed to MapView.onCreate so the map can
     * restore its camera and state.
     */
    private Bundle mapViewBundle = null;
    private Date selectedDate;

    /**
     * Static timestamp of the last onPause, where zero means no pause is pending. Because it is
     * shared by all activities, the next activity's onResume can cancel a pending background check
     * started by this one.
     */
    private static long pausing;

    private final static String MAP_VIEW_BUNDLE_KEY = "MapViewBundleKey";
    public final static int REQUEST_PAYMENT = 963;

    /**
     * Set by pay and run only after the server confirms the charge with status 201.
     */
    private Runnable payCallback;

    @Override
    protected final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        CURRENT_CONTEXT = this;
        setContentView(R.layout.layout);

        mainLayout = findViewById(R.id.main_layout);
        toolbarLayout = findViewById(R.id.toolbar_layout);
        toolbarContent = findViewById(R.id.toolbar_content);
        collapsingToolbarLayout = findViewById(R.id.collapsing_toolbar_layout);
        toolbar = findViewById(R.id.toolbar);
        toolbarTitle = findViewById(R.id.toolbar_title);
        Utils.setFontCatamaranBold(this, toolbarTitle);
        toolbarSubtitle = findViewById(R.id.toolbar_subtitle);
        content = findViewById(R.id.content);

        setSupportActionBar(toolbar);

        // The back arrow goes through onBackPressed, so a subclass drawer is closed before the
        // activity is left.
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        // Stays hidden until initContextIfNeeded's callback shows it; if that callback never runs,
        // the toolbar remains hidden.
        toolbar.setVisibility(View.GONE);

        // Applies the default COLOR_BLUE_DARK before any instance color is known.
        setToolbarColor();

        // margens
        int statusBarHeight = getStatusBarHeight();

        // ajusta margem da main para exibir status bar por cima (subir)
        ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) mainLayout.getLayoutParams();
        // With a 24 px status bar, the main layout moves up 24 px and the toolbar moves down 24
        // px. The toolbar keeps its usual position while the app bar background fills in behind
        // the status bar.
        params.topMargin = -statusBarHeight;

        // ajusta margem top do toolbar para exibir status bar por cima (descer)
        params = (ViewGroup.MarginLayoutParams) toolbar.getLayoutParams();
        params.topMargin = statusBarHeight;

        // ajusta margem bottom do conteudo para navigation bar por baixo (subir)
        // (conteudo proprio deve respeitar o padding)
        params = (ViewGroup.MarginLayoutParams) content.getLayoutParams();
        // The content now reaches under the navigation bar; addContent gives scrolling views a
        // matching bottom padding.
        params.bottomMargin = -getNavigationBarHeight();

        // Restores the map bundle before any subclass can call initMapView during onCreateInit.
        mapBundle(savedInstanceState);
        MapUtils.resetMoveMap();

        // Must run last, because its callback uses the toolbar and views that were looked up
        // above.
        initContextIfNeeded();
    }

    public boolean hasInstance() {
        return this.instance != null;
    }

    /**
     * Prefers the loaded instance, then the stored selection, and falls back to the placeholder id
     * "_temp_", which is logged as an error, so the result is never blank.
     */
    public String getInstanceId() {
        // return instance id from instance object if exists
        if (instance != null) {
            return instance.getId();
        }

        // return from selected instance
        String instanceId = InstanceUtils.current(this);
        if (StringUtils.isBlank(instanceId)) {
            Logger.e("No instance selected");
            instanceId = "_temp_";
        }
        return instanceId;
    }

    /**
     * Tries a load with no callback. If the instance is still null, it returns a fresh placeholder
     * Instance on every call and never stores it, so callers get a non-null value but any change
     * to it is lost.
     */
    public Instance getInstance() {
        if (instance == null) {
            initInstanceIfNeeded(null);
            if (instance == null) {
                Logger.e("No instance data. InstanceId: " + InstanceUtils.current(this));
                return new Instance(new GeoInstance("_temp_"));
            }
        }
        return instance;
    }

    public void setInstance(Instance instance) {
        this.instance = instance;
    }

    /**
     * Called at most once per creation, after the instance is available or known to be unneeded.
     * It is not called when the app redirects to instance selection or when no instance can be
     * found.
     */
    public abstract void onCreateInit();

    private void initContextIfNeeded() {
        // The callback applies the instance color, enables the back arrow, reveals the toolbar and
        // then hands control to the subclass.
        initInstanceIfNeeded(new Runnable() {
            @Override
            public void run() {
                isInit = true;

                // update toolbar color of loaded instance (if exists)
                if (instance != null) {
                    setToolbarColor(instance.getColorPrimary());
                }

                // show toolbar after load
                showBack();
                toolbar.setVisibility(View.VISIBLE);

                // trigger method onCreateInit
                onCreateInit();
            }
        });
    }

    /**
     * The callback runs in only four cases: on the selection screen, when the instance is found
     * locally, after the remote load returns, or on the preferences screen with nothing selected.
     * The other branches never run it.
     */
    private void initInstanceIfNeeded(final Runnable callback) {
        // skip if select instance (does not need instance)
        if ((GenericActivity.this instanceof SelectInstanceActivity)) {
            if (callback != null) {
                callback.run();
            }
            return;
        }

        // skip if no instance id is selected (do nothing)
        String instanceId = InstanceUtils.current(GenericActivity.this);
        if (StringUtils.isNotBlank(instanceId)) {
            // skip if already loaded
            if (instance == null) {
                // Local lookup first; the remote request below is made only when the local lookup
                // yields nothing.
                instance = InstanceUtils.get(GenericActivity.this);
            }
            if (instance != null) {
                if (callback != null) {
                    callback.run();
                }
                return;
            }

            // load instance from remote
            InstanceUtils.get(GenericActivity.this, instanceId, new InstanceUtils.Callback() {
                @Override
                public void onData(Instance instance) {
                    GenericActivity.this.instance = instance;
                    if (callback != null) {
                        callback.run();
                    }
                }
            });
        } else if ((GenericActivity.this instanceof PreferencesActivity)) {
            if (callback != null) {
                callback.run();
            }
        } else if (Utils.isGenericApp(GenericActivity.this)) {
            // Opens the selection screen after 1000 ms without running the callback, so this
            // activity's toolbar stays hidden and onCreateInit is skipped.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    startActivity(SelectInstanceActivity.newInstance(GenericActivity.this));
                }
            }, 1000);
        } else {
            Logger.e("No generic app and no instance selected");
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, final String[] permissions, final int[] grantResults) {
        switch (requestCode) {
            case REQUEST_PERMISSION_LOCATION:
            case REQUEST_PERMISSION_LOCATION_OK:
                if (ContextCompat.checkSelfPermission(this, android.Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
                    if (mapView != null) {
                        // Enables the my-location layer once the map is ready, if a map has been
                        // attached.
                        mapView.getMapAsync(new OnMapReadyCallback() {
                            @Override
                            public void onMapReady(GoogleMap googleMap) {
                                // Checked again inside the async callback because
                                // setMyLocationEnabled throws a SecurityException if location
                                // permission is missing when it is called.
                                if (ContextCompat.checkSelfPermission(GenericActivity.this, android.Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
                                    googleMap.setMyLocationEnabled(true);
                                }
                            }
                        });
                    }
                    LocationService.getLocation(this, false,null);
                } else {
                    // Only the _OK variant escalates to the settings screen; a plain request that
                    // is denied is simply dropped.
                    if (requestCode == REQUEST_PERMISSION_LOCATION_OK) {
                        openAppSettings();
                    }
                }
                break;
            case REQUEST_PERMISSION_CAMERA:
            case REQUEST_PERMISSION_CAMERA_OK:
                // A granted camera permission needs no action here; the calling screen does its
                // own work.
                if (!(ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED)) {
                    if (requestCode == REQUEST_PERMISSION_CAMERA_OK) {
                        openAppSettings();
                    }
                }
                break;
        }
    }

    /**
     * Opens the system details page for this app's package, where the user can grant permissions
     * by hand.
     */
    private void openAppSettings() {
        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
        Uri uri = Uri.fromParts("package", getPackageName(), null);
        intent.setData(uri);
        startActivity(intent);
    }

    public SystemBarTintManager getSystemBarTint() {
        if (systemBarTint == null) {
            systemBarTint = new SystemBarTintManager(this);
        }
        return systemBarTint;
    }

    public int getToolbarHeight() {
        return getSystemBarTint().getConfig().getActionBarHeight();
    }

    /**
     * Heights are in pixels and come from SystemBarTintManager's reading of the current window
     * configuration.
     */
    public int getStatusBarHeight() {
        return getSystemBarTint().getConfig().getStatusBarHeight();
    }

    public int getNavigationBarHeight() {
        return getSystemBarTint().getConfig().getNavigationBarHeight();
    }

    public CollapsingToolbarLayout getCollapsingToolbarLayout() {
        return collapsingToolbarLayout;
    }

    public FrameLayout getContent() {
        return content;
    }

    /**
     * The default reports that no drawer was closed. A subclass with a drawer returns true after
     * closing it, which makes onBackPressed stop there.
     */
    public boolean closeDrawer() {
        return false;
    }

    public CoordinatorLayout getMainLayout() {
        return mainLayout;
    }

    public Toolbar getToolbar() {
        return toolbar;
    }

    public AppBarLayout getToolbarLayout() {
        return toolbarLayout;
    }

    /**
     * Re-runs preparation with the last stored menu; called before the framework's first
     * preparation, it passes null.
     */
    public void prepareOptionsMenu() {
        onPrepareOptionsMenu(menu);
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        this.menu = menu;
        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    protected void onResume() {
        super.onResume();
        CURRENT_CONTEXT = this;
        try {
            if (mapView != null) {
                mapView.onResume();
            }
        } catch (Exception e) {
            Logger.e(e);
        }

        boolean openByIcon = false;
        // Zeroing the timestamp cancels any pending pause check, including one started by the
        // activity that was just left.
        pausing = 0;
        // When AppService reports the app as inactive, the app is returning from the background.
        // AppService is told, and the next location refresh is flagged as opened by icon.
        if (!AppService.IS_APP_ACTIVE) {
            AppService.getInstance().onResume(this);
            openByIcon = true;
        }

        // in resume, load instance if it is still missing
        if (isInit && instance == null) {
            initInstanceIfNeeded(new Runnable() {
                @Override
                public void run() {
                }
            });
        }

        // force refresh location
        LocationService.getLocation(this, openByIcon, null);
    }

    @Override
    protected void onPause() {
        try {
            if (mapView != null) {
                mapView.onPause();
            }
        } catch (Exception e) {
            Logger.e(e);
        }
        super.onPause();

        // wait half a second to be sure app is really closed
        final long pausedAt = pausing = System.currentTimeMillis();
        Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (pausing == pausedAt) {
                    pausing = 0;
                    AppService.getInstance().onPause(GenericActivity.this);
                }
            }
        }, 500);
    }

    @Override
    public void onBackPressed() {
        // test if the navigation menu is open before blocking the back button
        if (closeDrawer()) {
            return;
        }

        super.onBackPressed();
    }

    /**
     * The view argument is ignored; this behaves exactly like startActivity(intent).
     */
    public void startActivity(Intent intent, View view) {
        this.startActivity(intent);
    }

    @Override
    public void startActivity(Intent intent) {
        // overridePendingTransition only affects the transition that was just started, so it must
        // come after super.startActivity.
        super.startActivity(intent);

        // The transition is chosen from the target class name. Intents without a component, such
        // as the settings intent, keep the system animation. Intents for classes outside com.pellatec.
        // also keep it.
        if (intent.getComponent() != null) {
            // A substring match, so any class name that contains this text gets the fade.
            if (intent.getComponent().getClassName().contains("SelectInstanceActivity")) {
                transitionFadeIn();
            } else if (intent.getComponent().getClassName().startsWith("com.pellatec.")) {
                transitionOpenToRight();
            }
        }
    }

    /**
     * The transition is chosen by the type of the finishing activity: media slides down, selection
     * uses the default, and all others slide left.
     */
    @Override
    public void finish() {
        super.finish();

        if (this instanceof MediaActivity) {
            transitionCloseToBottom();
        } else if (this instanceof SelectInstanceActivity) {
            // none animation
        } else {
            transitionCloseToLeft();
        }
    }

    public void goToSmartNew() {
        startActivity(PlanActivity.newInstance(GenericActivity.this));
    }

    public void goToSmartList() {
        startActivity(SmartsListActivity.newInstance(GenericActivity.this));
    }

    /**
     * Each helper passes an enter and an exit animation to overridePendingTransition, so it must
     * be called right after startActivity or finish to have an effect.
     */
    public void transitionOpenToTop() {
        overridePendingTransition(R.anim.open_to_top_1, R.anim.open_to_top_2);
    }

    public void transitionCloseToBottom() {
        overridePendingTransition(R.anim.close_to_bottom_1, R.anim.close_to_bottom_2);
    }

    public void transitionOpenToRight() {
        overridePendingTransition(R.anim.open_to_right_1, R.anim.open_to_right_2);
    }

    public void transitionCloseToLeft() {
        overridePendingTransition(R.anim.close_to_left_1, R.anim.close_to_left_2);
    }

    public void transitionFadeIn() {
        overridePendingTransition(R.anim.open_fade_in_1, R.anim.open_fade_in_2);
    }

    public void addViewToToolbar(View view) {
        toolbarContent.addView(view);
    }

    public void removeViewFromToolbar(View view) {
        toolbarContent.removeView(view);
    }

    /**
     * The drawer is closed first. A view that already has a parent is detached by clearing that
     * whole parent, which also drops the view's siblings.
     */
    public void addContent(View view) {
        closeDrawer();
        final ViewGroup viewGroup = (ViewGroup) view.getParent();
        if (viewGroup != null) {
            viewGroup.removeAllViews();
        }
        // Scrolling views get bottom padding equal to the navigation bar height, and clipToPadding
        // is off, so the last item can scroll clear of the bar that now overlaps the content.
        if ((view instanceof RecyclerView) || (view instanceof NestedScrollView)) {
            view.setPadding(0, 0, 0, getNavigationBarHeight());
            ((ViewGroup) view).setClipToPadding(false);
            setToolbarWithoutImage(true);
        } else {
            setToolbarWithoutImage(false);
        }
        // The view is placed into the content frame through ViewUtils.showAnimated.
        ViewUtils.showAnimated(this, content, view);
    }

    public void removeContent() {
        content.removeAllViews();
    }

    /**
     * With true, the app bar scrolls away and comes back on any upward scroll (scroll plus
     * enterAlways). With false it only snaps.
     */
    public void setToolbarWithoutImage(boolean noImage) {
        final AppBarLayout.LayoutParams params = (AppBarLayout.LayoutParams) collapsingToolbarLayout.getLayoutParams();
        if (noImage) {
            params.setScrollFlags(AppBarLayout.LayoutParams.SCROLL_FLAG_SCROLL | AppBarLayout.LayoutParams.SCROLL_FLAG_ENTER_ALWAYS);
        } else {
            params.setScrollFlags(AppBarLayout.LayoutParams.SCROLL_FLAG_SNAP);
        }

        // nao respeitando quando eh cor transparente (como no mapa)
        if (color != Color.TRANSPARENT) {
            // Clears the toolbar itself so the AppBarLayout's color from setToolbarColor shows
            // through. In transparent mode setToolbarColor has already cleared it.
            toolbar.setBackgroundColor(Color.TRANSPARENT);
        }
    }

    public void setToolbarTitle(String title) {
        JsonUtils.setText(toolbarTitle, title);
    }

    public void setToolbarSubTitle(String subTitle) {
        JsonUtils.setText(toolbarSubtitle, subTitle);
    }

    /**
     * Passing null removes the extra area. Otherwise the view replaces any previous extra inside a
     * layout_extra that is inflated once and placed below the bars, for example 24 + 56 = 80 px
     * from the top.
     */
    public void setToolbarExtra(View extra) {
        if (extra == null) {
            if (layoutExtra != null) {
                getCollapsingToolbarLayout().removeView(layoutExtra);
                layoutExtra = null;
            }
            return;
        }

        // A view can have only one parent, and addView throws an IllegalStateException otherwise,
        // so it is detached first.
        if (extra.getParent() != null) {
            ((ViewGroup) extra.getParent()).removeView(extra);
        }
        if (layoutExtra == null) {
            layoutExtra = (RelativeLayout) LayoutInflater.from(this).inflate(R.layout.layout_extra, getCollapsingToolbarLayout(), false);
            getCollapsingToolbarLayout().addView(layoutExtra);
        }
        LinearLayout toolbarExtra = layoutExtra.findViewById(R.id.toolbar_extra);
        ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) toolbarExtra.getLayoutParams();
        params.topMargin = getStatusBarHeight() + getToolbarHeight();
        toolbarExtra.removeAllViews();
        toolbarExtra.addView(extra);
    }

    /**
     * Also re-tints the arrow, because the indicator must match the current textColor.
     */
    public void showBack() {
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setHomeButtonEnabled(true);
            setToolbarBackIcon();
        }
    }

    public void hideBack() {
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(false);
            actionBar.setHomeButtonEnabled(false);
        }
    }

    public int getColor() {
        return color;
    }

    public int getTextColor() {
        return textColor;
    }

    public TextView getToolbarTitle() {
        return toolbarTitle;
    }

    public TextView getToolbarSubtitle() {
        return toolbarSubtitle;
    }

    /**
     * Example: dark blue gives white text, while a pale yellow gives gray_dark. The rest is
     * applied by setToolbarColor().
     */
    public void setToolbarColor(int color) {
        this.color = color;

        textColor = Color.WHITE;
        if (!ColorUtils.isColorDark(color)) {
            textColor = getResources().getColor(R.color.gray_dark);
        }

        setToolbarColor();
    }

    /**
     * Re-applies the current color and textColor to the content margin, status bar, app bar,
     * titles, menu icons and back arrow; it must run after textColor is updated.
     */
    public void setToolbarColor() {
        // margens
        ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) content.getLayoutParams();

        // nao respeitando quando eh cor transparente (como no mapa)
        if (color == Color.TRANSPARENT) {
            // Example: 24 px status bar + 56 px toolbar gives a top margin of -80, so content such
            // as a map is drawn behind both bars.
            params.topMargin = -(getStatusBarHeight() + getToolbarHeight());
            toolbar.setBackgroundColor(color);
        } else {
            params.topMargin = 0;
        }

        Window window = getWindow();
        if (window != null) {
            window.setStatusBarColor(color);
            if (ColorUtils.isColorDark(color)) {
                // Setting 0 clears the light-status-bar flag, so the icons turn white on a dark
                // bar.
                window.getDecorView().setSystemUiVisibility(0);
            }
            // change to light background with dark icons (android 6+)
            else {
                // The light-status-bar flag exists from API 23; on older versions the icons stay
                // light even on a light bar.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
                }
            }
        }

        toolbarLayout.setBackgroundColor(color);
        toolbarTitle.setTextColor(textColor);
        toolbarSubtitle.setTextColor(textColor);
        toolbar.setTitleTextColor(textColor);
        toolbar.setSubtitleTextColor(textColor);
        setMenuItemsColor();
        // Resets the home indicator to the arrow, so a close icon set by setToolbarCloseIcon is
        // replaced on any later color change.
        setToolbarBackIcon();
    }

    public void setToolbarBackIcon() {
        if (getSupportActionBar() != null) {
            int resId = R.drawable.ic_keyboard_arrow_left;
            int size = DimensUtils.get(this, R.dimen.menu_item_size);
            getSupportActionBar().setHomeAsUpIndicator(ImageUtils.tintDrawable(this, resId, textColor, size));
        }
    }

    /**
     * Same tint and size as the back arrow, but with a close icon.
     */
    public void setToolbarCloseIcon() {
        if (getSupportActionBar() != null) {
            int resId = R.drawable.ic_close;
            int size = DimensUtils.get(this, R.dimen.menu_item_size);
            getSupportActionBar().setHomeAsUpIndicator(ImageUtils.tintDrawable(this, resId, textColor, size));
        }
    }

    public void setBackgroundColor(int color) {
        mainLayout.setBackgroundColor(color);
    }

    /**
     * Looks up the view with id action_bar and recolors its children; nothing happens if no such
     * view exists.
     */
    public void setMenuItemsColor() {
        // every android version
        Toolbar toolbar = findViewById(R.id.action_bar);
        if (toolbar != null) {
            setMenuItemsColorView(toolbar);
        }
    }

    /**
     * Only LinearLayout children are searched recursively. Image buttons, image views and edit
     * texts get textColor, the overflow menu gets a tinted icon, text views are left alone, and
     * any other type is logged.
     */
    public void setMenuItemsColorView(View v) {
        if (!(v instanceof ViewGroup)) {
            return;
        }
        ViewGroup vg = (ViewGroup) v;

        for (int i = 0; i < vg.getChildCount(); i++) {
            View child = vg.getChildAt(i);

            if (child instanceof AppCompatImageButton) {
                AppCompatImageButton imageButton = (AppCompatImageButton) child;
                imageButton.setColorFilter(textColor);
            } else if (child instanceof ActionMenuView) {
                ActionMenuView actionView = (ActionMenuView) child;
                int resId = R.drawable.ic_more_vert;
                int size = DimensUtils.get(this, R.dimen.menu_item_size);
                actionView.setOverflowIcon(ImageUtils.tintDrawable(this, resId, textColor, size));
            } else if (child instanceof LinearLayout) {
                setMenuItemsColorView(child);
            } else if (child instanceof AppCompatImageView) {
                AppCompatImageView image = (AppCompatImageView) child;
                image.setColorFilter(textColor);
            } else if (child instanceof AppCompatEditText) {
                AppCompatEditText et = (AppCompatEditText) child;
                et.setTextColor(textColor);
            } else if (child instanceof AppCompatTextView) {
                // ignore
            } else {
                Logger.w("unknown toolbar child: " + child.getClass().getSimpleName());
            }
        }
    }

    public void setMenuItemIcon(MenuItem item, int id) {
        setMenuItemIcon(item, id, false);
    }

    /**
     * A null item is ignored. Icon-only items are always shown as actions, while label items are
     * shown with their text.
     */
    public void setMenuItemIcon(MenuItem item, int id, boolean showAsLabel) {
        if (item == null) {
            return;
        }

        item.setIcon(getMenuItemIcon(id, showAsLabel));
        if (!showAsLabel) {
            item.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
        } else {
            item.setShowAsAction(MenuItem.SHOW_AS_ACTION_WITH_TEXT);
        }
    }

    public Drawable getMenuItemIcon(int id) {
        return getMenuItemIcon(id, false);
    }

    /**
     * Labels use a white icon regardless of the toolbar's text color; other icons follow
     * textColor.
     */
    public Drawable getMenuItemIcon(int id, boolean showAsLabel) {
        int color = this.textColor;

        if (showAsLabel) {
            color = Color.WHITE;
        }

        int size = DimensUtils.get(this, R.dimen.menu_item_size);
        return ImageUtils.tintDrawable(this, id, color, size);
    }

    public Date getSelectedDate() {
        return selectedDate;
    }

    public void setSelectedDate(Date selectedDate) {
        this.selectedDate = selectedDate;
    }

    /**
     * Runs onCreate with the restored bundle and then onResume at once, because the lifecycle
     * hooks only forward events that happen after the map is attached. Exceptions from the map are
     * logged, not thrown.
     */
    public void initMapView(MapView mapView) {
        this.mapView = mapView;
        try {
            this.mapView.onCreate(mapViewBundle);
            this.mapView.onResume();
        } catch (Exception e) {
            Logger.e(e);
        }
    }

    /**
     * Leaves mapViewBundle unchanged when there is no saved state.
     */
    private void mapBundle(Bundle savedInstanceState) {
        if (savedInstanceState != null) {
            mapViewBundle = savedInstanceState.getBundle(MAP_VIEW_BUNDLE_KEY);
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        // Reads any bundle already in outState, normally none. A new one is then created and
        // registered under the key before the map writes into it.
        mapBundle(outState);

        if (mapViewBundle == null) {
            mapViewBundle = new Bundle();
            outState.putBundle(MAP_VIEW_BUNDLE_KEY, mapViewBundle);
        }

        try {
            if (mapView != null) {
                mapView.onSaveInstanceState(mapViewBundle);
            }
        } catch (Exception e) {
            Logger.e(e);
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        try {
            if (mapView != null) {
                mapView.onStart();
            }
        } catch (Exception e) {
            Logger.e(e);
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        try {
            if (mapView != null) {
                mapView.onStop();
            }
        } catch (Exception e) {
            Logger.e(e);
        }
    }

    @Override
    protected void onDestroy() {
        try {
            if (mapView != null) {
                mapView.onDestroy();
            }
        } catch (Exception e) {
            Logger.e(e);
        }
        super.onDestroy();
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
        try {
            if (mapView != null) {
                mapView.onLowMemory();
            }
        } catch (Exception e) {
            Logger.e(e);
        }
    }

    /**
     * Only REQUEST_PAYMENT is handled here; every result is still passed to super afterwards.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == REQUEST_PAYMENT) {
            if (resultCode == Activity.RESULT_OK) {
                // On success the Drop-In result carries the payment nonce that the server needs to
                // charge.
                DropInResult result = data.getParcelableExtra("com.braintreepayments.api.dropin.EXTRA_DROP_IN_RESULT");
                final String paymentNonce = result.getPaymentMethodNonce().getNonce();

                // charge transaction
                Map<String, Object> data2 = new HashMap<>();
                // Posts a fixed amount of 40, built from a string so the BigDecimal is exact,
                // together with the nonce.
                data2.put("amount", new BigDecimal("40"));
                data2.put("nonce", paymentNonce);

                ServerService.getInstance().post(this, "payment.json", data2, true, new ServerTask.Callbacks() {
                    @Override
                    public void onBackground(Response response) {
                        // ignored
                    }

                    @Override
                    public void onFinish(Response response) {
                        // Only 201 counts as success; any other status shows the generic error
                        // alert.
                        if (response.getStatusCode() == 201) {
                            if (payCallback != null) {
                                payCallback.run();
                            } else {
                                Utils.showAlertMessage(GenericActivity.this, "Payment success");
                            }
                        } else {
                            Utils.showAlertMessage(GenericActivity.this, R.string.error);
                        }
                    }
                });
            } else if (resultCode == Activity.RESULT_CANCELED) {
                Utils.showAlertMessage(GenericActivity.this, "Payment cancelled");
            } else {
                // For any result other than OK or cancelled, the error is read from the Drop-In
                // extras and logged before the alert.
                Exception ex = (Exception) data.getSerializableExtra("com.braintreepayments.api.dropin.EXTRA_ERROR");
                Logger.e(ex);
                Utils.showAlertMessage(GenericActivity.this, R.string.error);
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Stores the callback, then requests a client token by GET on payment.json. The Drop-In UI is
     * opened only if a token is received, and the charge continues in onActivityResult.
     */
    public void pay(Runnable callback) {
        payCallback = callback;

        // Variables to send to server (if needed)
        HashMap<String, Object> data = new HashMap<>();

        // Request Braintree Client Token from Server
        ServerService.getInstance().get(this, "payment.json", data, null, true, false, false, new ServerTask.Callbacks() {
            @Override
            public void onBackground(Response response) {
                // ignored
            }

            @Override
            public void onFinish(Response response) {
                // Read client token from server response
                String clientToken = null;
                // Only a 200 response with a non-blank body is parsed for the clientToken field.
                if (response.getStatusCode() == 200) {
                    String result = response.getJson();
                    if (StringUtils.isNotBlank(result)) {
                        clientToken = JsonUtils.getString(JsonUtils.fromJson(result), "clientToken");
                    }
                }
                // A blank token covers a non-200 status, an empty body and a missing field alike,
                // and the flow stops there.
                if (StringUtils.isBlank(clientToken)) {
                    Utils.showAlertMessage(GenericActivity.this, "Client token not found");
                    return;
                }

                // Create Braintree Drop-In UI
                DropInRequest dropInRequest =
                        new DropInRequest().clientToken(clientToken);

                // Nonce is sent to onActivityResult
                Intent intent = dropInRequest.getIntent(GenericActivity.this);
                // The result comes back in onActivityResult with REQUEST_PAYMENT, where the nonce
                // is posted and payCallback is run.
                startActivityForResult(intent, REQUEST_PAYMENT);
            }
        });
    }

}
