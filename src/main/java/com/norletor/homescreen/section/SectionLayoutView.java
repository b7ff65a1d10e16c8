/*
 * A RelativeLayout that shows a titled section of tiles in a GridLayout and acts as the view side
 * of a section presenter. The presenter gets tiles from createTileView, which attaches the current
 * click callback, and places each one with addTile, sized by the section type and an optional
 * two-column span. show and hide set visibility from the column count. The edit and normal mode
 * methods pass a mode to the presenter and dim or restore the title, so a presenter must be set
 * before they are called.
 */
package com.norletor.homescreen.section;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.GridLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.norletor.homescreen.R;
import com.norletor.homescreen.tile.TileClickCallback;
import com.norletor.homescreen.tile.TilePresenter;
import com.norletor.homescreen.tile.TileView;

public class SectionLayoutView extends RelativeLayout implements SectionLayoutContract.View {

    private GridLayout mGridLayout;
    private TextView mTextView;
    private TileClickCallback mTileClickCallback;
    /**
     * Picks tile widths in addTile and halves the reported column count in MIX mode; starts as
     * LARGE.
     */
    private SectionViewType mViewType;
    private SectionLayoutContract.Presenter mPresenter;
    private View mTitleSeparator;

    public enum SectionViewType {
        LARGE, SMALL, MIX
    }

    public SectionLayoutView(Context context) {
        this(context, null);
    }

    public SectionLayoutView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SectionLayoutView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        mViewType = SectionViewType.LARGE;
        // Inflating with attachToRoot true returns this view itself, so the lookups below find the
        // inflated children.
        View v = LayoutInflater.from(getContext()).inflate(R.layout.section_layout, this, true);
        mGridLayout = v.findViewById(R.id.section_grid_layout);
        mGridLayout.setOrientation(GridLayout.VERTICAL);
        mTextView = v.findViewById(R.id.section_title);
        mTitleSeparator = v.findViewById(R.id.section_title_separator);
        // Installs a default callback so tiles never receive a null one.
        setTileClickCallback(null);
    }

    public void setPresenter(SectionLayoutContract.Presenter presenter) {
        mPresenter = presenter;
    }

    public SectionLayoutContract.Presenter getPresenter() {
        return mPresenter;
    }

    /**
     * A null argument is replaced by a new default TileClickCallback. Tiles created earlier keep
     * the callback they were given, because createTileView reads the field only at creation time.
     */
    public void setTileClickCallback(TileClickCallback tileClickCallback) {
        if (tileClickCallback == null) {
            mTileClickCallback = new TileClickCallback();
        } else {
            mTileClickCallback = tileClickCallback;
        }
    }

    public boolean isEditMode() {
        return mPresenter.getMode() == TilePresenter.TileMode.EDIT;
    }

    public boolean isInactiveMode() {
        return mPresenter.getMode() == TilePresenter.TileMode.EDIT_INACTIVE;
    }

    @Override
    public void setSectionViewType(SectionViewType type) {
        mViewType = type;
    }

    @Override
    public SectionViewType getSectionViewType() {
        return mViewType;
    }

    @Override
    public void setSectionTitle(String title) {
        // A null or empty title only hides the separator and leaves the text view as it is.
        if (title == null || title.isEmpty()) {
            mTitleSeparator.setVisibility(View.INVISIBLE);
        } else {
            mTextView.setText(title);
        }
    }

    /**
     * A tile is wide when the section is LARGE or the tile spans two columns, otherwise small, so
     * in a SMALL section a spanning tile at col 2 is wide and covers grid columns 2 and 3. The
     * returned child index is the kind of index that removeViewAt accepts.
     */
    @Override
    public int addTile(TileView view, int row, int col, boolean spanTwoColumns) {
        GridLayout.LayoutParams layoutParams = new GridLayout.LayoutParams();
        layoutParams.setGravity(Gravity.CENTER);

        if (mViewType == SectionViewType.LARGE || spanTwoColumns) {
            layoutParams.width = (int) getContext().getResources().getDimension(R.dimen.large_tile_width);
        } else {
            layoutParams.width = (int) getContext().getResources().getDimension(R.dimen.small_tile_width);
        }
        layoutParams.height = (int) getContext().getResources().getDimension(R.dimen.tile_height);
        layoutParams.topMargin = (int) getContext().getResources().getDimension(R.dimen.tile_between_space);

        GridLayout.Spec rowSpec = GridLayout.spec(row);
        layoutParams.rowSpec = rowSpec;

        GridLayout.Spec columnSpec;
        if (spanTwoColumns) {
            columnSpec = GridLayout.spec(col, 2);
        } else {
            columnSpec = GridLayout.spec(col);
        }
        layoutParams.columnSpec = columnSpec;

        view.setId(view.getAccessID());

        mGridLayout.addView(view, layoutParams);
        return mGridLayout.indexOfChild(view);
    }

    @Override
    public TileView createTileView() {
        TileView tv = new TileView(getContext());
        tv.setClickCallback(mTileClickCallback);
        return tv;
    }

    @Override
    public void removeAllTiles() {
        mGridLayout.removeAllViews();
    }

    /**
     * A section that is INVISIBLE but has columns is left INVISIBLE, because only GONE is switched
     * back to VISIBLE.
     */
    @Override
    public void show() {
        if (getColumnCount() == 0) {
            // Empty section, don't show
            setVisibility(GONE);
        } else if (getVisibility() == GONE) {
            // Non-empty section, show it if it's not already been shown
            setVisibility(VISIBLE);
        }
    }

    @Override
    public void hide() {
        setVisibility(GONE);
    }

    @Override
    public void removeViewAt(int index) {
        // Indexes at or past the child count are ignored instead of throwing.
        if (index < mGridLayout.getChildCount()) {
            mGridLayout.removeViewAt(index);
        }
    }

    public void startEditMode(final boolean isSectionActive) {
        TilePresenter.TileMode tileMode = isSectionActive ? TilePresenter.TileMode.EDIT : TilePresenter.TileMode.EDIT_INACTIVE;
        mPresenter.setMode(tileMode);

        // Active editing leaves opacity unchanged, so only startNormalMode brings the title back
        // to full opacity.
        if (!isSectionActive) {
            mTextView.setAlpha(0.2F);
            mTitleSeparator.setAlpha(0.2F);
        }
    }

    public void startNormalMode() {
        mPresenter.setMode(TilePresenter.TileMode.NORMAL);
        mTextView.setAlpha(1.0F);
        mTitleSeparator.setAlpha(1.0F);
    }

    @Override
    public int getColumnCount() {
        int columnCount = mGridLayout.getColumnCount();
        // Integer division halves the count, so 6 grid columns report 3 and 1 reports 0, which
        // makes show hide the section.
        if (mViewType == SectionViewType.MIX) {
            return columnCount / 2;
        }
        return columnCount;
    }
}
