/*
 * Stand-in for Firebase Realtime Database's FirebaseDatabase (Firebase's servers are not
 * reachable here): one in-memory tree for this process. Values are stored as Firebase stores
 * them (maps of children ordered by key, strings, booleans, Long or Double numbers; objects by
 * their Gson form; null or an empty map deletes). After each write, every listener whose data
 * changed is told, on the main looper, as are new listeners once. Both the app and the driver's
 * side in tests write through this API.
 */
package com.google.firebase.database;

import android.os.Handler;
import android.os.Looper;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.TreeMap;

/**
 * Keeps the whole tree and its listeners in this one process-wide object; nothing is saved
 * elsewhere, so all data is gone when the process ends, unlike Firebase, which keeps it on its
 * servers.
 */
public class FirebaseDatabase {

    static final Gson GSON = new Gson();
    private static final String PUSH_CHARS = "-0123456789ABCDEFGHIJKLMNOPQRSTUVWXYZ_abcdefghijklmnopqrstuvwxyz";
    // Keys that are 32-bit integers sort first, by value; other keys sort as strings.
    private static final Comparator<String> KEY_ORDER = (a, b) -> {
        Integer ia = asInt(a);
        Integer ib = asInt(b);
        if (ia != null && ib != null) {
            return ia.compareTo(ib);
        }
        return ia != null ? -1 : ib != null ? 1 : a.compareTo(b);
    };
    private static FirebaseDatabase instance;

    private Map<String, Object> root = new TreeMap<>(KEY_ORDER);
    private final List<Registration> registrations = new ArrayList<>();
    private long pushCounter;

    private static final class Registration {
        final String[] path;
        final ValueEventListener listener;
        Object last;
        boolean active = true;

        Registration(String[] path, ValueEventListener listener) {
            this.path = path;
            this.listener = listener;
        }
    }

    private FirebaseDatabase() {
    }

    /**
     * Works without any app setup here, unlike Firebase, where getInstance throws when the default
     * app has not been initialized.
     */
    public static synchronized FirebaseDatabase getInstance() {
        if (instance == null) {
            instance = new FirebaseDatabase();
        }
        return instance;
    }

    public DatabaseReference getReference() {
        return new DatabaseReference(this, new String[0]);
    }

    // A push key: 8 characters of the current time and 12 of a counter, so keys sort in the
    // order they were made.
    synchronized String nextPushKey() {
        char[] key = new char[20];
        long time = System.currentTimeMillis();
        for (int i = 7; i >= 0; i--, time >>>= 6) {
            key[i] = PUSH_CHARS.charAt((int) (time & 63));
        }
        // The last 12 characters come from a counter shared by the process, unlike Firebase, which
        // fills them with random characters, so keys here can repeat across processes started in
        // the same millisecond.
        long count = pushCounter++;
        for (int i = 19; i >= 8; i--, count >>>= 6) {
            key[i] = PUSH_CHARS.charAt((int) (count & 63));
        }
        return new String(key);
    }

    @SuppressWarnings("unchecked")
    synchronized void set(String[] path, Object value) {
        // Keys are stored as given, unlike Firebase, which throws for keys containing '.', '#',
        // '$', '[' or ']'.
        Object stored = fromJson(GSON.toJsonTree(value));
        if (path.length == 0) {
            root = stored instanceof Map ? (Map<String, Object>) stored : new TreeMap<>(KEY_ORDER);
        } else {
            List<Map<String, Object>> parents = new ArrayList<>();
            Map<String, Object> node = root;
            for (int i = 0; i < path.length - 1; i++) {
                parents.add(node);
                Object next = node.get(path[i]);
                if (!(next instanceof Map)) {
                    next = new TreeMap<String, Object>(KEY_ORDER);
                    node.put(path[i], next);
                }
                node = (Map<String, Object>) next;
            }
            if (stored == null) {
                node.remove(path[path.length - 1]);
            } else {
                node.put(path[path.length - 1], stored);
            }
            // Parents left without children no longer exist.
            for (int i = parents.size() - 1; i >= 0 && node.isEmpty(); i--) {
                parents.get(i).remove(path[i]);
                node = parents.get(i);
            }
        }
        for (Registration registration : registrations) {
            if (overlaps(registration.path, path)) {
                Object current = get(registration.path);
                if (!Objects.equals(current, registration.last)) {
                    registration.last = current;
                    deliver(registration, current);
                }
            }
        }
    }

    synchronized void addListener(String[] path, ValueEventListener listener) {
        Registration registration = new Registration(path, listener);
        registration.last = get(path);
        registrations.add(registration);
        deliver(registration, registration.last);
    }

    synchronized void removeListener(String[] path, ValueEventListener listener) {
        for (int i = registrations.size() - 1; i >= 0; i--) {
            Registration registration = registrations.get(i);
            if (registration.listener == listener && registration.path.length == path.length
                    && overlaps(registration.path, path)) {
                registration.active = false;
                registrations.remove(i);
            }
        }
    }

    private static void deliver(Registration registration, Object value) {
        String key = registration.path.length == 0 ? null : registration.path[registration.path.length - 1];
        DataSnapshot snapshot = new DataSnapshot(key, value);
        new Handler(Looper.getMainLooper()).post(() -> {
            if (registration.active) {
                registration.listener.onDataChange(snapshot);
            }
        });
    }

    // A copy of the data at path, or null.
    private Object get(String[] path) {
        Object node = root.isEmpty() ? null : root;
        for (String segment : path) {
            node = node instanceof Map ? ((Map<?, ?>) node).get(segment) : null;
        }
        return fromJson(toJson(node));
    }

    private static boolean overlaps(String[] a, String[] b) {
        for (int i = 0; i < Math.min(a.length, b.length); i++) {
            if (!a[i].equals(b[i])) {
                return false;
            }
        }
        return true;
    }

    private static Integer asInt(String key) {
        if (!key.matches("-?[1-9][0-9]{0,9}|0")) {
            return null;
        }
        long value = Long.parseLong(key);
        return value == (int) value ? (int) value : null;
    }

    // Stored form of a JSON value; arrays become maps keyed by index.
    private static Object fromJson(JsonElement json) {
        if (json == null || json.isJsonNull()) {
            return null;
        }
        if (json.isJsonPrimitive()) {
            JsonPrimitive primitive = json.getAsJsonPrimitive();
            if (primitive.isBoolean()) {
                return primitive.getAsBoolean();
            }
            if (primitive.isString()) {
                return primitive.getAsString();
            }
            double number = primitive.getAsDouble();
            return number == Math.rint(number) && Math.abs(number) < 9.007199254740992E15
                    ? (Object) primitive.getAsLong() : (Object) number;
        }
        Map<String, Object> children = new TreeMap<>(KEY_ORDER);
        if (json.isJsonArray()) {
            JsonArray array = json.getAsJsonArray();
            for (int i = 0; i < array.size(); i++) {
                putChild(children, String.valueOf(i), fromJson(array.get(i)));
            }
        } else {
            for (Map.Entry<String, JsonElement> child : json.getAsJsonObject().entrySet()) {
                putChild(children, child.getKey(), fromJson(child.getValue()));
            }
        }
        return children.isEmpty() ? null : children;
    }

    private static void putChild(Map<String, Object> children, String key, Object value) {
        if (value != null) {
            children.put(key, value);
        }
    }

    // JSON form of a stored value; maps keyed 0..n-1 become arrays.
    static JsonElement toJson(Object value) {
        if (!(value instanceof Map)) {
            return GSON.toJsonTree(value);
        }
        Map<?, ?> children = (Map<?, ?>) value;
        // Only keys that are exactly 0 to n-1 make an array; Firebase also makes one from integer
        // keys that fill more than half of 0 to the highest key, so keys 0, 1 and 3 give an object
        // here but an array with a null at index 2 there.
        boolean isArray = true;
        int index = 0;
        for (Object key : children.keySet()) {
            isArray &= key.equals(String.valueOf(index++));
        }
        if (isArray) {
            JsonArray array = new JsonArray();
            for (Object child : children.values()) {
                array.add(toJson(child));
            }
            return array;
        }
        JsonObject object = new JsonObject();
        for (Map.Entry<?, ?> child : children.entrySet()) {
            object.add((String) child.getKey(), toJson(child.getValue()));
        }
        return object;
    }
}
