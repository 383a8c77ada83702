/*
 * Registration screen: it logs a screen view, fetches the province list over the network and,
 * after local field checks and acceptance of the terms, sends the sign-up request. Results come
 * back later as event-bus events, which are handled only between onStart and onStop. The province
 * event fills the spinner and the shared province list. The registration event either opens the
 * main screen in a fresh task or shows an error toast. The confirm dialog depends on that shared
 * list, so a tap before the provinces arrive only shows an error, and a connectivity change
 * restarts the screen, which downloads the provinces again.
 */
package com.jallevan.Quantofa.Activities.Authentication;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.AppCompatButton;
import android.text.InputFilter;
import android.text.Spanned;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.ArrayAdapter;
import android.widget.Spinner;
import android.widget.Toast;

import com.jallevan.Quantofa.Activities.Browser.BrowserActivity;
import com.jallevan.Quantofa.Activities.Main.MainActivity;
import com.jallevan.Quantofa.Events.Auth.UserWasRegisteredEvent;
import com.jallevan.Quantofa.Events.Network.ConnectivityWasChangedEvent;
import com.jallevan.Quantofa.Events.User.ProvinceWereDownloaded;
import com.jallevan.Quantofa.Items.JalleVanAd;
import com.jallevan.Quantofa.Items.Province;
import com.jallevan.Quantofa.Libraries.LoginNetworkManager;
import com.jallevan.Quantofa.Libraries.Quantofa;
import com.jallevan.Quantofa.Libraries.RegistrationNetworkManager;
import com.jallevan.Quantofa.R;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.mikepenz.materialize.color.Material;
import com.rengwuxian.materialedittext.MaterialEditText;

import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

public class RegistrationActivity extends AppCompatActivity {
	// Spinner Province
	Spinner spnrProvince;
	/**
	 * Name preselected in the spinner when the downloaded list contains it, matched exactly with
	 * case included.
	 */
	private String defaultProvince = "Bergamo";

	// Eventbus
	protected List<Province> province;

	// Edittexts
	MaterialEditText email;
	MaterialEditText password;
	MaterialEditText first_name;
	MaterialEditText last_name;

	// Tracking
	private Tracker mTracker;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_registration);

		// Tracking
		Quantofa application = (Quantofa) MainActivity.mainActivity.getApplication();
		// The tracker comes from the application object reached through MainActivity's static
		// instance, so a screen view is sent on each creation, including each restart after a
		// connectivity change.
		mTracker = application.getDefaultTracker();
		mTracker.setScreenName("Registrazione");
		mTracker.send(new HitBuilders.ScreenViewBuilder().build());

		// Setup UI touch event handler
		setupUI(findViewById(R.id.registrationActivityMainLayout));

		// Colors and tint
		AppCompatButton btnSignupConfirmation = (AppCompatButton) findViewById(R.id.btnSignupConfirmation);
		// A single empty state set matches every view state, so the button gets the same blue
		// whether pressed, disabled or idle.
		ColorStateList colorStateList = new ColorStateList(
				new int[][]{
						new int[]{}
				},
				new int[]{
						Material.Blue._600.getAsColor()
				}
		);
		btnSignupConfirmation.setSupportBackgroundTintList(colorStateList);

		// Download Province
		RegistrationNetworkManager registrationNetworkManager = new RegistrationNetworkManager(this);
		// The result arrives later as a ProvinceWereDownloaded event, handled by onEvent only
		// while the activity is registered on the bus.
		registrationNetworkManager.downloadProvince();

		// [TESTO] Terms & Conditions button
		AppCompatButton btnSignupTerms = (AppCompatButton) findViewById(R.id.btnSignupTerms);
		// Opens the terms page in the in-app browser by passing its address in the url extra that
		// BrowserActivity reads.
		btnSignupTerms.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(RegistrationActivity.this, BrowserActivity.class);
				intent.putExtra("url", "http://www.app-terms.example/termini-e-condizioni/?exclude-menu=219055be7feecf287615d5a930e01346");
				startActivity(intent);
			}
		});

		// Text fields
		email = (MaterialEditText) findViewById(R.id.txtSignupEmail);
		password = (MaterialEditText) findViewById(R.id.txtSignupPassword);
		first_name = (MaterialEditText) findViewById(R.id.txtSignupFirstName);
		last_name = (MaterialEditText) findViewById(R.id.txtSignupLastName);

		// Filters
		setFilters();

		// [REGISTRAZIONE] Registrati button
		btnSignupConfirmation.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Connectivity is checked before validation, so a tap while offline shows only the
				// connection toast.
				if (!Quantofa.connected()) {
					Toast.makeText(RegistrationActivity.this, getString(R.string.connection_lost), Toast.LENGTH_LONG).show();
				} else {
					// Validation runs before the dialog, and the request is sent only after the
					// user taps the positive button.
					if (validateFields()) {
						// [TESTO] Alert
						new AlertDialog.Builder(RegistrationActivity.this)
								.setTitle("Registrazione")
								.setMessage("Proseguendo dichiari di aver letto e accettato i termini e condizioni di utilizzo.")
								.setPositiveButton("ACCETTO", new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog, int which) {
										// Without the provinces (still loading, or their download
										// failed) there is no province to send.
										if (province == null) {
											Toast.makeText(RegistrationActivity.this, getString(R.string.generic_error), Toast.LENGTH_LONG).show();
											return;
										}
										RegistrationNetworkManager registrationNetworkManager = new RegistrationNetworkManager(RegistrationActivity.this);
										// The spinner adapter was built from this same list in the
										// same order, so the selected position maps straight to
										// the province's ID; the spinner is assigned together with
										// the list, so it is set whenever the list is.
										registrationNetworkManager.register(email.getText().toString(), password.getText().toString(), first_name.getText().toString(), last_name.getText().toString(), getProvinceID(spnrProvince.getSelectedItemPosition()));
									}
								})
								.setNegativeButton("ANNULLA", new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog, int which) {
									}
								})
								.setIcon(android.R.drawable.ic_dialog_alert)
								.show();
					}
				}
			}
		});
	}

	/**
	 * One shared filter rejects spaces in all four fields, so first and last names cannot contain
	 * spaces either.
	 */
	private void setFilters() {
		InputFilter filterSpaces = new InputFilter() {
			public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
				for (int i = start; i < end; i++) {
					if (Character.isSpaceChar(source.charAt(i))) {
						// Returning an empty string drops the whole inserted chunk, not only the
						// space: pasting "a b" inserts nothing.
						return "";
					}
				}
				// Null keeps the input as typed.
				return null;
			}
		};
		email.setFilters(new InputFilter[]{filterSpaces});
		password.setFilters(new InputFilter[]{filterSpaces});
		first_name.setFilters(new InputFilter[]{filterSpaces});
		last_name.setFilters(new InputFilter[]{filterSpaces});
	}

	/**
	 * Requires the provinces to be loaded; position is a spinner index into that list.
	 */
	public int getProvinceID(int position){
		return province.get(position).getID();
	}

	/**
	 * Checks the fields in a fixed order and stops at the first failure, shaking that field and
	 * showing one toast, so only one problem is reported per tap.
	 */
	private Boolean validateFields() {
		// Variables
		Animation validationFailure = AnimationUtils.loadAnimation(this, R.anim.shake);
		Boolean out = false;

		if (!LoginNetworkManager.validateEmail(email.getText().toString())) {
			email.startAnimation(validationFailure);
			Toast.makeText(this, getString(R.string.email_validation_failure), Toast.LENGTH_LONG).show();
		} else if (password.getText().toString().equals("")) {
			password.startAnimation(validationFailure);
			Toast.makeText(this, getString(R.string.password_must_be_provided), Toast.LENGTH_LONG).show();
		} else if (password.getText().length() < 6) {
			password.startAnimation(validationFailure);
			Toast.makeText(this, getString(R.string.password_too_short), Toast.LENGTH_LONG).show();
		} else if (first_name.getText().length() < 3 || first_name.getText().length() > 30) {
			first_name.startAnimation(validationFailure);
			Toast.makeText(this, getString(R.string.first_name_length), Toast.LENGTH_LONG).show();
		} else if (last_name.getText().length() < 3 || last_name.getText().length() > 30) {
			last_name.startAnimation(validationFailure);
			Toast.makeText(this, getString(R.string.last_name_length), Toast.LENGTH_LONG).show();
		} else {
			out = true;
		}

		return out;
	}

	@Override
	public void onStart() {
		super.onStart();
		// Because registration happens in onStart and removal in onStop, events posted while the
		// activity is stopped are not delivered here.
		EventBus.getDefault().register(this);
	}

	@Override
	public void onStop() {
		EventBus.getDefault().unregister(this);
		super.onStop();
	}

	/**
	 * On success it fills the spinner from the downloaded list and keeps the list itself for ID
	 * lookup; on failure only a toast is shown and any earlier list stays in place.
	 */
	@Subscribe
	public void onEvent(ProvinceWereDownloaded event) {
		// Check if was successfull
		if (!event.getSuccess()) {
			Toast.makeText(this, getString(R.string.generic_error), Toast.LENGTH_LONG).show();
		} else {
			//Add the province in the SpinnerView
			province = event.getProvince();
			String[] province_name = new String[province.size()];

			// Convert list in String[]
			int i = 0;
			// Stays 0 when the default name is absent, so the first province is preselected; with
			// duplicate names the last match wins.
			int idxDefaultProvince = 0;
			for (Province prov : province) {
				province_name[i++] = prov.getName();
				if (prov.getName().equals(defaultProvince)) {
					// i was already incremented for this entry, so i - 1 is its index: with
					// [Milano, Bergamo], Bergamo sets i to 2 and the index to 1.
					idxDefaultProvince = i - 1;
				}
			}

			ArrayAdapter<String> arrayAdapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, province_name);
			arrayAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
			spnrProvince = (Spinner) findViewById(R.id.spnrProvince);
			spnrProvince.setAdapter(arrayAdapter);
			spnrProvince.setSelection(idxDefaultProvince);
		}
	}

	/**
	 * Walks the view tree depth-first so that touching any view other than a text field hides the
	 * keyboard.
	 */
	public void setupUI(View view) {
		//Set up touch listener for non-text box views to hide keyboard.
		if (!(view instanceof MaterialEditText)) {
			view.setOnTouchListener(new View.OnTouchListener() {
				public boolean onTouch(View v, MotionEvent event) {
					RegistrationActivity.hideSoftKeyboard(RegistrationActivity.this);
					// Returning false leaves the touch unconsumed, so buttons and other views
					// still handle it normally.
					return false;
				}
			});
		}

		//If a layout container, iterate over children and seed recursion.
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				View innerView = ((ViewGroup) view).getChildAt(i);
				setupUI(innerView);
			}
		}
	}

	public static void hideSoftKeyboard(Activity activity) {
		//Hide keyboard
		try {
			InputMethodManager inputMethodManager = (InputMethodManager) activity.getSystemService(Activity.INPUT_METHOD_SERVICE);
			// getCurrentFocus returns null when no view has focus; the resulting exception is
			// caught and the call then does nothing.
			inputMethodManager.hideSoftInputFromWindow(activity.getCurrentFocus().getWindowToken(), 0);
		} catch (NullPointerException e) {
		}
	}

	@Subscribe
	public void onEvent(UserWasRegisteredEvent event) {
		// Status "ok" opens the main screen, "validation" reports an email problem, and any other
		// value shows a generic error.
		if (event.getStatus().equals("ok")) {
			Intent intent = new Intent(RegistrationActivity.this, MainActivity.class);
			JalleVanAd jallevan_ad = null;
			intent.putExtra("jallevan_ad", jallevan_ad);
			// A new task without the login screen that opened this one, so Back from the main
			// screen leaves the app.
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
			startActivity(intent);
			finish();
		} else if (event.getStatus().equals("validation")) {
			Toast.makeText(this, getString(R.string.registration_email_error), Toast.LENGTH_LONG).show();
		} else {
			Toast.makeText(this, getString(R.string.generic_error), Toast.LENGTH_LONG).show();
		}
	}

	@Subscribe
	public void onEvent(ConnectivityWasChangedEvent event) {
		// Reload the activity
		finish();
		// finish comes before relaunching with the same intent, so one new instance replaces this
		// one and repeats the province download and the screen-view hit.
		startActivity(getIntent());
	}
}
