/*
 * Tells whether a title is already used by a saved record: it loads every history row, parses each
 * JSON text into a SoundRecord with Gson, and compares titles exactly, stopping at the first
 * match.
 */
package cn.fenvaro.tools.soundmeter.utils;

import android.content.Context;
import android.text.TextUtils;

import cn.fenvaro.tools.soundmeter.db.HistoryManager;
import cn.fenvaro.tools.soundmeter.model.HistoryItem;
import cn.fenvaro.tools.soundmeter.model.SoundRecord;

import com.google.gson.Gson;

import java.util.List;

/**
 * 录音标题排重
 */

public class RecordTitleUtils {
    public static boolean containsRecordTitle(Context context,String title) {
        Gson gson = new Gson();
        HistoryManager historyManager = HistoryManager.getInstance(context);
        List<HistoryItem> historyItems = historyManager.getAll();
        for (HistoryItem historyItem : historyItems) {
            SoundRecord soundRecord = gson.fromJson(historyItem.getHistoryJson(), SoundRecord.class);
            soundRecord.setId(historyItem.getId());
            // The comparison is case-sensitive, and records with an empty or null title never
            // match, so a null or empty search title always returns false.
            if (!TextUtils.isEmpty(soundRecord.getTitle()) && soundRecord.getTitle().equals(title)) {
                return true;
            }
        }
        return false;
    }
}
