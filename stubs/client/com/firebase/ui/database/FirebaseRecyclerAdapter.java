/*
 * Stand-in for FirebaseUI's FirebaseRecyclerAdapter (FirebaseUI needs the real Firebase SDK,
 * which needs Firebase's servers): a RecyclerView adapter showing the children of the options'
 * query in key order while listening, with insertions, changes and removals notified item by
 * item. stopListening empties it.
 */
package com.firebase.ui.database;

import androidx.recyclerview.widget.DiffUtil;
import androidx.recyclerview.widget.RecyclerView;

import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.ValueEventListener;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

/**
 * Keeps the query's children as snapshots; each value event rebuilds the whole list, and DiffUtil,
 * matching by key and comparing values, dispatches item changes, where the real adapter follows
 * child events.
 */
public abstract class FirebaseRecyclerAdapter<T, VH extends RecyclerView.ViewHolder> extends RecyclerView.Adapter<VH> {

    private final FirebaseRecyclerOptions<T> options;
    private List<DataSnapshot> snapshots = new ArrayList<>();
    private final ValueEventListener listener = new ValueEventListener() {
        @Override
        public void onDataChange(DataSnapshot snapshot) {
            List<DataSnapshot> fresh = new ArrayList<>();
            for (DataSnapshot child : snapshot.getChildren()) {
                fresh.add(child);
            }
            List<DataSnapshot> old = snapshots;
            DiffUtil.DiffResult diff = DiffUtil.calculateDiff(new DiffUtil.Callback() {
                @Override
                public int getOldListSize() {
                    return old.size();
                }

                @Override
                public int getNewListSize() {
                    return fresh.size();
                }

                @Override
                public boolean areItemsTheSame(int oldPosition, int newPosition) {
                    return old.get(oldPosition).getKey().equals(fresh.get(newPosition).getKey());
                }

                @Override
                public boolean areContentsTheSame(int oldPosition, int newPosition) {
                    return Objects.equals(old.get(oldPosition).getValue(), fresh.get(newPosition).getValue());
                }
            }, false);
            snapshots = fresh;
            diff.dispatchUpdatesTo(FirebaseRecyclerAdapter.this);
        }

        // A cancelled query is dropped silently here; the real adapter hands the error to an
        // overridable onError.
        @Override
        public void onCancelled(DatabaseError error) {
        }
    };

    public FirebaseRecyclerAdapter(FirebaseRecyclerOptions<T> options) {
        this.options = options;
    }

    public void startListening() {
        options.query.addValueEventListener(listener);
    }

    public void stopListening() {
        options.query.removeEventListener(listener);
        snapshots = new ArrayList<>();
        notifyDataSetChanged();
    }

    public T getItem(int position) {
        return options.parser.parseSnapshot(snapshots.get(position));
    }

    @Override
    public int getItemCount() {
        return snapshots.size();
    }

    @Override
    public void onBindViewHolder(VH holder, int position) {
        onBindViewHolder(holder, position, getItem(position));
    }

    protected abstract void onBindViewHolder(VH holder, int position, T model);
}
