/*
 * newInstance stores the Document in the arguments, and onCreateView reads it back and finds the
 * views. Loading waits for onEnterAnimationEnd; it then reads a bundled asset in demo mode, or
 * otherwise calls GetDocumentAttachments. Either way the result goes to show, or on failure to
 * showMessage, and both do nothing once the view is gone.
 */
package unnamed;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import ae.selbetro.cts.R;

import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * A document's attachments from the server, by reference; a tap opens DocumentDetailFragment on
 * that attachment.
 */
public class DetailsFragment extends BaseFragment {
    private Document document;
    private View progress;
    private TextView emptyText;
    private ListView list;

    public static DetailsFragment newInstance(Document document) {
        DetailsFragment fragment = new DetailsFragment();
        Bundle args = new Bundle();
        args.putParcelable("DOCUMENT", document);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_document_info, container, false);
        // The document is read here because view creation comes before onEnterAnimationEnd, which
        // uses it.
        document = requireArguments().getParcelable("DOCUMENT");
        Toolbar toolbar = view.findViewById(R.id.toolbar);
        toolbar.setTitle(R.string.title_attachments);
        initToolbarNav(toolbar);
        progress = view.findViewById(R.id.progress);
        emptyText = view.findViewById(R.id.empty_text);
        list = view.findViewById(R.id.list);
        return view;
    }

    @Override
    public void onEnterAnimationEnd(Bundle savedInstanceState) {
        // Demo mode reads the bundled attachments.json.
        if (Prefs.isDemoMode()) {
            // The asset must parse to a non-null list, since show calls isEmpty on it.
            show(new Gson().fromJson(UiUtils.readAsset(getActivity(), "attachments.json"), DocumentAttachmentsResponse.class).getAttachments());
            return;
        }
        RequestParams params = new RequestParams();
        params.addNumber("docID", document.getDocId());
        params.addString("employeeNumber", Prefs.getUser().getEmployeeNumber());
        params.addString("token", Prefs.getUser().getToken());
        ApiClient.getService().getDocumentAttachments("CTSServicesService.svc/GetDocumentAttachments", params)
                .enqueue(new Callback<DocumentAttachmentsResponse>() {
                    @Override
                    public void onResponse(Call<DocumentAttachmentsResponse> call, Response<DocumentAttachmentsResponse> response) {
                        // Any other outcome, for example a 500 status or a null list, shows the
                        // load-failed message.
                        if (response.code() == 200 && response.body() != null && response.body().getAttachments() != null)
                            show(response.body().getAttachments());
                        else
                            showMessage(getString(R.string.msg_load_failed));
                    }

                    @Override
                    public void onFailure(Call<DocumentAttachmentsResponse> call, Throwable t) {
                        showMessage(getString(R.string.msg_load_failed));
                    }
                });
    }

    private void show(List<AttachmentList> attachments) {
        // The callback can arrive after this screen has been popped; in that case there is no view
        // and nothing is shown.
        if (getView() == null)
            return;
        // An empty list shows the no-attachments message instead of a blank list.
        if (attachments.isEmpty()) {
            showMessage(getString(R.string.msg_no_attachments));
            return;
        }
        List<String> names = new ArrayList<>();
        // Rows show the reference in list order, so a tapped position indexes straight back into
        // attachments.
        for (AttachmentList attachment : attachments)
            names.add(attachment.getReference());
        progress.setVisibility(View.GONE);
        list.setAdapter(new ArrayAdapter<>(getActivity(), android.R.layout.simple_list_item_1, names));
        list.setOnItemClickListener((parent, view, position, id) -> {
            AttachmentList attachment = attachments.get(position);
            // The viewer titles an attachment, and finds its demo asset, by the inbox's name.
            InboxItem item = new InboxItem();
            item.setType(attachment.getReference());
            item.setNameAr(attachment.getReference());
            start(DocumentDetailFragment.newInstance(document, item, true, attachment, false));
        });
    }

    private void showMessage(String message) {
        // On failure the progress indicator is replaced by the message, and the list stays empty.
        if (getView() == null)
            return;
        progress.setVisibility(View.GONE);
        emptyText.setText(message);
        emptyText.setVisibility(View.VISIBLE);
    }
}
