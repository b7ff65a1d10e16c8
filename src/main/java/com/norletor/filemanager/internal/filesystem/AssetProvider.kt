/*
 * Supplies starter page files for new notebooks by copying bundled app assets to a target path,
 * and also reports the system clock format, the cache directory path, and reads or deletes files.
 * For local targets, asset bytes are copied unchanged. For remote targets, a text template is
 * read, each placeholder is swapped for a fresh random UUID, and the text is written as UTF-8. The
 * remote shout-it-out page also needs a resource id looked up by service region and subdomain.
 * When that lookup fails, it falls back to a plain asset copy.
 */
package com.norletor.filemanager.internal.filesystem

import android.content.Context
import android.provider.Settings
import com.norletor.filemanager.internal.creation.IAssetProvider
import com.norletor.filemanager.internal.creation.TimeFormat
import com.norletor.filemanager.internal.utils.SIO_RESOURCE_LOOKUP_TABLE
import com.norletor.filemanager.internal.utils.getServiceRegion
import com.norletor.filemanager.internal.utils.getWebServiceSubDomain
import java.io.File
import java.io.FileInputStream
import java.io.FileOutputStream
import java.util.UUID

public class AssetProvider(
  private val context: Context,
) : IAssetProvider {
  /**
   * The setting defaults to 12 when unset, and only an exact value of 24 selects TWENTY_FOUR; any
   * other value gives TWELVE.
   */
  override fun getTimeFormat(): TimeFormat =
    if (Settings.System.getInt(context.contentResolver, Settings.System.TIME_12_24, 12) == 24) {
      TimeFormat.TWENTY_FOUR
    } else {
      TimeFormat.TWELVE
    }

  override fun getCache(): String = context.cacheDir.absolutePath

  override fun writeBlankNotebookAsset(path: String, isForRemote: Boolean) =
    if (!isForRemote) {
      writeAsset(NOTEBOOK_ASSET, path)
    } else {
      writeRemoteNotebookAsset(path)
    }

  override fun writeSharedNotebookAsset(path: String, isForRemote: Boolean) =
    if (!isForRemote) {
      writeAsset(SHARED_NOTEBOOK_ASSET, path)
    } else {
      writeRemoteNotebookAsset(path)
    }

  override fun writeShoutItOutAsset(path: String, isForRemote: Boolean) {
    if (!isForRemote) {
      writeAsset(SHOUT_IT_OUT_ASSET, path)
    } else {
      val region = getServiceRegion(context)
      val subdomain = getWebServiceSubDomain(context)
      // The lookup has two levels, region first and then subdomain, and a null at either level
      // leads to the fallback branch.
      val resourceIdForRegion = SIO_RESOURCE_LOOKUP_TABLE[region]?.get(subdomain)
      if (resourceIdForRegion != null) {
        var sioLppPagePart = context.assets.open("prepared_page_content/sio.lpp").bufferedReader().use { it.readText() }
        // Each placeholder gets its own new UUID, so every written page has distinct ids, while
        // IMAGE_CS_ID gets the looked-up resource id.
        sioLppPagePart = sioLppPagePart
          .replace("<PAGE_ID>", UUID.randomUUID().toString())
          .replace("<STYLE_ID>", UUID.randomUUID().toString())
          .replace("<ANNOTATION_ID>", UUID.randomUUID().toString())
          .replace("<GROUP_ID>", UUID.randomUUID().toString())
          .replace("<WIDGET_ID>", UUID.randomUUID().toString())
          .replace("<IMAGE_RES_ID>", UUID.randomUUID().toString())
          .replace("<IMAGE_CS_ID>", resourceIdForRegion)
        writeStringToFile(path, sioLppPagePart)
      } else {
        // With no resource id, the same sio.lpp template is copied byte for byte, with its
        // placeholders left as they are.
        writeAsset(SHOUT_IT_OUT_LPP_ASSET, path)
      }
    }
  }

  /**
   * The buffer is sized from File.length() cut to Int, and it is filled by a single read on a
   * stream that use closes.
   */
  override fun readAsset(path: String): ByteArray {
    val file = File(path)
    val bytes = ByteArray(file.length().toInt())
    FileInputStream(file).use {
      it.read(bytes)
    }
    return bytes
  }

  override fun deleteAsset(path: String) {
    File(path).delete()
  }

  /**
   * Missing parent directories are created first so the output stream can open the path, and any
   * existing file is truncated and overwritten.
   */
  private fun writeAsset(assetName: String, pathToWrite: String) {
    File(pathToWrite).parentFile.mkdirs()
    FileOutputStream(pathToWrite).use {
      context.assets.open(assetName).copyTo(it)
    }
  }

  private fun writeStringToFile(pathToWrite: String, textInFile: String) {
    File(pathToWrite).parentFile.mkdirs()
    // Make sure we close the FileOutputStream timely!
    val payload = textInFile.toByteArray(Charsets.UTF_8)
    FileOutputStream(pathToWrite).use {
      payload.inputStream().copyTo(it)
    }
  }

  private fun writeRemoteNotebookAsset(pathToWrite: String) {
    // The whole template is read as text before the replacements, and the stream is closed as soon
    // as reading ends.
    val whiteboardLppPage = context.assets.open("prepared_page_content/whiteboard.lpp").bufferedReader().use {
      it.readText()
        .replace("<PAGE_ID>", UUID.randomUUID().toString())
        .replace("<STYLE_ID>", UUID.randomUUID().toString())
        .replace("<GROUP_ID>", UUID.randomUUID().toString())
    }
    writeStringToFile(pathToWrite, whiteboardLppPage)
  }

  private companion object {
    private const val NOTEBOOK_ASSET = "prepared_page_content/whiteboard.notebook"
    private const val SHARED_NOTEBOOK_ASSET = "prepared_page_content/shared_whiteboard.notebook"
    private const val SHOUT_IT_OUT_ASSET = "prepared_page_content/shout_it_out.notebook"
    private const val SHOUT_IT_OUT_LPP_ASSET = "prepared_page_content/sio.lpp"
  }
}
