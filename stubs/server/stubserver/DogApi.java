// Stands in for the app's server: dogs, owners and requests, follows, walkers, walks, gallery, likes, comments, feed.
package stubserver;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.*;

final class DogApi extends StubServer.Handlers {
    private static final int PAGE = 20;

    DogApi(Store s) { super(s); }

    @Override
    Object handle(StubServer.Req r) {
        if (r.segs.length > 0 && r.segs[0].equals("dogs") && !r.is("GET", "dogs/breeds")) return dogs(r, r.me());
        if (r.is("POST", "dog_walks")) {
            Store.User me = r.me();
            for (String pair : r.need("dogs_and_walks_ids").split(",")) {
                String[] ids = pair.split(":");
                Store.Walk w = found(s.walks.get(Long.valueOf(ids[1])), "Walk");
                if (w.dogId != Long.parseLong(ids[0]) || w.userId != me.id) throw new StubServer.ApiError(403, "Not your walk " + pair);
                track(w, r, me);
            }
            return Store.obj("updated", true);
        }
        if (r.is("DELETE", "comments/#")) {
            Store.Comment c = found(s.comments.get(r.id(0)), "Comment");
            if (c.userId != r.me().id) throw new StubServer.ApiError(403, "Not your comment");
            s.comments.remove(c.id);
            return s.commentJson(c, r.me());
        }
        if (r.is("GET", "posts/#")) return s.postJson(found(s.posts.get(r.id(0)), "Post"), r.me(), true);
        if (r.is("GET", "feed")) return feed(r, r.me());
        if (r.is("GET", "search/dogs")) {
            String text = Objects.toString(r.text("text"), "").toLowerCase();
            Long breed = r.num("breed_id"), city = r.num("city_id");
            Boolean male = r.bool("is_male");
            JSONArray a = new JSONArray();
            for (Store.Dog d : s.dogs.values())
                if (d.name.toLowerCase().contains(text) && (breed == null || breed.equals(d.breedId))
                        && (city == null || city.equals(d.cityId)) && (male == null || male == d.isMale) && a.length() < 50)
                    a.put(s.dogJson(d, r.me(), true));
            return a;
        }
        return null;
    }

    private Object dogs(StubServer.Req r, Store.User me) {
        if (r.is("POST", "dogs")) {
            r.need("name");
            return s.dogJson(edit(s.add(s.dogs, new Store.Dog()), r, me, true), me, true);
        }
        if (r.segs.length >= 4 && r.segs[2].equals("gallery") && r.segs[3].matches("\\d+"))
            return gallery(r, me, found(s.posts.get(Long.valueOf(r.segs[3])), "Picture"));
        Store.Dog d = found(r.segs.length > 1 && r.segs[1].matches("\\d+") ? s.dogs.get(Long.valueOf(r.segs[1])) : null, "Dog");
        if (r.is("GET", "dogs/#")) return s.dogJson(d, me, true);
        if (r.is("POST", "dogs/#")) return s.dogJson(edit(own(d, me), r, me, false), me, true);
        if (r.is("DELETE", "dogs/#")) {
            own(d, me).owners.remove(me.id);
            return s.dogJson(d, me, true);
        }
        if (r.is("GET", "dogs/#/poke")) {
            Store.Dog mine = s.firstDog(me.id);
            s.notifyOwners(d, me, 6, d.id, mine == null ? d : mine, name(me) + " poked " + d.name);
            return s.dogJson(d, me, true);
        }
        if (r.is("GET", "dogs/#/followers") || r.is("GET", "dogs/#/followings")) {
            JSONArray a = new JSONArray();
            for (Store.Dog o : s.dogs.values())
                if (r.segs[2].equals("followers") ? o.followings.contains(d.id) : d.followings.contains(o.id)) a.put(s.dogJson(o, me, true));
            return a;
        }
        if (r.is("POST", "dogs/#/followings")) {
            Store.Dog other = found(s.dogs.get(r.num("dog_id")), "Dog");
            if (other == own(d, me)) throw new StubServer.ApiError(400, "A dog cannot follow itself");
            if (!d.followings.remove(other.id)) {
                d.followings.add(other.id);
                s.notifyOwners(other, me, 3, d.id, d, d.name + " started following " + other.name);
            }
            return Store.obj("is_following", d.followings.contains(other.id), "followings_count", d.followings.size());
        }
        if (r.is("GET", "dogs/#/ownership_requests")) {
            JSONArray a = new JSONArray();
            for (Store.Request q : s.ownershipRequests.values())
                if (q.dogId == own(d, me).id && q.status == Store.AWAITING) a.put(s.requestJson(q, me, false));
            return a;
        }
        if (r.is("POST", "dogs/#/ownership_requests")) {
            if (d.owners.contains(me.id)) throw new StubServer.ApiError(400, "You already own " + d.name);
            Store.Request q = s.add(s.ownershipRequests, new Store.Request());
            q.dogId = d.id; q.userId = me.id;
            s.notifyOwners(d, me, 33, q.id, d, name(me) + " asks to become an owner of " + d.name);
            return s.requestJson(q, me, false);
        }
        if (r.is("POST", "dogs/#/ownership_requests/#")) {
            Store.Request q = found(s.ownershipRequests.get(r.id(1)), "Ownership request");
            int status = Integer.parseInt(r.need("status"));
            if (q.dogId != d.id || q.status != Store.AWAITING) throw new StubServer.ApiError(409, "Request is no longer open");
            if (status == Store.CANCELED ? q.userId != me.id : !d.owners.contains(me.id) || status != Store.ACCEPTED && status != Store.DECLINED)
                throw new StubServer.ApiError(403, "Not allowed");
            q.status = status;
            if (status == Store.ACCEPTED) {
                d.owners.add(q.userId);
                s.notify(q.userId, me, 4, d.id, d, name(me) + " accepted you as an owner of " + d.name);
            }
            return s.requestJson(q, me, false);
        }
        if (r.is("GET", "dogs/#/invitations")) {
            JSONArray a = new JSONArray();
            for (Store.Request q : s.invitations.values()) if (q.dogId == d.id) a.put(s.requestJson(q, me, true));
            return a;
        }
        if (r.is("POST", "dogs/#/invitations")) {
            own(d, me);
            String email = r.need("username");
            Store.User to = null;
            for (Store.User u : s.users.values()) if (email.equalsIgnoreCase(u.email)) to = u;
            boolean isNew = to == null;
            if (isNew) {
                to = s.add(s.users, new Store.User());
                to.email = email;
                to.firstName = Objects.toString(r.text("first_name"), "");
                to.lastName = Objects.toString(r.text("last_name"), "");
            }
            Store.Request q = s.add(s.invitations, new Store.Request());
            q.dogId = d.id; q.userId = to.id; q.senderId = me.id;
            s.notify(to.id, me, 11, q.id, d, name(me) + " invites you to own " + d.name);
            JSONObject o = s.requestJson(q, me, true);
            return put(o, "new_user", isNew);
        }
        if (r.is("GET", "dogs/#/dog_walkers")) {
            JSONArray a = new JSONArray();
            for (Long id : d.walkers) a.put(s.userJson(s.users.get(id), me, true));
            return a;
        }
        if (r.is("POST", "dogs/#/dog_walkers")) {
            Store.User walker = found(s.user(r.num("user_id")), "User");
            own(d, me).walkers.add(walker.id);
            s.notify(walker.id, me, 9, d.id, d, name(me) + " added you as a walker of " + d.name);
            return s.userJson(walker, me, true);
        }
        if (r.is("DELETE", "dogs/#/dog_walkers/#")) {
            if (me.id != r.id(1)) own(d, me);
            d.walkers.remove(r.id(1));
            return s.userJson(found(s.users.get(r.id(1)), "User"), me, true);
        }
        if (r.is("POST", "dogs/#/dog_walks")) {
            walker(d, me);
            Store.Walk old = s.currentWalk(d.id);
            if (old != null) old.end = new Date();
            Store.Walk w = s.add(s.walks, new Store.Walk());
            w.dogId = d.id; w.userId = me.id;
            w.start = Objects.requireNonNullElse(r.date("timestamp"), w.created);
            track(w, r, me);
            return s.walkJson(w, me);
        }
        if (r.is("GET", "dogs/#/dog_walks")) {
            List<Object> l = new ArrayList<>();
            for (Store.Walk w : s.walks.values()) if (w.dogId == d.id) l.add(0, s.walkJson(w, me));
            return list(l);
        }
        if (r.is("GET", "dogs/#/dog_walks/current")) return s.walkJson(found(s.currentWalk(d.id), "Current walk"), me);
        if (r.is("GET", "dogs/#/dog_walks/#")) return s.walkJson(walk(d, r.id(1)), me);
        if (r.is("DELETE", "dogs/#/dog_walks/#")) {
            Store.Walk w = walk(own(d, me), r.id(1));
            s.walks.remove(w.id);
            return s.walkJson(w, me);
        }
        if (r.is("POST", "dogs/#/dog_walks/#")) {
            Store.Walk w = walk(d, r.id(1));
            walker(d, me);
            track(w, r, me);
            if (r.text("poop_type") != null) w.poop = r.integer("poop_type");
            if (r.text("mood") != null) w.mood = r.integer("mood");
            if (r.text("place_of_walk") != null) w.place = r.integer("place_of_walk");
            if (r.text("comment") != null) w.comment = r.text("comment");
            if (Boolean.TRUE.equals(r.bool("stop")) && w.end == null) {
                w.end = Objects.requireNonNullElse(r.date("timestamp"), new Date());
                if (!d.owners.contains(me.id)) s.notifyOwners(d, me, 8, w.id, d, name(me) + " finished a walk with " + d.name);
            }
            return s.walkJson(w, me);
        }
        if (r.is("GET", "dogs/#/gallery")) {
            List<Object> l = new ArrayList<>();
            for (Store.Post p : s.posts.values())
                if (p.kind == Store.Post.GALLERY && Objects.equals(p.dogId, d.id)) l.add(0, s.postJson(p, me, false));
            return list(l);
        }
        if (r.is("POST", "dogs/#/gallery")) {
            walker(d, me);
            Store.Post p = new Store.Post(Store.Post.GALLERY);
            p.dogId = d.id; p.userId = me.id;
            if (r.text("dog_walk_id") != null) p.walkId = found(s.walks.get(r.num("dog_walk_id")), "Walk").id;
            return new StubServer.Created(s.postJson(s.add(s.posts, picture(p, r)), me, true));
        }
        return null;
    }

    /** A gallery picture, park post or event, found by its own id whatever dog the path names. */
    private Object gallery(StubServer.Req r, Store.User me, Store.Post p) {
        if (r.is("GET", "dogs/*/gallery/#")) return s.postJson(p, me, true);
        if (r.is("POST", "dogs/*/gallery/#")) {
            author(p, me);
            if (r.p.containsKey("title")) p.title = r.p.get("title");
            return s.postJson(picture(p, r), me, true);
        }
        if (r.is("DELETE", "dogs/*/gallery/#")) {
            author(p, me);
            JSONObject o = s.postJson(p, me, true);
            s.posts.remove(p.id);
            s.comments.values().removeIf(c -> c.postId == p.id);
            return o;
        }
        if (r.is("POST", "dogs/*/gallery/#/likes")) {
            if (!p.likes.remove(me.id)) {
                p.likes.add(me.id);
                about(p, me, p.kind == Store.Post.GALLERY ? 0 : p.kind == Store.Post.EVENT ? 22 : 20, " liked ");
            }
            return Store.obj("likes_count", p.likes.size(), "is_liked_by_user", p.likes.contains(me.id));
        }
        if (r.is("GET", "dogs/*/gallery/#/likes/users")) {
            JSONArray a = new JSONArray();
            for (Long id : p.likes) a.put(s.userJson(s.users.get(id), me, true));
            return a;
        }
        if (r.is("GET", "dogs/*/gallery/#/comments")) {
            JSONArray a = new JSONArray();
            for (Store.Comment c : s.comments.values()) if (c.postId == p.id) a.put(s.commentJson(c, me));
            return a;
        }
        if (r.is("POST", "dogs/*/gallery/#/comments")) {
            Store.Comment c = s.add(s.comments, new Store.Comment());
            c.postId = p.id; c.userId = me.id; c.text = r.need("text");
            about(p, me, p.kind == Store.Post.GALLERY ? 1 : p.kind == Store.Post.EVENT ? 23 : 28, " commented on ");
            return s.commentJson(c, me);
        }
        return null;
    }

    private Object feed(StubServer.Req r, Store.User me) {
        Date before = r.date("timestamp");
        Long dogId = r.num("dog_id"), breed = r.num("breed_id");
        String filter = r.text("filter");
        Store.Dog follower = dogId == null ? null : found(s.dogs.get(dogId), "Dog");
        List<Object> l = new ArrayList<>();
        List<Store.Post> all = new ArrayList<>(s.posts.values());
        Collections.reverse(all);
        for (Store.Post p : all) {
            if (l.size() == PAGE) break;
            Store.Dog d = p.dogId == null ? null : s.dogs.get(p.dogId);
            boolean take = "recommendations".equals(filter) ? p.kind == Store.Post.TIP
                    : p.kind == Store.Post.GALLERY && ("pick_of_the_day".equals(filter) ? s.isPick(p)
                    : (breed == null || d != null && breed.equals(d.breedId))
                    && (follower == null || follower.id == p.dogId || follower.followings.contains(p.dogId)));
            if (take && (before == null || p.created.before(before))) l.add(s.postJson(p, me, false));
        }
        return list(l);
    }

    private Store.Walk walk(Store.Dog d, long id) {
        Store.Walk w = s.walks.get(id);
        if (w == null || w.dogId != d.id) throw new StubServer.ApiError(404, "Walk not found");
        return w;
    }

    private Store.Dog edit(Store.Dog d, StubServer.Req r, Store.User me, boolean create) {
        if (create) {
            d.name = r.need("name");
            d.owners.add(me.id);
        } else if (r.text("name") != null) d.name = r.text("name");
        if (r.text("breed_id") != null) d.breedId = r.num("breed_id");
        if (r.text("city_id") != null) d.cityId = r.num("city_id");
        if (r.text("is_male") != null) d.isMale = r.bool("is_male");
        if (r.text("birth_date") != null) d.birthDate = r.date("birth_date");
        String pic = Objects.requireNonNullElse(r.text("picture_url"), Objects.toString(r.text("image_path"), ""));
        if (!pic.isEmpty()) d.picture = pic;
        return d;
    }

    private Store.Post picture(Store.Post p, StubServer.Req r) {
        if (r.text("title") != null) p.title = r.text("title");
        if (r.text("image_path") != null) p.picture = r.text("image_path");
        return p;
    }

    /** Moves a walk (and its dog and walker) to the posted position. */
    private void track(Store.Walk w, StubServer.Req r, Store.User me) {
        Double lat = r.dbl("lat"), lng = r.dbl("lng");
        if (lat == null || lng == null || w.end != null) return;
        w.locs.add(new Store.Loc(lat, lng, Objects.requireNonNullElse(r.date("timestamp"), new Date())));
        Store.Dog d = s.dogs.get(w.dogId);
        d.lat = me.lat = lat;
        d.lng = me.lng = lng;
    }

    private void about(Store.Post p, Store.User me, int type, String verb) {
        Store.Dog d = p.dogId == null ? null : s.dogs.get(p.dogId);
        String what = p.kind == Store.Post.GALLERY && d != null ? d.name + "'s picture" : p.kind == Store.Post.EVENT ? "your meet" : "your post";
        if (p.kind == Store.Post.GALLERY && d != null) s.notifyOwners(d, me, type, p.id, d, name(me) + verb + what);
        else if (p.userId != null) s.notify(p.userId, me, type, p.id, d, name(me) + verb + what);
    }

    private void author(Store.Post p, Store.User me) {
        Store.Dog d = p.dogId == null ? null : s.dogs.get(p.dogId);
        if (!Objects.equals(p.userId, me.id) && (d == null || !d.owners.contains(me.id))) throw new StubServer.ApiError(403, "Not your post");
    }

    private Store.Dog own(Store.Dog d, Store.User me) {
        if (!d.owners.contains(me.id)) throw new StubServer.ApiError(403, "You are not an owner of " + d.name);
        return d;
    }

    private void walker(Store.Dog d, Store.User me) {
        if (!d.walkers.contains(me.id)) own(d, me);
    }

    static String name(Store.User u) {
        return (u.firstName + " " + u.lastName).trim();
    }

    static JSONObject put(JSONObject o, String k, Object v) {
        try {
            return o.put(k, v);
        } catch (org.json.JSONException e) {
            throw new IllegalStateException(e);
        }
    }
}
