package com.my.target.publisher.common;

import com.my.target.publisher.model.BaseError;

public final class Result<T> {

    public final BaseError error;
    public final T value;
    public final boolean done;

    public Result(T value, BaseError error, boolean done) {
        this.value = value;
        this.error = error;
        this.done = done;
    }

    /**
     * failure is always done, while success lets the caller choose. So done does not imply that
     * error is set.
     */
    public static <T> Result<T> failure(BaseError error) {
        return new Result<>(null, error, true);
    }

    public static <T> Result<T> success(T value, boolean done) {
        return new Result<>(value, null, done);
    }
}
