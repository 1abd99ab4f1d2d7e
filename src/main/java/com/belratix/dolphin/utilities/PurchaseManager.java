/*
 * Decides whether the player can pay a price and, when not, opens the matching shortfall dialog
 * before returning false. checkIfUserCanAfford reads the shared GameContext user info and branches
 * on currency. CASH is compared against cash, and any other currency is compared against
 * favorAmount. Only the cash path passes itemId on to the dialog.
 */
package com.belratix.dolphin.utilities;

import com.belratix.app.model.GameContext;
import com.belratix.dolphin.AppBase;
import com.belratix.dolphin.model.UserInfo;

/**
 * Checks a price against the player's cash or favor points and, when short, shows the dialog
 * that offers more.
 */
public class PurchaseManager {
    public enum PurchaseType { BUY_MARKET_TAB_VIEW }

    public enum CurrencyType { CASH, FAVORPOINTS }

    private static PurchaseManager instance;

    public static PurchaseManager instance() {
        if (instance == null) {
            instance = new PurchaseManager();
        }
        return instance;
    }

    /**
     * The type argument is not read here. An equal amount counts as affordable, so a price of 100
     * against 100 cash returns true.
     */
    public boolean checkIfUserCanAfford(PurchaseType type, long amount, CurrencyType currency, int itemId) {
        UserInfo userInfo = GameContext.instance().userInfo;
        if (currency == CurrencyType.CASH) {
            if (amount <= userInfo.cash) {
                return true;
            }
            DialogManager.instance().showInsufficientCashDialog(AppBase.instance().currentActivity(), itemId);
            return false;
        }
        // Every currency other than CASH, which here means FAVORPOINTS, is checked against
        // favorAmount.
        if (amount <= userInfo.favorAmount) {
            return true;
        }
        DialogManager.instance().showDialog(AppBase.instance().currentActivity(), "dialogInsufficientFP");
        return false;
    }
}
