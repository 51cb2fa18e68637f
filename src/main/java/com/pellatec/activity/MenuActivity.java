/*
 * Builds an instance's home menu: a header, a settings button, a close button, an optional
 * offline-download button and tiles laid out two per row and grouped under folder titles. Content
 * is built in a posted Handler callback and rebuilt only when a hash of the colours, header fields
 * and menu entries changes, so repeat calls cost little. After each rebuild, and on every resume
 * except the first, checks() walks an ordered chain of gates and stops at the first one that shows
 * a view. Its last step refetches the instance and calls showContent again when the instance's
 * updated value has changed. Tile clicks open plan screens, links, entity lists or a nested
 * instance, and back navigation pops the instance stack kept by InstanceUtils.
 */
package com.pellatec.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.widget.NestedScrollView;

import com.pellatec.GeoApplication;
import com.pellatec.R;
import com.pellatec.dao.Dao;
import com.pellatec.dao.SmartDao;
import com.pellatec.model.GeoInstance;
import com.pellatec.model.GeoObject_;
import com.pellatec.model.Instance;
import com.pellatec.model.ListFilter;
import com.pellatec.service.DataService;
import com.pellatec.service.ImageService;
import com.pellatec.service.ServerService;
import com.pellatec.utils.ColorUtils;
import com.pellatec.utils.DimensUtils;
import com.pellatec.utils.ImageUtils;
import com.pellatec.utils.InstanceUtils;
import com.pellatec.utils.JsonUtils;
import com.pellatec.utils.StringUtils;
import com.pellatec.utils.Utils;
import com.pellatec.utils.ViewUtils;
import com.pellatec.utils.generic.Constants;
import com.pellatec.utils.generic.GenericActivity;
import com.pellatec.utils.generic.Logger;
import com.pellatec.view.LicensesView;
import com.pellatec.view.LoginView;
import com.pellatec.view.SyncView;

import java.util.ArrayList;

public class MenuActivity extends GenericActivity {

	/**
	 * Makes the first onResume skip checks(), because buildContent already runs them after the
	 * first build.
	 */
	private boolean firstTime = true;
	/**
	 * Hash of the last rendered menu inputs. 0 means nothing has been drawn yet, which also keeps
	 * the update log line from printing on the first build.
	 */
	private int menuHashCode = 0;
	/**
	 * Held only while the menu shows the download button, so verifyPreloadBtn can hide it later;
	 * null otherwise.
	 */
	private ImageButton btnOffline;
	
	public static Intent newInstance(Context context) {
		Intent intent = new Intent(context, MenuActivity.class);
		// With at most one instance on the stack, the menu becomes the root of a fresh task.
		// Nested instances keep the existing back stack.
		if (InstanceUtils.list(context).size() <= 1) {
			intent.setFlags(
				Intent.FLAG_ACTIVITY_NEW_TASK | 
				Intent.FLAG_ACTIVITY_CLEAR_TASK | 
				Intent.FLAG_ACTIVITY_CLEAR_TOP);
		}
		return intent;
	}
	
	@Override
	public void onCreateInit() {
		showContent();
	}

	@Override
	protected void onResume() {
		super.onResume();
		if (firstTime) {
			firstTime = false;
		} else {			
			if (hasInstance()) {
				checks();
			}
		}
	}
	
	public void showContent() {
		// Posting runs buildContent on a later pass of the current thread's looper rather than
		// inside the caller, and the refresh callback in checks asks for a redraw the same way.
		new Handler().post(new Runnable() {
			@Override
			public void run() { 
				buildContent();
			}
		});
	}
	
	private void buildContent() {	
		// Stops if the activity has closed in the meantime or has no instance.
		if (Utils.isActivityFinished(this)) {
			return;
		}
		if (!hasInstance()) {
			return;
		}
		
		var primaryColor = getInstance().getColorPrimary();		
		var textColorMenu = getInstance().getTextColorMenu();
		var header = getInstance().getProperty("header");
		var logo = getInstance().getProperty("logo");
		var name = getInstance().getProperty("name");
		
		var geoMenu = getInstance().getGeoMenu();
		// Caps num_results at 2 in the menu data itself, before hashing. The code below only tells
		// apart 0, 1 and more, so counts of 5 and 7 hash the same and do not cause a rebuild.
		for (var menuItem : geoMenu) {
			int numResults = JsonUtils.getInteger(menuItem, "num_results", 0);
			if (numResults > 2) {
				JsonUtils.set(menuItem, "num_results", 2);
			}
		}
		
		// Collects every value that affects the drawn menu so a single hashCode can detect
		// changes; a missing header, logo or name is simply left out.
		var listMenu = new ArrayList<>();
		listMenu.add(primaryColor);
		listMenu.add(textColorMenu);
		if (header != null) {
			listMenu.add(header);
		}
		if (logo != null) {
			listMenu.add(logo);
		}
		if (name != null) {
			listMenu.add(name);
		}
		listMenu.add(geoMenu);
		
		int newMenuHashCode = listMenu.hashCode();
		// Unchanged inputs mean the view already on screen is still current.
		if (newMenuHashCode == menuHashCode) {
			return;
		}
		
		if (menuHashCode != 0) {
			Logger.i("Updating menu: " + menuHashCode + " -> " + newMenuHashCode);
		}
		menuHashCode = newMenuHashCode;
		
		setToolbarColor(Color.TRANSPARENT);
		// The menu draws its own header and buttons, so the shared toolbar is made INVISIBLE
		// rather than GONE, which keeps its space in the layout.
		getToolbarLayout().setVisibility(View.INVISIBLE);
		
		var menuView = (NestedScrollView) LayoutInflater.from(this).inflate(R.layout.menu, null);
		
		menuView.findViewById(R.id.menu_layout).setBackgroundColor(primaryColor);
		
		var headerBackground = (ImageView) menuView.findViewById(R.id.header_background);
		var headerLogo = (ImageView) menuView.findViewById(R.id.header_logo);
		var headerTitle = (TextView) menuView.findViewById(R.id.header_title);
		
		if (StringUtils.isNotBlank(header)) {
			ImageService.setImage(this, headerBackground, header);
		}
		
		// A logo replaces the text title; without one, the instance name is shown in the menu text
		// colour.
		if (StringUtils.isNotBlank(logo)) {
			ImageService.setImage(this, headerLogo, logo);
			headerTitle.setVisibility(View.GONE);
		} else {
			headerLogo.setVisibility(View.GONE);
			headerTitle.setVisibility(View.VISIBLE);
			headerTitle.setText(name);
			headerTitle.setTextColor(textColorMenu);
			Utils.setFontCatamaranBold(this, headerTitle);
		}
	
		var preferencesSize = DimensUtils.get(this, R.dimen.menu_preferences_size);
		var btnPreferences = (ImageButton) menuView.findViewById(R.id.preference_btn);
		btnPreferences.setImageDrawable(ImageUtils.tintDrawable(this, R.drawable.ic_settings, textColorMenu, preferencesSize));
		var activity = this;
		btnPreferences.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startActivity(PreferencesActivity.newInstance(activity));
			}
		});
		
		var btnClose = (ImageButton) menuView.findViewById(R.id.exit_btn);					
		// Outside the generic app, a single instance has nothing to go back to, so the close
		// button is hidden; onBackPressed handles the same case.
		if (!Utils.isGenericApp(this)) {
			if (InstanceUtils.list(this).size() == 1) {
				btnClose.setVisibility(View.GONE);
			}	
		}
		btnClose.setImageDrawable(ImageUtils.tintDrawable(this, R.drawable.ic_arrow, textColorMenu, preferencesSize));
		btnClose.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				onBackPressed();
			}
		});
		
		var instance = getInstance().get();
		// The offline button is only wired while data or images are still missing, and hidden
		// otherwise; verifyPreloadBtn hides it once both are downloaded.
		if (!instance.downloadedData || !instance.downloadedImages) {
			btnOffline = menuView.findViewById(R.id.offline_btn);	
			btnOffline.setImageDrawable(ImageUtils.tintDrawable(this, R.drawable.ic_file_download, textColorMenu, preferencesSize));
			btnOffline.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					SyncView.getInstance().show(MenuActivity.this, false);
				}
			});
		} else {
			menuView.findViewById(R.id.offline_btn).setVisibility(View.GONE);
		}
		
		// Tiles are laid out two per horizontal row. rowLayout is the row still open for a second
		// tile, or null when the next tile must start a new row.
		var layoutMenu = (LinearLayout) menuView.findViewById(R.id.menu_list);
		
		LinearLayout rowLayout = null;
		boolean agendaFound = false;
		for (var menuItem: geoMenu) {
			var menuName = JsonUtils.getString(menuItem, "name");
			var target = JsonUtils.getString(menuItem, "target");
			var image = JsonUtils.getString(menuItem, "image");
			var noShadow = JsonUtils.getBoolean(menuItem, "no_shadow");
			var entityType = JsonUtils.getString(menuItem, "entity");
			var entityInstanceId = JsonUtils.getString(menuItem, "instance");
			int numResults = JsonUtils.getInteger(menuItem, "num_results", 0);
			
			// skip unknow menu entries
			if (!Constants.MENU_KEYS.contains(target)) {
				// Blank targets are dropped silently; only non-blank unknown targets are logged.
				if (StringUtils.isNotBlank(target)) {
					Logger.w("menu target not implemented: " + target);
				}
				continue;
			}
			
			// skip menu entries without any results
			if ("entity".equals(target)) {
				// An entity tile needs both a type and at least one result.
				if (StringUtils.isBlank(entityType) || numResults == 0) {
					continue;
				}
			} else if ("instance".equals(target)) {
				// An instance tile needs an instance id, and it also needs results if it names an
				// entity type. For example, instance set plus entity set with num_results 0 is
				// skipped, while instance set with no entity is kept.
				if (StringUtils.isBlank(entityInstanceId) || 
					StringUtils.isNotBlank(entityType) && numResults == 0) {
					continue;
				}
			} 
			
			// remember whether the menu has an agenda entry
			if (Constants.MENU_AGENDA_KEYS.contains(target)) {
				agendaFound = true;
			}
			
			// A folder first pads any half-filled row with an invisible tile, so that row still
			// holds two children, then closes the row and adds a section title.
			if ("folder".equals(target)) {	
				// checks nonclosed node
				if (rowLayout != null) {
					if (rowLayout.getChildCount() == 1) {
						// add empty view
						var layout = LayoutInflater.from(this).inflate(R.layout.menu_item, rowLayout, false);
						layout.setVisibility(View.INVISIBLE);
						rowLayout.addView(layout);
					}
					rowLayout = null;
				}
				var titleView = ViewUtils.createTitleView(this, menuName.toUpperCase(), textColorMenu);
				layoutMenu.addView(titleView);
				
			} else {					
				// two items in line.
				if (rowLayout == null) {
					rowLayout = ViewUtils.createLinearLayoutHorizontal(this);
					layoutMenu.addView(rowLayout);
				}
				
				var layout = LayoutInflater.from(this).inflate(R.layout.menu_item, rowLayout, false);
				var title = (TextView) layout.findViewById(R.id.title);
				var imageView = (ImageView) layout.findViewById(R.id.image);
				
				rowLayout.addView(layout);
				// A second tile fills the row, so the next tile opens a new one.
				if (rowLayout.getChildCount() == 2) {
					rowLayout = null;
				}
				
				var layoutBG = layout.findViewById(R.id.menu_item_background);															
				// The tile background is the primary colour darkened by 0.1.
				layoutBG.setBackgroundColor(ColorUtils.darken(getInstance().getColorPrimary(), 0.1));
				if (noShadow) {
					var shadow = layout.findViewById(R.id.image_shadow);
					shadow.setVisibility(View.GONE);
				}
				
				// preload title
				JsonUtils.setText(title, menuName);
				
				// Image source priority: an explicit image, then the entity type's image, then the
				// instance's image, then a bundled drawable for the two plan targets.
				if (StringUtils.isNotBlank(image)) {
					ImageService.setImage(this, imageView, image);
				} else if (StringUtils.isNotBlank(entityType)) {
					ImageService.setImageEntity(this, imageView, "entity", entityType);
				} else if (StringUtils.isNotBlank(entityInstanceId)) {
					ImageService.setImageEntity(this, imageView, "instance", entityInstanceId);
				} else {
					var imageResource = getImageResource(target);
					if (imageResource != null) {
						ImageService.setImage(this, imageView, imageResource);
					}
				}
				
				layout.findViewById(R.id.menu_item_background).setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						menuItemClick(menuItem);
					}
				});
				
				// Records whether an agenda target has been seen among the tiles so far; the
				// instance is written only when the flag flips.
				if (agendaFound && !instance.hasAgenda) {
					instance.hasAgenda = true;
					Dao.instances().put(instance);
				} else if (!agendaFound && instance.hasAgenda) {
					instance.hasAgenda = false;
					Dao.instances().put(instance);
				}
			}
		}
		
		// Pads the last row the same way when the menu ends with a single tile in it.
		if (rowLayout != null && rowLayout.getChildCount() == 1) {
			var layout = LayoutInflater.from(this).inflate(R.layout.menu_item, rowLayout, false);
			layout.setVisibility(View.INVISIBLE);
			rowLayout.addView(layout);
		}
		
		addContent(menuView);
		// The gates run after every real rebuild.
		checks();
	}
	
	/**
	 * my_smart opens the plan list only when saved days exist; otherwise it falls back to creating
	 * a new plan, as new_smart does.
	 */
	private void menuItemClick(Object menuItem) {
		var target = JsonUtils.getString(menuItem, "target");
		if ("new_smart".equals(target)) {
			goToSmartNew();
		} else if ("my_smart".equals(target)) {
			var days = SmartDao.getDays(getInstance().getId());
			if (days.size() == 0) {
				goToSmartNew();
			} else {
				goToSmartList();
			}
		} else {
			var title = JsonUtils.getString(menuItem, "name");
			if ("link".equals(target)) {
				var itemLink = JsonUtils.getString(menuItem, "link");						
				if (StringUtils.isNotBlank(itemLink)) {
					Utils.openWebView(this, title, itemLink);
				}
			} else {
				var entityType = JsonUtils.getString(menuItem, "entity");
				var entityInstanceId = JsonUtils.getString(menuItem, "instance");
				// Entity and instance tiles that carry an entity type open a list. When
				// num_results is 1, the single item is looked up locally and opened directly, and
				// a sync of that entity list is started; if the lookup does not return exactly one
				// item, the list opens instead.
				if (("entity".equals(target) || "instance".equals(target)) && StringUtils.isNotBlank(entityType)) {
					var categories = JsonUtils.getList(menuItem, "categories");
					
					// if the list has only 1 result, open the item
					int numResults = JsonUtils.getInteger(menuItem, "num_results", 0);
					if (numResults == 1) {
						var listFilter = new ListFilter(entityType);
						listFilter.subInstance = entityInstanceId;
						listFilter.categories = (java.util.List) categories;
						var list = Dao.getAllMin(getInstance(), listFilter);
						if (list.size() == 1) {
							startActivity(EntityActivity.newInstance(this, entityType, list.get(0).entityId, title));
							ServerService.getInstance().syncList(this, getInstance(), entityType, null);
							return;
						}
					}
					
					startActivity(ListActivity.newInstance(this, title, entityType, entityInstanceId, categories));
				} else if ("instance".equals(target) && StringUtils.isNotBlank(entityInstanceId)) {
					InstanceUtils.push(this, entityInstanceId, false);
					startActivity(MenuActivity.newInstance(this));
				}
			}
		}
	}			
	/**
	 * Only the two plan targets have bundled fallback images; any other target gets null.
	 */
	private Integer getImageResource(String target) {
		switch (target) {
			case "new_smart": return R.drawable.menu_plan;
			case "my_smart": return R.drawable.menu_agenda;
			default: return null;
		}
	}
	
	@Override
	public void onBackPressed() {
		var instanceList = InstanceUtils.list(this);
		if (!Utils.isGenericApp(this) && instanceList.size() == 1) {
			super.onBackPressed();
		} else if (instanceList.size() > 1) {
			InstanceUtils.pop(this);
			if (GeoApplication.getNumActivities() > 1) {
				super.onBackPressed();
			} else {
				startActivity(newInstance(this));
			}
		} else {
			InstanceUtils.pop(this);
			startActivity(SelectInstanceActivity.newInstance(this));
		}
	}
	
	public void verifyPreloadBtn() {
		if (getInstance() == null) {
			return;
		}		
		// Hides the download button once both data and images are downloaded, and drops the
		// reference so later calls do nothing.
		if (btnOffline != null && getInstance().get().downloadedData && getInstance().get().downloadedImages) {
			btnOffline.setVisibility(View.GONE);
			btnOffline = null;
		}
	}

	/**
	 * Gates run in order, and each one returns after showing its view, so at most one view is
	 * shown per call: licences, then login, then data version, then first download, and finally a
	 * background refresh.
	 */
	public void checks() {
		if (Utils.isActivityFinished(this)) {
			return;
		}
		if (getInstance() == null) {
			return;
		}
		if (!"true".equals(DataService.get(this, DataService.DataEnum.LICENSES))) {
			LicensesView.getInstance().show(this);
			return;
		}
		var instance = getInstance().get();
		boolean loginDisabled = JsonUtils.getBoolean(getInstance().getData(), "geo_login.disabled");
		boolean loginShow = JsonUtils.getBoolean(getInstance().getData(), "geo_login.show");
		boolean loginRequired = JsonUtils.getBoolean(getInstance().getData(), "geo_login.required");
		// Login is shown when it is not disabled and no user is signed in, and it is either
		// required or offered but not yet shown for this instance.
		if (!loginDisabled && Utils.getUser(this) == null && (loginRequired || (!instance.loginShown && loginShow))) {
			LoginView.getInstance().show(this);
			return;
		}
		// For an instance not at version 3 that has stored data, a sync is forced only when the
		// local instance object is missing, and checks stop here either way. With no stored data,
		// the version is simply set to 3 and saved, and the checks carry on.
		if (3 != instance.version) {
			if (Dao.hasInstanceData(getInstanceId())) {	
				var instanceObject = Dao.objects().query().equal(GeoObject_.entityType, "instance")
														 .equal(GeoObject_.entityId, instance.entityId)
														 .build().findFirst();
				if (instanceObject == null) {
					Logger.i("Version changed " + instance.version + " -> 3");
					SyncView.getInstance().show(this, true);
				}
				return;
			} else {
				Logger.i("Using version 3");
				instance.version = 3;
				Dao.instances().put(instance);
			}
		}
		// Until the download view has been shown once, it is offered instead of a refresh.
		if (!instance.downloadShown) {
			SyncView.getInstance().show(this, false);
		} else {
			// refresh the instance and redraw the menu if it was updated
			var oldUpdated = getInstance().get().updated;
			ServerService.getInstance().getGeoInstance(this, getInstanceId(), new ServerService.OnRequestedGeoInstance() {	
				@Override
				public void onData(GeoInstance geoInstance, boolean requestWithoutInternet) {
					var geoInstanceNew = new Instance(geoInstance);
					InstanceUtils.MAP.put(geoInstanceNew.getId(), geoInstanceNew);
					MenuActivity.this.setInstance(geoInstanceNew);
					// The fresh Instance is stored in the shared map and set on the activity
					// before showContent, so the rebuild uses it. A null or changed updated value
					// triggers the redraw.
					if (geoInstance.updated == null || !geoInstance.updated.equals(oldUpdated)) {
						showContent();
					}
				}
			});
		}
	}
}
