// Stand-in for the "more" callback of the drag-more view library (cn.davidsu.library), which no
// registry here serves; the tree keeps the library's other internals in this package
// (ui.ItemViewFactory, ui.BuildConfig).
package ui;

public interface OnMoreClickListener {
	/** The row was dragged past its end far enough to ask for more. */
	void onMoreClick();
}
