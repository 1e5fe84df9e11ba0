/*
 * Page-turn results from PageFactory that tell BaseReadView whether to draw.
 */
package com.torletor.readdog.readview;

/**
 * 阅读状态码
 */
public enum BookStatus {
    NO_PRE_PAGE,
    NO_NEXT_PAGE,
    PRE_CHAPTER_LOAD_FAILURE,
    NEXT_CHAPTER_LOAD_FAILURE,
    LOAD_SUCCESS
}
