/*
 * Backs the history list with a list of day sections, each contributing one header row followed by
 * its entry rows, and maps flat list positions onto that structure by walking the sections in
 * order. It also holds the edit-mode and select-all state and answers selection queries over every
 * entry. Row checkbox changes come back through HistoryCheckedChange, which recomputes the
 * select-all flag and forwards the change to the activity's listener.
 */
package com.qihoo.video;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ListAdapter;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

class HistoryAdapter extends BaseAdapter implements ListAdapter,OnHistoryCheckedChangeListener {
	private ArrayList<HistorySection> sections;
	/**
	 * Running row total kept by addSection; getCount recomputes its value from the sections
	 * instead.
	 */
	private int count = 0;

	private LayoutInflater mInflater;
	
	private boolean editable = false;
	private boolean selectedAll = false;
	
	/**
	 * View type values must stay within 0 to TYPE_COUNT minus one, as the list requires for
	 * getItemViewType.
	 */
	private static int TYPE_CELL = 0;
	
	private static int TYPE_SECTION = 1;
	
	private static int TYPE_COUNT = 2;
	
	/**
	 * Row index stored on headers to set them apart from entries, whose rows start at 0.
	 */
	private static int ROW_INDEX_SECTION = -1;

	public interface OnListItemCheckedChangeListener{
		void ListItemCheckedChange(boolean checked);
	}
	
	private OnListItemCheckedChangeListener listener = null;

	public void setOnListItemCheckedChangeListener(OnListItemCheckedChangeListener l){
		listener = l;
	}

	public HistoryAdapter(Context context) {
		mInflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		sections = new ArrayList<HistorySection>();
		
	}
	
	public void removeAllSection() {
		if (sections != null) {
			// Removing the list's own elements empties it.
			sections.removeAll(sections);			
		}
	}

	
	public boolean isEditable() {
		return editable;
	}

	public void setEditable(boolean editable) {
		this.editable = editable;
		
	}
	
	public void setSelectedAll(boolean selectedAll) {
		this.selectedAll = selectedAll;
	}

	public boolean isSelectedAll() {
		return selectedAll;
	}
	
	/**
	 * Walks every section in order and returns the checked entries; an empty selection gives an
	 * empty array, never null.
	 */
	public History[] getAllSelectedHistorys(){
		List<History> list = new ArrayList<History>();
		for(int i = 0; i < sections.size(); i++){	
			HistorySection section = sections.get(i);	

			for(int j = 0; j < section.getHistories().size(); j++){
				History history = section.getHistories().get(j);

				if (history.isChecked()){
					list.add(history);
				}
				
			}
		}
		
		return list.toArray(new History[list.size()]);
		
	}
	
	public int getAllSelectedCounts(){
		List<History> list = new ArrayList<History>();
		for(int i = 0; i < sections.size(); i++){	
			HistorySection section = sections.get(i);	

			for(int j = 0; j < section.getHistories().size(); j++){
				History history = section.getHistories().get(j);

				if (history.isChecked()){
					list.add(history);
				}
				
			}
		}
		
		return list.size();
		
	}
	
	public int getAllHistoryCount(){
		int count = 0;
		for(int i = 0; i < sections.size(); i++){	
			HistorySection section = sections.get(i);	

			count = count + section.getHistories().size();
		}
		
		return count;
		
	}
	
	/**
	 * Matches by identity, and drops a section once its last entry is removed so no header is left
	 * without rows.
	 */
	public void deleteHistory(History historyRecoder) {
		for(int i = 0; i < sections.size(); i++){	
			HistorySection section = sections.get(i);	

			for(int j = 0; j < section.getHistories().size(); j++){
				History history = section.getHistories().get(j);

				if (historyRecoder == history){
					section.getHistories().remove(history);
					
					if (section.getHistories().size() == 0)
						sections.remove(section);
				}
				
			}
		}	
	}
	
	/**
	 * Sets every entry to the same state and records it as the select-all flag.
	 */
	public void setCheckStates(boolean checkStatus){
		selectedAll = checkStatus;
		
		for(int i = 0; i < sections.size(); i++){	
			HistorySection section = sections.get(i);	

			for(int j = 0; j < section.getHistories().size(); j++){
				History history = section.getHistories().get(j);

				history.setChecked(checkStatus);
				
			}
		}
	}
	
	
	/**
	 * Stamps the header and each entry with their view type, row within the section and section
	 * index, then advances the running count by one for the header plus one per entry.
	 */
	public void addSection(History section, ArrayList<History> histories) {

		if (section == null || histories == null) {
			return;
		}

		HistorySection newSection = new HistorySection();
		newSection.setSection(section);
		newSection.setHistories(histories);
		sections.add(newSection);

		{
			int position = count;

			section.groupData.type = TYPE_SECTION;
			section.groupData.row = ROW_INDEX_SECTION;
			section.groupData.section = sections.size() - 1;
			position = position + 1;

			for (int i = 0; i < histories.size(); i++) {
				History history = histories.get(i);

				history.groupData.type = TYPE_CELL;
				history.groupData.row = i;
				history.groupData.section = sections.size() - 1;

				position = position + 1;
			}

			count = position;

		}

	}

	@Override
	public int getCount() {
		// One row per section header plus one per entry, e.g. sections of 2 and 3 entries give 7
		// rows.
		int mycount = sections.size();

			for (int i = 0; i < sections.size(); i++) {
				HistorySection section = sections.get(i);				
					mycount = mycount + section.getHistories().size();			
			}

		return mycount;
	}
	
	public int getHistoryCount() {
		int myCount = 0;
		for(int i = 0; i < sections.size(); i++){	
			HistorySection section = sections.get(i);						
				myCount = myCount + section.getHistories().size();			
		}	
		return myCount;
	}
	
	@Override
	public int getViewTypeCount() {
		return TYPE_COUNT;		

	}

	/**
	 * Walks headers and entries in display order, e.g. with sections of 2 and 3 entries, position
	 * 3 is the second header and position 4 is that section's first entry; positions past the end
	 * give null.
	 */
	private GroupIndexData getGroupIndexData(int position) {
		int index = 0;

	
			for (HistorySection section : sections) {
				if (index == position) {
					return section.getSection().groupData;
				}
				index = index + 1;

				for (int i = 0; i < section.getHistories().size(); i++) {
					if (index == position) {
						return section.getHistories().get(i).groupData;
					}
					index = index + 1;
				}
			}


		return null;
	}

	@Override
	public Object getItem(int position) {
		
			int index = 0;

	
			for (HistorySection section : sections) {
				if (index == position) {
					return section.getSection();
				}
				index = index + 1;

				for (int i = 0; i < section.getHistories().size(); i++) {
					if (index == position) {
						return section.getHistories().get(i);
					}
					index = index + 1;
				}
			}
		

		return null;
	}
	
	@Override
	public int getItemViewType(int position) {
		GroupIndexData groupData = getGroupIndexData(position);

		if (groupData != null) {
			return groupData.type;
		}

		// Positions that match no row fall back to the entry type.
		return TYPE_CELL;
	}
	
	
	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		View v = null;

		// getItem returns either a header or an entry, both of type History.
		History historyEntry = (History) getItem(position);

		int type = getItemViewType(position);

		if (type == TYPE_CELL) {

			ViewHolderHistoryCell cell = null;
			// A new row is inflated and its holder created and tagged on every call.
			v = mInflater.inflate(R.layout.layout_historycell, parent, false);
			cell = new ViewHolderHistoryCell();
			cell.textLabel = (TextView) v.findViewById(R.id.textLabel);
			cell.detailTextlabel = (TextView) v.findViewById(R.id.detailTextlabel);	
			cell.switchControl = (CheckBox) v.findViewById(R.id.switchControl);
			// Lets the row's checkbox report back through HistoryCheckedChange.
			cell.setOnHistoryCheckedChangeListener(this);	

			v.setTag(cell);

			cell = (ViewHolderHistoryCell) v.getTag();
			
			cell.position = position;		
			
			// Checkboxes are only visible in edit mode.
			if (editable){
				cell.switchControl.setVisibility(View.VISIBLE);
			}else{
				cell.switchControl.setVisibility(View.GONE);
			}
			
			cell.setHistory(historyEntry);			
			
		} else if (type == TYPE_SECTION) {
			ViewHolderHistorySection section = null;
			v = mInflater.inflate(R.layout.layout_watchhistorysection, parent,
					false);

			section = new ViewHolderHistorySection();
			section.textLabel = (TextView) v.findViewById(R.id.history_section_title);		

			v.setTag(section);

			section = (ViewHolderHistorySection) v.getTag();
			section.textLabel.setText(historyEntry.getTitle());
		
			section.position = position;
		}

		return v;
	}

	/**
	 * Headers report disabled, so the list does not treat them as clickable.
	 */
	public boolean isEnabled(int position) {
		int type = getItemViewType(position);

		if (type == TYPE_CELL) {
			return true;
		} else if (type == TYPE_SECTION) {
			return false;
		}

		return false;
	}

	@Override
	public void HistoryCheckedChange(boolean checked) {
		// The flag stays true only when the number checked equals the total entry count, e.g. 3 of
		// 5 checked clears it.
		selectedAll = true;
		
		int count = getAllHistoryCount();
		
		History[] allHistory = getAllSelectedHistorys();
		
		if (allHistory.length < count){
			selectedAll = false;
		}		
		
		if (listener != null){
			listener.ListItemCheckedChange(checked);
		}
		
	}

}
