/* Stand-in for the support library's RecyclerView: a vertical list that creates and binds one item
 * view per position through its adapter when the adapter is set (the survey screens set it once, with
 * their data loaded). No recycling, no scrolling of its own. */
package android.support.v7.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

public class RecyclerView extends LinearLayout {

    public RecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
    }

    /** One item view per position, in order, each created and bound through the adapter. */
    public <VH extends ViewHolder> void setAdapter(Adapter<VH> adapter) {
        removeAllViews();
        // Binds every position at once, unlike the support library, which binds only the positions
        // a layout pass shows.
        for (int position = 0; position < adapter.getItemCount(); position++) {
            // viewType is always 0, unlike the support library, which passes
            // getItemViewType(position).
            VH holder = adapter.onCreateViewHolder(this, 0);
            adapter.onBindViewHolder(holder, position);
            addView(holder.itemView);
        }
    }

    public abstract static class Adapter<VH extends ViewHolder> {

        public abstract VH onCreateViewHolder(ViewGroup parent, int viewType);

        public abstract void onBindViewHolder(VH holder, int position);

        public abstract int getItemCount();

        public long getItemId(int position) {
            return -1;
        }
    }

    public abstract static class ViewHolder {

        public final View itemView;

        public ViewHolder(View itemView) {
            this.itemView = itemView;
        }
    }
}
