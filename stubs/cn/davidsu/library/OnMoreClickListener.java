// Stand-in for the "more" callback of the drag-more view library (cn.davidsu.library), which no
// registry here serves; the tree keeps copies of the library's other internals in this package
// (ItemViewFactory, BuildConfig).
package cn.davidsu.library;

public interface OnMoreClickListener {
	/** The row was dragged past its end far enough to ask for more. */
	void onMoreClick();
}
