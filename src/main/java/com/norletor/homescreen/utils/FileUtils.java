package com.norletor.homescreen.utils;

import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.webkit.MimeTypeMap;

import com.norletor.commonframework.SMARTDirs;
import com.norletor.filemanager.FileType;
import com.norletor.homescreen.HomeScreenApp;
import com.norletor.homescreen.files.DeleteFilesHelper;
import com.norletor.homescreen.files.newfiles.NewFilesUtil;
import com.norletor.homescreen.files.sources.SourceType;
import com.norletor.homescreen.provider.kapp.KappFilesHelper;
import com.norletor.homescreen.tile.TileModel;
import com.norletor.homescreen.tile.TilePresenter;

import java.io.Closeable;
import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.EnumSet;
import java.util.List;
import java.util.Objects;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class FileUtils {
  private static final String TAG = "FileUtils";
  private static final String SEPARATOR = "/";

  /**
   * Null is accepted. A close failure is logged, never thrown.
   */
  public static void closeQuietly(Closeable closeable) {
    try {
      if (closeable != null) closeable.close();
    } catch (Exception ex) {
      Log.e(TAG, "Close failed.", ex);
    }
  }

  /**
   * Flush the contents of the given file output stream, sync and close the stream.
   *
   * @param fileOutputStream file output stream.
   */
  public static void flushAndCloseStream(FileOutputStream fileOutputStream) {
    try {
      fileOutputStream.flush();
      // sync() forces the written bytes to the storage device before close. The finally block
      // closes the stream even when flush or sync fails.
      fileOutputStream.getFD().sync();
    } catch (Exception ex) {
      Log.e(TAG, "Exception while flushing output file stream.", ex);
    } finally {
      try {
        fileOutputStream.close();
      } catch (Exception ex) {
        Log.e(TAG, "Exception while closing output file stream.", ex);
      }
    }
  }

  /**
   * @param filePath file path includes file name to check existence.
   * @return true if file exists.
   */

  public static boolean isFileExists(String filePath) {
    File file = new File(filePath);
    return file.exists();
  }

  /**
   * @param folderPathName folder path includes folder name to create.
   * @return true if folder is created successfully.
   */
  public static boolean createFolder(String folderPathName) {
    try {
      File dir = new File(folderPathName);
      // Returns false both on failure and when the folder already exists, so false alone does not
      // mean the folder is missing.
      if (!(dir.exists() && dir.isDirectory())) {
        return dir.mkdirs();
      }
    } catch (Exception ex) {
      Log.e(TAG, "Exception while creating a folder.", ex);
    }
    return false;
  }

  /**
   * @param srcFile Source File.
   * @param dstFile Destination File.
   * @return true if file is moved successfully.
   */
  public static boolean moveFile(File srcFile, File dstFile) {
    try {
      if (!srcFile.exists()) {
        return false;
      }
      // renameTo reports failure by returning false rather than throwing, and it does not copy
      // data.
      boolean isSuccess = srcFile.renameTo(dstFile);
      if (!isSuccess) {
        Log.e(TAG, "Unable to move the given file: " + srcFile.getAbsolutePath());
      } else {
        Log.d(TAG, "moveFile successfully moved file: " + srcFile.getAbsolutePath());
      }
      return isSuccess;
    } catch (Exception ex) {
      Log.e(TAG, "Exception while moving a file.", ex);
    }
    return false;
  }

  /**
   * @param dirPath The path of a parent directory.
   * @param nameToCheck The name of a directory whose conflicts is to be checked.
   * @return nameToCheck with a numeric suffix if there is a conflict.
   */
  public static String getFolderNameWithSuffixIfConflict(String dirPath, String nameToCheck) {
    String path = dirPath + SEPARATOR + nameToCheck;
    File dir;
    int number = 0;

    try {
      // Only existing directories count as conflicts; a plain file with the same name does not.
      // Example: if "Folder" and "Folder (1)" both exist, the result is "Folder (2)". Only the
      // name is returned, not the full path.
      do {
        String scopePostfix = "";
        if (number > 0) {
          scopePostfix = " (" + Integer.toString(number) + ")";
        }

        dir = new File(path + scopePostfix);
        number++;
      } while (dir.exists() && dir.isDirectory());

      return dir.getName();
    } catch (Exception ex) {
      Log.e(TAG, "Exception while creating a folder with suffix on name conflict.", ex);
      return nameToCheck;
    }
  }

  /**
   * @param model Tile model.
   * @param boardFilesAbsoluteRootPath Absolute path of board files root folder.
   * @return Absolute path of tile's parent.
   */
  public static String getParent(TileModel model, String boardFilesAbsoluteRootPath) {
    String path = model.getPath();
    if (path != null) {
      File file = new File(path);
      String parent = file.getParent();
      File boardRoot = new File(boardFilesAbsoluteRootPath);
      // A tile directly under the board root gets "" rather than a path. The comparison is against
      // the absolute form of the root. A model without a path gives null.
      if (Objects.equals(parent, boardRoot.getAbsolutePath())) {
        return "";
      }
      return parent;
    }
    return null;
  }

  /**
   * Applies alpha value according to mode.
   * @param view View to apply alpha.
   * @param tileMode Mode of the tile view.
   */
  public static void setViewStyleByMode(View view, TilePresenter.TileMode tileMode) {
    // Modes not listed here leave the current alpha untouched.
    switch (tileMode) {
      case NORMAL:
        view.setAlpha(1.0f);
        break;
      case EDIT:
        view.setAlpha(1.0f);
        break;
      case EDIT_INACTIVE:
        view.setAlpha(0.1f);
        break;
    }
  }

  /**
   * @param name File name with extension
   * @return Whether ".notebook", ".lpp", ".pdf" extension need to be hidden or not
   */
  public static boolean needToHideExtension(String name, TileModel model) {
    // Folders and kapp files never hide their extension. A null model falls through to the name
    // check.
    if (model != null
        && (model.getTileType() == TileModel.TileType.FOLDER
            || KappFilesHelper.isKappFile(model.getContentUri()))) {
      return false;
    } else {
      // The match is case-sensitive and covers the whole name. For example, "a.pdf" matches, but
      // "a.PDF" and "a.pdf.bak" do not.
      final String regExExtensions = "(.*\\.(notebook|pdf|lpp))$";
      Pattern patternExtensions = Pattern.compile(regExExtensions);
      Matcher matcherExtensions = patternExtensions.matcher(name);
      return matcherExtensions.matches();
    }
  }

  /**
   * @param path Absolute path of a file
   * @return File name with extension
   */
  public static String getFileName(String path) {
    if (path != null) {
      // Only the last segment after the final "/" is returned.
      return new File(path).getName();
    }
    return null;
  }

  /**
   * @param fileName File name with extension
   * @return File name without extension
   */
  public static String getFileNameWithoutExtension(String fileName) {
    // Cuts at the last Constants.DOT, so only the final extension is removed from a name with
    // several.
    return fileName.contains(Constants.DOT)
        ? fileName.substring(0, fileName.lastIndexOf(Constants.DOT))
        : fileName;
  }

  /**
   * @param fileName File name with extension
   * @return File extension
   */
  public static String getFileExtension(String fileName) {
    // The result keeps the leading Constants.DOT. A name without one gives "".
    return fileName.contains(Constants.DOT)
        ? fileName.substring(fileName.lastIndexOf(Constants.DOT))
        : "";
  }


  /**
   * @return true if name contains the file extension in last
   */
  public static boolean isFileWithExtension(final String name, String extension) {
    if(TextUtils.isEmpty(extension)){
      return false;
    }

    if(!name.contains(Constants.DOT)) {
      return false;
    }

    // The extension is accepted with or without its leading '.'.
    if (extension.charAt(0) != '.') {
      extension = "." + extension;
    }

    // The extension must end the name, case-sensitively. Example: "report.pdf" with "pdf" finds
    // ".pdf" at 6, which equals 10 - 4, so the result is true.
    int extensionIndex = name.lastIndexOf(extension);
    return extensionIndex >= 0 && extensionIndex == name.length() - extension.length();
  }

  /**
   * @param contentUri Uri of the file
   * @return Boolean result whether the file from cs
   */
  public static boolean isFileFromCS(final String contentUri) {
    if(contentUri != null && !contentUri.isEmpty()) {
      return contentUri.startsWith("content://vnd.smart.notebookplayer.cs");
    } else {
      return false;
    }
  }

  /**
   * @param path Uri of the file from CS
   * @return FileId of the file from CS
   */
  public static String getCsIdFromPath(final String path) {
    String fileId = "";
    // Returns "" for an empty or non-CS path.
    if (!path.isEmpty() && isFileFromCS(path)) {
      String idPathSegment = Uri.parse(path).getLastPathSegment();
      if (idPathSegment != null) {
        fileId = idPathSegment;
      }
    }
    return fileId;
  }

  /**
   * @param contentUri Uri of the file
   * @return The whole part without the host
   */
  private static String getCsPathWithoutHost(final String contentUri) {
    return contentUri.replace("content://vnd.smart.notebookplayer.cs/", "");
  }

  /**
   * @param path Uri of the file from CS
   * @return List of folder ids required to download the file from CS
   */
  public static List<String> getCsFoldersIdsFromPath(final String path) {
    // Every segment after the host is returned, the last one included. String.split keeps interior
    // empty segments and drops trailing ones, so "a//b/" gives ["a", "", "b"].
    String pathWithoutHost = getCsPathWithoutHost(path);
    List<String> folderIds = new ArrayList<>();
    if (!pathWithoutHost.isEmpty()) {
      String[] pathSegments = pathWithoutHost.contains("/")
          ? pathWithoutHost.split("/")
          : new String[] {pathWithoutHost};
      for (String segment : pathSegments) {
        folderIds.add(segment);
      }
    }
    return folderIds;
  }

  /**
   * @param contentUri Uri of the file
   * @return Boolean result whether the file's source is local
   */
  public static boolean isLocalFile(final String contentUri) {
    if(contentUri != null && !contentUri.isEmpty()) {
      return contentUri.startsWith("content://vnd.smart.notebookplayer.local");
    } else {
      return false;
    }
  }

  /**
   * @param contentUri Content uri
   * @return Does contentUri refer to file in user dir
   */

  public static boolean isFileFromUserTempDir(final String contentUri) {
    if(!TextUtils.isEmpty(contentUri)) {
      // The temp dir may appear anywhere in the uri, not only at the start.
      return contentUri.contains(Constants.getSMARTAccountTempFilesDir());
    }
    return false;
  }

  /**
   * @return boolean if there is any local file in the board user dir
   */
  public static boolean hasLocalFileInUserDir() {
    String localFilePath = SMARTDirs.getSMARTBoardTempDir();
    try {
      File localFileDir = new File(localFilePath);
      if (localFileDir.exists() && localFileDir.isDirectory()) {
        File[] localFiles = localFileDir.listFiles();
        // Any entry counts, including an empty subfolder.
        return (localFiles != null && localFiles.length > 0);
      }
    } catch (Exception ex) {
      Log.e(TAG, "Exception while checking files under user dir.", ex);
    }
    return false;
  }

  /**
   * @return boolean if there is any local file in the board user dir and its sub folders
   */
  public static boolean hasLocalFileInUserDirForUpload() {
    try {
      boolean result = false;
      File localFileDir = new File(SMARTDirs.getSMARTBoardTempDir());

      if (localFileDir.exists() && localFileDir.isDirectory()) {
        File[] localFiles = localFileDir.listFiles();
        if (localFiles == null || localFiles.length <= 0) return false;

        int localFileCount = 0;
        // Counts files at the top level and one level down. Deeper levels are not counted.
        for (File localFile : localFiles) {
          if (localFile == null || !localFile.exists()) continue;

          if(localFile.isDirectory()) {
            // count sub files under user temp folder
            File[] subFiles = localFile.listFiles(subFile -> !subFile.isDirectory());
            // A subfolder that cannot be listed is skipped, neither counted nor deleted.
            if (subFiles == null) continue;

            if (subFiles.length > 0) {
              localFileCount += subFiles.length;
            } else {
              // delete sub folder if it is empty
              DeleteFilesHelper.deleteDirectoryIfEmpty(localFile);
            }
          } else {
            // count files under user temp folder
            localFileCount += 1;
          }
        }
        result = localFileCount > 0;
      }
      return result;
    } catch (Exception ex) {
      Log.e(TAG, "Exception while checking files under user dir and its sub folders.", ex);
    }
    return false;
  }

  /**
   * @param path Absolute path of a file
   * @return Source type by path
   */
  public static SourceType getSourceByPath(String path) {
    // An empty or null path takes the default source type.
    if(TextUtils.isEmpty(path)) {
      return NewFilesUtil.getDefaultSourceType(null);
    }
    // Prefixes are checked in order and the first match wins, so a path under more than one of
    // these dirs takes the earlier source. Anything unmatched is treated as USB.
    if(path.startsWith(Constants.getDownloadsDir())) {
      return SourceType.DOWNLOADS;
    }

    if(path.startsWith(Constants.getSMARTSharedFilesDir())) {
      return SourceType.SHARED;
    }

    if(path.startsWith(Constants.getSMARTAccountTempFilesDir()) || path.startsWith("content://vnd.smart.notebookplayer.cs")) {
      return SourceType.SLS;
    }

    if(path.startsWith(Constants.getSMARTAccountFilesDir())) {
      return SourceType.BOARD;
    }

    return SourceType.USB;
  }

  /**
   * @param absoluteDestinationDirPath destination directory path
   * @param libraryModuleEnabled whether the library module is enabled
   * @return set of file types supported for the destination.
   */
  public static EnumSet<FileType> getSupportedFileTypes(
      String absoluteDestinationDirPath, boolean libraryModuleEnabled) {
    if (!libraryModuleEnabled) {
      return FileType.DIRECTORIES_PDFS_UNKNOWN_FILES_TYPES;
    }

    SourceType source = getSourceByPath(absoluteDestinationDirPath);
    // Sources are compared by ID. SLS destinations accept only notebook files; every other source
    // gets the full set without whiteboard.
    if(source.ID == SourceType.USB.ID) {
      return FileType.ALL_FILE_TYPES_WITHOUT_WHITEBOARD;
    } else if(source.ID == SourceType.SLS.ID) {
      return EnumSet.of(FileType.NOTEBOOK);
    }

    return FileType.ALL_FILE_TYPES_WITHOUT_WHITEBOARD;
  }

  public static String getMimeType(String filepath) {
    MimeTypeMap myMime = MimeTypeMap.getSingleton();
    // The extension is lower-cased without its dot. A name without an extension gives null.
    String extension = StringUtils.trimLeadingDot(getFileExtension(filepath)).toLowerCase();
    return !TextUtils.isEmpty(extension) ? myMime.getMimeTypeFromExtension(extension) : null;
  }

  public static boolean isFileLocked(String filepath) {
    return HomeScreenApp.getInstance()
        .getAccessManager()
        .isOwnedOrRequestedLock(filepath);
  }

  /**
   * Checks whether the file is local notebook file or not
   * @param contentUrl
   * @return true if the file has the ".notebook" extension
   */
  public static boolean isLocalNotebook(String contentUrl) {
    // Unlike isFileWithExtension, this comparison ignores case, and it checks only the extension,
    // not where the file lives.
    return contentUrl != null && !contentUrl.isEmpty() && getFileExtension(contentUrl).equalsIgnoreCase(".notebook");
  }
}
