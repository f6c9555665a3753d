/*
 * Covers history records end to end. A measurement is saved from MainActivity through its title
 * dialog, then listed, selected, shared and deleted in HistoryActivity. HistoryManager's
 * newest-first order, update and delete by id are also checked, along with HistoryDeleteAdapter
 * placing a header at position 0 ahead of the records. Each record is stored as Gson JSON inside a
 * HistoryItem, and record(index) decodes it back. Before each test the HistoryManager singleton is
 * dropped and the amplitude queue cleared, so no test sees another's data.
 */
package cn.fenvaro.tools.soundmeter;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.util.SparseBooleanArray;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import cn.fenvaro.tools.soundmeter.activity.HistoryActivity;
import cn.fenvaro.tools.soundmeter.activity.MainActivity;
import cn.fenvaro.tools.soundmeter.activity.ShareActivity;
import cn.fenvaro.tools.soundmeter.adapter.HistoryDeleteAdapter;
import cn.fenvaro.tools.soundmeter.db.HistoryManager;
import cn.fenvaro.tools.soundmeter.model.HistoryItem;
import cn.fenvaro.tools.soundmeter.model.SoundRecord;
import cn.fenvaro.tools.soundmeter.utils.SoundRecorder;

import com.google.gson.Gson;

import fenvaro.app.tools.soundmeter.noisedetector.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = FeedMediaRecorder.class)
public class RecordsTest {
    private HistoryManager history;

    @Before
    public void freshDatabase() {
        FeedMediaRecorder.levels.clear();
        // Nulling the static instance makes getInstance build a new manager on this test's
        // application instead of reusing one from an earlier test.
        ReflectionHelpers.setStaticField(HistoryManager.class, "instance", null);
        history = HistoryManager.getInstance(RuntimeEnvironment.getApplication());
    }

    /**
     * Depth-first search returning the first EditText in the tree, or null; it finds the dialog's
     * title field without knowing its id.
     */
    private static EditText findEditText(View view) {
        if (view instanceof EditText) return (EditText) view;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                EditText found = findEditText(((ViewGroup) view).getChildAt(i));
                if (found != null) return found;
            }
        }
        return null;
    }

    /**
     * Saving is a chain: tap save, type the title, press the positive button, then idle the main
     * looper so work posted by the confirm runs before the asserts.
     */
    private static void save(MainActivity main, String title) {
        main.findViewById(R.id.main_btn_save).performClick();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        findEditText(dialog.getWindow().getDecorView()).setText(title);
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private SoundRecord record(int index) {
        // Index 0 is the newest record, as the ordering test below shows.
        HistoryItem item = history.getAll().get(index);
        return new Gson().fromJson(item.getHistoryJson(), SoundRecord.class);
    }

    @Test
    public void savesARecordAndRefusesAUsedTitle() {
        MainActivity main = MeasureTest.startMain();
        // Fifty ticks of 100 ms give the 5000 ms duration checked below.
        MeasureTest.feed(1000, 50);
        // The output file is captured before saving because, with audio saving off by default, the
        // save deletes it and stores a null path.
        File audio = ReflectionHelpers.<SoundRecorder>getField(main, "soundRecorder").outputFile;
        save(main, "Office");
        assertEquals(1, history.getAll().size());
        SoundRecord saved = record(0);
        assertEquals("Office", saved.getTitle());
        assertEquals(5000, saved.getDuration(), 100);
        assertEquals(60, saved.getMaxValue(), 0.5);
        assertTrue(saved.getMinValue() < saved.getAvgValue() && saved.getAvgValue() < saved.getMaxValue());
        assertEquals("Moderate", saved.getStatus()); // the average is in the 40-60 dB band
        assertNull(saved.getPath());
        assertFalse(audio.exists());
        // Viewing records after saving is on by default, so the save starts HistoryActivity with
        // the new row's id and position 1, the first row after the header.
        Intent records = shadowOf(main).getNextStartedActivity();
        assertEquals(HistoryActivity.class.getName(), records.getComponent().getClassName());
        assertEquals(history.getAll().get(0).getId(), records.getIntExtra("id", 0));
        assertArrayEquals(new int[]{1}, records.getIntArrayExtra("jump_to_selected_item_position"));
        HistoryActivity historyActivity = Robolectric.buildActivity(HistoryActivity.class, records).setup().get();
        // Opening HistoryActivity from that intent must pre-check the row that was just saved.
        assertTrue(row(historyActivity, 1).isChecked());

        // The same title a second time is refused with a toast, and nothing is inserted.
        save(main, "Office");
        assertEquals(main.getString(R.string.title_exists), ShadowToast.getTextOfLatestToast());
        assertEquals(1, history.getAll().size());
    }

    /**
     * Builds a record with fixed statistics (average 45.5) and stores it as Gson JSON, bypassing
     * the UI.
     */
    private static void insert(HistoryManager history, String title, String path) {
        SoundRecord record = new SoundRecord();
        record.setTitle(title);
        record.setPath(path);
        record.setStatus("Moderate");
        record.setMinValue(30);
        record.setAvgValue(45.5f);
        record.setMaxValue(70);
        HistoryItem item = new HistoryItem();
        item.setHistoryJson(new Gson().toJson(record));
        history.insert(item);
    }

    private static CheckBox row(HistoryActivity activity, int position) {
        // Idling first lets the RecyclerView lay out; findViewHolderForAdapterPosition returns
        // null for a row that is not bound yet.
        shadowOf(Looper.getMainLooper()).idle();
        RecyclerView list = activity.findViewById(R.id.history_rv);
        return list.findViewHolderForAdapterPosition(position).itemView.findViewById(R.id.item_history_delete_cb_select);
    }

    private static int count(HistoryActivity activity) {
        // The count includes the header row.
        return ((RecyclerView) activity.findViewById(R.id.history_rv)).getAdapter().getItemCount();
    }

    @Test
    public void listsDeletesAndSharesRecords() {
        insert(history, "one", null);
        insert(history, "two", null);
        insert(history, "three", null);
        MainActivity main = MeasureTest.startMain();
        main.findViewById(R.id.main_btn_records).performClick();
        HistoryActivity activity = Robolectric.buildActivity(HistoryActivity.class,
                shadowOf(main).getNextStartedActivity()).setup().get();
        // Three inserted records plus the header give 4.
        assertEquals(4, count(activity));
        // Newest first, so position 1 holds "three", the last one inserted; the checkbox's
        // grandparent is the row view.
        assertEquals("three", ((TextView) ((View) row(activity, 1).getParent().getParent())
                .findViewById(R.id.item_history_delete_roll_tv_title)).getText().toString());

        ((View) row(activity, 2).getParent().getParent()).performClick();
        assertTrue(row(activity, 2).isChecked());
        activity.findViewById(R.id.history_btn_share).performClick();
        // The data option starts ShareActivity with the chosen record's values, and adds no
        // share_path because that record has none.
        ShadowDialog.getLatestDialog().findViewById(R.id.share_dialog_tv_data).performClick();
        Intent share = shadowOf(activity).getNextStartedActivity();
        assertEquals(ShareActivity.class.getName(), share.getComponent().getClassName());
        assertEquals("two", share.getStringExtra("share_title"));
        assertEquals(45.5f, share.getFloatExtra("share_avg", 0), 0);
        assertFalse(share.hasExtra("share_path"));
        activity.findViewById(R.id.history_btn_share).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.share_dialog_tv_audio_file).performClick();
        // The audio option on a record without a file only shows a toast.
        assertEquals(activity.getString(R.string.no_audio_file), ShadowToast.getTextOfLatestToast());

        activity.findViewById(R.id.history_btn_delete).performClick();
        // Deleting the one checked row leaves the header plus 2 rows, and removes it from the
        // database too.
        assertEquals(3, count(activity));
        assertEquals(2, history.getAll().size());

        activity.findViewById(R.id.history_btn_select_all).performClick();
        activity.findViewById(R.id.history_btn_share).performClick();
        // Sharing needs exactly one selected record, so sharing after select-all is refused.
        assertEquals(activity.getString(R.string.select_one_record), ShadowToast.getTextOfLatestToast());
        activity.findViewById(R.id.history_btn_delete).performClick();
        // Only the header is left after deleting everything.
        assertEquals(1, count(activity));
        assertTrue(history.getAll().isEmpty());
    }

    @Test
    public void historyManagerKeepsNewestFirstAndUpdatesAndDeletesById() {
        insert(history, "a", null);
        insert(history, "b", "/x.amr");
        List<HistoryItem> all = history.getAll();
        assertEquals("b", record(0).getTitle());
        // The newer row sorts first and also has the larger id.
        assertTrue(all.get(0).getId() > all.get(1).getId());
        // Status is serialized under the key statu, so the replacement JSON below must use that
        // key as well.
        assertTrue(all.get(0).getHistoryJson().contains("\"statu\""));

        HistoryItem changed = new HistoryItem();
        changed.setHistoryJson("{\"title\":\"c\",\"statu\":\"Quiet\"}");
        // update replaces the JSON of the row with that id; here it is the older row, still at
        // index 1.
        history.update(all.get(1).getId(), changed);
        assertEquals("c", record(1).getTitle());
        assertEquals("Quiet", record(1).getStatus());

        history.deleteById(all.get(0).getId());
        assertEquals(1, history.getAll().size());
        // Deleting the newer row by id leaves only the older one.
        assertEquals(all.get(1).getId(), history.getAll().get(0).getId());
    }

    @Test
    public void adapterPutsTheHeaderAtZeroAndRecordsAfterIt() {
        SparseBooleanArray checked = new SparseBooleanArray();
        // A null list gives 0 items, so no header is shown either.
        assertEquals(0, new HistoryDeleteAdapter(RuntimeEnvironment.getApplication(), null, false, checked).getItemCount());
        List<SoundRecord> records = new ArrayList<>(Arrays.asList(new SoundRecord(), new SoundRecord()));
        HistoryDeleteAdapter adapter = new HistoryDeleteAdapter(RuntimeEnvironment.getApplication(), records, false, checked);
        // Two records plus the header give 3.
        assertEquals(3, adapter.getItemCount());
        adapter.selectAll(true);
        // Select-all marks positions 1..n and never the header at 0.
        assertFalse(checked.get(0));
        assertTrue(checked.get(1) && checked.get(2));
        adapter.selectAll(false);
        // Deselecting clears the map entirely instead of storing false entries.
        assertEquals(0, checked.size());
    }
}
