/*
 * Helpers for AOP advice that resolve the intercepted Method from a join point, read its
 * annotations, and build SpEL evaluation contexts binding each parameter name to its argument
 * value, so expressions can refer to arguments as #name. commonResultOrDefault combines these to
 * evaluate an expression against the current call and fall back to a given object.
 */
package com.gitee.sellavel.cache.utils;

import com.gitee.sellavel.core.utils.OptionalUtil;

import java.lang.annotation.Annotation;
import java.lang.reflect.Method;
import java.util.Objects;

import org.aspectj.lang.ProceedingJoinPoint;
import org.aspectj.lang.reflect.MethodSignature;
import org.springframework.core.DefaultParameterNameDiscoverer;
import org.springframework.core.ParameterNameDiscoverer;
import org.springframework.expression.BeanResolver;
import org.springframework.expression.ExpressionParser;
import org.springframework.expression.spel.standard.SpelExpressionParser;
import org.springframework.expression.spel.support.StandardEvaluationContext;
import org.springframework.lang.NonNull;

/**
 * aop 拦截器辅助类
 *
 */
public class AopInterceptorUtil {

    /**
     * 表达式解析器
     */
    private static final ExpressionParser EXPRESSION_PARSER = new SpelExpressionParser();

    /**
     * 方法参数名称发现者
     */
    private static final ParameterNameDiscoverer PARAMETER_NAME_DISCOVERER = new DefaultParameterNameDiscoverer();

    /**
     * 获取注解
     * 获取方法上的自定义注解
     *
     * @param point           点
     * @param annotationClass 注解 类
     * @param <T>             类型
     * @return 注释
     */
    public static <T extends Annotation> T getAnnotation(ProceedingJoinPoint point,
                                                         Class<T> annotationClass) {
        return obtainMethod(point).getAnnotation(annotationClass);
    }

    /**
     * 获取方法方便与获取注解
     *
     * @param point 切入点
     * @return {@link Method}
     */
    public static Method obtainMethod(ProceedingJoinPoint point) {
        // The cast assumes a method-execution join point; any other signature type throws
        // ClassCastException.
        final MethodSignature methodSignature = (MethodSignature) point.getSignature();
        return methodSignature.getMethod();
    }

    /**
     * 绑定参数
     *
     * @param parameterNames 参数名称
     * @param args           参数
     * @return 上下文 计算上下文
     */
    public static StandardEvaluationContext bindParam(
            @NonNull String[] parameterNames,
            Object[] args
    ) {
        final StandardEvaluationContext context = new StandardEvaluationContext();
        // The loop is driven by the name count, so args must be at least as long as parameterNames
        // or indexing fails.
        for (int i = 0; i < parameterNames.length; i++) {
            context.setVariable(parameterNames[i], args[i]);
        }
        return context;
    }

    /**
     * 创建 标准 计算 上下文
     *
     * @param point 点
     * @return 上下文
     */
    public static StandardEvaluationContext createContext(ProceedingJoinPoint point) {
        final Method method = obtainMethod(point);
        final String[] parameterNames = PARAMETER_NAME_DISCOVERER.getParameterNames(method);
        final StandardEvaluationContext evaluationContext;
        // Names are null when the discoverer can't find them, for example without parameter
        // metadata in the class file; the context then holds no variables and #name references
        // evaluate to null.
        if (Objects.nonNull(parameterNames)) {
            evaluationContext = bindParam(parameterNames, point.getArgs());
        } else {
            evaluationContext = new StandardEvaluationContext();
        }
        return evaluationContext;
    }

    /**
     * 通用的结果或默认
     *
     * @param point            点
     * @param resultExpression 结果表达式
     * @param beanResolver     bean工厂解析器
     * @param defaultObj       默认obj
     * @return {@link Object}
     */
    public static Object commonResultOrDefault(ProceedingJoinPoint point,
                                               @NonNull String resultExpression,
                                               BeanResolver beanResolver,
                                               Object defaultObj) {
        // The blank test handed to OptionalUtil.ofNullable decides whether the expression is
        // evaluated or defaultObj is returned; the expression is parsed anew on every call.
        // Example: resultExpression "#id" on a method taking Long id, called with 5, yields 5.
        return OptionalUtil.ofNullable(resultExpression, String::isBlank)
                .map(expression -> {
                    final StandardEvaluationContext evaluationContext = createContext(point);
                    // The resolver lets the expression reach Spring beans with the @beanName
                    // syntax.
                    evaluationContext.setBeanResolver(beanResolver);
                    return EXPRESSION_PARSER.parseExpression(expression).getValue(evaluationContext);
                }).orElse(defaultObj);
    }

}
