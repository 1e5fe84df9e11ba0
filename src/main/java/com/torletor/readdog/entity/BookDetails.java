/*
 * Bundles what a book details screen needs: the book itself as novel, a list of GuessYouLike
 * suggestions, the reader comments, and a list of NovelEntity chapters, plus one more NovelEntity
 * named maxEntity. The lists match the item types of GuessYouLikeAdapter, CommentAdapter and
 * BookChapterAdapter.
 */
package com.torletor.readdog.entity;

import java.util.List;

public class BookDetails {

    private Book                novel;
    private List<GuessYouLike>  likeList;
    private List<CommentEntity> commentList;
    private List<NovelEntity>   novelList;
    private NovelEntity         maxEntity;

    public Book getNovel() {
        return novel;
    }

    public void setNovel(Book novel) {
        this.novel = novel;
    }

    public List<GuessYouLike> getLikeList() {
        return likeList;
    }

    public void setLikeList(List<GuessYouLike> likeList) {
        this.likeList = likeList;
    }

    public List<CommentEntity> getCommentList() {
        return commentList;
    }

    public void setCommentList(List<CommentEntity> commentList) {
        this.commentList = commentList;
    }

    public List<NovelEntity> getNovelList() {
        return novelList;
    }

    public void setNovelList(List<NovelEntity> novelList) {
        this.novelList = novelList;
    }

    public NovelEntity getMaxEntity() {
        return maxEntity;
    }

    public void setMaxEntity(NovelEntity maxEntity) {
        this.maxEntity = maxEntity;
    }
}
