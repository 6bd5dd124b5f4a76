/*
 * Default for the I18n base-class method, fixed to WalterClientLauncherApplication for every
 * launcher implementor.
 */
package eu.dalteza.walter.launcher.i18n;

import de.valteq.walter.i18n.I18n;

import eu.dalteza.walter.launcher.WalterClientLauncherApplication;

public interface WalterClientLauncherI18n extends I18n {

	public default Class getI18nBaseClass() {
		return WalterClientLauncherApplication.class;
	}

}
