/*
 * Keeps one shared Gson instance for JSON conversion, made by initGson and rebuilt lazily by
 * fromJson and toJsonWithSession when missing. fromJson turns any parse failure into null, so
 * callers test for null instead of catching exceptions. toJsonWithSession nests login session
 * fields inside an outgoing object before serializing it.
 */
package kDev.Zagron.Util;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

/**
 * this class is a class
 * that helps for gson serialize or deserialize
 *
 */

public class GsonHelper {

    private static GsonBuilder builder;
    private static Gson gson;

    public static void initGson() {
        // A new builder is made only when one of the two is missing, yet gson is rebuilt from the
        // builder on every call.
        if (builder == null || gson == null) {
            builder = new GsonBuilder();
        }
        gson = builder.create();
    }

    public static String toJson(Object src) {
        return gson.toJson(src);
    }

    public static <T> T fromJson(String json, Class<T> classT) {
        if (gson == null || builder == null) {
            // try to start gson again
            initGson();
        }

        try {
            return gson.fromJson(json, classT);
        } catch (Exception ex) {
            return null;
        }
    }

    public static String toJsonWithSession(Object obj, String session[]) {
        if (gson == null || builder == null) {
            // try to start gson again
            initGson();
        }

        if (session == null) {
            return gson.toJson(obj);
        } else {
            // obj must serialize to a JSON object, because getAsJsonObject throws
            // IllegalStateException for arrays or primitives.
            JsonElement root = gson.toJsonTree(obj);
            JsonElement sessionJson = new JsonObject();
            // session needs at least three entries in the order session, device, user id, so
            // {"a":1} becomes {"a":1,"Login":{"Session":s,"Device":d,"UserId":u}}.
            sessionJson.getAsJsonObject().addProperty(Keys.Session, session[0]);
            sessionJson.getAsJsonObject().addProperty(Keys.Device, session[1]);
            sessionJson.getAsJsonObject().addProperty(Keys.UserId, session[2]);

            root.getAsJsonObject().add(Keys.Login, sessionJson);

            try {
                return gson.toJson(root);
            } catch (Exception ex) {
            }

            // Reached only when writing the finished tree throws.
            return "{}";
        }
    }
}
