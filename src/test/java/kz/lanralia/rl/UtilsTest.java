/*
 * Fixed input and output pairs for Utils: name checking and comparison, moving dates between the
 * dd.MM.yyyy and yyyy-MM-dd forms, Kazakh case endings, and reading and writing id lists. Each
 * test is a plain JUnit method with no Android runtime, so the tests share no state and need no
 * order.
 */
package kz.lanralia.rl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import java.time.LocalDate;
import java.util.HashSet;
import java.util.Set;

/** The rules of Utils that the login, the card and the messages rest on. */
public class UtilsTest {
    @Test
    public void namesAreCheckedAndComparedLetterByLetter() {
        // Kazakh letters, Latin letters, spaces and a hyphen are accepted, while a digit or an
        // underscore makes the name invalid.
        assertTrue(Utils.checkAA("Әлия-Гүл Сейітқызы"));
        assertTrue(Utils.checkAA("Asan"));
        assertFalse(Utils.checkAA("Асан1"));
        assertFalse(Utils.checkAA("Асан_"));
        // The comparison is expected to ignore surrounding spaces and letter case, and to treat Ә
        // as А and ұ as у, so " асан " matches "ӘСАН"; an extra letter or a digit still makes two
        // names differ.
        assertTrue(Utils.namesEqual(" асан ", "ӘСАН"));
        assertTrue(Utils.namesEqual("Нұрлан", "нурлан"));
        assertFalse(Utils.namesEqual("Асан", "Асанә"));
        assertFalse(Utils.namesEqual("Асан", "Осан1"));
        assertFalse(Utils.namesEqual(null, "Асан"));
        // A null name never matches, and two blank names are expected to compare unequal rather
        // than both reducing to empty.
        assertFalse(Utils.namesEqual(" ", " "));
    }

    @Test
    public void datesMoveBetweenTheScreenAndTheServerForms() {
        assertEquals("2001-03-05", Utils.toYYYYMMDD("05.03.2001"));
        // Only two-digit day and month convert, so "5.3.2001" gives an empty string, the same as
        // empty input.
        assertEquals("", Utils.toYYYYMMDD("5.3.2001"));
        assertEquals("", Utils.toYYYYMMDD(""));
        assertEquals("05.03.2001", Utils.toDDMMYYYY("2001-03-05"));
        // Both the dashed and the eight-digit compact server forms convert, while all zeros and
        // text that is not a date give an empty string.
        assertEquals("05.03.2001", Utils.toDDMMYYYY("20010305"));
        assertEquals("", Utils.toDDMMYYYY("00000000"));
        assertEquals("", Utils.toDDMMYYYY("жоқ"));
        // A two-digit year up to the current one is read as this century: last year's two digits
        // get "20" in front, while 99 becomes 1999.
        int year = LocalDate.now().getYear() % 100;
        assertEquals("05.03.20" + String.format("%02d", year - 1), Utils.normalizeDate("05.03." + String.format("%02d", year - 1)));
        assertEquals("05.03.1999", Utils.normalizeDate("05.03.99"));
        // A dashed screen date is returned unchanged rather than normalized.
        assertEquals("05-03-99", Utils.normalizeDate("05-03-99"));
        // Only whole years count, so a day short of the third anniversary gives 2. The order of
        // the arguments does not matter: the later date first still gives 3.
        assertEquals(2, Utils.getYearDifference("2000-05-10", "2003-05-09"));
        assertEquals(3, Utils.getYearDifference("2003-05-10", "2000-05-10"));
    }

    @Test
    public void kazakhEndingsFollowTheLastLetters() {
        // The ending follows the last letter and the case of the word, so the upper-case name gets
        // an upper-case ending; a name ending in л and an empty string come back unchanged.
        assertEquals("Данаға", Utils.kimge("Дана"));
        assertEquals("АСАНҒА", Utils.kimge("АСАН"));
        assertEquals("Серікке", Utils.kimge("Серік"));
        assertEquals("Әсенге", Utils.kimge("Әсен"));
        assertEquals("Айгүл", Utils.kimge("Айгүл"));
        assertEquals("", Utils.kimge(""));
        // A word ending in п gets no genitive ending, both from kimning and from getEndWord.
        assertEquals("Әкесінің", Utils.kimning("Әкесі"));
        assertEquals("Дананың", Utils.kimning("Дана"));
        assertEquals("Жақып", Utils.kimning("Жақып"));
        assertEquals("ның", Utils.getEndWord("Нұрлан"));
        assertEquals("тің", Utils.getEndWord("Серік"));
        assertEquals("дің", Utils.getEndWord("Айгүл"));
        assertEquals("", Utils.getEndWord("Жақып"));
        // A word already ending in і gets no second possessive ending.
        assertEquals("Шешесі", Utils.kimi("Шеше"));
        assertEquals("Ағасы", Utils.kimi("Аға"));
        assertEquals("Өзі", Utils.kimi("Өзі"));
        assertEquals("Әкесін", Utils.kimdi("Әке"));
        assertEquals("Асаннан", Utils.kimnen("Асан"));
        assertEquals("Әкесінен", Utils.kimnen("Әкесі"));
        // A chain of two links shortens to a single kin word, while a single link stays as it is.
        assertEquals("Асанның жеңгесі", Utils.minimizLinkName("Асанның ағасының әйелі"));
        assertEquals("Асанның ағасы", Utils.minimizLinkName("Асанның ағасы"));
    }

    @Test
    public void idListsAreReadAndWritten() {
        // Items are split on commas and trimmed, and items that are not numbers are skipped. A
        // null string gives null rather than an empty set, and isInteger rejects a sign and an
        // empty string.
        assertEquals(new HashSet<>(Set.of(1, 3)), Utils.convertStringToHashSet("1, x,3"));
        assertNull(Utils.convertStringToHashSet(null));
        assertEquals("", Utils.HashSetToList(new HashSet<>()));
        assertEquals("7", Utils.HashSetToList(new HashSet<>(Set.of(7))));
        assertTrue(Utils.isInteger("2024"));
        assertFalse(Utils.isInteger("-1"));
        assertFalse(Utils.isInteger(""));
    }
}
