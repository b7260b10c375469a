/*
 * Part of the stand-in for the app's web API server: every area's answers, registered in one
 * place. Each area keeps its routes in a class of its own.
 */
package apiserver;

final class Routes {

	private Routes() {
	}

	static void registerAll(ApiServer api) {
		StartApi.register(api);
		Accounts.register(api);
		MyPostsApi.register(api);
		FavoritesApi.register(api);
		HistoryApi.register(api);
		MsgApi.register(api);
		ChatApi.register(api);
		ProfileApi.register(api);
		PointsApi.register(api);
		ShopListApi.register(api);
		ForumApi.register(api);
		ShopDetailApi.register(api);
		MediaApi.register(api);
		ShangouApi.register(api);
		InfosApi.register(api);
		HomeApi.register(api);
		SearchApi.register(api);
		TestBackendApi.register(api);
		NewsApi.register(api);
		HouseApi.register(api);
	}
}
