/*
 * Computes the set of person ids related to a starting set under a RelativesType taken from the
 * shared table Family.relTypes. getRelatives first seeds the result through choice for the
 * built-in type ids 1 to 7, then applies each RelativesRule of the type. A rule may evaluate other
 * types recursively, keep only one sex, drop candidates by birthday against a single reference
 * person, and add or remove ids. Recursion stops past Main.MAX_RECURSIVE_LEVEL, and every person
 * lookup goes through Family.persons.
 */
package kz.lanralia.rl.relativestype;

import android.util.Log;

import java.util.HashSet;
import java.util.Iterator;
import java.util.Stack;

import kz.lanralia.rl.Family;
import kz.lanralia.rl.Main;
import kz.lanralia.rl.person.Person;

public class Relatives {

    /**
     * Type ids that choice seeds directly; any other type id gets no seed and its result comes
     * only from its rules.
     */
    public static final int RELTYPE_AEULET = 1;
    public static final int RELTYPE_SELF = 2;
    public static final int RELTYPE_FATHER = 3;
    public static final int RELTYPE_MOTHER = 4;
    public static final int RELTYPE_SPOUSE = 5;
    public static final int RELTYPE_BOY = 6;
    public static final int RELTYPE_GIRL = 7;

    /**
     * Counts getRelatives calls that pass the depth check; nothing in this class resets it.
     */
    public int n = 0;

    /**
     * Получение множества связанных персональных идентификаторов
     *
     * @param selectedIds множество исходных идентификаторов
     * @param relativesType правило, по которому находим множество связанных персональных идентификаторов
     * @param recursive уровень рекурсии
     * @return множество связанных которые удоветворяют relativesType
     */
    public HashSet<Integer> getRelatives(HashSet<Integer> selectedIds, RelativesType relativesType, int recursive) {

        HashSet<Integer> result = new HashSet<>();

        // ограничение рекурсивности
        if (recursive > Main.MAX_RECURSIVE_LEVEL) {
            Log.d("myLogs", "level > " + Main.MAX_RECURSIVE_LEVEL);
            return result;
        }
        // Calls rejected by the depth limit return an empty set and are not counted.
        this.n++;
        // The rules below run once for each selected id but always over the whole selectedIds set,
        // so ids missing from Family.persons are skipped without applying any rule.
        for (int selectedId : selectedIds) {
            Person selectedPerson = Family.persons.get(selectedId);
            if (selectedPerson == null) {
                continue;
            }

            // Прекедентное
            choice(selectedPerson, relativesType, result);

            // Объединение или исключение
            for (RelativesRule rule : relativesType.rules) {
                // A kimdi of 0 means a composite rule built from kimning, kimi, kimnen and age; a
                // non-zero kimdi merges the whole type it names.
                if (rule.kimdi == 0) {

                    // kimning <= 0 stands for the selected persons themselves.
                    HashSet<Integer> kimnings = rule.kimning > 0 ? new HashSet<>() : selectedIds;

                    // If kimning names a type absent from relTypes, kimnings stays the fresh empty
                    // set and the rule is skipped; a type equal to rule.relType reuses the same
                    // result object rather than a copy.
                    if (rule.kimning > 0) {
                        RelativesType relTypeKimning = Family.relTypes.get(rule.kimning);
                        if (relTypeKimning != null) {
                            if (relTypeKimning.id == rule.relType) {
                                kimnings = result;
                            } else {
                                kimnings = getRelatives(selectedIds, relTypeKimning, recursive + 1);
                            }
                        }
                    }
                    if (kimnings.isEmpty()) { // если ничего не найдено, переходим к следующему правилу
                        continue;
                    }

                    HashSet<Integer> results = new HashSet<>();


                    // kimi > 0 evaluates that type starting from the kimnings set.
                    if (rule.kimi > 0) {
                        RelativesType relTypeKimi = Family.relTypes.get(rule.kimi);
                        if (relTypeKimi != null) {
                            // Self-reference reuses a copy of result only when result is non-empty,
                            // otherwise it recurses on the same type and is bounded only by the depth
                            // limit. The copy keeps the age filter and exclusion below off result.
                            if (!result.isEmpty() && relTypeKimi.id == rule.relType) {
                                results = new HashSet<>(result);
                            } else {
                                results = getRelatives(kimnings, relTypeKimi, recursive + 1);
                            }
                        }
                    } else { // случай когда в поле кими указан пол (-1 или -2)

                        // kimi -1 keeps males and -2 keeps females, so for kimnings {5, 8} with 5
                        // male and 8 female, kimi -1 yields {5}; any other non-positive kimi
                        // matches nobody.
                        for (int kimingId : kimnings) {
                            Person kiming = Family.persons.get(kimingId);
                            if (kiming == null) {
                                continue;
                            }
                            if ((rule.kimi == -1 && kiming.sex == Person.SEX_MALE)
                                    || (rule.kimi == -2 && kiming.sex == Person.SEX_FEMALE)) {
                                results.add(kimingId);
                            }
                        }
                    }

                    // Reference set for the age filter, built from selectedIds and not from
                    // kimnings.
                    HashSet<Integer> kimnens = new HashSet<>();

                    if (rule.kimnen > 0) {
                        RelativesType relTypeKimnen = Family.relTypes.get(rule.kimnen);
                        if (relTypeKimnen != null) {
                            if (relTypeKimnen.id == rule.relType) {
                                kimnens = result;
                            } else {
                                kimnens = getRelatives(selectedIds, relTypeKimnen, recursive + 1);
                            }
                        }
                    }
                    // отсев по возрасту относительно единственного kimnen
                    if (kimnens.size() == 1) {
                        // With zero or several references nothing is filtered; with one, age 1
                        // removes candidates whose birthday compares at or after the reference's,
                        // age 2 removes those at or before it, and any other age removes none.
                        int kimneningId = kimnens.iterator().next();
                        Person kimnening = Family.persons.get(kimneningId);

                        if (kimnening != null) {
                            // Removal through the iterator changes only results, never result
                            // itself.
                            for (Iterator<Integer> iterator = results.iterator(); iterator.hasNext(); ) {
                                int kiminingId = iterator.next();
                                Person kimining = Family.persons.get(kiminingId);
                                if (kimining == null) {
                                    continue;
                                }
                                if ((rule.age == 1
                                        && kimining.birthday.compareTo(kimnening.birthday) >= 0)
                                        || (rule.age == 2
                                        && kimining.birthday.compareTo(kimnening.birthday) <= 0)) {
                                    iterator.remove();
                                }
                            }
                        }
                    }
                    // action 0 unions the rule's ids into result and any other value subtracts
                    // them, and later rules see the changed result.
                    if (rule.action == 0) {
                        result.addAll(results);
                    } else {
                        result.removeAll(results);
                    }
                } else {
                    // A kimdi type missing from relTypes leaves result unchanged; otherwise that
                    // type is evaluated on the same selectedIds one level deeper.
                    RelativesType relTypeKimdi = Family.relTypes.get(rule.kimdi);
                    if (relTypeKimdi != null) {
                        HashSet<Integer> subResult = getRelatives(selectedIds, relTypeKimdi, recursive + 1);
                        if (rule.action == 0) {
                            result.addAll(subResult);
                        } else { // исключение
                            result.removeAll(subResult);
                        }
                    }
                }
            }
        }
        return result;
    }

    /**
     * Adds the seed ids for the built-in type ids; every other id adds nothing.
     */
    private void choice(Person selectedPerson, RelativesType relativesType, HashSet<Integer> result) {
        switch (relativesType.id) {
            case RELTYPE_AEULET:
                // Person.getMainParent gives the top person of the line, and the walk below starts
                // from that person.
                int sid = Person.getMainParent(selectedPerson.id); // поиск старшего родителя в тейпе

                Person mainParent = Family.persons.get(sid);
                if (mainParent != null) {
                    Stack<Person> stack = new Stack<>(); // стек для обхода дерева
                    stack.push(mainParent);
                    while (!stack.empty()) {
                        Person person = stack.pop();
                        result.add(person.id);
                        // Only males have their children pushed, so daughters of men are added but
                        // their children are not; for a male root with son B and daughter C, B's
                        // children are added and C's are not.
                        if (person.sex == Person.SEX_MALE) {
                            for (int childId : person.getChilds()) {
                                Person child = Family.persons.get(childId);
                                if (child != null) {
                                    stack.push(child);
                                }
                            }
                        }
                    }
                }
                break;
            case RELTYPE_SELF:
                result.add(selectedPerson.id);
                break;
            case RELTYPE_FATHER:
                // Parent ids of 0 or less add nothing.
                if (selectedPerson.father > 0) {
                    result.add(selectedPerson.father);
                }
                break;
            case RELTYPE_MOTHER:
                if (selectedPerson.mother > 0) {
                    result.add(selectedPerson.mother);
                }
                break;
            case RELTYPE_SPOUSE:
                // Null or empty lists add nothing.
                if (selectedPerson.spouses != null && !selectedPerson.spouses.isEmpty()) {
                    result.addAll(selectedPerson.spouses);
                }
                break;
            case RELTYPE_BOY:
                if (selectedPerson.boys != null && !selectedPerson.boys.isEmpty()) {
                    result.addAll(selectedPerson.boys);
                }
                break;
            case RELTYPE_GIRL:
                if (selectedPerson.girls != null && !selectedPerson.girls.isEmpty()) {
                    result.addAll(selectedPerson.girls);
                }
                break;
            default:
                break;
        }
    }
}
