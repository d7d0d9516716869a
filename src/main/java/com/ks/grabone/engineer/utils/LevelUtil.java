package com.ks.grabone.engineer.utils;

/**
 * 等级工具类
 */
public class LevelUtil {
    /**
     * 根据等级标识获取等级数
     *
     * @param level
     * @return
     */
    public static String getLevelNoByLevel(String level) {
        return level.split("LV")[1];
    }
}
