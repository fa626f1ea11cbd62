/*
 * Screen that creates, edits or stops the session user's delegation to another contact. onCreate
 * reads the Delegation from the arguments, and onCreateView builds the toolbar and the views with
 * only the loading list visible. Once the enter animation ends, contacts load from a bundled JSON
 * file in demo mode or from the server. buildChipList then fills the chip input, and
 * showDelegationView fades in the form and the bottom menu. Whether the delegation is new or
 * existing is decided by comparing its toId and delegationId with "0". The menu either submits the
 * form or asks to stop the delegation; both show the progress overlay and pop the back stack on
 * success.
 */
package unnamed;

import ae.selbetro.cts.widget.ViewLoadingDotsBounce;
import ae.selbetro.everteammaterialchips.ChipsInput;

import android.content.DialogInterface;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.google.gson.Gson;
import com.wdullaer.materialdatetimepicker.date.DatePickerDialog;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class DelegationFragment extends BaseFragment {

    public static final String TAG = DelegationFragment.class.getSimpleName();

    /**
     * Set in onCreate from the "DELEGATION" argument and read by initToolbar, initViews, the menu,
     * the date picker and both requests, so the arguments must carry one before onCreateView runs.
     */
    public Delegation delegation;

    public LinearLayout listLayout;
    public LinearLayout detailsLayout;
    public ChipsInput contactInput;
    public BottomNavigationView bottomNav;
    /**
     * Chip contacts built by buildChipList, which appends to this list. The same list is the chip
     * input's filterable list and the source handed to the contact picker.
     */
    public List<Contact2> chipItems = new ArrayList<>();
    public LinearLayout emptyLayout;
    public Button startDateButton;
    public Button endDateButton;
    public Toolbar toolbar;
    /**
     * Overlay faded in and out only through showProgressingView and hideProgressingView, which
     * track its state in progressShowing.
     */
    public RelativeLayout progressView;

    /**
     * Request handles are kept in fields; each is assigned just before it is enqueued.
     */
    public Call<ContactsResponse> contactsCall;
    public Call<DelegationResult> delegateCall;
    public Call<Object> stopCall;
    /**
     * Raw contacts from the demo file or the server response; buildChipList turns each entry into
     * a Contact2.
     */
    public List<ImpersonateInfo> contacts;
    /**
     * Keeps repeated show or hide calls from replaying the fade. hide acts only after a show, so
     * error paths may call it even when no progress was shown.
     */
    public boolean progressShowing = false;

    /**
     * The delegation travels in the arguments Bundle under "DELEGATION", the same key onCreate
     * reads, so it is restored when the fragment is recreated.
     */
    public static DelegationFragment newInstance(Delegation delegation) {
        DelegationFragment fragment = new DelegationFragment();
        Bundle args = new Bundle();
        args.putParcelable("DELEGATION", delegation);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Called before a newly picked contact is selected, so the single-chip input ends up holding
     * the new choice.
     */
    public final void removeSelectedChips() {
        List<? extends Chip> selectedChips = contactInput.getSelectedChipList();
        for (int i = 0; i < selectedChips.size(); i++) {
            Chip chip = selectedChips.get(i);
            contactInput.removeChip(chip);
        }
    }

    /**
     * Turns the "dd MMMM yyyy" text shown on the date buttons into month-first numeric form for
     * the server, e.g. "05 March ..." becomes "03/05/...". Text that fails to parse yields an
     * empty string, which callers send as is. Both formats use the default locale.
     */
    public final String formatDate(String dateStr) {
        SimpleDateFormat sdf = new SimpleDateFormat("dd MMMM yyyy");
        try {
            Date date = sdf.parse(dateStr);
            sdf = new SimpleDateFormat("MM/dd/yyyy");
            return sdf.format(date);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return "";
    }

    /**
     * Item ids: 1 creates, 2 edits, 3 stops. Only a delegation whose toId and delegationId are
     * both "0" gets the create item; any other gets edit and stop. Every handler returns false, so
     * no item is shown as selected, and each action does nothing when NetworkUtil reports no
     * connection.
     */
    public final void setupMenu() {
        Menu menu = bottomNav.getMenu();
        if (delegation.getToId().equalsIgnoreCase("0") && delegation.getDelegationId().equalsIgnoreCase("0")) {
            menu.add(Menu.NONE, 1, Menu.NONE, R.string.create_delegation).setIcon(R.drawable.ic_add);
        } else {
            menu.add(Menu.NONE, 2, Menu.NONE, R.string.edit_delegation).setIcon(R.drawable.ic_add);
            menu.add(Menu.NONE, 3, Menu.NONE, R.string.stop_delegation).setIcon(R.drawable.ic_stop);
        }
        bottomNav.invalidate();
        NavigationUtils.disableShiftMode(bottomNav);
        bottomNav.setOnNavigationItemSelectedListener(new BottomNavigationView.OnNavigationItemSelectedListener() {

            @Override
            public boolean onNavigationItemSelected(MenuItem item) {

                switch (item.getItemId()) {
                    // Create and update share one path; submitDelegation sends delegationId, which
                    // is "0" here, so the server tells the two apart.
                    case 1://Create
                        if (!NetworkUtil.isConnected(getActivity())) return false;
                        submitDelegation();
                        return false;
                    case 2://Update
                        if (!NetworkUtil.isConnected(getActivity())) return false;
                        submitDelegation();
                        return false;
                    case 3://Stop
                        if (!NetworkUtil.isConnected(getActivity())) return false;
                        showStopDialog();
                        return false;
                    default:
                        return false;
                }
            }
        });
    }

    /**
     * Validates in order: at least one chip is selected, the chip is not the session's own
     * contact, and start is not after end. It then shows progress and either fakes success after
     * 1500 ms in demo mode or posts CreateDelegation. Each exit after showProgressingView hides
     * the overlay again.
     */
    public final void submitDelegation() {
        try {
            if (contactInput.getSelectedChipList().size() <= 0) {
                UiUtils.showToast(getActivity(), getString(R.string.error_select_contact));
                contactInput.requestFocus();
            } else {
                Chip contact = contactInput.getSelectedChipList().get(0);
                if (contact.getId().toString().equals(Prefs.getSession().getContactId())) {
                    UiUtils.showToast(getActivity(), "Sorry, You Cannot delegate to yourself");
                    return;
                }
                SimpleDateFormat sdf1 = new SimpleDateFormat("dd MMMM yyyy");
                SimpleDateFormat sdf2 = new SimpleDateFormat("dd/MM/yyyy");
                // Parses the button text as "dd MMMM yyyy" and round-trips it through
                // "dd/MM/yyyy". Text in any other form throws ParseException, which the outer
                // catch shows as a toast.
                Date startDate = sdf2.parse(sdf2.format(sdf1.parse(startDateButton.getText().toString())));
                Date endDate = sdf2.parse(sdf2.format(sdf1.parse(endDateButton.getText().toString())));
                // Equal dates pass; only a start later than the end is rejected.
                if (startDate.compareTo(endDate) > 0) {
                    UiUtils.showToast(getActivity(), getString(R.string.error_contact_start_date));
                    return;
                }

                showProgressingView();
                if (Prefs.isDemoMode()) {
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            // The delayed run and the callbacks may arrive after the fragment has
                            // left, so they stop before touching getActivity or getString.
                            if (!isAdded()) return;
                            hideProgressingView();
                            UiUtils.showToast(getActivity(), getString(R.string.confirm_delegate_action));
                            popBackStack();
                        }
                    }, 1500);
                } else {
                    // Only the chip id and the two dates come from the form; the other values come
                    // from the stored session. The dates go through formatDate into month-first
                    // form.
                    RequestParams params = new RequestParams();
                    params.put("toId", contactInput.getSelectedChipList().get(0).getId().toString());
                    params.put("contactId", Prefs.getSession().getContactId());
                    params.put("structureId", Prefs.getSession().getStructureId());
                    params.put("startdate", formatDate(startDateButton.getText().toString()));
                    params.put("enddate", formatDate(endDateButton.getText().toString()));
                    params.put("delegationId", delegation.getDelegationId());
                    params.put("employeeNumber", Prefs.getSession().getEmployeeNumber());
                    params.put("token", Prefs.getSession().getToken());
                    delegateCall = ApiClient.getInstance().postDelegation("CTSServicesService.svc/CreateDelegation", params);
                    delegateCall.enqueue(new Callback<DelegationResult>() {
                        @Override
                        public void onFailure(Call<DelegationResult> call, Throwable t) {
                            if (!isAdded()) return;
                            hideProgressingView();
                            t.printStackTrace();
                            UiUtils.showToast(getActivity(), t.getLocalizedMessage());
                        }

                        @Override
                        public void onResponse(Call<DelegationResult> call, Response<DelegationResult> response) {
                            // The screen may have been left while the request ran.
                            if (!isAdded()) return;
                            hideProgressingView();
                            DelegationResult result = response.body();
                            // A value of "true" (any case) counts as success and leaves the
                            // screen. An empty value shows the generic error, and any other value
                            // shows the invalid-date message.
                            if (result.getValue().isEmpty()) {
                                UiUtils.showToast(getActivity(), getString(R.string.something_wrong));
                            } else if (result.getValue().equalsIgnoreCase("true")) {
                                UiUtils.showToast(getActivity(), getString(R.string.confirm_delegate_action));
                                popBackStack();
                            } else {
                                UiUtils.showToast(getActivity(), getString(R.string.not_valid_date));
                            }
                        }
                    });
                }
            }
        } catch (Exception e) {
            // Reached for parse errors and other failures thrown before or while building the
            // request. Thanks to progressShowing, hiding here is harmless when progress was never
            // shown.
            hideProgressingView();
            e.printStackTrace();
            UiUtils.showToast(getActivity(), e.getLocalizedMessage());
        }
    }

    /**
     * Opens the picker over chipItems with selection type 1000 and pushes it with start. The
     * listener rejects the session's own contact, and otherwise replaces the current chip with the
     * picked one.
     */
    public final void openContactPicker() {
        ContactSelectFragment contactSelectFragment = ContactSelectFragment.newInstance(chipItems, null, null, false);
        contactSelectFragment.setSelectionType(1000);
        contactSelectFragment.setListener(new ContactSelectFragment.SelectionListener() {
            @Override
            public void onSelected(int requestCode, Object object) {
                // Must match the selection type set above, or picks are ignored.
                if (requestCode == 1000) {
                    Contact2 contact2 = (Contact2) object;
                    if (contact2.getId().toString().equals(Prefs.getSession().getContactId())) {
                        UiUtils.showToast(getActivity(), "Sorry, You Cannot delegate to yourself");
                        return;
                    }
                    removeSelectedChips();
                    contactInput.selectContact(contact2);
                }
            }
        });
        start(contactSelectFragment);
    }

    /**
     * c1 is the minimum selectable date and c2 the initially shown date. Both start at today. For
     * an existing delegation (both ids not "0"), c1 becomes the stored start, and c2 becomes the
     * stored start or end depending on which button was tapped. If parsing fails, the values not
     * yet replaced keep today's date. Months are zero-based both in Calendar and in the dialog.
     */
    public final void showDatePicker(final Button button) {
        final Calendar c1 = Calendar.getInstance();
        int year1 = c1.get(Calendar.YEAR);
        int month1 = c1.get(Calendar.MONTH);
        int day1 = c1.get(Calendar.DAY_OF_MONTH);
        Calendar c2 = Calendar.getInstance();
        int year2 = c2.get(Calendar.YEAR);
        int month2 = c2.get(Calendar.MONTH);
        int day2 = c2.get(Calendar.DAY_OF_MONTH);
        if (!delegation.getToId().equalsIgnoreCase("0") && !delegation.getDelegationId().equalsIgnoreCase("0")) {
            SimpleDateFormat simpleDateFormat = new SimpleDateFormat("dd MMMM yyyy");
            try {
                c1.setTime(simpleDateFormat.parse(delegation.getStartDate()));
                year1 = c1.get(Calendar.YEAR);
                month1 = c1.get(Calendar.MONTH);
                day1 = c1.get(Calendar.DAY_OF_MONTH);
                if (button.getId() == R.id.btnStartDate) {
                    c2.setTime(simpleDateFormat.parse(delegation.getStartDate()));
                } else {
                    c2.setTime(simpleDateFormat.parse(delegation.getEndDate()));
                }
                year2 = c2.get(Calendar.YEAR);
                month2 = c2.get(Calendar.MONTH);
                day2 = c2.get(Calendar.DAY_OF_MONTH);
            } catch (ParseException e) {
                e.printStackTrace();
            }
        }
        final DatePickerDialog dialog = DatePickerDialog.newInstance(new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePickerDialog view, int year, int month, int day) {
                // Starts from the current moment and replaces only year, month and day, so the
                // time of day stays that of the tap before formatMillis formats it.
                Calendar c = Calendar.getInstance();
                c.set(Calendar.YEAR, year);
                c.set(Calendar.MONTH, month);
                c.set(Calendar.DAY_OF_MONTH, day);
                long millis = c.getTimeInMillis();
                button.setText(UiUtils.formatMillis(millis));
            }
        }, year2, month2, day2);
        dialog.setThemeDark(false);
        dialog.setAccentColor(getResources().getColor(R.color.app_red));
        // New delegations cannot pick a day before today; edits cannot pick a day before the
        // stored start date.
        dialog.setMinDate(c1);
        dialog.show(getActivity().getSupportFragmentManager(), "Datepickerdialog");
    }

    /**
     * Leaves this screen by popping the activity's support back stack; it runs only after a
     * confirmed submit or stop.
     */
    public final void popBackStack() {
        androidx.fragment.app.FragmentManager fm = getActivity().getSupportFragmentManager();
        fm.popBackStack();
    }

    /**
     * Sets the starting state the show methods rely on. The loading list is visible at alpha 1,
     * while the details, the bottom nav and the empty layout are gone at alpha 0 and the progress
     * overlay is at alpha 0, ready for the fades.
     */
    public final void initViews(View view) {
        progressView = (RelativeLayout) view.findViewById(R.id.view_progress);
        progressView.setAlpha(0f);
        ((ViewLoadingDotsBounce) progressView.findViewById(R.id.dots)).setColor(Prefs.getPrimaryColor());
        bottomNav = view.findViewById(R.id.bottomNav);
        bottomNav.setBackgroundColor(Color.WHITE);
        detailsLayout = (LinearLayout) view.findViewById(R.id.details_layout);
        bottomNav.setVisibility(View.GONE);
        detailsLayout.setVisibility(View.GONE);
        detailsLayout.setAlpha(0f);
        bottomNav.setAlpha(0f);
        listLayout = (LinearLayout) view.findViewById(R.id.shimmer_layout);
        listLayout.setVisibility(View.VISIBLE);
        listLayout.setAlpha(1f);
        startDateButton = (Button) view.findViewById(R.id.btnStartDate);
        endDateButton = (Button) view.findViewById(R.id.btnEndDate);
        startDateButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showDatePicker((Button) v);
            }
        });
        endDateButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showDatePicker((Button) v);
            }
        });
        contactInput = (ChipsInput) view.findViewById(R.id.chips_input);
        contactInput.setChipDetailedBackgroundColor(ColorStateList.valueOf(Prefs.getPrimaryColor()));
        contactInput.setShowMultipleChip(false);
        ((ImageButton) view.findViewById(R.id.btn_contact_info)).setColorFilter(getActivity().getResources().getColor(R.color.app_red));
        ((ImageButton) view.findViewById(R.id.btn_contact_info)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openContactPicker();
            }
        });

        // An existing delegation shows its stored date texts, which submitDelegation later parses
        // as "dd MMMM yyyy". A new one shows today in both buttons.
        if (!delegation.getToId().equalsIgnoreCase("0") && !delegation.getDelegationId().equalsIgnoreCase("0")) {
            startDateButton.setText(delegation.getStartDate());
            endDateButton.setText(delegation.getEndDate());
        } else {
            Date nowDate = Calendar.getInstance().getTime();
            startDateButton.setText(UiUtils.formatMillis(nowDate.getTime()));
            endDateButton.setText(UiUtils.formatMillis(nowDate.getTime()));
        }

        emptyLayout = (LinearLayout) view.findViewById(R.id.empty_layout);
        emptyLayout.setAlpha(0f);
        emptyLayout.setVisibility(View.GONE);
        // Tapping the empty layout retries when online. It fades the empty layout out, brings the
        // loading list back, and reloads from the server after 2000 ms.
        emptyLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!NetworkUtil.isConnected(getActivity())) return;
                ViewAnimator.fadeOut(emptyLayout, new ViewAnimator.AnimationCallback() {
                    @Override
                    public void onAnimationEnd() {
                        emptyLayout.setVisibility(View.GONE);
                        ViewAnimator.fadeIn(listLayout);
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                loadContactsFromServer();
                            }
                        }, 2000);
                    }
                });
            }
        });
    }

    /**
     * The title depends only on toId: "0" gives the create title. The size is given in raw pixels
     * (COMPLEX_UNIT_PX), so it is not scaled for screen density.
     */
    public final void initToolbar(View view) {
        toolbar = (Toolbar) view.findViewById(R.id.toolbar);
        toolbar.setTitle(null);
        TextView textView = (TextView) toolbar.findViewById(R.id.toolbar_title);
        textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, 58f);
        if (delegation.getToId().equalsIgnoreCase("0")) {
            textView.setText(R.string.app_delegation);
        } else {
            textView.setText(R.string.app_edit_delegation);
        }
        setupToolbar(toolbar);
    }

    /**
     * Attached at the end of each buildChipList run, after the filterable list has been set.
     */
    public final void setChipListener() {
        contactInput.addChipsListener(new ChipsInput.ChipsListener() {
            @Override
            public void onTextChanged(CharSequence text) {

            }

            @Override
            public void onChipAdded(Chip chip, int index) {

            }

            @Override
            public void onChipRemoved(Chip chip, int index) {
            }
        });
    }

    /**
     * Demo path: reads the bundled file and maps it with Gson into the same ContactsResponse the
     * server returns. A non-empty list follows the same build-and-show path as
     * loadContactsFromServer; a null or empty list shows the empty view.
     */
    public final void loadContactsFromFile() {
        String jsonString = UiUtils.readFile(getActivity(), "delegation_contacts.json");
        Gson jsonMapper = new Gson();
        ContactsResponse response = jsonMapper.fromJson(jsonString, ContactsResponse.class);
        if (response.getContacts() != null && response.getContacts().size() > 0) {
            contacts = response.getContacts();
            buildChipList();
            showDelegationView();
        } else {
            showEmptyView();
        }
    }

    /**
     * Posts only the session's structureId. Success with contacts builds the chips and shows the
     * form. An empty list, a failed call, or an exception while building the request shows the
     * empty view; the last two also show a toast.
     */
    public final void loadContactsFromServer() {
        try {
            RequestParams params = new RequestParams();
            params.put("structureId", Prefs.getSession().getStructureId());
            contactsCall = ApiClient.getInstance().postContactsDelegation("CTSServicesService.svc/GetContactsDelegation", params);
            contactsCall.enqueue(new Callback<ContactsResponse>() {
                @Override
                public void onFailure(Call<ContactsResponse> call, Throwable t) {
                    showEmptyView();
                    t.printStackTrace();
                    UiUtils.showToast(getActivity(), t.getLocalizedMessage());
                }

                @Override
                public void onResponse(Call<ContactsResponse> call, Response<ContactsResponse> response) {
                    ContactsResponse res = response.body();
                    if (res.getContacts() != null && res.getContacts().size() > 0) {
                        contacts = res.getContacts();
                        buildChipList();
                        showDelegationView();
                    } else {
                        showEmptyView();
                    }
                }
            });
        } catch (Exception e) {
            showEmptyView();
            e.printStackTrace();
            UiUtils.showToast(getActivity(), e.getLocalizedMessage());
        }
    }

    public final void showEmptyView() {
        // The loading list is faded out first only if it is fully shown (alpha 1); otherwise the
        // empty layout fades in at once.
        if (listLayout.getAlpha() == 1) {
            ViewAnimator.fadeOut(listLayout, new ViewAnimator.AnimationCallback() {
                @Override
                public void onAnimationEnd() {
                    emptyLayout.setVisibility(View.VISIBLE);
                    ViewAnimator.fadeIn(emptyLayout);
                }
            });
        } else {
            emptyLayout.setVisibility(View.VISIBLE);
            ViewAnimator.fadeIn(emptyLayout);
        }
    }

    /**
     * When Prefs.isManager is true, each chip uses the En name and email; otherwise it uses the Ar
     * ones. A chip whose id equals delegation.toId becomes selectedContact, and a later match
     * overrides an earlier one.
     */
    public final void buildChipList() {
        Contact2 selectedContact = new Contact2();
        if (Prefs.isManager()) {
            for (ImpersonateInfo info : contacts) {
                Contact2 contact = new Contact2(
                        info.getId().toString(),
                        getContext().getResources().getDrawable(R.drawable.profile_photo),
                        info.getNameEn(),
                        info.getEmailEn());
                if (delegation.getToId().equalsIgnoreCase(info.getId().toString())) {
                    selectedContact = contact;
                }
                chipItems.add(contact);
            }
        } else {
            for (ImpersonateInfo info : contacts) {
                Contact2 contact = new Contact2(
                        info.getId().toString(),
                        getContext().getResources().getDrawable(R.drawable.profile_photo),
                        info.getNameAr(),
                        info.getEmailAr());
                if (delegation.getToId().equalsIgnoreCase(info.getId().toString())) {
                    selectedContact = contact;
                }
                chipItems.add(contact);
            }
        }
        contactInput.setFilterableList(chipItems);
        // Preselection needs both a non-blank name on selectedContact and an existing delegation
        // (both ids not "0"); when no id matched, the default Contact2 stays unselected.
        if(!selectedContact.getName().trim().isEmpty()){
            if(!delegation.getToId().equalsIgnoreCase("0") && !delegation.getDelegationId().equalsIgnoreCase("0")){
                contactInput.selectContact(selectedContact);
            }
        }
        setChipListener();
    }

    /**
     * Adds the menu items first, then fades out the loading list. When that fade ends, it resets
     * the empty layout's alpha and fades in the details and the bottom nav.
     */
    public final void showDelegationView() {
        contactInput.clearFocus();
        setupMenu();
        ViewAnimator.fadeOut(listLayout, new ViewAnimator.AnimationCallback() {
            @Override
            public void onAnimationEnd() {
                emptyLayout.setAlpha(0f);
                bottomNav.setVisibility(View.VISIBLE);
                detailsLayout.setVisibility(View.VISIBLE);
                startDateButton.requestFocus();
                ViewAnimator.fadeIn(detailsLayout);
                ViewAnimator.fadeIn(bottomNav);
            }
        });
    }

    /**
     * Stopping runs only after Yes; No just dismisses. The request sends the stored delegation's
     * ids and dates rather than the current form. onResponse shows the stopped message and leaves
     * the screen without reading the body.
     */
    public final void showStopDialog() {
        try {
            androidx.appcompat.app.AlertDialog.Builder builder = new androidx.appcompat.app.AlertDialog.Builder(getActivity());
            builder.setTitle(R.string.stop_delegation_title);
            builder.setMessage(R.string.confirm_message);
            builder.setPositiveButton(R.string.app_yes, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int id) {
                    showProgressingView();
                    if (Prefs.isDemoMode()) {
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                if (!isAdded()) return;
                                hideProgressingView();
                                UiUtils.showToast(getActivity(), getString(R.string.delegation_stopped));
                                popBackStack();
                            }
                        }, 1500);
                    } else {
                        RequestParams params = new RequestParams();
                        params.put("toId", delegation.getToId());
                        params.put("contactId", Prefs.getSession().getContactId());
                        params.put("structureId", Prefs.getSession().getStructureId());
                        params.put("startdate", formatDate(delegation.getStartDate()));
                        params.put("enddate", formatDate(delegation.getEndDate()));
                        params.put("delegationId", delegation.getDelegationId());
                        params.put("employeeNumber", Prefs.getSession().getEmployeeNumber());
                        params.put("token", Prefs.getSession().getToken());
                        stopCall = ApiClient.getInstance().postStopDelegation("CTSServicesService.svc/StopDelegation", params);
                        stopCall.enqueue(new Callback<Object>() {
                            @Override
                            public void onFailure(Call<Object> call, Throwable t) {
                                if (!isAdded()) return;
                                hideProgressingView();
                                t.printStackTrace();
                                UiUtils.showToast(getActivity(), t.getLocalizedMessage());
                            }

                            @Override
                            public void onResponse(Call<Object> call, Response<Object> response) {
                                if (!isAdded()) return;
                                hideProgressingView();
                                UiUtils.showToast(getActivity(), getString(R.string.delegation_stopped));
                                popBackStack();
                            }
                        });
                    }
                }
            });
            builder.setNegativeButton(R.string.app_no, null);
            builder.show();
        } catch (Exception e) {
            // Catches failures while building or showing the dialog; hiding progress is a no-op if
            // it was never shown.
            hideProgressingView();
            e.printStackTrace();
            UiUtils.showToast(getActivity(), e.getLocalizedMessage());
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            // Without arguments the delegation stays null, and the view setup dereferences it.
            delegation = getArguments().getParcelable("DELEGATION");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_delegation, container, false);
        // The toolbar and the views are both set up from the delegation read in onCreate; contacts
        // load later, in onEnterAnimationEnd.
        initToolbar(view);
        initViews(view);
        return view;
    }

    @Override
    public void onEnterAnimationEnd(Bundle savedInstanceState) {
        // Contacts load only after the enter animation finishes. Demo mode reads the bundled file,
        // and any other mode calls the server.
        if (Prefs.isDemoMode()) {
            loadContactsFromFile();
        } else {
            loadContactsFromServer();
        }
    }

    public void showProgressingView() {
        if (!progressShowing) {
            progressShowing = true;
            ViewAnimator.fadeIn(progressView);
        }
    }

    public void hideProgressingView() {
        if (progressShowing) {
            ViewAnimator.hideView(progressView);
            progressShowing = false;
        }
    }
}
