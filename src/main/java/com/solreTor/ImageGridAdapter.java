/*
 * Shows album photos in a grid of square cells for picking. Each cell loads its file through Glide
 * and shows either a plain mark or its 1-based position in the selection. Tapping the image opens
 * a full-screen preview at that index. Tapping the choose area either passes the path to a cropper
 * and finishes the activity, or toggles the selection within limits read from static fields of
 * ImageGridActivity and from PicSelection.selectedList. getView, the click handler and
 * updateVisibleItems share selectedItems, selectedCount and canSelectMore, and the handler
 * receives message 0 or 1 when a pick is refused.
 */
package com.solreTor;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.download.ImageDownloader;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.selmevia.www.EditMyInfo_New;
import com.selmevia.www.R;
import com.selmevia.www.TabMine;

import app.image.CenterCropTransform;
import app.image.RoundedCornersTransform;
import app.dialog.ImageDialog;
import util.AppUtils;
import app.util.BitmapUtils;
import app.util.DisplayUtils;
import app.util.NetworkUtils;
import app.util.ToastUtil;

import app.listener.ImageLoadListener;
import image.ImageOptions;
import app.album.ImageItem;
import picker.PicSelection;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * 
  * 类描述：显示相册图片
 */
public class ImageGridAdapter extends BaseAdapter {

    public final String tag = getClass().getSimpleName();
    public List<ImageItem> items;
    /**
     * The order of this list sets the numbers shown: the item at index i is labelled i+1.
     */
    public List<ImageItem> selectedItems = new ArrayList<ImageItem>();
    /**
     * Changed by the click handler, then reset to selectedItems.size() in updateVisibleItems.
     */
    public int selectedCount = 0;
    

    public Activity activity;

    public BitmapCache bitmapCache;

    public Handler handler;
    public GridView gridView;
    public SelectionListener listener = null;

    /**
     * Applies a bitmap only when its URL still matches the view's tag. The view stays unclickable
     * while it shows the shared loading bitmap.
     */
    public BitmapCache.BitmapCallback callback = new BitmapCache.BitmapCallback() {

        @Override
        public void onBitmapLoaded(ImageView imageView, Bitmap bitmap, Object... params) {
            if (imageView != null && bitmap != null) {
                String url = (String) params[0];
                if (url != null && url.equals((String) imageView.getTag())) {
                	imageView.setImageBitmap(bitmap);
                    if (bitmap == ImageGridActivity.loadingBitmap) {
						imageView.setClickable(false);//还没下载成功，不许点击
					}else {
						imageView.setClickable(true);
					}
                } else {
                    Log.e(tag, "callback, bmp not match");
                }
            } else {
                Log.e(tag, "callback, bmp null");
            }
        }

    };
    public ImageOptions requestOptions;
    public ImageLoader imageLoader = ImageLoader.getInstance();

    public ImageLoadingListener loadingListener = new ImageLoadListener();
   
    /**
     * Becomes false once a limit is reached; unselected cells then get the disabled background.
     */
    public boolean canSelectMore = true;
    
    public int itemSize;
    
    public ImageGridAdapter(Activity activity, List<ImageItem> list, Handler handler, GridView gridView) {
        this.activity = activity;
        this.items = list;
        this.bitmapCache = new BitmapCache();
        this.handler = handler;
        this.gridView = gridView;
        
        // Cells are center-cropped, then given 4dp rounded corners, with pic_loading as the
        // placeholder.
        RoundedCornersTransform transform =  new RoundedCornersTransform(DisplayUtils.dpToPx(activity,4.0f));
        CenterCropTransform centerCropTransform = new CenterCropTransform();
        requestOptions = new ImageOptions().transforms(centerCropTransform,transform).placeholder(R.drawable.pic_loading);
        
        // Four columns share the screen width minus 51dp of margins. For example, 1080 px minus
        // 153 px is 927, and 927 / 4 = 231.75, which is truncated to 231.
        itemSize =(int) ((activity.getWindowManager().getDefaultDisplay().getWidth()-DisplayUtils.dpToPx(activity, 51.0f))/4.f);
    }

    @Override
    public int getCount() {
        return items != null ? items.size() : 0;
    }

    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    



    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        GridViewHolder viewHolder;
        if (convertView == null) {
            viewHolder = new GridViewHolder();
            convertView = View.inflate(activity, R.layout.item_image_grid_new, null);
            viewHolder.setChooseLayout((RelativeLayout) convertView.findViewById(R.id.rl_choose));
            viewHolder.setThumbnail((ImageView) convertView.findViewById(com.airbnb.lottie.R.id.image));
            viewHolder.setSelectedMark((TextView) convertView.findViewById(R.id.isselected));
            viewHolder.setLabel((TextView) convertView.findViewById(R.id.item_image_grid_text));
            viewHolder.setChooseText((TextView) convertView.findViewById(R.id.tv_choose));
            viewHolder.setRootLayout((RelativeLayout) convertView.findViewById(R.id.rl_root));
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (GridViewHolder) convertView.getTag();
        }
        {//设置item大小
        	// The size is set on every bind, so reused cells also stay square. The cast requires
        	// the root's parent to be a RelativeLayout.
        	RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) viewHolder.getRootLayout().getLayoutParams();
        	layoutParams.width = itemSize;
        	layoutParams.height = itemSize;
        	viewHolder.getRootLayout().setLayoutParams(layoutParams);
        }
        final ImageItem item = items.get(position);
        File file=item.imageFile;
        if(file!=null)
        {
            String url = ImageDownloader.Scheme.FILE.wrap(file.getAbsolutePath());
        }
        ((RequestBuilder) Glide.with(activity).load(file).apply(requestOptions).override(itemSize)).thumbnail(AppUtils.loadCircleImage(activity, R.drawable.pic_loading, 4.0f)).into(viewHolder.getThumbnail());
     

        // A selected cell hides the plain mark and shows its order, found by matching imageId in
        // selectedItems; the third pick shows "3".
        if (item.selected) {
        	viewHolder.getSelectedMark().setVisibility(View.GONE);
        	viewHolder.getChooseText().setVisibility(View.VISIBLE);
        	viewHolder.getLabel().setBackgroundResource(R.drawable.bg_grid_pic_selected);//修改图片的上面部分区域为被选中状态
        	
        	String id = item.imageId;
        	int size = selectedItems.size();
        	for (int i = 0; i < size; i++) {
        		if (selectedItems.get(i).imageId.equals(id)) {
        			viewHolder.getChooseText().setText(""+(i+1));
        			break;
        		}
        	}
		}else {
			viewHolder.getSelectedMark().setVisibility(View.VISIBLE);
			viewHolder.getChooseText().setVisibility(View.GONE);
			
			// An unselected cell is drawn as disabled when no more picks are allowed.
			if (canSelectMore) {
				viewHolder.getLabel().setBackgroundResource(0);//修改图片的上面部分区域为未被选中状态
			}else {
				viewHolder.getLabel().setBackgroundResource(R.drawable.bg_grid_pic_selected_disable);//修改图片的上面部分区域为未被选中状态
			}
		}
        if (TextUtils.isEmpty(item.imagePath)) {
            if (!TextUtils.isEmpty(item.thumbnailPath)) {
            }
        }
        // 图片点击，全屏预览
        viewHolder.getThumbnail().setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                    	// Only the position is passed to the preview, as the "index" extra.
                    	Intent intent = new Intent();
						intent.setClass(activity, ImageFullScreenChooseActivity_New.class);
						intent.putExtra("index", position);	
				    	activity.startActivity(intent);
                    }
                });

        // 选择区域点击
        viewHolder.getChooseLayout().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            	// The login check runs before any cropping or selecting; without an account, the
            	// handler only shows the login prompt and returns.
            	if (!hasAccount()) {
        			requestPermission();
        			return;
        		}
            	// The path is read when the tap happens, using the captured position.
            	final String path = items.get(position).imagePath;
            	
            	// For the "post_avatar" source, the path goes to TabMine's cropper if that
            	// instance exists. An empty path shows a failure toast instead. The activity
            	// finishes in both cases.
            	if(ImageGridActivity.currentSource.equals("post_avatar"))
                {
                    if(AppUtils.isNotBlank(path))
                    {
                    	if(TabMine.instance!=null)
                    	{
                    		TabMine.instance.openCropper(path);
                    	}
                    	
                         
                    }
                    else
                    {
                        ToastUtil.show(activity,"获取图片失败");
                    }
                    activity.finish();

                }
                else if(ImageGridActivity.currentSource.equals("post_avatar_my_info"))
                {
                    if(AppUtils.isNotBlank(path))
                    {
                    	if(EditMyInfo_New.instance!=null)
                    	{
                    		EditMyInfo_New.instance.startCrop(path);
                    	}
                    	
                         
                    }
                    else
                    {
                        ToastUtil.show(activity,"获取图片失败");
                    }
                    activity.finish();

                }
            	
            	else
            	{
            		// Checks whether the picks stay under the single limit. With clearOnConfirm,
            		// only this grid's picks count; otherwise, earlier picks in
            		// PicSelection.selectedList count too. For example, with a limit of 9, 3
            		// earlier picks and 5 here, 8 < 9 lets this branch run.
            		if ((ImageGridActivity.clearOnConfirm && selectedCount<ImageGridActivity.maxSinglePick)  || (!ImageGridActivity.clearOnConfirm && PicSelection.selectedList.size()+selectedCount<ImageGridActivity.maxSinglePick)) {//在可选数量之内
            			// Deselecting always reopens picking and renumbers the remaining items.
            			if (item.selected) {
                			item.selected = !item.selected;//从已选变为未选
                			selectedCount --;
                			canSelectMore = true;
                			if (listener!=null) {
                				listener.onSelectionChanged(selectedCount);
							}
                			selectedItems.remove(item);
                			
                			updateVisibleItems();
                		} else if (selectedCount + ImageGridActivity.pendingStatus >= ImageGridActivity.maxTotalPick) {
                			Message.obtain(handler, 1).sendToTarget();
                		} else {
                			// The item is appended at the end, so it takes the next number.
                			// canSelectMore is then rechecked against both limits.
                			item.selected = !item.selected;
                			selectedCount ++;
                			// For example, with maxSinglePick 9 and 3 earlier picks, reaching 6
                			// here gives 9 >= 9, which closes further picking.
                			if (selectedCount + ImageGridActivity.pendingStatus>= ImageGridActivity.maxTotalPick ||  selectedCount + (ImageGridActivity.clearOnConfirm ? 0 : PicSelection.selectedList.size()) >= ImageGridActivity.maxSinglePick ) {
                				canSelectMore = false;
                			}
                			if (listener!=null) {
                				listener.onSelectionChanged(selectedCount);
                			}
                			item.position = position;
                    		selectedItems.add(item);
                    		
                    		updateVisibleItems();
                		}
					}else if (ImageGridActivity.clearOnConfirm&& selectedCount>=ImageGridActivity.maxSinglePick || !ImageGridActivity.clearOnConfirm&& selectedCount+PicSelection.selectedList.size()>=ImageGridActivity.maxSinglePick) {
						if (item.selected) {
                			item.selected = !item.selected;//从已选变为未选
                			selectedCount --;
                			canSelectMore = true;
                			if (listener!=null) {
                				listener.onSelectionChanged(selectedCount);
							}
                			selectedItems.remove(item);
                			
                			updateVisibleItems();
                		} else {
                			Message.obtain(handler, 0).sendToTarget();
						}
					}
				}
            }


        });
        return convertView;
    }

    /**
     * 刷新目前应用选择的item的状态
     */
    public void updateVisibleItems() {
		// Resyncs the count from the list, then tells the listener; after a tap, the listener can
		// be called twice.
		selectedCount = selectedItems.size();
		if (listener != null) {
			listener.onSelectionChanged(selectedCount);
		}
		
		// Only on-screen cells are repainted. Grid child 0 is the first visible position, so
		// position i maps to child i - f.
		int f = gridView.getFirstVisiblePosition();
		int l = gridView.getLastVisiblePosition();
		int cc = gridView.getChildCount();
		for (int i = f; i <= l; i++) {
			View v = gridView.getChildAt(i-f);
			// A visible position without a child view is skipped.
			if (v == null) {
				continue;
			}
			{
				TextView selectedMark = (TextView) v.findViewById(R.id.isselected);
	        	TextView label = (TextView) v.findViewById(R.id.item_image_grid_text);
	        	TextView chooseText = (TextView) v.findViewById(R.id.tv_choose);
	        	
	        	// i is an adapter position, so the item is read from the full list.
	        	final ImageItem item = items.get(i);
	        	 if (item.selected) {
	             	selectedMark.setVisibility(View.GONE);
	             	chooseText.setVisibility(View.VISIBLE);
	             	label.setBackgroundResource(R.drawable.bg_grid_pic_selected);//修改图片的上面部分区域为被选中状态
	             	
	             	String id = item.imageId;
	             	int size = selectedItems.size();
	             	// Uses the same numbering rule as getView, so repainted cells match freshly
	             	// bound ones.
	             	for (int j = 0; j < size; j++) {
	             		if (selectedItems.get(j).imageId.equals(id)) {
	             			chooseText.setText(""+(j+1));
	             			break;
	             		}
					}
	     		}else {
	     			selectedMark.setVisibility(View.VISIBLE);
	     			chooseText.setVisibility(View.GONE);
	     			
	     			if (canSelectMore) {
	     				label.setBackgroundResource(0);//修改图片的上面部分区域为未被选中状态
	     			}else {
	     				label.setBackgroundResource(R.drawable.bg_grid_pic_selected_disable);//修改图片的上面部分区域为未被选中状态
	     			}
	     		}
			}

		}
	}

    /**
     * @Title: hasAccount
     * @Description: 判断是否有登录 
     */
    public boolean hasAccount() {
    	// Treats an empty string from checkNetwork as no login.
    	String account = NetworkUtils.checkNetwork(activity);
        if (account.equals("")) {
			return false;
		}
        return true;
    }
    
    public void setListener(SelectionListener listener) {
		this.listener = listener;
	}
    /**
     * Only shows a login-required toast; nothing is requested here.
     */
    public void requestPermission() {
		ToastUtil.showLoginRequired(activity);
	}
	/**
	 * Receives the current number of picks made in this grid after each change.
	 */
	public interface SelectionListener {
		public void onSelectionChanged(int count);
	}

    /**
     * Holds the child views of one cell, including the root that is resized and the choose area
     * that takes selection taps.
     */
    public class GridViewHolder {
        private RelativeLayout rootLayout;
        private ImageView thumbnail;
        private TextView selectedMark;
        private TextView label;
        private RelativeLayout chooseLayout;
        private TextView chooseText;



        public RelativeLayout getChooseLayout() {
            return chooseLayout;
        }

        public void setChooseLayout(RelativeLayout chooseLayout) {
            this.chooseLayout = chooseLayout;
        }

        public ImageView getThumbnail() {
            return thumbnail;
        }

        public void setThumbnail(ImageView thumbnail) {
            this.thumbnail = thumbnail;
        }

        public TextView getSelectedMark() {
            return selectedMark;
        }

        public void setSelectedMark(TextView selectedMark) {
            this.selectedMark = selectedMark;
        }

        public TextView getLabel() {
            return label;
        }

        public void setLabel(TextView label) {
            this.label = label;
        }

        public TextView getChooseText() {
            return chooseText;
        }

        public void setChooseText(TextView chooseText) {
            this.chooseText = chooseText;
        }

        public RelativeLayout getRootLayout() {
            return rootLayout;
        }

        public void setRootLayout(RelativeLayout rootLayout) {
            this.rootLayout = rootLayout;
        }

    }

    /**
     * 类描述：点击后在对话框中预览图片
     */
    public class PreviewClickListener implements View.OnClickListener {


        /**
         * Used as the fallback passed to the dialog when the file cannot be decoded.
         */
        public String title;
        public String path;

        public PreviewClickListener(String path, String title) {
            this.title = title;
            this.path = path;
        }

        @Override
        public void onClick(View v) {
            // The dialog is shown before the image is ready. The file is decoded on the UI thread
            // during the click; a null result makes the dialog load by title instead.
            ImageDialog dialog = new ImageDialog(activity, R.style.dialog_show_img);
            dialog.show();
            Bitmap b = BitmapUtils.decodeScaledFromFile(path, activity);
            if (b == null) {
                dialog.loadImage(title);
            } else {
                dialog.setImage(b);
                dialog.setImageVisibility(View.VISIBLE);
            }
        }
    }
    
}
