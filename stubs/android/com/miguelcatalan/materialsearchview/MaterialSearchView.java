// Stand-in for MaterialSearchView (com.miguelcatalan:materialsearchview, not served): a search bar
// over the toolbar. The menu item opens it; typing reports each change, the keyboard's search key
// submits, and the close button clears the text (reported as a change) and hides the bar.
package com.miguelcatalan.materialsearchview;

import android.content.Context;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.MenuItem;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;

public class MaterialSearchView extends LinearLayout {

    /** The query listener: onQueryTextSubmit on the search key, onQueryTextChange on each change. */
    public interface OnQueryTextListener {
        boolean onQueryTextSubmit(String query);

        boolean onQueryTextChange(String newText);
    }

    private final EditText input;
    private OnQueryTextListener listener;

    public MaterialSearchView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        setBackgroundColor(0xFFFFFFFF);
        input = new EditText(context);
        input.setSingleLine(true);
        input.setImeOptions(EditorInfo.IME_ACTION_SEARCH);
        ImageButton close = new ImageButton(context);
        close.setImageResource(android.R.drawable.ic_menu_close_clear_cancel);
        close.setOnClickListener(v -> closeSearch());
        addView(input, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        addView(close);
        setVisibility(GONE);
        input.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Reports every edit, including the clearing by closeSearch; the library skips a
                // change whose text equals the last text it reported.
                if (listener != null)
                    listener.onQueryTextChange(s.toString());
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
        // Submits any text, even empty, and never closes the bar; the library ignores blank text,
        // and clears and closes the bar when the listener returns false.
        input.setOnEditorActionListener((v, actionId, event) ->
                listener != null && listener.onQueryTextSubmit(input.getText().toString()));
    }

    public void setVoiceSearch(boolean voiceSearch) {
        // There is no voice input here.
    }

    public void setCursorDrawable(int drawable) {
        input.setTextCursorDrawable(drawable);
    }

    public void setEllipsize(boolean ellipsize) {
        input.setEllipsize(ellipsize ? TextUtils.TruncateAt.END : null);
    }

    public void setMenuItem(MenuItem item) {
        item.setOnMenuItemClickListener(menuItem -> {
            showSearch();
            return true;
        });
    }

    public void setOnQueryTextListener(OnQueryTextListener listener) {
        this.listener = listener;
    }

    /** Whether the bar is open. */
    public boolean isSearchOpen() {
        return getVisibility() == VISIBLE;
    }

    public void showSearch() {
        setVisibility(VISIBLE);
        input.requestFocus();
    }

    public void closeSearch() {
        input.setText("");
        setVisibility(GONE);
    }
}
