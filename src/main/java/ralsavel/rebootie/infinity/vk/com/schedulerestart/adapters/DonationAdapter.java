/*
 * Shows a list of Donation items as RecyclerView rows with a title, image, price and ads message.
 * Row taps are reported to an optional OnDonationClickListener. The click handler is attached once
 * per view holder and finds the tapped item by its current adapter position.
 */
package ralsavel.rebootie.infinity.vk.com.schedulerestart.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

import ralsavel.rebootie.infinity.vk.com.schedulerestart.R;
import ralsavel.rebootie.infinity.vk.com.schedulerestart.model.Donation;

public class DonationAdapter extends RecyclerView.Adapter<DonationAdapter.DonationViewHolder> {

	private List<Donation> donations;
	private Context context;

	private OnDonationClickListener listener;

	public interface OnDonationClickListener {
		/**
		 * The row click handler passes the item's title as productId.
		 */
		void onDonationClick(String productId, int position);
	}

	public DonationAdapter(Context context, List<Donation> donations) {
		this.context = context;
		this.donations = donations;
	}

	@Override
	public int getItemCount() {
		return donations.size();
	}

	@Override
	public void onBindViewHolder(DonationViewHolder holder, int position) {
		holder.titleView.setText(donations.get(position).getTitle());
		holder.imageView.setImageResource(donations.get(position).getImageRes());
		holder.priceView.setText(donations.get(position).getPrice());
		holder.adsMessageView.setText(donations.get(position).getAdsMessage());
	}

	/**
	 * Can be set or replaced at any time, because each click reads the field. Until it is set,
	 * taps are ignored.
	 */
	public void setOnItemClickListener(OnDonationClickListener listener) {
		this.listener = listener;
	}

	@Override
	public DonationViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		View v = LayoutInflater.from(context).inflate(R.layout.row_donation_item, parent, false);

		return new DonationViewHolder(v);
	}

	/**
	 * This class is inner, not static, so the click handler can read the adapter's donations list
	 * and listener.
	 */
	class DonationViewHolder extends RecyclerView.ViewHolder {

		TextView titleView, priceView, adsMessageView;
		ImageView imageView;

		DonationViewHolder(View root) {
			super(root);
			titleView = root.findViewById(R.id.tvProduct_item_title);
			imageView = root.findViewById(R.id.ivProduct_item_Image);
			priceView = root.findViewById(R.id.tvPrice);
			adsMessageView = root.findViewById(R.id.tvAdsMessage);

			root.setOnClickListener(v -> {
				int position = getAdapterPosition();

				// Skips taps on a row with no position, such as one being removed, and taps made
				// before a listener is set.
				if (position != RecyclerView.NO_POSITION && listener != null) {
					listener.onDonationClick(donations.get(position).getTitle(), position);
				}
			});
		}
	}
}
