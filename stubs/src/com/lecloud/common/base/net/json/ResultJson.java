// Stand-in for the player SDK's reply wrapper (no served package).
package com.lecloud.common.base.net.json;

public class ResultJson<T> {
    private final T data;

    public ResultJson(T data) {
        this.data = data;
    }

    public T getData() {
        return data;
    }
}
