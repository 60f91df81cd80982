/*
 * Shows a horizontal strip of colour swatches with one marked as selected. setColors wraps the
 * ints in ColorItems, using each value directly as the colour, and installs a ColorAdapter. The
 * adapter's getView binds items to ColorView cells, which draw a dot and, for the selected item, a
 * ring. A click on a cell updates selectColor, moves the selection mark in the adapter, refreshes
 * the list and reports the colour to the listener.
 */
package com.nortetia.flyme.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;

import com.nortetia.flyme.common.utils.DisplayUtils;

import java.util.ArrayList;
import java.util.List;

public class ColorBarSelectView extends HorizontalListView implements AdapterView.OnItemClickListener {

    private ColorAdapter adapter;

    private int selectColor;

    public interface OnColorChangeListener {
        void onColorChanged(ColorBarSelectView view, int color);
    }

    private OnColorChangeListener listener;

    public ColorBarSelectView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOnItemClickListener(this);
        setSelected(true);
    }

    public int getSelectColor() {
        return selectColor;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Clicks on any child that isn't a ColorView are ignored.
        if (view instanceof ColorView) {
            int selected = ((ColorView) view).getData().color;
            this.selectColor = selected;
            adapter.setSelectedColor(selected);
            adapter.notifyDataSetChanged();
            if (listener != null) {
                listener.onColorChanged(this, selected);
            }
        }
    }

    public void setColors(int[] resourceIds, int selectColor) {
        // selectColor is stored even when resourceIds is null; in that case the existing adapter
        // stays and is not re-marked.
        this.selectColor = selectColor;
        if (resourceIds != null) {
            adapter = new ColorAdapter(getContext(), ColorAdapter.buildItems(resourceIds), selectColor);
            setAdapter(adapter);
        }
    }

    public void setOnColorChangeListener(OnColorChangeListener listener) {
        this.listener = listener;
    }

    public static class ColorAdapter extends ArrayAdapter<ColorItem> {

        /**
         * Holds the same list handed to the ArrayAdapter constructor, so items added in
         * setSelectedColor also change the adapter's count.
         */
        private List<ColorItem> items = new ArrayList<>();

        public ColorAdapter(Context context, List<ColorItem> items, int selectColor) {
            super(context, 0, items);
            this.items = items;
            setSelectedColor(selectColor);
        }

        public static List<ColorItem> buildItems(int[] resourceIds) {
            List<ColorItem> items = new ArrayList<>();
            for (int value : resourceIds) {
                items.add(new ColorItem(value));
            }
            return items;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Cells are reused. A new cell is 50 dp wide and fills the strip's height.
            if (convertView == null) {
                convertView = new ColorView(parent.getContext());
                int width = DisplayUtils.dpToPx(parent.getContext(), 50.0F);
                ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) new ViewGroup.MarginLayoutParams(
                        width, ViewGroup.MarginLayoutParams.MATCH_PARENT);
                convertView.setLayoutParams(params);
            }
            ((ColorView) convertView).setData(items.get(position));
            return convertView;
        }

        /**
         * Marks every item whose colour equals color and clears all others, so repeated colours in
         * the list are all marked. A colour not in the list is prepended as a new selected item:
         * selecting green in [red, blue] gives [green, red, blue] with green marked.
         */
        public void setSelectedColor(int color) {
            boolean find = false;
            for (ColorItem item : items) {
                if (item.color == color) {
                    item.selected = true;
                    find = true;
                } else {
                    item.selected = false;
                }
            }

            if (!find) {
                ColorItem item = new ColorItem(color);
                item.selected = true;
                items.add(0, item);
            }
        }
    }


    public static class ColorView extends View {

        private ColorItem data;
        private Paint paint;

        public ColorView(Context context) {
            super(context);
        }

        public ColorView(Context context, AttributeSet attrs) {
            super(context, attrs);
        }

        public ColorView(Context context, AttributeSet attrs, int defStyleAttr) {
            super(context, attrs, defStyleAttr);
        }

        public ColorItem getData() {
            return data;
        }

        @Override
        protected void onDraw(Canvas canvas) {
            if (data != null) {

                int height = canvas.getHeight();
                int width = canvas.getWidth();

                // Example with a 100 px tall cell: radius is 50, the dot radius 25, and the ring
                // radius 35 with a 5 px stroke.
                int radius = height / 2;
                int x = width / 2;
                int y = height / 2;
                // Reset to FILL on every draw because the selected branch leaves the paint in
                // STROKE mode.
                paint.setStyle(Paint.Style.FILL);
                canvas.drawCircle(x, y, radius * 0.5f, paint);

                if (data.selected) {
                    // 绘制选中线圈
                    paint.setStrokeWidth(0.1f * radius);
                    paint.setStyle(Paint.Style.STROKE);
                    canvas.drawCircle(x, y, radius * 0.7f, paint);
                }

            } else {
                super.onDraw(canvas);
            }
        }

        public void setData(ColorItem data) {

            if (this.data != data) {
                this.data = data;
                if (this.data != null) {
                    // The paint is created for the first non-null data and then reused with only
                    // its colour changed. invalidate runs even when the same item is bound again,
                    // so a changed selected flag is redrawn.
                    paint = paint == null ? new Paint() : paint;
                    paint.setAntiAlias(true);
                    paint.setColor(this.data.color);
                }
            }
            invalidate();
        }
    }


    public static class ColorItem {
        public boolean selected;
        public int color;

        public ColorItem(int color) {
            this.color = color;
        }

    }
}
