/*
 * Shows the people from Person.bornList() one at a time in a dialog, ordered by birthday, with
 * Prior and Next buttons to step through them. onCreate fills and sorts plist once. onCreateView
 * binds the views and shows the first entry. The click handlers then move index and call fillForm,
 * which writes the name, age and picture for plist.get(index). index is the shared cursor and is
 * kept in 0..size-1; button visibility is recomputed after every step, so the first entry hides
 * Prior and the last hides Next.
 */
package kz.lanralia.rl.person;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatDialogFragment;

import com.bumptech.glide.Glide;

import java.time.LocalDate;
import java.time.Period;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Comparator;

import kz.lanralia.rl.Main;
import kz.lanralia.rl.R;

public class PersonShowDialog extends AppCompatDialogFragment {
    private TextView tvAction;
    private TextView tvName;
    private ImageView ivPicture;
    private Button btPrior;
    private Button btNext;

    /**
     * Filled once in onCreate, before onCreateView reads it; sorted on the birthday string, which
     * for yyyy-MM-dd text matches date order.
     */
    private final ArrayList<Person> plist = new ArrayList<>();
    /**
     * Position in plist of the person on screen; it only has meaning while plist is non-empty.
     */
    private int index;
    private final DateTimeFormatter formatter = DateTimeFormatter.ofPattern("yyyy-MM-dd");
    /**
     * Fixed when the fragment is constructed, so ages are measured against that day, not the
     * moment a page is shown.
     */
    private final LocalDate currentDate = LocalDate.now();

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        View view;
        Activity activity = getActivity();
        if (activity != null) {
            LayoutInflater inflater = activity.getLayoutInflater();
            view = inflater.inflate(R.layout.person_new, null);
        }
        else {
            throw new IllegalStateException("Activity cannot be null in onCreateDialog");
        }

        Dialog dialog = new Dialog(getActivity());
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(view);
        dialog.getWindow().setGravity(Gravity.CENTER);

        DisplayMetrics displayMetrics = new DisplayMetrics();
        getActivity().getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);

        // The dialog spans the full display width and is 1.3 times as tall: 1080 px wide gives
        // Math.round(1404.0) = 1404 px high.
        int width = displayMetrics.widthPixels;
        WindowManager.LayoutParams layoutParams = dialog.getWindow().getAttributes();
        layoutParams.width = width;
        layoutParams.height = Math.round(width * 1.3f);
        dialog.getWindow().setAttributes(layoutParams);
        return dialog;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        plist.addAll(Person.bornList());
        plist.sort(Comparator.comparing(p -> p.birthday));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.person_show, container, false);
        tvName = view.findViewById(R.id.tvName);
        tvAction = view.findViewById(R.id.tvAction);
        ivPicture = view.findViewById(R.id.ivPicture);
        btPrior = view.findViewById(R.id.btPrior);
        btNext = view.findViewById(R.id.btNext);
        Button btClose = view.findViewById(R.id.btClose);

        // With an empty list nothing is filled and both buttons keep their layout visibility; the
        // click handlers then do nothing.
        if (plist.size() > 0) {
            index = 0;
            fillForm();
            // Next only appears when there is a second person; Prior is hidden on the first.
            setNextVisible(plist.size() > 1);
            setPriorVisible(false);
        }

        btPrior.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (plist.size() > 0) {
                    index--;
                    // A step before the first entry is undone and the form is not redrawn, since
                    // it already shows entry 0.
                    if (index < 0) {
                        index = 0;
                    }
                    else {
                        fillForm();
                    }
                    setNextVisible(index < plist.size() - 1);
                    setPriorVisible(index > 0);
                }
            }
        });

        btNext.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (plist.size() > 0) {
                    index++;
                    // A step past the end is undone: with three people, index 2 becomes 3, equals
                    // size, and falls back to 2 without refilling; Next is then hidden because 2
                    // is not below size - 1.
                    if (index == plist.size()) {
                        index--;
                    }
                    else {
                        fillForm();
                    }
                    setNextVisible(index < plist.size() - 1);
                    setPriorVisible(index > 0);
                }
            }
        });

        btClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
            }
        });

        return view;
    }

    /**
     * INVISIBLE rather than GONE keeps the button's space in the layout.
     */
    void setNextVisible(boolean visible) {
        if (visible) {
            btNext.setVisibility(View.VISIBLE);
        }
        else {
            btNext.setVisibility(View.INVISIBLE);
        }
    }

    void setPriorVisible(boolean visible) {
        if (visible) {
            btPrior.setVisibility(View.VISIBLE);
        }
        else {
            btPrior.setVisibility(View.INVISIBLE);
        }
    }

    private void fillForm() {
        Log.d("myLogs", "PersonShowDialog.fillForm()");
        // Reads the current index, so callers must keep it within plist.
        Person p = plist.get(index);
        tvName.setText(p.getFullAA());
        loadImage(p, p.id);

        // The age is only computed for a full ten-character date other than the all-zero
        // placeholder; otherwise tvAction is emptied.
        if (p.birthday != null && p.birthday.length() == 10 && !p.birthday.equals("0000-00-00")) {
            // Full years between the birthday and today
            LocalDate startDate = LocalDate.parse(p.birthday, formatter);
            // Period.between counts only completed years, so one day before a 30th birthday gives
            // 29.
            Period period = Period.between(startDate, currentDate);
            int years = period.getYears();
            tvAction.setText(getString(R.string.label_birthday, String.valueOf(years)));
        } else
            tvAction.setText("");
    }

    /**
     * The picture URL depends on tmp and image: tmp 0, or no image name, uses the shared file
     * name, any other image except "deleted" adds the current user.
     */
    private void loadImage(Person p, int id) {
        // Stays empty when tmp is non-zero and image is "deleted", and the picture is then
        // cleared.
        String url = "";
        if (p.tmp == 0 || p.image == null || p.image.isEmpty()) {
            url = Main.mainURL + "rl/uploads/" + Main.gid + "/" + Main.gid + "_" + id + ".png";
        }
        else if (p.image != null && !p.image.equals("deleted")) {
            url = Main.mainURL + "rl/uploads/" + Main.gid + "/" + Main.gid + "_" + id + "_" + Main.user + ".png";
        }
        if (!url.isEmpty()) {
            // The changing query makes each call a new URL for Glide, so a re-uploaded picture
            // under the same file name is fetched again instead of taken from its cache.
            url += "?timestamp=" + System.currentTimeMillis();
            Glide.with(ivPicture.getContext())
                    .load(url)
                    .into(ivPicture);
        } else
            Glide.with(ivPicture.getContext()).clear(ivPicture);
    }
}
