package de.valteq.walter.i18n;

import io.rincl.Rincl;

/** Texts read through Rincl from the resources of the i18n base class. */
public interface I18n {

    Class<?> getI18nBaseClass();

    default String translate(String key, Object... args) {
        return Rincl.getResources(getI18nBaseClass()).getString(key, args);
    }
}
