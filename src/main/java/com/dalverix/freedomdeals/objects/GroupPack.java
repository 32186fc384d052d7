/*
 * Loads a branding pack from a DataBag. For each image it decodes cached bytes or downloads the
 * image from a fixed host and caches PNG bytes, and it also copies text settings. toBundle writes
 * the URLs, bytes and strings back so later loads skip downloads. bundle and listener must be set
 * before load. load runs the images in a fixed order; any failed image goes through
 * dispatchResult, which retries the whole pass or, after too many failures, reports a timeout.
 * Results reach the listener on the current activity's UI thread.
 */
package com.dalverix.freedomdeals.objects;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.dalverix.freedomdeals.AccessActivity;
import com.dalverix.freedomdeals.net.DataBag;
import com.dalverix.freedomdeals.ui.BitmapDownloader;

import java.io.ByteArrayOutputStream;
import java.io.Serializable;

public final class GroupPack implements Serializable {

	/**
	 * loading is cleared only after a full pass succeeds. While it stays true, dispatchResult
	 * treats a call as a failure and retries. loaded is false after a missing download or a
	 * timeout, and true after success.
	 */
	public boolean loading;
	public boolean loaded;
	public GroupPackListener listener;
	/**
	 * Source of every value that loadImages reads. It is read again from the start on each retry.
	 */
	public DataBag bundle;

	/**
	 * Each image has three fields: the decoded Bitmap, the relative URL under the fixed host, and
	 * the PNG bytes that toBundle stores.
	 */
	public Bitmap titleImage;
	public String titleImageUrl;
	public byte[] titleData;

	public Bitmap bgImage;
	public String bgImageUrl;
	public byte[] bgData;

	public Bitmap splashImage;
	public String splashImageUrl;
	public byte[] splashData;

	public Bitmap tintTopImage;
	public String tintTopImageUrl;
	public byte[] tintTopData;

	public Bitmap tintBotImage;
	public String tintBotImageUrl;
	public byte[] tintBotData;

	public String info;
	public String name;
	public String version;

	// Pin locator image, cached locally
	public Bitmap pinImage;
	public String pinImageUrl;
	public byte[] pinImageData;

	public Bitmap rewardsPinImage;
	public String rewardsPinImageUrl;
	public byte[] rewardsPinImageData;

	// Startup text field with repeat count
	public String startupText;
	public int startupTextRepeatCount;

	// Default initial coupon appearance can be configured
	public String defaultCouponType;

	// Reward help parameters
	public Bitmap rewardMerchantImage;
	public String rewardMerchantImageUrl;
	public byte[] rewardMerchantImageData;
	public Bitmap rewardRedeemButton;
	public String rewardRedeemButtonUrl;
	public byte[] rewardRedeemButtonData;
	public Bitmap rewardCouponBorder;
	public String rewardCouponBorderImageUrl;
	public byte[] rewardCouponBorderData;
	public String redeemPopupText;
	public String detailsPopupText;
	public String programBrandTitle;
	public String programLogoUrl;
	public String helpUrl;
	public String websiteUrl;
	public String registerHelpUrl;
	/**
	 * Counts retries for the current load. load resets it, and dispatchResult stops retrying once
	 * it exceeds 5.
	 */
	int retryCount;

	public GroupPack() {

	}

	// region Methods

	// Resets the retry counter and loads the images
	public final void load() {
		// Reset first so a reload gets the full number of retries again.
		retryCount = 0;
		loadImages();
	}

	/**
	 * Called after every pass, whether it succeeded or failed. Retries call loadImages directly on
	 * the same thread, so each retry adds a level of recursion.
	 */
	private void dispatchResult() {
		// Success path: loadImages cleared loading just before calling this method.
		if (!loading) {

			AccessActivity.instance.getCurrentActivity().runOnUiThread(
					new GroupPackLoadedNotifier(this, this));

		} else {
			// The count reaches 6 after six retries, so the seventh failed pass overall ends in a
			// timeout. Tracing it: failures at counts 0 through 5 retry, and the failure at count
			// 6 reports a timeout.
			if (retryCount > 5) {
				this.loaded = false;
				AccessActivity.instance.getCurrentActivity().runOnUiThread(
						new GroupPackTimeoutNotifier(this, this));
			} else {
				retryCount++;
				loadImages();
			}
		}
	}

	/**
	 * The first five images (title, background, splash, top tint and bottom tint) are downloaded
	 * whenever their bytes are missing. The later images are fetched only when their URL key
	 * exists. Each retry starts again from the title image. Images downloaded in an earlier
	 * attempt are downloaded again unless the bundle already held their bytes.
	 */
	private void loadImages() {
		// ====================================================================
		// Title image bitmaps to ready base arrays and images

		titleData = (byte[]) bundle.fetch("titleData");

		// Cached bytes are used without any network access; only the Bitmap is rebuilt.
		if (titleData != null) {
			titleImage = BitmapFactory.decodeByteArray(titleData, 0,
					titleData.length);
		} else {
			titleImageUrl = (String) bundle.fetch("titleImageURL");
			titleImage = BitmapDownloader
					.download("http://images.example" + titleImageUrl);

			// A failed download leaves the Bitmap null. The compress call below then throws, and
			// the catch sends control to dispatchResult for a retry.
			if (titleImage == null) {
				this.loaded = false;
			}

			try {
				ByteArrayOutputStream stream = new ByteArrayOutputStream();
				// The PNG format at quality 100 is lossless, so the cached bytes rebuild the same
				// pixels on the next load.
				titleImage.compress(Bitmap.CompressFormat.PNG, 100, stream);
				titleData = stream.toByteArray();
				stream.close();
			} catch (Exception ex) {
				// The return is required. Without it, the rest of this pass would continue after a
				// retry or the notifier had already been scheduled.
				dispatchResult();
				return;
			}
		}

		// ====================================================================
		// Background image bitmaps to ready base arrays and images

		bgData = (byte[]) bundle.fetch("bgData");

		if (bgData != null) {
			bgImage = BitmapFactory.decodeByteArray(bgData, 0, bgData.length);
		} else {
			bgImageUrl = (String) bundle.fetch("bgImageURL");
			bgImage = BitmapDownloader.download("http://images.example"
					+ bgImageUrl);
			if (bgImage == null) {
				this.loaded = false;
			}

			try {
				ByteArrayOutputStream stream = new ByteArrayOutputStream();
				bgImage.compress(Bitmap.CompressFormat.PNG, 100, stream);
				bgData = stream.toByteArray();
				stream.close();
			} catch (Exception ex) {
				dispatchResult();
				return;
			}

		}

		// ====================================================================
		// Startup splash image bitmaps to ready base arrays and images

		splashData = (byte[]) bundle.fetch("splashData");

		if (splashData != null) {
			splashImage = BitmapFactory.decodeByteArray(splashData, 0,
					splashData.length);
		} else {
			splashImageUrl = (String) bundle.fetch("splashImageURL");
			splashImage = BitmapDownloader.download("http://images.example"
					+ splashImageUrl);

			if (splashImage == null) {
				this.loaded = false;
			}

			try {
				ByteArrayOutputStream stream = new ByteArrayOutputStream();
				splashImage.compress(Bitmap.CompressFormat.PNG, 100, stream);
				splashData = stream.toByteArray();
				stream.close();
			} catch (Exception ex) {
				dispatchResult();
				return;
			}
		}

		// ====================================================================
		// Top tint image bitmaps to ready base arrays and images

		tintTopData = (byte[]) bundle.fetch("tintTopData");

		if (tintTopData != null) {
			tintTopImage = BitmapFactory.decodeByteArray(tintTopData, 0,
					tintTopData.length);
		} else {
			tintTopImageUrl = (String) bundle.fetch("tintTopImageURL");
			tintTopImage = BitmapDownloader.download("http://images.example"
					+ tintTopImageUrl);
			if (tintTopImage == null) {
				this.loaded = false;
			}

			try {
				ByteArrayOutputStream stream = new ByteArrayOutputStream();
				tintTopImage.compress(Bitmap.CompressFormat.PNG, 100, stream);
				tintTopData = stream.toByteArray();
				stream.close();
			} catch (Exception ex) {
				dispatchResult();
				return;
			}
		}

		// ====================================================================
		// Bottom tint image bitmaps to ready base arrays and images

		tintBotData = (byte[]) bundle.fetch("tintBotData");

		if (tintBotData != null) {
			tintBotImage = BitmapFactory.decodeByteArray(tintBotData, 0,
					tintBotData.length);
		} else {
			tintBotImageUrl = (String) bundle.fetch("tintBotImageURL");
			tintBotImage = BitmapDownloader.download("http://images.example"
					+ tintBotImageUrl);
			if (tintBotImage == null) {
				this.loaded = false;
			}

			try {
				ByteArrayOutputStream stream = new ByteArrayOutputStream();
				tintBotImage.compress(Bitmap.CompressFormat.PNG, 100, stream);
				tintBotData = stream.toByteArray();
				stream.close();
			} catch (Exception ex) {
				dispatchResult();
				return;
			}
		}

		// ============================================================
		// Info, name and version strings

		info = (String) bundle.fetch("info");
		name = (String) bundle.fetch("name");
		version = (String) bundle.fetch("version");

		// Pin locator image, only downloaded when a URL is given
		pinImageData = (byte[]) bundle.fetch("pinImageData");

		if (pinImageData != null) {
			pinImage = BitmapFactory.decodeByteArray(pinImageData, 0,
					pinImageData.length);
		} else {
			// These optional images are skipped entirely when no URL is given. Their fields then
			// stay null, and toBundle omits them.
			if (bundle.fetch("pinImageURL") != null) {
				pinImageUrl = (String) bundle.fetch("pinImageURL");
				pinImage = BitmapDownloader.download("http://images.example"
						+ pinImageUrl);
				if (pinImage == null) {
					this.loaded = false;
				}

				try {
					ByteArrayOutputStream stream = new ByteArrayOutputStream();
					pinImage.compress(Bitmap.CompressFormat.PNG, 100, stream);
					pinImageData = stream.toByteArray();
					stream.close();
				} catch (Exception ex) {
					dispatchResult();
					return;
				}
			}
		}

		rewardsPinImageData = (byte[]) bundle.fetch("rewardsPinImageData");

		if (rewardsPinImageData != null) {
			rewardsPinImage = BitmapFactory.decodeByteArray(rewardsPinImageData,
					0, rewardsPinImageData.length);
		} else {
			if (bundle.fetch("rewardsPinImageURL") != null) {
				rewardsPinImageUrl = (String) bundle.fetch("rewardsPinImageURL");
				rewardsPinImage = BitmapDownloader
						.download("http://images.example"
								+ rewardsPinImageUrl);

				if (rewardsPinImage == null) {
					this.loaded = false;
				}

				try {
					ByteArrayOutputStream stream = new ByteArrayOutputStream();
					rewardsPinImage.compress(Bitmap.CompressFormat.PNG, 100,
							stream);
					rewardsPinImageData = stream.toByteArray();
					stream.close();
				} catch (Exception ex) {
					dispatchResult();
					return;
				}
			}

		}

		// Startup text field with repeat count
		startupText = (String) bundle.fetch("startupText");
		String repeatCount = (String) bundle.fetch("startupTextRepeatCount");

		if (repeatCount != null) {
			// A non-numeric count throws NumberFormatException here. This is outside any catch, so
			// it escapes load with no retry and no listener call.
			this.startupTextRepeatCount = Integer.parseInt(repeatCount);
		} else {
			this.startupTextRepeatCount = 0;
		}

		// Default initial coupon appearance can be configured
		defaultCouponType = (String) bundle.fetch("defaultCouponType");

		// Setup help params
		helpUrl = (String) bundle.fetch("helpUrl");
		registerHelpUrl = (String) bundle.fetch("registerHelpUrl");

		rewardMerchantImageData = (byte[]) bundle
				.fetch("rewardMerchantImageData");

		if (rewardMerchantImageData != null) {
			rewardMerchantImage = BitmapFactory.decodeByteArray(
					rewardMerchantImageData, 0, rewardMerchantImageData.length);
		} else {
			if (bundle.fetch("rewardMerchantImageURL") != null) {
				rewardMerchantImageUrl = (String) bundle
						.fetch("rewardMerchantImageURL");
				rewardMerchantImage = BitmapDownloader
						.download("http://images.example"
								+ rewardMerchantImageUrl);

				if (rewardMerchantImage == null) {
					this.loaded = false;
				}

				try {
					ByteArrayOutputStream stream = new ByteArrayOutputStream();
					rewardMerchantImage.compress(Bitmap.CompressFormat.PNG,
							100, stream);
					rewardMerchantImageData = stream.toByteArray();
					stream.close();
				} catch (Exception ex) {
					dispatchResult();
					return;
				}
			}

		}

		rewardRedeemButtonData = (byte[]) bundle.fetch("rewardRedeemButtonData");

		if (rewardRedeemButtonData != null) {
			rewardRedeemButton = BitmapFactory.decodeByteArray(
					rewardRedeemButtonData, 0, rewardRedeemButtonData.length);
		} else {
			if (bundle.fetch("rewardRedeemButtonURL") != null) {
				rewardRedeemButtonUrl = (String) bundle
						.fetch("rewardRedeemButtonURL");
				rewardRedeemButton = BitmapDownloader
						.download("http://images.example"
								+ rewardRedeemButtonUrl);

				if (rewardRedeemButton == null) {
					this.loaded = false;
				}

				try {
					ByteArrayOutputStream stream = new ByteArrayOutputStream();
					rewardRedeemButton.compress(Bitmap.CompressFormat.PNG,
							100, stream);
					rewardRedeemButtonData = stream.toByteArray();
					stream.close();
				} catch (Exception ex) {
					dispatchResult();
					return;
				}
			}

		}

		rewardCouponBorderData = (byte[]) bundle
				.fetch("rewardCouponBorderData");

		if (rewardCouponBorderData != null) {
			rewardCouponBorder = BitmapFactory.decodeByteArray(
					rewardCouponBorderData, 0, rewardCouponBorderData.length);
		} else {
			if (bundle.fetch("rewardCouponBorderImageURL") != null) {
				rewardCouponBorderImageUrl = (String) bundle
						.fetch("rewardCouponBorderImageURL");
				rewardCouponBorder = BitmapDownloader
						.download("http://images.example"
								+ rewardCouponBorderImageUrl);

				if (rewardCouponBorder == null) {
					this.loaded = false;
				}

				try {
					ByteArrayOutputStream stream = new ByteArrayOutputStream();
					rewardCouponBorder.compress(Bitmap.CompressFormat.PNG,
							100, stream);
					rewardCouponBorderData = stream.toByteArray();
					stream.close();
				} catch (Exception ex) {
					dispatchResult();
					return;
				}
			}
		}

		detailsPopupText = (String) bundle.fetch("detailsPopupText");
		redeemPopupText = (String) bundle.fetch("redeemPopupText");

		programBrandTitle = (String) bundle.fetch("programBrandTitle");
		programLogoUrl = (String) bundle.fetch("programLogoURL");
		websiteUrl = (String) bundle.fetch("websiteUrl");

		// Reached only when every image step completed. Setting loading to false makes
		// dispatchResult take the success branch.
		loading = false;
		loaded = true;

		dispatchResult();
	}

	// endregion

	// region Data

	// Convert image URLs, image data and strings into a DataBag
	public final DataBag toBundle() {
		// Stores the URLs and their PNG bytes together, so a pack rebuilt from this bag loads from
		// the bytes and skips downloading. The Bitmaps, listener and load flags are not written.
		DataBag out = new DataBag();

		if (titleImageUrl != null) {
			out.put(titleImageUrl, "titleImageURL");
		}
		if (titleData != null) {
			out.put(titleData, "titleData");
		}
		if (bgImageUrl != null) {
			out.put(bgImageUrl, "bgImageURL");
		}
		if (bgData != null) {
			out.put(bgData, "bgData");
		}
		if (splashImageUrl != null) {
			out.put(splashImageUrl, "splashImageURL");
		}
		if (splashData != null) {
			out.put(splashData, "splashData");
		}
		if (tintTopImageUrl != null) {
			out.put(tintTopImageUrl, "tintTopImageURL");
		}
		if (tintTopData != null) {
			out.put(tintTopData, "tintTopData");
		}
		if (tintBotImageUrl != null) {
			out.put(tintBotImageUrl, "tintBotImageURL");
		}
		if (tintBotData != null) {
			out.put(tintBotData, "tintBotData");
		}

		if (info != null) {
			out.put(info, "info");
		}
		if (name != null) {
			out.put(name, "name");
		}
		if (version != null) {
			out.put(version, "version");
		}

		// Custom pin icon used for locator mode
		if (pinImageUrl != null) {
			out.put(pinImageUrl, "pinImageURL");
		}

		if (pinImageData != null) {
			out.put(pinImageData, "pinImageData");
		}

		// Same as above, custom pin for reward locations
		if (rewardsPinImageUrl != null) {
			out.put(rewardsPinImageUrl, "rewardsPinImageURL");
		}

		if (rewardsPinImageData != null) {
			out.put(rewardsPinImageData, "rewardsPinImageData");
		}

		// Startup text field with repeat count
		if (startupText != null) {
			out.put(startupText, "startupText");
		}

		// Always written, so a zero count is still read back as 0.
		out.put("" + startupTextRepeatCount, "startupTextRepeatCount");

		// Default initial coupon appearance can be configured
		if (defaultCouponType != null) {
			out.put(defaultCouponType, "defaultCouponType");
		}

		if (helpUrl != null) {
			out.put(helpUrl, "helpUrl");
		}

		if (registerHelpUrl != null) {
			out.put(registerHelpUrl, "registerHelpUrl");
		}

		if (rewardMerchantImageUrl != null) {
			out.put(rewardMerchantImageUrl, "rewardMerchantImageURL");
		}

		if (rewardMerchantImageData != null) {
			out.put(rewardMerchantImageData, "rewardMerchantImageData");
		}

		if (rewardRedeemButtonUrl != null) {
			out.put(rewardRedeemButtonUrl, "rewardRedeemButtonURL");
		}

		if (rewardRedeemButtonData != null) {
			out.put(rewardRedeemButtonData, "rewardRedeemButtonData");
		}

		if (rewardCouponBorderImageUrl != null) {
			out.put(rewardCouponBorderImageUrl, "rewardCouponBorderImageURL");
		}

		if (rewardCouponBorderData != null) {
			out.put(rewardCouponBorderData, "rewardCouponBorderData");
		}

		if (redeemPopupText != null) {
			out.put(redeemPopupText, "redeemPopupText");
		}

		if (detailsPopupText != null) {
			out.put(detailsPopupText, "detailsPopupText");
		}

		if (programBrandTitle != null) {
			out.put(programBrandTitle, "programBrandTitle");
		}

		if (programLogoUrl != null) {
			out.put(programLogoUrl, "programLogoURL");
		}

		if (websiteUrl != null) {
			out.put(websiteUrl, "websiteUrl");
		}

		return out;
	}

	// endregion
}
