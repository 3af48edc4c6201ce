/*
 * Keeps a login dialog's autocomplete dropdown in step with typing. On each text change it asks
 * the dialog for the stored user names that match the typed text and loads them into the dialog's
 * adapter. The dialog is held in a static field that the constructor sets, so every instance
 * updates the dialog given to the most recent constructor call. A listener must be constructed
 * before any text change reaches it.
 */
package icm.com.tw.vcusb.fragment.sedan;

import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.widget.ArrayAdapter;

import icm.com.tw.vcusb.MainActivity;

import java.util.ArrayList;
import java.util.Arrays;

public class CustomAutoCompleteTextChangedListener implements TextWatcher {
    public static final String TAG = "CustomAutoCompleteTextChangedListener.java";

    private Context context;
    private static ResultsFragment_4th resultsFragment_4th;
    private static LoginDialogFragment loginDialogFragment;
    private MainActivity mActivity;

    public CustomAutoCompleteTextChangedListener(Context context, Activity mActivity, Fragment mFragment, ResultModel resultModel){
        this.context = context;
        // The casts throw ClassCastException unless the activity is a MainActivity and the
        // fragment is a LoginDialogFragment.
        this.mActivity = (MainActivity) mActivity;
        loginDialogFragment = (LoginDialogFragment) mFragment;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {

        String userInput = s.toString();
        // Each keystroke runs a fresh lookup with the whole current text. A null result becomes a
        // single empty entry, so the adapter code below always has an array to copy or add.
        loginDialogFragment.userNames = loginDialogFragment.getAllUserNameFromDB(userInput);
        if(loginDialogFragment.userNames == null)
            loginDialogFragment.userNames = new String[]{""};

        // The first change creates the adapter and attaches it to the view. Later changes reuse
        // that adapter, so the view keeps a single adapter instance. Its list is a growable copy,
        // so that later changes can clear and refill it.
        if(loginDialogFragment.mAdapter == null) {
            loginDialogFragment.mAdapter = new ArrayAdapter<String>
                    (mActivity, android.R.layout.simple_dropdown_item_1line,
                            new ArrayList<String>(Arrays.asList(loginDialogFragment.userNames)));
            loginDialogFragment.mAutoCompleteTextView.setAdapter(loginDialogFragment.mAdapter);
        }else{
            loginDialogFragment.mAdapter.clear();
            loginDialogFragment.mAdapter.addAll(loginDialogFragment.userNames);
            loginDialogFragment.mAdapter.notifyDataSetChanged();
            // Clearing, refilling and notifying the one attached adapter lets the dropdown show
            // the new names without a new adapter being set.
            loginDialogFragment.mAutoCompleteTextView.invalidate();
        }

    }

    @Override
    public void afterTextChanged(Editable s) {

    }
}
