/*
 * Runs the main signed-in screen: a fragment container for the inbox screens plus a navigation
 * drawer built from the inbox list that the launching intent carries. onCreate needs that list and
 * returns to LoginActivity without it; otherwise it loads the inbox list fragment, fills the
 * drawer, asks for notification permission and fetches a Firebase token, which is sent to the
 * server outside demo mode. Drawer taps go through handleNavigationItem, which decodes the item id
 * and group id that populateMenu assigned and opens a fragment or a dialog (language, logout, PIN
 * reset). The inboxes list, one shared progress dialog driven by showProgress, and a local
 * broadcast receiver registered from onResume to onPause are the state the methods share.
 */
package ae.selbetro.cts.activities;

import ae.selbetro.cts.R;
import ae.belvatro.libraryuaepass.UAEPassController;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.AppCompatButton;
import androidx.appcompat.widget.AppCompatEditText;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.FragmentManager;

import com.google.android.material.navigation.NavigationView;
import com.google.firebase.messaging.FirebaseMessaging;

import java.io.IOException;
import java.io.InputStream;
import java.util.List;

import retrofit2.Response;
import unnamed.InboxDetailFragment;
import unnamed.RequestParams;
import unnamed.PinResetResult;
import com.google.android.gms.tasks.Task;
import unnamed.CryptoHelper;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.activity.result.ActivityResultLauncher;
import com.google.firebase.FirebaseApp;
import unnamed.InboxFilterFragment;
import unnamed.InboxListFragment;
import unnamed.DefaultTransitionAnimator;
import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.core.content.ContextCompat;
import unnamed.SettingsFragment;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import retrofit2.Call;
import unnamed.LocaleHelper;
import unnamed.Impersonate;
import unnamed.NetworkUtil;
import retrofit2.Callback;
import unnamed.Inbox;
import unnamed.BaseActivity;
import unnamed.BaseFragment2;
import unnamed.HomeFragment;
import unnamed.PreferencesFragment;
import unnamed.TransitionAnimator;
import unnamed.ApiClient;
import unnamed.UiUtils;
import unnamed.Prefs;
import unnamed.DelegationFragment;

/**
 * Fragments reach the drawer through the BaseFragment2.DrawerHost interface, which openDrawer
 * implements here.
 */
public class MainActivity extends BaseActivity implements BaseFragment2.DrawerHost {
    public static final String TAG = MainActivity.class.getSimpleName();
    public DrawerLayout drawerLayout;
    public NavigationView navigationView;
    /**
     * Built in onCreate before onResume first registers it, so it is never null when registered or
     * unregistered.
     */
    public BroadcastReceiver receiver;
    public Context context;
    public ProgressDialog progressDialog;
    /**
     * Drawer entries are built from this list, and a tapped inbox entry's menu group id is used as
     * its index in it.
     */
    public List<Inbox> inboxes;
    /**
     * Passed unchanged to InboxListFragment; it may be null, because onCreate checks only the
     * inbox list.
     */
    public List<Impersonate> impersonates;

    /**
     * Menu item ids, not positions. populateMenu assigns them and handleNavigationItem dispatches
     * on them, so a value changed here changes both. Inbox entries reuse ids 0 to 4 by kind, so
     * several entries can share one id and are told apart by their group id.
     */
    public static final Integer inboxItemId = 0;
    public static final Integer delegateItemId = 1;
    public static final Integer impersonateItemId = 2;
    public static final Integer archiveItemId = 3;
    public static final Integer sentItemId = 4;
    public static final Integer homeItemId = 5;
    public static final Integer reportItemId = 6;
    public static final Integer languageItemId = 7;
    public static final Integer settingsItemId = 8;
    public static final Integer logoutItemId = 9;
    public static final Integer resetPinItemId = 10;
    public static final Integer delegationItemId = 11;

    /**
     * Time of the last back press that only showed the exit toast. It starts at 0, so the first
     * press always shows the toast.
     */
    public long lastBackPressTime = 0;

    /**
     * Registered as a field initializer because registerForActivityResult must be called before
     * the activity reaches STARTED. Calling it later, in a click handler for example, throws.
     */
    public final ActivityResultLauncher<String> permissionLauncher = registerForActivityResult(new ActivityResultContracts.RequestPermission(), this::onNotificationPermissionResult);

    @Override
    public void attachBaseContext(Context context) {
        // LocaleHelper.wrap is applied before the base context is attached, so every resource
        // lookup of this activity goes through the wrapped context from the start.
        super.attachBaseContext(LocaleHelper.wrap(context));
    }

    @Override
    public void onResume() {
        super.onResume();
        // The same receiver is registered for two actions, but onReceive reacts only to
        // "pushNotification". One unregisterReceiver call in onPause drops both registrations.
        LocalBroadcastManager.getInstance(this).registerReceiver(receiver, new IntentFilter("registrationComplete"));
        LocalBroadcastManager.getInstance(this).registerReceiver(receiver, new IntentFilter("pushNotification"));
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_main);

        context = this;
        // One non-cancelable progress dialog shared by every call to showProgress.
        progressDialog = new ProgressDialog(context);
        progressDialog.setMessage(getString(R.string.app_name_progress_dialog));
        progressDialog.setCancelable(false);

        // While the screen is in front, a pushed message is shown as a toast.
        receiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                if ("pushNotification".equals(intent.getAction()))
                    UiUtils.showToast(context, intent.getStringExtra("message"));
            }
        };

        Bundle b = getIntent().getExtras();
        // A missing list (or no extras at all) means the activity was opened without the data it
        // needs, so it falls back to the login screen.
        inboxes = b == null ? null : (List<Inbox>) b.getSerializable("INBOXES_LIST");
        if (inboxes == null)
        {
            startActivity(new Intent(MainActivity.this, LoginActivity.class));
            finish();
            return;
        }

        // The extras are known to be non-null at this point, because a null bundle already
        // returned through the login branch above.
        impersonates = (List<Impersonate>) b.getSerializable("IMPERSONATES_LIST");

        // After recreation the fragment manager restores its fragments itself, so a root is loaded
        // only when no InboxListFragment exists yet; without this check a second root would be
        // added.
        if (findFragment(InboxListFragment.class) == null)
            loadRootFragment(R.id.fragment_container, InboxListFragment.newInstance(inboxes, impersonates));

        // Watches the back stack so the activity can finish once it empties; see
        // onBackStackChanged.
        getSupportFragmentManager().addOnBackStackChangedListener(createBackStackListener());

        UiUtils.setStatusBarColor(this, getResources().getColor(R.color.primary_color));

        // setupNavigation reads both inboxes and the stored profile, so it has to run after
        // inboxes is set.
        setupNavigation();

        requestNotificationPermission();
        // The token arrives asynchronously in handleFcmToken; the call only starts the request.
        initFirebaseMessaging();
    }

    @Override
    public TransitionAnimator onCreateFragmentAnimator() {
        // Arabic gets its own enter and pop-exit animation pair; every other language uses
        // DefaultTransitionAnimator.
        if (Prefs.isArabic())
            return new TransitionAnimator(R.anim.v_fragment_enter_ar, R.anim.v_fragment_pop_exit_ar);
        else
            return new DefaultTransitionAnimator();
    }

    @Override
    public void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // A deep link that arrives while this activity is already running comes in here instead of
        // through onCreate.
        handleDeepLink(intent);
    }

    public final FragmentManager.OnBackStackChangedListener createBackStackListener() {
        return this::onBackStackChanged;
    }

    /**
     * Finishes the activity when the back stack becomes empty. When more than one entry remains,
     * it calls onResume on the fragment at index count−1 of the manager's fragment list. With 3
     * entries that is index 2; with 1 entry the decremented value is 0 and nothing is resumed.
     */
    private void onBackStackChanged() {
        FragmentManager fm = getSupportFragmentManager();
        if (fm != null) {
            int backStackEntryCount = fm.getBackStackEntryCount();
            if (backStackEntryCount <= 0)
                finish();
            backStackEntryCount--;
            if (backStackEntryCount > 0)
                fm.getFragments().get(backStackEntryCount).onResume();
        }
    }

    /**
     * Completion handler for the token request started in initFirebaseMessaging. A failed task is
     * only logged. A token is sent to the server only when demo mode is off, since demo mode has
     * no real profile session.
     */
    private void handleFcmToken(Task<String> task) {
        if (!task.isSuccessful()) {
            Log.e(TAG, "Fetching FCM registration token failed", task.getException());
            return;
        }

        String newToken = task.getResult();
        Log.e("newToken", "FCM registration token received");
        if(!Prefs.isDemoMode())
            registerFcmToken(newToken);
    }

    public final void requestNotificationPermission() {
        // A runtime notification permission exists only from API 33 (TIRAMISU). On older versions
        // nothing is asked, and the result callback is never triggered.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            if (ContextCompat.checkSelfPermission(this, android.Manifest.permission.POST_NOTIFICATIONS) == PackageManager.PERMISSION_GRANTED) {
                Log.e(TAG, "Permission Granted");
            } else {
                permissionLauncher.launch(android.Manifest.permission.POST_NOTIFICATIONS);
            }
        }
    }

    /**
     * Receives the user's answer from permissionLauncher. Either answer only shows a toast;
     * nothing else depends on it.
     */
    private void onNotificationPermissionResult(Boolean granted) {
        if (granted) {
            UiUtils.showToast(this, "Notifications permission granted");
        } else {
            UiUtils.showToast(this, "FCM can't post notifications without POST_NOTIFICATIONS permission");
        }
    }

    public final void setupNavigation() {
        drawerLayout = findViewById(R.id.drawer_layout);
        navigationView = findViewById(R.id.nav_view);

        View headerView = navigationView.getHeaderView(0);

        TextView navUserName = headerView.findViewById(R.id.mail_address_text_view);
        TextView navUserRole = headerView.findViewById(R.id.user_role_text_view);

        // toDisplayText formats the stored profile's name and job title; refreshNavHeader writes
        // the same two fields again later.
        navUserName.setText(UiUtils.toDisplayText(Prefs.getProfile().getName()));
        navUserRole.setText(UiUtils.toDisplayText(Prefs.getProfile().getJobTitle()));

        // Builds the drawer items before the item listener is attached, so every tapped item
        // already carries the ids handleNavigationItem expects.
        populateMenu();

        // The toggle keeps the drawer state in sync; syncState matches its indicator to whether
        // the drawer is currently open.
        ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(this, drawerLayout, R.string.navigation_drawer_open, R.string.navigation_drawer_close);
        drawerLayout.setDrawerListener(toggle);
        toggle.syncState();

        // Every drawer tap goes to handleNavigationItem.
        navigationView.setNavigationItemSelectedListener(this::handleNavigationItem);
    }

    /**
     * Rebuilds the whole drawer menu from inboxes and the stored profile. Group ids keep the
     * sections apart and tie each inbox entry to its list index. With 3 inboxes: Home gets group
     * 4, the inboxes groups 0 to 2, Reset PIN (login type "2" only) group 5, Delegation, Language
     * and Settings group 6, and Logout group 7. Without Reset PIN the last two groups are 5 and 6.
     * Any exception is shown as a toast and the drawer stays as built so far.
     */
    public void populateMenu() {
        try {
            Menu menu = navigationView.getMenu();
            menu.clear(); // Remove old items

            // Starting at size+1 keeps the Home group clear of every inbox index from 0 to size−1.
            int currentGroupId = inboxes.size() + 1;

            menu.add(currentGroupId, homeItemId, 0, R.string.home_text_view)
                    .setIcon(R.drawable.home_icon);

            // One entry per inbox: its group id is its index in inboxes, its item id its kind.
            for (int i = 0; i < inboxes.size(); i++) {
                Inbox inbox = inboxes.get(i);
                // The label follows the current language. The icon is found by turning
                // inbox.getIcon() into a drawable resource name in this package.
                menu.add(i, navigationItemId(inbox), 0, Prefs.isArabic() ? inbox.getNameAr() : inbox.getNameEn())
                        .setIcon(getResources().getIdentifier(String.valueOf(inbox.getIcon()), "drawable", getPackageName()));
            }

            // Reset PIN is offered only when the profile's login type is exactly "2", compared
            // case-insensitively; a null or empty login type hides it.
            if (Prefs.getProfile().getLoginType() != null && Prefs.getProfile().getLoginType().length() > 0) {
                if (Prefs.getProfile().getLoginType().equalsIgnoreCase("2")) {
                    currentGroupId++;
                    menu.add(currentGroupId, resetPinItemId, 0, R.string.reset_pin_view)
                            .setIcon(R.drawable.ic_reset_pin);
                }
            }

            currentGroupId++;
            menu.add(currentGroupId, delegationItemId, 0, R.string.delegation_text_view).setIcon(R.drawable.ic_delegation);
            menu.add(currentGroupId, languageItemId, 0, R.string.language_text_view).setIcon(R.drawable.ic_language);
            menu.add(currentGroupId, settingsItemId, 0, R.string.settings_text_view).setIcon(R.drawable.ic_settings);

            currentGroupId++;
            // The order argument reuses the group id, which places Logout after the items added
            // with order 0.
            MenuItem logoutItem = menu.add(currentGroupId, logoutItemId, currentGroupId, R.string.logout_text_view);

            // Custom tint
            try {
                // The logout icon comes from the asset logout.png and is tinted by multiplying
                // with the primary color. If the asset cannot be read, the IOException is
                // swallowed and Logout has no icon.
                InputStream ims = getAssets().open("logout.png");
                Drawable logoutDrawable = Drawable.createFromStream(ims, null);
                logoutDrawable.setColorFilter(
                        new PorterDuffColorFilter(
                                getResources().getColor(R.color.primary_color),
                                PorterDuff.Mode.MULTIPLY
                        )
                );
                logoutItem.setIcon(logoutDrawable);
                ims.close();
            } catch (IOException ignored) {}

            navigationView.invalidate(); // Force NavigationView to re-render

        } catch (Exception e) {
            UiUtils.showToast(this, e.getLocalizedMessage());
            e.printStackTrace();
        }
    }

    /** The drawer item id of an inbox, by its kind; handleNavigationItem opens it by that id. */
    private static int navigationItemId(Inbox inbox) {
        if (Boolean.TRUE.equals(inbox.isImpersonate())) return impersonateItemId;
        if (Boolean.TRUE.equals(inbox.isSigner())) return delegateItemId;
        if ("Search".equalsIgnoreCase(inbox.getType())) return inboxItemId;
        if ("Sent".equalsIgnoreCase(inbox.getType())) return sentItemId;
        return archiveItemId;
    }

    private boolean handleNavigationItem(MenuItem item) {
        drawerLayout.closeDrawers();
        // The action runs 300 ms after closeDrawers starts, on the drawer's own view queue.
        drawerLayout.postDelayed(new Runnable() {
            @Override
            public void run() {
                try {
                    // With no connection the tap does nothing at all, including the entries that
                    // only open dialogs.
                    if (!NetworkUtil.isConnected(MainActivity.this)) {
                        return;
                    }
                    int itemId = item.getItemId();
                    // Search inboxes open the filter screen, while delegate, impersonate, archive
                    // and sent inboxes open the detail screen. Both index inboxes by the group id
                    // that populateMenu set.
                    if (itemId == inboxItemId) {
                        Inbox inbox = inboxes.get(item.getGroupId());
                        start(InboxFilterFragment.newInstance(inbox));
                    } else if (itemId == delegateItemId || itemId == impersonateItemId || itemId == archiveItemId || itemId == sentItemId) {
                        Inbox inbox = inboxes.get(item.getGroupId());
                        start(InboxDetailFragment.newInstance(inbox));
                    } else if (itemId == homeItemId) {
                        start(HomeFragment.newInstance());
                    } else if (itemId == reportItemId) {
                        start(PreferencesFragment.newInstance());
                    } else if (itemId == languageItemId) {
                        showLanguageDialog();
                    } else if (itemId == settingsItemId) {
                        start(SettingsFragment.newInstance());
                    } else if (itemId == logoutItemId) {
                        showLogoutConfirmation();
                    } else if (itemId == resetPinItemId) {
                        showResetPinDialog();
                    } else if (itemId == delegationItemId) {
                        // Opens the delegation screen with the delegation read from
                        // Prefs.getDelegate().
                        start(DelegationFragment.newInstance(Prefs.getDelegate().getDelegation()));
                    }

                } catch (Exception e) {
                    // Any exception in the chosen action, such as a bad group index, turns into a
                    // toast instead of a crash.
                    UiUtils.showToast(MainActivity.this, e.getLocalizedMessage());
                    e.printStackTrace();
                }
            }
        }, 300);

        // Returning true marks the item as handled, so NavigationView shows it as selected.
        return true;
    }


    /**
     * Shows an OK/Cancel dialog that switches between Arabic and English. OK flips Prefs.isArabic,
     * applies the locale, stores the language code, and restarts the activity through its own
     * intent.
     */
    public final void showLanguageDialog() {
        try {
            AlertDialog.Builder builder = new AlertDialog.Builder(MainActivity.this);
            builder.setTitle(R.string.translation_dialog_title);
            builder.setMessage(R.string.translation_dialog_message);
            builder.setPositiveButton(R.string.ok_text_view, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    if (Prefs.isArabic()) {
                        Prefs.setArabic(false);
                        LocaleHelper.setLocale(MainActivity.this, "en");
                        Prefs.putString(getString(R.string.app_name_pref_language), "en");
                    } else {
                        Prefs.setArabic(true);
                        LocaleHelper.setLocale(MainActivity.this, "ar");
                        Prefs.putString(getString(R.string.app_name_pref_language), "ar");
                    }

                    // Restarting with the same intent keeps the INBOXES_LIST extra, so onCreate
                    // does not bounce to login. Passing 0, 0 suppresses the transition animation.
                    // A new task, since this activity is singleTop (it takes the signing redirect in
                    // onNewIntent) and would otherwise get its own intent back and then finish.
                    getIntent().addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                    startActivity(getIntent());
                    finish();
                    overridePendingTransition(0, 0);
                }
            });
            builder.setNegativeButton(R.string.cancel_text_view, null);

            AlertDialog dialog = builder.create();
            dialog.show();

            // The dialog creates its buttons only when it is shown, so getButton returns null
            // before show(); that is why the colors are set after it.
            dialog.getButton(AlertDialog.BUTTON_NEGATIVE).setTextColor(Prefs.getThemeColor());
            dialog.getButton(AlertDialog.BUTTON_POSITIVE).setTextColor(Prefs.getThemeColor());

        } catch (Exception e) {
            e.printStackTrace();
            UiUtils.showToast(this, e.getLocalizedMessage());
        }
    }

    /**
     * Confirms logout with OK/Cancel. Only OK calls onLogoutConfirmed, and Cancel just closes the
     * dialog.
     */
    public final void showLogoutConfirmation() {
        try {
            AlertDialog.Builder builder = new AlertDialog.Builder(MainActivity.this);
            builder.setTitle(R.string.translation_dialog_title);
            builder.setMessage(R.string.are_you_sure);
            builder.setPositiveButton(R.string.ok_text_view, (dialog, which) -> onLogoutConfirmed(dialog, which));
            builder.setNegativeButton(R.string.cancel_text_view, null);

            AlertDialog dialog = builder.create();
            dialog.show();

            dialog.getButton(AlertDialog.BUTTON_NEGATIVE).setTextColor(Prefs.getThemeColor());
            dialog.getButton(AlertDialog.BUTTON_POSITIVE).setTextColor(Prefs.getThemeColor());

        } catch (Exception e) {
            e.printStackTrace();
            UiUtils.showToast(this, e.getLocalizedMessage());
        }
    }

    /**
     * Clears the stored profile, the delegation info, the logged-in flag, the login id and the
     * employee number, and ends the session before opening LoginActivity. Without these, the next
     * launch would find the old session data.
     */
    private void onLogoutConfirmed(DialogInterface dialog, int which) {
        Prefs.setProfile(null);
        Prefs.setDelegationInfo(null);
        Prefs.putBoolean(getString(R.string.app_name_pref_already_logged_in), false);
        Prefs.putString(getString(R.string.app_name_pref_loginId), "");
        Prefs.putString(getString(R.string.app_name_pref_employee_number), "");
        UiUtils.clearSession();

        startActivity(new Intent(MainActivity.this, LoginActivity.class));
        finish();
    }

    /**
     * Sends the Firebase token together with the stored profile's ids, name, email and auth token
     * to the server. The call runs asynchronously through enqueue. A 200 response is only logged,
     * and any other outcome, or an exception while building the request, is only printed, so the
     * user never sees it.
     */
    public final void registerFcmToken(String newToken) {
        try {
            RequestParams params = new RequestParams();
            params.put("contactId", Prefs.getProfile().getContactId());
            params.put("structureId", Prefs.getProfile().getStructureId());
            params.put("name", Prefs.getProfile().getName());
            params.put("email", Prefs.getProfile().getEmail());
            params.put("firebaseToken", newToken);
            params.put("device", "Android");
            params.put("employeeNumber", Prefs.getProfile().getEmployeeNumber());
            params.put("token", Prefs.getProfile().getToken());

            ApiClient.getService()
                    .registerFirebaseToken("CTSServicesService.svc/RegisterFirebaseToken", params)
                    .enqueue(new Callback<Object>() {

                        @Override
                        public void onResponse(Call<Object> call, Response<Object> response) {
                            if (response.code() == 200) {
                                Log.e(TAG, "Push Notification Exists");
                            }
                        }

                        @Override
                        public void onFailure(Call<Object> call, Throwable t) {
                            t.printStackTrace();
                        }
                    });

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Shows the PIN reset dialog with a themed icon, a close button, two PIN fields, Cancel and
     * Continue; only Continue does any work, in submitPinReset. If building the dialog fails, the
     * progress dialog is hidden and the error is shown as a toast.
     */
    public final void showResetPinDialog() {
        try {
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setContentView(R.layout.v_reset_pin_dialog);
            dialog.setCancelable(true);
            // A transparent window background lets the layout's own shape show instead of the
            // default dialog frame.
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

            // The current window attributes are copied, then width and height are set to
            // WRAP_CONTENT. They are applied only after show(), because the dialog's window size
            // is settled when it is shown.
            WindowManager.LayoutParams layoutParams = new WindowManager.LayoutParams();
            layoutParams.copyFrom(dialog.getWindow().getAttributes());
            layoutParams.width = WindowManager.LayoutParams.WRAP_CONTENT;
            layoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT;

            // Icon
            ImageView iconImageView = dialog.findViewById(R.id.icon_image_view);
            Drawable icon = getResources().getDrawable(R.drawable.ic_reset_pin);
            // Both the drawable filter and the ImageView filter tint the icon with the theme
            // color.
            icon.setColorFilter(new PorterDuffColorFilter(Prefs.getThemeColor(), PorterDuff.Mode.MULTIPLY));
            iconImageView.setImageDrawable(icon);
            iconImageView.setColorFilter(Prefs.getThemeColor());

            // Close button
            ImageButton closeImageButton = dialog.findViewById(R.id.close_image_button);
            closeImageButton.setColorFilter(Prefs.getThemeColor());
            closeImageButton.setOnClickListener(v -> dismissDialog(dialog, v));

            // Inputs
            EditText pinEditText = dialog.findViewById(R.id.pin_edit_text);
            EditText confirmPinEditText = dialog.findViewById(R.id.confirm_pin_edit_text);

            // Buttons
            AppCompatButton cancelButton = dialog.findViewById(R.id.cancel_button);
            cancelButton.setTextColor(Prefs.getThemeColor());
            cancelButton.setOnClickListener(v -> dismissDialogCancel(dialog, v));

            AppCompatButton continueButton = dialog.findViewById(R.id.continue_button);
            continueButton.setOnClickListener(v -> submitPinReset(pinEditText, confirmPinEditText, dialog, v));

            dialog.show();
            dialog.getWindow().setAttributes(layoutParams);

        } catch (Exception e) {
            showProgress(false);
            e.printStackTrace();
            UiUtils.showToast(MainActivity.this, e.getLocalizedMessage());
        }
    }

    /**
     * Checks that both fields are non-empty after trimming and equal, then dismisses the dialog,
     * hides the keyboard, and sends the encrypted PIN. For example, "1234 " and "1234" both trim
     * to "1234" and pass, while "1234" and "1243" show the mismatch toast. Each failed check
     * returns with the dialog still open so the user can correct it.
     */
    private void submitPinReset(EditText pinEditText, EditText confirmPinEditText, Dialog dialog, View view) {
        if (pinEditText.getText().toString().trim().isEmpty()) {
            UiUtils.showToast(MainActivity.this, getString(R.string.validation_pin_code));
            return;
        }
        if (confirmPinEditText.getText().toString().trim().isEmpty()) {
            UiUtils.showToast(MainActivity.this, getString(R.string.validation_pin_code));
            return;
        }
        if (!pinEditText.getText().toString().trim()
                .equals(confirmPinEditText.getText().toString().trim())) {
            UiUtils.showToast(MainActivity.this, getString(R.string.validation_pin_mismatch));
            return;
        }

        dialog.dismiss();

        try {
            // getCurrentFocus may return null once the dialog is gone; the catch swallows that, so
            // the keyboard step can fail without stopping the request.
            InputMethodManager imm = (InputMethodManager) getSystemService(Activity.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), 0);
        } catch (Exception ignored) {}

        showProgress(true);

        // In demo mode nothing is sent: after 1500 ms onPinResetSuccess shows the success toast
        // and hides the progress dialog.
        if (Prefs.isDemoMode()) {
            new Handler().postDelayed(this::onPinResetSuccess, 1500);
            return;
        }

        String pin = pinEditText.getText().toString().trim();
        try {
            CryptoHelper encryptionHelper = new CryptoHelper();
            // Only the trimmed PIN is encrypted with CryptoHelper, and only the encrypted form
            // goes into the request.
            String encryptedPinCode = encryptionHelper.encrypt(pin).trim();

            RequestParams params = new RequestParams();
            params.put("pinCode", encryptedPinCode);
            params.put("contactId", Prefs.getProfile().getContactId());
            params.put("loginId", Prefs.getProfile().getLoginId());
            params.put("employeeNumber", Prefs.getProfile().getEmployeeNumber());
            params.put("token", Prefs.getProfile().getToken());

            ApiClient.getService().resetPinCode("CTSServicesService.svc/ResetPinCode", params).enqueue(new Callback<PinResetResult>() {

                @Override
                public void onResponse(Call<PinResetResult> call, Response<PinResetResult> response) {
                    // The progress dialog is hidden first, so every outcome below clears it.
                    showProgress(false);
                    if (response.code() == 200) {
                        if (response.body() != null) {
                            PinResetResult pinResetData = response.body();
                            // Only a status of "success" in any case counts as done. Any other
                            // status shows the server's own message, while a null status, an empty
                            // body or a non-200 code shows the generic reset error.
                            if (pinResetData.getResult().getStatus() != null) {
                                if (pinResetData.getResult().getStatus().equalsIgnoreCase("success")) {
                                    UiUtils.showToast(MainActivity.this, getString(R.string.pin_reset_success));
                                    dialog.dismiss();
                                } else {
                                    UiUtils.showToast(MainActivity.this, pinResetData.getResult().getMessage());
                                }
                            } else {
                                UiUtils.showToast(MainActivity.this, getString(R.string.error_reset_pin));
                            }
                        } else {
                            UiUtils.showToast(MainActivity.this, getString(R.string.error_reset_pin));
                        }
                    } else {
                        UiUtils.showToast(MainActivity.this, getString(R.string.error_reset_pin));
                    }
                }

                @Override
                public void onFailure(Call<PinResetResult> call, Throwable t) {
                    // Network or parsing failures show the exception's message as a toast.
                    showProgress(false);
                    t.printStackTrace();
                    UiUtils.showToast(MainActivity.this, t.getLocalizedMessage());
                }
            });

        } catch (Exception exception) {
            showProgress(false);
            exception.printStackTrace();
            UiUtils.showToast(MainActivity.this, exception.getLocalizedMessage());
        }
    }

    private void onPinResetSuccess() {
        UiUtils.showToast(MainActivity.this, getString(R.string.pin_reset_success));
        showProgress(false);
    }

    /**
     * Both this and dismissDialogCancel only dismiss; the View argument exists so that each one
     * matches a click listener lambda.
     */
    public static void dismissDialog(final Dialog dialog, View view) {
        dialog.dismiss();
    }

    public static void dismissDialogCancel(final Dialog dialog, View view) {
        dialog.dismiss();
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            View view = getCurrentFocus();
            if (view instanceof EditText || view instanceof AppCompatEditText) {
                Rect outRect = new Rect();
                view.getGlobalVisibleRect(outRect);
                if (!outRect.contains((int) ev.getRawX(), (int) ev.getRawY())) {
                    view.clearFocus();
                    InputMethodManager imm = (InputMethodManager) getSystemService(Activity.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
                }
            }
        }
        return super.dispatchTouchEvent(ev);
    }

    /**
     * onNewIntent calls this. Only a URI whose scheme is exactly "moiaticts" is handed, as its
     * full data string, to UAEPassController to resume its flow; any other intent is ignored.
     */
    public final void handleDeepLink(Intent intent) {
        if (intent != null && intent.getData() != null) {
            Uri uri = intent.getData();
            String scheme = uri.getScheme();
            if ("moiaticts".equals(scheme)) {
                UAEPassController.INSTANCE.resume(intent.getDataString());
            }
        }
    }

    /**
     * Checks isShowing before acting, so repeated calls with the same value neither show the
     * dialog twice nor dismiss one that is hidden.
     */
    public final void showProgress(boolean show) {
        if (show) {
            if (!progressDialog.isShowing())
                progressDialog.show();
        } else {
            if (progressDialog.isShowing())
                progressDialog.dismiss();
        }
    }

    @Override
    public void openDrawer() {
        // Opens the start drawer only when it is closed.
        if (!drawerLayout.isDrawerOpen(GravityCompat.START))
            drawerLayout.openDrawer(GravityCompat.START);
    }

    // Handle back press
    @Override
    public void onBackPressedSupport() {
        if (drawerLayout.isDrawerOpen(GravityCompat.START)) {
            drawerLayout.closeDrawer(GravityCompat.START);
        } else {
            if (getSupportFragmentManager().getBackStackEntryCount() > 1)
                pop();
            else {
                if(System.currentTimeMillis() - lastBackPressTime < 2000)
                    finish();
                else {
                    lastBackPressTime = System.currentTimeMillis();
                    Toast.makeText(MainActivity.this, R.string.exit_message, Toast.LENGTH_SHORT).show();
                }
            }
        }
    }

    @Override
    public void onPause() {
        // Unregisters before super.onPause, which pairs with the registration in onResume, so push
        // toasts appear only while this screen is in front.
        LocalBroadcastManager.getInstance(this).unregisterReceiver(receiver);
        super.onPause();
    }

    public final void initFirebaseMessaging() {
        try {
            // The Firebase app is set up before FirebaseMessaging.getInstance() is used. Any
            // exception in this setup is only printed.
            FirebaseApp.initializeApp(this);

            // Get Firebase token
            FirebaseMessaging.getInstance().getToken()
                    .addOnCompleteListener(this::handleFcmToken);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Refreshes the drawer header after the profile or theme changes. Unlike setupNavigation, it
     * also paints the header background with the theme color.
     */
    public void refreshNavHeader() {
        View headerView = navigationView.getHeaderView(0);

        headerView.setBackgroundColor(Prefs.getThemeColor());

        // Update text views
        TextView navUserName = headerView.findViewById(R.id.mail_address_text_view);
        TextView navUserRole = headerView.findViewById(R.id.user_role_text_view);

        navUserName.setText(UiUtils.toDisplayText(Prefs.getProfile().getName()));
        navUserRole.setText(UiUtils.toDisplayText(Prefs.getProfile().getJobTitle()));
    }

}
