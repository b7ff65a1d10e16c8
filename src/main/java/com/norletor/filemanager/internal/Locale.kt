/*
 * Lists fixed locale constants, each named by a language code, an underscore and a region code.
 */
package com.norletor.filemanager.internal

enum class Locale {
  DE_DE,
  DE_CH,
  EN_US,
  EN_CA,
  EN_UK,
  EN_GB,
  EN_AU,
  EN_NZ,
  ES_ES,
  ES_MX,
  ES_CO,
  ES_GT,
  FR_CA,
  FR_FR,
  FR_BE,
  FR_CH,
  IT_IT,
  JP_JP,
  KO_KR,
  NB_NO,
  NL_BE,
  NL_NL,
  RU_RU,
  SV_SE,
  ZH_CN,
  ZH_TW,
  ZH_HK
}
