package app.listener;

import android.view.View;

/**
 * Told by RecyclerTouchListener which row was tapped or long-pressed.
 */
public interface RecyclerClickListener {
    void onClick(View view, int position);

    void onLongClick(View view, int position);
}
