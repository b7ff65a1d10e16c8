/*
 * A vertically stacked search results panel: a title line showing the result count, and a
 * horizontally scrollable GridLayout of tile views. Callers build tiles with createTileView, place
 * them with addTile, and can later find them through getTiles to update content-services state or
 * convert a local tile to a remote one through each tile's presenter. Touch releases are watched
 * without being consumed; one that lands outside every tile is reported as an empty-space click
 * through SearchResultViewCallback.
 */
package com.norletor.homescreen.files.search;

import android.content.Context;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.GridLayout;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.norletor.homescreen.R;
import com.norletor.homescreen.tile.TileClickCallback;
import com.norletor.homescreen.tile.TileContract;
import com.norletor.homescreen.tile.TileModelHelper;
import com.norletor.homescreen.tile.TileView;
import com.norletor.homescreen.utils.Utils;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

public class SearchResultView extends LinearLayout {
    private TextView mResultTitle;
    private GridLayout mResultGrid;
    private HorizontalScrollView mScrollView;
    /**
     * Never null once init has run, because setTileClickCallback swaps a null argument for a
     * default TileClickCallback.
     */
    private TileClickCallback mTileClickCallback;
    /**
     * May stay null; empty-space clicks are then ignored.
     */
    private SearchResultViewCallback mSearchResultViewCallback;

    public SearchResultView(Context context) {
        this(context, null);
    }

    public SearchResultView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SearchResultView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    /**
     * The layout must be inflated into this view before the findViewById lookups, or every field
     * would be null.
     */
    public void init() {
        LayoutInflater.from(getContext())
                .inflate(R.layout.view_file_search_result,
                        this,
                        true);
        setOrientation(VERTICAL);
        mResultTitle = findViewById(R.id.search_result_title);
        mResultGrid = findViewById(R.id.search_result_grid);
        mResultGrid.setOrientation(VERTICAL);
        mScrollView = findViewById(R.id.search_result_scrollView);
        // Installs the default click callback so createTileView never hands a null callback to a
        // tile.
        setTileClickCallback(null);
    }

    public void setTileClickCallback(TileClickCallback tileClickCallback) {
        if (tileClickCallback == null) {
            mTileClickCallback = new TileClickCallback();
        } else {
            mTileClickCallback = tileClickCallback;
        }
    }

    public void setSearchResultViewCallback(SearchResultViewCallback searchResultViewCallback) {
        mSearchResultViewCallback = searchResultViewCallback;
    }

    public void scrollToStart() {
        mScrollView.scrollTo(0, 0);
    }

    public void setResultTitle(int count) {
        String title = getResources().getString(R.string.search_results, count);
        mResultTitle.setText(title);
    }

    /**
     * The tile keeps the callback current at creation; a later setTileClickCallback does not reach
     * tiles that already exist.
     */
    public TileView createTileView() {
        TileView tileView = new TileView(getContext());
        tileView.setClickCallback(mTileClickCallback);
        return tileView;
    }

    public void removeAllTiles() {
        mResultGrid.removeAllViews();
    }

    /**
     * Row and column are grid cells, and every tile gets the same size from dimension resources,
     * which are truncated to int pixels. Returns the child index the grid gives the tile after
     * adding it.
     */
    public int addTile(TileView tileView, int row, int column, boolean setColumnSpec) {
        GridLayout.LayoutParams params = new GridLayout.LayoutParams();
        params.setGravity(Gravity.CENTER);
        params.width = (int) getContext().getResources().getDimension(R.dimen.large_tile_width);
        params.height = (int) getContext().getResources().getDimension(R.dimen.tile_height);
        params.topMargin = (int) getContext().getResources().getDimension(R.dimen.tile_between_space);
        params.rowSpec = GridLayout.spec(row);
        if (setColumnSpec) {
            // When the flag is set, the tile spans two columns starting at column, for example
            // column 2 covers columns 2 and 3.
            params.columnSpec = GridLayout.spec(column, 2);
        } else {
            params.columnSpec = GridLayout.spec(column);
        }
        mResultGrid.addView(tileView, params);
        return mResultGrid.indexOfChild(tileView);
    }

    /**
     * Only TileView children are returned, in grid child order; any other child views are skipped.
     */
    public List<TileView> getTiles() {
        List<TileView> tiles = new ArrayList<TileView>();
        int count = mResultGrid.getChildCount();
        for (int i = 0; i < count; i++) {
            View child = mResultGrid.getChildAt(i);
            if (child instanceof TileView) {
                tiles.add((TileView) child);
            }
        }
        return tiles;
    }

    public void updateTileContentServicesState(String folderPath, boolean enabled, TileModelHelper tileModelHelper) {
        for (TileView tileView : getTiles()) {
            TileContract.Presenter presenter = tileView.getPresenter();
            // Objects.equals lets a null folderPath match a presenter whose path is also null.
            // Only the first matching tile is updated.
            if (presenter != null && Objects.equals(presenter.getPath(), folderPath)) {
                presenter.setContentServicesState(enabled, tileModelHelper);
                presenter.refreshBadge();
                break;
            }
        }
    }

    public void updateAllTilesContentServicesState(boolean enabled, TileModelHelper tileModelHelper) {
        for (TileView tileView : getTiles()) {
            TileContract.Presenter presenter = tileView.getPresenter();
            if (presenter != null) {
                presenter.setContentServicesState(enabled, tileModelHelper);
                presenter.refreshBadge();
            }
        }
    }

    public void convertLocalToRemoteTile(String path, String csId, TileModelHelper tileModelHelper) {
        for (TileView tileView : getTiles()) {
            TileContract.Presenter presenter = tileView.getPresenter();
            // A presenter with a null path never matches here, even when path is null.
            if (presenter != null && presenter.getPath() != null && presenter.getPath().equals(path)) {
                presenter.convertLocalToRemoteTile(csId, tileModelHelper);
                break;
            }
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        // Only the release of a gesture is checked, and the event is still passed to the
        // superclass, so tiles keep receiving their own clicks.
        if (event.getAction() == MotionEvent.ACTION_UP) {
            handleAppEvent(event.getRawX(), event.getRawY());
        }

        return super.onInterceptTouchEvent(event);
    }

    /**
     * Handles events when you touch empty space within the search view
     */
    private boolean handleAppEvent(float x, float y) {
        boolean isInside = false;
        for (TileView view : getTiles()) {
            // Raw event coordinates are tested against the rectangle Utils.getRectFromView returns
            // for each tile.
            RectF screenRect = Utils.getRectFromView(view);
            // The coordinates are truncated to whole pixels before the containment test.
            if (screenRect.contains((int)x, (int)y)) {
                isInside = true;
                break;
            }
        }

        if (!isInside) {
            if (mSearchResultViewCallback != null) {
                mSearchResultViewCallback.onEmptyPlaceClicked();
            }
        }
        return false;
    }

    interface SearchResultViewCallback {
        void onEmptyPlaceClicked();
    }
}
