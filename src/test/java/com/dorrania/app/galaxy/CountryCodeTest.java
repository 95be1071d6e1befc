package com.dorrania.app.galaxy;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class CountryCodeTest {

    @Test
    public void eachCountryStandsUnderItsOwnCode() {
        assertEquals("Belarus|BLR|375", CountryCode.country2phone.get("BY"));
        assertEquals("Belgium|BEL|32", CountryCode.country2phone.get("BE"));
        assertEquals("East timor|TMP|0", CountryCode.country2phone.get("TP"));
        assertEquals("Turkmenistan|TKM|993", CountryCode.country2phone.get("TM"));
    }
}
