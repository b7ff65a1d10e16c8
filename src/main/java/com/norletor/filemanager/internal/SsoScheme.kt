/*
 * Lists the four SsoScheme values; declaration order fixes each constant's ordinal.
 */
package com.norletor.filemanager.internal

enum class SsoScheme {
  LTI,
  GOOGLE_OAUTH,
  OPEN,
  NONE
}
