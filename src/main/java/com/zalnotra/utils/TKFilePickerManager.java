/*
 * Launches system pickers and the camera for images, video, audio or any file, turns the returned
 * intent into a list of URIs for a Callback, and uploads the chosen content to the room. The host
 * must forward its onActivityResult here. That method reads either the multi-select ClipData or
 * the single data URI, and for a camera result with no data it falls back to the static imageUri
 * set by takePhoto. uploadFile and uploadAlbumImage take the first URI, or imageUri when the list
 * is empty, and copy or scale the content into local files. They then check the size against the
 * RoomInfo limit and hand the path to WhiteBoardConfig.uploadRoomFile or to uploadDocument.
 * imageUri and tempFile are static, so every instance shares them and each takePhoto call
 * overwrites them.
 */
package com.zalnotra.utils;

import android.app.Activity;
import android.content.ClipData;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.provider.OpenableColumns;
import android.text.TextUtils;
import android.webkit.MimeTypeMap;
import android.widget.Toast;

import androidx.core.content.FileProvider;
import androidx.fragment.app.Fragment;

import com.talmeno.manage.RoomPubMsgToIdUtil;
import com.talmeno.manage.SharePadMgr;
import com.talmeno.manage.WhiteBoardConfig;
import com.talmeno.utils.TKLog;
import com.talmeno.utils.UploadFile;
import com.zalnotra.R;
import com.zalnotra.room.RoomInfo;
import com.zalnotra.room.RoomSession;
import com.zalnotra.room.RoomVariable;
import com.zalnotra.tools.ImageUtils;
import com.zalnotra.tools.TKToast;
import com.zalnotra.ui.live.helper.TKLiveApi;
import com.velmeren.room.TKRoomManager;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class TKFilePickerManager {

    /**
     * Exactly one of activity and fragment is set, depending on which constructor was used;
     * hostActivity and startForResult use whichever is non-null.
     */
    private Activity activity;
    private Fragment fragment;

    /**
     * Request codes are passed to startActivityForResult and come back through onActivityResult
     * and the Callback. No method here starts REQ_IMAGE_ROTATE or REQ_CAMERA_ROTATE, but
     * uploadFile handles REQ_CAMERA_ROTATE the same way as REQ_CAMERA.
     */
    public static final int REQ_IMAGE = 2001;
    public static final int REQ_VIDEO = 2002;
    public static final int REQ_AUDIO = 2003;
    public static final int REQ_ANY = 2004;
    public static final int REQ_CAMERA = 2005;
    public static final int REQ_IMAGE_ROTATE = 2006;
    public static final int REQ_CAMERA_ROTATE = 2007;
    /**
     * Select-image types for uploadAlbumImage and uploadDocument: CHAT, WHITEBOARD and QUESTION go
     * through uploadDocument, while COURSE, STUDENT_COURSE and any other value go to
     * uploadRoomFile.
     */
    public static final int CHAT_SELECT_IMAGE = 1001;
    public static final int COURSE_SELECT_IMAGE = 1002;
    public static final int WHITEBOARD_SELECT_IMAGE = 1003;
    public static final int QUESTION_SELECT_IMAGE = 1004;
    public static final int STUDENT_COURSE_SELECT_IMAGE = 1005;
    /**
     * Output URI of the latest takePhoto call. onActivityResult uses it when a camera result
     * arrives without data, and the upload methods use it when given an empty URI list. Being
     * static, it outlives the manager that set it.
     */
    public static Uri imageUri;
    private Callback callback;

    /**
     * File behind imageUri, set by takePhoto; nothing in this class reads it back.
     */
    public static File tempFile;

    private static final String TAG_UPLOAD = "[IMG_UPLOAD]";

    /**
     * Upload whitelist used only by the REQ_ANY branch of uploadFile; entries keep the "*." prefix
     * and are tested with contains, not with equality.
     */
    public static String[] supportType = new String[]{
            "*.xls", "*.mov", "*.xlsx", "*.ppt", "*.pptx", "*.doc", "*.docx", "*.txt", "*.pdf", "*.jpg", "*.gif", "*.jpeg", "*.png", "*.bmp", "*.zip", "*.mp3", "*.mp4", "*.wav", "*.wmv", "*.avi", "*.flv",
            "*.mkv", "*.rmvb", "*.aac", "*.flac", "*.m4a", "*.wma", "*.opus", "*.swf", "*.webm", "*.ogg"
    };

    /**
     * With this constructor, requests start from the activity itself, so results arrive in that
     * activity's onActivityResult.
     */
    public TKFilePickerManager(Activity activity, Callback callback) {
        this.activity = activity;
        this.callback = callback;
    }

    /**
     * With this constructor, requests go through the fragment and results return to the fragment's
     * onActivityResult. The fragment must be attached, because startForResult and hostActivity
     * read getActivity().
     */
    public TKFilePickerManager(Fragment fragment, Callback callback) {
        this.fragment = fragment;
        this.callback = callback;
    }

    /**
     * The activity this manager works in: the one it was built with, or its fragment's.
     */
    private Activity hostActivity() {
        return activity != null ? activity : fragment.getActivity();
    }

    /**
     * Starts the request only if some app resolves the intent. If nothing resolves, or the
     * fragment has no activity, the call is dropped silently and neither onPicked nor onCancel
     * fires.
     */
    private void startForResult(Intent intent, int request) {
        if (activity != null && intent.resolveActivity(activity.getPackageManager()) != null) {
            activity.startActivityForResult(intent, request);
        } else if (fragment != null && fragment.getActivity() != null && intent.resolveActivity(fragment.getActivity().getPackageManager()) != null) {
            fragment.startActivityForResult(intent, request);
        }
    }

    /**
     * 图片（支持多选）
     */
    public void pickImage(boolean multiple) {
        // Opens a chooser over image content; with multiple set, the picker may return several
        // items as ClipData.
        pick("image/*", REQ_IMAGE, multiple);
    }

    /**
     * 拍照
     */
    public void takePhoto() {
        // A manager built with a fragment works through the fragment's activity. The photo is
        // written to the app's external Pictures directory and exposed through the FileProvider
        // authority packageName + ".fileprovider". That authority must match the provider declared
        // in the manifest.
        Activity activity = hostActivity();
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        // The millisecond timestamp keeps capture names distinct, in the form IMG_<millis>.jpg.
        String fileName = "IMG_" + System.currentTimeMillis() + ".jpg";
        File tempFile = new File(
                activity.getExternalFilesDir(Environment.DIRECTORY_PICTURES),
                fileName
        );
        TKFilePickerManager.tempFile = tempFile;
        imageUri = FileProvider.getUriForFile(
                activity,
                activity.getPackageName() + ".fileprovider",
                tempFile
        );
        // The read and write grants let the camera app write the photo into a FileProvider URI
        // that belongs to this app.
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, TKFilePickerManager.imageUri);
        startForResult(intent, REQ_CAMERA);
    }

    /**
     * 视频（支持多选）
     */
    public void pickVideo(boolean multiple) {
        pick("video/*", REQ_VIDEO, multiple);
    }

    /**
     * 音频（支持多选）
     */
    public void pickAudio(boolean multiple) {
        pick("audio/*", REQ_AUDIO, multiple);
    }

    /**
     * 任意类型（支持多选）
     */
    public void pickAny(boolean multiple) {
        pick("*/*", REQ_ANY, multiple);
    }

    /**
     * Builds a GET_CONTENT intent for the given MIME pattern and wraps it in a chooser.
     * EXTRA_ALLOW_MULTIPLE only asks the picker for multi-select, so a single URI may still come
     * back.
     */
    private void pick(String type, int request, boolean multiple) {
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.setType(type);
        // CATEGORY_OPENABLE limits results to URIs that openInputStream can read, and
        // saveUriToCache depends on that.
        intent.addCategory(Intent.CATEGORY_OPENABLE);
        intent.putExtra(Intent.EXTRA_ALLOW_MULTIPLE, multiple);
        startForResult(Intent.createChooser(intent, "选择文件"), request);
    }

    /**
     * 在 Activity / Fragment 中调用
     */
    public void onActivityResult(int request, int resultCode, Intent data) {
        // With no callback set, the result is dropped before any logging.
        if (callback == null) return;

        if (resultCode == Activity.RESULT_OK && data != null) {
            List<Uri> uris = new ArrayList<>();
            // Multi-select results arrive as ClipData, and its items take precedence over getData.
            // If neither yields a URI, onPicked still fires, with an empty list, and the upload
            // methods then fall back to imageUri.
            ClipData clip = data.getClipData();
            if (clip != null) {
                for (int i = 0; i < clip.getItemCount(); i++) {
                    uris.add(clip.getItemAt(i).getUri());
                }
            } else {
                Uri uri = data.getData();
                if (uri != null) uris.add(uri);
            }
            TKLog.uploadLog(TAG_UPLOAD + "onActivityResult: reqCode=" + request + ", uriCount=" + uris.size() + ", uris=" + uris);
            callback.onPicked(request, resultCode, uris);
        } else if (resultCode == Activity.RESULT_OK && data == null && request == REQ_CAMERA && imageUri != null) {
            TKLog.uploadLog(TAG_UPLOAD + "onActivityResult: camera with null data, use imageUri=" + imageUri);
            List<Uri> uris = new ArrayList<>(Collections.singletonList(imageUri));
            callback.onPicked(request, resultCode, uris);
        } else {
            // Any non-OK result, and any OK result with null data other than a camera result with
            // imageUri set, is reported through onCancel.
            TKLog.uploadLog(TAG_UPLOAD + "onActivityResult: cancelled or no data, reqCode=" + request + ", resultCode=" + resultCode);
            callback.onCancel(request, resultCode);
        }
    }


    /**
     * 从URI中获取文件名
     */
    private String getFileName(Context context, Uri uri) {
        // Tries the provider's DISPLAY_NAME first, then the URI's last path segment. Either value
        // is cut to its final name component, so "a/b/c.pdf" becomes "c.pdf". Returns null for "."
        // or "..", or when there is neither a row nor a path segment.
        String result = null;
        try (Cursor cursor = context.getContentResolver().query(uri, null, null, null, null)) {
            if (cursor != null && cursor.moveToFirst()) {
                int index = cursor.getColumnIndex(OpenableColumns.DISPLAY_NAME);
                if (index >= 0) {
                    result = cursor.getString(index);
                }
            }
        }
        if (result == null) {
            result = uri.getLastPathSegment();
        }
        if (result != null) {
            result = new File(result).getName();
            if (".".equals(result) || "..".equals(result)) {
                result = null;
            }
        }
        return result;
    }

    /**
     * 将URI内容保存到应用缓存目录，返回File对象
     * 确保文件名包含后缀
     */
    public File saveUriToCache(Context context, Uri uri) {
        // Copies the URI content into getCacheDir under name_timestamp.ext and returns that file.
        // Returns null when the stream cannot be opened or any exception occurs. For example,
        // "report.pdf" becomes "report_<millis>.pdf", and "photo" with MIME image/jpeg becomes
        // "photo_<millis>.jpg".
        try {
            // 1. 获取原始文件名
            String fileName = getFileName(context, uri);

            // 2. 检查文件名是否为空，如果为空则使用时间戳
            if (TextUtils.isEmpty(fileName)) {
                fileName = "file_" + System.currentTimeMillis();
                TKLog.uploadLog(TAG_UPLOAD + "saveUriToCache: fileName is null for uri=" + uri
                        + ", using timestamp fallback");
            }

            // 3. 确保文件名包含后缀
            String fileExtension = "";
            int dotIndex = fileName.lastIndexOf(".");

            // 如果文件名中有点号，且点号不在末尾，则提取后缀
            if (dotIndex > 0 && dotIndex < fileName.length() - 1) {
                fileExtension = fileName.substring(dotIndex);
                // 去掉后缀，重新构建文件名
                fileName = fileName.substring(0, dotIndex);
            }

            // 4. 如果没有后缀，从MIME类型推断
            if (TextUtils.isEmpty(fileExtension)) {
                String mimeType = context.getContentResolver().getType(uri);

                if (mimeType != null) {
                    // 使用MimeTypeMap获取扩展名
                    String extension = MimeTypeMap.getSingleton()
                            .getExtensionFromMimeType(mimeType);

                    if (!TextUtils.isEmpty(extension)) {
                        // MimeTypeMap returns the extension without a dot, so one is added here;
                        // if the MIME type is unknown, the file is saved with no extension.
                        fileExtension = "." + extension;
                    }
                }
            }

            // 5. 添加时间戳确保唯一性
            String timestamp = String.valueOf(System.currentTimeMillis());
            String newFileName = fileName + "_" + timestamp + fileExtension;

            // 6. 创建目标文件
            File cacheFile = new File(context.getCacheDir(), newFileName);

            // 7. 获取输入流
            InputStream inputStream = context.getContentResolver().openInputStream(uri);

            if (inputStream == null) {
                TKLog.uploadLog(TAG_UPLOAD + "saveUriToCache: openInputStream returned null for uri=" + uri);
                return null;
            }

            // 8. 写入文件
            FileOutputStream outputStream = new FileOutputStream(cacheFile);
            // Copies in 8 KB chunks until read returns -1, so the whole content is on disk before
            // any caller checks its size.
            byte[] buffer = new byte[8192];
            int bytesRead;
            while ((bytesRead = inputStream.read(buffer)) != -1) {
                outputStream.write(buffer, 0, bytesRead);
            }

            inputStream.close();
            outputStream.close();

            TKLog.uploadLog(TAG_UPLOAD + "saveUriToCache: success, file=" + cacheFile.getAbsolutePath()
                    + ", size=" + cacheFile.length());

            return cacheFile;

        } catch (Exception e) {
            TKLog.uploadLog(TAG_UPLOAD + "saveUriToCache: failed, uri=" + uri + ", error=" + e.getMessage());
            e.printStackTrace();
        }
        return null;
    }

    /**
     * 获取MIME类型（兼容content和file协议）
     */
    private String getMimeType(Context context, Uri uri) {
        String mimeType;

        // Any scheme other than content is treated as a file URI and typed from the extension in
        // the URI string. The extension is lowercased so that "PDF" still matches.
        if (uri.getScheme().equals(ContentResolver.SCHEME_CONTENT)) {
            // content:// URI
            ContentResolver contentResolver = context.getContentResolver();
            mimeType = contentResolver.getType(uri);
        } else {
            // file:// URI
            String fileExtension = MimeTypeMap.getFileExtensionFromUrl(uri.toString());
            mimeType = MimeTypeMap.getSingleton()
                    .getMimeTypeFromExtension(fileExtension.toLowerCase());
        }
        return mimeType;
    }

    /**
     * 获取文件后缀
     * 用于判断后缀是否受SDK支持
     */
    private String getFileExtension(Context context, Uri uri) {
        // The extension comes from the MIME type, not from the file name; for example,
        // application/pdf gives "pdf". An unknown MIME type gives "", and a MIME type with no
        // mapped extension gives null.
        String mimeType = getMimeType(context, uri);
        if (mimeType == null) return "";
        String extension = MimeTypeMap.getSingleton()
                .getExtensionFromMimeType(mimeType);
        return extension;
    }

    /**
     * 上传文件
     */
    public void uploadFile(int resultCode, List<Uri> uris) {
        Activity activity = hostActivity();
        // Only the first URI is uploaded; a null or empty list falls back to the static imageUri
        // from the last takePhoto.
        Uri uri = (uris == null || uris.isEmpty()) ? imageUri : uris.get(0);
        if (uri == null) {
            TKLog.uploadLog(TAG_UPLOAD + "uploadFile: uri is null, resultCode=" + resultCode);
            return;
        }
        TKLog.uploadLog(TAG_UPLOAD + "uploadFile: resultCode=" + resultCode + ", uri=" + uri);

        // 提前获取文件名并确保不为空
        String fileName = getFileName(activity, uri);
        if (TextUtils.isEmpty(fileName)) {
            fileName = "file_" + System.currentTimeMillis();
            TKLog.uploadLog(TAG_UPLOAD + "uploadFile: fileName is null for uri=" + uri
                    + ", using timestamp fallback");
        }

        try {
            // resultCode is matched against the REQ_ constants. Only REQ_CAMERA, REQ_CAMERA_ROTATE
            // and REQ_ANY lead to an upload; any other value returns silently after the name
            // lookup.
            switch (resultCode) {
                case REQ_CAMERA:
                case REQ_CAMERA_ROTATE:
                    // 获取实际路径
                    String realPath = ImageUtils.getRealFilePath(activity, ImageUtils.getFileUri(uri, activity));

                    if (TextUtils.isEmpty(realPath)) {
                        TKLog.uploadLog(TAG_UPLOAD + "uploadFile[CAMERA]: getRealFilePath returned empty, uri=" + uri);
                        return;
                    }

                    TKLog.uploadLog(TAG_UPLOAD + "uploadFile[CAMERA]: realPath=" + realPath);

                    // 处理图片
                    String imagePath = ImageUtils.scaleAndSaveImage(realPath, 800, 800, activity, fileName);
                    if (TextUtils.isEmpty(imagePath)) {
                        TKLog.uploadLog(TAG_UPLOAD + "uploadFile[CAMERA]: scaleAndSaveImage returned empty, realPath=" + realPath);
                        return;
                    }

                    // 验证处理后的文件是否存在
                    File processedFile = new File(imagePath);
                    if (!processedFile.exists()) {
                        TKLog.uploadLog(TAG_UPLOAD + "uploadFile[CAMERA]: scaled file does not exist, path=" + imagePath);
                        return;
                    }

                    // 文件大小校验
                    if (processedFile.length() > RoomInfo.getInstance().getCourseMaxByteSize()) {
                        TKLog.uploadLog(TAG_UPLOAD + "uploadFile[CAMERA]: file too large, size=" +
                                processedFile.length() + ", maxSize=" + RoomInfo.getInstance().getCourseMaxByteSize());
                        TKToast.showToast(activity, activity.getString(R.string.tk_course_max_size, RoomInfo.getInstance().getCoursemaxsize()));
                        return;
                    }

                    // 将处理后的图片上传到SDK
                    String serial = TKRoomManager.getInstance().getRoomProperties().getString("serial");
                    TKLog.uploadLog(TAG_UPLOAD + "uploadFile[CAMERA]: uploading, serial=" + serial + ", path=" + imagePath + ", fileSize=" + processedFile.length());
                    WhiteBoardConfig.getsInstance().uploadRoomFile(serial, imagePath, RoomSession.isClassBegin, 1);
                    break;

                case REQ_ANY:
                    // 可能是PDF、PPT、word等原始文件
                    // 使用统一的 getFileExtension 方法获取文件后缀
                    String fileExtension = getFileExtension(activity, uri);
                    // 将文件保存到缓存目录，保持原始格式
                    File originalFile = saveUriToCache(activity, uri);
                    if (originalFile == null || !originalFile.exists()) {
                        TKLog.uploadLog(TAG_UPLOAD + "uploadFile[ANY]: saveUriToCache failed or file not exists, uri=" + uri);
                        return;
                    }

                    // The cache copy carries a timestamp suffix, so it is renamed back to the
                    // display name before upload; a name without an extension gets the one from
                    // the MIME type. If the rename fails, the timestamped name is kept.
                    if (!TextUtils.isEmpty(fileExtension) && !fileName.contains(".")) {
                        // For example, display name "notes" with MIME application/pdf becomes
                        // "notes.pdf"; "notes.txt" is left as it is, whatever the MIME type says.
                        fileName = fileName + "." + fileExtension;
                    }
                    if (!originalFile.getName().equals(fileName)) {
                        File renamedFile = new File(originalFile.getParent(), fileName);
                        if (originalFile.renameTo(renamedFile)) {
                            originalFile = renamedFile;
                        }
                    }

                    // 判断是否受SDK支持
                    boolean isSupport = false;
                    // Entries look like "*.ext" and are matched by substring. For example, "pdf"
                    // matches "*.pdf", and "doc" also matches "*.docx". An empty extension
                    // matches nothing.
                    for (String item : supportType) {
                        if (!TextUtils.isEmpty(fileExtension) && item.contains(fileExtension)) {
                            isSupport = true;
                            break;
                        }
                    }
                    // Support is judged by the MIME-derived extension, not by the suffix of the
                    // file's own name.
                    if (!isSupport) {
                        TKLog.uploadLog(TAG_UPLOAD + "uploadFile[ANY]: unsupported file type, fileType=" + fileExtension);
                        TKToast.showToast(activity, "不支持该类型");
                        return;
                    }

                    // 文件大小校验
                    if (originalFile.length() > RoomInfo.getInstance().getCourseMaxByteSize()) {
                        TKToast.showToast(activity, activity.getString(R.string.tk_course_max_size, RoomInfo.getInstance().getCoursemaxsize()));
                        return;
                    }

                    // 上传到SDK
                    String serial1 = TKRoomManager.getInstance().getRoomProperties().getString("serial");
                    TKLog.uploadLog(TAG_UPLOAD + "uploadFile[ANY]: uploading, serial=" + serial1 + ", path=" + originalFile.getAbsolutePath() + ", fileSize=" + originalFile.length());
                    // The uploaded path is the renamed copy when the rename succeeded; otherwise
                    // it is the timestamped cache file.
                    WhiteBoardConfig.getsInstance().uploadRoomFile(serial1, originalFile.getAbsolutePath(), RoomSession.isClassBegin, 1);
                    break;
            }
        } catch (JSONException e) {
            TKLog.uploadLog(TAG_UPLOAD + "uploadFile: JSONException, error=" + e.getMessage());
            e.printStackTrace();
        }
    }


    /**
     * 上传相册图片
     */
    public void uploadAlbumImage(List<Uri> uris, int selectImageType) {
        Activity activity = hostActivity();
        // uris.size() runs before the empty check, so uris must not be null here, unlike in
        // uploadFile.
        TKLog.uploadLog(TAG_UPLOAD + "uploadAlbumImage: selectImageType=" + selectImageType + ", uriCount=" + uris.size());
        Uri uri = uris.isEmpty() ? imageUri : uris.get(0);

        // Whiteboard uploads stop first when SharePadMgr reports the small board recycled or
        // deleted; when it is recycled, that message is the one shown.
        if (WHITEBOARD_SELECT_IMAGE == selectImageType && (SharePadMgr.isRecycle || SharePadMgr.isDel)) {
            TKLog.uploadLog(TAG_UPLOAD + "uploadAlbumImage: whiteboard recycled or deleted, isRecycle=" + SharePadMgr.isRecycle + ", isDel=" + SharePadMgr.isDel);
            TKToast.showToast(activity, activity.getString(SharePadMgr.isRecycle ? R.string.small_whiteboard_has_been_collected : R.string.tk_small_board_closed), Toast.LENGTH_LONG);
            return;
        }

        // 提前获取文件名并确保不为空
        String fileName = getFileName(activity, uri);
        // Unlike uploadFile, a missing name aborts with the tips_image toast instead of falling
        // back to a timestamp name.
        if (TextUtils.isEmpty(fileName)) {
            TKLog.uploadLog(TAG_UPLOAD + "uploadAlbumImage: fileName is null, uri=" + uri);
            TKToast.showToast(activity, activity.getString(R.string.tips_image), Toast.LENGTH_SHORT);
            return;
        }

        TKLog.uploadLog(TAG_UPLOAD + "uploadAlbumImage: fileName=" + fileName + ", uri=" + uri);

        // 保存到缓存文件
        File cacheFile = saveUriToCache(activity, uri);
        if (cacheFile == null) {
            TKLog.uploadLog(TAG_UPLOAD + "uploadAlbumImage: saveUriToCache failed, uri=" + uri);
            TKToast.showToast(activity, activity.getString(R.string.tips_image), Toast.LENGTH_SHORT);
            return;
        }

        String imagePath = cacheFile.getAbsolutePath();

        // 文件大小校验
        if (cacheFile.length() > RoomInfo.getInstance().getCourseMaxByteSize()) {
            TKLog.uploadLog(TAG_UPLOAD + "uploadAlbumImage: file too large, size=" + cacheFile.length() + ", maxSize=" + RoomInfo.getInstance().getCourseMaxByteSize());
            TKToast.showToast(activity, activity.getString(R.string.tk_course_max_size, RoomInfo.getInstance().getCoursemaxsize()));
            return;
        }

        try {
            // 缩放图片
            String path = ImageUtils.scaleAndSaveImage(imagePath, 800, 800, activity, fileName);
            if (TextUtils.isEmpty(path)) {
                TKLog.uploadLog(TAG_UPLOAD + "uploadAlbumImage: scaleAndSaveImage failed, imagePath=" + imagePath);
                TKToast.showToast(activity, activity.getString(R.string.tips_image), Toast.LENGTH_SHORT);
                return;
            }

            TKLog.uploadLog(TAG_UPLOAD + "uploadAlbumImage: scaledPath=" + path);

            // 上传到SDK
            String serial = TKRoomManager.getInstance().getRoomProperties().getString("serial");
            // Chat, whiteboard and question images go to uploadDocument with uploadType 0; every
            // other type, including both course types, goes to uploadRoomFile.
            if (selectImageType == CHAT_SELECT_IMAGE || selectImageType == WHITEBOARD_SELECT_IMAGE || selectImageType == QUESTION_SELECT_IMAGE) {
                TKLog.uploadLog(TAG_UPLOAD + "uploadAlbumImage: calling uploadDocument, serial=" + serial + ", type=" + selectImageType);
                uploadDocument(path, serial, 0, selectImageType);
            } else {
                TKLog.uploadLog(TAG_UPLOAD + "uploadAlbumImage: calling uploadRoomFile, serial=" + serial + ", type=" + selectImageType);
                WhiteBoardConfig.getsInstance().uploadRoomFile(serial, path, RoomSession.isClassBegin, 1);
            }

        } catch (JSONException e) {
            TKLog.uploadLog(TAG_UPLOAD + "uploadAlbumImage: JSONException, error=" + e.getMessage());
            e.printStackTrace();
        }
    }


    /**
     * 上传相册图片
     *
     * @param type 选图类型：聊天图片发送、问答图片上传或小白板上传
     */
    public static void uploadDocument(String path, String roomID, int uploadType, final int type) {
        // Static, so it needs no manager instance. It builds the URL from the RoomVariable base
        // URL and packages the file with the current user's peer id and nickname. type is sent as
        // 1 for chat and 2 for anything else.
        TKLog.uploadLog(TAG_UPLOAD + "uploadDocument: path=" + path + ", roomID=" + roomID + ", selectImageType=" + type);

        String url = RoomVariable.getInstance().getBaseUrl() + "/ClientAPI/uploaddocument";
        TKLog.uploadLog(TAG_UPLOAD + "uploadDocument: url=" + url);

        // 上传文件
        UploadFile uploadApp = new UploadFile();
        uploadApp.UploadOperation(url);
        uploadApp.packageFile(path, roomID, TKUserUtil.mySelf().getPeerId(), TKUserUtil.mySelf().getNickName(), uploadType, type == CHAT_SELECT_IMAGE ? 1 : 2);
        uploadApp.start();
        uploadApp.setOnUploadListener(new UploadFile.onUploadListener() {
            @Override
            public void onUploadSuccess(JSONObject jsonObject) {
                TKLog.uploadLog(TAG_UPLOAD + "uploadDocument: onSuccess, response=" + jsonObject);
                // optString returns "" when the key is absent, so the follow-up actions run with
                // an empty path rather than failing.
                String swfPath = jsonObject.optString("swfpath");
                if (type == CHAT_SELECT_IMAGE) {
                    String cosPath = jsonObject.optString("cospath");
                    ChatManager.getInstance().sendImageMessage(swfPath, cosPath);
                } else if (type == QUESTION_SELECT_IMAGE) {
                    TKLiveApi.getInstance().requestAskQuestion(swfPath,2);
                } else {
                    JSONObject obj = new JSONObject();
                    try {
                        obj.put("swfpath", swfPath);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    // A teacher publishes under one shared id. A student's id appends "#talk#" and
                    // the peer id, as in "MiniBlackBoard_upload#talk#p1", so the id differs per
                    // student.
                    String toID = TKUserUtil.mySelf_isTeacher() ?
                            "MiniBlackBoard_upload" :
                            ("MiniBlackBoard_upload" + "#talk#" + TKUserUtil.mySelf().getPeerId());
                    String name = TKUserUtil.mySelf_isTeacher() ? "MiniBlackBoard_upload" : "MiniBlackBoard_upload_Student";
                    TKRoomManager.getInstance().pubMsg(name, toID, RoomPubMsgToIdUtil.getInstance().getToExauditor(), obj.toString(), true, "BlackBoard_new", null);
                }
            }

            @Override
            public void onUploadFailure(int statusCode, Throwable error, JSONObject errorResponse) {
                // Upload failures are only logged; no toast or callback reaches the user.
                TKLog.uploadLog(TAG_UPLOAD + "uploadDocument: onFailure, statusCode=" + statusCode + ", error=" + (error != null ? error.getMessage() : "null") + ", path=" + path);
            }
        });
    }


    /**
     * onPicked receives the request code, the result code and the URIs, and the list may be empty.
     * onCancel receives the codes for non-OK or data-less results. Both fire only when the host
     * forwards onActivityResult.
     */
    public interface Callback {
        void onPicked(int requestCode, int resultCode, List<Uri> uris);

        void onCancel(int requestCode, int resultCode);
    }
}
