// Stands in for the app's PHP backend logic: catalogue from server-data.json, users, sessions, lists, addresses and orders in memory.
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

import java.security.SecureRandom;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

class Shop {
    private static final Set<String> SESSION = Set.of("logout.php", "update_info.php", "update_password.php", "add_address.php",
            "delete_location.php", "update_currentAddress.php", "order_products_v2.php", "get_order_list.php", "cancel_order.php",
            "tracking_order.php", "payment.php", "add_list_name.php", "add_to_list.php", "get_my_list.php", "remove_from_list.php",
            "user_token.php");
    private static final String[] ADDRESS_KEYS = {"Latitude", "Longitude", "Type", "Title", "Street", "Apartman", "Door", "Floor", "Describe"};

    private final JsonObject data;
    private final Map<String, JsonObject> products = new LinkedHashMap<>();
    private final Map<String, User> users = new LinkedHashMap<>();
    private final Map<String, String[]> sessions = new HashMap<>();
    private final Map<Integer, ItemList> lists = new LinkedHashMap<>();
    private final Map<Integer, Order> orders = new LinkedHashMap<>();
    private final List<JsonObject> suggestions = new ArrayList<>();
    private final List<JsonObject> notifications = new ArrayList<>();
    private final SecureRandom random = new SecureRandom();
    private final long started = System.currentTimeMillis() / 1000;
    private int userSeq, listSeq, orderSeq;

    static class User {
        int id;
        String phone, name, email = "", picture = "", hash, token;
        int currentAddress;
        final Map<Integer, JsonObject> addresses = new TreeMap<>();
    }

    static class ItemList {
        int id, userId;
        String title;
        final Set<String> items = new LinkedHashSet<>();
    }

    static class Order {
        int id, userId, status = 1, paid = 1;
        String date, rate, deliveryType, time, note;
        long subtotal, fee;
        JsonObject address;
        final Map<String, Integer> items = new LinkedHashMap<>();
    }

    Shop(JsonObject data) {
        this.data = data;
        JsonObject defaults = data.getAsJsonObject("productDefaults");
        for (JsonElement e : data.getAsJsonArray("products")) {
            JsonObject p = e.getAsJsonObject();
            defaults.entrySet().forEach(d -> { if (!p.has(d.getKey())) p.add(d.getKey(), d.getValue()); });
            products.put(p.get("Id").getAsString(), p);
        }
    }

    synchronized int addUser(String phone, String name, String hash) {
        User u = new User();
        u.id = ++userSeq;
        u.phone = phone;
        u.name = name;
        u.hash = hash;
        users.put(phone, u);
        return u.id;
    }

    synchronized void setOrderStatus(int orderId, int status) {
        Order o = orders.get(orderId);
        o.status = status;
        // Cash on delivery: an order counts as paid (2; 1 is not paid) once it is delivered.
        if (status == 4) o.paid = 2;
    }

    // Test seeding: an address of the user of that phone, saved as add_address.php saves it.
    synchronized void addAddress(String phone, int type, String title, String street) {
        addAddress(object("Latitude", 36.19, "Longitude", 44.01, "Type", type, "Title", title, "Street", street), users.get(phone));
    }

    synchronized int currentAddress(String phone) {
        return users.get(phone).currentAddress;
    }

    // Test seeding: an order placed by the user of that phone at the given time, one piece per id given.
    synchronized int addOrder(String phone, String date, String... productIds) {
        Order o = new Order();
        o.id = ++orderSeq;
        o.userId = users.get(phone).id;
        o.date = date;
        o.rate = s(data, "usdToIqd");
        for (String id : productIds) {
            o.items.merge(id, 1, Integer::sum);
            o.subtotal += Long.parseLong(s(products.get(id), "Price"));
        }
        orders.put(o.id, o);
        return o.id;
    }

    synchronized List<String> suggestions() {
        return suggestions.stream().map(o -> s(o, "productName")).toList();
    }

    synchronized String tokenOf(int userId) {
        return users.values().stream().filter(u -> u.id == userId).findFirst().map(u -> u.token).orElse(null);
    }

    synchronized List<JsonObject> openedNotifications() {
        return new ArrayList<>(notifications);
    }

    synchronized void setPlanEnabled(String type, boolean enabled) {
        data.getAsJsonObject("deliveryPlans").getAsJsonObject(type).addProperty("enable", enabled);
    }

    // Test view of a user's saved addresses (by type) and orders.
    synchronized JsonObject userData(String phone) {
        User u = users.get(phone);
        JsonObject addresses = new JsonObject();
        u.addresses.forEach((type, a) -> addresses.add(String.valueOf(type), a));
        JsonArray placed = new JsonArray();
        for (Order o : userOrders(u)) {
            JsonObject items = new JsonObject();
            o.items.forEach(items::addProperty);
            placed.add(object("items", items, "delivery_type", o.deliveryType, "delivery_time", o.time, "note", o.note,
                    "subtotal", o.subtotal, "fee", o.fee, "address", o.address));
        }
        return object("addresses", addresses, "orders", placed);
    }

    synchronized void setAndroidVersion(int version) {
        data.getAsJsonObject("version").addProperty("android", version);
    }

    synchronized JsonObject call(String script, JsonObject in, String lang) {
        User u = user(in);
        if (u == null && SESSION.contains(script)) return result(false, "Your session has ended, please log in again.", false);
        switch (script) {
            case "get_basic_info.php": return basicInfo(in, u);
            case "get_category.php": return categories();
            case "login.php": return login(in);
            case "sign_up.php": return signUp(in);
            case "phone_check.php": return result(users.containsKey(s(in, "Phone")), users.containsKey(s(in, "Phone"))
                    ? "This phone number is registered." : "This phone number is not registered.", false);
            case "update_password_recovery.php": return recover(in);
            case "logout.php": sessions.remove(s(sessionOf(in, "Login"), "Session")); return result(true, "Logged out.", true);
            case "update_info.php": return updateInfo(in, u);
            case "update_password.php": return updatePassword(in, u);
            case "add_address.php": return addAddress(in, u);
            case "delete_location.php": return deleteAddress(in, u);
            case "update_currentAddress.php": return currentAddress(in, u);
            case "get_delivery.php": return delivery(lang);
            case "order_products_v2.php": return order(in, u);
            case "get_order_list.php": return orderList(u);
            case "cancel_order.php": return cancel(in, u);
            case "tracking_order.php": return tracking(u);
            case "payment.php": return payment(in, u);
            case "add_list_name.php": return addList(in, u);
            case "add_to_list.php": return addToList(in, u);
            case "get_my_list.php": return myLists(u);
            case "remove_from_list.php": return removeFromList(in, u);
            case "get_promotion.php": return promotions(lang);
            case "support.php": return support(lang);
            case "add_suggestion.php": return suggest(in);
            case "user_token.php": return token(in, u);
            case "notification.php": return notification(in, u);
            default: return result(false, "Unknown script: " + script, u != null);
        }
    }

    // A session is valid when Session, UserId and Device all match what login bound together;
    // order_products_v2 sends the object as lower-case "login".
    private User user(JsonObject in) {
        JsonObject login = sessionOf(in, in.has("Login") ? "Login" : "login");
        String[] bound = sessions.get(s(login, "Session"));
        if (bound == null || !bound[0].equals(s(login, "UserId")) || !bound[1].equals(s(login, "Device"))) return null;
        return users.values().stream().filter(u -> String.valueOf(u.id).equals(bound[0])).findFirst().orElse(null);
    }

    private JsonObject basicInfo(JsonObject in, User u) {
        JsonObject r = new JsonObject();
        r.addProperty("Session", u != null || !in.has("Login"));
        r.addProperty("LastData", products.keySet().stream().mapToInt(Integer::parseInt).max().orElse(0));
        r.addProperty("lastUpdate", started);
        r.addProperty("UpdateDbCategory", data.get("categoryVersion").getAsInt());
        r.addProperty("user_type", u == null ? "guest" : "customer");
        r.add("Units", data.get("units"));
        r.add("Data", array(products.values()));
        r.add("Price_Delivery", data.get("deliveryPrices"));
        r.add("usd_to_iqd", data.get("usdToIqd"));
        r.add("Time_Delivery", data.get("timeDelivery"));
        JsonArray names = new JsonArray();
        JsonArray addresses = new JsonArray();
        if (u != null) {
            userLists(u).forEach(l -> names.add(object("Id", String.valueOf(l.id), "Title", l.title)));
            u.addresses.values().forEach(addresses::add);
        }
        r.add("MyList", names);
        r.add("BasicInfo", addresses);
        r.add("Banner", data.get("banners"));
        r.add("Version_Permission", data.get("version"));
        return r;
    }

    private JsonObject categories() {
        JsonArray cats = new JsonArray(), subs = new JsonArray();
        for (JsonElement e : data.getAsJsonArray("categories")) {
            JsonObject c = e.getAsJsonObject().deepCopy();
            for (JsonElement sub : c.remove("subs").getAsJsonArray()) {
                JsonObject s = sub.getAsJsonObject().deepCopy();
                s.add("CatId", c.get("CatId"));
                subs.add(s);
            }
            cats.add(c);
        }
        JsonObject r = new JsonObject();
        r.add("Category", cats);
        r.add("SubCategory", subs);
        return r;
    }

    private JsonObject login(JsonObject in) {
        User u = users.get(s(in, "UserName"));
        if (u == null || s(in, "UserPassword").isEmpty() || !u.hash.equals(s(in, "UserPassword"))) {
            return object("Logged", false, "Message", "Wrong phone number or password.");
        }
        byte[] key = new byte[16];
        random.nextBytes(key);
        StringBuilder session = new StringBuilder();
        for (byte b : key) session.append(String.format("%02x", b));
        sessions.put(session.toString(), new String[]{String.valueOf(u.id), s(in, "Device")});
        return object("Logged", true, "Activation_Key", session.toString(), "User_Id", String.valueOf(u.id), "Date_Time", now(),
                "Name", u.name, "Email", u.email, "Profile_Pic", u.picture, "Phone_Number", u.phone, "Verified", 2);
    }

    private JsonObject signUp(JsonObject in) {
        String phone = s(in, "PhoneNumber"), name = s(in, "Name").trim();
        String problem = !phone.matches("\\d{10,11}") ? "Enter a valid phone number."
                : users.containsKey(phone) ? "This phone number is already registered."
                : s(in, "UserPassword").isEmpty() ? "Enter a password." : name.isEmpty() ? "Enter your name." : null;
        if (problem != null) return object("status", false, "detail", problem);
        addUser(phone, name, s(in, "UserPassword"));
        users.get(phone).email = s(in, "Email");
        users.get(phone).picture = s(in, "ProfilePic");
        return object("status", true, "detail", "Welcome, " + name + ".");
    }

    private JsonObject recover(JsonObject in) {
        User u = users.get(s(in, "Phone"));
        if (u == null || s(in, "NewPassword").isEmpty()) return result(false, "This phone number is not registered.", false);
        u.hash = s(in, "NewPassword");
        return result(true, "Your password has been changed.", false);
    }

    // Only a free number replaces the phone; the user's own number leaves it as it is.
    private JsonObject updateInfo(JsonObject in, User u) {
        if (s(in, "Name").trim().isEmpty()) return result(false, "Enter your name.", true);
        if (!s(in, "PhoneNumber").matches("\\d{10,11}")) return result(false, "Enter a valid phone number.", true);
        u.name = s(in, "Name").trim();
        if (in.has("Email")) u.email = s(in, "Email");
        if (in.has("Picture")) u.picture = s(in, "Picture");
        String phone = s(in, "PhoneNumber");
        if (!users.containsKey(phone)) {
            users.remove(u.phone);
            u.phone = phone;
            users.put(phone, u);
        }
        return result(true, "Your profile has been updated.", true);
    }

    private JsonObject updatePassword(JsonObject in, User u) {
        if (!u.hash.equals(s(in, "OldPassword"))) return result(false, "The old password is wrong.", true);
        if (s(in, "NewPassword").isEmpty()) return result(false, "Enter a new password.", true);
        u.hash = s(in, "NewPassword");
        return result(true, "Your password has been changed.", true);
    }

    private JsonObject addAddress(JsonObject in, User u) {
        int type = n(in, "Type");
        if (type < 1 || type > 3) return result(false, "Unknown address type.", true);
        JsonObject address = new JsonObject();
        for (String key : ADDRESS_KEYS) address.add(key, in.has(key) ? in.get(key) : new JsonPrimitive(""));
        u.addresses.put(type, address);
        return result(true, "The address has been saved.", true);
    }

    private JsonObject deleteAddress(JsonObject in, User u) {
        int type = n(in, "Type");
        if (u.addresses.remove(type) == null) return result(false, "There is no such address.", true);
        if (u.currentAddress == type) u.currentAddress = 0;
        return result(true, "The address has been deleted.", true);
    }

    private JsonObject currentAddress(JsonObject in, User u) {
        int type = n(in, "CurrentAddress");
        if (!u.addresses.containsKey(type)) return result(false, "There is no such address.", true);
        u.currentAddress = type;
        return result(true, "The delivery address has been chosen.", true);
    }

    private JsonObject delivery(String lang) {
        JsonObject plans = data.getAsJsonObject("deliveryPlans").deepCopy();
        for (String type : plans.keySet()) {
            JsonObject plan = plans.getAsJsonObject(type);
            plan.add("title", tr(plan.get("title"), lang));
        }
        JsonObject r = new JsonObject();
        r.add("Message", plans);
        return r;
    }

    // Priced from the catalogue, not from the prices the app sends; delivery is free at or above
    // the third delivery price.
    private JsonObject order(JsonObject in, User u) {
        Order o = new Order();
        for (JsonElement e : in.has("items") ? in.getAsJsonArray("items") : new JsonArray()) {
            JsonObject item = e.getAsJsonObject();
            JsonObject p = products.get(s(item, "id"));
            int count = n(item, "number");
            if (p == null || count < 1) return result(false, "A product in your basket is no longer available.", true);
            o.items.merge(s(item, "id"), count, Integer::sum);
            o.subtotal += Long.parseLong(s(p, "Price")) * count;
        }
        if (o.items.isEmpty()) return result(false, "Your basket is empty.", true);
        JsonObject plan = data.getAsJsonObject("deliveryPlans").getAsJsonObject(s(in, "delivery_type"));
        if (plan == null || !plan.get("enable").getAsBoolean()) return result(false, "Choose a delivery time.", true);
        o.address = u.addresses.get(n(in, "address"));
        if (o.address == null) return result(false, "Choose a delivery address.", true);
        long freeFrom = Long.parseLong(s(data.getAsJsonObject("deliveryPrices"), "ThirdPrice"));
        o.fee = o.subtotal >= freeFrom ? 0 : Long.parseLong(s(plan, "price"));
        o.id = ++orderSeq;
        o.userId = u.id;
        o.date = now();
        o.rate = s(data, "usdToIqd");
        o.deliveryType = s(in, "delivery_type");
        o.time = s(in, "delivery_time");
        o.note = s(in, "note");
        orders.put(o.id, o);
        return result(true, String.valueOf(o.id), true);
    }

    private List<Order> userOrders(User u) {
        return orders.values().stream().filter(o -> o.userId == u.id).toList();
    }

    private JsonObject orderList(User u) {
        JsonObject groups = new JsonObject();
        for (Order o : userOrders(u)) {
            JsonObject g = object("Usd_To_Iqd", o.rate, "Delivery_fee", String.valueOf(o.fee), "Paid", o.paid, "Status", o.status);
            o.items.forEach((id, count) -> {
                JsonObject p = products.get(id);
                g.add(id, object("Id", id, "Name", s(p, "Name"), "Price", s(p, "Price"), "Picture", s(p, "Picture"), "Numbers", count));
            });
            groups.add(o.id + "#" + o.date, g);
        }
        JsonObject r = result(true, "", true);
        // The app reads an empty order list only as an empty JSON array.
        r.add("OrderedItem", groups.size() == 0 ? new JsonArray() : groups);
        return r;
    }

    private JsonObject cancel(JsonObject in, User u) {
        Order o = orders.get(n(in, "OrderId"));
        if (o == null || o.userId != u.id) return result(false, "There is no such order.", true);
        if (o.status != 1) return result(false, "This order can no longer be cancelled.", true);
        o.status = 6;
        return result(true, "The order has been cancelled.", true);
    }

    // Tracks the latest order that is placed, confirmed, out of the store or delivered (1-4).
    private JsonObject tracking(User u) {
        Order last = userOrders(u).stream().filter(o -> o.status <= 4).reduce((a, b) -> b).orElse(null);
        JsonObject r = result(true, last == null ? "" : String.valueOf(last.id), true);
        r.addProperty("Status", last == null ? -1 : last.status);
        return r;
    }

    private JsonObject payment(JsonObject in, User u) {
        boolean usd = "usd".equals(s(in, "currency"));
        double rate = Double.parseDouble(s(data, "usdToIqd"));
        StringBuilder report = new StringBuilder();
        long total = 0, paid = 0;
        for (Order o : userOrders(u)) {
            if (o.status == 6 || o.status == 7) continue;
            long sum = o.subtotal + o.fee;
            total += sum;
            paid += o.paid == 2 ? sum : 0;
            report.append("Order #").append(o.id).append(" (").append(o.date).append("): ")
                    .append(money(sum, usd, rate)).append(o.paid == 2 ? ", paid" : ", not paid").append("\\n");
        }
        if (report.length() == 0) {
            JsonObject r = result(false, "You have no orders yet.", true);
            r.addProperty("Report", "");
            return r;
        }
        report.append("Total: ").append(money(total, usd, rate)).append("\\nPaid: ").append(money(paid, usd, rate))
                .append("\\nDue: ").append(money(total - paid, usd, rate));
        JsonObject r = result(true, "", true);
        r.addProperty("Report", report.toString());
        return r;
    }

    private static String money(long iqd, boolean usd, double rate) {
        return usd ? String.format("%.2f USD", iqd / rate) : String.format("%,d IQD", iqd);
    }

    private List<ItemList> userLists(User u) {
        return lists.values().stream().filter(l -> l.userId == u.id).toList();
    }

    // The app splits "<id>#<title>" keys on '#', so a title may not hold one.
    private JsonObject addList(JsonObject in, User u) {
        String title = s(in, "Title").trim();
        if (title.isEmpty() || title.length() > 30 || title.contains("#")) return result(false, "Enter a list name of 1 to 30 characters without '#'.", true);
        ItemList l = new ItemList();
        l.id = ++listSeq;
        l.userId = u.id;
        l.title = title;
        lists.put(l.id, l);
        return result(true, String.valueOf(l.id), true);
    }

    private JsonObject addToList(JsonObject in, User u) {
        List<ItemList> chosen = new ArrayList<>();
        for (JsonElement e : in.has("lists_id") ? in.getAsJsonArray("lists_id") : new JsonArray()) {
            ItemList l = lists.get(e.getAsInt());
            if (l == null || l.userId != u.id) return result(false, "There is no such list.", true);
            chosen.add(l);
        }
        JsonArray items = in.has("items_id") ? in.getAsJsonArray("items_id") : new JsonArray();
        if (chosen.isEmpty() || items.isEmpty()) return result(false, "Choose a list and a product.", true);
        for (JsonElement e : items) {
            if (!products.containsKey(e.getAsString())) return result(false, "There is no such product.", true);
        }
        for (ItemList l : chosen) items.forEach(e -> l.items.add(e.getAsString()));
        return result(true, "The products have been added.", true);
    }

    private JsonObject myLists(User u) {
        JsonObject all = new JsonObject();
        for (ItemList l : userLists(u)) {
            JsonArray items = new JsonArray();
            l.items.forEach(id -> items.add(object("Id", Integer.parseInt(id), "Name", s(products.get(id), "Name"))));
            all.add(l.id + "#" + l.title, items);
        }
        JsonObject r = result(true, "", true);
        r.add("MyList", all);
        return r;
    }

    // Remove=1 comes with the list's last product, DIL_remove_all=1 deletes the whole list.
    private JsonObject removeFromList(JsonObject in, User u) {
        ItemList l = lists.get(n(in, "ListId"));
        if (l == null || l.userId != u.id) return result(false, "There is no such list.", true);
        l.items.remove(s(in, "ProductId"));
        if (n(in, "DIL_remove_all") == 1 || (n(in, "Remove") == 1 && l.items.isEmpty())) lists.remove(l.id);
        return result(true, "The list has been changed.", true);
    }

    private JsonObject promotions(String lang) {
        JsonArray items = new JsonArray();
        for (JsonElement e : data.getAsJsonArray("promotions")) {
            JsonObject p = e.getAsJsonObject();
            items.add(object("Url", s(p, "Url"), "Text", tr(p.get("Text"), lang).getAsString()));
        }
        JsonObject r = result(true, "", true);
        r.add("PromotionItems", items);
        return r;
    }

    private JsonObject support(String lang) {
        JsonObject support = data.getAsJsonObject("support");
        return object("Text", tr(support.get("Text"), lang).getAsString(), "Image", s(support, "Image"));
    }

    private JsonObject suggest(JsonObject in) {
        String name = s(in, "productName").trim();
        if (name.isEmpty() || name.length() > 55) return result(false, "Enter a product name of up to 55 characters.", false);
        suggestions.add(object("productName", name, "Date", now()));
        return result(true, "Thank you for your suggestion.", false);
    }

    private JsonObject token(JsonObject in, User u) {
        if (s(in, "UserToken").isEmpty()) return result(false, "No token.", true);
        u.token = s(in, "UserToken");
        return result(true, "", true);
    }

    // Opened-notification receipts come from anonymous users too, so no session is needed.
    private JsonObject notification(JsonObject in, User u) {
        notifications.add(object("NotifyId", s(in, "NotifyId"), "Type", s(in, "Type"), "Status", s(in, "Status"),
                "UserId", u == null ? "" : String.valueOf(u.id), "Date", now()));
        return result(true, "", u != null);
    }

    // Google's reverse-geocode shape, answered with the nearest place of the data file.
    synchronized JsonObject geocode(String latlng) {
        // The answer holds one result at most, with only street number, route and locality as
        // components. The Geocoding API can return several results, each with further levels such
        // as country.
        JsonObject r = new JsonObject();
        JsonArray results = new JsonArray();
        r.add("results", results);
        String[] parts = latlng == null ? new String[0] : latlng.split(",");
        if (parts.length != 2) {
            r.addProperty("status", "INVALID_REQUEST");
            return r;
        }
        // A part that is not a number throws NumberFormatException here, while the Geocoding API
        // answers such a request with an error status.
        double lat = Double.parseDouble(parts[0].trim()), lng = Double.parseDouble(parts[1].trim());
        JsonObject best = null;
        double bestDistance = Double.MAX_VALUE;
        // The nearest place wins however far away it lies, so ZERO_RESULTS comes only from an
        // empty places list. The Geocoding API also gives ZERO_RESULTS for a point with no
        // address, such as a remote location.
        for (JsonElement e : data.getAsJsonArray("places")) {
            JsonObject p = e.getAsJsonObject();
            double dy = p.get("lat").getAsDouble() - lat;
            double dx = (p.get("lng").getAsDouble() - lng) * Math.cos(Math.toRadians(lat));
            if (dx * dx + dy * dy < bestDistance) {
                bestDistance = dx * dx + dy * dy;
                best = p;
            }
        }
        r.addProperty("status", best == null ? "ZERO_RESULTS" : "OK");
        if (best != null) {
            JsonArray components = new JsonArray();
            components.add(component(s(best, "number"), "street_number"));
            components.add(component(s(best, "route"), "route"));
            components.add(component(s(best, "city"), "locality"));
            JsonObject place = object("formatted_address", s(best, "number") + " " + s(best, "route") + ", " + s(best, "city"));
            place.add("address_components", components);
            place.add("types", strings("street_address"));
            place.add("geometry", object("location", object("lat", best.get("lat"), "lng", best.get("lng"))));
            results.add(place);
        }
        return r;
    }

    private static JsonObject component(String name, String type) {
        JsonObject c = object("long_name", name, "short_name", name);
        c.add("types", strings(type));
        return c;
    }

    private static JsonArray strings(String... values) {
        JsonArray a = new JsonArray();
        for (String v : values) a.add(v);
        return a;
    }

    private static JsonObject result(boolean success, String message, boolean logged) {
        return object("Success", success, "Message", message, "Logged", logged);
    }

    private static JsonObject object(Object... pairs) {
        JsonObject o = new JsonObject();
        for (int i = 0; i < pairs.length; i += 2) {
            Object v = pairs[i + 1];
            String key = (String) pairs[i];
            if (v instanceof JsonElement) o.add(key, (JsonElement) v);
            else if (v instanceof Boolean) o.addProperty(key, (Boolean) v);
            else if (v instanceof Number) o.addProperty(key, (Number) v);
            else o.addProperty(key, v == null ? "" : v.toString());
        }
        return o;
    }

    private static JsonArray array(Iterable<? extends JsonElement> items) {
        JsonArray a = new JsonArray();
        items.forEach(a::add);
        return a;
    }

    private static JsonElement tr(JsonElement text, String lang) {
        if (text == null || !text.isJsonObject()) return text;
        JsonObject o = text.getAsJsonObject();
        return o.has(lang) ? o.get(lang) : o.get("en");
    }

    private static JsonObject sessionOf(JsonObject in, String key) {
        return in.has(key) && in.get(key).isJsonObject() ? in.getAsJsonObject(key) : new JsonObject();
    }

    private static String s(JsonObject o, String key) {
        JsonElement e = o == null ? null : o.get(key);
        return e != null && e.isJsonPrimitive() ? e.getAsString() : "";
    }

    private static int n(JsonObject o, String key) {
        try {
            return (int) Double.parseDouble(s(o, key));
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    private static String now() {
        return LocalDateTime.now().format(DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss"));
    }
}
