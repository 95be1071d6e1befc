package com.dorrania.app.wizards;

import com.dorrania.app.wizards.impl.Basic;

import java.util.HashMap;
import java.util.Map;

/**
 * The account wizards the app holds, by id.
 */
public class WizardUtils {

	public static class WizardInfo {
		public Class<?> classObject;

		public WizardInfo(Class<?> classObject) {
			this.classObject = classObject;
		}
	}

	private static final Map<String, WizardInfo> WIZARDS = new HashMap<String, WizardInfo>();

	static {
		WIZARDS.put("BASIC", new WizardInfo(Basic.class));
	}

	/** The wizard with this id, or null for an unknown (or null) id. */
	public static WizardInfo getWizardClass(String wizardId) {
		return WIZARDS.get(wizardId);
	}
}
