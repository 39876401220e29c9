/*
 * Tag-style search input: free text typed into the edit field is turned into angle-bracketed tags,
 * and the tagged result is handed to a SearchCallback. Each text change cancels the pending
 * suggestion timer and, for plain text, schedules a SuggestionDelayTask after 130 ms, which goes
 * through SuggestionRunnable and SuggestionCallback back to onSuggestionsLoaded and
 * showSuggestions. When the field is empty or holds only tags, the recent searches from
 * ChatDatabase are listed instead. sendState and recentVisibility are the state these paths share,
 * and a submit the callback accepts saves each keyword as a recent search and hides the view.
 */
package com.skplanet.ec2sdk.view.chat;

import app.res.ColorResources;
import app.res.DrawableRes2;
import app.res.LayoutRes2;
import app.res.ResourceIds;
import app.res.ViewIds;
import app.chat.db.ChatDatabase;
import app.chat.room2.TimerRegistry;
import app.util.DimenUtils;
import app.util.PermissionDialogs;
import app.util.TextHelper;
import app.util.ViewUtils;

import android.content.Context;
import android.text.Editable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.style.ForegroundColorSpan;
import android.text.style.RelativeSizeSpan;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.Keep;
import androidx.annotation.Nullable;

import com.skplanet.ec2sdk.view.edittext.SpannableEditText;

import java.util.List;

public class MultiKeypadInputView extends LinearLayout implements View.OnClickListener, TextWatcher,
		TextView.OnEditorActionListener {
	private SearchCallback searchCallback;

	/**
	 * Keeps the pending suggestion timer under a fixed key so each text change can cancel the
	 * previous one.
	 */
	private TimerRegistry timerHelper = new TimerRegistry();

	SpannableEditText searchEditText;
	private LinearLayout suggestionLayout;
	private FrameLayout sendButton;
	private ImageView sendImage;
	private TextView sendText;

	private enum SendState {
		active, typing, empty
	}

	/**
	 * empty hides and disables the send button, typing makes it add the typed text as a tag, and
	 * active makes it submit the search.
	 */
	private SendState sendState = SendState.empty;

	@Keep
	public MultiKeypadInputView(Context context) {
		this(context, null);
	}

	@Keep
	public MultiKeypadInputView(Context context, @Nullable AttributeSet attrs) {
		super(context, attrs);

		initViews();
	}

	/**
	 * Rebuilds the suggestion row from list and returns whether anything was shown; a null or
	 * empty list leaves the row cleared and returns false. An empty query means the list is recent
	 * searches, so a recent icon leads the row and the items get the recent colors and ids.
	 */
	private boolean showSuggestions(String query, List<String> list) {
		clearSuggestions();
		if (list == null || list.size() == 0) {
			return false;
		}

		Boolean isRecent = false;
		if (TextUtils.isEmpty(query)) {
			addRecentIcon();
			isRecent = true;
		}
		for (String suggestion : list) {
			TextView tv = createSuggestionView();
			tv.setBackgroundResource(DrawableRes2.tp_tag_suggestion_recent);
			tv.setTextColor(isRecent ? getResources().getColor(ColorResources.tp_button_text_gray) : getResources()
					.getColor(ColorResources.tp_mart_suggestion_normal));
			// The id picks the branch of onClick that handles a tap on this item.
			tv.setId(isRecent ? ViewIds.tp_mart_search_suggestion_recent : ViewIds.tp_mart_search_suggestion);

			// An empty query is contained in every string, so recent items always take the span
			// branch.
			if (!suggestion.contains(query)) {
				tv.setText(suggestion);
			} else {
				// The finally block adds the view whether or not the span setup completes.
				try {
					SpannableString ss = new SpannableString(suggestion);
					ForegroundColorSpan colorSpan = new ForegroundColorSpan(
							(!isRecent) ? (getResources().getColor(ColorResources.tp_mart_suggestion_hit))
									: (getResources().getColor(ColorResources.tp_mart_suggestion_data)));
					int start, end;
					// For a typed query the matched part is colored, e.g. suggestion "apple juice"
					// with query "juice" gives start 6 and end 11.
					if (!isRecent) {
						start = suggestion.indexOf(query);
						end = start + query.length();
						ss.setSpan(colorSpan, start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
					} else {
						// For recent items the part from the last space on is shrunk to 80% and
						// recolored, e.g. "milk 3" gives start 4 and end 6.
						start = suggestion.lastIndexOf(" ");
						end = suggestion.length();
						ss.setSpan(new RelativeSizeSpan(0.8f), start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
					}
					ss.setSpan(colorSpan, start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
					tv.setText(ss);
				} finally {
					suggestionLayout.addView(tv);
				}
			}
		}

		return true;
	}

	private TextView createSuggestionView() {
		TextView tv = new TextView(getContext());

		// Chips wrap their text, sit 5 dp apart and route taps to onClick.
		LayoutParams layoutParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		layoutParams.setMargins(0, 0, DimenUtils.dp(5), 0);
		tv.setLayoutParams(layoutParams);
		tv.setOnClickListener(this);
		tv.setPadding(DimenUtils.dp(8), DimenUtils.dp(5), DimenUtils.dp(8), DimenUtils.dp(5));

		return tv;
	}

	private void initViews() {
		LayoutInflater layoutInflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		layoutInflater.inflate(LayoutRes2.layout_multi_keypad, this);

		searchEditText = (SpannableEditText) findViewById(ViewIds.editview_search);
		ImageButton closeButton = (ImageButton) findViewById(ViewIds.button_close);
		sendButton = (FrameLayout) findViewById(ViewIds.button_send);
		sendImage = (ImageView) findViewById(ViewIds.imageview_send);
		sendText = (TextView) findViewById(ViewIds.textview_send);
		suggestionLayout = (LinearLayout) findViewById(ViewIds.layout_suggestion);

		// Focus and the listeners are set once here; show restores focus each time the view opens.
		searchEditText.requestFocus();
		searchEditText.addTextChangedListener(this);
		searchEditText.setOnEditorActionListener(this);
		closeButton.setOnClickListener(this);
		sendButton.setOnClickListener(this);

		// Whenever the tag set changes, the recent list is reloaded and send switches to
		// submitting.
		searchEditText.setTagsListener(new SpannableEditText.TagsListener() {
			@Override
			public void onTagsChanged() {
				setRecentSearchVisibility(View.VISIBLE);
				setSendButton(SendState.active);
			}
		});

		setRecentSearchVisibility(VISIBLE);
	}

	/**
	 * Blank input is ignored; other text is trimmed and wrapped, e.g. " shoes " becomes "<shoes>".
	 */
	private void insertTag(String tagText) {
		if (TextUtils.isEmpty(tagText)) {
			return;
		}

		// While the flag is set, onTextChanged returns before scheduling suggestions for the edit
		// that addTag makes.
		searchEditText.setPendingEditing(true);

		searchEditText.addTag("<" + tagText.trim() + ">");

		searchEditText.setPendingEditing(false);
	}

	private void clearSuggestions() {
		if (suggestionLayout.getChildCount() > 0)
			suggestionLayout.removeAllViews();
	}

	/**
	 * Splits the result text on ", " and stores each piece, e.g. "a, b" saves "a" and "b".
	 */
	private void saveRecentSearches(String tags) {
		String[] keywords = tags.split(", ");
		for (String keyword : keywords) {
			ChatDatabase db = ChatDatabase.getDefault();
			db.saveRecentSearch(keyword);
		}
	}

	/**
	 * searchCallback must be set before this runs, as it is called without a check; recent
	 * searches are saved and the view hidden only when submit returns true.
	 */
	private void submitSearch(String tags) {
		if (searchCallback.submit(tags)) {
			saveRecentSearches(tags);
			hide();
		}
	}

	//@formatter:off
	final void onSuggestionsLoaded(String query, Object result) {
		// result is cast unchecked to a list of strings; a null or empty list just clears the row.
		showSuggestions(query, (List<String>) result);
	}

	/**	currently visibility change value between {@code View.GONE} and {@code View.VISIBLE} */
	int recentVisibility = View.VISIBLE;
	//@formatter:on

	final void setRecentSearchVisibility(int v) {
		// VISIBLE reloads recent searches from the database with an empty query. GONE clears the
		// row only when the last recorded state was VISIBLE, so suggestions shown after a GONE are
		// not wiped by a repeated GONE. Any value is recorded.
		switch (v) {
		case View.VISIBLE:
			showSuggestions("", ChatDatabase.getDefault().getRecentSearches());
			break;
		case View.GONE:
			if (recentVisibility == View.VISIBLE)
				clearSuggestions();
			break;
		}

		recentVisibility = v;
	}

	/**
	 * empty makes the button invisible and disabled, while typing and active enable it; only
	 * active shows the send icon and search label, and typing shows the add icon and label.
	 */
	private void setSendButton(SendState state) {
		sendState = state;

		sendButton.setVisibility(sendState == SendState.empty ? View.INVISIBLE : View.VISIBLE);
		sendButton.setEnabled(sendState == SendState.active || sendState == SendState.typing);

		sendImage.setImageResource(sendState == SendState.active ? DrawableRes2.tp_ic_send_active
				: DrawableRes2.tp_ic_add_btn);

		if (sendState == SendState.active) {
			sendText.setText(TextHelper.getAppString(ResourceIds.tp_do_search));
		} else {
			sendText.setText(TextHelper.getAppString(ResourceIds.tp_add));
		}
	}

	/**
	 * Puts a 36 dp recent icon at the front of the row, before the recent items; always returns
	 * true.
	 */
	protected boolean addRecentIcon() {
		ImageView tv = new ImageView(getContext());
		LayoutParams params = new LayoutParams(DimenUtils.dp(36), DimenUtils.dp(36));
		tv.setLayoutParams(params);
		tv.setImageResource(DrawableRes2.tp_ic_recent);

		suggestionLayout.addView(tv);
		return true;
	}

	//@formatter:off
	public void hide() {
		setVisibility(View.GONE);
		ViewUtils.hideKeyboard(searchEditText); }

	/**
	 * The recent list is loaded before the text is cleared; clearing the text also passes through
	 * onTextChanged, whose empty branch sets the send button to empty.
	 */
	public void show() {
		setRecentSearchVisibility(View.VISIBLE);

		searchEditText.setText("");
		searchEditText.requestFocus();
		searchEditText.setSelection(0);
		setVisibility(View.VISIBLE);
		ViewUtils.showKeyboard(searchEditText, getContext());
	}
	//@formatter:on

	@Override
	public void onClick(View v) {
		// Close hides the view. Send in the typing state makes the typed text a tag and otherwise
		// submits the whole result text. Tapping a suggestion tags its full text.
		int id = v.getId();
		if (id == ViewIds.button_close) {
			hide();
		} else if (id == ViewIds.button_send) {
			if (sendState == SendState.typing) {
				insertTag(searchEditText.getEditText());
			} else {
				submitSearch(searchEditText.getResultText());
			}
		} else if (id == ViewIds.tp_mart_search_suggestion) {
			insertTag(((TextView) v).getText().toString());
		} else if (id == ViewIds.tp_mart_search_suggestion_recent) {
			// Recent items drop everything from the last space on, e.g. "milk 3" becomes "milk".
			String txt = ((TextView) v).getText().toString();
			txt = txt.substring(0, txt.lastIndexOf(" "));
			insertTag(txt);
		}
	}

	@Override
	public boolean onEditorAction(TextView v, int actionId, @Nullable KeyEvent event) {
		// Done makes the typed text, stripped of tag sources, into a tag and consumes the action;
		// other actions return false to keep default handling.
		if (actionId == EditorInfo.IME_ACTION_DONE) {
			String text = v.getText().toString();
			insertTag(searchEditText.stripTagSources(text));
			return true;
		}

		return false;
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count, int after) {
	}

	@Override
	public void afterTextChanged(Editable s) {
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
		// The free text still being typed, with tag sources removed.
		final String editing = searchEditText.stripTagSources(s.toString());

		// any pending suggestion request is dropped before a new one may be scheduled
		try {
			// Checks run in order. An empty field lists recent searches with send set to empty,
			// and a pending tag insert changes nothing. Tags with no free text list recent
			// searches with send active, and free text of exactly 20 characters shows a toast.
			// Each of these returns without scheduling a lookup.
			if (TextUtils.isEmpty(s)) {
				setRecentSearchVisibility(View.VISIBLE);
				setSendButton(SendState.empty);
				return;
			} else if (searchEditText.getPendingEditing()) {
				return;
			} else if (TextUtils.isEmpty(editing)) {
				setRecentSearchVisibility(View.VISIBLE);
				setSendButton(SendState.active);
				return;
			} else if (editing.length() == 20) {
				PermissionDialogs.showAppToast(TextHelper.getAppString(ResourceIds.tp_max_length_multi_keypad));
				return;
			}
		} finally {
			timerHelper.cancel("#SuggestionDelayTimer#");
		}

		// Free text is being typed, so send adds it as a tag and the recent list gives way to
		// suggestions.
		setSendButton(SendState.typing);
		setRecentSearchVisibility(View.GONE);

		// The task holds this view and the current text; typing "a" then "ab" within 130 ms
		// cancels the "a" lookup, so only "ab" is requested.
		final TimerRegistry.TimerEntry entry = timerHelper.schedule("#SuggestionDelayTimer#",
				new SuggestionDelayTask(this, editing));
		entry.getTimer().schedule(entry.getTask(), 130L);
	}

	//@formatter:off
	public void setOnMultiKeypadEventCallback(SearchCallback listener) { searchCallback = listener; }

	/**
	 * submit returns whether the search was accepted, which decides whether recent searches are
	 * saved and the view hidden.
	 */
	public interface SearchCallback { boolean submit(String keyword); } //@formatter:on

}
