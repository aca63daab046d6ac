/*
 * Adapts a list of LineItem to rows of the line_item layout, reusing the recycled row when the
 * list passes one in.
 */
package astar.lib.app.core.module.line.list;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import io.github.alrerel.igniter.R;

import java.util.List;

/**
 * Shows each line's image, name and label; the selected row is highlighted and unavailable rows
 * are greyed.
 */
public class LineListAdapter extends BaseAdapter {
    public final List<LineItem> items;
    public final Context context;

    public LineListAdapter(List<LineItem> items, Context context) {
        this.items = items;
        this.context = context;
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Unboxes the Long id, so every item needs a non-null id.
        return items.get(position).id;
    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {
        if (view == null) {
            // Inflated against parent for its layout params but not attached; the list attaches
            // it.
            view = LayoutInflater.from(context).inflate(R.layout.line_item, parent, false);
        }
        LineItem item = items.get(position);
        ((ImageView) view.findViewById(R.id.line_image)).setImageDrawable(item.image);
        ((TextView) view.findViewById(R.id.line_name)).setText(item.name);
        ((TextView) view.findViewById(R.id.line_label)).setText(item.label);
        // Background and alpha are set on every bind, in both cases, because a recycled row keeps
        // the previous item's look; resource 0 clears the background, and selected and available
        // are unboxed here, so they must not be null.
        view.setBackgroundResource(item.selected == 1 ? R.color.line_selected : 0);
        // For example, available 0 draws the row at 40% opacity, and 1 draws it at full opacity.
        view.setAlpha(item.available == 1 ? 1f : 0.4f);
        return view;
    }
}
