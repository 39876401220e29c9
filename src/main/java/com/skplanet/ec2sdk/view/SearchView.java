/*
 * A search bar with two states: a collapsed button row, and an expanded row holding the text
 * field, the delete button and the search button. The constructor inflates the layout, and
 * initViews wires every view. User actions then reach the single SearchListener as a SearchEvent
 * plus a keyword. The search-on button expands the bar, and reset collapses it and clears the
 * text. Most callbacks call the listener without a null check, so setListener must be called
 * before the user can touch the view.
 */
package com.skplanet.ec2sdk.view;

import app.res.LayoutRes2;
import app.res.ViewIds;
import app.util.ViewUtils;

import android.content.Context;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

public class SearchView implements View.OnClickListener{

    /**
     * For e_delete_edit and e_search_on, the keyword passed is an empty string.
     */
    public interface SearchListener{
        void onSearch(SearchEvent event , String searchKeyword);
    }

    public enum SearchEvent{
        e_search, e_delete_edit , e_typing,e_search_on;
    }

    private String       hint        = null;
    private boolean      enabled     = true;
    private View         rootView;
    private SearchListener     listener;

    private ImageView deleteButton;

    private EditText searchEdit;

    private LinearLayout searchButton;
    private LinearLayout searchOnButtonLayout;
    private LinearLayout searchOnLayout;

    public SearchView(Context context
            , String hint
    ){
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Inflated with no parent, so the caller must attach getView() to its own layout.
        this.rootView = inflater.inflate(LayoutRes2.fragment_search_view, null);
        // Stored before initViews, which reads it to set both the edit hint and the collapsed hint
        // text.
        this.hint = hint;
        initViews();
    }

    private void setDeleteButtonVisible(boolean visible){
        deleteButton.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    public void hideKeyboard(){
        ViewUtils.hideKeyboard(this.searchEdit);
    }

    public String getText(){
        return this.searchEdit.getText().toString();
    }

    public View getView(){
        return rootView;
    }

    public void initViews(){
        final LinearLayout searchOnButton = (LinearLayout) rootView.findViewById(ViewIds.search_on_btn);
        final TextView hintTextView = (TextView) rootView.findViewById(ViewIds.hint_textview);
        searchButton = (LinearLayout) rootView.findViewById(ViewIds.search_btn);
        searchOnButtonLayout = (LinearLayout) rootView.findViewById(ViewIds.search_on_btn_layout);
        searchOnLayout = (LinearLayout) rootView.findViewById(ViewIds.search_on_layout);
        deleteButton = (ImageView) rootView.findViewById(ViewIds.delete_search_btn);
        searchEdit = (EditText) rootView.findViewById(ViewIds.search_edit);
        searchButton.setOnClickListener(this);
        deleteButton.setOnClickListener(this);

        // A null or empty hint leaves the hints from the layout unchanged.
        if(!TextUtils.isEmpty(this.hint)){
            searchEdit.setHint(this.hint);
            hintTextView.setText(this.hint);
        }

        searchEdit.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(android.widget.TextView v, int actionId, KeyEvent event) {
                // Only the keyboard's search action is consumed; other actions return false and
                // keep their default handling.
                if( actionId == EditorInfo.IME_ACTION_SEARCH){
                    listener.onSearch(SearchEvent.e_search , searchEdit.getText().toString());
                    hideKeyboard();
                    return true;
                }
                return false;
            }
        });

        searchEdit.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Returning false lets the EditText still take the touch, so focus and cursor
                // placement work as usual.
                ViewUtils.showKeyboard(searchEdit, searchEdit.getContext());
                return false;
            }
        });

        final SearchView self = this;
        searchEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int arg1, int arg2, int arg3) {
                // Runs on every change, including the setText("") in reset, so resetting also
                // sends an e_typing event with an empty keyword when a listener is set. The delete
                // button stays visible only while there is text.
                setDeleteButtonVisible(s.length()>0);
                if(self.listener != null){
                    self.listener.onSearch(SearchEvent.e_typing , s.toString());
                }
            }
            @Override
            public void beforeTextChanged(CharSequence arg0, int arg1,
                                          int arg2, int arg3) {
            }

            @Override
            public void afterTextChanged(Editable arg0) {
            }
        });
        searchOnButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Nothing happens while enabled is false. Otherwise the bar switches to the
                // expanded row, opens the keyboard and reports e_search_on.
                if(!enabled)return;
                searchOnButtonLayout.setVisibility(View.GONE);
                searchOnLayout.setVisibility(View.VISIBLE);
                ViewUtils.showKeyboard(searchEdit, searchEdit.getContext());
                listener.onSearch(SearchEvent.e_search_on , "");
            }
        });
    }

    /**
     * Changes only the edit field's hint; the collapsed hintTextView keeps the hint from the
     * constructor.
     */
    public void setHint(String hint){
        searchEdit.setHint(hint);
        searchEdit.invalidate();
    }

    public void reset(){
        searchOnButtonLayout.setVisibility(View.VISIBLE);
        searchOnLayout.setVisibility(View.GONE);
        searchEdit.setText("");
        ViewUtils.hideKeyboard(searchEdit);
    }

    public void setListener(SearchListener listener){
        this.listener = listener;
    }

    public void setSearchButtonVisibility(int visibility) {
        this.searchButton.setVisibility(visibility);
    }

    @Override
    public void onClick(View view) {
        if(view.getId() == ViewIds.search_btn){
            String searchKeyword = searchEdit.getText().toString();
            listener.onSearch(SearchEvent.e_search , searchKeyword);
        } else if(view.getId() == ViewIds.delete_search_btn){
            // The text is not cleared here; the listener decides what to clear.
            listener.onSearch(SearchEvent.e_delete_edit, "");
        }
    }
}
