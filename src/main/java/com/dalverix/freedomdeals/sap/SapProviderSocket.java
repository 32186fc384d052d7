/*
 * Serves JSON requests that arrive on an accessory socket channel, each keyed by an integer
 * requestType, by turning them into network queries or local actions and answering through
 * SAPProvider.sendRequest or sendFile. onReceive first makes sure a member profile exists. If none
 * does, it parks the request, and loadSavedData restores the saved member and sends a query whose
 * reply in onRequestResult replays the parked request. Network replies come back to
 * onRequestResult, which switches on the query code and builds merchant and deal packets for the
 * peer. Position comes from the running AccessActivity's GPS fix when present, otherwise from
 * coordinates saved in shared preferences, and all state is shared through the static
 * AccessActivity.instance and SAPProvider.getInstance().
 */
package com.dalverix.freedomdeals.sap;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.util.Log;

import com.dalverix.freedomdeals.AccessActivity;
import com.dalverix.freedomdeals.ResponseCallback;
import com.dalverix.freedomdeals.net.DataBag;
import com.dalverix.freedomdeals.objects.Coupon;
import com.dalverix.freedomdeals.objects.FavoriteMerchant;
import com.dalverix.freedomdeals.objects.MemberProfile;
import com.dalverix.freedomdeals.objects.MerchantLocation;
import com.dalverix.freedomdeals.utils.AppSetup;
import com.dalverix.freedomdeals.utils.CommonUtils;
import com.dalverix.freedomdeals.utils.DealComparator;
import com.dalverix.freedomdeals.utils.NetworkRequest;
import com.samsung.android.sdk.accessory.SASocket;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.ObjectInputStream;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts both as the peer's socket and as the callback for every NetworkRequest it creates, so each
 * query's reply returns to onRequestResult on this same object.
 */
public class SapProviderSocket extends SASocket implements ResponseCallback {

    /**
     * Channel and payload of the single request held while the member profile loads; a second
     * request arriving meanwhile overwrites both, and onRequestResult replays whichever is stored
     * last.
     */
    private int pendingChannelId;

    private byte[] pendingData;

    /**
     * Location id from the latest request 5, read later by sendDeals to tag its reply; stays -1
     * until such a request arrives.
     */
    private int locationId = -1;

    public SapProviderSocket() {
        super(SAPProvider.class.getName());
    }

    /**
     * Socket errors are swallowed here and no reply goes to the peer.
     */
    @Override
    public void onError(int channelId, String errorString, int error) {
    }

    /**
     * The outer test passes when the activity holds a member identifier or SAPProvider already has
     * a profile; on a replay from onRequestResult the profile has just been set, so the request is
     * dispatched rather than parked again.
     */
    @Override
    public void onReceive(int channelId, byte[] data) {
        // Without a known member, remember the request and load the saved member first
        if (((AccessActivity.instance != null) &&
                (AccessActivity.instance.member != null) &&
                (AccessActivity.instance.member.memberIdentifier != null))
                || (SAPProvider.getInstance().memberProfile != null)) {
            if (((AccessActivity.instance != null) &&
                    ((AccessActivity.instance.member == null) ||
                            (AccessActivity.instance.member.memberIdentifier == null)))
                    && (SAPProvider.getInstance().memberProfile == null)) {
                pendingChannelId = channelId;
                pendingData = data;
                loadSavedData();
            } else {
                // A saved position of exactly 0,0 counts as unknown, so the stored coordinates are
                // reloaded from preferences before dispatch.
                if ((SAPProvider.getInstance().longitude == 0) && (SAPProvider.getInstance().latitude == 0)) {
                    loadLocation();
                }
                // The payload is decoded with the platform default charset and must be a JSON
                // object with an integer requestType; a type outside 1 to 5 falls through the
                // switch with no reply.
                String callData = new String(data);
                Log.e("SAPProviderSocket", "onReceive: " + callData);
                JSONObject json = null;
                try {
                    json = new JSONObject(callData);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                try {
                    switch (json.getInt("requestType")) {
                        case 0x1:
                            // Request 1 asks for nearby merchants. The query goes out when the
                            // saved coordinates are nonzero, the activity has a GPS fix, or there
                            // is no activity at all; in that last case it uses the saved values,
                            // which may be 0,0.
                            float lat = SAPProvider.getInstance().latitude;
                            float lon = SAPProvider.getInstance().longitude;
                            int rad = 25;

                            if ((lat != 0) || (lon != 0) ||
                                    (AccessActivity.instance == null) || (AccessActivity.instance.gpsLocation != null)) {
                                lat = SAPProvider.getInstance().latitude;
                                lon = SAPProvider.getInstance().longitude;
                                // A live GPS fix overrides the saved latitude and longitude.
                                if ((AccessActivity.instance != null) && (AccessActivity.instance.gpsLocation != null)) {
                                	lat = (float) AccessActivity.instance.gpsLocation.getLatitude();
                                }
                                if ((AccessActivity.instance != null) && (AccessActivity.instance.gpsLocation != null)) {
                                	lon = (float) AccessActivity.instance.gpsLocation.getLongitude();
                                }
                                // Radius is 25 without an activity, otherwise the activity's
                                // radius value.
                                if (AccessActivity.instance == null) {
                                    rad = 25;
                                } else {
                                    rad = AccessActivity.instance.radius;
                                }

                                // Query 4 asks for the first page, 20 results from offset 0 with a
                                // fixed cat value; its reply reaches onRequestResult case 4 and
                                // then sendMerchantList.
                                DataBag db = new DataBag();
                                db.put(Float.valueOf(lat), "latitude");
                                db.put(Float.valueOf(lon), "longitude");
                                db.put(rad, "radius");
                                db.put(20, "length");
                                db.put(0, "offset");
                                db.put(39, "cat");
                                NetworkRequest.create(this).send(4, db);

                                // Refreshes the saved coordinates for later requests; the query
                                // above has already been built from the earlier values.
                                loadLocation();
                                // When the activity has an empty category list and a member, query
                                // 13 fetches categories, and onRequestResult stores them back into
                                // the activity.
                                if ((AccessActivity.instance != null) && (AccessActivity.instance.categories != null)
                                        && (AccessActivity.instance.categories.size() == 0)) {
                                    DataBag queryData = new DataBag();
                                    queryData.put(new Float(lat), "latitude");
                                    queryData.put(new Float(lon), "longitude");
                                    queryData.put(new Integer(rad), "radius");
                                    if (AccessActivity.instance.member != null) {
                                        NetworkRequest.create(this).send(13, queryData);
                                    }
                                }
                            } else {
                                // With no usable position, the peer gets reply type 8 with an
                                // empty JSON body instead of a merchant list.
                                try {
                                    SAPProvider.sendRequest(0x8, new JSONObject().toString());
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                            break;
                        case 0x2:
                            // Request 2 picks its position the same way as request 1 but without
                            // that guard, so it can query at 0,0; query 19's reply is built in
                            // onRequestResult case 19.
                            lat = SAPProvider.getInstance().latitude;
                            lon = SAPProvider.getInstance().longitude;
                            if ((AccessActivity.instance != null) && (AccessActivity.instance.gpsLocation != null)) {
                                lat = (float) AccessActivity.instance.gpsLocation.getLatitude();
                            }
                            if ((AccessActivity.instance != null) && (AccessActivity.instance.gpsLocation != null)) {
                                lon = (float) AccessActivity.instance.gpsLocation.getLongitude();
                            }
                            DataBag queryData = new DataBag();
                            queryData.put(new Float(lat), "latitude");
                            queryData.put(new Float(lon), "longitude");
                            NetworkRequest.create(this).send(19, queryData);
                            break;
                        case 0x3:
                            // Both ids must be present: a missing key throws JSONException, the
                            // outer catch logs it and nothing opens.
                            int merchantLocationId = json.getInt("merchantLocationId");
                            int dealid = json.getInt("dealId");
                           
                            // A resumed activity is told about the merchant directly; otherwise
                            // the app's launch intent starts with the location id as an extra.
                            if ((AccessActivity.instance != null) && (AccessActivity.instance.resumed)) {
                                AccessActivity.instance.watchMerchant(merchantLocationId);
                            } else {
                                Context app = SAPProvider.getInstance();
                                Intent launch = app.getPackageManager().getLaunchIntentForPackage(
                                        SAPProvider.getInstance().getPackageName());
                                launch.putExtra("access.EXTRA_WATCH_MERCHANT_ID", merchantLocationId);
                                SAPProvider.getInstance().startActivity(launch);
                            }
                            break;
                        case 0x4:
                            // Request 4 returns an image: spaces in the URL become '+' before
                            // AppSetup maps it to a Uri, and the file at that Uri's path is sent.
                            String url = json.getString("imageUrl");
                            url = url.replace(' ', '+');
                            Uri imgUri = AppSetup.getImageUri(url);
                            File file = new File(imgUri.getPath());
                            SAPProvider.sendFile(file);
                            break;
                        case 0x5:
                            // The id is kept in the field before querying because sendDeals reads
                            // it from there when building the case 6 reply.
                            locationId = json.getInt("locationId");
                            DataBag request = new DataBag();
                            request.put(locationId, "locId");
                            NetworkRequest.create(this).send(6, request);

                            break;
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        } else {
            pendingChannelId = channelId;
            pendingData = data;
            loadSavedData();
        }
    }

    @Override
    public void onServiceConnectionLost(int reason) {
        close();
    }

    /**
     * Builds reply type 1 from query 4's merchant locations. The activity computes each distance
     * first, then the list is sorted with FloatValueComparator, so for each merchant name only the
     * first location in that order is kept. It uses AccessActivity.instance directly. Any
     * exception, whether thrown there or while building the JSON, is logged and nothing is sent.
     */
    private static void sendMerchantList(ArrayList<MerchantLocation> markers) {
        try {
            JSONObject result = new JSONObject();
            for (int i = 0; i < markers.size(); i++) {
                MerchantLocation marker = markers.get(i);
                AccessActivity.instance.computeDistance(marker);
            }
            Collections.sort(markers, new FloatValueComparator());
            JSONArray merchantList = new JSONArray();
            ArrayList<String> names = new ArrayList<String>();
            for (int i = 0; i < markers.size(); i++) {
                MerchantLocation marker = markers.get(i);
                String dist = marker.distance;
                // Cuts the distance text to one decimal place: in "3.142" the '.' is at index 1,
                // so substring(0, 3) gives "3.1".
                dist = dist.substring(0, dist.indexOf('.') + 2);
                // limit to one result per merchant name
                if (!names.contains(marker.merchantName)) {
                    names.add(marker.merchantName);
                } else {
                    continue;
                }
                JSONObject merchant = new JSONObject();
                merchant.put("MerchantName", marker.merchantName);
                merchant.put("MerchantDistance", dist);
                merchant.put("MerchantId", marker.merchantIdentifier);
                merchant.put("MerchantLocationId", marker.locationIdentifier);
                merchant.put("MerchantLocation", marker.streetLine1);
                // The logo URL is percent-decoded as UTF-8; unlike case 19, each merchant's
                // DealList is empty and the count is not capped.
                merchant.put("MerchantImageUrl", URLDecoder.decode(marker.logoUrl, "UTF-8"));
                merchant.put("MerchantBestOffer", marker.bestOffer);
                merchant.put("DealList", new JSONArray());
                merchantList.put(merchant);
            }
            result.put("MerchantList", merchantList);
            SAPProvider.sendRequest(0x1, result.toString());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Wraps the coupons that passed case 6's filter in a type 5 packet tagged with locationId.
     * DealType carries the redemptions count and DealAvailability the redemption type, the same
     * mapping case 19 uses.
     */
    private void sendDeals(ArrayList<Coupon> coupons) {
        try {
            JSONObject packet = new JSONObject();
            packet.put("LocationId", locationId);
            JSONArray deals = new JSONArray();
            for (int j = 0; j < coupons.size(); j++) {
                Coupon coupon = coupons.get(j);
                JSONObject jsonDeal = new JSONObject();
                jsonDeal.put("DealDescription", coupon.description);
                jsonDeal.put("DealId", coupon.offerId);
                jsonDeal.put("DealType", coupon.redemptions);
                jsonDeal.put("DealAvailability", coupon.redemptionType);
                deals.put(jsonDeal);
            }
            packet.put("DealList", deals);
            SAPProvider.sendRequest(0x5, packet.toString());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Reply type 9 with an empty body, sent when a merchant query came back null and the device
     * reports no network.
     */
    private static void sendNoNetworkError() {
        try {
            SAPProvider.sendRequest(0x9, new JSONObject().toString());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Reply type 6 with an empty body, sent by loadSavedData when no saved member can be read;
     * unlike the other senders, it lets exceptions from sendRequest propagate.
     */
    private static void sendEmptyResponse() {
        JSONObject json = new JSONObject();
        SAPProvider.sendRequest(0x6, json.toString());
    }

    /**
     * Restores the member from a serialized DataBag, looking first in the cache directory and then
     * in the private data directory. A read failure, or a map without currentMember, answers the
     * peer with sendEmptyResponse, and the parked request is then never replayed.
     */
    private void loadSavedData() {
        File f = new File(SAPProvider.getInstance().getCacheDir().getPath(), "savedata.plist");
        ObjectInputStream in = null;
        DataBag map;
        try {
            in = new ObjectInputStream(new FileInputStream(f));
            map = (DataBag) in.readObject();
        } catch (FileNotFoundException ex) {
            // fall back to the app's private data directory
            try {
                f = new File(SAPProvider.getInstance().getDir("data", Context.MODE_PRIVATE).getPath(),
                        "savedata.plist");
                in = new ObjectInputStream(new FileInputStream(f));
                map = (DataBag) in.readObject();
            } catch (Exception fallbackError) {
                fallbackError.printStackTrace();
                sendEmptyResponse();
                return;
            }
        } catch (Exception ex) {
            ex.printStackTrace();
            sendEmptyResponse();
            return;
        } finally {
            // Closes whichever stream was opened last; when the first open throws, in is still
            // null at this point.
            try {
                if (in != null) {
                    in.close();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        // The saved map must hold a nested DataBag under currentMember; memberName is read from
        // the outer map.
        DataBag m = (DataBag) map.fetch("currentMember");
        if (m == null) {
            sendEmptyResponse();
            return;
        }
        // memberProfile is set before the network call, so a replay from onRequestResult passes
        // onReceive's member check even when the query returns status 112.
        SAPProvider.getInstance().memberProfile = new MemberProfile();
        SAPProvider.getInstance().memberProfile.fromMap(m);
        SAPProvider.getInstance().memberProfile.memberName = (String) map.fetch("memberName");
        SAPProvider.getInstance().memberProfile.memberStatus = 0;
        DataBag queryData = new DataBag();
        // Query 1 takes no parameters; onRequestResult case 1 keeps or replaces this profile and
        // then replays the parked request.
        NetworkRequest.create(this).send(0x1, queryData);
    }

    /**
     * Reads the last saved coordinates, each defaulting to 0 when absent, which onReceive treats
     * as unknown.
     */
    private static void loadLocation() {
        SharedPreferences pref = SAPProvider.getInstance().getSharedPreferences(
                "com.dalverix.freedomdeals.location_preference", Context.MODE_PRIVATE);
        SAPProvider.getInstance().latitude = pref.getFloat("Latitude", 0.0F);
        SAPProvider.getInstance().longitude = pref.getFloat("Longitude", 0.0F);
    }

    /**
     * result is the code the query was sent with, and type is a status passed back by
     * NetworkRequest; every branch that replays calls onReceive with the parked channel and
     * payload.
     */
    @Override
    public final void onRequestResult(int result, DataBag response, int type, NetworkRequest sender, Exception error) {
        switch (result) {
            case 1:
                ArrayList<MemberProfile> members = (response == null) ? null : (ArrayList<MemberProfile>) response.fetch("data");
                if (type == 112) {
                    // No connection (status 112): go on with the saved member loadSavedData set
                    onReceive(pendingChannelId, pendingData);
                } else if ((members == null) || (members.size() == 0)) {
                    // An empty or missing member list installs a placeholder profile with
                    // identifier "0" and status 102, so the replay still passes the member check.
                    SAPProvider.getInstance().memberProfile = new MemberProfile();
                    SAPProvider.getInstance().memberProfile.memberStatus = 102;
                    SAPProvider.getInstance().memberProfile.memberIdentifier = "0";
                    onReceive(pendingChannelId, pendingData);
                } else {
                    // The first member returned wins. Its display name is the first and last name
                    // joined by one space, and a stored GPS_ACQUIRED flag is reset to false before
                    // the replay.
                    MemberProfile member = members.get(0);
                    member.memberName = member.firstName + " " + member.lastName;
                    SAPProvider.getInstance().memberProfile = member;
                    SharedPreferences prefs = SAPProvider.getInstance().getSharedPreferences("SendGpsAppPrefs",
                            Context.MODE_PRIVATE);
                    if (prefs.getBoolean("GPS_ACQUIRED", false)) {
                        SharedPreferences.Editor editor = prefs.edit();
                        editor.putBoolean("GPS_ACQUIRED", false);
                        editor.commit();
                    }
                    onReceive(pendingChannelId, pendingData);
                }
                break;
            case 4:
                // Merchant list for request 1. A null response produces a reply only when the
                // device is offline; otherwise the peer gets nothing.
                if (response != null) {
                    ArrayList<MerchantLocation> markers = (ArrayList<MerchantLocation>) response.get("data");
                    if (markers != null) {
                        sendMerchantList(markers);
                    }
                } else {
                    if (!CommonUtils.isNetworkAvailable()) {
                        sendNoNetworkError();
                    }
                }
                break;
            case 6:
                // Every coupon passes unless the activity exists and is suspended; then only
                // coupons with redemptions >= 0 and an end date not yet passed go through. For
                // example, a suspended member keeps a coupon with 0 redemptions ending tomorrow
                // but loses one with -1. A null response still sends an empty DealList.
                ArrayList<Coupon> coupons = (response == null) ? null : (ArrayList<Coupon>) response.get("data");
                ArrayList<Coupon> allowedCoupons = new ArrayList<Coupon>();
                if (coupons != null) {
                    for (int j = 0; j < coupons.size(); j++) {
                        Coupon coupon = coupons.get(j);
                        if ((AccessActivity.instance == null) || !AccessActivity.instance.isSuspended() || 
                                ((coupon.redemptions >= 0) && (new Date().compareTo( coupon.getEndDate() ) <= 0))) {
                            allowedCoupons.add(coupon);
                        }
                    }
                }
                sendDeals(allowedCoupons);
                break;
            case 19:
                // Favorites for request 2 are sorted with DealComparator(0). The loop stops once
                // names holds 10, so at most 10 distinct merchant names go out, and each carries
                // its own coupons as its DealList.
                if (response != null) {
                    ArrayList<FavoriteMerchant> dataset = (ArrayList<FavoriteMerchant>) response.fetch("data");
                    try {
                        JSONObject packet = new JSONObject();
                        Collections.sort(dataset, new DealComparator(0));

                        JSONArray merchantList = new JSONArray();
                        ArrayList<String> names = new ArrayList<String>();

                        for (int i = 0; ((i < dataset.size()) && (names.size() < 10)); i++) {
                            FavoriteMerchant fm = dataset.get(i);
                            String dist = fm.merchant.distance;
                            // Same one-decimal cut as in sendMerchantList, so "12.75" becomes
                            // "12.7".
                            dist = dist.substring(0, dist.indexOf('.') + 2);
                            // limit to one result per merchant name
                            if (!names.contains(fm.merchant.merchantName)) {
                                names.add(fm.merchant.merchantName);
                            } else {
                                continue;
                            }
                            JSONObject merchant = new JSONObject();
                            merchant.put("MerchantName", fm.merchant.merchantName);
                            merchant.put("MerchantDistance", dist);
                            merchant.put("MerchantId", fm.merchant.merchantIdentifier);
                            merchant.put("MerchantLocationId", fm.merchant.locationIdentifier);
                            merchant.put("MerchantLocation", fm.merchant.streetLine1);
                            merchant.put("MerchantImageUrl", URLDecoder.decode(fm.merchant.logoUrl, "UTF-8"));
                            merchant.put("MerchantBestOffer", fm.merchant.bestOffer);
                            JSONArray deals = new JSONArray();
                            for (int j = 0; j < fm.coupons.size(); j++) {
                                Coupon coupon = (Coupon) fm.coupons.get(j);
                                JSONObject jsonDeal = new JSONObject();
                                jsonDeal.put("DealDescription", coupon.description);
                                jsonDeal.put("DealId", coupon.offerId);
                                jsonDeal.put("DealType", coupon.redemptions);
                                jsonDeal.put("DealAvailability", coupon.redemptionType);
                                deals.put(jsonDeal);
                            }
                            merchant.put("DealList", deals);
                            merchantList.put(merchant);
                        }
                        packet.put("MerchantList", merchantList);
                        // Reply type 2 goes out only if the whole packet builds; any exception
                        // while sorting or encoding is logged and the peer gets nothing.
                        SAPProvider.sendRequest(0x2, packet.toString());
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else {
                    if (!CommonUtils.isNetworkAvailable()) {
                        sendNoNetworkError();
                    }
                }
                break;
            case 13:
                // Category ids from query 13 are written straight into AccessActivity.instance,
                // replacing its empty list.
                if (response != null) {
                    AccessActivity.instance.categories = (ArrayList<Integer>) response.get("data");
                }
                break;
        }
    }

}
