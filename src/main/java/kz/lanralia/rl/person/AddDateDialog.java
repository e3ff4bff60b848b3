/*
 * Collects a date from the user, inserts dots as they type, normalizes it when the field loses
 * focus, and on OK checks it before saving it as the deathday of the person whose id came in the
 * "id" argument. onAttach picks up the listener from the host, onCreateDialog builds the window,
 * and onCreateView reads the id and wires the field and buttons. A successful save writes the
 * person, closes the parent list dialog and calls the listener with 0, and then this dialog
 * dismisses itself.
 */
package kz.lanralia.rl.person;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatDialogFragment;
import androidx.fragment.app.Fragment;

import kz.lanralia.rl.Family;
import kz.lanralia.rl.R;
import kz.lanralia.rl.Utils;
import kz.lanralia.rl.personlist.PersonListDialog;

public class AddDateDialog extends AppCompatDialogFragment {

    /**
     * Person id taken from the "id" argument; it stays 0 when the fragment has no arguments.
     */
    private int personId;
    /**
     * Set only when the host context implements AddDateListener; otherwise it stays null and the
     * OK handler skips the callback.
     */
    private AddDateListener addDateListener;

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        if (context instanceof AddDateListener) {
            addDateListener = (AddDateListener) context;
        }
    }
    /**
     * Builds a dialog with no title whose window sits at the bottom-end and spans the full width;
     * throws if the fragment is not attached to an activity.
     */
    @NonNull
    @Override
    public Dialog onCreateDialog(@Nullable Bundle savedInstanceState) {
        final View view;
        Activity activity = getActivity();
        if (activity == null) {
            throw new IllegalStateException("Activity cannot be null in onCreateDialog");
        }
        LayoutInflater inflater = activity.getLayoutInflater();
        view = inflater.inflate(R.layout.add_date_dialog, null);
        final Dialog dialog = new Dialog(activity);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(view);
        Window window = dialog.getWindow();
        if (window != null) {
            window.setGravity(Gravity.END|Gravity.BOTTOM);
            WindowManager.LayoutParams wlp = window.getAttributes();
            wlp.width = WindowManager.LayoutParams.MATCH_PARENT;
            window.setAttributes(wlp);
        }
        return dialog;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated with attachToRoot false because the fragment framework attaches the returned
        // view itself.
        View view = inflater.inflate(R.layout.add_date_dialog, container, false);

        Bundle b = getArguments();
        if (b != null) {
            personId = b.getInt("id", 0);
        }

        final EditText etDate = view.findViewById(R.id.etDate);

        // Inserts the separators as digits are typed: "123" becomes "12.3" with the cursor at 4.
        // Each setText re-enters this watcher, but the dot now at index 2 stops a second
        // insertion. The cursor positions assume the user is typing at the end.
        etDate.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // On each change, the '.' is placed automatically; a deletion is left as it is
                if (before > count) return;
                String text = s.toString();
                int len = text.length();
                if (len >= 3 && text.charAt(2) != '.') {   // insert '.' after the day
                    text = text.substring(0, 2) + "." + text.substring(2);
                    etDate.setText(text);
                    etDate.setSelection(4);
                }
                else if (len >= 6 && text.charAt(5) != '.') {
                    // The same step for the month: "12.034" becomes "12.03.4", with the cursor at
                    // 7.
                    text = text.substring(0, 5) + "." + text.substring(5);
                    etDate.setText(text);
                    etDate.setSelection(7);
                }
            }
            @Override
            public void afterTextChanged(Editable s) {}
        });
        // On focus loss, normalize the entered date
        etDate.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                // Runs only on focus loss, so the normalizer never rewrites the text while the
                // user is still typing.
                if (!hasFocus) {
                    String date = Utils.normalizeDate(etDate.getText().toString());
                    etDate.setText(date);
                }
            }
        });

        Button btOk = view.findViewById(R.id.btOk);
        btOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The checks run in order and stop at the first failure, each showing an error and
                // refocusing the field: empty, no dot, not convertible, then later than today.
                String date = etDate.getText().toString();
                if (date.isEmpty()) {
                    etDate.setError(getString(R.string.err_deathday_empty));
                    etDate.requestFocus();
                    return;
                }
                // Short input that the watcher never reached, such as "12", has no dot and fails
                // here.
                if (!date.contains(".")) {
                    etDate.setError(getString(R.string.err_deathday_error));
                    etDate.requestFocus();
                    return;
                }
                date = Utils.normalizeDate(date);
                etDate.setText(date);
                date = Utils.toYYYYMMDD(date);
                // An empty result from toYYYYMMDD means the date could not be converted.
                if (date.equals("")) {
                    etDate.setError(getString(R.string.err_deathday_error));
                    etDate.requestFocus();
                    return;
                }
                else {
                    String today = Utils.today("yyyy-MM-dd");
                    // This is a plain string comparison, so it orders dates correctly only when
                    // both sides use the same fixed-width, year-first layout. A date after today
                    // gives a negative result and is rejected.
                    if (today.compareTo(date) < 0) {
                        etDate.setError(getString(R.string.err_deathday));
                        etDate.requestFocus();
                        return;
                    }
                }
                // An unknown id skips the save, but hiding the keyboard and dismiss below still
                // run.
                Person person = Family.persons.get(personId);
                // deathday receives the converted form, not the text shown in the field, and then
                // write() is called on the person.
                if (person != null) {
                    person.deathday = date;
                    person.write();
                    // When a parent fragment exists, it must be a PersonListDialog or the cast
                    // throws; it is closed so that the list does not stay open after the save.
                    Fragment f = getParentFragment();
                    if (f != null) {
                        ((PersonListDialog) f).dismiss();
                    }
                    // Cause 0 is the only value this dialog sends.
                    if (addDateListener != null) {
                        addDateListener.onClick(0);
                    }
                }

                // The keyboard is hidden through the field's window token before dismiss, while
                // that window still exists.
                InputMethodManager imm = (InputMethodManager) requireContext().getSystemService(Activity.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(etDate.getWindowToken(), 0);
                dismiss();
            }
        });

        Button btCancel = view.findViewById(R.id.btCancel);
        btCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Closes the dialog without validating or saving anything.
                dismiss();
            }
        });

        return view;
    }
}
