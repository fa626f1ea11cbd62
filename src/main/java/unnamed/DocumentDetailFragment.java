/*
 * Shows one correspondence document as a PDF, with a bottom action bar and a hidden bottom sheet
 * of extra actions, and sends the user's chosen action to the server. Once the enter animation
 * ends, demo mode loads a bundled asset through loadPdf; otherwise loadDocument fetches the
 * transfer, the attachment count and the attachment list. It then hands the first attachment URL
 * to DownloadPdfTask, whose downloadToCache writes the file to the cache directory and loads it
 * into the viewer on the main thread. Page changes call showBottomMenu, which runs buildMenu, and
 * the menu ids chosen there are the keys its selection listener switches on. Shared fields tie
 * these steps together: document, documentUrl, pdfFile, isLoading and sheetOpen. Rx subscriptions
 * and the download task are released in onDestroy.
 */
package unnamed;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.StrictMode;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.URLUtil;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.FileProvider;

import com.github.barteksc.pdfviewer.PDFView;
import com.github.barteksc.pdfviewer.listener.OnErrorListener;
import com.github.barteksc.pdfviewer.listener.OnPageChangeListener;
import com.github.barteksc.pdfviewer.listener.OnPageErrorListener;
import com.github.barteksc.pdfviewer.util.FitPolicy;
import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.google.android.material.bottomsheet.BottomSheetBehavior;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URISyntaxException;
import java.net.URL;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

import javax.net.ssl.HttpsURLConnection;

import io.reactivex.Observable;
import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;
import io.reactivex.observers.DisposableObserver;
import io.reactivex.schedulers.Schedulers;
import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Implements the viewer's page-change and page-error listeners, so the same instance is passed to
 * PDFView in both loadPdf and downloadToCache.
 */
public class DocumentDetailFragment extends BaseFragment implements OnPageChangeListener, OnPageErrorListener {

  public static final String TAG = DocumentDetailFragment.class.getSimpleName();

  public PDFView pdfView;
  public View bottomSheetView;
  public Toolbar toolbar;
  public LinearLayout contentLayout, emptyLayout;
  public BottomNavigationView bottomNav;
  public BottomSheetBehavior bottomSheet;
  /**
   * Records which retry the empty view's tap handler performs. It is true when the metadata step
   * finished but no document could be shown (no attachment, blank URL, failed download or
   * unreadable file), so the retry downloads documentUrl again. It is false when the metadata
   * request itself failed, so the retry reruns loadDocument.
   */
  public boolean isLoading = false;
  public DownloadPdfTask downloadTask;
  /**
   * documentUrl holds the first attachment's URL as last resolved, or the attachment reference
   * when that is used directly. savePath starts empty and is what saveDocx passes to
   * DocxConverter.
   */
  public String documentUrl = "", savePath = "";
  public Document document;
  public Inbox inbox;
  /**
   * The file currently shown: the asset copy in demo mode or the cache file written by
   * downloadToCache. sharePdf copies from it, and a null value makes sharing report that no file
   * exists.
   */
  public File pdfFile;
  /**
   * Rows of the bottom sheet, each with the divider declared on the next line. initViews hides
   * every row and divider except shareLayout, and buildMenu reveals the rows that apply to the
   * current document.
   */
  public LinearLayout docxLayout, infoLayout, delegateLayout, historyLayout, deleteLayout, shareLayout;
  public View docxDivider, infoDivider, delegateDivider, historyDivider, deleteDivider, shareDivider;
  public ProgressDialog progressDialog;
  public Call<SignerProcessResponse> checkSignerCall;
  public Call<NextSignerResponse> nextSignerCall;
  /**
   * Boxed flag that onCreate fills from the arguments. When true, the content comes from
   * attachmentList, and showContent and showBottomMenu skip building the action menu.
   */
  public Boolean fromAttachment;
  public AttachmentList attachmentList;
  /**
   * When true, loadDocument sends an empty inboxType and buildMenu offers only the read-only
   * items.
   */
  public boolean fromStatistics = false;
  /**
   * Collects every Rx subscription made by loadDocument so onDestroy can dispose them all at once.
   */
  public final CompositeDisposable disposables = new CompositeDisposable();
  /**
   * Mirrors whether the bottom sheet is expanded. toggleBottomSheet sets it before the sheet
   * animates, and the sheet callback updates it when the user drags. Back presses and the
   * sheet-row handlers read it.
   */
  public boolean sheetOpen = false;

  /**
   * Combiner for the three zipped requests in loadDocument. It only bundles the three responses
   * and does not inspect them.
   */
  private DocumentResponse createDocumentResponse(TransferResponse transferResponse, CountResponse countResponse, AttachmentResponse attachmentResponse) throws Exception {
    return new DocumentResponse(transferResponse, countResponse, attachmentResponse );
  }

  /**
   * The argument keys written here must match the keys onCreate reads. fromAttachment is unboxed
   * by putBoolean, so it must be non-null.
   */
  public static DocumentDetailFragment newInstance(Document document, Inbox inbox, Boolean fromAttachment, AttachmentList attachmentList, boolean isFromStatistics) {
    DocumentDetailFragment fragment = new DocumentDetailFragment();
    Bundle args = new Bundle();

    args.putParcelable("DOCUMENT", document);
    args.putParcelable("INBOX", inbox);
    args.putBoolean("FROM_ATTACHMENT", fromAttachment);
    args.putSerializable("ATTACHMENT_LIST", attachmentList);
    args.putBoolean("IS_FROM_STATISTICS", isFromStatistics);

    fragment.setArguments(args);

    return fragment;
  }

  @Override
  public boolean onBackPressedSupport() {
    if (this.sheetOpen) {
      this.toggleBottomSheet();
      return true;
    }
    return super.onBackPressedSupport();
  }

  @Override
  public void onPageChanged(int page, int pageCount) {
    this.showBottomMenu();
  }

  @Override
  public void onCreate(@Nullable Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    // Without arguments, document, inbox and attachmentList stay null and fromAttachment stays
    // unset, so both later loading paths depend on newInstance having been used.
    if (this.getArguments() != null) {
      this.document =
              this.getArguments().getParcelable("DOCUMENT");
      this.inbox =
              this.getArguments().getParcelable("INBOX");
      this.fromAttachment =
              this.getArguments().getBoolean("FROM_ATTACHMENT");
      this.attachmentList =
              (AttachmentList) this.getArguments().getSerializable("ATTACHMENT_LIST");
      this.fromStatistics =
              this.getArguments().getBoolean("IS_FROM_STATISTICS");
    }
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    // The toolbar is set up before the views; initToolbar reads inbox for the title, so the
    // arguments must already have been parsed in onCreate.
    final View rootView = inflater.inflate(R.layout.fragment_document_detail, container, false);
    this.initToolbar(rootView);
    this.initViews(rootView);
    return rootView;
  }

  @Override
  public void onDestroy() {
    super.onDestroy();
    // Disposing the zipped and attachment requests and cancelling the download stops their
    // callbacks from touching this fragment's views after it is destroyed.
    if (this.disposables != null) this.disposables.dispose();
    if (this.downloadTask != null) this.downloadTask.cancel( true );
  }

  /**
   * Asks the server whether the current user may act next on a multi-approval document, then opens
   * the screen that matches _action. Only the bar handlers for items 2, 3 and 4 call it, after
   * showing the spinner. In demo mode it clears the spinner and opens nothing.
   */
  public final void checkNextSigner(int _action) {
    if (Session.isDemoMode()) {
      this.setLoadingState(false);
    } else {
      try {
        RequestParams _params = new RequestParams();
        // Sends the same document, transfer, structure and identity fields that checkSigner sends.
        _params.addNumber("docID", this.document.getDocId());
        _params.addNumber("transferID", this.document.getTransferId());
        _params.addNumber("structureID", this.document.getStructureId());
        _params.addString("contactID", Session.getUser().getContactId());
        _params.addString("delegateID", Session.getDelegate().getDelegateId());
        _params.addString("employeeNumber", Session.getUser().getEmployeeNumber());
        _params.addString("token", Session.getUser().getToken());

        // The call is kept in a field, but nothing in this class cancels it.
        this.nextSignerCall = ApiClient.getService().checkMultiApprovalNextSigner("CTSServicesService.svc/CheckMultiApprovalNextSigner", _params);
        this.nextSignerCall.enqueue(new Callback<NextSignerResponse>() {
          @Override
          public void onFailure(@NonNull Call<NextSignerResponse> call, @NonNull Throwable t) {
            setLoadingState( false );
            t.printStackTrace();
            AppUtils.showMessage(getActivity(), t.getLocalizedMessage());
          }
          @Override
          public void onResponse(@NonNull Call<NextSignerResponse> call, @NonNull Response<NextSignerResponse> response) {
            // The spinner is cleared before any branch, so every outcome below ends with it
            // hidden.
            setLoadingState(false);
            if (response.code() == 200) {
              if (response.body() != null) {
                NextSignerResponse nextSignerResponse = response.body();
                if (nextSignerResponse.getResult().getStatus().equalsIgnoreCase("success")) {
                  setLoadingState(false);
                  // _action is the id of the selected menu item (refer, reassign, reply)
                  if (_action == 2) {
                    // Refer needs a signature setting with a non-zero signature id. Without one it
                    // stops with a message and opens nothing.
                    if (Session.getSignatureSetting() == null || Session.getSignatureSetting().getSignatureId() == 0) {
                      AppUtils.showMessage(getActivity(), DocumentDetailFragment.this.getString(R.string.error_sign_setting));
                    } else {
                      start(LetterSignFragment.newInstance(inbox, document, false, true, false, false, false));
                    }
                  } else if (_action == 3) {
                    // Reassign opens ReassignFragment when reassign type is 1 or the reassign flag
                    // is the text "1". Otherwise it opens LetterSignFragment with every flag
                    // false.
                    if (document.getReassignType() == 1 || (document.getReassignFlag() != null && document.getReassignFlag().equalsIgnoreCase("1"))) {
                      start(ReassignFragment.newInstance(inbox, document));
                    } else {
                      start(LetterSignFragment.newInstance(inbox, document, false, false, false, false, false));
                    }
                  } else if (_action == 4) {
                    start(LetterSignFragment.newInstance(inbox, document, false, false, true, false, false));
                  }
                } else {
                  // A non-success status shows the server's own message in the themed info dialog
                  // rather than a toast.
                  DocumentDetailFragment.this.showInfoDialog(R.drawable.ic_message, "Error", "", nextSignerResponse.getResult().getMessage());
                }
              } else {
                AppUtils.showMessage(getActivity(), DocumentDetailFragment.this.getString(R.string.error_server));
              }
            } else {
              AppUtils.showMessage(getActivity(), DocumentDetailFragment.this.getString(R.string.error_server));
            }
          }
        });
      } catch (Exception e) {
        // Catches failures raised while building or sending the request, for example from session
        // lookups, so the spinner does not stay up.
        this.setLoadingState(false);
        e.printStackTrace();
        AppUtils.showMessage(this.getActivity(), e.getLocalizedMessage());
      }
    }
  }

  public final void showInfoDialog(int _icon, String _title, String _date, String _message) {
    // Builds a themed, cancelable dialog with an icon, a title, a date and a message. It is used
    // both for the document note and for server error messages.
    final Dialog dialog = new Dialog(this.getActivity());
    dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
    dialog.setContentView( R.layout.dialog_document_info );
    dialog.setCancelable(true);
    dialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
    WindowManager.LayoutParams params = new WindowManager.LayoutParams();
    params.copyFrom(dialog.getWindow().getAttributes());
    params.width = WindowManager.LayoutParams.WRAP_CONTENT;
    params.height = WindowManager.LayoutParams.WRAP_CONTENT;
    ImageView mIcon = (ImageView) dialog.findViewById(R.id.dialog_icon);
    // The icon is tinted twice: a MULTIPLY colour filter on the drawable, then a colour filter on
    // the ImageView, both in the session theme colour.
    Drawable d = this.getActivity().getResources().getDrawable(_icon);
    PorterDuffColorFilter porterDuffColorFilter =
            new PorterDuffColorFilter(Session.getThemeColor(), PorterDuff.Mode.MULTIPLY);
    d.setColorFilter(porterDuffColorFilter);
    mIcon.setImageDrawable(d);
    mIcon.setColorFilter(Session.getThemeColor());
    TextView mTitle = (TextView) dialog.findViewById(R.id.dialog_title);
    mTitle.setText(_title);
    TextView mDate = (TextView) dialog.findViewById(R.id.dialog_date);
    mDate.setText(_date);
    TextView mMessage = (TextView) dialog.findViewById(R.id.dialog_message);
    mMessage.setText(_message);
    dialog.findViewById(R.id.positive_button).setBackgroundColor(Session.getThemeColor());
    // Both the positive button and the close button only dismiss the dialog; neither reports a
    // result back.
    dialog.findViewById(R.id.positive_button).setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View view) {
        dialog.dismiss();
      }
    });
    ImageButton mClose = (ImageButton) dialog.findViewById(R.id.close_button);
    mClose.setColorFilter(Session.getThemeColor());
    mClose.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View view) {
        dialog.dismiss();
      }
    });
    dialog.show();
    // The wrap-content size copied into params is applied only after show(), once the dialog
    // window exists on screen.
    dialog.getWindow().setAttributes(params);
  }

  /**
   * Checks the signer process before opening the signing screen. forwardAfterSign is true for item
   * 15 and false for item 1; both open the sign form, which forwards on signing. Demo mode opens the signing screen
   * without a request.
   */
  public final void checkSigner(boolean forwardAfterSign) {
    // Demo mode skips the server check and opens the signing screen straight away, with the first
    // flag set just as in the success path.
    if (Session.isDemoMode()) {
      this.setLoadingState(false);
      this.start(LetterSignFragment.newInstance(this.inbox, this.document, true, false, false, false, false));
    } else {
      try {
        RequestParams _params = new RequestParams();
        _params.addNumber("docID", this.document.getDocId());
        _params.addNumber("transferID", this.document.getTransferId());
        _params.addNumber("structureID", this.document.getStructureId());
        _params.addString("contactID", Session.getUser().getContactId());
        _params.addString("delegateID", Session.getDelegate().getDelegateId());
        _params.addString("employeeNumber", Session.getUser().getEmployeeNumber());
        _params.addString("token", Session.getUser().getToken());
        // Sends the same identifiers as checkNextSigner to the signer-process endpoint. The call
        // is stored in checkSignerCall.
        this.checkSignerCall = ApiClient.getService().checkSignerProcess("CTSServicesService.svc/CheckSignerProcess", _params);
        this.checkSignerCall.enqueue(new Callback<SignerProcessResponse>() {
          @Override
          public void onFailure(@NonNull Call<SignerProcessResponse> call, @NonNull Throwable t) {
            setLoadingState(false);
            t.printStackTrace();
            AppUtils.showMessage(getActivity(), t.getLocalizedMessage());
          }
          @Override
          public void onResponse(@NonNull Call<SignerProcessResponse> call, @NonNull Response<SignerProcessResponse> response) {
            setLoadingState(false);
            if (response.code() == 200) {
              if (response.body() != null) {
                SignerProcessResponse signerProcessResponse = response.body();
                // Only a status of "success" (ignoring case) opens the signing screen. Any other
                // status shows the server message in the info dialog.
                if (signerProcessResponse.getResult().getStatus().equalsIgnoreCase("success")) {
                  progressDialog.dismiss();
                  start(LetterSignFragment.newInstance(inbox, document, true, false, false, false, false));
                } else {
                  showInfoDialog(R.drawable.ic_message, "Error", "", signerProcessResponse.getResult().getMessage());
                }
              } else {
                AppUtils.showMessage(getActivity(), getString(R.string.error_server));
              }
            } else {
              AppUtils.showMessage(getActivity(), getString(R.string.error_server));
            }
          }
        });
      } catch (Exception e) {
        this.setLoadingState(false);
        e.printStackTrace();
        AppUtils.showMessage(this.getActivity(), e.getLocalizedMessage());
      }
    }
  }

  public final void initViews(View view) {
    // A single non-cancelable spinner dialog, created once per view, that every action shows and
    // hides through setLoadingState.
    this.progressDialog = new ProgressDialog(this.getActivity());
    this.progressDialog.setCancelable(false);
    this.progressDialog.setMessage(this.getString(R.string.msg_loading));
    this.progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
    this.progressDialog.setProgress(0);
    this.bottomNav = (BottomNavigationView) view.findViewById(R.id.bottom_navigation);
    this.pdfView = (PDFView) view.findViewById(R.id.pdf_view);
    // The viewer starts fully transparent and the bar starts hidden. showContent or showBottomMenu
    // fades them in once a document is shown or has failed.
    this.pdfView.useBestQuality(true);
    this.bottomNav.setVisibility(View.GONE);
    this.bottomNav.setBackgroundColor(Color.WHITE);
    this.pdfView.setAlpha(0f);
    this.contentLayout = (LinearLayout) view.findViewById(R.id.content_layout);
    this.contentLayout.setVisibility(View.VISIBLE);
    this.contentLayout.setAlpha(1f);
    // The empty layout starts hidden and transparent. When shown, it works as a retry button.
    this.emptyLayout = (LinearLayout) view.findViewById(R.id.empty_layout);
    this.emptyLayout.setAlpha(0f);
    this.emptyLayout.setVisibility(View.GONE);
    this.emptyLayout.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        // Taps are ignored while offline, so the empty view stays in place until a network is
        // available.
        if (!NetworkUtils.isNetworkAvailable( DocumentDetailFragment.this.getActivity() )) return;
        AnimUtils.fadeOut(emptyLayout, new AnimUtils.AnimationCallback() {
          @Override
          public void onAnimationEnd() {
            emptyLayout.setVisibility(View.GONE);
            AnimUtils.fadeIn(contentLayout);
            // After the empty view fades out and the loading layout fades in, the retry waits 2000
            // ms and then uses isLoading to choose its path. For example, if metadata loaded but
            // the download failed, isLoading is true and documentUrl is non-blank, so only the
            // download is repeated. If the metadata request errored, isLoading is false, so all of
            // loadDocument runs again.
            new Handler().postDelayed(new Runnable() {
              public void run() {
                if (isLoading) {
                  if (!documentUrl.trim().isEmpty() && documentUrl.length() > 0) {
                    loadDocumentUrl(documentUrl);
                  } else {
                    showEmptyView();
                  }
                } else {
                  loadDocument();
                }
              }
            }, 2000L);
          }
        });
      }
    });
    // Bottom Sheet
    this.bottomSheetView = view.findViewById(R.id.bottom_sheet);
    // A peek height of 0 means the collapsed sheet is fully hidden. It opens only through
    // toggleBottomSheet, from the More item (id 10) or a back press.
    this.bottomSheet = BottomSheetBehavior.from(this.bottomSheetView);
    this.bottomSheet.setPeekHeight(0);
    // Bottom Sheet Callback
    this.bottomSheet.setBottomSheetCallback(new BottomSheetBehavior.BottomSheetCallback() {

      @Override
      public void onStateChanged(@NonNull View bottomSheet, int newState) {
        // Keeps sheetOpen in step with drags by the user. Only the expanded and collapsed states
        // change the flag; dragging, settling and hidden states leave it as it is.
        switch (newState) {
          case BottomSheetBehavior.STATE_EXPANDED:
            if (!sheetOpen) sheetOpen = !sheetOpen;
            break;
          case BottomSheetBehavior.STATE_COLLAPSED:
            if (sheetOpen) sheetOpen = !sheetOpen;
            break;
        }
      }

      @Override
      public void onSlide(@NonNull View bottomSheet, float slideOffset) {

      }
    });
    // bottom sheet buttons
    this.docxLayout = (LinearLayout) view.findViewById(R.id.docx_layout);
    this.infoLayout = (LinearLayout) view.findViewById(R.id.info_layout);
    this.delegateLayout = (LinearLayout) view.findViewById(R.id.delegate_layout);
    this.historyLayout = (LinearLayout) view.findViewById(R.id.history_layout);
    this.deleteLayout = (LinearLayout) view.findViewById(R.id.delete_layout);
    this.shareLayout = (LinearLayout) view.findViewById(R.id.share_layout);
    // buttons OnClickListener
    this.docxLayout.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        saveDocx();
      }
    });
    this.infoLayout.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
       showDocumentInfo();
      }
    });
    // The delegate row opens the same details screen as bar item 5.
    this.delegateLayout.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        if (sheetOpen) toggleBottomSheet();
        new Handler().postDelayed(new Runnable() {
          public void run() {
            start(DetailsFragment.newInstance(document));
          }
        }, 400L);
      }
    });
    this.historyLayout.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        if (sheetOpen) toggleBottomSheet();
        new Handler().postDelayed(new Runnable() {
          public void run() {
            start(HistoryFragment.newInstance(document));
          }
        }, 400L);
      }
    });
    // The delete row runs the complete-letter confirmation, the same action as bar item 8.
    this.deleteLayout.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        if (sheetOpen) toggleBottomSheet();
        new Handler().postDelayed(new Runnable() {
          public void run() {
            showCompleteDialog();
          }
        }, 400L);
      }
    });
    // The share row copies and shares the displayed PDF through sharePdf.
    this.shareLayout.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        if (sheetOpen) toggleBottomSheet();
        new Handler().postDelayed(new Runnable() {
          public void run() {
            sharePdf();
          }
        }, 400L);
      }
    });
    // dividers
    this.docxDivider = view.findViewById(R.id.docx_div);
    this.infoDivider = view.findViewById(R.id.info_div);
    this.delegateDivider = view.findViewById(R.id.delegate_div);
    this.historyDivider = view.findViewById(R.id.history_div);
    this.deleteDivider = view.findViewById(R.id.delete_div);
    this.shareDivider = view.findViewById(R.id.share_div);
    // All rows and dividers start hidden except the share row, which keeps its layout visibility.
    // buildMenu turns rows back on per document.
    this.docxLayout.setVisibility(View.GONE);
    this.docxDivider.setVisibility(View.GONE);
    this.infoLayout.setVisibility(View.GONE);
    this.infoDivider.setVisibility(View.GONE);
    this.delegateLayout.setVisibility(View.GONE);
    this.delegateDivider.setVisibility(View.GONE);
    this.historyLayout.setVisibility(View.GONE);
    this.historyDivider.setVisibility(View.GONE);
    this.deleteLayout.setVisibility(View.GONE);
    this.deleteDivider.setVisibility(View.GONE);
    this.shareDivider.setVisibility(View.GONE);
  }

  public final void initToolbar(View view) {
    // The title text comes from the inbox, in Arabic when the session language is Arabic, so inbox
    // must be non-null here. The text size is given in raw pixels (58 px), so it does not scale
    // with screen density or font settings.
    this.toolbar = (Toolbar) view.findViewById(R.id.toolbar);
    this.toolbar.setTitle(null);
    TextView toolbarTitle = (TextView) this.toolbar.findViewById(R.id.toolbar_title);
    toolbarTitle.setTextSize(TypedValue.COMPLEX_UNIT_PX, 58f);
    toolbarTitle.setText(
            Session.isArabic() ? this.inbox.getNameAr() : this.inbox.getName()
    );
    setSupportToolbar(this.toolbar);
  }

  @Override
  public void onEnterAnimationEnd(Bundle savedInstanceState) {
    if (Session.isDemoMode()) {
      this.loadPdf();
    } else {
      this.loadDocument();
    }
  }

  /**
   * Demo-mode loader: picks a bundled PDF asset by inbox name. For attachments, two inbox names
   * map to fixed assets and any other name is used as the asset name itself. For documents, the
   * "For Signature" inbox gets the for-signature letter and every other inbox gets the signed
   * letter.
   */
  public final void loadPdf() {
    String filename = "";
    if (this.fromAttachment) {
      if (this.inbox.getName().equalsIgnoreCase("RS/123/OUT")) {
        filename = "ET_CTS_User_Guide_EN_V24.pdf";
      } else if (this.inbox.getName().equalsIgnoreCase("SS/1/INC")) {
        filename = "EverOutgoingLetter_Signed.pdf";
      } else {
        filename = this.inbox.getName();
      }
    } else {
      // Forces five attachments so that buildMenu offers the details entries in demo mode.
      this.document.setAttachmentCount(5);
      if (this.inbox.getName().equalsIgnoreCase("Sent")) {
        filename = "EverOutgoingLetter_Signed.pdf";
      } else if (this.inbox.getName().equalsIgnoreCase("For Signature")) {
        filename = "EverOutgoingLetter_forSignature.pdf";
      } else {
        filename = "EverOutgoingLetter_Signed.pdf";
      }
    }
    // pdfFile is only a copy for sharing. If getting it fails, the viewer still loads the asset
    // below, and sharing then reports that no file was found.
    try {
      this.pdfFile = FileUtils.getAssetFile(this.getActivity(), filename);
    } catch (Exception e) {
      e.printStackTrace();
    }
    // Vertical scrolling with page snapping and fit-to-both. Each page change reaches
    // onPageChanged, which reveals the bar and viewer.
    this.pdfView
            .fromAsset(filename)
            .defaultPage(0)
            .swipeHorizontal(false)
            .enableSwipe(true)
            .enableDoubletap(true)
            .password(null)
            .enableAnnotationRendering(true)
            .enableAntialiasing(true)
            .onPageChange(this)
            .onPageError(this)
            .pageSnap(true)
            .pageFitPolicy(FitPolicy.BOTH)
            .load();
  }

  /**
   * Resolves the URL of the document to show and starts its download. For an attachment it uses
   * attachmentList; otherwise it zips three server requests for the transfer, the attachment count
   * and the attachments. Every dead end shows the empty view and sets isLoading so a later retry
   * takes the right path.
   */
  public final void loadDocument() {
    try {
      if (this.fromAttachment) {
        // An attachment with a blank attachment id is treated as a direct link: its reference is
        // downloaded as the URL without asking the server.
        if (this.attachmentList.getAttachmentId().trim().isEmpty()) {
          this.documentUrl = this.attachmentList.getReference();
          this.loadDocumentUrl(this.documentUrl);
        } else {
          // Otherwise the reference is sent as the docId of a GetAttachment request, and only the
          // first returned attachment is downloaded.
          if (!this.attachmentList.getReference().trim().isEmpty() && this.attachmentList.getReference().length() > 0) {
            RequestParams _params = new RequestParams();
            _params.addString("employeeNumber", Session.getUser().getEmployeeNumber());
            _params.addString("docId", this.attachmentList.getReference());
            _params.addString("token", Session.getUser().getToken());
            // The network call runs on the io scheduler and results arrive on the main thread,
            // where the views are updated.
            ApiClient.getService().getAttachment("CTSServicesService.svc/GetAttachment", _params)
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .unsubscribeOn( Schedulers.io() )
                    .subscribe(new Observer<AttachmentResponse>() {
                      @Override
                      public void onNext(@NonNull AttachmentResponse response) {
                        // A null or empty attachment array and a blank URL lead to the same
                        // outcome: isLoading set true, the empty view, and the bar revealed
                        // through showContent.
                        if (response.getAttachments() != null && response.getAttachments().length > 0) {
                          documentUrl = response.getAttachments()[0].getUrl();
                          if (!documentUrl.trim().isEmpty()) {
                            loadDocumentUrl(documentUrl);
                          } else {
                            isLoading = true;
                            showEmptyView();
                            showContent();
                            System.out.println("Invalid Document Download URL");
                          }
                        } else {
                          isLoading = true;
                          showEmptyView();
                          showContent();
                          System.out.println("No Doucment Found");
                        }
                      }

                      @Override
                      public void onComplete() {

                      }

                      @Override
                      public void onError(@NonNull Throwable e) {
                        // A request error sets isLoading to false, so the retry tap reruns all of
                        // loadDocument instead of just the download.
                        isLoading = false;
                        showEmptyView();
                        e.printStackTrace();
                        AppUtils.showMessage(getActivity(), e.getLocalizedMessage());
                      }

                      @Override
                      public void onSubscribe(Disposable disposable) {
                        // The subscription is added to disposables so onDestroy can cancel it.
                        disposables.add(disposable);

                      }
                    });
          } else {
            // A blank reference cannot be looked up at all, so it goes straight to the empty view
            // with the bar shown.
            isLoading = true;
            this.showEmptyView();
            this.showContent();
          }
        }
      } else {
        // TransferReadByMI
        RequestParams _params = new RequestParams();
        // Marks the transfer as read and returns fresh document data. The statistics screen sends
        // an empty inboxType instead of the inbox name.
        _params.addString("contactId", Session.getUser().getContactId());
        _params.addString("delegateId", Session.getDelegate().getDelegateId());
        _params.addString("token", Session.getUser().getToken());
        _params.addNumber("TSFID", this.document.getTransferId());
        _params.addString("structureId", Session.getUser().getStructureId());
        _params.addString("employeeNumber", Session.getUser().getEmployeeNumber());
        _params.addString("inboxType", this.fromStatistics ? "" : this.inbox.getName());
        Observable<TransferResponse> transferObservable = ApiClient.getService()
                .transferReadByMI("CTSServicesService.svc/TransferReadByMI", _params)
                .subscribeOn(Schedulers.computation())
                .observeOn(AndroidSchedulers.mainThread());
        // GetAttachmentCountByMI
        RequestParams _params2 = new RequestParams();
        _params2.addNumber("docID", this.document.getDocId());
        _params2.addString("contactID", Session.getUser().getContactId());
        _params2.addNumber("structureID", this.document.getStructureId());
        _params2.addString("employeeNumber", Session.getUser().getEmployeeNumber());
        _params2.addString("token", Session.getUser().getToken());
        Observable<CountResponse> countObservable = ApiClient.getService()
                .getAttachmentCountByMI("CTSServicesService.svc/GetAttachmentCountByMI", _params2)
                .subscribeOn(Schedulers.computation())
                .observeOn(AndroidSchedulers.mainThread());
        // GetAttachment
        RequestParams _params3 = new RequestParams();
        _params3.addString("employeeNumber", Session.getUser().getEmployeeNumber());
        _params3.addNumber("docId", this.document.getDocId());
        _params3.addString("token", Session.getUser().getToken());
        Observable<AttachmentResponse> attachmentObservable = ApiClient.getService()
                .getAttachment("CTSServicesService.svc/GetAttachment", _params3)
                .subscribeOn(Schedulers.computation())
                .observeOn(AndroidSchedulers.mainThread());

        // zip waits for one response from each of the three requests and emits them together as a
        // single DocumentResponse. An error from any of them goes to onError once, and nothing is
        // shown from the others.
        disposables.add(
          Observable.zip(transferObservable, countObservable, attachmentObservable,
                  (transferResponse, countResponse, attachmentResponse) ->
                          this.createDocumentResponse(transferResponse, countResponse, attachmentResponse)
          ).subscribeOn(Schedulers.io())
          .observeOn(AndroidSchedulers.mainThread())
          .subscribeWith(new DisposableObserver<DocumentResponse>() {
            @Override
            public void onNext(@NonNull DocumentResponse response) {
              // The server copy replaces the passed-in document only when it exists and has a
              // positive docId; otherwise the list item's data stays in use.
              if (response.getTransferResponse().getDocument() != null && response.getTransferResponse().getDocument().getDocId() > 0) {
                document = response.getTransferResponse().getDocument();
              }
              // The count arrives as text and is parsed into the document, and buildMenu compares
              // it with 0 later.
              document.setAttachmentCount( Integer.parseInt( response.getCountResponse().getCount() ) );
              if (response.getAttachmentResponse().getAttachments() != null && response.getAttachmentResponse().getAttachments().length > 0) {
                // As with attachments, only the first attachment's URL is downloaded.
                documentUrl = response.getAttachmentResponse().getAttachments()[0].getUrl();
                if (!documentUrl.trim().isEmpty()) {
                  loadDocumentUrl(documentUrl);
                } else {
                  isLoading = true;
                  showEmptyView();
                  showContent();
                  System.out.println("Invalid Document Download URL");
                }
              } else {
                isLoading = true;
                showEmptyView();
                showContent();
                System.out.println("No Doucment Found");
              }
            }

            @Override
            public void onComplete() {

            }

            @Override
            public void onError(@NonNull Throwable e) {
              isLoading = false;
              showEmptyView();
              e.printStackTrace();
              AppUtils.showMessage(getActivity(), e.getLocalizedMessage());
            }
          })
        );
      }
    } catch (Exception e) {
      // Guards buildMenu, which compares the Integer attachment count with 0 and would fail on
      // null after a synchronous error here.
      if (this.document.getAttachmentCount() == null) this.document.setAttachmentCount(0);
      this.isLoading = false;
      this.showEmptyView();
      e.printStackTrace();
      AppUtils.showMessage(this.getActivity(), e.getLocalizedMessage());
    }
  }

  public final void loadDocumentUrl(String url) {
    // Each call creates and stores a new task. Only the latest task is kept in downloadTask, so
    // only that one is cancelled in onDestroy.
    this.downloadTask = new DownloadPdfTask();
    this.downloadTask.execute(url);
  }

  @Override
  public void onPageError(int p, Throwable throwable) {
    throwable.printStackTrace();
    AppUtils.showMessage(this.getActivity(), throwable.getLocalizedMessage());
  }

  /**
   * Reveals the bar and viewer on paths where nothing will be downloaded. For documents, it also
   * builds the action menu first so the user can still act without the PDF.
   */
  public final void showContent() {
    if (!this.fromAttachment) {
      this.buildMenu();
      AnimUtils.fadeIn( this.bottomNav );
    }
    this.bottomNav.setVisibility(View.VISIBLE);
    AnimUtils.fadeIn(this.bottomNav);
    AnimUtils.fadeIn(this.pdfView);
  }

  public final void showEmptyView() {
    // An alpha of exactly 1 means the loading layout is still fully visible, so it is faded out
    // first and the empty view appears when that animation ends. Otherwise the empty view is shown
    // at once.
    if (this.contentLayout.getAlpha() == 1f) {
      AnimUtils.fadeOut(this.contentLayout, new AnimUtils.AnimationCallback() {
        @Override
        public void onAnimationEnd() {
          emptyLayout.setVisibility(View.VISIBLE);
          AnimUtils.fadeIn( emptyLayout );
        }
      });
    } else {
      this.emptyLayout.setVisibility(View.VISIBLE);
      AnimUtils.fadeIn( this.emptyLayout );
    }
  }

  /**
   * Idempotent: showing only when not showing and dismissing only when showing makes repeated
   * calls harmless, which the success paths rely on when they clear the spinner more than once.
   */
  public final void setLoadingState(boolean state) {
    if (state) {
      if (!progressDialog.isShowing()) {
        progressDialog.show();
      }
    } else {
      if (progressDialog.isShowing()) {
        progressDialog.dismiss();
      }
    }
  }

  /**
   * Rebuilds the bar menu and the sheet rows from the document, the inbox and the session. The
   * numeric ids given to _menu.add are the keys the listener below switches on. Without both an
   * inbox and a document it changes nothing.
   */
  public final void buildMenu() {
    if (this.inbox == null || this.document == null) return;
    Menu _menu = this.bottomNav.getMenu();
    _menu.clear();
    // Statistics, the Search inbox and documents flagged read-only get only info, details and
    // history.
    if (this.fromStatistics || this.inbox.getName().equalsIgnoreCase("Search") || (this.document.getReadOnly() != null && this.document.getReadOnly())) {
      // Info appears only when the note has text. Details appears when attachments exist or in
      // demo mode. History is always offered.
      if (!this.document.getNote().trim().equalsIgnoreCase("")) _menu.add(0, 7, 0, R.string.mnu_doc_info).setIcon(R.drawable.ic_menu_info);
      if (this.document.getAttachmentCount() != 0 || Session.isDemoMode()) _menu.add(0, 5, 0, R.string.mnu_doc_details).setIcon( R.drawable.ic_menu_details );
      _menu.add(0, 6, 0, R.string.mnu_doc_history).setIcon(R.drawable.ic_menu_history);
    } else {
      // The actionable branch covers documents that are neither in the Sent inbox nor
      // carbon-copied.
      if (!this.inbox.getName().equalsIgnoreCase("Sent") && !this.document.getTransferType().equalsIgnoreCase("cced")) {
        if (this.document.getTransferType().equalsIgnoreCase("For Signature")) {
          // Signing is offered only when the user is the recipient, directly or as delegate, or in
          // demo mode. Otherwise this branch adds nothing and the menu stays empty.
          if (this.document.getRecipientId().equalsIgnoreCase( Session.getUser().getContactId()) || Session.isDemoMode()
                  || this.document.getRecipientId().equalsIgnoreCase( Session.getDelegate().getDelegateId())) {
            // A multi-approval signer gets Sign (1) and Sign and Forward (15) plus info, details
            // and history in the bar. No More item and no sheet rows are added.
            if (this.document.isSigner() && this.document.isMultiApproval()) {
              _menu.add(0, 1, 0, R.string.mnu_doc_sign).setIcon(R.drawable.ic_menu_sign);
              _menu.add(0, 15, 0, R.string.mnu_doc_sign_forward).setIcon(R.drawable.ic_menu_sign_forward);
              if (this.document.getNote() != null && !this.document.getNote().trim().equalsIgnoreCase(""))
                _menu.add(0, 7, 0, R.string.mnu_doc_info).setIcon(R.drawable.ic_menu_info);
              if (this.document.getAttachmentCount() != 0 || Session.isDemoMode())
                _menu.add(0, 5, 0, R.string.mnu_doc_details).setIcon(R.drawable.ic_menu_details);
              _menu.add(0, 6, 0, R.string.mnu_doc_history).setIcon(R.drawable.ic_menu_history);
            } else {
              // Other signers get Sign, Refer, Reassign, Reply and More in the bar. Info, details
              // and history move into sheet rows instead.
              _menu.add(0, 1, 0, R.string.mnu_doc_sign).setIcon(R.drawable.ic_menu_sign);
              _menu.add(0, 2, 0, R.string.mnu_doc_refer).setIcon(R.drawable.ic_menu_refer);
              _menu.add(0, 3, 0, R.string.mnu_doc_reassign).setIcon(R.drawable.ic_menu_reassign);
              _menu.add(0, 4, 0, R.string.mnu_doc_reply).setIcon(R.drawable.ic_menu_reply);
              _menu.add(0, 10, 0, R.string.mnu_doc_more).setIcon(R.drawable.ic_menu_more);
              if (!this.document.getNote().trim().equalsIgnoreCase("")) {
                this.infoLayout.setVisibility(View.VISIBLE);
                this.infoDivider.setVisibility(View.VISIBLE);
              }

              if (this.document.getAttachmentCount() != 0 || Session.isDemoMode()) {
                this.delegateLayout.setVisibility(View.VISIBLE);
                this.delegateDivider.setVisibility(View.VISIBLE);
              }

              this.historyLayout.setVisibility(View.VISIBLE);
              this.historyDivider.setVisibility(View.VISIBLE);
            }
          }
        } else {
          // The document's numeric structure id is turned into text so it can be compared with the
          // session's string structure ids.
          String structureID = String.valueOf(this.document.getStructureId());
          // Actions are allowed when the user is the recipient, is acting as delegate, or belongs
          // to the same structure as the user or the delegate, or in demo mode.
          if (Session.isDemoMode() || this.document.getRecipientId().equalsIgnoreCase( Session.getUser().getContactId())
                  || this.document.getRecipientId().equalsIgnoreCase( Session.getDelegate().getDelegateId())
                  || structureID.equalsIgnoreCase( Session.getUser().getStructureId())
                  || structureID.equalsIgnoreCase( Session.getDelegate().getStructureId())) {
            _menu.add(0, 2, 0, R.string.mnu_doc_refer).setIcon(R.drawable.ic_menu_refer);
            _menu.add(0, 3, 0, R.string.mnu_doc_reassign).setIcon(R.drawable.ic_menu_reassign);
            _menu.add(0, 4, 0, R.string.mnu_doc_reply).setIcon(R.drawable.ic_menu_reply);
            // The item placed after Reply depends on the note and attachments. For example, with
            // an empty note, 3 attachments and no demo mode, the bar reads Refer, Reassign, Reply,
            // Details, More, and the history row is shown in the sheet.
            if (!this.document.getNote().trim().equalsIgnoreCase("")) {
              _menu.add(0, 7, 0, R.string.mnu_doc_info).setIcon(R.drawable.ic_menu_info);
              if (this.document.getAttachmentCount() != 0 || Session.isDemoMode()) {
                this.delegateLayout.setVisibility(View.VISIBLE);
                this.delegateDivider.setVisibility(View.VISIBLE);
              }
              this.historyLayout.setVisibility(View.VISIBLE);
              this.historyDivider.setVisibility(View.VISIBLE);
            } else {
              if (this.document.getAttachmentCount() == 0 && !Session.isDemoMode()) {
                _menu.add(0, 6, 0, R.string.mnu_doc_history).setIcon(R.drawable.ic_menu_history);
              } else {
                _menu.add(0, 5, 0, R.string.mnu_doc_details).setIcon(R.drawable.ic_menu_details);
                this.historyLayout.setVisibility(View.VISIBLE);
                this.historyDivider.setVisibility(View.VISIBLE);
              }
            }
            _menu.add(0, 10, 0, R.string.mnu_doc_more).setIcon(R.drawable.ic_menu_more);
            // The complete row (wired to showCompleteDialog) appears only when the complete flag
            // is non-zero and the same access check passes.
            if (this.document.getCompleteFlag() != 0 && (this.document.getRecipientId().equalsIgnoreCase( Session.getUser().getContactId())
                    || Session.isDemoMode() || this.document.getRecipientId().equalsIgnoreCase( Session.getDelegate().getDelegateId() )
                    || structureID.equalsIgnoreCase( Session.getUser().getStructureId())
                    || structureID.equalsIgnoreCase( Session.getDelegate().getStructureId() ))) {
              this.deleteLayout.setVisibility(View.VISIBLE);
              this.deleteDivider.setVisibility(View.VISIBLE);
            }
          }
        }
      } else {
        // Sent items can be dismissed (11) or recalled (12). A carbon-copied recipient can only
        // dismiss (9). Info, details and history follow in both cases.
        if (this.inbox.getName().equalsIgnoreCase("Sent")) {
          _menu.add(0, 11, 0, R.string.mnu_doc_dismiss_send).setIcon(R.drawable.ic_menu_dismiss_send);
          _menu.add(0, 12, 0, R.string.mnu_doc_recall).setIcon(R.drawable.ic_menu_recall);
        } else if (this.document.getTransferType().equalsIgnoreCase("cced") && (this.document.getRecipientId().equalsIgnoreCase( Session.getUser().getContactId())
                || Session.isDemoMode() || this.document.getRecipientId().equalsIgnoreCase( Session.getDelegate().getDelegateId()))) {
          _menu.add(0, 9, 0, R.string.mnu_doc_dismiss).setIcon(R.drawable.ic_menu_dismiss_send);
        }
        if (this.document.getNote() != null && !this.document.getNote().trim().equalsIgnoreCase(""))
          _menu.add(0, 7, 0, R.string.mnu_doc_info).setIcon(R.drawable.ic_menu_info);
        if (this.document.getAttachmentCount() != 0 || Session.isDemoMode())
          _menu.add(0, 5, 0, R.string.mnu_doc_details).setIcon(R.drawable.ic_menu_details);
        _menu.add(0, 6, 0, R.string.mnu_doc_history).setIcon(R.drawable.ic_menu_history);
      }
    }
    // The style helper is applied after every item is added, so it covers the final set of items.
    this.bottomNav.invalidate();
    NavigationUtils.applyStyle(this.bottomNav);
    // Every case returns false, so the bar never marks an item as selected and the same item can
    // be tapped again. Items that need the server give up when offline, and the spinner shows at
    // once while the work starts 500 ms later.
    this.bottomNav.setOnNavigationItemSelectedListener(new BottomNavigationView.OnNavigationItemSelectedListener() {
      @Override
      public boolean onNavigationItemSelected(@NonNull MenuItem item) {
        // item ids are the ones given to _menu.add above
        switch (item.getItemId()) {
          case 1:
            if (!NetworkUtils.isNetworkAvailable(getActivity())) return false;
            setLoadingState(true);
            new Handler().postDelayed(new Runnable() {
              public void run() {
                checkSigner(false);
              }
            }, 500L);
            break;

          case 2:
            if (!NetworkUtils.isNetworkAvailable(getActivity())) return false;
            setLoadingState(true);
            new Handler().postDelayed(new Runnable() {
              public void run() {
                // Multi-approval documents that require approval go through checkNextSigner, which
                // repeats the same routing after the server allows it. Other documents are routed
                // here directly.
                if (document.getApprovalId() != null && document.isMultiApproval() && document.isApprovalRequired()) {
                  checkNextSigner( item.getItemId() );
                } else {
                  setLoadingState(false);
                  if (Session.getSignatureSetting() == null || Session.getSignatureSetting().getSignatureId() == 0) {
                    AppUtils.showMessage(getActivity(), DocumentDetailFragment.this.getString(R.string.error_sign_setting));
                  } else {
                    start(LetterSignFragment.newInstance(inbox, document, false, true, false, false, false));
                  }
                }
              }
            }, 500L);
            break;

          case 3:
            if (!NetworkUtils.isNetworkAvailable(getActivity())) return false;
            setLoadingState(true);
            new Handler().postDelayed(new Runnable() {
              public void run() {
                if (document.getApprovalId() != null && document.isMultiApproval() && document.isApprovalRequired()) {
                  checkNextSigner( item.getItemId() );
                } else {
                  setLoadingState(false);
                  if (document.getReassignType() == 1 || (document.getReassignFlag() != null && document.getReassignFlag().equalsIgnoreCase("1"))) {
                    start(ReassignFragment.newInstance(inbox, document));
                  } else {
                    start(LetterSignFragment.newInstance(inbox, document, false, false, false, false, false));
                  }
                }
              }
            }, 500L);
            break;

          case 4:
            if (!NetworkUtils.isNetworkAvailable(getActivity())) return false;
            setLoadingState(true);
            new Handler().postDelayed(new Runnable() {
              public void run() {
                if (document.getApprovalId() != null && document.isMultiApproval() && document.isApprovalRequired()) {
                  checkNextSigner( item.getItemId() );
                } else {
                  setLoadingState(false);
                  start(LetterSignFragment.newInstance(inbox, document, false, false, true, false, false));
                }
              }
            }, 500L);
            break;

          case 15:
            if (!NetworkUtils.isNetworkAvailable(getActivity())) return false;
            setLoadingState(true);
            new Handler().postDelayed(new Runnable() {
              public void run() {
                checkSigner(true);
              }
            }, 500L);
            break;

          case 7:
            // Info needs no network check because the note is already in the document.
            showDocumentInfo();
            break;

          case 8:
            if (!NetworkUtils.isNetworkAvailable(getActivity())) return false;
            showCompleteDialog();
            break;

          case 9:
            if (!NetworkUtils.isNetworkAvailable(getActivity())) return false;
            showDismissDialog();
            break;

          case 5:
            if (!NetworkUtils.isNetworkAvailable(getActivity())) return false;
            start(DetailsFragment.newInstance(document));
            break;

          case 6:
            if (!NetworkUtils.isNetworkAvailable(getActivity())) return false;
            start(HistoryFragment.newInstance(document));
            break;

          case 10:
            // More only opens or closes the sheet; the sheet rows carry out the actual actions.
            toggleBottomSheet();
            break;

          case 11:
            if (!NetworkUtils.isNetworkAvailable(getActivity())) return false;
            showDismissSendDialog();
            break;

          case 12:
            if (!NetworkUtils.isNetworkAvailable(getActivity())) return false;
            showRecallDialog();
            break;
        }
        return false;
      }
    });
  }

  public final void showBottomMenu() {
    // Called from onPageChanged and from failed loads. It fades out the loading layout and then
    // builds the menu (skipped for attachments) and fades in the bar and viewer. Every page change
    // repeats the menu rebuild.
    AnimUtils.fadeOut(contentLayout, new AnimUtils.AnimationCallback() {
      @Override
      public void onAnimationEnd() {
        if (!fromAttachment) {
          buildMenu();
          AnimUtils.fadeIn( bottomNav );
        }
        bottomNav.setVisibility(View.VISIBLE);
        AnimUtils.fadeIn( bottomNav );
        AnimUtils.fadeIn( pdfView );
      }
    });
  }

  public final void showDocumentInfo() {
    // The note date is parsed month-first and rewritten day-first, keeping the time and the AM/PM
    // marker. Both formats use the default locale, so a date that does not match them throws
    // ParseException and the raw string is shown unchanged.
    DateFormat fmt = new SimpleDateFormat("MM/dd/yyyy hh:mm:ss a");
    String _date = this.document.getNoteDate();

    try {
      if (this.document.getNoteDate() != null && this.document.getNoteDate().length() > 0) {
        Date date = fmt.parse(this.document.getNoteDate());
        fmt = new SimpleDateFormat("dd/MM/yyyy hh:mm:ss a");
        _date = fmt.format(date);
      }
    } catch (ParseException e) {
      e.printStackTrace();
    }
    // The dialog title is the note's author, in Arabic when the session is Arabic, and the message
    // is the note text.
    this.showInfoDialog(R.drawable.ic_menu_info,
            Session.isArabic() ? this.document.getNoteAuthorAr() : this.document.getNoteAuthor(),
            _date, this.document.getNote());
  }

  /**
   * Asks for confirmation, then marks the letter complete. On yes the spinner shows, and after 500
   * ms demo mode fakes success, while real mode posts the document, transfer and structure ids.
   * Success shows a message and pops this screen; any other status shows the server's message.
   */
  public final void showCompleteDialog() {
    AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(getActivity());
    alertDialogBuilder.setTitle(R.string.title_confirm);
    alertDialogBuilder.setMessage(R.string.msg_doc_complete);
    alertDialogBuilder.setPositiveButton(R.string.btn_mnu_yes,
            new DialogInterface.OnClickListener() {
              public void onClick(DialogInterface dialog, int id) {
                setLoadingState(true);
                new Handler().postDelayed(new Runnable() {
                  public void run() {
                    if (Session.isDemoMode()) {
                      setLoadingState(false);
                      AppUtils.showMessage(getActivity(), DocumentDetailFragment.this.getString(R.string.msg_doc_complete_success));
                      DocumentDetailFragment.this.pop();
                    } else {
                      try {
                        RequestParams _params = new RequestParams();
                        _params.addNumber("docId", document.getDocId());
                        _params.addNumber("tsfId", document.getTransferId());
                        _params.addNumber("structureId", document.getStructureId());
                        _params.addString("contactId", Session.getUser().getContactId());
                        _params.addString("employeeNumber", Session.getUser().getEmployeeNumber());
                        _params.addString("token", Session.getUser().getToken());
                        // The callback is raw, so the body is cast to CompleteResponse by hand
                        // below.
                        ApiClient.getService().completeLetter("CTSServicesService.svc/CompleteLetter", _params).enqueue(new Callback() {
                          @Override
                          public void onFailure(Call call, Throwable t) {
                            setLoadingState(false);
                            t.printStackTrace();
                            AppUtils.showMessage(getActivity(), t.getLocalizedMessage());
                          }

                          @Override
                          public void onResponse(Call call, Response response) {
                            setLoadingState(false);
                            if (response.code() == 200) {
                              if (response.body() != null) {
                                CompleteResponse complete = (CompleteResponse) response.body();
                                if (complete.getResult().getStatus().equalsIgnoreCase("success")) {
                                  AppUtils.showMessage(getActivity(), getString(R.string.msg_doc_complete_success));
                                  pop();
                                } else {
                                  AppUtils.showMessage(getActivity(), complete.getResult().getMessage());
                                }
                              } else {
                                AppUtils.showMessage(getActivity(), getString(R.string.error_server));
                              }
                            } else {
                              AppUtils.showMessage(getActivity(), getString(R.string.error_server));
                            }
                          }
                        });
                      } catch (Exception e) {
                        setLoadingState(false);
                        e.printStackTrace();
                        AppUtils.showMessage(getActivity(), e.getLocalizedMessage());
                      }
                    }
                  }
                }, 500);
              }
            });
    // A null listener makes No simply close the dialog.
    alertDialogBuilder.setNegativeButton(R.string.btn_mnu_no, null);
    AlertDialog alertDialog = alertDialogBuilder.create();
    alertDialog.show();
    // getButton returns the buttons only after show().
    alertDialog.getButton(DialogInterface.BUTTON_NEGATIVE).setTextColor(Session.getThemeColor());
    alertDialog.getButton(DialogInterface.BUTTON_POSITIVE).setTextColor(Session.getThemeColor());
  }

  /**
   * The same confirm, spinner and request flow as showCompleteDialog, sent to the dismiss
   * endpoint. It is reached from bar item 9, which only carbon-copied recipients get.
   */
  public final void showDismissDialog() {
    AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(getActivity());
    alertDialogBuilder.setTitle(R.string.title_confirm);
    alertDialogBuilder.setMessage(R.string.msg_doc_dismiss);
    alertDialogBuilder.setPositiveButton(R.string.btn_mnu_yes,
            new DialogInterface.OnClickListener() {
              public void onClick(DialogInterface dialog, int id) {
                setLoadingState(true);
                new Handler().postDelayed(new Runnable() {
                  public void run() {
                    if (Session.isDemoMode()) {
                      setLoadingState(false);
                      AppUtils.showMessage(getActivity(), DocumentDetailFragment.this.getString(R.string.msg_doc_dismiss_success));
                      pop();
                    } else {
                      try {
                        RequestParams _params = new RequestParams();
                        _params.addNumber("docId", document.getDocId());
                        _params.addNumber("tsfId", document.getTransferId());
                        _params.addNumber("structureId", document.getStructureId());
                        _params.addString("contactId", Session.getUser().getContactId());
                        _params.addString("employeeNumber", Session.getUser().getEmployeeNumber());
                        _params.addString("token", Session.getUser().getToken());
                        ApiClient.getService().dismissLetter("CTSServicesService.svc/DismissLetter", _params).enqueue(new Callback() {
                          @Override
                          public void onFailure(Call call, Throwable t) {
                            setLoadingState(false);
                            t.printStackTrace();
                            AppUtils.showMessage(getActivity(), t.getLocalizedMessage());
                          }

                          @Override
                          public void onResponse(Call call, Response response) {
                            setLoadingState(false);
                            if (response.code() == 200) {
                              if (response.body() != null) {
                                DismissResponse dismiss = (DismissResponse) response.body();
                                if (dismiss.getResult().getStatus().equalsIgnoreCase("success")) {
                                  AppUtils.showMessage(getActivity(), getString(R.string.msg_doc_dismiss_success));
                                  pop();
                                } else {
                                  AppUtils.showMessage(getActivity(), dismiss.getResult().getMessage());
                                }
                              } else {
                                AppUtils.showMessage(getActivity(), getString(R.string.error_server));
                              }
                            } else {
                              AppUtils.showMessage(getActivity(), getString(R.string.error_server));
                            }
                          }
                        });
                      } catch (Exception e) {
                        setLoadingState(false);
                        e.printStackTrace();
                        AppUtils.showMessage(getActivity(), e.getLocalizedMessage());
                      }
                    }
                  }
                }, 500);
              }
            });
    alertDialogBuilder.setNegativeButton(R.string.btn_mnu_no, null);
    AlertDialog alertDialog = alertDialogBuilder.create();
    alertDialog.show();
    alertDialog.getButton(DialogInterface.BUTTON_NEGATIVE).setTextColor(Session.getThemeColor());
    alertDialog.getButton(DialogInterface.BUTTON_POSITIVE).setTextColor(Session.getThemeColor());
  }

  /**
   * The same flow for dismissing a sent item (bar item 11), using a typed callback. Demo mode and
   * success both show the dismiss success message.
   */
  public final void showDismissSendDialog() {
    AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(getActivity());
    alertDialogBuilder.setTitle(R.string.title_confirm);
    alertDialogBuilder.setMessage(R.string.msg_doc_dismiss_send);
    alertDialogBuilder.setPositiveButton(R.string.btn_mnu_yes,
            new DialogInterface.OnClickListener() {
              public void onClick(DialogInterface dialog, int id) {
                setLoadingState(true);
                new Handler().postDelayed(new Runnable() {
                  public void run() {
                    if (Session.isDemoMode()) {
                      setLoadingState(false);
                      AppUtils.showMessage(getActivity(), DocumentDetailFragment.this.getString(R.string.msg_doc_dismiss_success));
                      pop();
                    } else {
                      try {
                        RequestParams _params = new RequestParams();
                        _params.addNumber("docId", document.getDocId());
                        _params.addNumber("tsfId", document.getTransferId());
                        _params.addNumber("structureId", document.getStructureId());
                        _params.addString("contactId", Session.getUser().getContactId());
                        _params.addString("employeeNumber", Session.getUser().getEmployeeNumber());
                        _params.addString("token", Session.getUser().getToken());
                        ApiClient.getService().dismissSend("CTSServicesService.svc/DismissSend", _params).enqueue(new Callback<DismissSendResponse>() {
                          @Override
                          public void onFailure(Call<DismissSendResponse> call, Throwable t) {
                            setLoadingState(false);
                            t.printStackTrace();
                            AppUtils.showMessage(getActivity(), t.getLocalizedMessage());
                          }
                          @Override
                          public void onResponse(Call<DismissSendResponse> call, Response<DismissSendResponse> response) {
                            setLoadingState(false);
                            if (response.code() == 200) {
                              if (response.body() != null) {
                                DismissSendResponse dismiss = response.body();
                                if (dismiss.getResult().getStatus().equalsIgnoreCase("success")) {
                                  AppUtils.showMessage(getActivity(), getString(R.string.msg_doc_dismiss_success));
                                  pop();
                                } else {
                                  AppUtils.showMessage(getActivity(), dismiss.getResult().getMessage());
                                }
                              } else {
                                AppUtils.showMessage(getActivity(), getString(R.string.error_server));
                              }
                            } else {
                              AppUtils.showMessage(getActivity(), getString(R.string.error_server));
                            }
                          }
                        });
                      } catch (Exception e) {
                        setLoadingState(false);
                        e.printStackTrace();
                        AppUtils.showMessage(getActivity(), e.getLocalizedMessage());
                      }
                    }
                  }
                }, 500);
              }
            });
    alertDialogBuilder.setNegativeButton(R.string.btn_mnu_no, null);
    AlertDialog alertDialog = alertDialogBuilder.create();
    alertDialog.show();
    alertDialog.getButton(DialogInterface.BUTTON_NEGATIVE).setTextColor(Session.getThemeColor());
    alertDialog.getButton(DialogInterface.BUTTON_POSITIVE).setTextColor(Session.getThemeColor());
  }

  /**
   * The same flow for recalling a sent letter (bar item 12). The request always sends an empty
   * note.
   */
  public final void showRecallDialog() {
    AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(getActivity());
    alertDialogBuilder.setTitle(R.string.title_confirm);
    alertDialogBuilder.setMessage(R.string.msg_doc_recall);
    alertDialogBuilder.setPositiveButton(R.string.btn_mnu_yes,
            new DialogInterface.OnClickListener() {
              public void onClick(DialogInterface dialog, int id) {
                setLoadingState(true);
                new Handler().postDelayed(new Runnable() {
                  public void run() {
                    if (Session.isDemoMode()) {
                      setLoadingState(false);
                      AppUtils.showMessage(getActivity(), DocumentDetailFragment.this.getString(R.string.msg_doc_recall_success));
                      pop();
                    } else {
                      try {
                        RequestParams _params = new RequestParams();
                        _params.addNumber("docId", document.getDocId());
                        _params.addNumber("tsfId", document.getTransferId());
                        _params.addNumber("structureId", document.getStructureId());
                        _params.addString("contactId", Session.getUser().getContactId());
                        _params.addString("employeeNumber", Session.getUser().getEmployeeNumber());
                        // The recall is sent with an empty note because this dialog has no field
                        // for one.
                        _params.addString("note", "");
                        _params.addString("token", Session.getUser().getToken());
                        ApiClient.getService().recallLetter("CTSServicesService.svc/RecallLetter", _params).enqueue(new Callback<RecallResponse>() {
                          @Override
                          public void onFailure(Call<RecallResponse> call, Throwable t) {
                            setLoadingState(false);
                            t.printStackTrace();
                            AppUtils.showMessage(getActivity(), t.getLocalizedMessage());
                          }
                          @Override
                          public void onResponse(Call<RecallResponse> call, Response<RecallResponse> response) {
                            setLoadingState(false);
                            if (response.code() == 200) {
                              if (response.body() != null) {
                                RecallResponse recall = response.body();
                                if (recall.getResult().getStatus().equalsIgnoreCase("success")) {
                                  AppUtils.showMessage(getActivity(), getString(R.string.msg_doc_recall_success));
                                  pop();
                                } else {
                                  AppUtils.showMessage(getActivity(), recall.getResult().getMessage());
                                }
                              } else {
                                AppUtils.showMessage(getActivity(), getString(R.string.error_server));
                              }
                            } else {
                              AppUtils.showMessage(getActivity(), getString(R.string.error_server));
                            }
                          }
                        });
                      } catch (Exception e) {
                        setLoadingState(false);
                        e.printStackTrace();
                        AppUtils.showMessage(getActivity(), e.getLocalizedMessage());
                      }
                    }
                  }
                }, 500);
              }
            });
    alertDialogBuilder.setNegativeButton(R.string.btn_mnu_no, null);
    AlertDialog alertDialog = alertDialogBuilder.create();
    alertDialog.show();
    alertDialog.getButton(DialogInterface.BUTTON_NEGATIVE).setTextColor(Session.getThemeColor());
    alertDialog.getButton(DialogInterface.BUTTON_POSITIVE).setTextColor(Session.getThemeColor());
  }

  /**
   * Decides from the behavior's actual state, so any state other than expanded opens the sheet.
   * The flag is set before the animation, letting a back press during the slide see the new value;
   * the callback confirms it when the animation settles.
   */
  public final void toggleBottomSheet() {
    if (this.bottomSheet.getState() == BottomSheetBehavior.STATE_EXPANDED) {
      if (this.sheetOpen) this.sheetOpen = !this.sheetOpen;
      this.bottomSheet.setState(BottomSheetBehavior.STATE_COLLAPSED);
    } else {
      if (!this.sheetOpen) this.sheetOpen = !this.sheetOpen;
      this.bottomSheet.setState(BottomSheetBehavior.STATE_EXPANDED);
    }
  }

  /**
   * Shares the displayed PDF through a content URI. The file is copied into the cache directory
   * under a name built from the reference number, or a fixed fallback when that is empty, because
   * the receiving apps are given that copy rather than pdfFile itself.
   */
  public final void sharePdf() {
    try {
      if (this.pdfFile == null) {
        AppUtils.showMessage(getActivity(), "No PDF File Found...");
      } else {
        // PDF Title
        String pdfTitle = this.document.getReferenceNumber();
        if (pdfTitle == null || pdfTitle.length() <= 0) pdfTitle = "eCorrespondence";
        // Slashes become hyphens so the reference is a single file name rather than a path. For
        // example, a reference of "A/7/B" gives "A-7-B.pdf".
        pdfTitle = pdfTitle.replace('/', '-') + ".pdf";
        File cacheFile = new File(this.getContext().getCacheDir(), "/" + pdfTitle);
        // An older copy with the same name is deleted so the new copy starts from an empty file.
        if (cacheFile.exists()) cacheFile.delete();
        cacheFile.createNewFile();
        try {
          FileUtils.copyStreamToFile( new FileInputStream(this.pdfFile), cacheFile );
        } catch (IOException e) {
          e.printStackTrace();
          // A copy that failed is not shared.
          AppUtils.showMessage(this.getActivity(), e.getLocalizedMessage());
          return;
        }
        // Installs a VM policy built with no checks enabled, replacing the current one for the
        // whole process.
        StrictMode.VmPolicy.Builder builder = new StrictMode.VmPolicy.Builder();
        StrictMode.setVmPolicy(builder.build());
        // The authority is the package name plus ".provider". It must match a FileProvider
        // declared for the app, with the cache directory among its paths, or getUriForFile throws
        // and the outer catch shows the message.
        Uri path = FileProvider.getUriForFile(
                this.getActivity(),
                this.getActivity().getPackageName() + ".provider",
                cacheFile
        );
        Intent shareIntent = new Intent();
        shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        shareIntent.setAction(Intent.ACTION_SEND);
        shareIntent.setType("application/pdf");
        shareIntent.putExtra(Intent.EXTRA_SUBJECT, this.document.getSubject());
        shareIntent.putExtra(Intent.EXTRA_STREAM, path);
        shareIntent.putExtra(Intent.EXTRA_TITLE, this.document.getSubject());
        shareIntent.putExtra(Intent.EXTRA_MIME_TYPES, "application/pdf");
        shareIntent.putExtra(Intent.EXTRA_COMPONENT_NAME, "My PDF");
        // Read and write permission is granted to every app that can handle the send intent, in
        // addition to the read flag on the intent, because the chooser wraps the intent.
        List<ResolveInfo> resInfoList = this.getActivity().getPackageManager().queryIntentActivities(shareIntent, PackageManager.MATCH_DEFAULT_ONLY);
        for (ResolveInfo resInfo : resInfoList) {
          String packageName = resInfo.activityInfo.packageName;
          this.getActivity().grantUriPermission(packageName, path, Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        }
        // Show the Standard Share Dialog
        startActivity(Intent.createChooser(shareIntent, "Choose an app"));
      }
    } catch (Exception e) {
      AppUtils.showMessage(this.getActivity(), e.getLocalizedMessage());
      e.printStackTrace();
    }
  }

  public final void saveDocx() {
    try {
      // The name is the current time in whole seconds since the epoch plus ".docx", so two saves
      // in the same second produce the same name.
      String docxName = Long.valueOf(System.currentTimeMillis() / 1000).toString() + ".docx";
      new DocxConverter(this.getActivity(), this.savePath, docxName);
    } catch (Exception e) {
      e.printStackTrace();
      AppUtils.showMessage(this.getActivity(), e.getLocalizedMessage());
    }
  }

  /**
   * Runs on the task's worker thread. It downloads mUrl into the cache directory, naming the file
   * after the text following the last slash (".../docs/letter.pdf" gives "letter.pdf"), then posts
   * the viewer load to the main thread. It returns 404 for any non-200 status, 0 when connecting
   * or copying throws, and 200 once the load is posted.
   */
  public final int downloadToCache(Context context, String mUrl) throws IOException, URISyntaxException {
    // The HTTPS and HTTP branches are identical except for the connection class, which is cast to
    // match the URL scheme.
    if (URLUtil.isHttpsUrl(mUrl)) {
      String fileName = mUrl.substring(mUrl.lastIndexOf('/') + 1, mUrl.length());
      HttpsURLConnection connection = null;
      InputStream input = null;
      OutputStream output = null;
      try {
        URL url = new URL(mUrl);
        connection = (HttpsURLConnection) url.openConnection();
        // Only the connect time is limited, to 30 seconds; reading the body has no timeout set
        // here.
        connection.setConnectTimeout(30000);
        connection.connect();
        if (connection.getResponseCode() != HttpsURLConnection.HTTP_OK) {
          return HttpsURLConnection.HTTP_NOT_FOUND;
        }
        // download the file
        input = connection.getInputStream();
        this.pdfFile = new File(context.getCacheDir(), fileName);
        output = new FileOutputStream(this.pdfFile);

        // Copies in 4096-byte chunks until read returns -1, so files of any size stream through
        // without being held in memory.
        byte data[] = new byte[4096];
        int count;
        while ((count = input.read(data)) != -1) {
          output.write(data, 0, count);
        }
      } catch (Exception e) {
        // Returning 0 from inside try still runs finally, so the streams are closed and the
        // connection dropped before onPostExecute shows the empty view.
        return 0;
      } finally {
        // The output is closed before the input, and close failures are ignored so disconnect
        // still runs.
        try {
          if (output != null)
            output.close();
          if (input != null)
            input.close();
        } catch (IOException ignored) {
        }
        if (connection != null)
          connection.disconnect();
      }
    } else {
      String fileName = mUrl.substring(mUrl.lastIndexOf('/') + 1, mUrl.length());
      HttpURLConnection connection = null;
      InputStream input = null;
      OutputStream output = null;
      try {
        URL url = new URL(mUrl);
        connection = (HttpURLConnection) url.openConnection();
        connection.setConnectTimeout(30000);
        connection.connect();
        if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
          return HttpURLConnection.HTTP_NOT_FOUND;
        }
        // download the file
        input = connection.getInputStream();
        this.pdfFile = new File(context.getCacheDir(), fileName);
        output = new FileOutputStream(this.pdfFile);

        byte data[] = new byte[4096];
        int count;
        while ((count = input.read(data)) != -1) {
          output.write(data, 0, count);
        }
      } catch (Exception e) {
        return 0;
      } finally {
        try {
          if (output != null)
            output.close();
          if (input != null)
            input.close();
        } catch (IOException ignored) {
        }
        if (connection != null)
          connection.disconnect();
      }
    }
    // The viewer is loaded, and the fallback views shown, on the main thread.
    this.pdfView.post(() -> {
      try {
        // If the downloaded file cannot be opened as a PDF, onError sets isLoading, shows the
        // empty view and reveals the bar, so the document actions stay available.
        this.pdfView
                .fromFile(pdfFile)
                .defaultPage(0)
                .swipeHorizontal(false)
                .enableSwipe(true)
                .enableDoubletap(true)
                .password(null)
                .enableAnnotationRendering(true)
                .enableAntialiasing(true)
                .onPageChange(this)
                .onPageError(this)
                .pageSnap(true)
                .pageFitPolicy(FitPolicy.BOTH)
                .onError(new OnErrorListener() {
                  @Override
                  public void onError(Throwable error) {
                    AppUtils.showMessage(getActivity(), error.getLocalizedMessage());
                    isLoading = true;
                    showEmptyView();
                    showBottomMenu();
                  }
                })
                .load();
      } catch (Exception e) {
        // A failure thrown while configuring the viewer takes the same fallback as a load error.
        isLoading = true;
        this.showEmptyView();
        this.showBottomMenu();
        AppUtils.showMessage(this.getActivity(), e.getLocalizedMessage());
      }
    });
    // 200 means only that the load was posted. Success or failure is reported later by the
    // viewer's own callbacks.
    return HttpURLConnection.HTTP_OK;
  }

  /**
   * Downloads documentUrl off the main thread. Afterwards, only a 404 or 0 result changes the UI.
   */
  public class DownloadPdfTask extends AsyncTask<String, String, Integer> {
    @Override
    public void onPreExecute() {
      super.onPreExecute();
      NetworkUtils.isNetworkAvailable(getActivity());
    }

    @Override
    public Integer doInBackground(String... mUrl) {
      // A cancelled task or a missing URL returns 200, which onPostExecute treats as nothing to
      // change.
      if (this.isCancelled() || mUrl == null || mUrl.length <= 0) {
        return HttpURLConnection.HTTP_OK;
      }
      try {
        // Exceptions are mostly handled inside downloadToCache. The two caught here fall through
        // to 200 and so leave the UI unchanged.
        return downloadToCache(getActivity(), mUrl[0]);
      } catch (IOException e) {
        e.printStackTrace();
      } catch (URISyntaxException e) {
        e.printStackTrace();
      }
      return HttpURLConnection.HTTP_OK;
    }

    @Override
    public void onPostExecute(Integer result) {
      // A result of 200 leaves the UI unchanged here: the viewer's own callbacks reveal the
      // document. 404 and 0 (a failed download) show the empty view and the bar.
      if (result == HttpURLConnection.HTTP_NOT_FOUND || result == 0) {
        isLoading = true;
        showEmptyView();
        showBottomMenu();
      }
    }
  }

  /**
   * Holder that zip emits in loadDocument, bundling the transfer, count and attachment responses.
   * It is an inner class, so each instance also keeps a reference to the fragment.
   */
  public class DocumentResponse {
    public CountResponse countResponse;
    public AttachmentResponse attachmentResponse;
    public TransferResponse transferResponse;

    /**
     * Stores the three responses as given, through the setters. onNext in loadDocument
     * dereferences all three, so none may be null.
     */
    public DocumentResponse(TransferResponse _transferResponse, CountResponse _countResponse, AttachmentResponse _attachmentResponse ) {
      this.setTransferResponse( _transferResponse );
      this.setCountResponse( _countResponse );
      this.setAttachmentResponse(_attachmentResponse);
    }

    public CountResponse getCountResponse() {
      return countResponse;
    }

    public AttachmentResponse getAttachmentResponse() {
      return attachmentResponse;
    }

    public TransferResponse getTransferResponse() {
      return transferResponse;
    }

    public void setCountResponse(CountResponse countResponse) {
      this.countResponse = countResponse;
    }

    public void setAttachmentResponse(AttachmentResponse attachmentResponse) {
      this.attachmentResponse = attachmentResponse;
    }

    public void setTransferResponse(TransferResponse transferResponse) {
      this.transferResponse = transferResponse;
    }
  }

}
