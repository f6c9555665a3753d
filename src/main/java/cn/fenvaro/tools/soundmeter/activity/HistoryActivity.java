/*
 * Builds the list from HistoryManager rows, decoding each row's JSON with Gson and taking the id
 * from the row itself. Selection is held in checkedStates, keyed by adapter position. Row taps and
 * an optional preselection from the launching intent write it, and getSelectedRecords reads it
 * back. Delete removes the selected rows by id, then reloads. Share needs exactly one selected
 * record and offers either a summary through ShareActivity or the audio file through a system
 * chooser.
 */
package cn.fenvaro.tools.soundmeter.activity;

import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.util.SparseBooleanArray;
import android.view.View;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;
import androidx.core.content.FileProvider;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import cn.fenvaro.tools.soundmeter.adapter.HistoryDeleteAdapter;
import cn.fenvaro.tools.soundmeter.db.HistoryManager;
import cn.fenvaro.tools.soundmeter.model.HistoryItem;
import cn.fenvaro.tools.soundmeter.model.SoundRecord;
import cn.fenvaro.tools.soundmeter.views.ShareDialog;

import com.google.gson.Gson;

import fenvaro.app.tools.soundmeter.noisedetector.R;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * The records screen: lists every record newest first, selects, deletes and shares them.
 */
public class HistoryActivity extends BaseActivity {
    /**
     * Refilled in place by loadRecords and handed once to the adapter in onCreate; record i pairs
     * with adapter position i + 1, as getSelectedRecords reads it.
     */
    private final List<SoundRecord> records = new ArrayList<>();
    /**
     * Keyed by adapter position, shared with the adapter.
     */
    private final SparseBooleanArray checkedStates = new SparseBooleanArray();
    private HistoryDeleteAdapter adapter;
    private boolean isLight;
    /**
     * Flipped by each press of the select-all button and reset after a delete, so the next press
     * selects all again.
     */
    private boolean allSelected;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_history);
        isLight = preferences.getBoolean("isLight", true);
        Toolbar toolbar = findViewById(R.id.toolbar);
        toolbar.setTitle(R.string.records);
        toolbar.setTitleTextColor(isLight ? Color.BLACK : Color.WHITE);
        toolbar.setBackgroundResource(isLight ? R.color.light_background : R.color.dark_background);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        toolbar.setNavigationOnClickListener(v -> onBackPressed());
        findViewById(R.id.history_root).setBackgroundResource(isLight ? R.color.light_background_content : R.color.dark_background_content);

        loadRecords();
        adapter = new HistoryDeleteAdapter(this, records, !isLight, checkedStates);
        adapter.setOnItemClickListener(this::onItemClick);
        RecyclerView recyclerView = findViewById(R.id.history_rv);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.setAdapter(adapter);
        // A preselected row is marked both in the adapter and in checkedStates, so
        // getSelectedRecords sees it before any tap; the position is the first element of the int
        // array extra.
        if (getIntent().getBooleanExtra("hasSelectedId", false)) {
            int position = getIntent().getIntArrayExtra("jump_to_selected_item_position")[0];
            adapter.setSelection(position, true);
            checkedStates.put(position, true);
            recyclerView.scrollToPosition(position);
        }
        findViewById(R.id.history_btn_select_all).setOnClickListener(this);
        findViewById(R.id.history_btn_share).setOnClickListener(this);
        findViewById(R.id.history_btn_delete).setOnClickListener(this);
    }

    private void loadRecords() {
        Gson gson = new Gson();
        records.clear();
        for (HistoryItem historyItem : HistoryManager.getInstance(this).getAll()) {
            SoundRecord soundRecord = gson.fromJson(historyItem.getHistoryJson(), SoundRecord.class);
            // The id comes from the table row and is set after parsing, replacing whatever the
            // JSON held; delete depends on it.
            soundRecord.setId(historyItem.getId());
            records.add(soundRecord);
        }
    }

    private void onItemClick(int position, HistoryDeleteAdapter.ItemHolder holder) {
        // The checkbox holds the new state: it is toggled first, then its value is stored under
        // the tapped position.
        holder.selectBox.toggle();
        checkedStates.put(position, holder.selectBox.isChecked());
        adapter.updateItemBackground(holder);
    }

    /**
     * The selected records, in list order.
     */
    private List<SoundRecord> getSelectedRecords() {
        List<SoundRecord> selected = new ArrayList<>();
        for (int i = 0; i < records.size(); i++) {
            // Record i sits at adapter position i + 1; MainActivity opens this screen with
            // position 1 for the newest record, which is records.get(0). Positions never set read
            // as false.
            if (checkedStates.get(i + 1)) selected.add(records.get(i));
        }
        return selected;
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.history_btn_select_all) {
            allSelected = !allSelected;
            adapter.selectAll(allSelected);
        } else if (id == R.id.history_btn_delete) {
            HistoryManager historyManager = HistoryManager.getInstance(this);
            // Deletes by the row ids set in loadRecords, then clears the selection and reloads, so
            // the list and positions match the remaining rows.
            for (SoundRecord record : getSelectedRecords()) {
                historyManager.deleteById(record.getId());
            }
            checkedStates.clear();
            allSelected = false;
            loadRecords();
            adapter.notifyDataSetChanged();
        } else if (id == R.id.history_btn_share) {
            List<SoundRecord> selected = getSelectedRecords();
            // No selection and two or more selections both show the toast.
            if (selected.size() != 1) {
                Toast.makeText(this, R.string.select_one_record, Toast.LENGTH_SHORT).show();
                return;
            }
            SoundRecord record = selected.get(0);
            new ShareDialog(this, !isLight, new ShareDialog.ShareListener() {
                @Override
                public void onDataClick() {
                    shareData(record);
                }

                @Override
                public void onAudioFileClick() {
                    shareAudioFile(record);
                }
            }).show();
        }
    }

    private static boolean hasAudioFile(SoundRecord record) {
        return record.getPath() != null && new File(record.getPath()).exists();
    }

    private void shareData(SoundRecord record) {
        Intent intent = new Intent(this, ShareActivity.class);
        // The path extra is added only while the audio file still exists, so ShareActivity gets no
        // path for a record saved without audio or whose file is gone.
        if (hasAudioFile(record)) {
            intent.putExtra("share_path", record.getPath());
        }
        intent.putExtra("share_title", record.getTitle());
        intent.putExtra("share_status", record.getStatus());
        intent.putExtra("share_min", record.getMinValue());
        intent.putExtra("share_avg", record.getAvgValue());
        intent.putExtra("share_max", record.getMaxValue());
        intent.putExtra("share_start_time", record.getStartTime());
        intent.putExtra("share_duration", record.getDuration());
        startActivity(intent);
    }

    private void shareAudioFile(SoundRecord record) {
        if (!hasAudioFile(record)) {
            Toast.makeText(this, R.string.no_audio_file, Toast.LENGTH_SHORT).show();
            return;
        }
        // The authority must match a FileProvider declared for this package; getUriForFile throws
        // IllegalArgumentException for a file outside its configured paths.
        Uri uri = FileProvider.getUriForFile(this, getPackageName() + ".fileprovider", new File(record.getPath()));
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.putExtra(Intent.EXTRA_STREAM, uri);
        intent.setType("audio/*");
        // Lets the chosen app read the content URI.
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        startActivity(Intent.createChooser(intent, getString(R.string.share)));
    }
}
