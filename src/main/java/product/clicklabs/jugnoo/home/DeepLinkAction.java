/*
 * Turns a numeric app-link index into navigation inside the app. openAppLink compares the index
 * against each AppLinkIndex ordinal in turn. Most matches hand a MenuInfoTags tag to
 * MenuAdapter.onClickAction, along with the caller's activity and location; a few start an
 * activity directly or open chat. Pages for separate offerings open only when the user's flag for
 * that offering is 1 or canOpenAnyOffering is true. handlePendingDeepLink replays the index held
 * in Data.deepLinkIndex and then resets it.
 */
package product.clicklabs.jugnoo.home;

import android.app.Activity;
import android.content.Intent;

import com.google.android.gms.maps.model.LatLng;

import product.clicklabs.jugnoo.Data;
import product.clicklabs.jugnoo.JugnooStarSubscribedActivity;
import product.clicklabs.jugnoo.datastructure.AppLinkIndex;
import product.clicklabs.jugnoo.datastructure.MenuInfoTags;
import product.clicklabs.jugnoo.home.adapters.MenuAdapter;
import product.clicklabs.jugnoo.wallet.PaymentActivity;
import product.clicklabs.jugnoo.wallet.models.PaymentActivityPath;

import production.easy.customer.R;

public class DeepLinkAction {


	/**
	 * Only a HomeActivity can open chat; from any other activity this call does nothing.
	 */
	public static void openChat(Activity activity) {
		if (activity instanceof HomeActivity) {
			((HomeActivity) activity).openChat();
		}
	}

	/**
	 * Dispatches the stored index first and resets Data.deepLinkIndex to -1 only afterwards, so
	 * the dispatch sees the pending value and a second call no longer sees the old one.
	 */
	public static void handlePendingDeepLink(Activity activity, LatLng loc) {
		openAppLink(activity, loc, Data.deepLinkIndex);
		Data.deepLinkIndex = -1;
	}

	/**
	 * The first matching branch wins, and an index with no branch does nothing. Any exception from
	 * a handler is caught and printed, leaving the user on the current screen; a null
	 * Data.userData in a gated branch is one example.
	 */
	public static void openAppLink(Activity activity, LatLng loc, int appLinkIndex) {
		try {
			if (AppLinkIndex.INVITE_AND_EARN.getOrdinal() == appLinkIndex) {
				// The two numeric arguments are 0 here; only the HISTORY branch below passes real
				// values.
				MenuAdapter.onClickAction(MenuInfoTags.FREE_RIDES.getTag(), 0, 0, activity, loc);
			} else if (AppLinkIndex.JUGNOO_CASH.getOrdinal() == appLinkIndex) {
				MenuAdapter.onClickAction(MenuInfoTags.WALLET.getTag(), 0, 0, activity, loc);
			} else if (AppLinkIndex.PROMOTIONS.getOrdinal() == appLinkIndex) {
				MenuAdapter.onClickAction(MenuInfoTags.OFFERS.getTag(), 0, 0, activity, loc);
			} else if (AppLinkIndex.RIDE_HISTORY.getOrdinal() == appLinkIndex) {
				// Forwards the order id and product type saved in Data with the pending link.
				MenuAdapter.onClickAction(MenuInfoTags.HISTORY.getTag(), Data.deepLinkOrderId, Data.deepLinkProductType, activity, loc);
			} else if (AppLinkIndex.SUPPORT.getOrdinal() == appLinkIndex) {
				MenuAdapter.onClickAction(MenuInfoTags.SUPPORT.getTag(), 0, 0, activity, loc);
			} else if (AppLinkIndex.ABOUT.getOrdinal() == appLinkIndex) {
				MenuAdapter.onClickAction(MenuInfoTags.ABOUT.getTag(), 0, 0, activity, loc);
			} else if (AppLinkIndex.ACCOUNT.getOrdinal() == appLinkIndex) {
				// The account page uses its own MenuAdapter entry point, which takes no tag or
				// location.
				MenuAdapter.accountAction(activity);
			} else if (AppLinkIndex.NOTIFICATION_CENTER.getOrdinal() == appLinkIndex) {
				MenuAdapter.onClickAction(MenuInfoTags.INBOX.getTag(), 0, 0, activity, loc);
			} else if (AppLinkIndex.GAME_PAGE.getOrdinal() == appLinkIndex) {
				MenuAdapter.onClickAction(MenuInfoTags.GAME.getTag(), 0, 0, activity, loc);
			} else if (AppLinkIndex.FRESH_PAGE.getOrdinal() == appLinkIndex) {
				// An offering page opens when its own flag is 1 or canOpenAnyOffering() is true;
				// otherwise the link is dropped without a message. The meals, delivery, grocery,
				// menus, delivery-customer, feed and pros branches follow the same rule.
				if (Data.userData.getFreshEnabled() == 1 || Data.userData.canOpenAnyOffering()) {
					MenuAdapter.onClickAction(MenuInfoTags.FRESH.getTag(), 0, 0, activity, loc);
				}
			} else if (AppLinkIndex.MEAL_PAGE.getOrdinal() == appLinkIndex) {
				if (Data.userData.getMealsEnabled() == 1 || Data.userData.canOpenAnyOffering()) {
					MenuAdapter.onClickAction(MenuInfoTags.MEALS.getTag(), 0, 0, activity, loc);
				}
			} else if (AppLinkIndex.DELIVERY_PAGE.getOrdinal() == appLinkIndex) {
				if (Data.userData.getDeliveryEnabled() == 1 || Data.userData.canOpenAnyOffering()) {
					MenuAdapter.onClickAction(MenuInfoTags.DELIVERY.getTag(), 0, 0, activity, loc);
				}
			} else if (AppLinkIndex.AUTO_PAGE.getOrdinal() == appLinkIndex) {
				MenuAdapter.onClickAction(MenuInfoTags.GET_A_RIDE.getTag(), 0, 0, activity, loc);
			} else if (AppLinkIndex.GROCERY_PAGE.getOrdinal() == appLinkIndex) {
				if (Data.userData.getGroceryEnabled() == 1 || Data.userData.canOpenAnyOffering()) {
					MenuAdapter.onClickAction(MenuInfoTags.GROCERY.getTag(), 0, 0, activity, loc);
				}
			} else if (AppLinkIndex.CHAT_PAGE.getOrdinal() == appLinkIndex) {
				// The null check runs first, so getChatEnabled is not called on a missing driver;
				// chat opens only when the flag is 1.
				if (Data.autoData.getAssignedDriverInfo() != null && Data.autoData.getAssignedDriverInfo().getChatEnabled() == 1) {
					openChat(activity);
				}
			} else if (AppLinkIndex.MENUS_PAGE.getOrdinal() == appLinkIndex) {
				if (Data.userData.getMenusEnabled() == 1 || Data.userData.canOpenAnyOffering()) {
					MenuAdapter.onClickAction(MenuInfoTags.MENUS.getTag(), 0, 0, activity, loc);
				}
			} else if (AppLinkIndex.DELIVERY_CUSTOMER_PAGE.getOrdinal() == appLinkIndex) {
				if (Data.userData.getDeliveryCustomerEnabled() == 1 || Data.userData.canOpenAnyOffering()) {
					MenuAdapter.onClickAction(MenuInfoTags.DELIVERY_CUSTOMER.getTag(), 0, 0, activity, loc);
				}
			} else if (AppLinkIndex.PAY_PAGE.getOrdinal() == appLinkIndex) {
				// Unlike the other gated pages, this one has no canOpenAnyOffering fallback.
				if (Data.userData.getPayEnabled() == 1) {
					MenuAdapter.onClickAction(MenuInfoTags.PAY.getTag(), 0, 0, activity, loc);
				}
			} else if (AppLinkIndex.JUGNOO_STAR.getOrdinal() == appLinkIndex) {
				// This index bypasses MenuAdapter and starts the activity itself, with the
				// slide-in animation also used for wallet transactions.
				activity.startActivity(new Intent(activity, JugnooStarSubscribedActivity.class));
				activity.overridePendingTransition(R.anim.right_in, R.anim.right_out);
			} else if (AppLinkIndex.SUBSCRIPTION_PLAN_OPTION_SCREEN.getOrdinal() == appLinkIndex) {
				MenuAdapter.onClickAction(MenuInfoTags.JUGNOO_STAR.getTag(), 0, 0, activity, loc);
			}  else if (AppLinkIndex.WALLET_TRANSACTIONS.getOrdinal() == appLinkIndex) {
				Intent intent = new Intent();
				intent.setClass(activity, PaymentActivity.class);
				// The started activity gets the WALLET path ordinal and a wallet_transactions
				// value of 1 under these literal keys, so changing a key here changes what it
				// receives.
				intent.putExtra("paymentActivityPath", PaymentActivityPath.WALLET.getOrdinal());
				intent.putExtra("wallet_transactions", 1);

				activity.startActivity(intent);
				activity.overridePendingTransition(R.anim.right_in, R.anim.right_out);
			} else if (AppLinkIndex.FEED_PAGE.getOrdinal() == appLinkIndex) {
				if (Data.userData.getFeedEnabled() == 1 || Data.userData.canOpenAnyOffering()) {
					MenuAdapter.onClickAction(MenuInfoTags.FEED.getTag(), 0, 0, activity, loc);
				}
			} else if (AppLinkIndex.PROS_PAGE.getOrdinal() == appLinkIndex) {
				if (Data.userData.getProsEnabled() == 1 || Data.userData.canOpenAnyOffering()) {
					MenuAdapter.onClickAction(MenuInfoTags.PROS.getTag(), 0, 0, activity, loc);
				}
			} else if (AppLinkIndex.FUGU_SUPPORT.getOrdinal() == appLinkIndex) {
				MenuAdapter.onClickAction(MenuInfoTags.FUGU_SUPPORT.getTag(), 0, 0, activity, loc);
			} else if (AppLinkIndex.TICKET_SUPPORT.getOrdinal() == appLinkIndex) {
				MenuAdapter.onClickAction(MenuInfoTags.TICKET_SUPPORT.getTag(), 0, 0, activity, loc);
			} else if (AppLinkIndex.REINVITE_USERS.getOrdinal() == appLinkIndex) {
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

}
