/*
 * Lets the user buy or restore the single in-app item terra_pro and records ownership with
 * Preferences.setPRO. onCreate binds the views and starts the IabHelper setup, which only logs its
 * outcome. getPro launches the purchase flow, and its result comes back through onActivityResult,
 * which hands it to the helper so that mPurchaseFinishedListener runs. restoreClick queries owned
 * purchases, then shows a timed progress dialog followed by a confirmation or a toast. One helper
 * instance serves all these calls and is disposed in onDestroy; leaving by back or by the
 * toolbar's up arrow always reopens MainActivity.
 */
package com.solrolix.terra.activities;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.Toast;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.solrolix.terra.R;
import com.solrolix.terra.util.IabHelper;
import com.solrolix.terra.util.IabResult;
import com.solrolix.terra.util.Inventory;
import com.solrolix.terra.util.Purchase;
import com.solrolix.terra.utils.Preferences;

public class ProActivity extends AppCompatActivity {
    private static final String TAG = "6432.terra";
    @Bind(R.id.getPro) Button proButton;
    @Bind(R.id.resTore) Button restoreButton;
    /**
     * The same string is the SKU bought, the extra payload sent with the purchase, and the key
     * looked up in both the purchase result and the restore inventory.
     */
    static final String ITEM_SKU = "terra_pro";
    /**
     * Created in onCreate and disposed and nulled in onDestroy; every billing call and
     * onActivityResult go through it.
     */
    private IabHelper mHelper;
    private static final String BASE64 = "YOUR_BASE64_ENCODED_PUBLIC_KEY";

    @Bind(R.id.proToolbar) Toolbar toolbar;




    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pro);
        ButterKnife.bind(this);
        restoreButton.setEnabled(true);

        setSupportActionBar(toolbar);
        // The up arrow's clicks arrive in onOptionsItemSelected as android.R.id.home.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        setTitle(null);

        mHelper = new IabHelper(this, BASE64);
        // Setup finishes asynchronously, and the listener only logs the result, so no field
        // records whether billing is ready before getPro or restoreClick run.
        mHelper.startSetup(new IabHelper.OnIabSetupFinishedListener() {
            public void onIabSetupFinished(IabResult result)  {
                if(!result.isSuccess()){
                    //IAP FAILED
                    Log.d(TAG, "IAP SETUP FAILED" + result);
                }else {
                    //IAP SETUP
                    Log.d(TAG, "IAP SETUP IS SUCCESS");

                }
            }
        });

    }

    /**
     * Request code 10001 comes back in onActivityResult, which passes it to the helper; ITEM_SKU
     * is passed again as the last argument.
     */
    public void getPro(View view) {
        mHelper.launchPurchaseFlow(this,ITEM_SKU,10001,mPurchaseFinishedListener,ITEM_SKU);
    }
    private IabHelper.OnIabPurchaseFinishedListener mPurchaseFinishedListener = new IabHelper.OnIabPurchaseFinishedListener(){
        // A failure only shows a toast; otherwise the pro flag is stored only when the bought SKU
        // equals ITEM_SKU, and the screen itself is left unchanged.
        public void onIabPurchaseFinished(IabResult result,Purchase purchase){
            if(result.isFailure()){
                Toast.makeText(getApplicationContext(),"Purchase Failed",Toast.LENGTH_SHORT).show();

            }else if (purchase.getSku().equals(ITEM_SKU)){
                Preferences.setPRO(ProActivity.this,true);

            }

        }
    };
    public void restoreClick(View view) {
            // The callback decides only from hasPurchase; the Purchase object is fetched just to
            // log its state.
            mHelper.queryInventoryAsync(true, new IabHelper.QueryInventoryFinishedListener() {
                @Override
                public void onQueryInventoryFinished(IabResult result, Inventory inv) {

                    boolean hasProKey = inv.hasPurchase(ITEM_SKU);
                    Purchase purchase = inv.getPurchase (ITEM_SKU);
                    if(purchase != null) {
                         Log.d(TAG, IabHelper.getResponseDesc(purchase.getPurchaseState()));
                    }else {
                        Log.d(TAG,"Purchase is null");
                    }
                    // When the item is owned, the flag is saved at once, before any dialog
                    // appears; the progress dialog that follows cannot be cancelled and is a fixed
                    // 2000 ms pause before the thank-you dialog.
                    if (hasProKey) {
                        Preferences.setPRO(ProActivity.this,true);
                        final MaterialDialog dialog = new MaterialDialog.Builder(ProActivity.this)
                                .title("Restore")
                                .content("Searching for purchases")
                                .backgroundColor(ContextCompat.getColor(getApplicationContext(),R.color.colorPrimaryDark))
                                .progress(true, 0)
                                .cancelable(false)
                                .show();

                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                dialog.dismiss();
                                new MaterialDialog.Builder(ProActivity.this)
                                        .title("Pro")
                                        .content("The pro features in the app are now enabled, Thank you for supporting!")
                                        .positiveText("Great")
                                        .onPositive(new MaterialDialog.SingleButtonCallback() {
                                            @Override
                                            public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                                                // Closes this screen first, then opens MainActivity
                                                // anew.
                                                finish();
                                                startActivity(new Intent(ProActivity.this,MainActivity.class));
                                            }
                                        })
                                        .backgroundColor(ContextCompat.getColor(getApplicationContext(),R.color.colorPrimaryDark))
                                        .show();
                            }
                        }, 2000);
                    } else {

                        // Not owned: the same progress dialog, built without cancelable(false),
                        // shows for 1500 ms and is then replaced by a toast.
                        final MaterialDialog dialog = new MaterialDialog.Builder(ProActivity.this)
                                .title("Restore")
                                .content("Searching for purchases")
                                .backgroundColor(ContextCompat.getColor(getApplicationContext(),R.color.colorPrimaryDark))
                                .progress(true, 0)
                                .show();

                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                dialog.dismiss();
                                Toast.makeText(ProActivity.this,"No pro key found",Toast.LENGTH_SHORT).show();
                            }
                        }, 1500);
                    }
                }
            });
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The up arrow is routed through onBackPressed; whatever the item, the superclass result
        // is returned.
        switch (item.getItemId()) {
            case android.R.id.home:
                onBackPressed();
                break;
            default:
                break;
        }
        return super.onOptionsItemSelected(item);
    }






    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only results that the helper reports as not handled are passed on to the superclass.
        if(!mHelper.handleActivityResult(requestCode, resultCode, data)){
            super.onActivityResult(requestCode, resultCode, data);
        }

    }

    @Override
    public void onDestroy(){
        super.onDestroy();

        // Nulling the field after dispose keeps a later call from disposing the helper twice.
        if (mHelper != null) mHelper.dispose();
        mHelper = null;
    }

    @Override
    public void onBackPressed() {

            // Finishes before starting MainActivity; FLAG_ACTIVITY_CLEAR_TOP reuses a MainActivity
            // already in the task and removes the activities above it, and the two animations
            // replace the default transition.
            finish();
            Intent intent = new Intent(ProActivity.this,MainActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(intent);
            overridePendingTransition(R.anim.stay,R.anim.slide_down);

    }

}
