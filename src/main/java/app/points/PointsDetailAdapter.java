/*
 * Feeds a RecyclerView with points-history rows, or with a single empty-state row when there are
 * no items. getItemCount and getItemViewType test the same condition, so the list shows either
 * item rows only or exactly one empty row. setItems replaces the contents and appendItems adds a
 * page, and each is followed by a full refresh. Clicks on the empty row's detail_inviter view go
 * to the listener set by setItemClickListener.
 */
package app.points;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.zaldenia.sdk.R;
import com.zaldenia.sdk.bean.PointsDetailBean;

import java.util.ArrayList;
import java.util.List;

public class PointsDetailAdapter extends RecyclerView.Adapter {

	/**
	 * May be null until setItems, appendItems or getItems creates it. When a non-null list is
	 * passed to the constructor, that same list is kept, and setItems clears it in place.
	 */
	public List<PointsDetailBean.ScoreListBean> items;
	public Context context;
	public View.OnClickListener itemClickListener;
	public final int viewTypeEmpty = 0;
	public final int viewTypeItem  = 1;


	public void setItemClickListener(View.OnClickListener listener) {
		itemClickListener = listener;
	}

	public PointsDetailAdapter(Context context, List<PointsDetailBean.ScoreListBean> items) {
		this.items = items;
		this.context = context;
	}

	/**
	 * Creates the list on first use. A null argument adds nothing.
	 */
	public void appendItems(List<PointsDetailBean.ScoreListBean> items) {
		if (this.items == null) {
			this.items = new ArrayList<>();
		}
		if (items != null) {
			this.items.addAll(items);
		}
		notifyDataSetChanged();
	}

	@Override
	public int getItemCount() {
		// Returns 1 rather than 0 for a null or empty list so the empty row appears. For example,
		// 0 items give 1 row and 5 items give 5 rows.
		return (items != null && items.size() > 0) ? items.size() : 1;
	}

	@Override
	public int getItemViewType(int position) {
		if (items != null && items.size() > 0) {
			return viewTypeItem;
		}
		return viewTypeEmpty;
	}

	@Override
	public void onBindViewHolder(@NonNull RecyclerView.ViewHolder viewHolder, int i) {
		// 列表为空时只显示一个空视图
		int viewType = getItemViewType(i);
		if (viewType == viewTypeEmpty) {
			((EmptyViewHolder) viewHolder).inviterView.setOnClickListener(itemClickListener);
		} else {
			PointsViewHolder pointsDetailViewHolder = (PointsViewHolder) viewHolder;
			pointsDetailViewHolder.nameView.setText(items.get(i).getEvent_name());
			 // Status 2 shows the score as a gain, with a leading "+ " in color_d95348. Any other
			 // status shows "- " in sp_color_more_title.
			 if(items.get(i).getStatus() == 2) {
				pointsDetailViewHolder.scoreView.setText("+ " + items.get(i).getScore());
				 pointsDetailViewHolder.scoreView.setTextColor(context.getResources().getColor(R.color.color_d95348));
			} else {
				 pointsDetailViewHolder.scoreView.setTextColor(context.getResources().getColor(R.color.sp_color_more_title));
				pointsDetailViewHolder.scoreView.setText("- "+items.get(i).getScore());
			}
			pointsDetailViewHolder.dateView.setText(items.get(i).getDate());
		}
	}

	@NonNull
	@Override
	public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {
		// The view type from getItemViewType picks the layout: empty_share for the empty row,
		// points_detail_list_item otherwise.
		if (i == viewTypeEmpty) {
			View v = LayoutInflater.from(context)
					.inflate(R.layout.empty_share, viewGroup, false);
			return new EmptyViewHolder(v);

		} else {
			View v = LayoutInflater.from(context)
					.inflate(R.layout.points_detail_list_item, viewGroup, false);
			return new PointsViewHolder(v);
		}

	}

	public void setItems(List<PointsDetailBean.ScoreListBean> scorelist) {

		if (items == null) {
			items = new ArrayList<>();
		}
		// Contents are cleared even when scorelist is null, so passing null empties the list and
		// brings back the empty row.
		items.clear();
		if (scorelist != null) {
			items.addAll(scorelist);
		}
		notifyDataSetChanged();
	}

	public List<PointsDetailBean.ScoreListBean> getItems() {
		// Never returns null; it creates an empty list if none exists yet.
		if (items == null) {
			items = new ArrayList<>();
		}
		return items;
	}

	public class PointsViewHolder extends RecyclerView.ViewHolder {
		public TextView nameView;
		public TextView scoreView;
		public TextView dateView;

		public PointsViewHolder(@NonNull View itemView) {
			super(itemView);
			nameView = itemView.findViewById(R.id.point_name);
			// The score is shown in the point_time view. Its text size is set to 18 here and the
			// date view is forced visible, which overrides the layout for both.
			scoreView = itemView.findViewById(R.id.point_time);
			dateView = itemView.findViewById(R.id.point_data);

			scoreView.setTextSize(18);
			dateView.setVisibility(View.VISIBLE);

		}
	}
	public class EmptyViewHolder extends RecyclerView.ViewHolder {

		public TextView inviterView;

		public EmptyViewHolder(View v) {
			super(v);
			inviterView = v.findViewById(R.id.detail_inviter);
		}

	}
}
