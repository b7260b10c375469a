package app.album;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.provider.MediaStore;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Reads the phone's pictures from the media store and groups them into albums for the picture
 * picker: first an album of all pictures, then one per folder, newest pictures first.
 *
 * The picker screens set {@link #loaded} to false before they start a load on a worker thread
 * and to true once the albums are in their hands.
 */
public class ImageRepository {
	/** Name of the first album, the one that holds every picture. */
	public static final String ALL_PICTURES = "所有图片";

	public static ImageRepository instance;

	public Context context;
	public ContentResolver contentResolver;
	/** Whether the screen using the albums has them; set by the picker screens. */
	public volatile boolean loaded = false;
	public List<ImageBucket> buckets = new ArrayList<ImageBucket>();
	public boolean built = false;

	public static synchronized ImageRepository getInstance() {
		if (instance == null) {
			instance = new ImageRepository();
		}
		return instance;
	}

	public void init(Context context) {
		if (this.context == null) {
			this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
			this.contentResolver = this.context.getContentResolver();
		}
	}

	/**
	 * Returns the albums; with refresh (or on the first call) they are read again from the media
	 * store, else the albums read last time are returned. Runs on a worker thread.
	 */
	public synchronized List<ImageBucket> loadBuckets(boolean refresh) {
		if (refresh || !built) {
			buckets = readBuckets();
			built = true;
		}
		return buckets;
	}

	public List<ImageBucket> readBuckets() {
		List<ImageBucket> result = new ArrayList<ImageBucket>();
		if (contentResolver == null) {
			System.out.println("print info ImageRepository used before init");
			return result;
		}
		Map<String, String> thumbnails = readThumbnails();
		ImageBucket all = new ImageBucket(ALL_PICTURES);
		Map<String, ImageBucket> folders = new LinkedHashMap<String, ImageBucket>();
		String[] columns = {MediaStore.Images.Media._ID, MediaStore.Images.Media.DATA,
				MediaStore.Images.Media.BUCKET_ID, MediaStore.Images.Media.BUCKET_DISPLAY_NAME};
		Cursor cursor = null;
		try {
			cursor = contentResolver.query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, columns, null, null,
					MediaStore.Images.Media.DATE_MODIFIED + " DESC");
			if (cursor != null) {
				int idColumn = cursor.getColumnIndexOrThrow(MediaStore.Images.Media._ID);
				int dataColumn = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
				int bucketIdColumn = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.BUCKET_ID);
				int bucketNameColumn = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.BUCKET_DISPLAY_NAME);
				while (cursor.moveToNext()) {
					String id = cursor.getString(idColumn);
					String path = cursor.getString(dataColumn);
					if (path == null || path.length() == 0) {
						continue;
					}
					String bucketId = cursor.getString(bucketIdColumn);
					String bucketName = cursor.getString(bucketNameColumn);
					if (bucketId == null) {
						bucketId = "";
					}
					ImageBucket folder = folders.get(bucketId);
					if (folder == null) {
						folder = new ImageBucket(bucketName != null ? bucketName : new File(path).getParentFile() != null
								? new File(path).getParentFile().getName() : "");
						folders.put(bucketId, folder);
					}
					addItem(all, id, path, thumbnails.get(id));
					addItem(folder, id, path, thumbnails.get(id));
				}
			}
		} catch (RuntimeException e) {
			System.out.println("print info reading the pictures failed: " + e);
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		if (all.count > 0) {
			result.add(all);
			result.addAll(folders.values());
		}
		return result;
	}

	/** Each album gets its own item, so the item's position is its place in that album. */
	public static void addItem(ImageBucket bucket, String id, String path, String thumbnailPath) {
		ImageItem item = new ImageItem();
		item.imageId = id;
		item.key = id;
		item.imagePath = path;
		item.path = path;
		item.imageFile = new File(path);
		item.file = item.imageFile;
		item.thumbnailPath = thumbnailPath;
		item.position = bucket.images.size();
		item.index = item.position;
		bucket.images.add(item);
		bucket.count = bucket.images.size();
	}

	/** Thumbnail paths by picture id, from the media store's thumbnail table (may be empty). */
	@SuppressWarnings("deprecation")
	public Map<String, String> readThumbnails() {
		Map<String, String> thumbnails = new HashMap<String, String>();
		String[] columns = {MediaStore.Images.Thumbnails.IMAGE_ID, MediaStore.Images.Thumbnails.DATA};
		Cursor cursor = null;
		try {
			cursor = contentResolver.query(MediaStore.Images.Thumbnails.EXTERNAL_CONTENT_URI, columns, null, null, null);
			if (cursor != null) {
				int imageIdColumn = cursor.getColumnIndexOrThrow(MediaStore.Images.Thumbnails.IMAGE_ID);
				int dataColumn = cursor.getColumnIndexOrThrow(MediaStore.Images.Thumbnails.DATA);
				while (cursor.moveToNext()) {
					thumbnails.put(cursor.getString(imageIdColumn), cursor.getString(dataColumn));
				}
			}
		} catch (RuntimeException e) {
			System.out.println("print info reading the thumbnails failed: " + e);
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		return thumbnails;
	}
}
