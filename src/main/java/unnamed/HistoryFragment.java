/*
 * Shows a document's transfer history as a two-line list. The document comes through the fragment
 * arguments and is read when the view is built. Once the enter animation ends, the history comes
 * either from the bundled asset in demo mode or from GetDocumentHistory through Retrofit. Both
 * paths end in show, which fills the list, or in showMessage, which puts a text where the progress
 * view was. Both ignore results that arrive after the view is gone.
 */
package unnamed;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import ae.selbetro.cts.R;

import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/** A document's history from the server: each transfer's sender, recipient, purpose, date and note. */
public class HistoryFragment extends BaseFragment {
    private LetterDocument document;
    private View progress;
    private TextView emptyText;
    private ListView list;

    /**
     * Keeping the document in the arguments lets the system recreate the fragment with it;
     * onCreateView reads it back under the same "DOCUMENT" key.
     */
    public static HistoryFragment newInstance(LetterDocument document) {
        HistoryFragment fragment = new HistoryFragment();
        Bundle args = new Bundle();
        args.putParcelable("DOCUMENT", document);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_document_info, container, false);
        document = requireArguments().getParcelable("DOCUMENT");
        Toolbar toolbar = view.findViewById(R.id.toolbar);
        toolbar.setTitle(R.string.title_history);
        initToolbarNav(toolbar);
        progress = view.findViewById(R.id.progress);
        emptyText = view.findViewById(R.id.empty_text);
        list = view.findViewById(R.id.list);
        return view;
    }

    @Override
    public void onEnterAnimationEnd(Bundle savedInstanceState) {
        // Demo mode reads the bundled history.json.
        if (Prefs.isDemoMode()) {
            show(new Gson().fromJson(UiUtils.readAsset(getActivity(), "history.json"), HistoryResponse.class).getHistory());
            return;
        }
        RequestParams params = new RequestParams();
        // The request carries the document id and the signed-in user's employee number and token,
        // all read when the call is made.
        params.addNumber("docID", document.getDocId());
        params.addString("employeeNumber", Prefs.getUser().getEmployeeNumber());
        params.addString("token", Prefs.getUser().getToken());
        ApiClient.getService().getDocumentHistory("CTSServicesService.svc/GetDocumentHistory", params)
                .enqueue(new Callback<HistoryResponse>() {
                    @Override
                    public void onResponse(Call<HistoryResponse> call, Response<HistoryResponse> response) {
                        // Anything but a 200 with a body and a non-null history list, an empty
                        // body included, shows the load-failure text; an empty list still goes to
                        // show.
                        if (response.code() == 200 && response.body() != null && response.body().getHistory() != null)
                            show(response.body().getHistory());
                        else
                            showMessage(getString(R.string.msg_load_failed));
                    }

                    @Override
                    public void onFailure(Call<HistoryResponse> call, Throwable t) {
                        showMessage(getString(R.string.msg_load_failed));
                    }
                });
    }

    private void show(List<HistoryResponse.Entry> history) {
        // The answer arrives asynchronously, so by then the view may be destroyed; nothing is
        // drawn in that case.
        if (getView() == null)
            return;
        if (history.isEmpty()) {
            showMessage(getString(R.string.msg_no_history));
            return;
        }
        boolean arabic = Prefs.isArabic();
        List<Map<String, String>> rows = new ArrayList<>();
        for (HistoryResponse.Entry entry : history) {
            Map<String, String> row = new HashMap<>();
            // Example: from "Sales", to "Finance", status "Forwarded", date D and note "Call back"
            // give the title "Sales → Finance" and the detail "Forwarded · D" with "Call back" on
            // a second line. An empty note adds no line. Arabic mode swaps only the two names.
            row.put("title", (arabic ? entry.getFromAr() : entry.getFrom()) + " \u2192 " + (arabic ? entry.getToAr() : entry.getTo()));
            row.put("detail", entry.getStatus() + " \u00b7 " + entry.getDate()
                    + (entry.getNote().isEmpty() ? "" : "\n" + entry.getNote()));
            rows.add(row);
        }
        progress.setVisibility(View.GONE);
        list.setAdapter(new SimpleAdapter(getActivity(), rows, android.R.layout.simple_list_item_2,
                new String[]{"title", "detail"}, new int[]{android.R.id.text1, android.R.id.text2}));
    }

    private void showMessage(String message) {
        if (getView() == null)
            return;
        progress.setVisibility(View.GONE);
        emptyText.setText(message);
        emptyText.setVisibility(View.VISIBLE);
    }
}
