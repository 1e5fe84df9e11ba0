/*
 * Lists reader comments in a ListView, binding each CommentEntity's name and content into the two
 * text views of a recycled or newly inflated row. Rows take no clicks, since the base class
 * onClick is empty.
 */
package com.torletor.readdog.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.torletor.readdog.R;
import com.torletor.readdog.adapter.base.SimpleAdapter;
import com.torletor.readdog.entity.CommentEntity;

import java.util.List;

/**
 * 书友评论
 */
public class CommentAdapter extends SimpleAdapter<CommentEntity> {

    public CommentAdapter(Context context, List<CommentEntity> data) {
        super(context, data);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Inflated without a parent, so layout parameters on the row's root are not applied.
        View view = convertView == null ? View.inflate(context, R.layout.adapter_comment_item, null) : convertView;
        ((TextView) view.findViewById(R.id.commentName)).setText(getItem(position).getName());
        ((TextView) view.findViewById(R.id.commentContent)).setText(getItem(position).getContent());
        return view;
    }
}
