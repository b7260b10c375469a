// Stand-in for SwipeMenuCreator of baoyz's SwipeMenuListView, which no registry here serves; the
// tree imports it as swipemenu.SwipeMenuCreator. It fills the menu each list row reveals.
package swipemenu;

public interface SwipeMenuCreator {
	void create(SwipeMenu menu);
}
