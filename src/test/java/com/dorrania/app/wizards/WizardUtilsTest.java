/*
 * Checks that getWizardClass finds nothing for a null or unknown id, and that BASIC's defaults
 * turn PCMU on without turning back on the PCMA that the user switched off.
 */
package com.dorrania.app.wizards;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.dorrania.app.utils.PreferencesWrapper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class WizardUtilsTest {

	@Test
	public void unknownIdsFindNothingAndBasicSwitchesCodecsOnOnce() throws Exception {
		assertNull(WizardUtils.getWizardClass(null));
		assertNull(WizardUtils.getWizardClass("EXPERT"));

		PreferencesWrapper prefs = new PreferencesWrapper(RuntimeEnvironment.getApplication());
		prefs.setPreferenceBooleanValue("codec_PCMA", false); // the user switched PCMA off

		// The wizard's class is instantiated by reflection, as the lookup only gives its class
		// object.
		WizardIface basic = (WizardIface) WizardUtils.getWizardClass("BASIC").classObject.newInstance();
		prefs.startEditing();
		basic.setDefaultParams(prefs);
		prefs.endEditing();

		// The default passed is false, so true shows the wizard wrote it.
		assertTrue(prefs.getPreferenceBooleanValue("codec_PCMU", false));
		// The default passed is true, so false shows the user's stored value survived.
		assertFalse(prefs.getPreferenceBooleanValue("codec_PCMA", true));
	}
}
