/*
 * Shows a dialog, anchored to the bottom end edge and as wide as the screen, in which the user
 * enters a name and birth date for a relative of the person whose id arrives in the arguments,
 * with the relation chosen by the mode argument. onCreateView reads the arguments and lets
 * fillForm set the title, colours and second-parent spinner. It also wires a watcher that inserts
 * dots into the date, an autocomplete of known people, a random-date generator and a picker whose
 * result arrives under the fragment result key personSelected. On OK, check validates the input
 * and stores the cleaned values in the aa and sBirthDay fields, which saveToBase then reads, so
 * check must run first. saveToBase reuses or creates the Person, writes it and links it as parent,
 * spouse or child, and the host is then told through OpenTabInterface or PersonNewInt.
 */
package kz.lanralia.rl.person;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatDialogFragment;
import androidx.fragment.app.FragmentActivity;

import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Random;

import kz.lanralia.rl.Family;
import kz.lanralia.rl.Main;
import kz.lanralia.rl.OpenTabInterface;
import kz.lanralia.rl.R;
import kz.lanralia.rl.Utils;
import kz.lanralia.rl.personlist.PersonListDialog;

import net.yslibrary.android.keyboardvisibilityevent.KeyboardVisibilityEvent;

public class PersonEditDialog extends AppCompatDialogFragment {
    private TextView tvTitle, tvSpouse, tvBirthDayGen;
    private AutoCompleteTextView etAA;
    private EditText etBirthDay;
    private Spinner spSpouse;
    private ImageButton ibSelect;
    private int mode, currentPos, currentPersonId;
    /**
     * aa and sBirthDay are set only by check: aa with all whitespace removed, and sBirthDay in
     * yyyy-MM-dd form; saveToBase reads both.
     */
    private String aa, sBirthDay;
    private Person currentPerson;
    /**
     * Parallel arrays built by setSpouses for the spinner, so spinner position i maps to person id
     * arSpousesI[i] and label arSpousesS[i].
     */
    private int[] arSpousesI;
    private String[] arSpousesS;
    private Button btOk;
    /**
     * Both callbacks stay null when the host activity does not implement them, because onAttach
     * only prints the cast failure; each is checked for null before use.
     */
    private OpenTabInterface openTabInterface;
    private PersonNewInt personNewInt;

    /**
     * okClick calls this with the tab the dialog came from and the current person's id, but only
     * when that tab is not 0.
     */
    public interface PersonNewInt {
        void refreshListFromPersonNew(int tab, int index);
    }

    @Override
    public void onAttach(@NonNull Activity activity) {
        super.onAttach(activity);
        // Each cast is tried on its own, so a host that implements only one interface still gets
        // that callback.
        try {
            personNewInt = (PersonNewInt) activity;
        } catch (ClassCastException castException) {
            castException.printStackTrace();
        }
        try {
            openTabInterface = (OpenTabInterface) activity;
        } catch (ClassCastException castException) {
            castException.printStackTrace();
        }
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(@Nullable Bundle savedInstanceState) {

        Activity activity = getActivity();
        if (activity == null) {
            throw new IllegalStateException("Activity cannot be null in onCreateDialog");
        }

        View view = activity.getLayoutInflater().inflate(R.layout.person_new, null);

        Dialog dialog = new Dialog(activity);
        // The title feature has to be removed before setContentView, since window features can
        // only be requested before content is added.
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(view);

        // Позиционируем в правый нижний угол
        Window window = dialog.getWindow();
        if (window != null) {
            window.setGravity(Gravity.BOTTOM | Gravity.END);
            // The edited params are written back with setAttributes so the full-screen width takes
            // effect.
            WindowManager.LayoutParams params = window.getAttributes();
            params.width = WindowManager.LayoutParams.MATCH_PARENT; // Задаем ширину на весь экран
            window.setAttributes(params);
        }

        return dialog;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        FragmentActivity activity = getActivity();
        if (activity == null) {
            throw new IllegalStateException("Activity cannot be null in onCreateDialog");
        }

        // toggleSoftInput flips the keyboard state, so the visibility check keeps it from closing
        // a keyboard that is already open.
        if (!KeyboardVisibilityEvent.isKeyboardVisible(activity)) {
            // Клавиатура не видна, принудительно показываем её
            InputMethodManager imm = (InputMethodManager) requireContext().getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, 0);
        }

        // Обработка результата выбора человека из списка
        getParentFragmentManager().setFragmentResultListener("personSelected", this, (requestKey, result) -> {
            // The listener is tied to this fragment's lifecycle. The id is looked up in
            // Family.persons and ignored when it has no entry; otherwise the name and the
            // birthday, converted to dd.MM.yyyy, fill both fields.
            int selectedPersonId = result.getInt("id");
            Person selectedPerson = Family.persons.get(selectedPersonId);

            if (selectedPerson != null) {
                setFields(selectedPerson.aa, Utils.toDDMMYYYY(selectedPerson.birthday));
            }
        });
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.person_new, container, false);
        tvTitle = view.findViewById(R.id.tvTitle);
        etAA = view.findViewById(R.id.etAA);
        etBirthDay = view.findViewById(R.id.etBirthDay);
        tvSpouse = view.findViewById(R.id.tvSpouse);
        spSpouse = view.findViewById(R.id.spSpouse);
        Button btCancel = view.findViewById(R.id.btCancel);
        tvBirthDayGen = view.findViewById(R.id.tvBirthDayGen);
        ibSelect = view.findViewById(R.id.ibSelect);

        etAA.requestFocus();

        // Without arguments the code falls back to mode 0, tab 0 and person id 0. Mode 0 takes the
        // last branch of fillForm, and okClick then saves nothing.
        Bundle args = getArguments();
        if (args != null) {
            mode = args.getInt("Mode", 0); // mode=11/12 - отец/мать, 13 - супруг(а), 14/15 - сын/дочь
            currentPos = args.getInt("Tab", 0); // вкладка, из которой вызван диалог
            currentPersonId = args.getInt("CurrentPerson", 0);
            currentPerson = Family.persons.get(currentPersonId);
        } else {
            mode = 0;
            currentPos = 0;
            currentPersonId = 0;
            currentPerson = Family.persons.get(currentPersonId);
        }

        // fillForm must run after mode and currentPerson are set, because it picks the title,
        // colour and spinner contents from them.
        fillForm();
        etAA.addTextChangedListener(
                new TextWatcher() {

                    @Override
                    public void onTextChanged(CharSequence cs, int arg1, int arg2, int arg3) {
                        // The whole text is rechecked on every change. An invalid name shows the
                        // error and keeps focus, but nothing is blocked until check runs on OK.
                        if (!Utils.checkAA(etAA.getText().toString())) {
                            etAA.setError(getString(R.string.msg_err_name));
                            etAA.requestFocus();
                        }
                    }

                    @Override
                    public void beforeTextChanged(CharSequence s, int start, int count,
                                                  int after) {}

                    @Override
                    public void afterTextChanged(Editable arg0) {}
                }
        );

        etBirthDay.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                String input = s.toString();
                int length = input.length();

                // Dots are inserted as digits arrive: 123 becomes 12.3 with the cursor at 4, and
                // 12.034 becomes 12.03.4 with the cursor at 7. setText re-enters this watcher,
                // which stops once dots sit at 2 and 5. Pasting 12031990 gives 12.031990, and the
                // re-entered call adds the second dot, giving 12.03.1990. A deleted dot is put
                // back on the next change.
                if (length >= 3 && input.charAt(2) != '.') {
                    // Вставляем первую точку после второго символа
                    String modifiedInput = input.substring(0, 2) + "." + input.substring(2);
                    etBirthDay.setText(modifiedInput);
                    etBirthDay.setSelection(4); // Устанавливаем курсор
                }
                else if (length >= 6 && input.charAt(5) != '.') {
                    // Вставляем вторую точку после пятого символа
                    String modifiedInput = input.substring(0, 5) + "." + input.substring(5);
                    etBirthDay.setText(modifiedInput);
                    etBirthDay.setSelection(7); // Устанавливаем курсор
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) { }

            @Override
            public void afterTextChanged(Editable s) { }
        });

        etBirthDay.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                // On losing focus, the text is replaced with whatever Utils.normalizeDate returns;
                // check applies the same normalization again before parsing.
                if (!hasFocus) { // Событие потери фокуса
                    String currentText = etBirthDay.getText().toString();
                    String normalizedText = Utils.normalizeDate(currentText);
                    etBirthDay.setText(normalizedText); // Обновляем значение в поле
                }
            }
        });

        btOk = view.findViewById(R.id.btOk);
        btOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                okClick();
            }
        });
        btCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The keyboard is hidden with the OK button's window token, which belongs to the
                // same window as Cancel.
                InputMethodManager imm =
                        (InputMethodManager) requireContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(btOk.getWindowToken(), 0);
                dismiss();
            }
        });

        // Opens the person list with this mode and the current person id. A result posted under
        // personSelected is handled by the listener registered in onCreate, which fills both
        // fields.
        view.findViewById(R.id.ibSelect).setOnClickListener(v -> {
            PersonListDialog personListDialog = new PersonListDialog();

            Bundle args2 = new Bundle();
            args2.putInt("mode", mode);
            args2.putInt("person", currentPersonId);
            personListDialog.setArguments(args2);

            personListDialog.show(getParentFragmentManager(), "restore");
        });

        view.findViewById(R.id.tvBirthDayGen).setOnClickListener(v -> {
            // genDate returns null when the current person has no birthday, and the field then
            // keeps its text.
            String sNewDate = genDate();
            if (sNewDate != null) {
                etBirthDay.setText(sNewDate);
            }
        });

        ArrayList<Person> list = new ArrayList<>(Family.persons.values());
        // у этого фрагмента в поле AA можно ввести как имя, так и выбрать из списка
        // тогда в поле AA будет сохранено не только имя но и дата рождения
        // поэтому пришлось заранее создать строковый массив типа ["айдар 10.01.2007","аяулым 10.01.2014"]
        // иначе не получалось получить дату рождения

        String strings[] = new String[list.size()];
        // Each entry joins the stored name and the dd.MM.yyyy birthday with one space. Sorting
        // lists the dropdown in plain string order.
        for (int i = 0; i < list.size(); i++) {
            strings[i] = list.get(i).aa + " " + Utils.toDDMMYYYY(list.get(i).birthday);
        }
        Arrays.sort(strings);
        ArrayAdapter<String> adapter = new ArrayAdapter<>(getContext(),
                R.layout.support_simple_spinner_dropdown_item, strings);

        etAA.setAdapter(adapter);
        etAA.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Splitting on spaces takes element 0 as the name and element 1 as the date. This
                // matches the entries built above as long as the stored name holds no space.
                String selectedItem = (String) parent.getItemAtPosition(position);
                String name = selectedItem.split(" ")[0];
                String birthday = selectedItem.split(" ")[1];
                etAA.setText(name);
                etAA.setSelection(name.length());

                etBirthDay.setText(birthday);
                etBirthDay.setSelection(birthday.length());
                etAA.setError(null); // чтобы не копились не нужные ошибки
            }
        });

        return view;
    }

    /**
     * Builds a birth date from the current person's birthday, offset by a random number of years
     * that depends on mode. Example: a current birthday of 1980-05-10 in father mode gives an
     * offset of 20 to 49, so a year from 1931 to 1960. A random month and a day from 1 to 27 are
     * added; that day exists in every month, so LocalDate.of never rejects it.
     */
    private String genDate() {
        if (currentPerson.birthday == null || currentPerson.birthday.isEmpty()) {
            return null;
        }

        Random rnd = new Random(System.currentTimeMillis());

        // Извлекаем год из строки currentPerson.birthday
        DateTimeFormatter formatter = DateTimeFormatter.ofPattern("yyyy-MM-dd");
        // The birthday must be in yyyy-MM-dd form, otherwise LocalDate.parse throws
        // DateTimeParseException.
        LocalDate birthDate = LocalDate.parse(currentPerson.birthday, formatter);
        int currentYear = birthDate.getYear();

        // Определяем новый год в зависимости от режима
        int newYear;
        switch (mode) {
            case PersonListDialog.PLDM_ADD_FATHER, PersonListDialog.PLDM_ADD_MOTHER -> { // Отец и мать
                newYear = currentYear - (rnd.nextInt(30) + 20); // на 20-49 лет старше
            }
            case PersonListDialog.PLDM_ADD_SPOUSE -> { // Супруг или супруга
                if (currentPerson.sex == Person.SEX_MALE) {
                    newYear = currentYear + rnd.nextInt(10); // на 0-9 лет младше
                } else {
                    newYear = currentYear - rnd.nextInt(10); // на 0-9 лет старше
                }
            }
            case PersonListDialog.PLDM_ADD_SON, PersonListDialog.PLDM_ADD_DAUGHTER -> { // Дети: сыновья и дочери
                newYear = currentYear + (rnd.nextInt(30) + 20); // на 20-49 лет младше
            }
            default -> { // остальные режимы: год не меняется
                newYear = currentYear;
            }
        }

        // Генерация случайной даты
        LocalDate newDate = LocalDate.of(
                newYear,
                rnd.nextInt(12) + 1, // Месяц: 1-12
                rnd.nextInt(27) + 1  // День: 1-27
        );

        // Форматируем дату в формат "dd.MM.yyyy"
        formatter = DateTimeFormatter.ofPattern("dd.MM.yyyy");
        return newDate.format(formatter);
    }

    /**
     * Sets the title text and colour per mode. Only the son and daughter modes build the spouse
     * arrays, and they show the spinner only when the current person has at least one spouse. Its
     * label names the other parent: mother when the current person is male, father otherwise. Any
     * mode other than the five relation modes also hides the date generator and the picker button.
     */
    private void fillForm() {
        Log.d("myLogs","PersonEditDialog.fillForm()");

        if (mode == PersonListDialog.PLDM_ADD_SPOUSE) {
            tvSpouse.setVisibility(View.GONE);
            spSpouse.setVisibility(View.GONE);
            tvTitle.setText(R.string.msg_spouse_enter);
            tvTitle.setTextColor(getResources().getColor(R.color.colorTeal1));
        } else if (mode == PersonListDialog.PLDM_ADD_FATHER) {
            tvSpouse.setVisibility(View.GONE);
            spSpouse.setVisibility(View.GONE);
            tvTitle.setText(R.string.lbl_enter_father);
            tvTitle.setTextColor(getResources().getColor(R.color.colorPrimary));
        } else if (mode == PersonListDialog.PLDM_ADD_MOTHER) {
            tvSpouse.setVisibility(View.GONE);
            spSpouse.setVisibility(View.GONE);
            tvTitle.setText(R.string.lbl_enter_mother);
            tvTitle.setTextColor(getResources().getColor(R.color.colorRed));
        } else if (mode == PersonListDialog.PLDM_ADD_SON) { // для нового сына нужно выбрать второго родителя из spinner
            tvTitle.setText(R.string.lbl_enter_son);
            tvTitle.setTextColor(getResources().getColor(R.color.colorA200));
            setSpouses();
            // arSpousesI is empty exactly when the current person has no spouses. The spinner then
            // gets no adapter and reports no selection, which setupParentAndTribe treats as no
            // second parent.
            if (arSpousesI.length > 0) {
                if (currentPerson.sex == Person.SEX_MALE) {
                    tvSpouse.setText(getString(R.string.ttl_mother));
                } else {
                    tvSpouse.setText(getString(R.string.ttl_father));
                }
                ArrayAdapter<String> adapter=new ArrayAdapter<>(getActivity(),
                        android.R.layout.simple_list_item_1, arSpousesS);
                spSpouse.setAdapter(adapter);
                // пока aa родителя не вводился то там
                // стоит "не показывать", а показываться должно второе значение
                if (arSpousesI.length > 1) {
                    spSpouse.setSelection(1);
                }
                tvSpouse.setVisibility(View.VISIBLE);
                spSpouse.setVisibility(View.VISIBLE);
            } else {
                tvSpouse.setVisibility(View.GONE);
                spSpouse.setVisibility(View.GONE);
            }
        } else if (mode == PersonListDialog.PLDM_ADD_DAUGHTER) {
            tvTitle.setText(R.string.lbl_enter_girl);
            tvTitle.setTextColor(getResources().getColor(R.color.colorPink));
            setSpouses();
            if (arSpousesI.length > 0) {
                if (currentPerson.sex == Person.SEX_MALE) {
                    tvSpouse.setText(getString(R.string.ttl_mother));
                } else {
                    tvSpouse.setText(getString(R.string.ttl_father));
                }
                ArrayAdapter<String> adapter=new ArrayAdapter<>(getActivity(),
                        android.R.layout.simple_list_item_1, arSpousesS);
                spSpouse.setAdapter(adapter);
                if (arSpousesI.length > 1) {
                    spSpouse.setSelection(1);
                }
                tvSpouse.setVisibility(View.VISIBLE);
                spSpouse.setVisibility(View.VISIBLE);
            } else {
                tvSpouse.setVisibility(View.GONE);
                spSpouse.setVisibility(View.GONE);
            }
        } else {
            tvTitle.setText(R.string.lbl_enter_name_birthday);
            tvTitle.setTextColor(getResources().getColor(R.color.colorText));
            tvBirthDayGen.setVisibility(View.INVISIBLE);
            tvSpouse.setVisibility(View.GONE);
            spSpouse.setVisibility(View.GONE);
            ibSelect.setVisibility(View.GONE);
        }

    }

    /**
     * Hides the keyboard, then runs check; on failure the dialog stays open with the error shown.
     * On success, relation modes save and then notify the host: from tab 0 the current person is
     * reopened through openTab, and from any other tab that tab's list is refreshed. Mode 0 only
     * logs, and the dialog closes after every successful check.
     */
    private void okClick() {
        InputMethodManager imm =
                (InputMethodManager) requireContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(btOk.getWindowToken(), 0);

        if (check()) {
            if (mode > 0) {
                saveToBase();
                if (currentPos == 0) {
                    if (openTabInterface != null) {
                        openTabInterface.openTab(currentPerson.id,false, 0);
                    }
                } else {
                    if (personNewInt != null) {
                        personNewInt.refreshListFromPersonNew(currentPos, currentPersonId);
                    }
                }
            } else {
                // пока ошибку не выдаю, только пишу в лог
                Log.d("myLogs", "туысқандар базасынан іздеуге сұраным жасау");
            }
            dismiss();
        }
    }


    /**
     * Validates the form in order and stops at the first failure, setting an error and focus on
     * that field. As a side effect it fills aa and sBirthDay, which saveToBase needs.
     */
    private boolean check() {

        // All whitespace is removed before the length test, so a name typed with spaces is judged
        // by its other characters only, and it is saved without them.
        aa = etAA.getText().toString().trim().replaceAll("\\s","");

        if (aa.isEmpty()) {
            etAA.setError(getString(R.string.err_name_empty));
            etAA.requestFocus();
            return false;
        } else if (aa.length() < Main.minNameLength) {
            etAA.setError(getString(R.string.msg_name_too_short));
            etAA.requestFocus();
            return false;
        } else if (!Utils.checkAA(aa)) {
            etAA.setError(getString(R.string.msg_err_name));
            etAA.requestFocus();
            return false;
        }

        // Проверка сразу и формата заодно
        String birthDayDD = etBirthDay.getText().toString();
        if (birthDayDD.isEmpty()) {
            etBirthDay.setError(getString(R.string.err_birthday_empty));
            etBirthDay.requestFocus();
            return false;
        } else if (!birthDayDD.contains(".")) {
            etBirthDay.setError(getString(R.string.err_birthday_error));
            etBirthDay.requestFocus();
            return false;
        }

        // нормализуем дату
        birthDayDD = Utils.normalizeDate(birthDayDD);
        etBirthDay.setText(birthDayDD);
        // и преобразуем во внутренний формат
        sBirthDay = Utils.toYYYYMMDD(birthDayDD);
        if (sBirthDay.equals("")) {
            etBirthDay.setError(getString(R.string.err_birthday_error));
            etBirthDay.requestFocus();
            return false;
        }
        // Both strings share the fixed-width yyyy-MM-dd form, so string order equals date order. A
        // date after today, such as 2999-01-01, compares greater and is rejected.
        String strToday = Utils.today("yyyy-MM-dd");
        if (strToday.compareTo(sBirthDay) < 0) {
            etBirthDay.setError(getString(R.string.err_birthday));
            etBirthDay.requestFocus();
            return false;
        }

        // With no stored birthday for the current person there is nothing to compare against, so
        // the relation checks are skipped.
        if (currentPerson.birthday == null || currentPerson.birthday.isEmpty()) {
            return true;
        }

        // всё допустимо и текущий не пустой, пущаем дальше
        int year, currentYear;

        if (sBirthDay.length() < 4) {
            return false;
        }
        // Only years are compared: year is the entered year, currentYear is the current person's
        // year, and delta is their absolute difference.
        year = Integer.parseInt(sBirthDay.substring(0,4));

        if (currentPerson.birthday != null) {
            if (currentPerson.birthday.length() >= 4) {
                currentYear = Integer.parseInt(currentPerson.birthday.substring(0, 4));
            } else {
                return false;
            }
        } else {
            return false;
        }
        int delta = Math.abs(currentYear-year);

        // Arrow cases do not fall through, and modes without a case, such as 0, pass. Example in
        // father mode with the current person born in 1980: 1985 fails as later, while 1975 passes
        // the direction test with delta 5 and is then held to Main.minAge and Main.maxAge. Child
        // modes mirror this with the direction reversed.
        switch (mode) {
            case PersonListDialog.PLDM_ADD_FATHER, PersonListDialog.PLDM_ADD_MOTHER -> { // Отец или мать
                if (year > currentYear) {
                    etBirthDay.setError(getString(R.string.err_birthday2));
                    etBirthDay.requestFocus();
                    return false;
                } else if (delta < Main.minAge) {
                    etBirthDay.setError(getString(R.string.err_birthday_min,
                            String.valueOf(Main.minAge)));
                    etBirthDay.requestFocus();
                    return false;
                } else if (delta > Main.maxAge) {
                    etBirthDay.setError(getString(R.string.err_birthday_max,
                            String.valueOf(Main.maxAge)));
                    etBirthDay.requestFocus();
                    return false;
                }
            }
            // A spouse may be older or younger; only the size of the gap is limited.
            case PersonListDialog.PLDM_ADD_SPOUSE -> {
                if (delta > Main.spouseAge) {
                    etBirthDay.setError(getString(R.string.err_birthday_spouse,
                            String.valueOf(Main.spouseAge)));
                    etBirthDay.requestFocus();
                    return false;
                }
            }
            case PersonListDialog.PLDM_ADD_SON, PersonListDialog.PLDM_ADD_DAUGHTER -> {
                if (year < currentYear) {
                    etBirthDay.setError(getString(R.string.err_birthday3));
                    etBirthDay.requestFocus();
                    return false;
                } else if (delta < Main.minAge) {
                    etBirthDay.setError(getString(R.string.err_birthday_min,
                            String.valueOf(Main.minAge)));
                    etBirthDay.requestFocus();
                    return false;
                } else if (delta > Main.maxAge) {
                    etBirthDay.setError(getString(R.string.err_birthday_max,
                            String.valueOf(Main.maxAge)));
                    etBirthDay.requestFocus();
                    return false;
                }
            }
        }

        return true;
    }

    /**
     * Looks up an existing person with the same name and internal birthday, otherwise builds a new
     * one. Id 0 marks a person not yet written, so only such a person gets a sex, and for a father
     * also the tribe, before the first write. The relation links are then made on both sides, and
     * parent and child modes send a message through Family.sendMsg.
     */
    private void saveToBase() {
        Person p = Person.getPerson(aa,sBirthDay);
        if (p == null) {
            p = new Person(aa,sBirthDay);
        }

        if (mode == PersonListDialog.PLDM_ADD_SPOUSE) { // супруг/супруга
            if (p.id == 0) {
                if (currentPerson.sex == Person.SEX_MALE) {
                    p.sex = Person.SEX_FEMALE;
                } else {
                    p.sex = Person.SEX_MALE;
                }
                p.write();
            }

            // The spouse link is added even when an existing person was found, so choosing a known
            // person links them without changing their stored sex.
            currentPerson.addSpouse(getContext(),p.id);

        } else if (mode == PersonListDialog.PLDM_ADD_FATHER) { // отец
            if (p.id == 0) {
                p.sex = Person.SEX_MALE;
                p.tribe = currentPerson.tribe;
                p.write();
            }

            // The current person is recorded as the new parent's son or daughter, depending on the
            // current person's sex.
            if (currentPerson.sex == Person.SEX_MALE) {
                p.addBoy(currentPerson.id);
            } else {
                p.addGirl(currentPerson.id);
            }

            // If the current person already has a mother, she is linked as the new father's
            // spouse, so both parents end up tied to each other; the mother branch below does the
            // same with an existing father.
            if (currentPerson.mother != 0) {
                p.addSpouse(getContext(), currentPerson.mother);
            }

            // The child's own father field is set and written last, after the father has been
            // written and has an id.
            currentPerson.father = p.id;
            currentPerson.write();

            Family.sendMsg(currentPerson.id,1,getString(R.string.lbl_add_father2,
                    Utils.kimge(currentPerson.getFullAA()), p.aa));

        } else if (mode == PersonListDialog.PLDM_ADD_MOTHER) { // мать
            if (p.id == 0) {
                p.sex = Person.SEX_FEMALE;
                p.write();
            }

            if (currentPerson.sex == Person.SEX_MALE) {
                p.addBoy(currentPerson.id);
            } else {
                p.addGirl(currentPerson.id);
            }

            if (currentPerson.father != 0) {
                p.addSpouse(getContext(), currentPerson.father);
            }

            currentPerson.mother = p.id;
            currentPerson.write();

            Family.sendMsg(currentPerson.id,2,getString(R.string.lbl_add_mother2,
                    Utils.kimge(currentPerson.getFullAA()), p.aa));

        } else if (mode == PersonListDialog.PLDM_ADD_SON || mode == PersonListDialog.PLDM_ADD_DAUGHTER) { // обработка для кнопок дети — сыновья(14) и дочери(15)
            // Устанавливаем пол для нового ребенка
            if (p.id == 0) {
                // Only a new person gets a sex from the mode. setupParentAndTribe runs before
                // write so that the parent ids and tribe are stored with the child, and
                // attachToParents runs after write because it hands child.id to the parents.
                p.sex = (mode == PersonListDialog.PLDM_ADD_SON) ? Person.SEX_MALE : Person.SEX_FEMALE;
            }

            // Устанавливаем связи с родителями и субэтнос (tribe)
            setupParentAndTribe(p);

            // Сохраняем данные в базу
            p.write();

            // Привязываем нового ребенка к родителям
            attachToParents(p);

            // Отправляем сообщение об успешном добавлении
            Family.sendMsg(currentPerson.id,4,getString(R.string.lbl_add_child,
                    Utils.kimge(currentPerson.getFullAA()), p.aa));
        }
    }

    /**
     * Reads the second parent from the spinner. Position 0 is the placeholder with id 0, and the
     * -1 the spinner reports when nothing is selected leaves spouseId at 0. A male current person
     * becomes the father and passes on his tribe. Otherwise the current person becomes the mother,
     * and the tribe comes from the chosen father only when he is in Family.persons; if not, the
     * child keeps the tribe it had.
     */
    private void setupParentAndTribe(Person child) {
        int pos = spSpouse.getSelectedItemPosition();
        int spouseId = 0;
        if (pos >= 0) {
            spouseId = arSpousesI[pos];
        }

        if (currentPerson.sex == Person.SEX_MALE) { // отец
            child.father = currentPerson.id;
            if (spouseId > 0) {
                child.mother = spouseId;
            }
            child.tribe = currentPerson.tribe;
        } else { // мать
            child.mother = currentPerson.id;
            // выбранный в списке супруг становится отцом, субэтнос берется от него
            if (spouseId > 0) {
                child.father = spouseId;
                Person p = Family.persons.get(spouseId);
                if (p != null) {
                    child.tribe = p.tribe;
                }
            }
        }
    }

    /**
     * The current person is always linked, and so is the other parent, the spouse that
     * setupParentAndTribe set.
     */
    private void attachToParents(Person child) {
        // other is the parent who is not the current person: the mother when the current person is
        // male, the father otherwise. attachToSpecificParent ignores 0 and any id not found in
        // Family.persons.
        int other = currentPerson.sex == Person.SEX_MALE ? child.mother : child.father;
        if (child.sex == Person.SEX_MALE) { // Сын
            currentPerson.addBoy(child.id);
            attachToSpecificParent(other, true, child.id);
        } else { // Дочь
            currentPerson.addGirl(child.id);
            attachToSpecificParent(other, false, child.id);
        }
    }

    private void attachToSpecificParent(int parentId, boolean asBoy, int childId) {
        if (parentId > 0) {
            Person parent = Family.persons.get(parentId);
            if (parent != null) {
                if (asBoy) {
                    parent.addBoy(childId);
                } else {
                    parent.addGirl(childId);
                }
            }
        }
    }

    /**
     * Forwards the tab and current person id to the host in the same way okClick does for tabs
     * other than 0; it does nothing when the host lacks PersonNewInt.
     */
    private void refreshPersonList() {
        if (personNewInt != null) {
            personNewInt.refreshListFromPersonNew(currentPos, currentPersonId);
        }
    }

    /**
     * With n spouses, both arrays get n+1 slots: slot 0 holds the not-show label with id 0, and
     * slots 1 to n hold the spouse ids in iteration order with their names. Example: spouses 7 and
     * 9 give ids [0, 7, 9]. With no spouses both arrays are empty, which fillForm uses to hide the
     * spinner. A spouse id missing from Family.persons leaves its name slot null.
     */
    public void setSpouses() {
        if (currentPerson.spouses == null || currentPerson.spouses.isEmpty()) {
            arSpousesI = new int[0];
            arSpousesS = new String[0];
        } else {
            arSpousesI = new int[currentPerson.spouses.size() + 1];
            arSpousesS = new String[currentPerson.spouses.size() + 1];
            arSpousesS[0] = getString(R.string.msg_not_show);
            arSpousesI[0] = 0;
            int i = 1;
            for (int prsId : currentPerson.spouses) {
                arSpousesI[i] = prsId;
                Person prsSpouse = Family.persons.get(prsId);
                if (prsSpouse != null) {
                    arSpousesS[i] = prsSpouse.aa;
                }
                i++;
            }
        }
    }

    /**
     * Called by the personSelected listener with the date already in dd.MM.yyyy, so the date
     * watcher leaves the dotted text unchanged.
     */
    public void setFields(String aa, String birthday) {
        etAA.setText(aa);
        etBirthDay.setText(birthday);
    }
}
