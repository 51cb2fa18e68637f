/*
 * Wraps an ObjectBox store holding geo instances, objects, planned days, errors and data; init
 * must run once with the application before any other call, since every box lookup goes through
 * the static boxStore. saveList writes server lists by mapping each JSON item onto a GeoObject,
 * found by instance, entity type and id or else newly made, inside one transaction. Reads build
 * their conditions in prepareQuery: getAll loads every match for schedule entities, drops ended
 * ones and can sort them by time or start date, while other entities are paged 100 at a time.
 * disable switches off enabled objects that are absent from a given id list.
 */
package com.pellatec.dao;

import android.content.Context;

import com.pellatec.GeoApplication;
import com.pellatec.model.GeoData;
import com.pellatec.model.GeoError;
import com.pellatec.model.GeoInstance;
import com.pellatec.model.GeoInstance_;
import com.pellatec.model.GeoObject;
import com.pellatec.model.GeoObject_;
import com.pellatec.model.Instance;
import com.pellatec.model.ListFilter;
import com.pellatec.model.MyObjectBox;
import com.pellatec.model.SmartDay;
import com.pellatec.service.ServerService;
import com.pellatec.utils.DateUtils;
import com.pellatec.utils.JsonUtils;
import com.pellatec.utils.StringUtils;
import com.pellatec.utils.generic.Logger;
import com.pellatec.utils.rest.Request;
import com.google.gson.Gson;

import io.objectbox.Box;
import io.objectbox.BoxStore;
import io.objectbox.query.QueryBuilder;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;

public class Dao {
	
	/**
	 * Set by init; every box accessor below depends on it.
	 */
	private static BoxStore boxStore;
	
	public static void init(final GeoApplication c) {
		boxStore = MyObjectBox.builder().androidContext(c).build();
	}
	
	private static <T> Box<T> get(Class<T> type) {
		return boxStore.boxFor(type);
	}
	
	public static Box<GeoInstance> instances() {
		return get(GeoInstance.class);
	}
	public static Box<GeoObject> objects() {
		return get(GeoObject.class);
	}
	public static Box<SmartDay> days() {
		return get(SmartDay.class);
	}
	public static Box<GeoError> errors() {
		return get(GeoError.class);
	}
	public static Box<GeoData> data() {
		return get(GeoData.class);
	}
	
    // --------------------------------------------------------------------
    
	public static GeoInstance getGeoInstance(String instanceId) {
		// Get-or-create: a missing instance is stored at once, so later calls find the same
		// record.
		GeoInstance i = searchGeoInstance(instanceId);
		if(i == null) {
			i = new GeoInstance(instanceId);
			Dao.instances().put(i);
		}
		return i;
	}
	private static GeoInstance searchGeoInstance(String instanceId) {
		if(StringUtils.isBlank(instanceId)) {
			throw new RuntimeException("Instance id required in searchGeoInstance");
		}
		return Dao.instances().query().equal(GeoInstance_.entityId, instanceId).build().findFirst();
	}
	
    // --------------------------------------------------------------------
    
	public static GeoObject getGeoObject(String instance, String entity, String id) {
		// A newly made object is returned without being stored; callers such as saveList put it
		// themselves.
		GeoObject o = searchGeoObject(instance, entity, id);
		return o == null ? new GeoObject(instance, entity, id) : o;
	}
	private static GeoObject searchGeoObject(String instance, String entity, String id) {
		if(StringUtils.isBlank(entity) || StringUtils.isBlank(id) || StringUtils.isBlank(instance)) {
			Logger.e("Entity, id, instance required in searchGeoObject: " + instance + " - " + entity + " - " + id);
			// Blank keys give a placeholder with "-" fields instead of a query, so getGeoObject
			// returns that placeholder.
			return new GeoObject("-", "-", "-");
		}
		return Dao.objects().query()
			.equal(GeoObject_.entityType, entity)
			.equal(GeoObject_.entityId, id)
			.equal(GeoObject_.instance, instance)
			.build().findFirst();
	}
	
	/**
	 * Copies the JSON fields onto the object without storing it.
	 */
	public static void setGeoObjectData(Instance instance, GeoObject o, Object json) {
		o.name = JsonUtils.getString(json, "name");
		o.enabled = JsonUtils.getBoolean(json, "enabled");
		o.priority = JsonUtils.getInteger(json, "priority", 0);
		o.categories = JsonUtils.getString(json, "categories");
		Object gs = JsonUtils.get(json, "geo_schedule.dates");
		if(gs != null) {
			// days becomes the comma-joined "day" values, e.g. entries with days A and B give
			// "A,B"; prepareQuery matches f.day against this text. When the list is absent or
			// empty, o.days keeps its previous value.
			List<Object> dates = JsonUtils.getListByObject(gs, null);
			if(dates.size() > 0) {
				List<String> days = new ArrayList<>();
				for(Object date: dates) {
					days.add(JsonUtils.getString(date, "day"));
				}
				o.days = StringUtils.join(days, ",");
			}
		}
		o.latitude = JsonUtils.getDouble(json, "geo_location.latitude");
		o.longitude = JsonUtils.getDouble(json, "geo_location.longitude");
		o.radius = JsonUtils.getInteger(json, "geo_fence.radius");
		o.instance = instance.getId();
		String subInstances = JsonUtils.getString(json, "instances");
		o.subInstances = instance.parseSubInstances(instance.getId(), subInstances);
	}
	
    // --------------------------------------------------------------------
	
	public static void saveList(final Context c, final Instance instance, final String entity, final int index, final Object rawData, final boolean preload) {
		// Null raw data writes nothing, not even the etag.
		if(rawData ==  null) {
			return;
		}
		final long start = System.currentTimeMillis();
		// In preload mode the list etag and each item's etag are saved under their cache keys, and
		// the full item JSON is stored too.
		if(preload) {
			String etag = JsonUtils.getString(rawData, "etag");
			if(StringUtils.isNotBlank(etag)) {
				Request.saveEtagData(c, ServerService.getCacheKeyList(instance.getId(), entity, index, preload), etag, null);
			}
		}
		final List<Object> list = JsonUtils.getList(rawData, "list");
		// All lookups and the single batch put run in one transaction.
		boxStore.runInTx(new Runnable(){
		    public void run() {
		    	// today is read once and shared by every item in the batch.
		    	String today = StringUtils.getDateServer();
		    	Gson gson = new Gson();
		    	List<GeoObject> entityList = new ArrayList<>();
		    	for(Object o: list) {
		    		String id = JsonUtils.getString(o, "id");
		    		GeoObject d = Dao.getGeoObject(instance.getId(), entity, id);
		    		String json = gson.toJson(o);
		    		if(preload) {
		    			String etag = JsonUtils.getString(o, "etag");
						if(StringUtils.isNotBlank(etag)) {
							Request.saveEtagData(c, ServerService.getCacheKeyObject(instance.getId(), entity, id), etag, null);
						}
						d.setJson(json, today);
		    		}
		    		// The list JSON is stored for every item, preload or not.
		    		d.setJsonList(json, today);
		    		Dao.setGeoObjectData(instance, d, o);
		    		entityList.add(d);
		    	}
		    	Dao.objects().put(entityList);
		    }
		});
		Logger.i("Updated " + list.size() + " " + entity + " in " + (System.currentTimeMillis() - start) + " ms");
	}
	
    // --------------------------------------------------------------------
	
	public static boolean hasInstanceData(String instance) {
		// find(0, 1) fetches at most one object, enough to tell whether any exist.
		List<GeoObject> obj = Dao.objects().query().equal(GeoObject_.instance, instance).build().find(0, 1);
		if(obj.size() > 0) {
			Logger.i("Instance " + instance + " has data");
			return true;
		} else {
			return false;
		}
	}
	
	/**
	 * actives holds entity ids; each enabled object of this entity and instance whose id is
	 * missing from it is disabled and saved on its own, and the count is logged.
	 */
	public static void disable(String instance, String entity, List<String> actives) {
		if(StringUtils.isBlank(entity)) {
			return;
		}
		int count = 0;
		List<GeoObject> list = Dao.objects().query()
		.equal(GeoObject_.entityType, entity)
		.equal(GeoObject_.enabled, true)
		.equal(GeoObject_.instance, instance)
		.build().find();
		for(GeoObject o: list) {
			if(!actives.contains(o.entityId)) {
				o.enabled = false;
				Dao.objects().put(o);
				count ++;
			}
		}
		if(count > 0) {
			Logger.i("Disabled " + count + " " + entity);
		}
	}
	
    // --------------------------------------------------------------------
	
	public static List<GeoObject> getAll(String instance) {
		return Dao.objects().query().equal(GeoObject_.instance, instance).build().find();
	}
	
	public static List<GeoObject> getAllLocations(String instance) {
		// Matches objects whose location flag is false and whose latitude is set.
		return Dao.objects().query().equal(GeoObject_.instance, instance)
			.equal(GeoObject_.location, false)
			.notNull(GeoObject_.latitude)
			.build().find();
	}
	
	public static List<GeoObject> getAll(Instance instance, ListFilter f) {
		QueryBuilder<GeoObject> builder = prepareQuery(instance, f);
		// RELEVANT sorts by priority descending first; name is always added as the next sort key.
		if(f.sort == ListFilter.SortEnum.RELEVANT) {
			builder = builder.orderDesc(GeoObject_.priority);
		}
		builder = builder.order(GeoObject_.name);
		// Schedule entities are not paged: index 0 returns every match and any higher index
		// returns an empty list.
		if(instance.isGeoSchedule(f.entity)) {
			if(f.index > 0) {
				return new ArrayList<>();
			}
			List<GeoObject> list = builder.build().find();
			if(StringUtils.isNotBlank(f.day)) {
				List<GeoObject> notEnded = new ArrayList<>();
				Date filterDay = DateUtils.parse("yyyy-MM-dd", f.day);
				if(filterDay != null) {
					// When the filter day is today, the current time replaces the parsed day, so
					// items that ended earlier today are dropped.
					if(DateUtils.isSameDay(filterDay, new Date())) {
						filterDay = new Date();
					}
					for(GeoObject o: list) {
						Date endDay = JsonUtils.getScheduleDateEnd(o, f.day);
						// An object is kept only if its end for that day exists and lies after the
						// reference time; objects without an end are dropped.
						if(endDay != null && filterDay.before(endDay)) {
							notEnded.add(o);
						}
					}
					list = notEnded;
				}
			} else {
				// Without a day filter, each object's overall schedule end is compared with the
				// current time.
				Date filterDay = new Date();
				List<GeoObject> notEnded = new ArrayList<>();
				for(GeoObject o: list) {
					Date endDay = JsonUtils.getScheduleDateEnd(o);
					if(endDay != null && filterDay.before(endDay)) {
						notEnded.add(o);
					}
				}
				list = notEnded;
			}
			if(f.sort == ListFilter.SortEnum.DATE) {
				if(StringUtils.isNotBlank(f.day)) {
					Collections.sort(list, new Comparator<GeoObject>() {
			            @Override
			            public int compare(GeoObject g1, GeoObject g2)
			            {
			            	// The schedule time is cached in tmp on the object and not cleared, so
			            	// each object is computed once per sort and a later sort reuses the
			            	// stored value.
			            	if(g1.tmp == null) {
			            		g1.tmp = JsonUtils.getScheduleTime(g1, f.day);
			            	}
			            	if(g2.tmp == null) {
			            		g2.tmp = JsonUtils.getScheduleTime(g2, f.day);
			            	}
			                return g1.tmp.compareTo(g2.tmp);
			            }
			        });
				} else {
					Collections.sort(list, new Comparator<GeoObject>() {
	                    @Override
	                    public int compare(GeoObject g1, GeoObject g2)
	                    {
	                    	// Same caching as above, using tmp2 for the schedule start date.
	                    	if(g1.tmp2 == null) {
	                    		g1.tmp2 = JsonUtils.getScheduleDateStart(g1);
	                    	}
	                    	if(g2.tmp2 == null) {
	                    		g2.tmp2 = JsonUtils.getScheduleDateStart(g2);
	                    	}
	                        return g1.tmp2.compareTo(g2.tmp2);
	                    }
	                });
				}
			}
			return list;
		} else {
			// f.index is an item offset here, with at most 100 results per page.
			return builder.build().find(f.index, 100);
		}
	}
	
	public static List<GeoObject> getAllMin(Instance instance, ListFilter f) {
		// Same filters, but returns at most two matches.
		return prepareQuery(instance, f).build().find(0, 2);
	}
	
	private static QueryBuilder<GeoObject> prepareQuery(Instance instance, ListFilter f) {
		QueryBuilder<GeoObject> builder = Dao.objects().query()
				.equal(GeoObject_.entityType, f.entity)
				.equal(GeoObject_.enabled, true)
				.equal(GeoObject_.instance, instance.getId());
		if(StringUtils.isNotBlank(f.searchText)) {
			builder = builder.contains(GeoObject_.name, f.searchText);
		}
		if(StringUtils.isNotBlank(f.day)) {
			// Substring match against the comma-joined days text written by setGeoObjectData.
			builder = builder.contains(GeoObject_.days, f.day);
		}
		if(f.show != null) {
			List<String> ids = f.show.getIds(f.entity);
			// An empty id list adds no restriction.
			if(ids.size() > 0) {
				builder = builder.in(GeoObject_.entityId, ids.toArray(new String[ids.size()]));
			}
		}
		// The box is tested only on minLat, so the other three bounds must be set along with it;
		// the comparisons are strict, so points exactly on an edge are excluded.
		if(f.minLat != null) {
			builder = builder
					.greater(GeoObject_.latitude, f.minLat)
					.greater(GeoObject_.longitude, f.minLng)
					.less(GeoObject_.latitude, f.maxLat)
					.less(GeoObject_.longitude, f.maxLng);
		}
		if(f.categories != null && f.categories.size() > 0) {
			boolean first = true;
			// One contains condition is added per category, with or() placed before each one after
			// the first.
			for(String cat: f.categories) {
				if(!first) {
					builder = builder.or();
				}
				builder = builder.contains(GeoObject_.categories, cat);
				first = false;
			}
		}
		if(StringUtils.isNotBlank(f.subInstance)) {
			builder = builder.contains(GeoObject_.subInstances, f.subInstance);
		}
		if(f.subInstances != null && f.subInstances.size() > 0) {
			boolean first = true;
			// Sub-instances are combined the same way as categories, after the single subInstance
			// condition above.
			for(String si: f.subInstances) {
				if(!first) {
					builder = builder.or();
				}
				builder = builder.contains(GeoObject_.subInstances, si);
				first = false;
			}
		}
		return builder;
	}
	
}
