/*
 * Shows a donation dialog and runs one-time in-app purchases through the anjlab BillingProcessor
 * library, keeping a purchase flag in SharedPreferences. The constructor builds the dialog and its
 * three-item list. initBillingProcessor then connects to billing, and the library reports back
 * through onBillingInitialized, onProductPurchased and the other handler methods. Item clicks
 * reach purchaseProduct only after billing has reported support, and the dialog's restore button
 * asks Google Play again for owned products. The key_show_first_load preference records whether
 * anything is owned or was just bought, and isFirstLoadShown reads it for callers.
 */
package ralsavel.rebootie.infinity.vk.com.schedulerestart;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.anjlab.android.iab.v3.BillingProcessor;
import com.anjlab.android.iab.v3.TransactionDetails;

import java.util.ArrayList;
import java.util.List;

import ralsavel.rebootie.infinity.vk.com.schedulerestart.adapters.DonationAdapter;
import ralsavel.rebootie.infinity.vk.com.schedulerestart.model.Donation;

public class MyBillingProcessor extends AppCompatActivity implements BillingProcessor.IBillingHandler {
    BillingProcessor billingProcessor;
    /**
     * Set only in onBillingInitialized; every item click checks it.
     */
    boolean purchaseSupported;
    Context context;
    private Dialog dialog;
    /**
     * Purchases are launched from this activity, and the preferences are opened through it.
     */
    MainActivity activity;
    /**
     * The preferences file My_Auto_Restart_Preferences; key_show_first_load is the only key this
     * class writes.
     */
    SharedPreferences prefs;
    private RecyclerView recyclerView;
    private List<Donation> products;
    DonationAdapter productAdapter;

    public MyBillingProcessor(Context context, MainActivity activity) {
        this.purchaseSupported = false;
        this.context = context;
        this.activity = activity;
        this.prefs = this.activity.getSharedPreferences("My_Auto_Restart_Preferences", Context.MODE_PRIVATE);
        prefs.getBoolean("key_show_first_load", false);

        this.dialog = new Dialog(context);
        this.dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        this.dialog.setContentView(R.layout.dialog_support_development);
        this.recyclerView = this.dialog.findViewById(R.id.rvRecycler);
        this.products = new ArrayList<>();
        // The list order fixes the position-to-product mapping in purchaseProduct: 0 is Cookie, 1
        // is Coffee, 2 is Family Meal. The price strings are only displayed and are not passed to
        // billing.
        this.products.add(new Donation("Cookie", "", "A small tasty chocolate chip cookie", "$0.99", R.drawable.ic_cookie));
         this.products.add(new Donation("Coffee", "", "A small tasty coffee", "$2.95", R.drawable.ic_coffee));
        this.products.add(new Donation("Family Meal", "", "A meal that the entire family can enjoy", "$6.15", R.drawable.ic_food_drumstick));
        this.productAdapter = new DonationAdapter(this.context, this.products);
        this.recyclerView.setLayoutManager(new LinearLayoutManager(this));
        this.recyclerView.setAdapter(this.productAdapter);
        this.productAdapter.setOnItemClickListener((view, position) -> {
            // purchaseSupported stays false until onBillingInitialized() runs, so a click before then only closes the
            // dialog and shows a toast.
            if (MyBillingProcessor.this.purchaseSupported) {
                MyBillingProcessor.this.purchaseProduct(position);
            } else {
                MyBillingProcessor.this.dialog.dismiss();
                Toast.makeText(MyBillingProcessor.this.context, "Device Doesn't Support This Version of In App Purchases", Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * Maps a list position to its product id and starts the purchase. Any position outside 0 to 2
     * does nothing. For an id already owned, it only thanks the user and closes the dialog.
     */
    private void purchaseProduct(int position) {
        String product_id = null;
        switch (position) {
            case 0:
                product_id = "00_cookie";
                if(billingProcessor.isPurchased(product_id)){
                    Toast.makeText(this.context, "Already Donated. Thank You!", Toast.LENGTH_SHORT).show();
                    dialog.dismiss();
                    return;
                }
                break;
            case 1:
                product_id = "01_coffee";
                if(billingProcessor.isPurchased(product_id)){
                    Toast.makeText(this.context, "Already Donated. Thank You!", Toast.LENGTH_SHORT).show();
                    dialog.dismiss();
                    return;
                }
                break;
            case 2:
                product_id = "02_family_meal";
                if(billingProcessor.isPurchased(product_id)){
                    Toast.makeText(this.context, "Already Donated. Thank You!", Toast.LENGTH_SHORT).show();
                    dialog.dismiss();
                    return;
                }
                break;
            default:
                return;
        }
        // The outcome arrives later through onProductPurchased or onBillingError, not as a return
        // value.
        billingProcessor.purchase(activity, product_id);
    }

    @Override
    public void onPurchaseHistoryRestored() {
    }

    @Override
    public void onProductPurchased(String productId, TransactionDetails details) {
        if(dialog.isShowing())
        dialog.dismiss();
        Toast.makeText(this.context, "Thank you for your support. Restart app to apply changes", Toast.LENGTH_SHORT).show();
        SharedPreferences.Editor editor = prefs.edit();
        editor.putBoolean("key_show_first_load",true);
        editor.apply();
    }

    @Override
    public void onBillingError(int errorCode, Throwable error) {
    }

    @Override
    public void onBillingInitialized() {
        this.purchaseSupported = billingProcessor.isOneTimePurchaseSupported();
        int size = billingProcessor.listOwnedProducts().size();
        if (size > 0) {
            Toast.makeText(this.context, "Purchases Restored", Toast.LENGTH_SHORT).show();
            SharedPreferences.Editor editor = prefs.edit();
            editor.putBoolean("key_show_first_load", true);
            editor.apply();
            dialog.dismiss();
            return;
        }
        SharedPreferences.Editor editor2 = prefs.edit();
        editor2.putBoolean("key_show_first_load", false);
        editor2.apply();
    }

    /**
     * Sets only the purchaseSupported default and leaves context, activity, prefs and dialog null.
     * The dialog and purchase methods rely on the two-argument constructor.
     */
    public MyBillingProcessor() {
        this.purchaseSupported = false;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Pass on the activity result to the helper for handling
        if (!billingProcessor.handleActivityResult(requestCode, resultCode, data)) {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void onDestroy() {
        // Null when initBillingProcessor never ran.
        if (billingProcessor != null) {
            billingProcessor.release();
        }
        super.onDestroy();
    }

    /**
     * Must run before purchaseProduct, onBillingInitialized(), the restore button or onActivityResult. Each of them
     * dereferences billingProcessor.
     */
    public void initBillingProcessor() {
        billingProcessor = new BillingProcessor(this.activity, "YOUR_PLAY_LICENSE_KEY", this);
        billingProcessor.initialize();
    }

    /**
     * True after a purchase or a restore. It is false by default and after billing finds nothing
     * owned.
     */
    public boolean isFirstLoadShown(){
        return  prefs.getBoolean("key_show_first_load", false);
    }

    /**
     * The restore listener is set again on every call. When loadOwnedPurchasesFromGoogle() returns false, a click does
     * nothing.
     */
    public void showSupportDialog() {
        // A transparent background and dismissal by Back or by a tap outside are set only when the
        // window exists.
        if (this.dialog.getWindow() != null) {
            this.dialog.getWindow().setBackgroundDrawable(new ColorDrawable(0));
            this.dialog.setCancelable(true);
            this.dialog.setCanceledOnTouchOutside(true);
        }
        Button btCheckPurchases = this.dialog.findViewById(R.id.btCheckPurchases);
        TextView messageTV = this.dialog.findViewById(R.id.tvDialogMessage);
       messageTV.setVisibility(View.VISIBLE);
        btCheckPurchases.setOnClickListener(view -> {
            // loadOwnedPurchasesFromGoogle refreshes the locally held purchases before
            // listOwnedProducts counts them.
            if (MyBillingProcessor.this.billingProcessor.loadOwnedPurchasesFromGoogle()) {
                int size = MyBillingProcessor.this.billingProcessor.listOwnedProducts().size();
                if (size > 0) {
                    Toast.makeText(MyBillingProcessor.this.context, "Purchases Restored", Toast.LENGTH_SHORT).show();
                    SharedPreferences.Editor editor = prefs.edit();
                    editor.putBoolean("key_show_first_load", true);
                    editor.apply();
                    MyBillingProcessor.this.dialog.dismiss();
                    return;
                }Toast.makeText(MyBillingProcessor.this.context, "You Haven't Purchased Anything", Toast.LENGTH_SHORT).show();
            }
        });
        // Centring is applied after show(), by copying the window's current attributes and
        // changing only their gravity.
        this.dialog.show();
        WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
        Window window = this.dialog.getWindow();
        lp.copyFrom(window.getAttributes());
        lp.gravity = Gravity.CENTER;
        window.setAttributes(lp);
    }
}
