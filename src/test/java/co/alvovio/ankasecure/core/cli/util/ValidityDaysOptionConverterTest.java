/*
 * Pins `ValidityDaysOptionConverter` to whole days from 1 to 3650 inclusive, after trimming,
 * returned as a long. Each refused input (zero, 3651, signed numbers, decimals, a value above the
 * int maximum of 2,147,483,647, empty text and letters) must get one fixed message that leaves the
 * input out.
 */
package co.alvovio.ankasecure.core.cli.util;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import co.alvovio.ankasecure.cli.common.parse.RefusedValueException;
import org.junit.jupiter.api.Test;

class ValidityDaysOptionConverterTest {

    private final ValidityDaysOptionConverter converter = new ValidityDaysOptionConverter();

    @Test
    void acceptsTheRangeBoundsAndTrimsTheToken() {
        assertEquals(1L, converter.convert("1"));
        assertEquals(3650L, converter.convert(" 3650 "));
    }

    @Test
    void refusesValuesOutsideTheRangeOrNotWholeDaysWithAMessageThatLeavesTheValueOut() {
        for (String bad : new String[] {"0", "3651", "-5", "+5", "1.5", "12345678901", "", "abc"}) {
            RefusedValueException e = assertThrows(RefusedValueException.class, () -> converter.convert(bad));
            assertEquals("Invalid validity value. Expected a whole number of days from 1 to 3650.", e.getMessage());
        }
    }
}
