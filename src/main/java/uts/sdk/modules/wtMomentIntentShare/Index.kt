/*
 * Launches ACTION_SEND intents that hand an image, a video or plain text to the app in
 * WECHAT_PACKAGE, or a video to the system chooser, and reports failures as result objects with an
 * error code. Each entry point gets the current activity from UTSAndroid, resolves and checks the
 * source path, builds a content URI, grants read access on it, and starts the activity; an
 * exception inside that flow becomes "intent_failed". Content URIs come either from a copy placed
 * in MediaStore (copyToMediaStore, copyVideoToMediaStore) or from the app's FileProvider, whose
 * authority is the package name plus FILE_PROVIDER_SUFFIX. Images try MediaStore first and videos
 * try FileProvider first. The ByJs functions only map JSON option objects onto the typed options
 * before calling the same entry points.
 */
package uts.sdk.modules.wtMomentIntentShare

import android.app.Activity
import android.content.ClipData
import android.content.ComponentName
import android.content.ContentValues
import android.content.Intent
import android.net.Uri
import android.os.Build
import android.provider.MediaStore

import androidx.core.content.FileProvider

import io.dcloud.uts.Date
import io.dcloud.uts.UTSAndroid
import io.dcloud.uts.compareTo
import io.dcloud.uts.substring
import io.dcloud.uts.toLowerCase
import io.dcloud.uts.toString

import java.io.File
import java.io.FileInputStream
import java.io.OutputStream

/**
 * Image and text shares name WECHAT_MOMENTS_ACTIVITY and the video session share names
 * WECHAT_SESSION_ACTIVITY; if that package or activity is not installed, startActivity throws and
 * the caller returns intent_failed.
 */
val WECHAT_PACKAGE = "com.tencent.mm"
val WECHAT_MOMENTS_ACTIVITY = "com.tencent.mm.ui.tools.ShareToTimeLineUI"
val WECHAT_SESSION_ACTIVITY = "com.tencent.mm.ui.tools.ShareImgUI"
/**
 * Extra key for the caption text: the image share always sets it, as an empty string when
 * contentText is null, and the video share sets it only when the text is non-empty.
 */
val DESCRIPTION_EXTRA = "Kdescription"
/** 纯文本分享到朋友圈时保留的最大字符数，超出部分截断。 */
val TEXT_MAX_CHARS: Number = 3000
/** 与包名拼接得到 FileProvider 的 authority。 */
val FILE_PROVIDER_SUFFIX = ".wtmomentintent.fileprovider"

val shareSingleImageToMoments = fun(options: ShareSingleImageToMomentsOptions): ShareSingleImageToMomentsResult {
	// Declared outside the try so the catch branch can still report whether a MediaStore copy was
	// made before the failure.
	var mediaStoreCopied = false
	return try {
		val activity: Activity = UTSAndroid.getUniActivity() ?: return ShareSingleImageToMomentsResult(
			ok = false,
			error = "activity_unavailable"
		)
		val rawPath = options.imagePath
		if (rawPath.length == 0) {
			return ShareSingleImageToMomentsResult(ok = false, error = "image_path_empty")
		}
		val absPath = UTSAndroid.convert2AbsFullPath(rawPath)
		val srcFile = File(absPath)
		if (!srcFile.exists()) {
			return ShareSingleImageToMomentsResult(
				ok = false,
				error = "image_not_found",
				detail = absPath
			)
		}

		// The MediaStore copy is preferred; on null it falls back to a FileProvider URI unless
		// requireMediaStore is true, which fails with mediastore_insert_failed instead.
		// getUriForFile may throw here, which ends in intent_failed.
		var streamUri: Uri? = copyToMediaStore(activity, srcFile)
		if (streamUri != null) {
			mediaStoreCopied = true
		} else {
			if (options.requireMediaStore == true) {
				return ShareSingleImageToMomentsResult(
					ok = false,
					error = "mediastore_insert_failed",
					detail = absPath
				)
			}
			streamUri = FileProvider.getUriForFile(
				activity,
				activity.getPackageName() + FILE_PROVIDER_SUFFIX,
				srcFile
			)
		}

		val intent = Intent(Intent.ACTION_SEND)
		intent.setComponent(ComponentName(WECHAT_PACKAGE, WECHAT_MOMENTS_ACTIVITY))
		intent.setType("image/*")
		intent.putExtra(Intent.EXTRA_STREAM, streamUri)
		intent.putExtra(DESCRIPTION_EXTRA, options.contentText ?: "")
		intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
		// The read flag applies to URIs carried in ClipData, and grantUriPermission also grants
		// the target package directly, so the receiving activity can open the stream.
		intent.setClipData(ClipData.newUri(activity.getContentResolver(), "moment-image", streamUri))
		activity.grantUriPermission(WECHAT_PACKAGE, streamUri, Intent.FLAG_GRANT_READ_URI_PERMISSION)
		activity.startActivity(intent)
		ShareSingleImageToMomentsResult(
			ok = true,
			usedMediaStore = mediaStoreCopied
		)
	} catch (e: Exception) {
		ShareSingleImageToMomentsResult(
			ok = false,
			error = "intent_failed",
			detail = messageOf(e),
			usedMediaStore = mediaStoreCopied
		)
	}
}

val shareVideoToWeChatSession = fun(options: ShareVideoToWeChatOptions): ShareVideoToWeChatResult {
	return dispatchVideoShare(options, true)
}

val shareVideoWithSystemChooser = fun(options: ShareVideoToWeChatOptions): ShareVideoToWeChatResult {
	return dispatchVideoShare(options, false)
}

val shareTextToMoments = fun(options: ShareTextToMomentsOptions): ShareSingleImageToMomentsResult {
	return try {
		val activity: Activity = UTSAndroid.getUniActivity() ?: return ShareSingleImageToMomentsResult(
			ok = false,
			error = "activity_unavailable"
		)
		// Trimming comes before the cut and the empty check after it, so whitespace-only text
		// gives description_empty; for example 3500 characters left after trimming are cut to the
		// first 3000.
		var trimmed = options.contentText.trim()
		if (trimmed.length > TEXT_MAX_CHARS) {
			trimmed = trimmed.substring(0, TEXT_MAX_CHARS)
		}
		if (trimmed.length == 0) {
			return ShareSingleImageToMomentsResult(ok = false, error = "description_empty")
		}
		val intent = Intent(Intent.ACTION_SEND)
		intent.setComponent(ComponentName(WECHAT_PACKAGE, WECHAT_MOMENTS_ACTIVITY))
		intent.setType("text/plain")
		intent.putExtra(Intent.EXTRA_TEXT, trimmed)
		intent.putExtra(DESCRIPTION_EXTRA, trimmed)
		activity.startActivity(intent)
		ShareSingleImageToMomentsResult(ok = true)
	} catch (e: Exception) {
		ShareSingleImageToMomentsResult(
			ok = false,
			error = "intent_failed",
			detail = messageOf(e)
		)
	}
}

/**
 * Falls back to toString when the exception has no message, so detail always gets a string.
 */
fun messageOf(e: Exception): String = e.message ?: e.toString()

/**
 * Picks the MIME type from the lower-cased file name ending: photo.PNG gives image/png, and any
 * unlisted ending such as .heic falls back to image/jpeg.
 */
fun mimeTypeOf(file: File): String {
	val lower = file.name.toLowerCase()
	return when {
		lower.endsWith(".png") -> "image/png"
		lower.endsWith(".webp") -> "image/webp"
		lower.endsWith(".gif") -> "image/gif"
		else -> "image/jpeg"
	}
}

/** 把图片拷贝进系统相册，失败时删除已插入的条目并返回 null。 */
fun copyToMediaStore(activity: Activity, imageFile: File): Uri? {
	val resolver = activity.getContentResolver()
	// The millisecond timestamp in decimal makes names from separate calls differ, e.g.
	// wt_moment_<ms>_photo.png, and the source name keeps its extension.
	val displayName = "wt_moment_" + Date.now().toString(10) + "_" + imageFile.name
	val values = ContentValues()
	values.put(MediaStore.Images.Media.DISPLAY_NAME, displayName)
	values.put(MediaStore.Images.Media.MIME_TYPE, mimeTypeOf(imageFile))
	// From Android Q the row goes under a relative folder and is marked pending, so other apps
	// don't see a half-written file until IS_PENDING is reset to 0 after the copy.
	if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
		values.put(MediaStore.Images.Media.RELATIVE_PATH, "Pictures/Nimbly")
		values.put(MediaStore.Images.Media.IS_PENDING, 1)
	}
	// A null insert means no row was created, so there is nothing to delete.
	val uri = resolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values) ?: return null
	var input: FileInputStream? = null
	var output: OutputStream? = null
	try {
		input = FileInputStream(imageFile)
		output = resolver.openOutputStream(uri)
		// Every failure after the insert deletes the row so no empty entry is left in the media
		// collection.
		if (output == null) {
			resolver.delete(uri, null, null)
			return null
		}
		val buffer = ByteArray(8192)
		var n = input.read(buffer)
		// read returns -1 at end of stream, which ends the loop.
		while (n > 0) {
			output.write(buffer, 0, n)
			n = input.read(buffer)
		}
		output.flush()
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
			values.clear()
			values.put(MediaStore.Images.Media.IS_PENDING, 0)
			resolver.update(uri, values, null, null)
		}
		return uri
	} catch (_: Exception) {
		resolver.delete(uri, null, null)
		return null
	} finally {
		// Both streams are closed on every path, and runCatching keeps a failing close from
		// replacing the value already returned.
		runCatching { output?.close() }
		runCatching { input?.close() }
	}
}

/**
 * Same extension mapping as mimeTypeOf but for video; anything unlisted, .mp4 included, becomes
 * video/mp4, and the result serves both the MediaStore row and the intent type.
 */
fun videoMimeOf(file: File): String {
	val lower = file.name.toLowerCase()
	return when {
		lower.endsWith(".m4v") -> "video/x-m4v"
		lower.endsWith(".3gp") -> "video/3gpp"
		lower.endsWith(".mov") -> "video/quicktime"
		lower.endsWith(".avi") -> "video/x-msvideo"
		lower.endsWith(".mkv") -> "video/x-matroska"
		else -> "video/mp4"
	}
}

/** 把视频拷贝进系统媒体库，失败时删除已插入的条目并返回 null。 */
fun copyVideoToMediaStore(activity: Activity, videoFile: File, mime: String): Uri? {
	// Mirrors copyToMediaStore for the video collection, using a Movies relative path and the MIME
	// type passed in by the caller.
	val resolver = activity.getContentResolver()
	val displayName = "wt_video_" + Date.now().toString(10) + "_" + videoFile.name
	val values = ContentValues()
	values.put(MediaStore.Video.Media.DISPLAY_NAME, displayName)
	values.put(MediaStore.Video.Media.MIME_TYPE, mime)
	if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
		values.put(MediaStore.Video.Media.RELATIVE_PATH, "Movies/Nimbly")
		values.put(MediaStore.Video.Media.IS_PENDING, 1)
	}
	val uri = resolver.insert(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, values) ?: return null
	var input: FileInputStream? = null
	var output: OutputStream? = null
	try {
		input = FileInputStream(videoFile)
		output = resolver.openOutputStream(uri)
		if (output == null) {
			resolver.delete(uri, null, null)
			return null
		}
		val buffer = ByteArray(8192)
		var n = input.read(buffer)
		while (n > 0) {
			output.write(buffer, 0, n)
			n = input.read(buffer)
		}
		output.flush()
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
			values.clear()
			values.put(MediaStore.Video.Media.IS_PENDING, 0)
			resolver.update(uri, values, null, null)
		}
		return uri
	} catch (_: Exception) {
		resolver.delete(uri, null, null)
		return null
	} finally {
		runCatching { output?.close() }
		runCatching { input?.close() }
	}
}

/**
 * getUriForFile throws when the file lies outside the paths the provider is configured for;
 * returning null lets dispatchVideoShare fall back to a MediaStore copy.
 */
fun fileProviderUriOf(activity: Activity, file: File): Uri? {
	return try {
		FileProvider.getUriForFile(activity, activity.getPackageName() + FILE_PROVIDER_SUFFIX, file)
	} catch (_: Exception) {
		null
	}
}

/**
 * explicitWeChat true targets WECHAT_SESSION_ACTIVITY with a direct URI grant; false wraps the
 * same intent in a system chooser.
 */
fun dispatchVideoShare(
	options: ShareVideoToWeChatOptions,
	explicitWeChat: Boolean
): ShareVideoToWeChatResult {
	return try {
		val activity: Activity = UTSAndroid.getUniActivity() ?: return ShareVideoToWeChatResult(
			ok = false,
			error = "activity_unavailable"
		)
		val rawPath = options.videoPath
		if (rawPath.length == 0) {
			return ShareVideoToWeChatResult(ok = false, error = "video_path_empty")
		}
		val absPath = UTSAndroid.convert2AbsFullPath(rawPath)
		val srcFile = File(absPath)
		if (!srcFile.exists()) {
			return ShareVideoToWeChatResult(ok = false, error = "video_not_found", detail = absPath)
		}

		val mime = videoMimeOf(srcFile)
		// 先用 FileProvider，拿不到或要求强制时再拷贝到 MediaStore
		var streamUri: Uri? = null
		// Ends as file_provider or media_store; the early return when no URI was found means a
		// successful result never carries an empty strategy.
		var strategy = ""
		// forceMediaStore true skips FileProvider, while null or false tries it first; a file
		// outside the provider paths yields null there and is copied to MediaStore instead.
		if (options.forceMediaStore != true) {
			streamUri = fileProviderUriOf(activity, srcFile)
			if (streamUri != null) {
				strategy = "file_provider"
			}
		}
		if (streamUri == null) {
			streamUri = copyVideoToMediaStore(activity, srcFile, mime)
			if (streamUri != null) {
				strategy = "media_store"
			}
		}
		if (streamUri == null) {
			return ShareVideoToWeChatResult(ok = false, error = "video_uri_unavailable", detail = absPath)
		}

		val contentText = options.contentText ?: ""

		val intent = Intent(Intent.ACTION_SEND)
		intent.setType(mime)
		intent.putExtra(Intent.EXTRA_STREAM, streamUri)
		// Empty text is left out of both extras rather than sent as an empty string.
		if (contentText.length > 0) {
			intent.putExtra(DESCRIPTION_EXTRA, contentText)
			intent.putExtra(Intent.EXTRA_TEXT, contentText)
		}
		intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
		intent.setClipData(ClipData.newUri(activity.getContentResolver(), "share-video", streamUri))
		if (explicitWeChat) {
			intent.setComponent(ComponentName(WECHAT_PACKAGE, WECHAT_SESSION_ACTIVITY))
			activity.grantUriPermission(WECHAT_PACKAGE, streamUri, Intent.FLAG_GRANT_READ_URI_PERMISSION)
			activity.startActivity(intent)
		} else {
			// The chooser has no fixed target, so no grantUriPermission call is made; the read
			// flag is set on the chooser intent as well as on the inner one.
			val chooser = Intent.createChooser(intent, "分享视频")
			chooser.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
			activity.startActivity(chooser)
		}
		ShareVideoToWeChatResult(
			ok = true,
			uriStrategy = strategy
		)
	} catch (e: Exception) {
		ShareVideoToWeChatResult(
			ok = false,
			error = "intent_failed",
			detail = messageOf(e)
		)
	}
}

/**
 * Each ByJs function copies the JSON option fields into the typed options and calls the matching
 * entry point, so behaviour and results are identical.
 */
fun shareSingleImageToMomentsByJs(
	options: ShareSingleImageToMomentsOptionsJSONObject
): ShareSingleImageToMomentsResult {
	return shareSingleImageToMoments(
		ShareSingleImageToMomentsOptions(
			imagePath = options.imagePath,
			contentText = options.contentText,
			requireMediaStore = options.requireMediaStore
		)
	)
}

fun shareVideoToWeChatSessionByJs(
	options: ShareVideoToWeChatOptionsJSONObject
): ShareVideoToWeChatResult {
	return shareVideoToWeChatSession(
		ShareVideoToWeChatOptions(
			videoPath = options.videoPath,
			contentText = options.contentText,
			forceMediaStore = options.forceMediaStore
		)
	)
}

fun shareVideoWithSystemChooserByJs(
	options: ShareVideoToWeChatOptionsJSONObject
): ShareVideoToWeChatResult {
	return shareVideoWithSystemChooser(
		ShareVideoToWeChatOptions(
			videoPath = options.videoPath,
			contentText = options.contentText,
			forceMediaStore = options.forceMediaStore
		)
	)
}

fun shareTextToMomentsByJs(
	options: ShareTextToMomentsOptionsJSONObject
): ShareSingleImageToMomentsResult {
	return shareTextToMoments(ShareTextToMomentsOptions(contentText = options.contentText))
}
