/*
 * Shows and edits the signed-in member's profile and sends the changes to the service. The screen
 * is filled from the shared member record, and each resume copies that record into a working copy.
 * On save, the field values are checked and written into that copy, then sent as a single update
 * request. The reply arrives in onRequestResult, which on success replaces the shared member and
 * resets the app's lists. The notification toggle writes straight to the shared setting and, when
 * it differs from the value read at creation, registers with or reports to GCM.
 */
package com.dalverix.freedomdeals;

import android.app.DatePickerDialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.Toast;
import android.widget.ToggleButton;

import com.dalverix.freedomdeals.ui.ConfirmDialog;
import com.dalverix.freedomdeals.gcm.GcmRegistrar;
import com.dalverix.freedomdeals.net.DataBag;
import com.dalverix.freedomdeals.objects.GroupPack;
import com.dalverix.freedomdeals.objects.MemberProfile;
import com.dalverix.freedomdeals.utils.Analytics;
import com.dalverix.freedomdeals.utils.CommonUtils;
import com.dalverix.freedomdeals.utils.NetworkRequest;
import com.flurry.android.FlurryAgent;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;

public class ProfileTabActivity extends AccessTabActivity implements DatePickerDialog.OnDateSetListener,CompoundButton.OnCheckedChangeListener{
	
	/**
	 * Created in onCreate and used only to post the setup runnable.
	 */
	private Handler handler;
	
	/**
	 * Set in onCreate and cleared in onDestroy, so it is null whenever no profile screen exists.
	 */
	public static ProfileTabActivity instance;
	//the profile after edit, but before save
	private MemberProfile editedProfile;
	
	/**
	 * Snapshot of the shared notification setting taken in onCreate; onCheckedChanged compares new
	 * toggle states against it and updates it on each change.
	 */
	private boolean notificationsEnabled=true;
	
	/**
	 * Setup is posted to the handler instead of run here, so it executes on the main thread after
	 * onCreate has returned.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		instance=this;
		handler=new Handler();
		notificationsEnabled=AccessActivity.instance.notificationsEnabled;		
		ProfileSetupRunnable setup=new ProfileSetupRunnable(this);		
		handler.post(setup);
	}

	@Override
	protected void onStart() {
	  super.onStart();
	  Analytics.getInstance();
	  FlurryAgent.onStartSession(this);
	}

	@Override
	protected void onStop() {
	  super.onStop();
	  Analytics.getInstance();
	  FlurryAgent.onEndSession(this);
	}
	
	/**
	 * fills the views with data from the member profile.
	 */
	public final void populateFields(){
		
		// Reads from the shared member, not from editedProfile, so any unsaved edits on screen are
		// overwritten.
		MemberProfile profile=AccessActivity.instance.member;
		((EditText)findViewById(R.id.edit_mobile_password)).setText(profile.programIdentifier+"-"+profile.memberIdentifier);
		
		EditText firstName=((EditText)findViewById(R.id.edit_first_name));
		firstName.setText(profile.firstName);
		
		EditText lastName=((EditText)findViewById(R.id.edit_last_name));
		lastName.setText(profile.lastName);
		
		EditText email=((EditText)findViewById(R.id.edit_email));			
		email.setText(profile.emailAddress);
		
		EditText zip=((EditText)findViewById(R.id.zip_code_edit));
		zip.setText(profile.postalCode);
		
		EditText phone=((EditText)findViewById(R.id.phone_number_edit));
		phone.setText(profile.phoneNumber);
						
		// A null birthday first puts the formatted date 01/01/1900 on the button and then replaces
		// it with the select-birthday prompt, so the prompt is what the user sees.
		if(profile.birthday!=null){
			Button b=((Button)findViewById(R.id.birthday_button));
			b.setText(profile.birthday);
		}else{				
			onDateSet(null, 1900, 0, 1);
			Button b=((Button)findViewById(R.id.birthday_button));
			b.setText(R.string.select_birthday);
		}
		
		// Spinner positions are fixed: 0 for unknown or absent, 1 for male, 2 for female. The case
		// is ignored, so "MALE" also selects 1. The save branch in onClick maps these positions
		// back.
		if(profile.gender!=null){
			if(profile.gender.equalsIgnoreCase("male")){
				Spinner genderSpinner=((Spinner)findViewById(R.id.gender_spinner));
				genderSpinner.setSelection(1);
			}else if(profile.gender.equalsIgnoreCase("female")){
				Spinner genderSpinner=((Spinner)findViewById(R.id.gender_spinner));
				genderSpinner.setSelection(2);
			}else{
				Spinner genderSpinner=((Spinner)findViewById(R.id.gender_spinner));
				genderSpinner.setSelection(0);
			}
		}else{
			Spinner genderSpinner=((Spinner)findViewById(R.id.gender_spinner));
			genderSpinner.setSelection(0);
		}
		//Restores the stored state of the push notification toggle button.
		((ToggleButton)findViewById(R.id.notification_toggle)).setChecked(AccessActivity.instance.notificationsEnabled);
		((ToggleButton)findViewById(R.id.notification_toggle)).setOnCheckedChangeListener(this);
	}
	
	/**
	 * Fields are repopulated only after a logout. Otherwise the on-screen values are kept, while
	 * editedProfile is rebuilt from the shared member on every resume.
	 */
	@Override
	protected void onResume() {		
		super.onResume();
		if(AccessActivity.instance.logoutFlag==true){
			populateFields();					
		}
		AccessActivity.instance.logoutFlag=false;
		
		MemberProfile profile=AccessActivity.instance.member;
		
		// A fresh copy is made so that edits never touch the shared member until the server
		// confirms the save.
		editedProfile=new MemberProfile();
		editedProfile.programIdentifier=profile.programIdentifier;
		editedProfile.memberIdentifier=profile.memberIdentifier;
		editedProfile.firstName=profile.firstName;
		editedProfile.lastName=profile.lastName;
		editedProfile.emailAddress=profile.emailAddress;
		editedProfile.postalCode=profile.postalCode;
		editedProfile.phoneNumber=profile.phoneNumber;
		editedProfile.birthday=profile.birthday;
		editedProfile.gender=profile.gender;
		editedProfile.fullName=profile.fullName;
		editedProfile.emailAlerts=profile.emailAlerts;
		onScreenChanged();
	}
	
	@Override
	protected final void onScreenChanged(){
		if(AccessActivity.instance!=null)AccessActivity.instance.showOnUiThread(this);
	}
	
	@Override
	protected void onDestroy() {
		instance=null;
		super.onDestroy();
	}
	
	/**
	 * Handles events from the view
	 */
	@Override
	public void onClick(View v) {
		// The birthday text is parsed with the lenient Date(String) constructor. A value like
		// "03/15/1980" works, but the prompt text throws, the exception is swallowed, and the
		// picker opens at today's date.
		switch(v.getId()){
		case R.id.birthday_button:
								
			Calendar cal=Calendar.getInstance();
			try{
				cal.setTime(new Date(((Button)this.findViewById(R.id.birthday_button)).getText().toString()));
			}catch(Exception e){}
			DatePickerDialog dialog=new DatePickerDialog(this, this, cal.get(Calendar.YEAR),cal.get(Calendar.MONTH),cal.get(Calendar.DAY_OF_MONTH));
			dialog.show();
			
			break;
		case R.id.toplogo:
			CommonUtils.openWebsiteOrHomeTab();
			break;
		case R.id.profile_save:
			
			//search the text fields for input. If there is input, then parse and verify it.
			EditText edit = (EditText) findViewById(R.id.edit_mobile_password);
			// Cleared only by a malformed mobile password. An empty field leaves the identifiers
			// copied in onResume untouched.
			boolean sendProfile = true;
			
			if (edit != null) {
				String input = edit.getText().toString();
				if (input.length() > 0) {
					// Spaces are stripped and the text is split at the first hyphen. For example,
					// "AB 12-3456" becomes "AB12-3456", giving program "AB12" and member "3456".
					// Input "A-B-C" gives "A" and "B-C".
					String formattedInput = input.replace(" ", "");
					int hyphenIndex = formattedInput.indexOf('-');
					if(hyphenIndex==-1){
						sendProfile=false;						
						CommonUtils.showErrorDialog(117, this);
					}else{
						editedProfile.programIdentifier = formattedInput.substring(0, hyphenIndex); // MOBILE PASSWORD
						editedProfile.memberIdentifier = formattedInput.substring(hyphenIndex + 1); // MEMBER_ID
					}
				}
			}
			
			if(sendProfile){
				editedProfile.firstName = ((EditText)findViewById(R.id.edit_first_name)).getText().toString();
				editedProfile.lastName =  ((EditText)findViewById(R.id.edit_last_name)).getText().toString();
				editedProfile.emailAddress =  ((EditText)findViewById(R.id.edit_email)).getText().toString();
				// An empty email passes this check and is rejected later by the required-field
				// test.
				boolean isBad = editedProfile.emailAddress.length()>0 & !CommonUtils.isValidEmail(editedProfile.emailAddress);
				if (isBad) {
					CommonUtils.showErrorDialog(118, this);
				} else {
					
					editedProfile.postalCode = ((EditText)findViewById(R.id.zip_code_edit)).getText().toString(); 					
					editedProfile.phoneNumber = ((EditText)findViewById(R.id.phone_number_edit)).getText().toString(); 
					
					// If the button still shows the prompt, an empty birthday is sent instead of
					// the prompt text.
					String birthday = ((Button)findViewById(R.id.birthday_button)).getText().toString();
					boolean needToChange = birthday.equals(this.getString(R.string.select_birthday));
					if(needToChange){
						birthday = "";
					}
					
					editedProfile.birthday = birthday;
					
					// Position 1 maps to the male string, 2 to the female string, and anything
					// else to null, which is sent as an empty string.
					String gender = ((Spinner)findViewById(R.id.gender_spinner)).getSelectedItemPosition()==1 ? this.getString(R.string.male) : ((Spinner)findViewById(R.id.gender_spinner)).getSelectedItemPosition()==2 ? this.getString(R.string.female) : null;
					editedProfile.gender = gender;
					
					// Program ID, member ID, first name, last name, email and postal code are
					// required. Phone, birthday and gender may be empty.
					boolean isGood = true;
					if(editedProfile.programIdentifier!=null && editedProfile.programIdentifier.length() != 0
							&& editedProfile.memberIdentifier!=null	&& editedProfile.memberIdentifier.length() != 0
							&& editedProfile.firstName!=null && editedProfile.firstName.length() != 0
							&& editedProfile.lastName!=null && editedProfile.lastName.length() != 0
							&& editedProfile.emailAddress!=null && editedProfile.emailAddress.length() != 0
							&& editedProfile.postalCode!=null	&& editedProfile.postalCode.length() != 0)
						{
							isGood = true;
					}else {
						isGood = false;
					}

					if (isGood) {
						// get the data bag
						DataBag bag = new DataBag();

						bag.put(editedProfile.programIdentifier, "progId");
						bag.put(editedProfile.memberIdentifier, "memberId");
						bag.put(editedProfile.firstName, "fName");
						bag.put(editedProfile.lastName, "lName");
						bag.put(editedProfile.emailAddress, "email");
						bag.put(editedProfile.phoneNumber, "phone");
						bag.put(editedProfile.birthday, "birthday");
						bag.put(editedProfile.gender==null?"":editedProfile.gender, "gender");
						bag.put(editedProfile.postalCode, "zip");
						bag.put(Boolean.valueOf(editedProfile.emailAlerts),
								"emailAlerts");
						// The progress indicator stays up until onRequestResult hides it.
						AccessActivity.showProgress(this, true);

						NetworkRequest service = NetworkRequest.create(this);
						service.send(ACCESSSERVICES_UPDATEPROFILE, bag);
					} else {
						CommonUtils.showErrorDialog(110, this);
					}
				}
			}
						
			((InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(v.getWindowToken(),0);
			
			break;
		default:
			break;
		}		
	}
	
	@Override
	public void onDateSet(DatePicker arg0, int year, int month, int date) {
		// Month is zero-based, as in Calendar. For example, (1980, 2, 15) becomes "03/15/1980",
		// the same format onClick parses back.
		SimpleDateFormat sdf=new SimpleDateFormat("MM/dd/yyyy");				
		GregorianCalendar cal=new GregorianCalendar(year,month,date);		
		String selectedDate=sdf.format(cal.getTime());		
		((Button)this.findViewById(R.id.birthday_button)).setText(selectedDate);
	}
		
	@Override
	public void onItemClick(AdapterView<?> parent, View v, int pos, long id) {
		switch(currentScreen){
		default:
			break;
					
		}
	}
	
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean handled=false;
		// The back key with no repeat and every other key both fall through to the base class,
		// since no screen state is handled here.
		if ((keyCode == KeyEvent.KEYCODE_BACK) && (event.getRepeatCount() == 0)) {
		    switch(currentScreen){
		    default:
		    	handled=super.onKeyDown(keyCode,event);
		    	break;
		    }
		}else{
			handled=super.onKeyDown(keyCode, event);
		} 
		return handled;
	}
	
	@Override
	public final void setTab(int state,boolean reset){
		// Every state change leads to the profile view, whatever the state or whether it came from
		// the back key.
		currentScreen=state;
		if(reset){
			switch(currentScreen){
			default:
				break;
				
			}
		}				
		showProfile();
	}
	//profile update
	private static final int ACCESSSERVICES_UPDATEPROFILE=15;	
	/**
	 * Request code handled in onRequestResult; a reply carrying a group pack is stored and
	 * triggers a profile refresh.
	 */
	private static final int ACCESSSERVICES_GROUPPACKLOGIN=2;	
	
	/**
	 * this code gets called when a web service request has returned data.
	 */
	@Override
	@SuppressWarnings("unchecked")
	public final void onRequestResult(int requestCode, DataBag bag,int status, NetworkRequest service, Exception e) {
		
		// A missing reply bag hides progress and offers a retry message; the request is not resent
		// here.
		if(bag==null){
			AccessActivity.showProgress(this, false);					
			ConfirmDialog cd=ConfirmDialog.create(this, this.getString(R.string.retry),this.getString(R.string.retrymessage),null, "OK");
			cd.show();
		}else if(requestCode==this.ACCESSSERVICES_UPDATEPROFILE && bag!=null){
			// The reply's "data" list is expected to hold the updated MemberProfile first.
			ArrayList<Object> objs=(ArrayList<Object>)bag.fetch("data");
			
			MemberProfile profile=null;
			if(objs!=null && objs.size()>0){
				profile=(MemberProfile)objs.get(0);
			}
				
			// A member status of 0 means success. The server's profile replaces the shared member,
			// with memberName built as first name, a space, then last name.
			if(profile!=null && profile.memberStatus==0){
				profile.memberName=profile.firstName+" "+profile.lastName;
				AccessActivity.instance.member=profile;			
				Toast.makeText(this, R.string.profile_saved, Toast.LENGTH_SHORT).show();				
				AccessActivity.showProgress(this, false);
				// Lists cached in the shared activity are reset after a profile change, and the
				// favorites view is then shown.
				AccessActivity.instance.resetLists();
				runOnUiThread(new ShowFavoritesRunnable(this));				
				Analytics.getInstance();
				FlurryAgent.logEvent("Modified_Profile");				
				return;
			}else if(profile!=null){
				CommonUtils.showServiceErrorDialog(profile.memberStatus, requestCode, bag, status, e, this);
			}else{
				CommonUtils.showServiceErrorDialog(100, requestCode, bag, status, e, this);
			}			
		
		}else if(requestCode==this.ACCESSSERVICES_GROUPPACKLOGIN && bag!=null && bag.fetch("data")!=null && ((ArrayList<Object>)bag.fetch("data")).size()>0){
			AccessActivity.instance.groupPack=new GroupPack();
			GroupPack pack=(GroupPack)((ArrayList<Object>)bag.fetch("data")).get(0);
			//request an update				
			AccessActivity.instance.groupPack=pack;
			AccessActivity.instance.groupPack.listener=AccessActivity.instance;										
	     	// Returns before the final progress hide, leaving the indicator up while the refresh
	     	// task runs.
	     	ProfileRefreshTask refreshTask=new ProfileRefreshTask(this);
	     	refreshTask.execute(null,null);
	     	return;
		}
		// Reached for failed updates, empty group-pack replies and unknown request codes.
		AccessActivity.showProgress(this, false);
	}
	
	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {				
		// The menu is rebuilt each time it opens. Item IDs 8195 and 8194 must match the cases in
		// onOptionsItemSelected.
		menu.clear();		
		menu.add(0, 8195, 0, R.string.help);
		menu.add(0, 8194, 0, R.string.logout);			
		return true;
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item){		
        switch (item.getItemId()) {
        // 8194 logs out through the shared activity; 8195 logs a help view and shows help text
        // that includes the app version.
        case 8194:
        	AccessActivity.instance.logout();
            return true;
        case 8195:
    		Analytics.getInstance();
    		Analytics.logHelpViewed("App");
        	CommonUtils.showMessageDialog(this, getString(R.string.need_help_header), getString(R.string.apphelptext,CommonUtils.getAppVersion(this)));
            break;
        }         
        return true;
	}
	
	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		//Changed the push notification settings. If they are applied and have changed, then register them with gcm
		AccessActivity.instance.notificationsEnabled=isChecked;
		// The comparison is against the last value acted on, first captured in onCreate. For
		// example, starting enabled and switching off calls unregister, and switching back
		// on then registers again.
		if(notificationsEnabled != isChecked){
			notificationsEnabled = isChecked;
			if(isChecked){
				GcmRegistrar.register();
			}else{
				GcmRegistrar.unregister();
			}
		}
	}

}
