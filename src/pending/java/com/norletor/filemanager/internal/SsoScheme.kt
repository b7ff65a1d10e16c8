package com.norletor.filemanager.internal

internal enum class SsoScheme {
  LTI,
  GOOGLE_OAUTH,
  OPEN,
  NONE
}
