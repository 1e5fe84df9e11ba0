package com.torletor.readdog.readview;

/**
 * 阅读器状态监听器
 */
public interface OnReadStateChangeListener {
    void onChapterChanged(int chapter);

    void onFlip();
    void onCenterClick();

    /**
     * 页改变
     *
     * @param count    页总数
     * @param position 页数
     */
    void onPageChanged(int count, int position);

    /**
     * Receives the chapter index for which openBook returned 0.
     */
    void onLoadChapterFailure(int chapter);
}
