package com.qihoo.video.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.qihoo.video.R;
import com.qihoo.video.manager.ChannelCatelogManager;
import com.qihoo.video.model.BigChannel;
import com.qihoo.video.model.BigChannel.BigChannelNode;
import com.qihoo.video.model.ChannelItem;
import com.qihoo.video.utils.BitmapUtils;

import java.io.InputStream;
import java.util.LinkedHashMap;
import java.util.Random;

public class SectionedGridViewAdapter extends BaseAdapter implements View.OnClickListener {

	// width of one list row and size (width and height) of one griditem
	private int listItemRowWidth = -1;
	private int gridItemSize = -1;

	private String[] color = null;
	// how many children[grid items] can be drawn in one row 
	private int numberOfChildrenInRow = -1;
	private int[] childrenSpacing = null;
	private int childSpacing = -1;
	private BigChannel bigChannel = null;
	private LinkedHashMap<String, Integer> sectionRowsCount = new LinkedHashMap<String, Integer>();
	private Context mContext = null;

	public static final int VIEW_TYPE_HEADER = 0;
	public static final int VIEW_TYPE_ROW = 1;
    public static final int MIN_SPACING = 1;

	static int lastHeaderPosition = 1;

	public SectionedGridViewAdapter(Context context, BigChannel aBigChannel, 
									int listItemRowSize, int listViewHeight, int gridItemSquareSize) {
		bigChannel = aBigChannel;
		listItemRowWidth = listItemRowSize;
		gridItemSize = gridItemSquareSize;
		if(gridItemSize > listItemRowWidth) {
			throw new IllegalArgumentException("Griditem size cannot be greater that list item row size");
		}
		// Slots that fit in one row. With a row of 100 and an item of 30, 100/30 gives 3 and
		// leaves a remainder of 10.
		numberOfChildrenInRow = listItemRowWidth / gridItemSize;
		int reminder = listItemRowWidth % gridItemSize;
		// If the items fill the row exactly there is no room for gaps, so one slot is dropped and
		// its width becomes the free space: a row of 90 with items of 30 gives 2 items and a
		// remainder of 30.
		if(reminder == 0) {
			numberOfChildrenInRow -= 1;
			reminder = gridItemSize;
		}

		int numberOfGaps = 0;
		int toReduce = 0; //if this is incremented, then numberOfChildrenInRow will be reduced by this much

		//decrease numberOfChildrenInRow until there is enough space to add spacing
		while(childSpacing < 1) { //minimal spacing is 1
			numberOfChildrenInRow -= toReduce; //tries by reducing the number of children in the row, at the beginning this is no-op

			reminder += toReduce*gridItemSize; //if we reduced the number of children in a row, than we have more free space available	

			numberOfGaps = numberOfChildrenInRow-1; //number of gaps is less for 1 than the number of children that we have in the row
			childSpacing = 1; //use the minimal spacing

			toReduce ++; //we will reduce for this much next iteration
		}

		// The remainder beyond 1 per gap is spread one pixel at a time over the first gaps. With 2
		// items the single gap gets remainder % 1 = 0 extra. If only one child fits, numberOfGaps
		// is 0 and there is nothing to distribute.
		final int spacingReminder = numberOfGaps > 0 ? reminder%numberOfGaps : 0;

		childrenSpacing = new int[numberOfGaps]; 
		for(int i = 0; i < numberOfGaps; i++) {
			childrenSpacing[i] = childSpacing; //fill the spacing array
		}
		// The first spacingReminder gaps each get one extra pixel, so no gap differs from another
		// by more than 1.
		for(int i = 0; i < spacingReminder; i++) {
			++childrenSpacing[i]; //distribute reminder
		}

		mContext = context;
	}

	/************* ListView Stuff ******************/
	@Override
	public int getCount() {
		// This rebuilds the section-to-row map on every call, keyed by category name. Two sections
		// with the same name overwrite each other's entry, but both are still added to the total.
		sectionRowsCount.clear();

		// The total is one header per section plus ceil(items / numberOfChildrenInRow) rows. For
		// example, 7 items at 3 per row gives 3 rows, so the section takes 4 positions.
		int sections = bigChannel.getCount();
		int count = sections;

		for (int i=0; i<bigChannel.getCount(); i++) {
			BigChannelNode node = bigChannel.getChannelNodeAt(i);
			String sectionName = ChannelCatelogManager.getInstance().getCateName(node.getCatelog());

			//calculate number of items with spaces
			int sectionCount = node.getChanneltemManager().getCount();
	    	int numberOfRows = (sectionCount / numberOfChildrenInRow);

			//adjust if more items need one more item in one row
			if((sectionCount % numberOfChildrenInRow) != 0) {
				numberOfRows += 1;
			}

			sectionRowsCount.put(sectionName, numberOfRows);
			count += numberOfRows;
		}

		return count;
	}

	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	} 

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View v  = null;

		//get the type [header or row] and set data
		final boolean isSectionheader = isSectionHeader(position);
		// Recycled views are reused as they are. This relies on getItemViewType so that a header
		// view is never handed in for a body row, or the other way round.
		if(convertView == null){
			LayoutInflater inflater 
			= (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

			if(!isSectionheader){
				//get the body row layout - a horizontal layout with children the grid items
				LinearLayout ll = (LinearLayout) inflater.inflate(R.layout.slvitem_body, null);
				v = ll;
				ll = (LinearLayout)ll.findViewById(R.id.lt);

				//add grid items and spaces
				final int height = listItemRowWidth/5;

				for(int i = 0; i < numberOfChildrenInRow; i++) {
					View child = inflater.inflate(R.layout.slvitem_body_child_item, null);
					ll.addView(child, new LinearLayout.LayoutParams(gridItemSize, LinearLayout.LayoutParams.WRAP_CONTENT));
					if(i < numberOfChildrenInRow -1) {
						View spaceItem = new View(mContext);
						ll.addView(spaceItem, new LinearLayout.LayoutParams(childrenSpacing[i], height));
					}
				}
			}else{
				v = inflater.inflate(R.layout.slvitem_header, null);
			}

		}else{
			v = convertView;
		}
		
		int catelog = whichSection(position);
		String sectionName = ChannelCatelogManager.getInstance().getCateName(catelog);
		if(!isSectionheader){
			LinearLayout rowPanel = (LinearLayout)v.findViewById(R.id.lt);
			boolean isLastRowInSection = isLastRowInSection(position);
			// positionInSection returns the row index within the position's own section.
			int positionInSection = positionInSection(position);
			BigChannelNode node = bigChannel.getChannelNode(catelog);

			int itemCount = node.getChanneltemManager().getCount();
			int cursorStartAt = positionInSection * numberOfChildrenInRow;
			
			// Every slot is made visible again first, because a recycled row may have had slots
			// hidden as the last row of another section.
			for(int i = 0; i < 2 * numberOfChildrenInRow - 1; i++) {
				View child = rowPanel.getChildAt(i);
				//we should reset the view !!
				child.setVisibility(View.VISIBLE);

				//even indexes are grid items, odd indexes are space views
				if((i % 2) == 0 && cursorStartAt < itemCount){
					LinearLayout linearLayout = (LinearLayout)child.findViewById(R.id.body_layout);
					
					ChannelItem item = node.getChanneltemManager().getChannelItemAt(cursorStartAt);

					//set data to gridItem
					TextView tView = (TextView) child.findViewById(R.id.item);
					tView.setText(item.getChannelName());

					linearLayout.setFocusable(true);
				    linearLayout.setSelected(item.getSelected());
				    
				    CheckBox checkBox = (CheckBox)child.findViewById(R.id.catecheckbox); 
				    checkBox .setChecked(item.getSelected());

                    ImageView image = (ImageView)child.findViewById(R.id.categoryimage);
                    Bitmap bm = getLoacalBitmap(item.getLocalImage());
                    image.setImageBitmap(bm);

					// A new holder is built on each bind. It keeps the section and the absolute
					// item index so that onClick can find the model item.
					ButtonViewHolder holder = new ButtonViewHolder();
					holder.bodyViewLayout = linearLayout;
					holder.catelog = catelog;
					holder.textView = tView;
					holder.positionInSection = cursorStartAt;
					holder.parent = child;
					
					child.setTag(holder);
					child.setOnClickListener(this);
					
					checkBox.setTag(holder);
					checkBox.setOnClickListener(this);
					cursorStartAt++;
				}
			}
			
			//hide the unused grid items and spaces in the last row of a section
			if(isLastRowInSection){
				int sectionCount = node.getChanneltemManager().getCount();
				int childrenInLastRow = (sectionCount % numberOfChildrenInRow);

				if(childrenInLastRow > 0) {
					int gaps = childrenInLastRow - 1;
					// The k items plus k-1 gaps between them take indexes 0 to 2k-2, so hiding
					// starts at 2k-1.
					int lastIndex = childrenInLastRow +gaps;
					for(int i = lastIndex; i < rowPanel.getChildCount(); i++) {
						  View child = rowPanel.getChildAt(i);
						  child.setVisibility(View.INVISIBLE);	      
					 }
				}
			}
		}else{
			TextView tv = (TextView) v.findViewById(R.id.title);
			if(tv != null && sectionName != null){
				tv.setText(sectionName);
			}
		}
		return v;
	}
	
	/********* Checking functions *************/
	
	private boolean isLastRowInSection(int position) {
		// Each of these helpers walks the sections again using the same row formula as getCount.
		// If that formula changes, it must change in all of them together.
		int sectionPosition = 0;
		for (int i=0; i<bigChannel.getCount(); i++) {
			BigChannelNode node = bigChannel.getChannelNodeAt(i);
			//calculate number of items with spaces
			int sectionCount = node.getChanneltemManager().getCount();
	    	int numberOfRows = (sectionCount / numberOfChildrenInRow);

			//adjust if more items need one more item in one row
			if((sectionCount % numberOfChildrenInRow) != 0) {
				numberOfRows += 1;
			}
			
			// add the header
			numberOfRows += 1;
			
			// The section's block starts at sectionPosition with its header. Its last row is the
			// block's final index.
			if (position == sectionPosition + numberOfRows - 1) {
				return true;
			} else {
				sectionPosition += numberOfRows;
			}
		}
		
		return false;
	}

	//check if the given position is sectionHeader
	private boolean isSectionHeader(int position) {
		int sectionPosition = 0;
		for (int i=0; i<bigChannel.getCount(); i++) {
			BigChannelNode node = bigChannel.getChannelNodeAt(i);
			//calculate number of items with spaces
			int sectionCount = node.getChanneltemManager().getCount();
	    	int numberOfRows = (sectionCount / numberOfChildrenInRow);

			//adjust if more items need one more item in one row
			if((sectionCount % numberOfChildrenInRow) != 0) {
				numberOfRows += 1;
			}
			
			// add the header
			numberOfRows += 1;
			
			if (position == sectionPosition) {
				return true;
			} else {
				sectionPosition += numberOfRows;
			}
		}
		return false;
	}

	//return which section given listposition belongs to
	private int whichSection(int position) {
		// This returns the category id, not the section index. For a position past the end it
		// returns 0.
		int sectionPosition = 0;
		for (int i=0; i<bigChannel.getCount(); i++) {
			BigChannelNode node = bigChannel.getChannelNodeAt(i);
			//calculate number of items with spaces
			int sectionCount = node.getChanneltemManager().getCount();
	    	int numberOfRows = (sectionCount / numberOfChildrenInRow);

			//adjust if more items need one more item in one row
			if((sectionCount % numberOfChildrenInRow) != 0) {
				numberOfRows += 1;
			}
			
			// add the header
			numberOfRows += 1;
			
			if (position < sectionPosition + numberOfRows) {
				return node.getCatelog();
			} else {
				sectionPosition += numberOfRows;
			}
		}
		// Position is out of range, so category 0 is returned.
		return 0;
	}


	private int positionInSection(int position) {
		int sectionPosition = 0;
		for (int i=0; i<bigChannel.getCount(); i++) {
			BigChannelNode node = bigChannel.getChannelNodeAt(i);
			//calculate number of items with spaces
			int sectionCount = node.getChanneltemManager().getCount();
	    	int numberOfRows = (sectionCount / numberOfChildrenInRow);

			//adjust if more items need one more item in one row
			if((sectionCount % numberOfChildrenInRow) != 0) {
				numberOfRows += 1;
			}
			
			// add the header
			numberOfRows += 1;
			
			if (position < sectionPosition + numberOfRows) {
				// Subtract the section start and its header to get the row index within the section.
				return position - sectionPosition - 1;
			} else {
				sectionPosition += numberOfRows;
			}
		}
		
		return -1;
	}

	
	@Override
	/**
	 * We have two viewTypes in our list view. One holds the sectionHeader and the other holds the gridItems.
	 */
	public int getViewTypeCount(){
		return 2;
	}

	@Override
	public int getItemViewType(int position){
		// The view type must match what getView inflated for the position, since ListView recycles
		// views by type.
		final boolean isHeaderRow =  isSectionHeader(position);
		if(isHeaderRow){
			return VIEW_TYPE_HEADER;
		}

		return VIEW_TYPE_ROW;
	}

	@Override
	public boolean isEnabled(int position){
		// No list row takes a ListView click. Taps are handled by the click listeners on each
		// child in getView.
		return false;
	}

	/***************** Grid Stuff ***************/
	public int gapBetweenChildrenInRow(){
        return childSpacing;		
	}
	
	/*********** Inner classes *****************/
	public static class ButtonViewHolder {
		LinearLayout bodyViewLayout;
		int catelog;
		TextView textView;
		int positionInSection;
		View parent;
	}

	// To notify when an item from the grid items is clicked.
	public interface OnGridItemClickListener{
		public void onGridItemClicked(String itemSectionName, int itemPositionInSection, View view);
	}


	public void setListener(OnGridItemClickListener listener) {
        this.listener = listener;
    }

    private  OnGridItemClickListener listener = null;

    @Override
	public void onClick(View v) {
		// The holder is shared by the grid child and its checkbox, so a click on either maps to
		// the same item.
		ButtonViewHolder holder = (ButtonViewHolder) v.getTag();
		// When v is the checkbox itself, findViewById returns v.
		CheckBox checkBox = (CheckBox)v.findViewById(R.id.catecheckbox); 

		// the checkbox toggles itself; a click on the item body toggles the checkbox
		if (v.getId() != R.id.catecheckbox) {
			checkBox.setChecked(!checkBox.isChecked());
		}
		holder.bodyViewLayout.setSelected(checkBox.isChecked());
		
		ChannelItem item = bigChannel.getChannelNode(holder.catelog).getChanneltemManager().getChannelItemAt(holder.positionInSection);
		// The model item is updated so that the state survives recycling, because getView reads
		// getSelected() back.
		item.setSelected(checkBox.isChecked());
		
		Log.d(this.getClass().toString(), "item = " + item.getChannelName() + " selected = "+ checkBox.isChecked());
		
	}

    /**
     * 随机返回一个item的背景色
     */
    public String getRandomBackgroundColor(){
        String back = null;
        if(color == null){
            color = new String[6];
            color[0] = "#F4933B";
            color[1] = "#359CDF";
            color[2] = "#49B93A";
            color[3] = "#BA6ED6";
            color[4] = "#4BD5D3";
            color[5] = "#F1C44C";
         }
        // The palette has 6 entries and nextInt(6) is in 0..5, so the color[0] branch is never
        // taken.
        Random random = new Random();
        int i = random.nextInt(6);
        if(i < color.length){
            back = color[i];
        }else{
            back = color[0];
        }
        return back;
    }


    public Bitmap getLoacalBitmap(String url) {
        try {
            InputStream is = mContext.getAssets().open(url);
            // The asset path comes from the item. Any failure gives a null bitmap, which clears
            // the ImageView. The stream is not closed here.
            return BitmapFactory.decodeStream(is, null, BitmapUtils.getRgb565Option());
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }
}
