/*
 * Part of the stand-in for the app's web API server: shop pictures (J8) a user uploads from the
 * album's upload screen (dianpu/saveDianpuPic5.8). The pictures themselves were uploaded before
 * with dianpu/uploadPicSave (ShopDetailApi, collection "reviewUploads"); saving adds each to the
 * shop's album ("shopPics" of seed/shopdetail.json), so it shows in dianpu/shopPicturesList5.8
 * and in the shop page's picture count.
 */
package apiserver;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

final class MediaApi {

	private MediaApi() {
	}

	static void register(final ApiServer api) {
		final Store store = api.store;

		// pics: "picid@#@width@#@height@#@size@#@type@#@text;#;" per picture (the last one without
		// its ";#;"); type 1 环境, 2 菜品/项目/产品, 5 菜单/价目, 3 none chosen
		api.route("dianpu/saveDianpuPic5.8", r -> {
			JSONObject user = Accounts.user(store, r);
			if (user == null) {
				return ShopDetailApi.noSession();
			}
			JSONObject shop = store.first("shops", "sid", r.get("sid"));
			if (shop == null) {
				return ApiServer.error("该商家不存在或已被删除");
			}
			List<JSONObject> saved = new ArrayList<JSONObject>();
			for (String entry : r.get("pics").split(";#;")) {
				if (entry.trim().isEmpty()) {
					continue;
				}
				String[] f = entry.split("@#@", -1);
				JSONObject upload = store.first("reviewUploads", "picid", f[0]);
				if (f.length < 5 || upload == null || !upload.optString("uid").equals(user.optString("uid"))) {
					return ApiServer.error("图片上传失败，请重新上传");
				}
				saved.add(new JSONObject().put("picid", f[0]).put("sid", shop.optString("sid")).put("type", f[4])
						.put("title", f.length > 5 ? f[5] : "").put("thumb", upload.optString("thumb"))
						.put("filename", upload.optString("pic")).put("addtime", String.valueOf(System.currentTimeMillis() / 1000))
						.put("uid", user.optString("uid")).put("username", user.optString("username")));
			}
			if (saved.isEmpty()) {
				return ApiServer.error("请先选择图片");
			}
			for (JSONObject p : saved) {
				store.add("shopPics", p);
			}
			return ApiServer.ok().put("num", String.valueOf(saved.size()));
		});
	}
}
