/*
 * Shows a dialog that lets the user pick one Grade from a three-column grid. It is sized to 19/20
 * of the screen width and cannot be dismissed by back or outside touch. The grid's adapter and
 * column sizes are set in a posted task, after the layout has a measured width. The entry whose id
 * equals currentGrade is highlighted, and tapping any entry closes the dialog before the caller's
 * listener is told which position was chosen.
 */
package cn.Evviro.UI;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import cn.Evviro.Grade;
import cn.Evviro.Lib.SizeConversionUtil;
import cn.Evviro.R;

import java.util.List;

public class GradeDialog  extends Dialog {
    ImageView imageView_delete;
    MyGridView gridView;
    List<Grade> listData = null;
    MyGridViewAdapter adapter = null;

    Context context;

    AdapterView.OnItemClickListener onClickListener;

    /**
     * Compared against Grade.getId(), not against a list position, both for highlighting and for
     * the initial selection.
     */
    int currentGrade; //当前选中的等级 id

    public GradeDialog(@NonNull Context context, int themeResId, List<Grade> listData,
                       AdapterView.OnItemClickListener onClickListener, int currentGrade,
                       boolean canConcel) {
        // The theme is applied here. The remaining values are kept and used only once onCreate
        // builds the views.
        super(context, themeResId);
        this.context = context;
        this.onClickListener = onClickListener;
        this.listData = listData;
        this.currentGrade = currentGrade;
    }

    public GradeDialog(@NonNull Context context, List<Grade> listData,
                       AdapterView.OnItemClickListener onClickListener, int currentGrade) {
        // Uses the LoadingDialog style as the default theme.
        this(context, R.style.LoadingDialog, listData, onClickListener, currentGrade, false);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initView();
    }

    private void initView() {
        /**
         * 获取对话框的窗口对象及参数对象以修改对话框的布局设置
         * */
        setContentView(R.layout.exceptional_dialog);
        Display d = getWindow().getWindowManager().getDefaultDisplay();
        int width1 = d.getWidth();
        WindowManager.LayoutParams p = getWindow().getAttributes();
        // Integer division runs first, so a 1080 px wide display gives 1080/20 = 54, then 54*19 =
        // 1026 px.
        p.width = (int) ((width1 / 20) * 19);
        getWindow().setAttributes(p);
        // Back and outside taps are ignored, so the close icon or an item tap is the only way to
        // dismiss.
        setCancelable(false);

        imageView_delete = (ImageView) findViewById(R.id.imageView_delete);
        imageView_delete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

        gridView = (MyGridView) findViewById(R.id.gridView);
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The dialog is dismissed before the caller's listener runs, so the listener sees
                // a closed dialog.
                dismiss();
                onClickListener.onItemClick(parent, view, position, id);

                for (int i = 0; i < parent.getCount(); i++) {
                    View v = parent.getChildAt(i);
                    if (position != i)//判断是否为选中的position，设置其他item的背景颜色
                        v.setBackgroundColor(android.graphics.Color.TRANSPARENT);
                }
            }
        });

        // Deferred until after layout, because initializeAdapter reads the parent's width, which
        // is still 0 before the first measure.
        gridView.post(new Runnable() {
            @Override
            public void run() {
                initializeAdapter();
            }
        });
    }

    /**
     * Derives the column width from the grid parent's current width, so it must run after layout.
     * The context must be an Activity, or the cast below throws ClassCastException.
     */
    public void initializeAdapter() {
        adapter = new MyGridViewAdapter(context, listData);
        gridView.setAdapter(adapter);

        DisplayMetrics outMetrics = new DisplayMetrics();
        ((Activity) context).getWindowManager().getDefaultDisplay().getMetrics(outMetrics);
        float density = outMetrics.density;

        ViewGroup mViewGroup = (ViewGroup) gridView.getParent();
        int mParentWidth = mViewGroup.getWidth();
        // The width is converted to dp here and multiplied back by density below. For example, if
        // this yields 400 dp at density 2.5, the item width is (400-10)/3 = 130 dp, which becomes
        // 325 px.
        mParentWidth = SizeConversionUtil.px2dip(context, mParentWidth);
        gridView.getLayoutParams();

        int itemWidth = (int) ((mParentWidth - 10) / 3 * density);
        // Spacing is given in dp: 5 dp at density 2.5 is 12.5, truncated to 12 px.
        int spacingWidth = (int) (5 * density);
        int verticalWidth = (int) (10 * density);

        gridView.setStretchMode(GridView.NO_STRETCH);
        gridView.setNumColumns(3);
        gridView.setHorizontalSpacing(spacingWidth);
        gridView.setVerticalSpacing(verticalWidth);
        gridView.setColumnWidth(itemWidth);

        // If several grades share the current id, the last match is the one selected. If none
        // match, no selection is made.
        for (int i = 0; i < listData.size(); i++) {
            if (listData.get(i).getId() == currentGrade) gridView.setSelection(i);
        }
    }

    class MyGridViewAdapter extends BaseAdapter {
        Context context;
        List<Grade> listData = null;

        public MyGridViewAdapter(Context context, List<Grade> listData) {
            this.context = context;
            this.listData = listData;
        }

        @Override
        public int getCount() {
            return listData.size();
        }

        @Override
        public Object getItem(int position) {
            return listData.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        /**
         * Reuses the row's HolderView when convertView is recycled, so the text view is only
         * looked up once per inflated view.
         */
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            Grade news = listData.get(position);
            HolderView holderView = null;
            if (convertView == null) {
                convertView = LayoutInflater.from(context).inflate(R.layout.gridview_item_exceptional_dialog, null);
                holderView = new HolderView();
                holderView.textView_money = (TextView) convertView.findViewById(R.id.textView_money);
                convertView.setTag(holderView);
            } else {
                holderView = (HolderView) convertView.getTag();
            }

            // Only the entry whose id matches currentGrade gets the blue background and white
            // text.
            if (currentGrade == news.getId()) {
                convertView.setBackgroundResource(R.drawable.bg_blue_exceptional_dialog);
                holderView.textView_money.setTextColor(Color.WHITE);
            }
            holderView.textView_money.setText(news.getExplains());
            // Keeps the Grade bound to this row on the holder.
            holderView.grade = news;

            return convertView;
        }
    }

    public class HolderView {
        public Grade grade;
        TextView textView_money;
    }

    public interface OnClickListener {
        void onClickClick(int position);
    }
}
