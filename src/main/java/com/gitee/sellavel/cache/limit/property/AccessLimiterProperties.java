package com.gitee.sellavel.cache.limit.property;

import lombok.Data;
import org.intellij.lang.annotations.Language;
import org.springframework.boot.context.properties.ConfigurationProperties;

/**
 * 访问限流配置属性
 */
@Data
@ConfigurationProperties(prefix = AccessLimiterProperties.PREFIX)
public class AccessLimiterProperties {
    /**
     * Properties are bound under access.limiter, e.g. access.limiter.permits.
     */
    public static final String PREFIX = "access.limiter";
    /**
     * When true, the values below take the place of the annotation's; the interceptor bean is
     * created regardless.
     */
    private Boolean enable = false;
    private String keyPrefix = "";
    /**
     * Defaults mirror those of AccessLimiter.
     */
    private Integer expire = 500;
    private Integer permits = 1;
    private String msg = "当前请求太频繁，稍后再试";
    @Language("SpEL")
    private String keySpEL = "";
    private Boolean throwException = true;
    @Language("SpEL")
    private String resultExpression = "";

}
