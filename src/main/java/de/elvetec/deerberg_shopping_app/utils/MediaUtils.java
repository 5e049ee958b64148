package de.elvetec.deerberg_shopping_app.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Environment;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import de.elvetec.deerberg_shopping_app.R;
import de.elvetec.deerberg_shopping_app.exception.settings.MisconfigurationException;
import de.elvetec.deerberg_shopping_app.exception.settings.RemoteFileNotFoundException;
import de.elvetec.deerberg_shopping_app.ui.activities.SplashActivity;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;

import org.apache.log4j.Logger;

/**
 * Helper class for working with any media content.
 *
 */
public class MediaUtils {
	
	private static final Logger logger = Logger.getLogger(MediaUtils.class);
	/** prefix that shows url is img */
	private static final String PREFIX_IMAGES = "img";
	/** prefix that shows url is video */
	private static final String PREFIX_VIDEO = "video";

	/**
	 * 160 dpi is the platform's baseline (mdpi) density.
	 */
	public static final int BASELINE_DENSITY = 160;
	
	/** directory where cached media files are located. */
	private static File cacheDir;
	
	/**
	 * Universal Image Loader requires init with a configuration before the first displayImage
	 * call.
	 */
	private static final ImageLoader imageLoader = ImageLoader.getInstance();
	
	/**
	 * The option sets differ only in their placeholders. All decode as RGB_565, which uses 2 bytes
	 * per pixel and has no alpha, and all cache in memory and on disc.
	 */
	private static final DisplayImageOptions optionsForFilterImage = new DisplayImageOptions.Builder()
	.showStubImage(R.drawable.transparent)
	.showImageForEmptyUri(R.drawable.transparent)
	.bitmapConfig(Bitmap.Config.RGB_565)
	.cacheInMemory()
	.cacheOnDisc()
	.build();
	private static final DisplayImageOptions optionsForProductView = new DisplayImageOptions.Builder()
	.showStubImage(R.drawable.abs__progress_medium_holo)
	.showImageForEmptyUri(R.drawable.splash_image)
	.bitmapConfig(Bitmap.Config.RGB_565)
	.cacheInMemory()
	.cacheOnDisc()
	.build();
	private static final DisplayImageOptions optionsWithStub = new DisplayImageOptions.Builder()
	.showStubImage(R.drawable.main_box)
	.showImageForEmptyUri(R.drawable.splash_image)
	.bitmapConfig(Bitmap.Config.RGB_565)
	.cacheInMemory()
	.cacheOnDisc()
	.build();
	/**
	 * With no stub, the view keeps its current drawable while loading.
	 */
	private static final DisplayImageOptions optionsWithoutStub = new DisplayImageOptions.Builder()
	.showImageForEmptyUri(R.drawable.splash_image)
	.bitmapConfig(Bitmap.Config.RGB_565)
	.cacheInMemory()
	.cacheOnDisc()
	.build();
	
	private static void setImage(final ImageView imageView, final String url, 
			final DisplayImageOptions options) {
		// Loading is asynchronous, so this returns before the image is shown.
		imageLoader.displayImage(url, imageView, options);
	}
	
	public static void setFilterViewImage(final ImageView imageView, final String url) {
		setImage(imageView, url, optionsForFilterImage);
	}
	
	public static void setProductViewImage(final ImageView imageView, final String url) {
		setImage(imageView, url, optionsForProductView);
	}
	
	public static void setImage(final ImageView imageView, final String url, final boolean showStub) {
		setImage(imageView, url, showStub ? optionsWithStub : optionsWithoutStub);	
	}
	
	public static void setImage(final ImageView imageView, final String url) { setImage(imageView, url, true); }
	
	/**
	 * Gets cache dir for shopping app.
	 *
	 * @param context
	 * @return
	 */
	private static File getCacheDir(Context context) {
		// The directory is recomputed when it is unset or has been deleted. getOrCreateLocalFile
		// sets it to null to force this.
		if (cacheDir == null || !cacheDir.exists()) {
			if (Environment.getExternalStorageState().
					equals(Environment.MEDIA_MOUNTED)) {
				cacheDir = new File(Environment.getExternalStorageDirectory(), "/Android/data/de.elvetec.deerberg_shopping_app/cache/");
			}
			else {
				cacheDir = context.getCacheDir();
			}
		}
		if (!cacheDir.exists()) {
			cacheDir.mkdirs();
		}
		return cacheDir;
	}

	/**
	 * Gets file from cache dir by url and prefix.
	 *
	 * @param context
	 * @param url
	 * @param prefix prefix that shows url is img, video or etc.
	 * @return local File, which may not exist yet.
	 */
	private static File getLocalFile(Context context, String url, String prefix) {
		// The name is the prefix plus url.hashCode(), so URLs with equal hashes share one file.
		// For example, "a".hashCode() is 97, which gives "img97". A negative hash gives names like
		// "img-5".
		return new File(getCacheDir(context), prefix + url.hashCode());
	}
	
	/**
	 * Gets file from cache dir by url and prefix, creating it if it doesn't exist.
	 *
	 * @param context
	 * @param url
	 * @param prefix prefix that shows url is img, video or etc.
	 * @return local File.
	 */
	private static File getOrCreateLocalFile(Context context, String url, String prefix) throws IOException {
		File file = getLocalFile(context, url, prefix);
		try {
			if (!file.exists()) {
				file.createNewFile();
			}
		} catch (IOException e) {
			cacheDir = null;
			file = getLocalFile(context, url, prefix);
			if (!file.exists()) {
				file.createNewFile();
			} 
		}
		return file;
	}
	
	/**
	 * Gets file's URI from cache dir by url and prefix.
	 *
	 * @param context
	 * @param url
	 * @param prefix prefix that shows url is img, video or etc.
	 * @return URI of the local file or null if such file doesn't exist.
	 */
	private static Uri getFileUri(Context context, String url, String prefix) {
		Uri uri = null;
		// A null or empty url returns null without touching the disk.
		if (url != null && url.length() > 0) {
			File file = getLocalFile(context, url, prefix);
			if (file != null && file.exists()) {
				uri = Uri.fromFile(file);
			}
		}
		return uri;
	}
	
	/**
	 * Delete file from cache dir by url and prefix.
	 *
	 * @param context
	 * @param url
	 * @param prefix prefix that shows url is img, video or etc.
	 * @return true if File was successfully deleted.
	 */
	private static boolean deleteFile(Context context, String url, String prefix) {
		File file = getLocalFile(context, url, prefix);
		return file.delete();
	}

	/**
	 * Gets image from url and set it to drawable. Doesn't use cache. 
	 *
	 * @param url
	 * @return
	 */
	public static Drawable downloadImage(String url) {
		Drawable d = null;
		try {
			// Returns null on IOException. "src_name" is only the source name label passed to the
			// drawable.
			InputStream is = (InputStream)new URL(url).getContent();
			d = Drawable.createFromStream(is, "src_name");
			is.close();
		} catch (IOException e) {
			logger.error("Can't get content by url. URL:" + url, e);
		}
		return d;
	}
	
	/**
	 * Downloads image from <code>imgUrl</code> and save it locally.
	 * 
	 * @param context
	 * @param imgUrl the URL to download
	 */
	public static boolean downloadImg(Context context, String imgUrl)  throws MisconfigurationException {
		boolean saved = false;
		// Returns false for a null context or an empty URL, and also when decoding returned null
		// after running out of memory; then no cache file is created.
		if (context != null && imgUrl != null && imgUrl.length() > 0) {
			try {
				Bitmap bitmap = downloadScaledImg(context, imgUrl);
				File localFile = bitmap != null ? getOrCreateLocalFile(context, imgUrl, PREFIX_IMAGES) : null;
				if (bitmap != null && localFile != null) {
					OutputStream output = new FileOutputStream (localFile);
					// Quality 100 is ignored for PNG, which is lossless.
					bitmap.compress(getCompressFormatByUrl(imgUrl), 100, output);
					output.close();
					saved = true;
				}
			} catch (FileNotFoundException e) {
				logger.error("Local file not found. We downloaded '" +imgUrl+ "' but can't save it.", e);
			} catch (IOException e) {
				logger.error("IO error while writing local file. We downloaded '" +imgUrl+ "' but can't save it.", e);
			}
		}
		return saved;
	}
	
	private static Bitmap.CompressFormat getCompressFormatByUrl(String url) {
		Bitmap.CompressFormat result = Bitmap.CompressFormat.JPEG;
		// The extension is the text after the last '.'. With no dot, lastIndexOf gives -1 and the
		// whole url is used. "x.PNG" gives PNG, while "x.png?v=1" gives "png?v=1" and therefore
		// JPEG.
		String ext = url.substring(url.lastIndexOf('.')+1);
		if (ext.equalsIgnoreCase("png")) {
			result = Bitmap.CompressFormat.PNG;
		}
		return result;
	}

	/**
	 * Gets the uri of the saved file
	 *
	 * @param context
	 * @param imgUrl
	 * @return uri of saved file
	 */
	public static Uri getImgUri(Context context, String imgUrl) {
		return getFileUri(context, imgUrl, PREFIX_IMAGES);
	}

	/**
	 * Check if image of url <code>imgUrl</code> was already saved or not
	 *
	 * @param context
	 * @param imgUrl
	 * @return true if image file exists, false otherwise
	 */
	public static boolean isImgSaved(Context context, String imgUrl) {
		return (imgUrl != null && imgUrl.length() > 0) ? getLocalFile(context, imgUrl, PREFIX_IMAGES).exists() : false;
	}
	
	/** 
	 * Downloads image from fileUrl
	 * @param context the context
	 * @param fileUrl the url of the imgage
	 * @return scaled bitmap of the image
	 * @throws MisconfigurationException if cannot download the image
	 */
	private static Bitmap downloadScaledImg(Context context, String fileUrl) throws MisconfigurationException {
		if( fileUrl == null ) {
			return null;
		}
		Bitmap bitmap = null;
		URL myFileUrl = null; 
		try {   
			myFileUrl= new URL(fileUrl);
			InputStream is = myFileUrl.openStream();

			// determine bitmap size
			int width = 0, height = 0;

			if( width <= 0 && height <= 0 ) {
				// Width and height start at 0, so the target is always a quarter of the larger
				// screen side. For 1080x1920 that is 1920/4 = 480, giving a 480x480 target.
				int screenHeight = context.getResources().getDisplayMetrics().heightPixels;
				int screenWidth = context.getResources().getDisplayMetrics().widthPixels;

				// max screen dimension to calibrate percentages to - in horizontal mode, width is bigger!
				int maxScreen = Math.max(screenWidth, screenHeight);
				// 25%
				maxScreen /= 4;

				width = height = maxScreen;
			}


			BitmapFactory.Options bo = new BitmapFactory.Options();
			// A bounds-only decode reads the dimensions without allocating pixels. It consumes the
			// stream, so the URL is opened a second time for the real decode.
			bo.inJustDecodeBounds = true;

			BitmapFactory.decodeStream(is, null, bo);
			// close stream
			is.close();

			int wtmp = bo.outWidth;
			int htmp = bo.outHeight;
			int tmpscale = 1;

			// find the sample size, then open the stream again to load the preview
			while (true) {
				// The size is halved while both halves stay at or above the target, which keeps
				// inSampleSize a power of two. For 2000x1500 with a 480 target, it halves once to
				// 1000x750 (375 would be under 480), so the scale is 2. Failed bounds (-1) leave
				// the scale at 1.
				if (wtmp / 2 < width || htmp / 2 < height)
					break;
				wtmp /= 2;
				htmp /= 2;
				tmpscale *= 2;
			}
			is = myFileUrl.openStream();
			bo = new BitmapFactory.Options();
			bo.inSampleSize = tmpscale;
			bitmap = BitmapFactory.decodeStream(is, null, bo);
			is.close();
		} catch (MalformedURLException e) {
			throw new RemoteFileNotFoundException("Malformed url.", fileUrl);
		} catch (IOException e) {
			logger.error("IO exception. URL:" + fileUrl, e);
			throw new RemoteFileNotFoundException("IO exception.", fileUrl);
		} catch (OutOfMemoryError error){
			logger.error("Can't scale image. Image: "+fileUrl, error);
			bitmap = null;
		}
		return bitmap;
	}

	/**
	 * Deletes image from the cache
	 * @param context the context
	 * @param url url of the image
	 * @return true if the image was deleted successfully, false otherwise
	 */
	public static boolean deleteImage(Context context, String url) {
		return deleteFile(context, url, PREFIX_IMAGES);
	}

	/**
	 * Loads image from the file path and sets its density.
	 * 
	 * @param context
	 * @param pathName
	 * @return 
	 */
	public static Drawable createDrawableFromPath(Context context, String pathName) {
		Drawable result = null; 
		if (pathName!= null) {
			// inDensity works out to 160*density/density = 160, so the file is treated as mdpi and
			// scaled to densityDpi. At 480 dpi, a 100 px wide file decodes to 300 px.
			float baseDensity = MediaUtils.BASELINE_DENSITY * context.getResources().getDisplayMetrics().density;
			BitmapFactory.Options bitmapOptions = new BitmapFactory.Options();
			bitmapOptions.inDensity = (int)(baseDensity / context.getResources().getDisplayMetrics().density);
			bitmapOptions.inTargetDensity = context.getResources().getDisplayMetrics().densityDpi;
			Bitmap bitmap = BitmapFactory.decodeFile(pathName, bitmapOptions);
			if (bitmap != null) {
				result = new BitmapDrawable(null, bitmap);
			}
		}
		return result;
	}
	
	/**
	 * Gets the video uri
	 *
	 * @param context
	 * @param url
	 * @return video uri
	 */
	public static Uri getVideoUri(Context context, String url) {
		return getFileUri(context, url, PREFIX_VIDEO);
	}
	
	/**
	 * Check if the video with url <code>url</code> has already been save or not
	 *
	 * @param context
	 * @param url
	 * @return true if video file exists, false otherwise
	 */
	public static boolean isVideoSaved(Context context, String url) {
		return (url != null && url.length() > 0) ? getLocalFile(context, url, PREFIX_VIDEO).exists() : false;
	}

	/**
	 * Downloads video from <code>url</code> and save it locally
	 *
	 * @param context
	 * @param url
	 * @param progressListener null if progress isn't tracked.
	 * @return false if the file could not be written completely, or had to be deleted but couldn't
	 *         be, true otherwise
	 * @throws MisconfigurationException 
	 * @throws IOException 
	 */
	public static boolean downloadVideo(Context context, String url, SplashActivity.ProgressListener progressListener) throws MisconfigurationException, IOException {
		int count;
		FileOutputStream fos = null;
		InputStream in = null;
		OutputStream bout = null;
		File localFile = null;
		boolean result = true;
		boolean complete = false;
		try {
			URL video = new URL(url);

			// One connection gives the content length and the data, and closing in closes it.
			URLConnection ucon = video.openConnection();
			ucon.connect();
			//this will be useful in displaying download percentage
			//might be -1: server did not report the length
			int fileSize = ucon.getContentLength();
			long total = 0;

			in = new BufferedInputStream(ucon.getInputStream());
			localFile = getOrCreateLocalFile(context, url, PREFIX_VIDEO);
			fos = new FileOutputStream(localFile);
			bout = new BufferedOutputStream(fos, 1024);
			byte[] data = new byte[1024];
			// read returns -1 at the end of the stream. A 0-byte read is written harmlessly.
			while ((count=in.read(data,0,data.length)) >= 0) {
				bout.write(data, 0, count);

				if (progressListener != null) {
					total +=count;
					// Cancellation is checked only when a listener is given. After deleteVideo,
					// localFile is null so the finally block does not delete it again.
					if (progressListener.isCancelled()) {
						logger.warn("Download video '" + url +  "' was skiped.");
						deleteVideo(context, url);
						localFile = null;
						break;
					}
					if (fileSize > 0) {
						progressListener.onProgress((int)(total*100/fileSize));
					}
				}
			}
			complete = true;
		} catch (MalformedURLException e) {
			throw new RemoteFileNotFoundException("Malformed url.", url);
		} finally {
			try {
				if (in != null) {
					in.close();
				}
				if (bout != null) {
					// Errors on flush or close are logged and not rethrown, and leave the file
					// incomplete. Read and write IOExceptions still propagate after the streams
					// are closed.
					bout.flush();
					bout.close();
				}
			} catch (IOException e) {
				logger.error("IO error of flushing/closing streams.", e);
				complete = false;
			}
			// An incomplete file is deleted, and so is a finished one whose cancellation is seen
			// only after the loop ends. The result is false for an incomplete file and when that
			// delete fails.
			if ((!complete || (progressListener != null && progressListener.isCancelled())) && localFile != null) {
				result = localFile.delete() && complete;
			}
		}
		return result;
	}

	/**
	 * Delete video file from local storage
	 *
	 * @param context
	 * @param url
	 * @return true if video file was successfully deleted.
	 */
	public static boolean deleteVideo(Context context, String url) {
		return deleteFile(context, url, PREFIX_VIDEO);
	}
	
	/**
	 * Add to url width and height parameters, height is dependent to width.
	 * 
	 * @param url
	 * @param partsInRow
	 * @param aspect
	 * @return
	 */
	public static String addSizeParametersToUrl(String url, int partsInRow, float aspect) {
		// Width is display width / partsInRow, and height is width * aspect truncated. 1080/2 =
		// 540 and 540*1.4 = 756. partsInRow must be non-zero.
		int w = SystemFeatureUtils.getDisplayWidth() / partsInRow;
		int h = (int)(w * aspect);
		return addSizeParametersToUrl(url, w, h);
	}
	
	public static String addWidthParameterToUrl(String url, int width) {
		// Height 0 adds only the wid parameter.
		return addSizeParametersToUrl(url, width, 0);
	}
	
	private static String addSizeParametersToUrl(String url, int width, int height) {
		// A null url or a width <= 0 returns the url unchanged.
		if(url!= null && width > 0) {
			StringBuilder builder = new StringBuilder();
			builder.append(url);
			// '&' is used when a query already exists. "a.jpg?x=1" with 540x756 becomes
			// "a.jpg?x=1&wid=540&hei=756".
			if(url.contains("?")) {
				builder.append('&');
			} else {
				builder.append('?');
			}
			builder.append("wid=").append(width);
			if(height > 0) {
				builder.append("&hei=").append(height);
			} 
			url = builder.toString();
		}
    	return url;
	}
	
}
