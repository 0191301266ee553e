/*
 * Lays out one NoteImageView per picture path in a grid: horizontal rows stacked vertically, with
 * cells sized so the chosen number of columns fills the screen width. setData stores the paths and
 * settings, then builds the rows. Each cell reports clicks and delete taps to opeListener, which
 * passes them on to the RecordsPicturesListener. A delete removes the cell, shifts later cells up
 * one slot across rows, and renumbers them.
 */
package cn.ralvitor.ecalendar.tools.notebook;

import android.app.Activity;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;

import cn.ralvitor.ecalendar.common.AppConstants;
import cn.ralvitor.ecalendar.manager.CommonUtils;

import java.util.ArrayList;

public class RecordsPicturesView extends LinearLayout {
	private Activity activity;
	private LinearLayout[] rows;
	private int columns = 1;
	private final int spacing = 4;
	private int horizontalPadding;
	private RecordsPicturesListener listener;
	private int count = 0;
	private ArrayList<String> picturePaths = new ArrayList<>();
	/**
	 * Cells in creation order. removeItem keeps each cell's index equal to its position in this
	 * list.
	 */
	private ArrayList<NoteImageView> pictureViews = new ArrayList<>();
	private int maxVisible = 0;
	private boolean thumbnail = false;

	public RecordsPicturesView(Activity act) {
		super(act);
		this.activity = act;
		horizontalPadding = CommonUtils.dpToPx(activity, 24);
		setOrientation(LinearLayout.VERTICAL);
		setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
	}
	
	public void setData(int columns, ArrayList<String> picurePaths, int maxVisible, boolean thumbnail) {
		if(columns >= 1) {
			this.columns = columns;
		}
		this.picturePaths = picurePaths; 
		if(this.picturePaths != null) {
			this.count = this.picturePaths.size();
		}
		this.maxVisible = maxVisible;
		this.thumbnail = thumbnail;
		buildRows();
	}
	
	
	public void setRecordsPicturesListener(RecordsPicturesListener listener) {
		this.listener = listener;
	}

	private void buildRows() {
		// Cell side in pixels is the screen width minus the 24dp padding and a spacing margin on
		// both sides of each column, split evenly. With a 1080px screen, 72px padding and 3
		// columns: (1080 - 72 - 3*2*4) / 3 = 328.
		int imageViewSize = (AppConstants.screenWidth - horizontalPadding - columns * 2 * spacing)/ columns;
		LinearLayout.LayoutParams ll = new LinearLayout.LayoutParams(
				imageViewSize, imageViewSize);
		// Every cell shares this one params object, so all cells get the same size and 4px
		// margins.
		ll.setMargins(spacing, spacing, spacing, spacing);
		ll.gravity = Gravity.CENTER;


		// Ceiling division. 7 paths in 3 columns give 3 rows, and the last row holds 7 % 3 = 1
		// cell. 6 paths give 2 full rows.
		int rowsCount = count % columns > 0 ? (count / columns) + 1 : count / columns;
		int lastRowColumns = count % columns > 0 ? count % columns : columns;
		rows = new LinearLayout[rowsCount];
		pictureViews.clear();
		for (int i = 0; i < rows.length; i++) {
			rows[i] = new LinearLayout(activity);
			rows[i].setOrientation(LinearLayout.HORIZONTAL);
			this.addView(rows[i]);
			// Only the last row turns an empty path into an add slot and hides cells from
			// maxVisible on. Hidden cells stay in the row and in pictureViews, so a later removal
			// can reveal them.
			if(i == (rowsCount - 1)) {
				for(int j = 0; j < lastRowColumns; j++) {
					NoteImageView nv = new NoteImageView(activity, picturePaths.get(i*columns+j), i*columns+j, imageViewSize);
					nv.setLayoutParams(ll);
					if(!TextUtils.isEmpty(picturePaths.get(i*columns+j))) {
						nv.setImage(picturePaths.get(i*columns+j), thumbnail);
					} else {
						nv.showAddButton();
					}
					nv.setImageOpeListener(opeListener);
					if((i*columns+j) < maxVisible) {
						rows[i].addView(nv);
					} else {
						nv.setVisibility(View.GONE);
						rows[i].addView(nv);
					}
					pictureViews.add(nv);
				}
			} else {
				for(int j = 0; j < columns; j++) {
					NoteImageView nv = new NoteImageView(activity, picturePaths.get(i*columns+j), i*columns+j, imageViewSize);
					nv.setLayoutParams(ll);
					nv.setImage(picturePaths.get(i*columns+j), thumbnail);
					nv.setImageOpeListener(opeListener);
					rows[i].addView(nv);
					pictureViews.add(nv);
				}
			}
		}
	}
	
	/**
	 * A delete tap notifies the outer listener first, while the cell is still in the grid, and
	 * only then removes the cell here.
	 */
	NoteImageView.ImageOpListener opeListener = new NoteImageView.ImageOpListener() {
		
		@Override
		public void onImageClick(String path, NoteImageView view) {
			listener.onPictureClicked(path, view);
		}
		
		@Override
		public void onDeleteClick(String path, NoteImageView view, int index) {
			if(listener != null) {
				listener.onPictureRemoved(path, view, index);
			}
			removeItem(view, index);
		}
	};
	
	public interface RecordsPicturesListener {
		public void onPictureClicked(String path, NoteImageView view);
		public void onPictureRemoved(String path, NoteImageView view, int index);
	}
	
	public View getRecordsPicturesView() {
		return this;
	}
	
	private void removeItem(NoteImageView view, int index) {
		// Row i holds indices columns*i to columns*(i+1)-1. Indices and cells shift together on
		// each removal, so this range still finds the right row after earlier deletes.
		for(int i = 0; i < rows.length; i++) {
			if(index < columns * (i + 1) && index >= columns * i) {
				rows[i].removeView(view);
				// pull the first view of each following row up into the row before it
				if(i < rows.length - 1) {
					for(int j = i; j < rows.length - 1; j++) {
						if(rows[j + 1].getChildCount() > 0) {
							View nv = rows[j + 1].getChildAt(0);
							rows[j + 1].removeView(nv);
							rows[j].addView(nv);
							// A row left empty by the shift is set to GONE so it takes no space.
							if(rows[j + 1].getChildCount() <= 0) {
								rows[j + 1].setVisibility(View.GONE);
							}
						}
					}
				}
				break;
			}
		}
		// The loop starts at the removed cell itself, so every later cell's index drops by one.
		// For example, removing cell 1 of 4 renumbers cells 2 and 3 to 1 and 2.
		for(int i = index; i < pictureViews.size(); i++) {
			NoteImageView iv = pictureViews.get(i);
			iv.setIndex(iv.getIndex() - 1);
		}
		pictureViews.remove(index);
		// The cell at maxVisible - 1 was hidden before this removal. While the list still holds
		// at least maxVisible cells, that cell becomes visible.
		if(maxVisible > 0 && pictureViews.size() >= maxVisible) {
			NoteImageView imageView = pictureViews.get(maxVisible - 1);
			imageView.setVisibility(View.VISIBLE);
		}
	}
	

}
