package app.album;

import java.util.ArrayList;
import java.util.List;

/**
 * One album of the phone (a folder of pictures, or all pictures), as {@link ImageRepository}
 * reads it. The picker's screens name the list and the name in two words each: images and
 * imageList are the same list, name and bucketName hold the same name.
 */
public class ImageBucket {
	public String name;
	public String bucketName;
	public final List<ImageItem> images = new ArrayList<ImageItem>();
	public final List<ImageItem> imageList = images;
	/** Number of pictures in the album. */
	public int count = 0;

	public ImageBucket(String name) {
		this.name = name;
		this.bucketName = name;
	}
}
