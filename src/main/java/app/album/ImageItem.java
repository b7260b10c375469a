package app.album;

import java.io.File;

/**
 * One picture of the phone's albums, as {@link ImageRepository} reads it from the media store,
 * shown in the album picker's grid and full-screen chooser.
 *
 * The picker's screens name some fields in two words; {@link ImageRepository} fills both names
 * with the same value: imageId and key (media store id), imagePath and path (file path),
 * imageFile and file (the file), position and index (place in its album's list).
 */
public class ImageItem {
	public String imageId;
	public String key;
	/** Path of the media store's thumbnail, or null when there is none. */
	public String thumbnailPath;
	public String imagePath;
	public String path;
	public File imageFile;
	public File file;
	public int position;
	public int index;
	/** Whether the picture is picked in the grid; the picker clears it when it shows an album. */
	public boolean selected = false;
}
