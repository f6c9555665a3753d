/*
 * One history row as an object: the database id and the saved measurement as JSON text, with Gson
 * names equal to the field names.
 */
package cn.fenvaro.tools.soundmeter.model;

import com.google.gson.annotations.SerializedName;

public class HistoryItem {
    @SerializedName("id")
    int id;

    @SerializedName("historyJson")
    String historyJson;

    public String getHistoryJson() {
        return historyJson;
    }

    public int getId() {
        return id;
    }

    public void setHistoryJson(String historyJson) {
        this.historyJson = historyJson;
    }

    public void setId(int id) {
        this.id = id;
    }

}
