/*
 * Throws a bare NullPointerException for a null argument; otherwise returns the argument unchanged
 * for chaining.
 */
package com.beltabex.sdk.util;

/**
 * 验证参数
 *
 */
public final class Preconditions {
    /**
     * 确保对象不为空
     *
     * @param object 验证的对象
     */
    public static <T> T checkNotNull(T object) {
        if (object == null) {
            throw new NullPointerException();
        }

        return object;
    }
}
