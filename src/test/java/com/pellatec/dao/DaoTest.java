/*
 * Exercises Dao's queries on stored objects, using Valencia data fetched from the test server and
 * saved as a list sync saves it. Each test first calls sync, which pushes the city instance, waits
 * for its asynchronous load and stores page 0 of each named type. Filters are then built on
 * ListFilter and read back through Dao.getAll. The flag and event helpers change or add stored
 * objects, so favourites, check-ins and dated schedules are tested without the UI.
 */
package com.pellatec.dao;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.pellatec.AppTestBase;
import com.pellatec.model.GeoObject;
import com.pellatec.model.Instance;
import com.pellatec.model.ListFilter;
import com.pellatec.service.ServerService;
import com.pellatec.utils.InstanceUtils;
import com.pellatec.utils.JsonUtils;

import org.junit.Test;

import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;

/** The stored lists: Dao's filters, the schedule rules, paging's end and Dao.disable. */
public class DaoTest extends AppTestBase {

    @Test
    public void filtersNarrowTheStoredObjects() {
        Instance city = sync("place");
        ListFilter f = new ListFilter("place");
        // With no sort set, the expected order is the order of the synced page, not alphabetical.
        assertEquals(Arrays.asList("Valencia Cathedral", "Ciutat de les Arts i les Ciències", "Llotja de la Seda", "Mercat Central",
                "Torres de Serranos", "Plaça de la Mare de Déu"), names(Dao.getAll(city, f)));
        f.sort = ListFilter.SortEnum.ALPHA;
        assertEquals("Ciutat de les Arts i les Ciències", names(Dao.getAll(city, f)).get(0));
        // The search matches inside the name regardless of case: "serr" finds "Serranos".
        f.searchText = "serr";
        assertEquals(Arrays.asList("Torres de Serranos"), names(Dao.getAll(city, f)));
        f = alpha("place");
        f.subInstance = "oldtown";
        assertEquals(5, Dao.getAll(city, f).size());
        f = alpha("place");
        // Together with the sub-instance, the two categories narrow the five old-town places to
        // three.
        f.categories = Arrays.asList("markets", "family");
        f.subInstances = Arrays.asList("oldtown");
        assertEquals(Arrays.asList("Mercat Central", "Plaça de la Mare de Déu", "Torres de Serranos"), names(Dao.getAll(city, f)));
        f = alpha("place");
        // This is a bounding box: only the Arts and Sciences city lies within latitude 39.45 to
        // 39.46 and longitude -0.36 to -0.34.
        f.minLat = 39.45;
        f.maxLat = 39.46;
        f.minLng = -0.36;
        f.maxLng = -0.34;
        assertEquals(Arrays.asList("Ciutat de les Arts i les Ciències"), names(Dao.getAll(city, f)));

        // flag edits the stored copies directly, so the show filters below see flags that no
        // screen set.
        flag("p-lonja", o -> o.favorite = true);
        flag("p-cathedral", o -> o.checkin = true);
        f = alpha("place");
        f.show = ListFilter.ShowEnum.FAVORITES;
        assertEquals(Arrays.asList("Llotja de la Seda"), names(Dao.getAll(city, f)));
        f.show = ListFilter.ShowEnum.CHECKINS;
        assertEquals(Arrays.asList("Valencia Cathedral"), names(Dao.getAll(city, f)));
        f.show = ListFilter.ShowEnum.SMART;
        // Nothing is planned in this test, so the SMART filter yields an empty list.
        assertEquals(Collections.emptyList(), Dao.getAll(city, f));
    }

    @Test
    public void schedulesListUpcomingDatesInDateOrderAndTheDaysTimes() {
        Instance city = sync("event");
        String inTwoDays = LocalDate.now().plusDays(2).toString();
        // Three events are saved next to the synced page: one in two days, one yesterday, and one
        // today from 00:00 to 00:01, which has normally ended when the test runs.
        Dao.saveList(app(), city, "event", 0, Map.of("list", Arrays.asList(
                event("e-swim", "Early swim", inTwoDays, "08:00", "09:00"),
                event("e-past", "Yesterday's fair", LocalDate.now().minusDays(1).toString(), "10:00", "12:00"),
                event("e-dawn", "Dawn walk", LocalDate.now().toString(), "00:00", "00:01"))), false);
        ListFilter f = new ListFilter("event");
        f.sort = ListFilter.SortEnum.DATE;
        // Date order keeps only upcoming dates. The past fair and today's ended dawn walk are left
        // out, and Early swim falls among the synced events by its date.
        assertEquals(Arrays.asList("Jazz in the Cathedral square", "Early swim", "Guided tour of the Silk Exchange", "Night food market"),
                names(Dao.getAll(city, f)));
        // Setting day keeps only the events with a date on that day.
        f.day = inTwoDays;
        assertEquals(Arrays.asList("Early swim", "Guided tour of the Silk Exchange"), names(Dao.getAll(city, f)));
        f.sort = ListFilter.SortEnum.RELEVANT;
        // RELEVANT reorders the same two events of that day; Early swim carries priority 1 as set
        // by event.
        assertEquals(Arrays.asList("Guided tour of the Silk Exchange", "Early swim"), names(Dao.getAll(city, f)));
        f.day = LocalDate.now().toString();
        // Today's only event is the dawn walk, which has ended, so the day comes back empty.
        assertEquals(Collections.emptyList(), Dao.getAll(city, f));
        f.day = null;
        // Index 100 lies past the end of the stored list, so the result is an empty page rather
        // than an error.
        f.index = 100;
        assertEquals(Collections.emptyList(), Dao.getAll(city, f));
    }

    @Test
    public void pagingEndsAndDisableDropsWhatTheServerNoLongerLists() {
        Instance city = sync("place", "event");
        ListFilter f = new ListFilter("place");
        f.index = 100;
        assertEquals(Collections.emptyList(), Dao.getAll(city, f));
        // Only the listed ids stay enabled for the city's places; the others are marked disabled,
        // as p-arts shows below.
        Dao.disable("city", "place", Arrays.asList("p-cathedral", "p-lonja"));
        assertEquals(Arrays.asList("Valencia Cathedral", "Llotja de la Seda"), names(Dao.getAll(city, new ListFilter("place"))));
        assertTrue(!Dao.getGeoObject("city", "place", "p-arts").enabled);
        // An empty list disables every stored place of the city, while the synced events stay
        // untouched.
        Dao.disable("city", "place", new ArrayList<>());
        assertEquals(Collections.emptyList(), Dao.getAll(city, new ListFilter("place")));
        assertEquals(3, Dao.getAll(city, new ListFilter("event")).size());
    }

    /** Valencia with the first page of each type stored, as a list sync stores it. */
    private Instance sync(String... types) {
        // get hands over the Instance through a callback, so a one-element array carries it out of
        // the lambda and waitFor blocks until it arrives.
        InstanceUtils.push(app(), "city", true);
        Instance[] city = new Instance[1];
        InstanceUtils.get(app(), "city", instance -> city[0] = instance);
        waitFor("Valencia", () -> city[0] != null);
        for (String type : types) {
            // The page is fetched as JSON and parsed back into a map, the form saveList takes.
            String page = ServerService.getInstance().loadList(app(), city[0], type, 0, false).getJson();
            Dao.saveList(app(), city[0], type, 0, JsonUtils.fromJson(page), false);
        }
        return city[0];
    }

    private static ListFilter alpha(String entity) {
        ListFilter f = new ListFilter(entity);
        f.sort = ListFilter.SortEnum.ALPHA;
        return f;
    }

    /**
     * Changes a stored place and writes it back through Dao.objects().put, so later queries read
     * the change.
     */
    private static void flag(String id, java.util.function.Consumer<GeoObject> change) {
        GeoObject o = Dao.getGeoObject("city", "place", id);
        change.accept(o);
        Dao.objects().put(o);
    }

    /**
     * Builds the map shape saveList reads: one geo_schedule date with its day and times. Map.of
     * rejects null values, so every field must be given.
     */
    private static Map<String, Object> event(String id, String name, String day, String from, String to) {
        return Map.of("id", id, "name", name, "enabled", true, "priority", 1,
                "geo_schedule", Map.of("dates", List.of(Map.of("day", day, "time_from", from, "time_to", to))));
    }

    /**
     * The names keep the query's order, so assertions on them also check the sorting.
     */
    private static List<String> names(List<GeoObject> list) {
        List<String> names = new ArrayList<>();
        for (GeoObject o : list) names.add(o.name);
        return names;
    }
}
