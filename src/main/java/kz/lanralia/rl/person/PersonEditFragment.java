/*
 * Shows and edits one person from Family.persons, the one whose key is held in id, and handles the
 * avatar photo and the review of changes other users made. fillForm copies the person into the
 * widgets and takes snapshots in the old* fields. The text watchers compare each field with its
 * snapshot, set a dirty flag per field and show or hide the host's save menu. Saving goes through
 * checkAndSavePerson: checkPerson validates the form, then savePerson writes the data, after
 * WebGid has fetched a group id from the server if Main.gid is still 0. Photos go from the gallery
 * (cropped by UCrop) or the camera through onActivityResult and are uploaded as base64 in
 * saveImage. Pending edits are found by comparing the entry in Family.persons with the one in
 * Family.mainPersons, and the database owner can accept or cancel them on the server through WebDB
 * queries.
 */
package kz.lanralia.rl.person;

import static android.app.Activity.RESULT_OK;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Base64;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.yalantis.ucrop.UCrop;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.time.LocalDate;
import java.time.Period;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.HashSet;
import java.util.Set;
import java.util.UUID;

import kz.lanralia.rl.Family;
import kz.lanralia.rl.Main;
import kz.lanralia.rl.OpenTabInterface;
import kz.lanralia.rl.R;
import kz.lanralia.rl.Utils;
import kz.lanralia.rl.aeuletter.Tribes;
import kz.lanralia.rl.internet.WebDB;
import kz.lanralia.rl.personlist.PersonListDialog;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.ResponseBody;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements View.OnClickListener so that a single onClick handles every clickable widget, told
 * apart by view id.
 */
public class PersonEditFragment extends Fragment implements View.OnClickListener {
    /**
     * Host callbacks for lists, menus and ids. onAttach sets this only when the context implements
     * the interface, but later calls use it without a null check, so the hosting activity is
     * expected to implement it.
     */
    private PersonEditInterface personEditInterface;
    private OpenTabInterface openTabInterface;
    /**
     * Working copy taken from Family.persons for id. It is null when the map has no entry for that
     * key, and savePerson replaces it with a new Person in that case.
     */
    private Person person;
    private EditText etAA, etTegi, etBirthDay, etDeathDay, etDescr;
    private Spinner spSex;

    private TextView tvTribe;
    /**
     * Death-date icon, hidden together with the death-date field by fillForm when the person has
     * no death date.
     */
    private AppCompatImageView ivDeathday;
    private ImageButton ibSelectTribe;

    private TextView tvAeuletName, tvAge, tvAgeText, tvInfo, tvGender, tvAvatar;
    private TextView tvDeathday, tvSex, tvDescr, tvHint, tvHintHide, tvShowChanges;
    /**
     * Avatar view whose setShouldDrawLine flag is switched on by fillForm when a death date is
     * present.
     */
    private DiagonalLineImageView ivAvatar;
    private AutoCompleteTextView acTribe;
    /**
     * Per-field dirty flags. The watchers set them, isChanged ORs them to decide whether the save
     * menu shows, and fillForm clears them all after loading a person.
     */
    private boolean flName, flTegi, flBirthDay, flDeathDay, flTribe, flSex, flDescr;
    /**
     * oldSex is the sex that fillForm loaded, and the spinner listener compares against it. iSex
     * is the spinner position that checkPerson reads on first entry; savePerson passes it only
     * when it builds a new Person.
     */
    private int oldSex, iSex;
    /**
     * Key of the edited person in Family.persons. It comes from the "PrsId" argument, changes
     * through setId, setPersonId and onBackClick, and savePerson sets it to the saved person's id.
     */
    private int id;
    /**
     * Snapshots of the displayed values. onCreate sets them to "" so the first comparisons never
     * meet null, fillForm sets them when it loads, and savePerson sets them after a save. The
     * watchers and savePerson compare the current text against them.
     */
    private String oldAA, oldTegi, oldBirthDay, oldDeathDay, oldDescr, oldTribeName;
    /**
     * Markers beside each field. checkChanges shows them when another user's pending value differs
     * from the main copy, and tapping one opens showChanges.
     */
    private ImageButton ibNameChanged, ibTegiChanged, ibBirthdayChanged, ibDeathdayChanged, ibTribeChanged, ibDescrChanged, ibAvatarChanged;

    /**
     * fillForm loads the server image only while this is true, and it sets the flag back to true
     * every time. A freshly picked or captured photo sets it false, so exactly one refresh does
     * not replace the local bitmap with the server copy.
     */
    private boolean needImageLoad = true;
    /**
     * onResume calls fillForm only while this is true. A gallery pick clears it so that coming
     * back from the crop screen does not reload the form over unsaved edits; savePerson sets it
     * again.
     */
    private boolean refreshForm = true;
    /**
     * Gate for the sex spinner listener. onCreateView sets it false and fillForm sets it true
     * after loading, so selection events that fire before a person is shown are ignored.
     */
    private boolean fSex;
    /**
     * The "RELATIVES" preferences, opened in onAttach. They hold the visibility switches ("ru",
     * "descr", "SHOW_PERSON_EDIT_HINT") and the saved login data.
     */
    SharedPreferences pref;

    /**
     * Request codes for startActivityForResult. onActivityResult tells the results apart by these
     * codes, together with UCrop.REQUEST_CROP for the crop screen.
     */
    private static final int IMAGE_SELECT = 10;
    private static final int AEULET_TREE = 40;
    private static final int IMAGE_CAPTURE = 20;

    /**
     * Codes used with requestPermissions and matched in onRequestPermissionsResult (101 gallery,
     * 102 camera). The PERMISSION_FOR_* values are only the selector that
     * checkAndRequestPermissions receives.
     */
    private static final int REQUEST_CODE_PERMISSION = 101;
    private static final int PERMISSION_FOR_GALLERY = 102;
    private static final int REQUEST_CODE_CAMERA_PERMISSION = 102;
    private static final int PERMISSION_FOR_CAMERA = 103;
    /**
     * Uri of the last image picked from the gallery, handed to startCrop.
     */
    Uri uri;
    /**
     * Most recent cropped or captured photo. savePerson uploads it after every save while it is
     * non-null, and deleteImage clears it.
     */
    private Bitmap avatarBitmap;

    /**
     * Set when a save has to create a group id first. savePerson then shows the add-persons hint
     * once and clears it.
     */
    private boolean isFirstSaving = false;

    /**
     * Stack of earlier person ids. setPersonId pushes the current id when asked to, onBackClick
     * pops the last one, and fillForm shows the home menu while the stack is not empty.
     */
    private final ArrayList<Integer> arHistory = new ArrayList<>();

    /**
     * Takes the host callbacks from the attaching context when it implements them, and opens the
     * shared preferences that later lifecycle methods read.
     */
    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        try {
            if (context instanceof PersonEditInterface) {
                personEditInterface = (PersonEditInterface) context;
            }
            if (context instanceof OpenTabInterface) {
                openTabInterface = (OpenTabInterface) context;
            }
        } catch (ClassCastException e) {
            e.printStackTrace();
        }
        pref = context.getSharedPreferences("RELATIVES", Context.MODE_PRIVATE);
    }

    /**
     * Builds the fragment with its tab index and person id in the arguments bundle; onCreate reads
     * the id back as "PrsId".
     */
    public static PersonEditFragment newInstance(int tabIdx, int prsId) {
        PersonEditFragment fragment = new PersonEditFragment();
        Bundle args = new Bundle();
        args.putInt("TabIdx", tabIdx);
        args.putInt("PrsId", prsId);

        fragment.setArguments(args);
        return fragment;
    }


    /**
     * Reads the person id from the arguments and reports this fragment's tag to the host. The
     * snapshots start as empty strings so watcher comparisons before the first fillForm work on
     * non-null values.
     */
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            getArguments().getInt("TabIdx");
            id = getArguments().getInt("PrsId");

            personEditInterface.setTagFromEdit(getTag());
        }

        oldAA = oldTegi = oldBirthDay = oldDeathDay = oldDescr = oldTribeName = "";
    }


    /**
     * Inflates person_edit, binds the widgets, and attaches one shared click listener plus the
     * text watchers and focus listeners. It also fills the tribe suggestions and decides whether
     * sex can be edited. The form is not filled here; onResume calls fillForm.
     */
    @SuppressLint("ClickableViewAccessibility")
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.person_edit, container, false);


        ivAvatar = view.findViewById(R.id.ivAvatar);
        etAA = view.findViewById(R.id.etAA);
        etTegi = view.findViewById(R.id.etTegi);
        etBirthDay = view.findViewById(R.id.etBirthDay);
        etDeathDay = view.findViewById(R.id.etDeathDay);
        spSex = view.findViewById(R.id.spSex);
        tvTribe = view.findViewById(R.id.tvTribe);
        etDescr = view.findViewById(R.id.etDescr);
        tvDescr = view.findViewById(R.id.tvDescr);
        Button btLink = view.findViewById(R.id.btLink);
        Button btAeuletTree = view.findViewById(R.id.btAeuletTree);
        Button btRelatives = view.findViewById(R.id.btRelatives);
        tvAeuletName = view.findViewById(R.id.tvAeuletName);
        acTribe = view.findViewById(R.id.acTribe);
        tvAgeText = view.findViewById(R.id.tvAgeText);
        tvAge = view.findViewById(R.id.tvAge);
        tvInfo = view.findViewById(R.id.tvInfo);

        TextView tvAulet = view.findViewById(R.id.btAulet);
        TextView tvRu = view.findViewById(R.id.btRu);
        TextView btDates = view.findViewById(R.id.btDates);
        ibNameChanged = view.findViewById(R.id.ibNameChanged);
        ibTegiChanged = view.findViewById(R.id.ibTegiChanged);
        ibBirthdayChanged = view.findViewById(R.id.ibBirthDayChanged);
        ivDeathday = view.findViewById(R.id.ivDeathday);
        tvDeathday = view.findViewById(R.id.tvDeathDay);
        ibDeathdayChanged = view.findViewById(R.id.ibDeathDayChanged);
        ibTribeChanged = view.findViewById(R.id.ibTribeChanged);
        ibDescrChanged = view.findViewById(R.id.ibDescrChanged);
        ibAvatarChanged = view.findViewById(R.id.ibAvatarChanged);
        ibSelectTribe = view.findViewById(R.id.ibSelectTribe);

        TextView tvMarqumdar = view.findViewById(R.id.tvMarqumdar);
        TextView tvShare = view.findViewById(R.id.tvShare);
        TextView tvGuide = view.findViewById(R.id.tvGuide);
        tvSex = view.findViewById(R.id.tvSex);
        tvGender = view.findViewById(R.id.tvGender);

        tvAvatar = view.findViewById(R.id.tvAvatar);
        tvHint = view.findViewById(R.id.tvHint);
        tvHintHide = view.findViewById(R.id.tvHintHide);
        tvShowChanges = view.findViewById(R.id.tvShowChanges);

        // Underlining these three labels makes them look like links; their clicks go through
        // onClick.
        tvMarqumdar.setPaintFlags(Paint.UNDERLINE_TEXT_FLAG);
        tvShare.setPaintFlags(Paint.UNDERLINE_TEXT_FLAG);
        tvGuide.setPaintFlags(Paint.UNDERLINE_TEXT_FLAG);

        ibNameChanged.setOnClickListener(this);
        ibTegiChanged.setOnClickListener(this);
        ibBirthdayChanged.setOnClickListener(this);
        ibDeathdayChanged.setOnClickListener(this);
        ibTribeChanged.setOnClickListener(this);
        ibDescrChanged.setOnClickListener(this);
        ibAvatarChanged.setOnClickListener(this);
        tvAeuletName.setOnClickListener(this);
        ibSelectTribe.setOnClickListener(this);
        tvMarqumdar.setOnClickListener(this);
        tvShare.setOnClickListener(this);
        tvGuide.setOnClickListener(this);
        tvAulet.setOnClickListener(this);
        btAeuletTree.setOnClickListener(this);
        tvRu.setOnClickListener(this);
        btDates.setOnClickListener(this);
        btLink.setOnClickListener(this);
        btRelatives.setOnClickListener(this);
        ivAvatar.setOnClickListener(this);
        tvHintHide.setOnClickListener(this);
        tvShowChanges.setOnClickListener(this);

        // Each watcher updates one dirty flag and the save menu, but only while Main.isUserInput
        // is true.
        etAA.addTextChangedListener(aaTextWatcher);
        etTegi.addTextChangedListener(tegiWatcher);
        etBirthDay.addTextChangedListener(birthdayWatcher);
        etDeathDay.addTextChangedListener(deathdayWatcher);
        acTribe.addTextChangedListener(tribeWatcher);
        etDescr.addTextChangedListener(descrWatcher);

        etTegi.setOnFocusChangeListener(tegiFocusChange);
        etBirthDay.setOnFocusChangeListener(birthdayFocusChange);
        etDeathDay.setOnFocusChangeListener(deathdayFocusChange);
        acTribe.setOnFocusChangeListener(tribeFocusChange);

        // Stores a sex the user picked into the working copy. It ignores events when the change
        // did not come from the user, when no person is loaded, when the spinner is disabled, or
        // before fillForm has run (fSex false).
        spSex.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                                            @Override
                                            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                                                if (!Main.isUserInput || person == null ||
                                                        !spSex.isEnabled() || !fSex) return;
                                                person.sex = position;
                                                // The flag compares against the sex loaded by
                                                // fillForm, so choosing the original value again
                                                // clears the flag.
                                                flSex = person.sex != oldSex;
                                                tvSex.setError(null);
                                                tvSex.setText(getString(R.string.lbl_gender));
                                                tvSex.setTextColor(getResources().getColor(R.color.colorText));
                                            }

                                            @Override
                                            public void onNothingSelected(AdapterView<?> parent) {
                                                Log.d("myLogs", "onNothingSelected");
                                            }
                                        }
        );

        // Tribe suggestions are all names in Family.tribes plus Family.topTribes. The HashSet
        // removes duplicates and the array is sorted alphabetically for the dropdown.
        final Set<String> tribes = new HashSet<>(Family.tribes.values());
        tribes.addAll(Family.topTribes);
        final String[] arTribe = tribes.toArray(new String[0]);
        Arrays.sort(arTribe);

        ArrayAdapter<String> adapterTribes = new ArrayAdapter<>(getContext(),
                R.layout.support_simple_spinner_dropdown_item, arTribe);
        acTribe.setAdapter(adapterTribes);

        // The spinner can be edited only on first entry. Otherwise it is hidden and sex is shown
        // as read-only text in tvGender.
        spSex.setEnabled(Main.firstEnter);

        if (Main.firstEnter) {
            spSex.setVisibility(View.VISIBLE);
            tvGender.setVisibility(View.INVISIBLE);
        } else {
            spSex.setVisibility(View.INVISIBLE);
            tvGender.setVisibility(View.VISIBLE);
        }

        // Blocks the spinner listener until fillForm has set the spinner to the stored sex.
        fSex = false;
        // May be null when id is not yet in Family.persons, for example for a person that has not
        // been saved yet.
        person = Family.persons.get(id);

        // Only the database owner sees the link to the server's list of pending changes.
        if (Main.user == Main.dbOwner)
            tvShowChanges.setVisibility(View.VISIBLE);
        else
            tvShowChanges.setVisibility(View.GONE);

        return view;
    }

    /**
     * Returns early while the activity's fragment_container is visible, so nothing below runs in
     * that state. Otherwise it reapplies the tribe and description visibility from the preferences
     * and reloads the form unless refreshForm was cleared for a pending crop.
     */
    @Override
    public void onResume() {
        super.onResume();
        FrameLayout container = requireActivity().findViewById(R.id.fragment_container);
        if (container.getVisibility() == View.VISIBLE)
            return;

        showhideTribe();
        showhideDescr();
        if (refreshForm)
            fillForm();
    }

    /**
     * The "ru" preference (default true) shows or hides the tribe input, its label and the picker
     * button together.
     */
    public void showhideTribe() {
        if (pref.getBoolean("ru", true)) {
            if (acTribe != null) acTribe.setVisibility(View.VISIBLE);
            if (tvTribe != null) tvTribe.setVisibility(View.VISIBLE);
            if (ibSelectTribe != null) ibSelectTribe.setVisibility(View.VISIBLE);
        } else {
            acTribe.setVisibility(View.GONE);
            tvTribe.setVisibility(View.GONE);
            ibSelectTribe.setVisibility(View.GONE);
        }
    }

    /**
     * The "descr" preference (default false) shows or hides the description label and field
     * together.
     */
    public void showhideDescr() {
        if (pref.getBoolean("descr", false)) {
            if (tvDescr != null) tvDescr.setVisibility(View.VISIBLE);
            if (etDescr != null) etDescr.setVisibility(View.VISIBLE);
        } else {
            tvDescr.setVisibility(View.GONE);
            etDescr.setVisibility(View.GONE);
        }
    }

    /**
     * The "SHOW_PERSON_EDIT_HINT" preference (default true) decides whether the add-persons hint
     * and its hide link are visible.
     */
    public void showhideHint() {
        if (pref.getBoolean("SHOW_PERSON_EDIT_HINT", true)) {
            tvHint.setVisibility(View.VISIBLE);
            tvHintHide.setVisibility(View.VISIBLE);
            tvHint.setText(R.string.hint_add_persons);
        } else {
            tvHint.setVisibility(View.GONE);
            tvHintHide.setVisibility(View.GONE);
        }
    }

    /**
     * Dispatches on the clicked view id. Most actions need a group id: when Main.gid is 0,
     * showToast opens a notice dialog and the action is skipped. List screens open through
     * personEditInterface.showList with a mode code, a person id and a title.
     */
    @Override
    public void onClick(View view) {
        int viewId = view.getId();
        // All seven change markers share one path; showChanges works out which field was tapped
        // from the view id.
        if (viewId == R.id.ibNameChanged
                || viewId == R.id.ibTegiChanged
                || viewId == R.id.ibBirthDayChanged
                || viewId == R.id.ibDeathDayChanged
                || viewId == R.id.ibTribeChanged
                || viewId == R.id.ibDescrChanged
                || viewId == R.id.ibAvatarChanged) {
            if (Main.gid == 0) {
                showToast();
                return;
            }
            showChanges(view);
        } else if (viewId == R.id.btAeuletTree) {
            if (Main.gid == 0) {
                showToast();
                return;
            }
            // Opens the family-tree list for the current person; nothing happens when no person is
            // loaded.
            if (person != null)
                personEditInterface.showList(1111, person.id,
                        "1",
                        Main.ViewType.VIEW_PAGER);

        } else if (viewId == R.id.btAulet) {
            if (Main.gid == 0) {
                showToast();
                return;
            }
            personEditInterface.showList(111, 0, getString(R.string.ttl_aeuletter),
                    Main.ViewType.VIEW_PAGER);

        } else if (viewId == R.id.btRelatives) {
            if (Main.gid == 0) {
                showToast();
                return;
            }
            // Uses the name currently typed in the form as the list title, even if it has not been
            // saved.
            personEditInterface.showList(2222, id, etAA.getText().toString(),
                    Main.ViewType.VIEW_PAGER);

        } else if (viewId == R.id.btRu) {
            if (Main.gid == 0) {
                showToast();
                return;
            }
            personEditInterface.showList(222, 0, getString(R.string.ttl_tribes),
                    Main.ViewType.VIEW_PAGER);

        } else if (viewId == R.id.btLink) {
            if (Main.gid == 0) {
                showToast();
                return;
            }
            personEditInterface.showList(PersonListDialog.PLDM_FIND_LINKS, id, getString(R.string.ttl_find_links),
                    Main.ViewType.VIEW_PAGER);

        } else if (viewId == R.id.btDates) {
            if (Main.gid == 0) {
                showToast();
                return;
            }
            personEditInterface.showList(PersonListDialog.PLDM_DATES, 0, getString(R.string.lbl_month_datas),
                    Main.ViewType.VIEW_PAGER);

        } else if (viewId == R.id.tvMarqumdar) {
            if (Main.gid == 0) {
                showToast();
                return;
            }
            personEditInterface.showList(PersonListDialog.PLDM_DEAD, 0, getString(R.string.lbl_dead),
                    Main.ViewType.VIEW_PAGER);

        } else if (viewId == R.id.ivAvatar) {
            // The item index picks the action: 0 gallery, 1 camera, 2 delete. Index 3 matches no
            // case, so choosing it only closes the dialog.
            final String[] arMen = {getString(R.string.msg_choose_from_galery),
                    getString(R.string.msg_take_the_picture),
                    getString(R.string.msg_delete_the_picture),
                    getString(R.string.msg_back)};

            AlertDialog.Builder ad = new AlertDialog.Builder(getActivity());
            ad.setTitle(R.string.lbl_select_photo)
                    .setItems(arMen, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int item) {
                            switch (item) {
                                case 0:
                                    GetImageFromGallery();
                                    break;
                                case 1:
                                    GetImageFromCamera();
                                    break;
                                case 2:
                                    deleteImage();
                                    break;
                            }
                        }
                    }).show();

        } else if (viewId == R.id.ibSelectTribe) {
            // Builds the same sorted, de-duplicated tribe list as the autocomplete. Choosing an
            // item writes it into acTribe and sets flTribe against the loaded tribe name.
            final Set<String> set = new HashSet<>(Family.tribes.values());
            set.addAll(Family.topTribes);
            final String[] arTribes = set.toArray(new String[0]);
            Arrays.sort(arTribes);

            new AlertDialog.Builder(requireContext())
                    .setTitle(R.string.ttl_select_tribe)
                    .setItems(arTribes, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            acTribe.setText(arTribes[which]);
                            String value = acTribe.getText().toString();
                            flTribe = !value.equals(oldTribeName);
                        }
                    })
                    .show();

        } else if (viewId == R.id.tvShare) {
            if (Main.gid == 0) {
                showToast();
                return;
            }
            // Shares a plain-text message made of a localized text followed by the app's package
            // name, through the system chooser.
            Intent sendIntent = new Intent();

            sendIntent.setAction(Intent.ACTION_SEND);
            sendIntent.setType("text/plain");
            sendIntent.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.msg_send_subject));
            sendIntent.putExtra(Intent.EXTRA_TEXT, getString(R.string.msg_google_play) +
                    requireContext().getPackageName());

            startActivity(Intent.createChooser(sendIntent, getString(R.string.msg_choose_one)));
        } else if (viewId == R.id.tvHintHide) {
            // The hint is hidden at once, but the choice is stored only when a group id exists.
            // Before the first save, fillForm shows the first-save hint again anyway.
            tvHint.setVisibility(View.GONE);
            tvHintHide.setVisibility(View.GONE);

            if (Main.gid > 0) {
                SharedPreferences.Editor editor = pref.edit();
                editor.putBoolean("SHOW_PERSON_EDIT_HINT", false);
                editor.apply();
            }
        } else if (viewId == R.id.tvGuide) {
            if (Main.gid == 0) {
                showToast();
                return;
            }
            // Opens a fixed external address in whatever app handles ACTION_VIEW.
            startActivity(new Intent(Intent.ACTION_VIEW,
                    Uri.parse("https://t.me/example_channel")));
        } else if (viewId == R.id.tvShowChanges) {
            if (Main.gid == 0) {
                showToast();
                return;
            }
            showChangesList();
        }
    }

    /**
     * Asks the server for the pending changes of this group without blocking the UI. OkHttp runs
     * the callback on a background thread, so korsetuDialog switches to the UI thread itself. A
     * failure is only logged, and an unsuccessful response is closed without showing anything.
     */
    private void showChangesList() {

        OkHttpClient client = new OkHttpClient();
        Request request = new Request.Builder()
                .url(Main.mainURL + "rl/rl_get_changes.php?gid=" + Main.gid)
                .build();

        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                Log.e("myLogs", "Сұрау сәтсіз: " + e.getMessage());
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                if (response.isSuccessful()) {
                    // string() reads the whole body, and OkHttp closes the body once it has been
                    // read this way.
                    String jsonResponse = response.body().string();
                    korsetuDialog(jsonResponse);
                } else response.close();
            }
        });

    }

    /**
     * Parses {"messages":[...]} into two lists that are filled in step: readable lines for the
     * dialog and PersonChanged records holding pid, usr and a field code. Field codes match
     * getFld: 1 name, 2 last name, 3 birthday, 4 death day, 5 tribe, and 0 marks a new person.
     * Tapping a line lets the user accept or cancel that single change on the server. A JSON error
     * is logged and no dialog appears.
     */
    private void korsetuDialog(String jsonResponse) {
        requireActivity().runOnUiThread(() -> {
            try {
                JSONObject jsonObject = new JSONObject(jsonResponse);
                if (jsonObject.has("messages")) {
                    JSONArray messages = jsonObject.getJSONArray("messages");
                    ArrayList<String> msgArray = new ArrayList<>();
                    ArrayList<PersonChanged> chnArray = new ArrayList<>();

                    // "pid", "new" and "usr" are required, so getInt throws for an entry without
                    // them; the five value fields are optional and default to "".
                    for (int i = 0; i < messages.length(); i++) {
                        JSONObject msg = messages.getJSONObject(i);
                        int pid = msg.getInt("pid");
                        int nw = msg.getInt("new");
                        int usr = msg.getInt("usr");
                        String tribe = (msg.has("tribe")) ? msg.getString("tribe") : "";
                        String name = (msg.has("name")) ? msg.getString("name") : "";
                        String lastname = (msg.has("lastname")) ? msg.getString("lastname") : "";
                        String birthday = (msg.has("birthday")) ? msg.getString("birthday") : "";
                        String deathday = (msg.has("deathday")) ? msg.getString("deathday") : "";
                        Person usrPerson = Family.persons.get(usr);
                        // The author's display name comes from the local person with the usr id,
                        // with a fixed placeholder word when that person is not known locally.
                        String sUser = (usrPerson != null) ? usrPerson.aa : "БелгісізАвтор";
                        // "new" equal to 0 means edits to an existing person, which yield one row
                        // for each non-empty field. Any other value yields a single "added a new
                        // person" row.
                        if (nw == 0) {
                            Person prsPerson = Family.persons.get(pid);
                            String sPerson = (prsPerson != null) ? prsPerson.aa : "";
                            // One server entry can add up to five rows. Each row appends to
                            // msgArray and chnArray together, so index i in both lists always
                            // refers to the same change.
                            if(!name.isEmpty()) {
                                addToArray(msgArray, sUser, sPerson, name, "атын");
                                chnArray.add(new PersonChanged(pid, usr, 1));
                            }
                            if(!lastname.isEmpty()){
                                addToArray(msgArray, sUser, sPerson, lastname, "тегін");
                                chnArray.add(new PersonChanged(pid, usr, 2));
                            }
                            if(!birthday.isEmpty()){
                                addToArray(msgArray, sUser, sPerson, birthday, "туған күнін");
                                chnArray.add(new PersonChanged(pid, usr, 3));
                            }
                            if(!deathday.isEmpty()){
                                addToArray(msgArray, sUser, sPerson, deathday, "өлген күнін");
                                chnArray.add(new PersonChanged(pid, usr, 4));
                            }
                            if(!tribe.isEmpty()){
                                // The tribe value holds two tribe ids separated by a colon, old
                                // then new. For "3:7" the row shows Family.tribes.get(3) + ":" +
                                // Family.tribes.get(7), and addToArray splits that text again into
                                // the before and after parts.
                                String[] parts = tribe.split(":");
                                int oldT = Integer.parseInt(parts[0]);
                                int newT = Integer.parseInt(parts[1]);
                                addToArray(msgArray, sUser, sPerson,
                                        Family.tribes.get(oldT) + ":" + Family.tribes.get(newT), "руын");
                                chnArray.add(new PersonChanged(pid, usr, 5));
                            }
                        }else{
                            msgArray.add(sUser + " " + name + " атты жаңа адам қосты");
                            chnArray.add(new PersonChanged(pid, usr, 0));
                        }
                    }

                    AlertDialog.Builder builder = new AlertDialog.Builder(requireContext());
                    ListView listView = new ListView(requireContext());
                    ArrayAdapter<String> adapter = new ArrayAdapter<>(requireContext(),
                            android.R.layout.simple_list_item_1, msgArray);
                    listView.setAdapter(adapter);
                    // position is the index into both lists. The Cancel and Accept handlers remove
                    // that index from both lists and refresh the adapter, so the lists stay
                    // aligned and the handled row disappears.
                    listView.setOnItemClickListener((parent, view, position, id) -> {
                        new AlertDialog.Builder(requireContext())
                                .setTitle("Өзгерісті өңдеу")
                                .setNeutralButton(R.string.ttl_close, null)
                                .setNegativeButton(R.string.ttl_cancel, new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int whichButton) {
                                        // This local name hides the field person inside the
                                        // handler; it is the tapped change record.
                                        PersonChanged person = chnArray.get(position);
                                        String url = "?gid=" + Main.gid + "&pid=" + person.pid +
                                                "&usr=" + person.usr + "&fld=" + person.fld;
                                        Log.d("myLogs", "cancel url=" + url);
                                        new WebDB().set_query("rl/rl_cancel_person", url);
                                        chnArray.remove(position);
                                        msgArray.remove(position);
                                        adapter.notifyDataSetChanged();
                                    }
                                })
                                .setPositiveButton(R.string.lbl_accept, new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int whichButton) {
                                        PersonChanged person = chnArray.get(position);
                                        String url = "?gid=" + Main.gid + "&pid=" + person.pid +
                                                "&usr=" + person.usr + "&fld=" + person.fld;
                                        Log.d("myLogs", "accept url=" + url);
                                        new WebDB().set_query("rl/rl_accept_person", url);
                                        chnArray.remove(position);
                                        msgArray.remove(position);
                                        adapter.notifyDataSetChanged();
                                    }
                                }).show();
                    });

                    // The outer dialog shows the list of changes; the inner dialog built on each
                    // tap acts on one row.
                    builder.setView(listView)
                            .setTitle("Деректер тізімі")
                            .setPositiveButton("Жабу", (dialog, which) -> dialog.dismiss())
                            .show();
                }
            } catch (JSONException e) {
                Log.e("myLogs", "JSON қатесі: " + e.getMessage());
            }

        });
    }

    /**
     * name must contain a colon, because parts[1] is read. The limit of -1 keeps a trailing empty
     * part, so "old:" gives an empty new value instead of a one-element array. For "A:B" the row
     * reads author, person, field text, then A as the old value and B as the new one.
     */
    private void addToArray(ArrayList<String> msgArray, String sUser, String sPerson, String name, String fldText) {
        String[] parts = name.split(":", -1);
        msgArray.add(sUser + " " + sPerson + " " + fldText + " " +  parts[0] +
                " мәнінен " + parts[1] + " деп өзгертті");
    }

    /**
     * Despite its name this opens a modal AlertDialog, not a Toast, telling the user that the
     * action needs a saved profile.
     */
    private void showToast() {
        new AlertDialog.Builder(requireContext())
                .setTitle(R.string.msg_attention)
                .setMessage(R.string.msg_action)
                .setPositiveButton(R.string.ttl_close, null)
                .show();
    }

    /**
     * Hides every change marker and then shows one for each field where the working copy differs
     * from the entry in Family.mainPersons. It compares only when the working copy was last
     * written by a user other than Main.user. Tribes compare as ids and text fields with equals.
     * The avatar marker depends only on a non-empty image name.
     */
    private void checkChanges() {
        ibNameChanged.setVisibility(View.GONE);
        ibTegiChanged.setVisibility(View.GONE);
        ibBirthdayChanged.setVisibility(View.GONE);
        ibDeathdayChanged.setVisibility(View.GONE);
        ibTribeChanged.setVisibility(View.GONE);
        ibDescrChanged.setVisibility(View.GONE);
        ibAvatarChanged.setVisibility(View.GONE);

        Person mainPerson = Family.mainPersons.get(id);
        if (this.person == null || mainPerson == null) return;

        if (this.person.usr != Main.user) {
            if (!this.person.aa.equals(mainPerson.aa))
                ibNameChanged.setVisibility(View.VISIBLE);
            if (!this.person.tegi.equals(mainPerson.tegi))
                ibTegiChanged.setVisibility(View.VISIBLE);
            if (!this.person.birthday.equals(mainPerson.birthday))
                ibBirthdayChanged.setVisibility(View.VISIBLE);
            if (!this.person.deathday.equals(mainPerson.deathday))
                ibDeathdayChanged.setVisibility(View.VISIBLE);
            if (this.person.tribe != mainPerson.tribe)
                ibTribeChanged.setVisibility(View.VISIBLE);
            if (!this.person.descr.equals(mainPerson.descr))
                ibDescrChanged.setVisibility(View.VISIBLE);

            if (!this.person.image.isEmpty())
                ibAvatarChanged.setVisibility(View.VISIBLE);
        }
    }


    /**
     * Shows a dialog about one pending change. It needs a working copy whose tmp is not 0 and an
     * author known locally; otherwise nothing happens. For the avatar marker it also shows the
     * uploaded image. The owner gets Accept, Cancel and Close, and every other user gets only
     * Close.
     */
    private void showChanges(View view) {
        if (this.person == null || person.tmp == 0) return;
        int usr = this.person.usr;
        Person usrPerson = Family.persons.get(usr);
        if (usrPerson == null) return;
        String message = getChangedText(this.person, usrPerson, view);
        final AlertDialog.Builder ad = new AlertDialog.Builder(requireContext())
                .setTitle(R.string.ttl_changed)
                .setMessage(message);

        if (view.getId() == R.id.ibAvatarChanged) {
            if(!this.person.image.isEmpty() && !this.person.image.equals("deleted")) {
                ImageView imageView = new ImageView(requireContext());

                // 450 by 600 pixels is the same 3:4 size that startCrop allows for uploads.
                int width = 450;
                int height = 600;
                imageView.setLayoutParams(new ViewGroup.LayoutParams(width, height));

                String url = Main.mainURL + "rl/uploads/" + Main.gid + "/" +
                        this.person.image;
                // The changing timestamp query makes each URL distinct, so Glide and HTTP caches
                // do not serve an older picture stored under the same file name.
                String urlWithTimestamp = url + "?timestamp=" + System.currentTimeMillis();
                Glide.with(imageView.getContext())
                        .load(urlWithTimestamp)
                        .into(imageView);
                ad.setView(imageView);
            }
        }

        if (Main.user == Main.dbOwner) {
            ad.setPositiveButton(R.string.lbl_accept, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int whichButton) {
                    int fld = getFld(view);
                    new WebDB().set_query("rl/rl_accept_person", "?gid=" + Main.gid +
                            "&pid=" + person.id + "&usr=" + person.usr + "&fld=" + fld);
                    // Accepting a tribe change (field code 5) sends one more query,
                    // rl_set_tribe_all, with the person's tribe id and the current time.
                    if (fld == 5) {
                        String time = Utils.getTime();
                        new WebDB().set_query("rl/rl_set_tribe_all", "?gid=" + Main.gid +
                                "&pid=" + person.id + "&tribe=" + person.tribe +
                                "&dt=" + time);
                    }
                    // Accepting copies the working values into the main copy; cancelling below
                    // copies the main values back.
                    setChanged(view, person);
                }
            });
            ad.setNegativeButton(R.string.ttl_cancel, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int whichButton) {
                    int fld = getFld(view);
                    new WebDB().set_query("rl/rl_cancel_person", "?gid=" + Main.gid +
                            "&pid=" + person.id + "&usr=" + person.usr + "&fld=" + fld);
                    restoreChanged(view, person);
                }
            });
            ad.setNeutralButton(getString(R.string.ttl_close), null);
        } else {
            ad.setPositiveButton(getString(R.string.ttl_close), null);
        }
        ad.show();
    }

    /**
     * Maps a marker view to the field code sent to the server: 1 name, 2 last name, 3 birthday, 4
     * death day, 5 tribe, 6 description, 7 avatar, and 0 for any other view.
     */
    private int getFld(View view) {
        if (view.getId() == R.id.ibNameChanged)
            return 1;
        if (view.getId() == R.id.ibTegiChanged)
            return 2;
        if (view.getId() == R.id.ibBirthDayChanged)
            return 3;
        if (view.getId() == R.id.ibDeathDayChanged)
            return 4;
        if (view.getId() == R.id.ibTribeChanged)
            return 5;
        if (view.getId() == R.id.ibDescrChanged)
            return 6;
        if (view.getId() == R.id.ibAvatarChanged)
            return 7;
        return 0;
    }

    /**
     * Builds the dialog text. The name prefix comes from the second argument, which showChanges
     * passes as the author of the change. The new value comes from the first argument and depends
     * on the tapped marker. The avatar and unknown markers return fixed texts at once. A null or
     * blank value reads as deleted; otherwise the value goes into the lbl_changed format.
     */
    private String getChangedText(Person newPerson, Person oldPerson, View view) {
        String person = oldPerson.getFullAA();
        String text;

        if (view.getId() == R.id.ibNameChanged)
            text = newPerson.aa;
        else if (view.getId() == R.id.ibTegiChanged)
            text = newPerson.tegi;
        else if (view.getId() == R.id.ibBirthDayChanged)
            text = newPerson.birthday;
        else if (view.getId() == R.id.ibDeathDayChanged)
            text = newPerson.deathday;
        else if (view.getId() == R.id.ibTribeChanged)
            text = Family.tribes.get(newPerson.tribe);
        else if (view.getId() == R.id.ibDescrChanged)
            text = newPerson.descr;
        else if (view.getId() == R.id.ibAvatarChanged)
            return person + " " + getString(R.string.lbl_changed_picture);
        else
            return person + " " + getString(R.string.lbl_change_not_found);

        if (text == null || text.trim().isEmpty())
            text = getString(R.string.lbl_deleted);
        else
            text = getString(R.string.lbl_changed, text);

        return person + " " + text;
    }

    /**
     * showChanges passes the fragment's own person, so the working copy keeps its values while the
     * main copy in Family.mainPersons takes the accepted value and the field shows it.
     * checkChanges then finds no difference and hides the marker.
     */
    private void setChanged(View view, Person initPerson) {
        Person mainPerson = Family.mainPersons.get(initPerson.id);
        int itemId = view.getId();

        if (itemId == R.id.ibNameChanged) {
            person.aa = initPerson.aa;
            if (mainPerson != null)
                mainPerson.aa = initPerson.aa;
            etAA.setText(initPerson.aa);
        } else if (itemId == R.id.ibTegiChanged) {
            person.tegi = initPerson.tegi;
            if (mainPerson != null)
                mainPerson.tegi = initPerson.tegi;
            etTegi.setText(initPerson.tegi);
        } else if (itemId == R.id.ibBirthDayChanged) {
            person.birthday = initPerson.birthday;
            if (mainPerson != null)
                mainPerson.birthday = initPerson.birthday;
            // Dates are stored as yyyy-MM-dd and shown in the form as dd.MM.yyyy.
            etBirthDay.setText(Utils.toDDMMYYYY(initPerson.birthday));
        } else if (itemId == R.id.ibDeathDayChanged) {
            person.deathday = initPerson.deathday;
            if (mainPerson != null)
                mainPerson.deathday = initPerson.deathday;
            etDeathDay.setText(Utils.toDDMMYYYY(initPerson.deathday));
        } else if (itemId == R.id.ibTribeChanged) {
            person.tribe = initPerson.tribe;
            if (mainPerson != null)
                mainPerson.tribe = initPerson.tribe;
            acTribe.setText(Family.tribes.get(initPerson.tribe));
        } else if (itemId == R.id.ibDescrChanged) {
            person.descr = initPerson.descr;
            if (mainPerson != null)
                mainPerson.descr = initPerson.descr;
            etDescr.setText(initPerson.descr);
        } else if (itemId == R.id.ibAvatarChanged) {
            // Loads the accepted image by its stored file name, with a timestamp query so no
            // cached copy is used, and shows the placeholder text only if loading fails.
            if(!initPerson.image.isEmpty()) {
                String url = Main.mainURL + "rl/uploads/" + Main.gid + "/" +
                        initPerson.image;
                String urlWithTimestamp = url + "?timestamp=" + System.currentTimeMillis();
                Glide.with(ivAvatar.getContext())
                        .load(urlWithTimestamp)
                        .listener(new RequestListener<Drawable>() {
                            @Override
                            public boolean onLoadFailed(@Nullable GlideException e, Object model,
                                                        Target<Drawable> target, boolean isFirstResource) {
                                tvAvatar.setVisibility(View.VISIBLE);
                                return false;
                            }

                            @Override
                            public boolean onResourceReady(Drawable resource, Object model,
                                                           Target<Drawable> target, DataSource dataSource,
                                                           boolean isFirstResource) {
                                tvAvatar.setVisibility(View.INVISIBLE);
                                return false;
                            }
                        })
                        .into(ivAvatar);
            }
            // Clearing the image name is what makes checkChanges hide the avatar marker
            // afterwards.
            initPerson.image = "";
        }
        checkChanges();
    }

    /**
     * Undoes a pending change: each handled field takes its value back from Family.mainPersons
     * when a main copy exists, and the form shows it again. Only the six text, date and tribe
     * markers have a branch; for the avatar marker only checkChanges runs.
     */
    private void restoreChanged(View view, Person initPerson) {
        Person mainPerson = Family.mainPersons.get(initPerson.id);
        int itemId = view.getId();

        if (itemId == R.id.ibNameChanged) {
            if (mainPerson != null)
                initPerson.aa = mainPerson.aa;
            etAA.setText(initPerson.aa);
        } else if (itemId == R.id.ibTegiChanged) {
            if (mainPerson != null)
                initPerson.tegi = mainPerson.tegi;
            etTegi.setText(initPerson.tegi);
        } else if (itemId == R.id.ibBirthDayChanged) {
            if (mainPerson != null)
                initPerson.birthday = mainPerson.birthday;
            etBirthDay.setText(Utils.toDDMMYYYY(initPerson.birthday));
        } else if (itemId == R.id.ibDeathDayChanged) {
            if (mainPerson != null)
                initPerson.deathday = mainPerson.deathday;
            etDeathDay.setText(Utils.toDDMMYYYY(initPerson.deathday));
        } else if (itemId == R.id.ibTribeChanged) {
            if (mainPerson != null)
                initPerson.tribe = mainPerson.tribe;
            acTribe.setText(Family.tribes.get(initPerson.tribe));
        } else if (itemId == R.id.ibDescrChanged) {
            if (mainPerson != null)
                initPerson.descr = mainPerson.descr;
            etDescr.setText(initPerson.descr);

        }
        checkChanges();
    }

    /**
     * Opens a fixed web address in a browser activity.
     */
    public void onClickInternet(View v) {
        Intent browse = new Intent(Intent.ACTION_VIEW,
                Uri.parse("http://developer.android.com"));

        startActivity(browse);
    }

    /**
     * Opens the gallery at once if the read permission is already granted; otherwise a permission
     * request is made and onRequestPermissionsResult opens the gallery after the grant.
     */
    private void GetImageFromGallery() {
        if (checkAndRequestPermissions(PERMISSION_FOR_GALLERY)) {
            openGallery();
        }
    }

    /**
     * Same pattern as the gallery: the camera opens now if permitted, or later from
     * onRequestPermissionsResult.
     */
    private void GetImageFromCamera() {
        if (checkAndRequestPermissions(PERMISSION_FOR_CAMERA)) {
            openCamera();
        }
    }

    /**
     * Returns true when the needed permissions are already granted. Otherwise it starts the
     * request and returns false, and onRequestPermissionsResult continues the flow. The gallery
     * permission depends on the SDK level: READ_MEDIA_IMAGES on 33 and up, READ_EXTERNAL_STORAGE
     * on 29 to 32, and read plus write storage below 29. A selector that matches neither branch
     * returns true.
     */
    private boolean checkAndRequestPermissions(int fromWhere) {

        if (fromWhere == PERMISSION_FOR_GALLERY) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) { // Android 13+
                if (ContextCompat.checkSelfPermission(requireContext(), Manifest.permission.READ_MEDIA_IMAGES)
                        != PackageManager.PERMISSION_GRANTED) {
                    requestPermissions(new String[]{Manifest.permission.READ_MEDIA_IMAGES}, REQUEST_CODE_PERMISSION);
                    return false;
                }
            } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) { // Android 10+
                if (ContextCompat.checkSelfPermission(requireContext(), Manifest.permission.READ_EXTERNAL_STORAGE)
                        != PackageManager.PERMISSION_GRANTED) {
                    requestPermissions(new String[]{Manifest.permission.READ_EXTERNAL_STORAGE}, REQUEST_CODE_PERMISSION);
                    return false;
                }
            } else { // Android 9 және төмен
                if (ContextCompat.checkSelfPermission(requireContext(), Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED ||
                        ContextCompat.checkSelfPermission(requireContext(), Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                    requestPermissions(new String[]{Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE}, REQUEST_CODE_PERMISSION);
                    return false;
                }
            }
        } else if (fromWhere == PERMISSION_FOR_CAMERA) {
            if (ContextCompat.checkSelfPermission(requireContext(), Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
                requestPermissions(new String[]{Manifest.permission.CAMERA}, REQUEST_CODE_CAMERA_PERMISSION);
                return false;
            }
        }
        return true;
    }

    /**
     * Continues the flow started by checkAndRequestPermissions. Only the first grant result is
     * checked, so in the two-permission request for old devices only the read permission decides.
     * A refusal shows a short toast.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == REQUEST_CODE_PERMISSION) {
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                openGallery();
            } else {
                Toast.makeText(requireContext(), R.string.ttl_permission_required, Toast.LENGTH_SHORT).show();
            }
        } else if (requestCode == REQUEST_CODE_CAMERA_PERMISSION) {
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                openCamera();
            } else {
                Toast.makeText(requireContext(), R.string.ttl_permission_required_for_camera, Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * Asks any picker activity for an image from external storage; the result comes back under
     * IMAGE_SELECT.
     */
    private void openGallery() {
        Intent pick = new Intent(Intent.ACTION_PICK, android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        startActivityForResult(pick, IMAGE_SELECT);
    }

    /**
     * Starts the camera app without an output Uri, so the result carries only a small bitmap in
     * the "data" extra. resolveActivity checks that some app can handle the intent before it
     * starts.
     */
    private void openCamera() {
        Intent in = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        if (in.resolveActivity(requireActivity().getPackageManager()) != null) {
            startActivityForResult(in, IMAGE_CAPTURE);
        } else {
            Toast.makeText(requireContext(), getString(R.string.ttl_camera_app_not_found), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Results that are not RESULT_OK are ignored. A gallery pick goes to startCrop first and comes
     * back here under UCrop.REQUEST_CROP; a camera shot is used as it is. In both paths the bitmap
     * is shown, kept in avatarBitmap, and uploaded at once only when a group id and a person
     * exist; otherwise savePerson uploads it later.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case UCrop.REQUEST_CROP:
                    // UCrop-тен кесілген суретті алыңыз
                    final Uri resultUri = UCrop.getOutput(data);
                    try {
                        // Кесілген суретті ImageView-ге орнатыңыз
                        Bitmap bitmap = MediaStore.Images.Media.getBitmap(requireActivity().getContentResolver(), resultUri);
                        // Keeping the bitmap lets savePerson upload it again after each save,
                        // which covers a person that did not exist yet when the photo was taken.
                        avatarBitmap = bitmap;
                        tvAvatar.setVisibility(View.INVISIBLE);

                        Glide.with(ivAvatar.getContext())
                                .load(bitmap)
                                .fitCenter()
                                .listener(new RequestListener<Drawable>() {
                                    @Override
                                    public boolean onLoadFailed(@Nullable GlideException e, Object model,
                                                                Target<Drawable> target, boolean isFirstResource) {
                                        tvAvatar.setVisibility(View.VISIBLE);
                                        return false;
                                    }

                                    @Override
                                    public boolean onResourceReady(Drawable resource, Object model,
                                                                   Target<Drawable> target, DataSource dataSource,
                                                                   boolean isFirstResource) {
                                        tvAvatar.setVisibility(View.INVISIBLE);
                                        return false;
                                    }
                                })
                                .into(ivAvatar);
                        if (Main.gid > 0 && person != null)
                            saveImage(bitmap);
                        // Stops the next fillForm from loading the server image over the bitmap
                        // just shown.
                        needImageLoad = false;
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                    break;
                case IMAGE_SELECT:
                    if (data != null) {
                        // Таңдалған суреттің Uri-ін алу
                        uri = data.getData();
                        // Keeps onResume from refilling the form when the crop screen returns.
                        refreshForm = false; // Формаға автоматты refresh-ті тоқтату

                        // UCrop арқылы суретті кесуді бастау
                        startCrop(uri);
                    }
                    break;
                case IMAGE_CAPTURE:
                    // The camera intent had no output Uri, so the photo arrives as a bitmap in the
                    // "data" extra.
                    Bitmap bitmap = (Bitmap) data.getExtras().get("data");
                    avatarBitmap = bitmap;
                    Glide.with(ivAvatar.getContext())
                            .load(bitmap)
                            .fitCenter()
                            .listener(new RequestListener<Drawable>() {
                                @Override
                                public boolean onLoadFailed(@Nullable GlideException e, Object model,
                                                            Target<Drawable> target, boolean isFirstResource) {
                                    tvAvatar.setVisibility(View.VISIBLE);
                                    return false;
                                }

                                @Override
                                public boolean onResourceReady(Drawable resource, Object model,
                                                               Target<Drawable> target, DataSource dataSource,
                                                               boolean isFirstResource) {
                                    tvAvatar.setVisibility(View.INVISIBLE);
                                    return false;
                                }
                            })
                            .into(ivAvatar);
                    if (Main.gid > 0 && person != null)
                        saveImage(bitmap);
                    needImageLoad = false;
                    break;
                case AEULET_TREE:
                    // The "id" extra defaults to -1 when the result does not carry it, and the
                    // value is passed to openTab unchanged.
                    int aeuletPrsId = data.getIntExtra("id", -1);
                    openTabInterface.openTab(aeuletPrsId, true, 0);
                    break;
            }
        }
    }

    /**
     * Crops the picked image to a 3:4 ratio with at most 450 by 600 pixels. The output goes to one
     * fixed file in the cache directory, replaced on every crop. Passing this fragment to start()
     * sends the result to onActivityResult under UCrop.REQUEST_CROP.
     */
    private void startCrop(Uri sourceUri) {
        // Вырезанное изображение будет сохранено во временный файл
        Uri destinationUri = Uri.fromFile(new File(requireActivity().getCacheDir(), "sample_cropped_image.png"));

        UCrop.of(sourceUri, destinationUri)
                .withAspectRatio(3, 4)
                .withMaxResultSize(450, 600) // Максимальные размеры результата
                .start(requireContext(), PersonEditFragment.this);
    }

    /**
     * Uploads the bitmap as a PNG, base64-encoded, in a form POST with the group id, the
     * fragment's id and the user field. The user field is 0 when the database owner uploads and
     * Main.user otherwise. The upload callbacks run on OkHttp's thread and post their toasts to
     * the UI thread. The change message is sent right after the call is queued, without waiting
     * for the upload.
     */
    private void saveImage(Bitmap bitmap) {
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        // PNG is lossless, so the quality value of 100 has no effect on the output.
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, baos);
        byte[] imageBytes = baos.toByteArray();

        // Base64.DEFAULT inserts line breaks into the encoded text.
        String base64Image = Base64.encodeToString(imageBytes, Base64.DEFAULT);
        int usr = (Main.user == Main.dbOwner) ? 0: Main.user;

        FormBody.Builder formBuilder = new FormBody.Builder()
                .add("image", base64Image)
                .add("gid", String.valueOf(Main.gid))
                .add("pid", String.valueOf(id))
                .add("usr", String.valueOf(usr));

        RequestBody formBody = formBuilder.build();

        Request request = new Request.Builder()
                .url(Main.mainURL + "rl/rl_upload_image.php")
                .post(formBody)
                .build();

        OkHttpClient client = new OkHttpClient();
        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                e.printStackTrace();
                requireActivity().runOnUiThread(() -> {
                    Toast.makeText(requireActivity(), "Upload failed!", Toast.LENGTH_SHORT).show();
                });
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // Обработка успешного ответа
                response.close();
                if (response.isSuccessful()) {
                    requireActivity().runOnUiThread(() -> {
                        Toast.makeText(requireActivity(), "Upload successful!", Toast.LENGTH_SHORT).show();
                    });
                }
            }
        });

        // Uses person, so it needs a loaded person; both callers check for one or have just saved
        // one.
        Family.sendMsg(person.id, 0, Utils.kimning(person.getFullAA()) + " " +
                getString(R.string.lbl_changed_picture));
    }

    /**
     * After the user confirms, clears the avatar view, shows the placeholder text and asks the
     * server to delete the image with the current time and the user field (0 for the owner).
     * avatarBitmap is cleared so a later save does not upload the old photo again.
     */
    private void deleteImage() {

        new AlertDialog.Builder(requireContext())
                .setTitle(getString(R.string.msg_attention))
                .setMessage(R.string.lbl_accept_delete_picture)
                .setNegativeButton(R.string.lbl_no, null)
                .setPositiveButton(R.string.lbl_yes, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        ivAvatar.setImageDrawable(null);
                        tvAvatar.setVisibility(View.VISIBLE);
                        String time = Utils.getTime();
                        int usr = (Main.user != Main.dbOwner) ? Main.user: 0;
                        new WebDB().set_query("rl/rl_del_image", "?gid=" + Main.gid + "&pid=" + id +
                                "&usr=" + usr + "&dt=" + time);
                        avatarBitmap = null;
                   }
                })
                .show();
    }

    /**
     * checkPerson throws PersonCheckException on the first invalid field, which ends the save
     * before any data is written; callers have to expect that exception. Without a group id,
     * saving happens asynchronously in WebGid.onPostExecute after the server returns one;
     * otherwise it is immediate.
     */
    public void checkAndSavePerson() {
        hideKeyboard();
        checkPerson();
        if (Main.gid == 0) {
            isFirstSaving = true;
            createGid();
        }
        else {
            savePerson();
            personEditInterface.setPrsIdFromEdit(person.id);
            personEditInterface.showSaveMenu(false);
        }
    }

    /**
     * Requests a new group id, sending a random UUID with the whitespace-free name and the
     * birthday converted to yyyy-MM-dd. The name and birthday are passed on to the task so it can
     * store them as login data.
     */
    private void createGid() {
        String aa = etAA.getText().toString();
        aa = aa.replaceAll("\\s", "");
        String birthday = Utils.normalizeDate(etBirthDay.getText().toString());
        birthday = Utils.toYYYYMMDD(birthday);
        String query = "?guid=" + UUID.randomUUID().toString() + "&name=" + aa +
                "&birthday=" + birthday;
        new WebGid().execute("rl/rl_get_guid", query, aa, birthday);
    }

    /**
     * Fetches the group id on a background thread and finishes the first save on the UI thread.
     * The arguments are, in order: endpoint path, query string, login name, birthday.
     */
    class WebGid extends AsyncTask<String, Void, String> {
        String aa, birthday;

        /**
         * Builds mainURL + path + ".php" + query. It returns the trimmed response body, or null
         * when the status is not successful, the body is missing or an IOException happens.
         */
        @Override
        protected String doInBackground(String... query) {
            String url = Main.mainURL + query[0] + ".php" + query[1];
            aa = query[2];
            birthday = query[3];
            Log.d("myLogs", "WebDB.url=" + url);
            String result = "";
            OkHttpClient client = new OkHttpClient();
            Request request = new Request.Builder()
                    .url(url)
                    .build();

            try (Response response = client.newCall(request).execute()) {
                if (!response.isSuccessful()) throw new IOException("Қате код: " + response.code());

                // Жауапты қабылдау
                ResponseBody responseBody = response.body();
                if (responseBody != null) {
                    result = responseBody.string().trim();
                    return result;
                }
            } catch (IOException e) {
                Log.d("myLogs", "WebDB қатесі =" + e.getMessage());
            }
            return null;
        }


        /**
         * Runs on the UI thread. The body must parse as an integer: "42" sets Main.gid to 42,
         * while non-numeric text is logged and nothing is saved. Only a positive id stores the
         * login data and calls savePerson.
         */
        @Override
        protected void onPostExecute(String result) {
            if (result == null) {
                Log.d("myLogs", "Жауап жоқ немесе бос!");
                return;
            }

            try {
                Main.gid = Integer.parseInt(result.trim());
            } catch (Exception e) {
                Log.d("myLogs", "parse error " + e.getMessage());
                return;
            }

            if (Main.gid > 0) {
                SharedPreferences.Editor editor = pref.edit();
                editor.putInt("GID", Main.gid);
                editor.putString("LOGIN", aa);
                editor.putString("BIRTHDAY", birthday);
                // The saved person becomes the database owner only when the local map holds
                // exactly one person.
                if (person != null && Family.persons.size() == 1)
                    editor.putInt("DB_OWNER", person.id);
                editor.apply();
                savePerson();
                personEditInterface.setPrsIdFromEdit(person.id);
            }
        }
    }

    public void setId(int id) {
        this.id = id;
    }

    /**
     * Closes the soft keyboard using the fragment root's window token; nothing happens when the
     * view no longer exists.
     */
    private void hideKeyboard() {
        View view = getView();
        if (view != null) {
            InputMethodManager imm = (InputMethodManager) requireContext().getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    /**
     * Pops the last id from arHistory and opens that tab. With history [5, 9], a back press sets
     * id to 9 and leaves [5]. The form is refilled only for a positive id that exists in
     * Family.persons. An empty history does nothing.
     */
    public void onBackClick() {
        int historySize = arHistory.size();
        if (historySize > 0) {
            id = arHistory.get(historySize - 1);
            arHistory.remove(historySize - 1);

            openTabInterface.openTab(id, false, 0);
            if (id > 0) {
                person = Family.persons.get(id);
                if (person != null) {
                    fillForm();
                }
            }
        }
    }

    public int getHistorySize() {
        return arHistory.size();
    }

    /**
     * True when any field differs from its snapshot; the watchers pass this to showSaveMenu.
     */
    private boolean isChanged() {
        return (flName || flTegi || flBirthDay || flDeathDay || flTribe || flSex || flDescr);
    }

    /**
     * Switches the form to another person. With add2History the current id is pushed first, so
     * from id 5 setPersonId(9, true, …) leaves history [5] and id 9. The person is looked up
     * again, and the form is refilled only when refreshFormFlag is set.
     */
    public void setPersonId(int pid, boolean add2History, boolean refreshFormFlag) {
        if (add2History) {
            arHistory.add(id);
        }
        this.id = pid;
        person = Family.persons.get(id);
        if (refreshFormFlag)
            fillForm();
    }

    /**
     * Logs the current call stack, keeping only frames whose class name starts with the app's
     * package prefix; the empty line separates successive dumps in the log.
     */
    public static void printProjectStackTrace() {
        // Get the entire stack trace
        StackTraceElement[] stackTraceElements = Thread.currentThread().getStackTrace();

        // Log the project-related stack trace
        Log.d("myLogs", "");
        for (StackTraceElement element : stackTraceElements) {
            if (element.getClassName().startsWith("kz.lanralia.rl")) {
                Log.d("myLogs", element.toString());
            }
        }
    }

    /**
     * Copies the person into every widget and takes the old* snapshots that the watchers compare
     * against. It also works out age, gender label, family-line label, birthday notices and hints,
     * then runs checkChanges and clears all dirty flags, so a freshly loaded form shows no save
     * menu.
     */
    @SuppressLint({"SimpleDateFormat", "DefaultLocale"})
    public void fillForm() {
        if (person == null) return;

        // Sets the snapshot and the field text in one assignment, so both always start from the
        // same value.
        etAA.setText(oldAA = person.aa);
        etAA.setError(null);

        oldDescr = (person.descr == null) ? "" : person.descr;
        etDescr.setText(oldDescr);
        etDescr.setError(null);

        etTegi.setText(oldTegi = person.tegi);
        etTegi.setError(null);

        // "0000-00-00" is the stored form of "no date" and shows as an empty field.
        if (person.birthday != null && person.birthday.equals("0000-00-00"))
            oldBirthDay = "";
        else {
            oldBirthDay = Utils.toDDMMYYYY(person.birthday);
        }
        etBirthDay.setText(oldBirthDay);
        etBirthDay.setError(null);

        if (person.deathday != null && person.deathday.equals("0000-00-00"))
            oldDeathDay = "";
        else
            oldDeathDay = Utils.toDDMMYYYY(person.deathday);
        // A non-empty death date turns on the line drawn over the avatar.
        ivAvatar.setShouldDrawLine(!oldDeathDay.isEmpty());

        if (!oldDeathDay.trim().isEmpty()) {
            etDeathDay.setText(oldDeathDay);
            etDeathDay.setError(null);
            ivDeathday.setVisibility(View.VISIBLE);
            tvDeathday.setVisibility(View.VISIBLE);
            etDeathDay.setVisibility(View.VISIBLE);
        } else {
            etDeathDay.setText("");
            etDeathDay.setError(null);
            ivDeathday.setVisibility(View.GONE);
            tvDeathday.setVisibility(View.GONE);
            etDeathDay.setVisibility(View.GONE);
            ibDeathdayChanged.setVisibility(View.GONE);
        }

        // Age is the number of whole years from the stored yyyy-MM-dd birthday to today: a
        // birthday ten years and one day ago gives 10, one day short of ten years gives 9. If the
        // date is missing or cannot be parsed, age stays 0.
        int age = 0;
        try {
            // Формат жыл-ай-күн болғандықтан, осыны көрсетеміз
            DateTimeFormatter formatter = DateTimeFormatter.ofPattern("yyyy-MM-dd");
            LocalDate birthday = LocalDate.parse(person.birthday, formatter);

            // Бүгінге дейінгі толық жылдар саны
            Period period = Period.between(birthday, LocalDate.now());
            age = period.getYears();
        } catch (Exception e) {
            e.printStackTrace();
        }

        oldSex = person.sex;
        // The label set depends on age: above Main.minAge the adult labels are used, otherwise the
        // child labels. person.sex is used directly as the index into the array.
        String sSex = (age > Main.minAge) ? getResources().getStringArray(R.array.sex)[person.sex] :
                getResources().getStringArray(R.array.sex_kid)[person.sex];

        tvGender.setText(sSex);
        if (person.sex == Person.SEX_MALE)
            tvGender.setTextColor(getResources().getColor(R.color.colorPrimary));
        else
            tvGender.setTextColor(getResources().getColor(R.color.colorRed));

        fSex = true;

        // Reloads the server image unless a freshly picked bitmap is showing; the flag is then
        // reset, so only this one reload is skipped.
        if (Main.gid > 0 && needImageLoad)
            loadImage(person, id);
        needImageLoad = true;

        acTribe.setText(oldTribeName = person.getTribeName());
        if (arHistory.size() > 0)
            personEditInterface.showHomeMenu();
        else
            personEditInterface.hideHomeMenu();

        // The family-line label names the main parent; when there is none or it is not found
        // locally, the person's own name is used.
        int mainParent = Person.getMainParent(person.id);

        if (person.sex == Person.SEX_FEMALE) { // a woman with a single spouse takes the spouse's main parent
            Person woman = Family.persons.get(person.id);
            if (woman != null && woman.spouses.size() == 1) {
                int husbandId = woman.spouses.iterator().next();
                mainParent = Person.getMainParent(husbandId);
            }
        }

        String mess;
        if (mainParent > 0) {
            Person mainParentPerson = Family.persons.get(mainParent);
            if (mainParentPerson != null) {
                mess = getString(R.string.lbl_aeuleti, mainParentPerson.aa);
            } else
                mess = getString(R.string.lbl_aeuleti, person.aa);
        } else
            mess = getString(R.string.lbl_aeuleti, person.aa);
        tvAeuletName.setText(mess);


        // Compares today as "dd.MM" with the first five characters of the dd.MM.yyyy birthday.
        // When they differ, both are rebuilt as "MM.dd": substring(3, 6) gives "MM." and
        // substring(0, 2) gives "dd". Day 25 of month 03 becomes "03.25". On day 10 of that month
        // today reads "03.10": the "03." prefixes match and "03.10" sorts before "03.25", so the
        // label for a birthday still ahead this month is shown.
        if (person.birthday != null && !person.birthday.isEmpty()) {
            tvAge.setVisibility(View.VISIBLE);
            tvAge.setText(requireContext().getString(R.string.label_birthday, String.valueOf(age)));

            Calendar now = Calendar.getInstance(java.util.Locale.getDefault());
            SimpleDateFormat month_date = new SimpleDateFormat("yyyy-MM-dd", java.util.Locale.getDefault());
            month_date.applyLocalizedPattern("dd.MM");
            String today = month_date.format(now.getTime());
            String dmy = Utils.toDDMMYYYY(person.birthday);
            String bd = dmy.substring(0, 5);

            if (today.equals(bd)) {
                tvAgeText.setText(requireContext().getString(R.string.label_today_birthday));
                tvAgeText.setVisibility(View.VISIBLE);
            } else {
                bd = dmy.substring(3, 6) + dmy.substring(0, 2);
                month_date.applyLocalizedPattern("MM.dd");
                String now_monthDay = month_date.format(now.getTime());

                if (now_monthDay.substring(0, 3).equals(bd.substring(0, 3)) && now_monthDay.compareTo(bd) < 0) {
                    tvAgeText.setText(R.string.label_birthday_in_current_month);
                    tvAgeText.setVisibility(View.VISIBLE);
                } else
                    tvAgeText.setVisibility(View.INVISIBLE);
            }
        } else {
            tvAge.setVisibility(View.INVISIBLE);
            tvAgeText.setVisibility(View.INVISIBLE);
        }

        if (person.info != null && !person.info.isEmpty()) {
            tvInfo.setText(person.info);
            tvInfo.setVisibility(View.VISIBLE);
        } else
            tvInfo.setVisibility(View.GONE);

        // checkChanges runs before the flags are cleared; it reads only the person objects, not
        // the flags.
        checkChanges();
        flBirthDay = flDeathDay = flDescr = flName = flTribe = flSex = flTegi = false;

        // With no group id the first-save hint is shown whatever the preference says, which is why
        // tvHintHide stores its choice only after a group id exists.
        if (Main.gid == 0) {
            tvHint.setVisibility(View.VISIBLE);
            tvHintHide.setVisibility(View.VISIBLE);
            tvHint.setText(R.string.hint_first_save);
        } else if (pref.getBoolean("SHOW_PERSON_EDIT_HINT", true)) {
            tvHint.setVisibility(View.VISIBLE);
            tvHintHide.setVisibility(View.VISIBLE);
            tvHint.setText(R.string.hint_add_persons);
        } else {
            tvHint.setVisibility(View.GONE);
            tvHintHide.setVisibility(View.GONE);
        }
    }

    /**
     * Picks the avatar URL. When a pending change exists (tmp not 0) with a non-empty image name,
     * it loads the per-user file gid_id_user.png; the name "deleted" leaves the URL empty, so only
     * the placeholder shows. Otherwise it loads the shared file gid_id.png. The timestamp query
     * keeps caches from serving an older image under the same name.
     */
    private void loadImage(Person currentPerson, int id) {
        String url = "";
        if (currentPerson.tmp != 0 && currentPerson.image != null && !currentPerson.image.isEmpty()) {
            if (!currentPerson.image.equals("deleted"))
                url = Main.mainURL + "rl/uploads/" + Main.gid + "/" +
                        Main.gid + "_" + id + "_" + Main.user + ".png";
        } else {
            url = Main.mainURL + "rl/uploads/" + Main.gid + "/" +
                    Main.gid + "_" + id + ".png";
        }

        if (!url.isEmpty()) {
            String urlWithTimestamp = url + "?timestamp=" + System.currentTimeMillis();
            Glide.with(ivAvatar.getContext())
                    .load(urlWithTimestamp)
                    .listener(new RequestListener<Drawable>() {
                        @Override
                        public boolean onLoadFailed(@Nullable GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                            // Ошибка загрузки изображения
                            tvAvatar.setVisibility(View.VISIBLE);
                            return false; // false позволяет Glide продолжить отображение ошибки
                        }

                        @Override
                        public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                            // Изображение успешно загружено
                            tvAvatar.setVisibility(View.INVISIBLE);
                            return false; // false позволяет Glide продолжить отображение изображения
                        }
                    })
                    .into(ivAvatar);
        } else {
            tvAvatar.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Validates the form in a fixed order and stops at the first failure: it sets an error on the
     * widget, moves focus there and throws PersonCheckException. Name and last name are checked
     * without whitespace; the last name is optional. Sex is required on first entry. The birthday
     * must parse and not lie after today, and it must keep the age gaps to parents and children
     * within Main.minAge and Main.maxAge. On success the normalized birthday is written back into
     * the field.
     */
    private void checkPerson() {
        String name = etAA.getText().toString();
        name = name.replaceAll("\\s", "");

        if (name.isEmpty()) {
            etAA.setError(getString(R.string.err_name_empty));
            etAA.requestFocus();
            throw new PersonCheckException();
        }
        if (name.length() < Main.minNameLength) {
            etAA.setError(getString(R.string.msg_name_too_short));
            etAA.requestFocus();
            throw new PersonCheckException();
        }
        if (!Utils.checkAA(name)) {
            etAA.setError(getString(R.string.msg_err_name));
            etAA.requestFocus();
            throw new PersonCheckException();
        }

        String lastname = etTegi.getText().toString();
        lastname = lastname.replaceAll("\\s", "");
        if (lastname.length() > 0) {
            if (lastname.length() < Main.minNameLength) {
                etTegi.setError(getString(R.string.err_lastname_too_short));
                etTegi.requestFocus();
                throw new PersonCheckException();
            }
            if (!Utils.checkAA(lastname)) {
                etTegi.setError(getString(R.string.err_lastname));
                etTegi.requestFocus();
                throw new PersonCheckException();
            }
        }

        if (Main.firstEnter) {
            iSex = spSex.getSelectedItemPosition();
            // Spinner position 0 counts as "not selected".
            if (iSex == 0) {
                tvSex.setError("");
                tvSex.setText(getString(R.string.err_sex_not_selected));
                tvSex.setTextColor(getResources().getColor(R.color.colorRed));
                spSex.requestFocus();

                throw new PersonCheckException();
            }
        }

        String birthday = etBirthDay.getText().toString().trim();
        if (birthday.isEmpty()) {
            etBirthDay.setError(getString(R.string.err_birthday_empty));
            etBirthDay.requestFocus();
            throw new PersonCheckException();
        }

        // A birthday with no dot fails here, before normalizeDate is called.
        if (!birthday.contains(".")) {
            etBirthDay.setError(getString(R.string.err_birthday_dot_missing));
            etBirthDay.requestFocus();
            throw new PersonCheckException();
        }

        // Нормализация через Utils
        String normalizedDate = Utils.normalizeDate(birthday);
        String db_birthday = Utils.toYYYYMMDD(normalizedDate);

        // An empty result from toYYYYMMDD means the date could not be turned into yyyy-MM-dd.
        if (db_birthday.equals("")) {
            etBirthDay.setError(getString(R.string.err_birthday_error));
            etBirthDay.requestFocus();
            throw new PersonCheckException();
        }

        String today = Utils.today("yyyy-MM-dd");

        // Both strings are yyyy-MM-dd, so comparing them as text gives the same order as the dates
        // themselves.
        if (today.compareTo(db_birthday) < 0) {
            etBirthDay.setError(getString(R.string.err_birthday));
            etBirthDay.requestFocus();
            throw new PersonCheckException();
        }

        etBirthDay.setText(normalizedDate);

        // A person not yet in the map has no parents or children to check against.
        if (person == null) return;
        int birthyear = Integer.parseInt(db_birthday.substring(0, 4));
        int age = 0;
        String parentBirthYear;

        // A parent's year is the first four characters of the stored date. The person may not be
        // born before the parent, and the gap must lie between Main.minAge and Main.maxAge; a gap
        // of 15 years fails whenever Main.minAge is 16 or more.
        if (person.father > 0) {
            Person father = Family.persons.get(person.father);
            if (father != null && father.birthday != null) {
                parentBirthYear = father.birthday.trim();
                if (!parentBirthYear.isEmpty()) {
                    age = (parentBirthYear.length() > 3) ? Integer.parseInt(parentBirthYear.substring(0, 4)) : 0;
                    if (birthyear < age) {
                        etBirthDay.setError(getString(R.string.err_father_birthday));
                        etBirthDay.requestFocus();
                        throw new PersonCheckException();
                    }
                    age = birthyear - age;
                    if (age < Main.minAge) {
                        etBirthDay.setError(getString(R.string.err_birthday_min, String.valueOf(Main.minAge)));
                        etBirthDay.requestFocus();
                        throw new PersonCheckException();
                    }
                    if (age > Main.maxAge) {
                        etBirthDay.setError(getString(R.string.err_birthday_max, String.valueOf(Main.maxAge)));
                        etBirthDay.requestFocus();
                        throw new PersonCheckException();
                    }
                }
            }
        }

        if (person.mother > 0) {
            Person mother = Family.persons.get(person.mother);
            if (mother != null && mother.birthday != null) {
                parentBirthYear = mother.birthday.trim();
                if (!parentBirthYear.isEmpty()) {
                    age = (parentBirthYear.length() > 3) ? Integer.parseInt(parentBirthYear.substring(0, 4)) : 0;
                    if (birthyear < age) {
                        etBirthDay.setError(getString(R.string.err_mother_birthday));
                        etBirthDay.requestFocus();
                        throw new PersonCheckException();
                    }
                    age = birthyear - age;
                    if (age < Main.minAge) {
                        etBirthDay.setError(getString(R.string.err_birthday_min, String.valueOf(Main.minAge)));
                        etBirthDay.requestFocus();
                        throw new PersonCheckException();
                    }
                    if (age > Main.maxAge) {
                        etBirthDay.setError(getString(R.string.err_birthday_max, String.valueOf(Main.maxAge)));
                        etBirthDay.requestFocus();
                        throw new PersonCheckException();
                    }
                }
            }
        }

        // The earliest child, found by the smallest date string, has to be at least Main.minAge
        // younger; the latest child, checked below, has to be at most Main.maxAge younger, and
        // both bounds are applied to each of the two.
        Person[] arChildren = person.getChildren();
        if (arChildren != null && arChildren.length > 0) {
            Person child = arChildren[0];
            for (Person prs : arChildren) {
                if (child.birthday.compareTo(prs.birthday) > 0)
                    child = prs;
            }
            parentBirthYear = child.birthday.trim();
            if (!parentBirthYear.isEmpty()) {
                age = (parentBirthYear.length() > 3) ? Integer.parseInt(parentBirthYear.substring(0, 4)) : 0;
                if (age < birthyear) {
                    etBirthDay.setError(getString(R.string.err_child_birthday));
                    etBirthDay.requestFocus();
                    throw new PersonCheckException();
                }
                age = age - birthyear;
                if (age < Main.minAge) {
                    etBirthDay.setError(getString(R.string.err_birthday_min, String.valueOf(Main.minAge)));
                    etBirthDay.requestFocus();
                    throw new PersonCheckException();
                }
                if (age > Main.maxAge) {
                    etBirthDay.setError(getString(R.string.err_birthday_max, String.valueOf(Main.maxAge)));
                    etBirthDay.requestFocus();
                    throw new PersonCheckException();
                }
            }

            // With a single child the earliest and latest child are the same, so the second check
            // would repeat the first.
            if (arChildren.length == 1) return;

            child = arChildren[0];
            for (Person prs : arChildren) {
                if (child.birthday.compareTo(prs.birthday) < 0)
                    child = prs;
            }
            parentBirthYear = child.birthday.trim();
            if (!parentBirthYear.isEmpty()) {
                age = (parentBirthYear.length() > 3) ? Integer.parseInt(parentBirthYear.substring(0, 4)) : 0;
                if (age < birthyear) {
                    etBirthDay.setError(getString(R.string.err_child_birthday));
                    etBirthDay.requestFocus();
                    throw new PersonCheckException();
                }
                age = age - birthyear;
                if (age < Main.minAge) {
                    etBirthDay.setError(getString(R.string.err_birthday_min, String.valueOf(Main.minAge)));
                    etBirthDay.requestFocus();
                    throw new PersonCheckException();
                }
                if (age > Main.maxAge) {
                    etBirthDay.setError(getString(R.string.err_birthday_max, String.valueOf(Main.maxAge)));
                    etBirthDay.requestFocus();
                    throw new PersonCheckException();
                }
            }
        }
    }

    /**
     * Writes the form into the working copy or into a new Person when none exists, and sends a
     * change message for each field that differs from its snapshot. It stores the person,
     * registers the first saved person as the database owner, and resets the snapshots and the
     * first-entry state. Dates are normalized for display and converted to yyyy-MM-dd for storage.
     */
    private void savePerson() {
        String aa = etAA.getText().toString().trim();
        String tegi = etTegi.getText().toString().trim();
        String birthday = etBirthDay.getText().toString().trim();
        birthday = Utils.normalizeDate(birthday);

        String deathday = etDeathDay.getText().toString().trim();
        deathday = Utils.normalizeDate(deathday);

        String descr = etDescr.getText().toString().trim();

        // Tribe names are compared and stored in upper case, so oldTribeName also holds the
        // upper-case form after a save.
        String sTribe = acTribe.getText().toString().trim().toUpperCase();

        etBirthDay.setText(birthday);
        etDeathDay.setText(deathday);

        // Counted before the put below, so 0 means this save creates the first person in the map.
        int iTotalPerson = Family.persons.size();
        int tribe = 0;

        String db_birthday = Utils.toYYYYMMDD(birthday);
        String db_deathday = Utils.toYYYYMMDD(deathday);

        if (id != 0 && person != null) {
            person.aa = aa;
            person.tegi = tegi;
            person.birthday = db_birthday;
            person.deathday = db_deathday;
            person.descr = descr;
        } else {
            // A new record takes sex from iSex, which checkPerson sets on first entry; the other
            // numeric fields start at 0 and the relation sets start empty.
            person = new Person(id, aa, tegi, 0, 0, iSex, 0, db_birthday, db_deathday,
                    null, 0, 0, 0, "", 0, new HashSet<>(),
                    new HashSet<>(), new HashSet<>());
            person.descr = descr;
        }

        // The name is compared with the snapshot even when empty; the other fields send a message
        // only when they have a non-empty new value.
        if (oldAA == null && !aa.isEmpty() || (oldAA != null && !oldAA.equals(aa)))
            Family.sendMsg(person.id, 0, Utils.kimning(getString(R.string.msg_field_changed,
                    person.getFullAA(), " есімін ", Utils.kimge(aa))));
        if (!tegi.isEmpty() && (oldTegi == null || !oldTegi.equals(tegi)))
            Family.sendMsg(person.id, 0, Utils.kimning(getString(R.string.msg_field_changed,
                    person.getFullAA(), " тегін ", Utils.kimge(tegi))));
        if (!birthday.isEmpty() && (oldBirthDay == null || !oldBirthDay.equals(birthday)))
            Family.sendMsg(person.id, 0, Utils.kimning(getString(R.string.msg_field_changed,
                    person.getFullAA(), " туған күнін ", birthday)));
        if (!deathday.isEmpty() && (oldDeathDay == null || !oldDeathDay.equals(deathday)))
            Family.sendMsg(person.id, 0, Utils.kimning(getString(R.string.msg_field_changed,
                    person.getFullAA(), " өлген күнін ", deathday)));
        if (!descr.isEmpty() && (oldDescr == null || !oldDescr.equals(descr)))
            Family.sendMsg(person.id, 0, Utils.kimning(getString(R.string.msg_field_changed,
                    person.getFullAA(), " түртпені ", "")));

        // A tribe name that Tribes knows gets its id stored and a message sent; an unknown name is
        // passed to Tribes.setTribe together with the person id.
        if (!sTribe.isEmpty() && (oldTribeName == null || !oldTribeName.equals(sTribe))) {
            tribe = Tribes.getTribeId(sTribe);
            if (tribe > 0) {
                person.tribe = tribe;
                Family.sendMsg(person.id, 0, Utils.kimning(getString(R.string.msg_field_changed,
                        person.getFullAA(), " руын ", Utils.kimge(sTribe))));
            } else
                Tribes.setTribe(person.id, sTribe);
        }

        // Stores the record and puts it into Family.persons under its id, replacing the entry that
        // was loaded.
        person.write();
        Family.persons.put(person.id, person);

        id = person.id;

        // Marks the first person saved as both database owner and current user, and keeps those
        // ids in the preferences.
        if (iTotalPerson == 0) {
            Main.dbOwner = person.id;
            SharedPreferences.Editor editor = pref.edit();
            editor.putInt("DB_OWNER", Main.dbOwner);
            editor.putInt("USER", Main.dbOwner);
            editor.apply();
        }

        // New snapshots make the watchers compare later edits against the saved values.
        oldAA = aa;
        oldTegi = tegi;
        oldBirthDay = birthday;
        oldDeathDay = deathday;
        oldDescr = descr;
        oldTribeName = sTribe;
        // After the first save the sex spinner is locked and its error label reset.
        Main.firstEnter = false;
        spSex.setEnabled(Main.firstEnter);
        tvSex.setError(null);
        tvSex.setText(getString(R.string.lbl_gender));
        tvSex.setTextColor(getResources().getColor(R.color.colorText));
        personEditInterface.showSaveMenu(false);
        refreshForm = true;
        // Uploads a picked photo that is still held, which covers a photo taken before the person
        // or the group id existed.
        if (avatarBitmap != null)
            saveImage(avatarBitmap);

        if (isFirstSaving) {
            isFirstSaving = false;
            tvHint.setVisibility(View.VISIBLE);
            tvHintHide.setVisibility(View.VISIBLE);
            tvHint.setText(R.string.hint_add_persons);
        }
    }

    /**
     * While the user is typing, an empty or invalid name shows an error and returns before flName
     * is updated, so the save menu keeps its previous state.
     */
    private final TextWatcher aaTextWatcher = new TextWatcher() {
        public void beforeTextChanged(CharSequence s, int start, int count, int after) { }
        public void afterTextChanged(Editable s) { }
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            if (Main.isUserInput) {
                String value = etAA.getText().toString();
                if (value.isEmpty()) {
                    etAA.setError(getString(R.string.err_name_empty));
                    etAA.requestFocus();
                    return;
                }
                if (!Utils.checkAA(value)) {
                    etAA.setError(getString(R.string.msg_err_name));
                    etAA.requestFocus();
                    return;
                }

                flName = !value.equals(oldAA);
                personEditInterface.showSaveMenu(isChanged());
            }
        }
    };

    /**
     * The description has no validation; only its dirty flag and the save menu are updated.
     */
    private final TextWatcher descrWatcher = new TextWatcher() {
        public void beforeTextChanged(CharSequence s, int start, int count, int after) { }
        public void afterTextChanged(Editable s) { }
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            if (Main.isUserInput) {
                String value = etDescr.getText().toString();
                flDescr = !value.equals(oldDescr);
                personEditInterface.showSaveMenu(isChanged());
            }
        }
    };

    /**
     * An invalid last name returns before flTegi is updated, just like the name watcher.
     */
    private final TextWatcher tegiWatcher = new TextWatcher() {
        public void beforeTextChanged(CharSequence s, int start, int count, int after) { }
        public void afterTextChanged(Editable s) { }
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            if (Main.isUserInput) {
                String value = etTegi.getText().toString();

                if (!Utils.checkAA(value)) {
                    etTegi.setError(getString(R.string.msg_err_name));
                    etTegi.requestFocus();
                    return;
                }


                flTegi = !value.equals(oldTegi);
                personEditInterface.showSaveMenu(isChanged());
            }
        }
    };

    /**
     * Inserts the dots of dd.MM.yyyy while the user types. Typing "120" becomes "12.0" with the
     * cursor at 4, and "12.031" becomes "12.03.1" with the cursor at 7. Only one dot is added per
     * call. The setText call runs this watcher again, and that pass sees the dot already in place,
     * so the text is not changed again.
     */
    private final TextWatcher birthdayWatcher = new TextWatcher() {
        public void beforeTextChanged(CharSequence s, int start, int count, int after) { }
        public void afterTextChanged(Editable s) { }
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            if (Main.isUserInput) {
                String s1 = s.toString();
                if (s1.length() >= 3 && s1.charAt(2) != '.') {
                    s1 = s1.substring(0, 2) + "." + s1.substring(2);
                    etBirthDay.setText(s1);
                    etBirthDay.setSelection(4);
                }
                else if (s1.length() >= 6 && s1.charAt(5) != '.') {
                    s1 = s1.substring(0, 5) + "." + s1.substring(5);
                    etBirthDay.setText(s1);

                    etBirthDay.setSelection(7);
                }


                // Compared with the dd.MM.yyyy snapshot, so retyping the loaded date clears the
                // flag.
                flBirthDay = !s1.equals(oldBirthDay);
                personEditInterface.showSaveMenu(isChanged());
            }
        }
    };

    /**
     * Same dot insertion and snapshot comparison as the birthday watcher, for the death date.
     */
    private final TextWatcher deathdayWatcher = new TextWatcher() {
        public void beforeTextChanged(CharSequence s, int start, int count, int after) { }
        public void afterTextChanged(Editable s) { }
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            if (Main.isUserInput) {
                String s1 = s.toString();
                if (s1.length() >= 3 && s1.charAt(2) != '.') {
                    s1 = s1.substring(0, 2) + "." + s1.substring(2);
                    etDeathDay.setText(s1);

                    etDeathDay.setSelection(4);
                }
                else if (s1.length() >= 6 && s1.charAt(5) != '.') {
                    s1 = s1.substring(0, 5) + "." + s1.substring(5);
                    etDeathDay.setText(s1);

                    etDeathDay.setSelection(7);
                }

                flDeathDay = !s1.equals(oldDeathDay);
                personEditInterface.showSaveMenu(isChanged());
            }
        }
    };

    /**
     * Any difference from the loaded tribe name marks the field dirty, including text typed
     * without picking a suggestion.
     */
    private final TextWatcher tribeWatcher = new TextWatcher() {
        public void beforeTextChanged(CharSequence s, int start, int count, int after) { }
        public void afterTextChanged(Editable s) { }
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            if (Main.isUserInput) {
                String value = acTribe.getText().toString();

                flTribe = !value.equals(oldTribeName);
                personEditInterface.showSaveMenu(isChanged());
            }
        }
    };


    /**
     * Closes the keyboard when the last-name field loses focus.
     */
    private final View.OnFocusChangeListener tegiFocusChange = new View.OnFocusChangeListener() {
        @Override
        public void onFocusChange(View v, boolean hasFocus) {
            if (!hasFocus) {
                hideKeyboard();
            }
        }
    };

    /**
     * On leaving the field the date is rewritten through normalizeDate. That setText also reaches
     * birthdayWatcher, which reacts only while Main.isUserInput is true.
     */
    private final View.OnFocusChangeListener birthdayFocusChange = new View.OnFocusChangeListener() {
        @Override
        public void onFocusChange(View v, boolean hasFocus) {
            if (!hasFocus) {
                hideKeyboard();
                String value = etBirthDay.getText().toString();
                String normalizedDate = Utils.normalizeDate(value);
                etBirthDay.setText(normalizedDate);
            }
        }
    };

    /**
     * Same normalization on blur for the death date, which also goes through deathdayWatcher.
     */
    private final View.OnFocusChangeListener deathdayFocusChange = new View.OnFocusChangeListener() {
        @Override
        public void onFocusChange(View v, boolean hasFocus) {
            if (!hasFocus) {
                hideKeyboard();
                String value = etDeathDay.getText().toString();
                String normalizedDate = Utils.normalizeDate(value);
                etDeathDay.setText(normalizedDate);
            }
        }
    };

    /**
     * Closes the keyboard when the tribe field loses focus.
     */
    private final View.OnFocusChangeListener tribeFocusChange = new View.OnFocusChangeListener() {
        @Override
        public void onFocusChange(View v, boolean hasFocus) {
            if (!hasFocus) {
                hideKeyboard();
            }
        }
    };
}
