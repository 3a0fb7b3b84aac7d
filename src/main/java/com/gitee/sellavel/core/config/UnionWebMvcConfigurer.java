/*
 * Registers each WebRequestInterceptor bean that Spring injects into the list with Spring MVC, so
 * each one runs around every handled request.
 */
package com.gitee.sellavel.core.config;

import java.util.List;

import lombok.AllArgsConstructor;

import org.springframework.lang.NonNull;
import org.springframework.web.context.request.WebRequestInterceptor;
import org.springframework.web.servlet.config.annotation.InterceptorRegistry;
import org.springframework.web.servlet.config.annotation.WebMvcConfigurer;

/**
 * 注册容器中的 WebRequestInterceptor
 *
 */
@AllArgsConstructor
public class UnionWebMvcConfigurer implements WebMvcConfigurer {

    private final List<WebRequestInterceptor> webRequestInterceptors;

    @Override
    public void addInterceptors(@NonNull InterceptorRegistry registry) {
        // Registration follows list order; an empty list registers nothing and leaves MVC's
        // interceptors unchanged.
        webRequestInterceptors.forEach(registry::addWebRequestInterceptor);
    }
}
