/*
 * A tab button that inflates a layout with an icon and a title into itself. The caller supplies a
 * title and a pair of selected and normal icon resources. Each call to setSelected re-applies the
 * title and switches the icon and text color to the matching state.
 */
package cn.Evviro.UI;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.Evviro.R;

public class TabItem extends LinearLayout {
    Context mContext = null;
    ImageView ivIcon = null;
    TextView tvTitle = null;

    int icon_normal = 0;
    int icon_sel = 0;

    /**
     * These initializers run after the LinearLayout constructor, so getResources() already has a
     * context to resolve the tab colors.
     */
    int color_sel = getResources().getColor(R.color.tab_sel);
    int color_nor = getResources().getColor(R.color.tab_normal);

    /**
     * Kept separately so setSelected can re-apply the title on every state change.
     */
    String mTitle = "";

    public TabItem(Context context) {
        this(context, null);
    }

    public TabItem(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.mContext = context;

        LayoutInflater inflater = LayoutInflater.from(context);
        inflater.inflate(R.layout.tab_button, this, true);

        // Must run after inflation, because the icon and title views only exist once the
        // tab_button layout is attached.
        initCtrl();
    }

    void initCtrl() {
        ivIcon = (ImageView) findViewById(R.id.tab_icon);
        tvTitle = (TextView) findViewById(R.id.tab_title);
    }

    /**
     * @param title 对外接口。设置标题
     */
    public void setTitle(String title) {
        mTitle = title;
        if (this.tvTitle != null) {
            tvTitle.setText(title);
        }
    }

    /**
     * 对外接口。设置选中图标和默认图标
     *
     * @param iconRes_sel 选中图标
     * @param iconRes     默认图标
     */
    public void setIcon(int iconRes_sel, int iconRes) {
        // Only stores the ids. The icons appear on the next setSelected call. A value of 0 means
        // no icon, and the current image is then left unchanged.
        this.icon_sel = iconRes_sel;
        this.icon_normal = iconRes;
    }

    @Override
    public void setSelected(boolean isSelected) {

        if (isSelected) {
            // Relies on initCtrl having found tab_title. If it did not, this call throws even
            // though later lines check for null.
            tvTitle.setText(mTitle);
            if (ivIcon != null && icon_sel != 0) {
                ivIcon.setImageResource(icon_sel);
            }

            if (tvTitle != null && color_sel != 0) {
                tvTitle.setTextColor(color_sel);
            }
        } else {
            tvTitle.setText(mTitle);
            if (ivIcon != null && icon_normal != 0) {
                ivIcon.setImageResource(icon_normal);
            }

            if (tvTitle != null && color_nor != 0) {
                tvTitle.setTextColor(color_nor);
            }
        }
    }
}
