/*
 * Runs the account screens of the game menu. It picks a registration, login or profile-editing
 * layout from the saved "Moonga" preferences, checks the form input, and sends register, login,
 * profile-update and password-reset requests through the MoongaAPI singleton. Form values are
 * placed on the shared PlayBox player before each request. The anonymous MoongaFunctionResult
 * callbacks close the progress box, then either save the player's login, password and email to
 * preferences or roll the player back from them, and show the outcome in a DialogBox. Each
 * init*View method inflates a layout, rebinds the widget fields and sends clicks and keyboard Done
 * actions to onClick and onEditorAction.
 */
package prilador.client.gaming.moonga.android;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import java.util.Timer;
import java.util.TimerTask;

import prilador.client.android.gui.util.DialogBox;
import prilador.client.android.gui.util.ProgressBox;
import prilador.client.android.util.AndroidResources;
import prilador.client.android.util.FontStyle;
import prilador.client.android.util.Log;
import prilador.client.android.util.Preferences;
import prilador.client.gaming.moonga.android.api.LoginProcess;
import prilador.client.gaming.moonga.android.api.MoongaAPI;
import prilador.client.gaming.moonga.android.api.MoongaAPIUnlogged;
import prilador.client.gaming.moonga.android.api.MoongaFunctionResult;
import prilador.client.gaming.moonga.android.api.PlayBox;

/**
 * Class for the profile view. It can be used to register, login, etc.
 */
public class MoongaProfile extends AbstractView implements
		View.OnClickListener, TextView.OnEditorActionListener {

	/** Dialog use to reset a player password */
	private Dialog dialog = null;
	
	/** Register view
	 *  */
	private Button alreadyHave = null;
	/**
	 * Bound by initRegisterView; clicking it runs register().
	 */
	private Button create = null;
	
	/** Login view
	 * */
	private Button login = null;
	/**
	 * Opens the reset-password dialog through resetPassword().
	 */
	private Button forgetPassword = null;
	/**
	 * Switches to the registration layout; initLoginView hides it once a pseudo other than
	 * "Unregistered" is saved.
	 */
	private Button newPlayer = null;
	
	/** Reset view
	 * */
	private Button resetSend = null;
	
	/** Profile view
	 * */
	private Button profileSave = null;
	/**
	 * Shares its onClick case with register_already_have, so it also swaps the content to the
	 * login layout.
	 */
	private Button profileClose = null;

	/**
	 * Newsletter choice on the registration form; when it is checked, register() refuses an empty
	 * email.
	 */
	private CheckBox newsLetterSubscribe = null;

	/**
	 * Registration inputs, replaced each time initRegisterView inflates the layout; until then
	 * they are null.
	 */
	private EditText registerUsername = null;
	private EditText registerPassword = null;
	private EditText registerConfirmPassword = null;
	private EditText registerEmail = null;
	/**
	 * Input of the reset-password dialog, replaced by each initResetPasswordView call.
	 */
	private EditText resetInfo = null;

	/**
	 * Login inputs, null until initLoginView runs; loginResult checks for null because it can fire
	 * while another layout is shown.
	 */
	private EditText loginUsername = null;
	private EditText loginPassword = null;

	/**
	 * Profile form; the username is display-only and is filled from the saved pseudo.
	 */
	private TextView profileUsername = null;
	private EditText profileOldPassword = null;
	private EditText profileNewPassword = null;
	private EditText profileConfirmPassword = null;
	private EditText profileEmail = null;

	/**
	 * Activity used for resources, preferences, dialogs and progress boxes; onClick also replaces
	 * its whole content view.
	 */
	private MenuActivity context = null;
	/**
	 * Layout chosen once by onCreate and returned by getView; the later setContentView switches in
	 * onClick do not update it.
	 */
	private View currentView = null;

	/** Callback to treat the reply to a reset password request */
	private MoongaFunctionResult resetPasswordResult = new MoongaFunctionResult() {

		// Closes the progress box opened by sendResetPassword before the result dialog replaces
		// it.
		@Override
		public void functionSucceeded(MoongaStatus status) {
			// An email has been sent
			ProgressBox.close();
			
			// No listener is passed, so OK only dismisses the dialog.
			DialogBox.show(
					context,
					AndroidResources.getString(context.getResources(),
							R.string.success),
					"Email was sent",
					AndroidResources.getString(context.getResources(),
							R.string.ok), null, null);
		}

		// Any failure reported by resetPassword ends here, whatever its status says.
		@Override
		public void functionFailed(MoongaStatus status) {
			// Failed to send an email to reset a password
			ProgressBox.close();
			
			DialogBox.show(
					context,
					AndroidResources.getString(context.getResources(),
							R.string.fail),
					"Memeber not found",
					AndroidResources.getString(context.getResources(),
							R.string.ok), null, null);
		}

	};
	
	/**
	 * Shared by the registration and profile-update success dialogs: the left-button callback
	 * leaves the current screen with onBackPressed, then starts a new LoginProcess login against
	 * the activity.
	 */
	private DialogBox.DialogBoxInterface reLogin = new DialogBox.DialogBoxInterface(){

		@Override
		public void onLeftClick() {
			context.onBackPressed();
			LoginProcess logger = new LoginProcess();
			logger.login(context);
		}

		// The right button is never supplied by the dialogs that use this listener.
		@Override
		public void onRightClick() {
			// Do nothing
		}
		
	};

	/** Callback to treat the reply to a registration request */
	private MoongaFunctionResult registerResult = new MoongaFunctionResult() {

		// Success path of register(): the values register() put on the player become the saved
		// account.
		@Override
		public void functionSucceeded(MoongaStatus status) {
			ProgressBox.close();
			
			// Once pseudo is saved with a value other than "Unregistered" and pass is non-empty,
			// the next onCreate shows the profile layout instead of registration.
			Preferences.saveStringValue(context, "Moonga", "pseudo", PlayBox
					.getInstance().getPlayer().getLogin());
			Preferences.saveStringValue(context, "Moonga", "pass", PlayBox
					.getInstance().getPlayer().getPassword());
			Preferences.saveStringValue(context, "Moonga", "email", PlayBox
					.getInstance().getPlayer().getEmail());

			// Passes reLogin, so confirming logs in with the new account.
			DialogBox
					.show(context,
							AndroidResources.getString(
									context.getResources(), R.string.success),
							AndroidResources
									.getString(context.getResources(),
											R.string.register_succeeded),
							AndroidResources.getString(
									context.getResources(), R.string.ok),
							null, reLogin);
		}

		// Failure path of register(): undoes the player changes, then explains the refusal.
		@Override
		public void functionFailed(MoongaStatus status) {
			ProgressBox.close();
			
			// Login and password go back to the last saved values; the email and newsletter flag
			// set by register() stay on the player.
			PlayBox.getInstance().getPlayer().setLogin(
					Preferences.getStringValue(context, "Moonga", "pseudo"));
			PlayBox.getInstance().getPlayer().setPassword(
					Preferences.getStringValue(context, "Moonga", "pass"));

			// Messages from each status parameter are joined in order. For example, password "TOO
			// SHORT" and nickname "ALREADY TAKEN" give the too-short text, a space, then the
			// username-not-available text.
			String messages = "";
			String tempString = null;

			// Any non-null "register" parameter counts as an existing account; its value is not
			// examined.
			if (status.getParameter("register") != null) {
				messages += AndroidResources.getString(
						context.getResources(), R.string.already_registered);
			}

			// Only the three listed password codes add text; any other value adds nothing.
			tempString = (String) status.getParameter("password");
			if (tempString != null) {
				if (tempString.equals("NOT ALPHANUM")) {
					messages += AndroidResources
							.getString(
									context.getResources(),
									R.string.password_invalid_characters)
							+ " ";
				} else if (tempString.equals("TOO SHORT")) {
					messages += AndroidResources.getString(
							context.getResources(),
							R.string.password_too_short)
							+ " ";
				} else if (tempString.equals("FORBIDDEN")) {
					messages += AndroidResources.getString(
							context.getResources(), R.string.password_forbidden)
							+ " ";
				}
			}

			// Nickname codes are checked last, so their text ends the message.
			tempString = (String) status.getParameter("nickname");
			if (tempString != null) {
				if (tempString.equals("ALREADY TAKEN")) {
					messages += AndroidResources.getString(
							context.getResources(),
							R.string.username_not_available);
				} else if (tempString.equals("NOT ALPHANUM")) {
					messages += AndroidResources.getString(
							context.getResources(),
							R.string.username_invalid_characters);
				}
			}

			// The title joins the "registration" and "fail" strings with a space; if no known code
			// matched, the body is empty.
			DialogBox.show(context, AndroidResources.getString(
					context.getResources(), R.string.registration)
					+ " " + AndroidResources.getString(context.getResources(), R.string.fail), messages, AndroidResources.getString(context.getResources(), R.string.ok), null, null);
		}

	};

	/** Callback to treat the reply to a login request */
	private MoongaFunctionResult loginResult = new MoongaFunctionResult() {

		// Success path of login(): LoginProcess is unlocked first, so the lock is released before
		// any dialog is shown.
		@Override
		public void functionSucceeded(MoongaStatus status) {
			//Unlock the LoginProcess
			LoginProcess.unLockLoginProcess();
			
			ProgressBox.close();
			// Only password and pseudo are saved here; the saved email is left untouched.
			Preferences.saveStringValue(context, "Moonga", "pass", PlayBox
					.getInstance().getPlayer().getPassword());
			Preferences.saveStringValue(context, "Moonga", "pseudo", PlayBox
					.getInstance().getPlayer().getLogin());

			// OK on the success dialog leaves the profile screen through onBackPressed.
			DialogBox.DialogBoxInterface method = new DialogBox.DialogBoxInterface() {

				@Override
				public void onRightClick() {
				}

				@Override
				public void onLeftClick() {
					context.onBackPressed();
				}
			};
			DialogBox.show(context, AndroidResources.getString(
					context.getResources(), R.string.success),
					AndroidResources.getString(context.getResources(),
							R.string.logged_now), AndroidResources.getString(
							context.getResources(), R.string.ok), null, method);
		}

		// Failure path of login(): unlocks LoginProcess, restores the saved account and tells the
		// player.
		@Override
		public void functionFailed(MoongaStatus status) {
			//Unlock the LoginProcess
			LoginProcess.unLockLoginProcess();
			
			ProgressBox.close();
			
			// The typed credentials are dropped in favour of the last saved login and password.
			PlayBox.getInstance().getPlayer().setLogin(
					Preferences.getStringValue(context, "Moonga", "pseudo"));
			PlayBox.getInstance().getPlayer().setPassword(
					Preferences.getStringValue(context, "Moonga", "pass"));

			// The failure flag is cleared, then login is retried with the restored credentials;
			// its callback ignores both outcomes, so no second dialog appears.
			MoongaAPI.getInstance().setIsLoginFailed(false);
			MoongaAPI.getInstance().login(context, new MoongaFunctionResult() {

				@Override
				public void functionSucceeded(MoongaStatus status) {
					// do nothing
				}

				@Override
				public void functionFailed(MoongaStatus status) {
					// do nothing
				}
			});

			DialogBox.show(
					context,
					AndroidResources.getString(context.getResources(),
							R.string.fail),
					AndroidResources.getString(context.getResources(),
							R.string.invalid_password),
					AndroidResources.getString(context.getResources(),
							R.string.ok), null, null);

			// Clearing focus leaves neither text field active behind the failure dialog.
			if (loginPassword != null && loginUsername != null) {
				loginPassword.clearFocus();
				loginUsername.clearFocus();
			}
		}

	};

	/** Callback to treat the reply to a profile update request */
	private MoongaFunctionResult updateProfileResult = new MoongaFunctionResult() {

		// Success path of saveInfo(); the server reply decides whether the new password is kept.
		@Override
		public void functionSucceeded(MoongaStatus status) {
			ProgressBox.close();
			
			String str = (String) status.getParameter("new_password");
			String mess = "";
			
			Log.i("mess", str);
			
			// "UPDATED" in the new_password parameter keeps and saves the password saveInfo put on
			// the player. Any other value is shown in brackets in the message, and the player's
			// password returns to the saved one.
			if (str.equals("UPDATED")) {
				mess = "Profile saved";
				Preferences.saveStringValue(context, "Moonga", "pass",
						PlayBox.getInstance().getPlayer().getPassword());
			} else if (!str.equals("UPDATED")) {
				mess = "Keep your old password(" + str + ")";
				PlayBox.getInstance().getPlayer()
						.setPassword(
								Preferences.getStringValue(context, "Moonga",
										"pass"));
			}

			// The email from the form is saved in both branches.
			Preferences.saveStringValue(context, "Moonga", "email", PlayBox
					.getInstance().getPlayer().getEmail());

			// OK triggers reLogin, which logs in again with the player's current credentials.
			DialogBox.show(
					context,
					AndroidResources.getString(context.getResources(),
							R.string.success),
					mess,
					AndroidResources.getString(context.getResources(),
							R.string.ok), null, reLogin);
		}

		// Failure path of saveInfo(): only closes the progress box and reports an invalid old
		// password.
		@Override
		public void functionFailed(MoongaStatus status) {
			ProgressBox.close();
			
			DialogBox
					.show(context, AndroidResources.getString(
							context.getResources(), R.string.fail),
							AndroidResources.getString(
									context.getResources(),
									R.string.invalid_old_password),
							AndroidResources.getString(
									context.getResources(), R.string.ok), null,
							null);
		}

	};

	/**
	 * Constructor.
	 * 
	 * @param context
	 */
	public MoongaProfile(MenuActivity context, AbstractView parent) {
		// The context must be stored before onCreate, which reads preferences and inflates layouts
		// through it.
		super(parent);
		this.context = context;
		onCreate();
	}

	/**
	 * Init the profile view. If several views are used during the life of the
	 * profile view (ie several .inflate() in one called method), some init
	 * functions could be put here.
	 */
	public void onCreate() {

		// Saved pseudo "Unregistered" opens registration, even if a password is stored. A real
		// pseudo with an empty saved pass opens login. Otherwise the profile form opens.
		if (Preferences.getStringValue(context, "Moonga", "pseudo").equals(
				"Unregistered")) {
			currentView = initRegisterView();
		} else if (Preferences.getStringValue(context, "Moonga", "pass")
				.equals("")) {
			currentView = initLoginView();
		} else {
			currentView = initProfileView();
		}
	}

	@Override
	public void onClick(View v) {

		// The soft keyboard is hidden for every click, before the button-specific action.
		InputMethodManager imm = (InputMethodManager) context
				.getSystemService(Context.INPUT_METHOD_SERVICE);

		imm.hideSoftInputFromWindow(v.getWindowToken(), 0);

		// Cases are matched by view id, so any view with one of these ids that reports here gets
		// the same action.
		switch (v.getId()) {
		// Both cases replace the activity content with a newly inflated login layout.
		case R.id.register_already_have:
		case R.id.profile_close:

			context.setContentView(initLoginView());

			break;

		case R.id.profile_save:

			saveInfo();

			break;

		case R.id.login_login:

			login();

			break;

		case R.id.login_forget_password:

			resetPassword();

			break;

		case R.id.login_new_player:

			context.setContentView(initRegisterView());

			break;

		case R.id.register_create:

			register();

			break;

		case R.id.reset_send:

			// A blank or space-only entry is ignored, and the reset dialog stays open.
			if (!resetInfo.getText().toString().trim().equals("")) {
				sendResetPassword(resetInfo.getText().toString().trim());
			}

			break;

		}

	}

	@Override
	public boolean onEditorAction(TextView view, int actionId, KeyEvent event) {

		// Only the Done action is handled, and false is returned in every case, so the event is
		// not marked consumed.
		if (actionId == EditorInfo.IME_ACTION_DONE) {
			switch (view.getId()) {

			// Done on the last field of each form acts like that form's submit button.
			case R.id.login_password:

				login();

				break;

			case R.id.register_email:

				register();

				break;

			case R.id.reset_info:

				if (!resetInfo.getText().toString().trim().equals("")) {
					sendResetPassword(resetInfo.getText().toString().trim());
				}

				break;

			case R.id.profile_confirm:

				saveInfo();

				break;

			}
		}
		return false;
	}

	/**
	 * Compare the field with update requirement. Once the requirement are
	 * fulfilled, a message is sent to profile generating a reply handled by
	 * {@link #updateProfileResult}
	 */
	private void saveInfo() {

		// When the client is not logged in, nothing happens and no message is shown.
		if (MoongaAPI.getInstance().getCurrentState().isLogged()) {
			// The old password is required because it is the only value passed to updateProfile.
			if (profileOldPassword.getText().toString().trim().equals("")) {

				DialogBox
						.show(context,
								AndroidResources.getString(
										context.getResources(),
										R.string.warning),
								AndroidResources.getString(
										context.getResources(),
										R.string.password_not_null),
								AndroidResources.getString(
										context.getResources(), R.string.ok),
								null, null);

			} else {
				// New and confirm passwords must match after trimming. Both empty counts as a
				// match, so an empty new password can be sent.
				if (profileNewPassword
						.getText()
						.toString()
						.trim()
						.compareTo(
								profileConfirmPassword.getText().toString()
										.trim()) != 0) {

					DialogBox
							.show(context,
									AndroidResources.getString(
											context.getResources(),
											R.string.warning),
									AndroidResources.getString(
											context.getResources(),
											R.string.text_password_comp_failed),
									AndroidResources.getString(
											context.getResources(), R.string.ok),
									null, null);
				} else {

					// The new email and password go on the shared player before the request;
					// updateProfileResult later saves them or restores the password.
					PlayBox.getInstance().getPlayer()
							.setEmail(profileEmail.getText().toString().trim());
					PlayBox.getInstance().getPlayer().setPassword(
							profileNewPassword.getText().toString().trim());
					
					ProgressBox.show(context,
							R.layout.progress_box,
							"Moonga",
							AndroidResources.getString(context.getResources(),
									R.string.udapting_profile),true);
					// updateProfile receives only the trimmed old password and the callback.
					MoongaAPI.getInstance().updateProfile(
							profileOldPassword.getText().toString().trim(),
							updateProfileResult);
				}

			}
		}
	}

	/**
	 * Call {@link MoongaAPI#resetPassword(String, MoongaFunctionResult)} to
	 * send an email with a temp password to the player who forgot his password.
	 * This method shows a box explaining if the email was sent or not.
	 * 
	 * @param info
	 *            The username or the email of the player
	 */
	private void sendResetPassword(String info) {
		// The reset dialog is closed before the progress box opens, so the two never show at once.
		if (dialog != null) {
			dialog.dismiss();
			dialog = null;
		}
		
		ProgressBox.show(
				context,
				R.layout.progress_box,
				"Moonga",
				AndroidResources.getString(context.getResources(),
						R.string.sending_resetpassword), true);
		MoongaAPI.getInstance().resetPassword(info, resetPasswordResult);
	}

	/**
	 * This function is called when the forget password button is clicked in
	 * the login window. A dialog is shown to let player enter username or email
	 */
	private void resetPassword() {
		// Each call creates a new dialog and overwrites the previous reference with it.
		dialog = new Dialog(context, R.style.Dialog_NoTitle);
		dialog.setContentView(initResetPasswordView());
		dialog.show();
	}

	/**
	 * This function is called when the login button is clicked. The login and
	 * password given by the player are sent to {@link MoongaAPI#login}
	 */
	private void login() {

		// make sure user fills all fields
		if (!loginPassword.getText().toString().trim().equals("")
				&& !loginUsername.getText().toString().trim().equals("")) {

			// The trimmed credentials go on the shared player; loginResult saves them on success
			// or restores the saved ones on failure.
			PlayBox.getInstance().getPlayer().setLogin(
					loginUsername.getText().toString().trim());

			PlayBox.getInstance().getPlayer().setPassword(
					loginPassword.getText().toString().trim());

			// Reset the client to the unlogged state, and clear an earlier failure, before logging in
			MoongaAPI.getInstance().setCurrentState(new MoongaAPIUnlogged());
			// A failure flag left over from an earlier attempt is cleared.
			MoongaAPI.getInstance().setIsLoginFailed(false);

			ProgressBox.show(
					context,
					R.layout.progress_box,
					"Moonga",
					AndroidResources.getString(context.getResources(),
							R.string.connecting), true);
			// The reply is handled by loginResult.
			MoongaAPI.getInstance().login(context, loginResult);
		} else {
			
			// Shown when either login field is empty or only spaces.
			DialogBox.show(
							context,
							AndroidResources.getString(
									context.getResources(),
									R.string.warning),
							AndroidResources.getString(
									context.getResources(),
									R.string.text_username_password_isnotnull),
							AndroidResources.getString(context.getResources(),
									R.string.ok), null, null);
		}

	}

	/**
	 * this function is called when the create button is clicked. The usename,
	 * password and email are sent to {@link MoongaAPI#register}
	 */
	private void register() {
		
		// make sure user fills all fields
		if (!registerPassword.getText().toString().trim().equals("")
				&& !registerUsername.getText().toString().trim().equals("")) {

			// check if password are ok
			if (registerPassword
					.getText()
					.toString()
					.trim()
					.compareTo(
							registerConfirmPassword.getText().toString().trim()) != 0) {

				// A password mismatch stops registration before the player is changed.
				DialogBox
						.show(context,
								AndroidResources.getString(
										context.getResources(),
										R.string.warning),
								AndroidResources.getString(
										context.getResources(),
										R.string.text_password_comp_failed),
								AndroidResources.getString(
										context.getResources(), R.string.ok),
								null, null);
			}

			// We should check if the email is well written
			else if (newsLetterSubscribe.isChecked()
					&& registerEmail.getText().toString().equals("")) {

				// An email is required only when the newsletter box is checked; otherwise it may
				// stay empty.
				DialogBox.show(context, AndroidResources.getString(
						context.getResources(), R.string.warning),
						AndroidResources.getString(context.getResources(),
								R.string.fill_email), AndroidResources
								.getString(context.getResources(), R.string.ok),
						null, null);
			} else {
				// Everything seems to made sense
				// save the informations

				PlayBox.getInstance().getPlayer().setLogin(
						registerUsername.getText().toString().trim());
				PlayBox.getInstance().getPlayer().setPassword(
						registerPassword.getText().toString().trim());
				PlayBox.getInstance().getPlayer().setEmail(
						registerEmail.getText().toString().trim());
				PlayBox.getInstance().getPlayer().setIsSubscribedToNewsLetter(
						newsLetterSubscribe.isChecked());

				// Username and password were already checked as non-empty, so this branch runs
				// whenever validation passed.
				if (registerUsername.getText().toString().compareTo("") != 0) {
					ProgressBox
							.show(context,
									R.layout.progress_box,
									AndroidResources.getString(
											context.getResources(),
											R.string.registration),
									AndroidResources.getString(
											context.getResources(),
											R.string.text_registering_account),
									true);
					// Only the callback is passed; the form values were set on the shared PlayBox
					// player just above.
					MoongaAPI.getInstance().register(registerResult);
				}
			}
		} else {
			// Shown when username or password is empty or only spaces.
			DialogBox.show(
					context,
					AndroidResources.getString(context.getResources(),
							R.string.warning),
					AndroidResources.getString(context.getResources(),
							R.string.text_username_password_isnotnull),
					AndroidResources.getString(context.getResources(),
							R.string.ok), null, null);
		}

	}

	/**
	 * Init the login view
	 * 
	 * @return The resource view
	 */
	private View initLoginView() {

		// Inflated without a parent; the caller attaches it through setContentView or getView.
		View view = LayoutInflater.from(context).inflate(R.layout.profile_login, null);

		// Rebinding replaces any references to an earlier login layout, so later reads use the
		// newest one.
		loginPassword = (EditText) view.findViewById(R.id.login_password);
		loginUsername = (EditText) view.findViewById(R.id.login_username);
		login = (Button) view.findViewById(R.id.login_login);
		forgetPassword = (Button) view.findViewById(R.id.login_forget_password);
		newPlayer = (Button) view.findViewById(R.id.login_new_player);
		view.findViewById(R.id.profile_login)
				.setBackgroundDrawable(
						AndroidResources.getBitMapDrawable(context
								.getResources(), R.drawable.bg_login));
		view.findViewById(R.id.login_scroll)
				.setBackgroundDrawable(
						AndroidResources.getBitMapDrawable(context
								.getResources(), R.drawable.scroll_login));
		// The root takes focus so that neither text field holds it when the layout appears.
		view.findViewById(R.id.profile_login).setFocusable(true);
		view.findViewById(R.id.profile_login).setFocusableInTouchMode(true);
		view.findViewById(R.id.profile_login).requestFocus();
		// if the player is already registered, do not show button new player
		if (!Preferences.getStringValue(context, "Moonga", "pseudo").equals(
				"Unregistered")) {
			// The new-player button stays visible only while the saved pseudo is "Unregistered".
			newPlayer.setVisibility(Button.GONE);
		}
		((TextView) view.findViewById(R.id.login_text_username))
				.setTypeface(FontStyle.getNormalStyle(context,
						MoongaActivity.getNormalFonts()));
		((TextView) view.findViewById(R.id.login_text_password))
				.setTypeface(FontStyle.getNormalStyle(context,
						MoongaActivity.getNormalFonts()));
		loginPassword.setTypeface(FontStyle.getNormalStyle(context,
				MoongaActivity.getNormalFonts()));
		loginUsername.setTypeface(FontStyle.getNormalStyle(context,
				MoongaActivity.getNormalFonts()));
		login.setTypeface(FontStyle.getNormalStyle(context,
				MoongaActivity.getNormalFonts()));
		forgetPassword.setTypeface(FontStyle.getNormalStyle(context,
				MoongaActivity.getNormalFonts()));
		newPlayer.setTypeface(FontStyle.getNormalStyle(context,
				MoongaActivity.getNormalFonts()));

		// Clicks go to onClick, which tells the buttons apart by view id.
		login.setOnClickListener(this);
		forgetPassword.setOnClickListener(this);
		newPlayer.setOnClickListener(this);
		// Only the password field reports Done, which triggers login().
		loginPassword.setOnEditorActionListener(this);

		// The scroll panel scales in from the centre when the layout is built.
		view.findViewById(R.id.login_scroll).startAnimation(
				AnimationUtils.loadAnimation(context, R.anim.scale_center_0_to_1));
		return view;
	}

	/**
	 * Init the register view
	 * 
	 * @return The resource view
	 */
	private View initRegisterView() {
		// Inflated without a parent, like the login layout, and returned to the caller to display.
		View view = LayoutInflater.from(context).inflate(
				R.layout.profile_registration, null);
		alreadyHave = (Button) view.findViewById(R.id.register_already_have);
		create = (Button) view.findViewById(R.id.register_create);
		newsLetterSubscribe = (CheckBox) view.findViewById(R.id.register_radio);
		registerConfirmPassword = (EditText) view
				.findViewById(R.id.register_confirm_password);
		registerPassword = (EditText) view.findViewById(R.id.register_password);
		registerUsername = (EditText) view.findViewById(R.id.register_username);
		registerEmail = (EditText) view.findViewById(R.id.register_email);
		view.findViewById(R.id.profile_register).setBackgroundDrawable(
				AndroidResources.getBitMapDrawable(context.getResources(),
						R.drawable.bg_registration));
		view.findViewById(R.id.register_scroll).setBackgroundDrawable(
				AndroidResources.getBitMapDrawable(context.getResources(),
						R.drawable.scroll));
		view.findViewById(R.id.register_text_gift).setBackgroundDrawable(
				AndroidResources.getBitMapDrawable(context.getResources(),
						R.drawable.gift_scroll));
		// Focus is requested on the scroll panel, then on the gift text.
		view.findViewById(R.id.register_scroll).requestFocus();
		view.findViewById(R.id.register_text_gift).requestFocus();
		((TextView) view.findViewById(R.id.register_text_gift))
				.setTypeface(FontStyle.getNormalStyle(context,
						MoongaActivity.getNormalFonts()));
		((TextView) view.findViewById(R.id.register_text_confirm_password))
				.setTypeface(FontStyle.getNormalStyle(context,
						MoongaActivity.getNormalFonts()));
		((TextView) view.findViewById(R.id.register_text_password))
				.setTypeface(FontStyle.getNormalStyle(context,
						MoongaActivity.getNormalFonts()));
		((TextView) view.findViewById(R.id.register_text_username))
				.setTypeface(FontStyle.getNormalStyle(context,
						MoongaActivity.getNormalFonts()));
		((TextView) view.findViewById(R.id.register_text_email))
				.setTypeface(FontStyle.getNormalStyle(context,
						MoongaActivity.getNormalFonts()));
		((TextView) view.findViewById(R.id.register_text_newsletter))
				.setTypeface(FontStyle.getNormalStyle(context,
						MoongaActivity.getNormalFonts()));
		((TextView) view.findViewById(R.id.register_text_waring))
				.setTypeface(FontStyle.getNormalStyle(context,
						MoongaActivity.getNormalFonts()));
		registerConfirmPassword.setTypeface(FontStyle.getNormalStyle(context,
				MoongaActivity.getNormalFonts()));
		registerPassword.setTypeface(FontStyle.getNormalStyle(context,
				MoongaActivity.getNormalFonts()));
		registerUsername.setTypeface(FontStyle.getNormalStyle(context,
				MoongaActivity.getNormalFonts()));
		registerEmail.setTypeface(FontStyle.getNormalStyle(context,
				MoongaActivity.getNormalFonts()));
		alreadyHave.setTypeface(FontStyle.getNormalStyle(context,
				MoongaActivity.getNormalFonts()));
		create.setTypeface(FontStyle
				.getNormalStyle(context, MoongaActivity.getNormalFonts()));

		// Email is the last field, so Done there calls register().
		alreadyHave.setOnClickListener(this);
		create.setOnClickListener(this);
		registerEmail.setOnEditorActionListener(this);

		// Recolours the confirm field on each edit; changing the password field alone does not
		// trigger it.
		registerConfirmPassword.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				// Passwords don't match, they're red.
				if (registerConfirmPassword
						.getText()
						.toString()
						.trim()
						.compareTo(
								registerPassword.getText().toString().trim()) != 0) {
					// For example, password "abcd" with confirm "abc" shows red; typing the final
					// "d" turns it black.
					registerConfirmPassword.setTextColor(Color.RED);
				} else {// Passwords match, they're black
					registerConfirmPassword.setTextColor(Color.BLACK);
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
			}
		});
		view.findViewById(R.id.register_scroll).startAnimation(
				AnimationUtils.loadAnimation(context,
						R.anim.translate_up_to_0));
		view.findViewById(R.id.register_text_gift).startAnimation(
				AnimationUtils.loadAnimation(context,
						R.anim.translate_down_to_0));
		return view;
	}

	/**
	 * Init the reset password view
	 * 
	 * @return The resource view
	 */
	private View initResetPasswordView() {
		// Builds the content of the dialog created by resetPassword(); send and Done both go to
		// sendResetPassword when the entry is not blank.
		View view = LayoutInflater.from(context).inflate(
				R.layout.reset_password, null);
		resetSend = (Button) view.findViewById(R.id.reset_send);
		resetInfo = (EditText) view.findViewById(R.id.reset_info);
		view.findViewById(R.id.reset_info_layout).setBackgroundDrawable(
				AndroidResources.getBitMapDrawable(context.getResources(),
						R.drawable.scroll_login));
		((TextView) view.findViewById(R.id.reset_text_info))
				.setTypeface(FontStyle.getNormalStyle(context,
						MoongaActivity.getNormalFonts()));
		resetSend.setTypeface(FontStyle.getNormalStyle(context,
				MoongaActivity.getNormalFonts()));
		resetInfo.setTypeface(FontStyle.getNormalStyle(context,
				MoongaActivity.getNormalFonts()));

		// Show the soft keyboard once the dialog is displayed; the timer's thread then ends.
		final Timer timer = new Timer();
		// The task runs once, 100 ms after scheduling, on the Timer's own thread.
		timer.schedule(new TimerTask() {

			@Override
			public void run() {
				InputMethodManager inputManager = (InputMethodManager) resetInfo
						.getContext().getSystemService(
								Context.INPUT_METHOD_SERVICE);
				inputManager.showSoftInput(resetInfo, 0);
				timer.cancel();
			}
		}, 100);

		// Send and Done on the input are handled by onClick and onEditorAction under the
		// reset_send and reset_info ids.
		resetSend.setOnClickListener(this);
		resetInfo.setOnEditorActionListener(this);
		return view;
	}

	/**
	 * Init the profile view
	 * 
	 * @return the profile view
	 */
	private View initProfileView() {

		// The layout shown when an account and password are saved; it is filled from preferences
		// at the end.
		View profile = LayoutInflater.from(context).inflate(
				R.layout.moonga_profile, null);

		profileSave = (Button) profile
				.findViewById(R.id.profile_save);
		profileClose = (Button) profile
				.findViewById(R.id.profile_close);
		profileConfirmPassword = (EditText) profile
				.findViewById(R.id.profile_confirm);
		profileEmail = (EditText) profile.findViewById(R.id.profile_email);
		profileNewPassword = (EditText) profile
				.findViewById(R.id.profile_newpass);
		profileOldPassword = (EditText) profile
				.findViewById(R.id.profile_oldpass);
		profileUsername = (TextView) profile.findViewById(R.id.profile_usrname);
		profile.findViewById(R.id.linear_moongaprofile).setBackgroundDrawable(
				AndroidResources.getBitMapDrawable(context.getResources(),
						R.drawable.bgprofile));
		profile.findViewById(R.id.profile_userflag).setBackgroundDrawable(
				AndroidResources.getBitMapDrawable(context.getResources(),
						R.drawable.cadrepicto));
		profile.findViewById(R.id.profile_icon).setBackgroundDrawable(
				AndroidResources.getBitMapDrawable(context.getResources(),
						R.drawable.androidpicto));
		profile.findViewById(R.id.profile_languageflag).setBackgroundDrawable(
				AndroidResources.getBitMapDrawable(context.getResources(),
						R.drawable.flag));
		((TextView) profile.findViewById(R.id.profile_textusrname))
				.setTypeface(FontStyle.getNormalStyle(context,
						MoongaActivity.getNormalFonts()));
		((TextView) profile.findViewById(R.id.profile_textconfirm))
				.setTypeface(FontStyle.getNormalStyle(context,
						MoongaActivity.getNormalFonts()));
		((TextView) profile.findViewById(R.id.profile_textemail))
				.setTypeface(FontStyle.getNormalStyle(context,
						MoongaActivity.getNormalFonts()));
		((TextView) profile.findViewById(R.id.profile_textoldpass))
				.setTypeface(FontStyle.getNormalStyle(context,
						MoongaActivity.getNormalFonts()));
		((TextView) profile.findViewById(R.id.profile_textnewpass))
				.setTypeface(FontStyle.getNormalStyle(context,
						MoongaActivity.getNormalFonts()));

		profileConfirmPassword.setTypeface(FontStyle.getNormalStyle(context,
				MoongaActivity.getNormalFonts()));
		profileEmail.setTypeface(FontStyle.getNormalStyle(context,
				MoongaActivity.getNormalFonts()));
		profileNewPassword.setTypeface(FontStyle.getNormalStyle(context,
				MoongaActivity.getNormalFonts()));
		profileOldPassword.setTypeface(FontStyle.getNormalStyle(context,
				MoongaActivity.getNormalFonts()));
		profileUsername.setTypeface(FontStyle.getNormalStyle(context,
				MoongaActivity.getNormalFonts()));
		profileSave.setTypeface(FontStyle.getNormalStyle(context,
				MoongaActivity.getNormalFonts()));

		// Same colouring rule as on the registration form, comparing confirm with the new
		// password.
		profileConfirmPassword.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {

				// Passwords don't match, they're red.
				if (profileConfirmPassword
						.getText()
						.toString()
						.trim()
						.compareTo(
								profileNewPassword.getText().toString().trim()) != 0) {
					profileConfirmPassword.setTextColor(Color.RED);
				} else {// Passwords match, they're black
					profileConfirmPassword.setTextColor(Color.BLACK);
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
			}
		});

		// Save and Done on the confirm field both run saveInfo(); close opens the login layout.
		profileSave.setOnClickListener(this);
		profileClose.setOnClickListener(this);
		profileConfirmPassword.setOnEditorActionListener(this);

		// Username and email come from preferences; all password fields start empty.
		profileUsername.setText(Preferences.getStringValue(context,
				"Moonga", "pseudo"));
		profileEmail.setText(Preferences.getStringValue(context,
				"Moonga", "email"));
		return profile;
	}

	/**
	 * All setup happens in the constructor through onCreate.
	 */
	@Override
	public void init() {
		// Do nothing
	}

	/**
	 * Returns the layout chosen at construction, even after onClick has shown another.
	 */
	@Override
	public View getView() {
		return currentView;
	}

	/**
	 * No timers or dialogs are released here; the reset-password timer cancels itself after
	 * running.
	 */
	@Override
	public void onDestroy() {
		// do nothing
	}
	
}
