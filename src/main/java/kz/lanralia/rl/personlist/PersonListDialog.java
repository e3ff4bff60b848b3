/*
 * Shows a full-width, untitled dialog that hosts a PersonListFragment listing persons in a mode
 * read from the "mode" and "person" arguments. onCreateView picks a title for the mode, loads a
 * banner ad and, for the database owner, builds three tabs that switch the child list between the
 * dialog's mode, PLDM_NOT_LINKED and PLDM_CHANGED. The child receives the person id and mode in
 * its own bundle under "PrsId" and "mode". A selection comes back through onItemSelected, which
 * posts a "personSelected" fragment result carrying "id" and closes the dialog.
 */
package kz.lanralia.rl.personlist;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatDialogFragment;
import androidx.fragment.app.FragmentTransaction;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.MobileAds;
import com.google.android.material.tabs.TabLayout;

import kz.lanralia.rl.Family;
import kz.lanralia.rl.Main;
import kz.lanralia.rl.OpenTabInterface;
import kz.lanralia.rl.R;
import kz.lanralia.rl.person.Person;

public class PersonListDialog extends AppCompatDialogFragment {

    /**
     * Mode codes carried under the "mode" argument; they choose the dialog title and are forwarded
     * to the child list, and only PLDM_ALL leaves the tab strip visible.
     */
    public static final int PLDM_ALL = 1; // все - нет режима
    public static final int PLDM_FIND_LINKS = 2; // выбрать персону для связи
    public static final int PLDM_FATHERS = 3;
    public static final int PLDM_MOTHERS = 4;
    public static final int PLDM_SPOUSES = 5;
    public static final int PLDM_SONS = 6;
    public static final int PLDM_DAUGHTERS = 7;
    public static final int PLDM_CHILDREN = 8;
    public static final int PLDM_DATES = 9;
    public static final int PLDM_BIRTHDAYS = 10;
    public static final int PLDM_ADD_FATHER = 11;
    public static final int PLDM_ADD_MOTHER = 12;
    public static final int PLDM_ADD_SPOUSE = 13;
    public static final int PLDM_ADD_SON = 14;
    public static final int PLDM_ADD_DAUGHTER = 15;
    public static final int PLDM_CHANGED = 16;
    public static final int PLDM_NOT_LINKED = 17;
    public static final int PLDM_TRIBE_PERSONS = 18;
    public static final int PLDM_DEAD = 19;
    public static final int PLDM_LIVING = 20;

    /**
     * Set in onAttach from the host activity; if the cast throws, this stays null and pref is not
     * set either, because the caught exception skips both assignments.
     */
    public OpenTabInterface openTabInterface;
    /**
     * Read from the "mode" argument in onCreateView; it is 0 when the dialog has no arguments,
     * which matches no PLDM code and so gives the lbl_unknown title.
     */
    public int mode; // режим работы, который будет во фрагменте списка
    /**
     * A new instance is created on each onCreateView, and the tab listener reconfigures that
     * instance.
     */
    private PersonListFragment personListFragment;
    /**
     * Taken from the "person" argument (0 if that key is absent) and passed to the child as
     * "PrsId" on every mode change.
     */
    private int currentPersonId;
    SharedPreferences pref;

    public PersonListDialog() {
        // Required empty public constructor
    }

    /**
     * Builds the dialog window without a title bar, centred and with MATCH_PARENT width so the
     * list spans the screen; requestWindowFeature has to come before setContentView or the
     * platform rejects it.
     */
    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Activity activity = getActivity();
        if (activity == null) {
            throw new IllegalStateException("Activity cannot be null in onCreateDialog");
        }
        View view = activity.getLayoutInflater().inflate(R.layout.person_list, null);
        Dialog dialog = new Dialog(getActivity());
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(view);
        dialog.getWindow().setGravity(Gravity.CENTER);
        WindowManager.LayoutParams layoutParams = dialog.getWindow().getAttributes();
        layoutParams.width = WindowManager.LayoutParams.MATCH_PARENT;
        dialog.getWindow().setAttributes(layoutParams);
        return dialog;
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.person_list, container, false);

        // The ads SDK is initialised with an empty callback and a fresh ad request is loaded each
        // time the view is created.
        MobileAds.initialize(requireContext(), initializationStatus -> {
        });
        AdView adView = rootView.findViewById(R.id.adView);
        AdRequest adRequest = new AdRequest.Builder().build();
        adView.loadAd(adRequest);

        TextView tvTitle = rootView.findViewById(R.id.tvTitle);
        tvTitle.setVisibility(View.VISIBLE);
        tvTitle.setTextSize(14);
        TextView tvInfo = rootView.findViewById(R.id.tvInfo);
        tvInfo.setVisibility(View.GONE);
        TabLayout tabLayout = rootView.findViewById(R.id.tabLayout);

        Person currentPerson;

        // Tab positions 0, 1 and 2 added here are the positions the selection listener below
        // branches on.
        if (Main.user == Main.dbOwner) {
            tabLayout.setVisibility(View.VISIBLE);
            tabLayout.addTab(tabLayout.newTab().setText(R.string.lbl_all_person));
            tabLayout.addTab(tabLayout.newTab().setText(R.string.lbl_not_linked_persons));
            tabLayout.addTab(tabLayout.newTab().setText(R.string.lbl_requires));
        } else {
            tabLayout.setVisibility(View.GONE);
        }

        // Without arguments the dialog falls back to mode 0 and person id 0.
        Bundle receivedBundle = getArguments();
        if (receivedBundle != null) {
            mode = receivedBundle.getInt("mode", 0);
            currentPersonId = receivedBundle.getInt("person");
            currentPerson = Family.persons.get(currentPersonId);
        } else {
            mode = 0;
            currentPersonId = 0;
            currentPerson = Family.persons.get(currentPersonId);
        }

        // Visibility is settled here by mode alone, overriding the choice made above, so the strip
        // shows only for PLDM_ALL and holds tabs only if they were added for the owner.
        if (mode == PLDM_ALL) {
            tabLayout.setVisibility(View.VISIBLE);
        } else {
            tabLayout.setVisibility(View.GONE);
        }
        // The listener is registered after the tabs were added, so the automatic selection of the
        // first tab does not fire it and the child starts from the arguments set below; each later
        // tap replaces the child's arguments, sets its mode field and calls refreshList, while
        // reselecting the current tab does nothing.
        tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                Bundle fragmentBundle;
                if (tab.getPosition() == 0) {
                    fragmentBundle = new Bundle();
                    fragmentBundle.putInt("PrsId", currentPersonId); //чтоб не потерять в фрагменте
                    fragmentBundle.putInt("mode", mode);
                    personListFragment.setArguments(fragmentBundle);
                    personListFragment.mode = mode;
                    personListFragment.refreshList();
                } else if (tab.getPosition() == 1) {
                    fragmentBundle = new Bundle();
                    fragmentBundle.putInt("PrsId", currentPersonId);
                    fragmentBundle.putInt("mode", PLDM_NOT_LINKED);
                    personListFragment.setArguments(fragmentBundle);
                    personListFragment.mode = PLDM_NOT_LINKED;
                    personListFragment.refreshList();
                } else if (tab.getPosition() == 2) {
                    fragmentBundle = new Bundle();
                    fragmentBundle.putInt("PrsId", currentPersonId);
                    fragmentBundle.putInt("mode", PLDM_CHANGED);
                    personListFragment.setArguments(fragmentBundle);
                    personListFragment.mode = PLDM_CHANGED;
                    personListFragment.refreshList();
                }
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {
            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {
            }
        });


        // Only ten modes have their own title; PLDM_CHILDREN, the PLDM_ADD_ codes, PLDM_CHANGED,
        // PLDM_NOT_LINKED, PLDM_TRIBE_PERSONS, PLDM_DEAD and the no-argument mode 0 all show
        // lbl_unknown.
        switch (mode) {
            case PLDM_ALL:
                tvTitle.setText(R.string.lbl_select_person);
                break;
            case PLDM_FATHERS:
                tvTitle.setText(R.string.lbl_select_father);
                break;
            case PLDM_MOTHERS:
                tvTitle.setText(R.string.lbl_select_mother);
                break;
            case PLDM_SONS:
                tvTitle.setText(R.string.lbl_select_son);
                break;
            case PLDM_DAUGHTERS:
                tvTitle.setText(R.string.lbl_select_girl);
                break;
            case PLDM_SPOUSES:
                tvTitle.setText(R.string.lbl_select_spouse);
                break;
            case PLDM_DATES:
                tvTitle.setText(R.string.lbl_month_datas);
                break;
            case PLDM_BIRTHDAYS:
                tvTitle.setText(R.string.lbl_borns_today);
                break;
            case PLDM_FIND_LINKS:
                tvTitle.setText(R.string.lbl_select_person_link);
                break;
            case PLDM_LIVING:
                tvTitle.setText(R.string.lbl_select_dead_person);
                break;
            default:
                tvTitle.setText(R.string.lbl_unknown);
        }


        personListFragment = new PersonListFragment();


        // The child gets a new bundle with "PrsId" and "mode"; the dialog keeps its own arguments.
        if (receivedBundle != null) {
            // When the dialog itself had no arguments, this step is skipped and the child gets no
            // arguments at all.
            receivedBundle = new Bundle();
            receivedBundle.putInt("PrsId", currentPersonId);
            receivedBundle.putInt("mode", mode);
            personListFragment.setArguments(receivedBundle);
        }

        // The child goes through the child fragment manager into fragment_container, so it lives
        // and dies with this dialog; commit is asynchronous, so the child is not attached yet when
        // this method returns.
        FragmentTransaction fragmentTransaction = getChildFragmentManager().beginTransaction();
        fragmentTransaction.replace(R.id.fragment_container, personListFragment);
        fragmentTransaction.commit();

        return rootView;
    }

    /**
     * Both assignments sit in the try block, so an activity that does not implement
     * OpenTabInterface also leaves pref unset.
     */
    @Override
    public void onAttach(@NonNull Context activity) {
        super.onAttach(activity);
        try {
            this.openTabInterface = (OpenTabInterface) getActivity();
            // Preferences are read from the private file named "ru".
            pref = activity.getSharedPreferences("ru", Context.MODE_PRIVATE);
        } catch (ClassCastException e) {
            e.printStackTrace();
        }
    }

    /**
     * Sends the chosen person id as a fragment result under the key "personSelected", then
     * dismisses; a listener registered for that key on the parent fragment manager receives the
     * bundle with "id".
     */
    public void onItemSelected(int id) {
        Bundle bundle = new Bundle();
        bundle.putInt("id", id);
        getParentFragmentManager().setFragmentResult("personSelected", bundle);
        dismiss();
    }

    /**
     * Closes the dialog without posting any result; the intent is not read.
     */
    public void closePersonList(Intent intent) {
        Log.d("myLogs", "PersonListDlg.closePersonList");
        dismiss();
    }
}
