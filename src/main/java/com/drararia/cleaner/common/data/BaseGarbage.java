package com.drararia.cleaner.common.data;

import android.content.Context;

import com.drararia.cleaner.qq.CleanningActivity;
import com.solnelia.base.tools.SharedPreferencesHelper;
import com.solnelia.cleaner_second.utils.TimeUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/** One app's garbage (QQ, WeChat): its categories, filled by scan. */
public abstract class BaseGarbage {

    private final int name;

    public BaseGarbage(int name) {
        this.name = name;
    }

    /** The string resource of this garbage's name. */
    public int getName() {
        return name;
    }

    public abstract ArrayList<BaseFile> getDirGarbage();

    public abstract void scan(Context context);

    /**
     * Deletes the files of dirs, adds the deleted bytes to today's total (the "TIME" preferences
     * under TimeUtil's date, which ToolsSettingFragment shows) and opens the cleaning screen with
     * the animation gif.
     */
    public void clean(Context context, List<BaseFile> dirs, int gif) {
        long bytes = 0;
        for (BaseFile dir : dirs) {
            for (File file : dir.getFiles()) {
                long length = file.length();
                if (file.delete()) {
                    bytes += length;
                }
            }
            dir.getFiles().clear();
        }
        SharedPreferencesHelper helper = new SharedPreferencesHelper(context, "TIME");
        String today = TimeUtil.INSTANCE.getDate(new Date());
        helper.put(today, (Long) helper.getSharedPreference(today, 0L) + bytes);
        CleanningActivity.Companion.start(context, gif, context.getString(name));
    }
}
