/*
 * Screen for filtering an inbox. newInstance stores an Inbox in the arguments, onCreate reads it
 * back, and onCreateView inflates the layout and wires the toolbar and form. The form starts
 * hidden. Once the enter transition ends, the results container animates out and the form is
 * revealed. The date buttons open a picker that writes the chosen date into the button, and the
 * picker is seeded from the date the button already shows. After a short delay with progress
 * shown, the search button turns the spinner choice into a category code. If at least one
 * criterion is set, it opens InboxResultsFragment with all criteria.
 */
package unnamed;

import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatSpinner;
import androidx.appcompat.widget.Toolbar;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.wdullaer.materialdatetimepicker.date.DatePickerDialog;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class InboxFilterFragment
        extends BaseFragment {
    public static final String TAG = InboxFilterFragment.class.getSimpleName();
    public Toolbar toolbar;
    public FloatingActionButton searchButton;
    public AppCompatSpinner categorySpinner;
    /**
     * These are the spinner labels. Index 0 is an empty entry that stands for no category.
     */
    public List<String> subjects;
    public Button startDateButton;
    public Button endDateButton;
    public EditText referenceInput;
    public EditText subjectInput;
    /**
     * Set from the arguments in onCreate and passed unchanged to the results fragment.
     */
    public Inbox inbox;
    public LinearLayout resultsContainer;
    public ProgressBar progressBar;
    public LinearLayout filterForm;

    /**
     * The Inbox is stored under the key "INBOX", which onCreate reads back, so the key must be the
     * same in both places.
     */
    public static InboxFilterFragment newInstance(Inbox inbox) {
        InboxFilterFragment fragment = new InboxFilterFragment();
        Bundle args = new Bundle();
        args.putParcelable("INBOX", inbox);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without arguments, inbox stays null and is passed on as null when a search starts.
        if (this.getArguments() != null) {
            this.inbox = (Inbox)this.getArguments().getParcelable("INBOX");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Both init calls must run before the view is returned, because the click handlers and
        // onEnterAnimationEnd use the fields they set.
        View rootView = inflater.inflate(2131558468, container, false);
        this.initToolbar(rootView);
        this.initFormViews(rootView);
        return rootView;
    }

    public final void initToolbar(View rootView) {
        this.toolbar = (Toolbar)rootView.findViewById(2131362529);
        // The toolbar title is cleared, and the text is shown in a TextView inside the toolbar
        // instead, sized 58 in unit 0 (pixels).
        this.toolbar.setTitle(null);
        TextView text = (TextView)this.toolbar.findViewById(2131362037);
        text.setTextSize(0, 58.0f);
        text.setText(2131951996);
        this.setupToolbar(this.toolbar);
    }

    public final void initFormViews(View rootView) {
        this.filterForm = (LinearLayout)rootView.findViewById(2131362346);
        // The form starts hidden and the results container starts fully visible;
        // onEnterAnimationEnd later swaps them.
        this.filterForm.setVisibility(8);
        this.resultsContainer = (LinearLayout)rootView.findViewById(2131362214);
        this.resultsContainer.setVisibility(0);
        this.resultsContainer.setAlpha(1.0f);
        this.categorySpinner = (AppCompatSpinner)rootView.findViewById(2131362446);
        this.referenceInput = (EditText)rootView.findViewById(2131362547);
        this.subjectInput = (EditText)rootView.findViewById(2131362548);
        this.startDateButton = (Button)rootView.findViewById(2131362449);
        this.endDateButton = (Button)rootView.findViewById(2131362450);
        // Both date buttons use the same pickDate handler, which tells them apart by view id.
        this.startDateButton.setOnClickListener((View.OnClickListener)new View.OnClickListener(){

            @Override
            public void onClick(View v) {
                InboxFilterFragment.this.pickDate((Button)v);
            }
        });
        this.endDateButton.setOnClickListener((View.OnClickListener)new View.OnClickListener(){

            @Override
            public void onClick(View v) {
                InboxFilterFragment.this.pickDate((Button)v);
            }
        });
        this.progressBar = (ProgressBar)rootView.findViewById(ae.belvatro.libraryuaepass.R.id.progressBar);
        this.searchButton = (FloatingActionButton)rootView.findViewById(2131362401);
        // A search goes through submitSearch, which checks connectivity first and then waits
        // before validating.
        this.searchButton.setOnClickListener((View.OnClickListener)new View.OnClickListener(){

            @Override
            public void onClick(View v) {
                InboxFilterFragment.this.submitSearch();
            }
        });
        // The position in this list sets the category code in submitSearch: positions 1, 2 and 3
        // give "1", "7" and "5", and position 0 gives an empty code.
        this.subjects = new ArrayList<String>();
        this.subjects.add("");
        this.subjects.add("Incoming Correspondence");
        this.subjects.add("Internal Correspondence");
        this.subjects.add("Outgoing Correspondence");
        ArrayAdapter adapter = new ArrayAdapter(this.getActivity(), 2131558578, this.subjects);
        adapter.setDropDownViewResource(2131558577);
        this.categorySpinner.setAdapter(adapter);
    }

    /**
     * While progress shows, the search button is made transparent rather than hidden, so it keeps
     * its place in the layout.
     */
    public final void showProgress(boolean show) {
        this.progressBar.setVisibility(show ? 0 : 8);
        this.searchButton.setAlpha(show ? 0.0f : 1.0f);
    }

    public final void submitSearch() {
        // With no connection the method just returns: no progress is shown and no message appears.
        if (!NetworkUtils.isConnected(this.getActivity())) {
            return;
        }
        this.showProgress(true);
        // The Runnable runs 500 ms later on the Looper of the thread that created the Handler, and
        // the progress bar stays visible until then.
        new Handler().postDelayed(new Runnable(){

            @Override
            public void run() {
                // Nothing to do once the form has been left.
                if (!InboxFilterFragment.this.isAdded()) {
                    return;
                }
                InboxFilterFragment.this.showProgress(false);
                // An empty category means no category was chosen; it is still passed to the
                // results screen as "".
                String category = "";
                if (InboxFilterFragment.this.categorySpinner.getSelectedItemPosition() == 1) {
                    category = "1";
                } else if (InboxFilterFragment.this.categorySpinner.getSelectedItemPosition() == 2) {
                    category = "7";
                } else if (InboxFilterFragment.this.categorySpinner.getSelectedItemPosition() == 3) {
                    category = "5";
                }
                // A search is valid if at least one criterion is set: a category, reference text,
                // subject text, or a date button whose text differs, ignoring case, from its
                // placeholder string. For example, if only an end date was picked, the search is
                // valid and category "" and start date "" are sent.
                boolean valid = category.length() > 0;
                if (InboxFilterFragment.this.referenceInput.getText().toString().length() > 0) {
                    valid = true;
                }
                if (InboxFilterFragment.this.subjectInput.getText().toString().length() > 0) {
                    valid = true;
                }
                if (!InboxFilterFragment.this.startDateButton.getText().toString().equalsIgnoreCase(InboxFilterFragment.this.getString(2131951771))) {
                    valid = true;
                }
                if (!InboxFilterFragment.this.endDateButton.getText().toString().equalsIgnoreCase(InboxFilterFragment.this.getString(2131952015))) {
                    valid = true;
                }
                if (valid) {
                    // Date buttons that still show their placeholder are sent as empty strings,
                    // and picked dates are sent as the text the button shows.
                    InboxFilterFragment.this.start(InboxResultsFragment.newInstance(InboxFilterFragment.this.inbox, category, InboxFilterFragment.this.referenceInput.getText().toString(), InboxFilterFragment.this.subjectInput.getText().toString(), InboxFilterFragment.this.startDateButton.getText().toString().equalsIgnoreCase(InboxFilterFragment.this.getString(2131951771)) ? "" : InboxFilterFragment.this.startDateButton.getText().toString(), InboxFilterFragment.this.endDateButton.getText().toString().equalsIgnoreCase(InboxFilterFragment.this.getString(2131952015)) ? "" : InboxFilterFragment.this.endDateButton.getText().toString()));
                } else {
                    // When nothing is filled in, a message is shown and the user stays on the
                    // form.
                    AppUtils.showMessage(InboxFilterFragment.this.getActivity(), InboxFilterFragment.this.getString(2131951790));
                }
            }
        }, 500L);
    }

    /**
     * Opens a date picker that starts on the date this button shows, or on today, and writes the
     * picked date back into the same button.
     */
    public final void pickDate(final Button button) {
        String formattedDate;
        Calendar now = Calendar.getInstance();
        now.get(1);
        now.get(2);
        now.get(5);
        // Button text is parsed with a pattern of a two-digit day, the full month name and a
        // four-digit year, using the default locale.
        SimpleDateFormat sdf = new SimpleDateFormat("dd MMMM yyyy");
        // Placeholder text, or a button that is neither date button, leaves formattedDate empty,
        // so the picker opens on today.
        if (button.getId() == 2131362449) {
            if (!this.startDateButton.getText().toString().equalsIgnoreCase(this.getString(2131951771))) {
                formattedDate = this.startDateButton.getText().toString();
            } else {
                formattedDate = "";
            }
        } else if (button.getId() == 2131362450 && !this.endDateButton.getText().toString().equalsIgnoreCase(this.getString(2131952015))) {
            formattedDate = this.endDateButton.getText().toString();
        } else {
            formattedDate = "";
        }
        if (formattedDate.length() > 0) {
            try {
                // If the text doesn't parse, the stack trace is printed and now keeps today's
                // date, so the dialog still opens.
                now.setTime(sdf.parse(formattedDate));
            }
            catch (ParseException e) {
                e.printStackTrace();
            }
        }
        // Calendar fields 1, 2 and 5 are YEAR, MONTH (counted from zero) and DAY_OF_MONTH. The
        // listener sets the same three fields on a fresh calendar, so the stored time of day is
        // the current one.
        DatePickerDialog dpd = DatePickerDialog.newInstance(new DatePickerDialog.OnDateSetListener(){

            @Override
            public void onDateSet(DatePickerDialog view, int year, int monthOfYear, int dayOfMonth) {
                Calendar calendar = Calendar.getInstance();
                calendar.set(1, year);
                calendar.set(2, monthOfYear);
                calendar.set(5, dayOfMonth);
                long milliseconds = calendar.getTimeInMillis();
                // Once the button holds a formatted date, submitSearch counts it as a picked date
                // and the next pickDate call starts from it.
                button.setText((CharSequence)AppUtils.formatDate(Long.valueOf(milliseconds)));
            }
        }, now.get(1), now.get(2), now.get(5));
        // The dialog is dismissed when the activity pauses, so it isn't left open over a paused
        // screen.
        dpd.dismissOnPause(true);
        dpd.showYearPickerFirst(false);
        dpd.setAccentColor(this.getResources().getColor(2131099780));
        dpd.show(this.getActivity().getSupportFragmentManager(), "Datepickerdialog");
    }

    @Override
    public void onEnterAnimationEnd(Bundle savedInstanceState) {
        // The swap waits 500 ms after the enter transition. The form is made visible and revealed
        // only in the callback of the hide animation, so the two containers don't animate at the
        // same time.
        new Handler().postDelayed(new Runnable(){

            @Override
            public void run() {
                AnimUtils.hide(InboxFilterFragment.this.resultsContainer, new AnimUtils.AnimationCallback(){

                    @Override
                    public void onEnd() {
                        InboxFilterFragment.this.filterForm.setVisibility(0);
                        AnimUtils.reveal(InboxFilterFragment.this.filterForm);
                    }
                });
            }
        }, 500L);
    }

}
