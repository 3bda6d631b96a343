/*
 * Concatenates the rows of several child adapters into one list, each child forming a section in
 * the order it was added. getCount sums the children's counts, and getItem, getItemViewType and
 * getView walk the sections, subtracting each child's count from the position until it falls
 * inside one, then pass on that local position. Each section gets its own view type, so recycled
 * views are only handed back to the child that made them.
 */
package com.qihoo.video.adapter;

import android.view.View;
import android.view.ViewGroup;
import android.widget.Adapter;
import android.widget.BaseAdapter;

import java.util.ArrayList;
import java.util.List;

public class SectionsAdapter extends BaseAdapter {
    
    private List<Section> sections;
    
    public SectionsAdapter() {
        sections =  new ArrayList<Section>();
    }
    
    /**
     * Sections are kept in call order, and that order fixes where each child's rows start in the
     * flat list.
     */
    public void addSection(String caption, Adapter adapter) {
        sections.add(new Section(caption, adapter));
    }
    
    public void clearDatas() {
        if (sections != null && sections.size() != 0) {
            sections.clear();
        }
    }

    @Override
    public int getCount() {
        int total = 0;
        for (Section section : sections) {
            total += section.adapter.getCount();
        }
        return total;
    }

    @Override
    public Object getItem(int position) {
        // Example with children of 3 and 4 rows: position 5 skips the first (5 - 3 = 2) and
        // returns the second child's item 2; a position past the total returns null.
        for (Section section : sections) {
            int size = section.adapter.getCount();
            if (position < size) {
                return section.adapter.getItem(position);
            }
            position -= size;
        }
        return null;
    }

    @Override
    public long getItemId(int position) {
        // The id is the flat position, not the child's own id.
        return position;
    }
    
    /**
     * This gives one view type per section, so only the section index counts for recycling. It is
     * at least 1, since ListView does not accept 0 when there are no sections.
     */
    @Override
    public int getViewTypeCount() {
        return sections == null ? 1 : Math.max(1, sections.size());
    }
    
    @Override
    public int getItemViewType(int pos) {
        int sectionCount = 0;
        if(sections == null)
            return 0;
        
        int count = sections.size();
        for(int i=0; i < count;i++) {
            Section section = sections.get(i);
            int size = section.adapter.getCount();
            if(pos < size) {
                // The section index doubles as the view type; if no section matches, the loop ends
                // and 0 is returned.
                sectionCount = i;
                break;
            } else {
                pos -= size;
            }
        }
        
        return sectionCount;
    }
   
    public View getView(int position, View convertView, ViewGroup parent) {
        for (Section section : sections) {
            int size = section.adapter.getCount();
            if (position < size) {
                return section.adapter.getView(position, convertView, parent);
            }
            position -= size;
        }
        return null;
    }
    
    class Section {
        String caption;
        Adapter adapter;
        
        Section(String caption, Adapter adapter) {
            this.caption = caption;
            this.adapter = adapter;
        }
    }
}
