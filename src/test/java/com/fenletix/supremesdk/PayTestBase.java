/*
 * Pay-test helpers built on SdkTestBase. loggedIn brings a verified player in, and params builds
 * one fixed order for a given pay type. openCashier and choose drive the cashier list,
 * anyPayResult checks the recorded callback, and qrOrderId reads the QR page's image back into an
 * order id. Since every test starts with reset SDK singletons, loggedIn or initSdk must run before
 * any pay call.
 */
package com.fenletix.supremesdk;

import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.fenletix.supremesdk.common.ResUtils;
import com.fenletix.supremesdk.manager.SdkManager;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;

/** A logged-in player's order, the cashier's rows and the QR page's code. */
public abstract class PayTestBase extends SdkTestBase {

    protected void loggedIn() {
        initSdk(config());
        loginWithAccount("payer01", "secret01");
    }

    /**
     * Every test orders the same thing: order G1001, price "6", extension "ext", with only the pay
     * type varying.
     */
    protected SupremeSdkPayParams params(String payType) {
        SupremeSdkPayParams params = new SupremeSdkPayParams();
        params.setPayType(payType);
        params.setOrderId("G1001");
        params.setPrice("6");
        params.setProductName("钻石x60");
        params.setRoleName("勇者");
        params.setExtension("ext");
        return params;
    }

    protected void openCashier() {
        // With no pay type the pay call shows the cashier list, which is waited on until it has
        // rows.
        SdkManager.getInstance().pay(params(null));
        waitUntil(() -> view("supreme_pay_type_list") != null && ((ListView) view("supreme_pay_type_list")).getChildCount() > 0);
    }

    /** Taps the cashier row with this pay-type name. */
    protected void choose(String name) {
        ViewGroup list = (ViewGroup) view("supreme_pay_type_list");
        // Only the rows the ListView has laid out are its children, so a name beyond them is not
        // found and the AssertionError below is thrown.
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            TextView nameText = row.findViewById(ResUtils.getId(activity, "supreme_item_pay_type_name"));
            if (name.equals(nameText.getText().toString())) {
                row.performClick();
                idle();
                return;
            }
        }
        throw new AssertionError("no pay type " + name);
    }

    protected boolean anyPayResult() {
        // True if any of the three pay result codes has reached the callback, after pending
        // main-looper work has run.
        return received(2000) || received(2001) || received(2002);
    }

    /** Reads the QR code the QR page shows and returns the order id in its link. */
    protected String qrOrderId() throws Exception {
        // The code is set as the view's background, so this waits until that background is a
        // bitmap.
        waitUntil(() -> view("supreme_pay_qrcode_im") != null && view("supreme_pay_qrcode_im").getBackground() instanceof BitmapDrawable);
        Drawable drawable = view("supreme_pay_qrcode_im").getBackground();
        Bitmap bitmap = ((BitmapDrawable) drawable).getBitmap();
        int[] pixels = new int[bitmap.getWidth() * bitmap.getHeight()];
        bitmap.getPixels(pixels, 0, bitmap.getWidth(), 0, 0, bitmap.getWidth(), bitmap.getHeight());
        // zxing decodes the ARGB pixel array, and a failed read throws, which fails the test.
        String link = new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(
                new RGBLuminanceSource(bitmap.getWidth(), bitmap.getHeight(), pixels)))).getText();
        assertTrue(link, link.contains("/qrpay?order_id="));
        // 9 is the length of "order_id=", so everything after it is returned, including any later
        // parameters.
        return link.substring(link.indexOf("order_id=") + 9);
    }
}
