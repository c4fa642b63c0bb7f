/*
 * Holds one product shown in the support dialog as plain values, fixed at construction.
 */
package ralsavel.rebootie.infinity.vk.com.schedulerestart.model;

/**
 * One product in the support dialog. The price is display text only.
 */
public class Donation {

	private String title;
	private String productId;
	private String adsMessage;
	private String price;
	private int imageRes;

	/**
	 * Values are stored exactly as passed, with no null or format checks, so price appears as
	 * given, for example "$2.95".
	 */
	public Donation(String title, String productId, String adsMessage, String price, int imageRes) {
		this.title = title;
		this.productId = productId;
		this.adsMessage = adsMessage;
		this.price = price;
		this.imageRes = imageRes;
	}

	public String getTitle() {
		return title;
	}

	public String getAdsMessage() {
		return adsMessage;
	}

	public String getPrice() {
		return price;
	}

	public int getImageRes() {
		return imageRes;
	}
}
