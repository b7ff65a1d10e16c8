/*
 * Lists the four environments that key the inner table level.
 */
package com.norletor.filemanager.internal.utils

enum class WebServiceSubDomain {
  PROD,
  PREPROD,
  DEV,
  UAT
}
