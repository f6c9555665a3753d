/*
 * Shows sound records in a selectable RecyclerView list whose row 0 is a header tip and whose rows
 * 1 to n show records 0 to n-1. Selection lives in a SparseBooleanArray keyed by adapter position;
 * the caller passes it in and this adapter writes to it, so the caller sees every change.
 * onBindViewHolder fills each record row with theme colors and values. bindCheckState then sets
 * the checkbox from that array, and updateItemBackground colors the row. Clicks go to the listener
 * with the row's holder, and selectAll and setSelection change the state that the next bind reads.
 */
package cn.fenvaro.tools.soundmeter.adapter;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.SparseBooleanArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.res.ResourcesCompat;
import androidx.recyclerview.widget.RecyclerView;

import cn.fenvaro.tools.soundmeter.model.SoundRecord;
import cn.fenvaro.tools.soundmeter.utils.DrawableUtils;
import cn.fenvaro.tools.soundmeter.utils.TimeFormatter;

import fenvaro.app.tools.soundmeter.noisedetector.R;

import java.util.List;

public class HistoryDeleteAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private List<SoundRecord> items;
    private Context context;
    private boolean darkTheme;
    /**
     * One-shot request set by setSelection and cleared by bindCheckState when the row at
     * selectedPosition is bound.
     */
    private boolean checkPending;
    private int selectedPosition;

    /**
     * Checked flags keyed by adapter position starting at 1; missing keys read as false, so an
     * empty array means no row is checked.
     */
    private SparseBooleanArray checkedStates;
    private OnItemClickListener itemClickListener;

    /**
     * Keeps the caller's list and state array by reference, so later changes to either show up on
     * the next rebind.
     */
    public HistoryDeleteAdapter(Context context, List<SoundRecord> items, boolean darkTheme, SparseBooleanArray checkedStates) {
        this.context = context;
        this.items = items;
        this.darkTheme = darkTheme;
        this.checkedStates = checkedStates;
    }

    /**
     * Whatever the pending request, the box ends on the value checkedStates holds for this
     * position, and the background is then updated from that box.
     */
    private void bindCheckState(ItemHolder holder, int position, int selectedPosition) {
        if (checkPending && position == selectedPosition) {
            holder.selectBox.setChecked(true);
            checkPending = false;
        }
        holder.selectBox.setChecked(checkedStates.get(position));
        updateItemBackground(holder);
    }

    private void onItemClicked(int position, ItemHolder holder, View view) {
        // Passes the bound position and holder on; setOnItemClickListener has to be called before
        // any row is tapped.
        itemClickListener.onItemClick(position, holder);
    }

    /**
     * False clears every key; true marks keys 1 to items.size(). With 3 records, keys 1, 2 and 3
     * are set and the header at 0 stays unmarked. A full rebind follows so every checkbox and
     * background reflects the change.
     */
    public void selectAll(boolean selectedAll) {
        if (!selectedAll) {
            checkedStates.clear();
        } else {
            // Adapter positions of the records start at 1, after the header tip
            for (int i = 1; i < items.size() + 1; i++) {
                checkedStates.put(i, true);
            }
        }
        notifyDataSetChanged();
    }

    /**
     * Only records the request; nothing is redrawn until the caller notifies a change and the row
     * at that position is bound again.
     */
    public void setSelection(int position, boolean isSelectAll) {
        this.selectedPosition = position;
        checkPending = isSelectAll;
    }

    /**
     * Reads the checkbox rather than checkedStates, so the box must be set first. Checked rows get
     * white in the dark theme and the selected color otherwise, and unchecked rows lose their
     * background.
     */
    public void updateItemBackground(ItemHolder holder) {
        if (holder.selectBox.isChecked()) {
            if (darkTheme) {
                holder.itemView.setBackgroundColor(context.getResources().getColor(R.color.white));
            } else {
                holder.itemView.setBackgroundColor(context.getResources().getColor(R.color.history_delete_item_selected_dark));
            }
        } else {
            holder.itemView.setBackground(null);
        }
    }

    public void setOnItemClickListener(OnItemClickListener itemClickListener) {
        this.itemClickListener = itemClickListener;
    }

    public interface OnItemClickListener {
        void onItemClick(int position, ItemHolder holder);
    }

    @Override
    public int getItemCount() {
        // One extra row for the header: 3 records give 4 rows, an empty list gives 1 (the header
        // alone), and a null list gives 0.
        return items == null ? 0 : items.size() + 1;
    }

    @Override
    public int getItemViewType(int position) {
        // Each position is its own view type, so holders are never reused across positions, and
        // only position 0 gets the header layout in onCreateViewHolder.
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, final int position) {
        // Position 0 is the header tip
        if (position == 0) {
            return;
        }
        if (holder instanceof ItemHolder) {
            ItemHolder itemHolder = (ItemHolder) holder;
            // Adapter position p maps to record p - 1 because the header takes position 0.
            SoundRecord record = items.get(position - 1);
            // Both branches color the same views and differ only in the color resources used for
            // text, the divider and the tinted duration icon.
            if (darkTheme) {
                itemHolder.indexLabel.setTextColor(context.getResources().getColor(R.color.item_history_text_white));
                itemHolder.titleLabel.setTextColor(context.getResources().getColor(R.color.item_history_text_white));
                itemHolder.durationLabel.setTextColor(context.getResources().getColor(R.color.item_history_text_white));
                itemHolder.statusLabel.setTextColor(context.getResources().getColor(R.color.item_history_text_white));
                itemHolder.minLabel.setTextColor(context.getResources().getColor(R.color.item_history_text_white));
                itemHolder.minValue.setTextColor(context.getResources().getColor(R.color.item_history_text_white));
                itemHolder.avgLabel.setTextColor(context.getResources().getColor(R.color.item_history_text_white));
                itemHolder.avgValue.setTextColor(context.getResources().getColor(R.color.item_history_text_white));
                itemHolder.maxLabel.setTextColor(context.getResources().getColor(R.color.item_history_text_white));
                itemHolder.maxValue.setTextColor(context.getResources().getColor(R.color.item_history_text_white));
                itemHolder.dividingLine.setBackgroundColor(context.getResources().getColor(R.color.item_history_dividing_line_white));
                Drawable drawable = ResourcesCompat.getDrawable(context.getResources(), R.drawable.icon_history_time, null);
                itemHolder.durationIcon.setImageDrawable(DrawableUtils.tintDrawable(drawable, context.getResources().getColor(R.color.item_history_text_white)));
            } else {
                itemHolder.indexLabel.setTextColor(context.getResources().getColor(R.color.item_history_text_dark));
                itemHolder.titleLabel.setTextColor(context.getResources().getColor(R.color.item_history_text_dark));
                itemHolder.durationLabel.setTextColor(context.getResources().getColor(R.color.item_history_text_dark));
                itemHolder.statusLabel.setTextColor(context.getResources().getColor(R.color.item_history_text_dark));
                itemHolder.minLabel.setTextColor(context.getResources().getColor(R.color.item_history_text_dark));
                itemHolder.minValue.setTextColor(context.getResources().getColor(R.color.item_history_text_dark));
                itemHolder.avgLabel.setTextColor(context.getResources().getColor(R.color.item_history_text_dark));
                itemHolder.avgValue.setTextColor(context.getResources().getColor(R.color.item_history_text_dark));
                itemHolder.maxLabel.setTextColor(context.getResources().getColor(R.color.item_history_text_dark));
                itemHolder.maxValue.setTextColor(context.getResources().getColor(R.color.item_history_text_dark));
                itemHolder.dividingLine.setBackgroundColor(context.getResources().getColor(R.color.item_history_dividing_line_dark));
                Drawable drawable = ResourcesCompat.getDrawable(context.getResources(), R.drawable.icon_history_time, null);
                itemHolder.durationIcon.setImageDrawable(DrawableUtils.tintDrawable(drawable, context.getResources().getColor(R.color.item_history_text_dark)));
            }
            // The visible index equals the adapter position, so the first record reads "1.". The
            // title falls back to the formatted start time when the record's title is empty. The
            // int cast drops the fraction of the min, average and max levels, so 63.8 shows as 63.
            itemHolder.indexLabel.setText(position + ".");
            itemHolder.titleLabel.setText(TextUtils.isEmpty(record.getTitle()) ? TimeFormatter.formatDateTime(record.getStartTime()) : record.getTitle());
            itemHolder.startTimeLabel.setText(TimeFormatter.formatDateTime(record.getStartTime()));
            itemHolder.durationLabel.setText(TimeFormatter.formatDuration(record.getDuration()));
            itemHolder.statusLabel.setText(record.getStatus());
            itemHolder.minValue.setText(String.valueOf((int) record.getMinValue()));
            itemHolder.avgValue.setText(String.valueOf((int) record.getAvgValue()));
            itemHolder.maxValue.setText(String.valueOf((int) record.getMaxValue()));
            bindCheckState(itemHolder, position, selectedPosition);
            // The lambda captures the position at bind time, and that is the value the listener
            // receives.
            itemHolder.itemView.setOnClickListener(v -> onItemClicked(position, itemHolder, v));
        }
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Given getItemViewType, view type 0 arises only at position 0. The tip's bottom margin is
        // zeroed, and the cast requires the tip text to sit inside a LinearLayout in that layout.
        // The empty anonymous subclass is needed because RecyclerView.ViewHolder is abstract.
        if (viewType == 0) {
            View view = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.history_top_tip_layout, parent, false);
            TextView historyTipTv = view.findViewById(R.id.history_top_tip_tv);
            LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) historyTipTv.getLayoutParams();
            params.bottomMargin = 0;
            historyTipTv.setLayoutParams(params);
            return new RecyclerView.ViewHolder(view) {
            };
        }
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_history_delete_view, parent, false);
        return new ItemHolder(view);
    }

    /**
     * Looks up each view of a record row once so binds don't repeat findViewById. selectBox is
     * public so code holding the holder, like the click listener, can read or toggle it.
     */
    public class ItemHolder extends RecyclerView.ViewHolder {
        private TextView indexLabel, titleLabel, durationLabel, statusLabel;
        private TextView minLabel, minValue, avgLabel, avgValue, maxLabel, maxValue;
        private TextView startTimeLabel;
        private ImageView durationIcon;
        private View dividingLine;
        public CheckBox selectBox;

        ItemHolder(@NonNull View itemView) {
            super(itemView);
            indexLabel = itemView.findViewById(R.id.item_history_delete_tv_index);
            titleLabel = itemView.findViewById(R.id.item_history_delete_roll_tv_title);
            durationLabel = itemView.findViewById(R.id.item_history_delete_tv_duration);
            statusLabel = itemView.findViewById(R.id.item_history_delete_tv_status);

            minLabel = itemView.findViewById(R.id.item_history_delete_tv_min);
            minValue = itemView.findViewById(R.id.item_history_delete_tv_min_value);
            avgLabel = itemView.findViewById(R.id.item_history_delete_tv_avg);
            avgValue = itemView.findViewById(R.id.item_history_delete_tv_avg_value);
            maxLabel = itemView.findViewById(R.id.item_history_delete_tv_max);
            maxValue = itemView.findViewById(R.id.item_history_delete_tv_max_value);

            startTimeLabel = itemView.findViewById(R.id.item_history_delete_tv_start_time);
            durationIcon = itemView.findViewById(R.id.item_history_delete_iv_duration);
            selectBox = itemView.findViewById(R.id.item_history_delete_cb_select);
            dividingLine = itemView.findViewById(R.id.item_history_delete_v_dividing_line);
        }
    }

}
