/*
 * Shows and edits a seller's push-notification settings. On creation it requests the current
 * settings. The reply's groups of items become toggle rows, tracked in pushOptions, and a
 * quiet-time start/end pair shown on two buttons. The parsed groups array is kept in groupsJson,
 * and saving writes every toggle state and both times back into that same array, URL-encodes it
 * and posts it. The server's reply is then parsed in update mode, which changes existing toggles
 * instead of adding rows, so a save needs a successful load first. A custom picker snaps minutes
 * to multiples of ten, and the start and end times may not be equal.
 */
package com.renvadex.seller.v2.activity;

import app.chat.room2.EtiquetteTimer;
import app.chat.room2.SellerManager;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.Toast;
import android.widget.ToggleButton;

import com.renvadex.seller.R;
import com.renvadex.seller.permission.VolleySingleton;
import com.renvadex.seller.support.AppLogger;
import com.renvadex.seller.support.AppVersionHelper;
import com.renvadex.seller.url.UrlDefines;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Screen that loads, edits and saves push settings; it handles clicks for its fixed buttons
 * itself, while each dynamic row gets its own listener in addToggleItem.
 */
public class SettingActivity extends Activity implements View.OnClickListener {

	private static final String TAG = SettingActivity.class.getSimpleName();
	
	/**
	 * Most recently created screen, assigned as the last step of onCreate.
	 */
	public static SettingActivity instance = null;

    private Button saveTopButton = null;
	/**
	 * The silent-notification row goes into silentCheckboxLayout; every other boolean item goes
	 * into dynamicContentLayout.
	 */
	private LinearLayout dynamicContentLayout = null, silentCheckboxLayout = null;
    /**
     * These hold the quiet-time range as "HH:mm" text, and that text is the only copy of the
     * chosen times: the pickers parse it, isSameTimeAs compares against it and saving writes it
     * back.
     */
    private Button startTimeButton = null, endTimeButton = null;
	private ProgressBar progressBar = null;
	private ScrollView contentScroll = null;
	private RelativeLayout noNetworkLayout = null;

	/**
	 * Wraps the groups array from the last response that had at least one group; saveAndSendData
	 * edits items inside it in place and sends it. It stays null until such a response arrives.
	 */
	private JSONObject groupsJson = null;
	
	/**
	 * One entry per toggle row, in the order rows were added; name lookups are case-insensitive
	 * and stop at the first match, so a repeated name only ever reaches its first row.
	 */
	private ArrayList<PushOption> pushOptions = new ArrayList<>();

    /**
     * Kept in fields so each listener can dismiss its own dialog; every button click replaces the
     * field with a new dialog.
     */
    private TimeRangePickerDialog startTimePicker = null;
    private TimeRangePickerDialog endTimePicker = null;

    /**
     * Only logs; any orientation other than portrait, including undefined, is logged as landscape.
     */
    @Override
	public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        if(newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {
        	AppLogger.logInfo(TAG, "onConfigurationChanged(Configuration newConfig) : PORTRAIT");
        }
        else {
        	AppLogger.logInfo(TAG, "onConfigurationChanged(Configuration newConfig) : LANDSCAPE");
        }
    }

    /**
     * Wires the fixed buttons, starts the settings request and hides the content until a
     * successful response makes it visible.
     */
    @Override
	protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
		AppLogger.logInfo(TAG, "onCreate()");
        setContentView(R.layout.activity_setting_v3);
        // Slides in from the right; onPause plays the mirror-image animation when the screen
        // finishes.
        overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
        
        findViewById(R.id.iv_setting_go_back).setOnClickListener(this);

        saveTopButton = (Button) findViewById(R.id.btn_setting_save_top);
        saveTopButton.setOnClickListener(this);

        startTimeButton = (Button) findViewById(R.id.btn_push_setting_item_accessory_timerange_start);
        startTimeButton.setOnClickListener(this);

        endTimeButton = (Button) findViewById(R.id.btn_push_setting_item_accessory_timerange_end);
        endTimeButton.setOnClickListener(this);
        
		////find open source license button and add onClick event
		findViewById(R.id.rl_setting_open_source_license_button).setOnClickListener(this);

        ////prepare layout for adding check boxes dynamically.
        dynamicContentLayout = (LinearLayout) findViewById(R.id.ll_setting_dynamic_content);
		silentCheckboxLayout = (LinearLayout) findViewById(R.id.ll_setting_silent_checkbox_content);

        // The permission row gets a click listener only when it is shown, so on API 23 and above
        // onClick never receives its id.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
        {
            ///hide permission layout on API 23 and above
            findViewById(R.id.rl_setting_permission_button).setVisibility(View.GONE);
        }
        else
        {
            ////show permission button and add onClick event below API 23
            findViewById(R.id.rl_setting_permission_button).setVisibility(View.VISIBLE);
            findViewById(R.id.rl_setting_permission_button).setOnClickListener(this);
        }
        
        progressBar = (ProgressBar) findViewById(R.id.pb_setting);
        progressBar.setVisibility(View.GONE);

        ////call rest api to fill data
        loadPushNotificationInfo();
        
		contentScroll = (ScrollView) findViewById(R.id.sv_setting_content);
		// Stays hidden until loadPushNotificationInfo receives a usable response; after a failed
		// request the no-network layout is shown instead.
		contentScroll.setVisibility(View.GONE);
		
		noNetworkLayout = (RelativeLayout) findViewById(R.id.rl_setting_no_network);	
        
		try {
			////show the installed app version
			TextView tvCurrentVersion = (TextView)findViewById(R.id.tv_setting_current_app_version);
			// Puts a fixed label and "V" before the version name; if the version lookup throws,
			// the view keeps its layout text and the error is only logged.
			String s = "\uc124\uce58\ub41c \ubc84\uc804 : V" + AppVersionHelper.getVersionName(this);
			tvCurrentVersion.setText(s);
		} catch (Exception e) {
			AppLogger.logException(TAG, e);
		}
        instance = this;
    }

    @Override
    protected void onDestroy() {
        // Compared before clearing, so destroying an older screen does not wipe the reference held
        // by a newer one.
        if (instance == this)
            instance = null;
        super.onDestroy();
    }

    @Override
    protected void onPause() {

		super.onPause();
		
        // The reverse slide plays only when the screen is leaving for good, not when another
        // screen merely covers it.
        if (isFinishing()) {
			AppLogger.logInfo(TAG, "onPaused(), isFinishing() == true");
            overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
		}
		else
			AppLogger.logInfo(TAG, "onPaused(), isFinishing() == false");
    }

    /**
     * Dispatches clicks for the fixed views; an exception in any branch, such as badly formatted
     * button text, is logged and the click does nothing further.
     */
    @Override
    public void onClick(View v) {

		try {
	    	switch (v.getId()) {
				case R.id.iv_setting_go_back:
					AppLogger.logInfo(TAG, "go back button is clicked");
					finish();
			        break;
				case R.id.rl_setting_permission_button:
					PermissionSettingActivity.start(this);
					break;
				case R.id.rl_setting_open_source_license_button:
					SettingLicenseActivity.start(this);
					break;

				case R.id.btn_setting_save_top: {
					AppLogger.logInfo(TAG, "save (top) button is clicked");

					saveAndSendData();

					break;
				}
				case R.id.btn_push_setting_item_accessory_timerange_start: {
					AppLogger.logInfo(TAG, "time start button is clicked");
					// Opens a picker seeded from the start button: "22:30" becomes "2230", giving
					// hour 22 from characters 0-1 and minute 30 from characters 2-3. Text shorter
					// than four digits throws here, and then no dialog appears.
					startTimePicker = new TimeRangePickerDialog(this, new TimePickerDialog.OnTimeSetListener() {

						// A fresh listener is built on each click, so the counter starts at zero
						// each time the dialog opens.
						private int calledCount = 0; ////handle onTimeSet() only once
						@Override
						public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
							try {
								AppLogger.logInfo(TAG, "start time, onTimeSet(TimePicker, hourOfDay: " + hourOfDay + ", minute: " + minute + ") **** CALLED" + " for : " + calledCount);
								if (this.calledCount > 0)
									return;

								this.calledCount++;

                                // The picker closes before validation, so a rejected time means
                                // opening it again.
                                startTimePicker.dismiss();

								// A start equal to the current end is rejected: the button keeps
								// its old value and only the warning dialog appears.
								if (isSameTimeAs(hourOfDay, minute, endTimeButton.getText().toString())) {
									showSameTimeValidationFailedDialog();	////time range are the same.
								} else {
									// Stores the choice as "HH:mm", e.g. 7 and 5 become "07:05",
									// the shape that picker seeding, isSameTimeAs and saving all
									// expect.
									startTimeButton.setText(formatTwoDigits(hourOfDay) + ":" + formatTwoDigits(minute));
								}
							} catch (Exception e) {
								AppLogger.logException(TAG, e);
							}
						}
					}, Integer.valueOf(startTimeButton.getText().toString().replaceAll(":", "").substring(0, 2)), ////hour value
						Integer.valueOf(startTimeButton.getText().toString().replaceAll(":", "").substring(2, 4)), ////minute value
						true);    ////24 hour
					startTimePicker.show();

					break;
				}
				case R.id.btn_push_setting_item_accessory_timerange_end:
					AppLogger.logInfo(TAG, "time end button is clicked");
					// Mirrors the start-time case, seeding from the end button and checking the
					// new end against the current start.
					endTimePicker = new TimeRangePickerDialog(this, new TimePickerDialog.OnTimeSetListener() {

						private int calledCount = 0; ////handle onTimeSet() only once
						@Override
						public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
							try {
								AppLogger.logInfo(TAG, "end time, onTimeSet(TimePicker, hourOfDay: " + hourOfDay + ", minute: " + minute + ") **** CALLED" + " for : " + calledCount);
								if (this.calledCount > 0)
									return;

								this.calledCount++;

								endTimePicker.dismiss();

								if (isSameTimeAs(hourOfDay, minute, startTimeButton.getText().toString())) {
									showSameTimeValidationFailedDialog();	////time range are the same.
								} else {
									endTimeButton.setText(formatTwoDigits(hourOfDay) + ":" + formatTwoDigits(minute));
								}
							} catch (Exception e) {
								AppLogger.logException(TAG, e);
							}
						}
					}, Integer.valueOf(endTimeButton.getText().toString().replaceAll(":", "").substring(0, 2)), ////hour value
						Integer.valueOf(endTimeButton.getText().toString().replaceAll(":", "").substring(2, 4)), ////minute value
						true);    ////24 hour
					endTimePicker.show();

					break;

	        }
		} catch (Exception e) {
			AppLogger.logException(TAG, e);
		}
    }
    
	/**
	 * Sets both the model flag and the visible toggle of the first option whose name matches
	 * case-insensitively; an unknown name changes nothing. The save-response path uses it so that
	 * rows are not added a second time.
	 */
	private void updateCheckBox(String name, boolean isChecked) {

		AppLogger.logInfo(TAG, "updateCheckBox(name: " + name + ", checked: " + isChecked + ")");
		
		try {
				if (pushOptions != null) {
					for (int i = 0; i < pushOptions.size(); i++) {
						PushOption checkOption = pushOptions.get(i);
						if (checkOption.name.equalsIgnoreCase(name)) {
							AppLogger.logInfo(TAG, "FOUND " + name + " in CheckOption " + (i + 1));
                            checkOption.checked = isChecked;
                            checkOption.toggleButton.setChecked(isChecked);
							break;
						}
					}	////end of for (int i = 0; i < pushOptions.size(); i++)

				}	////end of if (pushOptions != null)
			} catch (Exception e) {
				AppLogger.logException(TAG, e);
			}
		
	}
	
	/**
	 * Inflates one settings row, attaches it to parentContainer and records a PushOption with its
	 * initial state and toggle. The row's tag carries the option name that the click handler looks
	 * up.
	 */
	private void addToggleItem(ViewGroup parentContainer, final String title, final String name, String description, boolean isActivated) {

        ToggleButton selectCheckButton;
        
        LinearLayout pushSettingItem = (LinearLayout)LayoutInflater.from(this).inflate(R.layout.push_notification_setting_item, parentContainer,false);
        ((TextView) pushSettingItem.findViewById(R.id.tv_push_notification_setting_title)).setText(title);
        ((TextView) pushSettingItem.findViewById(R.id.tv_push_notification_setting_description)).setText(description);
        selectCheckButton = ((ToggleButton) pushSettingItem.findViewById(R.id.tb_push_notification_setting_checkbox));
		selectCheckButton.setEnabled(true);
        selectCheckButton.setChecked(isActivated);
        selectCheckButton.setClickable(false);	//// clicks are handled by the whole row

        pushSettingItem.setTag(name);
        pushSettingItem.setClickable(true);  //// in order to block background with visual feedback
        pushSettingItem.setOnClickListener(new View.OnClickListener() {
            
            @Override
            public void onClick(View v) {
                try {
                    // The name comes from the clicked row's tag rather than the captured
                    // parameter; a null or blank tag leaves every option unchanged.
                    String name = (String) v.getTag();
                    AppLogger.logInfo(TAG, "RelativeLayout.onClick(View), name: " + name);
                    
                    if (name == null || name.trim().length() <= 0 || pushOptions == null)
                        return;
                    
                    
                    int optionCount = pushOptions.size();
                    
                    for (int i = 0; i < optionCount; i++) {
                        if (pushOptions.get(i).name.equalsIgnoreCase(name)) {
                            // Flips the model first and then copies it to the toggle, so the
                            // checked field that saving reads and the view stay in step.
                            pushOptions.get(i).checked = ! pushOptions.get(i).checked;
                            pushOptions.get(i).toggleButton.setChecked(pushOptions.get(i).checked);
                            break;
                        }
                    }
                } catch (Exception e) {
                    AppLogger.logException(TAG, e);
                }
            }
        });
        parentContainer.addView(pushSettingItem);
        // Records the initial value; later changes go only through this entry's checked field and
        // its toggle.
        pushOptions.add(new PushOption(title, name, isActivated, selectCheckButton));
	}

    /**
     * Compares a picked time with "HH:mm" text by reading the hour from characters 0-1 and the
     * minute from character 3 onward; e.g. 22 and 0 against "22:00" gives true. If the text is not
     * numeric the parsed values stay 0, so the comparison is made against 00:00.
     */
    private boolean isSameTimeAs(int hourOfDay, int minute, String time) {

        AppLogger.logInfo(TAG, "isSameWithOtherValue(" + hourOfDay + ", " + minute + ", " + time + ")");
        int otherHour = 0, otherMinute = 0;

        try {
            otherHour = Integer.parseInt(time.substring(0, 2));
            otherMinute = Integer.parseInt(time.substring(3));
        } catch (NumberFormatException nfe) {
            AppLogger.logException(TAG, nfe);
        }

        return hourOfDay == otherHour && minute == otherMinute;
    }

    /**
     * Pads to two digits for the "HH:mm" button text: 7 gives "07", and 30 gives "30".
     */
    private String formatTwoDigits(int value) {

        if (value < 10)
            return "0" + value;
        else
            return Integer.toString(value);
    }


    /**
     * Time picker whose minutes move only in steps of ten; each change that lands off a multiple
     * of ten is replaced with a snapped value.
     */
    public class TimeRangePickerDialog extends TimePickerDialog {

        /**
         * Set while the minute is being replaced, so a change reported again by that replacement
         * returns early instead of snapping recursively.
         */
        private boolean mIgnoreEvent = false;
        
        public TimeRangePickerDialog(Context context, OnTimeSetListener callBack, int hourOfDay, int minute, boolean is24HourView) {
            super(context, callBack, hourOfDay, minute, is24HourView);
        }

        @Override
        public void onTimeChanged(TimePicker view, int hourOfDay, int minute) {

            super.onTimeChanged(view, hourOfDay, minute);
            
            try {
                AppLogger.logInfo(TAG, "onTimeChanged(TimePicker, hourOfDay: " + hourOfDay + ", minute: " + minute + "), mIgnoreEvent: " + this.mIgnoreEvent);
                
                if (this.mIgnoreEvent)
                    return;

                final int TIME_FRAGMENT = 10;
                
                ////snap the minute to a multiple of 10: one step up goes to the next multiple, anything else goes down
                int d = minute % TIME_FRAGMENT;
                if (d != 0) {
                    AppLogger.logInfo(TAG, "current minute: " + minute);
                    
                    // Worked values: 41 has remainder 1 and equals 40 + 1, so it becomes 50; 49
                    // has remainder 9 and becomes 40; 51 becomes 60, which wraps to 0 below
                    // without changing the hour.
                    int n = minute - d + ((minute == (minute - d + 1)) ? TIME_FRAGMENT : 0);
                    if (n == 60)
                        n = 0;
                    
                    this.mIgnoreEvent = true;
                    
                    AppLogger.logInfo(TAG, "new minute: " + n);
                    view.setCurrentMinute(Integer.valueOf(n));
                    
                    this.mIgnoreEvent = false;
                }
            } catch (Exception e) {
                AppLogger.logException(TAG, e);
            }
        }
    }

	/**
	 * Requests the current settings with the "select" action and fills the screen from the reply.
	 * The progress bar shows and the save button is hidden until the callback; a reply that fails
	 * the error check or cannot be parsed leaves the content hidden.
	 */
	private void loadPushNotificationInfo() {
		
		try {
			AppLogger.logInfo(TAG, "getPushNotificationInfo()");
			String sUrl = null;
			
			progressBar.setVisibility(View.VISIBLE);
            saveTopButton.setVisibility(View.INVISIBLE);

			sUrl = UrlDefines.getPushSettingUrl(this, "select", null, null);
			
			if (sUrl == null) {

                return;
            }
			
			VolleySingleton.getInstance(this).getStringWithRetry(sUrl, new VolleySingleton.StringRequestCallback() {

				@Override
				public void onStringResult(String url, boolean success, String response, String error) {
	
					try {
						int len = 0;
						len = response == null ? 0 : response.trim().length();
						AppLogger.logInfo(TAG, "onReceived(success: " + success + ", String response, error: " + error + "), response length: " + len + ", content: " + response);
						
						progressBar.setVisibility(View.GONE);
						
						// An unsuccessful or blank reply counts as a network failure, and the
						// no-network layout is shown.
						if (success && len > 0) {
						    

							// Parsed here as well as in parseSettingsJson because the error fields
							// and the auto-login flag are read from this object; text that is not
							// a JSON object throws and is only logged.
							JSONObject jbsonResponse = new JSONObject(response);
							
							try {
								if (jbsonResponse.has("errMsg") && jbsonResponse.has("errCode")) {
									
									String s = jbsonResponse.getString("errMsg");
									
									String sCode = jbsonResponse.getString("errCode");
									
									// Fails when errMsg is non-empty and differs from the fixed
									// success text, or when errCode is non-empty and not "0"; a
									// response lacking either field skips this check entirely.
									if ( (s != null && s.trim().length() > 0 && !"\uc131\uacf5".equalsIgnoreCase(s)) || 
										 (sCode != null && sCode.trim().length() > 0 && !"0".equalsIgnoreCase(sCode)) ) {
										AppLogger.logWarning(TAG, "JSON content is error, errCode: " + sCode + ", errMsg: " + s);
										return;
									}
								}
							} catch (JSONException e) {
								AppLogger.logError(TAG, "getPushNotificationInfo", e);
							}

							// Passes false so rows are created; calling this again with false
							// would add a second set of rows.
							parseSettingsJson(response, false);
							saveTopButton.setVisibility(View.VISIBLE);
							contentScroll.setVisibility(View.VISIBLE);
							TextView tvAutoLoginStatus = (TextView) findViewById(R.id.tv_setting_auto_login);
							// optBoolean gives false when the field is missing, so the label then
							// reads OFF in grey.
							if (jbsonResponse.optBoolean("isAutoLogin")) {
								tvAutoLoginStatus.setTextColor(Color.parseColor("#f43142"));
								tvAutoLoginStatus.setText("ON");
							} else {
								tvAutoLoginStatus.setTextColor(Color.parseColor("#999999"));
								tvAutoLoginStatus.setText("OFF");
							}
						} else {
							contentScroll.setVisibility(View.GONE);
							noNetworkLayout.setVisibility(View.VISIBLE); 	////network error
						}
					} catch (Exception e) {
						AppLogger.logException(TAG, e);
					}
				}
			}, 30000);
		} catch (Exception e) {
			AppLogger.logException(TAG, e);
		}
	}
	
    /**
     * Walks groups, then items, and handles each item by its dataType. With
     * isCalledFromAfterSaving false it builds toggle rows; with true it only updates existing rows
     * by name, stores two values in app-wide stores and may show the push-consent dialog. A
     * missing required field ends parsing at that item through the outer catch, which logs and
     * shows a toast; items already handled stay applied.
     */
    private void parseSettingsJson(String sJson, boolean isCalledFromAfterSaving) {
    	
    	int len = sJson == null ? 0 : sJson.trim().length();
    	
    	AppLogger.logInfo(TAG, "parseJSON(String, showPopup: " + isCalledFromAfterSaving + "), length: " + len);
    	
		JSONObject jbsonResponse = null;
		JSONArray jsonArray = null, jsonItemArray = null, jsonValueArray = null; 
		int groupsNumber = 0, groupPosition = 0, itemsNumber = 0;

		String sGroupId = "", sFooter = "", sTitle = "", sName = "", sDataType = "", sOriginDesc = "", sEtiquetteFromTime = null, sEtiquetteToTime = null;
		boolean bShopEventBenefitEnabled = false;
		
		try {
			
			if (sJson == null) {
				Toast.makeText(SettingActivity.this, R.string.invalid_response_data, Toast.LENGTH_LONG).show();
				return;
			}
			
			jbsonResponse = new JSONObject(sJson.trim());

			if (jbsonResponse.has("groups")) {
				jsonArray = jbsonResponse.getJSONArray("groups");
			}
			
			
			groupsNumber = (jsonArray == null) ? 0 : jsonArray.length();
			
			// When the response has no groups, groupsJson keeps what it held before, so a later
			// save still sends the earlier groups.
			if (groupsNumber > 0)	{ ////should have at least one group
				////keep the groups array so it can be sent back when saving
				groupsJson = new JSONObject();
				// Stores the parsed array itself, so the edits saveAndSendData makes to its items
				// go straight into this structure.
				groupsJson.put("groups", jsonArray);
			}
			
			if (jsonArray != null) {
				for (groupPosition = 0; groupPosition < groupsNumber; groupPosition++) {
					
					JSONObject itemGroup = jsonArray.getJSONObject(groupPosition);
					sGroupId = itemGroup.has("groupId") ? itemGroup.getString("groupId") : "";
					sFooter = itemGroup.has("footer") ? itemGroup.getString("footer") : "";
					
					AppLogger.logInfo(TAG, "group " + groupPosition + ", groupId: " + sGroupId + ", footer: " + sFooter);

					if (itemGroup.has("items")) {
						
						jsonItemArray = itemGroup.getJSONArray("items");              ////集合包含的items项目      
					} else {
						jsonItemArray = null;
					}
					
					itemsNumber = (jsonItemArray == null) ? 0 : jsonItemArray.length();
					
					if (jsonItemArray != null) {
						// Reset per group, so a group without a time array leaves both times null
						// for its non-boolean items.
						sEtiquetteFromTime = null;
						sEtiquetteToTime = null;

						for (int itemPosition = 0; itemPosition < itemsNumber; itemPosition++) {
                            
							boolean bValue = false;
							JSONObject jsonItem = jsonItemArray.getJSONObject(itemPosition);   ////每个item项目     
						
							sTitle = jsonItem.getString("title");
							sName = jsonItem.getString("name");
							sDataType = jsonItem.getString("dataType");
							
							if (jsonItem.has("value")) {	////value could be: true, false, JSONArray
								Object v = jsonItem.get("value");            
								
								if (v instanceof Boolean) {
									
									bValue = (Boolean) v;
									AppLogger.logInfo(TAG, "boolean bValue " + bValue);
									
								} else if (v instanceof JSONArray) {
									
									jsonValueArray = jsonItem.getJSONArray("value");
									
									if (jsonValueArray != null) {
										for (int x = 0; x < jsonValueArray.length(); x++) {
			                                JSONObject jbsonValue = jsonValueArray.getJSONObject(x);
			                                String sEach = jbsonValue.getString("value");
			                                String sTimeDiv = jbsonValue.getString("timeDiv");
			                                String sItemId = jbsonValue.getString("itemId");
			                                String sName2 = jbsonValue.getString("name");

                                            // Each time entry is "HHmm"; "2200" becomes "22:00".
                                            // Any entry not named fromTime is taken as the end
                                            // time.
                                            if ("fromTime".equalsIgnoreCase(sName2))
                                                sEtiquetteFromTime = sEach.substring(0, 2) + ":" + sEach.substring(2);
                                            else
                                                sEtiquetteToTime = sEach.substring(0, 2) + ":" + sEach.substring(2);

			                                AppLogger.logInfo(TAG, "value " + x + ", sValue: " + sEach + ", sTimeDiv: " + sTimeDiv + ", sItemId: " + sItemId + ", sName: " + sName2);
			                            }
									}
									
								}	////end of else if (v instanceof JSONArray)
							}	////end of if (jsonItem.has("value"))

							// An item without a desc object, or with one lacking originDesc, gets
							// an empty description.
							if (jsonItem.has("desc")) {
								
								JSONObject jbsonDesc = jsonItem.getJSONObject("desc");
								if (jbsonDesc.has("originDesc")) {
									sOriginDesc = jbsonDesc.getString("originDesc");
								} else {
									sOriginDesc = "";
								}
							}
							else
								sOriginDesc = "";
							
							// dataType and name are compared case-insensitively after trimming;
							// every item that is not bool is treated as the quiet-time item.
							if ("bool".equals(sDataType.trim().toLowerCase(Locale.US))) {

								// The silent-notification option has its own container but is
								// stored in pushOptions like the others, so it is saved the same
								// way.
								if ("NOTI_SILENT_INST_YN".equalsIgnoreCase(sName.trim().toUpperCase(Locale.US))) {
									if (isCalledFromAfterSaving)
										updateCheckBox(sName, bValue);
									else
										addToggleItem(this.silentCheckboxLayout, sTitle, sName, sOriginDesc, bValue);
								} else {

									if ("NOTI_SHP_EVT_BNFT_INST_YN".equalsIgnoreCase(sName.trim().toUpperCase(Locale.US))) {
										// Remembered for the consent dialog at the end; if several
										// items carry this name, the last one wins.
										bShopEventBenefitEnabled = bValue;
									}

									if (isCalledFromAfterSaving) {////update the existing ToggleButton instead of creating a new one
										// Only the save-response path stores this flag through
										// SellerManager; the initial load does not.
										if (sName.equalsIgnoreCase("NOTI_TOC_INST_YN"))
											SellerManager.getInstance(this.getApplicationContext()).saveNotiTocInstalled(bValue);

										updateCheckBox(sName, bValue);
									} else {
										addToggleItem(this.dynamicContentLayout, sTitle, sName, sOriginDesc, bValue);
									}
								}

							} else {	////end of if ("bool".equals(sDataType))
							
								((TextView) findViewById(R.id.tv_setting_etiquette_time_setting)).setText(sTitle);
								((TextView) findViewById(R.id.tv_setting_etiquette_time_setting_description)).setText(sOriginDesc);
								// This text also defines what the pickers and the next save read;
								// a null time is passed straight to setText.
								startTimeButton.setText(sEtiquetteFromTime);
								endTimeButton.setText(sEtiquetteToTime);

                                // After a save, both times are stored in EtiquetteTimer in "HHmm"
                                // form, e.g. "22:00" as "2200"; if either one is null, neither is
                                // stored.
                                if (isCalledFromAfterSaving && sEtiquetteFromTime != null && sEtiquetteToTime != null) {

                                    EtiquetteTimer etiquetteTimer = EtiquetteTimer.getInstance();
                                    etiquetteTimer.setPref("ETIQUETTE_FROM_TIME", sEtiquetteFromTime.replace(":", ""));
                                    etiquetteTimer.setPref("ETIQUETTE_TO_TIME", sEtiquetteToTime.replace(":", ""));
                                }
																	
							}	////end of else
							
							AppLogger.logInfo(TAG, "item " + itemPosition + ", title: " + sTitle + ", name: " + sName + ", originDesc: " + sOriginDesc);
						}	////end of for
					}	////end of if (jsonItemArray != null)
					
				}	////end of for
				
			}	////end of if (jsonArray != null)

			//after saving, show the push consent result
			if (isCalledFromAfterSaving) {

				// The dialog appears only when the response carries pushAgreeInfo and errCode is
				// "0"; with pushAgreeInfo and any other code, errMsg is shown in a toast, falling
				// back to the generic invalid-data message.
				if (jbsonResponse.has("pushAgreeInfo")) {
					String errorCode = jbsonResponse.optString("errCode");
					if ("0".equals(errorCode)) {
						if (jbsonResponse.has("pushAgreeInfo")) {
							JSONObject pushAgreeObject = jbsonResponse.getJSONObject("pushAgreeInfo");
							String text = pushAgreeObject.getString("text");
							String dispTitle = pushAgreeObject.getString("title");
							String sender = pushAgreeObject.getString("sender");
							String desc1 = pushAgreeObject.getString("desc1");
							String date = pushAgreeObject.getString("date");

							// Fills the {{result}} placeholder with the allow or deny string
							// according to the shop event benefit value read above.
							if (bShopEventBenefitEnabled) {
								text = text.replace("{{result}}", getString(R.string.allow));
							} else {
								text = text.replace("{{result}}", getString(R.string.deny));
							}
							// Message layout: sender, date, the filled text, a blank line, then
							// desc1.
							text = sender + "\n" + date + "\n" + text + "\n\n" + desc1;

							new AlertDialog.Builder(SettingActivity.this)
									.setIcon(R.drawable.logo)
									.setTitle(dispTitle)
									.setMessage(text)
									.setPositiveButton(R.string.message_ok, null)
									.setCancelable(false)
									.create().show();
						}
					} else {
						Toast.makeText(SettingActivity.this, jbsonResponse.optString("errMsg", getResources().getString(R.string.invalid_response_data)), Toast.LENGTH_LONG).show();
					}
				}
			}
		} catch (Exception e) {
			AppLogger.logError(TAG, "", e);
			Toast.makeText(SettingActivity.this, R.string.invalid_response_data, Toast.LENGTH_LONG).show();
		}
    }

    /**
     * Writes every option's checked state and both button times into groupsJson, URL-encodes the
     * whole groups object and posts it with the "update" action. Does nothing when no groups were
     * loaded. The reply is parsed in update mode, which refreshes the toggles and shows the
     * consent result.
     */
    private void saveAndSendData() {
    	
    	AppLogger.logInfo(TAG, "saveAndSendDataToServer()");
		
		try {
			if (groupsJson == null) {

                AppLogger.logWarning(TAG, "can NOT send data to server because there is no data to send");
                return;
            }
			
			String sUrl = null, sTimeStart = null, sTimeEnd = null;
			
			progressBar.setVisibility(View.VISIBLE);

            // Digits only, e.g. "07:30" gives "0730"; these two values are only logged.
            sTimeStart = startTimeButton.getText().toString().replaceAll("\\D+","");
            sTimeEnd = endTimeButton.getText().toString().replaceAll("\\D+","");

            AppLogger.logInfo(TAG, "timeStart: " + sTimeStart + ", timeEnd: " + sTimeEnd);
            
            String sGroupsJSON = groupsJson.toString();
            
            AppLogger.logInfo(TAG, "ORIGINAL sGroupsJSON: " + sGroupsJSON);

            JSONArray jsonArray = null;
            try {
                // This is the array instance stored by parseSettingsJson, so the puts below change
                // groupsJson directly.
                jsonArray = groupsJson.getJSONArray("groups");
            } catch (JSONException e) {
                AppLogger.logError(TAG, "saveAndSendDataToServer", e);
            }
	
			////write the toggle states and etiquette times back into the groups JSON
			if (pushOptions != null) {
			    
			    int optionSize = pushOptions.size();
			    
			    for (int i = 0; i < optionSize; i++) {
			        
			        PushOption pushOption = pushOptions.get(i);
			        
			        AppLogger.logInfo(TAG, "toggle buttons " + i + ", title: " + pushOption.title + ", name: " + pushOption.name + ", isChecked: " + pushOption.checked);
			        if (jsonArray != null) {
			            try {
			                // Each option is searched for in every group; within one group the
			                // search stops at the first item carrying the option's name.
			                for (int j = 0;j < jsonArray.length(); j++) {
			                    JSONObject jbsonGroup = jsonArray.getJSONObject(j);
			                    if (jbsonGroup != null && jbsonGroup.has("items")) {
			                        
			                        JSONArray jsonItemArray = jbsonGroup.getJSONArray("items");
			                        if (jsonItemArray != null) {
			                            int itemNo = jsonItemArray.length();
			                            
			                            for (int x = 0;x < itemNo; x++) {
			                                JSONObject item = jsonItemArray.getJSONObject(x);
			                                
			                                if (item.has("name")) {
			                                    String name = item.getString("name");
			                                
			                                    if (name.equalsIgnoreCase(pushOption.name)) {
			                                        AppLogger.logInfo(TAG, "FOUND identical name: " + pushOption.name + ", ON i: " + i + ", j: " + j + ", x: " + x);
			                                        // Overwrites the item's value with a plain boolean,
			                                        // so the server receives the structure it sent with
			                                        // only these values changed.
			                                        item.put("value", pushOption.checked);
			                                        break;
			                                    } else if ("NOTI_ETIQ".equalsIgnoreCase(name)) {
			                                        Object value = item.get("value");

			                                        if (value != null && value instanceof JSONArray) {

			                                            JSONArray jsonTimeArray = item.getJSONArray("value");
			                                            // Only a two-entry array is rewritten: the entry
			                                            // named fromTime takes the start button and toTime
			                                            // the end, both with the colon removed, e.g. "22:00"
			                                            // as "2200".
			                                            if (jsonTimeArray != null && jsonTimeArray.length() == 2) {
			                                                for (int y = 0; y < jsonTimeArray.length(); y++) {
			                                                    JSONObject jbsonValue = jsonTimeArray.getJSONObject(y);
			                                                    String timeName = jbsonValue.getString("name");

			                                                    if ("fromTime".equalsIgnoreCase(timeName))
			                                                        jbsonValue.put("value", startTimeButton.getText().toString().replaceAll(":", ""));
			                                                    else if ("toTime".equalsIgnoreCase(timeName))
			                                                        jbsonValue.put("value", endTimeButton.getText().toString().replaceAll(":", ""));
			                                                }
			                                            }
			                                        }
			                                    }
			                                }	
			                            }	////end of for
			                        }	////end of if
			                    }	////end of if
			                }	////end of for
			            } catch (JSONException e) {
			                AppLogger.logError(TAG, "saveAndSendDataToServer", e);
			            }
			        }	////end of if
			        
			    }	////end of for
			    
			}	////end of if

			sGroupsJSON = groupsJson.toString();
			
			AppLogger.logInfo(TAG, "AFTER modified sGroupsJSON: " + sGroupsJSON);
	
			String sEncodedGroups = null;
	        try {
	        	// Encodes with the EUC-KR charset; if that charset is unavailable the value stays
	        	// null, and null is passed to the URL builder.
	        	sEncodedGroups = URLEncoder.encode(sGroupsJSON,"euc-kr");
			} catch (UnsupportedEncodingException e) {
				AppLogger.logError(TAG, "saveAndSendDataToServer", e);
			}

            AppLogger.logInfo(TAG, "AFTER modified SAFE JSON: " + sEncodedGroups);

			sUrl = UrlDefines.getPushSettingUrl(this, "update", sEncodedGroups, null);
				
			if (sUrl == null) {
                return;
            }
	
	        VolleySingleton.getInstance(this).postString(sUrl, new VolleySingleton.StringRequestCallback() {
	
	    		@Override
	            public void onStringResult(String url, boolean success, String response, String error) {
	                
	                try {
	
	                	int len = response == null ? 0 : response.trim().length();
	                	
	                	AppLogger.logInfo(TAG, "onReceived(success: " + success + ", String response, error: " + error + "), response length: " + len + ", content: " + response);
		                    
		                // Only a successful, non-blank reply is parsed; the progress bar is hidden
		                // in either case.
		                if (success && response != null && response.trim().length() > 0) {
		                    parseSettingsJson(response, true);                    
		                }
		                progressBar.setVisibility(View.GONE);
	                } catch (Exception e) {
	                	AppLogger.logException(TAG, e);
	                }
	            }
	        });
	
		} catch (Exception e) {
			AppLogger.logException(TAG, e);
		}
	}

	/**
	 * Modal warning that the start and end times match; only its OK button closes it.
	 */
	private void showSameTimeValidationFailedDialog() {
    	
    	AppLogger.logInfo(TAG, "showSameTimeValidationFailedDialog()");
    	
    	try {
		    new AlertDialog.Builder(SettingActivity.this)
	    	.setIcon(R.drawable.logo)
		    .setTitle(R.string.message_info2)
		    .setMessage(R.string.message_push_time_range_is_the_same_error)
		    .setCancelable(false)
		    .setPositiveButton(R.string.message_ok, null)
		    .create().show();
		} catch (Exception e) {
			AppLogger.logException(TAG, e);
		}
	}
	
    /**
     * Opens the screen with a plain intent carrying no extras.
     */
    public static void launch(Context context) {
        Intent intent = new Intent(context, SettingActivity.class);
		context.startActivity(intent);
    }

	/**
	 * Links one setting's name and current state to its on-screen toggle. checked is what saving
	 * sends, and the row click handler and updateCheckBox keep toggleButton in step with it.
	 */
	private static class PushOption {
		
		public String title;
		public String name;
		public boolean checked;
        public ToggleButton toggleButton;

        public PushOption(String t, String n, boolean c, ToggleButton cb) {
			this.title = t;
			this.name = n;
			this.checked = c;
            this.toggleButton = cb;
        }
	}
}
