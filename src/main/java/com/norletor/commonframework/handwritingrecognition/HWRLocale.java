/*
 * Enumerates locale codes as constants named language_REGION, except ar, which has only a language
 * part.
 */
package com.norletor.commonframework.handwritingrecognition;

/**
 * Enumeration for the list of supported locales
 */
public enum HWRLocale {
    ar,
    cs_CZ,
    da_DK,
    de_AT,
    de_DE,
    el_GR,
    en_CA,
    en_GB,
    en_PH,
    en_US,
    en_ZA,
    es_CO,
    es_ES,
    es_MX,
    et_EE,
    fi_FI,
    fr_CA,
    fr_FR,
    hi_IN,
    hu_HU,
    it_IT,
    ja_JP,
    ko_KR,
    kk_KZ,
    lt_LT,
    lv_LV,
    nl_BE,
    nl_NL,
    no_NO,
    pl_PL,
    pt_BR,
    pt_PT,
    ro_RO,
    ru_RU,
    sk_SK,
    sl_SI,
    sv_SE,
    tr_TR,
    uk_UA,
    vi_VN,
    zh_CN,
    zh_HK,
    zh_TW,
    /**
     * These last three sit outside alphabetical order, so values() and ordinal() place them after
     * zh_TW.
     */
    ca_ES,
    eu_ES,
    gl_ES
}
