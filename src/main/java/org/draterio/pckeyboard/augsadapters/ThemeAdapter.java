package org.draterio.pckeyboard.augsadapters;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

import org.draterio.pckeyboard.R;

public class ThemeAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private static final int TYPE_HEADER = 0;
    private static final int TYPE_KEYBOARD = 1;

    /**
     * This field is static, so all instances share it: building another adapter sends clicks from
     * the earlier one to the newer listener.
     */
    private static OnItemClickListener listener;
    Context context;

    /**
     * Holds the 1-based number of the current theme; the row whose position+1 equals it is shown
     * checked.
     */
    int selectedTheme;

    ImageLoaderConfiguration loaderConfig;
    ImageLoader imageLoader;

    public interface OnItemClickListener {
        void onItemClick(View view, int position);
    }

    public ThemeAdapter(Context context, OnItemClickListener clickListener, int theme) {
        this.context = context;
        selectedTheme = theme;

        loaderConfig = new ImageLoaderConfiguration.Builder(this.context).build();
        DisplayImageOptions.Builder options = new DisplayImageOptions.Builder();
        options.cacheInMemory(false);
        options.cacheOnDisk(false);
        options.considerExifParams(true);
        options.build();

        listener = clickListener;

        imageLoader = ImageLoader.getInstance();
        // init is called on the shared ImageLoader instance every time an adapter is built.
        imageLoader.init(loaderConfig);
    }

    // Creates the holder for the given row type
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        View view;

        // Unknown view types fall back to the keyboard layout, so every type yields a keyboard
        // holder.
        switch (viewType) {
            case TYPE_HEADER:
                view = inflater.inflate(R.layout.augs_keyboard_row_layout, parent, false);
                return new HeaderViewHolder(view);
            case TYPE_KEYBOARD:
                view = inflater.inflate(R.layout.augs_item_keyboard_theme, parent, false);
                return new KeyboardViewHolder(view);
            default:
                view = inflater.inflate(R.layout.augs_item_keyboard_theme, parent, false);
                return new KeyboardViewHolder(view);
        }
    }

    // Binds one row
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        Log.e("ADAPTER_TEST_POS", "pos: " + position);
        int type = getItemViewType(position);

        switch (type) {
            case TYPE_HEADER:
                Log.e("ADAPTER_TEST_POS", "pos: " + position);
                break;
            case TYPE_KEYBOARD:
                KeyboardViewHolder keyboardViewHolder = (KeyboardViewHolder) holder;

                String url = "drawable://" + context.getResources().getIdentifier("keyboard" + (position+1), "drawable", context.getPackageName());
                imageLoader.displayImage(url, keyboardViewHolder.thumbnail);

                // Both states are set explicitly because recycled holders keep the checkbox state
                // of the row they showed before.
                if( (position+1) == selectedTheme) {
                    keyboardViewHolder.checkBox.setChecked(true);
                } else {
                    keyboardViewHolder.checkBox.setChecked(false);
                }
                break;
        }
    }


    // Row type: every row is a keyboard theme
    @Override
    public int getItemViewType(int position) {
        return TYPE_KEYBOARD;
    }

    // Number of theme rows
    @Override
    public int getItemCount() {
        // The count is fixed at six, matching the keyboard1 to keyboard6 drawables used when
        // binding.
        return 6;
    }


    /**
     * Takes a 0-based row position and stores it 1-based. pos 2 makes selectedTheme 3. The rows
     * of both the old and the new theme (number - 1) are passed to notifyItemChanged() so each of
     * them is refreshed.
     */
    public void setSelectedTheme(final int pos) {
        notifyItemChanged(selectedTheme - 1);
        Log.v("THEME_TEST", "1 ct = " + selectedTheme);
        selectedTheme = pos+1;
        Log.v("THEME_TEST", "2 ct = " + selectedTheme);
        notifyItemChanged(selectedTheme - 1);
    }


    public class HeaderViewHolder extends RecyclerView.ViewHolder {
        ImageView iconView;
        RelativeLayout headerLayout;
        TextView titleView;

        RelativeLayout rowLayout;
        TextView labelView;


        public HeaderViewHolder(View itemView) {
            super(itemView);

            headerLayout = itemView.findViewById(R.id.header_layout);
            titleView = itemView.findViewById(R.id.item_keyboard_title);
            iconView = itemView.findViewById(R.id.item_keyboard_arrow_icon);

            labelView = itemView.findViewById(R.id.row_text_view);
            rowLayout = itemView.findViewById(R.id.row_layout);

        }
    }

    /**
     * A click anywhere on the row, not only on the checkbox, is forwarded to the shared listener.
     */
    public class KeyboardViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        CheckBox checkBox;
        ImageView thumbnail;
        LinearLayout container;

        public KeyboardViewHolder(View itemView) {
            super(itemView);

            container = itemView.findViewById(R.id.checkbox_container_layout);
            checkBox = itemView.findViewById(R.id.keyboard_checkbox);
            thumbnail = itemView.findViewById(R.id.keyboard_layout);

            itemView.setOnClickListener(this);

        }

        @Override
        public void onClick(View v) {
            // getAdapterPosition is 0-based and can be RecyclerView.NO_POSITION (-1) if the row is
            // clicked while an update to it is pending.
            listener.onItemClick(v, getAdapterPosition());
        }
    }

}
