package com.gitee.sellavel.core.utils;

import cn.hutool.core.util.StrUtil;

/**
 * 字符串格式 辅助类
 *
 */
public class StringFormatUtil {

    /**
     * 以冒号结尾，例如 "order" 为 "order:"，空白字符串不变
     *
     * @param text 文本
     * @return 以冒号结尾的文本
     */
    public static String endColon(String text) {
        // "order:" stays "order:", so a prefix never ends up with two colons.
        return StrUtil.isBlank(text) ? text : StrUtil.addSuffixIfNot(text, ":");
    }
}
