/*
 * Stand-in for the gift grid adapter of the maker's promotion library: one row a gift, at most
 * maxCount, each showing the gift's title; a tap hands the gift to the listener.
 */
package net.fenvaro.android.xmlparser.gift;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import net.fenvaro.android.xmlparser.GiftEntity;

import java.util.List;

public class GiftAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    public interface OnGiftItemClickListener {
        void onGiftItemClick(GiftEntity gift);
    }

    private final Context context;
    private final List<GiftEntity> gifts;
    private final int layoutRes;
    private final int maxCount;
    private OnGiftItemClickListener listener;

    public GiftAdapter(Context context, List<GiftEntity> gifts, int layoutRes, int maxCount, boolean showAll) {
        this.context = context;
        this.gifts = gifts;
        this.layoutRes = layoutRes;
        this.maxCount = maxCount;
    }

    public void setOnGiftItemClickListener(OnGiftItemClickListener listener) {
        this.listener = listener;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(layoutRes, parent, false);
        return new RecyclerView.ViewHolder(view) {
        };
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        GiftEntity gift = gifts.get(position);
        ((TextView) holder.itemView).setText(gift.getTitle());
        holder.itemView.setOnClickListener(v -> {
            if (listener != null) listener.onGiftItemClick(gift);
        });
    }

    @Override
    public int getItemCount() {
        return gifts == null ? 0 : Math.min(gifts.size(), maxCount);
    }
}
