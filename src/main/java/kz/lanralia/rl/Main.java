/*
 * Restores the login state from the RELATIVES preferences into static fields and builds a
 * five-page pager: page 0 is the person card and pages 1 to 4 are relatives lists. Depending on
 * that state it either loads the privacy policy or downloads the family. The pager fragments
 * report their tags through setTagFromEdit and setTagFromList, so the activity can find them
 * later; openTab and setPrsIdFromEdit then push the current person id into each of them. Screens
 * in fragment_container cover the pager, and showViewPager and showFragment switch between the
 * two. Back and Up go through goBack, which reopens the screen named by the fragment's from, or by
 * backTo. Fragments set the menu flags, and onPrepareOptionsMenu applies them.
 */
package kz.lanralia.rl;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

import androidx.activity.OnBackPressedCallback;
import androidx.annotation.NonNull;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.fragment.app.FragmentTransaction;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;

import kz.lanralia.rl.aeuletter.ListFragment;
import kz.lanralia.rl.aeuletter.TreeFragment;
import kz.lanralia.rl.internet.DownloadPersons;
import kz.lanralia.rl.person.AddDateListener;
import kz.lanralia.rl.person.Person;
import kz.lanralia.rl.person.PersonCheckException;
import kz.lanralia.rl.person.PersonEditDialog;
import kz.lanralia.rl.person.PersonEditFragment;
import kz.lanralia.rl.person.PersonEditInterface;
import kz.lanralia.rl.person.PersonShowDialog;
import kz.lanralia.rl.personlist.PersonListDialog;
import kz.lanralia.rl.personlist.PersonListFragment;
import kz.lanralia.rl.personlist.PersonListInterface;
import kz.lanralia.rl.relativestype.Relatives;
import kz.lanralia.rl.relativestype.RelativesType;
import kz.lanralia.rl.relativestype.RelativesTypeListFrag;

/**
 * The launcher and the host of every screen: the person card and its four relatives tabs in a
 * ViewPager, the other screens in fragment_container, and the options menu built in code.
 */
public class Main extends AppCompatActivity implements OpenTabInterface, PersonEditInterface, PersonListInterface,
        RelativesTypeListFrag.RelativesTypeListMainInt, PersonEditDialog.PersonNewInt, AddDateListener {

    /**
     * These statics are shared with other classes. SettingsActivity writes them, and exit resets
     * them to 0. A gid above 0 makes onCreate download the family and lets Add relative show.
     */
    public static int gid, user, dbOwner;
    // The server base; the system property rl.server points it at another host.
    public static String mainURL = System.getProperty("rl.server", "https://relatives-app.example/");
    public static int minNameLength = 2;
    /**
     * An empty aa, as after exit, makes onCreate show the privacy policy instead of downloading.
     */
    public static String aa = "", birthday = "";
    /**
     * These are the defaults until onCreate reads MIN_AGE, MAX_AGE and SPOUSE_AGE.
     * SettingsActivity updates them while the app runs.
     */
    public static int minAge = 16, maxAge = 60, spouseAge = 15;
    /**
     * startFamily sets firstEnter to true, and the receiver sets it to false once a BASE_ID
     * arrives.
     */
    public static boolean isUserInput = true, firstEnter;
    public static int savedPosition = -1;
    public static View savedOffset;
    public static final int MAX_RECURSIVE_LEVEL = 10;

    /**
     * goBack maps AEULTTER, TRIBES and RELATIVE_TYPE_LIST back to those screens; VIEW_PAGER goes
     * back to the pager.
     */
    public enum ViewType { VIEW_PAGER, TRIBES, RELATIVE_TYPE_LIST, AEULTTER }

    // Items 1 add, 2 edit and 3 delete of the kinship types are handled by RelativesTypeListFrag.
    private static final int MENU_SAVE = 10, MENU_HOME = 11, MENU_DELETE = 12, MENU_ADD_RELATIVE = 13,
            MENU_ALL = 14, MENU_BORN_TODAY = 15, MENU_ADD_DEAD = 16, MENU_SETTINGS = 17;

    private SharedPreferences pref;
    private TabLayout tabLayout;
    private ViewPager viewPager;
    private FrameLayout container;
    private ProgressBar progressBar;
    private Menu menu;
    private String language;
    /**
     * This is the person on the card. getItem reads it when a page is created, and later changes
     * are pushed through setPersonId. The list and edit dialogs also receive it.
     */
    private int prsId;
    private Person newPerson; // a new person on the card, whose temporary id the server's reply replaces
    /**
     * This stays null until the card calls setTagFromEdit; until then editFragment returns null.
     */
    private String editTag;
    /**
     * Indexes 1 to 4 match pager positions 1 to 4. Index 0 is never set, because page 0 is the
     * card.
     */
    private final String[] listTags = new String[5];
    /**
     * onPrepareOptionsMenu reads these flags. When relTypesNormal is true, item 1 (add) shows;
     * when it is false, items 2 and 3 (edit, delete) show.
     */
    private boolean saveVisible, homeVisible, deleteVisible, relTypesNormal = true;
    /**
     * This is the fallback used by goBack when the current fragment carries no from of its own.
     */
    private ViewType backTo = ViewType.VIEW_PAGER;
    /**
     * These are kept so that goBack can reopen the kinship types list for the same person.
     */
    private int typesPrsId;
    private String typesPrsName;

    /**
     * With BASE_ID, the extra is taken as the base that was found: it is stored and the family is
     * downloaded. With only a NAME, a new family is started. With neither, nothing happens.
     */
    private final BroadcastReceiver loginReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String name = intent.getStringExtra("NAME");
            String bd = intent.getStringExtra("BIRTHDAY");
            if (intent.hasExtra("BASE_ID")) {
                gid = intent.getIntExtra("BASE_ID", 0);
                firstEnter = false;
                // These are persisted so that the next onCreate downloads the family directly.
                pref.edit().putInt("GID", gid).putString("LOGIN", name).putString("BIRTHDAY", bd).apply();
                // The query is built from gid; for example, gid 42 gives "?gid=42".
                new DownloadPersons(Main.this, null, false).execute("?gid=" + gid);
            } else if (name != null) {
                startFamily(name, bd);
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The locale is applied before setContentView so the layout inflates in the saved
        // language. language is kept so that onResume can detect a change.
        language = LocaleHelper.getSavedLanguage(this);
        LocaleHelper.setLocale(this, language);
        setContentView(R.layout.activity_main);

        pref = getSharedPreferences("RELATIVES", Context.MODE_PRIVATE);
        // 0 or "" means nothing is stored yet.
        gid = pref.getInt("GID", 0);
        user = pref.getInt("USER", 0);
        dbOwner = pref.getInt("DB_OWNER", 0);
        aa = pref.getString("LOGIN", "");
        birthday = pref.getString("BIRTHDAY", "");
        // The stored value wins; otherwise the current static (16, 60 or 15) stays.
        minAge = pref.getInt("MIN_AGE", minAge);
        maxAge = pref.getInt("MAX_AGE", maxAge);
        spouseAge = pref.getInt("SPOUSE_AGE", spouseAge);
        Family.relTypes = Family.loadRelTypes2(this);

        tabLayout = findViewById(R.id.tabLayout);
        viewPager = findViewById(R.id.viewPager);
        container = findViewById(R.id.fragment_container);
        progressBar = findViewById(R.id.progressBar);

        // This array titles tabs 1 to 4 through rels[position - 1], so it needs at least four
        // entries.
        String[] rels = getResources().getStringArray(R.array.rel_types);
        // With five pages, a limit of 4 keeps every page created, so listFragment can find any
        // tab.
        viewPager.setOffscreenPageLimit(4);
        viewPager.setAdapter(new FragmentPagerAdapter(getSupportFragmentManager(),
                FragmentPagerAdapter.BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT) {
            @NonNull
            @Override
            public Fragment getItem(int position) {
                // Each list gets its pager position as its tab id, which is the same index it
                // reports back to setTagFromList.
                if (position == 0) return PersonEditFragment.newInstance(0, prsId);
                return PersonListFragment.newInstance(position, prsId, "");
            }

            @Override
            public int getCount() {
                return 5;
            }

            @Override
            public CharSequence getPageTitle(int position) {
                return position == 0 ? getString(R.string.ttl_person) : rels[position - 1];
            }
        });
        tabLayout.setupWithViewPager(viewPager);
        viewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                // On every page change, selection mode is turned off on each list and Delete is
                // hidden, so a selection never carries over to another tab.
                for (int i = 1; i < listTags.length; i++) {
                    PersonListFragment f = listFragment(i);
                    if (f != null) f.selectedModeOff();
                }
                deleteVisible = false;
                invalidateOptionsMenu();
            }
        });

        // The action string must match the one the sender broadcasts. The receiver is unregistered
        // in onDestroy.
        LocalBroadcastManager.getInstance(this).registerReceiver(loginReceiver,
                new IntentFilter("kz.aqan.DATA_FROM_PERSON_FRAGMENT"));
        // Back handling goes in order: first the container screen, then the card's own history,
        // and only then finishing the activity.
        getOnBackPressedDispatcher().addCallback(this, new OnBackPressedCallback(true) {
            @Override
            public void handleOnBackPressed() {
                PersonEditFragment f = editFragment();
                if (container.getVisibility() == View.VISIBLE) {
                    goBack();
                } else if (f != null && f.getHistorySize() > 0) {
                    f.onBackClick();
                } else {
                    finish();
                }
            }
        });

        // If there is no login, the privacy policy is shown. If logged in with a base, the family
        // is downloaded. If logged in with gid 0, nothing happens.
        if (aa.isEmpty()) {
            new HtmlTextDialogLoader(this).loadAndShowDialog(mainURL + "rl/privacy_policy.html");
        } else if (gid > 0) {
            new DownloadPersons(this, null, false).execute("?gid=" + gid);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // SettingsActivity saves a new language. For example, if "kk" was applied and "ru" is now
        // saved, recreate runs onCreate again with "ru".
        if (!language.equals(LocaleHelper.getSavedLanguage(this))) recreate();
    }

    @Override
    protected void onDestroy() {
        LocalBroadcastManager.getInstance(this).unregisterReceiver(loginReceiver);
        super.onDestroy();
    }

    /**
     * No base was found for the entered name and birthday: a new family starts on an empty card
     * with them filled in and the sex spinner enabled; its first Save opens the base.
     */
    private void startFamily(String name, String bd) {
        // The four family maps are cleared so the card starts empty. prsId 0 is the id the card
        // gets for the new person.
        firstEnter = true;
        gid = 0;
        aa = name;
        Family.persons.clear();
        Family.mainPersons.clear();
        Family.spouses.clear();
        Family.mainSpouses.clear();
        prsId = 0;
        showViewPager();
        viewPager.setCurrentItem(0);
        PersonEditFragment f = editFragment();
        // This returns early when the card page is not created yet.
        if (f == null) return;
        f.setPersonId(0, false, false);
        // The view is rebuilt before the fields are filled, so the name and birthday go into the
        // new view that getView returns.
        remakeViews(Collections.singletonList(f));
        View view = f.getView();
        if (view == null) return;
        ((EditText) view.findViewById(R.id.etAA)).setText(name);
        ((EditText) view.findViewById(R.id.etBirthDay)).setText(bd);
    }

    public void showProgressBar() {
        progressBar.setVisibility(View.VISIBLE);
    }

    public void hideProgressBar() {
        progressBar.setVisibility(View.GONE);
    }

    /**
     * After the family is downloaded: the user's own card (the owner's when the user is not in
     * the family), and the born-today dialog when someone has a birthday today.
     */
    public void doAfterDownload() {
        // For example, if user 7 is not in persons and dbOwner is 3, card 3 opens. If neither id
        // is present, no card opens.
        int id = Family.persons.containsKey(user) ? user : dbOwner;
        if (Family.persons.containsKey(id)) openTab(id, false, 0);
        // Calling show after the state is saved would throw, so the dialog is skipped in that
        // case.
        if (!Person.bornList().isEmpty() && !getSupportFragmentManager().isStateSaved()) {
            new PersonShowDialog().show(getSupportFragmentManager(), "PersonShowDialog");
        }
    }

    private PersonEditFragment editFragment() {
        return editTag == null ? null : (PersonEditFragment) getSupportFragmentManager().findFragmentByTag(editTag);
    }

    private PersonListFragment listFragment(int tab) {
        // Only tabs 1 to 4 that have registered a tag are returned. Tab 0, tab 5 or an
        // unregistered tab gives null.
        if (tab < 1 || tab >= listTags.length || listTags[tab] == null) return null;
        return (PersonListFragment) getSupportFragmentManager().findFragmentByTag(listTags[tab]);
    }

    private Fragment currentFragment() {
        return getSupportFragmentManager().findFragmentById(R.id.fragment_container);
    }

    @Override
    public void openTab(int id, boolean addToHistory, int mode) {
        // Any container screen is closed first, and a pending newPerson is dropped.
        showViewPager();
        prsId = id;
        newPerson = null;
        PersonEditFragment f = editFragment();
        // The third argument tells the card whether it already has a view to update.
        if (f != null) f.setPersonId(id, addToHistory, f.getView() != null);
        // The lists' adapters keep the person they were made for, so their views are made again.
        ArrayList<Fragment> lists = new ArrayList<>();
        for (int i = 1; i < listTags.length; i++) {
            PersonListFragment lf = listFragment(i);
            if (lf != null) {
                lf.setPersonId(id, "");
                lists.add(lf);
            }
        }
        remakeViews(lists);
        viewPager.setCurrentItem(0);
    }

    /** Detaches and attaches again, in two transactions, so that each fragment makes its view anew. */
    private void remakeViews(List<Fragment> fragments) {
        // The detach is committed before the attach, so each view is destroyed before attach makes
        // it again. commitNow finishes both before the caller reads getView.
        FragmentTransaction detach = getSupportFragmentManager().beginTransaction();
        for (Fragment f : fragments) detach.detach(f);
        detach.commitNowAllowingStateLoss();
        FragmentTransaction attach = getSupportFragmentManager().beginTransaction();
        for (Fragment f : fragments) attach.attach(f);
        attach.commitNowAllowingStateLoss();
    }

    @Override
    public void setPrsIdFromEdit(int prsId) {
        this.prsId = prsId;
        // A negative id is a person not yet saved. For example, -1 keeps that Person in newPerson,
        // while any id of 0 or more clears it.
        newPerson = prsId < 0 ? Family.persons.get(prsId) : null;
        for (int i = 1; i < listTags.length; i++) {
            PersonListFragment lf = listFragment(i);
            if (lf != null) lf.setPersonId(prsId, "");
        }
    }

    @Override
    public void setTagFromEdit(String tag) {
        editTag = tag;
    }

    @Override
    public void setTagFromList(int id, String tag) {
        // Ids 0 and 5 or above are ignored, matching the range listFragment reads.
        if (id > 0 && id < listTags.length) listTags[id] = tag;
    }

    @Override
    public void showViewPager() {
        Fragment current = currentFragment();
        // The kinship types screen gets sendToBase before it is removed.
        if (current instanceof RelativesTypeListFrag) ((RelativesTypeListFrag) current).sendToBase();
        if (current != null) getSupportFragmentManager().beginTransaction().remove(current).commitNowAllowingStateLoss();
        // This is read before the container is hidden, so it tells whether the pager is being
        // returned to.
        boolean returning = container.getVisibility() == View.VISIBLE;
        container.setVisibility(View.GONE);
        tabLayout.setVisibility(View.VISIBLE);
        viewPager.setVisibility(View.VISIBLE);
        setTitle(R.string.app_name);
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) actionBar.setDisplayHomeAsUpEnabled(false);
        PersonEditFragment f = editFragment();
        // The card and the current list are refreshed only when coming back from a container
        // screen. On tab 0, listFragment gives null, so only the card is refreshed.
        if (returning && f != null && f.getView() != null) f.fillForm();
        PersonListFragment lf = listFragment(viewPager.getCurrentItem());
        if (returning && lf != null && lf.getView() != null) lf.refreshList();
        deleteVisible = false;
        invalidateOptionsMenu();
    }

    @Override
    public void showFragment(Fragment fragment, String tag) {
        Fragment current = currentFragment();
        if (current instanceof RelativesTypeListFrag) ((RelativesTypeListFrag) current).sendToBase();
        tabLayout.setVisibility(View.GONE);
        viewPager.setVisibility(View.GONE);
        container.setVisibility(View.VISIBLE);
        // tag serves as both the title and the fragment's tag. replace drops the previous
        // container screen.
        setTitle(tag);
        getSupportFragmentManager().beginTransaction().replace(R.id.fragment_container, fragment, tag).commitNowAllowingStateLoss();
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) actionBar.setDisplayHomeAsUpEnabled(true);
        deleteVisible = false;
        invalidateOptionsMenu();
    }

    /**
     * Shows list lstType for person id: 1111 the lineage tree, 111 the lineages, 222 the tribes,
     * 2222 the kinship types, 333 the relatives of the kinship type named text, 19 the deceased;
     * any other code is a PersonListDialog of that mode. currentView is where Back returns.
     */
    @Override
    public void showList(int lstType, int id, String text, ViewType currentView) {
        // backTo is recorded for every type and is used when the shown fragment has no from.
        backTo = currentView;
        Bundle args = new Bundle();
        if (lstType == 1111) {
            // An id not in the family shows the error screen titled with text.
            if (!Family.persons.containsKey(id)) {
                showFragment(ErrorFragment.newInstance(), text);
                return;
            }
            TreeFragment f = new TreeFragment();
            f.from = currentView;
            args.putInt("id", id);
            f.setArguments(args);
            showFragment(f, getString(R.string.lbl_aeuleti, Person.getAA(id)));
        } else if (lstType == 111 || lstType == 222) {
            ListFragment f = new ListFragment();
            f.from = currentView;
            // Code 111 passes mode 111, and 222 passes mode 0.
            args.putInt("mode", lstType == 111 ? 111 : 0);
            f.setArguments(args);
            showFragment(f, text);
        } else if (lstType == 2222) {
            typesPrsId = id;
            typesPrsName = text;
            RelativesTypeListFrag f = new RelativesTypeListFrag();
            args.putInt("PrsId", id);
            args.putString("PrsName", text);
            f.setArguments(args);
            showFragment(f, text);
        } else if (lstType == 333) {
            StringBuilder ids = new StringBuilder();
            // Relatives of id are collected for each kinship type whose aa equals text. The ids
            // are joined with a trailing comma, for example "5,8,". Two types with the same name
            // can repeat ids.
            for (RelativesType rt : Family.relTypes.values()) {
                if (!rt.aa.equals(text)) continue;
                for (int pid : new Relatives().getRelatives(new HashSet<>(Collections.singleton(id)), rt, 0)) {
                    ids.append(pid).append(",");
                }
            }
            // When no relatives are found, the error screen is shown instead of an empty list.
            if (ids.length() == 0) {
                showFragment(ErrorFragment.newInstance(), text);
                return;
            }
            PersonListFragment f = new PersonListFragment();
            f.from = currentView;
            args.putInt("PrsId", id);
            args.putString("IdList", ids.toString());
            f.setArguments(args);
            showFragment(f, text);
        } else if (lstType == PersonListDialog.PLDM_DEAD) {
            PersonListFragment f = new PersonListFragment();
            f.from = currentView;
            args.putInt("PrsId", id);
            args.putInt("mode", lstType);
            f.setArguments(args);
            showFragment(f, text);
        } else {
            showPersonListDialog(lstType, id);
        }
    }

    private void showPersonListDialog(int mode, int id) {
        PersonListDialog dialog = new PersonListDialog();
        Bundle args = new Bundle();
        args.putInt("mode", mode);
        args.putInt("person", id);
        dialog.setArguments(args);
        dialog.show(getSupportFragmentManager(), "PersonListDialog");
    }

    /**
     * Leaves the screen shown in fragment_container for the one its from says.
     */
    private void goBack() {
        Fragment current = currentFragment();
        ViewType from = backTo;
        // The fragment's own from wins over backTo. The kinship types screen always returns to the
        // pager.
        if (current instanceof TreeFragment) from = ((TreeFragment) current).from;
        else if (current instanceof ListFragment) from = ((ListFragment) current).from;
        else if (current instanceof PersonListFragment) from = ((PersonListFragment) current).from;
        else if (current instanceof RelativesTypeListFrag) from = ViewType.VIEW_PAGER;
        if (from == ViewType.AEULTTER) {
            // The reopened screens pass VIEW_PAGER, so the next Back from them leads to the pager.
            showList(111, 0, getString(R.string.ttl_aeuletter), ViewType.VIEW_PAGER);
        } else if (from == ViewType.TRIBES) {
            showList(222, 0, getString(R.string.ttl_tribes), ViewType.VIEW_PAGER);
        } else if (from == ViewType.RELATIVE_TYPE_LIST) {
            showList(2222, typesPrsId, typesPrsName, ViewType.VIEW_PAGER);
        } else {
            showViewPager();
        }
    }

    @Override
    public void showHomeMenu() {
        homeVisible = true;
        invalidateOptionsMenu();
    }

    @Override
    public void hideHomeMenu() {
        homeVisible = false;
        invalidateOptionsMenu();
    }

    @Override
    public void showSaveMenu(boolean show) {
        saveVisible = show;
        invalidateOptionsMenu();
    }

    @Override
    public void updateMenu(boolean enabled) {
        deleteVisible = enabled;
        invalidateOptionsMenu();
    }

    @Override
    public void relativesTypeListMenu(boolean b) {
        relTypesNormal = b;
        // menu is null until onCreateOptionsMenu runs. The flag is still kept for the next
        // prepare.
        if (menu != null) showRelTypeItems();
    }

    private void showRelTypeItems() {
        // Items 1 to 3 are visible only while the kinship types screen is shown.
        boolean types = currentFragment() instanceof RelativesTypeListFrag;
        menu.findItem(1).setVisible(types && relTypesNormal);
        menu.findItem(2).setVisible(types && !relTypesNormal);
        menu.findItem(3).setVisible(types && !relTypesNormal);
    }

    @Override
    public void refreshListFromPersonNew(int tab, int index) {
        PersonListFragment f = listFragment(tab);
        if (f != null && f.getView() != null) f.refreshList();
    }

    @Override
    public void onClick(int cause) {
        Fragment current = currentFragment();
        if (current instanceof PersonListFragment && current.getView() != null) {
            ((PersonListFragment) current).refreshList();
        }
        PersonEditFragment f = editFragment();
        if (f != null && f.getView() != null) f.fillForm();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        this.menu = menu;
        // The items are added once. Their visibility is set again in onPrepareOptionsMenu after
        // each invalidateOptionsMenu.
        menu.add(0, MENU_SAVE, 0, R.string.ttl_save).setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM);
        menu.add(0, MENU_HOME, 0, R.string.ttl_home).setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM);
        menu.add(0, MENU_DELETE, 0, R.string.ttl_delete).setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM);
        menu.add(0, MENU_ADD_RELATIVE, 0, R.string.ttl_add_relative).setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM);
        menu.add(0, 1, 0, R.string.ttl_add).setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM);
        menu.add(0, 2, 0, R.string.ttl_edit).setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM);
        menu.add(0, 3, 0, R.string.ttl_delete).setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM);
        menu.add(0, MENU_ALL, 0, R.string.lbl_all_person);
        menu.add(0, MENU_BORN_TODAY, 0, R.string.lbl_borns_today);
        menu.add(0, MENU_ADD_DEAD, 0, R.string.ttl_add_dead);
        menu.add(0, MENU_SETTINGS, 0, R.string.ttl_settings);
        return true;
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        boolean pager = container.getVisibility() != View.VISIBLE;
        menu.findItem(MENU_SAVE).setVisible(pager && saveVisible);
        menu.findItem(MENU_HOME).setVisible(pager && homeVisible);
        // Delete, unlike Save and Home, can show over a container screen too.
        menu.findItem(MENU_DELETE).setVisible(deleteVisible);
        // Add relative shows only on list tabs 1 to 4, and only when a base is loaded.
        menu.findItem(MENU_ADD_RELATIVE).setVisible(pager && gid > 0 && viewPager.getCurrentItem() > 0);
        showRelTypeItems();
        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(@NonNull MenuItem item) {
        int itemId = item.getItemId();
        // Before any item runs, the id the server gave the new person replaces the temporary one.
        if (newPerson != null && newPerson.id > 0) setPrsIdFromEdit(newPerson.id);
        if (itemId == MENU_SAVE) {
            PersonEditFragment f = editFragment();
            try {
                if (f != null) f.checkAndSavePerson();
            } catch (PersonCheckException e) {
                // the form stays open with the error shown on the field at fault
            }
        } else if (itemId == MENU_HOME) {
            PersonEditFragment f = editFragment();
            if (f != null) f.onBackClick();
        } else if (itemId == MENU_DELETE) {
            Fragment current = currentFragment();
            if (current instanceof PersonListFragment) {
                PersonListFragment f = (PersonListFragment) current;
                // In a container, the deceased list passes 9 and any other list passes 0. On the
                // pager, the tab index is passed; tab 0 has no list, so nothing happens there.
                f.removePerson(f.mode == PersonListDialog.PLDM_DEAD ? 9 : 0);
            } else {
                int tab = viewPager.getCurrentItem();
                PersonListFragment f = listFragment(tab);
                if (f != null) f.removePerson(tab);
            }
        } else if (itemId == MENU_ADD_RELATIVE) {
            addRelative(viewPager.getCurrentItem());
        } else if (itemId == MENU_ALL) {
            showPersonListDialog(PersonListDialog.PLDM_ALL, prsId);
        } else if (itemId == MENU_BORN_TODAY) {
            new PersonShowDialog().show(getSupportFragmentManager(), "PersonShowDialog");
        } else if (itemId == MENU_ADD_DEAD) {
            showPersonListDialog(PersonListDialog.PLDM_LIVING, prsId);
        } else if (itemId == MENU_SETTINGS) {
            startActivity(new Intent(this, SettingsActivity.class));
        } else if (itemId == android.R.id.home) {
            goBack();
        } else {
            // Items not handled here go to the superclass, which returns its own result.
            return super.onOptionsItemSelected(item);
        }
        return true;
    }

    /**
     * Opens the dialog that adds a relative on the given tab: father, mother, spouse, or, on the
     * children tab, a son or a daughter as the user chooses.
     */
    private void addRelative(int tab) {
        // Tab 4 asks for son or daughter first. Tabs 1 to 3 use mode 10 + tab, so tab 2 gives 12.
        // Tab 0 does nothing.
        if (tab == 4) {
            String[] items = {getString(R.string.lbl_add_son), getString(R.string.lbl_add_girl)};
            new AlertDialog.Builder(this)
                    .setItems(items, (dialog, which) -> showPersonEditDialog(which == 0
                            ? PersonListDialog.PLDM_ADD_SON : PersonListDialog.PLDM_ADD_DAUGHTER, tab))
                    .show();
        } else if (tab > 0) {
            showPersonEditDialog(10 + tab, tab);
        }
    }

    private void showPersonEditDialog(int mode, int tab) {
        PersonEditDialog dialog = new PersonEditDialog();
        Bundle args = new Bundle();
        args.putInt("Mode", mode);
        args.putInt("Tab", tab);
        args.putInt("CurrentPerson", prsId);
        dialog.setArguments(args);
        dialog.show(getSupportFragmentManager(), "PersonEditDialog");
    }
}
