// Stands in for the app's server: parks with posts, meets and attending, alerts, services, nearby queries,
// reference data (cities, breeds, emergency calls, html content) and the geocoding calls.
package stubserver;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.*;

final class PlaceApi extends StubServer.Handlers {
    private static final double NEARBY_KM = 10;
    private static final int PAGE = 20;
    /** A meet invitation's status once its dog goes: the meet rows read 2 as going. */
    private static final int GOING = 2;
    private static final String[] FLAGS = {"has_facilities", "has_water", "has_fence", "has_bench", "has_grass", "has_shadow", "has_sand"};

    PlaceApi(Store s) { super(s); }

    @Override
    Object handle(StubServer.Req r) {
        if (r.is("GET", "cities") || r.is("GET", "emergency_calls")) return s.table(r.segs[0]);
        if (r.is("GET", "dogs/breeds")) return s.table("breeds");
        if (r.is("GET", "html_content/#")) {
            JSONArray all = s.table("html_content");
            for (int i = 0; i < all.length(); i++) if (all.optJSONObject(i).optLong("id") == r.id(0)) return all.optJSONObject(i);
            throw new StubServer.ApiError(404, "Content not found");
        }
        if (r.is("GET", "maps/api/geocode/json")) return geocode(r);
        if (r.segs.length == 2 && r.segs[0].equals("location_services") && r.method.equals("GET")) return nearby(r, r.segs[1]);
        if (r.segs.length > 0 && r.segs[0].equals("parks") || r.is("POST", "approvals/parks")) return parks(r, r.me());
        if (r.is("POST", "poisoners") || r.is("POST", "whistle")) {
            Store.Alert a = new Store.Alert();
            a.whistle = r.segs[0].equals("whistle");
            a.lat = Double.parseDouble(r.need("lat")); a.lng = Double.parseDouble(r.need("lng"));
            a.userId = r.me().id; a.title = Objects.toString(r.text("comment"), "");
            return s.alertJson(s.add(s.alerts, a), r.me());
        }
        if (r.is("POST", "poisoners/#") || r.is("POST", "whistle/#")) {
            Store.Alert a = found(s.alerts.get(r.id(0)), "Report");
            Store.User me = r.me();
            if (a.whistle != r.segs[0].equals("whistle")) throw new StubServer.ApiError(404, "Report not found");
            if (!a.thanks.remove(me.id)) {
                a.thanks.add(me.id);
                s.notify(a.userId, me, a.whistle ? 10 : 7, a.id, s.firstDog(me.id), DogApi.name(me) + " thanked you for your report");
            }
            return s.alertJson(a, me);
        }
        if (r.segs.length > 0 && r.segs[0].equals("services") || r.is("POST", "approvals/services")) return services(r, r.me());
        return null;
    }

    private Object parks(StubServer.Req r, Store.User me) {
        if (r.is("GET", "parks")) return list(json(s.parks.values(), me));
        if (r.is("POST", "parks") || r.is("POST", "approvals/parks")) {
            r.need("name"); r.need("lat"); r.need("lng");
            return s.parkJson(editPark(s.add(s.parks, new Store.Park()), r), me);
        }
        Store.Park park = found(r.segs.length > 1 && r.segs[1].matches("\\d+") ? s.parks.get(Long.valueOf(r.segs[1])) : null, "Park");
        if (r.is("GET", "parks/#")) return s.parkJson(park, me);
        if (r.is("POST", "parks/#")) return s.parkJson(editPark(park, r), me);
        if (r.is("DELETE", "parks/#")) return s.parkJson(s.parks.remove(park.id), me);
        if (r.is("POST", "parks/#/rating")) {
            int rating = Integer.parseInt(r.need("rating"));
            if (rating < 1 || rating > 5) throw new StubServer.ApiError(400, "rating must be 1 to 5");
            park.ratings.put(me.id, rating);
            return s.parkJson(park, me);
        }
        if (r.is("GET", "parks/#/attending")) {
            long hourNow = System.currentTimeMillis() / 3600000L * 3600000L;
            List<Store.Attendee> l = new ArrayList<>();
            for (Store.Attendee a : park.attendees) if (a.hour.getTime() >= hourNow && s.dogs.containsKey(a.dogId)) l.add(a);
            l.sort(Comparator.comparing(a -> a.hour));
            JSONArray out = new JSONArray();
            for (Store.Attendee a : l) out.put(Store.obj("id", a.id, "hour", Store.time(a.hour), "dog", s.dogJson(s.dogs.get(a.dogId), me, true)));
            return out;
        }
        if (r.is("POST", "parks/#/attending")) {
            Store.Dog d = found(s.dogs.get(r.num("dog_id")), "Dog");
            if (!d.owners.contains(me.id) && !d.walkers.contains(me.id)) throw new StubServer.ApiError(403, "Not your dog");
            Date hour = new Date(found(r.date("date"), "Date").getTime() / 3600000L * 3600000L);
            for (Store.Attendee a : park.attendees) if (a.dogId == d.id && a.hour.equals(hour)) return Store.obj("id", a.id);
            Store.Attendee a = new Store.Attendee();
            a.id = s.nextId++; a.dogId = d.id; a.hour = hour;
            park.attendees.add(a);
            return Store.obj("id", a.id, "hour", Store.time(hour));
        }
        if (r.is("GET", "parks/#/dogs")) {
            JSONArray a = new JSONArray();
            for (Store.Walk w : s.walks.values()) {
                Store.Loc l = w.end == null && !w.locs.isEmpty() ? w.locs.get(w.locs.size() - 1) : null;
                if (l != null && Store.km(park.lat, park.lng, l.lat, l.lng) <= Math.max(park.radius, 0.1)) a.put(walking(w, me));
            }
            return a;
        }
        if (r.is("GET", "parks/#/posts") || r.is("GET", "parks/#/events")) {
            int kind = r.segs[2].equals("posts") ? Store.Post.PARK_POST : Store.Post.EVENT;
            Date before = r.date("timestamp");
            List<Object> l = new ArrayList<>();
            List<Store.Post> all = new ArrayList<>(s.posts.values());
            Collections.reverse(all);
            for (Store.Post p : all)
                if (p.kind == kind && p.parkId == park.id && (before == null || p.created.before(before)) && l.size() < PAGE)
                    l.add(s.postJson(p, me, true));
            return list(l);
        }
        if (r.is("POST", "parks/#/posts") || r.is("POST", "parks/#/events")) {
            Store.Post p = new Store.Post(r.segs[2].equals("posts") ? Store.Post.PARK_POST : Store.Post.EVENT);
            p.parkId = park.id; p.userId = me.id;
            Store.Dog mine = s.firstDog(me.id);
            p.dogId = mine == null ? null : mine.id;
            if (p.kind == Store.Post.EVENT) r.need("time_of_event");
            s.add(s.posts, p);
            return new StubServer.Created(s.postJson(editPost(p, r, me), me, true));
        }
        if (r.is("POST", "parks/#/posts/#") || r.is("POST", "parks/#/events/#")) {
            Store.Post p = post(park, r);
            if (p.userId != me.id) throw new StubServer.ApiError(403, "Not your post");
            return s.postJson(editPost(p, r, me), me, true);
        }
        if (r.is("DELETE", "parks/#/events/#")) {
            Store.Post p = post(park, r);
            if (p.userId != me.id) throw new StubServer.ApiError(403, "Not your meet");
            JSONObject o = s.postJson(p, me, true);
            s.posts.remove(p.id);
            return o;
        }
        if (r.is("POST", "parks/#/events/#/join")) {
            Store.Post p = post(park, r);
            Store.Dog mine = s.firstDog(me.id);
            for (Store.Request q : p.invited)
                if (s.dogs.containsKey(q.dogId) && s.dogs.get(q.dogId).owners.contains(me.id)) {
                    q.status = GOING;
                    q.userId = me.id;
                    return invitation(q, me);
                }
            if (mine == null) throw new StubServer.ApiError(400, "You need a dog to join a meet");
            if (!p.isPublic) throw new StubServer.ApiError(403, "This meet is private");
            Store.Request q = new Store.Request();
            q.id = s.nextId++; q.dogId = mine.id; q.userId = me.id; q.status = GOING;
            p.invited.add(q);
            s.notify(p.userId, me, 24, p.id, mine, DogApi.name(me) + " is going to your meet");
            return invitation(q, me);
        }
        return null;
    }

    private Store.Post post(Store.Park park, StubServer.Req r) {
        Store.Post p = s.posts.get(r.id(1));
        int kind = r.segs[2].equals("posts") ? Store.Post.PARK_POST : Store.Post.EVENT;
        if (p == null || p.kind != kind || p.parkId != park.id) throw new StubServer.ApiError(404, "Post not found");
        return p;
    }

    private JSONObject invitation(Store.Request q, Store.User me) {
        return Store.obj("id", q.id, "status", q.status, "dog", s.dogJson(s.dogs.get(q.dogId), me, false), "user", s.userJson(me, me, false));
    }

    private Store.Post editPost(Store.Post p, StubServer.Req r, Store.User me) {
        if (r.text("title") != null) p.title = r.text("title");
        if (r.text("image_path") != null) p.picture = r.text("image_path");
        if (p.kind != Store.Post.EVENT) return p;
        if (r.text("time_of_event") != null) p.timeOfEvent = r.date("time_of_event");
        if (r.text("is_public") != null) p.isPublic = r.bool("is_public");
        if (r.p.containsKey("csv_invited_dogs")) {
            List<Store.Request> keep = new ArrayList<>();
            for (String id : r.p.get("csv_invited_dogs").split(",")) {
                if (id.trim().isEmpty()) continue;
                Store.Dog d = found(s.dogs.get(Long.valueOf(id.trim())), "Dog " + id);
                Store.Request q = null;
                for (Store.Request old : p.invited) if (old.dogId == d.id) q = old;
                if (q == null) {
                    q = new Store.Request();
                    q.id = s.nextId++; q.dogId = d.id;
                    q.userId = d.owners.isEmpty() ? null : d.owners.get(0);
                    s.notifyOwners(d, me, 21, p.id, d, DogApi.name(me) + " invites " + d.name + " to a meet");
                }
                keep.add(q);
            }
            p.invited.clear();
            p.invited.addAll(keep);
        }
        return p;
    }

    private Store.Park editPark(Store.Park p, StubServer.Req r) {
        if (r.text("name") != null) p.name = r.text("name");
        if (r.text("address") != null) p.address = r.text("address");
        if (r.text("lat") != null) p.lat = r.dbl("lat");
        if (r.text("lng") != null) p.lng = r.dbl("lng");
        if (r.text("radius") != null) p.radius = r.dbl("radius");
        for (String f : FLAGS) if (r.text(f) != null) p.flags.put(f, r.bool(f));
        return p;
    }

    private JSONObject walking(Store.Walk w, Store.User me) {
        return Store.obj("id", w.id, "dog", s.dogJson(s.dogs.get(w.dogId), me, true), "walking_user", s.userJson(s.users.get(w.userId), me, true));
    }

    private List<Object> json(Collection<?> items, Store.User me) {
        List<Object> l = new ArrayList<>();
        for (Object o : items) {
            if (o instanceof Store.Park) l.add(s.parkJson((Store.Park) o, me));
            else if (o instanceof Store.Alert) l.add(s.alertJson((Store.Alert) o, me));
            else l.add(s.serviceJson((Store.Service) o, me));
        }
        return l;
    }

    private Object nearby(StubServer.Req r, String what) {
        Store.User me = r.me();
        double lat = Double.parseDouble(r.need("lat")), lng = Double.parseDouble(r.need("lng"));
        JSONArray a = new JSONArray();
        switch (what) {
            case "dogs_nearby":
                for (Store.Walk w : s.walks.values()) {
                    Store.Loc l = w.end == null && !w.locs.isEmpty() ? w.locs.get(w.locs.size() - 1) : null;
                    if (l != null && Store.km(lat, lng, l.lat, l.lng) <= NEARBY_KM) a.put(walking(w, me));
                }
                return a;
            case "users_nearby":
                for (Store.User u : s.users.values())
                    if (u != me && u.lat != null && u.mapVisibility != 2 && Store.km(lat, lng, u.lat, u.lng) <= NEARBY_KM)
                        a.put(Store.obj("id", u.id, "lat", u.lat, "lng", u.lng));
                return a;
            case "parks_nearby":
                List<Store.Park> parks = new ArrayList<>();
                for (Store.Park p : s.parks.values()) if (Store.km(lat, lng, p.lat, p.lng) <= NEARBY_KM) parks.add(p);
                return list(json(parks, me));
            case "poisoners_nearby":
            case "whistles_nearby":
                List<Store.Alert> alerts = new ArrayList<>();
                for (Store.Alert al : s.alerts.values())
                    if (al.whistle == what.startsWith("whistles") && Store.km(lat, lng, al.lat, al.lng) <= NEARBY_KM) alerts.add(al);
                return list(json(alerts, me));
            case "services_nearby":
            case "vets_nearby":
            case "shops_nearby":
                Long cat = what.startsWith("services") ? null : categoryId(what.startsWith("vets") ? "Vets" : "Shops");
                return list(json(services(cat, null, lat, lng, NEARBY_KM), me));
            default:
                return null;
        }
    }

    private Object services(StubServer.Req r, Store.User me) {
        if (r.is("GET", "services/categories")) return s.table("service_categories");
        if (r.is("GET", "services/search")) return list(json(services(null, Objects.toString(r.text("text"), ""), null, null, 0), me));
        if (r.is("GET", "services/categories/all") || r.is("GET", "services/categories/#")) {
            Long cat = r.segs[2].equals("all") ? null : r.id(0);
            List<Store.Service> all = services(cat, r.text("text"), r.dbl("lat"), r.dbl("lng"), Double.MAX_VALUE);
            int from = r.text("after") == null ? 0 : (int) Double.parseDouble(r.text("after"));
            int to = Math.min(all.size(), from + PAGE);
            return Store.obj("services", list(json(all.subList(Math.min(from, to), to), me)),
                    "next", to < all.size() ? String.valueOf(to) : JSONObject.NULL);
        }
        if (r.is("POST", "approvals/services")) {
            Store.Service sv = new Store.Service();
            sv.name = r.need("name");
            for (String c : r.need("categories").split(",")) {
                long id = Long.parseLong(c.trim());
                if (categoryCode(id) == null) throw new StubServer.ApiError(400, "Unknown category " + c);
                sv.categories.add(id);
            }
            sv.address = Objects.toString(r.text("address"), "");
            sv.url = r.text("url"); sv.phone = r.text("phone"); sv.openTimes = r.text("open_times");
            sv.lat = Double.parseDouble(r.need("lat")); sv.lng = Double.parseDouble(r.need("lng"));
            return s.serviceJson(s.add(s.services, sv), me);
        }
        Store.Service sv = found(r.segs.length > 1 && r.segs[1].matches("\\d+") ? s.services.get(Long.valueOf(r.segs[1])) : null, "Service");
        if (r.is("GET", "services/#")) return s.serviceJson(sv, me);
        if (r.is("POST", "services/#/rating")) {
            int rating = Integer.parseInt(r.need("rating"));
            if (rating < 1 || rating > 5) throw new StubServer.ApiError(400, "rating must be 1 to 5");
            sv.ratings.put(me.id, rating);
            return s.serviceJson(sv, me);
        }
        return null;
    }

    /** Services in a category and matching a text, nearest first within maxKm when a point is given, else best rated first. */
    private List<Store.Service> services(Long category, String text, Double lat, Double lng, double maxKm) {
        List<Store.Service> l = new ArrayList<>();
        String t = text == null ? "" : text.toLowerCase();
        for (Store.Service sv : s.services.values())
            if ((category == null || sv.categories.contains(category))
                    && (sv.name.toLowerCase().contains(t) || sv.address.toLowerCase().contains(t))
                    && (lat == null || lng == null || Store.km(lat, lng, sv.lat, sv.lng) <= maxKm)) l.add(sv);
        if (lat != null && lng != null) l.sort(Comparator.comparingDouble(sv -> Store.km(lat, lng, sv.lat, sv.lng)));
        else l.sort(Comparator.comparingDouble(sv -> -sv.ratings.values().stream().mapToInt(Integer::intValue).average().orElse(0)));
        return l;
    }

    private Long categoryId(String code) {
        JSONArray all = s.table("service_categories");
        for (int i = 0; i < all.length(); i++) if (code.equals(all.optJSONObject(i).optString("code"))) return all.optJSONObject(i).optLong("id");
        return null;
    }

    private String categoryCode(long id) {
        JSONArray all = s.table("service_categories");
        for (int i = 0; i < all.length(); i++) if (all.optJSONObject(i).optLong("id") == id) return all.optJSONObject(i).optString("code");
        return null;
    }

    /** Geocoding: "latlng" gives an address built from the coordinates and the nearest city; "address" finds a park, service or city by name. */
    private Object geocode(StubServer.Req r) {
        JSONArray results = new JSONArray(), cities = s.table("cities");
        if (r.text("latlng") != null) {
            String[] ll = r.text("latlng").split(",");
            double lat = Double.parseDouble(ll[0].trim()), lng = Double.parseDouble(ll[1].trim());
            String city = null;
            double best = 50;
            for (int i = 0; i < cities.length(); i++) {
                JSONObject c = cities.optJSONObject(i);
                double km = Store.km(lat, lng, c.optDouble("lat"), c.optDouble("lng"));
                if (km < best) { best = km; city = c.optString("name"); }
            }
            // Google's reverse geocoding returns street-level addresses. This one builds the text
            // from the coordinates rounded to five decimals, then appends the nearest listed city
            // only if it lies closer than 50 km. For example, "12.345678,9.87654" gives "12.34568,
            // 9.87654" plus ", name" when a city is in range.
            results.put(place(String.format(Locale.US, "%.5f, %.5f", lat, lng) + (city == null ? "" : ", " + city), lat, lng));
        } else {
            String q = r.need("address").toLowerCase();
            for (Store.Park p : s.parks.values())
                if (q.contains(p.name.toLowerCase()) || !p.address.isEmpty() && q.contains(p.address.toLowerCase()))
                    results.put(place(p.address.isEmpty() ? p.name : p.address, p.lat, p.lng));
            for (Store.Service sv : s.services.values())
                if (q.contains(sv.name.toLowerCase()) || !sv.address.isEmpty() && q.contains(sv.address.toLowerCase()))
                    results.put(place(sv.address, sv.lat, sv.lng));
            for (int i = 0; i < cities.length(); i++) {
                JSONObject c = cities.optJSONObject(i);
                if (q.contains(c.optString("name").toLowerCase())) results.put(place(c.optString("name"), c.optDouble("lat"), c.optDouble("lng")));
            }
        }
        // The status is only ever OK or ZERO_RESULTS. The real API can also answer with statuses
        // such as INVALID_REQUEST or REQUEST_DENIED, and this method never produces those.
        return Store.obj("results", results, "status", results.length() == 0 ? "ZERO_RESULTS" : "OK");
    }

    private static JSONObject place(String address, double lat, double lng) {
        return Store.obj("formatted_address", address, "geometry", Store.obj("location", Store.obj("lat", lat, "lng", lng)));
    }
}
