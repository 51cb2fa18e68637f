/*
 * Runs one non-cancelable Firebase email/password sign-in dialog that switches between login,
 * register, email-verification and password-restore layouts. show() reads the instance's geo_login
 * settings and opens register when the activity has an instance, otherwise login. Each show*
 * method wires its buttons and calls showLayout to swap the visible layout. The single shared
 * object keeps the current activity, the dialog, the mode flags and the last validated email and
 * password; later layouts prefill that email and login() signs in with both. A verified sign-in
 * ends in loginOk, which closes the dialog through back() and asks known activity types to
 * refresh.
 */
package com.pellatec.view;

import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pellatec.R;
import com.pellatec.activity.MenuActivity;
import com.pellatec.activity.PreferencesActivity;
import com.pellatec.activity.SelectInstanceActivity;
import com.pellatec.dao.Dao;
import com.pellatec.model.GeoInstance;
import com.pellatec.model.Instance;
import com.pellatec.service.GeoDataService;
import com.pellatec.utils.JsonUtils;
import com.pellatec.utils.StringUtils;
import com.pellatec.utils.Utils;
import com.pellatec.utils.ViewUtils;
import com.pellatec.utils.generic.Constants;
import com.pellatec.utils.generic.GenericActivity;
import com.pellatec.utils.generic.Logger;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.android.material.textfield.TextInputLayout;
import com.google.firebase.auth.AuthResult;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.auth.UserProfileChangeRequest;
import com.orhanobut.dialogplus.DialogPlus;
import com.orhanobut.dialogplus.ViewHolder;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

public class LoginView {

	/**
	 * Single shared object, so the dialog stays tied to the last activity passed to show() until
	 * another activity calls it.
	 */
	private static final LoginView INSTANCE = new LoginView();

	private GenericActivity activity;
	private DialogPlus dialog;
	private View content;
	private ImageView exit;
	/**
	 * Entity id from geo_login.entity; it selects the extra register fields and is stored with the
	 * user record. It is null without an instance.
	 */
	private String entityId;
	/**
	 * Last email and password accepted by getEmail and getPassword. login() signs in with these
	 * fields, so one of those validators must run first.
	 */
	private String email = "";
	private String password = "";
	private int color;
	/**
	 * Mode flags read by back(): isLogin marks the login layout, and isRegister marks the register
	 * layout or a finished sign-in. Both are false in the verify and restore layouts.
	 */
	private boolean isLogin = false;
	private boolean isRegister = false;
	/**
	 * When true, the register layout has no exit button, and back() will not close the dialog
	 * while no user is signed in. It is always true without an instance.
	 */
	private boolean loginRequired = false;
	private Map<String, TextInputLayout> inputs = new HashMap<>();

	private LoginView() {
	}

	public static LoginView getInstance() {
		return INSTANCE;
	}

	public void show(GenericActivity activity) {
		// A repeat call for the same activity while the dialog is open does nothing, so the
		// current layout and any typed text survive.
		if (dialog != null && dialog.isShowing() && activity == this.activity) {
			return;
		}
		if (activity.hasInstance()) {
			Instance instance = activity.getInstance();
			loginRequired = JsonUtils.getBoolean(instance.getData(), "geo_login.required");
			entityId = JsonUtils.getString(instance.getData(), "geo_login.entity");

			// With login disabled no dialog is built, and a dialog left open from before stays as
			// it was.
			if (JsonUtils.getBoolean(instance.getData(), "geo_login.disabled")) {
				return;
			}

			GeoInstance geoInstance = instance.get();
			// The loginShown flag is written and persisted through the DAO only the first time.
			if (!geoInstance.loginShown) {
				geoInstance.loginShown = true;
				Dao.instances().put(geoInstance);
			}
		} else {
			loginRequired = true;
			entityId = null;
		}

		// A dialog still open on another activity is closed, so that only this one acts.
		if (dialog != null && dialog.isShowing()) {
			dialog.dismiss();
		}
		this.activity = activity;
		color = Constants.COLOR_BLUE;

		content = LayoutInflater.from(activity).inflate(R.layout.login, null, false);
		// setCancelable(false) stops the back key and outside taps from closing the dialog. Within
		// this class it closes only through back() or a later show().
		dialog = DialogPlus.newDialog(activity)
				.setContentHolder(new ViewHolder(content))
				.setOverlayBackgroundResource(R.color.blue_dark)
				.setContentBackgroundResource(R.color.blue_dark)
				.setGravity(Gravity.TOP)
				.setCancelable(false)
				.create();
		dialog.show();

		exit = content.findViewById(R.id.exit);
		exit.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				back();
			}
		});

		if (activity.hasInstance()) {
			showRegister();
		} else {
			showLogin();
		}
	}

	/**
	 * Signs out first, so any sign-in has to be completed again from this layout. The email field
	 * is prefilled from the last validated email.
	 */
	private void showLogin() {
		isLogin = true;
		isRegister = false;
		logout();

		TextView loginTitleView = content.findViewById(R.id.login_title);
		Utils.setFontCatamaranBold(activity, loginTitleView);

		EditText loginEmailInput = content.findViewById(R.id.login_email);
		loginEmailInput.setText(email);

		Button loginButton = content.findViewById(R.id.login);
		ViewUtils.setShapeColor(loginButton, color);
		Utils.setFontCatamaranBold(activity, loginButton);

		TextView loginPasswordLost = content.findViewById(R.id.login_password_lost);
		loginPasswordLost.setTextColor(color);
		Utils.setFontCatamaranBold(activity, loginPasswordLost);

		loginPasswordLost.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showRestorePassword();
			}
		});

		loginButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				clickLogin();
			}
		});

		showLayout(R.id.layout_login);
	}

	/**
	 * Each validator shows a toast and returns null on a bad field. The validators also store the
	 * values that login() sends.
	 */
	private void clickLogin() {
		if (getEmail(R.id.login_email) == null) return;
		if (getPassword(R.id.login_password) == null) return;

		Utils.showLoading(activity);

		login(new OnCompleteListener<AuthResult>() {
			@Override
			public void onComplete(Task<AuthResult> task) {
				Utils.hideLoading();

				// isLoginOk returns true for any successful sign-in that has a current user,
				// verified or not, and then moves on by itself. The failure toast covers every
				// other case.
				if (isLoginOk(task, null)) return;

				Utils.showToast(activity, R.string.login_failure);
			}
		});
	}

	private void login(OnCompleteListener<AuthResult> listener) {
		FirebaseAuth.getInstance().signInWithEmailAndPassword(email, password).addOnCompleteListener(activity, listener);
	}

	/**
	 * On success with a current user, sets the display name from data's "name" in the background
	 * and only logs a failure. It saves data as a user record when there is an instance. It then
	 * completes through loginOk, or for an unverified user switches to the verify layout. It
	 * returns true in all of these cases. Otherwise it logs any exception and returns false, so
	 * the caller shows its own message.
	 */
	private boolean isLoginOk(Task<AuthResult> task, Map<String, Object> data) {
		if (task.isSuccessful()) {
			FirebaseUser firebaseUser = FirebaseAuth.getInstance().getCurrentUser();
			if (firebaseUser != null) {
				String name = data != null ? (String)data.get("name") : null;
				if (StringUtils.isNotBlank(name)) {
					UserProfileChangeRequest profileUpdates = new UserProfileChangeRequest.Builder()
							.setDisplayName(name)
							.build();
					firebaseUser.updateProfile(profileUpdates)
							.addOnCompleteListener(new OnCompleteListener<Void>() {
								@Override
								public void onComplete(Task<Void> task) {
									if (task.getException() != null) {
										Logger.w("Save name failure", task.getException());
									}
								}
							});
				}

				// Registration data is stored as a "user" record of the instance
				if (data != null) {
					if (activity.hasInstance()) {
						Instance instance = activity.getInstance();
						// These keys are added to the caller's map, so the stored record holds the
						// auth email, entity id and instance id next to the typed fields.
						data.put("user_name", firebaseUser.getEmail());
						data.put("entity", entityId);
						data.put("instance", instance.getId());
						GeoDataService.getInstance().saveGeoData(activity, data, "user");
					}
				} else if (StringUtils.isNotBlank(entityId)) {
				}

				if (Utils.isUserVerified(activity, firebaseUser)) {
					loginOk();
				} else {
					Logger.w("User not verified yet");
					sendEmailVerification();
				}

				return true;
			}
		}

		if (task.getException() != null) {
			Logger.w("Login failure: " + task.getException().getMessage());
		}
		return false;
	}

	/**
	 * Sets register mode so that back() takes its closing branch instead of switching layouts.
	 */
	private void loginOk() {
		Logger.i("Login success");
		GeoDataService.getInstance().saveUser(activity, true);
		isRegister = true;
		isLogin = false;
		back();
	}

	private void logout() {
		FirebaseAuth.getInstance().signOut();
	}

	/**
	 * Builds the register layout with an optional geo_login.title, a name field plus entity
	 * fields, and buttons to register or switch to login. It signs out first, as showLogin does.
	 */
	private void showRegister() {
		isRegister = true;
		isLogin = false;
		logout();

		TextView registerTitleView = content.findViewById(R.id.register_title);
		Utils.setFontCatamaranBold(activity, registerTitleView);
		if (activity.hasInstance()) {
			String title = JsonUtils.getString(activity.getInstance().getData(), "geo_login.title");
			if (StringUtils.isNotBlank(title)) {
				registerTitleView.setText(title);
			}
		}

		TextView registerTitle2View = content.findViewById(R.id.register_title2);
		Utils.setFontCatamaranBold(activity, registerTitle2View);

		LinearLayout layoutFields = content.findViewById(R.id.layout_fields);
		// Clearing both the map and the container keeps fields from doubling when this layout is
		// shown again.
		if (inputs.size() > 0) {
			inputs.clear();
			layoutFields.removeAllViews();
		}
		inputs.put("name", ViewUtils.createInput(activity, layoutFields, Utils.getText(activity, R.string.name)));
		// One extra input per text column of the configured entity
		if (StringUtils.isNotBlank(entityId) && activity.hasInstance()) {
			Instance instance = activity.getInstance();
			Object entity = instance.getEntity(entityId);
			if (entity != null) {
				for (Object column : JsonUtils.getList(entity, "columns")) {
					String type = JsonUtils.getString(column, "type");
					// Only string and text columns get a field. The hint is the instance's
					// translation of the column name.
					if ("string".equals(type) || "text".equals(type)) {
						String columnName = JsonUtils.getString(column, "name");
						String hint = instance.getGeoTranslation(entityId, columnName, true);
						inputs.put(columnName, ViewUtils.createInput(activity, layoutFields, hint));
					}
				}
			}
		}

		EditText registerEmailInput = content.findViewById(R.id.register_email);
		registerEmailInput.setText(email);

		Button registerButton = content.findViewById(R.id.register);
		ViewUtils.setShapeColor(registerButton, color);
		Utils.setFontCatamaranBold(activity, registerButton);

		Button registerLoginButton = content.findViewById(R.id.register_login);
		registerLoginButton.setTextColor(color);
		ViewUtils.setShapeBorderColor(registerLoginButton, color);
		Utils.setFontCatamaranBold(activity, registerLoginButton);

		registerButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				clickRegister();
			}
		});

		registerLoginButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showLogin();
			}
		});

		showLayout(R.id.layout_register);
	}

	/**
	 * The first blank field, in HashMap order, stops with a toast. Email and password are
	 * validated into the fields before the account is created.
	 */
	private void clickRegister() {
		Map<String, Object> data = new HashMap<>();
		for (String columnName : inputs.keySet()) {
			String value = inputs.get(columnName).getEditText().getText().toString();
			if (StringUtils.isBlank(value)) {
				Utils.showToast(activity, R.string.all_fields_required);
				return;
			}
			data.put(columnName, value);
		}

		String email = getEmail(R.id.register_email);
		if (email == null) return;
		String password = getPassword(R.id.register_password);
		if (password == null) return;

		Utils.showLoading(activity);

		FirebaseAuth.getInstance().createUserWithEmailAndPassword(email, password).addOnCompleteListener(new OnCompleteListener<AuthResult>() {
			@Override
			public void onComplete(Task<AuthResult> task) {
				Utils.hideLoading();

				// Errors are told apart by their exception message text. A malformed email only
				// shows a toast and keeps the layout.
				if (task.getException() != null && task.getException().getMessage().contains("email address is badly formatted")) {
					Utils.showToast(activity, R.string.email_invalid);
					return;
				}

				// Existing account: try to sign in with the given credentials instead
				if (task.getException() != null && task.getException().getMessage().contains("email address is already in use")) {
					Utils.showLoading(activity);
					// Signs in with the fields just set by the validators. If the password does
					// not match, a toast is shown and the restore layout opens.
					login(new OnCompleteListener<AuthResult>() {
						@Override
						public void onComplete(Task<AuthResult> task) {
							Utils.hideLoading();
							if (isLoginOk(task, data)) return;
							Utils.showToast(activity, R.string.register_account_exist);
							showRestorePassword();
						}
					});
					return;
				}

				// A newly created account takes the same path as a sign-in: the data is saved and
				// verification is checked.
				if (isLoginOk(task, data)) return;

				Utils.showToast(activity, R.string.error);
			}
		});
	}

	/**
	 * Sends a verification mail to the current user and shows the verify layout. It does nothing
	 * when nobody is signed in. The resend button calls this again, which mails again and rebuilds
	 * the same layout.
	 */
	private void sendEmailVerification() {
		FirebaseUser user = FirebaseAuth.getInstance().getCurrentUser();
		if (user == null) return;

		user.sendEmailVerification();

		isRegister = false;
		isLogin = false;

		TextView verifyTitleView = content.findViewById(R.id.verify_title);
		Utils.setFontCatamaranBold(activity, verifyTitleView);

		Button verifyDoneButton = content.findViewById(R.id.verify_done);
		ViewUtils.setShapeColor(verifyDoneButton, color);
		Utils.setFontCatamaranBold(activity, verifyDoneButton);

		Button verifyResendButton = content.findViewById(R.id.verify_resend);
		verifyResendButton.setTextColor(color);
		ViewUtils.setShapeBorderColor(verifyResendButton, color);
		Utils.setFontCatamaranBold(activity, verifyResendButton);

		verifyDoneButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				clickEmailVerified();
			}
		});

		verifyResendButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				sendEmailVerification();
			}
		});

		showLayout(R.id.layout_verify);
	}

	/**
	 * Signs in again with the stored email and password. Success with a user from Utils.getUser
	 * completes the login; anything else shows the not-verified toast.
	 */
	private void clickEmailVerified() {
		Utils.showLoading(activity);

		login(new OnCompleteListener<AuthResult>() {
			@Override
			public void onComplete(Task<AuthResult> task) {
				Utils.hideLoading();

				FirebaseUser user = Utils.getUser(activity);

				if (task.isSuccessful() && user != null) {
					loginOk();
					return;
				}

				if (task.getException() != null) {
					Logger.w("Login failure: " + task.getException().getMessage());
				}
				Utils.showToast(activity, R.string.register_not_verified);
			}
		});
	}

	private void showRestorePassword() {
		isRegister = false;
		isLogin = false;

		TextView restoreTitleView = content.findViewById(R.id.restore_title);
		Utils.setFontCatamaranBold(activity, restoreTitleView);

		EditText restoreEmailInput = content.findViewById(R.id.restore_email);
		restoreEmailInput.setText(email);

		Button restoreButton = content.findViewById(R.id.restore);
		ViewUtils.setShapeColor(restoreButton, color);
		Utils.setFontCatamaranBold(activity, restoreButton);

		restoreButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				clickRestorePassword();
			}
		});

		showLayout(R.id.layout_restore);
	}

	/**
	 * On success it returns to login, and a malformed email keeps this layout. Any other failure
	 * is treated as a missing account and opens register.
	 */
	private void clickRestorePassword() {
		String email = getEmail(R.id.restore_email);
		if (email == null) return;

		Utils.showLoading(activity);

		FirebaseAuth.getInstance().sendPasswordResetEmail(email)
				.addOnCompleteListener(new OnCompleteListener<Void>() {
					@Override
					public void onComplete(Task<Void> task) {
						Utils.hideLoading();

						if (task.isSuccessful()) {
							Utils.showToast(activity, R.string.password_restore_ok);
							showLogin();
							return;
						}

						if (task.getException() != null && task.getException().getMessage().contains("email address is badly formatted")) {
							Utils.showToast(activity, R.string.email_invalid);
							return;
						}

						if (task.getException() != null) {
							Logger.w("Restore failure: " + task.getException().getMessage());
						}
						Utils.showToast(activity, R.string.register_no_account);
						showRegister();
					}
				});
	}

	/**
	 * Lowercases with Locale.ROOT and trims the text. A blank result shows a toast and returns
	 * null; otherwise the value is also kept in the email field for prefill and for login().
	 */
	private String getEmail(int viewId) {
		EditText emailInput = content.findViewById(viewId);

		String email = emailInput.getText().toString().toLowerCase(Locale.ROOT).trim();
		if (StringUtils.isBlank(email)) {
			Utils.showToast(activity, R.string.email_required);
			return null;
		}

		this.email = email;
		return email;
	}

	/**
	 * Rejects blank passwords and any shorter than 6 characters. For example, "abc12" (5
	 * characters) gives a toast and null, while "abc123" passes and is stored for login().
	 */
	private String getPassword(int viewId) {
		EditText passwordInput = content.findViewById(viewId);

		String password = passwordInput.getText().toString();
		if (StringUtils.isBlank(password) || password.length() < 6) {
			Utils.showToast(activity, R.string.password_required);
			return null;
		}

		this.password = password;
		return password;
	}

	/**
	 * The exit button is hidden on register when login is required, and on every layout when there
	 * is no instance. In those cases the user cannot leave without signing in.
	 */
	private void showLayout(int id) {
		if ((loginRequired && id == R.id.layout_register) || !activity.hasInstance()) {
			exit.setVisibility(View.GONE);
		} else {
			exit.setVisibility(View.VISIBLE);
		}

		content.findViewById(R.id.layout_login).setVisibility(View.GONE);
		content.findViewById(R.id.layout_register).setVisibility(View.GONE);
		content.findViewById(R.id.layout_verify).setVisibility(View.GONE);
		content.findViewById(R.id.layout_restore).setVisibility(View.GONE);

		ViewUtils.fadeIn(activity, content.findViewById(id));
	}

	/**
	 * Reached from the exit button and from loginOk. In register mode it closes the dialog and
	 * refreshes menu, preferences or instance-selection activities, unless login is required and
	 * no user is signed in, in which case it shows login. From login it goes to register, and from
	 * verify or restore it goes to login.
	 */
	private void back() {
		if (isRegister) {
			if (loginRequired && Utils.getUser(activity) == null) {
				showLogin();
				return;
			}

			dialog.dismiss();

			if (activity instanceof MenuActivity) {
				((MenuActivity)activity).checks();
			}
			if (activity instanceof PreferencesActivity) {
				((PreferencesActivity)activity).refresh();
			}
			if (activity instanceof SelectInstanceActivity) {
				((SelectInstanceActivity)activity).refresh();
			}
			return;
		}
		if (isLogin) {
			showRegister();
		} else {
			showLogin();
		}
	}

}
