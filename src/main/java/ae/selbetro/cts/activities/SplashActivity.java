/*
 * Runs the launch screen. initSplash stores the default app settings (theme color, language, a
 * disabled UAE Pass config), saves a transfer id if a launcher intent carries one, and sets up the
 * reveal animation. When the animations end, onAnimationsFinished opens LoginActivity, or in demo
 * mode builds sample profile, delegation and inbox data from a bundled JSON asset. It stores the
 * profile and delegation in Prefs and opens MainActivity with the inbox list as the INBOXES_LIST
 * extra.
 */
package ae.selbetro.cts.activities;

import android.content.Intent;
import android.graphics.Color;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

import ae.selbetro.cts.R;
import unnamed.SplashBaseActivity;
import unnamed.UserProfile;
import com.google.gson.Gson;
import unnamed.UaePassConfig;
import unnamed.LocaleHelper;
import com.google.gson.reflect.TypeToken;
import unnamed.Impersonate;
import unnamed.SplashScreenConfig;
import unnamed.DelegationInfo;
import unnamed.Inbox;
import unnamed.UiUtils;
import unnamed.Prefs;

public class SplashActivity extends SplashBaseActivity {
    public static final String TAG = SplashActivity.class.getSimpleName();

    @Override
    public void initSplash(SplashScreenConfig splashScreenConfig) {
        try
        {
            // Runs first because Prefs.init is called inside it, and every later Prefs call
            // depends on that.
            initAppSettings();

            Prefs.setRedirectEnabled(false);

            // The transfer id is read in its own try, so a failure here is only printed and the
            // splash setup below still runs.
            try {
                if (getIntent().getExtras() != null && getIntent().getAction() != null) {
                    Log.e(TAG, getIntent().getAction());

                    // Only a launcher (ACTION_MAIN) intent that has extras is checked for TSF_ID;
                    // its value is stored with Prefs.setTransferId.
                    if (getIntent().getAction().equals(Intent.ACTION_MAIN)) {
                        if (getIntent().hasExtra("TSF_ID")) {
                            String transferId = getIntent().getStringExtra("TSF_ID");
                            Log.e(TAG, "newToken : Transfer ID : " + transferId);
                            Prefs.setTransferId(transferId);
                        }
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            splashScreenConfig.setBackgroundColor(2131100338);
            // Reveal, logo and title animations each last 1200 ms, so onAnimationsFinished follows
            // them.
            splashScreenConfig.setRevealDuration(1200);
            splashScreenConfig.setRevealFlagX(SplashScreenConfig.REVEAL_RIGHT);
            splashScreenConfig.setRevealFlagY(SplashScreenConfig.REVEAL_BOTTOM);
            splashScreenConfig.setLogo(R.drawable.launcher_icon);
            splashScreenConfig.setLogoAnimDuration(1200);
            splashScreenConfig.setTitle("");
            splashScreenConfig.setTitleSize(25);
            splashScreenConfig.setTitleAnimDuration(1200);
            splashScreenConfig.setTitleColor(2131100351);
        }
        catch (Exception e) {
            e.printStackTrace();
            UiUtils.showToast(this, e.getLocalizedMessage());
        }
    }

    @Override
    public void onAnimationsFinished() {
        try
        {
            if (Prefs.isDemoMode()) {
                navigateToInboxes();
            } else {
                startActivity(new Intent(this, LoginActivity.class));
                finish();
            }
        }
        catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Loads sample data from the bundled JSON file and opens MainActivity.
     */
    public final void navigateToInboxes()
    {
        // The profile and delegation info are stored in Prefs before MainActivity starts, because
        // MainActivity.setupNavigation reads Prefs.getProfile for the drawer header.
        try
        {
            // ---------------------
            // 1. Profile
            // ---------------------
            UserProfile profile = new UserProfile();
            profile.setName(Prefs.isArabic() ? "سارة خالد" : "Sara Khalid");
            profile.setJobTitle(Prefs.isArabic() ? "دعم فني" : "Technical Support");
            profile.setStatus("0");

            // ---------------------
            // 2. Delegation Info
            // ---------------------
            Gson gson = new Gson();

            // The asset correspondence.json must hold an object GetInboxesWithDelegationByMIResult
            // with the arrays GetInboxesByMIResult and HasImpersonateResult. A missing key throws
            // JSONException, which is caught below.
            String str = UiUtils.readAssetFile(this, "correspondence.json");
            JSONObject jsonObj = new JSONObject(str);

            jsonObj = jsonObj.getJSONObject("GetInboxesWithDelegationByMIResult");

            List<Inbox> items = gson.fromJson(jsonObj.getJSONArray("GetInboxesByMIResult").toString(), new TypeToken<List<Inbox>>() {}.getType());
            List<Impersonate> impersonateList = gson.fromJson(jsonObj.getJSONArray("HasImpersonateResult").toString(), new TypeToken<List<Impersonate>>() {}.getType());

            DelegationInfo delegationInfo = new DelegationInfo();

            delegationInfo.setId("1");
            delegationInfo.setDelegatorName("Bob Miller");
            delegationInfo.setInboxNameAr("صندوق الوارد المفوض");
            delegationInfo.setActive("1");
            delegationInfo.setInboxId("1");

            // ---------------------
            // 3. Inboxes
            // ---------------------

            // Delegate Inbox
            Inbox delegateInbox = new Inbox();
            delegateInbox.setCount(0);
            delegateInbox.setName(delegationInfo.getInboxOwner());
            delegateInbox.setTitle(delegationInfo.getDisplayName() + " Inbox");
            delegateInbox.setIconName("ic_delegate");
            delegateInbox.setDelegated(true);
            items.add(delegateInbox);

            // Impersonate
            Inbox impersonateInbox = new Inbox();
            impersonateInbox.setCount(0);
            impersonateInbox.setName("John Smith");
            impersonateInbox.setTitle("Login as John Smith");
            impersonateInbox.setIconName("ic_impersonate");
            impersonateInbox.setImpersonated(true);
            impersonateInbox.setDelegated(false);
            items.add(impersonateInbox);
            Prefs.setProfile(profile);
            Prefs.setDelegationInfo(delegationInfo);

            // ---------------------
            // 4. Navigate to MainActivity
            // ---------------------
            Intent intent = new Intent(SplashActivity.this, MainActivity.class);
            // The list is copied into an ArrayList, which is Serializable, so that MainActivity
            // can read it back with getSerializable("INBOXES_LIST").
            intent.putExtra("INBOXES_LIST", new ArrayList<>(items));
            startActivity(intent);
            finish();
        }
        catch (JSONException e)
        {
            e.printStackTrace();
        }
    }

    public final void initAppSettings() {

        Prefs.init(this);

        Prefs.setRedirectEnabled(false);

        Prefs.getBoolean(getString(2131951797), false);

        // Sets the theme color that dialogs, buttons and the nav header later read through
        // Prefs.getThemeColor.
        Prefs.setThemeColor(Color.rgb(182, 138, 53));

        // The stored language defaults to "en". Only "en" in any case selects English, so "EN"
        // gives English, while "ar" or any other value gives Arabic.
        if (Prefs.getString(getString(R.string.app_name_pref_language), "en").equalsIgnoreCase("en")) {
            Prefs.setArabic(false);
            LocaleHelper.setLocale(SplashActivity.this, "en");
        } else {
            Prefs.setArabic(true);
            LocaleHelper.setLocale(SplashActivity.this, "ar");
        }

        // UAE Pass is disabled: its enabled, staging and auto-login flags are set to the string
        // "false", and the config is stored in Prefs.
        UaePassConfig uaePassConfig = new UaePassConfig();
        uaePassConfig.setEnabled("false");
        uaePassConfig.setStagingEnabled("false");
        uaePassConfig.setAutoLoginEnabled("false");
        uaePassConfig.setClientId("");
        uaePassConfig.setClientSecret("");
        uaePassConfig.setRedirectUrl("");
        uaePassConfig.setScope("");
        Prefs.setUaePassConfig(uaePassConfig);

        Prefs.setUaePassLogin(false);

        Prefs.setUaePassToken("");
    }

}
