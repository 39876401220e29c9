/*
 * Lets a seller set consultation hours for two week groups and saves them together as one JSON
 * array. The times map, keyed by WEEKDAY and WEEKEND, is the shared state. The radio group and the
 * time pickers write the shown week's entry, the day selector changes which entry selectedWeek
 * points at, and showWeek repaints the views from it. onCreateView seeds both keys, wires the
 * views and then loads the stored option from the seller API. Saving checks each range, sends both
 * entries and, on success, copies them into SellerManager.
 */
package app.seller.servicetime;

import app.chat.room2.SellerManager;
import app.core.ModuleProvider;
import app.res.ChatConfig;
import app.res.LayoutRes2;
import app.res.ResourceIds;
import app.res.ViewIds;
import app.ui.base.SafeFragment;
import app.ui.dialog.SpinnerTimePickerDialog;
import app.util.DateUtil;
import app.util.PermissionDialogs;
import app.util.TextHelper;

import android.app.TimePickerDialog;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.TimePicker;

import com.skplanet.ec2sdk.data.seller.SellerSettings;
import com.skplanet.ec2sdk.view.TalkPlusSelectorView;
import com.skplanet.ec2sdk.view.ViewHeader;

import java.util.HashMap;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 상담 시간 설정 화면. Weekdays and weekends (with holidays) each get a time range, 24 hours or a
 * day off; they are saved together as the seller option "allow_service".
 */
public class ServiceTimeFragment extends SafeFragment implements View.OnClickListener {
    /**
     * The week keys of the allow_service entries, the same keys SellerManager keeps the times
     * under: weekdays, and weekend with holidays.
     */
    private static final String WEEKDAY = "11111000";
    private static final String WEEKEND = "00000111";

    ViewHeader header;
    TalkPlusSelectorView daySelector;
    RadioGroup timeGroup;
    TextView startText;
    TextView endText;
    Button saveButton;
    ServiceTimeListener host;

    /**
     * "HH:mm-HH:mm" per week key. An empty value is a day off.
     */
    final HashMap<String, String> times = new HashMap<>();
    /**
     * Starts on WEEKDAY, matching the left side that initViews checks on the day selector.
     */
    String selectedWeek = WEEKDAY;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        host = (ServiceTimeListener) context;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(LayoutRes2.fragment_seller_setting_service_time, container, false);

        // Both keys are seeded before loading, so a week the server doesn't return stays a day
        // off, and loadServiceTime's containsKey check accepts only these two keys.
        times.put(WEEKDAY, "");
        times.put(WEEKEND, "");
        initViews(view);
        // The views are wired first because the load callback calls showWeek, which writes to
        // them.
        loadServiceTime();

        return view;
    }

    private void initViews(View view) {
        header = view.findViewById(ViewIds.viewheader);
        header.setOnHeaderLeftClickListener(new ViewHeader.OnLeftClickListener() {
            @Override
            public void onLeftClick(View view) {
                host.onBack();
            }
        });

        daySelector = view.findViewById(ViewIds.time_selector);
        timeGroup = view.findViewById(ViewIds.radiogroup_seller_time);
        startText = view.findViewById(ViewIds.start_time_spiner);
        endText = view.findViewById(ViewIds.end_time_spiner);
        saveButton = view.findViewById(ViewIds.btn_save);

        startText.setOnClickListener(this);
        endText.setOnClickListener(this);
        saveButton.setOnClickListener(this);

        // The radio buttons write the shown week's time; showWeek checks the one that matches it.
        timeGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                if (checkedId == ViewIds.radio_set_time) {
                    // Stores whatever the start and end fields show, for example "09:00-18:00".
                    times.put(selectedWeek, startText.getText() + "-" + endText.getText());
                } else if (checkedId == ViewIds.radio_all_day) {
                    times.put(selectedWeek, getString(ResourceIds.tp_default_all_day_start_times)
                            + "-" + getString(ResourceIds.tp_default_all_day_end_times));
                } else if (checkedId == ViewIds.radio_not_time) {
                    // An empty string marks a day off and is saved that way.
                    times.put(selectedWeek, "");
                }
                updateTimeEnabled();
            }
        });

        daySelector.setOnSelectedListener(new TalkPlusSelectorView.OnSelectedListener() {
            @Override
            public void onSelected(TalkPlusSelectorView.Side where) {
                // Switching sides only changes which entry is shown; the other week's entry in
                // times is kept.
                selectedWeek = (where == TalkPlusSelectorView.Side.left) ? WEEKDAY : WEEKEND;
                showWeek();
            }
        });
        daySelector.setChecked(TalkPlusSelectorView.Side.left);
    }

    /**
     * Shows the selected week's time. The start and end fields keep the default range unless the
     * week has a range of its own, so choosing "set time" starts from there.
     */
    private void showWeek() {
        String time = times.get(selectedWeek);
        String allDay = getString(ResourceIds.tp_default_all_day_start_times)
                + "-" + getString(ResourceIds.tp_default_all_day_end_times);

        // The defaults are written first and any stored range second, both before check. If check
        // fires the radio listener for set time, the listener stores the same range back instead
        // of the defaults.
        startText.setText(ResourceIds.tp_default_start_times);
        endText.setText(ResourceIds.tp_default_end_times);
        if (TextUtils.isEmpty(time)) {
            timeGroup.check(ViewIds.radio_not_time);
        } else if (time.equals(allDay)) {
            timeGroup.check(ViewIds.radio_all_day);
        } else {
            String[] range = time.split("-");
            // A stored value without a dash keeps the default fields but still checks set time.
            if (range.length > 1) {
                startText.setText(range[0]);
                endText.setText(range[1]);
            }
            timeGroup.check(ViewIds.radio_set_time);
        }
        // check does not call the listener for the button already checked.
        updateTimeEnabled();
    }

    private void updateTimeEnabled() {
        boolean setTime = timeGroup.getCheckedRadioButtonId() == ViewIds.radio_set_time;
        // The time fields are enabled only for set time, so their clicks, and the pickTime writes
        // that follow, happen only while that button is checked.
        startText.setEnabled(setTime);
        endText.setEnabled(setTime);
    }

    private void pickTime(final TextView target) {
        long millis = DateUtil.parseTimeOfDay(target.getText().toString());
        // The field's text is read back as milliseconds and split into an hour and a minute for
        // the dialog: 34,200,000 ms gives 570 minutes, which is 9 and 30.
        int minutes = (int) (millis / 60000L);

        new SpinnerTimePickerDialog(getContext(), 0, new TimePickerDialog.OnTimeSetListener() {
            @Override
            public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
                // The dialog can outlive the fragment, so an answer that arrives after that is
                // dropped.
                if (isUnusable()) return;
                // Two-digit fields keep the format that the save check splits on: 7 and 5 become
                // "07:05".
                target.setText(String.format(Locale.KOREA, "%02d:%02d", hourOfDay, minute));
                // The new range replaces the week's entry right away, because the radio listener
                // fires only when the checked button changes.
                times.put(selectedWeek, startText.getText() + "-" + endText.getText());
            }
        }, minutes / 60, minutes % 60, true).show();
    }

    /**
     * Reads the week entries of allow_service; entries under other week keys are left out.
     */
    private void loadServiceTime() {
        new ModuleProvider().getSellerApi().fetchOptionList(ChatConfig.getIdentifier(), new ModuleProvider.LogCallback() {
            @Override
            public void info(Object... objects) {
                if (isUnusable()) return;
                // objects[0] is cast to the seller's SellerSettings.
                SellerSettings settings = (SellerSettings) objects[0];
                try {
                    if (!TextUtils.isEmpty(settings.allowServiceJson)) {
                        JSONArray list = new JSONArray(settings.allowServiceJson);
                        for (int i = 0; i < list.length(); i++) {
                            JSONObject entry = list.getJSONObject(i);
                            String week = entry.optString("week");
                            if (times.containsKey(week)) {
                                times.put(week, entry.optString("time"));
                            }
                        }
                    }
                } catch (JSONException e) {
                    // A malformed array stops the reading at that point; showWeek below still runs
                    // with whatever was read.
                    e.printStackTrace();
                }
                showWeek();
            }

            @Override
            public void warn(Object... objects) {
                if (isUnusable()) return;
                showToast(TextHelper.getAppString(ResourceIds.tp_sellersettingservicetime_search_seller_info_fail));
            }
        });
    }

    private void saveServiceTime() {
        final JSONArray list = new JSONArray();
        try {
            // The weekday entry is always written first and the weekend entry second.
            for (String week : new String[]{WEEKDAY, WEEKEND}) {
                String time = times.get(week);
                // A range must start before it ends.
                if (!TextUtils.isEmpty(time)) {
                    String[] range = time.split("-");
                    // Equal or reversed times fail: "18:00-09:00" or "09:00-09:00" shows the error
                    // and nothing is sent, even if the other week is valid.
                    if (range.length < 2 || DateUtil.parseTimeOfDay(range[0]) >= DateUtil.parseTimeOfDay(range[1])) {
                        showToast(TextHelper.getAppString(ResourceIds.tp_so_service_time_error));
                        return;
                    }
                }
                // A day off is sent with an empty time string.
                list.put(new JSONObject().put("week", week).put("time", time));
            }
        } catch (JSONException e) {
            // A JSONException drops the save without showing any message.
            return;
        }

        new ModuleProvider().getSellerApi().saveOption("allow_service", list.toString(), new ModuleProvider.LogCallback() {
            @Override
            public void info(Object... objects) {
                if (isUnusable()) return;
                // Keeps the local copy that the online check reads in step with the server.
                SellerManager sellerManager = SellerManager.getInstance(getContext());
                // The values are read from times when the reply arrives, under the same week keys
                // that were sent.
                sellerManager.saveSetting(WEEKDAY, times.get(WEEKDAY));
                sellerManager.saveSetting(WEEKEND, times.get(WEEKEND));
                showToast(TextHelper.getAppString(ResourceIds.tp_so_service_time_changed));
            }

            @Override
            public void warn(Object... objects) {
                if (isUnusable()) return;
                showToast(TextHelper.getAppString(ResourceIds.tp_sellersettingservicetime_seller_setting_fail));
            }
        });
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == ViewIds.start_time_spiner) {
            pickTime(startText);
        } else if (id == ViewIds.end_time_spiner) {
            pickTime(endText);
        } else if (id == ViewIds.btn_save) {
            saveServiceTime();
        }
    }

    private void showToast(String msg) {
        // Uses the context from ChatConfig rather than the fragment's context.
        PermissionDialogs.showToast(ChatConfig.getContext(), msg);
    }
}
