// Planner: the plan maker of StubServer, the small stand-in for the city guide's backend.
// It answers POST smarter.json from the instance's objects and the request: the objects that
// match the plan type, categories, sub-instances and travellers (include forces objects in,
// exclude keeps them out); scheduled objects on their own dates and times; located objects
// spread over the days in the time window, nearest to the start point first, each taking its
// average time, only while open (timetables, day 1 = Monday ... 7 = Sunday).
package stubserver;

import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import static stubserver.StubServer.ids;
import static stubserver.StubServer.map;
import static stubserver.StubServer.str;

class Planner {

    private static final int MAX_DAYS = 14;
    private static final Pattern BRACKETS = Pattern.compile("\\[([^\\]]*)\\]");

    private final Map<String, Object> config;
    private final List<Map<String, Object>> objects;
    private final Map<String, Object> params;
    private final LocalDate from, to;
    private final int timeFrom, timeTo;
    private final Set<String> include = new HashSet<>(), exclude = new HashSet<>();
    private final Map<LocalDate, List<Object[]>> days = new LinkedHashMap<>(); // per day: {start, end, entity, id}

    Planner(Map<String, Object> config, List<Map<String, Object>> objects, Map<String, Object> params, LocalDate today) {
        this.config = config;
        this.objects = objects;
        this.params = params;
        LocalDate f = date(str(params, "dateFrom"), today), t = date(str(params, "dateTo"), f);
        this.from = f;
        this.to = t.isBefore(f) ? f : t.isAfter(f.plusDays(MAX_DAYS - 1)) ? f.plusDays(MAX_DAYS - 1) : t;
        int tf = minutes(str(params, "timeFrom"), 9 * 60), tt = minutes(str(params, "timeTo"), 20 * 60);
        this.timeFrom = tf;
        this.timeTo = tt > tf ? tt : 24 * 60 - 1;
        params.forEach((key, value) -> {
            if (key.startsWith("include")) idSet(key, value, include);
            if (key.startsWith("exclude")) idSet(key, value, exclude);
        });
        for (LocalDate d = from; !d.isAfter(to); d = d.plusDays(1)) days.put(d, new ArrayList<>());
    }

    /** The answer: [{date, list:[{object:{entity,id}, schedule:[from,to]}]}], days without items left out. */
    List<Object> plan() {
        List<Map<String, Object>> located = new ArrayList<>();
        for (Map<String, Object> o : objects) {
            String key = o.get("entity") + "#" + o.get("id");
            if (exclude.contains(key) || !(include.contains(key) || matches(o))) continue;
            if (bound(o, "geo_schedule")) planScheduled(o);
            else if (bound(o, "geo_location") && o.get("geo_location") instanceof Map) located.add(o);
        }
        double[] start = startPoint();
        located.sort(Comparator.comparing((Map<String, Object> o) -> include.contains(o.get("entity") + "#" + o.get("id")) ? 0 : 1)
                .thenComparingDouble(o -> start == null ? 0 : distance(start, o)));
        List<LocalDate> dayList = new ArrayList<>(days.keySet());
        for (int d = 0; d < dayList.size(); d++) {
            LocalDate day = dayList.get(d);
            int now = timeFrom, placed = 0, share = (int) Math.ceil(located.size() / (double) (dayList.size() - d)); // an even share per day
            for (Map<String, Object> o : new ArrayList<>(located)) {
                if (placed == share) break;
                int duration = duration(o), at = fit(now, duration, days.get(day), opening(o, day));
                if (at < 0) continue;
                days.get(day).add(new Object[]{at, at + duration, o.get("entity"), o.get("id")});
                located.remove(o);
                now = at + duration;
                placed++;
            }
        }
        List<Object> answer = new ArrayList<>();
        days.forEach((day, items) -> {
            if (items.isEmpty()) return;
            items.sort(Comparator.comparingInt(i -> (Integer) i[0]));
            List<Object> list = new ArrayList<>();
            for (Object[] i : items) {
                list.add(map("object", map("entity", i[2], "id", i[3]), "schedule", List.of(hhmm((Integer) i[0]), hhmm((Integer) i[1]))));
            }
            answer.add(map("date", day.toString(), "list", list));
        });
        return answer;
    }

    private boolean matches(Map<String, Object> o) {
        String type = str(params, "type");
        if (type != null && !ids(smarter(o, "types")).contains(type)) return false;
        List<String> categories = ids(str(params, "categories"));
        if (!categories.isEmpty() && Collections.disjoint(categories, ids(o.get("categories")))) return false;
        List<String> subInstances = ids(str(params, "instances"));
        if (!subInstances.isEmpty() && Collections.disjoint(subInstances, ids(o.get("instances")))) return false;
        List<String> suits = ids(smarter(o, "people"));
        if (suits.isEmpty()) return true;
        for (String key : params.keySet()) { // people[adult_male]=2 needs "adult" (or "adult_male") among the object's people
            Matcher m = BRACKETS.matcher(key);
            if (key.startsWith("people") && m.find() && StubServer.num(params, key, 0) > 0) {
                String kind = m.group(1);
                if (!suits.contains(kind) && !suits.contains(kind.split("_")[0])) return false;
            }
        }
        return true;
    }

    /** A scheduled object goes once, on its first date in the range whose slot overlaps the time window. */
    @SuppressWarnings("unchecked")
    private void planScheduled(Map<String, Object> o) {
        Object schedule = o.get("geo_schedule");
        if (!(schedule instanceof Map)) return;
        for (Object d : (List<Object>) ((Map<String, Object>) schedule).getOrDefault("dates", List.of())) {
            Map<String, Object> slot = (Map<String, Object>) d;
            LocalDate day = date(String.valueOf(slot.get("day")), null);
            int start = minutes(String.valueOf(slot.get("time_from")), 0), end = endMinutes(String.valueOf(slot.get("time_to")));
            if (day != null && days.containsKey(day) && start < timeTo && end > timeFrom) {
                days.get(day).add(new Object[]{start, end, o.get("entity"), o.get("id")});
                return;
            }
        }
    }

    /** Earliest start from "at" that avoids the day's planned items, fits an opening slot (when the
     *  object has timetables) and ends within the window; -1 when there is none. */
    private int fit(int at, int duration, List<Object[]> planned, List<int[]> opening) {
        for (int guard = 0; guard < 50; guard++) {
            int next = at;
            for (Object[] p : planned) {
                if (next < (Integer) p[1] && next + duration > (Integer) p[0]) next = (Integer) p[1];
            }
            if (opening != null) {
                int open = -1;
                for (int[] slot : opening) {
                    int s = Math.max(next, slot[0]);
                    if (s + duration <= slot[1]) {
                        open = s;
                        break;
                    }
                }
                if (open < 0) return -1;
                next = open;
            }
            if (next == at) return at + duration <= timeTo ? at : -1;
            at = next;
        }
        return -1;
    }

    /** Opening slots of the object on that day, sorted; null when it has no timetables (always open). */
    @SuppressWarnings("unchecked")
    private List<int[]> opening(Map<String, Object> o, LocalDate day) {
        Object timetables = ((Map<String, Object>) o.get("geo_location")).get("timetables");
        if (!(timetables instanceof List) || ((List<Object>) timetables).isEmpty()) return null;
        List<int[]> slots = new ArrayList<>();
        for (Object t : (List<Object>) timetables) {
            Map<String, Object> tt = (Map<String, Object>) t;
            if (String.valueOf(day.getDayOfWeek().getValue()).equals(String.valueOf(tt.get("day")).replace(".0", ""))) {
                slots.add(new int[]{minutes(String.valueOf(tt.get("time_from")), 0), endMinutes(String.valueOf(tt.get("time_to")))});
            }
        }
        slots.sort(Comparator.comparingInt(s -> s[0]));
        return slots;
    }

    @SuppressWarnings("unchecked")
    private boolean bound(Map<String, Object> o, String binding) {
        for (Object e : (List<Object>) config.getOrDefault("entityList", List.of())) {
            Map<String, Object> entity = (Map<String, Object>) e;
            if (o.get("entity").equals(entity.get("id")) && ids(entity.get("binding")).contains(binding)) return true;
        }
        return false;
    }

    @SuppressWarnings("unchecked")
    private static Object smarter(Map<String, Object> o, String key) {
        return o.get("geo_smarter") instanceof Map ? ((Map<String, Object>) o.get("geo_smarter")).get(key) : null;
    }

    @SuppressWarnings("unchecked")
    private int duration(Map<String, Object> o) {
        Object rate = o.get("geo_smart_rate"), fallback = config.get("geo_smarter");
        Object minutes = rate instanceof Map ? ((Map<String, Object>) rate).get("average_time") : null;
        if (!(minutes instanceof Number) && fallback instanceof Map) minutes = ((Map<String, Object>) fallback).get("default_average_time");
        return minutes instanceof Number && ((Number) minutes).intValue() > 0 ? ((Number) minutes).intValue() : 60;
    }

    /** geoLocation.latitude/longitude, else the instance's geo_fence centre. */
    @SuppressWarnings("unchecked")
    private double[] startPoint() {
        String lat = str(params, "geoLocation.latitude"), lng = str(params, "geoLocation.longitude");
        try {
            if (lat != null && lng != null) return new double[]{Double.parseDouble(lat), Double.parseDouble(lng)};
        } catch (NumberFormatException ignored) {
        }
        if (config.get("geo_fence") instanceof Map) {
            Map<String, Object> fence = (Map<String, Object>) config.get("geo_fence");
            if (fence.get("center_latitude") instanceof Number && fence.get("center_longitude") instanceof Number) {
                return new double[]{((Number) fence.get("center_latitude")).doubleValue(), ((Number) fence.get("center_longitude")).doubleValue()};
            }
        }
        return null;
    }

    /** Great-circle distance in metres from the point to the object's location. */
    @SuppressWarnings("unchecked")
    private static double distance(double[] p, Map<String, Object> o) {
        Map<String, Object> location = (Map<String, Object>) o.get("geo_location");
        if (!(location.get("latitude") instanceof Number) || !(location.get("longitude") instanceof Number)) return Double.MAX_VALUE;
        double lat1 = Math.toRadians(p[0]), lat2 = Math.toRadians(((Number) location.get("latitude")).doubleValue());
        double dLat = lat2 - lat1, dLng = Math.toRadians(((Number) location.get("longitude")).doubleValue() - p[1]);
        double a = Math.pow(Math.sin(dLat / 2), 2) + Math.cos(lat1) * Math.cos(lat2) * Math.pow(Math.sin(dLng / 2), 2);
        return 2 * 6371000 * Math.asin(Math.min(1, Math.sqrt(a)));
    }

    /** Collects "type#id" from include[type][]=id (the app's flattened {type: [ids]} map). */
    private static void idSet(String key, Object value, Set<String> out) {
        Matcher m = BRACKETS.matcher(key);
        if (m.find()) ids(value).forEach(id -> out.add(m.group(1) + "#" + id));
    }

    private static LocalDate date(String text, LocalDate fallback) {
        try {
            return text == null ? fallback : LocalDate.parse(text.length() > 10 ? text.substring(0, 10) : text);
        } catch (RuntimeException e) {
            return fallback;
        }
    }

    private static int minutes(String hhmm, int fallback) {
        try {
            String[] parts = hhmm.trim().split(":");
            return Integer.parseInt(parts[0]) * 60 + Integer.parseInt(parts[1]);
        } catch (RuntimeException e) {
            return fallback;
        }
    }

    /** An end time of "00:00" (or none) means the end of the day, as the app reads it. */
    private static int endMinutes(String hhmm) {
        int end = minutes(hhmm, 0);
        return end == 0 ? 24 * 60 - 1 : end;
    }

    private static String hhmm(int minutes) {
        return String.format("%02d:%02d", minutes / 60, minutes % 60);
    }
}
