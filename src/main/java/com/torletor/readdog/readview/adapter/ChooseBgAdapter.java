/*
 * Fills a list of reading-theme swatches, each showing the image ThemeManager gives for its theme,
 * and outlines the one whose theme equals selectTheme. A tap on a swatch image reads the row
 * position stored in that image's tag and hands that item's theme number to the registered
 * listener. setSelectTheme stores a new selection and redraws the list so the outline moves.
 */
package com.torletor.readdog.readview.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.torletor.readdog.R;
import com.torletor.readdog.adapter.base.SimpleAdapter;
import com.torletor.readdog.readview.bean.ReadTheme;
import com.torletor.readdog.readview.manager.ThemeManager;

import java.util.List;

public class ChooseBgAdapter extends SimpleAdapter<ReadTheme> {

    /**
     * Holds a theme value, not a list position, and is compared against each item's theme in
     * getView.
     */
    private int selectTheme = 0;
    private ChooseItemListener chooseItemListener;

    public interface ChooseItemListener  {
        void chooseItme(int theme);
    }

    public ChooseBgAdapter(Context context, List<ReadTheme> data, int selectTheme) {
        super(context, data);
        this.selectTheme = selectTheme;
    }

    public void setChooseItemListener(ChooseItemListener chooseItemListener) {
        this.chooseItemListener = chooseItemListener;
    }

    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = LayoutInflater.from(context).inflate(R.layout.item_choosebg_layout, parent, false);
            holder.ivBg = (ImageView) convertView.findViewById(R.id.iv_Bg);
            holder.ivBg.setOnClickListener(this);
            convertView.setTag(holder);
            convertView.setOnClickListener(this);
        } else {
            // Reused rows keep their holder and click listeners, so only the image, background and
            // tag are set below.
            holder = (ViewHolder) convertView.getTag();
        }
        holder.ivBg.setImageResource(ThemeManager.getReaderTheme(data.get(position).theme));
        if (data.get(position).theme == this.selectTheme) {
            holder.ivBg.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.choose_bg));
        } else {
            // Clearing matters because a recycled row may still carry the outline from another
            // position.
            holder.ivBg.setBackgroundDrawable(null);
        }
        // Set on every bind so a recycled image view reports its current position to onClick.
        holder.ivBg.setTag(position);
        return convertView;
    }

    public void onClick(View v) {
        if (v.getId() == R.id.iv_Bg) {
            int position = (int) v.getTag();
            // With no listener set, taps on a swatch do nothing.
            if (chooseItemListener != null) {
                chooseItemListener.chooseItme(data.get(position).theme);
            }
        }
    }

    public void setSelectTheme(int theme) {
        this.selectTheme = theme;
        notifyDataSetChanged();
    }

    private class ViewHolder {
        private ImageView ivBg;
    }
}
