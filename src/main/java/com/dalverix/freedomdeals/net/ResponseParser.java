/*
 * Turns streamed XML events into a list of model objects. onStartElement opens a fresh results
 * list at each response root and a fresh DataBag at each record element, and onCharacters
 * accumulates text. onEndElement converts a finished record into its model and appends it to
 * results, or stores a leaf's decoded text in the current DataBag under the tag name. Between the
 * start and end of a FavoritesEntry, nested Merchant and Offer records go into that favorite
 * rather than into results. RespStatus, Total and error-response set the status and count fields
 * instead of bag entries.
 */
package com.dalverix.freedomdeals.net;

import android.text.Html;

import com.dalverix.freedomdeals.AccessActivity;
import com.dalverix.freedomdeals.objects.AccessToken;
import com.dalverix.freedomdeals.objects.Coupon;
import com.dalverix.freedomdeals.objects.Deal;
import com.dalverix.freedomdeals.objects.FavoriteMerchant;
import com.dalverix.freedomdeals.objects.GroupPack;
import com.dalverix.freedomdeals.objects.MemberProfile;
import com.dalverix.freedomdeals.objects.MerchantLocation;
import com.dalverix.freedomdeals.objects.OfferData;
import com.dalverix.freedomdeals.objects.OfferDetails;
import com.dalverix.freedomdeals.objects.RedemptionInfo;
import com.dalverix.freedomdeals.utils.CommonUtils;

import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.Date;

public final class ResponseParser implements XmlListener {
	/**
	 * Holds the most recent exception reported through onError; an earlier one is overwritten.
	 */
	private Exception error;
	DataBag element;

	/**
	 * Text is not cleared when an element starts, so a leaf's text also includes whitespace left
	 * since the previous element ended.
	 */
	StringBuffer text = new StringBuffer();
	/**
	 * Stays 0 until a RespStatus or error-response element is seen.
	 */
	public int responseStatus = 0;
	public int total;
	public ArrayList results;
	/**
	 * Non-null only inside a FavoritesEntry, which routes Merchant and Offer records into it.
	 */
	FavoriteMerchant favorite;

	@Override
	public final void onStartElement(final String name) {
		if (name.compareTo("oauth-tokens") == 0) {
			results = new ArrayList();
		}
		if (name.compareTo("oauth-token") == 0) {
			element = new DataBag();
		}
		// This element is both the container and the record, so it opens the list and the bag
		// together.
		if (name.compareTo("redeem-instructions") == 0) {
			results = new ArrayList();
			element = new DataBag();
		}

		if (name.compareTo("RegisterResponse") == 0
				|| name.compareTo("LoginResponse") == 0
				|| name.compareTo("GetMerchantsResponse") == 0
				|| name.compareTo("GetOffersResponse") == 0
				|| name.compareTo("GetDataResponse") == 0
				|| name.compareTo("GetMessagesResponse") == 0
				|| name.compareTo("GetCategoriesResponse") == 0
				|| name.compareTo("ProfileResponse") == 0
				|| name.compareTo("SetFavoritesResponse") == 0
				|| name.compareTo("GetShowcaseResponse") == 0
				|| name.compareTo("GetFavoritesResponse") == 0
				|| name.compareTo("DeleteFavoritesResponse") == 0
				|| name.compareTo("SetSavingsResponse") == 0
				|| name.compareTo("RedeemOfferResponse") == 0
				|| name.compareTo("GetSavingsResponse") == 0
				|| name.compareTo("LikeResponse") == 0) {
			// Each response root replaces the list, so results holds only records of the latest
			// response.
			results = new ArrayList();
		}

		if (name.compareTo("Member") == 0 || name.compareTo("Merchant") == 0
				|| name.compareTo("Offer") == 0
				|| name.compareTo("GroupPack") == 0
				|| name.compareTo("Message") == 0
				|| name.compareTo("Showcase") == 0
				|| name.compareTo("Category") == 0
				|| name.compareTo("savingsEntry") == 0) {
			element = new DataBag();
		} else if (name.compareTo("FavoritesEntry") == 0) {
			favorite = new FavoriteMerchant();
			element = new DataBag();
		}
		System.out.println("Processing Element: " + name);
	}

	@Override
	public final void onCharacters(final String value) {
		text.append(value);
	}

	@Override
	public final void onEndElement(final String name) {
		if (name.compareTo("oauth-tokens") == 0
				|| name.compareTo("RegisterResponse") == 0
				|| name.compareTo("LoginResponse") == 0
				|| name.compareTo("GetMerchantsResponse") == 0
				|| name.compareTo("GetOffersResponse") == 0
				|| name.compareTo("GetDataResponse") == 0
				|| name.compareTo("GetShowcaseResponse") == 0
				|| name.compareTo("GetMessagesResponse") == 0
				|| name.compareTo("GetCategoriesResponse") == 0
				|| name.compareTo("ProfileResponse") == 0
				|| name.compareTo("GetFavoritesResponse") == 0
				|| name.compareTo("SetFavoritesResponse") == 0
				|| name.compareTo("DeleteFavoritesResponse") == 0
				|| name.compareTo("SetSavingsResponse") == 0
				|| name.compareTo("RedeemOfferResponse") == 0
				|| name.compareTo("GetSavingsResponse") == 0
				|| name.compareTo("LikeResponse") == 0) {
			// container elements leave the collected text as it is
			return;
		} else if (name.compareTo("Member") == 0) {
			final MemberProfile profile = new MemberProfile();
			profile.fromMap(element);
			results.add(profile);
			element = null;
		} else if (name.compareTo("Category") == 0) {
			final OfferData cat = new OfferData();
			cat.categoryId = (String) element.fetch("categoryIdentifier");
			cat.categoryName = (String) element.fetch("categoryName");
			cat.logoPath = (String) element.fetch("categoryLogo");
			cat.showcaseId = (String) element.fetch("showcaseIdentifier");
			// Categories built here never carry a tag.
			cat.tag = null;
			String s = (String) element.fetch("totalMerchants");
			if (s != null) {
				// A non-numeric count throws NumberFormatException out of this method; only
				// savingsAmount below is guarded.
				cat.merchantCount = Integer.parseInt(s);
			}
			s = (String) element.fetch("totalBrands");
			if (s != null) {
				cat.brandCount = Integer.parseInt(s);
			}

			results.add(cat);
			element = null;
		} else if (name.compareTo("Merchant") == 0) {
			final MerchantLocation merchant = new MerchantLocation();
			merchant.fromMap(element);
			if (favorite != null) {
				// Inside a favorite, a second Merchant in the same entry replaces the first.
				favorite.merchant = merchant;
			} else {
				results.add(merchant);
			}
			element = null;
		} else if (name.compareTo("Offer") == 0) {
			final Coupon coup = new Coupon();
			coup.fromBundle(element);
			if (favorite != null) {
				if (favorite.coupons == null) {
					// The coupons list is created on the first Offer of the entry.
					favorite.coupons = new ArrayList();
				}
				favorite.coupons.add(coup);
			} else {
				results.add(coup);
			}
			element = null;
		} else if (name.compareTo("GroupPack") == 0) {
			final GroupPack pack = new GroupPack();
			pack.bundle = element;
			results.add(pack);
			element = null;
		} else if (name.compareTo("Showcase") == 0) {
			// Showcase records are added as the raw DataBag, not converted to a model.
			results.add(element);
			element = null;
		} else if (name.compareTo("Message") == 0) {
			// A message is a Deal: title = body text, category = heading, subtitle (URL) and banner
			// (package or phone) = payload, footer = button text.
			Deal msg = new Deal();
			String s = (String) element.fetch("MessageIdentifier");
			if (s != null) {
				msg.messageId = Integer.parseInt(s);
			}
			msg.title = (String) element.fetch("MessageBody");
			if (msg.title != null) {
				// fromHtml turns the HTML body into plain text, dropping its tags.
				msg.title = Html.fromHtml(msg.title).toString();
			}
			s = (String) element.fetch("MessageAction");
			if (s != null) {
				msg.action = Integer.parseInt(s);
			}
			msg.footer = (String) element.fetch("ButtonText");
			msg.imageUrl = (String) element.fetch("ImageURL");
			msg.subtitle = msg.banner = (String) element.fetch("MessagePayload");
			msg.category = (String) element.fetch("MessageTitle");
			results.add(msg);
			element = null;
		} else if (name.compareTo("savingsEntry") == 0) {
			OfferDetails savings = new OfferDetails();
			String s = (String) element.fetch("offerIdentifier");
			if (s != null) {
				savings.offerId = Integer.parseInt(s);
			}
			s = (String) element.fetch("locationId");
			if (s != null) {
				savings.locationId = Integer.parseInt(s);
			}
			s = (String) element.fetch("savingsAmount");
			if (s != null) {
				try {
					// A bad amount is only printed, and savedAmount keeps its default.
					savings.savedAmount = Float.parseFloat(s);
				} catch (Exception e) {
					System.out.println("number not parsable" + s);
				}
			}
			savings.locationName = (String) element.fetch("locationName");
			savings.offerDescription = (String) element.fetch("description");
			savings.logoPath = (String) element.fetch("defaultLogoName");
			// The logo path is encoded; the list adapter puts the image host before it.
			savings.logoPath = CommonUtils.encodeUrlPath(savings.logoPath);
			String ad = (String) element.fetch("streetLine1");
			if (ad == null) {
				ad = "";
			} else {
				ad += " ";
			}
			String st = (String) element.fetch("state");
			if (st == null) {
				st = "";
			}
			String ct = (String) element.fetch("city");
			if (ct == null) {
				ct = "";
			} else if (st.length() != 0) {
				ct += ", ";
			}
			// Example: street "12 Main", city "Springfield", state "IL" gives "12 Main
			// Springfield, IL"; without a state, "12 Main Springfield"; with nothing, "".
			savings.address = ad + ct + st;
			// keep only the part before the first space
			savings.dateRedeemed = (String) element.fetch("dateRedeemed");
			// The value must contain a space; with none, indexOf returns -1 and substring throws.
			if (savings.dateRedeemed != null) {
				savings.dateRedeemed = savings.dateRedeemed.substring(0,
						savings.dateRedeemed.indexOf(" "));
			}
			s = (String) element.fetch("redeemedOfferID");
			if (s != null) {
				savings.redemptionId = Integer.parseInt(s);
			}
			savings.offerType = (String) element.fetch("offerType");
			results.add(savings);
			element = null;
		} else if (name.compareTo("favoriteDate") == 0) {
			Date d = new Date();
			// The stored date is the current time; the element's text is ignored.
			favorite.favoriteDate = d;
		} else if (name.compareTo("numberRedeemed") == 0) {
			String s = text.toString().replace("\t", "").replace("\n", "")
					.replace("+", " ");
			// Only valid inside a FavoritesEntry, since favorite is null elsewhere.
			favorite.redeemCount = Integer.parseInt(s);
		} else if (name.compareTo("FavoritesEntry") == 0) {
			FavoriteMerchant merchant = new FavoriteMerchant();
			// The entry is copied through a bundle round trip, so the object added to results is
			// not the working favorite object.
			merchant.fromBundle(favorite.toBundle());
			results.add(merchant);
			element = null;
			// Clearing favorite ends the routing, so later Merchant and Offer records go to
			// results again.
			favorite = null;
		} else if (name.compareTo("oauth-token") == 0) {
			AccessToken tok = new AccessToken();
			tok.fromMap(element);
			results.add(tok);
			element = null;
		} else if (name.compareTo("redeem-instructions") == 0) {
			RedemptionInfo info = new RedemptionInfo();
			info.fromMap(element);
			results.add(info);
			element = null;
		} else {
			// Tabs and newlines are removed, which also drops the indentation collected since the
			// previous element, and '+' becomes a space as in form encoding.
			String s = text.toString().replace("\t", "").replace("\n", "")
					.replace("+", " ");
			if (name.compareTo("RespStatus") == 0) {
				responseStatus = Integer.parseInt(s);
			} else if (name.compareTo("error-response") == 0) {
				// Any error-response sets 404, whatever its text.
				responseStatus = 404;
			} else if (name.compareTo("Total") == 0) {
				total = Integer.parseInt(s);
			} else {
				String decoded = CommonUtils.decodeUrl(s);
				// When decodeUrl returns null the stripped raw text is decoded instead.
				String value = decodeValue(decoded != null ? decoded : s,
						name.compareTo("redeemWhere") != 0
						&& name.compareTo("disclaimer") != 0);
				if (value == null || value.compareTo("") == 0) {
					if (element != null) {
						// An empty value stores null under the tag name; outside a record, where
						// element is null, leaf values are dropped.
						element.put(null, name);
					}
				} else {
					if (element != null) {
						element.put(value.trim(), name);
					}
				}
				if (name.compareTo("redeemedOfferID") == 0) {
					// The decoded but untrimmed value is also handed to the activity's static
					// instance, which must be set.
					AccessActivity.instance.setRedemptionId(value);
				}
			}
		}
		// The buffer is reset after every non-container element, so the next leaf starts fresh.
		text.setLength(0);
	}

	private static String decodeValue(String value, boolean fancyBr) {
		/* do some fancy post-processing for leading and ending tags */
		if (fancyBr) {
			// The encoded sequence becomes a blank line.
			value = value.replace("%253Cbr%252F%253E", "\n\n");
		}
		// escape lone percent signs so the decoder accepts them
		while (value.indexOf("% ") != -1) {
			// Example: "50% off" becomes "50%25 off" and decodes back to "50% off". A single pass
			// replaces every occurrence, so the loop ends after one round.
			value = value.replace("% ", "%25 ");
		}
		// Encoded strong tags become bold tags. The one-argument decode uses the platform default
		// charset, and it throws IllegalArgumentException for any other malformed percent escape.
		return URLDecoder.decode(value.replace("%3Cstrong%3E", "<b>").replace(
				"%3C%2Fstrong%3E", "</b>"));
	}

	@Override
	public final void onError(final Exception e) {
		error = e;
	}

	public final Exception getError() {
		return error;
	}
}
