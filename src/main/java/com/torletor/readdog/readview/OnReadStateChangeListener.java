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
     * @param chapter 章节
     * @param page    页数
     */
    void onPageChanged(int chapter, int page);

    /**
     * Receives the chapter index for which openBook returned 0.
     */
    void onLoadChapterFailure(int chapter);
}
