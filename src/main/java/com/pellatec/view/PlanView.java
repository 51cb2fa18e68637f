/*
 * Drives a multi-step plan wizard inside a ViewPager. getView calls initPages, which reads the
 * instance's geo-smarter settings into one PlanModel and builds the ordered pages list. The
 * people, dates and confirm sub-views all share that PlanModel. The adapter count, the toolbar
 * titles and the Finish label all come from the pages list. The pager adapter builds each page
 * lazily from its sub-view and caches it in views. Next on the last page goes through finish(),
 * which waits 500 ms before sendPlan posts the model; a non-empty answer is stored, the smarts
 * list is opened and the activity closes a second later.
 */
package com.pellatec.view;

import android.Manifest;
import android.graphics.Color;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import androidx.core.app.ActivityCompat;
import androidx.databinding.ObservableField;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.pellatec.R;
import com.pellatec.activity.PlanActivity;
import com.pellatec.activity.SmartsListActivity;
import com.pellatec.dao.SmartDao;
import com.pellatec.service.GeoDataService;
import com.pellatec.service.LocationService;
import com.pellatec.service.ServerService;
import com.pellatec.service.ServerTask;
import com.pellatec.utils.JsonUtils;
import com.pellatec.utils.Utils;
import com.pellatec.utils.ViewUtils;
import com.pellatec.utils.generic.Constants;
import com.pellatec.utils.generic.GenericActivity;
import com.pellatec.utils.generic.GenericObject;
import com.pellatec.utils.rest.Response;
import com.google.android.gms.maps.model.LatLng;

import java.net.HttpURLConnection;
import java.text.Normalizer;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;

public class PlanView {

    private Button nextButton;
    private Button prevButton;
    private ViewPager viewPager;
    /**
     * Ordered page keys; a pager position indexes this list, and once initPages has run it always
     * ends with page3.
     */
    private List<String> pages = new ArrayList<>();
    /**
     * Cache of page views, one slot per page, null until the adapter first builds that page.
     */
    private List<View> views;
    private PlanModel model;
    /**
     * Tap counter for finish(); only the delayed send whose captured value still equals it reaches
     * the server.
     */
    private int count = 0;
    private PlanActivity activity;
    /**
     * Sub-views for the pages, all built on the same PlanModel, so every page reads and writes one
     * set of choices.
     */
    public PlanPeopleView planPeopleView;
    public PlanDatesView planDatesView;
    public PlanConfirmView planConfirmView;

    public PlanView(PlanActivity activity) {
        this.activity = activity;
    }

    public View getView() {
        // Must run first: views is sized from pages, and the adapter set below reads pages for its
        // count.
        initPages();
        // nCopies alone is immutable; copying it into an ArrayList lets instantiateItem fill slots
        // with set().
        views = new ArrayList<>(Collections.nCopies(pages.size(), (View) null));
        ViewGroup viewGroup = (ViewGroup) LayoutInflater.from(activity).inflate(R.layout.plan, null);
        // Bottom padding equals the navigation bar height; with clipping off, children can still
        // draw into that padded area.
        viewGroup.setPadding(0, 0, 0, activity.getNavigationBarHeight());
        viewGroup.setClipToPadding(false);
        viewGroup.setBackgroundColor(Constants.COLOR_GRAY_LIGHT);
        viewPager = viewGroup.findViewById(R.id.pager);
        viewPager.setAdapter(new PlanPagerAdapter());
        prevButton = viewGroup.findViewById(R.id.prev_button);
        prevButton.setTextColor(Color.WHITE);
        ViewUtils.setShapeBorderColor(prevButton, Color.WHITE);
        Utils.setFontCatamaranBold(activity, prevButton);
        nextButton = viewGroup.findViewById(R.id.next_button);
        nextButton.setTextColor(activity.getColor());
        ViewUtils.setShapeColor(nextButton, Color.WHITE);
        Utils.setFontCatamaranBold(activity, nextButton);
        viewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                updatePage();
            }
        });
        nextButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // On the last page next sends the plan instead of moving, so no position past
                // pages.size() - 1 is requested.
                if (viewPager.getCurrentItem() == pages.size() - 1) {
                    finish();
                } else {
                    viewPager.setCurrentItem(viewPager.getCurrentItem() + 1);
                }
            }
        });
        prevButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // On the first page prev leaves the screen through the activity's back handling.
                if (viewPager.getCurrentItem() == 0) {
                    activity.onBackPressed();
                } else {
                    viewPager.setCurrentItem(viewPager.getCurrentItem() - 1);
                }
            }
        });
        // onPageSelected does not fire for the initial page, so the title and button text for
        // position 0 are set here.
        updatePage();
        return viewGroup;
    }

    private void initPages() {
        // Configuration object holding the types and people lists and the use_* values read below.
        Object geoSmarter = activity.getInstance().getGeoSmarter();
        model = new PlanModel();
        model.typeList = JsonUtils.getList(geoSmarter, "types");
        model.peopleList = JsonUtils.getList(geoSmarter, "people");
        model.categoryList = activity.getInstance().getGeoSmarterCategories();
        model.subInstancesList = activity.getInstance().getSubInstances();
        // Sorting category list by name
        Collections.sort(model.categoryList, new Comparator<Object>() {
            @Override
            public int compare(Object o, Object o2) {
                String n1 = Normalizer.normalize(JsonUtils.getString(o, "name").trim().toLowerCase(), Normalizer.Form.NFD);
                String n2 = Normalizer.normalize(JsonUtils.getString(o2, "name").trim().toLowerCase(), Normalizer.Form.NFD);
                return n1.compareTo(n2);
            }
        });
        // Sorting subinstances list by name
        Collections.sort(model.subInstancesList, new Comparator<Object>() {
            @Override
            public int compare(Object o, Object o2) {
                String n1 = Normalizer.normalize(JsonUtils.getString(o, "name").trim().toLowerCase(), Normalizer.Form.NFD);
                String n2 = Normalizer.normalize(JsonUtils.getString(o2, "name").trim().toLowerCase(), Normalizer.Form.NFD);
                return n1.compareTo(n2);
            }
        });
        // Types count as used only with a positive flag and at least one type, so typeList.get(0)
        // below always has an element.
        model.useTypes.set(JsonUtils.getInteger(geoSmarter, "use_types", 0) > 0 && model.typeList.size() > 0);
        model.usePeople.set(JsonUtils.getInteger(geoSmarter, "use_people", 0) > 0 && model.peopleList.size() > 0);
        model.useDates.set(JsonUtils.getBoolean(geoSmarter, "use_dates"));
        model.useLocation.set(JsonUtils.getBoolean(geoSmarter, "use_location"));
        // Categories and sub-instances have no flag of their own; they are used whenever their
        // lists are non-empty.
        model.useCategories.set(model.categoryList.size() > 0);
        model.useSubInstances.set(model.subInstancesList.size() > 0);
        if (model.useTypes.get()) {
            // Preselects the first type so the model holds a type whenever types are in use.
            model.type.set((String) model.typeList.get(0));
        }
        // Pages are added in a fixed order. Example: use_types 0, no people and use_dates true
        // give [page2, page3], so the pager has two positions and the dates page is position 0.
        if (model.useTypes.get() || model.usePeople.get()) {
            pages.add("page1");
        }
        if (model.useDates.get()) {
            pages.add("page2");
        }
        // The confirm page is always added, so pages is never empty and the last position is
        // always the confirm page.
        pages.add("page3");
        // All three sub-views are built even when their page is left out, because updatePage
        // always calls planConfirmView.
        planPeopleView = new PlanPeopleView(activity, model);
        planDatesView = new PlanDatesView(activity, model);
        planConfirmView = new PlanConfirmView(activity, model);
        // The permission request is asynchronous; its answer arrives in the activity's permission
        // callback, not here.
        if (model.isUseLocation()) {
            ActivityCompat.requestPermissions(activity,
                    new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, GenericActivity.REQUEST_PERMISSION_LOCATION);
        }
    }

    private void updatePage() {
        // Runs on every page change and once from getView.
        int pos = viewPager.getCurrentItem();
        String page = pages.get(pos);
        switch (page) {
            case "page1": {
                activity.setToolbarTitle(activity.getString(R.string.smarts_people_title));
                break;
            }
            case "page2": {
                activity.setToolbarTitle(activity.getString(R.string.select_date));
                break;
            }
            case "page3": {
                activity.setToolbarTitle(activity.getString(R.string.smarts_confirm_plan));
                break;
            }
        }
        // The last position gets the Finish label, matching the next button's branch that calls
        // finish().
        if (pos == (pages.size() - 1)) {
            nextButton.setText(R.string.finish);
        } else {
            nextButton.setText(R.string.next);
        }
        // The start point is taken from the last known location only while it is still null. Each
        // page change retries until one is found, and a found value is never overwritten here.
        if (model.startPoint == null) {
            model.startPoint = LocationService.getLastLocation(activity);
        }
        // Runs on every page change, after startPoint may just have been filled.
        planConfirmView.checkMyLocationLabel();
    }

    /**
     * Maps a position to its page key and asks the matching sub-view for its view; the adapter
     * calls it only when the cache slot is empty.
     */
    private View createPage(int pos) {
        String page = pages.get(pos);
        switch (page) {
            case "page1":
                return createPeoplePage();
            case "page2":
                return createDatesPage();
            case "page3":
                return createConfirmPage();
            default:
                return null;
        }
    }

    private View createPeoplePage() {
        return planPeopleView.getView();
    }

    private View createDatesPage() {
        return planDatesView.getView();
    }

    private View createConfirmPage() {
        return planConfirmView.getView();
    }

    /**
     * Debounces the send: each tap bumps count and captures it, and after 500 ms only the task
     * whose value is still current calls sendPlan. Example: taps at 0 and 200 ms give counts 1 and
     * 2; at 500 ms the first task sees 1 != 2 and skips, and the second sends at 700 ms.
     */
    private void finish() {
        final int myCount = ++count;
        // Handler() binds to the calling thread's looper, here the UI thread that handled the
        // click.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                if (myCount == count) {
                    sendPlan();
                }
            }
        }, 500);
    }

    /**
     * Shared wizard state: the use* flags decide which pages and sections apply, and the other
     * fields hold the user's choices that sendPlan passes whole to the server. The observable
     * fields let layouts bind to them.
     */
    public class PlanModel extends GenericObject {

        public final ObservableField<Boolean> useTypes = new ObservableField<>(false);
        public final ObservableField<Boolean> usePeople = new ObservableField<>(false);
        public final ObservableField<Boolean> useDates = new ObservableField<>(false);
        public final ObservableField<Boolean> useLocation = new ObservableField<>(false);
        public final ObservableField<Boolean> useCategories = new ObservableField<>(false);
        public final ObservableField<Boolean> useSubInstances = new ObservableField<>(false);
        public List<Object> typeList;
        public List<Object> peopleList;
        public final ObservableField<Date> dateFrom = new ObservableField<>();
        public final ObservableField<Date> dateTo = new ObservableField<>();
        /**
         * Default time window of 08:00 to 23:00 until a page changes it.
         */
        public final ObservableField<String> timeFrom = new ObservableField<>("08:00");
        public final ObservableField<String> timeTo = new ObservableField<>("23:00");
        public final ObservableField<String> type = new ObservableField<>();
        public final ObservableField<ArrayList<String>> people = new ObservableField<>(new ArrayList<String>());
        /**
         * Stays null until updatePage obtains a last known location.
         */
        public LatLng startPoint;
        public List<Object> categoryList;
        public final ObservableField<ArrayList<String>> categories = new ObservableField<>(new ArrayList<String>());
        public List<Object> subInstancesList;
        public final ObservableField<ArrayList<String>> subInstances = new ObservableField<>(new ArrayList<String>());
        public final ObservableField<Boolean> includeFavorites = new ObservableField<>(true);
        public final ObservableField<Boolean> includeCheckins = new ObservableField<>(true);
        public final ObservableField<Boolean> includeSmarts = new ObservableField<>(true);

        /**
         * These getters unbox the observable flags set in initPages.
         */
        public boolean isUseTypes() {
            return useTypes.get();
        }

        public boolean isUsePeople() {
            return usePeople.get();
        }

        public boolean isUseDates() {
            return useDates.get();
        }

        public boolean isUseLocation() {
            return useLocation.get();
        }

        public boolean isUseCategories() {
            return useCategories.get();
        }

        public boolean isUseSubInstances() {
            return useSubInstances.get();
        }
    }

    /**
     * Page views are created once and kept in views. destroyItem only detaches them, so a page
     * keeps its widget state when it is swiped back into range.
     */
    class PlanPagerAdapter extends PagerAdapter {

        @Override
        public CharSequence getPageTitle(int pos) {
            return "" + (pos + 1);
        }

        @Override
        public int getCount() {
            return pages.size();
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // Reuse path: a cached view still attached elsewhere is detached first, since a View
            // can have only one parent. removeAllViews clears every child of that old parent, not
            // only this page.
            if (views.size() > position) {
                View view = views.get(position);
                if (view != null) {
                    ViewGroup vg = ((ViewGroup) view.getParent());
                    if (vg != null) {
                        vg.removeAllViews();
                    }
                    container.addView(view);
                    return view;
                }
            }

            // First visit: the page is built and stored in its slot for later reuse.
            View view = createPage(position);
            container.addView(view);
            views.set(position, view);
            return view;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // Only detaches the view; the copy cached in views stays in place for reuse.
            container.removeView((View) object);
        }

        @Override
        public boolean isViewFromObject(View view, Object obj) {
            // The key returned by instantiateItem is the page view itself.
            return view == obj;
        }
    }

    /**
     * Posts the whole model to the server for this instance; onBackground does nothing, and all
     * handling happens in onFinish.
     */
    private void sendPlan() {
        ServerService.getInstance().plan(activity, activity.getInstanceId(), model, new ServerTask.Callbacks() {
            @Override
            public void onBackground(Response response) {
            }

            @Override
            public void onFinish(Response response) {
                // Any non-200 status ends here with no message to the user.
                if (response.getStatusCode() != HttpURLConnection.HTTP_OK) {
                    return;
                }
                List<Object> days = JsonUtils.fromJsonToList(response.getJson());
                // An empty day list shows a no-data alert, and the wizard stays open.
                if (0 == days.size()) {
                    Utils.showAlertMessage(activity, R.string.smarts_no_data);
                } else {
                    // The days are saved and the creation is logged before the list screen starts;
                    // this activity is finished a second after that screen is launched.
                    SmartDao.saveDaysES(activity, days);
                    GeoDataService.getInstance().saveAction(activity, "smart_create", true);
                    activity.startActivity(SmartsListActivity.newInstance(activity));
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            activity.finish();
                        }
                    }, 1000);
                }
            }
        });
    }
}
