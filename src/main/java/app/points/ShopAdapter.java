/*
 * Shows shop goods in a RecyclerView, each row with a title, remaining count, score cost, picture
 * and an exchange button. The button carries its goods bean as its tag, so the listener set
 * through setItemClickListener can tell which item was pressed. setGoods swaps in a whole new
 * list, and updateGiftNum copies a new remaining count into the matching bean before redrawing.
 */
package app.points;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.zaldenia.sdk.R;
import com.zaldenia.sdk.bean.ShopInfoBean;
import com.zaldenia.sdk.common.util.GlideImageUtils;

import java.util.List;

public class ShopAdapter extends RecyclerView.Adapter {

	public Context context;
	public List<ShopInfoBean.GoodsListBean> goods;
	public View.OnClickListener itemClickListener;


	public void setItemClickListener(View.OnClickListener listener) {
		itemClickListener = listener;
	}

	public ShopAdapter(Context context, List<ShopInfoBean.GoodsListBean> goods) {
		this.goods = goods;
		this.context = context;
	}

	@Override
	public int getItemCount() {
		// A null list shows no rows.
		return goods == null ? 0 : goods.size();
	}

	@Override
	public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int i) {

		ShopViewHolder shopViewHolder = (ShopViewHolder) holder;

		// Each bind writes the row index into the bean, so the bean's positionId follows its
		// current place in the list.
		goods.get(i).setPositionId(i);

		shopViewHolder.titleView.setText(goods.get(i).getTitle());
		// A show_num of 1 shows the remaining-count view; its text is built in either case.
		if (goods.get(i).getShow_num() == 1) {
			shopViewHolder.numView.setVisibility(View.VISIBLE);
		} else {
			shopViewHolder.numView.setVisibility(View.GONE);
		}
		shopViewHolder.numView.setText(context.getResources().getString(R.string.remain_str) +" " + goods.get(i).getGift_num()+" "+context.getResources().getString(R.string.number_str));
		shopViewHolder.scoreView.setText(goods.get(i).getNeed_score()+" "+context.getResources().getString(R.string.integral_str));
		GlideImageUtils.GLIDE.imageLoad(context, shopViewHolder.imageView, goods.get(i).getPicture_link());
		shopViewHolder.buyButton.setTag(goods.get(i));

		// When the count is 0 and shown, only the background changes; the listener below is still
		// attached.
		if (goods.get(i).getGift_num() == 0 && goods.get(i).getShow_num() == 1) {
			shopViewHolder.buyButton.setBackgroundResource(R.drawable.sp_button_send_bg_unclickable);
		} else {
			shopViewHolder.buyButton.setBackgroundResource(R.drawable.sp_button_exchage);
		}

		// Without a listener set, this method attaches none to the button.
		if (itemClickListener != null) {
			shopViewHolder.buyButton.setOnClickListener(itemClickListener);
		}

	}

	@NonNull
	@Override
	public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {

		View v = LayoutInflater.from(context)
				.inflate(R.layout.points_item, null);
		return new ShopViewHolder(v);


	}

	public void setGoods(List<ShopInfoBean.GoodsListBean> list) {
		// Keeps the caller's list itself, not a copy.
		goods = list;
		notifyDataSetChanged();
	}

	public void updateGiftNum(ShopInfoBean.GoodsListBean exchange) {

		// goods must be non-null here. Only the first bean whose gift id equals the given one is
		// updated, and TextUtils.equals also counts two null ids as equal. With no match, the list
		// is just redrawn.
		for (ShopInfoBean.GoodsListBean g : goods) {
			if (TextUtils.equals(g.getGift_id(), exchange.getGift_id())) {
				g.setGift_num(exchange.getGift_num());
				break;
			}
		}

		notifyDataSetChanged();
	}

	public class ShopViewHolder extends RecyclerView.ViewHolder {

		public TextView titleView;
		public TextView numView;
		public TextView scoreView;
		public TextView buyButton;
		public ImageView imageView;

		public ShopViewHolder(@NonNull View itemView) {
			super(itemView);

			titleView = itemView.findViewById(R.id.point_title);
			numView = itemView.findViewById(R.id.point_num);
			scoreView = itemView.findViewById(R.id.points_score);
			buyButton = itemView.findViewById(R.id.shop_buy);
			imageView = itemView.findViewById(R.id.points_image);

		}
	}
}
