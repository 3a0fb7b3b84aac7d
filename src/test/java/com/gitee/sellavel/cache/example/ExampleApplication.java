/*
 * Boots the example application with Redisson locking and time statistics switched on, and defines
 * the RedisTemplate that the tests and cache components read and write through.
 */
package com.gitee.sellavel.cache.example;

import com.gitee.sellavel.cache.lock.redisson.annotation.EnableRedissonLock;
import com.gitee.sellavel.cache.statistics.time.annotation.EnableStatisticsTime;

import org.springframework.boot.SpringApplication;
import org.springframework.boot.autoconfigure.SpringBootApplication;
import org.springframework.context.annotation.Bean;
import org.springframework.data.redis.connection.RedisConnectionFactory;
import org.springframework.data.redis.core.RedisTemplate;
import org.springframework.data.redis.serializer.GenericJackson2JsonRedisSerializer;
import org.springframework.data.redis.serializer.StringRedisSerializer;

/**
 * 示例应用: 提供 RedisTemplate，RedissonClient 由 redisson-spring-boot-starter 提供
 *
 */
@SpringBootApplication
@EnableRedissonLock
@EnableStatisticsTime
public class ExampleApplication {

    public static void main(String[] args) {
        SpringApplication.run(ExampleApplication.class, args);
    }

    /**
     * String keys and JSON values: the limiter's script reads its arguments as numbers.
     */
    @Bean
    public RedisTemplate<Object, Object> redisTemplate(RedisConnectionFactory redisConnectionFactory) {
        // The bean name redisTemplate makes Spring Boot's own template of that name back off, so
        // this one is the template injected everywhere.
        RedisTemplate<Object, Object> redisTemplate = new RedisTemplate<>();
        redisTemplate.setConnectionFactory(redisConnectionFactory);
        // Keys are plain UTF-8 strings, so tests can look up keys such as statistics:time:
        // followed by a trace id by building the same string.
        redisTemplate.setKeySerializer(StringRedisSerializer.UTF_8);
        // JSON values let mixed objects be stored without registering types per key.
        redisTemplate.setValueSerializer(new GenericJackson2JsonRedisSerializer());
        return redisTemplate;
    }
}
