/*
 * Shows the seller's FAQ list and lets the user add, edit and delete entries through the seller
 * API. onCreateView builds the views, creating the faqs list and its FaqAdapter, then starts the
 * list fetch. Later server callbacks change faqs or the adapter and call notifyDataSetChanged.
 * Adds and edits go through FaqInsertDialog, whose submit reaches either an inline listener or,
 * after the dialog is re-created, this class's onSubmit. The client refuses to open the dialog
 * once 20 entries are listed, and a 403 from the server shows the same limit dialog.
 */
package app.seller.servicetime;

import app.res.ChatConfig;
import app.res.LayoutRes2;
import app.res.ResourceIds;
import app.res.ViewIds;
import app.core.ModuleProvider;
import app.ui.dialog.FaqInsertDialog;
import app.ui.dialog.MessageDialog;
import app.ui.base.SafeFragment;
import app.talk.util.PageTracker;
import app.ui.faq.FaqAdapter;
import app.util.TextHelper;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ListView;

import com.skplanet.ec2sdk.data.Faq;
import com.skplanet.ec2sdk.view.ViewHeader;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * 자주 묻는 질문(FAQ) 설정 화면
 */
public class FaqSettingFragment extends SafeFragment implements FaqInsertDialog.FaqSubmitListener {

    ViewHeader header;

    ListView faqList;
    List<Faq> faqs;
    FaqAdapter adapter;
    Button addButton;
    /**
     * Set in onAttach from the attaching context; the header's back arrow calls its onBack().
     */
    ServiceTimeListener host;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The attaching context must implement ServiceTimeListener, or this cast throws
        // ClassCastException.
        host = (ServiceTimeListener) context;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(LayoutRes2.fragment_regist_faq, container, false);
        // initViews has to run before loadFaqs, because the fetch callback adds to faqs and
        // notifies adapter, and both are created there.
        initViews(view, inflater);

        loadFaqs();

        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Logged on every resume, not only when the view is first created.
        PageTracker.trackPage("/seller_office/11talk/qna_setting");
    }

    private void initViews(View view, final LayoutInflater layoutInflater) {
        faqList = (ListView) view.findViewById(ViewIds.faq_listview);
        addButton = (Button) view.findViewById(ViewIds.faq_add_btn);
        header = view.findViewById(ViewIds.viewheader);
        header.setOnHeaderLeftClickListener(new ViewHeader.OnLeftClickListener() {
            @Override
            public void onLeftClick(View view) {
                PageTracker.logEvent("click", "qna_setting", "back");
                host.onBack();
            }
        });

        addButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                PageTracker.logEvent("click", "qna_setting", "add");
                // With 20 or more entries listed, the dialog is not opened at all; below that, the
                // server may still refuse the add with 403, which addFaq handles.
                if (faqs.size() >= 20) {
                    showMaxCountDialog();
                } else {
                    // A null Faq opens the dialog empty for a new entry; the "change" path passes
                    // the chosen entry instead.
                    final FaqInsertDialog dialog = FaqInsertDialog.newInstance(null);
                    dialog.setSubmitListener(new FaqInsertDialog.FaqSubmitListener() {
                        @Override
                        public void onSubmit(Integer number, String title, String question, String content) {
                            addFaq(title, question, content);
                            dialog.dismiss();
                        }
                    });
                    // The target fragment lets a dialog restored after re-creation, whose inline
                    // listener is gone, deliver its submit to onSubmit.
                    dialog.setTargetFragment(FaqSettingFragment.this, 0);
                    dialog.show(getFragmentManager(), "faq dialog");
                }
            }
        });

        // faqs is recreated each time the view is built, so entries from an earlier view are
        // dropped before loadFaqs refills the list.
        faqs = new ArrayList<>();
        adapter = new FaqAdapter(getContext(), faqs);
        adapter.setActionListener(new FaqAdapter.FaqActionListener() {
            @Override
            public void onFaqAction(String actionType, Faq faq) {
                // Any action type other than "delete" or "change" is ignored.
                if (actionType.equals("delete")) {
                    PageTracker.logEvent("click", "qna_setting", "delete");
                    // The delete request goes out at once with no confirmation; the row leaves the
                    // list only when the server answers.
                    deleteFaq(faq.number);
                } else if (actionType.equals("change")) {
                    PageTracker.logEvent("click", "qna_setting", "update");
                    final FaqInsertDialog dialog = FaqInsertDialog.newInstance(faq);
                    dialog.setSubmitListener(new FaqInsertDialog.FaqSubmitListener() {
                        @Override
                        public void onSubmit(Integer number, String title, String question, String content) {
                            updateFaq(number, title, question, content);
                            dialog.dismiss();
                        }
                    });
                    dialog.setTargetFragment(FaqSettingFragment.this, 0);
                    dialog.show(getFragmentManager(), "change dialog");
                }
            }
        });
        faqList.setAdapter(adapter);
    }

    /**
     * Takes the submit of an FAQ dialog re-created with the screen, which has lost the listener
     * set when it was shown: number -1 adds, any other number updates that entry.
     */
    @Override
    public void onSubmit(Integer number, String title, String question, String content) {
        if (number == -1) {
            addFaq(title, question, content);
        } else {
            updateFaq(number, title, question, content);
        }
    }

    private void addFaq(String title, String question, String content) {
        new ModuleProvider()
                .getSellerApi()
                .addFaq(title, question, content, new ModuleProvider.LogCallback() {
                    @Override
                    public void info(Object... v) {
                        if (isUnusable()) {
                            return;
                        }
                        // v[0] is cast to Faq and handed to adapter.addFaq rather than added to
                        // faqs here; the list then scrolls so the new last row is shown.
                        Faq faq = (Faq) v[0];
                        adapter.addFaq(faq);
                        adapter.notifyDataSetChanged();
                        scrollToBottom();
                    }

                    @Override
                    public void warn(Object... v) {
                        if (isUnusable()) {
                            return;
                        }
                        Integer responseCode = (Integer) v[0];
                        // Only a 403 gets a response, the limit dialog; any other code is dropped
                        // without feedback.
                        if (responseCode == 403) {
                            showMaxCountDialog();
                        }
                    }
                });
    }

    private void updateFaq(int number, String title, String question, String content) {
        new ModuleProvider()
                .getSellerApi()
                .modifyFaq(number, title, question, content, new ModuleProvider.LogCallback() {
                    @Override
                    public void info(Object... v) {
                        if (isUnusable()) {
                            return;
                        }
                        Faq faq = (Faq) v[0];
                        // Entries are matched by number with equals, since number is an Integer;
                        // the first match takes the server's fields and the loop stops. If nothing
                        // matches, the list stays as it was but is still redrawn.
                        for (Faq f : faqs) {
                            if (f.number.equals(faq.number)) {
                                f.number = faq.number;
                                f.title = faq.title;
                                f.question = faq.question;
                                f.content = faq.content;
                                break;
                            }
                        }
                        adapter.notifyDataSetChanged();
                    }

                    @Override
                    public void warn(Object... v) {

                    }
                });
    }

    private void deleteFaq(int number) {
        new ModuleProvider()
                .getSellerApi()
                .removeFaq(number, new ModuleProvider.LogCallback() {
                    @Override
                    public void info(Object... v) {
                        if (isUnusable()) {
                            return;
                        }
                        // The deleted number comes from the server's answer in v[0], not from the
                        // request argument.
                        Integer faqNumber = (Integer) v[0];
                        for (Faq faq : faqs) {
                            if (faq.number.equals(faqNumber)) {
                                faqs.remove(faq);
                                // The break is required: continuing a for-each loop after removing
                                // from the list it walks would throw
                                // ConcurrentModificationException.
                                break;
                            }
                        }
                        adapter.notifyDataSetChanged();
                    }

                    @Override
                    public void warn(Object... v) {
                    }
                });
    }

    private void loadFaqs() {
        if (faqs == null) {
            faqs = new ArrayList<>();
        }

        // When TextHelper.isPositiveNumber accepts the identifier, a minus is prefixed: if it
        // accepts "123", the request uses "-123"; anything else is sent unchanged.
        String chatServiceID = ChatConfig.getIdentifier();
        if (TextHelper.isPositiveNumber(chatServiceID)) {
            chatServiceID = "-" + chatServiceID;
        }

        new ModuleProvider()
                .getSellerApi()
                .fetchFaqList(chatServiceID, new ModuleProvider.LogCallback() {
                    @Override
                    public void info(Object... v) {
                        if (isUnusable()) {
                            return;
                        }
                        JSONArray jsonFaqs = (JSONArray) v[0];
                        // Entries are appended without clearing faqs first. An element that
                        // fromJson rejects, or that throws JSONException, is skipped, so one bad
                        // element does not stop the rest.
                        for (int i = 0; i < jsonFaqs.length(); i++) {
                            Faq faq = new Faq();
                            try {
                                if (faq.fromJson(jsonFaqs.getJSONObject(i))) {
                                    faqs.add(faq);
                                }
                            } catch (JSONException e) {
                            }
                        }
                        adapter.notifyDataSetChanged();
                    }

                    @Override
                    public void warn(Object... v) {

                    }
                });
    }

    private void scrollToBottom() {
        // The guard avoids selecting position -1 on an empty list; with 5 rows, position 4 is
        // selected.
        if (adapter.getCount() > 0)
            faqList.setSelection(adapter.getCount() - 1);
    }

    /**
     * Builds a one-line message dialog with an OK button; every result simply dismisses it.
     */
    private void showMaxCountDialog() {
        ArrayList<String> list = new ArrayList<>();
        list.add(TextHelper.getAppString(ResourceIds.tp_max_faq));
        final MessageDialog dialog = MessageDialog.newInstanceWithItems(0, list, MessageDialog.ContentType.e_third, MessageDialog.DialogType.e_ok, false);

        dialog.setResultListener(new MessageDialog.ResultListener() {

            @Override
            public void onResult(MessageDialog.ClickAction clickAction, MessageDialog.CheckState checked) {
                dialog.dismiss();
            }
        });
        dialog.show(getFragmentManager(), "max_count_dialog");
    }
}
