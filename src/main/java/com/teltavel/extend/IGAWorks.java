/*
 * Connects script commands to the IGAWorks analytics library: onRegisterScript keeps the activity,
 * starts a session and registers three ScriptEngine commands that forward script arguments to
 * IgawAdbrix. Each command reads its arguments from the engine in order with getString, getNumber
 * and getInt. The activity sits in a static field shared by the purchase command and onResume, so
 * onRegisterScript must run before either of them is used. onResume and onPause restart and end
 * the library session.
 */
package com.teltavel.extend;

import android.app.Activity;

import com.igaworks.IgawCommon;
import com.igaworks.adbrix.IgawAdbrix;
import com.igaworks.commerce.IgawCommerce;
import com.igaworks.commerce.IgawCommerceProductCategoryModel;
import com.igaworks.commerce.IgawCommerceProductModel;

class IGAWorks {

    /**
     * Set only by onRegisterScript and read by the purchase command and onResume.
     */
    private static Activity mActivity = null;

    public static void onRegisterScript(Activity activity) {
        mActivity = activity;

        IgawCommon.startSession(mActivity);

        ScriptEngine.register("IGAWorks.firstTimeExperience", new ScriptCommand() {
            @Override
            public void run(ScriptEngine sc) {
                String eventName = sc.getString();
                String eventProperties = sc.getString();

                // A null second string selects the overload without event properties.
                if (eventProperties == null) {
                    IgawAdbrix.firstTimeExperience(eventName);
                } else {
                    IgawAdbrix.firstTimeExperience(eventName, eventProperties);
                }
            }
        });

        ScriptEngine.register("IGAWorks.retention", new ScriptCommand() {
            @Override
            public void run(ScriptEngine sc) {
                String eventName = sc.getString();
                String eventProperties = sc.getString();

                if (eventProperties == null) {
                    IgawAdbrix.retention(eventName);
                } else {
                    IgawAdbrix.retention(eventName, eventProperties);
                }
            }
        });

        ScriptEngine.register("IGAWorks.purchase", new ScriptCommand() {
            @Override
            public void run(ScriptEngine sc) {
                // Arguments are read in a fixed order: order id, product id, name, price,
                // quantity, currency and category.
                String orderID = sc.getString();
                String productID = sc.getString();
                String productName = sc.getString();
                Double price = sc.getNumber();
                int quantity = sc.getInt(1);
                String currency = sc.getString("USD");
                String categoryName = sc.getString("DEFAULT");

                // The discount is always 0.0 and the extra attributes argument is null.
                IgawCommerceProductModel product = IgawCommerceProductModel.create(productID, productName, price, Double.valueOf(0.0), Integer.valueOf(quantity), currency, IgawCommerceProductCategoryModel.create(categoryName), null);
                // Every purchase is reported with the MobilePayment method.
                IgawAdbrix.purchase(mActivity, orderID, product, IgawCommerce.IgawPaymentMethod.MobilePayment);
            }
        });
    }

    /**
     * This is an instance method, but the session it starts uses the static activity.
     */
    public void onResume() {
        IgawCommon.startSession(mActivity);
    }

    public void onPause() {
        IgawCommon.endSession();
    }
}
