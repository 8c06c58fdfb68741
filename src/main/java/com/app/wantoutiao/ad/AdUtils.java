/*
 * Places ads into a news feed list and builds, recycles and binds the views that show them. Each
 * configured NativeAd carries a 1-based slot (adPosition). The insert methods walk the list, turn
 * each index plus an offset into a slot, and insert a NewsEntity with article type "9" where a
 * configured slot or an interval slot matches. When several ads share a slot, they are merged into
 * one entry that holds a candidate list for AdPicker, and fillAdFromCache swaps in a candidate
 * whose loader already holds ads. View creation chooses a view class from the ad's type and style,
 * and bindAdView then fills that view from per-row response maps, from the static loader caches,
 * or by starting a load.
 */
package com.app.wantoutiao.ad;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.support.v4.util.ArrayMap;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;

import com.android.volley.VolleyError;
import com.app.utils.util.ToastUtil;
import com.app.wantoutiao.R;
import com.app.wantoutiao.ad.banner.ActivityBannerAdView;
import com.app.wantoutiao.ad.banner.ActivityNativeAdView;
import com.app.wantoutiao.ad.feed.AdBannerView;
import com.app.wantoutiao.ad.feed.FeedAdView;
import com.app.wantoutiao.ad.feed.NativeFeedStyleOneView;
import com.app.wantoutiao.ad.video.VideoAdManager;
import com.app.wantoutiao.ad.video.VideoAdView;
import com.app.wantoutiao.ad.feed.ActivityFeedAdView;
import com.app.wantoutiao.ad.feed.AdFeedView;
import com.app.wantoutiao.ad.feed.BaiduFeedStyleOneView;
import com.app.wantoutiao.ad.feed.BaiduFeedStyleTwoView;
import com.app.wantoutiao.ad.self.ActivityFiveTypeAdView;
import com.app.wantoutiao.ad.self.FiveTypeAdView;
import com.app.wantoutiao.ad.sogou.NativeAdLoader;
import com.app.wantoutiao.ad.sogou.SogouFeedView;
import com.app.wantoutiao.ad.feed2.TouTiaoAdLoader;
import com.app.wantoutiao.ad.feed2.TouTiaoFeedStyleOneView;
import com.app.wantoutiao.ad.feed2.TouTiaoFeedStyleTwoView;
import com.app.wantoutiao.base.bean.DataBean;
import com.app.wantoutiao.bean.ad.AdIdBean;
import com.app.wantoutiao.bean.ad.NativeAd;
import com.app.wantoutiao.bean.ad.NativeAdVideo;
import com.app.wantoutiao.bean.infor.GetTaskBean;
import com.app.wantoutiao.bean.news.NewsEntity;
import com.app.wantoutiao.callback.HttpCallback;
import com.app.wantoutiao.config.PrefKeys;
import com.app.wantoutiao.custom.components.RequestParams;
import com.app.wantoutiao.manager.PreferenceManager2;
import com.app.wantoutiao.manager.UserInforManager;
import com.app.wantoutiao.helper.HttpClient;
import com.app.wantoutiao.helper.AdPicker;
import com.app.wantoutiao.view.user.userinfo.activity.WebActivity;
import com.google.gson.reflect.TypeToken;
import com.google.gson.Gson;
import com.baidu.mobad.feeds.NativeResponse;
import com.baidu.mobad.nativevideo.BaiduVideoResponse;
import com.bytedance.sdk.openadsdk.TTFeedAd;
import com.qq.e.ads.nativ.NativeADDataRef;
import com.sogou.feedads.api.AdData;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class AdUtils {
	/**
	 * Ad type and style codes are compared as strings throughout, always through TextUtils.equals
	 * or String.equals, so a null type or style simply matches no branch.
	 */
	public static final String TYPE_FEED_ONE = "1";
	public static final String TYPE_FEED_TWO = "2";
	public static final String TYPE_FEED_THREE = "3";
	public static final String TYPE_FIVE = "5";
	public static final String TYPE_SIX = "6";

	public static final String STYLE_ONE = "1";
	public static final String STYLE_TWO = "2";

	public static final String EMPTY = "";
	public static final String ZERO = "0";

	public static final String NINE_NINE_NINE = "999";
	/**
	 * Article type given to every NewsEntity that these methods create to hold an ad. It is also
	 * the ad type code handled by AdBannerView-backed views.
	 */
	public static final String ARTICLE_TYPE_AD = "9";

	public static final String TYPE_THIRTEEN = "13";
	public static final String TYPE_TWENTY_SEVEN = "27";
	/**
	 * Same value as TYPE_FIVE, so in the switch of getAdTypeLabel this case is what matches an ad
	 * of type "5".
	 */
	public static final String TYPE_FIVE_ALT = "5";
	public static final String TYPE_EIGHTEEN = "18";
	public static final String TYPE_NINETEEN = "19";

	public static final String TYPE_THIRTY = "30";
	public static final String TYPE_THIRTY_ONE = "31";
    public static final String TYPE_THIRTY_TWO = "32";

	/**
	 * Created lazily and shared by saveCachedAds and loadCachedAds. Both methods are synchronized
	 * on the class, so it is only created and used under that lock.
	 */
	private static Gson gson;

	/**
	 * Last list passed to saveCachedAds. fillAdFromCache reads it to find the ad id configured for
	 * a given type and style, so it must be filled before that lookup can find anything.
	 */
	public static ArrayList<NativeAd> cachedAds = new ArrayList<>();


	/**
	 * Replaces the contents of cachedAds with the given list and stores the list as JSON in
	 * preferences. A null or empty list only blanks the stored JSON and leaves cachedAds holding
	 * its previous contents.
	 */
	public static synchronized void saveCachedAds(List<NativeAd> lists){
		if (null == lists || lists.size() <= 0){
			PreferenceManager2.getInstance().putString(PrefKeys.CACHED_ALL_ADS,EMPTY);
			return ;
		}
		if (null == cachedAds)
			return;
		if (null == gson){
			gson = new Gson();
		}
		// The list is cleared and refilled in place rather than reassigned, so any code that holds
		// a reference to cachedAds sees the new contents.
		cachedAds.clear();
		cachedAds.addAll(lists);
		String tempJson = gson.toJson(cachedAds);
		PreferenceManager2.getInstance().putString(PrefKeys.CACHED_ALL_ADS,tempJson);
	}

	/**
	 * Reads the JSON that saveCachedAds stored and parses it into a new list. It does not update
	 * cachedAds. It returns null when nothing is stored or when parsing throws, so callers must
	 * handle null.
	 */
	public static synchronized ArrayList<NativeAd> loadCachedAds(){
		ArrayList<NativeAd> temps=null;

		String tempJson = PreferenceManager2.getInstance().getString(PrefKeys.CACHED_ALL_ADS,EMPTY);
		if (!TextUtils.isEmpty(tempJson)) {
			if (gson == null) {
				gson = new Gson();
			}
			try {
				// The anonymous TypeToken subclass keeps the generic element type, so Gson builds
				// NativeAd objects instead of maps.
				temps = (ArrayList<NativeAd>) gson.fromJson(tempJson, new TypeToken<ArrayList<NativeAd>>() {}.getType());
			} catch (Exception e) {

			}

		}
		return temps;
	}

	/**
	 * Maps an ad type code to a label. A null or empty type returns EMPTY. The insert methods skip
	 * any ad whose label comes back empty, so this switch decides which ad types may be inserted
	 * into a list.
	 */
	public static String getAdTypeLabel(String type){
		String temp = EMPTY;
		if (TextUtils.isEmpty(type))
			return EMPTY;
		switch (type){
			case TYPE_THIRTEEN:
				temp = EMPTY;
				break;
			case TYPE_EIGHTEEN:
				temp = EMPTY;
				break;
			case TYPE_NINETEEN:
				temp = EMPTY;
				break;
			case TYPE_TWENTY_SEVEN:
				temp = EMPTY;
				break;
			case TYPE_FIVE_ALT:
				temp = EMPTY;
				break;
			case ARTICLE_TYPE_AD:
				temp = EMPTY;
				break;
			case TYPE_THIRTY_ONE:
				temp = EMPTY;
				break;
			case TYPE_THIRTY_TWO:
				temp = EMPTY;
				break;
			default:
				temp = EMPTY;
		}
		return temp;
	}

	// 按配置位置插入广告，超过最后一个配置位置后按 interval 间隔插入
	public static void insertAds(List<NewsEntity> listData, List<NativeAd> unites, int offset, int interval,NativeAd adSelf){
		// Inserts ads from unites, which are ordered by slot, into listData in place. The last
		// element's position is treated as the largest configured slot. Up to that slot, ads go
		// only where a slot matches exactly. Past it, adSelf, or a blank NativeAd when adSelf is
		// null, goes on every interval-th slot. Example: slots [3,5], offset 0, interval 4, ten
		// news items. The ad for slot 3 lands at index 2, the ad for slot 5 at index 4, and adSelf
		// at slot 9, because (9-5)%4 is 0.
		if (null == listData || listData.size() == 0 || null == unites || unites.size() == 0){
			return ;
		}
		int tempAdIndex = 0;
		boolean isAdd = false;
		boolean isIntervalSelf = false;
		int adHeaderPosition = 0 ;
		NativeAd adTemp = null;
		int size = listData.size();
		for (int i = 0 ; i< size ; i++){
			NewsEntity entity = listData.get(i);
			// Rows that already hold an ad are skipped. After an insert at index i, the next pass
			// reads the news item that was pushed to i+1, so it never meets the new ad. On a
			// second call over the same list, earlier ads are passed over instead of counted
			// again.
			if (null != entity && null != entity.getNativeAd()){
				continue;
			}
			// 列表项 位置
			tempAdIndex = i + offset + 1;

			adHeaderPosition = unites.get(unites.size() - 1).getAdPosition();
			isAdd = false;
			adTemp = null;
			if (tempAdIndex <= adHeaderPosition ){
				for (int j = 0; j< unites.size(); j++) {
					if (tempAdIndex == unites.get(j).getAdPosition()) {
						isAdd = true;
						adTemp = unites.get(j);
						break;
					} else {
						isAdd = false;
					}
				}
			}

			isIntervalSelf = false;
			// The interval only applies after the last configured slot, and only when interval is
			// positive, which avoids a modulo by zero.
			if (!isAdd && tempAdIndex > adHeaderPosition && interval > 0 ){
				isIntervalSelf = ((( tempAdIndex -adHeaderPosition )%interval) == 0);
			}

			if (isAdd || isIntervalSelf){
				if (adTemp == null) {
					adTemp = adSelf != null ? adSelf : new NativeAd();
				}
				if (TextUtils.isEmpty(getAdTypeLabel(adTemp.getAdType())))
					continue;
				NewsEntity entityAd = new NewsEntity();
				entityAd.setNativeAd(adTemp);
				entityAd.setArticleType(ARTICLE_TYPE_AD);
				// Inserting at i pushes the current news item down by one, so the ad takes slot
				// tempAdIndex. size is raised so the loop still reaches the last original item.
				listData.add(i, entityAd);
				size ++ ;
				continue;
			}
		}

		// Handles a list that ends one short of the last configured slot, which the loop cannot
		// reach because no item exists there. Example: four news items with the last slot at 5.
		// The loop ends with size 4, which equals 5-1, so the slot-5 ad is appended as the fifth
		// row. This append does not check the type label.
		if (size == unites.get(unites.size() - 1).getAdPosition() - 1) {
            NewsEntity entityAd = new NewsEntity();
            if (unites.get(unites.size() -1 ) != null) {
                entityAd.setNativeAd(unites.get(unites.size() - 1));
                entityAd.setArticleType(ARTICLE_TYPE_AD);
                listData.add(size, entityAd);
            }
        }
	}

	// 处理广告，插入的广告 key 为负数
	public static void insertRandomAds(List<NewsEntity> listData, List<NativeAd> unites, int offset){
		// Inserts ads only at exact configured slots, counting from index 0 with no offset, and
		// gives each inserted ad a negative key. The offset only enters the key. bindAdView uses
		// that key instead of the row index to look up the SDK response for the row, and being
		// negative keeps it apart from ordinary non-negative indexes.
		if (null == listData || listData.size() == 0 || null == unites || unites.size() == 0){
			return ;
		}
		boolean isAdd;
		int size = listData.size();
		for (int i = 0 ; i< size ; i++){
			NewsEntity entity = listData.get(i);
			if (null != entity && null != entity.getNativeAd()){
				continue;
			}
			isAdd = false;
			NativeAd adTemp = null;
			// 列表项 位置
			if (i+1 <= unites.get(unites.size()-1).getAdPosition()){
				for (int j = 0; j< unites.size(); j++) {
					if (i + 1 == unites.get(j).getAdPosition()) {
						isAdd = true;
						adTemp = unites.get(j);
						break;
					} else {
						isAdd = false;
					}
				}
			}

			if (isAdd){
                if (adTemp == null || TextUtils.isEmpty(getAdTypeLabel(adTemp.getAdType())))
                    continue;
				NewsEntity entityAd = new NewsEntity();
				// Example: ten rows, an ad inserted at i = 2, offset 0. The key is -(10-2+1+0) =
				// -9. size is taken before it is raised for this insert, so the next ad's key is
				// computed from the grown list.
				adTemp.setAdKey(-( size -i + 1 + offset));

				entityAd.setNativeAd(adTemp);
				entityAd.setArticleType(ARTICLE_TYPE_AD);
				listData.add(i, entityAd);
				size ++ ;
				continue;
			}
		}

		// Same end-of-list append as in insertAds: the ad for the last slot is appended when the
		// list stops one row short of that slot. Its key is -(offset+1).
		if (size == unites.get(unites.size() - 1).getAdPosition() - 1) {
            NewsEntity entityAd = new NewsEntity();
			NativeAd adTemp = null;
            if (unites.get(unites.size() -1 ) != null) {
				adTemp = unites.get(unites.size() - 1);
				adTemp.setAdKey(-(offset + 1));
                entityAd.setNativeAd(adTemp);
                entityAd.setArticleType(ARTICLE_TYPE_AD);
                listData.add(size, entityAd);
            }
        }
	}

	/**
	 * 插入合并的广告
	 * @param listData
	 * @param unites
	 * @param offset
	 * @param interval
     */
	public static void insertRandomAds(List<NewsEntity> listData, List<NativeAd> unites, int offset, int interval) {
		// First groups unites by slot into one ad entry per slot, then inserts those entries into
		// listData. Here the interval argument is added to i+1 to form the slot, so it acts as an
		// offset. The offset argument only enters the negative key.
		if (null == listData || listData.size() == 0 || null == unites || unites.size() == 0){
			return ;
		}
        NativeAd nativeAd = null;
		int adMaxPos = 0 ;
		ArrayMap<Integer , NewsEntity> positionAdMap = new ArrayMap<>();

		for (int i = 0; i < unites.size(); i++) {
			nativeAd = unites.get(i);
			if (nativeAd == null){
				continue;
			}
			// When a slot is seen for the first time, its ad becomes the holder entry and receives
			// its own AdIdBean as the first candidate. adMaxPos tracks the largest slot seen,
			// independent of list order.
			NewsEntity tempNews = positionAdMap.get(nativeAd.getAdPosition());
			if (tempNews == null){
				NewsEntity entity = new NewsEntity();
				entity.setArticleType(ARTICLE_TYPE_AD);
				nativeAd.addAdBean(new AdIdBean(nativeAd.getAdType(), nativeAd.getAdId(), nativeAd.getSerialId(),nativeAd.getRates(),nativeAd.getStyle()));
				entity.setNativeAd(nativeAd);
				entity.setInsertedData(true);
				positionAdMap.put(nativeAd.getAdPosition(),entity);

				if (adMaxPos < nativeAd.getAdPosition()){
					adMaxPos = nativeAd.getAdPosition();
				}
			}else {
				NativeAd adTemp = tempNews.getNativeAd();
				// A slot whose holder has type "5" takes no further candidates. Any other holder
				// gains each later ad as a candidate and takes over that ad's id, serial, style
				// and type when the later ad has a strictly higher rates value. On a tie the
				// earlier ad stays primary.
				if  (adTemp == null || TextUtils.equals(adTemp.getAdType(),TYPE_FIVE))
                    continue;
                AdIdBean adIdBean = new AdIdBean(nativeAd.getAdType(), nativeAd.getAdId(), nativeAd.getSerialId(),nativeAd.getRates(),nativeAd.getStyle());
				adTemp.addAdBean(adIdBean);
				if (adTemp.getRates() < nativeAd.getRates()){
					adTemp.setAdId(nativeAd.getAdId());
					adTemp.setSerialId(nativeAd.getSerialId());
					adTemp.setStyle(nativeAd.getStyle());
					adTemp.setAdType(nativeAd.getAdType());
				}
			}
		}
		int tempAdIndex = 0;
		boolean isAdd;
		int size = listData.size();
		for (int i = 0 ; i< size ; i++) {
			NewsEntity newsEntity = listData.get(i);
			if (newsEntity == null){
				// Null rows are removed as they are found, and size is lowered so the loop bound
				// follows the shorter list.
				listData.remove(i);
				size -- ;
				continue;
			}
			// Entries built above are flagged as inserted data, so rows added by this call or by
			// an earlier call are not treated as news slots.
			if (newsEntity.isInsertedData()){
				continue;
			}
			// 列表项 位置	//ps：i为postion的，所以要加1
			tempAdIndex = i + 1 + interval;

			// An insert needs both a map entry for the slot and i+1 within the last element's
			// slot. The key is written to the shared entry after it is placed in the list.
			isAdd= (i + 1 <= unites.get(unites.size() - 1).getAdPosition()&&
					positionAdMap.containsKey(tempAdIndex) );

			if (isAdd){
				NewsEntity tempAdEntity = positionAdMap.get(tempAdIndex);

				if (tempAdEntity != null) {
					listData.add(i, tempAdEntity);
					tempAdEntity.getNativeAd().setAdKey(-(size - i + 1 + offset));
					size++;
				}
			}

		}

		// When the list ends one short of the largest slot, that slot's merged entry is appended
		// with key -(offset+1).
		if (size == adMaxPos - 1) {
			NewsEntity adEntity = positionAdMap.get(adMaxPos);
			if (adEntity != null && adEntity.getNativeAd() != null){
				adEntity.getNativeAd().setAdKey(-(offset + 1));
				listData.add(adEntity);
			}
        }
	}

	/**
	 * 生成 位置 - 条目 的映射
	 * @param unites 广告列表
	 * @param sortedNews 咨询列表
     */
	public static ArrayMap<Integer, NewsEntity> buildAdPositionMap(List<NativeAd> unites, List<NewsEntity> sortedNews){
		// Builds a slot-to-entry map from ads and from already sorted news items, without touching
		// any list. Ads are merged per slot as in insertRandomAds. The done flag is true for a
		// slot that has one ad and false once a second candidate joins. A type "5" holder takes no
		// candidates and keeps its flag.
		ArrayMap<Integer, NewsEntity> positionAdMap = new ArrayMap<>();
		NativeAd nativeAd = null;
		if (null != unites && unites.size() > 0){
			for (int i = 0; i < unites.size(); i++) {
				nativeAd = unites.get(i);
				if (nativeAd == null){
					continue;
				}
				NewsEntity tempNews = positionAdMap.get(nativeAd.getAdPosition());
				if (tempNews == null){
					NewsEntity entity = new NewsEntity();
					entity.setArticleType(ARTICLE_TYPE_AD);
					nativeAd.addAdBean(new AdIdBean(nativeAd.getAdType(), nativeAd.getAdId(), nativeAd.getSerialId(),nativeAd.getRates(),nativeAd.getStyle()));
					nativeAd.setDone(true);
					entity.setNativeAd(nativeAd);
					entity.setInsertedData(true);
					positionAdMap.put(nativeAd.getAdPosition(),entity);
				}else {
					NativeAd adTemp = tempNews.getNativeAd();
					if  (adTemp == null || TextUtils.equals(adTemp.getAdType(),TYPE_FIVE))
                        continue;
                    AdIdBean adIdBean = new AdIdBean(nativeAd.getAdType(), nativeAd.getAdId(), nativeAd.getSerialId(),nativeAd.getRates(),nativeAd.getStyle());
					adTemp.addAdBean(adIdBean);
					adTemp.setDone(false);
					if (adTemp.getRates() < nativeAd.getRates()){
						adTemp.setAdId(nativeAd.getAdId());
						adTemp.setSerialId(nativeAd.getSerialId());
						adTemp.setStyle(nativeAd.getStyle());
						adTemp.setAdType(nativeAd.getAdType());
					}
				}
			}
		}
		NewsEntity existing = null;
		// News items are placed by their own position. A free slot takes the news item and flags
		// it as inserted data. A slot that holds an ad is overwritten by the news item. A slot
		// already taken by an earlier news item keeps that earlier item.
		if (null != sortedNews && sortedNews.size() > 0){
			for (NewsEntity newsEntity:sortedNews){
				if (newsEntity == null)
					continue;
				existing = positionAdMap.get(newsEntity.getAdPosition());
				if (existing == null){
					newsEntity.setInsertedData(true);
					positionAdMap.put(newsEntity.getAdPosition(),newsEntity);
				}else {
					if (existing.getNativeAd() != null){
						positionAdMap.put(newsEntity.getAdPosition(),newsEntity);
					}
				}
			}
		}
		return positionAdMap;
	}

	/**
	 * 最后默认处理一个广告
	 * @param unites
     * @return
     */
	public static NativeAd combineAds(List<NativeAd> unites) {
		// Collects one AdIdBean per non-null element onto a new NativeAd and lets AdPicker choose
		// one, whose id, type, serial and style become the result's. It returns null for a null or
		// empty list or when AdPicker returns nothing.
		if (unites == null || unites.isEmpty())
			return null;
		NativeAd ad = new NativeAd();
		for (NativeAd unite : unites) {
			if (unite == null)
				continue;
			ad.addAdBean(new AdIdBean(unite.getAdType(), unite.getAdId(), unite.getSerialId(), unite.getRates(), unite.getStyle()));
		}
		AdPicker adPicker = new AdPicker();
		AdIdBean adIdBean = adPicker.pickAd(ad.getAdIdBeanList());
		if (adIdBean != null) {
			ad.setAdId(adIdBean.getAdId());
			ad.setAdType(adIdBean.getAdType());
			ad.setSerialId(adIdBean.getSerialId());
			ad.setStyle(adIdBean.getStyle());
		}else {
			ad = null;
		}
		return ad;
	}

	/**
	 * Inserts entries from a prebuilt slot map, such as the one buildAdPositionMap returns, into
	 * listData. Map slots up to the larger of maxPosition and minPosition are matched exactly.
	 * Past minPosition, adSelf fills every interval-th slot that the map does not cover. Example:
	 * minPosition 5, interval 3, offset 0. Slot 8 takes adSelf because (8-5)%3 is 0, unless the
	 * map holds slot 8.
	 */
	public static void insertAds(List<NewsEntity> listData,ArrayMap<Integer, NewsEntity> positionAdMap,
									   int minPosition,int maxPosition, int offset, int interval, NativeAd adSelf){
		if (null == listData || listData.size() == 0 || null == positionAdMap || positionAdMap.isEmpty()){
			return ;
		}
		int tempAdIndex ;

		boolean isIntervalSelf = false;
		boolean isAdd = false;
		int size = listData.size();
		for (int i = 0 ; i< size ; i++) {
			NewsEntity newsEntity = listData.get(i);
			// A null row is removed, so size shrinks with the list.
			if (newsEntity == null){
				listData.remove(i);
				size -- ;
				continue;
			}
			// Rows taken from the map are flagged as inserted data, so they are never counted as
			// slots themselves.
			if (newsEntity.isInsertedData()){
				continue;
			}
			// 列表项 位置	//ps：i为postion的，所以要加1
			tempAdIndex = i + offset + 1;

			isAdd= (tempAdIndex <= Math.max(maxPosition,minPosition)&&
					positionAdMap.containsKey(tempAdIndex) );
			isIntervalSelf = (!isAdd)
					&& (tempAdIndex > minPosition
					&& interval > 0 )
					&& (((tempAdIndex - minPosition )% interval) == 0);

			if (isAdd){
				NewsEntity tempAdEntity = positionAdMap.get(tempAdIndex);
				// An ad whose type gives an empty label is not inserted, but a news item from the
				// map, which has no NativeAd, passes this check and is inserted.
				if (tempAdEntity != null && tempAdEntity.getNativeAd() != null && TextUtils.isEmpty(getAdTypeLabel(tempAdEntity.getNativeAd().getAdType())))
					continue;

				if (tempAdEntity != null) {
					// Before insertion, fillAdFromCache may switch the entry's ad to a candidate
					// whose loader already holds ads. The same map entry object is what gets
					// inserted.
					tempAdEntity.setNativeAd(fillAdFromCache(tempAdEntity.getNativeAd()));
					listData.add(i, tempAdEntity);
					size++;
				}
			}
			// adSelf's type is read whenever an interval slot is reached, so callers that pass a
			// positive interval must pass a non-null adSelf.
			if (isIntervalSelf && !TextUtils.isEmpty(getAdTypeLabel(adSelf.getAdType()))){
				NewsEntity entityAdSelf = new NewsEntity();
				entityAdSelf.setArticleType(ARTICLE_TYPE_AD);
				entityAdSelf.setNativeAd(adSelf);
				listData.add(i, entityAdSelf);
				size ++ ;
			}

		}

	}
	/**
	 * Works like insertAds with a slot map: exact map slots first, then adSelf on interval slots
	 * past minPosition. When the finished list is one row short of minPosition and the map holds
	 * that slot, its entry is appended at the end.
	 */
	public static void insertAdsIntoList(List<NewsEntity> listData,ArrayMap<Integer, NewsEntity> positionAdMap,
											   int minPosition,int maxPosition, int offset, int interval, NativeAd adSelf){
		if (null == listData || listData.size() == 0 ||null == positionAdMap || positionAdMap.isEmpty()){
			return ;
		}
		int tempAdIndex ;

		boolean isIntervalSelf = false;
		boolean isAdd = false;
		int size = listData.size();
		for (int i = 0 ; i< size ; i++) {
			NewsEntity newsEntity = listData.get(i);
			if (newsEntity == null){
				listData.remove(i);
				size -- ;
				continue;
			}
			if (newsEntity.isInsertedData()){
				continue;
			}
			// 列表项 位置	//ps：i为postion的，所以要加1
			tempAdIndex = i + offset + 1;

			isAdd= (tempAdIndex <= Math.max(maxPosition,minPosition)&&
					positionAdMap.containsKey(tempAdIndex) );
			isIntervalSelf = (!isAdd)
					&& (tempAdIndex > minPosition
					&& interval > 0 )
					&& (((tempAdIndex - minPosition )% interval) == 0);

			if (isAdd){
				NewsEntity tempAdEntity = positionAdMap.get(tempAdIndex);
				if (tempAdEntity != null) {
					// Unlike insertAds with a map, this reads the entry's NativeAd without a null
					// check, so map entries here are expected to hold an ad.
					if (TextUtils.isEmpty(getAdTypeLabel(tempAdEntity.getNativeAd().getAdType())))
						continue;
					tempAdEntity.setNativeAd(fillAdFromCache(tempAdEntity.getNativeAd()));
					listData.add(i, tempAdEntity);
					size++;
				}
			}
			if (isIntervalSelf && !TextUtils.isEmpty(getAdTypeLabel(adSelf.getAdType()))){
				NewsEntity entityAdSelf = new NewsEntity();
				entityAdSelf.setArticleType(ARTICLE_TYPE_AD);
				entityAdSelf.setNativeAd(adSelf);
				listData.add(i, entityAdSelf);
				size ++ ;
			}

		}
		if (size == minPosition - 1 && positionAdMap.containsKey(minPosition)) {
            NewsEntity entityAd = positionAdMap.get(minPosition);
			if (entityAd != null)
				listData.add(entityAd);
        }
	}

	/**
	 * Returns a view for one ad row and binds it with no per-row response maps, so each bind draws
	 * from the static loader caches or starts a new load. It returns null for a null context or
	 * ad.
	 */
	public static View createAdView(Context context, NativeAd adT, int postion , View convertView){
		if (context == null || adT == null){
			return null;
		}
		View convertViewReally = convertView;
		// 显示还是同一类型的广告条目
		if (convertViewReally != null
				&& convertViewReally.getTag() == null) {
			convertViewReally = null;
		}

		if (convertViewReally == null){
			// Type "9" and type "31" use the style-one view for styles "1" and "3" and the
			// style-two view for style "2". Type "13" does the same through separate branches.
			// Type "32" and type "5" each have one view. Any other type or style leaves the view
			// null, and the method then returns null.
			if (TextUtils.equals(adT.getAdType(), ARTICLE_TYPE_AD)) {
				if (TextUtils.equals(adT.getStyle(), STYLE_ONE)
						|| TextUtils.equals(adT.getStyle(), "3")
						) {
					convertViewReally = new NativeFeedStyleOneView(context);
				} else if (TextUtils.equals(adT.getStyle(), STYLE_TWO)) {
					convertViewReally = new FeedAdView(context);
				}
			}else if (TextUtils.equals(adT.getAdType(), TYPE_THIRTEEN)){
				if (TextUtils.equals(adT.getStyle(), STYLE_ONE))
					convertViewReally = new BaiduFeedStyleOneView(context);
				else if (TextUtils.equals(adT.getStyle(), STYLE_TWO))
					convertViewReally = new BaiduFeedStyleTwoView(context);
				else if (TextUtils.equals(adT.getStyle(), "3"))
					convertViewReally = new BaiduFeedStyleOneView(context);
			}else if (TextUtils.equals(adT.getAdType(), TYPE_THIRTY_ONE)) {
				if (TextUtils.equals(adT.getStyle(), STYLE_ONE)
						|| TextUtils.equals(adT.getStyle(), "3")
						) {
					convertViewReally = new TouTiaoFeedStyleOneView(context);
				} else if (TextUtils.equals(adT.getStyle(), STYLE_TWO)) {
					convertViewReally = new TouTiaoFeedStyleTwoView(context);
				}
			} else if (TextUtils.equals(adT.getAdType(), TYPE_THIRTY_TWO)){
                convertViewReally = new SogouFeedView(context);
            }else if (TextUtils.equals(adT.getAdType(),TYPE_FIVE)){
				convertViewReally = new FiveTypeAdView(context);
            }
		}
		bindAdView(context,adT,postion,convertViewReally,null,null,null);
		return  convertViewReally;
	}

	// 创建view ，并且进行数据绑定
	public static View createAdViewWithCache(Context context, String sharePicUrl, NativeAd adT, int position, View convertView, HashMap<Integer, NativeResponse> mNativeResponseHashMap, HashMap<Integer, NativeADDataRef> nativeADDataRefHashMap, HashMap<Integer, TTFeedAd> mTTFeedAdHashMap){
		// Like createAdView, but a recycled view is kept only when its class fits the ad's type
		// and style, and binding goes through the caller's per-row response maps. Passing the same
		// maps on every bind of a list keeps a row on the response it first received.
		if (context == null || adT == null){
			return null;
		}
		View convertViewReally = convertView;
		// 显示还是同一类型的广告条目
		if (convertViewReally != null
				&& convertViewReally.getTag() == null) {
			convertViewReally = null;
		}

		// 复用的view类型与广告类型不符时重新创建
		if (convertViewReally != null){
			String adType = adT.getAdType();
			String style = adT.getStyle();
			if (TextUtils.equals(TYPE_THIRTEEN, adType)) {
				if (TextUtils.equals(style, "3") || TextUtils.equals(style, STYLE_ONE)){
					if (!(convertViewReally instanceof BaiduFeedStyleOneView))
						convertViewReally = null;
				} else if (TextUtils.equals(style, STYLE_TWO)){
					if (!(convertViewReally instanceof BaiduFeedStyleTwoView))
						convertViewReally = null;
				}

			} else if (TextUtils.equals(ARTICLE_TYPE_AD, adType)) {
				if (TextUtils.equals(style, "3") || TextUtils.equals(style, STYLE_ONE)){
					if (!(convertViewReally instanceof NativeFeedStyleOneView))
						convertViewReally = null;
				} else if (TextUtils.equals(style, STYLE_TWO)){
					if (!(convertViewReally instanceof FeedAdView))
						convertViewReally = null;
				}
			} else if (TextUtils.equals(TYPE_THIRTY_TWO,adType)) {
				if (!(convertViewReally instanceof SogouFeedView)) {
					convertViewReally = null;
				}
			} else if (TextUtils.equals(TYPE_THIRTY_ONE, adType)) {
				if (TextUtils.equals(style, "3") || TextUtils.equals(style, STYLE_ONE)){
					if (!(convertViewReally instanceof TouTiaoFeedStyleOneView))
						convertViewReally = null;
				} else if (TextUtils.equals(style, STYLE_TWO)){
					if (!(convertViewReally instanceof TouTiaoFeedStyleTwoView))
						convertViewReally = null;
				}
			}
		}

		if (convertViewReally == null){
			if (TextUtils.equals(adT.getAdType(), ARTICLE_TYPE_AD)) {
				if (TextUtils.equals(adT.getStyle(), STYLE_ONE)
						|| TextUtils.equals(adT.getStyle(), "3")
						) {
					convertViewReally = new NativeFeedStyleOneView(context);
				} else if (TextUtils.equals(adT.getStyle(), STYLE_TWO)) {
					convertViewReally = new FeedAdView(context);
				}
			}else if (TextUtils.equals(adT.getAdType(), TYPE_THIRTEEN)){
				if (TextUtils.equals(adT.getStyle(), STYLE_ONE))
					convertViewReally = new BaiduFeedStyleOneView(context);
				else if (TextUtils.equals(adT.getStyle(), STYLE_TWO))
					convertViewReally = new BaiduFeedStyleTwoView(context);
				else if (TextUtils.equals(adT.getStyle(), "3"))
					convertViewReally = new BaiduFeedStyleOneView(context);
			}else if (TextUtils.equals(adT.getAdType(), TYPE_THIRTY_ONE)) {
				if (TextUtils.equals(adT.getStyle(), STYLE_ONE)
						|| TextUtils.equals(adT.getStyle(), "3")
						) {
					convertViewReally = new TouTiaoFeedStyleOneView(context);
				} else if (TextUtils.equals(adT.getStyle(), STYLE_TWO)) {
					convertViewReally = new TouTiaoFeedStyleTwoView(context);
				}
			} else if (TextUtils.equals(adT.getAdType(), TYPE_THIRTY_TWO)){
				convertViewReally = new SogouFeedView(context);
			}else if (TextUtils.equals(adT.getAdType(),TYPE_FIVE)){
				convertViewReally = new FiveTypeAdView(context);
			}
		}
		bindAdView(context,adT,position,convertViewReally,mNativeResponseHashMap, nativeADDataRefHashMap,mTTFeedAdHashMap);
		return  convertViewReally;
	}

	// 从候选广告中选出已有缓存的一个，替换当前广告的数据
	public static NativeAd fillAdFromCache(NativeAd adT){
		// Tries the ad's candidates in turn and, on the first one whose loader already holds ads,
		// copies that candidate into adT, marks it done and returns it. When adT or its candidate
		// list is null, or no pick is cached, adT comes back unchanged.
		List<AdIdBean> idBeans = adT == null ? null : adT.getAdIdBeanList();
		if (idBeans == null)
            return adT;
		AdPicker adPicker = new AdPicker();
		NativeAd temp = adT;
		// The loop asks AdPicker for a pick from the whole list once per candidate, so a list of
		// three gets at most three picks. The pick's type chooses the branch below, while the
		// style compared against cachedAds is the current loop candidate's.
		for (AdIdBean idBean:idBeans){
			AdIdBean adIdBean = adPicker.pickAd(idBeans);
			if (adIdBean != null){
				String adType = adIdBean.getAdType();
				boolean isCached = false;
                if (adType.equals(ARTICLE_TYPE_AD)){
                    String mAdId = EMPTY;

                    // Scans all of cachedAds, and the last entry matching both type and style
                    // supplies the id. No match leaves the id empty, and the ad counts as not
                    // cached.
                    for (NativeAd adT1 :cachedAds) {
                        if (adT1 != null && TextUtils.equals(adT1.getStyle(), idBean.getStyle())
                                && ARTICLE_TYPE_AD.equals(adT1.getAdType())) {
                            mAdId = adT1.getAdId();
                        }
                    }
                    if (!TextUtils.isEmpty(mAdId)) {
                        AdBannerView mAdBanner = AdBannerView.cache.get(mAdId);
                        // A candidate counts as cached only when the static loader for that id
                        // exists and reports at least one ad. Type "31" checks getLoadedCount
                        // instead of getAdCount.
                        isCached = mAdBanner != null && mAdBanner.getAdCount() > 0;
                    }

                }else if (adType.equals(TYPE_THIRTEEN)){
                    String mAdId = EMPTY;
                    for (NativeAd adT1 :cachedAds) {
                        if (adT1 != null && TextUtils.equals(adT1.getStyle(), idBean.getStyle())
                                && TYPE_THIRTEEN.equals(adT1.getAdType())) {
                            mAdId = adT1.getAdId();
                        }
                    }
                    if (!TextUtils.isEmpty(mAdId)) {
                        AdFeedView mAdFeedView = AdFeedView.cache.get(mAdId);
                        isCached = mAdFeedView != null && mAdFeedView.getAdCount() > 0;
                    }
                }else if (adType.equals(TYPE_THIRTY_TWO)) {
                    String mAdId = EMPTY;

                    for (NativeAd adT1 :cachedAds) {
                        if (adT1 != null && TextUtils.equals(adT1.getStyle(), idBean.getStyle())
                                && TYPE_THIRTY_TWO.equals(adT1.getAdType())) {
                            mAdId = adT1.getAdId();
                        }
                    }
                    if (!TextUtils.isEmpty(mAdId)) {
                        NativeAdLoader mNativeAdLoader = NativeAdLoader.cache.get(mAdId);
                        isCached = mNativeAdLoader != null && mNativeAdLoader.getAdCount() > 0;
                    }
                }
                else if (adType.equals(TYPE_THIRTY_ONE)) {
                    String mAdId = EMPTY;

                    for (NativeAd adT1 :cachedAds) {
                        if (adT1 != null && TextUtils.equals(adT1.getStyle(), idBean.getStyle())
                                && TYPE_THIRTY_ONE.equals(adT1.getAdType())) {
                            mAdId = adT1.getAdId();
                        }
                    }
                    if (!TextUtils.isEmpty(mAdId)) {
                        TouTiaoAdLoader mTouTiaoAdLoader = TouTiaoAdLoader.cache.get(mAdId);
                        isCached = mTouTiaoAdLoader != null && mTouTiaoAdLoader.getLoadedCount() > 0;
                    }
                }
				if (isCached) {
					temp.setAdType(adIdBean.getAdType());
					temp.setAdId(adIdBean.getAdId());
					temp.setSerialId(adIdBean.getSerialId());
					temp.setStyle(adIdBean.getStyle());
					temp.setDone(true);
					return temp;
				}
			}
		}
		return temp;
	}

	/**
	 * Like createAdView, but style views get the true flag, the sdk argument, and fixed size pairs
	 * per style: one pair for styles "1" and "3", another for style "2". Type "5" gets only a
	 * size. Binding uses the two given maps and no map for the type "31" views.
	 */
	public static View createAdViewForSdk(Context context, NativeAd adT, int postion , View convertView, HashMap<Integer, NativeResponse> mNativeResponseHashMap, HashMap<Integer, NativeADDataRef> nativeADDataRefHashMap, boolean sdk) {
		if (context == null || adT == null){
			return null;
		}
		View convertViewReally = convertView;
		// 显示还是同一类型的广告条目
		if (convertViewReally != null
				&& convertViewReally.getTag() == null) {
			convertViewReally = null;
		}

		if (convertViewReally == null){
			if (TextUtils.equals(adT.getAdType(), ARTICLE_TYPE_AD)) {
				if (TextUtils.equals(adT.getStyle(), STYLE_ONE)
						|| TextUtils.equals(adT.getStyle(), "3")
						) {
					convertViewReally = new NativeFeedStyleOneView(context,true,sdk,300,215);
				} else if (TextUtils.equals(adT.getStyle(), STYLE_TWO)) {
					convertViewReally = new FeedAdView(context,true,sdk,590,250);
				}
			}else if (TextUtils.equals(adT.getAdType(), TYPE_THIRTEEN)){
				if (TextUtils.equals(adT.getStyle(), STYLE_ONE))
					convertViewReally = new BaiduFeedStyleOneView(context,true,sdk,300,215);
				else if (TextUtils.equals(adT.getStyle(), STYLE_TWO))
					convertViewReally = new BaiduFeedStyleTwoView(context,true,sdk,590,250);
				else if (TextUtils.equals(adT.getStyle(), "3"))
					convertViewReally = new BaiduFeedStyleOneView(context,true,sdk,300,215);
			}else if (TextUtils.equals(adT.getAdType(),TYPE_FIVE)){
				convertViewReally = new FiveTypeAdView(context,300,215);
			} else if (TextUtils.equals(adT.getAdType(), TYPE_THIRTY_TWO)){
				convertViewReally = new SogouFeedView(context);
			}else if (TextUtils.equals(adT.getAdType(), TYPE_THIRTY_ONE)) {
				if (TextUtils.equals(adT.getStyle(), STYLE_ONE)
						|| TextUtils.equals(adT.getStyle(), "3")
						) {
					convertViewReally = new TouTiaoFeedStyleOneView(context,true,sdk,300,215);
				} else if (TextUtils.equals(adT.getStyle(), STYLE_TWO)) {
					convertViewReally = new TouTiaoFeedStyleTwoView(context,true,sdk,590,250);
				}
			}
		}
		bindAdView(context,adT,postion,convertViewReally,mNativeResponseHashMap, nativeADDataRefHashMap,null);
		return  convertViewReally;
	}

	/**
	 * Like createAdViewForSdk, but passes false as the first flag and uses the caller's width and
	 * height for styles "1" and "3" and for type "5". Style "2" views keep a fixed size pair. No
	 * response maps are used.
	 */
	public static View createSizedAdView(Context context, NativeAd adT, int index, View view, int width, int height, boolean sdk) {
		if (context == null || adT == null){
			return null;
		}
		View convertViewReally = view;
		// 显示还是同一类型的广告条目
		if (convertViewReally != null
				&& convertViewReally.getTag() == null) {
			convertViewReally = null;
		}

		if (convertViewReally == null){
			if (TextUtils.equals(adT.getAdType(), ARTICLE_TYPE_AD)) {
				if (TextUtils.equals(adT.getStyle(), STYLE_ONE)
						|| TextUtils.equals(adT.getStyle(), "3")
						) {
					convertViewReally = new NativeFeedStyleOneView(context,false,sdk,width,height);
				} else if (TextUtils.equals(adT.getStyle(), STYLE_TWO)) {
					convertViewReally = new FeedAdView(context,false,sdk,590,250);
				}
			}else if (TextUtils.equals(adT.getAdType(), TYPE_THIRTEEN)){
				if (TextUtils.equals(adT.getStyle(), STYLE_ONE))
					convertViewReally = new BaiduFeedStyleOneView(context,false,sdk,width,height);
				else if (TextUtils.equals(adT.getStyle(), STYLE_TWO))
					convertViewReally = new BaiduFeedStyleTwoView(context,false,sdk,590,250);
				else if (TextUtils.equals(adT.getStyle(), "3"))
					convertViewReally = new BaiduFeedStyleOneView(context,false,sdk,width,height);
			}else if (TextUtils.equals(adT.getAdType(), TYPE_FIVE)){
				convertViewReally = new FiveTypeAdView(context,width,height);
			}else if (TextUtils.equals(adT.getAdType(), TYPE_THIRTY_TWO)){
				convertViewReally = new SogouFeedView(context);
			}
			else if (TextUtils.equals(adT.getAdType(), TYPE_THIRTY_ONE)) {
				if (TextUtils.equals(adT.getStyle(), STYLE_ONE)
						|| TextUtils.equals(adT.getStyle(), "3")
						) {
					convertViewReally = new TouTiaoFeedStyleOneView(context,false,sdk,width,height);
				} else if (TextUtils.equals(adT.getStyle(), STYLE_TWO)) {
					convertViewReally = new TouTiaoFeedStyleTwoView(context,false,sdk,590,250);
				}
			}
		}
		bindAdView(context,adT,index,convertViewReally,null,null,null);
		return  convertViewReally;
	}

	/**
	 *  绑定广告的数据
	 * @param context
	 * @param adT
	 * @param indexData
	 * @param convertViewReally
	 * @param mNativeResponseHashMap
	 * @param baiduNativeAdHashMap
	 * @param tTFeedAdHashMap
     */
	private static void bindAdView(Context context, NativeAd adT, int indexData, View convertViewReally, HashMap<Integer, NativeResponse> mNativeResponseHashMap, HashMap<Integer, NativeADDataRef> baiduNativeAdHashMap, HashMap<Integer, TTFeedAd> tTFeedAdHashMap){
		// Fills a view with an ad response. The row key is the ad's negative key when one was set
		// by the insert methods, otherwise the row index. For each view class the order is the
		// caller's map for that key, then a cached ad from the loader for the ad id, then a fresh
		// load started by the view.
		int keyView = 0;
		if (adT.getAdKey() != 0){
			keyView = adT.getAdKey();
		}else {
			keyView = indexData;
		}

		boolean isSuccess = false;
		NativeResponse nativeAdTemp = null;
		NativeADDataRef nativeBaiduAdTemp = null;
		TTFeedAd tTFeedAdT = null;
		AdData adData = null;
		// A response found in the map is shown again, so a scrolled-back row keeps its ad. A
		// response taken from the loader or returned by loadAd is stored under the key for the
		// next bind.
		if (convertViewReally instanceof NativeFeedStyleOneView){
			if (mNativeResponseHashMap != null) {
				nativeAdTemp = mNativeResponseHashMap.get(keyView);
			}

			if (null == nativeAdTemp ){
				isSuccess = false;
				// When the static cache has no loader for this id, a new AdBannerView is built for
				// it. If that loader holds no ads, the view's own loadAd is used below.
				AdBannerView mAdBanner = AdBannerView.cache.get(adT.getAdId());
				if (mAdBanner == null) {
					mAdBanner = new AdBannerView(context, adT.getAdId());
				}
				if (mAdBanner.getAdCount() > 0) {
					// 拿到缓存的response对象，然后设置数据
					NativeResponse nativeResponse = mAdBanner.getAd();

					if (nativeResponse != null) {
						if (mNativeResponseHashMap != null) {
							mNativeResponseHashMap.put(keyView, nativeResponse);
						}
						((NativeFeedStyleOneView) convertViewReally).setNativeAd(nativeResponse);
						isSuccess = true;
					}
				}
			}else {
				isSuccess = true;
				((NativeFeedStyleOneView) convertViewReally).setNativeAd(nativeAdTemp);
			}
			if (!isSuccess){
				nativeAdTemp = ((NativeFeedStyleOneView) convertViewReally).loadAd(adT.getAdId(),adT.getStyle());
				if (null != nativeAdTemp&& mNativeResponseHashMap!=null) {
					mNativeResponseHashMap.put(keyView,nativeAdTemp);
				}
			}
		}else if (convertViewReally instanceof FeedAdView) {
			if ( mNativeResponseHashMap != null){
				nativeAdTemp = mNativeResponseHashMap.get(keyView);
			}

			if (null == nativeAdTemp){
				isSuccess = false;
				AdBannerView mAdBanner = AdBannerView.cache.get(adT.getAdId());
				if (mAdBanner == null) {
					mAdBanner = new AdBannerView(context, adT.getAdId());
				}

				if (mAdBanner.getAdCount() > 0) {
					// 拿到缓存的response对象，然后设置数据
					NativeResponse nativeResponse = mAdBanner.getAd();

					if (nativeResponse != null) {
						if (mNativeResponseHashMap != null) {
							mNativeResponseHashMap.put(keyView, nativeResponse);
						}
						((FeedAdView) convertViewReally).setNativeAd(nativeResponse);
						isSuccess = true;
					}

				}

			}else {
				isSuccess = true;
				((FeedAdView)convertViewReally).setNativeAd(nativeAdTemp);
			}
			if (!isSuccess){
				nativeAdTemp = ((FeedAdView) convertViewReally).loadAd(adT.getAdId(), adT.getStyle());
				if (null != nativeAdTemp&& mNativeResponseHashMap!=null) {
					mNativeResponseHashMap.put(keyView,nativeAdTemp);
				}
			}
		}else if (convertViewReally instanceof BaiduFeedStyleOneView) {
            // The Baidu-style views follow the same map, then cache, then load order, using
            // AdFeedView loaders and the second map.
            if (baiduNativeAdHashMap != null && baiduNativeAdHashMap.get(keyView) != null){
                nativeBaiduAdTemp = baiduNativeAdHashMap.get(keyView);
            }
            if (null == nativeBaiduAdTemp){
                isSuccess = false;
                AdFeedView mAdFeedView = AdFeedView.cache.get(adT.getAdId());
                if (mAdFeedView == null) {
                    mAdFeedView = new AdFeedView(context, adT.getAdId());
                }
                if (mAdFeedView.getAdCount() > 0) {
                    // 拿到缓存的response对象，然后设置数据
                    NativeADDataRef mNativeADDataRef = mAdFeedView.getAd();
                    if (mNativeADDataRef != null) {
                        if (null != baiduNativeAdHashMap){
                            baiduNativeAdHashMap.put(keyView, mNativeADDataRef);
                        }
                        ((BaiduFeedStyleOneView) convertViewReally).setNativeAd(mNativeADDataRef);
                        isSuccess = true;
                    }
                }
            }else {
                isSuccess = true;
                ((BaiduFeedStyleOneView)convertViewReally).setNativeAd(nativeBaiduAdTemp);
            }

            if (!isSuccess){
                nativeBaiduAdTemp = ((BaiduFeedStyleOneView)convertViewReally).loadAd(adT.getAdId(),adT.getStyle());
                if (null != nativeBaiduAdTemp&& null != baiduNativeAdHashMap) {
                    baiduNativeAdHashMap.put(keyView,nativeBaiduAdTemp);
                }
            }
		}else if (convertViewReally instanceof BaiduFeedStyleTwoView) {
            if (baiduNativeAdHashMap != null && baiduNativeAdHashMap.get(keyView) != null){
                nativeBaiduAdTemp = baiduNativeAdHashMap.get(keyView);
            }
            if (null == nativeBaiduAdTemp){
                isSuccess = false;
                AdFeedView mAdFeedView = AdFeedView.cache.get(adT.getAdId());
                if (mAdFeedView == null) {
                    mAdFeedView = new AdFeedView(context, adT.getAdId());
                }
                if (mAdFeedView.getAdCount() > 0) {
                    // 拿到缓存的response对象，然后设置数据
                    NativeADDataRef mNativeADDataRef = mAdFeedView.getAd();
                    if (mNativeADDataRef != null) {
                        if (null != baiduNativeAdHashMap){
                            baiduNativeAdHashMap.put(keyView, mNativeADDataRef);
                        }
                        ((BaiduFeedStyleTwoView) convertViewReally).setNativeAd(mNativeADDataRef);
                        isSuccess = true;
                    }
                }
            }else {
                isSuccess = true;
                ((BaiduFeedStyleTwoView)convertViewReally).setNativeAd(nativeBaiduAdTemp);
            }
            if (!isSuccess){
                nativeBaiduAdTemp = ((BaiduFeedStyleTwoView)convertViewReally).loadAd(adT.getAdId(),adT.getStyle());
                if (null != nativeBaiduAdTemp&& null != baiduNativeAdHashMap) {
                    baiduNativeAdHashMap.put(keyView,nativeBaiduAdTemp);
                }
            }

		}else if (convertViewReally instanceof SogouFeedView){
			// adData is always null on entry, so the type "32" view always consults its loader. It
			// shows a held ad when getAd returns one, and otherwise asks the view to load with the
			// row key.
			if (adData == null){
				NativeAdLoader mNativeAdLoader = NativeAdLoader.cache.get(adT.getAdId());
				if (mNativeAdLoader == null){
					mNativeAdLoader = new NativeAdLoader(context, adT);
				}
				adData = mNativeAdLoader.getAd();
			}
			if (adData != null){
				((SogouFeedView) convertViewReally).showAd(adData, adT, keyView);
			}else {
                ((SogouFeedView) convertViewReally).loadAd(adT, keyView);
            }
		}else if (convertViewReally instanceof TouTiaoFeedStyleOneView){
			// tTFeedAdT is always null on entry, so each type "31" bind asks the loader for an ad
			// when getAdCount is positive and otherwise has the view load. No per-row map is used
			// for these views.
			if (tTFeedAdT == null){
                TouTiaoAdLoader mTouTiaoAdLoader = TouTiaoAdLoader.cache.get(adT.getAdId());
                if (mTouTiaoAdLoader == null){
                    mTouTiaoAdLoader = new TouTiaoAdLoader(context, adT);
                }
                if (mTouTiaoAdLoader.getAdCount() > 0) {
                    tTFeedAdT = mTouTiaoAdLoader.getAd();
                    if (tTFeedAdT != null) {
                        ((TouTiaoFeedStyleOneView) convertViewReally).setNativeAd(tTFeedAdT);
                        isSuccess = true;
                    }
                }
            }else {
                ((TouTiaoFeedStyleOneView)convertViewReally).setNativeAd(null);
                isSuccess = true;
            }

            if (!isSuccess){
                ((TouTiaoFeedStyleOneView) convertViewReally).loadAd(adT.getAdId(),adT.getStyle());
            }

        }else if (convertViewReally instanceof TouTiaoFeedStyleTwoView){
            if (tTFeedAdT == null){
                TouTiaoAdLoader mTouTiaoAdLoader = TouTiaoAdLoader.cache.get(adT.getAdId());
                if (mTouTiaoAdLoader == null){
                    mTouTiaoAdLoader = new TouTiaoAdLoader(context, adT);
                }
                if (mTouTiaoAdLoader.getAdCount() > 0) {
                    tTFeedAdT = mTouTiaoAdLoader.getAd();
                    if (tTFeedAdT != null) {
                        ((TouTiaoFeedStyleTwoView) convertViewReally).setNativeAd(tTFeedAdT);
                        isSuccess = true;
                    }
                }
            }else {
                ((TouTiaoFeedStyleTwoView)convertViewReally).setNativeAd(null);
                isSuccess = true;
            }

            if (!isSuccess){
                ((TouTiaoFeedStyleTwoView) convertViewReally).loadAd(adT.getAdId(),adT.getStyle());
            }

        }else if (convertViewReally instanceof FiveTypeAdView){
			((FiveTypeAdView)convertViewReally).setNativeAd(adT);
        }

		// The keyed tag records the ad's serial id, so code reading R.id.tag_first can tell which
		// ad a view last showed. A null view, from an unknown type or style, gets no tag.
		if (convertViewReally != null)
			convertViewReally.setTag(R.id.tag_first, adT.getSerialId());

	}

	/**
	 * 普通广告信息流
	 * @param mContext
	 * @param nativeAdEntity
	 * @param convertView
     * @return
     */
	public static View createActivityAdView(Activity mContext, NativeAd nativeAdEntity, View convertView){
		// Builds an activity-page ad view only when convertView is null. A non-null convertView is
		// returned as it is, with only its serial tag refreshed. Type "9" style "5" shows a cached
		// banner response or loads one. Type "9" style "6", type "13" and type "5" hand the whole
		// NativeAd to their views. Other combinations return null.
		if (mContext == null || nativeAdEntity == null){
			return null;
		}
		View temp = convertView;
		if (temp == null) {
			if (TextUtils.equals(nativeAdEntity.getAdType(),ARTICLE_TYPE_AD)) {
				if (TextUtils.equals(nativeAdEntity.getStyle(),"5")) {
					temp = new ActivityBannerAdView(mContext);
					boolean res = false;
					NativeResponse nativeAdTemp = null;
					AdBannerView mAdBanner = AdBannerView.cache.get(nativeAdEntity.getAdId());
					if (mAdBanner == null) {
						mAdBanner = new AdBannerView(mContext, nativeAdEntity.getAdId());
					}

					if (mAdBanner.getAdCount() > 0) {
						// 拿到缓存的response对象，然后设置数据
						nativeAdTemp = mAdBanner.getAd();

						if (nativeAdTemp != null) {
							((ActivityBannerAdView) temp).setNativeAd(nativeAdTemp);
							res = true;
						}

					}

					if (!res)
						((ActivityBannerAdView) temp).loadAd(nativeAdEntity.getAdId(),nativeAdEntity.getStyle());
				} else if (TextUtils.equals(nativeAdEntity.getStyle(),"6")){
					temp = new ActivityNativeAdView(mContext);
					((ActivityNativeAdView)temp).setNativeAd(nativeAdEntity);
				}
			} else if (TextUtils.equals(nativeAdEntity.getAdType(),TYPE_THIRTEEN)){
				temp = new ActivityFeedAdView(mContext);
				((ActivityFeedAdView)temp).setNativeAd(nativeAdEntity);
			} else if (TextUtils.equals(nativeAdEntity.getAdType(),TYPE_FIVE)){
				temp = new ActivityFiveTypeAdView(mContext);
				((ActivityFiveTypeAdView)temp).setNativeAd(nativeAdEntity);
			}
		}

		if (temp != null)
			temp.setTag(R.id.tag_first, nativeAdEntity.getSerialId());

		return  temp;
	}

	/**
	 * Binds up to three video ad slots, in order: head, pause and tail. Each slot with a non-empty
	 * id gets a VideoAdManager, which is kept in the static instances map so later binds reuse it.
	 * A held ad is bound with takeAd. Only the head slot falls back to loading, with the insert
	 * time. Pause or tail slots with no held ad stay unbound.
	 */
	public static VideoAdView bindVideoAd(Context context, NativeAdVideo adTemp, VideoAdView view) {
		if (context == null || adTemp == null)
            return null;
		VideoAdView videoAdView = view;
		if (videoAdView == null) {
			videoAdView = new VideoAdView(context);
		}

		String mAdIdTemp = null;
		// 依次处理 片头、暂停、片尾 三个广告位
		for (int i = 0; i< 3 ; i ++) {
			if (i == 0 && adTemp.getHead() != null) {
				mAdIdTemp = adTemp.getHead().getAdId();
			} else if (i == 1 && adTemp.getPause() != null) {
				mAdIdTemp = adTemp.getPause().getAdId();
			} else {
				if (i == 2 && adTemp.getTail() != null) {
					mAdIdTemp = adTemp.getTail().getAdId();
				}else {
					mAdIdTemp = null;
				}
			}
			if (TextUtils.isEmpty(mAdIdTemp))
				continue;
			boolean res = false;
			BaiduVideoResponse nativeAdTemp = null;
			VideoAdManager mAdVideoBanner = VideoAdManager.instances.get(mAdIdTemp);
			if (mAdVideoBanner == null) {
				mAdVideoBanner = new VideoAdManager(context, mAdIdTemp);
				VideoAdManager.instances.put(mAdIdTemp, mAdVideoBanner);
			}

			if (mAdVideoBanner.cachedCount() > 0) {
				// 拿到缓存的response对象，然后设置数据
				nativeAdTemp = mAdVideoBanner.takeAd();

				if (nativeAdTemp != null) {
					if (i == 0) {
						videoAdView.bindAd(nativeAdTemp, adTemp.getInsertAdTime());
					} else if (i == 1) {
						videoAdView.setPauseNatived(nativeAdTemp);
					} else {
						videoAdView.setTailNatived(nativeAdTemp);
					}
					res = true;
				}

			}
			if (!res) {
				if (i == 0)
					videoAdView.loadAd(mAdIdTemp, adTemp.getInsertAdTime());
			}
		}
		// Unlike the feed views, this tag holds the whole NativeAdVideo object rather than its
		// serial id.
		videoAdView.setTag(R.id.tag_first, adTemp);
		return videoAdView;
	}

	/**
	 * 发送广告展示日志
	 *
	 * @param serialId
	 * @param type
	 * @param adType
	 */
	public static void sendAdLog(String serialId, String type, String adType) {
		// Posts one ad log entry with the serial id, type and ad type. It is skipped when the
		// serial id is empty. A null type or adType is sent as the text "null" because of string
		// concatenation. The params are signed before sending, and no callback is given, so the
		// response is ignored.
		if (TextUtils.isEmpty(serialId) ) {
			return;
		}

		RequestParams params = new RequestParams();
		params.put("serialId", serialId);
		params.put("type", "" + type);
		params.put("adType", "" + adType);
		HttpClient.signParams(params);
		HttpClient.request(
				"http://api.newsapp.example/sys/adLog",
				new TypeToken<DataBean<String>>() {
				}.getType(), "", params, null);
	}

	public static void requestExtraReward(String taskId,final Handler handler) {
		// The request is skipped only when taskId is empty and the user has no task. With an empty
		// taskId and an existing task it still goes out, with an empty type.
		if (TextUtils.isEmpty(taskId) && !UserInforManager.getInstance().hasTask()) return;
		RequestParams params = new RequestParams();
		params.put("type", "" + taskId);
		params.put("uid", UserInforManager.getInstance().getCurrentUid());
		HttpClient.signParams(params);
		HttpClient.request(
				"http://api.newsapp.example/taskcenter/extraReward",
				new TypeToken<DataBean<GetTaskBean>>() {
				}.getType(), "", params, new HttpCallback() {
					// Request failures are ignored, so the handler is not notified on error.
					@Override
					public void onError(VolleyError error) {

					}

					@Override
					public void onSuccess(Object object) {
						DataBean<GetTaskBean> response = (DataBean<GetTaskBean>)object;
						handleResponse(response);
					}

					// On a response without errors, the user's task cash and gold are updated when
					// both task flags are true and the user still has a task. If the user has no
					// task, a long toast is shown instead. The handler gets message 0 for any
					// response without errors, whether or not the flags were true.
					public void handleResponse(DataBean<GetTaskBean> response) {
						if (response.noErrorData()){
							if (response.getData().getIsGetTask()){
								if(UserInforManager.getInstance().hasTask() && response.getData().getIsGetTask("")) {
									UserInforManager.getInstance().getUserInfor().getTask().setCash(response.getData().getCash());
									UserInforManager.getInstance().getUserInfor().getTask().setGold(response.getData().getGold());
								}else {
									if (!UserInforManager.getInstance().hasTask()){
										ToastUtil.showLong("账户异常已退出,请重新登录");
									}
								}
							}

							if (handler != null)
								handler.sendEmptyMessage(0);
						}
					}
				});
	}

	/**
	 * 混合接口
	 * @param unites
     * @return
     */
	public static NativeAd mergeAdList(List<NativeAd> unites) {
		// Merges all ads of a slot into the first element, which is changed in place and returned.
		// Every element, the first one included, adds its candidate to it, and each type "5"
		// element copies its jump url and thumbs onto it, with the last such element winning.
		// AdPicker then sets the primary fields. It returns null when nothing is picked.
		if (null == unites || unites.isEmpty())
			return null;
		NativeAd adTemp = null;
		for (NativeAd unite : unites){
			if (adTemp == null) adTemp = unite;
			adTemp.addAdBean(new AdIdBean(unite.getAdType(),unite.getAdId(),unite.getSerialId(),unite.getRates(),unite.getStyle()));

			if (TextUtils.equals(unite.getAdType(),TYPE_FIVE)){
				adTemp.setJumpUrl(unite.getJumpUrl());
				adTemp.setThumbList(unite.getThumbList());
			}
		}
		if (adTemp == null){
			adTemp = new NativeAd();
		}
		AdPicker mAdPicker = new AdPicker();
		AdIdBean adIdBean = mAdPicker.pickAd(adTemp.getAdIdBeanList());
		if (adIdBean != null) {
			adTemp.setAdId(adIdBean.getAdId());
			adTemp.setAdType(adIdBean.getAdType());
			adTemp.setSerialId(adIdBean.getSerialId());
			adTemp.setStyle(adIdBean.getStyle());
		}else {
			return null;
		}
		return adTemp;
	}

	/**
	 * 处理广告的展示与点击
	 * @param mNativeAdEntity
	 * @param context
	 * @param convertView
	 * @return
     */
	public static NativeAd trackAdClick(NativeAd mNativeAdEntity, Context context, View convertView){
		// Records an impression and wires clicks for a view built outside the feed views, using a
		// cached SDK ad for types "9", "13", "32" and "31". A new NativeAd carrying only the ad's
		// title is returned. It stays untitled when no cached ad exists or the type is not
		// handled. Type "5" returns the given entity itself.
		if (mNativeAdEntity == null)
            return null;
		NativeAd resultAd = new NativeAd();
		if (TextUtils.equals(mNativeAdEntity.getAdType(),ARTICLE_TYPE_AD)) {
			NativeResponse nativeAdTemp = null;
			AdBannerView mAdBanner = AdBannerView.cache.get(mNativeAdEntity.getAdId());
			if (mAdBanner == null) {
				mAdBanner = new AdBannerView(context, mNativeAdEntity.getAdId());
			}

			if (mAdBanner.getAdCount() > 0) {
				// 拿到缓存的response对象，然后设置数据
				nativeAdTemp = mAdBanner.getAd();

				if (nativeAdTemp != null) {
					resultAd.setTitle(nativeAdTemp.getTitle());
					if (convertView != null){
						final NativeResponse response = nativeAdTemp;
						nativeAdTemp.recordImpression(convertView);
						convertView.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								response.handleClick(v);
							}
						});
					}
				}
			}


		} else if (TextUtils.equals(mNativeAdEntity.getAdType(),TYPE_THIRTEEN)) {
			NativeADDataRef nativeADDataRef = null;
			AdFeedView mAdFeedView = AdFeedView.cache.get(mNativeAdEntity.getAdId());
			if (mAdFeedView == null) {
				mAdFeedView = new AdFeedView(context, mNativeAdEntity.getAdId());
			}
			if (mAdFeedView.getAdCount() > 0) {
				// 拿到缓存的response对象，然后设置数据
				nativeADDataRef = mAdFeedView.getAd();
				if (nativeADDataRef != null) {
					resultAd.setTitle(nativeADDataRef.getTitle());
					if (convertView != null) {
						final NativeADDataRef response = nativeADDataRef;
						response.onExposured(convertView);
						convertView.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								response.onClicked(v);
							}
						});
					}
				}
			}
		} else if (TextUtils.equals(mNativeAdEntity.getAdType(),TYPE_THIRTY_TWO)){
			AdData mAdData = null;
			NativeAdLoader mNativeAdLoader = NativeAdLoader.cache.get(mNativeAdEntity.getAdId());
			if (mNativeAdLoader == null){
				mNativeAdLoader = new NativeAdLoader(context, mNativeAdEntity);
			}
			if (mNativeAdLoader.getAdCount() > 0){
				mAdData = mNativeAdLoader.getAd();
				if (mAdData != null) {
					resultAd.setTitle(mAdData.getTitle());
					// For type "32" the impression is recorded even when convertView is null. The
					// click handler casts context to Activity, so callers must pass an Activity
					// here.
					mAdData.onAdImpression(context);
					if (convertView != null) {
						final AdData response = mAdData;
						convertView.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								response.onAdClick((Activity) context);
							}
						});
					}
				}
			}

		} else if (TextUtils.equals(mNativeAdEntity.getAdType(),TYPE_THIRTY_ONE)){
			TTFeedAd mTTFeedAd = null;
			TouTiaoAdLoader mTouTiaoAdLoader = TouTiaoAdLoader.cache.get(mNativeAdEntity.getAdId());
			if (mTouTiaoAdLoader == null){
				mTouTiaoAdLoader = new TouTiaoAdLoader(context, mNativeAdEntity);
			}
			if (mTouTiaoAdLoader.getLoadedCount() > 0) {
				mTTFeedAd = mTouTiaoAdLoader.getAd();
				if (mTTFeedAd != null) {
					resultAd.setTitle(mTTFeedAd.getTitle());
					// The same view is registered as both the click view and the creative view,
					// and it is cast to ViewGroup, so type "31" needs a non-null ViewGroup.
					List<View> clickViews = new ArrayList<>();
					clickViews.add(convertView);
					List<View> createViews = new ArrayList<>();
					createViews.add(convertView);
					mTTFeedAd.registerViewForInteraction((ViewGroup) convertView,clickViews,createViews,null);
				}
			}

		}  else if (TextUtils.equals(mNativeAdEntity.getAdType(),TYPE_FIVE)){
			if (convertView != null){
				convertView.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// A type "5" click opens WebActivity with the ad's jump url under the
						// extra "url". It reads the entity at click time, so later changes to the
						// url take effect.
						Intent intent = new Intent(context, WebActivity.class);
						intent.putExtra("url", mNativeAdEntity.getJumpUrl());
						context.startActivity(intent);
					}
				});
			}
			return mNativeAdEntity;
		}
		return resultAd;
	}

}
