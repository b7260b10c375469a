package picker;

import java.util.ArrayList;
import java.util.List;

/**
 * The pictures chosen in the album picker (com.solreTor.ImageGridActivity and the full-screen
 * chooser) or taken with the camera, kept for the screen that posts them (forum posts and replies,
 * reviews, shop pictures, infos, the web page's file chooser). The picker fills the path list;
 * the posting screen reads it, uploads each path and clears the selection when it is done or
 * closed.
 *
 * The screens name the same selection in different words: every path-list name below is the one
 * list, every companion-list name the one companion list, so what one screen adds another reads.
 */
public final class PicSelection {

    /** Local file paths of the chosen pictures, in the order they were chosen. */
    public static final List<String> selectedPaths = new ArrayList<String>();
    public static final List<String> paths = selectedPaths;
    public static final List<String> pickedPaths = selectedPaths;
    public static final List<String> pathList = selectedPaths;
    public static final List<String> selectedList = selectedPaths;

    /** What a screen keeps beside the paths (items, cached copies, uris); cleared with them. */
    public static final List<Object> selectedItems = new ArrayList<Object>();
    public static final List<Object> items = selectedItems;
    public static final List<Object> pickedItems = selectedItems;
    public static final List<Object> itemList = selectedItems;
    public static final List<Object> cache = selectedItems;
    public static final List<Object> cachedPaths = selectedItems;
    public static final List<Object> tempPaths = selectedItems;
    public static final List<Object> selectedNames = selectedItems;
    public static final List<Object> selectedUris = selectedItems;

    /**
     * How many of the chosen pictures a screen has handled; reset to 0 with the lists. Each screen
     * uses one of these names.
     */
    public static int selectedCount = 0;
    public static int count = 0;
    public static int pickedCount = 0;
    public static int pickCount = 0;

    private PicSelection() {
    }
}
