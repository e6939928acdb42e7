package in.zalvelin.store_exchange_instacash.HelperClasses;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Groups the entries of the storeList reply into a JSONObject that holds, for each value of one
 * field, the JSONArray of the entries with that value: by country, by programme or by city.
 */
public class CreateStoreList {

    public static JSONObject countryList(JSONArray list) throws JSONException {
        return groupBy(list, "country");
    }

    public static JSONObject projectList(JSONArray list) throws JSONException {
        return groupBy(list, "programme");
    }

    public static JSONObject cityList(JSONArray list) throws JSONException {
        return groupBy(list, "city");
    }

    private static JSONObject groupBy(JSONArray list, String field) throws JSONException {
        JSONObject groups = new JSONObject();
        for (int i = 0; i < list.length(); i++) {
            JSONObject entry = list.getJSONObject(i);
            String key = entry.optString(field, "");
            if (!groups.has(key)) {
                groups.put(key, new JSONArray());
            }
            groups.getJSONArray(key).put(entry);
        }
        return groups;
    }
}
