// Stands in for the app's server: sign-in, users, notifications, tips, invitations, chat blocks and user search.
package stubserver;

import org.json.JSONArray;

import java.util.*;

/**
 * Answers the user, notification, tip-comment, block, invitation and friend routes by testing each
 * request's method and path in turn against the shared in-memory Store, and returns null when no
 * route matches; sign-in issues a random hex token mapped to the user id in the Store's token
 * table.
 */
final class UserApi extends StubServer.Handlers {
    UserApi(Store s) { super(s); }

    static String newToken(Store s, long userId) {
        String t = UUID.randomUUID().toString().replace("-", "");
        s.tokens.put(t, userId);
        return t;
    }

    @Override
    Object handle(StubServer.Req r) {
        if (r.is("POST", "login")) return login(r);
        if (r.is("POST", "forgot_password")) {
            String email = r.need("email");
            for (Store.User u : s.users.values()) if (email.equalsIgnoreCase(u.email) && u.password != null) return Store.obj("sent", true);
            throw new StubServer.ApiError(404, "No user with this email");
        }
        if (r.is("GET", "users/#")) return meJson(found(s.users.get(r.id(0)), "User"), r.me());
        if (r.is("POST", "users/#")) {
            Store.User u = self(r);
            if (r.text("first_name") != null) u.firstName = r.text("first_name");
            if (r.text("last_name") != null) u.lastName = r.text("last_name");
            if (r.text("image_path") != null) u.picture = r.text("image_path");
            if (r.text("device_token") != null) u.deviceToken = r.text("device_token");
            if (r.text("device_description") != null) u.deviceDescription = r.text("device_description");
            Integer vis = r.integer("map_visibility");
            if (vis != null) {
                if (vis < 0 || vis > 2) throw new StubServer.ApiError(400, "map_visibility must be 0, 1 or 2");
                u.mapVisibility = vis;
            }
            return s.userJson(u, u, true);
        }
        if (r.is("POST", "users/#/location")) {
            Store.User u = self(r);
            u.lat = r.dbl("lat"); u.lng = r.dbl("lng");
            return s.userJson(u, u, true);
        }
        if (r.is("GET", "users/#/walkable_dogs")) {
            JSONArray a = new JSONArray();
            for (Store.Dog d : s.dogs.values()) if (d.walkers.contains(r.id(0))) a.put(s.dogJson(d, r.me(), true));
            return a;
        }
        if (r.is("GET", "users/#/ownership_requests")) {
            Store.User u = self(r);
            JSONArray a = new JSONArray();
            for (Store.Request q : s.ownershipRequests.values())
                if (q.userId == u.id && q.status == Store.AWAITING) a.put(s.requestJson(q, u, false));
            return a;
        }
        if (r.is("GET", "users/#/favorite_parks")) {
            Store.User me = r.me();
            JSONArray a = new JSONArray();
            for (Long id : found(s.users.get(r.id(0)), "User").favParks) a.put(s.parkJson(s.parks.get(id), me));
            return a;
        }
        if (r.is("POST", "users/#/favorite_parks")) {
            Store.User u = self(r);
            long park = found(s.parks.get(r.num("park_id")), "Park").id;
            if (!u.favParks.remove(park)) u.favParks.add(park);
            return Store.obj("is_favorite", u.favParks.contains(park));
        }
        if (r.is("GET", "users/#/notifications")) {
            Store.User u = self(r);
            List<Object> l = new ArrayList<>();
            for (Store.Notif n : s.notifications.values()) if (n.to == u.id) l.add(0, s.notifJson(n, u));
            return list(l);
        }
        if (r.is("GET", "users/#/notifications/count")) {
            Store.User u = self(r);
            int count = 0;
            for (Store.Notif n : s.notifications.values()) if (n.to == u.id && !n.seen) count++;
            return Store.obj("count", count);
        }
        if (r.is("POST", "users/#/notifications")) {
            Store.User u = self(r);
            for (Store.Notif n : s.notifications.values()) if (n.to == u.id) n.seen = true;
            return Store.obj("count", 0);
        }
        if (r.is("POST", "users/#/notifications/#")) {
            Store.User u = self(r);
            Store.Notif n = found(s.notifications.get(r.id(1)), "Notification");
            if (n.to != u.id) throw new StubServer.ApiError(404, "Notification not found");
            n.read = n.seen = true;
            return s.notifJson(n, u);
        }
        if (r.is("GET", "users/#/recommendations")) {
            Store.User u = self(r);
            List<Object> l = new ArrayList<>();
            for (Store.Post p : s.posts.values()) if (p.kind == Store.Post.TIP) l.add(0, s.recommendationJson(p, u, comments(p, u).length()));
            return list(l);
        }
        if (r.is("POST", "users/#/recommendations/#")) {
            Store.User u = self(r);
            Store.Post p = tip(r.id(1));
            p.readBy.add(u.id);
            return s.recommendationJson(p, u, comments(p, u).length());
        }
        if (r.is("GET", "users/#/recommendations/#/comments")) return comments(tip(r.id(1)), self(r));
        if (r.is("POST", "users/#/recommendations/#/comments")) {
            Store.User u = self(r);
            Store.Comment c = s.add(s.comments, new Store.Comment());
            c.postId = tip(r.id(1)).id; c.userId = u.id; c.text = r.need("text");
            return s.commentJson(c, u);
        }
        if (r.is("DELETE", "users/#/recommendations/#/comments/#")) {
            Store.User u = self(r);
            Store.Comment c = found(s.comments.get(r.id(2)), "Comment");
            if (c.userId != u.id || c.postId != r.id(1)) throw new StubServer.ApiError(403, "Not your comment");
            s.comments.remove(c.id);
            return s.commentJson(c, u);
        }
        if (r.is("GET", "search/users")) {
            Store.User me = r.me();
            String text = Objects.toString(r.text("text"), "").toLowerCase();
            JSONArray a = new JSONArray();
            for (Store.User u : s.users.values())
                if (u.password != null || u.loginType != 1)
                    if ((u.firstName + " " + u.lastName).toLowerCase().contains(text) || (u.email != null && u.email.toLowerCase().contains(text)))
                        a.put(s.userJson(u, me, true));
            return a;
        }
        if (r.is("GET", "xmpp/blocked") || r.is("GET", "xmpp/blocked_me")) {
            Store.User me = r.me();
            boolean blockedMe = r.segs[1].equals("blocked_me");
            JSONArray a = new JSONArray();
            for (Store.User u : s.users.values())
                if (blockedMe ? u.blocked.contains(me.id) : me.blocked.contains(u.id)) a.put(s.userJson(u, me, true));
            return a;
        }
        if (r.is("POST", "xmpp/blocked")) {
            Store.User other = found(s.user(r.num("user_id")), "User");
            r.me().blocked.add(other.id);
            return s.userJson(other, r.me(), true);
        }
        if (r.is("DELETE", "xmpp/blocked")) {
            Store.User other = found(s.user(r.num("user_id")), "User");
            r.me().blocked.remove(other.id);
            return s.userJson(other, r.me(), true);
        }
        if (r.is("GET", "invitations")) {
            Store.User me = r.me();
            JSONArray a = new JSONArray();
            for (Store.Request q : s.invitations.values()) if (q.userId == me.id) a.put(s.requestJson(q, me, true));
            return a;
        }
        if (r.is("POST", "invitations/#")) {
            Store.User me = r.me();
            Store.Request q = found(s.invitations.get(r.id(0)), "Invitation");
            if (q.userId != me.id) throw new StubServer.ApiError(403, "Not your invitation");
            q.status = Integer.parseInt(r.need("status"));
            Store.Dog d = s.dogs.get(q.dogId);
            if (q.status == Store.ACCEPTED && !d.owners.contains(me.id)) d.owners.add(me.id);
            return s.requestJson(q, me, true);
        }
        // Any stored user whose Facebook id and Facebook token match the access_token counts as
        // the caller, and every other user with a Facebook id is listed as a friend, with only an
        // id and picture. Facebook's Graph API friends edge instead returns only the caller's own
        // friends who also use the app.
        if (r.is("GET", "friends")) {
            Store.User me = null;
            for (Store.User u : s.users.values()) if (u.facebookId != null && u.fbToken != null && u.fbToken.equals(r.text("access_token"))) me = u;
            if (me == null) throw new StubServer.ApiError(401, "Invalid OAuth access token");
            JSONArray a = new JSONArray();
            for (Store.User u : s.users.values())
                if (u.facebookId != null && u != me)
                    a.put(Store.obj("id", u.facebookId, "picture", Store.obj("data", Store.obj("url", "https://graph.facebook.com/" + u.facebookId + "/picture"))));
            return Store.obj("data", a);
        }
        return null;
    }

    private Object login(StubServer.Req r) {
        int type = Integer.parseInt(r.need("auth_type"));
        String username = r.need("username"), password = r.text("password");
        boolean registration = Boolean.TRUE.equals(r.bool("is_registration"));
        Store.User user = null;
        for (Store.User u : s.users.values())
            if (type == 1 ? username.equalsIgnoreCase(u.email) : username.equals(type == 0 ? u.facebookId : u.vkId)) user = u;
        boolean created = false;
        if (type == 1) {
            if (password == null) throw new StubServer.ApiError(400, "password is required");
            if (registration) {
                if (user != null && user.password != null) throw new StubServer.ApiError(409, "User already exists");
                if (user == null) user = s.add(s.users, new Store.User());
                user.email = username;
                user.password = password;
                created = true;
            } else if (user == null || !password.equals(user.password)) {
                throw new StubServer.ApiError(401, "Wrong email or password");
            }
        } else if (type == 0 || type == 2) {
            if (password == null) throw new StubServer.ApiError(401, "Access token is required");
            if (user == null) {
                user = s.add(s.users, new Store.User());
                if (type == 0) user.facebookId = username; else user.vkId = username;
                created = true;
            }
            user.fbToken = type == 0 ? password : user.fbToken;
        } else {
            throw new StubServer.ApiError(400, "Unknown auth_type " + type);
        }
        user.loginType = type;
        if (created || r.text("first_name") != null) {
            user.firstName = Objects.toString(r.text("first_name"), "");
            user.lastName = Objects.toString(r.text("last_name"), "");
        }
        if (r.text("device_token") != null) user.deviceToken = r.text("device_token");
        if (r.text("device_description") != null) user.deviceDescription = r.text("device_description");
        JSONArray news = s.table("html_content");
        if (created && news.length() > 0) s.notify(user.id, null, 16, news.optJSONObject(0).optLong("id"), null, news.optJSONObject(0).optString("title"));
        Object body = Store.obj("in_app_token", newToken(s, user.id), "id", user.id, "map_visibility", user.mapVisibility,
                "xmpp_user_id", 1000 + user.id, "xmpp_user_name", "woof" + user.id, "xmpp_password", user.xmppPassword);
        return created ? new StubServer.Created(body) : body;
    }

    private Object meJson(Store.User u, Store.User viewer) {
        org.json.JSONObject o = s.userJson(u, viewer, true);
        JSONArray dogs = new JSONArray();
        for (Store.Dog d : s.dogsOf(u.id)) dogs.put(s.dogJson(d, viewer, true));
        try {
            o.put("owned_dogs", dogs);
        } catch (org.json.JSONException e) {
            throw new IllegalStateException(e);
        }
        return o;
    }

    private Store.User self(StubServer.Req r) {
        if (r.me().id != r.id(0)) throw new StubServer.ApiError(403, "Only for your own user");
        return r.me();
    }

    private Store.Post tip(long id) {
        Store.Post p = s.posts.get(id);
        if (p == null || p.kind != Store.Post.TIP) throw new StubServer.ApiError(404, "Recommendation not found");
        return p;
    }

    private JSONArray comments(Store.Post p, Store.User viewer) {
        JSONArray a = new JSONArray();
        for (Store.Comment c : s.comments.values()) if (c.postId == p.id) a.put(s.commentJson(c, viewer));
        return a;
    }
}
