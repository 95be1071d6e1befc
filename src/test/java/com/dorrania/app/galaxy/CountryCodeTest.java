/*
 * Checks entries of CountryCode.country2phone. Each two-letter code maps to a string of name,
 * three-letter code and dial code joined by bars.
 */
package com.dorrania.app.galaxy;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class CountryCodeTest {

    @Test
    public void eachCountryStandsUnderItsOwnCodeWithItsOwnDialCode() {
        assertEquals("Belarus|BLR|375", CountryCode.country2phone.get("BY"));
        assertEquals("Belgium|BEL|32", CountryCode.country2phone.get("BE"));
        // A dial code can be 0, as for TP here, and can run to four digits, as for VI below.
        assertEquals("East timor|TMP|0", CountryCode.country2phone.get("TP"));
        assertEquals("Turkmenistan|TKM|993", CountryCode.country2phone.get("TM"));
        assertEquals("Moldova, Republic Of|MDA|373", CountryCode.country2phone.get("MD"));
        assertEquals("Virgin Islands, U.S.|VIR|1340", CountryCode.country2phone.get("VI"));
        assertEquals("French Polynesia|PYF|689", CountryCode.country2phone.get("PF"));
        assertEquals("British Indian Ocean Territory|IOT|246", CountryCode.country2phone.get("IO"));
    }
}
