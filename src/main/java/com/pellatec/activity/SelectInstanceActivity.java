/*
 * Lists instances fetched from the server as cards, letting the user enter one or open its
 * sub-instances in a new copy of this screen. Without an id extra the screen is the task root:
 * back is hidden, and the instances requested depend on the signed-in user's role. With an id it
 * lists that instance's children under its name. onResume calls refresh, which reloads the list,
 * shows login when there is no user, and turns a search item on for the "super" role. Text typed
 * into that search replaces the query with a "_q" search after a 500 ms pause.
 */
package com.pellatec.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Handler;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SearchView;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import com.pellatec.R;
import com.pellatec.service.ServerService;
import com.pellatec.utils.ColorUtils;
import com.pellatec.utils.InstanceUtils;
import com.pellatec.utils.JsonUtils;
import com.pellatec.utils.StringUtils;
import com.pellatec.utils.Utils;
import com.pellatec.utils.generic.Constants;
import com.pellatec.utils.generic.GenericActivity;
import com.pellatec.utils.generic.Logger;
import com.pellatec.view.LoginView;
import com.pellatec.view.tools.NestedRecyclerView;

import java.util.HashMap;
import java.util.Map;

public class SelectInstanceActivity extends GenericActivity {

    private SelectInstanceView selectInstanceView;
    /**
     * Both come from the intent extras. A non-blank id switches the toolbar to back-plus-name and
     * the request to that instance's children.
     */
    private String id, name;
    /**
     * searchEnabled follows whether the last user data had role "super". searchText is reset to ""
     * each time the menu is prepared and is read when building the request.
     */
    private boolean searchEnabled = false;
    private String searchText;

    public static Intent newInstance(Context context) {
        return newInstance(context, null, null);
    }

    /**
     * With an id, the id and name travel as extras. Without one, the flags clear the task so this
     * screen becomes its only activity, and any name passed is dropped.
     */
    public static Intent newInstance(Context context, String id, String name) {
        Intent intent = new Intent(context, SelectInstanceActivity.class);
        if (id != null) {
            intent.putExtra("id", id);
            intent.putExtra("name", name);
        } else {
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        }
        return intent;
    }

    @Override
    public void onCreateInit() {
        id = getIntent().getStringExtra("id");
        name = getIntent().getStringExtra("name");
        // A blank id, including a missing extra, is treated as the root screen with a centered
        // title.
        if (StringUtils.isNotBlank(id)) {
            showBack();
            setToolbarTitle(name);
        } else {
            hideBack();
            getToolbarTitle().setTextAlignment(View.TEXT_ALIGNMENT_CENTER);
            setToolbarTitle(getString(R.string.select_instance_title));
        }
        setToolbarColor(Constants.COLOR_BLUE_DARK);
        selectInstanceView = new SelectInstanceView(this);
        addContent(selectInstanceView);
    }

    /**
     * The list is reloaded at once. It is reloaded a second time, together with the menu, only
     * when the user data shows the "super" role has been gained or lost since the last check, so
     * an unchanged role costs no extra request.
     */
    public void refresh() {
        selectInstanceView.refreshData(true);
        // A missing raw user opens the login view, while the list itself falls back to empty in
        // loadListData.
        if (Utils.getUserRaw() == null) {
            LoginView.getInstance().show(this);
        }
        Utils.getUserData(this, new Utils.OnUserData() {
            @Override
            public void onData(Object userData) {
                if ("super".equals(JsonUtils.getString(userData, "role"))) {
                    if (!searchEnabled) {
                        searchEnabled = true;
                        prepareOptionsMenu();
                        selectInstanceView.refreshData(true);
                    }
                } else {
                    if (searchEnabled) {
                        searchEnabled = false;
                        prepareOptionsMenu();
                        selectInstanceView.refreshData(true);
                    }
                }
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        refresh();
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        // A null menu is reported as not shown, before anything is cleared or added.
        if (menu == null) {
            return false;
        }

        // The menu is rebuilt from scratch with item id 1 for search and id 2 for preferences;
        // onOptionsItemSelected relies on these ids.
        menu.clear();
        getToolbarTitle().setVisibility(View.VISIBLE);
        // Resetting the text means a rebuilt menu also drops any active filter, so the next load
        // uses the role-based parameters again.
        searchText = "";

        if (searchEnabled) {
            MenuItem search = menu.add(1, 1, 1, R.string.search);
            setMenuItemIcon(search, R.drawable.ic_search);
            addSearchView(search);
        }

        MenuItem prefs = menu.add(1, 2, 2, R.string.preferences);
        setMenuItemIcon(prefs, R.drawable.ic_settings);

        return super.onPrepareOptionsMenu(menu);
    }

    /**
     * Puts a SearchView into the given item, waits for typing to pause before reloading, and hides
     * the toolbar title while the search field is open.
     */
    public void addSearchView(MenuItem searchItem) {
        searchItem.setActionView(R.layout.layout_search);
        final SearchView searchView = (SearchView) searchItem.getActionView();
        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                return false;
            }

            @Override
            public boolean onQueryTextChange(final String newText) {
                // Each change stores the text and schedules a check 500 ms later. That check
                // reloads only if no newer text arrived and the text is either blank or longer
                // than 2 characters. Example: stopping at "ab" does nothing, stopping at "abc"
                // reloads filtered, and clearing to "" reloads unfiltered.
                searchText = newText;
                new Handler().postDelayed(
                        new Runnable() {
                            @Override
                            public void run() {
                                if (searchText.equals(newText) && (StringUtils.isBlank(searchText) || searchText.length() > 2)) {
                                    selectInstanceView.refreshData(true);
                                }
                            }
                        },
                        500);
                return false;
            }
        });
        searchView.setOnSearchClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                getToolbarTitle().setVisibility(View.GONE);
                try {
                    // The platform search field is found by resource name and colored white. Any
                    // failure while doing this is only logged, so the search keeps working.
                    int id = getResources().getIdentifier("android:id/search_src_text", null, null);
                    EditText textView = searchView.findViewById(id);
                    textView.setTextColor(Color.WHITE);
                    textView.setHintTextColor(Color.WHITE);
                } catch (Exception e) {
                    Logger.e(e);
                }
            }
        });
        searchView.setOnCloseListener(new SearchView.OnCloseListener() {
            @Override
            public boolean onClose() {
                // Returning false lets the SearchView carry out its default close after the title
                // is shown again.
                getToolbarTitle().setVisibility(View.VISIBLE);
                return false;
            }
        });
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            // The search item is consumed without further action, because its action view handles
            // input itself.
            case 1 :
                return true;
            case 2 :
                startActivity(PreferencesActivity.newInstance(this));
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    /**
     * Card list backed by the inherited list. It chooses among child, role-based and empty loads,
     * and sends every result through loadData, which replaces the list contents.
     */
    class SelectInstanceView extends NestedRecyclerView<SelectInstanceActivity, Object> {

        public SelectInstanceView(SelectInstanceActivity activity) {
            super(activity);
        }

        @Override
        protected void configure() {
            super.configure();
            setBackgroundColor(Color.parseColor("#d8dbe2"));
        }

        /**
         * Only refresh requests load anything, and every path returns false after starting or
         * skipping its load. Child mode requests at once; with no user the list is emptied;
         * otherwise the user data is fetched first so the role can shape the request.
         */
        @Override
        public boolean loadListData(final boolean refresh) {
            if (!refresh) {
                return false;
            }
            if (StringUtils.isNotBlank(id)) {
                requestInstances(null);
                return false;
            }
            if (Utils.getUserRaw() == null) {
                loadData(null);
                return false;
            }
            Utils.getUserData(activity, new Utils.OnUserData() {
                @Override
                public void onData(Object userData) {
                    requestInstances(userData);
                }
            });
            return false;
        }

        /**
         * Builds the query parameters and a cache file name for the request. It empties the list
         * instead when the role or its instance list allows nothing to be shown.
         */
        private void requestInstances(Object userData) {
            Map<String, Object> params = new HashMap<>();
            // At most 200 instances are requested in every non-search mode.
            params.put("_limit", 200);
            String cacheFileName = "";
            if (StringUtils.isNotBlank(id)) {
                cacheFileName = "instance" + "_instances_" + id;
                params.put("instances", id);
            } else {
                String role = JsonUtils.getString(userData, "role");
                String instances = JsonUtils.getString(userData, "instances");
                Logger.i("Role: " + role + " - Instances: " + instances);
                // "super" asks for instances that have no "instances" field. "admin" and
                // "coordinator" ask for the ids in the user's "instances" value, and get an empty
                // list when that value is blank. Any other role, including a missing one, gets an
                // empty list without a request.
                if ("super".equals(role)) {
                    cacheFileName = "instance" + "_noinstances";
                    params.put("instances:$exists", false);
                } else if ("admin".equals(role) || "coordinator".equals(role)) {
                    if (StringUtils.isBlank(instances)) {
                        loadData(null);
                        return;
                    }
                    cacheFileName = "instance" + "_ids_" + instances;
                    params.put("_id:$in", instances);
                } else {
                    loadData(null);
                    return;
                }
            }
            // A non-blank search replaces all other parameters, including the child filter and the
            // 200 limit, and clears the cache name. Example: a super user typing "abc" sends only
            // {"_q": "abc"} with cache name "".
            if (StringUtils.isNotBlank(searchText)) {
                params.clear();
                params.put("_q", searchText);
                cacheFileName = "";
            }
            ServerService.getInstance()
                    .getObject(activity, "geo/" + "instance" + ".json", params, false, true, cacheFileName, new ServerService.OnRequestedObject() {
                        @Override
                        public void onData(Object response) {
                            loadData(response);
                        }
                    });
        }

        /**
         * Replaces the whole list with the response's "list" entries and redraws every card.
         */
        private void loadData(Object response) {
            list.clear();
            list.addAll(JsonUtils.getList(response, "list"));
            notifyDataSetChanged();
        }

        /**
         * Looks up every card view once per holder, and sets the bold title font here so it is not
         * set again on each bind.
         */
        @Override
        public InstanceListHolder createHolder(CardView cardView) {
            InstanceListHolder instanceListHolder = new InstanceListHolder(cardView);
            instanceListHolder.layout = cardView.findViewById(R.id.layout);
            instanceListHolder.image = cardView.findViewById(R.id.image);
            instanceListHolder.title = cardView.findViewById(R.id.title);
            Utils.setFontCatamaranBold(activity, instanceListHolder.title);
            instanceListHolder.subtitle = cardView.findViewById(R.id.subtitle);

            instanceListHolder.btnEnter = cardView.findViewById(R.id.btn_enter);
            instanceListHolder.btnChildren = cardView.findViewById(R.id.btn_children);
            instanceListHolder.tvEnter = cardView.findViewById(R.id.tv_enter);
            instanceListHolder.tvChildren = cardView.findViewById(R.id.tv_children);
            instanceListHolder.ivEnter = cardView.findViewById(R.id.iv_enter);
            instanceListHolder.ivChildren = cardView.findViewById(R.id.iv_children);
            return instanceListHolder;
        }

        @Override
        public void fillItemView(int position, RecyclerView.ViewHolder itemHolder, final Object item) {
            InstanceListHolder holder = (InstanceListHolder) itemHolder;

            JsonUtils.setItemImage(activity, holder.image, item, position);
            JsonUtils.setItemTitle(holder.title, item);

            Utils.setFontCatamaranBold(activity, holder.tvEnter);
            Utils.setFontCatamaranBold(activity, holder.tvChildren);

            holder.tvEnter.setTextColor(Constants.COLOR_BLUE_DARK);
            holder.tvChildren.setTextColor(Constants.COLOR_BLUE_DARK);

            holder.ivEnter.setImageTintList(ColorUtils.getTint(Constants.COLOR_BLUE_DARK));
            holder.ivChildren.setImageTintList(ColorUtils.getTint(Constants.COLOR_BLUE_DARK));

            holder.btnEnter.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    String instanceId = JsonUtils.getString(item, "id");
                    InstanceUtils.push(activity, instanceId, true);
                    activity.startActivity(MenuActivity.newInstance(activity));
                }
            });

            // Example: a count of 3 shows the uppercased "see" text followed by " 3" and a visible
            // children button. A null or 0 count hides the button. Visibility is set in both
            // branches because holders are reused across items.
            Integer numSub = JsonUtils.getInteger(item, "num_sub_instances");
            if (numSub != null && numSub != 0) {
                holder.tvChildren.setText(
                        activity.getResources()
                                .getString(R.string.see)
                                .toUpperCase()
                                + " "
                                + numSub
                );
                holder.btnChildren.setVisibility(View.VISIBLE);
                holder.btnChildren.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        String instanceId = JsonUtils.getString(item, "id");
                        String instanceName = JsonUtils.getString(item, "name");
                        // Opens a new copy of this screen in child mode, with the instance's id
                        // and name as extras.
                        activity.startActivity(SelectInstanceActivity.newInstance(activity, instanceId, instanceName));
                    }
                });
            } else {
                holder.btnChildren.setVisibility(View.GONE);
            }
        }

        @Override
        public int getItemLayout() {
            return R.layout.list_item_instance;
        }

        /**
         * Tapping the card itself does the same as the enter button: it pushes the instance id and
         * opens MenuActivity.
         */
        @Override
        public void onClickItem(View view, int position, Object item) {
            InstanceUtils.push(activity, JsonUtils.getString(item, "id"), true);
            activity.startActivity(MenuActivity.newInstance(activity));
        }

        /**
         * Holds the card views found in createHolder, so binds do not search the view tree again.
         */
        class InstanceListHolder extends RecyclerView.ViewHolder {
            RelativeLayout layout;
            ImageView image;
            TextView title;
            TextView subtitle;
            LinearLayout btnEnter, btnChildren;
            TextView tvEnter, tvChildren;
            ImageView ivEnter, ivChildren;
            InstanceListHolder(View itemView) {
                super(itemView);
            }
        }
    }
}
