/*
 * Picks one ad position from a list by weighted random choice, with each position's ratio as its
 * weight. The pick is removed from the list, so repeated calls on the same list work through it
 * without replacement. The chosen position is then bound to its PlatformCfg from the executor's
 * config and to the given AppPosCfg. A platform with no config yields null. clone gives callers
 * their own list to consume.
 */
package com.selrorel.adplus.ads;

import com.selrorel.adplus.common.utils.Utils;
import com.selrorel.adplus.config.AdPosition;
import com.selrorel.adplus.config.AppPosCfg;
import com.selrorel.adplus.config.PlatformCfg;
import com.selrorel.adplus.sdk.AdPlusExecutor;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

public class AdDispatcher {
    /**
     * 从原始的广告组中克隆出一个新的数组
     */
    public static List<AdPosition> clone(List<AdPosition> list)
    {
        // Only the list is copied. The AdPosition objects are shared, so the setters called in
        // process also change the entries reached through the configured list.
        List<AdPosition> positionList = new ArrayList<>();
        positionList.addAll(list);
        return positionList;
    }

    public static AdPosition process(List<AdPosition> list, AppPosCfg appPosCfg)
    {
        if(list == null || list.isEmpty()) {
            return null;
        }
        // Each entry is the running total of ratios up to that position: ratios 2, 3, 5 give 2, 5,
        // 10.
        List<Integer> ratioList = new ArrayList<>();
        int total = 0;
        for(AdPosition e : list)
        {
            total = total + e.getRatio();
            ratioList.add(total);
        }
        // total must be positive, since Random.nextInt rejects a bound of zero or less. With
        // totals 2, 5, 10, a draw of 4 fails 4 < 2 and passes 4 < 5, so index 1 wins; each
        // position wins with probability ratio/total.
        int current = new Random().nextInt(total);
        AdPosition adPosition = null;
        for(int i = 0; i < ratioList.size(); i ++)
        {
            if(current < ratioList.get(i))
            {
                // The pick leaves the caller's list here, so a retry after a failed load chooses
                // among what is left.
                adPosition = list.remove(i);
                break;
            }
        }
        if(adPosition == null)
        {
            adPosition =  Utils.getRandomItem(list, true);
        }

        if(adPosition != null) {
            PlatformCfg platformCfg = AdPlusExecutor.getInstance().getConfig().getPlatformCfg(adPosition.getPlatform());
            if(platformCfg == null)
            {
                return null;
            }
            adPosition.setPlatformCfg(platformCfg);
            adPosition.setAppPosCfg(appPosCfg);
        }

        return adPosition;
    }

    /**
     * @desc 不放回去的随机取一个
     * @param exclude 要排除的广告位
     */
    public static AdPosition process(List<AdPosition> list, AppPosCfg appPosCfg, AdPosition exclude)
    {
        if(list == null || list.isEmpty()) {
            return null;
        }
        List<Integer> ratioList = new ArrayList<>();
        // 记录每个累计权重对应的原列表下标
        List<Integer> indexList = new ArrayList<>();
        int total = 0;
        for(int j = 0; j < list.size(); j ++)
        {
            AdPosition e = list.get(j);
            /**
             * 如果此广告位被排除 则跳过
             */
            if(e == exclude) {
                continue;
            }
            total = total + e.getRatio();
            ratioList.add(total);
            indexList.add(j);
        }
        // Excluded entries add no weight, so the draw covers only the others.
        int current = new Random().nextInt(total);
        AdPosition adPosition = null;
        for(int i = 0; i < ratioList.size(); i ++)
        {
            if(current < ratioList.get(i))
            {
                // indexList maps back to the original index, because skipped entries leave gaps.
                // With A, B, C and B excluded, running-total entry 1 means index 2. intValue()
                // selects remove(int) rather than remove(Object).
                adPosition = list.remove(indexList.get(i).intValue());
                break;
            }
        }
        if(adPosition == null)
        {
            adPosition =  Utils.getRandomItem(list, true);
        }
        if(adPosition != null) {
            PlatformCfg platformCfg = AdPlusExecutor.getInstance().getConfig().getPlatformCfg(adPosition.getPlatform());
            if(platformCfg == null)
            {
                return null;
            }
            adPosition.setPlatformCfg(platformCfg);
            adPosition.setAppPosCfg(appPosCfg);
        }

        return adPosition;
    }
}
