/*
 * Forwards progress to onProgress only when it rises above the last value seen; e.g. 30 then 20
 * calls onProgress once, and the 20 returns true without a call.
 */
package com.dalvomex.social.thirdparty.internal;

public abstract class ProgressCallback {
    private Integer progress = 0;

    public abstract boolean onProgress(int progress);

    boolean updateProgress(Integer progress) {
        if (progress > this.progress) {
            this.progress = progress;
            return onProgress(progress);
        }
        return true;
    }
}
