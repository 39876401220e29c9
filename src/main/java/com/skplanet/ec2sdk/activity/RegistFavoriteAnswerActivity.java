/*
 * Shows the user's saved answer phrases in a list and lets them add, edit, delete or pick one,
 * then returns the picked text to the calling screen. The entries come from FavoriteAnswerManager
 * in onCreate and are stored in favoriteAnswers and handed to the adapter. The add and delete
 * callbacks change favoriteAnswers directly and then reset the adapter's selection. The adapter
 * holds the selected and editing positions, and those indexes are read back against
 * favoriteAnswers, so both must keep the same order. OK finishes with code 200 and the text in
 * "send_text"; close finishes with code 400 and no data.
 */
package com.skplanet.ec2sdk.activity;

import app.res.LayoutRes2;
import app.res.ResourceIds;
import app.res.ViewIds;
import app.chat.adapter.FavoriteAnswerAdapter;
import app.chat.room2.FavoriteAnswerManager;
import app.talk.util.PageTracker;
import app.ui.dialog.MessageDialog;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Build;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListView;

import com.skplanet.ec2sdk.data.ChatData.FaqEntry;

import java.util.ArrayList;

public class RegistFavoriteAnswerActivity extends TalkPlusActivity implements View.OnClickListener {


    ListView listView;

    EditText inputEdit;
    ImageButton closeButton;
    Button registButton;
    Button okButton;
    Button modifyButton;

    /**
     * Filled in onCreate from the manager; it stays null until then, so no handler may run before
     * onCreate finishes.
     */
    ArrayList<FaqEntry> favoriteAnswers;

    FavoriteAnswerAdapter adapter;

    /**
     * The adapter reports -1 when nothing is selected, so any index of 0 or more enables Modify
     * and -1 disables it.
     */
    private void updateModifyButton() {
        modifyButton.setEnabled(adapter.getSelectedIndex() > -1);
    }

    /**
     * The window token of the given view is used to close the soft keyboard; a null view is
     * ignored.
     */
    private void hideKeyboard(View view) {
        if (view != null) {
            InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    private void initViews() {

        listView = (ListView) findViewById(ViewIds.regist_text_listview);
        adapter = new FavoriteAnswerAdapter(this);
        listView.setAdapter(adapter);

        // A tap only stores the selection in the adapter; the Modify button is refreshed through
        // the selection listener registered below.
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                adapter.selectItem(position);
            }
        });

        // Returning false lets every key event continue to the list's default handling.
        listView.setOnKeyListener(new View.OnKeyListener() {

            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                return false;
            }
        });

        adapter.setSelectionListener(new FavoriteAnswerAdapter.OnSelectionChangeListener() {

            @Override
            public void onSelected(int position) {
                updateModifyButton();
            }
        });

        // Row buttons carry their FaqEntry in the view tag, so one listener serves every row; a
        // button without a tag is ignored.
        adapter.setItemClickListener(new FavoriteAnswerAdapter.OnItemClickListener() {

            @Override
            public void onItemClick(View view) {
                int id = view.getId();
                FaqEntry entry = (FaqEntry) view.getTag();

                if (entry == null) {
                    return;
                }

                if (id == ViewIds.button_delete) {
                    deleteAnswer(entry);
                } else if (id == ViewIds.button_complete) {
                    saveAnswer(entry);
                    // The keyboard is hidden as soon as the save request is sent, without waiting
                    // for the result.
                    hideKeyboard(view);
                }
            }
        });

        inputEdit = (EditText) findViewById(ViewIds.input_edit);
        closeButton = (ImageButton) findViewById(ViewIds.btn_close);
        registButton = (Button) findViewById(ViewIds.regist_button);
        modifyButton = (Button) findViewById(ViewIds.btn_modify);
        okButton = (Button) findViewById(ViewIds.btn_ok);

        // Register starts disabled because the field is empty when the screen opens.
        registButton.setEnabled(false);

        inputEdit.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

                // The Register button follows the total length of the text, so it stays enabled
                // while the field holds any text.
                if (s.length() > 0) {
                    registButton.setEnabled(true);
                } else {
                    registButton.setEnabled(false);
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {

                // The text is copied here so the dialog callback cuts the text as it was when the
                // alert was raised; 105 characters become the first 100.
                final String text = s.toString();
                final int length = s.length();

                // answers are limited to 100 characters; longer input is cut after the alert
                if (length > 100) {
                    String msg = getString(ResourceIds.tp_register_favorite_answer_max_length_alert);

                    showAlert(msg, new MessageDialog.ResultListener() {

                        @Override
                        public void onResult(MessageDialog.ClickAction action, MessageDialog.CheckState state) {
                            String subtext = text.substring(0, 100);
                            // setText runs this watcher again, now with 100 characters, so no
                            // second alert appears.
                            inputEdit.setText(subtext);
                            // Puts the cursor at the end of the shortened text.
                            inputEdit.setSelection(inputEdit.getText().length());
                        }
                    });
                }
            }
        });

        adapter.setDataListener(new FavoriteAnswerAdapter.DataListener() {

        });
    }

    /**
     * Asks the manager to delete the entry; only a successful result removes it from the local
     * list, and a failure leaves the list unchanged and shows an alert.
     */
    private void deleteAnswer(final FaqEntry entry) {

        if (entry == null) {
            return;
        }

        FavoriteAnswerManager manager = FavoriteAnswerManager.getInstance(getApplicationContext());

        manager.deleteFavoriteAnswer(entry, new FavoriteAnswerManager.ResultCallback() {

            @Override
            public void onSuccess(Object... ret) {
                // remove matches by equals, so the entry must be the same one that the list holds.
                favoriteAnswers.remove(entry);
                adapter.clearSelection();
            }

            @Override
            public void onFailure(Object... ret) {
                final Resources resources = getResources();
                String msg = resources.getString(ResourceIds.tp_register_favorite_answer_delete_fail);
                showAlert(msg, null);
            }
        });
    }

    /**
     * Puts the selected row into edit mode; that row's complete button later calls saveAnswer.
     * Modify is enabled only when the index is 0 or more.
     */
    private void modifyAnswer() {
        int position = adapter.getSelectedIndex();
        adapter.setEditingPosition(position);
    }

    /**
     * Returns the selected answer's text to the caller, or shows the selection alert if there is
     * no valid selection.
     */
    private void sendSelectedAnswer() {

        int position = adapter.getSelectedIndex();

        if (position < 0) { // not selected
            showSelectionAlert();
            return;
        }

        // The adapter index is used directly on favoriteAnswers, which relies on both having the
        // same order.
        FaqEntry foundEntry = favoriteAnswers.get(position);

        if (foundEntry == null) { // no matched
            showSelectionAlert();
            return;
        }

        String text = foundEntry.answer;

        Intent resultIntent = new Intent();
        resultIntent.putExtra("send_text", text);
        setResult(200, resultIntent);
        finish();
    }

    /**
     * Registers whatever text is in the field; the Register button is enabled only when the field
     * has text.
     */
    private void registAnswer() {

        String answer = inputEdit.getText().toString();
        FavoriteAnswerManager manager = FavoriteAnswerManager.getInstance(getApplicationContext());

        manager.registerFavoriteAnswer(answer, new FavoriteAnswerManager.ResultCallback() {

            @Override
            public void onSuccess(Object... ret) {

                FaqEntry entry = (FaqEntry) ret[0];

                // Index 0 puts the new answer at the top, so the newest answer is listed first.
                favoriteAnswers.add(0, entry);
                adapter.clearSelection();
                adapter.notifyDataSetChanged();
                // Clearing the field makes the watcher disable Register again.
                inputEdit.setText("");
            }

            @Override
            public void onFailure(Object... ret) {
                // On failure the manager sends the message to show as its first result.
                String message = (String) ret[0];
                showAlert(message, null);
            }
        });

        // Runs right after the request is sent, before either callback.
        hideKeyboard(inputEdit);

    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        return super.dispatchKeyEvent(event);
    }

    @Override
    public void onClick(View v) {
        // Routes the four header and footer buttons; other ids do nothing.
        int id = v.getId();
        if (id == ViewIds.btn_close) {
            PageTracker.logEvent("click", "phrases", "close");
            setResult(400);
            finish();
        } else if (id == ViewIds.regist_button) {
            registAnswer();
        } else if (id == ViewIds.btn_modify) {
            modifyAnswer();
        } else if (id == ViewIds.btn_ok) {
            PageTracker.logEvent("click", "phrases", "ok");
            sendSelectedAnswer();
        }
    }

    /**
     * Order matters: initViews creates the adapter and finds the buttons, setClickListeners needs
     * those buttons, and setItems needs the adapter.
     */
    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(LayoutRes2.activity_favorite_answer);

        initViews();
        setClickListeners();

        FavoriteAnswerManager manager = FavoriteAnswerManager.getInstance(getApplicationContext());
        favoriteAnswers = manager.getFavoriteAnswers();

        adapter.setItems(favoriteAnswers);

        // Sets the Modify button's first state, normally disabled because nothing is selected yet.
        updateModifyButton();

    }

    private void setClickListeners() {
        closeButton.setOnClickListener(this);
        registButton.setOnClickListener(this);
        modifyButton.setOnClickListener(this);
        okButton.setOnClickListener(this);
    }

    /**
     * Sends the edited entry to the manager; success ends editing by clearing the selection,
     * failure shows the registration-failure text.
     */
    private void saveAnswer(final FaqEntry entry) {

        FavoriteAnswerManager manager = FavoriteAnswerManager.getInstance(getApplicationContext());
        manager.updateFavoriteAnswer(entry, new FavoriteAnswerManager.ResultCallback() {

            @Override
            public void onSuccess(Object... ret) {
                adapter.clearSelection();
            }

            @Override
            public void onFailure(Object... ret) {
                String message = getString(ResourceIds.tp_register_favorite_answer_regist_fail);
                showAlert(message, null);
            }
        });
    }

    /**
     * A single-OK dialog with a fixed prompt that only dismisses itself.
     */
    private void showSelectionAlert() {

        final MessageDialog dialog = MessageDialog.newInstance(0, MessageDialog.ContentType.e_third,
                MessageDialog.DialogType.e_ok, false);
        String message = "자주 쓰는 문구를 선택해주세요.";
        dialog.addItem(message);
        dialog.setResultListener(new MessageDialog.ResultListener() {

            @Override
            public void onResult(MessageDialog.ClickAction action, MessageDialog.CheckState checkState) {
                dialog.dismiss();
            }
        });

        dialog.show(getSupportFragmentManager(), "alert");
    }

    /**
     * Wraps one message in a single-OK dialog; the caller's listener, if given, runs before the
     * dialog is dismissed, and a null listener just dismisses it.
     */
    private void showAlert(String message, final MessageDialog.ResultListener listener) {

        ArrayList<String> messages = new ArrayList<String>();
        messages.add(message);
        final MessageDialog dialog = MessageDialog.newInstanceWithItems(0, messages, MessageDialog.ContentType.e_third,
                MessageDialog.DialogType.e_ok, false);

        dialog.setResultListener(new MessageDialog.ResultListener() {

            @Override
            public void onResult(MessageDialog.ClickAction action, MessageDialog.CheckState checkState) {

                if (listener != null) {
                    listener.onResult(action, checkState);
                }

                dialog.dismiss();
            }
        });

        dialog.show(getSupportFragmentManager(), "alert");
    }
}
