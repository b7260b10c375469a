/*
 * Supplies face icon cells for a grid. Each cell shows a drawable whose resource id is read from a
 * TaggedMessage's size field. For every type except 0, it also shows a caption taken from the
 * message body. getView inflates one of three layouts, chosen by type, only when no recycled view
 * is given. It caches the found views in a FaceViewHolder stored as the view's tag, so later calls
 * reuse them without lookups.
 */
package app.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.selmevia.www.R;

import app.model.TaggedMessage;
import util.AppUtils;

/**
 * 评论界面GridView的Adapter类
 * 
 */
public class FaceGridAdapter extends BaseAdapter {
	public static final String TAG = "FaceGVAdapter";

	/**
	 * For type 0 the holder's descText is never looked up and stays null, which is why the caption
	 * code in getView is skipped for that type.
	 */
	public int type;// 表情类型，0、1、其他分别对应不同布局

	public TaggedMessage[] faces;
	public Context context;

	public FaceGridAdapter(int type, TaggedMessage[] faces, Context context) {
		this.faces = faces;
		this.context = context;
		this.type = type;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		FaceViewHolder holder = null;
		if (convertView == null) {
			holder = new FaceViewHolder();
			if (type == 0) {
				convertView = LayoutInflater.from(context).inflate(R.layout.forum_detail_comment_face_icon_item_qq, null);
			} else if (type == 1) {
				convertView = LayoutInflater.from(context).inflate(R.layout.forum_detail_comment_face_icon_item_ali, null);
				holder.descText = (TextView) convertView.findViewById(R.id.tv_desc);
			} else {
				convertView = LayoutInflater.from(context).inflate(R.layout.forum_detail_comment_face_icon_item_other, null);
				holder.descText = (TextView) convertView.findViewById(R.id.tv_desc);
			}

			holder.faceImage = (ImageView) convertView.findViewById(R.id.img_face);
			convertView.setTag(holder);
		} else {
			// A recycled view keeps the holder made when it was inflated, so its layout matches
			// the type in force at that time.
			holder = (FaceViewHolder) convertView.getTag();
		}

		TaggedMessage rf = faces[position];
		// getSize is used as the drawable resource id of the face image, as the next line passes
		// it to setImageResource.
		int faceId = rf.getSize();

		holder.faceImage.setImageResource(faceId);
		// 如果是文字形式的表情，显示文字描述
		if (type != 0) {
			// The delete icon is the only cell with a caption layout whose caption is hidden
			// rather than filled.
			if (faceId == R.drawable.forum_detail_face_del) {
				holder.descText.setVisibility(View.GONE);
			} else {
				// Visibility is reset on every call because a recycled view may have been a delete
				// cell with its caption hidden.
				holder.descText.setVisibility(View.VISIBLE);
				String desc = rf.getBody(); // 显示表情的文字形式
				// A blank description clears the text left by a recycled view.
				if (AppUtils.isNotBlank(desc)) {
					holder.descText.setText(desc);
				} else {
					holder.descText.setText("");
				}
			}
		}

		return convertView;
	}

	@Override
	public int getCount() {
		return faces.length;
	}

	@Override
	public Object getItem(int position) {
		return faces[position];
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	public class FaceViewHolder {
		public ImageView faceImage;
		public TextView descText;// 文字描述
	}

	/**
	 * Drops the Context reference; getView inflates through this context, so it must not run for a
	 * new cell afterwards.
	 */
	public void releaseContext() {
		this.context = null;
	}
}
