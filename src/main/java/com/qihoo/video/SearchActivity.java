/*
 * Drives the search screen by switching one of three views, home, suggestions or results, into
 * sight. Text edits feed suggestion requests, and only the latest request may update the screen.
 * Every path that starts a search goes through doSearch, which normalises the keyword, records it
 * and hands it to the result widget. A hot-word request starts once when the screen opens, and any
 * pending suggestion and result searches are cancelled when it is destroyed.
 */
package com.qihoo.video;

import android.content.Context;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.qihoo.video.adapter.VideoDropListAdapter;
import com.qihoo.video.httpservices.AsyncRequest;
import com.qihoo.video.httpservices.HotwordRequest;
import com.qihoo.video.httpservices.SearchSuggestRequest;
import com.qihoo.video.manager.SearchHistoryManager;
import com.qihoo.video.model.HotwordInfo;
import com.qihoo.video.model.HotwordList;
import com.qihoo.video.model.SearchSuggestList;
import com.qihoo.video.widget.HotWordsFlow;
import com.qihoo.video.widget.SearchResultWidget;

/**
 * Search screen. With an empty box it shows the hot words and the recent searches; typing shows
 * suggestions; a search (search key, button, hot word or a row) shows SearchResultWidget and is
 * saved in the history.
 */
public class SearchActivity extends CustomActivity implements AsyncRequest.OnRecivedDataListener,
        HotWordsFlow.HotWordsSelectListener, AdapterView.OnItemClickListener, TextWatcher,
        TextView.OnEditorActionListener, View.OnClickListener {
    private EditText mSearchEdit;
    private View mHomeView;
    private ListView mSuggestList;
    private SearchResultWidget mResultWidget;
    private HotWordsFlow mHotWordsFlow;
    private VideoDropListAdapter mHistoryAdapter;
    private VideoDropListAdapter mSuggestAdapter;
    private SearchSuggestRequest mSuggestRequest;
    /**
     * Set only while doSearch writes into the box, so afterTextChanged skips that edit.
     */
    private boolean mIgnoreTextChange = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.scr_search_activity);
        setTitle(R.string.scr_search_button);

        mSearchEdit = (EditText) findViewById(R.id.scr_search_edit);
        mSearchEdit.addTextChangedListener(this);
        mSearchEdit.setOnEditorActionListener(this);
        findViewById(R.id.scr_search_button).setOnClickListener(this);
        findViewById(R.id.scr_search_clear_history).setOnClickListener(this);

        mHomeView = findViewById(R.id.scr_search_home);
        mHotWordsFlow = (HotWordsFlow) findViewById(R.id.scr_search_hotwords);
        mHotWordsFlow.setHotWordsSelectListener(this);
        ListView historyList = (ListView) findViewById(R.id.scr_search_history);
        mHistoryAdapter = new VideoDropListAdapter(this, 0);
        historyList.setAdapter(mHistoryAdapter);
        historyList.setOnItemClickListener(this);
        mSuggestList = (ListView) findViewById(R.id.scr_search_suggest);
        mSuggestAdapter = new VideoDropListAdapter(this, 1);
        mSuggestList.setAdapter(mSuggestAdapter);
        mSuggestList.setOnItemClickListener(this);
        mResultWidget = (SearchResultWidget) findViewById(R.id.scr_search_result);

        // The home page is filled from saved history at once, and the hot words arrive later in
        // OnRecivedData.
        showHome();
        HotwordRequest hotwordRequest = new HotwordRequest(this, null, null);
        hotwordRequest.setOnRecivedDataListener(this);
        hotwordRequest.executeOnPoolExecutor();
    }

    /**
     * Exactly one of the three views stays visible; a page matching none of them hides all three.
     */
    private void showPage(View page) {
        mHomeView.setVisibility(page == mHomeView ? View.VISIBLE : View.GONE);
        mSuggestList.setVisibility(page == mSuggestList ? View.VISIBLE : View.GONE);
        mResultWidget.setVisibility(page == mResultWidget ? View.VISIBLE : View.GONE);
    }

    /**
     * Rebuilds the history rows from the manager each time, so additions and clears show up on the
     * next call.
     */
    private void showHome() {
        SearchHistoryManager history = SearchHistoryManager.getInstance();
        String[] items = new String[history.getCount()];
        for (int i = 0; i < items.length; i++) {
            items[i] = history.getSearchHistoryAt(i);
        }
        mHistoryAdapter.setSearchResult(items);
        mHistoryAdapter.notifyDataSetChanged();
        showPage(mHomeView);
    }

    private void doSearch(String keyword) {
        // Null and blank keywords do nothing, and " ab " searches for "ab".
        keyword = keyword == null ? "" : keyword.trim();
        if (TextUtils.isEmpty(keyword)) {
            return;
        }
        // setText runs the text watcher at once. Without the flag, that edit would cancel the
        // search view and start a suggestion request for the keyword just chosen.
        mIgnoreTextChange = true;
        mSearchEdit.setText(keyword);
        mSearchEdit.setSelection(keyword.length());
        mIgnoreTextChange = false;
        // Drops any suggestion request still in flight so its reply cannot replace the result
        // page.
        cancelSuggest();
        ((InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE))
                .hideSoftInputFromWindow(mSearchEdit.getWindowToken(), 0);
        // History is saved before the result page shows, so a later visit to the home page lists
        // this keyword.
        SearchHistoryManager.getInstance().addItem(keyword);
        showPage(mResultWidget);
        mResultWidget.setSearchKeyWord(keyword);
    }

    private void cancelSuggest() {
        if (mSuggestRequest != null) {
            mSuggestRequest.cancel(true);
            mSuggestRequest = null;
        }
    }

    @Override
    public void onBackClick() {
        finish();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Both network tasks are cancelled so their replies do not reach a finished activity.
        cancelSuggest();
        mResultWidget.cancelSearch();
    }

    @Override
    public void onClick(View v) {
        // Any other clickable view wired here is the search button, which searches the box's
        // current text.
        if (v.getId() == R.id.scr_search_clear_history) {
            SearchHistoryManager.getInstance().deleteAll();
            showHome();
        } else {
            doSearch(mSearchEdit.getText().toString());
        }
    }

    @Override
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        // Any editor action searches, and returning true consumes it.
        doSearch(v.getText().toString());
        return true;
    }

    @Override
    public void OnHotWordsSelected(View view, String hotword) {
        doSearch(hotword);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // History and suggestion rows both hold plain strings, so the row item is itself the
        // keyword.
        doSearch((String) parent.getItemAtPosition(position));
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public void afterTextChanged(Editable s) {
        // Ignores the programmatic edit made in doSearch.
        if (mIgnoreTextChange) {
            return;
        }
        // Each edit cancels the previous request. Typing "a" then "ab" leaves only the "ab"
        // request able to reach the screen.
        cancelSuggest();
        String keyword = s.toString().trim();
        // Clearing the box stops any running search and returns to the home page with fresh
        // history.
        if (keyword.length() == 0) {
            mResultWidget.cancelSearch();
            showHome();
            return;
        }
        mSuggestRequest = new SearchSuggestRequest(this, null, null);
        mSuggestRequest.setOnRecivedDataListener(this);
        mSuggestRequest.executeOnPoolExecutor(keyword);
    }

    @Override
    public void OnRecivedData(AsyncRequest request, Object data) {
        // Hot words are recognised by the data type, not by the request, and a null list is
        // ignored.
        if (data instanceof HotwordList && ((HotwordList) data).getHotwords() != null) {
            HotwordInfo[] hotwords = ((HotwordList) data).getHotwords();
            String[] titles = new String[hotwords.length];
            for (int i = 0; i < hotwords.length; i++) {
                // A null entry becomes an empty title, so positions stay aligned with the reply.
                titles[i] = hotwords[i] == null ? "" : hotwords[i].title;
            }
            mHotWordsFlow.setHotWords(titles);
        } else if (request == mSuggestRequest) {
            mSuggestRequest = null;
            // An empty or unexpected reply leaves the current page as it is.
            if (data instanceof SearchSuggestList
                    && !((SearchSuggestList) data).getSuggests().isEmpty()) {
                mSuggestAdapter.setSearchResult(
                        ((SearchSuggestList) data).getSuggests().toArray(new String[0]));
                mSuggestAdapter.notifyDataSetChanged();
                showPage(mSuggestList);
            }
        }
    }
}
