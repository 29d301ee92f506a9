/*
 * Combines several list adapters into one ListView adapter, showing each section as a header row
 * from getHeaderView followed by its adapter's rows. Every positional method walks the sections in
 * order. It subtracts each section's length (its rows plus one header) until the position falls
 * inside one. addSection keeps captions and sections at matching indexes, which this lookup relies
 * on.
 */
package unnamed;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Adapter;
import android.widget.BaseAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * A list adapter made of sections: each section is a header row (from getHeaderView) followed by
 * the rows of its own adapter. Header rows are not clickable.
 */
public abstract class SectionedAdapter extends BaseAdapter {

    public final List<String> captions = new ArrayList<>();
    public final List<Adapter> sections = new ArrayList<>();
    public final Context context;

    public SectionedAdapter(Context context) {
        this.context = context;
    }

    public abstract View getHeaderView(String caption, int index, View convertView, ViewGroup parent);

    public void addSection(String caption, Adapter adapter) {
        captions.add(caption);
        sections.add(adapter);
    }

    @Override
    public int getCount() {
        // Each section counts its rows plus its header; sections of 2 and 3 rows give 7.
        int count = 0;
        for (Adapter adapter : sections) {
            count += adapter.getCount() + 1;
        }
        return count;
    }

    @Override
    public Object getItem(int position) {
        for (int i = 0; i < sections.size(); i++) {
            int size = sections.get(i).getCount() + 1;
            // Position 0 within a section is its header. With sections of 2 and 3 rows, position 3
            // reaches here as 0 in the second section and returns that section's caption.
            if (position == 0) {
                return captions.get(i);
            }
            if (position < size) {
                return sections.get(i).getItem(position - 1);
            }
            position -= size;
        }
        // Positions past the last row give null.
        return null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public int getViewTypeCount() {
        // One type covers all headers, plus each section's own types.
        int count = 1;
        for (Adapter adapter : sections) {
            count += adapter.getViewTypeCount();
        }
        return count;
    }

    /**
     * Type 0 is a header; each section's own types follow those of the sections before it.
     */
    @Override
    public int getItemViewType(int position) {
        int typeOffset = 1;
        for (Adapter adapter : sections) {
            int size = adapter.getCount() + 1;
            if (position == 0) {
                return 0;
            }
            if (position < size) {
                return typeOffset + adapter.getItemViewType(position - 1);
            }
            position -= size;
            // If the first section has 2 types, the second section's types start at 3.
            typeOffset += adapter.getViewTypeCount();
        }
        return IGNORE_ITEM_VIEW_TYPE;
    }

    @Override
    public boolean areAllItemsEnabled() {
        return false;
    }

    @Override
    public boolean isEnabled(int position) {
        // Headers are type 0, so header rows are the ones reported as disabled.
        return getItemViewType(position) != 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        for (int i = 0; i < sections.size(); i++) {
            int size = sections.get(i).getCount() + 1;
            if (position == 0) {
                return getHeaderView(captions.get(i), i, convertView, parent);
            }
            if (position < size) {
                return sections.get(i).getView(position - 1, convertView, parent);
            }
            position -= size;
        }
        return null;
    }
}
