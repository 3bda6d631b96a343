/*
 * Filter screen for one channel: it builds rows of option buttons from a JSON description, and a
 * tap records the chosen value per dimension in query (request parameters) and queryText (display
 * labels). buildSelectMenu must run before any click or search, because it creates buttonHolder
 * and finds okButtonArea. search swaps the panel for a result list and restarts paging at page 1.
 * loadRequestSearch sends a ChannelRequest, and OnRecivedData appends each page and advances the
 * counter. onTouch drags the panel by hand and turns taps into onClick. List items open either a
 * URI or a detail screen chosen by cat.
 */
package com.qihoo.video.widget;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Parcelable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.ListAdapter;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.qihoo.video.ChannelTvActivity;
import com.qihoo.video.MovieDetailActivity;
import com.qihoo.video.TVDetailActivity;
import com.qihoo.video.VarietyDetailActivity;
import com.qihoo.video.adapter.TvListViewAdapter;
import com.qihoo.video.database.ChannelHistoryManager;
import com.qihoo.video.httpservices.AsyncRequest;
import com.qihoo.video.httpservices.ChannelRequest;
import com.qihoo.video.model.ChannelHistoryInfo;
import com.qihoo.video.model.TvItemInfo;
import com.qihoo.video.model.TvItemsInfo;
import com.qihoo.video.user.R;
import com.qihoo.video.utils.NetWorkState;

import java.io.InputStream;
import java.util.HashMap;

import org.apache.http.util.EncodingUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TVFilterPannel extends NetWorkUnableReachableWidget implements View.OnClickListener, AsyncRequest.OnRecivedDataListener, AdapterView.OnItemClickListener, CompoundButton.OnCheckedChangeListener, View.OnTouchListener, IListView{

	/**
	 * Next page number to request: search resets it to 1 and each successful response adds one, so
	 * page == 1 means nothing has loaded yet for the current search.
	 */
	private  int page = 1;
	private  int offset = 30;
	private static final String ENCODING = "UTF-8";
	private TvListViewAdapter adapter = null;
	/**
	 * Request parameters: area, cat and year start at "all"; buildSelectMenu adds c and cid,
	 * loadRequestSearch adds p, and clicks overwrite the key named by a button's type.
	 */
	private HashMap<String, String> query;
	private HashMap<String, String> queryText;// 纯文本内容，供显示用;
	/**
	 * Maps each dimension's param code to all of its buttons, so one selection can restyle its
	 * siblings.
	 */
	private HashMap<String, View[]> buttonHolder;
	private ChannelRequest request = null;
	private FilterPannel filterPannel;
	private Context mContext = null;
	private LoadMoreListView mListView = null;
	private View okButtonArea = null;
	private View shaixuanbar = null;
	private ScrollView scrollV = null;
	private TVFilterPannel self = null;
	private String All = "全部";
	private View confirmBtn = null;
	/**
	 * Channel type from buildSelectMenu; it goes to the adapter and picks the detail screen.
	 */
	private int cat = 2;
	/**
	 * Drag state: scrollY is the finger Y at touch-down, pannelY the panel offset where the
	 * previous drag ended, and tempY the finger's travel in the current drag.
	 */
	private float scrollY = 0;
	private float pannelY = 0;
	private float tempY = 0;
	/**
	 * filter, title and catId are kept only so saveSearchHistory can record them.
	 */
	private int filter;
	private String title;
	private int catId;
	public TVFilterPannel(Context context) {
		this(context, null);
	}
	
	@SuppressLint("ResourceAsColor") public TVFilterPannel(Context context, AttributeSet attrs) {
		super(context, attrs);
		self = this;
		mContext = context;
		LayoutInflater.from(context).inflate(R.layout.tv_filter_pannel, this);
		scrollV = (ScrollView) findViewById(R.id.scrollView1);
		filterPannel = (FilterPannel) findViewById(R.id.fts);
		// All three dimensions are seeded in both maps, so search and saveSearchHistory can call
		// equals on them without a null check.
		queryText = new HashMap<String, String>();
		queryText.put("area", All);
		queryText.put("cat", All);
		queryText.put("year", All);
		query = new HashMap<String, String>();
		query.put("area","all");
		query.put("cat", "all");
		query.put("year", "all");
		mListView = (LoadMoreListView) findViewById(R.id.new_shaixuanlist);
		mListView.setSelection(0);
		mListView.setOnLoadMoreListener(new LoadMoreListView.OnLoadMoreListener() {
			public void onLoadMore() {
				
				// A next page is fetched only when the footer reports 0; the page counter is not
				// reset here, so results are appended.
				int ret = mListView.loadMoreVisibility();
				if(ret == 0) {
					mListView.setLoadMoreStatus(0);
					loadRequestSearch(0);
				}
			}
		});
		adapter  = new TvListViewAdapter(context);
		adapter.setListView(mListView);
		mListView.setAdapter(adapter);
		mListView.setOnItemClickListener(this);

		confirmBtn = (Button)findViewById(R.id.okBtn);
		confirmBtn.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Log.d("ok.", "clicked..");
				search();
			}
		});
		shaixuanbar = findViewById(R.id.shaiixuanBar);
		// Redo-filter button: it drops any request still running and shows the option panel again,
		// but the old results stay in the adapter until the next search resets it.
		findViewById(R.id.reShaiixuan).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				if ( request != null ) {
					request.cancel(true);
				}
				okButtonArea.setVisibility(View.VISIBLE);
				mListView.setVisibility(View.GONE);
				scrollV.setVisibility(View.VISIBLE);
				shaixuanbar.setVisibility(View.GONE);
			}
		});
	}
	private void search() {
		if(query == null) return;
		// Only area, cat and year are checked, so a search is refused only while all three are
		// still at "all"; other params from the JSON do not count.
		if ( query.get("area").equals("all") && query.get("cat").equals("all") && query.get("year").equals("all")) {
			showToast(R.string.filter_select_condition);
			return;
		}
		// Builds the header from the non-"all" labels, each after the first prefixed with "/". For
		// example, cat at All, area "A" and year "B" gives "/A/B", and the leading slash is then
		// cut, leaving "A/B".
		String qt = new StringBuilder(String.valueOf(queryText.get("cat").equals(All)?"":queryText.get("cat"))).append(queryText.get("area").equals(All)?"":"/"+queryText.get("area")).append(queryText.get("year").equals(All)?"":"/"+queryText.get("year")).toString();
		if(qt.startsWith("/")) {
			((TextView)findViewById(R.id.shaixuanText)).setText(qt.substring(1));
		}else {
			((TextView)findViewById(R.id.shaixuanText)).setText(qt);
		}
		scrollV.setVisibility(View.GONE);
		mListView.setVisibility(View.VISIBLE);
		okButtonArea.setVisibility(View.GONE);
		// Clearing the adapter and setting page to 1 before OnReLoad makes the new request fetch
		// page 1 into an empty list.
		adapter.reset();
		page = 1;
		OnReLoad();

		saveSearchHistory();
	}

	private void saveSearchHistory(){
		// A history entry is stored only for a concrete category; parseInt throws on any
		// non-numeric cat value, which the catch logs, and then nothing is saved.
		if(query.get("cat").equals("all")||query.get("cat").equals("other")){
			return;
		}
		try {
			ChannelHistoryInfo info = new ChannelHistoryInfo();
			info.channelId = catId;
			info.channelName = title;
			info.filterId = filter;
			info.catId = Integer.parseInt(query.get("cat"));
			info.catName = queryText.get("cat");
			ChannelHistoryManager.getInstance().saveHistoryInfo(info);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}


	/**
	 * Rebuilds a search from a history entry: catId 0 maps to "all", area and year go back to
	 * "all", and the first ButtonCus whose value equals the category is highlighted. If the
	 * category is "all", search just shows the select-a-condition toast.
	 */
	public void initSearch(ChannelHistoryInfo info){
		String cat = info.catId==0?"all":String.valueOf(info.catId);
		String catText = info.catName;
		queryText.put("area", All);
		queryText.put("cat", catText==null?All:catText);
		queryText.put("year", All);
		query.put("area", "all");
		query.put("cat", cat);
		query.put("year", "all");
		try {
			int count = filterPannel.getChildCount();
			for (int i = 0;i<count;i++){
				View view = filterPannel.getChildAt(i);
				if(view instanceof ButtonCus){
					Object obj = view.getTag();
					if(obj instanceof HashMap){
						@SuppressWarnings("unchecked")
						HashMap<String, String> map = (HashMap<String, String>)obj;
						if(map.get("value").equals(cat)){
							setSelectedButton(view,map.get("type"));
							break;
						}
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		search();
	}

	/**
	 * Returns every button of dimension t to the normal style, then highlights view; buttonHolder
	 * must already hold t.
	 */
	private void setSelectedButton(View view,String t){
		View[] btns = buttonHolder.get(t);
		
		for(int i=0; i<btns.length; i++) {
			View btn = btns[i];
			((ButtonCus)btn).setTextColor(mContext.getResources().getColor(R.color.black));
			btn.setBackgroundResource(R.drawable.filter_button_normal);
		}
		
		view.setBackgroundResource(R.drawable.filter_button_selected);
		((ButtonCus)view).setTextColor(mContext.getResources().getColor(R.color.white));
	}
	/**
	 * Sends the query with the current page in "p". mContext must be an Activity for the cast, and
	 * this view receives the result through OnRecivedData.
	 */
	public void loadRequestSearch(int isTost){
		query.put("p",new StringBuilder(String.valueOf(page)).toString());
		if(isTost==1){
			request  = new ChannelRequest((Activity)mContext, null,null);
		}else{
			request  = new ChannelRequest((Activity)mContext, null,null);
		}
		request.setOnRecivedDataListener(self);
		request.executeOnPoolExecutor(query);
		mListView.setLoadMoreVisibility(true);
	}
	@SuppressLint("ResourceAsColor") 
	public void buildSelectMenu(int withcat,String title,int catId,int filter,String jsonString){
		this.title = title;
		this.catId = catId;
		this.filter = filter;
		query.put("c", new StringBuilder(String.valueOf(withcat)).toString());
		query.put("cid", new StringBuilder(String.valueOf(catId)).toString());
		cat = withcat;
		buttonHolder = new HashMap<String, View[]>();
		okButtonArea = findViewById(R.id.okRL);
		try {
			JSONArray list = new JSONArray(jsonString);
			if(list != null ) {
				for(int i=0; i<list.length(); i++) {

					JSONObject item = list.optJSONObject(i);

					TextView titleView = new TextView(mContext);
					titleView.setText(item.optString("name"));
					// The title view gets an Integer tag, so code that looks for HashMap tags
					// skips it.
					titleView.setTag(1);
					titleView.setTextSize(15f);

					filterPannel.addView(titleView);

					String typecode = item.optString("param");
					JSONArray options = item.optJSONArray("options");
					View[] bts = new View[options.length()];
					for(int j=0; j<options.length(); j++) {

						JSONObject opt = options.optJSONObject(j);
						ButtonCus text = new ButtonCus(mContext);

						text.setText(opt.optString("name"));
						// The tag drives clicks: value goes into query, type is the key in query,
						// queryText and buttonHolder, and text is the label shown in the header.
						HashMap<String,String> map = new HashMap<String, String>();
						map.put("value",opt.optString("value"));
						map.put("type", typecode);
						map.put("text", opt.optString("name"));
						
						text.setTag(map);

						text.setTextSize(15f);
						text.setOnClickListener(this);
						text.setGravity(Gravity.CENTER);
						text.setBackgroundResource(R.drawable.filter_button_normal);

						filterPannel.addView(text);

						if(j==0) {
							text.setBackgroundResource(R.drawable.filter_button_selected);
							text.setTextColor(mContext.getResources().getColor(R.color.white));
						}
						bts[j] = text;
					}
					buttonHolder.put(typecode,bts);
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	@SuppressLint("ResourceAsColor") 
	public void onClick(final View v) {
		@SuppressWarnings("unchecked")
		final HashMap<String,String> map = (HashMap<String,String>)v.getTag();
		String t = map.get("type");
		query.put(t, map.get("value"));
		queryText.put(t, map.get("text"));
		Log.d("tv", new StringBuilder(String.valueOf(map.get("value"))).append(map.get("text")).append("clicked..").toString());
		View[] btns = buttonHolder.get(t);
		
		for(int i=0; i<btns.length; i++) {
			View btn =  btns[i];
			((ButtonCus)btn).setTextColor(mContext.getResources().getColor(R.color.black));
			btn.setBackgroundResource(R.drawable.filter_button_normal);
		}
		
		v.setBackgroundResource(R.drawable.filter_button_selected);
		v.bringToFront();
		((ButtonCus)v).setTextColor(mContext.getResources().getColor(R.color.white));
		// The raise is repeated after the current frame so the button is still on top after that
		// pending layout.
		v.post(new Runnable() {
			
			public void run() {
				v.bringToFront();
			}
		});
		filterPannel.layout(0, lastY, filterPannel.getMeasuredWidth(),  lastY + filterPannel.getMeasuredHeight());
	}
	/**
	 * On errCode 0 the batch is appended and page advances before the total check. For example,
	 * page 1 becomes 2, and with totalPage 1 the footer is hidden because 2 > 1. A null value or a
	 * different type is treated as error 2. Every path ends the footer's loading state and clears
	 * request.
	 */
	public void OnRecivedData(AsyncRequest request, Object value) {
		if(value != null ) {
			Log.d("tvfilterpannel", "value recieved...");
			if(value instanceof TvItemsInfo) {
				if(((TvItemsInfo)value).errCode == 0) {
					loadingFinished();
					TvItemInfo[] itemInfos = ((TvItemsInfo)value).videoInfos;
					page++;
					if(page>((TvItemsInfo)value).totalPage){
						mListView.setLoadMoreVisibility(false);
					}else{
						mListView.setLoadMoreVisibility(true);
						offset = itemInfos.length;
					}

					adapter.addItems(itemInfos);
					adapter.setCid(cat);
					((TextView)findViewById(R.id.searchNums)).setText("(0)");
					((TextView)findViewById(R.id.searchNums)).setText("(0部)");
					if(itemInfos.length>0){
						((TextView)findViewById(R.id.searchNums)).setText("("+((TvItemsInfo)value).total+"部)");
					}
					shaixuanbar.setVisibility(View.VISIBLE);
				}else {
					setLoadMoreByerrorCode(((TvItemsInfo)value).errCode);
				}
			}else {
				setLoadMoreByerrorCode(2);
			}
		}else {
			setLoadMoreByerrorCode(2);
		}
		mListView.onLoadMoreComplete();
		this.request = null;
	}
	
	/**
	 * On the first page a failure switches the whole view to the unreachable state; on later pages
	 * only the footer shows the error code, which keeps the loaded rows.
	 */
	private void setLoadMoreByerrorCode(int errorcode) {
		if ( page == 1 ) {
			mListView.setLoadMoreVisibility(false);
			netWorkUnreachable();
		}else {
			mListView.setLoadMoreStatus(errorcode);
			mListView.setLoadMoreVisibility(true);
		}
	}
	
	private void showToast(int resourceId) {
		// A resource id of 0 or below shows no toast.
		if(resourceId > 0) {
			Toast.makeText(mContext, getResources().getString(resourceId), Toast.LENGTH_SHORT).show();
		}
	}
	
	/**
	 * The row is looked up by the id argument cast to int, not by position. A non-empty URI takes
	 * precedence and is opened through ChannelTvActivity, so mContext must be that activity, and a
	 * failure shows a toast.
	 */
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		TvItemInfo info = (TvItemInfo) adapter.getItem((int)id);
		if(info == null) return;
		if ( !TextUtils.isEmpty(info.getUri()) ) {
			try {
				((ChannelTvActivity)mContext).startActivity(info.getUri(),true);
			} catch (Exception e) {
				e.printStackTrace();
				Toast.makeText(mContext, R.string.open_page_failed, Toast.LENGTH_LONG).show();
			}
			return;
		}
		Intent detailpageIntent = new Intent();
		Bundle bundle = new Bundle();
		if(info.id == null) return;
		bundle.putString("videoid", info.id);
		// cat is narrowed to a byte for the detail screen; values 1 to 4 fit.
		bundle.putByte("cat", (byte)cat);
		bundle.putString("title", info.getTitle());
		// Picks a detail screen by cat; any other value opens nothing.
		switch(cat){
		case 1:
			detailpageIntent.setClass(getContext(), MovieDetailActivity.class);
			break;
		case 2:
			detailpageIntent.setClass(getContext(), TVDetailActivity.class);
			break;
		case 3:
			detailpageIntent.setClass(getContext(), VarietyDetailActivity.class);
			break;
		case 4:
			detailpageIntent.setClass(getContext(), TVDetailActivity.class);
			break;
		default:
			return;
		}
		detailpageIntent.putExtras(bundle);
		mContext.startActivity(detailpageIntent);
		
	}
	
	/**
	 * Reads a whole asset into a buffer sized by available() and decodes it as UTF-8; on any
	 * exception it returns the empty string.
	 */
	private static String readFileData(Context mContext, String fileName){  
		String result = "";  
		try{  
			InputStream in =  mContext.getResources().getAssets().open(fileName); 
			//获取文件的字节数  
			int lenght = in.available();  
			//创建byte数组  
			byte[]  buffer = new byte[lenght];  
			//将文件中的数据读到byte数组中  
			in.read(buffer);
			result = EncodingUtils.getString(buffer, ENCODING);
		}catch(Exception e){  
			e.printStackTrace();  
		}  
		return result;  
	}

	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
	}


	/**
	 * Top offset last applied to filterPannel while dragging; the hit tests add it to convert
	 * screen positions into the panel's coordinates.
	 */
	int lastY = 0;
	private View selectButton = null;
	/**
	 * Drags filterPannel vertically and detects taps on its buttons by hand. A button press counts
	 * only if both the down and the up point fall inside the same button's rectangle. It returns
	 * false, so the event still reaches the view's other handlers.
	 */
	public boolean onTouch(View v, MotionEvent event) {
		final int action = event.getAction();
		int count = filterPannel.getChildCount();
		if (action == MotionEvent.ACTION_DOWN) {
			Log.d("atouch..", new StringBuilder(String.valueOf(event.getY())).toString());
			selectButton = null;
			scrollY = event.getY();
			int[] windowLocation = new int[2];
			int[] screenLocation = new int[2];
			Rect visibleRect = new Rect();
			filterPannel.getLocationInWindow(windowLocation);
			filterPannel.getLocationOnScreen(screenLocation);
			filterPannel.getLocalVisibleRect(visibleRect);
			for(int i=0; i<count; i++) {
				View child = filterPannel.getChildAt(i);
				if(child instanceof ButtonCus) {
					int[] ret = new int[2];
					child.getLocationOnScreen(ret);
					float x = ret[0];
					// The button's vertical position relative to the panel's window position,
					// shifted by the current drag offset, so it can be compared with the event's
					// Y.
					float y = ret[1] - windowLocation[1] + lastY;
					float x2 = x + child.getMeasuredWidth();
					float y2 = y + child.getMeasuredHeight();
					Log.i("buttonx"+((ButtonCus)child).getText(), new StringBuilder(String.valueOf(x)).append(", ").append(event.getX()).append(", ").append(x2).append(", ").append(windowLocation[0]).append(", ").append(screenLocation[0]).append(", ").append(visibleRect.left).toString());
					Log.i("buttonY", new StringBuilder(String.valueOf(y)).append(", ").append(event.getY()).append(", ").append(y2).append(", ").append(windowLocation[1]).append(", ").append(screenLocation[1]).append(", ").append(visibleRect.top).toString());
					if(x<=event.getX() && x2>=event.getX() && y<=event.getY() && y2>=event.getY()){
						Log.d("ontouch", "touch one button");
						selectButton = child;
						break;
					}
				}
			}
		}
		if (action == MotionEvent.ACTION_MOVE) {
			// New top equals the previous offset plus the finger's travel. For example, pannelY
			// -100 with touch-down at 300 and a move to 250 gives tempY -50 and a top of -150.
			tempY = event.getY() - scrollY;
			int y = (int) (pannelY + tempY);
			Rect globeRect = new Rect();
			filterPannel.getLocalVisibleRect(globeRect);
			int [] xy = new int[2];
			filterPannel.getLocationOnScreen(xy);
			Log.d("YYY", new StringBuilder(String.valueOf(y)).toString());
			filterPannel.layout(0, y, filterPannel.getMeasuredWidth(), y + filterPannel.getMeasuredHeight());
			lastY = y;
		}else if(action == MotionEvent.ACTION_UP){
			int [] xy = new int[2];
			filterPannel.getLocationOnScreen(xy);
			Rect ret = new Rect();
			filterPannel.getLocalVisibleRect(ret);
			// A panel moved up by N pixels has its visible rect starting at N, so the negation
			// gives its offset; 0 falls back to lastY.
			pannelY = -ret.top;
			Log.d("action up", new StringBuilder("pannelY").append(pannelY).append("lasty: ").append(lastY).toString());
			if(pannelY == 0) {
				pannelY = lastY;
			}
			if(selectButton != null) {
				int[] location = new int[2];
				selectButton.getLocationOnScreen(location);
				float x = location[0];
				float y = location[1] - xy[1] + lastY;
				float x2 = x + selectButton.getMeasuredWidth();
				float y2 = y + selectButton.getMeasuredHeight();
				// The up point is tested against the button found at touch-down, so a drag that
				// ends outside it does not select an option.
				if(x<=event.getX() && x2>=event.getX() && y<=event.getY() && y2>=event.getY()){
					Log.d("ontouch", "touch one button");
					onClick(selectButton);
				}
			}
		}
		return false;
	}
	/**
	 * With a network connection, the current page is requested and the loading view is shown;
	 * without one, the unreachable state is shown and nothing is sent.
	 */
	@Override 
	public void OnReLoad() {
		if(NetWorkState.isNetworkAvailable(mContext)) {
			loadRequestSearch(1);
			startLoading();
		}else {
			netWorkUnreachable();
		}
	}
	/**
	 * Only the list's scroll state is saved; filter choices and loaded rows are not part of it.
	 */
	public Parcelable onSaveState() {
		if(mListView != null) {
			return mListView.onSaveInstanceState();
		}
		return null;
	}

	public void onRestoreState(Parcelable parcelable) {
		if(mListView != null) {
			mListView.onRestoreInstanceState(parcelable);
		}
	}

	/**
	 * Redraws the rows in place when the list's adapter is a BaseAdapter; any other adapter is
	 * left untouched.
	 */
	public void invalidateViews() {
		if(mListView != null) {
			ListAdapter adapter = mListView.getAdapter();
			if(adapter != null && adapter instanceof BaseAdapter) {
				((BaseAdapter)adapter).notifyDataSetChanged();
			}
		}
	}
}
