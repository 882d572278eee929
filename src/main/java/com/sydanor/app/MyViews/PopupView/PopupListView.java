/*
 * Shows a caller-supplied RecyclerView as a list inside a bubble dialog placed around a clicked
 * view. create stores the recycler, adapter and decoration. showPopup wires them together and
 * opens a new dialog. dismissPopup closes the most recently opened dialog if it is still showing.
 */
package com.sydanor.app.MyViews.PopupView;

import android.content.Context;
import android.view.View;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.sydanor.app.MyViews.BubbleView.Auto;
import com.sydanor.app.MyViews.BubbleView.BubbleDialog;

import pers.julio.notepad.RecyclerView.Base.MyBaseAdapter;
import pers.julio.notepad.RecyclerView.Base.MyBaseDecoration;

public class PopupListView extends BasePopupView {

	private Context mContext;

	private RecyclerView mRecyclerView;

	private MyBaseAdapter mAdapter;

	private MyBaseDecoration mDecoration;

	/**
	 * The last dialog opened by showPopup; it stays null until the first show, and dismissPopup
	 * checks for that.
	 */
	private BubbleDialog mCurrentDialog;

	//列个数
	private int mSpanCount = 1;

	private PopupListView( Context context, RecyclerView recyclerView, MyBaseAdapter adapter,
						  MyBaseDecoration decoration ){
		mContext = context;
		mAdapter = adapter;
		mRecyclerView = recyclerView;
		mDecoration = decoration;
	}

	public static PopupListView create(Context context, RecyclerView recyclerView, MyBaseAdapter adapter,
									   MyBaseDecoration decoration ){
		return new PopupListView( context, recyclerView, adapter, decoration );
	}

	@Override
	public boolean showPopup(View view) {
		final GridLayoutManager gridLayoutManager = new GridLayoutManager( mContext, mSpanCount );
		// Every item takes the full span count, so items always stack one per row; with 3 columns,
		// each item would still span all 3.
		gridLayoutManager.setSpanSizeLookup( new GridLayoutManager.SpanSizeLookup() {
			@Override
			public int getSpanSize( int position) {
				//每个position的Span的占用个数
				return gridLayoutManager.getSpanCount();
			}
		});
		mRecyclerView.setLayoutManager( gridLayoutManager );
		mRecyclerView.setAdapter( mAdapter );
		// Removed first so that calling showPopup again on the same recycler does not add the
		// decoration twice.
		mRecyclerView.removeItemDecoration( mDecoration );
		mRecyclerView.addItemDecoration( mDecoration );
		mCurrentDialog = new BubbleDialog( mContext )
				.setClickedView( view )
				.addContentView( mRecyclerView )
				.autoPosition( Auto.AROUND );
		mCurrentDialog.show();
		return true;
	}

	@Override
	public void dismissPopup() {
		if( mCurrentDialog != null && mCurrentDialog.isShowing() ){
			mCurrentDialog.dismiss();
		}
	}

}
