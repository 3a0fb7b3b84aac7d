/*
 * Builds cache keys for an intercepted call, either by evaluating a SpEL expression over the
 * method's named arguments or by joining the Authorization header with the argument list.
 */
package com.gitee.sellavel.cache.utils;

import cn.hutool.core.util.StrUtil;

import com.gitee.sellavel.core.utils.HttpServletUtil;
import com.gitee.sellavel.core.utils.OptionalUtil;

import java.lang.reflect.Method;
import java.util.Arrays;
import java.util.Objects;

import org.aspectj.lang.ProceedingJoinPoint;
import org.springframework.core.DefaultParameterNameDiscoverer;
import org.springframework.core.ParameterNameDiscoverer;
import org.springframework.expression.EvaluationContext;
import org.springframework.expression.ExpressionParser;
import org.springframework.expression.spel.standard.SpelExpressionParser;

/**
 * 产生密钥实用程序
 * 通过AOP方式生成key的工具类
 *
 */
public class GenerateKeyUtil {

    /**
     * 表达式解析器
     * SPEL表达式解析器
     */
    protected static final ExpressionParser EXPRESSION_PARSER = new SpelExpressionParser();

    /**
     * 方法参数名称发现者
     * 参数名称发现者
     */
    protected static final ParameterNameDiscoverer PARAMETER_NAME_DISCOVERER = new DefaultParameterNameDiscoverer();

    /**
     * 根据SPEL表达式生成key
     *
     * @param point  点
     * @param keySpEL 表达式
     * @return {@link String}
     */
    public static String generateKeyBySpEL(ProceedingJoinPoint point,
                                           String keySpEL) {
        // A blank expression gives an empty key without inspecting the method; a null expression
        // throws here.
        if (keySpEL.isBlank()) {
            return "";
        }
        // 获取方法参数名称
        final Method method = AopInterceptorUtil.obtainMethod(point);
        final String[] params = PARAMETER_NAME_DISCOVERER.getParameterNames(method);
        // The Objects::isNull test passed to OptionalUtil.ofNullable decides between evaluating
        // the expression and returning an empty string; Hutool's StrUtil.toStringOrNull turns a
        // null value into a null key. Example: "#user.id" with a user whose id is 7 gives "7".
        return OptionalUtil.ofNullable(params, Objects::isNull)
                .map(parameterNames -> {
                    final EvaluationContext evaluationContext =
                            AopInterceptorUtil.bindParam(parameterNames, point.getArgs());
                    return StrUtil.toStringOrNull(EXPRESSION_PARSER.parseExpression(keySpEL).getValue(evaluationContext));
                }).orElse("");
    }

    /**
     * 默认键<br/>
     * 默认是 header的Authorization和方法参数上的获取进行拼接
     *
     * @param point 点
     * @return {@link String}
     */
    public static String defaultKey(ProceedingJoinPoint point) {
        final String token = HttpServletUtil.getHeader("Authorization");
        final Object[] args = point.getArgs();
        final String params = Arrays.toString(args);
        // The token goes first and Arrays.toString brackets the arguments: token abc with args 1
        // and x gives abc[1, x]; a null token contributes the text null.
        return token + params;
    }
}
