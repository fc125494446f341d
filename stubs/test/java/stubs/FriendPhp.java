/*
 * Part of the backend stand-in (see Backend): friend.php, the friendships and friend requests between its users.
 */
package stubs;

import static stubs.Backend.error;
import static stubs.Backend.ok;
import static stubs.Backend.put;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

class FriendPhp {
    private final Backend backend;
    /** "a:b" for a friendship (both ways) and for a request from a to b. */
    private final Set<String> friendships = new HashSet<>();
    private final List<String> requests = new ArrayList<>();

    FriendPhp(Backend backend) {
        this.backend = backend;
    }

    boolean friends(String a, String b) {
        return friendships.contains(a + ":" + b);
    }

    /** The friends of a user, in the order they joined. */
    List<Backend.User> friendsOf(String id) {
        List<Backend.User> list = new ArrayList<>();
        for (Backend.User user : backend.users) {
            if (friends(id, user.id)) {
                list.add(user);
            }
        }
        return list;
    }

    JSONObject handle(String method, Map<String, String> p) {
        Backend.User me = backend.userByToken(String.valueOf(p.get("token")));
        switch (method) {
            case "search":
                return put(ok(), "friends", users(byName(friendsOf(p.get("id"))), null, null));
            case "searchFriend":
                return put(ok(), "users", users(byName(matching(friendsOf(p.get("id")), p.get("searchUser"))), null, "age"));
            case "searchAddUser":
                List<Backend.User> others = new ArrayList<>(backend.users);
                others.remove(backend.userById(p.get("id")));
                return put(ok(), "users", users(matching(others, p.get("searchUser")), p.get("id"), null));
            case "requestAdd":
                if (me == null || backend.userById(p.get("friendId")) == null || me.id.equals(p.get("friendId"))) {
                    return error("Can not add this friend");
                }
                if (friends(me.id, p.get("friendId"))) {
                    return error("You are already friends");
                }
                if (!requests.contains(me.id + ":" + p.get("friendId"))) {
                    requests.add(me.id + ":" + p.get("friendId"));
                }
                return ok();
            case "requestAddShow":
                List<Backend.User> asking = new ArrayList<>();
                for (String request : requests) {
                    if (request.endsWith(":" + p.get("id"))) {
                        asking.add(backend.userById(request.split(":")[0]));
                    }
                }
                return put(ok(), "friends", users(asking, null, null));
            case "confirmAdd":
                if (me == null || !requests.remove(p.get("friendId") + ":" + me.id)) {
                    return error("No such friend request");
                }
                requests.remove(me.id + ":" + p.get("friendId"));
                if ("Y".equals(p.get("choose"))) {
                    friendships.add(me.id + ":" + p.get("friendId"));
                    friendships.add(p.get("friendId") + ":" + me.id);
                }
                return ok();
            case "addFriendPhone":
                return phones(p.get("id"), p.get("Phones"));
            default:
                return error("no such method: " + method);
        }
    }

    /** Which of the phone's contacts ({"name":"phone",...}) are users, and which are not. */
    private JSONObject phones(String id, String phones) {
        JSONArray registered = new JSONArray();
        JSONArray unregistered = new JSONArray();
        try {
            JSONObject contacts = new JSONObject(phones.isEmpty() ? "{}" : phones);
            for (Iterator<String> names = contacts.keys(); names.hasNext(); ) {
                String name = names.next();
                String phone = contacts.getString(name);
                Backend.User user = null;
                for (Backend.User u : backend.users) {
                    if (phone.equals(u.phone) && !u.id.equals(id)) {
                        user = u;
                    }
                }
                if (user == null) {
                    unregistered.put(put(put(new JSONObject(), "nickName", name), "phone", phone));
                } else {
                    JSONObject row = put(new JSONObject(), "id", user.id);
                    put(row, "name", user.nickName);
                    put(row, "phone", phone);
                    put(row, "portraitUrl", user.portraitUrl);
                    registered.put(put(row, "friendStatus", friendStatus(id, user.id)));
                }
            }
        } catch (JSONException e) {
            return error("Phones is not a list of contacts");
        }
        return put(put(ok(), "userArr", registered), "Phones", unregistered);
    }

    /** "3" friends, "1" I asked them, "2" they asked me, "0" strangers. */
    private String friendStatus(String me, String other) {
        if (friends(me, other)) {
            return "3";
        }
        if (requests.contains(me + ":" + other)) {
            return "1";
        }
        return requests.contains(other + ":" + me) ? "2" : "0";
    }

    /** The Friends tab lists friends by name, A to Z beside its letter bar. */
    private static List<Backend.User> byName(List<Backend.User> users) {
        users.sort(Comparator.comparing(user -> user.nickName.toLowerCase(Locale.ROOT)));
        return users;
    }

    private static List<Backend.User> matching(List<Backend.User> users, String text) {
        List<Backend.User> found = new ArrayList<>();
        String wanted = String.valueOf(text).trim().toLowerCase(Locale.ROOT);
        for (Backend.User user : users) {
            if (user.nickName.toLowerCase(Locale.ROOT).contains(wanted)
                    || (user.email != null && user.email.toLowerCase(Locale.ROOT).contains(wanted))) {
                found.add(user);
            }
        }
        return found;
    }

    /** Rows of users; with statusFor, each row's friendStatus for that user; with age, the birthday under that name. */
    JSONArray users(List<Backend.User> users, String statusFor, String age) {
        JSONArray rows = new JSONArray();
        for (Backend.User user : users) {
            JSONObject row = put(new JSONObject(), "id", user.id);
            put(row, "nickName", user.nickName);
            put(row, "portraitUrl", user.portraitUrl);
            if (statusFor != null) {
                put(row, "email", user.email);
                put(row, "friendStatus", friendStatus(statusFor, user.id));
            }
            if (age != null) {
                put(row, age, user.age);
            }
            rows.put(row);
        }
        return rows;
    }
}
