/*
 * Immutable value-or-error holder: failure stores only an error with done set to true, while
 * success stores a value with no error and the done flag the caller passes.
 */
package com.my.target.publisher.common;

import com.my.target.publisher.model.BaseError;

public final class Result<T> {

    public final BaseError error;
    public final T value;
    public final boolean done;

    public Result(T value, BaseError error, boolean fatal) {
        this.value = value;
        this.error = error;
        this.done = fatal;
    }

    public static <T> Result<T> failure(BaseError error) {
        return new Result<>(null, error, true);
    }

    public static <T> Result<T> success(T value, boolean fatal) {
        return new Result<>(value, null, fatal);
    }
}
