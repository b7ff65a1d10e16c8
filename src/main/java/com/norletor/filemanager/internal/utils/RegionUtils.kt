/*
 * Works out which service region and environment the app runs in, and which content service URL it
 * uses. Each function asks a freshly built region manager, so no state is kept between calls and
 * they can run in any order. The two enum results are the keys of the three nested tables below.
 * Each table is indexed first by region, then by environment, and holds one identifier for each
 * pair.
 */
package com.norletor.filemanager.internal.utils

import android.content.Context
import com.norletor.smartregionapi.SMARTRegionManager
import timber.log.Timber

private const val ENVIRONMENT_PROD     = "prod"
private const val ENVIRONMENT_PREPROD  = "preprod"
private const val ENVIRONMENT_DEV      = "dev"
private const val ENVIRONMENT_UAT      = "uat"

/**
 * Only two outcomes are possible: a blank region or the exact text "default" gives GLOBAL, and any
 * other value gives EU; for example "de" maps to EU.
 */
fun getServiceRegion(context: Context): ServiceRegion {

    val regionManager = SMARTRegionManager(context)
    val region = regionManager.region

    var serviceRegion = ServiceRegion.GLOBAL
    if (region.isBlank() || region == "default") {
        serviceRegion = ServiceRegion.GLOBAL
    } else {
        serviceRegion = ServiceRegion.EU
    }

    return serviceRegion

}

/**
 * An unmatched subdomain never fails; it falls back to PROD.
 */
fun getWebServiceSubDomain(context: Context): WebServiceSubDomain {
    val regionManager = SMARTRegionManager(context)
    val subdomain = regionManager.subdomain

    // Matching is exact and case-sensitive, so "Dev" or any unknown text lands in the else branch
    // and yields PROD, the same as an explicit "prod".
    var webServiceSubDomain = when  (subdomain) {
        ENVIRONMENT_PREPROD -> WebServiceSubDomain.PREPROD
        ENVIRONMENT_DEV -> WebServiceSubDomain.DEV
        ENVIRONMENT_UAT -> WebServiceSubDomain.UAT
        ENVIRONMENT_PROD -> WebServiceSubDomain.PROD
        else -> WebServiceSubDomain.PROD
    }

    return webServiceSubDomain
}

/**
 * Asks the region manager for the URL registered under the "cs" key.
 */
fun getContentServiceUrl(context: Context) : String {
    val regionManager = SMARTRegionManager(context)

    val csUrlFromService = regionManager.getURL("cs")

    Timber.d("Region Service provided CS URL: ${csUrlFromService}")

    // Only a null or empty result falls back to the fixed default; a whitespace-only string is
    // returned unchanged.
    val contentServiceUrl = if (csUrlFromService.isNullOrEmpty()) {
        "https://content.service.example"
    }
    else {
        csUrlFromService
    }

    return contentServiceUrl
}

/**
 * Every region holds all four environments, so a lookup with any region and environment pair finds
 * an entry.
 */
val SIO_RESOURCE_LOOKUP_TABLE = mapOf(
    ServiceRegion.GLOBAL to mapOf(
        WebServiceSubDomain.PROD to "7540a661-bd41-498d-813f-e40e3530bb1b",
        WebServiceSubDomain.PREPROD to "85948521-9f82-4d13-9f0b-f126a35d810a",
        WebServiceSubDomain.DEV to "2e014f42-264b-4d80-bf67-13cae43217b0",
        WebServiceSubDomain.UAT to "ec76192b-b9a8-4f4f-85f3-928624ab52f7"
    ),
    ServiceRegion.EU to mapOf(
        WebServiceSubDomain.PROD to "45c7e1c9-fe8c-48e3-8277-a3c4b778da5f",
        WebServiceSubDomain.PREPROD to "3588e688-063c-431e-8925-98bc8a592530",
        WebServiceSubDomain.DEV to "8dcef77f-1330-4f57-9ff0-fbe9bb75aac0",
        WebServiceSubDomain.UAT to "3586f1e5-5ff4-4195-a65b-6c3f0f3563c3"
    )
)

/**
 * It has the same two-level shape as the table above.
 */
val BLANK_PREVIEW_LOOKUP_TABLE = mapOf(
  ServiceRegion.GLOBAL to mapOf(
    WebServiceSubDomain.PROD to "2269460a-3b8d-45f2-9bb5-0151cb7c9cb7",
    WebServiceSubDomain.PREPROD to "cb716feb-9efe-4989-bd84-2293c1418c3b",
    WebServiceSubDomain.DEV to "7ef1d470-4a28-42dc-b953-a31de5351e52",
    WebServiceSubDomain.UAT to "2a9e9639-cbde-4dd8-9e6c-389abae212c2"
  ),
  ServiceRegion.EU to mapOf(
    WebServiceSubDomain.PROD to "c56615ae-b7e4-41be-b104-decb4dcc588a",
    WebServiceSubDomain.PREPROD to "66da04ea-78cf-4f4b-83ba-e7253ba49f0d",
    WebServiceSubDomain.DEV to "14d8ec8e-f76e-4b44-8266-31a9e83ee0c8",
    WebServiceSubDomain.UAT to "3bd5bf7d-18e1-44cd-84b5-d24aa97c1dec"
  )
)

/**
 * It has the same region-then-environment shape as the two tables above.
 */
val SIO_PREVIEW_LOOKUP_TABLE = mapOf(
  ServiceRegion.GLOBAL to mapOf(
    WebServiceSubDomain.PROD to "1280d4a4-c057-4478-ae99-7827c4bdabd2",
    WebServiceSubDomain.PREPROD to "a3c8d804-2603-49a1-a4ea-46201e0e3556",
    WebServiceSubDomain.DEV to "6d744822-5993-4099-b108-a28860f0277f",
    WebServiceSubDomain.UAT to "5aa73662-c634-4c63-b314-37828cc0ba7a"
  ),
  ServiceRegion.EU to mapOf(
    WebServiceSubDomain.PROD to "67f53a30-160f-4839-83e7-0d11e5dbd4a3",
    WebServiceSubDomain.PREPROD to "316809cd-6123-4c95-9e81-92876aa1d49c",
    WebServiceSubDomain.DEV to "97ff4bda-a6ee-4cf7-86d7-ac25f5a8b1aa",
    WebServiceSubDomain.UAT to "93e5aca5-4e31-4c03-83ad-e9e24e4d8300"
  )
)
