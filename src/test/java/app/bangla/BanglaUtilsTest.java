/*
 * Checks the static text helpers in BanglaUtils: digit conversion, dates in day-month-year form,
 * month and gender names, and season-dependent paddy labels. The last test changes the shared
 * static paddyTypeNames array through updateSeasonLabels, so any code reading that array sees
 * whichever season was set last.
 */
package app.bangla;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class BanglaUtilsTest {

    @Test
    public void digitsSwapOnlyDigits() {
        // Only the digits change; the hyphen, the space and "kg" pass through unchanged.
        assertEquals("\u09e7\u09e8-\u09e6\u09eb kg", BanglaUtils.toBanglaDigits("12-05 kg"));
    }

    @Test
    public void datesTakeDayMonthNameAndYear() {
        // Input is dd-MM-yyyy. "07-03-2026" gives a leading space, then the day with its leading
        // zero kept, then the month name, then the year.
        assertEquals(" \u09e6\u09ed \u09ae\u09be\u09b0\u09cd\u099a \u09e8\u09e6\u09e8\u09ec", BanglaUtils.formatBanglaDate("07-03-2026"));
        // Slash-separated input and null both give the same fallback text.
        assertEquals("\u09a8\u09be\u0987", BanglaUtils.formatBanglaDate("2026/03/07"));
        assertEquals("\u09a8\u09be\u0987", BanglaUtils.formatBanglaDate(null));
    }

    @Test
    public void monthNamesOnlyForOneToTwelve() {
        assertEquals("\u099c\u09be\u09a8\u09c1\u09df\u09be\u09b0\u09bf", BanglaUtils.monthName(1));
        assertEquals("\u09a1\u09bf\u09b8\u09c7\u09ae\u09cd\u09ac\u09b0", BanglaUtils.monthName(12));
        // Both 13 and 0 give one fallback, so only 1 to 12 map to month names.
        assertEquals("\u0985\u099a\u09c7\u09a8\u09be", BanglaUtils.monthName(13));
        assertEquals("\u0985\u099a\u09c7\u09a8\u09be", BanglaUtils.monthName(0));
    }

    @Test
    public void genderNamesMatchExactly() {
        assertEquals("\u09aa\u09c1\u09b0\u09c1\u09b7", BanglaUtils.translateGender("male"));
        assertEquals("\u09a8\u09be\u09b0\u09c0", BanglaUtils.translateGender("female"));
        // Matching is case-sensitive, so "Male" gets the same fallback as null.
        assertEquals("\u09a8\u09be\u0987", BanglaUtils.translateGender("Male"));
        assertEquals("\u09a8\u09be\u0987", BanglaUtils.translateGender(null));
    }

    @Test
    public void seasonLabelsFollowTheSeason() {
        // updateSeasonLabels rewrites entries of the static array in place, so indexes 1 and 3
        // read differently after each call.
        BanglaUtils.updateSeasonLabels("amon");
        assertEquals("\u0986\u09ae\u09a8 \u09a7\u09be\u09a8", BanglaUtils.paddyTypeNames[1]);
        assertEquals("\u0986\u09ae\u09a8 \u0993 \u099c\u09bf\u0982\u0995 \u09a7\u09be\u09a8", BanglaUtils.paddyTypeNames[3]);
        BanglaUtils.updateSeasonLabels("boro");
        assertEquals("\u09ac\u09cb\u09b0\u09cb \u09a7\u09be\u09a8", BanglaUtils.paddyTypeNames[1]);
        assertEquals("\u099c\u09bf\u0982\u0995 \u09a7\u09be\u09a8", BanglaUtils.paddyTypeNames[2]);
        assertEquals("\u0986\u09ae\u09a8", BanglaUtils.getSeasonName("amon"));
    }
}
