/*
 * Shows the owner's move button only when the sub-type children plus 18dp are wider than the
 * screen, then schedules a ScrollToPosition for the same position half a second later.
 */
package com.selmevia.www;

import android.os.Handler;
import android.view.View;

import app.util.DisplayUtils;

public class ShopSpecialList$ArrowUpdater implements Runnable
{
  public final ShopSpecialList owner;
  /**
   * Index of the child that ScrollToPosition later centers.
   */
  public final int position;

  public ShopSpecialList$ArrowUpdater(ShopSpecialList owner, int position)
  {
    this.owner = owner;
    this.position = position;
  }

  @Override
  public void run()
  {
    if (ShopSpecialList.isDestroyedOf(this.owner)) {
      return;
    }
    int childCount = ShopSpecialList.getSubTypeContainer(this.owner).getChildCount();

    int totalWidth = DisplayUtils.dpToPx(this.owner, 18.0F);
    if (childCount > 0) {
      for (int i = 0; i <= childCount; ++i) {
        View child = ShopSpecialList.getSubTypeContainer(this.owner).getChildAt(i);
        if (child != null) {
          totalWidth += child.getWidth();
        }
      }
    }
    // A child that has not been laid out yet reports width 0, so the sum can come out smaller than
    // the final layout.
    if (totalWidth <= ShopSpecialList.getScreenWidthPx(this.owner))
      ShopSpecialList.getMoveButton(this.owner).setVisibility(View.GONE);
    else {
      ShopSpecialList.getMoveButton(this.owner).setVisibility(View.VISIBLE);
    }
    new Handler().postDelayed(new ShopSpecialList$ArrowUpdater$ScrollToPosition(this), 500L);
  }
}
