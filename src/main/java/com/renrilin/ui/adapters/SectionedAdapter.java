package com.renrilin.ui.adapters;

import android.content.Context;
import android.database.DataSetObserver;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Adapter;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.renrilin.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Joins several adapters into one list, each under a header row with its caption. Sections keep
 * the order they were added in. Headers can't be tapped. A change in any section's adapter
 * refreshes the whole list.
 */
public class SectionedAdapter extends BaseAdapter {

    private static final int TYPE_SECTION_HEADER = 0;

    private final List<String> captions = new ArrayList<String>();
    private final List<Adapter> sections = new ArrayList<Adapter>();
    private final LayoutInflater inflater;
    private final DataSetObserver sectionObserver = new DataSetObserver() {
        @Override
        public void onChanged() {
            notifyDataSetChanged();
        }

        @Override
        public void onInvalidated() {
            notifyDataSetChanged();
        }
    };

    public SectionedAdapter(Context context) {
        inflater = LayoutInflater.from(context);
    }

    /**
     * Add every section before the adapter is set on a list: the number of view types must not
     * change after that.
     */
    public void addSection(String caption, Adapter adapter) {
        captions.add(caption);
        sections.add(adapter);
        adapter.registerDataSetObserver(sectionObserver);
    }

    /**
     * The index of the section that holds the row at this position (its header included), or -1.
     */
    public int getCurrentSection(int position) {
        for (int i = 0; i < sections.size(); i++) {
            int size = sections.get(i).getCount() + 1;
            if (position < size) {
                return i;
            }
            position -= size;
        }
        return -1;
    }

    @Override
    public int getCount() {
        int total = 0;
        for (Adapter adapter : sections) {
            total += adapter.getCount() + 1;
        }
        return total;
    }

    /**
     * A header's caption, or the section adapter's item (a Cursor moved to the row for cursor
     * adapters).
     */
    @Override
    public Object getItem(int position) {
        for (int i = 0; i < sections.size(); i++) {
            Adapter adapter = sections.get(i);
            int size = adapter.getCount() + 1;
            if (position == 0) {
                return captions.get(i);
            }
            if (position < size) {
                return adapter.getItem(position - 1);
            }
            position -= size;
        }
        return null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public int getViewTypeCount() {
        int total = 1;
        for (Adapter adapter : sections) {
            total += adapter.getViewTypeCount();
        }
        return total;
    }

    @Override
    public int getItemViewType(int position) {
        int typeOffset = TYPE_SECTION_HEADER + 1;
        for (Adapter adapter : sections) {
            int size = adapter.getCount() + 1;
            if (position == 0) {
                return TYPE_SECTION_HEADER;
            }
            if (position < size) {
                int type = adapter.getItemViewType(position - 1);
                return type < 0 ? type : typeOffset + type;
            }
            position -= size;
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
        return getItemViewType(position) != TYPE_SECTION_HEADER;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        for (int i = 0; i < sections.size(); i++) {
            Adapter adapter = sections.get(i);
            int size = adapter.getCount() + 1;
            if (position == 0) {
                if (convertView == null) {
                    convertView = inflater.inflate(R.layout.section_list_header, parent, false);
                }
                ((TextView) convertView.findViewById(R.id.title)).setText(captions.get(i));
                return convertView;
            }
            if (position < size) {
                return adapter.getView(position - 1, convertView, parent);
            }
            position -= size;
        }
        return null;
    }
}
