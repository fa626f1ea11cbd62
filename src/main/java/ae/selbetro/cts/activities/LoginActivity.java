/*
 * Handles sign-in in two ways. A form login sends encrypted credentials to the AuthenticateByMI
 * endpoint. The UAE PASS button first loads the server configuration, then gets an access code and
 * profile through UAEPassController, and posts that profile to AuthenticateWithUAEPass. On success
 * both paths store the profile, delegation, impersonation and session id in Prefs, open
 * MainActivity with the inbox and impersonate lists as extras, and finish this activity. The UAE
 * PASS profile fields are shared state: a status "100" reply sets linkAccount to "True", so the
 * next form login resends that identity with the typed credentials. initViews must run before any
 * login method, because they all use the views and dialog it creates.
 */
package ae.selbetro.cts.activities;

import ae.selbetro.cts.R;
import ae.belvatro.libraryuaepass.UAEPassController;
import ae.belvatro.libraryuaepass.business.authentication.model.UAEPassAccessTokenRequestModel;
import ae.belvatro.libraryuaepass.business.profile.model.ProfileModel;
import ae.belvatro.libraryuaepass.business.profile.model.UAEPassProfileRequestModel;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.Html;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.util.Linkify;
import android.util.Base64;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.AppCompatCheckBox;
import androidx.appcompat.widget.AppCompatImageButton;

import com.google.android.material.floatingactionbutton.FloatingActionButton;

import java.io.Serializable;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import unnamed.ApiClient;
import retrofit2.Response;
import unnamed.AuthEnvelope;
import unnamed.AuthResponse;
import unnamed.BaseActivity;
import unnamed.CryptoHelper;
import unnamed.DelegationInfo;
import unnamed.Impersonate;
import unnamed.ImpersonateInfo;
import unnamed.Inbox;
import unnamed.InboxData;
import com.google.gson.Gson;
import unnamed.LocaleHelper;
import unnamed.LoginEnvelope;
import unnamed.NetworkUtil;
import unnamed.Prefs;
import unnamed.RequestParams;
import com.google.gson.reflect.TypeToken;
import unnamed.UaePassConfig;
import unnamed.UaePassConfigEnvelope;
import unnamed.UaePassModels;
import unnamed.UiUtils;
import unnamed.UserProfile;

public class LoginActivity extends BaseActivity {
    public View rootView;
    public LinearLayout formLayout;
    public ProgressDialog progressDialog;
    /**
     * Both UAE PASS requests are kept in fields so onDestroy can cancel them. Each new attempt
     * overwrites the field, so only the latest request of each kind gets cancelled.
     */
    public Call<UaePassConfigEnvelope> uaePassConfigCall;
    public Call<AuthEnvelope> uaePassAuthCall;
    // Temporary holding fields for UAE PASS state
    public String uid = "", emiratesId = "", email = "", userType = "", imgCardHolderSignature = "", linkAccount = "";

    /**
     * When the activity is already running, the UAE PASS deep link comes back here instead of
     * through onCreate. It is passed on to handleUaePassIntent, which filters it by scheme.
     */
    @Override
    public void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        handleUaePassIntent(intent);
    }

    /**
     * The window is mirrored only when LocaleHelper reports "ar". Putting the literal first means
     * a null language falls through to LTR instead of throwing.
     */
    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
        int direction;
        if ("ar".equals(LocaleHelper.getLanguage(this))) {
            direction = (View.LAYOUT_DIRECTION_RTL);
        } else {
            direction = (View.LAYOUT_DIRECTION_LTR);
        }
        getWindow().getDecorView().setLayoutDirection(direction);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Notification channels exist only from Android O onward. Creating the channel again with
        // the same id on every launch does not add duplicates.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // Create the NotificationChannel
            String mChannelId = getString(R.string.fcm_notification_channel_id);
            CharSequence mChannelName = getString(R.string.fcm_notification_channel_name);
            NotificationChannel mChannel = new NotificationChannel(mChannelId, mChannelName, NotificationManager.IMPORTANCE_HIGH);
            mChannel.enableVibration(true);
            mChannel.enableLights(true);
            mChannel.setLightColor(Prefs.getPrimaryColor());
            NotificationManager notificationManager = getSystemService(NotificationManager.class);
            notificationManager.createNotificationChannel(mChannel);
        }
        // A "pushNotification" action carrying TSF_ID is redirected to SplashActivity before any
        // login UI is built. A "PUSH_NOTIFICATION_SPLASH" action only stores the id and then
        // carries on into the normal login screen. Any exception here is printed and login still
        // shows.
        try {
            // Check if the Activity was launched by a Push Notification
            if (getIntent().getExtras() != null &&
                    getIntent().getAction() != null) {
                if (getIntent().getAction().equals("pushNotification")) {
                    if (getIntent().hasExtra("TSF_ID")) {
                        Prefs.markNotificationOpened(LoginActivity.this);
                        String transferId = getIntent().getStringExtra("TSF_ID");
                        Intent intent = new Intent(LoginActivity.this, SplashActivity.class);
                        intent.putExtra("TSF_ID", transferId);
                        intent.setAction(Intent.ACTION_MAIN);
                        startActivity(intent);
                        finish();
                        // Returning before setContentView means initViews never runs, so every
                        // view and Call field stays null. onDestroy's null checks cover this case.
                        return;
                    }
                } else if (getIntent().getAction().equals("PUSH_NOTIFICATION_SPLASH")) {
                    // Save the TSF_ID for later
                    if (getIntent().hasExtra("TSF_ID")) {
                        Prefs.saveTsfId(getIntent().getStringExtra("TSF_ID"));
                    }
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        // The layout has to be inflated before initViews, which looks up every view with
        // findViewById and may start an automatic login.
        setContentView(R.layout.activity_login);
        initViews();
    }

    /**
     * Cancels every request that may still be in flight, so no callback touches this activity's
     * views after it is gone. Each field is null-checked because a given path may never have
     * started that request.
     */
    @Override
    public void onDestroy() {
        try {
            super.onDestroy();
            if (uaePassConfigCall != null) uaePassConfigCall.cancel();
            if (uaePassAuthCall != null) uaePassAuthCall.cancel();
            if (authCall != null) authCall.cancel();
            if (pendingCall != null) pendingCall.cancel();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Fetch UAE PASS profile after successful token retrieval.
     */
    public final void fetchUaePassProfileData() {
        // startUaePassLogin has already shown this dialog. The check avoids showing it twice and
        // keeps the spinner up while the profile request runs.
        if (!progressDialog.isShowing()) {
            progressDialog.show();
        }
        UAEPassProfileRequestModel uaePassRequest = UaePassModels.buildProfileRequest(this);
        // The controller takes a Kotlin function type, so the Java lambda must return
        // Unit.INSTANCE after handing the result on.
        UAEPassController.INSTANCE.getUserProfile(this, uaePassRequest, (profile, status, error) -> {
            onUaePassProfileReceived(profile, status, error);
            return kotlin.Unit.INSTANCE;
        });
    }

    /**
     * Handle UAE PASS profile response and validate user type before proceeding.
     */
    private void onUaePassProfileReceived(ProfileModel profile, String status, String error) {
        // The error is checked first, so a profile that arrives with an error still counts as a
        // failure. If neither an error nor a profile arrives, the user gets the same message as
        // for a missing user type.
        if (error != null) {
            progressDialog.dismiss();
            showMessageDialog(getString(R.string.lbl_login), getString(R.string.msg_uaepass_failure_error), false, null);
        } else if (profile != null) {
            if (profile.getUserType() == null) {
                UiUtils.hideLoading();
                progressDialog.dismiss();
                showMessageDialog(getString(R.string.lbl_login), getString(R.string.msg_user_type_image_error), false, null);
                return;
            } else if (profile.getUserType().equalsIgnoreCase("SOP1")) {
                UiUtils.hideLoading();
                progressDialog.dismiss();
                showMessageDialog(getString(R.string.lbl_login), getString(R.string.msg_uaepass_service_not_available), false, null);
                return;
            } else {
                // Build request parameters and dispatch server authentication
                uid = profile.getSub();
                userType = profile.getUserType();
                emiratesId = profile.getIdn();
                email = profile.getEmail();
                imgCardHolderSignature = profile.getCardHolderSignatureImage();
                linkAccount = "";
                // Username and password are sent empty with UAEPass "True", so the server signs in
                // by UAE PASS identity alone. linkAccount is reset to empty just before this, so a
                // fresh UAE PASS sign-in is never treated as a link request.
                RequestParams rp = new RequestParams();
                rp.put("username", "");
                rp.put("password", "");
                rp.put("uuid", uid);
                rp.put("email", email);
                rp.put("userType", userType);
                rp.put("emiratesId", emiratesId);
                rp.put("cardHolderImage", imgCardHolderSignature);
                rp.put("linkAccount", linkAccount);
                rp.put("UAEPass", "True");
                authenticateWithUaePass(rp, true);
            }
        } else {
            UiUtils.hideLoading();
            progressDialog.dismiss();
            showMessageDialog(getString(R.string.lbl_login), getString(R.string.msg_user_type_image_error), false, null);
        }
    }

    public Call<Object> pendingCall;

    /**
     * The choice is saved right away under key_remember_me. restoreRememberedCredentials reads it
     * on the next launch, and performLogin only stores credentials while it is true.
     */
    private void onRememberChanged(CompoundButton buttonView, boolean isChecked) {
        rememberMe = isChecked;
        Prefs.putBoolean(getString(R.string.key_remember_me), isChecked);
    }

    private void onLoginClick(View v) {
        attemptLogin();
    }

    private void onUaePassClick(View v) {
        startUaePassLogin();
    }

    /**
     * The username "MobileSSO" (any case) is sent as typed. Any other username and password pass
     * through CryptoHelper.encrypt and are trimmed. An encryption exception is printed and the
     * request still goes out.
     */
    private void authenticateByMi(String username, String password) {
        if (!username.equalsIgnoreCase("MobileSSO")) {
            try {
                CryptoHelper cryptoHelper = new CryptoHelper();
                username = cryptoHelper.encrypt(username).trim();
                password = cryptoHelper.encrypt(password).trim();
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
        Log.e("Username", username);
        RequestParams rp = new RequestParams();
        // The link branch runs only when both flags are "true": the session's linked flag in
        // Prefs, and linkAccount, which a status "100" reply sets. It sends the typed credentials
        // together with the UAE PASS identity held from the profile, with UAEPass "False".
        // Otherwise it is a plain login; note that this endpoint's key is "userName", not
        // "username".
        if (Prefs.getSessionState().getLinkedFlag().equalsIgnoreCase("true") && linkAccount.equalsIgnoreCase("true")) {
            rp.put("username", username);
            rp.put("password", password);
            rp.put("uuid", uid);
            rp.put("email", email);
            rp.put("userType", userType);
            rp.put("emiratesId", emiratesId);
            rp.put("cardHolderImage", imgCardHolderSignature);
            rp.put("linkAccount", linkAccount);
            rp.put("UAEPass", "False");
            authenticateWithUaePass(rp, false);
        } else {
            rp.put("userName", username);
            rp.put("password", password);
            // Stored in authCall so onDestroy can cancel it if the user leaves before the reply
            // arrives.
            authCall = ApiClient.getInstance().authenticateByMi("CTSServicesService.svc/AuthenticateByMI", rp);
            authCall.enqueue(new Callback<LoginEnvelope>() {
                @Override
                public void onResponse(Call<LoginEnvelope> call, Response<LoginEnvelope> response) {
                    // Any HTTP code other than 200 is shown as a connection error. A 200 whose
                    // body fails to parse lands in the catch below.
                    if (response.code() == 200) {
                        try {
                            InboxData inboxData = response.body().getData();
                            UserProfile userProfile = inboxData.getUserProfile();
                            // A profile status of "200" is handled as a failed authentication.
                            // Every other status counts as a successful login.
                            if (userProfile.getStatus().equalsIgnoreCase("200")) {
                                setLoadingVisible(false);
                                UiUtils.showError(LoginActivity.this, getString(R.string.msg_authentication_failed));
                            } else {
                                List<Inbox> inboxes = inboxData.getInboxes();
                                DelegationInfo delegationInfo = inboxData.getDelegationInfo();
                                ImpersonateInfo impersonateInfo = inboxData.getImpersonateInfo();
                                String sessionId = inboxData.getSessionId();
                                //Check if the User is Delegated
                                if (!delegationInfo.getName().equals("") && !delegationInfo.getType().equalsIgnoreCase("0")) {
                                    Inbox inbox = new Inbox();
                                    inbox.setId(0);
                                    inbox.setTitle(" مراسلات " + delegationInfo.getSentCount());
                                    inbox.setDisplayName(delegationInfo.getName() + " Inbox");
                                    inbox.setIcon("delegateinbox.png");
                                    inbox.setVisible(true);
                                    List<Inbox> newJoins = new ArrayList<>(inboxes);
                                    newJoins.add(inbox);
                                    inboxes = new ArrayList<>(newJoins);
                                }

                                // Profile, delegation and impersonation state are saved before
                                // navigating, because MainActivity receives only the two lists as
                                // extras. Delegated is reset to false for a real login.
                                List<Impersonate> impersonateList = inboxData.getImpersonates();

                                //Save Current Session
                                Prefs.saveUserProfile(userProfile);

                                // save a copy of the original user profile
                                Prefs.saveUserProfileCopy(userProfile.clone());
                                Prefs.saveDelegationInfo(delegationInfo);
                                Prefs.setDelegated(false);
                                Prefs.saveImpersonateInfo(impersonateInfo);
                                // The session id arrives as text and is parsed here. For example,
                                // "4821" is saved as 4821. A non-numeric value throws, and the
                                // catch below shows the message; by then the earlier Prefs writes
                                // have already happened.
                                Prefs.saveSessionId(Integer.valueOf(sessionId));
                                setLoadingVisible(false);
                                Intent i = new Intent(LoginActivity.this, MainActivity.class);
                                // The cast selects the Serializable overload of putExtra.
                                // MainActivity reads the lists back under these two keys.
                                i.putExtra("INBOXES_LIST", (Serializable) inboxes);
                                i.putExtra("IMPERSONATES_LIST", (Serializable) impersonateList);
                                startActivity(i);
                                finish();
                            }
                        } catch (Exception ex) {
                            // Parse or null-field failures in the body end up here. The loading
                            // state is cleared so the user can try again.
                            setLoadingVisible(false);
                            ex.printStackTrace();
                            if (ex.getLocalizedMessage().contains("Expected BEGIN_ARRAY but was STRING")) {
                                Toast.makeText(LoginActivity.this, "", Toast.LENGTH_SHORT).show();
                            } else {
                                UiUtils.showError(LoginActivity.this, ex.getLocalizedMessage());
                            }
                        }
                    } else {
                        setLoadingVisible(false);
                        UiUtils.showError(LoginActivity.this, getString(R.string.msg_error_internet));
                    }
                }

                @Override
                public void onFailure(Call<LoginEnvelope> call, Throwable t) {
                    // Transport failures such as no connection or a cancelled call restore the
                    // login button and show the throwable's message.
                    setLoadingVisible(false);
                    t.printStackTrace();
                    UiUtils.showError(LoginActivity.this, t.getLocalizedMessage());
                }
            });
        }
    }

    /**
     * This is the positive button handler for showDialog. It opens MainActivity only when
     * confirmDialog is true and a list of inboxes was given. In every other case the button just
     * closes the dialog.
     */
    private void onInboxDialogConfirm(boolean confirmDialog, List<Inbox> inboxList, List<Impersonate> list, DialogInterface dialog, int which) {
        if (confirmDialog) {
            if (inboxList != null) {
                Intent i = new Intent(LoginActivity.this, MainActivity.class);
                i.putExtra("INBOXES_LIST", (Serializable) inboxList);
                i.putExtra("IMPERSONATES_LIST", (Serializable) list);
                startActivity(i);
                finish();
            }
        }
    }

    /**
     * UAE PASS authentication against the server.
     */
    public final void authenticateWithUaePass(RequestParams rp, boolean confirmDialog) {
        // This request is stored in uaePassAuthCall so onDestroy can cancel it. Every exit from
        // the callback dismisses both the progress dialog and the inline loading state.
        uaePassAuthCall = ApiClient.getInstance().authenticateWithUaePass("CTSServicesService.svc/AuthenticateWithUAEPass", rp);
        uaePassAuthCall.enqueue(new Callback<AuthEnvelope>() {
            @Override
            public void onResponse(Call<AuthEnvelope> call, Response<AuthEnvelope> response) {
                try {
                    if (response.code() == 200) {
                        // A 200 reply with no body or no data is treated like a connection error.
                        // This check comes before getData is dereferenced.
                        if (response.body() == null || response.body().getData() == null) {
                            setLoadingVisible(false);
                            progressDialog.dismiss();
                            UiUtils.showError(LoginActivity.this, getString(R.string.msg_error_internet));
                            return;
                        }
                        AuthResponse authResponse = response.body().getData();
                        // Profile status decides the outcome. "200" means authentication failed.
                        // "300" means no mobile number is available. "100" asks the user to link
                        // an existing account. Any other status is a successful sign-in.
                        if (authResponse.getUserProfile().getStatus().equalsIgnoreCase("200")) {
                            setLoadingVisible(false);
                            progressDialog.dismiss();
                            showMessageDialog(getString(R.string.alert_title), getString(R.string.msg_authentication_failed), false, null);
                        } else if (authResponse.getUserProfile().getStatus().equalsIgnoreCase("300")) {
                            setLoadingVisible(false);
                            progressDialog.dismiss();
                            showMessageDialog(getString(R.string.alert_title), getString(R.string.msg_mobile_number_not_available), false, null);
                        } else if (authResponse.getUserProfile().getStatus().equalsIgnoreCase("100")) {
                            setLoadingVisible(false);
                            progressDialog.dismiss();
                            // Switches the form into link mode: the UAE PASS layout is hidden and
                            // the link label shown. Both fields get an empty-field error,
                            // prompting the user to type credentials. The next form login then
                            // takes the link branch in authenticateByMi.
                            linkAccount = "True";
                            linkAccountLayout.setVisibility(View.GONE);
                            linkAccountLabel.setVisibility(View.VISIBLE);
                            usernameET.setError(getString(R.string.msg_empty_field));
                            passwordET.setError(getString(R.string.msg_empty_field));
                        } else {
                            UserProfile userProfile = authResponse.getUserProfile();
                            List<Inbox> inboxList = authResponse.getInboxes();
                            DelegationInfo delegationInfo = authResponse.getDelegationInfo();
                            List<Impersonate> list = authResponse.getImpersonates();
                            String sessionId = "";

                            // Unlike the form-login path, this reply may leave the delegation out,
                            // so the null check guards the name and type checks.
                            if (delegationInfo != null) {
                                //Check if the User is Delegated
                                if (!delegationInfo.getName().equals("") && !delegationInfo.getType().equalsIgnoreCase("0")) {
                                    Inbox inbox = new Inbox();
                                    inbox.setId(0);
                                    inbox.setTitle(" مراسلات " + delegationInfo.getSentCount());
                                    inbox.setDisplayName(delegationInfo.getName() + " Inbox");
                                    inbox.setIcon("delegateinbox.png");
                                    inbox.setVisible(true);
                                    List<Inbox> newJoins = new ArrayList<>(inboxList);
                                    newJoins.add(inbox);
                                    inboxList = new ArrayList<>(newJoins);
                                }
                            }

                            // UAE PASS is recorded as enabled only when linked is "true" (any
                            // case). A missing value or any exception leaves it disabled.
                            try {
                                //Save UAE Pass Status
                                if (authResponse.getLinked() != null) {
                                    Prefs.setUaePassEnabled(authResponse.getLinked().equalsIgnoreCase("true"));
                                } else {
                                    Prefs.setUaePassEnabled(false);
                                }
                            } catch (Exception ex) {
                                ex.printStackTrace();
                                Prefs.setUaePassEnabled(false);
                            }
                            Prefs.saveEmiratesId(Prefs.shouldSaveEmiratesId() ? userType : sessionId);
                            //Save Current Session
                            Prefs.saveUserProfile(userProfile);
                            // save a copy of the original user profile
                            Prefs.saveUserProfileCopy(userProfile.clone());
                            Prefs.saveDelegationInfo(delegationInfo);
                            Prefs.setDelegated(false);
                            Prefs.saveImpersonateInfo(authResponse.getImpersonateInfo());
                            // The session id is parsed from text as in the form login. A
                            // non-numeric value throws into the outer catch, which shows the
                            // exception message.
                            Prefs.saveSessionId(Integer.valueOf(authResponse.getSessionId()));

                            progressDialog.dismiss();
                            setLoadingVisible(false);
                            // After a linking login the user first sees a confirmation dialog.
                            // Because confirmDialog is true and the inbox list is passed, its
                            // button reads Proceed and opens MainActivity through
                            // onInboxDialogConfirm. A plain UAE PASS login navigates straight
                            // away.
                            if (linkAccount.equalsIgnoreCase("true")) {
                                showDialog(getString(R.string.lbl_uae_pass_event_title), getString(R.string.lbl_uae_pass_event_desc), true, inboxList, list);
                            } else {
                                Intent i = new Intent(LoginActivity.this, MainActivity.class);
                                i.putExtra("INBOXES_LIST", (Serializable) inboxList);
                                i.putExtra("IMPERSONATES_LIST", (Serializable) list);
                                startActivity(i);
                                finish();
                            }
                        }
                    } else if (response.code() == 401) {
                        setLoadingVisible(false);
                        progressDialog.dismiss();
                        UiUtils.showError(LoginActivity.this, getString(R.string.msg_authentication_failed));
                    } else {
                        setLoadingVisible(false);
                        progressDialog.dismiss();
                        UiUtils.showError(LoginActivity.this, getString(R.string.msg_error_internet));
                    }
                } catch (Exception ex) {
                    setLoadingVisible(false);
                    progressDialog.dismiss();
                    ex.printStackTrace();
                    UiUtils.showError(LoginActivity.this, ex.getLocalizedMessage());
                }
            }

            @Override
            public void onFailure(Call<AuthEnvelope> call, Throwable t) {
                setLoadingVisible(false);
                progressDialog.dismiss();
                t.printStackTrace();
                UiUtils.showError(LoginActivity.this, t.getLocalizedMessage());
            }
        });
    }

    /**
     * Shows a dialog to display messages
     *
     * @param title         Dialog title
     * @param message       Dialog message
     * @param confirmDialog If TRUE dispatch to MainActivity, if FALSE close only the dialog
     * @param inboxList     The inboxes list to dispatch to MainActivity
     */
    public final void showMessageDialog(String title, String message, boolean confirmDialog, List<Inbox> inboxList) {
        // Message-only dialogs carry no impersonate list. With confirmDialog false, the button
        // only closes the dialog.
        showDialog(title, message, confirmDialog, inboxList, null);
    }

    /**
     * Builds the message dialog, styles it and shows it to the user
     *
     * @param title         The dialog title
     * @param message       The dialog message
     * @param confirmDialog If TRUE and an inbox list is given, the button reads "Proceed"
     *                      and opens MainActivity, otherwise it only closes the dialog
     */
    public final void showDialog(String title, String message, boolean confirmDialog, List<Inbox> inboxList, List<Impersonate> list) {
        try {
            Spannable spannableMsg = new SpannableString(message);
            Linkify.addLinks(spannableMsg, Linkify.ALL);
            AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(this);
            dialogBuilder.setTitle(title);
            // The message is rendered as HTML. After the dialog is shown, its message view gets
            // LinkMovementMethod, so any links in the HTML are tappable.
            dialogBuilder.setMessage(Html.fromHtml(message));
            String okBtnAlert = getString(R.string.alert_ok_button);
            // The button reads Proceed only when it will really navigate, that is when
            // confirmDialog is true and inboxList is non-null. Otherwise it keeps the OK label.
            if (confirmDialog) {
                if (inboxList != null) {
                    okBtnAlert = getString(R.string.alert_proceed_button);
                }
            }
            String finalOkBtnAlert = okBtnAlert;
            dialogBuilder.setPositiveButton(finalOkBtnAlert, (dialog, which) -> onInboxDialogConfirm(confirmDialog, inboxList, list, dialog, which));
            AlertDialog alertDialog = dialogBuilder.create();
            // The dialog cannot be cancelled by back or by an outside touch. The positive button
            // is the only way to close it or move on.
            alertDialog.setCancelable(false);
            alertDialog.setCanceledOnTouchOutside(false);
            // Layout direction is set in the show listener, once the dialog's window exists. That
            // way titles and buttons mirror correctly for Arabic.
            alertDialog.setOnShowListener(dialogInterface -> applyLayoutDirection(alertDialog, dialogInterface));
            alertDialog.show();
            ((TextView) Objects.requireNonNull(alertDialog.findViewById(android.R.id.message)))
                    .setMovementMethod(LinkMovementMethod.getInstance());
            ((TextView) Objects.requireNonNull(alertDialog.findViewById(android.R.id.message)))
                    .setLinkTextColor(Prefs.getPrimaryColor());
            alertDialog.getButton(DialogInterface.BUTTON_POSITIVE).setTextColor(Prefs.getPrimaryColor());
        } catch (Exception ex) {
            ex.printStackTrace();
            UiUtils.showError(this, ex.getLocalizedMessage());
        }
    }

    /**
     * Reads the language from Prefs.isArabic, whereas onAttachedToWindow asks LocaleHelper. The
     * dialog and the window each follow their own source.
     */
    public static void applyLayoutDirection(final AlertDialog dialog, DialogInterface dialogInterface) {
        // Mirror the dialog when the app is in Arabic
        if (Prefs.isArabic()) {
            dialog.getWindow().getDecorView().setLayoutDirection(View.LAYOUT_DIRECTION_RTL);
        } else {
            dialog.getWindow().getDecorView().setLayoutDirection(View.LAYOUT_DIRECTION_LTR);
        }
    }

    @Override
    public void attachBaseContext(Context newBase) {
        // Wrapping the base context with LocaleHelper makes resources and getString resolve in the
        // app's chosen language for the whole activity.
        super.attachBaseContext(LocaleHelper.wrap(newBase));
    }

    /**
     * Handles UAE PASS deep link intent (moiaticts scheme).
     */
    public final void handleUaePassIntent(Intent intent) {
        // Only intents whose data URI uses the "moiaticts" scheme are forwarded. The full data
        // string goes to UAEPassController.resume, and all other intents are ignored.
        if (intent != null && intent.getData() != null) {
            Uri uri = intent.getData();
            if ("moiaticts".equals(uri.getScheme())) {
                UAEPassController.INSTANCE.resume(intent.getDataString());
            }
        }
    }

    public EditText usernameET, passwordET;
    public AppCompatCheckBox rememberCheckBox;
    public boolean rememberMe;
    public FloatingActionButton loginButton;
    public LinearLayout linkAccountLayout;
    public TextView linkAccountLabel;


    /**
     * Views are bound first, then listeners. restoreRememberedCredentials goes last because it may
     * call attemptLogin right away, which needs the fields, progressBar and loginButton already
     * set.
     */
    public final void initViews() {
        //Get Login view elements
        usernameET = findViewById(R.id.input_username);
        passwordET = findViewById(R.id.input_password);
        passwordET.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Returning true consumes the editor action, so pressing done on the password
                // field submits the form instead of only closing the keyboard.
                if (actionId == 1000 || actionId == EditorInfo.IME_ACTION_DONE) {
                    attemptLogin();
                    return true;
                }
                return false;
            }
        });
        rememberCheckBox = findViewById(R.id.rememberCb);
        rememberCheckBox.setOnCheckedChangeListener(this::onRememberChanged);
        rootView = findViewById(android.R.id.content);
        formLayout = findViewById(R.id.login_form);
        progressBar = findViewById(R.id.loading);
        loginButton = findViewById(R.id.saveFab);
        loginButton.setOnClickListener(this::onLoginClick);

        //Link Account
        linkAccountLayout = findViewById(R.id.link_account_layout);
        linkAccountLabel = findViewById(R.id.link_account);
        AppCompatImageButton uaePassLoginButton = findViewById(R.id.uaepass_login);

        // The form starts in normal mode with the UAE PASS layout shown and the link label hidden.
        // A status "100" reply swaps the two.
        linkAccountLayout.setVisibility(View.VISIBLE);
        linkAccountLabel.setVisibility(View.GONE);
        // Check if the Device is in Arabic language, and get the correct image
        if (Prefs.isArabic()) {
            uaePassLoginButton.setImageResource(R.drawable.ic_uaepass_ar);
        }
        // This dialog is shared by the whole UAE PASS flow. It is not cancelable, so it stays up
        // until a callback dismisses it.
        progressDialog = new ProgressDialog(this);
        progressDialog.setCancelable(false);
        progressDialog.setCanceledOnTouchOutside(false);
        progressDialog.setMessage(getString(ae.belvatro.libraryuaepass.R.string.lbl_please_wait));
        progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        progressDialog.setProgress(0);
        uaePassLoginButton.setOnClickListener(this::onUaePassClick);
        restoreRememberedCredentials();
    }

    /**
     * When remember-me was on, the saved username and password are filled in and a login starts at
     * once. Empty saved values simply fail validation in attemptLogin.
     */
    public final void restoreRememberedCredentials() {
        rememberMe = Prefs.getBoolean(getString(R.string.key_remember_me), false);
        rememberCheckBox.setChecked(rememberMe);
        if (rememberMe) {
            usernameET.setText(Prefs.getString(getString(R.string.login_username), ""));
            passwordET.setText(Prefs.getString(getString(R.string.login_password), ""));
            attemptLogin();
        }
    }

    /**
     * Loads the UAE PASS configuration and, when enabled, requests an access code.
     */
    public final void startUaePassLogin() {
        // The progress dialog is shown first. Every failure path below dismisses it, while the
        // success path leaves it up for the access-code and profile steps.
        try {
            progressDialog.show();
            String token = "";
            try {
                CryptoHelper cryptoHelper = new CryptoHelper();
                // The token is the client key, a "|" and the current Unix time in seconds, then
                // encrypted, trimmed and Base64 encoded. For example, 1700000000123 ms becomes
                // 1700000000. Exceptions while building it are printed and the request is still
                // sent.
                long timestamp = System.currentTimeMillis() / 1000L;
                token = new CryptoHelper().getClientKey() + "|" + timestamp;
                token = cryptoHelper.encrypt(token).trim();
                token = Base64.encodeToString(token.getBytes(StandardCharsets.UTF_8), Base64.DEFAULT);
            } catch (Exception ex) {
                ex.printStackTrace();
            }
            RequestParams rp = new RequestParams();
            rp.put("token", token);
            uaePassConfigCall = ApiClient.getInstance().fetchConfiguration("CTSServicesService.svc/GetUAEPassConfiguration", rp);
            uaePassConfigCall.enqueue(new Callback<UaePassConfigEnvelope>() {
                // A returned error ends the flow with a failure dialog. Otherwise it moves on to
                // fetchUaePassProfileData, which keeps the progress dialog showing.
                private void onAccessCodeReceived(String code, String error) {
                    if (error != null) {
                        progressDialog.dismiss();
                        showMessageDialog(getString(R.string.lbl_login), getString(R.string.msg_uaepass_failure_error), false, null);
                    } else {
                        fetchUaePassProfileData();
                    }
                }

                @Override
                public void onResponse(Call<UaePassConfigEnvelope> call, Response<UaePassConfigEnvelope> response) {
                    // The configuration is saved to Prefs before the enabled flag is checked. Only
                    // an enabled value of "true" starts the access-code request.
                    if (response.code() == 200 && response.body() != null && response.body().getData() != null) {
                        UaePassConfig config = response.body().getData();
                        Prefs.saveUaePassConfig(config);
                        if (config.getEnabled().equalsIgnoreCase("true")) {
                            UAEPassAccessTokenRequestModel requestModel = UaePassModels.buildAccessTokenRequest(LoginActivity.this);
                            UAEPassController.INSTANCE.getAccessCode(LoginActivity.this, requestModel, (code, error) -> {
                                onAccessCodeReceived(code, error);
                                return kotlin.Unit.INSTANCE;
                            });
                            // Returning here leaves the progress dialog up for the access-code
                            // callback. A missing body, a non-200 code or a disabled configuration
                            // all fall through to the error dialog.
                            return;
                        }
                    }
                    progressDialog.dismiss();
                    showMessageDialog(getString(R.string.alert_title), getString(R.string.msg_uaepass_config_error), false, null);
                }

                @Override
                public void onFailure(Call<UaePassConfigEnvelope> call, Throwable t) {
                    progressDialog.dismiss();
                    t.printStackTrace();
                    showMessageDialog(getString(R.string.alert_title), t.getLocalizedMessage(), false, null);
                }
            });
        } catch (Exception ex) {
            ex.printStackTrace();
            progressDialog.dismiss();
            UiUtils.showError(this, ex.getLocalizedMessage());
        }
    }

    public Call<LoginEnvelope> authCall;

    public final void attemptLogin() {
        // getCurrentFocus may be null, for example during the automatic login from
        // restoreRememberedCredentials. The resulting exception is swallowed so validation still
        // runs.
        try {
            // Hide Keyboard
            InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), 0);
        } catch (Exception ex) {
            // Ignore
        }

        // Reset errors.
        usernameET.setError(null);
        passwordET.setError(null);

        // Store values at the time of the login attempt.
        String username = usernameET.getText().toString();
        String password = passwordET.getText().toString();

        boolean cancel = false;
        View focusView = null;

        // Check that both fields are filled.
        if (TextUtils.isEmpty(username)) {
            usernameET.setError(getString(R.string.msg_empty_field));
            focusView = usernameET;
            cancel = true;
        }
        if (TextUtils.isEmpty(password)) {
            passwordET.setError(getString(R.string.msg_empty_field));
            if (focusView == null) {
                focusView = passwordET;
            }
            cancel = true;
        }

        if (cancel) {
            // There was an error; don't attempt login and focus the first
            // form field with an error.
            focusView.requestFocus();
        } else {
            performLogin(username, password);
        }
    }

    public ProgressBar progressBar;
    public final void performLogin(String username, String password) {
        try {
            // When there is no connection nothing happens: no loading state and no message. With
            // remember-me on, the credentials are stored before the request goes out.
            if (NetworkUtil.isConnected(this)) {
                if (rememberMe) {
                    Prefs.putString(getString(R.string.login_username), username);
                    Prefs.putString(getString(R.string.login_password), password);
                }
                setLoadingVisible(true);
                // Fixed demo credentials (any case) load local sample data after 2 seconds. Any
                // other credentials go to authenticateByMi after 500 ms. Both delays are posted on
                // a Handler bound to the calling thread's looper.
                if (username.equalsIgnoreCase("demo_account") && password.equalsIgnoreCase("team@123")) {
                    new Handler().postDelayed(this::loadDemoData, 2000);
                } else {
                    new Handler().postDelayed(() -> authenticateByMi(username, password), 500);
                }
            }
        } catch (Exception ex) {
            setLoadingVisible(false);
            UiUtils.showError(this, ex.getLocalizedMessage());
            ex.printStackTrace();
        }
    }

    /**
     * Builds a session from the correspondence.json asset instead of the server. It adds a
     * delegation inbox and a hidden impersonate inbox, saves the profile and delegation with
     * delegated set to true, and opens MainActivity without the impersonates extra.
     */
    public final void loadDemoData() {
        try {
            UserProfile userProfile = new UserProfile();
            userProfile.setFullName(Prefs.isArabic() ? "عمر صالح" : "Omar Saleh");
            userProfile.setJobTitle(Prefs.isArabic() ? "دعم فني" : "Technical Support");
            userProfile.setId("0");
            Gson gson = new Gson();
            JSONObject rootObj = new JSONObject(UiUtils.readAsset(LoginActivity.this, "correspondence.json"));
            JSONObject loginObj = rootObj.getJSONObject("GetInboxesWithDelegationByMIResult");
            // Gson needs the TypeToken subclasses to keep the generic element types. Without them
            // the arrays would deserialize into maps instead of Inbox and Impersonate objects.
            List<Inbox> list = gson.fromJson(loginObj.getJSONArray("GetInboxesByMIResult").toString(), new TypeToken<List<Inbox>>() {
            }.getType());
            List<Impersonate> impersonateList = gson.fromJson(loginObj.getJSONArray("HasImpersonateResult").toString(), new TypeToken<List<Impersonate>>() {
            }.getType());
            DelegationInfo delegationInfo = new DelegationInfo();
            delegationInfo.setId("1");
            delegationInfo.setName("Bob Miller");
            delegationInfo.setTitle("صندوق الوارد المفوض");
            delegationInfo.setType("1");
            delegationInfo.setUserId("1");
            //Creating the Delegation Inbox, to be added to the joins list, as a regular inbox
            Inbox inbox = new Inbox();
            inbox.setId(0);
            inbox.setTitle(delegationInfo.getSentCount());
            inbox.setDisplayName(delegationInfo.getName() + " Inbox");
            inbox.setIcon("ic_delegate");
            inbox.setVisible(true);

            Inbox inbox2 = new Inbox();
            inbox2.setId(0);
            inbox2.setTitle("John Doe");
            inbox2.setDisplayName("Login as John Smith");
            inbox2.setIcon("ic_impersonate");
            inbox2.setImpersonate(true);
            inbox2.setVisible(false);


            // The extra inboxes are added to a new ArrayList, not to Gson's list. This keeps the
            // asset-derived list unchanged and gives a Serializable list for the intent.
            List<Inbox> newJoins = new ArrayList<>(list);
            newJoins.add(inbox);
            newJoins.add(inbox2);
            list = new ArrayList<>(newJoins);

            Prefs.saveUserProfile(userProfile);
            //Saving Delegation Info
            Prefs.saveDelegationInfo(delegationInfo);
            Prefs.setDelegated(true);
            progressBar.setVisibility(View.GONE);
            loginButton.setAlpha(1.0f);

            Intent i = new Intent(LoginActivity.this, MainActivity.class);
            i.putExtra("INBOXES_LIST", (Serializable) list);
            startActivity(i);
            finish();
        } catch (JSONException e) {
            // A malformed or missing JSON key restores the login button. No message is shown in
            // this case.
            setLoadingVisible(false);
            e.printStackTrace();
        }
    }

    public final void setLoadingVisible(boolean isVisible) {
        // While loading, the progress bar is shown and the login button faded to zero alpha. The
        // button stays in the layout, so nothing shifts when it returns.
        progressBar.setVisibility(isVisible ? View.VISIBLE : View.GONE);
        loginButton.setAlpha(isVisible ? 0.0f : 1.0f);
    }

}
