/*
 * Picks ads at random, weighted by rate, without replacement. The first call copies the list into
 * a pool, and each call removes and returns one entry from that pool, so arguments to later calls
 * are ignored.
 */
package com.app.wantoutiao.helper;

import com.app.wantoutiao.bean.ad.AdIdBean;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

public class AdPicker {

	private List<AdIdBean> adList;

	public AdIdBean pickAd(List<AdIdBean> list) {
		if (adList == null) {
			adList = new ArrayList<>();
			for (AdIdBean bean : list) {
				adList.add(bean);
			}
		}
		Integer rateCounts = 0;
		for (AdIdBean bean : adList) {
			rateCounts += bean.getRates();
		}
		Integer randomNum = 0;
		Integer threshold = 0;
		Random random = new Random();
		if (rateCounts > 0) {
			randomNum = random.nextInt(rateCounts);
		}
		// Weighted pick: each ad covers a slice of [0, rateCounts) as wide as its rate
		for (AdIdBean bean : adList) {
			if (threshold <= randomNum && randomNum < threshold + bean.getRates()) {
				adList.remove(bean);
				return bean;
			}
			threshold += bean.getRates();
		}
		// Reached when the pool is empty or all rates are zero, because no slice then covers 0.
		return null;
	}

}
