/*
 * Collects a member's registration details from a form, checks them, copies them into the shared
 * AccessActivity.instance.member profile and sends them as request type 0 through NetworkRequest.
 * Responses return to onRequestResult, which dispatches on the request type. A member status of 0
 * marks the shared instance logged in, saves its state and closes this screen through
 * finishWithDelay, while other outcomes show error dialogs. Buttons on those ConfirmDialogs come
 * back to onDialogButton, which can retry saveProfile, send an error report or exit, and group
 * pack loads report through onLoadFinished. Nearly every step reads or writes the static
 * AccessActivity.instance, so that object must exist while this screen is used.
 */
package com.dalverix.freedomdeals.activities;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.DatePickerDialog;
import android.content.Context;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;

import com.dalverix.freedomdeals.AccessActivity;
import com.dalverix.freedomdeals.FindTabActivity;
import com.dalverix.freedomdeals.R;
import com.dalverix.freedomdeals.ResponseCallback;
import com.dalverix.freedomdeals.LocationSearchListener;
import com.dalverix.freedomdeals.net.DataBag;
import com.dalverix.freedomdeals.ui.ConfirmDialog;
import com.dalverix.freedomdeals.ui.callbacks.DialogCallback;
import com.dalverix.freedomdeals.gcm.GcmRegistrar;
import com.dalverix.freedomdeals.objects.GroupPack;
import com.dalverix.freedomdeals.objects.GroupPackListener;
import com.dalverix.freedomdeals.objects.MemberProfile;
import com.dalverix.freedomdeals.utils.Analytics;
import com.dalverix.freedomdeals.utils.CommonUtils;
import com.dalverix.freedomdeals.utils.NetworkRequest;
import com.ads.targeting.AdMarvelUtils;
import com.flurry.android.FlurryAgent;

import java.io.File;
import java.io.FileInputStream;
import java.io.ObjectInputStream;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;

public class RegistrationActivity extends Activity implements DatePickerDialog.OnDateSetListener, View.OnClickListener, ResponseCallback, DialogCallback, GroupPackListener {
	
	// Profile information
	String progId, memberId, firstName, lastName, email, phone = "", zip = "", birthday="", gender="";
	/**
	 * fromGroupPack picks which branch onDialogButton and onLoadFinished take; both fields start
	 * false.
	 */
	boolean emailAlerts = false, fromGroupPack;

	/**
	 * Registers this activity as click listener for three views and asks the input method to show
	 * the keyboard for the program id field.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.registration);
		
		View saveProfile = findViewById(R.id.profile_save);
		saveProfile.setOnClickListener(this);
		
		findViewById(R.id.toplogo).setOnClickListener(this);
		findViewById(R.id.birthday_button).setOnClickListener(this);
		
		EditText etMobileID = (EditText)findViewById(R.id.edit_program_id);
		
		// findViewById returns null when the layout has no such view, and the keyboard request is
		// then skipped.
		if(etMobileID != null) {
			InputMethodManager mgr = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
			if(mgr != null) {
				mgr.showSoftInput(etMobileID, InputMethodManager.SHOW_FORCED);
			}
		}
		
		// The return value of Analytics.getInstance() is discarded here and at each later call;
		// the call comes before every analytics or Flurry call in this class.
		Analytics.getInstance();
		FlurryAgent.onPageView();
	}
	
	@Override
	protected void onStart() {
		super.onStart();
		Analytics.getInstance();
		// Flurry sessions start in onStart and end in onStop, so each visible period of this
		// screen is one session.
		FlurryAgent.onStartSession(this);
	}

	@Override
	protected void onStop() {
		super.onStop();
		Analytics.getInstance();
		FlurryAgent.onEndSession(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		
		// Passes this activity to the shared instance when it exists; without it the screen
		// finishes, since saving and handling responses both dereference AccessActivity.instance.
		if(AccessActivity.instance != null) {
			AccessActivity.instance.showOnUiThread(this);
		}
		
		if(AccessActivity.instance == null) {
			finish();
		}
	}
	
	@Override
	public void onClick(View view) {
		switch(view.getId()) {
		// Saves first, then hides the keyboard using the clicked button's window token.
		case R.id.profile_save:
			saveProfile();
			InputMethodManager manager = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
			manager.hideSoftInputFromWindow(view.getWindowToken(), 0);
			break;
		case R.id.birthday_button:
				// Starts from today's date, and the try block replaces it with the date shown on
				// the button. For example, "03/07/1990" set by onDateSet opens the picker at 1990,
				// month index 2, day 7. Text that Date cannot parse throws, the exception is
				// ignored and today's date stays.
				Calendar cal = Calendar.getInstance();
				
				try {
					String dateString = ((Button)findViewById(R.id.birthday_button)).getText().toString();
					cal.setTime(new Date(dateString));
					
				} catch (Exception ex) { }
				
				// This activity is both context and listener, so the chosen date arrives in
				// onDateSet.
				new DatePickerDialog(
						this,
						this,
						cal.get(Calendar.YEAR),
						cal.get(Calendar.MONTH),
						cal.get(Calendar.DAY_OF_MONTH)).show();
			break;
		}
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back sets result code 40961 and finishes, returning true so the key is consumed; other
		// keys go to the default handling.
		boolean result = true;
	    if(keyCode == KeyEvent.KEYCODE_BACK) {
	    	setResult(40961);
	    	finish();
	    } else {
	        result = super.onKeyDown(keyCode, event);
	    }
		return result;
	}
	
	/**
	 * Reads the form field by field and stops at the first failed check, showing an error dialog
	 * with a numeric code. Only when all six required values are non-empty does it fill the shared
	 * profile and send request type 0. A field missing from the layout leaves the previous value
	 * in place.
	 */
	private void saveProfile() {
		
		EditText emailET = (EditText)findViewById(R.id.edit_email);
		if(emailET != null) {
			email = emailET.getText().toString();
			// An empty email passes this check but later fails the required-field test; a
			// non-empty one must pass CommonUtils.isValidEmail or code 118 is shown.
			boolean invalidEmail = email.length() > 0 & !CommonUtils.isValidEmail(email);
			if(invalidEmail) {
				CommonUtils.showErrorDialog(118, this);
				return;
			}
		}
		
		EditText mobilePasswordET = (EditText)findViewById(R.id.edit_mobile_password);
		if(mobilePasswordET != null) {
			String mobilePassword = mobilePasswordET.getText().toString();
			if(mobilePassword.length() > 0) {
				// Spaces are stripped and the value is split at the first dash: "12 34-5678" gives
				// progId "1234" and memberId "5678", and "a-b-c" gives "a" and "b-c". A value
				// without a dash shows code 117, and an empty field leaves progId and memberId
				// unchanged.
				String mobileId = mobilePassword.replace(" ", "");
				int dashPos = mobileId.indexOf('-');
				
				if(dashPos == -1) {
					CommonUtils.showErrorDialog(117, this);
					return;
				} else {
					progId = mobileId.substring(0, dashPos);
					memberId = mobileId.substring(dashPos+1);
				}
			}
		}
		
		EditText firstNameET = (EditText)findViewById(R.id.edit_first_name);
		if(firstNameET != null) {
			firstName = firstNameET.getText().toString();
		}
		
		EditText lastNameET = (EditText)findViewById(R.id.edit_last_name);
		if(lastNameET != null) {
			lastName = lastNameET.getText().toString();
		}
		
		EditText zipET = (EditText)findViewById(R.id.zip_code_edit);
		if(zipET != null) {
			zip = zipET.getText().toString();
		}
		
		// If any of the six required values is null or empty, code 110 is shown and nothing is
		// sent; phone, birthday and gender may stay empty.
		if (progId == null || progId.length() == 0 ||
				 memberId == null || memberId.length() == 0 ||
				 firstName == null || firstName.length() == 0 ||
				 lastName == null || lastName.length() == 0 ||
				 email == null || email.length() == 0 ||
				 zip == null || zip.length() == 0) {
			
			CommonUtils.showErrorDialog(110, this);
		} else {
			
			// The local profile is stored before the request is sent; a status 0 response later
			// replaces it with the server's profile.
			if(AccessActivity.instance != null) {
				AccessActivity.instance.member = new MemberProfile();
				AccessActivity.instance.member.emailAddress = email;
				AccessActivity.instance.member.programIdentifier = progId;
				AccessActivity.instance.member.memberIdentifier = memberId;
				AccessActivity.instance.member.firstName = firstName;
				AccessActivity.instance.member.lastName = lastName;
				AccessActivity.instance.member.phoneNumber = phone;
				AccessActivity.instance.member.postalCode = zip;
				AccessActivity.instance.member.birthday = birthday;
				AccessActivity.instance.member.gender = gender;
				AccessActivity.instance.member.emailAlerts = emailAlerts;
			}
			
			// DataBag.put takes the value first and the key second.
			DataBag request = new DataBag();
			request.put(progId, "progId");
			request.put(memberId, "memberId");
			request.put(firstName, "fName");
			request.put(lastName, "lName");
			request.put(email, "email");
			request.put(phone, "phone");
			request.put(birthday, "birthday");
			request.put(gender, "gender");
			request.put(zip, "zip");
			request.put(emailAlerts, "emailAlerts");
			request.put(getPackageName(), "package");
			// Progress stays visible until onRequestResult hides it on its failure and status
			// paths.
			AccessActivity.showProgress(this, true);

			// Request type 0; its answer arrives in onRequestResult with type 0.
			NetworkRequest.create(this)
			.send(0, request);
			
		}
	}
	
	@SuppressWarnings("unchecked")
	@Override
	public void onRequestResult(int type, DataBag result, int responseCode, NetworkRequest request, Exception e) {
		// inBackground is true when the top activity of the most recent task belongs to another
		// package. It stays false if the task list is empty or the service is unavailable.
		ActivityManager activityManager = (ActivityManager) getSystemService(ACTIVITY_SERVICE);
		boolean inBackground = false;
		if(activityManager != null) {
			List<ActivityManager.RunningTaskInfo> taskInfo = activityManager.getRunningTasks(1);
			if(!taskInfo.isEmpty()) {
				inBackground = !taskInfo.get(0).topActivity.getPackageName().equals(getPackageName());
			}
		}
		// A null result counts as a failure unless responseCode is 105; that case falls through to
		// the switch, where type 3 handles it.
		boolean reachable = CommonUtils.isNetworkAvailable();
		
		// Request failed without a result
		if(result == null && responseCode != 105) { 
			AccessActivity.showProgress(this, false);
			// Other request types get a service error dialog with code 100. Type 0 shows a retry
			// dialog only in the foreground and stays silent in the background. In the background
			// with no network it returns before the initialized reset below.
			if (type != 0) {
				CommonUtils.showServiceErrorDialog(100, type, result, responseCode, e, this);
			} else {
				if(inBackground && !reachable) return;
				if(!inBackground) {
					ConfirmDialog dialog = ConfirmDialog.create(this, getString(R.string.retry), getString(R.string.retrymessage), this,
							getString(R.string.fatalerrorretrybutton), getString(R.string.reporterror), "Exit");
		
					dialog.setRequestType(type);
					dialog.setData(result);
					dialog.setResponseCode(responseCode);
					dialog.setError(e);
					// resultCode 1003 routes the buttons to the matching branch of onDialogButton:
					// retry saveProfile, send an error report, or exit both activities.
					dialog.resultCode = 1003;
					dialog.show();
				}
			}
			if(AccessActivity.instance != null) {
				AccessActivity.instance.initialized = false;
			}
			return;
		}
		
		switch(type) {
		case 2: // group pack
			// The first pack in the data list becomes the shared group pack, with this activity as
			// its listener, and a LoadGroupPackTask then runs. An empty or missing list installs
			// an empty GroupPack, loads pack resources, closes this screen and shows the help
			// message with the app version.
			if(result != null && result.fetch("data") != null) {
				if(((List<GroupPack>)result.fetch("data")).size() > 0) {
					List<GroupPack> packData = (List<GroupPack>)result.fetch("data");
					AccessActivity.instance.groupPack = packData.get(0); 
					AccessActivity.instance.groupPack.listener = this;
					LoadGroupPackTask task = new LoadGroupPackTask(this);
					task.execute(null, null);
				} else {
					AccessActivity.instance.groupPack = new GroupPack();
					AccessActivity.instance.loadPackResources();
					AccessActivity.showProgress(this, false);
					finishWithDelay();
					CommonUtils.showMessageDialog(this, 
							this.getString(R.string.need_help_header), this.getString(R.string.apphelptext,
									CommonUtils.getAppVersion(this)));
				}
			} else {
				AccessActivity.instance.groupPack = new GroupPack();
				AccessActivity.instance.loadPackResources();
				AccessActivity.showProgress(this, false);
				finishWithDelay();
				CommonUtils.showMessageDialog(this, 
						this.getString(R.string.need_help_header), this.getString(R.string.apphelptext,
								CommonUtils.getAppVersion(this)));
			}
			break;
		case 3: // group pack modification check
			// 105 resets the shared initialized flag and lists. Otherwise the first returned pack
			// is loaded with this activity as listener, and onLoadFinished installs it only when
			// pack.loaded is true.
			if(responseCode == 105) {
				AccessActivity.instance.initialized = false;
				AccessActivity.instance.resetLists();
			} else if(((List<GroupPack>)result.fetch("data")).size() > 0) {
				// An empty data list leaves the current pack as it is.
				GroupPack pack = ((List<GroupPack>)result.fetch("data")).get(0);
				pack.listener = this;
				pack.load();
			}
			break;
		case 26:
		case 0: // registration
			// Types 26 and 0 share this handling. An empty or missing data list logs
			// Registration_Failed with the response code and shows service error 100.
			AccessActivity.instance.allowUpgradePrompt = false;
			List<MemberProfile> data = (List<MemberProfile>)result.fetch("data");
			if(data == null || data.size() <= 0) {
				Analytics.getInstance();
				Map<String, String> eventParams = new HashMap<String, String>();
				eventParams.put("Error_Code", "" + responseCode);
				FlurryAgent.logEvent("Registration_Failed", eventParams);
				CommonUtils.showServiceErrorDialog(100, type, result, responseCode, e, this);
				break;
			}
			MemberProfile response = data.get(0);
			// The display name is first and last name joined by one space, for example "Ann" and
			// "Lee" give "Ann Lee".
			response.memberName = response.firstName + " " + response.lastName;
			AccessActivity.instance.member = response;
			// Status 0 is the success path; any other status takes the else branch below.
			if(AccessActivity.instance.member.memberStatus == 0) {
				// Register GCM
				GcmRegistrar.register();
				
				// The shared instance is marked logged in, ad targeting gets the member and
				// program ids, state is saved, and the location callback and push registration are
				// set up before analytics receive the member details.
				AccessActivity.instance.loggedIn = true;
				AdMarvelUtils.setTargetingParam("MCID", AccessActivity.instance.member.memberIdentifier);
				AdMarvelUtils.setTargetingParam("PCID", AccessActivity.instance.member.programIdentifier);
				AccessActivity.instance.saveState();

				AccessActivity.instance.setLocationCallback((LocationSearchListener)FindTabActivity.instance);
				AccessActivity.instance.registerPush(false);
				
				if(AccessActivity.instance.member != null) {
					Analytics.getInstance();
					Analytics.setMemberInfo(AccessActivity.instance.member.birthday,
							AccessActivity.instance.member.gender,
							AccessActivity.instance.member.organizationIdentifier,
							AccessActivity.instance.member.programIdentifier,
							AccessActivity.instance.member.memberIdentifier
							);
				}
				
				// finish() inside finishWithDelay does not end this method, so the message request
				// and the success event still run afterwards.
				finishWithDelay();
				AccessActivity.instance.requestMessages();
				Analytics.getInstance();
				FlurryAgent.logEvent("Registration_Succeeded");
			} else {
				// For type 26 with status 102, the mobile password field is shown and focus from
				// the zip field moves to it, so the next save can read the ids from it. Any other
				// status is logged and shown as an error dialog with the status as its code.
				if(type == 26 &&
						AccessActivity.instance.member.memberStatus == 102) {
					findViewById(R.id.edit_mobile_password).setVisibility(View.VISIBLE);
					findViewById(R.id.zip_code_edit).setNextFocusDownId(R.id.edit_mobile_password);
										
					CommonUtils.showServiceErrorDialog(AccessActivity.instance.member.memberStatus, type, result, responseCode, e, this);
					AccessActivity.showProgress(this, false);
					break;
				}
				Analytics.getInstance();
				Analytics.logMemberStatus("" + AccessActivity.instance.member.memberStatus);
				CommonUtils.showErrorDialog(AccessActivity.instance.member.memberStatus, this);
				AccessActivity.showProgress(this, false);
			}
			break;
			
		case 15: // member profile
			// Progress is hidden before any check, so every outcome below leaves it off.
			AccessActivity.showProgress(this, false);
			
			List<MemberProfile> profile =  (List<MemberProfile>)result.fetch("data");
			if(profile == null || profile.size() <= 0) {
				CommonUtils.showServiceErrorDialog(100, type, result, responseCode, e, this);
				break;
			}
			MemberProfile member = profile.get(0);
			
			// Check our status
			if(member.memberStatus != 0) {
				// A non-zero status shows an error dialog with that status as its code and leaves
				// the shared profile unchanged.
				CommonUtils.showErrorDialog(member.memberStatus, this);
				return;
			}
			
			AccessActivity.instance.loggedIn = true;
			member.memberName = member.firstName + " " + member.lastName;
			AccessActivity.instance.member = member;
			
			// Reads the previously saved state from the cache directory; a missing or unreadable
			// file only prints the stack trace and leaves currentState null.
			File dataFile = new File(AccessActivity.instance.getCacheDir().getPath(), "savedata.plist");
			FileInputStream in = null;
			ObjectInputStream ois = null;
			DataBag currentState = null;
			try {
				in = new FileInputStream(dataFile);
				ois = new ObjectInputStream(in);
				
			    currentState = (DataBag)ois.readObject();

			} catch(Exception ex) {
				ex.printStackTrace();
			} finally {
				if(in != null) {
					try {
						in.close();
					} catch(Exception ex) {
						ex.printStackTrace();
					}
				}
			}
			
			// Without saved state, oldProfile stays a freshly constructed MemberProfile, so the
			// comparison below is against its default identifiers.
			MemberProfile oldProfile = new MemberProfile();
			if(currentState != null) {
				DataBag mp = (DataBag)currentState.fetch("currentMember");
				oldProfile.fromMap(mp);
			}
			
			// When both identifiers match the saved member, nothing more is done. Otherwise
			// messages are requested, the group pack version is set to "0" and request type 3 is
			// sent with no parameters; its answer arrives in the type 3 case.
			String currentMcid = AccessActivity.instance.member.memberIdentifier;
			String currentProgId =  AccessActivity.instance.member.programIdentifier;
			
			// same member as in the saved state
			if(currentMcid.equals(oldProfile.memberIdentifier) && currentProgId.equals(oldProfile.programIdentifier)) {
				
				return;
				
			} else {
				AccessActivity.instance.requestMessages();
				AccessActivity.instance.groupPack.version = "0";
				DataBag params = new DataBag();
				NetworkRequest.create(this).send(3, params);
			}
			
			break;
		}
	}
	
	/**
	 * Shows the splash and clears the lists on the shared instance, finishes this activity, then
	 * schedules an ExitTimerTask after 2000 ms on a separate Timer thread. The timer fires even
	 * though this activity has already been asked to finish.
	 */
	private void finishWithDelay() {
		AccessActivity.instance.showSplash();
		AccessActivity.instance.resetLists();
		finish();
		new Timer().schedule(new ExitTimerTask(this), 2000);
	}
	
	@Override
	public void onDialogButton(ConfirmDialog dialog, int button) {
		// For each resultCode handled below, button 1 sends an error report built from the request
		// type, data, response code and error stored on the dialog.
		if(fromGroupPack) {
	        if(dialog.resultCode == 1002) {
		        if(button == 0) {
		        	
		        	// initialized is set before validation and cleared again if a required value
		        	// is empty; the length checks read the shared profile, which must hold
		        	// non-null strings.
		        	AccessActivity.instance.initialized = true;
					String progId = AccessActivity.instance.member.programIdentifier;
					String memberId = AccessActivity.instance.member.memberIdentifier;
					String firstName = AccessActivity.instance.member.firstName;
					String lastName = AccessActivity.instance.member.lastName;
					String email = AccessActivity.instance.member.emailAddress;
					String gender = AccessActivity.instance.member.gender;
					String phone = AccessActivity.instance.member.phoneNumber;
					String zip = AccessActivity.instance.member.postalCode;
					String birthday = AccessActivity.instance.member.birthday;
					
					if (progId.length() == 0 ||
							 memberId.length() == 0 ||
							 firstName.length() == 0 ||
							 lastName.length() == 0 ||
							 email.length() == 0 ||
							 zip.length() == 0) {
						
						CommonUtils.showErrorDialog(110, this);
						AccessActivity.instance.initialized = false;
						
					} else {
					
						// The stored profile is resent as request type 15, whose answer is handled
						// in the member profile case of onRequestResult.
						DataBag request = new DataBag();
						request.put(progId, "progId");
						request.put(memberId, "memberId");
						request.put(firstName, "fName");
						request.put(lastName, "lName");
						request.put(email, "email");
						request.put(gender, "gender");
						request.put(birthday, "birthday");
						request.put(phone, "phone");
						request.put(zip, "zip");
				
						AccessActivity.showProgress(this, true);
		
						NetworkRequest.create(this)
						.send(15, request);
					}
		        }
		        else if(button == 1) { // send error report
		        	CommonUtils.sendErrorReport(dialog.getRequestType(),
							dialog.getData(), dialog.getResponseCode(), dialog.getError());
		        }
		        else {
		        	// Any other button restores the saved state, requests messages and refreshes
		        	// the list in FindTabActivity.instance.
		        	AccessActivity.instance.restoreState();
		        	AccessActivity.instance.requestMessages();
	            	FindTabActivity.instance.refreshList();
		        }
		    }
		} else {
		    // Outside the group pack flow, button 0 of either dialog retries saveProfile with the
		    // current form contents.
		    if(dialog.resultCode == 1002) {
		        if(button == 0) {
		        	saveProfile();
		        }
		        else if(button == 1) { // send error report
		        	CommonUtils.sendErrorReport(dialog.getRequestType(),
							dialog.getData(), dialog.getResponseCode(), dialog.getError());
		        }
		    } else if(dialog.resultCode == 1003){ // try again
		    	if(button == 0) {
		        	saveProfile();
		        }
		    	else if(button == 1) { // send error report
		        	CommonUtils.sendErrorReport(dialog.getRequestType(),
							dialog.getData(), dialog.getResponseCode(), dialog.getError());
		        }
		    	else { // exit
		    		// The exit button clears the shared member and finishes both this activity and
		    		// AccessActivity.instance.
		    		AccessActivity.instance.member = null;
		    		finish();
		    		AccessActivity.instance.finish();
		    	}
		    }
		}		
	}
	
	@Override
	public void onLoadFinished(GroupPack pack, Exception error) {
		// Progress is hidden first. A pack whose loaded flag is false gets a fatal error dialog
		// with resultCode 1002, using a generic exception when no error was given. A failure to
		// build or show the dialog is only printed.
		AccessActivity.showProgress(this, false);
		if(fromGroupPack) {
			if(!pack.loaded) {
				// Failed to load Group Pack data
				try {
					ConfirmDialog dialog = ConfirmDialog.create(this, getString(R.string.fatalerrortitle),
							getString(R.string.fatalerrormessage), this, getString(R.string.fatalerrorretrybutton),
							getString(R.string.reporterror), getString(R.string.fatalerrorcancelbutton));
					dialog.setError(error == null ? new Exception("Loading GroupPack data failed!") : error);
					dialog.resultCode = 1002;
					dialog.show();
				} catch(Exception ex) { ex.printStackTrace(); }
				
			} else {
				// In the group pack flow, a loaded pack replaces the shared one and the lists are
				// reset, and this screen stays open.
				AccessActivity.instance.groupPack = pack;
				AccessActivity.instance.resetLists();
				CommonUtils.showRepeatingMessage(this);
			}
		} else {
			if(!pack.loaded) {
				// Failed to load Group Pack data
				try {
					ConfirmDialog dialog = ConfirmDialog.create(this, getString(R.string.fatalerrortitle),
							getString(R.string.fatalerrormessage), this, getString(R.string.fatalerrorretrybutton),
							getString(R.string.reporterror), getString(R.string.fatalerrorcancelbutton));
					dialog.setError(error == null ? new Exception("Loading GroupPack data failed!") : error);
					dialog.resultCode = 1002;
					dialog.show();
				} catch(Exception ex) { ex.printStackTrace(); }
				
				// Outside the group pack flow, a failed load also clears the session. A loaded
				// pack is installed, initialized is reset and the screen closes through
				// finishWithDelay.
				AccessActivity.instance.clearSession();
			} else {
				AccessActivity.instance.groupPack = pack;
				AccessActivity.instance.initialized = false;
				finishWithDelay();
			}
		}
	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		// The menu is rebuilt each time it is prepared and holds only the help item with id 8195.
		menu.clear();
		menu.add(0, 8195, 0, R.string.help);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {

		// Returns true for every item; only id 8195 logs a help view and shows the help text with
		// the app version filled in.
		if(item.getItemId() == 8195) {
			Analytics.getInstance();
			Analytics.logHelpViewed("Login");
			CommonUtils.showMessageDialog(this, 
					this.getString(R.string.helptext_header), this.getString(R.string.helptext,
					CommonUtils.getAppVersion(this)));
		}
		return true;
	}

	@Override
	public void onDateSet(DatePicker picker, int year, int month, int day) {
		// Writes the birthday as MM/dd/yyyy, for example 3/7/1990 gives "03/07/1990". month is
		// zero-based, as DatePicker delivers it. The button shows it and the birthday field keeps it.
		SimpleDateFormat ft = new SimpleDateFormat("MM/dd/yyyy");
		// GregorianCalendar takes the same zero-based month, so no adjustment is needed, and the
		// time of day is midnight.
		GregorianCalendar cal = new GregorianCalendar(year, month, day);
        String date = ft.format(cal.getTime());
        ((Button)findViewById(R.id.birthday_button)).setText(date);
        birthday = date;
	}
}
