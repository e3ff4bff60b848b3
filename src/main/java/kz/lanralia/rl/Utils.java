/*
 * Static helpers for an app that works with names and relation labels written in Cyrillic with
 * extra letters, as the regex in `checkAA` and the suffix tables show. They convert dates between
 * the dd.MM.yyyy, yyyyMMdd and yyyy-MM-dd forms. They also attach one of several fixed endings to
 * a word, chosen by its final letters, and turn comma-separated numbers into a set of integers and
 * back. `namesEqual` matches names loosely by generating spelling variants through the recursive
 * `generateCombinations`. No method keeps state between calls, so they can be called in any order.
 */
package kz.lanralia.rl;

import android.content.Context;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.time.LocalDate;
import java.time.Period;
import java.time.format.DateTimeFormatter;
import java.util.Calendar;
import java.util.Date;
import java.util.HashSet;
import java.util.Locale;
import java.util.Set;

public class Utils {
    /**
     * Returns true only for a non-empty string made wholly of `Character.isDigit` characters, so a
     * sign or space gives false; length is not bounded, so a true result does not promise the text
     * fits in an int.
     */
    public static boolean isInteger(String s) {
    if (s == null || s.isEmpty()) return false;
    for (int i = 0; i < s.length(); i++) {
        char c = s.charAt(i);
        if (!Character.isDigit(c)) return false;
    }
    return true;
}
    /**
     * The caller's pattern is applied to the current moment in the default locale; an invalid
     * pattern makes the `SimpleDateFormat` constructor throw `IllegalArgumentException`.
     */
    public static String today(String format){
        Calendar c = Calendar.getInstance();
        SimpleDateFormat dateFormat = new SimpleDateFormat(format, Locale.getDefault());
        return dateFormat.format(c.getTime());
    }
    /**
     * Produces a 14-character stamp running from the four-digit year down to seconds, so stamps
     * sort as plain strings in time order.
     */
    public static String getTime(){
        Date dt = new Date();
        SimpleDateFormat sp = new SimpleDateFormat("yyyyMMddHHmmss", Locale.getDefault());
        return sp.format(dt.getTime());
    }
    /**
     * Turns dd.MM.yyyy into yyyy-MM-dd, the form `getYearDifference` expects; null, empty or
     * unparsable input all give "" instead of an exception.
     */
    public static String toYYYYMMDD(String d){
        if (d == null || d.isEmpty()) return "";
        java.time.format.DateTimeFormatter inputFormat = java.time.format.DateTimeFormatter.ofPattern("dd.MM.yyyy");
        java.time.format.DateTimeFormatter outputFormat = java.time.format.DateTimeFormatter.ofPattern("yyyy-MM-dd");
        try {
            return java.time.LocalDate.parse(d, inputFormat).format(outputFormat);
        } catch (Exception e) {
            return "";
        }
    }
    public static String toDDMMYYYY(String date){
        String returnDate = "";
        // "00000000" is handled like an empty value, so it yields "" without being parsed.
        if(date != null && !date.isEmpty() && !date.equals("00000000")) {
            String sourceFormat = "yyyyMMdd";
            // Any hyphen switches the source pattern to yyyy-MM-dd, so both compact and dashed
            // dates end up as dd.MM.yyyy.
            if (date.contains("-")) {
                sourceFormat = "yyyy-MM-dd";
            }
            SimpleDateFormat sdfSource = new SimpleDateFormat(sourceFormat, Locale.getDefault());
            SimpleDateFormat sdfDestination = new SimpleDateFormat("dd.MM.yyyy", Locale.getDefault());
            try {
                Date d = sdfSource.parse(date);
                if (d != null) {
                    returnDate = sdfDestination.format(d);
                }
            } catch (ParseException ignored) {
            }
        }
        return returnDate;
    }
    /**
     * Only dd.MM.yy-style input with exactly three dot-separated parts is changed; anything else
     * comes back as given.
     */
    public static String normalizeDate(String dateString) {
        String[] parts = dateString.split("\\.");
        if (parts.length != 3) return dateString;

        String day = parts[0];
        String month = parts[1];
        String year = parts[2];

        // Two-digit years below the current year's last two digits get "20", others get "19". With
        // the current year mod 100 at 25, "07" becomes 2007, while "25" and "30" become 1925 and
        // 1930. A non-numeric two-character year throws `NumberFormatException`.
        if (year.length() == 2) {
            int y = Integer.parseInt(year);
            int currentYear = java.time.LocalDate.now().getYear() % 100;
            String prefix = (y < currentYear) ? "20" : "19";
            year = prefix + year;
        }
        return String.format("%s.%s.%s", day, month, year);
    }
    /**
     * Returns "" when the address passes, otherwise a localized message. The "@" test runs first,
     * so "ab" reports a missing "@" and "a@" reports too short.
     */
    public static String checkEMail(Context context, String email){
        if(!email.contains("@")) return context.getResources().getString(R.string.msg_email_missing);
        if(email.length() < 3) return context.getResources().getString(R.string.msg_email_too_short);
        return "";
    }
    /**
     * Each character is tested on its own, so the result is true only if every character is a
     * listed letter, space or hyphen. An empty string returns true. Ё and ё lie outside the А-Я
     * and а-я ranges and are rejected.
     */
    public static boolean checkAA(String str) {
        for(int i=0; i<str.length(); ++i){
            String r = str.substring(i,(i+1));
            if(r.matches("^[A-Za-zА-Яа-яӘІҢҒҮҰҚӨҺәіңғүұқөһ -]+$")){
                continue;
            }else{
                char c = str.charAt(i);
                // Latin schwa (upper and lower case) is also accepted
                if(c != '\u018f' && c != '\u0259') return false;
            }
        }
        return true;
    }
    /**
     * Returns only the ending, not the word plus ending, or "" when no rule fits. Groups are tried
     * top to bottom and the first hit wins. For example "Асқар" misses the first two groups and
     * matches "ар", giving "дың".
     */
    public static String getEndWord(String name) {
        if(name.endsWith("а") ||
                name.endsWith("ы") ||
                name.endsWith("я") ||
                name.endsWith("ан") ||
                name.endsWith("ам") ||
                name.endsWith("ын") ||
                name.endsWith("ым")){
            return "ның";
        }
        else if(name.endsWith("е") ||
                name.endsWith("і") ||
                name.endsWith("ә") ||
                name.endsWith("ен") ||
                name.endsWith("ем") ||
                name.endsWith("ин") ||
                name.endsWith("өн") ||
                name.endsWith("ін") ||
                name.endsWith("iн") ||
                name.endsWith("ім")){
            return "нің";
        }
        else if(name.endsWith("у") ||
                name.endsWith("ал") ||
                name.endsWith("ар") ||
                name.endsWith("аз") ||
                name.endsWith("ұр") ||
                name.endsWith("ур") ||
                name.endsWith("ол") ||
                name.endsWith("ул") ||
                name.endsWith("ай") ||
                name.endsWith("яр") ||
                name.endsWith("али")){
            return "дың";
        }
        else if(name.endsWith("ір") ||
                name.endsWith("іл") ||
                name.endsWith("ел") ||
                name.endsWith("үл") ||
                name.endsWith("үр") ||
                name.endsWith("ер") ||
                name.endsWith("ез") ||
                name.endsWith("ль") ||
                name.endsWith("ей") ||
                name.endsWith("әр") ||
                name.endsWith("әли")){
            return "дің";
        }
        else if(name.endsWith("ас") ||
                name.endsWith("ат") ||
                name.endsWith("аш") ||
                name.endsWith("ыт") ||
                name.endsWith("ұт") ||
                name.endsWith("қ") ||
                name.endsWith("ос") ||
                name.endsWith("арт") ||
                name.endsWith("ыс")){
            return "тың";
        }
        else if(name.endsWith("ет") ||
                name.endsWith("ік") ||
                name.endsWith("ек") ||
                name.endsWith("ит") ||
                name.endsWith("іс") ||
                name.endsWith("еш") ||
                name.endsWith("ерт")){
            return "тің";
        }
        return "";
    }
    public static String minimizLinkName(String pageName){
        // Only a trailing phrase is rewritten, even if the phrase also appears earlier in the text.
        if(pageName.endsWith("ағасының әйелі")){
            // The text is known to end with the phrase, so `lastIndexOf` finds that final
            // occurrence and everything before it is kept unchanged.
            pageName = pageName.substring(0,pageName.lastIndexOf("ағасының әйелі")) + "жеңгесі";
        }
        else if(pageName.endsWith("інісінің әйелі")){
            pageName = pageName.substring(0,pageName.lastIndexOf("інісінің әйелі")) + "келіні";
        }
        else if(pageName.endsWith("әпкесінің күйеуі")){
            pageName = pageName.substring(0,pageName.lastIndexOf("әпкесінің күйеуі")) + "жездесі";
        }
        else if(pageName.endsWith("қарындасының күйеуі")){
            pageName = pageName.substring(0,pageName.lastIndexOf("қарындасының күйеуі")) + "күйеу баласы";
        }
        else if(pageName.endsWith("әйелінің інісі")){
            pageName = pageName.substring(0,pageName.lastIndexOf("әйелінің інісі")) + "қайын інісі";
        }
        else if(pageName.endsWith("әйелінің сіңлісі")){
            pageName = pageName.substring(0,pageName.lastIndexOf("әйелінің сіңлісі")) + "балдызы";
        }
        return pageName;
    }
    /**
     * Null input gives null, not an empty set. Tokens are trimmed, duplicates collapse, and bad
     * tokens are printed and skipped, so "1, 2,,3" gives {1, 2, 3} plus one message for the empty
     * token.
     */
    public static HashSet<Integer> convertStringToHashSet(String text){
        HashSet<Integer> relationParentList = new HashSet<>();
        if(text == null) return null;
        String[] numbers = text.split(",");
        for (String number : numbers) {
            try {
                int num = Integer.parseInt(number.trim());
                relationParentList.add(num);
            } catch (NumberFormatException e) {
                System.out.println("Ошибка преобразования числа: " + number);
            }
        }
        return relationParentList;
    }
    /**
     * Writes the set in `HashSet` iteration order, not insertion order, as comma-separated values
     * with no spaces. The output can be read back by `convertStringToHashSet`.
     */
    public static String HashSetToList(HashSet<Integer> hashSet){
        if(hashSet == null || hashSet.isEmpty()) return "";
        StringBuilder stringBuilder = new StringBuilder();
        for(Integer integer : hashSet){
            stringBuilder.append(integer).append(",");
        }
        // Drops the comma left after the last element; the empty-set return above guarantees there
        // is one to drop.
        stringBuilder.setLength(stringBuilder.length() - 1);
        return stringBuilder.toString();
    }
    /**
     * Both arguments must be yyyy-MM-dd, or `DateTimeParseException` is thrown. `Period` counts
     * only complete years, so a gap of 11 months and 30 days gives 0. The absolute value makes
     * argument order irrelevant.
     */
    public static int getYearDifference(String date1, String date2) {
        DateTimeFormatter formatter = DateTimeFormatter.ofPattern("yyyy-MM-dd");
        LocalDate d1 = LocalDate.parse(date1, formatter);
        LocalDate d2 = LocalDate.parse(date2, formatter);
        Period period = Period.between(d1, d2);
        return Math.abs(period.getYears());
    }
    /**
     * Appends the ending chosen by the first matching rule and returns the word unchanged when
     * none matches. Rule order matters: "ай" reaches "дың" before the bare "й" rule, and "бала"
     * becomes "баланың".
     */
    public static String kimning(String text){
        if(text.endsWith("і") || text.endsWith("е")){
            return text + "нің";
        }
        else if(text.endsWith("ін") || text.endsWith("ен")){
            return text + "нің";
        }
        else if(text.endsWith("ыз") || text.endsWith("ай") || text.endsWith("ұл") || text.endsWith("и")){
            return text + "дың";
        }
        else if(text.endsWith("а") || text.endsWith("й")){
            return text + "ның";
        }
        else if(text.endsWith("із")){
            return text + "дің";
        }
        else if(text.endsWith("ас") || text.endsWith("ат") || text.endsWith("от")){
            return text + "тың";
        }
        else if(text.endsWith("әс") || text.endsWith("әт") || text.endsWith("ет") || text.endsWith("ит") || text.endsWith("іт") || text.endsWith("өт")){
            return text + "тің";
        }
        return text;
    }
    /**
     * Same first-match scheme as `kimning` with another set of endings: "бала" skips the "ан/ын"
     * and "зі/сі/ін/ен" rules and becomes "баладан". A word ending in a bare "і" not covered by a
     * rule is returned as is.
     */
    public static String kimnen(String text){
        if(text.endsWith("ан") || text.endsWith("ын")){
            return text + "нан";
        }
        else if(text.endsWith("зі") || text.endsWith("сі") || text.endsWith("ін") || text.endsWith("ен")){
            return text + "нен";
        }
        else if(text.endsWith("ыз") || text.endsWith("ай") || text.endsWith("ұл") || text.endsWith("ғи") ||
                 text.endsWith("а") || text.endsWith("й") || text.endsWith("ы") || text.endsWith("ар")){
            return text + "дан";
        }
        else if(text.endsWith("е") || text.endsWith("лі") || text.endsWith("ні") || text.endsWith("із")){
            return text + "ден";
        }
        else if(text.endsWith("ас") || text.endsWith("ат") || text.endsWith("от")){
            return text + "тан";
        }
        else if(text.endsWith("әс") || text.endsWith("әт") || text.endsWith("ет") || text.endsWith("ит") || text.endsWith("іт") || text.endsWith("өт") || text.endsWith("ек")){
            return text + "тен";
        }
        return text;
    }
    /**
     * Words ending "Өзі" are left alone. A word ending "зі" is kept out of the "сі" rule and,
     * since no later rule ends in "і", comes back unchanged. "бала" becomes "баласы".
     */
    public static String kimi(String text){
        if (text.endsWith("Өзі")) return text;
        else if(text.endsWith("ға") || text.endsWith("а") || text.endsWith("шы")) return text + "сы";
        else if (!text.endsWith("зі") && (text.endsWith("і") || text.endsWith("е"))) return text + "сі";
        else if(text.endsWith("ай") || text.endsWith("ой") || text.endsWith("ыз") || text.endsWith("ас")) return text + "ы";
        else if(text.endsWith("із") || text.endsWith("ен") || text.endsWith("ін") || text.endsWith("әс") || text.endsWith("ет")) return text + "і";
        else if(text.endsWith("ар")) return text + "ы";
        return text;
    }
    /**
     * "Өзі" only gets "н". The "і"/"е" rule is checked before the others, so "әке" becomes
     * "әкесін", while "бала" falls to the "а" rule and becomes "баласын".
     */
    public static String kimdi(String text){
        if (text.endsWith("Өзі")) return text+"н";
        else if(text.endsWith("і") || text.endsWith("е")) return text + "сін";
        else if(text.endsWith("ай") || text.endsWith("ой") || text.endsWith("ыз") || text.endsWith("ас")) return text + "ын";
        else if(text.endsWith("а")) return text + "сын";
        else if(text.endsWith("із") || text.endsWith("ет")) return text + "ін";
        return text;
    }
    /**
     * An empty string returns "" before `charAt` could fail on it.
     */
    public static String kimge(String text){
        if(text.length() == 0) return "";
        char lastLetter = text.charAt(text.length() - 1);
        String suffix = null;
        String lowerText = text.toLowerCase(Locale.getDefault());
        // A final "н" takes "ға" after a back vowel or a consonant, and "ге" after a front vowel, as
        // in "ен".
        if(lowerText.endsWith("ан") || lowerText.endsWith("ша") || lowerText.endsWith("на") || lowerText.endsWith("а") || lowerText.endsWith("я") || lowerText.endsWith("ар") || lowerText.endsWith("ы") || lowerText.matches(".*[^еәіөү]н") || lowerText.endsWith("ай") || lowerText.endsWith("али")){
            suffix = "ға";
        }
        else if(lowerText.endsWith("ей") || lowerText.matches(".*[еәіөү]н") || lowerText.endsWith("ше") || lowerText.endsWith("і") ){
            suffix = "ге";
        }else{
            if(lowerText.endsWith("қ"))
                suffix = "қа";
            else if(lowerText.endsWith("к") || lowerText.endsWith("ет"))
                suffix = "ке";
        }
        if(suffix != null){
            // the suffix follows the case of the word's last letter
            if (Character.isUpperCase(lastLetter)) {
                text += suffix.toUpperCase(Locale.getDefault());
            }else {
                text += suffix.toLowerCase(Locale.getDefault());
            }
        }
        return text;
    }
    public static boolean namesEqual(String name1, String name2) {
        if(name1 == null || name2 == null || name1.trim().isEmpty() || name2.trim().isEmpty()) return false;
        // Every replacement is one letter, so variants keep their length; differing trimmed
        // lengths can never match and are rejected early.
        if (name1.trim().length() != name2.trim().length()) return false;
        name1 = name1.trim().toUpperCase(Locale.getDefault());
        name2 = name2.trim().toUpperCase(Locale.getDefault());
        if (name1.equals(name2)) return true;
        // letters treated as interchangeable when comparing names
        String[][] similarCharacters = {
                {"А", "Ә"},
                {"Г", "Ғ"},
                {"Н", "Ң"},
                {"О", "Ө"},
                {"Х", "К", "Қ"},
                {"И", "І", "Ы"},
                {"У", "Ұ", "Ү"}
        };
        // Only name2 is expanded; because each group is symmetric, testing name1 against those
        // variants covers swaps on either side. For example, "ӘСАН" yields four variants from the
        // А/Ә positions, one of which is "АСАН". The count multiplies per letter: three letters
        // from three-member groups give 27 variants.
        Set<String> generatedNames = new HashSet<>();
        generateCombinations(name2, similarCharacters, 0, generatedNames);
        for (String variant : generatedNames) {
            if (name1.equals(variant)) {
                return true;
            }
        }
        return false;
    }

    // Collects every spelling of name obtained by swapping letters within their similarity group
    public static void generateCombinations(String name, String[][] similarCharacters, int index, Set<String> result) {
        // The base case fires once per finished spelling; the `Set` removes duplicates produced by
        // different branches.
        if (index >= name.length()) {
            result.add(name);
            return;
        }
        char currentChar = name.charAt(index);
        boolean charHandled = false;

        // Only the first group containing the character is expanded, and the `break` statements
        // stop the search there.
        for (String[] group : similarCharacters) {
            for (String variant : group) {
                if (variant.charAt(0) == currentChar) {
                    String prefix = name.substring(0, index);
                    String suffix = name.substring(index + 1);
                    for (String replacement : group) {
                        String newName = prefix + replacement + suffix;
                        // Moving past the inserted replacement keeps it from being expanded again;
                        // every entry here is one letter, so this is index + 1.
                        generateCombinations(newName, similarCharacters, index + replacement.length(), result);
                    }
                    charHandled = true;
                    break;
                }
            }
            if (charHandled) break;
        }

        // Characters in no group are kept as they are and the scan moves on to the next index.
        if (!charHandled) {
            generateCombinations(name, similarCharacters, index + 1, result);
        }
    }
}
