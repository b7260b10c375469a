/*
 * Smoothly scrolls the owner's sub-type strip so the child at the updater's position sits centered
 * on the screen; it stops early when the owner is destroyed or that position has no child.
 */
package com.selmevia.www;

import android.view.View;

import app.util.DisplayUtils;

public class ShopSpecialList$ArrowUpdater$ScrollToPosition implements Runnable {
  public final ShopSpecialList$ArrowUpdater updater;

  public ShopSpecialList$ArrowUpdater$ScrollToPosition(ShopSpecialList$ArrowUpdater updater) {
    this.updater = updater;
  }

  @Override
  public void run() {
    if (ShopSpecialList.isDestroyedOf(this.updater.owner)) {
      return;
    }
    int childCount = ShopSpecialList.getSubTypeContainer(this.updater.owner).getChildCount();
    if ((childCount <= 0) || (this.updater.position >= childCount)) {
      return;
    }

    int widthSum = 0;
    int itemWidth = 0;
    for (int index = 0; index <= this.updater.position; ++index) {
      View child = ShopSpecialList.getSubTypeContainer(this.updater.owner).getChildAt(index);
      if (child != null) {
        widthSum += child.getWidth();
        if (index == this.updater.position) {
          itemWidth = child.getWidth();
        }

      }

    }

    // widthSum is the target's right edge, so subtracting half its width plus half the screen
    // centers it; e.g. 200px children, position 5, 9dp as 27px, 1080px screen:
    // 1200+27-(200+1080)/2 = 587.
    int scrollX = (int)(widthSum + DisplayUtils.dpToPx(this.updater.owner, 9.0F) - (itemWidth + ShopSpecialList.getScreenWidthPx(this.updater.owner)) / 2.0F);
    ShopSpecialList.getSubTypeScroll(this.updater.owner).smoothScrollTo(scrollX, 0);
  }
}
