/*
 * Base RecyclerView adapter that adds one optional header row and one optional footer row around
 * the data rows. Each is a vertical LinearLayout that collects every view added with addHeaderView
 * or addFooterView, so all headers share position 0 and all footers the last position. Subclasses
 * only create and bind data rows, and the positions given to convert, getDataItemViewType and
 * SpanSizeLookup have the header already subtracted. When the list uses a GridLayoutManager,
 * header and footer span the full width.
 */
package com.torletor.readdog.adapter.base;

import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import java.util.ArrayList;
import java.util.List;

/**
 * RecyclerView适配器基类：数据行之外支持头部、尾部(各占整行)
 *
 * @param <T>  数据类型
 * @param <VH> 数据行的ViewHolder
 */
public abstract class BaseQuickAdapter<T, VH extends RecyclerView.ViewHolder> extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * Reserved view types for header and footer; getDataItemViewType must not return either value.
     */
    private static final int HEADER_VIEW = 0x10000111;
    private static final int FOOTER_VIEW = 0x10000333;

    /**
     * Never null after construction; null input becomes an empty list.
     */
    protected List<T> data;
    private LinearLayout headerLayout, footerLayout;
    /**
     * Optional per-row span sizes for grids; when null, every data row takes one span.
     */
    private SpanSizeLookup spanSizeLookup;

    public interface SpanSizeLookup {
        /**
         * @param position 数据位置(不含头部)
         */
        int getSpanSize(GridLayoutManager gridLayoutManager, int position);
    }

    public BaseQuickAdapter() {
        this(null);
    }

    public BaseQuickAdapter(List<T> data) {
        // The caller's list is kept, not copied, so outside changes show only after a notify call.
        this.data = data == null ? new ArrayList<T>() : data;
    }

    /**
     * 创建数据行的ViewHolder
     */
    protected abstract VH onCreateDataViewHolder(ViewGroup parent, int viewType);

    /**
     * 绑定数据行
     *
     * @param position 数据位置(不含头部)
     */
    protected abstract void convert(VH holder, T item, int position);

    /**
     * 数据行的类型，默认0；多类型时重写
     *
     * @param position 数据位置(不含头部)
     */
    protected int getDataItemViewType(int position) {
        return 0;
    }

    public List<T> getData() {
        return data;
    }

    public void setNewData(List<T> data) {
        this.data = data == null ? new ArrayList<T>() : data;
        notifyDataSetChanged();
    }

    public void addData(List<T> newData) {
        // Empty input returns without notifying; start is taken before addAll. Example: with a
        // header and 10 items, adding 5 inserts at adapter positions 11 to 15.
        if (newData == null || newData.isEmpty()) return;
        int start = getHeaderCount() + data.size();
        data.addAll(newData);
        notifyItemRangeInserted(start, newData.size());
    }

    public void addHeaderView(View view) {
        // Only the first header creates the container and inserts a row; later headers are
        // appended inside it, so the item count does not change.
        boolean first = headerLayout == null;
        if (first) headerLayout = newContainer(view);
        addTo(headerLayout, view);
        if (first) notifyItemInserted(0);
    }

    public void addFooterView(View view) {
        boolean first = footerLayout == null;
        if (first) footerLayout = newContainer(view);
        addTo(footerLayout, view);
        // getItemCount already includes the new footer here, so count minus 1 is its position.
        if (first) notifyItemInserted(getItemCount() - 1);
    }

    public void setSpanSizeLookup(SpanSizeLookup spanSizeLookup) {
        this.spanSizeLookup = spanSizeLookup;
    }

    private LinearLayout newContainer(View view) {
        LinearLayout layout = new LinearLayout(view.getContext());
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        return layout;
    }

    /**
     * 头部view可被新的adapter重用，先从旧容器中移出
     */
    private static void addTo(LinearLayout layout, View view) {
        // A view still attached elsewhere would make addView throw, so it is detached first.
        if (view.getParent() != null) ((ViewGroup) view.getParent()).removeView(view);
        layout.addView(view);
    }

    private int getHeaderCount() {
        // The header counts as one row however many views it holds.
        return headerLayout == null ? 0 : 1;
    }

    @Override
    public int getItemCount() {
        return getHeaderCount() + data.size() + (footerLayout == null ? 0 : 1);
    }

    @Override
    public int getItemViewType(int position) {
        // Example with a header and 3 items: position 0 is HEADER_VIEW, 1 to 3 are data positions
        // 0 to 2, and 4 is FOOTER_VIEW if a footer exists.
        if (position < getHeaderCount()) return HEADER_VIEW;
        int dataPosition = position - getHeaderCount();
        return dataPosition < data.size() ? getDataItemViewType(dataPosition) : FOOTER_VIEW;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (viewType == HEADER_VIEW || viewType == FOOTER_VIEW) {
            View view = viewType == HEADER_VIEW ? headerLayout : footerLayout;
            // The one container is detached from any earlier RecyclerView parent before being
            // wrapped in a new holder.
            if (view.getParent() != null) ((ViewGroup) view.getParent()).removeView(view);
            return new RecyclerView.ViewHolder(view) {
            };
        }
        return onCreateDataViewHolder(parent, viewType);
    }

    @Override
    @SuppressWarnings("unchecked")
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        int viewType = holder.getItemViewType();
        // Header and footer already hold their views and need no binding.
        if (viewType == HEADER_VIEW || viewType == FOOTER_VIEW) return;
        int dataPosition = position - getHeaderCount();
        convert((VH) holder, data.get(dataPosition), dataPosition);
    }

    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
        // Span sizes are set only when a GridLayoutManager is already on the RecyclerView as the
        // adapter attaches; other managers are left alone.
        if (!(recyclerView.getLayoutManager() instanceof GridLayoutManager)) return;
        final GridLayoutManager gridLayoutManager = (GridLayoutManager) recyclerView.getLayoutManager();
        gridLayoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                int viewType = getItemViewType(position);
                // Header and footer take the whole span count.
                if (viewType == HEADER_VIEW || viewType == FOOTER_VIEW) return gridLayoutManager.getSpanCount();
                return spanSizeLookup == null ? 1 : spanSizeLookup.getSpanSize(gridLayoutManager, position - getHeaderCount());
            }
        });
    }
}
