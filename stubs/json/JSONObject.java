/*
 * Stand-in for the JSON type Browser was written against (json.JSONObject), which no registry
 * serves under that name. It hands on to org.json and has only the members Browser calls.
 */
package json;

import org.json.JSONArray;

public class JSONObject {

    private org.json.JSONObject object;

    private JSONArray array;

    public JSONObject() {
        this.object = new org.json.JSONObject();
    }

    private JSONObject(org.json.JSONObject object) {
        this.object = object;
    }

    /** Parses the text as an array; this object then stands for that array. */
    public void newJSONArray(String text) {
        this.array = new JSONArray(text);
    }

    public int length() {
        return array != null ? array.length() : object.length();
    }

    /** The element at the index of the array, as a JSONObject. */
    public Object get(int index) {
        return new JSONObject(array.getJSONObject(index));
    }

    public Object get(String key) {
        return object.get(key);
    }

    public String getString(String key) {
        return object.getString(key);
    }
}
