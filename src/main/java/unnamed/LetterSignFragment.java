/*
 * Runs one form for acting on a letter document: signing, endorsing, sending back, transferring or
 * rejecting, chosen by the flags passed to newInstance. onCreate reads the arguments once,
 * onCreateView builds the toolbar, fields and bottom menu, and after the enter animation the
 * contacts, purposes, default recipients and groups load from three zipped requests, or from
 * bundled assets in demo mode. The bottom menu then starts either a transfer post or a signing
 * path, which goes through a method choice, biometrics or a server-checked PIN, and a confirmation
 * dialog before the sign request is posted. When that request answers with a document to sign in
 * the external flow, the file is written to the cache, signed through UAEPassController, and the
 * returned URL is uploaded back, with each failure on that path reported to the server.
 */
package unnamed;

import ae.selbetro.cts.widget.ViewLoadingDotsBounce;
import ae.selbetro.everteammaterialchips.ChipsInput;
import ae.belvatro.libraryuaepass.UAEPassController;
import ae.belvatro.libraryuaepass.business.documentsigning.model.DocumentSigningRequestParams;
import ae.belvatro.libraryuaepass.business.documentsigning.model.UAEPassDocumentSigningRequestModel;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.text.Html;
import android.util.Base64;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.AppCompatButton;
import androidx.appcompat.widget.AppCompatEditText;
import androidx.appcompat.widget.AppCompatSpinner;
import androidx.appcompat.widget.Toolbar;
import androidx.biometric.BiometricManager;
import androidx.biometric.BiometricPrompt;
import androidx.core.content.ContextCompat;

import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.google.gson.Gson;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Executor;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.observers.DisposableObserver;
import io.reactivex.schedulers.Schedulers;
import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * All form state lives in public fields that the loaders, the menu handler, the dialogs and the
 * network callbacks read and write in turn. The order of steps matters: onCreate fills the mode
 * flags and document before onCreateView uses them, and the chip inputs and spinner must be bound
 * before any load result arrives.
 */
public class LetterSignFragment extends BaseFragment {
    /**
     * Used only as the tag of the three Log.e lines in onUaePassSigned.
     */
    public static final String logTag = LetterSignFragment.class.getSimpleName();
    /**
     * Set only in onCreate, from the arguments or the saved state; its id, tsfId and file name
     * feed every request and the saved PDF, so most methods read it without a null check.
     */
    public LetterDocument document;
    /**
     * Filled in the same order as purposes by setupPurposeSpinner, so a spinner position matches
     * both lists; transferLetter and signLetter read the spinner only when this list is non-empty.
     */
    public List<String> purposeLabels = new ArrayList<>();
    /**
     * A single list handed to both chip inputs as their filter source and to the contact picker;
     * buildFilterableContacts appends to it.
     */
    public List<Contact2> filterableContacts = new ArrayList<>();
    /**
     * Replaced only when the structures response reports a status of "true"; the recipient picker
     * then offers these entries in place of contacts.
     */
    public List<Structure> groups = new ArrayList<>();
    /**
     * Raw contact entries from the server or the demo asset; buildFilterableContacts turns them
     * into the chip list.
     */
    public List<ImpersonateInfo> contacts;
    public List<Purpose> purposes;
    /**
     * Reset to false at the start of group binding in each load and set only when the group status
     * is "true".
     */
    public boolean useGroups = false;
    /**
     * The mode flags come from the arguments; where more than one is set, setupToolbar lets reject
     * win over sign, sign over return, and return over endorse.
     */
    public boolean forSign;
    public boolean forReturn;
    public boolean isReject;
    public boolean isEndorse;
    public Inbox inbox;
    /**
     * Holds two things at different times: the preset recipient id for return and endorse forms,
     * used for the starting chip, and later the comma list of chip ids built at send time.
     */
    public String recipientList = "";
    /**
     * Sent as a boolean by signLetter; it becomes true only through the delegate row in sign mode.
     */
    public boolean signOnBehalf = false;
    /**
     * Kept as a string because it is sent as-is; loadRecipientsData replaces it when the server
     * sends a value, otherwise "false" goes out.
     */
    public String multipleForward = "false";
    /**
     * Holds the zipped load subscriptions so onDestroy can dispose them.
     */
    public final CompositeDisposable subscriptions = new CompositeDisposable();

    /**
     * Guards the loading overlay so repeated show calls animate once and a single hide undoes
     * them.
     */
    public boolean isProgressing = false;
    public boolean dataReady = false;
    public boolean isLoaded = false;

    /**
     * Created together in setupBiometric; all three stay null if that method runs without an
     * activity.
     */
    public BiometricManager biometricManager;
    public BiometricPrompt biometricPrompt;
    public BiometricPrompt.PromptInfo promptInfo;
    /**
     * True only after the method dialog's sopBtn choice with the matching role; it makes
     * signLetter send isUaePass and isESeal as "true" and routes a successful sign response into
     * savePdfAndSign.
     */
    public boolean isUaePass = false;
    /**
     * Loading overlay animated by showProgressingView and hideProgressingView.
     */
    public RelativeLayout loadingView;
    public BottomNavigationView bottomNavigation;
    public LinearLayout bottomBar;
    public LinearLayout contentLayout;
    public ChipsInput recipientsInput;
    public ChipsInput ccInput;
    public ImageButton clearRecipientsButton;
    public ImageButton clearCcButton;
    public AppCompatEditText noteInput;
    public AppCompatSpinner purposeSpinner;
    public ProgressDialog progressDialog;
    /**
     * Comma list of CC chip ids built at send time, in the same form as recipientList.
     */
    public String ccList;
    /**
     * A favorite form hides the toolbar and recipient options, loads through loadAllData with no
     * preset chip, and opens the contact picker through its parent container.
     */
    public boolean isFavorite;

    /**
     * The framework recreates fragments through this no-argument constructor, which is why every
     * input travels in the argument bundle.
     */
    public LetterSignFragment() {
        // Required empty public constructor
    }

    /**
     * Packs the inbox, document and five flags under the keys onCreate reads; forEndorse and
     * forReject end up in isEndorse and isReject. The key spellings, including the mixed-case
     * "FOR_Favorite", must match in newInstance, onCreate and onSaveInstanceState, or that field
     * reads as false or null.
     */
    public static LetterSignFragment newInstance(Inbox inbox, LetterDocument document, boolean forSign, boolean forEndorse, boolean forReturn, boolean forFavorite, boolean forReject) {
        LetterSignFragment fragment = new LetterSignFragment();
        Bundle bundle = new Bundle();
        bundle.putBoolean("FOR_SIGN", forSign);
        bundle.putBoolean("FOR_ENDORSE", forEndorse);
        bundle.putBoolean("FOR_RETURN", forReturn);
        bundle.putBoolean("FOR_Favorite", forFavorite);
        bundle.putParcelable("INBOX", inbox);
        bundle.putParcelable("DOCUMENT", document);
        bundle.putBoolean("FOR_REJECT", forReject);
        fragment.setArguments(bundle);
        return fragment;
    }

    /**
     * An open filter dropdown is closed first; the back press then goes to the base class as
     * usual.
     */
    @Override
    public boolean onBackPressedSupport() {
        closeFilterLists();
        return super.onBackPressedSupport();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Recreated: the consumed arguments come back from the saved state.
        if (savedInstanceState != null && getArguments() != null) getArguments().putAll(savedInstanceState);
        if (getArguments() != null) {
            // A missing key reads as false for the flags and null for the two parcelables, so a
            // bundle without "DOCUMENT" leaves document null for every later step.
            forSign = getArguments().getBoolean("FOR_SIGN");
            isEndorse = getArguments().getBoolean("FOR_ENDORSE");
            forReturn = getArguments().getBoolean("FOR_RETURN");
            isFavorite = getArguments().getBoolean("FOR_Favorite");
            inbox = getArguments().getParcelable("INBOX");
            document = getArguments().getParcelable("DOCUMENT");
            isReject = getArguments().getBoolean("FOR_REJECT");

            getArguments().remove("FOR_SIGN");
            getArguments().remove("FOR_ENDORSE");
            getArguments().remove("FOR_RETURN");
            getArguments().remove("FOR_Favorite");
            getArguments().remove("INBOX");
            getArguments().remove("DOCUMENT");
            getArguments().remove("FOR_REJECT");
            // The arguments are consumed here. After remove() and clear() the bundle is empty, so
            // these fields are the only copy of the inbox, the document and the mode flags;
            // onSaveInstanceState keeps them for a recreation, which reads them back from here.
            getArguments().clear();
        }
    }

    /**
     * Saves the fields under the argument keys; on recreation onCreate merges these into the
     * emptied arguments and reads them exactly as on the first run.
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putBoolean("FOR_SIGN", forSign);
        outState.putBoolean("FOR_ENDORSE", isEndorse);
        outState.putBoolean("FOR_RETURN", forReturn);
        outState.putBoolean("FOR_Favorite", isFavorite);
        outState.putParcelable("INBOX", inbox);
        outState.putParcelable("DOCUMENT", document);
        outState.putBoolean("FOR_REJECT", isReject);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_letter_sign, container, false);

        // setupToolbar must run first because it reads document and the mode flags; bindViews then
        // builds the menu, which needs the same fields.
        setupToolbar(view);
        bindViews(view);
        // Runs after bindViews, so the prompt exists before the user can tap a sign item.
        setupBiometric();

        return view;
    }

    /**
     * Builds the prompt and its callbacks once per view; a successful authentication is the only
     * way the biometric path reaches the sign confirmation.
     */
    public final void setupBiometric() {
        if (getActivity() != null) {
            // The main executor makes the callbacks run on the UI thread, where they touch views
            // and show dialogs.
            Executor executor = ContextCompat.getMainExecutor(getActivity());

            biometricManager = BiometricManager.from(getActivity());
            biometricPrompt = new BiometricPrompt(getActivity(),
                    executor, new BiometricPrompt.AuthenticationCallback() {
                @Override
                public void onAuthenticationError(int errorCode,
                                                  CharSequence errString) {
                    super.onAuthenticationError(errorCode, errString);
                    // A cancelled prompt also arrives here with the system's message; no progress
                    // view was shown yet, so only a toast is needed.
                    UiUtils.showToast(getActivity(), "Authentication error: " + errString);
                }

                @Override
                public void onAuthenticationSucceeded(
                        BiometricPrompt.AuthenticationResult result) {
                    super.onAuthenticationSucceeded(result);

                    // The overlay goes up before the confirm dialog and stays while it is open;
                    // the dialog's cancel listener or the sign request's result takes it down.
                    showProgressingView();
                    if (Prefs.isDemo()) {
                        // In demo mode no request is sent; after 1500 ms the form reports success
                        // and leaves.
                        new Handler().postDelayed(this::handleDemoSuccess, 1500);
                    } else {
                        showSignPrompt();
                    }
                }

                private void handleDemoSuccess() {
                    hideProgressingView();
                    UiUtils.showToast(getActivity(), getString(R.string.lbl_letter_signed_success));

                    navigateBackFromSign();
                }

                @Override
                public void onAuthenticationFailed() {
                    super.onAuthenticationFailed();
                    // A single unrecognised attempt; the system prompt stays open for another try,
                    // so only a toast is shown and no state changes.
                    UiUtils.showToast(getActivity(), "Authentication failed");
                }
            });

            // The allowed authenticators are the same three flags that startBiometricAuth passes
            // to canAuthenticate before calling authenticate.
            promptInfo = new BiometricPrompt.PromptInfo.Builder()
                    .setTitle(getString(R.string.lbl_biometric_auth_title))
                    .setSubtitle(getString(R.string.lbl_biometric_auth_subtitle))
                    .setDeviceCredentialAllowed(false)
                    .setAllowedAuthenticators(BiometricManager.Authenticators.BIOMETRIC_WEAK
                            | BiometricManager.Authenticators.BIOMETRIC_STRONG
                            | BiometricManager.Authenticators.DEVICE_CREDENTIAL)
                    .build();
        }
    }

    /**
     * Chooses the title in the order reject, sign, return, endorse, then transfer for everything
     * else.
     */
    public final void setupToolbar(View view) {
        Toolbar toolbar = view.findViewById(R.id.toolbar);
        toolbar.setTitle(null);
        TextView title = toolbar.findViewById(R.id.title);
        // The size is in raw pixels, so it does not scale with screen density or the user's font
        // setting.
        title.setTextSize(TypedValue.COMPLEX_UNIT_PX, 58.0f);

        if (isReject) {
            title.setText(getString(R.string.title_fragment_reject));
        } else if (forSign) {
            // In sign mode the title is the document's own title in the current language instead
            // of a fixed label.
            title.setText(Prefs.isArabic() ? document.getTitleAr() : document.getTitleEn());
        } else if (forReturn) {
            title.setText(R.string.lbl_send_back);
        } else if (isEndorse) {
            title.setText(getString(R.string.lbl_endorsed));
        } else {
            title.setText(getString(R.string.lbl_transfer));
        }
        setupToolbarNavigation(toolbar);
        // Favorite forms drop the toolbar and the recipient option row, leaving only the fields.
        if (isFavorite) {
            toolbar.setVisibility(View.GONE);
            LinearLayout recipient_option_container = view.findViewById(R.id.recipient_option_container);
            recipient_option_container.setVisibility(View.GONE);
        }
    }

    /**
     * Finds and configures every view this class keeps; the bottom bars start hidden and only
     * showBottomBarAnimated reveals them after a load.
     */
    public final void bindViews(View view) {
        loadingView = view.findViewById(R.id.loadingView);
        // The overlay starts fully transparent so that showProgressingView can fade it in.
        loadingView.setAlpha(0.0f);
        ViewLoadingDotsBounce bouncingLoader = loadingView.findViewById(R.id.loadingDotsView);
        bouncingLoader.setColor(Prefs.getColor());
        bottomNavigation = view.findViewById(R.id.bottom_navigation);
        bottomBar = view.findViewById(R.id.bottomBar);
        // Both bars are GONE and at alpha 0 here; showBottomBarAnimated makes them visible before
        // fading them in.
        bottomNavigation.setVisibility(View.GONE);
        bottomNavigation.setBackgroundColor(Color.WHITE);
        bottomBar.setVisibility(View.GONE);

        bottomBar.setAlpha(0f);
        bottomNavigation.setAlpha(0f);

        contentLayout = view.findViewById(R.id.content_layout);
        contentLayout.setVisibility(View.VISIBLE);
        contentLayout.setAlpha(1.0f);

        recipientsInput = view.findViewById(R.id.recipientsInput);
        ccInput = view.findViewById(R.id.ccInput);
        clearRecipientsButton = view.findViewById(R.id.clearRecipientsButton);
        clearCcButton = view.findViewById(R.id.clearCcButton);
        noteInput = view.findViewById(R.id.noteInput);
        purposeSpinner = view.findViewById(R.id.purposeSpinner);

        recipientsInput.setChipDetailedBackgroundColor(ColorStateList.valueOf(Prefs.getColor()));
        ccInput.setChipDetailedBackgroundColor(ColorStateList.valueOf(Prefs.getColor()));
        // This is the same view as clearRecipientsButton; its click opens the recipient picker
        // through onAddRecipientsClick.
        ImageButton recipientsButton = view.findViewById(R.id.clearRecipientsButton);
        recipientsButton.setColorFilter(getActivity().getResources().getColor(R.color.colorWhite));
        recipientsButton.setOnClickListener(this::onAddRecipientsClick);

        // Likewise the CC button opens the CC picker through onAddCcClick.
        ImageButton ccButton = view.findViewById(R.id.clearCcButton);
        ccButton.setColorFilter(getActivity().getResources().getColor(R.color.colorWhite));
        ccButton.setOnClickListener(this::onAddCcClick);

        // Endorse and return forms get their only recipient preset in onEnterAnimationEnd, so the
        // recipient chips are locked and the picker button is hidden.
        if (isEndorse || forReturn) {
            recipientsInput.setChipDeletable(false);
            recipientsInput.setChipDetailedDeletable(false);
            recipientsInput.setShowMultipleChip(false);
            recipientsInput.setEnabled(false);
            clearRecipientsButton.setEnabled(false);
            clearRecipientsButton.setVisibility(View.GONE);
        }
        // A fixed route with fixed recipients locks recipients, CC and purpose; here the picker
        // buttons stay visible but disabled.
        if (forSign && document.isFixedRoute() && document.hasFixedRecipients()) {
            recipientsInput.setChipDeletable(false);
            recipientsInput.setChipDetailedDeletable(false);
            recipientsInput.setShowMultipleChip(false);
            recipientsInput.setEnabled(false);
            clearRecipientsButton.setEnabled(false);
            ccInput.setChipDeletable(false);
            ccInput.setChipDetailedDeletable(false);
            ccInput.setShowMultipleChip(false);
            ccInput.setEnabled(false);
            clearCcButton.setEnabled(false);
            purposeSpinner.setEnabled(false);
        }
        progressDialog = new ProgressDialog(getActivity());
        progressDialog.setCancelable(false);
        progressDialog.setCanceledOnTouchOutside(false);
        progressDialog.setMessage(getString(ae.belvatro.libraryuaepass.R.string.lbl_please_wait));
        progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        progressDialog.setProgress(0);

        LinearLayout tempLayout = view.findViewById(R.id.temp);
        tempLayout.setVisibility(View.GONE);
        view.findViewById(R.id.line1).setVisibility(View.GONE);

        // Needs inbox and document, which onCreate has already set.
        setupMenu();

        // The delegate row appears only in sign mode when the stored delegate id is not "0"; then
        // signOnBehalf starts as true and follows the checkbox. Every other case hides the row and
        // leaves signOnBehalf false.
        if(forSign) {
            if(!Prefs.getDelegate().getId().equalsIgnoreCase("0")) {
                LinearLayout delegateLayout=view.findViewById(R.id.delegateLayout);
                delegateLayout.setVisibility(View.VISIBLE);
                view.findViewById(R.id.delegateLine).setVisibility(View.VISIBLE);
                signOnBehalf = true;
                CheckBox delegateCheckBox = view.findViewById(R.id.delegateCheckBox);
                delegateCheckBox.setButtonTintList(ColorStateList.valueOf(Prefs.getColor()));
                // The checkbox text is the label, a space, and the delegate's name in the current
                // language.
                delegateCheckBox.setText(getString(R.string.lbl_delegate_checkbox_text) + " " + (Prefs.isArabic()? Prefs.getDelegate().getNameAr() : Prefs.getDelegate().getNameEn()));
                delegateCheckBox.setChecked(signOnBehalf);
                delegateCheckBox.setOnCheckedChangeListener(this::onSignOnBehalfChanged);
            } else {
                LinearLayout delegateLayout=view.findViewById(R.id.delegateLayout);
                delegateLayout.setVisibility(View.GONE);
                view.findViewById(R.id.delegateLine).setVisibility(View.GONE);
            }
        } else {
            LinearLayout delegateLayout=view.findViewById(R.id.delegateLayout);
            delegateLayout.setVisibility(View.GONE);
            view.findViewById(R.id.delegateLine).setVisibility(View.GONE);
        }
    }

    /**
     * Only stores the choice; signLetter reads it when the request is built.
     */
    private void onSignOnBehalfChanged(CompoundButton compoundButton, boolean isChecked) {
        signOnBehalf = isChecked;
    }

    /**
     * Adds items with fixed ids that handleMenuItem dispatches on: 1 and 2 in sign mode, 3
     * otherwise. Without inbox or document nothing is added and no listener is set, so the bar
     * stays empty.
     */
    public final void setupMenu() {
        if (inbox != null && document != null) {
            Menu menu = bottomNavigation.getMenu();

            if (forSign) {
                menu.add(Menu.NONE, 1, Menu.NONE, R.string.lbl_sign).setIcon(R.drawable.ic_menu_sign);
                menu.add(Menu.NONE, 2, Menu.NONE, R.string.lbl_signature_with_be).setIcon(R.drawable.ic_signature_gradient);
            } else {
                String label;
                int icon;

                // Item 3 takes the endorse label first, then send back, then transfer; a reject
                // form outside sign mode therefore gets the transfer label and icon here.
                if (isEndorse) {
                    label = getString(R.string.lbl_endorsed);
                    icon = R.drawable.ic_menu_endorsed;
                } else if (forReturn) {
                    label = getString(R.string.lbl_send_back);
                    icon = R.drawable.ic_menu_back;
                } else {
                    label = getString(R.string.lbl_transfer);
                    icon = R.drawable.ic_menu_trasfer;
                }
                menu.add(Menu.NONE, 3, Menu.NONE, label).setIcon(icon);

            }
            bottomNavigation.invalidate();
            NavigationUtils.disableShiftMode(bottomNavigation);
            bottomNavigation.setOnNavigationItemSelectedListener(this::handleMenuItem);
        }
    }

    /**
     * Returns false on every path, so the bottom navigation never marks an item as selected and
     * the same item can be tapped again. Without a network each case returns at once, with no
     * message from this class.
     */
    private boolean handleMenuItem(MenuItem menuItem) {
        switch (menuItem.getItemId()) {
            case 1:
                if (!NetworkUtil.isNetworkAvailable(getActivity())) {
                    return false;
                }

                // An active session whose flag is "true" gets the method choice dialog, told
                // whether to fall back to biometrics; otherwise isUaePass is cleared and
                // biometrics start directly.
                if (Prefs.isSessionActive() && Prefs.getSession().getFlag().equalsIgnoreCase("true")) {
                    showSignMethodDialog(true);
                } else {
                    isUaePass = false;
                    startBiometricAuth();
                }
                break;
            // Item 2 follows the same rule but falls back to the PIN dialog instead of biometrics.
            case 2:
                if (!NetworkUtil.isNetworkAvailable(getActivity())) {
                    return false;
                }

                if (Prefs.isSessionActive() && Prefs.getSession().getFlag().equalsIgnoreCase("true")) {
                    showSignMethodDialog(false);
                } else {
                    isUaePass = false;
                    showPinDialog();
                }
                break;
            // Item 3 sends the form as a transfer, return or endorse with no authentication step.
            case 3:
                if (!NetworkUtil.isNetworkAvailable(getActivity())) {
                    return false;
                }

                transferLetter();
                break;
        }

        return false;
    }

    public final void setupChipListeners() {
        recipientsInput.setChipsListener(new ChipsInput.Listener() {
            @Override
            public void onChipAdded(ChipItem chip, int newSize) {
            }

            @Override
            public void onTextChanged(CharSequence text) {
            }

            @Override
            public void onChipRemoved(ChipItem chip, int newSize) {
            }
        });

        ccInput.setChipsListener(new ChipsInput.Listener() {
            @Override
            public void onChipAdded(ChipItem chip, int newSize) {
            }

            @Override
            public void onTextChanged(CharSequence text) {
            }

            @Override
            public void onChipRemoved(ChipItem chip, int newSize) {
            }
        });
    }

    /**
     * Data loads only after the enter animation ends. Demo mode reads assets; return, endorse and
     * favorite forms use loadAllData with a preset recipient; every other form, sign and transfer
     * among them, asks the server for default recipients.
     */
    @Override
    public void onEnterAnimationEnd(Bundle savedInstanceState) {
        if (Prefs.isDemo()) {
            loadLocalData();
        } else {
            if (forReturn || isEndorse || isFavorite) {
                if (forReturn) {
                    // A return form is preset to the document's default recipient and an endorse
                    // form to the stored approver's id; a favorite form keeps recipientList empty
                    // and so gets no starting chip.
                    recipientList = document.getDefaultRecipient();
                } else if (isEndorse) {
                    recipientList = String.valueOf(Prefs.getApprover().getId());
                }
                loadAllData();
            } else {
                loadRecipientsData();
            }
        }
    }

    /**
     * Demo loader: parses bundled JSON instead of calling the server, then binds contacts and
     * purposes the same way the network loaders do.
     */
    public final void loadLocalData() {
        Gson jsonHelper = new Gson();
        String contactsJson = UiUtils.readAsset(getActivity(), "contacts.json");
        ContactsResponse contactsResponse = jsonHelper.fromJson(contactsJson, ContactsResponse.class);
        // An asset without contacts leaves the lists empty and adds no chip, but the bottom bar is
        // still revealed below.
        if (contactsResponse.getContacts() != null && contactsResponse.getContacts().size() > 0) {
            contacts = contactsResponse.getContacts();
            buildFilterableContacts();

            // The fixed chip gives the demo a recipient so the submit checks pass; in Arabic its
            // name is taken from the document's sender.
            recipientsInput.addChip(12345, getActivity().getResources().getDrawable(R.drawable.ic_recipient_blue), Prefs.isArabic() ? document.getSenderNameAr() : "John Smith", Prefs.isArabic() ? "" : "IT Support");
        }

        // The purposes asset is chosen by language, so the spinner labels match the display
        // language.
        String purposesFile = Prefs.isArabic() ? "purposes_ar.json" : "purposes.json";
        String purposesJson = UiUtils.readAsset(getActivity(), purposesFile);
        PurposeListResponse purposeListResponse = jsonHelper.fromJson(purposesJson, PurposeListResponse.class);
        if (purposeListResponse.getPurposes() != null && purposeListResponse.getPurposes().size() > 0) {
            purposes = purposeListResponse.getPurposes();
            setupPurposeSpinner();
        }

        showBottomBarAnimated();
    }

    /**
     * Passes the reveal as the callback of AnimationHelper.animateView on the content layout.
     * Inside it the bars are set VISIBLE before showView fades them, because bindViews left them
     * GONE, and the note field takes focus.
     */
    public final void showBottomBarAnimated() {
        AnimationHelper.animateView(contentLayout, () -> {
            bottomNavigation.setVisibility(View.VISIBLE);
            bottomBar.setVisibility(View.VISIBLE);
            noteInput.requestFocus();
            AnimationHelper.showView(bottomBar);
            AnimationHelper.showView(bottomNavigation);
        });
    }

    /**
     * Converts contacts into chips for the filter lists. An entry with a non-empty email (EmailAr
     * in Arabic) gets the ic_recipient_blue icon, one without gets ic_contact, and one with a null
     * or empty display name is skipped in both languages.
     */
    public final void buildFilterableContacts() {
        if (Prefs.isArabic()) {
            for (ImpersonateInfo impersonateInfo : contacts) {
                boolean isGroup = impersonateInfo.getEmailAr() != null && impersonateInfo.getEmailAr().length() > 0;
                // The display name decides inclusion even in Arabic, where the chip shows NameAr
                // instead.
                if (impersonateInfo.getDisplayName() != null && impersonateInfo.getDisplayName().length() > 0) {
                    filterableContacts.add(isGroup ? new Contact2(impersonateInfo.getId().toString(), getContext().getResources().getDrawable(R.drawable.ic_recipient_blue), impersonateInfo.getNameAr(), impersonateInfo.getEmailAr()) : new Contact2(impersonateInfo.getId().toString(), getContext().getResources().getDrawable(R.drawable.ic_contact), impersonateInfo.getNameAr(), impersonateInfo.getEmailAr()));
                }
            }
        } else {
            for (ImpersonateInfo impersonateInfo : contacts) {
                boolean isGroup = impersonateInfo.getEmail() != null && impersonateInfo.getEmail().length() > 0;
                if (impersonateInfo.getDisplayName() != null && impersonateInfo.getDisplayName().length() > 0) {
                    filterableContacts.add(isGroup ? new Contact2(impersonateInfo.getId().toString(), getContext().getResources().getDrawable(R.drawable.ic_recipient_blue), impersonateInfo.getDisplayName(), impersonateInfo.getEmail()) : new Contact2(impersonateInfo.getId().toString(), getContext().getResources().getDrawable(R.drawable.ic_contact), impersonateInfo.getDisplayName(), impersonateInfo.getEmail()));
                }
            }
        }
        // Both inputs receive the same list object, so recipients and CC filter over identical
        // entries.
        recipientsInput.setFilterableList(filterableContacts);
        ccInput.setFilterableList(filterableContacts);
        setupChipListeners();
    }

    /**
     * Appends each purpose label to purposeLabels without clearing it first, then picks a default.
     * With labels For Info, Approved, Rejected, a sign form selects index 1, and a sign form that
     * is also a reject form selects index 2; a transfer form without "For Action" stays at 0.
     */
    public final void setupPurposeSpinner() {
        for (Purpose purpose : purposes) {
            purposeLabels.add(purpose.getLabel());
        }

        ArrayAdapter<String> adapter = new ArrayAdapter<>(getActivity(), R.layout.item_purpose, purposeLabels);
        adapter.setDropDownViewResource(R.layout.item_purpose_dropdown);
        purposeSpinner.setAdapter(adapter);
        int selection = 0;

        if (forSign) {
            if (purposeLabels.contains("Approved")) {
                selection = purposeLabels.indexOf("Approved");
            }
        } else {
            if (purposeLabels.contains("For Action")) {
                selection = purposeLabels.indexOf("For Action");
            }
        }

        // Checked after the sign and transfer defaults, so "Rejected" wins whenever it is present.
        if (isReject) {
            if (purposeLabels.contains("Rejected")) {
                selection = purposeLabels.indexOf("Rejected");
            }
        }

        purposeSpinner.setSelection(selection);
    }

    /**
     * Observable.zip waits for one answer from each of the three requests and then calls
     * createDefaultLoadResult. If any request fails, onError shows its message, nothing is bound
     * and the bottom bar stays hidden.
     */
    public final void loadRecipientsData() {
        try {
            ApiParams requestParams1 = new ApiParams();
            requestParams1.putString("structureId", Prefs.getUser().getStructureId());
            requestParams1.putString("token", Prefs.getUser().getToken());
            Observable<ContactsResponse> contactsObservable = ApiClient.getService().getContacts("CTSServicesService.svc/GetContacts", requestParams1).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread());

            ApiParams requestParams2 = new ApiParams();
            requestParams2.putString("structureId", Prefs.getUser().getStructureId());
            requestParams2.putRaw("docId", document.getId());
            requestParams2.putRaw("tsfId", document.getTsfId());
            requestParams2.putString("contactId", Prefs.getUser().getContactId());
            // Tells the server whether the defaults are for a sign form, sent as the string "true"
            // or "false".
            requestParams2.putString("fromsign", forSign ? "true" : "false");
            requestParams2.putString("token", Prefs.getUser().getToken());
            Observable<DefaultRecipientsResponse> defaultRecipientsObservable = ApiClient.getService().getDefaultRecipients("CTSServicesService.svc/GetDefaultRecipients", requestParams2).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread());

            ApiParams requestParams4 = new ApiParams();
            requestParams4.putString("token", Prefs.getUser().getToken());
            Observable<GroupsResponse> structuresObservable = ApiClient.getService().getStructures("CTSServicesService.svc/GetAllInternalStructures", requestParams4).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread());

            subscriptions.add(Observable.zip(contactsObservable, defaultRecipientsObservable, structuresObservable, this::createDefaultLoadResult).subscribeOn(SchedulerHolder.computation()).observeOn(AndroidSchedulers.mainThread()).subscribeWith(new DisposableObserver<LoadResult>() {
                @Override
                public void onNext(LoadResult loadResult) {
                    if (loadResult != null) {
                        //bind contacts
                        if (loadResult.getContacts().getContacts() != null) {
                            contacts = loadResult.getContacts().getContacts();
                            buildFilterableContacts();
                        }

                        //bind purposes
                        if (loadResult.getDefaultRecipients().getData().getPurposes() != null) {
                            purposes = loadResult.getDefaultRecipients().getData().getPurposes();
                            setupPurposeSpinner();

                            // A selected purpose of "For Info" that is in the labels moves the
                            // spinner there; a label that is not present leaves the default
                            // selection.
                            if (loadResult.getDefaultRecipients().getData().getSelectedPurpose() != null && loadResult.getDefaultRecipients().getData().getSelectedPurpose().length() > 0) {
                                String purpose = loadResult.getDefaultRecipients().getData().getSelectedPurpose();

                                if (purposeLabels.contains(purpose)) {
                                    purposeSpinner.setSelection(purposeLabels.indexOf(purpose));
                                }
                            }
                        }

                        // Replaced only when the server sends a value; otherwise the earlier value
                        // stays and is what the send requests use.
                        if (loadResult.getDefaultRecipients().getData().getIsMultipleForward() != null) {
                            multipleForward = loadResult.getDefaultRecipients().getData().getIsMultipleForward();
                        }

                        //bind default chips
                        addChipsFromContacts(loadResult.getDefaultRecipients().getData().getRecipients(), recipientsInput);
                        addChipsFromContacts(loadResult.getDefaultRecipients().getData().getCc(), ccInput);

                        useGroups = false;
                        //bind groups
                        if (loadResult.getStructures() != null) {
                            GroupsResponse groupsResponse = loadResult.getStructures();
                            // A null group status counts as "false", so groups are used only when
                            // the server says "true" in any letter case.
                            String groupStatus = groupsResponse.getGroupInfo().getStatus() != null ? groupsResponse.getGroupInfo().getStatus() : "false";
                            if (groupStatus.equalsIgnoreCase("true")) {
                                useGroups = true;
                                groups = groupsResponse.getGroupInfo().getStructures();
                            }
                        }

                        // Each lock is applied after the default chips are added, so server-chosen
                        // recipients, CC or purpose stay fixed; a missing flag leaves the field
                        // editable.
                        if (loadResult.getDefaultRecipients().getData().getDisableRecipients() != null && loadResult.getDefaultRecipients().getData().getDisableRecipients().equalsIgnoreCase("true")) {
                            recipientsInput.setChipDeletable(false);
                            recipientsInput.setChipDetailedDeletable(false);
                            recipientsInput.setEnabled(false);
                            clearRecipientsButton.setEnabled(false);
                        }

                        if (loadResult.getDefaultRecipients().getData().getDisableCC() != null && loadResult.getDefaultRecipients().getData().getDisableCC().equalsIgnoreCase("true")) {
                            ccInput.setChipDeletable(false);
                            ccInput.setChipDetailedDeletable(false);
                            ccInput.setEnabled(false);
                            clearCcButton.setEnabled(false);
                        }

                        if (loadResult.getDefaultRecipients().getData().getDisablePurpose() != null && loadResult.getDefaultRecipients().getData().getDisablePurpose().equalsIgnoreCase("true")) {
                            purposeSpinner.setEnabled(false);
                        }

                        // The bottom bar appears only after a successful bind, so the menu cannot
                        // be used before the data exists.
                        showBottomBarAnimated();
                    } else {
                        UiUtils.showToast(getActivity(), getString(R.string.lbl_invalid_response));
                    }
                }

                @Override
                public void onError(Throwable t) {
                    t.printStackTrace();
                    UiUtils.showToast(getActivity(), t.getLocalizedMessage());
                }

                @Override
                public void onComplete() {
                }
            }));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Variant for return, endorse and favorite forms: purposes come from LoadPurposes instead of
     * the default-recipients call, so no server selection, lock flags or multipleForward value
     * apply and multipleForward stays "false".
     */
    public final void loadAllData() {
        try {
            ApiParams requestParams1 = new ApiParams();
            requestParams1.putString("structureId", Prefs.getUser().getStructureId());
            requestParams1.putString("token", Prefs.getUser().getToken());
            Observable<ContactsResponse> contactsObservable = ApiClient.getService().getContacts("CTSServicesService.svc/GetContacts", requestParams1).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread());

            ApiParams requestParams3 = new ApiParams();
            requestParams3.putString("token", Prefs.getUser().getToken());
            Observable<PurposeListResponse> purposesObservable = ApiClient.getService().loadPurposes("CTSServicesService.svc/LoadPurposes", requestParams3).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread());

            ApiParams requestParams4 = new ApiParams();
            requestParams4.putString("token", Prefs.getUser().getToken());
            Observable<GroupsResponse> structuresObservable = ApiClient.getService().getStructures("CTSServicesService.svc/GetAllInternalStructures", requestParams4).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread());

            subscriptions.add(Observable.zip(contactsObservable, purposesObservable, structuresObservable, this::createLoadResult).subscribeOn(SchedulerHolder.computation()).observeOn(AndroidSchedulers.mainThread()).subscribeWith(new DisposableObserver<LoadResult>() {
                @Override
                public void onNext(LoadResult loadResult) {
                    if (loadResult != null) {
                        //bind contacts
                        if (loadResult.getContacts().getContacts() != null) {
                            contacts = loadResult.getContacts().getContacts();
                            buildFilterableContacts();
                        }

                        //bind purposes
                        if (loadResult.getPurposes().getPurposes() != null) {
                            purposes = loadResult.getPurposes().getPurposes();
                            setupPurposeSpinner();
                        }

                        useGroups = false;
                        //bind groups
                        if (loadResult.getStructures() != null) {
                            GroupsResponse groupsResponse = loadResult.getStructures();
                            String groupStatus = groupsResponse.getGroupInfo().getStatus() != null ? groupsResponse.getGroupInfo().getStatus() : "false";
                            if (groupStatus.equalsIgnoreCase("true")) {
                                useGroups = true;
                                groups = groupsResponse.getGroupInfo().getStructures();
                            }
                        }

                        // Adds the single preset chip; a return form with no default recipient
                        // gets none, while an endorse form always gets the approver chip.
                        if (forReturn) {
                            if (recipientList != null && recipientList.length() > 0) {
                                // The chip id is the preset id and its label is the document's
                                // name in the current language.
                                recipientsInput.addChip(recipientList, getActivity().getResources().getDrawable(R.drawable.ic_recipient_blue), Prefs.isArabic() ? document.getNameAr() : document.getNameEn(), "");
                            }
                        } else if (isEndorse) {
                            recipientsInput.addChip(recipientList, getActivity().getResources().getDrawable(R.drawable.ic_recipient_blue), Prefs.isArabic() ? Prefs.getApprover().getNameAr() : Prefs.getApprover().getNameEn(), Prefs.isArabic() ? Prefs.getApprover().getTitleAr() : Prefs.getApprover().getTitleEn());
                        }

                        showBottomBarAnimated();
                    } else {
                        UiUtils.showToast(getActivity(), getString(R.string.lbl_invalid_response));
                    }
                }

                @Override
                public void onError(Throwable t) {
                    t.printStackTrace();
                    UiUtils.showToast(getActivity(), t.getLocalizedMessage());
                }

                @Override
                public void onComplete() {
                }
            }));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Combiner for loadRecipientsData's zip; it declares Exception to match the RxJava combiner
     * signature.
     */
    private LoadResult createDefaultLoadResult(ContactsResponse responseBody1, DefaultRecipientsResponse responseBody2, GroupsResponse responseBody4) throws Exception {
        return new LoadResult(responseBody1, responseBody2, responseBody4);
    }

    /**
     * Combiner for loadAllData's zip, filling the purposes slot instead of the default recipients.
     */
    private LoadResult createLoadResult(ContactsResponse responseBody1, PurposeListResponse responseBody2, GroupsResponse responseBody4) throws Exception {
        return new LoadResult(responseBody1, responseBody2, responseBody4);
    }

    /**
     * Adds chips straight into the given input with the same icon and display-name rules as
     * buildFilterableContacts; a null or empty list adds nothing.
     */
    public final void addChipsFromContacts(List<ImpersonateInfo> contacts, ChipsInput chipsInput) {
        if (contacts != null && contacts.size() > 0) {
            if (Prefs.isArabic()) {
                for (ImpersonateInfo impersonateInfo : contacts) {
                    boolean isGroup = impersonateInfo.getEmailAr() != null && impersonateInfo.getEmailAr().length() > 0;
                    if (impersonateInfo.getDisplayName() != null && impersonateInfo.getDisplayName().length() > 0) {
                        chipsInput.addChip(isGroup ? new Contact2(impersonateInfo.getId().toString(), getContext().getResources().getDrawable(R.drawable.ic_recipient_blue), impersonateInfo.getNameAr(), impersonateInfo.getEmailAr()) : new Contact2(impersonateInfo.getId().toString(), getContext().getResources().getDrawable(R.drawable.ic_contact), impersonateInfo.getNameAr(), impersonateInfo.getEmailAr()));
                    }
                }
            } else {
                for (ImpersonateInfo impersonateInfo : contacts) {
                    boolean isGroup = impersonateInfo.getEmail() != null && impersonateInfo.getEmail().length() > 0;
                    if (impersonateInfo.getDisplayName() != null && impersonateInfo.getDisplayName().length() > 0) {
                        chipsInput.addChip(isGroup ? new Contact2(impersonateInfo.getId().toString(), getContext().getResources().getDrawable(R.drawable.ic_recipient_blue), impersonateInfo.getDisplayName(), impersonateInfo.getEmail()) : new Contact2(impersonateInfo.getId().toString(), getContext().getResources().getDrawable(R.drawable.ic_contact), impersonateInfo.getDisplayName(), impersonateInfo.getEmail()));
                    }
                }
            }
        }
    }

    // Holds the combined results of the zipped requests; only one of purposes/defaultRecipients is set
    public class LoadResult {
        public ContactsResponse contacts;
        public PurposeListResponse purposes;
        public GroupsResponse structures;
        public DefaultRecipientsResponse defaultRecipients;

        /**
         * Used by createLoadResult; loadAllData's observer then reads getPurposes and never
         * getDefaultRecipients.
         */
        public LoadResult(ContactsResponse contacts, PurposeListResponse purposes, GroupsResponse structures) {
            this.contacts = contacts;
            this.purposes = purposes;
            this.structures = structures;
        }

        public ContactsResponse getContacts() {
            return contacts;
        }

        public GroupsResponse getStructures() {
            return structures;
        }

        public PurposeListResponse getPurposes() {
            return purposes;
        }

        public DefaultRecipientsResponse getDefaultRecipients() {
            return defaultRecipients;
        }

        /**
         * Used by createDefaultLoadResult; loadRecipientsData's observer reads
         * getDefaultRecipients and never getPurposes.
         */
        public LoadResult(ContactsResponse contacts, DefaultRecipientsResponse defaultRecipients, GroupsResponse structures) {
            this.contacts = contacts;
            this.defaultRecipients = defaultRecipients;
            this.structures = structures;
        }
    }

    /**
     * The code 5000 marks a recipient selection and 6000 a CC selection, both in selectContacts
     * and in the picker's listener.
     */
    private void onAddRecipientsClick(View view) {
        selectContacts(5000);
    }

    private void onAddCcClick(View view) {
        selectContacts(6000);
    }

    /**
     * Opens the contact picker for recipients or CC and replaces that input's chips with whatever
     * the picker returns.
     */
    public final void selectContacts(int selectingContactsType) {
        List selectedContacts = null;
        ContactSelectFragment contactSelectFragment;
        // The CC picker receives the currently selected CC chips so it can show them as chosen;
        // the last argument differs from the recipient picker's.
        if (selectingContactsType == 6000) {
            selectedContacts = ccInput.getSelectedChipList();
            contactSelectFragment = ContactSelectFragment.newInstance(filterableContacts, selectedContacts, null, true);
        } else {
            // The recipient picker gets no preselection and lists groups instead of contacts when
            // useGroups is set.
            if (useGroups) {
                contactSelectFragment = ContactSelectFragment.newInstance(null, null, groups, false);
            } else {
                contactSelectFragment = ContactSelectFragment.newInstance(filterableContacts, null, null, false);
            }
        }

        contactSelectFragment.setSelectionType(selectingContactsType);
        // Each result replaces the chips rather than adding to them: for 5000 the result is cast
        // to a single Contact2, and for 6000 to a list, so two CC contacts from the picker clear
        // the old CC chips and add both.
        contactSelectFragment.setListener((selectionType, selCts) -> {
            switch (selectionType) {
                case 5000:
                    recipientsInput.clearChips();
                    Contact2 selectedContact = (Contact2) selCts;
                    List selectedContacts1 = new ArrayList<>();
                    selectedContacts1.add(selectedContact);
                    ArrayList chips = new ArrayList<>(selectedContacts1);
                    recipientsInput.addAllChips(chips);
                    break;

                case 6000:
                    ccInput.clearChips();
                    List selectedContacts2 = (List) selCts;
                    ArrayList chips2 = new ArrayList<>(selectedContacts2);
                    ccInput.addAllChips(chips2);
                    break;
            }
        });
        // A favorite form opens the picker through its parent container; if the parent is not a
        // ContainerFragment the picker does not open.
        if (isFavorite) {
            if (this.getParentFragment() instanceof ContainerFragment) {
                ((ContainerFragment) this.getParentFragment()).start(contactSelectFragment);
            }
        } else {
            start(contactSelectFragment);
        }
    }

    /**
     * Closes whichever filter dropdown is open; any exception, such as the inputs not yet being
     * bound, is only printed so the back press still goes through.
     */
    public final void closeFilterLists() {
        try {
            if (recipientsInput.getmFilterableListView().getVisibility() != View.GONE)
                recipientsInput.getmFilterableListView().close();
            if (ccInput.getmFilterableListView().getVisibility() != View.GONE)
                ccInput.getmFilterableListView().close();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * A recipient is required before authentication starts. The biometric prompt opens only on
     * BIOMETRIC_SUCCESS, missing hardware and missing enrolment get a toast, and any other result
     * leaves without a prompt or a message.
     */
    public final void startBiometricAuth() {
        try {
            if (recipientsInput.getSelectedChipList().size() <= 0) {
                UiUtils.showToast(getActivity(), getString(R.string.lbl_select_recipient));
                recipientsInput.requestFocus();
                return;
            }
            switch (biometricManager.canAuthenticate(BiometricManager.Authenticators.BIOMETRIC_WEAK |
                    BiometricManager.Authenticators.BIOMETRIC_STRONG |
                    BiometricManager.Authenticators.DEVICE_CREDENTIAL)) {
                case BiometricManager.BIOMETRIC_SUCCESS:
                    biometricPrompt.authenticate(promptInfo);
                    break;
                case BiometricManager.BIOMETRIC_ERROR_NO_HARDWARE:
                case BiometricManager.BIOMETRIC_ERROR_HW_UNAVAILABLE:
                    UiUtils.showToast(getActivity(), getString(R.string.lbl_biometric_features_not_available));
                    break;
                case BiometricManager.BIOMETRIC_ERROR_NONE_ENROLLED:
                    UiUtils.showToast(getActivity(), getString(R.string.lbl_biometric_credentials_not_enrolled));
                    break;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Shows the PIN dialog; the recipient check runs first, and again each time a wrong PIN
     * reopens the dialog.
     */
    public final void showPinDialog() {
        try {
            if (recipientsInput.getSelectedChipList().size() <= 0) {
                UiUtils.showToast(getActivity(), getString(R.string.lbl_select_recipient));
                recipientsInput.requestFocus();
                return;
            }
            final Dialog dialog = new Dialog(getActivity());
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setContentView(R.layout.dialog_pin);
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

            // The wrap-content size is prepared from the window's current attributes and applied
            // after dialog.show() at the end of this method.
            WindowManager.LayoutParams lWindowParams = new WindowManager.LayoutParams();
            lWindowParams.copyFrom(dialog.getWindow().getAttributes());
            lWindowParams.width = WindowManager.LayoutParams.WRAP_CONTENT;
            lWindowParams.height = WindowManager.LayoutParams.WRAP_CONTENT;

            ImageView imageView = dialog.findViewById(R.id.imageView);
            // The signature icon is tinted with the configured colour through a multiply filter.
            Drawable drawable = getActivity().getResources().getDrawable(R.drawable.ic_signature_gradient);
            PorterDuffColorFilter filter = new PorterDuffColorFilter(Prefs.getColor(), PorterDuff.Mode.MULTIPLY);
            drawable.setColorFilter(filter);
            imageView.setImageDrawable(drawable);
            imageView.setColorFilter(Prefs.getColor());

            ImageButton closeButton = dialog.findViewById(R.id.closeButton);
            closeButton.setColorFilter(Prefs.getColor());
            closeButton.setOnClickListener(view -> dialog.dismiss());

            EditText pinInput = dialog.findViewById(R.id.pinEditText);
            AppCompatButton cancelButton = dialog.findViewById(R.id.cancelButton);
            cancelButton.setTextColor(Prefs.getColor());
            cancelButton.setOnClickListener(view -> {
                dialog.dismiss();
            });

            AppCompatButton submitButton = dialog.findViewById(R.id.submitButton);
            submitButton.setOnClickListener(view -> {
                // A PIN of only spaces counts as empty; the dialog stays open and nothing is sent.
                if (pinInput.getText().toString().trim().isEmpty()) {
                    UiUtils.showToast(getActivity(), getString(R.string.lbl_enter_pin));
                } else {
                    // The dialog closes and the overlay goes up before the demo delay or the check
                    // request.
                    dialog.dismiss();
                    showProgressingView();

                    if (Prefs.isDemo()) {
                        new Handler().postDelayed(this::onDemoPinAccepted, 1500);
                    } else {
                        // The PIN is encrypted as typed, without trimming; only the encrypted text
                        // is trimmed before it is sent.
                        String pin = pinInput.getText().toString();
                        try {
                            String passwordHash = new CryptoHelper().encrypt(pin).trim();
                            ApiParams params = new ApiParams();
                            params.putString("pinCode", passwordHash);
                            params.putString("contactId", Prefs.getUser().getContactId());
                            params.putString("employeeNumber", Prefs.getUser().getEmployeeNumber());
                            params.putString("token", Prefs.getUser().getToken());

                            ApiClient.getService().checkPinCode("CTSServicesService.svc/CheckPinCode", params).enqueue(new Callback<PinResponse>() {
                                @Override
                                public void onResponse(Call<PinResponse> call, Response<PinResponse> response) {
                                    if (response.code() == 200) {
                                        if (response.body() != null) {
                                            PinResponse pinResponse = response.body();
                                            // On success the overlay stays up into the confirm
                                            // dialog; on a failure status it is hidden, the
                                            // server's message is shown and a fresh PIN dialog
                                            // opens for another try.
                                            if (pinResponse.getResult().getStatus().equalsIgnoreCase("success")) {
                                                showSignPrompt();
                                            } else {
                                                hideProgressingView();
                                                UiUtils.showToast(getActivity(), pinResponse.getResult().getMessage());
                                                showPinDialog();
                                            }
                                        } else {
                                            hideProgressingView();
                                            UiUtils.showToast(getActivity(), getString(R.string.lbl_invalid_response));
                                        }
                                    } else {
                                        hideProgressingView();
                                        UiUtils.showToast(getActivity(), getString(R.string.lbl_invalid_response));
                                    }
                                }

                                @Override
                                public void onFailure(Call<PinResponse> call, Throwable t) {
                                    hideProgressingView();
                                    t.printStackTrace();
                                    UiUtils.showToast(getActivity(), t.getLocalizedMessage());
                                }
                            });
                        } catch (Exception e) {
                            hideProgressingView();
                            e.printStackTrace();
                            UiUtils.showToast(getActivity(), e.getLocalizedMessage());
                        }
                    }

                }
            });

            // The layout parameters are applied once the dialog is showing.
            dialog.show();
            dialog.getWindow().setAttributes(lWindowParams);
        } catch (Exception e) {
            e.printStackTrace();
            UiUtils.showToast(getActivity(), e.getLocalizedMessage());
        }
    }

    /**
     * Asks for confirmation before signing; both buttons sign, the positive one with isESeal
     * "true" and the negative one with "false".
     */
    public final void showSignPrompt() {
        try {
            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
            builder.setTitle(R.string.lbl_sign_unsign);
            builder.setMessage(R.string.lbl_sure_to_sign);
            builder.setPositiveButton(R.string.lbl_sign_confirm, (dialog, which) -> onSignConfirmed(dialog, which));
            builder.setNegativeButton(R.string.lbl_unsign, (dialog, which) -> onSignDeclined(dialog, which));
            // Closed with back or an outside tap: nothing is sent, so the progress goes.
            builder.setOnCancelListener(dialog -> hideProgressingView());
            AlertDialog alertDialog = builder.create();
            alertDialog.show();
            alertDialog.getButton(DialogInterface.BUTTON_NEGATIVE).setTextColor(Prefs.getColor());
            alertDialog.getButton(DialogInterface.BUTTON_POSITIVE).setTextColor(Prefs.getColor());
        } catch (Exception e) {
            e.printStackTrace();
            UiUtils.showToast(getActivity(), e.getLocalizedMessage());
        }
    }

    private void onSignConfirmed(DialogInterface dialog, int which) {
        signLetter("true");
    }

    private void onSignDeclined(DialogInterface dialog, int which) {
        signLetter("false");
    }

    private void onDemoPinAccepted() {
        hideProgressingView();
        UiUtils.showToast(getActivity(), getString(R.string.lbl_letter_signed_success));
        navigateBackFromSign();
    }

    /**
     * This leaves the form and its document, back to where the document was opened from, on the UI thread, because callers include Handler and
     * network callbacks. Without an activity, nothing happens.
     */
    public final void navigateBackFromSign() {
        if (getActivity() != null) {
            getActivity().runOnUiThread(() -> popTo(DocumentDetailFragment.class, true));
        }
    }

    /**
     * Repeated calls animate only once because of the isProgressing guard.
     */
    public void showProgressingView() {
        if (!isProgressing) {
            isProgressing = true;
            AnimationHelper.showView(loadingView);
        }
    }

    /**
     * One call clears the overlay however many times it was shown.
     */
    public void hideProgressingView() {
        if (isProgressing) {
            AnimationHelper.hideView(loadingView);
            isProgressing = false;
        }
    }

    /**
     * Posts the form as a transfer, and is also the send path for return and endorse forms. A
     * recipient is required before anything is sent; demo mode only waits 1500 ms and reports
     * success.
     */
    public final void transferLetter() {
        try {
            if (recipientsInput.getSelectedChipList().size() <= 0) {
                UiUtils.showToast(getActivity(), getString(R.string.lbl_select_recipient));
                recipientsInput.requestFocus();
                return;
            }
            showProgressingView();

            if (Prefs.isDemo()) {
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        hideProgressingView();
                        UiUtils.showToast(getActivity(), getString(R.string.lbl_forwarded_success));
                        navigateBackFromSign();
                    }
                }, 1500);
            } else {
                // With purposes loaded the selected spinner label is sent; with none loaded the
                // direction is an empty string.
                String direction = purposeLabels.size() > 0 ? purposeSpinner.getSelectedItem().toString() : "";

                // Every contact id is followed by a comma, including the last one. Chips "A" and "B"
                // give "A,B,", one chip gives "A,", and an empty CC list gives "". The result is
                // also kept in recipientList.
                StringBuilder recipients = new StringBuilder();
                for (int i = 0; i < recipientsInput.getSelectedChipList().size(); i++) {
                    ChipItem chip = recipientsInput.getSelectedChipList().get(i);
                    recipients.append(chip.getId().toString());
                    recipients.append(",");
                }
                this.recipientList = recipients.toString();

                StringBuilder cc = new StringBuilder();
                for (int i = 0; i < ccInput.getSelectedChipList().size(); i++) {
                    ChipItem chip = ccInput.getSelectedChipList().get(i);
                    cc.append(chip.getId().toString());
                    cc.append(",");
                }
                ccList = cc.toString();

                // The note is sent as Base64 of its UTF-8 bytes; with Base64.DEFAULT the output
                // ends in a line break, so "Hi" goes out as "SGk=" followed by a newline.
                String note = noteInput.getText() != null ? String.valueOf(noteInput.getText()) : "";
                note = Base64.encodeToString(note.getBytes(StandardCharsets.UTF_8), Base64.DEFAULT);

                ApiParams requestParams = new ApiParams();
                requestParams.putRaw("docId", document.getId());
                requestParams.putRaw("tsfId", document.getTsfId());
                requestParams.putString("recipient", recipientList);
                requestParams.putString("cc", ccList);
                requestParams.putString("direction", direction);
                requestParams.putString("note", note);
                requestParams.putString("employeeNumber", Prefs.getUser().getEmployeeNumber());
                requestParams.putString("isMultipleForward", multipleForward);
                requestParams.putString("token", Prefs.getUser().getToken());

                // The overlay is hidden first in every case; only a 200 with status "success"
                // leaves the form, while any other answer shows a message and keeps the form for
                // another try.
                ApiClient.getService().postTransfer("CTSServicesService.svc/TransferLetter", requestParams).enqueue(new Callback<TransferResponse>() {
                    @Override
                    public void onResponse(Call<TransferResponse> call, Response<TransferResponse> response) {
                        hideProgressingView();
                        if (response.code() == 200) {
                            if (response.body() != null) {
                                TransferResponse transferResponse = response.body();
                                if (transferResponse.getResult().getStatus().equalsIgnoreCase("success")) {
                                    UiUtils.showToast(getActivity(), getString(R.string.lbl_forwarded_success));
                                    navigateBackFromSign();
                                } else {
                                    UiUtils.showToast(getActivity(), transferResponse.getResult().getMessage());
                                }
                            } else {
                                UiUtils.showToast(getActivity(), getString(R.string.lbl_invalid_response));
                            }
                        } else {
                            UiUtils.showToast(getActivity(), getString(R.string.lbl_invalid_response));
                        }
                    }

                    @Override
                    public void onFailure(Call<TransferResponse> call, Throwable t) {
                        hideProgressingView();
                        t.printStackTrace();
                        UiUtils.showToast(getActivity(), t.getLocalizedMessage());
                    }
                });
            }
        } catch (Exception e) {
            hideProgressingView();
            e.printStackTrace();
            UiUtils.showToast(getActivity(), e.getLocalizedMessage());
        }
    }

    /**
     * Holds the latest sign request.
     */
    public Call<SignResponse> signCall;

    /**
     * Builds and posts the sign request. The recipient check comes before the overlay, and
     * recipients, CC and the note are encoded exactly as in transferLetter.
     */
    public final void signLetter(String isESeal) {
        try {
            if (recipientsInput.getSelectedChipList().size() <= 0) {
                UiUtils.showToast(getActivity(), getString(R.string.lbl_select_recipient));
                recipientsInput.requestFocus();
                return;
            }
            // Unlike transferLetter, the direction falls back to "For Action" when no purposes
            // were loaded.
            String direction = "For Action";
            showProgressingView();

            if (purposeLabels.size() > 0) {
                direction = purposeSpinner.getSelectedItem().toString();
            }
            StringBuilder recipients = new StringBuilder();
            for (int i = 0; i < recipientsInput.getSelectedChipList().size(); i++) {
                ChipItem chip = recipientsInput.getSelectedChipList().get(i);
                recipients.append(chip.getId().toString());
                recipients.append(",");
            }
            this.recipientList = recipients.toString();

            StringBuilder cc = new StringBuilder();
            for (int i = 0; i < ccInput.getSelectedChipList().size(); i++) {
                ChipItem chip = ccInput.getSelectedChipList().get(i);
                cc.append(chip.getId().toString());
                cc.append(",");
            }
            ccList = cc.toString();

            String note = noteInput.getText() != null ? String.valueOf(noteInput.getText()) : "";
            note = Base64.encodeToString(note.getBytes(StandardCharsets.UTF_8), Base64.DEFAULT);


            ApiParams requestParams = new ApiParams();
            requestParams.putRaw("docId", document.getId());
            requestParams.putRaw("tsfId", document.getTsfId());
            requestParams.putString("recipient", recipientList);
            requestParams.putString("cc", ccList);
            requestParams.putString("direction", direction);
            requestParams.putString("note", note);
            requestParams.putString("employeeNumber", Prefs.getUser().getEmployeeNumber());
            // The delegate id is always sent; signOnBehalf tells the server whether to use it.
            requestParams.putString("delegateId", Prefs.getDelegate().getId());
            requestParams.putBoolean("signOnBehalf", signOnBehalf);
            requestParams.putString("isMultipleForward", multipleForward);
            requestParams.putString("token", Prefs.getUser().getToken());
            requestParams.putString("isUaePass", isUaePass ? "true" : "false");
            // isUaePass overrides the button choice: a sign started from sopBtn sends "true" for
            // both fields, while the confirm dialog's negative button otherwise sends isESeal
            // "false".
            requestParams.putString("isESeal", isUaePass ? "true" : isESeal);

            signCall = ApiClient.getService().postSign("CTSServicesService.svc/SignLetterUAEPass", requestParams);
            signCall.enqueue(new Callback<SignResponse>() {
                @Override
                public void onResponse(Call<SignResponse> call, Response<SignResponse> response) {
                    try {
                        if (response.code() == 200) {
                            if (response.body() != null) {
                                SignResponse signResponse = response.body();

                                // Success is the string "true" in any letter case; any other
                                // status shows the server's message in an error dialog and keeps
                                // the form open.
                                if (signResponse.getStatus().equalsIgnoreCase("true")) {
                                    // In the external path the overlay stays up through saving,
                                    // signing and uploading; savePdfAndSign and the later steps
                                    // hide it.
                                    if (isUaePass) {
                                        byte[] pdfData = Base64.decode(signResponse.getSignedDocument(), Base64.DEFAULT);
                                        savePdfAndSign(pdfData, signResponse.getSignatureX(), signResponse.getSignatureY());
                                    } else {
                                        hideProgressingView();
                                        // Passing true makes the dialog's OK button leave the
                                        // form.
                                        showErrorDialog(getString(R.string.lbl_success), getString(R.string.lbl_letter_signed_success), true);
                                    }
                                } else {
                                    hideProgressingView();
                                    showErrorDialog(getString(R.string.lbl_error), UiUtils.toHtml(signResponse.getMessage()), false);
                                }
                            } else {
                                hideProgressingView();
                                showErrorDialog(getString(R.string.lbl_error), UiUtils.toHtml(getString(R.string.lbl_invalid_response)), false);
                            }
                        } else {
                            hideProgressingView();
                            showErrorDialog(getString(R.string.lbl_error), UiUtils.toHtml(getString(R.string.lbl_invalid_response)), false);
                        }
                    } catch (Exception e) {
                        hideProgressingView();
                        e.printStackTrace();
                        UiUtils.showToast(getActivity(), e.getLocalizedMessage());
                    }
                }

                @Override
                public void onFailure(Call<SignResponse> call, Throwable t) {
                    hideProgressingView();
                    t.printStackTrace();
                    showErrorDialog(getString(R.string.lbl_error), UiUtils.toHtml(t.getLocalizedMessage()), false);
                }
            });
        } catch (Exception e) {
            hideProgressingView();
            e.printStackTrace();
            UiUtils.showToast(getActivity(), e.getLocalizedMessage());
        }
    }

    /**
     * Shows a dialog whose message is parsed as HTML; when finish is true its OK button leaves the
     * form. Without an activity nothing is shown, and so nothing navigates either.
     */
    public final void showErrorDialog(String title, String message, boolean finish) {
        try {
            if (getActivity() != null) {
                AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                builder.setTitle(title);
                builder.setMessage(Html.fromHtml(message));

                builder.setPositiveButton(R.string.lbl_ok, (dialog, which) -> onSuccessDialogOk(finish, dialog, which));

                AlertDialog alertDialog = builder.create();
                // The dialog cannot be dismissed by back or an outside tap, so OK is the only way
                // out and, for finish true, the only route back.
                alertDialog.setCancelable(false);
                alertDialog.setCanceledOnTouchOutside(false);
                // The layout direction is set once the window exists, right to left in Arabic and
                // left to right otherwise.
                alertDialog.setOnShowListener(dialog -> {
                    applyDialogDirection(alertDialog, dialog);
                });
                alertDialog.show();
                alertDialog.getButton(DialogInterface.BUTTON_POSITIVE).setTextColor(Prefs.getColor());
            }
        } catch (Exception e) {
            e.printStackTrace();
            UiUtils.showToast(getActivity(), e.getLocalizedMessage());
        }
    }

    private void onSuccessDialogOk(boolean finish, DialogInterface dialog, int which) {
        if (finish) {
            navigateBackFromSign();
        }
    }

    private static void applyDialogDirection(AlertDialog alertDialog, DialogInterface dialog) {
        if (Prefs.isArabic()) {
            alertDialog.getWindow().getDecorView().setLayoutDirection(View.LAYOUT_DIRECTION_RTL);
        } else {
            alertDialog.getWindow().getDecorView().setLayoutDirection(View.LAYOUT_DIRECTION_LTR);
        }
    }

    /**
     * Offers the two signing methods; the argument only decides whether uaePassBtn falls back to
     * biometrics or to the PIN dialog.
     */
    public final void showSignMethodDialog(boolean isbiometricSign) {
        try {
            final Dialog dialog = new Dialog(getActivity());
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setContentView(R.layout.dialog_sign_method);
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

            WindowManager.LayoutParams lWindowParams = new WindowManager.LayoutParams();
            lWindowParams.copyFrom(dialog.getWindow().getAttributes());
            lWindowParams.width = WindowManager.LayoutParams.WRAP_CONTENT;
            lWindowParams.height = WindowManager.LayoutParams.WRAP_CONTENT;

            ImageView uaePassBtn = dialog.findViewById(R.id.uaePassBtn);
            ImageView sopBtn = dialog.findViewById(R.id.sopBtn);
            ImageButton closeButton =  dialog.findViewById(R.id.closeButton);

            // uaePassBtn continues with biometrics or PIN and isUaePass false, while sopBtn goes
            // to the role check with isUaePass true.
            uaePassBtn.setOnClickListener(view -> onUaePassChoiceSelected(dialog, isbiometricSign, view));
            sopBtn.setOnClickListener(view -> onSopChoiceSelected(dialog, view));

            dialog.findViewById(R.id.documentTypeLayout).setBackgroundColor(Prefs.getColor());
            // Tapping the coloured header or the close button just dismisses, with no state
            // change.
            dialog.findViewById(R.id.documentTypeLayout).setOnClickListener(view -> dialog.dismiss());
            closeButton.setColorFilter(Prefs.getColor());
            closeButton.setOnClickListener(view -> dialog.dismiss());

            dialog.show();
            dialog.getWindow().setAttributes(lWindowParams);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Only the role "sop3", in any letter case, may use this path; it skips biometrics, PIN and
     * the confirm dialog and calls signLetter directly. Other roles get an alert and nothing is
     * sent.
     */
    private void onSopChoiceSelected(Dialog dialog, View view) {
        dialog.dismiss();
        if (Prefs.getRole().equalsIgnoreCase("sop3")) {
            isUaePass = true;
            signLetter("true");
        } else {
            showErrorDialog(getString(R.string.lbl_alert), UiUtils.toHtml(getString(R.string.lbl_no_sop_msg)), false);
        }
    }

    /**
     * Clears isUaePass, so a choice made earlier cannot leak into this sign request.
     */
    private void onUaePassChoiceSelected(Dialog dialog, boolean isbiometricSign, View view) {
        isUaePass = false;
        dialog.dismiss();
        if (isbiometricSign) {
            startBiometricAuth();
        } else {
            showPinDialog();
        }
    }

    public Call<UploadResponse> uploadCall;

    /**
     * Writes the signed bytes from the server to a cache file, places the signature at the
     * server's coordinates, and hands the file to UAEPassController. Every failure here hides the
     * overlay, reports to the server and shows a dialog that leaves the form.
     */
    public final void savePdfAndSign(byte[] signedData, int signatureX, int signatureY) throws IOException {
        // The file name is the document's file name with each slash turned into a hyphen plus
        // ".pdf", so "A/12" becomes "A-12.pdf".
        String fileName = document.getFileName().replace('/', '-') + ".pdf";
        File file = new File(getContext().getCacheDir(), "/" + fileName);
        // Any earlier file of the same name is removed before the new bytes are written.
        if (file.exists()) {
            file.delete();
        }
        try {
            file.createNewFile();
            try (FileOutputStream outputStream = new FileOutputStream(file)) {
                outputStream.write(signedData);
            }

        } catch (IOException e) {
            e.printStackTrace();
            // Without the file there is nothing to sign.
            hideProgressingView();
            reportSignFailure();
            showErrorDialog(getString(R.string.lbl_alert), UiUtils.toHtml(getString(R.string.lbl_failed_to_sign)), true);
            return;
        }

        try {
            if (getActivity() != null) {
                // Signing parameters are loaded per attempt; a null result is treated as a failed
                // sign.
                DocumentSigningRequestParams signingRequest = UiUtils.loadSigningParams(getActivity());

                if (signingRequest != null) {
                    // The signature rectangle moves to the X and Y the sign response returned, so
                    // the signature lands where the server placed it.
                    signingRequest.getSigner().getParameters().getSignatureField().getLocation().getRectangle().setX(signatureX);
                    signingRequest.getSigner().getParameters().getSignatureField().getLocation().getRectangle().setY(signatureY);

                    UAEPassDocumentSigningRequestModel uaePassDocumentSigningRequestModel = UaePassModels.buildSigningModel(file, signingRequest);

                    UAEPassController.INSTANCE.signDocument(getActivity(), uaePassDocumentSigningRequestModel, (processId, documentUrl, error) -> {
                        onUaePassSigned(processId, documentUrl, error);
                    });
                } else {
                    hideProgressingView();
                    reportSignFailure();
                    showErrorDialog(getString(R.string.lbl_error), UiUtils.toHtml(getString(R.string.lbl_invalid_response)), true);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            hideProgressingView();
            reportSignFailure();
            showErrorDialog(getString(R.string.lbl_alert), UiUtils.toHtml(getString(R.string.lbl_failed_to_sign)), true);
        }
    }

    /**
     * Logs the callback values, then treats any non-empty error as a failure; a null or empty
     * error goes on to the upload even if the URL is null.
     */
    private void onUaePassSigned(String processId, String signedDocumentUrl, String error) {
        Log.e(logTag, "Document URl :: " + signedDocumentUrl);
        Log.e(logTag, "Signing Process ID :: " + processId);
        Log.e(logTag, "Error :: " + error);
        if ((error != null && error.length() > 0)) {
            hideProgressingView();
            reportSignFailure();
            showErrorDialog(getString(R.string.lbl_alert), UiUtils.toHtml(getString(R.string.lbl_failed_to_sign)), true);
        } else {
            delayedSignResult(signedDocumentUrl, processId);
        }
    }

    /**
     * Tells the server that the external signing failed; the answer is ignored and a failed call
     * is only printed. It is called only after the sign request itself succeeded.
     */
    public final void reportSignFailure() {
        try {
            ApiParams requestParams = new ApiParams();
            requestParams.putRaw("docId", document.getId());
            requestParams.putRaw("tsfId", document.getTsfId());
            requestParams.putString("contactId", Prefs.getUser().getContactId());
            requestParams.putString("structureId", Prefs.getUser().getStructureId());
            requestParams.putString("employeeNumber", Prefs.getUser().getEmployeeNumber());
            requestParams.putString("token", Prefs.getUser().getToken());
            ApiClient.getService().postSignFailed("CTSServicesService.svc/UaePassSignFailed", requestParams).enqueue(new Callback<Object>() {
                @Override
                public void onResponse(Call<Object> call, Response<Object> response) {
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
     * Waits 1000 ms on the current thread's looper before starting the upload.
     */
    public final void delayedSignResult(String signedDocumentUrl, String processId) {
        new Handler().postDelayed(() -> {
            postSignedDocumentUpload(signedDocumentUrl, processId);
        }, 1000);
    }

    /**
     * The upload runs as the callback of AnimationHelper.animateView on the content layout, the
     * same pattern showBottomBarAnimated uses.
     */
    private void postSignedDocumentUpload(String signedDocumentUrl, String processId) {
        AnimationHelper.animateView(contentLayout, () -> uploadSignedDocument(signedDocumentUrl, processId));
    }

    /**
     * Sends the signed document's URL and process id back to the server, always with isESeal
     * "true".
     */
    private void uploadSignedDocument(String signedDocumentUrl, String processId) {
        ApiParams requestParams = new ApiParams();
        requestParams.putRaw("docId", document.getId());
        requestParams.putRaw("tsfId", document.getTsfId());
        requestParams.putString("contactId", Prefs.getUser().getContactId());
        requestParams.putString("employeeNumber", Prefs.getUser().getEmployeeNumber());
        requestParams.putString("signedDocumentURL", signedDocumentUrl);
        requestParams.putString("processId", processId);
        requestParams.putString("isESeal", "true");
        requestParams.putString("token", Prefs.getUser().getToken());
        uploadCall = ApiClient.getService().postUpload("CTSServicesService.svc/UploadUAEPassSignedDocument", requestParams);
        uploadCall.enqueue(new Callback<UploadResponse>() {
            @Override
            public void onResponse(Call<UploadResponse> call, Response<UploadResponse> response) {
                try {
                    // The overlay is hidden first, before any outcome is handled.
                    hideProgressingView();
                    if (response.code() == 200) {
                        // A 200 with no body throws on getResult() and falls into the catch below,
                        // which reports the failure like the other error branches.
                        UploadResponse uploadResponse = response.body();
                        if (uploadResponse.getResult().getStatus().equalsIgnoreCase("true")) {
                            // Every outcome of this request passes finish true, so OK leaves the
                            // form whether the upload worked or not.
                            showErrorDialog(getString(R.string.lbl_success), getString(R.string.lbl_letter_signed_success), true);
                        } else {
                            reportSignFailure();
                            showErrorDialog(getString(R.string.lbl_error), UiUtils.toHtml(uploadResponse.getResult().getMessage()), true);
                        }
                    } else {
                        reportSignFailure();
                        showErrorDialog(getString(R.string.lbl_error), UiUtils.toHtml(getString(R.string.lbl_invalid_response)), true);
                    }
                } catch (Exception e) {
                    hideProgressingView();
                    reportSignFailure();
                    e.printStackTrace();
                    showErrorDialog(getString(R.string.lbl_error), UiUtils.toHtml(e.getLocalizedMessage()), true);
                }
            }

            @Override
            public void onFailure(Call<UploadResponse> call, Throwable t) {
                hideProgressingView();
                reportSignFailure();
                t.printStackTrace();
                showErrorDialog(getString(R.string.lbl_error), UiUtils.toHtml(t.getLocalizedMessage()), true);
            }
        });
    }

    /**
     * Disposing the zipped loads stops their observers from binding data into a destroyed
     * fragment; clear() also leaves the container usable.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        subscriptions.clear();
    }
}
