/*
 * Holds one download's episode index, source URL and task id, and converts them to and from a JSON
 * object with the keys index, url and id, so the cache can store them. The index is kept as text
 * and parsed on each getIndex call.
 */
package ae.branorio.TheSira.download;

import org.json.JSONObject;

public class Episode {

    private String url = null;
    private String index = "-1";
    private String taskId;


    /**
     * The second argument becomes the task id and the third the url. DownloadProvider passes the
     * URL base name plus the app version code, and then the source URL.
     */
    public Episode(int index, String fileName, String path) {
        this.index = String.valueOf(index);
        this.taskId = String.valueOf(fileName);
        this.url = path;

    }

    /**
     * Create episode instance from json object
     *
     * @param jsonItem a json object
     */
    public Episode(JSONObject jsonItem) {
        // A null object, or a missing or unreadable key, leaves the defaults: url null, index "-1"
        // and taskId null.
        if (jsonItem == null) return;
        try {
            if (jsonItem.has("url"))
                this.url = jsonItem.getString("url");
        } catch (Exception e) {
        }
        try {
            if (jsonItem.has("index"))
                this.index = jsonItem.getString("index");
        } catch (Exception e) {
        }
        try {
            if (jsonItem.has("id"))
                this.taskId = jsonItem.getString("id");
        } catch (Exception e) {
        }
    }

    /**
     * Writes the same keys the JSON constructor reads, so an episode survives a round trip through
     * the cache.
     */
    public JSONObject getJsonObject() {
        JSONObject item = new JSONObject();

        try {
            item.put("index", this.index);
        } catch (Exception e) {
        }
        try {
            item.put("url", this.url);
        } catch (Exception e) {
        }
        try {
            item.put("id", this.taskId);
        } catch (Exception e) {
        }
        return item;
    }

    public String getJsonString() {
        return getJsonObject().toString();
    }
    public int getIndex() {
        // Integer.valueOf throws NumberFormatException if the stored index text, for example from
        // JSON, is not an integer.
        return Integer.valueOf(this.index);
    }
    public String getTaskId() {
        return this.taskId;
    }
    public void setTaskId(String taskId) { this.taskId = taskId; }

}
