package com.torletor.readdog.adapter;

import com.torletor.readdog.entity.GuessYouLike;

/**
 * 猜你喜欢(封面格)
 */
public class GuessYouLikeAdapter extends BestsellerAdapter<GuessYouLike> {
}
