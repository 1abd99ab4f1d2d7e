/*
 * Resolves image URLs for several asset kinds and fills ViewHolders with images. The lazily
 * created singleton registers itself with ImageLoader when it is built. placeImageInHolder checks
 * three sources in order: the in-memory LRU cache keyed by full URL, then bundled resources, then
 * DownloadManager. A holder that must be downloaded waits in pendingViewHolders under its URL.
 * When the download ends, downloadComplete decodes the file and passes it to imageLoaded, which
 * caches the image and sets it on the waiting holders. Helpers also map URLs to flat cache file
 * names and save bitmaps to the public pictures folder.
 */
package com.belratix.base.view;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.media.MediaScannerConnection;
import android.os.Environment;
import android.util.DisplayMetrics;
import android.util.Log;
import android.widget.ImageView;

import com.belratix.app.model.GameContext;
import com.belratix.base.AppConstantsBase;
import com.belratix.base.RootAppBase;
import com.belratix.base.RootGameContext;
import com.belratix.base.StormHashMap;
import com.belratix.base.util.DownloadManager;
import com.belratix.base.util.LRUCache;
import com.belratix.base.util.S8Bitmap;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;

public class ImageUtil implements ImageLoader.ImageDelegate, DownloadManager.DownloadDelegate {

	/**
	 * Shared by every static helper here; created on the first instance() call, not at class load.
	 */
	protected static ImageUtil instance;
	/**
	 * Null until savedImageDirectory() first runs, then either the cache directory path or "" when
	 * it could not be used.
	 */
	protected static String savedImagesFolder;

	// do not change order below because it affects expansion and reduction
	// and must have equivalent size
	protected static String[] fromStr = { "_",  "/",  "\\?", "=",  "&",  ":" };
	protected static String[] toStr =   { "_0", "_1", "_2",  "_3", "_4", "_5" };


	/**
	 * Decoded drawables keyed by full URL, built with a capacity argument of 1000000; it is
	 * emptied by drainImageCache and releaseImages.
	 */
	protected LRUCache savedImages;
	/**
	 * Holders waiting on a download, grouped by full URL; imageLoaded removes a URL's whole list
	 * at once.
	 */
	protected HashMap<String, List<ViewHolder>> pendingViewHolders;
	protected LinkedList<ViewHolder> viewHolderQueue;
	protected boolean loading;

	protected ImageUtil() {
		savedImages = new LRUCache(1000000L);
		pendingViewHolders = new HashMap<String, List<ViewHolder>>();
		// Registering here makes imageLoaded receive ImageLoader results as soon as the singleton
		// exists.
		ImageLoader.instance().setLoadImageDelegate(this);
	}

	public static String animationUrlWithFileName(String filename) {
		if (filename != null && filename.startsWith("http://")) {
			return filename;
		} else if (filename == null || filename.length() == 0) {
			return "";
		} else {
			return GameContext.instance().appConstants.animationsImagePath + filename + "?v=" + GameContext.instance().contentCdnVersion;
		}
	}

	/**
	 * The drawable's callback is cleared before it is removed, so the drawable no longer points
	 * back at the view; a view with no drawable is left as is.
	 */
	public static void deallocImageView(ImageView v) {
		if (v != null) {
			Drawable drawable = v.getDrawable();
			if (drawable != null) {
				drawable.setCallback(null);
				v.setImageDrawable(null);
			}
		}
	}

	public static String defaultImageUrlWithFileName(String filename) {
		// Uses RootGameContext's cdnVersion, not the contentCdnVersion used by the other URL
		// builders; the filename is not checked for null.
		return RootGameContext.instance().appConstants.defaultImagePath + filename + "?v=" + RootGameContext.instance().cdnVersion;
	}

	public static String defaultImageUrlWithFileNameNoVersion(String filename) {
		return RootGameContext.instance().appConstants.defaultImagePath + filename;
	}

	public static void drainImageCache() {
		ImageUtil.instance().savedImages.clear();
	}

	public static String encodeStringForFileSystem(String filename) {
		int size = ImageUtil.fromStr.length;

		String encoded = filename;
		for (int i = 0; i < size; ++i) {
			encoded = encoded.replaceAll(ImageUtil.fromStr[i], ImageUtil.toStr[i]);
		}

		return encoded;
	}

	/**
	 * Each URL maps to one file directly inside the cache directory, named by the encoded URL.
	 * Returns null when the directory is unavailable or the File cannot be built.
	 */
	public static File getFileForFullUrl(String url) {
		String directory = savedImageDirectory();
		if (directory.length() == 0) {
			return null;
		}
		try {
			return new File(directory, ImageUtil.encodeStringForFileSystem(url));
		} catch (Exception e) {
			return null;
		}
	}

	public static String getPathForFullUrl(String url) {
		File path = getFileForFullUrl(url);
		// Returns "" rather than null, so callers can treat the path as a plain string.
		return (path == null) ? "" : path.toString();
	}

    /**
     * find drawable or raw resource id for an asset name
     * @param assetName, asset name, optionally with path and extension
     * @return 0 if id is not found
     */
    public static int getResourceIdByName(String assetName) {
        return getResourceIdByName(RootAppBase.instance(), assetName);
    }
	
	public static String hudImageUrlWithFileName(String filename) {
        AppConstantsBase c = GameContext.instance().appConstants;
	    // With a manifest URL configured, the filename is returned untouched. Otherwise the hud
	    // path is prefixed when set. Example: path "h/", file "a.png", version "7" gives
	    // "h/a.png?v=7"; with no hud path the result is "a.png?v=7".
	    if (c.manifestUrl != null && !c.manifestUrl.isEmpty()) {
	        return filename;
	    }
	    else if (c.hudImagePath != null && !c.hudImagePath.isEmpty()) {
	        return String.format("%s%s?v=%s", c.hudImagePath, filename, GameContext.instance().contentCdnVersion);
	    }
		return String.format("%s?v=%s", filename, GameContext.instance().contentCdnVersion);
	}

	public static ImageUtil instance() {
		if (instance == null) {
			instance = new ImageUtil();
		}
		return instance;
	}

	public static String itemImageUrlWithFileName(String filename) {
		if (filename != null && filename.startsWith("http://")) {
			return filename;
		} else if (filename == null || filename.length() == 0) {
			return "";
		} else {
			// Same rules as animationUrlWithFileName, but the base comes from defaultImagePath()
			// with a "/" added.
			return GameContext.instance().appConstants.defaultImagePath() + "/" + filename + "?v=" + GameContext.instance().contentCdnVersion;
		}
	}

	public static void placeImageInHolder(ViewHolder holder) {
		placeImageInHolder(holder, true);
	}

	public static boolean placeImageInHolderFromBundle(ViewHolder holder, int resid) {
		// Bundle loading happens only when the content CDN version equals "1020"; in every other
		// case this returns false and the caller queues a download. S8Bitmap is tried first, then
		// the Resources drawable; an OutOfMemoryError is logged and leaves the drawable null.
		if (RootGameContext.instance().contentCdnVersion.equals("1020")) {
			BitmapDrawable drawable = null;

            Bitmap bitmap = S8Bitmap.getBitmap(holder.getView().getContext(), resid);
		    if (bitmap != null) {
		        drawable = new BitmapDrawable(bitmap);
		    }
		    else {
	            try {
                    drawable = (BitmapDrawable)RootAppBase.instance().getResources().getDrawable(resid);
                }
	            catch (OutOfMemoryError e) {
                    Log.d("Storm8", "ImageLoader: use default image to handle out-of-memory error exception for resource #" + resid, e);
	            }
		    }

			if (drawable != null) {
				holder.setShowActivity(false);
				holder.setImage(drawable, holder.getFullUrl());
				// The default placeholder is not cached, so a later placeImageInHolder for the
				// same URL misses the cache and tries to load again.
				if (drawable != ImageLoader.defaultImageDrawable) {
					instance.savedImages.set(holder.getFullUrl(), drawable);
				}
				return true;
			}
		}
		return false;
	}

	public static BitmapDrawable savedImageAtUrl(String fullUrl) {
		return ImageUtil.instance().savedImages.get(fullUrl);
	}

	public static String savedImageDirectory() {
		// Memoized. savedImagesFolder is set to "" before the attempt, so a failure is also
		// remembered and later calls return "" without retrying.
		if (savedImagesFolder == null) {
			savedImagesFolder = "";
			File root = new File(RootAppBase.instance().getCacheDir(), "saved_images");
			try {
				if (root.exists() || root.mkdirs()) {
					savedImagesFolder = root.toString();
				}
			} catch (SecurityException e) {
				Log.d("Storm8", "can't create image cache dir - " + root.toString(), e);
			}
		}
		return savedImagesFolder;
	}

	/**
	 * Writes the bitmap as PNG into the shared Pictures directory, then asks the media scanner to
	 * index it. Returns the written file, or null when nothing was written or an IOException
	 * occurred.
	 */
	public static File storeBitmapInPublicPictureDirectory(Context context, Bitmap bitmap, String filename, boolean overwriteSameName) {
		File path = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
		File file = null;
		FileOutputStream stream = null;
		try {

			path.mkdirs();

			int SAVE_TRY_LIMIT = 100;
			// If overwriteSameName is false, the loop stops at i == 0 and keeps the base name. If
			// it is true, the loop tries name, name_1, name_2 and so on, stopping at the first
			// name that does not exist, with at most 100 tries.
			for (int i = 0; i < SAVE_TRY_LIMIT; ++i) {
				if (i == 0)
					file = new File(path, filename + ".png");
				else
					file = new File(path, filename + "_" + i + ".png");

				if (file.exists() == false || overwriteSameName == false)
					break;
			}

			// Only a file that does not yet exist is written. With overwriteSameName false and
			// "x.png" present, the result is null. With it true and all 100 candidates present,
			// the last candidate exists, so the result is also null.
			if (file.exists() == false && bitmap != null) {
				stream = new FileOutputStream(file);
				bitmap.compress(Bitmap.CompressFormat.PNG, 100, stream);
				stream.flush();
				stream.close();
				MediaScannerConnection.scanFile(context, new String[] { file.toString() }, null, null);
				return file;
			}
		} catch (IOException e) {
			Log.e("Storm8", "Error storing bitmap in public picture directory " + file, e);
		} finally {
			try {
				// Any exception from this second close, including when no stream was opened, is
				// swallowed by the empty catch.
				stream.close();
			} catch (Exception e) {}
		}
		return null;
	}

	public static String uiKitImageUrlWithFileName(String filename) {
	    AppConstantsBase c = GameContext.instance().appConstants;
	    // A manifest URL returns the filename untouched, and names already starting with
	    // uiKitImagePath are not prefixed again.
	    if (c.manifestUrl != null && !c.manifestUrl.isEmpty()) {
	        return filename;
	    }
	    else {
	        if (filename != null && filename.startsWith(c.uiKitImagePath)) {
	            return filename;
	        }
	        else {
	            return c.uiKitImagePath + filename + "?v=" + GameContext.instance().contentCdnVersion;
	        }
	    }
	}

	/**
	 * Appends the holder to its URL's pending list, creating the list if needed. It then calls
	 * removeDelegate and loadFile with the same info map, which carries the holder.
	 */
	protected void addHolderToPending(ViewHolder holder) {
		List<ViewHolder> holders = pendingViewHolders.get(holder.getFullUrl());
		if (holders == null) {
			holders = new ArrayList<ViewHolder>();
		}
		pendingViewHolders.put(holder.getFullUrl(), holders);
		holders.add(holder);

		StormHashMap info = new StormHashMap();
		info.put("holder", holder);

		DownloadManager.instance().removeDelegate(this, info);
		DownloadManager.instance().loadFile(holder.getFullUrl(), this, info);
	}

	@Override
	public void downloadComplete(DownloadManager.Download download) {
		// The decoded bitmap is marked medium density before being wrapped. If decoding fails, the
		// cached file is deleted and imageLoaded is not called, so holders for that URL stay
		// pending.
		Bitmap bitmap = S8Bitmap.getBitmap(download.targetFile, download.filename);
        if (bitmap != null) {
            bitmap.setDensity(DisplayMetrics.DENSITY_MEDIUM);
            imageLoaded(download.url, new BitmapDrawable(bitmap));
        }
        else {
            // failed to build a bitmap, delete!
            DownloadManager.instance().deleteCachedFile(download.url);
        }           
	}

	@Override
	public void imageLoaded(String urlPath, BitmapDrawable image) {
		// get holder list for this pending url and make them all use the new image
		List<ViewHolder> holders = pendingViewHolders.remove(urlPath);
		if (holders != null && image != null) {
			if (image != ImageLoader.defaultImageDrawable) {
				instance.savedImages.set(urlPath, image);
			}

			for (ViewHolder holder : holders) {
				String fullUrl = holder.getFullUrl();
				if (urlPath.equals(fullUrl)) {
					holder.setShowActivity(false);
					holder.setImage(image, fullUrl);
				}
			}
		}
	}

	public void releaseImages() {
		// Instance form of drainImageCache.
		savedImages.clear();
	}

	/**
	 * Drops any directory part, lowercases the name and turns "-" into "_". ".png" names are
	 * looked up as drawable and all others as raw, with the name cut at its first dot. The app's
	 * own package is searched first, then a second fixed package. Example:
	 * "img/Header-Failure.png" is looked up as drawable "header_failure". Null, empty or unknown
	 * names give 0.
	 */
	public static int getResourceIdByName(Context context, String assetName) {
		int resid = 0;
		if (assetName != null && assetName.length() != 0) {
			String filename = assetName.substring(assetName.lastIndexOf("/") + 1);
			filename = filename.toLowerCase();
			filename = filename.replaceAll("-", "_");

			String resourceType = "raw";
			if (filename.endsWith(".png")) {
				resourceType = "drawable";
			}

			int dot = filename.indexOf('.');
			if (dot >= 0) {
				filename = filename.substring(0, dot);
			}

			Resources r = context.getResources();
			resid = r.getIdentifier(filename, resourceType, context.getPackageName());

			if (resid <= 0) {
				resid = r.getIdentifier(filename, resourceType, "com.belratix.promotion");
			}
		}

		return resid;
	}
	
	/**
	 * Empty URL: the holder is cleared. Cache hit: the image is set. URL equal to the already
	 * loaded one: only the activity indicator is hidden. Otherwise the holder is cleared if
	 * clearExisting is set, the bundle is tried, and failing that the holder joins the download
	 * queue.
	 */
	public static void placeImageInHolder(ViewHolder holder, boolean clearExisting) {
		String url = holder.getFullUrl();
		if (url == null || url.length() == 0) {
			holder.clearImageNow();
		} else {
			BitmapDrawable image = savedImageAtUrl(holder.getFullUrl());
			if (image != null) {
				holder.setShowActivity(false);
				holder.setImage(image, holder.getFullUrl());
			} else if (url.equals(holder.getLoadedImageFullUrl())) {
				holder.setShowActivity(false);
			} else {
				if (clearExisting) holder.clearImageNow();

				boolean loadedFromBundle = false;
                // first search bundle for saved images
				if (holder.filename != null) {
					String[] filenameParts = holder.filename.split("\\.");
					// Only names with exactly one dot qualify: "icon.png" is tried, "icon.v2.png"
					// and "icon" are not.
					if (filenameParts != null && filenameParts.length == 2) {
					    String assetName = holder.filename.replace("-", "_");
					    int resid = getResourceIdByName(assetName);
					    if (resid > 0) {
					        loadedFromBundle = placeImageInHolderFromBundle(holder, resid);
					    }					    
					}					
				}

				if (loadedFromBundle == false) {
					instance().addHolderToPending(holder);
				}
			}
		}
	}

}
